package com.tormeren.lajibranch.helper;

import static com.tormeren.lajibranch.TestSupport.await;
import static com.tormeren.lajibranch.TestSupport.forgetFileProviderFolders;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.listener.DownloadListener;
import com.dratetia.support.download.task.DownloadTask;
import com.tormeren.lajibranch.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void freshDownloadManager() throws Exception {
        // the manager takes its save folder once per process; each test has its own external storage (and
        // FileProvider's folders: other classes' tests meet none of ours)
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        forgetFileProviderFolders();
    }

    @Test
    public void startDownloadSavesTheFileAndATapOnTheNotificationCancels() throws Exception {
        StandInServer.start();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        String url = "http://img.photos.example/files/bottle.png";
        byte[] served = Files.readAllBytes(new File("stubs/data/files/bottle.png").toPath());

        start(url, "bottle.png");
        // Notifications are keyed by url.hashCode(). The title tells a finished download from a
        // failed one.
        Notification done = await(() -> withTitle(notifications, url, "下载完成"));
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // Exactly one file is saved, and its bytes must equal what the server sent.
        assertEquals(1, folder.listFiles().length);
        assertArrayEquals(served, Files.readAllBytes(folder.listFiles()[0].toPath()));
        // a tap on the finished notification opens the saved file through the FileProvider
        Uri saved = shadowOf(done.contentIntent).getSavedIntent().getData();
        assertEquals("com.tormeren.lajibranch.fileprovider", saved.getAuthority());
        assertEquals(folder.listFiles()[0].getName(), saved.getLastPathSegment());

        // the second download is held before it starts, then the user taps its notification
        String second = url + "?copy=2";
        CountDownLatch before = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // This listener blocks in onBefore until release counts down, so the tap arrives before
        // the download begins.
        DownloadManager.getInstance().registerListener(new DownloadTask(second, folder.getPath()), new DownloadListener() {
            @Override
            public void onBefore(DownloadTask task) throws DownloadException {
                before.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // An interrupt while held fails the task as a DownloadException with code 0.
                    throw new DownloadException("interrupted", 0);
                }
            }

            @Override
            public void onSuccess(DownloadTask task, File targetFile) {
            }

            @Override
            public void onProgress(DownloadTask task, long current, long total) {
            }

            @Override
            public void onFailure(DownloadTask task, DownloadException e) {
            }
        });
        ServiceController<DownloadService> service = start(second, null);
        // The 10 s bound keeps a task that never reaches onBefore from hanging the test.
        assertTrue(before.await(10, TimeUnit.SECONDS));
        PendingIntent tap = shadowOf(notifications).getNotification(second.hashCode()).contentIntent;
        // The tap's intent reaches the same service as a second start, with start id 2.
        service.withIntent(shadowOf(tap).getSavedIntent()).startCommand(0, 2);
        release.countDown();
        // Gives the released worker time to finish before the main looper runs what it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelled: the notification is gone and no second file appeared.
        assertNull(shadowOf(notifications).getNotification(second.hashCode()));
        assertEquals(1, folder.listFiles().length);

        // a file the server doesn't have fails, and the notification says so
        String missing = "http://img.photos.example/files/missing.png";
        start(missing, null);
        await(() -> withTitle(notifications, missing, "下载失败, 请重试"));
        // A failed download leaves no file, so the count stays at 1.
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void aFinishedPackageGoesToTheInstaller() throws Exception {
        StandInServer.start();
        String type = "application/vnd.android.package-archive";
        IntentFilter installs = new IntentFilter(Intent.ACTION_VIEW);
        installs.addCategory(Intent.CATEGORY_DEFAULT);
        installs.addDataType(type);
        // Registers an activity that accepts a VIEW of the package type, so the app's install
        // intent resolves.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, installs);

        start("http://img.photos.example/files/update.apk", null);
        // Polls until the app records an activity start, which happens only after the download
        // finishes.
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(type, install.getType());
        assertEquals("com.tormeren.lajibranch.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void saveImageFetchesARemoteImage() throws Exception {
        StandInServer.start();
        // the caller holds its handler: the saver keeps only a weak reference
        Handler main = new Handler(Looper.getMainLooper());
        ImageSaver.saveImage(app, "http://img.photos.example/files/bottle.png", new WeakReference<>(main));
        File dir = new File(Environment.getExternalStorageDirectory(), "Photo");
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("图片已保存至" + dir.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/bottle.png").toPath()),
                Files.readAllBytes(dir.listFiles()[0].toPath()));
        // Keeps the handler strongly reachable until here, so the weak reference can't be cleared
        // before the saver posts its toast.
        Reference.reachabilityFence(main);
    }

    @Test
    public void saveImageWritesADataUrl() throws Exception {
        // The PNG signature followed by a few data bytes; the saved file must equal them after
        // base64 decoding.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
        // With no handler, a data URL is written before saveImage returns, so the checks below
        // need no await.
        ImageSaver.saveImage(app, "data:image/png;base64," + Base64.encodeToString(image, Base64.NO_WRAP),
                new WeakReference<>(null));

        File dir = new File(Environment.getExternalStorageDirectory(), "Photo");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(image, Files.readAllBytes(saved[0].toPath()));
        assertEquals("图片已保存至" + dir.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents(); // the first is the push registration's
        // The media scan is the last broadcast, and it must name the saved file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    /** As the app starts the service: ImageSaver.startDownload's intent, delivered to a new service. */
    private ServiceController<DownloadService> start(String url, String title) {
        // startDownload only starts the service intent. The controller then creates the service
        // and delivers the intent as start id 1.
        ImageSaver.startDownload(app, url, title);
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private static Notification withTitle(NotificationManager notifications, String url, String title) {
        // Returns null when the notification is missing or shows another title, so await keeps
        // polling.
        Notification n = shadowOf(notifications).getNotification(url.hashCode());
        return n != null && title.equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : null;
    }
}
