/*
 * Shows a dialog for pasting a stored cross-reference into the active document: the user picks a
 * reference type from the options the document's cross-reference controller offers and one display
 * option from a radio group. The dialog binds to the document that is active when it first loads.
 * Each window activation checks the active editor again and disables insert while another document
 * is active. Changing the type rebuilds the radio buttons, and insert sends the type name and
 * radio index to the document controller.
 */
package app.fontpreview;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.style2.WpDocument;
import app.chart.style2.PositionRegistry;
import app.crossref.CrossRefController;
import app.text.table.ReferenceTypes;

import app.doc.model.DocumentModel;
import app.doc.api.control.DocumentController;

import ui.LayoutMetrics;
import ui.dialog.DialogSizes;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * 粘贴交叉引用对话框
 */
public class PasteCrossRefDialog extends EDialog implements ActionListener, WindowListener, Runnable {

    /**
     * 引用类型的下拉列表框
     */
    private EComboBox typeBox;

    /**
     * Editor active when the dialog was created; updateOkState and windowActivated compare against
     * it.
     */
    private TextEditor docHandle;

    private DefaultComboBoxModel typeModel = new DefaultComboBoxModel();

    private static int initState;

    private ERadioButton[] radioButtons;

    private EButtonGroup radioGroup;

    /**
     * Number of radio buttons currently shown, or -1 before the first rebuild.
     */
    private int radioCount = -1;

    List items;

    /**
     * Kept across reloads: when no type matches in reloadTypes, the previous index is reused.
     */
    private int selectedIndex = -1;

    /**
     * Reserves room for the label line, the combo, six radio rows, a gap, the buttons and the
     * bottom margin.
     */
    private final int dialogHeight = LayoutMetrics.LINE_HEIGHT + LayoutMetrics.COMBO_HEIGHT + 6 * LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.V_GAP + LayoutMetrics.BOTTOM_MARGIN;

    /**
     * Document bound on the first refresh; later refreshes only check that it is still the active
     * one.
     */
    private DocumentModel mainDocument;
    private CrossRefController fieldsMeta;

    private DocumentController control;
    /**
     * Set once an insert leaves the controller with no options, so later activations skip
     * refreshDocument.
     */
    private boolean noDocument = false;

    private static PasteCrossRefDialog instance;

    public PasteCrossRefDialog(Frame frame, boolean modal, DocumentController control) {
        super(frame, modal);
        this.control = control;
        docHandle = EditorHelper.getActiveEditor(control.getIMainControl());
        setTitle("粘贴交叉引用");
        buildUI();
        show();
    }

    /**
     * refreshDocument runs last, after the listeners are attached, so a selection event fired
     * while it loads types reaches actionPerformed.
     */
    private void buildUI() {
        instance = this;

        addDialog();

        typeBox = new EComboBox(typeModel, DialogSizes.PASTE_DIALOG_WIDTH);
        ELabel label = new ELabel("引用类型(Y):", 'y');
        typeBox.added(super.panel, 0, 0, label, -1, this);


        // Equals dialogHeight minus the button height, so the buttons sit on the bottom row.
        int yPos = LayoutMetrics.LINE_HEIGHT + LayoutMetrics.COMBO_HEIGHT + 6 * LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.V_GAP + LayoutMetrics.BOTTOM_MARGIN;

        ok = new EButton("插入(I)", 'I', panel, DialogSizes.PASTE_DIALOG_WIDTH - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP, yPos, this);
        cancel = new EButton("关闭", panel, DialogSizes.PASTE_DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH, yPos, this);

        initState = init(initState, DialogSizes.PASTE_DIALOG_WIDTH, dialogHeight);

        typeBox.addActionListener(this);
        addWindowListener(this);
        ok.addActionListener(this);


        refreshDocument();
    }

    /**
     * On the first call binds to the active editor's document. On later calls, if there is no
     * active editor or it shows another document, insert is disabled and nothing is reloaded;
     * otherwise insert is re-enabled and the type list rebuilt.
     */
    private void refreshDocument() {
        if (mainDocument == null) {
            mainDocument = EditorHelper.getActiveEditor(control.getIMainControl()).getDocument();
        } else {
            if (EditorHelper.getActiveEditor(control.getIMainControl()) == null || mainDocument != EditorHelper.getActiveEditor(control.getIMainControl()).getDocument()) {
                ok.setEnabled(false);
                return;
            } else {
                ok.setEnabled(true);
            }
        }
        fieldsMeta = (CrossRefController) mainDocument.getHandler(16);

        reloadTypes();
    }

    /**
     * Rebuilds the type list from the controller while trying to keep the previous selection; a
     * null option list shows a message and closes the dialog.
     */
    private void reloadTypes() {
        String current = (String) typeBox.getSelectedItem();

        typeModel.removeAllElements();

        String[] refOptions = fieldsMeta.getRefOptions();

        if (refOptions == null) {
            MessageBox.show("w10518");
            close();
            return;
        }

        for (int i = 0, size = refOptions.length; i < size; i++) {
            typeModel.addElement(refOptions[i]);
        }

        // Later matches overwrite earlier ones, so the last entry equal to the current name or to
        // the bookmark type wins. With options A, bookmark, C and C current, index 1 is taken and
        // then 2; with A current, index 0 is replaced by 1.
        for (int i = 0, size = refOptions.length; i < size; i++) {
            if (((String) typeModel.getElementAt(i)).equals(current)) {
                selectedIndex = i;
            } else if (((String) typeModel.getElementAt(i)).equals("书签")) {
                selectedIndex = i;
            }
        }

        // Falls back to the first entry when no reload has yet found a match.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        typeBox.setSelectedIndex(selectedIndex);
    }

