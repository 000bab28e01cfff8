/*
 * Builds a dialog with two lists: category names on the left and, on the right, the numbers 1 to
 * N, where N is that category's entry in categorySizes. Choosing a category refills the right list
 * through valueChanged and fillTemplates. Pressing the OK button passes the two zero-based
 * selections to LayoutUtil.applyTemplate and closes the dialog. The constructor sets the arrays
 * before buildLayout, which reads them, and only then shows the dialog. The placement value
 * returned by init is kept in a static field, so later dialogs start from it.
 */
package app.math.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;

import app.doc.util.TextEditor;
import app.math.edit.LayoutUtil;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BracketTypeDialog extends EDialog implements ActionListener, ListSelectionListener {
    private static final long serialVersionUID = 1L;
    /**
     * Static, so it is shared across instances: each init call receives the value the previous
     * dialog stored.
     */
    private static int dialogPosition;
    private String[] categoryNames;
    /**
     * Parallel to categoryNames: entry i is the count of numbered templates listed for category i,
     * so both arrays must keep the same length.
     */
    private int[] categorySizes;
    private EList categoryList;
    private EList templateList;
    private DefaultListModel templateModel;
    TextEditor editor;

    public BracketTypeDialog(Frame frame, TextEditor editor) {
        super(frame, true);
        this.categoryNames = new String[] {
            "\u5206\u6570", "\u4e0a\u4e0b\u6807", "\u6839\u5f0f", "\u79ef\u5206",
            "\u5927\u8fd0\u7b97\u7b26", "\u62ec\u53f7", "\u51fd\u6570",
            "\u5bfc\u6570\u7b26\u53f7", "\u6781\u9650\u548c\u5bf9\u6570",
            "\u8fd0\u7b97\u7b26", "\u77e9\u9635"
        };
        this.categorySizes = new int[] {
            9, 8, 6, 21, 40, 41, 27, 27, 8, 21, 22
        };
        this.editor = editor;
        // Layout must come before show because the lists and buttons are created there.
        this.buildLayout();
        this.show();
    }

    public void buildLayout() {
        this.setTitle("\u62ec\u53f7\u7c7b\u578b");

        final int categoryPanelWidth = 100;
        final int templatePanelWidth = 50;
        final int contentHeight = 194;
        // 100 + 10 + 50 + 8 = 168 pixels: both lists, the gap between them and a right margin.
        int dialogWidth = categoryPanelWidth + 10 + templatePanelWidth + 8;

        final ELabel categoryLabel = new ELabel("\u6a21\u677f\u7c7b\u522b", 'V');
        categoryLabel.added(this.panel, 0, 0);
        this.categoryList = new EList(this.categoryNames, categoryPanelWidth, contentHeight, false);
        this.categoryList.added(this.panel, 0, categoryLabel.getY() + LayoutMetrics.LABEL_HEIGHT, null, 0, this);
        categoryLabel.setLabelFor(this.categoryList);

        final ELabel templateLabel = new ELabel("\u7c7b\u522b", 'V');
        templateLabel.added(this.panel, categoryPanelWidth + 10, 0);
        this.templateModel = new DefaultListModel();
        this.templateList = new EList(this.templateModel, templatePanelWidth, contentHeight, false);
        this.templateList.added(this.panel, categoryPanelWidth + 10, templateLabel.getY() + LayoutMetrics.LABEL_HEIGHT, null, 0, this);
        templateLabel.setLabelFor(this.templateList);
        // The listener is attached only after templateModel exists, so any selection event
        // reaching fillTemplates finds the model ready.
        this.categoryList.addListSelectionListener(this);
        this.categoryList.setSelectedIndex(0);

        // Buttons are right-aligned under the lists. OK sits at 168 minus two button widths and a
        // gap, and Cancel sits one button width from the right edge.
        this.ok = new EButton("\u786e\u5b9a", panel,
            categoryPanelWidth + 10 + templatePanelWidth + 8 - LayoutMetrics.BUTTON_WIDTH * 2 - LayoutMetrics.BUTTON_GAP,
            contentHeight + 20 + LayoutMetrics.BUTTON_TOP_GAP, this);
        this.ok.addActionListener(this);
        this.cancel = new EButton("\u53d6\u6d88", panel,
            categoryPanelWidth + 10 + templatePanelWidth + 8 - LayoutMetrics.BUTTON_WIDTH,
            this.ok.getY(), this);
        // The dialog height ends one button row below the OK button.
        this.dialogPosition = super.init(
            this.dialogPosition,
            dialogWidth,
            this.ok.getY() + LayoutMetrics.BUTTON_ROW_HEIGHT
        );
        // Fills the template list for category 0 explicitly, matching the initial category
        // selection.
        this.fillTemplates(0);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object source = e.getSource();
        // Only the OK button is handled here; any other source falls through untouched.
        if (source == this.ok) {
            this.insertTemplate();
            this.close();
        }
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        if (e.getSource() == this.categoryList) {
            this.fillTemplates(this.categoryList.getSelectedIndex());
        }
    }

    private void fillTemplates(final int categoryIndex) {
        // Clearing first means switching category replaces the list, not appends. Example: a size
        // of 9 yields entries 1 to 9, with the first selected.
        this.templateModel.removeAllElements();
        for (int i = 1; i <= this.categorySizes[categoryIndex]; ++i) {
            this.templateModel.addElement(i);
        }
        this.templateList.setSelectedIndex(0);
    }

    protected void insertTemplate() {
        // Both indices are zero-based, so the entry shown as 1 is passed as template 0.
        LayoutUtil.applyTemplate(this.editor, this.categoryList.getSelectedIndex(), this.templateList.getSelectedIndex());
    }

    @Override
    protected void close() {
        super.close();
    }
}
