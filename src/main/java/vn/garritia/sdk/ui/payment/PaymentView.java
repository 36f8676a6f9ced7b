package vn.garritia.sdk.ui.payment;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * View type of PaymentPresenter, which reports through toasts and the host callback instead.
 */
public interface PaymentView extends BaseView {
}
