/*
 * Builds the shop-info POST with head code, store code and incorporate ID after the common
 * parameters. The reply is mapped into StoreInfo.
 */
package app.request;

import app.model.StoreInfo;

// 店舗取得，問い合わせ
public class ShopInfoRequest extends ApiRequest {

    private static final String PARAM_HEAD_CODE = "headcode";
    private static final String PARAM_STORE_CODE = "storecode";

    public ShopInfoRequest(String headcode, String storecode, String incorporateid) {
        super(ApiCode.SHOP_INFO);
        this.responseClass = StoreInfo.class;

        this.addCommonParams();
        addParam(PARAM_HEAD_CODE,headcode);
        addParam(PARAM_STORE_CODE, storecode);
        addParam("incorporateid",incorporateid);
    }
}
