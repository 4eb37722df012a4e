/*
 * Runs an animated live wallpaper in which each engine composes a wide layered background and
 * animates stars, birds, flowers and small particles over it. Settings are read from a private
 * preferences file into engine fields. A render thread rebuilds the background and sprite arrays
 * while frameState is 0, then draws one frame per tick. Launcher offsets, touch swipes and
 * settings all move scrollX, and drawFrame eases the background's source window toward it so the
 * scene pans. Sprites and bitmaps are shared with the render thread, so the engine stops and joins
 * that thread before changing settings or recycling bitmaps.
 */
package com.lanravo.livewallpaper.bloomingnight;

import java.util.List;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import app.wallpaper.Petal;
import app.wallpaper.PointPair;
import app.wallpaper.ScreenRatio;
import app.wallpaper.SimpleAnimatedSprite;
import app.wallpaper.Snowflake;
import app.wallpaper.WallpaperSettings;

public class BloomingNight extends WallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each call builds a separate engine with its own settings, sprites and render thread.
	 */
	@Override
	public Engine onCreateEngine() {
		return new BloomingEngine();
	}

	/**
	 * Engine state is written by framework callbacks on the main thread and read by RenderThread.
	 * The surface-holder lock and the stop/join in stopRenderThread keep the two from working on
	 * the sprites at the same time.
	 */
	public class BloomingEngine extends Engine implements SensorEventListener,
			SharedPreferences.OnSharedPreferenceChangeListener {
		/**
		 * Source window into the background bitmap, in background pixels. drawFrame moves its left
		 * and right edges toward scrollX each frame, and drawStars uses its left edge to place the
		 * stars.
		 */
		public Rect clipRect = new Rect(0, 0, 0, 0);
		public Rect screenRect = new Rect(0, 0, 0, 0);
		public int screenWidth = 0;
		public int screenHeight = 0;
		public int orientation = 0;
		/**
		 * 0 asks the render thread to rebuild everything on its next frame. 1 means the sprites
		 * are built and frames are drawn.
		 */
		public int frameState = 0;

		public PointF tilt = new PointF(0, 0);

		public Bitmap background = null;
		public Paint paint = new Paint();
		public boolean flowersEnabled = true;
		public int flowerCount = 10;
		public Snowflake[] flowers;
		public boolean seedEnabled = true;
		public int particleCount = 10;
		public PointPair[] particles;
		public Paint particlePaint = new Paint();
		public float scrollPrev = 0.5f;
		public float particleRadius = 2f;
		public SimpleAnimatedSprite stars[] = null;
		public int starTwinkle = 24;
		public float scrollOffset = 0;
		public boolean rainbowEnabled = false;
		public Petal[] birds;
		public boolean birdEnabled = true;
		public boolean birdTouchEnabled = true;
		public int birdCount = 2;
		public float birdSpeed = 1.0f;
		public boolean parallaxEnabled = true;
		public float parallaxPos = 0f;
		public SensorManager sensorManager;
		public RenderThread renderThread;
		public Boolean visible = false;
		public SharedPreferences prefs;
		public int fps = 30;

		/**
		 * Together with offsetCount, this gates two inputs. While moving is true, touch swipes pan
		 * the scene and launcher offsets are ignored. When it is false, offsets pan the scene and
		 * touch panning is off.
		 */
		public boolean moving = true;
		public int offsetCount = 0;
		public long touchTime = 0;
		public float touchX = 0;
		public int touchStep = 0;
		public int scrollX = 0;
		public int touchSpeed = 6;
		/**
		 * Swipe distance counted in touchSpeed steps since the finger went down or since the last
		 * change of direction. Panning stops once it passes touchLimit in either direction.
		 */
		public int touchAccum = 0;
		public int touchLimit = 0;
		public float touchFloat = 0;
		public int scrollMax = 0;
		public int scrollMin = 0;

		/**
		 * Safe to call when no thread is running. It blocks the caller until the current frame
		 * finishes.
		 */
		public void stopRenderThread() {
			RenderThread thread = renderThread;
			if (thread != null) {
				// The flag is cleared before the interrupt. An interrupt during sleep is caught in
				// run(), and the loop then sees running == false and exits; the join waits for the
				// frame in progress. The field is nulled so startRenderThread can create a fresh thread.
				thread.running = false;
				renderThread = null;
				thread.interrupt();
				try { thread.join(); } catch (InterruptedException ex) { }
			}
		}

		/**
		 * birds must be non-null. drawFrame checks this before calling.
		 */
		public void drawBirds(Canvas canvas) {
			// update & draw the birds
			for (Petal bird : birds) {
				bird.update();
				bird.wrapAround(screenWidth, screenHeight); // Keep them onscreen
				bird.draw(canvas);
			}
		}

		public void drawFlowers(Canvas canvas) {
			for (Snowflake snow : flowers) {
				snow.update();
				snow.wrapHorizontal(screenWidth, screenHeight);
				snow.draw(canvas);
			}
		}

		public void drawParticles(Canvas canvas) {
			for (PointPair p : particles) {
				updateParticle(p);
				drawParticle(canvas, p);
			}
		}

		public void drawParticle(Canvas canvas, PointPair p) {
			canvas.drawCircle(p.first.x, p.first.y, particleRadius,
					particlePaint);
		}

		/**
		 * Every particle moves by a fixed 4 px, not in proportion to the scroll change. For
		 * example, scrollPrev 0.5 and scroll 0.6 move each particle +4; an equal value also gives
		 * +4. A null particle array is swallowed by the catch, and scrollPrev is still updated.
		 */
		public void shiftParticles(float scroll) {
			try {
				float scrollChange = scroll >= scrollPrev ? 4 : -4;
				for (PointPair p : particles) {
					p.first.x += scrollChange;
				}
			} catch (Exception ex) {
			}
			scrollPrev = scroll;
		}

		/**
		 * Wrapping uses a 20 px margin. With screenWidth 1080, a particle at x 1101 gives 1081 >
		 * 1080, so it restarts at -20 with a new rightward speed between 1 and 5. Both vertical
		 * wraps give a downward speed between 1 and 3.
		 */
		public void updateParticle(PointPair p) {
			p.first.x += p.second.x;
			p.first.y += p.second.y;
			if (p.first.x - 20 > screenWidth) {
				p.first.x = -20;
				p.second.x = (float) ((Math.random() * 4) + 1);
			} else if (p.first.x + 20 < 0) {
				p.first.x = screenWidth + 20;
				p.second.x = (float) -((Math.random() * 4) + 1);
			}
			if (p.first.y - 20 > screenHeight) {
				p.first.y = -20;
				p.second.y = (float) ((Math.random() * 2) + 1);
			} else if (p.first.y + 20 < 0) {
				p.first.y = screenHeight + 20;
				p.second.y = (float) ((Math.random() * 2) + 1);
			}
		}

		/**
		 * Star spawn positions are in background pixels. Subtracting the window's left edge keeps
		 * each star fixed to the background as the view pans.
		 */
		public void drawStars(Canvas canvas) {
			scrollOffset = clipRect.left;
			for (SimpleAnimatedSprite star : stars) {
				star.setPosition(star.getSpawn().x - scrollOffset, star.getSpawn().y);
				star.update();
				star.draw(canvas);
			}
		}

		public void applyTouchToBirds(float x, float y) {
			for (Petal bird : birds) {
				bird.repelFrom(x, y);
			}
		}

		public void applyTouchToFlowers(float x, float y) {
			for (Snowflake flower : flowers) {
				flower.attractTo(x, y);
			}
		}

		/**
		 * Screen size is read first because the settings load below recalculates the size again.
		 * Passing an empty key sends the call to the full-reload branch. visible is still false at
		 * this point, so no render thread is started.
		 */
		public BloomingEngine() {
			updateScreenSize();
			prefs = BloomingNight.this.getSharedPreferences("settings", Context.MODE_PRIVATE);
			// Only listen for preference changes under the original package name
			String part1="com";
			String part2=".lanravo";
			String part3=".livewallpaper";
			String part4=".bloomingnight";
			String expectedPackage=part1+part2+part3+part4;
			String packageName=getPackageName();
			if (packageName.equals(expectedPackage)){
				prefs.registerOnSharedPreferenceChangeListener(this);
			}
			onSharedPreferenceChanged(prefs, "");
		}

		/**
		 * The landscape flag is handed to ScreenRatio before the size. The size is the real
		 * display size and overwrites any width and height set by onSurfaceChanged.
		 */
		@SuppressLint("NewApi")
		public void updateScreenSize() {
			ScreenRatio.setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getRealSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
			screenRect.right = screenWidth;
			screenRect.bottom = screenHeight;
			ScreenRatio.applyScreenSize(size.x, size.y);
		}

		/**
		 * One listener is registered for each accelerometer. Touch events must be enabled here, or
		 * onTouchEvent is never called.
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			updateScreenSize();

			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			for (Sensor sensor : sensors) {
				sensorManager.registerListener(this, sensor,	SensorManager.SENSOR_DELAY_GAME);
			}

			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The render thread is stopped and joined before the bitmaps are recycled. A failure
			// while releasing still lets the sensor and preference listeners be removed.
			stopRenderThread();
			try {
				releaseResources();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			sensorManager.unregisterListener(this);
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Limit offset changes and ignore them when parallax is off
			if (parallaxEnabled == false) return;
			
			// offsetCount is reset to 0 on surface change and on visibility change. The first four
			// offset callbacks after a reset only count up and keep moving true. From the fifth
			// callback on, moving is false and the offsets pan the particles and the background.
			if (offsetCount > 3) moving=false; else {
				moving=true;
				offsetCount++;
			}
			if (moving == false) {
				if (seedEnabled && particles != null) shiftParticles(xOffset);
				setParallaxOffset(xOffset);
			}
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// orientation is 0 until onSurfaceChanged reads the display rotation, and 0 matches
			// ROTATION_0. Each branch picks the accelerometer axis that matches the rotation, and
			// tilt.y is always the negative of tilt.x.
			if (orientation == Surface.ROTATION_0) {
				tilt.x = -event.values[0]; // tiltX
				tilt.y = event.values[0]; // tiltY
			} else if (orientation == Surface.ROTATION_90) {
				tilt.x = event.values[1]; // tiltX
				tilt.y = -event.values[1]; // tiltY

			} else if (orientation == Surface.ROTATION_180) {
				tilt.x = event.values[0]; // tiltX
				tilt.y = -event.values[0]; // tiltY
			} else if (orientation == Surface.ROTATION_270) {
				tilt.x = -event.values[1]; // tiltX
				tilt.y = event.values[1]; // tiltY
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// The thread is stopped first so it never draws while fields change. It is started
			// again at the end only if the engine is visible; starting it again is also how a new
			// fps takes effect. Non-numeric text in any numeric setting throws
			// NumberFormatException from valueOf.
			stopRenderThread();
			updateScreenSize();
			Log.e("BloomingNight",String.valueOf(getPackageName().hashCode()));

			if (key.equals("parallax") || key.equals("parallax_pos")) {
				parallaxEnabled = prefs.getBoolean("parallax", true);
				parallaxPos = Float.valueOf(sharedPreferences.getString("parallax_pos", "0"));
			} else if (key.equals("fps")) {
				fps = Integer.valueOf(sharedPreferences.getString("fps", "30"));
			} else {
				WallpaperSettings.setBackground(sharedPreferences.getString("theme", "Sky"));
				WallpaperSettings.setFlowerColor(sharedPreferences.getString("flower_color", "Pink"));
				flowersEnabled = sharedPreferences.getBoolean("flowers", true);
				flowerCount = Integer.valueOf(sharedPreferences.getString("flowers_nmuber", "10"));
				seedEnabled = sharedPreferences.getBoolean("seed", true);
				WallpaperSettings.setMoon(sharedPreferences.getString("moon_type", "Full"),  sharedPreferences.getString("moon_pos", "Right"));
				rainbowEnabled = sharedPreferences.getBoolean("rainbow", false);
				starTwinkle = Integer.valueOf(sharedPreferences.getString("star_twinkle", "24"));
				birdEnabled = sharedPreferences.getBoolean("bird", true);
				birdCount = Integer.valueOf(sharedPreferences.getString("bird_number", "2"));
				birdSpeed = Float.valueOf(sharedPreferences.getString("bird_speed", "1"));
				birdTouchEnabled = sharedPreferences.getBoolean("bird_touch", true);
				parallaxEnabled = prefs.getBoolean("parallax", true);
				parallaxPos = Float.valueOf(sharedPreferences.getString("parallax_pos", "1"));
				fps = Integer.valueOf(sharedPreferences.getString("fps", "30"));
				frameState = 0;
				// When the package name does not match, this branch returns before the render
				// thread is started again.
				if ("com.lanravo.livewallpaper.bloomingnight".equals(getPackageName()) == false) {
                return;
			 } 
			}
			if (visible) {
				startRenderThread();
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,	int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// The render thread holds the same holder lock around each frame, so the size fields
			// do not change in the middle of a frame.
			synchronized (holder) {
				screenWidth = width;
				screenHeight = height;
				screenRect.right = screenWidth;
				screenRect.bottom = screenHeight;
				offsetCount = 0;
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				orientation = display.getOrientation();
				// Panning goes back to the left edge and offset counting restarts. A full rebuild
				// is requested only when the landscape flag actually changes.
				setParallaxOffset(0);
				Boolean orig = ScreenRatio.landscape;
				updateScreenSize();
				if (ScreenRatio.landscape != orig)
					frameState = 0;
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// The thread must stop before the surface it locks is released.
			super.onSurfaceDestroyed(holder);
			stopRenderThread();
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z,	Bundle extras, boolean resultRequested) {
			// Passes every wallpaper command to the framework unchanged.
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				try {
					// Birds react only when bird touch is on and they exist, while flowers always
					// react. When the flower array is null (disabled or not built yet), the
					// exception is swallowed here.
					if (birdTouchEnabled && birds != null) applyTouchToBirds(event.getX(), event.getY());
					applyTouchToFlowers(event.getX(), event.getY());
				} catch (Exception ex) {
				}
				// Enable touch scroll
				if (parallaxEnabled == true && moving == true) { 
					// Swipe limits for this press. With backgroundWidth 2048 and screenWidth 1080,
					// scrollMax is 968 and touchLimit is 242, so about 40 steps of 6 px.
					touchX=event.getX();
					touchLimit = (int) Math.abs((ScreenRatio.backgroundWidth-screenWidth)/4.0f);
					touchAccum = 0;
					touchFloat = 0;
					scrollMax = ScreenRatio.backgroundWidth-screenWidth;
					scrollMin = 0;
					touchTime = System.currentTimeMillis();
					scrollX = clipRect.left;

				}
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (parallaxEnabled == true && moving == true) {
					// touchTime is set only on ACTION_DOWN, so this check skips moves only during
					// the first 50 ms of a press.
					if (System.currentTimeMillis()-touchTime < 50) return; // debounce
					// A finger moving left gives a positive step, and a move of zero also counts
					// as a step to the right. When the direction reverses, the first step after
					// the reversal only resets touchAccum to 0, and panning resumes on the next
					// step. For example, an accumulated 30 followed by a -6 step gives 24, which
					// is reset to 0 with no scroll.
					touchStep = (touchX-event.getX()) > 0 ? touchSpeed : -touchSpeed;
					
					touchX=event.getX(); // current step
					touchAccum +=touchStep;
					if (touchStep > 0) {
						if (touchAccum < 0) touchAccum = 0; else {
							if (touchAccum <= touchLimit) scrollX +=touchStep; // swipe to the left
						}
					} else if (touchStep < 0) {
						if (touchAccum > 0) touchAccum = 0; else {
							if (touchAccum >= -touchLimit) scrollX +=touchStep; // swipe to the right
						}
					}
					if (scrollX <=scrollMin) scrollX = scrollMin; else if (scrollX >= scrollMax) scrollX = scrollMax;
				} 
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean visi) {
			visible = visi;
			// Sensors are registered again each time the wallpaper becomes visible and
			// unregistered each time it is hidden.
			if (visi) {
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				for (Sensor sensor : sensors) {
					sensorManager.registerListener(this, sensor,SensorManager.SENSOR_DELAY_GAME);
				}
				startRenderThread();
			} else {
				sensorManager.unregisterListener(this);
				stopRenderThread();
			}
			if(parallaxEnabled==false) {
				// This sets scrollX as a fraction of the extra background width, so a stored value
				// of 1 shows the right edge.
				setParallaxOffset(parallaxPos);	// restore position to value shown on Preferences
			};
			// Restarts the count of ignored offset callbacks, which turns touch panning back on
			// for the next press.
			offsetCount=0; 
		}

		/**
		 * Birds, stars, flowers and the background have their bitmaps recycled, but only birds,
		 * stars and the background are set to null. The flower and particle arrays stay as they
		 * are.
		 */
		public void releaseResources() {
			if (birds != null) {
				for (Petal bird : birds) { bird.recycle(); }
			}
			if (stars != null) {
				for (SimpleAnimatedSprite star : stars) { star.recycle(); }
			}
			if (flowers != null)	{
				for (Snowflake flower : flowers) { flower.recycle(); }
			}
			if (background != null) {
				background.recycle();
			}
			birds = null;
			background = null;
			stars = null;
			System.gc();
		}

		public void drawFrame(Canvas canvas) {
			// 改採 surface 方式後，每次進來都要重繪，否則舊的會殘留。
			canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			clipRect.top=0;
			clipRect.bottom=screenHeight;
			// Each frame the window covers 10% of the remaining gap to scrollX, and the int cast
			// truncates. From left 0 toward 500 it goes 50, 95 and so on. Approaching from below,
			// it stops once the gap is under 10 px. Approaching from above, it reaches scrollX.
			clipRect.left=(int) (clipRect.left + ((scrollX-clipRect.left)*0.1f));
			clipRect.right = (int) (clipRect.right + ((scrollX + screenWidth - clipRect.right) * 0.1f));
			if (background != null) {
				canvas.drawBitmap(background, clipRect, screenRect, null);
			}
			// Drawing order sets stacking: stars, then birds, then particles, then flowers, each
			// over the layers before.
			if (stars != null) drawStars(canvas);
			if (birdEnabled) {
				if (birds != null) drawBirds(canvas);
			}
			if (seedEnabled) {
				if (particles != null) drawParticles(canvas);
			}
			if (flowersEnabled == true) {
				if (flowers != null) drawFlowers(canvas);
			}
		}

		/**
		 * birds must already be built. The render thread calls this right after createBirds.
		 */
		public void resetBirdBounds() {
			for (Petal bird : birds) {
				bird.respawn(screenWidth, screenHeight);
			}
		}

		/**
		 * flowers must already be built. The render thread calls this right after createFlowers.
		 */
		public void resetFlowerBounds() {
			for (Snowflake flower : flowers) {
				flower.scatter(screenWidth, screenHeight);
			}
		}

		public void respawnParticles() {
			for (PointPair p : particles) {
				// Rounding a value in [0,1) gives 0 or 1 with about equal odds, so particles start
				// at the left or the right edge. Each starts within the top half of the screen,
				// shifted 20 px up.
				long dir = Math.round(Math.random() * 1);
				if (dir == 0) {

					p.second.x = (float) ((Math.random() * 4) + 1);
					p.second.y = (float) ((Math.random() * 2) + 1);
					p.first.x = -20;
					p.first.y = (float) (((Math.random() * screenHeight / 2))) - 20;
				} else if (dir == 1) {
					p.second.x = -(float) ((Math.random() * 4) + 1);
					p.second.y = (float) ((Math.random() * 2) + 1);
					p.first.x = screenWidth + 20;
					p.first.y = (float) (((Math.random() * screenHeight / 2))) - 20;
				}
			}
		}

		/**
		 * Merges all static layers into one RGB_565 bitmap the size of the background, in stacking
		 * order: sky, mountains, stars, moon, flower and, if enabled, rainbow. The source bitmaps
		 * are recycled once drawn.
		 */
		public void loadBackground() {

			paint.setDither(true);
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			opts.inScaled = false;
			opts.inPreferredConfig = Bitmap.Config.RGB_565; // Slightly faster
			
			background = Bitmap.createBitmap(ScreenRatio.backgroundWidth, ScreenRatio.backgroundHeight, Bitmap.Config.RGB_565);
			Bitmap bitBackground = BitmapFactory.decodeResource(getResources(), WallpaperSettings.backgroundImage, opts);
			Bitmap bitMountain = BitmapFactory.decodeResource(getResources(), WallpaperSettings.mountainImage, opts);
			Bitmap bitStars = BitmapFactory.decodeResource(getResources(), WallpaperSettings.starsImage, opts);
			Bitmap bitMoon = BitmapFactory.decodeResource(getResources(), WallpaperSettings.moonImage, opts);
			Bitmap bitFlower = BitmapFactory.decodeResource(getResources(), WallpaperSettings.flowerImage, opts);

			Canvas canvas = new Canvas(background);
			canvas.setDensity(Bitmap.DENSITY_NONE);
			// Images are made for a 1024 pixel wide background; scale when it differs
			if (ScreenRatio.backgroundWidth != 1024) {
				// For example, a backgroundWidth of 2048 gives a scale of 2. The moon is then
				// drawn at moonSide times 2, 100 px down, at twice its size, and the flower is
				// right-aligned at twice its size.
				float bitmapScale = ScreenRatio.backgroundWidth / 1024f;
				Rect rectSrc = new Rect();
				Rect rectDest = new Rect();
				rectSrc.set(0, 0, bitBackground.getWidth(), bitBackground.getHeight());
				rectDest.set(0, 0, ScreenRatio.backgroundWidth, ScreenRatio.backgroundHeight);
				paint.setFilterBitmap(false);
				canvas.drawBitmap(bitBackground, rectSrc, rectDest, paint);
				rectSrc.set(0, 0, bitMountain.getWidth(), bitMountain.getHeight());
				rectDest.set(0, 0, ScreenRatio.backgroundWidth,	ScreenRatio.backgroundHeight);
				canvas.drawBitmap(bitMountain, rectSrc, rectDest, null);
				rectSrc.set(0, 0, bitStars.getWidth(), bitStars.getHeight());
				rectDest.set(0, 0, ScreenRatio.backgroundWidth,	ScreenRatio.backgroundHeight);
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bitStars, rectSrc, rectDest, null);
				paint.setFilterBitmap(false);
				int moonXPos = (int) (WallpaperSettings.moonSide * bitmapScale);
				int moonYPos = (int) (50 * bitmapScale);
				rectSrc.set(0, 0, bitMoon.getWidth(), bitMoon.getHeight());
				rectDest.set(moonXPos, moonYPos, moonXPos + (int) (bitMoon.getWidth() * bitmapScale), moonYPos	+ (int) (bitMoon.getHeight() * bitmapScale));
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bitMoon, rectSrc, rectDest, paint);
				paint.setFilterBitmap(false);
				int flowerXPos = ScreenRatio.backgroundWidth - (int) (bitFlower.getWidth() * bitmapScale);
				rectSrc.set(0, 0, bitFlower.getWidth(), bitFlower.getHeight());
				rectDest.set(flowerXPos, 0,	flowerXPos + (int) (bitFlower.getWidth() * bitmapScale),	(int) (bitFlower.getHeight() * bitmapScale));
				paint.setFilterBitmap(true);
				canvas.drawBitmap(bitFlower, rectSrc, rectDest, paint);
				paint.setFilterBitmap(false);
			} else {
				canvas.drawBitmap(bitBackground, 0F, 0F, paint);
				canvas.drawBitmap(bitMountain, 0F, 0F, null);
				canvas.drawBitmap(bitStars, 0F, 0F, null);
				canvas.drawBitmap(bitMoon, WallpaperSettings.moonSide, 40F, null);
				canvas.drawBitmap(bitFlower, ScreenRatio.backgroundWidth - bitFlower.getWidth(), 0F, paint);
			}
			if (rainbowEnabled) {
				if (ScreenRatio.backgroundWidth != 1024) {
					Rect rectSrc = new Rect();
					Rect rectDest = new Rect();
					Bitmap bitRainbow = BitmapFactory.decodeResource(getResources(), WallpaperSettings.rainbowImage, opts);
					rectSrc.set(0, 0, bitRainbow.getWidth(), bitRainbow.getHeight());
					rectDest.set(0, 0, ScreenRatio.backgroundWidth, ScreenRatio.backgroundHeight);
					canvas.drawBitmap(bitRainbow, rectSrc, rectDest, null);	
					bitRainbow.recycle();

				} else {
					Bitmap bitRainbow = BitmapFactory.decodeResource(getResources(), WallpaperSettings.rainbowImage, opts);
					canvas.drawBitmap(bitRainbow, 0F, 0F, null);
					bitRainbow.recycle();
				}
			}
			bitBackground.recycle();
			bitMountain.recycle();
			bitStars.recycle();
			bitMoon.recycle();
			bitFlower.recycle();
		}

		/**
		 * Each bird decodes its own copy of the image, but all birds share one Paint, so they
		 * share one opacity between 80 and 139.
		 */
		public void createBirds() {
			birds = new Petal[birdCount]; // The Petal class handles movement, bounds and drawing them
			// Create the bird paint
			Paint birdPaint = new Paint();
			birdPaint.setAlpha(80 + (int) (Math.random() * 60)); // Set opacity
			birdPaint.setFilterBitmap(true);
			// Setup your bitmap bounds scaling options
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565; // Slightly faster
			for (int i = 0; i < birdCount; i++) {
				Bitmap bird = BitmapFactory.decodeResource(getResources(), R.drawable.bird1, options);
			 
				Petal singleBird = new Petal(0f, 0f); // Start in top left of screen
				singleBird.setScale(ScreenRatio.ratio);

				singleBird.splitFrames(bird, 30, 64, 64);
																			
				singleBird.setPaint(birdPaint);
				singleBird.setPivot(singleBird.getWidth() / 2,							singleBird.getHeight() / 2);
				singleBird.setPosition(screenWidth / 2, screenHeight / 2);
				singleBird.setLooping(true);
				// Faster birds get shorter frame delays: a speed of 2 gives 27 ms. A speed of 0
				// divides to Infinity, and the int cast turns that into Integer.MAX_VALUE.
				singleBird.setFrameDelay((int) (55 / birdSpeed));
				singleBird.play();
				singleBird.velocity_scale = birdSpeed;
				birds[i] = singleBird;
			}
		}

		public void createFlowers() {
			flowers = new Snowflake[flowerCount];
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565; // Slightly faster
			for (int i = 0; i < flowerCount; i++) {
				Paint paint = new Paint();
				paint.setAlpha(100 + (int) (Math.random() * 100)); // Set opacity
																							
				// Only the first flower gets opacity 200 and scale 1.2 times the screen ratio.
				// Every other flower gets opacity 100 to 199, a scale of 0.6 to 1.0 times the
				// ratio, and a fall speed between 0.2 and 1.2.
				if (i < 1) {
					paint.setAlpha(200);
				}
				paint.setFilterBitmap(true);
				int resId = WallpaperSettings.flowerSmallImage;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),resId, options);
				Snowflake snow = new Snowflake(0f, 0f); // Start in top left of screen
				snow.setScale(((float) (Math.random() * 0.4 + 0.6)) * ScreenRatio.ratio);
				if (i < 1) {
					snow.setScale(ScreenRatio.ratio * 1.2f);
				}
				snow.setBitmap(bitmap);
				snow.setPaint(paint);
				snow.setPivot(snow.getWidth() / 2, snow.getHeight() / 2);
				snow.setPosition(screenWidth / 2, screenHeight / 2);
				snow.setFallSpeed((float) ((Math.random() * 1) + 0.2));
				flowers[i] = snow;
			}
		}

		public void createParticles() {
			particlePaint.setColor(0xAAFFFFFF);
			particlePaint.setStyle(Paint.Style.FILL);
			particles = new PointPair[particleCount];
			for (int i = 0; i < particleCount; i++) {
				PointPair particle = new PointPair();
				// Positions and speeds start at zero. respawnParticles must run after this to
				// place the particles at the edges.
				particle.first = new PointF(0, 0);
				particle.second = new PointF(0, 0);
				particles[i] = particle;
			}
			particleRadius = 2;
			if (ScreenRatio.backgroundWidth > 1024) {
				particleRadius = 3;
			}
		}

		/**
		 * A starTwinkle of 0 gives no stars. A negative value throws, and the render thread's
		 * catch then leaves frameState at 0, so the rebuild is tried again every frame.
		 */
		public void createStars() {
			stars = new SimpleAnimatedSprite[starTwinkle];
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565; // Slightly faster
			for (int i = 0; i < starTwinkle; i++) {
				// Rounding a value in [0,2) picks star2 about half the time, and star1 and star3
				// about a quarter each.
				long starType = Math.round(Math.random() * 2);
				Bitmap starBitmap = null;
				if (starType == 0) {
					starBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star1, options));
				} else if (starType == 1) {
					starBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star2, options));
				} else if (starType == 2) {
					starBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.star3, options));
				}
				// Stars are spaced evenly across the background using integer division. With width
				// 2048 and 24 stars the step is 85, so x runs 85, 170, and so on up to 2040, and y
				// falls between 50 and 230.
				stars[i] = new SimpleAnimatedSprite((ScreenRatio.backgroundWidth/ starTwinkle) * (i+1), (float) ((Math.random() * 180) + 50));
				stars[i].setScale(ScreenRatio.ratio);
				stars[i].splitFrames(starBitmap, 20, 6, 9);
				stars[i].setPaint(paint);
				stars[i].setScale(ScreenRatio.ratio);
				stars[i].setLooping(true);
				stars[i].setFrameDelay((int) ((Math.random() * 120) + 40));
				stars[i].setFrame((int) (Math.random() * stars[i].getFrameCount()));
				stars[i].play();
			}
		}

		/**
		 * Does nothing while a thread exists, so a new fps needs stopRenderThread first.
		 */
		public void startRenderThread() {
			if (renderThread == null) {
				renderThread = new RenderThread(getSurfaceHolder(),	getApplicationContext(), fps);
				renderThread.running = true;
				renderThread.start();
			}
		}

		/**
		 * xOffset from 0 to 1 maps onto 0 to the extra background width. For example, 0.5 with a
		 * background 2048 px wide and a screen 1080 px wide gives scrollX 484.
		 */
		public void setParallaxOffset(float xOffset) {
			scrollX = (int) (((ScreenRatio.backgroundWidth - screenWidth) * xOffset));
		}

		public class RenderThread extends Thread {
			public volatile boolean running;
			public int frameCount = 0;
			public long lastFrameTime = 0;
			public int frameDelay = 0;
			public long lastDrawTime = 0;
			public long elapsedTime = 0;
			public SurfaceHolder surfaceHolder;
			public Context context;
			public int targetFps;

			public RenderThread(SurfaceHolder holder, Context context, int fps) {
				this.surfaceHolder = holder;
				this.context = context;
				this.targetFps = fps;
				lastFrameTime = System.currentTimeMillis();
				lastDrawTime = System.currentTimeMillis();
				// 30 fps gives a 33 ms frame budget. An fps of 0 throws ArithmeticException here.
				frameDelay = 1000 / targetFps;
			}

			@Override
			public void run() {
				while (running) {
					// While the surface is invalid, the loop spins without sleeping until the
					// surface becomes valid or running is cleared.
					if (surfaceHolder.getSurface().isValid() == false) {
						continue;
					}
					Canvas canvas = null;
					try {
						// The thread sleeps for the rest of the frame budget. For example, 10 ms
						// after the last draw with a 33 ms budget, it sleeps 23 ms. An interrupt
						// from stopRenderThread lands in this sleep and is caught below.
						elapsedTime = System.currentTimeMillis() - lastDrawTime;
						if (elapsedTime < frameDelay) {
							Thread.sleep(frameDelay - elapsedTime);
							lastDrawTime = System.currentTimeMillis();
						} else {
							lastDrawTime = System.currentTimeMillis();
						}
						canvas = surfaceHolder.lockCanvas(null);
						synchronized (surfaceHolder) {
							// frameState 0 means every sprite and the background must be rebuilt
							// at the current size. That frame is posted with nothing drawn, and
							// drawing starts on the next frame with state 1; a failed rebuild is
							// tried again. Preference reloads and landscape flips set it back to 0.
							if (frameState == 0) {

								updateScreenSize();
								try {
									loadBackground();
									createStars();
									if (flowersEnabled) {
										createFlowers();
										resetFlowerBounds();
									}
									if (birdEnabled) {
										createBirds();
										resetBirdBounds();
									}
									if (seedEnabled) {
										createParticles();
										respawnParticles();
									}
									frameState = 1;
								} catch (Throwable ex) {
								}
							} else if (frameState == 1) {
								drawFrame(canvas);
							}
						}
					} catch (Throwable ex) {
						ex.printStackTrace();
					} finally {
						// The canvas is posted even after a rebuild frame or a failure, so a
						// locked surface is always released.
						if (canvas != null) {
							try {
								surfaceHolder.unlockCanvasAndPost(canvas);
							} catch (Exception ex) {
							}
						}
					}
				}
			}
		}

		/**
		 * Required by SensorEventListener. Accuracy changes are ignored.
		 */
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	}

}
