/*
 * Modal print dialog that lets the user pick a printer, a page range, a copy count with collation
 * and a paper size, then stores these in a PrintSettings and starts printing. The constructors
 * build the printer, range and copies panels, resolve the initial printer, add the paper panel
 * under the range panel and register listeners before showing. Printer attributes are cached by
 * printer name in a Hashtable, so switching back to a printer reuses them. On OK a typed page
 * range is checked and expanded by normalizePageRange and shiftPageNumbers. saveSettings then
 * copies the controls into PrintSettings, and the job goes either to the OFD view's print handler
 * or to the DocumentController.
 */
package app.print.dialog2;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.print.PageSetup;
import emo.file.print.PpdOptionsDialog;
import emo.file.print.PrintConstants2;
import emo.file.print.PrintController;
import emo.system.MessageBox;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.doc.api.control.DocumentController;
import g.x.b.OfdExporter;
import app.view.control2.DocumentView;
import app.print.PrintSettings;

import layout.geometry.ComboMetrics;
import app.dialog.geometry.WindowMetrics;
import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Vector;

public class SaveOptionsDialog extends EDialog implements ActionListener,
        ItemListener, EButtonGroupListener {
    // 打印机选择
    private EComboBox printerCombo;

    // 打印机的详细信息
    private ELabel nameLabel, statusLabel, modelLabel, portLabel,
            commentLabel, statusValueLabel, // 打印机的状态
            modelValueLabel, portValueLabel, commentValueLabel; // 打印机的型号

    private EPanel rangePanel; // 打印范围

    private ERadioButton allPagesRadio, currentPageRadio, pageNumberRadio;

    private ETextField pageRangeField; // 页码输入框
    private EButtonGroup rangeGroup; // 打印范围选择
    /**
     * Page list built by PrintConstants2.createPrinterTask from the expanded range text; filled
     * only in the OK path and stored in the settings only when the range index is 2.
     */
    private Vector selectedPages;

    // 打印份数
    private ELabel copiesLabel; // 份数
    private ESpinner copiesSpinner;
    private ECheckBox collateCheckBox; // 逐份打印
    private ELabel collateIconLabel; // 逐份打印的示意图

    private EComboBox paperSizeCombo; // 打印中选择纸张的大小的下拉框
    /**
     * Paper name selected when the paper combo is first built, and again each time the printer
     * changes and the paper list is reloaded.
     */
    private String defaultPaperSize = "A4";

    /**
     * Maps a printer name to the array from PrintConstants2.getPrinterAttributes, which
     * showPrinterInfo reads as model, port, comment and status.
     */
    private Hashtable printerPropertiesCache; // 缓存打印机基本信息，再次显示该信息不再调用打印机

    /**
     * Static, so the value returned by init is passed back into init by every later instance of
     * this dialog.
     */
    private static int dialogResult;
    private PrintSettings printSettings; // 打印参数的管理中心
    private DocumentController listener;
    private EButton propertiesButton;
    /**
     * Looked up once per dialog; it supplies and receives the chosen printer name, the OFD mode
     * flag, the main window for messages and the OFD view used for the page count.
     */
    private AppContext2 docContext = AppContext2.findContext(null);

    /**
     * 带有打印完成操作
     */

    public SaveOptionsDialog(Frame frame, PrintSettings printSettings, DocumentController listener) {
        super(frame, true);

        this.printSettings = printSettings;
        this.listener = listener;
        setTitle("打印");

        buildUi();
        loadInitialPrinter();
        buildPaperSection();
        addListeners();

        show();
    }

    /**
     * Same setup without a DocumentController, so listener stays null.
     */
    public SaveOptionsDialog(Frame frame, PrintSettings printSettings) {
        super(frame, true);
        this.printSettings = printSettings;

        setTitle("打印");
        buildUi();
        loadInitialPrinter();
        buildPaperSection();
        addListeners();

        show();
    }

    // 构建界面
    private void buildUi() {
        buildPrinterSection();
        buildRangeSection();
        buildCopiesSection();

        ok = new EButton("确定", panel,
                WindowMetrics.okButtonX, WindowMetrics.buttonY, this);

        cancel = new EButton("取消", panel,
                WindowMetrics.cancelButtonX, WindowMetrics.buttonY, this);

        // init sizes the dialog from the window metrics; its result is kept in the static field
        // for the next instance.
        dialogResult = init(dialogResult, WindowMetrics.dialogWidth,
                WindowMetrics.dialogHeight);
    }

    private void buildPrinterSection() {
        EPanel tempPanel = new EPanel("打印机", WindowMetrics.dialogWidth, WindowMetrics.printerPanelHeight);

        // Printer names come from the cached list and are sorted before filling the combo.
        String[] temp = PrintController.getCachedPrinterList();
        String[] printerNames = PrintConstants2.sortStrings(temp, false, false);

        printerCombo = new EComboBox(printerNames, WindowMetrics.printerComboWidth);

        // A printer name held by the context wins over the one in the settings and is copied into
        // the settings; with an empty context name the settings' printer is selected instead.
        // Nothing is preselected here when printSettings is null.
        if (printSettings != null) {
            String defaultprinter = docContext.getPrinterName();
            if (defaultprinter.equals("")) {
                printerCombo.setSelectedItem(printSettings.getPrinterName());
            } else {
                printerCombo.setSelectedItem(defaultprinter);
                printSettings.setPrinterName(defaultprinter);
            }

        }


        nameLabel = new ELabel("名称(N):", 'N');
        statusLabel = new ELabel("状态:");
        modelLabel = new ELabel("型号:");
        portLabel = new ELabel("端口:");
        commentLabel = new ELabel("注释:");
        statusValueLabel = new ELabel("");
        modelValueLabel = new ELabel("");
        portValueLabel = new ELabel("");
        commentValueLabel = new ELabel("");

        // 设置布局
        printerCombo.added(tempPanel,
                WindowMetrics.valueX, WindowMetrics.firstRowY,
                nameLabel, 0, this);

        // 创建属性按钮，并加上监听事件

        propertiesButton = new EButton("属性(P)...", 'P');
        propertiesButton.added(tempPanel,
                WindowMetrics.propertiesButtonX, WindowMetrics.firstRowY,
                WindowMetrics.propertiesButtonWidth, this);

        EBeanUtilities.added(nameLabel, tempPanel,
                WindowMetrics.leftX, WindowMetrics.firstRowY,
                WindowMetrics.labelWidth,
                LayoutMetrics.rowHeight);

        EBeanUtilities.added(commentLabel, tempPanel,
                WindowMetrics.leftX, WindowMetrics.commentRowY,
                WindowMetrics.labelWidth,
                LayoutMetrics.rowHeight);

        EBeanUtilities.added(commentValueLabel, tempPanel,
                WindowMetrics.valueX, WindowMetrics.commentRowY,
                WindowMetrics.valueLabelWidth,
                LayoutMetrics.rowHeight);

        EBeanUtilities.added(modelLabel, tempPanel,
                WindowMetrics.leftX, WindowMetrics.modelRowY,
                WindowMetrics.labelWidth,
                LayoutMetrics.rowHeight);

        EBeanUtilities.added(modelValueLabel, tempPanel,
                WindowMetrics.valueX, WindowMetrics.modelRowY,
                WindowMetrics.valueLabelWidth,
                LayoutMetrics.rowHeight);

        EBeanUtilities.added(portLabel, tempPanel,
                WindowMetrics.leftX, WindowMetrics.portRowY,
                WindowMetrics.labelWidth,
                LayoutMetrics.rowHeight);

        EBeanUtilities.added(portValueLabel, tempPanel,
                WindowMetrics.valueX, WindowMetrics.portRowY,
                WindowMetrics.valueLabelWidth,
                LayoutMetrics.rowHeight);

        EBeanUtilities.added(statusLabel, tempPanel,
                WindowMetrics.leftX, WindowMetrics.statusRowY,
                WindowMetrics.labelWidth,
                LayoutMetrics.rowHeight);

        EBeanUtilities.added(statusValueLabel, tempPanel,
                WindowMetrics.valueX, WindowMetrics.statusRowY,
                WindowMetrics.valueLabelWidth,
                LayoutMetrics.rowHeight);

        // 放置到主面板中
        tempPanel.added(panel,
                0, 0);

    }

    // 构建可选范围
    private void buildRangeSection() {
        rangePanel = new EPanel("打印范围", WindowMetrics.rangePanelWidth, WindowMetrics.rangePanelHeight);

        allPagesRadio = new ERadioButton("全部(A)", true, 'A');
        allPagesRadio.added(rangePanel,
                WindowMetrics.leftX, WindowMetrics.firstRowY);


        currentPageRadio = new ERadioButton("当前页(C)", false, 'C');
        currentPageRadio.added(rangePanel,
                WindowMetrics.currentPageRadioX,
                WindowMetrics.firstRowY);


        pageNumberRadio = new ERadioButton("页码", false, 'g');


        pageRangeField = new ETextField("", WindowMetrics.pageFieldWidth);
        pageRangeField.added(rangePanel,
                WindowMetrics.pageFieldX, WindowMetrics.pageNumberRowY);

        ETextArea middleMsg = new ETextArea();
        middleMsg.setOpaque(false);
        middleMsg.setEditable(false);
        middleMsg.setFocusable(false);
        middleMsg.setBorder(null);
        middleMsg.setText("输入页码或页码范围。");

        pageNumberRadio.added(rangePanel, WindowMetrics.leftX, WindowMetrics.pageNumberRowY);
        EBeanUtilities.added(middleMsg, rangePanel, WindowMetrics.leftX, WindowMetrics.hintY,
                WindowMetrics.hintWidth,
                WindowMetrics.hintHeight);


        // 创建一个逻辑按钮组
        rangeGroup = new EButtonGroup(new ERadioButton[]{allPagesRadio, currentPageRadio, pageNumberRadio},
                this, this);

        // 放置到主面板中
        rangePanel.added(panel,
                0, WindowMetrics.panelRowY);

    }

    // 份数
    private void buildCopiesSection() {
        // 把控件加上并排布置
        collateIconLabel = new ELabel();

        EPanel tempPanel = new EPanel("副本", WindowMetrics.copiesPanelWidth, WindowMetrics.copiesPanelHeight);
        copiesLabel = new ELabel("副本份数(B):", 'B');

        copiesSpinner = new ESpinner(1, 1, WindowMetrics.copiesSpinnerWidth);
        collateCheckBox = new ECheckBox("逐份打印(T)", true, 't', this);

        // 设置布局
        copiesSpinner.setLimit(1, // 最小值
                Short.MAX_VALUE, // 最大值
                true,
                false,
                1);
        copiesSpinner.enableCheck();

        copiesSpinner.added(tempPanel,
                WindowMetrics.leftX, WindowMetrics.firstRowY,
                copiesLabel,
                WindowMetrics.copiesLabelWidth, this);

        // Starts with the collated icon to match the checkbox, which is created selected;
        // updateCollateIcon swaps it later.
        collateIconLabel.setIcon(ImageLoader.getIcon(1119)); // 逐份打印按钮（图标）

        EBeanUtilities.added(collateIconLabel, tempPanel,
                WindowMetrics.collateIconX, WindowMetrics.collateIconY,
                WindowMetrics.collateIconWidth,
                WindowMetrics.collateIconHeight);

        collateCheckBox.added(tempPanel,
                WindowMetrics.collateCheckX, WindowMetrics.collateCheckY);


        // 放置到主面板中
        tempPanel.added(panel,
                WindowMetrics.copiesPanelX, WindowMetrics.panelRowY);


        setDefaultFocus(copiesSpinner.getEditor());
    }

    // 纸张
    private void buildPaperSection() {
        TextFontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // Loads the paper table for the printer chosen by loadInitialPrinter, so this must run
        // after it; PageSetup.paperNames and paperSizes are read here and again in saveSettings.
        PageSetup.loadPaperTable(printerCombo.getSelectedText());

        EPanel tempPanel = new EPanel("纸张设置", WindowMetrics.dialogWidth, LayoutMetrics.rowHeight * 4);

        // Placed directly below the range panel, using that panel's final position and height.
        tempPanel.added(panel, 0, rangePanel.getY() + rangePanel.getHeight());
        int si = WindowMetrics.leftX;
        int top = LayoutMetrics.rowHeight;

        paperSizeCombo = new EComboBox(PageSetup.paperNames, ComboMetrics.paperBoxWidth);
        paperSizeCombo.added(tempPanel,
                WindowMetrics.leftX,
                top,
                new ELabel("纸张尺寸(Z):", 'Z'),
                metrics.stringWidth("纸张尺寸(Z):") + LayoutMetrics.labelGap,
                this);
        paperSizeCombo.setSelectedItem(defaultPaperSize);
        top += LayoutMetrics.rowHeight + LayoutMetrics.rowGap;
    }

    // 初始化打印机
    private void loadInitialPrinter() {
        // Falls back to PrintController's default printer when the settings are absent or name no
        // printer; the combo is only changed if buildPrinterSection left nothing selected.
        String printerName = null;

        if (printSettings != null) {
            printerName = printSettings.getPrinterName();
        }

        if (printerName == null || printerName.length() == 0) {
            printerName = PrintController.getDefaultPrinter();
        }

        if (printerCombo.getSelectedText() == null || printerCombo.getSelectedText().equals("")) {
            printerCombo.setSelectedItem(printerName);
        }
        printerPropertiesCache = new Hashtable();

        // Attributes are queried, cached and shown only when UIConstants.OS is 0; otherwise the
        // value labels stay empty and the cache starts empty.
        if (UIConstants.OS == 0) {
            String[] info = PrintConstants2.getPrinterAttributes(printerName);
            printerPropertiesCache.put(printerName, info);
            showPrinterInfo(info);
        }
    }

    // 显示打印机信息
    private void showPrinterInfo(Object[] info) {
        // Expects at least four entries, in the order model, port, comment, status.
        modelValueLabel.setText((String) info[0]);
        portValueLabel.setText((String) info[1]);
        commentValueLabel.setText((String) info[2]);
        statusValueLabel.setText((String) info[3]);
    }

    // 事件监听监听
    private void addListeners() {
        printerCombo.addItemListener(this);
        collateCheckBox.addItemListener(this);
        pageRangeField.setUpdateListener(this);
        ok.addActionListener(this);
        propertiesButton.addActionListener(this);
    }

    // 逐份打印
    private void updateCollateIcon() {
        // Shows one icon for the unchecked box and the other for the checked box, keeping the
        // picture in step with the collate choice.
        if (!collateCheckBox.isSelected()) {
            collateIconLabel.setIcon(ImageLoader.getIcon(1120));
        } else {
            collateIconLabel.setIcon(ImageLoader.getIcon(1119));
        }
    }

    // 保存设置参数
    private void saveSettings() {
        // 打印机
        printSettings.setPrinterName(printerCombo.getSelectedText());

        // 范围
        printSettings.setRange(rangeGroup.getSelectIndex());
        // The page list is stored only for the page-number choice, index 2.
        if (rangeGroup.getSelectIndex() == 2) {
            printSettings.setPages(selectedPages);
        }
        printSettings.setCopies((int) copiesSpinner.getValue());

        // 逐份
        printSettings.setCollate(collateCheckBox.isSelected());
        // Cloned so that overwriting the size below leaves PageSetup's shared array untouched; if
        // no paper name matches the combo text, the clone's current values are passed on
        // unchanged.
        double[] selectedSize = PageSetup.selectedPaperSize.clone();


        int len = PageSetup.paperNames.length;
        String comboS = paperSizeCombo.getSelectedText();
        // Linear search by name; the first match supplies entries 0 and 1 from the parallel
        // paperSizes row.
        for (int i = 0; i < len; i++) {
            if (comboS.equals(PageSetup.paperNames[i])) {
                selectedSize[0] = PageSetup.paperSizes[i][0];
                selectedSize[1] = PageSetup.paperSizes[i][1];

                break;
            }

        }

        printSettings.setMargins(selectedSize);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();

        // Typing into the page field switches the range group to index 2 once the trimmed text is
        // non-empty.
        if (obj == pageRangeField) {
            if ((rangeGroup.getSelectIndex() != 3) && pageRangeField.getText().trim().length() > 0) {
                rangeGroup.setSelectIndex(2);
            }
        } else if (obj == ok) {
            // Stops here when autoCheck rejects the current input.
            if (!autoCheck(null))
                return;

            // 如果选择输入页码
            if (pageNumberRadio.isSelected()) {
                // 检查输入页码是否正确
                String content = "(\\d)+([-,](\\d)+)*";
                String pageNums = pageRangeField.getText().trim();

                // 总页数
                int maxPageCount;
                maxPageCount = OfdExporter.getOfdView(docContext).getPageCount();
                // rangeFinished marks an invalid range: either the pattern fails or
                // normalizePageRange returns its sentinel "0".
                boolean rangeFinished = false;
                if (!pageNums.matches(content)) {
                    rangeFinished = true;
                } else {
                    pageNums = this.normalizePageRange(pageNums, maxPageCount);
                    // Input that is just "0" also lands here, since the sentinel and the text are
                    // the same.
                    if ("0".equals(pageNums)) {
                        rangeFinished = true;
                    }
                }

                // out of range ?
                if (rangeFinished) {
                    MessageBox.showMessage(docContext.mainWindow, "w10018");
                    pageRangeField.grabFocus();
                    pageRangeField.selectAll();

                    return;
                }

                // A null page list from createPrinterTask is reported with the same warning as a
                // bad range.
                selectedPages = PrintConstants2.createPrinterTask(docContext, pageNums, 0);

                if (selectedPages == null) {
                    MessageBox.showMessage(this, "w10018");
                    pageRangeField.grabFocus();
                    pageRangeField.selectAll();
                    return;
                }
            }

            // Settings are saved and the dialog closed before printing starts, so the print call
            // sees the final values.
            saveSettings();
            this.close();

            if (docContext.ofdMode) {
                DocumentView view = OfdExporter.getOfdView(docContext);
                view.getPrintHandler().execute(view, printSettings);
            } else {
                // Non-OFD documents go to the DocumentController passed to the first constructor.
                listener.execute(printSettings, 3, 1);
            }

        } else if (obj == propertiesButton) {
            if (!autoCheck(null))
                return;

            byte[] data = null;
            // Native default properties for the selected printer; on OS 0 the spinner's copy count
            // is written into them before the native properties dialog opens, and the returned
            // data is read back.
            byte[] sourceData = ENativeMethods.getDefaultPropertiesData(printerCombo.getSelectedText());

            if (UIConstants.OS == 0) {
                ENativeMethods.setCopiesToData(sourceData, Integer.valueOf(copiesSpinner.getEditor().getText()));
                data = ENativeMethods.showPrinterProperties(ENativeMethods.getComponentHwnd(this),
                        printerCombo.getSelectedText(), sourceData);
                int copies = ENativeMethods.getCopiesFromData(data);

                // A non-positive copy count in the returned data leaves the spinner and settings
                // as they were.
                if (copies > 0) {
                    copiesSpinner.getEditor().setText(String.valueOf(copies));
                    printSettings.setCopies(copies);
                }

                int orientation = ENativeMethods.getOrientationFromData(data);

                // Only orientation values 0 and 1 are stored; any other value is ignored.
                if (orientation == 1) {
                    printSettings.setOrientation(orientation);
                } else if (orientation == 0) {
                    printSettings.setOrientation(orientation);
                }
            } else if (UIConstants.OS == 1) {
                // 获得当前选择的打印机名称
                String PrinterName = (String) printerCombo.getSelectedItem();
                // 获得PPDOption选项
                String[] PPDoptions = ENativeMethods.getPPDOptions(PrinterName.trim());
                // Without PPD options a warning is shown and no options dialog opens.
                if (PPDoptions == null) {
                    MessageBox.show("w10986");
                    return;
                }
                // 显示PPD选项对话框
                new PpdOptionsDialog(this, true, PrinterName.trim(), -1, PPDoptions);
            }
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) // deal with event
    {
        Object obj = e.getSource();

        if (obj == printerCombo) { // combo box selected
            String t = ((EComboBox) obj).getSelectedText();

            // The chosen name is also stored in the context, so the next dialog preselects it in
            // buildPrinterSection.
            docContext.setPrinterName(t);

            // Cached attributes are reused; a missing entry is queried and cached only when
            // UIConstants.OS is 0.
            Object[] info = (Object[]) printerPropertiesCache.get(t);
            if (info == null && UIConstants.OS == 0) {// 是否已经加载打印机的属性，如果没有则查询打印机
                info = PrintConstants2.getPrinterAttributes(t);
                printerPropertiesCache.put(t, info);
            }

            if (info != null) {
                showPrinterInfo(info);
            }

            // The paper list depends on the printer, so it is reloaded and the combo refilled,
            // then defaultPaperSize is selected again, replacing any earlier paper choice.
            PageSetup.loadPaperTable(printerCombo.getSelectedText());
            paperSizeCombo.removeAllItems();
            for (String name : PageSetup.paperNames) {
                paperSizeCombo.addItem(name);
            }
            paperSizeCombo.setSelectedItem(defaultPaperSize);
        } else if (obj == collateCheckBox) {
            updateCollateIcon();
        }
    }

    @Override
    public void selected(EButtonGroup group, int id) {
        if (group == rangeGroup) {
            // Any id other than 3 clears the page field; id 3 enables the field and gives it
            // focus.
            if (id != 3) {
                pageRangeField.setText("");
            } else {
                pageRangeField.setEnabled(true);
                pageRangeField.requestFocus();
            }
        }
    }

    /**
     * Expands each range into single pages and checks each number against maxPageCount. It returns
     * "0" when a number is too large or a part holds more than one '-'. For example, with 10 pages
     * "2-4,6" gives "2,3,4,6", "5-3" gives "5,4,3" and "2-12" gives "0". The comma list it returns
     * is passed to createPrinterTask.
     */
    private String normalizePageRange(String pageNums, int maxPageCount) {
        pageNums = shiftPageNumbers(pageNums, 0);
        pageNums.replaceAll("，", ",");

        pageNums.replaceAll("——", "-");

        String[] pages = pageNums.split(",");

        boolean needConcatenation = false;


        for (int j = 0; j < pages.length; j++) {

            String[] numsOfpages = pages[j].split("-");

            // A single page only needs its upper bound checked.
            if (1 == numsOfpages.length) {
                if (Integer.valueOf(numsOfpages[0]) > maxPageCount) {
                    return "0";
                }


            } else if (2 == numsOfpages.length) {
                int begin = Integer.valueOf(numsOfpages[0]);
                int end = Integer.valueOf(numsOfpages[1]);
                if (begin > maxPageCount || end > maxPageCount) {
                    return "0";
                }
                // 没有超出范围则转换
                else {
                    // Descending ranges are expanded in descending order; when begin equals end
                    // this branch yields just that page, e.g. "4-4" gives "4".
                    if (begin < end) {
                        pages[j] = "";
                        for (int pageIndex = begin; pageIndex < end; pageIndex++) {
                            pages[j] = pages[j] + String.valueOf(pageIndex) + ",";
                        }
                        pages[j] = pages[j] + end;
                    } else {
                        pages[j] = "";
                        for (int pageIndex = begin; pageIndex > end; pageIndex--) {
                            pages[j] = pages[j] + String.valueOf(pageIndex) + ",";
                        }
                        pages[j] = pages[j] + end;
                    }
                    needConcatenation = true;
                }
            } else {
                return "0";
            }
        }

        // 更新后重新拼接字符串
        if (needConcatenation) {
            if (pages.length > 1) {
                pageNums = "";
                for (int j = 0; j < pages.length - 1; j++) {
                    pageNums += pages[j] + ",";
                }
                pageNums += pages[pages.length - 1];
            } else {
                pageNums = pages[0];
            }
        }
        return pageNums;
    }

    /**
     * Rebuilds the string with each digit run parsed and reduced by shift, while other characters
     * are copied as they are. With shift 0 this drops leading zeros, so "007-010" becomes "7-10".
     * A final digit run longer than nine characters returns "0", which callers treat as invalid.
     */
    private String shiftPageNumbers(String str, int shift) {
        String sum = "";

        str = str.trim();
        if (str == null || "".equals(str)) {
            return sum;
        }

        String num = "";
        String start = "";
        boolean flag = false;
        for (int i = 0; i < str.length(); i++) {
            // For each character but the last: a digit followed by a non-digit closes a number, a
            // digit followed by a digit extends it, and anything else is copied.
            if (i < str.length() - 1) {
                if (((str.charAt(i) >= '0') && (str.charAt(i)) <= '9')
                        && ((str.charAt(i + 1) < '0') || (str.charAt(i + 1) > '9'))) {
                    num = num + str.charAt(i);
                    start = String.valueOf(Integer.parseInt(num) - shift);
                    flag = true;
                } else if (((str.charAt(i) >= '0') && (str.charAt(i)) <= '9')) {
                    num = num + str.charAt(i);
                } else {
                    sum = sum + str.charAt(i);
                    if (i < str.length() - 2) {
                        flag = false;
                    }
                }
            } else {
                // The last character is appended to the number without a digit check; the caller
                // passes text already matched against the digit pattern.
                num = num + str.charAt(i);
                if (num.length() > 9) {
                    return "0";
                }
                start = String.valueOf(Integer.parseInt(num) - shift);
                flag = true;
            }

            // Appends the closed number and resets, so each number is written when its last digit
            // is seen.
            if (flag) {
                sum = sum + start;

                num = "";
                start = "";
            }
        }

        return sum;
    }

}
