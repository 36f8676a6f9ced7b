package vn.garritia.sdk.ui.account.presenter;

import vn.garritia.sdk.ui.account.view.CustomConfirmView;
import vn.garritia.sdk.ui.base.BasePresenter;

/**
 * Presenter of the confirm screen. The screen acts on its intent extras itself, so only the
 * BasePresenter view binding is used.
 */
public class CustomConfirmPresenter extends BasePresenter<CustomConfirmView> {
}
