package vn.garritia.sdk.utils;

/**
 * Screen names sent with Utils.logContentViewEvent. The constant name itself (toString) is the
 * value that is logged.
 */
public enum TrackingScreenName {
    UpgradeAccountScreen,
    ChangePassScreen,
    CloseAccount,
    UpdateUserInfoScreen,
    AccountLinkingScreen,
    VerifyScreen,
    UserSettingScreen
}
