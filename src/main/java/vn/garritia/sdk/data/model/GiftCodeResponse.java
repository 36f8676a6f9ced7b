package vn.garritia.sdk.data.model;

/**
 * Gift code result. Nothing in the SDK reads its data, so it is kept as whatever JSON the server
 * sends.
 */
public class GiftCodeResponse extends BaseResponse<Object> {
}
