/*
 * Builds a SALES_JOURNAL request for the page of the stored account's journal that begins at
 * startNumber. It keeps startNumber so that onParsed can stamp it onto the parsed SalesJournal.
 */
package app.request;

import parser.MappingParser;
import app.model.SalesJournal;
import jp.drabelio.android.cl_smart.CLApplication;

/**
 * Requests a specific chunk of a list, and "remembers" what chunk it asked for.
 */
public class NumberedListRequest extends ApiRequest {
    /**
     * Uses no status filter (-1) and null codes, so headcode falls back by flag and storecode is
     * sent empty.
     */
    public NumberedListRequest(int startNumber) {
        this(startNumber, -1, null, null);
    }
    public NumberedListRequest(int startNumber, int statusFilter, String headCode, String storeCode) {
        super(ApiCode.SALES_JOURNAL);
        responseClass = SalesJournal.class;
        addCommonParams();
        addAccountId();
        addIntParam("start_number", startNumber);

        // A null headCode becomes "" when the general flag is set, and the company code otherwise.
        if (headCode == null) {
            headCode = CLApplication.instance.isGeneralFlagSet() ? "" : CLApplication.instance.getCompanyCode();
        }
        addParam("headcode", headCode);
        addParam("storecode", storeCode == null ? "" : storeCode);
        addIntParam("status_filter", statusFilter);
        // Kept after the parameters are added, because onParsed runs later and has no access to
        // them.
        this.startNumber = startNumber;
    }

    /**
     * The cast holds because responseClass is SalesJournal; a null envelope or a null response is
     * skipped.
     */
    @Override
    public void onParsed(MappingParser.ParseResult envelope) {
        // Passes the requested start number on to the parsed journal.
        if (envelope != null && envelope.response != null) {
            ((SalesJournal)envelope.response).setPageNumber(startNumber);
        }
    }

    /**
     * Public and mutable; the constructor sets it.
     */
    public int startNumber;
}
