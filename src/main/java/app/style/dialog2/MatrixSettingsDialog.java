/*
 * Shows a modal dialog that either sets up a new matrix from given row and column counts or edits
 * an existing GroupNode matrix, whose attributes are read into fields first. Radio groups, check
 * boxes and spinners write each choice back into those fields through selected and stateChanged.
 * The row and column flag arrays are resized as the counts change, and the grid panel is refreshed
 * after each resize. On OK, actionPerformed puts every field into the edit context's pair buffer,
 * then either builds a new GroupNode with rows*columns child nodes or applies old and new values
 * to the edited matrix.
 */
package app.style.dialog2;

import emo.doors.DoorData;
import emo.doors.QuickPairBuffer;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.group.ContainerNode;
import app.doc.group.EquationFactory;
import app.doc.group.GroupNode;
import app.view2.TextView;
import app.view2.ViewItem;

import app.metrics.TableLayout;

import ui.LayoutMetrics;

import app.doc.util.EquationUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 矩阵设置对话框
 */
public class MatrixSettingsDialog extends EDialog implements ActionListener, EButtonGroupListener, ChangeListener {

	/* 所属文档 */
	private AppContext2 document;
	
	/* 矩阵的数据结构 */
	private GroupNode matrixData;
	
	/* 等宽标记 */
	private int equalWidthFlag;
	/* 含有高度相同的标记数据 */
	private int equalHeightFlag;
	/* 垂直方向的对齐方式 0 顶端、1 基线、2 底端*/
	private int verticalAlign = 1;
	/* 水平方向的对齐方式 0 左对齐、1 居中对齐、2 右对齐 3 等号对齐 4小数点对齐 */
	private int horizontalAlign = 1;
	
	/* 列标记，记录列的分隔标记 */
	byte[] columnFlags;
	
	/* 行标记，记录行的分隔标记*/
	byte[] rowFlags;
	
	/* 矩阵的线形 */
	private int styleIndex = -1;

	/* 控件的实体参数:行数、列数、宽、高控件值*/
	int rows, columns, dialogWidth, dialogHeight;
	/**
	 * 控件的参数:行数、列数
	 */
	public MatrixSettingsDialog(AppContext2 document, Frame owner, byte rows, byte columns) {
		// Rows and columns are stored before initComponents, which sizes the spinners and the flag
		// arrays from them; every other setting keeps its field default, which is alignment index
		// 1 and style -1.
		super(owner, true);
		this.document = document;
		this.columns = columns;
		this.rows = rows;	
		setTitle("矩阵设置");
		initComponents(true);
		show();
	}
	
	
	/**
	 * 要修改的矩阵属性数据
	 */
	public MatrixSettingsDialog(AppContext2 document, Frame owner, GroupNode mat) {
		super(owner, true);
		this.document = document;
		matrixData = mat;
		// Each setting is read under the same attribute key that actionPerformed writes it back
		// with, so the keys here and there must stay paired.
		rows = EquationUtil.getAttr(matrixData, -88);
		columns = EquationUtil.getAttr(matrixData, -87);
		equalWidthFlag = EquationUtil.getAttr(matrixData, -86);
		equalHeightFlag = EquationUtil.getAttr(matrixData, -85);
		horizontalAlign  = EquationUtil.getAttr(matrixData, -83);
		verticalAlign  = EquationUtil.getAttr(matrixData, -84);
		// Cloning gives the dialog its own copies of the flag arrays to resize and change,
		// separate from the arrays read back as old values when OK is pressed.
		columnFlags = ((byte[])EquationUtil.getObjectAttribute(matrixData, 92, 536870970)).clone();
		rowFlags = ((byte[])EquationUtil.getObjectAttribute(matrixData, 91, 536870970)).clone();
		styleIndex  = EquationUtil.getAttr(matrixData, -82);
		setTitle("矩阵设置");
		initComponents(false);
		show();
	}
	
