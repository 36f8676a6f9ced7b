/*
 * Base class for dialog screens in a presenter–view pattern. onCreate gets the presenter from the
 * subclass and builds a progress dialog, onStart sizes and styles the dialog window and attaches
 * this fragment as the view, and onStop detaches it. The loading and error methods fulfil BaseView
 * for the presenter.
 */
package vn.garritia.sdk.ui.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.ui.widget.ProgressDialog;
import vn.garritia.sdk.utils.ViewUtils;

public abstract class BaseDialogFragment<P extends BasePresenter<V>, V extends BaseView> extends DialogFragment implements BaseView {

    private ProgressDialog loading;
    private P presenter;

    @Override
    public void showLoading() {
        // Posted to the UI thread so presenters can call it from background work. requireActivity
        // throws if the fragment is not attached, and loading exists only after onCreate.
        requireActivity().runOnUiThread(() -> loading.show());
    }

    @Override
    public void showLoading(boolean isResubmit) {
        requireActivity().runOnUiThread(() -> loading.show());
    }

    @Override
    public void showError(String errorMessage) {
        CustomToast.showToast(getActivity(), errorMessage, CustomToast.ERROR);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void hideLoading() {
        requireActivity().runOnUiThread(() -> loading.dismiss());
    }

    protected abstract P providePresenter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = providePresenter();
        loading = new ProgressDialog(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Makes the dialog full width with its height wrapping the content, gives it a
            // transparent background so the layout's own shape shows, and resizes it when the soft
            // keyboard opens.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Adds 20 dp of padding on each side, converted by ViewUtils.dpToPx, to keep the
            // content off the screen edges.
            getDialog().getWindow().getDecorView().setPadding(ViewUtils.dpToPx(20), ViewUtils.dpToPx(20), ViewUtils.dpToPx(20), ViewUtils.dpToPx(20));
        }

        // The subclass must implement V. The cast is unchecked, so a mismatch only surfaces later
        // as a ClassCastException. Attaching also runs any view actions queued while the dialog
        // was stopped.
        presenter.attachView((V) this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detachView();
    }
}
