/*
 * Handles clicks on a ChartElementBar button, where type matches the bar's style. A click first
 * passes several guards: a disabled button, the action manager status, a protected sheet with a
 * selected shape, and a hidden bar. Then type 1 toggles the element popup, type 2 switches the
 * mouse manager's mode, and type 3 opens the chart wizard on the current selection. It reads and
 * writes the bar's package-private fields directly.
 */
package emo.chart.control;

import emo.chart.dialog.wizard.ChartEditTask;
import emo.chart.dialog.wizard.ChartWizardDialog;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EAction;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionManager;
import emo.system.MessageBox;

import app.sheet.paste.ClipItemFactory;
import app.sheet.view.SheetView;

import java.awt.event.ActionEvent;

class ChartToolAction extends EAction {
    final ChartElementBar owner;
    private int type;

    public ChartToolAction(ChartElementBar bar, int type) {
        owner = bar;
        this.type = type;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.disabled)  //如果禁用,则不需要响应
            return;

        ActionManager mgr = owner.host.getSurface().getActionManager();
        // When an action manager is present, it must report this status unset, or the click is
        // ignored.
        if (mgr != null && !mgr.isStatusUnset(331, 1073741824))
            return;

        SpreadsheetView v1 = owner.host.document.getBinder().getActiveSheet();
        // When a shape is selected on a sheet whose protection flags lack 0x2000, a message box is
        // shown and nothing else happens.
        if (v1 != null && v1.getActiveSheet() != null && v1.getActiveSheet().isShapeSelected() && (v1.getActiveSheet().getProtectionFlags() & 0x2000) == 0) {
            MessageBox.show("w11393");
            return;
        }
        // Alpha 0 is the state hidePopups leaves the bar in, so clicks on a hidden bar are
        // dropped.
        if(owner.alpha==0){
            return;
        }
        switch (type) {
            case 1:
                if (owner.elementPopup != null && owner.opened) { //已经选中
                    // Closing: alpha goes back to alignment, or -1 when alignment is 0. The popup
                    // is disposed rather than hidden, and the changed flag makes the next open
                    // build a new panel.
                    owner.setAlpha(owner.alignment == 0 ? -1 : owner.alignment);
                    owner.button.setIcon(owner.normalIcon);
                    if (owner.elementPopup != null) {
                        owner.elementPopup.dispose();
                        owner.elementPopup = null;
                    }
                    owner.popupWindow = null;
                    owner.opened = false;
                    owner.host.getLayoutManager().setChanged(true);
                } else //选中
                {
                    owner.host.applyMode(3, false, -1); //将chart置为选中状态，然后打开弹出窗口

                    owner.open();
                }
                break;
            case 2:
                owner.host.getLayoutManager().cancelDrag();
                owner.host.getSurface().mouseManager.setMode(64, true);
                break;
            case 3:
                owner.host.getLayoutManager().cancelDrag();
                SheetModel2 model = v1.getActiveSheet();
                ISolidObject src = null;
                int multiple = 0;
                ISolidObject[] p = null;
                final ISolidObject[] p2 = ((SheetView) owner.host.getSurface().getSheetView()).getSelectionMediator().getSelectedObjects();
                p = ShapeObjectUtils.getSelectedChildren(p2);
                // A selected child is used as the source only when it is selected and has object
                // type 14 or 3. Otherwise, with several shapes selected, multiple becomes 2,
                // unless exactly one selected object of type 3 remains.
                if (p != null) {
                    if (p[0].isSelected() && (p[0].getObjectType() == 14 ||
                            p[0].getObjectType() == 3)) {
                        src = p[0];
                    }
                } else if (owner.host.hasMultipleSelection()) {
                    multiple = 2;
                    p = owner.host.getShapeMediator().getSelectedObjects();
                    if (p != null && p.length == 1 && (p[0].getObjectType() == 3)
                            && p[0].isSelected()) {
                        src = p[0];
                        multiple = 0;
                    }
                }
                ChartEditTask task = new ChartEditTask(1, model, owner.host, multiple, src);
                ChartWizardDialog dialog = new ChartWizardDialog(owner.host.getSurface().getMainWindow(), 1, task);
                // The wizard opens with its second pane on index 1, and the cached paste item is
                // cleared afterwards.
                dialog.getSecondWizardPane().setSelectedIndex(1);
                dialog.show();
                ClipItemFactory.cachedItem = null;
                break;
            default:
                break;
        }
    }
}
