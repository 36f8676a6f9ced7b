/*
 * Shows the login entry screen offering email, Facebook, Google and quick-play login. Each button
 * and the terms text is toggled by a string flag in stored preferences, and a flag counts as on
 * only when it equals "true". onViewCreated reads the flags, applies visibility, builds the
 * clickable terms-and-policy sentence and wires each button. The email button opens LoginActivity
 * and finishes the host, while the other three show a progress bar and call QuickLoginHelper. A
 * callback registered with CallbackAuthManager hides that progress bar again for any status it
 * receives.
 */
package vn.garritia.sdk.ui.auth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.helpers.QuickLoginHelper;
import vn.garritia.sdk.ui.auth.activity.LoginActivity;
import vn.garritia.sdk.ui.auth.presenter.AuthContainerPresenter;
import vn.garritia.sdk.ui.auth.utils.CallbackAuthManager;
import vn.garritia.sdk.ui.auth.view.AuthContainerView;
import vn.garritia.sdk.ui.base.BaseFrament;
import vn.garritia.sdk.ui.payment.WebViewActivity;
import vn.garritia.sdk.utils.ResourceUtils;

public class AuthContainerFragment extends BaseFrament<AuthContainerPresenter, AuthContainerView> {
    private View rootView;
    private boolean isIconDown = true;
    /**
     * These flags are filled in onViewCreated, and the showHide methods read them, so those
     * methods must only be called after the assignments there.
     */
    private String showEmailLogin, showFacebookLogin, showGoogleLogin, showPlayNow;
    private PreferenceUtils prefs;

    @Override
    protected AuthContainerPresenter providePresenter() {
        return new AuthContainerPresenter();
    }

