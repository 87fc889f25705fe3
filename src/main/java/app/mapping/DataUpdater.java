/*
 * Keeps a wallet of Coupon2 records (its tickets) in shared preferences and merges it with lists
 * fetched from the server. The notice, questionnaire and coupon fetches each send one request and,
 * on success, mark matching items of the received list from the newest wallet's tickets, install
 * that list in CLApplication, prune the wallet with UpdateFilter and save it. History pages do the
 * same without pruning, and the banner fetch compares entries instead. refreshAllWith merges
 * received tickets into the newest wallet, saves it, marks all lists through applyAll and installs
 * it. The constructor subscribes to MainActivity.ON_RESUME_TAG so each resume runs refreshAll,
 * until unregister is called.
 */
package app.mapping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.MainActivity;

import app.model.AdSettings;
import app.model.Coupon;
import app.model.Coupon2;
import app.model.CouponList;
import app.model.CouponWallet;
import app.model.Notice;
import app.model.NoticeList;
import app.model.Questionnaire;
import app.model.QuestionnaireList;
import app.model.ApiResponse;
import app.model.SalesJournal;
import app.model.ServiceEntry;
import app.model.Slip;

import app.request.ApiRequest;
import app.request.CodeRequest;
import app.request.DefaultHeadcodeRequest;
import app.request.SessionRequest;
import app.request.SimpleHeadcodeRequest;
import app.request.NumberedListRequest;
import app.request.StatusRequest;

// データの一括更新処理クラス
public final class DataUpdater {
    /**
     * Preferences file read by loadStored and written by saveCoupons; the records sit under the
     * key held in prefKey.
     */
    public static final String PREF_NAME = "data.updater";

    // 更新リスナ
    public interface Callback {
        // 更新成功
        public void onSuccess();

        // 更新失敗
        public void onError(int errCode, String errMsg);
    }

    /**
     * Held so that unregister can remove it; unregister then sets it to null, which turns later
     * unregister calls into no-ops.
     */
    public BroadcastReceiver receiver;

