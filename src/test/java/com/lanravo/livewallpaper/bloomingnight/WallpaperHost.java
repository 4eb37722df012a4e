/*
 * Runs the engine end to end on a real thread for about three seconds. The test builds the
 * RenderThread itself and stores it in engine.renderThread, so stopRenderThread ends it in the
 * finally block even if a step fails. The surface and engine are torn down only after that, and
 * the frame bitmap is written after teardown.
 */
package com.lanravo.livewallpaper.bloomingnight;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.MotionEvent;

/**
 * Starts the wallpaper as Android's wallpaper system does: binds the service, takes its engine and
 * hands it a surface, shows it for a while with a tap and some home-screen offsets, then hides and
 * destroys it. The last frame goes to target/wallpaper.png. Run: mvn -q test -Dtest=WallpaperHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class WallpaperHost {
	@Test
	public void run() throws Exception {
		BloomingNight service = Robolectric.setupService(BloomingNight.class);
		BloomingNight.BloomingEngine engine = (BloomingNight.BloomingEngine) service.onCreateEngine();
		// The engine's screen size comes from the 800 by 480 landscape qualifiers, and the
		// holder's bitmap is made to match it.
		CanvasHolder holder = new CanvasHolder(engine.screenWidth, engine.screenHeight);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, engine.screenWidth, engine.screenHeight);
		BloomingNight.BloomingEngine.RenderThread thread = engine.new RenderThread(holder, service, engine.fps);
		// Stored in the engine so that stopRenderThread and visibility changes act on this thread.
		engine.renderThread = thread;
		thread.running = true;
		thread.start();
		try {
			engine.onVisibilityChanged(true);
			Thread.sleep(1500);
			engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, engine.screenWidth / 2, engine.screenHeight / 2, 0));
			for (int i = 0; i <= 6; i++) {
				// Seven offsets from 0 to 1 in sixths, with a step of 0.25, 100 ms apart, pan
				// across the whole width.
				engine.onOffsetsChanged(i / 6f, 0, 0.25f, 0, 0, 0);
				Thread.sleep(100);
			}
			Thread.sleep(1000);
			engine.onVisibilityChanged(false);
		} finally {
			engine.stopRenderThread();
		}
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		// The relative path resolves against the working directory the tests run in.
		File png = new File("target/wallpaper.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			holder.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last frame: " + png.getAbsolutePath());
	}
}
