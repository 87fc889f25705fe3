/*
 * Builds a LOGIN request from an account id and password; its reply is parsed as
 * AddressSelections.
 */
package app.request;

import app.model.AddressSelections;
import jp.drabelio.android.cl_smart.CLApplication;

public class MemberLoginRequest extends ApiRequest {
    public MemberLoginRequest(String accountId, String password, String incorporateId) {
        super(ApiCode.LOGIN);
        responseClass = AddressSelections.class;
        addCommonParams();

        addAccountIdParam(accountId);
        addParam("pass", password);

        // The incorporate id is optional: when it is null, the parameter is left out altogether.
        if (incorporateId != null) addParam("incorporateid", incorporateId);

        addParam("headcode", CLApplication.instance.isFcFlagSet() ? CLApplication.instance.getFcCompanyCode() : CLApplication.instance.getCompanyCode());
    }

    /**
     * Adds the DEBUG_NEW_SHOPS integer to the parameters the constructor has already set.
     */
    public void setDebugNewShops(int flag) {
        addIntParam("DEBUG_NEW_SHOPS", flag);
    }
}
