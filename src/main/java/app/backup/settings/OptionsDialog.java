/*
 * Builds and shows a settings dialog with a single tab, chosen by a mode constant. Each
 * constructor stores its context, then buildUi creates the one panel for that mode, lays out the
 * OK and Cancel buttons and shows the dialog. Pressing OK goes through applyChanges, which has
 * that panel validate and save, refreshes the main window, marks the dialog confirmed and closes
 * it. When a DocumentController callback is given, it runs after that. Every cast of currentPanel
 * depends on mode, so the mode set at construction must match the panel built.
 */
package app.backup.settings;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.commonkit.spell.spelling.SpellCheckThread;
import emo.doors.Document2;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.file.print.PrintPanel;
import emo.system.AppContext2;

import app.doc.api.control.DocumentController;

import ui.LayoutMetrics;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * 选项对话框类
 */
public class OptionsDialog extends EDialog implements ActionListener
{

	/**
	 * Set to null in extraAction, together with the tab pane and the print job.
	 */
	private AppContext2 appContext;
	// 打印查看选项
	public static final int PRINT = 1;
	// 文件保存选项
	public static final int SAVE_OPTIONS = 2;
	// 修订选项
	public static final int EDIT = 3;
	// 拼写检查选项
	public static final int SPELL = 4;
	// 中文版式
	public static final int CHINESE = 5;
	// 文档安全属性
	public static final int SECURITY = 6;
	
	/**
	 * 回调对象
	 */
	DocumentController callback;

    private ETabbedPane              tabbedPane; // 选项卡面板
    /**
     * Holds the one panel built for the mode. applyChanges, actionPerformed and the security
     * accessors cast it to the class that matches mode, and it stays null when mode matches no
     * constant.
     */
    private JPanel                   currentPanel;  // 当前选中的面板
    /**
     * One of PRINT, SAVE_OPTIONS, EDIT, SPELL, CHINESE or SECURITY. It is fixed at construction
     * and checked again on OK to choose how the panel saves.
     */
    private int mode; // 选项对话框的模式
	// 调出选项对话框的视图，传给各选项页
    private int sourceId;
    /**
     * Static, so the value returned by init is shared by every instance and passed into the next
     * dialog's layout call.
     */
    private static int savedPosition; // 保存对话框的位置
    /**
     * Set only at the end of an applyChanges call that passes validation, and reported by isOK.
     */
    private boolean confirmed;
    /**
     * Passed to the security panel. Only the constructor that takes a document sets it; it is null
     * otherwise.
     */
    private Document2 document;
	// 与打印相关
	private PrintPanel printJob;

	/**
	 * 以对话框为父窗口建立选项对话框
	 * @param dialog 父窗口对象
	 * @param modal 选项对话框是否为模态
	 * @param type 选项对话框类型
	 * @param sourceId 调出选项对话框的视图
	 */
	public OptionsDialog (AppContext2 appContext, final Dialog dialog, final boolean modal, final int type,
			int sourceId)
	{
		// Fields are assigned before buildUi because buildUi builds the mode's panel from sourceId
		// and the other fields, then shows the dialog.
		super(dialog, modal);
		this.appContext = appContext;
		mode = type;
		this.sourceId = sourceId;
		buildUi();
	}

	/**
	 * 带文档对象的构造函数，文档对象用于安全性选项页。
	 * @param dialog
	 * @param modal
	 * @param type
	 * @param sourceId
	 * @param document
	 */
	public OptionsDialog (AppContext2 appContext, final Dialog dialog, final boolean modal, final int type,
			int sourceId, Document2 document) {
		super(dialog, modal);
		this.appContext = appContext;
		mode = type;
		this.sourceId = sourceId;
		this.document = document;
		buildUi();
	}

	/**
	 * 带回调对象的构造函数，点击确定按钮后执行回调方法。
	 * @param frame
	 * @param modal
	 * @param type
	 * @param sourceId
	 * @param callback
	 */
	public OptionsDialog (AppContext2 appContext, final Frame frame, final boolean modal, final int type,
			int sourceId, DocumentController callback) {
		super(frame, modal);
		this.appContext = appContext;
		mode = type;
		this.sourceId = sourceId;
		this.callback = callback;
		buildUi();
	}

