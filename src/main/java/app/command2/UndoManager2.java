/*
 * Keeps the undo and redo history for one DocumentModel as a list of ActionList entries, where
 * indexOfNextAdd splits the entries that can be undone (before it) from those that can be redone
 * (from it on). recordCommand wraps each command in a CompoundEdit between two ViewStateAction
 * entries and appends it through add, which drops the redo tail and trims the list to the limit.
 * Undo and redo calls are bracketed by prepareEdit, which ends any editing in progress and sets
 * the busy flag, and finishEdit, which refreshes the views and clears the flag. A selection
 * snapshot taken by beginPending is paired by commitPending with one taken afterwards, and the
 * pair is attached to the newest entry. applyPair shows the first snapshot after an undo and the
 * second after a redo.
 */
package app.command2;

import app.attrs.AbstractUndoManager;
import app.attrs.RowSpanElement;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import app.chart.data.ChartObject;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.imagecache.DocumentModel;
import app.paste.PasteHandler2;
import app.shape.draw.SelectionUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.ShapeController;
import app.sheet.edit5.AttrApplier;
import app.sheet.task.PositionOffsetEdit;
import app.sheet.task.RangeOffsetEdit;
import app.sheet.task.SpanOffsetEdit;
import app.sheet.task.StartOffsetEdit;
import app.slide.view.SlideEditorPanel;
import app.style2.WpDocument;
import app.attrs.TextDocument;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

/**
 * Undo history bound to one document and its viewport panel; it registers itself with two of the
 * document's text editors and must be unregistered through dispose.
 */
public final class UndoManager2 extends AbstractUndoManager {
   private DocumentModel doc;
   private SlideEditorPanel editor;
   /**
    * Maps a history entry to a two-slot SelectionState array: slot 0 is the snapshot from
    * beginPending, taken before the command, and slot 1 is taken in commitPending, after it.
    */
   private Hashtable pairsByCommand = new Hashtable();
   /**
    * Snapshot from beginPending that waits for the next command to be recorded; it is null once
    * commitPending has run.
    */
   private SelectionState pendingPair;
   /**
    * When true, notifyChange and recordCommand call commitPending on their own, so the pending
    * snapshot is tied to the entry just added.
    */
   private boolean pendingActive = false;
   /**
    * When set, recordCommand and notifyChange leave the editor's change tracker as it is; nothing
    * else in this class reads it.
    */
   private boolean skipRecording;
   /**
    * How recorded commands are kept: 3 records each one as its own entry, 1 lets an open batch
    * collect them, so the batch becomes one entry when its owner hands it back.
    */
   private int undoMode = 3;

   /**
    * Delegates with -1 as the limit argument.
    */
   public UndoManager2(DocumentModel document) {
      this(document, -1);
   }

   public UndoManager2(DocumentModel document, int undoLimit) {
      // With a null document the owner passed up is null and no editor is registered, so the
      // editor field stays null.
      super(document == null ? null : document.getViewport().getApp(), 2, undoLimit);
      this.doc = document;
      if (document != null) {
         this.editor = document.getViewport();
         // Registers with the document's editors of kinds 14 and 10; dispose removes the manager
         // from the same two editors.
         EditorHelper.getNavigationService().getEditor(document.getDocument(), 14).addUndoManager(this);
         EditorHelper.getNavigationService().getEditor(document.getDocument(), 10).addUndoManager(this);
      }

   }

   @Override
   public synchronized void discardAll() {
      // Format state is cleared only when the viewport is not running.
      if (this.doc != null && !this.doc.getViewport().isRunning()) {
         TextFormatUtils.clearFormatState(this.doc.getId());
      }

      int size = this.edits.size();
      if (size > 0) {
         // Releases the redo tail from the end down to indexOfNextAdd, then the undo part from the
         // start, so each entry is released exactly once before the list is cleared.
         for(int i = size - 1; i >= this.indexOfNextAdd; --i) {
            ((ActionList)this.edits.get(i)).release();
         }

         for(int i = 0; i < this.indexOfNextAdd; ++i) {
            ((ActionList)this.edits.get(i)).release();
         }
      }

      this.edits.clear();
      this.indexOfNextAdd = 0;
      // Needs a non-null editor, so this is only valid for a manager built with a document.
      this.editor.getApp().getActionManager().refresh(-1);
   }

   /**
    * Releases every entry and empties the list, but unlike discardAll it neither clears format
    * state nor refreshes the actions.
    */
   public synchronized void clearHistory(boolean flag) {
      Enumeration elements = this.edits.elements();

      while(elements.hasMoreElements()) {
         ((ActionList)elements.nextElement()).release();
      }

      this.edits.clear();
      this.indexOfNextAdd = 0;
   }

