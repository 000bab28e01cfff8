/*
 * Lets the user add a solver constraint, or change the selected one, as a cell reference, an
 * operator and a value. The constructor fills the fields through loadFromRule and then lays out
 * the controls. Add and OK both run validateAndApply, which has SolverModel parse the text into
 * its pendingConstraint and reports status codes 10 to 14 with a message and a focused field. On
 * success it hands a clone of the pending constraint to the owning Dispatch. OK then hides this
 * dialog and shows the owner again, while Add clears the fields for another entry.
 */
package app.solver;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ConstraintDialog extends EDialog implements ActionListener, ItemListener {

	private int savedBounds;
	/** true for AddConstraint else for ChangeConstraint */
	private boolean adding;
	private Dispatch owner;
	SolverModel constraints;

	/**
	 * Position of the constraint being changed, taken from the owner's current selection.
	 */
	private int index;
	/**
	 * Initial field values, set by loadFromRule before the components are built from them.
	 */
	private String refText;	
	private int opIndex;
	private String valueText;

	private ERange refRange;
	private ERange valueRange;
	private EComboBox operatorBox;
	private EButton addButton; 

	public ConstraintDialog(Frame parent, Dispatch owner,
			SolverModel constraints, boolean adding, boolean modal) {
		super(parent, modal);

		this.adding = adding;
		this.owner = owner;
		this.constraints = constraints;

		if (adding)
			setTitle("添加约束");
		else 
			setTitle("改变约束");

		// 约束对话框 宽 = 两个输入框 + 关系符下拉框 + 间距
		// 约束对话框 高 = 两行 + 间距 + 按钮
		int refWidth =  3 * LayoutMetrics.fieldWidth / 2;
		// With a fieldWidth of 80, refWidth is 3 * 80 / 2 = 120, so the dialog is 240 plus the
		// combo width plus two gaps wide.
		int dialogWidth = 2 * refWidth + LayoutMetrics.comboWidth + 2 * LayoutMetrics.gap;
		int dialogHeight = 2 * LayoutMetrics.rowHeight + LayoutMetrics.gap + LayoutMetrics.buttonHeight;

		// Centres Cancel. OK sits one button width plus a gap to its left, and Add sits the same
		// distance to its right.
		int x = (dialogWidth - LayoutMetrics.buttonWidth) / 2;
		int buttonsStart = x - LayoutMetrics.buttonWidth - LayoutMetrics.gap;
		
		// "单元格引用位置" 输入框之后的位置
		int comboX = refWidth + LayoutMetrics.gap;

		// 按钮所在行
	    int statusY = 2 * LayoutMetrics.rowHeight + LayoutMetrics.gap;
	    
	        // Must run before the components below are created, since they are built from refText,
	        // valueText and opIndex.
	        loadFromRule();
		//源引用
	    refRange = new ERange(refText, refWidth, 48);
	    refRange.added(this.panel, 0, 0, new ELabel("单元格引用位置", 'R'), -1, this);

	    valueRange = new ERange(valueText, 
	    		refWidth, 
	    		48);
	    valueRange.added(this.panel, 
	    		comboX + LayoutMetrics.comboWidth + LayoutMetrics.gap, 0, 
	    		new ELabel("约束值(C):", 'C'), -1, this);
	    
		// 约束关系符 <=, =, >= ...
	    operatorBox = new EComboBox(new String[] {"<=", "=", ">=", "int","bin"},
								   	LayoutMetrics.comboWidth);
	    // The operator sits on the second row, in the column between the two range fields. Its
	    // item index is the constraint's mode, so the list order ties each item to a mode.
	    operatorBox.added(this.panel, comboX, LayoutMetrics.rowHeight);
        operatorBox.setSelectedIndex(opIndex);
        // The listener is added after the preset selection, so loading an existing int or bin
        // constraint does not overwrite its value text.
        operatorBox.addItemListener(this);
      
        //确定取消按扭
		ok = new EButton("确定", this.panel, buttonsStart, statusY, this);
		ok.addActionListener(this);
		ok.setFocusable(true);
		cancel = new EButton("取消", this.panel, x, statusY, this);
        
        addButton = new EButton("添加(A)", 'A', this.panel, x + LayoutMetrics.gap + LayoutMetrics.buttonWidth, statusY, this);
        addButton.addActionListener(this);
        
		this.savedBounds =init(this.savedBounds, dialogWidth, dialogHeight + 3);
	}

	//获得现存的约束关系，左值，比较符，右值
	public void loadFromRule() {		        
		if (adding) {
			opIndex = 0; // <= 符号
			refText = "";
			valueText = "";
		} 
		else { // !adding， 改变约束，即当前选中的约束
			// then fill in components with existing values of ChangeConstraint
			index = owner.getSelectedConstraintIndex();
			Constraint c = (Constraint) constraints.constraints
					.get(index);
			refText = constraints.formatRange(c.getSource());
			opIndex = c.getMode(); // 左值的关系符，如< =等
			valueText = constraints.formatRhs(c); // 右值
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();

		// add a constraint rule:
		if (src == addButton) {
			if (validateAndApply()) {// 把约束关系加入约束管理器
				// and then clear the input componements for a new ChangeConstraint ： 清空各输入框，准备录入新的约束
				refRange.setText(""); // 清空左值输入框
				valueRange.setText(""); // 清空右值输入框
				operatorBox.setSelectedIndex(0); // 关系符设置默认值
			}
		} else if (src == ok) {
			if (validateAndApply()) {// 如果验证通过
				// Hides the dialog and then brings the owner back.
				setVisible(false);
				owner.show();
			}
		}
	}
	
	// 为约束关系，设置左值、关系符，并把约束关系添加入约束管理器
	private boolean validateAndApply() {
		int status = 0;
		String ref = refRange.getText();
		// 关系符的最新状态
		opIndex = operatorBox.getSelectedIndex();
		String value = valueRange.getText();		
		// 把页面录入的约束信息，整理到约束管理器中的待确定约束 pendingConstraint 属性中
		status = constraints.parseConstraint(ref, opIndex, value);
		
		// 不同的情况下，对话框中应该显示不同的提示信息
		switch (status){
		// Codes 10, 13 and 14 focus the reference field, and codes 11 and 12 focus the value
		// field; any other status counts as valid input.
		case 10:
			MessageBox.show("q11356");
			refRange.editor.requestFocus();
			return false;
		case 11:
			MessageBox.show("q11357");
			valueRange.editor.requestFocus();
			return false;
		case 12:
			MessageBox.show("q11358");
			valueRange.editor.requestFocus();
			return false;
		case 13:
			MessageBox.show("q11359");
			refRange.editor.requestFocus();
			return false;
		case 14:
			MessageBox.show("q11360");
			refRange.editor.requestFocus();
			return false;
		default: // 合法输入
			break;
		}

		// Cloned so the owner receives its own copy rather than the model's pendingConstraint
		// object.
		Constraint c = (Constraint) constraints.pendingConstraint.clone();

		//Add new constraint if created.Otherwise,update the
		// constraint under selection and change the state.
		if (adding) {
			
			owner.addConstraint(c);
		} 
		else {
			owner.replaceConstraint(c);
			// After one replace the dialog switches to adding, so a following Add inserts a new
			// constraint instead of replacing the selection again.
			adding = true;
		}

		return true;
	}

	@Override
	protected void extraAction() {
		// Brings the owner back, as OK does.
		this.owner.show();
	}

	// 用户可以选择 整数(int)、二进制(bin)
	// 若选中【整数】，对应的约束值显示为 ‘整数’(无引号) 
	// 若选中【二进制】，对应的约束值显示为 ‘二进制’(无引号)
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only indices 3 and 4 rewrite the value text; choosing 0 to 2 leaves whatever text was
		// there, including an earlier placeholder.
		int index = operatorBox.getSelectedIndex();
		if (index==3){
			valueRange.setText("整数");
		} 
		else if (index==4){
			valueRange.setText("二进制");
		}
	}

}
