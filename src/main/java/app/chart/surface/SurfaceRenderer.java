/*
 * Builds, draws and hit-tests two upright faces of a box-shaped chart element, taken from a shared
 * 2x3 grid of corners. Row 0 of the grid sits at y = -halfHeight and row 1 at +halfHeight. The
 * front face spans grid columns 0 and 1, and the side face spans columns 1 and 2, so the two faces
 * share the column-1 edge. setup() reads the grid straight after super.setup(), then wraps it in
 * two Face objects and reads their style indexes from the chart document. Drawing, outlining and
 * hit testing all need those faces, so they only work between setup() and release().
 */
package app.chart.surface;

import java.awt.Graphics;
import java.awt.Point;

import emo.chart.control.ChartAccess;
import game.commonkit.CommonKit;

public class SurfaceRenderer extends FlatShapeBase {

    /**
     * Quad over grid columns 1 and 2, rebuilt on every setup() and disposed in release().
     */
    private Face sideFace;
    private Face frontFace;
    /**
     * Style indexes read from the document in setup(); drawFace fills and strokes the front face
     * with these instead of fillIndex/lineIndex.
     */
    private int topIndex;
    private int bottomIndex;

    /**
     * Stores the host before setup(), because setup() reads sizes, base point and document data
     * through it.
     */
    public SurfaceRenderer(ChartHost host) {
        this.host = host;
        setup();
    }

    /**
     * Swapping the host re-runs setup(), so the faces and indexes are rebuilt from the new host
     * rather than left from the old one.
     */
    public void setChartHost(ChartHost host) {
        this.host = host;
        setup();
    }

    @Override
    protected void loadParams() {
        // Copies the host-derived y, z and scale into inherited fields; scale later maps model
        // units to screen pixels in drawOutline and in the Face constructors.
        Sizes model = new Sizes(host);
        offsetY = model.getY();
        offsetZ = model.getZ();
        scale = model.getScale();
    }

    @Override
    protected void layoutFrame() {
        int chartType = host.getControl().getOriginX();
        int viewType = host.getControl().getOriginY();
        // Side layout only when viewType is in 3..5 and chartType is none of 0, 5, 13; for example
        // viewType 4 with chartType 1 goes to the side layout, and viewType 4 with chartType 5
        // goes to the front layout.
        boolean shouldUseSides = viewType >= 3 && viewType <= 5
                && chartType != 0
                && chartType != 5
                && chartType != 13;

        if (shouldUseSides) {
            layoutSideFaces();
        } else {
            layoutFrontFaces();
        }
    }

