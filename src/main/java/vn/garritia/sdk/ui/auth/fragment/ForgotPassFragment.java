/*
 * Collects an email address for password recovery and asks the presenter to start the reset. The
 * continue button validates the field, then calls forgotPass with the trimmed address and an empty
 * second argument. On success, the address is read from the field again and passed to
 * AuthChangePassActivity, and the host activity finishes. Failures that carry a message appear as
 * an error toast. While the keyboard is open in landscape, the title, content text and continue
 * button are hidden.
 */
package vn.garritia.sdk.ui.auth.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import io.reactivex.rxjava3.annotations.NonNull;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.auth.activity.AuthChangePassActivity;
import vn.garritia.sdk.ui.auth.presenter.ForgotPassPresenter;
import vn.garritia.sdk.ui.auth.utils.ForgotPassValidateUtils;
import vn.garritia.sdk.ui.auth.view.ForgotPassView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.widget.CustomGreenButton;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.ViewUtils;

public class ForgotPassFragment extends BaseFrament<ForgotPassPresenter, ForgotPassView> implements ForgotPassView {
    private View rootView;
    private ForgotPassValidateUtils forgotPassValidate;

    @Override
    protected ForgotPassPresenter providePresenter() {
        return new ForgotPassPresenter();
    }


    public static ForgotPassFragment getInstance() {
        ForgotPassFragment auth = new ForgotPassFragment();
        Bundle b = new Bundle();
        b.putString("authForgotPass", "authForgotPass");
        auth.setArguments(b);
        return auth;
    }


    /**
     * Besides the Done key, this wires the close icon, which finishes the host activity rather
     * than only removing the fragment.
     */
    private void handleDoneAction() {
        EditText editEmail = rootView.findViewById(R.id.edt_email);
        FrameLayout viewPading = rootView.findViewById(R.id.viewPading);
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().finish();
            }
        });
        // Done hides the keyboard and clears focus, but the listener returns false for every
        // action, so the default editor action still runs afterwards.
        editEmail.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
            }
            return false;
        });

    }

    @Override
    protected boolean enableAutoKeyboard() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auth_forgot_pass, container, false);
        return rootView;

    }

    private void onForgotPass() {
        // Nothing is sent when the validator created in onViewCreated rejects the field.
        if (!forgotPassValidate.isValidate()) return;
        String email = ((TextView) rootView.findViewById(R.id.edt_email)).getText().toString().trim();
        // The second argument is always an empty string on this screen.
        getPresenter().forgotPass(email, "");
    }

    @Override
    public void onForgotPassFailed(String message) {
        // A null message is dropped and no toast is shown.
        if (message != null)
            CustomToast.showToast(getActivity(),message,CustomToast.ERROR);
    }

    @Override
    public void onForgotPassSuccess() {
        // The address is read from the field at callback time, so an edit made while the request
        // was in flight is what gets passed on; the username extra is always an empty string.
        String email = ((TextView) rootView.findViewById(R.id.edt_email)).getText().toString().trim();

        Intent intent = new Intent(getActivity(), AuthChangePassActivity.class);
        intent.putExtra("username", "");
        intent.putExtra("email", email);
        startActivity(intent);
        // Finishing the host removes this form from the task, so pressing back on the
        // change-password screen does not return to it.
        requireActivity().finish();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must already exist, since the validator and every lookup below use it.
        forgotPassValidate = new ForgotPassValidateUtils(rootView);
        forgotPassValidate.initValidate();
        AppCompatButton btnContinue = rootView.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(v -> {
            onForgotPass();
        });

        handleDoneAction();
        ViewUtils.setupKeyboard(requireContext(), rootView, rootView.findViewById(R.id.padding_view));
        // In landscape, hide title, button and content while the keyboard is open
        KeyboardVisibilityEventListener visibilityEvent = (isOpen) -> {
        // Orientation is checked on each event, so a rotation after registration is honoured; in
        // portrait the listener changes nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View viewTitle = rootView.findViewById(R.id.view_title);
            CustomGreenButton continueButton = rootView.findViewById(R.id.btn_continue);
            TextView tvContent = rootView.findViewById(R.id.tv_content);
            if (isOpen) {
                viewTitle.setVisibility(View.GONE);
                continueButton.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
            } else {
                viewTitle.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.VISIBLE);

            }
        }
        };
        // Passing the view lifecycle owner ties the listener to this fragment's view, so it stops
        // when that view is destroyed.
        KeyboardVisibilityEvent.setEventListener(requireActivity(), getViewLifecycleOwner(), visibilityEvent);
    }


}
