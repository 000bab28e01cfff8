/*
 * Observable source that also exposes its current ImageInfo through getState.
 */
package emo.commonkit.image;

public interface ShapeHolder extends Observable{
	public ImageInfo getState();
}
