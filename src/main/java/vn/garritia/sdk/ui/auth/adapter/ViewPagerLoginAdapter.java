/*
 * Chooses the login pager's pages from two preference flags. With both the register form and basic
 * login set to "true" there are two pages: login at 0 and sign-up at 1. Otherwise there is one
 * page, which is sign-up only when the register form is "true" and basic login is "false".
 */
package vn.garritia.sdk.ui.auth.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import io.reactivex.rxjava3.annotations.NonNull;

import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.ui.auth.fragment.LoginFragment;
import vn.garritia.sdk.ui.auth.fragment.SignUpFragment;

public class ViewPagerLoginAdapter extends FragmentStateAdapter {
    /**
     * Both fragments live as long as the adapter, and createFragment hands back these same
     * instances rather than new ones.
     */
    private SignUpFragment mSignupFragment;
    private LoginFragment mLoginFragment;
    PreferenceUtils prefs;
    /**
     * Both flags are read once in the constructor and never reread, so a preference change only
     * takes effect with a new adapter.
     */
    String allowBasicLogin, showRegisterForm;

    public ViewPagerLoginAdapter(FragmentActivity loginActivity, LoginFragment fragment) {
        super(loginActivity);
        this.mLoginFragment = fragment;
        this.mSignupFragment = SignUpFragment.getInstance();
        prefs = VS.Companion.getInstance().getPref();
        allowBasicLogin = prefs.getString("allow_basic_login");
        showRegisterForm = prefs.getString("show_register_form");
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 1) {
            return mSignupFragment;
        }
        return (showRegisterForm.equals("true") && allowBasicLogin.equals("false"))
                ? mSignupFragment : mLoginFragment;
    }

    @Override
    public int getItemCount() {
        return (showRegisterForm.equals("true") && allowBasicLogin.equals("true"))
                ? 2 : 1;

    }

}