	/** 初始化控件 */
	private void initComponents(boolean isNew) {
		
		// The dialog width is the grid width, plus a DPI-scaled 150 for the right-hand column of
		// controls, plus one margin.
		int width = TableLayout.gridWidth + UIConstants.DPIAdjust(150) + TableLayout.margin;
		dialogWidth = width + 0;

		/* 水平对齐方式和垂直对齐方式 */
		boolean bold = false;
		// 水平对齐方式
		horizontalAlignLeft = new ERadioButton("左对齐(L)", bold,'L');
		horizontalAlignCenter = new ERadioButton("居中对齐(N)",bold,'N');
		horizontalAlignRight = new ERadioButton("右对齐(I)",bold,'I');
		flagAlign = new ERadioButton("等号对齐(Q)",bold,'Q');
		decimalAlign = new ERadioButton("小数点对齐(D)",bold,'D');
		JToggleButton[] btns =  new JToggleButton[] { horizontalAlignLeft,
				horizontalAlignCenter, horizontalAlignRight,flagAlign,decimalAlign};
		// horizontalAlign indexes this array directly, so it must lie in 0..4 in this button
		// order, the same order that selected() stores back.
		btns[horizontalAlign].setSelected(true);
		horizontalGroup = new EButtonGroup(btns, this, this);

		// 垂直对齐方式
		verticalAlignTop = new ERadioButton("上对齐(T)", bold,'T');
		verticalAlignBaseLine = new ERadioButton("基线对齐(S)", bold,'S');
		verticalAlignBottom = new ERadioButton("下对齐(B)", bold,'B');
		btns =  new JToggleButton[] { verticalAlignTop,verticalAlignBaseLine,verticalAlignBottom};
		// verticalAlign must lie in 0..2 and follows the top, baseline, bottom order of this
		// array.
		btns[verticalAlign].setSelected(true);
		verticalGroup = new EButtonGroup(btns, this, this);

		// 对齐
		horizontalTitle = new ELabel("列对齐");
		verticalTitle = new ELabel("行对齐");
		JComponent[] juls = verticalAlignButtons();
		dx = 0;
		dy = 0;
		EBeanUtilities.added(horizontalTitle, panel, dx, dy,
				 2 * TableLayout.labelWidth, TableLayout.labelHeight);
		dy += TableLayout.labelHeight + TableLayout.gap;
		// xd is kept for the dialog height sum at the end of this method.
		int xd  = TableLayout.radioRows;
		JComponent[] huls = horizontalAlignButtons();
		JComponent[] ruls = spacingButtons();
		// The five horizontal buttons take two rows: left, center and right first, then equals and
		// decimal-point alignment below them. Each row starts at x = gap and steps one radio width
		// plus one gap per button.
		layoutComponents(panel, huls, TableLayout.radioHeight, TableLayout.radioWidth,
				TableLayout.gap, dy,TableLayout.gap);
		dy += TableLayout.gap + TableLayout.radioHeight;
		layoutComponents(panel, ruls, TableLayout.radioHeight, TableLayout.radioWidth + 0,
				TableLayout.gap, dy,TableLayout.gap);
		dy += TableLayout.gap + TableLayout.radioHeight;
		EBeanUtilities.added(verticalTitle, panel, dx, dy,
				 2 * TableLayout.labelWidth, TableLayout.labelHeight);
		dy += TableLayout.labelHeight + TableLayout.gap;
		layoutComponents(panel, juls, TableLayout.radioHeight, TableLayout.radioWidth + 0,
				TableLayout.gap, dy,TableLayout.gap);
		
		//     	 尺寸
		columnSpinner = new ESpinner(columns, 1, TableLayout.spinnerWidth);
		// Only a new matrix lets the counts change, limited to 1..31. When an existing matrix is
		// edited, both spinners are disabled, so its row and column counts stay fixed.
		if (isNew) {
			columnSpinner.setLimit(1.0, 31.0, true, false, columns);// 设置有限制的边界
			columnSpinner.enableCheck();
		} else {
			columnSpinner.setEnabled(false);
		}
		columnCount = new ELabel("列数(C):",'C');

		rowSpinner = new ESpinner(rows, 1, TableLayout.spinnerWidth);
		if (isNew) {
			rowSpinner.setLimit(1.0, 31.0, true, false, rows);
			rowSpinner.enableCheck();
		} else {
			rowSpinner.setEnabled(false);
		}
		rowCount = new ELabel("行数(R):",'R');
		
		dy += TableLayout.margin + TableLayout.radioHeight;
		// The count labels and spinners sit in a second column to the right of the grid. x2 starts
		// six gaps below the last radio row.
		int x = TableLayout.gridWidth + dx + TableLayout.gap*5;
		int x2 = dy + TableLayout.gap*6;
		int w = EBeanUtilities.getTextWidth("列数(C):", UIConstants.FONT, 0, 0) + 2 * LayoutMetrics.textPadding;
		EBeanUtilities.added(columnCount, panel, x,x2, w,
				TableLayout.labelHeight);
		// 对齐
		columnSpinner.added(panel, x, x2, columnCount, w + TableLayout.gap, this);

		int y = x2 + (TableLayout.lineHeight + TableLayout.gap*4);

		w = EBeanUtilities.getTextWidth("行数(R):", UIConstants.FONT, 0, 0) + 2 * LayoutMetrics.textPadding;
		EBeanUtilities.added(rowCount, panel, x, y, w,
				TableLayout.labelHeight);
		
		// 对齐
		rowSpinner.added(panel, x, y, rowCount, w + TableLayout.gap, this);

		equalWidthCheck = new ECheckBox("列宽相等(W)",
				(equalWidthFlag == 1), 'W', this, this);
		equalWidthCheck.addChangeListener(this);
		
		equalHeightCheck = new ECheckBox("行高相等(E)",
				(equalHeightFlag == 1), 'E', this, this);
		equalHeightCheck.addChangeListener(this);

		y+= (TableLayout.lineHeight + TableLayout.gap*5);
		
		int conf_w = TableLayout.checkBoxWidth;
		EBeanUtilities.added(equalWidthCheck, panel, x, y, conf_w, TableLayout.checkBoxHeight);
		y += (TableLayout.lineHeight + TableLayout.gap*2);
		EBeanUtilities.added(equalHeightCheck, panel, x, y, conf_w, TableLayout.checkBoxHeight);
		
		int m_y = y + (TableLayout.lineHeight + TableLayout.gap*5);
		// 边框线型
		matrixBorderLabel = new ELabel("边框线型");
		EBeanUtilities.added(matrixBorderLabel, panel, x, m_y, TableLayout.labelWidth,
				TableLayout.labelHeight);
		
		m_y += (TableLayout.lineHeight + TableLayout.gap*2);
		borderStylePanel = new DialogConfig();
		EBeanUtilities.added(borderStylePanel, panel, x, m_y, UIConstants.DPIAdjust(150), (TableLayout.lineHeight) * 3);
		matrixBorderStyleBtns = borderStylePanel.getStyleButtons();
		int index = 0;
		// This maps the stored style to a button position, for example style 1 to button 2 and
		// style 5 to button 0. -1 or any unlisted style selects the last button. selected() holds
		// the inverse mapping, so the two must change together.
		switch(styleIndex) {
			case 1: {			
				index = 2;
				break;
			}
			case 0: {			
				index = 1;
				break;
			}
			case 3: {			
				index = 4;
				break;
			}
			case 4: {			
				index = 3;
				break;
			}
			case 5: {			
				index = 0;
				break;
			}
			default:
				index = 5;
				break;
		}
		matrixBorderStyleBtns[index].setSelected(true);
		borderStyleGroup = new EButtonGroup(matrixBorderStyleBtns, this, this);

		
		//绘制矩阵示意线的区域
		gridPanel = new CheckBoxUtility(this);
		gridPanel.setBorder(EBorder.TEXT_BORDER);
		EBeanUtilities.added(gridPanel, panel, dx, dy, TableLayout.gridWidth,
				TableLayout.gridHeight);
		matrixHint = new ELabel("在组件之间单击以增加或改变分隔线。");
		int mh_x = dx + TableLayout.gap*2;
		int mh_y = dy + TableLayout.gridHeight + TableLayout.gap;
		EBeanUtilities.added(matrixHint, panel, mh_x, mh_y,
				matrixHint.getPreferredSize().width,TableLayout.hintHeight);
		
		//初始化边框列表
		if(isNew) {
			// Each flag array has one more entry than its count, one per boundary including both
			// outer edges. For example, 3 columns give 4 column flags, all starting at 0.
			columnFlags = new byte[columns+1];
			rowFlags = new byte[rows+1];
			for(int i=0;i<columnFlags.length;i++) {
				columnFlags[i] = 0;
			}
			for(int i=0;i<rowFlags.length;i++) {
				rowFlags[i] = 0;
			}
		}
		((CheckBoxUtility)gridPanel).updateGrid();
		gridPanel.repaint();
		
		// Spinner listeners are added only after the flag arrays exist, because stateChanged
		// copies from them when a count changes.
		if(isNew) {
			columnSpinner.addChangeListener(this);
			rowSpinner.addChangeListener(this);
		}
		
		/* 对话框上的确定和取消按钮 */
		nextX = dialogWidth - LayoutMetrics.buttonWidth;
		dy = TableLayout.margin;
		ok = new EButton("确定", panel, nextX, dy, this);
		ok.addActionListener(this);
		dy += (TableLayout.margin+ok.getHeight());
		cancel = new EButton("取消", panel, nextX, dy,
				this);
		cancel.addActionListener(this);

		//计算对话框宽高
		dialogHeight = TableLayout.labelHeight*3 + matrixHint.getHeight() + TableLayout.gridHeight + TableLayout.radioHeight*xd + TableLayout.margin;

		// The static state is passed into init and replaced by what init returns, so it carries
		// over between dialog instances.
		state = init(state, dialogWidth, dialogHeight);
	}
	

