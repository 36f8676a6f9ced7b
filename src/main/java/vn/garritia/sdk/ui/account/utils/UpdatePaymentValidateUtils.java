/*
 * Validates the payment-update form found under a root view. Each check reads one field's trimmed
 * text, tests its rules in order and stops at the first failure, passing the field, its error
 * label and a message to the inherited isError. The result of isError is returned as "this field
 * has an error". The messages are loaded once in the constructor. isValidate always runs all six
 * checks, so every error label is refreshed, and then combines only the results that matter for
 * the display mode reported by PaymentConditionalHelper. initValidate attaches text-change
 * handling to five of the fields.
 */
package vn.garritia.sdk.ui.account.utils;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.helpers.PaymentConditionalHelper;
import vn.garritia.sdk.utils.BaseValidateUtils;
import vn.garritia.sdk.utils.ValidateUtils;

public class UpdatePaymentValidateUtils extends BaseValidateUtils {
    /**
     * Every field and error label is looked up from this view by id on each check, so the layout
     * it holds must contain all the ids used below.
     */
    View rootView;
    
    private final String requiredEmailStr;
    private final String invalidEmailStr;
    private final String errPassRequire;
    private final String errPassRegex;
    private final String errFullNameRequired;
    private final String errFullNameInvalid;
    private final String errAddressRequired;
    private final String errAddressMaxLength;
    private final String errAddressInvalid;
    private final String errIdentityIDRegex;
    private final String errFullnameMaxLength;
    private final String errIdentityIDRequired;

    /**
     * Resolves every message from the view's context up front, so the checks below only read these
     * final fields.
     */
    public UpdatePaymentValidateUtils(View rootView){
        this.rootView = rootView;
        
        Context context = rootView.getContext();
        
        requiredEmailStr = context.getString(R.string.email_require);
        invalidEmailStr = context.getString(R.string.err_email_regex);
        errPassRequire = context.getString(R.string.err_password_require);
        errPassRegex = context.getString(R.string.err_new_pass_regex);
        errFullNameRequired = context.getString(R.string.err_full_name_require);
        errFullNameInvalid = context.getString(R.string.err_full_name_regex);
        errAddressRequired = context.getString(R.string.err_address_require);
        errAddressMaxLength = context.getString(R.string.err_address_max);
        errAddressInvalid = context.getString(R.string.err_address_regex);
        errIdentityIDRegex = context.getString(R.string.err_identity_id_regex);
        errFullnameMaxLength = context.getString(R.string.err_fullname_max);
        errIdentityIDRequired = context.getString(R.string.err_identity_id_require);
    }

    // Validate email order
    private boolean emailOrderValidate(){
        
        // Uses the separate order email field and its own error label; initValidate does not
        // attach text-change handling to this pair.
        TextView edtEmailOrder = rootView.findViewById(R.id.edt_email_order);
        TextView emailErrOrder = rootView.findViewById(R.id.email_err_order);
        String email = edtEmailOrder.getText().toString().trim();
        // The empty test runs first, so blank input shows the "required" message instead of the
        // format message.
        if(isError(isFieldEmpty(email), edtEmailOrder, emailErrOrder, this.requiredEmailStr)) return true;
        return isError(!ValidateUtils.isValidEmail(email), edtEmailOrder, emailErrOrder, this.invalidEmailStr);
    }

    // Validate email
    private boolean emailValidate(){
        
        TextView edtEmail = rootView.findViewById(R.id.edt_email);
        TextView emailErr = rootView.findViewById(R.id.email_err);
        String email = edtEmail.getText().toString().trim();
        if(isError(isFieldEmpty(email), edtEmail, emailErr, this.requiredEmailStr)) return true;
        return isError(!ValidateUtils.isValidEmail(email), edtEmail, emailErr, this.invalidEmailStr);
    }

    /**
     * Builds a new validator on every call rather than reusing one; the assignment repeats what
     * the constructor already did.
     */
    public static UpdatePaymentValidateUtils getInstance(View rootView){
        UpdatePaymentValidateUtils instance =  new UpdatePaymentValidateUtils(rootView);
        instance.rootView = rootView;
        return instance;
    }

    // Validate password
    private boolean invalidPassword(){
        VS.Companion.getInstance().getPref().getString("show_password_update");
        TextView edtPassword = rootView.findViewById(R.id.edt_password);
        TextView passwordErr = rootView.findViewById(R.id.password_err);
        String password = edtPassword.getText().toString().trim();
        if(isError(isFieldEmpty(password), edtPassword, passwordErr,errPassRequire)) return true;
        // After the empty check this only fails when the trimmed text contains a line terminator,
        // because "." does not match one and matches() tests the whole string.
        return isError(!password.matches("^.{1,}$"), edtPassword, passwordErr, errPassRegex);
    }

