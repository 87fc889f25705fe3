/*
 * Builds the store POST: common parameters, the stored account ID, then incorporate ID, head code
 * and store code. The reply is mapped into StoreInfo.
 */
package app.request;

import app.model.StoreInfo;

public class StoreRequest extends ApiRequest {

    private static final String PARAM_HEAD_CODE = "headcode";
    private static final String PARAM_STORE_CODE = "storecode";
    private static final String PARAM_INCORPORATE_ID = "incorporateid";

    public StoreRequest(String incorporateid,String headCode,String storeCode) {
        super(ApiCode.STORE);
        this.responseClass = StoreInfo.class;
        addCommonParams();
        addAccountId();
        addParam(StoreRequest.PARAM_INCORPORATE_ID,incorporateid);
        addParam(StoreRequest.PARAM_HEAD_CODE, headCode);
        addParam(StoreRequest.PARAM_STORE_CODE, storeCode);
    }

}
