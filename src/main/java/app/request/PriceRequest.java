/*
 * Builds the price POST for one sale line: slip identifiers, the line number, an active/inactive
 * status and a price string.
 */
package app.request;

import app.model.SaleDetail;
import app.model.Slip;

public class PriceRequest extends ApiRequest {

    /**
     * Values for the status argument, sent as "1" or "2".
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_INACTIVE = 2;

    public PriceRequest(String incorporateid, Slip slip, SaleDetail detail,int status,String price) {
        super(ApiCode.PRICE);

        this.addCommonParams();
        this.addParam("incorporateid",incorporateid);
        this.addParam("headcode",slip.headCode);
        this.addParam("busidate",slip.busiDate);
        this.addParam("storecode",slip.storeCode);
        this.addParam("slipno",slip.slipNo);
        this.addParam("seqno",slip.seqNo);
        this.addParam("slipseqno",slip.slipSeqNo);
        this.addIntParam("lineno", detail.lineNo);
        this.addIntParam("status", status);
        this.addParam("info_price",price);
    }
}
