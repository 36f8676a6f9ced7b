/*
 * Validates the single email field of an account-unlock form, looking up views under the root view
 * passed in. Messages come from string resources at construction. initValidate attaches the
 * inherited text-change handling to the email field and its error label, and isValidate checks the
 * current text.
 */
package vn.garritia.sdk.ui.auth.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.widget.CustomEditText;
import vn.garritia.sdk.utils.BaseValidateUtils;
import vn.garritia.sdk.utils.ValidateUtils;

public class AuthUnlockAccValidateUtils extends BaseValidateUtils {

    View rootView;

    private final String errUsernameRequired;
    private final String errEmailRequired;
    private final String errEmailRegex;

    public AuthUnlockAccValidateUtils(View rootView) {
        this.rootView = rootView;
        Context context = rootView.getContext();

        errUsernameRequired = context.getString(R.string.username_required);
        errEmailRequired = context.getString(R.string.err_email_require);
        errEmailRegex = context.getString(R.string.err_email_regex);

    }

    @Override
    public void initValidate() {
        TextView edtEmail = rootView.findViewById(R.id.edt_email);
        TextView emailErr = rootView.findViewById(R.id.email_err);
        onTextChange(edtEmail, emailErr);
    }

    private boolean emailValidate() {
        // The id read as a TextView in initValidate is assigned here to CustomEditText, so the
        // layout must hold that widget type under this id or the assignment fails with
        // ClassCastException.
        CustomEditText edtEmail = rootView.findViewById(R.id.edt_email);
        TextView emailErr = rootView.findViewById(R.id.email_err);

        String emailStr = edtEmail.getText().toString().trim();

        // Check required email
        if (isError(isFieldEmpty(emailStr), edtEmail, emailErr, errEmailRequired)) return true;

        // Check valid email
        if (isError(!ValidateUtils.isValidEmail(emailStr), edtEmail, emailErr, errEmailRegex)) return true;

        return false;
    }

    @Override
    public boolean isValidate() {
        boolean emailValidate = emailValidate();
        // True when the email check reported no error.
        return !(emailValidate);
    }
}
