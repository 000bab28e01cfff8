/*
 * Lets the user choose which sections of a document stay protected, using a checkbox list with one
 * entry per section. The settings list gives the section count at position 0, an optional flag
 * array at 1 and the section to select at 3. On OK, the list's checked states are compared with
 * the starting flags. Only when something changed does the callback receive a copy of the settings
 * with the new flags at position 1.
 */
package g.a9.d.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.comment.share.UserInputCallback;
import ui.controls.ItemRenderer;
import ui.controls.ListItem;
import ui.controls.SelectionListBase;

import ui.LayoutMetrics;
import ui.dialog.DialogSizes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class SectionProtectDialog extends EDialog implements ActionListener {
    private UserInputCallback listener;
    private ETextArea hintArea;
    private DefaultListModel sectionModel;
    private SelectionListBase sectionList;
    private boolean[] protectedFlags;
    private List settings;
    private static int savedState;
    private static final long serialVersionUID = 1;

    public SectionProtectDialog(AppContext2 context, UserInputCallback callback, List settings) {
        super(context.getFrame(), true);
        this.listener = callback;
        this.settings = settings;
        setTitle("节保护");
        buildUi();
        show();
    }

    private void buildUi() {
        int dialogWidth = UIConstants.DPIAdjust(210);
        Object initial = null;
        if (this.settings.size() > 1) {
            initial = this.settings.get(1);
        }
        // With no flag array, either because the list has fewer than two entries or because it
        // holds a null at 1, every section starts protected and the count at 0 sets their number;
        // a count of 3 gives three checked items.
        if (initial == null) {
            this.protectedFlags = new boolean[((Integer) this.settings.get(0)).intValue()];
            for (int index = 0; index < this.protectedFlags.length; index++) {
                this.protectedFlags[index] = true;
            }
        } else {
            this.protectedFlags = (boolean[]) initial;
        }
        this.sectionModel = new DefaultListModel();
        // Items are labeled from 1, so index 0 shows as section 1.
        for (int index2 = 0; index2 < this.protectedFlags.length; index2++) {
            this.sectionModel.addElement(new ListItem("节 ".concat(Integer.toString(1 + index2)), this.protectedFlags[index2]));
        }
        this.sectionList = new SelectionListBase(dialogWidth, DialogSizes.LIST_HEIGHT);
        this.sectionList.disableDoubleClick();
        this.sectionList.setCellRenderer(new ItemRenderer());
        this.sectionList.setModel(this.sectionModel);
        // Position 3 must hold an Integer; that item is selected and scrolled into view.
        this.sectionList.setSelectedIndex(((Integer) this.settings.get(3)).intValue());
        this.sectionList.ensureIndexIsVisible(((Integer) this.settings.get(3)).intValue());
        this.sectionList.added(this.panel, 0, 0, new ELabel("受保护的节(P):", 'p'), -1, this);
        // top is the bottom of the list area; the hint text sits one row gap below it, and the
        // buttons sit at the bottom of the height computed next.
        int top = LayoutMetrics.ROW_HEIGHT + DialogSizes.LIST_HEIGHT;
        int bottom = top + DialogSizes.TEXT_HEIGHT + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_SPACING;
        this.hintArea = new ETextArea("选中的节受到保护，不允许进行编辑操作。如需解除对某节的保护，请清空它前面的复选框。", this.panel, 0, top + LayoutMetrics.ROW_GAP, dialogWidth, 3 * LayoutMetrics.ROW_HEIGHT);
        int contentY = top + DialogSizes.TEXT_HEIGHT;
        this.ok = new EButton("确定", this.panel, (dialogWidth - (2 * LayoutMetrics.BUTTON_WIDTH)) - LayoutMetrics.GAP, bottom - LayoutMetrics.BUTTON_HEIGHT, this);
        this.cancel = new EButton("取消", this.panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH, this.ok.getY(), this);
        savedState = init(savedState, dialogWidth, bottom);
        this.ok.addActionListener(this);
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.ok) {
            int changed = 0;
            // Working on a clone keeps protectedFlags unchanged while the new states are
            // collected; it may be the caller's own array from position 1.
            boolean[] newFlags = (boolean[]) this.protectedFlags.clone();
            for (int index = 0; index < newFlags.length; index++) {
                newFlags[index] = this.sectionList.isSelected(index);
                if (newFlags[index] != this.protectedFlags[index]) {
                    changed = 1;
                }
            }
            if (changed != 0) {
                // The new list copies every settings entry and replaces only position 1, so the
                // caller's list is left as it was.
                List list = new Vector(6);
                list.addAll(this.settings);
                list.set(1, newFlags);
                if (this.listener != null) {
                    this.listener.setState(list);
                }
            }
            close();
        }
    }

    @Override
    protected void extraAction() {
        this.ok.removeActionListener(this);
        this.settings = null;
        this.protectedFlags = null;
        this.sectionList = null;
        // The model is emptied before the reference is dropped.
        this.sectionModel.removeAllElements();
        this.sectionModel = null;
    }
}
