/*
 * Builds and drives the status bar: a status text on the left, a quick-value label beside it, and
 * a right-hand row of indicator labels, two toolbar menu items and a zoom slider. Status text goes
 * through showStatus, then calc, which appends circular-reference or calculating notes, then
 * setDisplayText, which starts a 400 ms timer whose actionPerformed pushes the text as a help
 * message. Selection aggregates arrive through setValues and are rendered by layoutValues, which
 * fits them into panelWidth, the width recomputed in doLayout. Double-clicks toggle the indicators
 * and the lock keys, and onChange maps a bit mask onto the lock indicators. Repaint, validate,
 * bounds and focus calls are forwarded by name to SheetFormulaUtil, which is given the matching _T
 * methods as targets.
 */
package app.sheet.view;

import app.doc.util.TextEditor;
import app.chart.interaction.EmbeddedShapeView;
import app.format.presets.FormatConstants;
import app.format2.CellStyle2;
import app.layout.CellStyleHelper;
import app.numfmt.DoubleUtil;
import app.numfmt.FormatHelper;
import app.numfmt.FormatResult;
import app.numfmt.NumberFormatter;
import app.review.revision.ChartModel;
import app.sheet.calc.RecalcController;
import app.sheet.cells.AutoFiller;
import app.sheet.selection.BorderModel;
import app.ui.direction.DirectionConsts;
import app.ui.layout.DialogLayout;
import app.ui3.ToolbarDirections;
import doc.presentation.options.PresentationLabels;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.ChangeListener2;
import emo.system.ImageLoader;
import emo.system.ShapeContextMenu;
import emo.system.ZoomSlider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;

public class StatusBarPanel extends EPanel implements MouseListener, ChangeListener2, ActionListener , Disposable,SSAwtInvokeInterface {
    AppContext2 appContext;
    private EPanel buttonPanel;
    protected BorderedLabel statusLabel;
    protected BorderedLabel recordButton;
    protected BorderedLabel editButton;
    protected BorderedLabel valueLabel;
    protected BorderedLabel modeButton;        
    protected BorderedLabel capsLockButton;          
    protected BorderedLabel numLockButton;          
    protected BorderedLabel scrollLockButton;            
    protected BorderedLabel inputStateButton;  
    protected BorderedLabel decimalButton;         
    protected ZoomSlider progressBar;

    /**
     * Last text put on statusLabel, including the leading space that showStatus adds;
     * setDisplayText compares against it to skip redundant updates, and refreshText parses
     * suffixes back out of it.
     */
    private String currentText = "";
    /**
     * Width left for the value text once the fixed-width status buttons are taken out; set in
     * doLayout and used by layoutValues as the fitting budget.
     */
    private int panelWidth;
    /**
     * Aggregate results for the selection, indexed like PresentationLabels.aggregateFunctionNames;
     * NaN entries are not shown, and null switches layoutValues to single-cell mode.
     */
    private double values[];
    EMenuItem recordMenuItem;
    EMenuItem iconMenuItem;
    
    boolean pending;
    Timer helpTimer;
    static final int buttonSize = UIConstants.DPIAdjust(20);
    boolean ready;
    /**
     * Display mode passed to setValues: -2 blanks the value label, and in single-cell mode 1, 2
     * and 3 pick time or date patterns while any value outside -1..3 leaves the label untouched.
     */
    private int numberFormat;
    
    /**
     * A positive width pins both preferred and maximum size to width x buttonSize; width 0, as
     * used for statusLabel, leaves sizing to the layout. The tooltip is only set when tip is
     * non-null.
     */
    private static BorderedLabel newButton(int width, String text, String tip, int alignment, AppContext2 appContext) {
    	BorderedLabel button = new BorderedLabel(text, true, appContext);
    	if(width>0) {
        button.setPreferredSize(new Dimension(width, buttonSize));
        button.setMaximumSize(new Dimension(width, buttonSize));
    	}
        button.setHorizontalAlignment(alignment);
        button.setForeground(appContext.schemeColors ? PaintGraphics.windowTabFontScheme : UIConstants.OBJECT_FONTCOLOR);
        if (tip != null)
        	EBeanUtilities.setToolTip(button, "" + '\0' + tip);
        return button;
    }

