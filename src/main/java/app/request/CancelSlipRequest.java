/*
 * Builds a cancel-slip POST with the incorporate ID, head and store codes from the chosen address,
 * a request date, time zone and cancel flag. No response class is set.
 */
package app.request;

import app.model.AddressSelections.AddressSelection;

public class CancelSlipRequest extends ApiRequest {

    public CancelSlipRequest(String incorporateId, AddressSelection sel, String date, String timezone, int cancelFlag) {
        super(ApiCode.CANCEL_SLIP);

        this.addCommonParams();
        this.addParam("incorporateid", incorporateId);

        // sel, sel.memberRank and sel.storeDetail must be non-null.
        this.addParam("headcode", sel.memberRank.headCode);
        this.addParam("storecode", sel.storeDetail.storeCode);
        this.addParam("requestdate", date);
        this.addParam("timezone", timezone);
        this.addIntParam("cancelflag", cancelFlag);

    }
}
