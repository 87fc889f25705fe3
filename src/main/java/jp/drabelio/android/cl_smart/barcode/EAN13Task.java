package jp.drabelio.android.cl_smart.barcode;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * EAN-13のバーコード生成タスク
 */
public class EAN13Task implements Runnable {
    public final String text;
    public final int width;
    public final int height;
    public final Handler handler;
    public final BarcodeGenerator.OnBarcodeReadyListener listener;
    public final int requestId;

    /**
     * コンストラクタ
     *
     * @param text バーコード内容(値)
     * @param width バーコード ベース幅
     * @param height バーコード 生成高さ
     * @param handler Android メッセージ ループ
     * @param listener バーコード生成完了イベントのリスナ
     * @param requestId リクエストID
     */
    public EAN13Task(String text, int width, int height, Handler handler, BarcodeGenerator.OnBarcodeReadyListener listener, int requestId) {
        this.text = text;
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.listener = listener;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // Encoding runs off the UI thread. The bitmap may be null if encoding failed.
        Bitmap bitmap =  BarcodeGenerator.encodeEAN13(this.text, this.width, this.height);
        // The callback is posted rather than called here, so the listener always runs on the
        // handler's looper.
        this.handler.post(new EAN13ResultPoster(this, bitmap));
    }
}
