/*
 * Presents style items for the selected drawing objects in a Swing panel and applies the clicked
 * one through undoable edits. buildMenu makes one item per icon, from either the shape-style set
 * or the two-part object-format set. layoutItems places a fixed subset of those items in rows, and
 * actionPerformed hands the item's position and the event id to applyShapeStyle or
 * applyObjectFormat. These route by the active handler (slide editor, sheet session or document
 * panel) and read flags in the id: a negative id cancels a preview, 0x40000000 applies a temporary
 * preview, and 0x20000000 ends one. The highlighted item comes from the selected index of action
 * 1132 or 832, and a shape style applied outside preview writes its position back to actions 1096
 * and 1132.
 */
package app.fill2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ActionCommand;
import emo.system.CallbackHandler;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.doors.DoorData;

import game.commonkit.StyleKindUtil;
import game.commonkit.ChartUtils;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.ShapeObjectUtils;

import app.clipboard.SelectionEvent;
import game.commonkit.AttrStyleApplier;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeController;
import app.view.text.caret.CaretState;
import app.text.model.core.EditDocument;
import doc.edit.ShapeEditor;
import app.doc.border.BorderUtil;

import app.slide.view.SlideEditorPanel;
import app.imagecache.DocumentModel;
import app.ui.style.StyleMetrics;
import app.chart.style.ColorPalette;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.TextContent;
import app.preview.PreviewController;
import app.office.labels.OfficeFormatLabels;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;
import app.shape.connector.IconStyles;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.undo.edit.ShapeEditCommand;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Keeps its own layout width apart from the Swing size, and getWidth returns it, so callers see
 * the width last given to the constructor, layoutItems or refresh.
 */
public class ShapeStyleMenu extends EPanel implements ActionListener {

    /**
     * Supplies the mediator, the action manager, the recording switch and the loading, closing and
     * read-only flags; release clears it.
     */
    private AppContext2 frame;
    /**
     * Selection last read from the mediator; buildMenu and every action refresh it, and clearItems
     * resets it.
     */
    private ISolidObject[] selectedObjects;
    private int width;
    /**
     * Also chooses whether action 1132 or 832 drives the highlight, and whether a click goes to
     * applyShapeStyle or applyObjectFormat.
     */
    private boolean isShape; // 是否是形状
    /**
     * When false, every item is created disabled and shows a greyed icon.
     */
    private boolean enabled;
    private EMenuItem[] menuItems;
    /**
     * Primary icon set; in object-format mode it fills item positions 0 to 20.
     */
    private ImageIcon[] icons;
    /**
     * Second icon set, used only in object-format mode; item position i from 21 up uses entry i -
     * 21.
     */
    private ImageIcon[] altIcons;
    /**
     * Greyed copies in item order, built once on first need.
     */
    private Icon[] disabledIcons;
    /**
     * True when the shape-style set was loaded, false for the object-format set.
     */
    boolean shapeIcons;
    /**
     * Position of the item drawn as selected; a value outside the item range leaves no item
     * selected.
     */
    private int selectedIndex;
    /**
     * Stored here and compared in refresh to decide whether to rebuild.
     */
    private ColorPalette filter;

    /**
     * Sizes and decorates the panel, then builds the items at once; with no mediator or no
     * selection, no items are created.
     */
    public ShapeStyleMenu(AppContext2 frame, int width, int height, boolean isShape, boolean enabled) {
        this.width = width;
        this.frame = frame;
        this.isShape = isShape;
        this.enabled = enabled;
        setPreferredSize(new Dimension(width, height));
        setBorder(BorderFactory.createLineBorder(new Color(0xd4, 0xd4, 0xd4)));
        setBackground(new Color(0xe6, 0xe6, 0xe6));
        buildMenu();
    }

