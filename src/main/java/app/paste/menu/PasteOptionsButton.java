/*
 * Floats a small button beside the text caret after a paste; clicking it opens a menu of paste
 * choices for the clipboard item at clipIndex. updateForView runs after a paste. It checks many
 * editor and action states, picks an anchor position near the caret and places the button in one
 * of three ways: by the caret rectangle, next to an enclosing text flow via placeOnObject, or
 * through placeAtBounds when an edit object was recorded. placeAt (and refreshForView) later
 * re-places the same button from the stored anchorPos, atObjectEnd, offset and editObject fields.
 * The overridden setLocation, setSize and setVisible keep a cached position and size that
 * setVisible reapplies whenever the button is shown.
 */
package app.paste.menu;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.sheet.paste.CellBlock;
import app.text.editing.PasteChecks;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.editor.input.ClipSession;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.contentcontrol.ContentControls;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.FrameLayoutBox;
import app.text.layout3.LayoutUtils;
import app.layout.page.ShapeNode;
import app.layout.pagestate.TextFlowEditor;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.JWindow;

public class PasteOptionsButton extends JPanel implements ActionListener, MouseListener {

    private static final long serialVersionUID = 1L;

    /**
     * Application context that supplies the clipboard, menu factory, action manager and icon
     * theme.
     */
    private AppContext2 frame;

    /**
     * The only child component; it feeds clicks to actionPerformed and mouse entry to
     * mouseEntered, and becomes null after dispose.
     */
    private EButton button;

    /**
     * Menu most recently built by showPasteMenu; placeAt hides it whenever the button ends up
     * invisible.
     */
    private EButtonMenu menu;

    /**
     * Editor that holds this panel, since the constructor adds it; setVisible reads its context,
     * and dispose sets it to null.
     */
    private TextEditor view;

    /**
     * Clipboard item the menu acts on; showPasteMenu also copies it into menu.order.
     */
    private int clipIndex;

    /**
     * Last location passed to setLocation, reapplied by setVisible(true).
     */
    private int posX,posY;

    /**
     * Pixel gap between the caret or object edge and the button.
     */
    private int gap=3;

    /**
     * Document position the button is tied to; it is set by updateForView or by placeAt with an
     * explicit position and feeds every caret-bounds lookup.
     */
    private long anchorPos;

    /**
     * True when the anchor sits at the end of a top-level table node; placement then goes through
     * placeOnObject.
     */
    private boolean atObjectEnd;

    /**
     * Passed to getCaretBounds; updateForView fills it with the caret dot divided by zoom.
     */
    private Point2D.Float offset=new Point2D.Float();

    /**
     * Size stored by setSize and returned by getWidth and getHeight instead of the superclass
     * values.
     */
    private int cachedHeight,cachedWidth;
    /**
     * Set by suppress; while true, placeAt returns at once, and nothing here clears it.
     */
    private boolean suppressed;
    /**
     * When non-null, dispose hides it, removes this panel from it and disposes it.
     */
    private JWindow window;
    /**
     * Set by updateForView only when the anchor's type bits equal the marker value; when non-null,
     * placement goes through placeAtBounds.
     */
    private ISolidObject editObject;
    /**
     * Icon theme at the time the icon was last loaded; placeAt reloads the icon when
     * frame.iconTheme differs.
     */
    private boolean cachedFlag;

    public PasteOptionsButton(AppContext2 frame, TextEditor view) {
        this(frame, view, 0);
    }

    /**
     * Adds itself to the view before sizing, so the panel lives inside the editor component; the
     * overridden setSize caches the 22-unit DPI-adjusted square.
     */
    public PasteOptionsButton(AppContext2 frame, TextEditor view, int clipIndex) {
        // A null layout lets the button keep the explicit bounds set below.
        super(null);
        this.frame = frame;
        this.clipIndex = clipIndex;
        this.view = view;
        view.add(this);
        setSize(UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(22));
        cachedFlag = frame.iconTheme;
        button = new EButton();
        button.setToolTipText("粘贴选项");
        button.setIcon(ImageLoader.getCachedIcon(438, true));
        button.addActionListener(this);
        // Not focusable, so clicking it leaves keyboard focus in the editor.
        button.setFocusable(false);
        button.setBounds(0, 0, UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(22));
        button.addMouseListener(this);
        add(button);
    }

