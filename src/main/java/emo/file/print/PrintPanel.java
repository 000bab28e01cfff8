package emo.file.print;

import app.editor.input.PageSetupPanel;
import app.widget.ArrowTextField;
import emo.ebeans.EArrowButton;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.FieldTextModel;
import emo.ebeans.taskpane.ETPLabel;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.ZoomSlider;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Base of the print panels: the print button, copies field, printer and layout menus, page range
 * field and the page navigation under the preview. Subclasses build and place the widgets in
 * createComponents and doLayout; this class holds them, wires the listeners and pages the preview.
 */
public class PrintPanel extends EPanel implements ActionListener, MouseListener, FocusListener {

    protected AppContext2 control;
    protected PrintController printController;
    protected PrintSettings printSettings;
    /** The window or dialog that shows this panel. */
    protected Component host;
    protected int type;
    protected int width;
    protected int height;
    /** Width scale handed to the arrow text fields. */
    protected int scale = 1;
    protected boolean hasPrinters;
    /** The widget the host dialog focuses first: the print button, or the page field without printers. */
    public Component defaultFocus;
    /** True while the page range applies to the whole document (no document properties page). */
    protected boolean rangeMode;
    protected boolean propertiesCancelled;
    protected byte[] printerProperties;
    protected int currentPage = 1;
    protected int totalPages = 1;

    protected EPanel canvasPanel;
    protected EPanel previewContainer;
    protected Component view;
    /** The canvas the preview page image is painted on, when the panel shows one. */
    protected PreviewCanvas previewCanvas;
    protected ELabel titleLabel;
    protected JButton printButton;
    protected ELabel copiesLabel;
    protected ArrowTextField copiesField;
    protected ETPLabel printerPropsLabel;
    protected ELabel settingsLabel;
    protected ELabel pageLabel;
    protected ETextField pageField;
    protected FieldTextModel pageNumberModel;
    protected ETPLabel otherOptionsLabel;
    protected ETPLabel pageSetupLabel;
    protected PageSetupPanel pageSetup;

    protected JComponent printerPropsMenu;
    protected JComponent settingsMenu;
    protected JComponent pageMenu;
    protected JComponent scaleMenu;
    protected JComponent orientationMenu;
    protected JComponent colorMenu;
    protected JComponent sideMenu;
    protected JComponent duplexMenu;
    protected JComponent collateBox;
    protected JComponent qualityBox;
    protected JComponent layoutBox;

    protected Vector printerPropsItems = new Vector();
    protected Vector settingsItems = new Vector();
    protected Vector pageItems = new Vector();
    protected Vector scaleItems = new Vector();
    protected Vector orientationItems = new Vector();
    protected Vector colorItems = new Vector();
    protected Vector sideItems = new Vector();
    protected Vector duplexItems = new Vector();
    /** Items of the collate box. */
    protected Vector layoutOptions = new Vector();
    protected Vector qualityOptions = new Vector();
    /** Items of the layout (pages per sheet) box. */
    protected Vector layoutOptionsB = new Vector();

    protected EArrowButton prevPageButton;
    protected EArrowButton nextPageButton;
    protected EButton lastPageButton;
    protected EButton zoomButton;
    protected EButton refreshButton;
    protected EButton helpButton;
    protected ELabel pageCountLabel;
    protected ZoomSlider pageSpinner;

    public PrintPanel(AppContext2 control, PrintController printController, int type, Component host, int width, int height) {
        this.control = control;
        this.printController = printController;
        this.type = type;
        this.host = host;
        this.width = width;
        this.height = height;
        this.printSettings = printController.getSettingsFor(type);
        String[] printers = PrintController.getCachedPrinterList();
        this.hasPrinters = printers != null && printers.length > 0;
        setLayout(null);
        setBackground(Color.WHITE);
        initPanel();
        createComponents();
        createButtons();
        addListeners();
        updatePageCount();
        defaultFocus = hasPrinters ? printButton : pageField;
    }

