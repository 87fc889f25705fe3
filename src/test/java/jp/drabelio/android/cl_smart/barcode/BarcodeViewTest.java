/*
 * Draws barcodes with BarcodeView and reads them back with ZXing's one-dimensional reader, so each
 * setter is checked by what a scanner decodes rather than by pixels. draw polls until the view's
 * drawable appears and returns its bitmap, or null if none comes. read turns the bitmap's pixels
 * into a binarized image for the decoder.
 */
package jp.drabelio.android.cl_smart.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.Consumer;

/**
 * The plain Application keeps the app's own startup from running, since the view only needs a
 * context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeViewTest {

    /**
     * The sizes are static, so without this reset the expected widths would depend on the order
     * the tests run in.
     */
    @Before
    public void defaultSize() {
        // A screen that an earlier test in this process laid out left its barcode's size behind.
        BarcodeView.barcodeWidth = BarcodeView.DEFAULT_WIDTH;
        BarcodeView.barcodeHeight = BarcodeView.DEFAULT_HEIGHT;
    }

    private Bitmap draw(Consumer<BarcodeView> set) throws InterruptedException {
        BarcodeView view = new BarcodeView(RuntimeEnvironment.getApplication());
        set.accept(view);
        // The bitmap arrives asynchronously: up to 100 rounds of 20 ms, about 2 seconds, each one
        // idling the main looper so posted results get delivered.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static String read(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // Null hints let the reader try every one-dimensional format; decode throws if no barcode
        // is found.
        return new MultiFormatOneDReader(null).decode(image).getText();
    }

    @Test
    public void drawsEachSymbologyThatReadsBackAsTheInput() throws Exception {
        // A 13-digit value, a 14-digit ITF value and an NW7 value each must decode to exactly the
        // string that was set.
        assertEquals("4901234567894", read(draw(v -> v.setBarcodeString("4901234567894"))));
        assertEquals("12345678901234", read(draw(v -> v.setITFBarcodeString("12345678901234"))));
        assertEquals("1234567", read(draw(v -> v.setNW7BarcodeString("1234567"))));
    }

    @Test
    public void rejectedValueLeavesNoBitmapAndNullShowsThePlaceholder() throws Exception {
        // Letters are refused, so no drawable ever appears and draw returns null after its 2
        // seconds of polling.
        assertNull(draw(v -> v.setBarcodeString("ABCDEFGHIJKLM")));
        Bitmap placeholder = draw(v -> v.setITFBarcodeString(null));
        assertNotNull(placeholder);
        // The placeholder for null is 70 pixels wide, which tells it apart from a drawn barcode.
        assertEquals(70, placeholder.getWidth());
    }
}
