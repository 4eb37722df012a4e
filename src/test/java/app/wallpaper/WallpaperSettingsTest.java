/*
 * Checks that WallpaperSettings falls back to its first background and flower images, and to the
 * asserted moon image and side, when given names it does not take.
 */
package app.wallpaper;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lanravo.livewallpaper.bloomingnight.R;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	@Test
	public void unknownNamesFallBack() {
		WallpaperSettings.setBackground("Lime");
		// Only the state after the second call is checked, whatever the first one chose.
		WallpaperSettings.setBackground("lime");
		assertEquals(R.drawable.bg1, WallpaperSettings.backgroundImage);

		WallpaperSettings.setFlowerColor("Green");
		WallpaperSettings.setFlowerColor("Purple");
		assertEquals(R.drawable.flower1, WallpaperSettings.flowerImage);
		assertEquals(R.drawable.flower1s, WallpaperSettings.flowerSmallImage);

		// The side value for a half moon on the right is read back before the fallback case
		// replaces it.
		WallpaperSettings.setMoon("Half", "Right");
		assertEquals(265, WallpaperSettings.moonSide);
		WallpaperSettings.setMoon("New", "Middle");
		assertEquals(R.drawable.moon1, WallpaperSettings.moonImage);
		assertEquals(60, WallpaperSettings.moonSide);
	}
}
