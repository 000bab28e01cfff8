/*
 * Lays out 12 cells in a 3 by 4 grid, each holding a radio button under a StyleIconLabel, all tied
 * to one button group. The starting selection comes from the -93 attribute of `markTarget`, mapped
 * back to a cell index. A left double-click applies the selection right away, as OK does in
 * MarkTypeDialog, and then closes the owner. Up and down keys move the selection.
 */
package app.style.dialog2;

import emo.doors.AttrTable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.doors.ShortPairBuffer;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.view2.TextView;
import app.view2.ViewItem;
import app.doc.group.GroupNode;
import app.doc.group.EquationFactory;
import app.doc.util.EquationUtil;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;

public class StylePanel extends EPanel implements EButtonGroupListener,MouseListener,KeyListener
{
	private EButtonGroup buttonGroup;
	private EPanel [] cellPanels = new EPanel[12];
	private StyleIconLabel[] styleCells = new StyleIconLabel[12];
	private ERadioButton[] radioButtons = new ERadioButton[12];
	private MarkTypeDialog owner;
	private boolean topMark;
	private AppContext2 app;
	private GroupNode markTarget;
	
	public StylePanel(AppContext2 app,int width,int height,boolean topMark,GroupNode markTarget,MarkTypeDialog owner)
	{
		super("风格", width, height);
		this.app = app;
		this.topMark = topMark;
		this.owner = owner;
		this.markTarget = markTarget;
		buildGrid(markTarget);
	}
	
	private void buildGrid(GroupNode markTarget) 
	{
		// The cells use a null layout, so the radio button and the label inside each cell are
		// placed at fixed DPI-adjusted positions, with the label overlapping the right part of the
		// button.
		setLayout(new GridLayout(3, 4, UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(8)));
		int max = cellPanels.length;
		for (int i = 0; i < max; i++)
		{
			cellPanels[i] = new EPanel();
			cellPanels[i].setLayout(null);
			cellPanels[i].setBorder(EBorder.TEXT_BORDER);
			add(cellPanels[i]);
		}
		// One icon is loaded once and shared by all 12 labels.
		ImageIcon icon = ImageLoader.getIcon(1040);
		for (int i = 0; i < max; i++)
		{
			radioButtons[i] = new ERadioButton();
			EBeanUtilities.added(radioButtons[i], cellPanels[i],1,0,UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(45));
			styleCells[i] = new StyleIconLabel(i,this.topMark,radioButtons[i], icon);
			EBeanUtilities.added(styleCells[i], cellPanels[i],UIConstants.DPIAdjust(20),UIConstants.DPIAdjust(3),UIConstants.DPIAdjust(33),UIConstants.DPIAdjust(36));
			
			radioButtons[i].addMouseListener(this);
			radioButtons[i].addKeyListener(this);
			owner.addFocusListener(radioButtons[i]);
		}
		// This panel is the group's listener, so `selected` runs whenever the selection changes.
		buttonGroup = new EButtonGroup(radioButtons,null,this);
		byte selectedIndex = 0;
		if (markTarget != null)
			selectedIndex = mapStyleCode(EquationUtil.getAttr(markTarget, -93));
		buttonGroup.setSelectIndex(selectedIndex);
	}
	
	public void selected(EButtonGroup buttonGroup, int selectIndex) 
	{
		// Only the newly selected cell is repainted, which refreshes its focus outline.
		styleCells[selectIndex].repaint();
	}
	
	public Insets getInsets()
	{
		return new Insets(UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(12),UIConstants.DPIAdjust(10),UIConstants.DPIAdjust(10));
	}
	
	public EButtonGroup getButtonGroup()
	{
		return buttonGroup;
	}
	public StyleIconLabel[] getStyleCells()
	{
		return styleCells;
	}
	// 将样式代码映射为网格中的单元索引
	public byte mapStyleCode(int attrCode)
	{
		switch(attrCode)
		{
		case 0:
			return 3;
		case 1:
			return 4;
		case 10:
			return 0;
		case 11:
			return 1;
		case 12:
			return 2;
		case 13:
			return 5;
		case 14:
			return 5;
		case 15:
			return 6;
		case 16:
			return 7;
		case 17:
			return 7;
		case 18:
			return 8;
		case 19:
			return 8;
		case 20:
			return 9;
		case 22:
			return this.topMark?(byte)10:(byte)9;
		case 23:
			return this.topMark?(byte)11:(byte)10;
		case 24:
			return 11;
		default:
			return 0;
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		// Does the same work as OK in MarkTypeDialog, except that an existing item is updated
		// through `applyAttribute` at the document offset, used as both start and end.
		if (e.getClickCount() == 2 && EBeanUtilities.isLeftButton(e))
		{
			int markTypeCode = topMark ? 11 : 12;		

			AttrTable attrTable = EquationUtil.resolveAttrTable(app, null);
			ShortPairBuffer pairBuffer = attrTable.getPairBuffer();
			pairBuffer.putPair(-93, owner.getSelectedType());		
			pairBuffer.putPair(-94, markTypeCode);
			TextView textView = app.getActiveView();
			if (markTarget == null) {
				int key = pairBuffer.flushTo(268435504, -1);		
				markTarget = EquationFactory.createItem(textView.getPageView().getDocument(), key);
				textView.removeShapes(new ViewItem[] { markTarget });	
			} else {
				int key = pairBuffer.flushTo(268435504, markTarget.getKey());		
				int dchar = textView.getPageView().getDocument().getOffset();
				markTarget.applyAttribute(attrTable, key, dchar, dchar);
			}
			// Cleared before closing, so the same item is not edited again.
			markTarget = null;	
			owner.close();	
		}
	}
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e) 
	{
		
	}
	public void mousePressed(MouseEvent e) 
	{
		
	}
	public void mouseReleased(MouseEvent e) 
	{
	}

	public void keyPressed(KeyEvent e)
	{
		// Up moves back 3, so 5 becomes 2. Any result at or below 0 wraps forward by 8, so 3
		// becomes 11. Down moves forward 3, so 4 becomes 7, and a result of 11 or more wraps back
		// by 8, so 8 becomes 0. Index 11 stays put when moving down. Other keys re-select the
		// current index.
		int selectIndex = buttonGroup.getSelectIndex();
		if (e.getKeyCode() == KeyEvent.VK_UP)
		{
			if (selectIndex == 0)
				selectIndex = 12;
			else if (selectIndex - 3 <= 0)
				selectIndex += 8;
			else {
				selectIndex -= 3;
			}
		} else if (e.getKeyCode() == KeyEvent.VK_DOWN)		
		{
			if (selectIndex == 11)
				selectIndex = 11;
			else if (selectIndex + 3 >= 11)
				selectIndex -= 8;
			else {
				selectIndex += 3;
			}
		}
			buttonGroup.setSelectIndex(selectIndex);
		
	}

	public void keyReleased(KeyEvent e)
	{	
	}
	
	public void keyTyped(KeyEvent e)
	{
	}
}
