/*
 * Shows a modal message dialog with an icon, the wrapped message text, a link label under the text
 * and one confirm button. showHyperErrorDialog picks a parent window, builds the components sized
 * to the measured text, and shows the dialog. Both the button and the link close it; the link
 * first opens an external address through ExternalLinks.
 */
package emo.ebeans;

import emo.ebeans.taskpane.ETPLabel;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.ComponentHelper;

import app.text.run.CellRange;
import app.hyperlink.dialog.ExternalLinks;

import ui.LayoutMetrics;

import ui.layout.metrics.v.FormMetrics;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HyperErrorDialog extends EDialog implements ActionListener {
	private HyperErrorDialog(Frame f) {
        super(f, true);
    }
	
	private HyperErrorDialog(Dialog f) {
        super(f, true);
    }
	
	/**
     * 根据给定的frame构造一个对话框
     */
    private static HyperErrorDialog getErrorDialog(Object frame) {
        // 获取当前对话框的父级
        if (frame == null) {
            frame = ComponentHelper.activeWindow;
            // Climbs out of dialogs that are hidden or have bit 0x100 set in dialogFlag, then
            // falls back to the context frame if no showing window remains.
            while (frame instanceof EDialog && ((((EDialog) frame).dialogFlag & 0x100) != 0 || !((Component) frame).isShowing())) {
                frame = ((Component) frame).getParent();
            }
            if (frame == null || !((Component) frame).isShowing()) {
                frame = AppContext2.findContext(null).getFrame();
            }
        }
        // A Dialog parent needs the Dialog constructor; anything else is used as a Frame, an
        // AppContext2 being replaced by its frame first.
        if (frame instanceof Dialog) {
            return new HyperErrorDialog((Dialog) frame);
        }
        if (frame instanceof AppContext2) {
            frame = ((AppContext2) frame).getFrame();
        }
        return new HyperErrorDialog((Frame) frame);
    }
    
    /**
     * 初始化对话框中的组件
     */
    private void initComponents(String textHyper) {
    	// 设置个标签
    	ELabel pictLab = new ELabel();
    	//正文
    	ETextArea logTA = new ETextArea();
    	//参数
    	logTA.setAutoScroll(false);
    	CellRange range = (CellRange) logTA.getEditor().getDocument().getRange();
    	int vertIdent;
    	
    	int width = getMinWidth(); 
    	range.setInset(FormMetrics.TEXT_INSET);
    	range.setHorizontalAlignment((short) 2);
    	range.setVerticalAlignment((short) 2);
    	
        /**
         * 设置正文属性
         */
    	logTA.setOpaque(false);
    	logTA.setEditable(false);
    	logTA.setFocusable(false);
    	logTA.setBorder(null);
    	logTA.setLineWrap(true);
        logTA.setText(textHyper);
        // Text is laid out before measuring, so the content size below reflects the wrapped
        // message.
        logTA.updateLayout();
        
        /**
         * 计算正文的大小
         */
		// 正文左边距
        vertIdent = FormMetrics.TEXT_LEFT;
        int logWidth = (int) (range.getContentWidth() + 0.5);
        width = logWidth < width ? width : logWidth;

		// 正文高度至少与图标一样高
        int logHeight = (int)range.getContentHeight();
        // Text shorter than the icon is padded to icon height; regret keeps the real height for
        // centring and for placing the link.
        boolean logHello = logHeight < LayoutMetrics.ICON_SIZE;
        int regret = logHeight;
        if (logHello) {
			logHeight = LayoutMetrics.ICON_SIZE;
		}

		// 计算窗口的大小
		int dialogWidth = width + FormMetrics.TEXT_LEFT + 16;// 正文宽度加左边距和右边留白
		int height = (logHeight + LayoutMetrics.TOP_MARGIN*3 + LayoutMetrics.BUTTON_AREA_HEIGHT); // 正文高度加上边距和按钮区域
		setButton(dialogWidth, height);
		
		/**
		 * 设置图片大小
		 */
        pictLab.setIcon(ImageLoader.getIcon(1063));//设置图标
        // The subtraction cancels getIconY's centring term, so iconTop starts at TOP_MARGIN;
        // padded short text is then pushed down by half the gap, e.g. icon 32 and text 20 add 6.
        int iconTop = getIconY(logHeight) - Math.abs(LayoutMetrics.ICON_SIZE - logHeight) / 2;
        if(logHello){
        	iconTop += (logHeight - regret) / 2;
    	}
        
        hyper = new ETPLabel("http://www.vendor.example/office/person.jsp",null,null);
        int hyperWidth = hyper.getPreferredSize().width;
        // The link is centred horizontally just below the real text height.
        EBeanUtilities.added(hyper, panel, (dialogWidth - hyperWidth) / 2, iconTop+regret, hyperWidth,hyper.getPreferredSize().height);
        hyper.addActionListener(this);

		// 添加正文TA
		EBeanUtilities.added(logTA, panel, vertIdent, iconTop, width, logHeight);
		// 添加图标
		EBeanUtilities.added(pictLab, panel, LayoutMetrics.LEFT_MARGIN, getIconY(logHeight), LayoutMetrics.ICON_SIZE, LayoutMetrics.ICON_SIZE);
		// 设置窗体尺寸
		init(-1, dialogWidth, height);
    }
    
    //对话框窗体的最小宽度
    private int getMinWidth() {
		return LayoutMetrics.MIN_WIDTH + 4 * LayoutMetrics.SPACING - FormMetrics.TEXT_LEFT;
	}
    
    /**
     * 得到图片在y坐标方向的偏移量
     */
    private int getIconY(int logHeight) {
        return Math.abs(logHeight - LayoutMetrics.ICON_SIZE) / 2 + LayoutMetrics.TOP_MARGIN;
    }
    
    
    /**
     * 初始化对话框的按钮
     * @param width 该对话框的宽度
     * @param height 该对话框的高度
     */
    private void setButton(int width, int height) {
        // Centred horizontally at the top of the button area along the bottom edge.
        ok = new EButton("\u786e\u5b9a", panel, width/2 - FormMetrics.HALF_BUTTON_WIDTH, height - LayoutMetrics.BUTTON_AREA_HEIGHT, this);
        ok.addActionListener(this);
        setDefaultFocus(ok);
    }
    
    private ETPLabel hyper;
   
    public void actionPerformed(ActionEvent evt) {
    	// Any other source, such as the button, only closes.
    	if(evt.getSource() == hyper){
    		ExternalLinks.openLink(AppContext2.findContext(null), "http://www.vendor.example/office/person.jsp");
    	}
    	close();
    }
    
    /**
     * 显示带超链接的错误提示对话框。
     */
    public static void showHyperErrorDialog(String message) {
    	HyperErrorDialog lmErrorDialog = getErrorDialog(null);
  		lmErrorDialog.setTitle("Example Office");
  		lmErrorDialog.initComponents(message);
  		// initComponents must run before show because it sets the dialog size.
  		lmErrorDialog.show();
    }
}