    /**
     * Creates one item per icon and reads the current highlight; it stops early when there is no
     * mediator or no selection.
     */
    private void buildMenu() {
        IShapeMediator mediator = frame.getMediator();
        if (mediator == null) {
            return;
        }
        selectedObjects = mediator.getSelectedObjects();
        if (selectedObjects == null) {
            return;
        }
        String[] strs = null;
        String[] strs1 = null;
        int iconCount = 0;
        // Icons are loaded only while icons is null, which holds on the first build and after
        // clearItems; otherwise iconCount stays 0 and the item array is empty.
        if (icons == null) {
            if (isShape) {
                strs = OfficeFormatLabels.colorfulOutlineStyles;
                icons = IconStyles.getShapeStyleIcons();
                iconCount = icons.length;
                shapeIcons = true;
            } else {
                strs = OfficeFormatLabels.thinLineStyles;
                icons = IconStyles.getObjectFormatIcons();
                strs1 = OfficeFormatLabels.dashedLineStyles;
                altIcons = IconStyles.getExtraFormatIcons();
                iconCount = icons.length + altIcons.length;
                shapeIcons = false;
            }
        }

        menuItems = new EMenuItem[iconCount];
        for (int i = 0; i < iconCount; i++) {
            // Positions 0 to 20 take their label and icon from the primary set and later positions
            // from the dashed set; for example, position 25 uses strs1[4] and altIcons[4].
            menuItems[i] = new EMenuItem(
                    !isShape && i > 20 ? strs1[i - 21] : strs[i],
                    !isShape && i > 20 ? altIcons[i - 21] : icons[i],
                    32768, 1140850824);
            // order is the position later handed to the apply methods on click.
            menuItems[i].order = i;
            // This is 0x200000, the bit actionPerformed tests before tagging the selection event
            // with the event id.
            menuItems[i].exFlag = 2097152;
            menuItems[i].addActionListener(this);
            if (!enabled) {
                // Called on each pass, but it builds the greyed icons only on the first pass,
                // because it returns early once the array exists.
                createDisabledIcons(iconCount);
                menuItems[i].setIcon(disabledIcons[i]);
                menuItems[i].setEnabled(false);
            }
        }
        // The highlight is read only when the frame is not loading, closing or read-only;
        // otherwise selectedIndex keeps its previous value.
        if (!frame.isLoading && !frame.isClosing && !frame.isReadOnly) {
            int index = isShape ? ((ActionCommand) frame.actionManager.getAction(1132)).getSelectedIndex()
                    : ((ActionCommand) frame.actionManager.getAction(832)).getSelectedIndex();
            // Converts the action index to an item position. Shape mode subtracts 200, so 205
            // gives 5. Object-format mode subtracts 179 above 200, so 205 gives 26, and keeps
            // smaller values as they are.
            selectedIndex = isShape ? (index - 200) : (index > 200 ? (index - 179) : index);
        }

        updateSelection();
    }

    /**
     * Uses the same position split as the items, so count must equal the item count.
     */
    private void createDisabledIcons(int count) {
        if (disabledIcons == null) {
            disabledIcons = new Icon[count];
            for (int i = 0; i < count; i++) {
                disabledIcons[i] = EBeanUtilities.createDisabledImage(this,
                        !isShape && i > 20 ? altIcons[i - 21] : icons[i]);
            }
        }
    }

    /**
     * Places a fixed subset of items in square cells of side WIDTH, left to right from the margin,
     * and wraps to a new row when the next cell would reach the width. Returns the x of the last
     * row break minus DPIAdjust(10), which stays 0 if no break happens, and the total height.
     */
    public int[] layoutItems(int w, int top, int offset, int count) {
        this.width = w;
        int idx = 0;
        int margin = UIConstants.DPIAdjust(2);
        int[] h = new int[2];
        int x = margin, y = margin;
        int WIDTH = StyleMetrics.minColumnWidth + UIConstants.DPIAdjust(10);
        while (true) {
            // Stops before placing anything if even the first cell does not fit.
            if (x + WIDTH >= this.width) {
                break;
            }
            int inx = -1;
            // Maps cell idx to an item in groups of four. Cells 0–3 show items 9–12, cells 4–7
            // show 16–19, and so on up to cells 16–19 showing 37–40; cells from 20 on show
            // nothing.
            if (isShape) {
                if (idx >= 0 && idx <= 3) {
                    inx = idx + 9;
                } else if (idx >= 4 && idx <= 7) {
                    inx = idx + 12;
                } else if (idx >= 8 && idx <= 11) {
                    inx = idx + 15;
                } else if (idx >= 12 && idx <= 15) {
                    inx = idx + 18;
                } else if (idx >= 16 && idx <= 19) {
                    inx = idx + 21;
                }
            } else {
                // Object-format mode maps cells 0–3 to items 2–5 and steps by 7 per group up to
                // items 30–33 for cells 16–19; every later cell shows item 20.
                if (idx >= 0 && idx <= 3) {
                    inx = idx + 2;
                } else if (idx >= 4 && idx <= 7) {
                    inx = idx + 5;
                } else if (idx >= 8 && idx <= 11) {
                    inx = idx + 8;
                } else if (idx >= 12 && idx <= 15) {
                    inx = idx + 11;
                } else if (idx >= 16 && idx <= 19) {
                    inx = idx + 14;
                } else {
                    inx = 20;
                }
            }
            // Skips a cell whose item is missing, so a short item array or a shape-mode cell past
            // 19 leaves a gap.
            if (menuItems != null && inx >= 0 && menuItems.length > inx) {
                EBeanUtilities.added(menuItems[inx], this, x, y, top, offset);
            }
            x += WIDTH;
            // At least one cell is placed even when count is zero or negative, because the count
            // test comes after placement.
            if (++idx >= count) {
                break;
            }
            // Example: with width 100, WIDTH 30 and margin 2, cells sit at x 2, 32 and 62. x then
            // becomes 92, and since 92 + 30 reaches 100 the row breaks and h[0] becomes 92 minus
            // DPIAdjust(10).
            if (x + WIDTH >= this.width) {
                h[0] = x - UIConstants.DPIAdjust(10);
                x = margin;
                y += WIDTH;
            }
        }
        // Adds the height of the row in progress, so h[1] is the bottom of the last row.
        y += WIDTH;
        h[1] = y;
        return h;
    }

