/*
 * Checks a single password input. initValidate wires text-change handling between the field and
 * its error label, and isValidate reports whether the trimmed text passes both rules.
 */
package vn.garritia.sdk.ui.account.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vn.garritia.sdk.R;
import vn.garritia.sdk.utils.BaseValidateUtils;

public class AccountPasswordVerifyValidateUtils extends BaseValidateUtils {

    View rootView;

    private final String errPassRequire;
    private final String errPassRegex;

    public AccountPasswordVerifyValidateUtils(View view) {
        this.rootView = view;
        Context context = rootView.getContext();
        errPassRequire = context.getString(R.string.err_password_require);
        errPassRegex = context.getString(R.string.err_new_pass_regex);
    }

    /**
     * Builds a validator bound to the given root view; every field lookup goes through rootView at
     * the moment the checks run.
     */
    public static AccountPasswordVerifyValidateUtils getInstance(View rootView) {
        AccountPasswordVerifyValidateUtils validatePasswordUtils = new AccountPasswordVerifyValidateUtils(rootView);
        validatePasswordUtils.rootView = rootView;
        return validatePasswordUtils;
    }

    @Override
    public void initValidate() {
        TextView edtPassword = rootView.findViewById(R.id.edt_password);
        TextView errPassword = rootView.findViewById(R.id.err_text);

        onTextChange(edtPassword, errPassword);
    }

    @Override
    public boolean isValidate() {
        boolean invalidPassword = invalidPassword();
        return !invalidPassword;
    }

    private boolean invalidPassword() {
        TextView passwordField = rootView.findViewById(R.id.edt_password);
        TextView errPassword = rootView.findViewById(R.id.err_text);

        String password = passwordField.getText().toString().trim();

        // The checks stop at the first isError that returns true. After trimming, empty text fails
        // the first check. Non-empty text fails the pattern only if it contains a line break, such
        // as two words on separate lines.
        return isError(isFieldEmpty(password), passwordField, errPassword, errPassRequire)
                || isError(!password.matches("^.{1,}$"), passwordField, errPassword, errPassRegex);
    }
}