   @Override
   public synchronized boolean undo() {
      // prepareEdit sets the busy flag, and every return path below calls finishEdit, which clears
      // it again.
      this.prepareEdit();
      ActionList edit = null;
      // In step mode the target entry comes from editToBeUndone and undoTo rolls back to it;
      // otherwise the superclass undoes one step and edit stays null, so applyPair restores no
      // selection.
      if (this.stepMode) {
         edit = this.editToBeUndone();
         if (edit == null) {
            this.editor.getApp().getActionManager().refresh(-1);
            this.finishEdit();
            this.applyPair(edit, true);
            return false;
         }

         if (!this.undoTo(edit)) {
            this.finishEdit();
            this.applyPair(edit, true);
            return false;
         }
      } else if (!super.undo()) {
         this.finishEdit();
         this.applyPair(edit, true);
         return false;
      }

      // While the viewport is running, a successful undo discards the whole history instead of
      // only refreshing the actions.
      if (!this.editor.isRunning()) {
         this.editor.getApp().getActionManager().refresh(-1);
      } else {
         this.discardAll();
      }

      this.finishEdit();
      ShapeUtil.refreshJalsaLio(this.editor.getApp());
      // Shows the before-command selection stored for the undone entry, if one was recorded.
      this.applyPair(edit, true);
      return true;
   }

   @Override
   public synchronized boolean undoSteps(int steps) {
      // Editing is stopped before the count is checked, so even a rejected call ends the current
      // edit.
      this.editor.getApp().stopEditing();
      if (steps < 1) {
         return false;
      } else {
         boolean success = true;
         // The count is capped at the history size: asking for 5 steps with 3 entries runs 3
         // iterations.
         if (steps > this.edits.size()) {
            steps = this.edits.size();
         }

         ActionList edit = null;
         this.prepareEdit();

         // The loop runs all iterations even after a failure; any failure only turns the result to
         // false.
         for(int i = 0; i < steps; ++i) {
            if (this.stepMode) {
               edit = this.editToBeUndone();
               if (edit == null) {
                  success = false;
               }

               if (!this.undoTo(edit)) {
                  success = false;
               }
            } else if (!super.undo()) {
               success = false;
            }
         }

         if (!this.editor.isRunning()) {
            this.editor.getApp().getActionManager().refresh(-1);
         }

         this.finishEdit();
         // Only the selection pair of the last entry undone in the loop is applied.
         this.applyPair(edit, true);
         return success;
      }
   }

   @Override
   public synchronized boolean canUndo() {
      // In step mode the answer depends on the entry that editToBeUndone picks and on that entry's
      // own canUndo.
      if (this.stepMode) {
         ActionList edit = this.editToBeUndone();
         return edit != null && edit.canUndo();
      } else {
         return super.canUndo();
      }
   }

   @Override
   public synchronized boolean redo() {
      // Unlike undo, this path neither calls prepareEdit or finishEdit nor restores a selection;
      // it only marks the document modified on success.
      if (this.stepMode) {
         ActionList edit = this.editToBeRedone();
         if (edit == null) {
            return false;
         }

         if (!this.redoTo(edit)) {
            return false;
         }
      } else if (!super.redo()) {
         return false;
      }

      this.doc.setModified(true);
      return true;
   }

   @Override
   public synchronized boolean redoSteps(int steps) {
      // A count below 1 returns false before prepareEdit, so the busy flag is not touched.
      if (steps < 1) {
         return false;
      } else {
         this.prepareEdit();
         ActionList edit = null;
         boolean success = true;
         // The count is capped at the history size, as in undoSteps.
         if (steps > this.edits.size()) {
            steps = this.edits.size();
         }

         for(int i = 0; i < steps; ++i) {
            if (this.stepMode) {
               edit = this.editToBeRedone();
               if (edit == null) {
                  success = false;
               }

               if (!this.redoTo(edit)) {
                  success = false;
               }
            } else if (!super.redo()) {
               success = false;
            }
         }

         this.doc.setModified(true);
         this.editor.getApp().getActionManager().refresh(-1);
         this.finishEdit();
         // Passing false makes applyPair show the after-command snapshot (slot 1) of the last
         // entry redone.
         this.applyPair(edit, false);
         return success;
      }
   }

   @Override
   public synchronized boolean canRedo() {
      if (this.stepMode) {
         ActionList edit = this.editToBeRedone();
         return edit != null && edit.canRedo();
      } else {
         return super.canRedo();
      }
   }

   @Override
   public synchronized boolean add(ActionList edit) {
      // A null entry is rejected without changing the history.
      if (edit == null) {
         return false;
      } else {
         // Any entry other than a ViewStateAction drops the redo tail (indexOfNextAdd to the end)
         // before it is appended, so a new command cancels what could be redone.
         if (!(edit instanceof ViewStateAction)) {
            this.removeRange(this.indexOfNextAdd, this.edits.size() - 1);
         }

         boolean added = super.add(edit);
         // In step mode the call reports success whatever the superclass returned.
         if (this.stepMode) {
            added = true;
         }

         // Only real commands move indexOfNextAdd to the end, trim to the limit and mark the
         // document modified; a ViewStateAction is appended and leaves the index where it was.
         if (!(edit instanceof ViewStateAction)) {
            this.indexOfNextAdd = this.edits.size();
            this.trimToLimit();
            this.doc.setModified(true);
         }

         return added;
      }
   }