	private static int state;

	/**
	 * Places components left to right, each xx plus textPadding wide and h high, stepping x by xx
	 * + d. For example, three buttons from x = gap leave x at gap + 3*(xx + d). The final x is
	 * stored in nextX and the component count in componentCount.
	 */
	public void layoutComponents(JComponent panel, JComponent[] components,
			int h, int xx, int x, int y,int d) {

		componentCount = components.length;
		for (int index = 0; index < componentCount; index++) {
			EBeanUtilities.added(components[index], panel, x, y, xx + LayoutMetrics.textPadding,
					h);
			x += xx + d;
		}
		nextX = x;
	}

	/** 水平对齐单选按钮组件 */
	private ERadioButton horizontalAlignLeft, // 左对齐
			horizontalAlignCenter, // 居中对齐
			horizontalAlignRight, // 右对齐
			flagAlign, // 等号对齐
			decimalAlign; // 小数点
	/** 垂直对齐单选按钮组件 */
	private ERadioButton verticalAlignTop, // 顶端
			verticalAlignBaseLine, // 基线
			verticalAlignBottom; // 底端
	/** 单选按钮组 */
	private EButtonGroup horizontalGroup, verticalGroup, borderStyleGroup;
	/** 边框线型单选按钮 */
	private ERadioButton[] matrixBorderStyleBtns;
	
