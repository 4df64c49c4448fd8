package com.tormeren.lajibranch.ui.recognition;

import static com.tormeren.lajibranch.TestSupport.await;
import static com.tormeren.lajibranch.TestSupport.dragUpThenTap;
import static com.tormeren.lajibranch.TestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.support.config.ConfigManager;
import com.dratetia.support.permission.SimpleApplyMultiPermissionActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.tormeren.lajibranch.R;
import com.tormeren.lajibranch.ui.garbadge.GarbageActivity;
import com.tormeren.lajibranch.ui.recognition.widget.takephoto.CLPMCameraActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The recognition tab (greeting, city, weather, text, voice and photo search) hosted as the home screen hosts it. */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Test
    public void tabShowsGreetingCityAndWeatherAndFollowsTheChosenCity() throws Exception {
        AppCompatActivity home = hostTab().get();
        TextView weather = home.findViewById(R.id.tvWeather);
        TextView city = home.findViewById(R.id.tvLocation);
        String greeting = ((TextView) home.findViewById(R.id.tvTips)).getText().toString();
        // The greeting depends on the hour, so only its form is checked; the message shows the
        // actual text on failure.
        assertTrue(greeting, greeting.matches("(早上|上午|中午|下午|晚上)好"));
        // The city before any choice.
        assertEquals("上海市", city.getText().toString());
        // The weather arrives after the tab shows, so the test waits for it.
        await(() -> weather.getText().toString().equals("晴 22℃") ? true : null);

        // a tap on the city opens the city choice; another city there is the tab's city and weather
        city.performClick();
        // Built from the intent the tab started, so whatever the tab passes in applies.
        Intent choice = shadowOf(home).getNextStartedActivity();
        CitySelectActivity cities = Robolectric.buildActivity(CitySelectActivity.class, choice).setup().get();
        settle();
        // a drag up, then a tap higher up, leaves it open
        dragUpThenTap(cities.findViewById(R.id.recycler_view));
        settle();
        assertFalse(cities.isFinishing());
        ((RecyclerView) cities.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The city label changes at once on the tap; the weather follows later.
        assertEquals("北京市", city.getText().toString());
        await(() -> weather.getText().toString().equals("多云 18℃") ? true : null);
    }

    @Test
    public void typedTextOpensItsResult() {
        AppCompatActivity home = hostTab().get();
        EditText field = home.findViewById(R.id.etInput);
        // Switching to typing shows the field, hides the photo entry and raises the keyboard.
        home.findViewById(R.id.viewInput).performClick();
        settle();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.viewTakePic).getVisibility());
        assertTrue(keyboard().isSoftInputVisible());

        // The spaces around the word are dropped before the result opens.
        field.setText(" 电池 ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertOpened(home, "电池");
        settle();
        // After a search the tab leaves typing: field hidden, photo entry back, keyboard down.
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewTakePic).getVisibility());
        assertFalse(keyboard().isSoftInputVisible());
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void spokenWordsOpenTheirResultUnderTheProviderLine() throws Exception {
        // remote config refreshes at most once per 20 s a process: start the app as if 21 s after any earlier start
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        // Creating the app here starts its config refresh under the advanced clock.
        RuntimeEnvironment.getApplication();
        // The value "1" is what makes the tab show the provider line.
        assertEquals("1", await(() -> ConfigManager.getInstance()
                .getValue("garbageclassificationandroid", "qcq_show_voice_tech_provider")));
        AppCompatActivity home = hostTab().get();
        TextView heard = home.findViewById(R.id.tvContent);
        TextView voiceTitle = home.findViewById(R.id.tvVoiceTitle);
        settle();

        View wave = home.findViewById(R.id.wave);
        // Cleared so the check below sees only redraws after listening began.
        shadowOf(wave).clearWasInvalidated();
        home.findViewById(R.id.viewSpeech).performClick();
        answer(home, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
        settle();
        assertEquals("您请说，我正在听...", heard.getText().toString());
        // the wave shows while it listens
        assertTrue(shadowOf(wave).wasInvalidated());
        assertEquals("语音技术由 科大讯飞 提供", voiceTitle.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.viewTakePic).getVisibility());

        // The two pieces reach the tab as one phrase, 塑料瓶.
        assertTrue(SpeechRecognizer.speak("塑料", "瓶"));
        settle();
        assertEquals("塑料瓶", heard.getText().toString());
        assertOpened(home, "塑料瓶");
        // Once a result opens, the title and the photo entry go back to their idle state.
        assertEquals("语音识别", voiceTitle.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewTakePic).getVisibility());
    }

    @Test
    @Config(shadows = PhotoCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the camera screen rotates the picture on a canvas
    public void aPhotoReturnsItsTagOrTheUnknownToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A camera feature and one camera, id 0, so the camera screen has something to open.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        // the entry stays after the tab was paused (a cancelled listening); without the camera permission, a toast
        ActivityController<AppCompatActivity> tab = hostTab();
        // A pause and resume must not hide the entry.
        AppCompatActivity home = tab.pause().resume().get();
        View entry = home.findViewById(R.id.viewTakePic);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        answer(home, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertEquals("打开拍照功能失败，请至权限管理中，打开拍照权限后重试", ShadowToast.getTextOfLatestToast());
        // A denial opens no camera screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        entry.performClick();
        answer(home, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        // 1001 is the request code the home screen answers in its result handler.
        assertEquals(1001, opened.requestCode);
        assertEquals(CLPMCameraActivity.class.getName(), opened.intent.getComponent().getClassName());

        // a picture it can't read
        PhotoCamera.photo = new byte[]{1, 2, 3};
        CLPMCameraActivity unread = shoot(opened.intent);
        await(() -> unread.isFinishing() ? true : null);
        assertEquals("暂时无法识别", ShadowToast.getTextOfLatestToast());

        // a picture of a colour that has no tags
        PhotoCamera.photo = picture(Color.MAGENTA);
        CLPMCameraActivity unknown = shoot(opened.intent);
        await(() -> unknown.isFinishing() ? true : null);
        assertEquals("暂时无法识别", ShadowToast.getTextOfLatestToast());
        // Not 2222, the code the home screen takes as a recognised photo.
        assertNotEquals(2222, shadowOf(unknown).getResultCode());

        // a blue one: the first of its tags
        PhotoCamera.photo = picture(0xFF2196F3);
        CLPMCameraActivity known = shoot(opened.intent);
        await(() -> known.isFinishing() ? true : null);
        assertEquals(2222, shadowOf(known).getResultCode());
        assertEquals("塑料瓶", shadowOf(known).getResultIntent().getStringExtra("photoData"));
    }

    /** The tab hosted as the home screen hosts it. */
    private static ActivityController<AppCompatActivity> hostTab() {
        // setup runs the whole start before the fragment is added; the controller is returned so a
        // test can pause and resume it.
        ActivityController<AppCompatActivity> home = Robolectric.buildActivity(AppCompatActivity.class).setup();
        home.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new RecognitionFragment()).commitNow();
        return home;
    }

    /** The user's answer in the permission screen the app opened. */
    private static void answer(AppCompatActivity home, String permission, int answer) {
        // The app's next started screen must be the permission screen.
        Intent ask = shadowOf(home).getNextStartedActivity();
        SimpleApplyMultiPermissionActivity asker =
                Robolectric.buildActivity(SimpleApplyMultiPermissionActivity.class, ask).setup().get();
        // Only the one permission may be asked for.
        assertArrayEquals(new String[]{permission}, shadowOf(asker).getLastRequestedPermission().requestedPermissions);
        // Drains the system dialog's intent, so later checks see only the app's own starts.
        shadowOf(asker).getNextStartedActivity(); // the system's permission dialog
        // The answer goes in under request code 1002, as the system would return it.
        asker.onRequestPermissionsResult(1002, new String[]{permission}, new int[]{answer});
    }

    private static void assertOpened(AppCompatActivity home, String name) {
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(GarbageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(name, opened.getStringExtra("name"));
    }

    private static ShadowInputMethodManager keyboard() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    /** Opens the camera screen, lets its surface come up and presses the shutter. */
    private static CLPMCameraActivity shoot(Intent intent) {
        CLPMCameraActivity camera = Robolectric.buildActivity(CLPMCameraActivity.class, intent).setup().get();
        settle();
        SurfaceView surface = camera.findViewById(R.id.clpm_camera_sv);
        SurfaceHolder holder = surface.getHolder();
        // The fake holder does not announce the surface by itself; calling the callbacks lets the
        // screen start the camera before the shutter.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.clpm_take_btn_tv).performClick();
        return camera;
    }

    /** A camera's JPEG of one colour. */
    private static byte[] picture(int colour) {
        // One flat colour over 640 by 480 keeps its colour through JPEG at quality 90.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The device's camera: the shutter hands over the picture in front of it. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static, because the shadow is created for each camera; set it before each shot.
         */
        static byte[] photo;
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called; the shutter and raw ones never are.
            jpeg.onPictureTaken(photo, camera);
        }
    }
}
