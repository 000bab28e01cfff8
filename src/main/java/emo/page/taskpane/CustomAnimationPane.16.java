package emo.page.taskpane;

import app.common.graphics.event.SelectionChangeListener;
import app.transition.AnimationUtils;
import app.doc.menu.AnimationUtil;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.model.event.AnimationModelListener;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.system.ImageLoader;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JPanel;

public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener, ICellRenderer,
		ITaskPanel, KeyListener, SelectionChangeListener, AnimationModelListener, ShapeChangeListener,
		MouseMotionListener, MouseListener {

	private ETPAnimationList list;
	private ETPButton play;
	
	private DocumentModel model;
	private AnimationItemList animationList;
	private static int[] mediaIconConst;
	
	private AnimationScheme item;
	private EditMediator	mediator;
	private int jalsalioType;

	private boolean reviewing;
	boolean isMouseDragged = false;
	private boolean startPressOnArrow;
	/**
	 ** Set to a <code>Play</code> button.
	 */
	public void setPlayButton()
	{
		// Restores the label and the first media icon.
		if (play != null)
		{
			play.setText("播放");
			play.setIcon(ImageLoader.getIcon(mediaIconConst[0]));
		}
	}

	//jalsalio 类型
	public int getJalsalioType() {
		return jalsalioType;
	}
	public void setJalsalioType(int jalsalioType) {
		
		this.jalsalioType = jalsalioType;
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getSource() == list) {
			final int code = e.getKeyCode();
			final int modifier = e.getModifiers();
			// Ctrl+Up and Ctrl+Down only change the group id, to 1 for Up and 0 for Down, of
			// selected effects of type 3 that are forward. The keystroke is consumed without
			// moving the selection.
			if ((modifier == InputEvent.CTRL_MASK) && ((code == KeyEvent.VK_UP) || (code == KeyEvent.VK_DOWN))) {
				int[] selectedIndex = list.getSelectedIndex();
				if (selectedIndex != null) {
					for (int i : selectedIndex) {
							AnimationEffect animationEffect = getSelectedAnimation(i);
							if (animationEffect != null) {
								if (animationEffect.getEffectType() == 3 && animationEffect.isForward()) {
									if (code == KeyEvent.VK_UP) {
										animationEffect.setGroupId(1);
									} else {
										animationEffect.setGroupId(0);
									}
								}
							}
					}
				}
				return;
			}
			// Navigation keys and Ctrl+A reselect the shapes of any type 3 effects in the list
			// selection. Only a single-entry selection passes true as the second argument to
			// select.
			if (code == KeyEvent.VK_HOME || code == KeyEvent.VK_END ||
					code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || 
					code == KeyEvent.VK_PAGE_UP || code == KeyEvent.VK_PAGE_DOWN ||
					(code == KeyEvent.VK_A && modifier == InputEvent.CTRL_MASK)) {
				
				int[] selectedIndex = list.getSelectedIndex();
				if (selectedIndex != null) {
					final int length = selectedIndex.length;
					for (int i = 0; i < length; i++) {
						AnimationEffect animationEffect = getSelectedAnimation(selectedIndex[i]);
						if (animationEffect != null) {
							if (animationEffect.getEffectType() == 3) {
								ISolidObject solidObject = getPathSolidObject(selectedIndex[i]);
								if (solidObject != null) {
									// 判断是否全选定任务窗格列表的
									mediator.select(solidObject, (length < 2), false);
								}
							}
						}
					}
				}
				return;
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		
	}
	
	/**
	 * Return true if still in the reviewing state.
	 */
	public boolean isPreviewing()
	{
		return reviewing;
	}

	/**
	 * Check if preview will be enabled in this state.
	 * 检查在此状态下预演是否可用
	 *
	 */
	public static boolean getPreviewState(DocumentModel doc)
	{
		// In mode 3, preview is enabled only when the current selection's id is -10; no selection
		// counts as id 0 and disables it.
		if(doc.getMode() == 3 
				&& (doc.getSelection().getCurrent() != null ? 
						doc.getSelection().getCurrent().getId() : 0) != -10) {
			return false;
		}
		SheetModel slide = doc.getCurrentSheet();
		if (slide != null) {
			// A master or notes sheet can preview if it or its animation grid has any entries.
			if (slide.isMaster() || slide.isNotes()) {
				GridKey layoutSlide = ((SlideLayout) slide)
						.getAnimationEffect();
				if (slide.getTimingHolder().getScheme().getCount() > 0
						|| (layoutSlide != null && layoutSlide
								.getTimingHolder().getScheme().getCount() > 0)) {
					return true;
				}
				return false;
			} else if (slide.isLayoutSlide()) {
				// 判断幻灯片母版中是否有动画
				if (slide.getTimingHolder().getScheme().getCount() > 0) {
					return true;
				}
				// For a layout slide with no animations of its own, preview depends on whether any
				// layout or grid animation is compatible with this slide.
				SlideLayout lay = ((PresentationSlide) slide).getLayout();
				GridKey grid = lay != null ? lay.getAnimationEffect() : null;
				final AnimationScheme sc =  lay.getTimingHolder().getScheme();;
				final int count = sc.getCount();
				for (int i = 0; i < count; i++) {
					final AnimationEffect e = sc.getEntry(i);
					if (AnimationUtils.isAnimationCompatible(e, lay, slide,
							true)) {
						return true;
					}
				}
				final AnimationScheme sc2 =  grid.getTimingHolder().getScheme();
				final int count2 = sc2.getCount();
				for (int i = 0; i < count2; i++) {
					final AnimationEffect e = sc2.getEntry(i);
					if (AnimationUtils.isAnimationCompatible(e, grid, slide,
							true)) {
						return true;
					}
				}
				return false;
			} else {
				if (slide.getTimingHolder().getScheme().getCount() > 0) {
					return true;
				}
				return false;
			}
		}
		
		return false;
	
	}
	@Override
	public void mouseDragged(MouseEvent e) {
		isMouseDragged = true;
		// Updates the list's drag state and mouse position, then repaints it so the drag feedback
		// follows the mouse.
		Double x = e.getPoint().getX();
		Double y = e.getPoint().getY();
		list.setDragged(this.isMouseDragged);
		list.setCurMousePoint(x, y);
		list.repaint();
		
	}
	@Override
	public void mouseMoved(MouseEvent e) {
		
		
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		
		
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}
	@Override
	public void mouseExited(MouseEvent e) {
		
	}
	
	private int selectIndex;
	private int oldGroup;
	@Override
	public void mousePressed(MouseEvent e) {
		startPressOnArrow = list.onPopupMenuArrow(list.getmouseIndex(),e,false);

		selectIndex = list.getmouseIndex();
		oldGroup = 0;
		// List indexes above 65535 carry a group number in their upper part, so 65536 * 2 + 5
		// gives group 2; indexes below 65536 are group 0.
		if(selectIndex > 65535) {
			oldGroup = selectIndex / 65536;
		}
		if(list.getmouseIndex() < 0) {
			startPressOnArrow = true;
		}
	}
	@Override
	public void mouseReleased(MouseEvent e) {
		// A release without a drag does nothing, so plain clicks reorder nothing.
		if(isMouseDragged ){
			
			isMouseDragged = false;
			list.setDragged(this.isMouseDragged);
			list.repaint();
		} else {
			return;
		}
		
		// A press on the popup arrow, or one outside any row, sets startPressOnArrow, and the drag
		// that follows is ignored here.
		if(startPressOnArrow) return;
		if (!EBeanUtilities.isLeftButton(e))
            return;
		Double y = e.getPoint().getY();
		Point p = list.getCellPoint();
		int cellHeigh = list.getCellHeigh();
		int mouseIndex = list.getmouseIndex();
		int tempMouseIndex = -1;
		int mouseGroup = 0;
		int[] selectArr = list.getSelectedIndex();
		if(mouseIndex >= 0) {
			
		} else {

			return;
		}
		if(mouseIndex == selectIndex) {
			
			return;
		}
		
		if(selectArr ==  null) {
			
			return ;
		} else {
			for(int i = 0;i < selectArr.length;i++){
				if(selectArr[i] == mouseIndex){

					return;
				}
			}
		}
		
		// An index one below a multiple of 65536 is never a drop target here; such a release
		// leaves the order unchanged.
		if((mouseIndex+1) % 65536 == 0) {
			
			return;
		}
		
		if(mouseIndex > 65535) {
			mouseGroup = mouseIndex / 65536;
			// Converts a grouped list index to a position for adjustAnimationSeq by taking the
			// remainder by 65535 and subtracting one less than the group, so group 1 keeps the
			// remainder as it is.
			tempMouseIndex = mouseIndex % 65535 - (mouseGroup - 1);
		}
		
		
		// Only a run of consecutive indexes is moved as a block; any gap drops the selection to
		// its first entry, so [3,4,7] is moved as [3].
		if(selectArr != null && selectArr.length > 1){
			for(int i = 0;i < selectArr.length - 1;i++){
				if(selectArr[i] + 1 != selectArr[i + 1]){
					int [] arr = new int[1];
					arr[0] = selectArr[0];
					selectArr = arr;
					arr = null;
					break;
					
				} 
			}
		}
		
		int selLength = selectArr != null ? selectArr.length : 0;
		if(selectArr !=  null){
			// 放置位置
			int targetIndex;
			// Dropping at or above the first selected row moves the selection up; the upper half
			// of the target cell puts it before that row, the lower half after it.
			if(mouseIndex <= selectArr[0]){// 向上移动
				
				if(selectArr[0] / 65536 > mouseGroup) {
					tempMouseIndex--;
				}
				if(y - p.getY() < cellHeigh/2 && mouseIndex >= 0) {
					
					targetIndex = mouseIndex > 65535 ? tempMouseIndex : mouseIndex;
				} else {
					
					targetIndex = mouseIndex > 65535 ? (++tempMouseIndex) : (++mouseIndex);
				}
				
			} else { //向下移动
				
				// When moving down within the same group, the selected rows leave their old
				// places, so the target is shifted back by the selection length.
				if(y - p.getY() < cellHeigh/2 && mouseIndex > 0) {
					
					if(mouseGroup == oldGroup ){
						targetIndex = mouseIndex > 65535 ? tempMouseIndex - selLength : mouseIndex -selLength;
					} else {
						targetIndex = mouseIndex > 65535 ? (--tempMouseIndex) : (--mouseIndex);
					}
				} else {
					
					if(mouseGroup == oldGroup ){
						targetIndex = mouseIndex > 65535 ? tempMouseIndex - selLength  + 1 : mouseIndex -selLength  + 1;
					} else {
						targetIndex = mouseIndex > 65535 ? tempMouseIndex : mouseIndex;
					}
					
				}
					
			}
			
			int TMP_LAYOUT_GROUP_IDX_EXCLUDE_GRD_OBJ = -1;
			ArrayList<int[]> groupIdx = new ArrayList<int[]>();
			ArrayList<Integer> groupVal = new ArrayList<Integer>();
			
			int[] selectedIdx = null;
			int tmpArrLength = selLength ;
			
			int currentGroup;
			// Splits the selection into runs that share a group. Each run keeps its group in
			// groupVal and its first and last low 16 bits in a two-element array in groupIdx.
			for (int i = 0; i < selLength; i++)
			{
				currentGroup = selectArr[i] / 65536;
				
				if (currentGroup != TMP_LAYOUT_GROUP_IDX_EXCLUDE_GRD_OBJ)
				{
					if (groupIdx.size() < tmpArrLength)
					{
						selectedIdx = new int[2];
						groupIdx.add(selectedIdx);
						tmpArrLength++;
					}
						
					groupVal.add(currentGroup);
					TMP_LAYOUT_GROUP_IDX_EXCLUDE_GRD_OBJ = currentGroup;
					selectedIdx[0] = (short)(selectArr[i]);
					selectedIdx[1] = selectedIdx[0];
					
				}
				else {
					selectedIdx[1] = (short)(selectArr[i]);
				}
			}
			
			int arrSize = groupVal.size();
			if(arrSize > 0){
				int[] outArr = new int[arrSize];
				// Row 0 holds the group numbers and row i + 1 holds the range for group i;
				// adjustAnimationSeq receives the array in this layout.
				int[][] oldSelectArr = new int[arrSize + 1][];
				for (int i = 0; i < arrSize; i++)
				{
					outArr[i] = groupVal.get(i).intValue();
					oldSelectArr[i + 1] = groupIdx.get(i);
				}
				oldSelectArr[0] = outArr;//将两个排列组合在一起
				outArr = null;

				if(mouseGroup > 0 && oldSelectArr[0][0] == mouseGroup) {
					
					targetIndex -= 1;
				}
				int tempIdx = adjustAnimationSeq(oldSelectArr, mouseGroup, targetIndex);

				// When adjustAnimationSeq returns -1, the index under the mouse is used as the new
				// start.
				if(tempIdx == -1) tempIdx = mouseIndex;
				
				item = animationList.getScheme();
				int listSize = item.getCount();

				resetList(listSize);
				int[] tmpArr = new int[selLength];

				// The moved rows are reselected as a consecutive run that starts at the new
				// position, with the same count as before.
				for(int i = 0;i < selLength;i++ ){
					tmpArr[i] = tempIdx + i;
				}
				
				list.setSelectedIndex(tmpArr,this.list.getSelectMode());
				list.repaint();

				final Vector<ISolidObject> vs = new Vector<>();
				int animationType = 0;
				for (int i = 0; i < tmpArr.length; i++) {
					AnimationEffect animationEffect = null;
					// Grouped indexes are resolved through their group, stored one higher in the
					// index than the group passed to getEffect, and through the item in the low 16
					// bits.
					if(tmpArr[i] > 65536) {
						
						int group = tmpArr[i] / 65536 - 1;
						short item1 = (short) tmpArr[i];
						
						animationEffect = animationList.getEffect(group, item1);
					} else {

						animationEffect = getSelectedAnimation(tmpArr[i]);
					}

					int effectType = animationEffect.getEffectType();
					int effectId = animationEffect.getEffectId();
					if (i == 0) {
						// animationType keeps a shared key only while every selected effect has
						// the same key; once any effect differs it becomes -2 and stays -2.
						animationType = AnimationUtil.getKey(effectType, effectId, 1);
					} else {
						if(animationType != -2) {
							animationType = AnimationUtil.getKey(effectType, effectId, 1) == animationType ? animationType : -2;
						}
					}
					int fid = animationEffect.getFlagBits16384();
					if (model.getCurrentSheet() != null && model.getCurrentSheet().getObjectById(fid) != null) {
						vs.add(model.getCurrentSheet().getObjectById(fid));
					}
				}

				int size = vs.size();
				ISolidObject[] os = new ISolidObject[size];
				for (int i = 0; i < size; i++) {
					os[i] = vs.get(i);
				}
				mediator.select(os, false);
				int tempType = animationType;
				setSlideCustomIdx(tempType);
			}

		}

		
	}
	
	private AnimationPickerDialog SonDialog;
	public AnimationPickerDialog getSonDialog() {
		return SonDialog;
	}
	public void setSonDialog(AnimationPickerDialog sonDialog) {
		SonDialog = sonDialog;
	}
	private boolean isDilogShow;
	public void setDialogShow(boolean isShow) {
		this.isDilogShow = isShow;
		
	}
	public ETPAnimationList getList() {
		return list;
	}
	public void setList(ETPAnimationList list) {
		this.list = list;
	}
	public AnimationScheme getItem() {
		return item;
	}
	public void setItem(AnimationScheme item) {
		this.item = item;
	}

	
}
