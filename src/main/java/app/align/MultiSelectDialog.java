/*
 * Dialog that lists shape objects with a check mark per row, lets the user check or uncheck them
 * all, and on OK applies the differences to the objects. The constructor builds the rows from each
 * object's display text and current selection, lays out the list and buttons, and shows the
 * dialog. actionPerformed handles the buttons. isChanged and isConfirmed report the outcome, and
 * extraAction drops the references the dialog holds.
 */
package app.align;

import app.chart.data.ChartObject;
import doc.edit.EditController;
import doc.edit.ShapeEditor;
import app.paste.PasteHandler2;
import app.clipboard.ShapeEditView;
import app.sheet.paste.ClipItemFactory;
import ui.controls.ItemRenderer;
import ui.controls.ListItem;
import ui.controls.SelectionListBase;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import ui.LayoutMetrics;
import layout.dialog.DialogSize;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

public class MultiSelectDialog extends EDialog implements ActionListener {

    /**
     * Objects are matched to list rows by position: row i stands for objects[i].
     */
    private ISolidObject[] objects;
    private int count;
    /**
     * Set only when OK actually changes an object's selection, or when an already selected object
     * stays checked and the view reports isPCChange.
     */
    private boolean changed;
    private boolean confirmed;
    private SelectionListBase objectList;
    private EButton selectAllButton;
    private EButton deselectAllButton;
    private int result;
    /**
     * When true, OK only marks the dialog confirmed and closes it, leaving every object's
     * selection as it was.
     */
    private boolean closeOnSelect;

    ShapeView view;

    public MultiSelectDialog(final Frame owner, final boolean modal, final ISolidObject[] objects, boolean closeOnSelect, ShapeView view) {
        super(owner, modal);
        this.objects = objects;
        // A null array is treated as empty, so the list has no rows and the loops in
        // actionPerformed do nothing.
        this.count = objects == null ? 0 : objects.length;
        this.closeOnSelect = closeOnSelect;
        this.view = view;
        buildUi();
    }

    private void buildUi() {
        setTitle("选择多个对象");
        int x, y = x = 0;
        DefaultListModel model = new DefaultListModel();
        int index = 0;
        // Each row starts checked exactly when its object is currently selected. OK with no edits
        // therefore changes no selection; only the isPCChange case can still set changed.
        if (count > 0) {
            boolean isSelected;
            for (int i = 0; i < count; i++) {
                isSelected = objects[i].isSelected();
                if (index == 0 && isSelected) {
                    index = i;
                }
                model.addElement(new ListItem(objects[i].getShowText(), isSelected));
            }
        }
        objectList = new SelectionListBase(model, DialogSize.width, DialogSize.listHeight, true);
        objectList.disableDoubleClick();
        objectList.setCellRenderer(new ItemRenderer());

        objectList.added(panel, x, y, new ELabel("对象(O):", 'O'), -1, this);
        objectList.setSelectedIndex(index);
        objectList.ensureIndexIsVisible(index);
        objectList.needHorScroll();
        TextFontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // Each bulk button is as wide as its label plus a gap on each side, but never narrower
        // than the standard button width. With a 60-pixel label, a 6-pixel gap and a 74-pixel
        // standard width, the result is max(72, 74) = 74.
        int divide = Math.max(metrics.stringWidth(("全选(S)")) + 2 * LayoutMetrics.gap, LayoutMetrics.buttonWidth);
        int buttonsy = DialogSize.height - LayoutMetrics.buttonHeight;
        selectAllButton = new EButton("全选(S)", 'S', panel, x, buttonsy, divide, this);
        selectAllButton.addActionListener(this);
        x = x + divide + LayoutMetrics.gap;
        int size = Math.max(metrics.stringWidth(("全部不选(U)")) + 2 * LayoutMetrics.gap, LayoutMetrics.buttonWidth);
        deselectAllButton = new EButton("全部不选(U)", 'U', panel, x, buttonsy, size, this);
        deselectAllButton.addActionListener(this);

        // OK and Cancel are right-aligned. Cancel's left edge is one button width from the
        // dialog's right edge, and OK sits one gap plus one button width further left.
        x = DialogSize.width - LayoutMetrics.buttonWidth;
        cancel = new EButton("取消", panel, x, buttonsy, this);
        x = x - LayoutMetrics.gap - LayoutMetrics.buttonWidth;
        ok = new EButton("确定", panel, x, buttonsy, this);
        ok.addActionListener(this);
        // The dialog is shown from inside the constructor, after every component is placed, with 3
        // pixels added to the standard height.
        result = init(result, DialogSize.width, DialogSize.height + 3);
        show();
    }

    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        // The two bulk buttons change only the check marks in the list; the objects are untouched
        // until OK.
        if (obj == selectAllButton) {
            for (int i = 0; i < count; i++) {
                objectList.setSelected(true, i);
            }
            objectList.repaint();
        } else if (obj == deselectAllButton) {
            for (int i = 0; i < count; i++) {
                objectList.setSelected(false, i);
            }
            objectList.repaint();
        } else if (obj == ok) {
            confirmed = true;
            if (closeOnSelect) {
                close();
            } else {
                // Compares each object's current selection with its row's check mark. A selected
                // but unchecked object is deselected, and an unselected but checked one is
                // selected. Both cases set changed and clear the cached clip item and the paste
                // anchor.
                for (int i = 0; i < count; i++) {
                    if (objects[i].isSelected() && !objectList.isSelected(i)) {
                        // Type 3 objects carry a ChartObject as their data. Before deselecting,
                        // its auto-scroll is turned off, and if it is being edited in a view of
                        // app type 0 it is detached from that view. Its editor's stroke width is
                        // set to -1, everything inside it is deselected, and its edit pane, if
                        // any, is deactivated.
                        if (objects[i].getObjectType() == 3) {
                            EditController cObject = (ChartObject) objects[i].getDataByPointer();
                            if (cObject != null) {
                                cObject.setAutoScroll(false);
                                if (cObject.isEditing() && view != null && view.getAppType() == 0) {
                                    cObject.setComponent((ShapeEditView) view, false);
                                }

                                ShapeEditor editor = cObject.getTool();
                                editor.setStrokeWidth(-1);
                                editor.getMediator().deSelectAll(false);
                            }
                            if (((ChartObject) objects[i].getDataByPointer()).getChartEditor().getEditPane() != null) {
                                ((ChartObject) objects[i].getDataByPointer()).getChartEditor().getEditPane().setActive(false);
                            }
                        }
                        objects[i].setSelected(view, false);
                        changed = true;
                        ClipItemFactory.cachedItem = null;
                        PasteHandler2.anchorPoint = null;
                    } else if (!objects[i].isSelected() && objectList.isSelected(i)) {
                        objects[i].setSelected(view, true);
                        changed = true;
                        ClipItemFactory.cachedItem = null;
                        PasteHandler2.anchorPoint = null;
                    } else if (objects[i].isSelected() && objectList.isSelected(i)) {
                        if (view.isPCChange()) {
                            changed = true;
                        }
                    }
                }
                // The dialog closes after every object has been compared, whether or not anything
                // changed.
                close();
            }
        }
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Releases the object array, the list and both bulk buttons, unregistering this dialog as a
     * listener from the buttons first.
     */
    public void extraAction() {
        this.objects = null;
        selectAllButton.removeActionListener(this);
        selectAllButton = null;
        deselectAllButton.removeActionListener(this);
        deselectAllButton = null;
        objectList = null;
    }

}
