/*
 * Full-screen image gallery that pages through a list of image URLs passed in a bundle extra named
 * "bundle". That bundle also supplies an orientation code, optional per-image titles and the
 * starting index. `ImagePagerAdapter` builds each page as a zoomable PhotoView filled by Glide. A
 * page-change listener keeps the "position/total" counter and the title in step with the selected
 * page.
 */
package com.telvolio.webapp.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kmilggf.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.image.PhotoView;

import java.util.ArrayList;

public class ViewPagerActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TextView indexText;
    private TextView titleText;
    /**
     * Zero-based index into `imageUrls`; the counter shows it plus one.
     */
    private int startIndex;
    /**
     * Fixed from the URL list size at creation and returned by `getCount`, so the page count does
     * not track later changes to the list.
     */
    private int imageCount;
    ArrayList<String> imageUrls;
    /**
     * Optional; when present it is read with the same index as `imageUrls`.
     */
    ArrayList<String> imageTitles;
    /**
     * Holds whichever page the adapter inflated last. Because ViewPager also builds neighbouring
     * pages off screen, this need not be the visible page.
     */
    private View currentView;
    private Bundle argsBundle;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        argsBundle = getIntent().getBundleExtra("bundle");
        String orientation = argsBundle.getString("orientation");
        // Codes "1", "2" and "3" pick portrait, landscape or sensor orientation. Any other value,
        // or no value at all, leaves the default orientation in place.
        if ("1".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if ("2".equals(orientation)) {
            // 横向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("3".equals(orientation)) {
            // 自动
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        indexText = findViewById(R.id.imageIndex);
        titleText = findViewById(R.id.imageTitle);
        backButton = findViewById(R.id.imageBack);
        backButton.setImageResource(ResourceUtils.getDrawableId(this, AppConfig.getInstance(this).navBackIcon));
        viewPager = findViewById(R.id.view_pager);
        imageUrls = argsBundle.getStringArrayList("list_image");
        imageTitles = argsBundle.getStringArrayList("image_titles");
        startIndex = argsBundle.getInt("index");
        imageCount = imageUrls.size();
        viewPager.setAdapter(new ImagePagerAdapter());

        // The adapter must be set before `setCurrentItem` so that the index can be applied.
        viewPager.setCurrentItem(startIndex);
        // For example, starting at index 0 of 5 images shows "1/5".
        indexText.setText((startIndex + 1) + "/" + imageCount);

        if (imageTitles != null) {
            titleText.setText(imageTitles.get(startIndex));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting position 2 of 5 shows "3/5" together with the third title.
                indexText.setText((position + 1) + "/" + imageCount);
                if (imageTitles != null) {
                    titleText.setText(imageTitles.get(position));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {

            return imageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // `instantiateItem` returns the page view itself as its key, so a plain identity check
            // matches a key to its view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages scrolled out of range are removed from the pager; they are rebuilt by
            // `instantiateItem` if shown again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return  createItemView(container, position);
        }

        public View createItemView(ViewGroup container, int position) {
            // The item is inflated without a parent and added explicitly below with MATCH_PARENT
            // in both directions, so each image fills the pager.
            currentView = View.inflate(ViewPagerActivity.this, R.layout.viewpager_item, null);
            PhotoView imageView = currentView.findViewById(R.id.imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.enable();
            // Glide loads asynchronously, so the page is returned at once and the image fills in
            // when it arrives.
            Glide.with(ViewPagerActivity.this).load(imageUrls.get(position)).into(imageView);
            container.addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return currentView;
        }

    }
}