    /** Prepares the panel before the widgets are built. */
    protected void initPanel() {
        previewContainer = new EPanel();
        previewContainer.setBackground(new Color(241, 241, 241));
    }

    /** Builds the widgets: title, print button, settings column and preview area, in that order. */
    protected void createComponents() {
        addTitleLabel();
        addButtons();
        initSettingsPanel();
        addSpacerPanel();
    }

    protected void addTitleLabel() {
        titleLabel = new ELabel("打印");
        titleLabel.setForeground(Color.BLACK);
        add(titleLabel);
    }

    protected void addButtons() {
        printButton = new EButton();
        printButton.setIcon(ImageLoader.getIcon(5426));
        printButton.setBorderPainted(false);
        add(printButton);
    }

    /** Builds the copies and page range fields in the settings column. */
    protected void initSettingsPanel() {
        canvasPanel = new EPanel();
        canvasPanel.setBackground(new Color(241, 241, 241));
        copiesLabel = new ELabel("份数:");
        copiesField = new ArrowTextField(1, 1, 10, scale);
        copiesField.setRange(1.0, 32767.0, true, false, 1.0);
        copiesField.refresh();
        pageLabel = new ELabel("页码");
        pageField = new ETextField();
        String range = printSettings.getRangeText();
        pageField.setText(range != null && range.length() > 0 ? range : "输入页码或页码范围。");
        pageNumberModel = pageField.getTextModel();
        canvasPanel.add(copiesLabel);
        canvasPanel.add(copiesField);
        canvasPanel.add(pageLabel);
        canvasPanel.add(pageField);
        if (!hasPrinters) {
            printButton.setEnabled(false);
            copiesField.setEnabled(false);
        }
        add(canvasPanel);
    }

    /** Adds the area the preview is shown in. */
    protected void addSpacerPanel() {
        if (previewContainer == null) {
            previewContainer = new EPanel();
        }
        add(previewContainer);
    }

    /** Creates the page navigation, zoom and help buttons under the preview. */
    protected void createButtons() {
        prevPageButton = new EArrowButton(3);
        prevPageButton.setBorderPainted(false);
        nextPageButton = new EArrowButton(2);
        nextPageButton.setBorderPainted(false);
        lastPageButton = new EButton("末页");
        lastPageButton.setBorderPainted(false);
        zoomButton = new EButton("缩放");
        zoomButton.setBorderPainted(false);
        refreshButton = new EButton("刷新");
        refreshButton.setBorderPainted(false);
        helpButton = new EButton("?");
        helpButton.setBorderPainted(false);
        pageCountLabel = new ELabel();
        pageCountLabel.setHorizontalAlignment(SwingConstants.CENTER);
        pageSpinner = new ZoomSlider(control);
        pageSpinner.setRange(10, 500, 100, 10);
    }

    protected void addListeners() {
        if (printButton != null) {
            printButton.addActionListener(this);
        }
        prevPageButton.addActionListener(this);
        nextPageButton.addActionListener(this);
        lastPageButton.addActionListener(this);
        zoomButton.addActionListener(this);
        refreshButton.addActionListener(this);
        if (pageField != null) {
            pageField.addFocusListener(this);
        }
    }

    public void removeListeners() {
        if (printButton != null) {
            printButton.removeActionListener(this);
        }
        prevPageButton.removeActionListener(this);
        nextPageButton.removeActionListener(this);
        lastPageButton.removeActionListener(this);
        zoomButton.removeActionListener(this);
        refreshButton.removeActionListener(this);
        if (pageField != null) {
            pageField.removeFocusListener(this);
        }
    }

    /** Shows the page number and the page count, and enables the buttons that can still move. */
    protected void updatePageCount() {
        if (printController.getEndPage() > 0) {
            totalPages = Math.max(1, printController.getEndPage() - Math.max(1, printController.getStartPage()) + 1);
        }
        currentPage = Math.max(1, Math.min(currentPage, totalPages));
        pageCountLabel.setText(currentPage + "/" + totalPages);
        prevPageButton.setEnabled(currentPage > 1);
        nextPageButton.setEnabled(currentPage < totalPages);
        lastPageButton.setEnabled(currentPage < totalPages);
    }

