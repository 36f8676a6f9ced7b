package vn.garritia.sdk.ui.account.presenter;

import vn.garritia.sdk.ui.account.view.LanguageView;
import vn.garritia.sdk.ui.base.BasePresenter;

/**
 * Presenter of the language picker. The locale is applied locally through LocaleHelper, so only
 * the BasePresenter view binding is used.
 */
public class LanguagePresenter extends BasePresenter<LanguageView> {
}
