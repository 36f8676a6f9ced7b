package vn.garritia.sdk.ui.auth.listener;

/**
 * Result of a social sign-in or account link, kept in CallbackAuthManager. status is a short word
 * such as "Success", "Complete", "Error", "Fail" or "Google Cancel", or a server message.
 */
public interface AuthContainerListener {
    void onSuccess(String status);
}
