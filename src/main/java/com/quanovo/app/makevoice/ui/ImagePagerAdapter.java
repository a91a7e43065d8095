package com.quanovo.app.makevoice.ui;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.quanovo.app.makevoice.display.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter to show images
 */
class ImagePagerAdapter extends android.support.v4.view.PagerAdapter {
	
	/**
	 * Create adapter 
	 * @param activity
	 * 		Parent activity
	 * @param imageUrlList
	 * 		Image list to show
	 */
	public ImagePagerAdapter(ImageViewerActivity activity, ArrayList imageUrlList) {
		super();
		
		this.activity = activity;
		this.imageUrls = imageUrlList;
	}
	
	/**
	 * Get number of items
	 */
    @Override
    public int getCount() {
        // One page per url in the list.
        return imageUrls.size();
    }

    /**
     * Generate item view
     * @param container
     * 		Container view
     * @param position
     * 		Image position
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each image view is given its own position and the total page count.
        ImageView view = new ZoomImageView(activity, position, imageUrls.size());
        view.setAdjustViewBounds(true);
        // Full width with wrap_content height plus adjustViewBounds keeps the image's aspect
        // ratio. The ScrollView below lets tall images scroll.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageLoader.display( 
        		(String) imageUrls.get(position), 
        		2, -1, -1, 
        		ImageViewerActivity.defaultImage,
        		view);
        
        // place the image in a scroll view
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // fillViewport stretches the child to at least the page height, so short images still sit
        // on a full black page.
        scrollView.setFillViewport(true);
        scrollView.addView(view);
        scrollView.setBackgroundColor(Color.BLACK);
        
        // add view and return it
        ((ViewPager) container).addView(scrollView, 0);
        return scrollView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager pager = (ViewPager) container;
        // The key is always the ScrollView returned when the page was built, so this cast holds.
        pager.removeView((ScrollView)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A view matches a key only if it is that same ScrollView instance.
        return view == ((ScrollView)object);
    }
    
	/**
	 * Parent activity
	 */
	final ImageViewerActivity activity;

    /**
     * Image list to show
     */
    private ArrayList imageUrls = new ArrayList();
}