    /**
     * Children are created before they are added, and mouse listeners are attached last, after
     * both menu items have been looked up.
     */
    public StatusBarPanel(AppContext2 appContext) {
        this.appContext = appContext;
        setLayout(new BorderLayout());

        ready = true;
        buttonPanel = new EPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setFocusable(false);

        
        // The caption texts given here are only initial values; mouseClicked, onChange and the
        // set*Text methods replace them later, and isScrollLocked and isModeActive read them back
        // as state.
        recordButton = newButton(ToolbarDirections.recordWidth, "录制", "录制宏", BorderedLabel.CENTER, appContext);
        editButton = newButton(ToolbarDirections.revisionWidth, "修订", "修订", BorderedLabel.CENTER, appContext);
        modeButton = newButton(ToolbarDirections.modeWidth, " ", "选择模式", BorderedLabel.CENTER, appContext);
        capsLockButton = newButton(ToolbarDirections.capsLockWidth, " ", "大小写锁定", BorderedLabel.CENTER, appContext);
        numLockButton = newButton(ToolbarDirections.numLockWidth, " ", "数字键锁定", BorderedLabel.CENTER, appContext);
        scrollLockButton = newButton(ToolbarDirections.scrollLockWidth, " ", "滚动锁定", BorderedLabel.CENTER, appContext);
        inputStateButton = newButton(ToolbarDirections.inputStateWidth, " ", "输入状态", BorderedLabel.CENTER, appContext);
        decimalButton = newButton(ToolbarDirections.decimalWidth, " ", "固定小数", BorderedLabel.CENTER, appContext);
        
        // Called only on the decimal label, the last label in the row.
        decimalButton.setFullTop(true);

        // The menu item is used only if the lookup returns an EMenuItem; its icon is scaled to
        // ToolbarDirections.iconSize, its text is cleared so only the icon shows, and it gets the
        // toolbar-style UI bound to this panel.
        Object tmpObj = MenuItemData.getComponent(54, appContext.menuResource, -1, 16897, 0);
        if (tmpObj instanceof EMenuItem) {
            recordMenuItem = (EMenuItem) tmpObj;
            recordMenuItem.flag |= 0x8000000;
            Image im = ImageLoader.getScaledIcon(5075, 0).getImage();
            im = im.getScaledInstance(ToolbarDirections.iconSize, ToolbarDirections.iconSize, Image.SCALE_SMOOTH);
            recordMenuItem.setIcon(new ImageIcon(im));
            recordMenuItem.setText("");
            recordMenuItem.setUI(new ToolbarMenuItemUI(this));
        }
        tmpObj = MenuItemData.getComponent(55, appContext.menuResource, -1, 16897, 0);
        if (tmpObj instanceof EMenuItem) {
            iconMenuItem = (EMenuItem) tmpObj;
            iconMenuItem.flag |= 0x8000000;
            Image im = ImageLoader.getScaledIcon(5076, 0).getImage();
            im = im.getScaledInstance(ToolbarDirections.iconSize, ToolbarDirections.iconSize, Image.SCALE_SMOOTH);
            iconMenuItem.setIcon(new ImageIcon(im));
            iconMenuItem.setText("");
            iconMenuItem.setUI(new ToolbarMenuItemUI(this));
        }

        // Zoom control placed at the right end of the button row and sized from the dialog layout
        // constants.
        progressBar = new ZoomSlider(appContext);
        progressBar.setRange(10, 400, 100, 10);
        progressBar.setPreferredSize(new Dimension(DialogLayout.dialogLeftColumn, DialogLayout.dialogIndent));

        // The record label joins the row only in layout mode -1; it is still created and listened
        // to in every mode.
        if (appContext.getLayoutMode() == -1)
            buttonPanel.add(recordButton);
        buttonPanel.add(editButton);
        buttonPanel.add(modeButton);
        buttonPanel.add(capsLockButton);
        buttonPanel.add(numLockButton);
        buttonPanel.add(scrollLockButton);
        buttonPanel.add(inputStateButton);
        buttonPanel.add(decimalButton);
        if (recordMenuItem != null)
            buttonPanel.add(recordMenuItem);
        if (iconMenuItem != null)
            buttonPanel.add(iconMenuItem);

        if (progressBar != null)
            buttonPanel.add(progressBar);

        // Quick-value label; its text comes from layoutValues or setValueText, and its width is
        // capped at ToolbarDirections.valueWidth.
        valueLabel = new BorderedLabel("", true, appContext);
        valueLabel.setMaximumSize(new Dimension(ToolbarDirections.valueWidth, buttonSize));
        valueLabel.setForeground(appContext.schemeColors ? PaintGraphics.windowTabFontScheme : UIConstants.OBJECT_FONTCOLOR);
        EBeanUtilities.setToolTip(valueLabel, "" + '\0' + "快速求值");
        valueLabel.setHorizontalAlignment(BorderedLabel.LEFT);

        EPanel textPanel = new EPanel();
        textPanel.setLayout(new BorderLayout());
        statusLabel = newButton(0, " 就绪", "当前状态", BorderedLabel.LEFT, appContext);

        // The status label sits on the DirectionConsts.west side and the value label takes the
        // center, so the value text uses whatever width the status text leaves.
        textPanel.add(statusLabel, DirectionConsts.west);
        textPanel.add(valueLabel, BorderLayout.CENTER);

        add(textPanel, BorderLayout.CENTER);
        add(buttonPanel, DirectionConsts.east);

        recordButton.addMouseListener(this);
        editButton.addMouseListener(this);
        valueLabel.addMouseListener(this);
        modeButton.addMouseListener(this);
        capsLockButton.addMouseListener(this);
        numLockButton.addMouseListener(this);
        scrollLockButton.addMouseListener(this);
        inputStateButton.addMouseListener(this);
        statusLabel.addMouseListener(this);
        decimalButton.addMouseListener(this);
        recordMenuItem.addMouseListener(this);
        iconMenuItem.addMouseListener(this);
        buttonPanel.addMouseListener(this);
    }

    /**
     * After every layout pass the value text is re-fitted, because the width budget changes
     * whenever the bar resizes.
     */
    public void doLayout() {
        super.doLayout();
        panelWidth = getWidth() - ToolbarDirections.statusButtonsWidth;
        layoutValues();
    }

