package vn.garritia.sdk.ui.account.view;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Password check screen shown before linking or unlinking a social account.
 */
public interface AccountPasswordVerifyView extends BaseView {

    void checkPasswordSuccess();

    void checkPasswordFail();
}
