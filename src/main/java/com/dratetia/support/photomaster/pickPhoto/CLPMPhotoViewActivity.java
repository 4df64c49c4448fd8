package com.dratetia.support.photomaster.pickPhoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.support.photomaster.HostOptions;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.pickPhoto.a.PreviewThumbAdapter;
import com.dratetia.support.photomaster.pickPhoto.b.PhotoItem;
import com.dratetia.support.photomaster.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked photos full screen, one a page, with a thumbnail strip marking the shown one; done
 * answers RESULT_OK.
 */
public class CLPMPhotoViewActivity extends BaseActivity {

    private final List<PhotoItem> items = new ArrayList<>();
    private PreviewThumbAdapter thumbAdapter;

    /**
     * Opens the viewer at the page for position among uris; the answer comes back to activity's
     * onActivityResult under requestCode.
     */
    public static void startForResult(Activity activity, ArrayList<Uri> uris, int position,
                                      HostOptions options, int requestCode) {
        Intent intent = new Intent(activity, CLPMPhotoViewActivity.class)
                .putParcelableArrayListExtra("uris", uris)
                .putExtra("position", position);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clpm_activity_photo_view;
    }

    @Override
    protected void initViews() {
        // The "uris" extra must be present, since a launch without it fails in the loop below.
        // Each uri becomes its own item, in the given order.
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("uris");
        for (Uri uri : uris) {
            PhotoItem item = new PhotoItem();
            item.setUri(uri);
            items.add(item);
        }
        ViewPager pager = findViewById(R.id.clpm_photo_vp);
        RecyclerView thumbList = findViewById(R.id.clpm_thumb_rv);
        thumbList.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new PreviewThumbAdapter(this, pager);
        thumbList.setAdapter(thumbAdapter);
        RequestManager imageLoader = Glide.with(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView page = new ImageView(container.getContext());
                imageLoader.load(items.get(position).getUri())
                           .placeholder(R.drawable.clpm_photo_place_holder)
                           .into(page);
                // The page must be in the container before it is returned, and destroyItem removes
                // that same view.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // If the pager is already on the requested page, as with position 0, it reports no page
        // change. So the strip and title are set here directly; a second showPage for the same
        // page changes nothing.
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position);
        showPage(position);
        findViewById(R.id.clpm_done_btn).setOnClickListener(this);
    }

    /**
     * Leaves exactly one item selected and hands the list to the strip again. For example,
     * position 2 of 5 items gives the title "3/5".
     */
    private void showPage(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        thumbAdapter.setItems(items);
        setTitle((position + 1) + "/" + items.size());
    }

    @Override
    public void onClick(View v) {
        // Done only reports RESULT_OK, with no data.
        setResult(RESULT_OK);
        finish();
    }
}
