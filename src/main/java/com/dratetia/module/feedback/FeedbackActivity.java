package com.dratetia.module.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.module.feedback.adapter.RecordAdapter;
import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.base.BaseActivity;
import com.dratetia.module.feedback.model.FeedListResponse;
import com.dratetia.module.feedback.model.FeedbackConfig;
import com.dratetia.module.feedback.model.UnreadResponse;
import com.dratetia.module.feedback.util.FeedbackConfigLoader;
import com.dratetia.module.feedback.widget.badge.BadgeMenuHelper;
import com.dratetia.support.api.ApiClient;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The feedback home: the FAQ page, the history of the user's feedback and its answers, and a red
 * dot on "我的反馈" while the server has answers the user has not seen.
 */
public class FeedbackActivity extends BaseActivity {

    private FeedbackApi api;
    private RecordAdapter recordAdapter;
    private PageAlertView alertView;
    private MenuItem recordsItem;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        // Outside an activity a new task is needed, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.clfb_feedback_title));
        api = ApiClient.create(FeedbackApi.class);

        recordsItem = BadgeMenuHelper.addBadgeItem(toolbar.getMenu(), this, 0, R.id.clfb_menu_records, 0,
                getString(R.string.clfb_my_feedback));
        // Any menu item, not only the records one, reloads the list and then re-checks the dot.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                loadRecords(true);
                return true;
            }
        });

        FeedbackConfig config = FeedbackConfigLoader.getConfig(this);
        final String qaUrl = config == null ? null : config.homeConfig.qaUrl;
        View qaView = findViewById(R.id.fb_qa_tv);
        // No config, or an empty qaUrl, hides the FAQ entry.
        if (TextUtils.isEmpty(qaUrl)) {
            qaView.setVisibility(View.GONE);
        } else {
            qaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCourierClient app = Courier.getInstance().getService(AppCourierClient.class);
                    // Without an app service registered, the click does nothing.
                    if (app != null) {
                        app.openUrl(FeedbackActivity.this, qaUrl, getString(R.string.clfb_qa));
                    }
                }
            });
        }
        findViewById(R.id.fb_write_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank form: no category, the default title, no extras.
                FillFeedbackActivity.start(FeedbackActivity.this, null, null, null);
            }
        });

        RecyclerView recordList = findViewById(R.id.fb_record_rv);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new RecordAdapter(this);
        recordList.setAdapter(recordAdapter);
        alertView = findViewById(R.id.alert_view);

        // Listing marks the answers read, so the dot is asked for first.
        checkUnread(true);
    }

    private void checkUnread(final boolean thenLoadRecords) {
        api.checkUnread().enqueue(new Callback<UnreadResponse>() {
            @Override
            public void onResponse(Call<UnreadResponse> call, Response<UnreadResponse> response) {
                // Answers that arrive after the screen closes are dropped, leaving its views
                // untouched.
                if (isFinishingOrDestroyed()) {
                    return;
                }
                UnreadResponse body = response.body();
                // No body leaves the dot as it was. Only "1" shows it; any other value hides it.
                if (body != null && body.getData() != null) {
                    BadgeMenuHelper.setBadgeVisible(recordsItem, "1".equals(body.getData().getHasUnread()));
                }
                if (thenLoadRecords) {
                    loadRecords(false);
                }
            }

            @Override
            public void onFailure(Call<UnreadResponse> call, Throwable t) {
                // A failed check leaves the dot as it is but still lists the records.
                if (thenLoadRecords && !isFinishingOrDestroyed()) {
                    loadRecords(false);
                }
            }
        });
    }

    private void loadRecords(final boolean thenCheckUnread) {
        api.getList("1", "20").enqueue(new Callback<FeedListResponse>() {
            @Override
            public void onResponse(Call<FeedListResponse> call, Response<FeedListResponse> response) {
                if (isFinishingOrDestroyed()) {
                    return;
                }
                FeedListResponse body = response.body();
                // No body or no data gives null records, which show as the empty notice.
                List<?> records = body == null || body.getData() == null ? null : body.getData().getList();
                recordAdapter.setItems(records);
                if (records == null || records.isEmpty()) {
                    alertView.show(getString(R.string.clfb_no_content), R.drawable.clfb_alert_no_content);
                } else {
                    alertView.hide();
                }
                // After a list opened from the menu, the dot is re-checked, because listing has
                // marked the answers read.
                if (thenCheckUnread) {
                    checkUnread(false);
                }
            }

            @Override
            public void onFailure(Call<FeedListResponse> call, Throwable t) {
                // On failure, the list and the notice keep their last state.
                if (!isFinishingOrDestroyed()) {
                    tipHelper.showFailure();
                }
            }
        });
    }

    /**
     * Photo callbacks from BaseActivity; this screen takes no photos.
     */
    @Override
    public void onSuccess(List<String> result) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onCancel() {
    }
}