    /**
     * The record label is grayed when there is no editable active sheet; otherwise it is
     * highlighted when the context reports a selection. With scheme colors the gray is kept
     * separate from the inactive scheme color, while without schemes inactive and uneditable both
     * show gray.
     */
    public void updateRecordState() {
        boolean state = false;
        boolean flag = false;
        SheetView view = (SheetView) appContext.getActiveView();
        if (view != null) {
            SpreadsheetView ss = view.getSheet();
            if (ss != null) {
                SheetModel2 model = ss.getActiveSheet();
                flag = !(model != null && model.isEditable());
                state = flag ? false : appContext.hasSelection();
            }
        }
        if (appContext.schemeColors)
            recordButton.setForeground(flag ? Color.gray : (state ? PaintGraphics.tabScheme : PaintGraphics.windowTabFontScheme));
        else
            recordButton.setForeground(state ? UIConstants.OBJECT_FONTCOLOR : Color.gray);
    }

    /**
     * Same color rules as updateRecordState, except that the active state comes from the
     * spreadsheet's formula mode instead of the selection.
     */
    public void updateEditState() {
        boolean state = false;
        boolean flag = false;
        SheetView view = (SheetView) appContext.getActiveView();
        if (view != null) {
            SpreadsheetView ss = view.getSheet();
            if (ss != null) {
                SheetModel2 model = ss.getActiveSheet();
                flag = !(model != null && model.isEditable());
                state = flag ? false : ss.isFormulaMode();
            }
        }
        if (appContext.schemeColors)
            editButton.setForeground(flag ? Color.gray : (state ? PaintGraphics.tabScheme : PaintGraphics.windowTabFontScheme));
        else
            editButton.setForeground(state ? UIConstants.OBJECT_FONTCOLOR : Color.gray);
    }

    /**
     * Returns text with a note appended after twelve spaces, or null when there is nothing to add.
     * RecalcController.getCellStatus gives a packed value for the selection's start cell:
     * non-negative means a circular reference at a known cell, with the row in the low 32 bits and
     * the column in the high 32 bits, for example (3L << 32) | 7 gives row 7 and column 3; -1
     * means a circular reference with no location. Any other negative value, a suppressed context
     * or a missing selection gives null.
     */
    private String calc(String text) {
        SheetView view = (SheetView) appContext.getActiveView();
        if (view == null)
            return null;
        StringBuffer buffer = new StringBuffer(text);
        String string = null;
        BorderModel model = view.getSelectionHandler();
        SheetModel2 model2 = view.getEditTarget();//模型
        if (!AppContext2.suppressed && model != null) {
            long value = RecalcController.getCellStatus(model2, model.getStartRow(), model.getStartCol());
            if (value >= 0L || value == -1L) {
                // While the options report calculation in progress, the calculating note wins over
                // any circular-reference note and is returned at once.
                boolean flag = appContext.getOptions().isCalculating(appContext.getSession().isBusy());
                if (flag) {
                    buffer.append("            ");
                    buffer.append("计算");
                    return buffer.toString();
                }

                if (value >= 0L) {
                    int row = (int) value;
                    int col = (int) (value >> 32);
                    string = "循环引用:" + view.formatRef(col, row, col, row);
                } else if (value == -1L) {
                    string = "循环引用";
                }
            }
            if (string == null)
                return null;
            buffer.append("            ");
            buffer.append(string);
            return buffer.toString();
        }
        return null;
    }

    /**
     * Plain messages go through the same filtering as showStatus, with no model to test for data
     * links or filters.
     */
    public void showMessage(String text) {
        showStatus(null, text);
    }

    /**
     * Status flag bit 2 blocks every text except the rotation-handle hint, and bit 1 blocks all
     * text. A null text reaches text.equals and is not handled.
     */
    public void showStatus(SheetModel2 model, String text) {

        if (((appContext.getStatusFlags()) & 2) != 0
        		&& !text.equals("将鼠标指针置于圆形图柄上，然后拖动旋转" ))
            return;
        if (((appContext.getStatusFlags()) & 1) != 0)
            return;
        // These are reference comparisons, so the branch is taken only when the caller passes the
        // same interned literal, not an equal string that was built at run time.
        if (text == "输入" || text == "就绪" || text == "编辑") {
            // On a sheet with a data link or filter, the ready text becomes the filter-mode label,
            // while the input and edit texts are dropped and leave the current status unchanged.
            if (model != null && SheetUtils.hasDataLinkOrFilter(model.getSheet(), model)) {
                if (text != "就绪")
                    return;
                else
                    text = "“筛选”模式"; 
            } else {
                // A circular-reference or calculating note from calc takes precedence; the
                // auto-fill result message is appended only when calc has nothing to add.
                String value = calc(text);
                if (value != null)
                    text = value;
                else if (AutoFiller.isLastFillDone())
                    text = text + AutoFiller.getResultMessage();
            }
        }
        setDisplayText(" " + text);
    }

