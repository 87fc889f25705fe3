/*
 * Builds a PASSWORD_LOGIN request from an account id and password alone, with no headcode; its
 * reply is parsed as a StoreInfo.
 */
package app.request;

import app.model.StoreInfo;

@Deprecated
public class PasswordRequest extends ApiRequest {
    public PasswordRequest(String accountId, String password) {
        super(ApiCode.PASSWORD_LOGIN);
        responseClass = StoreInfo.class;
        addCommonParams();

        addAccountIdParam(accountId);
        addParam("pass", password);
    }
}
