/*
 * Holds app-wide state: codes and flags read from resources, and the user data, history, notice,
 * coupon, questionnaire, newest, ad and beacon objects, each saved by Java serialization to its
 * own private file. A setter that replaces one of these writes its file and then broadcasts an
 * action built by tagFor, so registered screens can refresh. loadAllAsync reads the files back on
 * a worker thread and finishes on the main thread. onCreate must run first: it sets the static
 * instance that sendAppBroadcast uses and creates the defaults that the save methods dereference.
 * Failed requests wait as a pending status until a MainActivity is attached.
 */
package jp.drabelio.android.cl_smart;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import app.ui3.BitmapCache;
import theme.ThemeColors;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import app.mapping.DataUpdater;

import app.model.AdSettings;
import app.model.AdSlot;
import app.model.AddressSelections;
import app.model.ApiResponse;
import app.model.BeaconData;
import app.model.CouponList;
import app.model.CouponWallet;
import app.model.NoticeList;
import app.model.QuestionnaireList;
import app.model.SalesJournal;

import app.request.ApiRequest;

public final class CLApplication extends Application {
    public static final String BANNER_LIST_FILE = "banner_list.dat";
    public static final String BEACON_DATA_FILE = "beacon_data.dat";
    /**
     * Each update action is built by tagFor; this one is
     * "app.mapping.DataUpdater#update.beacon_data".
     */
    public static final String BEACON_UPDATE = tagFor(DataUpdater.class, "update.beacon_data");
    /**
     * Only setLoading and clearLoading change it; being static, it is shared by every caller in
     * the process.
     */
    public static boolean loading = false;
    /**
     * Assigned at the start of onCreate; sendAppBroadcast and getColorHelper dereference it, so
     * calling them before that throws NullPointerException.
     */
    public static CLApplication instance;
    /**
     * The load and save methods spell the file names out as literals rather than using these
     * constants, so a rename has to change both, and files already on disk keep the old name.
     */
    public static final String COUPON_LIST_FILE = "coupont_list.dat";
    public static final String COUPON_UPDATE = tagFor(DataUpdater.class, "update.coupons");
    public static final String GCM_RECEIVED = tagFor(MainActivity.class, "gcm.received");
    public static final String HISTORY_LIST_FILE = "history_list.dat";
    public static final String HISTORY_UPDATE = tagFor(DataUpdater.class, "update.histories");
    public static final String NEWEST_LIST_FILE = "newest_list.dat";
    public static final String NEWEST_UPDATE = tagFor(DataUpdater.class, "update.newests");
    public static final String NOTICE_LIST_FILE = "notice_list.dat";
    public static final String NOTICE_UPDATE = tagFor(DataUpdater.class, "update.notices");
    public static final String POPUP_LIST_FILE = "popup_list.dat";
    public static final String QUESTION_UPDATE = tagFor(DataUpdater.class, "update.questions");
    public static final String QUESTION_LIST_FILE = "question_list.dat";
    public static final String TAG = CLApplication.class.getName();
    public static final String TOPNEWS_UPDATE = tagFor(DataUpdater.class, "update.topnews");
    public static final String USER_DATA_FILE = "user_data.dat";
    public static final String USER_DATA_UPDATE = tagFor(DataUpdater.class, "update.user_data");
    /**
     * Only suspend and resume change it, and isSuspended reads it.
     */
    public static boolean suspended = false;
    /**
     * Null until setBeaconData is called; saveBeaconData writes whatever it holds, null included.
     */
    public BeaconData beaconData;
    /**
     * Starts from appState's barcode flag in onCreate and is copied back to that flag by setReady.
     */
    public boolean ready;

    public ThemeColors colorHelper;
    public String companyCode;

    public String fcCompanyCode;
    public CouponWallet newestList;
    public QuestionnaireList questionList;

    public String noticeHeadCode;

    public String questionHeadCode;

    public String couponHeadCode;

    public int selectedShopIndex = -1;
    public String displayCode;
    public HashMap<String, String> registrationMessages;
    public BitmapCache bitmapCache;
    public DataUpdater updateHelper;
    public CLSmartManager appState;
    public BroadcastReceiver statusReceiver;
    public MainActivity mainActivity;

