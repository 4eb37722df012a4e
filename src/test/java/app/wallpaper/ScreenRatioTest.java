/*
 * Checks ScreenRatio's cover-fit size for a 1024 by 800 background, and how applyScreenSize sets
 * the orientation, background size and ratio from the screen size.
 */
package app.wallpaper;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Point;

@RunWith(RobolectricTestRunner.class)
public class ScreenRatioTest {
	@Test
	public void fitSizeCoversTheScreen() {
		// Landscape: scale by 1280 / 1024 = 1.25, so the height is 1000, which is at least 720.
		// Portrait: scale by 1280 / 800 = 1.6, so the width is 1638.
		assertEquals(new Point(1280, 1000), ScreenRatio.fitSize(1024, 800, 1280, 720));
		assertEquals(new Point(1638, 1280), ScreenRatio.fitSize(1024, 800, 720, 1280));
	}

	@Test
	public void applyScreenSizeFlipsAWrongOrientationAndBumpsLowResolutions() {
		ScreenRatio.setLandscape(true);
		// Orientation comes from the given size, so a portrait size overrides the landscape flag.
		ScreenRatio.applyScreenSize(720, 1280);
		assertFalse(ScreenRatio.landscape);
		assertEquals(1638, ScreenRatio.backgroundWidth);
		assertEquals(1.6f, ScreenRatio.ratio, 1e-3);

		ScreenRatio.applyScreenSize(480, 320);
		assertTrue(ScreenRatio.landscape);
		// Covering 480 by 320 needs scale 0.46875, which gives 480 by 375; the expected 576 by 450
		// is that size times 1.2.
		assertEquals(576, ScreenRatio.backgroundWidth);
		assertEquals(450, ScreenRatio.backgroundHeight);
		assertEquals(576 / 1024f * 1.2f, ScreenRatio.ratio, 1e-4);
	}
}
