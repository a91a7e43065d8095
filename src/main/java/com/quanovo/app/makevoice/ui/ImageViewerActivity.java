/*
 * Shows images from the URLs passed in the intent as pages of a swipeable pager, starting at a
 * given position. A page indicator is set up only when there are several images, and a page change
 * listener keeps it in step with the pager.
 */
package com.quanovo.app.makevoice.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.display.ImageLoader;

/**
 * The activity layout which is used for show a multi-image content.
 *
 */

public class ImageViewerActivity extends Activity {

    /**
     * Decoded once, at class load, from the application resources and shared by all instances.
     */
    static Bitmap defaultImage = BitmapFactory.decodeResource(Application.getInstance()
    .getResources(), R.drawable.default_content_image);
    
    ViewPager pager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getActionBar().hide();

        new ImageLoader();

        setContentView(R.layout.activity_image_viewer_layout);
        pager = (ViewPager) findViewById(R.id.image_view_pager);
        
        Bundle bundle = getIntent().getExtras();
        // The image_urls list must be present; its size sets the indicator's item count.
        int imageNum = bundle.getStringArrayList("image_urls").size();
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, bundle.getStringArrayList("image_urls"));
        pager.setAdapter(adapter);
        
        // With a single image, no indicator or listener is set up.
        if (imageNum > 1) {
        	CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.page_indicator);
        	indicator.setTotalItem(imageNum);
        	pager.setOnPageChangeListener(new ImagePageChangeListener(this, indicator));
        }
        // show_position is 0 when the extra is missing.
        pager.setCurrentItem(bundle.getInt("show_position"));
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	System.gc();
    }
}