    /**
     * Selects only the item at selectedIndex and clears all others; it does not recompute
     * selectedIndex.
     */
    private void updateSelection() {
        int iconCount = menuItems != null ? menuItems.length : 0;
        for (int i = 0; i < iconCount; i++) {
            if (i == selectedIndex) {
                menuItems[i].setSelected(true);
            } else {
                menuItems[i].setSelected(false);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent ex) {
        IShapeMediator mediator = frame.getMediator();
        if (mediator == null) {
            return;
        }
        selectedObjects = mediator.getSelectedObjects();
        // When the first selected object has type 22, the style goes to its selected children
        // instead; this check reads element 0, so the selection array must not be empty.
        selectedObjects = (selectedObjects != null && selectedObjects[0] != null
                && selectedObjects[0].getObjectType() == 22)
                ? ShapeObjectUtils.getSelectedChildren(selectedObjects)
                : selectedObjects;
        if (null == selectedObjects) {
            return;
        }

        Object src = ex.getSource();
        if (src instanceof EMenuItem) {
            EMenuItem item = (EMenuItem) src;
            // True for every item built here, since each one gets exFlag 0x200000.
            boolean select = (item.exFlag & 0x200000) != 0;
            // Objects whose isJalsaLio is true get setSmartChangeFill(true) before the style is
            // applied, but only when the frame is not loading, read-only or closing.
            if (selectedObjects != null && !frame.isLoading && !frame.isReadOnly && !frame.isClosing) {
                for (ISolidObject obj : selectedObjects) {
                    if (obj != null && obj.isJalsaLio()) {
                        obj.setSmartChangeFill(true);
                    }
                }
            }

            if (isShape) {
                applyShapeStyle(frame, mediator, selectedObjects, item.order, ex.getID());
            } else {
                applyObjectFormat(frame, mediator, selectedObjects, item.order, ex.getID());
            }
            // The event is built from the list actually styled, while synchronizeState below uses
            // the mediator's selection as it now stands.
            SelectionEvent se = SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), selectedObjects, false,
                    147);
            if (select) {
                se.setTag(ex.getID());
            }
            mediator.getModel().fireStateChangeEvent(se);
            mediator.synchronizeState(mediator.getSelectedObjects());
            // Re-applies the existing highlight; the click does not change selectedIndex.
            updateSelection();
        }

    }

    /**
     * Routes by the active handler (slide editor, sheet session or document panel); any other
     * handler applies nothing.
     */
    protected void applyShapeStyle(AppContext2 frame, IShapeMediator con, ISolidObject[] objs, int order, int id) {
        CallbackHandler handler = frame.getActiveHandler();
        if (handler instanceof SlideEditorPanel) {
            applyDoorShapeStyle(con, objs, order, id, handler);
        } else if (handler instanceof EditSessionHandler) {
            applyTableShapeStyle(con, objs, order, id, handler);
        } else if (handler instanceof DocumentPanel) {
            applyChartShapeStyle(con, objs, order, id, handler);
        }

    }

