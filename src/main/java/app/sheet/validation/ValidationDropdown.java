/*
 * Places a small button beside a content control in a text editor and, when the button is clicked,
 * shows a list or calendar panel next to it. The static openDropdown reuses the dropdown the
 * editor returns, or creates one. It records the control element and a document position, then
 * works out a screen origin from the caret rectangle and the layout node under it; in many cases
 * it hands off to repositionFor, which recomputes that origin from the layout tree and the zoom
 * factor. actionPerformed creates the CalendarPanel, and positionDropdown places it relative to
 * the origin that setOrigin saved. loadItems writes the chosen value into the control through the
 * SdtController and then runs repositionFor again. Every show or hide goes through the overridden
 * setVisible, which also honours the suppressed flag.
 */
package app.sheet.validation;

import emo.commonkit.font.FontNames;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.attrs.CellFormat;
import app.doc.format.ValueFormatter;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import ui.LayoutMetrics;
import app.view.text.caret.CaretState;
import app.geom.render.Bounds;
import app.doc.model.CellRef;
import app.text.layout3.LayoutElement;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.layout.pagestate.TextFlowEditor;
import app.layout.page.ShapeNode;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.doc.layout.DocumentHelper2;
import app.contentcontrol.BorderPainter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.FrameLayoutBox;
import app.text.layout3.LayoutSegment;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A null-layout, transparent panel that holds a single button. It listens to that button for both
 * clicks and mouse entry, and it adds itself to the editor component it is created for.
 */
