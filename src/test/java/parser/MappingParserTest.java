/*
 * Checks that MappingParser reports a body that is not the result envelope as ERROR_PARSE, and an
 * envelope whose content cannot be mapped as ERROR_DECODE.
 */
package parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.model.StatusResponse;
import app.request.ApiRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MappingParserTest {
    @Test
    public void bodiesThatAreNotTheEnvelopeOrCannotBeMappedAreReported() {
        MappingParser parser = new MappingParser();
        // HTML and plain text both fail at the envelope stage.
        assertEquals(ApiRequest.ERROR_PARSE, parser.parse("<html><body>Error</body></html>", StatusResponse.class).code);
        assertEquals(ApiRequest.ERROR_PARSE, parser.parse("Internal error", StatusResponse.class).code);
        // The envelope parses, but the status value x cannot be mapped into StatusResponse, which
        // yields ERROR_DECODE with an empty message.
        MappingParser.ParseResult bad = parser.parse(
                "<result code=\"0\"><response><status>x</status></response></result>", StatusResponse.class);
        assertEquals(ApiRequest.ERROR_DECODE, bad.code);
        assertEquals("", bad.message);
    }
}
