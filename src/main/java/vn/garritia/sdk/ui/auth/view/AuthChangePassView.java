/*
 * Callbacks for the reset. Success passes the whole server reply, failure passes its message, and
 * a resent code has its own signal.
 */
package vn.garritia.sdk.ui.auth.view;

import vn.garritia.sdk.data.model.account.AuthChangePassResponse;
import vn.garritia.sdk.ui.base.BaseView;

/**
 * Password reset screen reached from forgot password.
 */
public interface AuthChangePassView extends BaseView {

    void onChangePassSuccess(AuthChangePassResponse data);

    void onChangePassFailed(String message);

    void onResendCodeSuccess();
}
