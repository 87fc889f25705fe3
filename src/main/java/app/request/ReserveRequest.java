package app.request;

import app.model.Receipt;
import app.model.SaleDetail;
import app.model.Slip;

public class ReserveRequest extends ApiRequest {
    public ReserveRequest(String incorporateid, Slip mSlip, Receipt reData, String reserveDate, String reserveTime) {
        super(ApiCode.RESERVE);
        this.addCommonParams();

        this.addParam("incorporateid", incorporateid);

        this.addParam("headcode", mSlip.headCode);
        this.addParam("storecode", mSlip.storeCode);
        this.addParam("busidate", mSlip.busiDate);
        this.addParam("slipno", mSlip.slipNo);
        this.addParam("seqno", mSlip.seqNo);
        this.addParam("slipseqno", mSlip.slipSeqNo);
        this.addParam("reservedate", reserveDate);
        this.addParam("reservetime", reserveTime);
        // The counter advances only for enabled lines, so the indexes of the sent lines are 0..n-1
        // and each lineno/tagno pair shares one.
        int i = 0;
        for(SaleDetail d : reData.saleBody) {
            if(d.enabled) {
                this.addIntParam(String.format("lineno[%d]", i),d.lineNo);
                this.addParam(String.format("tagno[%d]", i), d.tagNo);
                i++;
            }
        }
    }
}
