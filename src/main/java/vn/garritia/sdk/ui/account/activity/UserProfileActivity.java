/*
 * Shows the user profile screen as a one-page ViewPager2 and keeps the profile-edit state in the
 * preference store from VS. The close, back and destroy paths clear the five *_info keys through
 * removeKey, and close and back also set is_edit to "false". onActivityResult lets the image
 * upload helper see each result first, then forwards a non-empty result_data to a
 * UserProfileFragment. The two onTaskComplete overloads relay to separately registered listeners.
 */
package vn.garritia.sdk.ui.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import io.reactivex.rxjava3.annotations.NonNull;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.R;
import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.local.PreferenceUtils;
import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.helpers.ActivityHelper;
import vn.garritia.sdk.helpers.ImageUploadHelper;
import vn.garritia.sdk.ui.account.adapter.ProfileAdapter;
import vn.garritia.sdk.ui.account.fragment.UserProfileFragment;
import vn.garritia.sdk.ui.account.presenter.UserProfilePresenter;
import vn.garritia.sdk.ui.account.view.UserProfileView;
import vn.garritia.sdk.ui.base.BaseActivity;
import vn.garritia.sdk.ui.listener.UpdatePaymentVerifyCallback;
import vn.garritia.sdk.ui.listener.UserProfileFragmentCallback;
import vn.garritia.sdk.utils.ResourceUtils;
import vn.garritia.sdk.utils.Utils;

public class UserProfileActivity extends BaseActivity<UserProfilePresenter, UserProfileView> implements UserProfileView, UserProfileFragmentCallback, UpdatePaymentVerifyCallback {

    public View btnClose;
    /**
     * Not assigned in this class; when other code sets it, every result passes through it before
     * any other handling.
     */
    public ImageUploadHelper imageUploadHelper;
    /**
     * Receives the one-argument onTaskComplete; only the latest setFragmentListener value is kept,
     * and while it is null the message is dropped.
     */
    private UserProfileFragmentCallback fragmentListener;
    /**
     * Receives the four-argument onTaskComplete, set through setFragmentOtpListener independently
     * of fragmentListener.
     */
    private UpdatePaymentVerifyCallback fragmentOtpListener;
    @Override
    public void onTaskComplete(@Nullable String message) {
        if (fragmentListener != null) {
            fragmentListener.onTaskComplete(message);
        }
    }

    @Override
    public void onTaskComplete(String field, @Nullable String type, @Nullable String otp, Map<String, String> params) {
        if (fragmentOtpListener != null) {
            fragmentOtpListener.onTaskComplete(field, type, otp, params);
        }
    }

    @Override
    public void onVerifyOtp(Map<String, String> params) {

    }

    @Override
    protected UserProfilePresenter providePresenter() {
        return new UserProfilePresenter();
    }
    PreferenceUtils prefs;
    /**
     * Fetches the store from VS on each call instead of reading the prefs field.
     */
    private void removeKey() {
        PreferenceUtils ref = VS.Companion.getInstance().getPref();

        ref.remove("fullname_info");
        ref.remove("dob_info");
        ref.remove("address_info");
        ref.remove("phone_info");
        ref.remove("id_info");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The image helper runs before the null check, so it also sees results with no Intent; an
        // IOException from it is only logged and the method goes on.
        if(imageUploadHelper != null) {
            try {
                imageUploadHelper.handleActivityResult(requestCode, resultCode, data);
            } catch (IOException e) {
                Log.e("VIHUB", "UPLOAD ERR::" + e.getMessage());
            }
        }

        if(data == null) return;

        String resultData = data.getStringExtra("result_data");
        String field = data.getStringExtra("field");
        String type = data.getStringExtra("type");
        String otp = data.getStringExtra("otp");
        //Get params
        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("map_params");

        // Without result_data nothing is forwarded, even when field, type or otp are present;
        // params comes from the starting Intent and may be null.
        if(resultData == null || resultData.isEmpty()) return;

        UserProfileFragment curFragment = new UserProfileFragment();
        curFragment.handleResultFromActivity(resultData,field, type, otp, params);
    }

    @Override
    public void onGetUserDetailSuccess(UserProfile userProfileResponse) {

    }

    @Override
    public void onSaveProfileSuccess() {
    }

    @Override
    public void onSaveProfileFailed(String msg) {

    }

    @Override
    public void onGetUserDetailFailed(int errorCode) {
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail);
        ActivityHelper.addActivity(this);
        ViewPager2 mContainer = findViewById(R.id.mcontainer);
        List<String> titles = Collections.singletonList("profile");
        mContainer.setAdapter(new ProfileAdapter(this,titles));

        prefs = VS.Companion.getInstance().getPref();

        btnClose = findViewById(R.id.btn_close);
        // Closing ends every activity registered with ActivityHelper, then marks editing as over
        // and clears the saved profile fields.
        btnClose.setOnClickListener(v -> {
            ActivityHelper.finishAllActivities();
            prefs.saveString("is_edit","false");

            removeKey();
        });


        ImageView logoImage = findViewById(R.id.logo);
        // findViewById returns null when the layout has no view with that id, so the icon is set
        // only when a logo view exists.
        if(logoImage != null) {
            logoImage.setImageResource(ResourceUtils.getCompanyIcon());
        }

        String showBackBtn = getIntent().getStringExtra("showBackBtn");
        String isUpdate = getIntent().getStringExtra("isUpdate");
        // Only the exact string "true" hides the close button; any other value or a missing extra
        // leaves it visible.
        if(showBackBtn != null && showBackBtn.equals("true")) {
            btnClose.setVisibility(View.GONE);
        }
        // Enabled from the start, so it takes every back press. Example: showBackBtn "true" with
        // isUpdate "true" makes back do nothing; if either is missing or different, back finishes
        // the activity and clears the edit state.
        OnBackPressedCallback callback = new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed() {
                if(showBackBtn != null && showBackBtn.equals("true") &&
                isUpdate != null && isUpdate.equals("true")) {
                    //Do nothing
                } else {
                    finish();
                    removeKey();
                    prefs.saveString("is_edit","false");
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
        Utils.fitWindow(getWindow());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing here also covers an exit that skipped the close and back handlers.
        removeKey();
        Utils.removeUserInfoKey();

        ActivityHelper.removeActivity(this);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        int blackA09 = ContextCompat.getColor(this, R.color.blackAlpha09);
        int txtHint = ContextCompat.getColor(this, R.color.txtHint);
        outState.putInt("black_a9", blackA09);
        outState.putInt("txt_hint", txtHint);

        // State has already been saved by super at this point, so a plain dismiss could throw
        // IllegalStateException; dismissAllowingStateLoss does not.
        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("check_age");
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    public void setFragmentListener(UserProfileFragmentCallback callback) {
        this.fragmentListener = callback;
    }
    public void setFragmentOtpListener(UpdatePaymentVerifyCallback callback) {

        this.fragmentOtpListener = callback;
    }
}