    private void layoutFrontFaces() {
        double halfWidth = host.getSizeX() / 2.0;
        double halfDepth = host.getSizeZ() / 2.0;
        double halfHeight = host.getSizeY() / 2.0;
        // The grid is allocated once and reused; the check on [0][0] assumes all six points are
        // created together, as they are here and in layoutSideFaces.
        if (corners == null) {
            corners = new Point3D[2][3];
        }
        if (corners[0][0] == null) {
            corners[0][0] = new Point3D();
            corners[0][1] = new Point3D();
            corners[0][2] = new Point3D();
            corners[1][0] = new Point3D();
            corners[1][1] = new Point3D();
            corners[1][2] = new Point3D();
        }

        // In each branch the three columns walk three corners of the x-z footprint, and the row
        // only changes y, so the front face and the side face stay vertical walls meeting at
        // column 1.
        if (host.getView().isPerspective()) {
            // Perspective: rotations in (0, 180] use the base order; all others, including 0 and
            // negatives, mirror x.
            if (host.getView().getRotation() <= 180 && host.getView().getRotation() > 0) {
                corners[0][0].set(-halfWidth, -halfHeight, -halfDepth);
                corners[0][1].set(-halfWidth, -halfHeight, halfDepth);
                corners[0][2].set(halfWidth, -halfHeight, halfDepth);
                corners[1][0].set(-halfWidth, halfHeight, -halfDepth);
                corners[1][1].set(-halfWidth, halfHeight, halfDepth);
                corners[1][2].set(halfWidth, halfHeight, halfDepth);
            } else {
                corners[0][0].set(halfWidth, -halfHeight, -halfDepth);
                corners[0][1].set(halfWidth, -halfHeight, halfDepth);
                corners[0][2].set(-halfWidth, -halfHeight, halfDepth);
                corners[1][0].set(halfWidth, halfHeight, -halfDepth);
                corners[1][1].set(halfWidth, halfHeight, halfDepth);
                corners[1][2].set(-halfWidth, halfHeight, halfDepth);
            }
        } else {
            // Orthographic: below 90 and exactly 360 take the base order in the else branch. A
            // rotation above 360 matches none of the three inner ranges, so the corners keep
            // whatever values they had before.
            if (host.getView().getRotation() >= 90 && host.getView().getRotation() != 360) {
                if (host.getView().getRotation() < 180 && host.getView().getRotation() >= 90) {
                    corners[0][0].set(halfWidth, -halfHeight, -halfDepth);
                    corners[0][1].set(-halfWidth, -halfHeight, -halfDepth);
                    corners[0][2].set(-halfWidth, -halfHeight, halfDepth);
                    corners[1][0].set(halfWidth, halfHeight, -halfDepth);
                    corners[1][1].set(-halfWidth, halfHeight, -halfDepth);
                    corners[1][2].set(-halfWidth, halfHeight, halfDepth);
                } else if (host.getView().getRotation() < 270 && host.getView().getRotation() >= 180) {
                    corners[0][0].set(halfWidth, -halfHeight, halfDepth);
                    corners[0][1].set(halfWidth, -halfHeight, -halfDepth);
                    corners[0][2].set(-halfWidth, -halfHeight, -halfDepth);
                    corners[1][0].set(halfWidth, halfHeight, halfDepth);
                    corners[1][1].set(halfWidth, halfHeight, -halfDepth);
                    corners[1][2].set(-halfWidth, halfHeight, -halfDepth);
                } else if (host.getView().getRotation() < 360 && host.getView().getRotation() >= 270) {
                    corners[0][0].set(-halfWidth, -halfHeight, halfDepth);
                    corners[0][1].set(halfWidth, -halfHeight, halfDepth);
                    corners[0][2].set(halfWidth, -halfHeight, -halfDepth);
                    corners[1][0].set(-halfWidth, halfHeight, halfDepth);
                    corners[1][1].set(halfWidth, halfHeight, halfDepth);
                    corners[1][2].set(halfWidth, halfHeight, -halfDepth);
                }
            } else {
                corners[0][0].set(-halfWidth, -halfHeight, -halfDepth);
                corners[0][1].set(-halfWidth, -halfHeight, halfDepth);
                corners[0][2].set(halfWidth, -halfHeight, halfDepth);
                corners[1][0].set(-halfWidth, halfHeight, -halfDepth);
                corners[1][1].set(-halfWidth, halfHeight, halfDepth);
                corners[1][2].set(halfWidth, halfHeight, halfDepth);
            }
        }
    }

    private void layoutSideFaces() {
        double halfWidth = host.getSizeX() / 2.0;
        double halfDepth = host.getSizeZ() / 2.0;
        double halfHeight = host.getSizeY() / 2.0;
        if (corners == null) {
            corners = new Point3D[2][3];
        }
        if (corners[0][0] == null) {
            corners[0][0] = new Point3D();
            corners[0][1] = new Point3D();
            corners[0][2] = new Point3D();
            corners[1][0] = new Point3D();
            corners[1][1] = new Point3D();
            corners[1][2] = new Point3D();
        }
        // Unlike the front layout, the rows split on x here: row 0 is the x = -halfWidth wall and
        // row 1 is the x = +halfWidth wall, each covering -d..+d in z and -h..+h in y through its
        // three columns.
        corners[0][0].set(-halfWidth, -halfHeight, -halfDepth);
        corners[0][1].set(-halfWidth, -halfHeight, halfDepth);
        corners[0][2].set(-halfWidth, halfHeight, halfDepth);
        corners[1][0].set(halfWidth, -halfHeight, -halfDepth);
        corners[1][1].set(halfWidth, -halfHeight, halfDepth);
        corners[1][2].set(halfWidth, halfHeight, halfDepth);
    }

