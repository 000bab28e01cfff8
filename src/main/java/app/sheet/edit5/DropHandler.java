/*
 * Provides drag-and-drop for a text editor. When a drag starts, it copies the selection into a
 * transferable and records the dragged range as layout-cache marks. While the pointer moves, it
 * keeps a drop mark up to date and draws an XOR caret there. On drop it inserts a clip item, a
 * link or a plain string at that mark. canImport then deletes the dragged source range, and
 * clearDrag records the whole operation as one undo command. The marks startPos, endPos and
 * dropIndex are shared state: createTransferable, dragOver or canDrop create them, the drop and
 * removal methods resolve them to offsets, and onDragEnd releases them.
 */
package app.sheet.edit5;

import app.editor.input.clip.ClipHelper;
import emo.interfaces.graphics.ISolidObject;
import app.jalsalio.JalsaLioData;
import emo.system.AbstractDropHandler;
import emo.system.TransferData;
import emo.system.DndManager;
import emo.system.DragDropHandler;
import emo.system.link.ClipItem;

import app.doors.model.AppOptions;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.view.text.caret.CaretState;
import app.text.core.edit.SelectionLayer;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.shape.draw.TextFormatUtils;
import app.slide.layout.PresentationSlide;
import app.paste.PasteHandler3;
import app.command2.EditModeCommand;
import app.command2.ShapeEditCommand;
import app.command2.UndoManager2;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.border2.BorderHelper;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.editor.input.CaretPainter;
import app.text.edit.CellLocator;
import app.editor.input.ClipSession;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.link.PasteLinkUtil;
import app.style2.WpDocument;
import sheet.edit.ActionList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JComponent;

public final class DropHandler extends AbstractDropHandler {
   /**
    * Editor this handler serves; clearState sets it to null.
    */
   private TextEditor context;
   /**
    * Created in the constructor around the editor and this handler; clearState disposes it.
    */
   private DndManager dndManager;
   /**
    * Layout-cache mark id for the drop position, not a document offset; resolve it with
    * getLayoutCache().getPosition. 0 means no mark yet: dragOver or canDrop then insert one, and
    * onDragEnd removes it and sets it back to 0.
    */
   private int dropIndex;
   /**
    * Pixel margin used both for the autoscroll insets and as the step size in setDragPoint.
    */
   private static int SCROLL_MARGIN = 20;
   /**
    * A single Insets object that getDragInsets overwrites and returns on every call.
    */
   private Insets autoScrollInsets;
   /**
    * Position where the drop caret was last drawn; -1 means none, and drawIndicator does not
    * compute bounds for -1.
    */
   private long lastDragPos;
   /**
    * Kind of indicator on screen: 0 when nothing is drawn, otherwise the kind last drawn by
    * drawIndicator.
    */
   private int indicatorState;
   /**
    * Screen rectangle of the drawn indicator; used to repaint the area when erasing and to skip
    * redrawing an identical caret.
    */
   private Rectangle indicatorBounds;
   /**
    * Slant of the last drawn caret; widens the repaint area when it is erased.
    */
   private int indicatorInset;
   /**
    * Document-level model found from the editor's document; gives access to the viewport,
    * mediator, undo recorder and current page.
    */
   private app.imagecache.DocumentModel editorHolder;
   /**
    * Layout-cache marks for the start and end of the dragged selection, inserted in
    * createTransferable and removed in onDragEnd.
    */
   private int startPos;
   private int endPos;
   /**
    * Created on first use in drawIndicator and then reused.
    */
   private BasicStroke indicatorStroke;
   /**
    * Two-element buffer that getFontAt fills; only element 0 is read, scaled by zoom and added as
    * an offset to the caret bounds.
    */
   private float[] dashPattern;
   /**
    * Set by canDrop from the source editor's selection type and read by acceptDrop to redirect
    * drops into tables.
    */
   private boolean dropAtEnd;
   private boolean splitDrop;
   private boolean isEmbedded;
   /**
    * Selection ranges cloned at drag start, only when the frame being edited holds an
    * isPGFreeTable object; canImport prefers them over the current ranges.
    */
   private long[] savedSelection;
   /**
    * Caret and selection state captured by saveSelection and handed to the ShapeEditCommand in
    * clearDrag; -1 in savedMode and savedState means not captured.
    */
   private long[] savedRange;
   private boolean savedFlag;
   private long[] savedAux;
   private int savedMode;
   private int savedState;

   /**
    * Starts with no drop mark, no indicator position (-1) and no saved mode or state, and
    * registers a DndManager for the editor and this handler.
    */
   public DropHandler(TextEditor editor) {
      this.autoScrollInsets = new Insets(SCROLL_MARGIN, SCROLL_MARGIN, SCROLL_MARGIN, SCROLL_MARGIN);
      this.lastDragPos = -1L;
      this.indicatorBounds = new Rectangle();
      this.dashPattern = new float[2];
      this.savedMode = -1;
      this.savedState = -1;
      this.context = editor;
      this.dndManager = new DndManager(editor, this);
      this.editorHolder = (app.imagecache.DocumentModel)ShapeUtil.getDocumentOf(editor.getDocument());
   }

