/*
 * Validates the email field of a forgot-password form under the given root view. The constructor
 * loads the messages, initValidate hooks the field to its error label, and isValidate checks that
 * the trimmed email is present and passes ValidateUtils.isValidEmail.
 */
package vn.garritia.sdk.ui.auth.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vn.garritia.sdk.R;
import vn.garritia.sdk.utils.BaseValidateUtils;
import vn.garritia.sdk.utils.ValidateUtils;

public class ForgotPassValidateUtils extends BaseValidateUtils {

    View rootView;

    /**
     * These message strings are static, so every instance shares them, and each constructor call
     * overwrites them with text from its own view's context.
     */
    private static String errEmailRequire;
    private static String errEmailRegex;
    private static String errUsernameRequire;

    public ForgotPassValidateUtils(View rootView) {
        this.rootView = rootView;
        Context context = rootView.getContext();

        errEmailRequire = context.getString(R.string.err_email_require);
        errEmailRegex = context.getString(R.string.err_email_regex);
        errUsernameRequire = context.getString(R.string.err_username_require);
    }

    @Override
    public void initValidate() {
        TextView edtEmail = rootView.findViewById(R.id.edt_email);
        TextView emailErr = rootView.findViewById(R.id.email_err);
        onTextChange(edtEmail, emailErr);
    }

    private boolean emailValidate() {
        TextView edtEmail = rootView.findViewById(R.id.edt_email);
        TextView emailErr = rootView.findViewById(R.id.email_err);

        String emailStr = edtEmail.getText().toString().trim();

        // Check required email
        if (isError(isFieldEmpty(emailStr), edtEmail, emailErr, errEmailRequire)) return true;

        // Check valid email
        if (isError(!ValidateUtils.isValidEmail(emailStr), edtEmail, emailErr, errEmailRegex)) return true;

        return false;
    }

    @Override
    public boolean isValidate() {
        boolean emailValidate = emailValidate();

        // True only when the email check found no error.
        return !(emailValidate);
    }

}
