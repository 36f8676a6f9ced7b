package vn.garritia.sdk.ui.auth.view;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Sign-in start screen. Its presenter sends it nothing beyond BaseView.
 */
public interface AuthContainerView extends BaseView {
}
