package com.dratetia.module.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratetia.module.feedback.base.BaseActivity;
import com.dratetia.module.feedback.base.fragment.IssueCategoryFragment;
import com.dratetia.module.feedback.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the issue categories level by level (IssueCategoryFragment); a category without
 * subcategories is the choice, returned as "categoryPath": the category, its parents first.
 */
public class FeedbackIssueCategoriesActivity extends BaseActivity {

    public interface CategoryListener {
        void onCategorySelected(CategoryItem category);

        void onParentCategoryClick(CategoryItem category);
    }

    private String selectedId;
    /** The parents of the level shown: one for each entry of the fragment back stack. */
    private final ArrayList<CategoryItem> parents = new ArrayList<>();

    private final CategoryListener categoryListener = new CategoryListener() {
        @Override
        public void onCategorySelected(CategoryItem category) {
            // Parents first, then the choice: with parents [A, B] shown and C chosen, the path is
            // [A, B, C].
            ArrayList<CategoryItem> path = new ArrayList<>(shownParents());
            path.add(category);
            // FillFeedbackActivity reads this key in onActivityResult.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("categoryPath", path));
            finish();
        }

        @Override
        public void onParentCategoryClick(CategoryItem category) {
            // Back pops a level but leaves parents as it is, so stale entries past the back-stack
            // count are dropped first. E.g. parents [A, B], one Back, then D gives [A, D].
            parents.subList(shownParents().size(), parents.size()).clear();
            parents.add(category);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fb_category_container,
                            IssueCategoryFragment.newInstance(new ArrayList<>(category.getSubCategories())))
                    .addToBackStack(null)
                    .commit();
        }
    };

    public static void startForResult(Activity activity, ArrayList<CategoryItem> categories, String selectedId,
                                      int requestCode) {
        Intent intent = new Intent(activity, FeedbackIssueCategoriesActivity.class)
                .putParcelableArrayListExtra("categories", categories)
                .putExtra("selectedId", selectedId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_issue_categories;
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        selectedId = getIntent().getStringExtra("selectedId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.clfb_category_title));
        // On re-creation, the fragment manager restores the levels itself.
        if (savedInstanceState == null) {
            ArrayList<CategoryItem> categories = getIntent().getParcelableArrayListExtra("categories");
            // The root level is added off the back stack. The count therefore equals the levels
            // entered, and Back at the root finishes the screen.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fb_category_container, IssueCategoryFragment.newInstance(categories))
                    .commit();
        }
    }

    private List<CategoryItem> shownParents() {
        // min keeps the sublist inside parents when the back stack is deeper than the list.
        return parents.subList(0, Math.min(parents.size(), getSupportFragmentManager().getBackStackEntryCount()));
    }

    public CategoryListener getCategoryListener() {
        return categoryListener;
    }

    public String getSelectedId() {
        return selectedId;
    }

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