   // drop actions: 1 = copy, 2 = move, 1073741824 = link
   @Override
   public boolean acceptDrop(DropTargetDropEvent event) {
      // If importData takes the drop, nothing below runs; only a repaint follows.
      if (this.importData(event)) {
         this.context.repaint();
         return true;
      } else {
         DocumentModel document = this.context.getDocument();
         // Resolved from the mark so the offset reflects edits made since dragOver placed it.
         long dropPos = document.getLayoutCache().getPosition(this.dropIndex);
         Transferable transferable = event.getTransferable();
         if (isTransferBlocked(transferable)) {
            return false;
         } else {
            // Only a drag that started in this same editor is checked against its own source
            // range.
            if (DndManager.getActiveComponent() == this.context) {
               long sourceStart = document.getLayoutCache().getPosition(this.startPos);
               long sourceEnd = document.getLayoutCache().getPosition(this.endPos);
               // A range that ends at its paragraph end is trimmed by one. For example, with a
               // source of 10..50 where 50 is the paragraph end, sourceEnd becomes 49, so a drop
               // at 50 counts as outside the range and goes ahead.
               if (sourceEnd == document.getParagraphElement(sourceStart).getEnd(document)) {
                  --sourceEnd;
               } else {
                  // The same trim applies when the range ends exactly at a table cell end; the
                  // cell is looked up at sourceEnd - 1, the last offset inside the range.
                  ShapeNode table = TableHelper.getTableAt(sourceStart, document);
                  if (table != null) {
                     PageLayout cell = table.getCellAtOffset(sourceEnd - 1L, document);
                     if (cell != null && cell.getEnd() == sourceEnd) {
                        --sourceEnd;
                     }
                  }
               }

               // a move onto the dragged range itself does nothing
               if (event.getDropAction() == 2 && sourceStart <= dropPos && dropPos <= sourceEnd && sourceStart != sourceEnd) {
                  this.context.repaint();
                  return false;
               }
            }

            // Link drop: the clip item is pasted as a link at the adjusted position. Any exception
            // is swallowed, and the method still finishes with the updates at the end and returns
            // true.
            if (event.getDropAction() == 1073741824) {
               try {
                  Object data = transferable.getTransferData(DndManager.CLIP_FLAVOR);
                  if (data instanceof TransferData) {
                     ClipItem item = ((TransferData)data).getClipItem();
                     // Range array layout shared with canImport: element 0 is the range count, and
                     // range i occupies elements 2i and 2i+1, so a single range sits at 2 and 3.
                     long[] ranges = new long[4];
                     long linkPos = AttrApplier.adjustSlideEnd(this.editorHolder, this.context, dropPos, true);
                     ranges[0] = 1L;
                     ranges[2] = linkPos;
                     ranges[3] = linkPos;
                     PasteLinkUtil.pasteLinkAt(this.context, item, this.editorHolder.getMediator(), ranges);
                     this.context.refresh();
                  }
               } catch (Exception ex) {
               }
            } else {
               this.context.beginEdit();
               Object pending = null;

               // The clip flavor is tried first, then plain text; if neither can be read the drop
               // fails.
               Object data;
               try {
                  data = transferable.getTransferData(DndManager.CLIP_FLAVOR);
               } catch (Exception ex) {
                  try {
                     data = transferable.getTransferData(DataFlavor.stringFlavor);
                  } catch (Exception ex2) {
                     return false;
                  }
               }

               try {
                  ClipItem item = data instanceof TransferData ? ((TransferData)data).getClipItem() : null;
                  // The undo recorder is started unless the clip carries a JalsaLio copy text box
                  // dragged within this same editor.
                  int recordEdit = 1;
                  if (item != null) {
                     ISolidObject copyTextBox = item.getCopyTextBox();
                     if (copyTextBox != null && copyTextBox.isJalsaLio() && DndManager.getActiveComponent() == this.context) {
                        recordEdit = 0;
                     }
                  }

                  if (recordEdit != 0) {
                     this.editorHolder.getViewport().getUndoSupport().getRecorder().beginEdit(document.getRoot().getKey(), document.getRoot());
                  }

                  // Refreshes the viewport state that matches the document type before anything is
                  // inserted.
                  if (document.getDocType() == 11) {
                     this.editorHolder.getViewport().updateTextBoxState();
                  } else if (document.getDocType() == 8) {
                     this.editorHolder.getViewport().updateWpState();
                  }

                  if (data instanceof TransferData) {
                     // The moving flag is set only for a move and is cleared again at the end of
                     // this branch.
                     if (event.getDropAction() == 2) {
                        AppOptions.setMoving(true);
                     }

                     // A drop inside a table always uses an explicit position, unless the source
                     // was a cell selection. In the last cell that position is advanced by one;
                     // for example, a drop at 120 pastes at 121.
                     boolean inTable = BorderResolver.isInTable(document, dropPos);
                     boolean useDropPos = false;
                     if (inTable && !this.isEmbedded) {
                        ShapeNode table = TableHelper.getTableAt(dropPos, document);
                        PageLayout cell = table.getCellAtOffset(dropPos, document);
                        if (cell.isLast()) {
                           ++dropPos;
                           useDropPos = true;
                        } else {
                           useDropPos = true;
                        }
                     }

                     // A cross-cell move into a top-level table is redirected to the row-0 cell in
                     // the same column, clamped to the last column of row 0. For example, a target
                     // in column 5 of a table whose first row has 3 columns goes to column 2, at
                     // the cell end or start depending on dropAtEnd.
                     if (this.splitDrop) {
                        ShapeNode topTable = TableHelper.findTopTable(dropPos, document);
                        if (topTable != null && event.getDropAction() == 2) {
                           PageLayout targetCell = topTable.getCellAtOffset(dropPos, document);
                           int column = targetCell.getColumnIndex();
                           int lastColumn = topTable.getRowAt(0).getColumnCount() - 1;
                           if (lastColumn < column) {
                              column = lastColumn;
                           }

                           targetCell = topTable.getCellAt(0, column);
                           dropPos = this.dropAtEnd ? targetCell.getEnd() : targetCell.getStart();
                           useDropPos = true;
                        }
                     }

                     // item is not null-checked here; data being TransferData is what this
                     // branch relies on.
                     if (item.getDataBinder() != null) {
                        // Inside a table the paste runs with paste mode 2 and trimming skipped;
                        // skip-trim is switched off again right after the paste.
                        if (inTable) {
                           ClipHelper.setPasteMode(2);
                           AttrApplier.setSkipTrim(true);
                        }

                        // Passes -1 instead of dropPos unless a table case above chose a position.
                        // The drop point is shifted by the editor's x and y into its parent's
                        // coordinates.
                        PasteHandler3.getInstance().pasteAtCursor(this.context, item, this.editorHolder, this.dropIndex, useDropPos ? dropPos : -1L, new Point2D.Float(event.getLocation().x + this.context.getX(), event.getLocation().y + this.context.getY()));
                        AttrApplier.setSkipTrim(false);
                     }

                     // If the caret ends up in a restricted spot, it is moved to dropPos with
                     // caret updates suspended. When the source was not a cell selection, the
                     // selection is then extended back to the old caret offset.
                     long caretPos = this.context.getCaret().getDot();
                     if (BorderResolver.isRestricted(this.context, caretPos)) {
                        this.context.getCaret().setUpdate(false);
                        this.context.getCaret().setPosition(dropPos);
                        if ((!this.isEmbedded ? 1 : 0) != 0 && caretPos != dropPos) {
                           this.context.getCaret().moveDot(caretPos);
                        }
                        this.context.getCaret().setUpdate(true);
                     }

                     AppOptions.setMoving(false);
                  } else {
                     if (!(data instanceof String)) {
                        return false;
                     }

                     // A plain string is inserted at the adjusted position and left selected; for
                     // example, "abc" dropped at 40 selects 40..43.
                     String text = (String)data;
                     dropPos = AttrApplier.adjustSlideEnd(this.editorHolder, this.context, dropPos, true);
                     document.insertString(dropPos, text, null);
                     this.context.refresh();
                     this.context.getCaret().setPosition(dropPos);
                     this.context.getCaret().moveDot(dropPos + text.length());
                  }
               } catch (Exception ex) {
                  return false;
               }

               this.context.requestFocusInWindow();
               // For a drop coming from another component, the viewport and mediator state are
               // refreshed according to the area type.
               if (DndManager.getActiveComponent() != this.context) {
                  switch(this.context.getAreaType()) {
                  case 8:
                     this.editorHolder.getViewport().updateWpState();
                     break;
                  case 11:
                     this.editorHolder.getViewport().updateTextBoxState();
                     break;
                  default:
                     this.editorHolder.getViewport().updateDefaultState();
                     this.editorHolder.getMediator().synchronizeState(this.editorHolder.getMediator().getView().getEditObject());
                  }
               }
            }

            // Both the link path and the insert path end here with caret, selection and change
            // notifications.
            this.context.fireCaretUpdate();
            this.context.updateSelection();
            EditorHelper.notifyAllChanged(this.editorHolder.getShow());
            return true;
         }
      }
   }

