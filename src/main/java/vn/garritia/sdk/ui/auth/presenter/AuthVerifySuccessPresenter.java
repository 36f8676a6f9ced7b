package vn.garritia.sdk.ui.auth.presenter;

import vn.garritia.sdk.ui.auth.view.AuthVerifySuccessView;
import vn.garritia.sdk.ui.base.BasePresenter;

/**
 * Presenter of the confirmation screen after verification, which only navigates back to login.
 * Only the BasePresenter view binding is used.
 */
public class AuthVerifySuccessPresenter extends BasePresenter<AuthVerifySuccessView> {
}