    /// 再開イベントを受け取る
    public DataUpdater() {
        // The filter matches only the resume action, and registration goes through the application
        // instance rather than an activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity.ON_RESUME_TAG);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Every matching broadcast starts a fresh wallet request with no callback, so its
                // outcome is reported to no one.
                refreshAll();
            }
        };
        // バージョンに応じてレシーバー追加
        if(Build.VERSION.SDK_INT >= 33) { // TIRAMISU
            // From API 33 the overload with flags is used; RECEIVER_EXPORTED lets broadcasts from
            // other apps reach this receiver as well.
            CLApplication.instance.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
        else {
            CLApplication.instance.registerReceiver(receiver, filter);
        }
    }

    // 全てのデータを更新する
    public int refreshAll(final Callback callback) {
        // The returned number is the CodeRequest's getCode value, read right after send.
        return refreshAllWith(true, callback);
    }

    public int refreshAll() {
        return refreshAll(null);
    }

    // 待受クーポン一覧を取得して保存済みの一覧とマージする
    public int refreshAllWith(boolean now, final Callback callback) {
        // 待受クーポン一覧を取得する
        CodeRequest request = new CodeRequest();
        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(final ApiRequest req, final ApiResponse res) {
                // The cast assumes CodeRequest answers with a CouponWallet; any other type throws
                // here.
                CouponWallet updates = (CouponWallet) res;

                // 現在の一覧とマージする
                CouponWallet news = merge(updates);
                // Saving before applyAll also removes expired tickets from news.tickets, since
                // saveCoupons deletes them in place.
                saveCoupons(news);
                // Sets unread marks and caches on the history, notice, coupon and questionnaire
                // lists from the merged wallet before it becomes the newest list.
                applyAll(news);

                // 世代交代する
                CLApplication.instance.setNewestList(news);

                // 通知
                if(callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ApiRequest req, int res, String message) {
                if(callback != null) {
                    callback.onError(res, message);
                }
            }
        });
        return request.getCode();
    }

    // メッセージを全て取得する
    public int fetchNotices() {
        return fetchNotices(null);
    }

    // メッセージを全て取得する
    public int fetchNotices(final Callback callback) {
        // メッセージ一覧を取得する
        SessionRequest request = new SessionRequest();
        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(final ApiRequest req, final ApiResponse res) {
                NoticeList updates = (NoticeList) res;

                // Marks are placed on the received list while it is still detached, so
                // setNoticeList installs it already marked.
                applyNoticeTickets(CLApplication.instance.getNewestList(), updates);
                // 世代交代する
                CLApplication.instance.setNoticeList(updates);

                // 変化したデータを削除する
                UpdateFilter filter = new UpdateFilter(CLApplication.instance.getNewestList());
                // UpdateFilter holds the very wallet getNewestList returns, so pruning edits the
                // newest wallet in place; saveCoupons then persists it and drops expired tickets.
                CouponWallet news = filter.pruneNotices(updates);
                saveCoupons(news);

                // 通知
                if(callback != null)
                    callback.onSuccess();
            }

            // Nothing was received, so the waiting flag cleared here belongs to the notice list
            // already installed.
            @Override
            public void onError(ApiRequest req, int res, String message) {
                // 待ち時間を無くす
                CLApplication.instance.getNoticeList().loaded = false;

                if(callback != null) {
                    callback.onError(res, message);
                }
            }
        });
        return request.getCode();
    }

    // アンケートを全て取得する
    public int fetchQuestionnaires() {
        return fetchQuestionnaires(null);
    }

    // アンケートを全て取得する
    public int fetchQuestionnaires(final Callback callback) {
        // アンケート一覧を取得する
        SimpleHeadcodeRequest request = new SimpleHeadcodeRequest();
        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(final ApiRequest req, final ApiResponse res) {
                QuestionnaireList updates = (QuestionnaireList) res;

                // Same order as fetchNotices: apply marks, swap in the list, then prune tickets whose
                // questionnaire is gone or already answered.
                applyQuestionnaireTickets(CLApplication.instance.getNewestList(), updates);
                // 世代交代する
                CLApplication.instance.setQuestionList(updates);

                // 変化したデータを削除する
                UpdateFilter filter = new UpdateFilter(CLApplication.instance.getNewestList());
                // Edits the newest wallet in place, as in fetchNotices.
                CouponWallet news = filter.pruneQuestionnaires(updates);
                saveCoupons(news);

                // 通知
                if(callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(ApiRequest req, int res, String message) {
                // 待ち時間を無くす
                CLApplication.instance.getQuestionList().loaded = false;

                if(callback != null) {
                    callback.onError(res, message);
                }
            }
        });
        return request.getCode();
    }

    // バナー情報を全て取得する
    public int fetchBanners() {
        return fetchBanners(null);
    }

    // バナー情報を全て取得する
    public int fetchBanners(final Callback callback) {
        // バナー情報を取得する
        StatusRequest request = new StatusRequest();
        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(final ApiRequest req, final ApiResponse res) {
                // May be null; that case is replaced by AdSettings.create() below.
                AdSettings update = (AdSettings) res;

                // Entries of the banner data currently installed, used to decide whether the
                // received banner counts as changed.
                ArrayList<ServiceEntry> list =
                        CLApplication.instance.getBannerData().entries;
                if(update == null || update.banner == null) {
                    if(callback != null)
                        callback.onSuccess();
                }
                if(update == null)
                    update = AdSettings.create();
                // 手元の項目が無いか、バナー側に無い項目があれば更新ありとする
                update.banner.updated = list.size() <= 0;
                // Worked case: held entries A and B, received banner with A and C: B is not found,
                // so updated becomes true; a received A, B and C finds both and leaves it false,
                // since only held entries missing from the new banner count. An empty held list
                // sets it true before the loop.
                for(ServiceEntry entry : list) {
                    if(update.banner.findEntry(entry) == null)
                    {
                        update.banner.updated = true;
                        break;
                    }
                }

                // 広告設定を更新する
                CLApplication.instance.setAdSettings(update);

                // データ更新通知
                CLApplication.sendAppBroadcast(CLApplication.TOPNEWS_UPDATE);

                // 通知
                if(callback != null)
                    callback.onSuccess();
            }

            // Clears the coupon list's locked flag, the same flag fetchCoupons clears on its own
            // error.
            @Override
            public void onError(ApiRequest req, int res, String message) {
                // 待ち時間を無くす
                CLApplication.instance.getCouponList().locked = false;

                if(callback != null) {
                    callback.onError(res, message);
                }
            }
        });
        return request.getCode();
    }

    // 入力待ちを消す
    public void clearPending() {
        // Works on the installed newest wallet itself, so everything reading it sees no tickets
        // afterwards and the stored set is replaced by an empty one.
        CouponWallet news = CLApplication.instance.getNewestList();
        news.tickets.clear();
        news.regroup();
        saveCoupons(news);
    }

    // フル更新する
    public int requestNextPage() {
        // Passes the record count as the start number, so it equals MODE_FULL (1) only when one
        // record is held.
        return requestHistoryFrom(CLApplication.instance.getHistoryList().getRecordCount());
    }

    // フル更新する
    public int requestNextPage(int statusFilter, String headCode, String storeCode) {
        // Uses the held record count as start number; a count of exactly MODE_FULL makes
        // requestHistoryPage replace the history instead of appending.
        return requestHistoryPage(CLApplication.instance.getHistoryList().getRecordCount(), statusFilter, headCode, storeCode, null);
    }

    /**
     * Preference key shared by loadStored and saveCoupons.
     */
    public static String prefKey = "newest";
    /**
     * Start number that makes requestHistoryPage replace the whole history instead of appending to
     * it.
     */
    public static final int MODE_FULL = 1;

    // 保存されたクーポンリストを戻す
    public CouponWallet loadStored() {
        // A fresh wallet; it stays empty when nothing was stored.
        CouponWallet local = new CouponWallet();

        SharedPreferences pref = CLApplication.instance.getSharedPreferences(PREF_NAME, 0);

        // 保存されたデータを読み出す
        Set<String> records = pref.getStringSet(prefKey, null);
        // Null when the key was never written, in which case nothing is saved either.
        if(records != null){
            // Each stored string goes back through addTicket, and classify runs once after all are
            // added.
            for(String record : records)
                local.addTicket(record);
            local.classify();
            // 有効期限を調べる
            saveCoupons(local);
        }

        return local;
    }

    // 現在の一覧と受信した一覧をマージする
    public final CouponWallet merge(CouponWallet local) {
        // Worked case: newest wallet with keys a and b, received wallet with b and c: merged gets
        // a and b from the newest wallet, then c; the received b is skipped, so the held copy of a
        // duplicate wins.
        final CouponWallet merged = new CouponWallet();

        // 現在の一覧を先に入れる
        Set<String> added = new HashSet<String>();
        // The same Coupon2 objects are added, not copies, so the merged wallet shares them with
        // the newest list.
        for(Coupon2 t : CLApplication.instance.getNewestList().tickets)
        {
            added.add(t.getKey());
            merged.tickets.add(t);
        }
        for(Coupon2 t2 : local.tickets)
        {
            // 未登録のものを追加する
            if(!added.contains(t2.getKey()))
                merged.tickets.add(t2);
        }
        merged.regroup();

        return  merged;
    }

    // 現在の一覧を保存して反映する
    public void disableEntry(Coupon2 entry) {
        // Differs from enableEntry only in the second argument passed to updateNewestList.
        CouponWallet news = CLApplication.instance.getNewestList();
        // 期限切れを削除する
        saveCoupons(news);
        CLApplication.instance.updateNewestList(news, false, false);
    }

    // 現在の一覧を保存して反映する
    public void enableEntry(Coupon2 entry) {
        CouponWallet news = CLApplication.instance.getNewestList();
        // 期限切れを削除する
        saveCoupons(news);
        CLApplication.instance.updateNewestList(news, true, false);
    }

    // 折り込みクーポンの状態を更新する
    public final void applyCouponTickets(CouponWallet updates, CouponList coupons) {
        // クーポン折込の一覧
        ArrayList<Coupon2> tickets = updates.typeThreeTickets;

        // キャッシュを初期化する
        coupons.stateCache.clear();
        // With no type-three tickets only the cache is cleared, and each coupon's startDateValid
        // keeps whatever value it had.
        if(tickets.size() > 0) {
            // 待ち受けの状態検索マップを作る
            HashMap<String, Coupon> found = new HashMap<String, Coupon>();
            for(Coupon c : coupons.coupons)
            {
                c.startDateValid = false;
                // Coupons are keyed in the form Coupon2.getKey is compared with below: type 3,
                // head code, a null third part and coupon id; a later coupon with the same key
                // replaces an earlier one in the map.
                found.put(Coupon2.formatKey(3, c.headCode, null, c.couponId), c);
            }
            // 未確認のクーポンに未読を表示する
            for(Coupon2 t : tickets){
                String key = t.getKey();
                // Only unchecked tickets mark a coupon; a checked ticket leaves its flag false
                // after the reset above.
                if(found.containsKey(key) && !t.isChecked()) {
                    Coupon c = found.get(key);
                    coupons.stateCache.put(c, t);
                    c.startDateValid = true;
                }
            }
        }
    }

    // 内訳の情報を適用する
    public final void applySlipTickets(CouponWallet updates, SalesJournal journal) {
        // 内訳折込の一覧
        ArrayList<Coupon2> tickets = updates.typeOneTickets;

        // キャッシュを初期化する
        journal.cache.clear();
        if(tickets.size() > 0) {
            // 受信データの状態検索マップを作る
            HashMap<String, Slip> found = new HashMap<String, Slip>();
            for(Slip c : journal.headers)
            {
                c.finishCheck = false;
                // Slips are keyed by Coupon2.keyOf and matched against getFullKey, not getKey as
                // the other apply methods use.
                found.put(Coupon2.keyOf(c), c);
            }
            // 未確認の内訳に未読を表示する
            for(Coupon2 t : tickets){
                String key = t.getFullKey();
                if(found.containsKey(key) && !t.isChecked()) {
                    Slip c = found.get(key);
                    journal.cache.put(c, t);
                    c.finishCheck = true;
                }
            }
        }
    }

    // 折込を全て適用する
    public void applyAll(CouponWallet updates) {
        // Each list draws on its own ticket group of the wallet: type one for history, two for
        // notices, three for coupons, four for questionnaires.
        applySlipTickets(updates, CLApplication.instance.getHistoryList());

        applyNoticeTickets(updates, CLApplication.instance.getNoticeList());

        applyCouponTickets(updates, CLApplication.instance.getCouponList());

        applyQuestionnaireTickets(updates, CLApplication.instance.getQuestionList());
    }

    // メッセージ折込を適用する
    public final void applyNoticeTickets(CouponWallet updates, NoticeList notices) {
        // メッセージ折込の一覧
        ArrayList<Coupon2> tickets = updates.typeTwoTickets;

        // キャッシュを初期化する
        if(notices != null)
            notices.noticeCache.clear();
        // Same scheme as applyCouponTickets, with type 2 keys and the read flag.
        if(tickets.size() > 0) {
            // 受信データの状態検索マップを作る
            HashMap<String, Notice> found = new HashMap<String, Notice>();
            for(Notice n : notices.notices)
            {
                n.read = false;
                found.put(Coupon2.formatKey(2, n.headCode, null, n.infoId), n);
            }
            // 未確認のメッセージに未読を表示する
            for(Coupon2 t : tickets){
                String key = t.getKey();
                if(found.containsKey(key) && !t.isChecked()) {
                    Notice n = found.get(key);
                    notices.noticeCache.put(n, t);
                    n.read = true;
                }
            }
        }
    }

    // アンケート折込を適用する
    public final void applyQuestionnaireTickets(CouponWallet updates, QuestionnaireList questionnaires) {
        // アンケート折込の一覧
        ArrayList<Coupon2> tickets = updates.typeFourTickets;

        // キャッシュを初期化する
        questionnaires.questionCache.clear();
        // Same scheme again, with type 4 keys built from questionId.
        if(tickets.size() > 0) {
            // 受信データの状態検索マップを作る
            HashMap<String, Questionnaire> found = new HashMap<String, Questionnaire>();
            for(Questionnaire c : questionnaires.questionnaires)
            {
                c.read = false;
                found.put(Coupon2.formatKey(4, c.headCode, null, c.questionId), c);
            }
            // 未確認のアンケートに未読を表示する
            for(Coupon2 t : tickets){
                String key = t.getKey();
                if(found.containsKey(key) && !t.isChecked()) {
                    Questionnaire c = found.get(key);
                    questionnaires.questionCache.put(c, t);
                    c.read = true;
                }
            }
        }
    }

    // 有効期限内のクーポンを保存し、期限切れを削除する
    public final void saveCoupons(CouponWallet updates) {
        // 現時刻
        long now = Calendar.getInstance().getTimeInMillis();

        // A set, so two tickets with identical record strings are stored once.
        HashSet<String> rows = new HashSet<String>();

        // 有効なデータを保存する
        for(int i = updates.tickets.size() - 1; i >= 0; i--)
        {
            // Walking from the end lets remove(i) shift only entries already visited; with three
            // tickets and index 1 expired, index 0 is still reached next.
            Coupon2 t = updates.tickets.get(i);
            // The test is strict: a ticket whose expiration time equals now is removed.
            if(t.getExpirationTime() > now)
                rows.add(t.toRecord());
            else
                updates.tickets.remove(i); // 期限切れを削除する
        }

        // The commit below writes synchronously and replaces the whole stored set with rows.
        SharedPreferences pref = CLApplication.instance.getSharedPreferences(PREF_NAME, 0);

        // 同期して保存を完了する
        pref.edit().putStringSet(prefKey, rows).commit();
    }

    // 終了処理を行う
    public void unregister() {
        if(receiver != null) {
            CLApplication.instance.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    // 全てのデータを更新する
    public void refreshEverything() {
        // 内訳の情報を取得する
        requestHistory();

        // メッセージ一覧を取得する
        fetchNotices();

        // クーポン一覧を取得する
        fetchCoupons();

        // アンケート一覧を取得する
        fetchQuestionnaires();

        // 待受クーポン一覧を取得する
        refreshAll();
    }

    // クーポン一覧を取得する
    public int fetchCoupons() {
        return fetchCoupons(null);
    }

    public int fetchCoupons(final Callback callback) {
        // クーポン一覧を取得する
        DefaultHeadcodeRequest request = new DefaultHeadcodeRequest();
        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(ApiRequest req, ApiResponse res) {
                // The cast assumes DefaultHeadcodeRequest answers with a CouponList.
                CouponList updates = (CouponList) res;

                // 折込情報を反映する
                applyCouponTickets(CLApplication.instance.getNewestList(), updates);
                // 世代交代する
                CLApplication.instance.setCouponList(updates);

                // 変化したデータを削除する
                UpdateFilter filter = new UpdateFilter(CLApplication.instance.getNewestList());
                // Edits the newest wallet in place, removing coupon tickets for the current coupon
                // head code whose coupon is gone or used.
                CouponWallet news = filter.pruneCoupons(updates);
                saveCoupons(news);

                // 通知
                if(callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(ApiRequest req, int res, String message) {
                // 待ち時間を無くす
                CLApplication.instance.getCouponList().locked = false;

                if(callback != null) {
                    callback.onError(res, message);
                }
            }
        });

        return request.getCode();
    }

    // 内訳リストを取得する
    public int requestHistory() {
        // Start number MODE_FULL, so the answer replaces the history.
        return requestHistoryFrom(MODE_FULL);
    }

    // 内訳一覧を取得する
    public final int requestHistoryFrom(int startNumber) {
        // -1 and nulls mean no status filter, head code or store code are sent.
        return requestHistoryPage(startNumber, -1, null, null, null);
    }

    // 内訳一覧を取得する
    public int requestFilteredHistory(int startNumber, int statusFilter, String headCode, String storeCode) {
        return requestHistoryPage(startNumber, statusFilter, headCode, storeCode, null);
    }

    // 内訳一覧を取得する
    public int requestHistoryPage(final int startNumber, final int statusFilter, final String headCode, final String storeCode, final Callback callback) {
        // The filters are final so the success path can record them on the received journal
        // through startSession.
        NumberedListRequest request = new NumberedListRequest(startNumber, statusFilter, headCode, storeCode);
        // 取得リスナを設定する
        request.send(new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(final ApiRequest req, final ApiResponse res) {
                SalesJournal updates = (SalesJournal) res;
                updates.startSession(statusFilter, headCode, storeCode);
                // A full answer replaces the history; any other start number appends to it, and marks are
                // then applied to the whole combined list.
                if(startNumber == MODE_FULL) {
                    // 全件受信の場合は置き換える
                    applySlipTickets(CLApplication.instance.getNewestList(), updates);
                    // The received journal is installed only after its marks are set.
                    CLApplication.instance.setHistoryList(updates);
                } else {
                    CLApplication.instance.addHistoryList(updates);
                    // applySlipTickets clears the journal's cache first, so it runs on the
                    // combined history rather than only on the appended page.
                    applySlipTickets(CLApplication.instance.getNewestList(), CLApplication.instance.getHistoryList());
                }

                UpdateFilter filter = new UpdateFilter(CLApplication.instance.getNewestList());
                // keepSlips returns the list unchanged, so this only saves and trims expired
                // tickets.
                CouponWallet news = filter.keepSlips(CLApplication.instance.getHistoryList());
                saveCoupons(news);

                if(callback != null)
                    callback.onSuccess();
            }

            // Nothing was received, so the fresh flag cleared belongs to the history already
            // installed.
            @Override
            public void onError(ApiRequest req, int res, String message) {
                // 待ち時間を無くす
                CLApplication.instance.getHistoryList().fresh = false;

                if(callback != null) {
                    callback.onError(res, message);
                }
            }
        });
        return request.getCode();
    }
}
