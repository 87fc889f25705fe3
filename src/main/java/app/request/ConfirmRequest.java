/*
 * Builds the confirm POST with incorporate, confirm and account IDs and a head code. The reply is
 * mapped into AuthResponse.
 */
package app.request;

import app.model.AuthResponse;

public class ConfirmRequest extends ApiRequest {

    public ConfirmRequest(String incorporateid, String confirmid,String accountId,String headcode){
        super(ApiCode.CONFIRM);

        this.responseClass = AuthResponse.class;

        addCommonParams();
        addParam("incorporateid",incorporateid);
        addParam("confirmid",confirmid);
        addParam("accountid",accountId);
        addParam("headcode",headcode);
    }

}
