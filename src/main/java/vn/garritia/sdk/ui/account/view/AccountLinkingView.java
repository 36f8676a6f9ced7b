/*
 * Three success callbacks. One receives the loaded profile, and the other two, which take no
 * arguments, report a finished link or unlink.
 */
package vn.garritia.sdk.ui.account.view;

import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.ui.base.BaseView;

/**
 * Social account linking screen, fed by AccountLinkingPresenter.
 */
public interface AccountLinkingView extends BaseView {

    void onGetUserDetailSuccess(UserProfile profile);

    void onLinkSocialSuccess();

    void onUnlinkSocialSuccess();
}
