package vn.garritia.sdk.ui.auth.view;

import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.ui.base.BaseView;

/**
 * Login host. userProfile is null when the token did not validate.
 */
public interface LoginActivityView extends BaseView {

    void onTokenValidateResult(boolean isValid, String accessToken, UserProfile userProfile, String refreshToken, long refreshExpireIn);
}
