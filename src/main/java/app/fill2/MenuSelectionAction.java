/*
 * Applies a 3D angle orientation to the selected shapes and keeps the ThreeDPanel effect menu
 * consistent with the panel's current 3D settings. perform changes the shapes, then refreshes the
 * panel and restores focus; syncSelection and syncSelectionRange read the panel's style,
 * direction, preset, type and slope indexes and select or clear effect-menu items to match. Slope
 * 14 marks perspective and 15 parallel.
 */
package app.fill2;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.edit.ShapeController;
import app.shape.edit.ThreeDActions;

/** 打开3D的动作监听类。 */
class MenuSelectionAction extends EAction {
	MenuSelectionAction(ThreeDPanel host) {
		this.panel = host;
	}

	@Override
	public void perform(int command, int state, EMenuItem item, MenuItemData data, int index, int latest) {
		UiState.setFlagB(true) ;
		// The orientation is only applied when UiState reports 0 or 1 and shapes are selected; the
		// panel refresh and focus restore run in every case.
		int num = UiState.getAnchorX();
        IShapeMediator tempApp = panel.app.getShapeMediator();

		// 图形对象
		ShapeController shapeMedia = (ShapeController)tempApp;
		ISolidObject[] selObjs = null;
        if (shapeMedia != null)
        	selObjs = shapeMedia.getSelectedObjects();

		// 设置三维角度方向
		if(num==0 || num == 1){
			if (shapeMedia != null && selObjs != null) {
				ThreeDActions.applyAngleOrientation(shapeMedia, index);
			}
		}

		panel.updateFromSelection();
	TextEditor textComp = EditorHelper.getActiveEditor(panel.app);
    	if(textComp!=null){
    		textComp.requestFocusInWindow();
    	} else {
			panel.app.getShapeMediator().restoreFocus();
		}
	}

	// 保持原来的选择
	void syncSelection() {
		// With no style recorded, direction 2, 6 or 8 picks style 103, 101 or 102; any other
		// direction clears the effect menu.
		if (panel.styleIndex == -1) {
            if (panel.directionIndex == 2) {
              panel.effectAction.setSelectedIndex(103);
              panel.setStyleIndex(103);
            } else if (panel.directionIndex == 6) {
              panel.effectAction.setSelectedIndex(101);
              panel.setStyleIndex(101);
            } else if (panel.directionIndex == 8) {
              panel.effectAction.setSelectedIndex(102);
                panel.setStyleIndex(102);
            }else
            panel.effectAction.setSelected(false);
		}
		syncSelectionRange() ; // 重新处理部分效果
		panel.clearDirectionSelection() ; // 清除三维方向设置
		
		// After the range rules and clearing the direction, the perspective or parallel item is
		// ticked from slopeIndex.
		if(panel.slopeIndex==14)
			panel.perspectiveItem.setSelected(true) ;
		
		if(panel.slopeIndex==15)
			panel.parallelItem.setSelected(true) ;
	}
	