    /**
     * Document-panel path. A negative id calls cancelUndo with false, and 0x20000000 calls it with
     * true without applying anything itself. Any other id applies the style, wrapped by prepare
     * and previewByUndo when 0x40000000 is set. The negative test comes first, so flag bits in a
     * negative id are ignored.
     */
    private void applyChartShapeStyle(IShapeMediator con, ISolidObject[] objs, int order, int id,
            CallbackHandler handler) {
        TextEditor editor = EditorHelper.getActiveEditor(frame);
        if (id < 0) {
            // 取消预览
            PreviewController.cancelUndo((DocumentPane) editor, false);
        } else if ((id & 0x20000000) != 0) {
            PreviewController.cancelUndo((DocumentPane) editor, true);
        } else {
            if ((id & 0x40000000) != 0) {
                PreviewController.prepare((DocumentPane) editor);
            }

            applyStyleToObjects(frame, con, objs, order, id);

            if ((id & 0x40000000) != 0) {
                PreviewController.previewByUndo((DocumentPane) editor, editor.getSelectionRanges(), "形状样式");
            }
        }
    }

    /**
     * Sheet path. Unlike the document path, it tests 0x40000000 before 0x20000000, so an id with
     * both bits set is treated as a preview.
     */
    private void applyTableShapeStyle(IShapeMediator con, ISolidObject[] objs, int order, int id,
            CallbackHandler handler) {
        SheetView sview = (SheetView) ((EditSessionHandler) handler).getPanel();
        SpreadsheetView control = sview.getSheet();
        if (id < 0) {
            // Nothing is undone when the sheet cannot preview.
            if (!control.canPreview()) {
                return;
            }
            // Undoes every preview edit held by the menu preview undo manager, then leaves toggle
            // mode.
            SheetFormulaUtil.getMenuPreviewUndoManager(frame).undoAll();
            control.setToggleMode(false);
        } else if ((id & 0x40000000) != 0) {
            // 预览状态
            if (!control.canPreview()) {
                return;
            }
            // A non-null result from checkEditLock blocks the preview.
            if (control != null &&
                    control.checkEditLock(
                            control.getActiveSheet(),
                            control.getCurrentSelection(),
                            24, false) != null) {
                return;
            }
            control.setToggleMode(true);
            // Recording is switched off during the preview so the temporary edit is not recorded,
            // and it is restored afterwards.
            boolean recording = frame.isRecording();
            frame.setRecording(false);

            // Saves and pushes the current editor's state, then points it at the preview undo
            // manager, so the preview's edits collect there for a later undoAll.
            TextEditor editor = findCurrentEditor(frame.getMediator());
            CaretState state = null;
            if (editor != null) {
                state = editor.getEditState();
                editor.pushEditState(state);
                editor.setEditState(SheetFormulaUtil.getMenuPreviewUndoManager(frame));
            }

            applyStyleToObjects(frame, con, objs, order, id);

            // 回溯原始编辑器状态
            if (editor != null && state != null) {
                editor.setEditState(state);
            }
            frame.setRecording(recording);
        } else if ((id & 0x20000000) != 0) {
            // A non-null result from checkEditProtection blocks the change.
            if (control != null &&
                    control.checkEditProtection(
                            control.getActiveSheet(),
                            control.getCurrentSelection(),
                            24) != null) {
                return;
            }
            // Previews are undone before the real change, so it starts from the unpreviewed state.
            SheetFormulaUtil.getMenuPreviewUndoManager(frame).undoAll();
            control.setToggleMode(false);
            applyStyleToObjects(frame, con, objs, order, id);
        } else {
            if (control != null &&
                    control.checkEditProtection(
                            control.getActiveSheet(),
                            control.getCurrentSelection(),
                            24) != null) {
                return;
            }
            applyStyleToObjects(frame, con, objs, order, id);
        }
    }

