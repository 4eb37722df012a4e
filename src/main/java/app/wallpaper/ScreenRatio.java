package app.wallpaper;

import android.graphics.Point;
import android.os.Build;
import android.util.Log;

public class ScreenRatio {
	public static int backgroundWidth = 1024;
	public static int backgroundHeight = 1024;
	
	public static float ratio = 1.0f;
	
	// keep track of orientation preference
	public static Boolean landscape;
	
	// fits the source aspect ratio into the destination size
	public static Point fitSize(int src_x, int src_y, int dst_x, int dst_y) {
		// Cover fit: keeps the source aspect and fills dst, overflowing one side, e.g. (1024, 800,
		// 1280, 720) gives 1280x1000. NaN ratios match neither branch and return (0, 0).
		float dst_ratio = (float) dst_y / (float) dst_x;
		float src_ratio = (float) src_y / src_x;
		
		Point point = new Point(0, 0);
		
		if (dst_ratio <= src_ratio){
			// calculate based on x, so it takes the whole x for projection
			point.x = dst_x;
			point.y = (int) (dst_x * src_ratio);
		} else if (dst_ratio > src_ratio){
			// calculate based on y, so it takes the whole y for projection
			point.x = (int) (dst_y / src_ratio);
			point.y = dst_y;
		}
		
		return point;
	}
	
	/**
	 * applyScreenSize unboxes this, so it must be set first or that call throws on null.
	 */
	public static void setLandscape(Boolean val) {
		landscape = val;
		Log.v("ScreenSizeRatio", "Landscape: " + landscape);
	}

	/**
	 * Computes the background size and scaling ratio for the given screen dimensions,
	 * updating the orientation flag when the dimensions disagree with it.
	 */
	public static void applyScreenSize(int width, int height) {
		int swap;
		float bumpFactor;
		
		// A flag that disagrees with the dimensions is flipped here, and the later swap restores
		// the input order. E.g. true with 480x800 ends as false with 480x800.
		if (landscape) {
			if (width < height) {
				// swap!
				swap = width;
				width = height;
				height = swap;
				
				// refresh
				landscape = false;
			}
		} else if (width > height) {
			// swap!
			swap = width;
			width = height;
			height = swap;
			
			// refresh
			landscape = true;
		}
		
		int max = Math.max(width, height);
		
		// low resolutions are bumped up
		if (max > 480) {
			bumpFactor = 1.0f;
		} else {
			bumpFactor = 1.2f;
		}
		
		// Compound assignment truncates to int, e.g. 320x480 has max 480, so it becomes 384x576.
		width *= bumpFactor;
		height *= bumpFactor;
		
		// order the dimensions to match the orientation
		if (landscape ? width < height : width > height) {
			// swap!
			swap = width;
			width = height;
			height = swap;
		}
		
		// API levels 11-13 get adjusted sizes
		int sdk = Integer.parseInt(Build.VERSION.SDK);
		// Only these exact sizes change; others pass through.
		if (sdk == 11 || sdk == 12 || sdk == 13) {
			if (landscape) {
				if (width == 1232) {
					width = 1280;
				}
				
				if (height == 800) {
					height = 752;
				}
			} else {
				if (width == 752) {
					width = 800;
				}
				
				if (height == 1280) {
					height = 1232;
				}
			}
		}
		
		Point bg_size = fitSize(1024, 800, width, height); //best fit for corresponding background size
		backgroundWidth = bg_size.x;
		backgroundHeight = bg_size.y;
		// E.g. a 1280x1000 background gives ratio 1.25.
		ratio = backgroundWidth / 1024.0f * bumpFactor;
		
		Log.v("Width", String.valueOf(width));
		Log.v("Height", String.valueOf(height));
		Log.v("backgroundWidth", String.valueOf(backgroundWidth));
		Log.v("backgroundHeight", String.valueOf(backgroundHeight));
		Log.v("Ratio", String.valueOf(ratio));
	}
}
