/*
 * Adds nothing to AnimatedSprite beyond a public constructor that passes the start position.
 */
package app.wallpaper;

import app.sprite.AnimatedSprite;

public class SimpleAnimatedSprite extends AnimatedSprite{

	public SimpleAnimatedSprite(float x, float y) {
		super(x, y);
	}
	
}
