/*
 * A modal-style dialog that edits a depth value in 磅 with a spinner and returns it from
 * chooseDepth. Float.MAX_VALUE stands for a blank value both when the dialog opens and when OK is
 * pressed with an empty editor; a caller checks isConfirmed to tell OK apart from closing.
 */
package app.align;

import ui.LayoutMetrics;
import app.ui.dialog.DialogSize;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/***********************
 * “自定义深度”对话框
 ***********************/
public class DepthDialog extends EDialog implements ActionListener, ChangeListener {
	private ELabel depthLabel;					// 输入深度值的标签
	private ESpinner depthSpinner;				// 输入深度值的文本框
	/**
	 * Float.MAX_VALUE marks a blank or unset depth.
	 */
	private float depth = Float.MAX_VALUE;		// 深度值
	/**
	 * Static, so the saved dialog state is passed into init and stored again by every instance.
	 */
	private static int savedState;				// 保存对话框弹出时的形状
	
	private boolean confirmed;					// 确认标记，若点击确定为true，否则为false
	
	public DepthDialog(Frame frame, boolean flag)
	{
		super(frame, flag);
		buildUi();
	}
	
	/*
	 * 构建对话框(non-Javadoc)
	 */
	private void buildUi() {
		setTitle("自定义深度");
		depthLabel = new ELabel("输入深度值(D):", 'D');
		depthLabel.added(panel,0,0);
		depthSpinner = new ESpinner(0.0,1.0,DialogSize.width-LayoutMetrics.BUTTON_WIDTH,2,"磅",this);
		// Accepted input runs from -600 to 9600.
		depthSpinner.setLimit(-600.0, 9600.0, true, false, 0.0);
		depthSpinner.enableCheck();
		depthSpinner.enableBlank();
		depthSpinner.added(panel,0,LayoutMetrics.ROW_HEIGHT+LayoutMetrics.ROW_GAP,null,-1,this);
		depthLabel.setLabelFor(depthSpinner);
		
		ok = new EButton("确定",panel,DialogSize.width-2*LayoutMetrics.BUTTON_WIDTH-2*LayoutMetrics.BUTTON_GAP,DialogSize.height-LayoutMetrics.ROW_HEIGHT-LayoutMetrics.BOTTOM_GAP,this);
		ok.addActionListener(this);
		cancel = new EButton("取消",panel,DialogSize.width-LayoutMetrics.BUTTON_WIDTH-LayoutMetrics.BUTTON_GAP,ok.getY(),this);		
		savedState = init(savedState,DialogSize.width,DialogSize.height);		
	}
	
	/**
	 * 设置深度值并显示对话框
	 * @param depth the depth to set	
	 */
	public float chooseDepth(float depth) {
		this.depth = depth;
		if (this.depth != Float.MAX_VALUE) {
			// Float.MIN_VALUE opens with a default of 36 in place of the value.
			if (depth == Float.MIN_VALUE) {
				depthSpinner.setValue(36.0F);
			} else {
				depthSpinner.setValue(this.depth);
			}
		} else {
			depthSpinner.setValue(null);
		}
		show();
		// Returns what depth holds after show: the OK value, or the value passed in when OK was
		// not pressed.
		return this.depth;
	}

	
	/************************* 实现监听方法 ***********************************/
	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		e.getSource();
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == ok) {
			confirmed = true;
			// An empty editor gives back the blank marker instead of a number.
			if(depthSpinner.getEditor().getText().trim().equals("")) {
				depth = Float.MAX_VALUE;
			} else {
				depth = (float) depthSpinner.getValue();
			}
			
			close();
		} else {
			confirmed = false;
		}
	}
	
	/**
	 * 确认标记，若点击确定为true，否则为false
	 * @return the confirmed
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	@Override
	public void extraAction() {
		ok.removeActionListener(this);
		depthLabel = null;
		depthSpinner = null;
	}
}
