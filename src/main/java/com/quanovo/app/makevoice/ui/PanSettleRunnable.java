/*
 * Animates a ZoomImageView's pan toward targetTransX and targetTransY. Each run reads the matrix
 * back into currentScale, transX and transY, moves 30% of the remaining gap, and reposts itself
 * after 25 ms; for example, a 100-unit gap closes by 30, then 21, then about 15. Once both axes
 * are within 5 units, it clears animating and translates the rest of the way, so the image lands
 * exactly on the target.
 */
package com.quanovo.app.makevoice.ui;

import android.graphics.Matrix;

class PanSettleRunnable implements Runnable {
	final ZoomImageView owner;

	PanSettleRunnable(ZoomImageView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (Math.abs(owner.targetTransX - owner.transX) < 5
				&& Math.abs(owner.targetTransY - owner.transY) < 5) {
			owner.animating = false;
			owner.handler.removeCallbacks(owner.panSettleRunnable);

			// 获取当前缩放和平移值
			float[] values = new float[9];
			owner.matrix.getValues(values);
			owner.currentScale = values[Matrix.MSCALE_X];
			owner.transX = values[Matrix.MTRANS_X];
			owner.transY = values[Matrix.MTRANS_Y];

			owner.matrix.postTranslate(owner.targetTransX - owner.transX, owner.targetTransY - owner.transY);
		} else {
			owner.animating = true;

			// 获取当前缩放和平移值
			float[] values = new float[9];
			owner.matrix.getValues(values);
			owner.currentScale = values[Matrix.MSCALE_X];
			owner.transX = values[Matrix.MTRANS_X];
			owner.transY = values[Matrix.MTRANS_Y];

			owner.matrix.postTranslate(0.3f * (owner.targetTransX - owner.transX),
					0.3f * (owner.targetTransY - owner.transY));
			owner.handler.postDelayed(this, 25);
		}
		owner.invalidate();
	}
}
