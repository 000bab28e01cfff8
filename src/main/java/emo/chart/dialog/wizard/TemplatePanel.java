/*
 * Lists .ect template files from the template directory and previews the selected one on a
 * ChartEditTask built from the wizard's chart model. On request it applies the selected template
 * to the wizard model itself. The file array, the TemplateList and its scroll pane are rebuilt
 * together after an import completes and whenever a selected template fails to open. The panel's
 * own selectedIndex decides which file is previewed and applied. refreshPreview builds the preview
 * model and loads the template into it, then gives the browser at most one preview panel and sets
 * the dialog's OK button to match.
 */
package emo.chart.dialog.wizard;
import ui.LayoutMetrics;
import ui.UiMetrics;

import game.commonkit.CommonKit;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import app.attr.FlagsAttr;
import app.chart.data.ChartUtil;
import app.dalsavia.AppState;
import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.shape.menu.FileDialogs;
import emo.chart.control.ChartControl;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DoorsUtil;
import emo.system.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JScrollPane;

public class TemplatePanel extends EPanel implements ActionListener {

    private EButton importButton;// 导入操作
    protected TemplateList templateList;// 模板列表
    private FileBrowser previewPanel;// 预览区
    public JScrollPane scrollPane; // 带滑块的 JPanel 容器
    /**
     * Holds only .ect files that are not hidden and that open as documents; null when the
     * directory cannot be listed. Indexes match the rows of templateList.
     */
    private File[] templateFiles; // 模板文件列表
    /**
     * Object 1 of the last template book opened; its rows from index 0x00FA upward are scanned for
     * chart rows.
     */
    private DoorData sheet;
    /**
     * Row of the latest matching chart entry in sheet; each later match overwrites it.
     */
    private int chartRowIndex;
    /**
     * -1 means no template is chosen; 0 is used whenever files exist and nothing else is set.
     */
    private int selectedIndex;
    /**
     * Rebuilt on every refreshPreview over the wizard model's chart document and cached index,
     * with the other fields copied from the wizard model.
     */
    private ChartEditTask previewModel; // 生成预览图的数据模型
    private ChartWizardDialog wizardDialog;// 图表向导主对话框

    public TemplatePanel(EDialog parent) {

        setLayout(null);
        setFont(UIConstants.FONT);

        wizardDialog = (ChartWizardDialog) parent;

        // wizardDialog is assigned first because listTemplateFiles needs it. The file array must
        // exist before the list is built, since the names come from it.
        templateFiles = listTemplateFiles();

        // 模板列表
        templateList = new TemplateList(parent, getTemplateNames());
        // The list supplies its own scroll pane, placed at the left edge; the preview takes the
        // remaining width of the dialog.
        scrollPane = templateList.view;
        scrollPane.getVerticalScrollBar().setUnitIncrement(
                LayoutMetrics.listHeight / UiMetrics.ChartLayoutMetrics.LayoutMetrics2.scrollDivisor);
        scrollPane.getViewport().setBackground(UIConstants.WINDOW_BACKCOLOR);
        scrollPane.setBounds(0, 0, LayoutMetrics.listWidth,
                LayoutMetrics.listHeight);

        // 预览区
        int w = UiMetrics.ChartLayoutMetrics.LayoutMetrics2.dialogWidth - LayoutMetrics.listWidth - UIConstants.DPIAdjust(6);
        int h = LayoutMetrics.listHeight;
        // The preview area is the dialog width minus the list and a 6-pixel gap. The browser
        // inside it is a further 12 pixels narrower and 6 shorter, all DPI-adjusted.
        previewPanel = new FileBrowser(parent, w - UIConstants.DPIAdjust(12), h - UIConstants.DPIAdjust(6), UIConstants.DPIAdjust(2));
        EBeanUtilities.added(previewPanel, this, LayoutMetrics.listWidth, 0, w, h);

        // 创建导入按钮
        importButton = new EButton("导入其他模板(T)...", 'T',
                this, UiMetrics.ChartLayoutMetrics.LayoutMetrics2.buttonX, UiMetrics.ChartLayoutMetrics.LayoutMetrics2.buttonY
                - LayoutMetrics.buttonGap, wizardDialog);
        TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        importButton.setSize(fm.stringWidth("导入其他模板(T)..." + 2
                * LayoutMetrics.textPadding), importButton.getHeight());
        importButton.addActionListener(this);

        EBeanUtilities.added(scrollPane, this, 0, 0, LayoutMetrics.listWidth,
                LayoutMetrics.listHeight);

        // Starts on the first template when any exist. Otherwise it starts at -1, which makes
        // refreshPreview clear the browser and disable OK.
        selectedIndex = templateFiles == null || templateFiles.length <= 0 ? -1 : 0;
    }

