/*
 * Builds the incorporate POST with the given incorporate ID; the reply is mapped into AddressData.
 */
package app.request;

import app.model.AddressData;

public class IncorporateRequest extends ApiRequest {

    public IncorporateRequest(String incorporateId) {
        super(ApiCode.INCORPORATE);

        this.responseClass = AddressData.class;

        this.addCommonParams();
        this.addParam("incorporateid",incorporateId);

    }
}
