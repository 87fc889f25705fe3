/*
 * Builds a FLAG request for a head code that the caller supplies.
 */
package app.request;

public class FlagRequest extends ApiRequest {
    public FlagRequest(String headCode) {
        super(ApiCode.FLAG);
        addCommonParams();

        addParam("headcode", headCode);
        // Of the requests in these files, this is the only one that turns legacyMode on.
        legacyMode = true;
    }
}
