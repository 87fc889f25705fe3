/*
 * Builds the notice-list POST: common parameters, the stored account ID and three indexed entries
 * per notice flag.
 */
package app.request;

import java.util.List;

import app.model.MemberRank;

public class NoticeListRequest extends ApiRequest {


    public NoticeListRequest(List<MemberRank> members, boolean[] noticeFlags) {
        super(ApiCode.NOTICE_LIST);
        this.addCommonParams();
        this.addAccountId();
        // The loop runs over noticeFlags, so members needs at least as many entries or get throws
        // IndexOutOfBoundsException.
        for(int i=0; i<noticeFlags.length ; i++) {
            MemberRank m = members.get(i);
            this.addIndexedParam("heads",i,"incorporateid",m.incorporateId);
            this.addIndexedParam("heads", i, "headcode", m.headCode);
            // For example heads[0][notice] is sent as "1" or "0".
            this.addIndexedParam("heads",i,"notice",toFlag(noticeFlags[i]));
        }
    }
}