	/**
	 * The only constructor that stores a PrintPanel, which getPrintJob later returns.
	 */
	public OptionsDialog (AppContext2 appContext, Frame frame, boolean modal, int mode, int sourceId, DocumentController callback,
			PrintPanel printJob) {
		super(frame, modal);
		this.appContext = appContext;
		this.mode = mode;
		this.sourceId = sourceId;
		this.callback = callback;
		this.printJob = printJob;
		buildUi();
	}

	/**
	 * 以当前视图为来源建立选项对话框
	 * @param dialog 父窗口对象
	 * @param modal 选项对话框是否为模态
	 * @param type 选项对话框类型
	 */
	public OptionsDialog (AppContext2 appContext, Dialog dialog, boolean modal, int type)
	{
		// Uses the active view id as the source view handed to the option page.
		this(appContext, dialog, modal, type, appContext.getActiveViewId());
	}

	/**
	 * 建立对话框。
	 */
    private void buildUi() {
        // 计算合适的对话框宽度和高度。
        int dialogWidth = ConfirmableDialog.baseWidth + 2 * LayoutMetrics.MARGIN + 0;
        // The tab width is the larger of the base dialog width and the minimum computed from the
        // dialog font, so it never drops below the base width.
        int tabWidth = Math.max(dialogWidth, DialogResources.computeMinWidth(dialogWidth,
                (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT), 8));
        int dialogHeight = ConfirmableDialog.panelHeight + 0;

        tabbedPane = new ETabbedPane(); // 建立选项卡对象
        tabbedPane.setBounds(0, 0, tabWidth, dialogHeight);
        
        int innerWidth = tabWidth - LayoutMetrics.RIGHT_MARGIN;
        // Exactly one tab is added, picked by mode, and each branch builds its panel's controls
        // after adding it. A mode matching no branch leaves the tab pane empty and currentPanel
        // null.
        if (mode == SAVE_OPTIONS) {
            setTitle("\u4fdd\u5b58\u9009\u9879");
            currentPanel = new FileOptionsPanel(appContext, this); // 文件保存选项
            tabbedPane.addTab("\u6587\u4ef6", currentPanel);
            ((FileOptionsPanel) currentPanel).buildControls();
        } else if (mode == EDIT) {
            setTitle("\u4fee\u8ba2"); // 修订
            currentPanel = new EditOptionsPanel(appContext, this, sourceId); // 修订选项
            tabbedPane.addTab("\u4fee\u8ba2", currentPanel);
            ((EditOptionsPanel) currentPanel).buildControls();
        } else if (mode == SPELL) {
            currentPanel = new SpellOptionsPanel(this, sourceId);
            setTitle("\u62fc\u5199\u9009\u9879");
            tabbedPane.addTab("\u62fc\u5199", currentPanel);
            ((SpellOptionsPanel) currentPanel).buildUi();
        } else if (mode == CHINESE) {
            setTitle("\u4e2d\u6587\u7248\u5f0f");
            currentPanel = new PunctuationOptionsPanel(appContext, this, sourceId);
            tabbedPane.addTab("\u4e2d\u6587\u7248\u5f0f", currentPanel);
            ((PunctuationOptionsPanel) currentPanel).buildUi();
        } else if (mode == PRINT) {
            setTitle("\u6253\u5370");
            currentPanel = new PrintOptionsPanel(appContext, this, sourceId);
            tabbedPane.addTab("\u6253\u5370", currentPanel);
            ((PrintOptionsPanel) currentPanel).initComponents();
        } else if (mode == SECURITY) {
        	setTitle("\u6587\u4ef6\u5b89\u5168\u7ba1\u7406 ".trim());
        	currentPanel = new SecurityOptionsPanel(appContext, this, sourceId, document);
        	tabbedPane.addTab("\u5b89\u5168\u6027", currentPanel); // 安全性
        	((SecurityOptionsPanel) currentPanel).buildLayout();
        }
        panel.add(tabbedPane);

		// 建立确定和取消按钮
        ok = new EButton("\u786e\u5b9a", panel, tabWidth - LayoutMetrics.BUTTON_GAP * 2 - LayoutMetrics.BUTTON_WIDTH,
				dialogHeight + LayoutMetrics.BUTTON_TOP_GAP, OptionsDialog.this);
        // Cancel sits one button width plus one gap to the right of OK, on the same row below the
        // tab pane.
        cancel = new EButton("\u53d6\u6d88", panel, tabWidth - LayoutMetrics.BUTTON_GAP * 2 - LayoutMetrics.BUTTON_WIDTH
				+ LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP, ok.getY(), this);

        // 定位计算
        savedPosition = init(savedPosition, tabWidth, ok.getY() + LayoutMetrics.BUTTON_AREA_HEIGHT);

		ok.addActionListener(this); // 按钮响应动作监听
		// The dialog is shown during construction, so every constructor displays it as soon as the
		// layout is done.
		show(); // 产生并显示对话框
	}