    /**
     * Used by updateForView to point a reused button at the clip item of the latest paste.
     */
    private void setClipIndex(int clipIndex) {
        this.clipIndex = clipIndex;
    }

    /**
     * Builds a new menu on each click. Three fixed items are always added and enabled; the third
     * is then disabled for a restricted clip or a protected CellBlock assistant. A fourth item
     * appears only when the clip has content controls, the document does not restrict pasting and
     * the view is unlocked. A separator and a final item, enabled by action 153, close the menu.
     */
    private void showPasteMenu() {
        ClipItem clipItem = frame.getClipBoard().getClipItem(frame, clipIndex);
        boolean hasContent = ContentControls.hasContentControl(clipItem);
        menu = new EButtonMenu(3853);
        menu.exFlag |= 8;
        int properties = 16898;
        EMenuItem menuItem1 = (EMenuItem) frame.menuFactory.createItem(1409, properties);
        EMenuItem menuItem2 = (EMenuItem) frame.menuFactory.createItem(1410, properties);
        EMenuItem menuItem3 = (EMenuItem) frame.menuFactory.createItem(1411, properties);
        menuItem1.exFlag |= 0x200000;
        menuItem2.exFlag |= 0x200000;
        menuItem3.exFlag |= 0x200000;
        menu.add(menuItem1);
        menu.add(menuItem2);
        menu.add(menuItem3);
        menuItem1.setEnabled(true);
        menuItem2.setEnabled(true);
        menuItem3.setEnabled(true);

        if (PasteChecks.isRestricted(clipItem)) {
            menuItem3.setEnabled(false);
        }
        if (clipItem.getAssistant() instanceof CellBlock) {
            if (((CellBlock) clipItem.getAssistant()).isProtected()) {
                menuItem3.setEnabled(false);
            }
        }

        if (hasContent && !((WpDocument) view.getDocument()).isPasteRestricted() && !view.isLocked()) {
            boolean selected = ((WpDocument) view.getDocument()).isControlsKept();

            EMenuItem menuItem4 = (EMenuItem) frame.menuFactory.createItem(1627, properties);
            menu.add(menuItem4);

            // The fourth item is checked as the inverse of the document's keep-controls flag, but
            // only while action 22 is enabled.
            if (frame.getActionManager().isEnabled3(22)) {
                menuItem4.setSelected(!selected);
            }
        }
        EMenuItem symbolItem = (EMenuItem) frame.menuFactory.createItem(1412, properties);
        symbolItem.setIcon(ImageLoader.getCachedIcon(643, true));
        menu.addSeparator();
        menu.add(symbolItem);
        symbolItem.setEnabled(frame.getActionManager().isEnabled3(153));

        menu.order = clipIndex;
        // Shown 3 pixels below the top-left of this panel.
        menu.show(this, 0, 3);
    }

