/*
 * Tests XmlMapper, which fills a model object from an XML pull parser. The map helper builds a
 * parser over the string and calls nextTag so that the parser stands on the root start tag before
 * parse runs. The cases cover attributes, element text, booleans read from 1 and 0, nested lists,
 * trimmed text, fields found under an extra wrapper element, and how a number that cannot be read
 * is handled.
 */
package app.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import app.model.AdSettings;
import app.model.PickupBooking;
import app.model.ServiceEntry;
import app.model.StoreInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlMapperTest {
    private static Object map(String xml, Class<?> cls) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Without nextTag the parser would still be at the document start, not at the root
        // element.
        parser.nextTag();
        return new XmlMapper().parse(parser, cls);
    }

    @Test
    public void mapsAttributesTextsBoolsAndListsAtAnyDepth() throws Exception {
        PickupBooking booking = (PickupBooking) map("<response><requestflag>1</requestflag>"
                + "<date requestdate=\"20261215\" date_code=\"D1\"><timezone code=\"2\" name=\"14:00-16:00\"/></date>"
                + "<date requestdate=\"20261216\" date_code=\"D2\"/></response>", PickupBooking.class);
        // requestflag 1 maps to booked being true.
        assertTrue(booking.booked);
        assertEquals(2, booking.days.size());
        assertEquals("D1", booking.days.get(0).dateCode);
        assertEquals("14:00-16:00", booking.days.get(0).times.get(0).label);
        assertEquals("2", booking.days.get(0).times.get(0).timeCode);
        // formatDate is expected to put slashes between the year, month and day of the eight-digit
        // value.
        assertEquals("2026/12/15", booking.formatDate(booking.days.get(0).date));

        // presence sits inside a wrap element, so the mapper finds fields at any depth; 0 reads as
        // false, and the surrounding spaces of head_name are trimmed.
        StoreInfo info = (StoreInfo) map("<response><wrap><presence>0</presence></wrap>"
                + "<head_name> Ekimae </head_name></response>", StoreInfo.class);
        assertFalse(info.presence);
        assertEquals("Ekimae", info.headName);

        AdSettings ads = (AdSettings) map("<response><banner><item id=\"B1\" headcode=\"0001\" type=\"2\"/>"
                + "<item id=\"B2\" headcode=\"0002\" type=\"3\"/></banner></response>", AdSettings.class);
        // Only B2 has head code 0002, so the filter yields one entry, whose type attribute maps to
        // kind 3.
        assertEquals(1, ads.banner.getEntriesFor("0002").size());
        assertEquals(3, ads.banner.getEntriesFor("0002").get(0).kind);
        // No popup element was given, yet its entry list is empty rather than null.
        assertTrue(ads.popup.entries.isEmpty());
        ServiceEntry probe = new ServiceEntry();
        probe.serviceId = "B1";
        probe.headCode = "0001";
        // findEntry needs both the id and the head code to match, so changing only the head code
        // makes it return null.
        assertEquals("B1", ads.banner.findEntry(probe).serviceId);
        probe.headCode = "0002";
        assertNull(ads.banner.findEntry(probe));
    }

    @Test
    public void aBadAttributeNumberIsSkippedButABadTextNumberFailsTheParse() throws Exception {
        // icon="x" cannot be read as a number, so icon keeps 0 while type still maps to 4.
        ServiceEntry entry = (ServiceEntry) map("<item id=\"B1\" icon=\"x\" type=\"4\"/>", ServiceEntry.class);
        assertEquals(0, entry.icon);
        assertEquals(4, entry.kind);
        // The same kind of bad value in element text throws MappingException instead.
        assertThrows(XmlMapper.MappingException.class,
                () -> map("<response><status>x</status></response>", app.model.StatusResponse.class));
    }
}
