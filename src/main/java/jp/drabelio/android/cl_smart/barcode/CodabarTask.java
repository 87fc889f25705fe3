package jp.drabelio.android.cl_smart.barcode;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Codabarのバーコードの作成を行う
 */
public class CodabarTask implements Runnable {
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
     * @param width バーコード 幅
     * @param height バーコード 生成高さ
     * @param handler Android メッセージ ループ
     * @param listener バーコード生成完了イベントのリスナ
     * @param requestId リクエストID
     */
    public CodabarTask(String text, int width, int height, Handler handler, BarcodeGenerator.OnBarcodeReadyListener listener, int requestId) {
        this.text = text;
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.listener = listener;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // The bitmap is null when encoding fails before the bitmap is created.
        Bitmap bitmap =  BarcodeGenerator.encodeCodabar(this.text, this.width, this.height);
        // Posting keeps the listener on the handler's thread, which is needed to touch views.
        this.handler.post(new CodabarResultPoster(this, bitmap));
    }
}
