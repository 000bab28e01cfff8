/*
 * Builds the third step of a fixed-width column split wizard: a panel where the user picks a data
 * format for the columns selected in the preview, the decimal and thousands separators and,
 * optionally, a target range. The constructor lays out the statement labels, the four-button
 * format group, the separator combos and a scrollable preview whose column header holds one
 * TextButton per column. rebuildColumns recreates those buttons from the TextWrapper's column
 * edges and per-column format codes. A radio or date-order change flows through selected into
 * setColumnNumbeFormat, which writes a code for every selected column back into the model.
 * Vertical scrolling re-splits the visible rows and rebuilds the header, while horizontal
 * scrolling shifts the header button text; releaseResources detaches listeners and drops
 * references.
 */
package app.sheet.input;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import ui.LayoutMetrics;
import ui.layout.LayoutConstants;

/**
 * 固定列分列 -- 第3步 设置 列数据格式
 */
public class ColumnFormatPanel extends JPanel implements ActionListener,
		EButtonGroupListener,AdjustmentListener,MouseListener {

	
	//--------------
	private TextWrapper model;
	
	/**
	 * True from construction until the first rebuildColumns finishes; isLoading exposes it to
	 * callers.
	 */
	private boolean loading;
	//----------
	
	private final int innerWidth;
	
    private final int headH;//标题高度，对应整体的 高度
    
    /**
     * Holds each column's right edge in pixels, counted from the left, so column i spans
     * width[i-1] to width[i]; rebuildColumns derives button widths and x positions from the
     * differences.
     */
    private int[] width;  //针对整体的 宽度
    
    /**
     * One header button per column, indexed like the model's columns and the SelectionPanel's
     * selection flags; it stays empty until rebuildColumns runs.
     */
    private TextButton [] headC; //标题的 列按钮
    
    private JScrollBar bar_h ;//水平方向上滚动条
    private JScrollBar bar_v ;// 垂直方向上滚动条
    
    JScrollPane pane ;
    //---------------------
	private EPanel th;//标题panel
    private EPanel pl;//设置数据格式 panel
    private EPanel typePanel;//数值格式 panel

    private ETitle tt;// 预览
    private ELabel ll ; //第三步陈述语句
    private ELabel l2 ;//数据类型的陈述语句
    private ELabel l3 ;//注意语句
    private ELabel lc ;//小数位符号
    private ELabel lca ;//千分位符号
    private ELabel la ;// 目标区域
    //--------------
	private ERadioButton yb;//常规 radiobutton
    private ERadioButton zb;//文本 radiobutton
    private ERadioButton db;//日期 radiobutton
    private ERadioButton mb;//跳过 radiobutton
    private EButtonGroup bg;//四个radioButton的组合
    //-------------
    private EComboBox    comb; //日期 的选择
	private SelectionPanel fl; // 内容面板
	private DialogHost dialog;//分列向导对话框
	
	/**
	 * Created only when refSheet is false, so it stays null otherwise.
	 */
	ERange targetRange ;// 目标区域
	//--------
	EButton resetButton;//重新设置
	// 设置数值格式
	EComboBox b2;// 小数点
	EComboBox b3 ;// 千分位
	
	/**
	 * 分列向导对话框构造函数
	 */
	public ColumnFormatPanel(TextWrapper source, String range,boolean refSheet, DialogHost d) {
	    super(null);
		model =source;
		width = source.getColumnWidths();
		this.dialog = d;
		setOpaque(false);
		setPreferredSize(new Dimension(LayoutConstants.panelWidth, LayoutConstants.panelHeight)); //======= 布局
	    this.headH = LayoutConstants.headerHeight;//======== 标题高度
	    this.innerWidth = LayoutConstants.panelWidth -LayoutConstants.scrollbarSize; //========== 固定宽度为 标题和内容等宽 
	    FontMetrics fm = getFontMetrics(UIConstants.FONT);
 	   loading = true;
       //取标签标注的 最大宽度
	   int sumsL1 = 0 ;
	   String l1 ="\u76ee\u6807\u533a\u57df(N):";
	   sumsL1 = fm.stringWidth(l1) ; //================== 目标区域(N):
	   String decimalText = "\u5c0f\u6570\u4f4d\u5206\u9694\u7b26(L):";// =============== 小数点
	   String thousandsText = "\u5343\u5206\u4f4d\u5206\u9694\u7b26(H):";// =========================千分位
	   int L2W = fm.stringWidth(decimalText);//小数点的长度
	   int L3W = fm.stringWidth(thousandsText);//千分位的长度
      //取标签标注的 最大宽度
	   int L4W = L2W > L3W ? L2W : L3W ;
	   int mtlc = 0;//目标区域标签长度
	   // Width left for the target range field after its label; the field gets this minus one gap.
	   int mtf = LayoutConstants.symbolWidth  -  sumsL1;//目标区域 长度为符号面板的宽度-lat的长度
	   // X of the reset button: past the indent, the label column and the combo, plus half of what
	   // remains of the symbol panel. E.g. symbolWidth 200, L4W 80, comboWidth 60, labelSpacing 4,
	   // labelIndent 6 gives 146 + 50/2 = 171.
	   int x_n = mtlc + LayoutConstants.labelIndent + L4W + LayoutConstants.comboWidth+(LayoutConstants.symbolWidth - L4W  - LayoutConstants.comboWidth-LayoutMetrics.labelSpacing- LayoutConstants.labelIndent )/2;
	   //********* 重新设置放在符号设置面上的 中间位置
	   int datec = LayoutConstants.labelIndent
           +LayoutConstants.formatWidth/3;
	   // The symbol panel sits right of the format panel, one gap apart, both at y3 below the two
	   // statement lines.
	   int x3 = LayoutConstants.formatWidth+ LayoutConstants.gap; //数值格式 面板的 左上角 的x ，y 坐标 确定了位置
	   int y3 = LayoutConstants.topGap +LayoutMetrics.rowHeight;
	   int y5 = y3+LayoutConstants.symbolHeight; // range 面板的 左上角 的x ，y 坐标
	   // The preview title sits one row above the preview area at the bottom of the panel; ttd2
	   // places the pane directly under that title.
	   int tbb = LayoutConstants.panelHeight-LayoutConstants.previewHeight-LayoutMetrics.rowHeight; 
	   int ttd2 =tbb + LayoutMetrics.rowHeight;
	   // --------------------------------------------------------------------------------
	   //数据格式面板中各按钮的y坐标
	   int rby_n = LayoutMetrics.rowHeight;// 常规按钮的 y 坐标
	   // Each radio row is one cellGap plus rowSpacing below the previous one, starting from the
	   // first row.
	   int y_n = LayoutMetrics.rowHeight + LayoutMetrics.cellGap +LayoutConstants.rowSpacing;
	   int ay_n = y_n+LayoutMetrics.cellGap+LayoutConstants.rowSpacing;
	   int may_n = ay_n+LayoutMetrics.cellGap+LayoutConstants.rowSpacing;
	   // *************** symbolPanel位置变化的 初始值 ***************
	   int st = LayoutMetrics.rowHeight;
	   //symbolPanel中各组件的Y坐标，按面板剩余高度均分间距
	   int characters_n = (LayoutConstants.symbolHeight  - 4*LayoutMetrics.rowHeight)>= 0 ?
			   (LayoutConstants.symbolHeight - 4*LayoutMetrics.rowHeight)/2 : 0 ;
	   // With characters_n as half the spare height, e.g. symbolHeight 120 and rowHeight 20 give
	   // characters_n 20, A_n 60, B_n 90 and C_n 30; C_n does not depend on st.
	   int A_n = st + LayoutMetrics.rowHeight+characters_n;
	   int B_n = A_n + LayoutMetrics.rowHeight +characters_n/2;
	   int C_n = 2 * LayoutMetrics.rowHeight -characters_n/2;
	  //-----------
	   JPanel L1 = new JPanel();
	   Border b1 = BorderFactory.createMatteBorder(0, 1, 0, 0, Color.black);
	   L1.setBorder(b1);
	   // -----------------------------------------------------
	    //第三步陈述语句
	   ll = new ELabel("\u672c\u6b65\u9aa4\u8bbe\u7f6e\u6587\u672c\u7684\u6bcf\u5217\u6570\u636e\u683c\u5f0f\uff0c\u4ee5\u53ca\u5b58\u653e\u7684\u76ee\u6807\u5730\u5740\u3002");
	   ll.added(this, 0, 0);
	   //陈述语句2
	   l2 = new ELabel("\u201c\u5e38\u89c4\u201d\u6570\u636e\u683c\u5f0f\u5c06\u6570\u503c\u8f6c\u5316\u6210\u6570\u5b57\uff0c\u65e5\u671f\u503c\u4f1a\u8f6c\u5316\u6210\u65e5\u671f\uff0c\u5176\u4f59\u6570\u636e\u5219\u8f6c\u5316\u6210\u6587\u672c\u3002");
	   l2.added(this, 0, LayoutConstants.topGap);
	   //数据格式面板
	   pl = new EPanel("\u6570\u636e\u683c\u5f0f", LayoutConstants.formatWidth, LayoutConstants.formatHeight);
	   EBeanUtilities.added(pl,this,0,y3,LayoutConstants.formatWidth,LayoutConstants.formatHeight);
	   yb = new ERadioButton(" \u5e38\u89c4(G)", true, 'G'); //常规
	   yb.added(pl,LayoutConstants.labelIndent, rby_n);
	   zb = new ERadioButton(" \u6587\u672c(X)", false, 'x'); //文本
	   zb.added(pl, LayoutConstants.labelIndent, y_n);
	   // 设置 日期 按钮和 下拉表
	   db = new ERadioButton(" \u65e5\u671f(A):", false, 'a'); 
	   db.added(pl, LayoutConstants.labelIndent, ay_n);
	   int datew = fm.stringWidth("\u6708\u65e5\u5e74")*5/3; //下拉列表 宽度
	   // Six date orders; index i of this list becomes format code 20+i in selected and is mapped
	   // back to the same label by setCellFormat.
	   comb = new EComboBox(new Object[]{"\u6708\u65e5\u5e74", "\u65e5\u6708\u5e74", "\u5e74\u6708\u65e5", "\u6708\u5e74\u65e5", "\u65e5\u5e74\u6708", "\u5e74\u65e5\u6708"}, datew); //下拉列表
	   comb.added(pl, datec,ay_n, null,0,d);
	   // Index 2 is the default order, which yields code 22.
	   comb.setSelectedIndex(2);
	   comb.setActionCommand("dateChoice");
	   // A change here reaches actionPerformed, which also switches the group to the date button.
	   comb.addActionListener(this);
       mb = new ERadioButton(" \u8df3\u8fc7\uff08\u4e0d\u5bfc\u5165\u5217\uff09(K)", true, 'k');//跳过不导入列
	   mb.added(pl, LayoutConstants.labelIndent, may_n);
	   // The group reports changes to selected(bg, index); indices 0 to 3 follow this array order
	   // and match the codes handled there.
	   bg = new EButtonGroup(new ERadioButton[]{yb, zb, db, mb}, d, this);
	   bg.setSelectIndex(0);//默认状态是 常规
	   //==================
	   // 设置符号
	   typePanel = new EPanel("\u6570\u503c\u7b26\u53f7\u8bbe\u7f6e", LayoutConstants.symbolWidth, LayoutConstants.symbolHeight);
	   EBeanUtilities.added(typePanel,this,x3,y3,LayoutConstants.symbolWidth,LayoutConstants.symbolHeight);
	   //**************** 小数位分隔符 ==================
	   lc = new ELabel("\u5c0f\u6570\u4f4d\u5206\u9694\u7b26(L):", 'l');
	   b2 = new EComboBox(new String[]{".", ","}, LayoutConstants.comboWidth);
	   // The combo is placed L4W+5 to the right of its label, so both separator rows share one x.
	   b2.added(typePanel, LayoutConstants.labelIndent, st , lc, L4W+5, d );
	   //------------------------------------------------------------------------
	   lca = new ELabel("\u5343\u5206\u4f4d\u5206\u9694\u7b26(H):", 'h');
	   b3 = new EComboBox(new String[]{",", ".", " ", "'"}, LayoutConstants.comboWidth);
	   b3.added(typePanel, LayoutConstants.labelIndent, A_n, lca, L4W+5, d);
	   // 注意符号
	   l3 = new ELabel("\u6ce8\u610f: \u6570\u5b57\u5c06\u4f1a\u4ee5\u5df2\u89c4\u5b9a\u7684\u6570\u5b57\u8bbe\u7f6e\u663e\u793a\u3002");
	   l3.added(typePanel, LayoutConstants.labelIndent,B_n);
	   //重新设置按钮
	   resetButton = new EButton("\u91cd\u65b0\u8bbe\u7f6e(E)",'e',typePanel,x_n,C_n, d); 
	   resetButton.setActionCommand("resetButton");
	   resetButton.addActionListener(this);
	   //目标面板标签
	   if(!refSheet){
		   la = new ELabel("\u76ee\u6807\u533a\u57df(N):",'n');
		   targetRange =new ERange(range,mtf-LayoutConstants.gap, 65);
		   targetRange.added(this, x3, y5, la, sumsL1+ LayoutConstants.gap, d); 
	   }
	    //预览标签
	    tt = new ETitle("\u9884\u89c8",LayoutConstants.panelWidth);
	    tt.added(this, 0, tbb);
	    //列按钮
	    headC = new TextButton[0];
	    //创建内容面板
	    fl = new SelectionPanel(source, this);
	    //-------------------------
	    th = new EPanel("",source.getMinWidth(),LayoutConstants.headerHeight); //标题面板
		pane = EBeanUtilities.getPane(fl,26);
	    // The header panel sits in the column header viewport, so the buttons scroll horizontally
	    // with the preview but stay put vertically.
	    pane.setColumnHeaderView(th);
		pane.getColumnHeader().setOpaque(false);
	    bar_h = pane.getHorizontalScrollBar();
	    bar_v = pane.getVerticalScrollBar();
	    // A horizontal step is the width of one "M"; a vertical step is one line height, the unit
	    // adjustmentValueChanged snaps to and divides by.
	    bar_h.setUnitIncrement(fm.stringWidth("M"));
	    bar_v.setUnitIncrement(LayoutConstants.lineHeight);
	    if(source.getRowCount()<=4){
	    	bar_v.setEnabled(true);
	    }
	    // Both bars report to adjustmentValueChanged, which tells them apart by source.
	    bar_h.addAdjustmentListener(this);
	    bar_v.addAdjustmentListener(this);
	    EBeanUtilities.added(pane, this, 0, ttd2,LayoutConstants.panelWidth,LayoutConstants.previewHeight); //最后两个参数 控制 内容面板的大小
	}
	
	/**
	 * 设置  资源点击的 响应 
	 */
	 public void actionPerformed(ActionEvent e) {
	    	if (e == null) {
	    		return;
	    	}
	    	Object o = e.getSource();
			// Reset returns both separator combos to their first entries, "." for decimal and ","
			// for thousands.
			if(o ==resetButton){ // 重置按钮
				//恢复默认符号设置:小数位分隔符:“.”；千分位分隔符:“,”；
				b2.setSelectedIndex(0);
				b3.setSelectedIndex(0);
				
			}else if(o == comb){ // 日期下拉列表
				

	        	// Choosing a date order also selects the date button and applies the order to the
	        	// selected columns.
	        	selected(bg,2);//选择日期格式后，选中日期功能
			      
			}
	 }


	 /**
     * 选中4项radio项 对现有的列执行相应的操作
     * 
     * */
	 
	 public void selected(EButtonGroup bg_e, int code) {
    	//==================执行对本大列的操作情况====
      if(bg_e != bg){//判断是否是本大列
    	  return;
      }
      // 对应本列
      if(code==0){//选中项为常规 
    	  // Codes written per column are 0 general, 1 text, 3 skip and 20 to 25 for the date
    	  // orders.
    	  setColumnNumbeFormat("\u5e38\u89c4",0);

       }
       if(code==1){//选中项为文本
    	  setColumnNumbeFormat("\u6587\u672c",1);
       }
       if(code==2){//选中日期格式 ;选择不同格式的日期是根据下拉列表中的选项来定的
    	    // Checks the date button, which matters when this call comes from the combo rather
    	    // than from the group.
    	    bg_e.setSelectIndex(2);//其他三个取消  选定
    	    int position = comb.getSelectedIndex();// 下拉列表所处的位置
    	    int select = 0 ;
    	    String date_desc = "\u6708\u65e5\u5e74";
    	    // Combo index i gives code 20+i, e.g. index 4 gives 24 with its matching label.
    	    switch(position){
    	    case 0:
    	         date_desc="\u6708\u65e5\u5e74";
    	         select = 20;
    	         break;
    	    case 1:
    	    	 date_desc="\u65e5\u6708\u5e74";
    	         select = 21;
    	    	break;
    	    case 2:
    	    	 date_desc="\u5e74\u6708\u65e5";
    	    	select = 22;
  	           break;
    	    case 3:
    	    	 date_desc="\u6708\u5e74\u65e5";
    	    	select = 23;
  	           break;
    	    case 4:
    	    	 date_desc="\u65e5\u5e74\u6708";
    	    	select = 24;
  	           break;
    	    case 5:
    	    	 date_desc="\u5e74\u65e5\u6708";
    	    	select = 25;
  	           break;
    	    }
    	   //执行对本列的操作 
    	   setColumnNumbeFormat(date_desc, select);
    	   
       }
       if(code==3){//跳过
    	   setColumnNumbeFormat("\u8df3\u8fc7",3);
     	   
       }
    	   
    	
    }
    
    /**
     * 根据当前的列宽重建标题行的列按钮
     */

     protected void rebuildColumns() {
    	   // The header is at least as wide as the panel: e.g. minWidth 300 plus a 16 pixel
    	   // scrollbar is 316, so panelWidth 400 is used instead.
    	   int min = model.getMinWidth()+LayoutConstants.scrollbarSize;
          if(min<LayoutConstants.panelWidth){
        	  min = LayoutConstants.panelWidth;
          }
    	   width = model.getColumnWidths();
    	   th.removeAll();
    	   
    	   th.setPreferredSize(new Dimension(min, LayoutConstants.headerHeight));
    	  
    	   // Per-column format codes, the same array setColumnNumbeFormat writes to; they pick
    	   // each button's label.
    	   int[] ws = model.getColumnStarts();
    	   int co = width.length;
    	   headC= new TextButton[co];
    	   // 检查 SelectionPanel的选中项
    	   if(fl.getSelected().length != model.getColumnCount() )
    	   {
    		   // When the column count changed, the selection is reset so only the first column is
    		   // selected; this assumes at least one column.
    		   boolean[] ss = new boolean[model.getColumnCount()];
    		   ss[0] = true;
    		   fl.setSelected(ss);
    	   }
    	   // Resets the anchor when it points past the last column.
    	   if(fl.getAnchorIndex()>=co)
    	   {
    		   fl.setAnchorIndex(0);
    	   }
    	   
		    for (int i=0; i<co; i++) {
		    	int w;
		    	if (co==1) {
		    		// A single column spans the whole header width.
		    		w = min;
		    	}
		    	else if (i==0) {
		    		w = width[i];
		    	}
		    	else if (i==co-1) {
		    		
		    		// The last column stretches to the header's right edge: with edges {80, 150,
		    		// 210} and min 400 the buttons get 80, 70 and 400-150-1 = 249.
		    		w = min - width[i-1]-1;
		    	}
		    	else {
		    		if (i<width.length) {
		    			w = width[i] - width[i-1];	
		    		}
		    		else {
		    			continue;
		    		}
		    		
		    	}
		    	
		    	 headC[i] = new TextButton(w, LayoutConstants.headerHeight, "\u5e38\u89c4");
		    	 //按照列格式代码，设置标题行的每一列的值
				setCellFormat(headC[i],ws[i]);

		    	// A press on any header button reaches mousePressed, which applies the preview
		    	// selection.
		    	headC[i].addMouseListener(this);
		    	if (i==0) {
		    		// The first button starts at x 1 and is one pixel wider than its column; later
		    		// buttons start one pixel past the previous edge and are two pixels wider, so
		    		// neighbours overlap slightly.
		    		EBeanUtilities.added(headC[i], th, 1, 0, w+1, LayoutConstants.headerHeight);
		    	}
		    	else {
		    		EBeanUtilities.added(headC[i], th, width[i-1]+1, 0, w+2, LayoutConstants.headerHeight);
		    		
		    	}
		    	
		    }
		    // Resizes the preview to the new columns, ends the loading state and repaints the
		    // whole dialog.
		    fl.resize(); 
		    loading = false;
		    dialog.repaint();
		    
    } 
    
    /**
     * 设置第3步列数据格式的方法
     * @param format 显示的格式名称
     * @param code 列数据格式的代码
     */
    private void setColumnNumbeFormat(String format, int code) {
    	// The loop runs over the selection flags and indexes headC and the code array with the
    	// same i, so their lengths must match, as rebuildColumns keeps them.
    	boolean bt[] = fl.getSelected();
    	int ws[] = model.getColumnStarts();
    	int b = bt.length;
    	
    	for (int i=0; i<b; i++) {
    		    if (bt[i]) { // 仅在选中状态下
	    			headC[i].setText(format);
	    			ws[i] = code;
	    		}
	    	}
    	// Writes the codes back so later rebuilds and the import see the new formats.
    	model.setColumnStarts(ws);
    }
    
    /**
     * 设置列文本的按钮显示值
     * @param b
     * @param value
     */
    private void setCellFormat(TextButton b, int value) {
        
    	switch (value) {
		case 0:
			b.setText("\u5e38\u89c4");
			break;
		case 1:
			b.setText("\u6587\u672c");
			break;
		case 3:
			b.setText("\u8df3\u8fc7");
			break;
		case 20:
			b.setText("\u6708\u65e5\u5e74");
			break;
		case 21:
			b.setText("\u65e5\u6708\u5e74");
			break;
		case 22:
			b.setText("\u5e74\u6708\u65e5");
			break;
		case 23:
			b.setText("\u6708\u5e74\u65e5");
			break;
		case 24:
			b.setText("\u65e5\u5e74\u6708");
			break;
		case 25:
			b.setText("\u5e74\u65e5\u6708");
			break;

		// Any unknown code is shown with the general label.
		default:
			b.setText("\u5e38\u89c4");
			break;
		}
	}
    
    protected ERange getTargetRange() {
    	return targetRange;
    }
    
    protected String getTargetText() {
    	return targetRange.getText();
    }
    
    protected void selectFormat(int index) {
    	bg.setSelectIndex(index);
    }
    
    protected void setDateOrder(int index) {
    	comb.setSelectedIndex(index);
    }
    
    /**
     * Returns the first character of the chosen entry; the thousands list includes a space and an
     * apostrophe.
     */
    protected char getDecimalSeparator() {
    	String c = (String)b2.getSelectedItem();
		return c.charAt(0);
    }
    
    protected char getThousandsSeparator() {
    	String c = (String)b3.getSelectedItem();
		return c.charAt(0);
    }
    
    protected void focusTargetEditor() {
    	targetRange.editor.requestFocus();
    }
    
    protected boolean isLoading() {
    	return loading;
    }
	
	//-------
    public void adjustmentValueChanged(AdjustmentEvent e) {
		Object o = e.getSource();
		
		// Snaps to whole lines by rounding up: with lineHeight 18 and value 40, n is 4 and the bar
		// is set to 54. That setValue fires this method again with the aligned value.
		if (o==bar_v) {  // 滚动位置对齐到整行
			int v = e.getValue();
			int m = (v/LayoutConstants.lineHeight+1)*LayoutConstants.lineHeight;
			int n = v%LayoutConstants.lineHeight;
			JScrollBar b = (JScrollBar)e.getAdjustable();
			if (n!=0) {
				b.setValue(m);
			}
			v = b.getValue();
			int u = b.getUnitIncrement();
			// The first visible row is the bar value divided by the unit increment, one line
			// height.
			int w = v/u;
			model.layoutRows(w);  // 传递当前要显示的最前面的行数
			//重新分列
			boolean d = false;
			// Re-splits the rows with each split mode flagged on the model; if none is flagged,
			// the input panel's split method chooses: 0 recomputes columns, anything else relays
			// out.
			if (model.delimiterSplit) {
				model.splitByDelimiters(model.getSeparators(), model.isWordBreakEnabled(), model.isAsciiBreakEnabled());
				d = true;
			}
			if (model.sequentialSplit) {
			    
				model.splitByCharClass(model.isNumberBreakEnabled(), model.isSymbolBreakEnabled(), model.isPunctBreakEnabled());
				d = true;
			}
			if (model.bracketAware) {
				model.computeColumns();
				d = true;
			}
			if (model.unsplittable) {
				model.relayout();
				d = true;
			}
			if (!d) {
				int t = dialog.getInputPanel().getSplitMethod();
				if (t==0) {
					model.computeColumns();
				}
				else {
					model.relayout();
				}				
			}
			
			// The split can change the column count and edges, so the header buttons are rebuilt.
			rebuildColumns();
			fl.repaint();
		}
		else if (o==bar_h) {
			int x = e.getValue();
			int b = headC.length;
			int n = 0;
			int m = 0;
			if (b==0) {
				return;
			}
			// Walks the buttons adding up widths; the one containing the scroll x gets offset x
			// minus its start, the rest 0. With widths 80 and 70 and x 100, the second button gets
			// offset 20.
			for (int i=0; i<b; i++) {
				m += headC[i].getWidth();
				if (x>=n && x<m) {
					headC[i].setOffset(x-n);
					th.revalidate();
					th.repaint();
					pane.repaint();
				} else {
				    headC[i].setOffset(0);
				}
				n = m;
				
			}
		}
		
	}
    public void mouseReleased(MouseEvent e) {
    	
    }
    
    /**
     * 列按钮的鼠标响应
     */
    public void mousePressed(MouseEvent e) {
    	int m = e.getModifiers();
    	
    	// Only presses whose modifier flags include bit 16 go on.
    	if ((m&16)==0) {
    		return;
    	}
    	
    	Object o = e.getSource();
    	int b = headC.length;
    	if (b==0) {
    		return;
    	}
    	for (int i=0; i<b; i++) {
    		
    		// The loop only confirms the source is a header button; the selection itself comes
    		// from the preview panel.
    		if (o==headC[i]) {
    			fl.applySelection();
    			break;
    		}
    	}
    	
    }
    
   public void mouseExited(MouseEvent e) {
	   
   }
   
 public void mouseEntered(MouseEvent e) {
	   
   }
 
  public void mouseClicked(MouseEvent e) {
	   
   }
   
   /**
    * 应用向下滚动的结果
    * */
   protected void applyVerticalScroll() {
	   
	   // Lays out rows from the first visible row as in adjustmentValueChanged, without
	   // re-splitting or rebuilding the header.
	   model.layoutRows(bar_v.getValue()/bar_v.getUnitIncrement());
   }
   /**
    * 数据对象释放模型资源
    * */
   protected void releaseResources() {
	   // Empties the panel and drops its parts; no other method may be called afterwards, since
	   // most of them dereference these fields.
	   removeAll(); 	   
	   bar_h.addAdjustmentListener(null);
	   bar_v.addAdjustmentListener(null);
	   bar_h = null;
       bar_v = null;
       pane = null;
       th = null;
       pl = null;
       typePanel  = null;// 数值格式 panel

       tt = null;// 预览
       ll = null ; //第三步陈述语句
       l2 = null ;//数据类型的陈述语句
       l3 = null ;//注意语句
       lc = null ;//小数位符号
       lca = null ;//千分位符号
       la = null ;// 目标区域
       //--------------
   	   yb = null;//常规 radiobutton
    	zb = null ;//文本 radiobutton
    	db= null ; //日期 radiobutton
    	mb= null; //跳过 radiobutton
   	    bg.addEButtonGroupListener(null);
   	    bg =  null;//四个radioButton的组合
    	comb.addActionListener(null); ;
   		comb= null;    //日期 的选择
   		// Detaches the preview panel before the reference is dropped.
   		fl.detach();
   		fl = null; // 内容面板
   		dialog= null;//分列向导对话框 
   	    
   		// Checked because the target range exists only when refSheet was false.
   		if(targetRange != null){
   			targetRange.clearReference();
   			targetRange = null;
   		}
   		resetButton.addActionListener(null); ;
   		resetButton = null;
   		
   		b2 =null;// 小数点
   		b3 = null ;// 千分位
   		headC = null;
   }
    
}
