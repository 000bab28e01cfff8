package app.slide.view;

import app.chart.style.ChartElement;
import app.render.data.JalsaLioData;
import app.render.event.DropEvent;
import app.render.line.TextLine;
import app.clipboard.SelectionEvent;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeUtils;
import app.shape.line.CurveLine;
import app.dialog.action.ActionSettingDialog;
import app.slide.edit.AnimationListEdit;
import app.slide.edit.HyperLinkUndoEdit;
import app.slide.edit.LinkUndoEdit;
import app.slide.edit.ObjectStateEdit;
import app.slide.edit.PaneController;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.PresentationSlide;
import app.sheet.edit5.TextLayouts;
import app.text.edit.StyleService;
import app.doc.util.TextEditor;
import app.text.edit.UnitConverter;
import app.text.layout3.TextFrame;
import app.editor.input.CaretPainter;
import app.editor.input.TextContent;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.EDialog;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Slide-view shape controller. It aligns animation paths to text or objects, changes shape types
 * with undo, and inserts objects centered on the page.
 */
public final class EditMediator extends ShapeController implements PropertyChangeListener{

	private DocumentModel document;

	private EDialog dialog;

	/**
	 * Bounds of the character at the given index inside the text of the object,
	 * rotated with the shape when its text turns with it.
	 */
	private Rectangle computeTextBounds(ISolidObject object, int index) {
		Rectangle2D textSize = object.getTextSize();
		TextContent data = (TextContent) object.getDataByPointer();
		Rectangle shapeBounds = getShapeBounds(object);
		if (data != null) {
			AttrTable attrs = object.getShareAttLib();
			int row = object.getTextAttRow();
			int lib = object.getTextAttLib();
			double left = textSize.getX() + UnitConverter.toPixels(CellAttributes.getLeftInset(attrs, row, lib));
			double top = textSize.getY() + UnitConverter.toPixels(CellAttributes.getTopInset(attrs, row, lib));
			TextFrame frame = data.getLayout();
			TextLine line = TextLayouts.getFirstLine(data.getLayout(), 0);
			int anchor = data.getAnchorType();
			// Steps index lines forward from the first line, and the same index is also passed to
			// getTextShape below.
			for (int i = 0; i < index; i++) {
				line = line.getNext();
			}
			int x = (int) (line.getX() + left);
			int y = (int) (line.getY() + top);
			Rectangle bounds = TextLayouts.getTextShape(object, frame, index, true).getBounds();
			if (bounds != null) {
				if (anchor == 0) {
					// a lone paragraph mark has no width
					if (ShapeUtil.isTextShape(object) && data.getText() != null && "\r".equals(data.getText())) {
						bounds.setFrame(bounds.x + x, bounds.y + y, 0.0, bounds.height);
					} else {
						bounds.setFrame(bounds.x + x, bounds.y + y, bounds.width, bounds.height);
					}
				} else if (anchor != 3 && anchor != 1 && anchor != 2) {
					bounds.setFrame(x, y, bounds.width, bounds.height);
				} else {
					bounds.setFrame(x + bounds.x, y + bounds.y, bounds.width, bounds.height);
				}
				double angle = object.getTotalAngle();
				// Degrees become radians, and the rotation is about the shape's center. The result
				// is the axis-aligned box of the rotated rectangle, so a 40x10 box turned 90
				// degrees comes back as 10x40.
				if (angle != 0.0
						&& CellAttributes.rotatesWithShape(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib())) {
					bounds = AffineTransform.getRotateInstance(angle * 3.141592653589793 / 180.0, shapeBounds.getCenterX(),
							shapeBounds.getCenterY()).createTransformedShape(bounds).getBounds();
				}
				return bounds;
			}
			// null when the layout gives no bounds or the object has no text data.
			return null;
		}
		return null;
	}

