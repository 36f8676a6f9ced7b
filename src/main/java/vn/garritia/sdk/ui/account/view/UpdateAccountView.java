/*
 * Callbacks for loading the profile, saving the upgraded account and verifying it. Failures carry
 * the server message.
 */
package vn.garritia.sdk.ui.account.view;

import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.ui.base.BaseView;

/**
 * Screen that upgrades a quick-play account to an e-mail account.
 */
public interface UpdateAccountView extends BaseView {

    void onGetUserDetailSuccess(UserProfile data);

    void onGetUserDetailFailed(String errMessage);

    void saveAccountSuccess(String requestField, String requestType, boolean verifyStatus);

    void saveAccountFailed(String message);

    /**
     * This overload also returns the submitted e-mail and password, so the screen can still use
     * them after a failed save.
     */
    void saveAccountFailed(String message, String email, String password);

    void verifyAccountSuccess();
}
