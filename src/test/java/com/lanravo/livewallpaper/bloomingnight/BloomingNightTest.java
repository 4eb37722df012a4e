/*
 * Runs the live wallpaper service and its engine under Robolectric, with a CanvasHolder as the
 * surface. Each test starts from a fresh service with an accelerometer registered, and the engine
 * is created and given the holder. After each test any render thread is stopped and must end.
 * Frames are rendered on the test thread through the engine's own RenderThread, settings are
 * written to the "settings" preferences, and scene state is read straight from engine fields and
 * the static ScreenRatio and WallpaperSettings values.
 */
package com.lanravo.livewallpaper.bloomingnight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import app.sprite.AnimatedSprite;
import app.wallpaper.Petal;
import app.wallpaper.PointPair;
import app.wallpaper.ScreenRatio;
import app.wallpaper.Snowflake;
import app.wallpaper.WallpaperSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BloomingNightTest {
	/**
	 * Expected colour at the top left of the default background.
	 */
	private static final int SKY = Color.rgb(80, 150, 220);
	private BloomingNight service;
	private BloomingNight.BloomingEngine engine;
	private CanvasHolder holder;
	private SensorManager sensors;

	@Before
	public void start() {
		service = Robolectric.setupService(BloomingNight.class);
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the engine exists, so it is present whenever the
		// engine looks up a sensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		engine = (BloomingNight.BloomingEngine) service.onCreateEngine();
		// The holder's frame bitmap matches the screen size the engine computed.
		holder = new CanvasHolder(engine.screenWidth, engine.screenHeight);
		engine.onCreate(holder);
	}

	@After
	public void stop() throws InterruptedException {
		// The field is read first because stopRenderThread is expected to clear it, as the
		// visibility test checks.
		Thread thread = engine.renderThread;
		engine.stopRenderThread();
		if (thread != null) assertStops(thread);
	}

	private static void assertStops(Thread thread) throws InterruptedException {
		// A five-second bound makes a thread that does not finish fail the test instead of hanging
		// it.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	private SharedPreferences.Editor settings() {
		// Tests commit synchronously and then assert at once, so the engine must react to the
		// change before commit returns.
		return service.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
	}

	/** Runs the engine's own RenderThread at 10 fps on this thread, for the given number of frames. */
	private void render(int frames) {
		// The array is a counter the lambda can change. unlockCanvasAndPost runs onPost after each
		// frame, so with frames 2 the first post leaves 1 and keeps running, and the second leaves
		// 0 and clears it. run is called directly, not start, so everything happens on the test
		// thread and can be read without waiting.
		BloomingNight.BloomingEngine.RenderThread thread = engine.new RenderThread(holder, service, 10);
		int[] left = {frames};
		holder.onPost = () -> thread.running = --left[0] > 0;
		thread.running = true;
		thread.run();
	}

	private static void assertColor(int expected, int actual) {
		// The sum of channel differences must stay under 24, which allows for scaling and
		// blending; alpha is not compared.
		int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(String.format("expected #%06x, was #%06x", expected & 0xffffff, actual & 0xffffff), diff < 24);
	}

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and position matter
		// here.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void startsAsLiveWallpaperWithDefaultSettings() throws Exception {
		PackageManager pm = service.getPackageManager();
		ServiceInfo info = pm.getServiceInfo(new ComponentName(service, BloomingNight.class), PackageManager.GET_META_DATA);
		assertEquals(Manifest.permission.BIND_WALLPAPER, info.permission);
		assertEquals(R.xml.wallpaper, info.metaData.getInt(WallpaperService.SERVICE_META_DATA));
		assertEquals(1, pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(service.getPackageName()), 0).size());

		assertEquals(320, engine.screenWidth);
		assertEquals(721, ScreenRatio.backgroundWidth);
		assertEquals(R.drawable.bg4, WallpaperSettings.backgroundImage);
		assertEquals(R.drawable.flower6s, WallpaperSettings.flowerSmallImage);
		assertEquals(R.drawable.moon1, WallpaperSettings.moonImage);
		assertEquals(265, WallpaperSettings.moonSide);
		assertEquals(24, engine.starTwinkle);
		assertEquals(2, engine.birdCount);
		assertEquals(1f, engine.parallaxPos, 0);
	}

	@Test
	public void firstFrameBuildsTheSceneAndLaterFramesAnimateIt() {
		render(1);
		// After the first frame the scene is built: frameState is 1 and the background matches the
		// background height ScreenRatio computed.
		assertEquals(1, engine.frameState);
		Bitmap bg = engine.background;
		assertEquals(ScreenRatio.backgroundHeight, bg.getHeight());
		// The points are fixed spots of the default background, compared within assertColor's
		// tolerance.
		assertColor(SKY, bg.getPixel(2, 2));
		assertColor(Color.rgb(25, 25, 35), bg.getPixel(360, 560));
		assertColor(Color.rgb(250, 250, 235), bg.getPixel(231, 80));
		assertColor(Color.rgb(250, 150, 190), bg.getPixel(631, 90));

		Petal bird = engine.birds[0];
		float birdX = bird.position.x, birdY = bird.position.y;
		int birdFrame = bird.frameIndex;
		int[] starFrames = new int[engine.stars.length];
		for (int i = 0; i < starFrames.length; i++) starFrames[i] = engine.stars[i].frameIndex;
		float[] flowerY = new float[engine.flowers.length];
		for (int i = 0; i < flowerY.length; i++) flowerY[i] = engine.flowers[i].position.y;

		// Two more frames: the bird must move left and up, every star must change frame, and every
		// flower must fall.
		render(2);
		assertTrue(bird.position.x < birdX && bird.position.y < birdY);
		assertNotEquals(birdFrame, bird.frameIndex);
		for (int i = 0; i < starFrames.length; i++) assertNotEquals(starFrames[i], engine.stars[i].frameIndex);
		for (int i = 0; i < flowerY.length; i++) assertTrue(engine.flowers[i].position.y > flowerY[i]);
		int sky = 0, samples = 0;
		// One pixel in every 10 by 10 block of the posted frame is sampled, and more than half
		// must be near the sky's blue.
		for (int y = 0; y < holder.frame.getHeight(); y += 10)
			for (int x = 0; x < holder.frame.getWidth(); x += 10, samples++)
				if (Math.abs(Color.blue(holder.frame.getPixel(x, y)) - Color.blue(SKY)) < 8) sky++;
		assertTrue(sky > samples / 2);
	}

	@Test
	public void settingsChooseTheLook() {
		// The settings are written before the first frame so the scene is built from them.
		settings().putString("theme", "Violet").putString("flower_color", "Aqua").putString("moon_type", "Half")
				.putString("moon_pos", "Left").putBoolean("rainbow", true).commit();
		render(1);
		Bitmap bg = engine.background;
		assertColor(Color.rgb(110, 50, 160), bg.getPixel(2, 2));
		assertColor(Color.rgb(200, 200, 190), bg.getPixel(87, 80));
		assertColor(Color.rgb(0, 200, 200), bg.getPixel(631, 90));
		assertColor(Color.rgb(230, 60, 200), bg.getPixel(360, 250));
		Bitmap flower = engine.flowers[0].bitmap;
		assertColor(Color.rgb(0, 200, 200), flower.getPixel(flower.getWidth() / 2, flower.getHeight() / 2));
	}

	@Test
	public void settingsChooseWhatMoves() {
		settings().putBoolean("flowers", false).putString("bird_number", "5").putString("bird_speed", "2")
				.putBoolean("seed", false).putString("star_twinkle", "7").putString("fps", "15").commit();
		render(1);
		// Turning flowers and seed off is expected to leave their arrays null, not empty.
		assertNull(engine.flowers);
		assertNull(engine.particles);
		assertEquals(7, engine.stars.length);
		assertEquals(5, engine.birds.length);
		for (Petal bird : engine.birds) {
			assertTrue(bird.velocity.x <= -3.2f);
			assertEquals(27, bird.frameDelay);
		}
		// flowers_nmuber is the key name as the engine reads it.
		settings().putBoolean("flowers", true).putString("flowers_nmuber", "3").commit();
		render(1);
		assertEquals(3, engine.flowers.length);
		engine.onVisibilityChanged(true);
		// At 15 fps the frame delay is 1000 / 15 = 66 ms, with integer division.
		assertEquals(1000 / 15, engine.renderThread.frameDelay);
	}

	@Test
	public void changedSettingsReloadWhileRunning() throws InterruptedException {
		render(1);
		engine.onVisibilityChanged(true);
		BloomingNight.BloomingEngine.RenderThread first = engine.renderThread;
		settings().putString("fps", "20").commit();
		// A new fps restarts the render thread with the new target but keeps the built scene.
		assertEquals(1, engine.frameState);
		assertEquals(20, engine.renderThread.targetFps);
		assertNotSame(first, engine.renderThread);
		assertStops(first);

		settings().putBoolean("parallax", false).putString("parallax_pos", "0.5").commit();
		assertFalse(engine.parallaxEnabled);
		assertEquals(0.5f, engine.parallaxPos, 0);
		// Parallax settings also apply without a rebuild.
		assertEquals(1, engine.frameState);

		settings().putString("theme", "Navy").commit();
		// A theme change resets frameState to 0, so the next frame rebuilds the scene, while a
		// render thread keeps running.
		assertEquals(0, engine.frameState);
		assertEquals(R.drawable.bg6, WallpaperSettings.backgroundImage);
		assertTrue(engine.renderThread.isAlive());
	}

	@Test
	public void touchRepelsBirdsAndPullsFlowers() {
		render(1);
		Petal bird = engine.birds[0];
		Snowflake flower = engine.flowers[0];
		bird.position.set(100, 100);
		bird.velocity.set(0, 0);
		flower.position.set(100, 100);
		flower.velocity.set(0, 0);
		// The touch is 50 pixels below both sprites: the bird's vertical speed is expected to
		// become -0.2, and the flower's -1 with a drift of 0.01.
		touch(MotionEvent.ACTION_DOWN, 100, 150);
		assertEquals(-0.2f, bird.velocity.y, 1e-4);
		assertEquals(-1f, flower.velocity.y, 1e-4);
		assertEquals(0.01f, flower.drift.y, 1e-6);

		settings().putBoolean("bird_touch", false).commit();
		touch(MotionEvent.ACTION_DOWN, 100, 150);
		assertEquals(-0.2f, bird.velocity.y, 1e-4);
		// With bird_touch off only the flower reacts, and its speed adds another -1, so touch
		// effects accumulate.
		assertEquals(-2f, flower.velocity.y, 1e-4);
	}

	@Test
	public void launcherOffsetsPanFromTheFifthOn() {
		render(1);
		PointPair seed = engine.particles[0];
		float seedX = seed.first.x;
		// The first four offset reports are expected to be ignored.
		for (int i = 0; i < 4; i++) engine.onOffsetsChanged(1f, 0, 0.5f, 0, 0, 0);
		assertEquals(0, engine.scrollX);
		engine.onOffsetsChanged(1f, 0, 0.5f, 0, 0, 0);
		// The fifth takes xOffset 1 as the full range: background width 721 minus screen width
		// 320.
		assertEquals(721 - 320, engine.scrollX);
		assertEquals(seedX + 4, seed.first.x, 1e-4);

		render(3);
		// After three frames the visible clip has moved only part of the way, above 0 but below
		// half of scrollX, and the stars are drawn relative to it.
		assertTrue(engine.clipRect.left > 0 && engine.clipRect.left < engine.scrollX / 2);
		for (AnimatedSprite star : engine.stars)
			assertEquals(star.getSpawn().x - engine.clipRect.left, star.position.x, 1e-3);
	}

	@Test
	public void swipePansWhereTheLauncherSendsNoOffsets() throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 300, 200);
		// The moves come at least 60 ms after the down.
		Thread.sleep(60);
		for (int i = 1; i <= 30; i++) touch(MotionEvent.ACTION_MOVE, 300 - i * 5, 200);
		// Thirty moves of 5 pixels drag left by 150 in total.
		assertEquals(96, engine.scrollX);
		touch(MotionEvent.ACTION_MOVE, 200, 200);
		touch(MotionEvent.ACTION_MOVE, 210, 200);
		assertEquals(90, engine.scrollX);

		touch(MotionEvent.ACTION_DOWN, 100, 200);
		// A new down at x 100 puts scrollX at 0, and a drag to the right keeps it at 0.
		assertEquals(0, engine.scrollX);
		Thread.sleep(60);
		touch(MotionEvent.ACTION_MOVE, 110, 200);
		assertEquals(0, engine.scrollX);

		settings().putBoolean("parallax", false).putString("parallax_pos", "0.5").commit();
		engine.onVisibilityChanged(true);
		// With parallax off, the fixed position 0.5 gives half of the 401 range with the fraction
		// dropped, and later offsets do not change it.
		assertEquals(200, engine.scrollX);
		engine.onOffsetsChanged(1f, 0, 0.5f, 0, 0, 0);
		assertEquals(200, engine.scrollX);
	}

	@Test
	public void visibilityAndSurfaceStartAndStopTheScene() throws InterruptedException {
		engine.onVisibilityChanged(true);
		BloomingNight.BloomingEngine.RenderThread thread = engine.renderThread;
		assertTrue(thread.isAlive());
		assertTrue(shadowOf(sensors).hasListener(engine));
		// Hiding stops the thread, clears the field and unregisters the sensor listener; a
		// destroyed surface stops the thread the same way.
		engine.onVisibilityChanged(false);
		assertStops(thread);
		assertNull(engine.renderThread);
		assertFalse(shadowOf(sensors).hasListener(engine));

		engine.onVisibilityChanged(true);
		thread = engine.renderThread;
		engine.onSurfaceDestroyed(holder);
		assertStops(thread);
		assertNull(engine.renderThread);

		render(1);
		engine.scrollX = 100;
		engine.onSurfaceChanged(holder, 0, 320, 470);
		// A size change that keeps the orientation resets scrollX and keeps the scene.
		assertEquals(0, engine.scrollX);
		assertEquals(1, engine.frameState);
		// With landscape qualifiers and a wider size the screen width changes, and frameState
		// returns to 0 for a rebuild.
		RuntimeEnvironment.setQualifiers("+land");
		engine.onSurfaceChanged(holder, 0, 470, 320);
		assertEquals(470, engine.screenWidth);
		assertEquals(0, engine.frameState);
	}

	@Test
	public void destroyReleasesTheSceneAndTheListeners() {
		render(1);
		Petal bird = engine.birds[0];
		Bitmap background = engine.background;
		engine.onDestroy();
		// Destroy recycles the sprite frames and the background bitmap.
		assertTrue(bird.frames[0].isRecycled());
		assertTrue(background.isRecycled());
		assertNull(engine.background);
		assertFalse(shadowOf(sensors).hasListener(engine));
		settings().putString("fps", "5").commit();
		// A later fps change must leave the default 30, because the settings listener is gone.
		assertEquals(30, engine.fps);
	}

	@Test
	public void tiltFollowsTheDisplayRotation() {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// At rotation 0 the values 3, 4, 9 are expected to give a tilt of -3, 3.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {3, 4, 9}).build());
		assertEquals(-3f, engine.tilt.x, 0);
		assertEquals(3f, engine.tilt.y, 0);

		shadowOf(((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// The rotation is set before onSurfaceChanged, and the next event with the same values is
		// expected to give 4, -4.
		engine.onSurfaceChanged(holder, 0, 320, 470);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {3, 4, 9}).build());
		assertEquals(4f, engine.tilt.x, 0);
		assertEquals(-4f, engine.tilt.y, 0);
	}
}