    /**
     * Reacts only to the button; on any OS value other than 1 it raises the main window before
     * opening the menu.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == button) {
            if(UIConstants.OS != 1){
                frame.getMainWindow().toFront();
            }
            showPasteMenu();
        }
    }

    /**
     * Refreshes the button after a paste. A flag of 0 clears the keep-controls setting before any
     * early return. Many editor states, such as form mode, preview, busy or JalsaLio, suppress the
     * button.
     */
    public static void updateForView(TextEditor view, int flag, int clipIndex) {
        // Captured before the checks because the step-back loop and the object tests below read
        // elements from it.
        DocumentModel document = view.getDocument();
        // Runs before the pending-paste check, so a flag of 0 resets the keep-controls setting
        // even when no button is placed.
        if (flag == 0) {
            ((WpDocument) view.getDocument()).setControlsKept(false);
        }

        // Acts once per pending paste: the paste end is consumed, and the pending flag is cleared
        // except in preview mode, where the later preview check returns anyway.
        if (!view.isPastePending()) return;
        long pos=view.getPasteStart();
        view.takePasteEnd();
        if (!((DocumentPane) view).isPreviewMode())
            view.setPastePending(false);
        AppContext2 ctx = view.getContext();

        ActionManager mgr = ctx.getActionManager();
        // At least one of actions 285 and 22 must be enabled; the combined check below then
        // requires 22 on its own.
        if(!mgr.isEnabled3(285) && !mgr.isEnabled3(22)) return;
        IShapeMediator shapeMediator = ctx.getShapeMediator();
        ISolidObject solidObject = shapeMediator.getView().getEditObject();
        // An edit object of type 15 stops placement.
        if(solidObject!=null&&solidObject.getObjectType()==15) return;
        if(view instanceof DocumentPane && ((DocumentPane)view).isFormMode()) return;
		// An input-state mode of -1 counts as a blocking state in the combined check below.
		boolean flagX=ctx.getInputState().mode==-1;
		if (!ctx.getOptions().isPasteOptionsOn() || view.getEditorType() == 25||
                view.getEditorType()==23||!mgr.isEnabled3(22)|| !EditorHelper.isTextType(view.getEditorType())||flagX) {
            return;
        }
		if (((DocumentPane) view).isPreviewMode()) return;
		if(AppContext2.busy)	return;
        // For positions whose type bits equal the marker, an edit object that isJalsaLio stops
        // placement.
        if (TextEditUtil.getTypeBits(pos) == 0x5000000000000000L) {
            ISolidObject solidObject2 = view.getShapeMediator().getView().getEditObject();
            if ((solidObject2 != null && solidObject2.isJalsaLio())) return;
        }
        ISolidObject[] objs = shapeMediator.getSelectedObjects();
        if (objs != null && objs[0].isJalsaLio()) return;
        // If ClipSession already handled this clip index for the view, no button is shown.
        if (EditorHelper.isTextType(view.getEditorType()) && ClipSession.isHandled(view, clipIndex))return;
        // Any existing button is reset first, then the getter taking the context supplies the
        // button used for this paste.
        if (view.getPasteOptionsButton() != null) view.resetPasteButton(true);
        PasteOptionsButton optionsButton = view.getPasteOptionsButton(ctx);
        optionsButton.setClipIndex(clipIndex);
        CaretState caretState = view.getCaret();
        // A deferred caret is first moved to its dot so that dot and mark reflect the final caret
        // before they are read.
        if (caretState.isDeferred()) {
            caretState.setDeferred(false);
            caretState.moveTo(caretState.getDot(), true);
        }
        pos = caretState.getDot();
        long count = caretState.getMark();
        long i = 0;
        // step back over at most 100 elements of type 1
        while (!TableHelper.isTableEnd(pos, document) && pos > count
                && document.getElementAt(pos).getType(document) == 1L && i < 100) {
            pos -= 1;
            i ++;
        }
        // Reaching the mark means every stepped element was type 1. For example, with dot 50 and
        // mark 45, if elements 46–50 are all type 1 the loop ends at 45, and the anchor goes back
        // to 50.
        if (pos == count) pos = caretState.getDot();
        LayoutNode layoutNode = LayoutUtils.findLeafAt2(view, count, false);
        LayoutNode layoutNode2 = LayoutUtils.findLeafAt2(view, pos, false);
        // If the mark lies in a kind-66 leaf but the stepped position does not, the anchor moves
        // to the start of that leaf.
        if (layoutNode != null) {
            if (layoutNode.getKind() == 66
                    && layoutNode2 != null && layoutNode2.getKind() != 66) {
                pos = layoutNode.getStart(document);
            }
        }
        optionsButton.anchorPos = pos;
        float zoom = view.getZoom();
        Point jComponentOffset = view.getLocationOnScreen();
        long start = DocumentViewUtils.getStartPosition(document, optionsButton.anchorPos);
        AttrStyleManager at = (AttrStyleManager) document.getEditor();
        // flag1 tells whether an object sits just before the anchor (or at the line start when the
        // anchor is there); flag2 tells whether one sits at the anchor itself.
        boolean flag1 = at.getObjectAt(document.getElementAt(optionsButton.anchorPos > start ? optionsButton.anchorPos - 1 : start)) != null;
        boolean flag2 = at.getObjectAt(document.getElementAt(optionsButton.anchorPos)) != null;
        ShapeNode sf = TableHelper.findTopTable(optionsButton.anchorPos, view.getDocument());
        optionsButton.atObjectEnd = false;
        Bounds pooled = DrawObjectFactory.defaultInstance();
        Bounds vBounds = view.getEditorUI().getRenderer().getCaretBounds(optionsButton.anchorPos, caretState.isBack(), optionsButton.offset, pooled);

        // A caret rectangle with zero width and height means no layout at this position, so the
        // method returns and leaves the button as it was.
        if ((vBounds.getWidth() == 0) && (vBounds.getHeight() == 0)) {
            return;
        }
        Bounds vBounds2 = DrawObjectFactory.defaultInstance();
        Point2D.Float p2= caretState.getDot();
        // Caret dot scaled back to unzoomed units; for example, x 300 at zoom 1.5 becomes 200.
        optionsButton.offset.x=(int) (p2.x / zoom);
        optionsButton.offset.y=(int) (p2.y / zoom);
        vBounds2 = caretState.getCaretRect(optionsButton.anchorPos, caretState.isBack(), vBounds2);

        // An anchor at the last position of a top-level table with no object on either side marks
        // the object end and places the button on the outermost flow; if no flow is found,
        // placement falls through to the caret rules.
        if (!flag1 && !flag2 && sf != null && optionsButton.anchorPos == sf.getEnd()-1) {
            optionsButton.atObjectEnd = true;
            TextFlowEditor swv = (TextFlowEditor) CursorFinder.findTextFlow(view, optionsButton.anchorPos);
            if (swv != null) {
                optionsButton.placeOnObject(view, swv, jComponentOffset, zoom);
                return;
            }
        } else if (flag1) {
            if (!flag2) {
                optionsButton.anchorPos--;
            }
            return;
        }

        if (TextEditUtil.getTypeBits(optionsButton.anchorPos) == 0x5000000000000000L) {
            optionsButton.editObject = view.getShapeMediator().getView().getEditObject();
        }

        // Places the button only when no object sits at the anchor and the caret rectangle is
        // non-empty; otherwise it is hidden.
        if (at.getObjectAt(document.getElementAt(optionsButton.anchorPos)) == null && (vBounds2.getWidth() != 0 || vBounds2.getHeight() != 0)) {
            Rectangle rect = view.getVisibleRect();
            Bounds f = LayoutUtils.accumulateAnchorOffset(LayoutUtils.getFirstAt(view, optionsButton.anchorPos), new Bounds());
            float y0 = f.y * zoom - rect.y;
            // hei is the visible height of the anchor's area. For example, with rect.y 100,
            // rect.height 400 and f.y*zoom 50, y0 is -50, so hei = min(400, f.height*zoom).
            float hei = (float) Math.min(rect.height - Math.max(y0, 0), f.getHeight() * zoom);
            short shape = 0;
            LayoutNode ln = LayoutUtils.findNodeAt(view, optionsButton.anchorPos, (int) vBounds2.x, (int) vBounds2.y, true, zoom);
            if (ln != null) {
                shape = ln.getSide();
            }
            double x = 0, y = 0;
            int rx = 0, ry = 0;
            boolean act = true;
            // The node side picks the spot. For side 0 with caret x 100, width 2, y 200, height 15
            // and zoom 1: x=102, rx=105, y=215, ry=218. Side 1 puts the button left of the caret
            // by gap plus 25 units, side 2 at the caret top plus gap, and side 3 above the caret
            // by gap plus 22.
            if (shape == 0 || shape == 1) {
                if (shape == 0) {
                    x = (vBounds2.x + vBounds2.width) * zoom;
                    rx = (int) x + optionsButton.gap;
                } else {
                    x = vBounds2.x * zoom;
                    rx = (int) x - optionsButton.gap - UIConstants.DPIAdjust(25);
                }
                y = (vBounds2.y + vBounds2.height) * zoom;
                ry = (int) y + optionsButton.gap;
                // A caret bottom below the visible part of the anchor's area blocks showing.
                if (y > Math.max(f.y * zoom, rect.y) + hei)
                    act = false;
            } else if (shape == 2 || shape == 3) {
                x = vBounds2.x * zoom;
                y = vBounds2.y * zoom;
                rx = (int) x;
                if (shape == 2) {
                    ry = (int) y + optionsButton.gap;
                    if (y > Math.max(f.y * zoom, rect.y) + hei) {
                        act = false;
                    }
                } else {
                    ry = (int) y - optionsButton.gap - UIConstants.DPIAdjust(22);
                }
            }
            // Negative coordinates or a blocked spot leave the button untouched; with an edit
            // object recorded, placeAtBounds decides the final spot.
            if (act && rx >= 0 && ry >= 0) {
                if (optionsButton.editObject != null) {
                    optionsButton.placeAtBounds(view, jComponentOffset, zoom, rx, ry);
                    return;
                }
                optionsButton.setVisible(true);
                optionsButton.setLocation(rx, ry);
            }
            f.flush();
            vBounds2.flush();
        } else {
            optionsButton.setVisible(false);
        }
    }

