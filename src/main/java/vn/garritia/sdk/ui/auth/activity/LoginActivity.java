/*
 * Runs the sign-in screen. It hosts a tabbed pager of login and register pages and shows or hides
 * social, quick-login and policy views based on string flags in the shared preferences. A login
 * reported by the login fragment has its tokens stored by onLoginSuccess, and the presenter is
 * then asked to check the access token. The presenter answers through onTokenValidateResult, which
 * either saves the tokens again with the profile and closes the screen, or clears preferences and
 * rebuilds the login fragment. The current tab index lives in selectedTab and is carried across
 * recreation through the "selected_tab" bundle key.
 */
package vn.garritia.sdk.ui.auth.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.CallbackManager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.GoogleOAuthManager;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.helpers.QuickLoginHelper;
import vn.garritia.sdk.ui.auth.adapter.ViewPagerLoginAdapter;
import vn.garritia.sdk.ui.auth.fragment.LoginFragment;
import vn.garritia.sdk.ui.auth.listener.OnValidAuthListener;
import vn.garritia.sdk.ui.auth.presenter.LoginActivityPresenter;
import vn.garritia.sdk.ui.auth.view.LoginActivityView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.ui.payment.WebViewActivity;
import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.utils.CallbackSaveInstance;
import vn.garritia.sdk.utils.CallbackSaveInstanceManager;
import vn.garritia.sdk.utils.CallbackSaveInstanceRe;
import vn.garritia.sdk.utils.CallbackSaveInstanceReManager;
import vn.garritia.sdk.utils.ResourceUtils;
import vn.garritia.sdk.utils.Utils;

public class LoginActivity extends BaseActivity<LoginActivityPresenter, LoginActivityView> implements LoginActivityView, DialogInterface.OnDismissListener {

    /**
     * Index of the shown pager page. The page-change callback updates it, onRestoreInstanceState
     * reloads it from "selected_tab", and initTabLayout and onResume move the tabs and pager back
     * to it.
     */
    private int selectedTab = 0;
    /**
     * Set in createViewPager and read by the show/hide helpers, initPolicy and
     * onTokenValidateResult, so those must run after createViewPager.
     */
    private PreferenceUtils prefs;
    public boolean isChecked = false;
    public ViewPager2 mViewPager;
    public TabLayout tablayout;

    //quick login
    public QuickLoginHelper quickLoginHelper;
    /**
     * Created in onCreate before QuickLoginHelper.getInstance receives it; onActivityResult
     * forwards every result to it, so it must exist before any result arrives.
     */
    public CallbackManager callbackManager;
    public GoogleOAuthManager googleOAuthManager;


    @Override
    protected LoginActivityPresenter providePresenter() {
        return new LoginActivityPresenter();
    }

    /**
     * Loads prefs first, because initTabLayout and later helpers read flags, then sets the header
     * icon and shows a success toast when the launching intent says it came from password
     * recovery.
     */
    private void createViewPager() {
        prefs = VS.Companion.getInstance().getPref();
        initTabLayout();

        ImageView imgHeader = findViewById(R.id.headerImage);
        // findViewById returns null when the inflated layout has no header image, so the icon is
        // set only when the view exists.
        if (imgHeader != null) {
            imgHeader.setImageResource(ResourceUtils.getCompanyIcon());
        }

        String activity = getIntent().getStringExtra("activity");
        // The null check comes first because the extra is absent on a normal launch.
        if (activity != null && activity.equals("forgotPass")) {
            CustomToast.showToast(this, getString(R.string.msg_retrivered_pass_success), CustomToast.SUCCESS);
        }
    }

