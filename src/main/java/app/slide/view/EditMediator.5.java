package app.slide.view;

import app.about.ContextBar;
import app.chart.data.ChartObject;
import app.chart.style.ChartElement;
import app.clipboard.ShapeCursor;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.hyperlink.dialog.BorderState;
import app.imagecache.DocumentModel;
import app.media.MediaInserter;
import app.media.MediaObject2;
import app.shape.Comment2;
import app.shape.ShapeUtil;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.shape.line.CurveLine;
import app.sheet.edit5.TableContextMenu;
import app.text.util.TextUtils;
import emo.chart.control.ChartControl;
import game.commonkit.ChartUtils;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.InstantBar;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ShapeContextMenu;
import media.open.MediaOpener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;

/**
 * 图形对象编辑控制者, 负责控制图形对象的操作;
 */
public final class EditMediator extends ShapeController implements PropertyChangeListener {

	private DocumentModel document;

	/**
	 * 弹出指定操作的右键菜单.
	 */
	@Override
	public int popupMenu(Object target, int handleType, Point aPoint, boolean aboolean, boolean refType, Component invoker, int triggerType) {
		// res carries the id of the menu chosen, or -1 when none applies.
		int res = -1;
		if (!refType) {
			ISolidObject[] selectedArray = null;
			if (this.view != null) {
				selectedArray = this.view.getMediator().getSelectedObjects();
			} else {
				selectedArray= getSelectedObjects();
			}
			ISolidObject ref = null;
			if (selectedArray != null) {
				// Starting at Float.MAX_VALUE lets the first ordinary object always win the x
				// comparison; y follows whichever object has the smallest x.
				float x = Float.MAX_VALUE;
				float y = Float.MAX_VALUE;
				int length = selectedArray.length;
				for (int i = 0; i < length; i++) {
					ISolidObject obj = selectedArray[i];
					// A type 20 object with a parent sets the point to the parent's center
					// outright, without comparing it to the running minimum; later objects further
					// left can still replace it.
					if (obj.getObjectType() == 20)
					{
						ISolidObject par = (ISolidObject) obj.getParentObject();
						if(null != par){
							Point2D pt = par.getFinalCenterPoint(1, 1, null);
							x = (float) pt.getX();
							y = (float) pt.getY();
						}
						
					}
					else
					{
						if (obj.getX() < x) {
							x = obj.getX();
							y = obj.getY();
						}
					}
					// ref ends up as the last element of the selection, not the leftmost one used
					// for the anchor point.
					ref = selectedArray[i];
				}
				// Point.setLocation(double, double) rounds to int, so an x of 12.5 becomes 13.
				aPoint.setLocation(x, y);
			}
			if (this.view != null) {
				// The horizontal scale passed is viewScale and the vertical one is viewScale /
				// WHScale; with viewScale 2 and WHScale 0.5 that is 2 and 4.
				aPoint.setLocation(ShapeUtils.convertToView(aPoint, this.view.getViewScale(), this.view
						.getViewScale()
						/ this.view.getWHScale(), this.view.getViewLocation()));
			}
			// When refType is false, the caller's target and handleType are discarded and replaced
			// by whatever the cursor resolves at aPoint for the last selected object.
			ShapeCursor cursor = ShapeCursor.create(ref, 14, aPoint);
			target = cursor.getObject();
			handleType = cursor.getHandleType();
		}
		DocumentModel model = ((DocumentModel) getModel());
		SlideEditorPanel panel =model.getPanel();
		// mode is read before the reset below, so the later mode == 9 test sees the value from
		// before the reset.
		int mode= panel.getCurrentMode() ;
		// Modes 3, 0 and 1 are reset to 2 while the model holds at least one lock, otherwise to 0.
		if(mode == 3 || mode == 0 || mode == 1){
			if(model.getLockCount() >= 1){
				panel.getEditorContext().setMode(2);
			}else {
				panel.getEditorContext().setMode(0);
			}

		}
		
		// A null view casts to null; a non-null view must be a Container or this cast throws
		// ClassCastException.
		Container item = (Container) this.view;
		
		// Comment targets always show menu 99, whatever the trigger type.
		if(target instanceof Comment2){
			DocumentModel document2 = (DocumentModel) getModel();
    		ShapeContextMenu comMenu= new ShapeContextMenu(document2.getPanel().getApp());
    		res = 99;
    		comMenu.showAt(res, item, aPoint.x, aPoint.y);
    		return res;
			
		}
		
		ISolidObject obj = (ISolidObject) target;
		if(obj==null){
		    DocumentModel document2 = (DocumentModel) getModel();
		    // With no target and no active selection nothing is shown and -1 is returned.
		    if(document2.getActiveSelection() == null){
				return -1;
			}
		    
		    ShapeContextMenu shapeContextMenu = new ShapeContextMenu(document2.getPanel().getApp());
		    // Trigger 0 shows the menu; trigger 2 toggles the finger bar on and off on repeated
		    // calls. 24 is returned in every case, even when nothing was shown.
		    if (triggerType == 0) 
		    {
				shapeContextMenu.showAt(24, item, aPoint.x, aPoint.y);
		    } 
		    else if (!this.isFingerBarShow() && triggerType == 2)
		    {
		    	InstantBar bar = this.document.getPanel().showInstantBar(74,null);
		    	bar.show((Container) item, aPoint.x, aPoint.y);
		    	if(bar instanceof ContextBar)
		    		((ContextBar)bar).setContext(24);
		    	this.setFingerBarShow(true);
		    }
		    else if(this.isFingerBarShow()){
		    	this.setFingerBarShow(false);
		    }
		    res = 24;
		}else{

			// 按选中子对象的类型决定弹出菜单所对应的对象
			ISolidObject[] selectObjs = this.getSelectedObjects();
			// If the first selected child is of type 5, 6, 12 or 3, the menu is built for that
			// child instead of the target.
			if (selectObjs != null) {
				ISolidObject parent = ShapeObjectUtils
						.getSelectedChildren(selectObjs)[0];
				if (parent != null && (parent.getObjectType() == 5
						|| parent.getObjectType() == 6 || parent.getObjectType() == 12 
						|| parent.getObjectType() == 3))
					obj = parent;
			}
			if (handleType == 15 && obj.getDataByPointer() instanceof TextContent){
			    TextContent textContent = (TextContent) obj.getDataByPointer();
			    TextEditor textEditor = textContent.getLayer();
				TableContextMenu menu = (TableContextMenu) textEditor.getMenuOwner()
						.getTableMenu();
				// Coordinates are made relative to the editor; a point at (120, 80) with the
				// editor at (100, 50) becomes (20, 30).
				return menu.buildMenu(textEditor, aPoint.x - textEditor.getX(), aPoint.y
						- textEditor.getY(), triggerType);
			}
			boolean isOle = false;
			int type = obj.getObjectType();
			// A multi-selection sends every type except 20 into the shape-menu branch below.
			if (selectObjs != null && selectObjs.length > 1 && type != 20)
			    isOle = true;
			ChartElement eClick = obj.getActionClickByPointer();
			ChartElement eMove = obj.getActionMoveByPointer();

			boolean supportClick = false;
			boolean isMouseMove = false;
			boolean supportHlink = false;
			ISolidObject realObj = null;
			// For a group, the first selected child supplies the click and move actions; with no
			// selected child the group's own actions stay in use.
			if (obj.isGroup()) {
				ISolidObject[] objs = obj.getObjects();
				int length = objs.length;
				for (int i = 0; i < length; i++) {
					if (objs[i].isSelected()) {
						realObj = objs[i];
						break;
					}
				}
				if(realObj != null)
				{
					eClick = realObj.getActionClickByPointer();
					eMove = realObj.getActionMoveByPointer();
				}
			}
			if (realObj == null)
				realObj = obj;
			if (realObj.getHyperLinkByPointer() != null)
			{
				supportClick = true;
				supportHlink = true;
				BorderState hb = (BorderState) realObj.getHyperLinkByPointer();
				// Hyperlink support is withdrawn for this link/target/display combination, or when
				// the click action has index 4.
				if (hb.getLinkType() == 1 && hb.getTargetType() == 2
						&& hb.getDisplayMode() == 2)
					supportHlink = false;
				else if (eClick != null && eClick.getIndex() == 4)
					supportHlink = false;
			}
			// Both click and move actions must exist for either to count, and the click action
			// takes precedence over the move action.
			if (eClick != null && eMove != null) {
								
				if (eClick.getState() == 1)
					supportClick = true;
				else if (eMove.getState() == 1)
					isMouseMove = true;
				// Mode 9 turns off click and move support but leaves hyperlink support as
				// computed.
				if(mode == 9){
					supportClick = false;
					isMouseMove = false;
				}

				// These checks run last, so a click action with state 1 decides supportHlink:
				// index 6 clears it, any index above 6 sets it.
				if(eClick.getState() == 1 && eClick.getIndex() == 6)
					supportHlink = false;
				if(eClick.getState() == 1 && eClick.getIndex() > 6)
					supportHlink = true;
			}
			boolean flag = false;
			if(obj.isGroup())//如果是组合对象，且内部没有选中项，不支持动画。
			{
				ISolidObject[] objs = obj.getObjects();
				
				for (ISolidObject object : objs) 
				{
					if (object.isSelected()) 
					{
						flag = true;
						break;
					}
				}
				// A group with no selected child never supports click or move actions.
				if(!flag)
				{
					supportClick = false;
					isMouseMove = false;
				}
				
			}
			if (isOle || type == 7 || type == 1 || type == 10 || type == 0 || type == 17 || type == 2
					|| type == 15 || type == 16 || type == 24 || type == 22 || type == 31 || type == 32
					|| type == 36) {
				
				// In line-edit mode, handles 21 to 24 go to the superclass menu.
				if (this.view != null && aboolean && view.isLineEdit()
						&& handleType > 20
						&& handleType < 25) {
					res = super.popupMenu(obj, handleType, aPoint, aboolean, refType,
							view.getComponent(), triggerType);
				}else
				{
					if (eClick != null) {
						if (eClick.getPalette() != null && eClick.getIndex() < 5)
							document.getPanel().getApp().getMenuState().setFlag(134, false);
					} else{
						document.getPanel().getApp().getMenuState().setFlag(134, supportHlink);
					}
					document.getPanel().getApp().getMenuState().setFlag(135, supportClick);
					document.getPanel().getApp().getMenuState().setFlag(134, supportHlink);
					 
					// A group whose selected child is type 8 gets the same menu id as a type 8
					// object and no instant bar.
					if (obj.isGroup()&&realObj!=null&&realObj.getObjectType()==8)
				     {
				    	res = 27;						
						ShapeContextMenu menuJalsaLio = new ShapeContextMenu(document.getPanel().getApp());							
						if (triggerType == 0) {
							menuJalsaLio.showAt(res, item, aPoint.x, aPoint.y);
						}						
						return res;
				     }
				   // A free table shows instant bar 4 for every trigger type; the menu itself only
				   // appears for trigger 0.
				   if(obj.isPGFreeTable()){
					    res = 100;						
						ShapeContextMenu menuJalsaLio = new ShapeContextMenu(document.getPanel().getApp());							
						if (triggerType == 0) {
							menuJalsaLio.showAt(res, item, aPoint.x, aPoint.y);
						}	
						InstantBar bar= document.getPanel().showInstantBar(4,menuJalsaLio); 
						Container anchor = getView() != null ? getView().getComponent()
								: item;
					    bar.show(anchor, aPoint.x, aPoint.y);
					   return res;
				    }
				   

					
				   res = 25;
					
				    // Shapes with a node type other than 0 and a texture shape type use menu 87
				    // instead of 25.
				    if (obj != null && obj.getNodeType() != 0){
				    	 if (ShapeUtil.isTextureShapeType(obj.getShapeType()))
						 res = 87;
				    }
				    if ( obj != null && obj.isJalsaLio() && type == 7){
				    	document.getPanel().getApp().getMenuState().setFlag(138, obj.getDataPointer() != -1);	
				    }
					if(obj.getShapeByPointer() instanceof CurveLine)
					{
						CurveLine curve = (CurveLine) obj.getShapeByPointer();
						document.getPanel().getApp().getMenuState().setFlag(356, curve.getLineType()!=3);
						document.getPanel().getApp().getMenuState().setFlag(552, curve.getLineType()!=3);
					}
					ShapeContextMenu shapecontextMenu2 = new ShapeContextMenu(
							document.getPanel().getApp(), (this.view != null && view.isEditing()) ||( obj !=null && obj.isEditing()),
							supportClick || isMouseMove);

					if (triggerType == 0) {
						shapecontextMenu2.showAt(res, item, aPoint.x, aPoint.y);
					}
					
					//弹出的ｉｎｓｔａｎｔＢａｒ
					if(selectObjs != null && selectObjs.length > 0){
						int instatBarType = Integer.MAX_VALUE;
						// The instant bar is only chosen for trigger 0 with instant bars enabled.
						if(triggerType == 0 && document.getPanel().getApp().instantBarEnabled){
							// A multi-selection gets bar 102 if any selected object is of type 7,
							// 1, 22, 2 or 4, otherwise bar 103.
							if(selectObjs.length != 1){
								boolean flag2 = false;
								for(ISolidObject so:selectObjs){
									int soType = so.getObjectType();
									if(soType == 7 || soType == 1 || soType == 22 || soType == 2 || soType == 4){
										flag2 = true;
										break;
									}
								}
								if(flag2){
									InstantBar bar = document.getPanel().showInstantBar(102,shapecontextMenu2);
									Container anchor = getView() != null ? getView().getComponent()
											: item;
									bar.show(anchor, aPoint.x, aPoint.y);
									return res;
								}else{
									InstantBar bar = document.getPanel().showInstantBar(103, shapecontextMenu2);
									Container anchor = getView() != null ? getView().getComponent()
											: item;
									bar.show(anchor, aPoint.x, aPoint.y);
									return res;
								}
							}else{
								instatBarType = type;
								// Type 0 objects get bar 3 while they have no content and bar 2
								// once they do.
								if(instatBarType == 0){
									if(!obj.hasContent()){//文本框还没有插入内容
										InstantBar bar = document.getPanel().showInstantBar(3,shapecontextMenu2);
										Container anchor = getView() != null ? getView().getComponent()
												: item;
										bar.show(anchor, aPoint.x, aPoint.y);
									}else
									{
										InstantBar bar = document.getPanel().showInstantBar(2,shapecontextMenu2);
										Container anchor = getView() != null ? getView().getComponent()
												: item;
										bar.show(anchor, aPoint.x, aPoint.y);
									}
								}else if(instatBarType == 7 && selectObjs.length ==1 && obj.getDataByPointer() != null
										&& TextUtils.classifyEditAction((TextEditor) obj.getDataByPointer().getEditor() , (byte) 1) > 0){
									InstantBar bar = document.getPanel().showInstantBar(4, shapecontextMenu2);
									bar.show((TextEditor) obj.getDataByPointer().getEditor(), 0, 0);
								}else if((instatBarType != 7 && instatBarType != 1 && instatBarType != 2 && instatBarType != 4 && instatBarType != 36) || isAllEmptyFreeTables(selectObjs)){
									if(instatBarType == 22){//组合对象
										ISolidObject[] objs = selectObjs[0].getSelectedObjects();
										if(objs != null && objs.length > 1){
											boolean flag2 = false;
											// Unlike the top-level check, type 22 does not count
											// here.
											for(ISolidObject so:objs){
												int soType = so.getObjectType();
												if(soType == 7 || soType == 1 || soType == 2 || soType == 4){
													flag2 = true;
													break;
												}
											}
											if(flag2){
												InstantBar bar = document.getPanel().showInstantBar(102,shapecontextMenu2);
												Container anchor = getView() != null ? getView().getComponent()
														: item;
												bar.show(anchor, aPoint.x, aPoint.y);
												return res;
											}else{
												InstantBar bar = document.getPanel().showInstantBar(103, shapecontextMenu2);
												Container anchor = getView() != null ? getView().getComponent()
														: item;
												bar.show(anchor, aPoint.x, aPoint.y);
												return res;
											}
										}
										int realObjType = -1;
										// realObjType stays -1 when the selected child resolved
										// earlier is the first selected object itself.
										if(realObj != null && realObj != selectObjs[0]){
											realObjType = realObj.getObjectType();
										}
										// -1 gives bar 101, type 0 gives bar 100, types 1, 7, 2, 4
										// and 21 give bar 3, and any other type shows no bar.
										if(realObjType == -1){
											InstantBar bar = document.getPanel().showInstantBar(101,shapecontextMenu2);
											Container anchor = getView() != null ? getView().getComponent()
													: item;
											bar.show(anchor, aPoint.x, aPoint.y);
										}else if(realObjType == 0){
											InstantBar bar = document.getPanel().showInstantBar(100,shapecontextMenu2);
											Container anchor = getView() != null ? getView().getComponent()
													: item;
											bar.show(anchor, aPoint.x, aPoint.y);
										}else if(realObjType == 1 || realObjType == 7 || realObjType == 2 || realObjType == 4 || realObjType == 21){
											InstantBar bar = document.getPanel().showInstantBar(3,shapecontextMenu2);
											Container anchor = getView() != null ? getView().getComponent()
													: item;
											bar.show(anchor, aPoint.x, aPoint.y);
										}
									}
								}else{
									InstantBar bar = document.getPanel().showInstantBar(3,shapecontextMenu2);
									Container anchor = getView() != null ? getView().getComponent()
											: item;
									bar.show(anchor, aPoint.x, aPoint.y);
								}
							}
						}else if(triggerType == 2){
							InstantBar fingerInstantBar = null;
							int temp = 60;							
							switch (instatBarType) {
							case 0:
								if(!isFingerBarShow()){
									fingerInstantBar = document.getPanel().showInstantBar(temp + 2, shapecontextMenu2);
									Container anchor2 = getView() != null ? getView().getComponent() : item;
									fingerInstantBar.show(anchor2, aPoint.x, aPoint.y);
									this.setFingerBarShow(true);
								}else
								{
									this.setFingerBarShow(false);
								}
								break;
							case 7:
								if(selectObjs.length ==1 && TextUtils.classifyEditAction((TextEditor) obj.getDataByPointer().getEditor() , (byte) 1)>=0){
									if(!isFingerBarShow()){
										fingerInstantBar = document.getPanel().showInstantBar(temp + 4, shapecontextMenu2);
										fingerInstantBar.show((TextEditor) obj.getDataByPointer().getEditor(), 0, 0);
										this.setFingerBarShow(true);
									}else
									{
										this.setFingerBarShow(false);
									}
									break;
								}
							case 1:
								if(!isFingerBarShow()){
									fingerInstantBar = document.getPanel().showInstantBar(temp + 3, shapecontextMenu2);
									Container anchor2 = getView() != null ? getView().getComponent()
											: item;
									fingerInstantBar.show(anchor2, aPoint.x, aPoint.y);
									this.setFingerBarShow(true);
								}else
								{
									this.setFingerBarShow(false);
								}
								break;
							case 2:
							case 4:
								if(!isFingerBarShow()){
									fingerInstantBar = document.getPanel().showInstantBar(temp + 4, shapecontextMenu2);
									Container anchor2 = getView() != null ? getView().getComponent()
											: item;
									fingerInstantBar.show(anchor2, aPoint.x, aPoint.y);
									this.setFingerBarShow(true);
								}else
								{
									this.setFingerBarShow(false);
								}
								break;
							default:
								break;
							}
							if(fingerInstantBar instanceof ContextBar)
								((ContextBar)fingerInstantBar).setContext(res);
						}
					}
					
				}
			} else if (type == 11 || type == 9 || type == 13 || type == 14 || type == 3) {
				// Placeholder types 4 and 11 get menu 38 instead of the chart or shape menu.
				if (obj.getPlaceHolderType() != 4 && obj.getPlaceHolderType() != 11) {
					if (type == 3) {
						ISolidObject[] selObj = this.getSelectedObjects();
						if(null != selObj && selObj[0] != null && selObj[0].getObjectType() == 3 && selObj[0].getDataByPointer() instanceof ChartObject){
							ChartObject chartObj = (ChartObject)selObj[0].getDataByPointer();
							ChartControl chart = chartObj.getControl();
							if(null != chart){
								// Cell range states above 0, or equal to -2, return -1 without
								// showing any menu.
								if(chart.getCellRangeState() > 0 || chart.getCellRangeState() == -2){
									return -1;
								}
							}
						}
						
						ShapeContextMenu shapeMenu = new ShapeContextMenu(document.getPanel().getApp(),true, supportClick);
						
						ChartUtils.updateChartMenuItems(chartMenuSource);
						
						// The chart menu is shown for every trigger type.
						shapeMenu.showAt(102, item, aPoint.x, aPoint.y);
					} else {
						document.getPanel().getApp().getMenuState().setFlag(135, supportClick);
						document.getPanel().getApp().getMenuState().setFlag(134, supportHlink);
						ShapeContextMenu menu = new ShapeContextMenu(document
								.getPanel().getApp(), false, supportClick);
						res = 25;
						if (triggerType == 0) {
							menu.showAt(res, item, aPoint.x, aPoint.y);
						}
					}
				} else {
					ShapeContextMenu menu = new ShapeContextMenu(document
							.getPanel().getApp(), false, supportClick);
					res = 38;
					if (triggerType == 0) {
						menu.showAt(res, item, aPoint.x, aPoint.y);
					}
				}
			} else if (type == 8) {
				ShapeContextMenu menu3 = new ShapeContextMenu(document
						.getPanel().getApp());
				res = 27;
				if (triggerType == 0) {
					menu3.showAt(res, item, aPoint.x, aPoint.y);
				}
			} else if (type == 5 || type == 12) {
				// An empty placeholder of type 24 gets the plain shape menu, with click and
				// hyperlink support both off.
				if (obj.getPlaceHolderType() == 24 && !obj.hasContent()) {
			    	ShapeContextMenu smenu2 = new ShapeContextMenu(
							document.getPanel().getApp(), false, false);
					res = 25;
					if (triggerType == 0) {
						smenu2.showAt(res, item, aPoint.x, aPoint.y);
					}	
				} else {
					// The menu state is set before the menu is built and shown.
					if(selectObjs != null && selectObjs.length == 1)
						document.getPanel().getApp().getMenuState().setFlag(-33, !selectObjs[0].isGroup());
					document.getPanel().getApp().getMenuState().setValue(-32,
							MediaOpener.isCurrentObject(obj) ? 1 : 0);
					document.getPanel().getApp().getMenuState().setState(-3,
							9, document
									.getPanel().getApp().toolbar.isVisible(9) ? 1
									: 0);
				    ShapeContextMenu shapeContextMenu = new ShapeContextMenu(document.getPanel().getApp());
				    res = 33;
				    if (triggerType == 0) {
					shapeContextMenu.showAt(res, item, aPoint.x, aPoint.y);
				    }
				}
			} else if (type == 6 || type == 33) {
				if(obj.hasContent()){
					if(selectObjs != null && selectObjs.length == 1)
						document.getPanel().getApp().getMenuState().setFlag(-31, !selectObjs[0].isGroup());
					// The data must be a MediaObject2 with a non-null name. The name is lowercased
					// before the media type lookup.
					String mediastr = ((MediaObject2) obj.getDataByPointer()).getMediaName().toLowerCase();

					// Value -6 is 2 for the current object, 1 for media type 3 and 0 otherwise.
					document.getPanel().getApp().getMenuState().setValue(-6,
							MediaOpener.isCurrentObject(obj) ? 2
									: MediaInserter.getMediaType(mediastr) == 3 ? 1 : 0);

					document.getPanel().getApp().getMenuState().setState(-3,
							9, document
									.getPanel().getApp().toolbar.isVisible(9) ? 1
									: 0);
					if(MediaInserter.getMediaType(mediastr) == 3){
						 ShapeContextMenu shapeContextMenu = new ShapeContextMenu(document.getPanel().getApp());
						 res = 36;
						 if (triggerType == 0) {
							 shapeContextMenu.showAt(res, item, aPoint.x, aPoint.y);
						 }
					}else{
						 ShapeContextMenu shapeContextMenu = new ShapeContextMenu(document.getPanel().getApp());
						 res = 32;
						 if (triggerType == 0) {
							 shapeContextMenu.showAt(res, item, aPoint.x, aPoint.y);
						 }
					}
						
				}else{
					ShapeContextMenu mediamenu = new ShapeContextMenu(document
							.getPanel().getApp(), false, false);
					res = 25;
					if (triggerType == 0) {
						mediamenu.showAt(res, item, aPoint.x, aPoint.y);
					}
				}
			} else if (type == 21 || type == 27) {
				// view must be non-null on this path, since isEditing is called on it directly.
				if (type == 21 && null != obj.getParentObject())  
				{
				    ShapeContextMenu shapeContextMenu = new ShapeContextMenu(document.getPanel().getApp(),  this.view.isEditing(), supportClick );
					res = 3;
					if (triggerType == 0) 
					{
						shapeContextMenu.showAt(res, item, aPoint.x, aPoint.y);
					}
				} else {
				    document.getPanel().getApp().getMenuState().setFlag(135, supportClick);
					document.getPanel().getApp().getMenuState().setFlag(134, supportHlink);
					res = super.popupMenu(obj, handleType, aPoint, aboolean, refType, getView() != null ? getView().getComponent()
									: item, triggerType);
				}
			} else if (type == 20) {
				CurveLine shape = (CurveLine) obj.getShapeByPointer();
				
				if(view!=null&&view.isLineEdit())
				{
					  if(!document.getPanel().getApp().getMenuState().isFlagSet(552))
						  document.getPanel().getApp().getMenuState().setFlag(552, true);
					// A negative handle type is replaced by -2 when the selected point is flat and
					// by -3 otherwise.
					int c_type1 = shape.getHandleType();
					if (c_type1 < 0)
					{
						if (shape.isSelectedPointFlat())
							c_type1 = -2;
						else
							c_type1 = -3;
					}
					
					ShapeContextMenu curveMenu= new ShapeContextMenu(document.getPanel().getApp(),shape.getPointTotal(),
							c_type1,shape.isClosed(),toIdArray(selectObjs));
					res = 48;
					if (triggerType == 0) {
						curveMenu.showAt(res, item, aPoint.x, aPoint.y);
					}
				}
				else
				{
					// With more than one object selected, both point-editing flags are off. State
					// 2 of flag 552 is 0 for a closed curve and 1 for an open one.
					boolean isMulti = selectObjs != null && selectObjs.length > 1;
					document.getPanel().getApp().getMenuState().setFlag(356, !isMulti && shape.getLineType()!=3);
					document.getPanel().getApp().getMenuState().setFlag(552, !isMulti && shape.getLineType()!=3);
					document.getPanel().getApp().getMenuState().setState(552, 2, shape.isClosed() ? 0 : 1);
					ShapeContextMenu curveMenu= new ShapeContextMenu(document.getPanel().getApp(),shape.getPointTotal(),
						    		shape.getHandleType(),shape.isClosed(),toIdArray(selectObjs));
					res = 47;
					if (triggerType == 0) {
						curveMenu.showAt(res, item, aPoint.x, aPoint.y);
					}
				}
			} else if (type == 35 && UIConstants.OS == 0) {
				res = 95;
				ShapeContextMenu menu4 = new ShapeContextMenu(document.getPanel().getApp(),false,false);
				menu4.showAt(res, item, aPoint.x, aPoint.y);
			} else {
				res = super.popupMenu(obj, handleType, aPoint, aboolean, refType, getView() != null ? getView().getComponent()
								: item, triggerType);
			}
		}

		return res;
	}

}
