package com.dratetia.module.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.tips.ToastHelper;
import com.dratetia.module.feedback.adapter.PhotoAdapter2;
import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.api.UploadApi;
import com.dratetia.module.feedback.base.BaseActivity;
import com.dratetia.module.feedback.model.CategoryItem;
import com.dratetia.module.feedback.model.DataResponse;
import com.dratetia.module.feedback.model.FeedbackConfig;
import com.dratetia.module.feedback.model.SubmitResponse;
import com.dratetia.module.feedback.model.UploadResponse;
import com.dratetia.module.feedback.util.FeedbackConfigLoader;
import com.dratetia.module.feedback.util.ImageCompressor;
import com.dratetia.module.feedback.util.PermissionUtils;
import com.dratetia.support.api.ApiClient;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The feedback form: category, car number, content, up to four photos and contact. The photos are
 * compressed and uploaded first; their urls go with the submission.
 */
public class FillFeedbackActivity extends BaseActivity {

    private static final int REQUEST_CATEGORY = 100;

    private FeedbackApi feedbackApi;
    private UploadApi uploadApi;

    private String categoryId;
    private String title;
    private HashMap<String, String> extras;

    private TextView categoryText;
    private EditText carNumberEdit;
    private EditText contentEdit;
    private EditText contactEdit;
    private PhotoAdapter2 photoAdapter;
    private final ArrayList<String> photos = new ArrayList<>();
    private ArrayList<CategoryItem> categories;
    /** The chosen category, its parents first. */
    private ArrayList<CategoryItem> categoryPath = new ArrayList<>();

    public interface FeedbackCallback {
        void onDeletePhoto(String photoPath);

        void onTakePhoto(String photoPath);

        void onPickPhotos(List<String> photoPaths);
    }

