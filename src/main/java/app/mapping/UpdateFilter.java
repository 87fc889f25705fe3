/*
 * Removes, in place, tickets of the wallet it was built with whose target no longer qualifies in a
 * freshly fetched list. Each prune method looks only at one ticket type with a headCode equal to
 * the application's current head code for that kind, leaves all other tickets untouched, regroups
 * and returns the same wallet object. keepSlips changes nothing.
 */
package app.mapping;

import java.util.Iterator;

import jp.drabelio.android.cl_smart.CLApplication;

import app.model.Coupon;
import app.model.Coupon2;
import app.model.CouponList;
import app.model.CouponWallet;
import app.model.NoticeList;
import app.model.Questionnaire;
import app.model.QuestionnaireList;
import app.model.SalesJournal;

public class UpdateFilter {
    /**
     * The wallet itself, not a copy, so removals are seen by everything holding it.
     */
    public CouponWallet snapshot;
    public UpdateFilter(CouponWallet list) {
        snapshot = list;
    }

    // クーポン折込の整合性チェック
    public CouponWallet pruneCoupons(CouponList result) {
        // 条件を満たすデータを消す
        for(Iterator<Coupon2> it = snapshot.tickets.iterator(); it.hasNext();) {
            // Worked case: a type-3 ticket for the current head code stays only when result finds
            // its coupon and usedFlag is false; an unfound or used coupon removes it, and tickets
            // of another head code stay. headCode must be non-null on type-3 tickets.
            Coupon2 c = it.next();
            // クーポン折込を特定する
            if(c.ticketType != 3)
                continue;
            // 店舗が合うかを調べる
            if(!c.headCode.equals(CLApplication.instance.getCouponHeadCode()))
                continue;
            // 実際にクーポンがあるかを調べる
            Coupon c2 = result.findCoupon(c);
            if(c2 != null && !c2.usedFlag)
                continue;
            // 該当しない折込を消す
            it.remove();
        }

        // 再分類する
        snapshot.regroup();

        return snapshot;
    }

    // 内訳の確認（一覧はそのまま返す）
    public CouponWallet keepSlips(SalesJournal result) {
        if(result.endOfDay && !result.hasSession()) {
            return snapshot;
        }
        return snapshot;
    }

    // メッセージ折込の整合性チェック
    public CouponWallet pruneNotices(NoticeList result) {
        // 条件を満たすデータを消す
        for(Iterator<Coupon2> it = snapshot.tickets.iterator(); it.hasNext();) {
            // Notices have no used state, so a ticket stays whenever findNotice returns a match.
            Coupon2 c = it.next();
            // メッセージ折込を特定する
            if(c.ticketType != 2)
                continue;
            // 店舗が合うかを調べる
            if(!c.headCode.equals(CLApplication.instance.getNoticeHeadCode()))
                continue;
            // 該当のお知らせ折込を探す
            if(result.findNotice(c) != null)
                continue;
            // 該当しない折込を消す
            it.remove();
        }

        // 再分類する
        snapshot.regroup();

        return snapshot;
    }

    // アンケート折込の整合性チェック
    public CouponWallet pruneQuestionnaires(QuestionnaireList result) {
        // 条件を満たすデータを消す
        Iterator<Coupon2> it = snapshot.tickets.iterator();
        while(it.hasNext()) {
            Coupon2 c = it.next();
            // アンケート折込を特定する
            if(c.ticketType != 4)
                continue;
            // 店舗が合うかを調べる
            if(!c.headCode.equals(CLApplication.instance.getQuestionHeadCode()))
                continue;
            // An answered questionnaire removes its ticket just as a missing one does.
            Questionnaire c2 = result.findQuestion(c);
            if(c2 != null && !c2.answered)
                continue;
            // 該当しない折込を消す
            it.remove();
        }

        // 再分類する
        snapshot.regroup();

        return snapshot;
    }
}
