package vn.garritia.sdk.data.model;

/**
 * When true, the OTP screen restarts its resend countdown, because a new code was sent.
 */
public class EventBusOtpEvent {
    public final boolean sendOtpSuccess;

    public EventBusOtpEvent(boolean sendOtpSuccess) {
        this.sendOtpSuccess = sendOtpSuccess;
    }
}