    /**
     * 导入操作
     */
    public void actionPerformed(ActionEvent e) {

        // Only the import button is handled. The user picks .ect files, each is copied into the
        // template directory, and then the list is rebuilt and the preview refreshed for the
        // resulting selection.
        if (e.getSource() == importButton) {

            File[] files = null;
            OpenFileDialog fileDialog = null;

            String templatePath = ChartUtil.getTemplatePath();
            File dir = new File(templatePath);
            // Creates the template directory if it is absent, so the file dialog can open in it
            // and copies have a destination; the result of mkdirs is not checked.
            dir.mkdirs();
            // When UIConstants.OS is 1 the FileDialogs chooser is used. Any other value uses
            // OpenFileDialog, kept in fileDialog so later prompts can be parented to it and its
            // resources released.
            if (UIConstants.OS == 1) {
                files = FileDialogs.chooseFiles(wizardDialog,
                        wizardDialog.getModel().document.getAppContext().getMainControl(), true, true,
                        "导入图表模板",
                        new String[] { "*.ect",
                                "Acme图表模板文件" });
            } else {
                // Multi-select is a static setting on OpenFileDialog, set before this instance is
                // created.
                OpenFileDialog.setMultiSelect(true);

                FileFilter sit = new FileFilter(
                        "ect",
                        "Acme图表模板文件");
                fileDialog = new OpenFileDialog(
                        wizardDialog.getModel().document.getAppContext().getMainControl(), wizardDialog);
                fileDialog.clearFilters();
                fileDialog.addFilter(sit);
                fileDialog.selectFilter(sit);
                fileDialog.openPath(templatePath);
                fileDialog.setTitle("导入图表模板");
                fileDialog.setOkTextAndMnemonic("导入(M)", 'M');
                fileDialog.show();

                files = fileDialog.getSelectedFiles();
            }

            // Nothing chosen: the list is still rebuilt from a fresh listing. selectedIndex drops
            // to -1 only when no templates remain; otherwise it keeps its old value, which
            // loadPreviewTemplate wraps to 0 if the list became shorter.
            if (files == null || files.length == 0) {
                // The old scroll pane is removed and the old list released before both are
                // replaced, so the panel keeps a single list.
                remove(scrollPane);
                templateList.release();
                // 更新模板文件
                this.templateFiles = listTemplateFiles();
                // 更新模板列表
                templateList = new TemplateList(wizardDialog,
                        getTemplateNames());
                scrollPane = templateList.view;
                scrollPane.getVerticalScrollBar()
                        .setUnitIncrement(
                                LayoutMetrics.listHeight
                                        / UiMetrics.ChartLayoutMetrics.LayoutMetrics2.scrollDivisor);
                scrollPane.getViewport().setBackground(
                        UIConstants.WINDOW_BACKCOLOR);
                EBeanUtilities.added(scrollPane, this, 0, 0,
                        LayoutMetrics.listWidth,
                        LayoutMetrics.listHeight);
                repaint();
                if (templateFiles == null || templateFiles.length <= 0)
                    selectedIndex = -1;
            } else {
                // Any chosen file resets the selection to the first template, whatever ends up
                // being copied.
                selectedIndex = 0;
                String sfullname = null;
                for (int i = 0; i < files.length; i++) {
                    sfullname = files[i].getAbsolutePath();
                    // The destination keeps the source file name, so a name already present in the
                    // template directory takes the overwrite branch below.
                    File temp1 = new File(templatePath + File.separator
                            + files[i].getName());
                    if (!temp1.exists()) {
                        // A new name is copied only if the source opens as a document; otherwise
                        // an error box is shown and the file is skipped.
                        Document2 book = AppState.openDocument(
                                wizardDialog.getModel().document.getAppContext().getMainControl(),
                                sfullname);
                        if (book != null)
                            AppState.copyFile(files[i], temp1, 0, -1L);
                        else
                            MessageBox.show("e10872");

                    } else {

                        // Existing name: the user is asked, with the prompt parented to the
                        // open-file dialog when one exists, and the returned code drives the
                        // branch below.
                        int flag = -1;
                        if (fileDialog != null)
                            flag = MessageBox.showMessage(
                                    fileDialog, "w21259");
                        else
                            flag = MessageBox.show("w21259");

                        // A read-only or hidden destination shows a message and leaves
                        // actionPerformed at once, before the remaining files and the list
                        // rebuild.
                        if (temp1.exists()) {
                            if (!temp1.canWrite() || temp1.isHidden()) {
                                MessageBox.showMessage("w12003" /* 该文件为只读属性 */, temp1.getAbsolutePath(), "");
                                return;
                            }
                        }
                        // A first reply of 1 asks again and copies only if the second reply is 0.
                        // Any other first reply copies when it is 0 and the canonical paths
                        // differ, so in that branch a file chosen from the template directory is
                        // not copied onto itself.
                        if (flag == 1) {
                            if (fileDialog != null)
                                flag = MessageBox.showMessage(fileDialog, "w21259");
                            else
                                flag = MessageBox.show("w21259");

                            if (flag == 0) {
                                AppState.copyFile(files[i], temp1, 0, -1L);
                            }

                        } else {
                            try {
                                if (flag == 0 && files[i] != null && temp1 != null &&
                                        files[i].getCanonicalPath() != null
                                        && !files[i].getCanonicalPath().equals(
                                                temp1.getCanonicalPath())) {
                                    AppState.copyFile(files[i], temp1, 0, -1L);
                                }
                            } catch (IOException e1) {
                                // A failure to resolve a canonical path only prints a stack trace
                                // and skips this file.
                                e1.printStackTrace();
                            }
                        }

                    }
                }

                // 重新创建模板列表
                remove(scrollPane);
                // The rebuild repeats the empty-choice branch, so the newly copied files appear;
                // listTemplateFiles reopens every candidate to check that it loads.
                templateList.release();

                // 更新模板文件
                this.templateFiles = listTemplateFiles();

                // 更新模板列表
                templateList = new TemplateList(wizardDialog,
                        getTemplateNames());
                scrollPane = templateList.view;
                scrollPane.getVerticalScrollBar()
                        .setUnitIncrement(
                                LayoutMetrics.listHeight
                                        / UiMetrics.ChartLayoutMetrics.LayoutMetrics2.scrollDivisor);
                scrollPane.getViewport().setBackground(
                        UIConstants.WINDOW_BACKCOLOR);
                EBeanUtilities.added(scrollPane, this, 0, 0,
                        LayoutMetrics.listWidth,
                        LayoutMetrics.listHeight);
                repaint();
            }
            // Only the OpenFileDialog path holds an instance to release; the FileDialogs chooser
            // keeps none here.
            if (fileDialog != null) {
                fileDialog.releaseResources();
                fileDialog = null;
            }
            // Going through setSelectedIndex makes the preview and OK button follow the new
            // selection and the rebuilt list.
            setSelectedIndex(selectedIndex);
        }

    }