public class ValidationDropdown extends JPanel

    implements java.awt.event.ActionListener, MouseListener {

    /**
     * Declared because the class is a Swing component and therefore Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Document position the button is anchored to. openDropdown and repositionFor set it, and
     * positionDropdown, positionAtAncestor and loadItems's reposition step read it back.
     */
    private long cellPos;
    /**
     * Set when the position itself lies outside a top-level table but the position just before it
     * lies inside one. In that case placement goes through positionAtAncestor instead of the
     * caret-based math.
     */
    private boolean useLeftCell;
    /**
     * Caret point divided by the zoom factor, so it is stored in unzoomed layout units.
     */
    private Point2D.Float anchor = new Point2D.Float();
    private AppContext2 context;
    TextEditor view;
    private EButton button;
    private CalendarPanel listPopup;
    /**
     * While this is true, setVisible ignores every visibility change. suppress() sets it, and
     * openDropdown clears it each time it reuses an instance.
     */
    private boolean suppressed;
    /**
     * Copy of the context's altIconSet from the last time the icon was chosen. openDropdown
     * compares the two to decide whether the button icon must be reloaded.
     */
    private boolean iconFlag;
    /**
     * Despite its use as a height offset for the popup, this holds the button's row height.
     * configure sets it to the clamped row height, and positionDropdown adds it to originY to get
     * the panel's top.
     */
    private float popupHeight;
    /**
     * Screen-side origin of the button as stored by setOrigin, already shifted left by 1.
     * positionDropdown measures the panel position from it.
     */
    private int originX;
    private int originY;
    /**
     * Last location given to the list panel by positionDropdown.
     */
    private int popupX;
    private int popupY;

    /**
     * Zoomed caret-based base point from the most recent repositionFor, exposed through
     * getAnchorX/getAnchorY.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Kind of the layout node hit under the caret during the last repositionFor.
     */
    private int lastStyle;
    
	/**
	 * All gap constants are scaled for screen DPI once, when the class is initialised. At 100%
	 * scaling each one equals its number, for example gap3 = 3.
	 */
	static int gap2 = UIConstants.DPIAdjust(2);
	private static int gap3 = UIConstants.DPIAdjust(3);
	static int gap4 = UIConstants.DPIAdjust(4), gap5 = UIConstants.DPIAdjust(5), gap6 = UIConstants.DPIAdjust(6),
			gap8 = UIConstants.DPIAdjust(8), gap10 = UIConstants.DPIAdjust(10);
	private static int gap12 = UIConstants.DPIAdjust(12);
	static int gap15 = UIConstants.DPIAdjust(15), gap16 = UIConstants.DPIAdjust(16),
			gap17 = UIConstants.DPIAdjust(17);
	/**
	 * Lower bound applied to row and button heights in configure and resizeButton.
	 */
	private static int minPopupHeight = UIConstants.DPIAdjust(19), 
			flipThreshold = UIConstants.DPIAdjust(20);
	static int defaultRowHeight = UIConstants.DPIAdjust(22);
	private static int cellWidthBase = UIConstants.DPIAdjust(27);
	/**
	 * Static and mutable, so every instance shares one button width. configure resets it to
	 * cellWidthBase (27 at 100%) and then narrows it to gap15 for any element whose type is not 8,
	 * so the last configure call decides the width for all instances.
	 */
	private static int cellWidth = cellWidthBase;
    /**
     * Spacing kept between the caret or line edge and the button, and between the button and the
     * panel.
     */
    private static int popupGap = gap3;
    Calendar today = Calendar.getInstance();
    Calendar dateCalendar;
    DayLabel dataSource;
    EPanel panel;
    ListRenderer listRenderer;
    ListPainter listPainter;
    Font labelFont = new Font(FontNames.PRIMARY_ASIAN_FONT, Font.PLAIN, gap12);
    /**
     * Created with this dropdown as its owner when the instance is built.
     */
    final MouseHandler mouseHandler = new MouseHandler(this);
    ShapeElement validation;
    String selectedText;
    RangeRef rangeRef;
    int firstRow;
    int firstCol;
    int frameWidth;
    /**
     * Rows of at least two strings each. Non-type-8 elements fill it from their pair table, and
     * emptyItems is used when that table is null.
     */
    String[][] items;
    /**
     * Single placeholder row used when an element has no pair table, so the list always has one
     * entry.
     */
    static String[][] emptyItems = { { "(无条目)", "" } };
    Color borderColor = new Color(198, 198, 198);
    Color fillColor = new Color(232, 233, 242);

    /**
     * The panel is added to the editor before any sizing happens. The button height scales with
     * both DPI and the editor zoom: with DPIZoom 1.25 and zoom 2 it is (int)(21 × 1.25 × 2) = 52,
     * while the panel itself starts at cellWidth by defaultRowHeight.
     */
    public ValidationDropdown(AppContext2 appContext, TextEditor editor) {
        super(null);
        setOpaque(false);
        context = appContext;
        view = editor;
        view.add(this);

        popupHeight = 21.0F * (float) UIConstants.DPIZoom;
        this.setSize(cellWidth, defaultRowHeight);

        iconFlag = appContext.altIconSet;
        button = new ValidationButton(0);
        button.setBorderPainted(false);
        button.addActionListener(this);
        button.setFocusable(false);
        int buttonWidth = cellWidth;
        int buttonHeight = (int) (21.0F * (float) UIConstants.DPIZoom * editor.getZoomFactor());
        button.setBounds(0, 0, buttonWidth, buttonHeight);
        ((ValidationButton) button).attachTo(editor);
        button.addMouseListener(this);
        this.add(button);
    }

    /**
     * Toggles the panel, and only while the button is showing. The first click creates a
     * CalendarPanel, adds it to the editor and positions it. The next click hides it and drops the
     * reference, so the following click builds a fresh panel.
     */
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == button) {
            if (isVisible()) {
                if (listPopup == null) {
                    listPopup = new CalendarPanel(this, context, this);
                    view.add(listPopup);
                    positionDropdown();
                    // Refreshes the UI delegates of this subtree after the new panel has been
                    // attached.
                    SwingUtilities.updateComponentTreeUI(this);
                } else {
                    listPopup.hidePanel();
                    listPopup = null;
                }
            }
        }
    }

    /**
     * Hides both the button and the panel when the anchored position has no layout cell, or when
     * it sits inside a top-level table while the current view is read-only. Otherwise, if a panel
     * exists, it computes the panel location from originX/originY and the editor's visible
     * rectangle. The caller must have attached a validation element first, because its type
     * decides which placement branch runs.
     */
    public void positionDropdown() {
        DocumentModel doc = view.getDocument();
        long cellIndex = cellPos;
        if (LayoutUtils.findCellAt(view, cellIndex, false) == null) {
            setVisible(false);
            if (listPopup != null) {
                listPopup.setVisible(false);
            }
            return;
        }

        ShapeNode table = TableHelper.findTopTable(cellIndex, doc);
        if (table != null) {
            if (view.getCurrentView().isReadOnly()) {
                setVisible(false);
                if (listPopup != null) {
                    listPopup.setVisible(false);
                }
                return;
            }
        }

        Rectangle editorRect = view.getVisibleRect();
        int buttonX = button.getX();
        if (listPopup != null) {
            // oppX/oppY is the button's bottom-right corner. Here popupHeight still refers to the
            // field (the row height); from the next local declaration on, the same name means the
            // panel's own height.
            int oppX = originX + cellWidth;
            int oppY = originY + (int) popupHeight;
            int popupWidth = listPopup.getSize().width;
            int popupHeight = listPopup.getSize().height;
            // For type 8 the panel is right-aligned to the button. Example at 100%: originX 100,
            // row 21 gives oppX 127 and oppY 121. With a 200×180 panel, popupX is -73; because
            // 121-180 is below popupGap it drops to -100, and because that is not positive it
            // becomes 127-frameWidth-27-6, which is then clamped to at least 0.
            if (validation.getType() == 8) {
                if (buttonX > popupGap) {
                    popupX = oppX - popupWidth;
                    if (oppY - popupHeight < popupGap) {
                        popupX -= cellWidth;
                    }
                    if (popupX <= 0) {
                        popupX = oppX - frameWidth - cellWidth - gap6;
                        popupX = popupX > 0 ? popupX : 0;
                    }
                    popupY = oppY;
                } else {
                    popupX = originX + cellWidth - gap5 - popupWidth;
                    if (popupX > buttonX) {
                        if (oppY - popupHeight < popupGap) {
                            if (popupX <= 0)
                                popupX = oppX;
                        } else {
                            if (popupX <= 0)
                                popupX = 0;
                        }

                        popupY = oppY;
                    } else {
                        popupX = oppX - popupWidth;
                        Point appWindowPos = view.getMainControl().getMainFrame().getLocationOnScreen();

                        // Opens upward only when the space above originY, plus flipThreshold,
                        // reaches below the top of the application window on screen. Otherwise the
                        // panel starts gap5 under originY.
                        if (originY - popupHeight + flipThreshold > appWindowPos.y)
                            popupY = originY - popupHeight - gap5;
                        else
                            popupY = originY + gap5;
                    }
                }

                // Pulls the panel back inside the visible rectangle. A bottom overflow moves it up
                // to the bottom edge and also one cellWidth to the left; a right overflow moves it
                // so its right edge meets the visible edge.
                if (popupHeight + oppY > editorRect.height + editorRect.y) {
                    popupY = editorRect.height + editorRect.y - popupHeight;
                    popupX = popupX - cellWidth;
                }
                if (popupWidth + oppX > editorRect.width + editorRect.x) {
                    popupX = editorRect.width + editorRect.x - popupWidth;
                }
            } else {
                // For other types the panel's right edge sits frameWidth+7 (scaled by the zoom
                // factor only when zoom is above 1) left of oppX, minus one cellWidth. Example:
                // oppX 115, frameWidth 80, zoom 1.5 gives 115-130-15 = -30. No clamp is applied on
                // this branch.
                popupX = (oppX - (int) ((frameWidth + 7) * (view.getZoomFactor() > 1 ? view.getZoomFactor() : 1))
                        - cellWidth);
                popupY = oppY;
            }

            listPopup.setLocation(popupX, popupY);
            listPopup.setVisible(true);
            // Focus is moved to the panel so that it receives keyboard input once it is shown.
            listPopup.requestFocus();
        }
    }

    public int getAnchorX() {
        return anchorX;
    }

    public int getAnchorY() {
        return anchorY;
    }

    public ShapeElement getValidation() {
        return validation;
    }

    public Calendar getDateCalendar() {
        return dateCalendar;
    }

    public long getCellPos() {
        return cellPos;
    }

    public int getLastStyle() {
        return lastStyle;
    }

    /**
     * Height is clamped to at least minPopupHeight before the button resizes. For example, h = 10
     * at 100% becomes 19; widths pass through unchanged.
     */
    public void resizeButton(int w, int h) {
        if (h < minPopupHeight) {
            h = minPopupHeight;
        }
        ((ValidationButton) button).resize(w, h);
    }

    /**
     * Attaches the element and sizes both the panel and the button to the row. Only non-type-8
     * elements load items and get the narrower width. The row height is clamped to at least
     * minPopupHeight and then, when UIConstants.OS is 1, reduced by 2. So a 12 becomes 19 and then
     * 17, which means the stored height can end up below the clamp.
     */
    public void configure(int rowHeight, Color backColor, ShapeElement validationElement) {
        validation = validationElement;
        cellWidth = cellWidthBase;
        if (validation.getType() != 8) {
            items = validation.getPairTable() != null ? validation.getPairTable() : ValidationDropdown.emptyItems;
            cellWidth = ValidationDropdown.gap15;
        }

        if (rowHeight < minPopupHeight) {
            rowHeight = minPopupHeight;
        }
        if (UIConstants.OS == 1)
            rowHeight = rowHeight - 2;

        popupHeight = (float) rowHeight;
        setSize(cellWidth, (int) rowHeight);
        button.setBounds(0, 0, cellWidth, (int) rowHeight);
        button.setBackground(backColor);
    }

    /**
     * Passing null keeps whatever element the dropdown already holds, so only the caret position
     * and placement are refreshed.
     */
    public static void openFor(TextEditor editor) {
        ValidationDropdown.openDropdown(editor, null);
    }

    /**
     * Entry point when the caret enters a control. It returns early for a hidden element, or when
     * the document's feature check is true. It reuses or creates the editor's dropdown, records
     * the element, and derives cellPos. Depending on the styles and tables around that position it
     * then decrements cellPos and stops, places through positionAtAncestor, hides, or computes an
     * origin (directly or through repositionFor).
     */
    public static void openDropdown(TextEditor editor, ShapeElement validationElement) {
        if (validationElement != null && validationElement.isHidden()) {
        	return;
        }

        AppContext2 appCtx = editor.getMainControl();
        DocumentModel doc = editor.getDocument();
        WpDocument wpDoc = (WpDocument) doc;
        if (DocumentViewUtils.isFeatureEnabled(wpDoc.getApp())) {
            return;
        }

        ValidationDropdown dropdown = editor.getValidationDropdown(appCtx);
        if (dropdown == null) {
            dropdown = new ValidationDropdown(appCtx, editor);
        } else {
            // A reused instance first loses any open panel and its suppressed state. The icon is
            // reloaded only when the context's icon set has changed since the last time.
            dropdown.closeDropdown();
            dropdown.suppressed = false;
            if (dropdown.iconFlag != appCtx.altIconSet) {
                dropdown.iconFlag = appCtx.altIconSet;
                dropdown.button.setIcon(ImageLoader.getCachedIcon(438, true));
            }
        }

        boolean elementChanged = false;
        if (validationElement != null) {
            // elementChanged reaches repositionFor as its boolean argument, and when true it makes
            // repositionFor discard any open panel.
            if (validationElement != dropdown.validation) {
                dropdown.validation = validationElement;
                elementChanged = true;
            }

            if (validationElement.getType() != 8) {
                dropdown.items = validationElement.getPairTable() != null ? validationElement.getPairTable()
                        : ValidationDropdown.emptyItems;
            }

            LayoutNode frame = LayoutUtils.findFrameAt(editor, validationElement.getSizeAttr(editor.getDocument()),
                    false);
            // Looks up the layout frame at the element's size attribute. A container of node type
            // 14 hides the button and ends the call. This lookup assumes a frame is found.
            int layoutKind = frame.getContainer().getNodeType();
            if (layoutKind == 14) {
                dropdown.setVisible(false);
                return;
            }
        }

        CaretState caretState = editor.getCaret();
        // The caret dot is the default anchor; the element's attributes override it below.
        long cellPosition = caretState.getDot();
        boolean inlineEmpty = false;
        int largestSegment = 0;
        if (validationElement != null) {
            // Both ends of the element, the size attribute and position attribute minus 1, must
            // have layout. If either lookup fails, the button is hidden.
            CellRef srcRef = LayoutUtils.findLayoutAt(editor, validationElement.getSizeAttr(doc), false);
            CellRef tRef = LayoutUtils.findLayoutAt(editor, validationElement.getPosAttr(doc) - 1, false);
            if (srcRef == null || tRef == null) {
                dropdown.setVisible(false);
                return;
            }

            // Checks whether the element's inner range, from posAttr-1 to the end of the segment
            // holding sizeAttr minus 1, is empty.
            inlineEmpty = BorderPainter.isEmptyRange(editor, validationElement.getPosAttr(doc) - 1,
                    doc.getSegmentAt(validationElement.getSizeAttr(doc)).getEndOffset(doc) - 1);
            boolean isAutoFill = validationElement.isFlag10();
            LayoutSegment frame = LayoutUtils.findSegmentAt(editor, validationElement.getSizeAttr(doc), false);
            largestSegment = (frame != null && frame.getKind() == 2) ? 1 : 0;
            // && binds tighter than ||, so this reads (not flag10 and not empty) or a kind-2
            // segment. In that case the anchor is the segment's range end when that end comes
            // before posAttr, otherwise posAttr. In the remaining cases it is posAttr.
            // repositionFor and loadItems apply the same rule.
            if (!isAutoFill && !inlineEmpty || largestSegment != 0) {
                if (frame != null && frame.getRangeEnd(doc) < validationElement.getPosAttr(doc)) {
                    cellPosition = frame.getRangeEnd(doc);
                } else {
                    cellPosition = validationElement.getPosAttr(doc);
                }
            } else {
                cellPosition = validationElement.getPosAttr(doc);
            }
        } else if (dropdown.validation != null) {
            CellRef srcRef = LayoutUtils.findLayoutAt(editor, dropdown.validation.getSizeAttr(doc), false);
            CellRef tRef = LayoutUtils.findLayoutAt(editor, dropdown.validation.getPosAttr(doc) - 1, false);
            if (srcRef == null || tRef == null) {
                dropdown.setVisible(false);
                return;
            }
        }

        dropdown.cellPos = cellPosition;

        float zoomFactor = editor.getZoomFactor();
        Point windowLocation = editor.getLocationOnScreen();
        AttrStyleManager styleMgr = (AttrStyleManager) doc.getStyleManager();
        // "Style" here means getIntsOf returns a non-null array for the leaf element. The checks
        // before and at cellPos, together with the top-level table before and at it, pick the
        // branch below.
        boolean hasStyleBefore = styleMgr.getIntsOf(doc.getLeafElement(dropdown.cellPos - 1)) != null;
        boolean hasStyleAt = styleMgr.getIntsOf(doc.getLeafElement(dropdown.cellPos)) != null;
        ShapeNode topTable = TableHelper.findTopTable(dropdown.cellPos, editor.getDocument());
        ShapeNode topTableBefore = TableHelper.findTopTable(dropdown.cellPos - 1, editor.getDocument());
        dropdown.useLeftCell = false;
        Bounds tempBounds = DrawObjectFactory.defaultInstance();
        Point2D.Float caretXY = caretState.getCaretPoint();
        // Stored divided by zoom, so anchor is in layout units rather than screen units.
        dropdown.anchor.x = (int) (caretXY.x / zoomFactor);
        dropdown.anchor.y = (int) (caretXY.y / zoomFactor);
        Bounds caretBounds = caretState.getCaretRect(dropdown.cellPos, caretState.isInsertMode(), tempBounds);
        // The position leaves a table that ended just before it, and neither neighbour carries
        // style ints. The button then goes beside the outermost text flow of the previous
        // position, when one is found.
        if (!hasStyleBefore && !hasStyleAt && topTable == null && topTableBefore != null) {
            dropdown.useLeftCell = true;
            TextFlowEditor flowEditor = (TextFlowEditor) CursorFinder.findTextFlow(editor, dropdown.cellPos - 1);
            if (flowEditor != null) {
                dropdown.positionAtAncestor(editor, flowEditor, windowLocation, zoomFactor);
                return;
            }
        } else if (hasStyleBefore) {
            if (!hasStyleAt) {
                dropdown.cellPos--;
            }
            return;
        }

	    boolean hasLocalStyleAt = styleMgr.getIntsOf(doc.getLeafElement(dropdown.cellPos)) != null;
        // Continues only when cellPos has no style ints and the caret rectangle is not zero-sized;
        // otherwise the button is hidden.
        if (!hasLocalStyleAt && (caretBounds.getWidth() != 0 || caretBounds.getHeight() != 0)) {
            Rectangle visibleRect = editor.getVisibleRect();
            Bounds cellLayoutBounds = LayoutUtils.accumulateAnchorOffset(
                    LayoutUtils.getFirstAt(editor, dropdown.cellPos),
                    new Bounds());
            // cellTop is the cell's zoomed top relative to the visible area. cellBottom is the
            // cell's zoomed height, capped by the part of the viewport below max(cellTop, 0).
            float cellTop = cellLayoutBounds.y * zoomFactor - visibleRect.y;
            float cellBottom = Math.min(visibleRect.height - Math.max(cellTop, 0), cellLayoutBounds.getHeight() * zoomFactor);
            short nodeKind = 0;
            LayoutNode hitNode = LayoutUtils.findNodeAtPoint(editor, dropdown.cellPos, (int) caretBounds.x, (int) caretBounds.y, true, zoomFactor);
            if (hitNode != null) {
                nodeKind = hitNode.getKind();
            }
            double baseX = 0;
            double baseY = 0;
            int popupX = 0;
            
            int popupY = 0;
            boolean withinVisibleArea = true;
            // The node kind selects the side. Kind 0 goes right of the caret, kind 1 goes left by
            // popupGap plus cellWidth, kind 2 goes below, and kind 3 goes above by popupGap plus
            // the row height. For example, kind 0 with caret x 50, width 2 and zoom 2 gives (52 ×
            // 2) + 3 = 107.
            if (nodeKind != 0 && nodeKind != 1) {
                if (nodeKind == 2 || nodeKind == 3) {
                    baseX = caretBounds.x * zoomFactor;
                    baseY = caretBounds.y * zoomFactor;
                    popupX = (int) baseX;
                    if (nodeKind == 2) {
                        popupY = (int) baseY + popupGap;
                        // A base point below the visible cell bottom marks the button as
                        // off-screen, so no position is set.
                        if (baseY > Math.max(cellLayoutBounds.y * zoomFactor, visibleRect.y) + cellBottom) {
                            withinVisibleArea = false;
                        }
                    } else {
                        popupY = (int) baseY - popupGap - (int) dropdown.popupHeight;
                    }
                }
            } else {
                if (nodeKind == 0) {
                    popupX = (int) (double) ((caretBounds.x + caretBounds.width) * zoomFactor) + popupGap;
                } else {
                    popupX = (int) (double) (caretBounds.x * zoomFactor) - popupGap - cellWidth;
                }
                baseY = (caretBounds.y + caretBounds.height) * zoomFactor;
                popupY = (int) baseY + popupGap;
                if (baseY > Math.max(cellLayoutBounds.y * zoomFactor, visibleRect.y) + cellBottom) {
                    withinVisibleArea = false;
                }
            }

            // Leaves the position untouched when the point is off-screen or either coordinate is
            // negative. Both Bounds objects are flushed on this exit just as on the normal path.
            if (!withinVisibleArea || popupX < 0 || popupY < 0) {
                cellLayoutBounds.flush();
                caretBounds.flush();
                return;
            }

            // With an element, placement is handed to repositionFor using the same anchor rule as
            // above. Without one, the caret-based point is used directly.
            if (validationElement != null) {
                if (!validationElement.isFlag10() && !inlineEmpty || largestSegment != 0) {
                    LayoutSegment frame = LayoutUtils.findSegmentAt(editor, validationElement.getSizeAttr(doc), false);
                    if (frame != null && frame.getRangeEnd(doc) < validationElement.getPosAttr(doc)) {
                        repositionFor(editor, frame.getRangeEnd(doc), elementChanged);
                    } else {
                        repositionFor(editor, validationElement.getPosAttr(doc), elementChanged);
                    }
                } else {
                    repositionFor(editor, validationElement.getPosAttr(doc), elementChanged);
                }
            } else {
                dropdown.setOrigin(popupX, popupY);
            }
            
            // An element on layer 2 keeps the button hidden even after it has been positioned.
            dropdown.setVisible(validationElement != null ? validationElement.getLayer() != 2 : true);
            
            cellLayoutBounds.flush();
            caretBounds.flush();
        } else {
            dropdown.setVisible(false);
            return;
        }
	}

    /**
     * Keeps the origin 1 pixel left of the requested x, and positionDropdown builds on that stored
     * value. For example, setOrigin(303, 50) stores and places the button at (302, 50).
     */
    private void setOrigin(int originX, int originY) {
        this.originX = originX - 1;
        this.originY = originY;
        setLocation(this.originX, originY);
    }

    /**
     * Long.MIN_VALUE makes repositionFor close any open panel and derive the position from the
     * attached element instead of taking an explicit one.
     */
    public static void refreshCurrent(TextEditor editor) {
        repositionFor(editor, Long.MIN_VALUE, true);
    }

    /**
     * Recomputes the button location from the layout tree. It returns without changes when there
     * is no dropdown, the editor is not showing, the dropdown is suppressed, the editor mode is
     * unsupported, or there is no active editor. A negative position closes the panel; a true
     * boolean argument hides and drops it.
     */
    public static void repositionFor(TextEditor editor, long cellPosition, boolean targetStyle) {
        AppContext2 ctx = editor.getMainControl();
        ValidationDropdown dropdown = editor.getValidationDropdown();
        if (dropdown == null || !editor.isShowing())
            return;

        boolean inlineEmpty = false;
        DocumentModel doc = editor.getDocument();
        if (dropdown.validation != null) {
            inlineEmpty = BorderPainter.isEmptyRange(editor, dropdown.validation.getPosAttr(doc) - 1,
                    doc.getSegmentAt(dropdown.validation.getSizeAttr(doc)).getEndOffset(doc) - 1);
        }

        if (dropdown.suppressed)
            return;
        if (!EditorHelper.isSupportedMode(editor.getEditorType())) {
            return;
        }

        if (EditorHelper.getActiveEditor(ctx) == null) {
            return;
        }

        // The panel is discarded before moving, because positionDropdown measures from the old
        // origin.
        if (cellPosition < 0) {
            dropdown.closeDropdown();
        } else if (targetStyle) {
            if (dropdown.listPopup != null) {
                dropdown.listPopup.hidePanel();
                dropdown.listPopup = null;
            }
        }

        Point appWindowPos = editor.getLocationOnScreen();
        float zoomFactor = editor.getZoomFactor();
        // Long.MIN_VALUE and -1 both mean "derive the position from the element". Any other value
        // is taken as the anchor, and the table test on it and its predecessor sets useLeftCell.
        if (cellPosition != Long.MIN_VALUE && cellPosition != -1L) {
            dropdown.cellPos = cellPosition;
            ShapeNode table = TableHelper.findTopTable(cellPosition, editor.getDocument());
            ShapeNode tablePrev = TableHelper.findTopTable(cellPosition - 1, editor.getDocument());
            dropdown.useLeftCell = false;
            if (table == null && tablePrev != null) {
                dropdown.useLeftCell = true;
            }
        } else if (dropdown.validation != null) {
            CellRef cellRef = LayoutUtils.findLayoutAt(editor, dropdown.validation.getSizeAttr(doc), false);
            CellRef endRef = LayoutUtils.findLayoutAt(editor, dropdown.validation.getPosAttr(doc) - 1, false);
            if (cellRef == null || endRef == null) {
                dropdown.setVisible(false);
                return;
            }

            boolean isAutoFill = dropdown.validation.isFlag10();
            LayoutSegment frame = LayoutUtils.findSegmentAt(editor, dropdown.validation.getSizeAttr(doc), false);
            int flag = (frame != null && frame.getKind() == 2) ? 1 : 0;
            if (!isAutoFill && !inlineEmpty || flag != 0) {
                if (frame != null && frame.getRangeEnd(doc) < dropdown.validation.getPosAttr(doc)) {
                    cellPosition = frame.getRangeEnd(doc);
                } else {
                    cellPosition = dropdown.validation.getPosAttr(doc);
                }
            } else {
                cellPosition = dropdown.validation.getPosAttr(doc);
            }

            dropdown.cellPos = cellPosition;
            ShapeNode table = TableHelper.findTopTable(cellPosition, editor.getDocument());
            ShapeNode tablePrev = TableHelper.findTopTable(cellPosition - 1, editor.getDocument());
            dropdown.useLeftCell = false;
            if (table == null && tablePrev != null) {
                dropdown.useLeftCell = true;
            }
        }

        // Checks the record list of the cell holding the element's size attribute, or the caret
        // dot when there is no element. If any record value equals 2, the button is hidden.
        CellFormat cellFormat = doc.getStyleManager();
        long refIndex = dropdown.validation != null ? dropdown.validation.getSizeAttr(doc)
                : editor.getCaret().getDot();
        int[] placeholderRecord = cellFormat.getPlaceholderIds(doc.getCellIndex(refIndex));
        if (placeholderRecord != null) {
            int count = cellFormat.countRecords(placeholderRecord);
            for (int i = 0; i < count; i++) {
                if (cellFormat.getRecordValue(placeholderRecord, i) == 2) {
                    dropdown.setVisible(false);
                    return;
                }
            }
        }

        int inlineFlag = 0;
        long anchorPos = cellPosition;
        if (dropdown.validation != null) {
            anchorPos = dropdown.validation.getPosAttr(doc) - 1;
        }
        // Anchors on the leaf just before posAttr. When that leaf's parent is of kind 2, it
        // re-anchors at sizeAttr, moved forward to the enclosing type-18 frame's start when that
        // is later. For example, sizeAttr 40 with frameStart 55 uses 55.
        LayoutNode layoutNode = LayoutUtils.findLeafAt2(editor, anchorPos, false);
        if (layoutNode != null && layoutNode.getParent().getKind() == 2) {
            long segmentIndex = dropdown.validation.getSizeAttr(doc);
            LayoutElement container = layoutNode.getContainer();
            if (container.getNodeType() == 18) {
                TextFrame frame = (TextFrame) container;
                long frameStart = frame.getStartPos(doc);
                segmentIndex = frameStart > segmentIndex ? frameStart : segmentIndex;
            }
            layoutNode = LayoutUtils.findLeafAt2(editor, segmentIndex, false);
        }

        if (layoutNode == null) {
            return;
        }
        LayoutNode parent = layoutNode.getParent();
        LayoutNode grandParent = parent.getParent();
        // a row whose first child is the line's parent anchors the button
        if (grandParent.getNodeType() == 41 && grandParent.getFirstChild() == parent) {
            layoutNode = grandParent;
        }

        float adjustmentX = 0;
        // The base is the parent's extent on axis 1; a parent that has a previous sibling adds the
        // grandparent's ascent. For example, extent 14 and ascent 12 gives 26, and layoutBaseline
        // is then 26 + gap2 = 28 at 100%.
        float baseline = layoutNode.getParent().getExtent((byte) 1);
        if (layoutNode.getParent().getPrevious() != null) {
            baseline += layoutNode.getParent().getParent().getAscent();
        }
        int layoutBaseline = (int) (baseline + gap2);
        CaretState caretState = editor.getCaret();
        Bounds tempBounds = DrawObjectFactory.defaultInstance();
        Bounds caretBounds = caretState.getCaretRect(dropdown.cellPos, true, tempBounds);
        // Left-cell placement works the same way as in openDropdown and skips all of the node-kind
        // math below.
        if (dropdown.useLeftCell) {
            TextFlowEditor flowEditor = (TextFlowEditor) CursorFinder.findTextFlow(editor, dropdown.cellPos - 1);
            if (flowEditor != null) {
                dropdown.positionAtAncestor(editor, flowEditor, appWindowPos, zoomFactor);
                return;
            }
        }

        if (caretBounds.getWidth() == 0 && caretBounds.getHeight() == 0) {
            dropdown.setVisible(false);
            return;
        }
        int hasStyleAt = ((AttrStyleManager) doc.getStyleManager()).getIntsOf(doc.getLeafElement(dropdown.cellPos)) != null
                ? 1
                : 0;
        Rectangle visibleRect = editor.getVisibleRect();
        short nodeKind = 0;
        LayoutNode hitNode = LayoutUtils.findNodeAtPoint(editor, dropdown.cellPos, (int) caretBounds.x,
                (int) caretBounds.y, true, zoomFactor);
        LayoutNode tableRowNode = null;
        // From here on the method reads dropdown.validation without a null check, so an element
        // must already be attached. The leaf at sizeAttr must be node type 68, and the leaf before
        // posAttr must exist; otherwise the button is hidden.
        LayoutNode targetFrameNode = LayoutUtils.findLeafAt2(editor, dropdown.validation.getSizeAttr(doc), false);
        LayoutNode targetCellNode = LayoutUtils.findLeafAt2(editor, dropdown.validation.getPosAttr(doc) - 1, false);
        if (targetFrameNode == null || targetCellNode == null || targetFrameNode.getNodeType() != 68) {
            dropdown.setVisible(false);
            return;
        }
        boolean spansFrames = true;
        spansFrames = BorderPainter.spansFrame(doc, dropdown.validation, dropdown.validation.getSizeAttr(doc),
                dropdown.validation.getPosAttr(doc), targetFrameNode, targetCellNode);
        float topOffset = 0;
        // When the hit node is type 40, the element does not span frames, and the closing leaf
        // sits in a type-41 parent, that parent becomes the hit node. Its y plus ascent is then
        // added to the caret y.
        if (hitNode.getNodeType() == 40 && !spansFrames
                && targetCellNode.getParent().getNodeType() == 41) {
            hitNode = targetCellNode.getParent();
            topOffset = hitNode.getY() + hitNode.getAscent();
        }
        // Walks up from the hit node to its nearest type-29 ancestor, but only for a table
        // position whose two end leaves have different parents. The loop stops at null when there
        // is no such ancestor.
        if (TableHelper.hasTableAt(doc, dropdown.cellPos) && targetFrameNode != null && targetCellNode != null
                && targetFrameNode.getParent() != targetCellNode.getParent()) {
            for (tableRowNode = hitNode; tableRowNode != null
                    && tableRowNode.getNodeType() != 29; tableRowNode = tableRowNode.getParent());
        }
        if (hitNode != null) {
            nodeKind = hitNode.getKind();
            dropdown.lastStyle = nodeKind;
        }
        double baseX = 0;
        double baseY = 0;
        int popupX = 0;
        int popupY = 0;
        float bottomDiff = 0;
        // Kinds 0 and 1 place the button beside the line. A table row widens x by the difference
        // between the row's first child width and the hit node width, which is skipped for flag10
        // or empty ranges. The caret height is then added below.
        if (nodeKind == 0 || nodeKind == 1) {
            if (nodeKind == 0) {
                baseX = (caretBounds.x + caretBounds.width) * zoomFactor;
                if (tableRowNode != null && !(dropdown.validation.isFlag10() || inlineEmpty)) {
                    baseX += (double) ((tableRowNode.getFirstChild().getWidth() - hitNode.getWidth()) * zoomFactor);
                }
                popupX = (int) baseX + popupGap;
            } else {
                baseX = caretBounds.x * zoomFactor;
                popupX = (int) baseX - popupGap - cellWidth;
            }
            baseY = (caretBounds.y + topOffset) * zoomFactor;
            if (hitNode != null) {
                // The first child in its parent moves y up by the parent's ascent, and later
                // children move it down by it. Both also add the hit node's bottom margin, and
                // every offset is zoomed.
                if (hitNode.getPrevious() == null) {
                    baseY -= hitNode.getParent().getAscent() * zoomFactor;
                } else {
                    baseY += hitNode.getParent().getAscent() * zoomFactor;
                }
                float marginBottom = hitNode.getMarginBottom();
                baseY += marginBottom * zoomFactor;
            }
            // When both end leaves share a parent and the closing leaf ends exactly at posAttr,
            // the button is shifted right by LayoutMetrics.spacing.
            if (dropdown.validation != null && !(dropdown.validation.isFlag10() || inlineEmpty)
                    && targetFrameNode.getParent() == targetCellNode.getParent() 
                    && targetCellNode.getRangeEnd(doc) == dropdown.validation.getPosAttr(doc)) {
                popupX += LayoutMetrics.spacing;
            }
            popupY = (int) (baseY + popupGap + caretBounds.height * zoomFactor);
        } else if (nodeKind == 2) {
            if (targetFrameNode != null)
                bottomDiff = hitNode.getBottom() - targetFrameNode.getY();
            float bottomDiff2 = 0;
            if (targetFrameNode.getParent() == targetCellNode.getParent())
                bottomDiff2 = hitNode.getBottom() - targetCellNode.getY();
            baseX = caretBounds.x * zoomFactor - gap4 * zoomFactor;
            baseY = (caretBounds.y - bottomDiff + bottomDiff2) * zoomFactor;
            int popupBaseX = (int) baseX;
            // Needs an enclosing layout: the nearest one found, else a type-18 container, else the
            // first anchor at the caret dot. If none is found, or BorderPainter finds no edge
            // bounds, the button is hidden.
            LayoutNode enclosingParent = LayoutUtils.findEnclosingLayout(hitNode);
            if (enclosingParent == null) {
                LayoutElement container = hitNode.getContainer();
                if (container.getNodeType() == 18) 
                    enclosingParent = (LayoutNode) container;
                else
                    enclosingParent = LayoutUtils.getFirstAt(editor, caretState.getDot());

                if (enclosingParent == null) {
                    dropdown.setVisible(false);
                    return;
                }
            }
            if (BorderPainter.getEdgeBounds(editor, enclosingParent, dropdown.validation, 0.0F, 0.0F) == null) {
                dropdown.setVisible(false);
                return;
            }
            LayoutNode parentNode = hitNode.getParent();
            // When the parent node is of kind 0, x advances by the parent's axis-0 extent;
            // otherwise by the hit node's. Both add gap4 minus the left margin, scaled by zoom.
            if (parentNode.getKind() == 0) {
                popupX = (int) (popupBaseX + (parentNode.getExtent((byte) 0) + gap4 - parentNode.getMarginLeft())
                        * zoomFactor);
            } else {
                popupX = (int) (popupBaseX + (hitNode.getExtent((byte) 0) + gap4 - hitNode.getMarginLeft())
                        * zoomFactor);
            }
            if (hitNode.getPrevious() == null) {
                popupX = (int) (popupX + hitNode.getParent().getMarginRight() * zoomFactor);
            }
            popupY = (int) (baseY + popupGap + bottomDiff * zoomFactor + targetFrameNode.getY());
            // Inside a table and with element mode 0, the button moves down a further 4 layout
            // units.
            if (TableHelper.hasTableAt(doc, dropdown.cellPos) && dropdown.validation.getMode() == 0) {
                popupY = (int) (popupY + 4 * zoomFactor);
            }
        } else if (nodeKind == 3) {
            // Kind 3 places the button above the caret, and layoutBaseline is zeroed so the final
            // origin keeps popupY unchanged apart from the 1-pixel shifts.
            layoutBaseline = 0;
            baseX = caretBounds.x * zoomFactor - gap4 * zoomFactor;
            baseY = caretBounds.y * zoomFactor - (gap2) * zoomFactor;
            int popupBaseX = (int) baseX;
            LayoutNode enclosingParent = LayoutUtils.findEnclosingLayout(hitNode);
            if (enclosingParent == null) {
                LayoutElement container = hitNode.getContainer();
                if (container.getNodeType() == 18)
                    enclosingParent = (LayoutNode) container;
                else {
                    enclosingParent = LayoutUtils.getFirstAt(editor, caretState.getDot());
                }
                if (enclosingParent == null) {
                    dropdown.setVisible(false);
                    return;
                }
            }
            if (BorderPainter.getEdgeBounds(editor, enclosingParent, dropdown.validation, 0.0F, 0.0F) == null) {
                dropdown.setVisible(false);
                return;
            }
            popupX = (int) (popupBaseX + (hitNode.getExtent((byte) 0) + gap4 - hitNode.getMarginRight()) * zoomFactor);
            popupY = (int) baseY;
        }
        // When cellPos has style ints inside a type-66 frame, the base point must fall within the
        // frame's zoomed bounds, offset by the anchor position and padded 6 left, 5 top, 6 right
        // and 5 bottom. For example, a rect at x 100, width 50 with anchor x 0 and zoom 1 accepts
        // x from 94 up to 156.
        if (hasStyleAt != 0) {
            LayoutNode frameNode = LayoutUtils.findFrameAt(editor, dropdown.cellPos, false);
            if (frameNode != null && frameNode.getNodeType() == 66) {
                Rectangle2D rect = ((FrameLayoutBox) frameNode).computeBounds(zoomFactor);
                Anchor anchor = LayoutUtils.getFirstAt(editor, dropdown.cellPos);
                double x = rect.getX() + anchor.getX() * zoomFactor - gap6;
                double y = rect.getY() + anchor.getY() * zoomFactor - gap5;
                double w = rect.getWidth() + gap12;
                double h = rect.getHeight() + gap10;
                if (!(baseX >= x && baseY >= y && baseX < x + w && baseY < y + h)) {
                    dropdown.setVisible(false);
                    caretBounds.flush();
                    return;
                }
            }
        }
        caretBounds.flush();

        dropdown.anchorX = (int) baseX;
        dropdown.anchorY = (int) baseY;
        boolean isXVisible = true;
        boolean isYVisible = true;
        // isXVisible needs both corners of the button inside the visible rectangle, and isYVisible
        // only needs one, so together they require both corners. For example, a base x of 480 with
        // width 27 in a 500-wide view is hidden.
        isXVisible = visibleRect.contains(baseX, baseY);
        isXVisible = isXVisible && visibleRect.contains(baseX + dropdown.cellWidth, baseY + dropdown.popupHeight);
        isYVisible = visibleRect.contains(baseX, baseY);
        isYVisible = isYVisible || visibleRect.contains(baseX + dropdown.cellWidth, baseY + dropdown.popupHeight);
        if (isXVisible && isYVisible) {
            // Different zoom bands apply different fixed corrections, checked in order: below 0.5,
            // exactly 1, above 1.4, below 1, and the rest above 1 up to 1.4. At zoom 2, with
            // popupX 200, popupY 300 and layoutBaseline 28, the call is setOrigin(203, 300 - 26 ×
            // 2 = 248), which stores x 202.
            if (nodeKind == 0 || nodeKind == 1) {
                if (zoomFactor < 0.5) {
                    dropdown.setOrigin(popupX - 1,
                            popupY - (int) ((layoutBaseline - 1) * zoomFactor + 2));
                } 
                else if (zoomFactor == 1) {
                	dropdown.setOrigin(popupX + 1, popupY - layoutBaseline + 1);
                }
                else if (zoomFactor > 1.4) {
                    dropdown.setOrigin(popupX + (int) (1.8 * zoomFactor), (int) (popupY - (layoutBaseline - 2) * zoomFactor));
                } else if (zoomFactor < 1) {
                    dropdown.setOrigin(popupX, popupY - (int) ((layoutBaseline - 1) * zoomFactor + 0.5));
                } else {
                    dropdown.setOrigin(popupX + (int) (2 * zoomFactor), (int) (popupY - (layoutBaseline - 1) * zoomFactor));
                }
            } else {
                // For kinds 2 and 3, the term bottomDiff - bottomDiff×zoom takes back the extra
                // part of bottomDiff's zoomed contribution to popupY.
                dropdown.setOrigin(popupX + 1,
                        (int) (popupY - layoutBaseline + bottomDiff - bottomDiff * zoomFactor + 1));
            }
        } else {
            dropdown.setVisible(false);
        }
        if (dropdown != null) {
            dropdown.repaint();
        }
    }
    /**
     * Climbs to the outermost parent flow and places the button below it, at the smaller of the
     * flow's right edge and the anchor's right edge, both zoomed. For example, a flow at x 10,
     * width 200, zoom 1.5 gives 315, and an anchor at 180 plus 20 gives 300, so the origin x is
     * 300 + 3 - 1 = 302.
     */
    private void positionAtAncestor(TextEditor editor, TextFlowEditor flowEditor, Point appWindowPos, float zoomFactor) {
        TextFlowEditor currentFlow = flowEditor;
        while (currentFlow.getParentFlow() != null) {
            currentFlow = (TextFlowEditor) currentFlow.getParentFlow();
        }
        Bounds bounds = Bounds.getShared();
        LayoutUtils.accumulateAnchorOffset(currentFlow, bounds);
        int rightX = (int) ((bounds.x + bounds.width) * zoomFactor);
        int belowY = (int) ((bounds.y + bounds.height) * zoomFactor);
        Anchor anchor = LayoutUtils.getFirstAt(editor, cellPos);
        Bounds anchorBounds = LayoutUtils.accumulateAnchorOffset(anchor, new Bounds());
        int originX = Math.min(rightX,
                (int) ((anchor.getX() + anchor.getWidth()) * zoomFactor));
        setOrigin(originX + popupGap, belowY + popupGap);
        anchorBounds.flush();
        bounds.flush();
    }

    /**
     * Hiding always closes the panel, even while suppressed. Showing and hiding are skipped while
     * suppressed, and when the state already matches.
     */
    public void setVisible(boolean visible) {
        if (!visible) {
            closeDropdown();
        }

        if (suppressed) {
            return;
        }

        if (isVisible() == visible) {
            return;
        }

        super.setVisible(visible);
    }

    /**
     * Hides first and sets the flag afterwards; in the other order setVisible would return early
     * and the button would stay on screen.
     */
    public void suppress() {
        setVisible(false);
        suppressed = true;
    }

    public void clear() {
        EBeanUtilities.clearComponent(this);
    }

    /**
     * The button reference is dropped, so any later call that touches the button (configure,
     * openDropdown's icon refresh, positionDropdown) needs a fresh instance.
     */
    public void dispose() {
        if (button != null) {
            button.removeActionListener(this);
            button = null;
        }

        EBeanUtilities.clearComponent(this);
    }

    /**
     * Needs listRenderer and listPainter to be set, since both are cleared before the UI tree is
     * refreshed.
     */
    final void refreshUi() {
        listRenderer.clear();
        listPainter.clear();
        SwingUtilities.updateComponentTreeUI(this);
    }

    final void reload() {
        loadItems();
    }

    /**
     * Applies the chosen value to the control under the selection. It finds the control at the
     * selection start, retrying with true, and leaves when none exists or its range is locked. It
     * builds the new text (a formatted date for type 8, otherwise selectedText), writes it between
     * the control's boundaries, and repositions the button.
     */
    private void loadItems() {
        TextEditor editor = view;
        DocumentModel document = editor.getDocument();
        SdtController controller = (SdtController) DocumentHelper2.getPlugin(25, document);
        CaretState caret = editor.getCaret();
        long[] selection = editor.getSelectionRanges();
        // Entries 2 and 3 of the selection array are the two ends of a range, and their smaller
        // value is used as the start. Unequal ends mean a non-empty selection, which is passed to
        // the lookup.
        long start = Math.min(selection[2], selection[3]);
        ShapeElement shape = controller.getControlAt(start, (selection[3] != selection[2]));
        if (shape == null) {
            shape = controller.getControlAt(start, true);
            if (shape == null) {
                return;
            }
        }
        long dropdownStart = shape.getSizeAttr(document);
        long dropdownEnd = shape.getPosAttr(document);
        // A range that cannot be edited closes the panel and leaves the document unchanged.
        if (!LockedTextHelper.canEditText(editor, dropdownStart, dropdownEnd - dropdownStart)) {
            closeDropdown();
            return;
        }

        String newText = null;
        long timestamp = -1;

        if (shape.getType() == 8) {
            Date date = ContentControls.getDateValue(editor, shape, false);
            // dateCalendar must already hold a calendar. A year outside 1901 to 2411 is replaced,
            // in order of preference, by the control's positive stamp, then its date value, then
            // the current time.
            int year = dateCalendar.get(Calendar.YEAR);
            if (year > 2411 || year < 1901) {
                long stamp = shape.getStamp();
                if (stamp > 0) {
                    dateCalendar.setTime(new Date(stamp));
                } else if (date != null) {
                    dateCalendar.setTime(date);
                } else {
                    Calendar cal = Calendar.getInstance();
                    dateCalendar.setTime(cal.getTime());
                }
            }

            // Truncates to local midnight so that the serial number below is a whole day count.
            // For example, a local midnight with timestamp plus offset equal to 86,400,000 gives
            // 1.0 days, and 1.0 + 25569 = 25570.
            dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
            dateCalendar.set(Calendar.MINUTE, 0);
            dateCalendar.set(Calendar.SECOND, 0);
            timestamp = dateCalendar.getTimeInMillis();
            // serial day number counted from 1899-12-30
            double dayOffset = 25569;
            double daysSinceEpoch = (timestamp + TimeZone.getDefault().getOffset(timestamp))
                    / (24 * 60 * 60 * 1000.0);
            // The control's author string, with single quotes removed, is passed as the format
            // pattern.
            newText = ValueFormatter.format(daysSinceEpoch + dayOffset,
                    shape.getAuthor().replaceAll("'", ""));
        } else {
            // Non-date controls need a pair table from the attached element; without one the panel
            // closes and nothing is written.
            String[][] pairs = validation.getPairTable();
            if (pairs == null) {
                closeDropdown();
                return;
            }
            newText = selectedText;
        }

        boolean isFormatString = false;
        String[][] pairs = validation.getPairTable();
        // For types 6 and 7, newText is swapped for the element's format string when it is the
        // same String object as a first entry whose second entry is null or empty. The flag then
        // marks that text as a format string.
        if ((validation.getType() == 6 || validation.getType() == 7)
                && pairs != null) {
            for (String[] pair : pairs) {
                if (pair[0] == newText && (pair[1] == null || pair[1].length() == 0)) {
                    newText = validation.getFormat();
                    isFormatString = true;
                }
            }
        }

        int controlIndex = controller.indexOfControl(shape);
        // Writes inside the control's boundaries, from one past sizeAttr to one before posAttr,
        // together with the timestamp, which stays -1 unless this is a date control.
        controller.setControlText(editor, shape.getType(), shape, timestamp, true, newText, dropdownStart + 1,
                dropdownEnd - 1, isFormatString);
        if (isFormatString) {
            // After a format string is written, the caret moves to just before the control's end.
            // This happens only when flag0 is clear and the control is still found at its earlier
            // index.
            if (!shape.isFlag0() && controller.getControl(controlIndex) != null) {
                caret.moveCaret(shape.getPosAttr(document) - 1);
            }
        }
        boolean autoFill = shape.isFlag10();
        boolean isEmptyRange = BorderPainter.isEmptyRange(editor, shape.getPosAttr(document) - 1,
                document.getSegmentAt(shape.getSizeAttr(document)).getEndOffset(document) - 1);
        LayoutSegment frame = LayoutUtils.findSegmentAt(editor, shape.getSizeAttr(document), false);
        boolean isSplit = (frame != null && frame.getKind() == 2);
        // Uses the same anchor rule as openDropdown, always passing true so that any open panel is
        // hidden after the edit.
        if (!autoFill && !isEmptyRange || isSplit) {
            if (frame != null && frame.getRangeEnd(document) < validation.getPosAttr(document)) {
                repositionFor(editor, frame.getRangeEnd(document), true);
            } else {
                repositionFor(editor, validation.getPosAttr(document), true);
            }
        } else {
            repositionFor(editor, shape.getPosAttr(document), true);
        }
    }

    /**
     * True only while a panel exists and is actually on screen; a hidden panel that is still
     * referenced does not count.
     */
    public boolean isDropdownShowing() {
        if (listPopup != null && listPopup.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Forwards keys straight to the panel, so it is valid only while a panel exists.
     */
    public void processKeyEvent(KeyEvent ev) {
        listPopup.processKeyEvent(ev);
    }

    /**
     * Safe to call repeatedly: after the first call listPopup is null, so later calls do nothing.
     */
    public void closeDropdown() {
        if (listPopup != null) {
            listPopup.hidePanel();
            listPopup = null;
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Resets the cursor to the default when the mouse enters the button, so the editor's text
     * cursor is not shown over it.
     */
    public void mouseEntered(MouseEvent e) {
        Cursor cursor = Cursor.getDefaultCursor();
        this.setCursor(cursor);
    }

    public void mouseExited(MouseEvent e) {
    }
}