    /** Moves the preview to the given page (1-based). */
    protected void showPage(int page) {
        currentPage = page;
        updatePageCount();
        if (view != null) {
            view.repaint();
        }
    }

    /** Stores whether the page range covers the whole document, and resets the range text. */
    public void setRangeMode(boolean wholeDocument) {
        rangeMode = wholeDocument;
        if (pageField != null) {
            pageField.setText(wholeDocument ? "" : printSettings.getRangeText());
        }
    }

    /**
     * Takes the properties the printer properties dialog handed back and keeps them in the
     * settings cache under the printer's name, where printing reads them.
     */
    public void setPrinterProperties(byte[] properties) {
        printerProperties = properties;
        propertiesCancelled = false;
        String printer = printSettings.getPrinterName();
        if (properties != null && printer != null) {
            Hashtable cache = printSettings.getSettingsCache();
            if (cache == null) {
                cache = new Hashtable();
                printSettings.setSettingsCache(cache);
            }
            cache.put(printer, properties);
        }
        // A copy count of 0 means the data could not be read.
        int copies = properties == null ? 0 : ENativeMethods.getCopiesFromData(properties);
        if (copies > 0) {
            printSettings.setCopies(copies);
            if (copiesField != null) {
                copiesField.setValue(copies);
            }
        }
    }

    public void setPropertiesCancelled(boolean cancelled) {
        propertiesCancelled = cancelled;
    }

    /** Takes the duplex choice made in the PPD options dialog; the stored duplex type is 1-based. */
    public void setDuplexIndex(int index) {
        printSettings.setDuplex(index + 1);
        if (duplexMenu != null) {
            duplexMenu.repaint();
        }
    }

    /** Takes the collate choice of the PPD options dialog: 1 collates, 0 does not. */
    public void setCollateState(int state) {
        if (state == 1) {
            printSettings.setCollate(true);
        } else if (state == 0) {
            printSettings.setCollate(false);
        }
        if (collateBox != null) {
            collateBox.repaint();
        }
    }

    /** Takes the paper size label the PPD PageRegion option selected. */
    public void setPageRegion(String region) {
        if (region != null) {
            printSettings.setPaperSizeName(region);
        }
    }

    /** Detaches the listeners and drops the preview before the panel is closed. */
    public void closeAndCleanup() {
        removeListeners();
        if (previewContainer != null) {
            previewContainer.removeAll();
        }
        view = null;
        pageSetup = null;
        removeAll();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == printButton) {
            if (copiesField != null) {
                printSettings.setCopies((int) copiesField.getValue());
            }
            if (pageField != null && !"输入页码或页码范围。".equals(pageField.getText())) {
                printSettings.setRangeText(pageField.getText().trim());
            }
            printController.startPrint();
        } else if (source == prevPageButton) {
            showPage(currentPage - 1);
        } else if (source == nextPageButton) {
            showPage(currentPage + 1);
        } else if (source == lastPageButton) {
            showPage(totalPages);
        } else if (source == zoomButton) {
            printController.setZoom(printController.getZoom() == 100 ? 50 : 100);
            showPage(currentPage);
        } else if (source == refreshButton) {
            updatePageCount();
            revalidate();
            repaint();
        }
    }

    public void focusGained(FocusEvent e) {
        // Clears the hint text so the user types the range into an empty field.
        if (e.getSource() == pageField && "输入页码或页码范围。".equals(pageField.getText())) {
            pageField.setText("");
        }
    }

    public void focusLost(FocusEvent e) {
        if (e.getSource() == pageField && pageField.getText().length() < 1) {
            pageField.setText("输入页码或页码范围。");
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        ((Component) e.getSource()).setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent e) {
        ((Component) e.getSource()).setCursor(java.awt.Cursor.getDefaultCursor());
    }
}