    public boolean addressValidate(){
        
        EditText edtAddress = rootView.findViewById(R.id.edt_address);
        TextView addressErr = rootView.findViewById(R.id.address_err);
        String address = edtAddress.getText().toString().trim();
        int MAX_LENGTH = 250;
        int addressLength = address.length();
        // The address is required only when the account-and-order mode is off. In that mode an
        // empty address passes all three checks, since its length is 0 and the pattern ends in
        // "*".
        if(isError(!PaymentConditionalHelper.Companion.showAccountAndOrderInfo() && isFieldEmpty(address), edtAddress, addressErr, this.errAddressRequired)) return true;
        // Length is counted after trimming, in UTF-16 chars, so 250 passes and 251 fails.
        if(isError(addressLength > MAX_LENGTH, edtAddress, addressErr, this.errAddressMaxLength)) return true;
        // Allows ASCII letters, the À–ỹ and à–ỹ ranges, digits, whitespace, comma, period,
        // underscore, hyphen and slash. For example "12/3 Le Loi, Q.1" passes and "#5 Le Loi"
        // fails on "#".
        return isError(!address.matches("^[a-zA-Z0-9À-ỹà-ỹ\\s,._\\-/]*$"), edtAddress, addressErr, this.errAddressInvalid);
    }
    public boolean fullNameValidate(){
        
        EditText edtFullName = rootView.findViewById(R.id.edt_fullName);
        TextView fullNameErr = rootView.findViewById(R.id.fullName_err);
        String fullName = edtFullName.getText().toString().trim();
        if(isError(!PaymentConditionalHelper.Companion.showAccountAndOrderInfo() && isFieldEmpty(fullName), edtFullName, fullNameErr, errFullNameRequired)) return true;
        // Full name has a required rule and a 100-char limit only; no character-pattern check is
        // applied.
        if(isError(fullName.length() > 100, edtFullName, fullNameErr, errFullnameMaxLength)) return true;
        return false;
    }
    public boolean identifyIDValidate(){
        
        EditText edtIdentityId = rootView.findViewById(R.id.edt_identify_id);
        TextView identifyIdErr = rootView.findViewById(R.id.identify_id_err);
        String identifyId = edtIdentityId.getText().toString().trim();

        if(isError(!PaymentConditionalHelper.Companion.showAccountAndOrderInfo() && isFieldEmpty(identifyId), edtIdentityId, identifyIdErr, errIdentityIDRequired)) return true;
        // The first alternative, (^$), lets an empty value pass, which matters when the field is
        // not required. The other alternatives are: 12 digits starting with 0 or 1; a letter other
        // than Q, X or Z (either case) plus 7–8 digits; two capitals plus 6–7 digits; one capital
        // plus 8 digits; or 9 digits. For example "012345678901" passes, while "Q1234567" fails
        // every alternative.
        return isError(!identifyId.matches("(^$)|(^[0-1][0-9]{11}$)|(^[A-PR-WYa-pr-wy][0-9]{7,8}$)|(^[A-Z]{2}[0-9]{6,7}$)|(^[A-Z][0-9]{8}$)|(^[0-9]{9}$)"), edtIdentityId, identifyIdErr, errIdentityIDRegex);
    }

    
    @Override
    public void initValidate() {
        // Attaches change handling for each field and its error label; the order email pair is not
        // included here.
        onTextChange(rootView.findViewById(R.id.edt_email), rootView.findViewById(R.id.email_err));
        onTextChange(rootView.findViewById(R.id.edt_password), rootView.findViewById(R.id.password_err));
        onTextChange(rootView.findViewById(R.id.edt_fullName), rootView.findViewById(R.id.fullName_err));
        onTextChange(rootView.findViewById(R.id.edt_address), rootView.findViewById(R.id.address_err));
        onTextChange(rootView.findViewById(R.id.edt_identify_id), rootView.findViewById(R.id.identify_id_err));
    }

    @Override
    public boolean isValidate() {
        // All six checks run before any decision so each error label is updated, even for fields
        // the active mode then ignores.
        boolean emailErr = emailValidate();
        boolean accountPasswordError = invalidPassword();
        boolean fullNameErr = fullNameValidate();
        boolean addressErr = addressValidate();
        boolean identifyErr = identifyIDValidate();
        boolean emailOrderErr = emailOrderValidate();

        
        // Account and order fields => validate account & order
        if(PaymentConditionalHelper.Companion.showAccountAndOrderInfo()
                && ( emailErr || accountPasswordError || fullNameErr || addressErr || identifyErr)){
            // In account-and-order mode, any of the five account and profile errors fails the
            // form; the order email result is not part of this test.
            return false;
        }

        // Order fields => validate order
        if(PaymentConditionalHelper.Companion.showOrderInfo()){
            // Only the exact string "true" selects the sign-up branch; a missing key falls back to
            // "false".
            String isSignUp = VS.Companion.getInstance().getPref().getString("is_sign_up", "false");
            if (isSignUp.equals("true")){
                // Case is sign up and show order info
                if (fullNameErr || addressErr || identifyErr) return false;
            } else if (fullNameErr || addressErr || identifyErr || emailOrderErr) {
                // Outside sign-up, the order email must also be valid in order-info mode.
                return false;
            }
        }

        // Account fields => validate account
        if(PaymentConditionalHelper.Companion.showAccountInfo()){
            // When the account-info flag is set, the result depends only on the account email and
            // password. Any order-mode failure has already returned false above.
            return !( emailErr || accountPasswordError);
        }
        
        // Reached when no mode flag applies, or when account-and-order mode passed and neither of
        // the later flags is set.
        return true;
    }
}
