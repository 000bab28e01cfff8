/*
 * Builds a scrolling options page of checkboxes, two combo boxes and a font-replace button, and
 * carries their values between the panel and the application and document settings. loadSettings
 * copies the current values into the saved* snapshot fields and, when an editor is active, into
 * the compatibility snapshots. layoutControls then builds each control from its snapshot, stacking
 * groups top to bottom with a running y coordinate that helper methods take and return.
 * applySettings writes back only the controls whose state differs from the snapshot, and records
 * each change through DocumentTracker while the context is recording. Changed compatibility flags
 * are gathered into one AttributeSet2 and applied to the document in a single call. clearReference
 * drops the controls and the document.
 */
package app.ui.options;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.options.proofing.SaveOptionsPanel;
import app.layout3.LayoutOptions;
import app.settings.DocumentSettings;
import app.macro.support.tracking.DocumentTracker;
import app.font.replace.FontReplaceDialog;
import app.about.render.ImagePasteRenderer;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

// 编辑选项面板
public class EditOptionsPanel extends SaveOptionsPanel {
    // 编辑选项
    private ECheckBox replaceSelectionOnType;      // 键入内容替换所选文字
    /**
     * Like every checkbox here, it is built in layoutControls from its saved* snapshot and
     * compared against that snapshot in applySettings.
     */
    private ECheckBox allowDragDrop;               // 允许拖放式文本编辑
    private ECheckBox autoCreateCanvas;       // 插入"自选图形"时自动创建绘图画布
    private ECheckBox chineseWordSelect;           // 鼠标双击选中文本时, 中文进行分词选取
    
    // 剪切,复制和粘贴
    private ECheckBox copyFormatted;           // 允许数据带格式复制到外部
    private ECheckBox showPasteButton;             // 粘贴时显示粘贴选项按钮
    /**
     * Because it can stay null, applySettings reads it only under the same UIConstants.OS == 0
     * test that creates it.
     */
    private ECheckBox pasteWithInsert;  // 用 Insert 键粘贴, 仅在 UIConstants.OS == 0 时创建
    
    // 粘贴图片方式
    private EComboBox imagePasteMode;
    /**
     * Holds one two-element row per entry of LayoutOptions.unitNames, with the altIndexMap value
     * first and the unit name second; ImagePasteRenderer draws these rows in imagePasteMode.
     */
    private Object[] pasteModeItems;
    
    // 显示选项
    private ECheckBox wrapText;                    // 文档窗口内显示文字自动换行
    private ECheckBox showBorder;                  // 显示正文边框
    private ECheckBox showRuler; // 显示标尺
    
    /**
     * Items are the three strings built in layoutControls, so its selected index is 0, 1 or 2, and
     * that index is stored directly through setDisplayMode.
     */
    private EComboBox pasteLinkMode;               // 粘贴链接底纹
    
    // 按钮
    private EButton fontReplaceButton;            // 字体替换
    private ECheckBox useCharWidthUnit;            // 以字符宽度为度量单位
    private ECheckBox htmlPixels;      // 为 HTML 功能显示像素
    
    private ECheckBox showHScrollbar;              // 显示水平滚动条
    private ECheckBox showVScrollbar;              // 显示垂直滚动条
    private ECheckBox showBookmarks; // 显示书签
    private ECheckBox showStatusBar;               // 显示状态栏
    private ECheckBox showTaskPane;                // 显示任务面板
    private ECheckBox showOfficialMarks;                    // 显示公文域标记
    
    // 共享该文档时保留保真度
    private ECheckBox saveAsText;                // 将窗体数据保存为带分隔符的文本文件
    
     // 兼容性选项
    private ECheckBox noAutoSpacing;               // 不使用 HTML 段落自动调整间距
    private ECheckBox distinguishHalfWidth;        // 区分半角字符与全角字符
    private ECheckBox adjustRowHeight;              // 在表格中将行高调整至网格高度
    private ECheckBox noTableCrossPage;         // 不允许环绕表格跨页
    private ECheckBox independentRowAlign;      // 独立对齐表格行
    private ECheckBox splitPageMarks;        // 拆分分页符和段落标记
    private ECheckBox noHangingIndent;   // 不将悬挂缩进用作项目符号和编号的制表位
    private ECheckBox layoutLikeWord97;       // 按word 97的方式安排自选图形
    private ECheckBox compatLayout;          // 以 word 2003 形式排版紧密型和穿越型图形
    
