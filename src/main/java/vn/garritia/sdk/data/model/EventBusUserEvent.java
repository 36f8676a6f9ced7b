package vn.garritia.sdk.data.model;

/**
 * When true, the profile screen fetches the profile again.
 */
public class EventBusUserEvent {
    public final boolean needGetUserInfo;

    public EventBusUserEvent(boolean needGetUserInfo) {
        this.needGetUserInfo = needGetUserInfo;
    }
}
