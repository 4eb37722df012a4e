package app.wallpaper;

import app.sprite.AnimatedSprite;

public class Petal extends AnimatedSprite {
	public Petal(float x, float y) {
		super(x, y);
	}
	
	/**
	 * Only the left and top edges are checked, and respawn then overwrites the position set here.
	 */
	public void wrapAround(int w, int h) {
		// reset spawn if moves off of screen
		if (this.position.x + this.width / 2 < 0) {
			this.position.x = w + this.width / 2;
			this.respawn(w,h);
		}
		
		if (this.position.y + this.height / 2 < 0) {
			this.position.y = h + this.height / 2;
			this.respawn(w,h);
		}
	}
	
	// respawn at the right edge with a random leftward and upward velocity
	public void respawn(int w, int h) {
		// x falls in [-2.6, -1.6) and y in [-1.8, -0.8), times velocity_scale, so petals always
		// start moving left and up.
		this.velocity.x = (float) -((Math.random() * 1.0) + 1.6) * this.velocity_scale;
		this.velocity.y = (float) -((Math.random() * 1.0) + 0.8) * this.velocity_scale;
		
		this.position.x = w + this.width / 2;
		this.position.y = (float) (Math.random() * h / 2.0 + h / 2); // only the bottom half
		
		// random frame
		this.setFrame((int) (Math.random() * this.getFrameCount()));
	}
	
	public float velocity_scale = 1.0f;
	
	// repel
	public boolean repelFrom(float x, float y) {
		float dx = x - this.position.x;
		float dy = y - this.position.y;

		// compare squared distance against the squared radius
		float distance = (dx * dx) + (dy * dy);
		int radius = 250;

		// Only velocity.y changes, and the result is always true.
		if (distance < radius * radius) {
			double angle = Math.atan2(dy, dx);
			double target_y = this.position.y + Math.cos(angle) * radius;
			this.velocity.y += ((target_y - y) * 0.004f);
		}
		return true;
	}
}
