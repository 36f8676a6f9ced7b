package vn.garritia.sdk.ui.account.view;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Language picker. Its presenter sends it nothing beyond BaseView.
 */
public interface LanguageView extends BaseView {
}
