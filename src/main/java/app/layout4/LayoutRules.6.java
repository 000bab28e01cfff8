package app.layout4;

import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.CellPositionAction;
import app.shape.edit.RegroupIdUtil;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeTransforms;
import app.jalsalio.style.ConnectorPainter;
import app.shape.GroupShape2;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.text.doc.data.JalsaLioData;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.editor.input.CaretPainter;
import app.barcode.ShapeLayoutUtil;
import app.barcode.SolidObjectModel;

import java.awt.Color;
import java.util.ArrayList;

// Layout rules for JalsaLio shapes. This section covers turning a JalsaLio into plain shapes,
// copying shape attributes, clearing node fills and restoring default settings.
public class LayoutRules {
    /**
     * Dissolves a JalsaLio into plain shapes. A single visible node is reinserted on its own;
     * several are wrapped in a new GroupShape2. Every step is recorded in the returned edit.
     */
    protected static ActionList makeNodeChangeEdit(IShapeMediator mediator, JalsaLioShape jalsaLio) {
      ShapeModel model = mediator.getModel();
      ISolidObject[] objs = jalsaLio.getSelectedObjects();
      // With no selection the whole JalsaLio is the edit target.
      if (objs == null) {
         objs = new ISolidObject[]{jalsaLio};
      }

      ISolidObject[] directChilds = jalsaLio.getDirectChild();
      int childCount = directChilds == null ? 0 : directChilds.length;
      boolean isBarcode = jalsaLio.getLayoutType() == 6 && mediator.getView().getAppType() == 1;
      BarcodeEditCommand edit = new BarcodeEditCommand(mediator, objs, objs);
      if (childCount > 0) {
         // Direct children are snapshotted before any change, and only when there are some.
         edit.addEdit(new ShapeSnapshot(mediator, directChilds, 10, false));
      }

      CaretState defLayoutInfo = ((ShapeController)mediator).getDefaultLayoutInfo();
      if (defLayoutInfo != null) {
         defLayoutInfo.setMode(2);
      }

      // A fill or frame on the JalsaLio itself would be lost once it is dissolved. So a plain
      // shape with the JalsaLio's bounds and attributes is inserted as child 0, before the
      // hidden-child filter runs, and it becomes the bottom-most node.
      boolean bFill = CellAttributes3.isFlag(jalsaLio.getShareAttLib(), jalsaLio.getFillAttRow(), jalsaLio.getFillAttLib());
      boolean bFrame = CellAttributes3.isFlag(jalsaLio.getShareAttLib(), jalsaLio.getFillAttRow(), jalsaLio.getLineOtherLib());
      if (bFill || bFrame) {
         int[] masterLibs = mediator.getActiveMasterLibs();
         ShapeObject shapeObject = new ShapeObject(mediator.getActiveCellSheet(), 1, 1, masterLibs, mediator, 0);
         shapeObject.setBoundsByLayout(jalsaLio.getX(), jalsaLio.getY(), jalsaLio.getWidth(), jalsaLio.getHeight());
         edit.addEdit(jalsaLio.insertChild(0, shapeObject, 0, true));
         copyShapeAttributes(jalsaLio, shapeObject);
      }

      ISolidObject[] nodes = removeHiddenObjects(mediator, jalsaLio, edit, jalsaLio.getDirectChild());
      int nodeCount = nodes == null ? 0 : nodes.length;
      int layer = model.getLayer(jalsaLio);
      ISolidObject parent = (ISolidObject)jalsaLio.getParentObject();
      GroupShape2 parentGroupShape = null;
      if (parent != null && parent instanceof GroupShape2) {
         parentGroupShape = (GroupShape2)parent;
      }

      GroupShape2 group;
      ShapeView view;
      int i;
      ShapeObject node;
      if (nodeCount > 0) {
         // Visible nodes are detached from the JalsaLio before the JalsaLio itself is removed, so
         // they can be reinserted on their own.
         edit.addEdit(jalsaLio.removeObjects(nodes, 2));
      }

      if (parentGroupShape != null) {
         // A nested JalsaLio is removed from its parent group. A top-level one is removed from the
         // model by its column number.
         edit.addEdit(parentGroupShape.removeChild(jalsaLio, 2, true));
      } else {
         edit.addEdit(mediator.removeObject(jalsaLio.getColumnNumber()));
      }

      if (nodeCount == 1) {
         edit.setAltObjects(nodes);
         view = mediator.getView();
         edit.addEdit(RegroupIdUtil.addRegroupIdAction(nodes[0], ObjectRenderUtil.maxMsId));
         resetNodeFill(nodes[0]);
         // The forced flag is held true only while the insert edit is created, then cleared again
         // after it.
         if (jalsaLio.getJalsaLio_Type() == 27 || jalsaLio.getJalsaLio_Type() == 23) {
            node = (ShapeObject)nodes[0];
            node.setForcedFlag(true);
         }

         nodes[0].setNodeType(0);
         nodes[0].setSelected(view, false);
         edit.addEdit(mediator.getUndoEditKit().createInsertEdit(nodes, 0, true));
         // Node type and leader are changed only after the insert edit has been created.
         nodes[0].setJalsaLio_NodeType(-2);
         nodes[0].setLeader(Integer.MAX_VALUE);
         node = (ShapeObject)nodes[0];
         node.setForcedFlag(false);
         // With no layer and no parent group there is nowhere to reinsert the node. In that case
         // the edit is returned without being ended, and the node is left out of the model.
         if (layer != -1 || parentGroupShape != null) {
            nodes[0].setSelected(view, true);
            if (nodes[0].getApplicationType() == 3 || nodes[0].getApplicationType() == 0) {
               for(i = 0; i < nodeCount; ++i) {
                  nodes[i].setCellPosition(0);
               }
            }

            if (isBarcode) {
               DocumentModel doc = mediator.getWord().getDocument();
               // A barcode-layout node is re-anchored to the document position nearest the
               // JalsaLio's anchor and keeps layout type 6.
               long pos = doc.getPositionTree().getOffset(jalsaLio.getPositionID());
               pos = ShapeLayoutUtil.findNearestPosition(doc, pos);
               nodes[0].setPositionID(doc.createPositionID(pos, false));
               nodes[0].setLayoutType((byte)6);
            }

            if (parentGroupShape != null) {
               edit.addEdit(parentGroupShape.insertChild(layer, nodes[0], 0, true));
            } else if (isBarcode) {
               long tempID = mediator.getWord().getDocument().getPositionTree().getOffset(nodes[0].getPositionID());
               edit.addEdit(((SolidObjectModel)model).insertObjectAt(layer, nodes[0], 1, tempID));
            } else {
               edit.addEdit(model.insertObject(layer, nodes[0], 1));
            }

            JalsaLioData content;
            // For app type 0 the text data is detached and the shape is marked as converted from
            // JalsaLio.
            if (mediator.getAppType() == 0) {
               for(i = 0; i < nodes.length; ++i) {
                  content = (JalsaLioData)nodes[i].getDataByPointer();
                  if (content != null) {
                     content.detachFromJalsaLio();
                  }

                  nodes[i].setJalsaLioToShape(true);
               }

               AppContext2 mainControl = mediator.getMainControl();
               if (mainControl != null && mainControl.getActionManager() != null) {
                  mainControl.getActionManager().setItemState(347, -9);
                  mainControl.getActionManager().setItemState(346, -9);
               }
            }

            mediator.select(nodes[0], true, false, false);
            if (model instanceof JalsaLioShape) {
               mediator.getModel().setObjectID(nodes[0]);
            }

            if (mediator.getAppType() == 2 || mediator.getAppType() == 0) {
               for(i = 0; i < nodes.length; ++i) {
                  nodes[i].setFirstPaint(true);
                  nodes[i].resetContentSize();
               }
            }

            // Pending default-layout undo is appended before the edit is closed.
            appendPendingUndo(edit, defLayoutInfo);
            edit.end();
         }
      } else {
         group = new GroupShape2(mediator.getActiveCellSheet(), nodeCount);
         edit.setAltObjects(new ISolidObject[]{group});
         view = mediator.getView();

         for(i = 0; i < nodeCount; ++i) {
            edit.addEdit(RegroupIdUtil.addRegroupIdAction(nodes[i], ObjectRenderUtil.maxMsId));
            resetNodeFill(nodes[i]);
            if (jalsaLio.getJalsaLio_Type() == 27 || jalsaLio.getJalsaLio_Type() == 23) {
               node = (ShapeObject)nodes[i];
               node.setForcedFlag(true);
            }

            nodes[i].setNodeType(0);
            nodes[i].setSelected(view, false);
         }

         edit.addEdit(mediator.getUndoEditKit().createInsertEdit(nodes, 0, true));

         for(i = 0; i < nodeCount; ++i) {
            nodes[i].setJalsaLio_NodeType(-2);
            nodes[i].setLeader(Integer.MAX_VALUE);
            node = (ShapeObject)nodes[i];
            node.setForcedFlag(false);
         }

         group.addChildren(nodes, 0);
         if (layer != -1 || parentGroupShape != null) {
            group.setSelected(view, true);
            // The cell-position action is recorded before the positions are zeroed below.
            edit.addEdit(new CellPositionAction(group, nodes));
            if (nodes[0].getApplicationType() == 3 || nodes[0].getApplicationType() == 0) {
               for(i = 0; i < nodeCount; ++i) {
                  nodes[i].setCellPosition(0);
               }
            }

            if (isBarcode) {
               DocumentModel doc = mediator.getWord().getDocument();
               long pos = doc.getPositionTree().getOffset(jalsaLio.getPositionID());
               pos = ShapeLayoutUtil.findNearestPosition(doc, pos);
               group.setPositionID(doc.createPositionID(pos, false));
               group.setLayoutType((byte)6);
            }

            // Bounds are recomputed from the added children before the group is inserted into the
            // model.
            group.updateBounds();
            if (parentGroupShape != null) {
               edit.addEdit(parentGroupShape.insertChild(layer, group, 0, true));
            } else if (isBarcode) {
               long tempID = mediator.getWord().getDocument().getPositionTree().getOffset(group.getPositionID());
               edit.addEdit(((SolidObjectModel)model).insertObjectAt(layer, group, 1, tempID));
            } else {
               edit.addEdit(model.insertObject(layer, group, 1));
            }

            JalsaLioData data;
            if (mediator.getAppType() == 0) {
               for(i = 0; i < nodes.length; ++i) {
                  data = (JalsaLioData)nodes[i].getDataByPointer();
                  if (data != null) {
                     data.detachFromJalsaLio();
                  }

                  nodes[i].setJalsaLioToShape(true);
               }

               AppContext2 mainControl = mediator.getMainControl();
               if (mainControl != null && mainControl.getActionManager() != null) {
                  mainControl.getActionManager().setItemState(347, -9);
                  mainControl.getActionManager().setItemState(346, -9);
               }
            }

            mediator.select(group, true, false, false);
            if (model instanceof JalsaLioShape) {
               mediator.getModel().setObjectID(group);
            }

            if (mediator.getAppType() == 2 || mediator.getAppType() == 0) {
               for(i = 0; i < nodes.length; ++i) {
                  nodes[i].setFirstPaint(true);
                  nodes[i].resetContentSize();
               }
            }

            appendPendingUndo(edit, defLayoutInfo);
            edit.end();
         }
      }

      // The id is bumped once per call, after every node has been tagged, so all shapes split out
      // of one JalsaLio share the same regroup id and the next conversion gets a fresh one.
      ++ObjectRenderUtil.maxMsId;
      return edit;
   }

