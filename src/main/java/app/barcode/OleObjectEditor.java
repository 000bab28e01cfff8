/*
 * Connects a text editor's shape layer to text-box sizing, shared edit state and native OLE
 * controls. recalcTextBox fits a text shape's text box and outline to its laid-out content,
 * margins, alignment and autofit mode, then moves the live editor and fires a selection change.
 * Edit-state calls go either to the superclass or to one peer editor per view type, picked by
 * bindPeerEditor; that method must run before any of them, because until then usesOwnEditor is
 * false and peerEditor is null. On OS value 0 a native view handle is made on demand, and OLE
 * objects on the active sheet are inserted, named, registered and placed through it. viewLocation
 * is shared by hit-testing and editor placement, and pendingObject blocks bounds updates while an
 * insert is in progress.
 */
package app.barcode;

import game.commonkit.DlgUtility;
import game.commonkit.CellAttributes;
import game.commonkit.SOUtil;
import emo.doors.DoorData;
import emo.doors.ShareAttrLib;
import emo.ebeans.UIConstants;
import emo.enative.EClient;
import emo.enative.ENativeMethods;
import emo.enative.EProperty;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AbstractDropHandler;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.NativeTabHandler;

import app.api.model.action.ActionTarget2;
import app.api.model.callback.DocumentCallback;
import app.doc.model.DocumentModel;
import app.api.model.doc.ElementNode;
import app.api.model.doc.ShapeDocument;
import app.api.model.geom.RectBuffer;
import app.shape.ole.OleHost;
import app.shape.ole.OleObject2;
import app.shape.ole.OleObjectApi;
import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.doc.shape.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import app.clipboard.ShapeMouseHandler;
import app.shape.JalsaLioShape;
import app.shape.edit.ShapeUtils;
import app.comment.nav.CommentSorter;
import app.view.ZoomView;
import app.text.input.EditInputHandler;
import app.text.input.LayerUtil;
import app.editor.input.TextContent;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutUtils;
import app.text.layout3.RowLayout;
import app.text.layout3.TextFrame;
import app.link.PasteLinkUtil;
import app.text.preview.view.PreviewEditor;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.RevisionTracker;
import app.style2.WpDocument;
import app.docprops.ExportHost;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * Also serves as the OleHost of OLE objects on the active sheet, so those objects call back here
 * for handles, bounds, zoom and names.
 */
public class OleObjectEditor extends ShapeEditView implements DocumentCallback, OleHost {
	/**
	 * The text editor this view serves. Its document, zoom, cursor and input manager are used
	 * throughout. dispose sets it to null, after which getMediator, getViewScale and getZoomScale
	 * fall back to null or 1.
	 */
	protected TextEditor component;

