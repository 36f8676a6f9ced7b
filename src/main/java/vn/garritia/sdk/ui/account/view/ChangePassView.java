package vn.garritia.sdk.ui.account.view;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Password change screen of the account center.
 */
public interface ChangePassView extends BaseView {

    void onChangePassSuccess();

    void onChangePassFailed(String message);
}
