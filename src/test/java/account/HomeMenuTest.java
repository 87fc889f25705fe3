/*
 * Exercises a logged-in member's home screen and the menu behind the title bar's right button,
 * under Robolectric with native graphics. tapMenuItem opens the menu and taps the row whose title
 * matches a string resource. followModal waits for the modal activity that the item starts, and
 * openMenuItem chains login, menu and modal. Screens shown in a modal are reached through the
 * static ModalActivity.pendingFragment, which is read right after followModal while it still
 * refers to the screen just opened. registerAndReadTheResult taps the register button and returns
 * the latest dialog's message for comparison with the expected completion string.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.prinerel.DeliveryRequestFragment;
import app.prinerel.PrineRelFragment;
import jp.drabelio.android.cl_smart.AppHost;
import jp.drabelio.android.cl_smart.AppTest;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.MainActivity;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;

/** The home menu of a member's card and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeMenuTest extends AppTest {
    /** Opens the member's home menu and taps the item with the title. */
    private static void tapMenuItem(MainActivity main, int title) {
        // A new process: a booking made by an earlier test asks no reload of this menu.
        HomeMenuFragment.pendingLocationRetry = false;
        // The right side of the title bar opens the menu, which then becomes the first tab's top
        // fragment and is cast as such.
        AppHost.tap(main.findViewById(R.id.titleBarRightItemsLayout));
        AppHost.settle(500);
        HomeMenuFragment menu = (HomeMenuFragment) main.getNavigator().getTabs()[0].getTopFragment();
        ListView items = menu.getView().findViewById(R.id.listView);
        // The row is found through the menu's own title list, so the test follows the menu order
        // wherever the item sits; a title missing from that list gives index -1.
        AppHost.tapRow(items, menu.menuTitles.indexOf(main.getString(title)));
    }

    /** Follows the modal screen a menu item opens, once it has loaded. */
    private static ModalActivity followModal(AppHost host) {
        // follow returns the activity that the tap started, and the cast fails if it is not a
        // ModalActivity; settling afterwards lets its content load.
        ModalActivity modal = (ModalActivity) host.follow(3000);
        AppHost.settle(1500);
        return modal;
    }

    /** Taps the menu item with the title on a member's home; returns the modal screen it opens. */
    private static ModalActivity openMenuItem(AppHost host, int title) {
        // Logs in with the test account first, because the menu is reached only from a member's
        // home.
        tapMenuItem(openMain(host, "member0001", "pass1234"), title);
        return followModal(host);
    }

    private static String registerAndReadTheResult(ModalActivity modal) {
        AppHost.tap(modal.findViewById(R.id.registerButton));
        AppHost.settle(1500);
        // Takes the most recently shown dialog without checking that it is still open, unlike
        // submit in the login test, which filters to showing dialogs.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void pickupBookingIsRegisteredAtTheStore() throws Exception {
        AppHost host = new AppHost();
        ModalActivity modal = openMenuItem(host, R.string.home_cargo_booking_title);
        PrineRelFragment booking = (PrineRelFragment) ModalActivity.pendingFragment;
        // Before registering, nothing is booked yet and three days are offered.
        assertTrue(!booking.bookingData.booked && booking.bookingData.days.size() == 3);
        // The member leaves the app and comes back: the booking loads again and shows once.
        host.leaveAndReturn();
        // A single child in the contents layout after the return shows that the reload replaced
        // the booking view instead of adding a second one.
        assertEquals(1, booking.contentsLayout.getChildCount());
        // The first offered day is kept so the test can check that the store keeps exactly that
        // day after booking.
        String chosen = booking.bookingData.days.get(0).date;
        AppHost.snapshotReadable(modal, "pickup_free");
        assertEquals(modal.getString(R.string.cargo_booking_register_completed), registerAndReadTheResult(modal));
        // Once booked, the store offers only the booked day.
        booking.loadBookingData();
        AppHost.settle(1500);
        AppHost.snapshotReadable(modal, "pickup_booked");
        // Both conditions are checked together: the booked flag is set, and the first offered day
        // is the one chosen before registering.
        assertTrue(booking.bookingData.booked && booking.bookingData.days.get(0).date.equals(chosen));
    }

    @Test
    public void deliveryOfTheItemsReadyByTheChosenSlotIsRequested() {
        AppHost host = new AppHost();
        MainActivity main = openMain(host, "member0001", "pass1234");
        // The menu is opened on a MainActivity the test keeps, so the same home can be used again
        // after the request.
        tapMenuItem(main, R.string.home_submenu_delivery_title);
        ModalActivity modal = followModal(host);
        DeliveryRequestFragment delivery = (DeliveryRequestFragment) ModalActivity.pendingFragment;
        // The form was laid out before its answer came, so the slot names fit at the full size.
        assertEquals(modal.getResources().getDimension(R.dimen.font_size_l) / modal.getResources().getDisplayMetrics().scaledDensity,
                CLApplication.instance.getFontSize(), 0.01f);
        // The shirt is ready; the suit is ready only the day after tomorrow, after the first slot.
        assertEquals(2, delivery.booking.deliveryItem.items.size());
        // The first slot's date is kept to compare with the request once the menu item is opened
        // again.
        String chosen = delivery.booking.dates.get(0).requestDate;
        assertEquals(modal.getString(R.string.delivery_request_register_completed), registerAndReadTheResult(modal));
        // The completion dialog is closed first so the menu can be reached again from the main
        // activity.
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        AppHost.settle(1000);
        // Opened again, the request shows its day and only the item it names.
        tapMenuItem(main, R.string.home_submenu_delivery_title);
        ModalActivity again = followModal(host);
        // pendingFragment now refers to the screen in the second modal, so the reference is taken
        // again.
        delivery = (DeliveryRequestFragment) ModalActivity.pendingFragment;
        // The test expects requestFlag to be 1 on the reopened form, together with the date chosen
        // earlier.
        assertTrue(delivery.booking.requestFlag == 1 && delivery.booking.dates.get(0).requestDate.equals(chosen));
        assertEquals("Shirt", ((TextView) again.findViewById(R.id.requestTextView)).getText().toString());
    }

    @Test
    public void addressIsShownAndUpdated() throws Exception {
        ModalActivity modal = openMenuItem(new AppHost(), R.string.home_submenu_address);
        EditText zip = modal.findViewById(R.id.zipEditText);
        // The zip field already holds the stored address before any edit is made.
        assertEquals("1000001", zip.getText().toString());
        AppHost.snapshotReadable(modal, "address");
        ((EditText) modal.findViewById(R.id.address2EditText)).setText("Room 202");
        // Only the second address line was changed, and registering still has to report
        // completion.
        assertEquals(modal.getString(R.string.address_register_completed), registerAndReadTheResult(modal));
    }

    @Test
    public void deletingTheAccountReturnsToTheAccountPrompt() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = openMain(host, "member0001", "pass1234");
        tapMenuItem(main, R.string.home_submenu_account);
        AppHost.settle(1000);
        AppHost.tap(main.getNavigator().getTabs()[0].getTopFragment().getView().findViewById(R.id.deleteButton));
        AppHost.settle(500);
        // The delete confirmation screen is the top fragment once the first delete button has
        // settled, and its own deleteButton carries out the deletion.
        DeleteAccountFragment delete = (DeleteAccountFragment) main.getNavigator().getTabs()[0].getTopFragment();
        AppHost.tap(delete.deleteButton);
        AppHost.settle(300);
        // Two dialogs are confirmed in turn, one after the delete tap and one after the request
        // settles. Only after the second one is closed does a new MainActivity start, which the
        // test follows.
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        AppHost.settle(1500);
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        MainActivity after = (MainActivity) host.follow(3000);
        // STATE_ACCOUNT_INVALID on the new activity shows that the app came back without a valid
        // account, as the account prompt expects.
        assertEquals(MainActivity.STATE_ACCOUNT_INVALID, after.statusCode);
    }

    @Test
    public void passwordChangeTheServerRefusesIsTold() {
        MainActivity main = openMain(new AppHost(), "member0001", "pass1234");
        tapMenuItem(main, R.string.home_submenu_account);
        AppHost.settle(1000);
        AccountFragment account = (AccountFragment) main.getNavigator().getTabs()[0].getTopFragment();
        ((EditText) account.getView().findViewById(R.id.passwordEditText)).setText("newpass99");
        ((EditText) account.getView().findViewById(R.id.passwordConfirmationEditText)).setText("newpass99");
        AppHost.tap(account.getView().findViewById(R.id.accountButton));
        AppHost.settle(1500);
        // The stand-in keeps the password it was seeded with, and says so.
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must still be showing, so that the refusal cannot be a dialog left over from
        // an earlier step.
        assertTrue(refused.isShowing());
        assertEquals("The account ID or password is wrong", shadowOf(refused).getMessage().toString());
    }

    @Test
    public void noticeSwitchOfACompanyIsSavedAtTheServer() {
        MainActivity main = openMain(new AppHost(), "member0001", "pass1234");
        tapMenuItem(main, R.string.home_submenu_shop);
        AppHost.settle(1000);
        // The shop list fragment is on top once the menu item has settled, and its shops field
        // holds the loaded entries.
        HomeShopFragment shops = (HomeShopFragment) main.getNavigator().getTabs()[0].getTopFragment();
        ListView list = shops.getView().findViewById(R.id.shopListView);
        // The row view is built through the adapter. The later check on shops shows that toggling
        // this switch writes back to the shop list before the update is sent.
        android.widget.Switch first = list.getAdapter().getView(0, null, list).findViewById(R.id.noticeSwitch);
        assertTrue(first.isChecked());
        first.setChecked(false);
        AppHost.tap(shops.getView().findViewById(R.id.noticeUpdateButton));
        AppHost.settle(1500);
        // The notice flag is read after the update has settled, so it reflects what was saved.
        assertFalse(shops.shops.get(0).notice);
    }

    @Test
    public void backFromTheShopListShowsTheMenuAgain() {
        MainActivity main = openMain(new AppHost(), "member0001", "pass1234");
        tapMenuItem(main, R.string.home_submenu_shop);
        AppHost.settle(1000);
        // The left title-bar item acts as back.
        AppHost.tap(main.findViewById(R.id.titleBarLeftItemsLayout));
        AppHost.settle(1000);
        assertTrue(main.getNavigator().getTabs()[0].getTopFragment() instanceof HomeMenuFragment);
        // Checks that a text from the menu screen is visible again, not only that the menu
        // fragment is on top.
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.use_agreement_title)));
    }

    @Test
    public void swipingToTheSecondCardShowsItsOwnButtons() {
        MainActivity main = openMain(new AppHost(), "member0001", "pass1234");
        // Sakura's card shows its two buttons.
        assertTrue(main.findViewById(R.id.homeBtn0).isShown());
        // A left swipe moves the status pager to the next card; settling lets the page change
        // finish before the home fragment is read.
        AppHost.swipeLeft(main.findViewById(R.id.statusViewPager));
        AppHost.settle(2000);
        HomeFragment home = (HomeFragment) main.getNavigator().getTabs()[0].getTopFragment();
        // Page index 1 is the second card, counted from zero.
        assertEquals(1, home.statusPager.getCurrentItem());
        // Aoba's card has no buttons.
        assertFalse(home.getView().findViewById(R.id.homeBtn0).isShown());
    }
}
