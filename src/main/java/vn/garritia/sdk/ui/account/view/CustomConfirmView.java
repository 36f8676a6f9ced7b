package vn.garritia.sdk.ui.account.view;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Confirm screen. Its presenter sends it nothing beyond BaseView.
 */
public interface CustomConfirmView extends BaseView {
}