   @Override
   public boolean canImport(Transferable transferable) {
      this.context.beginEdit();
      DocumentModel document = this.context.getDocument();
      // Marks are resolved into current offsets, since the drop may have shifted the text.
      long start = document.getLayoutCache().getPosition(this.startPos);
      long end = document.getLayoutCache().getPosition(this.endPos);
      JalsaLioData frame = EditorHelper.getEditingData(this.editorHolder);
      CellFormat format = document.getEditor();
      Object pending = null;
      // When this editor is also the drop target, the end is trimmed as in acceptDrop before
      // testing whether the drop fell inside the dragged range.
      if (DndManager.getDropComponent() == this.context) {
         long dropPos = document.getLayoutCache().getPosition(this.dropIndex);
         long lastPos = end;
         if (end == document.getParagraphElement(start).getEnd(document)) {
            --lastPos;
         } else {
            ShapeNode table = TableHelper.getTableAt(start, document);
            if (table != null) {
               PageLayout cell = table.getCellAtOffset(end - 1L, document);
               if (cell != null && cell.getEnd() == end) {
                  --lastPos;
               }
            }
         }

         // dropped back into the dragged range: nothing to remove
         if (start <= dropPos && dropPos <= lastPos) {
            this.drawIndicator(2, dropPos);
            return false;
         }

         document.getParagraphElement(dropPos);
      }

      // When the edited object holds text content, a flag that format.isEnabled reports on its
      // anchored paragraph is cleared over a one-character span at the paragraph start.
      if (DndManager.getDropComponent() instanceof TextEditor) {
         ISolidObject editObject = this.editorHolder.getMediator().getView().getEditObject();
         if (editObject != null && editObject.getDataByPointer() instanceof TextContent) {
            DocumentModel frameDocument = ((TextContent)editObject.getDataByPointer()).getEditor().getDocument();
            TextRun paragraph = frameDocument.findParagraph(((TextContent)editObject.getDataByPointer()).getAnchor().resolve(frameDocument), 0);
            if (paragraph != null && format.isEnabled(paragraph)) {
               AttributeSet2 attributes = new AttributeSet2();
               format.setEnabled(attributes, false);
               frameDocument.applyAttributes(paragraph.getStart(frameDocument), 1L, attributes);
            }
         }
      }

      // Stopping an edit on a non-text target happens before the removal, and the marks are read
      // again so start and end reflect the document after that call.
      if (!(DndManager.getDropComponent() instanceof TextEditor) && this.editorHolder.getMediator().getView().getEditObject() != null) {
         this.editorHolder.getMediator().getView().stopEdit();
         start = document.getLayoutCache().getPosition(this.startPos);
         end = document.getLayoutCache().getPosition(this.endPos);
      }

      // End trimming: one step back when the range ends at its first paragraph's end. One more
      // step back when the range starts mid-paragraph, ends at its last paragraph's end, and a
      // field range found at the start ends there too.
      TextRun firstParagraph = document.getParagraphElement(start);
      if (end == firstParagraph.getEnd(document)) {
         --end;
      }

      TextRun lastParagraph = document.getParagraphElement(end - 1L);
      if (start > firstParagraph.getStart(document) && end == lastParagraph.getEnd(document)) {
         long[] fieldRange = TextFormatUtils.findFieldRange(document, start);
         if (fieldRange != null && fieldRange.length == 2 && end == fieldRange[1]) {
            --end;
         }
      }

      // An empty or inverted range removes nothing but still reports true.
      if (start >= end) {
         return true;
      } else {
         boolean removed = false;
         TextEditor targetEditor = null;
         JComponent target = DndManager.getDropComponent();
         if (target instanceof TextEditor) {
            targetEditor = (TextEditor)target;
         }

         // The moving flag is raised only when the target edits the same document root; it is
         // cleared after the removal.
         if (targetEditor != null && targetEditor.getDocument().getRoot() == this.context.getDocument().getRoot()) {
            AppOptions.setMoving(true);
         }

         long[] ranges = this.context.getSelectionRanges();
         if (this.savedSelection != null) {
            ranges = this.savedSelection;
         }

         int selectionMode = this.context.getTableSelection() != null ? this.context.getTableSelection().getMode() : 0;
         long[] cellRanges = ((CaretPainter)this.context.getCaret()).copyRanges();
         // Text removal is used unless a table selection of mode 2, 3 or 4 is active outside cell
         // editing.
         if (selectionMode != 2 && selectionMode != 3 && selectionMode != 4 || this.context.isCellEditing()) {
            if (ranges[0] != 1L) {
               long sectionEnd = document.getSectionEnd(ranges[2]);

               // Ranges are removed from last to first so each removal leaves earlier offsets
               // valid. A range ending at the section end is shortened by one. removed keeps the
               // result of the final call, which is for range 1.
               for(int index = (int)ranges[0]; index > 0; --index) {
                  long rangeEnd = ranges[index * 2 + 1];
                  if (rangeEnd == sectionEnd) {
                     --rangeEnd;
                  }

                  removed = this.context.remove(ranges[2 * index], rangeEnd - ranges[2 * index], true, false, false);
               }
            } else {
               removed = this.context.remove(start, end - start, true, false, false);
            }
         } else {
            // Cell selections: mode 4 clears the container's table content and leaves removed
            // false; other modes delete the selected cells and readjust the table height.
            ShapeNode table = TableHelper.getTableAt(cellRanges[0], document);
            if (selectionMode == 4) {
               TextFormatUtils.clearTableContent(this.context.getContainer());
            } else {
               table.removeCells(document, cellRanges, true);
               TableHelper.adjustHeight(table, table.getHeight());
               removed = true;
            }
         }

         AppOptions.setMoving(false);
         EditMediator mediator = this.editorHolder.getMediator();
         // The refresh runs inside a batch update on the mediator.
         mediator.setBatchUpdate(true);
         this.context.refresh();
         mediator.setBatchUpdate(false);
         // Listeners hear about the edited frame's object only when something was actually
         // removed.
         if (removed && frame != null) {
            ISolidObject solidObject = frame.getSolidObject();
            if (solidObject != null) {
               Vector objects = new Vector();
               objects.add(solidObject);
               mediator.fireObjectsChanged(this.editorHolder.getCurrentPage(), objects);
            }
         }

         if (frame != null) {
            try {
               ISolidObject solidObject = frame.getSolidObject();
               // an emptied notes placeholder gets its prompt text back
               if (solidObject != null && solidObject.getPlaceHolderType() == 12 && firstParagraph.getLength(document) == 1L) {
                  PresentationSlide slide = this.editorHolder.getLastObject();
                  document.fireCommand(new EditModeCommand(slide, false, start));
                  slide.setDirty(true);
                  boolean wasProtected = document.isProtected();
                  document.setEditable(0, true);
                  ((WpDocument)document).insertPrompt(start, "\u5355\u51fb\u6b64\u5904\u6dfb\u52a0\u5907\u6ce8", null);
                  document.setEditable(0, !wasProtected);
               }

               frame.finishEdit();
               TextAutoFitter.adjustTextSize(solidObject, this.editorHolder.getMediator().getView(), 2);
            } catch (Exception ex) {
            } finally {
               // Runs even when the frame update throws, closing the frame edit that
               // createTransferable opened with beginFrameEdit.
               EditorHelper.endFrameEdit(this.editorHolder);
            }
         }

         try {
            // The caret goes to where the removed range began; failures are ignored.
            this.context.getCaret().placeDot(start, false);
         } catch (Exception ex) {
         }

         this.editorHolder.getMediator().getView().repaint(null, false);
         return removed;
      }
   }

