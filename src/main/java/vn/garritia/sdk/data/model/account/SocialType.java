package vn.garritia.sdk.data.model.account;

/**
 * Social account types. The name (toString) is what the server receives as "type" and what
 * UserSocialInfo.type is compared with.
 */
public enum SocialType {
    GOOGLE,
    FACEBOOK
}