   @Override
   public synchronized void resetHistory() {
      // After the superclass reset, the entries from indexOfNextAdd on are released and removed.
      super.resetHistory();
      this.removeRange(this.indexOfNextAdd, this.edits.size() - 1);
   }

   @Override
   public synchronized String getUndoName() {
      // In step mode the label comes from the entry editToBeUndone picks, with "Undo" when nothing
      // can be undone.
      return this.stepMode ? (this.canUndo() ? this.editToBeUndone().undoName() : "Undo") : super.getUndoName();
   }

   @Override
   public synchronized String getRedoName() {
      // Same as getUndoName, falling back to "Redo".
      return this.stepMode ? (this.canRedo() ? this.editToBeRedone().redoName() : "Redo") : super.getRedoName();
   }

   @Override
   public String toString() {
      // Adds the limit and indexOfNextAdd to the superclass text.
      return super.toString().concat(" limit: ").concat((new StringBuffer()).append(this.limit).toString()).concat(" indexOfNextAdd: ").concat((new StringBuffer()).append(this.indexOfNextAdd).toString());
   }

   public void refreshDisplay() {
      this.editor.getApp().getActionManager().refresh(-1);
   }

   @Override
   public synchronized int getLimit() {
      return this.limit;
   }

   @Override
   public synchronized void setLimit(int newLimit) {
      if (this.edits.size() > 0) {
         this.doc.setModified(true);
      }

      this.discardAll();
      this.limit = newLimit;
   }

   /**
    * Removes the entries from..to inclusive, releasing each one and its selection pair; from
    * greater than to does nothing.
    */
   private void removeRange(int from, int to) {
      if (from <= to) {
         int i;
         // Walks from high to low so removeElementAt never shifts an index that has not been
         // visited yet.
         for(i = to; from <= i; --i) {
            ActionList edit = (ActionList)this.edits.get(i);
            this.releasePair(edit);
            edit.release();
            this.edits.removeElementAt(i);
         }

         // Keeps indexOfNextAdd pointing at the same entry: with entries 0..9 and index 8,
         // removing 2..4 makes it 5; removing 6..9 pulls it back to 6.
         if (this.indexOfNextAdd > to) {
            this.indexOfNextAdd -= to - from + 1;
         } else if (this.indexOfNextAdd >= from) {
            this.indexOfNextAdd = from;
         }

      }
   }

   /**
    * Both snapshots are reset only when the array has two non-null slots; the slots are then
    * nulled and the mapping removed.
    */
   private void releasePair(ActionList command) {
      if (this.pairsByCommand.containsKey(command)) {
         if (this.pairsByCommand.get(command) != null && ((SelectionState[])this.pairsByCommand.get(command)).length == 2 && ((SelectionState[])this.pairsByCommand.get(command))[0] != null && ((SelectionState[])this.pairsByCommand.get(command))[1] != null) {
            ((SelectionState[])this.pairsByCommand.get(command))[0].reset();
            ((SelectionState[])this.pairsByCommand.get(command))[1].reset();
         }

         ((SelectionState[])this.pairsByCommand.get(command))[0] = null;
         ((SelectionState[])this.pairsByCommand.get(command))[1] = null;
         this.pairsByCommand.remove(command);
      }

   }

   /**
    * Any earlier snapshot is reset and dropped, so only the latest beginPending counts.
    */
   public SelectionState beginPending(DocumentModel document, boolean active) {
      if (this.pendingPair != null) {
         this.pendingPair.reset();
         this.pendingPair = null;
      }

      // The active flag decides whether notifyChange and recordCommand will commit the snapshot by
      // themselves.
      this.pendingActive = active;
      this.pendingPair = new SelectionState(document, true);
      return this.pendingPair;
   }

   public void commitPending() {
      // The pair is attached to the last entry in the list, not to the entry before
      // indexOfNextAdd.
      ActionList command = this.getLastCommand();
      if (command != null && this.pendingPair != null) {
         SelectionState[] pair = new SelectionState[2];
         pair[0] = this.pendingPair;
         // The second snapshot is taken now, after the command has run, with the flag false where
         // beginPending used true.
         pair[1] = new SelectionState(this.doc, false);
         // An existing pair for the same entry is reset and replaced, so each entry keeps one pair
         // at most.
         if (this.pairsByCommand.containsKey(command) && ((SelectionState[])this.pairsByCommand.get(command))[0] != null && ((SelectionState[])this.pairsByCommand.get(command))[1] != null) {
            ((SelectionState[])this.pairsByCommand.get(command))[0].reset();
            ((SelectionState[])this.pairsByCommand.get(command))[1].reset();
            ((SelectionState[])this.pairsByCommand.get(command))[0] = null;
            ((SelectionState[])this.pairsByCommand.get(command))[1] = null;
            this.pairsByCommand.remove(command);
         }

         this.pairsByCommand.put(command, pair);
      }

      // The pending state is cleared even when there was no entry or no snapshot to attach.
      this.pendingPair = null;
      this.pendingActive = false;
   }

