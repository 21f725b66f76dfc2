package com.weltanix.opinionsapp.connection.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;


import com.weltanix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Without a network every kind of call fails at once with the no-connection error; an address that is no URL fails too. */
@RunWith(RobolectricTestRunner.class)
public class OfflineConnectionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A failed call must carry both a false result and the no-connection text from the string
     * resources.
     */
    private void assertNoConnection(ResultAPI result) {
        assertFalse(result.getResult());
        assertEquals(context.getString(R.string.no_internet_connection), result.getErrors().getMessage());
    }

    @Test
    public void everyCallReportsNoConnection() {
        // Clearing the active network must come before the calls, so that each call fails on the
        // connection check and never opens a socket.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HTTPConnection http = new HTTPConnection(context);
        assertNoConnection(http.connect("email=a", RequestMethod.POST, "KEY:", "http://members-api.example/v2/user/login", ContentType.URL_ENCODED));
        assertNoConnection(http.multipartConnectWithoutAOUTH(new ArrayList<MultipartEntity>(), ContentType.MULTIPART, "http://surveys.example/x", "KEY:"));

        HTTPSConnection https = new HTTPSConnection(context);
        ResultAPI list = https.connectWithoutOAuth(null, RequestMethod.GET, "U:K", "https://api-one.example/ecforce/iv2/feeds", ContentType.JSON_ECG, true);
        assertNoConnection(list);
        // With the last argument true, even the failure comes back as a ResultListAPI and not a
        // plain ResultAPI.
        assertEquals(ResultListAPI.class, list.getClass());
        assertNoConnection(https.getOAuthToken("https://api.example/auth/v1/oauth", "{}"));
        assertNoConnection(https.multipartConnectWithoutAOUTH(new ArrayList<MultipartEntity>(), ContentType.MULTIPART, "https://api.example/x", "U:K"));
    }

    /**
     * The network state is left unchanged here, and only the result flag is checked, not the error
     * message.
     */
    @Test
    public void everyCallToAnAddressWithoutSchemeFailsWithoutCrashing() {
        HTTPConnection http = new HTTPConnection(context);
        assertFalse(http.connect("email=a", RequestMethod.POST, "KEY:", "members-api.example/v2/user/login", ContentType.URL_ENCODED).getResult());
        assertFalse(http.multipartConnectWithoutAOUTH(new ArrayList<MultipartEntity>(), ContentType.MULTIPART, "surveys.example/x", "KEY:").getResult());
        assertFalse(http.uploadImage(new ArrayList<MultipartEntity>(), ContentType.MULTIPART, "surveys.example/x", "KEY:").getResult());

        HTTPSConnection https = new HTTPSConnection(context);
        assertFalse(https.connectWithoutOAuth(null, RequestMethod.GET, "U:K", "api-one.example/ecforce/iv2/feeds", ContentType.JSON_ECG, true).getResult());
        assertFalse(https.getOAuthToken("api.example/auth/v1/oauth", "{}").getResult());
        assertFalse(https.multipartConnectWithoutAOUTH(new ArrayList<MultipartEntity>(), ContentType.MULTIPART, "api.example/x", "U:K").getResult());
        assertFalse(https.multipartConnect("api.example/x", ContentType.MULTIPART, RequestMethod.POST, new ArrayList<MultipartEntity>(), "token").getResult());
    }
}
