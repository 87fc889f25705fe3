/*
 * Displays a barcode bitmap for a string, generated in the background through BarcodeGenerator as
 * EAN-13, ITF or NW7 (Codabar) depending on which setter is called. The target size comes from
 * static fields shared by all instances, and onLayout overwrites them with each laid-out view's
 * size. Each setter stores the string, the size it used and the request ID it received. Its
 * callback shows only the bitmap of the latest request, so results of superseded requests are
 * dropped.
 */
package jp.drabelio.android.cl_smart.barcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.drabelio.android.cl_smart.R;

/**
 * バーコード表示WIDGET
 */
@SuppressLint("AppCompatCustomView")
public class BarcodeView extends ImageView {
    /** default バーコード 幅 */
    public static final int DEFAULT_WIDTH = 700;
    /** default バーコード 高さ */
    public static final int DEFAULT_HEIGHT = 300;

    /** バーコード幅、高さ */
    public static int barcodeWidth = DEFAULT_WIDTH;
    /**
     * Static: the most recent layout of any BarcodeView sets the size for every later request.
     * Before any layout it is 700 by 300.
     */
    public static int barcodeHeight = DEFAULT_HEIGHT;

    public String barcodeString;
    /**
     * The size the current barcode was requested at, compared in onLayout to detect a size change.
     * E.g. a barcode generated at 700x300 and then laid out at 600x200 is regenerated.
     */
    public int cachedWidth;
    public int cachedHeight;

    // Each barcode generation task calls the onBarcodeReady callback when it finishes.
    // We use a request ID to determine whether a bitmap is qualified to show.
    public int requestId;

    public BarcodeView(Context context) {
        super(context);
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static int getBarcodeHeight() {
        return barcodeHeight;
    }

    public static int getBarcodeWidth() {
        return barcodeWidth;
    }

    public String getBarcodeString() {
        return barcodeString;
    }

    @Override
    public void onLayout(boolean isChanged, int leftUpX, int leftUpY, int rightDownX, int rightDownY) {
        super.onLayout(isChanged, leftUpX, leftUpY, rightDownX, rightDownY);

        if (isChanged) {
            barcodeWidth = rightDownX - leftUpX;
            barcodeHeight = rightDownY - leftUpY;

            // Regenerate an EAN-13 barcode when the view size has changed
            if (barcodeString != null && barcodeString.length() == 13 && (cachedWidth != barcodeWidth || cachedHeight != barcodeHeight)) {
                // Regeneration always goes through setBarcodeString, so the barcode is rendered as
                // EAN-13.
                setBarcodeString(barcodeString);
            }
        }
    }

    public void setBarcodeString(String s) {
        // A null string shows the placeholder image and leaves barcodeString, the cached size and
        // requestId unchanged.
        if (s == null) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.barcode_no_image);
            setImageBitmap(bm);
            return;
        }

        barcodeString = s;
        cachedWidth = barcodeWidth;
        cachedHeight = barcodeHeight;

        requestId = BarcodeGenerator.generateEAN13Async(barcodeString, cachedWidth, cachedHeight, new BarcodeGenerator.OnBarcodeReadyListener() {
            @Override
            public void onBarcodeReady(Bitmap bitmap, int req) {
                // req < 0 accepts a cache hit, which generateEAN13Async delivers inside the call
                // before requestId is assigned. E.g. request 5 finishing after request 6 was
                // issued is ignored.
                if (req == requestId || req < 0) {
                    BarcodeView.this.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void setITFBarcodeString(String s) {
        if (s == null) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.barcode_no_image);
            setImageBitmap(bm);
            return;
        }

        barcodeString = s;
        cachedWidth = barcodeWidth;
        cachedHeight = barcodeHeight;

        requestId = BarcodeGenerator.generateITFAsync(barcodeString, cachedWidth, cachedHeight, new BarcodeGenerator.OnBarcodeReadyListener() {
            @Override
            public void onBarcodeReady(Bitmap bitmap, int req) {
                if (req == requestId || req < 0) {
                    BarcodeView.this.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void setNW7BarcodeString(String s) {
        if (s == null) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.barcode_no_image);
            setImageBitmap(bm);
            return;
        }

        barcodeString = s;
        cachedWidth = barcodeWidth;
        cachedHeight = barcodeHeight;

        requestId = BarcodeGenerator.generateCodabarAsync(barcodeString, cachedWidth, cachedHeight, new BarcodeGenerator.OnBarcodeReadyListener() {
            @Override
            public void onBarcodeReady(Bitmap bitmap, int req) {
                if (req == requestId || req < 0) {
                    BarcodeView.this.setImageBitmap(bitmap);
                }
            }
        });
    }
}
