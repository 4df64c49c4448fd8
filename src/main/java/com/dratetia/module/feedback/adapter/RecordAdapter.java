/*
 * Shows feedback records between the optional header and footer inherited from
 * BaseHeaderFooterAdapter. Type 1 records show a car number, a dash-joined category path and a
 * white background. Any other type shows a user name on a light blue background. Long content is
 * clipped to five lines with a toggle whose state lives on the record, and image URLs fill a
 * four-column photo grid.
 */
package com.dratetia.module.feedback.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.model.FeedbackRecord;
import com.dratetia.module.feedback.util.FeedbackScreenUtils;
import com.dratetia.support.common.utils.DeviceInfo;
import com.dratetia.support.util.display.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordAdapter extends BaseHeaderFooterAdapter {

    private Context context;

    public RecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecord((RecordViewHolder) holder, position);
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replacing the list refreshes every row, including the header and footer.
     */
    @Override
    public void setItems(List items) {
        super.setItems(items);
        notifyDataSetChanged();
    }

    protected RecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.clfb_feedback_record_item, parent, false));
    }

    protected void bindRecord(final RecordViewHolder holder, final int position) {
        // getItem removes the header offset from the adapter position, so the cast applies to the
        // data item.
        final FeedbackRecord record = (FeedbackRecord) getItem(position);
        // Holders are recycled, so each branch sets both the visible and the gone states rather
        // than relying on the layout's defaults.
        if (record.getType() == 1) {
            if (!TextUtils.isEmpty(record.getCarNumber())) {
                holder.carNoText.setVisibility(View.VISIBLE);
                holder.carNoText.setText(record.getCarNumber());
            } else {
                holder.carNoText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(record.getCategoryDesc())) {
                holder.categoryText.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                sb.append(record.getCategoryDesc());
                if (!TextUtils.isEmpty(record.getSubCategoryDesc())) {
                    // For example, category A with subcategory B and an empty third level gives
                    // A-B.
                    sb.append("-").append(record.getSubCategoryDesc());
                }
                if (!TextUtils.isEmpty(record.getSubCategory3Desc())) {
                    sb.append("-").append(record.getSubCategory3Desc());
                }
                holder.categoryText.setText(sb.toString());
            } else {
                holder.categoryText.setVisibility(View.GONE);
            }
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.clfb_white));
        } else {
            if (!TextUtils.isEmpty(record.getUserName())) {
                holder.carNoText.setVisibility(View.VISIBLE);
                holder.carNoText.setText(record.getUserName());
            } else {
                holder.carNoText.setVisibility(View.GONE);
            }

            holder.categoryText.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.clfb_bg_light_blue));
        }

        if (!TextUtils.isEmpty(record.getContent())) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(record.getContent());

            // The five-line estimate in isExpandable matches the five-line clip below.
            if (isExpandable(holder.contentText, record.getContent())) {
                holder.expandButton.setVisibility(View.VISIBLE);
                // The expanded flag is stored on the record, so rebinding a recycled holder
                // restores the right state.
                if (record.isExpanded()) {
                    holder.contentText.setMaxLines(Integer.MAX_VALUE);
                    holder.expandButton.setText(R.string.clfb_close);
                } else {
                    holder.contentText.setMaxLines(5);
                    holder.expandButton.setText(R.string.clfb_expand);
                }

                holder.expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (record.isExpanded()) {
                            record.setExpanded(false);
                            holder.contentText.setMaxLines(5);
                            holder.expandButton.setText(R.string.clfb_expand);
                            // Rebinds the row at the position captured when it was bound, which
                            // runs bindRecord again with the new flag.
                            notifyItemChanged(position);
                        } else {
                            record.setExpanded(true);
                            holder.contentText.setMaxLines(Integer.MAX_VALUE);
                            holder.expandButton.setText(R.string.clfb_close);
                            notifyItemChanged(position);
                        }
                    }
                });
            } else {
                holder.expandButton.setVisibility(View.GONE);
            }
        } else {
            holder.contentText.setVisibility(View.GONE);
            holder.expandButton.setVisibility(View.GONE);
        }

        // The displayed pattern separates date and time with two spaces.
        holder.dateText.setText(formatDate(record.getcTime(), "yyyy-MM-dd  HH:mm"));

        if (record.getImageUrl() == null || record.getImageUrl().isEmpty()) {
            holder.imageRecycler.setVisibility(View.GONE);
        } else if (!record.getImageUrl().isEmpty()) {
            holder.imageRecycler.setVisibility(View.VISIBLE);
            // A new PhotoAdapter and grid layout manager are set on every bind, replacing whatever
            // the recycled holder held.
            PhotoAdapter photoAdapter = new PhotoAdapter(context, record.getImageUrl());
            holder.imageRecycler.setLayoutManager(new GridLayoutManager(context, 4));
            holder.imageRecycler.setAdapter(photoAdapter);
        }
    }

    /**
     * The input is epoch seconds, multiplied by 1000 for Date. Null seconds mean the current time,
     * and a null pattern falls back to the full seconds pattern.
     */
    private String formatDate(Long seconds, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Long date;
        if (seconds == null) {
            date = System.currentTimeMillis();
        } else {
            date = seconds * 1000;
        }

        if (pattern == null) {
            simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        } else {
            simpleDateFormat.applyPattern(pattern);
        }
        return simpleDateFormat.format(new Date(date));
    }

    /**
     * 是否可以展开
     *
     * @return true 展开  false 不展开
     */
    private boolean isExpandable(TextView textView, String messageText) {

        int textSize = FeedbackScreenUtils.convertTextSize(context, textView.getTextSize());
        // Characters per line are estimated as the screen width less 10 dp on each side, divided
        // by the converted text size. A result of 0 makes the division below throw.
        int length = (DeviceInfo.getScreenWidth(context) - DensityUtil.dp2px(10.0F) * 2) / textSize;

        // True when the text needs more than five estimated lines. Example: a width of 1080 with
        // margins of 30 each and a size of 40 gives 25 characters per line. Then 125 characters
        // make exactly 5 lines and stay unexpandable, while 126 expand.
        return (messageText.length() / length > 5) || (messageText.length() / length == 5 && messageText.length() % length > 0);

    }

    static class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView carNoText;
        TextView categoryText;
        TextView dateText;
        RecyclerView imageRecycler;
        LinearLayout itemLayout;
        TextView expandButton;

        /**
         * Binds the content, the name or car number, the category, date, photo grid, background
         * and expand toggle views.
         */
        RecordViewHolder(View view) {
            super(view);
            contentText = view.findViewById(R.id.fb_record_content_tv);
            carNoText = view.findViewById(R.id.fb_record_car_no_tv);
            categoryText = view.findViewById(R.id.fb_record_category_tv);
            dateText = view.findViewById(R.id.fb_record_date_tv);
            imageRecycler = view.findViewById(R.id.fb_record_imgs_rv);
            itemLayout = view.findViewById(R.id.fb_record_item_ll);
            expandButton = view.findViewById(R.id.clfb_content_expandTv);
        }
    }
}
