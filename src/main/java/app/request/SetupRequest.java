/*
 * Builds a SETUP request from values the caller supplies; its reply is parsed as a StoreInfo.
 * Nothing here is read from CLApplication.
 */
package app.request;

import app.model.StoreInfo;

public class SetupRequest extends ApiRequest {
    public SetupRequest(
            String headCode,
            String storeCode,
            String incorporateId,
            String phone,
            String accountId,
            String password) {
        super(ApiCode.SETUP);
        responseClass = StoreInfo.class;
        addCommonParams();
        addParam("headcode", headCode);
        addParam("storecode", storeCode);
        addParam("incorporateid", incorporateId);
        addParam("phone", phone);
        // The account id goes through addAccountIdParam, the same call the login requests use.
        addAccountIdParam(accountId);
        addParam("pass", password);
    }
}
