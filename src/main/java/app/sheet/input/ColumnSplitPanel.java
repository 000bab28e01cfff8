/*
 * Builds the wizard panel that splits text by character class: three check boxes choose which
 * classes break columns, and a scrollable ListPreviewPanel shows the result. Each box change
 * records its state in a boolean, pushes the three flags into the TextWrapper, re-splits with
 * splitByCharClass and refreshes the scrollbar state and preview. Vertical scrolling snaps to
 * whole rows, lays out the model from the new first row and re-splits with the same three flags,
 * so those booleans must stay in step with the boxes.
 */
package app.sheet.input;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import ui.LayoutMetrics;
import ui.layout.LayoutConstants;

/**
 * 按文本类型分列的面板
 */
public class ColumnSplitPanel extends JPanel implements AdjustmentListener,
		ActionListener, ItemListener {
	
	private static final long serialVersionUID = 1L;

	private TextWrapper model;
	
	private FontMetrics fm;
	
	//-------------
	private ELabel hintLabel;
	
	private ETitle fillT;
	
	private ListPreviewPanel tl;
	
	private JScrollBar bar_h ;//水平方向上滚动条
    private JScrollBar bar_v ;// 垂直方向上滚动条
    
    /**
     * Compared against the model's minimum width to decide whether horizontal scrolling is
     * enabled.
     */
    private int columnW;// 列的宽度
    
    private JScrollPane pane ;
    
    private LineNumberPanel lt;//行号
	
    private ETitle previewT;
    
    /**分隔符 中文*/
    private ECheckBox check;
    /**分隔符 英文*/
    private ECheckBox checkX;
    /**数字 分隔符*/
    private ECheckBox checkN;
    /**中文 选中情况*/
    private boolean selectChineseState;
    /**英文 选中情况*/
    private boolean selectXState;
    /**数字 选中情况*/
    private boolean selectNState;
    public ColumnSplitPanel(TextWrapper source, String range, DialogHost d) {
		super(null);
		model = source;
		//############### 设置 ########################
		model.setNumberBreakEnabled(false);//中文分隔符
		model.setSymbolBreakEnabled(false);//英文 分隔符
		model.setPunctBreakEnabled(false);//数字 分隔符
		//##########################################
		setOpaque(false);
		setPreferredSize(new Dimension(LayoutConstants.panelWidth, LayoutConstants.panelHeight));
		this.fm =  getFontMetrics(UIConstants.FONT);
        hintLabel = new ELabel("\u8bf7\u9009\u62e9\u5206\u5217\u65b9\u5f0f");
		
		// 陈述语句
		int hy = LayoutConstants.topGap + LayoutMetrics.smallPad+10;
		// The check box row sits one row below the title at hy.
		int cy = hy + LayoutMetrics.rowHeight;
		int fw = 0;
		int ct = EBeanUtilities.getTextWidth("\u4e2d\u6587(S)", UIConstants.FONT, 0, 0);
		int ncheckww = ct+LayoutConstants.textGap;
		int wordNW = EBeanUtilities.getTextWidth("\u6570\u5b57(U)", UIConstants.FONT, 0, 0)+LayoutConstants.textGap;//数字所在的宽度
		// The boxes are laid out left to right: Chinese at leftIndent, numbers after the Chinese
		// text width plus textGap, English after the number text width plus textGap.
		int ww_spa = LayoutConstants.leftIndent+ncheckww;//数字复选框的x坐标
		int checkW_x=ww_spa+wordNW;
		
		
		
		hintLabel.added(this, fw,0);
		
		// 陈述语句
		fillT = new ETitle("\u8bf7\u9009\u62e9\u9700\u8981\u5206\u5217\u7684\u6587\u672c\u7c7b\u578b:", LayoutConstants.panelWidth);
		fillT.added(this, fw, hy);
		
		//中文复选框
		check = new ECheckBox("\u4e2d\u6587(S)",false,'S',d,this);
		check.added(this, LayoutConstants.leftIndent, cy);
		
		// 数字复选框
		checkN = new ECheckBox("\u6570\u5b57(U)",false,'U',d,this);
		checkN.added(this, ww_spa, cy);
		
		//英文 复选框
		checkX = new ECheckBox("\u82f1\u6587(E)",false,'E',d,this);
		checkX.added(this, checkW_x, cy);

		tl = new ListPreviewPanel(model);
		pane = EBeanUtilities.getPane(tl, 16);
		pane.setRowHeaderView(lt);		
		// The preview title sits above the preview area with previewGap below it; the pane starts
		// one row plus that gap lower and is trimmed by trimHeight.
		int ptd = LayoutConstants.panelHeight - LayoutConstants.previewHeight- LayoutMetrics.rowHeight-LayoutConstants.previewGap;
		int ttd2 = ptd+LayoutMetrics.rowHeight+LayoutConstants.previewGap; 
		ELabel.add(this, pane, fw, ttd2, LayoutConstants.panelWidth, LayoutConstants.previewHeight-LayoutMetrics.trimHeight);
		
		//预览
		previewT = new ETitle("\u9884\u89c8", LayoutConstants.panelWidth);
		previewT.added(this, fw, ptd);
		
		bar_h = pane.getHorizontalScrollBar();
	    bar_v = pane.getVerticalScrollBar();
	    bar_h.setUnitIncrement(fm.stringWidth("M"));
	    bar_v.setUnitIncrement(LayoutConstants.lineHeight);
	    // Only the vertical bar is listened to; horizontal scrolling needs no re-split.
	    bar_v.addAdjustmentListener(this);

	}
    
   /**
    * 选中项目的响应事件
    */
	public void itemStateChanged(ItemEvent e) {
	        
	}

    /**
     * 复选框的响应，按选中的文本类型重新分列
     */
    public void actionPerformed(ActionEvent e) {
    	Object o = e.getSource();
		// Events without a source are ignored.
		if (o == null) return;
		//==========
		if(o ==check){//中文
			if(check.isSelected()){
		    	selectChineseState = true;
			} else{
				selectChineseState = false;
			}
		}
		if(o ==checkX){//英文
			if(checkX.isSelected()){
			    selectXState = true;
			}else {
				selectXState = false;
			}
		}
		if(o == checkN){//数字
			if(checkN.isSelected()){
			   selectNState =true;
			}else  {
				selectNState =false;
			}
		}
		
		// The Chinese state goes to setNumberBreakEnabled, English to setSymbolBreakEnabled and
		// numbers to setPunctBreakEnabled, then the split uses the same three values in that
		// order.
		model.setNumberBreakEnabled(selectChineseState);
		model.setSymbolBreakEnabled(selectXState);
		model.setPunctBreakEnabled(selectNState);
		
		model.splitByCharClass(selectChineseState, selectXState, 
				selectNState);
		updateScrollState();//当分列的结果返回时，更新对应的组件的样式，同时重绘

	}
    
    /**
     * 主要响应滚动条的滚动事件
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
		// 滚动位置对齐到整行
		int v = e.getValue();
		// Snaps up to a whole row pitch of rowHeight plus DPIAdjust(4): with rowHeight 20 and an
		// adjust of 4 the pitch is 24, so value 30 becomes 48.
		int m = (v/(LayoutMetrics.rowHeight+UIConstants.DPIAdjust(4))+1)*(LayoutMetrics.rowHeight+UIConstants.DPIAdjust(4));
		int n = v%(LayoutMetrics.rowHeight+UIConstants.DPIAdjust(4));
		JScrollBar b = (JScrollBar)e.getAdjustable();
		if (n!=0) {
			b.setValue(m);
		}
		v = b.getValue(); // 获取滚动条的当前值
		// First visible row: the bar value divided by rowHeight plus 4.
		int w = v/(LayoutMetrics.rowHeight+4);
		model.layoutRows(w);
		//针对修改后的 model 重新分列
		model.splitByCharClass(selectChineseState, selectXState, 
				selectNState);
		updateScrollState();
		     tl.repaint();    // 重绘数据部分

	}
    
    /**
     * 设置 滚动条的状态 以及重绘
     */
    protected void updateScrollState(){
    	
    	// Horizontal scrolling is enabled only when the split content is wider than columnW; the
    	// preview is then revealed and the panel repainted.
    	if(bar_h != null){
    		if(model.getMinWidth()<=columnW){
				bar_h.setEnabled(false);
			}else {
				bar_h.setEnabled(true);
			}
			tl.reveal();
			this.repaint();
    	}

    }
    
    /**
     * 按垂直滚动条的位置设置显示的首行
     */
    protected void scrollGridToRow(){
    	// First row is the bar value divided by its unit increment, one line height.
    	model.layoutRows(bar_v.getValue()/bar_v.getUnitIncrement());
    }
}
