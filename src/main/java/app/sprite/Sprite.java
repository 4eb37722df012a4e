/*
 * Base sprite that keeps a position, pivot, scale and bitmap, moves by simple per-call physics and
 * draws itself onto an Android Canvas. update adds acceleration to velocity and velocity to
 * position, then either advances rotation by spinSpeed or aims rotation at target. draw applies
 * that rotation about the position and offsets the bitmap by the pivot. setScale must be called
 * before setBitmap, because the scale is applied only when the bitmap is copied.
 */
package app.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class Sprite {
	public int width = 0;
	public int height = 0;
	public PointF pivot = new PointF(0,0);
	
	public boolean spinning = false;
	public boolean visible = true;
	public float scale = 1;
	
	public PointF spawn = new PointF(0,0);
	public PointF position = new PointF(0,0);
	
	public Bitmap bitmap = null;
	public Paint paint = null;
	
	public Sprite(float x, float y) {
		this.setPosition(x, y);
		this.setSpawn(x, y);
	}
	
	public void draw(Canvas canvas) {
		// Nothing is drawn until setBitmap has run.
		if(bitmap == null || !visible) return;

		// push
		canvas.save();

		// spins in place or rotates to a target position
		if (this.spinning || this.rotateTowardTarget) canvas.rotate(this.rotation, this.position.x, this.position.y);
		
		// draw.  use pivot to offset position correctly (allows for centering)
        canvas.drawBitmap(this.bitmap, this.position.x - pivot.x, this.position.y - pivot.y, paint);
        
		// pop
		canvas.restore();
	}
	
	// stores a copy of the source scaled by the current scale
	public void setBitmap(Bitmap source) {
		if (bitmap != null) bitmap.recycle();
		// The old bitmap is recycled before it is replaced. For example, with scale 0.5 a 200x100
		// source becomes 100x50, and width and height then follow the scaled copy, not the source.
		bitmap = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * scale), (int) (source.getHeight() * scale), true);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public void setSpawn(float x, float y) {
		spawn.x = x;
		spawn.y = y;
	}
	
	public void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
	}
	
	public void setPivot(float x, float y) {
		pivot.x = x;
		pivot.y = y;
	}
	
	public void setPaint(Paint p) {
		paint = p;
	}
	
	public void setTarget(float x, float y){
		target.x = x;
		target.y = y;
	}
	
	public void setSpinning(boolean t) {
		spinning = t;
	}
	
	public void setSpinSpeed(float f) {
		spinSpeed = f;
	}
	
	public void setScale(float f) {
		scale = f;
	}
	
	// ANIMATION
	public PointF velocity = new PointF(0,0);
	public PointF acceleration = new PointF(0,0);
	public float spinSpeed = 0;
	public float rotation = 0;
	/**
	 * This is read only when rotateTowardTarget is true and spinning is false.
	 */
	public PointF target = new PointF(0,0);
	public boolean rotateTowardTarget = false;

	// move method (use with physics)
	public void update() {
		// apply physics
		velocity.x += acceleration.x;
		// Velocity is updated before position, so a change in acceleration shows in the same step.
		// Motion is counted per call, so speed depends on how often update runs.
		velocity.y += acceleration.y;
		position.x += velocity.x;
		position.y += velocity.y;

		// spinning motion
		if (this.spinning) {
			// Spinning takes priority over target tracking. The rotation grows by spinSpeed on
			// each call with no wrap at 360.
			this.rotation += this.spinSpeed;
		} else if (this.rotateTowardTarget) {
			// angle toward the target
			float dy = this.position.y - this.target.y;
			float dx = this.position.x - this.target.x;
			// Example: a target straight above on screen gives dy positive and dx 0, so atan2
			// yields 90 degrees and the rotation is 0, leaving the bitmap unrotated.
			this.rotation = (float) Math.toDegrees((float) Math.atan2(dy, dx)) - 90;
		}	
	}
	
	// recycle bitmaps (Sprite)
	public void recycle() {
		// The reference is kept after recycling, so call this only once the sprite will no longer
		// be drawn.
		if (bitmap != null) bitmap.recycle();
	}
	
	public int getHeight() {
		return height;
	}
	
	/**
	 * This returns the live spawn point, so any caller changes alter the sprite's spawn.
	 */
	public PointF getSpawn() {
		return spawn;
	}
	
	public int getWidth() {
		return width;
	}
}
