/*
 * Wraps the server's mobile endpoints as static calls: each method builds a GET URL from API_URL
 * plus query parameters, sends it through OkHttpUtil.get and relays the answer through a listener
 * callback. Every method except Login forwards the raw response text to
 * DataReceiveListener.onSuccess and reports network errors as onFailed("error"). Login instead
 * parses the JSON reply and maps its status flag onto LoginListener calls. The class holds no
 * state of its own but reads Constants and LocaleUtil when each URL is built. The line-chart,
 * bar-chart and daily-energy requests call OkHttpUtil.cancelAll() before sending.
 */
package com.calradex.utils;

import com.calradex.MyApplication;
import com.calradex.R;
import com.calradex.listener.DataReceiveListener;
import com.calradex.listener.LoginListener;
import com.squareup.okhttp.Request;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodweAPIs {
    /**
     * Read once, when the class is initialised, from the "api.host" system property, with a
     * fallback when it is absent; setting the property later changes nothing. It must not end in a
     * slash, because API_URL adds "/Mobile/".
     */
    public static final String HOST = System.getProperty("api.host", "http://203.0.113.10:8030");
    /**
     * Endpoint names are appended straight after this, so API_URL + "GetMapType" gives
     * HOST/Mobile/GetMapType.
     */
    public static final String API_URL = HOST + "/Mobile/";

    public static void Login(String name, String password, final LoginListener listener){
        // The user name is URL-encoded, and so is the password unless it is null; a null password
        // is concatenated as the literal text null. The device token comes from
        // Constants.ChannelId as it stands at call time, and deviceType is fixed at 2.
        OkHttpUtil.get(API_URL + "LoginForNotification?username=" + URLEncoder.encode(name) + "&password=" + (password == null ? null : URLEncoder.encode(password)) + "&deviceToken=" + Constants.ChannelId + "&deviceType=2", new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // Any transport failure gets this fixed message instead of the exception's text.
                listener.onLoginFailed("Network Error!");
            }

            @Override
            public void onResponse(Object response) {
                // A null response reaches neither listener method.
                if (response != null){
                    JSONObject jo;
                    try {
                        // A missing or non-string-convertible loginFlag makes getString throw
                        // JSONException, which lands in the catch block below rather than in a
                        // separate failure branch.
                        jo = new JSONObject(response.toString());
                        String loginFlag = jo.getString("loginFlag");
                        // Flag "0" means success, "1" an unknown user and "2" a wrong password;
                        // any other value ends without calling the listener.
                        if (loginFlag.equals("0")) {
                            // Both userID and roleType must be present in the reply, or getString
                            // throws and the catch path reports a failure instead.
                            listener.onLoginSuccess(jo.getString("userID"), jo.getString("roleType"));
                        }else if(loginFlag.equals("1")){
                            listener.onLoginFailed(MyApplication.getContext().getString(R.string.toast_login_user_not_exist));
                        }else if(loginFlag.equals("2")){
                            listener.onLoginFailed(MyApplication.getContext().getString(R.string.toast_login_password_error));
                        }
                    } catch (JSONException e) {
                        // The shared progress dialog is cancelled only on this parse-failure path;
                        // on the other outcomes it is left for the listener to close.
                        if(MyApplication.mProgressDialog != null){
                            MyApplication.mProgressDialog.cancel();
                        }
                        e.printStackTrace();
                        // The JSON exception's message becomes the failure text shown to the
                        // listener.
                        listener.onLoginFailed(e.getMessage());
                    }
                }
            }
        });
    }

    public static void getMyStationList(String userName, final DataReceiveListener listener){
        // The user name is URL-encoded; the reply text is handed over unparsed, so the caller
        // parses the JSON itself.
        OkHttpUtil.get(API_URL + "GetMyPowerStationByUser?userName=" + URLEncoder.encode(userName), new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getMapType(final DataReceiveListener listener){
        // Takes no parameters; the reply goes to the listener as raw text.
        OkHttpUtil.get(API_URL + "GetMapType", new OkHttpUtil.ResultCallback() {

            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getMapData(String userName, final DataReceiveListener listener){
        // Uses the lower-case "username" query key, and the value is URL-encoded.
        OkHttpUtil.get(API_URL + "GetMapData?username=" + URLEncoder.encode(userName), new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getMapDataById(String stationId, final DataReceiveListener listener){
        // The station id is appended without encoding, so it must already be URL-safe or the query
        // string breaks.
        OkHttpUtil.get(API_URL + "GetMapDataByStationId?stationId=" + stationId, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getStationDetail(String stationId, final DataReceiveListener listener){
        // Same raw station-id rule as the map lookup; the reply is forwarded unparsed.
        OkHttpUtil.get(API_URL + "GetMyPowerStationById?stationId=" + stationId, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getLineChart(String stationId, String date, final DataReceiveListener listener){
        // Runs before the new request is queued, so other requests still in flight can be dropped
        // when a chart is reloaded.
        OkHttpUtil.cancelAll();
        // The date is appended as given, so its format has to match what the server expects and
        // contain no reserved URL characters.
        OkHttpUtil.get(API_URL + "GetPacLineChart?stationId=" + stationId + "&date=" + date, new OkHttpUtil.ResultCallback() {

            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getBarChart(String stationId, String date, int type, final DataReceiveListener listener){
        OkHttpUtil.cancelAll();
        // The int query type is concatenated as decimal text, so type 2 yields "&queryType=2"; the
        // date follows unencoded.
        OkHttpUtil.get(API_URL + "GetPowerBarChart?stationId=" + stationId + "&queryType=" + type+"&date="+date, new OkHttpUtil.ResultCallback() {

            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getEday(String stationId, String date, final DataReceiveListener listener){
        // Like the two chart calls, this clears pending requests first, so requesting a day's
        // energy can drop a chart request made just before it.
        OkHttpUtil.cancelAll();
        OkHttpUtil.get(API_URL + "GetEDayForMobile?stationId=" + stationId + "&date=" + date, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getDeviceList(String stationId, final DataReceiveListener listener){
        // Station id goes in unencoded; the device list comes back as raw text.
        OkHttpUtil.get(API_URL + "GetMyDeviceListById?stationId=" + stationId, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getWarrantyMessage(String sn, final DataReceiveListener listener){
        // The serial number is appended unencoded, so it must not contain characters such as & or
        // spaces.
        OkHttpUtil.get(API_URL + "QueryWarrantyMessageForSN?sn=" + sn, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getUserInfo(String userId, final DataReceiveListener listener){
        // This endpoint uses the capitalised "UserId" key, unlike the station calls' lower-case
        // keys.
        OkHttpUtil.get(API_URL + "GetUserDetail?UserId=" + userId, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void setUserInfo(String userId, String name, String password, String email, final DataReceiveListener listener){
        // Name, password and email are URL-encoded, but the user id is not; Language is "zh" or
        // "en" as LocaleUtil reports it when the call is made.
        OkHttpUtil.get(API_URL + "UpdateUserDetail?UserId=" + userId + "&UserName=" + URLEncoder.encode(name) + "&Password=" + URLEncoder.encode(password) + "&Email=" + URLEncoder.encode(email) + "&Language=" + LocaleUtil.getLocale(), new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public  static void quickRegister(String barCode, final DataReceiveListener listener){
        // The bar-code text is URL-encoded, and the coordinates are whatever Constants holds at
        // call time, concatenated in their default string form, so the location must be updated
        // before calling.
        OkHttpUtil.get(API_URL + "OneClickRegister?BarCodeInfo=" + URLEncoder.encode(barCode) + "&Language=" + LocaleUtil.getLocale() + "&Latitude=" + Constants.currentLatitude + "&Longitude=" + Constants.currentLongitude, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public  static void createPowerStation(String userId, String barCode, final DataReceiveListener listener){
        // Builds the same bar-code, language and coordinate parameters as quickRegister, plus the
        // user id.
        OkHttpUtil.get(API_URL + "CreatePowerStation?UserId=" + userId + "&BarCodeInfo=" + URLEncoder.encode(barCode) + "&Language=" + LocaleUtil.getLocale() + "&Latitude=" + Constants.currentLatitude + "&Longitude=" + Constants.currentLongitude, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public  static void addDevice(String userId, String stationId, String barCode, final DataReceiveListener listener){
        // Unlike station creation, sends no coordinates; the user id is placed last in the query.
        OkHttpUtil.get(API_URL + "AddDevice?stationId=" + stationId + "&BarCodeInfo=" + URLEncoder.encode(barCode) + "&Language=" + LocaleUtil.getLocale() + "&UserId=" + userId, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getPushSettings(String userId, final DataReceiveListener listener){
        // Returns the user's push settings as raw text for the caller to parse.
        OkHttpUtil.get(API_URL + "GetPushConfiguration?UserId=" + userId, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void setReceivePush(String userId,String onoff, final DataReceiveListener listener){
        // The on/off value is passed through unencoded, so callers must send exactly the token the
        // server accepts.
        OkHttpUtil.get(API_URL + "SetPushConfigurationForReceivePushInfo?UserId=" + userId + "&ReceivePushInfo=" + onoff + "&Language=" + LocaleUtil.getLocale(), new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void setReceiveException(String userId,String onoff, final DataReceiveListener listener){
        // Same shape as setReceivePush, only the endpoint and parameter name differ.
        OkHttpUtil.get(API_URL + "SetPushConfigurationForReceivePushExceptionInfo?UserId=" + userId + "&ReceivePushExceptionInfo=" + onoff + "&Language=" + LocaleUtil.getLocale(), new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void setReceiveDailyReport(String userId,String onoff, final DataReceiveListener listener){
        // Third of the push toggles; the language tag is sent with each change.
        OkHttpUtil.get(API_URL + "SetPushConfigurationForReceivePushDailyReportInfo?UserId=" + userId + "&ReceivePushDailyReportInfo=" + onoff + "&Language=" + LocaleUtil.getLocale(), new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getNewVersion(String appName, final DataReceiveListener listener){
        // The software name is appended unencoded, so it must be URL-safe.
        OkHttpUtil.get(API_URL + "GetNewSoftwareVersion?softwareName=" + appName, new OkHttpUtil.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }
}
