/*
 * Process-wide event channel: post publishes an event name through one shared LiveData via
 * setValue, which must run on the main thread.
 */
package vn.garritia.sdk.eventBus;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class CallbackEventBus {
    private static final MutableLiveData<String> eventLiveData = new MutableLiveData<>();
    public static LiveData<String> getEvents() {
        return eventLiveData;
    }
    public static void post(String eventName) {
        eventLiveData.setValue(eventName);
    }
}
