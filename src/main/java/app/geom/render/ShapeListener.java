/*
 * Event listener for layout changes, offset range changes and resets.
 */
package app.geom.render;

import app.text.run.LayoutEvent;

import java.util.EventListener;

public interface ShapeListener extends EventListener {
	void onChange(LayoutEvent event);

	void onRangeChange(long i0, long i1);

	void onReset();
}