   public boolean isPending() {
      return this.pendingActive;
   }

   /**
    * A null entry, or one without a stored pair, leaves the selection as it is.
    */
   private void applyPair(ActionList command, boolean undoing) {
      if (command != null) {
         if (this.pairsByCommand.containsKey(command)) {
            if (undoing) {
               ((SelectionState[])this.pairsByCommand.get(command))[0].onUndo();
            } else {
               ((SelectionState[])this.pairsByCommand.get(command))[1].onRedo();
            }

            // While the viewport is running, a pair is released after it has been applied once.
            if (this.editor.isRunning()) {
               this.releasePair(command);
            }

         }
      }
   }

   // Keeps at most limit edits, centred around indexOfNextAdd.
   private void trimToLimit() {
      // A limit of 0 or less disables trimming.
      if (this.limit > 0) {
         int size = this.edits.size();
         if (size > this.limit) {
            int half = this.limit / 2;
            // A window of about limit entries around the last undoable entry. With limit 10, size
            // 11 and indexOfNextAdd 11: half 5 gives keepFrom 5 and keepTo 15; the span of 11
            // moves keepFrom to 6; keepTo past the end gives delta -5, so the window becomes
            // 1..10.
            int keepFrom = this.indexOfNextAdd - 1 - half;
            int keepTo = this.indexOfNextAdd - 1 + half;
            // With an even limit the window 2*half+1 is one too wide, so it loses one entry at the
            // front.
            if (keepTo - keepFrom + 1 > this.limit) {
               ++keepFrom;
            }

            // A window that starts before 0 is slid right by the same amount.
            if (keepFrom < 0) {
               keepTo -= keepFrom;
               keepFrom = 0;
            }

            // A window past the end is slid left so that it ends on the last entry.
            if (keepTo >= size) {
               int delta = size - keepTo - 1;
               keepTo += delta;
               keepFrom += delta;
            }

            // The tail is removed before the head so the head indices stay valid; removeRange also
            // shifts indexOfNextAdd, giving 10 in the example.
            this.removeRange(keepTo + 1, size - 1);
            this.removeRange(0, keepFrom - 1);
         }
      }
   }

   /**
    * Returns the last entry of the list whatever indexOfNextAdd is, or null when the list is
    * empty.
    */
   public ActionList getLastCommand() {
      return this.edits.size() >= 1 ? (ActionList)this.edits.get(this.edits.size() - 1) : null;
   }

   /**
    * Names an entry of the history, as recordCommand names the commands it records, and refreshes
    * the actions so the undo and redo labels show the name; a null entry is left alone.
    */
   public void setEditName(ActionList edit, String name) {
      if (edit != null) {
         edit.setName(name);
         this.fireChanged();
      }
   }

   public void prepareEdit() {
      ShapeView view = null;
      if (this.doc != null && this.doc.getMediator() != null) {
         view = this.doc.getMediator().getView();
      }

      // When a batch is open and the view is editing a body placeholder, that edit is stopped
      // before the busy flag is set.
      if (AttrApplier.batch != null && view != null && view.isEditing() && !this.editor.isRunning()) {
         ISolidObject editObject = ShapeUtil.getEditObject2(this.doc);
         if (editObject != null && ShapeUtil.isBodyPlaceholder(editObject)) {
            view.stopEdit();
         }
      }

      // The busy flag stays set in batch mode and is cleared by finishEdit.
      this.setBusy(1, true);
      if (!AppContext2.batchMode) {
         // With the viewport running and no history there is nothing to undo, so busy is cleared
         // at once and the clean-up below is skipped.
         if (this.editor.isRunning() && (this.edits == null || this.edits.size() == 0)) {
            this.setBusy(1, false);
         } else {
            // Open dialogs are dismissed, and in-place edits of tables, type 15 objects and the
            // kind 14 text editor are ended so the undo does not run under an active edit.
            EditorHelper.getDialogFactory().dismissAll();
            ISolidObject object = ShapeUtil.getEditObject2(this.doc);
            if (object != null && object.isEditing() && object.isPGFreeTable() && !this.editor.isRunning() && this.doc.getMediator() != null && this.doc.getMediator().getView() != null) {
               this.doc.getMediator().getView().stopEdit();
            }

            if (object != null && object.isEditing() && object.getObjectType() == 15 && view != null) {
               view.stopEdit();
            }

            TextEditor textEditor = EditorHelper.getNavigationService().getEditor(this.doc.getDocument(), 14);
            if (textEditor != null) {
               textEditor.getTextView().getHighlighter().clear();
               textEditor.endEdit();
            }

            // Tracking is cancelled and media stopped only when there is no work pane or
            // ensureEditorPane returns false.
            if (this.editor == null || this.editor.getWorkPane() == null || !this.editor.getWorkPane().ensureEditorPane()) {
               if (this.doc.getMediator() != null) {
                  this.doc.getMediator().cancelTracking();
               }

               if (view != null) {
                  view.stopMedia(true);
               }
            }

            if (view != null && view.isPictureClip() && !this.editor.isRunning()) {
               view.setPictureClip(false);
            }

            // An active chart editor finishes its edit before the history changes the chart.
            if (object != null && object.isEditing() && object.isChartType() && ((ChartObject)object.getDataByPointer()).getChartEditor().isActive()) {
               ((ChartObject)object.getDataByPointer()).getChartEditor().finishEditing();
            }

         }
      }
   }