	/**
	 * Moves the path so that it starts at the center of the effect's target character,
	 * or at the center of the target object when the effect has no text index.
	 */
	public void alignToTextAnchor(ISolidObject target,ISolidObject source, AnimationEffect effect) {
		int textPtr = effect.getTargetIndex();
		if (textPtr >= 0){
			Rectangle textBounds = computeTextBounds(target, textPtr);

			IBaseShape shape = source.getShapeByPointer();
			if(shape!=null && shape instanceof CurveLine){
				CurveLine tempLine = ((CurveLine)shape);
				float startX = tempLine.getPosition(0, 0);
				float startY = tempLine.getPosition(0, 1);
				Rectangle rect = tempLine.getFillShape().getBounds();
				source.setBounds((float)(textBounds.getCenterX()+rect.x-startX), (float)(textBounds.getCenterY()+rect.y-startY), source.getWidth(), source.getHeight());
			}

		}else{
			// With no text index, the object's center is used instead.
			alignToObjectBounds(target, source);
		}
	}

	/**
	 * Like alignToTextAnchor, but title placeholders without a count are treated as text ranges.
	 */
	public void alignToTextAnchorOffset(ISolidObject target,ISolidObject source, AnimationEffect effect) {
		int textPtr = effect.getTargetIndex();
		int ran = effect.getMaxCount();
		int shapeId = effect.getFlagBits16384();
		ISolidObject mapObject = document.findLayerObjectById(shapeId);
		// A title placeholder with no count (-1) but a text index is treated as a count of 2, so
		// it takes the text path.
		if(mapObject != null && ShapeUtil.isTitleType(mapObject.getPlaceHolderType()) 
				&& ran == -1 && textPtr >= 0){
			ran = 2;
		}
		if (ran > 0 || textPtr >=0 ){
			Rectangle tb = computeTextBounds(target, textPtr);
			
			IBaseShape shape = source.getShapeByPointer();
			if(shape!=null && shape instanceof CurveLine){
				CurveLine tempLine = ((CurveLine)shape);
				float startX = tempLine.getPosition(0, 0);
				float startY = tempLine.getPosition(0, 1);
				Rectangle rect = tempLine.getFillShape().getBounds();
				source.setBounds((float)(tb.getCenterX()+rect.x-startX+rect.x), (float)(tb.getCenterY()+rect.y-startY+rect.y), source.getWidth(), source.getHeight());
			}
			
		}else{
			alignToObjectBounds(target, source);
		}
	}
	
	/**
	 * Moves the path in mirror by the offset from the first anchor to the second one,
	 * using text positions when the second effect has a count, else object centers.
	 */
	public void alignPairToText(ISolidObject target,ISolidObject source, ISolidObject mirror,AnimationEffect effect, AnimationEffect inverseEffect) {
		int textPtrA = effect.getTargetIndex();
		int textPtrB = inverseEffect.getTargetIndex();
		int ranB = inverseEffect.getMaxCount();
		if (ranB > 0){
			Rectangle tbA = computeTextBounds(target, textPtrA);
			Rectangle tbB = computeTextBounds(source, textPtrB);
			IBaseShape shape = mirror.getShapeByPointer();
			if(shape!=null && shape instanceof CurveLine){
				// Keeps the mirror's offset from the first anchor center and reapplies it at the
				// second. The int casts drop fractions, so offset -12.7 becomes -12.
				int startX = (int) (mirror.getObjectShapeBounds().getX()-tbA.getCenterX()) ;
				int startY = (int) (mirror.getObjectShapeBounds().getY()-tbA.getCenterY()) ;
				mirror.setBounds((float)(tbB.getCenterX()+startX), (float)(tbB.getCenterY()+startY), mirror.getWidth(), mirror.getHeight());
			}
		}else{
			Rectangle2D frame = target.getObjectShapeBounds();
			Rectangle2D frame2 = source.getObjectShapeBounds();
			IBaseShape shape = mirror.getShapeByPointer();
			if(shape!=null && shape instanceof CurveLine){
				int startX = (int) (mirror.getObjectShapeBounds().getX()-frame.getCenterX()) ;
				int startY = (int) (mirror.getObjectShapeBounds().getY()-frame.getCenterY()) ;
				mirror.setBounds((float)(frame2.getCenterX()+startX), (float)(frame2.getCenterY()+startY), mirror.getWidth(), mirror.getHeight());
			}
		}
	}
	
