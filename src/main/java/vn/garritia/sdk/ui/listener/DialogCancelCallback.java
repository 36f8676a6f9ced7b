package vn.garritia.sdk.ui.listener;

/**
 * Callback interface for dialog cancel events.
 */
public interface DialogCancelCallback {

    /**
     * Called after the user closed or cancelled the dialog.
     */
    void onCancel();
}
