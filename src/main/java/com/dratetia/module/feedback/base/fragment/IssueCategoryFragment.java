/*
 * Shows the list of issue categories handed over through the "extraCategory" argument. Views are
 * found in onCreateView and filled in onActivityCreated, and the adapter takes its click listener
 * and selected id from the hosting FeedbackIssueCategoriesActivity. When the fragment has no
 * arguments, a no-content alert is shown instead of the list.
 */
package com.dratetia.module.feedback.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.module.feedback.FeedbackIssueCategoriesActivity;
import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.adapter.IssueCategoryAdapter;
import com.dratetia.module.feedback.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class IssueCategoryFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RelativeLayout emptyContainer;
    private List<CategoryItem> categories;
    private PageAlertView alertView;

    /**
     * Stores the list under "extraCategory", the same key that loadCategories reads back.
     */
    public static IssueCategoryFragment newInstance(ArrayList<CategoryItem> categories) {
        IssueCategoryFragment fragment = new IssueCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extraCategory", categories);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clfb_fragment_issue_category, container, false);
        recyclerView = view.findViewById(R.id.fb_issue_category_rv);
        emptyContainer = view.findViewById(R.id.fb_issue_category_ll);
        alertView = view.findViewById(R.id.alert_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCategories();
    }

    private void loadCategories() {
        // Arguments exist only when the fragment was made through newInstance; an empty list still
        // takes this branch and shows an empty list, not the alert.
        if (getArguments() != null) {
            alertView.hide();
            categories = getArguments().getParcelableArrayList("extraCategory");
            IssueCategoryAdapter adapter = new IssueCategoryAdapter(getContext(), categories);
            // The cast throws ClassCastException if the fragment is hosted by any other activity,
            // so it must live inside FeedbackIssueCategoriesActivity.
            adapter.setCategoryListener(((FeedbackIssueCategoriesActivity)getActivity()).getCategoryListener());
            // Passes the host's selected id to the adapter so the current choice can be marked.
            adapter.setSelectedId(((FeedbackIssueCategoriesActivity)getActivity()).getSelectedId());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        } else {
            // The container is hidden so that the alert with the no-content text and image takes
            // its place.
            emptyContainer.setVisibility(View.GONE);
            alertView.show(getString(R.string.clfb_no_content), R.drawable.clfb_alert_no_content);
        }
    }
}