    /**
     * Slide path, built on the slide show controller's undoAll and the editor's running flag.
     */
    private void applyDoorShapeStyle(IShapeMediator con, ISolidObject[] objs, int order, int id,
            CallbackHandler handler) {
        SlideEditorPanel editor = (SlideEditorPanel) handler;
        DoorData data = editor.getDoorData();
        if (id < 0) {
            // Saves the locked flag of the door data and restores it around undoAll and
            // setRunning, so cancelling a preview leaves the flag as it was.
            boolean locked = data.isLocked();
            editor.getSlideShowController().undoAll();
            editor.setRunning(false);
            data.setLocked(locked);
        } else if ((id & 0x40000000) != 0) {
            boolean locked = data.isLocked();
            editor.setRunning(true);
            boolean recording = frame.isRecording();
            frame.setRecording(false);
            // Captures the selection before the preview and restores it afterwards; the locked
            // flag is restored as in the cancel branch.
            ArrayList list = ShapeUtil.collectSelection(frame);
            applyStyleToObjects(frame, con, objs, order, id);
            ShapeUtil.restoreSelection(list);
            data.setLocked(locked);
            frame.setRecording(recording);
        } else if ((id & 0x20000000) != 0) {
            editor.getSlideShowController().undoAll();
            editor.setRunning(false);
            applyStyleToObjects(frame, con, objs, order, id);
        } else {
            applyStyleToObjects(frame, con, objs, order, id);
        }
    }

    /**
     * Finds the text editor whose state the sheet preview redirects. A ready chart editor with
     * fill mode 0 or more gives the first candidate, but null is returned whenever
     * getSelectedObjectsAndComment(2) is null. Edit mode 0 replaces the candidate with the editor
     * component when that is a TextEditor, mode 1 replaces it with the canvas editor, and other
     * modes keep the chart candidate.
     */
    private TextEditor findCurrentEditor(IShapeMediator con) {
        TextEditor editor = null;
        ShapeEditor chartEditor = ChartUtils.findSelectedChart(frame, false, false);
        if (chartEditor != null && chartEditor.getFillMode() >= 0 && chartEditor.isReady()) {
            editor = chartEditor.getTransform();
        }

        if (con.getSelectedObjectsAndComment(2) == null) {
            return null;
        }

        int editMode = con.getView().getEditMode();
        if (editMode == 0) {
            Component textCon = BorderUtil.getEditorComponent(frame, con);
            if (textCon instanceof TextEditor) {
                editor = (TextEditor) textCon;
            }
        } else if (editMode == 1) {
            editor = SelectionUtil.getCanvasEditor(frame);
        }
        return editor;
    }

    /**
     * Same routing as applyShapeStyle, for the object-format set.
     */
    protected void applyObjectFormat(AppContext2 frame, IShapeMediator con, ISolidObject[] objs, int order, int id) {
        CallbackHandler handler = frame.getActiveHandler();
        if (handler instanceof SlideEditorPanel) {
            applyDoorObjectFormat(con, objs, order, id, handler);
        } else if (handler instanceof EditSessionHandler) {
            applyTableObjectFormat(con, objs, order, id, handler);
        } else if (handler instanceof DocumentPanel) {
            applyChartObjectFormat(con, objs, order, id, handler);
        }
    }

    /**
     * Sheet path for object formats. It handles the flags as applyTableShapeStyle does, but has no
     * lock or protection checks and does not redirect the editor state.
     */
    private void applyTableObjectFormat(IShapeMediator con, ISolidObject[] objs, int order, int id,
            CallbackHandler handler) {
        SheetView sview = (SheetView) ((EditSessionHandler) handler).getPanel();
        SpreadsheetView control = sview.getSheet();
        if (id < 0) {
            if (!control.canPreview()) {
                return;
            }
            SheetFormulaUtil.getMenuPreviewUndoManager(frame).undoAll();
            control.setToggleMode(false);
        } else if ((id & 0x40000000) != 0) {
            // 预览状态
            if (!control.canPreview()) {
                return;
            }

            control.setToggleMode(true);
            boolean recording = frame.isRecording();
            frame.setRecording(false);

            applyObjectFormatEdit(frame, con, objs, order, id);

            frame.setRecording(recording);
        } else if ((id & 0x20000000) != 0) {
            SheetFormulaUtil.getMenuPreviewUndoManager(frame).undoAll();
            control.setToggleMode(false);
            applyObjectFormatEdit(frame, con, objs, order, id);
        } else {
            applyObjectFormatEdit(frame, con, objs, order, id);
        }
    }

