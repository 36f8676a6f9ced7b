package vn.garritia.sdk.ui.auth.view;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Register form. onSignUpSuccess receives the new user's id.
 */
public interface SignUpView extends BaseView {

    void onSignUpSuccess(String userId);
}
