/*
 * Builds the table-style gallery: twenty StyleMenuItems, each drawn by a DrawSurface and bound to
 * action 1130. buildItems marks the item whose mapped style number equals the style found by
 * getCurrentStyleIndex. That method takes a pending style if one was set, otherwise finds the
 * table at the caret or selected object, and otherwise falls back to the editor's default format.
 * layoutItems arranges the items in a grid, and a left-button release moves the selection
 * highlight to the clicked item. refreshTaskPane updates the dynamic panel of task panel 67 from
 * the active editor's selection type.
 */
package app.comment;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.ActionManager;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.EditorViewUtils;
import app.fill2.DynamicTaskPanel;
import app.fill2.ObjectTaskPane;
import app.layout.align.BorderApplier;
import app.doc.model.DocumentModel;
import app.model.document.view.ShapeScene;
import app.model.node.select.Selection;
import app.layout.page.ShapeNode;
import app.border2.TableHelper;

import app.ui.style.BorderMetrics;
import app.comment.preview.DrawSurface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;

public class StylePanel2 extends EPanel implements MouseListener {

    private AppContext2 host;

    /**
     * Holds the available width: the constructor sets it from itemWidth and layoutItems replaces
     * it with columnCount.
     */
    private int styleIndex;

    private StyleMenuItem[] items;

    /**
     * One DrawSurface per item, passed to the item as its icon.
     */
    private DrawSurface[] models;

    private Icon[] icons;

    public StylePanel2(AppContext2 instance, int itemWidth, int itemHeight) {
        super();
        styleIndex = itemWidth;
        host = instance;
        setPreferredSize(new Dimension(itemWidth, itemHeight));
        setBorder(BorderFactory.createLineBorder(new Color(212, 212, 212)));
        setBackground(new Color(230, 230, 230));
        buildItems();
    }

    private void buildItems() {
        TextEditor view = EditorHelper.getActiveEditor(host);
        DocumentModel document = view.getDocument();
        int[] itemStyle = getCurrentStyleIndex();
        int styleCount = 20;
        boolean canInsets = host.getActionManager().isEnabled3(1130);
        int invFlag = 1140850824;

        int exFlag = 32800;
        // Items are created only once; later calls skip the loop and only redo the 1130 check.
        if (items == null || models == null) {
            models = new DrawSurface[styleCount];
            items = new StyleMenuItem[styleCount];
            for (int i = 0; i < styleCount; i++) {
                models[i] = new DrawSurface(host, document, i, view);
                items[i] = new StyleMenuItem(host, i, null, models[i], exFlag, invFlag, view);
                items[i].setAction(host.getActionManager().getAction(1130));
                items[i].exFlag |= 0x200000;
                items[i].order = i;
                items[i].addMouseListener(this);
                // The item's panel index is mapped before the comparison, because the current
                // style is held as a table style number (for example, item 0 matches 15).
                if (StyleMenuItem.mapStyleIndex(i) == itemStyle[0]) {
                    items[i].setSelected(true);
                }
            }
        }
        // When action 1130 is unavailable, it is also disabled on the active view's helper.
        if (!canInsets) {
            view.getActionHelper().setActionEnabled(1130, false);
        }
    }

    // 计算布局
    public int[] layoutItems(int columnCount, int leftAlign, int verticalAdjust, int cellW) {
        // columnCount is treated as a width limit in pixels, not a number of columns.
        styleIndex = columnCount;

        int spacing = 0;
        int topMargin = UIConstants.DPIAdjust(6);
        int leftMargin = UIConstants.DPIAdjust(8);
        int ext[] = new int[2];
        int offsetX = leftMargin;
        int offsetY = topMargin;
        // The horizontal step is borderInner plus 12 adjusted pixels, while rows advance by
        // borderOuter plus 4; cellW must not exceed the twenty items.
        int verticalSpacing = BorderMetrics.borderInner + UIConstants.DPIAdjust(12);
        while (offsetX + verticalSpacing < styleIndex) {
            EBeanUtilities.added(items[spacing], this, offsetX, offsetY, leftAlign, verticalAdjust);
            offsetX += verticalSpacing;
            spacing++;
            if (spacing >= cellW) {
                break;
            }
            if (offsetX + verticalSpacing >= styleIndex) {
                // Unlike the menu panel, the recorded row width here still includes the last step.
                ext[0] = offsetX;
                offsetX = leftMargin;
                offsetY += BorderMetrics.borderOuter + UIConstants.DPIAdjust(4);
            }
        }
        ext[1] = offsetY + BorderMetrics.borderOuter + topMargin;
        return ext;
    }

