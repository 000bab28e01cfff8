package emo.page.taskpane;

import app.common.model.event.AnimationPaneListener2;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.model.event.AnimationPaneListener;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.transition.PageRenderer;
import app.slide.view.SlideEditorPanel;
import app.ui.base.strings.ActionCommands;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.system.AppContext2;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Task pane for custom animations. It keeps the list selection, the attribute combo and the
 * document's animation schemes in step.
 */
public final class CustomAnimationPane extends javax.swing.JPanel implements ActionListener, 
FocusListener, ICellRenderer, ITaskPanel, KeyListener, AnimationPaneListener2, AnimationPaneListener, ShapeChangeListener, MouseMotionListener, MouseListener{
	private ETPAnimationList list;
	private ETPComboBox attributeCombo;
	private DocumentModel model;
	private AnimationItemList animationList;
	private AnimationScheme item;
    public int isSelected;
    public SlideEditorPanel view;
    private int[] selectState;
    private int[][] springList;
    private AppContext2 mainControl;
    private float emphCustomScaleSize;
    
    public void animationMove(PageRenderer rd, boolean isPrevious){
    	if(rd != null && rd.isBusy()) {
    		rd.refresh();
            rd = null;
        }
    	int[] selectedIndex = list.getSelectedIndex();
    	if(selectedIndex == null) return;
    	int len = selectedIndex.length;
    	int row = -1;
    	ArrayList rList = new ArrayList();
    	ArrayList rowList = new ArrayList();
    	int[] rowTmp = null;
    	int counter = 1;
    	// each selected index holds the row in its high half and the position in its low half
    	for(int i=0; i<len; i++){
    		int rowNumber = selectedIndex[i]/65536;
    		if(rowNumber!=row){
    			// Reaching this point means one more row than stored pairs, so a fresh pair is
    			// added for each row change and counter keeps count of the pairs.
    			if(rList.size()<counter){
    				rowTmp = new int[2];
    				rList.add(rowTmp);
    				counter++;
    			}
    			rowList.add(Integer.valueOf(rowNumber));
    			row = rowNumber;
    			// Selected indices are sorted, so a new row starts one run. Only the first and
    			// last position of each run are kept, e.g. 0x20003..0x20005 gives row 2 with
    			// {3,5}. The cast to short keeps the low 16 bits.
    			rowTmp[0] = rowTmp[1] = (short)selectedIndex[i];
    		}else{
    			rowTmp[1] = (short)selectedIndex[i];
    		}
    	}
    	int size = rowList.size();
    	// With nothing selected, only the image is refreshed and the list order is left alone.
    	if(size <= 0){
    		setAnimationImage();
    		return;
    	}
    	// seqs[0] holds the row numbers and seqs[i+1] holds the first and last position for
    	// rows[i], the layout that adjustAnimationSeq receives.
    	int[][] seqs = new int[size+1][];
    	int[] rows = new int[size];
    	for(int i=0; i<size; i++){
    		rows[i] = ((Integer)rowList.get(i)).intValue();
    		seqs[i+1] = (int[])rList.get(i);
    	}
    	seqs[0] = rows;
    	int ITEM_SIZE = item.getCount();
    	int N = seqs.length;
    	//get insert point
    	int startRow = -1;
    	int startCol = -1;
    	if(isPrevious){
    		// Moving up inserts one slot before the first selected position. When the selection
    		// starts a row, the insert point moves to the end of the row above it.
    		if(seqs[0][0] == 0){
    			startRow = 0;
    			startCol = seqs[1][0]-1;
    		} else if(seqs[0][0] == 1){
    			if(seqs[1][0] == 0){
    				startRow = 0;
    				startCol = ITEM_SIZE;
    			} else {
    				startRow = 1;
    				startCol = seqs[1][0]-1;
    			}
    		} else {
    			if(seqs[1][0] == 0){
    				startRow = seqs[0][0]-1;
            		// springList is indexed one below the row number, so row r has
            		// springList[r-1].
            		startCol = springList[startRow-1].length-1;
    			} else {
    				startRow = seqs[0][0];
    				startCol = seqs[1][0]-1;
    			}
    		}
    	} else {
    		int[] r = seqs[N-1];
    		int h = r[1];
    		if(seqs[0][N-2] == 0){
    			if(h == ITEM_SIZE-1){
    				if(springList == null){
    					startCol = -1;
    				} else {
    					startRow = 1;
    					startCol = 0;
    				}
    			} else {
    				startRow = 0;
    				// Moving down places the block one past its old end. For {2,4} the insert
    				// column is 4-4+2+1 = 3.
    				startCol = h-seqs[1][1]+seqs[1][0]+1;
    			}
    		} else {
    			if(h < springList[seqs[0][N-2]-1].length-2){
    				startRow = seqs[0][N-2];
    				startCol = h-seqs[N-1][1]+seqs[N-1][0]+1;
    			} else {
    				if(seqs[0][N-2] < springList.length){
    					startRow = seqs[0][N-2]+1;
    					startCol = 0;
    				} else {
    					// A selection already on the last row at its end has nowhere to go, so
    					// startRow stays -1.
    					startRow = -1;
    				}
    			}
    		}
    	}
    	
    	// An index of -1 means nothing moved, and the selection is then cleared to zeros below.
    	int index = adjustAnimationSeq(seqs, startRow, startCol);
    	//reset animationList
    	item = animationList.getCurrentItem();
    	resetList(item.getCount());
    	//new selectIndex
    	int[] selectIndex = new int[len];
    	if(index != -1){
    		for(int i =0; i<len; i++){
    			// The moved items stay one contiguous block, so they are selected again starting
    			// at the returned index.
    			selectIndex[i] = index+i;
    		}
    	}
    	list.setSelectedIndex(selectIndex,list.getSelectMode());
    	setAnimationImage();
    }
    
    /**
     * Previews only the effects in vec. For the preview the current scheme's ids and steps are
     * swapped for these, then the saved ones are put back.
     */
    public void justShowOneAni(Vector vec){
    	int size = vec.size();
        if(size > 0){
            int[] ids = new int[size];
            int[] step = new int[size];
            AnimationEffect obj;
            boolean b = false;
            for(int i=0; i<size; i++){
            	obj = (AnimationEffect)vec.get(i);                	
                ids[i] = obj.getFlagBits16384();
                step[i] = obj.getExtra();
                ISolidObject shape = model.getShapeIndex().getObjectById(ids[i]);
                // Only the first JalsaLio shape found releases the editor lock, and that happens
                // once per call.
                if(shape != null && shape.isJalsaLio()&& !b){
                	b = true;
                	if(UIConstants.OS == 1){
                		mainControl.getEditor().setLocked(false);
                	}else{
                		mainControl.getEditor().release();
                	}
                }
            }
            
            SheetModel sheet = model.getSheet();
            if(sheet.isSpecialSheet()){
            	AnimationItemList list = sheet.getAnimationList();
            	AnimationScheme item = list.getCurrentItem();
            	if(item != null){
            		int[] tempIds = item.getSavedIds();
                    int[] tempStep = item.getSavedSteps();
                    item.setIds(ids);
                    item.setSteps(step);
                    // Editing is stopped before the refresh so the preview does not run while a
                    // shape is being edited.
                    stopPreViewEdit();
                    view.getInputHandler().refreshAfterAnimation(6);
                    item.setIds(tempIds);
                    item.setSteps(tempStep); 
            		
            	}
            	return;
            }
            if(!(sheet.isMasterSheet() || sheet.isNotesSheet())){
            	SlideLayout layout = ((PresentationSlide)sheet).getLayout();
            	GridKey key = layout.getGridKey();
            	AnimationItemList list = sheet.getAnimationList();
            	AnimationItemList layoutlist = layout.getAnimationList();
            	AnimationItemList keyList = key.getAnimationList();
            	AnimationScheme item = list.getCurrentItem();
            	AnimationScheme layoutItem = layoutlist.getCurrentItem();
            	AnimationScheme keyItem = keyList.getCurrentItem();
            	int[] keyTempIds = null;
                int[] keyTempStep = null;
                int[] layoutTempIds = null;
                int[] layoutTempStep = null;
            	// Layout and grid-key schemes are blanked during the preview so that only this
            	// slide's chosen effects play. They are put back after the preview in reverse
            	// order.
            	if(keyItem != null)
            	{  
            		keyTempIds = keyItem.getSavedIds();
                    keyTempStep = keyItem.getSavedSteps();
                    keyItem.setIds(null);
                    keyItem.setSteps(null); 
            	}
            	if(layoutItem != null){
            		layoutTempIds = layoutItem.getSavedIds();
            		layoutTempStep = layoutItem.getSavedSteps();
            		layoutItem.setIds(null);
                    layoutItem.setSteps(null); 
            	}
            	if(item != null){
            		int[] tempIds = item.getSavedIds();
                    int[] tempStep = item.getSavedSteps();
                    item.setIds(ids);
                    item.setSteps(step);
                    stopPreViewEdit();
                    view.getInputHandler().refreshAfterAnimation(6);
                    item.setIds(tempIds);
                    item.setSteps(tempStep); 
            		
            	}
            	if(layoutItem != null){
            		layoutItem.setIds(layoutTempIds);
            		layoutItem.setSteps(layoutTempStep);
            	}
            	
            	if(keyItem != null)
            	{  
            		keyItem.setIds(keyTempIds);
            		keyItem.setSteps(keyTempStep);
            	}
            	return;
            }else {
            	// Master and notes sheets are handled as layouts here, and only their grid key's
            	// scheme gets blanked.
            	GridKey key = ((SlideLayout)sheet).getGridKey();
            	AnimationItemList list = sheet.getAnimationList();
            	AnimationItemList keyList = key.getAnimationList();
            	AnimationScheme item = list.getCurrentItem();
            	AnimationScheme keyItem = keyList.getCurrentItem();
            	int[] keyTempIds = null;
                int[] keyTempStep = null;
            	if(keyItem != null)
            	{  
            		keyTempIds = keyItem.getSavedIds();
                    keyTempStep = keyItem.getSavedSteps();
                    keyItem.setIds(null);
                    keyItem.setSteps(null); 
            	}
            	if(item != null){
            		int[] tempIds = item.getSavedIds();
                    int[] tempStep = item.getSavedSteps();
                    item.setIds(ids);
                    item.setSteps(step);
                    stopPreViewEdit();
                    view.getInputHandler().refreshAfterAnimation(6);
                    item.setIds(tempIds);
                    item.setSteps(tempStep); 
            		
            	}
            	if(keyItem != null)
            	{  
            		keyItem.setIds(keyTempIds);
            		keyItem.setSteps(keyTempStep);
            	}
            	return;
            }
        }
    }
    /**
     * Ends any text or shape edit that is open in the slide view, if there is one.
     */
    private void stopPreViewEdit(){
    	IShapeMediator mediator = view.getMediator();
    	if(mediator != null)
    	{
    		emo.interfaces.graphics.ShapeView shapeView = mediator.getView();
    		if(shapeView != null && shapeView.isEditing()){
    			shapeView.stopEdit();
    		}
    	}
    }
    
    /**
     * Shows the emphasis scale. The four preset sizes pick a combo entry, and any other size is
     * written as a percent, e.g. 1.255 becomes "125.5%".
     */
    private void setEmphCustomSizeValue(){
    	float size = getSize(selectState[0],0);
        // A size of -1 means no stored size, so the remembered custom scale is used instead.
        if(size == -1f){
        	size = emphCustomScaleSize;
        }
        int temp = getRealSelectIndex(size);
        if(temp != 4){
        	selectState[0] = temp;
        	isSelected = selectState[0];
        	attributeCombo.setSelectedItem(isSelected);
        	
        } else{
        	int n = (int)(size*100);
        	BigDecimal b = new BigDecimal(size*100.0).setScale(2, BigDecimal.ROUND_HALF_UP);
        	// Whole values drop the decimals, e.g. 2.0 shows "200%".
        	if(n == b.floatValue())
        		attributeCombo.setProperty(115, n +"%");
        	else attributeCombo.setProperty(115, b.floatValue() +"%");
        }
        attributeCombo.repaint();
    }
    
    /**
     * Same as the size case but for rotation angles. Custom values are given a degree sign and a
     * direction label chosen by selectState[1].
     */
    private void setEmphAngleValue(){
    	float angle = getSize(selectState[0], 8);
        if(angle == -1f){
        	angle = emphCustomScaleSize;
        }
        int temp = getRealAngleSelectIndex(angle);
        if(temp != 4){
        	selectState[0] = temp;
        	isSelected = selectState[0];
        	attributeCombo.setSelectedItem(isSelected);
        } else{
        	int n = (int)angle;
        	BigDecimal b = new BigDecimal(angle).setScale(2, BigDecimal.ROUND_HALF_UP);
        	// selectState[1] is taken to be at least 5 here, because degreeLabels is indexed from
        	// that offset.
        	String str = ActionCommands.degreeLabels[selectState[1]-5];
        	if(n == b.floatValue())
        		attributeCombo.setProperty(115, n +"\u00B0" + str);
        	else attributeCombo.setProperty(115, b.floatValue() +"\u00B0" + str);
        }
        attributeCombo.repaint();
    }
    /**
     * The float matches must be exact. Any value not in the presets maps to 4, the custom entry.
     */
    private int getRealSelectIndex(float size){
    	int result = -1;
    	if(size == 0.25f){
    		result = 0;
    	}else if(size == 0.5f){
    		result = 1;
    	}else if(size == 1.5f){
    		result = 2;
    	}else if(size == 4f){
    		result = 3;
    	}else{
    		result = 4;
    	}
    	return result;
    }

    private int getRealAngleSelectIndex(float angle){
    	int result = -1;
    	if(angle == 90f){
    		result = 0;
    	}else if(angle == 180f){
    		result = 1;
    	}else if(angle == 360f){
    		result = 2;
    	}else if(angle == 720f){
    		result = 3;
    	}else{
    		result = 4;
    	}
    	return result;
    }
}