    /**
     * Slide path for object formats. It reads the active handler again instead of using the
     * handler argument, and it keeps neither the locked flag nor the selection.
     */
    private void applyDoorObjectFormat(IShapeMediator con, ISolidObject[] objs, int order, int id,
            CallbackHandler handler) {
        SlideEditorPanel editor = (SlideEditorPanel) frame.getActiveHandler();
        if (id < 0) {
            editor.getSlideShowController().undoAll();
            editor.setRunning(false);
        } else if ((id & 0x40000000) != 0) {
            editor.setRunning(true);
            boolean recording = frame.isRecording();
            frame.setRecording(false);
            applyObjectFormatEdit(frame, con, objs, order, id);
            frame.setRecording(recording);
        } else if ((id & 0x20000000) != 0) {
            editor.getSlideShowController().undoAll();
            editor.setRunning(false);
            applyObjectFormatEdit(frame, con, objs, order, id);
        } else {
            applyObjectFormatEdit(frame, con, objs, order, id);
        }
    }

    /**
     * Document path for object formats, with the same flag order as applyChartShapeStyle; the
     * preview step uses the shape-style label.
     */
    private void applyChartObjectFormat(IShapeMediator con, ISolidObject[] objs, int order, int id,
            CallbackHandler handler) {
        TextEditor editor = EditorHelper.getActiveEditor(frame);
        if (id < 0) {
            // 取消预览
            PreviewController.cancelUndo((DocumentPane) editor, false);
        } else if ((id & 0x20000000) != 0) {
            PreviewController.cancelUndo((DocumentPane) editor, true);
        } else {
            if ((id & 0x40000000) != 0) {
                PreviewController.prepare((DocumentPane) editor);
            }

            applyObjectFormatEdit(frame, con, objs, order, id);

            if ((id & 0x40000000) != 0) {
                PreviewController.previewByUndo((DocumentPane) editor, editor.getSelectionRanges(), "形状样式");
            }
        }
    }

    /**
     * Validates the position, picks the mediator to use, and applies the style with the document's
     * shape-editing flag cleared; outside preview it also records the new highlight.
     */
    protected void applyStyleToObjects(AppContext2 frame, IShapeMediator con, ISolidObject[] objs, int order, int id) {
        if (objs == null || objs.length == 0) {
            return;
        }

        // Only positions 0 to 41 pass, matching the 0–41 range that applyShapeStyleEdit derives
        // from action indexes 200 to 241.
        if (order < 0 || order > 41) {
            return;
        }

        // While a text editor is active in the view, its own mediator is used if that mediator has
        // a non-empty selection.
        if (con.getView().isEditing() && con.getView().getEditor() != null
                && con.getView().getEditor() instanceof TextEditor) {
            IShapeMediator controller = ((TextEditor) con.getView().getEditor()).getShapeMediator();
            ISolidObject[] post = controller.getSelectedObjects();
            if (post != null && post.length > 0) {
                con = controller;
            }
        }

        // 暂时关闭shape编辑标记
        boolean isShapeEdit = false;
        // For appType 1, the document's shape-editing flag is saved, cleared for the edit and
        // restored afterwards; the component is looked up again for the restore.
        if (frame.appType == 1) {
            EditDocument model = ((DocumentPane) BorderUtil.getEditorComponent(frame, con)).getDocument();
            isShapeEdit = model.isShapeEditing();
            model.setShapeEditing(false);
        }

        applyShapeStyleEdit(frame, con, objs, order);

        // 恢复shape编辑标记
        if (frame.appType == 1) {
            ((DocumentPane) BorderUtil.getEditorComponent(frame, con)).getDocument()
                    .setShapeEditing(isShapeEdit);
        }

        // Previews leave actions 1096 and 1132 untouched, so a cancelled preview does not move the
        // highlight.
        if ((id & 0x40000000) == 0) {
            frame.getActionManager().setSelectedIndex(1096, order);
            frame.getActionManager().setSelectedIndex(1132, order);
        }

    }