   /**
    * Source and destination table are both the target's shared table, so the source's attribute
    * indices must belong to that same table. Shape attributes are copied only when the attribute
    * type is positive.
    */
   protected static void copyShapeAttributes(ShapeObject source, ShapeObject target) {
      AttrTable lib = target.getShareAttLib();
      int type = source.getAttrType();
      if (type > 0) {
         int shapeIndex = AttrTable.copyAttrIndex(lib, lib, type, source.getShapeAttLib(), -1);
         target.setShapeAttrIndex(lib, lib, shapeIndex, -1, -1);
      }

      int index = AttrTable.copyAttrIndex(lib, lib, source.getFillAttRow(), source.getFillAttLib(), -1);
      target.setFillAttrIndex(lib, lib, index, -1, -1);
      index = AttrTable.copyAttrIndex(lib, lib, source.getLineAttRow(), source.getLineAttLib(), -1);
      target.setLineAttrIndex(lib, lib, index, -1, -1);
      // The fill row is paired with the line-other library here, matching the flag test in
      // makeNodeChangeEdit.
      index = AttrTable.copyAttrIndex(lib, lib, source.getFillAttRow(), source.getLineOtherLib(), -1);
      target.setLineOtherAttrIndex(lib, lib, index, -1, -1);
      index = AttrTable.copyAttrIndex(lib, lib, source.getShadowAttRow(), source.getShadowAttLib(), -1);
      target.setShadowAttrIndex(lib, lib, index, -1, -1);
      index = AttrTable.copyAttrIndex(lib, lib, source.getThreeDAttRow(), source.getThreeDAttLib(), -1);
      target.setThreeDAttrIndex(lib, lib, index, -1, -1);
      index = AttrTable.copyAttrIndex(lib, lib, source.getTextAttRow(), source.getTextAttLib(), -1);
      target.setTextAttrIndex(lib, lib, index, -1, -1);
      index = AttrTable.copyAttrIndex(lib, lib, source.getReflectAttRow(), source.getReflectAttLib(), -1);
      target.setReflectAttrIndex(lib, lib, index, -1, -1);
      index = AttrTable.copyAttrIndex(lib, lib, source.getShineAttRow(), source.getShineAttLib(), -1);
      target.setShineAttrIndex(lib, lib, index, -1, -1);
   }

