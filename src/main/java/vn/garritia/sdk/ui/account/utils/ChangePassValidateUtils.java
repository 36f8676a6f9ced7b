/*
 * Validates a change-password form with old, new and repeated-password inputs. initValidate pairs
 * each input with its error label for text-change handling. isValidate runs all three field checks
 * and reports the form valid only when none fails. Views are looked up from rootView on every
 * check, so the validator reads whatever the fields hold at call time.
 */
package vn.garritia.sdk.ui.account.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vn.garritia.sdk.R;
import vn.garritia.sdk.utils.BaseValidateUtils;

public class ChangePassValidateUtils extends BaseValidateUtils {

    View rootView;

    private final String oldPassRequired;

    private final String newPassRequired;
    private final String newPassMatch;
    private final String newPassRegex;

    private final String rePassNotMatch;
    private final String rePassRequired;

    /**
     * Takes an explicit Context for resources, whereas the other validators in this package read
     * it from the view.
     */
    public ChangePassValidateUtils(View view, Context context) {
        this.rootView = view;
        oldPassRequired = context.getString(R.string.err_old_pass_require);
        newPassRequired = context.getString(R.string.err_new_pass_require);
        newPassMatch = context.getString(R.string.err_new_pass_match);
        newPassRegex = context.getString(R.string.err_new_pass_regex);
        rePassNotMatch = context.getString(R.string.err_re_pass_not_match);
        rePassRequired = context.getString(R.string.err_re_pass_require);
    }

    public static ChangePassValidateUtils getInstance(View rootView, Context context) {
        ChangePassValidateUtils changePassUtils = new ChangePassValidateUtils(rootView, context);
        changePassUtils.rootView = rootView;
        return changePassUtils;
    }

    @Override
    public void initValidate() {
        TextView edtOldPass = rootView.findViewById(R.id.edt_old_pass);
        TextView errTextOldPass = rootView.findViewById(R.id.old_pass_err);

        TextView edtNewPass = rootView.findViewById(R.id.edt_new_pass);
        TextView errTextNewPass = rootView.findViewById(R.id.new_pass_err);

        TextView edtRePass = rootView.findViewById(R.id.edt_re_pass);
        TextView errTextRePass = rootView.findViewById(R.id.re_pass_err);

        onTextChange(edtOldPass, errTextOldPass);
        onTextChange(edtNewPass, errTextNewPass);
        onTextChange(edtRePass, errTextRePass);
    }

    @Override
    public boolean isValidate() {
        // The three results are stored before they are combined so that every check runs and each
        // field's error label can update in one pass. Chaining the calls directly with && would
        // stop after the first failure.
        boolean invalidOldPassword = invalidOldPassword();
        boolean invalidNewPassword = invalidNewPassword();
        boolean invalidRePassword = invalidRePassword();

        return !invalidOldPassword && !invalidNewPassword && !invalidRePassword;
    }

    private boolean invalidNewPassword() {

        TextView edtOldPass = rootView.findViewById(R.id.edt_old_pass);
        TextView edtNewPass = rootView.findViewById(R.id.edt_new_pass);
        TextView newPassErr = rootView.findViewById(R.id.new_pass_err);
        String newPass = edtNewPass.getText().toString().trim();
        String oldPass = edtOldPass.getText().toString().trim();

        // The order matters: emptiness first, then equality with the trimmed old password, then
        // the pattern. For example, old "abc" and new " abc" are equal after trimming and fail
        // with the match message.
        return isError(isFieldEmpty(newPass), edtNewPass, newPassErr, newPassRequired)
                || isError(newPass != null && newPass.equals(oldPass), edtNewPass, newPassErr, newPassMatch)
                || isError(newPass != null && !newPass.matches("^.{1,}$"), edtNewPass, newPassErr, newPassRegex);
    }

    private boolean invalidOldPassword() {
        TextView edtOldPass = rootView.findViewById(R.id.edt_old_pass);
        TextView oldPassErr = rootView.findViewById(R.id.old_pass_err);
        String oldPass = edtOldPass.getText().toString().trim();

        return isError(isFieldEmpty(oldPass), edtOldPass, oldPassErr, oldPassRequired);
    }

    private boolean invalidRePassword() {
        TextView edtNewPass = rootView.findViewById(R.id.edt_new_pass);
        TextView edtRePass = rootView.findViewById(R.id.edt_re_pass);
        TextView rePassErr = rootView.findViewById(R.id.re_pass_err);

        String rePass = edtRePass.getText().toString().trim();
        String newPass = edtNewPass.getText().toString().trim();

        // Both values are trimmed before comparing, so new "secret" and repeat "secret " count as
        // equal. An empty repeat reports the required message and skips the comparison.
        return isError(isFieldEmpty(rePass), edtRePass, rePassErr, rePassRequired)
                || isError(!rePass.equals(newPass), edtRePass, rePassErr, rePassNotMatch);
    }
}
