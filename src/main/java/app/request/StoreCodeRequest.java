/*
 * Builds a DELIVERY request for a chosen address selection; its reply is parsed as a Delivery.
 */
package app.request;

import app.model.AddressSelections;
import app.model.Delivery;

public class StoreCodeRequest extends ApiRequest {
    public StoreCodeRequest(String incorporateId, AddressSelections.AddressSelection selection) {
        super(ApiCode.DELIVERY);
        responseClass = Delivery.class;
        addCommonParams();
        addParam("incorporateid", incorporateId);
        // The selection, its memberRank and its storeDetail must all be non-null, because the
        // codes are read through them.
        addParam("headcode", selection.memberRank.headCode);
        addParam("storecode", selection.storeDetail.storeCode);
    }
}