    // 打开面板时读取的设置值
    private boolean savedReplaceOnType;
    /**
     * Each snapshot below is read in loadSettings from one getter and compared in applySettings
     * before the matching setter is called, so a control left as loaded never causes a write.
     */
    private boolean savedDragDrop;
    private boolean savedAutoCanvas;
    private boolean savedChineseSelect;
    private boolean savedCopyFormatted;
    private boolean savedPasteWithInsert;  
    private boolean savedShowPasteButton;
    private boolean savedWrapText;
    private boolean savedShowBookmarks;  
    private boolean savedShowBorder; 
    private boolean savedUseCharWidthUnit;
    private boolean savedHtmlPixels;
    private boolean savedShowHScrollbar;
    private boolean savedShowVScrollbar;
    private boolean savedShowRuler;
    /**
     * Read from isShowTips and written back through setStatusBarVisible under dialog.dialogMode.
     */
    private boolean savedShowStatusBar2;
    private boolean savedShowTaskPane;
    private boolean savedShowOfficialMark;
    private boolean savedSaveAsText;
    private boolean savedNoAutoSpacing;
    private boolean savedDistinguishHalfWidth;
    private boolean savedAdjustRowHeight;
    private boolean savedNoTableCrossPage;
    private boolean savedIndependentRowAlign;
    private boolean savedSplitPageMarks;
    private boolean savedNoHangingIndent;
    private boolean savedLayoutLikeWord97    ;    
    private boolean savedCompatLayout  ;  
    /**
     * Compared with underlineSpacing in applySettings; a difference is added to the compatibility
     * attribute set like the other flags.
     */
    private boolean saveUnderlineExtraSpace;  // 为下划线添加间距(S)
    
    // 当前文档及其兼容性设置, 在 loadSettings() 中获取
    private CellFormat layoutSettings;
    /**
     * Both this field and layoutSettings are assigned only when loadSettings finds an active
     * editor; applySettings applies the collected attribute set to this document.
     */
    private DocumentModel document;
    
    /**
     * Not assigned in this class, so it keeps the int default of 0; refreshControls selects it
     * before the saved index.
     */
    private int defaultImagePasteIndex;
   	
   	/**
   	 * Index into the three paste-link entries, read from getDisplayMode and written back with
   	 * setDisplayMode.
   	 */
   	private int savedPasteLinkIndex;
    /**
     * Read from getZoomLevel and written back with setZoomLevel; it is used directly as the
     * imagePasteMode selection index.
     */
    private int savedImagePasteIndex;

	//  为下划线添加间距
	private ECheckBox underlineSpacing;
    
    /**
     * Only passes the context and the owning dialog to the superclass; no control exists until
     * layoutControls runs.
     */
    public EditOptionsPanel(AppContext2 context, EDialog owner) {
        super(context, owner);
    }

    // 依次布局各分组: 编辑选项, 剪切复制和粘贴, 图形对象, 显示文档内容, 显示, 保存, 兼容性选项等
    @Override
    public void layoutControls() {
        
        // Group headings are drawn at startX, and controls are indented further by controlIndent
        // so they sit under their heading.
        int startX = LayoutMetrics.sectionGap + LayoutMetrics.groupGap;
        int startY = LayoutMetrics.sectionGap + LayoutMetrics.groupGap;
        int currentX = startX + DialogMetrics2.controlIndent;
        
        // addLabel returns a height that is added to y, so the first checkbox starts just below
        // the heading.
        int currentY = startY + dialog.addLabel("编辑选项", this, startX, startY);
        
        // 1. 编辑选项
        // 键入内容替换所选文字
        replaceSelectionOnType = new ECheckBox("键入内容替换所选文字(T)", savedReplaceOnType, 'T', dialog);
        // Each checkbox is placed at the running y, which then moves down by one rowGap for the
        // next row.
        replaceSelectionOnType.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        // 允许拖放式文本编辑
        allowDragDrop = new ECheckBox("允许拖放式文本编辑(D)", savedDragDrop, 'D', dialog);
        allowDragDrop.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        // 插入"自选图形"时, 自动创建绘图画布
        autoCreateCanvas = new ECheckBox("插入“自选图形”时自动创建绘图画布(A)", savedAutoCanvas, 'A', dialog);
        autoCreateCanvas.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        // 鼠标双击选中文本时, 中文分词
        chineseWordSelect = new ECheckBox("鼠标双击选中文本时，中文进行分词选取(H)", savedChineseSelect, 'H', dialog);
        chineseWordSelect.added(this, currentX, currentY);
        // The last row of a group adds sectionGap as well, which opens the space before the next
        // heading.
        currentY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap;
        
        // 2. 剪切、复制和粘贴部分选项
        currentY += dialog.addLabel("剪切、复制和粘贴", this, startX, currentY);
        // Off this platform value, copyFormatted and pasteWithInsert are never created, and the
        // group is two rows shorter.
        if (UIConstants.OS == 0) {
            // 允许数据带格式复制到外部
            copyFormatted = new ECheckBox("允许数据带格式复制到外部(N)", savedCopyFormatted, 'N', dialog);
            copyFormatted.added(this, currentX, currentY);
            currentY += LayoutMetrics.rowGap;
            
            pasteWithInsert = new ECheckBox("用 Insert 键粘贴(U)", savedPasteWithInsert, 'U', dialog);
            pasteWithInsert.added(this, currentX, currentY);
            currentY += LayoutMetrics.rowGap;
            
        }
        // 粘贴时显示 粘贴选项
        showPasteButton = new ECheckBox("粘贴内容时显示粘贴选项按钮(S)", savedShowPasteButton, 'S', dialog);
        showPasteButton.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap;
        
        // 3. 图形对象选项(插入图片时的方式)
        currentY += dialog.addLabel("图形对象选项", this, startX, currentY);
        // The helper returns the absolute y after its rows, so the result is assigned, not added.
        currentY = addGraphicOptions(currentX, currentY);
            
        // 4. 显示文档内容选项
        currentY += dialog.addLabel("显示文档内容", this, startX, currentY);
        wrapText = new ECheckBox("文档窗口内显示文字自动换行(W)", savedWrapText, 'W', dialog);
        wrapText.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        showBookmarks = new ECheckBox("显示书签(K)", savedShowBookmarks, 'K', dialog);
        showBookmarks.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        showBorder = new ECheckBox("显示正文边框(X)", savedShowBorder, 'X', dialog);
        showBorder.added(this, currentX, currentY);
        // Only groupGap is added here, because the paste-link combo and the font button follow
        // without a heading of their own.
        currentY += LayoutMetrics.rowGap + LayoutMetrics.groupGap;
        
        // 5. 粘贴链接底纹和字体替换
    	String[] unselectNames = { "不显示", "始终显示", "选取时显示"};
    	
    	// Sizes the combo to its widest entry plus padding on both sides; for example, a widest
    	// text of 48 px with columnPadding 4 gives 56.
    	int maxWidth = fontMetrics.stringWidth(unselectNames[0]);
    	for (int i = 1; i < unselectNames.length; i++) {
    		maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(unselectNames[i]));
    	}
    	maxWidth += LayoutMetrics.columnPadding * 2; 
    	
