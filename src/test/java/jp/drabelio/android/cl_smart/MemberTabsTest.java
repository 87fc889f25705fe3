/*
 * Runs the member's tabs end to end under Robolectric with native graphics. Each test opens the
 * app with a saved login through openMain, taps a tab, waits for its list, and then taps a row or
 * button and checks the screen that follows. AppHost does the taps and the waits, and it starts
 * each activity the app asks for. snapshotReadable saves a screen and fails the test on
 * low-contrast or cut-off text. Tests that open a ModalActivity share one host between openMain
 * and follow, because follow looks for new activity starts among the screens of its own host.
 */
package jp.drabelio.android.cl_smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.history.details.HistoryDetailsFragment;
import app.model.SaleDetail;
import app.ui2.TitleBarFragment;

/** The member's tabs after a saved login, each through its list and detail screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberTabsTest extends AppTest {
    /**
     * Each call builds a new AppHost, so a test that must later follow a modal builds its own host
     * and calls openMain directly.
     */
    private static MainActivity member() {
        return openMain(new AppHost(), "member0001", "pass1234");
    }

    /** Taps a tab and returns the list it shows once loaded. */
    private static ListView openTab(MainActivity main, int tabLayout) {
        // Tapping the tab's layout switches the navigator's selected tab, and the settle gives the
        // list time to load before it is read.
        AppHost.tap(main.findViewById(tabLayout));
        AppHost.settle(1500);
        // The list lives in the top fragment of whichever tab is now selected, so this works for
        // any tab.
        TitleBarFragment top = main.getNavigator().getTabs()[main.getNavigator().getSelectedIndex()].getTopFragment();
        return top.getView().findViewById(R.id.commonListView);
    }

    private static View rowShowing(ListView list, String text) {
        // Each row is built fresh from the adapter with no recycled view, so rows off the screen
        // are searched too, and the first row with the exact text wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new java.util.ArrayList<>();
            // This collect takes every TextView, hidden or empty ones included, unlike
            // AppHost.texts, which keeps only visible views with text.
            collect(row, texts);
            if (texts.contains(text)) {
                // The tap goes to position i of the real list, which tapRow scrolls into view
                // first; the view returned is the detached copy, not the row that was tapped.
                AppHost.tapRow(list, i);
                return row;
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void historyListsTheSlipsAndOpensTheReceipt() throws Exception {
        MainActivity main = member();
        ListView list = openTab(main, R.id.tabItemHistoryLayout);
        AppHost.snapshotReadable(main, "history_list");
        // Tapping the Ekimae row pushes the receipt onto the history tab, which is index 1 of the
        // navigator's tabs.
        rowShowing(list, "Ekimae");
        AppHost.settle(2000);
        TitleBarFragment top = main.getNavigator().getTabs()[1].getTopFragment();
        assertTrue(top instanceof HistoryDetailsFragment);
        List<String> shown = AppHost.texts(main);
        System.out.println(shown);
        AppHost.snapshotReadable(main, "receipt");
        // The whole text list is the failure message, so a failing run shows what the receipt did
        // display.
        assertTrue(shown.toString(), shown.contains("Shirt") && shown.contains("Receipt No. 000123"));
    }

    /** Opens a tab, taps the row showing the text, and returns what the detail shows. */
    private static List<String> openFromTab(int tabLayout, String rowText) throws Exception {
        MainActivity main = member();
        ListView list = openTab(main, tabLayout);
        // Snapshot names come from the tab layout's resource entry name, so each tab saves
        // NAME.png for the list and NAME_detail.png for the detail.
        AppHost.snapshotReadable(main, main.getResources().getResourceEntryName(tabLayout));
        rowShowing(list, rowText);
        AppHost.settle(2000);
        AppHost.snapshotReadable(main, main.getResources().getResourceEntryName(tabLayout) + "_detail");
        List<String> shown = AppHost.texts(main);
        System.out.println(shown);
        return shown;
    }

    @Test
    public void couponListOpensTheCouponWithItsNumber() throws Exception {
        List<String> shown = openFromTab(R.id.tabItemCouponLayout, "100 yen off a shirt");
        // The detail has to show the coupon's number, C0001, as a text of its own.
        assertTrue(shown.toString(), shown.contains("C0001"));
    }

    @Test
    public void noticeListOpensTheNotice() throws Exception {
        List<String> shown = openFromTab(R.id.tabItemNotificationLayout, "Winter sale");
        assertTrue(shown.toString(), shown.contains("Coats 20% off until the end of the month."));
    }

    @Test
    public void questionnaireListOpensTheQuestionnairePage() throws Exception {
        List<String> shown = openFromTab(R.id.tabItemQuestionLayout, "How was our service?");
        assertTrue(shown.toString(), shown.contains("50 points for answering"));
    }

    /** Opens the member's Ekimae receipt and taps its shortcut button; returns the screen it opens. */
    private static ModalActivity openFromTheReceipt(AppHost host, MainActivity main, int button) {
        // The path runs as in the history test up to the receipt. The button then asks for a
        // ModalActivity, which follow starts as the new top of the task, pausing and stopping the
        // main screen.
        rowShowing(openTab(main, R.id.tabItemHistoryLayout), "Ekimae");
        AppHost.settle(2000);
        AppHost.tap(main.findViewById(button));
        ModalActivity modal = (ModalActivity) host.follow(3000);
        AppHost.settle(1000);
        return modal;
    }

    @Test
    public void lockerIsBookedForAFinishedItemOfTheReceipt() {
        AppHost host = new AppHost();
        // The same host opens main and follows the modal, so the modal's start is found among this
        // host's screens.
        ModalActivity modal = openFromTheReceipt(host, openMain(host, "member0001", "pass1234"), R.id.lockerButton);
        ListView items = modal.findViewById(R.id.listView);
        AppHost.tapRow(items, 0);
        AppHost.tap(modal.findViewById(R.id.registerButton));
        AppHost.settle(1500);
        // The booking's outcome appears as an AlertDialog, reached as the latest dialog shown.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The locker is booked", shadowOf(done).getMessage().toString());
        // Closing the locker screen lets the tabs show their content (and balloons) again.
        AppHost.tap(done.getButton(AlertDialog.BUTTON_POSITIVE));
        AppHost.settle(500);
        // tap runs closeFinished, which destroys a finished modal and resumes the main screen;
        // after that the app must no longer be suspended.
        assertTrue(modal.isDestroyed() && !CLApplication.isSuspended());
    }

    @Test
    public void returnIsBookedForTheCheckedItemsOfTheReceipt() {
        AppHost host = new AppHost();
        MainActivity main = openMain(host, "member0001", "pass1234");
        ModalActivity modal = openFromTheReceipt(host, main, R.id.returnReserveButton);
        // The history tab holds its list, the receipt, and the action menu that opened the booking.
        HistoryDetailsFragment receipt = (HistoryDetailsFragment) main.getNavigator().getTabs()[1].getFragmentStack().get(1);
        assertEquals(1, ((NumberPicker) modal.findViewById(R.id.reservedate)).getMaxValue());
        ListView items = modal.findViewById(R.id.listView);
        // Row 1 is built detached only to read its checkbox, which starts out checked.
        View suit = items.getAdapter().getView(1, null, items);
        assertTrue(((CheckBox) suit.findViewById(R.id.checkbox)).isChecked());
        // Tapping row 1 clears its box, so the booking covers row 0 and not row 1, as the reloaded
        // receipt confirms.
        AppHost.tapRow(items, 1);
        AppHost.tap(modal.findViewById(R.id.registerButton));
        AppHost.settle(1500);
        assertEquals(modal.getString(R.string.return_reserve_completed),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The receipt fragment taken before the booking is still on the stack, so reloading it
        // fetches the flags as they stand after the booking.
        receipt.loadCurrentDetail();
        AppHost.settle(1500);
        List<SaleDetail> lines = receipt.detailData.saleBody;
        assertTrue(lines.get(0).reserveFlag && !lines.get(1).reserveFlag);
    }

    @Test
    public void noticeArrivingWhileTheListIsShownBringsItsBalloon() {
        MainActivity main = member();
        openTab(main, R.id.tabItemNotificationLayout);
        // The member comes back to the app: MainActivity.onResume refreshes the newest items.
        CLApplication.sendAppBroadcast(MainActivity.ON_RESUME_TAG);
        AppHost.settle(1500);
        // Tab 2 is the notice tab; the balloon layout in its list fragment must be visible after
        // the refresh.
        View balloon = main.getNavigator().getTabs()[2].getTopFragment().getView().findViewById(R.id.baloonLayout);
        assertEquals(View.VISIBLE, balloon.getVisibility());
    }

    /** Opens the shown list's filter from the title bar, taps the row showing the text and confirms it. */
    private static void chooseInTheFilter(AppHost host, MainActivity main, int filterList, String row) {
        // The filter opens from the right-hand items of the title bar as a ModalActivity, and the
        // same spot on the filter's own title bar confirms the choice.
        AppHost.tap(main.findViewById(R.id.titleBarRightItemsLayout));
        ModalActivity filter = (ModalActivity) host.follow(3000);
        AppHost.settle(1000);
        rowShowing(filter.findViewById(filterList), row);
        AppHost.tap(filter.findViewById(R.id.titleBarRightItemsLayout));
        // The wait lets the filter finish and the list reload with the chosen filter.
        AppHost.settle(2000);
    }

    @Test
    public void historyShowsTheSlipsOfTheStatusChosenInTheFilter() {
        AppHost host = new AppHost();
        MainActivity main = openMain(host, "member0001", "pass1234");
        // The list shows the slips of the card's company, Sakura.
        assertEquals(java.util.Arrays.asList("Ekimae", "Kitaguchi"), shopsListed(openTab(main, R.id.tabItemHistoryLayout)));
        // The row is matched by the app's own return-status string, so the test follows that
        // string.
        chooseInTheFilter(host, main, R.id.statusListView, main.getString(R.string.history_status_filter_return));
        // The list came back on top before its answer arrived, so the answer closed its progress dialog.
        assertNull(main.progressDialog);
        // Once the filtered list is back on top, the title bar spinner must be visible again.
        assertTrue(main.findViewById(R.id.titleBarSpinner).isShown());
        // Only the slip whose items went back to the member is left.
        assertEquals(java.util.Collections.singletonList("Kitaguchi"),
                shopsListed(main.getNavigator().getTabs()[1].getTopFragment().getView().findViewById(R.id.commonListView)));
    }

    /** The shop names of the slips a history list shows. */
    private static List<String> shopsListed(ListView list) {
        // Rows without a shop name view are skipped, so only slip rows count and their order is
        // kept.
        List<String> shops = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View name = list.getAdapter().getView(i, null, list).findViewById(R.id.shopNameTextView);
            if (name != null) shops.add(((android.widget.TextView) name).getText().toString());
        }
        return shops;
    }

    @Test
    public void couponOfTheCompanyChosenInTheFilterOpens() throws Exception {
        AppHost host = new AppHost();
        MainActivity main = openMain(host, "member0001", "pass1234");
        openTab(main, R.id.tabItemCouponLayout);
        // Here the filter's list holds companies, and the row is chosen by the company's name.
        chooseInTheFilter(host, main, R.id.commonListView, "Sakura Cleaning");
        // The title bar shows the company and "Coupons", each whole, and not the history's one-line title.
        AppHost.snapshotReadable(main, "coupon_filtered");
        assertFalse(main.findViewById(R.id.titleBarTitleText).isShown());
        // Tab 3 is the coupon tab; its list now holds only the chosen company's coupons.
        rowShowing(main.getNavigator().getTabs()[3].getTopFragment().getView().findViewById(R.id.commonListView), "100 yen off a shirt");
        AppHost.settle(2000);
        assertTrue(AppHost.texts(main).contains("C0001"));
    }

    @Test
    public void bannerOfANoticeNoLongerListedLeavesTheNoticeListShown() {
        MainActivity main = member();
        // The seeded banner names a notice the list doesn't hold.
        androidx.viewpager.widget.ViewPager banners = main.findViewById(R.id.carouselViewPager);
        // Tapping the first banner page asks for its notice; since the list doesn't hold it, the
        // app must still switch to tab 2 and leave the notice list on top.
        AppHost.tap(banners.getChildAt(0));
        AppHost.settle(2000);
        assertEquals(2, main.getNavigator().getSelectedIndex());
        assertTrue(main.getNavigator().getTabs()[2].getTopFragment() instanceof app.notice.NoticeListFragment);
    }
}
