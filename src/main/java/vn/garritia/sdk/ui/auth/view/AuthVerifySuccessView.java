package vn.garritia.sdk.ui.auth.view;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Confirmation screen after verification. Its presenter sends it nothing beyond BaseView.
 */
public interface AuthVerifySuccessView extends BaseView {
}
