/*
 * Opens a camera, starts a preview on the given surface and takes one picture. The callback writes
 * the JPEG bytes to a timestamped file, then releases the camera. On any failure before the
 * callback, the camera is released at once.
 */
package com.lorvirio.guardbot.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo with the front camera, where the phone has one, and saves it as a JPEG in the
 * app's pictures folder.
 */
public class AndroidCamera {

    private static final String TAG = "AndroidCamera";

    private final SurfaceView preview;
    private final Activity activity;

    public AndroidCamera(SurfaceView preview, Activity activity) {
        this.preview = preview;
        this.activity = activity;
    }

    public void takePicture() {
        Camera camera = null;
        try {
            int front = frontCamera();
            // Where no front camera exists, the no-argument open is used instead.
            camera = front >= 0 ? Camera.open(front) : Camera.open();
            camera.setPreviewDisplay(preview.getHolder());
            // The preview must be running before takePicture is called.
            camera.startPreview();
            // A final copy, so the callback can release the same camera after saving; on success,
            // release happens only there.
            final Camera taking = camera;
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera unused) {
                    save(data);
                    taking.release();
                }
            });
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot take a picture", e);
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * The id of the first front camera, or -1 where the phone has none.
     */
    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo is reused for every id. Ids are checked in order, so with several front
        // cameras the lowest id wins.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return -1;
    }

    private void save(byte[] jpeg) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File picture = new File(folder, "intruder_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save " + picture, e);
        }
    }
}
