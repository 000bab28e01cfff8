package app.shape.edit;

import app.chart.data.ChartObject;
import app.doors.model.AppOptions;
import app.doc.border.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import doc.edit.EditController;
import app.edit.control.EditTool;
import app.edit.text.model.CaretState;
import app.edit.text.model.JalsaLioData;
import app.editor.input.SelectionUtil;
import app.editor.pos.PositionUtil;
import app.macro.record.focus.ControlFocusUtil;
import app.imagecache.DocumentModel;
import app.imagecache.ImageCache;
import app.slide.view.SlideEditorPanel;
import app.paste.PasteHandler2;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeEditView;
import app.shape.JalsaLioShape;
import app.shape.line.CurveLine;
import app.layout4.JalsaLioUtil;
import app.sheet.paste.ClipItemFactory;
import app.chart.interaction.SheetShapeModel;
import emo.chart.control.ChartControl;
import game.commonkit.ColorUtil;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.file.ole.OleDisplay;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Mediator between the shape model and its view. It keeps object selection, edit modes and
 * selection events in step, and embedded edit controllers of type 3 objects get their own inner
 * selection cleared along with it.
 */
public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator
{
	/**
	 * Application entry object.
	 */
	protected AppContext2 application;

	/**
	 * Shape and the shape model corresponding to the view object.
	 */
	protected ShapeModel model;

	/**
	 * Shape view object.
	 */
	protected ShapeView view;

	/**
	 * Views to notify of selection changes.
	 */
	protected ArrayList extraViews = new ArrayList<>();
	
	protected ShapeEditor undoKit;
	
	private int animationStep;

	private boolean dirty = false;
	
	private ISolidObject clipObject;
	
	/**
	 * Selects all objects of the current view; inside a JalsaLio its direct
	 * children are selected as well.
	 */
	@Override
	public void selectAll()
	{
	    // If the only selected object is a type 21 JalsaLio, or the current canvas is a JalsaLio,
	    // select-all stays inside that JalsaLio instead of taking every object of the view.
	    ISolidObject[] selObjs = getSelectedObjects();
	    boolean isLine = true;
	    ISolidObject curCanvas = getCurrentCanvas();
	    boolean isJalsaLio = false;
	    if (selObjs != null && selObjs.length == 1
	            && selObjs[0].getObjectType() == 21
	            && selObjs[0].isJalsaLio())
	    {
	        isJalsaLio = true;
	    }
	    else if (selObjs != null && curCanvas != null && curCanvas.isJalsaLio())
	    {
	        selObjs = new ISolidObject[]{curCanvas};
	        isJalsaLio = true;
	    }
	    
        if (view.getAppType() == 0)
        {
            if (!isJalsaLio)
            {
                selObjs = (ISolidObject[]) model.call(6, ColorUtil.valueOf(8));
            }
        }
        else if (view.getAppType() == 2)
        {
            // A type 20 selection selects the animation paths of its parent instead, walked from
            // last to first. With isLine false the selection pass below is skipped, so doFlag
            // stays false and no event fires.
            if (selObjs != null && selObjs.length > 0 && selObjs[0].getObjectType() == 20)
            {
                ISolidObject animEditObj = (ISolidObject) selObjs[0].getParentObject();
                int[] apPt = animEditObj.getAnimationPathByPointer();
                if (apPt != null)
                {
                    for (int i = apPt.length - 1; i >= 0; i--)
                    {
                        ISolidObject asPart = animEditObj.getAnimationPath(apPt[i]);
                        if (asPart != null)
                            asPart.setSelected(view, true);
                    }
                }
                isLine = false;
                selObjs = new ISolidObject[] { animEditObj };
            }
            else if (selObjs == null || selObjs.length != 1 || !selObjs[0].isJalsaLio())
            {
                selObjs = model.getCurrentObjects();
            }
        }
        else if (!isJalsaLio)
        {
            selObjs = model.getCurrentObjects();
        }
		
		if (selObjs != null)
		{
			// doFlag records whether anything changed. The event, state sync and focus callback
			// run only when it is true, so repeating select-all on objects that are already
			// selected, with no child selection to clear, does nothing.
			boolean doFlag = false;
			if (isLine)
			{
			    // A single type 3 object outside app type 0 enters editing instead of a plain
			    // selection. The editing flag is held only around beginEdit and the stroke reset.
			    if (selObjs.length == 1 && selObjs[0].getObjectType() == 3 && view.getAppType() != 0)
				{
					doFlag = true;
					EditorHelper.setEditingFlag(true);
					view.beginEdit(selObjs[0]);
					((ChartObject) selObjs[0].getDataByPointer()).getChartEditor().setStrokeWidth(0);
					EditorHelper.setEditingFlag(false);
					selObjs[0].setSelected(view, true);
				}
				else
				{
					for (int i = 0, n = selObjs.length; i < n; i++)
					{
					    if (selObjs[i].isSelected())
					    {
					        if (BarcodeUtils.clearChildSelection(view, selObjs[i]))
							{
								doFlag = true;
							}
					    }
					    else
					    {
					        doFlag = true;
					        if (selObjs[i].isJalsaLioCan())
					        {
					            ((JalsaLioShape)selObjs[i]).selectCanvas(view, true, false);
					        }
					        else
					        {
					            selObjs[i].setSelected(view, true);
					        }
					    }
					}
					
					if (doFlag && isJalsaLio)
					{
						if (selObjs.length == 1 && selObjs[0].getObjectType() == 21
								&& selObjs[0].isJalsaLio())
						{
							ISolidObject[] childs = ((JalsaLioShape)selObjs[0]).getDirectChild();
							if (childs != null)
							{
								for (ISolidObject child: childs)
								{
									child.setSelected(view, true);
								}
							}
						}
					}
					else if (isJalsaLio && selObjs.length >= 1 && selObjs[0].isJalsaLio()) // 全选时，选中smartart的所有直接子元素
					{
						ISolidObject jalsaLio = null;
						// 选中的是smartart
						if (selObjs.length == 1
								&& selObjs[0].getObjectType() == 21)
						{
							jalsaLio = selObjs[0];
						}
						else
						{
							jalsaLio = JalsaLioUtil.jalsaLioOf(selObjs[0]);
						}
						if (jalsaLio != null && jalsaLio.getObjectType() == 21)
						{
							ISolidObject[] childs = ((JalsaLioShape)jalsaLio).getDirectChild();
							if (childs != null)	
							{
								for (ISolidObject o: childs)
									o.setSelected(view, true);
								doFlag = true;
							}
						}
					}
				}
			}
			if (doFlag)
			{
				getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, selObjs, true, 101));
				synchronizeState(getSelectedObjects());
				
				ControlFocusUtil.onSelectAll(application);
			}
		}
	}
	
	
	/**
	 * Deselect all objects.
	 */
	@Override
	public void deSelectAll()
	{
		deSelectAll(true);
		
		ControlFocusUtil.onDeselectAll(application);
	}
	
	@Override
	public void deSelectAll(boolean syncState)
	{
		// Edit mode is read before stopAll() ends editing. The deselection event then fires only
		// when the view was not in an edit mode.
		boolean isEdit = view != null && view.getEditMode() != 0;
		
		stopAll();
		resetEditState();
		clearSelection(syncState, !isEdit);
		
		dirty = false;
	}	
	
	/**
	 * Deselect all objects.
	 */
	@Override
	public void deSelectAll(boolean syncState, ISolidObject set)
	{	
		// Editing is kept when set is an assistant line of this view.
		stopAll(!BorderUtil.isAssistantLine(set, getView()));
		clearSelection(syncState, true);
	}	
	
	
	@Override
	public void deSelectAll(ISolidObject editO)
	{
		// Editing is kept only when editO maps to a text position of alt type 5 whose alt index
		// equals that of the current JalsaLio edit object's position. The selection is then
		// cleared without an event.
		boolean stopedit = true;
		
		TextEditor we = getWord();
		if (we != null)
		{
			long pos = SelectionUtil.slide2Pos(we.getDocument(), editO);
			int type = PositionUtil.getAltType(pos);
			if (type == 5 && getEditObject() != null)
			{
				ISolidObject obj = getEditObject();
				if (obj.getDataByPointer() instanceof JalsaLioData)
				{
					JalsaLioData smd = (JalsaLioData) obj.getDataByPointer();
					
					long pos2 = smd.getPosition();
					int a1 = PositionUtil.getAltIndex(pos);
					int a2 = PositionUtil.getAltIndex(pos2);
					if (a1 == a2)
					{
						stopedit = false;
					}
				}
				
			}
		}
		
		stopAll(stopedit);		
		resetEditState();
		clearSelection(true, false);
		
	}
				
	
	/**
	 * Clear the selection.
	 */
	protected void clearSelection(boolean syncState, boolean doEvent)
	{
		AbsorbPointTool.setAbsorbState(false, null, null, false);
		ObjectRenderUtil.setEnabledFlag(false);
		ISolidObject[] selObjs = getSelectedObjects(0);
		DoorData sd1 = getActiveCellSheet();
		// sv: the sheet view and the clipboard sheet view belong to workbooks with the same id.
		// sd: the active sheet and the clipboard sheet have equal size. Only when both hold is the
		// pending paste dropped.
		DoorData sd2 = ClipItemFactory.clipSheet;
		boolean sv = false;
		boolean sd = false;
		if (model instanceof SheetShapeModel)
		{
			SheetModel2 sm1 = ((SheetShapeModel) model).getSheet();
			SpreadsheetView sv1 = sm1 != null ? sm1.getSheetView() : null;
			
			SpreadsheetView sv2 = ClipItemFactory.clipSheetView;
			sv = sv1 != null && sv1.getWorkbook() != null && sv2 != null && sv2.getWorkbook() != null && sv1.getWorkbookId() == sv2.getWorkbookId();
			sd = sd1 != null && sd2 != null && sd1.size() == sd2.size();
		}


		SelectionEvent se = null;
		if (selObjs != null)
		{
			// The event is obtained from the selection captured above, before the loop clears it.
			// It is fired only after removeAllSelObj and once updates are enabled again.
			if (doEvent && view != null)
			{
				if (view.getAppType() == 2 && view.isPictureClip())
					se = SelectionEvent.obtainMultiFlaggedAtLevel(view, selObjs, true, 102);
				else
					se = SelectionEvent.obtainMultiFlaggedAtLevel(view, selObjs, false, 102);
			}
			
			int length = selObjs.length;
			if (view != null)
			{
				view.setLineEdit(false);
				
				if (view.isPictureClip())
				{
					view.setPictureClip(false);
					if (clipObject != null)
					{
						int key = clipObject.getCacheImageKey();
						ImageCache.getInstance().removeImageByKey(key);
					}
				}
			}
			
			// Updates stay off for the whole per-object pass and come back on after
			// removeAllSelObj.
			AppOptions.setUpdateEnabled(false);
			
			for (int i = 0; i < length; i++)
			{
				selObjs[i].setSelected(view, false);
				BarcodeUtils.clearChildSelection(view, selObjs[i]);
				// For a type 3 object that holds an EditController, the inner tool is reset
				// (stroke -1, mode 1), the component is detached, and the inner mediator's
				// selection and animation paths are cleared too.
				if (selObjs[i].getObjectType() == 3 && view != null && selObjs[i].getDataByPointer() instanceof EditController)
				{
					EditController controller = (EditController)selObjs[i].getDataByPointer();
					controller.setAutoScroll(false);

					// 清除内部的选择
	            	EditTool se2 = controller.getTool();
	            	se2.setStrokeWidth(-1);
					((ChartControl)se2).applyMode(1, false, -1);
	            	controller.setComponent((ShapeEditView)view,false);

	            	IShapeMediator ve2 = se2.getMediator();
					ve2.getView().setLineEdit(false);
	            	if (ve2 != null)
	            	{
	            		ISolidObject[] selObjs2 = ve2.getSelectedObjects(0);
	    				if (selObjs2 != null)
	    				{
	    					int cl1 = selObjs2.length;
	    					for (int ii = 0; ii < cl1; ii++)
	    					{
	    						selObjs2[ii].setSelected(view, false);
	    						BarcodeUtils.clearChildSelection(view, selObjs2[ii]);
	    						// 取消动画路径的选择
	    						int[] apPt = selObjs2[ii].getAnimationPathByPointer();
            	       		 	if (apPt != null)
            	       		 	{
            	       		 		for (int kjk = apPt.length - 1; kjk >= 0; kjk--)
            	       		 		{
            	       		 			ISolidObject asPart = selObjs2[ii].getAnimationPath(apPt[kjk]);
            	       		 			if (asPart != null)
            	       		 				asPart.setSelected(view, false);
            	       		 		}
            	       		 	}
	    					}
	    				}
	            	}
				}
            	 int[] apPt = selObjs[i].getAnimationPathByPointer();
            	 if (apPt != null)
            	 {
            		 for (int kjk = apPt.length - 1; kjk >= 0; kjk--)
            		 {
            			 ISolidObject asPart = selObjs[i].getAnimationPath(apPt[kjk]);
            			 if (asPart != null)
            				 asPart.setSelected(view, false);
            		 }
            	 }
			}
			
			removeAllSelObj();
			AppOptions.setUpdateEnabled(true);
			if (doEvent)
			{
				getModel().fireStateChangeEvent(se);
			}
			// With syncState the state is reset and the paste anchor cleared, whether or not
			// anything was selected.
			if (syncState)
			{			
				synchronizeState((ISolidObject)null);
				PasteHandler2.anchorPoint = null;
				if (sv && sd)
				{
					ClipItemFactory.pendingPaste = null;
				}				
			}
		}
		else
		{
			if (syncState)
			{			
				synchronizeState((ISolidObject)null);
				PasteHandler2.anchorPoint = null;
				if (sv && sd)
				{
					ClipItemFactory.pendingPaste = null;
				}				
			}			
		}		
	}
	
	/**
	 * Selects the object, optionally clearing the previous selection first.
	 */
	@Override
	public void select(ISolidObject selObj, boolean deSelect)
	{		
		select(selObj, deSelect, true);
	}
	
	@Override
	public void select(ISolidObject selObj, boolean deSelect, boolean doEvent)
	{
		select(selObj, deSelect, doEvent, false);
	}
	
	@Override
	public void select(ISolidObject selObj, boolean deSelect, boolean doEvent, boolean sync)
	{
		setFingerBarShow(true);

		boolean isEnbaled = ObjectRenderUtil.getEnabledFlag();
		boolean isPresSelect = false;
		ISolidObject[] selectedObjs = getSelectedObjects();
		
		// 清除点选内部控件的情况
		if (selectedObjs != null)
    	{
    		int length = selectedObjs.length;
    		for (int ii = 0; ii < length; ii++)
    		{
            	if (selectedObjs[ii].getObjectType() == 3
            			&& selectedObjs[ii].getDataByPointer() instanceof EditController)
            	{
            		IShapeMediator sm = ((EditController)selectedObjs[ii].getDataByPointer()).getTool().getMediator();
            		if (sm != null)
            		{
            			sm.deSelectAll(false);
            			ControlFocusUtil.onDeselectAll(application);
            			sm.synchronizeState((ISolidObject)null);
            		}
            	}
    		}
    	}

		if (selObj != null)
		{
			// isPresSelect is set when the parent of selObj is a changed type 21 object. It is
			// passed as the flag of the events below.
			ISolidObject layout_pager1 = (ISolidObject) selObj.getParentObject();
			if (layout_pager1 != null && layout_pager1.getObjectType() == 21
					&& layout_pager1.isChanged())
			{
				isPresSelect = true;
			}
		}
		
		// Line edit is read before deselection switches it off. It is restored at the end only for
		// a single non-freehand line.
		boolean lineEdit = getView() == null ? false : getView().isLineEdit();
		
		if (deSelect)
		{
			SelectionEvent se = null;
			// The event is built from the old selection before deSelectAll(selObj) clears it, then
			// fired afterwards.
			if (selectedObjs != null)
			{
				if (view != null)
					se = SelectionEvent.obtainMultiFlaggedAtLevel(view, selectedObjs, isPresSelect, 101);
			}
			deSelectAll(selObj);
			if (se != null)
			{
				getModel().fireStateChangeEvent(se);
			}
		}
		else if (view != null)
		{
			if (!BorderUtil.isAssistantLine(selObj, getView()))
			{
				view.stopEdit();
			}
			view.setLineEdit(false);
		}
		
	    if (selObj != null && !selObj.isSelected())
	    {
			if (doEvent && selObj.getObjectType() != 17) 
			{
				ControlFocusUtil.onSelect(application, selObj, deSelect);
			}
		    
			ISolidObject gobj = null;
			int er = 0;
			boolean flag = false;
			ISolidObject[] sobjs = getSelectedObjects(0); // 当前已有的选择
			if (selObj.getObjectType() == 20)
			{
			    flag = true;
			}
			
			if (sobjs != null)
			{
				gobj = ShapeObjectUtils.getRootParent(selObj);
				
				//先处理SmartArt
				if (sobjs.length == 1
						&& sobjs[0].isGroup()
						&& gobj == sobjs[0])
				{
					ISolidObject[] sobjs1 = sobjs[0].getSelectedObjects();
					if (sobjs1 != null)
					{
					    ISolidObject oldSm = null;
					    if (selObj.isJalsaLio() && !selObj.isJalsaLioCan())
					    {
					        oldSm = (ISolidObject) selObj.getParentObject();
					    }
					    
						for (int m = 0; m < sobjs1.length; m++)
						{
						    if (oldSm != null)
						    {
						        if (!sobjs1[m].isJalsaLio())
						        {
						            selObj = oldSm;
						            break;
						        }
						        
						        ISolidObject oSm = sobjs1[m];
						        if (!sobjs1[m].isJalsaLioCan())
						            oSm = (ISolidObject) sobjs1[m].getParentObject();
						        
						        if (oldSm != oSm)
						        {
						            selObj = oldSm;
						            BarcodeUtils.clearChildSelection(view, oSm);
						            oSm.setSelected(view, true);
						            break;
						        }
						        else
						        {
						            continue;
						        }
						    }
							if (sobjs1[m].isJalsaLio())
							{
								ISolidObject oSm2 = sobjs1[m];
								if (!sobjs1[m].isJalsaLioCan())
								{
								    oSm2 = (ISolidObject) sobjs1[m].getParentObject();
								}
								BarcodeUtils.clearChildSelection(view, oSm2);
								oSm2.setSelected(view, true);
								break;
							}
						}
					}
				}
			
				boolean isChartGroup = gobj != null && gobj.getObjectType() == 27;
				// Walked from last to first. Mixing a type 20 selection with a plain one deselects
				// the old objects and drops line edit. er counts the selected objects that equal
				// selObj's root.
				for (int i = sobjs.length - 1; i >= 0; i--)
				{
					boolean isea = sobjs[i].getObjectType() == 20;
					if ((!flag && isea) || (flag && !isea)) // 一个是普通的选择，一个是动画选择
					{
					    sobjs[i].setSelected(view, false);
					    lineEdit = false; // 在选择情况切换时要取消线段编辑
					}
					
					if (gobj == sobjs[i] && !isChartGroup)
					{
						er++;
					}
					else
					{
						BarcodeUtils.clearChildSelection(view, sobjs[i]);
					}
				}
				
				// The root replaces selObj unless every selected object is that root. Example:
				// with the selection [G, X] and G as root, er is 1 and length is 2, so G is
				// selected; with [G] alone the child itself is selected.
				if (!isChartGroup && gobj != null && er != sobjs.length)
				{
					selObj = gobj;
				}
			}
			
			selObj.setSelected(view, !selObj.isSelected());

			sobjs = getSelectedObjects();
			
			// A single top-level, non-group type 3 object outside app type 0 enters editing right
			// after being selected.
			if (sobjs != null && sobjs.length == 1 && !sobjs[0].isGroup()
					&& sobjs[0].getParentObject() == null
					&& view != null)
			{
			    if (selObj.getObjectType() == 3 && view.getAppType() != 0)
				{
					EditorHelper.setEditingFlag(true);
					view.beginEdit(selObj);
					((ChartObject) selObj.getDataByPointer()).getChartEditor().setStrokeWidth(0);
					EditorHelper.setEditingFlag(false);
				}
			}
			
			// App type 1 places the caret at the root object's document position, hiding the caret
			// and marking it adjusting while it moves. Layout type 6 extends the caret one
			// position past the object.
			if (view != null && view.getAppType() == 1)
			{
				if (selObj.isSelected())
				{
					synchronizeState(selObj);
				}
				TextEditor word = getWord();
				CaretState caret = word.getCaret();
				if (!word.isFocused())
				{
					caret.reset();
				}
				boolean visible = word.getCaret().isVisible();
				word.getCaret().setVisible(false);
				ISolidObject root = ShapeObjectUtils.getRootParent(selObj);
				if (root == null)
				{
					root = selObj;
				}
				long pos = word.getDocument().getPosition(root.getPositionID());
				caret.setAdjusting(true);
				caret.setDot(pos);
				if (root.getLayoutType() == 6)
				{
					if (word.getDocument().getPosition(root.getPositionID()) != pos)
					{
						caret.setDot(word.getDocument().getPosition(root.getPositionID()));
					}
					caret.moveDot(word.getDocument().getPosition(root.getPositionID()) + 1L);
				}
				caret.setAdjusting(false);
				word.getCaret().setVisible(visible);
			}
	    }
		
		// Re-enables the render flag only if it was enabled on entry and selObj has a container.
		if (isEnbaled && BarcodeUtils.getContainer(selObj) != null)
			ObjectRenderUtil.setEnabledFlag(isEnbaled);
		
		ISolidObject[] curObjs = getSelectedObjects();
		// With more than one object selected, child selections are cleared and type 16 objects
		// drop out.
		if (curObjs != null && curObjs.length > 1)
		{
			for (int i = curObjs.length - 1; i >= 0; i--)
			{
				BarcodeUtils.clearChildSelection(view, curObjs[i]);
				if (curObjs[i].getObjectType() == 16)
				{
					curObjs[i].setSelected(getView(), false);
				}
			}
		}
		
		if (lineEdit && view != null)
		{
			if (curObjs != null && curObjs.length == 1 
					&& ObjectRenderUtil.isLineShapeType(curObjs[0].getShapeType())
					&& !((CurveLine) curObjs[0].getShapeByPointer()).isFreehand())
				getView().setLineEdit(true);
		}
		if (view != null)
		{
		    // In preview mode of app type 2, this view only repaints, and every other extra view
		    // gets its own single-object event.
		    if (view.getAppType() == 2 && ((ShapeEditView)view).isPreviewMode2())
		    {
		        for (int l = 0; l < extraViews.size(); l++)
		        {
		            if (view == extraViews.get(l))
		            {
		                view.repaint(new ISolidObject[]{selObj}, false);
		            }
		            else
		            {
		                SelectionEvent sf = SelectionEvent.obtainSingleAtLevel((ShapeView) extraViews.get(l), selObj, 101);
		                getModel().fireStateChangeEvent(sf);
		            }
		        }
		    }
		    else
		    {
		        SelectionEvent sf = SelectionEvent.obtainMultiFlaggedAtLevel(view, ShapeObjectUtils.getSelectedChildren(curObjs), isPresSelect, 101);
		        getModel().fireStateChangeEvent(sf);
		    }
		}
		
		if(sync)
		{
			synchronizeState(selObj);
		}
	}	
	
	/**
	 * Deselects the object.
	 */
	@Override
	public void deSelect(ISolidObject obj)
	{
	    if (obj.isSelected())
	    {
        	// The selection is captured before obj is deselected, so its length still counts obj.
        	// Example: two type 3 objects give dirty true. With one type 3 object, dirty is false
        	// only when obj is that object.
        	ISolidObject[] sobjs = getSelectedObjects();
        	
        	if (view != null)
    			view.setLineEdit(false);
        	
        	// The border flag is read before deselecting. The deselection event fires only when it
        	// was set.
        	boolean cl = obj.isPaintBorder();
        	obj.setSelected(view, false);
        	
        	if (obj != null && sobjs != null)
        	{
        		ChartControl chartCtrl = null;
        		if (obj.getDataByPointer() instanceof ChartObject)
        		{
        			 chartCtrl = ((ChartObject)(obj.getDataByPointer())).getChartEditor();
        		}
        	
        		if (sobjs.length == 1 && obj.getObjectType() == 3)
        		{
        			dirty = false;
        			if (chartCtrl != null)
        			{
        				chartCtrl.setStrokeWidth(-1);
        			}
        		}
        		else if (sobjs.length == 2)
        		{
        			int count = 0;
        			for (int i = 0; i < 2; i++)
        			{
        				if (sobjs[i].getObjectType() == 3)
        					count++;
        			}
        			if (count == 2)
        			{
        				dirty = true;
        			}
        			else if (count == 1)
        			{
        				if (obj.getObjectType() == 3)
        				{
        					dirty = false;
        					if (chartCtrl != null)
                			{
                				chartCtrl.setStrokeWidth(-1);
                			}
        				}
        				else
        					dirty = true;
        			}
        		}
        	}
        	
        	if (cl && view != null)
    		{
    			SelectionEvent se = SelectionEvent.obtainMultiFlaggedAtLevel(view, sobjs, true, 102);
    			getModel().fireStateChangeEvent(se);
    		}
        	synchronizeState(getSelectedObjects());
        	        	
        	ControlFocusUtil.onDeselect(application, obj);
	    }
	}	
	
	
	/**
	 * Stops all possible editing operations (Shape editing mode/Table edit/Media edit/Chart edit/OLE Ctrl edit).
	 */
	@Override
	public void stopAll()
	{
		if (getView() != null)
		{
			// The edit object is read before stopEdit() so a type 3 edit object can also be
			// stopped by stopEdit(obj).
			ISolidObject obj = getView().getEditObject();

			getView().stopEdit();
			if (obj != null && obj.getObjectType() == 3)
			{
				getView().stopEdit(obj);
			}
		}
		stopMedia();
		stopTableEdit();
		stopChartEdit3();
		exitOleCtrlEdit();
	}
	
	/**
	 * Does nothing here. deSelectAll calls it between stopping edits and clearing the selection,
	 * so an override runs at that point.
	 */
	public void resetEditState()
	{
	    
	}
	
	/**
	 * Ends chart editing in a presentation document when its chart editor is active.
	 */
	public void stopChartEdit3()
	{
	    if (view == null) return;
	    
	    // Uses the model of the view's own mediator. Only a DocumentModel has a chart editor panel
	    // here.
	    ShapeModel model = view.getMediator().getModel();
	    
	    if (model instanceof DocumentModel)
	    {
	        SlideEditorPanel see = ((DocumentModel)model).getEditorPanel();
	        
	        // The edit is ended only in mode 1 and only while the chart is modified, being dragged
	        // or being resized.
	        if (see.getChartEditor() != null && see.getChartEditor().getMode() == 1)
	        if (see.getChartEditor().isModified() || see.getChartEditor().isDragging()
	                    || see.getChartEditor().isResizing())
	        {
	            see.getChartEditor().endEdit();
	        }
	    }
	}

 	/**
	 * Stops media, table and OLE control editing; shape editing only when {@code edit} is true.
	 */
	@Override
	public void stopAll(boolean edit)
	{
		// Unlike stopAll(), this variant does not end chart editing. Shape editing stops only when
		// edit is true.
		if (view != null && edit)
		{
			getView().stopEdit();
			ISolidObject obj = getView().getEditObject();
			if (obj != null && obj.getObjectType() == 3)
			{
				getView().stopEdit(obj);
			}
		}
		
		stopMedia();
		stopTableEdit();
		exitOleCtrlEdit();
	}	
}