    /**
     * Long.MIN_VALUE tells placeAt to keep the stored anchor.
     */
    public static void refreshForView(TextEditor view) {
        placeAt(view, Long.MIN_VALUE);
    }

    /**
     * Recomputes the button position from anchorPos. An explicit s (not MIN_VALUE or -1) replaces
     * the anchor and recomputes atObjectEnd. The button becomes visible only when this view is the
     * active editor.
     */
    public static void placeAt(TextEditor view, long s) {

        AppContext2 frame = view.getContext();
        PasteOptionsButton button = view.getPasteOptionsButton();
        if (button == null) return;
        // Nothing happens while the view is not showing or while bit 0x80 of systemConfig is set.
        if (!view.isShowing()||(UIConstants.systemConfig & 0x80)!=0) {
             return;
        }
        if(button.suppressed)	return;
        if(!EditorHelper.isTextType(view.getEditorType()))return;
        TextEditor active = EditorHelper.getActiveEditor(frame);
        if (active == null) return;
        boolean flag = active == view;
        // A changed icon theme reloads the cached icon, keeping the button in step with the frame.
        if (button.cachedFlag != frame.iconTheme) {
            button.cachedFlag = frame.iconTheme;
            button.button.setIcon(ImageLoader.getCachedIcon(438, true));
        }
        Point jComponentOffset = view.getLocationOnScreen();
        float zoom = view.getZoom();
        if(s != Long.MIN_VALUE && s != -1) {
            button.anchorPos = s;
            //框类对象后面的按钮位置
            ShapeNode sf = TableHelper.findTopTable(s, view.getDocument());
            ShapeNode sfprevious = TableHelper.findTopTable(s-1, view.getDocument());
            button.atObjectEnd = false;
            // Example: s lies past a table's last position, so findTopTable(s) is null while s-1
            // still finds the table, and the anchor counts as being at the object end.
            if (sf == null && sfprevious!= null) {
                button.atObjectEnd = true;
            }
        }
        CaretState caretState = view.getCaret();

        Bounds pooled = DrawObjectFactory.defaultInstance();
        Bounds bounds = view.getEditorUI().getRenderer().getCaretBounds(button.anchorPos, caretState.isBack(), button.offset, pooled);
        boolean flag1;

        if (button.atObjectEnd) {
            TextFlowEditor swv = (TextFlowEditor) CursorFinder.findTextFlow(view, button.anchorPos - 1);
            // Object-end placement is skipped when the previous position carries the marker type
            // bits, and then the caret rules apply.
            if (swv != null && TextEditUtil.getTypeBits(button.anchorPos - 1) != 0x5000000000000000L) {
                button.placeOnObject(view, swv, jComponentOffset, zoom);
                return;
            }
        }
        if(((DocumentPane)view).isPreviewMode())
		{
			button.setVisible(false);
			return;
		}

        if ((bounds.getWidth() == 0) && (bounds.getHeight() == 0)) {
            button.setVisible(false);
            return;
        }

        DocumentModel doc = view.getDocument();
		AttrStyleManager at = (AttrStyleManager) doc.getEditor();
        flag1 = at.getObjectAt(doc.getElementAt(button.anchorPos)) != null;


        Rectangle rect = view.getVisibleRect();
        short shape = 0;
        LayoutNode ln = LayoutUtils.findNodeAt(view, button.anchorPos, (int) bounds.x, (int) bounds.y, true, zoom);
        if (ln != null) shape = ln.getSide();
        double x = 0, y = 0;
        int rx = 0, ry = 0;
        if (shape == 0 || shape == 1) {
            if (shape == 0) {
                x = (bounds.x + bounds.width) * zoom;
                rx = (int) x + (int)button.gap;
            } else {
                x = bounds.x * zoom;
                rx = (int) x - button.gap - UIConstants.DPIAdjust(25);
            }
            y = (bounds.y + bounds.height) * zoom;
            ry = (int) y + button.gap;
        } else if (shape == 2 || shape == 3) {
            x = bounds.x * zoom;
            y = bounds.y * zoom;
            rx = (int) x;
            if (shape == 2) {
                ry = (int) y + button.gap;
            } else {
                ry = (int) y - button.gap - UIConstants.DPIAdjust(22);
            }
        }
        // With an object at the anchor inside a kind-66 frame, the frame bounds are widened by 6
        // and 12 units across and 5 and 10 units down; a caret point outside that area hides the
        // button.
        if (flag1) {
            LayoutNode layoutNode = LayoutUtils.findLeafAt2(view, button.anchorPos, false);
            if (layoutNode != null && layoutNode.getKind() == 66) {
                Rectangle2D rc1 = ((FrameLayoutBox) layoutNode).getFrameBounds(zoom);
                Anchor anchor = LayoutUtils.getFirstAt(view, button.anchorPos);
                rc1 = new Rectangle2D.Double(
                        rc1.getX() + anchor.getX() * zoom-UIConstants.DPIAdjust(6),
                        rc1.getY() + anchor.getY() * zoom-UIConstants.DPIAdjust(5),
                        rc1.getWidth()+UIConstants.DPIAdjust(12),
                        rc1.getHeight()+UIConstants.DPIAdjust(10));
                boolean actual = x>=rc1.getX()&&y>=rc1.getY()&&x<rc1.getX()+rc1.getWidth()&&y<rc1.getY()+rc1.getHeight();
                if (!actual) {
                    button.setVisible(false);
                    bounds.flush();
                    return;
                }
            }
        }
        // A recorded edit object takes over placement, skipping the visible-rect checks below.
        if (button.editObject != null) {
            button.placeAtBounds(view, jComponentOffset, zoom, rx, ry);
            return;
        }
        // Shows at the spot when the whole 25-by-22 button area fits; otherwise, if the point 25
        // units right and 25 up fits, the button shifts up 25 units; otherwise it is hidden.
        if (rect.contains(x, y) && rect.contains(x+UIConstants.DPIAdjust(25), y+UIConstants.DPIAdjust(22))) {
            button.setVisible(flag);
            button.setLocation(rx, ry);
        } else if (rect.contains(x+UIConstants.DPIAdjust(25), y-UIConstants.DPIAdjust(25))) {
            button.setVisible(flag);
            button.setLocation(rx, ry - UIConstants.DPIAdjust(25));
        } else {
        	button.setVisible(false);
        }
        // An open menu is closed along with the hidden button.
        if (!button.isVisible() && button.menu !=null) {
            button.menu.setVisible(false);
        }
        bounds.flush();
    }

