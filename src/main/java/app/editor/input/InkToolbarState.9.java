package app.editor.input;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.link.ClipItem;

import app.doc.util.ShapeStateHandler;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.util.TextFormatHandler;
import app.doc.shape.BorderUtil;
import app.style2.WpDocument;
import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;
import app.crossref.CrossRefController;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.contentcontrol.ContentControls;
import app.text.layout3.LayoutUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.system.ActionManager;
import emo.system.CommandStateController;
import emo.system.AppContext2;

public class InkToolbarState extends ShapeStateHandler {

	/**
	 * Returns a state code for the current selection. A negative result is the bitwise complement
	 * of an object type and marks a layout type of 6. For example, type 3 becomes ~3, which is -4.
	 */
	private int getSelectionEditState(TextEditor context, boolean onlyGroupContainsText) {
		IShapeMediator shapeMediator = context.getShapeMediator();
		if (shapeMediator == null) {
			return 106;
		} else {
			int editMode = shapeMediator.getView().getEditMode();
			ISolidObject[] objects =  ShapeObjectUtils.getSelectedChildren(shapeMediator.getSelectedObjectsAndComment(2));
			if (objects != null) {
				if (editMode == 0) {
					if(objects.length == 1) {
						int objectType = objects[0].getObjectType();
						if(objectType == 22 ){	
							// If the group's contents do not classify as 0, 1 or 2, or the flag is
							// off, execution falls through and returns the group's own type 22.
							if(onlyGroupContainsText) {
								objects = ShapeObjectUtils.flattenGroupArray(objects);
								int value = classifySelection(objects);
								if(value == 0) {
									return 107;
								} else if(value == 1) {
									return 108;
								}else if(value == 2) {
									return 109;
								}
							}
						}else if(objectType == 1){
							if(objects[0].getDataByPointer() instanceof TextContent) {
								objectType = 7;
							} else {
								if(objects[0].isInkMark()) {
									objectType = 105;
								}
							}
							
						}
						// A nonzero JalsaLio type overrides every object type worked out above,
						// including ink marks, and still gets complemented below.
						if(mainControl.getSelectionState().objectInfo.getContainJalsaLioType() > 0) {
							objectType = 34;
						}
						
						if(objects[0].getLayoutType() == 6) {
							return ~objectType;
						}
						return objectType;
					}else{
						objects = ShapeObjectUtils.flattenGroupArray(objects);
					}
					
					int value = classifySelection(objects);
					if(value == 0) {
						return 107;
					}else if(value == 1) {
						return 108;
					}else if(value == 2) {
						return 109;
					}else {
						return 106;
					}
					
				} else if (editMode == 2) {
					return 102;
				} else if (editMode == 1) {
					int objectType = objects[0].getObjectType();
					if (objectType == 7 
							|| objectType == 1 
							|| objectType == 22) {
						if (objects[0].isJalsaLio() && !objects[0].isEditing()) {
							return 34;
						}
						return 100;
					}else if (objectType == 23) {
						return 101;
					} else if (objectType == 18) {
						return 103;
					} else if (objectType == 28) {
						return 104;
					}
					// Only two selected objects whose first is type 21 give 110. Other unmatched
					// types come back complemented.
					if(objects.length == 2 && objectType == 21) {
						return 110;
					}
					return ~objectType;
				} else if (editMode == 5) {
					return 113;
				} else if (editMode == 6) {
					// In edit mode 6 only type 3 is mapped. Anything else falls through to 106.
					byte layoutType = objects[0].getLayoutType();
					if(objects[0].getObjectType() == 3) {
						if(layoutType == 6) {
							return -4;
						} else {
							return 3;
						}
					}
				}
				return 106;
			} else {
				// With no selected objects, the caret checks run in order: shape text, then an
				// editable position, then an object selection.
				if (editMode == 5) {
					return 113;
				} else {
					 TextFormatHandler ph = context.getFormatHandler();
					 if(ph.isSelectionActive() || ph.isCaretActive()) {
						 if(EditorHelper.isInShapeText(context.getSelectionStart())) {
							 return 100;
					     } else if(SelectionUtil.canEditAt(context, context.getSelectionStart())) {
					    	 return 101;
					     } else if(ph.hasObjectSelection()){
					    	 return 112;
					     }
					 }
				}
				return 106;
			}
		}
	}

