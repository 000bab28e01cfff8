package emo.file.print;

import emo.doors.Document2;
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
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The print dialog of the print types that have no dialog of their own (4, the help viewer, and
 * 5, the print target): printer and its properties, the pages to print (all or a typed range),
 * copies, collation and duplex. Pressing ok stores the choices in the print settings of the type
 * and prints them.
 */
public class PrintOptionsTarget extends EDialog implements ActionListener, EButtonGroupListener {

    private static final int WIDTH = 420;
    private static final int HEIGHT = 290;
    private static final String[] DUPLEX_NAMES = {"单面打印", "双面打印(长边翻转)", "双面打印(短边翻转)"};
    private static int dialogIndex;

    protected Frame owner;
    protected PrintController controller;
    protected AppContext2 appContext;
    protected PrintSettings settings;
    protected int type;
    /** The printer chosen in the combo; the properties data is cached under this name. */
    private String selectedPrinter;
    /** Property data by printer name, as the printer properties dialog handed it back. */
    private Hashtable propertyCache;

    private EComboBox printerCombo;
    private EButton propertiesButton;
    protected ERadioButton allRadio;
    /** The choice of the current page, where the document has one; null otherwise. */
    protected ERadioButton currentRadio;
    protected ERadioButton rangeRadio;
    protected ETextField rangeField;
    protected EButtonGroup rangeGroup;
    private ESpinner copiesSpinner;
    private ECheckBox collateCheck;
    private EComboBox duplexCombo;

    public PrintOptionsTarget(Frame owner, PrintController controller, int type) {
        super(owner, true);
        this.owner = owner;
        this.controller = controller;
        this.type = type;
        this.appContext = controller.getContext();
        this.settings = controller.getSettingsFor(type);
        this.propertyCache = settings.getSettingsCache();
        setTitle("打印");
        initPrinterPanel();
        initRangePanel();
        initCopiesPanel();
        ok = new EButton("确定", panel, WIDTH - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.GAP, HEIGHT - LayoutMetrics.BUTTON_HEIGHT, this);
        cancel = new EButton("取消", panel, WIDTH - LayoutMetrics.BUTTON_WIDTH, HEIGHT - LayoutMetrics.BUTTON_HEIGHT, this);
        ok.addActionListener(this);
        dialogIndex = init(dialogIndex, WIDTH, HEIGHT);
    }

    private void initPrinterPanel() {
        EPanel printerPanel = new EPanel("打印机", WIDTH, 56);
        printerCombo = new EComboBox(260);
        String[] printers = PrintController.getCachedPrinterList();
        if (printers != null) {
            for (int i = 0; i < printers.length; i++) {
                printerCombo.addItem(printers[i]);
            }
        }
        selectedPrinter = settings.getPrinterName();
        if (selectedPrinter != null) {
            printerCombo.setSelectedItem(selectedPrinter);
        } else if (printerCombo.getItemCount() > 0) {
            selectedPrinter = (String) printerCombo.getItemAt(0);
        }
        printerCombo.added(printerPanel, 8, 20, new ELabel("名称(N):", 'N'), 64, this);
        printerCombo.addActionListener(this);
        propertiesButton = new EButton("属性(P)...", 'P');
        propertiesButton.added(printerPanel, WIDTH - 88, 20, 80, this);
        propertiesButton.addActionListener(this);
        propertiesButton.setEnabled(selectedPrinter != null);
        printerPanel.added(panel, 0, 0);
    }

    /** Builds the range choices: all pages, or the pages typed in the range field. */
    protected void initRangePanel() {
        EPanel rangePanel = new EPanel("打印范围", 240, 110);
        allRadio = new ERadioButton("全部(A)", true, 'A');
        allRadio.added(rangePanel, 8, 20);
        rangeRadio = new ERadioButton("页码范围(G):", false, 'G');
        rangeRadio.added(rangePanel, 8, 44);
        rangeField = new ETextField("", 130);
        rangeField.added(rangePanel, 100, 44);
        rangeGroup = new EButtonGroup(new ERadioButton[] {allRadio, rangeRadio}, this, this);
        addRangePanel(rangePanel);
    }

    /** Fills the range field from the settings, selects the stored choice and places the panel. */
    protected void addRangePanel(EPanel rangePanel) {
        rangeField.addActionListener(this);
        String range = settings.getRangeText();
        if (settings.isPrintRange() && range != null && range.length() > 0) {
            rangeField.setText(range);
            select(rangeRadio);
        } else if (currentRadio != null && settings.isPrintCurrent()) {
            select(currentRadio);
        }
        rangeField.setEnabled(rangeRadio.isSelected());
        rangePanel.added(panel, 0, 64);
    }

    private void initCopiesPanel() {
        EPanel copiesPanel = new EPanel("副本", WIDTH - 248, 110);
        copiesSpinner = new ESpinner(Math.max(1, settings.getCopies()), 1, 60);
        copiesSpinner.setLimit(1.0D, 32767.0D, true, false, 1.0D);
        copiesSpinner.enableCheck();
        copiesSpinner.added(copiesPanel, 8, 20, new ELabel("份数(B):", 'B'), 60, this);
        collateCheck = new ECheckBox("逐份打印(T)", settings.isCollate(), 't', this);
        collateCheck.added(copiesPanel, 8, 44);
        duplexCombo = new EComboBox(DUPLEX_NAMES, WIDTH - 264);
        duplexCombo.setSelectedIndex(Math.max(0, Math.min(DUPLEX_NAMES.length - 1, settings.getDuplex() - 1)));
        duplexCombo.added(copiesPanel, 8, 72);
        copiesPanel.added(panel, 248, 64);
        setDefaultFocus(copiesSpinner.getEditor());
    }