    @Override
    public void drawOutline(Graphics g, float zoomX, float zoomY) {
        int radius = 3;
        // Screen x is model x times scale plus the base x; screen y below subtracts from the base
        // y because screen y grows downward, so a point at y = -halfHeight lands below the base
        // point.
        double topFrontRightX = corners[0][0].getX() * scale + host.getBaseX();
        double topFrontLeftX = corners[0][1].getX() * scale + host.getBaseX();
        double topBackLeftX = corners[0][2].getX() * scale + host.getBaseX();
        double bottomFrontRightX = corners[1][0].getX() * scale + host.getBaseX();
        double bottomFrontLeftX = corners[1][1].getX() * scale + host.getBaseX();
        double bottomBackLeftX = corners[1][2].getX() * scale + host.getBaseX();

        double topFrontRightY = host.getBaseY() - corners[0][0].getY() * scale;
        double topFrontLeftY = host.getBaseY() - corners[0][1].getY() * scale;
        double topBackLeftY = host.getBaseY() - corners[0][2].getY() * scale;
        double bottomFrontRightY = host.getBaseY() - corners[1][0].getY() * scale;
        double bottomFrontLeftY = host.getBaseY() - corners[1][1].getY() * scale;
        double bottomBackLeftY = host.getBaseY() - corners[1][2].getY() * scale;
        // Kind 38 draws all six corner markers, kind 39 adds column 0, and kind 40 adds column 2.
        // Any other kind gets only the two column-1 markers drawn last.
        if (host.getStyle().getKind() == 39
                || host.getStyle().getKind() == 38) {
            // Each marker is a 6-unit square centred on the corner, and the zoom scales position
            // and size together. For example, corner x 80 with zoomX 1.5 gives left (80-3)*1.5 =
            // 115.5, cast to 115, and width 9.
            ChartAccess.drawMarker(g,
                    (int) ((topFrontRightX - radius) * zoomX),
                    (int) ((topFrontRightY - radius) * zoomY),
                    (int) (radius * 2 * zoomX),
                    (int) (radius * 2 * zoomY));
            ChartAccess.drawMarker(g,
                    (int) ((bottomFrontRightX - radius) * zoomX),
                    (int) ((bottomFrontRightY - radius) * zoomY),
                    (int) (radius * 2 * zoomX),
                    (int) (radius * 2 * zoomY));
        }
        if (host.getStyle().getKind() == 40
                || host.getStyle().getKind() == 38) {
            ChartAccess.drawMarker(g,
                    (int) ((topBackLeftX - radius) * zoomX),
                    (int) ((topBackLeftY - radius) * zoomY),
                    (int) (radius * 2 * zoomX),
                    (int) (radius * 2 * zoomY));
            ChartAccess.drawMarker(g,
                    (int) ((bottomBackLeftX - radius) * zoomX),
                    (int) ((bottomBackLeftY - radius) * zoomY),
                    (int) (radius * 2 * zoomX),
                    (int) (radius * 2 * zoomY));
        }
        ChartAccess.drawMarker(g,
                (int) ((topFrontLeftX - radius) * zoomX),
                (int) ((topFrontLeftY - radius) * zoomY),
                (int) (radius * 2 * zoomX),
                (int) (radius * 2 * zoomY));
        ChartAccess.drawMarker(g,
                (int) ((bottomFrontLeftX - radius) * zoomX),
                (int) ((bottomFrontLeftY - radius) * zoomY),
                (int) (radius * 2 * zoomX),
                (int) (radius * 2 * zoomY));
    }

    @Override
    public void setup() {
        // corners is dereferenced right after this call, so super.setup() must leave the grid
        // filled, or this throws a NullPointerException.
        super.setup();
        Point3D[] front = new Point3D[4];
        Point3D[] side = new Point3D[4];

        // Ordering goes around the quad: bottom row across two columns, then the top row back. The
        // arrays hold the same Point3D objects as corners.
        front[0] = corners[0][0];
        front[1] = corners[0][1];
        front[2] = corners[1][1];
        front[3] = corners[1][0];
        frontFace = new Face(front, host.getBaseX(), host.getBaseY(), scale);

        side[0] = corners[0][1];
        side[1] = corners[0][2];
        side[2] = corners[1][2];
        side[3] = corners[1][1];
        sideFace = new Face(side, host.getBaseX(), host.getBaseY(), scale);

        // All four indexes come from the same document and chart with the same 262144 argument,
        // differing only in the last key.
        fillIndex = CommonKit.read(host.getControl().document, host.getControl().chartIndex, 262144, 19);
        lineIndex = CommonKit.read(host.getControl().document, host.getControl().chartIndex, 262144, 27);
        topIndex = CommonKit.read(host.getControl().document, host.getControl().chartIndex, 262144, 69);
        bottomIndex = CommonKit.read(host.getControl().document, host.getControl().chartIndex, 262144, 75);

        // When the top index directly follows the fill index in a perspective view with origin X
        // 13, the side face is filled with the top index too.
        if (topIndex - fillIndex == 1 && host.getView().isPerspective()
                && host.getControl().getOriginX() == 13) {
            fillIndex = topIndex;
        }
    }