	/**
	 * 按钮动作响应
	 * 
	 * @param event
	 *            按钮动作事件
	 */
	@Override
	public void actionPerformed (ActionEvent event)
	{
		// Only the OK button is handled here.
		if (event.getSource() == ok)
		{
			applyChanges();
			if (callback != null)
			{
				// The flag passed to the callback is the edit panel's modified field in EDIT mode
				// and false in every other mode.
				boolean okFlag = false;
				if (mode == EDIT) {
					okFlag = ((EditOptionsPanel) currentPanel).modified;
				} 
				callback.execute(okFlag, 69, 0);
			}
		}
	}
	
    /**
     * 各选项卡面板应用各自修改，然后刷新窗口并关闭对话框。
     */
    protected void applyChanges() {
        // Each branch casts currentPanel to the panel class built for the same mode in buildUi.
        if (mode == SAVE_OPTIONS) {
            // 文件保存选项。
            FileOptionsPanel panel = (FileOptionsPanel) currentPanel;
            // A failed check returns before refresh, confirmed and close, so the dialog stays open
            // and isOK stays false.
            if (!panel.validateInterval(false)) {
                return; // 禁止关闭对话框。
            }
            panel.applySettings();
        } else if (mode == EDIT) {
            // 修订选项
            ((EditOptionsPanel) currentPanel).saveSettings();
        } else if (mode == SPELL) {
            // 在关闭对话框之前，保存拼写检查选项。
            ((SpellOptionsPanel) currentPanel).saveSettings();
            // The spell-check thread is shut down right after the new spelling settings are saved.
            SpellCheckThread.shutdown();
        } else if (mode == CHINESE) {
            // 中文版式。
            ((PunctuationOptionsPanel) currentPanel).apply();
        } else if (mode == PRINT) {
            // 打印选项
            ((PrintOptionsPanel) currentPanel).applySettings();
        } else if (mode == SECURITY) {
        	SecurityOptionsPanel panel = (SecurityOptionsPanel) currentPanel;
        	// Same rule as the save branch: invalid passwords keep the dialog open and
        	// unconfirmed.
        	if (!panel.validatePasswords()) {
        		return; // 验证失败时不关闭对话框。
        	}
        	panel.saveSettings();
        }
        // 更新窗口
        appContext.getMainWindow().refresh();
        confirmed = true;
        close();
    }

	/**
	 * 扩展事件，释放引用
	 */
    @Override
    protected void extraAction() {
	    // Drops the dialog's references. After this, appContext and printJob are null, so
	    // getPrintJob returns null.
	    tabbedPane.setAutoscrolls(false);
	    tabbedPane = null;
	    appContext = null;
	    printJob = null;
    }
    
    /**
     * 取得安全性选项页中选中的值，其他模式返回null。
     * @return
     */
    protected int[] getSelectedValues() {
    	// Permission values come only from the security panel; every other mode gets null.
    	if (mode == SECURITY) {
			return ((SecurityOptionsPanel) currentPanel).getPermissions();
		} else {
			return null;
		}
    }
    
    /**
     * 设置安全性选项页中选中的值，其他模式不做处理。
     * @param options
     */
    protected void setSelectedValues(int[] options) {
    	// Ignored outside SECURITY mode, where currentPanel is not a SecurityOptionsPanel.
    	if (mode == SECURITY) {
			((SecurityOptionsPanel) currentPanel).setPermissions(options);
		}
    }

	/**
	 * 判断对话框是否确认，如果按了确定按钮才返回真。
	 * @return
	 */
	@Override
	public boolean isOK() {
		return confirmed;
	}

	/**
	 * 取得与打印相关的对象。
	 * @return
	 */
	public PrintPanel getPrintJob() {
		// Set only by the constructor that takes a PrintPanel. It is null for the other
		// constructors and after extraAction.
		return printJob;
	}
}