	// 处理部分特殊效果
	void syncSelectionRange() {
		// Each style range has its own required preset, and the values given to setStyleIndex
		// always lie inside the block's own range. Style 104 needs preset 2, direction 6 and
		// parallel.
		if(panel.styleIndex == 104) {
			if(panel.presetIndex == 2 
					&& panel.directionIndex == 6
					&& panel.slopeIndex == 15)
				panel.effectAction.setSelectedIndex(104);
			else 
				panel.effectAction.setSelected(false);
		}
		// Needs preset 2 and type other than 7. Directions 2, 6, 8 map to 103, 101, 102; parallel
		// selects the item, perspective clears it, and the style is set either way. E.g. direction
		// 6 with slope 15 selects 101.
		if(panel.styleIndex >= 101 && panel.styleIndex < 104) {
			if(panel.presetIndex == 2 && panel.typeIndex != 7) {
				if(panel.directionIndex == 2) {
					// 平行
					if(panel.slopeIndex == 15) {
						panel.effectAction.setSelectedIndex(103) ;
					}
					// 透视
					if(panel.slopeIndex == 14) {
						panel.effectAction.setSelected(false);
					}
					// 添加菜单样式
					panel.setStyleIndex(103);
				} else if(panel.directionIndex == 6) {
					// 平行
					if(panel.slopeIndex == 15) {
						panel.effectAction.setSelectedIndex(101) ;
					}
					// 透视
					if(panel.slopeIndex == 14) {
						panel.effectAction.setSelected(false);
					}
					// 添加菜单样式
					panel.setStyleIndex(101);
				} else if(panel.directionIndex == 8) {
					// 平行
					if(panel.slopeIndex == 15) {
						panel.effectAction.setSelectedIndex(102) ;
					}
					// 透视
					if(panel.slopeIndex == 14) {
						panel.effectAction.setSelected(false);
					}
					// 添加菜单样式
					panel.setStyleIndex(102);
				} else
					panel.effectAction.setSelected(false) ;
			} else
				panel.effectAction.setSelected(false) ;
		}
		// Needs preset 3 and type other than 7: directions 1, 2, 6, 7 map to 107, 108, 105, 106,
		// and here perspective selects while parallel clears.
		if(panel.styleIndex >= 105 && panel.styleIndex <= 108) {
			if(panel.presetIndex == 3 && panel.typeIndex != 7) {
				if(panel.directionIndex == 1) { 
					// 透视
					if(panel.slopeIndex == 14) {
						panel.effectAction.setSelectedIndex(107) ;
					}
					// 平行
					if(panel.slopeIndex == 15) {
						panel.effectAction.setSelected(false);
					}
					// 添加菜单样式
					panel.setStyleIndex(107);
				} else if(panel.directionIndex == 2) {
					// 透视
					if(panel.slopeIndex == 14) {
						panel.effectAction.setSelectedIndex(108) ;
					}
					// 平行
					if(panel.slopeIndex == 15) {
						panel.effectAction.setSelected(false);
					}
					// 添加菜单样式
					panel.setStyleIndex(108);
				} else if(panel.directionIndex == 6) {
					// 透视
					if(panel.slopeIndex == 14) {
						panel.effectAction.setSelectedIndex(105) ;
					}
					// 平行
					if(panel.slopeIndex == 15) {
						panel.effectAction.setSelected(false);
					}
					// 添加菜单样式
					panel.setStyleIndex(105);

				} else if(panel.directionIndex == 7) {
					// 透视
					if(panel.slopeIndex == 14) {
						panel.effectAction.setSelectedIndex(106) ;
					}
					// 平行
					if(panel.slopeIndex == 15) {
						panel.effectAction.setSelected(false);
					}
					// 添加菜单样式
					panel.setStyleIndex(106);

				} else
					panel.effectAction.setSelected(false) ;
			} else
				panel.effectAction.setSelected(false) ;
		}
		// Same pattern with preset 6: directions 1, 2, 6, 7 map to 111, 112, 109, 110.
		if(panel.styleIndex >= 109 && panel.styleIndex <= 112) {
			if(panel.presetIndex == 6 && panel.typeIndex != 7) {
				if(panel.directionIndex == 1) { 
					// 透视
					if(panel.slopeIndex == 14) {
						panel.effectAction.setSelectedIndex(111) ;
					}
					// 平行
					if(panel.slopeIndex == 15) {
						panel.effectAction.setSelected(false);
					}
					// 添加菜单样式
					panel.setStyleIndex(111);
				} else if(panel.directionIndex == 2) {
					// 透视
					if(panel.slopeIndex == 14) {
						if(panel.slopeIndex == 14) {
							panel.effectAction.setSelectedIndex(112) ;
						}
						if(panel.slopeIndex == 15) {
							panel.effectAction.setSelected(false);
						}
					}
					// 平行
					if(panel.slopeIndex == 15) {
						panel.effectAction.setSelected(false);
					}
					// 添加菜单样式
					panel.setStyleIndex(112);
				} else if(panel.directionIndex == 6) {
					// 透视
					if(panel.slopeIndex == 14) {
						panel.effectAction.setSelectedIndex(109) ;
					}
					// 平行
					if(panel.slopeIndex == 15) {
						panel.effectAction.setSelected(false);
					}
					// 添加菜单样式
					panel.setStyleIndex(109);
				} else if(panel.directionIndex == 7) {
					// 透视
					if(panel.slopeIndex == 14) {
						panel.effectAction.setSelectedIndex(110) ;
					}
					// 平行
					if(panel.slopeIndex == 15) {
						panel.effectAction.setSelected(false);
					}
					// 添加菜单样式
					panel.setStyleIndex(110);
				} else
					panel.effectAction.setSelected(false) ;
			} else
				panel.effectAction.setSelected(false) ;
		}
		// No remap: the current style stays selected only with preset 2, direction 4, type other
		// than 7 and perspective.
		if(panel.styleIndex >= 113 && panel.styleIndex <= 116) {
			if(panel.presetIndex == 2 
					&& panel.directionIndex == 4
					&& panel.typeIndex != 7
					&& panel.slopeIndex == 14)
				panel.effectAction.setSelectedIndex(panel.styleIndex);
			else 
				panel.effectAction.setSelected(false) ;
		}
		// Entered only with perspective; needs preset 3, direction 4 and type other than 7.
		if(panel.styleIndex >= 117 && panel.styleIndex <= 120 && panel.slopeIndex == 14) {
			if(panel.presetIndex == 3
					&& panel.directionIndex == 4
					&& panel.typeIndex != 7
					&& panel.slopeIndex == 14)
				panel.effectAction.setSelectedIndex(panel.styleIndex);
			else 
				panel.effectAction.setSelected(false) ;
		}
	}

	/**
	 * Host panel whose index fields and menu items these methods read and update.
	 */
	final ThreeDPanel panel;
}
