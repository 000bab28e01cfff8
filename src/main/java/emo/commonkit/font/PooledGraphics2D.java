/*
 * Wraps a Graphics2D in an object borrowed from one shared ObjectPool. obtainFor builds a template
 * instance on first use, borrows from the pool with it and binds the given Graphics2D; release
 * gives the object back.
 */
package emo.commonkit.font;

import app.pool.ObjectPool;
import app.pool.Poolable;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class PooledGraphics2D extends FontConfig {

    public static ObjectPool pool = new ObjectPool(5, 5);
    public static Poolable instance;

    public PooledGraphics2D() {
    }

    public Graphics create() {
        return obtainFor((Graphics2D)delegate.create());
    }

    public static FontConfig obtain(Graphics2D d) {
        return obtainFor(d);
    }

    public static PooledGraphics2D obtainFor(Graphics2D d) {
        if (instance == null) {
            instance = new PooledGraphics2D();
        }
        PooledGraphics2D pg2d = (PooledGraphics2D)pool.borrow(instance);
        pg2d.bind(d);
        return pg2d;
    }

    public void setPaintMode() {
        delegate.setPaintMode();
    }

    /**
     * Returns a new unbound instance without going through the pool.
     */
    public Object copyGraphics() {
        return new PooledGraphics2D();
    }

    /**
     * The released flag makes a second call a no-op, so the same object is not given back twice.
     */
    public void release() {
        if (!released) {
            pool.giveBack(this);
            released = true;
        }
    }
}