    	// 粘贴链接底纹
    	int pasteLinkTextWidth = fontMetrics.stringWidth("粘贴链接底纹(H):") + LayoutMetrics.labelPadding;
    	String pasteLinkText = "粘贴链接底纹(H):";
	    pasteLinkMode = new EComboBox(unselectNames, maxWidth);
		ELabel pasteLinkModeLabel = new ELabel(pasteLinkText, '3');	
		pasteLinkMode.added(this, currentX, currentY, pasteLinkModeLabel, pasteLinkTextWidth, dialog);
		// The combo row advances like a checkbox row, plus a groupGap before the button.
		currentY += LayoutMetrics.rowGap + LayoutMetrics.groupGap;

        // 字体替换按钮
		int buttonTextWidth = fontMetrics.stringWidth("字体替换(F)...");
        // The button is never narrower than minButtonWidth; for example, a 60 px caption with
        // labelPadding 6 asks for 72 and rises to minButtonWidth if that is larger.
        int fontButtonWidth = Math.max(LayoutMetrics.minButtonWidth, buttonTextWidth + LayoutMetrics.labelPadding * 2);
        fontReplaceButton = new EButton("字体替换(F)...", 'F');
        fontReplaceButton.added(this, currentX, currentY, fontButtonWidth, dialog);
        // Registers this panel, so a click reaches actionPerformed below, which opens the font
        // replace dialog.
        fontReplaceButton.addActionListener(this);
        // The button row advances by buttonHeight instead of rowGap, then by sectionGap before the
        // "显示" heading.
        currentY += LayoutMetrics.buttonHeight + LayoutMetrics.sectionGap; 
        
        currentY += dialog.addLabel("显示", this, startX, currentY);       
        // Like the calls below it, this inherited helper returns the new y; the "显示" checkboxes
        // created in addExtraDisplayOptions belong to this group.
        currentY = addDisplayOptions(currentX, currentY);
        
        currentY += dialog.addLabel("保存", this, startX, currentY);   
        currentY = addSaveOptions(currentX, currentY);
        
        // 以文本方式保存
        currentY += dialog.addLabel("共享该文档时保留保真度", this, startX, currentY);
        saveAsText = new ECheckBox("将窗体数据保存为带分隔符的文本文件(V)", savedSaveAsText, 'V', dialog);
        saveAsText.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap;
        
        // 集成文件选项
        currentY += dialog.addLabel("集成文件选项", this, startX, currentY);       
        currentY = addIntegrationOptions(currentX, currentY);
        
        // 常规选项
        currentY += dialog.addLabel("常规", this, startX, currentY);       
        currentY = addGeneralOptions(currentX, currentY);
        
        // 安全性选项 
        currentY += dialog.addLabel("安全选项", this, startX, currentY);       
        currentY = addSecurityOptions(currentX, currentY);
        
        // 6. 兼容性选项 
        currentY += dialog.addLabel("兼容性选项", this, startX, currentY);
        currentY = layoutTableOptions(currentX, currentY);
        
