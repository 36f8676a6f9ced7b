package com.renlalia.rgsonline;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import vn.garritia.sdk.VS;
import vn.garritia.sdk.data.model.IAPPackageResponse;
import vn.garritia.sdk.data.model.PackageItemResponse;
import vn.garritia.sdk.data.model.account.UserInfo;

public class SEASDKManagerJava {
    private static SEASDKManagerJava instance = null;
    private Activity activity;
    private Map<String, Map<String, String>> productsMap;
    private String gameobjectName = "";
    private VS.SdkMode sdkMode = VS.SdkMode.PROD; //default LIVE
    private static final String TAG = "SEASDKManagerJava";
    private static String currentLang = "";

    /**
     * Messages go to the object most recently passed to registerUnityCallbackObject. Register it
     * before any call that can produce a callback.
     */
    private void UnitySendMessage(String method, String message){
        UnityPlayer.UnitySendMessage(gameobjectName, method, message);
    }

    /**
     * The shared instance is created lazily on first use. The constructor is still public, so
     * separately created instances keep their own products map and callback target.
     */
    public static SEASDKManagerJava getInstance() {
        if (instance == null) {
            instance = new SEASDKManagerJava();
        }
        return instance;
    }

    public SEASDKManagerJava() {
        productsMap = new HashMap<String, Map<String, String>>();
    }

    /**
     * Request codes are matched together with an exact "SUCCESS" status. Only login, logout and
     * payment results reach Unity. The link, unlink, notification and force-upgrade results are
     * only logged.
     */
    private void handleResult(int requestCode, String status, Object data) {
        Log.d(TAG, "handleResult:: " + requestCode);
        if (requestCode == VS.REQUEST_LOGIN_SUCCESS && VS.RESULT_OK.equals(status)) {

            // Login data is expected as a JSON string. Parsing it into UserInfo and serializing it
            // again means Unity gets only the fields UserInfo declares, because Gson ignores
            // unknown fields.
            UserInfo userInfo = new Gson().fromJson((String) data, UserInfo.class);
            String userInfoJson = new Gson().toJson(userInfo);
            Log.d(TAG, "userInfo:: "+ userInfoJson);
            Log.d(TAG, "SEASDKManagerJava handleResult REQUEST_LOGIN_SUCCESS userInfo.get_id = " + userInfo.get_id() + " getUsername " + userInfo.getUsername());
            UnitySendMessage("CallbackOnLogin",userInfoJson);
        } else if (requestCode == VS.REQUEST_LOGOUT_SUCCESS && VS.RESULT_OK.equals(status)) {
            Log.d(TAG, "SEASDKManagerJava handleResult REQUEST_LOGOUT_SUCCESS data = " + data);
            // Gson serializes whatever object the SDK returned. A plain String arrives in Unity as
            // a quoted JSON string.
            UnitySendMessage("CallbackOnLogout",new Gson().toJson(data));

        } else if (requestCode == VS.REQUEST_PAYMENT_SUCCESS && VS.RESULT_OK.equals(status)) {

            Log.d(TAG, "SEASDKManagerJava handleResult REQUEST_PAYMENT_SUCCESS data = " + data.toString());
            UnitySendMessage("CallbackOnPaySuccess",new Gson().toJson(data));
        } else if (requestCode == VS.REQUEST_PAYMENT_FAILED) {
            Log.d(TAG, "SEASDKManagerJava handleResult REQUEST_PAYMENT_FAILED");
            UnitySendMessage("CallbackOnPayFailed","");

        } else if (requestCode == VS.REQUEST_LINK_ACCOUNT_SUCCESS && VS.RESULT_OK.equals(status)) {
            Log.d(TAG, "SEASDKManagerJava handleResult REQUEST_LINK_ACCOUNT_SUCCESS data = " + data.toString());

        } else if (requestCode == VS.REQUEST_UNLINK_ACCOUNT_SUCCESS && VS.RESULT_OK.equals(status)) {
            Log.d(TAG, "SEASDKManagerJava handleResult REQUEST_UNLINK_ACCOUNT_SUCCESS data = " + data.toString());

        } else if (requestCode == VS.REQUEST_OPEN_NOTIFY_ONESIGNAL && VS.RESULT_OK.equals(status)) {
            Log.d(TAG, "SEASDKManagerJava handleResult REQUEST_OPEN_NOTIFY_ONESIGNAL data = " + data.toString());

        } else if (requestCode == VS.REQUEST_FORCE_UPGRADE) {
            Log.d(TAG, "SEASDKManagerJava handleResult REQUEST_FORCE_UPGRADE data = " + data.toString());

        }
    }


