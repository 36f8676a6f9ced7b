package vn.garritia.sdk.data.model.account;

/**
 * Account-linking events. They travel as their names (toString) through CallbackEventBus, so
 * renaming a constant changes the text senders and receivers compare.
 */
public enum EventBusEnum {
    LinkAccFailMain,
    LinkAccSuccess,
    LinkAccSuccessMain,
    LinkAccountFail,
    LinkAccountFailMain,
    LinkAccountSuccessMain,
    UnlinkAccountSuccessMain,
    HandleLinkAccSuccess,
    VerifyPassLinkSuccess,
    VerifyPassLinkSuccessMain,
    VerifyPassUnlinkSuccess,
    VerifyPassUnlinkSuccessMain
}