   public void finishEdit() {
      // pendingChanges is zeroed and the view state marked dirty before any refresh.
      this.pendingChanges = 0;
      this.doc.getViewState().setDirty(true);
      this.restoreCursor();
      DocumentViewUtils.resetViewState();
      if (!this.editor.isRunning()) {
         PasteHandler2.anchorPoint = null;
      }

      // In batch mode only the busy flag is cleared; no view is refreshed.
      if (AppContext2.batchMode) {
         this.setBusy(1, false);
      } else {
         if (this.editor.getMediator() != null) {
            ShapeController mediator = (ShapeController)this.editor.getMediator();
            mediator.changeEditorBackground();
            mediator.resetCursor();
         }

         TextEditor editorView = this.editor.getEditorView();
         if (editorView != null) {
            // The editor pair is unlinked around the refresh and linked again afterwards.
            TextFormatUtils.unlinkEditorPair(this.doc);
            editorView.refresh();
            TextFormatUtils.linkEditorPair(this.doc);
            if (this.doc.getSlideCount() == 0) {
               editorView.repaint();
            }
         }

         TextEditor textEditor = EditorHelper.getNavigationService().getEditor(this.doc.getDocument(), 14);
         // A multi-selection or editor types 11 or 8 force a full refresh, with forceRefresh set
         // only for that call; otherwise only the highlights are cleared.
         if (textEditor != null && (textEditor.getMultiSelection() != null || textEditor.getEditorType() == 11 || textEditor.getEditorType() == 8)) {
            TextFormatUtils.forceRefresh = true;
            textEditor.refresh();
            TextFormatUtils.forceRefresh = false;
         } else if (textEditor != null) {
            textEditor.getTextView().getHighlighter().clear();
         }

         textEditor = TextFormatUtils.getTextEditor(this.doc);
         if (textEditor != null) {
            textEditor.refresh();
         }

         if (!this.editor.isRunning()) {
            this.doc.refreshView();
         }

         TextEditor focused = SelectionUtil.findDocumentFromView(this.editor.getApp());
         ShapeController controller;
         if (focused != null) {
            // In outline mode the caret is pulled inside the text: with an area length of 40 and a
            // selection start of 40 it moves to 39; with no slides it goes to 0.
            if (TextFormatUtils.isOutlineMode(focused)) {
               long selectionStart = focused.getSelectionStart();
               long length = focused.getDocument().getAreaLength(0L);
               if (selectionStart >= length || focused.getSelectionEnd() > length) {
                  focused.getCaret().setPosition(length - 1L);
               }

               if (this.doc.getSlideCount() == 0) {
                  focused.getCaret().setPosition(0L);
               }
            } else {
               // Outside outline mode the controller takes over the current selection before the
               // focused editor updates its own.
               controller = this.doc.getMediator();
               if (controller != null && controller.getSelectedObjects() != null) {
                  controller.synchronizeState(controller.getSelectedObjects());
               }

               focused.updateSelection();
            }

            focused.getStatusSupport().updateStatus();
            focused.getStatusSupport().updateTools();
            focused.revalidateView();
            controller = this.doc.getMediator();
            // While running, the controller is also synchronized with the object being edited.
            if (this.editor.isRunning() && controller != null && controller.getEditObject() != null) {
               controller.synchronizeState(controller.getEditObject());
            }
         } else {
            // Without a focused editor, selection and cursor are synchronized only in view modes
            // 0, 9, 5, 8 and 7.
            int viewMode = this.doc.getViewMode();
            if (viewMode == 0 || viewMode == 9 || viewMode == 5 || viewMode == 8 || viewMode == 7) {
               controller = this.doc.getMediator();
               if (controller != null) {
                  controller.synchronizeState(controller.getSelectedObjects());
                  controller.resetCursor();
               }
            }
         }

         if (PGTableUtil.isEditingTable(this.owner)) {
            TextEditor activeEditor = EditorHelper.getActiveEditor(this.owner);
            Object editingSheet = null;
            // The sheet is looked up only when there is no active editor, and it is then marked as
            // no longer editing.
            if (activeEditor == null) {
               editingSheet = TableHelper.getEditingSheet(this.owner);
            }

            if (editingSheet != null) {
               PGTableUtil.setEditing(TableHelper.getEditingSheet(this.owner), false);
            }
         }

         // Busy is cleared last, after every refresh.
         this.setBusy(1, false);
      }
   }