    /**
     * The success callback passes a null profile, so onLoginSuccess takes the token-check branch.
     * The checked exceptions are wrapped because the callback lambda cannot throw them. Validation
     * errors go to handleError.
     */
    private LoginFragment getLoginFragment() {
        LoginFragment loginFragment = LoginFragment.getInstance((accessToken, refreshToken, expiresIn, refreshExpiresIn) -> {
            try {
                onLoginSuccess(accessToken, null, refreshToken, expiresIn, refreshExpiresIn);
            } catch (GeneralSecurityException | IOException e) {
                throw new RuntimeException(e);
            }
        });
        OnValidAuthListener onValidAuthListener = errorMessage -> {
            handleError(errorMessage);
        };
        loginFragment.setOnValidAuthListener(onValidAuthListener);
        return loginFragment;
    }

    /**
     * Shows the error text in the invalid-user label and hides it again after 10 seconds. Each
     * call starts its own timer.
     */
    private void handleError(String errorResponse) {
        final TextView passwordWrong = findViewById(R.id.tv_invalid_user);
        passwordWrong.setVisibility(View.VISIBLE);
        passwordWrong.setText(errorResponse);

        // The timer emits once after the delay on a background scheduler; observeOn moves onNext
        // to the main thread, which the visibility change requires.
        Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        System.out.println("ON SUB");
                    }

