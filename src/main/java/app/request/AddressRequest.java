/*
 * Builds an ADDRESS API request: the common parameters, then the incorporate id, postal code and
 * both address lines exactly as the caller passes them.
 */
package app.request;

public class AddressRequest extends ApiRequest {
    public AddressRequest(String incorporateId, String zip, String address1, String address2) {
        super(ApiCode.ADDRESS);
        addCommonParams();
        addParam("incorporateid", incorporateId);
        addParam("zip", zip);
        addParam("address1", address1);
        addParam("address2", address2);
    }
}
