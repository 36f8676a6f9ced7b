package vn.garritia.sdk.ui.base;

/**
 * What every presenter may ask of its screen: show or hide the loading dialog and report an error.
 * The base fragments and BaseActivity implement all four.
 */
public interface BaseView {

    void showLoading();

    void showLoading(boolean isResubmit);

    void showError(String errorMessage);

    void hideLoading();
}
