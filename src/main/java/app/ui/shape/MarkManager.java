/*
 * Keeps the named ranges (ShapeElement marks) of one DocumentModel as values of group 63 in the
 * document store, sorted by start offset. Most add methods clamp the range to one paragraph,
 * create two document positions, append with insertMark, re-sort with sortMarks, flag the document
 * as changed and fire a ToggleCommand while recording; the binary searches depend on that sort.
 * applyRange trims or removes marks when text is deleted. collectLayout and applyLayout carry
 * marks through a ViewFilter on copy and paste, pairing split halves in pendingMarks between reset
 * and flush. The paint methods draw markers and shading.
 */
package app.ui.shape;

import app.api.bookmark.BookmarkCollection;
import tools.word.model.BookmarkItem;
import app.chart.data.ChartObject;
import sheet.edit.ActionList;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.doc.shape.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.piece.layout.LayoutUtil;
import app.piece.style.PieceHelper;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;
import app.doc.model.ViewFilter;
import app.geom.render.Bounds;
import app.doc.model.CellRef;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.wp.doc.DocStoreUtil;
import app.style2.CellLookup;
import app.style2.ObjectNode;
import app.wp.doc.PositionUtil;
import app.style2.WpDocument;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.view.FrameLayoutPanel;
import app.doc.layout.DefaultLayerSource;
import app.doc.layout.DocumentHelper2;
import app.ui.handle.AutoFormatter;
import app.contentcontrol.ContentControls;
import app.mark.BookmarkManager;
import app.barcode.ShapeLayoutUtil;
import app.text.layout3.CellBorder;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutUtils;
import emo.commonkit.font.FontConfig;
import emo.doors.DataContainer;
import emo.doors.DataStore;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public class MarkManager extends DefaultLayerSource implements ActionTarget, BookmarkCollection {
   // random prefix shared by generated _Ref, _Toc and _Cit names
   private int document;
   /**
    * Counter appended after the random prefix in _Ref and _Cit names. The first use draws a value
    * from 1000 to 9999 (Math.random() * 9000 + 1000, truncated) and each later use adds one, so
    * both name kinds share one sequence.
    */
   private int refSuffix;
   /**
    * Same scheme as refSuffix, but for _Toc names, shared by createShape type 2 and
    * createTocMarks. A first draw of 4321 yields the suffixes 4321, 4322 and 4323 on successive
    * calls.
    */
   private int tocSuffix;
   /**
    * Set once a prefix has been drawn that hasRefName does not find among existing _Ref and _Toc
    * names. The drawing loops run only while this is false and the prefix is still 0.
    */
   private boolean seedFound;
   /**
    * Read by applyRange for a fully covered mark that is kept. When true, the separator is
    * inserted after that mark. When false, the insertion is skipped once and the flag is set back
    * to true, so setMergeEnabled(false) lasts for a single such mark.
    */
   private boolean mergeEnabled = true;
   /**
    * Model whose store holds the marks; every method reads positions through it, and dispose sets
    * it to null.
    */
   private DocumentModel document2;
   /**
    * Start offsets gathered during one paintShapes call, without duplicates and without type 8
    * marks; emptied at the end of that call.
    */
   private ArrayList startMarks = new ArrayList<>();
   /**
    * End-offset counterpart of startMarks, filled and emptied by paintShapes in the same way.
    */
   private ArrayList endMarks = new ArrayList<>();
   /**
    * Grey used for the markers of marks whose names contain no '^'.
    */
   private static Color defaultColor = new Color(173, 170, 173);
   /**
    * Together with the display setting for bookmarks, decides in paintShapes whether markers of
    * types 0, 13 and 15 are drawn; type 7 markers do not depend on it.
    */
   private boolean drawMarks = true;
   /**
    * Pairs the two halves of a mark cut by a copy or paste, keyed by the mark's index in the
    * source list. collectLayout stores the Integer 2 or the ViewFilter, and applyLayout stores a
    * tracker id or the pasted ShapeElement; reset and flush empty it.
    */
   private HashMap pendingMarks = new HashMap<>(5);
   /**
    * True between reset and flush. It is passed to compareRanges as the partial flag, so only then
    * can a mark that crosses the copied span yield overlap code 2 or 3.
    */
   private boolean recording;
   /**
    * When true, applyRange keeps fully covered locked marks without inserting the separator after
    * them.
    */
   private boolean skipEdit = false;
   /**
    * Text that applyRange inserts at the end of a deleted range that fully covered a kept mark; a
    * single space.
    */
   private static String separator = " ";
   /**
    * When false, applyRange keeps collapsed marks that lie on the start or end offset of a deleted
    * range; collapsed marks strictly inside the range are removed either way.
    */
   private boolean insertEnabled = true;

   @Override
   public DocumentModel getDocument() {
      return this.document2;
   }

   private MarkManager(DocumentModel document) {
      this.document2 = document;
   }

   /**
    * The only way to build a manager, since the constructor is private. Each call returns a new
    * instance bound to the given document, with its own pending-mark state and name counters.
    */
   public static MarkManager of(DocumentModel document) {
      return new MarkManager(document);
   }

   /**
    * Creates a mark whose name depends on type: 1 gives _Ref, 2 gives _Toc and 6 gives _Cit, each
    * followed by the random prefix and a counter. Type 3 reuses or creates _Top, type 4 builds a
    * name from the paragraph text, and any other type gets an empty name.
    */
   @Override
   public ShapeElement createShape(long start, long end, int type) {
      // Clamps the range to the paragraph holding start: from is raised to the paragraph start,
      // and to is lowered to one less than the reported paragraph end. For a paragraph reported as
      // 10 to 25, start 12 and end 40 give from 12 and to 24.
      long paraEnd = DocumentViewUtils.getEndPosition(this.document2, start) - 1L;
      long paraStart = DocumentViewUtils.getStartPosition(this.document2, start);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      // The createPosition flag for the start is true for types 2 and 6. The flag for the end is
      // true only when the clamped range is empty and the type is 1 or 6.
      int startPos = this.document2.createPosition(from, type == 2 || type == 6);
      boolean collapsed = to == from && (type == 1 || type == 6);
      int endPos = this.document2.createPosition(to, collapsed);
      StringBuffer buffer = new StringBuffer();
      switch (type) {
         case 1:
            buffer.append("_Ref");
            // Draws a four-digit prefix until hasRefName finds no existing _Ref or _Toc name using
            // it; Math.random() returning 0.5, for example, gives 5500. Once nonzero, the prefix
            // is kept for the life of this manager and shared by _Ref, _Toc and _Cit names.
            if (this.document == 0) {
               while (!this.seedFound) {
                  this.document = (int)(Math.random() * 9000.0 + 1000.0);
                  if (!this.hasRefName(String.valueOf(this.document))) {
                     this.seedFound = true;
                  }
               }
            }

            // With prefix 5500 and a first counter draw of 1234, the name is _Ref55001234; the
            // next _Ref or _Cit mark then gets _Ref55001235 or _Cit55001235.
            buffer.append(String.valueOf(this.document));
            if (this.refSuffix == 0) {
               this.refSuffix = (int)(Math.random() * 9000.0 + 1000.0);
               buffer.append(String.valueOf(this.refSuffix));
            } else {
               ++this.refSuffix;
               buffer.append(String.valueOf(this.refSuffix));
            }
            break;
         case 2:
            buffer.append("_Toc");
            if (this.document == 0) {
               while (!this.seedFound) {
                  this.document = (int)(Math.random() * 9000.0 + 1000.0);
                  if (!this.hasRefName(String.valueOf(this.document))) {
                     this.seedFound = true;
                  }
               }
            }

            buffer.append(String.valueOf(this.document));
            if (this.tocSuffix == 0) {
               this.tocSuffix = (int)(Math.random() * 9000.0 + 1000.0);
               buffer.append(String.valueOf(this.tocSuffix));
            } else {
               ++this.tocSuffix;
               buffer.append(String.valueOf(this.tocSuffix));
            }
            break;
         case 3:
            buffer.append("_Top");
            // Only one _Top mark is kept. If findShape already finds one (ignoring case), it is
            // returned as is, and no new mark is stored, named or recorded.
            if (this.findShape(buffer.toString()) != null) {
               return this.findShape(buffer.toString());
            }
            break;
         case 4:
            // When the first character is 17, it is skipped, and in that case a character 16 just
            // before the paragraph end is also left out of the text used for the name.
            char first = this.document2.getCharAt(from);
            long paraLimit = this.document2.getParagraphElement(from).getEnd(this.document2);
            if (first == 17) {
               ++from;
               if (this.document2.getCharAt(paraLimit - 2L) == 16) {
                  --paraLimit;
               }
            }

            // The text runs from from up to, but not including, the last character of the
            // paragraph.
            String text = this.document2.getString(from, paraLimit - 1L - from);
            String cleaned = "";

            // Drops characters 7, 2, 1 and 8 and turns each space into '_'; the text "My Heading",
            // for example, becomes My_Heading.
            for(int i = 0; i < text.length(); ++i) {
               if (text.charAt(i) != 7 && text.charAt(i) != 2 && text.charAt(i) != 2 && text.charAt(i) != 1 && text.charAt(i) != 8 && text.charAt(i) != ' ') {
                  cleaned = new StringBuilder(String.valueOf(cleaned)).append(text.charAt(i)).toString();
               } else if (text.charAt(i) == ' ') {
                  cleaned = new StringBuilder(String.valueOf(cleaned)).append('_').toString();
               }
            }

            // Text longer than 35 characters is cut to its first 34, while text of exactly 35 is
            // kept whole; a 40-character heading thus yields '_' plus 34 characters before
            // uniqueName runs.
            String shortened = cleaned.length() > 35 ? cleaned.substring(0, 34) : cleaned;
            buffer.append("_");
            buffer.append(shortened);
            // uniqueName may append _1, _2 and so on when another underscore name already matches,
            // and the buffer is then replaced by that result.
            String unique = this.uniqueName(buffer.toString());
            buffer.delete(0, buffer.length());
            buffer.append(unique);
            break;
         case 6:
            // _Cit names use the shared prefix and the _Ref counter refSuffix, not a counter of
            // their own.
            buffer.append("_Cit");
            if (this.document == 0) {
               while (!this.seedFound) {
                  this.document = (int)(Math.random() * 9000.0 + 1000.0);
                  if (!this.hasRefName(String.valueOf(this.document))) {
                     this.seedFound = true;
                  }
               }
            }

            buffer.append(String.valueOf(this.document));
            if (this.refSuffix == 0) {
               this.refSuffix = (int)(Math.random() * 9000.0 + 1000.0);
               buffer.append(String.valueOf(this.refSuffix));
            } else {
               ++this.refSuffix;
               buffer.append(String.valueOf(this.refSuffix));
            }
            break;
         default:
            break;
      }

      String name = buffer.toString();
      // Every branch that does not return early ends here. The new mark is appended and the list
      // re-sorted so the binary searches stay valid; then the document is flagged as changed and,
      // while recording, an undoable ToggleCommand is fired.
      ShapeElement mark = new ShapeElement(startPos, endPos, name, type, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   /**
    * Names the mark Text plus the current number of type 7 marks (Text3 when three exist) and adds
    * it through addNamedMark.
    */
   public ShapeElement addTextMark(long start, long end) {
      ShapeElement[] marks = this.getMarksOfType(7);
      int count;
      if (marks == null) {
         count = 0;
      } else {
         count = marks.length;
      }

      return this.addNamedMark(new StringBuilder("Text").append(count).toString(), start, end);
   }

   /**
    * Adds a type 7 mark clamped to the paragraph of start, with flag false on the start position.
    * The end position gets flag false when the range ends exactly where the paragraph containing
    * its last character ends, and true otherwise.
    */
   private ShapeElement addNamedMark(String name, long start, long end) {
      long paraEnd = DocumentViewUtils.getEndPosition(this.document2, start) - 1L;
      long paraStart = DocumentViewUtils.getStartPosition(this.document2, start);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      boolean endsParagraph = false;
      if (to > from && this.document2.getParagraphElement(to - 1L).getEnd(this.document2) == to) {
         endsParagraph = true;
      }

      int startPos = this.document2.createPosition(from, false);
      int endPos = this.document2.createPosition(to, !endsParagraph);
      ShapeElement mark = new ShapeElement(startPos, endPos, name, 7, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   /**
    * Adds a type 7 mark with the given name as is, clamped like createShape and with flag false on
    * both positions; no check is made for an existing mark with that name.
    */
   public ShapeElement addMarkWithName(long start, long end, String name) {
      long paraEnd = DocumentViewUtils.getEndPosition(this.document2, start) - 1L;
      long paraStart = DocumentViewUtils.getStartPosition(this.document2, start);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      int startPos = this.document2.createPosition(from, false);
      int endPos = this.document2.createPosition(to, false);
      ShapeElement mark = new ShapeElement(startPos, endPos, name, 7, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   /**
    * Adds a type 12 mark named Area plus the current count of type 12 marks, with flag true on the
    * start position and false on the end.
    */
   public ShapeElement addAreaMark(long start, long end) {
      long paraEnd = DocumentViewUtils.getEndPosition(this.document2, start) - 1L;
      long paraStart = DocumentViewUtils.getStartPosition(this.document2, start);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      int startPos = this.document2.createPosition(from, true);
      int endPos = this.document2.createPosition(to, false);
      ShapeElement[] marks = this.getMarksOfType(12);
      int count;
      if (marks == null) {
         count = 0;
      } else {
         count = marks.length;
      }

      ShapeElement mark = new ShapeElement(startPos, endPos, new StringBuilder("Area").append(count).toString(), 12, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   /**
    * Builds the name prefix^kind;N, where N is one more than the largest number found after the
    * first ';' in any type 7 name, or 0 when no type 7 mark exists. With names a^1;0 and b^2;4,
    * prefix c and kind 3 give c^3;5.
    */
   public ShapeElement addIndexedMark(String prefix, long start, long end, int kind) {
      ShapeElement[] marks = this.getMarksOfType(7);
      int maxIndex = 0;
      if (marks != null) {
         for(int i = 0; i < marks.length; ++i) {
            String name = marks[i].getName();
            // Each type 7 name must end in an integer after its first ';' (the whole name is
            // parsed when there is none), or Integer.valueOf throws NumberFormatException; an
            // empty suffix counts as -1.
            String suffix = name.substring(name.indexOf(59) + 1, name.length());
            int value = Integer.valueOf(suffix.equals("") ? "-1" : suffix);
            maxIndex = maxIndex > value ? maxIndex : value;
         }

         // Incrementing after the loop makes N the next free number. If every suffix is empty, the
         // maximum stays 0 and N becomes 1.
         maxIndex++;
      }

      return this.addNamedMark(new StringBuilder(String.valueOf(prefix)).append("^").append(kind).append(";").append(maxIndex).toString(), start, end);
   }

   /**
    * Like addIndexedMark, but N is simply the count of type 7 marks (c^3;2 when two exist), and
    * the mark is added through addMarkAt.
    */
   public ShapeElement addCountedMark(String prefix, long start, long end, int kind) {
      ShapeElement[] marks = this.getMarksOfType(7);
      int count;
      if (marks == null) {
         count = 0;
      } else {
         count = marks.length;
      }

      return this.addMarkAt(new StringBuilder(String.valueOf(prefix)).append("^").append(kind).append(";").append(count).toString(), start, end);
   }

   /**
    * Adds a type 7 mark clamped to the paragraph of start, with flag false on the start position
    * and true on the end.
    */
   private ShapeElement addMarkAt(String name, long start, long end) {
      long paraEnd = DocumentViewUtils.getEndPosition(this.document2, start) - 1L;
      long paraStart = DocumentViewUtils.getStartPosition(this.document2, start);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      int startPos = this.document2.createPosition(from, false);
      int endPos = this.document2.createPosition(to, true);
      ShapeElement mark = new ShapeElement(startPos, endPos, name, 7, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   /**
    * Adds a type 8 mark. flag is used for the start position and its negation for the end, so the
    * two positions always get opposite flags.
    */
   public ShapeElement addFlaggedMark(long start, long end, String name, boolean flag) {
      long paraEnd = DocumentViewUtils.getEndPosition(this.document2, start) - 1L;
      long paraStart = DocumentViewUtils.getStartPosition(this.document2, start);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      int startPos = this.document2.createPosition(from, flag);
      int endPos = this.document2.createPosition(to, !flag);
      ShapeElement mark = new ShapeElement(startPos, endPos, name, 8, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   /**
    * Same as addFlaggedMark, except that the mark is stored with type 16.
    */
   public ShapeElement addFlaggedMark16(long start, long end, String name, boolean flag) {
      long paraEnd = DocumentViewUtils.getEndPosition(this.document2, start) - 1L;
      long paraStart = DocumentViewUtils.getStartPosition(this.document2, start);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      int startPos = this.document2.createPosition(from, flag);
      int endPos = this.document2.createPosition(to, !flag);
      ShapeElement mark = new ShapeElement(startPos, endPos, name, 16, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   /**
    * Adds a type 8 mark whose name gets BookmarkManager.MARK_PREFIX in front unless it already
    * starts with it, so a prefixed and an unprefixed name give the same result.
    */
   public ShapeElement addPrefixedMark(long start, long end, String name) {
      long paraEnd = DocumentViewUtils.getEndPosition(this.document2, start) - 1L;
      long paraStart = DocumentViewUtils.getStartPosition(this.document2, start);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      int startPos = this.document2.createPosition(from, false);
      int endPos = this.document2.createPosition(to, true);
      StringBuffer buffer = new StringBuffer();
      if (!name.startsWith(BookmarkManager.MARK_PREFIX)) {
         buffer.append(BookmarkManager.MARK_PREFIX);
      }

      buffer.append(name);
      ShapeElement mark = new ShapeElement(startPos, endPos, buffer.toString(), 8, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   /**
    * Adds a type 8 mark named MARK_PREFIX, name, BookmarkManager.SEPARATOR and content, in that
    * order; the prefix is added only when the name lacks it.
    */
   public ShapeElement addContentMark(long start, long end, String name) {
      long paraEnd = DocumentViewUtils.getEndPosition(this.document2, start) - 1L;
      long paraStart = DocumentViewUtils.getStartPosition(this.document2, start);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      int startPos = this.document2.createPosition(from, false);
      int endPos = this.document2.createPosition(to, true);
      StringBuffer buffer = new StringBuffer();
      if (!name.startsWith(BookmarkManager.MARK_PREFIX)) {
         buffer.append(BookmarkManager.MARK_PREFIX);
      }

      buffer.append(name);
      buffer.append(BookmarkManager.SEPARATOR);
      buffer.append("content");
      ShapeElement mark = new ShapeElement(startPos, endPos, buffer.toString(), 8, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   /**
    * Adds a type 14 mark named Cover plus number. Unlike the start-based methods, it clamps to the
    * paragraph that holds end, via the model's getParagraphStart and getParagraphEnd.
    */
   public ShapeElement addCoverMark(long start, long end, int number) {
      long paraEnd = this.document2.getParagraphEnd(end) - 1L;
      long paraStart = this.document2.getParagraphStart(end);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      int startPos = this.document2.createPosition(from, true);
      int endPos = this.document2.createPosition(to, false);
      ShapeElement mark = new ShapeElement(startPos, endPos, new StringBuilder("Cover").append(number).toString(), 14, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   public void onUpdate(boolean flag) {
   }

   /**
    * Re-creates both positions of every type 12 mark when type is 7, and of every type 7 mark
    * otherwise, at their current offsets through the layout cache. With adjust, the start gets
    * flag false, and the end gets true unless the mark's last character is '\n' or '\r'. Without
    * adjust, the start gets true and the end false.
    */
   public void refreshMarks(int type, boolean adjust) {
      ShapeElement[] marks = this.getMarksOfType(type == 7 ? 12 : 7);
      if (marks != null && marks.length > 0) {
         for(int i = 0; i < marks.length; ++i) {
            if (adjust) {
               marks[i].setStart(this.document2.getLayoutCache().update(marks[i].getStart(), false, marks[i].readStart(this.document2)));
               String last = this.document2.getString(marks[i].getEndOffset(this.document2) - 1L, 1L);
               boolean noLineBreak = last == null || last.length() <= 0 || last.charAt(0) != '\n' && last.charAt(0) != '\r';
               marks[i].setEnd(this.document2.getLayoutCache().update(marks[i].getEnd(), noLineBreak, marks[i].readEnd(this.document2)));
            } else {
               marks[i].setStart(this.document2.getLayoutCache().update(marks[i].getStart(), true, marks[i].readStart(this.document2)));
               marks[i].setEnd(this.document2.getLayoutCache().update(marks[i].getEnd(), false, marks[i].readEnd(this.document2)));
            }
         }
      }

   }

   /**
    * Adds a mark of the given type and name, clamped to the paragraph of end. Instead of firing
    * the ToggleCommand, it returns it whatever the recording state, leaving the caller to decide
    * what to do with it.
    */
   public ActionList addViewMark(long start, long end, String name, int type) {
      long paraEnd = this.document2.getParagraphEnd(end) - 1L;
      long paraStart = this.document2.getParagraphStart(end);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      int startPos = this.document2.createPosition(from, true);
      int endPos = this.document2.createPosition(to, false);
      ShapeElement mark = new ShapeElement(startPos, endPos, name, type, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      return new ToggleCommand(this, mark, true);
   }

   /**
    * Adds a mark of any type with the given name, clamped to the paragraph of start and with flag
    * false on both positions; createMark delegates here.
    */
   @Override
   public ShapeElement addMarkAtAlt(long start, long end, String name, int type) {
      long paraEnd = DocumentViewUtils.getEndPosition(this.document2, start) - 1L;
      long paraStart = DocumentViewUtils.getStartPosition(this.document2, start);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      int startPos = this.document2.createPosition(from, false);
      int endPos = this.document2.createPosition(to, false);
      ShapeElement mark = new ShapeElement(startPos, endPos, name, type, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   /**
    * Same as addViewMark, but it fires the ToggleCommand itself while recording and returns the
    * mark.
    */
   public ShapeElement addCharMark(long start, long end, String name, int type) {
      long paraEnd = this.document2.getParagraphEnd(end) - 1L;
      long paraStart = this.document2.getParagraphStart(end);
      long to = end > paraEnd ? paraEnd : end;
      long from = start > paraStart ? start : paraStart;
      int startPos = this.document2.createPosition(from, true);
      int endPos = this.document2.createPosition(to, false);
      ShapeElement mark = new ShapeElement(startPos, endPos, name, type, from);
      this.insertMark(this.document2, from, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   /**
    * Adds a type 10 mark on two positions the caller has already created. The mark's recorded
    * offset is the current offset of startPos, and no clamping is done.
    */
   public ShapeElement addRangeMark(int startPos, int endPos, String name) {
      long offset = this.document2.getPosition(startPos);
      ShapeElement mark = new ShapeElement(startPos, endPos, name, 10, offset);
      this.insertMark(this.document2, offset, mark);
      this.sortMarks();
      this.document2.getAppContext().setChanged(true);
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, true));
      }

      return mark;
   }

   // marks are kept in group 63 of the document store
   public void insertMark(DocumentModel document, long offset, ShapeElement mark) {
      int group = 63;
      int count = CellLookup.getValueCount(document.getDocument(), group);
      CellLookup.setValueAt(document, offset, document.getDocument(), group, count, mark);
   }

   /**
    * Moves only the collapsed marks sitting on oldPos, those whose start and end are both that
    * position handle, onto newPos, then re-sorts.
    */
   public void replaceMarkPosition(int oldPos, int newPos) {
      ShapeElement[] marks = this.getAllMarks();
      if (marks != null && marks.length > 0) {
         for(int i = 0; i < marks.length; ++i) {
            if (marks[i].getStart() == oldPos && marks[i].getEnd() == oldPos) {
               marks[i].setStart(newPos);
               marks[i].setEnd(newPos);
            }
         }
      }

      this.sortMarks();
   }

   /**
    * Insertion sort on the current start offsets, written back into indices 0 to n-1 of group 63.
    * Marks with equal starts keep their relative order because the shift test is a strict
    * greater-than. It also drops the cached BOOKMARK_PROCTED and BOOKMARK_DOCFIELD values so
    * paintShapes recomputes them. Returns the sorted array, or null when there are no marks.
    */
   public ShapeElement[] sortMarks() {
      this.document2.putUserData("BOOKMARK_PROCTED", null);
      this.document2.putUserData("BOOKMARK_DOCFIELD", null);
      ShapeElement[] marks = this.getAllMarks();
      if (marks != null && marks.length > 0) {
         int length = marks.length;

         for(int i = 1; i < length; ++i) {
            ShapeElement current = marks[i];

            int j;
            for(j = i; j > 0 && marks[j - 1].readStart(this.document2) > current.readStart(this.document2); --j) {
               marks[j] = marks[j - 1];
            }

            marks[j] = current;
         }

         for(int i = 0; i < marks.length; ++i) {
            CellLookup.setValue(this.document2, this.document2.getDocument(), 63, i, marks[i]);
         }

         return marks;
      } else {
         return null;
      }
   }

   /**
    * Orders the type 7 marks by end offset, largest first, in a local array only; the stored order
    * is not changed. Used by expandRange for backward selections.
    */
   private ShapeElement[] sortMarksDescending() {
      ShapeElement[] marks = this.getMarksOfType(7);
      if (marks != null && marks.length > 0) {
         int length = marks.length;

         for(int i = 1; i < length; ++i) {
            ShapeElement current = marks[i];

            int j;
            for(j = i; j > 0 && marks[j - 1].readEnd(this.document2) < current.readEnd(this.document2); --j) {
               marks[j] = marks[j - 1];
            }

            marks[j] = current;
         }

         return marks;
      } else {
         return null;
      }
   }

   /**
    * Returns the marks at stored indices from to to, both inclusive, re-ordered by ascending end
    * offset with quickSort; from 3 and to 5, for example, give three marks. The stored list keeps
    * its start order.
    */
   public ShapeElement[] getMarkRange(int from, int to) {
      int count = this.getMarkCount();
      if (from >= 0 && from <= to && to <= count) {
         ShapeElement[] marks = new ShapeElement[to - from + 1];
         // ends[i] holds the end offset of marks[i], and the sort swaps both arrays together, so
         // the pairing survives.
         long[] ends = new long[to - from + 1];
         int length = marks.length;

         for(int i = 0; i < length; ++i) {
            marks[i] = this.getMark(from + i);
            ends[i] = marks[i].readEnd(this.document2);
         }

         this.quickSort(marks, ends, 0, marks.length - 1);
         return marks;
      } else {
         return null;
      }
   }

   // iterative quick sort of the marks by their keys
   private void quickSort(ShapeElement[] marks, long[] keys, int low, int high) {
      // Sub-ranges are pushed as low then high and popped as high then low. Only parts of at least
      // two elements are pushed, so one-element parts end the work.
      Stack stack = new Stack<>();
      int pivot = this.partition(marks, keys, low, high);
      if (pivot > low + 1) {
         stack.push(low);
         stack.push(pivot - 1);
      }

      if (pivot < high - 1) {
         stack.push(pivot + 1);
         stack.push(high);
      }

      while(!stack.isEmpty()) {
         int right = (Integer)stack.pop();
         int left = (Integer)stack.pop();
         int next = this.partition(marks, keys, left, right);
         if (next > left + 1) {
            stack.push(left);
            stack.push(next - 1);
         }

         if (next < right - 1) {
            stack.push(next + 1);
            stack.push(right);
         }
      }

   }

   /**
    * Moves the pivot key (initially keys[low]) back and forth between the two scanning ends until
    * they meet. Marks are swapped together with keys, so marks[i] always belongs to keys[i], and
    * the meeting index is returned as the pivot's final place.
    */
   private int partition(ShapeElement[] marks, long[] keys, int low, int high) {
      int pivot = low;

      while(low < high) {
         while(keys[pivot] <= keys[high] && low < high) {
            --high;
         }

         long key = keys[pivot];
         keys[pivot] = keys[high];
         keys[high] = key;
         ShapeElement mark = marks[pivot];
         marks[pivot] = marks[high];
         marks[high] = mark;

         int current;
         for(current = high; keys[current] >= keys[low] && low < high; ++low) {
         }

         key = keys[current];
         keys[current] = keys[low];
         keys[low] = key;
         mark = marks[current];
         marks[current] = marks[low];
         marks[low] = mark;
         pivot = low;
      }

      return pivot;
   }

   /**
    * Returns name unchanged unless an existing underscore name, other than _Ref, _Toc and _Top
    * names, equals the current candidate; each hit appends _N with the next counter. With stored
    * names _Intro then _Intro_1, the candidate _Intro becomes _Intro_1 and then _Intro_2. The
    * comparison is case-sensitive.
    */
   public String uniqueName(String name) {
      int counter = 0;
      String result = name;
      ShapeElement[] marks = this.getAllMarks();
      if (marks == null || marks.length <= 0) {
         return result;
      }
      for(int i = 0; i < marks.length; ++i) {
         String existing = marks[i].getName();
         if (existing.startsWith("_") && !existing.startsWith("_Ref") && !existing.startsWith("_Toc") && !existing.startsWith("_Top") && result.equals(existing)) {
            ++counter;
            result = new StringBuilder(String.valueOf(name)).append("_").append(String.valueOf(counter)).toString();
         }
      }

      return result;
   }

   /**
    * Returns true when any _Ref or _Toc name has, from index 4 up to index 7 or its end,
    * characters equal to seed ignoring case. createShape and createTocMarks use it to reject a
    * drawn prefix.
    */
   public boolean hasRefName(String seed) {
      ShapeElement[] marks = this.getAllMarks();
      if (marks != null && marks.length > 0) {
         for(int i = 0; i < marks.length; ++i) {
            String name = marks[i].getName();
            if (name.startsWith("_Ref") || name.startsWith("_Toc")) {
               int length = name.length();
               if (seed.equalsIgnoreCase(name.substring(4, length < 7 ? length : 7))) {
                  return true;
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Looks only at type 8 marks that contain BookmarkManager.SEPARATOR. It compares name, ignoring
    * case, with the text between the first character and that separator.
    */
   public boolean hasIndexName(String name) {
      ShapeElement[] marks = this.getMarksOfType(8);
      if (marks != null && marks.length > 0) {
         for(int i = 0; i < marks.length; ++i) {
            String markName = marks[i].getName();
            int separatorIndex = markName.indexOf(BookmarkManager.SEPARATOR);
            if (separatorIndex != -1 && name.equalsIgnoreCase(markName.substring(1, separatorIndex))) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public void navigateTo(TextEditor editor, String name, boolean select) {
      int group = 63;
      DocumentModel doc = editor.getDocument();
      int count = CellLookup.getValueCount(doc.getDocument(), group);
      String lowerName = name.toLowerCase();
      CellFormat format = doc.getEditor();

      for(int i = 0; i < count; ++i) {
         ShapeElement mark = (ShapeElement)CellLookup.getValueAt(doc.getDocument(), group, i);
         String markName = mark.getName();
         // For type 3 marks, the name is compared in lower case, and a request for _top in any
         // case is normalised to _top so it matches.
         if (mark.getType() == 3) {
            markName = markName.toLowerCase();
            if (markName.equals("_top") && lowerName.equals("_top")) {
               name = lowerName;
            }
         }

         if (markName.equalsIgnoreCase(name)) {
            int kind = mark.getKind();
            long start = mark.readStart(doc);
            long end = mark.readEnd(doc);
            if (kind == 10 || kind == 0 && start != end) {
               ISolidObject object = ShapeLayoutUtil.getObjectAt(doc, start);
               if (object != null) {
                  boolean partial = false;
                  if (kind == 0) {
                     // Walks the elements from start + 1 to end. If each one maps to an object
                     // index, the last index picks the object to select; any element without one
                     // makes the mark only partly an object, provided it spans more than one
                     // character.
                     CellCursor cursor = doc.createCursor(start + 1L);
                     int objectIndex = -1;
                     CellCursor last = cursor;

                     while(cursor != null && cursor.getOffset() < end) {
                        int index = format.getObjectIndex(cursor.getElement().getObjectId());
                        if (index < 0) {
                           objectIndex = -1;
                           break;
                        }

                        objectIndex = index;
                        cursor = cursor.next();
                        last = cursor != null ? cursor : last;
                     }

                     // last remembers the final non-null cursor reached, so release is called on a
                     // real cursor even when next() ran off the end.
                     CellCursor.release(last);
                     if (objectIndex != -1) {
                        object = BorderUtil.getObject(doc, objectIndex);
                     } else if (start + 1L < end) {
                        partial = true;
                     }
                  }

                  // When start + 1 passes the paragraph end, the object is selected alone, without
                  // a text selection.
                  if (start + 1L > doc.getParagraphEnd(start)) {
                     editor.getShapeMediator().select(object, true);
                     return;
                  }

                  // The object's character is selected first, then the object itself; a chart
                  // object also enters edit mode with its caret at 0.
                  if (!partial) {
                     SelectionUtil.selectRange(editor, start, start + 1L, false);
                     editor.getShapeMediator().select(object, true, true, true);
                     if (object.getObjectType() == 3) {
                        SolidContentInterface data = object.getDataByPointer();
                        if (data instanceof ChartObject) {
                           editor.getShapeMediator().getView().beginEdit(object);
                           ((ChartObject)data).getEditor().setCaret(0);
                        }
                     }
                     return;
                  }
               }
            }

            // A range that starts or ends inside a styled piece is widened to the piece boundaries
            // before selecting.
            if (PieceHelper.hasStyledItemAt(doc, start)) {
               start = PieceHelper.findPieceStart(doc, start);
            }

            if (PieceHelper.hasStyledItemAt(doc, end)) {
               end = LayoutUtil.findPieceEnd(doc, end);
            }

            if (name.equals("_Top")) {
               end = 0L;
               start = 0L;
            }

            // With select, the whole range is selected; otherwise the caret goes to start. Either
            // way, selectMarkRange may turn a range that crosses table cells into a cell
            // selection.
            if (select) {
               SelectionUtil.selectRange(editor, start, end, true);
               this.selectMarkRange(editor, start, end);
            } else {
               SelectionUtil.selectRange(editor, start, start, false);
               this.selectMarkRange(editor, start, end);
            }
            return;
         }
      }
   }

   /**
    * When start and end - 1 fall in two different cells of the table at start, the selection is
    * redone by BorderResolver as a cell range. A collapsed range, or one inside a single cell,
    * leaves the selection as is.
    */
   private void selectMarkRange(TextEditor editor, long start, long end) {
      DocumentModel doc = editor.getDocument();
      ShapeNode table = TableHelper.getTableAt(start, doc);
      if (table != null && start != end) {
         PageLayout first = table.getCellAtOffset(start, doc);
         PageLayout last = table.getCellAtOffset(end - 1L, doc);
         if (first != last && first != null && last != null) {
            BorderResolver.selectRange(start, end, true, editor);
         }
      }

   }

   /**
    * Removes only the first stored mark whose name matches ignoring case. Type 15 marks first have
    * the mark flag and mark name attributes cleared over their text. While recording, the undo
    * command is built from findShape's result, which is the first match in the same stored order.
    */
   @Override
   public void removeMark(String name) {
      int group = 63;
      ShapeElement found = this.findShape(name);
      int count = CellLookup.getValueCount(this.document2.getDocument(), group);

      for(int i = 0; i < count; ++i) {
         ShapeElement mark = (ShapeElement)CellLookup.getValueAt(this.document2.getDocument(), group, i);
         if (mark.getName().equalsIgnoreCase(name)) {
            if (mark.getType() == 15) {
               long start = mark.readStart(this.document2);
               long end = mark.readEnd(this.document2);
               CellFormat format = this.document2.getEditor();
               AttributeSet2 attributes = new AttributeSet2();
               format.setMarkFlag(attributes, 0);
               format.setMarkName(attributes, null);
               this.document2.applyAttributes(start, end - start, attributes);
            }

            if (this.document2.isRecording()) {
               this.document2.fireCommand(new ToggleCommand(this, found, false));
            }

            CellLookup.applyValuesAt(this.document2, mark.readStart(this.document2), this.document2.getDocument(), group, i, 1, null);
            this.document2.getAppContext().setChanged(true);
            return;
         }
      }

   }

   @Override
   public int[][] computeLayout(DocumentModel doc, long offset, long length, ViewFilter filter) {
      return this.collectLayout(doc, offset, length, filter);
   }

   /**
    * Called when text is copied. For each mark overlapping [offset, offset + length), it adds to
    * the filter a range entry {start relative to offset, end relative to offset or -1, source
    * index, original length}. For every overlap except a start-only one, it also copies the stored
    * record into the filter's source store. Overlap codes come from compareRanges; codes 2 and 3
    * occur only while recording is true.
    */
   @Override
   public int[][] collectLayout(DocumentModel doc, long offset, long length, ViewFilter filter) {
      long limit = offset + length;
      long from = offset;
      int storeIndex = doc.getStore().getIndex();
      int group = 63;
      int count = this.getMarkCount();
      ArrayList records = null;
      ArrayList ranges = null;

      for(int i = 0; i < count; ++i) {
         ShapeElement mark = this.getMark(i);
         int overlap = this.computeOverlapCode(from, limit, mark);
         if (overlap > 0) {
            if (records == null) {
               records = new ArrayList<>();
               ranges = new ArrayList<>();
            }

            long markStart = mark.readStart(doc);
            long markEnd = mark.readEnd(doc);
            long relativeStart = markStart - offset;
            // Code 2: the mark starts in the span and ends after it, so only its start is carried;
            // the end slot is -1 and no record is copied. For span 100 to 150 and mark 120 to 180,
            // the entry is {20, -1, i, 60}.
            if (overlap == 2) {
               ranges.add(new long[]{relativeStart, -1L, i, markEnd - markStart});
               if (!filter.isCopy()) {
                  // If the end half was already seen and stored an ObjectNode, flag 14 is set on
                  // it and the pair is complete; otherwise 2 is stored under the index for the end
                  // half to find.
                  if (this.pendingMarks.containsKey(i)) {
                     Object pending = this.pendingMarks.get(i);
                     if (pending instanceof ObjectNode) {
                        ((ObjectNode)pending).setFlag(14, true);
                        this.pendingMarks.remove(Integer.valueOf(i));
                     }
                  } else {
                     this.pendingMarks.put(i, 2);
                  }
               }
            } else {
               // Codes 1 and 3 carry the full record. For span 100 to 150, a mark 110 to 140 gives
               // {10, 40, i, 30}, and a mark 80 to 130 (code 3) gives {-20, 30, i, 50}; the
               // negative start tells applyLayout that the start lies before the span.
               ranges.add(new long[]{relativeStart, markEnd - offset, i, markEnd - markStart});
               int copied = DoorsUtil.copyRecord(doc.getStore(), group, i, filter.getSource(), group, -1, storeIndex);
               // Each copied record adds three values, in this fixed order, to the list handed to
               // ObjectNode.buildRecords.
               records.add(Integer.valueOf(3735552));
               records.add(Integer.valueOf(group));
               records.add(Integer.valueOf(copied));
               // For type 7 marks, flag 14 is set on the filter in two cases: when the whole mark
               // is inside, which also drops the pending pairs, and when a code 3 end half finds
               // the Integer left by its code 2 start half. Otherwise the filter waits under the
               // index.
               if (mark.getType() == 7) {
                  if (overlap == 1) {
                     filter.setFlag(14, true);
                     this.pendingMarks.clear();
                  } else if (overlap == 3 && !filter.isCopy()) {
                     if (this.pendingMarks.containsKey(i)) {
                        if (this.pendingMarks.get(i) instanceof Integer) {
                           filter.setFlag(14, true);
                           this.pendingMarks.remove(Integer.valueOf(i));
                        }
                     } else {
                        this.pendingMarks.put(i, filter);
                     }
                  }
               }
            }
         }
      }

      // Returns null when no mark overlaps. Otherwise, the built records are also stored in the
      // filter, together with the range list, for applyLayout.
      if (ranges != null && ranges.size() != 0) {
         int[][] result = ObjectNode.buildRecords(records, storeIndex, 1);
         filter.setRecords(result);
         filter.setRanges(ranges);
         return result;
      } else {
         return null;
      }
   }

   /**
    * Pastes marks recorded by collectLayout at offset, only for documents that pass
    * EditorHelper.isGroupG. Range entries with end -1 carry only a start. The others consume the
    * next row of records in order, since collectLayout added records only for those. After the
    * loop, LockedTextHelper.update runs and the list is re-sorted, because the new marks were
    * appended.
    */
   @Override
   public void applyLayout(DocumentModel doc, long offset, long length, ViewFilter filter) {
      if (!EditorHelper.isGroupG(doc.getDocType())) {
         return;
      }

      ArrayList rangeList = filter.getRanges();
      if (rangeList != null && rangeList.size() != 0) {
         int[][] records = filter.getRecords();
         long[][] ranges = (long[][])rangeList.toArray(new long[0][]);
         DataContainer container = doc.getStore().getContainer();
         int infoIndex = doc.getAppContext().getIndex();
         int group = 63;
         int recordIndex = 0;

         for(int i = 0; i < ranges.length; ++i) {
            long[] range = ranges[i];
            // Start-only entry. If the matching end half was pasted earlier, it waits here as a
            // ShapeElement, and its start is set once its end minus this start equals the original
            // length. Otherwise the start offset is tracked, and its tracker id is stored for the
            // end half.
            if (range[1] < 0L) {
               int key = (int)range[2];
               long startOffset = offset + range[0];
               Object pending = this.pendingMarks.get(key);
               if (pending instanceof ShapeElement) {
                  ShapeElement pendingMark = (ShapeElement)pending;
                  if (pendingMark != null) {
                     long markLength = range[3];
                     if (pendingMark.readEnd(doc) - startOffset == markLength) {
                        pendingMark.setStartOffset(startOffset, doc);
                        this.pendingMarks.remove(Integer.valueOf(key));
                     }
                  }
               } else {
                  if (pending instanceof Integer) {
                     this.pendingMarks.remove(Integer.valueOf(key));
                  }

                  int tracked = doc.getTracker().add(startOffset, true);
                  this.pendingMarks.put((int)range[2], tracked);
               }
            } else {
               int recordType = records[recordIndex][0];
               int storeId = records[recordIndex][2];
               int entry = records[recordIndex][3];
               int flags = records[recordIndex][4];
               ++recordIndex;
               Object source = filter.resolve(storeId, recordType, entry, flags);
               // Marks other than type 7 whose name already exists in this document are not
               // pasted, so those names stay unique; type 7 marks are renamed below instead.
               if (source instanceof ShapeElement) {
                  ShapeElement existing = (ShapeElement)source;
                  String existingName = existing.getName();
                  if (existing.getType() != 7 && this.findShape(existingName) != null) {
                     continue;
                  }
               }

               ShapeElement mark = (ShapeElement)DoorsUtil.copyObject(source, filter.getSource().getStore(storeId), 63, container, 63, infoIndex);
               boolean isType6 = mark.getType() == 6;
               long endOffset = offset + range[1];
               int startPos;
               // A negative relative start means the mark began before the pasted span. A waiting
               // tracked start is used only when the end minus it still equals the original length
               // (tracked 300, end 350, length 50); otherwise the copy is not stored. With no
               // tracked start, the start goes provisionally at endOffset - 1, and the mark waits
               // for its start half.
               if (range[0] < 0L) {
                  int key = (int)range[2];
                  Object pending = this.pendingMarks.get(key);
                  if (pending instanceof Integer) {
                     int tracked = (Integer)pending;
                     this.pendingMarks.remove(Integer.valueOf(key));
                     long trackedOffset = doc.getTracker().getOffset(tracked);
                     doc.getTracker().remove(tracked);
                     if (endOffset - trackedOffset != range[3]) {
                        continue;
                     }

                     startPos = doc.createPosition(trackedOffset, isType6);
                  } else {
                     if (pending instanceof ShapeElement) {
                        this.pendingMarks.remove(Integer.valueOf(key));
                     }

                     startPos = doc.createPosition(endOffset - 1L, isType6);
                     this.pendingMarks.put((int)range[2], mark);
                  }
               } else {
                  long startOffset = offset + range[0];
                  // Type 7 starts get flag true unless the cell alignment is 6 or the document is
                  // protected, and their ends get the opposite flag. Type 15 ends always get true.
                  // All other flags follow whether the mark is type 6.
                  if (mark.getType() == 7) {
                     if (EditorHelper.getCellAlignment(doc) != 6 && !LockedTextHelper.isProtected(doc)) {
                        startPos = doc.createPosition(startOffset, true);
                     } else {
                        startPos = doc.createPosition(startOffset, false);
                     }
                  } else {
                     startPos = doc.createPosition(startOffset, isType6);
                  }
               }

               int endPos;
               if (mark.getType() == 7) {
                  if (EditorHelper.getCellAlignment(doc) != 6 && !LockedTextHelper.isProtected(doc)) {
                     endPos = doc.createPosition(endOffset, false);
                  } else {
                     endPos = doc.createPosition(endOffset, true);
                  }
               } else if (mark.getType() == 15) {
                  endPos = doc.createPosition(endOffset, true);
               } else {
                  endPos = doc.createPosition(endOffset, isType6);
               }

               mark.setStart(startPos);
               mark.setEnd(endPos);
               // A pasted type 7 mark keeps its name up to and including the first ';' and gets
               // one more than the largest existing suffix, as in addIndexedMark. Pasting a^1;0
               // beside existing a^1;0 and b^2;4 thus gives a^1;5.
               if (mark.getType() == 7) {
                  ShapeElement[] textMarks = this.getMarksOfType(7);
                  String name = mark.getName();
                  int separatorIndex = name.indexOf(59);
                  int maxIndex = 0;
                  if (textMarks != null) {
                     for(int j = 0; j < textMarks.length; ++j) {
                        String otherName = textMarks[j].getName();
                        String suffix = otherName.substring(otherName.indexOf(59) + 1, otherName.length());
                        int value = Integer.valueOf(suffix.equals("") ? "-1" : suffix);
                        maxIndex = maxIndex > value ? maxIndex : value;
                     }

                     maxIndex++;
                  }

                  mark.setName(new StringBuilder(String.valueOf(name.substring(0, separatorIndex + 1))).append(maxIndex).toString());
               }

               // The mark is appended directly to group 63 rather than through insertMark, then
               // recorded with a ViewCommand while the document is recording.
               int count = CellLookup.getValueCount(doc.getDocument(), group);
               CellLookup.setValueAt(doc, offset, doc.getDocument(), group, count, mark);
               if (doc.isRecording()) {
                  doc.fireCommand(new ViewCommand(doc, this, mark));
               }
            }
         }

         LockedTextHelper.update(doc);
         this.sortMarks();
      }
   }

   @Override
   public int getFlags() {
      return 0;
   }

   /**
    * Returns false when a locked, unbordered type 8 mark has its end in (offset, offset + length]
    * or its start in [offset, offset + length). For offset 10 and length 5, a locked mark 12 to 30
    * blocks, because 12 lies in [10, 15).
    */
   public boolean isRangeFree(long offset, long length, DocumentModel doc) {
      ShapeElement[] marks = this.getMarksOfType(8);
      int count = marks != null ? marks.length : 0;
      if (count > 0) {
         long limit = offset + length;

         for(int i = 0; i < count; ++i) {
            if (marks[i].isLocked() && !marks[i].isBordered() && (marks[i].readEnd(doc) > offset && marks[i].readEnd(doc) <= limit || marks[i].readStart(doc) >= offset && marks[i].readStart(doc) < limit)) {
               return false;
            }
         }

         return true;
      } else {
         return true;
      }
   }

   public void removeMarksInRange(long offset, long length, DocumentModel doc) {
      this.removeMarksInRangeWith(offset, length, doc, false);
   }

   /**
    * Does nothing while the document is loading; otherwise it runs applyRange over [offset, offset
    * + length) with force set.
    */
   public void removeMarksInRangeWith(long offset, long length, DocumentModel doc, boolean keepEmpty) {
      if (((WpDocument)doc).isLoading()) {
         return;
      }

      this.applyRange(offset, offset + length, doc, keepEmpty, true);
   }

   @Override
   public void removeRange(long offset, long length) {
      this.removeMarksInRange(offset, length, this.document2);
   }

   /**
    * Removes the first mark whose name matches ignoring case. Type 15 attributes are cleared, the
    * undo command is fired while recording, both positions get offset -1, and the stored value is
    * removed. flush uses it to drop marks still waiting for their start.
    */
   @Override
   public void insertText(String name) {
      int group = 63;
      int count = CellLookup.getValueCount(this.document2.getDocument(), group);

      for(int i = 0; i < count; ++i) {
         ShapeElement mark = (ShapeElement)CellLookup.getValueAt(this.document2.getDocument(), group, i);
         if (mark.getName().equalsIgnoreCase(name)) {
            if (mark.getType() == 15) {
               long start = mark.readStart(this.document2);
               long end = mark.readEnd(this.document2);
               CellFormat format = this.document2.getEditor();
               AttributeSet2 attributes = new AttributeSet2();
               format.setMarkFlag(attributes, 0);
               format.setMarkName(attributes, null);
               this.document2.applyAttributes(start, end - start, attributes);
            }

            if (this.document2.isRecording()) {
               this.document2.fireCommand(new ToggleCommand(this, mark, false));
            }

            ((WpDocument)this.document2).setPositionOffset(mark.getStart(), -1L);
            ((WpDocument)this.document2).setPositionOffset(mark.getEnd(), -1L);
            CellLookup.applyValuesAt(this.document2, mark.readStart(this.document2), this.document2.getDocument(), group, i, 1, null);
            this.document2.getAppContext().setChanged(true);
            break;
         }
      }

   }

   /**
    * Removes the stored mark that has target's name (ignoring case) and the same current start and
    * end offsets, so among same-named marks only the one at target's range goes; null does
    * nothing.
    */
   public void removeMarkObject(ShapeElement target) {
      if (target != null) {
         int group = 63;
         int count = CellLookup.getValueCount(this.document2.getDocument(), group);

         for(int i = 0; i < count; ++i) {
            ShapeElement mark = (ShapeElement)CellLookup.getValueAt(this.document2.getDocument(), group, i);
            long start = mark.readStart(this.document2);
            long end = mark.readEnd(this.document2);
            if (mark.getName().equalsIgnoreCase(target.getName()) && target.readStart(this.document2) == start && target.readEnd(this.document2) == end) {
               if (mark.getType() == 15) {
                  CellFormat format = this.document2.getEditor();
                  AttributeSet2 attributes = new AttributeSet2();
                  format.setMarkFlag(attributes, 0);
                  format.setMarkName(attributes, null);
                  this.document2.applyAttributes(start, end - start, attributes);
               }

               if (this.document2.isRecording()) {
                  this.document2.fireCommand(new ToggleCommand(this, target, false));
               }

               ((WpDocument)this.document2).setPositionOffset(mark.getStart(), -1L);
               ((WpDocument)this.document2).setPositionOffset(mark.getEnd(), -1L);
               CellLookup.applyValuesAt(this.document2, mark.readStart(this.document2), this.document2.getDocument(), group, i, 1, null);
               this.document2.getAppContext().setChanged(true);
               return;
            }
         }

      }
   }

   /**
    * Adjusts marks for the deletion of [start, end), returning at once during auto-formatting or
    * while the InsertTableEdit Undo user data is set. index advances only when a mark is kept,
    * because each removal shifts the later marks down one place. Collapsed marks, fully covered
    * marks and marks ending at the range end on a paragraph end each get their own handling; all
    * other marks are left alone.
    */
   @Override
   public void applyRange(long start, long end, DocumentModel doc, boolean keepEmpty, boolean force) {
      if (AutoFormatter.isEditing()) {
         return;
      }

      if (doc.getUserData("InsertTableEdit Undo") != null) {
         return;
      }

      // These flags come from an in-progress RemoveTextObject edit and from user data set by other
      // operations; they change which collapsed marks are removed.
      boolean removingObject = doc.getEditContext().findEdit("RemoveTextObject") != null;
      boolean elriNor = doc.getUserData("InsertElriNor") != null;
      boolean textToObject = doc.getUserData("Text2TextObj") != null;
      boolean wordArt = doc.getUserData("WordArtObj") != null;
      long paraStart = DocumentViewUtils.getStartPosition(doc, start);
      int index = 0;

      while(index < this.getMarkCount()) {
         ShapeElement mark = this.getMark(index);
         long markStart = mark.readStart(doc);
         long markEnd = mark.readEnd(doc);
         int type = mark.getType();
         if (markStart == markEnd) {
            // A collapsed mark is in play when it lies in [start, end), or in [start, end] during
            // RemoveTextObject. An unlocked type 8 mark is kept when the range is exactly the one
            // character before it.
            if (start <= markStart && (removingObject ? end >= markStart : end > markStart)) {
               if (type == 8 && start + 1L == markStart && end == markEnd && !mark.isLocked()) {
                  ++index;
                  continue;
               }

               // A mark strictly inside the range is removed. A mark on the range start or end is
               // removed only while insertEnabled is true, and never when it is type 4. It is also
               // kept when it is a type 3 at the paragraph start during a text-object, ElriNor or
               // WordArt operation. The same holds for a type 0 or 8 mark away from the paragraph
               // start when none of keepEmpty, RemoveTextObject or WordArt applies.
               if (start != markStart && end != markStart || type != 4 && (type != 3 || !textToObject && !elriNor && !wordArt || paraStart != markStart) && (type != 0 && type != 8 || keepEmpty || removingObject || wordArt || paraStart == markStart) && this.insertEnabled) {
                  this.removeMarkAtIndex(mark, index);
                  continue;
               }

               ++index;
               continue;
            }

            ++index;
            continue;
         }

         // A nonempty mark inside the deleted range is kept when it is locked and not bordered. It
         // is also kept when it exactly matches the range and is either type 15 or a type 7 mark
         // under cell alignment 6 or 2.
         if (start <= markStart && end >= markEnd) {
            boolean reviewTextMark = type == 7 && (EditorHelper.getCellAlignment(doc) == 6 || EditorHelper.getCellAlignment(doc) == 2);
            if (start == markStart && end == markEnd && (reviewTextMark || type == 15) || mark.isLocked() && !mark.isBordered()) {
               // For an exact match, the mark's end position is re-created with flag true, and the
               // change is fired as an IntRangeCommand for undo.
               if ((reviewTextMark || type == 15) && start == markStart && end == markEnd) {
                  int oldEnd = mark.getEnd();
                  mark.setEnd(doc.getLayoutCache().update(mark.getEnd(), true, end));
                  doc.fireCommand(new IntRangeCommand(mark, oldEnd, mark.getEnd(), false));
               }

               ++index;
               // A kept mark normally gets the separator inserted at end with the attributes of
               // the leaf at start, unless skipEdit is set or it is the type 7 case above. When
               // the kept mark is type 7, a following mark that starts at end has its start
               // re-created with flag true during the insertion and with false after it.
               if (this.mergeEnabled) {
                  boolean shifted = false;
                  ShapeElement next = null;
                  if (index < this.getMarkCount()) {
                     next = this.getMark(index);
                     if (next != null && type == 7 && next.readStart(doc) == end) {
                        shifted = true;
                        next.setStart(doc.getLayoutCache().update(next.getStart(), true, end));
                     }
                  }

                  if (!this.skipEdit && !reviewTextMark) {
                     ((WpDocument)doc).insertString(end, separator, doc.getLeafElement(start).getCachedAttr());
                     ContentControls.refreshControl(doc, end);
                  }

                  if (shifted && next != null) {
                     next.setStart(doc.getLayoutCache().update(next.getStart(), false, end));
                  }
                  continue;
               }

               // With mergeEnabled false, the insertion is skipped for this one mark, and the flag
               // is then restored.
               this.mergeEnabled = true;
               continue;
            }

            // An unlocked type 8 mark that exactly matches the range survives.
            if (type == 8 && start == markStart && end == markEnd && !mark.isLocked()) {
               ++index;
               continue;
            }

            // Marks longer than one character are removed. A one-character mark is removed only
            // with force, keepEmpty or RemoveTextObject; otherwise the method returns without
            // looking at later marks.
            if (markStart != markEnd - 1L && markStart != markEnd || force || keepEmpty || removingObject) {
               this.checkIndex(index);
               this.removeMarkAtIndex(mark, index);
               continue;
            }

            return;
         }

         // A mark ending at the range end, where that is also a paragraph end, keeps its range.
         // When it is a type 7 mark owned per LockedTextHelper.isOwnMark, its end is re-created
         // with flag true and recorded by an IntRangeCommand.
         if (end == markEnd && end == doc.getParagraphElement(end - 1L).getEnd(doc)) {
            if (type == 7 && LockedTextHelper.isOwnMark(doc, mark)) {
               int oldEnd = mark.getEnd();
               mark.setEnd(doc.getLayoutCache().update(mark.getEnd(), true, end));
               doc.fireCommand(new IntRangeCommand(mark, oldEnd, mark.getEnd(), false));
            }

            ++index;
            continue;
         }

         ++index;
      }
   }

   /**
    * Removes each kind 10 mark spanning exactly [start, end), using the raw positions. index is
    * not advanced after a removal, since the next mark moves into its slot.
    */
   public void removeMarkEnds(long start, long end) {
      int index = 0;

      while(index < this.getMarkCount()) {
         ShapeElement mark = this.getMark(index);
         long markStart = this.document2.getPosition(mark.getStart());
         long markEnd = this.document2.getPosition(mark.getEnd());
         if (markStart == start && mark.getKind() == 10 && markEnd == end) {
            this.removeMarkAtIndex(mark, index);
            continue;
         }

         ++index;
      }

   }

   /**
    * Removes each kind 10 mark that spans exactly the one character at offset.
    */
   public void removeMarkAtPos(DocumentModel doc, long offset) {
      int index = 0;

      while(index < this.getMarkCount()) {
         ShapeElement mark = this.getMark(index);
         long markStart = doc.getPosition(mark.getStart());
         long markEnd = doc.getPosition(mark.getEnd());
         if (markStart == offset && mark.getKind() == 10 && markEnd == offset + 1L) {
            this.removeMarkAtIndex(mark, index);
            continue;
         }

         ++index;
      }

   }

   /**
    * Shared removal step: the undo command is fired while the mark is still stored, both positions
    * are set to offset -1, and the value at index is removed from group 63.
    */
   private void removeMarkAtIndex(ShapeElement mark, int index) {
      if (this.document2.isRecording()) {
         this.document2.fireCommand(new ToggleCommand(this, mark, false));
      }

      ((WpDocument)this.document2).setPositionOffset(mark.getStart(), -1L);
      ((WpDocument)this.document2).setPositionOffset(mark.getEnd(), -1L);
      CellLookup.applyValuesAt(this.document2, mark.readStart(this.document2), this.document2.getDocument(), 63, index, 1, null);
   }

   /**
    * Returns the type 13 marks in stored order, or null when there are none.
    */
   public ShapeElement[] getIndexMarks() {
      ShapeElement[] marks = this.getAllMarks();
      ArrayList list = new ArrayList<>();
      if (marks != null && marks.length > 0) {
         for(int i = 0; i < marks.length; ++i) {
            ShapeElement mark = marks[i];
            if (mark.getType() == 13) {
               list.add(mark);
            }
         }
      }

      return list.size() > 0 ? (ShapeElement[])list.toArray(new ShapeElement[list.size()]) : null;
   }

   /**
    * Returns every mark except types 7, 8 and 14, or null when none remain.
    */
   @Override
   public ShapeElement[] getAllShapes() {
      ShapeElement[] marks = this.getAllMarks();
      ArrayList list = new ArrayList<>();
      if (marks != null && marks.length > 0) {
         for(int i = 0; i < marks.length; ++i) {
            int type = marks[i].getType();
            if (type != 7 && type != 14 && type != 8) {
               list.add(marks[i]);
            }
         }
      }

      return list.size() > 0 ? (ShapeElement[])list.toArray(new ShapeElement[list.size()]) : null;
   }

   /**
    * Match ignoring case; because the list is sorted, the first match is the earliest in start
    * order.
    */
   @Override
   public ShapeElement findShape(String name) {
      ShapeElement[] marks = this.getAllMarks();
      if (marks != null && marks.length > 0) {
         for(int i = 0; i < marks.length; ++i) {
            ShapeElement mark = marks[i];
            if (mark.getName().equalsIgnoreCase(name)) {
               return mark;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Like findShape, but the type must also match; findFieldMark uses type 8.
    */
   public ShapeElement findMarkOfType(String name, int type) {
      ShapeElement[] marks = this.getAllMarks();
      if (marks != null && marks.length > 0) {
         for(int i = 0; i < marks.length; ++i) {
            ShapeElement mark = marks[i];
            if (mark.getName().equalsIgnoreCase(name) && mark.getType() == type) {
               return mark;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public ShapeElement findFieldMark(String name) {
      return this.findMarkOfType(name, 8);
   }

   /**
    * Unlike findShape, the name match is case-sensitive; -1 means no mark has that name.
    */
   public long getMarkStart(String name) {
      int count = this.getMarkCount();

      for(int i = 0; i < count; ++i) {
         ShapeElement mark = this.getMark(i);
         if (mark.getName().equals(name)) {
            return mark.readStart(this.document2);
         }
      }

      return -1L;
   }

   /**
    * End-offset counterpart of getMarkStart, also case-sensitive and returning -1 when the name is
    * absent.
    */
   public long getMarkEnd(String name) {
      int count = this.getMarkCount();

      for(int i = 0; i < count; ++i) {
         ShapeElement mark = this.getMark(i);
         if (mark.getName().equals(name)) {
            return mark.readEnd(this.document2);
         }
      }

      return -1L;
   }

   /**
    * Collects marks whose start lies in [start, end) or whose end lies in (start, end]; a mark
    * that extends past the range on both sides is not included. For range 10 to 20, marks 15 to 25
    * and 5 to 12 match, but 5 to 30 does not.
    */
   @Override
   public ShapeElement[] getMarksInRange(long start, long end) {
      int count = this.getMarkCount();
      if (count == 0) {
         return null;
      } else {
         Vector found = null;

         for(int i = 0; i < count; ++i) {
            ShapeElement mark = this.getMark(i);
            long markStart = mark.readStart(this.document2);
            long markEnd = mark.readEnd(this.document2);
            if (start <= markStart && end > markStart || start < markEnd && end >= markEnd) {
               if (found == null) {
                  found = new Vector<>();
               }

               found.add(mark);
            }
         }

         if (found != null && found.size() > 0) {
            int size = found.size();
            ShapeElement[] result = new ShapeElement[size];

            for(int i = 0; i < size; ++i) {
               result[i] = (ShapeElement)found.get(i);
            }

            return result;
         } else {
            return null;
         }
      }
   }

   /**
    * Relies on the start-sorted order. The first search finds the first mark starting at or after
    * start, the second finds the first mark starting after end, and only the marks between them
    * are tested. Nonempty marks must lie wholly inside [start, end], and collapsed ones in [start,
    * end). With starts 5, 10, 10 and 30 and range 10 to 20, indices 1 and 2 are tested.
    */
   @Override
   public ShapeElement[] getShapesInRange(long start, long end) {
      int count = this.getMarkCount();
      if (count == 0) {
         return null;
      } else {
         this.getMark(count - 1);
         Vector found = new Vector<>();
         int low = 0;
         int high = count - 1;

         while(low <= high) {
            int middle = (low + high) / 2;
            if (this.getMark(middle).readStart(this.document2) < start) {
               low = middle + 1;
            } else {
               high = middle - 1;
            }
         }

         int first = low;
         if (first > count) {
            return null;
         } else {
            int lowEnd = 0;
            int highEnd = count - 1;

            while(lowEnd <= highEnd) {
               int middle = (lowEnd + highEnd) / 2;
               if (this.getMark(middle).readStart(this.document2) <= end) {
                  lowEnd = middle + 1;
               } else {
                  highEnd = middle - 1;
               }
            }

            int last = lowEnd;
            if (first <= last && first < count) {
               for(int i = first; i < last; ++i) {
                  ShapeElement mark = this.getMark(i);
                  long markStart = mark.readStart(this.document2);
                  long markEnd = mark.readEnd(this.document2);
                  if (markStart == markEnd) {
                     if (end > markStart && start <= markEnd) {
                        found.add(this.getMark(i));
                     }
                  } else if (start <= markStart && end >= markEnd) {
                     found.add(this.getMark(i));
                  }
               }
            }

            if (found.size() > 0) {
               int size = found.size();
               ShapeElement[] result = new ShapeElement[size];

               for(int i = 0; i < size; ++i) {
                  result[i] = (ShapeElement)found.get(i);
               }

               return result;
            } else {
               return null;
            }
         }
      }
   }

   /**
    * Finds marks overlapping [start, end). The two binary searches bound the marks that start in
    * the range, as in getShapesInRange, and those are kept when they touch or contain the range.
    * Marks that start before the range are looked up afterwards.
    */
   public ShapeElement[] getMarksIntersecting(long start, long end) {
      int count = this.getMarkCount();
      if (count == 0) {
         return null;
      } else {
         this.getMark(count - 1);
         Vector found = new Vector<>();
         int low = 0;
         int high = count - 1;

         while(low <= high) {
            int middle = (low + high) / 2;
            if (this.getMark(middle).readStart(this.document2) < start) {
               low = middle + 1;
            } else {
               high = middle - 1;
            }
         }

         int first = low;
         if (first > count) {
            return null;
         } else {
            int lowEnd = 0;
            int highEnd = count - 1;

            while(lowEnd <= highEnd) {
               int middle = (lowEnd + highEnd) / 2;
               if (this.getMark(middle).readStart(this.document2) <= end) {
                  lowEnd = middle + 1;
               } else {
                  highEnd = middle - 1;
               }
            }

            int last = lowEnd;
            if (first <= last && first < count) {
               for(int i = first; i < last; ++i) {
                  ShapeElement mark = this.getMark(i);
                  long markStart = mark.readStart(this.document2);
                  long markEnd = mark.readEnd(this.document2);
                  if (start <= markStart && end > markStart || start < markEnd && end >= markEnd || start >= markStart && end <= markEnd) {
                     if (found == null) {
                        found = new Vector<>();
                     }

                     found.add(mark);
                  }
               }
            }

            // marks starting before the range may still end inside it
            if (first > 0) {
               // Only the 200 marks stored just before first are examined, re-ordered by end;
               // first 250, for example, gives indices 50 to 249. The binary search finds the
               // first of them ending at or after start, and those ending after start are added.
               ShapeElement[] before = this.getMarkRange(Math.max(0, first - 200), first - 1);
               int lowBefore = 0;
               int highBefore = before.length - 1;

               while(lowBefore <= highBefore) {
                  int middle = (lowBefore + highBefore) / 2;
                  if (before[middle].readEnd(this.document2) < start) {
                     lowBefore = middle + 1;
                  } else {
                     highBefore = middle - 1;
                  }
               }

               for(int i = lowBefore; i < before.length; ++i) {
                  if (before[i].readEnd(this.document2) > start) {
                     found.add(before[i]);
                  }
               }
            }

            if (found.size() > 0) {
               int size = found.size();
               ShapeElement[] result = new ShapeElement[size];

               for(int i = 0; i < size; ++i) {
                  result[i] = (ShapeElement)found.get(i);
               }

               return result;
            } else {
               return null;
            }
         }
      }
   }

   /**
    * Returns the marks other than type 7 whose start offset equals offset. The list is empty when
    * none match, and the result is null when there are no marks at all.
    */
   public ArrayList getMarksAt(long offset) {
      DoorData store = this.document2.getDocument();
      int group = 63;
      int count = CellLookup.getValueCount(store, group);
      if (count <= 0) {
         return null;
      } else {
         ArrayList list = new ArrayList<>();

         for(int i = 0; i < count; ++i) {
            ShapeElement mark = (ShapeElement)CellLookup.getValueAt(store, group, i);
            if (mark.getStartOffset(this.document2) == offset && mark.getType() != 7) {
               list.add(mark);
            }
         }

         return list;
      }
   }

   /**
    * Returns the marks covering exactly the one character at offset (40 to 41 for offset 40), with
    * the same null and empty-list rules as getMarksAt.
    */
   public ArrayList getMarksCollapsed(long offset) {
      DoorData store = this.document2.getDocument();
      int count = CellLookup.getValueCount(store, 63);
      if (count <= 0) {
         return null;
      } else {
         ArrayList list = new ArrayList<>();

         for(int i = 0; i < count; ++i) {
            ShapeElement mark = (ShapeElement)CellLookup.getValueAt(store, 63, i);
            if (offset == mark.readStart(this.document2) && offset + 1L == mark.readEnd(this.document2)) {
               list.add(mark);
            }
         }

         return list;
      }
   }

   /**
    * Moves the end of each nonempty mark that ends at offset back by one, so 20 to 30 becomes 20
    * to 29 for offset 30; collapsed marks are untouched.
    */
   public void shiftMarkEnds(long offset) {
      int group = 63;
      DoorData store = this.document2.getDocument();
      int count = CellLookup.getValueCount(store, group);
      if (count <= 0) {
         return;
      }

      long newEnd = offset - 1L;

      for(int i = 0; i < count; ++i) {
         ShapeElement mark = (ShapeElement)CellLookup.getValueAt(store, group, i);
         long markStart = mark.getStartOffset(this.document2);
         long markEnd = mark.getEndOffset(this.document2);
         if (markStart != markEnd && offset == markEnd) {
            mark.setEndOffset(newEnd, this.document2);
         }
      }

   }

   /**
    * Among type 7 marks, collapsed ones match when they lie in [start, end]; the others match when
    * they overlap the range in any way, including by containing it.
    */
   public ShapeElement[] getMarksInSpan(long start, long end) {
      ShapeElement[] marks = this.getMarksOfType(7);
      if (marks == null) {
         return null;
      } else {
         int length = marks.length;
         if (length == 0) {
            return null;
         } else {
            Vector found = new Vector<>();

            for(int i = 0; i < length; ++i) {
               ShapeElement mark = marks[i];
               long markStart = mark.readStart(this.document2);
               long markEnd = mark.readEnd(this.document2);
               if (markStart == markEnd) {
                  if (start <= markStart && end >= markStart) {
                     found.add(mark);
                  }
               } else if (start <= markStart && end > markStart || start < markEnd && end >= markEnd || start >= markStart && end <= markEnd) {
                  found.add(mark);
               }
            }

            if (found.size() > 0) {
               int size = found.size();
               ShapeElement[] result = new ShapeElement[size];

               for(int i = 0; i < size; ++i) {
                  result[i] = (ShapeElement)found.get(i);
               }

               return result;
            } else {
               return null;
            }
         }
      }
   }

   @Override
   public ShapeElement findMarkAt(long offset) {
      return this.findMarkAtOrBefore(offset, true);
   }

   /**
    * Considers nonempty marks containing offset (ends inclusive), and only type 0 ones when
    * plainOnly is set. A candidate replaces the current choice whenever its name is not null, so
    * among named marks the last in start order wins; the shorter-end test matters only for unnamed
    * ones.
    */
   public ShapeElement findMarkAtOrBefore(long offset, boolean plainOnly) {
      ShapeElement found = null;
      int count = this.getMarkCount();
      if (count == 0) {
         return null;
      } else {
         for(int i = 0; i < count; ++i) {
            ShapeElement mark = this.getMark(i);
            long markStart = mark.readStart(this.document2);
            long markEnd = mark.readEnd(this.document2);
            if (markStart != markEnd && (!plainOnly || mark.getType() == 0) && offset >= markStart && offset <= markEnd && (found != null && markEnd < found.readEnd(this.document2) || mark.getName() != null || found == null)) {
               found = mark;
            }
         }

         return found;
      }
   }

   /**
    * Returns the innermost type 7 mark containing offset, ends inclusive: a later candidate
    * replaces the current one only when it ends earlier. With 10 to 50 and 20 to 30, offset 25
    * gives 20 to 30.
    */
   public ShapeElement findNearestTextMark(long offset) {
      ShapeElement found = null;
      int count = this.getMarkCount();
      if (count == 0) {
         return null;
      } else {
         for(int i = 0; i < count; ++i) {
            ShapeElement mark = this.getMark(i);
            long markStart = mark.readStart(this.document2);
            long markEnd = mark.readEnd(this.document2);
            if (mark.getType() == 7 && offset >= markStart && offset <= markEnd && (found != null && markEnd < found.readEnd(this.document2) || found == null)) {
               found = mark;
            }
         }

         return found;
      }
   }

   /**
    * Same innermost rule as findNearestTextMark, applied to type 13 marks.
    */
   public ShapeElement findNearestRange(long offset) {
      ShapeElement found = null;
      int count = this.getMarkCount();
      if (count == 0) {
         return null;
      } else {
         for(int i = 0; i < count; ++i) {
            ShapeElement mark = this.getMark(i);
            long markStart = mark.readStart(this.document2);
            long markEnd = mark.readEnd(this.document2);
            if (mark.getType() == 13 && offset >= markStart && offset <= markEnd && (found != null && markEnd < found.readEnd(this.document2) || found == null)) {
               found = mark;
            }
         }

         return found;
      }
   }

   /**
    * Scans from the last stored mark backwards and returns at the first type 7 mark containing
    * offset, ends inclusive, so for type 7 it yields the containing mark with the greatest start.
    */
   @Override
   public ShapeElement findTypedMarkAt(long offset, int type) {
      int count = this.getMarkCount();
      if (count == 0) {
         return null;
      }

      ShapeElement found = null;
      int mode = EditorHelper.getCellAlignment(this.document2);
      boolean reviewMode = type == 7 && (mode == 6 || mode == 2);

      for(int i = count - 1; i >= 0; --i) {
         ShapeElement mark = this.getMark(i);
         if (mark.getType() == type) {
            long markStart = mark.readStart(this.document2);
            long markEnd = mark.readEnd(this.document2);
            if (reviewMode) {
               if (offset >= markStart && offset <= markEnd && (found != null && markEnd > found.readEnd(this.document2) || found == null)) {
                  return mark;
               }
            } else if (offset >= markStart && offset <= markEnd && (found != null && (type == 7 ? markEnd > found.readEnd(this.document2) : markEnd < found.readEnd(this.document2)) || found == null && type == 7)) {
               return mark;
            }
         }
      }

      return found;
   }

   /**
    * True when a type 8 mark either has its start strictly inside the range, or contains the
    * range's start while the range runs past its end. For a mark 10 to 20, ranges 5 to 15 and 12
    * to 25 cross it, while 12 to 18 and 10 to 15 do not.
    */
   public boolean crossesFieldMark(DocumentModel doc, long start, long end) {
      int count = this.getMarkCount();
      if (count == 0) {
         return false;
      }

      for(int i = count - 1; i >= 0; --i) {
         ShapeElement mark = this.getMark(i);
         if (mark.getType() == 8) {
            long markStart = mark.readStart(doc);
            long markEnd = mark.readEnd(doc);
            if (start < markStart && end > markStart || start >= markStart && end > markEnd && start < markEnd) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Picks a nonempty type 7 mark touched by the selection from start to end. Going forward, a
    * mark qualifies by its start lying in [start, end], or else by its end. A candidate replaces
    * the current one when its edge is at or before the current one's recorded edge. Going backward
    * (start after end), the scan runs from the last mark and favours edges at or after the current
    * one.
    */
   public ShapeElement findNearestTextMarkAlt(long start, long end) {
      ShapeElement found = null;
      int side = -1;
      int count = this.getMarkCount();
      if (count == 0) {
         return null;
      } else if (start <= end) {
         for(int i = 0; i < count; ++i) {
            ShapeElement mark = this.getMark(i);
            long markStart = mark.readStart(this.document2);
            long markEnd = mark.readEnd(this.document2);
            if (markStart != markEnd && mark.getType() == 7) {
               if (start <= markStart && end >= markStart) {
                  if (found == null) {
                     found = mark;
                     side = 1;
                  } else if (side == 1 && found.readStart(this.document2) >= markStart || side == 0 && found.readEnd(this.document2) >= markStart) {
                     found = mark;
                     side = 1;
                  }
               } else if (start <= markEnd && end >= markEnd) {
                  if (found == null) {
                     found = mark;
                     side = 0;
                  } else if (side == 1 && found.readStart(this.document2) >= markEnd || side == 0 && found.readEnd(this.document2) >= markEnd) {
                     found = mark;
                     side = 1;
                  }
               }
            }
         }

         return found;
      } else {
         for(int i = count - 1; i >= 0; --i) {
            ShapeElement mark = this.getMark(i);
            long markStart = mark.readStart(this.document2);
            long markEnd = mark.readEnd(this.document2);
            if (markStart != markEnd && mark.getType() == 7) {
               if (start >= markEnd && end <= markEnd) {
                  if (found == null) {
                     found = mark;
                     side = 0;
                  } else if (side == 1 && found.readStart(this.document2) <= markStart || side == 0 && found.readEnd(this.document2) <= markStart) {
                     found = mark;
                     side = 0;
                  }
               } else if (end <= markStart && start >= markStart) {
                  if (found == null) {
                     found = mark;
                     side = 1;
                  } else if (side == 1 && found.readStart(this.document2) <= markEnd || side == 0 && found.readEnd(this.document2) <= markEnd) {
                     found = mark;
                     side = 0;
                  }
               }
            }
         }

         return found;
      }
   }

   /**
    * Widens or trims range, given as {anchor, focus}, along type 7 marks; nothing changes when
    * findNearestTextMarkAlt finds none. Going forward, an owned mark containing the anchor sets
    * lower to the anchor. Otherwise the first mark starting at or after the anchor sets both
    * bounds. Marks overlapping upper then extend it. With anchor 10, focus 100 and owned marks 5
    * to 20 and 18 to 40, the result is 10 to 40.
    */
   public void expandRange(long[] range) {
      long anchor = range[0];
      long focus = range[1];
      long lower = -1L;
      long upper = -1L;
      ShapeElement[] marks = this.getMarksOfType(7);
      boolean forward = anchor < focus;
      if (this.findNearestTextMarkAlt(anchor, focus) == null) {
         return;
      }

      if (marks != null && marks.length > 0) {
         if (forward) {
            for(int i = 0; i < marks.length; ++i) {
               ShapeElement mark = marks[i];
               long markStart = mark.readStart(this.document2);
               long markEnd = mark.readEnd(this.document2);
               boolean editable = LockedTextHelper.isOwnMark(this.document2, mark);
               if (markStart <= anchor && markEnd >= anchor && editable) {
                  lower = anchor;
                  if (markEnd > upper) {
                     upper = markEnd;
                  }
               } else if (lower == -1L && markStart >= anchor) {
                  lower = markStart;
                  upper = markEnd;
               } else if (markStart <= upper && markEnd > upper) {
                  upper = markEnd;
               }
            }
         } else {
            // Backward selections walk the type 7 marks by descending end, mirroring the forward
            // rules on lower.
            ShapeElement[] sorted = this.sortMarksDescending();

            for(int i = 0; i < sorted.length; ++i) {
               ShapeElement mark = sorted[i];
               long markStart = mark.readStart(this.document2);
               long markEnd = mark.readEnd(this.document2);
               boolean editable = LockedTextHelper.isOwnMark(this.document2, mark);
               if (markEnd >= anchor && markStart <= anchor && editable) {
                  if (markStart < lower || lower == -1L) {
                     lower = markStart;
                  }

                  upper = anchor;
               } else if (upper == -1L && markEnd <= anchor) {
                  lower = markStart;
                  upper = markEnd;
               } else if (markStart <= lower && markEnd >= lower) {
                  lower = markStart;
               }
            }
         }

         // If either bound is still -1, the range is left unchanged. A forward end is capped at
         // focus, and a backward end is kept at or above focus.
         if (lower == -1L || upper == -1L) {
            return;
         }

         if (forward) {
            range[0] = lower;
            range[1] = upper >= focus ? focus : upper;
         } else {
            range[0] = upper;
            range[1] = lower <= focus ? focus : lower;
         }
      }
   }

   /**
    * Same forward selection as findNearestTextMarkAlt, for nonempty marks of the given type.
    * Replacement needs a strictly earlier edge, so ties keep the first mark found.
    */
   public ShapeElement findNearest(long start, long end, int type) {
      ShapeElement found = null;
      int side = -1;
      int count = this.getMarkCount();
      if (count == 0) {
         return null;
      } else {
         for(int i = 0; i < count; ++i) {
            ShapeElement mark = this.getMark(i);
            long markStart = mark.readStart(this.document2);
            long markEnd = mark.readEnd(this.document2);
            if (markStart != markEnd && mark.getType() == type) {
               if (start <= markStart && end >= markStart) {
                  if (found == null) {
                     found = mark;
                     side = 1;
                  } else if (side == 1 && found.readStart(this.document2) > markStart || side == 0 && found.readEnd(this.document2) > markStart) {
                     found = mark;
                     side = 1;
                  }
               } else if (start <= markEnd && end >= markEnd) {
                  if (found == null) {
                     found = mark;
                     side = 0;
                  } else if (side == 1 && found.readStart(this.document2) > markEnd || side == 0 && found.readEnd(this.document2) > markEnd) {
                     found = mark;
                     side = 1;
                  }
               }
            }
         }

         return found;
      }
   }

   public ShapeElement findNearestForward(long start, long end) {
      return this.findNearest(start, end, 0);
   }

   /**
    * Never negative: a count below zero from the store is reported as 0.
    */
   public int getMarkCount() {
      int count = CellLookup.getValueCount(this.document2.getDocument(), 63);
      return count > 0 ? count : 0;
   }

   /**
    * Throws IndexOutOfBoundsException, through checkIndex, for an index outside 0 to
    * getMarkCount() - 1.
    */
   public ShapeElement getMark(int index) {
      this.checkIndex(index);
      return (ShapeElement)CellLookup.getValueAt(this.document2.getDocument(), 63, index);
   }

   /**
    * Returns the type 0 and 15 marks, leaving out those whose end lies in story type 5 while no
    * object is found at their start. Returns an empty array when none qualify, and null when there
    * are no marks.
    */
   public ShapeElement[] getMarksWithoutDoc() {
      ShapeElement[] marks = this.getAllMarks();
      if (marks != null && marks.length > 0) {
         List list = new ArrayList<>();

         for(int i = 0; i < marks.length; ++i) {
            int type = marks[i].getType();
            if (type == 0 || type == 15) {
               boolean include = true;
               long markEnd = marks[i].readEnd(this.document2);
               long markStart = marks[i].readStart(this.document2);
               if (PositionUtil.getStoryType(markEnd) == 5 && BorderUtil.getObjectAt(this.document2, markStart) == null) {
                  include = false;
               }

               if (include) {
                  list.add(marks[i]);
               }
            }
         }

         if (list != null) {
            return (ShapeElement[])list.toArray(new ShapeElement[0]);
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns the marks in stored order as a new array, or null when there are none.
    */
   public ShapeElement[] getAllMarks() {
      int group = 63;
      int count = CellLookup.getValueCount(this.document2.getDocument(), group);
      if (count <= 0) {
         return null;
      } else {
         List list = new ArrayList<>();

         for(int i = 0; i < count; ++i) {
            list.add(CellLookup.getValueAt(this.document2.getDocument(), group, i));
         }

         return (ShapeElement[])list.toArray(new ShapeElement[0]);
      }
   }

   /**
    * Walks from the last index down, so removing a value does not shift marks not yet visited.
    * Undo commands are fired only when undoable is true and the document is recording. The
    * document is flagged as changed only if something was removed.
    */
   public void removeMarksOfType(int type, boolean undoable) {
      int group = 63;
      int count = CellLookup.getValueCount(this.document2.getDocument(), group);
      if (count <= 0) {
         return;
      }

      DoorData store = this.document2.getDocument();
      boolean removed = false;

      for(int i = count - 1; i >= 0; --i) {
         ShapeElement mark = (ShapeElement)CellLookup.getValueAt(store, group, i);
         if (mark.getType() == type) {
            removed = true;
            if (undoable && this.document2.isRecording()) {
               this.document2.fireCommand(new ToggleCommand(this, mark, false));
            }

            CellLookup.applyValuesAt(this.document2, mark.readStart(this.document2), this.document2.getDocument(), group, i, 1, null);
            ((WpDocument)this.document2).setPositionOffset(mark.getStart(), -1L);
            ((WpDocument)this.document2).setPositionOffset(mark.getEnd(), -1L);
         }
      }

      if (removed) {
         this.document2.getAppContext().setChanged(true);
      }

   }

   /**
    * Counts matches in a first pass to size the array exactly, then fills it in a second. Returns
    * null rather than an empty array when no mark has the type, which callers here treat as a
    * count of 0.
    */
   @Override
   public ShapeElement[] getMarksOfType(int type) {
      int group = 63;
      int count = CellLookup.getValueCount(this.document2.getDocument(), group);
      if (count <= 0) {
         return null;
      } else {
         DoorData store = this.document2.getDocument();
         int matches = 0;

         for(int i = 0; i < count; ++i) {
            if (((ShapeElement)CellLookup.getValueAt(store, group, i)).getType() == type) {
               ++matches;
            }
         }

         if (matches == 0) {
            return null;
         } else {
            ShapeElement[] result = new ShapeElement[matches];
            int next = 0;

            for(int i = 0; i < count; ++i) {
               ShapeElement mark = (ShapeElement)CellLookup.getValueAt(store, group, i);
               if (mark.getType() == type) {
                  result[next++] = mark;
               }
            }

            return result;
         }
      }
   }

   /**
    * Same matching as getMarksOfType, but returned as a list; null when nothing matches.
    */
   public ArrayList getMarkListOfType(int type) {
      int group = 63;
      int count = CellLookup.getValueCount(this.document2.getDocument(), group);
      if (count <= 0) {
         return null;
      } else {
         ArrayList list = null;
         DoorData store = this.document2.getDocument();

         for(int i = 0; i < count; ++i) {
            ShapeElement mark = (ShapeElement)CellLookup.getValueAt(store, group, i);
            if (mark.getType() == type) {
               if (list == null) {
                  list = new ArrayList<>();
               }

               list.add(mark);
            }
         }

         return list;
      }
   }

   /**
    * Adds each mark once for every entry of types equal to its type, so a type listed twice adds
    * its marks twice; null when nothing matches.
    */
   public ArrayList getMarksOfTypes(int[] types) {
      int count = CellLookup.getValueCount(this.document2.getDocument(), 63);
      if (count <= 0) {
         return null;
      } else {
         ArrayList list = null;
         DoorData store = this.document2.getDocument();

         for(int i = 0; i < count; ++i) {
            ShapeElement mark = (ShapeElement)CellLookup.getValueAt(store, 63, i);
            int[] wanted = types;
            int length = types.length;

            for(int j = 0; j < length; ++j) {
               int type = wanted[j];
               if (mark.getType() == type) {
                  if (list == null) {
                     list = new ArrayList<>();
                  }

                  list.add(mark);
               }
            }
         }

         return list;
      }
   }

   /**
    * Filters the marks that getShapesInRange finds inside [start, end] by the listed types, with
    * the same duplicate rule as getMarksOfTypes.
    */
   public ArrayList getMarksOfTypesInRange(int[] types, long start, long end) {
      ShapeElement[] marks = this.getShapesInRange(start, end);
      if (marks != null && marks.length != 0) {
         ArrayList list = null;

         for(ShapeElement mark : marks) {
            int[] wanted = types;
            int length = types.length;

            for(int j = 0; j < length; ++j) {
               int type = wanted[j];
               if (mark.getType() == type) {
                  if (list == null) {
                     list = new ArrayList<>();
                  }

                  list.add(mark);
               }
            }
         }

         return list;
      } else {
         return null;
      }
   }

   private void checkIndex(int index) {
      int count = this.getMarkCount();
      if (index >= count || index < 0) {
         throw new IndexOutOfBoundsException(new StringBuilder("Index:").append(index).append(",Size: ").append(count).toString());
      }
   }

   /**
    * A collapsed mark counts when it lies strictly inside (start, end), or at start for kind 10; a
    * nonempty mark counts only when it lies wholly within [start, end].
    */
   public boolean overlapsStrict(long start, long end, ShapeElement mark) {
      long markStart = mark.readStart(this.document2);
      long markEnd = mark.readEnd(this.document2);
      if (markStart == markEnd) {
         if (start < markStart && markStart < end || start <= markStart && markStart < end && mark.getKind() == 10) {
            return true;
         }
      } else if (start <= markStart && end >= markEnd) {
         return true;
      }

      return false;
   }

   /**
    * True when start lies in the mark, when end lies in (markStart, markEnd], or when the range
    * covers the mark. An empty range at the mark's end is rejected when the mark's end position
    * handle is negative.
    */
   public boolean overlapsAny(long start, long end, ShapeElement mark) {
      long markStart = mark.readStart(this.document2);
      long markEnd = mark.readEnd(this.document2);
      if (start >= markStart && start <= markEnd || end > markStart && end <= markEnd || start <= markStart && end >= markEnd) {
         if (start == end && markEnd == end && mark.getEnd() < 0) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * True when the mark starts at or before start and either ends at or after end, or ends exactly
    * one before the end of the paragraph holding end.
    */
   public boolean containsRange(long start, long end, ShapeElement mark) {
      long paraEnd = this.document2.getParagraphEnd(end);
      long markStart = mark.readStart(this.document2);
      long markEnd = mark.readEnd(this.document2);
      if (markStart <= start && paraEnd == markEnd + 1L) {
         return true;
      } else {
         return markStart <= start && end <= markEnd;
      }
   }

   /**
    * Binary search over the start-sorted list. It stops at a nonempty mark whose start (byStart)
    * or end equals start or end, or at a mark whose key lies strictly between them. When the
    * bounds cross, it returns high, or 0 or the last index when high fell below 0.
    */
   private int binarySearchMark(long start, long end, boolean byStart) {
      int low = 0;
      int high = this.getMarkCount() - 1;

      while(true) {
         int middle = (low + high) / 2;
         ShapeElement mark = this.getMark(middle);
         long markStart = mark.readStart(this.document2);
         long markEnd = mark.readEnd(this.document2);
         long key = byStart ? markStart : markEnd;
         if ((key == start || key == end) && markStart != markEnd) {
            return middle;
         }

         if (key > start && key < end) {
            return middle;
         }

         if (low > high) {
            if (high < 0) {
               return byStart ? 0 : this.getMarkCount() - 1;
            }

            return high;
         }

         if (key < end && byStart || key > start && !byStart) {
            low = middle + 1;
         } else {
            high = middle - 1;
         }
      }
   }

   /**
    * Among the marks intersecting the range, keeps those whose chosen edge lies strictly inside
    * (start, end). For starts, it also keeps a start equal to start; for ends, a nonempty mark
    * ending at end or a collapsed one at start. Returns an empty array when intersecting marks
    * exist but none qualify.
    */
   public ShapeElement[] getMarksAtEdge(long start, long end, boolean byStart) {
      ShapeElement[] marks = this.getMarksIntersecting(start, end);
      if (marks != null && marks.length > 0) {
         ArrayList list = new ArrayList<>();

         for(int i = 0; i < marks.length; ++i) {
            ShapeElement mark = marks[i];
            long markStart = mark.readStart(this.document2);
            long markEnd = mark.readEnd(this.document2);
            long edge = byStart ? markStart : markEnd;
            boolean matches = edge > start && edge < end || !byStart && edge == start && markStart == markEnd || byStart && edge == start || !byStart && edge == end && markStart != markEnd;
            if (matches) {
               list.add(mark);
            }
         }

         return (ShapeElement[])list.toArray(new ShapeElement[0]);
      } else {
         return null;
      }
   }

   /**
    * Passing false suppresses only the next separator insertion in applyRange, as described for
    * mergeEnabled.
    */
   public void setMergeEnabled(boolean mergeEnabled) {
      this.mergeEnabled = mergeEnabled;
   }

   private int computeOverlapCode(long start, long end, ShapeElement mark) {
      return compareRanges(start, end, mark.readStart(this.document2), mark.readEnd(this.document2), this.recording);
   }

   // -1 invalid range, 0 outside, 1 inside, 2 starts inside, 3 ends inside
   public static int compareRanges(long start, long end, long markStart, long markEnd, boolean partial) {
      if (start < 0L || start > end) {
         return -1;
      } else if (markStart >= 0L && markStart <= markEnd) {
         if (markStart <= markEnd && markStart >= 0L) {
            if (markStart == markEnd) {
               return markStart >= start && markEnd < end ? 1 : 0;
            } else if (markStart >= start && markEnd <= end) {
               return 1;
            } else if (markStart >= start && markEnd > end && markStart < end && partial) {
               return 2;
            } else {
               return markStart < start && markEnd <= end && markEnd > start && partial ? 3 : 0;
            }
         } else {
            return -1;
         }
      } else {
         return -1;
      }
   }

   public void setDrawMarks(boolean drawMarks) {
      this.drawMarks = drawMarks;
   }

   public boolean getDrawMarks() {
      return this.drawMarks;
   }

   public void setSkipEdit(boolean skipEdit) {
      this.skipEdit = skipEdit;
   }

   public void setInsertEnabled(boolean insertEnabled) {
      this.insertEnabled = insertEnabled;
   }

   /**
    * Among marks with an attachment that contain offset (ends inclusive), returns the one whose
    * nearer edge is closest to offset; the first in stored order wins ties. For offset 50, a mark
    * 40 to 100 is 10 away and one 45 to 60 is 5 away, so the latter is returned.
    */
   public ShapeElement findMarkNearPos(long offset) {
      int group = 63;
      int count = CellLookup.getValueCount(this.document2.getDocument(), group);
      if (count <= 0) {
         return null;
      } else {
         List candidates = new ArrayList<>();

         for(int i = 0; i < count; ++i) {
            ShapeElement mark = (ShapeElement)CellLookup.getValueAt(this.document2.getDocument(), group, i);
            if (mark.getAttachment() != null && mark.readStart(this.document2) <= offset && mark.readEnd(this.document2) >= offset) {
               candidates.add(mark);
            }
         }

         if (candidates.size() > 0) {
            long best = Long.MAX_VALUE;
            ShapeElement nearest = (ShapeElement)candidates.get(0);

            for(ShapeElement candidate : (List<ShapeElement>)candidates) {
               long distance = Math.min(candidate.readEnd(this.document2) - offset, offset - candidate.readStart(this.document2));
               if (distance < best) {
                  best = distance;
                  nearest = candidate;
               }
            }

            return nearest;
         } else {
            return null;
         }
      }
   }

   public ShapeElement addMarkSimple(long start, long end, String name) {
      return this.addMarkWithText(start, end, name, null);
   }

   /**
    * Returns null unless end > start and no mark of that name exists, ignoring case. The range is
    * clamped to the paragraph of end and stored as a type 15 mark. When it covers exactly one
    * character that trims to nothing, that character gets mark flag 1 and, if given, text as its
    * mark name.
    */
   public ShapeElement addMarkWithText(long start, long end, String name, String text) {
      if (end > start && this.findShape(name) == null) {
         long paraEnd = this.document2.getParagraphEnd(end) - 1L;
         long paraStart = this.document2.getParagraphStart(end);
         long to = end > paraEnd ? paraEnd : end;
         long from = start > paraStart ? start : paraStart;
         boolean blankChar = false;
         if (from < to) {
            blankChar = this.document2.getString(from, to - from).trim().length() == 0 && to - from == 1L;
         }

         int startPos = this.document2.createPosition(from, false);
         int endPos = this.document2.createPosition(to, true);
         ShapeElement mark = new ShapeElement(startPos, endPos, name, 15, from);
         this.insertMark(this.document2, from, mark);
         this.sortMarks();
         if (blankChar) {
            CellFormat format = this.document2.getEditor();
            AttributeSet2 attributes = new AttributeSet2();
            format.setMarkFlag(attributes, 1);
            if (text != null) {
               format.setMarkName(attributes, text);
            }

            this.document2.applyAttributes(from, to - from, attributes);
         }

         this.document2.getAppContext().setChanged(true);
         if (this.document2.isRecording()) {
            this.document2.fireCommand(new ToggleCommand(this, mark, true));
         }

         return mark;
      } else {
         return null;
      }
   }

   /**
    * Same as markDeletedWithText, without a mark name.
    */
   public void markDeleted(ShapeElement mark) {
      this.markDeletedWithText(mark, null);
   }

   /**
    * Turns a nonempty type 0 mark into type 15 and re-creates its end position with flag true at
    * the current end. A blank one-character range also gets the mark flag and optional name
    * attributes, as in addMarkWithText. Other types and collapsed marks are ignored.
    */
   public void markDeletedWithText(ShapeElement mark, String text) {
      if (mark != null && mark.getType() == 0) {
         long start = mark.readStart(this.document2);
         long end = mark.readEnd(this.document2);
         if (start == end) {
            return;
         }

         boolean blankChar = false;
         if (start < end) {
            blankChar = this.document2.getString(start, end - start).trim().length() == 0 && end - start == 1L;
         }

         mark.setType(15);
         mark.setEnd(this.document2.getLayoutCache().update(mark.getEnd(), true, end));
         if (blankChar) {
            CellFormat format = this.document2.getEditor();
            AttributeSet2 attributes = new AttributeSet2();
            format.setMarkFlag(attributes, 1);
            if (text != null) {
               format.setMarkName(attributes, text);
            }

            this.document2.applyAttributes(start, end - start, attributes);
         }

         this.document2.getAppContext().setChanged(true);
      }

   }

   /**
    * Reverts a type 15 mark to type 0 and re-creates its end with flag false; attributes set by
    * markDeletedWithText are left as they are.
    */
   public void unmarkDeleted(ShapeElement mark) {
      if (mark != null && mark.getType() == 15) {
         mark.setType(0);
         mark.setEnd(this.document2.getLayoutCache().update(mark.getEnd(), false, mark.readEnd(this.document2)));
      }

   }

   /**
    * Draws start and end markers, as selected by getMarksAtEdge, with points for collapsed marks.
    * Types 0, 13 and 15 are drawn when bookmarks are shown. Type 7 marks with '^' in the name are
    * drawn when owned, when ranges are shown and when the document is not read-only.
    */
   @Override
   public void paintShapes(Graphics graphics, long start, long end, TextEditor editor, Bounds bounds, LayoutNode node, float dx, float dy, float scale) {
      boolean showMarks = this.document2.getAppContext().getFrame().getSettings().getDisplay().isShowBookmarks() && this.drawMarks;
      // Whether any type 7 mark exists is cached in user data until sortMarks clears it, so the
      // scan runs once per change to the list. Drawing proceeds when markers are shown or such
      // marks exist.
      if (this.document2.getUserData("BOOKMARK_PROCTED") == null) {
         DoorData store = this.document2.getDocument();
         int group = 63;
         int count = CellLookup.getValueCount(store, group);
         this.document2.putUserData("BOOKMARK_PROCTED", false);

         for(int i = 0; i < count; ++i) {
            if (((ShapeElement)CellLookup.getValueAt(store, group, i)).getType() == 7) {
               this.document2.putUserData("BOOKMARK_PROCTED", true);
               break;
            }
         }
      }

      // The value is non-null here, since the block above stores it whenever it was missing.
      boolean hasTextMarks = (Boolean)this.document2.getUserData("BOOKMARK_PROCTED");
      if (showMarks || hasTextMarks) {
         Color oldColor = graphics.getColor();
         if (this.getMarkCount() > 0) {
            int mode = EditorHelper.getCellAlignment(this.document2);
            // Names with '^' are drawn olive when the cell alignment is other than 0, 1 or 3, and
            // mid grey otherwise; all other names use defaultColor.
            boolean altColor = mode != 0 && mode != 1 && mode != 3;
            boolean showRanges = LockedTextHelper.isShowRanges(this.document2.getAppContext().getFrame().getSettings()) && !LockedTextHelper.isReadOnlyMode(this.document2);
            ShapeElement[] starts = this.getMarksAtEdge(start, end, true);
            if (starts != null && starts.length > 0) {
               for(int i = 0; i < starts.length; ++i) {
                  ShapeElement mark = starts[i];
                  long markStart = mark.readStart(this.document2);
                  int type = mark.getType();
                  if (type != 8 && !this.startMarks.contains(markStart)) {
                     this.startMarks.add(Long.valueOf(markStart));
                  }

                  int caret = mark.getName().indexOf("^");
                  Color color = defaultColor;
                  if (caret != -1) {
                     color = altColor ? new Color(128, 128, 0) : new Color(128, 128, 128);
                  }

                  if ((type == 0 || type == 13 || type == 15) && showMarks || type == 7 && caret != -1 && LockedTextHelper.isOwnMark(this.document2, mark) && showRanges) {
                     if (markStart == mark.readEnd(this.document2)) {
                        DocumentHelper2.drawPoint(false, 0, color, graphics, markStart, markStart, editor, bounds, node, dx, dy, scale);
                     } else {
                        DocumentHelper2.drawMarkerStart(false, 0, color, graphics, markStart, editor, bounds, node, dx, dy, scale);
                     }
                  }
               }
            }

            ShapeElement[] ends = this.getMarksAtEdge(start, end, false);
            if (ends != null && ends.length > 0) {
               for(int i = 0; i < ends.length; ++i) {
                  ShapeElement mark = ends[i];
                  long markEnd = mark.readEnd(this.document2);
                  int type = mark.getType();
                  if (type != 8 && !this.endMarks.contains(markEnd)) {
                     this.endMarks.add(Long.valueOf(markEnd));
                  }

                  int caret = mark.getName().indexOf("^");
                  Color color = defaultColor;
                  if (caret != -1) {
                     color = altColor ? new Color(128, 128, 0) : new Color(128, 128, 128);
                  }

                  if ((type == 0 || type == 13 || type == 15) && showMarks || type == 7 && caret != -1 && LockedTextHelper.isOwnMark(this.document2, mark) && showRanges) {
                     if (mark.readStart(this.document2) == markEnd) {
                        DocumentHelper2.drawPoint(false, 0, color, graphics, markEnd, markEnd, editor, bounds, node, dx, dy, scale);
                     } else {
                        DocumentHelper2.drawMarkerEnd(false, 0, color, graphics, markEnd, editor, bounds, node, dx, dy, scale);
                     }
                  }
               }
            }
         }

         // The colour is restored and the per-call offset lists are emptied, even when nothing was
         // drawn.
         graphics.setColor(oldColor);
         this.startMarks.clear();
         this.endMarks.clear();
      }
   }

   /**
    * With all false, only type 0 marks are removed, the index staying put after each removal. With
    * all true, the value at index 0 is removed count times, emptying the list. The editor showing
    * the document is then refreshed.
    */
   @Override
   public void resetMarks(boolean all) {
      if (!all) {
         int group = 63;
         int index = 0;

         while(index < CellLookup.getValueCount(this.document2.getDocument(), group)) {
            ShapeElement mark = (ShapeElement)CellLookup.getValueAt(this.document2.getDocument(), group, index);
            if (mark.getType() == 0) {
               CellLookup.applyValuesAt(this.document2, mark.readStart(this.document2), this.document2.getDocument(), group, index, 1, null);
               continue;
            }

            ++index;
         }
      } else {
         int group = 63;
         int count = CellLookup.getValueCount(this.document2.getDocument(), group);

         for(int i = 0; i < count; ++i) {
            ShapeElement mark = (ShapeElement)CellLookup.getValueAt(this.document2.getDocument(), group, 0);
            CellLookup.applyValuesAt(this.document2, mark.readStart(this.document2), this.document2.getDocument(), group, 0, 1, null);
         }
      }

      TextEditor editor = EditorHelper.getNavigationService().getEditor(this.document2);
      if (editor != null) {
         editor.refresh();
      }
   }

   @Override
   public BookmarkItem createMark(long start, long end, String name, int type) {
      return this.addMarkAtAlt(start, end, name, type);
   }

   /**
    * Counts marks of types 0 and 15, the same set that getEditMark walks when all is false.
    */
   @Override
   public int countEditMarks() {
      int group = 63;
      int count = CellLookup.getValueCount(this.document2.getDocument(), group);
      int result = 0;

      for(int i = 0; i < count; ++i) {
         int type = ((ShapeElement)CellLookup.getValueAt(this.document2.getDocument(), group, i)).getType();
         if (type == 0 || type == 15) {
            ++result;
         }
      }

      return result;
   }

   /**
    * all gives every mark; otherwise the result is getMarksWithoutDoc's filtered type 0 and 15
    * marks.
    */
   @Override
   public BookmarkItem[] getEditMarks(boolean all) {
      if (all) {
         return this.getAllMarks();
      } else {
         return this.getMarksWithoutDoc();
      }
   }

   /**
    * With all, the index addresses the stored list directly. Otherwise only type 0 and 15 marks
    * are counted in stored order, so index 2 is the third such mark. A negative index or an empty
    * list gives null.
    */
   @Override
   public BookmarkItem getEditMark(int index, boolean all) {
      if (index < 0) {
         return null;
      } else {
         int group = 63;
         int count = CellLookup.getValueCount(this.document2.getDocument(), group);
         if (count <= 0) {
            return null;
         } else if (all) {
            return (ShapeElement)CellLookup.getValueAt(this.document2.getDocument(), group, index);
         } else {
            int position = -1;

            for(int i = 0; i < count; ++i) {
               ShapeElement mark = (ShapeElement)CellLookup.getValueAt(this.document2.getDocument(), group, i);
               int type = mark.getType();
               if ((type == 0 || type == 15) && ++position == index) {
                  return mark;
               }
            }

            return null;
         }
      }
   }

   /**
    * Starts a copy or paste pass: crossing marks now yield overlap codes 2 and 3, and leftovers
    * from an earlier pass are dropped.
    */
   @Override
   public void reset() {
      this.recording = true;
      this.pendingMarks.clear();
   }

   /**
    * Ends the pass. Pasted marks still waiting for their start half are removed by name through
    * insertText before the map is cleared.
    */
   @Override
   public void flush() {
      this.recording = false;

      for(Object value : this.pendingMarks.values()) {
         if (value instanceof ShapeElement) {
            this.insertText(((ShapeElement)value).getName());
         }
      }

      this.pendingMarks.clear();
   }

   @Override
   public void dispose() {
      this.document2 = null;
   }

   @Override
   public int getDefaultKind() {
      return 0;
   }

   /**
    * Paints a background over the text of type 0 and 8 marks in [start, end) within node, then
    * lets the node's renderer repaint on top inside that clip. Nothing is drawn without an
    * ancestor of level 3, or when the container is a FrameLayoutPanel. When printing, marks that
    * are printed or inactive are shaded; on screen, only printed ones.
    */
   public void paintShading(FontConfig graphics, long start, long end, TextEditor editor, DocumentModel doc, LayoutNode node, float dx, float dy, float scale, boolean printing) {
      Rectangle area = new Rectangle(0, 0, 0, 0);
      float left = node.getOrigin((byte)0);
      float top = node.getOrigin((byte)1);

      LayoutNode page;
      for(page = node.getParent(); page != null && page.getLevel() != 3; page = page.getParent()) {
      }

      if (page == null) {
         return;
      }

      Container2 container = node.getContainer();
      if (container != null && !(container instanceof FrameLayoutPanel)) {
         ShapeElement[] marks = this.getMarksIntersecting(start, end);
         if (marks != null && marks.length > 0) {
            ArrayList shaded = new ArrayList<>();

            for(int i = 0; i < marks.length; ++i) {
               if (marks[i].getType() == 8 || marks[i].getType() == 0) {
                  shaded.add(marks[i]);
               }
            }

            if (shaded != null && shaded.size() > 0) {
               byte direction = 2;
               if (page != null) {
                  direction = (byte)page.getTextDirection();
               }

               CellBorder renderer = (CellBorder)LayoutUtils.getRenderer(node);
               area.x = (int)((left + dx) * scale);
               area.y = (int)((top + dy) * scale);
               // For text directions 2 and 3, the band takes its height from the node and its
               // horizontal extent from each mark's caret bounds. For other directions, it takes
               // its width from the node and its vertical extent from the caret bounds.
               if (direction != 2 && direction != 3) {
                  area.width = (int)(node.getSize((byte)0) * scale + 0.5);
               } else {
                  area.height = (int)(node.getSize((byte)1) * scale + 0.5);
               }

               Color oldColor = graphics.getColor();
               Paint oldPaint = graphics.getPaint();
               AffineTransform oldTransform = graphics.getTransform();
               Shape oldClip = graphics.getClip();
               graphics.setColor(UIConstants.WINDOW_BACKCOLOR);
               int size = shaded.size();

               for(int i = 0; i < size; ++i) {
                  ShapeElement mark = (ShapeElement)shaded.get(i);
                  if (mark != null && (printing ? mark.isPrinted() || !mark.isActive() : mark.isPrinted())) {
                     long markStart = mark.readStart(doc);
                     long markEnd = mark.readEnd(doc);
                     // Each mark is cut to the painted range, so a mark 5 to 40 painted for 10 to
                     // 30 is shaded from 10 to 30.
                     if (markEnd - 1L >= start && markStart < end) {
                        long from = Math.max(markStart, start);
                        long to = Math.min(markEnd, end);
                        Bounds first = node.getCaretBounds(from, false, DrawObjectFactory.defaultInstance());
                        Bounds last = node.getCaretBounds(to, true, DrawObjectFactory.defaultInstance());
                        LayoutNode next = node.getNext();
                        if (next != null && next instanceof CellRef && next.getStart(doc) == to) {
                           if (direction == 2) {
                              last.x = last.x;
                              if (last.x > page.getWidth()) {
                                 last.x = page.getWidth();
                              }
                           } else if (direction == 3) {
                              last.x = last.x;
                           } else if (direction == 1) {
                              last.y = last.y;
                              if (last.y > page.getHeight()) {
                                 last.y = page.getHeight();
                              }
                           } else if (direction == 0) {
                              last.y = last.y;
                           }
                        }

                        // Caret bounds are swapped when they come out reversed; in the horizontal
                        // case this happens only when the mark covers more than one character.
                        if (direction != 2 && direction != 3) {
                           if (first.y > last.y) {
                              Bounds swap = first;
                              first = last;
                              last = swap;
                           }
                        } else if (first.x > last.x && from + 1L != to) {
                           Bounds swap = first;
                           first = last;
                           last = swap;
                        }

                        if (direction != 2 && direction != 3) {
                           area.y = (int)((first.y + dy) * scale);
                           area.height = (int)((last.y + dy) * scale) - area.y;
                        } else {
                           area.x = (int)((first.x + dx) * scale);
                           area.width = (int)((last.x + dx) * scale) - area.x;
                        }

                        first.flush();
                        last.flush();
                        // The band is filled, then clipped so the renderer redraws only inside it,
                        // and the clip is restored for each mark.
                        graphics.fillRect(area.x, area.y, area.width, area.height);
                        graphics.setClip(area.x, area.y, area.width, area.height);
                        LayoutParams params = container.getLayout().getParams();
                        if (params == null) {
                           return;
                        }

                        if (renderer != null) {
                           renderer.paint(graphics, doc, params, printing, scale);
                        }

                        graphics.setClip(oldClip);
                     }
                  }
               }

               // The graphics state saved before the loop is restored after it.
               graphics.setColor(oldColor);
               graphics.setPaint(oldPaint);
               graphics.setTransform(oldTransform);
               graphics.setClip(oldClip);
            }
         }
      }
   }

   /**
    * Creates one _Toc mark for each pair of positions, with names built as in createShape type 2.
    * All positions are created in one createAll call, and the marks are appended in turn and
    * sorted once at the end.
    */
   public Vector createTocMarks(Vector ranges) {
      Vector created = new Vector<>();
      int size = ranges.size();
      if (size == 0) {
         return created;
      } else {
         boolean[] isStart = new boolean[size];
         long[] offsets = new long[size];

         // Each processed range puts its start at an even slot flagged true and its end at the
         // next slot flagged false, so the positions come back in start and end pairs.
         for(int i = 0; i < size; i += 2) {
            long[] range = (long[])ranges.get(i);
            offsets[i] = range[0];
            isStart[i] = true;
            offsets[i + 1] = range[1];
            isStart[i + 1] = false;
         }

         int[] positions = this.document2.getLayoutCache().createAll(offsets, isStart);
         int pairs = positions.length / 2;

         for(int i = 0; i < pairs; ++i) {
            int startPos = positions[i * 2];
            int endPos = positions[i * 2 + 1];
            long offset = offsets[i * 2];
            StringBuffer buffer = new StringBuffer();
            buffer.append("_Toc");
            if (this.document == 0) {
               while (!this.seedFound) {
                  this.document = (int)(Math.random() * 9000.0 + 1000.0);
                  if (!this.hasRefName(String.valueOf(this.document))) {
                     this.seedFound = true;
                  }
               }
            }

            buffer.append(String.valueOf(this.document));
            if (this.tocSuffix == 0) {
               this.tocSuffix = (int)(Math.random() * 9000.0 + 1000.0);
               buffer.append(String.valueOf(this.tocSuffix));
            } else {
               ++this.tocSuffix;
               buffer.append(String.valueOf(this.tocSuffix));
            }

            String name = buffer.toString();
            ShapeElement mark = new ShapeElement(startPos, endPos, name, 2, offset);
            this.insertMark(this.document2, offset, mark);
            created.add(mark);
         }

         this.sortMarks();
         return created;
      }
   }
}
