/*
 * Runs a QR code dialog in which content tabs (text, business card, WiFi) and style tabs (color,
 * logo) all read one shared Vector of settings. Every preview builds or reuses a BarcodeData and
 * stretches its image onto a 256 by 256 RGB buffer shown in qrImageView. The constructor restores
 * the saved content, builds the controls, draws the first preview and shows the dialog. The edit
 * and beautify buttons swap which tab pane fills the left area. On OK the Vector either inserts a
 * new barcode through the document controller or, when a selected barcode differs from it,
 * overwrites that barcode inside an undoable compound edit.
 */
package app.dialog.tabs;

import emo.ebeans.EDialog;

import app.chart.data.ChartObject;
import app.doc.util.TextEditor;
import app.render3.BarcodeData;
import app.render3.BarcodeDataWrapper;
import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ResizeAction;
import app.shape.edit.ShapeSnapshot;
import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import game.commonkit.ChartUtils;
import emo.doors.AttrTable;
import emo.ebeans.EButton;
import emo.ebeans.EPanel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * QR code dialog with text, business card and WiFi content tabs,
 * color and logo style tabs and a preview of the resulting code.
 */
public class QrCodeDialog extends EDialog implements ActionListener {
    /** Pixel size of the preview */
    private int imageWidth = UIConstants.DPIAdjust(254);
    private int imageHeight = UIConstants.DPIAdjust(254);
    private EButton editButton;
    private EButton beautifyButton;
    private EButton clearButton;
    private ETabbedPane tabbedPane;
    private TextPanel textPanel;
    private ImageSourcePanel cardPanel;
    private WifiPanel wifiPanel;
    private FillPanel colorPanel;
    public TexturePreview qrImageView;
    private EPanel imagePanel;
    private QrContent cardData;
    private QrContent wifiData;
    private LogoPanel logoPanel;
    /**
     * Width of the tab column; imagePanel is placed at this x, so the preview sits directly right
     * of the tabs.
     */
    private int dialogWidth = UIConstants.DPIAdjust(280);
    private ETabbedPane styleTabs;
    /**
     * Overall dialog width passed to init: the tab column, the preview column and one side gap on
     * each side.
     */
    int totalWidth = dialogWidth + imageWidth + LayoutMetrics.sideGap * 2;
    private static final int TABS_HEIGHT = UIConstants.DPIAdjust(350);
    /**
     * Dialog height passed to init; OK and Cancel are also placed at this height minus
     * buttonBottom, so they sit near the bottom of imagePanel.
     */
    private static final int DIALOG_HEIGHT = QrCodeDialog.TABS_HEIGHT + LayoutMetrics.rowGap * (3) + LayoutMetrics.buttonBottom + 3 * LayoutMetrics.edgeGap;
    /** Save the settings of each tab */
    public Vector data;
    /** Current text tab content */
    private String text;
    /** The value of the second button, 0-edit state, 1-beautification state */
    private int mode = 0;
    private AppContext2 app;
    private Frame owner;
    private int status;
    private ISolidObject target;
    private DocumentController commandHandler;
    private TextEditor editor;
    private AttrTable docContext;
    /**
     * Passed into init and replaced by its return value in initComponents.
     */
    private int initResult;

    /**
     * The call order matters: restoreState fills the text, card and WiFi fields before any control
     * exists, and refreshPreview must follow initComponents because it selects a tab on tabbedPane
     * and draws into qrImageView, both created there. show() comes last, so the dialog appears
     * fully built.
     */
    public QrCodeDialog(AppContext2 app, Frame owner, boolean modal,
                        Vector data, DocumentController commandHandler, int netSheet, TextEditor heShape, ISolidObject selectionSet, AttrTable doc) {
        super(owner, modal);
        this.data = data;
        this.app = app;
        this.owner = owner;
        this.target = selectionSet;
        this.commandHandler = commandHandler;
        this.editor = heShape;
        this.docContext = doc;
        restoreState();
        initComponents();
        refreshPreview();
        show();
    }

