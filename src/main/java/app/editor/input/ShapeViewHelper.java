/*
 * Static helpers for a text editor that hosts shapes: they park caret and selection state before
 * an operation, restore it afterwards, build fill, colour and indent attributes, and keep the
 * caret or an anchor in view when the zoom changes. prepareForEdit records the caret dot and an
 * action-flag bit in static fields, and restoreEditState (or refreshView) reads them back, so the
 * two are meant to run as a pair on the same editor. restoreEditState copies the selection ranges,
 * bounds, caret state and property offsets, restarts shape, text or chart editing, scrolls the
 * selected object into view, and then reapplies the saved state. Zoom changes go through
 * applyZoomPercent, which measures caret visibility and an anchor before the change and then hands
 * them to scrollToAnchor, which defers a RenderTask to the Swing event thread. scrollSlideView and
 * scrollPageView set needsRefresh, and updateZoomUI checks that flag before starting its 100 ms
 * refresh timer.
 */
package app.editor.input;

import g.a9.view.DocumentPanel;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel;

import app.doc.shape.BorderUtil;
import app.drawing.style.ShapeStyle;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.util.PositionState;
import app.doc.util.PropertyHandler;
import app.doc.util.MathUtil;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.StyleUtil;
import app.text.run.CellBounds;
import app.text.run.FlagUtil;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.list.format.ListNumbering;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.barcode.OleObjectEditor;
import app.comment.nav.CommentSorter;
import app.ui.shape.MarkManager;
import app.edit.input.FindReplaceDialog2;
import app.editor.mode.EditModeUtil;
import app.editor.select.SelectionHelper;
import app.spell.check.SpellGrammarChecker;
import app.text.layout3.TextFrame;
import app.text.layout3.LayoutUtils;
import app.text.layout3.Anchor;
import app.print.sheet.PageView;
import app.docprops.ExportHost;
import app.chart.data.ChartObject;
import app.shape.draw.ShapeUtil;
import app.shape.draw.SlideSelection;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.ShapeController;
import app.slide.zoom.SlideZoom;
import app.view.bookmark.BookmarkView;
import emo.chart.control.ChartControl;
import app.view.text.caret.CaretState;
import emo.file.print.DocumentHandle;
import doc.api.editor.spell.EditorHost;
import app.text.core.edit.SelectionLayer;
import app.api.editing.core.SheetContext;
import app.jalsalio.JalsaLioData;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.view.node.LayoutRoot;
import app.macro.support.log.ActionLogger;
import g.a9.a.menu.ScrollViewport;
import emo.file.print.PrintSettingsPanel;
import emo.file.print.PrintPreviewPanel;
import emo.file.print.PrintSettingsPanel2;
import emo.file.print.PrintPreviewPanel3;
import emo.system.ActionManager;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class ShapeViewHelper {
   /**
    * Page index used by scrollSlideView to place the viewport; updateZoomUI copies it from a print
    * panel when the state code is 2, and a value of -1 is treated as the last page.
    */
   private static int currentPage;
   /**
    * Set to true by scrollSlideView and scrollPageView after they scroll; updateZoomUI returns
    * before touching its timer while this is false.
    */
   public static boolean needsRefresh = true;
   /**
    * Pixels left of the computed line start when scrolling horizontally, so the text margin stays
    * visible instead of sitting on the viewport edge.
    */
   private static int scrollMargin = 40;
   /**
    * True only while prepareForEdit runs deSelectAll, so code reached from that call can tell a
    * bulk deselect from a user one.
    */
   public static boolean deselectingAll = false;
   /**
    * Caret dot captured by prepareForEdit and handed to SelectionUtil.restoreSelection by
    * restoreEditState; it is only meaningful between those two calls.
    */
   private static long savedSelectionId = 0L;
   /**
    * Records whether bit 2 of the action flags was set when prepareForEdit ran; restoreEditState
    * uses it to set status text 2 when objects are still selected.
    */
   private static boolean savedFlagState = false;
   /**
    * Created on first need by updateZoomUI; later calls reuse the same timer and the listener it
    * was built with.
    */
   static Timer refreshTimer;
   /**
    * Counts updateZoomUI calls that arrive while the timer is running; it is reset to 1 each time
    * the timer is started.
    */
   static short refreshCount;

   /**
    * Returns false and changes nothing when the editor has no view. Otherwise it parks the caret,
    * clears range selections and deselects shapes, then marks the caret as pending a select, which
    * restoreEditState or endEdit clears later.
    */
   public static boolean prepareForEdit(TextEditor editor) {
      if (editor.getView() == null) {
         return false;
      } else {
         AppContext2 context = editor.getMainControl();
         // Only bit 2 is tested, so other bits in the flags do not affect savedFlagState.
         if ((context.getActionFlags() & 2) == 2) {
            savedFlagState = true;
         } else {
            savedFlagState = false;
         }

         // The caret is deactivated here and reactivated by restoreEditState or endEdit, so it
         // does not follow the selection changes made below.
         editor.clearInputState();
         editor.setSuspended(false);
         editor.getCaret().setActive(false);
         IShapeMediator shapeMediator = editor.getShapeMediator();
         // The selection is cleared and an ink mark is ended only when the action flags equal
         // exactly 1 and the first command id is 7 or 1.
         if (context.getActionFlags() == 1 && (context.getCommandIds()[0] == 7 || context.getCommandIds()[0] == 1)) {
            SelectionUtil.clearSelectionState(editor);
            if (shapeMediator != null && shapeMediator.getView() != null && shapeMediator.getView().isInkMark()) {
               shapeMediator.endMark();
            }
         }

         // Event 998 goes out before the caret dot is read, so listeners run while the old
         // selection is still in place.
         editor.getEventSink().sendEvent(editor, 998);
         CaretState caretState = editor.getCaret();
         // The dot is stored statically so restoreEditState can rebuild the selection from it
         // after the operation.
         savedSelectionId = caretState.getDot();
         caretState.setVisibleFlag(true);
         SelectionLayer selectionLayer = editor.getSelectionLayer();
         // A non-null ranges array means a range selection exists; it is cleared so the operation
         // starts without one.
         if (selectionLayer.getRanges() != null) {
            selectionLayer.clearSelectionSimple();
         }

         // A mode other than -1 means selection bounds are active; they are recomputed with no
         // bounds and the background flag is turned off.
         if (selectionLayer.getMode() != -1) {
            selectionLayer.updateSelections(false, null, -1);
            editor.setBkFlag(false);
         }

         // Shapes stay selected in line-edit mode or when the pane's scroll mode is -2; otherwise
         // every shape is deselected, with deselectingAll set around the call.
         boolean isPageMode = ((DocumentPane)editor).getScrollMode() == -2;
         if (!shapeMediator.getView().isLineEdit() && !isPageMode) {
            deselectingAll = true;
            shapeMediator.deSelectAll();
            deselectingAll = false;
         }

         // The pending-select flag is set after syncing so the caret does not select while the
         // operation runs; restoreEditState clears it again.
         SelectionHelper.syncSelection(editor);
         caretState.setPendingSelect(true);
         return true;
      }
   }

   /**
    * Full restore: delegates with partial set to false, so the editor is also ended, suspended and
    * refreshed.
    */
   public static boolean refreshView(TextEditor editor, ShapeStyle zoomStyle, boolean clearPictureClip) {
      return restoreEditState(editor, zoomStyle, clearPictureClip, false);
   }

   /**
    * Restores editing after an operation prepared by prepareForEdit. It returns false for a
    * read-only editor, but only after the edit mode, zoom style and status steps have already been
    * applied. With partial true, painting stays on outside object text and the endEdit, suspend,
    * cut/copy and spell-check steps are skipped.
    */
   public static boolean restoreEditState(TextEditor editor, ShapeStyle zoomStyle, boolean clearPictureClip, boolean partial) {
      AppContext2 context = editor.getMainControl();
      ActionManager actionManager = context.getActionManager();
      if (actionManager != null) {
         // Property 1130 is reset first, whether or not the editor turns out to be editable.
         actionManager.setProperty(1130, -3, -1, null);
      }

      EditModeUtil.setEditMode(context);
      if (zoomStyle != null) {
         EditorHelper.getBorderService().applyEditorState(editor, zoomStyle);
      }

      // Uses the flag bit recorded by prepareForEdit, so it reflects the flags from before the
      // operation.
      if (savedFlagState && editor.getShapeMediator().getSelectedObjects() != null) {
         context.setStatusText(2);
      }

      if (!editor.isEditable()) {
         return false;
      } else {
         DocumentModel documentModel = editor.getDocument();
         SelectionLayer selectionLayer = editor.getSelectionLayer();
         long[] ranges = selectionLayer.getRanges();
         // keep a copy of the selection ranges, they are reset while editing restarts
         long[] savedRanges = null;
         // A first element of 0 is treated as no selection, so nothing is copied and no ranges are
         // reapplied later.
         if (ranges != null && ranges[0] != 0L) {
            savedRanges = new long[ranges.length];
            System.arraycopy(ranges, 0, savedRanges, 0, ranges.length);
         }

         // Bounds and mode are captured before restoreSelection and beginEdit so they can be
         // reapplied with the copied ranges further down.
         Bounds[] savedBounds = selectionLayer.getSelections();
         int mode = selectionLayer.getMode();
         CaretState caretState = editor.getCaret();
         PositionState position = caretState.saveState();
         // The same type-bits comparison is used later and in beginJalsaLioEdit to tell whether
         // the caret sits in object text.
         boolean inObjectText = TextEditUtil.getTypeBits(position.a) == 5764607523034234880L;
         // Painting is suspended for every full restore, and for a partial one only when the caret
         // is in object text.
         if (!partial || inObjectText) {
            editor.suspendPainting();
         }

         // The lock flag and the start and end offsets are saved here and put back after the caret
         // state is restored, because the edit steps in between may change them.
         boolean isCaretLocked = editor.isPositionLocked();
         PropertyHandler propertyHandler = editor.getPropertyHandler();
         long startOffset = propertyHandler.getStartOffset();
         long endOffset = propertyHandler.getEndOffset();
         ShapeEditor shapeEditor = (ShapeEditor)editor.getShapeMediator();
         ShapeView view = shapeEditor.getView();
         ISolidObject[] selectedObjects = shapeEditor.getSelectedObjects();
         // The line-edit flag is saved before beginEdit or stopEdit runs and is written back to
         // the view right after those calls.
         boolean lineEdit = view.isLineEdit();
         if (view instanceof OleObjectEditor) {
            ((OleObjectEditor)view).refreshEditState();
         }

         // Rebuilds the selection from the dot saved by prepareForEdit and the current caret
         // position.
         SelectionUtil.restoreSelection(editor, savedSelectionId, position.a);
         ISolidObject editObject = null;
         if (inObjectText) {
            try {
               // Past the line start the object one position before the caret is used, and at the
               // line start the caret position itself; for a line starting at 100, caret 105 looks
               // up 104 and caret 100 looks up 100. A lookup that throws leaves editObject null,
               // which leads to the chart branch below.
               editObject = BorderUtil.getObjectAt(editor, documentModel.getLineStart(position.a) < position.a ? position.a - 1L : position.a);
            } catch (Exception ignored) {
            }

            if (editObject != null) {
               ISolidObject[] currentObjects = editor.getShapeMediator().getSelectedObjects();
               // Stays true when there is no selection at all, so an empty selection counts as all
               // JalsaLio.
               boolean allJalsaLio = true;
               if (currentObjects != null) {
                  for(int index = 0; index < currentObjects.length; ++index) {
                     if (!currentObjects[index].isJalsaLio()) {
                        allJalsaLio = false;
                     }
                  }
               }

               // Groups are replaced by their selected children, so the type checks below see the
               // inner object.
               if (currentObjects != null) {
                  currentObjects = ShapeObjectUtils.getSelectedChildren(currentObjects);
               }

               IShapeMediator shapeMediator = editor.getShapeMediator();
               // When the first selected object holds text content, the object to edit depends on
               // the JalsaLio check, on whether that object is already editing, and on the canvas
               // type; otherwise the object at the caret is edited if it is not already.
               if (currentObjects != null && currentObjects.length > 0 && currentObjects[0] != null && currentObjects[0].getDataByPointer() instanceof TextContent) {
                  if (allJalsaLio && !editObject.isEditing()) {
                     view.beginEdit(editObject);
                  } else if (!currentObjects[0].isEditing()) {
                     // The undo label is set only around this beginEdit and cleared with null
                     // afterwards, so the edit started for undo/redo carries that label.
                     context.setUndoLabel("TextObject beginEdit by Undoredo", true);
                     view.beginEdit(currentObjects[0]);
                     context.setUndoLabel("TextObject beginEdit by Undoredo", null);
                  } else if (!view.isEditing() && shapeMediator.getCurrentCanvas() != null && shapeMediator.getCurrentCanvas().getJalsaLio_Type() == 6) {
                     view.beginEdit(currentObjects[0]);
                  }
               } else if (!editObject.isEditing()) {
                  view.beginEdit(editObject);
               }

               // For object type 23 the anchor at the object's comment-end position is found, and
               // handler 3 arranges its items around that anchor.
               if (editObject.getObjectType() == 23) {
                  Anchor commentAnchor = LayoutUtils.getAnchorAtPosition(editor, documentModel.getPosition(editObject.getWpCommentEnd()));
                  if (commentAnchor != null) {
                     ((CommentSorter)documentModel.getHandler(3)).arrange(commentAnchor);
                  }
               }
            } else {
               ISolidObject[] currentObjects = editor.getShapeMediator().getSelectedObjects();
               if (currentObjects != null) {
                  currentObjects = ShapeObjectUtils.getSelectedChildren(currentObjects);
               }

               // A selected chart is toggled: an active chart edit is stopped and finished,
               // otherwise editing starts. Either way the chart caret goes back to 0 and
               // auto-scroll is turned on.
               if (currentObjects != null && currentObjects.length > 0 && currentObjects[0] != null && currentObjects[0].getDataByPointer() instanceof ChartObject) {
                  ChartObject chartObject = (ChartObject)currentObjects[0].getDataByPointer();
                  if (chartObject.getEditState().isEditing()) {
                     view.stopEdit();
                     chartObject.getEditState().finishEdit();
                     chartObject.getEditState().setCaretPosition(0);
                     chartObject.getEditState().setAutoScroll(true);
                  } else {
                     view.beginEdit(currentObjects[0]);
                     chartObject.getEditState().setCaretPosition(0);
                     chartObject.getEditState().setAutoScroll(true);
                  }
               }
            }
         }

         // The picture clip is cleared only when the caller asks for it and the main state code is
         // 0.
         if (view != null && clearPictureClip && editor.getMainControl().getState().code == 0) {
            view.setPictureClip(false);
         }

         view.setLineEdit(lineEdit);
         // Scrolls the selected object into view in zoomed pixels: x times scale, anchor y plus
         // object y times scale, and the size times scale. With anchor y 200, object at (50, 30),
         // size 100x40 and scale 1.5 the rectangle is (75, 345, 150, 60). Layout type 6, an object
         // already being edited, and a position of -1 are all skipped.
         if (selectedObjects != null && selectedObjects[0] != null && selectedObjects[0].getLayoutType() != 6 && !shapeEditor.getView().isEditing()) {
            long fieldPosition = documentModel.getPosition(selectedObjects[0].getPositionID());
            if (fieldPosition != -1L) {
               Anchor anchor = LayoutUtils.getAnchorAtPosition(editor, fieldPosition);
               if (anchor != null && zoomStyle != null) {
                  float top = anchor.getY() + selectedObjects[0].getY();
                  float left = selectedObjects[0].getX();
                  float scale = zoomStyle.getScale();
                  editor.scrollRectToVisible(new Rectangle((int)(left * scale), (int)(top * scale), (int)(selectedObjects[0].getWidth() * scale), (int)(selectedObjects[0].getHeight() * scale)));
               }
            }
         } else if (savedRanges != null && savedRanges[0] != 0L) {
            // Element 1 holds the active range index and each range is a pair from element 2
            // onward; index 0 selects elements 2 and 3, so the length must exceed 3.
            int rangeIndex = (int)savedRanges[1];
            if (2 * (rangeIndex + 1) + 1 < savedRanges.length) {
               ((CaretPainter)caretState).selectRange(savedRanges[2 * (rangeIndex + 1)], savedRanges[2 * (rangeIndex + 1) + 1]);
            }
         } else if (TextEditUtil.getTypeBits(position.a) == 5764607523034234880L && selectedObjects != null) {
            ISolidObject objectAtCaret = TextFormatUtils.findSolidObjectAt(documentModel.getObjectTable(), position.a);
            if (objectAtCaret != null && objectAtCaret != selectedObjects[0]) {
               long fieldPosition = documentModel.getPosition(objectAtCaret.getPositionID());
               if (fieldPosition != -1L) {
                  Anchor anchor = LayoutUtils.getAnchorAtPosition(editor, fieldPosition);
                  if (anchor != null && zoomStyle != null) {
                     float top = anchor.getY() + (int)objectAtCaret.getY();
                     float left = objectAtCaret.getX();
                     float scale = zoomStyle.getScale();
                     editor.scrollRectToVisible(new Rectangle((int)(left * scale), (int)(top * scale), (int)(selectedObjects[0].getWidth() * scale), (int)(selectedObjects[0].getHeight() * scale)));
                  }
               }
            } else if (editor.getScrollMode() <= 0) {
               ((CaretPainter)caretState).setCaretRange(position.a, position.c);
            }
         } else if (editor.getScrollMode() <= 0) {
            ((CaretPainter)caretState).setCaretRange(position.a, position.c);
         }

         // Clears the pending select set in prepareForEdit, now that the selection has been
         // rebuilt.
         caretState.setPendingSelect(false);
         int viewMode = editor.getViewMode();
         // Outside view modes 1 and 2 the caret is hidden while anything is selected, so it does
         // not draw over the selection.
         if (SelectionUtil.hasAnySelection(editor) && viewMode != 1 && viewMode != 2) {
            caretState.setVisibleFlag(false);
         }

         // Ranges copied at the start are reapplied. With saved bounds, XOR drawing and the caret
         // are turned off and the bounds are redrawn in their old mode; without bounds only the
         // ranges are set.
         if (savedRanges != null && savedRanges[0] != 0L) {
            if (savedBounds != null) {
               selectionLayer.setXorMode(false);
               caretState.setVisibleFlag(false);
               selectionLayer.setRanges(savedRanges);
               selectionLayer.updateSelections(false, savedBounds, mode);
               editor.setBkFlag(false);
            } else {
               selectionLayer.setRanges(savedRanges);
            }
         }

         // The caret state saved at the start is restored after the selection, so the caret ends
         // where it was before editing restarted.
         caretState.restoreSavedState(position);
         caretState.setActive(true);
         editor.setPositionLocked(isCaretLocked);
         propertyHandler.setStartOffset(startOffset);
         propertyHandler.setEndOffset(endOffset);
         // While the range is floating, the edited object and its root parent are deselected so
         // that only the text range stays selected.
         if (SelectionHelper.isRangeFloating(editor) && editObject != null) {
            editObject.setSelected(view, false);
            ISolidObject rootParent = ShapeObjectUtils.getRootParent(editObject);
            if (rootParent != null) {
               rootParent.setSelected(view, false);
            }
         }

         // In page view modes 1 and 2 shapes are deselected unless exactly one object is selected
         // and it is a fixed object of layout type 6.
         boolean isPageView = viewMode == 1 || viewMode == 2;
         if (isPageView && selectedObjects != null && (selectedObjects[0] == null || selectedObjects.length != 1 || selectedObjects[0].getLayoutType() != 6 || !ShapeLayoutUtil.isFixedObject(selectedObjects[0]))) {
            shapeEditor.deSelectAll();
            editor.getCaret().resetSelection();
         }

         // Only a full restore syncs the shape editor with the saved selection, ends editing and
         // suspends the editor again, undoing the unsuspend done by prepareForEdit.
         if (!partial) {
            shapeEditor.synchronizeState(selectedObjects);
            editor.endEdit();
            editor.setSuspended(true);
            editor.handleCutCopy(false);
            editor.refreshEditState();
         }

         editor.getEditorUI().flush();
         editor.getEditorUI().release();
         // The editor's last time is saved around refreshCaret and written back, so the caret
         // refresh does not change it.
         long lastTime = editor.getLastTime();
         caretState.refreshCaret();
         editor.setLastTime(lastTime);
         editor.finishLayout();
         if (!partial) {
            // Action 510 is unselected when the content holder is an object of type 23.
            if (context.getActionManager().isSelected(510) && editor.getContentHolder() != null && editor.getContentHolder().getSolidObject().getObjectType() == 23) {
               context.getActionManager().setSelectedFlag(510, false);
            }

            // The spell checker is flagged with a pending word and restarted, so text touched by
            // the operation is checked again.
            EditorHost editorHost = editor.getSpellChecker();
            if (editorHost != null && editorHost instanceof SpellGrammarChecker) {
               ((SpellGrammarChecker)editorHost).setHasPendingWord(true);
               ((SpellGrammarChecker)editorHost).restartIfPending();
            }

            ((DocumentPane)editor).markPendingLayout();
         }

         // Find/replace fields are refreshed only when the document holds marks of type 16.
         if (((MarkManager)editor.getDocument().getHandler(0)).getMarksOfType(16) != null) {
            FindReplaceDialog2.refreshFields(editor);
         }

         return true;
      }
   }

   /**
    * Starts editing a single JalsaLio shape, unwrapping a one-item group first. It runs only when
    * the caret position flag g is set and the caret is in object text. The text selection and
    * caret are carried across beginEdit.
    */
   public static void beginJalsaLioEdit(ShapeController controller) {
      ISolidObject[] selectedObjects = controller.getSelectedObjects();
      // A single selected group is replaced by its own selected objects, so the length check below
      // applies to the inner selection.
      if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].isGroup()) {
         selectedObjects = selectedObjects[0].getSelectedObjects();
      }

      if (selectedObjects != null && selectedObjects.length == 1) {
         SolidContentInterface content = selectedObjects[0].getDataByPointer();
         if (content != null && content instanceof JalsaLioData) {
            JalsaLioData jalsaLio = (TextContent)content;
            // Without an editor for the content there is no caret to carry across, so nothing
            // happens.
            TextEditor textEditor = jalsaLio == null ? null : jalsaLio.getEditor();
            if (textEditor == null) {
               return;
            }

            CaretState caretState = textEditor.getCaret();
            // This saved state is both the test for the g flag and object text and the state
            // restored once beginEdit has run.
            PositionState psdCopy = caretState.saveState();
            if (psdCopy.g && TextEditUtil.getTypeBits(psdCopy.a) == 5764607523034234880L) {
               ShapeView view = controller.getView();
               textEditor.suspendPainting();
               SelectionLayer selectionLayer = textEditor.getSelectionLayer();
               long[] ranges = selectionLayer.getRanges();
               // Ranges are copied before beginEdit for the same reason as in restoreEditState,
               // and a first element of 0 again means no selection.
               long[] savedRanges = null;
               if (ranges != null && ranges[0] != 0L) {
                  savedRanges = new long[ranges.length];
                  System.arraycopy(ranges, 0, savedRanges, 0, ranges.length);
               }

               Bounds[] savedBounds = selectionLayer.getSelections();
               int mode = selectionLayer.getMode();
               boolean isCaretLocked = textEditor.isPositionLocked();
               // Begins the edit only for JalsaLio in view mode 12. The caret and selection are
               // still restored either way.
               if (selectedObjects[0].isJalsaLio() && textEditor.getViewMode() == 12) {
                  controller.select(selectedObjects[0], true);
                  view.beginEdit(selectedObjects[0]);
               }

               // The rest repeats the restore sequence of restoreEditState: clear the pending
               // select, reapply ranges and bounds, restore the caret and lock, refresh, then
               // finish layout.
               caretState.setPendingSelect(false);
               if (savedRanges != null && savedRanges[0] != 0L) {
                  if (savedBounds != null) {
                     selectionLayer.setXorMode(false);
                     caretState.setVisibleFlag(false);
                     selectionLayer.setRanges(savedRanges);
                     selectionLayer.updateSelections(false, savedBounds, mode);
                     textEditor.setBkFlag(false);
                  } else {
                     selectionLayer.setRanges(savedRanges);
                  }
               }

               caretState.restoreSavedState(psdCopy);
               textEditor.setPositionLocked(isCaretLocked);
               caretState.refreshCaret();
               textEditor.finishLayout();
            }
         }
      }
   }

   /**
    * Undoes the caret and suspend changes made by prepareForEdit without rebuilding the selection
    * or restarting shape editing.
    */
   protected static void endEdit(TextEditor editor) {
      editor.setSuspended(true);
      editor.getCaret().setActive(true);
      editor.getCaret().setPendingSelect(false);
   }

   /**
    * Builds the shape background into attributes and returns the same set. noBackground removes
    * the quaternary array. Otherwise a pattern of 5 is used for a null colour and 1 for a real
    * colour, and white is used as the secondary colour.
    */
   public static AttributeSet2 applyBackground(DocumentModel model, AttributeSet2 attributes, Color color, boolean noBackground) {
      AttrStyleManager styleManager = (AttrStyleManager)model.getStyleManager();
      if (noBackground) {
         styleManager.setQuaternaryArray(attributes, null);
         return attributes;
      } else {
         int indent = -1;
         int pattern = -1;
         if (color == null && !noBackground) {
            pattern = 5;
         } else if (!noBackground) {
            pattern = 1;
         }

         // Each setter takes the index returned by the previous one and returns a new index, so
         // fillIndex identifies the entry holding all three values, which are read back to build
         // the shadow.
         int indentIndex = CellAttributes3.setPictureMode(CellLookup.getBook(model), 268435479, indent, pattern);
         int patternIndex = CellAttributes3.setSecondaryColor(CellLookup.getBook(model), 268435479, indentIndex, Color.WHITE);
         int fillIndex = CellAttributes3.setFillColor(CellLookup.getBook(model), 268435479, patternIndex, color);
         styleManager.setQuaternaryArray(attributes,
               styleManager.buildShadow(CellAttributes3.getFillColor(CellLookup.getBook(model), 268435479, fillIndex),
               CellAttributes3.getSecondaryColor(CellLookup.getBook(model), 268435479, fillIndex), CellAttributes3.getPictureMode(CellLookup.getBook(model), 268435479, fillIndex)));
         return attributes;
      }
   }

   /**
    * Sets the secondary, tertiary and child-record arrays on attributes and returns the same set.
    * A null colour with clear set removes all three; a null colour without clear falls back to the
    * window font colour.
    */
   public static AttributeSet2 applyShapeColor(CellFormat format, AttributeSet2 attributes, Color color, boolean clear) {
      if (color == null && clear) {
         format.setSecondaryArray(attributes, null);
         format.setTertiaryArray(attributes, null);
         format.setChildRecord(attributes, null);
      } else {
         if (color == null) {
            color = UIConstants.WINDOW_FONTCOLOR;
         }

         short[] secondary = new short[0];
         short[] tertiary = new short[0];
         short[] childRecord = format.withEditable(new short[0], false);
         // The secondary and tertiary arrays are built the same way: value 0, then the colour,
         // then a percent of 0.5.
         format.setSecondaryArray(attributes, format.setPercent203(0.5F, format.setColor204(color, format.setValue205(0, secondary))));
         format.setTertiaryArray(attributes, format.setPercent203(0.5F, format.setColor204(color, format.setValue205(0, tertiary))));
         format.setChildRecord(attributes, childRecord);
      }

      return attributes;
   }

   /**
    * Shifts the left indent of every position from start up to end by one step, or two steps with
    * doubleStep, and returns the attributes applied last, or an empty set when nothing changed.
    */
   public static AttributeSet2 applyIndentRange(TextEditor editor, long start, long end, boolean increase, boolean doubleStep) {
      DocumentModel model = editor.getDocument();
      AttrStyleManager styleManager = (AttrStyleManager)model.getStyleManager();
      CellCursor cursor = model.createCursor(start);
      CellCursor lastCursor = cursor;
      CellRef firstRef = cursor.getRun().getCellRef();
      // A decrease needs style flag -327 on the first run; without it an empty set is returned and
      // nothing is applied.
      if (!StyleUtil.hasStyleFlag(firstRef, -327, model) && !increase) {
         return new AttributeSet2();
      } else {
         float length = FlagUtil.getLength(model, start);
         float step = doubleStep ? length * 2.0F : length;
         float measure = styleManager.getMeasure(firstRef);
         // With the flag bit set the stored measure is a multiple of the length, so it is
         // converted to an absolute measure; measure 1.5 with length 24 gives 36.
         if (styleManager.hasFlagBit(firstRef)) {
            measure = length * measure;
         }

         float oldMeasure = measure;
         float newMeasure;
         float delta;
         if (increase) {
            float frameSize = 0.0F;
            if (TextEditUtil.getTypeBits(start) != 5764607523034234880L) {
               CellRef runRef = model.getLeafElement(start).getCellRef();
               AttrStyleManager runStyles = (AttrStyleManager)model.getStyleManager();
               float[] indentListHint = runStyles.getTabStops2(runRef);
               if (indentListHint == null) {
                  short[] dashPattern = runStyles.getDashPattern(runRef);
                  float available = runStyles.getPageWidth(runStyles.getOutlinePattern(runRef)) - runStyles.getLeftMargin(dashPattern) - runStyles.getRightMargin(dashPattern);
               } else {
                  int layoutIndex = LayoutUtils.getLayoutIndex(editor, start, false);
                  if (layoutIndex < indentListHint.length) {
                     float tabStop = indentListHint[layoutIndex];
                  }
               }
            } else {
               LayoutNode node = LayoutUtils.findLeafAt2(editor, start, false);
               if (node != null) {
                  short shapeType = node.getFrame().getShapeType();
                  if (shapeType != 2 && shapeType != 3) {
                     if (TextEditUtil.getTypeBits(start) == 5764607523034234880L) {
                        if (node.getFrame() instanceof TextFrame) {
                           TextFrame textFrame = (TextFrame)node.getFrame();
                           if (textFrame.getInsetFor((byte)0) == 2) {
                              frameSize = textFrame.getFixedHeight();
                           } else {
                              frameSize = node.getFrame().getWidth();
                           }
                        }
                     } else {
                        frameSize = node.getFrame().getWidth();
                     }
                  } else if (TextEditUtil.getTypeBits(start) == 5764607523034234880L) {
                     if (node.getFrame() instanceof TextFrame) {
                        TextFrame textFrame = (TextFrame)node.getFrame();
                        if (textFrame.getInsetFor((byte)0) == 2) {
                           frameSize = textFrame.getFixedWidth();
                        } else {
                           frameSize = node.getFrame().getHeight();
                        }
                     }
                  } else {
                     frameSize = node.getFrame().getHeight();
                  }

                  MathUtil.validate(frameSize);
               }
            }

            // An increase adds one step, so measure 36 with step 24 gives 60 and a delta of 24.
            newMeasure = measure + step;
            delta = newMeasure - oldMeasure;
         } else {
            // A decrease is clamped at 0, or at minus the indent amount when the direction is 2
            // and the step is single. Measure 10 with step 24 gives -14, which becomes 0 and a
            // delta of 10; with an amount of 12 it becomes -12 and a delta of 22.
            float reduced = measure - step;
            if (!doubleStep && styleManager.getDirection(firstRef) == 2) {
               float hint = styleManager.getIndentAmount(firstRef);
               if (styleManager.isHidden(firstRef)) {
                  hint *= LayoutUtils.getSpacingOf(model, start);
               }

               newMeasure = reduced > -hint ? reduced : -hint;
            } else {
               newMeasure = reduced > 0.0F ? reduced : 0.0F;
            }

            delta = oldMeasure - newMeasure;
         }

         // A zero delta means the indent is already at its limit, so an empty set is returned
         // without touching the document.
         if (delta == 0.0F) {
            return new AttributeSet2();
         } else {
            AttributeSet2 lastAttributes = null;
            // An empty range is widened to one position so the run at start is still updated.
            if (end == start) {
               end = start + 1L;
            }

            boolean first = true;

            long position;
            while(cursor != null && (position = cursor.getPosition()) < end) {
               TextRun run = cursor.getRun();
               CellRef cellRef = run.getCellRef();
               // On a decrease, runs without style flag -327 are skipped but still advance the
               // cursor, and the run after them no longer counts as the first.
               if (!StyleUtil.hasStyleFlag(cellRef, -327, model) && !increase) {
                  cursor = cursor.next();
                  lastCursor = cursor != null ? cursor : lastCursor;
                  first = false;
                  continue;
               }

               AttributeSet2 attributes = new AttributeSet2();
               // A custom list indent is inserted into the sorted vertex stops: stops [10, 30]
               // with indent 20 become [10, 20, 30], and with indent 40 become [10, 30, 40].
               Float customIndent = ListNumbering.getCustomIndent(model, run);
               if (customIndent != null) {
                  float indentValue = customIndent;
                  float[] vertices = styleManager.getVertices(cellRef);
                  float[] newVertices;
                  if (vertices != null) {
                     // insert the custom indent into the sorted stops
                     newVertices = new float[vertices.length + 1];
                     boolean inserted = false;
                     int count = vertices.length;

                     for(int index = 0; index < count; ++index) {
                        if (!inserted && vertices[index] > indentValue) {
                           inserted = true;
                           newVertices[index] = indentValue;
                           newVertices[index + 1] = vertices[index];
                        } else {
                           newVertices[index + (inserted ? 1 : 0)] = vertices[index];
                        }
                     }

                     if (!inserted) {
                        newVertices[count] = indentValue;
                     }
                  } else {
                     newVertices = new float[]{indentValue};
                  }

                  styleManager.setVertices(attributes, newVertices);
               }

               short[] pictureList = styleManager.getTabs(cellRef);
               int entryCount = pictureList == null ? 0 : StyleUtil.countEntries(pictureList);
               boolean hasIndent = customIndent != null;
               float indent = hasIndent ? customIndent : 0.0F;
               int indentValueType = 0;
               // Without a custom indent, the first entry of type 6 gives the existing indent and
               // its value type.
               if (customIndent == null) {
                  for(int index = 0; index < entryCount; ++index) {
                     if (SprmUtil.getSprmType(pictureList, index) == 6) {
                        indent = StyleUtil.getFloatAt(pictureList, index);
                        indentValueType = SprmUtil.getSprmValue(pictureList, index);
                        hasIndent = true;
                        break;
                     }
                  }
               }

               // When delta is not positive the entries are rewritten only for a custom indent;
               // otherwise any indent found above is enough.
               if (delta <= 0.0F ? customIndent != null : hasIndent) {
                  short[] sprms = new short[0];

                  // Every entry except type 6 is copied, then a single type 6 entry is appended
                  // with the indent moved by the delta, so the result holds one indent entry.
                  for(int index = 0; index < entryCount; ++index) {
                     int sprmType = SprmUtil.getSprmType(pictureList, index);
                     float sprmFloat = StyleUtil.getFloatAt(pictureList, index);
                     int sprmValue = SprmUtil.getSprmValue(pictureList, index);
                     if (sprmType != 6) {
                        sprms = SprmUtil.appendSprm(sprms, sprmFloat, sprmType, sprmValue);
                     }
                  }

                  short[] newSprms = SprmUtil.appendSprm(sprms, indent + (increase ? delta : -delta), 6, indentValueType);
                  styleManager.setImageData(attributes, new float[]{Float.MIN_VALUE});
                  styleManager.setTabs(attributes, newSprms);
               }

               // The first run takes the new measure computed from the first run, and later runs
               // move their own measure by the same delta so their offsets from one another are
               // kept; with delta 24, a later run at 36 becomes 60 on an increase.
               if (!first) {
                  float runLength = FlagUtil.getLength(model, position);
                  float runMeasure = styleManager.getMeasure(cellRef);
                  if (styleManager.hasFlagBit(cellRef)) {
                     runMeasure = runLength * runMeasure;
                  }

                  styleManager.setLeftIndent(attributes, runMeasure + (increase ? delta : -delta));
               } else {
                  styleManager.setLeftIndent(attributes, newMeasure);
               }

               // Attributes are applied one position at a time, each at the cursor's current
               // position.
               model.applyAttributes(position, 1L, attributes);
               cursor = cursor.next();
               lastCursor = cursor != null ? cursor : lastCursor;
               lastAttributes = attributes;
               first = false;
            }

            // The last non-null cursor is released after the loop, including when the loop ran
            // past end.
            CellCursor.release(lastCursor);
            return lastAttributes == null ? new AttributeSet2() : lastAttributes;
         }
      }
   }

   /**
    * Sets the lock and frozen state of each document panel: split panels change only their left
    * frame, and unsplit panels change their right and bottom frames. The result is true whether or
    * not panels were found.
    */
   public static boolean setPanelsLocked(TextEditor editor, boolean locked) {
      DocumentPanel[] documentPanels = SelectionUtil.toSegments(editor.getMainControl());
      if (documentPanels != null) {
         for(int index = 0; index < documentPanels.length; ++index) {
            if (documentPanels[index].isSplit()) {
               documentPanels[index].getLeftFrame().getSettings().getTarget().setLocked(locked);
               documentPanels[index].getLeftFrame().setFrozen(locked);
            } else {
               documentPanels[index].getRightFrame().getSettings().getTarget().setLocked(locked);
               documentPanels[index].getRightFrame().setFrozen(locked);
               documentPanels[index].getBottomFrame().getSettings().getTarget().setLocked(locked);
               documentPanels[index].getBottomFrame().setFrozen(locked);
            }
         }

         return true;
      } else {
         return true;
      }
   }

   /**
    * Non-forced variant: it acts only when zoom differs from the editor's current zoom factor.
    */
   public static void keepCaretVisible(TextEditor editor, float zoom, Rectangle visibleRect) {
      keepCaretVisibleAfterZoom(editor, zoom, visibleRect, false);
   }

   /**
    * Does nothing for a null rectangle, or when zoom equals the current zoom and force is false.
    * The caret counts as visible when the top-left corner of its bounds lies inside visibleRect.
    */
   public static void keepCaretVisibleAfterZoom(TextEditor editor, float zoom, Rectangle visibleRect, boolean force) {
      if (visibleRect != null) {
         if (zoom != editor.getZoomFactor() || force) {
            Rectangle caretBounds = editor.getCellBounds().getBoundsOf(editor.getCaret().getDot(), editor.getCaret().isBack());
            boolean caretVisible = false;
            if (visibleRect != null && caretBounds != null) {
               caretVisible = visibleRect.contains(caretBounds.x, caretBounds.y);
            }

            // The anchor is looked up 20 pixels below the visible top, converted to document units
            // with zoom; rect (0, 400) at zoom 2 looks up (0, 210).
            Anchor anchor = LayoutUtils.findNodeAtPoint(editor, visibleRect.x / zoom, (visibleRect.y + 20) / zoom);
            scrollToAnchorLater(editor, zoom, caretVisible, anchor, force);
         }
      }
   }

   public static void scrollToAnchor(TextEditor editor, float zoom, boolean caretVisible, Anchor anchor) {
      scrollToAnchorLater(editor, zoom, caretVisible, anchor, false);
   }

   /**
    * With an unchanged zoom and no force, a refresh is enough; otherwise the scroll is queued on
    * the Swing event thread so it runs after the pending work for the new zoom.
    */
   public static void scrollToAnchorLater(TextEditor editor, float zoom, boolean caretVisible, Anchor anchor, boolean force) {
      if (zoom == editor.getZoomFactor() && !force) {
         editor.refresh();
      } else {
         SwingUtilities.invokeLater(new RenderTask(editor, caretVisible, anchor, force));
      }
   }

   /**
    * Positions the viewport for the slide view. Only view mode 0 is handled here; other modes just
    * refresh. A missing visible rect or caret bounds returns without the refresh at the end.
    */
   public static void scrollSlideView(TextEditor editor, boolean caretVisible, Anchor anchor, boolean keepVertical) {
      if (editor != null && anchor != null) {
         if (editor.getViewMode() != 0) {
            editor.refresh();
         } else {
            float zoom = editor.getZoomFactor();
            Rectangle visibleRect = editor.getVisibleRect();
            if (visibleRect == null) {
               return;
            }

            long dot = editor.getCaret().getDot();
            Rectangle caretBounds = editor.getCellBounds().getBoundsOf(dot, editor.getCaret().isBack());
            if (caretBounds == null) {
               return;
            }

            if (!caretVisible) {
               int rightToLeft = 0;
               int scrollX = 0;
               int scrollY = 0;
               float padding = editor.getTopInset() * zoom;
               DocumentModel model = editor.getDocument();
               TextRun run = model.getLeafElement(anchor.getPosition(model));
               AttrStyleManager styleManager = (AttrStyleManager)model.getStyleManager();
               short[] dashPattern = styleManager.getDashPattern(run.getCellRef());
               float leftIndent = styleManager.getLeftMargin(dashPattern) * DlgUtility.POINT_TO_PIXEL;
               float rightIndent = styleManager.getRightMargin(dashPattern) * DlgUtility.POINT_TO_PIXEL;
               int alignment = (int)(styleManager.getValue42((CellRef)model) * DlgUtility.POINT_TO_PIXEL);
               float firstIndent = styleManager.getGutter(dashPattern);
               float extraIndent;
               if (rightToLeft != 0) {
                  extraIndent = alignment == 2 ? firstIndent : 0.0F;
               } else {
                  extraIndent = alignment == 0 ? firstIndent : 0.0F;
               }

               // The line start is the top inset plus the left margin and any first-line extra,
               // all zoomed, then truncated: inset 10, margin 72 and zoom 1 give 82.
               float lineStart = (float)((int)(padding + (rightToLeft != 0 ? rightIndent : leftIndent) * zoom + extraIndent * zoom));
               scrollX = lineStart - (float)scrollMargin + (float)visibleRect.width < (float)caretBounds.x ? caretBounds.x - visibleRect.width / 2 : (rightToLeft != 0 ? (int)((float)editor.getWidth() - lineStart) : (int)lineStart - scrollMargin);
               if (keepVertical) {
                  scrollY = visibleRect.y;
               } else {
                  float top = anchor.getY() * zoom;
                  // Page positioning happens only when the caret's bottom lies within one viewport
                  // height of the anchor top, the current layout is type 5, and the editor's
                  // parent is a ScrollViewport.
                  if ((float)(caretBounds.y + caretBounds.height) < (float)visibleRect.height + top - padding) {
                     CellBounds currentLayout = editor.getCellBounds().getCurrentLayout();
                     if (currentLayout != null && currentLayout.getType() == 5) {
                        if (!(editor.getParent() instanceof ScrollViewport)) {
                           return;
                        }

                        ScrollViewport scrollPane = (ScrollViewport)editor.getParent();
                        Point position = scrollPane.getViewLocation();
                        LayoutRoot root = (LayoutRoot)currentLayout.getModel();
                        int startx = (int)scrollPane.getViewLocation().getX();
                        int starty = (int)scrollPane.getViewLocation().getY();
                        int pageGap = 18;
                        int pageOffset = 0;
                        LayoutNode node = LayoutUtils.findNodeAt(root, startx, starty);
                        float nodeZoom = editor.getZoomFactor();
                        if (SlideSelection.current.getSlides() == null) {
                           return;
                        }

                        int pageCount = 1;
                        if (SlideSelection.selectionMode != 3) {
                           pageCount = SlideSelection.current.getSlides() == null ? 1 : SlideSelection.current.getSlides().length;
                        } else if (SlideSelection.selectedItems != null) {
                           pageCount = ((LayoutNode)SlideSelection.selectedItems).getChildCount();
                        }

                        // A positive remainder means the parent is taller than one zoomed page, so
                        // pages are stepped by the parent height; otherwise by the zoomed page
                        // height plus two 18-pixel gaps.
                        float remain = (float)editor.getParent().getHeight() - node.getPageHeight() * nodeZoom;
                        if (currentPage == -1) {
                           currentPage = pageCount;
                        }

                        // Page 1 or lower scrolls to the top, and a page past the last is clamped
                        // to the last. With page height 800, zoom 0.5 and page 3 the offset is
                        // (800 + 36) * 2 * 0.5 = 836.
                        if (currentPage <= 1) {
                           position.y = 0;
                           int page = 1;
                        } else if (currentPage >= pageCount) {
                           if (remain > 0.0F) {
                              position.y = editor.getParent().getHeight() * (pageCount - 1);
                           } else {
                              position.y = (int)((node.getPageHeight() + pageGap * 2) * (pageCount - 1) * nodeZoom);
                           }

                           int page = pageCount;
                        } else {
                           if (remain > 0.0F) {
                              position.y = editor.getParent().getHeight() * (currentPage - 1);
                           } else {
                              position.y = (int)((node.getPageHeight() + pageGap * 2) * (currentPage - 1) * nodeZoom);
                           }

                           int page = currentPage;
                        }

                        scrollY = position.y;
                        scrollPane.setViewPosition(position);
                        editor.hidePopup();
                     }
                  }
               }
            }

            // Marks the view for updateZoomUI and refreshes, after either page positioning or
            // none.
            needsRefresh = true;
            editor.refresh();
         }
      }
   }

   /**
    * Scrolls the page view after a zoom, keeping the caret in view if it was visible, otherwise
    * showing the anchor. Only view mode 0 is positioned; missing rect or caret bounds return
    * without the refresh.
    */
   public static void scrollPageView(TextEditor editor, boolean caretVisible, Anchor anchor, boolean keepVertical) {
      if (editor != null && anchor != null) {
         if (editor.getViewMode() != 0) {
            editor.refresh();
         } else {
            float zoom = editor.getZoomFactor();
            Rectangle visibleRect = editor.getVisibleRect();
            if (visibleRect == null) {
               return;
            }

            CaretState caretState = editor.getCaret();
            long dot = caretState.getDot();
            Rectangle caretBounds = editor.getCellBounds().getBoundsWithAttr(dot, caretState.getIndex(), caretState.getAttr());
            if (caretBounds == null) {
               return;
            }

            if (caretVisible) {
               int rightToLeft = 0;
               float padding = editor.getTopInset() * zoom;
               DocumentModel model = editor.getDocument();
               TextRun run = model.getLeafElement(anchor.getPosition(model));
               AttrStyleManager styleManager = (AttrStyleManager)model.getStyleManager();
               short[] dashPattern = styleManager.getDashPattern(run.getCellRef());
               float leftIndent = styleManager.getLeftMargin(dashPattern) * DlgUtility.POINT_TO_PIXEL;
               float rightIndent = styleManager.getRightMargin(dashPattern) * DlgUtility.POINT_TO_PIXEL;
               int alignment = (int)(styleManager.getValue42((CellRef)model) * DlgUtility.POINT_TO_PIXEL);
               float firstIndent = styleManager.getGutter(dashPattern);
               float extraIndent;
               if (rightToLeft != 0) {
                  extraIndent = alignment == 2 ? firstIndent : 0.0F;
               } else {
                  extraIndent = alignment == 0 ? firstIndent : 0.0F;
               }

               float lineStart = (float)((int)(padding + (rightToLeft != 0 ? rightIndent : leftIndent) * zoom + extraIndent * zoom));
               int scrollX;
               // When the caret lies more than one viewport width past the margin-adjusted line
               // start it is centred; otherwise the view starts 40 pixels left of the line start.
               // With line start 96 and width 800, caret x 900 gives 500, and any x up to 856
               // gives 56.
               if (lineStart - (float)scrollMargin + (float)visibleRect.width < (float)caretBounds.x) {
                  scrollX = caretBounds.x - visibleRect.width / 2;
               } else {
                  scrollX = rightToLeft != 0 ? (int)((float)editor.getWidth() - lineStart) : (int)lineStart - scrollMargin;
                  if (RulerView.verbose && anchor instanceof PageView) {
                     scrollX = 0;
                  }
               }

               int scrollY;
               if (keepVertical) {
                  scrollY = visibleRect.y;
               } else {
                  float top = anchor.getY() * zoom;
                  // In navigation mode 1 the view snaps to whole viewport heights unless the caret
                  // still lies within the anchor; caret y 1700 with height 600 gives 1200.
                  if (editor.getNavigationMode() == 1) {
                     if ((float)(caretBounds.y + visibleRect.height) < top + anchor.getHeight() * zoom) {
                        scrollY = caretBounds.y;
                     } else {
                        scrollY = caretBounds.y / visibleRect.height * visibleRect.height;
                     }
                  } else if ((float)(caretBounds.y + caretBounds.height) < (float)visibleRect.height + top - padding) {
                     scrollY = (int)(top - padding);
                  } else {
                     scrollY = caretBounds.y;
                  }
               }

               ShapeStyle zoomStyle = EditorHelper.getBorderService().getBorderState(editor);
               // Fit mode 1 in navigation mode 0 fits the width, so horizontal scrolling is reset
               // to 0.
               if (zoomStyle != null && zoomStyle.getFitMode() == 1 && editor.getNavigationMode() == 0) {
                  scrollX = 0;
               }

               editor.scrollRectToVisible(new Rectangle(scrollX, scrollY, visibleRect.width, visibleRect.height));
            } else {
               float padding = editor.getTopInset() * zoom;
               int rightToLeft = 0;
               int unusedOffset = 0;
               int scrollX;
               // When the zoomed anchor plus padding on both sides fits the viewport, x stays at
               // 0; otherwise the view starts 40 pixels left of the zoomed left margin.
               if (anchor.getWidth() * zoom + padding * 2.0F <= (float)visibleRect.width) {
                  scrollX = 0;
               } else {
                  DocumentModel model = editor.getDocument();
                  TextRun run = model.getLeafElement(anchor.getPosition(model));
                  AttrStyleManager styleManager = (AttrStyleManager)model.getStyleManager();
                  scrollX = (int)(padding + styleManager.getLeftMargin(styleManager.getDashPattern(run)) * DlgUtility.POINT_TO_PIXEL * zoom) - scrollMargin;
               }

               int scrollY;
               if (editor.getNavigationMode() == 1) {
                  // Navigation mode 1 snaps the anchor's zoomed y down to a whole number of
                  // viewport heights; anchor y 1000 at zoom 1 with height 600 gives 600.
                  scrollY = (int)(anchor.getY() * zoom / (float)visibleRect.height) * visibleRect.height;
               } else {
                  scrollY = (int)(anchor.getY() * zoom - padding);
               }

               if (RulerView.verbose && anchor instanceof PageView) {
                  scrollX = 0;
               }

               editor.scrollRectToVisible(new Rectangle(scrollX, scrollY, visibleRect.width, visibleRect.height));
            }

            needsRefresh = true;
            editor.refresh();
         }
      }
   }

   /**
    * Updates zoom-related UI for the editor. Line shapes with command 3 or 4 return early while
    * the status is active. State code 2 copies the current page from a print panel, and state code
    * -1 toggles the ruler flag and returns. Other states start or count the 100 ms refresh timer,
    * but only while needsRefresh is set.
    */
   public static void updateZoomUI(TextEditor editor, boolean active) {
      AppContext2 context = editor.getMainControl();
      if (context.statusActive) {
         int[] id = context.getCommandIds();
         if (ObjectRenderUtil.isLineShapeType(id[1]) && (id[2] == 4 || id[2] == 3)) {
            return;
         }
      }

      if (context.getState().code == 2) {
         if (context.printingPreview) {
            currentPage = PrintSettingsPanel2.currentPage;
         } else {
            currentPage = PrintPreviewPanel3.currentPage;
         }
      }

      if (context.getState().code == -1) {
         // Turning the flag on widens the parent by a DPI-adjusted 16 pixels only for multi-sheet
         // documents whose page is shorter than the editor; turning it off adjusts the parent
         // height and width by 16 pixels depending on which scroll bars are visible.
         if (active && !RulerView.verbose) {
            RulerView.verbose = true;
            SheetModel sheetModel = editor.getDocument().getSheetModel();
            if (sheetModel != null && sheetModel.getCount() > 1 && editor.getPageSize()[1] < editor.getHeight()) {
               Rectangle bounds = editor.getVisibleRect();
               bounds.width += UIConstants.DPIAdjust(16);
               editor.getParent().setBounds(bounds);
            }

            editor.getEventSink().sendLayoutEvent(editor, 1);
         } else if (!active && RulerView.verbose) {
            RulerView.verbose = false;
            editor.setLocation(0, 0);
            Rectangle bounds = editor.getVisibleRect();
            if (SelectionUtil.getScrollPanes(editor).getVerticalBar().isVisible()) {
               bounds.height += UIConstants.DPIAdjust(16);
            }

            if (!SelectionUtil.getScrollPanes(editor).getHorizontalBar().isVisible()) {
               bounds.width -= UIConstants.DPIAdjust(16);
            }

            editor.getParent().setBounds(bounds);
            editor.getEventSink().sendLayoutEvent(editor, 2);
         }

         // In print preview, the print settings come from the active export host; otherwise they
         // are looked up by the preview panel class. Either way the zoom button is synced if
         // settings exist.
         PrintSettingsPanel printSettings = null;
         if (context.printingPreview) {
            JComponent activeComponent = context.activeComponent;
            if (activeComponent != null && activeComponent instanceof ExportHost) {
               printSettings = ((ExportHost)activeComponent).getPrintSettings();
            }
         } else {
            printSettings = (PrintSettingsPanel)context.getAttribute(PrintPreviewPanel.class);
         }

         if (printSettings != null) {
            printSettings.syncZoomButton();
         }

         return;
      }

      if (!needsRefresh) {
         return;
      }

      if (refreshTimer == null) {
         refreshTimer = new Timer(100, new ZoomButtonListener(editor, active));
      }

      // Calls made while the timer is running only raise the count, so a burst of zoom updates
      // shares one timer run.
      if (refreshTimer.isRunning()) {
         ++refreshCount;
      } else {
         refreshCount = 1;
         refreshTimer.start();
      }

      if (context.getViewType() == 1) {
         ((DocumentPane)editor).setStyleByte((byte)0);
      }

   }

   /**
    * Applies a zoom percent. Any chart being edited is finished first. View mode 23 zooms slides
    * directly, so 150 becomes a factor of 1.5 and a label of "150%". Other modes bracket the
    * change with events 3861 and 3862.
    */
   static void applyZoomPercent(TextEditor editor, short percent) {
      ChartControl chartEditState = ChartUtils.findSelectedChart(editor.getMainControl(), false, false);
      if (chartEditState != null && chartEditState.isEditing()) {
         chartEditState.finishEdit();
      }

      if (editor.getViewMode() == 23) {
         SlideZoom.applyZoom(editor, percent / 100.0F);
         editor.getMainControl().getActionManager().setLabel(548, String.valueOf(percent) + "%");
      } else {
         AppContext2 mainControl = editor.mainControl;
         mainControl.sendEvent(3861, editor.getDocument().getSheet().getId(), null);
         String text = String.valueOf(percent);
         // The old zoom and caret visibility are taken before applyFontSize, so the later scroll
         // can compare the old zoom with the new one.
         double oldZoom = editor.getZoomFactor();
         CaretState caretState = editor.getCaret();
         Rectangle caretBounds = editor.getCellBounds().getBoundsWithAttr(caretState.getDot(), caretState.getIndex(), caretState.getAttr());
         boolean caretVisible = false;
         if (caretBounds != null) {
            caretVisible = editor.getVisibleRect().contains(caretBounds.x, caretBounds.y);
         }

         short logId = EditorHelper.getBorderService().applyFontSize(editor, text, new ShapeStyle());
         boolean notify;
         if (editor.getMainControl().getState().code == 0) {
            notify = true;
         } else {
            notify = true;
         }

         if (notify) {
            SheetContext sheetContext = EditorHelper.getParentLayout(editor);
            if (sheetContext != null) {
               sheetContext.setFormulaText(text);
            }
         }

         Anchor anchor = LayoutUtils.findNodeAtPoint(editor, editor.getVisibleRect().x / editor.getZoomFactor(), editor.getVisibleRect().y / editor.getZoomFactor() + 20.0F);
         TextEditor textEditor = EditorHelper.getMainEditor(mainControl);
         // The main editor is notified separately only when its zoom differs from percent, and
         // this editor is notified afterwards.
         if (textEditor != null && percent != EditorHelper.getBorderService().getFontSize(textEditor)) {
            EditorHelper.notifyStatus(textEditor, text, notify);
         }

         EditorHelper.notifyStatus(editor, text, notify);
         BookmarkView bookmarkView = ShapeUtil.getBookmark(editor.getDocument());
         if (bookmarkView != null) {
            bookmarkView.removeDocRef(editor);
         }

         ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
         if (selectedObjects != null) {
            // Only the first selected object is resized, using the old zoom.
            SelectionUtil.resizeEditingObject(editor, selectedObjects[0], oldZoom);
         }

         editor.revalidate();
         EditorHelper.getParentDocView(editor).revalidate();
         // Passing the old zoom means that scrollToAnchor queues a render task when the zoom
         // changed and only refreshes when it did not.
         scrollToAnchor(editor, (float)oldZoom, caretVisible, anchor);
         editor.getEventSink().postEvent(editor, 4);
         mainControl.sendEvent(3862, editor.getDocument().getSheet().getId(), null);
         // The action is logged only when the editor currently allows input.
         if (EditorHelper.isInputAllowed(editor)) {
            ActionLogger.logAction(editor, logId);
         }
      }
   }

   /**
    * Freezes or unfreezes views. An unsplit document view changes its main editor and right view,
    * while a split view changes only the given editor; with no parent view nothing happens.
    */
   public static void setViewsFrozen(TextEditor editor, boolean frozen) {
      DocumentHandle handle = EditorHelper.getParentDocView(editor);
      if (handle != null) {
         if (!handle.isSplit()) {
            handle.getMainEditor().getSettings().getTarget().setFrozen(frozen);
            handle.getRightView().getSettings().getTarget().setFrozen(frozen);
         } else {
            editor.getSettings().getTarget().setFrozen(frozen);
         }

      }
   }
}
