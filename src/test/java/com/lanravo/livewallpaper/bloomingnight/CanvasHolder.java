/*
 * Acts as the wallpaper system's surface holder for tests. Every lockCanvas returns a new Canvas
 * over the same frame bitmap, and every unlockCanvasAndPost runs onPost, which the tests use to
 * count frames and stop rendering. Callbacks and requests for size, type or format are accepted
 * and ignored.
 */
package com.lanravo.livewallpaper.bloomingnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/** The wallpaper system's part: a valid surface whose canvas draws into a bitmap of the screen's size. */
public class CanvasHolder implements SurfaceHolder {
	/**
	 * Every locked canvas draws into this bitmap, so the last posted frame can be read after
	 * rendering.
	 */
	public final Bitmap frame;
	/** Runs after each posted frame. */
	public Runnable onPost = () -> {};
	/**
	 * The surface always reports itself valid, so code that checks the surface before drawing
	 * always goes on to draw.
	 */
	private final Surface surface = new Surface() {
		@Override
		public boolean isValid() {
			return true;
		}
	};

	public CanvasHolder(int width, int height) {
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The bitmap is not cleared between locks, so pixels stay until a frame draws over them.
	 */
	@Override public Canvas lockCanvas() { return new Canvas(frame); }
	/**
	 * The dirty rectangle is ignored; the whole frame is always returned.
	 */
	@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
	@Override public void unlockCanvasAndPost(Canvas canvas) { onPost.run(); }
	@Override public Surface getSurface() { return surface; }
	/**
	 * The frame size always equals the bitmap the holder was built with.
	 */
	@Override public Rect getSurfaceFrame() { return new Rect(0, 0, frame.getWidth(), frame.getHeight()); }
	@Override public boolean isCreating() { return false; }
	@Override public void addCallback(Callback callback) {}
	@Override public void removeCallback(Callback callback) {}
	@Override public void setType(int type) {}
	@Override public void setFixedSize(int width, int height) {}
	@Override public void setSizeFromLayout() {}
	@Override public void setFormat(int format) {}
	@Override public void setKeepScreenOn(boolean screenOn) {}
}
