package vn.garritia.sdk.data.model;

/**
 * When true, the account update screen reloads the profile.
 */
public class EventBusProfileEvent {
    public final boolean forceUpdateProfile;

    public EventBusProfileEvent(boolean forceUpdateProfile) {
        this.forceUpdateProfile = forceUpdateProfile;
    }
}
