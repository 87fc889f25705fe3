/*
 * Runs on the Handler's thread and passes the task's Codabar bitmap, possibly null, to its
 * listener with the task's request ID.
 */
package jp.drabelio.android.cl_smart.barcode;

import android.graphics.Bitmap;

/**
 * Codabarバーコードの生成後の処理
 */
public class CodabarResultPoster implements Runnable {
    public final CodabarTask task;
    public final Bitmap bitmap;

    public CodabarResultPoster(CodabarTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.task.listener.onBarcodeReady(bitmap, this.task.requestId);
    }
}
