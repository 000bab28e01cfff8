/*
 * A pooled FontConfig wrapper around a Graphics2D that marks itself with graphicsType 1. obtain
 * hands it out from its own ObjectPool, and recycle returns it at most once. Copies made through
 * create carry the parent's render state, and a SharedGraphics2D target is shared rather than
 * cloned.
 */
package emo.commonkit.font;

import app.pool.ObjectPool;
import app.pool.Poolable;
import engine.awt.draw.impl.SharedGraphics2D;

import java.awt.Graphics;
import java.awt.Graphics2D;

public class PooledGraphics extends FontConfig {
    public static ObjectPool pool = new ObjectPool(5, 5);
    private static Poolable spareInstance;
    private boolean inUse;

    public PooledGraphics() {
    }

    @Override
    protected void initPooled() {
        this.graphicsType = 1;
    }

    @Override
    public Graphics create() {
        PooledGraphics copy;
        if (this.target instanceof SharedGraphics2D) {
            // A SharedGraphics2D target is wrapped as is, so the copy draws on the same graphics
            // as this wrapper.
            copy = obtain(this.target);
        } else {
            copy = obtain((Graphics2D)this.target.create());
        }

        if (copy instanceof FontConfig) {
            ((FontConfig)copy).setRenderState(this.renderState);
        }

        return copy;
    }

    @Override
    public Graphics create(int x, int y, int width, int height) {
        Graphics copy = obtain((Graphics2D)this.target.create());
        if (copy == null) {
            return null;
        } else {
            if (copy instanceof FontConfig) {
                ((FontConfig)copy).setRenderState(this.renderState);
            }

            // Translating first makes a clip at the origin cover the parent region x, y, width,
            // height. For example, create(10, 20, 50, 30) clips to 10..60 by 20..50 in parent
            // space.
            copy.translate(x, y);
            copy.clipRect(0, 0, width, height);
            return copy;
        }
    }

    @Override
    public Object copyGraphics() {
        return new PooledGraphics();
    }

    @Override
    public void recycle() {
        if (!this.recycled) {
            pool.giveBack(this);
            this.recycled = true;
        }
    }

    public static PooledGraphics obtain(Graphics2D graphics) {
        if (spareInstance == null) {
            spareInstance = new PooledGraphics();
        }

        PooledGraphics pooledGraphics = (PooledGraphics)pool.borrow(spareInstance);
        pooledGraphics.bind(graphics);
        return pooledGraphics;
    }

    public void setInUse(boolean value) {
        this.inUse = value;
    }

    public boolean isInUse() {
        return this.inUse;
    }
}
