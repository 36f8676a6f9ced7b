/*
 * Shows the unlock-account form: the user types an email, the validator checks the form, and the
 * presenter's unlockAcc is called with the trimmed address. The presenter reports back through
 * onUnlockAccFailed, which shows an error toast, or onUnlockAccSuccess, which opens
 * AuthVerifyActivity and closes the host activity. rootView is assigned in onCreateView and every
 * later lookup and handler reads it, so these handlers only work once the view has been created.
 */
package vn.garritia.sdk.ui.auth.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import io.reactivex.rxjava3.annotations.NonNull;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.ui.auth.activity.AuthVerifyActivity;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;
import vn.garritia.sdk.ui.auth.presenter.AuthUnlockAccPresenter;
import vn.garritia.sdk.ui.auth.utils.AuthUnlockAccValidateUtils;
import vn.garritia.sdk.ui.auth.view.AuthUnlockAccView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.ViewUtils;

public class AuthUnlockAccFragment extends BaseFrament<AuthUnlockAccPresenter, AuthUnlockAccView> implements AuthUnlockAccView {
    /**
     * Built in onViewCreated over rootView; onUnLockAcc dereferences it, so the continue button
     * must not fire before view creation.
     */
    private AuthUnlockAccValidateUtils authUnlockAccValidate;
    private View rootView;

    @Override
    protected AuthUnlockAccPresenter providePresenter() {
        return new AuthUnlockAccPresenter();
    }

    /**
     * The "authUnlockAcc" argument is never read inside this fragment.
     */
    public static AuthUnlockAccFragment getInstance() {
        AuthUnlockAccFragment fragment = new AuthUnlockAccFragment();
        Bundle args = new Bundle();
        args.putString("authUnlockAcc", "authUnlockAcc");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returning false leaves the Done action unconsumed after the keyboard is hidden and focus is
     * cleared, so the editor's default handling still runs.
     */
    private void handleDoneAction() {
        EditText edtEmail = rootView.findViewById(R.id.edt_email);

        edtEmail.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) { // Handle the DONE action
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
            }
            return false;
        });
    }

    private void onUnLockAcc() {
        ViewUtils.hideKeyboard(requireActivity());
        if (!authUnlockAccValidate.isValidate()) return;
        String email = ((TextView) rootView.findViewById(R.id.edt_email)).getText().toString().trim();
        getPresenter().unlockAcc(email);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auth_unlock_account, container, false);
        return rootView;
    }

    @Override
    public void onUnlockAccFailed(String desc) {
        CustomToast.showToast(requireActivity(), desc, CustomToast.ERROR);
    }

    /**
     * The "activity" extra set to "authUnlockAcc" is what AuthVerifyFragment checks to choose
     * verifyUnlockAcc and resendUnlockAcc; finishing the host keeps Back from returning to this
     * form.
     */
    @Override
    public void onUnlockAccSuccess(String email) {
        Intent intent = new Intent(getActivity(), AuthVerifyActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("activity", "authUnlockAcc");
        startActivity(intent);
        requireActivity().finish();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView btnClose = rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> {
            requireActivity().finish();
            startActivity(new Intent(requireActivity(), LoginActivity.class));
            requireActivity().finish();
        });

        // Without a "message" extra this is null, and setText(null) leaves the text view empty.
        String message = requireActivity().getIntent().getStringExtra("message");
        TextView unlockAccContent = rootView.findViewById(R.id.unlock_acc_content);
        unlockAccContent.setText(message);

        // Created here rather than in onCreateView so the validator is given the inflated layout.
        authUnlockAccValidate = new AuthUnlockAccValidateUtils(rootView);
        authUnlockAccValidate.initValidate();

        AppCompatButton btnContinue = rootView.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(v -> onUnLockAcc());
        handleDoneAction();
    }

}
