/*
 * Checks the registration address screen, which hands the picked place back as a sticky EventBus
 * LocaitonItem. The other address screens save to the server instead. The file also holds static
 * helpers that those screens' tests import. pick types into txtSearch, advances the main looper
 * until the wanted suggestion row is bound, and taps that row. fill sets a detail field, add
 * advances the clock and taps add, and popupText reads the popup that is showing. Waits are passed
 * in as a Waiter because the helpers are static, while waitUntil belongs to a ServerTest instance.
 */
package altarix.com.cosmo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;
import altarix.com.cosmo.model.LocaitonItem;

@Config(shadows = ShadowPlacesGeocoder.class)
public class RegisterAddressDialogTest extends ServerTest {

    /** ServerTest.waitUntil, handed to the helpers below. */
    public interface Waiter {
        /**
         * The conditions handed in here advance the main looper themselves each time they are
         * checked, so progress depends on them being checked again until they return true.
         */
        void until(Callable<Boolean> condition) throws Exception;
    }

    /** Types the text into an address screen's search field and taps the suggestion at pos once it shows. */
    public static void pick(Activity screen, String text, int pos, Waiter wait) throws Exception {
        TextView search = screen.findViewById(R.id.txtSearch);
        RecyclerView list = screen.findViewById(R.id.list_search);
        // The field takes focus before the text is set, as when a user types into it.
        search.requestFocus();
        search.setText(text);
        wait.until(() -> {
            // Each check moves the main looper's clock 20 ms so that delayed search work and the
            // RecyclerView's binding can run; without this the suggestion row would not appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // findViewHolderForAdapterPosition returns null until the row at pos is laid out, so
            // this also waits for at least pos + 1 suggestions.
            return list.findViewHolderForAdapterPosition(pos) != null;
        });
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** Fills a detail field of an address screen. */
    public static void fill(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps the add button once its one-second tap guard has passed. */
    public static void add(Activity screen) {
        // Two seconds clears the guard even when an earlier tap came just before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.btnAdd).performClick();
    }

    /** The text of the latest popup window while it shows, else null. */
    public static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The shadow keeps returning a popup after it is dismissed, so isShowing is checked so
        // that a closed popup reads as null.
        return popup == null || !popup.isShowing() ? null
                : ((TextView) popup.getContentView().findViewById(R.id.txtContent)).getText().toString();
    }

    @Test
    public void searchingPickingAndAddingHandsThePlaceBack() throws Exception {
        // No login happens here; the result is read from EventBus rather than from a server
        // account.
        RegisterAddressDialog dialog = Robolectric.buildActivity(RegisterAddressDialog.class).setup().get();
        RecyclerView list = dialog.findViewById(R.id.list_search);

        // "le loi" matches two PLACES entries: "12 Le Loi, District 1, Ho Chi Minh City" at 0 and
        // "45 Le Loi, Hue" at 1. Picking 1 puts that address line into the search field.
        pick(dialog, "le loi", 1, this::waitUntil);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("45 Le Loi, Hue", ((TextView) dialog.findViewById(R.id.txtSearch)).getText().toString());
        fill(dialog, R.id.txtHomeStreetNumber, "45");
        fill(dialog, R.id.txtBuildingName, "Blue House");
        fill(dialog, R.id.txtBlock, "B");
        fill(dialog, R.id.txtUnit, "3");
        fill(dialog, R.id.txtCompanyName, "Acme");
        fill(dialog, R.id.txtNoteDrivers, "Ring twice");
        add(dialog);

        // Finishing is awaited first, so the sticky LocaitonItem is read only once the screen has
        // completed its add.
        waitUntil(dialog::isFinishing);
        // A sticky event outlives the screen that posted it, so it can still be read after the
        // finish.
        LocaitonItem item = EventBus.getDefault().getStickyEvent(LocaitonItem.class);
        assertEquals("45 Le Loi, Hue", item.getDescription());
        assertEquals(16.4637, Double.parseDouble(item.getLat()), 1e-6);
        assertEquals(107.5909, Double.parseDouble(item.getLng()), 1e-6);
        assertEquals("45", item.getHouseStreetNumber());
        assertEquals("Blue House", item.getBuilding());
        assertEquals("B", item.getBlock());
        assertEquals("3", item.getUnitNumber());
        assertEquals("Acme", item.getCompanyName());
        assertEquals("Ring twice", item.getNotes());
    }

    @Test
    public void addingNeedsASuggestionPickedForTheTextShown() throws Exception {
        RegisterAddressDialog dialog = Robolectric.buildActivity(RegisterAddressDialog.class).setup().get();
        pick(dialog, "nguyen hue", 0, this::waitUntil);
        // Typing after the pick drops it.
        ((TextView) dialog.findViewById(R.id.txtSearch)).append(" street");
        // The field's text no longer equals the picked line, so add shows alert_add_address, keeps
        // the screen open and posts no LocaitonItem.
        add(dialog);

        assertEquals(dialog.getString(R.string.alert_add_address), popupText());
        assertFalse(dialog.isFinishing());
        assertNull(EventBus.getDefault().getStickyEvent(LocaitonItem.class));
    }
}
