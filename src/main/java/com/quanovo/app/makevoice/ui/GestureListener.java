/*
 * Handles taps on a ZoomImageView. A confirmed single tap closes its activity. A double tap
 * toggles between the fit scale and the zoom scale by setting the target and starting
 * ZoomSettleRunnable around the tap point.
 */
package com.quanovo.app.makevoice.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final ZoomImageView owner;

	GestureListener(ZoomImageView owner) {
		super();
		this.owner = owner;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		owner.activity.finish();
		return true;
	}

	public boolean onDoubleTap(MotionEvent e) {
		// Ignored while an animation runs. If the current scale is more than 0.1 from fitScale,
		// the tap returns to fitScale; otherwise it zooms to zoomScale.
		if (!owner.animating) {
			owner.scaleStep = 1f;
			owner.animating = true;
			owner.pivotX = e.getX();
			owner.pivotY = e.getY();
			if (Math.abs(owner.currentScale - owner.fitScale) > 0.1) {
				owner.targetScale = owner.fitScale;
			} else {
				owner.targetScale = owner.zoomScale;
			}
			owner.scaleRatio = owner.targetScale / owner.currentScale;
			// Removing any pending run first keeps a single animation chain going.
			owner.handler.removeCallbacks(owner.zoomSettleRunnable);
			owner.handler.post(owner.zoomSettleRunnable);
		}
		return true;
	}
}
