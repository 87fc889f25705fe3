/*
 * Renders one-dimensional barcodes (ITF, EAN-13 and NW7/Codabar) into bitmaps with ZXing writers,
 * either directly through the encode methods or asynchronously. Each async method takes a request
 * ID from a shared counter and starts a new thread running the matching task. The task calls the
 * encode method and posts the result to a main-looper Handler, so the listener runs on the UI
 * thread with that ID. Only EAN-13 output is kept, in a five-entry cache keyed by value and size;
 * a cache hit is delivered at once with ID -1.
 */
package jp.drabelio.android.cl_smart.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.ITFWriter;

import java.util.TreeMap;

/**
 * Barcodeの作成を行う
 */
public class BarcodeGenerator {
    public final static int CACHE_SIZE = 5;
    /**
     * Access is guarded by synchronizing on the map itself. Once a put makes it hold more than
     * CACHE_SIZE entries, the entry whose key sorts first as a string is removed.
     */
    public final static TreeMap<String, Bitmap> bitmapCache = new TreeMap<>();

    public interface OnBarcodeReadyListener {
        void onBarcodeReady(Bitmap bitmap, int requestId);
    }

    /**
     * Joins the inputs with dots, e.g. ("123", 700, 300) gives "123.700.300", so the same value at
     * another size is a separate cache entry.
     */
    public static String buildCacheKey(String s, int width, int height) {
        return new StringBuffer(s)
            .append('.')
            .append(width)
            .append('.')
            .append(height).toString();
    }

    public static int requestCounter = 0;

    /**
     * Pre-increment under the class lock yields IDs 1, 2, 3 and so on. These stay positive until
     * int overflow, which keeps them distinct from the -1 used for cache hits.
     */
    public static synchronized int nextRequestId() {
        return ++requestCounter;
    }

