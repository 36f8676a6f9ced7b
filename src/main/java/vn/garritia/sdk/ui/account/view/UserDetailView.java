/*
 * Callbacks the account center screens share: profile loaded or failed, whether a password is set,
 * and account locked.
 */
package vn.garritia.sdk.ui.account.view;

import vn.garritia.sdk.data.model.account.UserProfile;
import vn.garritia.sdk.ui.base.BaseView;

/**
 * Account center screens fed by UserContainerPresenter.
 */
public interface UserDetailView extends BaseView {

    void checkHasPassSuccess(Boolean hasPass);

    void lockAccountSuccess();

    void onGetUserDetailFailed();

    /**
     * The overload with a code lets a screen tell failure kinds apart. The other one reports only
     * that loading failed.
     */
    void onGetUserDetailFailed(int code);

    void onGetUserDetailSuccess(UserProfile profile);
}
