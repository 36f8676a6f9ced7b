package vn.garritia.sdk.data.model;

/**
 * Carries the profile edit flag to the account screens, which store it.
 */
public class EventBusEditEvent {
    public final boolean requiredUpdate;

    public EventBusEditEvent(boolean requiredUpdate) {
        this.requiredUpdate = requiredUpdate;
    }
}