    public void registerUnityCallbackObject(String gameobjectName) {
        this.gameobjectName = gameobjectName;
    }

    public void EnableNotifications(){
        Log.d(TAG, "EnableNotifications Start");
        VS.Companion.doEnableNotification(activity);
        Log.d(TAG, "EnableNotifications End");
    }

    /**
     * Call this before any other method. It captures the activity that the SDK calls use, and
     * installs the listener that drives every Unity callback. The SDK mode is read here, so
     * SetSDKMode only affects later calls to this method.
     */
    public void OnInit(final String langcode,boolean isClientFromStore, boolean showFloatButton) throws IOException, GeneralSecurityException {
        Log.d(TAG, "SEASDKManagerJava OnInit");
        activity = UnityPlayer.currentActivity;

        String langCode = langcode;
        // A null code falls back to "en". Any other value, including an empty one, is passed to
        // the SDK unchanged.
        if (langCode == null) {
            Log.d(TAG, "SEASDKManagerJava OnInit langCode == null");
            langCode = "en";
        }
        // This is static, so it is shared by every instance of the class.
        currentLang = langCode;

        Log.d(TAG, "SEASDKManagerJava OnInit langCode ==" + langCode);
        Log.d(TAG, "SEASDKManagerJava OnInit doInitialize start");
        VS.Companion.doInitialize(activity, sdkMode, langCode, isClientFromStore, showFloatButton);
        Log.d(TAG, "SEASDKManagerJava OnInit doInitialize end");
        VS.Companion.setResultListener(new VS.HandleResultListener() {
            @Override
            public void onActionComplete(int requestCode, String status, Object data) {
                handleResult(requestCode, status, data);
            }
        });
    }

    public void OnLogin() {
        Log.d(TAG, "SEASDKManagerJava OnLogin");
        VS.Companion.doLogin(activity);
    }

    public void OnLogout() {
        Log.d(TAG, "SEASDKManagerJava OnLoginLout");
        VS.Companion.doLogout();
    }
    public void OnONFloatWidget() {
        Log.d(TAG, "SEASDKManagerJava OnONFloatWidget");
        VS.Companion.doTurnOnWidget(activity);
    }
    public void OnOFFFloatWidget() {
        Log.d(TAG, "SEASDKManagerJava OnOFFFloatWidget");
        VS.Companion.doTurnOffWidget();
    }
    public String GetAccessToken(){
       Log.d(TAG, "OnGetAccessToken");
       String token = VS.Companion.doGetAccessToken();
       // Only whether a token exists is logged, never the token itself.
       Log.i(TAG,"OnGetAccessToken :: "+(token == null ? "null" : "[hidden]"));
       return token;
    }
    public void OnGetAccessToken(){
       // The token is forwarded as returned, so Unity can receive null.
       UnitySendMessage("CallbackOnGetAccessToken",GetAccessToken());
    }

    public void SetSDKMode(int sdkMode)
    {
        // Any nonzero value selects PROD and only 0 selects STAG, so a value like 2 still means
        // production.
        if (sdkMode != 0)
            this.sdkMode = VS.SdkMode.PROD;
        else
            this.sdkMode = VS.SdkMode.STAG;
    }


