package vn.garritia.sdk.ui.account.presenter;

import vn.garritia.sdk.ui.account.view.SupportView;
import vn.garritia.sdk.ui.base.BasePresenter;

/**
 * Presenter of the static support screen. Nothing is loaded, so only the BasePresenter view
 * binding is used.
 */
public class SupportPresenter extends BasePresenter<SupportView> {
}
