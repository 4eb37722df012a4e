/*
 * Tests the movement rules of Petal and Snowflake with fixed sizes and a 300 by 400 screen: where
 * each respawns after leaving the screen, what speeds it gets, that distant touches leave it
 * unchanged, and that snowflake speed is clamped before gravity is added.
 */
package app.wallpaper;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PetalAndSnowflakeTest {
	@Test
	public void petalsOffTheLeftOrTopRespawnAtTheRightMovingLeftAndUp() {
		Petal petal = new Petal(0, 0);
		petal.width = 20;
		petal.height = 20;
		petal.velocity_scale = 2;
		petal.position.set(50, 50);
		petal.wrapAround(300, 400);
		// A petal inside the screen is left where it is.
		assertEquals(50f, petal.position.x, 0);

		petal.position.set(-11, 50);
		petal.wrapAround(300, 400);
		// 310 is the screen width of 300 plus half the width of 20, so the petal re-enters from
		// the right.
		assertEquals(310f, petal.position.x, 0);
		assertTrue(petal.position.y >= 200 && petal.position.y < 400);
		// The bounds are velocity_scale 2 times 1.6 to 2.6 leftward and 0.8 to 1.8 upward.
		assertTrue(petal.velocity.x <= -3.2f && petal.velocity.x > -5.2f);
		assertTrue(petal.velocity.y <= -1.6f && petal.velocity.y > -3.6f);

		petal.position.set(50, -11);
		petal.wrapAround(300, 400);
		assertEquals(310f, petal.position.x, 0);
	}

	@Test
	public void touchesFarAwayMoveNothing() {
		Petal petal = new Petal(0, 0);
		Snowflake flake = new Snowflake(0, 0);
		// The sprite is at the origin; for these arguments both calls are expected to return true
		// yet change no velocity or drift.
		assertTrue(petal.repelFrom(250, 1));
		assertTrue(flake.attractTo(250, 1));
		assertEquals(0f, petal.velocity.y, 0);
		assertEquals(0f, flake.velocity.x, 0);
		assertEquals(0f, flake.drift.x, 0);
	}

	@Test
	public void flakesWrapSidewaysAndRestartAboveTheTop() {
		Snowflake flake = new Snowflake(0, 0);
		flake.width = 10;
		flake.height = 10;
		flake.drift.set(0.1f, 0.1f);
		flake.position.set(306, 50);
		flake.wrapHorizontal(300, 400);
		// Leaving past the right edge by more than half the width of 10 puts the flake at -5 and
		// clears its sideways drift.
		assertEquals(-5f, flake.position.x, 0);
		assertEquals(0f, flake.drift.x, 0);

		flake.drift.set(0.1f, 0.1f);
		flake.position.set(-6, 50);
		flake.wrapHorizontal(300, 400);
		// The mirror case: past the left edge it re-enters at 300 + 5, and this time the vertical
		// drift is cleared.
		assertEquals(305f, flake.position.x, 0);
		assertEquals(0f, flake.drift.y, 0);

		flake.position.set(100, 406);
		flake.wrapHorizontal(300, 400);
		// Below the bottom it restarts one full height above the top, with a fresh downward speed
		// in [0.2, 1.2).
		assertEquals(-10f, flake.position.y, 0);
		assertTrue(flake.velocity.y >= 0.2f && flake.velocity.y < 1.2f);
	}

	@Test
	public void flakeSpeedIsClampedBeforeGravity() {
		Snowflake flake = new Snowflake(0, 0);
		flake.velocity.set(10, 5);
		flake.update();
		// The vertical speed 5 is clamped to 1.2, and then 0.0002 of gravity is added, so the
		// result sits just above the bound.
		assertEquals(1.2f + 0.0002f, flake.velocity.y, 1e-6);
		assertEquals(9.8f + 0.0004f, flake.velocity.x, 1e-5);
		flake.velocity.y = -5;
		flake.update();
		// The clamp is symmetric: -5 becomes -1.2, and gravity still comes after it.
		assertEquals(-1.2f + 0.0002f, flake.velocity.y, 1e-6);
	}
}