    public void onPayment(String packageCode, String productId, String orderId, String orderInfo,String character_name,String character_id,String server_name,String server_id,Double price,String currency)
    {
        Log.d(TAG, "onPayment Start");
        // The keys here are the payload names passed to the SDK purchase call, so renaming one
        // changes what the SDK receives.
        Map<String, Object> recharge = new HashMap<String, Object>();
        recharge.put("package_code", packageCode);
        recharge.put("product_id", productId);
        recharge.put("order_id", new Date().getTime());
        recharge.put("order_info", "0001");
        recharge.put("character_name", character_name);
        recharge.put("character_id", character_id);
        recharge.put("server_name", server_name);
        recharge.put("server_id", server_id);
        recharge.put("price", price);
        recharge.put("currency", currency);

        Log.i("VIHUB", "ITEM:: packageCode = " + packageCode + ":: productId = " + productId+
                ":: orderId = " + orderId + ":: orderInfo = " + orderInfo + ":: characterName = " + character_name+
                ":: characterId = " + character_id + ":: serverName = " + server_name + ":: serverId = " + server_id+
                ":: price = " + price + ":: currency = " + currency);
        Log.i("VIHUB","ITEM:: params = " + recharge.toString());

        VS.Companion.doProcessIAP(activity, recharge);
        Log.d(TAG, "onPayment End");
    }

    public void OnSwitchLanguage(String languageCode) {
        Log.d(TAG, "SEASDKManagerJava OnSwitchLanguage language ==" + languageCode);
        VS.Companion.doChangeLanguage(languageCode, activity);
    }

    public void OnShowProfile(){
        Log.d(TAG, "SEASDKManagerJava OnShowProfile");
        VS.Companion.doShowProfile(activity);
    }

    public void OnOpenWebView(String url,String title){
        Log.d(TAG, "OnOpenWebView Start");
        VS.Companion.doOpenWebView(url,title);
        Log.d(TAG, "OnOpenWebView End");
    }

    public void OnBindngFacebook(){
        Log.d(TAG, "OnBindngFacebook Start");
        VS.Companion.doBindingAccountFB();
        Log.d(TAG, "OnBindngFacebook End");
    }

    public void OnUnBindngFacebook(){
        Log.d(TAG, "OnUnBindngFacebook Start");
        VS.Companion.doUnBindingAccountFB();
        Log.d(TAG, "OnUnBindngFacebook End");
    }

