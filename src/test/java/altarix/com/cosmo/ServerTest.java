package altarix.com.cosmo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import rx.plugins.RxJavaHooks;

import altarix.com.cosmo.model.User;
import altarix.com.cosmo.model.request.BookingRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.CreateOrderITem;
import altarix.com.cosmo.model.response.CreateOrderResponse;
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
        RxJavaHooks.reset();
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

    /** client1 books an order for the day through the API; the server offers it to the shippers. */
    protected static CreateOrderITem bookOrder(CosmoServer server, LocalDate day) throws Exception {
        BookingRequest booking = new BookingRequest();
        booking.setOrderDate(day.toString());
        booking.setOrderTimeId(1);
        booking.setCateId(1);
        booking.setTraderId(1);
        booking.setTrader_phone("0912000001");
        booking.setLocationId(server.account("client1").getUser().getLocaitonItems().get(0).getId());
        CosmoResponse response = server.call("client1", "POST", "/api/order", booking);
        assertEquals(response.getMsg(), 200, response.getCode());
        return ((CreateOrderResponse) response).getData();
    }

    /** client1 books an order for tomorrow; returns its id. */
    protected int placeOrder() throws Exception {
        return bookOrder(server, LocalDate.now().plusDays(1)).getId();
    }

    /** A JPEG in the app's cache with the given size and EXIF orientation. */
    protected static File photo(Activity activity, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "photo-" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }
}
