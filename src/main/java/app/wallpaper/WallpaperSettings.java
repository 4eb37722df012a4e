/*
 * Maps preference strings to drawable resource IDs held in static fields that other code reads.
 * Each setter compares its argument with fixed strings using equals and falls back to a default
 * image for any other value. A null argument throws NullPointerException, since equals is called
 * on it. The three fixed images are set at class load, while the preference fields stay 0 until
 * their setter runs.
 */
package app.wallpaper;

import com.lanravo.livewallpaper.bloomingnight.R;

public class WallpaperSettings {
	// Preferences
	public static int backgroundImage;
	/**
	 * flowerImage and flowerSmallImage are always assigned together, so the large and small flower
	 * images match.
	 */
	public static int flowerImage;
	public static int flowerSmallImage;
	public static int moonImage;
	/**
	 * This is not a resource ID. setMoon stores a plain number here: 265 for the right side and 60
	 * otherwise.
	 */
	public static int moonSide;
	
	// no ability to change
	public static int mountainImage = R.drawable.mountain;
	public static int starsImage = R.drawable.stars;
	public static int rainbowImage = R.drawable.rainbow;
	
	/**
	 * Instances carry no state, since every field is static.
	 */
	public WallpaperSettings() {}
	
	// color lookups by simple strings
	public static void setFlowerColor(String color) {
		// lookup image by preference
		if (color.equals("Green")) {
			// Matching is case-sensitive, so "green" falls through to the default flower1 pair.
			flowerImage = R.drawable.flower2;
			flowerSmallImage = R.drawable.flower2s;
		} else if (color.equals("Orange")) {
			flowerImage = R.drawable.flower3;
			flowerSmallImage = R.drawable.flower3s;
		} else if (color.equals("Red")) {
			flowerImage = R.drawable.flower4;
			flowerSmallImage = R.drawable.flower4s;
		} else if (color.equals("Aqua")) {
			flowerImage = R.drawable.flower5;
			flowerSmallImage = R.drawable.flower5s;
		} else if (color.equals("Pink")) {
			flowerImage = R.drawable.flower6;
			flowerSmallImage = R.drawable.flower6s;
		} else if (color.equals("Blue")) {
			flowerImage = R.drawable.flower7;
			flowerSmallImage = R.drawable.flower7s;
		} else if (color.equals("Gray")) {
			flowerImage = R.drawable.flower8;
			flowerSmallImage = R.drawable.flower8s;
		} else if (color.equals("Yellow")) {
			flowerImage = R.drawable.flower9;
			flowerSmallImage = R.drawable.flower9s;
		} else if (color.equals("Lemon")) {
			flowerImage = R.drawable.flower10;
			flowerSmallImage = R.drawable.flower10s;
		} else if (color.equals("Brown")) {
			flowerImage = R.drawable.flower11;
			flowerSmallImage = R.drawable.flower11s;
		} else if (color.equals("Lavender")) {
			flowerImage = R.drawable.flower12;
			flowerSmallImage = R.drawable.flower12s;
		} else { // default
			flowerImage = R.drawable.flower1;
			flowerSmallImage = R.drawable.flower1s;
		}
		
	}
	
	/**
	 * The moon type and side are chosen independently. Any type other than the three listed gives
	 * moon1, and any side other than "Right" gives 60.
	 */
	public static void setMoon(String type, String side) {
		// determine the type of moon
		if (type.equals("Half")) {
			moonImage = R.drawable.moon2;
		} else if (type.equals("Quarter")) {
			moonImage = R.drawable.moon3;
		} else if (type.equals("Lunar Eclipse")) {
			moonImage = R.drawable.moon4;
		} else { // default
			moonImage = R.drawable.moon1;
		}
		
		// which side?
		if (side.equals("Right")) {
			moonSide = 265;
		} else {
			moonSide = 60;
		}
	}
	
	/**
	 * Some names, such as Orange, Aqua, Lemon and Lavender, also appear in setFlowerColor. The two
	 * lookups are separate, so the same string picks unrelated images in each.
	 */
	public static void setBackground(String color) {
		if (color.equals("Lime")) {
			backgroundImage = R.drawable.bg2;
		} else if (color.equals("Violet")) {
			backgroundImage = R.drawable.bg3;
		} else if (color.equals("Sky")) {
			backgroundImage = R.drawable.bg4;
		} else if (color.equals("Crimson")) {
			backgroundImage = R.drawable.bg5;
		} else if (color.equals("Navy")) {
			backgroundImage = R.drawable.bg6;
		} else if (color.equals("Orange")) {
			backgroundImage = R.drawable.bg7;
		} else if (color.equals("Aqua")) {
			backgroundImage = R.drawable.bg8;
		} else if (color.equals("Strawberry")) {
			backgroundImage = R.drawable.bg9;
		} else if (color.equals("Chocolate")) {
			backgroundImage = R.drawable.bg10;
		} else if (color.equals("Lemon")) {
			backgroundImage = R.drawable.bg11;
		} else if (color.equals("Lavender")) {
			backgroundImage = R.drawable.bg12;
		} else if (color.equals("Forest")) {
			backgroundImage = R.drawable.bg13;
		} else { // default
			backgroundImage = R.drawable.bg1;
		}
	}
}