    public void OnBindngGoogle(){
        Log.d(TAG, "OnBindngGoogle Start");
        VS.Companion.doBindingAccountGG();
        Log.d(TAG, "OnBindngGoogle End");
    }
    public void OnUnBindngGoogle(){
        Log.d(TAG, "OnUnBindngGoogle Start");
        VS.Companion.doUnBindingAccountGG();
        Log.d(TAG, "OnUnBindngGoogle End");
    }
    public void OnAddLocalPushTimingOnce(String requestCode, String strTitle, String strContent,String strKey, int year,int  nMonth,int  day,int  hour,int  minute){
        Log.d(TAG, "OnAddLocalPushTimingOnce 1111 Start");
        VS.Companion.doAddLocalPushTimingOnce(activity,requestCode,strTitle,strContent,strKey,year,nMonth,day,hour,minute);
        Log.d(TAG, "OnAddLocalPushTimingOnce End");
    }
    /**
     * This overload takes a single Date in place of separate date and time fields. Both overloads
     * forward to the SDK unchanged.
     */
    public void OnAddLocalPushTimingOnce(String requestCode, String strTitle, String strContent,String strKey, Date date){
        Log.d(TAG, "OnAddLocalPushTimingOnce 0000 Start");
        VS.Companion.doAddLocalPushTimingOnce(activity,requestCode,strTitle,strContent,strKey,date);
        Log.d(TAG, "OnAddLocalPushTimingOnce End");
    }
    public void OnAddLocalPushTimingRepeatDay(String requestCode, String strTitle, String strContent, String strKey, int nHour, int nMinute, int nSeconds){
        Log.d(TAG, "OnAddLocalPushTimingRepeatDay Start");
        VS.Companion.doAddLocalPushTimingRepeatDay(activity,requestCode,strTitle,strContent,strKey,nHour,nMinute,nSeconds);
        Log.d(TAG, "OnAddLocalPushTimingRepeatDay End");
    }
    public void OnAddLocalPushTimingRepeatWeek(String requestCode, String strTitle, String strContent,String strKey,int nDayOfWeek, int nHour, int nMinute,int nSeconds){
        Log.d(TAG, "OnAddLocalPushTimingRepeatWeek Start");
        VS.Companion.doAddLocalPushTimingRepeatWeek(activity,requestCode,strTitle,strContent,strKey,nDayOfWeek,nHour,nMinute,nSeconds);
        Log.d(TAG, "OnAddLocalPushTimingRepeatWeek End");
    }
    public void OnAddLocalPushTimingRepeatMonth(String requestCode, String strTitle, String strContent,String strKey,int nDayOfWeek, int  nMonth,int nWeekOfMonth,int dayOfWeek,int nHour, int nMinute){
        Log.d(TAG, "OnAddLocalPushTimingRepeatMonth Start");
        VS.Companion.doAddLocalPushTimingRepeatMonth(activity,requestCode,strTitle,strContent,strKey,nDayOfWeek,nWeekOfMonth,dayOfWeek,nHour,nMinute,0);
        Log.d(TAG, "OnAddLocalPushTimingRepeatMonth End");
    }
    public void OnAddLocalPushCountdownOnce(String requestCode, String strTitle, String strContent,String strKey, long delayInMillis){
        Log.d(TAG, "OnAddLocalPushCountdownOnce Start");
        VS.Companion.doAddLocalPushCountdownOnce(activity,requestCode,strTitle,strContent,strKey,delayInMillis / 1000);
        Log.d(TAG, "OnAddLocalPushCountdownOnce End");
    }
    public void OnAddLocalPushCountdownRepeat(String requestCode, String strTitle, String strContent,String strKey, long delayInMillis){
        Log.d(TAG, "OnAddLocalPushCountdownRepeat Start");
        VS.Companion.doAddLocalPushCountdownRepeat(activity,requestCode,strTitle,strContent,strKey,delayInMillis / 1000);
        Log.d(TAG, "OnAddLocalPushCountdownRepeat End");
    }
    /**
     * requestCode identifies the scheduled notification and should match the code used when it was
     * added.
     */
    public void OnRemoveLocalPush(String requestCode){
        Log.d(TAG, "OnRemoveLocalPush Start");
        VS.Companion.doRemoveLocalPush(activity, requestCode);
        Log.d(TAG, "OnRemoveLocalPush End");
    }
    public void OnRemoveAllLocalPush(){
        Log.d(TAG, "OnRemoveAllLocalPush Start");
        VS.Companion.doRemoveAllLocalPush(activity);
        Log.d(TAG, "OnRemoveAllLocalPush End");
    }
    public boolean OnCheckEnableNotifications(){
        Log.d(TAG, "OnCheckEnableNotifications Start");
        boolean isEnable = VS.Companion.sdkAreNotificationEnabled(activity);
        if(isEnable){
            Log.d(TAG, "OnCheckEnableNotifications End isEnable = true");
        }else {
            Log.d(TAG, "OnCheckEnableNotifications End isEnable = false");
        }
        return isEnable;
    }
    public void OnShareScreen(){
        Log.d(TAG, "OnShareScreen Start");
        VS.Companion.doShareImage(activity);
        Log.d(TAG, "OnShareScreen End");
    }
    /**
     * This does nothing unless there is a path, a live activity that is not finishing, and a file
     * that decodes. BitmapFactory returns null for unreadable files, and nothing is shared in that
     * case.
     */
    public void OnShareImage(String absolutePath){
        Log.d(TAG, "OnShareImage Start");
        if(absolutePath != null && activity != null && !activity.isFinishing()){
            try {

                Bitmap bitmap = BitmapFactory.decodeFile(absolutePath);
                if (bitmap != null)
                {
                    VS.Companion.doShareImage(bitmap,activity);
                }
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "OOM when decoding image", e);
            }
        }
        Log.d(TAG, "OnShareImage End");
    }
    public void OnTurnONWarning(){
        Log.d(TAG, "OnTurnONWarning Start");
        VS.Companion.doTurnOnWarningWidget();
        Log.d(TAG, "OnTurnONWarning End");
    }
    public void OnTurnOFFWarning(){
        Log.d(TAG, "OnTurnOFFWarning Start");
        VS.Companion.doTurnOffWarningWidget();
        Log.d(TAG, "OnTurnOFFWarning End");
    }
    /**
     * eventValue must be a JSON object string. If parsing or reading fails, the exception is
     * logged and the tracking call is skipped entirely, so the event is not partly sent.
     */
    public void OnAFCustomTracking(String eventName, String eventValue){
        Log.d(TAG, "OnAFCustomTracking Start eventName =  "+ eventName +"jsonData = "+eventValue);
        try {
            // JSON格式字符串
            JSONObject jsonObj = new JSONObject(eventValue);

            // 创建Map对象
            Map<String, String> map = new HashMap<String, String>();

            // 遍历JSON对象
            Iterator<String> iter = jsonObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // getString turns non-string values into text, so {"level":5} becomes "level" ->
                // "5". Nested objects become their JSON text.
                map.put(key, jsonObj.getString(key));
                Log.i(TAG, "OnAFCustomTracking ::"+"key = "+ key +"jsonObj.getString(key) = "+ jsonObj.getString(key));
            }
            VS.Companion.doAFCustomTracking(eventName,map);
        } catch (Exception e) {
            Log.e(TAG, "JSON解析失败: " + e.getMessage());
        }
        Log.d(TAG, "OnAFCustomTracking End");
    }
    public void OnTranslateText(String textToTranslate,String languageTranslate){
        Log.d(TAG, "OnOpenWebView Start");
        Log.d(TAG, "OnOpenWebView End targetText = "+VS.Companion.doTranslate(textToTranslate,languageTranslate).getSourceLanguage());
    }
    public void OnOpenBindingUI(){
        Log.d(TAG, "OnOpenBindingUI Start");
        VS.Companion.doOpenBindingAccount();
        Log.d(TAG, "OnOpenBindingUI End");
    }
    public void OnGetIAPProducts() throws IOException, GeneralSecurityException {
        Log.d(TAG, "SEASDKManagerJava OnPay");
        String jsonString = VS.Companion.doGetIAPProducts();
        Log.i("VIHUB","JSON IAP:: "+jsonString);

        // The literal text "null" and an empty string both mean there are no products. In that
        // case nothing is sent to Unity.
        if("null".equals(jsonString) || jsonString.isEmpty()){
            return;
        }

        IAPPackageResponse response = new Gson().fromJson(jsonString, IAPPackageResponse.class);
        if (response.getData() != null) {
            List<PackageItemResponse> data = response.getData();
            if(!data.isEmpty() && data.get(0) instanceof  PackageItemResponse) {
                for (PackageItemResponse item : data) {
                    Log.i("VIHUB","ITEM:: code = " + item.getCode() + ":: name = " + item.getName()+
                            ":: price = " + item.getPrice() + ":: productId = " + item.getProductId()+":: currency = " + item.getCurrency());
                    Map<String, String> products = new HashMap<String, String>();
                    products.put("code",item.getCode());
                    products.put("name",item.getName());
                    products.put("price",String.valueOf(item.getPrice()));
                    products.put("productId",item.getProductId());
                    products.put("currency",item.getCurrency());
                    // Entries pile up across calls, keyed by product id. A repeated id replaces
                    // its earlier entry, and products seen in earlier calls stay in the map, so
                    // Unity always receives everything collected so far.
                    productsMap.put(item.getProductId(),products);
                }
                // Sent only when the response holds at least one item, so an empty list produces
                // no callback.
                UnitySendMessage("CallBackOnGetIAPProducts",new Gson().toJson(productsMap));
            }
        }
    }
}
