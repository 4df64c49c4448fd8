package com.tormeren.lajibranch.ui.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tormeren.lajibranch.R;
import com.tormeren.lajibranch.ui.recognition.widget.takephoto.CLPMCameraActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The recognition tab (greeting, city, weather, text, voice and photo search) hosted as the home screen hosts it. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start();
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    public void aPhotoReturnsItsTagOrTheUnknownToast() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PhotoCamera.photo = jpeg.toByteArray();
        Intent intent = new Intent(app, CLPMCameraActivity.class).putExtra("top", 100);

        // an image the server has no tag for
        CLPMCameraActivity unknown = shoot(intent);
        await(() -> unknown.isFinishing() ? true : null);
        assertEquals("暂时无法识别", ShadowToast.getTextOfLatestToast());
        assertNotEquals(2222, shadowOf(unknown).getResultCode());

        // the same shot once the server knows the image
        server.addImageTags(server.lastRequest("/garbage/image_tag").part("image"), "塑料瓶", "饮料瓶");
        CLPMCameraActivity known = shoot(intent);
        await(() -> known.isFinishing() ? true : null);
        assertEquals(2222, shadowOf(known).getResultCode());
        assertEquals("塑料瓶", shadowOf(known).getResultIntent().getStringExtra("photoData"));
    }

    /** Opens the camera screen, lets its surface come up and presses the shutter. */
    private static CLPMCameraActivity shoot(Intent intent) {
        CLPMCameraActivity camera = Robolectric.buildActivity(CLPMCameraActivity.class, intent).setup().get();
        settle();
        SurfaceView surface = camera.findViewById(R.id.clpm_camera_sv);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.clpm_take_btn_tv).performClick();
        return camera;
    }

    /** The device's camera: the shutter hands over the picture in front of it. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        static byte[] photo;
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(photo, camera);
        }
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T> T await(Callable<T> probe) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = probe.call();
            if (value != null) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing in 4 s");
    }
}
