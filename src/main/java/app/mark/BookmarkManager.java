/*
 * Tracks, paints and edits the bookmarks of one DocumentModel, acting as its mark provider of kind
 * 23 and sending every lookup to the MarkManager that the document registers as handler 0. The
 * MarkManager holds marks of several types; only type 8 counts as a bookmark here, and type 16 is
 * used for the yellow highlight. Every method that takes a name first adds MARK_PREFIX through the
 * shared nameBuffer. Edits mark the document dirty and, while it is recording, send an undo
 * command. The painting methods query overlapping marks and fill rectangles built from caret
 * bounds. Static helpers move character styles between CharacterStyle objects and attribute sets.
 */
package app.mark;

import emo.commonkit.font.ColoredGraphics;
import emo.commonkit.font.FontNames;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.StyleUtil;
import app.fields.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.chart.style2.CharacterStyle;
import app.shape.draw.ShapeUtil;
import app.render.view.api.MarkProvider;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.render.view.node.OffsetNode;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.doc.layout.DocumentHelper2;
import app.comment.nav.CommentSorter;
import app.fields.FieldManager;
import app.ui.shape.FlagsCommand;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.ui.shape.ShapeRectCommand;
import app.ui.shape.TextSwapCommand;
import app.barcode.ShapeLayoutUtil;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.RangeOps;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;

public class BookmarkManager implements MarkProvider {

    /**
     * Orange passed to both DocumentHelper2 marker calls, so start and end markers share one
     * color.
     */
    private static final Color HIGHLIGHT_COLOR = new Color(227, 108, 9);
    /**
     * Start positions already drawn during the current paintMarks call, boxed as Long, so two
     * marks starting at the same spot draw one marker; cleared when the call finishes.
     */
    private ArrayList startMarks = new ArrayList();
    /**
     * End positions already drawn during the current paintMarks call; same lifetime as startMarks.
     */
    private ArrayList endMarks = new ArrayList();
    /**
     * Handler 0 of the document; every count, search, insert and removal of marks goes through it.
     */
    private MarkManager model;
    /**
     * Scratch buffer reused by every method that normalizes a name; each use resets its length to
     * 0 first, so text never carries over from the previous call.
     */
    StringBuffer nameBuffer = new StringBuffer();
    private DocumentModel document;
    /**
     * Gates paintMarks and paintRangeBackground; paintRangeHighlight does not read it.
     */
    private boolean enabled = true;
    /**
     * Names are stored with this prefix. getDomainLabel strips exactly one character, so it
     * matches the prefix only while the prefix is one character long.
     */
    public static String MARK_PREFIX = "@";
    public static String SEPARATOR = "_";
    /**
     * Copied from globalEnabled in the constructor and in refreshAll; setDefaultVisible can later
     * make it differ.
     */
    private boolean defaultVisible = true;
    /**
     * Static, so one value is shared by all instances; it changes how addMark and adjustMarkRange
     * treat unlocked marks.
     */
    private static boolean globalEnabled = true;

    /**
     * The document's handler 0 must be a MarkManager, or the cast throws ClassCastException while
     * the object is being built.
     */
    public BookmarkManager(DocumentModel doc)
    {
        this.document = doc;
        this.model = ((MarkManager)doc.getHandler(0));
        this.defaultVisible = globalEnabled;
    }

    @Override
    public DocumentModel getHost()
    {
        return this.document;
    }