    /**
     * Does nothing when the text is unchanged or the document is busy. When tips may be shown, a
     * new 400 ms timer is started only if none is running, so a burst of updates yields a single
     * help update carrying the latest text.
     */
    private void setDisplayText(String text) {
        if (!text.equals(currentText) && !appContext.getDocument().isBusy()) {
            currentText = text;
            statusLabel.setText(currentText);
            boolean no = appContext.canShowTip(true);//是否需要显示提示
            if (no) {
                if (helpTimer == null || !helpTimer.isRunning()) {
                    helpTimer = new Timer(400, this);
                    helpTimer.start();
                }
            }
        }
    }

    /**
     * Recomputes the suffix for an input, ready or edit status. Any earlier circular-reference or
     * calculating note is cut off at its label and trimmed, and calc then rebuilds it from the
     * current cell state. Because setDisplayText skips equal text, a status whose suffix has not
     * changed causes no repaint.
     */
    public void refreshText() {
        if (currentText.indexOf("输入") >= 0 || currentText.indexOf("就绪") >= 0
                || currentText.indexOf("编辑") >= 0) {
            String text = currentText;
            int index = text.indexOf("循环引用");
            if (index >= 0)
                text = text.substring(0, index).trim();
            index = text.indexOf("计算");
            if (index >= 0)
                text = text.substring(0, index).trim();
            String value = calc(text);
            if (value != null)
                setDisplayText(value);
            else
                setDisplayText(text);
        }
    }

    /**
     * Overridden to always report the shared object background color, whatever was set on the
     * panel.
     */
    public Color getBackground() {
        return UIConstants.OBJECT_BACKCOLOR;
    }

    /**
     * The record and revision labels are first given the plain color with the rest, then recolored
     * by updateRecordState and updateEditState; reversing the order would lose their state colors.
     */
    public void refreshColors() {
        buttonPanel.setBackground(UIConstants.OBJECT_BACKCOLOR);
        Color color = appContext.schemeColors ? PaintGraphics.windowTabFontScheme : UIConstants.OBJECT_FONTCOLOR;
        valueLabel.setForeground(color);
        statusLabel.setForeground(color);
        recordButton.setForeground(color);
        editButton.setForeground(color);
        modeButton.setForeground(color);
        capsLockButton.setForeground(color);
        numLockButton.setForeground(color);
        scrollLockButton.setForeground(color);
        inputStateButton.setForeground(color);
        decimalButton.setForeground(color);
        updateRecordState();
        updateEditState();
    }

    public String getStatusText() {
        return statusLabel.getText();
    }

    /**
     * Blank or null text does not blank the label directly. It turns every stored aggregate into
     * NaN and re-runs layoutValues, so the aggregate path skips every entry and ends with empty
     * text. Non-blank text is shown as is.
     */
    public void setValueText(String text) {
        if (text == null)
            text = "";
        int flag = 0;
        if (text.trim().length() == 0) {
            flag = 1;
            if (values != null) {
                for (int i = 0; i < values.length; i++)
                    values[i] = Double.NaN;
            }
        }
        if (flag != 0)
            layoutValues();
        else
            valueLabel.setText(text);
    }

    public void setModeText(String text) {
        if (text == null)
            text = "";
        modeButton.setText(text);
    }

    public String getModeText() {
        return modeButton.getText();
    }

    /**
     * Its text also acts as state: mouseClicked treats an empty label as the overwrite case and
     * reads the end label back.
     */
    public void setInputStateText(String text) {
        inputStateButton.setText(text);
    }

    public String getInputStateText() {
        return inputStateButton.getText();
    }