    /**
     * ITFバーコードを生成する
     *
     * @param value バーコード内容(値)
     * @param width バーコード バーベース幅
     * @param height バーコード 生成高さ
     * @param listener バーコード生成完了イベントのリスナ
     *
     * @return リクエストID
     */
    public static int generateITFAsync(String value, int width, int height,  OnBarcodeReadyListener listener) {
        int rid = nextRequestId();
        // Without a listener no thread is started, but an ID is still consumed and returned.
        if (listener != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new ITFTask(value, width, height, handler, listener, rid)).start();
        }
        return rid;
    }

    public static Bitmap encodeITF(String value, int width, int height) {
        Bitmap result = null;
        try {
            ITFWriter editor = new ITFWriter();
            // A height of 1 yields a single-row matrix whose dark cells mark bars. The writer sets
            // the matrix width from the content and the width hint, so the bitmap's width can
            // differ from the requested width.
            BitMatrix matrix = editor.encode(value, BarcodeFormat.ITF, width, 1);

            int w = matrix.getWidth();
            int h = height;

            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(0xFFFFFFFF);

            Paint p = new Paint();
            p.setColor(0xFF000000);

            // Each dark column becomes a full-height black line on the white background.
            for (int i = 0; i < w; i++) {
                if (matrix.get(i, 0)) {
                    canvas.drawLine(i, 0, i, h, p);
                }
            }

        } catch (Exception e) {
            // 生成に失敗した場合はそこまでの結果を返す
        }

        // Returns null when encoding or bitmap creation fails, or a partly drawn bitmap if drawing
        // fails later.
        return result;
    }

    /**
     * EAN13のバーコードを生成する
     *
     * @param value バーコード内容(値)
     * @param width バーコード ベース幅
     * @param height バーコード 生成高さ
     * @param listener バーコード生成完了イベントのリスナ
     *
     * @return リクエストID
     */
    public static int generateEAN13Async(String value, int width, int height, OnBarcodeReadyListener listener)  {
        // The cache is checked before an ID is taken. A hit calls the listener at once on the
        // calling thread with -1, before this method returns.
        Bitmap bitmap = getCachedBitmap(value, width, height);
        if (bitmap != null) {
            listener.onBarcodeReady(bitmap, -1);
            return  -1;
        }

        int rid = nextRequestId();
        if (listener  != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new EAN13Task(value, width, height, handler, listener, rid)).start();
        }

        return rid;
    }

    /**
     * EAN13バーコード生成
     *
     * @param value バーコード内容(値)
     * @param width バーコード ベース幅
     * @param height バーコード 生成高さ
     *
     * @return バーコード画像
     */
    public static Bitmap encodeEAN13(String value, int width, int height) {
        // Also checked here, so both the background task and direct callers reuse a cached bitmap.
        Bitmap bitmap = getCachedBitmap(value, width, height);
        if (bitmap != null) {
            return bitmap;
        }

        try {
            EAN13Writer editor = new EAN13Writer();
            BitMatrix matrix = editor.encode(value, BarcodeFormat.EAN_13, width, 1);

            int w = matrix.getWidth();
            int h = height;

            // The canvas is not cleared first: bars are left as the bitmap's initial pixels and
            // only light columns are painted white, the reverse of the ITF and Codabar drawing.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);

            Paint p = new Paint(0);
            p.setColor(0xFFFFFFFF);

            for (int i = 0; i < w; i++) {
                if (!matrix.get(i, 0)) {
                    canvas.drawLine(i, 0, i, h, p);
                }
            }
            // Only a fully drawn bitmap reaches the cache; a failure returns without caching.
            putCachedBitmap(value, width, height, bitmap);

            return bitmap;
        } catch (Exception e) {
            // 生成に失敗した場合はそこまでの結果を返す
        }

        return bitmap;
    }

    /**
     * NW7(Codabar)コードを生成する
     *
     * @param value コードのバーコード値
     * @param width バーコード 生成幅
     * @param height バーコード 生成高さ
     * @param listener バーコード生成完了イベントのリスナ
     *
     * @return リクエストID
     */
    public static int generateCodabarAsync(String value, int width, int height, OnBarcodeReadyListener listener)  {
        int rid = nextRequestId();
        if (listener  != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new CodabarTask(value, width, height, handler, listener, rid)).start();
        }
        return rid;
    }

    /**
     * NW7(Codabar)コードを生成する
     *
     * @param value コードのバーコード値
     * @param width バーコード 生成幅
     * @param height バーコード 生成高さ
     *
     * @return バーコード
     */
    public static Bitmap encodeCodabar(String value, int width, int height) {
        Bitmap result = null;
        try {
            CodaBarWriter editor = new CodaBarWriter();
            BitMatrix matrix = editor.encode(value, BarcodeFormat.CODABAR, width, 1);

            int w = matrix.getWidth();
            int h = height;

            result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(0xFFFFFFFF);

            Paint p = new Paint();
            p.setColor(0xFF000000);

            for (int i = 0; i < w; i++) {
                if (matrix.get(i, 0)) {
                    canvas.drawLine(i, 0, i, h, p);
                }
            }

        } catch (Exception e) {
            // 生成に失敗した場合はそこまでの結果を返す
        }

        return result;
    }

    /**
     * キャッシュ内のバーコード情報を取得する
     *
     * @param value バーコード内容(値)
     * @param width バーコード ベース幅
     * @param height バーコード 生成高さ
     *
     * @return キャッシュされたバーコード
     */
    public static Bitmap getCachedBitmap(String value, int width, int height) {
        // A null value returns before any key is built, since StringBuffer(null) would throw.
        if (value == null) {
            return null;
        }

        String key = buildCacheKey(value, width, height);
        Bitmap bitmap;
        synchronized (bitmapCache) {
            bitmap = bitmapCache.get(key);
            if (bitmap != null) {
                bitmapCache.remove(key);
                bitmapCache.put(key, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * バーコード生成後キャッシュの情報をセットする
     *
     * @param value バーコード内容(値)
     * @param width バーコード ベース幅
     * @param height バーコード 生成高さ
     * @param bitmap キャッシュされたbitmap
     */
    public static void putCachedBitmap(String value, int width, int height, Bitmap bitmap) {
        String key = buildCacheKey(value, width, height);
        synchronized (bitmapCache) {
            bitmapCache.put(key, bitmap);
            if (bitmapCache.size() > CACHE_SIZE) {
                bitmapCache.remove(bitmapCache.firstKey());
            }
        }

    }
}
