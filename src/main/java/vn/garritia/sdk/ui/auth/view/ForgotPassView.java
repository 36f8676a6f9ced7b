/*
 * Callbacks the forgot-password presenter sends: success, or failure with the server's message.
 */
package vn.garritia.sdk.ui.auth.view;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Forgot password screen.
 */
public interface ForgotPassView extends BaseView {

    void onForgotPassSuccess();

    void onForgotPassFailed(String message);
}
