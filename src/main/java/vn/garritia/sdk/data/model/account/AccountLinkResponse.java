package vn.garritia.sdk.data.model.account;

import vn.garritia.sdk.data.model.BaseResponse;

/**
 * The link-social reply: the common envelope, with data kept as whatever JSON the server sends
 * (callers only serialize it again).
 */
public class AccountLinkResponse extends BaseResponse<Object> {
}