   private void restoreCursor() {
      // The format painter (command 288) is turned off only while the editor is not running. The
      // pending count and input mode are reset with it.
      if (this.editor.getApp().getActionManager().isSelected(288)) {
         if (!this.editor.isRunning()) {
            this.editor.getApp().getActionManager().setSelectedFlag(288, false);
            ShapeUtil.pendingCount = 0;
            this.editor.getEditorView().getMarker().setMode(0);
            // In view type 4 only the canvas cursor is reset; otherwise the focused editor and the
            // mediator's view are reset.
            if (this.editor.getViewType() == 4) {
               this.editor.getCanvas().setCursor(Cursor.getDefaultCursor());
            } else {
               TextEditor focused = SelectionUtil.findDocumentFromView(this.editor.getApp());
               if (focused != null) {
                  focused.setCursor(Cursor.getDefaultCursor());
               }

               this.editor.getMediator().getView().setCursor(Cursor.getDefaultCursor());
            }

         }
      }
   }

   public void dispose() {
      // Unregisters from both editors and their text documents, matching the constructor.
      TextEditor textEditor = EditorHelper.getNavigationService().getEditor(this.doc.getDocument(), 14);
      textEditor.removeUndoManager(this);
      TextDocument textDocument = textEditor.getTextDocument();
      if (textDocument != null) {
         textDocument.removeUndoManager(this);
      }

      textEditor = EditorHelper.getNavigationService().getEditor(this.doc.getDocument(), 10);
      textEditor.removeUndoManager(this);
      textDocument = textEditor.getTextDocument();
      if (textDocument != null) {
         textDocument.removeUndoManager(this);
      }

      // Every stored pair is reset before the map is dropped.
      if (this.pairsByCommand != null && this.pairsByCommand.size() > 0) {
         Enumeration keys = this.pairsByCommand.keys();

         while(keys.hasMoreElements()) {
            ActionList command = (ActionList)keys.nextElement();
            SelectionState[] pair = (SelectionState[])this.pairsByCommand.get(command);
            if (pair != null) {
               pair[0].reset();
               pair[1].reset();
               pair[0] = null;
               pair[1] = null;
            }
         }
      }

      this.pairsByCommand = null;
      if (this.pendingPair != null) {
         this.pendingPair.reset();
         this.pendingPair = null;
      }

      this.pendingActive = false;
      // doc and editor are nulled, so this must be the last call; most methods here dereference
      // them.
      this.doc = null;
      this.editor = null;
   }

   @Override
   public void notifyChange(String name) {
      // The change tracker is reset before the superclass is told, then any pending snapshot is
      // committed to the newest entry.
      if (!this.skipRecording) {
         this.editor.getChangeTracker().reset(0);
      }

      super.notifyChange(name);
      if (this.pendingActive) {
         this.commitPending();
      }

   }

   @Override
   public void addBatch(CompoundEdit batch) {
      super.addBatch(batch);
   }

   // Wraps the command so that view-state actions surround it on both ends.
   public void recordCommand(ActionList command, String name) {
      // Nothing is recorded while recording is disabled, and the pending snapshot stays
      // uncommitted.
      if (this.isRecordingEnabled()) {
         // In mode 1 with a batch open, the command only joins that batch: no entry is added and
         // no snapshot is committed.
         if (this.undoMode == 1 && this.isInBatch() && this.openGroup != command) {
            this.openGroup.add(command);
            return;
         }

         if (!this.skipRecording) {
            this.editor.getChangeTracker().reset(0);
         }

         CompoundEdit group;
         // An open group that is not the command becomes the entry: it is reopened, the command is
         // closed if it is compound, and the command is placed first between two new view-state
         // actions.
         if (this.openGroup != null && this.openGroup != command) {
            group = this.openGroup;
            group.begin();
            if (command instanceof CompoundEdit) {
               ((CompoundEdit)command).end();
            }

            group.addFirst(command);
            group.addFirst(new ViewStateAction(this.editor));
            group.add(new ViewStateAction(this.editor));
            group.end();
            command = group;
         } else if (command instanceof CompoundEdit) {
            group = (CompoundEdit)command;
            group.begin();
            group.addFirst(new ViewStateAction(this.editor));
            group.add(new ViewStateAction(this.editor));
            group.end();
         } else {
            group = new CompoundEdit();
            group.add(command);
            group.addFirst(new ViewStateAction(this.editor));
            group.add(new ViewStateAction(this.editor));
            group.end();
            command = group;
         }

         // The open group is cleared so the next command starts a fresh entry.
         if (this.openGroup != null) {
            this.openGroup = null;
         }

         command.setName(name);
         // add drops the redo tail, trims to the limit and marks the document modified.
         this.add(command);
         if (!this.editor.isRunning()) {
            this.editor.getApp().getActionManager().refresh(-1);
         }

         // Committing after add makes getLastCommand return this new entry, so the snapshot pair
         // belongs to it.
         if (this.pendingActive) {
            this.commitPending();
         }

         this.pendingChanges = 0;
      }
   }

