/*
 * Shows an editing overlay around the paragraph at the caret and lets the user drag its frame
 * edges and indent markers to change space before, space after, left and right indent, and
 * first-line or hanging indent. startEditing and endEditing switch the overlay on and off.
 * onHandleHover hit-tests the pointer against the frame edges and arrow markers and stores the
 * handle it finds in mode. onDrag records the starting value and point, onMouseMove updates value,
 * hangValue, flipped and the guide line while the pointer moves, and commitEdit turns them into a
 * paragraph format and applies it. paintMeasurements draws the frames, markers, a value label and
 * the dashed guide from that shared state, and each branch depends on the paragraph's direction
 * and, for direction 0, on its writing mode.
 */
package app.ui.paragraph;

import game.commonkit.DlgUtility;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.ImageLoader;

import app.chart.style2.DrawSource;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.doc.shape.BorderUtil;
import app.text.run.FlagUtil;
import app.doc.util.EditorHelper;
import app.doc.util.PointerState;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.FormatController;
import app.editor.input.SelectionUtil;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.editor.render.format.FormatUtil;
import app.editor.render.frame.FrameRenderer;
import app.style2.TextEditUtil;
import app.barcode.ShapeLayoutUtil;
import app.layout.flow.CellParagraph;
import app.layout.flow.GeometryUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

/**
 * Paragraph overlay with drag handles for paragraph spacing and indents.
 */
public class RulerController {

    /**
     * Editor that owns this overlay; every layout lookup, caret move and format application goes
     * through it, and release() clears it.
     */
    public TextEditor view;
    /**
     * Start offset of the paragraph last picked by selectShape, or -1 before any pick; the drag,
     * hover and paint methods look the paragraph up again from this offset on each call.
     */
    public long currentId = -1L;
    /**
     * True while the overlay is shown; paintIndentBox draws nothing when it is false, and
     * selectShape follows an object into its text only when it is true.
     */
    public boolean active;
    /**
     * Value being dragged: lines of spacing in modes 1 and 2 and characters of indent otherwise;
     * in modes 5 and 6 it is -1 for a single-line paragraph, which tells commitEdit and the label
     * painter to leave the left indent alone.
     */
    private float value;
    /**
     * Special indent in characters, tracked during a first-line or hanging drag and written by
     * commitEdit.
     */
    private float hangValue;
    /**
     * When true, commitEdit writes special type 2 instead of 1, and the label reads as a hanging
     * indent rather than a first-line indent.
     */
    private boolean flipped;
    /**
     * True only while the updateLayout calls in startEditing, endEditing and setVisibleState state
     * 0 run; it is public so code outside this class can read it.
     */
    public boolean refreshing;
    /**
     * Right indent in characters, recorded when a mode 4 drag starts.
     */
    private float savedValue;
    /**
     * Guards selectShape: while it is moving the caret, a nested call returns false at once
     * instead of selecting again.
     */
    private boolean reentrant;
    /**
     * Corner, edge and side handle images, loaded lazily by paintIndentBox; edgeIcon and sideIcon
     * may be replaced by copies scaled to the current handle size.
     */
    private Image cornerIcon;
    private Image edgeIcon;
    private Image sideIcon;
    /**
     * Outlines of the first-line and hanging arrow markers as last drawn by paintMarkers or
     * onHandleHover.
     */
    private Polygon arrowStart;
    private Polygon arrowEnd;
    /**
     * Created lazily by getFrameColor and getSelectColor; release() sets them back to null.
     */
    private Color frameColor;
    private Color selectColor;
    /**
     * Handle under the pointer or being dragged, set by onHandleHover: 0 none, 1 space before, 2
     * space after, 3 left indent, 4 right indent, 5 first-line marker, 6 hanging marker, 7 end
     * editing, following how onDrag and commitEdit act on each value.
     */
    private int mode;
    /**
     * Cleared by the first setHorizontalGuide or setVerticalGuide call.
     */
    private boolean initial = true;
    /**
     * Set by onDrag when a press lands on a handle; together with dragging it gates the value
     * label in paintMeasurements, and commitEdit clears it.
     */
    public boolean dragPending;
    /**
     * Set by the first onMouseMove of a drag; commitEdit writes a format only when it is true, so
     * a press and release without movement changes nothing.
     */
    private boolean dragging;
    /**
     * Press point that onMouseMove measures movement from; in the marker modes onDrag moves it
     * onto the marker itself.
     */
    private Point startPoint;
    /**
     * Ends of the dashed guide line, stored before zoom; drawGuide multiplies them by the zoom,
     * and paintMeasurements centres its label on their midpoint.
     */
    public Point2D.Float lineStart = new Point2D.Float();
    public Point2D.Float lineEnd = new Point2D.Float();
    public Rectangle2D.Float dirtyRect = new Rectangle2D.Float();
    /**
     * Handle codes that match the mode values; paintMarkers and paintMeasurements compare against
     * MODE_FIRST_LINE and MODE_HANGING, while the other methods use the literal numbers.
     */
    public final int MODE_NONE = 0;
    public final int MODE_LEFT_EDGE = 1;
    public final int MODE_RIGHT_EDGE = 2;
    public final int MODE_LEFT_INDENT = 3;
    public final int MODE_RIGHT_INDENT = 4;
    public final int MODE_FIRST_LINE = 5;
    public final int MODE_HANGING = 6;
    public final int MODE_SELECT_PREV = 7;
    public final float HANDLE_GAP = 6.14f;
    /**
     * One-pixel dashed stroke, two pixels on and two off, used by drawGuide.
     */
    private final BasicStroke dashedStroke = new BasicStroke( 1.0F, 0, 0,
            10.0F, new float[] { 2.0F, 2.0F }, 0.0F );

    /**
     * Keeps only the editor; the images, colours and paragraph pick are all set up later.
     */
    public RulerController(TextEditor view) {
        this.view = view;
    }

    /**
     * Shows the overlay on the paragraph at the selection start and hides the paragraph layout
     * button.
     */
    public void startEditing() {
        active = true;
        // This runs after active is set, because selectShape follows an object into its text only
        // while active is true.
        selectShape(view.getSelectionStart());
        view.getParagraphLayoutButton().setVisible(false);
        // Clears action 162 while the overlay is up; endEditing and setVisibleState set it again.
        if (view.mainControl.getActionManager().isSelected(162)) view.mainControl.getActionManager()
                .setSelectedFlag(162, false);
        // refreshing brackets the relayout, so it is true only for the duration of that call.
        refreshing = true;
        view.updateLayout();
        refreshing = false;
        view.repaint();
    }

    /**
     * Hides the overlay, sets action 162 again and decides whether the paragraph layout button
     * comes back.
     */
    public void endEditing() {
        active = false;
        boolean visible = true;
        if(!view.mainControl.getActionManager().isSelected(162))
            view.mainControl.getActionManager().setSelectedFlag(162, true);
        refreshing = true;
        // Offset of the last character of the selection; when an object sits there, the caret
        // moves onto it and the button stays hidden. Example: a selection of 10..20 checks offset
        // 19.
        long pos = view.getSelectionEnd() - 1L;
        if (SelectionUtil.isObjectAt(view, pos)) {
            view.getCaret().setPosition(pos);
            visible = false;
        }
        view.getParagraphLayoutButton().setVisible(visible);
        view.updateLayout();
        refreshing = false;
        view.repaint();
    }

    /**
     * Hides the overlay. State 0 restores the button according to isToolbarEnabled and sets action
     * 162 again; any other state keeps the button hidden and relays out without touching
     * refreshing or the action.
     */
    public void setVisibleState(int state)
    {
        if(state == 0)
        {
            active = false;
            view.getParagraphLayoutButton().setVisible(view.isToolbarEnabled());
            if(!view.mainControl.getActionManager().isSelected(162))
                view.mainControl.getActionManager().setSelectedFlag(162, true);
            refreshing = true;
            view.updateLayout();
            refreshing = false;
            view.repaint();
        }
        else
        {
            active = false;
            view.getParagraphLayoutButton().setVisible(false);
            view.updateLayout();
            view.repaint();
        }
    }

    /**
     * Computes the screen point, in zoomed pixels, where the paragraph layout button goes for the
     * paragraph at the selection start, or returns null when no paragraph is found there.
     */
    public Point getAnchorPoint() {
        long pos = view.getSelectionStart();
        LayoutElement layout = findShape(view, pos);
        if (layout == null) return null;

        DocumentModel model = view.getDocument();
        float scale = view.getZoom();

        // Absolute unzoomed bounds of the paragraph, built by adding up the offsets of its
        // ancestors.
        Bounds r1 = LayoutUtils.accumulateAnchorOffset(layout, new Bounds());
        CellFormat format = model.getEditor();
        CellRef refCellRef = model.getLeafElement(view.getSelectionStart()).getCellRef();
        // Extra vertical gap, used only when the cell at the selection start is framed.
        int dpi30 = 0;
        if(format.isFramed(refCellRef)){
            dpi30 = UIConstants.DPIAdjust(30);
        }

        short type = layout.getDirection();
        // The writing mode comes from the leaf at the paragraph start, except under a parent of
        // type 66, where the paragraph element's own cell decides; the same rule repeats in the
        // methods below.
        int flow = format.getWritingMode(
                        model.getLeafElement(layout.getStartOffset(model)).getCellRef());
        if(layout.getParent().getType() == 66)
            flow = format.getWritingMode(layout.getElement().getCellRef());
        float leftInset = layout.getLeftInset();

        int barX = 0, barY = 0;
        // Direction 2 puts the button left of the paragraph, past its left inset and a further
        // DPI-adjusted 20 pixels (plus 20 more when framed), at half height. Example, taking
        // DPIAdjust(20) as 20: x 100, left inset 10, scale 1, unframed gives barX 70.
        if (type == 2)
        {
            int dpi20 = format.isFramed(refCellRef) ? UIConstants.DPIAdjust(20) : 0;
            barX = (int)((r1.x - leftInset) * scale) - dpi20 - UIConstants.DPIAdjust(20);
            barY = (int)((r1.y + r1.height / 2.0f) * scale);
        }
        else if (type == 1)
        {
            // Direction 1 centres the button horizontally above the space before; the space is
            // subtracted after scaling, so it is not zoomed. Example: x 100, width 200, scale 1.5
            // gives barX 300.
            float dd = layout.getSpaceBefore();
            barX = (int)((r1.x + r1.width / 2.0f) * scale);
            barY = (int)(r1.y * scale - dd) - UIConstants.DPIAdjust(20) - dpi30;
        }
        else if (type == 0)
        {
            // Direction 0 with writing mode 7 places the button above the paragraph, as for
            // direction 1; any other mode places it below, past the space after, which is zoomed
            // here.
            if(flow == 7){
                float dd = layout.getSpaceBefore();
                barX = (int) ((r1.x + r1.width / 2.0f) * scale);
                barY = (int) (r1.y * scale - dd) - UIConstants.DPIAdjust(20) - dpi30;
            }else{
                float dd = layout.getSpaceAfter();
                barX = (int) ((r1.x + r1.width / 2.0f) * scale);
                barY = (int) ((r1.y + r1.height + dd) * scale) + UIConstants.DPIAdjust(20) + dpi30;
            }
        }

        return new Point(barX, barY);
    }

    /**
     * Selects the paragraph containing pos: it sets the edit target, moves the caret to the
     * paragraph start and selects the whole range. Returns false when no paragraph is found, when
     * re-entered, or when currentId already lies inside that paragraph, so callers repaint only on
     * a real change.
     */
    public boolean selectShape(long pos) {
        LayoutElement shape = findShape(view, pos);
        // For a JalsaLio object, the position is moved to its text, so the paragraph found is the
        // one inside the object and not the anchor.
        if (active && EditorHelper.getStyleIndex(pos) == 5) {
            ISolidObject obj = BorderUtil.getObjectAt(view.getDocument(), pos);
            if (obj != null && obj.isJalsaLio()) {
                pos = ShapeLayoutUtil.getPositionOf(view.getDocument(), obj);
                shape = findShape(view, pos);
            }
        }
        // The reentrant check comes after the lookup, so a nested call does no caret work at all.
        if (shape == null || reentrant) return false;

        try {
            reentrant = true;

            // The style index picks the edit target: 1 gives setEditTarget(true, true), 2 gives
            // (true, false), and any other index gives (false, true) and clears the shape
            // selection.
            int flag = EditorHelper.getStyleIndex(pos);
            long start = shape.getStartOffset(view.getDocument());
            long end = shape.getEndOffset(view.getDocument());

            if(flag == 1){
                view.setEditTarget(true, true);
            }else if(flag == 2){
                view.setEditTarget(true, false);
            }else{
                view.setEditTarget(false, true);
                IShapeMediator mediator = view.getShapeMediator();
                ISolidObject[] objs = mediator.getSelectedObjects();
                // Keeps the object currently being edited selected and drops the rest; when no
                // object is being edited, drops every selected object.
                if (objs != null && objs.length > 0) {
                    ISolidObject editObj = null;
                    ShapeView viewInner = mediator.getView();
                    if (viewInner != null && viewInner.isEditing()) {
                        editObj = viewInner.getEditObject();
                    }
                    if (editObj != null) {
                        for (int i = 0; i < objs.length; i++) {
                            if (objs[i] != editObj) {
                                mediator.deSelect(objs[i]);
                            }
                        }
                    } else {
                        mediator.deSelectAll();
                    }
                }
                // If an object is marked at pos, editing starts on it, with the editing flag
                // raised only around the beginEdit call.
                ISolidObject onlyEditObj = EditorHelper.findMarkerObject(view.getDocument(), pos);
                if (onlyEditObj != null) {
                    EditorHelper.setEditingFlag(true);
                    view.getShapeMediator().getView().beginEdit(onlyEditObj);
                    EditorHelper.setEditingFlag(false);
                }
            }

            // The caret goes to the paragraph start and the selection covers start to end, even
            // when the method then returns false.
            view.getCaret()
                    .setPosition(start);
            view.getCaret()
                    .setSelectionVisible(true);
            view.getCaret()
                    .setRanges((new long[] { start, end }));

            // Example: for a paragraph at 10..25, currentId 12 returns false and keeps 12;
            // currentId 30 becomes 10 and the method returns true.
            if (start <= currentId && end > currentId) return false;
            currentId = start;
        }
        finally {
            // Reset in finally, so an exception in the caret or shape calls does not leave later
            // calls rejected as re-entrant.
            reentrant = false;
        }

        return true;
    }

