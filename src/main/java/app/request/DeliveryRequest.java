package app.request;

import app.model.CheckResult;
import app.model.Receipt;
import app.model.SaleDetail;
import app.model.Slip;

public class DeliveryRequest extends ApiRequest {



    public DeliveryRequest(String incorporateid, Slip mSlip, Receipt reData, String lockerDate, int cancelflag) {
        super(ApiCode.DELIVERY);
        this.responseClass = CheckResult.class;
        this.addCommonParams();

        this.addParam("incorporateid", incorporateid);

        this.addParam("headcode", mSlip.headCode);
        this.addParam("storecode", mSlip.storeCode);
        this.addParam("busidate", mSlip.busiDate);
        this.addParam("slipno", mSlip.slipNo);
        this.addParam("seqno", mSlip.seqNo);
        this.addParam("slipseqno", mSlip.slipSeqNo);
        this.addParam("requestdate", lockerDate);

        // Only enabled lines are sent, indexed without gaps, so lineno[i] and tagno[i] stay
        // paired.
        int i = 0;
        for(SaleDetail d : reData.saleBody) {
            if(d.enabled) {
                // Uses the default-locale String.format, unlike addIndexedParam.
                this.addIntParam(String.format("lineno[%d]", i),d.lineNo);
                this.addParam(String.format("tagno[%d]",i),d.tagNo);
                i++;
            }
        }
        this.addIntParam("cancelflag",cancelflag);

    }

}
