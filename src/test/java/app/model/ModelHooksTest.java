/*
 * Checks the values that model classes compute after mapping, using MappingParser on XML wrapped
 * in a result element with code 0. parse builds that envelope around the response body and returns
 * the typed response, so each test writes only the inner elements. The cases cover receipt totals
 * with each line's display dates and discount names, month grouping of journal pages as they are
 * merged, coupon order, a wallet split by ticket type with expired tickets left out, and a login
 * reply with no stores.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import parser.MappingParser;

/** The after-map hooks that compute: slip lines' dates and discounts, the months of the history, the sorting of lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelHooksTest {
    private static ApiResponse parse(String response, Class<?> cls) {
        // Each test casts the result, which relies on the response being an instance of the class
        // passed in.
        return new MappingParser().parse("<result code=\"0\" message=\"\"><response>" + response + "</response></result>", cls).response;
    }

    @Test
    public void receiptKeepsItsTotalsAndEachLineItsDisplayDatesAndDiscounts() {
        Receipt receipt = (Receipt) parse("<receipt invoice=\"T1\" store_phone=\"031\" barcode=\"00012320261201\">"
                + "<getpoint>5</getpoint><total totalsum=\"1320\" cashsum=\"1500\" change=\"180\" discsum=\"100\" />"
                + "<sale_body lineno=\"1\" finishdate=\"20261205\" finishtime=\"170000\">"
                + "<discount discountname=\"Member\" bargainname=\" \" reductionname=\"Bulk\" /></sale_body>"
                + "<sale_body lineno=\"2\" finishdate=\"20261206\" finishtime=\"000000\" returndate=\"bad\">"
                + "<discount discountname=\"\" bargainname=\"\" reductionname=\"\" /></sale_body>"
                + "<sale_body lineno=\"3\" finishdate=\"20261206\" finishtime=\"000000\" /></receipt>", Receipt.class);
        // Attributes of the receipt element and its child elements both map, as with invoice here
        // and getpoint and total just below.
        assertEquals("T1", receipt.invoice);
        assertEquals(5, receipt.getPoint);
        assertEquals(1320, receipt.total.totalSum);
        assertEquals(180, receipt.total.change);
        SaleDetail first = receipt.saleBody.get(0), second = receipt.saleBody.get(1);
        // The finish date and time together give a slashed date with hours and minutes, and
        // finishDate holds the date alone.
        assertEquals("2026/12/05 17:00", first.finishTimestamp);
        assertEquals("2026/12/05", first.finishDate);
        // Blank discount names, including a single space, are left out, so only the two non-blank
        // names remain, in their order.
        assertEquals(List.of("Member", "Bulk"), first.discountNames);
        // No time of day: the date alone; an unreadable date shows nothing.
        assertEquals("2026/12/06", second.finishTimestamp);
        // returndate "bad" cannot be read and gives an empty string rather than an error.
        assertEquals("", second.returnDate);
        assertEquals(List.of(), second.discountNames);
        // A line with no discount element has no discount names.
        assertEquals(List.of(), receipt.saleBody.get(2).discountNames);
    }

    private static String slip(String no, String takeDate) {
        // Builds one slip header with fixed head and store codes; the business date and the take
        // date both get the given value, so either one places the slip in the same month.
        return "<sale_header slipno=\"" + no + "\" headcode=\"0001\" storecode=\"0101\" busidate=\"" + takeDate
                + "\" seqno=\"1\" slipseqno=\"1\" takedate=\"" + takeDate + "\" taketime=\"100000\" />";
    }

    @Test
    public void journalKeepsEachMonthOfItsPagesInOneGroup() {
        // Slips as the server sends them, not always in date order.
        SalesJournal journal = (SalesJournal) parse(slip("1", "20261201") + slip("2", "20261001") + slip("3", "20261205"), SalesJournal.class);
        // Each part gets its page number before the two parts are merged.
        journal.setPageNumber(1);
        SalesJournal next = (SalesJournal) parse(slip("4", "20261101") + slip("5", "20261002"), SalesJournal.class);
        next.setPageNumber(4);
        // merge adds the next page's slips to existing month groups where the month is already
        // present and appends new groups after them.
        journal.merge(next);
        // December, October, then November from the next page; its October slip joins October.
        assertEquals(3, journal.groupDates.size());
        // December holds slips 1 and 3; October holds slip 2 and, after the merge, slip 5.
        assertEquals(2, journal.headerGroups.get(0).size());
        assertEquals(2, journal.headerGroups.get(1).size());
        // The third group starts with slip 4, the only November slip.
        assertEquals("4", journal.headerGroups.get(2).get(0).slipNo);
    }

    @Test
    public void couponWithNoStartDateSortsAfterTheDatedOnes() {
        // 00000000: the coupon has no start date.
        CouponList list = (CouponList) parse("<coupon couponid=\"C1\" start_date=\"00000000\" end_date=\"20301231\" />"
                + "<coupon couponid=\"C2\" start_date=\"20261201\" end_date=\"20301231\" />"
                + "<coupon couponid=\"C3\" start_date=\"20261210\" end_date=\"20301231\" />", CouponList.class);
        // Dated coupons come latest start first, C3 before C2, and the undated C1 comes last.
        assertEquals(List.of("C3", "C2", "C1"), list.coupons.stream().map(c -> c.couponId).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void walletSortsTicketsByTypeAndDropsExpiredOnes() {
        CouponWallet wallet = (CouponWallet) parse("<validterm>30</validterm>"
                + "<push type=\"1\" id=\"S1\" headcode=\"0001\" expiration=\"20991231235959\" />"
                + "<push type=\"3\" id=\"C1\" headcode=\"0001\" expiration=\"20991231\" />"
                + "<push type=\"3\" id=\"C2\" headcode=\"0001\" expiration=\"20000101000000\" />"
                + "<push type=\"4\" id=\"Q1\" headcode=\"0001\" expiration=\"20991231235959\" />"
                + "<push type=\"9\" id=\"X1\" headcode=\"0001\" expiration=\"20991231235959\" />", CouponWallet.class);
        assertEquals(30, wallet.validTerm);
        // S1 fills the type-one list, and no type-two push was sent, so that list stays empty.
        assertEquals("S1", wallet.typeOneTickets.get(0).ticketId);
        assertEquals(0, wallet.typeTwoTickets.size());
        // Of the two type-three tickets, C2's expiration is in the past and is dropped, while C1,
        // whose expiration has only eight digits, is kept.
        assertEquals(1, wallet.typeThreeTickets.size());
        assertEquals("C1", wallet.typeThreeTickets.get(0).ticketId);
        assertEquals("Q1", wallet.typeFourTickets.get(0).ticketId);
    }

    @Test
    public void loginReplyWithNoStoresGivesNoCards() {
        AddressSelections user = (AddressSelections) parse("<accountid>m</accountid>"
                + "<member headcode=\"0001\" incorporateid=\"I1\" />", AddressSelections.class);
        // A member element with no store data yields no selections.
        assertEquals(0, user.selections.size());
        // findIncorporateId looks up by head code and returns null for a head code it does not
        // have.
        assertEquals("I1", user.findIncorporateId("0001"));
        assertNull(user.findIncorporateId("0002"));
    }
}
