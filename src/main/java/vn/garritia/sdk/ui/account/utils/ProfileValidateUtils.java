/*
 * Validates the profile form. isValidate checks the full name, birthday and phone fields, each
 * through an isError chain that stops at the first failing rule. initValidate attaches text-change
 * handling only to the full name and phone fields. Address and identity-number rules are defined
 * as separate methods with their own patterns.
 */
package vn.garritia.sdk.ui.account.utils;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.widget.CustomEditText;
import vn.garritia.sdk.utils.BaseValidateUtils;

public class ProfileValidateUtils extends BaseValidateUtils {
    View rootView;
    private final String errFullNameRequired;
    private final String errFullnameMaxLength;
    private final String errFullNameInvalid;
    private final String errAddressRequired;
    private final String errAddressMaxLength;
    private final String errAddressInvalid;
    private final String errIdentityIDRequired;
    private final String errIdentityIDRegex;
    private final String errBirthdayRequired;
    private final String errPhoneRequired;
    private final String errPhoneRegex;

    /**
     * Every message is resolved once here from the root view's context and reused by the checks.
     */
    public ProfileValidateUtils(View view) {
        this.rootView = view;
        Context context = rootView.getContext();

        errFullNameRequired = context.getString(R.string.err_full_name_require);
        errFullNameInvalid = context.getString(R.string.err_full_name_regex);
        errAddressRequired = context.getString(R.string.err_address_require);
        errAddressMaxLength = context.getString(R.string.err_address_max);
        errAddressInvalid = context.getString(R.string.err_address_regex);
        errIdentityIDRequired = context.getString(R.string.err_identity_id_require);
        errIdentityIDRegex = context.getString(R.string.err_identity_id_regex);
        errBirthdayRequired = context.getString(R.string.err_birthday_require);
        errPhoneRequired = context.getString(R.string.err_phone_require);
        errPhoneRegex = context.getString(R.string.err_phone_regex);
        errFullnameMaxLength = context.getString(R.string.err_fullname_max);
    }

    public static ProfileValidateUtils getInstance(View rootView) {
        ProfileValidateUtils profileValidateUtils = new ProfileValidateUtils(rootView);
        profileValidateUtils.rootView = rootView;
        return profileValidateUtils;
    }

    @Override
    public void initValidate() {
        EditText editFullName = rootView.findViewById(R.id.edt_fullName);
        TextView fullName_err = rootView.findViewById(R.id.fullName_err);

        EditText editPhone = rootView.findViewById(R.id.edt_phone);
        TextView phone_err = rootView.findViewById(R.id.phone_err);

        onTextChange(editFullName, fullName_err);
        onTextChange(editPhone, phone_err);
    }

    @Override
    public boolean isValidate() {
        // These hold error flags, not validity. The form is valid only when
        // all three are false.
        boolean fullNameError = fullNameValidate();
        boolean birthdayError = validateBirth();
        boolean phoneError = phoneValidate();
        // All three checks have already run before this combination, so each failing field gets
        // its own error message in a single call.
        return !fullNameError && !phoneError && !birthdayError;
    }

    private boolean fullNameValidate() {
        EditText fullNameField = rootView.findViewById(R.id.edt_fullName);
        TextView fullNameErr = rootView.findViewById(R.id.fullName_err);

        String fullName = fullNameField.getText().toString().trim();


        // The limits apply to the trimmed text: 51 characters fails the length rule, while 50
        // passes. The final pattern rejects only text that contains a line break, since any
        // non-empty single line matches.
        return isError(isFieldEmpty(fullName), fullNameField, fullNameErr, errFullNameRequired)
                || isError(fullName.length() > 50, fullNameField, fullNameErr, errFullnameMaxLength)
                || isError(!fullName.matches("^.+$"), fullNameField, fullNameErr, errFullNameInvalid);
    }

    private boolean addressValidate() {
        EditText addressField = rootView.findViewById(R.id.edt_address);
        TextView addressErr = rootView.findViewById(R.id.address_err);

        String address = addressField.getText().toString().trim();

        // Allows up to 250 trimmed characters, drawn only from ASCII letters and digits, the two
        // listed Unicode ranges, whitespace and the punctuation written in the character class.
        return isError(isFieldEmpty(address), addressField, addressErr, errAddressRequired)
                || isError(address.length() > 250, addressField, addressErr, errAddressMaxLength)
                || isError(!address.matches("^[a-zA-Z0-9\u00c0-\u1ef9\u00e0-\u1ef9\\s,.-_/]+$"), addressField, addressErr, errAddressInvalid);
    }

    private boolean identifyIDValidate() {
        EditText identifyID = rootView.findViewById(R.id.edt_identify_id);
        TextView identifyIDErr = rootView.findViewById(R.id.identify_id_err);
        String identifyIDStr = identifyID.getText().toString().trim();

        // Accepted forms are twelve digits starting with 0 or 1; one letter other than Q, X or Z
        // in either case, then 7 or 8 digits; two uppercase letters, then 6 or 7 digits; one
        // uppercase letter, then 8 digits; or nine digits. For example, "012345678901" and
        // "B1234567" pass, and "Q1234567" fails.
        return isError(isFieldEmpty(identifyIDStr), identifyID, identifyIDErr, errIdentityIDRequired)
                || isError(!identifyIDStr.matches("(^[0-1][0-9]{11}$)|(^[A-PR-WYa-pr-wy][0-9]{7,8}$|^[A-Z]{2}[0-9]{6,7}$|^[A-Z][0-9]{8}$|^[0-9]{9}$)"),
                identifyID, identifyIDErr, errIdentityIDRegex);
    }

    private boolean validateBirth() {
        CustomEditText birthDayField = rootView.findViewById(R.id.edt_birthday);
        TextView birthDayErr = rootView.findViewById(R.id.birthday_err);

        String birthDay = birthDayField.getText().toString().trim();

        // Only presence is checked; the text is not parsed as a date.
        return isError(isFieldEmpty(birthDay), birthDayField, birthDayErr, errBirthdayRequired);
    }

    private boolean phoneValidate() {
        EditText phoneField = rootView.findViewById(R.id.edt_phone);
        TextView phoneErr = rootView.findViewById(R.id.phone_err);

        String phone = phoneField.getText().toString().trim();

        // A number must start with 0 or +84, then one of 3, 5, 7, 8 or 9, then exactly eight
        // digits. "0912345678" and "+84912345678" pass, and "0212345678" fails on its second
        // digit.
        return isError(isFieldEmpty(phone), phoneField, phoneErr, errPhoneRequired)
                || isError(!phone.matches("^(0|\\+84)[35789][0-9]{8}$"), phoneField, phoneErr, errPhoneRegex);
    }

}