   @Override
   public void dragEnter(DropTargetDragEvent event) {
      super.dragEnter(event);
      // Drags are rejected as soon as they enter while exports are locked.
      if (isTransferBlocked(event.getTransferable())) {
         event.rejectDrag();
      }
   }

   @Override
   public void dragExit(DropTargetEvent event) {
      // Erases the drop caret at the last drawn position.
      this.drawIndicator(2, this.lastDragPos);
   }

   @Override
   public void dragOver(DropTargetDragEvent event) {
      // Rejected while exports are locked, or when getDropData already returns data.
      if (this.isDndBlocked()) {
         event.rejectDrag();
      } else if (!isTransferBlocked(event.getTransferable()) && this.getDropData() == null) {
         // Converts the pointer location into a document position.
         long pos = this.context.getEditorUI().viewToModel((float)event.getLocation().getX(), (float)event.getLocation().getY(), new boolean[]{true}, false);
         DocumentModel document = this.context.getDocument();
         // In area type 14, positions before the locked area's limit are ignored without rejecting
         // the drag, so the mark and the caret stay where they were.
         if (this.context.getAreaType() == 14 && this.context.getLockedArea() != null && pos < this.context.getLockedArea().getLimit()) {
            return;
         }

         // The first call inserts the drop mark; later calls move it. The mark is already updated
         // before the page check below can reject the drag.
         if (this.dropIndex == 0) {
            this.dropIndex = document.getLayoutCache().insert(pos, true);
         } else {
            document.getLayoutCache().update(this.dropIndex, pos);
         }

         if (this.editorHolder.getCurrentPage() == null) {
            event.rejectDrag();
            return;
         }

         // The caret is redrawn only when the position changes, so small moves over the same
         // offset draw nothing.
         if (this.lastDragPos != pos) {
            this.drawIndicator(1, pos);
            this.lastDragPos = pos;
         }
      } else {
         event.rejectDrag();
      }
   }

