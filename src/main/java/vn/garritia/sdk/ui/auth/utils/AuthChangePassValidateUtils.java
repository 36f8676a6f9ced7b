/*
 * Validates a change-password form with three fields: new password, repeated password and a
 * numeric verification code, each found by id under the root view given to the constructor. Error
 * messages are read once from string resources in the constructor. initValidate wires each field
 * to its error label through the inherited onTextChange, and isValidate runs every field check and
 * reports whether the form passes. Each check looks up its views again, so it reads whatever text
 * the fields hold at the time of the call.
 */
package vn.garritia.sdk.ui.auth.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vn.garritia.sdk.R;
import vn.garritia.sdk.utils.BaseValidateUtils;

public class AuthChangePassValidateUtils extends BaseValidateUtils {

    /**
     * Root of the inflated layout; every lookup by id in this class searches under it.
     */
    View rootView;

    private final String requiredPassStr;
    private final String errPassRegex;
    private final String errRePassRequire;
    private final String errRepassNotMatch;
    private final String errVerifyCodeRequire;
    private final String errVerifyCodeRegex;

    public AuthChangePassValidateUtils(View rootView) {
        this.rootView = rootView;
        Context context = rootView.getContext();

        requiredPassStr = context.getString(R.string.err_password_require);
        errPassRegex = context.getString(R.string.err_new_pass_regex);
        errRePassRequire = context.getString(R.string.err_re_pass_require);
        errRepassNotMatch = context.getString(R.string.err_re_pass_not_match);
        errVerifyCodeRequire = context.getString(R.string.err_verify_code_require);
        errVerifyCodeRegex = context.getString(R.string.err_verify_code_regex);
    }

    @Override
    public void initValidate() {
        TextView edtPassword = rootView.findViewById(R.id.edt_password);
        TextView passwordErr = rootView.findViewById(R.id.password_err);
        onTextChange(edtPassword, passwordErr);

        TextView edtRePassword = rootView.findViewById(R.id.edt_re_pass);
        TextView rePassErr = rootView.findViewById(R.id.re_pass_err);
        onTextChange(edtRePassword, rePassErr);

        TextView edtOTP = rootView.findViewById(R.id.edt_verify_code);
        TextView errOTP = rootView.findViewById(R.id.verify_code_err);
        onTextChange(edtOTP, errOTP);
    }

    /**
     * Returns true when the repeated password has an error, checking first for an empty value and
     * then for a mismatch with the new password. Both values are trimmed first, so "abc " and
     * "abc" count as equal.
     */
    private boolean rePassValidate() {
        TextView edtPassword = rootView.findViewById(R.id.edt_password);
        TextView edtRePass = rootView.findViewById(R.id.edt_re_pass);
        TextView rePassErr = rootView.findViewById(R.id.re_pass_err);

        String rePassStr = edtRePass.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();

        if (isError(isFieldEmpty(rePassStr), edtRePass, rePassErr, errRePassRequire))
            return true;

        // Reached only when the repeat is non-empty; String.equals is case-sensitive, so "Abc" and
        // "abc" do not match.
        if (isError(!rePassStr.equals(password), edtRePass, rePassErr, errRepassNotMatch))
            return true;

        return false;
    }

    private boolean passwordValidate() {
        TextView edtPassword = rootView.findViewById(R.id.edt_password);
        TextView passwordErr = rootView.findViewById(R.id.password_err);

        String passStr = edtPassword.getText().toString().trim();

        if (isError(isFieldEmpty(passStr), edtPassword, passwordErr, requiredPassStr))
            return true;

        // The pattern accepts any string of at least one character with no line break, so after
        // trimming, "a" passes.
        if (isError(!passStr.matches("^.{1,}$"), edtPassword, passwordErr, errPassRegex)) return true;

        return false;
    }

    private boolean codeValidate() {
        TextView edtCode = rootView.findViewById(R.id.edt_verify_code);
        TextView codeErr = rootView.findViewById(R.id.verify_code_err);

        String codeStr = edtCode.getText().toString().trim();

        // Check required verify code
        if (isError(isFieldEmpty(codeStr), edtCode, codeErr, errVerifyCodeRequire))
            return true;

        // Requires six or more digits: "123456" and "1234567" pass, while "12345" and "12a456"
        // fail.
        if (isError(!codeStr.matches("^[0-9]{6,}$"), edtCode, codeErr, errVerifyCodeRegex))
            return true;

        return false;
    }

    @Override
    public boolean isValidate() {
        // All three checks run before the results are combined, so every invalid field shows its
        // message in one pass. The result is true only when none of them reports an error.
        boolean rePassValidate = rePassValidate();
        boolean passwordValidate = passwordValidate();
        boolean codeValidate = codeValidate();
        return !(rePassValidate || passwordValidate || codeValidate);
    }
}
