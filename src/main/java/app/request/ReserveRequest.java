/*
 * Builds the reserve POST with slip identifiers, a reservation date and time, and one indexed
 * lineno/tagno pair per enabled sale line. No response class is set.
 */
package app.request;

import app.model.Receipt;
import app.model.SaleDetail;
import app.model.Slip;

public class ReserveRequest extends ApiRequest {
    public ReserveRequest(String incorporateid, Slip slip, Receipt receipt, String reserveDate, String reserveTime) {
        super(ApiCode.RESERVE);
        this.addCommonParams();

        this.addParam("incorporateid", incorporateid);

        this.addParam("headcode", slip.headCode);
        this.addParam("storecode", slip.storeCode);
        this.addParam("busidate", slip.busiDate);
        this.addParam("slipno", slip.slipNo);
        this.addParam("seqno", slip.seqNo);
        this.addParam("slipseqno", slip.slipSeqNo);
        this.addParam("reservedate", reserveDate);
        this.addParam("reservetime", reserveTime);
        // Only enabled lines advance i, so indices have no gaps, e.g. tagno[0], tagno[1].
        int i = 0;
        for(SaleDetail d : receipt.saleBody) {
            if(d.enabled) {
                this.addIntParam(String.format("lineno[%d]", i),d.lineNo);
                this.addParam(String.format("tagno[%d]", i), d.tagNo);
                i++;
            }
        }
    }
}