   public void setSkipRecording(boolean skip) {
      this.skipRecording = skip;
   }

   /** Sets how recorded commands are kept: 1 into the open batch, 3 as entries of their own. */
   public void setUndoMode(int mode) {
      this.undoMode = mode;
   }

   public boolean isSkipRecording() {
      return this.skipRecording;
   }

   public void removeGroup(CompoundEdit group) {
      // Each child is removed from the history by identity, and indexOfNextAdd is lowered by the
      // child count whether or not each child was found.
      if (group != null && group.getEdits() != null) {
         Vector children = group.getEdits();
         int size = children.size();

         for(int i = 0; i < size; ++i) {
            Object child = children.get(i);
            this.edits.remove(child);
         }

         this.indexOfNextAdd -= size;
         this.editor.getApp().getActionManager().refresh(-1);
      }
   }

   @Override
   protected boolean addGroup(CompoundEdit group) {
      group.begin();
      // A leading view-state action is added only when the first child is not one already; the
      // trailing one is always added.
      if (group != null && group.getEdits().size() > 0 && group.getEdits().get(0) != null && !(group.getEdits().get(0) instanceof ViewStateAction)) {
         group.addFirst(new ViewStateAction(this.editor));
      }

      group.add(new ViewStateAction(this.editor));
      group.end();
      return this.add(group);
   }

   @Override
   public boolean isAvailable(int type) {
      return super.isAvailable(type);
   }

   @Override
   public void onEditChanged(TextDocument document, String name, int type) {
      // Any text edit change discards the whole history and notifies listeners.
      this.discardAll();
      this.fireChanged();
   }

   @Override
   public synchronized void setEntryFlag(int depth, boolean flag) {
      // depth counts from the end: depth 1 marks the last entry, and a depth larger than the
      // history is ignored.
      if (this.edits.size() >= depth) {
         ((ActionList)this.edits.get(this.edits.size() - depth)).setMarked(flag);
      }

   }

   @Override
   public void collectRelated(boolean backward, int count, int total, Vector result) {
      // Backward scans the count entries before indexOfNextAdd, forward the count entries from it:
      // index 7, count 3 and backward check entries 4, 5 and 6.
      int start = this.indexOfNextAdd - (backward ? count : 0);
      // Nothing is collected unless the first entry is a shape command with a shape and a start
      // other than -1.
      if (!(this.edits.get(start) instanceof ShapeEditCommand2) || ((ShapeEditCommand2)this.edits.get(start)).shape == null || ((ShapeEditCommand2)this.edits.get(start)).getStart() == -1L) {
         return;
      }

      int objectId = ((ShapeEditCommand2)this.edits.get(start)).shape.getObjectID();

      for(int i = 0; i < count; ++i) {
         // An entry is collected when it is a shape command on the same object ID or on a holder
         // shape.
         if (this.edits.get(start + i) instanceof ShapeEditCommand2 && ((ShapeEditCommand2)this.edits.get(start + i)).shape != null && (((ShapeEditCommand2)this.edits.get(start + i)).shape.getObjectID() == objectId || ((ShapeEditCommand2)this.edits.get(start + i)).shape.isHolder())) {
            result.add((ShapeEditCommand2)this.edits.get(start + i));
         }
      }

   }

