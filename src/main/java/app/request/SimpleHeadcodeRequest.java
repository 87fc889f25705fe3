/*
 * Builds a QUESTIONNAIRE_LIST request for the stored account under the display code; its reply is
 * parsed as a QuestionnaireList.
 */
package app.request;

import app.model.QuestionnaireList;
import jp.drabelio.android.cl_smart.CLApplication;

public class SimpleHeadcodeRequest extends ApiRequest {
    public SimpleHeadcodeRequest() {
        super(ApiCode.QUESTIONNAIRE_LIST);
        responseClass = QuestionnaireList.class;
        addCommonParams();
        addAccountId();
        addParam("headcode", CLApplication.instance.getDisplayCode());
    }
}