    @Override
    public int getKind()
    {
        // createMark fetches handler 23 and casts it to BookmarkManager, so this kind number and
        // that lookup have to stay equal.
        return 23;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void removeMarkByName(String name)
    {
        this.nameBuffer.setLength(0);
        if (!name.startsWith(MARK_PREFIX)) this.nameBuffer.append(MARK_PREFIX);
        this.nameBuffer.append(name);

        this.model.removeMarkByName(this.nameBuffer.toString());
    }

    /**
     * Sends the normalized name and the flag to the model's navigateTo; no mark is created in this
     * method.
     */
    public void insertNamedMark(TextEditor editor, String name, boolean flag)
    {
        this.nameBuffer.setLength(0);
        if (!name.startsWith(MARK_PREFIX)) this.nameBuffer.append(MARK_PREFIX);
        this.nameBuffer.append(name);

        this.model.navigateTo(editor, this.nameBuffer.toString(), flag);
    }

    public ShapeElement findMarkInRange(long start, long end)
    {
        // Passes the range and bookmark type 8 to the model's nearest-mark search.
        return this.model.findNearest(start, end, 8);
    }

    /**
     * Removes type-8 entries from document list 63 by applying null values at index 0.
     */
    public void removeAllMarks()
    {
        // The count is read once before the loop, so the loop runs exactly that many times however
        // many entries are removed along the way.
        int count = CellLookup.getValueCount(this.document.getDocument(), 63);
        for (int i = 0; i < count; ++i) {
            // always inspects the first entry of the list
            ShapeElement mark = (ShapeElement) CellLookup.getValueAt(this.document.getDocument(), 63, 0);

            // Only a type-8 entry is removed: one value at index 0 is replaced by null, anchored
            // at the mark's read start. Entries of other types are left as they are.
            if (mark.getType() == 8)
                CellLookup.applyValuesAt(this.document, mark.readStart(this.document), this.document.getDocument(), 63, 0, 1, null);
        }
    }

    public ShapeElement findMarkAt(long pos)
    {
        // Returns the type-8 mark that the model finds at the position, or null.
        return this.model.findMarkOfKind(pos, 8);
    }

    public ShapeElement findMarkByName(String name)
    {
        this.nameBuffer.setLength(0);
        if (!name.startsWith(MARK_PREFIX)) this.nameBuffer.append(MARK_PREFIX);
        this.nameBuffer.append(name);

        // Searches by the normalized name, so callers may pass it with or without the prefix.
        return this.model.findFieldMark(this.nameBuffer.toString());
    }

    public ShapeElement[] getAllMarks()
    {
        // Every type-8 mark as the model returns it; may be null.
        return this.model.getMarksOfType(8);
    }

    /**
     * Draws the start and end markers of bookmarks that meet [start, end]. It returns before
     * touching the Graphics when painting is disabled, bookmark display is off, the parent layout
     * node is a laid-out node of type 3, or the document has no bookmark at all.
     */
    public void paintMarks(Graphics g, long start, long end, TextEditor editor, Bounds bounds, LayoutNode node, float offsetX, float offsetY, float scale)
    {
        // Both this instance's enabled flag and the document's bookmark display option must be on.
        boolean visible = (this.enabled) && (this.document.getDocSettings().getConfig().getDisplay().getMarkOptions().isBookmarkVisible());
        if (!visible) return;

        LayoutNode parent = node.getParent();

        // A parent of node type 3 that is already laid out gets no markers from this call.
        if ((parent.getNodeType() == 3) && (((LayoutElement)parent).isLaidOut()))
        {
            return;
        }

        // cache whether the document holds any bookmark at all
        if (this.document.getUserData("BOOKMARK_DOCFIELD") == null) {
            DoorData doorData = this.document.getDocument();
            int count = CellLookup.getValueCount(doorData, 63);

            // False is stored before the scan, so a document without bookmarks is scanned only
            // once; this method never recomputes the value while the key is present.
            this.document.putUserData("BOOKMARK_DOCFIELD", false);

            for (int i = 0; i < count; ++i) {
                if (((ShapeElement) CellLookup.getValueAt(doorData, 63, i)).getType() == 8) {
                    this.document.putUserData("BOOKMARK_DOCFIELD", true);
                    break;
                }
            }
        }

        // The cached value is cast to Boolean, so anything else stored under this key throws
        // ClassCastException.
        if (!((Boolean)this.document.getUserData("BOOKMARK_DOCFIELD")).booleanValue()) {
            return;
        }

        // Saved so the color and clip can be restored after drawing, whatever branch the markers
        // took.
        Color oldColor = g.getColor();
        Shape oldClip = g.getClip();

        // When both ends of the range lie in a table, the clip keeps its vertical extent but takes
        // the visible rectangle's horizontal extent. For example, clip x=100 width=50 with visible
        // x=0 width=800 becomes x=0 width=800.
        if ((TableHelper.hasTableAt(this.document, start)) && (TableHelper.hasTableAt(this.document, end)))
        {
            Rectangle clipBounds = oldClip.getBounds();
            Rectangle visibleRect = editor.getVisibleRect();
            clipBounds.x = visibleRect.x;
            clipBounds.width = visibleRect.width;
            g.setClip(clipBounds);
        }

        // Start may be moved back one or two positions before the edge queries run.
        if (this.model.getMarkCount() > 0) {
            int shifted = 0;
            CellFormat format = this.document.getEditor();

            if (start > 0L)
            {
                TextRun run = this.document.getLeafElement(start);

                // When the run at start has border width 2 and the object just before it has type
                // 28, the query starts one earlier. shifted records this, so start markers are
                // later drawn one position to the right to make up for it.
                if ((start > 0L) && (format.getBorderWidth(run) == 2))
                {
                    ISolidObject object = ShapeLayoutUtil.getObjectAt(this.document, start - 1L);

                    if ((object != null) && (object.getObjectType() == 28))
                    {
                        start -= 1L;
                        shifted = 1;
                    }
                }

                if (start > 0L) {
                    CellCursor cursor = this.document.getCellCursor(start - 1L);

                    // A preceding cell whose pattern index is 10001 moves the query start back one
                    // more; this shift does not set shifted.
                    if ((cursor != null) && (format.getPatternIndex(cursor.getIndex()) == 10001))
                    {
                        start -= 1L;
                    }
                }
            }

            // The true flag asks for marks whose start edge lies in the range.
            ShapeElement[] startEdge = this.model.getMarksAtEdge(start, end, true);
            if ((startEdge != null) && (startEdge.length > 0)) {
                for (int i = 0; i < startEdge.length; ++i) {
                    ShapeElement mark = startEdge[i];
                    // With shifted set, a mark read at 49 is drawn at 50, undoing the step back
                    // made above.
                    long markStart = shifted != 0 ? mark.readStart(this.document) + 1L : mark.readStart(this.document);

                    // Non-bookmark marks and positions already drawn in this call are skipped
                    // before the position is recorded.
                    if ((mark.getType() != 8) || (this.startMarks.contains(Long.valueOf(markStart))))
                    {
                        continue;
                    }

                    this.startMarks.add(Long.valueOf(markStart));

                    if (mark.getType() == 8)
                    {
                        DocumentHelper2.drawMarkerStart(false, 23, HIGHLIGHT_COLOR, g, markStart, editor, bounds, node, offsetX, offsetY, scale);
                    }
                }
            }

            // When the character before start is a line break, the end query starts one earlier,
            // so a mark ending just after that break is still found.
            long edgeStart = start;
            if (this.document.getCharAt(start - 1L) == '\n') {
                edgeStart = start - 1L;
            }

            // The false flag asks for marks whose end edge lies in the range.
            ShapeElement[] endEdge = this.model.getMarksAtEdge(edgeStart, end, false);

            if ((endEdge != null) && (endEdge.length > 0)) {
                for (int i = 0; i < endEdge.length; ++i) {
                    ShapeElement mark = endEdge[i];
                    long markEnd = mark.readEnd(this.document);

                    if ((mark.getType() != 8) ||
                            (this.endMarks.contains(Long.valueOf(markEnd))))
                    {
                        continue;
                    }

                    // The end is recorded before the newline test below, so a skipped end still
                    // blocks later duplicates in this call.
                    this.endMarks.add(Long.valueOf(markEnd));

                    // An end that directly follows a line break is drawn only when it equals
                    // start. For example, a mark ending at 30 with a break at 29 draws when start
                    // is 30 and is skipped when start is 40.
                    if ((mark.getType() != 8) || (
                            (this.document.getCharAt(markEnd - 1L) == '\n') && (start != markEnd)))
                    {
                        continue;
                    }

                    DocumentHelper2.drawMarkerEnd(false, 23, HIGHLIGHT_COLOR, g, markEnd, editor, bounds, node, offsetX, offsetY, scale);
                }
            }
        }

        // Restores the caller's clip and color and empties both lists, so the next paint call
        // begins with no recorded positions.
        g.setClip(oldClip);
        g.setColor(oldColor);
        this.startMarks.clear();
        this.endMarks.clear();
    }

    public boolean hasMarkAt(DocumentModel doc, long pos)
    {
        // True when the model reports any type-8 mark at the position; the doc argument is not
        // consulted.
        if (this.model.findMarkOfKind(pos, 8) != null) {
            return true;
        }
        return false;
    }

    public boolean isInsideMark(DocumentModel doc, long pos)
    {
        // True only for a locked mark with the position strictly inside it. For a mark 10..20,
        // positions 10 and 20 give false and 15 gives true.
        ShapeElement mark = this.model.findMarkOfKind(pos, 8);

        if ((mark != null) && (mark.isLocked()) && (pos > mark.readStart(doc)) && (pos < mark.readEnd(doc)))
        {
            return true;
        }

        return false;
    }

    public boolean isAtMarkStart(DocumentModel doc, long pos)
    {
        // Uses the innermost mark found by findMarkNear in start mode, which leaves out non-empty
        // marks ending at pos, and then requires its start to equal pos exactly.
        ShapeElement mark = findMarkNear(pos, true);
        if (mark != null) {
            if (mark.readStart(doc) == pos) {
                return true;
            }

            return false;
        }
        return false;
    }

    public boolean isAtMarkEnd(DocumentModel doc, long pos) {
        // End mode also accepts pos equal to a mark's end, so the innermost mark counts only when
        // its end is exactly pos.
        ShapeElement mark = findMarkNear(pos, false);
        if (mark != null) {
            if (mark.readEnd(doc) == pos) {
                return true;
            }

            return false;
        }
        return false;
    }

    public boolean hasMarkBetween(DocumentModel doc, long start, long end)
    {
        // Delegates to the model's box test over [start, end] for the given document.
        return this.model.isInsideBox(doc, start, end);
    }

    /** Returns 0 when the point hits a mark's start handle, 1 for its end handle, -1 otherwise. */
    public int getMarkHitType(TextEditor editor, long pos, Point point) {
        // A null editor or a negative position never hits.
        if ((editor == null) || (pos < 0L)) {
            return -1;
        }
        // View mode -1 disables handle hits unless auto spacing is on.
        if ((editor.getMainControl().getViewSettings().mode == -1) && (!(EditorHelper.isAutoSpacing(editor.getMainControl()))))
        {
            return -1;
        }

        // The editor position and the mouse point are turned into a document position before the
        // handles are tested.
        long docPos = SelectionUtil.toDocPosition(editor, pos, point);

        if (DocumentViewUtils.findShapeAt(editor, docPos, true) == null) {
            return -1;
        }

        // The start handle is tested first, so a point inside both handles reports 0.
        if (hitTestStart(editor, docPos, point)) {
            return 0;
        }
        if (hitTestEnd(editor, docPos, point))
            return 1;
        else
            return -1;
    }

    /**
     * Builds the start handle rectangle in unzoomed layout coordinates, scales it by zoom, and
     * tests the unzoomed mouse point against it; a hit sets cursor type 79.
     */
    private boolean hitTestStart(TextEditor editor, long pos, Point point) {
        if (editor.getViewport() == null)
            return false;

        float zoom = editor.getZoom();

        Bounds buffer = DrawObjectFactory.defaultInstance();
        boolean rtl = editor.getViewport().getSpan().isRtl();
        Point2D.Float unscaled = new Point2D.Float();
        // Point coordinates are divided by zoom and cut to integers; x=305 at zoom 1.5 becomes
        // 203.
        unscaled.x = (int)(point.x / zoom);
        unscaled.y = (int)(point.y / zoom);

        // The geometry is computed only when pos is exactly the start of the innermost bookmark
        // there.
        if (!(isAtMarkStart(this.document, pos))) {
            return false;
        }

        Bounds handle = editor.getRenderContext().getLayoutEngine().findBoundsAt(pos, rtl, unscaled, buffer);

        // A bounds of zero width and zero height means nothing is laid out at pos, so nothing can
        // be hit.
        if ((handle != null) && ((handle.height != 0.0F) || (handle.width != 0.0F))) {
            Bounds lineBuffer = DrawObjectFactory.defaultInstance();
            Bounds line = LayoutUtils.computeHitBounds(editor, pos, unscaled.x, unscaled.y, rtl, 1.0F, lineBuffer);

            if ((line != null) && (line.height != 0.0F) && (line.width != 0.0F)) {
                // Part 0 or 4 gives a horizontal strip 4 high along the top of the line. Part 1 or
                // 3 gives a vertical strip 4 wide and one third of the line height. For a line at
                // x 100 that is 30 high, the strip is 10 high at x 120, moved right by two thirds
                // of the line height. Any other part, including -1, puts the same strip at the
                // line's x.
                byte part = getHitPart(editor, pos);
                if ((part == 0) || (part == 4)) {
                    handle.x -= 2.0F;
                    handle.y = (int)(line.getY() + 0.5D);
                    handle.width = (int)(line.getWidth() + 0.5D);
                    handle.height = 4.0F;
                }
                else if ((part == 1) || (part == 3))
                {
                    handle.x = (int)(line.getX() + 0.5D);
                    handle.height = (int)(line.getHeight() + 0.5D);
                    handle.x += 2.0F * handle.height / 3.0F;
                    handle.height /= 3.0F;
                    handle.y -= 2.0F;
                    handle.width = 4.0F;
                }
                else
                {
                    handle.x = (int)(line.getX() + 0.5D);
                    handle.height = (int)(line.getHeight() + 0.5D);
                    handle.height /= 3.0F;
                    handle.y -= 2.0F;
                    handle.width = 4.0F;
                }
            }
            // The handle is built in unzoomed units and must be scaled back before it is compared
            // with the screen point.
            handle.x *= zoom;
            handle.y *= zoom;
            handle.width *= zoom;
            handle.height *= zoom;

            line.flush();

            // The test uses the original, unscaled point, which matches the handle after scaling.
            boolean hit = handle.contains(point.x, point.y);

            if (hit) {
                editor.getHolder().getEventSource().getCursor().setCursorType(79);
            }

            handle.flush();

            return hit;
        }

        return false;
    }

    /**
     * Mirrors hitTestStart for the end handle, with cursor type 80. It first needs a shape at pos,
     * and it swaps which branch gets the two-thirds offset.
     */
    private boolean hitTestEnd(TextEditor editor, long pos, Point point)
    {
        TextRun run = DocumentViewUtils.findShapeAt(editor, pos, true);

        float zoom = editor.getZoom();
        if (run == null)
            return false;
        if (editor.getViewport() == null) {
            return false;
        }
        Bounds buffer = DrawObjectFactory.defaultInstance();
        boolean rtl = editor.getViewport().getSpan().isRtl();
        Point2D.Float unscaled = new Point2D.Float();
        unscaled.x = (int)(point.x / zoom);
        unscaled.y = (int)(point.y / zoom);

        if (!(isAtMarkEnd(this.document, pos)))
            return false;

        Bounds handle = editor.getRenderContext().getLayoutEngine().findBoundsAt(pos, rtl, unscaled, buffer);

        if ((handle != null) && ((handle.height != 0.0F) || (handle.width != 0.0F))) {
            Bounds lineBuffer = DrawObjectFactory.defaultInstance();
            Bounds line = LayoutUtils.computeHitBounds(editor, pos, unscaled.x, unscaled.y, rtl, 1.0F, lineBuffer);

            if ((line != null) && (line.height != 0.0F) && (line.width != 0.0F)) {
                byte part = getHitPart(editor, pos);
                // For part 0 or 4 the strip also moves down by two thirds of the line width. The x
                // offset now goes to the last branch and not to parts 1 and 3.
                if ((part == 0) || (part == 4)) {
                    handle.x -= 2.0F;
                    handle.y = (int)(line.getY() + 0.5D);
                    handle.width = (int)(line.getWidth() + 0.5D);
                    handle.y += 2.0F * handle.width / 3.0F;
                    handle.height = 4.0F;
                }
                else if ((part == 1) || (part == 3))
                {
                    handle.x = (int)(line.getX() + 0.5D);
                    handle.height = (int)(line.getHeight() + 0.5D);
                    handle.height /= 3.0F;
                    handle.y -= 2.0F;
                    handle.width = 4.0F;
                }
                else
                {
                    handle.x = (int)(line.getX() + 0.5D);
                    handle.height = (int)(line.getHeight() + 0.5D);
                    handle.x += 2.0F * handle.height / 3.0F;
                    handle.height /= 3.0F;
                    handle.y -= 2.0F;
                    handle.width = 4.0F;
                }
            }
            handle.x *= zoom;
            handle.y *= zoom;
            handle.width *= zoom;
            handle.height *= zoom;

            line.flush();
            boolean hit = handle.contains(point.x, point.y);

            if (hit) {
                editor.getHolder().getEventSource().getCursor().setCursorType(80);
            }

            handle.flush();

            return hit;
        }

        return false;
    }

    /**
     * Renames without normalizing the name. The old name is read first so the TextSwapCommand can
     * restore it. The document is marked dirty even when the name does not change.
     */
    public void setMarkName(ShapeElement mark, String name)
    {
        if (mark == null) {
            return;
        }
        String oldName = mark.getName();
        mark.setName(name);

        this.document.getDocSettings().setDirty(true);

        if (this.document.isRecording()) {
            this.document.fireCommand(new TextSwapCommand(mark, oldName, name));
        }
    }

    /**
     * Returns before any side effect when the value does not change, so no dirty flag and no
     * command. The command records old and new start together with the current end twice.
     */
    public void setMarkStart(ShapeElement mark, int value) {
        if (mark == null) {
            return;
        }

        int oldValue = mark.getStart();
        if (oldValue == value)
            return;
        mark.setStart(value);

        this.document.getDocSettings().setDirty(true);

        if (this.document.isRecording()) {
            this.document.fireCommand(new ShapeRectCommand(mark, oldValue, value, mark.getEnd(), mark.getEnd()));
        }
    }

    /**
     * Same rule as setMarkStart, applied to the end; the command carries the current start twice.
     */
    public void setMarkEnd(ShapeElement mark, int value)
    {
        if (mark == null) return;

        int oldValue = mark.getEnd();
        if (oldValue == value)
            return;
        mark.setEnd(value);

        this.document.getDocSettings().setDirty(true);

        if (this.document.isRecording()) {
            this.document.fireCommand(new ShapeRectCommand(mark, mark.getStart(), mark.getStart(), oldValue, value));
        }
    }

    /**
     * Old values are captured before the three setters, so FlagsCommand can restore them. Dirty is
     * set even when nothing changes.
     */
    public void setMarkFlags(ShapeElement mark, boolean printed, boolean bold, boolean locked)
    {
        if (mark == null) return;

        boolean oldPrinted = mark.isPrinted();
        boolean oldBold = mark.isBold();
        boolean oldLocked = mark.isLocked();

        mark.setPrinted(printed);
        mark.setBold(bold);
        mark.setLocked(locked);

        this.document.getDocSettings().setDirty(true);

        if (this.document.isRecording())
        {
            this.document.fireCommand(new FlagsCommand(this.document, mark, oldPrinted, printed, oldBold, bold, oldLocked, locked));
        }
    }

    /**
     * Same as setMarkFlags but also stores the tags; the command receives only the three flag
     * pairs and not the tags.
     */
    public void setMarkFlagsAndData(ShapeElement mark, boolean printed, boolean bold, boolean locked, String[] tags)
    {
        if (mark == null) return;

        boolean oldPrinted = mark.isPrinted();
        boolean oldBold = mark.isBold();
        boolean oldLocked = mark.isLocked();

        mark.setPrinted(printed);
        mark.setBold(bold);
        mark.setLocked(locked);
        mark.setTags(this.document, tags);

        this.document.getDocSettings().setDirty(true);

        if (this.document.isRecording())
        {
            this.document.fireCommand(new FlagsCommand(this.document, mark, oldPrinted, printed, oldBold, bold, oldLocked, locked));
        }
    }

    /**
     * Returns -1 for a missing run or for editor modes 8, 1, 2 and 11; the hit testers send -1 to
     * their last branch.
     */
    private byte getHitPart(TextEditor editor, long pos)
    {
        DocumentModel doc = editor.getDocument();
        TextRun run = doc.getLeafElement(pos);

        byte part = -1;
        if ((run != null) && (editor.getMode() != 8) && (editor.getMode() != 1) && (editor.getMode() != 2) && (editor.getMode() != 11)) {
            CellFormat format = doc.getEditor();

            int level = format.getLevel(run);

            // List items are checked only when the run's level is 0 or below; only then can the
            // cell alignment supply the part.
            boolean listed = false;
            if (level <= 0) listed = DocumentViewUtils.hasListItems(doc);

            if (listed) {
                part = BorderResolver.getCellAlignment(editor, pos);
            }
            // The run's writing mode is used when no alignment value was found, cut to a byte.
            if (part == -1) {
                part = (byte)format.getWritingMode(run);
            }
        }
        return part;
    }

    /**
     * Creates a bookmark under the normalized name and then sets its three flags.
     */
    public void addMark(long start, long end, String name, boolean printed, boolean bold, boolean locked)
    {
        this.nameBuffer.setLength(0);
        if (!name.startsWith(MARK_PREFIX)) this.nameBuffer.append(MARK_PREFIX);
        this.nameBuffer.append(name);

        // The model receives true as its lock argument when global enabling is off, even for an
        // unlocked request. The setters below then set locked to the requested value, so
        // locked=false with the global flag off ends up unlocked.
        ShapeElement mark = this.model.addFlaggedMark(start, end, this.nameBuffer.toString(), locked || !isGlobalEnabled());

        mark.setPrinted(printed);
        mark.setBold(bold);
        mark.setLocked(locked);
    }

    /**
     * Same as addMark, then stores the tags on the new mark.
     */
    public void addMarkWithData(long start, long end, String name, boolean printed, boolean bold, boolean locked, String[] tags)
    {
        this.nameBuffer.setLength(0);
        if (!name.startsWith(MARK_PREFIX)) this.nameBuffer.append(MARK_PREFIX);
        this.nameBuffer.append(name);

        ShapeElement mark = this.model.addFlaggedMark(start, end, this.nameBuffer.toString(), locked || !isGlobalEnabled());

        mark.setPrinted(printed);
        mark.setBold(bold);
        mark.setLocked(locked);
        mark.setTags(this.document, tags);
    }

    /** Finds the innermost bookmark around the position; with atStart, a non-empty mark must not end there. */
    public ShapeElement findMarkNear(long pos, boolean atStart)
    {
        ShapeElement found = null;

        // The scan is linear over every mark the model holds, with non-bookmarks skipped.
        int count = this.model.getMarkCount();

        if (count == 0) {
            return null;
        }

        for (int i = 0; i < count; ++i) {
            ShapeElement mark = this.model.getMark(i);
            long markStart = mark.readStart(this.document);
            long markEnd = mark.readEnd(this.document);

            if (mark.getType() != 8)
                continue;
            // In start mode a non-empty mark counts on [start, end), so a mark ending exactly at
            // pos is left out. Empty marks and end mode use [start, end]. The smallest end wins
            // and ties keep the earlier mark. For A 10..50 and B 20..30, pos 25 gives B, while pos
            // 30 in start mode gives A.
            if ((atStart) && (markStart != markEnd)) {
                if ((pos >= markStart) && (pos < markEnd) && ((found == null) || (markEnd < found.readEnd(this.document))))
                    found = mark;
            }
            else if ((pos >= markStart) && (pos <= markEnd) && ((found == null) || (markEnd < found.readEnd(this.document))))
                found = mark;
        }

        return found;
    }

    public boolean containsMarkNamed(ShapeElement mark)
    {
        // Names are compared exactly, with case, against every type-8 mark; a null or empty list
        // gives false.
        ArrayList list = this.model.getMarkListOfType(8);
        int size = list == null ? 0 : list.size();

        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                if (((ShapeElement)list.get(i)).getName().equals(mark.getName()))
                {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    public String getMarkText(DocumentModel doc, ShapeElement mark) {
        String text;
        // For indent 18, when a field starts at the mark's start, the field's rich text is
        // returned, or an empty string if it cannot be decoded. Otherwise the plain text between
        // the mark's read start and end is returned.
        if (mark.getIndent() == 18) {
            FieldManager fieldManager = (FieldManager)doc.getHandler(5);
            CharInfo field = fieldManager.fieldAt(mark.readStart(doc));
            if (field != null) {
                DecodedText decoded = RangeOps.getRichTextRange(doc, field.getStart(doc), field.getEnd(doc) - field.getStart(doc));
                text = decoded != null ? decoded.toString() : "";
            }
            else
            {
                text = doc.getString(mark.readStart(doc), mark.readEnd(doc) - mark.readStart(doc));
            }
        }
        else
        {
            text = doc.getString(mark.readStart(doc), mark.readEnd(doc) - mark.readStart(doc));
        }
        return text;
    }

    public ShapeElement[] getMarksInRange(long start, long end)
    {
        // Returns null when the model returns null, and otherwise an array of its type-8 marks
        // only, which may be empty.
        ShapeElement[] marks = this.model.getMarksInRange(start, end);
        if (marks != null) {
            Vector vector = new Vector();
            for (int i = 0; i < marks.length; ++i) {
                if (marks[i].getType() != 8) continue;
                vector.add(marks[i]);
            }

            return (ShapeElement[]) vector.toArray(new ShapeElement[0]);
        }
        return null;
    }

    public void onCaretMove(long pos)
    {
    }

    public void onCaretStyleChange(long pos, int value)
    {
    }

    /**
     * Unlocked marks with the global flag on and start above 0 have start and end snapped outward
     * by the boundary finder (false for start, true for end). Marks with a negative start that are
     * locked, or seen with the global flag off, are snapped with the flags reversed. All other
     * combinations leave the mark alone, including an unlocked mark at start 0.
     */
    public void adjustMarkRange(ShapeElement mark)
    {
        if (mark == null) return;
        if ((!mark.isLocked() && isGlobalEnabled()) || (mark.getStart() >= 0)) {
            if (!mark.isLocked() && isGlobalEnabled() && (mark.getStart() > 0)) {
                // setMarkStart and setMarkEnd do nothing when the boundary found equals the
                // current value, so no undo command is sent for a mark that is already aligned.
                setMarkStart(mark, this.document.getBoundaryFinder().findBoundary(mark.getStart(), false, mark.readStart(this.document)));
                setMarkEnd(mark, this.document.getBoundaryFinder().findBoundary(mark.getEnd(), true, mark.readEnd(this.document)));
            }
        }
        else {
            setMarkStart(mark, this.document.getBoundaryFinder().findBoundary(mark.getStart(), true, mark.readStart(this.document)));
            setMarkEnd(mark, this.document.getBoundaryFinder().findBoundary(mark.getEnd(), false, mark.readEnd(this.document)));
        }
    }

    public String getDomainLabel(long pos, boolean atStart)
    {
        // Builds the label from the innermost mark found by findMarkNear, using the same start or
        // end mode.
        ShapeElement mark = findMarkNear(pos, atStart);

        if (mark == null) {
            return "";
        }

        String name = mark.getName();

        // Names without the prefix, like a missing mark, give an empty string. Otherwise the first
        // character is dropped and one of two fixed suffixes is chosen by atStart.
        if (name.startsWith(MARK_PREFIX)) {
            name = name.substring(1, name.length());

            return (name + (atStart ? " \u57df\u5f00\u59cb" : " \u57df\u7ed3\u675f"));
        }
        return "";
    }

    @Override
    public void dispose()
    {
        // After dispose the document and model references are null, so any further call that uses
        // them throws NullPointerException.
        this.document = null;

        if (this.startMarks != null) {
            this.startMarks.clear();
            this.startMarks = null;
        }
        if (this.endMarks != null) {
            this.endMarks.clear();
            this.endMarks = null;
        }
        this.model = null;
    }

    /** Widens the selection so that locked bookmarks are selected as a whole. */
    public long[] adjustSelection(TextEditor editor, long[] selection)
    {
        ShapeElement[] marks = this.model.getMarksOfType(8);

        if ((marks != null) && (marks.length > 0)) {
            DocumentModel doc = editor.getDocument();

            // The selection is read as low and high whatever its direction, and direction is put
            // back when it is written.
            boolean forward = selection[0] <= selection[1];
            long low = forward ? selection[0] : selection[1];
            long high = forward ? selection[1] : selection[0];

            // Only locked marks widen the selection; an unlocked mark is dropped here.
            ShapeElement startMark = findMarkNear(low, true);

            if ((startMark != null) && (!(startMark.isLocked())))
            {
                startMark = null;
            }

            ShapeElement endMark = findMarkNear(high, false);

            if ((endMark != null) && (!(endMark.isLocked())))
            {
                endMark = null;
            }

            if ((startMark == null) && (endMark == null)) {
                return selection;
            }
            // A locked mark only at the high end widens high to its end when it starts before
            // high; a mark starting exactly at high leaves the selection as it is. For example,
            // 5..25 with a locked mark 20..40 becomes 5..40.
            if ((startMark == null) && (endMark != null)) {
                if (endMark.readStart(doc) == high)
                    return selection;
                if (endMark.readStart(doc) < high)
                    high = endMark.readEnd(doc);
            }
            else if ((startMark != null) && (endMark == null))
            {
                if (low == startMark.readStart(doc))
                    return selection;
                low = startMark.readStart(doc);
            }
            else if ((startMark != null) && (endMark != null)) {
                // One mark at both ends selects the whole mark unless low already sits at its
                // start. Two marks take the first mark's start and, when the second starts before
                // high, the later of the two ends.
                if (startMark == endMark) {
                    if (low != startMark.readStart(doc)) {
                        low = startMark.readStart(doc);
                        high = startMark.readEnd(doc);
                    }
                }
                else if (endMark.readStart(doc) < high) {
                    low = startMark.readStart(doc);
                    high = Math.max(startMark.readEnd(doc), endMark.readEnd(doc));
                }
                else
                {
                    low = startMark.readStart(doc);
                }
            }

            // The passed array is changed in place and returned, so the caller's array holds the
            // widened selection.
            selection[0] = (forward ? low : high);
            selection[1] = (forward ? high : low);

            // The caret is hidden when the active end of the selection falls exactly on the start
            // of its leaf layout node, and shown otherwise.
            LayoutNode node = LayoutUtils.findLeafAt2(editor, selection[1], false);

            if (node != null) {
                if (selection[1] == node.getRangeStart(doc))
                    editor.getCaret().setVisibleFlag(false);
                else
                    editor.getCaret().setVisibleFlag(true);
            }
            else
            {
                editor.getCaret().setVisibleFlag(true);
            }

            return selection;
        }

        return selection;
    }

    public ShapeElement copyMark(DocumentModel doc, long start, long end, boolean withStyle)
    {
        // Copies only when the innermost mark at start has indent 0 or more, starts exactly at
        // start and ends no later than end; otherwise returns null.
        ShapeElement mark = findMarkNear(start, true);

        if ((mark != null) && (mark.getIndent() >= 0) && (mark.readStart(doc) == start) && (mark.readEnd(doc) <= end))
        {
            ShapeElement copy = (ShapeElement)mark.clone();

            // With withStyle, the cloned style is refreshed from the attributes of the leaf at
            // start through readStyle.
            if ((withStyle) && (copy.getContext() != null))
            {
                CharacterStyle style = (CharacterStyle)copy.getContext().clone();

                CellRef cellRef = doc.getLeafElement(start).getCellRef();

                copy.setContext(readStyle(doc, new AttributeSet2(cellRef.getRawAttributes(doc)), style));
            }

            return copy;
        }
        return null;
    }

    /**
     * Adds a mark over start..end and an empty mark at end+1 under the same name, spacing, indent
     * and style; only the first is returned.
     */
    public ShapeElement insertMarkPair(long start, long end, String name, int spacing, int indent, CharacterStyle style) {
        ShapeElement first = this.model.addPrefixedMark(start, end, name);

        first.setSpacing(spacing);
        first.setIndent(indent);
        first.attachContext(this.document, style);

        ShapeElement second = this.model.addContentMark(end + 1L, end + 1L, name);

        second.setSpacing(spacing);
        second.setIndent(indent);
        second.attachContext(this.document, style);

        return first;
    }

    /**
     * Adds a single prefixed mark with the given properties and sets it bold.
     */
    public ShapeElement insertVisibleMark(long start, long end, String name, int spacing, int indent, CharacterStyle style) {
        ShapeElement mark = this.model.addPrefixedMark(start, end, name);

        mark.setSpacing(spacing);
        mark.setIndent(indent);
        mark.attachContext(this.document, style);
        mark.setBold(true);

        return mark;
    }

    public static boolean hasMarkContent(AppContext2 app)
    {
        // True whenever an active editor exists; bookmarks are not checked.
        if (EditorHelper.getActiveEditor(app) != null) {
            return true;
        }
        return false;
    }

    /**
     * Renames with prefix normalization but without a dirty flag or an undo command, unlike
     * setMarkName.
     */
    public void setMarkNameSilently(ShapeElement mark, String name)
    {
        this.nameBuffer.setLength(0);
        if (!name.startsWith(MARK_PREFIX)) this.nameBuffer.append(MARK_PREFIX);
        this.nameBuffer.append(name);

        mark.setName(this.nameBuffer.toString());
    }

    public static ShapeElement createMark(DocumentModel doc, String name, int spacing, int indent)
    {
        // Handler 23 of the document must be a BookmarkManager; its nameBuffer is borrowed for the
        // normalization.
        BookmarkManager manager = (BookmarkManager)doc.getHandler(23);
        manager.nameBuffer.setLength(0);
        if (!name.startsWith(MARK_PREFIX)) manager.nameBuffer.append(MARK_PREFIX);
        manager.nameBuffer.append(name);

        // The new mark is not placed in the document: positions are -1, type is 8, and the style
        // from createMarkStyle may be null.
        ShapeElement mark = new ShapeElement(-1, -1, manager.nameBuffer.toString(), 8, 0L);

        mark.setIndent(indent);
        mark.setSpacing(spacing);
        mark.setContext(createMarkStyle(indent));
        return mark;
    }

    public static boolean isSameMark(AppContext2 app, ShapeElement first, ShapeElement second)
    {
        // Two non-null marks match when the names agree ignoring case, spacing and type are equal,
        // and the styles are both null or equal. Two nulls match; a single null does not. The app
        // argument is not read.
        if ((first != null) && (second != null)) {
            if (first.getName().equalsIgnoreCase(second.getName()) && (first.getSpacing() == second.getSpacing()) && (first.getType() == second.getType())) {
                CharacterStyle firstStyle = first.getContext();
                CharacterStyle secondStyle = second.getContext();

                if (firstStyle == null) {
                    return secondStyle == null;
                }
                return firstStyle.equals(secondStyle);
            }

            return false;
        }
        if (first == second) {
            return true;
        }
        return false;
    }

    /**
     * Indent picks the font size and Asian font; indent 9 and any value not listed give null.
     * Indent 6 gives 36 points in a fixed named font with a red, non-automatic foreground. Indent
     * 10 gives 22 points in that font. Indent 1 sets only 16 points, and the other listed values
     * give 16 points with the primary or secondary Asian font.
     */
    public static CharacterStyle createMarkStyle(int indent)
    {
        CharacterStyle style = new CharacterStyle(true);

        switch (indent) {
            case 1:
                style.setFontSize(16.0F);
                break;
            case 2:
            case 3:
            case 4:
                style.setFontSize(16.0F);
                style.setAsiaFontName(FontNames.PRIMARY_ASIAN_FONT);
                break;
            case 5:
                style.setFontSize(16.0F);
                style.setAsiaFontName(FontNames.PRIMARY_ASIAN_FONT);
                break;
            case 6:
                style.setFontSize(36.0F);
                style.setAsiaFontName("方正小标宋_GBK");
                style.setForeground(Color.red);
                style.setForegroundAuto(false);
                break;
            case 7:
                style.setFontSize(16.0F);
                style.setAsiaFontName(FontNames.SECONDARY_ASIAN_FONT);
                break;
            case 8:
                style.setFontSize(16.0F);
                style.setAsiaFontName(FontNames.SECONDARY_ASIAN_FONT);
                break;
            case 9:
                return null;
            case 10:
                style.setFontSize(22.0F);
                style.setAsiaFontName("方正小标宋_GBK");
                break;
            case 11:
                style.setFontSize(16.0F);
                style.setAsiaFontName(FontNames.SECONDARY_ASIAN_FONT);
                break;
            case 12:
                style.setFontSize(16.0F);
                style.setAsiaFontName(FontNames.SECONDARY_ASIAN_FONT);
                break;
            case 13:
                style.setFontSize(16.0F);
                style.setAsiaFontName(FontNames.SECONDARY_ASIAN_FONT);
                break;
            case 19:
                style.setFontSize(16.0F);
                style.setAsiaFontName(FontNames.PRIMARY_ASIAN_FONT);
                break;
            case 20:
                style.setFontSize(16.0F);
                style.setAsiaFontName(FontNames.SECONDARY_ASIAN_FONT);
                break;
            case 14:
            case 15:
            case 16:
            case 18:
            case 21:
            case 22:
            case 23:
                style.setFontSize(16.0F);
                style.setAsiaFontName(FontNames.SECONDARY_ASIAN_FONT);
                break;
            default:
                return null;
        }
        return style;
    }

    /**
     * Writes into the given attributes only the style fields that are set: Asian font name, size
     * other than -1, font style other than -1, and a non-automatic, non-null foreground. It
     * returns the same attributes, or null for a null style.
     */
    public static AttributeSet2 applyStyle(DocumentModel doc, CharacterStyle style, AttributeSet2 attributes)
    {
        if (style == null) {
            return null;
        }
        AttrStyleManager styleManager = (AttrStyleManager)doc.getEditor();

        if ((style.getAsiaFontName() != null) && (style.getAsiaFontName() != "")) {
            styleManager.setAsianFontName(attributes, style.getAsiaFontName());
        }

        if (style.getFontSize() != -1.0F) {
            styleManager.setFontSize(attributes, style.getFontSize());
        }

        if (style.getFontStyle() != -1) {
            styleManager.setFontStyle(attributes, style.getFontStyle());
        }

        if ((!(style.isForegroundAuto())) && (style.getForeground() != null)) {
            styleManager.setColor(attributes, style.getForeground());
        }

        return attributes;
    }

    /**
     * Reads only attributes present on the cell reference into the style, making a new style when
     * none is given.
     */
    public static CharacterStyle readStyle(DocumentModel doc, CellRef cellRef, CharacterStyle style)
    {
        if (style == null)
            style = new CharacterStyle(true);
        AttrStyleManager styleManager = (AttrStyleManager)doc.getEditor();

        if (StyleUtil.hasAttribute(cellRef, 107, doc)) {
            style.setAsiaFontName(styleManager.getAsianFontName(cellRef));
        }

        if (StyleUtil.hasAttribute(cellRef, -302, doc)) {
            style.setFontSize(styleManager.getSizeAttribute(cellRef));
        }

        // Both -302 and -304 set the font size, so when both are present the value read through
        // getFontSize is the one kept.
        if (StyleUtil.hasAttribute(cellRef, -304, doc)) {
            style.setFontSize(styleManager.getFontSize(cellRef));
        }

        // Either style attribute, -306 or -305, makes the whole font style be read.
        if ((StyleUtil.hasAttribute(cellRef, -306, doc)) || (StyleUtil.hasAttribute(cellRef, -305, doc)))
        {
            style.setFontStyleInt(styleManager.getFontStyle(cellRef));
        }

        if (StyleUtil.hasAttribute(cellRef, -303, doc)) {
            style.setForeground(styleManager.getColor303(cellRef));
        }

        return style;
    }

    /**
     * Copies each attribute present on the cell reference into the target set and returns that
     * same set; -302 goes through the size attribute setter and -304 through setFontSize.
     */
    public static AttributeSet2 writeStyle(DocumentModel doc, CellRef cellRef, AttributeSet2 attributes)
    {
        AttrStyleManager styleManager = (AttrStyleManager)doc.getEditor();

        if (StyleUtil.hasAttribute(cellRef, 107, doc)) {
            styleManager.setAsianFontName(attributes, styleManager.getAsianFontName(cellRef));
        }

        if (StyleUtil.hasAttribute(cellRef, -302, doc)) {
            styleManager.setSizeAttribute(attributes, styleManager.getSizeAttribute(cellRef));
        }

        if (StyleUtil.hasAttribute(cellRef, -304, doc)) {
            styleManager.setFontSize(attributes, styleManager.getFontSize(cellRef));
        }

        if ((StyleUtil.hasAttribute(cellRef, -306, doc)) || (StyleUtil.hasAttribute(cellRef, -305, doc)))
        {
            styleManager.setFontStyle(attributes, styleManager.getFontStyle(cellRef));
        }

        if (StyleUtil.hasAttribute(cellRef, -303, doc)) {
            styleManager.setColor(attributes, styleManager.getColor303(cellRef));
        }

        return attributes;
    }

    /**
     * Scans document list 63 directly and returns the first type-8 entry whose indent equals the
     * argument and whose plain label equals the label, compared with case; returns null otherwise.
     */
    public ShapeElement findMarkByNameAndType(String label, int indent)
    {
        int count = CellLookup.getValueCount(this.document.getDocument(), 63);
        if (count <= 0)
        {
            return null;
        }

        for (int i = 0; i < count; ++i) {
            ShapeElement mark = (ShapeElement) CellLookup.getValueAt(this.document.getDocument(), 63, i);

            if ((mark.getType() == 8) && (mark.getIndent() == indent) && (mark.getPlainLabel().equals(label)))
            {
                return mark;
            }
        }

        return null;
    }

    /**
     * The argument is compared with each mark's indent. Returns null when list 63 is empty, and
     * otherwise a new list that may still be empty.
     */
    public ArrayList getMarksOfType(int indent) {
        int count = CellLookup.getValueCount(this.document.getDocument(), 63);

        if (count <= 0) return null;

        ArrayList list = new ArrayList();

        for (int i = 0; i < count; ++i) {
            ShapeElement mark = (ShapeElement) CellLookup.getValueAt(this.document.getDocument(), 63, i);

            if ((mark.getType() == 8) && (mark.getIndent() == indent))
            {
                list.add(mark);
            }
        }

        return list;
    }

    public static void setGlobalEnabled(boolean enabled) {
        // Static, so every instance sees the new value at once; existing instances keep their
        // defaultVisible until refreshAll.
        globalEnabled = enabled;
    }

    public static boolean isGlobalEnabled() {
        return globalEnabled;
    }

    public void setDefaultVisible(boolean visible) {
        this.defaultVisible = visible;
    }

    public boolean isDefaultVisible() {
        return this.defaultVisible;
    }

    /**
     * Syncs defaultVisible with the global flag and then runs adjustMarkRange on every bookmark.
     */
    public void refreshAll()
    {
        this.defaultVisible = globalEnabled;

        ShapeElement[] marks = getAllMarks();
        if (marks != null) {
            for (int i = 0; i < marks.length; ++i)
                adjustMarkRange(marks[i]);
        }
    }

    /**
     * Fills a translucent background behind each bookmark's part inside [start, end] of one layout
     * node; nothing is drawn when painting is disabled or no ancestor of node type 3 exists.
     */
    public void paintRangeBackground(Graphics g, long start, long end, TextEditor editor, DocumentModel doc, LayoutNode node, float offsetX, float offsetY, float scale)
    {
        if (!(this.enabled))
            return;
        // a lone break character gets no background
        if (start + 1L == end) {
            char c = doc.getCharAt(start);
            if (c == '\n')
                return;
            if (c == '\r')
                return;
            if (c == '\013')
                return;
            if (c == '\017') {
                return;
            }
        }
        Rectangle rect = new Rectangle(0, 0, 0, 0);
        float originX = node.getOrigin((byte)0);
        float originY = node.getOrigin((byte)1);

        LayoutNode container = node.getParent();

        // The nearest ancestor of node type 3 supplies the text direction and the size used to
        // clamp the rectangle.
        while ((container != null) && (container.getNodeType() != 3)) {
            container = container.getParent();
        }

        if (container == null) {
            return;
        }

        byte dir = 2;
        if (container != null) {
            dir = (byte)container.getTextDirection();
        }
        // The cross-axis of the rectangle comes from the node; the main axis is set for each mark
        // below.
        rect.x = (int)((originX + offsetX) * scale);
        rect.y = (int)((originY + offsetY) * scale);
        // Directions 2 and 3 run along x, so the node's height is fixed here; direction 1 and the
        // rest run along y, so the node's width is fixed.
        if ((dir == 2) || (dir == 3)) {
            if (node.getPrevious() == null)
                rect.y = (int)((originY + offsetY) * scale);
            rect.height = (int)((node.getExtent((byte)1) + originY + offsetY) * scale) - (int)((originY + offsetY) * scale);
        }
        else if (dir == 1) {
            if (node.getNext() == null)
                rect.x = (int)((originX + offsetX) * scale);
            rect.width = (int)((node.getExtent((byte)0) + originX + offsetX) * scale) - (int)((originX + offsetX) * scale);
        }
        else {
            if (node.getPrevious() == null)
                rect.x = (int)((originX + offsetX) * scale);
            rect.width = (int)((node.getExtent((byte)0) + originX + offsetX) * scale) - (int)((originX + offsetX) * scale);
        }

        Color oldColor = g.getColor();
        AppContext2 app = editor.getMainControl();
        // The alpha of 200 lets the text stay readable under the fill.
        Color fillColor = new Color(253, 234, 218, 200);
        ShapeElement[] marks = getVisibleMarks(start, end);
        if (marks == null)
            return;
        for (int k = 0; k < marks.length; ++k) {
            ShapeElement mark = marks[k];
            long markStart = mark.readStart(doc);
            long markEnd = mark.readEnd(doc);
            // Overlap is half-open. For a range 10..20, a mark 5..10 is skipped because 9 is below
            // 10, and a mark 20..30 is skipped because it starts at the end.
            if ((markEnd - 1L < start) || (markStart >= end))
            {
                continue;
            }
            long lo = Math.max(markStart, start);
            long hi = Math.min(markEnd, end);
            // Leading caret bounds at lo and trailing bounds at hi give the two edges of the fill.
            Bounds from = node.getCaretBounds(lo, false, DrawObjectFactory.defaultInstance());
            Bounds to = node.getCaretBounds(hi, true, DrawObjectFactory.defaultInstance());

            LayoutNode last = node.getLastChild();
            // A trailing OffsetNode that ends at hi moves the far edge by its offset in the run
            // direction. In directions 2 and 1 the edge is then clamped to the container's width
            // or height.
            if ((last != null) && (last instanceof OffsetNode) && (last.getRangeEnd(doc) == hi)) {
                if (dir == 2) {
                    to.x -= ((OffsetNode)last).getOffset();
                    if (to.x > container.getWidth()) {
                        to.x = container.getWidth();
                    }
                }
                else if (dir == 3) {
                    to.x += ((OffsetNode)last).getOffset();
                }
                else if (dir == 1) {
                    to.y -= ((OffsetNode)last).getOffset();
                    if (to.y > container.getHeight()) {
                        to.y = container.getHeight();
                    }
                }
                else if (dir == 0) {
                    to.y += ((OffsetNode)last).getOffset();
                }
            }

            // Reversed edges are swapped so the size below is positive. A single character is not
            // swapped, except that direction 0 swaps it when reversed on y.
            if ((dir != 2) && (dir != 3))
            {
                if ((from.y > to.y) && ((lo + 1L != hi) || (dir == 0))) {
                    Bounds swap = from;
                    from = to;
                    to = swap;
                }
            }
            else if ((from.x > to.x) && (lo + 1L != hi))
            {
                Bounds swap = from;
                from = to;
                to = swap;
            }

            if ((dir != 2) && (dir != 3))
            {
                rect.y = (int)((from.y + offsetY) * scale);
                rect.height = (int)((to.y + offsetY) * scale) - rect.y;
            }
            else {
                // The horizontal width gets one extra unit before scaling; from.x 10 and to.x 50
                // at scale 2 give x 20 and width 82.
                rect.x = (int)((from.x + offsetX) * scale);
                rect.width = (int)((to.x + offsetX + 1.0F) * scale) - rect.x;
            }

            // Both caret bounds are flushed once the rectangle is computed.
            from.flush();
            to.flush();

            if ((app.getViewSettings().mode == 1) && ((app.getViewSettings().mode != 1) || (EditorHelper.isAutoSpacing(app))))
            {
                Color color = fillColor;
                // ColoredGraphics gets a gray version of the color through setColorRaw; any other
                // Graphics receives the color as it is.
                if (g instanceof ColoredGraphics) {
                    ((ColoredGraphics)g).setColorRaw(ShapeUtil.toGrayColor(color));
                }
                else
                {
                    g.setColor(color);
                }
            }
            else
            {
                Color color = fillColor;
                if (g instanceof ColoredGraphics)
                    ((ColoredGraphics)g).setColorRaw(ShapeUtil.toGrayColor(color));
                else {
                    g.setColor(color);
                }
            }
            // rect is reused, so its cross-axis value from before the loop carries into each
            // mark's fill.
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }

        // The original color is restored only when the loop runs; an early return after a null
        // mark list happens before any color change.
        g.setColor(oldColor);
    }

    public ShapeElement[] getVisibleMarks(long start, long end) {
        // Returns null when nothing overlaps, and otherwise only the type-8 marks, possibly as an
        // empty array.
        ShapeElement[] marks = findMarksOverlapping(start, end);
        if (marks != null) {
            Vector vector = new Vector();
            for (int i = 0; i < marks.length; ++i) {
                if (marks[i].getType() != 8) continue;
                vector.add(marks[i]);
            }

            return (ShapeElement[]) vector.toArray(new ShapeElement[0]);
        }
        return null;
    }

    /**
     * Relies on the model's marks being ordered by read start. Two binary searches find first, the
     * first mark starting at or after start, and last, the first mark starting after end. Marks in
     * that window are tested for overlap. Up to 200 marks before first are then searched by end.
     * For starts 0, 5, 12, 18 and a range 10..15, first is 2 and last is 3, and marks 0 and 1 are
     * checked as the earlier ones.
     */
    public ShapeElement[] findMarksOverlapping(long start, long end)
    {
        int count = this.model.getMarkCount();

        if (count == 0) {
            return null;
        }
        this.model.getMark(count - 1);

        Vector vector = new Vector();

        // first mark that does not start before the range
        int low = 0;
        int high = count - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            if (this.model.getMark(mid).readStart(this.document) < start)
                low = mid + 1;
            else
                high = mid - 1;
        }
        int first = low;

        if (first > count) {
            return null;
        }

        // first mark that starts after the range
        low = 0;
        high = count - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            if (this.model.getMark(mid).readStart(this.document) <= end)
                low = mid + 1;
            else
                high = mid - 1;
        }
        int last = low;

        if ((first <= last) && (first < count)) {
            for (int i = first; i < last; ++i) {
                ShapeElement mark = this.model.getMark(i);
                long markStart = mark.readStart(this.document);
                long markEnd = mark.readEnd(this.document);

                // A mark is kept when it starts inside [start, end), ends inside (start, end], or
                // covers the whole range.
                if (((start <= markStart) && (end > markStart)) || ((start < markEnd) && (end >= markEnd)) || ((start >= markStart) && (end <= markEnd)))
                {
                    if (vector == null) vector = new Vector();
                    vector.add(mark);
                }
            }
        }

        // marks starting before the range may still reach into it
        if (first > 0) {
            ShapeElement[] before = this.model.getMarkRange(Math.max(0, first - 200), first - 1);

            low = 0;
            high = before.length - 1;
            while (low <= high) {
                int mid = (low + high) / 2;
                // The search assumes the ends in this window are ascending; from the first end
                // that is not below start, every mark ending after start is added.
                if (before[mid].readEnd(this.document) < start)
                    low = mid + 1;
                else
                    high = mid - 1;
            }
            for (int i = low; i < before.length; ++i) {
                if (before[i].readEnd(this.document) > start)
                    vector.add(before[i]);
            }
        }

        // Returns null, not an empty array, when nothing overlaps.
        if (vector.size() > 0) {
            int size = vector.size();
            ShapeElement[] result = new ShapeElement[size];
            vector.copyInto(result);
            return result;
        }
        return null;
    }

    /**
     * Same geometry as paintRangeBackground but fills solid yellow behind type-16 marks, and does
     * not check the enabled flag.
     */
    public void paintRangeHighlight(Graphics g, long start, long end, TextEditor editor, DocumentModel doc, LayoutNode node, float offsetX, float offsetY, float scale)
    {
        // a lone break character gets no highlight
        if (start + 1L == end) {
            char c = doc.getCharAt(start);
            if (c == '\n')
                return;
            if (c == '\r')
                return;
            if (c == '\013')
                return;
            if (c == '\017') {
                return;
            }
        }
        Rectangle rect = new Rectangle(0, 0, 0, 0);
        float originX = node.getOrigin((byte)0);
        float originY = node.getOrigin((byte)1);

        LayoutNode container = node.getParent();

        while ((container != null) && (container.getNodeType() != 3)) {
            container = container.getParent();
        }

        if (container == null) {
            return;
        }

        byte dir = 2;
        if (container != null) {
            dir = (byte)container.getTextDirection();
        }
        rect.x = (int)((originX + offsetX) * scale);
        rect.y = (int)((originY + offsetY) * scale);

        if ((dir == 2) || (dir == 3)) {
            if (node.getPrevious() == null)
                rect.y = (int)((originY + offsetY) * scale);
            rect.height = (int)((node.getExtent((byte)1) + originY + offsetY) * scale) - (int)((originY + offsetY) * scale);
        }
        else if (dir == 1)
        {
            if (node.getNext() == null)
                rect.x = (int)((originX + offsetX) * scale);
            rect.width = (int)((node.getExtent((byte)0) + originX + offsetX) * scale) - (int)((originX + offsetX) * scale);
        }
        else
        {
            if (node.getPrevious() == null)
                rect.x = (int)((originX + offsetX) * scale);
            rect.width = (int)((node.getExtent((byte)0) + originX + offsetX) * scale) - (int)((originX + offsetX) * scale);
        }

        Color oldColor = g.getColor();
        AppContext2 app = editor.getMainControl();
        Color fillColor = new Color(255, 255, 0);
        ShapeElement[] marks = getSecondaryMarks(start, end);
        if (marks == null)
            return;

        for (int k = 0; k < marks.length; ++k) {
            ShapeElement mark = marks[k];
            long markStart = mark.readStart(doc);
            long markEnd = mark.readEnd(doc);
            if ((markEnd - 1L < start) || (markStart >= end))
            {
                continue;
            }
            long lo = Math.max(markStart, start);
            long hi = Math.min(markEnd, end);
            Bounds from = node.getCaretBounds(lo, false, DrawObjectFactory.defaultInstance());
            Bounds to = node.getCaretBounds(hi, true, DrawObjectFactory.defaultInstance());

            LayoutNode last = node.getLastChild();
            if ((last != null) && (last instanceof OffsetNode) && (last.getRangeEnd(doc) == hi)) {
                if (dir == 2) {
                    to.x -= ((OffsetNode)last).getOffset();
                    if (to.x > container.getWidth()) {
                        to.x = container.getWidth();
                    }
                }
                else if (dir == 3) {
                    to.x += ((OffsetNode)last).getOffset();
                }
                else if (dir == 1) {
                    to.y -= ((OffsetNode)last).getOffset();
                    if (to.y > container.getHeight()) {
                        to.y = container.getHeight();
                    }
                }
                else if (dir == 0) {
                    to.y += ((OffsetNode)last).getOffset();
                }
            }

            if ((dir != 2) && (dir != 3))
            {
                if ((from.y > to.y) && ((lo + 1L != hi) || (dir == 0))) {
                    Bounds swap = from;
                    from = to;
                    to = swap;
                }
            }
            else if ((from.x > to.x) && (lo + 1L != hi))
            {
                Bounds swap = from;
                from = to;
                to = swap;
            }

            if ((dir != 2) && (dir != 3))
            {
                rect.y = (int)((from.y + offsetY) * scale);
                rect.height = (int)((to.y + offsetY) * scale) - rect.y;
            }
            else {
                rect.x = (int)((from.x + offsetX) * scale);
                // Handler 3 of the document must be a CommentSorter; the extra unit of width is
                // added only when it reports objects in lo..hi.
                CommentSorter comments = (CommentSorter)doc.getHandler(3);

                if (comments.getObjectsInRange(lo, hi) != null)
                    rect.width = (int)((to.x + offsetX + 1.0F) * scale) - rect.x;
                else {
                    rect.width = (int)((to.x + offsetX) * scale) - rect.x;
                }
            }

            from.flush();
            to.flush();

            if ((app.getViewSettings().mode == 1) && ((app.getViewSettings().mode != 1) || (EditorHelper.isAutoSpacing(app))))
            {
                Color color = fillColor;
                if (g instanceof ColoredGraphics)
                    ((ColoredGraphics)g).setColorRaw(ShapeUtil.toGrayColor(color));
                else
                    g.setColor(color);
            }
            else
            {
                Color color = fillColor;
                if (g instanceof ColoredGraphics)
                    ((ColoredGraphics)g).setColorRaw(ShapeUtil.toGrayColor(color));
                else {
                    g.setColor(color);
                }
            }
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }

        g.setColor(oldColor);
    }

    /**
     * Returns only type-16 marks among the overlapping ones, null when nothing overlaps.
     */
    public ShapeElement[] getSecondaryMarks(long start, long end) {
        ShapeElement[] marks = findMarksOverlapping(start, end);
        if (marks != null) {
            Vector vector = new Vector();
            for (int i = 0; i < marks.length; ++i) {
                if (marks[i].getType() != 16) continue;
                vector.add(marks[i]);
            }

            return (ShapeElement[]) vector.toArray(new ShapeElement[0]);
        }
        return null;
    }
}
