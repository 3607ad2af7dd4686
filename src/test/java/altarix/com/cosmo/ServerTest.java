package altarix.com.cosmo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import altarix.com.cosmo.model.User;
import altarix.com.cosmo.server.CosmoServer;
import altarix.com.cosmo.utils.CacheUser;

/**
 * Base of the tests: starts the stand-in server in-process on a free port, points the app at it, and idles the main
 * looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected CosmoServer server;

    @Before
    public void startServer() throws Exception {
        server = new CosmoServer(0);
        server.start();
        System.setProperty("cosmo.api", server.getEndpoint());
        CacheUser.setUserInfo(null);
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the given seed account in, as the login screen would leave it. */
    protected User loginAs(String login) throws Exception {
        User user = server.loginAs(login);
        CacheUser.setUserInfo(user);
        CacheUser.saveUserInfo(user);
        return user;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(20);
        }
    }
}
