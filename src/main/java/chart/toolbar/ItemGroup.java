/*
 * Keeps toolbar items (ToolWindow) placed beside a shape area, on one of four sides, along with
 * the SizeList handlers that supply them, keyed by type. A null event to addShapeView asks each
 * handler with fitSize(area, 0) whether its items apply. Visible items of a matching handler are
 * inserted and that handler gets state 1. For a handler that does not match, any of its items that
 * are not visible are reactivated and dropped. layoutItems then builds a strip next to the area in
 * view coordinates and clamps it to the scroll pane's visible rectangle. It shows the items
 * stepping along that strip, after which each handler gets state 2. The strip is the shared
 * ChartMenuRegistry.sharedBounds rectangle, which is rewritten in place.
 */
package chart.toolbar;

import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.ISize;
import emo.interfaces.graphics.ShapeView;

import app.graphics.params.LayoutMetrics;
import app.view.layout.ShapeLayer;
import app.view.layout.SizeList;
import app.view.layout.ToolWindow;
import app.grid.header.SlideScrollPane;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ItemGroup implements ShapeLayer {
    private ISize area;
    /**
     * Side 0..3 picks left, right, top or bottom, and align 0 or 1 picks the start or end of that
     * edge; computeBounds returns null for any other side.
     */
    private int side;
    private int align;
    /**
     * Ordered items currently placed, without duplicates; created on first insertion.
     */
    private List items;
    /**
     * Hashtable of handlers keyed by boxed type; enumeration order is not defined, so handlers are
     * visited in no fixed order.
     */
    private Hashtable handlers;

    // side 在左、右、上、下 0 || 1 || 2 || 3，align 靠上(左)或靠下(右) 0 || 1
    public ItemGroup(ISize sz, int side, int align) {
        this.area = sz;
        this.side = side;
        this.align = align;
    }

    @Override
    public void setShapeList(int type, SizeList l) {
        if (this.handlers == null) {
            this.handlers = new Hashtable();
        }
        // Replaces any handler already stored under the same type; Hashtable rejects a null
        // handler with NullPointerException.
        this.handlers.put(type, l);
    }

    @Override
    public SizeList getShapeList(int type) {
        if (this.handlers != null && this.handlers.containsKey(type)) {
            return (SizeList) this.handlers.get(type);
        }
        return null;
    }

    @Override
    public int getShapeCount() {
        // Returns side, and getShapeIndex returns align; both keep these meanings.
        return this.side;
    }

    @Override
    public int getShapeIndex() {
        return this.align;
    }

    @Override
    public void setShapeIndex(int index) {
        this.align = index;
    }

    @Override
    public void setShapeSize(ISize sz) {
        this.area = sz;
    }

    @Override
    public ISize getShapeSize() {
        return this.area;
    }

    void addItem(ToolWindow item) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        if (!this.items.contains(item)) {
            this.items.add(item);
        }
    }

    void insertItem(ToolWindow item, int index) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        if (!this.items.contains(item)) {
            this.items.add(index, item);
        } else if (this.items.indexOf(item) != index) {
            this.items.remove(item);
            this.items.add(index, item);
        }
    }

    ToolWindow removeItemAt(int index) {
        if (this.items != null) {
            // Throws IndexOutOfBoundsException for an index outside the list.
            return (ToolWindow) this.items.remove(index);
        }
        return null;
    }

    ToolWindow removeItem(ToolWindow item) {
        if (this.items != null) {
            this.items.remove(item);
        }
        // Returns the argument whether or not it was in the list.
        return item;
    }

    @Override
    public void addShapeView(ShapeView view, Object event) {
        if (this.handlers == null || this.handlers.size() <= 0) {
            return;
        }
        if (event == null) {
            Enumeration itr = this.handlers.elements();
            while (itr.hasMoreElements()) {
                SizeList l = (SizeList) itr.nextElement();
                if (l.fitSize(this.area, 0)) {
                    List list = l.getSizes();
                    if (list != null) {
                        int count = list.size();
                        for (int i = 0; i < count; i++) {
                            ToolWindow item = (ToolWindow) list.get(i);
                            // i is the index in the handler's own list, so a visible item is
                            // placed at the same position it has there.
                            if (item == null || !item.isWindowVisible()) {
                                continue;
                            }
                            item.setWindowSize(this.area);
                            item.deactivateWindow();

                            // Re-inserting an item already present moves it rather than
                            // duplicating it.
                            insertItem(item, i);
                        }

                        l.fitSize(this.area, 1);

                    }

                } else {
                    int count;
                    if (this.items != null && (count = this.items.size()) > 0) {
                        // Walks backwards so remove(i) does not shift indices not yet visited.
                        for (int i = count - 1; i >= 0; i--) {
                            ToolWindow item = (ToolWindow) this.items.get(i);
                            if (item.getSizeList() == l && !item.isWindowVisible()) {
                                item.activateWindow();
                                this.items.remove(i);
                            }
                        }

                    }

                }

            }

            // Handlers are told state 2 whenever layoutItems returns true, which includes the case
            // where it emptied the items because no bounds were found.
            if (layoutItems(view)) {
                itr = this.handlers.elements();
                while (itr.hasMoreElements()) {
                    SizeList l = (SizeList) itr.nextElement();
                    l.fitSize(this.area, 2);
                }

            }

        } else {
            // Only Integer 4 is handled, sending state 3 to every handler; other non-null events
            // are ignored.
            if ((event instanceof Integer)
                    && (((Integer) event).intValue() == 4)) {
                Enumeration itr = this.handlers.elements();
                while (itr.hasMoreElements()) {
                    SizeList l = (SizeList) itr.nextElement();
                    l.fitSize(this.area, 3);
                }

                return;
            }
        }
    }

    boolean layoutItems(ShapeView view) {
        if (this.items == null || this.area == null || this.items.size() == 0) {
            return false;
        }
        int count;
        if (this.items != null && (count = this.items.size()) > 0) {
            Rectangle2D.Float bound = computeBounds(view);
            // Null bounds mean an unknown side or a shape lying wholly outside the visible
            // rectangle; every item is then reactivated and removed.
            if (bound == null) {
                for (int i = count - 1; i >= 0; i--) {
                    ToolWindow menu = (ToolWindow) this.items.get(i);
                    menu.activateWindow();
                    this.items.remove(i);
                }

                return true;
            }

            // Item origins step by paddingXl+paddingXs, the same pitch totalSize uses, so n items
            // fill the strip exactly.
            float stepW = LayoutMetrics.paddingXl;
            float stepH = LayoutMetrics.paddingXs;

            if (this.side == 0 || this.side == 1) {
                if (this.align == 0) {
                    int x = (int) bound.getX();
                    int y = (int) bound.getY();
                    for (int i = 0; i < count; i++) {
                        ToolWindow menu = (ToolWindow) this.items.get(i);
                        menu.show(view, x, y);
                        y += (int) (stepW + stepH);
                    }

                    return true;
                } else if (this.align == 1) {
                    int x = (int) bound.getX();
                    // For align 1 the first item sits at the far end of the strip, one paddingXl
                    // back from its bottom edge, and later items walk upward.
                    int y = (int) (bound.getY() + bound.getHeight() - stepW);
                    for (int i = 0; i < count; i++) {
                        ToolWindow menu = (ToolWindow) this.items.get(i);
                        menu.show(view, x, y);
                        y -= (int) (stepW + stepH);
                    }

                    return true;

                }
            } else if (this.side == 2 || this.side == 3) {
                if (this.align == 0) {
                    int x = (int) bound.getX();
                    int y = (int) bound.getY();
                    for (int i = 0; i < count; i++) {
                        ToolWindow menu = (ToolWindow) this.items.get(i);
                        menu.show(view, x, y);
                        x += (int) (stepW + stepH);
                    }

                    return true;
                } else if (this.align == 1) {
                    // The horizontal variant of align 1 starts at the right end of the strip and
                    // walks left.
                    int x = (int) (bound.getX() + bound.getWidth() - stepW);
                    int y = (int) bound.getY();
                    for (int i = 0; i < count; i++) {
                        ToolWindow menu = (ToolWindow) this.items.get(i);
                        menu.show(view, x, y);
                        x -= (int) (stepW + stepH);
                    }

                    return true;
                }
            }

            // An align other than 0 or 1 shows nothing but still reports true.
            return true;
        }
        return false;
    }

    private Rectangle2D.Float computeBounds(ShapeView view) {
        float x = area.getX();
        float y = area.getY();
        float w = area.getWidth();
        float h = area.getHeight();
        // The returned rectangle is this shared instance, so any caller must read it before the
        // next computeBounds call overwrites it.
        Rectangle2D.Float shape = ChartMenuRegistry.sharedBounds;
        shape.setFrame(x, y, w, h);
        // Maps the area into view coordinates, using the same scale on both axes plus the view
        // location.
        Shape gp = ObjectRenderUtil.transformShape(shape, view.getViewScale(),
                view.getViewScale(), view.getViewLocation());
        Rectangle2D r = gp.getBounds2D();
        switch (this.side) {
            case 0:
                if (this.align == 0) {
                    // The left strip ends paddingMd before the shape's left edge; the other three
                    // sides leave a gap of paddingXs.
                    shape.setRect(r.getX() - LayoutMetrics.paddingXl - LayoutMetrics.paddingMd, r.getY(),  LayoutMetrics.paddingXl, totalSize());
                } else if (this.align == 1) {
                    // Align 1 lines the strip's far end up with the shape's bottom (or right)
                    // edge.
                    float ts = totalSize();
                    shape.setRect(r.getX() - LayoutMetrics.paddingXl - LayoutMetrics.paddingMd, r.getY() + r.getHeight() - ts,  LayoutMetrics.paddingXl, ts);
                }
                break;
            case 1:
                if (this.align == 0) {
                    shape.setRect(r.getX() + r.getWidth() + LayoutMetrics.paddingXs, r.getY(),  LayoutMetrics.paddingXl,
                            totalSize());
                } else if (this.align == 1) {
                    float ts = totalSize();
                    shape.setRect(r.getX() + r.getWidth() + LayoutMetrics.paddingXs, r.getY() + r.getHeight() - ts,
                             LayoutMetrics.paddingXl, ts);
                }
                break;
            case 2:
                if (this.align == 0) {
                    shape.setRect(r.getX(), r.getY() - LayoutMetrics.paddingXl - LayoutMetrics.paddingXs, totalSize(), LayoutMetrics.paddingXl);
                } else if (this.align == 1) {
                    float ts = totalSize();
                    shape.setRect(r.getX() + r.getWidth() - ts, r.getY() - LayoutMetrics.paddingXl - LayoutMetrics.paddingXs, ts, LayoutMetrics.paddingXl);
                }
                break;
            case 3:
                if (this.align == 0) {
                    shape.setRect(r.getX(), r.getY() + r.getHeight() + LayoutMetrics.paddingXs, totalSize(), LayoutMetrics.paddingXl);
                } else if (this.align == 1) {
                    float ts = totalSize();
                    shape.setRect(r.getX() + r.getWidth() - ts, r.getY() + r.getHeight() + LayoutMetrics.paddingXs, ts, LayoutMetrics.paddingXl);
                }
                break;
            default:
                return null;
        }
        return clipToContainer(view, shape, r);
    }

    private float totalSize() {
        if (this.items == null || this.items.size() == 0) {
            return 0.0F;
        }
        int count = this.items.size();
        // With 3 items, paddingXl 24 and paddingXs 4, the length is 3*24+2*4=80; with 1 item it is
        // just paddingXl.
        return count * LayoutMetrics.paddingXl + (count - 1) * LayoutMetrics.paddingXs;
    }

    private Rectangle2D.Float clipToContainer(ShapeView view, Rectangle2D.Float shape, Rectangle2D r) {
        // The view component's parent must be a SlideScrollPane, otherwise this cast throws
        // ClassCastException.
        Rectangle vis = ((SlideScrollPane) view.getComponent().getParent()).getViewRect();

        float x = shape.x;
        float y = shape.y;
        float w = shape.width;
        float h = shape.height;

        float cx = vis.x;
        float cw = vis.width;
        float cy = vis.y;
        float ch = vis.height;

        float objX = (float) r.getX();
        float objY = (float) r.getY();
        float objW = (float) r.getWidth();
        float objH = (float) r.getHeight();

        // A strip above the visible top is shifted down to it, unless the shape itself ends above
        // that top, which returns null. Example: strip y=-10 with visible top 0 and shape spanning
        // -50..20 gives y=0.
        if (y < cy) {
            if (objY + objH < cy) {
                return null;
            }
            shape.setRect(shape.getX(), cy, shape.getWidth(), h);
        } else if (y + h > cy + ch) {
            if (objY > cy + ch) {
                return null;
            }
            shape.setRect(shape.getX(), cy + ch - h, shape.getWidth(), h);
        }

        // The horizontal clamp follows the same rules, checking the right edge first and then the
        // left.
        if (x + w > cx + cw) {
            if (objX > cx + cw) {
                return null;
            }
            shape.setRect(cx + cw - w, shape.getY(), w, shape.getHeight());
        } else if (x < cx) {
            if (objX + objW < cx) {
                return null;
            }

            shape.setRect(cx, shape.getY(), w, shape.getHeight());
        }

        // This is the same object as shape when called from computeBounds.
        return ChartMenuRegistry.sharedBounds;
    }

    @Override
    public void clearShapes() {
        if (this.handlers != null) {
            Enumeration itr = this.handlers.elements();
            while (itr.hasMoreElements()) {
                SizeList l = (SizeList) itr.nextElement();
                // Handlers get state 3 with a null shape, so their state 3 handling must accept
                // null.
                l.fitSize(null, 3);
            }

            this.handlers.clear();
        }

        int i;
        int count;
        if (this.items != null && (count = this.items.size()) > 0) {
            for (i = count - 1; i >= 0; i--) {
                ToolWindow menu = (ToolWindow) this.items.get(i);
                // Items are reactivated, last first, before the list is cleared.
                menu.activateWindow();
            }

            this.items.clear();
        }
    }

    @Override
    public void layoutShapes() {
        // After this, layoutItems returns false until setShapeSize supplies an area and new items
        // are added.
        clearShapes();
        this.items = null;
        this.handlers = null;
        this.area = null;
    }
}
