/*
 * Tests the sprite classes on a small generated sheet. They cover how AnimatedSprite cuts and
 * scales frames, its play, loop, rewind and clamp rules for stepping frames, and the order in
 * which Sprite.update applies acceleration, movement, spin and aiming.
 */
package app.sprite;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Color;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest {
	/**
	 * One colour per frame: the sheet has six cells, so the last cell gets no colour.
	 */
	private static final int[] CELLS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};

	/** A sheet of 3 by 2 cells of 4x5, cell i in CELLS[i]. */
	private static AnimatedSprite sprite(float scale) {
		Bitmap sheet = Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 12; x++) {
				// Cells are counted row by row: x 9, y 6 gives 1 * 3 + 2 = 5, the sixth cell,
				// which CELLS does not reach.
				int cell = (y / 5) * 3 + x / 4;
				if (cell < CELLS.length) sheet.setPixel(x, y, CELLS[cell]);
			}
		AnimatedSprite sprite = new AnimatedSprite(0, 0);
		sprite.setScale(scale);
		sprite.splitFrames(sheet, 5, 4, 5);
		// With a delay of zero, each advanceFrame call below can be expected to step straight
		// away.
		sprite.setFrameDelay(0);
		return sprite;
	}

	@Test
	public void splitFramesCutsCellsRowByRowAndScalesThem() {
		AnimatedSprite sprite = sprite(2);
		assertEquals(8, sprite.getWidth());
		assertEquals(10, sprite.getHeight());
		for (int i = 0; i < CELLS.length; i++) {
			assertEquals(8, sprite.frames[i].getWidth());
			// A 4 by 5 cell scaled by 2 is 8 by 10, and pixel 4,5 lies inside it, so each frame
			// must keep its cell's colour and order.
			assertEquals(CELLS[i], sprite.frames[i].getPixel(4, 5));
		}
	}

	@Test
	public void framesAdvanceWhilePlayingThenLoopRewindOrStop() {
		AnimatedSprite sprite = sprite(1);
		// play has not been called yet, so the frame must not move.
		sprite.advanceFrame();
		assertEquals(0, sprite.frameIndex);

		sprite.setLooping(true);
		sprite.setFrame(4);
		sprite.play();
		sprite.advanceFrame();
		assertEquals(0, sprite.frameIndex);
		assertTrue(sprite.playing);

		sprite.setLooping(false);
		sprite.rewind = true;
		sprite.setFrame(4);
		sprite.advanceFrame();
		assertEquals(0, sprite.frameIndex);
		assertFalse(sprite.playing);

		sprite.rewind = false;
		sprite.setFrame(4);
		sprite.play();
		sprite.advanceFrame();
		assertEquals(4, sprite.frameIndex);
		assertFalse(sprite.playing);

		sprite.setFrame(9);
		assertEquals(4, sprite.frameIndex);
		sprite.setFrame(-2);
		assertEquals(0, sprite.frameIndex);
	}

	@Test
	public void updateAcceleratesBeforeMovingAndSpinsOrAims() {
		Sprite sprite = new Sprite(10, 10);
		sprite.velocity.set(1, 0);
		sprite.acceleration.set(0.5f, 0);
		sprite.setSpinning(true);
		sprite.setSpinSpeed(5);
		sprite.rotateTowardTarget = true;
		sprite.update();
		// 10 + (1 + 0.5) = 11.5 shows that velocity takes the acceleration before the move; moving
		// first would give 11.
		assertEquals(11.5f, sprite.position.x, 1e-6);
		assertEquals(5f, sprite.rotation, 0);

		sprite.setSpinning(false);
		sprite.velocity.set(0, 0);
		sprite.acceleration.set(0, 0);
		sprite.setTarget(100, sprite.position.y);
		sprite.update();
		// A target straight along +x from the sprite, with spinning off, is expected to give a
		// rotation of 90.
		assertEquals(90f, sprite.rotation, 1e-3);
	}
}
