/*
 * Builds the company POST: common parameters plus the given head code and incorporate ID.
 */
package app.request;

public class CompanyRequest extends ApiRequest {

    public CompanyRequest(final String headCode, final String incorporateId) {
        super(ApiCode.COMPANY);
        this.addCommonParams();
        this.addParam("headcode", headCode);
        this.addParam("incorporateid",incorporateId);
    }
}
