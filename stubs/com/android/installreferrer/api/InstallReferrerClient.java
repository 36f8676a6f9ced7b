// Stand-in for Play's Install Referrer client: there is no Play Store here, so a connection always
// answers SERVICE_UNAVAILABLE and no referrer can be read.
package com.android.installreferrer.api;

import android.content.Context;
import android.util.Log;

public class InstallReferrerClient {
    private final String packageName;

    private InstallReferrerClient(String packageName) {
        this.packageName = packageName;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context.getPackageName());
        }
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;

        private InstallReferrerResponse() {
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        Log.i("InstallReferrerClient", "no install referrer service for " + packageName);
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
    }

    public void endConnection() {
    }

    /** Never connected, so this always throws. */
    public ReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("Install referrer service not connected");
    }
}