    /**
     * Builds one undoable edit for the style change and fires it under the shape-style label.
     */
    private void applyShapeStyleEdit(AppContext2 frame, IShapeMediator con, ISolidObject[] objs, int order) {
        if (objs == null || objs.length == 0) {
            return;
        }
        int origOrder = frame.getActionManager().getSelectedIndex(1132);
        int start = 200;
        int start2 = 600;
        // Maps action 1132's index to a position: 200–241 become 0–41 (205 gives 5), 600–634
        // become 42–76 (603 gives 45), and other values are compared unchanged. A style already in
        // place produces no edit.
        if (origOrder >= start && origOrder < start + 42) {
            origOrder -= start;
        } else if (origOrder >= start2 && origOrder < start2 + 35) {
            origOrder = origOrder - start2 + 42;
        }
        if (order == origOrder) {
            return;
        }

        // con must be a ShapeController here, or the cast fails.
        ShapeController controller = (ShapeController) con;
        ISolidObject task = controller.getEditObject();
        int kind = ShapeUtil.getAppKind(frame);
        ShapeEditCommand edit = null;
        // For app kind 2, when the edit object is backed by TextContent, the edit comes from that
        // editor's document model; otherwise it is a BarcodeEditCommand over objs.
        if (task != null && kind == 2 && task.getDataByPointer() instanceof TextContent) {
            TextEditor editor = ((TextContent) task.getDataByPointer()).getEditor();
            DocumentModel des = (DocumentModel) ShapeUtil.getDocumentOf(editor.getDocument());
            edit = des.createShapeEdit(editor);
        } else {
            edit = new BarcodeEditCommand(controller, objs, objs);
        }

        // Groups are flattened and free table content is removed before the snapshot. flattened[0]
        // is read, so at least one object must remain. The snapshot kind is 11 for a master holder
        // and 10 otherwise.
        ISolidObject[] flattened = ShapeObjectUtils.removeFreeTableContent(ShapeObjectUtils.flattenGroupArray(objs));
        edit.addEdit(new ShapeSnapshot(controller, flattened, flattened[0].isMasterHolder() ? 11 : 10, false, false, true));
        // Mode 0 applies the shape style at order and adds its changes to edit; end closes the
        // edit before it is fired.
        AttrStyleApplier.refreshObjects(frame, objs, 0, order, edit);
        edit.end();
        controller.fireUndoableEditUpdate(edit, "形状样式");

        // Announces the new state with the same level 147 that actionPerformed uses.
        controller.getModel().fireStateChangeEvent(
                SelectionEvent.obtainMultiFlaggedAtLevel(controller.getView(), objs, false, 147));
        controller.synchronizeState(objs);
    }

    /**
     * Object-format counterpart. It always uses a BarcodeEditCommand, flattens groups without
     * removing table content, applies mode 1, and fires the edit through the model under the
     * object-format label.
     */
    private void applyObjectFormatEdit(AppContext2 frame, IShapeMediator con, ISolidObject[] objs, int order, int id) {
        if (objs == null || objs.length == 0) {
            return;
        }

        ShapeEditCommand edit = new BarcodeEditCommand(con, objs, objs);
        ISolidObject[] flattened = ShapeObjectUtils.flattenGroupArray(objs);
        edit.addEdit(new ShapeSnapshot(con, flattened, flattened[0].isMasterHolder() ? 11 : 10, false, false, true));
        // Positions of 200 or more are shifted to follow the 21 primary entries, so 203 gives 24;
        // smaller positions pass through unchanged.
        order = order >= 200 ? order - 200 + 21 : order;
        AttrStyleApplier.refreshObjects(frame, objs, 1, order, edit);
        edit.end();
        con.getModel().fireUndoableEditUpdate(edit, "对象格式");

        con.getModel().fireStateChangeEvent(
                SelectionEvent.obtainMultiFlaggedAtLevel(con.getView(), objs, false, 147));
        con.synchronizeState(objs);
    }

    @Override
    public int getWidth() {
        return width;
    }

    /**
     * Always updates the width. It rebuilds when the mode, the enabled state or a new non-null
     * filter differs; a null filter never forces a rebuild on its own. Otherwise it re-reads the
     * highlight from the actions, using the same mapping as buildMenu, and reselects.
     */
    public void refresh(int w, boolean isShape, boolean enabled, ColorPalette filter) {
        this.width = w;
        if (this.isShape != isShape || this.enabled != enabled || (filter != null && this.filter != filter)) {
            this.isShape = isShape;
            this.enabled = enabled;
            this.filter = filter;
            rebuild();
        } else {
            if (!frame.isLoading && !frame.isClosing && !frame.isReadOnly) {
                int index = isShape ? ((ActionCommand) frame.actionManager.getAction(1132)).getSelectedIndex()
                        : ((ActionCommand) frame.actionManager.getAction(832)).getSelectedIndex();
                selectedIndex = isShape ? (index - 200) : (index > 200 ? (index - 179) : index);
            }
            updateSelection();
        }

    }