    /** Selects the range choice in the range group. */
    private void select(ERadioButton button) {
        for (int i = 0; i < rangeGroup.buttons.length; i++) {
            if (rangeGroup.buttons[i] == button) {
                rangeGroup.setSelectIndex(i);
            }
        }
    }

    /** Takes the duplex choice of the PPD options dialog; the combo lists the duplex types from 1. */
    public void setDuplexIndex(int index) {
        if (index >= 0 && index < duplexCombo.getItemCount()) {
            duplexCombo.setSelectedIndex(index);
        }
    }

    /** Takes the collate choice of the PPD options dialog: 1 collates, 0 does not. */
    public void setCollateState(int state) {
        if (state == 1) {
            collateCheck.setSelected(true);
        } else if (state == 0) {
            collateCheck.setSelected(false);
        }
    }

    /**
     * Takes the property data the printer properties dialog handed back: copies and duplex go to
     * the fields, and the data is cached under the printer's name, where printing reads it.
     */
    public void setPrinterProperties(byte[] data) {
        propertiesButton.setEnabled(true);
        if (data == null || !isVisible()) {
            return;
        }
        int copies = ENativeMethods.getCopiesFromData(data);
        if (copies > 0) {
            copiesSpinner.getEditor().setText(String.valueOf(copies));
        }
        int duplex = ENativeMethods.getDuplexFromData(data);
        if (duplex > 0) {
            setDuplexIndex(duplex - 1);
        }
        if (propertyCache == null) {
            propertyCache = new Hashtable();
        }
        if (selectedPrinter != null) {
            propertyCache.put(selectedPrinter, data);
        }
        settings.setSettingsCache(propertyCache);
    }

    /** Called when the printer properties dialog was closed without new data: the button works again. */
    public void setPropertiesCancelled(boolean cancelled) {
        if (cancelled) {
            propertiesButton.setEnabled(true);
        }
    }

    public void selected(EButtonGroup group, int index) {
        rangeField.setEnabled(rangeRadio.isSelected());
        if (rangeRadio.isSelected()) {
            rangeField.requestFocus();
        }
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == printerCombo) {
            selectedPrinter = (String) printerCombo.getSelectedItem();
            propertiesButton.setEnabled(selectedPrinter != null);
        } else if (source == rangeField) {
            if (rangeField.getText().trim().length() > 0) {
                select(rangeRadio);
                rangeField.setEnabled(true);
            }
        } else if (source == propertiesButton) {
            showPrinterProperties();
        } else if (source == ok) {
            print();
        }
    }

    /** Opens the printer's own properties: the driver dialog on Windows, the PPD options elsewhere. */
    private void showPrinterProperties() {
        if (selectedPrinter == null) {
            return;
        }
        if (UIConstants.OS == 0) {
            byte[] data = propertyCache == null ? null : (byte[]) propertyCache.get(selectedPrinter);
            propertiesButton.setEnabled(false);
            PrinterPropertiesRequest request = new PrinterPropertiesRequest(type);
            request.setComponent(this);
            request.setPrinterName(selectedPrinter);
            request.setProperties(data);
            request.start2();
        } else {
            String[] ppdOptions = ENativeMethods.getPPDOptions(selectedPrinter.trim());
            if (ppdOptions == null) {
                MessageBox.showMessage(owner, "w10986");
                return;
            }
            new PpdOptionsDialog(this, true, selectedPrinter.trim(), type, ppdOptions, appContext);
        }
    }

    /** Checks the copies and the page range, stores them in the settings and prints. */
    private void print() {
        if (!copiesSpinner.checkValid(null, 0)) {
            return;
        }
        Vector pageList = null;
        if (rangeRadio.isSelected()) {
            String text = rangeField.getText().replaceAll("，", ",").trim();
            pageList = text.length() == 0 ? null : PrintConstants2.parsePageRanges(appContext, text, type);
            if (pageList == null) {
                MessageBox.showMessage(this, "w12012");
                rangeField.grabFocus();
                rangeField.selectAll();
                return;
            }
        }
        settings.setPrintAll(allRadio.isSelected());
        settings.setPrintCurrent(currentRadio != null && currentRadio.isSelected());
        settings.setPrintSelection(false);
        settings.setPrintCustomShow(false);
        settings.setPrintRange(pageList != null);
        settings.setRangeText(pageList != null ? rangeField.getText().trim() : null);
        settings.setPageList(pageList);
        settings.setPrinterName(selectedPrinter);
        settings.setCopies((int) copiesSpinner.getValue());
        settings.setCollate(collateCheck.isSelected());
        settings.setDuplex(duplexCombo.getSelectedIndex() + 1);
        if (propertyCache != null) {
            settings.setSettingsCache(propertyCache);
        }
        Document2 document = appContext.getDocumentManager().getCurrent();
        appContext.putKey(document, settings);
        // A false result from the document action cancels printing and leaves the dialog open.
        if (!appContext.executeCommand(3848, document)) {
            return;
        }
        close();
        controller.setStatus(0);
        controller.printDocument(owner, settings);
    }

    @Override
    protected void extraAction() {
        settings.setPrinterName(selectedPrinter);
        controller.storeSettings(type, settings);
        printerCombo.removeActionListener(this);
        propertiesButton.removeActionListener(this);
        rangeField.removeActionListener(this);
        ok.removeActionListener(this);
    }
}