    /**
     * Climbs to the outermost flow, takes its right and bottom edges at zoom, clamps the right
     * edge to the anchor's right edge, and places the button a gap beyond that corner. It sets the
     * location even when it hides the button.
     */
    private void placeOnObject(TextEditor view, TextFlowEditor flow, Point jComponentOffset, float zoom) {
        while (flow.getParentFlow() != null) {
            flow = (TextFlowEditor) flow.getParentFlow();
        }
        Bounds bounds = Bounds.getShared();
        LayoutUtils.accumulateAnchorOffset(flow, bounds);
        int right = (int) ((bounds.x + bounds.width) * zoom);
        int bottom = (int) ((bounds.y + bounds.height) * zoom);
        Anchor anchor = LayoutUtils.getFirstAt(view, anchorPos);
        Bounds f = LayoutUtils.accumulateAnchorOffset(anchor, new Bounds());
        right = Math.min(right, (int) ((anchor.getX() + anchor.getWidth()) * zoom));
        int rx = right + gap;
        int ry = bottom + gap;
        Rectangle rect = view.getVisibleRect();
        float y0 = f.y * zoom - rect.y;
        float hei = (float) Math.min(rect.height - Math.max(y0, 0), f.getHeight() * zoom);
        boolean act = true;
        if (bottom > Math.max(f.y * zoom, rect.y) + hei) {
            act = false;
        }
        if (!rect.contains(right, bottom) || !rect.contains(right+UIConstants.DPIAdjust(25), bottom+UIConstants.DPIAdjust(22))) {
            // When the button does not fit to the right but the corner and the area 22 units below
            // it are visible, the button shifts left by 28 units.
            if (rect.contains(right, bottom) && rect.contains(right, bottom+UIConstants.DPIAdjust(22))) {
                rx -= UIConstants.DPIAdjust(28);
            } else {
                act = false;
            }
        }
        setVisible(act);
        setLocation(rx, ry);
        f.flush();
        bounds.flush();
    }

