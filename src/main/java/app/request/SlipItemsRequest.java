/*
 * Builds the slip-items POST: the incorporate ID, head and store codes from the chosen address, a
 * date, a time zone and the cancel flag. When not cancelling, it also sends each item's slip
 * fields.
 */
package app.request;

import java.util.Map;

import app.model.AddressSelections.AddressSelection;
import app.model.Delivery.DeliveryDetail;

public class SlipItemsRequest extends ApiRequest {

    public SlipItemsRequest(String incorporateId, AddressSelection sel, String date, String timezone, int cancelFlag, Map<String,DeliveryDetail> items) {
        super(ApiCode.SLIP_ITEMS);
        this.addCommonParams();
        this.addParam("incorporateid", incorporateId);

        this.addParam("headcode", sel.memberRank.headCode);
        this.addParam("storecode", sel.storeDetail.storeCode);
        this.addParam("requestdate", date);
        this.addParam("timezone", timezone);
        this.addIntParam("cancelflag", cancelFlag);
        // Items are sent only when cancelFlag is 0; any other value sends none.
        if(cancelFlag == 0){
            int i = 0;
            // Indices follow the map's key iteration order, which the caller's Map implementation
            // decides. Keys serve only for lookup.
            for(String key : items.keySet()) {
                DeliveryDetail item = items.get(key);
                // Each item gives six keys, e.g. item[0][busidate] through item[0][lineno].
                this.addIndexedParam("item",i,"busidate",item.busiDate);
                this.addIndexedParam("item",i,"slipno",item.slipNo);
                this.addIndexedParam("item",i,"seqno",item.seqNo);
                this.addIndexedParam("item",i,"slipseqno",item.slipSeqNo);
                this.addIndexedParam("item",i,"tagno",item.tagNo);
                this.addIndexedParam("item",i,"lineno",item.lineNo);
                i++;

            }
        }
    }
}