   @Override
   public void updateRelated(ActionList edit, Vector related) {
      Vector children;
      int i;
      // A shape command is updated only when it is itself in the related list.
      if (edit instanceof ShapeEditCommand2 && related.size() > 0) {
         children = ((ShapeEditCommand2)edit).getEdits();
         if (!related.contains(edit)) {
            return;
         }

         for(i = 0; i < children.size(); ++i) {
            if (children.get(i) instanceof StartOffsetEdit) {
               ((StartOffsetEdit)children.get(i)).setStart(((ShapeEditCommand2)edit).computeOffset(this.edits, this.edits.indexOf(edit), 0L)[0]);
            } else {
               long length;
               if ((ActionList)children.get(i) instanceof RangeOffsetEdit) {
                  // Range children keep their length (end minus start) and get both ends moved.
                  length = ((ShapeEditCommand2)edit).getEnd() - ((ShapeEditCommand2)edit).getStart();
                  long[] range = ((ShapeEditCommand2)edit).computeOffset(this.edits, this.edits.indexOf(edit), length);
                  ((RangeOffsetEdit)((ActionList)children.get(i))).setStart(range[0]);
                  ((RangeOffsetEdit)((ActionList)children.get(i))).setEnd(range[1]);
               } else if (children.get(i) instanceof CompoundEdit) {
                  Vector nested = ((CompoundEdit)children.get(i)).getEdits();

                  for(int j = 0; j < nested.size(); ++j) {
                     if (nested.get(j) instanceof StartOffsetEdit) {
                        ((StartOffsetEdit)nested.get(j)).setStart(((ShapeEditCommand2)edit).computeOffset(this.edits, this.edits.indexOf(edit), 0L)[0]);
                     } else {
                        long[] range;
                        if ((ActionList)nested.get(j) instanceof SpanOffsetEdit) {
                           length = ((ShapeEditCommand2)edit).getEnd() - ((ShapeEditCommand2)edit).getStart();
                           range = ((ShapeEditCommand2)edit).computeOffset(this.edits, this.edits.indexOf(edit), length);
                           ((SpanOffsetEdit)((ActionList)nested.get(j))).setStart(range[0]);
                           ((SpanOffsetEdit)((ActionList)nested.get(j))).setEnd(range[1]);
                        } else if (nested.get(j) instanceof PositionOffsetEdit) {
                           ((PositionOffsetEdit)nested.get(j)).setStart(((ShapeEditCommand2)edit).computeOffset(this.edits, this.edits.indexOf(edit), 0L)[0]);
                        }
                     }
                  }
               }
            }
         }
      } else if (edit instanceof CompoundEdit) {
         // For other compound entries, the SelectionAction child sets the slide index used by
         // every nested group after it.
         children = ((CompoundEdit)edit).getEdits();
         boolean afterSelection = false;
         int slideIndex = -1;
         long offset = 0L;

         for(int k = 0; k < children.size(); ++k) {
            if (children.get(k) instanceof SelectionAction) {
               slideIndex = ((SelectionAction)children.get(k)).getIndex();
               afterSelection = true;
            } else if (afterSelection && children.get(k) instanceof CompoundEdit) {
               Vector nested = ((CompoundEdit)children.get(k)).getEdits();
               // The offset restarts at 0 for each nested group, so a RangeOffsetEdit takes the
               // value set by a StartOffsetEdit earlier in the same group.
               offset = 0L;

               for(i = 0; i < nested.size(); ++i) {
                  if (nested.get(i) instanceof StartOffsetEdit) {
                     // The text document is always read from the first child of the entry's third
                     // child.
                     TextDocument textDocument = ((StartOffsetEdit)((CompoundEdit)((CompoundEdit)edit).getEdits().get(2)).getEdits().get(0)).getDocument();
                     int objectId = ((ISolidObject)((SlideEditorPanel)((WpDocument)textDocument).getFrame().getOwner().getPanel()).getDocument().getSlide(slideIndex).getChildren().get(1)).getObjectID();
                     int insertIndex = AttrApplier.getInsertIndex(((SlideEditorPanel)((WpDocument)textDocument).getFrame().getOwner().getPanel()).getDocument(), slideIndex, objectId);
                     RowSpanElement element = (RowSpanElement)((SlideEditorPanel)((WpDocument)textDocument).getFrame().getOwner().getPanel()).getDocument().getAttributeTable().getAttribute(200, insertIndex);
                     // The start is the offset of the attribute-200 element at the insert index of
                     // the slide's second child, or the end of the text area when there is no such
                     // element.
                     if (element != null) {
                        offset = element.getOffset(textDocument);
                     } else {
                        offset = textDocument.getAreaLength(0L);
                     }

                     ((StartOffsetEdit)nested.get(i)).setStart(offset);
                  } else if (nested.get(i) instanceof RangeOffsetEdit) {
                     ((RangeOffsetEdit)nested.get(i)).setStart(offset);
                  } else if (nested.get(i) instanceof CellFormulaAction) {
                     ((CellFormulaAction)nested.get(i)).setOffset(slideIndex + 1);
                  }
               }
            }
         }
      }

   }

   @Override
   public void shiftIndex(int delta) {
      this.indexOfNextAdd += delta;
   }

   @Override
   public boolean superUndo() {
      // Calls the superclass undo directly, skipping step mode, prepareEdit, finishEdit and
      // selection restore.
      return super.undo();
   }

   @Override
   public boolean superRedo() {
      // Calls the superclass redo directly, skipping step mode and marking the document modified.
      return super.redo();
   }
}
