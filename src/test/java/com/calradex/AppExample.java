package com.calradex;

import com.calradex.utils.GoodweAPIs;
import com.calradex.utils.GoodweAPIsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Not a test: signs in as -Duser with -Dpassword, then prints that user's stations.
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    @Test
    public void signInAndListStations() throws Exception {
        String user = System.getProperty("user");
        System.out.println("sign in: " + GoodweAPIsTest.await(r -> GoodweAPIs.Login(user, System.getProperty("password"), r)));
        System.out.println("stations: " + GoodweAPIsTest.await(r -> GoodweAPIs.getMyStationList(user, r)));
    }
}
