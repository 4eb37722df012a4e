package app.wallpaper;

import android.graphics.PointF;
import app.sprite.Sprite;

public class Snowflake extends Sprite {
	public float gravity = 0.002f;
	public PointF drift = new PointF(0,0);

	// constructor
	public Snowflake(float x, float y) {
		super(x, y);
	}

	@Override
	public void update() {
		// clamp velocity
		if (this.velocity.y <= -1.2f) this.velocity.y = -1.2f;
		// The clamp runs before super.update adds acceleration, so velocity.y can exceed 1.2 by
		// one step's acceleration.
		if (this.velocity.y >= 1.2f) this.velocity.y = 1.2f;

		// apply gravity and drift to acceleration
		this.acceleration.x = 0.2f * this.gravity + this.drift.x;
		// With default gravity this is 0.0002 plus drift.y, and 0.0004 plus drift.x horizontally.
		this.acceleration.y = this.gravity * 0.1f + this.drift.y;
		
		// dampen horizontal velocity
		this.velocity.x *= 0.98f;

		// super
		super.update();
	}
	
	// wrap and scatter
	public void wrapHorizontal(int w, int h) {
		// wrap
		if (this.position.x - this.width / 2 > w) {
			// Uses integer halves. Drift set by attractTo is cleared on wrap.
			this.position.x = (-this.width / 2);
			this.drift.x = 0;
			this.drift.y = 0;
		} else if (this.position.x + this.width / 2 < 0){
			this.position.x = (w + this.width / 2);
			this.drift.x = 0;
			this.drift.y = 0;
		}
		
		// below the bottom edge, restart from the top
		if (this.position.y - this.height / 2 > h) this.respawnAbove(w, h);
	}

	public boolean attractTo(float x, float y) {
		// perform calculations
		float dx = x - this.position.x;
		float dy = y - this.position.y;
		
		// squared distance
		float distance = (dx * dx) + (dy * dy);
		int radius = 250;
		
		// Example: a touch 100 below the flake gives target_y - y = 150 and adjust_y 1.5, clamped
		// to 1.0. So velocity.y drops by 1 and drift.y becomes 0.01.
		if (distance < radius * radius) {
			double angle = Math.atan2(dy, dx);
			
			double target_x = this.position.x + Math.cos(angle) * radius;
			double target_y = this.position.y + Math.sin(angle) * radius;
			
			// difference vectors
			double adjust_x = (target_x - x) * 0.02f;
			double adjust_y = (target_y - y) * 0.01f;
			
			// clamp acceleration
			if (adjust_y >= 1.0) adjust_y = 1.0;
			if (adjust_y <= -0.1) adjust_y = -0.1; // falls faster
			
			// use drift for gravity, regular acceleration as velocity-based
			if (adjust_y > 0) this.drift.y = (float) (0.01f * adjust_y);
			// Both branches scale by 0.002; an exact 0 leaves drift.x unchanged.
			if (adjust_x > 0) this.drift.x = (float) (adjust_x * 0.002f);
			if (adjust_x < 0) this.drift.x = (float) (0.002f * adjust_x);

			this.velocity.x -= (adjust_x);
			this.velocity.y -= (adjust_y);
		}
		
		// Always true.
		return true;
	}

	// random velocity and position anywhere on screen
	public void scatter(int w, int h) {
		// x falls in [-1, 1) and y in [0.2, 1.2), so the flake always starts moving down.
		this.velocity.x = (float) (Math.random() * 2 - 1);
		this.velocity.y = (float) (Math.random() * 1 + 0.2f);
		this.position.x = (float) (Math.random() * w);
		this.position.y = (float) (Math.random() * h);
	}
	
	// downward speed
	public void setFallSpeed(float v) {
		this.velocity.y = v;
	}

	public void respawnAbove(int w, int h) {
		// restart from top
		this.velocity.x = (float) (Math.random() * 2 - 1);
		this.velocity.y = (float) (Math.random() * 1 + 0.2f);
		this.position.x = (float) (Math.random() * w);
		// Starts one full height above the top edge.
		this.position.y = -this.height;
	}
}
