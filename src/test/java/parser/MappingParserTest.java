package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.model.AddressSelections;
import app.model.MemberRank;
import app.model.StatusResponse;
import app.request.ApiRequest;
import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MappingParserTest {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start(8481);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String post(String endpoint, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8481/" + endpoint).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("Shift_JIS");
        }
    }

    @Test
    public void loginReplyMapsToTheMembersCardsGroupedByCompany() throws Exception {
        MappingParser.ParseResult result = new MappingParser().parse(
                post("smt_login.php", "accountid=member0001&pass=pass1234&headcode=0001"), AddressSelections.class);
        assertEquals(0, result.code);
        assertEquals("", result.message);
        AddressSelections user = (AddressSelections) result.response;
        assertEquals("member0001", user.getAccountId());
        assertEquals(2, user.memberRanks.size());
        MemberRank first = user.memberRanks.get(0);
        assertEquals(1200, first.point);
        assertEquals("Sakura Cleaning", first.joinTradeNames());
        assertEquals(2, user.selections.size());
        assertEquals("Ekimae", user.selections.get(0).storeDetail.storeName);
        assertEquals("4901234567894", user.selections.get(0).barcode);
        assertEquals("0201000102", user.findCode("0002"));
    }

    @Test
    public void errorCodeComesWithItsMessageAndNoResponse() throws Exception {
        MappingParser.ParseResult result = new MappingParser().parse(
                post("smt_login.php", "accountid=member0001&pass=wrong&headcode=0001"), AddressSelections.class);
        assertEquals(3, result.code);
        assertEquals("The account ID or password is wrong", result.message);
        assertNull(result.response);
    }

    @Test
    public void bodiesThatAreNotTheEnvelopeOrCannotBeMappedAreReported() {
        MappingParser parser = new MappingParser();
        assertEquals(ApiRequest.ERROR_PARSE, parser.parse("<html><body>Error</body></html>", StatusResponse.class).code);
        assertEquals(ApiRequest.ERROR_PARSE, parser.parse("Internal error", StatusResponse.class).code);
        MappingParser.ParseResult bad = parser.parse(
                "<result code=\"0\"><response><status>x</status></response></result>", StatusResponse.class);
        assertEquals(ApiRequest.ERROR_DECODE, bad.code);
        assertEquals("", bad.message);
    }
}