    /**
     * Builds the value text and decides how much room the label claims. In aggregate mode it needs
     * an active view that consumes motion and has an edit target, otherwise it returns and leaves
     * the old text. Without aggregates it shows the numeric value of the current cell.
     */
    private void layoutValues() {
        if (numberFormat == -2) {
            valueLabel.setText("");
            return;
        }
        Font font = valueLabel.getFont();
        String text = "";
        int width = panelWidth;
        boolean flag = false;
        if (values != null) {
            StringBuilder buffer = new StringBuilder();
            SheetView view = (SheetView) appContext.getActiveView();
            if (view == null || !view.consumeMotion || view.getEditTarget() == null)
                return;

            // Positions 3 and 4 are swapped, so the entries are shown in index order 0, 1, 2, 4, 3
            // and then onward from 5.
            for (int i = 0; i < values.length; i++) {
                int i2 = i;
                switch (i) {
                    case 3:
                        i2 = 4;
                        break;
                    case 4:
                        i2 = 3;
                        break;

                    default:
                        break;
                }
                if (Double.isNaN(values[i2]))
                    continue;
                String str2 = DoubleUtil.format(values[i2]);
                // With numberFormat -1, entries 1 and 2 keep the plain DoubleUtil text; every
                // other entry is formatted against the current cell's style and skipped if no
                // valid column is selected.
                if (numberFormat != -1 || (i2 != 1 && i2 != 2)) {
                    if (view == null || view.getColumnStart() < 0)
                        continue;
                    SheetModel2 model = view.getEditTarget();
                    CellStyle2 style = model.getCellFormat(view.getColumnStart(), view.getColumnCount());
                    boolean gned = appContext.getOptions().isGroupingEnabled(view.getSheet().getSheetSettings());
                    int catagory = 0;
                    String pattern = "General";
                    if (pattern != null && (catagory == 5 || (pattern != null && (pattern.indexOf("h") != -1 && pattern.indexOf("y") == -1)) || pattern.equals("mm:ss"))) {
                        pattern = "[h]:mm:ss";
                    }
                    // A custom format for numberFormat is used when it yields non-empty text;
                    // otherwise the general number formatter is used with the cell's sheet and
                    // cell styles and grouping.
                    Object obgect = NumberFormatter.formatCustom(
                    		ColorUtil.normalizeValue(values[i2]), numberFormat);
                    if ( obgect!= null && !((String) obgect).equals("")) {
                        str2 = obgect.toString();
                    } else {
                        FormatResult value = NumberFormatter.formatNumber(0, ColorUtil.normalizeValue(values[i2]), catagory, pattern, FormatHelper.resolveSheetStyle(view.getEditTarget(),style), FormatHelper.resolveStyle(style), 5000, gned);
                        if (value != null) {
                            str2 = value.getText();
                        }
                    }

                    // Text made only of '#' characters is dropped. An empty trimmed text also
                    // passes this test, since the loop never runs, and is dropped too.
                    boolean flag2 = true;
                    String str3 = str2.trim();
                    for (int j = 0; j < str3.length(); j++) {
                        if (str3.charAt(j) != '#') {
                            flag2 = false;
                            break;
                        }
                    }
                    if (flag2) {
                        continue;
                    }
                }
                String name = PresentationLabels.aggregateFunctionNames[i2];
                buffer.append(name);
                buffer.append('=');
                buffer.append(str2);
                buffer.append("  ");
                String buff = buffer.toString();
                // Each entry appends name=value and two spaces, and the remaining width is checked
                // against the whole buffer. For example, with panelWidth 300 and a buffer 320 wide
                // after the second entry, width becomes -20, the loop stops and only the first
                // entry is kept.
                width = panelWidth - EBeanUtilities.getTextWidth(buff, font, 0, 0);
                if (width <= 0) {
                    flag = true;
                    break;
                }
                text = buff;
            }
        } else {
            SheetView view = (SheetView) appContext.getActiveView();
            if (view != null) {
                SheetModel2 model = view.getEditTarget();
                if (AppContext2.suppressed || model == null) {
                    return;
                }
                double value = CellStyleHelper.getNumericValue(model, view.getColumnStart(), view.getColumnCount());
                boolean flag2 = false;
                if (!Double.isNaN(value)) {
                    // Long decimal text is cut before formatting and flag2 records the cut. A
                    // negative value with a point and more than 17 chars keeps 17 chars. Text that
                    // is neither negative nor decimal, or that has at most 16 chars, is cut to 15
                    // only if it is longer than 15. Otherwise 16 chars are kept. For example,
                    // 1234567890.1234567 (18 chars, decimal) becomes 1234567890.12345.
                    if (numberFormat != -1) {
                        String str2 = DoubleUtil.format(value);
                        int point = str2.indexOf('.');
                        int len = str2.length();
                        if ((str2.charAt(0) == '-') && (point > 0) && (len > 17)) {
                            value = Double.parseDouble(str2.substring(0, 17));
                            flag2 = true;
                        } else if (!(str2.charAt(0) == '-' || point > 0)|| (len <= 16)) {
                            if (len > 15) {
                                value = Double.parseDouble(str2.substring(0, 15));
                                flag2 = true;
                            }
                        } else {
                            value = Double.parseDouble(str2.substring(0, 16));
                            flag2 = true;
                        }
                    }
                    CellStyle2 style = model.getCellFormat(view.getColumnStart(), view.getColumnCount());
                    int catagory = 0;//单元格格式
                    String pattern = "";
                    boolean gned = appContext.getOptions().isGroupingEnabled(view.getSheet().getSheetSettings());
                    // Formats 1 and 3 use time pattern 3 for whole numbers and pattern 4
                    // otherwise, with category 11; format 2 uses date pattern 3 with category 10.
                    // Any code outside -1 to 3 returns before the label is touched.
                    switch (numberFormat) {
                        case -1:
                        case 0:
                            break;
                        case 1:
                        case 3:
                            if (value - (int) value == 0) {
                                pattern = FormatConstants.timeFormatNames[3];
                            } else {
                                pattern = FormatConstants.timeFormatNames[4];
                            }
                            catagory = 11;
                            break;
                        case 2:
                            pattern = FormatConstants.dateFormatNames[3];
                            catagory = 10;
                            break;

                        default:
                            return;
                    }

                    Object obgect = NumberFormatter.formatCustom(
                    		value, numberFormat);
                    // The custom text is used only for a non-negative numberFormat; otherwise
                    // formatNumber is given clones of the cell style, with a 1000 limit where the
                    // aggregate path passes 5000.
                    if (numberFormat >= 0 && obgect != null && obgect instanceof String && obgect !="" && !((String) obgect).equals("")) {
                        text = (String) obgect;
                    } else {
                        text = (NumberFormatter.formatNumber(0, value, catagory, pattern,
                                FormatHelper.resolveSheetStyle(model, (style != null) ? (CellStyle2) style.clone() : null),
                                FormatHelper.resolveStyle((style != null) ? (CellStyle2) style.clone() : null),
                                1000, gned)).getText();
                    }

                    // The ellipsis is added only when the value was cut above and the formatted
                    // text is still longer than 15 chars.
                    if (text.length() > 15) {
                        if ((flag2)) {
                            text += "...";
                        }
                    }
                }
            }
        }
        // The threshold is the width of the status text's first character, with a leading space,
        // plus "...". If an aggregate overflowed, or the width left is below that threshold, the
        // label asks for 1000 px and revalidates; otherwise its preferred size goes back to the
        // computed default.
        String str = statusLabel.getText().trim();

        if (str.length() > 0)
            str = " " + str.substring(0, 1);
        int i = EBeanUtilities.getTextWidth(str + "...", font, 0, 0);
        if ((flag || width < i)) {
            valueLabel.setPreferredSize(new Dimension(1000, buttonSize));
            valueLabel.revalidate();
        } else {
            valueLabel.setPreferredSize(null);
        }
        valueLabel.setText(text);
    }

