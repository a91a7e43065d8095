/*
 * Keeps downloaded images on disk under the app cache directory, each file named by the MD5 hex of
 * its URL, and decodes them for display. saveImage copies a stream into that file after trimCache
 * has kept the directory under its size bound. loadBitmap reads the bounds first, then either
 * crops an overly long or wide image to a marked region or decodes a downsampled copy sized to the
 * screen. The single instance is built when the class initializes; its constructor trims the
 * directory and records the screen size in static fields that loadSafely reads.
 */
package com.quanovo.app.makevoice.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.util.LruCache;
import android.view.Display;
import android.view.WindowManager;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

public class ImageCache {
    private long cacheSize;
    private String cacheDirPath;
    
    /**
     * Filled by the constructor from the default display; decodes without an exact size are scaled
     * to screenWidth.
     */
    private static int screenWidth, screenHeight;
    
    /**
     * Fallback returned when decoding runs out of memory; decoded on the first such failure and
     * reused afterwards.
     */
    private static Bitmap errorBitmap = null;
    
    /** 获取手机可用最大内存（KB） **/
    private static final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Must stay above instance: static fields initialize in textual order, and the constructor's
     * trimCache reads cacheDir.
     */
    private static final File cacheDir = Application.getInstance().getCacheDir();
    private static final ImageCache instance = new ImageCache(cacheDir.getAbsolutePath());
    /** LRU memory cache of bitmaps, sized in KB. */
    private static final LruCache memoryCache = new BitmapLruCache(maxMemoryKb / 8);
    
    /**
     * A plain LruCache counts each entry as 1, so this holds at most 40 entries, while memoryCache
     * above gets an eighth of the heap in KB (a 262144 KB heap gives 32768 KB).
     */
    private static final LruCache recentCache = new LruCache(40);
    
    private ImageCache(String cacheDirPath) {
        this.cacheDirPath = cacheDirPath;
        
        // Runs when the singleton is built, so a directory already at 200 MB is trimmed before
        // first use.
        trimCache();
        
        WindowManager wm = (WindowManager) Application.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }
    
