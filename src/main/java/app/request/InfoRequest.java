/*
 * Builds an INFO request for a single notice; its reply is parsed as a PointMessage.
 */
package app.request;

import app.model.Notice;
import app.model.PointMessage;

public class InfoRequest extends ApiRequest {
    /**
     * The notice must not be null, because its head code and info id are read directly.
     */
    public InfoRequest(String incorporateId, Notice notice) {
        super(ApiCode.INFO);
        responseClass = PointMessage.class;
        addCommonParams();
        addParam("incorporateid", incorporateId);
        addParam("headcode", notice.headCode);
        addParam("infoid", notice.infoId);
    }
}
