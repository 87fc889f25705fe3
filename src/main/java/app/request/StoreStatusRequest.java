/*
 * Builds the store-status POST from the chosen address's head and store codes. The incorporate ID
 * is read from app state, not passed in, and the reply is mapped into ShopDetail.
 */
package app.request;

import jp.drabelio.android.cl_smart.CLApplication;
import app.model.AddressSelections.AddressSelection;
import app.model.ShopDetail;

public class StoreStatusRequest extends ApiRequest {

    public StoreStatusRequest(AddressSelection addressSelection) {
        super(ApiCode.STORE_STATUS);
        this.responseClass = ShopDetail.class;

        this.addCommonParams();
        this.addParam("incorporateid", CLApplication.instance.getAppState().getIncorporateId());
        this.addParam("headcode", addressSelection.memberRank.headCode);
        this.addParam("storecode", addressSelection.storeDetail.storeCode);
    }

}