   /**
    * Keeps children whose hide value is 0. Every other child is removed from the JalsaLio, and
    * that removal is recorded in the edit so undo brings it back.
    */
   private static ISolidObject[] removeHiddenObjects(IShapeMediator mediator, JalsaLioShape jalsaLio, CompoundEdit edit, ISolidObject[] objects) {
      int count = objects == null ? 0 : objects.length;
      ArrayList list = new ArrayList<>();

      for(int i = 0; i < count; ++i) {
         if (objects[i].getHide() == 0) {
            list.add(objects[i]);
         } else {
            edit.addEdit(jalsaLio.removeObject(objects[i], 0));
         }
      }

      // The result array is typed ShapeObject[], so every visible child must be a ShapeObject or
      // the copy throws ArrayStoreException. A null or empty input yields an empty array, never
      // null.
      return (ISolidObject[])list.toArray(new ShapeObject[list.size()]);
   }

   /**
    * Only type-4 nodes backed by JalsaLioData are touched. Anything else returns without changes.
    */
   private static void resetNodeFill(ISolidObject object) {
      if (object.getJalsaLio_NodeType() == 4) {
         SolidContentInterface content = object.getDataByPointer();
         if (content instanceof JalsaLioData) {
            JalsaLioData data = (JalsaLioData)content;
            DocumentModel doc = data.getEditor().getDocument();
            long start = data.getStartOffset();
            long end = data.getEndOffset();
            AttributeSet2 fillSet = new AttributeSet2();
            CellFormat format = doc.getFormat();
            format.setLevelE(fillSet, 0);
            TextRun run = doc.getRunAt(start);
            Color color = format.getColor(run);
            // The colour of the first run is pushed onto each run as a background-fill character
            // attribute. This is skipped for runs that already carry a -303 colour, and for any
            // run when the first run has a border colour index.
            if (color != null) {
               CellCursor cursor = doc.openCursor(start);
               CellCursor lastCursor = cursor;
               TextRun current = run;

               // Walk the runs under the cursor until the end of the node text is reached.
               while(true) {
                  TextRun cursorRun = cursor != null ? cursor.currentRun() : null;
                  if (cursorRun == null || current != cursor.element
                        && (cursor.element == null || (current = cursor.element).getStartOffset(doc) >= end)) {
                     break;
                  }

                  if ((!StyleUtil.hasKey(cursorRun.getAttributes(doc), -303) || format.getColor303(cursorRun.getStyleIndex()) == null)
                        && format.getBorderColorIndex(run.getStyleIndex()) == -1) {
                     AttributeSet2 colorSet = new AttributeSet2();
                     format.setColorValue(colorSet, color);
                     format.setBackgroundFill(colorSet, true);
                     long cursorStart = cursor.getStart();
                     doc.applyCharAttributes(cursorStart, cursor.getEnd() - cursorStart, colorSet);
                  }

                  cursor = cursor.next();
                  if (cursor != null) {
                     // lastCursor always keeps the last non-null cursor, so release below is given
                     // a cursor even after next() returns null.
                     lastCursor = cursor;
                  }
               }

               CellCursor.release(lastCursor);
               format.setColor(fillSet, -2147483148);
            }

            doc.applyAttributes(start, end - start, fillSet);

            // After the range attributes are applied, each run's border style reference is written
            // back onto its first character. start advances by the run's length.
            for(run = doc.getRunAt(start); start < end && run != null; run = doc.getRunAt(start)) {
               int borderColorIndex = format.getBorderRefIndex(run);
               if (borderColorIndex >= 0) {
                  AttributeSet2 borderRefColor = new AttributeSet2();
                  format.setBorderStyleRef(borderRefColor, borderColorIndex);
                  doc.applyAttributes(start, 1L, borderRefColor);
               }

               start += run.getLength(doc);
            }

         }
      }
   }