    @Override
    public void recalcTextBox(ISolidObject o, int updateMode) {
        if (o == null)
            return;
        SolidContentInterface cdata = o.getDataByPointer();
        // Only unlinked shapes whose data is TextContent are measured; every other object leaves
        // its text box as it is.
        if (cdata == null || !(cdata instanceof TextContent) || o.getLinkData() != null) {
            return;
        }
        float owidth = o.getWidth();
        float oheight = o.getHeight();
        TextContent pc = (TextContent) cdata;
        int autofit = o.getApplicationType();
        ShareAttrLib atts = o.getShareAttLib();
        int attRow = o.getTextAttRow();
        int attLib = o.getTextAttLib();
        boolean changeShape = CellAttributes.isSelected(atts, attRow, attLib);
        int dir = CellAttributes.getMode(atts, attRow, attLib);
        boolean leftRight = TextFormatUtils.isSupportedType(dir);
        boolean lockHeight = CellAttributes.isEditable(atts, attRow, attLib);
        // autoZoom is true only when autofit is not 2, the text does not drive the shape and the
        // height is not locked.
        boolean autoZoom = autofit != 2 && !changeShape &&
            !lockHeight;
        // Given how autoZoom is defined, this exits only when autofit is not 2, changeShape is
        // false and lockHeight is true. For example, autofit 0 with a locked height returns here
        // without changing anything.
        if (autofit != 2 && !changeShape && !autoZoom) {
            return;
        }
        TextEditor editor = pc.activeEditor();
        DocumentModel doc = editor.getDocument();
        double contentWidth = 0;
        double contentHeight = 0;
        Rectangle2D textRect = new Rectangle2D.Float();
        Rectangle2D oldTextBox = o.getDefaultTextSize();
        // textRect is a fresh Rectangle2D.Float that receives the default rectangle's values, so
        // later setFrame calls never touch the shape's own default rectangle.
        textRect.setFrame(oldTextBox);
        Rectangle2D tb;
        TextFrame tframe = null;
        DoorData shapeSheet;
        // With autofit 1 and an unlocked protection object, the stored text size is cleared
        // instead of being fitted.
        if (autofit == 1 && pc.getCellProtection() != null && 
            !pc.getCellProtection().isLocked()) { // 非锁定单元格不能适应内容
            o.setTextSize(null);
            return;
        }
        // A free table always lets its text drive the shape. autoZoom was already computed from
        // the earlier flags and keeps its value.
        if (o.isPGFreeTable()) {
            changeShape = true;
            lockHeight = false;
        }
        byte status = 0;
        shapeSheet = o.getCellObjectSheet();
        status = pc.getStatus();
        boolean edit = pc.isEditing();
        // Content size is read only for autofit modes other than 2, for status -1, or while
        // editing. Otherwise both extents stay 0 and the width becomes 1 below.
        if (autofit != 2 || status == -1 ||
            edit) {
            tframe = pc.getTextFrame();
            if (tframe == null)
                return;
            contentWidth = tframe.getContentWidth(); // 文字长度
            contentHeight = tframe.getContentHeight(); // 文字高度
        }

        // --------------------------------------------
        // 下面会改文本区域,但是未改形状
        // --------------------------------------------
        float marginRight = DlgUtility.toPixels(CellAttributes.getRight(
            atts, attRow, attLib));
        float marginBottom = DlgUtility.toPixels(CellAttributes.getBottom(
            atts, attRow, attLib));
        float marginLeft = DlgUtility.toPixels(CellAttributes.getLeft(
            atts, attRow, attLib));
        float marginTop = DlgUtility.toPixels(CellAttributes.getTop(
            atts, attRow, attLib));
        double x = textRect.getX() + marginRight; 
        double y = textRect.getY() + marginLeft;
        // A zero content width becomes 1. An empty frame then still gets a width of 1 +
        // marginRight + marginBottom instead of collapsing to the margins alone.
        if (contentWidth == 0) {
            contentWidth = 1;
        }
        //--------------------------------
        // 设置文字水平对齐方式
        //--------------------------------
        int align = CellAttributes.getIndex(atts, attRow, attLib);
        // Horizontal placement applies only to autofit 2 outside free tables. In cases 1 and 4
        // with width 100, content 60 and margins of 5 and 5, x -= (60 - 100 + 10) / 2, which moves
        // x right by 15.
        if (autofit == 2 && !o.isPGFreeTable()) {
	        switch (align) {
	        case 1:
	        case 4:
	            if (leftRight) {
	                x -= (contentWidth - textRect.getWidth() + marginRight +
	                      marginBottom) / 2.0;
	            } else {
	                y -= (contentHeight - textRect.getHeight() +
	                    marginTop + marginLeft) / 2.0;
	            }
	            break;
	        // In cases 2 and 5, a horizontal flow moves the content to the far edge only when dir
	        // is 2. Any other flow places y so that the content ends at the bottom edge minus
	        // marginTop.
	        case 2:
	        case 5:
	            if (leftRight && autofit == 2) {
	                if (dir == 2) {
	                    x = textRect.getX() +
	                        textRect.getWidth() - contentWidth -
	                        marginBottom;
	                }
	            } else {
	                y = textRect.getY() +
	                    textRect.getHeight() - contentHeight -
	                    marginTop;
	            }
	            break;
	        // Any other alignment value right-aligns horizontal content when dir is not 2, and
	        // leaves other flows at the margin origin.
	        default:
	            if (leftRight && dir != 2) {
	                x = textRect.getX() +
	                    textRect.getWidth() - contentWidth - marginBottom;
	            }
        	}
        }
        //--------------------------------
        // 垂直对齐
        //--------------------------------
        if (lockHeight) {
	        if (leftRight) {
	            contentHeight = textRect.getHeight() - marginLeft -
	                marginTop;
	        } else {
	            contentWidth = textRect.getWidth() - marginRight -
	                marginBottom;
	        }
        } else if (autofit == 2 && !o.isPGFreeTable()) {
            int ali = 1;
            if (align < 3) {
                RowSpanElement vespan = pc.getContent();
                if (vespan != null) {
                    int rowindex = vespan.getStartRow(doc);
                    if (pc.getObjectType() == 10) {
                        shapeSheet = shapeSheet.duplicate();
                    } else {
                        shapeSheet = shapeSheet.copy();
                    }
                    ElementNode rowElement = CellLookup.findElement(shapeSheet, rowindex, 0);
                    ali = doc.getStyleManager().getAlignment(rowElement.getAttrIndex());
                }
            }
            // Case 1 centres the content: height 80, margins 5 and 5 and content 40 give y += (80
            // - 10 - 40) / 2 = 15. Case 2 places it against the far edge. Other values leave x and
            // y as they are.
            switch (ali) {
            case 1:
                if (leftRight) {
                    y += (textRect.getHeight() - marginLeft -
                        marginTop - contentHeight) / 2.0;
                } else {
                    x += (textRect.getWidth() - marginRight -
                        marginBottom - contentWidth) / 2.0;
                }
                break;
            case 2:
                if (leftRight) {
                    y = textRect.getY() +
                        textRect.getHeight() - marginTop -
                        contentHeight;
                } else {
                    x = textRect.getX() +
                        textRect.getWidth() - marginBottom -
                        contentWidth;
                }
                break;
            }
        }

        // In autofit 1 without a locked height, the content width is capped at the content's
        // maximum width before the box is composed.
        if (!lockHeight) {
	        if (autofit == 1) {
	            float max = pc.getMaxWidth();
	            if (contentWidth > max) {
	                contentWidth = max;
	            }
	        }
        }
        // The final box is the content plus the margins. For example, content 60 x 40 at x = 20, y
        // = 15 with all margins 5 gives a box of (15, 10, 70, 50).
        double tx = x - marginRight;
        double ty = y - marginLeft;
        double twidth = contentWidth +
                            (marginRight + marginBottom);
        double theight = contentHeight +
                             (marginLeft + marginTop);
        // autoZoom keeps the original extent along the flow direction: the width for horizontal
        // flow, the height otherwise. Only the other extent follows the content.
        if (autoZoom) {
            if (leftRight) {
                twidth = textRect.getWidth(); // 恢复原来大小
            }
            else {
                theight = textRect.getHeight();
            }
            textRect.setFrame(tx, ty, twidth, theight);
        }
        else {
            textRect.setFrame(tx, ty, twidth, theight);
        }
        tb = o.getTextSize();
        // Values are compared after truncation to int, so 10.2 and 10.9 count as equal. An update
        // is then skipped unless updateMode is 2.
        boolean eqText = (updateMode != 2 &&
                          (int) textRect.getX() == (int) tb.getX() &&
                          (int) textRect.getY() == (int) tb.getY() &&
                          (int) textRect.getWidth() ==
                          (int) tb.getWidth() &&
                          (int) textRect.getHeight() ==
                          (int) tb.getHeight());
        if (eqText) {
            return;
        }
        // The shape outline is resized from the text box only when the text drives the shape or
        // autoZoom applies. The mediator is then told that the text changed.
        if (changeShape || autoZoom) {
            o.changeShapeByText(
                                (float) tx, (float) ty,
                                (float) twidth, (float) theight);

            // For autofit 1 with non-horizontal flow, the shape width is clamped to the maximum
            // content width plus the right and bottom margins, keeping its height.
            if (changeShape && !lockHeight && autofit == 1 && !leftRight) {
                float max = pc.getMaxWidth();
                if (o.getWidth() > max + marginRight + marginBottom)
                    o.setSize(max + marginRight + marginBottom,
                              o.getHeight());
            }
            if (getMediator() != null)
                getMediator().changeTextAction(o);
        }
        // The fitted rectangle is stored even when the outline was not changed. Auto-layout
        // documents then get a further adjustment for autofit 2.
        o.setTextSize(textRect);
        if (!changeShape && autofit == 2 && doc.isAutoLayout()) {
            TextFormatUtils.adjustTextBox(o, textRect, editor,
                                     leftRight);
        }
        // While editing, the editor component is moved to the text origin in view pixels: text
        // bounds at scale 1, plus margins, times the zoom, divided by getWHScale (1 in this
        // class), plus viewLocation.
        if (edit && autofit != 1) { // 重新定位编辑位置
            Rectangle2D ob = ShapeUtils.getTextBounds(o, 1.0, 1.0, null); // 放大到显示比率
            double textx = (ob.getX() + marginRight) * getViewScale();
            double texty = (ob.getY() + marginLeft) * getViewScale() / getWHScale();
            Point2D point = getViewLocation();
            if (point != null) {
                textx += point.getX();
                texty += point.getY();
            }
            // The layout must have content before getPreferredSize is asked. Otherwise it is reset
            // from the text frame read above.
            if (editor.getEditorUI().getLayout().getContent() == null) {
                editor.getEditorUI().getLayout().resetContent((byte) 6, tframe,
                          false); // 下面取首选高度使用
            }
            Dimension dd = editor.getEditorUI().getPreferredSize(editor); // 获取正确的首选大小
            // Read-only view types keep their editor bounds. Autofit 0 only resizes the editor,
            // while other modes also move it to the computed origin.
            if (!EditorHelper.isReadOnlyView(editor.getViewType())) {
                if (autofit == 0) {
                    editor.setSize(dd.width, dd.height);
                } else {
                    editor.setBounds((int) textx,
                                        (int) texty,
                                        dd.width, dd.height);
                }
            }
        }

        // A selection event is fired only when updateMode is nonzero, a mediator exists, events
        // are not suspended, no paste with action type 2 is running, and, for autofit 1, the
        // shape's width or height actually changed.
        if (updateMode != 0 && getMediator() != null &&
            !ShapeUtils.suspendEvents &&
            (!ShapeUtil.pasteActive ||
                 editor.getMainControl().getState().actionType != 2) &&
            (autofit != 1 || owidth != o.getWidth() ||
                oheight != o.getHeight())) {
            getMediator().getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(this,
                    new ISolidObject[]{o}, true ));
        }
    }
    /**
     * Reused between calls: collectItems receives this list and its result replaces it, so stale
     * entries depend on how collectItems fills it.
     */
    private List candidateShapes = new ArrayList();

    /**
     * setMediator has to come first, because refreshOleHosts reads the mediator's active sheet.
     * View kind 13 skips host registration.
     */
    public OleObjectEditor(TextEditor component, IShapeMediator mediator) {
        this.component = component;
        setMediator(mediator);
        if (component.getViewKind()!=13) {
        	refreshOleHosts();
        }
    }
	@Override
	public TextEditor getEditComponent() {
        return component;
    }
 
    @Override
    public TextEditor getComponent() {
        return component;
    }
    
    /**
     * Preview editors are refused, so component never becomes a PreviewEditor. The peer-edit
     * methods rely on this setter to swap components for one call.
     */
    public void setComponent(TextEditor target) {
    	if (target instanceof PreviewEditor) {
    		return;
    	}
    	this.component = target;
    }
 
    @Override
    public Config getMediator() {
    	// The mediator comes from the current component, so it changes when setComponent swaps the
    	// component and is null after dispose.
    	if (component == null) {
    		return null;
    	}   
    	return (Config) component.getShapeMediator();
    }
   
    /**
     * A clone is returned, so callers cannot move the stored location.
     */
    @Override
    public Point2D getViewLocation() {
        return (Point2D) viewLocation.clone();
    }
    /**
     * The view origin in zoomed pixels. Hit-testing divides it by the zoom, and resetEditorBounds
     * sets it from document coordinates times the zoom.
     */
    private Point2D viewLocation = new Point2D.Float();

    @Override
    public void setViewLocation(Point2D p) {
        viewLocation.setLocation(p);
    }

	@Override
	public double getViewScale() {
	    // Zoom of the current component, or 1 once the component is gone.
	    return component == null ? 1 : component.getZoom();
	}
	@Override
	public double getWHScale() { 
	    return 1;
	}
 
	@Override
	public void repaintDelay() {
        // Without an action target, or while it is active, the superclass schedules the repaint.
        // An inactive target repaints the whole component at once.
        ActionTarget2 action = EditorHelper.getActionTarget(component);
        if (action==null || action.isActive()) {
            super.repaintDelay();
        } else {
        	component.repaintAll();
        }
    }

	@Override
	public void repaint(ISolidObject[] o, boolean custom) {
        // Same rule as repaintDelay, but for specific objects: an inactive action target falls
        // back to a full repaint.
        ActionTarget2 action = EditorHelper.getActionTarget(component);
        if (action==null || action.isActive()) {
            super.repaint(o, custom);
        } else {
        	component.repaintAll();
        }
    }
	
	@Override
	public void setCursor( Cursor cr) {
        // Cursors are never changed while the layout is owned by a RowLayout.
        if (component.getEditorUI().getLayout().getOwner() instanceof RowLayout) {
        	return;
        }
		Cursor cur;
		ShapeCursor cursor = getMouseHandler().getShapeCursor();
		ISolidObject obj = cursor.getTarget();
		// Skip when nothing changes, except for JalsaLio targets which may need the cross cursor.
		if (cr==component.getCursor() && cr==getCursor() && obj!=null && !(obj instanceof JalsaLioShape)) {
				return;
		}
		// For agent type 4, hit type 13 over a JalsaLio shows the cross cursor. The requested
		// cursor is applied only for hit 13 over other shapes, hit 14 over a JalsaLio (both
		// outside a JalsaLio parent), or hit 15 inside a JalsaLio parent. Other agent types always
		// apply it.
		if (EditorHelper.getAgentType(component.getDocument())==4) {
			if (cursor.getHitType()==13&&obj instanceof JalsaLioShape) {
				cur = ShapeCursor.getCrossCursor(false);
				component.setCursor(cur);
			}
			if (obj!=null && ((cursor.getHitType()==13 && !(obj instanceof JalsaLioShape)) || (cursor.getHitType()==14 && obj instanceof JalsaLioShape))
						&& !(obj.getParentObject() instanceof JalsaLioShape)
					||
				(cursor.getHitType()==15 && obj.getParentObject() instanceof JalsaLioShape) ) {
				component.setCursor(cr);
			}
		} else {
			component.setCursor(cr);
		}
    }

    /**
     * Zero-width or zero-height bounds are widened to 5 so they can still meet the view. The
     * visible rect is divided by the zoom: at zoom 2, (100, 200, 400, 300) becomes (50, 100, 200,
     * 150). Selected objects, and the case of no visible rect, always count as in view.
     */
    public boolean isInView( ISolidObject obj ) {
        Rectangle r = obj.getShowBounds().getBounds();
        r.width = r.width == 0 ? 5 : r.width;
        r.height = r.height == 0 ? 5 : r.height;

        Rectangle vr = component.getVisibleRect();

        double v = getViewScale();
        Rectangle vr2 = vr != null ? new Rectangle((int) (vr.x / v),
                                                   (int) (vr.y / v),
                                                   (int) (vr.width / v),
                                                   (int) (vr.height / v)) :
                        null;

        if (vr2 != null && !vr2.contains(r) && !vr2.intersects(r) &&
            !obj.isSelected()) {
            return false;
        }
        return true;
    }

    /**
     * When no list lookup applies or view type is 25, the probe point is viewLocation / zoom + 10.
     * For example, (200, 100) at zoom 2 probes (110, 60). A missing anchor in that branch leaves
     * the previous list as it is.
     */
    protected List getCandidateShapes() {
        DocumentModel doc = component.getDocument();
        AttrStyleManager setMap;
        if (doc == null ||
            ( (setMap = (AttrStyleManager) doc.getStyleManager()) == null) ||
            !setMap.usesListLookup((ShapeDocument) doc) ||
            component.getViewType() == 25
            ) {
        	Anchor a = LayoutUtils.findNodeAtPoint(component, (float)viewLocation.getX()/component.getZoom() + 10, (float)viewLocation.getY()/component.getZoom() + 10);
            if (a!=null) {
                candidateShapes = a.collectItems(candidateShapes );
            }	
        } else {
            Anchor a = LayoutUtils.findNodeAtPoint(component,
                                          (float) viewLocation.getX() /
                                          component.getZoom(),
                                          (float) viewLocation.getY() /
                                          component.getZoom());
            candidateShapes = a.collectItems(candidateShapes);
        }
        return this.candidateShapes;
     }


    /**
     * Uses the same probe point rules as getCandidateShapes, but returns the anchor's own item
     * list, or null when the offset probe finds no anchor.
     */
    protected List getShapesAtPoint() {
        DocumentModel doc = component.getDocument();
        AttrStyleManager setMap;
        List l;
        if (doc == null ||
            ( (setMap = (AttrStyleManager) doc.getStyleManager()) == null) ||
            !setMap.usesListLookup((ShapeDocument) doc) ||
            component.getViewType() == 25
            ) {
            Anchor a = LayoutUtils.findNodeAtPoint(component,
                                          (float) viewLocation.getX() /
                                          component.getZoom() + 10,
                                          (float) viewLocation.getY() /
                                          component.getZoom() + 10);
            if (a != null)
                l = a.getItems();
            else
                l = null;
        } else {
            Anchor a = LayoutUtils.findNodeAtPoint(component,
                                          (float) viewLocation.getX() /
                                          component.getZoom(),
                                          (float) viewLocation.getY() /
                                          component.getZoom());
            l = a.getItems();
        }
        return l;
    }

    @Override
    public void dispose() {
        // The null check makes dispose run only once. Later calls leave the superclass alone.
        if (component != null) {
            super.dispose();
            component = null;
            viewLocation = null;
        }
    }

	@Override
	public void setDndDragging(boolean b) {
	    super.setDndDragging(b);
	    // Handlers other than EditInputHandler count as enabled. Dropping is allowed only while
	    // dragging and the handler's settings allow it.
	    boolean enabled = true;
	    AbstractDropHandler dragHandler;
	    dragHandler = component.getDropHandler();
	    if (dragHandler instanceof EditInputHandler) {
	    	enabled = ((EditInputHandler)dragHandler).getSettings().isEnabled();
	    }
	    if (b && enabled) {
	        component.setDropEnabled(true);  
	    } else {
	        component.setDropEnabled(false); 
	    }
	}
	@Override
	public boolean isDndDragging() {
	    return super.isDndDragging();
	}

	@Override
	public void setPictureClip(boolean b) {
	    // Turning picture clip on also ends drag-and-drop mode on this view. In peer mode the
	    // whole call goes to the peer.
	    if (usesOwnEditor) {
	        super.setPictureClip(b);
	        if (b)
	            setDndDragging(false);
	    } else {
	        peerEditor.setPictureClip(b);
	    }
	}
	@Override
	public ShapeMouseHandler getMouseHandler (){
	    // The shape mouse handler comes from the component's input manager, so it follows
	    // setComponent.
	    return (ShapeMouseHandler)component.getInputManager().getShapeHandler();
	}

    /**
     * The editor whose edit state this view shares. It is the document's editor control when the
     * view types match, otherwise this view itself.
     */
    private OleObjectEditor peerEditor;

    private boolean usesOwnEditor; // 是否使用本身的编辑对象
    
    /**
     * If the document's editor control has another view type, an earlier peer is kept, and the
     * first call falls back to this view. The equals check decides whether delegation goes to
     * super or to the peer.
     */
    public void bindPeerEditor() {
        WpDocument doc = (WpDocument) component.getDocument();
        OleObjectEditor acl = doc.getEditorControl();
        if (acl.getEditComponent().getViewType() == component.getViewType()) {
            peerEditor = acl;
            if (peerEditor.equals(this)) {
                usesOwnEditor = true;
            } else {
                usesOwnEditor = false;
            }
        }
        if (peerEditor == null) {
            peerEditor = this;
            usesOwnEditor = true;
        }
    }
    
    /**
     * This and the following getters and setters keep edit state in one place: the superclass when
     * usesOwnEditor is set, otherwise the peer editor, so views sharing a peer read and write the
     * same flags.
     */
    @Override
    public void setEditing(boolean editing) {
        if (usesOwnEditor)
            super.setEditing(editing);
        else
            peerEditor.setEditing(editing);
    }

    @Override
    public boolean isPaintEnabled() {
        if (usesOwnEditor)
            return super.isPaintEnabled();
        else
            return peerEditor.isPaintEnabled();
    }

    @Override
    public void beginEdit(ISolidObject editObject, boolean isDBClick) {
        // A null object is ignored before any comment handling or delegation.
        if (editObject == null)
            return;

        // Object type 23 prepares the document before editing. The caret goes just past the first
        // character code 7 in the text, or to 0 when there is none, because indexOf returns -1.
        if (editObject.getObjectType() == 23) { // comment
            if (editObject != null) {
                editObject.enableCachDrawing(false);
            }

            DocumentModel doc = component.getDocument();
            TextContent cData = (TextContent) editObject.getDataByPointer();
            int first = cData.getContentText().indexOf(7) + 1;
            cData.setCaretPosition(first);
            boolean needRepaint = false;
            RevisionTracker c = ((WpDocument) doc).getRevisionTracker();
            // The author is toggled only when the tracker reports it as not hidden, which also
            // marks that a repaint is needed.
            if ( c.isAuthorHidden(editObject.getWpCommentAuthor())==false) {
                c.toggleAuthor(editObject.getWpCommentAuthor(), true );
                needRepaint = true;
            }
            // Markup mode 1 is reset: all attributes get a style value of 0, the mode becomes 0
            // and option 407 is cleared.
            if (((WpDocument) doc).getRevisionTracker().getMarkupMode()==1) {
                AttrStyleManager styleMgr = (AttrStyleManager) doc.getStyleManager();
                AttributeSet2 r = new AttributeSet2();
                styleMgr.setStyleValue(r, 0);

                doc.setAllAttributes(r);
                ((WpDocument) doc).getRevisionTracker().setMarkupMode(0);
                AppContext2 ctrl = component.getMainControl();
                ctrl.getOptions().setState(407, 0);
                needRepaint = true;
            }
            int type = doc.getEditKind();
            // Edit kinds 1 and 3 are switched to 0 and the component is marked dirty.
            if (type == 1 ||
                type == 3) { // 修改为编辑模式
                ((WpDocument) doc).setEditKind(0);
                component.setDirtyFlag(true);
                needRepaint = true;
            }
            ActionTarget2 action = EditorHelper.getActionTarget(component);
            if (action==null || !action.isShown()) {
            	if (action!=null) {
            		action.setShown(true);
            	}
            	if (component.getViewType()==0) {
            		needRepaint = true;
            	}
            }
            CommentSorter commLayer = (CommentSorter) doc.getHandler(3);
            // The layout is rebuilt only when something changed, the comment area has zero width
            // and the document state is not locked. Writing a layer value back onto itself
            // precedes updateLayout.
            if (needRepaint && commLayer.getAreaWidth() == 0 && !EditorHelper.isLocked(doc.getDocState()) ) {
                doc.setLayerValue(0L, doc.getLayerValue(0L));
                component.updateLayout();
            }
        }

        // Linked objects whose border cannot be edited stop here, even after the comment
        // preparation above.
        if (SOUtil.isLinked(editObject) &&
            !BorderUtil.isBorderEditable(editObject)) {
            return;
        }

        if (usesOwnEditor)
            super.beginEdit(editObject, isDBClick);
        else {
            TextEditor editor = peerEditor.getComponent();
            peerEditor.setComponent(getComponent());
            peerEditor.beginEdit(editObject, isDBClick);
            peerEditor.setComponent(editor);
        }
    }

    @Override
    protected void bindEditObject(ISolidObject shape) {
        if (usesOwnEditor)
            super.bindEditObject(shape);
        else {
            peerEditor.bindEditObject(shape);
        }
    }

    @Override
    public void stopEdit(ISolidObject shape) {
        // Does nothing unless an edit is running. The peer path swaps components around the call,
        // as in beginEdit.
        if (isEditing()) {
            if (usesOwnEditor)
                super.stopEdit(shape);
            else {
                TextEditor editor = peerEditor.getComponent();
                peerEditor.setComponent(getComponent());
                peerEditor.stopEdit(shape);
                peerEditor.setComponent(editor);
            }
        }
    }

    @Override
    public void stopEdit() {
        if (isEditing()) {
            if (usesOwnEditor) {
                // layerPointer stays 0 unless the edited object is a JalsaLio. It must be read
                // before super.stopEdit clears editObject.
                long layerPointer = 0;
                // The JalsaLio layer is read before stopEdit clears editObject, so editing can
                // move back to the JalsaLio on layer type 5.
                ISolidObject jalsaLioObj = editObject;
                if (jalsaLioObj != null && jalsaLioObj.isJalsaLio()) {
                    layerPointer = LineChain.getLayerPointer(component.getDocument(),jalsaLioObj );
                }
                super.stopEdit();
                if (LayerUtil.getLayerType(layerPointer) == 5) {
                	// A locked layer ends the stop without reopening the JalsaLio.
                	if (LayerUtil.isLayerLocked(component, layerPointer)) {
                        return;
                    }
                    ISolidObject jalsalio = BorderUtil.findJalsaLio(component.getDocument(), layerPointer);
                    // Editing resumes only if the JalsaLio still exists and is not already being
                    // edited.
                    if (jalsalio != null && !jalsalio.isEditing()) { // 可能在编辑某个文字时删除了图形
                        beginEdit(jalsalio);
                        // The caret is activated so the reopened JalsaLio is ready for typing.
                        component.getTextCaret().setActive(true);
                    }
                }
            } else {
                TextEditor editor = peerEditor.getComponent();
                peerEditor.setComponent(getComponent());
                peerEditor.stopEdit();
                peerEditor.setComponent(editor);
            }
        }
    }

    @Override
    public boolean isEditing() {
        if (usesOwnEditor)
            return super.isEditing();
        else
            return peerEditor.isEditing();
    }

    @Override
    public void setEditFlag(boolean flag) {
        if (usesOwnEditor)
            super.setEditFlag(flag);
        else
            peerEditor.setEditFlag(flag);
    }

    @Override
    public void setChanged(boolean changed) {
        if (usesOwnEditor)
            super.setChanged(changed);
        else
            peerEditor.setChanged(changed);
    }

    @Override
    public void setPrintMode(boolean printMode) {
        if (usesOwnEditor)
            super.setPrintMode(printMode);
        else
            peerEditor.setPrintMode(printMode);
    }

    @Override
    public boolean isPrintMode() {
        if (usesOwnEditor)
            return super.isPrintMode();
        else
            return peerEditor.isPrintMode();
    }

    @Override
    public boolean isPreviewMode2() {
        if (usesOwnEditor)
            return super.isPreviewMode2();
        else
            return peerEditor.isPreviewMode2();
    }

    @Override
    public int getEditMode() {
        if (usesOwnEditor)
            return super.getEditMode();
        else
            return peerEditor.getEditMode();
    }

    @Override
    public void setEditMode(int mode) {
        if (usesOwnEditor)
            super.setEditMode(mode);
        else
            peerEditor.setEditMode(mode);
    }

    @Override
    public void setInkFlag(boolean b) {
        if (usesOwnEditor)
            super.setInkFlag(b);
        else
            peerEditor.setInkFlag(b);
    }

    @Override
    public void setLineEdit(boolean b) {
        if (usesOwnEditor)
            super.setLineEdit(b);
        else
            peerEditor.setLineEdit(b);
    }

    @Override
    public boolean isLineEdit() {
        if (usesOwnEditor)
            return super.isLineEdit();
        else
            return peerEditor.isLineEdit();
    }

    @Override
    public ISolidObject getEditObject() {
        if (usesOwnEditor)
            return super.getEditObject();
        else
            return peerEditor.getEditObject();
    }

    @Override
    public void setEditObject(ISolidObject editObject) {
        if (usesOwnEditor)
            super.setEditObject(editObject);
        else
            peerEditor.setEditObject(editObject);
    }

    @Override
    public boolean isPictureClip() {
        if (usesOwnEditor)
            return super.isPictureClip();
        else
            return peerEditor.isPictureClip();
    }

    @Override
    public boolean isInkMark() {
        if (usesOwnEditor)
            return super.isInkMark();
        else
            return peerEditor.isInkMark();
    }

    @Override
    public void setInkMark(boolean ink) {
        if (usesOwnEditor)
            super.setInkMark(ink);
        else
            peerEditor.setInkMark(ink);
    }

    @Override
    public void insertInkMarkNow() {
        // Runs only when ink marks are pending. The layout is then rebuilt so the inserted marks
        // are laid out.
        if (pendingInkMarks != null && !pendingInkMarks.isEmpty()) {
            super.insertInkMarkNow();
          	component.updateLayout();
        }
    }

    @Override
    public JComponent getEditor() {
        if (usesOwnEditor)
            return super.getEditor();
        else
            return peerEditor.getEditor();
    }

    /**
     * Scratch rectangle passed to getItemBounds on every editor placement, so bounds are not
     * allocated per call.
     */
    private Rectangle textBounds = new Rectangle(); // 重复使用的文本边界
    @Override
    public void resetEditorBounds() {
        if (usesOwnEditor) {
            if (editObject == null || getEditor() == null)
                return;

            float viewscale = component.getZoom();
            DocumentModel doc = component.getDocument();
            if (editObject.isJalsaLio()) {
                long layerPointer = LineChain.getLayerPointer(doc, editObject);
                int layerType = LayerUtil.getLayerType(layerPointer);
                // Layer type 5 places the editor at the JalsaLio text frame; other layers use the
                // layer's text bounds, all scaled by zoom.
                if (layerType == 5) {
                    ISolidObject jalsalio = BorderUtil.getJalsaLio(doc, layerPointer);
                    RectBuffer buffer = DrawObjectFactory.defaultInstance();
                    RectBuffer bound = ((TextContent) jalsalio.
                                             getDataByPointer()).getTextFrame().getBounds(buffer);
                    viewLocation.setLocation(bound.getX() *
                                                viewscale,
                                             bound.getY() *
                                             viewscale);
                    // The buffer borrowed from the factory is released once its coordinates have
                    // been copied into viewLocation.
                    bound.release();
                } else {
                    Rectangle r = LayoutUtils.getItemBounds(layerPointer, false, textBounds,
                                                        component);
                    viewLocation.setLocation(r.getX() * viewscale,
                                             r.getY() * viewscale);
                }
            } else {
                Rectangle r = LayoutUtils.getItemBounds(LineChain.getLayerPointer(component.getDocument(), editObject),
                                                    false, textBounds, component);
                viewLocation.setLocation(r.getX() * viewscale,
                                         r.getY() * viewscale);
            }

            super.resetEditorBounds();
        } else
            peerEditor.resetEditorBounds();
    }

	// --- 对象接口 ---

    @Override
    public int getAppType() { 
        // Application type reported to the shape framework; this view returns 1.
        return 1; 
    }

    @Override
    public void repaint(Rectangle area) {
    	// Area repaints go through safeRepaint, while the no-argument repaint redraws the whole
    	// component.
    	component.safeRepaint(area);
    }

    @Override
    public void repaint() { 
    	component.repaintAll();
    }
    
    @Override
    public boolean isDrawAbsorb() {
    	// True only for view kind 0 while the main control's action type is 0.
    	if (component!=null && component.getViewKind()==0 && component.getMainControl().getState().actionType==0) {
    		return true;
    	}
    	return false;
    }

    /**
     * Native view handle; 0 means none has been made or it was reset.
     */
    private long handle;

    /**
     * With created false, or on any OS value other than 0, this only returns the current handle. A
     * new handle gets its bounds at once and is registered under the window id and component name.
     */
    @Override
    public long ensureHandle(boolean created) {
        AppContext2 control;
        if (UIConstants.OS==0 && created && handle == 0 && component != null) {
            control = component.getMainControl();
            handle = EClient.createView(control, this);
            updateViewBounds();
            control.getApplication().getViewRegistry().registerView(control.getWindow().getWindowId(),
                                      component.getName(),
                                      handle);

        }
        return (handle);
    }
     
	@Override
	public void resetHandle() {
	    // Forgets the handle without any native call, so the next ensureHandle(true) makes a new
	    // view.
	    handle = 0;
	}
	
	@Override
	public void setHandleStatus(boolean open) {
	    // Sends status 38 for open and 37 for closed, and only when a handle exists.
	    if (handle != 0) {
	        EClient.setStatus( handle, open ? 38 : 37);
	    }
	}
	
	/**
	 * Walks up from the zoom view parent, adding each container's offset to the origin (x, y) and
	 * far corner (px, py), and clipping the corner to each ancestor's size. A negative origin is
	 * clamped to 0 and moved into the scroll offset: a doc at x = -50 inside a parent at x = -30
	 * gives viewx = 80, x = 0.
	 */
	@Override
	public void updateViewBounds() {
	    if (handle==0) {
	        return;
	    }
	    int x = 0, y = 0;
	    TextEditor doc = getEditComponent();
	    ZoomView parent = (ZoomView) doc.getParent();
	    if (parent==null) 
	        return;
	    int px = parent.getWidth();
	    int py = parent.getHeight();
	    
	    // The scroll offset starts as the document component's negated position inside the zoom
	    // view.
	    int viewx = -doc.getX(), viewy = -doc.getY();
	    
	    Container cur = parent;
	    AppContext2 ctrl = getMediator().getMainControl();
    	Boolean child = ctrl.getState().docInfo.childDoc;
	    NativeTabHandler tabHandler = ctrl.tabHandler;
	    while (cur!=null) {
	        int cx = cur.getX();
	        int cy = cur.getY();
	        x += cx;
	        y += cy;
	        px+=cx;
	        py+=cy;
	        if (x<0) {
	            viewx-=x;
	            x=0;
	        }
	        if (y<0) {
	            viewy-=y;
	            y=0;
	        }
	        
	        cur = cur.getParent();
	        if (cur != null) {
	            if (px>cur.getWidth()) {
	                px = cur.getWidth();
	            }
	            if (py>cur.getHeight()) {
	                py = cur.getHeight();
	            }
	        }
	        // Until the tab handler is passed, the walk continues, stopping tab tracking at a
	        // JRootPane for child documents. After that it stops at the first JRootPane, or at an
	        // ExportHost for child documents.
	        if (tabHandler != null) {
	        	if (tabHandler == cur) {
	        		tabHandler = null; // 第一个NativeTabHandler之后不再判断
	        	} else if(child && cur instanceof JRootPane) {
	        		tabHandler = null; // 子文档未放置到NativeTabHandler中 
	        	} 
	        } else {
	        	if (cur instanceof JRootPane) {
	        		break;
	        	} else if(child && cur instanceof ExportHost) {
	        		break; // 子文档未放置到NativeTabHandler中 
	            }
	        }
	    }
	    
	    // Bounds are sent only when the walk stopped at a container. Running off the top of the
	    // hierarchy sends nothing.
	    if (cur==null) {
	        return;
	    }
	    
	    float scale = doc.getZoom();
	    EClient.setViewBounds(handle, x, y, px-x, py-y, viewx, viewy, scale);
	}
	
	/**
	 * 刷新所有OLE控件的位置和大小。
	 */
	@Override
	public void refreshOleObjects() {
	    // Uses ensureHandle(false), so nothing is placed until a native view exists. Every type 35
	    // object with data is then repositioned.
	    long handle = ensureHandle(false);
	    if (handle==0) {
	        return;
	    }
	    ISolidObject[] objs = getMediator().getModel().getAllObjects(true);
	    int length = objs == null ? 0 : objs.length;
	    
	    for(int i=0; i<length; i++) {
	        if (objs[i].getObjectType() == 35) {
	            OleObjectApi ole = (OleObjectApi) objs[i].getDataByPointer();
	            if(ole != null) {
	            	updateShapeBounds(ole);
	            }
	        }
	    }
	}
 
	/**
	 * Object being inserted natively. updateShapeBounds skips it until registration ends.
	 */
	private OleObjectApi pendingObject; // insertShape 期间正在插入的对象
	/**
	 * 根据对象的位置和大小,刷新控件的边界。
	 * @param ole OleObject对象
	 */
	@Override
	public void updateShapeBounds(OleObjectApi ole) {		
		// Names starting with "signaturectrl", in any letter case, are never repositioned.
		if (ole==null || ole==pendingObject) {
			return;
		}
		if(ole.getName()!=null && ole.getName().toLowerCase().startsWith("signaturectrl")){
			return;
		}
	    // Both the view handle and the control's own shape handle must already exist, since
	    // neither is created here.
	    long handle = ensureHandle(false);
	    if (handle == 0) { 
	        return;
	    }
	    handle = ole.ensureShape(false); // OLE控件对象句柄
	    
		if (handle==0) {
		    return;
		}
		Anchor anchor;
        TextEditor comp = getEditComponent();
		int x, y, w, h;
		float scaleX = comp.getZoom();
		ISolidObject cdata = (ISolidObject) ((OleObject2) ole).getSolidObject();
		float left = cdata.getX();
		float top = cdata.getY();
		float width = cdata.getWidth();
		float height = cdata.getHeight();
		long pos = cdata.getPositionID();
	    DocumentModel model = comp.getDocument();
        anchor = LayoutUtils.getAnchorForPosition(comp, model.getPosition(pos), false);
		float dxoff = 0;
		float dyoff = 0;
		// View kind 0 offsets by the anchor's position on the page. Other kinds use fixed
		// DPI-adjusted offsets of 25 and 5 divided by the zoom, for example DPIAdjust(25) / 2 at
		// zoom 2.
		if (comp.getViewKind()==0) {
			if (anchor!=null) {
				dxoff = anchor.getOffsetX();
				dyoff = anchor.getOffsetY();
			}
		} else {
			dxoff = UIConstants.DPIAdjust(25)/scaleX;
			dyoff = UIConstants.DPIAdjust(5)/scaleX;
		}
		
		// Coordinates are in document units and are truncated by the int casts, so 12.9 becomes
		// 12.
		x = (int)(dxoff + left);
		y = (int)(dyoff + top);			
		w = (int)(width);
		h = (int)(height);
		EClient.setShapeBounds(handle, x, y, w, h);
	}
	
	/**
	 * OleObjects数量。
	 */
	@Override
	public int countOleObjects() {
	    // Object ids come from cell (77, 1) and their count from cell (78, 1). Each id is looked
	    // up at row 49, and only type 35 objects are counted. Either cell missing gives 0.
	    DoorData shapeSheet = getMediator().getActiveCellSheet();
	    int[] objectIds = (int[]) CellLookup.getValueAt(shapeSheet, 77, 1); 
	    if (objectIds==null) {
	        return 0;
	    }
	    Object max = CellLookup.getValueAt(shapeSheet, 78, 1); 
	    if (max==null) {
	        return 0;
	    }
	    int count = ((Integer)max).intValue();
	    int index=0;
	    for(int i=0; i<count; i++) {
	        ISolidObject obj = (ISolidObject)CellLookup.getValueAt(shapeSheet, 49, objectIds[i]);
	        if (obj!=null && obj.getObjectType()==35) {
	            index++;
	        }
	    }
	    return index;
	}
	
	/**
	 * Return index of an OLE object on sheet or -1.
	 * 注意返回的index只在OLE对象中有效.若使用本函数返回的index来查询duplicate对象,则返回对象是document上面的第index个OLE对象(可能对象不一致)
	 * @param ole
	 * @return index or -1
	 */
	@Override
	public int indexOfOleObject(OleObjectApi ole) {
	    if (ole==null) 
	        return -1;
	    DoorData shapeSheet = getMediator().getActiveCellSheet();
	    int[] objectIds = (int[]) CellLookup.getValueAt(shapeSheet, 77, 1); 
	    if (objectIds == null) {
            return -1;
        }
        Object max = CellLookup.getValueAt(shapeSheet, 78, 1); 
        if (max == null) {
            return -1;
        }
	    int count = ((Integer)max).intValue();
	    int index=0;
	    for(int i=0; i<count; i++) {
	        ISolidObject obj = (ISolidObject)CellLookup.getValueAt(shapeSheet, 49, objectIds[i]);
	        if (obj!=null && obj.getObjectType()==35) {
	            if (obj.getDataByPointer() == ole) {
	                return index;
	            }
	            index++;
	        }
	    }
	    return -1;
	}
	
	/**
	 * Return index of an OLE object in the sheet's object data list or -1.
	 * @param ole control info object
	 * @return index or -1
	 */
	@Override
	public int indexOfOleObjectInSheet(OleObjectApi ole) {
	    if(ole == null)
	        return -1;
	    DoorData shapeSheet = getMediator().getActiveCellSheet();
	    int count = shapeSheet.getRowLength(121);
	    for(int i=0; i<count; i++) {
	        Object obj = shapeSheet.getItem(121, i);
	        if (obj == ole)
	            return i;
	    }
	    return -1;
	}

	/**
	 * Return i th(i>=0) OLE object on sheet.
	 * @param index object index
	 * @return OLE object info or null
	 */
	@Override
	public OleObjectApi getOleObject(int index) {
	    DoorData shapeSheet = getMediator().getActiveCellSheet();
	    int[] objectIds = (int[]) CellLookup.getValueAt(shapeSheet, 77, 1); 
	    if (objectIds==null) {
	        return null;
	    }
	    Object max = CellLookup.getValueAt(shapeSheet, 78, 1);
	    if (max==null) {
	        return null;
	    }
	    int count = ((Integer)max).intValue();
	    int count2 = 0;
	    for(int i=0; i<count; i++) {
	        ISolidObject obj = (ISolidObject)CellLookup.getValueAt(shapeSheet, 49, objectIds[i]);
	        if (obj!=null && obj.getObjectType()==35) {
	            if (count2==index) {
	                return (OleObjectApi)obj.getDataByPointer();
	            }
	            count2++;
	        }
	    }
	    return null;
	}
	
	/**
	 * Return i th(i>=0) OLE object in the sheet's object data list.
	 * @param index object index
	 * @return OLE object info or null
	 */
	@Override
	public OleObjectApi getOleObjectAt(int index) {
	    DoorData shapeSheet = getMediator().getActiveCellSheet();
	    int count = shapeSheet.getRowLength(121);
	    // Out-of-range indices, including negative ones, return null instead of reading the row.
	    if (index >= 0 && index < count ) { // 索引有效,则直接返回第i个OLE对象
	        return (OleObjectApi)shapeSheet.getItem(121, index);
	    }
	    return null;
	}

	@Override
	public boolean createOleObject(float x, float y, float w, float h, OleObjectApi coleInfo, Object init, int length, int addition) {
	    // Insertion works only on OS value 0. The view handle is created if needed before the
	    // control is inserted.
	    if (coleInfo==null || UIConstants.OS != 0) {
	        return false;
	    }
	    long handle = ensureHandle(true);
	    return insertOleObjectInto(handle, x, y, w, h, coleInfo, init, length, addition);
	}
	
	@Override
	public boolean insertOleObjectInto(long handle, float x, float y, float w, float h, OleObjectApi coleInfo, Object init, int length, int addition) {
	    if (coleInfo==null || UIConstants.OS != 0) {
	        return false;
	    }
	    // pendingObject is set around the native insert, so bounds callbacks for this object are
	    // ignored. Sizes are rounded half up: 10.6 becomes 11. length and addition are combined
	    // with bitwise OR, and the handle argument is replaced by the new shape handle.
	    pendingObject = coleInfo;
	    handle = EClient.insertShape( handle, (int)(x+0.5), (int)(y+0.5), (int)(w+0.5), (int)(h+0.5), 
	                                coleInfo.getClassName(), coleInfo.getClassKey(),
	                                init, length|addition, coleInfo);
	    boolean b = registerOleObject(coleInfo, handle, length);
	    pendingObject = null;
	    return b;
	}
	
	@Override
	public boolean insertOleObjectAt(float x, float y, float w, float h, OleObjectApi coleInfo, Object init, int length, int addition) {
	    if (coleInfo==null) {
	        return false;
	    }
	    // Unlike createOleObject, this has no OS check. It returns true only for a nonzero shape
	    // handle, and pendingObject is cleared on both paths.
	    pendingObject = coleInfo;
	    long handle = ensureHandle(true);
	    handle = EClient.insertShape( handle, (int)(x+0.5), (int)(y+0.5), (int)(w+0.5), (int)(h+0.5), 
	                   coleInfo.getClassName(), coleInfo.getClassKey(), 
	                   init, length|addition, coleInfo);
	    registerOleObject(coleInfo, handle, length);
	    if (handle!=0) {
	        coleInfo.setHandle(handle);
	        coleInfo.setLength(length);
	        coleInfo.setCommandLine(EClient.getInfo(handle, 67, null));
	        coleInfo.setHost(this);
	        repaint();
	        pendingObject = null;
	        return true;
	    } else {
	        pendingObject = null;
	        return false;
	    }
	}
	
	@Override
	public void releaseOleObject(OleObjectApi coleInfo) {
	}
	
	/**
	 * On success, the control is given its handle, length, command line and host, then named. Name
	 * info 70 (or "Unknown") gets the lowest suffix from 1 not used by a row-121 item: if Button1
	 * and Button2 exist, this becomes Button3.
	 */
	private boolean registerOleObject(OleObjectApi coleInfo, long handle, int length) {
	    if (handle!=0) {
	        coleInfo.setHandle(handle);
	        coleInfo.setLength(length);
	        coleInfo.setCommandLine(EClient.getInfo(handle, 67, null));
	        coleInfo.setHost(this);
	        String name = (String)EClient.getInfo(handle, 70, null);
	        if (name==null) 
	            name = "Unknown";
	        for(int i=1; i>0; i++) {
	            String id;
	            id = name + i;
	            DoorData shapeSheet = getMediator().getActiveCellSheet();
	            int count = shapeSheet.getRowLength(121); 
	            for(int j=0; j<count; j++) {
	                Object obj = shapeSheet.getItem(121, j);
	                if (obj!=null && obj instanceof OleObjectApi && id.equals(((OleObjectApi)obj).getName())) {
	                    id = null;
	                    break;
	                }
	            }
	            if (id!=null) {
	                coleInfo.setName(id);
	                break;
	            }
	        }
            
	        EProperty pname = new EProperty();
	        pname.vt = 8;
	        pname.obj = coleInfo.getName();
	        // The name property is pushed to the control only outside free design mode and outside
	        // paste-link pasting. Status 68 is set in every successful case.
	        boolean freeDesignMode = component.isFreeDesignMode() || PasteLinkUtil.isPasting();
	        if (!freeDesignMode) {
	        	EClient.getInfo(handle, -33947574, pname);
	        }
  
	        EClient.setStatus(handle, 68);
	        repaint();
	        return true;
	    } else {
	        return false;
	    }
	}

	@Override
	public void detachOleObject(OleObjectApi coleInfo) {
	}
	
    /**
     * Last state given to applyEditState. While true, OLE shapes are not created or repositioned
     * there.
     */
    private boolean detached;

    public void refreshEditState() {
        // Reads option 341 from the main control bound to the active sheet and applies it as the
        // detached state.
        DoorData ds = mediator.getActiveCellSheet();
        AppContext2 control = ds.getBinder().getMainControl();
        boolean detached = control.getOptions().isEnabled(341);
        applyEditState(detached, false);
    }
    
    @Override
    public void applyDetached(boolean visible) {
        applyEditState(visible, true);
    }
    
    /**
     * The view handle is made lazily on the first type 35 object found. In detached mode the loop
     * stops right after that. Otherwise every OLE object gets a native shape if it lacks one, is
     * deselected with the mediator synchronised, and is repositioned.
     */
    public void applyEditState(boolean detached, boolean shape) {
        this.detached = detached;
	    DoorData shapeSheet = mediator.getActiveCellSheet();
	    int[] objectIds = (int[]) CellLookup.getValueAt(shapeSheet, 77, 1); 
	    if (objectIds==null) {
	        return;
	    }
        Object max = CellLookup.getValueAt(shapeSheet, 78, 1); 
        if (max==null) {
            return;
        }
        int count = ((Integer)max).intValue();
        long handle = Long.MIN_VALUE;
        for(int i=0; i<count; i++) {
            ISolidObject obj = (ISolidObject)CellLookup.getValueAt(shapeSheet, 49, objectIds[i]);
            if (obj!=null && obj.getObjectType()==35) {
                if (handle==Long.MIN_VALUE) {
                    handle = ensureHandle(true);
                }
                if (this.detached) {
                    break;
                }
		        OleObject2 coleInfo = (OleObject2) obj.getDataByPointer();
		        if (coleInfo==null) {
		            continue;
		        }
		        long pointer = coleInfo.ensureShape(false); // 没有句柄时创建句柄
		        if (pointer==0) {
		            pointer = coleInfo.ensureShape(true);
		        }
		        if (!this.detached) {
		            if (obj.isSelected()) {
		                obj.setSelected(this, false);
		                mediator.synchronizeState((ISolidObject)null);
		            }
		            updateShapeBounds(coleInfo);
		        }
            }
		}
        // The detached status (35 or 36) is sent only when an OLE object was found and the OS type
        // is 1.
        if (handle!=Long.MIN_VALUE) {
            if (ENativeMethods.getOSType()==1) {
                EClient.setStatus(handle, detached ? 35 : 36);
            }
        }
	}

	@Override
	public boolean isDetached() {
        return detached;
    }

	/**
	 * 创建用于存储本地OLE对象文件的文件名
	 */
	@Override
	public String createObjectName(String filename, int index) {
	    if (filename==null) filename = "MyOLE_0000";
	    if (index<0) {
	        int i=getMediator().getActiveCellSheet().getRowLength(121);
	        if (i>0) {
	            index = i;
	        } else {
	            index = 0;
	        }
	    }
	    int doti;
	    doti = filename.lastIndexOf(".");
	    String ext = null;
	    if (doti>0) {
	        ext = filename.substring(doti, filename.length());
	    }
	    filename = filename.substring(0, filename.indexOf("_"));
	    String filename2 = filename + Integer.toHexString(hashCode())+"_" + Integer.toHexString(index);
	    if (ext!=null) {
	        filename2+=ext;
	    }
	    return AppPaths.getPath(6)+'\\'+ filename2;
	}

	@Override
	public void refreshOleHosts() {
        // Every type 35 object on the active sheet gets a native shape (created when absent) and
        // this editor as its host.
        DoorData shapeSheet = mediator.getActiveCellSheet();
        int[] objectIds = (int[]) CellLookup.getValueAt(shapeSheet, 77, 1); 
        if (objectIds==null) {
            return;
        }
        Object max = CellLookup.getValueAt(shapeSheet, 78, 1); 
        if (max==null) {
            return;
        }
        int count = ((Integer)max).intValue();
        for(int i=0; i<count; i++) {
            ISolidObject obj = (ISolidObject)CellLookup.getValueAt(shapeSheet, 49, objectIds[i]);
            if (obj!=null && obj.getObjectType()==35) {
                OleObject2 cInfo = (OleObject2)obj.getDataByPointer();
                if (cInfo!=null) {
                    cInfo.ensureShape(true); // 创建句柄
                    cInfo.setHost(this);
                }
            }
        }
	}

	/** Shows ole in this view again once its native shape is made anew (undo of its removal). */
	public void attachOleShape(OleObject2 ole) {
	    // Nothing is placed unless both the view handle and the new shape handle exist.
	    ole.setHost(this);
	    updateShapeBounds(ole);
	}
	
   // --- 对象接口 ---    
    @Override
    public float getZoomScale() {
    	// Falls back to 1 once dispose has cleared the component.
    	if (component!=null) {
    		return component.getZoom();
    	}
    	return 1;
    }
 
    @Override
    public boolean isOleSupported(OleObjectApi coleInfo) {
    	// Every control is accepted by this host.
    	return true;
    }
    
	@Override
	public String[] getPropertyNames(long shapePointer) {
		// The same four names are returned for every shape pointer.
		return new String[]{"Left", "Top", "Width", "Height"};
	}
	
	@Override
	public boolean isIgnoredProperty(String name) {
		// No property name is ignored by this host.
		return false;
	}

}
