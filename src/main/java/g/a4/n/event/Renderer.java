/*
 * Contract for painting into a container within a given rectangle and for taking status and value
 * updates from a source.
 */
package g.a4.n.event;

import emo.system.AppContext2;

import java.awt.Container;

public interface Renderer {
	
	public abstract void paint(AppContext2 app, Container container, 
		Object renderer, int x, int y, int w, int h);
	
	public abstract void update(Object source, int status, int value);

}
