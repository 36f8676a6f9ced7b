/*
 * Shows the final screen after a verification or password change and sends the user back to login.
 * The host intent's activity extra decides both the text and the button. For forgotPass, the
 * content switches to the password-change message and login opens with that same extra. Otherwise
 * the host gets RESULT_OK and login opens without it. Either way, LoginActivity is started with
 * CLEAR_TOP and SINGLE_TOP and the host activity finishes.
 */
package vn.garritia.sdk.ui.auth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import io.reactivex.rxjava3.annotations.NonNull;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;
import vn.garritia.sdk.ui.auth.presenter.AuthVerifySuccessPresenter;
import vn.garritia.sdk.ui.auth.view.AuthVerifySuccessView;
import vn.garritia.sdk.ui.base.BaseFrament;

public class AuthVerifySuccessFragment extends BaseFrament<AuthVerifySuccessPresenter, AuthVerifySuccessView> {
    private View rootView;
    @Override
    protected AuthVerifySuccessPresenter providePresenter() {
        return new AuthVerifySuccessPresenter();
    }

    /**
     * The bundle holds only a marker entry, which nothing in this class reads.
     */
    public static AuthVerifySuccessFragment getInstance() {
        AuthVerifySuccessFragment auth = new AuthVerifySuccessFragment();
        Bundle b = new Bundle();
        b.putString("authVerifySuccess", "authVerifySuccess");
        auth.setArguments(b);
        return auth;
    }


    /**
     * The result is set on the host before the host finishes, so it is delivered to whatever
     * started the host for a result.
     */
    private void onBackLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().setResult(Activity.RESULT_OK,intent);
        startActivity(intent);
        requireActivity().finish();
    }

    /**
     * No result is set here; the forgotPass extra is passed on to LoginActivity instead.
     */
    private void onBackLoginFromForgetPass() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("activity", "forgotPass");
        startActivity(intent);
        requireActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auth_verify_success, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The extra is read once and captured by the click listener, so the shown text and the
        // button branch always agree; a missing extra takes the default branch.
        String activity = requireActivity().getIntent().getStringExtra("activity");
        TextView tvContent = rootView.findViewById(R.id.txt_content);
        if (activity != null && activity.equals("forgotPass")) {
            tvContent.setText(VS.Companion.getStringResource(R.string.msg_change_pass_scc));
        }
        AppCompatButton btnBackLogin = rootView.findViewById(R.id.btn_back_login);
        btnBackLogin.setOnClickListener(v -> {
            if (activity != null && activity.equals("forgotPass")) {
                onBackLoginFromForgetPass();
            } else {
                onBackLogin();
            }

        });


    }
}
