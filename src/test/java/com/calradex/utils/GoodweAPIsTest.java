/*
 * Drives the API helper class end to end against a local MobileApiServer, which is started before
 * and stopped after each test. The await helper turns the callback API into a return value: it
 * passes in a Result listener, then idles Robolectric's main looper until a callback records a
 * string. The field helper parses that string as JSON and pulls out one key, so assertions compare
 * short space-joined strings. Several tests change server state and then read it back through
 * other calls.
 */
package com.calradex.utils;

import static org.junit.Assert.assertEquals;

import com.calradex.listener.DataReceiveListener;
import com.calradex.listener.LoginListener;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import server.MobileApiServer;

// each test runs against MobileApiServer started on stubs/server/data.txt at api.host
@RunWith(RobolectricTestRunner.class)
public class GoodweAPIsTest {
    private HttpServer mServer;

    @Before
    public void startServer() throws Exception {
        // The port is taken from the HOST URL the client uses, so requests reach this server; the
        // data file is reloaded for each test, so edits made by one test do not leak into another.
        mServer = MobileApiServer.start(URI.create(GoodweAPIs.HOST).getPort(), "stubs/server/data.txt");
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    // what a call hands its listener, once the main looper has run the callback
    public static String await(Consumer<Result> call) throws Exception {
        Result result = new Result();
        call.accept(result);
        // Gives up after 500 rounds of 10 ms, about five seconds, and then returns null. Callbacks
        // are posted to the main looper, which Robolectric runs only when it is idled here, so
        // without idleMainLooper the value would never be set.
        for (int i = 0; i < 500 && result.mValue == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result.mValue;
    }

    /**
     * Implements both listener kinds so one object serves any call. Success and failure both land
     * in mValue, so tests tell them apart by the content of the text.
     */
    public static class Result implements LoginListener, DataReceiveListener {
        String mValue;

        @Override
        public void onLoginSuccess(String userId, String roleType) {
            // Joins id and role with a space; for example, user U1 with role 1 gives "U1 1", as
            // signIn expects.
            mValue = userId + " " + roleType;
        }

        @Override
        public void onLoginFailed(String message) {
            mValue = message;
        }

        @Override
        public void onSuccess(String data) {
            mValue = data;
        }

        @Override
        public void onFailed(String message) {
            mValue = message;
        }
    }

    // key's value in the object that a call hands on, or in each object of its array, joined by spaces
    private static String field(Consumer<Result> call, String key) throws Exception {
        Object json = new JSONTokener(await(call)).nextValue();
        // A single object is wrapped in a one-element array so both shapes go through the same
        // loop; for example, [{"pac":800},{"pac":2500}] with key pac gives "800 2500". optString
        // gives "" for a missing key, so an absent field becomes a blank entry instead of
        // throwing.
        JSONArray array = json instanceof JSONArray ? (JSONArray) json : new JSONArray().put(json);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            sb.append(i == 0 ? "" : " ").append(array.getJSONObject(i).optString(key));
        }
        return sb.toString();
    }

    @Test
    public void signIn() throws Exception {
        assertEquals("U1 1", await(r -> GoodweAPIs.Login("alice", "sun123", r)));
        assertEquals("User does not exist", await(r -> GoodweAPIs.Login("nobody", "sun123", r)));
        assertEquals("Wrong password", await(r -> GoodweAPIs.Login("alice", "moon456", r)));
        // With the server down the request cannot connect, and the test expects Login to report
        // that as "Network Error!".
        mServer.stop(0);
        assertEquals("Network Error!", await(r -> GoodweAPIs.Login("alice", "sun123", r)));
    }

    @Test
    public void myStations() throws Exception {
        assertEquals("S1 S2", field(r -> GoodweAPIs.getMyStationList("alice", r), "stationId"));
    }

    @Test
    public void map() throws Exception {
        assertEquals("google", field(GoodweAPIs::getMapType, "mapType"));
        assertEquals("31.23 31.30", field(r -> GoodweAPIs.getMapData("alice", r), "latitude"));
        assertEquals("13.40", field(r -> GoodweAPIs.getMapDataById("S3", r), "longitude"));
    }

    @Test
    public void stationDetail() throws Exception {
        assertEquals("2", field(r -> GoodweAPIs.getStationDetail("S1", r), "deviceCount"));
        assertEquals("42.25", field(r -> GoodweAPIs.getStationDetail("S1", r), "totalEnergy"));
    }

    @Test
    public void powerCharts() throws Exception {
        String day = "2026-12-15";
        assertEquals("800 2500 3100", field(r -> GoodweAPIs.getLineChart("S1", day, r), "pac"));
        assertEquals("10.5 11.25", field(r -> GoodweAPIs.getBarChart("S1", day, 0, r), "energy"));
        assertEquals("2025 2026", field(r -> GoodweAPIs.getBarChart("S1", day, 2, r), "label"));
        assertEquals("11.25", field(r -> GoodweAPIs.getEday("S1", day, r), "eday"));
    }

    @Test
    public void deviceList() throws Exception {
        assertEquals("SN1001 SN1002", field(r -> GoodweAPIs.getDeviceList("S1", r), "sn"));
    }

    @Test
    public void warranty() throws Exception {
        assertEquals("2035-06-15", field(r -> GoodweAPIs.getWarrantyMessage("SN1002", r), "warrantyEnd"));
        assertEquals("no device SN0", field(r -> GoodweAPIs.getWarrantyMessage("SN0", r), "error"));
    }

    @Test
    public void profile() throws Exception {
        assertEquals("bob@example.com", field(r -> GoodweAPIs.getUserInfo("U2", r), "email"));
        // The password holds +, & and #, which must be URL-encoded to survive a query string;
        // signing in with it afterwards checks that they arrived intact.
        await(r -> GoodweAPIs.setUserInfo("U2", "bobby", "new+pw&#", "b+1@example.com", r));
        assertEquals("b+1@example.com", field(r -> GoodweAPIs.getUserInfo("U2", r), "email"));
        assertEquals("U2 2", await(r -> GoodweAPIs.Login("bobby", "new+pw&#", r)));
    }

    @Test
    public void registerByBarcode() throws Exception {
        // The registration is expected to send Constants.currentLatitude, so setting it here lets
        // the next assertion find 1.5 on the new station.
        Constants.currentLatitude = 1.5;
        String station = field(r -> GoodweAPIs.quickRegister("SN9", r), "stationId");
        assertEquals("1.5", field(r -> GoodweAPIs.getMapDataById(station, r), "latitude"));
        await(r -> GoodweAPIs.createPowerStation("U2", "SN10", r));
        assertEquals("Garage SN10", field(r -> GoodweAPIs.getMyStationList("bob", r), "stationName"));
        await(r -> GoodweAPIs.addDevice("U2", "S3", "SN11", r));
        assertEquals("SN3001 SN11", field(r -> GoodweAPIs.getDeviceList("S3", r), "sn"));
        // A duplicate serial comes back as an error object through the success callback, which is
        // why field can read its error key.
        assertEquals("device SN1001 is already registered", field(r -> GoodweAPIs.addDevice("U1", "S1", "SN1001", r), "error"));
    }

    @Test
    public void pushSettings() throws Exception {
        await(r -> GoodweAPIs.setReceivePush("U1", "0", r));
        await(r -> GoodweAPIs.setReceiveDailyReport("U1", "0", r));
        await(r -> GoodweAPIs.setReceiveException("U1", "0", r));
        // Compares the whole text, so the key order and quoting of the reply matter, not just the
        // values.
        assertEquals("{\"ReceivePushInfo\":\"0\",\"ReceivePushExceptionInfo\":\"0\",\"ReceivePushDailyReportInfo\":\"0\"}",
                await(r -> GoodweAPIs.getPushSettings("U1", r)));
    }

    @Test
    public void updateCheck() throws Exception {
        assertEquals("2.3.1", field(r -> GoodweAPIs.getNewVersion("CalradexApp", r), "version"));
    }
}
