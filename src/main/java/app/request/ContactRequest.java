/*
 * Builds the contact POST with incorporate ID, phone, mail address (sent as "emailaddress") and
 * head code. The reply is mapped into StoreInfo.
 */
package app.request;

import app.model.StoreInfo;

public class ContactRequest extends ApiRequest {

    public ContactRequest(String incorporateid, String phone, String mailaddress,String headcode){
        super(ApiCode.CONTACT);
        this.responseClass = StoreInfo.class;

        addCommonParams();
        addParam("incorporateid", incorporateid);
        addParam("phone", phone);
        addParam("emailaddress", mailaddress);
        addParam("headcode", headcode);

    }
}
