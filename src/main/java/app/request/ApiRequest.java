/*
 * Sends one form-encoded POST per request object to the URL a subclass passes in, and reports the
 * outcome to a listener on the main thread. Subclass constructors fill an ordered parameter map
 * through the add helpers. send stores the listener and starts a RequestSender task on its own
 * single-thread executor. That task posts the parameters, records an online/offline preference and
 * either maps the body through MappingParser or wraps it raw in legacy mode. It then posts
 * onResult to the main looper, which reads the resultCode and resultMessage the background step
 * left behind.
 */
package app.request;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.CLApplication;
import app.model.ApiResponse;
import parser.MappingParser;

public abstract class ApiRequest {
    /**
     * STATUS_NONE means "no result yet": sendRequest parses the body only while resultCode still
     * holds it, and the is...Result checks throw ApiException on it.
     */
    public static final int STATUS_NONE = -1;
    public static final int STATUS_FAILED = -2;

    public static final int STATUS_WARNING = 3000;

    public static final int ERROR_NETWORK = 10000;
    /**
     * Both timeout codes equal ERROR_NETWORK (10000), so a listener cannot tell them apart by
     * value.
     */
    public static final int ERROR_NETWORK_TIMEOUT = ERROR_NETWORK;
    public static final int ERROR_CONNECT_TIMEOUT = ERROR_NETWORK;
    public static final int ERROR_PARSE = 10001;
    public static final int ERROR_DECODE = 10002;
    public static final int ERROR_UNKNOWN = 10003;
    public static final int ERROR_CANCELED = 10004;
    /**
     * HTTP failures are reported as this base plus the status, e.g. 404 becomes 11404.
     */
    public static final int ERROR_HTTP_BASE = 11000;

    public static final int RESULT_OK = 0;
    public static final int RESULT_ONE = 1;
    public static final int RESULT_TWO = 2;
    public static final int RESULT_THREE = 3;
    public static final int RESULT_FOUR = 4;

    public static final int ERROR_SERVER = 20000;
    public static final int ERROR_SERVER_IO = 20001;
    /**
     * isAppErrorCode counts 1000 up to 19999 as app errors and isServerErrorCode counts 20000 and
     * above as server errors; onResult broadcasts for any code of 1000 or more.
     */
    public static final int ERROR_APP_BASE = 1000;
    public static final int ERROR_APP_FIRST = ERROR_APP_BASE;
    public static final int ERROR_APP_SECOND = ERROR_APP_BASE + 1;
    public static final int ERROR_APP_THIRD = ERROR_APP_BASE + 2;
    public static final int ERROR_CLIENT_BASE = 2000;

    //文字列定数
    public static final String ENCODING_UTF8 = "UTF-8";
    public static final String ENCODING_UTF8_BODY = "UTF-8";
    public static final String ENCODING_SJIS = "Shift_JIS";
    public static final String PARAM_API_KEY = "apikey";
    public static final String PARAM_ACCOUNT_ID = "accountid";
    public static final String PARAM_GENERAL_PURPOSE = "GeneralPurpose";
    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;
    public static final String PARAM_OS_VERSION = "os_ver";
    public static final String PARAM_APP_VERSION = "app_ver";
    public static final String PARAM_DEVICE_TYPE = "device_type";
    public static final String DEVICE_TYPE_ANDROID = "02";
    public static final String PARAM_MODEL_NAME = "model_name";

    public static final String PARAM_ID = "id";
    public static final String PARAM_STATUS_CODE = "statusCode";
    public static final String PARAM_STATUS_MESSAGE = "statusMessage";
    public static final String FLAG_TRUE_STR = "1";
    public static final String FLAG_FALSE_STR = "0";

    /**
     * Action of the failure broadcast that onResult sends.
     */
    public static final String FAILED_ACTION = CLApplication.tagFor(ApiRequest.class,"failed");

    /**
     * When true, the body is not parsed: the listener always gets onSuccess with a RawResponse
     * that holds the code and the raw body.
     */
    @SuppressWarnings("WeakerAccess") public boolean legacyMode;
    /**
     * Per-instance id from nextRequestId, sent as the "id" extra of the failure broadcast.
     */
    public int code;

    public static int requestCounter = 0;

