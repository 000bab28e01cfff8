/*
 * Turns Insert-menu commands into actions on the active text editor, either directly or through
 * modal dialogs. perform maps each command id, with its option, sub-command, menu item and state,
 * to a handler. Many handlers pack a Vector or List with values at fixed indices and open a dialog
 * that receives this handler as its callback. The dialog then calls execute with a dialog id and
 * an action code, and execute routes each pair to an operation on the editor's controller,
 * sometimes recording it for replay. Every handler asks EditorHelper for the active editor anew
 * and reads the application context held in the inherited mainControl field; the static
 * selectedIndex is the only state this class declares.
 */
package app.ui.menu2;

import app.attrs.BitMaskUtil;
import emo.chart.control.ChartControl;
import game.commonkit.ChartUtils;
import game.commonkit.ClipArtDialogHelper;
import game.commonkit.ColorUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.TextFontHelper;
import emo.commonkit.image.ImageUtils;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsConfig;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.text.table.CaptionConstants;
import app.chart.data.ChartObject;
import doc.edit.ShapeEditor;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.api.control.DocumentController;
import emo.file.print.DocumentHandle;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.render3.BarcodeData;
import app.data.file.FilePathUtil;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.HyperlinkDialog;
import app.about.AudioRecordDialog;
import app.autofill.EditorDialog;
import app.datetime.DateTimeDialog;
import app.dialogs.document.DocumentInfoDialog;
import app.dialogs.document.DocumentOptionDialog;
import app.document.upstream.OfficialDocDialog;
import app.document.upstream.SendDocumentDialog;
import app.document.upstream.UpstreamDocDialog;
import app.dialogs.format.EntryListDialog;
import app.datetime.format.FormatSettings;
import app.symbol.LabelIcon;
import app.symbol.SymbolDialog2;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.object.SolidObjectHelper;
import app.doc.base.autotext.AutoTextStore;
import app.fields.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.form.check.FormFieldCheck;
import app.format2.TableSpec;
import app.chart.style2.BookmarkEntry;
import app.chart.style2.NumberingStyle;
import app.clipboard.SelectionEvent;
import app.graphics.SolidView;
import app.shape.edit.DataSwapEdit;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeUtils;
import app.shape.menu.InsertMenuActions;
import sheet.edit.ActionList;
import app.border2.TableHelper;
import app.table.util.TableUtil;
import app.bookmark.BookmarkDialog;
import app.caption.dialog.CaptionDialog;
import app.fontpreview.InsertCrossRefDialog;
import app.field.dialog.FieldDialog;
import app.ui.dialog.field.FieldOptionsDialog;
import app.ui.dialog.form.FormatDialog;
import app.ui.dialog.form.StyleDialog;
import app.index.dialog.IndexDialog;
import app.index.dialog.IndexEntryDialog;
import app.ui.dialog.layout.LayoutDialog;
import app.ui.dialog.list.ListDialog;
import numbering.dialog.NumberingDialog;
import app.ui.dialog.section.SectionDialog;
import app.ui.dialog.table.TableDialog;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.FormatController;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.text.layout3.LayoutUtils;
import app.doc.layout.DocumentHelper2;
import app.ui.model.catalog.CatalogTemplate;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ShapeElement;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SelectionGuard;
import app.cover.CoverPageHelper;
import app.writer.crossref.CrossRefHandler;
import app.ui.model.entry.EntryCollection;
import app.fields.FieldManager;
import app.index.edit.IndexEditor;
import app.index.edit.TocBuilder;
import app.hyperlink.LinkController;
import app.ui.model.mark.Bookmark;
import app.mark.BookmarkManager;
import app.ui.model.paragraph.ParagraphUtil;
import app.ui.model.permission.EditPermission;
import app.ui.model.range.ContentRangeCheck;
import app.barcode.OleObjectEditor;
import app.barcode.ShapeLayoutUtil;
import app.barcode.SolidObjectModel;
import app.ui.model.shape.WpShapeMediator;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.ui.support.data.DialogDataUtil;
import app.ui.view.ItemStyle;
import app.comment.StyleItem;
import app.ui.view.StyleItemLookup;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Serves as both the menu action handler and the DocumentController callback for the dialogs it
 * opens, which is why most dialogs are constructed with this as an argument and later report back
 * through execute or doSpecial.
 */
public class InsertMenuHandler extends InsertMenuActions implements DocumentController {
   /**
    * Static, so every instance and every caller of getSelectedIndex sees the index last passed to
    * applyIndex, whichever handler instance stored it.
    */
   private static int selectedIndex;

   /**
    * The no-argument form does not set mainControl itself, and almost every method here
    * dereferences it.
    */
   public InsertMenuHandler() {
   }

   /**
    * Stores the application context that every handler uses to reach the frame, the active editor,
    * the shape mediator and the action manager.
    */
   public InsertMenuHandler(AppContext2 mainControl) {
      this.mainControl = mainControl;
   }

   /**
    * The index is stored before SelectionUtil applies it, so getSelectedIndex already returns the
    * new value while the apply call runs; this handler and the editor's shape mediator are passed
    * along with it.
    */
   public void applyIndex(TextEditor editor, int index) {
      selectedIndex = index;
      SelectionUtil.applyStyleIndex(this.mainControl, editor, index, this, editor.getShapeMediator());
   }

   /**
    * Returns the last index given to applyIndex, or 0 if applyIndex has never run in this class
    * loader.
    */
   public static int getSelectedIndex() {
      return selectedIndex;
   }

