/*
 * Shows a change-password form, checks it with ChangePassValidateUtils, and passes the trimmed old
 * and new passwords to ChangePassPresenter. The presenter answers through the ChangePassView
 * callbacks. Failures and errors show an error toast. Success shows a dialog whose continue button
 * pops this screen off the navigation back stack. All widget lookups go through rootView, so they
 * only work after onCreateView has inflated the layout.
 */
package vn.garritia.sdk.ui.account.fragment;

import androidx.fragment.app.FragmentActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import io.reactivex.rxjava3.annotations.NonNull;

import kotlin.Unit;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.helpers.dialog.DialogHelper;
import vn.garritia.sdk.ui.account.presenter.ChangePassPresenter;
import vn.garritia.sdk.ui.account.utils.ChangePassValidateUtils;
import vn.garritia.sdk.ui.account.view.ChangePassView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.ResourceUtils;
import vn.garritia.sdk.utils.ViewUtils;

public class ChangePassFragment extends BaseFrament<ChangePassPresenter, ChangePassView> implements ChangePassView {
    /**
     * Set in onCreateView and null before it; every findViewById in this class searches this view.
     */
    private View rootView;

    /**
     * Built in onViewCreated before the change button gets its listener, so onChangePass never
     * sees it null.
     */
    private ChangePassValidateUtils changePassValidate;

    @Override
    protected ChangePassPresenter providePresenter() {
        return new ChangePassPresenter();
    }

    /**
     * Adds one argument whose key and value are the same string; nothing in this class reads it
     * back.
     */
    public static ChangePassFragment getInstance() {
        ChangePassFragment f = new ChangePassFragment();
        Bundle bundle = new Bundle();
        bundle.putString("accChangePass", "accChangePass");
        f.setArguments(bundle);
        return f;
    }

    /**
     * Only the repeat-password field handles the Done key. It hides the keyboard and clears focus
     * but does not submit; the user still has to press the change button.
     */
    private void handleDoneAction() {
        ((EditText) rootView.findViewById(R.id.edt_re_pass)).setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null, so the hide call is skipped rather than
                // throwing.
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                // Returning true consumes Done; any other action returns false so the editor's
                // default handling still runs.
                return true;
            }
            return false;
        });
    }

    private void onChangePass() {
        // hide keyboard
        ViewUtils.hideKeyboard(requireActivity());

        // When validation fails the method stops here and nothing is sent to the presenter.
        boolean isValidate = changePassValidate.isValidate();
        if (!isValidate) {
            return;
        }

        // Both values are trimmed, so " abc " is sent as "abc"; the repeat field is not read here.
        String oldPass = ((TextView) rootView.findViewById(R.id.edt_old_pass)).getText().toString().trim();
        String newPass = ((TextView) rootView.findViewById(R.id.edt_new_pass)).getText().toString().trim();

        getPresenter().onChangePass(oldPass, newPass);
    }

    @Override
    public void onChangePassFailed(String message) {
        CustomToast.showToast(getActivity(), message, CustomToast.ERROR);
    }

    @Override
    public void onChangePassSuccess() {
        // The lambda is a Kotlin function type, so it must return Unit.INSTANCE after popping
        // back.
        DialogHelper dialogHelper = DialogHelper.INSTANCE;
        FragmentActivity activity = requireActivity();
        dialogHelper.showDialogSuccess(activity, activity.getString(R.string.v2_updated), activity.getString(R.string.v2_msg_change_pass_success), activity.getString(R.string.lbl_btn_continue), activity1 -> {
            onGoBack();
            return Unit.INSTANCE;
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_acc_change_pass, container, false);
        return rootView;
    }

    public void onGoBack() {
        // requireParentFragment throws IllegalStateException if this fragment has no parent, and
        // the nav controller is looked up from that parent.
        NavHostFragment.findNavController(requireParentFragment()).popBackStack();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout btnBack = rootView.findViewById(R.id.btn_back);

        btnBack.setOnClickListener(v -> onGoBack());

        VS.Companion.getSettings();
        // The validator is given the inflated root view and the context, then initialised before
        // any click can reach onChangePass.
        changePassValidate = new ChangePassValidateUtils(rootView, requireContext());
        changePassValidate.initValidate();

        Button btnChangePass = rootView.findViewById(R.id.btn_change_pass);

        btnChangePass.setOnClickListener(v -> onChangePass());

        EditText edtOldPass = rootView.findViewById(R.id.edt_old_pass);

        EditText edtNewPass = rootView.findViewById(R.id.edt_new_pass);

        // LOGO
        ImageView logo = rootView.findViewById(R.id.logo);
        // Some layouts may not contain a logo view, so the icon is only set when it is found.
        if(logo != null){
            logo.setImageResource(ResourceUtils.getCompanyIconVer());
        }
        // in landscape, hide the change button while the keyboard is open
        KeyboardVisibilityEvent.setEventListener(
                requireActivity(),
                getViewLifecycleOwner(),
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        // Orientation is read on each keyboard event. In portrait the button's
                        // visibility is left unchanged.
                        int orientation = getResources().getConfiguration().orientation;
                        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (isOpen) {
                                btnChangePass.setVisibility(View.GONE);
                            } else {
                                btnChangePass.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        handleDoneAction();
    }

    @Override
    public void showError(String message) {
        CustomToast.showToast(getActivity(), message, CustomToast.ERROR);
    }
}
