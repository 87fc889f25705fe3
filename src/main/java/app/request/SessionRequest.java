/*
 * Builds a NOTICE_LIST request whose parameters depend on whether a user is known.
 */
package app.request;

import app.model.NoticeList;
import jp.drabelio.android.cl_smart.CLApplication;

public class SessionRequest extends ApiRequest {
    public SessionRequest() {
        super(ApiCode.NOTICE_LIST);
        responseClass = NoticeList.class;
        addCommonParams();

        // The account branch is taken when the user is authenticated, or when both the account id
        // and the display code are non-null; otherwise the company code and incorporate id are
        // sent.
        if (CLApplication.instance.getAppState().isAuthenticated() ||
                (CLApplication.instance.getAppState().getAccountId() != null && CLApplication.instance.getDisplayCode() != null)) {
            addAccountId();
            addParam("headcode", CLApplication.instance.getDisplayCode());
        } else {
            addParam("headcode", CLApplication.instance.getCompanyCode());
            addParam("incorporateid", CLApplication.instance.getAppState().getIncorporateId());
        }
    }
}
