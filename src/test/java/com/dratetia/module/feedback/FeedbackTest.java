package com.dratetia.module.feedback;

import static com.tormeren.lajibranch.TestSupport.await;
import static com.tormeren.lajibranch.TestSupport.forgetFileProviderFolders;
import static com.tormeren.lajibranch.TestSupport.item;
import static com.tormeren.lajibranch.TestSupport.jpeg;
import static com.tormeren.lajibranch.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.module.feedback.adapter.RecordAdapter;
import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.api.UploadApi;
import com.dratetia.module.feedback.courier.FeedbackCourierServer;
import com.dratetia.module.feedback.model.FeedbackRecord;
import com.dratetia.support.api.ApiClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierRequest;
import com.dratetia.support.photomaster.CLPMActionActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tormeren.lajibranch.ui.settings.SettingsFragment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The settings row, the form with a category and a camera photo, the history with its unread dot and photo preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {
    /**
     * Started once for the class and shared by every test, so its feedback list and uploads pile
     * up across tests.
     */
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start();
    }

    /**
     * Runs after every test, including one that failed.
     */
    @After
    public void forgetFolders() throws Exception {
        forgetFileProviderFolders();
    }

    @Test
    public void settingsRowOpensTheFormOnItsCategory() throws Exception {
        FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its feedback row can be found on the next line.
        settings.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SettingsFragment()).commitNow();
        settings.findViewById(com.tormeren.lajibranch.R.id.feedback).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(FillFeedbackActivity.class.getName(), opened.getComponent().getClassName());

        FillFeedbackActivity form = Robolectric.buildActivity(FillFeedbackActivity.class, opened).setup().get();
        TextView category = form.findViewById(R.id.fb_category_tv);
        // The category text is filled in after setup, so the check waits for it instead of reading
        // it once.
        await(() -> category.getText().length() > 0 ? true : null);
        assertEquals("功能建议", category.getText().toString());
    }

    @Test
    public void routeIsGroupThenPathAndTheChannelIsTheApps() {
        Courier courier = Courier.getInstance();
        // Group and path swapped: no route matches, and navigate reports false.
        assertFalse(courier.navigate(app,
                new CourierRequest.Builder().withGroup("clfeedback").withPath("fillFeedback").build()));
        assertTrue(courier.navigate(app,
                new CourierRequest.Builder().withGroup("fillFeedback").withPath("clfeedback").build()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FillFeedbackActivity.class.getName(), started.getComponent().getClassName());
        // Started from the application rather than an activity, the intent has to carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // the module is handed its name; the channel is the app's
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.store");
        new FeedbackCourierServer().onApplication("clfeedback");
        assertEquals("com.example.store", FeedbackConfig.channel);
    }

    @Test
    public void formSendsCategoryContentAndPhotoThenOpensTheHistory() throws Exception {
        FillFeedbackActivity form = Robolectric.buildActivity(FillFeedbackActivity.class).setup().get();
        // no content, nothing sent
        int sent = server.feedback().size();
        form.findViewById(R.id.fb_submit_btn).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        // a subcategory, two levels down
        TextView category = form.findViewById(R.id.fb_category_tv);
        // Clicks again on every poll until a start-for-result shows up; peek leaves it queued for
        // the get below.
        await(() -> {
            category.performClick();
            return shadowOf(form).peekNextStartedActivityForResult();
        });
        ShadowActivity.IntentForResult choose = shadowOf(form).getNextStartedActivityForResult();
        FeedbackIssueCategoriesActivity categories =
                Robolectric.buildActivity(FeedbackIssueCategoriesActivity.class, choose.intent).setup().get();
        row(categories, "分类有误").performClick();
        // Lets the second level be listed before its row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        row(categories, "城市数据不对").performClick();
        // Robolectric doesn't pass results between activities it built, so the chooser's result is
        // handed to the form here.
        shadowOf(form).receiveResult(choose.intent, shadowOf(categories).getResultCode(),
                shadowOf(categories).getResultIntent());
        // The label joins the category and the subcategory with '-'.
        assertEquals("分类有误-城市数据不对", category.getText().toString());

        // the album asks for storage first (201); refused, it says so
        RecyclerView photos = form.findViewById(R.id.fb_photos_rv);
        item(photos, 0).findViewById(R.id.fb_feedback_photo_item_add_rl).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.select_picture_tv).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertEquals(201, asked.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, given for every permission asked.
        form.onRequestPermissionsResult(201, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("没有存储权限，无法从相册选择", ShadowToast.getTextOfLatestToast());

        // granted (and the camera), a photo from the camera, through the photo library
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Without the camera feature and its permission, "take photo" wouldn't start the camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        item(photos, 0).findViewById(R.id.fb_feedback_photo_item_add_rl).performClick();
        menu.findViewById(R.id.take_photo_tv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        CLPMActionActivity action = Robolectric.buildActivity(CLPMActionActivity.class, pick.intent).setup().get();
        // The photo library activity starts the camera itself, for its own result.
        ShadowActivity.IntentForResult camera = shadowOf(action).getNextStartedActivityForResult();
        File shot = photo(app.getCacheDir(), "shot.jpg", 600, 600);
        // Writes the shot to the URI named in EXTRA_OUTPUT, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(shot.toPath(), out);
        }
        shadowOf(action).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        // The action activity finishes only after it has processed the photo.
        await(() -> action.isFinishing() ? true : null);
        // over 100 KB, the photo is handed on compressed
        File taken = new File(shadowOf(action).getResultIntent().getStringArrayListExtra("photoData").get(0));
        assertEquals("compress", taken.getParentFile().getName());
        // The 600 x 600 shot comes back in a "compress" folder, smaller but not empty.
        assertTrue(taken.length() > 0 && taken.length() < shot.length());
        shadowOf(form).callOnActivityResult(pick.requestCode, shadowOf(action).getResultCode(),
                shadowOf(action).getResultIntent());
        // With one photo, slot 0 shows it and the add button moves to slot 1.
        assertEquals(View.VISIBLE, item(photos, 0).findViewById(R.id.fb_feedback_photo_view_rl).getVisibility());
        assertEquals(View.VISIBLE, item(photos, 1).findViewById(R.id.fb_feedback_photo_item_add_rl).getVisibility());

        ((EditText) form.findViewById(R.id.fb_content_et)).setText("上海的分类不对");
        ((EditText) form.findViewById(R.id.fb_contact_et)).setText("13800000000");
        form.findViewById(R.id.fb_submit_btn).performClick();
        // Waits for the first record past the earlier count and returns it.
        JsonObject record = await(() -> server.feedback().size() > sent ? server.feedback().get(sent) : null);
        assertEquals("上海的分类不对", record.get("content").getAsString());
        assertEquals("13800000000", record.get("contactInfo").getAsString());
        // Of the category, only the subcategory's description is checked in the record.
        assertEquals("城市数据不对", record.get("subCategoryDesc").getAsString());
        String url = record.getAsJsonArray("imageUrl").get(0).getAsString();
        // The upload is keyed by the last path segment of the image URL.
        assertTrue(server.uploads().containsKey(url.substring(url.lastIndexOf('/') + 1)));

        // Once the record is sent, the form finishes and opens the history.
        await(form::isFinishing);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** The history, once it lists a record with a photo sent as the form sends it (the newest, so first). */
    private static FeedbackActivity historyOfANewRecord() throws Exception {
        // The API is called directly, not through the form. It uploads a 30 x 20 JPEG and sends
        // its URL as the record's image.
        String url = ApiClient.create(UploadApi.class)
                .uploadImage(1, RequestBody.create(MediaType.parse("image/jpeg"), jpeg(30, 20)))
                .execute().body().getData().getUrl();
        ApiClient.create(FeedbackApi.class).submit(null, "901", "9012", null, "上海的分类不对", null, url, null).execute();
        FeedbackActivity history = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView records = history.findViewById(R.id.fb_record_rv);
        // The history loads its records asynchronously.
        await(() -> records.getAdapter().getItemCount() > 0 ? true : null);
        return history;
    }

    @Test
    public void historyListsTheRecordsWithADotUntilTheyAreListedAgain() throws Exception {
        FeedbackActivity history = historyOfANewRecord();
        View first = item(history.findViewById(R.id.fb_record_rv), 0);
        assertEquals("上海的分类不对", ((TextView) first.findViewById(R.id.fb_record_content_tv)).getText().toString());
        assertEquals("分类有误-城市数据不对",
                ((TextView) first.findViewById(R.id.fb_record_category_tv)).getText().toString());
        assertEquals(1, ((RecyclerView) first.findViewById(R.id.fb_record_imgs_rv)).getAdapter().getItemCount());
        MenuItem mine = ((ClToolbar) history.findViewById(R.id.clfb_title_bar)).getMenu().findItem(R.id.clfb_menu_records);
        View dot = MenuItemCompat.getActionView(mine).findViewById(R.id.fb_badge_record_iv);
        // A new record shows the dot on the records menu item; clicking that item lists them
        // again, and the dot goes.
        assertEquals(View.VISIBLE, dot.getVisibility());
        MenuItemCompat.getActionView(mine).performClick();
        await(() -> dot.getVisibility() == View.GONE ? true : null);
    }

    @Test
    public void aRecordsThumbnailOpensItsPicture() throws Exception {
        RecyclerView records = historyOfANewRecord().findViewById(R.id.fb_record_rv);
        // The record row holds its own list of thumbnails.
        item(item(records, 0).findViewById(R.id.fb_record_imgs_rv), 0)
                .findViewById(R.id.fb_feedback_record_photo_iv).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        ImageView picture = preview.findViewById(R.id.fb_feedback_photo_review_iv);
        // The picture loads asynchronously.
        await(() -> picture.getDrawable() != null);
        // a tap beside it closes it
        preview.findViewById(R.id.fb_feedback_photo_review_ll).performClick();
        assertFalse(preview.isShowing());
    }

    @Test
    public void aRowRecycledForARecordWithoutTextHidesItsToggle() {
        RecyclerView records = Robolectric.buildActivity(FeedbackActivity.class).setup().get()
                .findViewById(R.id.fb_record_rv);
        RecyclerView.Adapter adapter = records.getAdapter();
        ((RecordAdapter) adapter).setItems(Arrays.asList(
                new Gson().fromJson("{content:'" + "很长的反馈".repeat(100) + "'}", FeedbackRecord.class),
                new Gson().fromJson("{userName:'客服'}", FeedbackRecord.class)));
        // One holder is made here and bound to both positions, the way a recycled row would be.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(records, adapter.getItemViewType(0));
        View toggle = row.itemView.findViewById(R.id.clfb_content_expandTv);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, toggle.getVisibility());
    }

    /**
     * Finds a category row by its shown name and fails with that name if no row matches.
     */
    private static View row(FeedbackIssueCategoriesActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.fb_issue_category_rv);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.fb_issue_category_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