    /**
     * Chooses the option set for the selected type: each branch compares against one fixed type
     * name, and caption options are used when none holds.
     */
    private void updateRadioButtons() {
        String type = (String) typeModel.getSelectedItem();

        if ("编号项" == type) {
            rebuildRadios(ReferenceTypes.numberedItemOptions);
        } else if ("标题" == type) {
            rebuildRadios(ReferenceTypes.headingOptions);
        } else if ("书签" == type) {
            rebuildRadios(ReferenceTypes.bookmarkOptions);
        } else if ("脚注" == type) {
            rebuildRadios(ReferenceTypes.footnoteOptions);
        } else if ("尾注" == type) {
            rebuildRadios(ReferenceTypes.endnoteOptions);
        } else if (typeModel.getSize() > -1) {
            rebuildRadios(ReferenceTypes.captionOptions);
        }
    }

    /**
     * Replaces the radio group with one button per option index, labelled and given a mnemonic
     * from the ReferenceTypes tables and stacked one row apart below the combo. Old buttons are
     * first taken off the panel and handed to addRemovedComponent. The first button is selected
     * whenever there is at least one.
     */
    private void rebuildRadios(int[] content) {
        if (radioButtons != null) {
            for (int i = 0, size = radioButtons.length; i < size; i++) {
                panel.remove(radioButtons[i]);
                addRemovedComponent(radioButtons[i]);
            }
        }

        int numButtons = content.length;
        radioButtons = new ERadioButton[numButtons];
        radioCount = numButtons;

        for (int i = 0; i < numButtons; i++) {
            radioButtons[i] = new ERadioButton(ReferenceTypes.optionLabels[content[i]], false, ReferenceTypes.mnemonics[content[i]]);
            radioButtons[i].added(panel, 0, LayoutMetrics.LINE_HEIGHT + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.V_GAP + LayoutMetrics.RADIO_HEIGHT * i);
        }

        radioGroup = new EButtonGroup(radioButtons, this, null);

        if (radioCount > 0) {
            radioGroup.setSelectIndex(0);
        }

        panel.repaint();
    }

    /**
     * A type change rebuilds the radios; insert sends the type name and selected radio index with
     * command code 52. If the controller has no options afterwards, a message is shown, noDocument
     * is set and the dialog closes.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source.equals(typeBox)) {
            updateRadioButtons();
        } else if (source.equals(ok)) {

            String itemSelected = (String) typeBox.getSelectedItem();

            int itemIndex = radioGroup.getSelectIndex();

            Vector vector = new Vector();
            vector.add(itemSelected);
            vector.add(itemIndex);

            control.execute(vector, 52, 0);
            if (fieldsMeta.getRefOptions() == null) {
                MessageBox.show("w10518");
                noDocument = true;
                close();
            }

        }
    }

    /**
     * 取得对话框的实例
     * @return PasteCrossRefDialog
     */
    public static PasteCrossRefDialog getInstance() {
        return instance;
    }

    public void windowOpened(WindowEvent e) {

    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    /**
     * Refreshes the binding unless an insert already ran out of options, then disables insert when
     * the caret lies strictly between the controller's saved start and end, mapped to current
     * positions by the document's position registry; this follows the refresh so it can override
     * its enabling.
     */
    public void windowActivated(WindowEvent e) {
        if (!noDocument) {
            refreshDocument();
        }
        PositionRegistry posHandle = ((WpDocument)mainDocument).getPositionRegistry();
        long startPos = posHandle.getPosition(fieldsMeta.getSavedStart());
        long endPos = posHandle.getPosition(fieldsMeta.getSavedEnd());
        long carretPos = docHandle.getSelectionStart();
        if(carretPos > startPos && endPos > carretPos){
            ok.setEnabled(false);
        }

    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Enables insert only while the context's active editor is the one captured at construction;
     * with no active editor the button is left as it is.
     */
    public void updateOkState(TextEditor textEditor){
        TextEditor textEditor0 = EditorHelper.getActiveEditor(AppContext2.findContext(null));
        if(textEditor0 != null){
            if(!textEditor0.equals(docHandle)){
                ok.setEnabled(false);
            }else{
                ok.setEnabled(true);
            }
        }

    }


    /**
     * Shows the message and closes the dialog when the reply is 0.
     */
    public void run() {
        int r = MessageBox.show("w10518");

        if (r == 0) {
            this.close();
        }
    }

    /**
     * Detaches listeners, empties and drops the type model and radio references, and clears the
     * static instance so getInstance returns null.
     */
    @Override
    protected void extraAction() {
        ok.removeActionListener(this);
        typeBox.removeActionListener(this);
        removeWindowListener(this);
        typeBox = null;
        typeModel.removeAllElements();
        typeModel = null;

        if (radioButtons != null) {
            for (int i = 0, size = radioButtons.length; i < size; i++) {
                radioButtons[i] = null;
            }
        }

        radioButtons = null;
        radioGroup = null;
        items = null;
        mainDocument = null;
        fieldsMeta = null;
        control = null;
        instance = null;
    }
}
