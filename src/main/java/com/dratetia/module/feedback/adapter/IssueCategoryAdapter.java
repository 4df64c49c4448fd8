/*
 * Lists issue categories and treats each one as a leaf or a parent depending on whether it has
 * subcategories. A leaf row shows a check marker when its id equals the selected id and reports
 * clicks through onCategorySelected. A parent row shows an arrow and reports clicks through
 * onParentCategoryClick. The selected id and the listener are set from outside and read when rows
 * are bound or clicked.
 */
package com.dratetia.module.feedback.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.module.feedback.FeedbackIssueCategoriesActivity;
import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.model.CategoryItem;

import java.util.List;

public class IssueCategoryAdapter extends RecyclerView.Adapter {

    private List<CategoryItem> categories;
    private Context context;
    private FeedbackIssueCategoriesActivity.CategoryListener categoryListener;
    private String selectedId;

    /**
     * Keeps the given list reference; a null list yields zero rows.
     */
    public IssueCategoryAdapter(Context context, List<CategoryItem> list) {
        this.context = context;
        this.categories = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createCategoryViewHolder, so the cast matches this adapter's own
        // rows.
        bindCategory((IssueCategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    public IssueCategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        return new IssueCategoryViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.clfb_issue_category_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    public void bindCategory(IssueCategoryViewHolder holder, int position) {
        final CategoryItem category = getCategory(position);

        holder.nameText.setText(category.getName());

        // A null or empty subcategory list makes the row a leaf.
        if (category.getSubCategories() == null || category.getSubCategories().isEmpty()) {
            holder.subArrow.setVisibility(View.GONE);

            // 判断当前条目是否是选择的类别
            if (TextUtils.equals(category.getId(), selectedId)) {
                // TextUtils.equals treats two nulls as equal, so with no selected id a leaf whose
                // id is also null shows the marker.
                holder.selectorIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectorIcon.setVisibility(View.GONE);
            }
            // The listener field is read at click time, so setting it after binding still takes
            // effect.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (categoryListener != null) {
                        categoryListener.onCategorySelected(category);
                    }
                }
            });
        } else {
            holder.subArrow.setVisibility(View.VISIBLE);
            // Parent rows never show the marker, even when their id matches.
            holder.selectorIcon.setVisibility(View.GONE);
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (categoryListener != null) {
                        categoryListener.onParentCategoryClick(category);
                    }
                }
            });
        }
    }

    public void setCategoryListener(FeedbackIssueCategoriesActivity.CategoryListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    /**
     * Does not refresh rows; the marker moves only when rows are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedId(String id) {
        selectedId = id;
    }

    /**
     * Throws for a position outside the list.
     */
    public CategoryItem getCategory(int position) {
        return categories.get(position);
    }

    static class IssueCategoryViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rootLayout;
        private ImageView subArrow;
        private TextView nameText;
        private ImageView selectorIcon;

        /**
         * Binds the row container, arrow, name and marker views from the item layout.
         */
        IssueCategoryViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.fb_issue_category_rl);
            subArrow = view.findViewById(R.id.fb_issue_subcategory_arrow);
            nameText = view.findViewById(R.id.fb_issue_category_name);
            selectorIcon = view.findViewById(R.id.fb_issue_category_selector);
        }
    }

}
