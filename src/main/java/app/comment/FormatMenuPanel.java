/*
 * Builds a panel of style menu items, one per preset icon, labelled from
 * OfficeFormatLabels.fillOutlineStyles; choosing one applies the matching style through
 * FormatUtil.applyArtStyle. Whether items are enabled comes from action 515 in the action manager
 * (515 or 831 when the app type is 1), and for app type 1 it is then rechecked against the active
 * editor's selection, lock and protection state. layoutItems places the items in a grid.
 * actionPerformed picks a sheet, slide or document path from the type of the active handler. Each
 * path reads the event ID as an instant-preview code: a negative value cancels, bit 0x40000000
 * commits and bit 0x20000000 previews.
 */
package app.comment;

import game.commonkit.ChartUtils;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.GridPane;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.view.BorderUtil;
import app.editor.format.util.FormatUtil;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.preview.PreviewController;
import app.align.StyleAttributes;
import app.shape.connector.IconStyles;
import app.fill2.ObjectTaskPane;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import doc.edit.ShapeEditor;
import app.shape.draw.ShapeUtil;
import app.present.SlideEditorUtil;
import app.office.labels.OfficeFormatLabels;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;
import app.slide.view.SlideEditorPanel;

import app.ui.style.StyleMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FormatMenuPanel extends EPanel implements ActionListener {

    // 执行环境
    private AppContext2 host;

    // 宿主容器
    private ObjectTaskPane owner;

    /**
     * Holds the width used for layout and returned by getWidth; it stays 0 after the short
     * constructor until layoutItems or updateWidth sets it.
     */
    private int width;

    // 指示按钮是否允许
    private boolean enabled;

    /**
     * Items are indexed like icons and labels; each item's order equals its index and becomes the
     * style id.
     */
    private EMenuItem[] items;

    private ImageIcon[] icons;

    /**
     * Filled lazily and only once, and only when the panel is disabled.
     */
    private Icon[] disabledIcons;

    /**
     * App type taken from the owner; the value 1 turns on the stricter selection check in
     * buildItems.
     */
    private int mode;

    public FormatMenuPanel(AppContext2 instance, ObjectTaskPane parent) {
        host = instance;
        owner = parent;
        mode = parent.getAppType();
        setBorder(BorderFactory.createLineBorder(new Color(212, 212, 212)));
        setBackground(new Color(230, 230, 230));

        // Same enable rule as in the other constructor and in updateWidth; keep all three in step
        // when changing it.
        if (mode != 1) {
            enabled = host.getActionManager().isEnabled3(515);
        } else {
            enabled = host.getActionManager().isEnabled3(515) || host.getActionManager().isEnabled3(831);
        }
        // For app type 1, buildItems replaces the enabled value just computed.
        buildItems();
    }

    public FormatMenuPanel(AppContext2 instance, ObjectTaskPane parent, int componentWidth, int componentHeight) {
        super();
        width = componentWidth;
        host = instance;
        owner = parent;
        mode = parent.getAppType();

        // Unlike the short constructor, this one fixes the preferred size and the starting layout
        // width.
        setPreferredSize(new Dimension(componentWidth, componentHeight));
        setBorder(BorderFactory.createLineBorder(new Color(212, 212, 212)));
        setBackground(new Color(230, 230, 230));
        if (mode != 1) {
            enabled = host.getActionManager().isEnabled3(515);
        } else {
            enabled = host.getActionManager().isEnabled3(515) || host.getActionManager().isEnabled3(831);
        }
        buildItems();
    }

    private void buildItems() {
        // Icons are reloaded only when null, so a rebuild after releaseResources fetches them
        // again.
        if (icons == null) {
            icons = IconStyles.loadPresetIcons();
        }
        // The item count follows the icon count, so the label array must be at least as long as
        // the icon array.
        int styleCount = icons.length;
        items = new EMenuItem[styleCount];
        String[] labels = OfficeFormatLabels.fillOutlineStyles;
        if (mode == 1) {
            TextEditor view = EditorHelper.getActiveEditor(host);
            // The active editor is dereferenced without a null check, so app type 1 needs an
            // active text editor at this point.
            enabled = canFormat(view, view.getDocument());
        }

        for (int i = 0; i < styleCount; i++) {
            items[i] = new EMenuItem(labels[i], icons[i], 32768, 1140850824);
            // actionPerformed reads order back as the style id passed to createFormatData.
            items[i].order = i;
            items[i].exFlag = 2097152;
            items[i].addActionListener(this);
            if (!enabled) {
                // Only the first call builds the disabled icons; later iterations reuse the same
                // array.
                createDisabledIcons(styleCount);
                items[i].setIcon(disabledIcons[i]);
                items[i].setEnabled(false);
            }
        }
    }

    private boolean canFormat(TextEditor view, DocumentModel model) {
        // A lock type of 0 means the selected-object checks below apply; larger values are handled
        // after them.
        int attr = LockedTextHelper.getLockType(model);
        int selType = 0;
        ISolidObject[] objs = view.getShapeMediator().getSelectedObjects();
        if (objs != null && attr == 0) {
            int leng = objs.length;
            // A non-null selection array is assumed to hold at least one object, because element 0
            // is read without a length check.
            if (objs[0].getObjectType() == 15) {
                return false;
            }
            if (objs[0].getObjectType() == 22) {
                ISolidObject[] group = null;
                // With one type-22 object, its first group child decides: a child that is not type
                // 22 or 7, not being edited and has no pointer data disables formatting; otherwise
                // action 515 decides. Several type-22 objects skip this and fall through to the
                // later checks.
                if (leng == 1) {
                    group = ShapeObjectUtils.getGroupChildren(objs);
                    if (group[0].getObjectType() != 22 &&
                            group[0].getObjectType() != 7
                            && !group[0].isEditing() && group[0].getDataByPointer() == null) {
                        return false;
                    }
                    return host.getActionManager().isEnabled3(515);
                }
            } else if (leng == 1 && !objs[0].isEditing() && objs[0].getObjectType() != 7
                    && objs[0].getDataByPointer() == null) {
                if (leng == 1 && objs[0].getObjectType() == 22) {
                    objs = ShapeObjectUtils.getGroupChildren(objs);
                    if(objs[0].getObjectType() != 7){
                        return false;
                    }else return true;
                }else return false;
            } else if (leng > 1) {
                // A multi-selection stays enabled as soon as one object is type 7, or type 1 with
                // pointer data. For example, types {1 without data, 7} give true, and {1 without
                // data, 3} give false.
                for (int i = 0; i < objs.length; i++) {
                    if ((objs[i].getObjectType() == 7) ||
                            (objs[i].getObjectType() == 1
                                    && objs[i].getDataByPointer() != null)) {
                        return true;
                    }
                }
                return false;
            }
        }
        // Lock type 2 with the caret inside a shape keeps selType 0; any other lock type above 1
        // sets selType 1, which makes the final test fail.
        if (attr > 1) {
            if (attr == 2 && SelectionUtil.isInShape(view, view.getSelectionStart())) {
                selType = 0;
            } else {
                selType = 1;
            }
        }
        if((view != null) && (view.getShapeMediator() != null)) {
        	if(view.getShapeMediator().getView().isInkMark()) {
        		return false;
        	}
        }
        // Formatting needs an unprotected document, no blocking lock and an active frame that is
        // not iconified.
        if (!EditorHelper.isProtected(model) && selType == 0 && !host.getDesktop().getActiveFrame().isIcon()) {
            return true;
        } else {
            return false;
        }
    }

    private void createDisabledIcons(int count) {
        // Relies on icons already being loaded, because disabled images are derived from them
        // index by index.
        if (disabledIcons == null) {
            disabledIcons = new Icon[count];
            for (int i = 0; i < count; i++) {
                disabledIcons[i] = EBeanUtilities.createDisabledImage(this, icons[i]);
            }
        } else {
            return;
        }
    }


    /**
     * Returns {row width, total height}. Example, assuming DPIAdjust leaves values unchanged, a
     * step of 50, width 160 and cellW 5: items 0 to 2 go at x 2, 52 and 102. The next step reaches
     * 202, so ext[0] becomes 142 and the row wraps to y 52. Items 3 and 4 follow at x 2 and 52,
     * and the loop stops at 5. ext[1] is then 102.
     */
    public int[] layoutItems(int componentWidth, int leftAlign, int verticalAlign, int cellW) {
        width = componentWidth;
        int spacing = 0;
        int topMargin = UIConstants.DPIAdjust(2);
        int leftMargin = UIConstants.DPIAdjust(2);
        int ext[] = new int[2];
        int offsetX = leftMargin;
        int offsetY = topMargin;

        int horizentalSpacing = StyleMetrics.minColumnWidth + UIConstants.DPIAdjust(10);
        // cellW caps how many items are placed and must not exceed the item count, or
        // items[spacing] goes out of range.
        while (offsetX + horizentalSpacing < width) {
            EBeanUtilities.added(items[spacing], this, offsetX, offsetY, leftAlign, verticalAlign);
            offsetX += horizentalSpacing;
            spacing++;
            if (spacing >= cellW) {
                break;
            }
            if (offsetX + horizentalSpacing >= width) {
                // Set only when a row wraps; a layout that fits on one row leaves ext[0] at 0.
                ext[0] = offsetX - UIConstants.DPIAdjust(10);
                offsetX = leftMargin;
                offsetY += horizentalSpacing;
            }
        }
        ext[1] = offsetY + horizentalSpacing;
        return ext;
    }

    /**
     * 动作监听事件
     */
    public void actionPerformed(ActionEvent e) {
        // 获取事件源 source
        Object source = e.getSource();
        // The event ID, not the action command, carries the preview mode that is forwarded below;
        // active handlers of other types are ignored.
        if (!(source instanceof EMenuItem)) {
            return;
        }
        EMenuItem mi = (EMenuItem) source;
        CallbackHandler handler = host.getActiveHandler();
        if (handler instanceof EditSessionHandler) {
            applyDocFormat(mi.order, e.getID(), handler);
        } else if (handler instanceof SlideEditorPanel) {
            applyOptionFormat(mi.order, e.getID());
        }
        else if (handler instanceof DocumentPanel) {
            applyArtFormat(mi.order, e.getID());

        }
    }

    private void applyDocFormat(int id, int modifier, CallbackHandler handler) {
        // Assumes the session handler's panel is a SheetView, because the cast is unchecked.
        GridPane pane = ((SheetView) ((EditSessionHandler) handler).getPanel()).getGridPane();

        if (modifier < 0) {
            // 屏蔽更新视图，取消即时预览
            SheetFormulaUtil.getMenuPreviewUndoManager(host).undoAll();
            pane.setViewUpdating(false);
        } else if ((modifier & 0x40000000) != 0) {
            // 允许更新视图，完成即时预览
            pane.setViewUpdating(true);

            boolean remoteFlag = host.isRemoteFlag();

            // The remote flag is cleared while the style is applied and restored afterwards, even
            // if it was already false.
            host.setRemoteFlag(false);
            TextEditor view = findTargetSheet(host.getShapeMediator());
            CaretState caret = null;
            if (view != null) {
                caret = view.getCaret();
                view.saveCaretState(caret);
                // While the style is applied, the text editor's edits go to the menu-preview undo
                // manager; afterwards the default manager is restored.
                view.setUndoManager(SheetFormulaUtil.getMenuPreviewUndoManager(host));
            }

            applyDefaultFormat(id, modifier);

            if (view != null) {
                if (caret != null) {
                    view.setUndoManager(SheetFormulaUtil.getDefaultUndoManager(host));
                }
            }

            host.setRemoteFlag(remoteFlag);
        } else if ((modifier & 0x20000000) != 0) {
            // 屏蔽更新视图，即时预览
            SheetFormulaUtil.getMenuPreviewUndoManager(host).undoAll();
            pane.setViewUpdating(false);
            applyDefaultFormat(id, modifier);
            // Passes fixed arguments to action 515 after each preview step; this happens only on
            // the sheet path.
            host.getActionManager().setProperty(515, -3, -1, null);
        } else {
            // 处理用户选择
            applyDefaultFormat(id, modifier);
        }
    }

    // 应用艺术字样式，并处理即时预览
    private void applyArtFormat(int id, int modifier) {
        TextEditor ss = EditorHelper.getActiveEditor(host);

        // Unlike the sheet and slide paths, the preview bit here only cancels the previous preview
        // and applies nothing.
        if (modifier < 0) {
            // 取消即时预览
            PreviewController.cancelUndo((DocumentPane) ss, false);
            host.putProperty("INSTANT_PREVIEW", null);
            return;
        }
        // The cancel call gets true on the preview bit and false on a negative code.
        if ((modifier & 0x20000000) != 0) {
            PreviewController.cancelUndo((DocumentPane) ss, true);
            host.putProperty("INSTANT_PREVIEW", null);
            return;
        }
        if ((modifier & 0x40000000) != 0) {
            // 开始即时预览
            host.putProperty("INSTANT_PREVIEW", true);
            // Preparing before the style is applied lets previewByUndo below build the preview
            // from the recorded undo.
            PreviewController.prepare((DocumentPane) ss);
        }
        StyleAttributes styleAttr = createFormatData(id, false);
        FormatUtil.applyArtStyle(host, styleAttr, "艺术字样式");
        host.getFormatState().lastIndex = -1;
        host.getFormatState().lastStyle = null;
        // Clears the selected state of action 515 after each applied style.
        host.getActionManager().setSelectedFlag(515, false);
        if ((modifier & 0x40000000) != 0) {
            // 完成即时预览
            PreviewController.previewByUndo((DocumentPane) ss, ss.getSelectionRanges(), "对象格式");
        }
    }

    private void applyOptionFormat(int id, int modifier) {
        SlideEditorPanel ss = (SlideEditorPanel) host.getActiveHandler();
        if (modifier < 0) {
            // 屏蔽更新视图，取消即时预览
            ss.getSlideShowController().undoAll();
            ss.setRunning(false);
        } else if ((modifier & 0x40000000) != 0) {
            // 允许更新视图，完成即时预览
            ss.setRunning(true);
            boolean remoteFlag = host.isRemoteFlag();
            host.setRemoteFlag(false);
            // The selection is captured before the style is applied and restored afterwards.
            ArrayList selections = ShapeUtil.collectSelection(host);

            applyDefaultFormat(id, modifier);

            ShapeUtil.restoreSelection(selections);
            host.setRemoteFlag(remoteFlag);
        } else if ((modifier & 0x20000000) != 0) {
            // 屏蔽更新视图，即时预览
            ss.getSlideShowController().undoAll();
            ss.setRunning(false);
            applyDefaultFormat(id, modifier);
        } else {
            // 处理用户选择
            applyDefaultFormat(id, modifier);
        }
    }

    protected void applyDefaultFormat(int id, int modifier) {

        // All callers here pass false, so the attributes always start from the host's current
        // formatting.
        StyleAttributes styleAttr = createFormatData(id, false);
        FormatUtil.applyArtStyle(host, styleAttr, "艺术字样式");
        // After every applied style, the remembered last index and style in the host's format
        // state are reset.
        host.getFormatState().lastIndex = -1;
        host.getFormatState().lastStyle = null;
    }

    private TextEditor findTargetSheet(IShapeMediator mediator) {
        TextEditor sheetView = null;
        // A chart in edit mode with a valid active index provides the first candidate editor.
        ShapeEditor pen = ChartUtils.findSelectedChart(host, false, false);
        if (pen != null && pen.getActiveIndex() >= 0 && pen.isEditing()) {
            sheetView = pen.getTransform();
        }
        // When the mediator reports no selection for argument 2, the result is null even if a
        // chart editor was found.
        if (mediator.getSelectedObjectsAndComment(2) == null) {
            return null;
        }
        int editMode = mediator.getView().getEditMode();
        // Edit mode 0 takes the editing component when it is a TextEditor, and mode 1 takes the
        // slide text editor. In any other mode the chart result, possibly null, is kept.
        if (editMode == 0) {
            Component comp = BorderUtil.getEditorComponent(host, mediator);
            if (comp instanceof TextEditor) {
                sheetView = (TextEditor) comp;
            }
        } else if (editMode == 1) {
            sheetView = SlideEditorUtil.getTextEditor(host);
        }
        return sheetView;
    }

    protected StyleAttributes createFormatData(int id, boolean isUseTextProp) {
        // Null from the host-based factory is passed back to callers unchanged.
        StyleAttributes styleAttr = isUseTextProp ? new StyleAttributes(true) : FormatUtil.createStyleAttributes(host);
        if (styleAttr == null) {
            return null;
        }
        return app.shape.menu.ShapeToolbarMethods.populateFillAttr(styleAttr, id, isUseTextProp);
    }

    /**
     * Overrides the component's width with the stored layout width, not the current bounds.
     */
    public int getWidth() {
        return width;
    }

    /**
     * 响应组件宽度变化
     *
     * @param width 新的宽度
     */
    public void updateWidth(int width) {
        this.width = width;
        boolean newEnabled;
        // The mode-1 selection check is not redone here, but buildItems runs it again when a
        // rebuild happens.
        if (mode != 1) {
            newEnabled = host.getActionManager().isEnabled3(515);
        } else {
            newEnabled = host.getActionManager().isEnabled3(515) || host.getActionManager().isEnabled3(831);
        }
        // The panel is rebuilt only when the enabled state flips; a width change alone just stores
        // the value.
        if (enabled != newEnabled) {
            enabled = newEnabled;
            // releaseResources also clears owner, so after a rebuild the panel no longer refers to
            // its task pane.
            releaseResources();
            buildItems();
        }
    }

    protected void releaseResources() {
        if (owner != null) {
            owner = null;
        }
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                // Listeners are detached before references are dropped, so old items no longer
                // call back into this panel.
                items[i].removeActionListener(this);
                items[i] = null;
            }
            items = null;
        }
        if (icons != null && icons.length > 0) {
            for (int i = 0; i < icons.length; i++) {
                icons[i] = null;
            }
            icons = null;
        }
        if (disabledIcons != null && disabledIcons.length > 0) {
            for (int i = 0; i < disabledIcons.length; i++) {
                disabledIcons[i] = null;
            }
            disabledIcons = null;
        }
        // Arrays are set to null, not just emptied, which forces buildItems to reload icons and
        // rebuild disabled icons.
        EBeanUtilities.clearComponent(this);
    }

    public void dispose() {
        // host is cleared before resources are released; after this, no method that reaches host
        // may be called.
        host = null;
        releaseResources();
    }
}