    /**
     * Tries the requested point first. Otherwise it uses the edit object's bounds plus 3 and 8
     * extra pixels, and sets each axis to the smaller of the requested and computed values; for
     * example, x 500 and rx 420 give 420.
     */
    private void placeAtBounds(TextEditor view, Point jComponentOffset, float zoom, int x, int y) {
        Rectangle rect = view.getVisibleRect();
        if (rect.contains(x, y) && rect.contains(x+UIConstants.DPIAdjust(25), y+UIConstants.DPIAdjust(22))) {
            setVisible(true);
            setLocation(x,  y);
            return ;
        }
        int right = (int) ((editObject.getX() + editObject.getWidth()) * zoom);
        int bottom = (int) ((editObject.getY() + editObject.getHeight()) * zoom);
        Anchor anchor = LayoutUtils.getFirstAt(view, anchorPos);
        Bounds f = LayoutUtils.accumulateAnchorOffset(anchor, new Bounds());
        right = Math.min(right, (int) ((anchor.getX() + anchor.getWidth()) * zoom));
        int rx = right + gap + 3;
        int ry = bottom + gap + 8;

        float y0 = f.y * zoom - rect.y;
        float hei = (float) Math.min(rect.height - Math.max(y0, 0), f.getHeight() * zoom);
        boolean act = true;
        if (bottom > Math.max(f.y * zoom, rect.y) + hei) {
            act = false;
        }
        if (!rect.contains(right, bottom) || !rect.contains(right+UIConstants.DPIAdjust(25), bottom+UIConstants.DPIAdjust(22))) {
            if (rect.contains(right, bottom) && rect.contains(right, bottom+UIConstants.DPIAdjust(22))) {
                rx -= UIConstants.DPIAdjust(28);
            } else {
                act = false;
            }
        }
        setVisible(act);
        setLocation(Math.min(x, rx), Math.min(y, ry));
        f.flush();
    }

