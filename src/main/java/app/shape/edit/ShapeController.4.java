package app.shape.edit;

import application.IApplication;
import app.chart.data.ChartObject;
import app.content.text.model.CaretState;
import app.content.text.model.JalsaLioData;
import app.doc.link.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.history.LinkChangeCommand;
import ruler.CoordinateSystem;
import ruler.CurveData;
import app.drawing.group.util.ShapeUtil;
import app.editor.input.DocumentPane;
import app.barcode.OleObjectEditor;
import app.hyperlink.dialog.BorderState;
import app.format2.PictureObject;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeDndHandler;
import app.clipboard.ShapeEditView;
import app.clipboard.ShapeMouseHandler;
import app.shape.line.CurveLine;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.layout4.JalsaLioUtil;
import app.shape.GroupShape;
import app.shape.model.ShapeStyleUtil;
import app.chart.interaction.SheetShapeModel;
import app.sheet.view.SheetView;
import app.imagecache.DocumentModel;
import app.slide.view.SlideEditorPanel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.ebeans.InstantBar;
import emo.file.ole.OleDisplay;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.DndManager;
import emo.system.DocumentFrame;
import emo.system.MessageBox;
import emo.system.ShapeContextMenu;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.JComponent;
import vba.office.AbstractApplication;
import vba.office.ApplicationFactory;

/**
 * Shape mediator that drives context menus, right-drag drops, hyperlinks, shape links, keyboard
 * editing and default style libs for the shapes of one view.
 */
