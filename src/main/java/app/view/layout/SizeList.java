package app.view.layout;

import emo.interfaces.graphics.ISize;

import java.util.List;

/**
 * The sizes of a group of tool windows: a window asks it to fit its size, and the list keeps the
 * sizes the windows of the group take.
 */
public interface SizeList {

	/** The sizes kept. */
	List getSizes();

	/** Fits a window's size into the list for the given action; false if it does not fit. */
	boolean fitSize(ISize size, int action);

	void clearSizes();
}
