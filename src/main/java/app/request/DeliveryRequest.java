/*
 * Builds the delivery POST: slip identifiers, a locker date, a cancel flag and one indexed
 * lineno/tagno pair per enabled sale line. The reply is mapped into CheckResult.
 */
package app.request;

import app.model.CheckResult;
import app.model.Receipt;
import app.model.SaleDetail;
import app.model.Slip;

public class DeliveryRequest extends ApiRequest {



    public DeliveryRequest(String incorporateid, Slip slip, Receipt receipt, String lockerDate, int cancelflag) {
        super(ApiCode.DELIVERY);
        this.responseClass = CheckResult.class;
        this.addCommonParams();

        this.addParam("incorporateid", incorporateid);

        this.addParam("headcode", slip.headCode);
        this.addParam("storecode", slip.storeCode);
        this.addParam("busidate", slip.busiDate);
        this.addParam("slipno", slip.slipNo);
        this.addParam("seqno", slip.seqNo);
        this.addParam("slipseqno", slip.slipSeqNo);
        this.addParam("requestdate", lockerDate);

        // i counts only enabled lines, so indices stay contiguous: lines enabled, disabled,
        // enabled give lineno[0] and lineno[1].
        int i = 0;
        for(SaleDetail d : receipt.saleBody) {
            if(d.enabled) {
                this.addIntParam(String.format("lineno[%d]", i),d.lineNo);
                this.addParam(String.format("tagno[%d]",i),d.tagNo);
                i++;
            }
        }
        // The cancel flag is sent as a decimal string after every line pair.
        this.addIntParam("cancelflag",cancelflag);

    }

}
