/*
 * Animates a ZoomImageView toward targetScale around pivotX and pivotY, reposting itself every 15
 * ms. Zooming in moves 20% of the remaining ratio per step and zooming out moves 50%, so both slow
 * down near the target. When the ratio is within 5%, or a step would pass the target, it applies
 * the exact remaining scale, clears animating, and calls onZoomSettled.
 */
package com.quanovo.app.makevoice.ui;

class ZoomSettleRunnable implements Runnable {
	final ZoomImageView owner;

	ZoomSettleRunnable(ZoomImageView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		float ratio = owner.targetScale / owner.currentScale;
		if (Math.abs(ratio - 1) > 0.05) {
			owner.animating = true;

			if (owner.targetScale > owner.currentScale) {
				// From 1 to 2: a ratio of 2 gives a step of 1.2 and a scale of 1.2. That leaves a
				// ratio of about 1.67, which gives a step of about 1.13, and so on.
				owner.scaleStep = 1 + 0.2f * (ratio - 1);
				owner.currentScale *= owner.scaleStep;
				// A step that would pass the target is undone, and setting the step to 1 sends the
				// run to the finishing branch below.
				if (owner.currentScale > owner.targetScale) {
					owner.currentScale /= owner.scaleStep;
					owner.scaleStep = 1;
				}
			} else {
				// From 2 to 1: a ratio of 0.5 gives a step of 0.75 and a scale of 1.5. That leaves
				// a ratio of about 0.67, which gives a step of about 0.83.
				owner.scaleStep = 1 - 0.5f * (1 - ratio);
				owner.currentScale *= owner.scaleStep;
				if (owner.currentScale < owner.targetScale) {
					owner.currentScale /= owner.scaleStep;
					owner.scaleStep = 1;
				}
			}

			if (owner.scaleStep != 1) {
				owner.matrix.postScale(owner.scaleStep, owner.scaleStep, owner.pivotX, owner.pivotY);
				owner.handler.postDelayed(owner.zoomSettleRunnable, 15);
				owner.invalidate();
			} else {
				owner.animating = false;
				owner.scaleStep = 1f;
				// The finishing scale covers whatever ratio remains, so currentScale ends exactly
				// at targetScale.
				owner.matrix.postScale(owner.targetScale / owner.currentScale, owner.targetScale / owner.currentScale,
						owner.pivotX, owner.pivotY);
				owner.currentScale = owner.targetScale;
				owner.handler.removeCallbacks(owner.zoomSettleRunnable);
				owner.invalidate();
				owner.onZoomSettled();
			}
		} else {
			owner.animating = false;
			owner.scaleStep = 1f;
			owner.matrix.postScale(owner.targetScale / owner.currentScale, owner.targetScale / owner.currentScale, owner.pivotX,
					owner.pivotY);
			owner.currentScale = owner.targetScale;
			owner.handler.removeCallbacks(owner.zoomSettleRunnable);
			owner.invalidate();
			owner.onZoomSettled();
		}
	}
}
