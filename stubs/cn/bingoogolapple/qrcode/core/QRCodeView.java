/*
 * Stand-in for the camera's QR code scanner view (a device part that is not rebuilt here). There
 * is no camera: the picture "in front of the camera" is handed to decodeQRCode (a Bitmap or a
 * file path); while the view is spotting, a code found in it goes to the Delegate's
 * onScanQRCodeSuccess as a scan's would, and spotting stops until startSpot is called again.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    /** What the scanner tells its host. */
    public interface Delegate {
        /** A code was read; result is its text. */
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        /** The camera could not be opened. */
        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    private boolean cameraOn;
    private boolean spotting;
    private boolean showRect;
    private boolean flashlightOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xFF000000);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** Opens the (absent) camera's preview. */
    public void startCamera() {
        cameraOn = true;
    }

    /** Closes the preview, stops spotting and hides the scan box. */
    public void stopCamera() {
        stopSpotAndHiddenRect();
        cameraOn = false;
        flashlightOn = false;
    }

    /** Starts recognising codes (opens the preview first if needed). */
    public void startSpot() {
        if (!cameraOn) {
            startCamera();
        }
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        showRect = true;
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        showRect = false;
    }

    public void openFlashlight() {
        flashlightOn = true;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    public boolean isSpotting() {
        return spotting;
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    /**
     * The picture in front of the camera: when spotting and a code is found in it, the code goes
     * to the delegate. Returns the text read, or null (nothing read, or not spotting).
     */
    public String decodeQRCode(Bitmap bitmap) {
        if (!spotting || bitmap == null) {
            return null;
        }
        String result = processBitmapData(bitmap);
        if (result != null) {
            spotting = false;
            if (mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(result);
            }
        }
        return result;
    }

    /** As decodeQRCode(Bitmap), for a picture file. */
    public String decodeQRCode(String picturePath) {
        return decodeQRCode(BitmapFactory.decodeFile(picturePath));
    }

    /** Reads a code from the picture; null when none is found. */
    protected abstract String processBitmapData(Bitmap bitmap);
}
