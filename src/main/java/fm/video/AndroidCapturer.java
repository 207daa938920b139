/*
 * Drives an Android camera through the legacy Camera API. It opens a camera chosen by preferred id
 * or by facing, then picks the supported preview size, fps range and focus mode closest to the
 * requested settings, and feeds NV21 preview frames to a CameraFrameCallback while a
 * RenderLoopThread runs alongside. Rotation is tracked through the default display and an
 * orientation listener; updateDisplayOrientation combines the screen rotation with the camera's
 * mounting angle. Helper classes reach private state (the lock, the capture flag, the frame buffer
 * and frame timing) through the static accessors. openCamera starts the render thread before
 * opening the camera, and stopCamera or a failed open stops it again.
 */
package fm.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.lang.reflect.Array;
import java.util.Locale;

import core.CameraFrameCallback;
import core.CapturePreview;
import app.core.CapturerAttachListener;
import core.DisplayOrientationListener;
import app.core.MediaEventListener;
import core.RenderLoopThread;
import app.core.ScaleMode;

public class AndroidCapturer {

    private Camera camera;
    private int cameraId;
    private String cameraDescription;
    private int preferredCameraId;

    private int frameRate;
    private int width;
    private int height;
    private boolean muted;
    private boolean horizontalFlip;

    /**
     * Set by startOrientationTracking. openCamera and setMuted log through it without a null
     * check, so tracking must be started before either one logs.
     */
    private MediaEventListener logger;

    private Thread renderThread;
    /**
     * -1 matches no Surface rotation constant, so the next updateDisplayOrientation call always
     * recomputes. openCamera resets it for the same reason.
     */
    private int lastRotation = -1;
    /**
     * Milliseconds per frame, derived in startOrientationTracking; for example, 30 fps gives 1000
     * / 30 ≈ 33.3 ms.
     */
    private float frameIntervalMs = 0.0f;
    private long lastFrameTime = -1;

    /**
     * capturing tells the render loop to keep running. threadFinished is set back to true through
     * setThreadFinished, and stopRenderThread polls it. Because it starts true, stopping when no
     * thread was ever started returns at once.
     */
    private boolean capturing = false;
    private boolean threadFinished = true;

    /**
     * Monitor shared with the helper classes through getLock; stopRenderThread notifies it to wake
     * anything waiting on it.
     */
    private Object lock = new Object();
    private byte[] frameData = null;

    private CapturePreview preview = null;
    /**
     * Frame rotation in degrees, computed in updateDisplayOrientation before the front-camera
     * mirroring step, so it is never mirrored.
     */
    private int previewOrientation = 0;

    // Accessors used by the capture helper classes.
    public static Object getLock(AndroidCapturer capturer) {
        return capturer.lock;
    }

    public static boolean isCapturing(AndroidCapturer capturer) {
        return capturer.capturing;
    }

    public static int getPreviewOrientation(AndroidCapturer capturer) {
        return capturer.previewOrientation;
    }

    public static long setLastFrameTime(AndroidCapturer capturer, long value) {
        capturer.lastFrameTime = value;
        return value;
    }

    public static CapturePreview getPreview(AndroidCapturer capturer) {
        return capturer.preview;
    }

    public static boolean setThreadFinished(AndroidCapturer capturer, boolean value) {
        capturer.threadFinished = value;
        return value;
    }

    public static byte[] setFrameData(AndroidCapturer capturer, byte[] value) {
        capturer.frameData = value;
        return value;
    }

    public static Camera getActiveCamera(AndroidCapturer capturer) {
        return capturer.camera;
    }

    public static Display getDisplay(AndroidCapturer capturer) {
        return capturer.display;
    }

    public static long getLastFrameTime(AndroidCapturer capturer) {
        return capturer.lastFrameTime;
    }

    public static MediaEventListener getLogger(AndroidCapturer capturer) {
        return capturer.logger;
    }

    public static float getFrameIntervalMs(AndroidCapturer capturer) {
        return capturer.frameIntervalMs;
    }

