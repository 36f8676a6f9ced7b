package vn.garritia.sdk.ui.listener;

import org.jetbrains.annotations.Nullable;

import vn.garritia.sdk.ui.widget.CustomDialogFragment;

/**
 * Callback interface for handling dialog confirmation events.
 */
public interface DialogCallback {

    /**
     * Called when user confirms the dialog.
     *
     * @param result The optional result value (can be {@code null}).
     * @param sender The dialog instance that triggered this callback.
     */
    void onConfirm(@Nullable String result, CustomDialogFragment sender);
}