    /**
     * Zero means no status is waiting; the receiver sets it and deliverPendingStatus resets it
     * after the dialog is shown.
     */
    public int pendingStatusCode;

    /**
     * Not cleared after delivery; the next failure overwrites it.
     */
    public String pendingStatusMessage;
    public AdSettings adSettings;
    public CouponList couponList;
    public NoticeList noticeList;
    public SalesJournal historyList;
    public AddressSelections userData;
    public boolean generalFlag = false, fcFlag = false;
    /**
     * Until onCreate runs this holds the resource id as a number, not a size; onCreate replaces it
     * with the size in sp.
     */
    public float fontSize = R.dimen.font_size_l;
    public boolean historyVisible = false;
    /** Set when the member registers another shop's card. */
    public boolean shopRegistered;
    public boolean appBarVisible = true;
    /** Asks the history list to clear its filter on its next start. */
    public boolean filterResetRequested;
    /** The account id a member typed before confirming it by phone. */
    public String accountId;
    public boolean topNewsFlag = true;

    public static boolean isLoading() {
        return CLApplication.loading;
    }

    public static boolean isSuspended() {
        return CLApplication.suspended;
    }

    public static void clearLoading() {
        CLApplication.loading = false;
    }

    public static void setLoading() {
        CLApplication.loading = true;
    }

    /**
     * Joins the class name, '#' and the event; with DataUpdater and "update.coupons" it gives
     * "app.mapping.DataUpdater#update.coupons", the COUPON_UPDATE action.
     */
    public static String tagFor(Class<?> clazz, String event) {
        return new StringBuffer(clazz.getName()).append('#').append(event).toString();
    }

    public static void suspend() {
        CLApplication.suspended = true;
    }

    public static void resume() {
        CLApplication.suspended = false;
    }

    public static void sendAppBroadcast(String eventName) {
        // The intent carries only the action and no extras, so receivers learn which data changed
        // but must read the new value from this class.
        Intent intent = new Intent();
        intent.setAction(eventName);
        CLApplication.instance.sendBroadcast(intent);
    }

    public static ThemeColors getColorHelper() {
        return CLApplication.instance.colorHelper;
    }

    public DataUpdater getUpdateHelper() {
        return this.updateHelper;
    }

    public void setNoticeHeadCode(String code) {
        this.noticeHeadCode = code;
    }

    public String getFcCompanyCode() {
        return this.fcCompanyCode;
    }

    public void setNoticeList(NoticeList list) {
        // Compares references, so passing the same object after changing its contents saves and
        // broadcasts nothing. A new list must be non-null because saveNoticeList dereferences it.
        // It is written before the broadcast, so listeners see the saved state.
        if (this.noticeList != list) {
            this.noticeList = list;
            saveNoticeList();
            sendAppBroadcast(NOTICE_UPDATE);
        }
    }

    public boolean isFcFlagSet() {
        return this.fcFlag;
    }

    public void setQuestionHeadCode(String code) {
        this.questionHeadCode = code;
    }

    public boolean isGeneralFlagSet() {
        return this.generalFlag;
    }

    public void setQuestionList(QuestionnaireList list) {
        // Same identity check, save and broadcast as setNoticeList, for the questionnaire list.
        if (this.questionList != list) {
            this.questionList = list;
            saveQuestionList();
            sendAppBroadcast(QUESTION_UPDATE);
        }
    }

    public boolean isTopNewsFlag() {
        return this.topNewsFlag;
    }

    public void setShopRegistered(boolean registered) {
        this.shopRegistered = registered;
    }

    public void setAppBarVisible(boolean visible) {
        this.appBarVisible = visible;
    }

    public boolean isFilterResetRequested() {
        return this.filterResetRequested;
    }