    /**
     * A nonzero value overwrites resultCode after the HTTP exchange, so in non-legacy mode parsing
     * is skipped and this number reaches the listener as the error code.
     */
    public int retryCount;
    /**
     * Only suppresses the failure broadcast; the listener is still called.
     */
    public boolean cancelled;
    public class ApiException extends RuntimeException  {
        public static final long SERIAL_VERSION_UID = 1L;
    }

    public interface ResponseListener {
        void onSuccess(ApiRequest request, ApiResponse response);
        void onError(ApiRequest request, int code, String message);
    }

    /**
     * Starts as STATUS_NONE, is written by sendRequest on the background thread and is read by
     * onResult on the main thread.
     */
    public int resultCode;
    public String resultMessage;

    public String url;
    @SuppressWarnings("WeakerAccess") public ResponseListener responseListener;
    @SuppressWarnings("WeakerAccess") public Class<?> responseClass;

    /**
     * Holds the parameter map and runs the exchange; as an inner class it reads and writes the
     * enclosing request's result fields.
     */
    public class RequestSender {
        public Handler handler;
        public ApiRequest owner;
        public Map<String, String> params;
        public String responseBody; //sendRequest()で受信したレスポンス
        public ApiResponse parsedResult; //sendRequest()で設定される(ApiRequest.ResponseListener.onSuccessにわたされる)

        public String apiName;
        public String getApiName() {
            return apiName;
        }
        /**
         * Receives sendRequest's return value, which is null on every path, so onResult is handed
         * null.
         */
        public String setApiNameLater(String apiName) {
            return this.apiName = apiName;
        }
        /**
         * Stores the given request as owner and returns it; onResult clears it again.
         */
        public ApiRequest setApiName(ApiRequest request) {
            this.owner = request;
            return this.owner;
        }

        public RequestSender() {
            // Bound to the main looper, so onResult runs on the UI thread whichever thread built
            // the request.
            this.handler = new Handler(Looper.getMainLooper());
            // LinkedHashMap keeps insertion order, so parameters go out in the order they were
            // added; re-adding a key replaces its value but keeps its first position.
            this.params = new LinkedHashMap<>();
        }

        public void putParam(String key, String value) {
            this.params.put(key, value);
        }

        public final void logRequest(String logText) {
            // Null text is ignored, and nothing is logged unless the app is debuggable.
            if( logText == null ) { return; }
            if( CLApplication.instance.isDebuggable() ) {
                Log.d("BaseHttpPost", "########## " + ApiRequest.this.getClass().getSimpleName() + " ##########");
                Log.d("BaseHttpPost", logText);
            }
        }

