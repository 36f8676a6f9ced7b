/*
 * Validates the registration form's email and password fields under a root view, showing each
 * field's message through the BaseValidateUtils helpers. The message strings are read from
 * resources once, in the constructor. The field views are looked up on every check, so the root
 * must contain them by the time a check runs.
 */
package vn.garritia.sdk.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vn.garritia.sdk.R;

public class RegisterValidateUtilsUtils extends BaseValidateUtils {

    View rootView;

    private final String requiredEmailStr;
    private final String invalidEmailStr;

    private final String errPassRequire;
    private final String errPassRegex;

    public RegisterValidateUtilsUtils(View view) {
        this.rootView = view;

        Context context = rootView.getContext();
        requiredEmailStr = context.getString(R.string.email_require);
        invalidEmailStr = context.getString(R.string.err_email_regex);

        errPassRequire = context.getString(R.string.err_password_require);
        errPassRegex = context.getString(R.string.err_new_pass_regex);
    }

    /**
     * Builds a new validator on every call rather than sharing one.
     */
    public static RegisterValidateUtilsUtils getInstance(final View view) {
        RegisterValidateUtilsUtils instance = new RegisterValidateUtilsUtils(view);
        instance.rootView = view;
        return instance;
    }

    /**
     * Returns true when the email is invalid; the empty check runs first, so a blank field shows
     * the required message rather than the format message.
     */
    private boolean emailValidate() {
        TextView edit = rootView.findViewById(R.id.edt_email_re);
        TextView error = rootView.findViewById(R.id.email_re_err);

        String email = edit.getText().toString().trim();
        return isError(isFieldEmpty(email), edit, error, requiredEmailStr) ||
                isError(!ValidateUtils.isValidEmail(email), edit, error, invalidEmailStr);
    }

    /**
     * Also returns true when invalid; the value is trimmed before checking, so leading and
     * trailing spaces are ignored.
     */
    private boolean invalidPassword() {
        TextView edit = rootView.findViewById(R.id.edt_password_re);
        TextView error = rootView.findViewById(R.id.password_re_err);

        String password = edit.getText().toString().trim();
        return isError(isFieldEmpty(password), edit, error, errPassRequire) ||
                isError(
                        !password.matches("^.{1,}$"),
                        edit,
                        error,
                        errPassRegex
                );
    }

    /**
     * Hooks up both fields so that editing either one clears its own error at once.
     */
    @Override
    public void initValidate() {
        onTextChange(
                rootView.findViewById(R.id.edt_email_re),
                rootView.findViewById(R.id.email_re_err)
        );
        onTextChange(
                rootView.findViewById(R.id.edt_password_re),
                rootView.findViewById(R.id.password_re_err)
        );
    }

    @Override
    public boolean isValidate() {
        // Kiểm tra cả hai trường để hiển thị đủ lỗi
        boolean emailInvalid = emailValidate();
        boolean passwordInvalid = invalidPassword();
        return !emailInvalid && !passwordInvalid;
    }

}
