package app.wallpaper;

import android.graphics.PointF;

	// pairing of two points
	public class PointPair {
	  /**
	   * Both fields start null; callers assign the PointF instances.
	   */
	  public PointF first;
	  public PointF second;
	}
