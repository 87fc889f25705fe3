/*
 * Builds the token-update POST with OS version, model name and both tokens after the common
 * parameters.
 */
package app.request;

import jp.drabelio.android.cl_smart.CLApplication;

public class TokenRequest extends ApiRequest {


    public TokenRequest(String oldToken, String newToken) {
        super(ApiCode.TOKEN);
        this.addCommonParams();
        this.addOsVersion();
        this.addModelName();
        // The account ID is added only when the app state holds one.
        if(CLApplication.instance.getAppState().getAccountId() != null) {
            this.addAccountId();
        }
        // A null old token is sent as an empty string.
        this.addParam("old_token",(oldToken != null) ? oldToken : "");
        this.addParam("new_token",newToken);
        this.addParam("headcode", CLApplication.instance.getCompanyCode());
    }

}
