/*
 * Draws one dot per page in a centred row near the bottom edge. The selected page is a large white
 * dot and the others are small gray dots. setTotalItem only stores the count, while setCurrentPage
 * also redraws.
 */
package com.quanovo.app.makevoice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quanovo.app.makevoice.display.DefaultImages;

public class CirclePageIndicator extends View {
	private int pageCount = 0;
	private int selectedPage = 0;
	private Paint paint = new Paint();

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CirclePageIndicator(Context context) {
		super(context);
	}

	public void setCurrentPage(int index) {
		// The index is not range-checked. An index outside 0 to count-1 draws every dot small and
		// gray.
		selectedPage = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With zero or one page, nothing is drawn.
		if (pageCount > 1) {
			int width = getWidth();
			// The radii reuse the shared content padding values: the Y padding sizes the small
			// dots and the X padding the selected dot.
			float smallRadius = DefaultImages.contentPaddingY;
			float largeRadius = DefaultImages.contentPaddingX;
			// Center the row of dots horizontally
			float leftCenter = width / 2 - (pageCount - 1) * (smallRadius + largeRadius) * 2 / 2.0f;
			// Dot centres sit 10 px above the bottom edge, whatever the radius.
			float topCenter = getHeight() - 10;
			canvas.save();
			for (int i = 0; i < pageCount; i++) {
				if (i == selectedPage) {
					paint.setColor(Color.WHITE);
					canvas.drawCircle(leftCenter, topCenter, largeRadius, paint);
				} else {
					paint.setColor(Color.GRAY);
					canvas.drawCircle(leftCenter, topCenter, smallRadius, paint);
				}
				// Centers step by 2*(small+large). Width 300, three pages and radii 4 and 6 give
				// centers 130, 150 and 170.
				leftCenter += (smallRadius + largeRadius) * 2;
			}
			canvas.restore();
		}
	}
	
	public void setTotalItem(int count) {
		// No invalidate is called, so a new count shows on the next redraw, for example after
		// setCurrentPage.
		pageCount = count;
	}
}
