/*
 * Base class for full-screen fragments in the same presenter–view pattern. The presenter is
 * created in onCreate, attached in onStart and detached in onStop, so BasePresenter queues any
 * view actions sent while the fragment is stopped. After the view is created, every non-text view
 * gets a touch listener that closes the keyboard. Unless a subclass overrides enableAutoKeyboard,
 * ImmersionBar is also set up for keyboard handling and transparent system bars, then released in
 * onDestroyView.
 */
package vn.garritia.sdk.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.ui.widget.CustomToast;
import vn.garritia.sdk.ui.widget.ProgressDialog;

public abstract class BaseFrament<P extends BasePresenter<V>, V extends BaseView> extends Fragment implements BaseView {

    private ProgressDialog loading;
    private P presenter;

    @Override
    public void showLoading() {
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


    /**
     * Method to hide keyboard
     */
    private void hideKeyboard() {
        // Does nothing when the fragment is detached or no view has focus; clearing focus
        // afterwards stops the field from keeping the cursor.
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                view.clearFocus();
            }
        }
    }

    private void setupUIToHideKeyboard(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so clicks and scrolling still work.
            // This replaces any touch listener already set on the view.
            view.setOnTouchListener((v, event) -> {
                hideKeyboard();
                return false;
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUIToHideKeyboard(innerView);
            }
        }
    }

    /**
     * Subclasses return false to skip the ImmersionBar setup in onViewCreated.
     */
    protected boolean enableAutoKeyboard() {
        return true;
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
    public void onDestroyView() {
        super.onDestroyView();
        // Releases ImmersionBar state tied to this fragment; it runs even when enableAutoKeyboard
        // returned false.
        ImmersionBar.destroy(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subclass must implement V, since this cast is unchecked. Attaching also replays
        // queued view actions in the order they were sent.
        presenter.attachView((V) this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.detachView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once per created view hierarchy, so views added later get no keyboard-hiding
        // listener.
        setupUIToHideKeyboard(view);

        if (enableAutoKeyboard())
            ImmersionBar.with(this)
                    .keyboardEnable(true)
                    .transparentBar()
                    .transparentStatusBar()
                    .transparentNavigationBar()
                    .init();
    }
}
