package app.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

public class AnimatedSprite extends Sprite {
	public Bitmap[] frames = null;
	public int frameCount = 0;
	public int frameIndex = 0;
	public boolean looping = false;
	public boolean rewind = false;
	public boolean playing = false;
	
	// frame/time variables
	public int frameRate = 10;
	/**
	 * 1000 / 10 is integer division, giving 100 ms. This is computed once at construction, so
	 * changing frameRate later has no effect; use setFrameDelay.
	 */
	public int frameDelay = 1000 / frameRate;
	public long lastFrameTime = 0;
	public long currentTime = 0;
	public long elapsedTime = 0;
	
	public AnimatedSprite(float x, float y) {
		super(x, y);
	}

	@Override
	public void draw(Canvas canvas) {
		if(!visible) return;
		
		// frames must be filled by splitFrames before drawing. The local bitmap shadows
		// Sprite.bitmap, which is ignored here.
		canvas.save();
		
		// spins in place or rotates to a target position
		if (spinning || this.rotateTowardTarget) canvas.rotate(this.rotation, this.position.x, this.position.y);

		// pick correct bitmap
		Bitmap bitmap = frames[frameIndex];
		if(bitmap == null) { canvas.restore(); return; }

		// draw and restore
        canvas.drawBitmap(bitmap, this.position.x - pivot.x, this.position.y - pivot.y, paint);
		canvas.restore();
	}

	@Override
	public void update() {
		// call parent, add animation code
		super.update();
		this.advanceFrame();
	}
	
	// animation algorithm
	public void advanceFrame() {
		// return if not playing
		if(!playing) return;
		
		// update and check time
		currentTime = System.currentTimeMillis();
		elapsedTime = currentTime - lastFrameTime;
		// Uses wall-clock time. At most one frame advances per call, even if several delays have
		// passed.
		if(elapsedTime < frameDelay) return;

		// reset timing and advance
		lastFrameTime = System.currentTimeMillis();
		currentTime = 0;
		elapsedTime = 0;
		frameIndex++;
		
		// Looping wraps and keeps playing. Otherwise playback stops on frame 0 with rewind, or on
		// the last frame without it.
		if (frameIndex >= frameCount) {
			if (this.looping) {
				frameIndex = 0;
			} else {
				// rewind support
				if (rewind) {
					frameIndex = 0;
				} else {
					frameIndex = frameCount - 1;
				}
				
				playing = false;
			}
		}
	}
	
	// extra
	public void play() {
		// restart algorithm
		lastFrameTime = System.currentTimeMillis();
		// frameIndex is not reset, so play resumes from the current frame, and the first advance
		// waits a full frameDelay.
		currentTime = 0;
		elapsedTime = 0;
		playing = true;
	}
	
	// recycle
	@Override
	public void recycle() {
		// check
		if (frames == null) return;
		
		// recycle
		for (Bitmap b : frames) {
			// Only the frame bitmaps are released; the array entries stay in place.
			if (b != null) b.recycle();
		}
	}
	
	// Animation Helpers: takes in one image, generates frames
	public Point frameToPoint(int index, int per_line, int width, int height) {
		Point p = new Point();
		// Row-major cell origin, e.g. index 7 with 3 per line and 64x64 cells gives (64, 128).
		p.x = (index % per_line) * width;
		p.y = (index / per_line) * height;
		return p;
	}
	
	// splits a sprite sheet into scaled frames
	public void splitFrames(Bitmap bitmap, int frames, int width, int height) {
		// Track frames
		frameCount = frames;
		// Cells are cut at sheet size and then scaled, so setScale must be called first.
		this.width = (int) (width * this.scale);
		this.height = (int) (height * this.scale);
		
		// divide frame by width/height
		int per_line = bitmap.getWidth() / width;
		
		// create an array for all the frame
		this.frames = new Bitmap[frames];

		// for each frame
		for (int i = 0; i < this.frames.length; i++) {
			// A frame width larger than the sheet makes per_line 0, and the modulo throws. Cells
			// past the sheet bottom make createBitmap throw.
			Point pos = frameToPoint(i, per_line, width, height);
			Bitmap b = Bitmap.createBitmap(bitmap, pos.x, pos.y, width, height, null, true);
			this.frames[i] = Bitmap.createScaledBitmap(b, this.width, this.height, true);
		}
	}
	
	// allows to set a frame
	public void setFrame(int frame) {
		// set what frame?
		this.frameIndex = frame;
		
		// keep within bounds
		if (this.frameIndex >= this.frameCount) {
			this.frameIndex = this.frameCount - 1;
		}
		
		// The lower clamp runs last, so frameCount 0 ends at 0 rather than -1.
		if (this.frameIndex <= 0) {
			this.frameIndex = 0;
		}
	}
	
	public int getFrameCount() {
		return this.frameCount;
	}
	
	public void setFrameDelay(int t) {
		this.frameDelay = t;
	}
	
	public void setLooping(boolean t) {
		this.looping = t;
	}
}
