/*
 * Wraps a bound Graphics2D so drawing uses a remembered base color rather than the colors callers
 * request, and recycles wrappers through a shared ObjectPool. obtain borrows an instance, binds it
 * to the target and then sets the base color. create clones the target and wraps the clone the
 * same way, and recycle gives a wrapper back at most once. setColor rewrites each request by
 * renderMode into black that keeps the requested alpha, white turned into the highlight fill, or
 * the base color.
 */
package emo.commonkit.font;

import app.pool.ObjectPool;
import app.pool.Poolable;
import app.text.run.DrawingDefaults;
import game.commonkit.ColorUtil2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

public class ColoredGraphics extends FontConfig {
    private boolean drawingToPool;

    private Color color;

    public void setBaseColor(Color value) {
        target.setColor(value);
        this.color = value;
    }

    public Color getBaseColor() {
        return this.color;
    }

    @Override
    public void bind(Graphics2D graphics) {
        super.bind(graphics);
        this.drawingToPool = graphics instanceof PooledGraphics;
        graphics.setColor(this.color);
    }

    @Override
    public Graphics create() {
        return obtain((Graphics2D)target.create(), this.color);
    }

    @Override
    public void setColor(Color newColor) {
        // With renderMode nonzero, a request such as (255,0,0,128) becomes (0,0,0,128), and white
        // passes through only when keepsWhite holds. getRGB includes alpha, so a translucent white
        // does not count as white.
        if (renderMode != 0 && newColor != null) {
            Color fillColor = new Color(0, 0, 0, newColor.getAlpha());
            if (super.keepsWhite() && newColor != null && newColor.getRGB() == Color.white.getRGB()) {
                super.setColor(newColor);
            } else {
                super.setColor(fillColor);
            }
        } else if (newColor != null && newColor.getRGB() == Color.white.getRGB()) {
            super.setColor(DrawingDefaults.highlightFill);
        } else {
            // Null requests also land here and restore the base color.
            super.setColor(this.color);
        }
    }

    public void setColorRaw(Color color) {
        super.setColor(color);
    }

    @Override
    public void setPaint(Paint paint) {
        if (paint instanceof Color) {
            // Color paints go straight to the superclass and skip the remapping in setColor.
            super.setColor((Color)paint);
        } else {
            super.setColor(ColorUtil2.applyTransparency(Color.BLACK, paint.getTransparency()));
        }
    }

    @Override
    public void setPaintMode() {
        target.setPaintMode();
    }

    @Override
    public Object copyGraphics() {
        return new ColoredGraphics();
    }

    @Override
    public void recycle() {
        if (!this.recycled) {
            pool.giveBack(this);
            this.recycled = true;
        }
    }

    public static ColoredGraphics obtain(Graphics2D graphics, Color c) {
        if (spareInstance == null) {
            spareInstance = new ColoredGraphics();
        }

        ColoredGraphics instance = (ColoredGraphics)pool.borrow(spareInstance);
        instance.bind(graphics);
        // This runs after bind, so the base color lands on the newly bound target. A null color
        // falls back to DrawingDefaults.shadowFill.
        instance.setBaseColor(c == null ? DrawingDefaults.shadowFill : c);
        return instance;
    }

    public boolean isDrawingToPool() {
        return this.drawingToPool;
    }

    public static ObjectPool pool = new ObjectPool(5, 5);

    public static Poolable spareInstance;
}
