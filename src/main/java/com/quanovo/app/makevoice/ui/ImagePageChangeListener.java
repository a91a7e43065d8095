package com.quanovo.app.makevoice.ui;

import android.support.v4.view.ViewPager;

/**
 * Listener to indicate current page 
 */
class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
	
	/**
	 * Create listener
	 * @param parent
	 * 		Parent activity
	 * @param ind
	 * 		Page indicator
	 */
	ImagePageChangeListener(ImageViewerActivity parent, CirclePageIndicator ind) {
		activity = parent;
		indicator = ind;
	}
	
	/**
	 * Move the indicator to the given page
	 * 
	 * @param page
	 * 			The page to indicate
	 */
	@Override
	public void onPageSelected(int page) {
		// Keeps the indicator on the selected page. The other two overrides ignore scroll offsets
		// and scroll state.
		indicator.setCurrentPage(page);
	}
	
	/**
	 * Not used
	 */
	@Override
	public void onPageScrolled(int page, float offset, int offsetPixels) {
		// do nothing
	}

	/**
	 * Not used
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// do nothing
	}
	
	/**
	 * Parent activity
	 */
	final ImageViewerActivity activity;

	/**
	 * Page indicator
	 */
	private final CirclePageIndicator indicator;
}
