package vn.garritia.sdk.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.ui.widget.ProgressDialog;

/**
 * Activity base that creates its presenter in onCreate and binds it between onStart and onStop, as
 * BaseFrament does. Subclasses that want presenter results must implement V themselves, because
 * onStart casts this to V.
 */
public abstract class BaseActivity<P extends BasePresenter<V>, V extends BaseView> extends AppCompatActivity implements BaseView {

    private ProgressDialog loading;
    private P presenter;

    @Override
    public void showLoading() {
        // Posted to the UI thread so presenters can call it from background threads.
        runOnUiThread(() -> loading.show());
    }

    @Override
    public void showLoading(boolean isResubmit) {
        runOnUiThread(() -> loading.show());
    }

    @Override
    public void showError(String errorMessage) {
        CustomToast.showToast(this, errorMessage, CustomToast.ERROR);
    }

    @Override
    public void hideLoading() {
        runOnUiThread(() -> loading.dismiss());
    }

    public P getPresenter() {
        return presenter;
    }

    protected abstract P providePresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses call getPresenter right after super.onCreate, so it must exist by then.
        presenter = providePresenter();
        loading = new ProgressDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unchecked cast: an activity that does not implement V must never receive presenter
        // actions. Actions sent while stopped are queued and replayed here.
        presenter.attachView((V) this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.detachView();
    }
}
