package vn.garritia.sdk.ui.listener;

import org.jetbrains.annotations.Nullable;

/**
 * Callback interface for OTP verification tasks.
 */
public interface CustomOtpCallback {

    /**
     * Called when OTP input or verification task is completed.
     *
     * @param entered The OTP code entered by the user; may be {@code null}.
     */
    void onTaskComplete(@Nullable String entered);
}
