/*
 * Undo entry that writes back one stored value: undo applies oldValue, redo applies newValue, and
 * kind chooses the setter. Kinds 10000 to 10002 set sheet values through the document node, a
 * sheet index and a range. Kinds 10003, 10006, 10007 and 7 change the layer's layout state, so
 * each kind needs the matching constructor. die drops the references once the entry is discarded.
 */
package app.undo.actions;

import sheet.edit.ActionList;
import app.chart.style.ColorPalette;
import app.border2.TableHelper;
import app.format2.CellStyle;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.sheet.edit4.RangeEditor;
import app.doc.model.DocumentModel;
import emo.system.AppContext2;

public class ChangeAction extends ActionList {

    private ShapeNode layer;
    private DocumentModel node;
    private ContainerNode view;
    private PageLayout element;
    /**
     * index picks the sheet through TableHelper.getSheetAt. start is the single position for kind
     * 10001, and start to end is the range for kind 10000.
     */
    private int index, start, end;
    private Object oldValue, newValue;
    /**
     * Selects the setter in undo and redo; a kind that matches no case changes nothing but still
     * returns true.
     */
    private int kind;

    public ChangeAction(ShapeNode layer, Object oldValue, Object newValue, int kind) {
        this.layer = layer;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.kind = kind;
    }

    public ChangeAction(PageLayout element, Object oldValue, Object newValue, int kind) {
        this.element = element;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.kind = kind;
    }

    public ChangeAction(DocumentModel node, int index, int start, int end,
                        Object oldValue, Object newValue, int kind) {
        this.node = node;
        this.index = index;
        this.start = start;
        this.end = end;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.kind = kind;
    }

    /**
     * Returns false only when canUndo refuses, otherwise true, even when the change is skipped.
     */
    public boolean undo() {
        if (!canUndo()) return false;

        // Resolve the application context from whichever target is set.
        AppContext2 ctx = null;
        // The first non-null target, in the order node, layer, element, view, supplies the
        // context.
        if (node != null) {
            ctx = node.getAppContext();
        } else if (layer != null) {
            ctx = layer.getDocument().getAppContext();
        } else if (element != null) {
            ctx = element.getModel().getAppContext();
        } else if (view != null) {
            ctx = view.getDocument().getAppContext();
        }
        // Skip applying the change when the context flag is set.
        if (ctx != null && ctx.skipChanges) return true;

        // Apply the inverse (old) value.
        switch (kind) {
            case 10001: {
                // The stored values are cast to Integer for sheet kinds and to CellStyle,
                // ColorPalette or int arrays for layer kinds. They must match the kind given at
                // construction.
                TableHelper.getSheetAt(node, index).setValueAt(start, (Integer) oldValue);
                break;
            }

            case 10000: {
                TableHelper.getSheetAt(node, index).setRangeValue(start, end, (Integer) oldValue);
                break;
            }

            case 10002: {
                TableHelper.getSheetAt(node, index).setValue((Integer) oldValue);
                break;
            }

            // Style and pattern changes are followed by a change mark on the layer; border kinds
            // 10007 and 7 set their arrays without one.
            case 10003: {
                layer.getLayoutState().setStyleInSheet((CellStyle) oldValue);
                RangeEditor.markStyleChanged(layer);
                break;
            }

            case 10006: {
                layer.getLayoutState().setPattern((ColorPalette) oldValue);
                RangeEditor.markLayoutChanged(layer);
                break;
            }

            case 10007: {
                layer.getLayoutState().setBorderWidths((int[]) oldValue);
                break;
            }

            case 7: {
                layer.getLayoutState().setBorderStyleRaw((int[]) oldValue);
                break;
            }
        }
        return true;
    }

    /**
     * Unlike undo, redo checks no context flag before applying newValue.
     */
    public boolean redo() {
        if (!canRedo()) return false;

        // Apply the forward (new) value.
        switch (kind) {
            case 10001: {
                TableHelper.getSheetAt(node, index).setValueAt(start, (Integer) newValue);
                break;
            }

            case 10000: {
                TableHelper.getSheetAt(node, index).setRangeValue(start, end, (Integer) newValue);
                break;
            }

            case 10002: {
                TableHelper.getSheetAt(node, index).setValue((Integer) newValue);
                break;
            }

            case 10003: {
                layer.getLayoutState().setStyleInSheet((CellStyle) newValue);
                RangeEditor.markStyleChanged(layer);
                break;
            }

            case 10006: {
                layer.getLayoutState().setPattern((ColorPalette) newValue);
                RangeEditor.markLayoutChanged(layer);
                break;
            }

            case 10007: {
                layer.getLayoutState().setBorderWidths((int[]) newValue);
                break;
            }

            case 7: {
                layer.getLayoutState().setBorderStyleRaw((int[]) newValue);
                break;
            }
        }
        return true;
    }

    /**
     * Clears the layer, the node and both values, but element and view keep their references.
     */
    public void die() {
        layer = null;
        oldValue = null;
        newValue = null;
        node = null;
    }
}
