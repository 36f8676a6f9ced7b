/*
 * Builds and shows modal Android dialogs in code. Each dialog starts from one inflated layout, and
 * its header title, close icon and body container are looked up by id and filled with views
 * created at runtime. getDialog creates and styles the window, and getConfirmDialog adds the title
 * and close-icon handling. Each public method then appends its own text, inputs and buttons to the
 * body before calling show(). The confirm and password buttons call their callback and then
 * dismiss, while the code-entry Finish button passes the Dialog to its callback and leaves it
 * open. A static timer and a static flag, shared by every dialog, lock the resend link for sixty
 * seconds after each send, and the code-entry and logout dialogs cancel that timer when dismissed.
 */
package vn.garritia.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;

public class CustomDialog {
    /**
     * Assigned only by showDialog, so it refers to the most recent logout dialog; the other
     * methods keep their Dialog in a local variable.
     */
    public static Dialog dialog;
    /**
     * Holds the timer most recently started by CountDown. Any dismiss listener that cancels it
     * cancels that latest timer, whichever dialog started it.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Gates the resend link. CountDown sets it to false when a countdown starts and its onFinish
     * sets it to true, so a resend tap only goes through after a full countdown.
     */
    private static Boolean isSendVerify = false;

    /**
     * Receives an empty string from the OK button, either the fixed string "a" or the typed
     * password from the password dialog, and "Logout" from showDialog's dismiss listener.
     */
    public interface ConfirmCallback {
        void onConfirm(@Nullable String input);
    }

    /**
     * Gets the Dialog as well as the email and code, because the Finish button does not dismiss
     * it: the receiver decides whether to close it or leave it open, for example after a wrong
     * code.
     */
    public interface ConfirmEmailCallback {
        void onConfirmEmail(@Nullable String email, String code, Dialog d);
    }

    /**
     * Called with the email argument that was passed to verifyDialog, even though the parameter is
     * named message.
     */
    public interface VerifyCallback {
        void onResend(String message);
    }

    /**
     * Called only from the cancel button. Closing through the header close icon or the back key
     * dismisses without calling either callback.
     */
    public interface CancelCallback {
        void onCancel();
    }

    public interface TermsCallback {
        void onClickTerms();
    }