    public static byte[] getFrameData(AndroidCapturer capturer) {
        return capturer.frameData;
    }

    /**
     * Throws when a non-null context lacks the CAMERA permission. It then registers an attach
     * listener on the texture view, builds the preview, caches the default display and applies its
     * rotation once. It also creates the orientation listener without enabling it.
     */
    public AndroidCapturer(Context context, final ScaleMode scaleMode, TextureView textureView) throws Exception {
        camera = null;

        if(context != null && context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            throw new Exception("Video capture permission has not been granted. Please add " +
                    "android.permission.CAMERA to your application manifest.");
        }

        textureView.addOnAttachStateChangeListener(new CapturerAttachListener(this));
        preview = new CapturePreview(context.getApplicationContext(), scaleMode, textureView);

        display = ((WindowManager) context.getApplicationContext().
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        updateDisplayOrientation(display);

        orientationListener = new DisplayOrientationListener(this, context.getApplicationContext(),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isHorizontalFlip() {
        return horizontalFlip;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getPreferredCameraId() {
        return preferredCameraId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setHorizontalFlip(boolean horizontalFlip) {
        this.horizontalFlip = horizontalFlip;
    }

    /**
     * The mute flag is stored even when the preview is null or fails. A preview failure is logged
     * rather than thrown, which requires the logger to be set.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (preview != null) {
            try {
                preview.setMuted(this.muted);
            } catch (Exception e) {
                logger.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not mute or " +
                        "unmute preview. %s", e.getMessage()));
            }
        }
    }

    public void setPreferredCameraId(int preferredCameraId) {
        this.preferredCameraId = preferredCameraId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Labels each camera index by facing: back gives "Rear Camera", front gives "Front Camera",
     * and any other value gives "Camera". The array position equals the index used by Camera.open.
     */
    public String[] getCameraNames() throws ClassNotFoundException {

        int numberOfCameras = Camera.getNumberOfCameras();
        String[] cameraNames = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).
                intern()), numberOfCameras);

        // A single CameraInfo is reused for every index, because getCameraInfo overwrites its
        // fields on each call.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for(int i = 0; i < numberOfCameras; i++) {

            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraNames[i] = "Rear Camera";
            }
            else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraNames[i] = "Front Camera";
            }
            else
            {
                cameraNames[i] = "Camera";
            }

        }