    /**
     * Builds a detached layout element that carries the paragraph's insets and its spacing merged
     * with its neighbours, so a spacing handle measures the full visible gap. Example: a space
     * before of 6 after a paragraph whose space after is 4 gives 10.
     */
    public LayoutElement cloneGeometry(LayoutElement old) {
        LayoutElement copy = new LayoutElement(old.getElement());
        float before = old.getSpaceBefore();
        float after = old.getSpaceAfter();
        float left = old.getLeftInset();
        float right = old.getRightInset();
        LayoutElement next = (LayoutElement)old.getNext();
        if (next != null)
            after += next.getSpaceBefore();
        LayoutElement previous = (LayoutElement)old.getPrevious();
        if (previous != null)
            before += previous.getSpaceAfter();
        copy.setSpaceBefore(before);
        copy.setSpaceAfter(after);
        copy.setLeftInset(left);
        copy.setRightInset(right);

        return copy;
    }

    /**
     * Called on press. With a handle picked (mode not 0), it records the starting value,
     * hangValue, flipped, start point and guide for that handle. With no handle, flag is used as a
     * document offset to select the paragraph there, and the view repaints only when the pick
     * changes.
     */
    public void onDrag(long flag, Point pnt) {
        startPoint = pnt;
        int mode = getMode();
        if (mode != 0) {
            LayoutElement elem = findShape(view, currentId);
            if (elem == null)
                return;
            // Nothing starts for a paragraph with no format or for a placeholder paragraph; the
            // method returns without repainting.
            DrawSource draw = FormatUtil.getParagraphFormat(view,
                                                              view.getStyleContext(),
                                                              elem.getElement());

            if(draw != null && !isPlaceholder(elem.getElement())){
                Bounds r = LayoutUtils.accumulateAnchorOffset(elem, new Bounds());
                DocumentModel model = view.getDocument();
                // Width of one character at the paragraph start; indents held in pixels are
                // divided by it to get characters.
                float unit = FlagUtil.getCharWidth(model, elem.getStartOffset(model));
                LayoutNode layout = elem.getFirstChild();
                float x = r.x;
                float y = r.y;
                float ww;
                // w is the special indent in pixels. Example: a special indent of 2 characters
                // with unit 10 gives ww 2 and w about 20 after roundPixels.
                if(draw.isSpecialIndentInChars()){
                    ww = draw.getSpecialIndentChars();
                }else{
                    ww = DlgUtility.roundUnit(draw.getSpecialIndent()) / unit;
                }
                float w = DlgUtility.roundPixels(ww * unit);
                // Spacing here includes the neighbours' spacing, matching what onMouseMove
                // measures.
                LayoutElement geometry = cloneGeometry(elem);
                // Marks the drag so that paintMeasurements shows the label from the press on.
                dragPending = true;
                short direction = elem.getDirection();
                CellFormat scf = model.getEditor();
                int flow = scf.getWritingMode(model.getLeafElement(elem.getStartOffset(model)).getCellRef());
                if(elem.getParent().getType() == 66)
                    flow = scf.getWritingMode(elem.getElement().getCellRef());
                switch (mode) {
                // Mode 1 turns the merged gap or inset into lines by dividing by the pixels per
                // line from getPointScale; for example, a gap of 24 with px 12 gives 2. Direction
                // 2 uses space before, direction 1 the right inset, and direction 0 the right
                // inset under writing mode 7 and the left inset otherwise.
                case 1: {
                    float px = getPointScale(elem);
                    if(direction == 2){
                        this.value = geometry.getSpaceBefore() / px;
                        setHorizontalGuide((int)pnt.getY());
                    }else if(direction == 1){
                        this.value = geometry.getRightInset() / px;
                        setVerticalGuide((int)pnt.getX());
                    }else if(direction == 0){
                        if(flow == 7){
                            this.value = geometry.getRightInset() / px;
                            setVerticalGuide((int)pnt.getX());
                        }else {
                            this.value = geometry.getLeftInset() / px;
                            setVerticalGuide((int)pnt.getX());
                        }
                    }
                    break;
                }
                // Mode 2 mirrors mode 1 on the opposite side: space after, the left inset, or for
                // direction 0 the left inset under writing mode 7 and the right inset otherwise.
                case 2: {
                    float scale1 = getPointScale(elem);
                    if(direction == 2){
                        this.value = geometry.getSpaceAfter() / scale1;
                        setHorizontalGuide((int)pnt.getY());
                    }else if(direction == 1){
                        this.value = geometry.getLeftInset() / scale1;
                        setVerticalGuide((int)pnt.getX());
                    }else if(direction == 0){
                        if(flow == 7){
                            this.value = geometry.getLeftInset() / scale1;
                            setVerticalGuide((int)pnt.getX());
                        }else{
                            this.value = geometry.getRightInset() / scale1;
                            setVerticalGuide((int)pnt.getX());
                        }
                    }
                    break;
                }
                // Mode 3 starts from the left indent in characters: the stored count when the
                // format keeps it in characters, otherwise the pixels divided by unit.
                case 3:
                    if (draw.isLeftIndentInChars()) {
                        this.value = draw.getLeftIndentChars();
                    } else {
                        value = DlgUtility.roundUnit(draw.getLeftIndent());
                        this.value /= unit;
                    }
                    if(direction == 2){
                        setVerticalGuide((int)pnt.getX());
                    }else if(direction == 1){
                        setHorizontalGuide((int)pnt.getY());
                    }else if(direction == 0){
                        if(flow == 7){
                            setHorizontalGuide((int)pnt.getY());
                        }else{
                            setHorizontalGuide((int)pnt.getY());
                        }
                    }
                    break;
                // Mode 4 does the same for the right indent and also copies it to savedValue.
                case 4:
                    if (draw.isRightIndentInChars()) {
                        this.value = draw.getRightIndentChars();
                    } else {
                        value = DlgUtility.roundUnit(draw.getRightIndent());
                        this.value /= unit;
                    }
                    this.savedValue = value;
                    if(direction == 2){
                        setVerticalGuide((int)pnt.getX());
                    }else if(direction == 1){
                        setHorizontalGuide((int)pnt.getY());
                    }else if(direction == 0){
                        if(flow == 7){
                            setHorizontalGuide((int)pnt.getY());
                        }else{
                            setHorizontalGuide((int)pnt.getY());
                        }
                    }
                    break;
                // Mode 5 moves startPoint onto the first-line marker: shifted by w only for
                // special type 1, at the top of the first line, or at its bottom for direction 0
                // outside writing mode 7. Later movement is measured from there, not from the
                // press point.
                case 5: {
                    float lineY = layout == null ? elem.getY() : layout.getY();
                    float dddd = layout == null ? elem.getHeight() : layout.getHeight();
                    int sx = (int)(x + (draw.getSpecialType() == 1 ? w : 0.0F));
                    int sy = (int)(y + lineY);
                    startPoint.setLocation(sx, sy);

                    if(direction == 2){
                        setVerticalGuide(sx);
                    }else if(direction == 1){
                        setHorizontalGuide(sy);
                    }else if(direction == 0){
                        if(flow == 7){
                            setHorizontalGuide(sy);
                        }else {
                            int below = (int)(sy + dddd);
                            startPoint.setLocation(sx, below);
                            setHorizontalGuide(below);
                        }
                    }

                    if (draw.isLeftIndentInChars()) {
                        value = draw.getLeftIndentChars();
                    } else {
                        value = DlgUtility.roundUnit(draw.getLeftIndent());
                        value /= unit;
                    }
                    // When the first line is the only line, value becomes -1, so no left indent is
                    // shown or written for the paragraph.
                    if (layout != null &&
                        layout.getNext() == null)
                        value = -1.0F;
                    boolean b = draw.isSpecialIndentInChars();
                    int change = draw.getSpecialType();
                    if(b){
                        hangValue = draw.getSpecialIndentChars();
                    }else{
                        hangValue = DlgUtility.roundUnit(draw.getSpecialIndent());
                        hangValue /= unit;
                    }
                    // Special type 2 starts the drag flipped.
                    this.flipped = change == 2;
                    break;
                }
                // Mode 6 does the same for the hanging marker on the second line, or on the third
                // child when the paragraph has exactly three children; without such a line nothing
                // is recorded.
                case 6:
                    if (layout != null) {
                        int childCount = elem.getChildCount();
                        LayoutNode chd1 = childCount > 1 ? layout.getNext() : null;
                        if(childCount == 3)
                            chd1 = chd1.getNext();
                        if (chd1 != null) {
                            // Shifted by w only for special type 2, the reverse of the first-line
                            // marker.
                            int sx = (int)(x + (draw.getSpecialType() == 2 ? w : 0.0F));
                            int sy = (int)(y + chd1.getY());
                            startPoint.setLocation(sx, sy);
                            if(direction == 2){
                                setVerticalGuide(sx);
                            }else if(direction == 1){
                                setHorizontalGuide(sy);
                            }else if(direction == 0){
                                if(flow == 7){
                                    setHorizontalGuide(sy);
                                }else {
                                    int below = (int)(sy + chd1.getHeight());
                                    startPoint.setLocation(sx, below);
                                    setHorizontalGuide(below);
                                }
                            }
                            if (draw.isLeftIndentInChars()) {
                                value = draw.getLeftIndentChars();
                            } else {
                                value = DlgUtility.roundUnit(draw.getLeftIndent());
                                value /= unit;
                            }
                            boolean b = draw.isSpecialIndentInChars();
                            int change = draw.getSpecialType();
                            if(b){
                                hangValue = draw.getSpecialIndentChars();
                            }else{
                                hangValue = DlgUtility.roundUnit(draw.getSpecialIndent());
                                hangValue /= unit;
                            }
                            this.flipped = change == 2;
                        }
                    }
                    break;
                // Mode 7 is the corner handle: pressing it closes the overlay and returns without
                // repainting here.
                case 7:
                    endEditing();
                    return;
                default:
                    break;
                }
                view.repaint();
            }
            return;
        }
        // No handle is picked, so flag serves as the offset to select.
        if(!selectShape(flag))
            return;
        view.repaint();
    }