    /**
     * Restore the QR code settings transmitted from the vector data list
     */
    private void restoreState() {
        // Position 0 is a Boolean, and saved content is restored only when it is false. Position 1
        // picks the tab (0 text, 1 business card, any other value WiFi), and position 2 holds that
        // tab's content: a String for text, a QrContent otherwise. Example: a Vector starting
        // false, 2, q stores q in wifiData.
        if (!(Boolean)data.get(0)) {
            int index = (Integer) data.get(1);
            if (index == 0) {// text
                text = (String) data.get(2);
            } else if (index == 1) {// Contact information
                cardData = (QrContent) data.get(2);
            } else {// wifi
                wifiData = (QrContent) data.get(2);
            }
        }
    }

    /**
     * With a target selected, the preview reuses the image already rendered by the target's
     * BarcodeData. Otherwise a fresh BarcodeData in render mode 1 is loaded from the Vector and
     * rendered. Either way the image is stretched onto a 256 by 256 RGB buffer, so a 512-pixel
     * source is drawn at half size.
     */
    private void refreshPreview() {
        if (!(Boolean) data.get(0)) {
            int index = (Integer) data.get(1);
            // Reopens the tab that the restored content belongs to.
            tabbedPane.setSelectedIndex(index);
        }
        if(target != null) {
            // The target's data is cast to BarcodeData, so any target handed to this dialog must
            // carry a barcode.
            BarcodeData barcodeObject = (BarcodeData) target.getDataByPointer();
            BufferedImage bi = (BufferedImage) barcodeObject.getImage();
            BufferedImage bu = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            Graphics2D bg2 = bu.createGraphics();
            bg2.drawImage(bi, 0, 0, bu.getWidth(), bu.getHeight(), null);
            qrImageView.setImage(bu);
            qrImageView.repaint();
        }
        else
        {
            BarcodeData barcodeObject = new BarcodeData();
            barcodeObject.setRenderMode(1);
            barcodeObject.loadContentFromVector(data, docContext);
            barcodeObject.renderText();
            BufferedImage bi = (BufferedImage) barcodeObject.getImage();
            BufferedImage bu = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);

            Graphics2D bg2 = bu.createGraphics();
            bg2.drawImage(bi, 0, 0, bu.getWidth(), bu.getHeight(), null);
            qrImageView.setImage(bu);
            qrImageView.repaint();
        }
    }

    /**
     * Renders the preview for the given data list.
     */
    public void renderPreview(Vector dbrand,Boolean isLimitMode,Boolean isHandle) {

        // Unlike refreshPreview, this sets the handle and limit flags instead of a render mode, so
        // each caller chooses how its Vector is rendered.
        BarcodeData barcodeObject = new BarcodeData();
        barcodeObject.setHandle(isHandle);
        barcodeObject.setLimitMode(isLimitMode);
        barcodeObject.loadContentFromVector(dbrand,docContext);
        barcodeObject.renderText();
        BufferedImage bi = (BufferedImage)barcodeObject.getImage();
        BufferedImage bu = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D bg2 = bu.createGraphics();
        bg2.drawImage(bi, 0, 0, bu.getWidth(), bu.getHeight(), null);
        // Rendering happens before this check, so a call made before initComponents creates
        // qrImageView returns without touching the view.
        if(qrImageView == null)
            return;
        qrImageView.setImage(bu);
        qrImageView.repaint();
    }

    /** Orderly initialization every control on the dialog box */
    private void initComponents() {
        setTitle("二维码");// dialog title
        tabbedPane = new DialogTabbedPane(this, app);
        tabbedPane.setDoubleBuffered(true);
        // tabbedPane and styleTabs are both placed at (0,0) with dialogWidth, so the buttons can
        // swap one for the other in the same area. styleTabs is built below but is not added to
        // panel until beautify is pressed.
        tabbedPane.setBounds(0, 0, dialogWidth, TABS_HEIGHT);
        panel.add(tabbedPane);

        // Every tab panel receives this dialog and the same Vector that previews, the clear button
        // and OK read.
        textPanel = new TextPanel(this, data);
        tabbedPane.addTab("文本", textPanel); // Add tabs in turn
        cardPanel = new ImageSourcePanel(this, data);
        tabbedPane.addTab("名片", cardPanel);
        wifiPanel = new WifiPanel(this, data);
        tabbedPane.addTab("WiFi", wifiPanel);

        /** Style tabs */
        styleTabs = new DialogTabbedPane(this, app);
        styleTabs.setDoubleBuffered(true);
        styleTabs.setBounds(0, 0, dialogWidth, ComboSizes.comboHeight - UIConstants.DPIAdjust(20));
        colorPanel = new FillPanel(this, data);
        styleTabs.addTab("颜色", colorPanel);
        logoPanel = new LogoPanel(this, data, app, owner);
        styleTabs.addTab("嵌入Logo", logoPanel);

        /** Right side view */
        imagePanel = new EPanel("", imageWidth + UIConstants.DPIAdjust(20), DIALOG_HEIGHT);
        // imagePanel starts right of the tab column, level with the tab pane's top, and is tall
        // enough to hold the preview, the middle buttons and OK and Cancel.
        imagePanel.added(panel, dialogWidth, (tabbedPane.getY()));

        qrImageView = new TexturePreview();
        qrImageView.setBounds(LayoutMetrics.leftInset, LayoutMetrics.topInset, imageWidth, imageHeight);
        imagePanel.add(qrImageView);

        clearButton = new EButton("清除格式");
        // clearButton sits under the preview, left-aligned with it, two row gaps below its bottom
        // edge.
        clearButton.added(imagePanel, qrImageView.getX(), qrImageView.getY()+ imageHeight + 2*LayoutMetrics.rowGap, this);
        clearButton.addActionListener(this);

        // mode starts at 0, so the beautify button is placed here, right-aligned in imagePanel.
        // Later swaps in actionPerformed put whichever button is showing at a fixed offset right
        // of clearButton instead.
        if (mode == 0) {
            beautifyButton = new EButton("美化");
            beautifyButton.added(imagePanel, imagePanel.getWidth() - LayoutMetrics.buttonWidth - LayoutMetrics.edgeGap, 
            		qrImageView.getY()+ imageHeight + 2*LayoutMetrics.rowGap, this);
            beautifyButton.addActionListener(this);
        } else {
            editButton = new EButton("修改内容");
            editButton.added(imagePanel, UIConstants.DPIAdjust(20) + clearButton.getWidth() + UIConstants.DPIAdjust(100), 
            		qrImageView.getY() + imageHeight + 2 * LayoutMetrics.rowGap, this);
            editButton.addActionListener(this);
        }
        
        // OK is placed two button widths plus a gap in from the right edge, and Cancel one button
        // width in, both at the same height.
        ok = new EButton("确定", imagePanel, imagePanel.getWidth() - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap - LayoutMetrics.edgeGap,
        		DIALOG_HEIGHT - LayoutMetrics.buttonBottom, this);
        cancel = new EButton("取消", imagePanel, imagePanel.getWidth() - LayoutMetrics.buttonWidth - LayoutMetrics.edgeGap, DIALOG_HEIGHT - LayoutMetrics.buttonBottom, this);
        ok.addActionListener(this);
        // init receives the whole width and height, so any layout change must keep totalWidth and
        // DIALOG_HEIGHT in step.
        initResult = init(initResult, totalWidth, DIALOG_HEIGHT);
        ok.grabFocus();
    }

    public void setTextContent(String text) {
        this.text = text;
    }

    public String getTextContent() {
        return text;
    }

    /**
     * Card and WiFi contents live in separate fields, so each keeps its own value independently of
     * the other and of the text field.
     */
    public void setCardData(QrContent cardData) {
        this.cardData = cardData;
    }

    public QrContent getCardData() {
        return cardData;
    }

    public void setWifiData(QrContent wifiData) {
        this.wifiData = wifiData;
    }

    public QrContent getWifiData() {
        return wifiData;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The edit button returns to content editing: it is replaced by a beautify button,
        // tabbedPane is put back and styleTabs is removed.
        if (source == editButton) { // state editing
            imagePanel.remove(editButton);
            beautifyButton = new EButton("美化");
            beautifyButton.added(imagePanel, UIConstants.DPIAdjust(20) + clearButton.getWidth() + UIConstants.DPIAdjust(100),
            		qrImageView.getY() + imageHeight + LayoutMetrics.rowGap + UIConstants.DPIAdjust(10), this);
            beautifyButton.addActionListener(this);
            panel.add(tabbedPane);
            int index = tabbedPane.getSelectedIndex();
            String string = textPanel.getText();
            // When the text tab is empty, a prompt is written into its input, the text field and
            // Vector position 2 are cleared, and position 1 is set to the text tab. The preview is
            // then redrawn from empty text content.
            if (index == 0 && string.equals("")) {// If the content in the text tab is empty, prompt user
                textPanel.input.insertText(0L, "请输入文字内容或网址（网址请以http:// 或https:// 起始）", null);
                setTextContent(null);
                data.set(2, null);
                data.set(1, 0);
                renderPreview(data,false,false);
            }
            panel.updateUI();
            panel.remove(styleTabs);

        } else if (source == beautifyButton) { // Change to beautify
            // The beautify button switches to styling: it is replaced by an edit button, any logo
            // on the style tab at index 1 is cleared, and styleTabs takes the place of tabbedPane.
            imagePanel.remove(beautifyButton);
            editButton = new EButton("修改内容");
            editButton.added(imagePanel,  UIConstants.DPIAdjust(20) + clearButton.getWidth() + UIConstants.DPIAdjust(100), 
            		qrImageView.getY() + imageHeight + LayoutMetrics.rowGap + UIConstants.DPIAdjust(10), this);
            editButton.addActionListener(this);
            ((LogoPanel) styleTabs.getComponentAt(1)).clearLogo();// Emptying the contents of logoPanel
            panel.add(styleTabs);
            styleTabs.setDoubleBuffered(true);
            panel.updateUI();
            panel.remove(tabbedPane);
        } else if (source == clearButton) {
        	//restore the style option which can be changed in following part
            BarcodeData barcodeObject = new BarcodeData();
            // Positions 3 to 12 hold the style settings and are reset to defaults: black on white,
            // all four flags false, both extra colors black and positions 6 and 12 empty.
            // Positions 1 and 2 are kept, so the redrawn preview still shows the same content.
            barcodeObject.setRenderMode(1);
            data.set(3, Color.BLACK); //前
            data.set(4, Color.WHITE); //背
            data.set(5, false);
            data.set(6, null);
            data.set(7, false);
            data.set(8, Color.BLACK);
            data.set(9, false);
            data.set(10, Color.BLACK);
            data.set(11, false);
            data.set(12, null);
            barcodeObject.loadContentFromVector(data, docContext);
            barcodeObject.renderText();
            BufferedImage bi = (BufferedImage) barcodeObject.getImage();
            BufferedImage bu = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            Graphics2D bg2 = bu.createGraphics();
            bg2.drawImage(bi, 0, 0, bu.getWidth(), bu.getHeight(), null);
            qrImageView.setImage(bu);
            qrImageView.repaint();
            // The logo and color controls are reset as well, so they match the defaults just
            // written into the Vector.
            logoPanel.clearLogo();
            colorPanel.reset();
        } else if (source == ok) {
            // Without a command handler nothing is applied and the dialog stays open.
            if (e.getSource().equals(ok) && commandHandler != null) {
                boolean changed = false;
                BarcodeData oldBarcode = null;
                IShapeMediator ss = null;// Get the target's IShapeMediator interface
                // Shapes are reached through the text editor's mediator when the dialog belongs to
                // an editor, otherwise through the application's.
                if (this.editor == null) {
                    ss = app.getShapeMediator();
                } else {
                    ss = this.editor.getShapeMediator();
                }
                if (target != null) {
                    oldBarcode = (BarcodeData) target.getDataByPointer();
                }
                ISolidObject[] objects = ss.getSelectedObjects();
                // If the first selected object is a chart, its chart editor is opened before the
                // barcode is applied.
                if (objects != null && objects.length > 0
                        && objects[0].getDataByPointer() instanceof ChartObject) {
                    ChartUtils.openChartEditor(ss, app);
                }
                // changed stays false when data is null, so neither branch below runs and the
                // dialog simply closes.
                if (data != null)
                    changed = isChanged(oldBarcode);
                if (this.editor != null) {
                    int type = this.editor.getEditorType();
                    // Editor types 1 and 2 are set back to edit type 0 before the barcode is
                    // applied.
                    if (type == 2 || type == 1) {
                        this.editor.setEditType(0);
                    }
                }
                // Decide whether a new barcode is inserted
                if (changed && oldBarcode == null) {// without selected objects
                    // Action code 132 hands the whole Vector to the controller. This runs for
                    // every OK without a selected barcode, because isChanged(null) returns true.
                    commandHandler.execute(data, 132, 0);
                } else if (changed && oldBarcode != null) {// change the current data of selected objects
                    DocumentModel model = null;
                    CompoundEdit cedit = null;
                    // The compound edit is created while oldBarcode still holds its previous
                    // content; only after that is the Vector loaded into it and rerendered.
                    ISolidObject selection = target;
                    if (this.editor != null) {
                        this.editor.endEdit();
                        model = this.editor.getDocument();
                    }
                    //Create an undo command
                    cedit = createUndoCommand(ss, new BarcodeDataWrapper(oldBarcode, docContext),
                            new ResizeAction(app, selection));

                    // Apply the new data to the existing barcode
                    oldBarcode.loadContentFromVector(data, docContext);
                    oldBarcode.renderText();
                    // After the rerender, the target's anchor is reapplied, and its owning object,
                    // when there is one, is flagged to recalculate its bounds.
                    BarcodeUtils.updateAnchor(ss, BarcodeUtils.getAnchor(target), target);
                    ISolidObject solid = BarcodeUtils.getOwnerObject(target);
                    if (solid != null) {
                        solid.setRecalcBounds(true);
                    }
                    // Join the undo manager
                    if (model != null) {
                        // With an editor document, the edit goes to that model under the name set
                        // next, and the document is marked modified. Otherwise it is posted
                        // through the shape model under the same name.
                        model.fireCommand(cedit);
                        this.editor.setEditName("二维码格式");
                        model.getUndoManager().setModified(true);
                    } else
                        ss.getModel().fireUndoableEditUpdate(cedit, "二维码格式");

                    // A single flagged selection event followed by synchronizeState refreshes the
                    // selection state of the changed shape.
                    ss.getModel().fireStateChangeEvent(
                            SelectionEvent.obtainSingleFlagged(ss.getView(), selection, true));
                    ss.synchronizeState(selection);
                }
                // Runs for every OK that gets past the command handler check, changed or not, just
                // before the dialog closes.
                app.getActionManager().setProperty(0, 82, 18, status);
                close();
            }
        } else if (source == cancel) {// Click to cancel
            resetSettings();
            close();
        }
    }

    private void resetSettings () {
    }

    /**
     * Prepare the undo command
     */
    private final CompoundEdit createUndoCommand(IShapeMediator selSet, ActionList dataEdit, ActionList boundsEdit) {
        // The single target is passed as both shape arrays of BarcodeEditCommand. Edits are added
        // in order: the data edit, then, when a bounds edit is given, a ShapeSnapshot followed by
        // that bounds edit. end() closes the compound before it is returned.
        ISolidObject[] shapes =  new ISolidObject[] { target };
        CompoundEdit comm = new BarcodeEditCommand(selSet, shapes, shapes, true);
        if (dataEdit != null)
            comm.addEdit(dataEdit);

        if (boundsEdit != null) {
            comm.addEdit(new ShapeSnapshot(selSet, shapes, 10));
            comm.addEdit(boundsEdit);
        }

        comm.end();
        return comm;
    }

    public Vector getData() {
        return this.data;
    }

    public void setData(Vector data) {
        this.data = data;
    }

    /**
     * Judging whether the value of the data list corresponding to preview has changed.
     */
    private boolean isChanged(BarcodeData old) {
        if (old == null) { // Without a previous barcode the data counts as modified.
            return true;
        }
        // The old barcode's content and style are read back into locals and compared with the
        // Vector position by position. Type pairs with 1, text with 2, foreground and background
        // with 3 and 4, logo path with 6 and caption with 12. The four flags pair with 5, 7, 9 and
        // 11, and the start and end colors with 8 and 10.
        int type = old.getContentType();
        String text = old.getContentText(docContext);
        // Colors are rebuilt from the stored RGB ints so they can be compared with the Color
        // objects held in the Vector.
        Color fColor = new Color(old.getForegroundRgb());
        Color bColor = new Color(old.getBackgroundRgb());
        boolean checkEqS = old.getFlagBit5();
        String s1 = old.getLogoPath(docContext);
        boolean checkEqXg = old.getFlagBit7();
        Color xColor = new Color(old.getStartRgb());
        boolean checkEqYg = old.getFlagBit6();
        Color yColor = new Color(old.getEndRgb());
        boolean checkEqS1 = old.getFlagBit4();
        String S1 = old.getCaptionText(docContext);
        /*Is the type of barcode unchanged*/
        boolean t1 = (type == (Integer) data.get(1));

        boolean t0 = (text.equals(data.get(2)));
        boolean det1 = (fColor.equals(data.get(3)));
        boolean det2 = (bColor.equals(data.get(4)));
        boolean det3 ;
        if (checkEqS && (Boolean) data.get(5) || !checkEqS || !(Boolean) data.get(5)) {
            det3 = true;
        } else {
            det3 = false;
        }

        boolean det4 = (s1 == null && data.get(6) == null) || (s1 == null && data.get(6) != null) || (s1.equals(data.get(6)));
        boolean xYE;
        if (checkEqXg && (Boolean) data.get(7) || !checkEqXg || !(Boolean) data.get(7)) {
            xYE = true;
        } else {
            xYE = false;
        }

        xColor.equals(data.get(8));
        boolean ryE;
        if (checkEqYg && (Boolean) data.get(9) || !checkEqYg || !(Boolean) data.get(9)) {
            ryE = true;
        } else {
            ryE = false;
        }

        yColor.equals(data.equals(10));
        boolean rE  ;
        if (checkEqS1 && (Boolean) data.get(11) || !checkEqS1 || !(Boolean) data.get(11)) {
            rE = true;
        } else {
            rE = false;
        }

        boolean det7 = (S1 == null && data.get(12) == null) || (S1 == null && data.get(12) != null) || (S1.equals(data.get(12)));
        // Returns false only when every check holds, so OK leaves an unchanged selected barcode
        // untouched.
        if (t1 && t0 && det1 && det2 && det3
                && det4 && xYE && ryE &&
                rE && det7) {
            return false;
        } else {
            return true;
        }
    }

    public void onValueChanged(int id, Object obj) {}

}