   @Override
   public DataFlavor[] getFlavors() {
      return DndManager.FLAVORS;
   }

   @Override
   public Object getTransferData2(Transferable transferable, DataFlavor flavor) {
      try {
         return transferable.getTransferData(flavor);
      } catch (Exception ex) {
         return null;
      }
   }

   @Override
   public Transferable createTransferable(DragGestureEvent event) {
      this.saveSelection();
      DocumentModel document = this.context.getDocument();

      try {
         ((SlideEditorPanel)ShapeUtil.getDocumentOf(document).getPanel()).commitEdit();
      } catch (Exception ex) {
      }

      this.context.getContainer().getClipFactory().createClipItem(this.context.getContainer());
      AppOptions.setMoving(true);
      long selectionStart = this.context.getSelectionStart();
      long selectionEnd = this.context.getSelectionEnd();
      ClipItem item = ClipSession.ClipHelper.copySelection(this.context);
      // Start and end marks use different bias flags so they follow their offsets as the document
      // changes.
      this.startPos = document.getLayoutCache().insert(selectionStart, true);
      this.endPos = document.getLayoutCache().insert(selectionEnd, false);
      String text = this.context.getSelectedText();
      TransferData data = new TransferData(item);
      // Opens a frame edit that canImport closes with endFrameEdit.
      EditorHelper.beginFrameEdit(this.editorHolder);
      // Cleared on every drag and set again only for isPGFreeTable frames.
      this.savedSelection = null;
      if (EditorHelper.getEditingData(this.editorHolder) != null) {
         JalsaLioData frame = EditorHelper.getEditingData(this.editorHolder);
         if (frame.getSolidObject() != null) {
            ISolidObject solidObject = frame.getSolidObject();
            if (solidObject.isPGFreeTable()) {
               this.savedSelection = (long[])this.context.getSelectionRanges().clone();
            }
         }
      }

      DndManager.setDropDone(false);
      AppOptions.setMoving(false);
      // The transferable carries both the clip item and the selected text, so a target that
      // understands only strings can still take it.
      return DndManager.createTransferable(data, DndManager.FLAVORS, text);
   }

   @Override
   public boolean isDragEnabled() {
      // A read-only viewport disables dragging regardless of the editor's own check.
      if (this.editorHolder.getViewport().isReadOnly()) {
         return false;
      } else {
         return this.context.canStartDrag();
      }
   }

   @Override
   public boolean canDropAt(Point point, Transferable transferable) {
      // Decided only by the global export lock.
      return isTransferBlocked(transferable) ? false : true;
   }

