package vn.garritia.sdk.ui.listener;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.ui.widget.CustomNotify;

/**
 * Callback interface for notification dialog actions.
 *
 * <p>Used to handle user confirmation with optional result data from {@link CustomNotify}.</p>
 */
public interface DialogNotifyCallback {

    /**
     * Called when the user confirms the notification dialog.
     *
     * @param result The optional result or input value (can be {@code null}).
     * @param sender The notification dialog that triggered the callback.
     */
    void onConfirm(@Nullable String result, CustomNotify sender);
}
