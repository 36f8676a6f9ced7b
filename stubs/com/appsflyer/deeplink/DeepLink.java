// Stand-in for AppsFlyer's DeepLink: the values a deep link carries.
package com.appsflyer.deeplink;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeepLink {
    private final Map<String, String> values;

    public DeepLink(Map<String, String> values) {
        this.values = new LinkedHashMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
