/*
 * Runs on the Handler's thread and passes the task's ITF bitmap, possibly null, to its listener
 * with the task's request ID.
 */
package jp.drabelio.android.cl_smart.barcode;

import android.graphics.Bitmap;

/**
 * ITFバーコードの生成後の処理
 */
public class ITFResultPoster implements Runnable {
    public final ITFTask task;
    public final Bitmap bitmap;

    public ITFResultPoster(ITFTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.task.listener.onBarcodeReady(bitmap, this.task.requestId);
    }
}