    public static ImageCache getInstance() {
        return instance;
    }
    
    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }
    
    public Bitmap loadBitmap(String imageUri, int exactMaxWidth, int exactMaxHeight) {
    	// Same path rule as saveImage and deleteImage, so one URL maps to one file; null is
    	// returned when nothing has been saved for it.
    	String filePath = cacheDirPath + "/" + md5(imageUri);
    	
    	if(!fileExists(filePath)) {
    		return null;
    	}
    	
    	Bitmap value = null; 
    		
    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	// Bounds-only decode fills outWidth and outHeight without allocating pixels; loadSafely
    	// reuses these same opts.
    	opts.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(filePath, opts);
    	
    	boolean isNormal = true;
    	// an exact size was requested but the image is too long: decode only its top part
    	if((exactMaxWidth != -1 && exactMaxHeight != -1) && !isAspectRatioOk(opts.outWidth, opts.outHeight)) {
    		isNormal = false;
    		
    		BitmapRegionDecoder regionDecoder;
    		try {
    			regionDecoder = BitmapRegionDecoder.newInstance(filePath, false);
    			
    			int bottom = Math.min(opts.outHeight, exactMaxWidth);
    			
    			// Crop centered horizontally: a 1000 px wide image with exactMaxWidth 600 keeps
    			// columns 200 to 800; narrower images keep their full width.
    			int left = 0, right = opts.outWidth;
    			if(opts.outWidth > exactMaxWidth) {
    				left = (opts.outWidth - exactMaxWidth) / 2;
    				right = (opts.outWidth + exactMaxWidth) / 2;
    			}
    			
    			Rect rect = new Rect(left, 0, right, bottom);
    			value = regionDecoder.decodeRegion(rect, null);
    			regionDecoder.recycle();
    			
    			// A mutable copy is needed because a Canvas draws only into a mutable bitmap; a
    			// null config falls back to RGB_565.
    			Bitmap.Config bitmapConfig = value.getConfig();
    	        if(bitmapConfig == null) {
    	            bitmapConfig = Bitmap.Config.RGB_565;
    	        }
    			Bitmap region = value;
    			value = value.copy(bitmapConfig, true);
    			// The decoded region is recycled once copied; only the copy is returned.
    			region.recycle();
    			Bitmap icon = BitmapFactory.decodeResource(Application.getAppResources(), R.drawable.long_image_icon);
    			Canvas canvas = new Canvas(value);
    			canvas.drawBitmap(value, 0, 0, new Paint());
    			// The icon's bottom-right corner sits 10 px from the right edge and 15 px from the
    			// bottom.
    			canvas.drawBitmap(icon, (value.getWidth() - icon.getWidth()) - 10, (value.getHeight() - icon.getHeight()) - 15, new Paint());
    		} catch (IOException e) {
    			// On failure value stays null and, since isNormal is already false, the method
    			// returns null.
    			Log.e("ImageCacher", "getImageFromLocal: Exception when region decodeing: " + e.toString());
    		}
    	}
    	
    	return isNormal ? 
    			loadSafely(filePath, opts, exactMaxWidth, exactMaxHeight) : value;
    }
    
    private Bitmap loadSafely(String filePath, BitmapFactory.Options opts, int exactMaxWidth, int exactMaxHeight) {
    	Bitmap value = null;
    		// Passing -1 for either limit selects the looser screen-fit rule in
    		// calculateSampleSize.
    		int sampleSize = calculateSampleSize(exactMaxWidth == -1 || exactMaxHeight == -1, opts.outWidth, opts.outHeight, screenWidth, screenHeight);
            
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            // RGB_565 stores 2 bytes per pixel instead of 4, halving the decoded size.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = true;
            
            // The density ratio sampleSize*screenWidth/outWidth cancels the sampling, so the
            // result is screen width: 3000 px sampled by 2 to 1500 is scaled by 2160/3000 = 0.72
            // to 1080 on a 1080 px screen.
            if(exactMaxWidth == -1 || exactMaxHeight == -1) {
            	opts.inScaled = true;
            	opts.inDensity = opts.outWidth;
            	opts.inTargetDensity = sampleSize * screenWidth;
            }
            
    		try {
    			value = BitmapFactory.decodeFile(filePath, opts);
    		} catch(OutOfMemoryError e) {
    			Log.d("ImageCacher", "OOM :(");
    			if(value != null) {
    				value.recycle();
    			}
    			value = null;
    			
    			// Decoded only once; with inSampleSize 1 and inDensity equal to its own width it
    			// is scaled to exactly screenWidth.
    			if(errorBitmap == null) {
    				opts = new BitmapFactory.Options();
    	        	opts.inJustDecodeBounds = true;
    	        	BitmapFactory.decodeResource(Application.getAppResources(), R.drawable.default_error_image, opts);
    	        	
    	            opts.inSampleSize = 1;
    	            opts.inJustDecodeBounds = false;
    	            opts.inPreferredConfig = Bitmap.Config.RGB_565;
    	            opts.inDither = true;
    	            opts.inScaled = true;
    	            opts.inDensity = opts.outWidth;
    	            opts.inTargetDensity = screenWidth * opts.inSampleSize;
    	            errorBitmap = BitmapFactory.decodeResource(Application.getAppResources(), R.drawable.default_error_image, opts);
    			}
    			
    			value = errorBitmap;
    		}
    	return value;
    }
    
    public String saveImage(String imageUrl, InputStream stream, boolean replace) {
    	// Replacing first removes any existing file with the same name.
    	if(replace) {
    		deleteImage(imageUrl);
    	}
    	
    	// Checked before every write, so the directory is trimmed as it grows.
    	trimCache();
    	
    	String filePath = cacheDirPath + "/" + md5(imageUrl);
    	
    	OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(filePath));
            // IOUtils.copy closes neither stream; the input stream is left to the caller, and os
            // is closed in finally.
            IOUtils.copy(stream, os);
            // Flushed here, so a failed write reaches the catches below and returns null.
            os.flush();
            return filePath;
        } catch (FileNotFoundException e) {
            Log.e("ImageCacher", "ERROR: Exception when saveImageToLocal(stream): " + e.toString());
            // Removes a partially written file so loadBitmap does not find it.
            deleteImage(imageUrl);
        } catch (IOException e) {
            Log.e("ImageCacher", "ERROR: Exception when saveImageToLocal(stream): " + e.toString());
            deleteImage(imageUrl);
        } finally {
            // Runs after the return above as well, closing the file on success and on failure.
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                	 deleteImage(imageUrl);
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    public boolean deleteImage(String imageUrl) {
        String path = cacheDirPath + "/" + md5(imageUrl);
        File file = new File(path);
        // Returns true when no file exists, so deleting an absent entry counts as success.
        boolean isDeleted = true;
        if(file.exists()) {
        	isDeleted = file.delete();
        }
        
        return isDeleted;
    }
    
    private long getDirSize(File dir) {
        File[] children = dir.listFiles();
        long size = 0;
        // Sums only regular files directly in dir; subdirectories are not descended.
        for (File f : children) {
            if (f.isFile()) {
                size += f.length();
            }
        }
        
        return size;
    }
    
    // once the cache reaches 200 MB, delete files in comparator order until at least 80 MB are freed
    private synchronized void trimCache() {
        cacheSize = getDirSize(cacheDir);
        if(cacheSize >= 209715200L) {
	        long deletedSize = 0;
	        File[] files = cacheDir.listFiles();
	        Arrays.sort(files, new CacheFileComparator(this));
	        
	        for(File file : files) {
	        	// The file whose size crosses 80 MB is still deleted, so slightly more than 80 MB
	        	// can be freed.
	        	deletedSize += file.length();
	        	file.delete();
	        	
	        	if(deletedSize >= 83886080L) {
	        		break;
	        	}
	        }
	        
	        // cacheSize becomes the computed estimate after deletion, not a fresh scan of the
	        // directory.
	        cacheSize = cacheSize - deletedSize;
	        Log.d("ImageCacher", "cleanCachedFiles DONE. All cached size is: " + cacheSize + ", deleted bytes: " + deletedSize);
        }
    }
    
    private static String md5(String key) {
        String cacheKey = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(key.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            StringBuffer sb = new StringBuffer();
            // Each byte becomes two lowercase hex digits, padding a single digit with 0 (byte 0x0a
            // gives "0a"), so a digest name is always 32 characters.
            for (int i = 0; i < bytes.length; i++) {
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & bytes[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & bytes[i]));
                }
            }
            cacheKey = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e("ImageCacher", "Exception: NoSuchAlgorithmException");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return cacheKey;
    }
    
    private static boolean isAspectRatioOk(int w, int h) {
    	// Integer division: 3000x1000 gives 3 and passes, 4000x1000 gives 4 and fails, and
    	// 1000x2000 gives a height ratio of 2 and fails.
    	return w / h <= 3 && h / w < 2;
    }
    
    /**
     * The sample size grows in powers of two. With an exact size, a 4000 px width on a 1080 px
     * screen stops at 4, since 1000 is below 1620. Without one, it doubles only while both sides
     * exceed their limits.
     */
    private int calculateSampleSize(boolean noExactSize, int w, int h, int maxW, int maxH) {
    	int inSampleSize = 1;
        if(!noExactSize) {
        	while(w / inSampleSize > 1.5 * maxW || 
        			h / inSampleSize > 1.8 * maxH) {
                inSampleSize *= 2;
            }
        } else {
            // Here a 1000x10000 image on a 1080x1920 screen keeps 1, since its width is below
            // 1620; loadSafely then scales it to screen width.
            while(w / inSampleSize >= 1.5 * maxW && 
                    h / inSampleSize >= 1.8 * maxH) {
                inSampleSize *= 2;
            }
        }
        
        return inSampleSize;
    }
}
