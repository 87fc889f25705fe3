/*
 * Builds the account-info POST: the common parameters plus a head code chosen by the FC flag. The
 * reply is mapped into OnlineStatus.
 */
package app.request;

import jp.drabelio.android.cl_smart.CLApplication;
import app.mapping.OnlineStatus;

// FCフラグが立っている場合はFCの会社コードを、そうでない場合は通常の会社コードを送る

public class AccountInfoRequest extends ApiRequest {

    public AccountInfoRequest() {
        super(ApiCode.ACCOUNT_INFO);
        this.responseClass = OnlineStatus.class;
        this.addCommonParams();
        this.addParam("headcode", CLApplication.instance.isFcFlagSet()?
                CLApplication.instance.getFcCompanyCode():CLApplication.instance.getCompanyCode());
    }
}
