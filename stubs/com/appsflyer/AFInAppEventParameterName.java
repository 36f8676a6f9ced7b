// Stand-in for AppsFlyer's AFInAppEventParameterName: names of predefined event parameters.
package com.appsflyer;

public final class AFInAppEventParameterName {
    public static final String REGISTRATION_METHOD = "af_registration_method";

    private AFInAppEventParameterName() {
    }
}