   /**
    * Removes a hyperlink from a single selected drawing object when the view is not in text
    * editing, or when the first selected object is a comment object. In every other case,
    * including zero or several targets or a target without a link, it falls through to the
    * controller's text-level removal at the end.
    */
   public void removeHyperlink(TextEditor editor) {
      IShapeMediator mediator = editor.getShapeMediator();
      ISolidObject[] objects = ShapeObjectUtils.filterObjects(editor.getShapeMediator().getSelectedObjects());
      // The null check on objects comes first so objects[0] is read only when filtering left
      // something; a non-editing view takes this branch even when nothing is selected.
      if (!mediator.getView().isEditing() || objects != null && SolidObjectHelper.isCommentObject(objects[0])) {
         // Re-reads the selection with comments included, using the same flag value 2 that the
         // snapshot below is given.
         ISolidObject[] targets = ShapeObjectUtils.filterObjects(mediator.getSelectedObjectsAndComment(2));
         // Only exactly one target is handled at object level; with two or more the code drops to
         // the text-level removal.
         if (targets != null && targets.length == 1) {
            // The snapshot has to be taken before the link pointer is cleared, because the
            // undoable edit fired below carries it as the state to restore.
            ShapeSnapshot snapshot = new ShapeSnapshot(mediator, targets, 2);
            // A null link means the object has no hyperlink, so the text-level removal runs
            // instead.
            if ((BorderState)targets[0].getHyperLinkByPointer() != null) {
               // Pointer -1 detaches the hyperlink from the object.
               targets[0].setHyperLinkPointer(-1);
               // A click action attached to the object is also reset to state 0, so it no longer
               // behaves as a link.
               if (targets[0].getActionClickByPointer() != null) {
                  targets[0].getActionClickByPointer().setState(0);
               }

               // The binder id and data of the editor's underlying document are what justSave
               // writes the changed object into.
               DoorData doorData = editor.getDocument().getDocument();
               // Persists the changed object with code 49 and the object's own column number, so
               // the removal is stored in the document and not only in the view.
               targets[0].justSave(doorData.getBinder().getId(), doorData, 49, targets[0].getColumnNumber(), false, -1);
               // Registers the change as one undoable step, labelled with the fixed text shown in
               // the undo list.
               mediator.fireUndoableEditUpdate(snapshot, "删除超链接");
               // A single-selection event for the changed object lets listeners refresh menus and
               // toolbars that depend on whether it has a link.
               mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), targets[0]));
               // Brings the mediator's cached state for this object in line with the new link-free
               // state.
               mediator.synchronizeState(targets[0]);
               // Returning here keeps the text-level removal below from running as well.
               return;
            }
         }
      }

      // Fallback path: text hyperlinks at the selection are removed by the editor's controller.
      editor.getController().removeHyperlink(editor);
   }

   /**
    * Opens the numbering dialog modally; any result it produces comes back to this handler through
    * execute.
    */
   public void showNumberingDialog(TextEditor editor) {
      EditorHelper.resetEditorStatue(editor);
      // Only two of the four reserved slots are filled: index 0 holds 1 and index 1 the numbering
      // at the editor's position.
      Vector values = new Vector(4);
      values.add(new Integer(1));
      values.add(NumberingDialog.getNumbering(editor));
      // The dialog is given the Vector itself, so the index layout here must match what the dialog
      // reads.
      new NumberingDialog(this.mainControl.getFrame(), true, values, this);
   }

   /**
    * Clears any transient editor state first so the caption data read for the dialog reflects the
    * real selection.
    */
   public void showCaptionDialog(TextEditor editor) {
      EditorHelper.resetEditorStatue(editor);
      new CaptionDialog(this.mainControl.getFrame(), true, DialogDataUtil.getCaptionData(editor), this);
   }

   /**
    * Opens the date and time dialog with data DialogDataUtil derives from the current editor
    * state.
    */
   public void showSpecialDialog(TextEditor editor) {
      EditorHelper.resetEditorStatue(editor);
      new DateTimeDialog(this.mainControl.getFrame(), true, DialogDataUtil.getSpecialData(editor), this);
   }

   /**
    * Treats the command string as the name of an autotext entry and inserts it; perform uses this
    * for commands 97 to 99 with the menu event's action command.
    */
   @Override
   public void onCommandText(String command) {
      // The editor is looked up here because this callback does not receive one.
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      // The third argument is true here, while insertAutoText and insertAutoTextAlt pass false
      // when they insert their header and footer entries.
      editor.getController().insertAutoText(editor, command, true);
   }

   /**
    * Opens EditorDialog in mode 2 for the current frame.
    */
   public void showSymbolDialog() {
      new EditorDialog(this.mainControl, this.mainControl.getFrame(), true, 2);
   }

   /**
    * Opens the list dialog only when DialogDataUtil returns list data for the active editor.
    */
   public void showListDialog() {
      List list = DialogDataUtil.getListData(EditorHelper.getActiveEditor(this.mainControl));
      // A null list means nothing applies at the current position, so no dialog appears and
      // nothing else happens.
      if (list != null) {
         new ListDialog(this.mainControl, this.mainControl.getFrame(), true, list, this);
      }

   }

   /**
    * Builds the data for the caption-list dialog. Index 0 and 1 hold the selection start and end,
    * index 2 the caption entry to preselect (or null), index 3 the caption labels, index 4 whether
    * entries are enabled, and index 5 onwards one FormatSettings per entry of the document's entry
    * collection. The entry to preselect comes from the selection or caret, or else is the last
    * entry in the same story type as the selection end.
    */
   public void showTocDialog() {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      DocumentModel document = editor.getDocument();
      // Handler 23 of the document is cast to EntryCollection; every entry and lookup below comes
      // from it.
      EntryCollection collection = (EntryCollection)document.getHandler(23);
      Bookmark[] entries = collection.getItems();
      // A null entry array counts as zero entries, so no per-entry slots are added at the end.
      int count = entries == null ? 0 : entries.length;
      Vector values = new Vector(count + 3);
      // The selection array stores ranges as pairs after a header element, and element 2 is the
      // start of the first range.
      long[] selection = editor.getSelectionData();
      long start = selection[2];
      // The end index is (selection[0] + 1) * 2 - 1, which is the end of the last pair; for
      // example selection[0] = 1 reads element 3 and selection[0] = 2 reads element 5.
      long end = selection[(int)(selection[0] + 1L) * 2 - 1];
      // An empty selection at offset 0 in a story longer than one character may really sit on a
      // selected object; if so, the object's anchor position plus one is used as both start and
      // end.
      if (start == end && start == 0L && document.getAreaLength(start) > 1L) {
         ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
         // Objects of layout type 6 are excluded here and keep the offset-0 selection.
         if (selectedObjects != null && selectedObjects[0].getLayoutType() != 6) {
            start = document.getPosition(selectedObjects[0].getPositionID()) + 1L;
            end = start;
         }
      }

      // add at explicit indices 0 and 1 works only because the Vector is empty at this point.
      values.add(0, new Long(start));
      values.add(1, new Long(end));
      // The story type is taken from the type bits of the selection end, and decides which bucket
      // below supplies the fallback entry.
      int storyType = BitMaskUtil.getTypeBits(editor.getSelectionEnd());
      Vector entriesOfType0 = new Vector();
      Vector entriesOfType4 = new Vector();
      Vector entriesOfType12 = new Vector();
      Vector entriesOfType3 = new Vector();
      Vector entriesOfType5 = new Vector();
      // Entries are sorted into buckets by the story type of their end offset, keeping their
      // document order inside each bucket.
      if (entries != null && entries.length > 0) {
         for(int index = 0; index < entries.length; ++index) {
            Bookmark entry = entries[index];
            int entryType = TextEditUtil.getStoryType(entry.getEnd(document));
            if (entryType == 0) {
               entriesOfType0.add(entry);
            } else if (entryType != 1 && entryType != 2) {
               if (entryType == 3) {
                  entriesOfType3.add(entry);
               } else if (entryType == 4) {
                  entriesOfType4.add(entry);
               } else if (entryType == 5) {
                  entriesOfType5.add(entry);
               }
            } else {
               entriesOfType12.add(entry);
            }
         }
      }

      // With a multi-range selection, the last range decides which entry is current; without one,
      // the caret position does.
      long[] ranges = editor.getSelectionRanges();
      Bookmark current;
      // ranges[0] is the count of pairs, and pair k sits at elements 2k and 2k+1; so ranges[0] = 2
      // reads the last range from elements 4 and 5.
      if (ranges != null && ranges[0] > 0L) {
         int last = (int)ranges[0];
         long rangeStart = ranges[2 * last];
         // An entry spanning exactly the range is preferred; findAt on the range start is the
         // fallback when none matches.
         current = collection.findRange(rangeStart, ranges[2 * last + 1]);
         if (current == null) {
            current = collection.findAt(rangeStart);
         }
      } else {
         // No range selection, so the entry under the caret dot is the current one, if any.
         current = collection.findAt(editor.getCaret().getDot());
      }

      // For each story type, if the matching bucket has entries and no current entry was found,
      // the last entry of that bucket is used. Index 2 then holds a FormatSettings built from that
      // entry, and null when the bucket is empty.
      if (storyType == 0) {
         if (entriesOfType0 != null && entriesOfType0.size() > 0) {
            if (current == null) {
               current = (Bookmark)entriesOfType0.get(entriesOfType0.size() - 1);
            }

            // Name, start and end, label, numbering, separator and text are copied into the
            // FormatSettings, and the same set is used for the per-entry slots further down.
            String name = current.getName();
            long entryStart = current.getStart(document);
            long entryEnd = current.getEnd(document);
            values.add(2, new FormatSettings(name, entryStart, entryEnd, current.getLabel(), current.getNumbering(), current.getSeparator(), current.getText(document)));
         } else {
            values.add(2, null);
         }
      } else if (storyType != 1 && storyType != 2) {
         if (storyType == 3) {
            if (entriesOfType3 != null && entriesOfType3.size() > 0) {
               if (current == null) {
                  current = (Bookmark)entriesOfType3.get(entriesOfType3.size() - 1);
               }

               String name = current.getName();
               long entryStart = current.getStart(document);
               long entryEnd = current.getEnd(document);
               values.add(2, new FormatSettings(name, entryStart, entryEnd, current.getLabel(), current.getNumbering(), current.getSeparator(), current.getText(document)));
            } else {
               values.add(2, null);
            }
         } else if (storyType == 4) {
            if (entriesOfType4 != null && entriesOfType4.size() > 0) {
               if (current == null) {
                  current = (Bookmark)entriesOfType4.get(entriesOfType4.size() - 1);
               }

               String name = current.getName();
               long entryStart = current.getStart(document);
               long entryEnd = current.getEnd(document);
               values.add(2, new FormatSettings(name, entryStart, entryEnd, current.getLabel(), current.getNumbering(), current.getSeparator(), current.getText(document)));
            } else {
               values.add(2, null);
            }
         } else if (storyType == 5) {
            if (entriesOfType5 != null && entriesOfType5.size() > 0) {
               if (current == null) {
                  current = (Bookmark)entriesOfType5.get(entriesOfType5.size() - 1);
               }

               String name = current.getName();
               long entryStart = current.getStart(document);
               long entryEnd = current.getEnd(document);
               values.add(2, new FormatSettings(name, entryStart, entryEnd, current.getLabel(), current.getNumbering(), current.getSeparator(), current.getText(document)));
            } else {
               values.add(2, null);
            }
         }
      } else if (entriesOfType12 != null && entriesOfType12.size() > 0) {
         if (current == null) {
            current = (Bookmark)entriesOfType12.get(entriesOfType12.size() - 1);
         }

         String name = current.getName();
         long entryStart = current.getStart(document);
         long entryEnd = current.getEnd(document);
         values.add(2, new FormatSettings(name, entryStart, entryEnd, current.getLabel(), current.getNumbering(), current.getSeparator(), current.getText(document)));
      } else {
         values.add(2, null);
      }

      // Index 3: the caption labels, read by casting the document's editor to AttrStyleManager and
      // the document itself to CellRef.
      values.add(3, ((AttrStyleManager)document.getEditor()).getCaptionLabels((CellRef)document));
      // Index 4: a global flag from EntryCollection, not tied to this document.
      values.add(4, Boolean.valueOf(EntryCollection.isEnabled()));

      // Index 5 + i holds entry i, so the dialog can map a list row straight back to the entry
      // array order.
      for(int index = 0; index < count; ++index) {
         values.add(index + 5, new FormatSettings(entries[index].getName(), entries[index].getStart(document), entries[index].getEnd(document), entries[index].getLabel(), entries[index].getNumbering(), entries[index].getSeparator(), entries[index].getText(document)));
      }

      // The dialog is modal and reports its actions back through execute under dialog id 75.
      new EntryListDialog(this.mainControl.getFrame(), true, values, this);
      // The caret blink is switched off once the dialog call has returned.
      editor.getCaret().setBlink(false);
   }

   /**
    * Opens the style dialog with the names of all bookmarks in the document, plus the list passed
    * in; execute calls this for field kind 60.
    */
   public void showStyleDialog(List list) {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      EditorHelper.resetEditorStatue(editor);
      // Handler 0 of the document is the BookmarkManager, the same source used by every bookmark
      // lookup in this class.
      Bookmark[] bookmarks = ((BookmarkManager)editor.getDocument().getHandler(0)).getBookmarks();
      if (bookmarks != null) {
         int length = bookmarks.length;
         String[] names = new String[length];

         for(int index = 0; index < length; ++index) {
            names[index] = bookmarks[index].getName();
         }

         new StyleDialog(this.mainControl.getFrame(), true, this, names, list);
         return;
      }

      // With no bookmarks the dialog still gets a one-element array holding an empty string rather
      // than null.
      new StyleDialog(this.mainControl.getFrame(), true, this, new String[]{""}, list);
   }

   /**
    * Opens the bookmark dialog with the data from collectBookmarkData and the editor type.
    */
   public void showDataDialog(TextEditor editor) {
      // collectBookmarkData fetches the active editor itself, so it may work on a different editor
      // than the one passed in.
      Vector values = this.collectBookmarkData();
      // With a null editor, dialog mode is taken as off.
      boolean dialogMode = editor != null ? EditorHelper.isDialogMode(editor.getEditorType()) : false;

      // The dialog-mode flag is set only for the lifetime of the modal dialog.
      try {
         if (dialogMode) {
            ((DocumentPane)editor).setDialogMode(true);
         }

         // The dialog reports add, delete and go-to actions back through execute under dialog id
         // 12.
         new BookmarkDialog(this.mainControl.getFrame(), true, values, this, editor.getEditorType());
      } catch (Exception e) {
      } finally {
         // The finally block turns dialog mode off again even when building the dialog throws.
         if (dialogMode) {
            ((DocumentPane)editor).setDialogMode(false);
         }

      }

      // The caret blink is stopped after the dialog call returns, as in showTocDialog.
      editor.getCaret().setBlink(false);
   }

   /**
    * Collects the bookmark dialog's data. Index 0 and 1 hold the effective start and end, index 2
    * the bookmark to preselect (or null), index 3 the story type, and indices 4 to 9 lists of
    * BookmarkEntry for story types 0, 1 and 2 together, 3, 4, 5 and 6. The range starts from the
    * text selection but is replaced or widened when drawing objects are selected, so a bookmark
    * can be put around them.
    */
   public Vector collectBookmarkData() {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      EditorHelper.resetEditorStatue(editor);
      DocumentModel document = editor.getDocument();
      // All bookmarks, as well as the find and findAt lookups further down, come from this one
      // manager.
      BookmarkManager manager = (BookmarkManager)document.getHandler(0);
      Bookmark[] bookmarks = manager.getBookmarks();
      // Only used to size the Vector; the bucket loop checks for null itself.
      int count = bookmarks == null ? 0 : bookmarks.length;
      Vector values = new Vector(count + 3);
      // Same pair layout as in showTocDialog: start from element 2, end from the last pair's end
      // element.
      long[] selection = editor.getSelectionData();
      long start = selection[2];
      long end = selection[(int)(selection[0] + 1L) * 2 - 1];
      // The first selected object, if any, is kept because the story-type check further down uses
      // its position.
      ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
      ISolidObject object = selectedObjects != null ? selectedObjects[0] : null;
      // Without selected objects, the plain text selection is used unchanged.
      if (selectedObjects != null) {
         // For a JalsaLio part, other than object type 21, the offset of its parent object is
         // used. The range is widened to one character so that the bookmark covers the anchor.
         if (selectedObjects != null && selectedObjects[0].isJalsaLio()) {
            if (selectedObjects[0].getObjectType() != 21) {
               Object parentObject = selectedObjects[0].getParentObject();
               if (parentObject != null) {
                  start = SolidObjectHelper.getOffset(editor.getDocument(), (ISolidObject)parentObject);
                  end = start + 1L;
               }
            } else {
               start = SolidObjectHelper.getOffset(editor.getDocument(), selectedObjects[0]);
               end = start + 1L;
            }

            document = editor.getDocument();
         } else {
            // With exactly one object, its content is looked at; a group counts only when it has
            // exactly one child, whose content is used instead.
            SolidContentInterface content = null;
            // Content remains null for a group with zero or several children, so the range stays
            // as selected.
            if (selectedObjects.length == 1) {
               if (object.isGroup()) {
                  ISolidObject[] children = ShapeUtils.getGroupChildren(object);
                  if (children != null && children.length == 1) {
                     content = children[0].getDataByPointer();
                  }
               } else {
                  content = object.getDataByPointer();
               }

               // A text box that is not being edited supplies its own start and end offsets; an
               // offset of -1 means it has none, and the selection is then kept.
               if (content instanceof TextContent) {
                  TextContent textContent = (TextContent)content;
                  if (!textContent.isEditing()) {
                     long contentStart = textContent.getStartOffset();
                     if (contentStart != -1L) {
                        start = contentStart;
                        end = textContent.getEndOffset();
                     }
                  }
               }
            } else if (selectedObjects.length > 1) {
               // Stays 1 unless an anchor is used, and decides whether the end is moved one past
               // the last anchor so that anchor is inside the range.
               int extendEnd = 1;

               for(int index = 0; index < selectedObjects.length; ++index) {
                  // An offset of -1 marks an object with no position of its own, for which its
                  // anchor object's position is used.
                  long offset = document.getPosition(selectedObjects[index].getPositionID());
                  if (offset == -1L) {
                     ISolidObject anchor = ShapeObjectUtils.getAnchorObject(selectedObjects[index]);
                     if (anchor != null) {
                        long anchorOffset = document.getPosition(anchor.getPositionID());
                        start = Math.min(start, anchorOffset);
                        end = Math.max(end, anchorOffset);
                        // Once an anchor offset is used, the loop stops and the end is not
                        // extended.
                        extendEnd = 0;
                        break;
                     }
                  } else {
                     start = Math.min(start, offset);
                     end = Math.max(end, offset);
                  }
               }

               // Example: selection 12 to 12, objects at offsets 10 and 14 gives start 10 and end
               // 14, then 15 after this step, so both anchors lie inside.
               if (extendEnd != 0) {
                  ++end;
               }
            }
         }
      }

      // Elements 0 and 1 go in first, so the plain add calls further down land at index 2.
      values.add(0, new Long(start));
      values.add(1, new Long(end));
      // The story type is taken from the start offset here, while showTocDialog uses the selection
      // end.
      int storyType = BitMaskUtil.getTypeBits(start);
      // A story-5 selection whose selected object itself sits at a position with non-zero type
      // bits is moved into the separate type 6.
      if (storyType == 5 && object != null && BitMaskUtil.getTypeBits(document.getPosition(object.getPositionID())) != 0) {
         storyType = 6;
      }

      // Each list gets BookmarkEntry objects in bookmark order; lists stay empty rather than null,
      // so indices 4 to 9 are always lists.
      ArrayList entriesOfType0 = new ArrayList();
      ArrayList entriesOfType12 = new ArrayList();
      ArrayList entriesOfType3 = new ArrayList();
      ArrayList entriesOfType4 = new ArrayList();
      ArrayList entriesOfType5 = new ArrayList();
      ArrayList entriesOfType6 = new ArrayList();
      if (bookmarks != null && bookmarks.length > 0) {
         for(int index = 0; index < bookmarks.length; ++index) {
            Bookmark bookmark = bookmarks[index];
            long bookmarkEnd = bookmark.getEnd(document);
            long bookmarkStart = bookmark.getStart(document);
            // The bucket is chosen by the type bits of the bookmark's end offset, the entry type
            // recorded in each BookmarkEntry.
            int entryType = BitMaskUtil.getTypeBits(bookmarkEnd);
            if (entryType == 0) {
               entriesOfType0.add(new BookmarkEntry(bookmark.getName(), bookmarkStart, bookmarkEnd, bookmark.getType(), entryType));
            } else if (entryType != 1 && entryType != 2) {
               if (entryType == 3) {
                  entriesOfType3.add(new BookmarkEntry(bookmark.getName(), bookmarkStart, bookmarkEnd, bookmark.getType(), entryType));
               } else if (entryType == 4) {
                  entriesOfType4.add(new BookmarkEntry(bookmark.getName(), bookmarkStart, bookmarkEnd, bookmark.getType(), entryType));
               } else if (entryType == 5) {
                  // For story-5 bookmarks the object found at the bookmark start decides the list;
                  // a bookmark with no object there is left out of every list.
                  ISolidObject holder = SolidObjectHelper.getObjectAt(document, bookmarkStart);
                  if (holder != null) {
                     // An object placed at type bits 0 keeps the bookmark in list 5; any other
                     // placement moves it to list 6 with its entry type rewritten to 6, matching
                     // how the selection's type is raised above.
                     if (BitMaskUtil.getTypeBits(document.getPosition(holder.getPositionID())) == 0) {
                        entriesOfType5.add(new BookmarkEntry(bookmark.getName(), bookmarkStart, bookmarkEnd, bookmark.getType(), entryType));
                     } else {
                        entriesOfType6.add(new BookmarkEntry(bookmark.getName(), bookmarkStart, bookmarkEnd, bookmark.getType(), 6));
                     }
                  }
               }
            } else {
               entriesOfType12.add(new BookmarkEntry(bookmark.getName(), bookmarkStart, bookmarkEnd, bookmark.getType(), entryType));
            }
         }
      }

      // The current bookmark is looked up the same way as the current entry in showTocDialog, from
      // the last selected range or else the caret.
      long[] ranges = editor.getSelectionRanges();
      Bookmark current;
      if (ranges != null && ranges[0] > 0L) {
         int last = (int)ranges[0];
         long rangeStart = ranges[2 * last];
         current = manager.find(rangeStart, ranges[2 * last + 1]);
         if (current == null) {
            current = manager.findAt(rangeStart);
         }
      } else {
         current = manager.findAt(editor.getCaret().getDot());
      }

      // For the story type of the selection, index 2 gets the current bookmark or, if none was
      // found, the last entry of the matching list; it gets null when that list is empty or the
      // type has no list.
      if (storyType == 0) {
         int size = entriesOfType0.size();
         if (size > 0) {
            if (current == null) {
               // Plain add appends at index 2 because the Vector holds exactly two elements here.
               values.add(entriesOfType0.get(size - 1));
            } else {
               values.add(2, new BookmarkEntry(current.getName(), current.getStart(document), current.getEnd(document), current.getType(), storyType));
            }
         } else {
            values.add(2, null);
         }
      } else if (storyType != 1 && storyType != 2) {
         if (storyType == 3) {
            int size = entriesOfType3.size();
            if (size > 0) {
               if (current == null) {
                  values.add(entriesOfType3.get(size - 1));
               } else {
                  values.add(2, new BookmarkEntry(current.getName(), current.getStart(document), current.getEnd(document), current.getType(), storyType));
               }
            } else {
               values.add(2, null);
            }
         } else if (storyType == 4) {
            int size = entriesOfType4.size();
            if (size > 0) {
               if (current == null) {
                  values.add(entriesOfType4.get(size - 1));
               } else {
                  values.add(2, new BookmarkEntry(current.getName(), current.getStart(document), current.getEnd(document), current.getType(), storyType));
               }
            } else {
               values.add(2, null);
            }
         } else if (storyType == 5) {
            int size = entriesOfType5.size();
            if (size > 0) {
               if (current == null) {
                  values.add(entriesOfType5.get(size - 1));
               } else {
                  values.add(2, new BookmarkEntry(current.getName(), current.getStart(document), current.getEnd(document), current.getType(), storyType));
               }
            } else {
               values.add(2, null);
            }
         } else if (storyType == 6) {
            int size = entriesOfType6.size();
            if (size > 0) {
               if (current == null) {
                  values.add(entriesOfType6.get(size - 1));
               } else {
                  values.add(2, new BookmarkEntry(current.getName(), current.getStart(document), current.getEnd(document), current.getType(), storyType));
               }
            } else {
               values.add(2, null);
            }
         } else {
            values.add(2, null);
         }
      } else {
         int size = entriesOfType12.size();
         if (size > 0) {
            if (current == null) {
               values.add(entriesOfType12.get(size - 1));
            } else {
               values.add(2, new BookmarkEntry(current.getName(), current.getStart(document), current.getEnd(document), current.getType(), storyType));
            }
         } else {
            values.add(2, null);
         }
      }

      // Indices 3 to 9 are fixed, and the dialog reads the story type and the lists by these
      // positions.
      values.add(3, Integer.valueOf(storyType));
      values.add(4, entriesOfType0);
      values.add(5, entriesOfType12);
      values.add(6, entriesOfType3);
      values.add(7, entriesOfType4);
      values.add(8, entriesOfType5);
      values.add(9, entriesOfType6);
      return values;
   }

   /**
    * Inserts a text (type 1), check box (type 2) or drop-down (type 3) form field at the
    * selection. Its bookmark name is a fixed two-character prefix followed by one more than the
    * highest number used by existing bookmarks with that prefix.
    */
   public void insertFormField(int type) {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      EditorHelper.resetEditorStatue(editor);
      DocumentModel document = editor.getDocument();
      int fieldType = 0;
      String fieldCode = null;
      Vector values = new Vector();
      Bookmark[] bookmarks = ((BookmarkManager)document.getHandler(0)).getBookmarks();
      // One running maximum per field type, though only the one matching type is updated.
      int maxText = 0;
      int maxCheckBox = 0;
      int maxDropDown = 0;
      // Starts at "1", so the first field of a type is numbered 1 when no matching bookmark
      // exists.
      String suffix = String.valueOf(1);
      if (bookmarks != null) {
         // number is declared outside the loop, so a bookmark name of two characters or fewer
         // keeps the number parsed for the previous bookmark.
         int number = 1;

         // Example: for type 1 with text-prefix bookmarks numbered 1 and 3, the maximum ends at 3
         // and the suffix becomes "4".
         for(Bookmark bookmark : bookmarks) {
            String name = bookmark.getName();
            // Characters from index 2 onward are parsed because each prefix is two characters
            // long.
            if (name != null && name.length() > 2) {
               String digits = name.substring(2);

               try {
                  // A tail that is not an integer counts as 1.
                  number = Integer.parseInt(digits);
               } catch (NumberFormatException e) {
                  number = 1;
               }
            }

            // Only names with the prefix for the requested type feed the maximum; other bookmarks
            // are skipped for this purpose.
            if (type == 1 && name.startsWith("文字")) {
               maxText = maxText > number ? maxText : number;
               suffix = String.valueOf(maxText + 1);
            } else if (type == 2 && name.startsWith("选中")) {
               maxCheckBox = maxCheckBox > number ? maxCheckBox : number;
               suffix = String.valueOf(maxCheckBox + 1);
            } else if (type == 3 && name.startsWith("下拉")) {
               maxDropDown = maxDropDown > number ? maxDropDown : number;
               suffix = String.valueOf(maxDropDown + 1);
            }
         }
      }

      // Each type has its own slot layout: index 0 is the field type code and index 1 the field
      // keyword, and the generated name sits at index 6 for text, 5 for check box and 3 for
      // drop-down.
      if (type == 1) {
         // Codes 131, 132 and 133 are the same field types that dialogs 125 to 127 pass back
         // through execute.
         fieldType = 131;
         fieldCode = "FORMTEXT";
         String fieldName = new StringBuilder("文字").append(suffix).toString();
         values.add(0, Integer.valueOf(fieldType));
         values.add(1, fieldCode);
         values.add(2, Integer.valueOf(0));
         values.add(3, null);
         values.add(4, Integer.valueOf(Integer.MAX_VALUE));
         values.add(5, Integer.valueOf(-1));
         values.add(6, fieldName);
         values.add(7, Boolean.valueOf(true));
         values.add(8, Boolean.valueOf(false));
         values.add(9, null);
      } else if (type == 2) {
         fieldType = 132;
         fieldCode = "FORMCHECKBOX";
         String fieldName = new StringBuilder("选中").append(suffix).toString();
         values.add(0, Integer.valueOf(fieldType));
         values.add(1, fieldCode);
         values.add(2, Boolean.valueOf(true));
         values.add(3, Integer.valueOf(10));
         values.add(4, Boolean.valueOf(false));
         values.add(5, fieldName);
         values.add(6, Boolean.valueOf(true));
         values.add(7, Boolean.valueOf(false));
         values.add(8, null);
      } else if (type == 3) {
         fieldType = 133;
         fieldCode = "FORMDROPDOWN";
         String fieldName = new StringBuilder("下拉").append(suffix).toString();
         values.add(0, Integer.valueOf(fieldType));
         values.add(1, fieldCode);
         values.add(2, null);
         values.add(3, fieldName);
         values.add(4, Boolean.valueOf(true));
         values.add(5, Boolean.valueOf(false));
         values.add(6, null);
      }

      // The final true differs from the false passed when execute inserts form fields for dialogs
      // 125 to 127; a type outside 1 to 3 reaches here with type 0, a null code and empty values.
      editor.getController().insertFormField(editor, editor.getSelectionStart(), editor.getSelectionEnd(), fieldType, fieldCode, values, true);
   }

   /**
    * Opens the form-field dialog with slots 0 and 1 set to 0, slot 2 null and slot 3 the current
    * document's read-only option.
    */
   public void showFormatDialog() {
      Vector values = new Vector(5);
      values.add(0, new Integer(0));
      values.add(1, new Integer(0));
      values.add(2, null);
      // The read-only state is read from the options for the document that is current in the
      // document manager.
      values.add(3, new Boolean(this.mainControl.getOptions().isReadOnly(this.mainControl.getDocumentManager().getCurrent())));
      new FormatDialog(this.mainControl.getFrame(), true, values, this);
   }

   /**
    * Handles page and section breaks: action 0 opens the layout dialog, actions 1 to 8 insert a
    * break directly, and other values do nothing once chart editing is ended.
    */
   public void applyLayoutAction(int action) {
      // If a chart is selected, its editing is stopped and chart editing is exited first, so the
      // text editor fetched next is the document's editor.
      IShapeMediator mediator = this.mainControl.getShapeMediator();
      ISolidObject[] selectedObjects = mediator.getSelectedObjects();
      if (selectedObjects != null && selectedObjects.length > 0) {
         SolidContentInterface dataByPointer = selectedObjects[0].getDataByPointer();
         if (dataByPointer instanceof ChartObject) {
            ((ChartObject)dataByPointer).getChartEditor().stopEditing();
            ChartUtils.exitChartEdit(mediator, this.mainControl);
         }
      }

      // The editor is fetched after the chart exit on purpose, because the active editor may
      // change when chart editing ends.
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      EditorHelper.resetEditorStatue(editor);
      // Slot 1 is 1 when the selection start is inside a table, which the layout dialog uses to
      // shape its choices.
      if (action == 0) {
         Vector values = new Vector(3);
         values.add(ColorUtil.valueOf(0));
         values.add(ColorUtil.valueOf(Boolean.valueOf(TableUtil.isInTable(editor, editor.getSelectionStart())).booleanValue() ? 1 : 0));
         new LayoutDialog(this.mainControl.getFrame(), true, values, this);
      } else if (action >= 1 && action <= 8) {
         int breakKind = 0;
         int sectionKind = -1;
         int appendFlag = 0;
         Vector values = new Vector(3);
         // Example: action 6 falls in the 4 to 7 group, giving breakKind 3 and sectionKind 6 - 4 =
         // 2.
         switch(action) {
         case 1:
         case 2:
         case 3:
            breakKind = action - 1;
            break;
         case 4:
         case 5:
         case 6:
         case 7:
            breakKind = 3;
            sectionKind = action - 4;
            break;
         case 8:
            breakKind = 0;
            appendFlag = 1;
            break;
         default:
            break;
         }

         // Starts as allowed; only section breaks (actions 4 to 7) are checked further.
         int allowed = 1;
         if (action == 4 || action == 5 || action == 6 || action == 7) {
            DocumentModel document = editor.getDocument();
            int viewType = EditorHelper.getViewType(document);
            long position = editor.getCaret().getDot();
            // In view types 6 and 2, a section break is allowed only when the caret sits in a
            // bookmark that exactly covers its text run.
            if (viewType == 6 || viewType == 2) {
               Bookmark bookmark = ((BookmarkManager)document.getHandler(0)).getAt(position);
               TextRun run = document.getLeafElement(position);
               if (bookmark != null && run != null) {
                  long bookmarkStart = bookmark.getRangeStart(document);
                  long bookmarkEnd = bookmark.getRangeEnd(document);
                  long runStart = run.getStart(document);
                  long runEnd;
                  // When the run reaches the paragraph end, its end is taken one earlier so the
                  // paragraph mark is not part of the comparison.
                  if (run.getEnd(document) == document.getParagraphEnd(position)) {
                     runEnd = run.getEnd(document) - 1L;
                  } else {
                     runEnd = run.getEnd(document);
                  }

                  // Example: a run from 40 to 51 that ends its paragraph is compared as 40 to 50,
                  // so a bookmark 40 to 50 passes and 40 to 48 is refused.
                  if (bookmarkStart != runStart || bookmarkEnd != runEnd) {
                     allowed = 0;
                     MessageBox.show("w11987");
                  }
               } else {
                  // With no bookmark or no run at the caret, the break is refused without a
                  // message.
                  allowed = 0;
               }
            }
         }

         // The break Vector holds 0, the break kind and the section kind in order, which is the
         // same shape execute hands on for dialog id 23.
         if (allowed != 0) {
            values.add(0, new Integer(0));
            values.add(1, new Integer(breakKind));
            values.add(2, new Integer(sectionKind));
            // Action 8 alone adds a fourth element, 1.
            if (appendFlag != 0) {
               values.add(Integer.valueOf(1));
            }

            editor.getController().insertBreak(editor, values);
         }
      }

   }

   /**
    * With a non-zero mode, the given symbol is inserted at once; with mode 0, the symbol dialog is
    * opened. perform passes its menu option as the mode and uses 0 for the dialog.
    */
   private void showSymbolInsert(int mode, String symbol) {
      if (mode != 0) {
         // Edit mode 2 sends the symbol to the equation editor as symbol text, using the first
         // font of UIConstants.FONT_SCHEME.
         if (this.mainControl.getShapeMediator().getView().getEditMode() == 2) {
            this.mainControl.getEquationEditor().onInsert(TextFontHelper.toSymbolText(symbol, false), UIConstants.FONT_SCHEME[0]);
            return;
         }

         TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
         editor.getController().insertSymbolText(editor, symbol);
         return;
      }

      // A single selected object that is an editable equation gets the symbol dialog bound to the
      // equation editor rather than to the text.
      if (this.mainControl.getSelectionState().selectSize == 1 && this.mainControl.getSelectionState().selectEquation != -1 && this.mainControl.getEquationEditor().isEditable()) {
         new SymbolDialog2(this.mainControl, this.mainControl.getFrame(), true, this.mainControl.getEquationEditor());
         return;
      }

      // Otherwise the dialog is bound to the text editor, after its transient state is reset.
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      EditorHelper.resetEditorStatue(editor);
      new SymbolDialog2(this.mainControl, this.mainControl.getFrame(), true, editor);
   }

   /**
    * Inserts what doSpecial passes for command 110: a String[] of text and font becomes a symbol
    * insert, a Document2 becomes an object inserted through the selection tool, and any other
    * value is ignored.
    */
   private void applyTextEdit(Object value) {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      // Protected text blocks the insert unless the view is unlocked, and a locked content control
      // blocks it in every case; either way a message is shown and nothing changes.
      if (SelectionGuard.isProtected(editor, editor.getSelectionStart(), editor.getSelectionEnd()) && !DocumentViewUtils.isUnlocked(this.mainControl) || ContentControls.isLocked(editor, editor.getSelectionStart(), editor.getSelectionEnd(), 3)) {
         editor.showMessage("不允许修改，因为所选内容已被锁定。");
         return;
      }

      // The non-array case is handled first; it does nothing when a single editable equation is
      // selected.
      if (!(value instanceof String[])) {
         if (this.mainControl.getSelectionState().selectSize == 1 && this.mainControl.getSelectionState().selectEquation != -1 && this.mainControl.getEquationEditor().isEditable()) {
            return;
         }

         // Only a Document2 value is inserted; any other non-array value returns without effect.
         if (value instanceof Document2) {
            // For application types 1 and 3 the insert must also pass the locked-text check, not
            // be in editor type 23, and stay inside the current content control.
            if (this.mainControl.getApplicationType() == 1 || this.mainControl.getApplicationType() == 3) {
               if (!LockedTextHelper.canEditHere(editor)) {
                  return;
               }

               if (editor.getEditorType() == 23) {
                  return;
               }

               // With the caret inside a content control, a selection outside the control's range
               // is refused with a message.
               ShapeElement contentControl = ContentControls.getContentControl(editor);
               if (contentControl != null) {
                  DocumentModel document = editor.getDocument();
                  long[] selection = editor.getSelectionData();
                  // Selection element 2 is compared with the control's size attribute and element
                  // 3 with its position attribute.
                  if (selection[2] > contentControl.getSizeAttr(document) || selection[3] < contentControl.getPosAttr(document)) {
                     MessageBox.show("w11996");
                     return;
                  }
               }
            }

            // The static inserting flag is raised only while the object is placed at point (0, 0)
            // and the layout refreshed.
            SolidObjectHelper.inserting = true;
            ((SolidView)this.mainControl.getShapeMediator().getView()).getSelectionTool().insertAt(this.mainControl.getShapeMediator().getBaseShape(), new Point2D.Double(0.0D, 0.0D), false);
            this.mainControl.refreshLayout();
            // Lowered again right after the layout refresh.
            SolidObjectHelper.inserting = false;
            return;
         }

         // Reached for non-array values that are not Document2.
         return;
      }

      // Element 0 holds the text and element 1 the font name, as built by perform for command 110.
      String text = ((String[])value)[0];
      String fontName = ((String[])value)[1];
      // A single editable equation takes the text; otherwise the editor inserts it as a symbol in
      // that font.
      if (this.mainControl.getSelectionState().selectSize == 1 && this.mainControl.getSelectionState().selectEquation != -1 && this.mainControl.getEquationEditor().isEditable()) {
         this.mainControl.getEquationEditor().onInsert(text, fontName);
      } else {
         editor.insertSymbol(text, fontName);
      }

   }

   /**
    * Stops chart editing if a chart is selected, then turns the editor's layout option on for
    * state 1 and off for state 0; other states change nothing.
    */
   public void toggleChartLayout(int state) {
      // The mediator comes from the active editor here, not from mainControl as in
      // applyLayoutAction.
      IShapeMediator mediator = EditorHelper.getActiveEditor(this.mainControl).getShapeMediator();
      if (mediator != null) {
         ISolidObject[] selectedObjects = mediator.getSelectedObjects();
         if (selectedObjects != null && selectedObjects.length > 0 && selectedObjects[0].getDataByPointer() instanceof ChartObject) {
            ChartControl chartControl = ((ChartObject)selectedObjects[0].getDataByPointer()).getChartEditor();
            if (chartControl != null && chartControl.isEditing()) {
               chartControl.stopEditing();
            }
         }
      }

      // The active editor is fetched again after any chart editing has stopped.
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      // perform passes the value the action manager holds for command 114.
      if (state == 1) {
         editor.getController().applyLayoutOn(editor);
      } else if (state == 0) {
         editor.getController().applyLayoutOff(editor);
      }

   }

   /**
    * Opens the section dialog with section data from DialogDataUtil and the editor type.
    */
   public void showSectionDialog() {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      EditorHelper.resetEditorStatue(editor);
      new SectionDialog(this.mainControl.getFrame(), true, DialogDataUtil.getSectionData(editor), this, editor.getEditorType());
   }

   /**
    * Inserts page numbers directly, mode 1 for the first slot and any other mode for the second,
    * and records the step under id 19, the same id execute uses for the page-number dialog.
    */
   public void insertEquation(int mode) {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      IShapeMediator mediator = editor.getShapeMediator();
      // A selected chart that is being edited is stopped first, and the active editor is looked up
      // again since it may have changed.
      if (mediator != null) {
         ISolidObject[] selectedObjects = mediator.getSelectedObjects();
         if (selectedObjects != null && selectedObjects.length > 0 && selectedObjects[0].getDataByPointer() instanceof ChartObject) {
            ChartControl chartControl = ((ChartObject)selectedObjects[0].getDataByPointer()).getChartEditor();
            if (chartControl != null && chartControl.isEditing()) {
               chartControl.stopEditing();
               editor = EditorHelper.getActiveEditor(this.mainControl);
            }
         }
      }

      // Reset happens after the chart check so it acts on the editor that will receive the insert.
      EditorHelper.resetEditorStatue(editor);
      List values = new Vector(9);
      // first selects slot 0 = 0 and the start format for index 9; otherwise slot 0 = 1 and the
      // end format.
      boolean first = mode == 1;
      if (first) {
         values.add(0, new Integer(0));
      } else {
         values.add(0, new Integer(1));
      }

      WpDocument document = (WpDocument)editor.getDocument();
      long start = editor.getSelectionStart();
      long end = editor.getSelectionEnd();
      // The end is clamped to the last character before the paragraph end; example: start 100,
      // paragraph end 120, selection end 130 gives end 119.
      if (end >= document.getParagraphEnd(start)) {
         end = document.getParagraphEnd(start) - 1L;
      }

      // The run at the clamped end provides the CellRef whose number settings are read below.
      TextRun run = document.getLeafElement(end);
      CellRef properties = run.getCellRef();
      CellFormat format = document.getEditor();
      // Each triple is format, separator and position, taken from the start or the end settings of
      // that CellRef.
      int[] startFormat = new int[]{format.getStartFormat(properties), format.getStartSeparator(properties), format.getStartPosition(properties)};
      int[] endFormat = new int[]{format.getEndFormat(properties), format.getEndSeparator(properties), format.getEndPosition(properties)};
      values.add(1, new Integer(format.getNumberStyle(properties)));
      values.add(2, new Integer(format.getRestartMode(document)));
      values.add(3, startFormat);
      values.add(4, endFormat);
      values.add(5, null);
      values.add(6, null);
      values.add(7, new Integer(1));
      values.add(8, Boolean.valueOf(TextEditUtil.hasPageNumber(document, run, first)));
      // Index 9 holds the chosen format narrowed to a byte; the Vector grows past its initial
      // capacity of 9 to hold these ten values.
      values.add(9, Byte.valueOf((byte)(first ? startFormat[0] : endFormat[0])));
      // The same values go to the controller and then to the recorder, so a replay inserts the
      // same numbering.
      editor.getController().insertPageNumbers(editor, values);
      ((DocumentPane)editor).getRecorder().record(19, values);
   }

   public void showDateFormatDialog() {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      EditorHelper.resetEditorStatue(editor);
      new FieldDialog(this.mainControl.getFrame(), true, DialogDataUtil.getFieldData(editor), this);
   }

   public void showExtendedDialog(TextEditor editor, List list) {
      new FieldOptionsDialog(this.mainControl.getFrame(), true, DialogDataUtil.getFieldOptions(editor, list), this);
   }

   /**
    * Only one cross-reference dialog is kept; if it already exists it is given focus instead of a
    * second one being created.
    */
   public void showFindDialog() {
      InsertCrossRefDialog dialog = InsertCrossRefDialog.getInstance();
      // The dialog is non-modal (false), which is why an existing instance can still be around.
      if (dialog == null) {
         new InsertCrossRefDialog(this.mainControl.getFrame(), false, this);
      } else {
         dialog.requestFocus();
      }

   }

   /**
    * Opens the index-entry dialog with the selected text and all bookmark names.
    */
   public void showIndexDialog(TextEditor editor) {
      // The selected text is read before anything else, so the dialog starts with it as the entry
      // text.
      String selectedText = editor.getSelectedText();
      Bookmark[] bookmarks = ((BookmarkManager)editor.getDocument().getHandler(0)).getBookmarks();
      if (bookmarks != null) {
         int length = bookmarks.length;
         String[] names = new String[length];

         for(int index = 0; index < length; ++index) {
            names[index] = bookmarks[index].getName();
         }

         IndexEntryDialog.open(this, names, selectedText, false, null);
         return;
      }

      // With no bookmarks, a one-element array with an empty string is passed.
      IndexEntryDialog.open(this, new String[]{""}, selectedText, false, null);
   }

   /**
    * Builds the index dialog data: index 0 the index entries in the selection (handler 13), 1 the
    * contents text there (handler 14), 2 the selected text, 3 the document title, and 4 and 5 two
    * elements of the field data.
    */
   public void showCrossRefDialog() {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      EditorHelper.resetEditorStatue(editor);
      long start = editor.getSelectionStart();
      long end = editor.getSelectionEnd();
      DocumentModel document = editor.getDocument();
      Vector values = new Vector();
      // Both handler lookups use the same start and end, so entries and text describe the same
      // span.
      values.add(((IndexEditor)document.getHandler(13)).getEntries(start, end));
      values.add(((TocBuilder)document.getHandler(14)).getText(start, end));
      values.add(editor.getSelectedText());
      values.add(DialogDataUtil.getDocumentTitle(editor));
      // getFieldData is computed once for each of elements 0 and 5.
      values.add(DialogDataUtil.getFieldData(editor).get(0));
      values.add(DialogDataUtil.getFieldData(editor).get(5));
      Bookmark[] bookmarks = ((BookmarkManager)document.getHandler(0)).getBookmarks();
      if (bookmarks != null) {
         int length = bookmarks.length;
         String[] names = new String[length];

         for(int index = 0; index < length; ++index) {
            names[index] = bookmarks[index].getName();
         }

         new IndexDialog(this.mainControl.getFrame(), true, values, this, names);
         return;
      }

      // Unlike showContentsDialog, this passes null names when there are no bookmarks.
      new IndexDialog(this.mainControl.getFrame(), true, values, this, null);
   }

   /**
    * Same data as showCrossRefDialog, plus the dialog kind and whether the call came from an
    * existing field; kind 1, 2 and 3 come from perform and from execute's field kinds 81 and 86.
    */
   public void showContentsDialog(int kind, boolean fromField) {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      EditorHelper.resetEditorStatue(editor);
      long start = editor.getSelectionStart();
      long end = editor.getSelectionEnd();
      DocumentModel document = editor.getDocument();
      Vector values = new Vector();
      values.add(((IndexEditor)document.getHandler(13)).getEntries(start, end));
      values.add(((TocBuilder)document.getHandler(14)).getText(start, end));
      values.add(editor.getSelectedText());
      values.add(DialogDataUtil.getDocumentTitle(editor));
      values.add(DialogDataUtil.getFieldData(editor).get(0));
      values.add(DialogDataUtil.getFieldData(editor).get(5));
      Bookmark[] bookmarks = ((BookmarkManager)document.getHandler(0)).getBookmarks();
      if (bookmarks != null) {
         int length = bookmarks.length;
         String[] names = new String[length];

         for(int index = 0; index < length; ++index) {
            names[index] = bookmarks[index].getName();
         }

         new IndexDialog(this.mainControl.getFrame(), true, values, this, names, kind, fromField);
         return;
      }

      // With no bookmarks, a one-element array with an empty string is used instead of null.
      new IndexDialog(this.mainControl.getFrame(), true, values, this, new String[]{""}, kind, fromField);
   }

   /**
    * Inserts or refreshes a table of contents. If the catalog template already exists, every
    * type-86 field is rewritten with the template's code. Otherwise level -1 opens the contents
    * dialog, level 8 writes a fixed placeholder contents page, and any other level inserts a
    * contents field through the FormatController.
    */
   public void insertCatalogPage(int level) {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      // Pending input composition is committed first so run offsets are stable before they are
      // read.
      editor.finishComposition();
      DocumentModel document = editor.getDocument();
      int runCount = document.getRunCount();
      CellFormat format = document.getEditor();
      TextRun catalogRun = null;

      // The first run whose section type is 1 marks where a new contents page goes; its end offset
      // is used.
      for(int index = 0; index < runCount; ++index) {
         TextRun run = document.getLeafElement(index);
         if (format.getSectionType(run.getCellRef()) == 1) {
            catalogRun = run;
            break;
         }
      }

      // With no such run, the contents are placed at offset 0.
      long offset = catalogRun == null ? 0L : catalogRun.getEnd(document);
      TextRun firstRun = offset == 0L ? document.getLeafElement(0L) : catalogRun;
      boolean hasCatalog = CatalogTemplate.exists(editor);
      // Remembers whether the caller asked for level 0, because the level value is replaced below.
      int resetLevel = level == 0 ? 1 : 0;
      if (hasCatalog) {
         int savedLevel = editor.getCatalogStyle();
         // Level 0 with no saved style becomes 1; level 0 with a saved style uses it; any other
         // level is saved as the new style.
         if (level == 0 && savedLevel == 0) {
            level = 1;
         } else if (level == 0 && savedLevel != 0) {
            level = savedLevel;
         } else {
            editor.setCatalogStyle(level);
         }

         // Templates are zero-based, so level 3 loads template index 2.
         CatalogTemplate.load(editor, level - 1);
         // A request for level 0 sets template level 0 even though the template was loaded for the
         // resolved level.
         if (resetLevel != 0) {
            CatalogTemplate.setLevel(0);
         } else {
            CatalogTemplate.setLevel(level - 1);
         }

         String code = CatalogTemplate.getCode();
         FieldManager fieldManager = (FieldManager)document.getHandler(5);
         // All fields of type 86 (the contents field kind also used in execute) are rewritten in
         // turn.
         Vector fields = fieldManager.allFieldsOfType(86, 0);
         TocBuilder builder = (TocBuilder)document.getHandler(14);
         if (fields != null && fields.size() > 0) {
            int size = fields.size();

            for(int index = 0; index < size; ++index) {
               CharInfo field = (CharInfo)fields.get(index);
               long fieldStart = field.getStart(document);
               long fieldEnd = field.getEnd(document);
               // The removed length includes the character after the field end, unless that
               // character is a form feed, which is kept.
               builder.remove(fieldStart, (document.getCharAt(fieldEnd) == '\f' ? fieldEnd : fieldEnd + 1L) - fieldStart, field, editor);
               // The field at the same start gets the template's code after its old result has
               // been removed.
               fieldManager.setCode(fieldStart, 86, code);
            }
         }

         // An ItemStyle is built for the document and disposed at once, followed by a refresh.
         new ItemStyle(this.mainControl, document, 0).dispose();
         editor.refresh();
      } else {
         Vector values = new Vector();
         // Level -1 opens the contents dialog with kind 2, passing the page offset at index 5 so
         // the dialog knows where to insert.
         if (level == -1) {
            values.add("");
            values.add("");
            values.add("");
            values.add(DialogDataUtil.getDocumentTitle(editor));
            values.add(Boolean.valueOf(true));
            values.add(Long.valueOf(offset));
            new IndexDialog(this.mainControl.getFrame(), true, values, this, new String[]{""}, 2, true);
         } else if (level == 8) {
            editor.setCatalogStyle(level);
            String[] titles = new String[]{"键入章标题(第一级)", "键入章标题(第二级)", "键入章标题(第三级)"};
            StringBuffer buffer = new StringBuffer();

            // Two rows of the three titles give six lines, numbered 1 to 6, each as title, tab,
            // number and newline.
            for(int row = 0; row < 2; ++row) {
               for(int column = 0; column < 3; ++column) {
                  buffer.append(titles[column]);
                  buffer.append("\t");
                  buffer.append(new StringBuilder(String.valueOf(3 * row + column + 1)).toString());
                  buffer.append("\n");
               }
            }

            // Each line is the title length plus 3 long (tab, one digit, newline), because the
            // three titles are the same length and the numbers are single digits.
            long[] lineOffsets = new long[6];
            lineOffsets[0] = offset;

            for(int index = 1; index < lineOffsets.length; ++index) {
               lineOffsets[index] = lineOffsets[index - 1] + (long)titles[0].length() + 3L;
            }

            String text = buffer.toString();
            // The style item, when found, is put in batch mode so the many attribute changes below
            // are applied as one batch.
            StyleItem styleItem = StyleItemLookup.find(editor.getComponent());
            if (styleItem != null) {
               styleItem.setBatchMode(true);
            }

            // Stays 0 if the insert fails early; the finally block then moves the caret to 0.
            long caretOffset = 0L;

            try {
               document.insertString(offset, text, editor.getInputAttributes());
               AttributeSet2 lineAttributes = new AttributeSet2();
               // One level attribute set is built from the contents level at the insert offset and
               // applied to every line.
               format.applyStyle(lineAttributes, SprmUtil.create(((TocBuilder)document.getHandler(14)).getLevelAt(offset), 2, 1));

               for(int index = 0; index < 6; ++index) {
                  if (index != 0 && index != 3) {
                     if (index != 1 && index != 4) {
                        if (index == 2 || index == 5) {
                           ((WpDocument)document).setParagraphAttributes(lineOffsets[index], 1L, format.getStyle(21));
                        }
                     } else {
                        ((WpDocument)document).setParagraphAttributes(lineOffsets[index], 1L, format.getStyle(20));
                     }
                  } else {
                     ((WpDocument)document).setParagraphAttributes(lineOffsets[index], 1L, format.getStyle(19));
                  }

                  ((WpDocument)document).applyAttributes(lineOffsets[index], 1L, lineAttributes);
               }

               // The offset just past the sixth line, where the page break goes.
               long endOffset = lineOffsets[5] + (long)titles[0].length() + 3L;
               long[] range = new long[4];
               range[0] = 1L;
               range[2] = endOffset;
               range[3] = endOffset;
               // The range array holds one empty range at the end offset, and break kind 3 is
               // inserted there.
               DialogDataUtil.insertBreak(editor, range, 3, 0, editor.getInputAttributes());
               AttributeSet2 pageAttributes = new AttributeSet2();
               // The whole inserted span is marked with a page name and type 2 so it is treated as
               // the contents page.
               document.getEditor().setName(pageAttributes, "目录页");
               document.getEditor().setType(pageAttributes, 2);
               document.applyAttributes(offset, endOffset - offset, pageAttributes);
               caretOffset = endOffset;
               // A layout-cache mark follows the caret offset while content controls are
               // refreshed, because the refresh can move offsets.
               int mark = document.getLayoutCache().insert(caretOffset, false);
               ContentControls.refreshControl(document, caretOffset);
               // The mark is read back and then removed so it is not left in the cache.
               caretOffset = document.getLayoutCache().getPosition(mark);
               document.getLayoutCache().removeMark(mark);
               editor.refresh();
            } finally {
               // Batch mode is always ended and the batch flushed, even if the insert threw; the
               // caret is moved only when a style item was found.
               if (styleItem != null) {
                  styleItem.setBatchMode(false);
                  styleItem.flushBatch();
                  editor.getCaret().setPosition(caretOffset);
               }

            }
         } else {
            // Same level rules as the template branch above.
            int savedLevel = editor.getCatalogStyle();
            if (level == 0 && savedLevel == 0) {
               level = 1;
            } else if (level == 0 && savedLevel != 0) {
               level = savedLevel;
            } else {
               editor.setCatalogStyle(level);
            }

            // Here both the loaded template and its level use the resolved level minus one.
            CatalogTemplate.load(editor, level - 1);
            CatalogTemplate.setLevel(level - 1);
            String code = CatalogTemplate.getCode();
            // Slot 1 carries the template code and slot 5 the selection start, where the contents
            // field is inserted.
            values.add("");
            values.add(code);
            values.add("");
            values.add(DialogDataUtil.getDocumentTitle(editor));
            values.add(Boolean.valueOf(true));
            values.add(Long.valueOf(editor.getSelectionStart()));
            ((FormatController)editor.getController()).insertCatalog(editor, values);
         }
      }

      // The edit name is set on every path, including the one that only opens a dialog.
      editor.setEditName("插入目录页");
   }

   public void insertSection() {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      editor.getController().insertSection(editor);
   }

   /**
    * Opens the table dialog with a default TableSpec of 10 and 6.
    */
   public void showTableDialog() {
      Frame frame = this.mainControl.getFrame();
      TableSpec tableSpec = new TableSpec(10, 6);
      new TableDialog(frame, true, tableSpec, this);
   }

   /**
    * Opens the clip-art dialog when configuration check (1, 1) passes, and otherwise inserts the
    * default clip art.
    */
   public void insertPicture() {
      if (DoorsConfig.isAvailable(1, 1, null)) {
         ClipArtDialogHelper.show(this.mainControl.getFrame(), this.mainControl.getMainPanel(), this.mainControl.getDocumentManager().getCurrent(), 0, 1, false);
      } else {
         this.insertDefaultClipArt();
      }

   }

   /**
    * Lets the user pick images and inserts the chosen files with the given mode.
    */
   @Override
   public void onSelectionChanged(int mode) {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      // The chosen paths go to insertFiles unchanged, even when nothing was chosen.
      String[] files = ImageUtils.chooseImages(this.mainControl, this.mainControl.getFrame());
      editor.getController().insertFiles(editor, files, mode);
   }

   public void doNothing() {
   }

   /**
    * The image inserts below all stop at once when the application refuses inserts, and stop when
    * no file is chosen.
    */
   public void insertImageAtCursor() {
      if (!this.mainControl.canInsert()) {
         return;
      }

      // File chooser mode 4 here, 0 in insertImageFile and 1 in insertPictureLink.
      String path = ImageUtils.chooseFile(this.mainControl, 4);
      if (path != null) {
         // On OS type 1 the path is also validated, and an invalid path shows a message instead of
         // inserting.
         if (UIConstants.OS == 1 && !FilePathUtil.isValid(path)) {
            MessageBox.show("w10406");
            return;
         }

         TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
         editor.getController().insertImage(editor, path);
      }

   }

   public void insertImageFile() {
      if (!this.mainControl.canInsert()) {
         return;
      }

      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      String path = ImageUtils.chooseFile(this.mainControl, 0);
      if (path != null) {
         if (UIConstants.OS == 1 && !FilePathUtil.isValid(path)) {
            MessageBox.show("w10406");
            return;
         }

         editor.getController().insertImage(editor, path);
      }

   }

   public void insertFigure() {
      if (!this.mainControl.canInsert()) {
         return;
      }

      if (DoorsConfig.isAvailable(1, 1, null)) {
         Document2 document = this.mainControl.getDocumentManager().getCurrent();
         ClipArtDialogHelper.show(this.mainControl.getFrame(), this.mainControl.getWorkPanel(), document, 1, 0, false);
      } else if (UIConstants.OS == 1) {
         MessageBox.show("w11546");
      } else {
         MessageBox.show("w10602");
      }

   }

   public void insertPictureLink() {
      if (!this.mainControl.canInsert()) {
         return;
      }

      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      String path = ImageUtils.chooseFile(this.mainControl, 1);
      if (path != null) {
         if (UIConstants.OS == 1 && !FilePathUtil.isValid(path)) {
            MessageBox.show("w10406");
            return;
         }

         editor.getController().insertImageLink(editor, path);
      }

   }

   /**
    * Opens the media-record dialog and inserts its file as media only when the dialog was neither
    * cancelled nor refused.
    */
   public void insertImageUrl() {
      if (!this.mainControl.canInsert()) {
         return;
      }

      AudioRecordDialog dialog = new AudioRecordDialog(this.mainControl.getFrame(), true);
      // The path is read before the checks; it is used only when both checks pass.
      String path = dialog.getFilePath();
      if (!dialog.is_cancel && dialog.isAccepted()) {
         TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
         editor.getController().insertMedia(editor, path);
      }

   }

   /**
    * Opens the hyperlink dialog, prefilled with the display text handler 4 derives from the
    * current selection.
    */
   public void showHyperlinkDialog() {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      // Handler 4 is cast to LinkController to supply the text shown for the link.
      String text = ((LinkController)editor.getDocument().getHandler(4)).getDisplayText(editor);
      new HyperlinkDialog(this.mainControl.getFrame(), true, 1, null, editor.getDocument().getDocument(), text, true);
   }

   /**
    * The three code dialogs are opened by the shape mediator with this handler as callback, and
    * report back through execute as dialog 61 or 132.
    */
   public void showBarCodeDialog() {
      this.mainControl.getShapeMediator().showBarCodeDlg(this);
   }

   public void showGwBarCodeDialog() {
      this.mainControl.getShapeMediator().showBarCodeDlgGw(this);
   }

   public void showQrCodeDialog() {
      this.mainControl.getShapeMediator().showQrCodeDlg(this);
   }

   /**
    * Callback for every dialog opened here: dialogId names the dialog and action the request. Most
    * branches call the controller of the active editor and return null; a few return data the
    * dialog asked for, such as names, style details, cross-reference items or a barcode size
    * signal.
    */
   @Override
   public Object execute(Object value, int dialogId, int action) {
      // The editor is looked up per call, so the callback always acts on whichever editor is
      // active at that moment.
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      // Dialog 11: action 0 inserts a number field; actions 30 to 34 answer lookups for the
      // dialog.
      if (dialogId == 11) {
         if (action == 0) {
            List list = (List)value;
            int mode = (Integer)list.get(0);
            int kind = (Integer)list.get(1);
            String text = (String)list.get(2);
            editor.getController().insertNumberField(editor, editor.getSelectionStart(), editor.getSelectionEnd(), kind, text, mode == 0);
            ((DocumentPane)editor).getRecorder().record(11, kind, text, mode);
         } else {
            // Action 30 returns bookmark names shifted by one, with element 0 left null.
            if (action == 30) {
               BookmarkManager manager = (BookmarkManager)editor.getDocument().getHandler(0);
               // Hidden bookmarks are included only when BookmarkEntry's saved setting says so.
               Bookmark[] bookmarks = BookmarkEntry.loadHidden() ? manager.getBookmarks() : manager.getVisibleBookmarks();
               int count = bookmarks == null ? 0 : bookmarks.length;
               // Example: three bookmarks give an array of four, with null at 0 and names at 1 to
               // 3.
               String[] names = new String[count + 1];

               for(int index = 0; index < count; ++index) {
                  names[index + 1] = bookmarks[index].getName();
               }

               return names;
            }

            // Action 33 returns the names of all autotext entries, as their string forms.
            if (action == 33) {
               Vector items = AutoTextStore.getEntries(this.mainControl, false);
               String[] names = new String[items.size()];
               int size = items.size();

               for(int index = 0; index < size; ++index) {
                  names[index] = items.get(index).toString();
               }

               return names;
            }

            // Action 32 returns style names with two fixed names first, then the document's styles
            // without a second copy of the second fixed name.
            if (action == 32) {
               String[] styleNames = editor.getDocument().getEditor().getStyleNames();
               Vector names = new Vector();
               names.add("默认段落字体");
               names.add("正文");
               int count = styleNames == null ? 0 : styleNames.length;

               for(int index = 0; index < count; ++index) {
                  if (!styleNames[index].equals("正文")) {
                     names.add(styleNames[index]);
                  }
               }

               // toArray with a one-element array still returns a right-sized array, since the
               // list always holds at least the two fixed names.
               return names.toArray(new String[1]);
            }

            if (action == 34) {
               return DialogDataUtil.getStyleNames(editor, DialogDataUtil.getCurrentStyle(editor));
            }

            // Action 31: the field kind at list index 1 decides which dialog opens; unknown kinds
            // do nothing.
            if (action == 31) {
               List list = (List)value;
               int fieldKind = (Integer)list.get(1);
               long start = editor.getSelectionStart();
               DocumentModel document = editor.getDocument();
               int documentKind = document.getEditor().getDocumentKind((CellRef)document);
               if (documentKind != 0 && documentKind != 1 && (documentKind != 4 || fieldKind != 60) && fieldKind == 6 && !SelectionUtil.canInsertField(editor, fieldKind)) {
                  return null;
               }

               switch(fieldKind) {
               case 59:
                  // Kind 59 opens the field dialog only when the style index at the start is
                  // neither 1 nor 2 and the comment handler does not contain the start.
                  if (EditorHelper.getStyleIndex(start) != 1 && EditorHelper.getStyleIndex(start) != 2 && !((CommentSorter)editor.getDocument().getHandler(3)).contains(start)) {
                     new FieldDialog(this.mainControl.getFrame(), true, DialogDataUtil.getFieldData(editor), this);
                  }
                  break;
               case 60:
                  this.showStyleDialog(list);
                  break;
               case 81:
                  this.showContentsDialog(1, true);
                  break;
               // Kind 86 reads the field code from list index 5; a code with the \a or \c switch
               // opens contents kind 3, any other code kind 2.
               case 86: {
                  String code = (String)list.get(5);
                  if (code != null && (code.contains("\\a") || code.contains("\\c"))) {
                     this.showContentsDialog(3, true);
                     break;
                  }

                  this.showContentsDialog(2, true);
                  break;
               }
               // Kind 87 opens the index-entry dialog unless the style index at the start is 1, 2
               // or 5.
               case 87:
                  if (EditorHelper.getStyleIndex(start) != 1 && EditorHelper.getStyleIndex(start) != 2 && EditorHelper.getStyleIndex(start) != 5) {
                     this.showIndexDialog(editor);
                  }
                  break;
               default:
                  break;
               }
            }
         }
      } else if (dialogId == 12) {
         // Dialog 12: the first list element is the BookmarkEntry; action 3 adds it, 4 deletes it
         // and 2 moves to it.
         BookmarkEntry entry = (BookmarkEntry)((List)value).get(0);
         if (action == 3) {
            editor.getController().addBookmark(editor, entry);
         } else if (action == 4) {
            editor.getController().deleteBookmark(editor, entry);
         } else if (action == 2) {
            editor.getController().gotoBookmark(editor, entry);
         }
      } else if (dialogId == 19) {
         if (action == 5) {
            editor.getController().insertPageNumbers(editor, value);
            ((DocumentPane)editor).getRecorder().record(19, value);
         } else if (action == 6) {
            editor.getController().formatPageNumbers(editor, value);
         }
      } else if (dialogId == 20) {
         if (action == 0) {
            editor.getController().applyLineNumbers(editor, value);
         }
      } else if (dialogId == 23) {
         // Dialog 23: after the break is inserted and recorded, break kinds 0 and 1 also get a
         // carriage return typed at the selection start.
         if (action == 0) {
            editor.getController().insertBreak(editor, value);
            ((DocumentPane)editor).getRecorder().record(23, value);
            // Break kind is element 1 of the Vector, as built by applyLayoutAction.
            int breakKind = (Integer)((Vector)value).get(1);
            if (breakKind == 0 || breakKind == 1) {
               DocumentViewUtils.insertChar('\r', editor, true, true, editor.getSelectionStart());
            }
         }
      } else if (dialogId == 22) {
         if (action == 0) {
            editor.getController().applyCaptionNumbering(editor, value);
            ((DocumentPane)editor).getRecorder().record(22, value);
         }
      } else if (dialogId == 27) {
         if (action == 5) {
            editor.getController().applyCaptionLabel(editor, value);
         }
      } else if (dialogId == 35) {
         if (action == 0) {
            editor.getController().insertCrossReference(editor, value);
            ((DocumentPane)editor).getRecorder().record(35, value, action);
         } else if (action == 24) {
            editor.getController().updateCrossReference(editor, value);
         } else {
            if (action == 25) {
               return editor.getController().getCrossReferenceItems(editor);
            }

            if (action == 26) {
               editor.getController().gotoCrossReference(editor, value);
            }
         }
      } else if (dialogId == 34) {
         if (action == 0) {
            editor.getController().insertIndexEntry(editor, value);
         } else {
            String text = "";
            String[] names = null;
            if (value != null) {
               text = (String)((List)value).get(0);
               names = (String[])((List)value).get(1);
            }

            long start = editor.getSelectionStart();
            editor.getSelectionEnd();
            SelectionUtil.prepareIndex(editor, start);
            IndexEntryDialog.open(this, names, text, false, null);
         }
      } else if (dialogId == 17) {
         // Dialog 17 action 0: the hyperlink is inserted in the editor of the document its address
         // points to, not necessarily the active one.
         if (action == 0) {
            // The value is a BorderState whose address carries the door data used to find the
            // target document.
            DoorData doorData = ((BorderState)value).getAddress().getDoorData();
            WpDocument document = (WpDocument)EditorHelper.getNavigationService().getDocument(doorData);
            TextEditor target = EditorHelper.getNavigationService().getEditor(document);
            // When the target editor belongs to a parent document view, that view's current editor
            // receives the link.
            DocumentHandle handle = EditorHelper.getParentDocView(target);
            if (handle != null) {
               target = handle.getCurrentEditor();
            }

            target.getController().insertHyperlink(target, value);
         } else if (action == 23) {
            editor.getController().removeHyperlink(editor);
         }
      } else if (dialogId == 14) {
         if (action == 0) {
            editor.getController().insertNote(editor, value);
            ((DocumentPane)editor).getRecorder().record(14, value);
         } else if (action == 1) {
            editor.getController().convertNotes(editor, value);
         }
      } else if (dialogId == 6) {
         // Dialog 6 handles styles: actions 10, 32 and 12 return lookup, preview and info results,
         // while 11 and 0 apply changes and return null.
         if (action == 10) {
            return editor.getController().findStyle(editor, value);
         }

         if (action == 11) {
            editor.getController().applyStyleChange(editor, value);
         } else if (action == 0) {
            editor.getController().applyStyle(editor, value);
         } else {
            if (action == 32) {
               return editor.getController().previewStyle(editor, value);
            }

            if (action == 12) {
               return editor.getController().getStyleInfo(editor, value);
            }
         }
      } else if (dialogId == 36) {
         if (action == 0) {
            editor.getController().insertDateTime(editor, value);
         }
      } else if (dialogId == 29) {
         // Dialog 29 handles fields; inserting (0) and the extended-options request (38) are also
         // recorded, the other field actions are not.
         if (action == 0) {
            editor.getController().insertField(editor, value);
            ((DocumentPane)editor).getRecorder().record(29, value, action);
         } else if (action == 1) {
            editor.getController().updateField(editor, value);
         } else if (action == 35) {
            editor.getController().editFieldCode(editor, value);
         } else if (action == 36) {
            editor.getController().lockField(editor, value);
         } else if (action == 37) {
            editor.getController().unlinkField(editor, value);
         } else if (action == 38) {
            this.showExtendedDialog(editor, (List)value);
            ((DocumentPane)editor).getRecorder().record(29, value, action);
         }
      } else if (dialogId == 48) {
         if (action == 0) {
            editor.getController().insertFieldCode(editor, value);
         } else if (action == 35) {
            editor.getController().editFieldCode(editor, value);
         }
      } else if (dialogId == 51) {
         if (action == 0) {
            editor.getController().insertSignature(editor, value);
         }
      } else if (dialogId == 50) {
         if (action == 0) {
            editor.getController().insertObject(editor, value);
         }
      } else if (dialogId == 13) {
         if (action == 0) {
            editor.getController().insertTable(editor, value);
         } else if (action == 1) {
            editor.getController().convertTable(editor, value);
         }
      } else if (dialogId == 53) {
         if (action == 0) {
            editor.getController().convertTable(editor, value);
         }
      } else if (dialogId == 17) {
         if (action == 0) {
            editor.getController().insertHyperlink(editor, value);
         }
      } else if (dialogId == 61) {
         // Dialog 61 is the barcode dialog: action 0 inserts, 44 formats the selected shape, and
         // 47 checks whether the data fits.
         if (action == 0) {
            this.mainControl.getShapeMediator().insertBarCode(value);
         } else if (action == 44) {
            this.mainControl.getShapeMediator().formatAutoShape();
         } else if (action == 47) {
            // Action 47 list: 0 the existing barcode object (or null for a new one), 1 the data
            // Vector, 2 the column limit, 3 the row limit.
            List list = (List)value;
            ISolidObject object = (ISolidObject)list.get(0);
            Vector data = (Vector)list.get(1);
            int maxColumns = (Integer)list.get(2);
            int maxRows = (Integer)list.get(3);
            if (object != null) {
               BarcodeData barcode = (BarcodeData)object.getDataByPointer();
               // The existing barcode is loaded, encoded and laid out in place, so its rows and
               // columns reflect the new data.
               barcode.loadFromVector(data);
               barcode.encodeAndLayout();
               // Two of the allowed rows are held back; example: 30 columns and 10 rows allow 30 *
               // 8 = 240 cells, so 16 by 16 = 256 returns the non-null signal.
               if (barcode.getRows() * barcode.getColumns() > maxColumns * (maxRows - 2)) {
                  return new Object();
               }

               object.setSize(barcode.getImageWidth(), barcode.getImageHeight());
               IShapeMediator mediator = this.mainControl.getShapeMediator();
               mediator.getModel().fireStateChangeEvent(SelectionEvent.createResize(mediator.getView(), object, true));
            } else {
               BarcodeData barcode = new BarcodeData();
               barcode.loadFromVector(data);
               barcode.calculateLayout();
               if (barcode.getRows() * barcode.getColumns() > maxColumns * (maxRows - 2)) {
                  return new Object();
               }
            }

            // Null tells the dialog the data fits.
            return null;
         }
      } else if (dialogId == 67) {
         if (action == 0) {
            editor.getController().insertChart(editor, value);
         }
      } else if (dialogId == 75) {
         // Dialog 75 is the caption-list dialog: 3 updates, 4 deletes (element 1 says whether the
         // text stays), 2 goes to, 0 inserts, 8 applies options and 50 jumps by name.
         if (action == 3) {
            editor.getController().updateCaption(editor, (FormatSettings)value);
         } else if (action == 4) {
            Vector values = (Vector)value;
            // Action 4 receives a Vector holding the FormatSettings at 0 and the keep-text flag at
            // 1.
            boolean keepText = (Boolean)values.get(1);
            editor.getController().deleteCaption(editor, (FormatSettings)values.get(0), keepText);
         } else if (action == 2) {
            editor.getController().gotoCaption(editor, (FormatSettings)value);
         } else if (action == 0) {
            editor.getController().insertCaption(editor, value);
         } else if (action == 8) {
            editor.getController().applyCaptionOptions(editor, value);
         } else if (action == 50) {
            DocumentHelper2.gotoCaption(editor, ((FormatSettings)value).getName());
         }
      } else if (dialogId == 124) {
         if (action == 0) {
            List list = (List)value;
            int mode = (Integer)list.get(0);
            int kind = (Integer)list.get(1);
            String text = (String)list.get(2);
            editor.getController().insertNumberField(editor, editor.getSelectionStart(), editor.getSelectionEnd(), kind, text, mode == 0);
            ((DocumentPane)editor).getRecorder().record(11, kind, text, mode);
         }
      } else if (dialogId != 125 && dialogId != 126 && dialogId != 127) {
         if (dialogId == 132) {
            if (action == 0) {
               this.mainControl.getShapeMediator().insertQrCode(value);
            } else if (action == 44) {
               this.mainControl.getShapeMediator().formatAutoShape();
            }
         } else if (dialogId == 133) {
            // Dialogs 133 and 134 insert content controls of kinds 1 and 2; 135, 136 and 137
            // insert date, picture and list controls, each from a HashMap of settings.
            if (action == 0) {
               HashMap map = (HashMap)value;
               editor.getController().insertContentControl(editor, map, 1);
            }
         } else if (dialogId == 134) {
            if (action == 0) {
               HashMap map = (HashMap)value;
               editor.getController().insertContentControl(editor, map, 2);
            }
         } else if (dialogId == 135) {
            if (action == 0) {
               HashMap map = (HashMap)value;
               editor.getController().insertDateControl(editor, map);
            }
         } else if (dialogId == 136) {
            if (action == 0) {
               HashMap map = (HashMap)value;
               editor.getController().insertPictureControl(editor, map);
            }
         } else if (dialogId == 137 && action == 0) {
            HashMap map = (HashMap)value;
            editor.getController().insertListControl(editor, map);
         }
      } else if (action == 0) {
         // The form-field dialogs pass the field type at 0 and the code at 1, the same layout
         // insertFormField builds.
         List list = (List)value;
         int fieldType = (Integer)list.get(0);
         String fieldCode = (String)list.get(1);
         // No field is inserted when the position just after the selection start is already inside
         // a form field.
         if (!FormFieldCheck.isInField(editor.getDocument(), editor.getSelectionStart() + 1L)) {
            editor.getController().insertFormField(editor, editor.getSelectionStart(), editor.getSelectionEnd(), fieldType, fieldCode, value, false);
         }
      }

      // Every branch that does not return data ends here with null.
      return null;
   }

   @Override
   public void insertEvermorePlug() {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      editor.finishComposition();
      long start = editor.getSelectionStart();
      long end = editor.getSelectionEnd();
      // The editable check uses a length of at least 1, so an empty selection still checks one
      // character.
      if (editor.canEdit(start, Math.max(1L, end - start))) {
         IShapeMediator mediator = this.mainControl.getShapeMediator();
         DocumentModel document = editor.getDocument();
         // Editor type 25 keeps its selection; every other editor type has it cleared before the
         // insert.
         if (editor.getEditorType() != 25) {
            EditorHelper.clearSelection(editor);
         }

         // A new solid object of kind 15 is created and set to layout type 6 before it is placed.
         ISolidObject solidObject = mediator.getSolidObject(15);
         // This line is not reached when the editable check above fails; in that case nothing is
         // created.
         solidObject.setLayoutType((byte)6);
         ShapeView view = mediator.getView();
         // In object edit mode 1, the insert goes where the edited object is anchored: the comment
         // start for type-23 objects, the anchor object's position, or else the object's own
         // position.
         if (view.getEditMode() == 1) {
            ISolidObject editObject = view.getEditObject();
            if (editObject.getObjectType() == 23) {
               start = document.getPosition(editObject.getWpCommentStart());
            } else {
               ISolidObject anchor = ShapeObjectUtils.getAnchorObject(editObject);
               if (anchor != null) {
                  start = document.getPosition(anchor.getPositionID());
               } else {
                  start = document.getPosition(editObject.getPositionID());
               }
            }
         } else {
            long[] ranges = editor.getSelectionRanges();
            if (ranges != null) {
               // A selection whose start and end fall in different cells of the same table is
               // replaced by the start cell's full range.
               PageLayout table = TableHelper.findTableContaining(document, start);
               if (table != null) {
                  ShapeNode cell = table.getCell(start, document);
                  // Example: start in cell A and end in cell B gives one range covering all of
                  // cell A.
                  if (cell != table.getCell(end, document)) {
                     long[] cellRange = new long[4];
                     cellRange[1] = 1L;
                     cellRange[2] = cell.getStart();
                     cellRange[3] = cell.getEnd();
                     ranges = cellRange;
                  }
               }

               editor.select(ranges, true);
               editor.getCaret().updateCaretBounds();
            }
         }

         // At a paragraph end a newline is inserted first; elsewhere the start is moved to the
         // nearest position the layout accepts.
         if (ParagraphUtil.isParagraphEnd(document, start)) {
            document.insertStringWithFlag(start, "\n", null, false);
         } else {
            start = ShapeLayoutUtil.findNearestPosition(document, start);
         }

         // All objects are deselected before the new one is added, so only it ends up selected
         // below.
         mediator.deSelectAll();
         // The add and the data swap are both sent to the document only while it records, so undo
         // gets them in this order.
         ActionList insertEdit = ((SolidObjectModel)mediator.getModel()).addObjectAt(solidObject, start);
         if (document.isRecording()) {
            document.fireCommand(insertEdit);
         }

         DataSwapEdit swapEdit = new DataSwapEdit(solidObject, mediator);
         if (document.isRecording()) {
            document.fireCommand(swapEdit);
         }

         // offsets from 2^60 up are excluded from cross-reference registration
         if (start < 1152921504606846976L) {
            ((CrossRefHandler)document.getHandler(17)).register(CaptionConstants.KINDS[4], editor, solidObject);
         }

         AttrStyleManager styleManager = (AttrStyleManager)document.getEditor();
         int viewMode = document.getViewMode();
         // In auto layout with view mode 2 or 3, the object's position is set relative to the page
         // bounds around its anchor, and the view origin is moved to that page.
         if (document.isAutoLayout() && (viewMode == 3 || viewMode == 2)) {
            long objectOffset = document.getPosition(solidObject.getPositionID());
            Rectangle bounds = editor.getEditorUI().modelToView(objectOffset, false);
            float x = (float)bounds.getX();
            float y = (float)bounds.getY();
            Rectangle pageBounds = LayoutUtils.getItemBounds(objectOffset, false, bounds, editor);
            // The object's XY is the anchor's view point minus the page item's top-left corner.
            solidObject.setXY((float)((double)x - pageBounds.getX()), (float)((double)y - pageBounds.getY()), true);
            ((OleObjectEditor)view).setOrigin(pageBounds.getLocation());
         }

         // The new object is selected and edited at once, so the user can start typing into it.
         mediator.select(solidObject, false, false, true);
         view.beginEdit(solidObject);
         // Input type 47 in equation mode also triggers an equation adjustment at the start
         // offset.
         if (LayoutUtils.getInputType(editor, 0) == 47 && SelectionUtil.isEquationMode(editor)) {
            DocumentViewUtils.adjustEquation(editor, start);
         }

         // Names the undo step for this insertion.
         editor.setEditName("插入公式");
      }

   }

   /**
    * Runs one menu command and returns true when it was handled; false tells the caller it was
    * not, as for 126 and any unknown command.
    */
   @Override
   public boolean perform(int command, int subCommand, EMenuItem item, int option, int state) {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      boolean protectedView = editor instanceof DocumentPane && ((DocumentPane)editor).isProtected();
      // In a protected pane the user may not modify, the listed commands are swallowed (true)
      // without acting; commands missing from the list still run.
      if (protectedView && !EditPermission.canModify((DocumentPane)editor) && (command == 92 || command == 94 || command == 95 || command == 96 || command == 97 || command == 99 || command == 98 || command == 100 || command == 101 || command == 105 || command == 114 || command == 116 || command == 1155 || command == 1156 || command == 117 || command == 120 || command == 130 || command == 102 || command == 136 || command == 135 || command == 124 || command == 122 || command == 113 || command == 1118 || command == 291 || command == 110 || command == 848 || command == 851 || command == 852)) {
         return true;
      }

      // Commands 105, 114 and 110 flag the pane as having an insert pending before they run.
      if (editor != null && editor instanceof DocumentPane && (command == 105 || command == 114 || command == 110)) {
         ((DocumentPane)editor).setInsertPending(true);
      }

      // Each case either calls a handler above or acts on the editor's controller directly.
      switch(command) {
      case 92:
         this.showNumberingDialog(editor);
         return true;
      case 93: {
         // Command 93 stops chart editing first; option 0 opens the caption dialog, any other
         // option goes to applyAlignment as its alignment code.
         ShapeEditor shapeEditor = ChartUtils.findSelectedChart(this.mainControl, false, false);
         if (shapeEditor != null && shapeEditor.isEditing()) {
            shapeEditor.stopEditing();
            editor = EditorHelper.getActiveEditor(this.mainControl);
         }

         if (option == 0) {
            this.showCaptionDialog(editor);
         } else {
            applyAlignment(editor, option);
         }

         return true;
      }
      case 94:
         this.showSpecialDialog(editor);
         return true;
      case 95:
         this.showSymbolDialog();
         return true;
      case 96:
         this.showListDialog();
         return true;
      // Commands 97 to 99 all insert autotext named by the action command of the static menu
      // event.
      case 97:
      case 98:
      case 99:
         this.onCommandText(EMenuItem.actionEvent.getActionCommand());
         return true;
      case 100:
         this.showDataDialog(editor);
         return true;
      case 101:
         this.showFormatDialog();
         return true;
      case 102:
         this.showTocDialog();
         return true;
      case 105:
         this.applyLayoutAction(option);
         return true;
      // Commands 106 and 1140 call the pane's field tools: options 0 and 4 the default item, 5, 7
      // and 8 their own items, and others nothing.
      case 106:
      case 1140:
         // Those calls cast the editor to DocumentPane.
         if (option != 0 && option != 4) {
            if (option == 5) {
               ((DocumentPane)editor).getFieldTools().getActions().insertItemFive(editor);
            } else if (option == 7) {
               ((DocumentPane)editor).getFieldTools().getActions().insertItemSeven(editor);
            } else if (option == 8) {
               ((DocumentPane)editor).getFieldTools().getActions().insertItemEight(editor);
            }
         } else {
            ((DocumentPane)editor).getFieldTools().getActions().insertDefaultItem(editor);
         }

         return true;
      // Option 0 opens the symbol dialog; other options take the symbol from the menu item's
      // LabelIcon.
      case 110: {
         if (option == 0) {
            this.showSymbolInsert(option, "");
            return true;
         }

         Icon icon = item.getIcon();
         if (icon != null && icon instanceof LabelIcon) {
            String fontName = ((LabelIcon)icon).getValue();
            String text = ((LabelIcon)icon).getText();
            // An icon with a font name sends text and font through applyTextEdit; without a font,
            // showSymbolInsert inserts the text with the non-zero option as mode.
            if (fontName != null && fontName.length() > 0) {
               this.applyTextEdit(new String[]{text, fontName});
            } else {
               this.showSymbolInsert(option, text);
            }
         }

         return true;
      }
      case 113:
         if (option == 0) {
            this.showBarCodeDialog();
         } else if (option == 1) {
            this.showGwBarCodeDialog();
         }

         return true;
      case 114:
         this.toggleChartLayout(this.mainControl.getActionManager().getValue(114, 0));
         return true;
      case 115:
         // Command 115 clears the state of action 510 before table drawing starts.
         if (this.mainControl.getActionManager().isSelected(510)) {
            this.mainControl.getActionManager().setSelectedFlag(510, false);
         }

         // The pane's draw state and cursor are reset after drawing starts, and the status bar
         // gets update code 8388608.
         editor.getController().startTableDraw(editor);
         if (editor != null) {
            ((DocumentPane)editor).resetDrawState();
            ((DocumentPane)editor).resetDrawCursor();
         }

         editor.getComponent().getStatus().update(8388608);
         return true;
      case 116:
         this.showSectionDialog();
         return true;
      case 117:
         this.showDateFormatDialog();
         return true;
      case 118:
         this.showFindDialog();
         return true;
      // Command 119: options 1 and 2 open the contents dialog with that kind, 3 the index-entry
      // dialog, and any other option the index dialog.
      case 119:
         if (option != 1 && option != 2) {
            if (option == 3) {
               this.showIndexDialog(editor);
            } else {
               this.showCrossRefDialog();
            }
         } else {
            this.showContentsDialog(option, false);
         }

         return true;
      case 120:
         this.insertSection();
         return true;
      case 121:
         this.showTableDialog();
         return true;
      case 122: {
         ShapeEditor shapeEditor = ChartUtils.getChartEditor(this.mainControl);
         if (shapeEditor != null && shapeEditor.isEditing()) {
            shapeEditor.stopEditing();
            editor = EditorHelper.getActiveEditor(this.mainControl);
         }

         editor.getController().insertChart(editor, null);
         return true;
      }
      case 124:
         this.insertPicture();
         return true;
      // Returns false, so the caller treats command 126 as not handled here.
      case 126:
         return false;
      case 130:
         // Command 130 inserts an image file for sub-command 164 or option 1, and an image link
         // for sub-command 166 or option 3; any other pairing does nothing.
         if (subCommand != 164 && option != 1) {
            if (subCommand == 166 || option == 3) {
               this.insertPictureLink();
            }
         } else {
            this.insertImageFile();
         }

         return true;
      case 131:
         this.insertFigure();
         return true;
      case 133:
         this.insertImageUrl();
         return true;
      case 134:
         editor.getController().editHyperlink(editor);
         return true;
      case 135:
         this.removeHyperlink(editor);
         return true;
      case 136:
         this.applyIndex(editor, option);
         return true;
      // Command 291 toggles table drawing: any mode of the editor is cancelled with mask 1023, and
      // toolbar 37 is shown for any non-zero state.
      case 291:
         if (editor != null) {
            editor.getController().cancelMode(editor, 1023);
         }

         this.mainControl.toolBars.setVisible(37, state != 0);
         // For state 1 the draw tool is enabled only after several checks; edit state 1 or
         // paragraph protection 1 returns early without enabling it.
         if (state == 1) {
            if (editor.getEditState() == 1) {
               return true;
            }

            if (editor.getEditState() == 2) {
               editor.getController().setEditState(editor, 0);
            }

            // Revision mode is turned off in view mode 1 before drawing starts.
            if (this.mainControl.getViewOptions().viewMode == 1 && EditorHelper.isRevisionOn(this.mainControl)) {
               editor.getController().setRevisionMode(editor, false);
            }

            if (editor.getDocument().getEditor().getProtection(editor.getDocument().getParagraphAttrs(editor.getSelectionStart())) == 1) {
               return true;
            }

            ISolidObject[] selectedObjects = editor.getShapeMediator().getSelectedObjects();
            IToolbarInfo objectInfo = this.mainControl.getSelectionState().objectInfo;
            // Action 510 is set and a hint shown when no object is selected or the selection is of
            // certain embedded kinds, no type-23 object view is active, and action 510 reports
            // enabled.
            if ((selectedObjects == null || objectInfo.isEmbedPicture() || (this.mainControl.getSelectionState().selectTextBox != -1 || this.mainControl.getSelectionState().selectDropCapbox != -1) && this.mainControl.getSelectionState().selectSize == 1 || (this.mainControl.getSelectionState().selectTextArt != -1 || this.mainControl.getSelectionState().selectBarCode != -1) && objectInfo.isWPEmbedLayout()) && (editor.getActiveObjectView() == null || editor.getActiveObjectView().getSolidObject().getObjectType() != 23) && this.mainControl.getActionManager().isEnabled3(510)) {
               this.mainControl.getActionManager().setState(510, 1);
               editor.showMessage("单击并拖动可创建表格并绘制行、列和边框。");
            }
         } else {
            // Any state other than 1 switches table drawing off.
            editor.setTableDrawing(false);
         }

         return true;
      case 692:
         this.insertImageAtCursor();
         return true;
      case 803:
         editor.getController().insertTextBox(editor);
         return true;
      case 848:
         this.insertFormField(option);
         // Command 848 inserts a form field of the type given by option, then clears the command's
         // selected flag so the menu item is not left checked.
         this.mainControl.getActionManager().setSelectedFlag(command, false);
         return true;
      case 851:
         // Form shading is stored both in the options and in the editor's controller.
         this.mainControl.getOptions().setFormShading(this.mainControl, state == 1);
         editor.getController().setFormShading(editor, state == 1);
         return true;
      case 852:
         editor.getController().resetFormFields(editor);
         return true;
      // Command 853 edits the content range only for a DocumentPane whose selection is editable.
      case 853:
         if (editor != null && editor instanceof DocumentPane && ContentRangeCheck.isEditable(editor, editor.getSelectionStart(), editor.getSelectionEnd())) {
            ((FormatController)editor.getController()).editContentRange(editor);
         }

         return true;
      case 867:
         CoverPageHelper.insertCover(editor);
         return true;
      case 868:
         CoverPageHelper.removeCover(this.mainControl);
         return true;
      // Command 891 converts the selection: option 0 applies the conversion, while options 1 to 3
      // are combined with the mode held by action 1085.
      case 891:
         // Example: option 2 with mode 0 calls convertDirection(false), and option 2 with mode 1
         // or 2 calls convertWithMode(2, mode).
         if (option == 0) {
            editor.getController().applyConversion(editor);
         } else if (option == 1) {
            // Option 1 with mode 0 calls convertDirection(true); with modes 1 and 2 it calls
            // convertWithMode(1, mode). Option 3 always calls convertWithMode(0, mode), and a mode
            // above 2 does nothing.
            if (this.mainControl.getActionManager().getState(1085) == 0) {
               editor.getController().convertDirection(editor, true);
            } else if (this.mainControl.getActionManager().getState(1085) == 1) {
               editor.getController().convertWithMode(editor, 1, 1);
            } else if (this.mainControl.getActionManager().getState(1085) == 2) {
               editor.getController().convertWithMode(editor, 1, 2);
            }
         } else if (option == 2) {
            if (this.mainControl.getActionManager().getState(1085) == 0) {
               editor.getController().convertDirection(editor, false);
            } else if (this.mainControl.getActionManager().getState(1085) == 1) {
               editor.getController().convertWithMode(editor, 2, 1);
            } else if (this.mainControl.getActionManager().getState(1085) == 2) {
               editor.getController().convertWithMode(editor, 2, 2);
            }
         } else if (option == 3) {
            if (this.mainControl.getActionManager().getState(1085) == 0) {
               editor.getController().convertWithMode(editor, 0, 0);
            } else if (this.mainControl.getActionManager().getState(1085) == 1) {
               editor.getController().convertWithMode(editor, 0, 1);
            } else if (this.mainControl.getActionManager().getState(1085) == 2) {
               editor.getController().convertWithMode(editor, 0, 2);
            }
         }

         return true;
      // Commands 956 and 957 are reported as handled without doing anything.
      case 956:
         return true;
      case 957:
         return true;
      case 998:
         this.showContentsDialog(3, false);
         return true;
      case 999:
         editor.getController().insertTextBox(editor);
         return true;
      case 1009:
         ((FormatController)editor.getController()).insertContentControlType(editor, option + 1, "创建内容控件");
         return true;
      case 1029:
         new SendDocumentDialog(this.mainControl.getFrame(), true, this);
         return true;
      case 1030:
         new UpstreamDocDialog(this.mainControl.getFrame(), true, this);
         return true;
      case 1031:
         new OfficialDocDialog(this.mainControl.getFrame(), true, this);
         return true;
      case 1032:
         new DocumentOptionDialog(this.mainControl.getFrame(), true, this);
         return true;
      case 1033:
         new DocumentInfoDialog(this.mainControl.getFrame(), true, this);
         return true;
      // DocHeaderTemplate.dispatchTemplate receives the command id itself, the editor and the
      // context.
      case 1040:
         DocHeaderTemplate.dispatchTemplate(1040, editor, this.mainControl);
         return true;
      case 1041:
         DocHeaderTemplate.dispatchTemplate(1041, editor, this.mainControl);
         return true;
      case 1042:
         DocHeaderTemplate.dispatchTemplate(1042, editor, this.mainControl);
         return true;
      case 1043:
         DocHeaderTemplate.dispatchTemplate(1043, editor, this.mainControl);
         return true;
      case 1044:
         DocHeaderTemplate.dispatchTemplate(1044, editor, this.mainControl);
         return true;
      case 1045:
         DocHeaderTemplate.dispatchTemplate(1045, editor, this.mainControl);
         return true;
      case 1046:
         DocHeaderTemplate.dispatchTemplate(1046, editor, this.mainControl);
         return true;
      case 1047:
         ((FormatController)editor.getController()).setFormLock(editor, true);
         return true;
      case 1048:
         ((FormatController)editor.getController()).setFormLock(editor, false);
         return true;
      case 1050:
         DocHeaderTemplate.dispatchTemplate(1050, editor, this.mainControl);
         return true;
      case 1051:
         DocHeaderTemplate.dispatchTemplate(1051, editor, this.mainControl);
         return true;
      case 1052:
         DocHeaderTemplate.dispatchTemplate(1052, editor, this.mainControl);
         return true;
      case 1053:
         DocHeaderTemplate.dispatchTemplate(1053, editor, this.mainControl);
         return true;
      case 1054:
         DocHeaderTemplate.dispatchTemplate(1054, editor, this.mainControl);
         return true;
      case 1056:
         DocHeaderTemplate.dispatchTemplate(1056, editor, this.mainControl);
         return true;
      case 1057:
         DocHeaderTemplate.dispatchTemplate(1057, editor, this.mainControl);
         return true;
      case 1058:
         DocHeaderTemplate.dispatchTemplate(1058, editor, this.mainControl);
         return true;
      case 1059:
         DocHeaderTemplate.dispatchTemplate(1059, editor, this.mainControl);
         return true;
      case 1060:
         DocHeaderTemplate.dispatchTemplate(1060, editor, this.mainControl);
         return true;
      case 1068:
         editor.getController().resetTextMode(editor);
         return true;
      case 1069:
         editor.getController().setTextMode(editor, false);
         return true;
      case 1070:
         editor.getController().setTextMode(editor, true);
         return true;
      case 1071:
         DocHeaderTemplate.dispatchTemplate(1071, editor, this.mainControl);
         return true;
      case 1072:
         DocHeaderTemplate.dispatchTemplate(1072, editor, this.mainControl);
         return true;
      case 1073:
         DocHeaderTemplate.dispatchTemplate(1073, editor, this.mainControl);
         return true;
      case 1074:
         DocHeaderTemplate.dispatchTemplate(1074, editor, this.mainControl);
         return true;
      case 1075:
         DocHeaderTemplate.dispatchTemplate(1075, editor, this.mainControl);
         return true;
      case 1076:
         DocHeaderTemplate.dispatchTemplate(1076, editor, this.mainControl);
         return true;
      case 1077:
         DocHeaderTemplate.dispatchTemplate(1077, editor, this.mainControl);
         return true;
      case 1078:
         DocHeaderTemplate.dispatchTemplate(1078, editor, this.mainControl);
         return true;
      case 1079:
         DocHeaderTemplate.dispatchTemplate(1079, editor, this.mainControl);
         return true;
      case 1085:
         // Command 1085 stores the option as the conversion mode that command 891 reads back from
         // action 1085.
         this.mainControl.getOptions().setConversionMode(option);
         return true;
      case 1118:
         this.showQrCodeDialog();
         return true;
      case 1155:
         this.insertEquation(1);
         return true;
      case 1156:
         this.insertEquation(2);
         return true;
      default:
         return false;
      }
   }

   /**
    * Handles the special calls for commands 110, 125 and 130, returning this handler, and passes
    * every other command to the superclass.
    */
   @Override
   public Object doSpecial(int command, int option, Object value) {
      // Command 110 is the path that sends symbol text or an inserted document to applyTextEdit.
      switch(command) {
      case 110:
         this.applyTextEdit(value);
         return this;
      case 125:
         this.handleInsertSpecial(value);
         return this;
      case 130:
         this.handleFormatSpecial(value);
         return this;
      // The superclass result is returned unchanged.
      default:
         return super.doSpecial(command, option, value);
      }
   }

   private void handleFormatSpecial(Object value) {
   }

   private void handleInsertSpecial(Object value) {
   }

   /**
    * Sets the caption list's first two slots from an alignment code and applies the list to the
    * selection. Codes 101 to 105 give slot 0 = 0 and codes 201 to 205 give slot 0 = 1, with slot 1
    * = 0 to 4 in both groups. Any other code returns with nothing changed.
    */
   public static void applyAlignment(TextEditor editor, int alignment) {
      List list = DialogDataUtil.getCaptionData(editor);
      // Example: 203 sets slot 0 to 1 and slot 1 to 2.
      switch(alignment) {
      case 101:
         list.set(0, 0);
         list.set(1, 0);
         break;
      case 102:
         list.set(0, 0);
         list.set(1, 1);
         break;
      case 103:
         list.set(0, 0);
         list.set(1, 2);
         break;
      case 104:
         list.set(0, 0);
         list.set(1, 3);
         break;
      case 105:
         list.set(0, 0);
         list.set(1, 4);
         break;
      case 201:
         list.set(0, 1);
         list.set(1, 0);
         break;
      case 202:
         list.set(0, 1);
         list.set(1, 1);
         break;
      case 203:
         list.set(0, 1);
         list.set(1, 2);
         break;
      case 204:
         list.set(0, 1);
         list.set(1, 3);
         break;
      case 205:
         list.set(0, 1);
         list.set(1, 4);
         break;
      // An unknown code returns before the numbering style is touched, so the list read at the
      // start is not applied.
      default:
         return;
      }

      // The numbering style at slot 2 is cloned so only the copy is changed and stored back.
      NumberingStyle style = (NumberingStyle)((NumberingStyle)list.get(2)).clone();
      long start = editor.getSelectionStart();
      // A style that is not chapter-based becomes chapter-based when the paragraph at the start is
      // numbered and its level is 2.
      if (!style.isChapterBased()) {
         DocumentModel document = editor.getDocument();
         TextRun run = SelectionUtil.getParagraph(editor, start);
         if (document.getEditor().isNumbered(run) && TextEditUtil.getLevel(document, start) == 2) {
            style.setChapterBased(true);
         }
      }

      list.set(2, style);
      // Slot 3 is set to -1 before the list is applied to the selection from its start over its
      // length.
      list.set(3, -1);
      long length = editor.getSelectionEnd() - start;
      editor.getController().applyCaptionList(editor, list, start, length);
      // The set calls autobox to Integer, so equals(0) and equals(1) match the stored values; slot
      // 0 = 0 passes true as the second state flag and 1 passes false.
      if (list.get(0).equals(0)) {
         editor.updateCaptionState(true, true);
      } else if (list.get(0).equals(1)) {
         editor.updateCaptionState(true, false);
      }

   }

   /**
    * Moves into header and footer area 1 and inserts the autotext entry chosen by kind. Kinds 0 to
    * 2 also insert a page-number box first, centred for 0 and right-aligned for 1 and 2.
    */
   public void insertAutoText(int kind) {
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      editor.finishComposition();
      FormatController controller = (FormatController)editor.getController();
      DocumentModel document = editor.getDocument();
      boolean autoLayout = document.isAutoLayout();
      WpShapeMediator mediator = (WpShapeMediator)editor.getShapeMediator();
      ISolidObject[] selectedObjects = mediator.getSelectedObjects();
      // A selected chart type ends chart editing before the editor switches areas.
      if (selectedObjects != null && selectedObjects[0].isChartType()) {
         ShapeEditor shapeEditor = ChartUtils.findSelectedChart(this.mainControl, false, false);
         if (shapeEditor != null && shapeEditor.isEditing()) {
            shapeEditor.stopEditing();
            editor = EditorHelper.getActiveEditor(this.mainControl);
         }

         ChartUtils.exitChartEdit(mediator, this.mainControl);
      }

      // Auto layout is switched off while entering the header and footer, then set back to the
      // value it had before.
      if (autoLayout) {
         document.setAutoLayout(false);
      }

      // The area is entered and then moved to, in that order.
      controller.enterHeaderFooter(editor, 1, false);
      document.setAutoLayout(autoLayout);
      controller.moveToHeaderFooter(editor, 1);
      String entryName = "";
      // Kinds 3 to 7 insert only the autotext; any other kind leaves the name empty, so nothing is
      // inserted but the edit name is still set.
      if (kind == 0) {
         insertPageNumberFrame(editor, 1, editor.getSelectionRanges(), controller);
         entryName = "页码(居中)";
      } else if (kind == 1) {
         insertPageNumberFrame(editor, 2, editor.getSelectionRanges(), controller);
         entryName = "页码(居右)";
      } else if (kind == 2) {
         insertPageNumberFrame(editor, 2, editor.getSelectionRanges(), controller);
         entryName = " 页码/总页数";
      } else if (kind == 3) {
         entryName = "文件名称和页码";
      } else if (kind == 4) {
         entryName = "文件名称，页码和总页数";
      } else if (kind == 5) {
         entryName = "机密，文件名称和页码";
      } else if (kind == 6) {
         entryName = " 文件名称，页码和作者名";
      } else if (kind == 7) {
         entryName = " 作者名，页码和创建日期";
      }

      // The autotext is looked up by its name, so these strings must match the stored entry names.
      if (!entryName.equals("") && entryName != null) {
         controller.insertAutoText(editor, entryName, false);
      }

      // Names the undo step for every kind.
      editor.setEditName("插入自动文集");
   }

   /**
    * Same as insertAutoText but for header and footer area 2, and some entry names differ. Chart
    * editing is only stopped here, without the exit step or a fresh editor lookup.
    */
   public void insertAutoTextAlt(int kind) {
      ShapeEditor shapeEditor = ChartUtils.findSelectedChart(this.mainControl, false, false);
      if (shapeEditor != null && shapeEditor.isEditing()) {
         shapeEditor.stopEditing();
      }

      // Area 2 is the only difference in where the entry goes.
      int area = 2;
      TextEditor editor = EditorHelper.getActiveEditor(this.mainControl);
      editor.finishComposition();
      FormatController controller = (FormatController)editor.getController();
      DocumentModel document = editor.getDocument();
      boolean autoLayout = document.isAutoLayout();
      if (autoLayout) {
         document.setAutoLayout(false);
      }

      controller.enterHeaderFooter(editor, area, false);
      document.setAutoLayout(autoLayout);
      controller.moveToHeaderFooter(editor, area);
      String entryName = "";
      if (kind == 0) {
         insertPageNumberFrame(editor, 1, editor.getSelectionRanges(), controller);
         entryName = "页码(居中)";
      } else if (kind == 1) {
         insertPageNumberFrame(editor, 2, editor.getSelectionRanges(), controller);
         entryName = "页码(居右)";
      } else if (kind == 2) {
         insertPageNumberFrame(editor, 2, editor.getSelectionRanges(), controller);
         entryName = "页码和总页数";
      } else if (kind == 3) {
         entryName = "文件名称和页码";
      } else if (kind == 4) {
         entryName = "文件名称，页码和总页数";
      } else if (kind == 5) {
         entryName = "机密，文件名称和页码";
      } else if (kind == 6) {
         entryName = "文件名称，页码和作者名";
      } else if (kind == 7) {
         entryName = "作者名，页码和创建日期";
      }

      if (!entryName.equals("") && entryName != null) {
         controller.insertAutoText(editor, entryName, false);
      }

      editor.setEditName("插入自动文集");
   }

   /**
    * Inserts a page-number box into the given ranges, with an alignment attribute taken from
    * align; value 1 also centres the number afterwards.
    */
   public static void insertPageNumberFrame(TextEditor editor, int align, long[] ranges, FormatController controller) {
      AttrStyleManager styleManager = (AttrStyleManager)editor.getDocument().getEditor();
      AttributeSet2 attributes = new AttributeSet2();
      // The alignment goes into a fresh attribute set, so no other attribute is passed with the
      // box.
      styleManager.setPageNumberAlign(attributes, align);
      controller.insertPageNumberBox(editor, ranges, attributes);
      // Only align 1 gets the extra centring call; callers use 1 for centred and 2 for
      // right-aligned.
      if (align == 1) {
         SelectionUtil.centerPageNumber(editor);
      }

   }
}