    /**
     * 将选中的模板应用到图表模型
     */
    protected boolean applySelectedTemplate() {
        // Writes the chosen template into the wizard's model. A negative selection is treated as
        // the first template. With no templates at all nothing is applied, and true is still
        // returned.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (templateFiles != null && templateFiles.length > 0) {
            String path = templateFiles[selectedIndex].getAbsolutePath();
            Document2 book = AppState.openDocument(
                    wizardDialog.getModel().document.getAppContext().getMainControl(), path);
            // A template that no longer opens brings up a warning and a full rebuild of the list.
            // The first remaining template is then used instead; if none remain, selection becomes
            // -1 and false is returned.
            if (book == null) {
                MessageBox.show("w11002");
                remove(scrollPane);
                templateList.release();
                // 更新模板文件
                this.templateFiles = listTemplateFiles();
                // 更新模板列表
                templateList = new TemplateList(wizardDialog,
                        getTemplateNames());
                scrollPane = templateList.view;
                scrollPane.getVerticalScrollBar()
                        .setUnitIncrement(
                                LayoutMetrics.listHeight
                                        / UiMetrics.ChartLayoutMetrics.LayoutMetrics2.scrollDivisor);
                scrollPane.getViewport().setBackground(
                        UIConstants.WINDOW_BACKCOLOR);
                EBeanUtilities.added(scrollPane, this, 0, 0,
                        LayoutMetrics.listWidth,
                        LayoutMetrics.listHeight);

                if (templateFiles == null || templateFiles.length <= 0) {
                    selectedIndex = -1;
                    return false;
                } else {
                    path = templateFiles[0].getAbsolutePath();
                }
            }
            // Opened again from path, which is the selected file or, after a rebuild, the first
            // remaining one.
            book = AppState.openDocument(
                    wizardDialog.getModel().document.getAppContext().getMainControl(), path);
            // Every row from 0x00FA up whose column 0 is a FlagsAttr is applied in turn. A
            // template with several such rows leaves the model holding the values of the last one.
            sheet = book.getObject(1);

            int rows = sheet.getRowCount();
            for (int m = 0x00FA; m < rows; m++) {
                if (sheet.getEntry(m, 0) instanceof FlagsAttr) {
                    chartRowIndex = m;
                    wizardDialog.getModel().modified = true;
                    // The value packs two parts: the high 16 bits are stored as rowIndex and the
                    // low 16 bits as subType. For example, 0x00090002 gives 9 and 2.
                    int template = CommonKit.read(sheet, chartRowIndex,
                            0x00030000, 0x00003F51);

                    // In model mode 4 the model recalculates from the two packed parts before its
                    // formula is applied again further down.
                    if (wizardDialog.getModel().mode == 4) {
                        wizardDialog.getModel().calculate(
                                template >> 16, template & 0xFFFF);
                    }

                    // In mode 0 the packed value itself is written to the chart object only when
                    // the high part is 9 and the low part is 2 or 3. For example, 0x00090003 is
                    // written and 0x00090001 is not.
                    if (wizardDialog.getModel().mode == 0) {
                        if ((template >> 16 == 0x09)
                                && (((template & 0xFFFF) == 0x02) || ((template & 0xFFFF) == 0x03))) {
                            CommonKit.setAttribute(
                                    wizardDialog.getModel().chartDocument,
                                    wizardDialog.getModel().objectIndex,
                                    0x00030000, 0x00003F51, template);
                        }
                        // 将文档中的属性复制到图表属性
                        int index = CommonKit.findGroupIndex(wizardDialog.getModel().document,
                                wizardDialog.getModel().baseIndex, 0x00090000);
                        // Integer.MAX_VALUE means the group was not found in the document. When it
                        // is found, the row is appended at the end of chartDocument, and the value
                        // copyRow returns is stored on the chart object under the matching key.
                        if (index != Integer.MAX_VALUE) {
                            int v_fit = DoorsUtil.copyRow(
                                    wizardDialog.getModel().document, index,
                                    wizardDialog.getModel().chartDocument, -1,
                                    wizardDialog.getModel().chartDocument.size());
                            CommonKit.setAttribute(
                                    wizardDialog.getModel().chartDocument,
                                    wizardDialog.getModel().objectIndex,
                                    0x00030000, 0x00003F52, v_fit);
                        }
                        // The same find, copy and link step runs for the next two groups, each
                        // stored on the chart object under its own key.
                        index = CommonKit.findGroupIndex(wizardDialog.getModel().document,
                                wizardDialog.getModel().baseIndex, 0x000B0000);
                        if (index != Integer.MAX_VALUE) {
                            int v_legend = DoorsUtil.copyRow(
                                    wizardDialog.getModel().document, index,
                                    wizardDialog.getModel().chartDocument, -1,
                                    wizardDialog.getModel().chartDocument.size());
                            CommonKit.setAttribute(
                                    wizardDialog.getModel().chartDocument,
                                    wizardDialog.getModel().objectIndex,
                                    0x00030000, 0x00003F50, v_legend);
                        }
                        index = CommonKit.findGroupIndex(wizardDialog.getModel().document,
                                wizardDialog.getModel().baseIndex, 0x000A0000);
                        if (index != Integer.MAX_VALUE) {
                            int v_foncSize = DoorsUtil.copyRow(
                                    wizardDialog.getModel().document, index,
                                    wizardDialog.getModel().chartDocument, -1,
                                    wizardDialog.getModel().chartDocument.size());
                            CommonKit.setAttribute(
                                    wizardDialog.getModel().chartDocument,
                                    wizardDialog.getModel().objectIndex,
                                    0x00030000, 0x00003F4B, v_foncSize);
                        }
                    }

                    if (wizardDialog.getModel().mode == 4) {
                        String sfml = wizardDialog.getModel().getResultText();
                        // An empty result text leaves the formula untouched. Otherwise the formula
                        // is applied again with 1 when the model is enabled and 2 when it is not.
                        if (!sfml.equals("")) {
                            wizardDialog.getModel().setFormula(
                                    sfml,
                                    (wizardDialog.getModel().isEnabled() ? 1
                                            : 2),
                                    true);
                        }
                    }

                    // Copies the template's chart row onto the model's chart object, then records
                    // the two packed parts and sets the model's selected index to -1.
                    ChartUtil.copyChart(sheet, chartRowIndex,
                            wizardDialog.getModel().chartDocument,
                            wizardDialog.getModel().objectIndex);
                    wizardDialog.getModel().rowIndex = (template >> 16);
                    wizardDialog.getModel().subType = (template & 0xFFFF);

                    wizardDialog.getModel().selectedIndex = -1;
                }
            }

            // The opened book goes to the main control's book manager and changes are flushed,
            // whether or not any chart row matched.
            wizardDialog.getModel().document.getAppContext().getMainControl().getBookManager().attach(book);
            wizardDialog.getModel().document.getAppContext().getMainControl().getBookManager().flushChanges();
            return true;
        }
        return true;
    }

    /**
     * 列出模板文件
     */
    private File[] listTemplateFiles() {
        // Returns null when listFiles does: the path is not a directory, or it cannot be read.
        // Otherwise it returns every non-hidden file ending in lowercase .ect that opens as a
        // document, in listFiles order, possibly an empty array.
        String templatePath = ChartUtil.getTemplatePath();
        File dir = new File(templatePath);
        File arr[] = dir.listFiles();
        if (arr == null)
            return null;
        Vector vector = new Vector();
        for (int i = 0; i < arr.length; i++) {
            if (!arr[i].isHidden() && arr[i].getName().endsWith(".ect")) {
            	// wizardDialog must already be assigned. Each candidate is opened as a document
            	// and kept only if that returns non-null.
            	if (AppState.openDocument(
            			wizardDialog.getModel().document.getAppContext().getMainControl(), arr[i].getAbsolutePath()) != null)
            	vector.add(arr[i]);
            }
        }

        // Copies the accepted files into an array of exactly that size, keeping their order.
        int sz = vector.size();
        File[] arr2 = new File[sz];

        for (int i = 0; i < sz; i++) {
            arr2[i] = (File) vector.elementAt(i);
        }
        if (arr2 == null)
            return null;
        return arr2;
    }

    /**
     * 是否存在模板
     */
    public boolean hasTemplates() {
        if (templateFiles != null && templateFiles.length > 0)
            return true;
        return false;
    }

    /**
     * 获取模板名称
     */
    private String[] getTemplateNames() {
        // A null file array gives null names, and TemplateList then adds no items. Each name keeps
        // its index, and for regular files everything from the last dot is cut; for example,
        // sales.v2.ect becomes sales.v2.
        if (templateFiles == null)
            return null;
        String[] names = new String[templateFiles.length];
        int i = templateFiles.length;
        while (i-- > 0) {
            names[i] = templateFiles[i].getName();
            // 去掉扩展名
            if (names[i] != null && templateFiles[i].isFile() && names[i].lastIndexOf('.') != -1) {
                names[i] = names[i].substring(0, names[i].lastIndexOf('.'));
            }
        }
        return names;
    }

    /**
     * 设置选中
     */
    protected void setSelectedIndex(int index) {
        // Any value is stored as given, even one past the end of the list; refreshPreview and
        // loadPreviewTemplate decide how it is used.
        this.selectedIndex = index;
        refreshPreview();
    }

    /**
     * 获取选中
     */
    protected int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 刷新预览页面
     */
    protected void refreshPreview() {
        int rows;
        int columns;
        // No selection clears the browser and disables OK, without building a preview model.
        if (this.selectedIndex < 0) {
            previewPanel.setCharts(null);
            ((ChartWizardDialog)wizardDialog).ok.setEnabled(false);
            return;
        }
        // The preview model is built over the wizard model's chart document at its cached index.
        // The fields below are copied from the wizard model so loadPreviewTemplate works on this
        // object.
        previewModel = new ChartEditTask(
                wizardDialog.getModel().chartDocument,
                wizardDialog.getModel().cachedIndex);
        previewModel.baseIndex = wizardDialog.getModel().baseIndex;
        previewModel.document = wizardDialog.getModel().document;
        previewModel.currentObject = wizardDialog.getModel().currentObject;
        previewModel.sheetView = wizardDialog.getModel().sheetView;
        previewModel.autoFormat = wizardDialog.getModel().autoFormat;
        previewModel.formulaFlag = wizardDialog.getModel().formulaFlag;
        previewModel.layoutFlag = wizardDialog.getModel().layoutFlag;
        // This ChartControl stays on the preview model; the preview panel gets a separate one
        // created further down.
        previewModel.chartControl2 = new ChartControl(
                previewModel.chartDocument, previewModel.objectIndex);
        previewModel.mode = wizardDialog.getModel().mode;
        previewModel.modified = true;
        previewModel.setSelectedIndex(wizardDialog.getModel()
                .getSelectedIndex());
        // Loads the selected template into previewModel. That may rebuild the list or change
        // selectedIndex, but the preview below is built from whatever previewModel then holds.
        this.loadPreviewTemplate();
        Vector vec = new Vector();
        rows = previewModel.countRows();
        columns = previewModel.countColumns();
        // An invalid state draws no chart. A row count of 9 with a column count from 0 to 3
        // selects one of four series-order hints. Any other combination sets no hint, and in every
        // invalid case the vector stays empty, so OK ends up disabled.
        if (previewModel.isInvalidState()) {
            if (rows == 9) {
                if (columns == 0) {
                    previewPanel
                            .setHint("如果要创建此类股票图，数据系列必须按如下次序排列: 盘高 - 盘低 - 收盘价，并用股种或日期作为数据标签。");
                } else if (columns == 1) {
                    previewPanel
                            .setHint("如果要创建此类股票图，数据系列必须按如下次序排列: 开盘价 - 盘高 - 盘低 - 收盘价，并用股种或日期作为数据标签。");
                } else if (columns == 2) {
                    previewPanel
                            .setHint("如果要创建此类股票图，数据系列必须按如下次序排列: 成交量 - 盘高 - 盘低 - 收盘价，并用股种或日期作为数据标签。");
                } else if (columns == 3) {
                    previewPanel
                            .setHint("如果要创建此类股票图，数据系列必须按如下次序排列: 成交量 - 开盘价 - 盘高 - 盘低 - 收盘价，并用股种或日期作为数据标签。");
                }
            }
        } else {
            ChartControl chartControl2 = new ChartControl(
                    previewModel.chartDocument, previewModel.objectIndex);
            // Without a chart control on the wizard model, the preview uses a fixed factor of
            // 0.78125 for both scale and rotation angle, at the wizard size.
            if (wizardDialog.getModel().chartControl == null) {
                chartControl2.setScale(0.78125F);
                chartControl2.setRotationAngle(0.78125F);
                vec.addElement(new ChartPreviewPanel(chartControl2,
                        WizardConstants.WIZARD_WIDTH,
                        WizardConstants.WIZARD_HEIGHT));
            } else {

                int destW = wizardDialog.getModel().chartControl
                        .getWidthPixels();
                int destH = wizardDialog.getModel().chartControl
                        .getHeightPixels();

                // The chart is fitted to the wizard height, or to the width if that fit is too
                // wide. With a 400 x 300 area and a 1000 x 500 chart: 300/500 gives 0.6 and width
                // 600, over 400, so the factor becomes 0.4 and the size 400 x 200. A zero or
                // negative size adds no panel.
                if (destW > 0 && destH > 0) {
                    float fh = WizardConstants.WIZARD_HEIGHT * 1.0f / destH;
                    int h = WizardConstants.WIZARD_HEIGHT;
                    int w = (int) (destW * fh);
                    if (w > WizardConstants.WIZARD_WIDTH) {
                        fh = WizardConstants.WIZARD_WIDTH * 1.0f / destW;
                        w = WizardConstants.WIZARD_WIDTH;
                        h = (int) (destH * fh);
                    }
                    chartControl2.setScale(fh);
                    chartControl2.setRotationAngle(fh);
                    vec.addElement(new ChartPreviewPanel(chartControl2, w, h));
                }
            }
        }
        // At most one preview panel is passed, and OK is enabled exactly when one was added.
        previewPanel.setCharts(vec);
        ((ChartWizardDialog)wizardDialog).ok.setEnabled(vec.size() > 0);
    }

    /**
     * 刷新预览图表模型
     */
    protected boolean loadPreviewTemplate() {

        // Applies the template to previewModel, mirroring applySelectedTemplate, so previewModel
        // must already be built by refreshPreview. Indexes below 0 or past the end become 0; for
        // example, index 5 with 3 files becomes 0.
        if (selectedIndex < 0)
            selectedIndex = 0;
        if (templateFiles != null && templateFiles.length > 0) {
            if (selectedIndex > templateFiles.length - 1)
                selectedIndex = 0;
            String path = templateFiles[selectedIndex].getAbsolutePath();
            Document2 book = AppState.openDocument(
                    previewModel.document.getAppContext().getMainControl(), path);
            // A template that fails to open brings up the same warning and list rebuild. Loading
            // then falls back to the first remaining file; if none remain, selection becomes -1
            // and false is returned.
            if (book == null) {
                MessageBox.show("w11002");
                remove(scrollPane);
                templateList.release();
                this.templateFiles = listTemplateFiles();
                templateList = new TemplateList(wizardDialog,
                        getTemplateNames());
                scrollPane = templateList.view;
                scrollPane.getVerticalScrollBar()
                        .setUnitIncrement(
                                LayoutMetrics.listHeight
                                        / UiMetrics.ChartLayoutMetrics.LayoutMetrics2.scrollDivisor);
                scrollPane.getViewport().setBackground(
                        UIConstants.WINDOW_BACKCOLOR);
                EBeanUtilities.added(scrollPane, this, 0, 0,
                        LayoutMetrics.listWidth,
                        LayoutMetrics.listHeight);
                if (templateFiles == null || templateFiles.length <= 0) {
                    selectedIndex = -1;
                    return false;
                } else {
                    path = templateFiles[0].getAbsolutePath();
                }
            }
            // Opened again from path, which is the selected file or, after a rebuild, the first
            // remaining one.
            book = AppState.openDocument(previewModel.document.getAppContext().getMainControl(), path);
            sheet = book.getObject(1);

            int rows = sheet.getRowCount();
            for (int m = 0x00FA; m < rows; m++) {
                if (sheet.getEntry(m, 0) instanceof FlagsAttr) {
                    chartRowIndex = m;
                    int template = CommonKit.read(sheet, chartRowIndex,
                            0x00030000, 0x00003F51);

                    // The mode is read from the wizard model, which refreshPreview also copied
                    // into previewModel.
                    if (wizardDialog.getModel().mode == 4) {
                        previewModel.calculate(template >> 16, template & 0xFFFF);
                    }

                    if (wizardDialog.getModel().mode == 0) {
                        if ((template >> 16 == 0x09)
                                && (((template & 0xFFFF) == 0x02) || ((template & 0xFFFF) == 0x03))) {
                            CommonKit.setAttribute(previewModel.chartDocument,
                                    previewModel.objectIndex,
                                    0x00030000, 0x00003F51, template);
                        }
                        // 将文档中的属性复制到图表属性
                        int index = CommonKit.findGroupIndex(previewModel.document,
                                previewModel.baseIndex, 0x00090000);
                        if (index != Integer.MAX_VALUE) {
                            int v_fit = DoorsUtil.copyRow(
                                    previewModel.document, index,
                                    previewModel.chartDocument, -1,
                                    previewModel.chartDocument.size());
                            CommonKit.setAttribute(
                                    previewModel.chartDocument,
                                    previewModel.objectIndex,
                                    0x00030000, 0x00003F52, v_fit);
                        }
                        index = CommonKit.findGroupIndex(previewModel.document,
                                previewModel.baseIndex, 0x000B0000);
                        if (index != Integer.MAX_VALUE) {
                            int v_legend = DoorsUtil.copyRow(
                                    previewModel.document, index,
                                    previewModel.chartDocument, -1,
                                    previewModel.chartDocument.size());
                            CommonKit.setAttribute(
                                    previewModel.chartDocument,
                                    previewModel.objectIndex,
                                    0x00030000, 0x00003F50, v_legend);
                        }
                        index = CommonKit.findGroupIndex(previewModel.document,
                                previewModel.baseIndex, 0x000A0000);
                        if (index != Integer.MAX_VALUE) {
                            int v_foncSize = DoorsUtil.copyRow(
                                    previewModel.document, index,
                                    previewModel.chartDocument, -1,
                                    previewModel.chartDocument.size());
                            CommonKit.setAttribute(
                                    previewModel.chartDocument,
                                    previewModel.objectIndex,
                                    0x00030000, 0x00003F4B, v_foncSize);
                        }
                    }

                    if (wizardDialog.getModel().mode == 4) {
                        String sfml = previewModel.getResultText();
                        if (!sfml.equals("")) {
                            int ret = previewModel.setFormula(
                                    sfml,
                                    (previewModel.isEnabled() ? 1
                                            : 2),
                                    true);
                            // When setFormula returns 10071, the preview's object index is written
                            // back as the wizard model's cachedIndex.
                            if (ret == 10071)
                                wizardDialog.getModel().cachedIndex = previewModel.objectIndex;
                        }
                    }
                    ChartUtil.copyChart(sheet, chartRowIndex, previewModel.chartDocument,
                            previewModel.objectIndex);
                    previewModel.rowIndex = (template >> 16);
                    previewModel.subType = (template & 0xFFFF);
                    previewModel.selectedIndex = -1;
                }
            }

            // As in applySelectedTemplate, the book is attached to the book manager and changes
            // are flushed after the scan.
            previewModel.document.getAppContext().getMainControl().getBookManager().attach(book);
            previewModel.document.getAppContext().getMainControl().getBookManager().flushChanges();
            return true;
        }
        return true;
    }

}