    /**
     * 检查指定对象的样式种类,全部为1时返回1,否则返回0;没有对象时返回-1
     */
    public static final int getSharedOrientation(ISolidObject[] objs) {
        if (objs == null || objs.length == 0) {
            return -1;
        }

        // When the first object has type 22, the whole array is flattened before checking.
        if (objs != null && objs[0] != null
                && objs[0].getObjectType() == 22) {
            objs = ShapeObjectUtils.flattenGroupArray(objs);
        }
        IBaseShape shape = objs != null ? objs[0].getShapeByPointer() : null;
        int type = shape != null ? shape.getType() : -1;
        // The first object uses the picture kind when its shape type is 0 and the shape kind
        // otherwise, including when it has no shape; the loop applies the same rule to the
        // remaining objects.
        int value = (type == 0 ? StyleKindUtil.getPictureKind(objs[0])
                : StyleKindUtil.getShapeKind(objs[0]));
        int len = objs != null ? objs.length : 0;
        int count = value == 1 ? 1 : 0;
        for (int i = 1; i < len; i++) {
            type = objs[i] != null && objs[i].getShapeByPointer() != null ? objs[i].getShapeByPointer().getType() : -1;
            int temp = (type == 0 ? StyleKindUtil.getPictureKind(objs[i])
                    : StyleKindUtil.getShapeKind(objs[i]));
            if (temp == 1) {
                count++;
            }
        }
        // Example: kinds 1, 1 and 0 give a count of 2 against a length of 3, so the result is 0.
        return (count == len ? 1 : 0);
    }

    /**
     * 返回是否存在可应用格式的对象
     */
    public static boolean hasFormattableObjects(ISolidObject[] objs) {
        if (objs == null) {
            return false;
        }

        ISolidObject[] list = ShapeObjectUtils.flattenGroupArray(objs);
        // A single group that has its own selected children is judged by those children instead of
        // by the flattened list.
        if (objs.length == 1 && objs[0].isGroup() && objs[0].getSelectedObjects() != null) {
            list = objs[0].getSelectedObjects();
        }
        boolean ret = false;
        int len = list != null ? list.length : 0;
        for (int i = 0; i < len; i++) {
            int type = list[i].getObjectType();
            // The first object whose type is not 21, 15, 27 or 17, and which is not an
            // organization, gives true; if none qualifies, including when the list is empty, the
            // result is false.
            if (type != 21 &&
                    type != 15 &&
                    type != 27 &&
                    type != 17 &&
                    !list[i].isOrganization()) {
                return true;
            }
        }

        return ret;
    }

    /**
     * clearItems must run first: it nulls icons, which buildMenu needs before it will load the
     * icon sets.
     */
    private void rebuild() {
        clearItems();
        buildMenu();
    }

    /**
     * Detaches this listener from each item so discarded items no longer reach actionPerformed,
     * drops all icon arrays and the selection, and resets filter.
     */
    protected void clearItems() {
        if (menuItems != null && menuItems.length > 0) {
            for (int i = 0; i < menuItems.length; i++) {
                menuItems[i].removeActionListener(this);
                menuItems[i] = null;
            }
            menuItems = null;
        }

        if (icons != null) {
            for (int i = 0; i < icons.length; i++) {
                icons[i] = null;
            }
            icons = null;
        }
        if (altIcons != null) {
            for (int i = 0; i < altIcons.length; i++) {
                altIcons[i] = null;
            }
            altIcons = null;
        }

        if (disabledIcons != null) {
            for (int i = 0; i < disabledIcons.length; i++) {
                disabledIcons[i] = null;
            }
            disabledIcons = null;
        }
        selectedObjects = null;
        filter = null;
        EBeanUtilities.clearComponent(this);
    }

    /**
     * Clears frame before the items. Afterwards buildMenu, refresh and actionPerformed all read
     * frame, so the panel must not be used again.
     */
    public void release() {
        frame = null;
        clearItems();
    }

}