    @Override
    public void setLocation(final int x, final int y) {
        posX = x;
        posY = y;
        super.setLocation(posX, posY);
    }

    @Override
    public Point getLocation() {
        return this == null ? new Point(posX, posY) : super.getLocation();
    }

    @Override
    public void setVisible(boolean aFlag) {
        if (aFlag && view.getContext().activePopup == null) {
            super.setVisible(true);
            if (this != null) {
                setLocation(posX, posY);
                setSize(cachedWidth, cachedHeight);
            }
        } else if (this != null) {
            super.setVisible(false);
        }

    }

    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    public int getWidth() {
        return cachedWidth;
    }

    @Override
    public int getHeight() {
        return cachedHeight;
    }


    @Override
    public void setSize(int hei, int wid) {
        cachedHeight = hei;
        cachedWidth = wid;
        super.setSize(cachedWidth, cachedHeight);
    }

    /**
     * Hides the button and blocks every later placeAt for this instance.
     */
    public void suppress(){
        setVisible(false);
        suppressed = true;
    }

    /**
     * Removes the listener and child and uninstalls the button UI before dropping it, tears down
     * any window, clears the view reference, and only then clears the component.
     */
    public void dispose(){
        if(button != null){
            button.removeActionListener(this);
            remove(button);
            if (button != null && button.getUI() != null) {
                button.getUI().uninstallUI(button);
            }
            button = null;
        }

        if(window != null) {
            window.setVisible(false);
            window.remove(this);
            window.dispose();
            window = null;
        }
        view = null;
        EBeanUtilities.clearComponent(this);
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {
    	// Sets the default cursor over the button, whatever cursor the surrounding editor shows.
    	setCursor(Cursor.getDefaultCursor());
    }

    public void mouseExited(MouseEvent e) {

    }

    /**
     * Same as dispose.
     */
    public void destroy() {
        dispose();
    }
}