    /**
     * Rewrites a number string using 亿 for 10^8 and 万 for 10^4, with '点' in place of the decimal
     * point and '负' in front for a negative value. str supplies the digits and value decides which
     * groups are zero. For example, "123456789" gives 1亿2345万6789. The input "100000001" gives
     * 1亿0001, because the 万 group is zero and is left out.
     */
    public static String formatLargeNumber(String str, double value) {
        boolean flag = false;
        if (str.charAt(0) == '-') {
            flag = true;
            str = str.substring(1);
        }
        int point = str.indexOf('.');
        int length = point > 0 ? point : str.length();
        str = str.replace('.', '点');
        StringBuilder buffer = null;

        // A fraction made only of zeros sets point to 0, so it is not appended in the grouped
        // branch; with four or fewer integer digits, str is returned with its fraction as is.
        if (point > 0) {
            if (str.substring(point + 1).matches("0+"))
                point = 0;
        }

        if (length > 8) {
            buffer = new StringBuilder(str.substring(0, length - 8));
            buffer.append('亿');
            // An exact multiple of 10^8 stops at the 亿 part, so 200000000 gives 2亿.
            if (value % 100000000 == 0) {
                str = buffer.toString();
                if (flag)
                    str = '负' + str;
                return str;
            }
        }
        if (length > 4) {
            long tmp = (long) value;
            if (buffer != null) {
                // first is the part below 10^8, taken from the absolute value; the 万 digits are
                // appended only when that part is at least 10000.
                long first = Math.abs(tmp) - Math.abs(tmp) / 100000000 * 100000000;
                if (first / 10000 != 0)
                    buffer.append(str.substring(length - 8, length - 4)).append('万');
            } else {
                buffer = new StringBuilder(str.substring(0, length - 4)).append('万');
            }
            if (tmp % 10000 != 0)
                buffer.append(str.substring(length - 4, length));
            if (point > 0)
                buffer.append(str.substring(point));
            str = buffer.toString();
        }
        if (flag)
            str = '负' + str;
        return str;
    }

