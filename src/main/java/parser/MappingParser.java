package parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;

import app.mapping.XmlMapper;
import app.model.ApiResponse;
import app.request.ApiRequest;

/**
 * Reads the server's reply: {@code <result code="0" message=""><response>…</response></result>}.
 * Code 0 is success, and then the {@code <response>} element is mapped to the request's response
 * class; any other code comes back with its message and no response.
 */
public class MappingParser {
    public static class ParseResult {
        public int code;
        /** Never null: "" when the server sent none. */
        public String message = "";
        public ApiResponse response;
    }

    /**
     * A body that isn't the envelope gives ApiRequest.ERROR_PARSE, a response the mapper can't
     * map ERROR_DECODE, anything else that fails ERROR_UNKNOWN. With no response class the response
     * is left null.
     */
    public ParseResult parse(String body, Class<?> responseClass) {
        ParseResult result = new ParseResult();
        try {
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(new StringReader(body));
            xml.nextTag();
            xml.require(XmlPullParser.START_TAG, null, "result");
            String code = xml.getAttributeValue(null, "code");
            // A missing code counts as success, and surrounding spaces are trimmed. A non-number
            // throws NumberFormatException and becomes ERROR_PARSE.
            result.code = code == null ? 0 : Integer.parseInt(code.trim());
            String message = xml.getAttributeValue(null, "message");
            result.message = message == null ? "" : message;
            if (result.code == 0 && responseClass != null) {
                // nextTag skips only whitespace. Text or an end tag here, as with an empty result,
                // throws and gives ERROR_PARSE.
                xml.nextTag();
                xml.require(XmlPullParser.START_TAG, null, "response");
                result.response = new XmlMapper().parse(xml, responseClass);
            }
        } catch (XmlPullParserException | NumberFormatException e) {
            result.code = ApiRequest.ERROR_PARSE;
        } catch (XmlMapper.MappingException | RuntimeException e) {
            result.code = ApiRequest.ERROR_DECODE;
        } catch (Exception e) {
            result.code = ApiRequest.ERROR_UNKNOWN;
        }
        return result;
    }
}