	/**
	 * Same encoding as getSelectionEditState. Here JalsaLio in edit mode 1 yields 1 rather than
	 * 34, and a multi-selection of one type yields that type without the layout complement.
	 */
	private int getSelectionDefaultState(TextEditor context) {
		IShapeMediator shapeMediator = context.getShapeMediator();
		if (shapeMediator == null) {
			return 106;
		}
		ISolidObject[] selectedObjects = shapeMediator.getSelectedObjectsAndComment(2);
		int editMode = shapeMediator.getView().getEditMode();
		ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(selectedObjects);
		if (objects != null) {
			if (editMode == 0) {
				if(objects.length == 1) {
					int objectType = objects[0].getObjectType();
					if (objects[0].isInkMark()) {
						objectType = 105; //墨痕
					}
					if(objects[0].getLayoutType() == 6) {
						return ~objectType;
					}
					return objectType;
				}else{
					objects = ShapeObjectUtils.flattenGroupArray(objects);
					int value = checkUniformType(objects);
					if(value == 0) {
						int objectType = objects[0].getObjectType();
						if (objects[0].isInkMark()) {
							objectType = 105; //墨痕
						}
						return objectType;
					}else if(value == 1){
						return 108; //混合
					}
				}
				return 106;
			} else if (editMode == 2) {
				return 102;
			} else if (editMode == 1) {

				int objectType = objects[0].getObjectType();
                if (objectType == 7 || objectType == 1 || objectType == 22) {
					if (objects[0].isJalsaLio()) {
						return 1;
					} else{
						return 100;
					}
                } else if (objectType == 23) {
					return 101;
				} else if (objectType == 18) {
					return 103;
				} else if (objectType == 28) {
					return 104;
				}
				return ~objectType;
			}else if (editMode == 6) {
				int objectType = objects[0].getObjectType();
				if(objectType == 3) {
					return 3;
				}
			}
		} else {
			// An object selection takes precedence over a special target.
			if(context.getFormatHandler().hasObjectSelection()) {
				return 112;
			}
			
			if(hasSpecialTarget(context)) {
				
				return 122;
			}
			
			return 106;
		}
			return 106;
	}
	
	/**
	 * True when a target offset is set (0 or more) or the leaf at the selection start has index
	 * 66.
	 */
	private boolean hasSpecialTarget(TextEditor context) {
		
		if(context.getTargetOffset() >= 0L) {
			return true;
		}
		
		LayoutNode node = LayoutUtils.findLeafAt2(context, context.getSelectionStart(), false);
		
		if (node != null && node.getIndex() == 66) {
			return true;
		}
		
		return false;
	}

	/**
	 * Counts objects that are not editable yet carry TextContent. The result is 0 when there are
	 * none, 2 when all of them do and 1 when some do. An empty array gives 0.
	 */
	@Override
	public int classifySelection(ISolidObject[] objs) {
		int compareCount = 0;
		for (int i = 0; i < objs.length; i++) {
			if (objs[i].isJalsaLio()) {
				if (objs[i].isJalsaLioCan()) {
					continue;
				} else {
					// JalsaLio inside a frame is skipped only while the single selected object is
					// a group.
					if (ObjectRenderUtil.isInsideFrame(objs[i])) {
					IShapeMediator shapeView = mainControl.getShapeMediator();
					if(shapeView != null) {
						ISolidObject[] sos = shapeView.getSelectedObjects();
						if(sos != null && sos.length==1 && sos[0].isGroup()) {
							continue;
						}
					}
					}
				}
			}
			if (!isEditableObject(objs[i])
					&& objs[i].getDataByPointer() instanceof TextContent) {
				compareCount++;
			}
			
		}
		if (compareCount == 0) {
			return 0;
		} else if (compareCount == objs.length) {
			return 2;
		} else if (compareCount > 0 && compareCount < objs.length) {
			return 1;  //混合
		} else {
			return -1; //其它
		}
	}

