package vn.garritia.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "vn.garritia.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_CONTROL_CENTER_BASE_URL = "https://sdk-api.game.example/control-center/";
  public static final String END_POINT_DEV = "https://api.dev.game.example/id/hub-api/";
  public static final String END_POINT_STAG = "https://api.staging.game.example/id/hub-api/";
  public static final String END_POINT_PROD = "https://id-api.game.example/";
  public static final String END_POINT_PAYMENT_DEV = "https://api.dev.game.example/pay/payment-api/";
  public static final String END_POINT_PAYMENT_STAG = "https://api.staging.game.example/pay/payment-api/";
  public static final String END_POINT_PAYMENT_PROD = "https://payment-api.game.example/";
  public static final int VERSION_CODE = 2510211;
  public static final String VERSION_NAME = "1.2.2";
}
