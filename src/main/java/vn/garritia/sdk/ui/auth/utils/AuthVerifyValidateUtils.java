/*
 * Validates the verification-code field of a verify screen under the given root view. Messages are
 * loaded in the constructor, initValidate links the field to its error label, and isValidate
 * checks the trimmed text, first for presence and then for format.
 */
package vn.garritia.sdk.ui.auth.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vn.garritia.sdk.R;
import vn.garritia.sdk.utils.BaseValidateUtils;

public class AuthVerifyValidateUtils extends BaseValidateUtils {

    View rootView;

    private final String errVerifyCodeRequire;
    private final String errVerifyCodeRegex;

    public AuthVerifyValidateUtils(View rootView) {
        this.rootView = rootView;
        Context context = rootView.getContext();

        errVerifyCodeRequire = context.getString(R.string.err_verify_code_require);
        errVerifyCodeRegex = context.getString(R.string.err_verify_code_regex);
    }

    @Override
    public void initValidate() {
        TextView edtCode = rootView.findViewById(R.id.edt_code);
        TextView codeErr = rootView.findViewById(R.id.code_err);
        onTextChange(edtCode, codeErr);
    }

    private boolean codeValidate() {
        TextView edtCode = rootView.findViewById(R.id.edt_code);
        TextView codeErr = rootView.findViewById(R.id.code_err);

        String codeStr = edtCode.getText().toString().trim();

        // Check required verify code
        if (isError(isFieldEmpty(codeStr), edtCode, codeErr, errVerifyCodeRequire))
            return true;

        // Requires exactly six digits: "123456" passes, while "12345" and "1234567" both fail.
        // This is stricter than the six-or-more rule used by the change-password form.
        if (isError(!codeStr.matches("^[0-9]{6}$"), edtCode, codeErr, errVerifyCodeRegex))
            return true;

        return false;
    }

    @Override
    public boolean isValidate() {
        boolean codeValidate = codeValidate();
        // Negates the error flag, so true means the code is acceptable.
        return !(codeValidate);
    }
}