    /**
     * @param categoryId the category to start with, or null
     * @param title   the title of the form, or null for the default
     * @param extras  sent along with the feedback as its extraInfo, or null
     */
    public static void start(Context context, String categoryId, String title, HashMap<String, String> extras) {
        Intent intent = new Intent(context, FillFeedbackActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("title", title);
        // A HashMap is Serializable, so it travels as a serializable extra; null is stored as
        // null.
        intent.putExtra("extras", extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_fill_feedback;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void readArguments(Bundle savedInstanceState) {
        categoryId = getIntent().getStringExtra("categoryId");
        title = getIntent().getStringExtra("title");
        // Unchecked: the extra is the HashMap put by start, or null.
        extras = (HashMap<String, String>) getIntent().getSerializableExtra("extras");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null or empty title falls back to the default.
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.clfb_feedback_title) : title);
        feedbackApi = ApiClient.create(FeedbackApi.class);
        uploadApi = ApiClient.create(UploadApi.class);

        categoryText = findViewById(R.id.fb_category_tv);
        carNumberEdit = findViewById(R.id.fb_car_number_et);
        contentEdit = findViewById(R.id.fb_content_et);
        contactEdit = findViewById(R.id.fb_contact_et);
        FeedbackConfig config = FeedbackConfigLoader.getConfig(this);
        // Without a config, the rows follow a new FillFeedbackConfig's defaults.
        FeedbackConfig.FillFeedbackConfig shown = config == null ? new FeedbackConfig.FillFeedbackConfig()
                : config.fillFeedbackConfig;
        categoryText.setVisibility(shown.showIssueCategory ? View.VISIBLE : View.GONE);
        carNumberEdit.setVisibility(shown.showCarNumber ? View.VISIBLE : View.GONE);
        contactEdit.setVisibility(shown.showContact ? View.VISIBLE : View.GONE);

        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the categories load, and stays that way if the load fails.
                if (categories != null) {
                    // The last entry of the path is the chosen category.
                    String selectedId = categoryPath.isEmpty() ? null : categoryPath.get(categoryPath.size() - 1).getId();
                    FeedbackIssueCategoriesActivity.startForResult(FillFeedbackActivity.this, categories,
                            selectedId, REQUEST_CATEGORY);
                }
            }
        });
        // Categories are fetched only when the row is shown.
        if (shown.showIssueCategory) {
            loadCategories();
        }

        RecyclerView photoList = findViewById(R.id.fb_photos_rv);
        photoList.setLayoutManager(new GridLayoutManager(this, 4));
        photoAdapter = new PhotoAdapter2(this);
        photoAdapter.setRecyclerView(photoList);
        photoAdapter.setCallback(new FeedbackCallback() {
            @Override
            public void onDeletePhoto(String photoPath) {
                // remove(Object) drops only the first equal path.
                photos.remove(photoPath);
                // The adapter is handed the same list each time.
                photoAdapter.setPhotos(photos);
            }

            @Override
            public void onTakePhoto(String photoPath) {
                photos.add(photoPath);
                photoAdapter.setPhotos(photos);
            }

            @Override
            public void onPickPhotos(List<String> photoPaths) {
                photos.addAll(photoPaths);
                photoAdapter.setPhotos(photos);
            }
        });
        photoAdapter.setPhotos(photos);
        photoList.setAdapter(photoAdapter);

        findViewById(R.id.fb_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void loadCategories() {
        feedbackApi.getCategories().enqueue(new Callback<DataResponse<CategoryItem>>() {
            @Override
            public void onResponse(Call<DataResponse<CategoryItem>> call, Response<DataResponse<CategoryItem>> response) {
                DataResponse<CategoryItem> body = response.body();
                // A closed screen, a missing body or missing data all leave categories null.
                if (isFinishingOrDestroyed() || body == null || body.getData() == null) {
                    return;
                }
                categories = new ArrayList<>(body.getData());
                // The category asked for at start is chosen until the user picks another.
                if (categoryPath.isEmpty() && findPath(categories, categoryId)) {
                    showCategory();
                }
            }

            @Override
            public void onFailure(Call<DataResponse<CategoryItem>> call, Throwable t) {
            }
        });
    }

    /**
     * Fills categoryPath with the way down to the category with this id; false if none has it.
     */
    private boolean findPath(List<CategoryItem> level, String id) {
        // A null id, as when the form starts without one, preselects nothing.
        if (level == null || id == null) {
            return false;
        }
        // Depth first with backtracking: each item is pushed before testing and popped when its
        // subtree fails, so a false result leaves the path as it was. E.g. A with children [B, C],
        // looking for C, gives [A, C].
        for (CategoryItem item : level) {
            categoryPath.add(item);
            if (id.equals(item.getId()) || findPath(item.getSubCategories(), id)) {
                return true;
            }
            categoryPath.remove(categoryPath.size() - 1);
        }
        return false;
    }

    private void showCategory() {
        StringBuilder names = new StringBuilder();
        for (CategoryItem item : categoryPath) {
            // Names are joined with "-", e.g. "A-C"; an empty path clears the text.
            names.append(names.length() > 0 ? "-" : "").append(item.getName());
        }
        categoryText.setText(names);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CATEGORY && resultCode == RESULT_OK && data != null) {
            // Replaces the whole path with the chosen one.
            categoryPath = data.getParcelableArrayListExtra("categoryPath");
            showCategory();
        }
    }

    @Override
    public void onSuccess(@NonNull List<String> result) {
        // Photos picked through BaseActivity go to the grid.
        photoAdapter.onPhotosSelected(result);
    }

    @Override
    public void onError(Throwable e) {
        photoAdapter.onError(e);
        ToastHelper.show(this, getString(R.string.clfb_photo_failed));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 201: the storage the album needs, asked for by the photo grid.
        if (requestCode == 201 && !PermissionUtils.hasPermissions(this, permissions)) {
            ToastHelper.show(this, getString(R.string.clfb_storage_denied));
        }
    }

    private void submit() {
        // Trimmed, so whitespace-only content is refused.
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastHelper.show(this, getString(R.string.clfb_need_content));
            return;
        }
        tipHelper.showLoading(getString(R.string.clfb_submitting));
        // A snapshot: photos changed during the upload don't change this submission, and the
        // background thread never reads the live list.
        final ArrayList<String> toUpload = new ArrayList<>(photos);
        // Compression and execute() block, so they run off the main thread; results come back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder imageUrls = new StringBuilder();
                try {
                    for (String photo : toUpload) {
                        // Photos upload one by one. The first failure aborts the rest, and nothing
                        // is submitted.
                        byte[] image = ImageCompressor.compressImage(FillFeedbackActivity.this, photo);
                        UploadResponse uploaded = uploadApi.uploadImage(1,
                                RequestBody.create(MediaType.parse("image/jpeg"), image)).execute().body();
                        // A non-zero code, or no data, counts as a failure.
                        if (uploaded == null || uploaded.getCode() != 0 || uploaded.getData() == null) {
                            throw new IOException("upload failed: " + photo);
                        }
                        // Urls are joined with commas, e.g. "u1,u2"; no photos gives an empty
                        // string.
                        imageUrls.append(imageUrls.length() > 0 ? "," : "").append(uploaded.getData().getUrl());
                    }
                } catch (Exception e) {
                    // Any exception, compression included, shows the failure tip.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tipHelper.showFailure();
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        send(content, imageUrls.toString());
                    }
                });
            }
        }).start();
    }

    private void send(String content, String imageUrls) {
        // At most three category levels are sent, parents first, and missing ones are null. E.g.
        // path [A, B] sends A, B, null; a fourth level is dropped.
        String[] ids = new String[3];
        for (int i = 0; i < ids.length && i < categoryPath.size(); i++) {
            ids[i] = categoryPath.get(i).getId();
        }
        feedbackApi.submit(text(carNumberEdit), ids[0], ids[1], ids[2], content, text(contactEdit), imageUrls,
                extras == null ? null : new Gson().toJson(extras)).enqueue(new Callback<SubmitResponse>() {
            @Override
            public void onResponse(Call<SubmitResponse> call, Response<SubmitResponse> response) {
                SubmitResponse body = response.body();
                // A non-zero code is a failure, like a missing body.
                if (body == null || body.getCode() != 0) {
                    tipHelper.showFailure();
                    return;
                }
                tipHelper.dismiss();
                ToastHelper.show(FillFeedbackActivity.this, getString(R.string.clfb_submitted));
                // On success the home screen opens, so the new feedback is listed, and the form
                // closes.
                FeedbackActivity.start(FillFeedbackActivity.this);
                finish();
            }

            @Override
            public void onFailure(Call<SubmitResponse> call, Throwable t) {
                tipHelper.showFailure();
            }
        });
    }

    /** The text of a row the form shows, else null. */
    private static String text(EditText edit) {
        // Hidden rows send null rather than empty text.
        return edit.getVisibility() == View.VISIBLE ? edit.getText().toString().trim() : null;
    }
}