        return cameraNames;

    }

    public String getCameraDescription() {
        return cameraDescription;
    }

    public Object getPreviewView() {
        return preview.getView();
    }

    /**
     * Returns the lowest index of a front-facing camera, or 0 when none is found. A result of 0 is
     * the same whether camera 0 is front-facing or no front camera exists.
     */
    public int findFrontCameraId() {

        Camera.CameraInfo info = new Camera.CameraInfo();
        for(int i = 0; i < Camera.getNumberOfCameras(); i++) {

            Camera.getCameraInfo(i, info);
            if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }

        }

        return 0;

    }

    /**
     * Same search as findFrontCameraId, but for the back-facing camera, also falling back to 0.
     */
    public int findBackCameraId() {

        Camera.CameraInfo info = new Camera.CameraInfo();
        for(int i = 0; i < Camera.getNumberOfCameras(); i++) {

            Camera.getCameraInfo(i, info);
            if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }

        }

        return 0;

    }

    /**
     * Stores the logger, derives the frame interval from the current frame rate, and enables the
     * listener only when it can detect orientation. Otherwise it logs an error and leaves the
     * listener disabled.
     */
    public void startOrientationTracking(MediaEventListener logger) {

        this.logger = logger;
        frameIntervalMs = 1000.0f / (float)getFrameRate();

        if(orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        else {
            logger.onErrorMessageLogged("Orientation event listener cannot detect orientation " +
                    "changes!");
        }

    }

    public void stopOrientationTracking() {
        if(orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * The render thread starts before Camera.open. Any RuntimeException while opening or
     * configuring releases the camera if it was opened, stops the thread and rethrows. Returns
     * true once the preview callback, description, preview camera and orientation are all set.
     */
    public boolean openCamera() {

        int newCameraId = chooseCameraId();

        if(newCameraId == -1) {
            return false;
        }

        startRenderThread();
        this.cameraId = newCameraId;

        try {
        camera = Camera.open(newCameraId);
        Camera.Parameters parameters = camera.getParameters();

        parameters.setPreviewFormat(ImageFormat.NV21);

        // Set supported camera preview size that is closest to requested value
        Camera.Size bestSize = null;
        int sizeDiff = -1;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {

            // Distance is the sum of the absolute width and height differences. Asking for 640x480
            // with 640x360 and 800x600 supported gives 120 and 280, so 640x360 wins; on ties the
            // strict < keeps the earlier size.
            int diff = Math.abs(size.width - getWidth()) + Math.abs(size.height - getHeight());
            if (sizeDiff == -1 || diff < sizeDiff) {
                bestSize = size;
                sizeDiff = diff;
            }

        }

        if (bestSize != null) {
            logger.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera preview " +
                    "size - %dx%d", bestSize.width, bestSize.height));
            parameters.setPreviewSize(bestSize.width, bestSize.height);
        }

        int[] bestFpsRange = null;
        int fpsDiff = -1;
        for (int[] fpsRange : parameters.getSupportedPreviewFpsRange()) {

            // Fps ranges are in thousandths of a frame per second, so the requested rate is scaled
            // by 1000. For 30 fps the target is 30000: a 15000–30000 range scores 15000 and a
            // 30000–30000 range scores 0.
            int diff = Math.abs(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] -
                    (getFrameRate() * 1000)) + Math.abs(fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] -
                            (getFrameRate() * 1000));
            if (fpsDiff == -1 || diff < fpsDiff) {
                bestFpsRange = fpsRange;
                fpsDiff = diff;
            }

        }

        if (bestFpsRange != null) {
            logger.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera FPS " +
                    "range - min %d, max %d", (int)(bestFpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] / 1000.0f),
                    (int)(bestFpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000.0f)));
            parameters.setPreviewFpsRange(bestFpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    bestFpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }

        String bestFocusMode = null;
        // Only continuous-video focus is selected. If the camera does not list it, the camera's
        // current focus mode is left unchanged.
        for (String focusMode : parameters.getSupportedFocusModes()) {
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                bestFocusMode = focusMode;
            }
        }

        if (bestFocusMode != null) {
            logger.onInfoMessageLogged(String.format(Locale.getDefault(), "Setting camera focus " +
                    "mode - %s", bestFocusMode));
            parameters.setFocusMode(bestFocusMode);
        }

        // All chosen parameters are applied in one call. A rejected combination throws here and
        // goes through the cleanup below.
        camera.setParameters(parameters);
        } catch (RuntimeException e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            stopRenderThread();
            throw e;
        }

        // Preview callback
        camera.setPreviewCallback(new CameraFrameCallback(this));
        cameraDescription = camera.toString();
        preview.setCamera(camera);

        // display orientation
        lastRotation = -1;
        // Because lastRotation was just reset, this recomputes for the newly opened camera even if
        // the screen has not rotated, since its mounting angle may differ.
        updateDisplayOrientation(display);

        return true;

    }

    /**
     * Detaches the preview first, and clears the preview callback before release so no frames are
     * delivered for a released camera. Then it blocks until the render thread reports it has
     * finished.
     */
    public void stopCamera() {

        preview.setCamera(null);

        if(camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

        stopRenderThread();

    }

    private Display display;
    private OrientationEventListener orientationListener;

    /**
     * Returns false without any work when the rotation is unchanged. Back camera mounted at 90°
     * with the screen at ROTATION_90: (90 - 90 + 360) % 360 = 0. Front camera mounted at 270° with
     * the screen at ROTATION_0: 270, mirrored to (360 - 270) % 360 = 90 for display.
     */
    public boolean updateDisplayOrientation(Display display) {

        int rotation = display.getRotation();
        if (rotation == lastRotation) {
            return false;
        }
        lastRotation = rotation;

        int degrees = 0;
        switch (rotation) {

            case Surface.ROTATION_0:
                degrees = 0;
                break;

            case Surface.ROTATION_90:
                degrees = 90;
                break;

            case Surface.ROTATION_180:
                degrees = 180;
                break;

            case Surface.ROTATION_270:
                degrees = 270;
                break;

        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        // Uses this.cameraId, which stays 0 until openCamera assigns it, so calls made before
        // opening use camera 0's mounting angle.
        Camera.getCameraInfo(this.cameraId, info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            previewOrientation = result;
            // Front camera display is mirrored
            result = (360 - result) % 360;
        }
        else {
            result = (info.orientation - degrees + 360) % 360;
            previewOrientation = result;
        }

        // Both targets are optional: with no camera open, only the preview (if present) receives
        // the new orientation.
        if(camera != null) {camera.setDisplayOrientation(result);}
        if(preview != null) {preview.setDisplayOrientation(result);}

        return true;

    }

    /**
     * Both flags are set before start(), so a stopRenderThread call right after this waits for the
     * new thread. The thread receives the width and height as they are now; later setWidth or
     * setHeight calls do not reach it.
     */
    private void startRenderThread() {

        capturing = true;
        threadFinished = false;

        int threadWidth = getWidth();
        int threadHeight = getHeight();

        renderThread = new RenderLoopThread(this, threadWidth, threadHeight);
        renderThread.start();

    }

    /**
     * With a preferred id set, returns it only if it is below the camera count. Otherwise returns
     * the first front-facing camera. Both branches fall back to 0, so every path yields an index
     * of 0 or more.
     */
    private int chooseCameraId() {

        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();

        if (getPreferredCameraId() != -1) {

            for (int i = 0; i < numberOfCameras; i++) {
                if (i == getPreferredCameraId()) {
                    return i;
                }
            }

        }
        else {

            for (int i = 0; i < numberOfCameras; i++) {

                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return i;
                }

            }

        }

        // Default bail out
        return 0;

    }

    /**
     * Clears capturing, then repeatedly notifies the lock and sleeps 10 ms until threadFinished
     * becomes true. The caller blocks for that whole time, and interruptions during the sleep are
     * swallowed so the loop continues.
     */
    private void stopRenderThread() {

        capturing = false;

        while(!threadFinished) {
            synchronized(lock) {

                lock.notify();

            }

            try {
                Thread.sleep(10);
            }
            catch (Exception e) {
                // Ignore
            }
        }

    }

    private static final byte[] encodedTable = {
            (byte)0x25, (byte)0x10, (byte)0x82, (byte)0xd4, (byte)0xf5, (byte)0x13, (byte)0xe9, (byte)0xcb, (byte)0x3c, (byte)0xf3, (byte)0xb, (byte)0xf7,
            (byte)0xc5, (byte)0x23, (byte)0x1f, (byte)0xfc, (byte)0xf5, (byte)0x3, (byte)0xf7 };
    private static int defaultSeed = 129;
    private static String decodeString(int key, int seed0, int seed1) {

        // Table
        byte[] table = encodedTable;

        int index0 = 4 - (seed1 * 4);
        int decodeKey = 106 - (seed0 * 4);

        // Setup result array
        byte[] result = new byte[(key * 2) + 16];
        int endIndex = result.length - 1;
        int currentIndex = 0;

        // Decode loop
        if(table == null) {
            decodeKey += index0 + 2;
            index0++;
        }

        while(true) {

            result[currentIndex] = (byte)decodeKey;

            if(currentIndex == endIndex) {
                break;
            }

            decodeKey += (table[index0] + 2);
            index0++;
            currentIndex++;

        }

        return new String(result, 0);

    }

}