    /**
     * Both fields must be set before layoutValues runs, because it reads them together.
     */
    public void setValues(int numberFormat, double values[]) {
        this.numberFormat = numberFormat;
        this.values = values;
        layoutValues();
    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    /**
     * Only double-clicks act, and nothing happens while the context suppresses events. Each toggle
     * saves the label's size and sets it back as the preferred size afterwards, so the new text
     * does not resize the row.
     */
    public void mouseClicked(MouseEvent e) {
        if (appContext.suppressEvents)
            return;

        if (e.getClickCount() == 2) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Object object = e.getSource();
            // The lock toggles run only when UIConstants.OS is 0, and they change the real
            // keyboard lock state through Toolkit as well as the label.
            if (object == capsLockButton && UIConstants.OS == 0) {
                Dimension d = ((BorderedLabel) object).getSize();
                if (capsLockButton.getText().equals("大写")) {
                    capsLockButton.setText("");
                    toolkit.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, false);
                } else {
                    capsLockButton.setText("大写");
                    toolkit.setLockingKeyState(KeyEvent.VK_CAPS_LOCK, true);
                }
                ((BorderedLabel) object).setPreferredSize(d);
            } else if (object == numLockButton && UIConstants.OS == 0) {
                Dimension d = ((BorderedLabel) object).getSize();
                if (numLockButton.getText().equals("数字")) {
                    numLockButton.setText("");
                    toolkit.setLockingKeyState(KeyEvent.VK_NUM_LOCK, false);
                } else {
                    numLockButton.setText("数字");
                    toolkit.setLockingKeyState(KeyEvent.VK_NUM_LOCK, true);
                }
                ((BorderedLabel) object).setPreferredSize(d);
            } else if (object == scrollLockButton && UIConstants.OS == 0) {
                Dimension d = ((BorderedLabel) object).getSize();
                if (scrollLockButton.getText().equals("滚动")) {
                    scrollLockButton.setText("");
                    toolkit.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, false);
                } else {
                    scrollLockButton.setText("滚动");
                    toolkit.setLockingKeyState(KeyEvent.VK_SCROLL_LOCK, true);
                }
                ((BorderedLabel) object).setPreferredSize(d);
            } else if (object == modeButton && appContext.getActiveView() != null) {
                Dimension d = ((BorderedLabel) object).getSize();
                String text = modeButton.getText();
                // A shift double-click toggles the add-mode text and a plain double-click toggles
                // the extend-mode text; either one replaces the other, and isModeActive reports
                // true while any text is shown.
                if (e.isShiftDown()) {
                    if (text.equals("添加"))
                        modeButton.setText("");
                    else
                        modeButton.setText("添加");
                } else {
                    if (text.equals("扩展"))
                        modeButton.setText("");
                    else
                        modeButton.setText("扩展");
                }
                ((BorderedLabel) object).setPreferredSize(d);
            } else if (object == inputStateButton && appContext.getActiveView() != null) {
                // An empty label means overwrite should now be turned on. While a shape's text is
                // being edited, only the label flips between the overwrite text and empty, and the
                // method returns without restoring the saved size.
                boolean overwrite = (inputStateButton.getText() == null || inputStateButton.getText().length() == 0);
                Dimension d = ((BorderedLabel) object).getSize();
                SheetView view = (SheetView) appContext.getActiveView();
                EmbeddedShapeView shapeView = view.getTextEditor();
                if ((shapeView == null) || !shapeView.isEditing()) {
                    // With the instant bar open, overwrite is pushed to the input helper only when
                    // the focus target is a TextEditor that does not own focus, the view does not
                    // own focus and the helper is available. Otherwise the label toggles the end
                    // text, which is not set while scroll lock is shown.
                    if (view .hasInstantBarOpen()) {
                        if ((view.getAppContext().getFocusTarget() instanceof TextEditor)
                        		&& !((TextEditor) view.getAppContext().getFocusTarget()).isFocusOwner()
                        		&& !(view.hasInstantBarOpen() && view.isFocusOwner())
                        		&& (appContext.inputHelper.isAvailable()))
                            appContext.inputHelper.setOverwrite(overwrite);
                    } else {
                        if (inputStateButton.getText() != null && inputStateButton.getText().equals("结束"))
                            inputStateButton.setText("");
                        else if (!isScrollLocked())
                            inputStateButton.setText("结束");
                    }
                } else {
                    inputStateButton.setText(overwrite ? "改写" : "");
                    return;
                }
                ((BorderedLabel) object).setPreferredSize(d);

            } else if (object == decimalButton && appContext.getActiveView() != null) {
                Dimension d = ((BorderedLabel) object).getSize();

                // The toggle keeps the configured number of fixed decimal places and changes only
                // whether automatic decimals are enabled.
                if (decimalButton.getText().equals("小数定位")) {
                    decimalButton.setText("");
                    appContext.getOptions().setAutoDecimal(appContext, false, appContext.getOptions().getFixedDecimalPlaces());
                } else {
                    decimalButton.setText("小数定位");
                    appContext.getOptions().setAutoDecimal(appContext, true, appContext.getOptions().getFixedDecimalPlaces());
                }
                ((BorderedLabel) object).setPreferredSize(d);

            } else if (object == editButton && appContext.getActiveView() != null) {
                // A ChartModel is created only when command 173 is enabled and the feature option
                // is on; the record label instead dispatches command 188.
                if (appContext.getCommands().isEnabled(173)
                        && appContext.getOptions().isFeatureEnabled()) 
                    new ChartModel(appContext, appContext.getActiveDocument(), true);
            } else if (object == recordButton && appContext.getActiveView() != null) {
                if (appContext.getOptions().isFeatureEnabled())
                    appContext.getCommands().dispatch(188, 257);
            }
        }
    }

    /**
     * Context menus open only with an active view and interaction mode 0. A press on one of the
     * menu items also sets menu flag 4 on the command hub before the menu is shown at the click
     * point.
     */
    public void mousePressed(MouseEvent e) {
        if ((appContext.getActiveView() == null) || appContext.getInteraction().mode != 0)
            return;

        if (e.getID() == MouseEvent.MOUSE_PRESSED && EBeanUtilities.isPopupTrigger(e)) {
            if (e.getSource() instanceof EMenuItem) {
                appContext.getCommandHub().setMenuFlag(4, true);
            }
            ShapeContextMenu popupMenu = new ShapeContextMenu(appContext);
            popupMenu.showAt(13, (JComponent) e.getSource(), e.getX(), e.getY());
        }
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Bit 0 of action shows caps lock, bit 1 num lock and bit 2 scroll lock; 5 gives caps and
     * scroll. Any value outside 0 to 6, including 7, turns on all three.
     */
    @Override
    public void onChange(int action) {
        switch (action) {
            case 0:
                capsLockButton.setText("");
                numLockButton.setText("");
                scrollLockButton.setText("");
                break;
            case 1:
                capsLockButton.setText("大写");
                numLockButton.setText("");
                scrollLockButton.setText("");
                break;
            case 2:
                capsLockButton.setText("");
                numLockButton.setText("数字");
                scrollLockButton.setText("");
                break;
            case 3:
                capsLockButton.setText("大写");
                numLockButton.setText("数字");
                scrollLockButton.setText("");
                break;
            case 4:
                capsLockButton.setText("");
                numLockButton.setText("");
                scrollLockButton.setText("滚动");
                break;
            case 5:
                capsLockButton.setText("大写");
                numLockButton.setText("");
                scrollLockButton.setText("滚动");
                break;
            case 6:
                capsLockButton.setText("");
                numLockButton.setText("数字");
                scrollLockButton.setText("滚动");
                break;
            default:
                capsLockButton.setText("大写");
                numLockButton.setText("数字");
                scrollLockButton.setText("滚动");
                break;
        }
    }

    /**
     * Reads the label text as the scroll-lock state, so any text, even a single space, counts as
     * locked.
     */
    public boolean isScrollLocked() {
        if (scrollLockButton.getText().length() > 0)//文本长度
            return true;
        else
            return false;
    }

    public boolean isModeActive() {
        if (modeButton.getText().length() > 0)//文本长度
            return true;
        else
            return false;
    }

    /**
     * Off is written as a single space; unlike setModeText this leaves non-empty text, while
     * mouseClicked clears the label to an empty string instead.
     */
    public void updateDecimalText() {
        decimalButton.setText(appContext.getOptions().isFixedDecimal() ? "小数定位" : " ");

    }

    /**
     * Fired once by the timer from setDisplayText. It publishes the trimmed status text as the
     * help message unless modal help is being shown, then stops the timer and drops it so the next
     * status change starts a new one.
     */
    public void actionPerformed(ActionEvent e) {

        if (appContext != null && (!appContext.getHelpState().isHelpShown()
                || (appContext.getHelpState().isHelpShown() && !appContext.getHelpState().isHelpModal()))) {
            EBeanUtilities.setHelpMessage(statusLabel.getText().trim(), statusLabel.getText().trim());
        }

        helpTimer.stop();
        helpTimer = null;

    }

    /**
     * With scheme colors, the background is filled and only the children are painted, with no
     * bottom line; otherwise the normal paint is followed by a white line along the bottom, inset
     * by DPI-adjusted pixels.
     */
    public void paint(Graphics g) {
        if (appContext.schemeColors) {
            g.setColor(PaintGraphics.windowBack);
            g.fillRect(0, 0, getWidth(), getHeight());
            paintChildren(g);
        } else {
            super.paint(g);
            Insets inset = getInsets();
            int x = inset.left + UIConstants.DPIAdjust(1);
            int w = getWidth() - inset.right - UIConstants.DPIAdjust(2);
            int h = getHeight() - inset.bottom - UIConstants.DPIAdjust(1);

            g.setColor(ColorUtil.makeColor(255, 255, 255));
            g.drawLine(x, h, w, h);
        }
    }

    /**
     * Drops the child references and stops a pending help timer; after this, methods that use the
     * labels must not be called.
     */
    @Override
    public void dispose() {
        buttonPanel = null;
        statusLabel = null;
        recordButton = null;
        editButton = null;
        valueLabel = null;
        modeButton = null;
        capsLockButton = null;
        numLockButton = null;
        inputStateButton = null;
        decimalButton = null;

        recordMenuItem = null;
        iconMenuItem = null;

        if (helpTimer != null) {
            helpTimer.stop();
            helpTimer = null;
        }

    }

	/**
	 * Performs the real repaint; repaint names this method by string, so renaming it or changing
	 * its parameter types breaks that call.
	 */
	@Override
	public void repaint_T(long tm, int x, int y, int width, int height) {
		super.repaint(tm,x,y,width,height);
	}

	
	/**
	 * Forwards the request to SheetFormulaUtil.invokeMethodAsync with repaint_T as the named
	 * target and the arguments boxed to match the declared Class array.
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		 SheetFormulaUtil.invokeMethodAsync(this, "repaint_T",new Class[]{long.class,int.class,int.class,int.class,int.class},new Object[]{tm,x,y,width,height},true,-1,true);
	}

	@Override
	public void validate_T() {
		super.validate();
	}

	

	/**
	 * validate, revalidate, setBounds and requestFocus all use the same forwarding with their _T
	 * counterparts as targets, and the flags passed are the same for each.
	 */
	@Override
	public void validate() {
		SheetFormulaUtil.invokeMethodAsync(this, "validate_T",null,null,true,-1,true);
	}
	@Override
	public void revalidate_T() {
		super.revalidate();
	}

	

	@Override
	public void revalidate() {
		SheetFormulaUtil.invokeMethodAsync(this, "revalidate_T", null, null, true, -1, true);
	}

	@Override
	public void setBounds_T(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		
	}

	

	/**
	 * The parameter-type array must keep matching setBounds_T's signature, since only the name and
	 * types identify the target.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		SheetFormulaUtil.invokeMethodAsync(this, "setBounds_T", new Class[] { int.class, int.class, int.class, int.class },
				new Object[] { x, y, width, height }, true, -1, true);
		
	}

	
	
	@Override
	public void requestFocus_T() {
		super.requestFocus();
	}

	

	@Override
	public void requestFocus() {

		SheetFormulaUtil.invokeMethodAsync(this, "requestFocus_T", null, null, true, -1, true);
		
	}

	

	@Override
	public boolean requestFocusInWindow_T() {
		return super.requestFocusInWindow();
	}

	/**
	 * Unlike the others this goes through invokeMethod and casts the result to Boolean, so it
	 * returns the outcome of requestFocusInWindow_T to the caller.
	 */
	@Override
	public boolean requestFocusInWindow() {
		return (Boolean)SheetFormulaUtil.invokeMethod(this,"requestFocusInWindow_T",null,null,true,-1,true);
	}


}