public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator {

	protected ShapeModel model;
	protected ShapeView view;

    protected AppContext2 application;
	
    private boolean autoFit=true;	
	
	private boolean autoScale=true;
	
	@Override
	public int popupMenu(Object object, int xMax, Point p, boolean showMenu, boolean item,  Component invoker, int id) {
		// Returns the command ID of the chosen menu, or -1 when nothing matches, including a null
		// object. The menu is shown only when id is 0; other ids just compute the ID.
		int commandID = -1;

		ISolidObject dataObject = (ISolidObject)object;

		int type = (dataObject != null) ? dataObject.getObjectType() : -1;
		if (type == 21) {
			if (!dataObject.isOrganization()) {
				// use to show or hide Drawing toolbar
				if (application.bars.getBar(41) != null) {
					boolean visible = application.bars.getBar(41).isVisible();
					application.getCommands().setState(66, visible?1:0);
				} else {
					application.getCommands().setState(66, 0);
				}	
			} else {
				if (application.bars.getBar(51) != null) {
					boolean visible = application.bars.getBar(51).isVisible();
					application.getCommands().setState(-66, visible?1:0);
				} else {
					application.getCommands().setState(-66, 0);
				}	
			}
			ShapeContextMenu drMenu = new ShapeContextMenu(application, dataObject.getHyperLinkByPointer() != null);

			if (id == 0) {
				drMenu.showAt(!dataObject.isOrganization() ? 45 : 85, invoker, p.x, p.y);
				if (application.instantBarEnabled) {
					InstantBar ibar = null;

					if(this.getAppType() == 1) {
						ibar = ((DocumentPane)getWord()).getInstantBar(3, drMenu);
					}

					else if(this.getAppType() == 0){
						ibar = ((SheetView)application.getActiveView()).showInstantBar(5, drMenu);
					}

					else if(this.getAppType() == 2) {
						ibar = ((DocumentModel)this.getModel()).getSlideEditor().showInstantBar(3, drMenu);
					}

					if(ibar != null) {
						ibar.show(invoker, p.x, p.y);
					}
				}
			}  
			commandID =  !dataObject.isOrganization() ? 45 : 85;
		} else if (type == 27) {			
			if (item) {
				((CoordinateSystem)dataObject).setCommand(xMax);
				if (xMax == 31 || xMax == 32 || xMax == 33) {
					commandID = 59;
				} else if (xMax == 34) {
					commandID = 60;
					ISolidObject[] vector = ((GroupShape)dataObject).getSelectedObjects();
					if (vector != null) {
						// Only the first selected curve decides the formula-type state.
						application.getCommands().setState(-37, ShapeUtil.mapCodeToType(((CurveData)vector[0]).getFormulaType()));
					}					
				} else {
					commandID = 57;
				}
			} else {
				ISolidObject[] vector = ((GroupShape)dataObject).getSelectedObjects();
				
				if (vector != null) {
					commandID = 60;
					application.getCommands().setState(-37, ShapeUtil.mapCodeToType(((CurveData)vector[0]).getFormulaType()));
				} else {
					commandID = 57;
				}
			}

			ShapeContextMenu drMenu = new ShapeContextMenu(application, ((ISolidObject)object).getHyperLinkByPointer() != null);
			
			if (id == 0) {
				drMenu.showAt(commandID, invoker, p.x, p.y);
			}
		}
		else if(object != null && view.isLineEdit() && xMax > 20 && xMax < 25)
		{
			CurveLine curve = (CurveLine)dataObject.getShapeByPointer();
			ShapeContextMenu drMenu = new ShapeContextMenu(application, curve.getSize(),
					curve.getHandleType(), curve.isClosed(), hasHyperLink(getSelectedObjects()));
			
			if (id == 0) {
				drMenu.showAt(18, invoker, p.x, p.y);
			}
			commandID = 18;
		}        
		else if( object != null && ((ISolidObject)object).getDataByPointer() != null && 
				((ISolidObject)object).getDataByPointer().getContentType() == 29 ) {
			
			ShapeContextMenu drMenu = new ShapeContextMenu(application, view.isEditing(), ((ISolidObject)object).getHyperLinkByPointer() != null);
			
			if (id == 0) {
				drMenu.showAt(63, invoker, p.x, p.y);
			}
			commandID = 63;
		}

		else if( object != null && ((ISolidObject)object).getDataByPointer() != null && 
				((ISolidObject)object).getDataByPointer().getContentType() > 10000 ) {
			
			ShapeContextMenu drMenu = new ShapeContextMenu(application, view.getEditMode()!=0, hasHyperLink(new ISolidObject[]{(ISolidObject)object}));
			if (id == 0) {
				drMenu.showMenu(((ISolidObject)object).getDataByPointer().getContentType(),((ISolidObject)object).getDataByPointer(),3, invoker, p.x, p.y);
			}
			commandID = 3;			
		}
		return commandID;
	}	
	
	// true when exactly one selected child carries a hyperlink
	protected boolean hasHyperLink(ISolidObject[] _selected) {
		ISolidObject[] selected = ShapeObjectUtils.getSelectedChildren(_selected);
		if (selected != null && selected.length == 1) {
			ISolidObject shape = (ISolidObject)selected[0];
			if (shape.getHyperLinkByPointer() != null) {
				return true;
			}
		} 
		return false;
	}

	@Override
	public void cancelRightPopup(boolean repaint) {
		ShapeMouseHandler handler = getMouseHandler();
		getView().setDndDragging(false);

		// A pending popup view takes over from this view's mouse handler, and its state is reset
		// instead.
		if (ShapeUtils.popupView != null ) {
			handler = ((ShapeEditView)ShapeUtils.popupView).getMouseHandler();
			ShapeUtils.popupView.setDndDragging(false);
		}

		handler.drawShapes(null);
		handler.resetState();
		handler.resetAll(true, true);
		if(repaint) {
			getView().getComponent().repaint();
			if (ShapeUtils.popupView != null) {
				ShapeUtils.popupView.getComponent().repaint();
			}
		}
		application.releaseInput();
		application.busy = false;
		// Cleared last, so the repaint above still reaches the popup view.
		ShapeUtils.popupView = null;
	}

	@Override
	public void method_rightkey_editpicture() {	
		ISolidObject[] selectShapes = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
		if(selectShapes != null && selectShapes.length == 1) {
			ISolidObject shape = (ISolidObject)selectShapes[0];
			
			// When editing inside a document pane, the first shape selected in that pane replaces
			// the outer selection.
			if(view.isEditing() && view.getEditor() instanceof DocumentPane) {
				ISolidObject[] _selectShapes = ((DocumentPane)view.getEditor()).getMediator().getSelectedObjects();
				if( _selectShapes != null && _selectShapes.length > 0) {
					shape = _selectShapes[0];
				}
			}
			
			if(shape.getDataByPointer() instanceof PictureObject) {
				PictureFormat.changePicture(this, application.getFrame(), (ISolidObject)shape, null);
	}
	}
	}

	/**
	 * Finishes a right-button drag: 0 drops without copying, 1 drops as a copy,
	 * any other value cancels the popup.
	 * @param opt
	 */
	@Override
	public void method_rightkey_drag(int opt) {
		// Options 0 and 1 require ShapeUtils.popupView to be set.
		if(opt == 0) {		
			ShapeDndHandler dropObject = (ShapeDndHandler)ShapeUtils.popupView.getMediator().getAutoShapeDrag(ShapeUtils.popupView);
			if(dropObject != null)	{
				ShapeUtils.popupView.getMediator().method_setMouseMoveObject();
				
				// The drop needs an active DnD component. An OLE editor supplies its handle in
				// place of the view.
				if(DndManager.getActiveComponent() == null) {
					ShapeEditView view = (ShapeEditView)getView();
					if (view instanceof OleObjectEditor) {
						DndManager.setActiveComponent(((OleObjectEditor)view).getHandle());                
					} else {
						DndManager.setActiveComponent((ShapeEditView)view);
					}
				}
				dropObject.doDropWithCopy(dropObject.getDropEvent(), false);
			}
		} else if(opt == 1) {
			ShapeDndHandler dropObject = (ShapeDndHandler)ShapeUtils.popupView.getMediator().getAutoShapeDrag(ShapeUtils.popupView);
			if(dropObject != null)
				dropObject.doDropWithCopy(dropObject.getDropEvent(), true);
		}
		else{
			application.getActiveMediator().cancelRightPopup(false);
		}
		if(ShapeUtils.popupView != null && ((ShapeEditView)ShapeUtils.popupView).getMouseHandler() != null) {
			((ShapeEditView)ShapeUtils.popupView).getMouseHandler().resetMark(false);
		}
		// The popup view is always cleared, whichever option was taken.
		ShapeUtils.popupView = null;
	}
	
	@Override
	public ActionList insertLinkAction(ISolidObject _selectShape, ISolidObject _nextShape, boolean[] s) {
		ISolidObject selectShape = _selectShape;
		ISolidObject nextShape = _nextShape;
		// A composite shape counts only if it expands to exactly one child. Otherwise linking is
		// refused.
		if (selectShape.isComposite()) {
			ISolidObject[] chds = ShapeUtils.expandComposite(selectShape);
			selectShape = (chds != null && chds.length == 1) ? chds[0] : null;
		}
		if (nextShape.isComposite()) {
			ISolidObject[] chds = ShapeUtils.expandComposite(nextShape);
			nextShape = (chds != null && chds.length == 1) ? chds[0] : null;
		}
		if (selectShape == null || nextShape == null)
			return null;
		if (selectShape.isGroup() || nextShape.isGroup())
			return null;
	
		if(!(selectShape.getDataByPointer() instanceof JalsaLioData)) {
			return null;
		}
		
		// s[0] is set to true only on refusals that already showed a message, so the caller can
		// tell them apart from silent null returns.
		if (BorderUtil.isLinkConflict(selectShape, nextShape)) {
			s[0] = true;
			MessageBox.showMessage("w11250");
			return null;
		}

		if (nextShape != null) {
			switch (BorderUtil.getLinkState(nextShape)) {
			case 1:
				s[0] = true;
				MessageBox.showMessage("w11249");
				return null;

			case 2:
				s[0] = true;
				MessageBox.showMessage("w11248");
				return null;

			default:
				break;
			}
		}

		JalsaLioData media = (JalsaLioData) selectShape.getDataByPointer();

		int s1 = CellAttributes.getMode(selectShape.getShareAttLib(), selectShape.getTextAttRow(), selectShape.getTextAttLib());
		int s2 = CellAttributes.getMode(nextShape.getShareAttLib(), nextShape.getTextAttRow(), nextShape.getTextAttLib());

		TextEditor textEditor = (TextEditor) media.getTextEditor();
		ActionList action = null;

		// The two shapes have different text modes, so the user must confirm. Any answer other
		// than 0 aborts the link and clears the view's pending-insert flag.
		if (s1 != s2) {
			ISolidObject[] linkShapes;

			// build link shapes if exist
			if (ObjectRenderUtil.isLinked(nextShape)) {
				linkShapes = BorderUtil.expandLinkTarget(nextShape);
			} else {
				linkShapes = new ISolidObject[] { nextShape };
			}
			
			if( MessageBox.showMessage("q21113") != 0) {
				view.setNeedInsertLink(false);
				return null;
			}

			// Pending text is committed before the link edit is created, so the edit starts from
			// committed content.
			textEditor.commitPending();
			action = textEditor.getUndoSupport().createLinkEdit(textEditor, s1, linkShapes, false);
		} 

		// build link group and add change status
		ISolidObject[] _shapes = BorderUtil.buildLinkGroup(selectShape, nextShape);
		
		if(_shapes == null) {
			return null;
		}

		int size = _shapes.length;
		if (size > 0) {
			getView().setNeedInsertLink(false);
			if (size > 1) {
				// Index 0 is skipped when attaching shapes to this mediator. Only the other
				// members of the link group are attached.
				for (int i = 1; i < size; i++) {
					ShapeUtils.attachToMediator((ISolidObject) _shapes[i], (IShapeMediator) this);
				}
			}

			CompoundEdit undo;
			undo = new LinkChangeCommand(this, selectShape, nextShape, 0);
			// The mode-change action becomes part of the same undo command, so one undo reverts
			// both the link and the mode change.
			if (action != null) {
				undo.addAction(action);
			}
			undo.finish();

			// notify view
			SelectionEvent ev = SelectionEvent.obtainMultiFlaggedAtLevel(getView(), _shapes, true, 10);
			ev.setChildren(_shapes);
			getModel().fireStateChangeEvent(ev);

			select(selectShape, true, false);
			EditorHelper.beginObjectEdit(this, selectShape);
			
			synchronizeState(selectShape);
			return undo;
		}
		return null;
	}
	
	@Override
	public ActionList cutLinkAction(ISolidObject _selectShape) {
		ISolidObject selectShape = _selectShape;
		
		// determine next shape
		ISolidObject nextShape = BorderUtil.findLinkedPartner(selectShape);

		ISolidObject[] _shapes;
		
		if(nextShape != null){
			_shapes = new ISolidObject[] { selectShape, nextShape };
		}
		else {
			_shapes = new ISolidObject[] { selectShape };
		}		

		CompoundEdit undo = new LinkChangeCommand(this, selectShape, nextShape, 1);

		// notify view
		SelectionEvent ev = SelectionEvent.obtainMultiFlaggedAtLevel(getView(), _shapes, true, 11);
		ev.setChildren(_shapes);

		// State is synchronized before listeners are notified, and the undo command is finished
		// only after the event.
		synchronizeState(_shapes);

		getModel().fireStateChangeEvent(ev);
		undo.finish();
		return undo;
	}
	
	@Override
	public void processHyperlinkForDialog(BorderState s) {
	
		ISolidObject[] selected = getSelectedObjects();
		
		// When a single JalsaLio is being edited, the hyperlink applies to the selection inside
		// its text editor rather than to the JalsaLio itself.
		if(selected != null && selected.length == 1 && selected[0].getDataByPointer() instanceof JalsaLioData && getView().isEditing()) {
			selected = ((JalsaLioData)selected[0].getDataByPointer()).getTextEditor().getMediator().getSelectedObjects();
		}
		
		selected = ShapeObjectUtils.getSelectedChildren(selected);
		processHyperlinkForDialog(selected, s);
	}
	
	@Override
	public void processHyperlinkForDialog(ISolidObject[] selected, BorderState s) {		
		ISolidObject[] selectShapes = selected;
		if(selectShapes == null || selectShapes.length == 0) {
			return;
		}	
		
		ISolidObject shape = (ISolidObject)selectShapes[0];
		// Only the first shape receives the hyperlink, even when several are passed.
		shape.setHyperLinkByPointer(s);
		
		if(getView().getAppType() == 1)	{
			EditorHelper.getTextService().applyHyperlink(s, ((TextEditor)getView().getComponent()).getContentHolder().getHyperlinks());
			
			if(selectShapes != null && selectShapes.length == 1) {
				if(selectShapes[0].getLayoutType() == 6) {
					TextEditor editor = EditorHelper.getActiveEditor(this.application);
					if(editor != null && !editor.getMediator().getView().isPictureClip()) {
						CaretState caretState = editor.getCaretState();
						
						// For layout type 6 the caret is suspended and the selection end is saved.
						// After the shape is deselected, the caret is put back at that position.
						caretState.setSuspended(true);
						
						long pos = editor.getSelectionEnd();
						deSelect(selectShapes[0]);
						
						((DocumentPane)editor).hideLayoutButton();
						((DocumentPane)editor).hidePopups();
						
						caretState.setPosition(pos);
						
						editor.refreshDisplay();
					}
				}
			}
		}

		getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(getView(), selectShapes, false));
	}
	
	/**
	 * Escape cancels the format painter, leaves the slide show or stops the current shape edit.
	 */
	@Override
	public void escAction(){
		// While an object is still pressed, escape does nothing beyond lifting the mouse
		// suppression, so an ongoing drag is not disturbed.
		getMouseHandler().setSuppressed(false);
		if (getMouseHandler().getPressedObject() != null) {
			return;
		}
		
		if (application.getCommands().isState(288)){
			application.getCommands().setFlag(288, false);
			setFormatPainterMode(0);
		}
		
		if((application.getAppMode() == 2) && application.isPresenting()) {		
			ShapeModel model = view.getMediator().getModel();
			if(model instanceof DocumentModel) {
				SlideEditorPanel editor = ((DocumentModel)model).getSlideEditor();
				// During a presentation, an open chart popup is closed first. Only when there is
				// none does escape leave the show. Either way the method returns here.
				if(editor != null && editor.isPopupActive() && editor.getChartEditor() != null) {
					editor.getChartEditor().closeEditor();
				}
				else {
					if(application.getFrame() instanceof DocumentFrame) {
						application.setViewMode(0);
			        }
			        else {
		            	if(application.getSettings().isPresentationMode()) {
		            		AbstractApplication apt = ApplicationFactory.getPPTApp(application);
							apt.setFullScreenVisible(apt.getFullScreentType(), false);
						} else {
							IApplication apt = application.ApplicationFactory.getApplication(application);
							apt.setFullScreenVisible(apt.getFullScreentType(), false);
		            	}
			        }
				}
				return;
			}
		}

		if (view.getEditMode() != 0) {
			ISolidObject object = getEditObject();
			ISolidObject selectShape = object;
			if(selectShape != null  && selectShape.getDataByPointer() instanceof ChartObject){
				ChartControl cEditor = ((ChartObject)selectShape.getDataByPointer()).getChartEditor();
				// A chart whose editor has a negative fill mode deselects everything instead of
				// stopping the edit.
				if (cEditor != null && cEditor.getFillMode() < 0) {
					deSelectAll();
				}
			}else{
				view.stopEdit();
			}
			((JComponent)view).requestFocusInWindow();
		} else {
			if(ObjectRenderUtil.hasFlag2(application)){
				application.endInput();
				application.getCommands().setFlag(353,false) ;   
			}
			
			// Selection is kept when modifier bit 1 is set or flag1 is active.
			if((((ShapeEditView)view).getMouseHandler().getModifierMode() & 1) == 0 &&  
					!ObjectRenderUtil.hasFlag1(application))	{
				deSelectAll();
			}
		}
		resetCursor();
	}

	@Override
	public boolean enterAction(boolean confirm) {
		if(application.busy) {
			return false;
		}

		if(confirm){
			if(application.getCommands().isState(288)){
				application.getCommands().setFlag(288, false);
				setFormatPainterMode(0);
				resetCursor();
			}
			if (view.isEditing()) {
				view.stopEdit();
				((JComponent)view).requestFocusInWindow();
				return true;
			}
		}
		else {
			if(application.busy) return false;
		}

		if(!application.getCommands().isEnabled(564)) {
			return false;
		}
		
		ISolidObject[] objs = getSelectedObjects();
		objs = ShapeObjectUtils.getSelectedChildren(objs);
		// respond to enter if only has one object
		if (objs != null && objs.length ==1 && ShapeObjectUtils.isSingleSupported(objs)) {
			boolean needFit = false;
			int i = 0;
			// A shape with no data gets its undo command before the text attribute lib is enabled
			// and editing begins, so the command captures the prior state. The content action is
			// added only after editing has started.
			CompoundEdit undo = null;
			if (objs[0].getDataByPointer() == null) {
				needFit = true;
				undo = new BarcodeEditCommand(this, objs, objs);
			}

			// to set default lib
			if (objs[0].getDataByPointer() == null)	{
				
				int lib = CellAttributes.setEnabled(objs[0].getShareAttLib(), objs[0].getTextAttRow(), objs[0].getTextAttLib(), true);
				
				objs[0].setTextAttLib(lib);
			}
			// When the layout rules start the text edit themselves, the view's own beginEdit and
			// the JalsaLio caret setup are skipped.
			if (LayoutRules.startTextEdit(objs[0], application, this, null)) {
				return true;
			}
						
			view.beginEdit(objs[i]);

			if (objs[0].isJalsaLio() && objs[0].getDataByPointer() instanceof JalsaLioData) {
				JalsaLioData media = ((JalsaLioData) objs[0].getDataByPointer());
				TextEditor editor = (TextEditor) media.getTextEditor();
				if (editor != null) {
					CaretState caret = editor.getCaretState();

					long sp = media.getStartOffset();
					long ep = media.getEndOffset();
					
					// Selects the whole JalsaLio text from the start offset up to one before the
					// end offset. For example, offsets 10 and 15 give anchor 10 and focus 14.
					caret.setAnchor(sp, false);
					caret.setFocus(ep - 1, true);
					editor.getUndoSupport().setEditMode(editor, 5);
				}
			}

			if (needFit) {
				undo.addAction(new ContentEdit(objs[i], this));
				undo.finish();
				fireUndoableEditUpdate(undo, "\u6dfb\u52a0\u6587\u672c");
			}
			return true;
		} else if(objs != null && objs.length == 1 && objs[0].getObjectType() == 2) {
			JalsaLioEditAction.startEdit(this);
			return true;
		}
		return false;
	}

	@Override
	public void inputAction(KeyEvent e) {
		if(application.busy) {
			return;
		}
		if(!application.getCommands().isEnabled(564)) {
			if(view.getAppType() == 0)	{
				if(model instanceof SheetShapeModel) {
					SheetModel2 sm = ((SheetShapeModel)model).getSheet();
					// The protection warning is shown only for a protected sheet whose flags lack
					// bit 0x2000. In every other case a disabled command 564 silently ignores the
					// key.
					if(sm.isProtected() && (sm.getProtectionFlags() & 0x2000) == 0) {		
						MessageBox.showMessage("w11392");
					}
				}
			}
			return;
		}
		
		ISolidObject obj = ObjectRenderUtil.getSingleSelectedSolid(getSelectedObjects());
		// Only unmodified or shift-only printable characters other than DELETE open or feed the
		// editor.
		if (obj != null && (e.getModifiers() == 0 || e.getModifiers() == InputEvent.SHIFT_MASK) && (e.getKeyChar() < '\0' || e.getKeyChar() >= ' ') && e.getKeyChar() != KeyEvent.VK_DELETE){
			// need use key string
			boolean flag = false;

			// if input capture has started, need cancelled
			if (application.getInputState() != 0) {
				flag = true;
			}
			
			if (application.getInputState() == 1) {
				application.endInput();
				application.releaseInput();
				application.busy = false;
			}

			if(application.getCommands().isState(288)){
				application.getCommands().setFlag(288, false);
				setFormatPainterMode(0);
				resetCursor();
				flag = false;
			}	

			boolean editing = view.isEditing();
			boolean tag = false;
			if (editing) { // in EDITING
				
			} else {
				// open editor
				CompoundEdit edit = null;;
				int type = 0;
				IShapeMediator mediator = null;
				// For a shape without data in app mode 2 or 0, the state and object undo entries
				// are taken before the text lib is enabled. The add-text action is appended only
				// after editing has begun, and then the edit is finished.
				if(obj.getDataByPointer() == null && !obj.isJalsaLio()) {	
					if(application.getAppMode() == 2 || application.getAppMode() == 0) {
						mediator = application.getActiveMediator();
						
						ISolidObject[] objs = {obj};
						ISolidObject[] shapes = objs;
						
						edit = mediator.getStateUndoEdit(objs, shapes);
						
						ActionList action = mediator.getSolidObjectUndoEdit(objs, 9);
						edit.addAction(action);
						type = 1;						
					}
					
					int lib = CellAttributes.setEnabled(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), true);					
					obj.setTextAttLib(lib);
				}
				// tag true means the layout rules take over text editing. The view edit is then
				// not begun and the key is not inserted below.
				tag = LayoutRules.canEditObjectText(obj, this);
				if (!tag)
					view.beginEdit(obj);
				
				if(type == 1 && mediator != null && edit != null) {
					
					ActionList action = mediator.getAddTextUndo(obj);
					edit.addAction(action);
					edit.finish();
					mediator.fireUndoableEditUpdate(edit, "\u6dfb\u52a0\u6587\u672c");
				}
				
				LayoutRules.startTextEdit(obj, application, this, new String(new char[] { e.getKeyChar() }));
			}

			if (!tag && (view.getEditMode() == 1)) {
				JalsaLioData media = ((JalsaLioData) obj.getDataByPointer());

				// The first key typed into a shape that was not yet being edited is appended,
				// except in app mode 2 or a sheet view, where it replaces the text like later keys
				// do.
				if (!editing) {
					if ((application.getAppMode() != 2) && view.getAppType() != 0) {
						media.appendText(new String(new char[] { e.getKeyChar() }));
					} else {
						media.replaceText(new String(new char[] { e.getKeyChar() })); 
					}
				} else {
					media.replaceText(new String(new char[] { e.getKeyChar() }));
				}
				CommandRunner.fireEvent(application, 12, true);
			}

			if (editing && !tag && obj.isJalsaLio()) {
				JalsaLioUtil.fitSelection(application, false);
			}
			
			if (flag) {
				resetCursor();
			}
		}
	}

	/**
	 * Writes the default custom style indexes into the style sheet unless they are already there.
	 */
	@Override
	public void setCustomAttr() {
		int offset = getDefaultColumn();
		
		DoorData book = getActiveCellSheet();
		if (book == null || book.getData() == null) {
			return;
		}
		
		DoorData sheet = book.getData().getOrCreateSheet(600001);
		
		// A value in the first column is taken to mean all eight columns are present, so the
		// defaults are written once per sheet and never overwritten here.
		if (sheet.getValue(4, offset) != null) {
			return;
		}
		
		int[]styleIndexs = ShapeStyleUtil.createAttrIndexes(book.getData().getAttributeSet());

		// Stored order differs from the column order: offset holds styleIndexs[4],
		// offset+1..offset+4 hold styleIndexs[0..3], and offset+5..offset+7 hold
		// styleIndexs[5..7]. The getCustom*Lib column arguments rely on this mapping.
		sheet.putInt(4, offset, styleIndexs[4]);
		sheet.putInt(4, offset + 1, styleIndexs[0]);
		sheet.putInt(4, offset + 2, styleIndexs[1]);
		sheet.putInt(4, offset + 3, styleIndexs[2]);
		sheet.putInt(4, offset + 4, styleIndexs[3]);
		
		sheet.putInt(4, offset + 5, styleIndexs[5]);
		sheet.putInt(4, offset + 6, styleIndexs[6]);
		sheet.putInt(4, offset + 7, styleIndexs[7]);
	}

	@Override
	public void setDefaultOthers(ISolidObject data) {

	
	}

	@Override
	public int getDefaultColumn() {
		return 11;
	}

	public int getCustomLib(int col) {

		DoorData sheet = getActiveCellSheet().getData().getOrCreateSheet(600001);
		// Reads row 4 at column 11 + col. For example, getCustomFillLib passes 1 and reads column
		// 12 (styleIndexs[0]), and getCustomSolidObjectLib passes 0 and reads column 11
		// (styleIndexs[4]). A missing or non-Integer value gives -1.
		Object value = sheet.getValue(4, getDefaultColumn() + col);
		if (value != null && value instanceof Integer) {
			return ((Integer) value).intValue();
		}
		return -1;
	}

	@Override
	public int getCustomFillLib() {
		return getCustomLib(1);
	}

	@Override
	public int getCustomLineLib() {
		return getCustomLib(2);
	}

	@Override
	public int getCustomShadowLib() {
		return getCustomLib(3);
	}

	@Override
	public int getCustomThreeDLib() {
		return getCustomLib(4);
	}

	@Override
	public int getCustomSolidObjectLib() {
		return getCustomLib(0);
	}

	@Override
	public int getCustomAutoShapeLib() {
		return getCustomLib(5);
	}

	@Override
	public int getCustomPictureLib() {
		return getCustomLib(6);
	}

	@Override
	public int getCustomWordArtLib() {
		return getCustomLib(7);
	}

	@Override
	public int getCustomReflectLib() {
		// Column 20 lies outside the columns 11..18 written by setCustomAttr, so this returns -1
		// unless another writer stores it.
		return getCustomLib(9);
	}

	@Override
	public int getCustomShineLib() {
		return getCustomLib(10);
	}
}
