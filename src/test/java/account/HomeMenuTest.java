package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.prinerel.DeliveryRequestFragment;
import app.prinerel.PrineRelFragment;
import jp.drabelio.android.cl_smart.AppHost;
import jp.drabelio.android.cl_smart.AppTest;
import jp.drabelio.android.cl_smart.MainActivity;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;

/** The home menu of a member's card and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest extends AppTest {
    /** Opens the member's home menu and taps the item with the title; returns the modal shown. */
    private static ModalActivity openMenuItem(AppHost host, int title) {
        // A new process: a booking made by an earlier test asks no reload of this menu.
        HomeMenuFragment.pendingLocationRetry = false;
        MainActivity main = openMain(host, "member0001", "pass1234");
        main.findViewById(R.id.titleBarRightItemsLayout).performClick();
        AppHost.settle(500);
        HomeMenuFragment menu = (HomeMenuFragment) main.getNavigator().getTabs()[0].getTopFragment();
        ListView items = menu.getView().findViewById(R.id.listView);
        int row = menu.menuTitles.indexOf(main.getString(title));
        items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
        ModalActivity modal = (ModalActivity) host.follow(3000);
        AppHost.settle(1500);
        return modal;
    }

    private static String registerAndReadTheResult(ModalActivity modal) {
        modal.findViewById(R.id.registerButton).performClick();
        AppHost.settle(1500);
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void pickupBookingIsRegisteredAtTheStore() {
        ModalActivity modal = openMenuItem(new AppHost(), R.string.home_cargo_booking_title);
        PrineRelFragment booking = (PrineRelFragment) ModalActivity.pendingFragment;
        assertTrue(!booking.bookingData.booked && booking.bookingData.days.size() == 3);
        assertEquals(modal.getString(R.string.cargo_booking_register_completed), registerAndReadTheResult(modal));
    }

    @Test
    public void deliveryOfTheFinishedItemsIsRequested() {
        ModalActivity modal = openMenuItem(new AppHost(), R.string.home_submenu_delivery_title);
        DeliveryRequestFragment delivery = (DeliveryRequestFragment) ModalActivity.pendingFragment;
        assertEquals(2, delivery.booking.deliveryItem.items.size());
        assertEquals(modal.getString(R.string.delivery_request_register_completed), registerAndReadTheResult(modal));
    }

    @Test
    public void addressIsShownAndUpdated() {
        ModalActivity modal = openMenuItem(new AppHost(), R.string.home_submenu_address);
        EditText zip = modal.findViewById(R.id.zipEditText);
        assertEquals("1000001", zip.getText().toString());
        ((EditText) modal.findViewById(R.id.address2EditText)).setText("Room 202");
        assertEquals(modal.getString(R.string.address_register_completed), registerAndReadTheResult(modal));
    }
}
