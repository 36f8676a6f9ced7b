/*
 * Validates the update-account form with email, password and verify-password inputs. initValidate
 * wires text-change handling for all three, and isValidate runs every check before combining the
 * results. Which password input is checked depends on the stored show_password_update preference.
 * When that value is "true" or "false", only one of the two password inputs is checked.
 */
package vn.garritia.sdk.ui.account.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.utils.BaseValidateUtils;
import vn.garritia.sdk.utils.ValidateUtils;

public class UpdateAccountValidateUtils extends BaseValidateUtils {
    View rootView;
    private final String requiredEmailStr;
    private final String invalidEmailStr;
    private final String errPassRequire;
    private final String errPassRegex;

    public UpdateAccountValidateUtils(View view) {
        this.rootView = view;
        Context context = rootView.getContext();
        requiredEmailStr = context.getString(R.string.email_require);
        invalidEmailStr = context.getString(R.string.err_email_regex);
        errPassRequire = context.getString(R.string.err_password_require);
        errPassRegex = context.getString(R.string.err_new_pass_regex);
    }

    public static UpdateAccountValidateUtils getInstance(View rootView) {
        UpdateAccountValidateUtils updateAccountValidateUtilsAccount = new UpdateAccountValidateUtils(rootView);
        updateAccountValidateUtilsAccount.rootView = rootView;
        return updateAccountValidateUtilsAccount;
    }

    @Override
    public void initValidate() {
        TextView emailField = rootView.findViewById(R.id.edt_email_re);
        TextView emailErrorField = rootView.findViewById(R.id.email_re_err);

        TextView passwordField = rootView.findViewById(R.id.edt_password_re);
        TextView passwordErrorField = rootView.findViewById(R.id.password_re_err);

        TextView verifyPassField = rootView.findViewById(R.id.edt_verify_pass_re);
        TextView verifyPassErrorField = rootView.findViewById(R.id.verify_pass_err);


        onTextChange(emailField, emailErrorField);
        onTextChange(passwordField, passwordErrorField);
        onTextChange(verifyPassField, verifyPassErrorField);
    }


    @Override
    public boolean isValidate() {
        // Despite its name, emailValidate holds an error flag like the other two locals. All three
        // are computed before the && so that every field shows its own error.
        boolean emailValidate = emailValidate();
        boolean invalidPassword = invalidPassword();
        boolean invalidValidatePassword = invalidValidatePassword();

        return !emailValidate && !invalidPassword && !invalidValidatePassword;
    }


    private boolean emailValidate() {
        TextView emailField = rootView.findViewById(R.id.edt_email_re);
        TextView emailErrorField = rootView.findViewById(R.id.email_re_err);
        String email = emailField.getText().toString().trim();

        // An empty email reports the required message and skips the format check, which is left to
        // ValidateUtils.isValidEmail.
        return isError(isFieldEmpty(email), emailField, emailErrorField, requiredEmailStr)
                || isError(!ValidateUtils.isValidEmail(email), emailField, emailErrorField, invalidEmailStr);
    }

    private boolean invalidPassword() {

        // Read without a second argument, unlike in invalidValidatePassword; the value decides
        // whether this check runs at all.
        String showPasswordUpdate = VS.Companion.getInstance().getPref().getString("show_password_update");
        TextView passwordField = rootView.findViewById(R.id.edt_password_re);
        TextView passwordErrorField = rootView.findViewById(R.id.password_re_err);

        String password = passwordField.getText().toString().trim();
        // The password field is only checked when it is shown
        if (showPasswordUpdate.equals("false")){
            return false;
        }

        return isError(isFieldEmpty(password), passwordField, passwordErrorField, errPassRequire)
                || isError(password != null && !password.matches("^.{1,}$"), passwordField, passwordErrorField, errPassRegex);

    }
    private boolean invalidValidatePassword() {
        // Passes "true" as the second argument. With "true" this check is skipped and the password
        // check runs, and with "false" it is the reverse. Any other value makes both checks run.
        String showPasswordUpdate = VS.Companion.getInstance().getPref().getString("show_password_update", "true");
        TextView verifyPassField = rootView.findViewById(R.id.edt_verify_pass_re);
        TextView verifyPassErrorField = rootView.findViewById(R.id.verify_pass_err);

        String verifyPass = verifyPassField.getText().toString().trim();
        // The verify field is only checked when the password field is hidden
        if (showPasswordUpdate.equals("true")){
            return false;
        }

        // Uses the same required and pattern messages as the password field, so both inputs show
        // identical texts for the same failure.
        return isError(isFieldEmpty(verifyPass), verifyPassField, verifyPassErrorField, errPassRequire)
                || isError(verifyPass != null && !verifyPass.matches("^.{1,}$"), verifyPassField, verifyPassErrorField, errPassRegex);

    }
}