	private ECheckBox equalWidthCheck,
	           equalHeightCheck;
	   

	/** 组件标签 */
	private ELabel horizontalTitle,
	 verticalTitle,
	 columnCount,
   	rowCount,
   	matrixHint;
	private ELabel matrixBorderLabel;

	private DialogConfig borderStylePanel;	
	/** 列数、行数调节 */
	private ESpinner columnSpinner,
	rowSpinner;
	
	/** 布局时的组件数量与坐标 */
	private int componentCount,
	dx, dy, nextX;
	
	private EPanel gridPanel;

	/** 返回水平对齐组件 */
	private JComponent[] horizontalAlignButtons() {
		return new JComponent[] { horizontalAlignLeft,
				horizontalAlignCenter, horizontalAlignRight};
	}

	/** 返回竖直对齐组件 */
	private JComponent[] verticalAlignButtons() {
		return new JComponent[] { verticalAlignTop,
				verticalAlignBaseLine, verticalAlignBottom};
	}
	/** 返回分隔对齐组件 */
	private JComponent[] spacingButtons() {
		return new JComponent[] { flagAlign,decimalAlign };
	}
	
	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if (object == ok) { // 确定
			// The spinner values are cast to byte. This keeps them whole because the spinners and
			// stateChanged hold them in 1..31.
			rows = (byte) (int) rowSpinner.getValue();
			columns = (byte) (int) columnSpinner.getValue();
			// Every setting, including both flag arrays, goes into the shared pair buffer before
			// either branch flushes it.
			QuickPairBuffer buf = EquationUtil.getEditContext(document, null).getPairBuffer();
			buf.putPair(-88, rows);
			buf.putPair(-87, columns);		
			buf.putPair(-86, equalWidthFlag);
			buf.putPair(-85, equalHeightFlag);
			buf.putPair(-83, horizontalAlign);
			buf.putPair(-84, verticalAlign);
			
			buf.putPair(-82, styleIndex);	
			
			buf.putObject(91, rowFlags, 536870970);
			buf.putObject(92, columnFlags, 536870970);
			if (matrixData == null) { // 创建公式
				// A new matrix flushes with index -1. The returned value identifies the attributes
				// used to build the GroupNode.
				int in = buf.flushTo(268435504, -1);
				TextView textView = document.getTextView();
				DoorData doors = textView.getPageView().getDoorData();
				matrixData = new GroupNode(doors, 14, in);
				// Each cell gets its own child node from EquationFactory, row by row. For example,
				// 2 rows by 3 columns give 6 children.
				ContainerNode[] coms = new ContainerNode[rows * columns];
				
				for(int i=0;i<rows * columns;i++) {
					coms[i] = EquationFactory.createNode(doors);
				}
				matrixData.setChildren(coms);
				textView.removeShapes(new ViewItem[] {matrixData});
			} else {				
				// The old and new arrays use the same slot order: rows, columns, the two equal
				// flags, horizontal, vertical, style, row flags, column flags. applyChange pairs
				// them by position.
				Object[] oldValues = new Object[9];
				oldValues[0] = EquationUtil.getAttr(matrixData, -88);
				oldValues[1] = EquationUtil.getAttr(matrixData, -87);		
				oldValues[2] = EquationUtil.getAttr(matrixData, -86);
				oldValues[3] = EquationUtil.getAttr(matrixData, -85);
				oldValues[4] = EquationUtil.getAttr(matrixData, -83);
				oldValues[5] = EquationUtil.getAttr(matrixData, -84);		
				oldValues[6] = EquationUtil.getAttr(matrixData, -82);	
				oldValues[7] = ((byte[])EquationUtil.getObjectAttribute(matrixData, 91, 536870970)).clone();
				oldValues[8] = ((byte[])EquationUtil.getObjectAttribute(matrixData, 92, 536870970)).clone();
				
				Object[] values = new Object[9];
				values[0] = rows;
				values[1] = columns;		
				values[2] = equalWidthFlag;
				values[3] = equalHeightFlag;
				values[4] = horizontalAlign;
				values[5] = verticalAlign;		
				values[6] = styleIndex;	
				values[7] = rowFlags;
				values[8] = columnFlags;				
					
				// An edit flushes against the existing matrix's index instead of -1.
				int in = buf.flushTo(268435504, matrixData.getIndex());
				matrixData.applyChange(oldValues, values, in);
			}
			// The matrix reference is cleared after either branch, so the dialog holds none once
			// it closes.
			matrixData = null;
			this.close();	
		} else if(object == cancel) {
			this.close();
		}
		
	}



	@Override
	public void selected(EButtonGroup buttonGroup, int index) {
		if(buttonGroup == horizontalGroup) {
			// The selected index follows the button array order built in initComponents, so it
			// matches the meaning of horizontalAlign and verticalAlign.
			horizontalAlign = (byte)buttonGroup.getSelectIndex();
		} else if(buttonGroup == verticalGroup) {
			verticalAlign = (byte)buttonGroup.getSelectIndex();
		} else if(buttonGroup == borderStyleGroup) {
			// This is the inverse of the switch in initComponents: button 0 gives style 5, buttons
			// 1..4 give 0, 1, 4 and 3, and the last button gives -1.
			if(matrixBorderStyleBtns[0].isSelected()) {
				styleIndex = 5;
			}
			else if(matrixBorderStyleBtns[1].isSelected()) {
				styleIndex = 0;
			}
			else if(matrixBorderStyleBtns[2].isSelected()) {
				styleIndex = 1;
			}			
			else if(matrixBorderStyleBtns[3].isSelected()) {
				styleIndex = 4;
			}
			else if(matrixBorderStyleBtns[4].isSelected()) {
				styleIndex = 3;
			}
			else {
				styleIndex = -1;
			}
		}
		
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		Object obj = e.getSource();
		if(obj == equalWidthCheck) {
			// The check boxes store 1 or 0, the same values initComponents compares with 1 to
			// preselect them.
			equalWidthFlag = equalWidthCheck.isSelected()?1:0;
		} else if(obj == equalHeightCheck) {
			equalHeightFlag = equalHeightCheck.isSelected()?1:0;
		} else if(e.getSource() == columnSpinner) {
			// The editor text is parsed and clamped to 1..31, and the spinner is reset to match.
			// For example, "40" becomes 31 and "0" becomes 1. Text that isn't a number resets the
			// count to 5.
			int v = 0;
			try {
				v = Integer.parseInt(columnSpinner.getEditor().getText());
				if(v<1) {
					columnSpinner.setValue(1);
					v = 1;
				} else if(v>31) {
					columnSpinner.setValue(31);
					v = 31;
				}
			} catch(Exception e2) {
				columnSpinner.setValue(5);
				v = 5;
			}			
			// Existing boundary flags are kept while the array is resized. The copy uses the old
			// count, since columns is only updated afterwards. Going from 3 to 5 columns copies 4
			// flags and leaves 2 new zeros; going from 5 to 3 copies 4 and drops the rest.
			byte[] of = new byte[v+1];
			if(columnFlags != null) {
				System.arraycopy(columnFlags, 0, of, 0, Math.min(v, columns)+1);
			}
			columnFlags = of;
			columns = (byte)v;	
			((CheckBoxUtility)gridPanel).updateGrid();
			gridPanel.repaint();
			
		} else if(e.getSource() == rowSpinner) {
			int v = 0;
			try {
				v = Integer.parseInt(rowSpinner.getEditor().getText());
				if(v<1) {
					rowSpinner.setValue(1);
					v = 1;
				} else if(v>31) {
					rowSpinner.setValue(31);
					v = 31;
				}
			} catch(Exception e2) {
				rowSpinner.setValue(5);
				v = 5;
			}			
			// Rows are resized the same way: min(v, old rows) + 1 flags are copied before rows
			// takes its new value.
			byte[] of = new byte[v+1];
			if(rowFlags != null) {
				System.arraycopy(rowFlags, 0, of, 0, Math.min(v, rows)+1);
			}
			rowFlags = of;
			rows = (byte)v;					
			((CheckBoxUtility)gridPanel).updateGrid();
			gridPanel.repaint();
		} 
	}


	
	
}