        public String sendRequest() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(ApiRequest.this.url);
                conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 10 seconds; a timeout is an IOException and
                // ends up as ERROR_SERVER_IO (20001).
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                // Redirects are not followed, so a 302 reaches the non-200 branch and becomes
                // 11302.
                conn.setInstanceFollowRedirects(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // Writing the body opens the connection, so the connect() call below has no
                // further effect.
                PrintStream ps = new PrintStream(conn.getOutputStream());
                ps.print(encodeParams(params));
                ps.close();
                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    final InputStream is = conn.getInputStream();
                    // The body is read as Shift_JIS one char at a time. It is then re-encoded with
                    // the platform default charset and decoded again as UTF-8.
                    final InputStreamReader isr = new InputStreamReader(is, ENCODING_SJIS);
                    final StringBuffer objBuffer = new StringBuffer();
                    int nReadByte = -1;
                    while (true) {
                        nReadByte = isr.read();
                        if (nReadByte < 0) {
                            break;
                        }
                        objBuffer.append((char) nReadByte);
                    }
                    isr.close();
                    is.close();
                    String str = new String(objBuffer.toString().getBytes(), ENCODING_UTF8_BODY);
                    // Legacy mode stores 200 as resultCode. Non-legacy leaves STATUS_NONE so the
                    // parser runs below.
                    if(legacyMode) {
                        resultCode = conn.getResponseCode();
                        responseBody = str;
                    } else {
                        //新しい形式の場合、「\数字」を「¥数字」に置換しておく
                        Pattern p = Pattern.compile("(\\\\)(\\d+)");
                        Matcher m = p.matcher(str);
                        // For example "\500" becomes "¥500"; the digits are kept through group 2.
                        responseBody = m.replaceAll("¥$2");
                    }
                    // The offline flag is "0" only after an HTTP 200; any other status or
                    // exception stores "1".
                    CLApplication.instance.getAppState().savePref(CLSmartManager.offlineModeKey, "0");
                } else {
                    CLApplication.instance.getAppState().savePref(CLSmartManager.offlineModeKey, "1");
                    // resultCode is no longer STATUS_NONE, so non-legacy mode returns before
                    // parsing and onError gets the initial empty message.
                    resultCode = ERROR_HTTP_BASE + conn.getResponseCode();
                }
            } catch (IOException e) {
                CLApplication.instance.getAppState().savePref(CLSmartManager.offlineModeKey, "1");
                e.printStackTrace();
                resultCode = ERROR_SERVER_IO;
            } catch (Exception e) {
                CLApplication.instance.getAppState().savePref(CLSmartManager.offlineModeKey, "1");
                e.printStackTrace();
                // Any other exception is reported as ERROR_NETWORK (10000).
                resultCode = ERROR_NETWORK;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // The override happens after every outcome, successful or not.
            if( getRetryCount() != 0 ) {
                resultCode = getRetryCount();
            }
            if(ApiRequest.this.legacyMode) {
                // In legacy mode a RawResponse is built even after a failure, e.g. code 11404 with
                // a null body.
                RawResponse response = new RawResponse();
                response.code = resultCode;
                response.body = responseBody;
                parsedResult = response;
            } else {
                // 既に結果が設定されている場合はリターン（タイムアウトなど）
                if (resultCode != STATUS_NONE) {
                    return null;
                }

                ApiResponse response = null;
                MappingParser nsp = new MappingParser();
                MappingParser.ParseResult result = nsp.parse(responseBody, responseClass);
                // The hook runs on the background thread before the result fields are copied, and
                // receives null when the parser yields nothing.
                ApiRequest.this.onParsed(result);

                //ここまでで応答が返ったので、エラーコード有りであればそれをセット
                if (result != null) {
                    // The server's own code decides the outcome: 0 goes to onSuccess, anything
                    // else to onError with the server's message.
                    resultCode = result.code;
                    resultMessage = result.message;
                    response = result.response;
                } else {
                    // A missing parse result is reported as ERROR_NETWORK.
                    resultCode = ERROR_NETWORK;
                    return null;
                }
                parsedResult = response;
            }
            return null;
        }

        //バックグラウンドで送信を開始する
        public void startSend() {
            // Each call creates a new single-thread executor, shut down once its one task ends.
            ExecutorService threadPool = Executors.newSingleThreadExecutor();
            ApiRequest.RequestSender.SenderRunnable runnable = new ApiRequest.RequestSender.SenderRunnable();
            threadPool.submit(runnable);
            threadPool.shutdown();
        }

