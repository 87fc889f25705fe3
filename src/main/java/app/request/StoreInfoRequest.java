package app.request;

import model.AddressInfo.AddressSelection;
import model.StoreList;

public class StoreInfoRequest extends ApiRequest {

    public StoreInfoRequest(String incorporateid, AddressSelection addressSelection) {
        super(ApiCode.STORE_INFO);
        // The response is mapped into StoreList.
        this.responseClass = StoreList.class;

        this.addCommonParams();
        this.addParam("incorporateid",incorporateid);
        // addressSelection, its member and its store must be non-null.
        this.addParam("headcode", addressSelection.member.headCode);
        this.addParam("storecode", addressSelection.store.storeCode);
    }
}