        // The final y plus a trailing sectionGap is added to contentHeight, keeping any height
        // already stored there.
        contentHeight += currentY + LayoutMetrics.sectionGap;
    }
    
    // 兼容性选项
    private int layoutTableOptions(int x, int y) {
        
        // 不使用html式自动调整间距
        noAutoSpacing = new ECheckBox("不使用 HTML 段落自动调整间距(H)", savedNoAutoSpacing, 'H', dialog);
        // Each compatibility checkbox takes one rowGap and reflects the snapshot read from the
        // active document's layout settings.
        noAutoSpacing.added(this, x, y);
        y += LayoutMetrics.rowGap;
        
        // 区分半角字符与全角字符
        distinguishHalfWidth = new ECheckBox("区分半角字符与全角字符(B)", savedDistinguishHalfWidth, 'B', dialog);
        distinguishHalfWidth.added(this, x, y);
        y += LayoutMetrics.rowGap;
        
        // 在表格中将行高调整至网格高度
        adjustRowHeight = new ECheckBox("在表格中将行高调整至网格高度(T)", savedAdjustRowHeight, 'T', dialog);	
        adjustRowHeight.added(this, x, y);
        y += LayoutMetrics.rowGap;
        
        // 不允许环绕表格跨页
        noTableCrossPage = new ECheckBox("不允许环绕表格跨页(W)", savedNoTableCrossPage, 'W', dialog);
        noTableCrossPage.added(this, x, y);
        y += LayoutMetrics.rowGap;
        
        //独立的行对齐
        independentRowAlign = new ECheckBox("独立对齐表格行(A)", savedIndependentRowAlign, 'A', dialog);
        independentRowAlign.added(this, x, y);
        y += LayoutMetrics.rowGap;
        
        // 拆分分页符和段落标记
        splitPageMarks = new ECheckBox("拆分分页符和段落标记(P)", savedSplitPageMarks, 'P', dialog);
        splitPageMarks.added(this, x, y);
        y += LayoutMetrics.rowGap;
        
        // 不将悬挂缩进用作项目符号和编号的制表位
        noHangingIndent = new ECheckBox("不将悬挂缩进用作项目符号和编号的制表位(G)", savedNoHangingIndent, 'G', dialog);
        noHangingIndent.added(this, x, y);
        y += LayoutMetrics.rowGap;
        
        // 按word 97方式安排自选图形
        layoutLikeWord97 = new ECheckBox("按 word 97 的方式安排自选图形(D)", savedLayoutLikeWord97, 'D', dialog);
        layoutLikeWord97.added(this, x, y);
        y += LayoutMetrics.rowGap;
        
        // 以word 2003格式排版
        compatLayout = new ECheckBox("以 word 2003 形式排版紧密型和穿越型图形(E)", savedCompatLayout, 'E', dialog);
        compatLayout.added(this, x, y);
        y += LayoutMetrics.rowGap;
                
        underlineSpacing = new ECheckBox("为下划线添加间距(S)", saveUnderlineExtraSpace, 'S', dialog);
        underlineSpacing.added(this, x, y);
        // The last compatibility row also adds sectionGap, and the returned y becomes the height
        // basis in layoutControls.
        y += LayoutMetrics.rowGap + LayoutMetrics.sectionGap;
        
        return y;
    }
    
    @Override
    protected int addGraphicOptions(int currentX, int currentY) {
        // Floor for the image-paste combo width, applied after the text widths are measured.
        int maxWidth = DialogMetrics2.comboMinWidth;
        
        // Measures with the shared UI font, so the combo width follows the same font as the rest
        // of the dialog.
        FontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		// The row count comes from unitNames, and altIndexMap is indexed with the same i, so it
		// must have at least as many entries.
		int unitCount = LayoutOptions.unitNames.length;
        pasteModeItems = new Object[unitCount][2];	
        for (int i = 0; i < unitCount; i++) {
            // Each row pairs the altIndexMap value with its display name in that order, which is
            // the layout ImagePasteRenderer receives.
            pasteModeItems[i] = new Object[]{ 
            		LayoutOptions.altIndexMap[i],LayoutOptions.unitNames[i]
            };
        }
        
        int str5 = fm.stringWidth("浮于工作表上方");
        int str6 = fm.stringWidth("嵌入单元格（显示图标）");
        int maxWidth2 = Math.max(str5, str6);
        int str7 = fm.stringWidth("嵌入单元格（显示对象）");
        // Width is the widest of three sample captions plus twice rowGap, floored at
        // comboMinWidth, then reduced by twice controlIndent; for example, 130 px text with rowGap
        // 24 gives 178, and controlIndent 10 leaves 158.
        int maxWidth3 = Math.max(str7, maxWidth2) + LayoutMetrics.rowGap * 2;
        maxWidth3 = Math.max(maxWidth3, maxWidth);
        imagePasteMode = new EComboBox(pasteModeItems, maxWidth3 - DialogMetrics2.controlIndent * 2);
        // The label width adds controlIndent to the measured caption, which leaves a gap between
        // label and combo.
        int imageTextWidth = fm.stringWidth("图片插入/粘贴方式(I):") + DialogMetrics2.controlIndent;
        // The renderer is set before added() so the combo shows the paired rows through it from
        // the start.
        imagePasteMode.setRenderer(new ImagePasteRenderer());
        imagePasteMode.added(this, currentX, currentY, new ELabel("图片插入/粘贴方式(I):", 'I'), imageTextWidth, dialog);
 
		
		// Moves below the combo row before the superclass appends its own graphic options.
		currentY += LayoutMetrics.rowGap;
		// The superclass rows follow the combo, and the y it returns is passed back to
		// layoutControls.
		currentY = super.addGraphicOptions(currentX, currentY);

        return currentY;
    }
	
	// "显示"分组中的复选框
	@Override
	protected int addExtraDisplayOptions(int currentX, int currentY) {
		
        // Called while the "显示" group is built; every checkbox here uses one row, and the final y
        // is returned.
        useCharWidthUnit = new ECheckBox("以字符宽度为度量单位(W)", savedUseCharWidthUnit, 'W', dialog);
        useCharWidthUnit.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        htmlPixels = new ECheckBox("为 HTML 功能显示像素(X)", savedHtmlPixels, 'X', dialog);
        htmlPixels.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        showHScrollbar = new ECheckBox("显示水平滚动条(H)", savedShowHScrollbar, 'H', dialog);
        showHScrollbar.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        showVScrollbar = new ECheckBox("显示垂直滚动条(V)", savedShowVScrollbar, 'V', dialog);
        showVScrollbar.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        showRuler = new ECheckBox("显示标尺(R)", savedShowRuler, 'R', dialog);
        showRuler.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        showStatusBar = new ECheckBox("显示状态栏(U)", savedShowStatusBar2, 'U', dialog);
        showStatusBar.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        showTaskPane = new ECheckBox("显示任务面板(N)", savedShowTaskPane, 'N', dialog);
        showTaskPane.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        // Unlike the other checkboxes, this one is given the panel itself as an extra constructor
        // argument.
        showOfficialMarks = new ECheckBox("显示公文域标记(F)", savedShowOfficialMark, 'F', dialog, this);
        showOfficialMarks.added(this, currentX, currentY);
        currentY += LayoutMetrics.rowGap;
        
        return currentY;
	}
	    
    @Override
    public void loadSettings() {
        // The superclass snapshot is loaded first; the fields below belong to this panel only.
        super.loadSettings();

        DocumentSettings settings = context.getOptions();
        
        // 1. 编辑选项
    	savedReplaceOnType = settings.isShowHeader();
    	// Each snapshot is paired with a setter of the same name in applySettings, here
    	// isShowFooter with setShowFooter, so the read and the write use the same setting.
    	savedDragDrop = settings.isShowFooter();
    	savedAutoCanvas = settings.isAutoCreateCanvas();
    	savedChineseSelect = settings.isKeepLines();
		// Read with isTrackChanges2 but written back with setTrackChanges(context, value) when the
		// checkbox differs.
		savedCopyFormatted = settings.isTrackChanges2();

		// 2. 剪切、复制和粘贴
		savedPasteWithInsert = settings.isWordWrap();
		// Paired with the setStatusBar call that applySettings makes when showPasteButton differs.
		savedShowPasteButton = settings.isShowStatusBar();
        
		// 图片插入方式
		savedImagePasteIndex = context.getOptions().getZoomLevel();
		
		// 4. 显示文档内容
		savedWrapText = settings.isShowingFormulas();   	
		// Compared with showBookmarks and written back with applyCompact(context, value).
		savedShowBookmarks = settings.isCompact();
    	savedShowBorder = settings.isRecalcPending();

		// 5. 粘贴链接底纹
    	savedPasteLinkIndex = settings.getDisplayMode();
       
    	// This getter takes the context; the matching write is setEditable guarded by the null
    	// check in applySettings.
    	savedUseCharWidthUnit = settings.isEditable(context);
		savedHtmlPixels = settings.isSelectionLocked();
		
		// These values depend on dialog.dialogMode at load time. applySettings writes back under the
		// viewMode current at that point.
		savedShowHScrollbar = settings.isHorizontalBarShown(context, dialog.dialogMode);
		savedShowVScrollbar = settings.isVerticalBarShown(context, dialog.dialogMode);
		// Status bar visibility is read from isShowTips, while the write in applySettings is keyed
		// by dialog.dialogMode.
		savedShowStatusBar2 = settings.isShowTips();	// 状态栏(U)
		savedShowTaskPane = settings.isToolbarVisible();	// 任务面板
		// The ruler snapshot is per mode, like the scrollbars, and is written back with
		// setRulerShown under dialog.dialogMode.
		savedShowRuler = settings.isEnabledForMode(dialog.dialogMode);	// 标尺(R)
		savedShowOfficialMark = settings.isShowBorder(); // 公文域
		// Snapshot for saveAsText; applySettings writes it with setHighlight.
		savedSaveAsText = settings.isHighlight();
		
		// 6. 兼容性选项
    	TextEditor editor = EditorHelper.getActiveEditor(context);
        // Without an active editor the compatibility snapshots keep their earlier values and
        // document is not set.
        if (editor != null) {            
			document = editor.getDocument();
            // The layout settings come from the document, and every getter below is given the same
            // document cast to CellRef.
            layoutSettings = document.getEditor();
            // 不使用html式自动调整间距
            savedNoAutoSpacing = layoutSettings.isNoHtmlAutoSpacing((CellRef) document);
            // 区分半角字符与全角字符
            savedDistinguishHalfWidth = layoutSettings.isDistinguishHalfWidth((CellRef) document);
            // 在表格中将行高调整至网格高度
            savedAdjustRowHeight = layoutSettings.isAdjustRowHeightToGrid((CellRef) document);
            // The remaining compatibility getters follow the same pattern: one flag each, all read
            // from layoutSettings for this document.
            savedNoTableCrossPage = layoutSettings.isNoWrapTableCrossPage((CellRef) document);
            savedIndependentRowAlign = layoutSettings.isIndependentRowAlign((CellRef) document);
            savedSplitPageMarks = layoutSettings.isSplitPageMarks((CellRef) document);
            savedNoHangingIndent = layoutSettings.isNoHangingIndentTab((CellRef) document);
            savedLayoutLikeWord97 = layoutSettings.isWord97ShapeLayout((CellRef)document);
            savedCompatLayout = layoutSettings.isWord2003WrapLayout((CellRef)document);
            
           	// Snapshot for the underline-spacing checkbox, read like the other compatibility
           	// flags.
           	saveUnderlineExtraSpace = layoutSettings.isUnderlineExtraSpace((CellRef) document);
		}
	}
    
    @Override
    public void refreshControls() {
        // The superclass refreshes its own controls first, so this panel's combos are set after
        // it.
        super.refreshControls();
        imagePasteMode.setSelectedIndex(defaultImagePasteIndex);
        // Restores the paste-link combo to the index read from getDisplayMode.
        pasteLinkMode.setSelectedIndex(savedPasteLinkIndex);
		// In a read-only context the status bar checkbox is disabled, so its loaded state stays
		// unchanged when applySettings compares it.
		showStatusBar.setEnabled(!context.isReadOnlyContext());
		// This is the last selection call on imagePasteMode, so the combo ends on the index read
		// from getZoomLevel.
		imagePasteMode.setSelectedIndex(savedImagePasteIndex);
    }
    
    @Override
    public boolean isApplicable() {
        // Adds no condition of its own; the page is applicable exactly when the superclass says
        // so.
        return super.isApplicable();
    }
    
    // 应用更改的设置
    @Override
    public void applySettings() {
        // Superclass settings are applied before this panel's, in a single pass.
        super.applySettings();
        
        DocumentSettings settings = context.getOptions();
        // 1. 编辑选项
        boolean showHead = replaceSelectionOnType.isSelected();
		// The recording state is read once and reused, so all DocumentTracker calls in this pass
		// follow the same answer.
		boolean isRecord = context.isRecording();
		// The setting is written only when the selection differs from the snapshot; the tracker
		// call comes after the write.
		if (savedReplaceOnType != showHead) {
			settings.setShowHeader(showHead);
			if (isRecord)
				DocumentTracker.recordShowHeader(showHead);
		}
		
		// 允许拖放
        boolean dragDrop = allowDragDrop.isSelected();
		if (savedDragDrop != dragDrop) {
			settings.setShowFooter(dragDrop);
			if (isRecord)
				DocumentTracker.recordShowFooter(dragDrop);
		}
		
		//自动创建画布
        boolean flag = autoCreateCanvas.isSelected();
		// A disabled checkbox is never written back, even if its state differs from the snapshot.
		if (savedAutoCanvas != flag && autoCreateCanvas.isEnabled()) {
			settings.setAutoCreateCanvas(flag);
			if (isRecord)
				DocumentTracker.recordAutoCanvas(flag);
		}
		
		//中文分词选择
        if (chineseWordSelect != null) {
			// Guarded because the field can be null; a change updates setKeepLines and makes no
			// tracker call.
			boolean chineseSelect = chineseWordSelect.isSelected();
			if (savedChineseSelect != chineseSelect)
				settings.setKeepLines(chineseSelect);
		}
        
        // 2. 剪切、复制和粘贴
        if (copyFormatted != null) {
			boolean isKeep = copyFormatted.isSelected();
			// For two booleans XOR is true exactly when they differ, the same test as !=
			// elsewhere.
			if (savedCopyFormatted ^ isKeep) {
				settings.setTrackChanges(context, isKeep);
				if (context.isRecording()) ;
			}
		}
        
        // The same platform test that created pasteWithInsert in layoutControls, so the field is
        // non-null here.
        if (UIConstants.OS == 0) {
            boolean selectIns = pasteWithInsert.isSelected();
            if (savedPasteWithInsert != selectIns) {
            	settings.setWordWrap(selectIns);
				if (isRecord)
					DocumentTracker.recordWordWrap(selectIns);
            }
        }
        
        if (showPasteButton != null) {
        	boolean showPasteText = showPasteButton.isSelected();
        	if (savedShowPasteButton != showPasteText) {
        		settings.setStatusBar(showPasteText);
				if (context.isRecording()) ;
			}
        }
        
        // 图片插入方式
        int imagePasteIndex = imagePasteMode.getSelectedIndex();        
        // The combo index is stored as is; for example, choosing the third entry stores 2 through
        // setZoomLevel.
        if (imagePasteIndex != savedImagePasteIndex) {
        	context.getOptions().setZoomLevel(imagePasteIndex);
        	if (isRecord)
                DocumentTracker.recordZoomLevel(imagePasteIndex);
        }
        
        // 4. 显示文档内容
        // 显示自动换行文字
        boolean formula = wrapText.isSelected();
		if (savedWrapText != formula) {
			// This setter takes the context and the new value; the tracker call records only the
			// value.
			settings.setFormulasVisible(context, formula);
			if (isRecord)
				DocumentTracker.recordFormulas(formula);
		}

		boolean compact = showBookmarks.isSelected();
		if (savedShowBookmarks != compact) {
			settings.applyCompact(context, compact);
			if (isRecord)
				DocumentTracker.recordCompact(compact);
		}
    	
 		boolean recalc = showBorder.isSelected();
		if (savedShowBorder != recalc) {
			settings.setRecalcPending(context, recalc);
			if (isRecord)
				DocumentTracker.recordRecalcPending(recalc);
		}

		// 5. 粘贴链接底纹
    	int selIndex = pasteLinkMode.getSelectedIndex();
    	// The stored value is the raw combo index: 0, 1 or 2 for the three paste-link entries.
    	if (savedPasteLinkIndex != selIndex) {
    		settings.setDisplayMode(selIndex);
    		if (isRecord)
        		DocumentTracker.recordDisplayMode(selIndex);
    	}

		boolean isLock = htmlPixels.isSelected();
		if (savedHtmlPixels != isLock) {
			// Paired with isSelectionLocked in loadSettings; the tracker call for it takes the
			// context as well.
			settings.setSelectionLocked(isLock);
			if (isRecord)
				DocumentTracker.recordSelectionLocked(context, isLock);
		}
    	
    	// useCharWidthUnit is created only in addExtraDisplayOptions, so it may be null if that group
    	// was not laid out.
    	if (useCharWidthUnit != null) {
        		
			boolean editable = useCharWidthUnit.isSelected();
			if (savedUseCharWidthUnit != editable) {
				settings.setEditable(editable);
				if (isRecord)
					DocumentTracker.recordEditable(context, editable);
			}
    	}
    	
    	
     	// The scrollbar options are stored per dialog.dialogMode, so the same view mode is passed
     	// both when reading and when writing.
     	boolean h_scrollbar = showHScrollbar.isSelected();
     	if (savedShowHScrollbar != h_scrollbar) {
     		settings.setHorizontalScrollBarVisible(context, h_scrollbar, dialog.dialogMode);
     		if (isRecord)
     			DocumentTracker.recordPanelVisible(h_scrollbar, dialog.dialogMode);
     	}
     		
     	boolean v_scrollbar = showVScrollbar.isSelected();
     	if (savedShowVScrollbar != v_scrollbar) {
     		settings.setVerticalScrollBarVisible(context, v_scrollbar, dialog.dialogMode);
     		if (isRecord)
     			DocumentTracker.recordRulerVisible(v_scrollbar, dialog.dialogMode);
     	}
     		
        // 状态栏
        boolean shows_status = showStatusBar.isSelected();
        if (savedShowStatusBar2 != shows_status) {
            // Status bar visibility is written per dialog.dialogMode, like the scrollbars and the
            // ruler.
            settings.setStatusBarVisible(context, shows_status, dialog.dialogMode);
            if (isRecord)
                DocumentTracker.recordShowTips(shows_status, dialog.dialogMode);
        }
        
       // 任务面板
		boolean shows_taskpane = showTaskPane.isSelected();
		if (savedShowTaskPane != shows_taskpane) {
			settings.setStatusBar(shows_taskpane);
			if (isRecord)
				DocumentTracker.recordStatusBar(shows_taskpane);
		}
       // 标尺
		boolean shows_ruler = showRuler.isSelected();
		if (savedShowRuler != shows_ruler) {
			// The ruler setting uses the same dialog.dialogMode that loadSettings passed to
			// isEnabledForMode.
			settings.setRulerShown(context, shows_ruler, dialog.dialogMode);
			if (isRecord)
				DocumentTracker.recordEnabledMode(shows_ruler, dialog.dialogMode);
		}
		// 公文域标记
		boolean shows_official = showOfficialMarks.isSelected();
		if (savedShowOfficialMark != shows_official) {
			// Applied with the context and not passed to DocumentTracker.
			settings.applyShowBorder(context, shows_official);
		}
          
      	// 保存
        boolean isSimple = saveAsText.isSelected();
		if (savedSaveAsText != isSimple) {
			// The save-group checkbox is written through setHighlight, the pair of isHighlight in
			// loadSettings.
			settings.setHighlight(isSimple);
			if (context.isRecording())
				;
		}
		
		// 兼容性选项, 有改动时统一应用到文档
		int optionChange = 0;
		// One attribute set collects every changed compatibility flag; optionChange becomes 1 if
		// any flag differs, so the document is updated at most once.
		AttributeSet2 attribute = new AttributeSet2();
		
		//是否区分半角字符与全角字符
		boolean isHalf = distinguishHalfWidth.isSelected();
		if (savedDistinguishHalfWidth != isHalf) {
			optionChange = 1;
			// The layoutSettings setters write into the attribute set and do not touch the
			// document directly.
			layoutSettings.setDistinguishHalfWidth(attribute, isHalf);
			if (isRecord)
		    	DocumentTracker.recordHalfWidth(isHalf);
		}
		//是否使用html段落自动调整间距
		boolean noAutoSpace = noAutoSpacing.isSelected();
		if (savedNoAutoSpacing != noAutoSpace) {
			optionChange = 1;
			layoutSettings.setNoHtmlAutoSpacing(attribute, noAutoSpace);
			if (isRecord)
				DocumentTracker.recordNoAutoSpacing(noAutoSpace);
		}
		
		//在表格中将行高调整至网格高度
		boolean adjust = adjustRowHeight.isSelected();
		if (savedAdjustRowHeight != adjust) {
			optionChange = 1;
			layoutSettings.setAdjustRowHeightToGrid(attribute, adjust);
			if (isRecord)
				DocumentTracker.recordAdjustRowHeight(adjust);
		}
		boolean noCross = noTableCrossPage.isSelected();
		if (savedNoTableCrossPage != noCross) {
			optionChange = 1;
			layoutSettings.setNoWrapTableCrossPage(attribute, noCross);
			if (isRecord)
				DocumentTracker.recordNoTableCrossPage(noCross);
		}
		boolean independent = independentRowAlign.isSelected();
		if (savedIndependentRowAlign != independent) {
			optionChange = 1;
			// Besides the attribute, this option also changes setCompactView on the application
			// options.
			context.getOptions().setCompactView(independent);
			layoutSettings.setIndependentRowAlign(attribute, independent);
			if (isRecord)
				DocumentTracker.recordIndependentRowAlign(independent);
		}
		
       	boolean markSplit = splitPageMarks.isSelected();
		if (savedSplitPageMarks != markSplit) {
			optionChange = 1;
			layoutSettings.setSplitPageMarks(attribute, markSplit);
			if (isRecord)
				DocumentTracker.recordSplitPageMarks(markSplit);
		}
		boolean noHanding =  noHangingIndent.isSelected();
		if (savedNoHangingIndent !=  noHanding) {
			optionChange = 1;
			layoutSettings.setNoHangingIndentTab(attribute,  noHanding);
			if (isRecord)
				DocumentTracker.recordNoHangingIndent( noHanding);
		}
		boolean liketWord97 = layoutLikeWord97.isSelected();
		if (savedLayoutLikeWord97 != liketWord97) {
			optionChange = 1;
			layoutSettings.setWord97ShapeLayout(attribute, liketWord97);
			if (isRecord)
				DocumentTracker.recordLayoutLikeWord97(liketWord97);
		}
				
		boolean compatLayout1 = compatLayout.isSelected();
		if (savedCompatLayout != compatLayout1) {
			optionChange = 1;
			layoutSettings.setWord2003WrapLayout(attribute, compatLayout1);
			if (isRecord)
				DocumentTracker.recordCompatLayout(compatLayout1);
		}
		
		boolean underlineExtraSpace = underlineSpacing.isSelected();
		if (saveUnderlineExtraSpace != underlineExtraSpace) {
			optionChange = 1;
			layoutSettings.setUnderlineExtraSpace(attribute, underlineExtraSpace);
		}
		
		if (optionChange != 0) {
			// Skipped when no compatibility flag changed, so an untouched section leaves the
			// document as it was.
			document.applyAttributeSet(attribute);
		}
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {       
        // The superclass handles its own sources first; this panel reacts only to its font button.
        super.actionPerformed(evt);
        
        Object src = evt.getSource();
        if (src == fontReplaceButton) {
            // When FontUtils allows replacement for the dialog's document view, a
            // FontReplaceDialog opens with the current font name; otherwise a message box shows
            // the key "w11004".
            if (FontUtils.canReplaceFonts(dialog.docView))
                new FontReplaceDialog(dialog, true,
            		FontUtils.getReplaceFontName(dialog.docView), dialog.docView, dialog.callback);	
            else
                MessageBox.showMessage(dialog, "w11004");
        } 
    }
    
    // 清除引用，便于回收
    @Override
    public void clearReference() {
	
		// 1. 编辑选项
		replaceSelectionOnType = null;      // 键入内容替换所选文字
		// After this runs, the controls and the document are null, so layoutControls must build
		// the page again before refreshControls or applySettings use them.
		allowDragDrop = null;               // 允许拖放式文本编辑
		autoCreateCanvas = null;
		chineseWordSelect = null;           // 双击中文进行分词选取
		
		// 2. 剪切、复制和粘贴部分选项
		copyFormatted = null;      
		showPasteButton = null; 
		pasteWithInsert = null; 
		
		// 3. 图形对象选项
		imagePasteMode = null;
    	pasteModeItems = null;
    	
		// 4. 显示文档内容
		wrapText = null;    // 文档窗口内显示文字自动换行
		showBookmarks = null;	// 显示书签
		showBorder = null;    // 显示正文边框

		// 5. 粘贴链接底纹, 字体替换
		pasteLinkMode = null;
		// Guarded because clearReference may run when layoutControls never created the button.
		if (fontReplaceButton != null)
			fontReplaceButton.removeActionListener(dialog);
		fontReplaceButton = null;
		useCharWidthUnit = null;
		htmlPixels = null;
		
		// 显示选项
		showHScrollbar = null;
		showVScrollbar = null;
		showRuler = null;
		showStatusBar = null;
		showTaskPane = null;
		showOfficialMarks = null;

		
		// 保存
		saveAsText = null;
        
        // 兼容性选项
		noAutoSpacing = null;
		distinguishHalfWidth = null;
		adjustRowHeight = null;
		noTableCrossPage = null;
		independentRowAlign = null;
		splitPageMarks = null;
		noHangingIndent = null;
		layoutLikeWord97 = null;
		compatLayout = null;
		
		// Also drops the document and its layout settings, which loadSettings sets again when an
		// editor is active.
		layoutSettings = null;
		document = null;
    }
}
