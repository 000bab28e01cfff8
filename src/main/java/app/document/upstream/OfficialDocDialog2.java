/*
 * Builds a fixed-layout dialog that collects the issuing authority, order number, signer's title
 * and writing date, and lets the user pick a document file whose path is shown in a read-only text
 * area. Import runs selectFile, which hides the dialog while a platform-specific file chooser is
 * open and enables OK once a regular file is picked; actionPerformed then checks the file and
 * displays its path. On OK the dialog closes, fillFormData copies every field into the formData
 * map, and the map is passed to the document controller with command code 136.
 */
package app.document.upstream;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;

import app.shape.menu.FileDialogs;

import ui.LayoutMetrics;

import app.panel.geometry.PreviewGeometry;

import dialog.secrecy.CalendarDate;
import dialog.secrecy.DateField;
import dialog.secrecy.DateSet;

import app.doc.api.control.DocumentController;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * 特定公文-(命)令 对话框
 *
 * 输入发文机关、令号、签发人职务、成文日期，并导入正文文件。
 */
public class OfficialDocDialog2 extends EDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * The value returned by init is stored here and passed to the next instance's init call, so it
     * is shared by every dialog of this class rather than kept per instance.
     */
    private static int initState = 0;

    // 公开组件引用
    public ETextField deliveryOrganField;
    public ELabel orderNumberLabel;
    public ELabel orderPrefixLabel;
    public ELabel orderSuffixLabel;
    public ETextField orderNumberField;
    public ELabel spareLabel;
    public ETextField dutyField;
    public EButton importButton;

    private FontMetrics fontMetrics;

    private int leftMargin;
    private int currentY;

    private EPanel contentPanel;

    // 日期选择框
    private DateField dateField;
    private ELabel dateLabel;

    private ETextArea mainTextArea;

    private DocumentController documentController;
    public AppContext2 mainControl;

    // 已选择的文件信息
    private File selectedFile;
    /**
     * Set only when the chosen entry is a regular file; selectFile returns it as the chosen path.
     */
    private String selectedPath;

    // 公文内容数据
    private HashMap formData = new HashMap();

    /**
     * Holds the text of the default date written into the field at build time; fillFormData reads
     * the field's selected date instead of this value.
     */
    private String dateText;
    private HintFocusListener orderNumberFocus;

    public OfficialDocDialog2(Frame owner, boolean modal,
                              DocumentController documentController) {
        super(owner, modal);
        this.documentController = documentController;
        this.mainControl = documentController.getIMainControl();

        this.setTitle("特定公文-(命)令");
        this.setFont(new Font(UIConstants.FONT_NAME, 1, UIConstants.DPIAdjust(20)));

        this.setLayout(null);
        this.setBounds(50, 50, 328, 270);

        this.initComponents();
        this.setVisible(true);
        this.show();
    }

    private void initComponents() {
        this.contentPanel = new EPanel();
        this.leftMargin = PreviewGeometry.START_X;
        this.currentY = PreviewGeometry.START_Y;
        // Metrics of the shared UI font size the label column: the widest of the three row
        // captions plus LABEL_GAP becomes labelWidth, so fields labelled with that width start at
        // one x position.
        this.fontMetrics = this.getFontMetrics(UIConstants.FONT);

        // 计算标签最大宽度
        int labelWidth = Math.max(Math.max(
                fontMetrics.stringWidth("发文机关："),
                fontMetrics.stringWidth("签发人职务：")),
                fontMetrics.stringWidth("成文日期：")) + PreviewGeometry.LABEL_GAP;

        this.contentPanel.setBorder(EBorder.TEXT_BORDER);
        // The bordered content panel is inset by INSET on each side and made two BOTTOM_MARGINs
        // shorter than the dialog; every row below is positioned in its coordinates.
        EBeanUtilities.added(this.contentPanel, panel,
                LayoutMetrics.INSET, LayoutMetrics.INSET,
                PreviewGeometry.DIALOG_WIDTH - 2 * (LayoutMetrics.INSET),
                PreviewGeometry.DIALOG_HEIGHT - 2 * LayoutMetrics.BOTTOM_MARGIN);

        // ========== 发文机关 ==========
        deliveryOrganField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
        deliveryOrganField.added(contentPanel, leftMargin, currentY,
                new ELabel("发文机关："), labelWidth, this);
        // Each row advances currentY by ROW_HEIGHT plus GAP; with a row height of 20 and a gap of
        // 5, for example, the next row starts 25 pixels lower.
        currentY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;

        // ========== 令号 ==========
        orderNumberLabel = new ELabel("令号：");
        orderNumberLabel.added(contentPanel, leftMargin, currentY);

        orderPrefixLabel = new ELabel("第");
        // The prefix label, number field and suffix label share one row at fixed DPI-scaled
        // offsets of 100, 95 and 180 from leftMargin, not offsets measured from the text.
        orderPrefixLabel.added(contentPanel,
                leftMargin + UIConstants.DPIAdjust(100), currentY);

        orderNumberField = new ETextField("令号", UIConstants.DPIAdjust(60));
        orderNumberField.added(contentPanel,
                leftMargin + UIConstants.DPIAdjust(95), currentY,
                new ELabel(), 20, this);
        // The focus listener gets the same hint text the field starts with and is kept in a field
        // so extraAction can remove it again.
        orderNumberFocus = new HintFocusListener("令号", orderNumberField);
        orderNumberField.addFocusListener(orderNumberFocus);

        orderSuffixLabel = new ELabel("号");
        orderSuffixLabel.added(contentPanel,
                leftMargin + UIConstants.DPIAdjust(180), currentY);
        currentY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;

        // ========== 签发人职务 ==========
        dutyField = new ETextField("", PreviewGeometry.FIELD_WIDTH);
        dutyField.added(contentPanel, leftMargin, currentY,
                new ELabel("签发人职务："), labelWidth, this);
        currentY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;

        // ========== 成文日期 ==========
        dateField = new DateField(true, true);
        // The date field starts at leftMargin plus labelWidth to line up with the labelled text
        // fields; its caption is added as a separate label and tied to it with setLabelFor.
        EBeanUtilities.added(dateField, contentPanel,
                leftMargin + labelWidth, currentY,
                PreviewGeometry.FIELD_WIDTH, LayoutMetrics.FIELD_HEIGHT);

        dateLabel = new ELabel("成文日期：", ' ');
        dateLabel.added(contentPanel, leftMargin, currentY);
        dateLabel.setLabelFor(dateField);

        dateField.setPopupOnFocus(true);
        addMnemonic(dateField, 32);

        // The default is today; Calendar.MONTH is zero-based and goes to CalendarDate unchanged,
        // the same convention parseDate produces by subtracting one.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        CalendarDate defaultDate = new CalendarDate(year, month, day);
        // The date set holds exactly one date, which fillFormData later reads back as index 0 of
        // the selected dates.
        dateField.setDates(new DateSet(new CalendarDate[]{defaultDate}));
        dateText = defaultDate.getText();
        dateField.setText(dateText);

        currentY += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;

        // ========== 正文区域 ==========
        mainTextArea = new ETextArea(PreviewGeometry.TEXT_AREA_WIDTH,
                LayoutMetrics.TEXT_AREA_ROWS, false);
        mainTextArea.setText("");
        // Read-only because it only displays the imported file path, and that path is what
        // fillFormData sends as mainText rather than the file's text.
        mainTextArea.setEditable(false);
        mainTextArea.setOpaque(true);
        mainTextArea.setBackground(UIConstants.C2019_PANEL);

        mainTextArea.added(contentPanel, leftMargin, currentY,
                new ELabel("正文："),
                fontMetrics.stringWidth("正文：") + 2 * LayoutMetrics.INSET, this);
        // Below the text area the step is its fixed height plus two insets instead of a row
        // height, so the import button sits just under it.
        currentY += PreviewGeometry.TEXT_AREA_HEIGHT + 2 * LayoutMetrics.INSET;

        importButton = new EButton("导入(I)....", 'I');
        importButton.added(contentPanel,
                fontMetrics.stringWidth("正文：") + 2 * LayoutMetrics.INSET,
                currentY);
        importButton.addActionListener(this);

        // 确定和取消按钮
        ok = new EButton("确定", panel,
                PreviewGeometry.DIALOG_WIDTH - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP,
                PreviewGeometry.DIALOG_HEIGHT - LayoutMetrics.BOTTOM_MARGIN, this);
        ok.addActionListener(this);
        // Cancel sits one button width from the right edge and OK two widths plus BUTTON_GAP from
        // it, both at DIALOG_HEIGHT minus BOTTOM_MARGIN.
        cancel = new EButton("取消", panel,
                PreviewGeometry.DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH,
                PreviewGeometry.DIALOG_HEIGHT - LayoutMetrics.BOTTOM_MARGIN, this);
        initState = this.init(initState,
                PreviewGeometry.DIALOG_WIDTH,
                PreviewGeometry.DIALOG_HEIGHT);
    }

    /**
     * 解析日期字符串
     * @param dateStr 日期字符串（格式：yyyy年MM月dd日）
     * @return CalendarDate 日期对象
     */
    public CalendarDate parseDate(String dateStr) {
        int year;
        int month;
        int day;

        Calendar cal = Calendar.getInstance();

        if (dateStr != null) {
            int yearIndex = dateStr.indexOf("年");
            int monthIndex = dateStr.indexOf("月");
            int dayIndex = dateStr.indexOf("日");

            // Parsing needs the year, month and day markers in that order; a missing marker makes
            // indexOf return -1 and substring throw, and a non-numeric part makes parseInt throw
            // NumberFormatException.
            String yearStr = dateStr.substring(0, yearIndex);
            String monthStr = dateStr.substring(yearIndex + 1, monthIndex);
            String dayStr = dateStr.substring(monthIndex + 1, dayIndex);

            year = Integer.parseInt(yearStr);
            // Converts the written month to Calendar's zero-based month, so a month part of 3
            // becomes 2.
            month = Integer.parseInt(monthStr) - 1;
            day = Integer.parseInt(dayStr);
        } else {
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        }

        return new CalendarDate(year, month, day);
    }

    /**
     * 选择文件对话框
     * @return 文件路径，未选择时为空串
     */
    private String selectFile() {
        // The dialog is hidden while the chooser is open; actionPerformed makes it visible again
        // on every path after this returns.
        this.setVisible(false);
        int osType = UIConstants.OS;

        // OS value 1 uses the multi-file chooser helper and keeps only the first file; any other
        // value uses OpenFileDialog in single-select mode with the filters from buildFileFilters.
        if (UIConstants.OS == 1) {
            File[] files = FileDialogs.chooseFiles(
                    documentController.getIMainControl(),
                    true, false, "公文",
                    new String[]{"*.eid;*.eig;*.doc;*.docx;*.txt;*.rtf;*.uot",
                            "(*.eid;*.eig;*.doc;*.docx;*.txt;*.rtf;*.uot)"});

            if (files != null && files.length > 0) {
                selectedFile = files[0];
                if (selectedFile != null && selectedFile.isFile()) {
                    selectedPath = selectedFile.getPath();
                    ok.setEnabled(true);
                }
                return selectedPath;
            }
            this.setVisible(true);
            // No files chosen re-shows the dialog and returns an empty string, which
            // actionPerformed treats as no selection.
            return "";

        } else {
            OpenFileDialog fileDialog = new OpenFileDialog(
                    documentController.getIMainControl(),
                    documentController.getIMainControl().getMainFrame(), 2);

            fileDialog.clearFilters();
            FileFilter[] filters = this.buildFileFilters();
            for (int i = 0; i < filters.length; i++) {
                fileDialog.addFilter(filters[i]);
            }

            fileDialog.setTitle("公文");
            fileDialog.setSingleSelect(true);
            fileDialog.show();

            File result = fileDialog.getSelectedFile();
            selectedFile = result;

            // A null result means the chooser was dismissed; the chooser's resources are released
            // on both return paths.
            if (selectedFile == null) {
                this.setVisible(true);
                fileDialog.releaseResources();
                return "";
            }

            if (selectedFile != null && selectedFile.isFile()) {
                selectedPath = selectedFile.getPath();
                ok.setEnabled(true);
            }

            fileDialog.releaseResources();
            return selectedPath;
        }
    }

    /**
     * 构建文件过滤器
     * @return FileFilter[]
     */
    public FileFilter[] buildFileFilters() {
        Vector filters = new Vector();

        String[] supportedExtensions = {
                "eid", "eig", "doc", "docx", "txt", "rtf", "uot"
        };

        // Yields a single filter covering all seven extensions with an empty description.
        if (supportedExtensions != null) {
            filters.add(new FileFilter(supportedExtensions, ""));
        }

        FileFilter[] result = new FileFilter[filters.size()];
        filters.toArray(result);
        return result;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == importButton) {
            // 选择文件
            String filePath = this.selectFile();

            // An empty path or a null file counts as no selection: the dialog is shown again and
            // the text area keeps its old content.
            if ("".equals(filePath) || this.selectedFile == null) {
                this.setVisible(true);
                return;
            }

            // An entry that is not an existing regular file brings up warning w10729 with its path
            // and leaves the text area unchanged.
            if (!this.selectedFile.isFile() || !this.selectedFile.exists()) {
                MessageBox.showMessage("w10729",
                        this.selectedFile.getPath(), "");
                this.setVisible(true);
                return;
            }

            mainTextArea.setText(filePath);
            this.setVisible(true);

        } else if (source == cancel) {
            this.setVisible(false);

        } else if (source.equals(ok)) {
            // The dialog closes first, then fillFormData fills the instance map under the fixed
            // keys deliveryOrgan1, orderField, dutyText, susDate and mainText, and only then is
            // the map passed to the controller with code 136.
            this.close();

            // 填充表单数据
            this.fillFormData(formData);

            // 应用公文设置
            this.documentController.execute(formData, 136, 0);
        }
    }

    /**
     * 填充表单数据
     * @param data 数据容器
     */
    public void fillFormData(HashMap data) {
        // 发文机关
        data.put("deliveryOrgan1", deliveryOrganField.getText());

        // 令号
        data.put("orderField", orderNumberField.getText());

        // 签发人职务
        data.put("dutyText", dutyField.getText());

        // 成文日期
        data.put("susDate", dateField.getSelectedDates().getDate(0).getText());

        // 正文内容
        data.put("mainText", mainTextArea.getText());
    }

    @Override
    public void extraAction() {
        // Detaches the focus listener and the import and OK action listeners that initComponents
        // attached.
        orderNumberField.removeFocusListener(orderNumberFocus);
        importButton.removeActionListener(this);

        if (ok != null) {
            ok.removeActionListener(this);
        }
    }
}
