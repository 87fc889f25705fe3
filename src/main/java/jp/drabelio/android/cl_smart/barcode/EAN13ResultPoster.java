/*
 * Runs on the Handler's thread and passes the task's EAN-13 bitmap, possibly null, to its listener
 * with the task's request ID.
 */
package jp.drabelio.android.cl_smart.barcode;

import android.graphics.Bitmap;

/**
 * EAN13バーコードの生成後の処理
 */
public class EAN13ResultPoster implements Runnable {
    public final EAN13Task task;
    public final Bitmap bitmap;

    public EAN13ResultPoster(EAN13Task task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.task.listener.onBarcodeReady(bitmap, this.task.requestId);
    }
}
