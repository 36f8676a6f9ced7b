package vn.garritia.sdk.ui.auth.presenter;

import vn.garritia.sdk.ui.auth.view.AuthContainerView;
import vn.garritia.sdk.ui.base.BasePresenter;

/**
 * Presenter of the sign-in start screen. Social sign-in runs through QuickLoginHelper and
 * SigInSocialPresenter, so only the BasePresenter view binding is used.
 */
public class AuthContainerPresenter extends BasePresenter<AuthContainerView> {
}