	private boolean isEditableObject(ISolidObject obj) {
		if (ObjectRenderUtil.isLinked(obj) && !BorderUtil.hasBorder(obj)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The array must be non-empty, because objs[0] is read unguarded. Ink marks compare as type
	 * 105 whatever their object type.
	 */
	@Override
	public int checkUniformType(ISolidObject[] objs) {
		int type = objs[0].getObjectType();
		if (objs[0].isInkMark()) {
			type = 105;  //墨痕
		}
		for (int i = 1; i < objs.length; i++) {
			int t = objs[i].getObjectType();
			if (objs[i].isInkMark()) {
				t = 105;
			}
			if (type != t) {
				return 1; //拥有多种类型
			}
		}
		return 0;
	}

	/**
	 * Maps 0 to 0, 1 and 2 to 1, 3 and 4 to 2, 5 to 3, and anything else to -1.
	 */
	private int mapEditModeCode(int editMode)
	{
		if (editMode == 0)
			return 0;
		else if (editMode == 1
				|| editMode == 2)
			return 1;
		else if (editMode == 3
				|| editMode == 4)
			return 2;
		else if (editMode == 5)
			return 3;
		return -1;
	}

	@Override
	protected boolean isSpecialCommand(int command) {
		if (command == 106 || command == 100 || command == 101
				|| command == 104 || command == 102 || command == 103
				|| command == 112)
			return true;
		return false;
	}


	private void updateClipFlag(TextEditor context) {
		int clipPaste = 524288;
		DocumentModel document = context.getDocument();
		if (document.hasExtension(16)) {
			CrossRefController practem = (CrossRefController) document
					.getExtension(16);
			AppContext2 toolkit = context.getAppContext();
			ClipItem data = toolkit.getClipboard().getClipItem(toolkit, 0);
			if (data != null
					&& data.getMainControl() == toolkit
					&& practem.isEnabled()
					&& !data.isCopyAutoShape()) {
				// The flag is complemented, giving -524289, only when the clipboard item belongs
				// to this context, the extension is enabled and the item is not an auto shape.
				clipPaste = ~ clipPaste;
			}
		}
		mainControl.getActionManager().setCommandState(27,
				clipPaste);
	}

	@Override
	public boolean canEditObject(TextEditor context, int curClass) {
		boolean bl102 = (curClass == 102) ? true : false;
		int editMode = context.getEditMode();
		int curType = EditorHelper.getDocumentType(context.getDocument());
		int jalsaLioType = mainControl.getSelectionState().objectInfo.getContainJalsaLioType();
		boolean isSmartScience = jalsaLioType > 1000;
		boolean isEncryption = false;
		if(curType == 6 || curType == 2) {
			isEncryption= LockedTextHelper.isEditableAt(context.getDocument(), context.getSelectionStart())? false: true;
		}
		
		// Values above 1000 are shifted down by 1100, so 1101 becomes 1 and is then refused.
		// Values from 1001 to 1099 go negative and pass.
		if(isSmartScience){ 
			jalsaLioType = jalsaLioType - 1100;
		}	
		return (
				(editMode == 23) ? false : (curType == 3) ? false : isEncryption ? false : bl102 ? false : (curType == 7) ? false : 
				(jalsaLioType ==1) ? false : (jalsaLioType ==2) ? false : (jalsaLioType ==3) ? false : true
				);
	}

	@Override
	public boolean isNotPage(TextEditor context) {
		int editMode = context.getEditMode();
		if (editMode != 23 && !mainControl.getEditOptions().readOnly)
			return true;
		return false;
	}

	@Override
	public boolean hasValidLayout(TextEditor context) {
		return (context.getAppContext().getLayoutInfo().layoutType != -1 && context
				.getAppContext().getLayoutInfo().layoutType != 2);
	}
	

   /**
    * Widens the selection to whole paragraphs. Returns false only when a full-span control exactly
    * spans that widened range.
    */
   public boolean isRangeFree(TextEditor context){
	    
	    long select = context.getSelectionStart();
	    long end = context.getSelectionEnd();
	    
        DocumentModel doc = (WpDocument) context.getDocument();
        SdtController handler = ContentControls.getFormStore(doc);
        // The paragraph lookups run before the handler null check, so they happen even when there
        // is no handler.
        long start = doc.getParagraph(select).getStartOffset(doc);
        end = doc.getParagraph(end).getEndOffset(doc);
        if(handler == null) {
            return true;
        }
        ShapeElement[] e = handler.getControlsIn(start , end, false);
        if(e != null) {
            for(int i = 0; i < e.length; i++) {
                ShapeElement ob = e[i];
                if(ob == null) {
                    continue;
                }
                if(ob.isFullSpan()) {
                	if(start == ob.getSizeAttr(doc) && end - 1 == ob.getPosAttr(doc)) {
                		return false;
                	}
                }
            }
        }
        
        return true;
   }
	
	
	
	@Override
	public void setMaskedFlag(int command, boolean mask) {
		  // When masked, the flag is sent as ~131072, which is -131073.
		  int flag = 131072;
		  if(mask) {
			  flag = ~flag;
		  }
			mainControl.getActionManager().setCommandState(
					command, flag);
	}
	

	@Override
	public void setActive(boolean active) {
		// The static flag is updated before the command states are pushed. The refresh runs once,
		// after all of them.
		InkToolbarState.active = active;
		// An inactive state is sent as ~1, which is -2.
		int value = active ? 1 : ~1;
		ActionManager eventManager = mainControl.getActionManager();
		CommandStateController controller = mainControl.getCommandStateController();
		eventManager.setCommandState(13, value);
		eventManager.setCommandState(94, value);
		eventManager.setCommandState(101, value);
		eventManager.setCommandState(110, value);
		eventManager.setCommandState(92, value);
		eventManager.setCommandState(143, value);
		eventManager.setCommandState(144, value);
		eventManager.setCommandState(166, value);
		eventManager.setCommandState(295, value);
		eventManager.setCommandState(344, value);
		eventManager.setCommandState(345, value);
		eventManager.setCommandState(342, value);
		eventManager.setCommandState(343, value);
		controller.refresh();
	}

	@Override
	public boolean isActive() {
		return active;
	}

	/**
	 * Clears the shared references. After this the instance must not be used, since mainControl is
	 * dereferenced throughout.
	 */
	@Override
	public void release() {
		attributeTable = null;
		pendingText = null;
		mainControl = null;
	}
}
