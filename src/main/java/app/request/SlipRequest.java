/*
 * Builds a SLIP request that names a single slip by head code, store code, business date and its
 * three numbers; its reply is parsed as a Receipt.
 */
package app.request;

import app.model.Receipt;
import app.model.Slip;

public class SlipRequest extends ApiRequest {
    /**
     * The slip must not be null, because each of its fields is read directly.
     */
    public SlipRequest(String incorporateId, Slip slip) {
        super(ApiCode.SLIP);
        responseClass = Receipt.class;
        addCommonParams();
        addParam("incorporateid", incorporateId);
        addParam("headcode", slip.headCode);
        addParam("storecode", slip.storeCode);
        addParam("busidate", slip.busiDate);
        addParam("slipno", slip.slipNo);
        addParam("seqno", slip.seqNo);
        addParam("slipseqno", slip.slipSeqNo);
    }
}