    public void setFilterResetRequested(boolean requested) {
        this.filterResetRequested = requested;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setHistoryVisible(boolean visible) {
        this.historyVisible = visible;
    }

    public int getSelectedShopIndex() {
        return this.selectedShopIndex;
    }

    public void setDisplayCode(String code) {
        this.displayCode = code;
    }

    public SalesJournal getHistoryList() {
        return this.historyList;
    }

    public void setFontSize(float size) {
        this.fontSize = size;
    }

    public BitmapCache getBitmapCache() {
        return this.bitmapCache;
    }

    public void setAdSettings(AdSettings data) {
        this.adSettings = data;
    }

    /**
     * Takes the lock on this application object, the same lock addHistoryList holds.
     */
    public synchronized CouponWallet getNewestList() {
        return this.newestList;
    }

    public void setUserData(AddressSelections data) {
        // Unlike the list setters, a null here is written as it stands, since saveUserData does
        // not dereference it.
        if (this.userData != data) {
            this.userData = data;
            saveUserData();
            sendAppBroadcast(USER_DATA_UPDATE);
        }
    }

    public String getNoticeHeadCode() {
        return this.noticeHeadCode;
    }

    public void setRegistrationMessages(HashMap<String, String> messages) {
        this.registrationMessages = messages;
    }

    public NoticeList getNoticeList() {
        return this.noticeList;
    }

    public AdSlot getPopupData() {
        // adSettings is created in onCreate; after setAdSettings(null) this throws
        // NullPointerException.
        return this.adSettings.popup;
    }

    public String getQuestionHeadCode() {
        return this.questionHeadCode;
    }

    public QuestionnaireList getQuestionList() {
        return this.questionList;
    }

    public boolean isHistoryVisible() {
        return this.historyVisible;
    }

    public String getDisplayCode() {
        return this.displayCode;
    }

    public float getFontSize() {
        return this.fontSize;
    }

    public AddressSelections getUserData() {
        return this.userData;
    }

    public HashMap<String, String> getRegistrationMessages() {
        return this.registrationMessages;
    }

    // Hands a failed request's status to the main activity once it is attached.
    public final void deliverPendingStatus() {
        int v = this.pendingStatusCode;
        // A status that arrives with no activity attached stays here until attachMainActivity
        // calls this again; a second failure before then replaces the first, so only the latest is
        // shown.
        if (v != 0) {
            MainActivity activity = this.mainActivity;
            if (activity != null) {
                activity.showErrorDialog(v, this.pendingStatusMessage);
                this.pendingStatusCode = 0;
            }
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isDebuggable() {
        // 0x2 is ApplicationInfo.FLAG_DEBUGGABLE, set when the manifest marks the app debuggable.
        return (0x2 & this.getApplicationInfo().flags) != 0x0;
    }

    public final void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ApiRequest.FAILED_ACTION);
        // Kept in a field so onTerminate can unregister the same receiver.
        this.statusReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A missing statusCode extra reads as 0, which deliverPendingStatus treats as
                // nothing to show.
                CLApplication.this.pendingStatusCode = intent.getIntExtra("statusCode", 0);
                CLApplication.this.pendingStatusMessage = intent.getStringExtra("statusMessage");
                CLApplication.this.deliverPendingStatus();
            }
        };
        // The overload with flags exists from API 26; RECEIVER_NOT_EXPORTED asks that broadcasts
        // from other apps not be delivered to this receiver.
        if (Build.VERSION.SDK_INT >= 26) {
            this.registerReceiver(this.statusReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.statusReceiver, intentFilter);
        }
    }

    public void loadAllAsync(final ApplicationInitListener listener) {
        // Bound to the main looper, so the final step runs on the UI thread whatever thread calls
        // this.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts a new single-thread executor. The user data is read before the lists,
        // and every file is read before the posted main-thread step runs.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            private CouponWallet newestData;

            private void loadUserData() {
                CLApplication.this.appState.loadAuthenticated();
                // A missing or unreadable file (first run) gives null and keeps the default from
                // onCreate.
                AddressSelections userDataFile = (AddressSelections) readObjectFromFile("user_data.dat");
                if (userDataFile != null) {
                    CLApplication.this.userData = userDataFile;
                }
                // Sent even when no file was read, so listeners refresh with the default data too.
                CLApplication.sendAppBroadcast(USER_DATA_UPDATE);
            }

            // Restores each list's weak cache from the map that was serialized with it.
            private String loadLists() {
                SalesJournal historyListData;
                NoticeList noticeListData;
                CouponList couponListData;
                QuestionnaireList questionListData;
                historyListData = (SalesJournal) readObjectFromFile("history_list.dat");
                // A missing file (first run) gives null and keeps the empty list from onCreate,
                // here and for the later lists.
                if (historyListData != null) {
                historyListData.fresh = false;
                // The map written with the list is copied into a new WeakHashMap and then dropped,
                // the reverse of saveHistoryList; entries whose keys are held nowhere else can
                // later be removed by the collector.
                historyListData.cache = new WeakHashMap();
                historyListData.cache.putAll(historyListData.entryMap);
                historyListData.entryMap = null;
                CLApplication.this.historyList = historyListData;
                }
                CLApplication.sendAppBroadcast(HISTORY_UPDATE);
                noticeListData = (NoticeList) readObjectFromFile("notice_list.dat");
                if (noticeListData != null) {
                // Same restore as for the history list; the notice, coupon and questionnaire lists
                // each use their own flag and map fields.
                noticeListData.loaded = false;
                noticeListData.noticeCache = new WeakHashMap();
                noticeListData.noticeCache.putAll(noticeListData.noticeTickets);
                noticeListData.noticeTickets = null;
                CLApplication.this.noticeList = noticeListData;
                }
                CLApplication.sendAppBroadcast(NOTICE_UPDATE);
                couponListData = (CouponList) readObjectFromFile("coupont_list.dat");
                if (couponListData != null) {
                couponListData.locked = false;
                couponListData.stateCache = new WeakHashMap();
                couponListData.stateCache.putAll(couponListData.couponStates);
                couponListData.couponStates = null;
                CLApplication.this.couponList = couponListData;
                }
                CLApplication.sendAppBroadcast(COUPON_UPDATE);
                questionListData = (QuestionnaireList) readObjectFromFile("question_list.dat");
                if (questionListData != null) {
                questionListData.loaded = false;
                questionListData.questionCache = new WeakHashMap();
                questionListData.questionCache.putAll(questionListData.questionTickets);
                questionListData.questionTickets = null;
                CLApplication.this.questionList = questionListData;
                }
                CLApplication.sendAppBroadcast(QUESTION_UPDATE);
                newestData = (CouponWallet) readObjectFromFile("newest_list.dat");
                // With no readable file this falls back to the object onCreate took from
                // updateHelper.loadStored(), so the main-thread step reassigns that same object.
                if (newestData == null) {
                    newestData = CLApplication.this.newestList;
                }
                return null;
            }

            @Override
            public void run() {
                loadUserData();
                loadLists();
                // Setting newestList, applyAll, the broadcast and the listener run on the main
                // thread in that order, after every file has been read; the listener may be null.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CLApplication.this.newestList = newestData;
                        CLApplication.this.updateHelper.applyAll(newestData);
                        CLApplication.sendAppBroadcast(NEWEST_UPDATE);
                        if (listener != null) {
                            listener.onInitialized(CLApplication.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null when the file is missing or unreadable, or when its stream is corrupt or names
     * an unknown class, so callers keep their defaults on a first run or after a failed save.
     */
    public final ApiResponse readObjectFromFile(String filename) {
        ApiResponse data;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = this.openFileInput(filename);
            ois = new ObjectInputStream(fis);
            data = (ApiResponse) ois.readObject();
        } catch (StreamCorruptedException | ClassNotFoundException ex) {
            data = null;
        } catch (IOException e) {
            data = null;
        }
        // ois is null when opening the file or reading the stream header failed; in that case only
        // fis, if it was opened, is closed below.
        if (ois != null) {
            try {
                ois.close();
            } catch (IOException e) {
            }
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
            }
        }
        return data;
    }

    /**
     * Writes every object to its own file in turn; the history, notice, coupon and questionnaire
     * lists and adSettings must be non-null, since their save methods dereference them.
     */
    public void saveAll() {
        this.appState.saveAuthenticated();
        saveUserData();
        saveHistoryList();
        saveNoticeList();
        saveCouponList();
        saveQuestionList();
        saveNewestList();
        saveBannerList();
        savePopupList();
        saveBeaconData();
    }

    public final void saveBannerList() {
        this.writeObjectToFile("banner_list.dat", this.adSettings.banner);
    }

    public final void saveBeaconData() {
        this.writeObjectToFile("beacon_data.dat", this.beaconData);
    }

    // The weak cache is copied into a plain map only while the list is written.
    public final void saveCouponList() {
        this.couponList.couponStates = new HashMap();
        this.couponList.couponStates.putAll(this.couponList.stateCache);
        this.writeObjectToFile("coupont_list.dat", this.couponList);
        // Nulling the plain copy again leaves the weak cache as the only live map, matching the
        // state loadLists leaves after a restore.
        this.couponList.couponStates = null;
    }

    public final void writeObjectToFile(String filename, ApiResponse data) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file and keeps it private to this app.
            fos = this.openFileOutput(filename, MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            // A failed write is dropped without notice; a partly written file then reads back as
            // null, and the next load keeps its default.
            oos.writeObject(data);
        } catch (IOException e) {
        }
        // The object stream is closed first so its buffered bytes are flushed to fos before fos
        // itself is closed.
        if (oos != null) {
            try {
                oos.close();
            } catch (IOException e) {
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
            }
        }
    }

    public final void saveHistoryList() {
        // As in saveCouponList, the weak cache is copied into a plain map only for the write, and
        // the map is dropped afterwards.
        this.historyList.entryMap = new HashMap();
        this.historyList.entryMap.putAll(this.historyList.cache);
        this.writeObjectToFile("history_list.dat", this.historyList);
        this.historyList.entryMap = null;
    }

    public final void saveNewestList() {
        this.writeObjectToFile("newest_list.dat", this.newestList);
    }

    public final void saveNoticeList() {
        this.noticeList.noticeTickets = new HashMap();
        this.noticeList.noticeTickets.putAll(this.noticeList.noticeCache);
        this.writeObjectToFile("notice_list.dat", this.noticeList);
        this.noticeList.noticeTickets = null;
    }

    public final void savePopupList() {
        this.writeObjectToFile("popup_list.dat", this.adSettings.popup);
    }

    public final void saveQuestionList() {
        this.questionList.questionTickets = new HashMap();
        this.questionList.questionTickets.putAll(this.questionList.questionCache);
        this.writeObjectToFile("question_list.dat", this.questionList);
        this.questionList.questionTickets = null;
    }

    public final void saveUserData() {
        this.writeObjectToFile("user_data.dat", this.userData);
    }

    public void setAppState(CLSmartManager state) {
        this.appState = state;
    }

    public synchronized void addHistoryList(SalesJournal data) {
        // With no list yet, the incoming data is taken as it stands; otherwise it is merged into
        // the current list.
        if (this.historyList == null) {
            Log.e(TAG, "addHistoryList was called but HistoryListData does NOT exist.");
            this.historyList = data;
        } else {
            this.historyList.merge(data);
        }
        // Unlike setHistoryList there is no identity check here, so every call saves and
        // broadcasts.
        this.saveHistoryList();
        sendAppBroadcast(HISTORY_UPDATE);
    }

    public void setBeaconData(BeaconData data) {
        if (this.beaconData != data) {
            this.beaconData = data;
            this.saveBeaconData();
            sendAppBroadcast(BEACON_UPDATE);
        }
    }

    public void setReady(boolean ready) {
        // ready is also copied to appState's barcode flag, the value onCreate reads to set ready.
        this.ready = ready;
        this.appState.setBarcodeFlag(ready);
    }

    public void setCouponHeadCode(String code) {
        this.couponHeadCode = code;
    }

    public void setCouponList(CouponList list) {
        if (this.couponList != list) {
            this.couponList = list;
            this.saveCouponList();
            sendAppBroadcast(COUPON_UPDATE);
        }
    }

    public void setUpdateHelper(DataUpdater helper) {
        this.updateHelper = helper;
    }

    public CLSmartManager getAppState() {
        return this.appState;
    }

    public Activity getMainActivity() {
        return this.mainActivity;
    }

    public void setTopNewsFlag(boolean flag) {
        this.topNewsFlag = flag;
    }

    public AdSlot getBannerData() {
        return this.adSettings.banner;
    }

    public void setSelectedShopIndex(int index) {
        this.selectedShopIndex = index;
    }

    public BeaconData getBeaconData() {
        return this.beaconData;
    }

    public void setHistoryList(SalesJournal data) {
        if (this.historyList != data) {
            this.historyList = data;
            this.saveHistoryList();
            sendAppBroadcast(HISTORY_UPDATE);
        }
    }

    public void setBitmapCache(BitmapCache cache) {
        this.bitmapCache = cache;
    }

    public String getCompanyCode() {
        return this.companyCode;
    }

    public void attachMainActivity(MainActivity activity) {
        // Delivers any status that arrived while no activity was attached.
        this.mainActivity = activity;
        this.deliverPendingStatus();
    }

    public String getCouponHeadCode() {
        return this.couponHeadCode;
    }

    public void setNewestList(CouponWallet list) {
        // Saves every file, not only the newest list, and broadcasts NEWEST_UPDATE.
        this.updateNewestList(list, true, true);
    }

    public CouponList getCouponList() {
        return this.couponList;
    }

    /**
     * broadcast chooses whether NEWEST_UPDATE is sent. saveAll chooses between writing every file
     * and writing only the newest list; for example, (list, false, false) just stores the list.
     */
    public void updateNewestList(CouponWallet data, boolean broadcast, boolean saveAll) {
        this.newestList = data;
        if (saveAll) {
            this.saveAll();
        } else {
            this.saveNewestList();
        }
        if (broadcast) {
            sendAppBroadcast(NEWEST_UPDATE);
        }
    }

    public void onCreate() {
        super.onCreate();
        // Set first, so static helpers such as sendAppBroadcast work for anything that runs after
        // this point.
        CLApplication.instance = this;
        // A flag is true only when its string resource is exactly "1"; any other text, such as "0"
        // or "true", gives false.
        this.generalFlag = this.getResources().getString(R.string.general_purpose_flag).equals("1");
        this.fcFlag = this.getResources().getString(R.string.general_fc_flag).equals("1");
        this.companyCode = this.getResources().getString(R.string.company_code);
        this.fcCompanyCode = this.getResources().getString(R.string.fc_company_code);
        // The number pickers take the size in sp.
        this.fontSize = this.getResources().getDimension(R.dimen.font_size_l) / this.getResources().getDisplayMetrics().scaledDensity;
        this.appState = new CLSmartManager();
        this.bitmapCache = new BitmapCache();
        this.updateHelper = new DataUpdater();
        this.registrationMessages = new HashMap<>();
        // Defaults are created before any file is read, so the save methods and getters have
        // non-null objects even if loadAllAsync never runs or finds no files.
        this.userData = AddressSelections.create();
        this.historyList = SalesJournal.createJournal();
        this.noticeList = NoticeList.create();
        this.couponList = CouponList.create();
        this.questionList = QuestionnaireList.create();
        this.adSettings = AdSettings.create();
        this.newestList = this.updateHelper.loadStored();
        // The display code and the head codes of the three lists start out as the company code.
        this.noticeHeadCode = this.companyCode;
        this.displayCode = this.companyCode;
        this.couponHeadCode = this.companyCode;
        this.questionHeadCode = this.companyCode;
        this.selectedShopIndex = -1;
        this.colorHelper = new ThemeColors(this.getResources().getInteger(R.integer.color_type));
        // Read from the same barcode flag that setReady writes.
        this.ready = this.appState.isBarcodeFlagSet();
        // Initializes the default FirebaseApp with an application id, project id and API key read
        // from string resources.
        FirebaseOptions options = new FirebaseOptions.Builder().setApplicationId(this.getResources().getString(R.string.fcm_application_id))
                .setProjectId(this.getResources().getString(R.string.project_id))
                .setApiKey(this.getResources().getString(R.string.fcm_api_key))
                .build();
        FirebaseApp.initializeApp(this, options);
        this.registerStatusReceiver();
    }

    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on a device this cleanup is not
        // reached.
        super.onTerminate();
        if (this.statusReceiver != null) {
            this.unregisterReceiver(this.statusReceiver);
            this.statusReceiver = null;
        }
        this.updateHelper.unregister();
    }

    public interface ApplicationInitListener {
        /**
         * Called once on the main thread after loadAllAsync has read every file and set the newest
         * list.
         */
        void onInitialized(CLApplication application);
    }
}
