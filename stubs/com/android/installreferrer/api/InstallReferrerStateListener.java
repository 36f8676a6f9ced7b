// Stand-in for Play's InstallReferrerStateListener: told how a connection to the referrer service went.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
