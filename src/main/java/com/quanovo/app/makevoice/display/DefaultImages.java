/*
 * Holds shared placeholder bitmaps and pixel sizes, all computed once when the class is first
 * used. The field initializers run first, in textual order, so resources and the raw avatar exist
 * before the static block runs. That block replaces each placeholder with its
 * BitmapUtils.roundCorners(10.0F, ...) result and reads the dimensions.
 */
package com.quanovo.app.makevoice.display;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;

public class DefaultImages {
	private static Resources resources = Application.getAppResources();
	public static Bitmap defaultAvatar = BitmapFactory.decodeResource(resources, R.drawable.default_avatar);
	public static int avatarWidth, avatarHeight;
	
	public static Bitmap defaultContentImage, defaultGifImage;
	public static int flipperContentWidth, flipperContentHeight;
	
	public static int contentPaddingX, contentPaddingY;
	
	static {
		defaultAvatar = BitmapUtils.roundCorners(10.0F, defaultAvatar);
		// getDimension returns pixels for the current display as a float; the cast drops the
		// fraction.
		avatarWidth = (int)resources.getDimension(R.dimen.image_avatar_width);
		avatarHeight = (int)resources.getDimension(R.dimen.image_avatar_height);
		
		defaultContentImage = BitmapFactory.decodeResource(resources, R.drawable.default_content_image);
		defaultContentImage = BitmapUtils.roundCorners(10.0F, defaultContentImage);
		defaultGifImage = BitmapFactory.decodeResource(resources, R.drawable.default_content_image_gif);
		defaultGifImage = BitmapUtils.roundCorners(10.0F, defaultGifImage);
		flipperContentWidth = (int)resources.getDimension(R.dimen.image_flipper_content_width);
		flipperContentHeight = (int)resources.getDimension(R.dimen.image_flipper_content_height);
		
		// scaledDensity is truncated before multiplying, so a density of 2.75 gives 2 * 3 = 6 px,
		// not 8.
		contentPaddingX = (int)Application.getAppResources().getDisplayMetrics().scaledDensity * 3;
		contentPaddingY = (int)Application.getAppResources().getDisplayMetrics().scaledDensity * 3;
	}
}