    /**
     * True for an FtRangeAttr run whose first character has code 14; such paragraphs get their
     * frames but no handles, drags or format changes. A null text gives false.
     */
    public boolean isPlaceholder(TextRun run) {
        if(run instanceof FtRangeAttr){
            FtRangeAttr fa = (FtRangeAttr)run;
            long pos = fa.getStartPos();
            String text = view.getText(pos, 1L);
            if(text == null)
                return false;
            char[] c = text.toCharArray();
            if (c[0] == 14) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called for each drag movement. It sets dragging, recomputes value (and in modes 5 and 6 also
     * hangValue and flipped) from the distance between pt and startPoint, then moves the guide and
     * repaints. A move that would give a negative or oversized result is ignored, so the last
     * accepted value stays.
     */
    public void onMouseMove(Point pt) {
        int mode = getMode();
        if (mode != 0) {
            dragging = true;
            LayoutElement elem = findShape(view, currentId);

            if (elem == null)
                return;
            if(isPlaceholder(elem.getElement()))
                return;
            // The original spacing and insets, merged with the neighbours as in onDrag, are the
            // base that the movement is added to.
            LayoutElement clone = cloneGeometry(elem);

            float left = clone.getLeftInset();
            float before = clone.getSpaceBefore();
            float right = clone.getRightInset();
            float after = clone.getSpaceAfter();

            DrawSource draw = FormatUtil.getParagraphFormat(view,
                                                              view.getStyleContext(),
                                                              elem.getElement());
            if(draw == null){
                return;
            }
            DocumentModel model = view.getDocument();
            Bounds r = LayoutUtils.accumulateAnchorOffset(elem, new Bounds());

            LayoutNode layout = elem.getFirstChild();
            float scaleFactor = getPointScale(elem);
            short direction = elem.getDirection();
            CellFormat scf = model.getEditor();
            int flow = scf.getWritingMode(model.getLeafElement(elem.getStartOffset(model)).getCellRef());
            if(elem.getParent().getType() == 66)
                flow = scf.getWritingMode(elem.getElement().getCellRef());
            // Character width in modes 1 to 4 and indent width in the marker modes; w is that
            // width rounded to pixels and serves as the minimum room kept free.
            float v = mode != 5 && mode != 6
                    ? FlagUtil.getCharWidth(model, elem.getStartOffset(model))
                    : LayoutUtils.getIndentWidth(model, elem.getStartOffset(model));
            float w = DlgUtility.roundPixels(1.0F * v);
            switch (mode) {
            // Mode 1: noww is the gap in pixels after the move, the signed movement added to the
            // original side chosen by direction as in onDrag; negative results are dropped.
            case 1: {
                int noww = -1;
                if(direction == 2){
                    noww = (int)(startPoint.y - pt.y + before);
                }else if(direction == 1){
                    noww = (int)(pt.x - startPoint.x + right);
                }else if(direction == 0) {
                    if(flow == 7) {
                        noww = (int)(startPoint.x - pt.x + left);
                    }else {
                        noww = (int)(startPoint.x - pt.x + left);
                    }
                }
                if(noww >= 0){
                    value = noww / scaleFactor;
                    // Snaps values near a half line: values from x.5 up to just under x.6, and
                    // from x.0 up to just under x.1, are truncated to it, and values up to 0.1
                    // below it are rounded up. Example: 1.53 gives r2 15 and becomes 1.5; 1.41
                    // gives r2 14 and r1 15 and becomes 1.5; 1.62 is unchanged.
                    int r2 = (int)((value + 0.01f) * 10.0F);
                    int r1 = (int)((value + 0.1f) * 10.0F);
                    if (r2 % 5 == 0 && r2 == (int)(value * 10.0F))
                        value = (int)((value + 0.01f) * 10.0F) / 10.0F;
                    else if (r1 % 5 == 0 && r1 == r2 + 1)
                        value = (int)((value + 0.1f) * 10.0F) / 10.0F;
                    if(direction == 2) {
                        setHorizontalGuide(pt.y);
                    }else if(direction == 1){
                        setVerticalGuide(pt.x);
                    }else if(direction == 0) {
                        if(flow == 7){
                            setVerticalGuide(pt.x);
                        }else {
                            setVerticalGuide(pt.x);
                        }
                    }
                    view.repaint();
                }
                break;
            }
            // Mode 2 mirrors mode 1, using the opposite side and the opposite sign of movement,
            // with the same half-line snapping.
            case 2: {
                int noww = -1;
                if(direction == 2){
                    noww = (int)(pt.y - startPoint.y + after);
                }else if(direction == 1){
                    noww = (int)(startPoint.x - pt.x + left);
                }else if(direction == 0){
                    if(flow == 7){
                        noww = (int)(pt.x - startPoint.x + right);
                    }else {
                        noww = (int)(pt.x - startPoint.x + right);
                    }
                }
                if(noww >= 0){
                    value = noww / scaleFactor;
                    int r2 = (int)((value + 0.01f) * 10.0F);
                    int r1 = (int)((value + 0.1f) * 10.0F);
                    if (r2 % 5 == 0 && r2 == (int)(value * 10.0F))
                        value = (int)((value + 0.01f) * 10.0F) / 10.0F;
                    else if (r1 % 5 == 0 && r1 == r2 + 1)
                        value = (int)((value + 0.1f) * 10.0F) / 10.0F;
                    if(direction == 2) {
                        setHorizontalGuide(pt.y);
                    }else if(direction == 1){
                        setVerticalGuide(pt.x);
                    }else if(direction == 0){
                        if(flow == 7) {
                            setVerticalGuide(pt.x);
                        }else {
                            setVerticalGuide(pt.x);
                        }
                    }
                    view.repaint();
                }
                break;
            }
            // Mode 3: noww is the new left indent in pixels, and noww1 stays at or below zero only
            // while at least w of the paragraph's extent is left free. Example: with an extent of
            // 300 and w 10, a move of 295 gives noww1 5 and is rejected.
            case 3: {
                int noww = -1;
                float noww1 = -1.0F;
                if (direction == 2) {
                    noww = (int)(pt.x - startPoint.x + left);
                    noww1 = pt.x - startPoint.x - elem.getWidth() + w;
                } else if (direction == 1) {
                    noww = (int)(pt.y - startPoint.y + before);
                    noww1 = pt.y - startPoint.y - elem.getHeight() + w;
                } else if(direction == 0){
                    if (flow == 7) {
                        noww = (int)(pt.y - startPoint.y + before);
                        noww1 = pt.y - startPoint.y - elem.getHeight() + w;
                    } else {
                        noww = (int)(startPoint.y - pt.y + after);
                        noww1 = startPoint.y - pt.y - elem.getHeight() + w;
                    }
                }
                float hang;
                if(draw.isSpecialIndentInChars()){
                    hang = draw.getSpecialIndentChars();
                }else{
                    hang = DlgUtility.roundUnit(draw.getSpecialIndent()) / v;
                }
                float noww2;
                if(draw.isLeftIndentInChars()){
                    noww2 = DlgUtility.roundPixels(draw.getLeftIndentChars() * v);
                }else{
                    noww2 = draw.getLeftIndent();
                }
                // For direction 2 the move is also refused when the indent plus the special indent
                // plus w would go past the extent plus the current left indent.
                float noww3 = noww + DlgUtility.roundPixels(hang * v);
                if(direction == 2 && noww3 + w > elem.getWidth() + noww2){
                    return;
                }

                if(noww >= 0 && noww1 <= 0.0F){
                    // Accepted pixels are rounded with roundUnit and turned into characters by
                    // dividing by the character width.
                    value = DlgUtility.roundUnit(noww);
                    value /= v;
                    if(direction == 2){
                        setVerticalGuide(pt.x);
                    }else if(direction == 1){
                        setHorizontalGuide(pt.y);
                    }else if(direction == 0){
                        if(flow == 7) {
                            setHorizontalGuide(pt.y);
                        }else {
                            setHorizontalGuide(pt.y);
                        }
                    }
                    view.repaint();
                }
                break;
            }
            // Mode 4 repeats mode 3 for the right indent, with the sign of movement reversed and
            // without the special-indent check.
            case 4: {
                int noww = -1;
                float noww01 = -1.0F;
                if (direction == 2) {
                    noww = (int)(startPoint.x - pt.x + right);
                    noww01 = startPoint.x - pt.x - elem.getWidth() + w;
                } else if (direction == 1) {
                    noww = (int)(startPoint.y - pt.y + after);
                    noww01 = startPoint.y - pt.y - elem.getHeight() + w;
                } else if(direction == 0){
                    if (flow == 7) {
                        noww = (int)(startPoint.y - pt.y + after);
                        noww01 = startPoint.y - pt.y - elem.getHeight() + w;
                    } else {
                        noww = (int)(pt.y - startPoint.y + before);
                        noww01 = pt.y - startPoint.y - elem.getHeight() + w;
                    }
                }
                if(noww >= 0 && noww01 <= 0.0F){
                    value = DlgUtility.roundUnit(noww);
                    value /= v;
                    if(direction == 2){
                        setVerticalGuide(pt.x);
                    }else if(direction == 1){
                        setHorizontalGuide(pt.y);
                    }else if(direction == 0){
                        if(flow == 7) {
                            setHorizontalGuide(pt.y);
                        }else {
                            setHorizontalGuide(pt.y);
                        }
                    }
                    view.repaint();
                }
                break;
            }
            // Mode 5 moves the first-line marker. diskY is the signed movement along the indent
            // axis, p starts as the special indent in pixels and ghost as the left indent, and the
            // branches below recompute both according to the special type.
            case 5: {
                boolean isHangItem = layout != null &&
                                     layout.getNext() != null;
                int diskY = -1;
                if (direction == 2) {
                    diskY = pt.x - startPoint.x;
                }else if(direction == 1){
                    diskY = pt.y - startPoint.y;
                }else if(direction == 0) {
                    if (flow == 7) {
                        diskY = pt.y - startPoint.y;
                    }else{
                        diskY = startPoint.y - pt.y;
                    }
                }
                float hang;
                if(draw.isSpecialIndentInChars()){
                    hang = draw.getSpecialIndentChars();
                }else{
                    hang = DlgUtility.roundUnit(draw.getSpecialIndent()) / v;
                }

                float ghost;
                if(draw.isLeftIndentInChars()){
                    ghost = DlgUtility.roundPixels(draw.getLeftIndentChars() * v);
                }else{
                    ghost = draw.getLeftIndent();
                }
                float p = DlgUtility.roundPixels(hang * v);
                float pp = diskY + p;
                int s = draw.getSpecialType();
                // With no special indent, moving forward makes a first-line indent of diskY.
                // Moving back makes a hanging indent of the same size and shrinks the left indent
                // by it, which is refused if the left indent would go negative.
                if(s == 0){
                    if(diskY > 0){
                        p = diskY;
                        this.flipped = false;
                    }
                    else{
                        if(ghost + diskY < 0.0F) {
                            return;
                        }
                        ghost += (float) diskY;
                        p = -diskY;
                        this.flipped = true;
                    }
                }else if(s == 1){
                    if(-diskY > p){
                        float rest = p + ghost + diskY;
                        if(rest < 0.0F){
                            this.flipped = true;
                            return;
                        }
                        p = -diskY - p;
                        ghost = rest;
                        this.flipped = true;
                    }else{
                        p += (float) diskY;
                        this.flipped = false;
                    }
                }else if(s == 2){
                    if(diskY > p){
                        ghost += p;
                        p = diskY - p;
                        this.flipped = false;
                    }else{
                        if(ghost + diskY <= 0.0F){
                            this.flipped = true;
                            return;
                        }
                        ghost += (float) diskY;
                        p -= (float) diskY;
                        this.flipped = true;
                    }
                }

                // pp is the movement plus the original special indent; it must leave at least w of
                // the extent free, or the move is dropped.
                if (direction == 2) {
                    if(pp > elem.getWidth() - w)
                        return;
                }else if(direction == 1) {
                    if(pp > elem.getHeight() - w)
                        return;
                }else if(direction == 0){
                    if(flow == 7) {
                        if (pp > elem.getHeight() - w)
                            return;
                    }else {
                        if (pp > elem.getHeight() - w)
                            return;
                    }
                }

                // Pixels become characters here; a single-line paragraph keeps value -1, so its
                // left indent does not change.
                this.hangValue = DlgUtility.roundUnit(p) / v;
                this.value = DlgUtility.roundUnit(ghost);
                this.value = this.value / v;
                value = isHangItem ? value : -1.0F;
                if(direction == 2){
                    setVerticalGuide(pt.x);
                }else if(direction == 1){
                    setHorizontalGuide(pt.y);
                }else if(direction == 0){
                    if(flow == 7) {
                        setHorizontalGuide(pt.y);
                    }else {
                        setHorizontalGuide(pt.y);
                    }
                }
                view.repaint();
                break;
            }
            // Mode 6 moves the hanging marker. A pointer before the line's left edge (the
            // paragraph x minus the left inset) sets value to 0 and stops without moving the guide
            // or repainting.
            case 6:
                if (layout != null) {
                    LayoutNode just = layout.getNext();
                    boolean isHangItem = just != null;
                    int hitX = pt.x;
                    float lineLeft = r.x - left;
                    float offset = hitX - lineLeft;
                    if (offset < 0.0F) {
                        value = DlgUtility.roundUnit(0.0F);
                        value /= v;
                        break;
                    }
                    // stX and stY locate the start of the first line; the code below clamps the
                    // pointer to the outer edge of the spacing, so topGap and bottomGap are never
                    // negative.
                    float stX = r.x + layout.getX();
                    int hitY = pt.y;
                    float topGap = -1.0F;
                    float bottomGap = -1.0F;
                    if (direction == 1) {
                        float edge = r.y - before;
                        topGap = hitY - edge;
                        if (topGap < 0.0F) {
                            topGap = 0.0F;
                            hitY = (int) edge;
                        }
                    } else if (direction == 0) {
                        if (flow == 7) {
                            float edge = r.y - before;
                            topGap = hitY - edge;
                            if (topGap < 0.0F) {
                                topGap = 0.0F;
                                hitY = (int) edge;
                            }
                        } else {
                            // Here the outer edge is the bottom of the dragged line plus the space
                            // after, and the pointer is clamped to it.
                            float edge = r.y + (isHangItem ? just.getHeight() : layout.getHeight()) + after;
                            bottomGap = edge - hitY;
                            if (bottomGap < 0.0F) {
                                bottomGap = 0.0F;
                                hitY = (int) edge;
                            }
                        }
                    }
                    float stY = r.y + layout.getY();
                    float nowew = -1.0F;
                    float noww3 = -1.0F;
                    // nowew is positive when the pointer lies before the first line start, flipped
                    // records the opposite case, and noww3 is the plain movement from startPoint.
                    if (direction == 2) {
                        nowew = stX - hitX;
                        this.flipped = hitX >= stX;
                        noww3 = pt.x - startPoint.x;
                    } else if (direction == 1) {
                        offset = topGap;
                        nowew = stY - hitY;
                        this.flipped = hitY >= stY;
                        noww3 = pt.y - startPoint.y;
                    } else if (direction == 0) {
                        if (flow == 7) {
                            offset = topGap;
                            nowew = stY - hitY;
                            this.flipped = hitY >= stY;
                            noww3 = pt.y - startPoint.y;
                        } else {
                            // In this orientation the first line start is the bottom of the first
                            // line, so the sign of the comparison is reversed.
                            stY = r.y + layout.getY() + layout.getHeight();
                            offset = bottomGap;
                            nowew = hitY - stY;
                            this.flipped = stY >= hitY;
                            noww3 = startPoint.y - pt.y;
                        }
                    }
                    // The indent kind from the cell format decides, below, how a pointer past the
                    // first line start is read.
                    int change = scf.getIndentKind(elem.getElement());
                    float hangV;
                    if(draw.isSpecialIndentInChars()){
                        hangV = draw.getSpecialIndentChars();
                    }else{
                        hangV = DlgUtility.roundUnit(draw.getSpecialIndent()) / v;
                    }
                    float hangPixels = DlgUtility.roundPixels(hangV * v);
                    float leftChars;
                    if(draw.isLeftIndentInChars()){
                        leftChars = draw.getLeftIndentChars();
                    }else{
                        leftChars = DlgUtility.roundUnit(draw.getLeftIndent()) / v;
                    }
                    float leftPixels = DlgUtility.roundPixels(DlgUtility.fromCharUnits(leftChars));
                    // As in mode 5, the movement plus the current special indent must leave at
                    // least w of the extent free.
                    float noww5 = noww3 + hangPixels;
                    if(direction == 2) {
                        if(noww5 > elem.getWidth() - w){
                            return;
                        }
                    }else if(direction == 1){
                        if(noww5 > elem.getHeight() - w){
                            return;
                        }
                    }else if(direction == 0){
                        if(flow == 7) {
                            if(noww5 > elem.getHeight() - w){
                                return;
                            }
                        }else if(noww5 > elem.getHeight() - w){
                            return;
                        }
                    }
                    // With the pointer before the first line start, the distance to the paragraph
                    // edge becomes the left indent and the distance to the first line start
                    // becomes the special indent.
                    if (nowew > 0.0F) {
                        value = DlgUtility.roundUnit(offset);
                        value /= v;
                        float span = 0.0F;
                        if (direction == 2) {
                            span = stX - hitX;
                        } else if (direction == 1) {
                            span = stY - hitY;
                        } else if (direction == 0) {
                            if (flow == 7) {
                                span = stY - hitY;
                            } else {
                                span = stY - hitY;
                            }
                        }
                        hangValue = DlgUtility.roundUnit(span);
                        hangValue /= v;
                    } else {
                        if(draw.isLeftIndentInChars()){
                            value = draw.getLeftIndentChars();
                        }else{
                            value = draw.getLeftIndent();
                            value = DlgUtility.roundUnit(value);
                            value /= v;
                        }
                        float span = 0.0F;
                        if (direction == 2) {
                            span = hitX - stX;
                        } else if (direction == 1) {
                            span = hitY - stY;
                        } else if (direction == 0) {
                            if (flow == 7) {
                                span = hitY - stY;
                            } else {
                                span = stY - hitY;
                            }
                        }
                        if (change != 0 && change != 2) {
                            if (change == 1) {
                                value = DlgUtility.roundUnit(leftPixels + hangPixels);
                                value /= v;
                                hangValue = DlgUtility.roundUnit(-nowew);
                                hangValue /= v;
                                this.flipped = true;
                            }
                        } else {
                            hangValue = DlgUtility.roundUnit(span);
                            hangValue /= v;
                        }
                    }
                    // A paragraph without a second line reports -1, so commitEdit leaves its left
                    // indent as it is.
                    value = isHangItem ? value : -1.0F;
                    if(direction == 2) {
                        setVerticalGuide(hitX);
                    }else if(direction == 1){
                        setHorizontalGuide(hitY);
                    }else if(direction == 0){
                        if(flow == 7) {
                            setHorizontalGuide(hitY);
                        }else {
                            setHorizontalGuide(hitY);
                        }
                    }
                    view.repaint();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Hit-tests the pointer, given in unzoomed units, against each part of the paragraph picked by
     * currentId. On a hit it draws a short-lived highlight straight onto the editor's graphics,
     * sets the cursor and stores the handle in mode. With no hit it repaints to erase old
     * highlights and resets mode to 0. For each part the edge tests run in a fixed order, and the
     * first match wins.
     */
    public void onHandleHover(float pos, float pos2)
    {
        float scale = view.getZoom();

        LayoutElement lm = findShape(view, currentId);
        LayoutElement head = lm;
        if (head == null) return;
        if(isPlaceholder(head.getElement()))
            return;
        float x = pos * scale;
        float y = pos2 * scale;
        // Tolerance in pixels on each side of a frame edge.
        int disc = 5;
        boolean hit = false;
        // True only for the first part; the markers, the corner and the top edge are tested only
        // on it.
        boolean fast = true;

        DocumentModel model = view.getDocument();
        short direction = head.getDirection();
        while (head != null) {
            DrawSource draw = FormatUtil.getParagraphFormat(view,
                                                              view.getStyleContext(),
                                                              head.getElement());
            int current = getMode();
            // The indent width is used while a marker mode is set, matching paintMarkers.
            float v = current != 5 && current != 6
                    ? FlagUtil.getCharWidth(model, head.getStartOffset(model))
                    : LayoutUtils.getIndentWidth(model, head.getStartOffset(model));
            float hang;
            if(draw.isSpecialIndentInChars()){
                hang = draw.getSpecialIndentChars();
            }else{
                hang = DlgUtility.roundUnit(draw.getSpecialIndent()) / v;
            }
            LayoutNode new1 = head.getParent();
            float hangPixels = DlgUtility.roundPixels(hang * v);

            CellFormat format = model.getEditor();
            int flow = format.getWritingMode(
                    model.getLeafElement(head.getStartOffset(model)).getCellRef());
            if(lm.getParent().getType() == 66)
                flow = format.getWritingMode(lm.getElement().getCellRef());

            Graphics2D gs = (Graphics2D)view.getGraphics();
            // Inside a CellParagraph the parent's width is used, so the frame spans the whole
            // cell.
            float dx = head instanceof CellParagraph ? new1.getWidth() : head.getWidth();
            Bounds r = LayoutUtils.accumulateAnchorOffset(head, new Bounds());
            // r is this part and r5 its parent, both in zoomed pixels and both using the chosen
            // width.
            r.setBounds(r.x * scale, r.y * scale, dx * scale, r.height * scale);
            Bounds r5 = LayoutUtils.accumulateAnchorOffset(head.getParent(), new Bounds());
            r5.setBounds(r5.x * scale, r5.y * scale, dx * scale, r5.height * scale);

            Color old = gs.getColor();
            Stroke oldStroke = gs.getStroke();
            BasicStroke stroked = new BasicStroke(2.0F);
            gs.setColor(getSelectColor());
            gs.setStroke(stroked);

            // Merged spacing and insets of this part, scaled to pixels for the edge tests.
            LayoutElement target = cloneGeometry(head);
            float left = target.getLeftInset() * scale;
            float before = target.getSpaceBefore() * scale;
            float right = target.getRightInset() * scale;
            float after = target.getSpaceAfter() * scale;

            LayoutNode layout = head.getFirstChild();
            if (fast) {
                float px = r.x;
                float py = r.y;
                int xStart = -1, yStart = -1, xEnd = -1, yEnd = -1;
                Rectangle hangArea = null;
                int childCount = head.getChildCount();
                boolean multiLine = childCount > 1;
                // The second line, or the third child of a three-child paragraph, carries the
                // hanging marker.
                LayoutNode right1 = layout != null && multiLine ? layout.getNext() : null;
                if(childCount == 3)
                    right1 = right1.getNext();
                // Without line children, the part's own geometry stands in for the first line.
                float pos4 = layout == null ? head.getY() : layout.getY();
                float width2 = layout == null ? head.getWidth() : layout.getWidth();
                float height2 = layout == null ? head.getHeight() : layout.getHeight();
                Rectangle firstArea = null;
                // Marker hit areas are 12-pixel bands along the line, as long as the line when
                // there are several lines and half as long otherwise. Example: direction 1, line
                // width 100, scale 1 and one line give a 50 by 12 band.
                if(direction == 2){
                    xStart = (int)(px + (draw.getSpecialType() == 1 ? hangPixels : 0.0F) * scale);
                    yStart = (int)(py + pos4 * scale);
                    firstArea = new Rectangle(xStart - 6, yStart, 12, (int)(height2 * scale * (multiLine ? 1.0 : 0.5)));
                    if (right1 != null) {
                        xEnd = (int)(px + (draw.getSpecialType() == 2 ? hangPixels : 0.0F) * scale);
                        yEnd = (int)(py + right1.getY() * scale);
                        hangArea = new Rectangle(xEnd - 6, yEnd, 12, (int)(right1.getHeight() * scale));
                    }
                }else if(direction == 1){
                    xStart = (int)(px + (draw.getSpecialType() == 1 ? hangPixels : 0.0F) * scale);
                    yStart = (int)(py + pos4 * scale);
                    firstArea = new Rectangle(xStart, yStart - 6, (int)(width2 * scale * (multiLine ? 1.0 : 0.5)), 12);
                    if (right1 != null) {
                        xEnd = (int)(px + (draw.getSpecialType() == 2 ? hangPixels : 0.0F) * scale);
                        yEnd = (int)(py + right1.getY() * scale);
                        hangArea = new Rectangle(xEnd, yEnd - 6, (int)(right1.getWidth() * scale), 12);
                    }
                }else if(direction == 0){
                    if(flow == 7) {
                        xStart = (int)(px + ((draw.getSpecialType() == 1 ? hangPixels : 0.0F) + 5.0F) * scale);
                        yStart = (int)(py + pos4 * scale);
                        firstArea = new Rectangle(xStart, yStart - 6, (int)(width2 * scale * (multiLine ? 1.0 : 0.5)), 12);
                        if (right1 != null) {
                            xEnd = (int)(px + (draw.getSpecialType() == 2 ? hangPixels : 0.0F) * scale);
                            yEnd = (int)(py + right1.getY() * scale);
                            hangArea = new Rectangle(xEnd, yEnd - 6, (int)(right1.getWidth() * scale), 12);
                        }
                    }else {
                        xStart = (int)(px + (draw.getSpecialType() == 1 ? hangPixels : 0.0F) * scale);
                        // Direction 0 outside writing mode 7 puts the marker band at the bottom of
                        // the line, where paintMarkers draws its arrow.
                        yStart = (int)(py + (height2 + pos4) * scale);
                        firstArea = new Rectangle(xStart, yStart - 6, (int)(width2 * scale * (multiLine ? 1.0 : 0.5)), 12);
                        if (right1 != null) {
                            xEnd = (int)(px + (draw.getSpecialType() == 2 ? hangPixels : 0.0F) * scale);
                            yEnd = (int)(py + (right1.getHeight() + right1.getY()) * scale);
                            hangArea = new Rectangle(xEnd, yEnd - 6, (int)(right1.getWidth() * scale), 12);
                        }
                    }
                }
                // On the first-line marker, the arrow and a line along the band are redrawn in the
                // select colour, mode 5 is set and the method stops.
                if (firstArea.contains(x, y)) {
                    gs.setColor(getSelectColor());
                    int[] poly1x = null;
                    int[] poly1y = null;
                    if(direction == 2){
                        poly1x = new int[] { xStart + 2, xStart + 2, xStart, xStart - 2, xStart - 2 };
                        poly1y = new int[] { yStart, yStart + 12, yStart + 13, yStart + 12, yStart };
                        gs.drawLine(xStart, yStart + 13, xStart, yStart + firstArea.height - 1);
                    }else if(direction == 1){
                        int len = (int)((width2 + 1.0F) * scale);
                        poly1x = new int[] { xStart + len, xStart + len - 12, xStart + len - 13, xStart + len - 12, xStart + len };
                        poly1y = new int[] { yStart + 2, yStart + 2, yStart, yStart - 2, yStart - 2 };
                        gs.drawLine(xStart + len - 13, yStart, xStart - 1, yStart);
                    }else if(direction == 0){
                        if(flow == 7) {
                            int len = (int)((width2 + 1.0F) * scale);
                            poly1x = new int[] { xStart, xStart + 12, xStart + 13, xStart + 12, xStart };
                            poly1y = new int[] { yStart + 2, yStart + 2, yStart, yStart - 2, yStart - 2 };
                            gs.drawLine(xStart + 13, yStart, xStart + len + 1, yStart);
                        }else {
                            int len = (int)((width2 + 1.0F) * scale);
                            poly1x = new int[] { xStart, xStart + 12, xStart + 13, xStart + 12, xStart };
                            poly1y = new int[] { yStart + 2, yStart + 2, yStart, yStart - 2, yStart - 2 };
                            gs.drawLine(xStart + 13, yStart, xStart + len + 1, yStart);
                        }
                    }
                    arrowStart = new Polygon(poly1x, poly1y, 5);
                    gs.draw(arrowStart);
                    PointerState pointer = view.getMarker().getPointerState();
                    if(direction == 2){
                        pointer.getHitState().setCursorKind(100);
                    }else if(direction == 1){
                        pointer.getHitState().setCursorKind(1008);
                    }else if(direction == 0){
                        if(flow == 7) {
                            pointer.getHitState().setCursorKind(1006);
                        }else {
                            pointer.getHitState().setCursorKind(1006);
                        }
                    }
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(5);
                    gs.setColor(old);
                    gs.setStroke(oldStroke);
                    return;
                }
                // On the hanging marker it does the same, with mode 6.
                if (hangArea != null && hangArea.contains(x, y)) {
                    gs.setColor(getSelectColor());
                    int[] poly1x = null;
                    int[] poly1y = null;
                    if(direction == 2){
                        poly1x = new int[] { xEnd + 2, xEnd + 2, xEnd, xEnd - 2, xEnd - 2 };
                        poly1y = new int[] { yEnd, yEnd + 12, yEnd + 13, yEnd + 12, yEnd };
                        // The guide line for the hanging marker runs from the arrow down to the
                        // bottom of the part.
                        gs.drawLine(xEnd, yEnd + 13, xEnd, yEnd + (int)(r.height - right1.getY() * scale) - 1);
                    }else if(direction == 1){
                        int len = (int)((right1.getWidth() + 1.0F) * scale);
                        poly1x = new int[] { xEnd + len, xEnd + len, xEnd + len - 12, xEnd + len - 13, xEnd + len - 12 };
                        poly1y = new int[] { yEnd + 2, yEnd - 2, yEnd - 2, yEnd, yEnd + 2 };
                        gs.drawLine(xEnd + len - 13, yEnd, xEnd - (int)(lm.getLeftInset() * scale), yEnd);
                    }else if(direction == 0){
                        if(flow == 7) {
                            int len = (int)((right1.getWidth() + 1.0F) * scale);
                            poly1x = new int[] { xEnd + len - 13, xEnd + len - 13, xEnd + len - 1, xEnd + len, xEnd + len - 1 };
                            poly1y = new int[] { yEnd + 2, yEnd - 2, yEnd - 2, yEnd, yEnd + 2 };
                            gs.drawLine(xEnd + len, yEnd, xEnd + len + (int)((lm.getRightInset() - 5.0F) * scale), yEnd);
                        }else {
                            int len = (int)((right1.getWidth() + lm.getRightInset()) * scale);
                            poly1x = new int[] { xEnd, xEnd + 12, xEnd + 13, xEnd + 12, xEnd };
                            poly1y = new int[] { yEnd + 2, yEnd + 2, yEnd, yEnd - 2, yEnd - 2 };
                            gs.drawLine(xEnd + 13, yEnd, xEnd + len, yEnd);
                        }
                    }
                    arrowEnd = new Polygon(poly1x, poly1y, 5);
                    gs.draw(arrowEnd);
                    PointerState pointer = view.getMarker().getPointerState();
                    if(direction == 2){
                        pointer.getHitState().setCursorKind(101);
                    }else if(direction == 1){
                        pointer.getHitState().setCursorKind(1009);
                    }else if(direction == 0){
                        if(flow == 7) {
                            pointer.getHitState().setCursorKind(1007);
                        }else {
                            pointer.getHitState().setCursorKind(1007);
                        }
                    }
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(6);
                    gs.setColor(old);
                    gs.setStroke(oldStroke);
                    return;
                }
            }

            // head moves to the next part before the edge tests, so last is true only for the
            // final part, and the space-after edge is tested only there.
            head = (LayoutElement)head.getNextPart();
            boolean last = head == null;
            // Clips the part at its parent's bottom when the spacing would run past it and the
            // parent has a height.
            if (r.y + r.height + after > r5.y + r5.height && r5.height > 0.0F)
                r.height = r5.y + r5.height - r.y - after;

            // Direction 2 order: top-right corner (mode 7), left edge (3), top edge (1, first part
            // only), right edge (4), bottom edge (2, last part only). Each match draws that edge
            // in the select colour.
            if (direction == 2) {
                if (x >= r.x + r.width - 12.0F && x <= r.x + r.width + 12.0F && y >= r.y - before - 12.0F
                        && y <= r.y - before + 12.0F && fast) {
                    view.getMarker().getPointerState().getHitState().setCursorKind(1);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(7);
                    hit = true;
                } else if (x >= r.x - disc && x < r.x + disc && y >= r.y - before && y <= r.y + r.height + after) {
                    gs.drawLine((int) r.x, (int)(r.y - before + 1.0F), (int) r.x,
                            (int)(r.y + r.height + after - 1.0F));
                    view.getMarker().getPointerState().getHitState().setCursorKind(99);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(3);
                    hit = true;
                } else if (x >= r.x && x <= r.x + r.width && y >= r.y - disc - before && y <= r.y + disc - before && fast) {
                    int yy = (int)(r.y - before);
                    gs.drawLine((int) r.x + 1, yy, (int)(r.x + r.width) - 12, yy);
                    view.getMarker().getPointerState().getHitState().setCursorKind(98);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(1);
                    hit = true;
                } else if (x >= r.x + r.width - disc && x < r.x + r.width + disc && y >= r.y - before
                        && y <= r.y + r.height + after) {
                    int xx = (int)(r.x + r.width);
                    gs.drawLine(xx, (int)(r.y - before) + 12, xx, (int)(r.y + r.height + after - 1.0F));
                    view.getMarker().getPointerState().getHitState().setCursorKind(99);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(4);
                    hit = true;
                } else if (x >= r.x && x <= r.x + r.width && y >= r.y + r.height - disc + after
                        && y <= r.y + r.height + disc + after && last) {
                    int yy = (int)(r.y + r.height + after - 1.0F);
                    gs.drawLine((int) r.x + 1, yy, (int)(r.x + r.width - 1.0F), yy);
                    view.getMarker().getPointerState().getHitState().setCursorKind(98);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(2);
                    hit = true;
                }
            } else if (direction == 1) {
                // Direction 1 order: bottom-right corner past the right inset (7), left edge less
                // its inset (2), top edge (3), right edge plus its inset (1), bottom edge (4, last
                // part only); the corner icon's size sets the corner area.
                if (x >= r.x + r.width + right - cornerIcon.getWidth(null) / 2 && x <= r.x + r.width + right + cornerIcon.getWidth(null) / 2
                        && y >= r.y + r.height - cornerIcon.getWidth(null) / 2 && y <= r.y + r.height + cornerIcon.getWidth(null) / 2
                        && fast) {
                    view.getMarker().getPointerState().getHitState().setCursorKind(1);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(7);
                    hit = true;
                } else if (x >= r.x - disc - left && x < r.x + disc - left && y >= r.y && y <= r.y + r.height + before + after) {
                    gs.drawLine((int)(r.x - left), (int)(r.y + 1.0F), (int)(r.x - left),
                            (int)(r.y + r.height - 1.0F));
                    view.getMarker().getPointerState().getHitState().setCursorKind(99);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(2);
                    hit = true;
                } else if (x >= r.x - before && x <= r.x + r.width && y >= r.y - disc && y <= r.y + disc && fast) {
                    int yy = (int) r.y;
                    gs.drawLine((int)(r.x - left + 1.0F) + 1, yy, (int)(r.x + r.width + right), yy);
                    view.getMarker().getPointerState().getHitState().setCursorKind(98);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(3);
                    hit = true;
                } else if (x >= r.x + r.width - disc + right && x < r.x + r.width + disc + right && y >= r.y
                        && y <= r.y + r.height - cornerIcon.getHeight(null) / 2) {
                    int xx = (int)(r.x + r.width);
                    gs.drawLine((int)(xx + right), (int) r.y + 1, (int)(xx + right),
                            (int)(r.y + r.height - cornerIcon.getHeight(null) / 2 - 1.0F));
                    view.getMarker().getPointerState().getHitState().setCursorKind(99);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(1);
                    hit = true;
                } else if (x >= r.x - left && x <= r.x + r.width + right - cornerIcon.getWidth(null) / 2 && y >= r.y + r.height - disc
                        && y <= r.y + r.height + disc && last) {
                    int yy = (int)(r.y + r.height);
                    gs.drawLine((int)(r.x - left + 1.0F) + 1, yy,
                            (int)(r.x + r.width + right - cornerIcon.getWidth(null) / 2 - 1.0F), yy);
                    view.getMarker().getPointerState().getHitState().setCursorKind(98);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(4);
                    hit = true;
                }
            } else if (direction == 0) {
                // Direction 0 with writing mode 7: corner at the right inset on the bottom (7),
                // then left edge (1), top (3), right (2), and bottom (4, last part only).
                if (flow == 7) {
                    if (x >= r.x + right - cornerIcon.getWidth(null) / 2 && x <= r.x + right + cornerIcon.getWidth(null) / 2
                            && y >= r.y + r.height - cornerIcon.getWidth(null) / 2 && y <= r.y + r.height + cornerIcon.getWidth(null) / 2
                            && fast) {
                        view.getMarker().getPointerState().getHitState().setCursorKind(1);
                        view.getMarker().getCursorUpdater().updateCursor();
                        setMode(7);
                        hit = true;
                    } else if (x >= r.x - disc - left && x < r.x + disc - left && y >= r.y
                            && y <= r.y + r.height + before + after) {
                        gs.drawLine((int)(r.x - left), (int)(r.y + 1.0F), (int)(r.x - left),
                                (int)(r.y + r.height - cornerIcon.getHeight(null) / 2 - 1.0F));
                        view.getMarker().getPointerState().getHitState().setCursorKind(99);
                        view.getMarker().getCursorUpdater().updateCursor();
                        setMode(1);
                        hit = true;
                    } else if (x >= r.x - before && x <= r.x + r.width && y >= r.y - disc && y <= r.y + disc && fast) {
                        int yy = (int) r.y;
                        gs.drawLine((int)(r.x - left + 1.0F) + 1, yy, (int)(r.x + r.width + right) - 1, yy);
                        view.getMarker().getPointerState().getHitState().setCursorKind(98);
                        view.getMarker().getCursorUpdater().updateCursor();
                        setMode(3);
                        hit = true;
                    } else if (x >= r.x + r.width - disc + right && x < r.x + r.width + disc + right && y >= r.y
                            && y <= r.y + r.height - cornerIcon.getHeight(null) / 2) {
                        int xx = (int)(r.x + r.width);
                        gs.drawLine((int)(xx + right), (int) r.y + 1, (int)(xx + right),
                                (int)(r.y + r.height - 1.0F));
                        view.getMarker().getPointerState().getHitState().setCursorKind(99);
                        view.getMarker().getCursorUpdater().updateCursor();
                        setMode(2);
                        hit = true;
                    } else if (x >= r.x - left && x <= r.x + r.width + right + cornerIcon.getWidth(null) / 2
                            && y >= r.y + r.height - disc && y <= r.y + r.height + disc && last) {
                        int yy = (int)(r.y + r.height);
                        gs.drawLine((int)(r.x - left + cornerIcon.getWidth(null) / 2), yy,
                                (int)(r.x + r.width + right - 1.0F), yy);
                        view.getMarker().getPointerState().getHitState().setCursorKind(98);
                        view.getMarker().getCursorUpdater().updateCursor();
                        setMode(4);
                        hit = true;
                    }
                } else if (x >= r.x - left - cornerIcon.getWidth(null) / 2 && x <= r.x - left + cornerIcon.getWidth(null) / 2
                        && y >= r.y - cornerIcon.getWidth(null) / 2 && y <= r.y + cornerIcon.getWidth(null) / 2 && fast) {
                    // Direction 0 with any other writing mode: top-left corner (7), then left edge
                    // (1), top (4), right (2), and bottom (3, last part only).
                    view.getMarker().getPointerState().getHitState().setCursorKind(1);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(7);
                    hit = true;
                } else if (x >= r.x - disc - left && x < r.x + disc - left && y >= r.y && y <= r.y + r.height) {
                    gs.drawLine((int)(r.x - left), (int)(r.y + 12.0F), (int)(r.x - left),
                            (int)(r.y + r.height - 1.0F));
                    view.getMarker().getPointerState().getHitState().setCursorKind(99);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(1);
                    hit = true;
                } else if (x >= r.x - 12.0F && x <= r.x + r.width && y >= r.y - disc && y <= r.y + disc && fast) {
                    int yy = (int) r.y;
                    gs.drawLine((int)(r.x - left + 12.0F), yy, (int)(r.x + r.width + right), yy);
                    view.getMarker().getPointerState().getHitState().setCursorKind(98);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(4);
                    hit = true;
                } else if (x >= r.x + r.width + right - disc && x < r.x + r.width + right + disc && y >= r.y
                        && y <= r.y + r.height) {
                    int xx = (int)(r.x + r.width);
                    gs.drawLine((int)(xx + right), (int) r.y + 1, (int)(xx + right), (int)(r.y + r.height - 1.0F));
                    view.getMarker().getPointerState().getHitState().setCursorKind(99);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(2);
                    hit = true;
                } else if (x >= r.x && x <= r.x + r.width && y >= r.y + r.height - disc && y <= r.y + r.height + disc
                        && last) {
                    int yy = (int)(r.y + r.height);
                    gs.drawLine((int)(r.x - left + 1.0F) + 1, yy, (int)(r.x + r.width + right - 1.0F), yy);
                    view.getMarker().getPointerState().getHitState().setCursorKind(98);
                    view.getMarker().getCursorUpdater().updateCursor();
                    setMode(3);
                    hit = true;
                }
            }
            // Later parts skip the marker, corner and top-edge tests; a match on a later part
            // replaces the mode set by an earlier one.
            fast = false;
            gs.setColor(old);
            gs.setStroke(oldStroke);
        }
        // The repaint wipes any highlight left by an earlier hover.
        if(!hit){
            view.repaint();
            view.getMarker().getPointerState().getHitState().setCursorKind(1);
            view.getMarker().getCursorUpdater().updateCursor();
            setMode(0);
        }
    }

    /**
     * Called on release. After a real drag it builds a paragraph format from value, hangValue and
     * flipped, applies it through the format handler and posts it to the IME secondary handler.
     * Returns true whenever a handle was picked, so the caller can treat the release as handled,
     * and false otherwise.
     */
    public boolean commitEdit(Point point) {
        int mode = getMode();
        if (mode != 0 && dragging) {
            LayoutElement layout = findShape(view, currentId);
            // A paragraph that cannot be found, or a placeholder paragraph, gets no change.
            if (layout == null || isPlaceholder(layout.getElement()))
                return true;

            DocumentModel i = layout.getDocument();
            float v = FlagUtil.getCharWidth(i, layout.getStartOffset(i));
            switch (mode) {
            // Writes the space before in lines. When a previous paragraph exists, its space after
            // is zeroed in the same call, because cloneGeometry already folded it into the dragged
            // value; the range array carries that paragraph's offsets.
            case 1: {
                DrawSource elem = new DrawSource();
                elem.setParagraphFormat(true);
                elem.setSpaceBefore(value);
                elem.setSpaceBeforeInLines(true);
                elem.setSpaceBeforeChanged(true);
                if(layout.getPrevious() != null) {
                    TextRun textRun = layout.getPrevious().getAnchorInfo();
                    long start = textRun.getStartOffset(i);
                    long end = textRun.getEndOffset(i);
                    DrawSource dac = new DrawSource();
                    dac.setParagraphFormat(true);
                    dac.setSpaceAfter(0.0F);
                    dac.setSpaceAfterInLines(true);
                    dac.setSpaceAfterChanged(true);
                    ((FormatController)view.getFormatHandler()).applyParagraphFormats(view, view.mainControl.getMediator(), elem, dac, (new long[] {1L, 0L, start, end}));
                }else{
                    view.getFormatHandler().applyParagraphFormat(view, view.mainControl.getMediator(), elem);
                }
                ((DocumentPane)view).getImeSecondary().postFormat(2, elem);
                dragging = false;
                dragPending = false;
                view.repaint();
                break;
            }
            // Writes the space after in lines, zeroing the next paragraph's space before for the
            // same reason.
            case 2: {
                DrawSource elem = new DrawSource();
                elem.setParagraphFormat(true);
                elem.setSpaceAfter(value);
                elem.setSpaceAfterInLines(true);
                elem.setSpaceAfterChanged(true);
                if(layout.getNext() != null) {
                    TextRun textRun = layout.getNext().getAnchorInfo();
                    long start = textRun.getStartOffset(i);
                    long end = textRun.getEndOffset(i);
                    DrawSource dac = new DrawSource();
                    dac.setParagraphFormat(true);
                    dac.setSpaceBefore(0.0F);
                    dac.setSpaceBeforeInLines(true);
                    dac.setSpaceBeforeChanged(true);
                    ((FormatController)view.getFormatHandler()).applyParagraphFormats(view, view.mainControl.getMediator(), elem, dac, (new long[] {1L, 0L, start, end}));
                }else{
                    view.getFormatHandler().applyParagraphFormat(view, view.mainControl.getMediator(), elem);
                }
                ((DocumentPane)view).getImeSecondary().postFormat(2, elem);
                dragging = false;
                dragPending = false;
                view.repaint();
                break;
            }
            // Left indent, written in characters.
            case 3: {
                DrawSource elem = new DrawSource();
                elem.setParagraphFormat(true);
                elem.setLeftIndentInChars(true);
                elem.setLeftIndentChanged(true);
                elem.setLeftIndent(value);
                view.getFormatHandler().applyParagraphFormat(view, view.mainControl.getMediator(), elem);
                ((DocumentPane)view).getImeSecondary().postFormat(2, elem);
                dragging = false;
                dragPending = false;
                view.repaint();
                break;
            }
            // Right indent, written in characters.
            case 4: {
                DrawSource elem = new DrawSource();
                elem.setParagraphFormat(true);
                elem.setRightIndentInChars(true);
                elem.setRightIndentChanged(true);
                elem.setRightIndent(value);
                view.getFormatHandler().applyParagraphFormat(view, view.mainControl.getMediator(), elem);
                ((DocumentPane)view).getImeSecondary().postFormat(2, elem);
                dragging = false;
                dragPending = false;
                view.repaint();
                break;
            }
            // Both marker modes. The left indent is written only when value is not -1 and differs
            // from the current left indent in characters. The special indent and its type are
            // written every time: type 2 when flipped, 1 otherwise.
            case 5:
            case 6: {
                DrawSource elem = new DrawSource();
                elem.setParagraphFormat(true);
                DrawSource draws = FormatUtil.getParagraphFormat(view,
                                                                  view.getStyleContext(),
                                                                  layout.getElement());
                float dx;
                if(draws.isLeftIndentInChars()){
                    dx = DlgUtility.roundPixels(DlgUtility.fromCharUnits(draws.getLeftIndentChars()));
                }else{
                    dx = draws.getLeftIndent();
                }
                // Current left indent in characters, for the comparison. Example: 40 pixels with a
                // character width of 10 gives 4, so a value of 4 writes no left indent.
                float px = DlgUtility.roundUnit(dx) / v;
                if (value >= 0.0F && value != px) {
                    elem.setLeftIndentInChars(true);
                    elem.setLeftIndentChanged(true);
                    elem.setLeftIndent(value);
                }
                elem.setSpecialIndentInChars(true);
                elem.setSpecialIndentChanged(true);
                elem.setSpecialIndent(hangValue);
                elem.setSpecialTypeChanged(true);
                elem.setSpecialType(this.flipped ? 2 : 1);
                view.getFormatHandler().applyParagraphFormat(view, view.mainControl.getMediator(), elem);
                ((DocumentPane)view).getImeSecondary().postFormat(2, elem);
                dragging = false;
                dragPending = false;
                break;
            }
            default:
                break;
            }
        }
        // A press on a handle without movement clears the flags and repaints, with no format
        // change.
        if (mode != 0 && dragPending) {
            dragging = false;
            dragPending = false;
            view.repaint();
            return true;
        }

        // Resets the cursor; this is reached after a committed drag and on a plain release.
        view.getMarker().getPointerState().getHitState().setCursorKind(1);
        view.getMarker().getCursorUpdater().updateCursor();
        if (mode != 0)
            return true;
        return false;
    }

    /**
     * Paints the overlay: an indent box for each part of the picked paragraph, then, while a
     * handle drag is pending or running, a dark label with the dragged value near the guide, and
     * last the guide line itself.
     */
    public void paintMeasurements(Graphics g) {
        LayoutElement head = findShape(view, currentId);
        LayoutElement layout = head;
        boolean b = true;
        while (layout != null) {
            // The first part gets the embedding flag (corner and top edge image), and the final
            // part the back flag (bottom edge image).
            LayoutNode new1 = layout.getNextPart();
            paintIndentBox(g, layout, b, new1 == null);
            b = false;
            layout = (LayoutElement)new1;
        }
        if (getMode() == 0)
            return;
        // No label or guide is drawn before a press on a handle.
        if (!dragPending && !dragging)
            return;

        DocumentModel upd = view.getDocument();
        float scale = view.getZoom();

        Color oldClr = g.getColor();
        Color frm = new Color(52, 57, 53);
        g.setColor(frm);

        String str = "";

        int mode0000 = getMode();
        // Label anchor: the midpoint of the guide, converted to zoomed pixels.
        int yMid = (int)((lineStart.y + lineEnd.y) * scale) / 2;
        int xMid = (int)((lineStart.x + lineEnd.x) * scale) / 2;
        // Two decimals; for example, 1.5 becomes 1.50.
        DecimalFormat strs = new DecimalFormat("0.00");
        String sVale = strs.format(value);

        Font f = g.getFont();
        int fontSize = g.getFont().getSize();
        // The font is scaled by the zoom, so the label keeps its size relative to the page.
        g.setFont(new Font(f.getFontName(), Font.PLAIN, (int)(fontSize * scale)));

        short direction = head.getDirection();
        CellFormat scf = upd.getEditor();
        int indent = scf.getWritingMode(upd.getLeafElement(head.getStartOffset(upd)).getCellRef());
        if(head.getParent().getType() == 66)
             indent = scf.getWritingMode(head.getElement().getCellRef());

        float v = FlagUtil.getCharWidth(upd, head.getStartOffset(view.getDocument()));
        float xStart = head.getX();
        float yStart = head.getY();
        // xStart and yStart become the part's absolute unzoomed position by adding up the ancestor
        // offsets.
        for (LayoutNode chdHead = head.getParent(); chdHead != null; chdHead = chdHead.getParent()) {
            xStart += chdHead.getX();
            yStart += chdHead.getY();
        }
        LayoutNode firstLine = head.getFirstChild();
        int childCount = head.getChildCount();
        // snP is the x offset of the hanging line, used to place the left-indent label for
        // direction 0 outside writing mode 7.
        LayoutNode layoutChd = childCount > 1 ? firstLine.getNext() : null;
        if (childCount == 3)
            layoutChd = layoutChd.getNext();
        float snP = 0.0F;
        if(layoutChd != null){
            snP = layoutChd.getX();
        }
        // Label padding and offset: 10 and 15 pixels, scaled by the zoom.
        int ywqjIT = (int)(10.0F * scale);
        int ywqjLIT = (int)(15.0F * scale);
        // Space-before label: the text up to the parenthesis, the spacing word, and the value in
        // lines. Direction 2 draws it above the guide; the other directions draw it rotated 90
        // degrees beside the paragraph's middle.
        if (mode0000 == 1) {
            int idxs = "段前(B)".indexOf("(");
            String str01 = "段前(B)";
            String str1 = str + (idxs < 0 ? str01 : str01.substring(0, idxs)) +
                          "间距" + ":" + sVale + " 行";
            Rectangle strBound = g.getFontMetrics()
                    .getStringBounds(str1, null)
                    .getBounds();
            if(direction == 2) {
                g.fillRect(xMid - strBound.width / 2 - 5, yMid - strBound.height - ywqjLIT,
                        strBound.width + ywqjIT, strBound.height + ywqjIT);
                g.setColor(new Color(203, 198, 202));
                g.drawString(str1, xMid - strBound.width / 2, yMid - ywqjLIT);
            }else if(direction == 1){
                // Position along the rotated axis: the middle of the content height, spacing
                // excluded, scaled by the zoom.
                int przx = (int)((yStart + (head.getHeight() - head.getSpaceBefore() - head.getSpaceAfter()) / 2.0F) * scale);
                g.fillRect(xMid + 5, przx - strBound.height - ywqjIT,
                           strBound.height + ywqjIT, strBound.width + ywqjIT);
                g.setColor(new Color(203, 198, 202));
                Font f1 = g.getFont();
                AffineTransform pAt = new AffineTransform();
                pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                g.setFont(f1.deriveFont(pAt));
                g.drawString(str1, xMid + ywqjLIT, przx - strBound.height / 2 - ywqjLIT);
                g.setFont(f1);
            } else if(direction == 0){
                if(indent == 7) {
                    int przx = (int)((yStart + (head.getHeight() - head.getSpaceBefore() - head.getSpaceAfter()) / 2.0F) * scale);
                    g.fillRect(xMid - strBound.width / 2 + 5, przx - strBound.height - ywqjIT,
                            strBound.height + ywqjIT, strBound.width + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    Font f1 = g.getFont();
                    AffineTransform pAt = new AffineTransform();
                    pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                    g.setFont(f1.deriveFont(pAt));
                    g.drawString(str1, xMid - strBound.width / 2 + ywqjLIT, przx - strBound.height / 2 - ywqjLIT);
                    g.setFont(f1);
                }else {
                    int przx = (int)((yStart + (head.getHeight() - head.getSpaceBefore() - head.getSpaceAfter()) / 2.0F) * scale);
                    g.fillRect(xMid - strBound.height - ywqjLIT, przx - strBound.height - ywqjIT,
                            strBound.height + ywqjIT, strBound.width + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    Font f1 = g.getFont();
                    AffineTransform pAt = new AffineTransform();
                    pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                    g.setFont(f1.deriveFont(pAt));
                    g.drawString(str1, xMid - strBound.height / 2 - ywqjLIT, przx - strBound.height / 2 - ywqjLIT);
                    g.setFont(f1);
                }
            }
            g.setColor(oldClr);
        }
        else if (mode0000 == 2) {
            // Space-after label; the cut position comes from the space-before string, which has
            // the same length, so the cut falls in the same place.
            int idxs = "段前(B)".indexOf("(");
            String str01 = "段后(E)";
            String str1 = str + (idxs < 0 ? str01 : str01.substring(0, idxs)) +
                          "间距" + ":" + sVale + " 行";
            Rectangle strBound = g.getFontMetrics()
                    .getStringBounds(str1, null)
                    .getBounds();
            if(direction == 2) {
                g.fillRect(xMid - strBound.width / 2 - 5, yMid + 5,
                        strBound.width + ywqjIT, strBound.height + ywqjIT);
                g.setColor(new Color(203, 198, 202));
                g.drawString(str1, xMid - strBound.width / 2, yMid + strBound.height + 6);
            }else if(direction == 1){
                int przx = (int)((yStart + (head.getHeight() - head.getSpaceBefore() - head.getSpaceAfter()) / 2.0F) * scale);
                g.fillRect(xMid - strBound.height - ywqjLIT, przx - strBound.height - ywqjIT,
                        strBound.height + ywqjIT, strBound.width + ywqjIT);
                g.setColor(new Color(203, 198, 202));
                Font f1 = g.getFont();
                AffineTransform pAt = new AffineTransform();
                pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                g.setFont(f1.deriveFont(pAt));
                g.drawString(str1, xMid - strBound.height / 2 - ywqjLIT, przx - strBound.height / 2 - ywqjLIT);
                g.setFont(f1);
            }else if(direction == 0){
                if(indent == 7) {
                    int przx = (int)((yStart + (head.getHeight() - head.getSpaceBefore() - head.getSpaceAfter()) / 2.0F) * scale);
                    g.fillRect(xMid + strBound.height / 2 + 5, przx - strBound.height - ywqjIT,
                            strBound.height + ywqjIT, strBound.width + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    Font f1 = g.getFont();
                    AffineTransform pAt = new AffineTransform();
                    pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                    g.setFont(f1.deriveFont(pAt));
                    g.drawString(str1, xMid + strBound.height / 2 + ywqjLIT, przx - strBound.height / 2 - ywqjLIT);
                    g.setFont(f1);
                }else {
                    int przx = (int)((yStart + (head.getHeight() - head.getSpaceBefore() - head.getSpaceAfter()) / 2.0F) * scale);
                    g.fillRect(xMid + 5, przx - strBound.height - ywqjIT,
                            strBound.height + ywqjIT, strBound.width + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    Font f1 = g.getFont();
                    AffineTransform pAt = new AffineTransform();
                    pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                    g.setFont(f1.deriveFont(pAt));
                    g.drawString(str1, xMid + ywqjLIT, przx - strBound.height / 2 - ywqjLIT);
                    g.setFont(f1);
                }
            }
            g.setColor(oldClr);
        }
        else if (mode0000 == 3) {
            // Left-indent label in characters, placed beside the guide and rotated for directions
            // other than 2.
            if(head == null)
                return;
            Bounds s = LayoutUtils.accumulateAnchorOffset(head, new Bounds());
            s.setBounds(s.x * scale, s.y * scale, s.width * scale, s.height * scale);
            int idXs = "左(L)".indexOf("(");
            String cuts = "左(L)";
            String str1 = str + (idXs < 0 ? cuts : cuts.substring(0, idXs)) + "缩进:" + sVale;
            str1 += "字符";
            Rectangle strBound = g.getFontMetrics()
                    .getStringBounds(str1, null)
                    .getBounds();
            if(direction == 2) {
                int idx2 = (int)((yStart + head.getSpaceBefore()) * scale);
                g.fillRect(xMid - strBound.width - ywqjLIT, idx2, strBound.width + ywqjIT,
                        strBound.height + ywqjIT);
                g.setColor(new Color(203, 198, 202));
                g.drawString(str1, xMid - strBound.width - ywqjIT, idx2 + ywqjIT + strBound.height / 2);
            }else if(direction == 1){
                // Middle of the content width, insets excluded, in zoomed pixels.
                int przx = (int)((xStart + (head.getWidth() - head.getLeftInset() - head.getRightInset()) / 2.0F) * scale);
                g.fillRect(przx - strBound.height / 2, yMid - strBound.width - ywqjLIT,
                       strBound.height + ywqjIT, strBound.width + ywqjIT);
                g.setColor(new Color(203, 198, 202));
                Font f1 = g.getFont();
                AffineTransform pAt = new AffineTransform();
                pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                g.setFont(f1.deriveFont(pAt));
                g.drawString(str1, przx - strBound.height / 2 + ywqjIT, yMid - strBound.width - ywqjIT);
                g.setFont(f1);
            }else if(direction == 0){
                if(indent == 7) {
                    int przx = (int)((xStart + (head.getWidth() - head.getLeftInset() - head.getRightInset()) / 2.0F) * scale);
                    g.fillRect(przx - strBound.height / 2, yMid - strBound.width - ywqjLIT,
                            strBound.height + ywqjIT, strBound.width + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    Font f1 = g.getFont();
                    AffineTransform pAt = new AffineTransform();
                    pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                    g.setFont(f1.deriveFont(pAt));
                    g.drawString(str1, przx - strBound.height / 2 + ywqjIT, yMid - strBound.width - ywqjIT);
                    g.setFont(f1);
                }else {
                    int przx = (int)((xStart + (head.getWidth() - head.getLeftInset() - head.getRightInset()) / 2.0F) * scale);
                    g.fillRect(przx - strBound.height / 2, yMid + 5,
                            strBound.height + ywqjIT, strBound.width + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    Font f1 = g.getFont();
                    AffineTransform pAt = new AffineTransform();
                    pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                    g.setFont(f1.deriveFont(pAt));
                    g.drawString(str1, przx - strBound.height / 2 + ywqjIT, yMid + ywqjIT);
                    g.setFont(f1);
                }
            }
            g.setColor(oldClr);
        }
        else if (mode0000 == 4) {
            // Right-indent label, mirroring the left-indent label on the other side of the guide.
            if(head == null)
                return;
            Bounds s = LayoutUtils.accumulateAnchorOffset(head, new Bounds());
            s.setBounds(s.x * scale, s.y * scale, s.width * scale, s.height * scale);
            int idXs = "右(R)".indexOf("(");
            String cuts = "右(R)";
            String str1 = str + (idXs < 0 ? cuts : cuts.substring(0, idXs)) + "缩进:" + sVale;
            str1 += "字符";
            Rectangle strBound = g.getFontMetrics()
                    .getStringBounds(str1, null).getBounds();
            if(direction == 2) {
                g.fillRect(xMid + 5, (int)(s.y + s.height / 2.0F) - strBound.height / 2 - 5,
                        strBound.width + ywqjIT, strBound.height + ywqjIT);
                g.setColor(new Color(203, 198, 202));
                g.drawString(str1, xMid + ywqjIT,
                        (int)(s.y + s.height / 2.0F) - strBound.height / 2 + ywqjIT);
            }else if(direction == 1){
                int przx = (int)((xStart + (head.getWidth() - head.getLeftInset() - head.getRightInset()) / 2.0F) * scale);
                g.fillRect(przx - strBound.height / 2, yMid + 5,
                        strBound.height + ywqjIT, strBound.width + ywqjIT);
                g.setColor(new Color(203, 198, 202));
                Font f1 = g.getFont();
                AffineTransform pAt = new AffineTransform();
                pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                g.setFont(f1.deriveFont(pAt));
                g.drawString(str1, przx - strBound.height / 2 + ywqjIT, yMid + ywqjIT);
                g.setFont(f1);
            }else if(direction == 0){
                if(indent == 7) {
                    int przx = (int)((xStart + (head.getWidth() - head.getLeftInset() - head.getRightInset()) / 2.0F) * scale);
                    g.fillRect(przx - strBound.height / 2, yMid + 5,
                            strBound.height + ywqjIT, strBound.width + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    Font f1 = g.getFont();
                    AffineTransform pAt = new AffineTransform();
                    pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                    g.setFont(f1.deriveFont(pAt));
                    g.drawString(str1, przx - strBound.height / 2 + ywqjIT, yMid + ywqjIT);
                    g.setFont(f1);
                }else {
                    int przx = (int)((xStart + (head.getWidth() - head.getLeftInset() - head.getRightInset()) / 2.0F) * scale);
                    g.fillRect(przx - strBound.height / 2, yMid - strBound.width - ywqjLIT,
                            strBound.height + ywqjIT, strBound.width + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    Font f1 = g.getFont();
                    AffineTransform pAt = new AffineTransform();
                    pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                    g.setFont(f1.deriveFont(pAt));
                    g.drawString(str1, przx - strBound.height / 2 + ywqjIT, yMid - strBound.width - ywqjIT);
                    g.setFont(f1);
                }
            }
            g.setColor(oldClr);
        }
        else if (mode0000 == 5 || mode0000 == 6) {
            // Marker modes: a special-indent label whose wording depends on flipped, then a
            // left-indent label only when value is not -1.
            if(head == null)
                return;
            Bounds s = LayoutUtils.accumulateAnchorOffset(head, new Bounds());
            s.setBounds(s.x * scale, s.y * scale, s.width * scale, s.height * scale);
            String str1;
            if(flipped)
                str1 = "悬挂缩进";
            else
                str1 = "首行缩进";

            if(hangValue >= 0.0F) {
                String hangText = strs.format(hangValue);
                String label = str1 + ": " + hangText + "字符";
                Rectangle rsRect = g.getFontMetrics().getStringBounds(label, null).getBounds();
                if(direction == 2) {
                    g.fillRect(xMid - rsRect.width / 2 - 5, (int) s.y - rsRect.height - ywqjLIT,
                            rsRect.width + ywqjIT, rsRect.height + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    g.drawString(label, xMid - rsRect.width / 2, (int) s.y - ywqjLIT);
                }else if(direction == 1){
                    int przx = (int)((xStart + head.getWidth()) * scale);
                    g.fillRect(przx - rsRect.height, yMid - rsRect.width - ywqjLIT,
                            rsRect.height + ywqjIT, rsRect.width + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    Font f1 = g.getFont();
                    AffineTransform pAt = new AffineTransform();
                    pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                    g.setFont(f1.deriveFont(pAt));
                    g.drawString(label, przx - rsRect.height + ywqjIT, yMid - rsRect.width - ywqjIT);
                    g.setFont(f1);
                }else if(direction == 0){
                    if(indent == 7) {
                        int przx = (int)(xStart * scale);
                        g.fillRect(przx - rsRect.height / 2, yMid - rsRect.width - ywqjLIT,
                                rsRect.height + ywqjIT, rsRect.width + ywqjIT);
                        g.setColor(new Color(203, 198, 202));
                        Font f1 = g.getFont();
                        AffineTransform pAt = new AffineTransform();
                        pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                        g.setFont(f1.deriveFont(pAt));
                        g.drawString(label, przx - rsRect.height / 2 + ywqjIT, yMid - rsRect.width - ywqjIT);
                        g.setFont(f1);
                    }else {
                        int przx = (int)((xStart + head.getX()) * scale);
                        g.fillRect(przx - rsRect.height / 2, yMid + 5,
                                rsRect.height + ywqjIT, rsRect.width + ywqjIT);
                        g.setColor(new Color(203, 198, 202));
                        Font f1 = g.getFont();
                        AffineTransform pAt = new AffineTransform();
                        pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                        g.setFont(f1.deriveFont(pAt));
                        g.drawString(label, przx - rsRect.height / 2 + ywqjIT, yMid + ywqjIT);
                        g.setFont(f1);
                    }
                }
            }

            int xxx;
            // x position for the left-indent label: in mode 6, the first line start when flipped
            // and the guide otherwise; in mode 5, the reverse.
            if(MODE_HANGING == mode0000)
                xxx = flipped ? (int)(s.x + head.getFirstChild().getX()) : xMid;
            else
                xxx = flipped ? xMid : (int)(s.x);

            if(value >= 0.0F) {
                int idXs = "左(L)".indexOf("(");
                String cuts = "左(L)";
                String label = (idXs < 0 ? cuts : cuts.substring(0, idXs)) + "缩进:" + sVale + "字符";
                Rectangle strBound = g.getFontMetrics().getStringBounds(label, null).getBounds();
                // Offset along the indent axis: value in characters converted back to zoomed
                // pixels.
                int offsetY = (int)DlgUtility.roundPixels(value * v * scale);
                g.setColor(frm);
                if(direction == 2) {
                    int pryV = (int)((yStart + head.getSpaceBefore()) * scale);
                    g.fillRect(xxx - strBound.width - ywqjLIT, pryV, strBound.width + ywqjIT,
                            strBound.height + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    g.drawString(label, xxx - strBound.width - ywqjIT, pryV + ywqjIT + strBound.height / 2);
                }else if(direction == 1){
                    int przx = (int)(xStart * scale);
                    g.fillRect(przx - strBound.height / 2, offsetY + (int)s.y - strBound.width - ywqjLIT,
                            strBound.height + ywqjIT, strBound.width + ywqjIT);
                    g.setColor(new Color(203, 198, 202));
                    Font f1 = g.getFont();
                    AffineTransform pAt = new AffineTransform();
                    pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                    g.setFont(f1.deriveFont(pAt));
                    g.drawString(label, przx - strBound.height / 2 + ywqjIT,
                            offsetY + (int)s.y - strBound.width - ywqjIT);
                    g.setFont(f1);
                }else if(direction == 0){
                    if(indent == 7) {
                        int przx = (int)((xStart + head.getWidth()) * scale);
                        g.fillRect(przx - strBound.height / 2, offsetY + (int)s.y - strBound.width - ywqjLIT,
                                strBound.height + ywqjIT, strBound.width + ywqjIT);
                        g.setColor(new Color(203, 198, 202));
                        Font f1 = g.getFont();
                        AffineTransform pAt = new AffineTransform();
                        pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                        g.setFont(f1.deriveFont(pAt));
                        g.drawString(label, przx - strBound.height / 2 + ywqjIT,
                                offsetY + (int)s.y - strBound.width - ywqjIT);
                        g.setFont(f1);
                    }else {
                        int przx = (int)((xStart + snP) * scale);
                        g.fillRect(przx - strBound.height / 2, (int)s.y + (int)s.height - offsetY + 5,
                                strBound.height + ywqjIT, strBound.width + ywqjIT);
                        g.setColor(new Color(203, 198, 202));
                        Font f1 = g.getFont();
                        AffineTransform pAt = new AffineTransform();
                        pAt.rotate(Math.toRadians(90.0), 0.0, 0.0);
                        g.setFont(f1.deriveFont(pAt));
                        g.drawString(label, przx - strBound.height / 2 + ywqjIT,
                                (int)s.y + (int)s.height - offsetY + ywqjIT);
                        g.setFont(f1);
                    }
                }
            }
            g.setColor(oldClr);
        }

        // The guide is drawn last, in XOR mode, so it sits over the label.
        drawGuide(g);
    }

    /**
     * Draws one part of the paragraph: an outer frame covering spacing and insets, an inner frame
     * around the content, then the arrow markers and the handle images. embedding marks the first
     * part and back the last.
     */
    public void paintIndentBox(Graphics g,
                               LayoutElement elem, boolean embedding,
                               boolean back) {
        if (!active)
            return;
        DrawSource draw = FormatUtil.getParagraphFormat(view,
                                                          view.getStyleContext(),
                                                          elem.getElement());
        if(draw == null)
            return;
        Bounds m = LayoutUtils.accumulateAnchorOffset(elem, new Bounds());
        LayoutNode i = elem.getParent();
        Bounds m01 = LayoutUtils.accumulateAnchorOffset(i, new Bounds());

        float scale = view.getZoom();
        Color oldClr = g.getColor();
        Color old = new Color(140, 140, 140, 128);

        LayoutElement ct = cloneGeometry(elem);
        float left = ct.getLeftInset();
        float before = ct.getSpaceBefore();
        float right = ct.getRightInset();
        float after = ct.getSpaceAfter();
        DocumentModel i2 = view.getDocument();
        float x = m.x;
        float y = m.y;
        short direction = elem.getDirection();
        CellFormat scf = i2.getEditor();
        int indent = scf.getWritingMode(
                i2.getLeafElement(elem.getStartOffset(i2)).getCellRef());
        if(elem.getParent().getType() == 66)
            indent = scf.getWritingMode(elem.getElement().getCellRef());
        Bounds r = null;
        // Cell paragraphs take the cell's width, as in onHandleHover.
        float x1 = elem instanceof CellParagraph ? i.getWidth() : elem.getWidth();
        // Direction 2 grows the frame up and down by the spacing; the other directions grow it
        // left and right by the insets.
        if(direction == 2){
            r = new Bounds(x, y - before, x1,
                                   elem.getHeight() + before + after);
        }else if(direction == 1){
            r = new Bounds(x - left, y, x1 + left + right,
                                   elem.getHeight());
        } else if(direction == 0){
            if(indent == 7) {
                r = new Bounds(x - left, y, x1 + left + right,
                                       elem.getHeight());
            }else {
                r = new Bounds(x - left, y, x1 + left + right,
                                       elem.getHeight());
            }
        }

        // Only at style index 0 is the outer frame cut at the parent's bottom.
        boolean topLevel = EditorHelper.getStyleIndex(elem.getStartOffset(elem.getDocument())) == 0;
        if (r.y + r.height > m01.y + i.getHeight() && topLevel)
            r.height = m01.y + i.getHeight() - r.y;

        FrameRenderer.paintFrame(g, r.x, r.y, r.width, r.height, scale, old);
        Color shallow = new Color(120, 120, 120, 100);
        FrameRenderer.paintFrame(g, x, y, x1, elem.getHeight(), scale, shallow);

        // Placeholder paragraphs get their frames and nothing else.
        if(isPlaceholder(elem.getElement())){
            return;
        }

        paintMarkers((Graphics2D)g, elem, m.x, m.y, embedding, back, draw);

        // Handle size: a DPI-adjusted 20 pixels, shrunk by computeHandleOffset for small parts and
        // never below 2.
        int w = (int) computeHandleOffset(m.width, r.height, UIConstants.DPIAdjust(20));
        if (w <= 0)
            w = 2;

        // Each image is loaded once by id and reused until release().
        if (cornerIcon == null) {
            cornerIcon = ImageLoader.getImage3(4703);
        }
        if (edgeIcon == null) {
            edgeIcon = ImageLoader.getImage3(4704);
        }
        if (sideIcon == null) {
            sideIcon = ImageLoader.getImage3(4705);
        }

        // The corner image is drawn on the first part only; its y moves up when the image would
        // reach below the frame's middle minus w and 4 pixels.
        if(cornerIcon != null && embedding) {
            int height = cornerIcon.getHeight(null);
            int width = cornerIcon.getWidth(null);
            if (width <= 0)
                width = height;
            float oy = -1.0F;
            float off = 0.0F;
            if(direction == 2) {
                oy = r.y * scale - height / 2;
            }else if(direction == 1){
                oy = (r.y + r.height) * scale - height / 2;
            } else if(direction == 0){
                if(indent == 7) {
                    oy = (r.y + r.height) * scale - height / 2;
                    off = -r.width;
                }else {
                    oy = r.y * scale - height / 2;
                    off = -r.width;
                }
            }
            // Example: r.y 0, scale 1, image height 16, w 10. With r.height 30, 8 > 9 is false, so
            // oy stays; with r.height 20, 8 > 4 moves oy to 10 - 10 - 8 - 4 = -12.
            if (r.y * scale + height / 2 > r.y * scale + r.height / 2.0F - w + 4.0F) {
                oy = r.y * scale + r.height / 2.0F - w - height / 2 - 4.0F;
            }
            g.drawImage(cornerIcon, (int)((r.x + r.width + off) * scale) - width / 2, (int) oy, null);
        }

        if (edgeIcon != null) {
            int height = edgeIcon.getHeight(null);
            int width = edgeIcon.getWidth(null);
            if (width <= 0)
                width = height;
            // When w differs from the image width, the image is reloaded and scaled to w by w from
            // the original, so rescaling does not start from an already scaled copy.
            if (w != width && embedding) {
                edgeIcon = ImageLoader.getImage3(4704);
                edgeIcon = edgeIcon.getScaledInstance(w, w, Image.SCALE_SMOOTH);
                height = edgeIcon.getHeight(null);
                width = edgeIcon.getWidth(null);
                if (width <= 0 || height <= 0) {
                    width = w;
                    height = w;
                }
            }
            // The edge image goes on the top of the first part and the bottom of the last, so a
            // one-part paragraph gets both.
            if (embedding)
                g.drawImage(edgeIcon, (int)((r.x + r.width / 2.0f) * scale) - width / 2,
                        (int)(r.y * scale) - height / 2, null);
            if (back)
                g.drawImage(edgeIcon, (int)((r.x + r.width / 2.0f) * scale) - width / 2,
                        (int)((r.y + r.height) * scale) - height / 2, null);
        }

        if (sideIcon != null) {
            int height = sideIcon.getHeight(null);
            int width = sideIcon.getWidth(null);
            if (width <= 0)
                width = height;
            if (w != width && embedding) {
                sideIcon = ImageLoader.getImage3(4705);
                sideIcon = sideIcon.getScaledInstance(w, w, Image.SCALE_SMOOTH);
                height = sideIcon.getHeight(null);
                width = sideIcon.getWidth(null);
                if (width <= 0 || height <= 0) {
                    width = w;
                    height = w;
                }
            }
            // Side images sit at mid height on both vertical edges of every part.
            g.drawImage(sideIcon, (int)(r.x * scale) - width / 2,
                        (int)((r.y + r.height / 2.0f) * scale) - height / 2, null);
            g.drawImage(sideIcon, (int)((r.x + r.width) * scale) - width / 2,
                        (int)((r.y + r.height / 2.0f) * scale) - height / 2, null);
        }

        g.setColor(oldClr);
    }

    /**
     * Shrinks the handle size w to fit. When a dimension is below w plus 2, w becomes half the
     * first dimension minus 1, and/or the second divided by 1.5 minus 1, whichever is smaller.
     * Example: w 20, dy 15, dx 100 gives 6.5; dy 100, dx 18 gives 11.
     */
    private float computeHandleOffset(float dy, float dx, float w) {
        float disy = 1.0F;
        if (dy >= w + 2.0F * disy && dx >= w + 2.0F * disy)
            return w;
        float w0 = w;
        if (dy < w + 2.0F * disy)
            w0 = dy / 2.0F - disy;
        if (dx < w + 2.0F * disy)
            w0 = Math.min(w0, dx / 1.5F - disy);
        return w0;
    }

    /**
     * Draws the first-line arrow and, when there is a second line, the hanging arrow, on the first
     * part only. Their positions match the hit bands in onHandleHover, and the arrow of the active
     * marker mode uses the select colour.
     */
    private void paintMarkers(Graphics2D g,
                              LayoutElement element, float x0,
                              float y0,
                              boolean first, boolean back,
                              DrawSource draw) {
        DocumentModel mc = view.getDocument();
        int mode0000 = getMode();
        float v = mode0000 != 5 && mode0000 != 6
                ? FlagUtil.getCharWidth(mc, element.getStartOffset(mc))
                : LayoutUtils.getIndentWidth(mc, element.getStartOffset(mc));
        float offset;
        if(draw.isSpecialIndentInChars()){
            offset = draw.getSpecialIndentChars();
        }else{
            offset = DlgUtility.roundUnit(draw.getSpecialIndent()) / v;
        }
        // dx is the special indent in pixels; the first-line arrow shifts by it only for special
        // type 1, and the hanging arrow only for type 2.
        float dx = DlgUtility.roundPixels(offset * v);

        LayoutNode lm = element.getFirstChild();
        if (first) {
            Stroke oldStroke = g.getStroke();
            BasicStroke mmm = new BasicStroke(1.5f);
            if (mode0000 == MODE_FIRST_LINE){
                g.setColor(getSelectColor());
            }else
                g.setColor(getFrameColor());
            float scale = view.getZoom();
            g.setStroke(mmm);
            float dy = lm == null ? element.getY() : lm.getY();
            float w = lm == null ? element.getWidth() : lm.getWidth();
            float h = lm == null ? element.getHeight() : lm.getHeight();

            int xs = (int)((x0 + (draw.getSpecialType() == 1 ? dx : 0.0F)) * scale);
            int ys = (int)((y0 + dy) * scale);
            short direction = element.getDirection();
            CellFormat scf = mc.getEditor();
            int indent = scf.getWritingMode(mc.getLeafElement(element.getStartOffset(mc)).getCellRef());
            if(element.getParent().getType() == 66)
                 indent = scf.getWritingMode(element.getElement().getCellRef());
            int[] rsytx = null;
            int[] rsyty = null;
            // Five-point outlines about 13 pixels long that point along the line; their side and
            // orientation depend on the direction and writing mode.
            if(direction == 2) {
                rsytx = new int[] {xs + 2, xs + 2, xs, xs - 2, xs - 2 };
                rsyty = new int[] {ys, ys + 12, ys + 13, ys + 12, ys};
            }else if(direction == 1) {
                int xr = (int)(xs + w * scale);
                rsytx = new int[] {xr - 1, xr - 1, xr - 13, xr - 14, xr - 13 };
                rsyty = new int[] {ys + 2, ys - 2, ys - 2, ys, ys + 2 };
            }else if(direction == 0){
                 if(indent == 7) {
                     rsytx = new int[]{xs + 5, xs + 5, xs + 17, xs + 18, xs + 17};
                     rsyty = new int[]{ys + 2, ys - 2, ys - 2, ys, ys + 2};
                 }else {
                     // Here the arrow sits at the bottom of the first line, pointing along it.
                     int yb = (int)(ys + h * scale);
                     rsytx = new int[]{xs, xs + 12, xs + 13, xs + 12, xs};
                     rsyty = new int[]{yb + 2, yb + 2, yb, yb - 2, yb - 2};
                 }
            }
            arrowStart = new Polygon(rsytx, rsyty, 5);
            g.draw(arrowStart);

            int childCount = element.getChildCount();
            LayoutNode chd1 = lm != null && childCount > 1 ? lm.getNext() : null;
            if(childCount == 3)
                chd1 = chd1.getNext();
            if(chd1 != null) {
                if(mode0000 == MODE_HANGING)
                    g.setColor(selectColor);
                else
                    g.setColor(frameColor);

                int hx = (int)((x0 + (draw.getSpecialType() == 2 ? dx : 0.0F)) * scale);
                int hy = (int)((y0 + chd1.getY()) * scale);
                int[] hangX = null;
                int[] hangY = null;
                if(direction == 2) {
                    hangX = new int[] {hx + 2, hx + 2, hx, hx - 2, hx - 2 };
                    hangY = new int[] {hy, hy + 12, hy + 13, hy + 12, hy };
                }
                else if(direction == 1) {
                    int xr = hx + (int)(chd1.getWidth() * scale);
                    hangX = new int[] {xr, xr, xr - 12, xr - 13, xr - 12 };
                    hangY = new int[] {hy + 2, hy - 2, hy - 2, hy, hy + 2 };
                }
                else if(direction == 0){
                    if(indent == 7) {
                        int xr = hx + (int)(chd1.getWidth() * scale);
                        hangX = new int[] {xr - 12, xr - 12, xr - 1, xr, xr - 1 };
                        hangY = new int[] {hy + 2, hy - 2, hy - 2, hy, hy + 2 };
                    } else {
                        int yb = hy + (int)(chd1.getHeight() * scale);
                        hangX = new int[]{hx, hx + 12, hx + 13, hx + 12, hx};
                        hangY = new int[]{yb + 2, yb + 2, yb, yb - 2, yb - 2};
                    }
                }

                arrowEnd = new Polygon(hangX, hangY, 5);
                g.draw(arrowEnd);
            }
            g.setStroke(oldStroke);
        }
    }

    public void setMode(int m) {
        mode = m;
    }

    /**
     * Finds the paragraph layout at psn: the leaf layout from LayoutUtils, replaced by the table
     * element when its type is 4, or by a type 3 child containing psn when its type is 66. Returns
     * null when there is no layout at psn.
     */
    public LayoutElement findShape(TextEditor view,
                                   long psn) {
        LayoutElement gele = LayoutUtils.findLeafAt2(view, psn, false);

        if (gele == null)
            return null;
        if(gele.getType() == 4){
            gele = (LayoutElement)GeometryUtil.findTableElement((DocumentPane)view, psn, false);
        }else if(gele.getType() == 66){
            gele = findChildShape(gele, psn);
        }
        return gele;
    }

    /**
     * Returns the first type 3 child whose range holds psn, or the container itself when none
     * does.
     */
    private LayoutElement findChildShape(LayoutElement geledown, long psn){
        LayoutNode child = geledown.getFirstChild();
        while(child != null){
            if(child.getType() == 3 &&
                    child.contains(psn, false)){
                return (LayoutElement)child;
            }
            child = child.getNext();
        }
        return geledown;
    }

    /**
     * Absolute unzoomed bounds of element, found by adding the offsets of all its ancestors; null
     * for a null element.
     */
    public Bounds getShapeBounds(LayoutElement element)
    {
        if(element == null)
            return null;
        LayoutNode parent = element.getParent();
        float x = element.getX();
        float y = element.getY();
        while(parent != null)
        {
            x += parent.getX();
            y += parent.getY();
            parent = parent.getParent();
        }
        return new Bounds(x, y, element.getWidth(), element.getHeight());
    }

    public int getMode() {
        return mode;
    }

    /**
     * Pixels per line: the font size at currentId times POINT_TO_PIXEL, falling back to the
     * document scale when the size is Float.MIN_VALUE. Returns -1 when there is no leaf at
     * currentId.
     */
    private float getPointScale(LayoutElement paragraph) {
        for (LayoutNode parent = paragraph.getParent(); parent != null && parent.getType() != 10; parent = parent.getParent()) {
        }
        DocumentModel model = paragraph.getDocument();
        CellFormat cellFormat = model.getEditor();

        // The font size comes from the leaf at currentId, not from the paragraph passed in.
        TextRun rr = TextEditUtil.getLeaf(model, currentId);
        if (rr != null) {
            float psize = cellFormat.getFontSize(cellFormat.getFontAttributes(rr.getCellRef()));

            float pxScale;
            if (psize == Float.MIN_VALUE)
                pxScale = DocumentViewUtils.computeScale(model) * DlgUtility.POINT_TO_PIXEL;
            else
                pxScale = psize * DlgUtility.POINT_TO_PIXEL;

            return pxScale;
        }
        return -1f;
    }

    /**
     * Sets a horizontal guide at y across the whole view width, in unzoomed units. Example: a view
     * width of 800 at zoom 2 gives a line from 0 to 400.
     */
    public void setHorizontalGuide(int y) {
        if (initial) {
            float xx = (int)(view.getWidth() / view.getZoom());
            setGuideLine(0.0F, y, xx, y);
            initial = false;
        }
        else {
            float xx = (int)(view.getWidth() / view.getZoom());
            setGuideLine(0.0F, y, xx, y);
        }
    }

    /**
     * Sets a vertical guide at x spanning the view height, in unzoomed units.
     */
    public void setVerticalGuide(int x) {
        if (initial) {
            float yy = (int)(view.getHeight() / view.getZoom());
            setGuideLine(x, 0.0F, x, yy);
            initial = false;
        }
        else {
            float yy = (int)(view.getHeight() / view.getZoom());
            setGuideLine(x, 0.0F, x, yy);
        }
    }

    private void setGuideLine(float n, float n2, float n3, float n4) {
        lineStart.setLocation(n, n2);
        lineEnd.setLocation(n3, n4);
    }

    /**
     * XOR with white draws the dashed line in a contrasting colour, and drawing the same line
     * twice in XOR mode restores the pixels.
     */
    private void drawGuide(Graphics g) {
        float zoom = view.getZoom();
        int y0 = (int)(lineStart.y * zoom);
        int y1 = (int)(lineEnd.y * zoom);
        int xx0 = (int)(lineStart.x * zoom);
        int xx1 = (int)(lineEnd.x * zoom);
        Graphics2D g2 = (Graphics2D)g;
        g2.setStroke(dashedStroke);
        g2.setXORMode(Color.white);
        g2.drawLine(xx0, y0, xx1, y1);
    }

    /**
     * Created on first use.
     */
    private Color getFrameColor(){
        if(frameColor == null){
            frameColor = new Color(108, 143, 177);
        }
        return frameColor;
    }

    /**
     * Created on first use; it colours the active handle and the hover highlights.
     */
    private Color getSelectColor() {
        if (selectColor == null) {
            selectColor = new Color(0, 128, 255);
        }
        return selectColor;
    }

    /**
     * Drops the images, colours, guide geometry and editor; after this, methods that use view or
     * the guide points fail, so call it only when the controller is discarded.
     */
    public void release() {
        cornerIcon = null;
        edgeIcon = null;
        sideIcon = null;
        arrowStart = null;
        arrowEnd = null;
        frameColor = null;
        selectColor = null;
        startPoint = null;
        lineStart = null;
        dirtyRect = null;
        view = null;
    }
}