   @Override
   public boolean canDrop(DropTargetDropEvent event) {
      Transferable transferable = event.getTransferable();
      if (isTransferBlocked(transferable)) {
         return false;
      } else {
         DocumentModel document = this.context.getDocument();
         TextEditor sourceEditor = null;
         JComponent source = DndManager.getActiveComponent();
         if (source instanceof TextEditor) {
            sourceEditor = (TextEditor)source;
         }

         // Without a dragOver mark, the drop position falls back to the current selection start.
         if (this.dropIndex == 0) {
            this.dropIndex = document.getLayoutCache().insert(this.context.getSelectionStart(), true);
         }

         long dropPos = document.getLayoutCache().getPosition(this.dropIndex);
         if (sourceEditor != null) {
            this.isEmbedded = false;
            this.dropAtEnd = false;
            this.splitDrop = false;
            int selectionType = BorderResolver.getSelectionType(sourceEditor);
            // Selection type 3 decides whether the drop sits at a cell end and whether it crosses
            // into another cell.
            if (selectionType == 3) {
               this.dropAtEnd = CellLocator.isAtCellEnd(sourceEditor, dropPos);
               this.splitDrop = BorderResolver.crossesCell(document, sourceEditor.getSelectionStart(), dropPos);
            }

            // For these cell-selection types, a move within this editor that lands inside any
            // source range, taken as start inclusive and end exclusive, is refused.
            boolean cellSelection = selectionType == 8 || selectionType == 3 || selectionType == 2 || selectionType == 9 || selectionType == 4;
            if (cellSelection) {
               this.isEmbedded = true;
               long[] sourceRanges = ((CaretPainter)sourceEditor.getCaret()).copyRanges();
               long firstStart = sourceRanges[0];
               long firstEnd = sourceRanges[1];

               for(int index = 0; index < sourceRanges.length / 2; ++index) {
                  long rangeStart = sourceRanges[2 * index];
                  long rangeEnd = sourceRanges[2 * index + 1];
                  if (dropPos < rangeEnd && dropPos >= rangeStart && event.getDropAction() == 2 && DndManager.getDropComponent().equals(this.context)) {
                     this.drawIndicator(2, this.lastDragPos);
                     return false;
                  }
               }
            }

            long[] ranges = ((CaretPainter)this.context.getCaret()).copyRanges();
            // Refused when this editor's own ranges do not form a valid selection of their table.
            if (ranges != null && cellSelection && !BorderResolver.isValidSelection(BorderHelper.getTableFor(document, ranges), ranges)) {
               this.drawIndicator(2, this.lastDragPos);
               return false;
            } else {
               if (BorderResolver.isRestricted(this.context, dropPos)) {
                  this.drawIndicator(2, this.lastDragPos);
                  return false;
               } else {
                  ShapeNode table = TableHelper.getTableAt(dropPos, document);
                  PageLayout cell = null;
                  if (table != null) {
                     cell = table.getCellAtOffset(dropPos, document);
                  }

                  // A non-editable position is still allowed for cell selections or when it lies
                  // in the last table cell.
                  if (!this.context.canEdit(dropPos, 0L) && !cellSelection && (cell == null || !cell.isLast())) {
                     this.drawIndicator(2, this.lastDragPos);
                     return false;
                  } else {
                     try {
                        // Data without the clip flavor, data that is not TransferData, and read
                        // failures are all accepted; only a clip that PasteLinkUtil blocks at the
                        // drop position is refused.
                        if (!transferable.isDataFlavorSupported(DndManager.CLIP_FLAVOR)) {
                           return true;
                        } else {
                           Object data = transferable.getTransferData(DndManager.CLIP_FLAVOR);
                           if (!(data instanceof TransferData)) {
                              return true;
                           } else {
                              ClipItem item = ((TransferData)data).getClipItem();
                              if (!PasteLinkUtil.isPasteBlocked(this.context, item, dropPos, dropPos)) {
                                 return true;
                              } else {
                                 this.drawIndicator(2, this.lastDragPos);
                                 return false;
                              }
                           }
                        }
                     } catch (Exception ex) {
                        return true;
                     }
                  }
               }
            }
         } else {
            return true;
         }
      }
   }

   @Override
   public boolean handleDrop(DropTargetDropEvent event) {
      return true;
   }

   @Override
   public boolean isDragging() {
      return true;
   }

   @Override
   public Insets getDragInsets() {
      int width = this.context.getWidth();
      int height = this.context.getHeight();
      Rectangle visibleRect = this.context.getVisibleRect();
      int top = visibleRect.y + SCROLL_MARGIN;
      int left = visibleRect.x + SCROLL_MARGIN;
      int bottom = height - visibleRect.y - visibleRect.height + SCROLL_MARGIN;
      int right = width - visibleRect.x - visibleRect.width + SCROLL_MARGIN;
      this.autoScrollInsets.set(top, left, bottom, right);
      return this.autoScrollInsets;
   }

   @Override
   public int getDragAction() {
      return 5;
   }

   private boolean isDndBlocked() {
      return DndManager.getExportLocked();
   }

   /**
    * Depends only on the global export lock; the transferable is not examined.
    */
   public static boolean isTransferBlocked(Transferable transferable) {
      return DndManager.getExportLocked();
   }

   // scrolls the editor while the drag is near the edge of the visible area
   @Override
   public void setDragPoint(Point point) {
      // Area types 12, 13 and 14 never autoscroll.
      int areaType = this.context.getAreaType();
      if (areaType != 13 && areaType != 14 && areaType != 12) {
         int dx = 0;
         int dy = 0;
         Rectangle visibleRect = this.context.getVisibleRect();
         // Each axis scrolls by the margin when the point is within 20 pixels of an edge. For
         // example, with a visible x of 0 and width 500, x = 490 is past 480, so dx = 20.
         if (point.x < visibleRect.x + SCROLL_MARGIN) {
            dx = -SCROLL_MARGIN;
         } else if (point.x > visibleRect.x + visibleRect.width - SCROLL_MARGIN) {
            dx = SCROLL_MARGIN;
         }

         if (point.y < visibleRect.y + SCROLL_MARGIN) {
            dy = -SCROLL_MARGIN;
         } else if (point.y > visibleRect.y + visibleRect.height - SCROLL_MARGIN) {
            dy = SCROLL_MARGIN;
         }

         this.context.scrollBy(dx, dy);
      }
   }

   @Override
   public Rectangle getDragBounds() {
      return new Rectangle(0, 0, this.context.getWidth(), this.context.getHeight());
   }

