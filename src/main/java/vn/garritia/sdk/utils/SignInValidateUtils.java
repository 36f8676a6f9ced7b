/*
 * Validates the sign-in form's email and password under a root view with the BaseValidateUtils
 * helpers. The messages come from resources in the constructor. The password messages are static
 * fields, so each new instance overwrites the values that every other instance reads.
 */
package vn.garritia.sdk.utils;

import android.view.View;
import android.widget.TextView;

import vn.garritia.sdk.R;

public class SignInValidateUtils extends BaseValidateUtils {

    View rootView;
    private String requiredEmailStr;
    private String invalidEmailStr;

    private static String errPassRequire;
    private static String errPassMax;
    private static String errPassMin;

    public SignInValidateUtils(View view) {
        this.rootView = view;

        requiredEmailStr = rootView.getContext().getString(R.string.email_require);
        invalidEmailStr = view.getContext().getString(R.string.err_email_regex);

        errPassRequire = rootView.getContext().getString(R.string.err_password_require);
        errPassMin = rootView.getContext().getString(R.string.err_password_min);
        errPassMax = rootView.getContext().getString(R.string.err_password_max);
    }

    /**
     * Returns a fresh validator on every call.
     */
    public static SignInValidateUtils getInstance(final View rootView) {
        SignInValidateUtils instance = new SignInValidateUtils(rootView);
        instance.rootView = rootView;
        return instance;
    }

    /**
     * Returns true when the email is invalid; blank input shows the required message before the
     * email format is checked.
     */
    private boolean emailValidate() {
        TextView edit = rootView.findViewById(R.id.edt_email);
        TextView error = rootView.findViewById(R.id.email_err);

        String email = edit.getText().toString().trim();
        return isError(isFieldEmpty(email), edit, error, requiredEmailStr) ||
                isError(!ValidateUtils.isValidEmail(email), edit, error, invalidEmailStr);
    }

    /**
     * The password is trimmed first, then must be non-empty and at most 50 characters: 50 passes,
     * and 51 shows the maximum-length message.
     */
    private boolean invalidPassword() {
        TextView edit = rootView.findViewById(R.id.edt_password);
        TextView error = rootView.findViewById(R.id.password_err);

        String password = edit.getText().toString().trim();
        int len = password.length();

        return isError(isFieldEmpty(password), edit, error, errPassRequire) ||
                isError(len > 50, edit, error, errPassMax);
    }

    @Override
    public boolean isValidate() {
        // Kiểm tra cả hai trường để hiển thị đủ lỗi
        boolean emailInvalid = emailValidate();
        boolean passwordInvalid = invalidPassword();
        return !emailInvalid && !passwordInvalid;
    }

    /**
     * Attaches clear-on-edit watchers to both fields; each call adds another watcher, so call it
     * once per view.
     */
    @Override
    public void initValidate() {
        onTextChange(rootView.findViewById(R.id.edt_email), rootView.findViewById(R.id.email_err));
        onTextChange(rootView.findViewById(R.id.edt_password), rootView.findViewById(R.id.password_err));
    }

}
