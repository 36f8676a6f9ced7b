// Stand-in for AppsFlyer's AFInAppEventType: names of predefined in-app events.
package com.appsflyer;

public final class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";

    private AFInAppEventType() {
    }
}