   // kind 1 draws the drop caret at pos, kind 2 erases it; drawn in XOR mode
   private void drawIndicator(int kind, long pos) {
      DocumentModel document = this.context.getDocument();
      int previousKind = this.indicatorState;
      // Nothing to do for kind 0, or for an erase request when no caret is drawn.
      if (kind == 0 || previousKind == 0 && kind == 2) {
         return;
      }

      TextEditor editor = this.context;
      Rectangle previousBounds = this.indicatorBounds;
      Rectangle bounds = null;
      int slant = 0;
      boolean horizontalText = true;
      CellFormat format = document.getEditor();
      // Bounds are computed only when drawing; an erase leaves bounds null, so it only repaints
      // the old area.
      if (kind == 1) {
         if (pos != -1L) {
            try {
               TextRun paragraph = document.getParagraphElement(pos);
               if (paragraph != null) {
                  int direction = format.getWritingMode(paragraph);
                  ShapeNode table = TableHelper.findTableContaining(document, pos);
                  if (table != null) {
                     direction = table.getCellAtOffset(pos, document).getFormat().getTextDirection();
                  }

                  // Text is treated as vertical when the paragraph or cell direction is neither 0
                  // nor 4 and the document type is neither 8 nor 11.
                  if (direction != 0 && direction != 4 && document.getDocType() != 8 && document.getDocType() != 11) {
                     horizontalText = false;
                  } else {
                     horizontalText = true;
                  }

                  boolean forwardBias = EditorHelper.isForwardBias(editor, pos);
                  bounds = editor.getEditorUI().modelToView(pos, forwardBias);
                  Font font = this.context.getFontResolver().getFontAt(pos, forwardBias, this.dashPattern);
                  if (bounds != null && font != null) {
                     FontMetrics metrics = editor.getGraphics().getFontMetrics(font);
                     float zoom = editor.getZoom();
                     // Caret length is the font line height scaled by zoom. For example, ascent
                     // 12, descent 3, leading 1 at zoom 1.5 gives 24, and the getFontAt offset
                     // shifts the caret along the line.
                     int lineHeight = (int)((float)(metrics.getAscent() + metrics.getDescent() + metrics.getLeading()) * zoom);
                     this.dashPattern[0] *= zoom;
                     if (horizontalText) {
                        bounds.y = (int)((float)bounds.y + this.dashPattern[0]);
                        bounds.height = lineHeight;
                     } else {
                        bounds.x = (int)((float)bounds.x + this.dashPattern[0]);
                        bounds.width = lineHeight;
                     }
                  }
               }
            } catch (Exception ex) {
            }
         }

         // Skips the redraw when the caret would land on the rectangle already drawn.
         if (bounds == null || previousKind == kind && bounds.equals(previousBounds)) {
            return;
         }
      }

      // slant the caret when the attributes at the drop position ask for it
      if (format.isItalic(this.context.getDocument().getAttributesAt(document.getLayoutCache().getPosition(this.dropIndex))) && bounds != null) {
         slant = (int)(horizontalText ? (double)bounds.height * Math.tan(0.16) : (double)bounds.width * Math.tan(0.16));
      }

      Graphics2D graphics = (Graphics2D)editor.getGraphics();
      if (graphics == null) {
         return;
      }

      Stroke oldStroke = graphics.getStroke();
      if (this.indicatorStroke == null) {
         float[] dash = new float[]{1.0F, 1.0F};
         // A 2-pixel stroke with butt caps, round joins and a dash of one pixel on, one off.
         this.indicatorStroke = new BasicStroke(2.0F, 0, 1, 10.0F, dash, 0.0F);
      }

      graphics.setStroke(this.indicatorStroke);
      // XOR drawing makes the caret visible on any background; the old one is removed by
      // repainting its area, not by drawing it again.
      graphics.setXORMode(Color.white);
      if (previousKind != 0 && previousBounds != null) {
         int x = previousBounds.x;
         int y = previousBounds.y;
         int height = previousBounds.height;
         if (previousKind > 0) {
            if (horizontalText) {
               // The repaint area is padded by 2 pixels and widened by the stored slant so a
               // slanted caret is fully covered.
               this.context.repaint(x - 2 - this.indicatorInset / 2, y - 2, 4 + this.indicatorInset, height + 1);
            } else {
               this.context.repaint(x - 2, y - 2 - this.indicatorInset / 2, previousBounds.width + 1, 4 + this.indicatorInset);
            }
         } else {
            this.context.repaint(x - 1, y - 1, previousBounds.width + 2, height + 2);
         }

         this.indicatorState = 0;
      }

      if (bounds != null) {
         if (kind > 0) {
            if (horizontalText) {
               graphics.drawLine(bounds.x + slant / 2, bounds.y, bounds.x - slant / 2, bounds.y + bounds.height - 1);
            } else {
               graphics.drawLine(bounds.x, bounds.y - slant / 2, bounds.x + bounds.width - 1, bounds.y + slant / 2);
            }
         } else {
            graphics.draw(bounds);
         }

         // Records what is now on screen for the next erase or equality check.
         this.indicatorBounds.setBounds(bounds);
         this.indicatorInset = slant;
         this.indicatorState = kind;
      }

      // Restores the graphics state so later painting is not done in XOR mode.
      graphics.setPaintMode();
      graphics.setStroke(oldStroke);
   }