                    @Override
                    public void onNext(Long aLong) {
                        passwordWrong.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("ON ERROR");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("ON COMPLETE");
                    }
                });
    }

    /**
     * Logs only when the request code matches and the status is exactly "SUCCESS"; every other
     * combination is ignored.
     */
    private void handleResult(int requestCode, String status, Object data) {
        if (requestCode == 0x115 && "SUCCESS".equals(status)) {
            Log.i("VIHUB", "LOGIN SUCCESS::" + data);
        }
    }

    /**
     * The policy checkbox is forced checked and cannot be changed. Tapping the underlined text
     * opens WebViewActivity with the stored policy URL. When that value is empty or the literal
     * text "null", the app_policy string resource is used instead.
     */
    private void initPolicy() {
        String checkUrl = prefs.getString("url_check_agree_tcpp");
        final TextView text = findViewById(R.id.txt_policy);
        CheckBox mCheckBox = findViewById(R.id.cb_policy);
        mCheckBox.setChecked(true);
        mCheckBox.setEnabled(false);
        text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        text.setOnClickListener(v -> {
            Intent iv = new Intent(this, WebViewActivity.class);
            iv.putExtra("url", checkUrl.isEmpty() || checkUrl.equals("null") ? VS.Companion.getStringResource(R.string.app_policy) : checkUrl);
            startActivity(iv);
        });
    }

    /**
     * Each of the three buttons in the included layout calls a static QuickLoginHelper method.
     */
    private void initQuickLogin() {
        View include = findViewById(R.id.include_layout);
        View login_facebook = include.findViewById(R.id.btn_login_facebook);
        login_facebook.setOnClickListener(v -> QuickLoginHelper.onLoginWithFB());
        View login_google = include.findViewById(R.id.btn_login_google);
        login_google.setOnClickListener(v -> QuickLoginHelper.onLoginWithGoogle());
        View login_fast = include.findViewById(R.id.btn_play_now);
        login_fast.setOnClickListener(v -> QuickLoginHelper.onPlayNow());
    }

    /**
     * Each call builds a new adapter and login fragment. The adapter is set before the early
     * return, so the pager shows the login page even when both flags are "false" and no tabs, tab
     * listener or page callback are attached.
     */
    private void initTabLayout() {
        PreferenceUtils manager = VS.Companion.getInstance().getPref();
        String basicLogin = manager.getString("allow_basic_login");
        String showFormReg = manager.getString("show_register_form");
        mViewPager = findViewById(R.id.mMenu_Login);
        tablayout = findViewById(R.id.tab_layout);
        // The cast relies on the TabLayout's first child being its tab strip; the drawable is
        // drawn only between tabs.
        LinearLayout tabStrip = (LinearLayout) tablayout.getChildAt(0);
        tabStrip.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.custom_tab_divider));
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        LoginFragment loginFragment = getLoginFragment();
        ViewPagerLoginAdapter viewPagerLoginAdapter = new ViewPagerLoginAdapter(this, loginFragment);

        mViewPager.setAdapter(viewPagerLoginAdapter);
        mViewPager.setOffscreenPageLimit(1);
        // Swiping is disabled, so pages change only through tab taps or setCurrentItem.
        mViewPager.setUserInputEnabled(false);
        // equals is called on both flag strings, so the preferences must hold a value for each.
        if (basicLogin.equals("false") && showFormReg.equals("false"))
            return;

        // Position 0 is labelled login, or sign-up when the register form is shown but basic login
        // is off (showFormReg "true", basicLogin "false"). It starts green as the active tab,
        // while position 1 starts white.
        new TabLayoutMediator(tablayout, mViewPager, (tab, position) -> {
            View customView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            TextView tabText = customView.findViewById(R.id.tab_text);
            if (position == 0) {
                String loginText = getResources().getString(R.string.login);
                if(showFormReg.equals("true") && basicLogin.equals("false")){
                    loginText = getResources().getString(R.string.sign_up);
                }
                tabText.setText(loginText);
                tabText.setTextColor(ContextCompat.getColor(this, R.color.green)); // Active Tab Color

            } else if (position == 1) {
                tabText.setText(getResources().getString(R.string.register));
                tabText.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
            tab.setCustomView(customView);
        }).attach();


        // Keeps colour and weight in step with selection. It reads the custom view set by the
        // mediator, so the tabs must come from that mediator.
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tabText = tab.getCustomView().findViewById(R.id.tab_text);
                tabText.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.green)); // Active Tab Color
                tabText.setTypeface(null, Typeface.BOLD); // Bold for Active Tab
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabText = tab.getCustomView().findViewById(R.id.tab_text);
                tabText.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.white)); // Inactive Tab Color
                tabText.setTypeface(null, Typeface.NORMAL); // Normal Font for Inactive Tab
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Do nothing
            }
        });

        // Applies the saved index after the tabs exist; the page change is animated.
        tablayout.selectTab(tablayout.getTabAt(selectedTab));
        mViewPager.setCurrentItem(selectedTab, true);

        // Records each page change so onResume can restore it after the activity is paused.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectedTab = position;
            }
        });
    }

    /**
     * Stores all token values as strings. With no profile it asks the presenter to validate the
     * access token, and the answer comes back through onTokenValidateResult. With a profile it
     * refreshes the profile through VS and closes the screen.
     */
    private void onLoginSuccess(String accessToken, UserProfile userProfile, String refreshToken, long expireIn, long refreshExpires) throws GeneralSecurityException, IOException {
        // expireIn is in seconds; the stored deadline is five minutes early. Example: expireIn
        // 3600 at time T gives T + 3,600,000 − 300,000 = T + 3,300,000 ms, i.e. 55 minutes.
        long expiredLoginTime = System.currentTimeMillis() + expireIn * 1000L - 5 * 60 * 1000;
        new PreferenceUtils(this).saveString("access_token", accessToken);
        new PreferenceUtils(this).saveString("refresh_token", refreshToken);
        new PreferenceUtils(this).saveString("expires_in", String.valueOf(expireIn));
        new PreferenceUtils(this).saveString("refresh_expires_in", String.valueOf(refreshExpires));
        new PreferenceUtils(this).saveString("expired_login_time", String.valueOf(expiredLoginTime));
        if (userProfile == null) {
            getPresenter().checkAccessToken(accessToken);
        } else {
            VS.Companion.doGetProfile();
            finish();
        }
    }

    /**
     * Builds a login fragment with the same success handling as getLoginFragment and routes its
     * validation errors to handleError.
     */
    private void openLogin() {
        LoginFragment loginFragment = LoginFragment.getInstance((accessToken, refreshToken, expiresIn, refreshExpiresIn) -> {
            try {
                onLoginSuccess(accessToken, null, refreshToken, expiresIn, refreshExpiresIn);
            } catch (GeneralSecurityException | IOException e) {
                throw new RuntimeException(e);
            }
        });
        loginFragment.setOnValidAuthListener(this::handleError);
    }

    /**
     * Removes the four stored entries for the login and register inputs.
     */
    private void removeKey() {
        PreferenceUtils mPre = VS.Companion.getInstance().getPref();
        mPre.remove("email_lg");
        mPre.remove("pass_lg");
        mPre.remove("email_re");
        mPre.remove("pass_re");
    }


    /**
     * Acts only when not in portrait; in portrait the layout's own visibility stays. With the
     * policy flag "true" the policy layout is hidden and the age line shows only if its flag is
     * "true". Otherwise the policy view is hidden and the age line shows the confirm-age text, or
     * the whole policy layout is hidden.
     */
    private void showHideCheckbox() {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            String show_policy = prefs.getString("show_check_agree_tcpp");
            String show_age18 = prefs.getString("show_commit_enough_18");
            if (show_policy.equals("true")) {
                findViewById(R.id.layout_policy).setVisibility(View.GONE);
                if (show_age18.equals("true"))
                    findViewById(R.id.txt_confirm18).setVisibility(View.VISIBLE);
                else findViewById(R.id.txt_confirm18).setVisibility(View.GONE);

            } else {
                findViewById(R.id.policy).setVisibility(View.GONE);
                if (show_age18.equals("true")) {
                    TextView txt_confirm = findViewById(R.id.txt_confirm18);
                    findViewById(R.id.txt_confirm18).setVisibility(View.VISIBLE);
                    txt_confirm.setText(R.string.text_confirm_age);
                } else
                    findViewById(R.id.layout_policy).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Only the exact string "true" shows the button; any other stored value hides it.
     */
    private void showHideFacebookLogin() {
        View include = findViewById(R.id.include_layout);
        String allow_login_facebook = prefs.getString("allow_facebook_login");
        if (allow_login_facebook.equals("true")) {
            include.findViewById(R.id.btn_login_facebook).setVisibility(View.VISIBLE);
        } else include.findViewById(R.id.btn_login_facebook).setVisibility(View.GONE);
    }

    /**
     * Same rule as the Facebook button: exactly "true" shows it, anything else hides it.
     */
    private void showHideGoogleLogin() {
        View include = findViewById(R.id.include_layout);
        String allow_login_google = prefs.getString("allow_google_login");
        if (allow_login_google.equals("true")) {
            include.findViewById(R.id.btn_login_google).setVisibility(View.VISIBLE);
        } else include.findViewById(R.id.btn_login_google).setVisibility(View.GONE);
    }

    /**
     * Shows the quick-login section only outside portrait and only if at least one of the three
     * flags is "true"; in portrait it is always hidden.
     */
    private void showHideQuickLogin() {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            String allow_login_facebook = prefs.getString("allow_facebook_login");
            String allow_login_google = prefs.getString("allow_google_login");
            String allow_login_playfast = prefs.getString("allow_login_playfast");
            if (allow_login_facebook.equals("true")
                    || allow_login_google.equals("true")
                    || allow_login_playfast.equals("true")
            ) findViewById(R.id.quick_login).setVisibility(View.VISIBLE);
            else findViewById(R.id.quick_login).setVisibility(View.GONE);
        } else {
            findViewById(R.id.quick_login).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the UI to the first tab before handing the result to the Facebook callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        tablayout.selectTab(tablayout.getTabAt(0));
        mViewPager.setCurrentItem(0, true);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters: the content view must be set before any findViewById, and callbackManager
     * must exist before QuickLoginHelper receives it. createViewPager then loads prefs and builds
     * the tabs.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.addActivity(this);
        setContentView(R.layout.dialog_login_container);
        callbackManager = CallbackManager.Factory.create();
        quickLoginHelper = QuickLoginHelper.getInstance(this, callbackManager);
        createViewPager();

        Utils.fitWindow(getWindow());
        final View container = findViewById(R.id.container);
        final FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        // The margin is captured once, so opening and closing the keyboard toggles between two
        // fixed values instead of adding 64dp on every opening.
        final int originalContainerMarginBottom = containerLayoutParams.bottomMargin;
        // Converts 64dp to pixels; at density 3.0 this is 192 px.
        final int margin64DpiScale = (int) (64f * getResources().getDisplayMetrics().density);
        // In landscape, lift the container above the soft keyboard while it is shown
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            // Outside landscape the margin is left unchanged.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
                if (isOpen) {
                    layoutParams.bottomMargin = originalContainerMarginBottom + margin64DpiScale;
                } else {
                    layoutParams.bottomMargin = originalContainerMarginBottom;
                }
                container.setLayoutParams(layoutParams);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ActivityHelper.removeActivity(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dialog that reports its dismissal here closes the whole screen.
        finish();
    }

    /**
     * finish only schedules teardown, so removeKey still runs and clears the stored inputs.
     */
    public void onGoBack() {
        finish();
        removeKey();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // selectedTab is set before initTabLayout so the rebuilt tabs open on the saved page. A
        // pending callback gets the bundle once and is then cleared so it does not run again.
        super.onRestoreInstanceState(savedInstanceState);
        selectedTab = savedInstanceState.getInt("selected_tab", 0);
        initTabLayout();
        CallbackSaveInstance callback = CallbackSaveInstanceManager.getCallback();
        if (callback != null) {
            callback.onRestoreInstance(savedInstanceState);
            CallbackSaveInstanceManager.clearCallback(); // clean up
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the last recorded page each time the screen returns to the foreground.
        tablayout.selectTab(tablayout.getTabAt(selectedTab));
        mViewPager.setCurrentItem(selectedTab, true);
        if(selectedTab == 1)
            mViewPager.setCurrentItem(selectedTab, true);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read from the pager itself under the same key that onRestoreInstanceState reads. Each of
        // the two pending callbacks writes into the bundle once and is then cleared.
        outState.putInt("selected_tab", mViewPager.getCurrentItem());
        CallbackSaveInstance callback = CallbackSaveInstanceManager.getCallback();
        if (callback != null) {
            callback.onSaveInstance(outState);
            CallbackSaveInstanceManager.clearCallback(); // clean up
        }

        CallbackSaveInstanceRe callback2 = CallbackSaveInstanceReManager.getCallback();
        if (callback2 != null) {
            callback2.onSaveInstance(outState);
            CallbackSaveInstanceReManager.clearCallback(); // clean up
        }
    }

    /**
     * Three outcomes. A valid token stores the values again with the profile, which refreshes the
     * profile and closes the screen. An invalid token with no profile or an inactive one clears
     * all preferences and rebuilds the login fragment. An invalid token with an active profile is
     * sent to the presenter again.
     */
    @Override
    public void onTokenValidateResult(boolean isValid, String accessToken, UserProfile userProfile, String refreshToken, long refreshExpireIn) {
        if (isValid) {
            try {
                // The presenter passes no lifetimes, so those stored when the login answered are
                // kept.
                onLoginSuccess(accessToken, userProfile, refreshToken, Long.parseLong(prefs.getString("expires_in")), Long.parseLong(prefs.getString("refresh_expires_in")));
            } catch (GeneralSecurityException | IOException e) {
                throw new RuntimeException(e);
            }
        } else if (userProfile == null || !userProfile.getStatus()) {
            // Clears every stored preference, including the tokens just written by onLoginSuccess.
            VS.Companion.getInstance().getPref().clear();
            openLogin();
        } else {
            getPresenter().checkAccessToken(accessToken);
        }
    }
}