   /**
    * Works on selected children two levels down, or on the whole JalsaLio when nothing is
    * selected. All changes go into one compound edit.
    */
   public static void restoreDefaultSettings(IShapeMediator mediator, JalsaLioShape jalsaLio) {
      ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(ShapeObjectUtils.getSelectedChildren(jalsaLio.getSelectedObjects()));
      if (objects == null) {
         objects = new ISolidObject[]{jalsaLio};
      }

      CompoundEdit edit = new BarcodeEditCommand(mediator, objects, objects, true);
      if (objects != null) {
         edit.addEdit(new ShapeSnapshot(mediator, objects, 10, true));
      }

      int count = objects == null ? 0 : objects.length;
      boolean wasUpdateEnabled = false;
      DocumentModel doc = null;

      try {
         AppContext2 context = jalsaLio.getCellObjectSheet().getWorkbook().getAppContext();
         // Document updates are suspended only for app type 1, and the finally block restores the
         // previous state even if a step throws.
         if (context.appType == 1) {
            doc = EditorHelper.getActiveEditor(context).getTextEditor().getDocument();
            wasUpdateEnabled = doc.isUpdateEnabled();
            doc.setUpdateEnabled(false);
         }

         assignLevelIndices(jalsaLio, mediator);
         ActionTarget target = new ActionTarget(jalsaLio);
         int employeeCount = jalsaLio.getEmployeeCount();
         ShapeView view = mediator.getView();
         ISolidObject editObject = view.isEditing() ? view.getEditObject() : null;
         TextEditor editor = null;
         long[] ranges = null;
         long caretPos = 0L;
         // Caret and selection of a node being edited are saved, editing is stopped while
         // attributes change, and both are restored afterwards.
         if (editObject != null) {
            JalsaLioData data = (JalsaLioData)editObject.getDataByPointer();
            editor = data.getEditor();
            CaretPainter caret = (CaretPainter)editor.getCaret();
            ranges = caret.getSelectionRanges();
            if (ranges != null) {
               long[] selection = editor.getSelectionData();
               // selection[0] holds the range count and the start/end pairs begin at index 2. With
               // selection[0] = 2, ranges becomes selection[2..5], giving two pairs.
               ranges = new long[(int)selection[0] * 2];

               for(int j = 0; j < selection[0] * 2L; ++j) {
                  ranges[j] = selection[j + 2];
               }
            }

            // When ranges exist, the caret goes back to the start of the first range.
            caretPos = ranges == null ? caret.getPosition() : ranges[0];
            view.stopEdit(editObject);
         }

         resetSmartChangeFlags(objects, edit);

         for(int k = 0; k < count; ++k) {
            int[] inset = ((ShapeObject)objects[k]).getInsets();
            // Each object must be a ShapeObject, and its first three insets are passed through.
            updateShapeAttributes(objects[k], 4, target, employeeCount, inset[0], inset[1], inset[2], mediator, edit);
         }

         ConnectorPainter.applyJalsaLioColors(mediator, jalsaLio, objects);
         refreshJalsaLio(mediator, jalsaLio);
         if (editObject != null) {
            view.beginEdit(editObject);
            ((CaretPainter)editor.getCaret()).setPosition(caretPos);
            // A selection is restored only if there are several ranges or the single range is not
            // empty. Otherwise the caret position set above is enough.
            if (ranges != null && (ranges.length > 2 || ranges[0] != ranges[1])) {
               editor.getCaret().setSelectionRanges(ranges);
            }
         }

         edit.end();
         ShapeModel model = mediator.getModel();
         model.fireUndoableEditUpdate(edit, "还原默认设置");
         model.fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), objects, true, 147));
         mediator.synchronizeState(objects);
      } finally {
         if (doc != null) {
            doc.setUpdateEnabled(wasUpdateEnabled);
         }

      }

   }

   protected static void resetSmartChangeFlags(ISolidObject[] objects, CompoundEdit edit) {
      // objects must be non-null, non-empty and have a non-null first element, because it is
      // dereferenced here before the null-safe count below.
      AppContext2 context = objects[0].getCellObjectSheet().getWorkbook().getAppContext();
      context.commitEdits();
      int count = objects == null ? 0 : objects.length;

      for(int i = 0; i < count; ++i) {
         if (objects[i] != null) {
            JalsaLioLayout2.clearAllAttrs(objects[i]);
            int oldFlag = objects[i].getSmartChangeFlag();
            objects[i].resetChangeFontSizeFlag();
            objects[i].resetChangeParaIndentFlag();
            objects[i].resetChangeParaSpaceFlag();
            objects[i].setSmartChangeLineSpacing(false);
            int newFlag = objects[i].getSmartChangeFlag();
            // Old and new flag values are recorded so undo can restore the change flags.
            SmartFlagAction smartFlagAction = new SmartFlagAction(objects[i], oldFlag, newFlag);
            edit.addEdit(smartFlagAction);
            // Only vertically flipped objects get flipAboutCenter. A horizontal flip has just its
            // flag cleared.
            if (objects[i].isVerticalFlip()) {
               ShapeTransforms.flipAboutCenter(objects[i], false, true);
            }

            objects[i].setHorizontalFlip(false);
            objects[i].setVerticalFlip(false);
         }
      }

   }
}
