/*
 * Runs a macro when a left click lands inside a shape's bounds on a sheet view. Only mouseClicked
 * acts; it maps the shape's start and end points into view coordinates, adding the embedded view
 * offset when the source is an EmbeddedShapeView and multiplying by the view scale, then tests the
 * click point against that rectangle. The application's AWT-event-queue flag is cleared before
 * this work and set back after.
 */
package app.control;

import app.clipboard.ShapeObject;
import app.chart.interaction.EmbeddedShapeView;

import emo.doors.Document2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.spreadsheet.ObjectMediatorHub;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

import vba.excel.Worksheet;
import vba.office.AbstractApplication;

class SeekClickListener implements MouseListener {

    private final ShapeObject bounds;

    private final Document2 view;
    private final Worksheet sheet;
    /**
     * Macro identifier passed to the sheet's macro handler when the click hits.
     */
    private final String itemId;

    final VbaProjectManager owner;

    SeekClickListener(VbaProjectManager owner, Document2 view, Worksheet sheet, ShapeObject shape, String itemId) {
        this.owner = owner;
        this.view = view;
        this.sheet = sheet;
        this.bounds = shape;
        this.itemId = itemId;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) return;

        ObjectMediatorHub shapeMediatorHub = view.getSheetControl().getMediatorHub();
        ((AbstractApplication) sheet.getApplication()).setInAWTEventQueue(false);
        Point startEndPoint = e.getPoint();
        // Stays at the origin unless the event source is an EmbeddedShapeView, so other sources
        // use the shape coordinates unshifted.
        Point2D uiShapePoint = new Point2D.Float(0, 0);
        if(e.getSource() instanceof EmbeddedShapeView) {
            uiShapePoint = ((EmbeddedShapeView)e.getSource()).getViewLocation(shapeMediatorHub, startEndPoint.x, startEndPoint.y);
        }

        IShapeMediator shapeMediator = owner.app.getShapeMediator();
        // Defaults to 1 when no shape mediator is present, leaving coordinates unscaled.
        double scale = 1;
        if (shapeMediator != null) {
            scale = shapeMediator.getView().getViewScale();
        }
        Point2D start = bounds.getLocation();
        // Example: location (10,20), offset (5,5), scale 2 gives start (30,50); end (110,70) gives
        // (230,150).
        start.setLocation((start.getX() + uiShapePoint.getX()) * scale, (start.getY() + uiShapePoint.getY()) * scale);
        Point2D end = bounds.getEndPoint();
        end.setLocation((end.getX() + uiShapePoint.getX()) * scale, (end.getY() + uiShapePoint.getY()) * scale);
        // With those numbers the rectangle is x 30, y 50, width 200, height 100; casts truncate
        // fractions.
        Rectangle tr = new Rectangle((int) start.getX(), (int) start.getY(), (int) (end.getX() - start.getX()), (int) (end.getY() - start.getY()));
        if (tr.contains(startEndPoint)) {
            view.getSheetControl().getMacroHandler().runMacro(itemId, -1L);
        }
        ((AbstractApplication) sheet.getApplication()).setInAWTEventQueue(true);
    }
 }