    /**
     * Enabling a layout also gives it the white button background, and disabling it gives it the
     * disabled background, so the enabled state and the look always change together.
     */
    private void changeBgButton(LinearLayout layout, boolean isSelected) {
        layout.setEnabled(isSelected);
        if (isSelected) {
            layout.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bg_white_btn));
        } else {
            layout.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bg_disable_btn));
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because Bitmap.createBitmap throws when the width or height is zero.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Each call returns a new fragment carrying only a fixed marker argument.
     */
    public static AuthContainerFragment getInstance() {
        AuthContainerFragment fragment = new AuthContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("authContainer", "authContainer");
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The span opens WebViewActivity only when the URL is non-null, non-empty and not the literal
     * text "null". Otherwise a tap does nothing.
     */
    private ClickableSpan makeClickableSpan(String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (url != null && !url.isEmpty() && !url.equals("null")) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    requireActivity().startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The underline is forced on after the default styling so that the link stays
                // marked even in the custom color.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // Thêm màu trắng
                ds.setColor(ContextCompat.getColor(requireContext(), R.color.whiteAlpha05));
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the terms sentence only when show_check_agree_tcpp is "true" and hides it for any
     * other value. When show_commit_enough_18 is also "true", the confirmation text is appended
     * straight after the policy text with no space between them.
     */
    private void showHideCheckbox() {
        String show_check_agree_term = prefs.getString("show_check_agree_tcpp");
        String show_commit_enough_18 = prefs.getString("show_commit_enough_18");
        String txt_policy = "";
        String txt_agree_policy = getString(R.string.text_agree_policy);
        String txt_term = getString(R.string.text_term);
        String txt_and = "&";
        String txt_policy_value = getString(R.string.text_policy);
        String txt_confirm = getString(R.string.text_confirm_18);
        TextView txt_policy_view = rootView.findViewById(R.id.txt_policy);
        if (show_check_agree_term.equals("true")) {
            txt_policy_view.setVisibility(View.VISIBLE);
            if (show_commit_enough_18.equals("true")) {
                txt_policy = txt_agree_policy + " " + txt_term + " " + txt_and + " " + txt_policy_value + txt_confirm;
            } else {
                txt_policy = txt_agree_policy + " " + txt_term + " " + txt_and + " " + txt_policy_value;
            }
            txt_policy_view.setTextColor(ContextCompat.getColor(requireContext(), R.color.whiteAlpha05));
            SpannableStringBuilder spannable = new SpannableStringBuilder(txt_policy);
            // Tìm vị trí của {Terms & Title}
            // indexOf takes the first match. With a 7-character agree text, the term starts at 8
            // and ends at 13. If the term text also occurs inside the agree text, the span lands
            // there instead.
            int termStart = txt_policy.indexOf(txt_term);
            int termEnd = termStart + txt_term.length();

            // Thêm sự kiện click vào phần {Terms & Title}
            spannable.setSpan(makeClickableSpan(prefs.getString("url_check_agree_tcpp")), termStart, termEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Tìm vị trí của {Terms & Title} cho Privacy Policy
            // Continuing that example with a 5-character term, the space, "&" and space take 13 to
            // 15, so the privacy span starts at 16. Again the first match wins.
            int privacyStart = txt_policy.indexOf(txt_policy_value);
            int privacyEnd = privacyStart + txt_policy_value.length();

            // Thêm sự kiện click vào phần {Privacy Policy Title}
            spannable.setSpan(makeClickableSpan(prefs.getString("url_check_agree_tcpp")), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Set Spannable lên TextView
            txt_policy_view.setText(spannable);

            // Đảm bảo TextView có movement method để nhận sự kiện click
            txt_policy_view.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight color keeps the tapped link from showing a colored selection
            // box.
            txt_policy_view.setHighlightColor(Color.TRANSPARENT);
        } else {
            // GONE also removes the text from the layout, so it takes no space.
            txt_policy_view.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auth_container, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Like the three showHide methods below it, this shows its button only when the flag is
     * exactly "true". Any other value, such as "false" or "", collapses the button with GONE.
     */
    private void showHidePlayNow() {
        if (showPlayNow.equals("true")) {
            rootView.findViewById(R.id.btn_play_now).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_play_now).setVisibility(View.GONE);
        }
    }

    private void showHideLoginEmail() {
        if (showEmailLogin.equals("true")) {
            rootView.findViewById(R.id.btn_login_email).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_login_email).setVisibility(View.GONE);
        }
    }

    private void showHideFacebookLogin() {
        if (showFacebookLogin.equals("true")) {
            rootView.findViewById(R.id.btn_login_facebook).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_login_facebook).setVisibility(View.GONE);
        }
    }

    private void showHideGoogleLogin() {
        if (showGoogleLogin.equals("true")) {
            rootView.findViewById(R.id.btn_login_google).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.btn_login_google).setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The email button starts LoginActivity and finishes the host, so pressing back from login
        // does not return to this screen.
        rootView.findViewById(R.id.btn_login_email).setOnClickListener((v -> {
            Activity activity = requireActivity();
            activity.startActivity(new Intent(getActivity(), LoginActivity.class));
            activity.finish();
        }));
        // The preferences are read here, before the show/hide calls that depend on the fields set
        // from them.
        prefs = VS.Companion.getInstance().getPref();
        showEmailLogin = prefs.getString("allow_basic_login");
        showGoogleLogin = prefs.getString("allow_google_login");
        showFacebookLogin = prefs.getString("allow_facebook_login");
        showPlayNow = prefs.getString("allow_login_playfast");
        showHideLoginEmail();
        showHideFacebookLogin();
        showHideGoogleLogin();
        showHidePlayNow();
        showHideCheckbox();
        // One progress bar is shared by the three quick-login buttons. It is shown on each click
        // and hidden only by the callback registered at the end of this method.
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        rootView.findViewById(R.id.btn_play_now).setOnClickListener((v -> {
            progressBar.setVisibility(View.VISIBLE);
            QuickLoginHelper.onPlayNow();
        }));

        rootView.findViewById(R.id.btn_login_facebook).setOnClickListener((v -> {
            progressBar.setVisibility(View.VISIBLE);
            QuickLoginHelper.onLoginWithFBContainer();
        }));

        rootView.findViewById(R.id.btn_login_google).setOnClickListener((v -> {
            progressBar.setVisibility(View.VISIBLE);
            QuickLoginHelper.onLoginWithGoogleContainer();
        }));
        ImageView logoImageView = rootView.findViewById(R.id.headerImage);
        // The header image is set only when the inflated layout contains a headerImage view.
        if (logoImageView != null) {
            logoImageView.setImageResource(ResourceUtils.getCompanyIcon());
        }
        // The status value is ignored: any result from the auth flow hides the progress bar,
        // whether the login succeeded or failed.
        CallbackAuthManager.setCallback(status -> {
            progressBar.setVisibility(View.GONE);
        });
    }
}
