/*
 * Builds the login POST: common parameters, the given account ID, the password under "pass" and
 * the app's company code as head code. No response class is set.
 */
package app.request;

import jp.drabelio.android.cl_smart.CLApplication;

public class LoginRequest extends ApiRequest {

    private static final String PARAM_PASS = "pass";
    private static final String PARAM_HEAD_CODE = "headcode";

    public LoginRequest(String accountid, String password) {
        super(ApiCode.LOGIN);
        this.addCommonParams();
        this.addAccountIdParam(accountid);
        this.addParam(LoginRequest.PARAM_PASS, password);
        this.addParam(LoginRequest.PARAM_HEAD_CODE,CLApplication.instance.getCompanyCode());
    }
}
