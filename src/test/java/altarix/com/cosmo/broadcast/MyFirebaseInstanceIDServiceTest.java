/*
 * Starts the token-refresh service, checks that the current push token is saved under PUSH_TOKEN,
 * then checks that the next login and the next sign-up both send that token to the server.
 */
package altarix.com.cosmo.broadcast;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.user.view.LoginFragmentTest;
import altarix.com.cosmo.user.view.SignupFragmentTest;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.PrefUtils;

public class MyFirebaseInstanceIDServiceTest extends ServerTest {

    @Test
    public void aRefreshedTokenIsStoredAndSentByTheNextLoginAndSignUp() throws Exception {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT")
                .setClass(RuntimeEnvironment.getApplication(), MyFirebaseInstanceIDService.class);
        // startCommand hands the refresh intent to the service, which is expected to store the
        // token before returning.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PrefUtils.getInstance().getString("PUSH_TOKEN"));

        // The login and sign-up helpers belong to those screens' tests, and both finish
        // asynchronously, hence the waits.
        LoginFragmentTest.typeAndLogIn("client1", "123456");
        waitUntil(CacheUser::isLogin);
        assertEquals(token, server.account("client1").getPushToken());

        SignupFragmentTest.signUp("0987654321", "secret1");
        waitUntil(() -> server.account("0987654321") != null);
        assertEquals(token, server.account("0987654321").getPushToken());
    }
}