   @Override
   public void clearDrag() {
      DocumentModel document = this.context.getDocument();
      long start = document.getLayoutCache().getPosition(this.startPos);
      long end = document.getLayoutCache().getPosition(this.endPos);
      ISolidObject editedObject = null;
      if (EditorHelper.getEditingData(this.editorHolder) != null) {
         editedObject = EditorHelper.getEditingData(this.editorHolder).getSolidObject();
      }

      if (this.editorHolder.getMediator().getView().getEditObject() == editedObject) {
         Object cleared = null;
      }

      int mode = 0;
      long offset = 0L;
      // When this editor is the drop target and the source edits another document root, the range
      // becomes the current selection. It collapses to the last drag position when the selection's
      // section start differs from the section end at that position.
      if (DndManager.getDropComponent() == this.context) {
         if (DndManager.getActiveComponent() instanceof TextEditor) {
            if (((TextEditor)DndManager.getActiveComponent()).getDocument().getRoot() != document.getRoot()) {
               start = this.context.getSelectionStart();
               end = this.context.getSelectionEnd();
               if (document.getSectionStart(start) != document.getSectionEnd(this.lastDragPos)) {
                  start = this.lastDragPos;
                  end = this.lastDragPos;
               }
            }
         } else {
            start = this.context.getSelectionStart();
            end = this.context.getSelectionEnd();
         }
      }

      // For a target sharing this document, the target's own DropHandler mark is read and passed
      // to adjustSlideEnd with false; the cast needs the target's drop handler to be a
      // DropHandler.
      if (DndManager.getDropComponent() instanceof TextEditor) {
         TextEditor targetEditor = (TextEditor)DndManager.getDropComponent();
         if (targetEditor.getDocument().getRoot() == document.getRoot()) {
            int sameDocument = 1;
            DropHandler targetHandler = (DropHandler)targetEditor.getDropHandler();
            long targetPos = targetEditor.getDocument().getLayoutCache().getPosition(targetHandler.dropIndex);
            AttrApplier.adjustSlideEnd(this.editorHolder, this.context, targetPos, false);
         }
      }

      ShapeEditCommand command = new ShapeEditCommand(this.editorHolder, this.context, start, end, this.savedFlag, this.savedRange, this.savedAux, this.savedMode, editedObject, this.savedState);
      this.context.addEdit(command, null);
      // Saved state is reset so a later drag does not reuse it; savedFlag is left as is.
      this.savedRange = null;
      this.savedAux = null;
      this.savedMode = -1;
      this.savedState = -1;
   }

   @Override
   public void resetDrag() {
      // Uses the same edit name as the move case in setDragAction.
      this.context.setEditName("\u62d6\u653e");
   }

   public void refreshEditor() {
      // Only an UndoManager2 is committed.
      if (this.context != null && this.context.getUndoManager() != null && this.context.getUndoManager() instanceof UndoManager2) {
         this.context.getUndoManager().commit();
      }

   }

   @Override
   public void setDragAction(int action) {
      // The last undo entry captures its state, if it is a ShapeEditCommand, before the edit name
      // is chosen from the drop action.
      ActionList lastEdit = this.context.getUndoManager().getLastEdit();
      if (lastEdit instanceof ShapeEditCommand) {
         ((ShapeEditCommand)lastEdit).captureState();
      }

      if (action == 2) {
         this.context.setEditName("\u62d6\u653e");
      } else if (action == 1) {
         this.context.setEditName("\u590d\u5236");
      } else if (action == 1073741824) {
         this.context.setEditName("\u94fe\u63a5");
      }

   }

   @Override
   public boolean canDrop(DragDropHandler source, DragDropHandler target) {
      // Allowed only when the source is a text editor working on a different document root.
      if (source.getComponent() instanceof TextEditor) {
         if (((TextEditor)source.getComponent()).getDocument().getRoot() != this.context.getDocument().getRoot()) {
            return true;
         }
      }

      return false;
   }

   @Override
   public void onDragEnd(DragSourceDropEvent event) {
      super.onDragEnd(event);
      this.context.setDragging(false);
      this.editorHolder.getMediator().getView().setDndDragging(false);
      this.context.getPane().getDragStatus().setActive(false);
      this.context.getPane().getDragStatus().setCopying(false);
      // All three marks are released, and dropIndex returns to 0 so the next drag inserts a fresh
      // drop mark.
      this.context.getDocument().getLayoutCache().removeMark(this.startPos);
      this.context.getDocument().getLayoutCache().removeMark(this.endPos);
      this.context.getDocument().getLayoutCache().removeMark(this.dropIndex);
      this.dropIndex = 0;
   }

   @Override
   public JComponent getComponent() {
      return this.context;
   }

   @Override
   public void clearState() {
      this.context = null;
      this.editorHolder = null;
      this.indicatorStroke = null;
      this.dashPattern = null;
      if (this.dndManager != null) {
         this.dndManager.dispose();
         this.dndManager = null;
      }

   }

   @Override
   public boolean importItem(int type, Object value, DropTargetDropEvent event) {
      // Only text items are handled; a null text is still reported as handled.
      if (type == TYPE_TEXT) {
         String text = (String)value;
         if (text != null) {
            SelectionUtil.pasteText(text, this.context);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Captures caret and selection state for the undo command built in clearDrag. The range copy is
    * taken only when the layer reports a nonzero range count; otherwise the previous value is
    * kept. The mode is -1 when there is no table selection.
    */
   private void saveSelection() {
      if (this.context != null) {
         CaretState caret = this.context.getCaret();
         if (caret != null) {
            SelectionLayer layer = this.context.getSelectionLayer();
            long[] ranges = null;
            if (layer != null) {
               ranges = layer.getRanges();
            }

            if (ranges != null && ranges[0] != 0L) {
               this.savedRange = (long[])ranges.clone();
            }

            this.savedFlag = caret.isVisibleFlag();
            this.savedAux = ((CaretPainter)caret).getRowRanges();
            this.savedMode = this.context.getTableSelection() != null ? this.context.getTableSelection().getMode() : -1;
            this.savedState = this.context.getAreaType();
         }

      }
   }

}
