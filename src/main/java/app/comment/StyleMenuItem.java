/*
 * Implements one table-style menu item: a click maps the item's style index to a table style
 * number and applies it to the editor's current table selection. actionPerformed first checks the
 * source item's order and handles the instant-preview modifier bits, then calls applyStyle with
 * the remote-update flag switched off. applyStyle resets the borders, clears the sheet's stored
 * entries 35 and 36 under key 203 (recording the old values when the model is recording), and then
 * applies the full style inside one named edit.
 */
package app.comment;

import emo.doors.DoorData;
import emo.ebeans.EMenuItem;
import emo.ebeans.ToolTip;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.ActionManager;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.preview.PreviewController;
import app.layout.align.BorderApplier;
import app.commands.PropertyChangeAction;
import app.doc.model.DocumentModel;
import app.layout.page.ShapeNode;
import app.strings2.CellImageKeys;
import app.border2.TableHelper;

import app.ui.style.BorderMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class StyleMenuItem extends EMenuItem implements MouseListener, ActionListener, KeyListener {

    // 样式索引
    private int styleIndex;

    /**
     * Editor the item reads from and applies to; it is set once in the constructor.
     */
    TextEditor context;

    // 执行环境
    private AppContext2 host;

    public boolean isStyleEnabled(TextEditor view, int id) {
        return view.getActionHandler().checkEditable(view, id);
    }

    public void setStyleEnabled(TextEditor view, int id) {
        view.getActionHandler().updateView(view, id);
    }

    // 样式菜单项
    public StyleMenuItem(AppContext2 appCtx, int styleIdx, String text, Object icon, int mod, int flg, TextEditor txv) {
        super(text, icon, mod, flg);
        host = appCtx;
        styleIndex = styleIdx;
        context = txv;
        addMouseListener(this);
        addActionListener(this);
    }

    public void keyPressed(KeyEvent e) { }
    public void keyReleased(KeyEvent e) { }
    public void keyTyped(KeyEvent e) { }

    /**
     * 动作监听事件
     */
    public void actionPerformed(ActionEvent e) {
        // 默认格式，首项为所选样式
        int[] fillStyle = app.layout.align.BorderApplier.getDefaultFormat(context);
        // Only the first slot is replaced; the other slots keep the editor's default format.
        fillStyle[0] = mapStyleIndex(styleIndex);

        // 获取事件源 source
        Object obj = e.getSource();

        if (obj instanceof EMenuItem) {
            // 验证合法性
            int style = ((EMenuItem) obj).order;
            // Items whose order lies outside 0..20 are ignored, even though fillStyle has already
            // been built.
            if (style > 20 || style < 0) {
                return;
            }
            int cmod = e.getID();
            // A negative modifier cancels the preview only when an editor is present; with a null
            // context it falls through.
            if (cmod < 0 && context != null) {
                PreviewController.cancelUndo((DocumentPane) context, false);
                return;
            }
            boolean isInstantPreview = (cmod & 0x20000000) != 0;
            if (isInstantPreview) {
                PreviewController.cancelUndo((DocumentPane) context, true);
                return;
            }
            isInstantPreview = (cmod & 0x40000000) != 0;
            if (isInstantPreview) {
                PreviewController.prepare((DocumentPane) context);
            }

            DocumentModel model = context.getDocument();
            boolean isRemoteUpdate = model.isRemoteUpdate();
            // The finally block restores the model's remote-update flag even if applyStyle throws.
            try {
                if (isRemoteUpdate) {
                    model.setRemoteUpdate(false);
                }
                applyStyle(fillStyle);
            } finally {
                model.setRemoteUpdate(isRemoteUpdate);
            }
            if (isInstantPreview) {
                // 完成即时预览
                PreviewController.previewByUndo((DocumentPane) context, context.getSelectionRanges(), "设置表格样式");
                // 提示
                ToolTip.startTip(this, CellImageKeys.instance.tableStyleTips[styleIndex], 0, 0, 6 * BorderMetrics.borderSmall);
            }
            repaint();
        }
    }

    // 将面板中的样式序号(0~19)映射为表格样式编号
    public static int mapStyleIndex(int fillStyle) {
        // Each block of four maps to its own range; for example, 5 falls in 4..7 and becomes 37,
        // and 19 becomes 102. Values outside 0..19, such as 20, come back unchanged.
        if (fillStyle >= 0 && fillStyle <= 3) { // [15, 18]
            fillStyle += 15;
        } else if (fillStyle >= 4 && fillStyle <= 7) { // [36, 39]
            fillStyle += 32;
        } else if (fillStyle >= 8 && fillStyle <= 11) { // [43, 46]
            fillStyle += 35;
        } else if (fillStyle >= 12 && fillStyle <= 15) { // [57, 60]
            fillStyle += 45;
        } else if (fillStyle >= 16 && fillStyle <= 19) { // [99, 102]
            fillStyle += 83;
        }
        return fillStyle;
    }


    public void mouseClicked(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    /**
     * Only a left-button release sends the -3/-1 property update for action 1130, and only when an
     * action manager exists.
     */
    public void mouseReleased(MouseEvent e) {
        ActionManager actionM = host.getActionManager();

        if (actionM != null) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                actionM.setProperty(1130, -3,
                        -1, null);
            }
        }
    }

    /**
     * 应用样式
     */
    public void applyStyle(int[] fillStyle) {
        // The editability check runs before beginEdit, so a refusal leaves no edit open.
        if (!context.getActionHandler().checkEditable(context, 1023)) {
            return;
        }
        context.beginEdit();
        DocumentModel model = context.getDocument();

        ShapeNode frame = TableHelper.findTableContaining(model, context.getSelectionStart());
        if (frame != null) {
            SheetModel2 sheet = TableHelper.getSheetAt(model, frame.getSheetIndex());
            DoorData doorData = sheet.getDoorData();
            Object[][] rowHeights = (Object[][]) doorData.getValue(203, 35);
            Object[][] columnWidths = (Object[][]) doorData.getValue(203, 36);
            // Works on a copy so that fillStyle reaches the final apply unchanged; the copy must
            // have at least four slots because slot 3 is written.
            int[] baseStyle = fillStyle.clone();
            // In each of three passes, every slot except the style number is zeroed and applied,
            // then slot 3 is set to 2 and the result applied again.
            for (int i = 0; i < 3; i++) {
                for (int j = 1; j < baseStyle.length; j++) {
                    baseStyle[j] = 0;
                }
                BorderApplier.applyToSelectionLines(context, baseStyle, false, null, false);
                baseStyle[3] = 2;
                BorderApplier.applyToSelectionLines(context, baseStyle, false, null, false);
            }
            doorData.putObject(203, 35, null);
            doorData.putObject(203, 36, null);
            // The values read before clearing are passed to the property actions, so undo can put
            // them back.
            if (model.isRecording()) {
                PropertyChangeAction rowAction = new PropertyChangeAction(model, sheet.getIndex(), 203, 35, rowHeights, 10004);
                model.fireCommand(rowAction);

                PropertyChangeAction columnAction = new PropertyChangeAction(model, sheet.getIndex(), 203, 36, columnWidths, 10005);
                model.fireCommand(columnAction);
            }
        }

        // Applies the full style after any table reset, and also when the selection is not inside
        // a table.
        BorderApplier.applyToSelectionLines(context, fillStyle, false, null, false);
        context.endEdit("设置表格样式");
        context.getActionHandler().updateView(context, 15);
    }

    public AppContext2 getHost() {
        return host;
    }
}
