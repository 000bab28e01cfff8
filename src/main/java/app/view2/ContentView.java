/*
 * Declares a content surface built on SolidContentInterface. It hands out its PageView through
 * getContentModel, can refresh, clear and lay itself out, and reports its scale as a float.
 */
package app.view2;

import emo.interfaces.graphics.SolidContentInterface;

public interface ContentView extends SolidContentInterface {

	public abstract void refreshContent();

	public abstract PageView getContentModel();

	public abstract void clearContent();

	public abstract float getContentScale();

	public abstract void layoutContent();

}