    /**
     * Any value other than -1 is returned once by getCurrentStyleIndex and then reset to -1.
     */
    public static int pendingStyle;

    public static void setPendingStyle(int style) {
        pendingStyle = style;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        Object obj = e.getSource();
        // The cast assumes that this listener is registered only on the StyleMenuItems.
        int style = ((StyleMenuItem) obj).order;

        if (e.getButton() == MouseEvent.BUTTON1) {
            ActionManager actionM = host.getActionManager();

            if (actionM != null) {
                // Left release sends a -3 property update with 100 for action 1130, when an action
                // manager exists.
                actionM.setProperty(1130, -3,
                        100, null);
            }

            // The result is discarded; the call's effect is to consume any pending style.
            getCurrentStyleIndex();
            for (int i = 0; i < items.length; i++) {
                items[i].setSelected(false);
            }
            items[style].setSelected(true);
        }
    }

    /**
     * @return the current table style.
     */
    public int[] getCurrentStyleIndex() {

        TextEditor context = EditorHelper.getActiveEditor(host);
        ShapeScene scene = context.getShapeScene();
        int[] fillStyle = null;
        Point cursor = context.getViewPoint();
        Selection selection = context.getCaret();
        DocumentModel model = context.getDocument();

        // 优先使用预设的表格样式
        if (pendingStyle != -1) {
            int[] defaultStyle = BorderApplier.getDefaultFormat(context);
            defaultStyle[0] = pendingStyle;
            pendingStyle = -1;
            return defaultStyle;
        }

        if (selection != null) {
            ShapeNode frame = null;
            // The view point is mapped to a model position, and inTable requires both a table
            // there and a table cell at that position.
            long point = context.viewToModel(cursor.x, cursor.y);
            boolean inTable = false;
            ShapeNode cursorFrame = TableHelper.findTableContaining(model, point);
            if (cursorFrame != null && EditorHelper.isTableCell(model, point)) {
                inTable = true;
            }
            if (selection.isObjectSelected() || inTable) {
                int shapeIndex = selection.getMouseState();
                point = context.viewToModel(cursor.x, cursor.y);
                // A non-empty scene range moves the lookup position to the range's end.
                if (scene != null && scene.getStartPosition() != scene.getEndPosition()) {
                    point = scene.getEndPosition();
                }
                frame = TableHelper.findTableContaining(model, point);
                // Mouse states 22 and 23 look up the table at the scene's anchor point; states 24
                // to 27 take the selected node directly.
                if (shapeIndex != 23 && shapeIndex != 22) {
                    if (shapeIndex == 27 || shapeIndex == 25 || shapeIndex == 26 || shapeIndex == 24) {
                        frame = selection.getSelectedNode();
                    }
                } else {
                    Point2D.Float cp = context.getShapeScene().getAnchorPoint();
                    point = context.viewToModel((int) cp.getX(), (int) cp.getY());
                    frame = TableHelper.findTableContaining(model, point);
                }
                // If no table was found, states 1 and 27 try the next model position, and every
                // other state falls back to the selected node.
                if (frame == null) {
                    if (shapeIndex != 27 && shapeIndex != 1) {
                        frame = selection.getSelectedNode();
                    } else {
                        frame = TableHelper.findTableContaining(model, point + 1L);
                    }
                }
            } else {
                frame = TableHelper.findTableContaining(model, context.getSelectionStart());
            }
            if (frame != null) {
                fillStyle = frame.getAttributes().getTableStyle();
            }
        }

        // Without a table or selection, the editor's default format is returned.
        if (fillStyle == null) {
            fillStyle = BorderApplier.getDefaultFormat(context);
        }

        return fillStyle;
    }

    public static void refreshTaskPane(AppContext2 host) {
        ITaskPanel container = host.navPanel.getTaskPanel(67);

        // The instanceof test also rejects null; the dynamic panel gets the new selection type
        // before updating and laying out.
        if (container != null && container instanceof ObjectTaskPane) {
            DynamicTaskPanel dynamicTaskPanel = ((ObjectTaskPane) container).getTextPanel().getDynamicPanel();
            if (dynamicTaskPanel != null) {
                dynamicTaskPanel.setSelectionType(EditorViewUtils.getSelectionType(EditorHelper.getActiveEditor(host)));
                dynamicTaskPanel.updateContent();
                dynamicTaskPanel.doLayout();
            }
        }
    }

    /**
     * Clears host, items, models and icons and removes all children; the panel must not be used
     * afterwards.
     */
    public void release() {
        host = null;
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
            items = null;
        }
        if (models != null) {
            models = null;
        }
        if (icons != null) {
            icons = null;
        }
        EBeanUtilities.clearComponent(this);
    }
}