    @Override
    public void drawFace(Graphics g, boolean isEditing, int type, float zoomX, float zoomY) {
        // The front face is painted before the side face on the same Graphics, so where they
        // overlap the side face ends up on top.
        int book = CommonKit.getSeriesCount(host.getControl().document, host.getControl().chartIndex);
        frontFace.draw(host.getControl().document, host.getControl().chartIndex, g, -1, -13,
                topIndex, bottomIndex, isEditing, type, book, zoomX, zoomY, true);
        sideFace.draw(host.getControl().document, host.getControl().chartIndex, g, -1, -4,
                fillIndex, lineIndex, isEditing, type, book, zoomX, zoomY, true);
    }

    public void paintOutline(Graphics g, boolean isEditing, int type, float zoomX, float zoomY) {
        int book = CommonKit.getSeriesCount(host.getControl().document, host.getControl().chartIndex);
        // A bottomIndex of -1 makes the front outline fall back to lineIndex; the side outline
        // always uses lineIndex.
        frontFace.drawOutline(host.getControl().document, host.getControl().chartIndex, g, -1, -13,
                bottomIndex == -1 ? lineIndex : bottomIndex, isEditing, type, book, zoomX, zoomY);
        sideFace.drawOutline(host.getControl().document, host.getControl().chartIndex, g, -1, -4,
                lineIndex, isEditing, type, book, zoomX, zoomY);
    }

    @Override
    public int hitTest(int part, Point p, float zoomX, float zoomY) {
        int type = host.getStyle().getKind();
        // For part 3, kind 38 reports 1 and kinds 39 and 40 report 2 or 3. Other kinds reach the
        // combined test and report 1. A miss falls through the later checks and returns 0.
        if (part == 3) {
            if (type == 38 && (frontFace.containsPoint(p, zoomX, zoomY) || sideFace
                    .containsPoint(p, zoomX, zoomY))) {
                return 1;
            }
            if (type == 39 || type == 40) {
                if (frontFace.containsPoint(p, zoomX, zoomY)) {
                    return 2;
                } else if (sideFace.containsPoint(p, zoomX, zoomY)) {
                    return 3;
                }
            }
            if (frontFace.containsPoint(p, zoomX, zoomY) || sideFace.containsPoint(p, zoomX, zoomY)) {
                return 1;
            }
        }
        // Part 1 always tells the faces apart, whatever the kind.
        if (part == 1) {
            if (frontFace.containsPoint(p, zoomX, zoomY)) {
                return 2;
            } else if (sideFace.containsPoint(p, zoomX, zoomY)) {
                return 3;
            }
            return 0;
        } else {
            // Any other part: kinds 38, 39 and 40 split by face, while the rest report a single
            // hit value of 1.
            if (type == 39
                    || type == 38
                    || type == 40) {
                if (frontFace.containsPoint(p, zoomX, zoomY)) {
                    return 2;
                } else if (sideFace.containsPoint(p, zoomX, zoomY)) {
                    return 3;
                }
            } else {
                if (frontFace.containsPoint(p, zoomX, zoomY) || sideFace.containsPoint(p, zoomX, zoomY)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Same test as a nonzero hitTest result, without the part and kind rules.
     */
    public boolean containsPoint(Point p, float zoomX, float zoomY) {
        if (frontFace.containsPoint(p, zoomX, zoomY) || sideFace.containsPoint(p, zoomX, zoomY)) {
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        // The null checks make a second release() harmless. After release, the draw and hit
        // methods need setup() to run again, since the faces are null.
        if (sideFace != null) {
            sideFace.dispose();
            sideFace = null;
        }
        if (frontFace != null) {
            frontFace.dispose();
            frontFace = null;
        }
    }
}