        /**
         * Build Query string from Data
         */
        public final String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
            // An empty map gives "", so an empty body is posted.
            String queryString = "";
            if (params.size() > 0) {
                Uri.Builder builder = new Uri.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // appendQueryParameter percent-encodes keys and values, and getEncodedQuery
                    // joins them as key=value pairs separated by "&".
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                Uri uri = builder.build();
                queryString = uri.getEncodedQuery();
            }
            return queryString;
        }

        //ここに来る時点ではresultCodeとresultMessageに値が設定されている前提
        public void onResult(String result) {
            this.owner = null;
            if (ApiRequest.this.responseListener != null) {
                // Non-legacy sends any nonzero code to onError. Legacy calls onSuccess even on
                // failure, so the listener must check RawResponse.code.
                if(resultCode != RESULT_OK) {
                    if(! ApiRequest.this.legacyMode) {
                        ApiRequest.this.responseListener.onError(ApiRequest.this, resultCode, resultMessage);
                    } else {
                        ApiRequest.this.responseListener.onSuccess(ApiRequest.this, parsedResult);
                    }
                } else {
                    ApiRequest.this.responseListener.onSuccess(ApiRequest.this, parsedResult);
                }
            }
            // Applies in both modes: an HTTP 500 (11500) is broadcast, while a legacy 200 is not.
            if(resultCode >= ERROR_APP_BASE && !isCancelled()) {
                //レスポンス結果のエラーコードが1000以上の場合は、
                //ブロードキャストを放送する
                Intent intent = new Intent();
                intent.setAction(ApiRequest.FAILED_ACTION);
                intent.putExtra(ApiRequest.PARAM_STATUS_CODE, resultCode);
                intent.putExtra(PARAM_ID, getCode());
                intent.putExtra(ApiRequest.PARAM_STATUS_MESSAGE, resultMessage);
                CLApplication.instance.sendBroadcast(intent);
            }
        }

        //HTTP Postリクエストをバックグラウンドで実行
        public class SenderRunnable implements Runnable{
            @Override
            public void run() {
                //送信前の処理
                RequestSender.this.onBackground();
                // onBackground and sendRequest run on the executor thread in this order. The
                // result is only handed to the main thread afterwards, through the posted
                // runnable.
                setApiNameLater(sendRequest());
                RequestSender.this.handler.post(new Runnable(){
                    @Override
                    public void run() {
                        onResult(getApiName());
                    }
                });
            }
        }

        /**
         * Runs on the background thread just before the POST is sent.
         */
        public void onBackground() {
            //サブクラス向け
        }
    }
    @SuppressWarnings("WeakerAccess") public RequestSender sender;

    //サブクラス向け
    public void onParsed(MappingParser.ParseResult result) {
    }

    /**
     * Legacy-mode result: the final resultCode and the unparsed body.
     */
    public static class RawResponse extends ApiResponse {
        public static final long SERIAL_VERSION_UID = 1L;
        public int code;
        public String body;
        @Override
        public void afterLoad(){

        }
    }

    /**
     * The sender is created here, before a subclass constructor body runs, so addParam is usable
     * there; resultCode starts as STATUS_NONE.
     */
    public ApiRequest(String url) {
        this.url = url;
        this.sender = new RequestSender();
        this.code = ApiRequest.nextRequestId();
        this.resultCode = STATUS_NONE;
        this.resultMessage = "";
    }

    public static boolean isServerErrorCode(int code) {
        // For example, ERROR_SERVER_IO (20001) counts, ERROR_NETWORK (10000) does not.
        return code >= ERROR_SERVER;
    }

    ///////////////////////////////////////////////////////////////////////////
    // エラーコードチェック
    ///////////////////////////////////////////////////////////////////////////
    @SuppressWarnings("WeakerAccess") public boolean isServerErrorResult() {
        // Throws until a result has been set, i.e. before sendRequest has finished.
        if(this.resultCode == STATUS_NONE) {
            throw new ApiException();
        } else {
            return isServerErrorCode(this.resultCode);
        }
    }

    public static boolean isClientErrorCode(int code) {
        // Covers 1 to 999, e.g. RESULT_ONE through RESULT_FOUR; 0 and negative codes are excluded.
        return (code > RESULT_OK) && (code<ERROR_APP_BASE);
    }

    @SuppressWarnings("unused") public boolean isClientErrorResult() {
        if(this.resultCode == STATUS_NONE) {
            throw new ApiException();
        } else {
            return isClientErrorCode(this.resultCode);
        }
    }

    public static boolean isSuccessCode(int code) {
        return code == RESULT_OK;
    }

    @SuppressWarnings("WeakerAccess") public boolean isSuccessResult() {
        if(this.resultCode == STATUS_NONE) {
            throw new ApiException();
        } else {
            return isSuccessCode(this.resultCode);
        }
    }

    public static boolean isAppErrorCode(int code) {
        // Includes ERROR_NETWORK (10000) and every HTTP-based code such as 11404.
        return (code >= ERROR_APP_BASE) && (code<ERROR_SERVER);
    }

    @SuppressWarnings("unused") public boolean isAppErrorResult() {
        if(this.resultCode == STATUS_NONE) {
            throw new ApiException();
        } else {
            return isAppErrorCode(this.resultCode);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getter/Setter
    ///////////////////////////////////////////////////////////////////////////
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    ///////////////////////////////////////////////////////////////////////////
    // パラメータ生成
    ///////////////////////////////////////////////////////////////////////////
    @SuppressWarnings("WeakerAccess") public void addAccountId() {
        // Reads the account ID from the app state at the time of the call.
        addAccountIdParam(CLApplication.instance.getAppState().getAccountId());
    }

    public void addAccountIdParam(String accountId) {
        addParam(PARAM_ACCOUNT_ID, accountId);
    }

    public void addApiKey() {
        addParam(PARAM_API_KEY, CLSmartManager.fixedToken);
    }

    public void addAppVersion() {
        String currentVersion;
        try {
            //インストールされているバージョンを取得
            PackageInfo packageInfo = CLApplication.instance.getPackageManager().getPackageInfo(CLApplication.instance.getPackageName(), 0);
            //取得したバージョン名
            currentVersion = packageInfo.versionName;	// バージョン
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package name yields an empty app_ver value.
            currentVersion = "";
        }

        addParam(PARAM_APP_VERSION, currentVersion);
    }

    public void addDeviceType() {
        addParam(PARAM_DEVICE_TYPE, DEVICE_TYPE_ANDROID);
    }

    public void addGeneralPurpose() {
        // Sent as "1" when the general flag is set, otherwise "0".
        addIntParam(PARAM_GENERAL_PURPOSE, CLApplication.instance.isGeneralFlagSet() ? FLAG_ON : FLAG_OFF);
    }

    public void addModelName() {
        addParam(PARAM_MODEL_NAME, android.os.Build.MODEL);
    }

    public void addOsVersion() {
        addParam(PARAM_OS_VERSION, android.os.Build.VERSION.RELEASE);
    }

    public void addIntParam(String key,int value) {
        sender.putParam(key,String.valueOf(value));
    }

    @SuppressWarnings("SameParameterValue") public void addIndexedParam(String keyName, int index, String key, String value) {
        // For example "heads", 0, "headcode" gives the key "heads[0][headcode]".
        String compKey = String.format(Locale.getDefault(), "%s[%d][%s]",keyName,index,key,value);
        addParam(compKey,value);
    }

    @SuppressWarnings("WeakerAccess") public void addParam(String key,String value) {
        sender.putParam(key,value);
    }

    public void addCommonParams() {
        // Adds apikey, GeneralPurpose, device_type and app_ver, in that order.
        this.addApiKey();
        this.addGeneralPurpose();
        this.addDeviceType();
        this.addAppVersion();
    }

    /**
     * Yields the same four values as addCommonParams, but as one string whose values are not
     * percent-encoded, e.g. "apikey=<token>&GeneralPurpose=0&device_type=02&app_ver=<version>".
     */
    public static String buildCommonParams() {
        int gp = CLApplication.instance.isGeneralFlagSet()? FLAG_ON : FLAG_OFF;
        String version;
        try {
            //インストールされているバージョンを取得
            PackageInfo packageInfo = CLApplication.instance.getPackageManager().getPackageInfo(CLApplication.instance.getPackageName(), 0);
            //取得したバージョン名
            version = packageInfo.versionName;	// バージョン
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }

        return String.format("%s=%s&%s=%s&%s=%s&%s=%s", PARAM_API_KEY, CLSmartManager.fixedToken,
                                                        PARAM_GENERAL_PURPOSE, gp,
                                                        PARAM_DEVICE_TYPE, DEVICE_TYPE_ANDROID,
                                                        PARAM_APP_VERSION, version);
    }

    /**
     * true gives "1", false gives "0".
     */
    public String toFlag(boolean flag) {
        return flag? FLAG_TRUE_STR : FLAG_FALSE_STR;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 実行処理
    ///////////////////////////////////////////////////////////////////////////
    public void send(ResponseListener listener) {
        // レスポンスハンドラをセット
        this.responseListener = listener;

        // POSTを送信
        // 処理完了時のコールバックとして自分自身を渡す
        this.sender.setApiName(this);
        // Returns at once; the listener is called later on the main thread.
        this.sender.startSend();
    }

    public static int nextRequestId() {
        // Locks the class so concurrent constructors get distinct ids; the first id is 1.
        synchronized (ApiRequest.class) {
            return ++requestCounter;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // getter
    ///////////////////////////////////////////////////////////////////////////
    public int getRetryCount() {return retryCount;}
    public int getCode() {
        return code;
    }
    public boolean isCancelled() {
        return cancelled;
    }
}
