/*
 * Builds the store-info POST from the incorporate ID and the head and store codes of the chosen
 * address.
 */
package app.request;

import app.model.AddressSelections.AddressSelection;
import app.model.PickupBooking;

public class StoreInfoRequest extends ApiRequest {

    public StoreInfoRequest(String incorporateid, AddressSelection addressSelection) {
        super(ApiCode.STORE_INFO);
        // The response is mapped into PickupBooking.
        this.responseClass = PickupBooking.class;

        this.addCommonParams();
        this.addParam("incorporateid",incorporateid);
        this.addParam("headcode", addressSelection.memberRank.headCode);
        this.addParam("storecode", addressSelection.storeDetail.storeCode);
    }
}