	/**
	 * Moves the path so that it starts at the center of the target object.
	 */
	public void alignToObjectBounds(ISolidObject target, ISolidObject source) {
		Rectangle2D frame = target.getObjectShapeBounds();
		IBaseShape shape = source.getShapeByPointer();
		if(shape!=null && shape instanceof CurveLine){
			CurveLine tempLine = ((CurveLine)shape);
			float startX = tempLine.getPosition(0, 0);
			float startY = tempLine.getPosition(0, 1);
			Rectangle rect = tempLine.getFillShape().getBounds();
			// Same shift as for text, with the object bounds' center in place of the text center.
			source.setBounds((float)(frame.getCenterX()-startX+rect.x), (float)(frame.getCenterY()-startY+rect.y), source.getWidth(), source.getHeight());
		}
	}

    @Override
    public void setGroupInText(Vector regions) {
        // An empty vector still fires the selection event and synchronizes with the current
        // selection.
        int size = regions.size();
        if (size > 0) {
            deSelectAll(false);
            for (int i = 0; i < size; i++) {
                ISolidObject obj = (ISolidObject) regions.get(i);
                select(obj, false, false, false);
            }
            // Grouping needs at least two objects.
            if (size > 1) {
                setGroup();

            }
        }
        ISolidObject[] list = getSelectedObjects();
        if (view != null){
       	 getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(view, list));
        }
        synchronizeState(list);
    }


    @Override
    public void changeType(int type) {

        // Selected children are taken twice: objs is used for state updates and events, and sel is
        // used for the edits.
        ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        ISolidObject[] sel = ShapeObjectUtils.getSelectedChildren(objs);
        CompoundEdit undo = new BarcodeEditCommand(this, sel, sel);
        undo.addEdit(new ObjectStateEdit(this, sel, 2, true));
        undo.addEdit(getUndoEditKit().createEdit(sel, type, false));
        if (SlideUtils.hasStyleChanges(sel)) {
            ISolidObject[] holders = SelectionUtil.addPlaceholderObjects(document.getOwnerView(), sel);
            undo.addEdit(new ShapeSnapshot(this, holders, 9));
            undo.addEdit(ShapeUtils.createChangeEdit(holders));
            updateHolder(objs, 2);
        }
        // sel must not be empty. For a group, the first child decides whether the action-button
        // path runs.
        ISolidObject obj = sel[0];
        if (obj.isGroup()) {
            obj = sel[0].getObjects()[0];
        }
        // action buttons keep their click and hover actions across the type change
        if (obj != null && obj.getShapeType() >= 189 && obj.getShapeType() <= 200) {

            if (view != null){
                    SelectionEvent e = SelectionEvent.obtainMultiFlagged(view, sel, true);
                    getModel().fireStateChangeEvent(e);
           }

           // -1 means the object had no such action or hyperlink.
           int oldActionClickPtr=-1;
           int oldActionMovePtr=-1;
           int oldHyperLinkPtr=-1;
            if (obj != null) {
            	ChartElement associatedClickAction = obj.getActionClickByPointer();
            	ChartElement associatedMoveAction = obj.getActionMoveByPointer();
                if (associatedClickAction == null && associatedMoveAction == null) {
                    // only a hyperlink
                	if (obj.getHyperLinkByPointer() !=null)
                  		 oldHyperLinkPtr=obj.getHyperLinkPointer();
                } else {
                	oldActionClickPtr=obj.getActionClickPointer();
                	oldActionMovePtr=obj.getActionMovePointer();
                }
            }

            // The dialog is built while the actions applied for the new type are in place. The old
            // pointers are put back after it so LinkUndoEdit can record old to new.
            applyShapeActions(obj);
            ActionSettingDialog asp=new ActionSettingDialog(document.getViewPort().getPanel().getTarget().getTitle(), true, obj, document.getLayoutOwner());
            DoorData db=obj.getCellObjectSheet();
            if (db!=null) {
            	DoorsUtil.writeAttr(db, 0x1D, obj.getActionMovePointer(), db.size());
            	DoorsUtil.writeAttr(db, 0x1D, obj.getActionClickPointer(), db.size());
            }
            obj.setActionClickPointer(oldActionClickPtr);
            obj.setActionMovePointer(oldActionMovePtr);
            obj.setHyperLinkPointer(oldHyperLinkPtr);

            // This exit covers mode 9, multiple selections, groups and a cancelled dialog. It
            // finishes the undo here and so skips the smart-art restart below.
            if (document.getEditorPanel().getCurrentMode() == 9 ||  sel.length>1 || sel[0].isGroup() ||  !asp.isConfirmed()) {
                if (asp.isConfirmed()){
                	ChartElement ae1=asp.getClickAction();
                	ChartElement ae2=asp.getMoveAction();
                	if (ae1.getLabel()!=null){
                        ae1.clearLabel();
                	}
                	if (ae2.getLabel()!=null){
                        ae2.clearLabel();
                	}
                	if (ae1.getPalette()!=null  &&  db!=null)
                		DoorsUtil.writeAttr(db, 0x1E, ae1.getPaletteIndex(), db.size());
                	if (ae2.getPalette()!=null  &&  db!=null)
                		DoorsUtil.writeAttr(db, 0x1E, ae2.getPaletteIndex(), db.size());
                }
                undo.addEdit(new ObjectStateEdit(this, sel, 2, false));
                if (view != null) {
                   if (view.isEditing()) {
                        view.resetEditorBounds();
                   }
                   SelectionEvent e = SelectionEvent.obtainMultiFlagged(view, objs, true);
                   getModel().fireStateChangeEvent(e);
                }
                undo.finish();
				synchronizeState(objs);
				model.fireUndoableEditUpdate(undo, "\u6539\u53d8\u81ea\u9009\u56fe\u5f62");
				return;
            } else if (sel.length ==1 && !sel[0].isGroup() && asp.isConfirmed()){
            	ChartElement ae1=asp.getClickAction();
            	ChartElement ae2=asp.getMoveAction();
            	if (obj.getHyperLinkByPointer()!=null){
            		if (ae1.getPalette()!=null)
            			obj.setHyperLinkPointer(ae1.getPaletteIndex());
            		else
            		    obj.setHyperLinkPointer(-1);
            	}else{
            		if (ae1.getPalette()!=null)
            			obj.setHyperLinkPointer(ae1.getPaletteIndex());
            	}

            	obj.setActionClickByPointer(ae1);
            	obj.setActionMoveByPointer(ae2);

            	if (ae1.getPalette()!=null)
        			obj.setHyperLinkPointer(ae1.getPaletteIndex());

            	int c=obj.getActionClickPointer();
            	int m=obj.getActionMovePointer();
            	LinkUndoEdit le=new LinkUndoEdit (obj, oldActionClickPtr, oldActionMovePtr, c, m);
            	// A shape that had only a hyperlink also records the hyperlink change, so undo can
            	// restore it.
            	if (oldHyperLinkPtr!=-1 && oldActionClickPtr==-1 && oldActionMovePtr==-1 )
            	{
            		int newHPtr=ae1.getPaletteIndex();
            		HyperLinkUndoEdit hle=new HyperLinkUndoEdit(obj, oldHyperLinkPtr, newHPtr);
            		undo.addEdit(hle);
            	}
            	undo.addEdit(le);
            }
		}
		// Closes the state edit opened with true before the type change. Both exits must add it
		// before finish.
		undo.addEdit(new ObjectStateEdit(this, sel, 2, false));
		if (view != null) {
			if (view.isEditing()) {
				view.resetEditorBounds();
			}
			SelectionEvent e = SelectionEvent.obtainMultiFlagged(view, objs, true);
			getModel().fireStateChangeEvent(e);
		}
		ISolidObject editor = view.isEditing()?view.getEditObject():null;
		// restart editing of a smart art so it picks up the new shape, keeping the caret and selection
		if (editor != null && obj.isJalsaLio()){
			TextEditor te = ((JalsaLioData)editor.getDataByPointer()).getTextEditor();
			CaretPainter cp = (CaretPainter)te.getCaretPainter();
			// A non-null pos means a selection exists. It is rebuilt from the editor offsets,
			// where os[0] counts pairs and the pairs start at os[2]; for example, os[0] = 1 copies
			// os[2] and os[3].
			long[] pos = cp.getPosIndexes();
			if (pos != null) {
				long[] os = te.getTextOffsets();
				long size = os[0] * 2L;
				pos = new long[(int) size];
				for (int i=0; i<size; i++)
					pos[i] = os[i + 2];
			}
			long caret = pos==null ? cp.getSavedPosition() : pos[0];
			// Stop and restart editing so the smart art uses the new shape. The caret is read
			// first because the restart replaces it.
			view.stopEdit(editor);
			view.beginEdit(editor);
			((CaretPainter)te.getCaretPainter()).setCaretOffset(caret);
			// Positions are restored only for several ranges or a non-empty range. Otherwise the
			// caret offset alone is enough.
			if (pos != null && (pos.length > 2 || pos[0] != pos[1]))
				te.getCaretPainter().setPositions(pos);
		}

		undo.finish();
		synchronizeState(objs);
		model.fireUndoableEditUpdate(undo, "\u6539\u53d8\u81ea\u9009\u56fe\u5f62");
	}


	/**
	 * Inserts an organization chart centered on the page and selects it.
	 */
	@Override
	public void addOrganization(ISolidObject object) {
		// 15.21cm x 3.8cm
		double w = (float) (15.21 * DlgUtility.screenResolution / 2.54);
		// 7.6 / 2 gives the 3.8 cm height. Centimetres become pixels as cm / 2.54 * dpi, so at 96
		// dpi this is about 575 x 144 px, a ratio of about 4.
		double h = (float) (7.6 * DlgUtility.screenResolution / 2.54 / 2.0);
		double x, y;
		Dimension size = document.getPageSize();
		x = (size.width - w) / 2.0;
		double ratio = w / h;
		// If the page is too narrow, keep a 40 px margin on each side and keep the aspect ratio.
		if (x <= 0) {
			x = 40;
			w = size.width - 80;
			h = w / ratio;
		}
		y = (size.height - h) / 2.0;
		// If it is still too tall, keep a 30 px margin at top and bottom. x is not recomputed, so
		// the height fit keeps the x of the width step.
		if (y <= 0) {
			y = 30;
			h = size.height - 60;
			w = h * ratio;
		}
		object.setBounds((float) x, (float) y, (float) w, (float) h);
		ActionList rev = this.addObject(object);
		fireUndoableEditUpdate(rev, "\u63d2\u5165\u56fe\u793a");
		// switch the editor panel to object mode
		SlideEditorPanel contentPane = document.getEditorPanel();
        // Modes 0, 1 and 3 switch to 2, and mode 6 switches to 5. Other modes stay unchanged.
        if (contentPane.getCurrentMode() == 1
                || contentPane.getCurrentMode() == 3
                || contentPane.getCurrentMode() == 0) {
            contentPane.setModeZoom(2);
        } else if (contentPane.getCurrentMode() == 6) {
            contentPane.setModeZoom(5);
        }

		this.select(object, true, false, true);
	}

	/**
	 * Inserts an auto shape centered on the page and selects it.
	 */
	@Override
	public void addAutoShapeForFinger(ISolidObject object) {
		// 5.13cm x 5.13cm
		double w = (float) (5.13 * DlgUtility.screenResolution / 2.54);
		// A square, ratio 1, about 194 px per side at 96 dpi.
		double h = (float) (5.13 * DlgUtility.screenResolution / 2.54);
		double x, y;
		Dimension size = document.getPageSize();
		x = (size.width - w) / 2.0;
		double ratio = w / h;
		if (x <= 0) {
			x = 40;
			w = size.width - 80;
			h = w / ratio;
		}
		y = (size.height - h) / 2.0;
		if (y <= 0) {
			y = 30;
			h = size.height - 60;
			w = h * ratio;
		}
		object.setBounds((float) x, (float) y, (float) w, (float) h);
		ActionList rev = this.addObject(object);
		fireUndoableEditUpdate(rev, "\u63d2\u5165\u56fe\u793a");
		// switch the editor panel to object mode
		SlideEditorPanel contentPane = document.getEditorPanel();
        if (contentPane.getCurrentMode() == 1
                || contentPane.getCurrentMode() == 3
                || contentPane.getCurrentMode() == 0) {
            contentPane.setModeZoom(2);
        } else if (contentPane.getCurrentMode() == 6) {
            contentPane.setModeZoom(5);
        }

		this.select(object, true, false, true);
	}

	/**
	 * Centers the object on the page, shrinking it to fit with a margin when needed.
	 */
	public void centerInView(ISolidObject object) {
		// Without a layout owner the object is left as it is.
		if (document.getLayoutOwner() == null) {
			return;
		}

		float w = object.getWidth();
		float h = object.getHeight();
		double x, y;
		Dimension size = document.getPageSize();
		x = (size.width - w) / 2.0F;
		double ratio = w / h;
		if (x <= 0) {
			x = 40;
			w = size.width - 80;
			h = (float) (w / ratio);
		}
		y = (size.height - h) / 2.0F;
		if (y <= 0) {
			y = 30;
			h = size.height - 60;
			w = (float) (h * ratio);
		}
		object.setBounds((float) x, (float) y, w, h);
	}

	@Override
	public ActionList addJalsaLio(ISolidObject object){
        // Returns null without adding anything when there is no layout owner.
        if (document.getLayoutOwner() == null) {
            return null;
        }
        if (document.getTracking() != null) {
            document.getTracking().add(object);
        }

        AttrTable sheet = document.getAttrTable();
        // New objects (id -1) of type 7 have the flag cleared on their fill and line-other
        // libraries before insertion.
        if (object.getObjectID() == -1 && object.getObjectType() == 7) {
            object.setFillAttLib(CellAttributes3.setFlag(sheet, object.getFillAttRow(), object.getFillAttLib(), false));
            object.setLineOtherLib(CellAttributes3.setFlag(sheet, object.getFillAttRow(),
                    object.getLineOtherLib(),  false));
        }
        // When getYutongMode() is above -1, the object is also collected in getYutongVector().
        if (getYutongMode() > -1) {
			getYutongVector().add(object);
        }

        ActionList al = document.addObject(object);

        DropEvent de = new DropEvent(document.getLayoutOwner(), 200, object);
        document.fireDropEvent(de);

        // switch the editor panel to object mode
        SlideEditorPanel contentPane = document.getEditorPanel();
        if (contentPane.getCurrentMode() == 1
                || contentPane.getCurrentMode() == 3
                || contentPane.getCurrentMode() == 0) {
            contentPane.setModeZoom(2);
        } else if (contentPane.getCurrentMode() == 6) {
            contentPane.setModeZoom(5);
        }
        this.select(object, true, false, true);
        return al;
    }

	@Override
	public void setNodeDefaultColor(ISolidObject child) {

	}

	@Override
	public Object call(int type, Object arg) {
		// The superclass handles every type first, and its result is what the unhandled types
		// return.
		Object obj = super.call(type, arg);
        switch (type) {

        case 0: {
            SlideEditorPanel contentPane = getDocument().getEditorPanel();
            // Acts only when the editor view has focus or the panel is in mode 3.
            if (!contentPane.getEditorView().hasFocus()
                    && contentPane.getCurrentMode() != 3) {
                return obj;
            }
            if (view != null) {
                view.getComponent().requestFocus();
            }
            contentPane.restoreNormalMode();
            return obj;
        }
        case 4:
            if (ShapeUtil.isSessionActive()) {
                SlideEditorPanel contentPane = getDocument().getEditorPanel();
                if (contentPane.getChartEditor() != null) {
                    return contentPane.getChartEditor().getChartPanel();
                }
                // Falls through to the title-edit code after the switch, as case 5 does. All other
                // cases return inside the switch.
                break;
            }
            if (arg != null) {
                return ((SlideView2) arg).getLayout().getContainer().getBounds();
            }
            return new Rectangle(ShapeUtil.getEditorFactory().getSize());
        case 5:
            break;
        case 10:
        {
            Object[] args = (Object[])arg;
            updateAnimationPaths((CompoundEdit)args[0],(ISolidObject[])args[1]);
            return null;
        }
        case 11:
        {
            Object[] argsAry=(Object[])arg;
            removeGroupLinks((CompoundEdit)argsAry[0],(ISolidObject[])argsAry[1]);
            return null;
        }
        case 12:
        {
            Object[] args = (Object[])arg;
            remapObjectIds((CompoundEdit)args[0],(ISolidObject[])args[1],(ISolidObject[])args[2]);
            return null;
        }
        case 13:
        {
            // [selected shapes, target shape]
            Object[] params = (Object[])arg;
            addAnimation((ISolidObject[])params[0], (ISolidObject)params[1]);
            return null;
        }
        default:
            return obj;
        }
        // start editing the title when nothing is selected and the title style asks for it
        PresentationSlide slide = null;
        if (document.getLayoutOwner() instanceof PresentationSlide) {
            slide = (PresentationSlide) document.getLayoutOwner();
        }
        if (slide != null) {
            ISolidObject titleObject = slide.findTitleObject();
            // Only when nothing is selected and the slide's style 10 has cell value 1.
            if (getSelectedObjects() == null && titleObject != null
                    && ((TextContent) titleObject.getDataByPointer()).getOrCreateModel().getCellValue(
                            StyleService.getInstance().findStyle(slide.getLayoutIndex(), 10).getIndex()) == 1L) {
                // arg is read as the TextEditor here. If it is in edit mode 15, it is disposed
                // once editing of the title has begun.
                TextEditor textEditor = (TextEditor) arg;
                select(titleObject, true);
                getView().beginEdit();
                if (textEditor != null && textEditor.getEditMode() == 15) {
                    textEditor.dispose();
                }
                return getView().getEditor();
            }
        }
        return null;
    }

	private void resetPane() {
		PaneController pane = getDocument().getEditorPanel().getPaneController();
		pane.setActive(false);
		pane.refresh();
	}

	@Override
	public Object handleLink(int type, Object... args) {
		switch (type) {
		// Type 0 handles a linked object and type 1 resets the pane. Every other type does nothing
		// and returns null.
		case 0:
			handleLinkedObject((ISolidObject) args[0]);
			return null;
		case 1:
			resetPane();
			return null;
		default:
			return null;
		}
	}

	/**
	 * Removes the animation items that belong to the given groups, recording the change in edit.
	 */
	public void removeGroupLinks(CompoundEdit edit, ISolidObject[] objects) {
		// Uses the model field cast to DocumentModel, not the document field.
		DocumentModel documentModel = (DocumentModel) this.model;
		AnimationScheme scheme = documentModel.getLayoutOwner().getAnimationScheme();
		if (objects != null && scheme != null && scheme.getEffectCount() > 0) {
			int length = objects.length;
			int[] groupIds = new int[length];
			for (int i = 0; i < length; i++) {
				if (objects[i].isGroup()) {
					groupIds[i] = objects[i].getObjectID();
				} else {
					groupIds[i] = -1;
				}
			}
			AnimationItemList items = scheme.getItemList();
			int count = items.size();
			AnimationListEdit listEdit = null;
			// Walk backwards so that removing index i leaves the unvisited lower indices where
			// they are.
			for (int i = count - 1; i >= 0; i--) {
				int id = items.getObjectId(i);
				for (int j = 0; j < length; j++) {
					if (groupIds[j] != -1 && id == groupIds[j]) {
						// One AnimationListEdit covers all removals. The before-state is taken
						// just once, before the first removal, and no edit is added when nothing
						// matches.
						if (listEdit == null) {
							listEdit = new AnimationListEdit(scheme, documentModel, 2);
							listEdit.setBefore(items.getItems(), items.getIndexes());
						}
						scheme.getItemList().remove(i);
					}
				}
			}
			if (listEdit != null) {
				listEdit.setAfter(items.getItems(), items.getIndexes());
				edit.addEdit(listEdit);
			}
		}
	}

}
