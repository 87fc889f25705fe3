/*
 * Runs a scan as a chain. onResume opens the camera and registers this fragment for frames,
 * surfaceCreated attaches the preview display, each onPreviewFrame hands one frame to the
 * single-thread decoder, and the decoded text returns through mainHandler to the listener. The
 * decoding and stopped flags gate that chain, so only one frame is decoded at a time and scanning
 * ends once the listener says so. onPause releases the camera, and onDestroyView notifies the
 * finished listener.
 */
package scanner;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import account.AccountQrNotReadFragment;
import app.dialog.ConfirmDialog;
import app.ui2.TitleBarFragment;
import jp.drabelio.android.cl_smart.R;

/**
 * The QR code scanner screen: the camera preview, each preview frame decoded as a QR code on a
 * worker thread, the text handed to the listener on the main thread; a link opens the manual
 * entry screen when a code can't be read.
 */
public class QrScanner extends TitleBarFragment implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /** What a scan is for: 0 a member's card, 1 another shop's card, 2 a company key. */
    public static int scanMode;

    /**
     * Called on the main thread once per decoded frame. The same code can therefore arrive several
     * times in a row until the listener returns true.
     */
    public interface QrScanListener {
        /** Returns true to stop scanning. */
        boolean onScanned(String text);
    }

    /**
     * Called from onDestroyView whenever the view goes away, whether or not a code was scanned.
     */
    public interface QrScanFinishedListener {
        void onScanFinished();
    }

    public QrScanListener listener;
    public QrScanFinishedListener finishedListener;
    /**
     * Open only between onResume and onPause; it is null otherwise, or when opening failed.
     */
    public Camera camera;
    /**
     * True from the moment a frame is handed to the decoder until its result is back on the main
     * thread; frames arriving in between are dropped.
     */
    public boolean decoding;
    /**
     * Takes the listener's answer; once true, later frames and pending results are ignored.
     * Nothing in this class resets it.
     */
    public boolean stopped;
    /**
     * A single thread, so two decodes never run at once.
     */
    public final ExecutorService decoder = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public QrScanner() {
        titleRes = R.string.account_prompt_title_qr;
    }

    public void setListener(QrScanListener listener) {
        this.listener = listener;
    }

    public void setFinishedListener(QrScanFinishedListener listener) {
        this.finishedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_qr_scanner, container, false);
        // The surface is built in code with this fragment as its callback, so the preview display
        // is attached in surfaceCreated.
        SurfaceView surface = new SurfaceView(getContext());
        surface.getHolder().addCallback(this);
        ((FrameLayout) view.findViewById(R.id.preview)).addView(surface);
        view.findViewById(R.id.clickableTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountQrNotReadFragment manual = new AccountQrNotReadFragment();
                // Mode 2, a company key, gets the company entry layout; modes 0 and 1 get the
                // member layout.
                manual.setLayoutId(scanMode == 2 ? R.layout.fragment_account_qr_notread_company
                        : R.layout.fragment_account_qr_notread_member);
                navigateTo(manual);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The no-argument open takes the first back-facing camera. A busy camera or missing
            // permission throws RuntimeException, and a null return makes the next call throw as
            // well; both cases end in the dialog.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            camera = null;
            ConfirmDialog dialog = new ConfirmDialog(this, R.string.common_enable_camera_error_message);
            dialog.showDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared first so no frame reaches a released camera. Release frees
            // the camera, and the next onResume opens it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (finishedListener != null) {
            finishedListener.onScanFinished();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // When opening failed the camera is null, so no display is attached.
            if (camera != null) camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // The frames still arrive without a display.
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** Decodes one frame at a time; frames that arrive meanwhile are skipped. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (decoding || stopped || data == null) {
            return;
        }
        decoding = true;
        // The size is read from the camera's parameters for each frame because the byte array
        // carries no dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width, height = size.height;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared only once the result is back, so the next frame waits for this
                        // frame's answer.
                        decoding = false;
                        // A frame without a readable code gives null and is dropped, leaving the
                        // following frames to try.
                        if (text != null && listener != null && !stopped) {
                            // Returning false keeps scanning.
                            stopped = listener.onScanned(text);
                        }
                    }
                });
            }
        });
    }

    /** The text of the QR code in an NV21 frame, or null if none is found. */
    public static String decode(byte[] frame, int width, int height) {
        try {
            // Only the leading luminance plane of the NV21 data is read, with the whole frame as
            // the crop and no mirroring; for example, a 640x480 frame uses its first 307200 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        }
    }
}
