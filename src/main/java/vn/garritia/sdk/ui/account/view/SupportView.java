/*
 * Both load callbacks take no arguments, so the screen learns only whether loading succeeded or
 * failed.
 */
package vn.garritia.sdk.ui.account.view;

import vn.garritia.sdk.ui.base.BaseView;

/**
 * Support screen.
 */
public interface SupportView extends BaseView {

    void onLoadDataSuccess();

    void onLoadDataFailed();
}
