package vn.garritia.sdk.ui.auth.view;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Unlock request screen. onUnlockAccSuccess receives the e-mail the request was sent for.
 */
public interface AuthUnlockAccView extends BaseView {

    void onUnlockAccSuccess(String email);

    void onUnlockAccFailed(String message);
}