    public static void confirmDialog(Context context,
                                     String headerTitle,
                                     String message,
                                     ConfirmCallback confirmCallback,
                                     CancelCallback cancelCallback) {
        Dialog d = getConfirmDialog(context, headerTitle, true, true);
        LinearLayout bodyLayout = d.findViewById(R.id.body_dialog);
        // Padding values here are raw pixels, not dp, so spacing varies with screen density; the
        // same holds for every setPadding and setMargins call in this class.
        bodyLayout.setPadding(10, 10, 10, 0);
        LinearLayout wrapperLayout = new LinearLayout(context);
        LinearLayout.LayoutParams wrapperLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        wrapperLayoutParams.weight = 1;
        wrapperLayout.setLayoutParams(wrapperLayoutParams);
        wrapperLayout.setOrientation(LinearLayout.HORIZONTAL);
        wrapperLayout.setPadding(10, 10, 10, 10);
        // Nội dung
        TextView content = new TextView(context);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        msgParams.setMargins(16, 0, 0, 0);
        content.setLayoutParams(msgParams);
        content.setText(message);
        content.setTextSize(14);
        content.setTextColor(ContextCompat.getColor(context, R.color.black));
        wrapperLayout.addView(content);
        bodyLayout.addView(wrapperLayout);

        // Button group
        LinearLayout buttonRow = new LinearLayout(context);
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rowLayoutParams.setMargins(0, 20, 0, 30);
        buttonRow.setLayoutParams(rowLayoutParams);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setPadding(10, 20, 10, 0);


        // Phần trống bên trái
        LinearLayout leftSpace = new LinearLayout(context);
        // A fixed 120-pixel empty view at the start of the row pushes both buttons toward the
        // right.
        LinearLayout.LayoutParams leftSpaceParams = new LinearLayout.LayoutParams(
                120, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        leftSpace.setLayoutParams(leftSpaceParams);
        buttonRow.addView(leftSpace);

        // Nút Skip
        LinearLayout btnSkip = new LinearLayout(context);
        // A width of 0 with weight 1 on both buttons makes them split the row width left after the
        // spacer equally.
        LinearLayout.LayoutParams btnSkipParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        btnSkipParams.weight = 1;
        btnSkipParams.setMargins(16, 0, 8, 0);
        btnSkip.setGravity(Gravity.CENTER);
        btnSkip.setBackgroundResource(R.drawable.bg_second_btn);
        btnSkip.setLayoutParams(btnSkipParams);
        TextView btnSkipText = new TextView(context);
        btnSkipText.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        btnSkipText.setText(R.string.btn_cancel);
        btnSkipText.setTextSize(16);
        btnSkipText.setPadding(0, 20, 0, 20);
        btnSkipText.setTextColor(ContextCompat.getColor(context, R.color.primaryBtn));
        btnSkip.addView(btnSkipText);
        // The callback runs while the dialog is still showing, and the dialog is dismissed only
        // after it returns. An exception thrown in the callback would leave the dialog open.
        btnSkip.setOnClickListener(v -> {
            cancelCallback.onCancel();  // Gọi callback
            d.dismiss();            // Đóng dialog sau khi callback
        });
        buttonRow.addView(btnSkip);

        // Nút Next
        LinearLayout btnNext = new LinearLayout(context);
        LinearLayout.LayoutParams btnNextParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        btnNextParams.weight = 1;
        btnNextParams.setMargins(16, 0, 8, 0);
        btnNext.setGravity(Gravity.CENTER);
        btnNext.setBackgroundResource(R.drawable.bg_primary_btn);
        btnNext.setLayoutParams(btnNextParams);
        TextView btnNextText = new TextView(context);
        btnNextText.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        btnNextText.setText(R.string.btn_ok);
        btnNextText.setTextSize(16);
        btnNextText.setGravity(Gravity.CENTER);
        btnNextText.setPadding(0, 20, 0, 20);
        btnNextText.setTextColor(ContextCompat.getColor(context, R.color.black));
        btnNext.addView(btnNextText);
        btnNext.setOnClickListener(v -> {
            // There is no input field in this dialog, so an empty string is passed where the
            // interface allows input.
            confirmCallback.onConfirm("");  // Gọi callback
            d.dismiss();          // Đóng dialog sau khi callback
        });
        buttonRow.addView(btnNext);


        bodyLayout.addView(buttonRow);

        // All views are added before show(), so the dialog first appears with its full content.
        d.show();
    }

    /**
     * Shows the terms text in three parts and no action buttons, so the dialog closes only through
     * the header close icon or the back key.
     */
    public static void confirmDialog(Context context,
                                     String headerTitle,
                                     String message,
                                     boolean showIconCheck,
                                     TermsCallback agreeCallback) {
        Dialog d = getConfirmDialog(context, headerTitle, true, true);
        LinearLayout bodyLayout = d.findViewById(R.id.body_dialog);
        bodyLayout.setPadding(20, 10, 20, 10);
        LinearLayout wrapperLayout = new LinearLayout(context);
        LinearLayout.LayoutParams wrapperLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        wrapperLayoutParams.weight = 1;
        wrapperLayout.setLayoutParams(wrapperLayoutParams);
        wrapperLayout.setOrientation(LinearLayout.VERTICAL);
        wrapperLayout.setPadding(10, 16, 10, 16);

        LinearLayout termsTextWrapper = new LinearLayout(context);
        termsTextWrapper.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        termsTextWrapper.setOrientation(LinearLayout.VERTICAL);

        // Nội dung
        TextView content1 = new TextView(context);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        msgParams.setMargins(16, 0, 0, 0);
        content1.setPadding(0, 20, 0, 0);
        // A trailing space is appended so this part does not run into the text that follows it.
        content1.setText(VS.Companion.getStringResource(R.string.msg_terms_lock_account1) + " ");
        content1.setTextSize(14);
        content1.setTextColor(ContextCompat.getColor(context, R.color.black));

        LinearLayout termsLayout = new LinearLayout(context);
        termsLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        termsLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView content2 = new TextView(context);
        LinearLayout.LayoutParams msg2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        msg2Params.setMargins(16, 0, 0, 0);
        content2.setLayoutParams(msg2Params);
        content2.setText(VS.Companion.getStringResource(R.string.msg_terms_lock_account2) + " ");
        content2.setTextSize(14);
        content2.setTextColor(ContextCompat.getColor(context, R.color.green));
        // The green middle part acts as a link only when showIconCheck is true; when it is false,
        // taps on it do nothing.
        content2.setOnClickListener(v -> {
            if (!showIconCheck) {
                return;
            }
            agreeCallback.onClickTerms();
        });

        TextView content3 = new TextView(context);
        LinearLayout.LayoutParams msg3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        msg3Params.setMargins(16, 0, 0, 0);
        content3.setLayoutParams(msg3Params);
        content3.setText(VS.Companion.getStringResource(R.string.msg_terms_lock_account3));
        content3.setTextSize(14);
        content3.setTextColor(ContextCompat.getColor(context, R.color.black));

        // content1 sits alone on the first line, and content2 and content3 share a horizontal row
        // beneath it inside the vertical wrapper.
        termsTextWrapper.addView(content1);
        wrapperLayout.addView(termsTextWrapper);

        termsLayout.addView(content2);
        termsLayout.addView(content3);
        wrapperLayout.addView(termsLayout);
        bodyLayout.addView(wrapperLayout);

        d.show();
    }

    public static void verifyDialog(Context context,
                                    String header,
                                    Boolean isVerify,
                                    ConfirmCallback confirmCallback) {
        // Passes false for showOkButton and true for showCancelButton, so the header close icon
        // stays visible.
        Dialog d = getConfirmDialog(context, header, false, true);
        LinearLayout bodyLayout1 = d.findViewById(R.id.body_dialog);
        ImageView closeDialog = d.findViewById(R.id.dialog_header_close);
        closeDialog.setOnClickListener(v -> {
            d.dismiss();
        });
        bodyLayout1.setPadding(30, 20, 30, 20);
        // Despite its name, this is an inner vertical container; it is added into the dialog's own
        // body (bodyLayout1) only at the end, after all fields and the button are in it.
        LinearLayout bodyLayout = new LinearLayout(context);
        LinearLayout.LayoutParams wrapperLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        wrapperLayoutParams.weight = 1;
        bodyLayout.setLayoutParams(wrapperLayoutParams);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setPadding(10, 10, 10, 10);

        LinearLayout nameLayout = new LinearLayout(context);
        nameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView nameTxt = new TextView(context);
        nameTxt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        nameTxt.setText(R.string.lbl_dialog_password);

        nameLayout.addView(nameTxt);

        TextView requiredTxt = new TextView(context);
        requiredTxt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        requiredTxt.setText("*");
        requiredTxt.setTextSize(14);
        requiredTxt.setPadding(16, 0, 0, 0);
        requiredTxt.setTextColor(ContextCompat.getColor(context, R.color.red));

        nameLayout.addView(requiredTxt);
        bodyLayout.addView(nameLayout);

        EditText edtPassword = new EditText(context);
        LinearLayout.LayoutParams edtPasswordParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        edtPasswordParams.setMargins(0, 16, 0, 0);
        edtPassword.setLayoutParams(edtPasswordParams);
        edtPassword.setHint(R.string.placeholder_password);
        edtPassword.setHintTextColor(ContextCompat.getColor(context, R.color.gray));
        edtPassword.setTextSize(14);
        edtPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtPassword.setPadding(20, 30, 20, 30);
        edtPassword.setBackgroundResource(R.drawable.bg_input_2);
        // Masks the typed characters. The input type is left unset, so the keyboard is not
        // restricted to password mode.
        edtPassword.setTransformationMethod(new PasswordTransformationMethod());
        bodyLayout.addView(edtPassword);

        TextView errorTxt = new TextView(context);
        LinearLayout.LayoutParams errorTxtParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        errorTxtParams.setMargins(0, 16, 0, 0);
        errorTxt.setLayoutParams(errorTxtParams);
        errorTxt.setText(R.string.txt_err_require_pass);
        errorTxt.setTextSize(12);
        errorTxt.setPadding(16, 0, 0, 0);
        errorTxt.setTextColor(ContextCompat.getColor(context, R.color.red));
        // Starts hidden; it is shown only when the button is tapped with an empty password.
        errorTxt.setVisibility(View.GONE);
        bodyLayout.addView(errorTxt);

        // Without verification, the label, field and error are all hidden, leaving a single action
        // button under the header.
        if (!isVerify) {
            nameLayout.setVisibility(View.GONE);
            edtPassword.setVisibility(View.GONE);
            errorTxt.setVisibility(View.GONE);
        }

        LinearLayout btnContinue = new LinearLayout(context);
        LinearLayout.LayoutParams btnContinueParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        btnContinue.setBackgroundResource(R.drawable.bg_primary_btn);
        btnContinue.setGravity(Gravity.CENTER);
        btnContinueParams.setMargins(0, 40, 0, 10);
        btnContinue.setLayoutParams(btnContinueParams);
        TextView txtBtn = new TextView(context);
        LinearLayout.LayoutParams txtBtnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The button label follows the same isVerify flag that decides which branch the click
        // handler takes.
        if (!isVerify) {
            txtBtn.setText(R.string.btn_lock_account);
        } else {
            txtBtn.setText(R.string.btn_verify);
        }
        txtBtn.setTextSize(17);
        txtBtn.setTextColor(ContextCompat.getColor(context, R.color.black));
        txtBtn.setPadding(0, 26, 0, 26);
        btnContinue.addView(txtBtn);
        txtBtn.setLayoutParams(txtBtnParams);

        // Any edit to the password hides the error at once, so the error never stays up while the
        // user is correcting the field.
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text changed, hide the error message
                errorTxt.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Without verification, the fixed string "a" is reported and the dialog closes. With
        // verification, only an empty field blocks: a single space is not empty, so it is passed
        // to onConfirm and the dialog closes.
        btnContinue.setOnClickListener(v -> {
            if (!isVerify) {
                errorTxt.setVisibility(View.GONE);
                confirmCallback.onConfirm("a");
                d.dismiss();
            } else {
                if (edtPassword.getText().toString().isEmpty()) {
                    errorTxt.setVisibility(View.VISIBLE);
                } else {
                    errorTxt.setVisibility(View.GONE);
                    confirmCallback.onConfirm(edtPassword.getText().toString());
                    d.dismiss();
                }
            }

        });

        bodyLayout.addView(btnContinue);
        // Until this line the fields exist only in the detached inner layout; attaching it here
        // puts them into the dialog before show().
        bodyLayout1.addView(bodyLayout);
        d.show();
    }

    /**
     * Shows a code-entry form with a resend link that is locked by the shared countdown and a
     * Finish button that reports the code without closing the dialog.
     */
    public static void verifyDialog(Context context,
                                    String header,
                                    String email,
                                    Boolean isPhone,
                                    ConfirmEmailCallback confirmEmailCallback,
                                    VerifyCallback verifyCallback) {

        Dialog d = getConfirmDialog(context, header, false, true);
        LinearLayout bodyLayout = d.findViewById(R.id.body_dialog);
        ImageView closeDialog = d.findViewById(R.id.dialog_header_close);
        bodyLayout.setPadding(30, 20, 30, 20);


        TextView headerTxt = new TextView(context);
        headerTxt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // When isPhone is true, the header is the lbl_verify_code text alone and the email appears
        // in the icon row below. When it is false, the lbl_verify_code_phone text is shown with
        // the email appended after a space.
        String headerString = isPhone ? VS.Companion.getStringResource(R.string.lbl_verify_code) : VS.Companion.getStringResource(R.string.lbl_verify_code_phone) + " " + email;
        headerTxt.setText(headerString);
        headerTxt.setTextSize(16);
        headerTxt.setTextColor(ContextCompat.getColor(context, R.color.txtHint));
        bodyLayout.addView(headerTxt);

        LinearLayout emailLayout = new LinearLayout(context);
        LinearLayout.LayoutParams paramsEmail = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsEmail.setMargins(0, 30, 0, 0);
        emailLayout.setOrientation(LinearLayout.HORIZONTAL);
        emailLayout.setLayoutParams(paramsEmail);

        // Create and add the envelope icon to the layout
        ImageView envelopeIcon = new ImageView(context);
        // The icon is a fixed 38 by 38 pixels, centred vertically beside the email text.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(38, 38);
        iconParams.gravity = Gravity.CENTER;
        envelopeIcon.setLayoutParams(iconParams);
        envelopeIcon.setImageResource(R.drawable.envelope);

        emailLayout.addView(envelopeIcon);

        // Create and add the email text view to the layout
        TextView emailTextView = new TextView(context);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(20, 0, 0, 0);
        emailTextView.setLayoutParams(textViewParams);
        emailTextView.setText(email);
        emailTextView.setTextSize(16);
        emailTextView.setTextColor(ContextCompat.getColor(context, R.color.txtGray));

        emailLayout.addView(emailTextView);

        // The icon row is built in both cases but attached only when isPhone is true.
        if (isPhone) {
            bodyLayout.addView(emailLayout);
        }

        LinearLayout labelVerifyCode = new LinearLayout(context);
        LinearLayout.LayoutParams paramsLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsLabel.setMargins(0, 30, 0, 0);
        labelVerifyCode.setOrientation(LinearLayout.HORIZONTAL);
        labelVerifyCode.setLayoutParams(paramsLabel);

        TextView labelTxt = new TextView(context);
        labelTxt.setText(R.string.lbl_verify_code_popup);
        labelTxt.setTextSize(14);
        labelTxt.setTextColor(ContextCompat.getColor(context, R.color.txtGray));

        labelVerifyCode.addView(labelTxt);

        TextView labelTxt2 = new TextView(context);
        labelTxt2.setText("*");
        labelTxt2.setTextSize(14);
        labelTxt2.setTextColor(ContextCompat.getColor(context, R.color.txtRed));

        labelVerifyCode.addView(labelTxt2);
        bodyLayout.addView(labelVerifyCode);

        EditText verifyCode = new EditText(context);
        LinearLayout.LayoutParams paramsVerify = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsVerify.setMargins(0, 20, 0, 20);
        verifyCode.setPadding(20, 30, 20, 30);
        // Plain text input, so codes containing letters can be typed as well as digits.
        verifyCode.setInputType(InputType.TYPE_CLASS_TEXT);
        verifyCode.setLayoutParams(paramsVerify);
        verifyCode.setHint(R.string.verify_code_placeholder);
        verifyCode.setTextSize(16);
        verifyCode.setHintTextColor(ContextCompat.getColor(context, R.color.txtHint));
        verifyCode.setBackgroundResource(R.drawable.bg_input_2);
        verifyCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        bodyLayout.addView(verifyCode);

        TextView textError = new TextView(context);
        LinearLayout.LayoutParams paramsTextError = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The negative top margin pulls the error text up into the input's 20-pixel bottom margin,
        // so it sits just under the field.
        paramsTextError.setMargins(0, -10, 0, 0);
        textError.setLayoutParams(paramsTextError);
        textError.setText(R.string.err_verify_code);
        textError.setTextSize(12);
        textError.setVisibility(View.GONE);
        textError.setTextColor(ContextCompat.getColor(context, R.color.red));

        // Any edit hides the empty-code error, so it reappears only on the next Finish tap with an
        // empty field.
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When text changed, hide the error message
                textError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        bodyLayout.addView(textError);

        // On the Done action the keyboard is hidden and the field loses focus. Returning true
        // marks the action as handled, so the default handling does not run; other actions return
        // false and are left to the default handling.
        verifyCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
                return true;
            }
            return false;
        });

        LinearLayout btnLayout = new LinearLayout(context);
        LinearLayout.LayoutParams paramsBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLayout.setLayoutParams(paramsBtn);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setPadding(0, 20, 0, 20);
        btnLayout.setGravity(Gravity.CENTER);

        LinearLayout resendLink = new LinearLayout(context);
        // Weight 1 with zero width lets the resend link take all the width the wrap-content Finish
        // button does not use.
        LinearLayout.LayoutParams paramsResendLink = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsResendLink.weight = 1;
        paramsResendLink.setMargins(0, -16, 0, 0);
        resendLink.setOrientation(LinearLayout.HORIZONTAL);
        resendLink.setLayoutParams(paramsResendLink);

        TextView resendLabel = new TextView(context);
        resendLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        resendLabel.setText(R.string.btn_resend_code);
        resendLabel.setTextSize(16);
        resendLabel.setTextColor(ContextCompat.getColor(context, R.color.gray));

        resendLink.addView(resendLabel);

        TextView txtTimeResend = new TextView(context);
        LinearLayout.LayoutParams paramsTimeResend = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTimeResend.setMargins(10, 0, 0, 0);
        txtTimeResend.setTextSize(16);
        txtTimeResend.setTextColor(ContextCompat.getColor(context, R.color.green));
        txtTimeResend.setLayoutParams(paramsTimeResend);
        // The countdown starts while the dialog is being built, so the resend link is locked for
        // the first sixty seconds after the dialog opens.
        CountDown(context, txtTimeResend, resendLabel);

        resendLink.addView(txtTimeResend);
        // Taps during a countdown are ignored. After it ends, CountDown runs before onResend, and
        // it sets the flag back to false first, so a quick second tap is ignored instead of
        // sending twice.
        resendLink.setOnClickListener(v -> {
            if (!isSendVerify) return;
            CountDown(context, txtTimeResend, resendLabel);
            verifyCallback.onResend(email);
        });

        btnLayout.addView(resendLink);

        Button btnFinish = new Button(context);
        LinearLayout.LayoutParams paramsBtnFinish = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsBtnFinish.setMargins(0, 10, 0, 20);
        btnFinish.setLayoutParams(paramsBtnFinish);
        btnFinish.setText(R.string.btn_finish);
        btnFinish.setTextColor(Color.BLACK);
        btnFinish.setGravity(Gravity.CENTER);
        btnFinish.setAllCaps(false);
        btnFinish.setTextSize(16);
        btnFinish.setBackgroundResource(R.drawable.bg_primary_btn);

        // An empty code only shows the error. Any other value goes to the callback together with
        // the Dialog, which stays open until the callback dismisses it.
        btnFinish.setOnClickListener(v -> {
            String code = verifyCode.getText().toString();
            if (code.isEmpty()) {
                textError.setVisibility(View.VISIBLE);
            } else {
                confirmEmailCallback.onConfirmEmail(email, code, d);
            }

        });
        btnLayout.addView(btnFinish);
        bodyLayout.addView(btnLayout);

        // The close icon here only dismisses. The dismiss listener below does the timer cleanup,
        // so every way of closing runs that cleanup.
        closeDialog.setOnClickListener(v -> {
            d.dismiss();
        });
        // Cancelling stops the timer's callbacks, so onFinish does not later touch this dialog's
        // views or set the resend flag after the dialog is gone.
        d.setOnDismissListener(dialogInterface -> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        });

        d.show();


    }

    /**
     * Starts a new sixty-second countdown and shows it next to the resend label. The label turns
     * gray and resending is locked until the countdown ends.
     */
    private static void CountDown(Context context, TextView txtTimeResend, TextView resendTextView) {
        // The lock is set before the timer starts, so a tap that arrives between this line and the
        // first tick is still refused.
        isSendVerify = false;
        resendTextView.setTextColor(ContextCompat.getColor(context, R.color.txtGray));
        txtTimeResend.setVisibility(View.VISIBLE);
        // Set time in millisecond.
        long initialTime = 60 * 1000;
        // Runs for 60000 ms in total, with a tick every 1000 ms; the new timer replaces the
        // reference in the shared field.
        countDownTimer = new CountDownTimer(initialTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down. For example, 59998 ms left gives 59 and the text
                // "(59)".
                long secondsLeft = millisUntilFinished / 1000;
                String res = "(" + secondsLeft + ")";
                // A tick with less than one second left would give 0. It is skipped, so the last
                // number shown is "(1)" until onFinish hides the text.
                if (secondsLeft >= 1) {
                    txtTimeResend.setText(res);
                }
            }

            @Override
            public void onFinish() {
                // Hides the counter, turns the resend label green to show it can be tapped, and
                // unlocks the resend click.
                txtTimeResend.setVisibility(View.GONE);
                resendTextView.setTextColor(ContextCompat.getColor(context, R.color.green));
                isSendVerify = true;
            }
        };

        countDownTimer.start();
    }

    /**
     * Wraps getDialog by setting the header title and wiring the close icon to dismiss. The close
     * icon is hidden when showCancelButton is false, though every call in this class passes true.
     */
    private static Dialog getConfirmDialog(@NonNull Context context,
                                           String headerTitle,
                                           boolean showOkButton,
                                           boolean showCancelButton) {
        Dialog dialog = getDialog(context);
        // header text
        TextView headerTitTxt = dialog.findViewById(R.id.dialog_header_title);
        ImageView closeDialog = dialog.findViewById(R.id.dialog_header_close);
        // Dismissing here triggers whatever dismiss listener the caller sets later on the same
        // Dialog.
        closeDialog.setOnClickListener(v -> {
            dialog.dismiss();
        });
        headerTitTxt.setText(headerTitle);
        if (!showCancelButton) {
            closeDialog.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * Creates a Dialog with the custom style and layout. Every builder in this class relies on the
     * ids that layout provides: the header title, close icon and body container.
     */
    private static Dialog getDialog(@NonNull Context context) {
        Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
        dialog.setContentView(R.layout.dialog_custom);
        // The back key can cancel the dialog, but a touch outside it cannot, so stray taps do not
        // close a form the user is filling in.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own background shapes show without the
        // default dialog frame. requireNonNull throws if the Dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * Shows a message with an optional leading dot and no buttons. Any way of closing it runs the
     * logout steps in its dismiss listener.
     */
    public static void showDialog(Context context,
                               String headerTitle,
                               String content,
                               boolean showDot,
                               ConfirmCallback confirmCallback) {
        // Stored in the public static field, so a second call replaces the reference to the first
        // dialog while that one may still be showing. Each close icon dismisses its own dialog.
        dialog = getDialog(context);
        Dialog shownDialog = dialog;
        // header text
        TextView headerTitTxt = dialog.findViewById(R.id.dialog_header_title);
        LinearLayout bodyLayout = dialog.findViewById(R.id.body_dialog);
        ImageView closeDialog = dialog.findViewById(R.id.dialog_header_close);
        headerTitTxt.setText(headerTitle);

        LinearLayout wrapperLayout = new LinearLayout(context);
        wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        wrapperLayout.setOrientation(LinearLayout.HORIZONTAL);
        wrapperLayout.setPadding(10, 10, 10, 10);

        if (showDot) {
            ImageView dot = new ImageView(context);
            // The dot is a fixed 12 by 12 pixels, centred vertically and indented 16 pixels before
            // the message.
            LinearLayout.LayoutParams paramsDot = new LinearLayout.LayoutParams(12, 12);
            paramsDot.gravity = Gravity.CENTER;
            paramsDot.setMargins(16, 0, 0, 0);
            dot.setLayoutParams(paramsDot);
            dot.setBackgroundResource(R.drawable.dot_background);
            wrapperLayout.addView(dot);
        }
        TextView content2 = new TextView(context);
        LinearLayout.LayoutParams msg2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        msg2Params.setMargins(16, 0, 0, 0);
        content2.setLayoutParams(msg2Params);
        content2.setText(content);
        content2.setTextSize(14);
        content2.setTextColor(ContextCompat.getColor(context, R.color.black));
        wrapperLayout.addView(content2);
        bodyLayout.addView(wrapperLayout);

        // Runs on every dismissal, including the back key, because the dialog is cancelable. It
        // reports "Logout" to the callback, then calls doLogout, then cancels the shared countdown
        // timer.
        dialog.setOnDismissListener(dialogInterface -> {
            confirmCallback.onConfirm("Logout");
            VS.Companion.doLogout();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        });
        // Dismisses the dialog this call created, which runs the logout listener above.
        closeDialog.setOnClickListener(v -> {
            shownDialog.dismiss();
        });

        dialog.show();
    }
}
