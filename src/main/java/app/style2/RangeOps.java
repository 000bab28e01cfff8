package app.style2;

import app.attrs.BitMaskUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.attrs.DecodedText;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.border2.TableHelper;
import app.comment.PageView;
import app.comment.StylePanel;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.AppOptions;
import app.editor.input.SelectionUtil;
import app.features.ComponentSupport;
import app.fields.FieldManager;
import app.filter.TextFilter;
import app.format.BorderUtil;
import g.a2.b.text.TextElement;
import app.link.PasteLinkUtil;
import app.list.format.ListNumbering;
import app.text.layout2.PinyinUtil;
import app.text.run.CharStyle;
import app.visibility.TextVisibility;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import doc.api.text.model.TextChunk;
import app.doc.model.TextRun;
import doc.api.view.model.CellElement;
import doc.api.view.model.TableElement;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;
import emo.system.link.ClipItem;
import text.lookup.ShortPairTable;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class RangeOps {
   public static void clearParagraphStyleAt(DocumentModel doc, long offset) {
      if (BitMaskUtil.getTypeBits(offset) != 0L) {
         return;
      }

      CellFormat formatter = doc.getEditor();
      if (formatter.getKind() == 1 || formatter.getKind() == 0 || formatter.getKind() == 2) {
         TextRun run = doc.getLeafElement(offset);
         if (run == null) {
            return;
         }

         CellRef ref = run.getCellRef();
         int styleIndex = formatter.getBorderStyleRef(ref);
         if (formatter.isSuperscript(ref)) {
            long headOffset = run.getStartOffset(doc);
            if (headOffset <= 0L) {
               return;
            }

            run = doc.getLeafElement(headOffset - 1L);
            if (run == null) {
               return;
            }

            if (styleIndex != formatter.getBorderStyleRef(run)) {
               return;
            }
         }

         AttributeSet2 attrs = new AttributeSet2();
         formatter.setSuperscript(attrs, false);
         long pos = run.getEndOffset(doc);
         long sectionEnd = doc.getAreaEnd(offset);
         run = doc.getLeafElement(pos);

         while (run != null && pos < sectionEnd) {
            pos = run.getEndOffset(doc);
            CellRef ref2 = run.getCellRef();
            if (!formatter.isSuperscript(ref2)) {
               break;
            }

            if (formatter.getBorderStyleRef(ref2) == styleIndex) {
               ((WpDocument)doc).applyAttributes(run.getStartOffset(doc), 1L, attrs);
            }

            if (pos >= sectionEnd) {
               return;
            }

            run = doc.getLeafElement(pos);
         }
      }
   }

   public static void applyFormatToRanges(TextEditor editor, long[] selParas, boolean isSuper) {
      DocumentModel doc = editor.getDocument();
      CellFormat formatter = doc.getEditor();
      long minPos = 0L;
      long maxPos = 0L;
      long sectionEnd = doc.getAreaEnd(0L);
      AttributeSet2 attrs = new AttributeSet2();
      if (isSuper) {
         formatter.setSuperscript(attrs, false);
      }

      boolean spaced = true;
      if (isSuper) {
         int[] codes = EditorHelper.isCellEnabled(doc) ? formatter.getIdList((CellRef)doc) : null;
         if (codes != null) {
            for (int r = 0; r < codes.length; r++) {
               if (codes[r] != -1 && codes[r] == 1) {
                  spaced = false;
                  break;
               }
            }
         }
      }

      int paraCount = 1;

      for (int i = 2; i < selParas.length; i += 2) {
         long rangeStart = selParas[i];
         if (paraCount > selParas[0]) {
            break;
         }

         paraCount++;
         boolean addSuper = false;
         long rangeEnd = selParas[i + 1] - selParas[i];
         rangeEnd = rangeStart + (rangeEnd > 0L ? rangeEnd - 1L : 0L);

         while (rangeStart <= rangeEnd || addSuper && !isSuper) {
            TextRun firstRun = doc.getLeafElement(rangeStart);
            boolean inTable = TableHelper.hasTableAt(doc, rangeStart);
            CellElement editRun = inTable ? TableHelper.getTableAt(rangeStart, doc).getContainer(rangeStart, doc) : null;
            long formatEnd = inTable ? editRun.getEndOffset() : rangeStart;
            long runEnd = firstRun.getEndOffset(doc);
            if (selParas[i + 1] < runEnd - 1L
               && selParas[i] != selParas[i + 1]
               && isSuper
               && editor.getShapeMediator().getSelectedObjects() == null) {
               if (spaced) {
                  doc.setRangeFlags(selParas[i], selParas[i + 1] - selParas[i], 1);
               }

               minPos = minPos == 0L ? firstRun.getStartOffset(doc) : minPos;
               maxPos = selParas[i + 1];
            } else if (formatter.getStyleIndex(firstRun.getCellRef()) != 1 && isSuper || formatter.getBorderStyleRef(firstRun.getCellRef()) != 0 && !isSuper) {
               long runStart = firstRun.getStartOffset(doc);
               long innerRunEnd = firstRun.getEndOffset(doc);
               boolean hasInnerSel = false;
               long lineStart = doc.getLineStart(runStart);
               int bColor = formatter.getBorderColor(doc.getRunStart(lineStart - 1L));
               int bStyle = formatter.getBorderStyle3(doc.getRunStart(lineStart - 1L));
               if (lineStart == innerRunEnd - 1L || lineStart == innerRunEnd) {
                  hasInnerSel = true;
               }

               boolean nextLine = false;
               if (formatter.getBorderWidth(doc.getRunStart(lineStart - 1L)) == 2) {
                  nextLine = true;
               }

               if (hasInnerSel) {
                  doc.setRangeFlags(runStart, innerRunEnd - runStart, Integer.MIN_VALUE);
               }

               if (nextLine) {
                  AttributeSet2 attrs1 = new AttributeSet2();
                  formatter.setBorderWidth(attrs1, 2);
                  formatter.setBorderColor(attrs1, bColor);
                  formatter.setBorderStyle3(attrs1, bStyle);
                  doc.setStyleRange(runStart, lineStart - runStart, attrs1);
               }

               long obStart = inTable ? editRun.getStartOffset() : firstRun.getStartOffset(doc);
               short[] clearCodes = new short[]{-313, 0, 0};
               doc.applyAttributes(obStart, inTable ? formatEnd - obStart : 1L, new AttributeSet2(clearCodes));
               if (!isSuper || spaced) {
                  new AttributeSet2(clearCodes);
                  formatter.setStyleIndex(attrs, isSuper ? 1 : 0);
                  doc.applyAttributes(obStart, inTable ? formatEnd - obStart : 1L, attrs);
               }

               minPos = minPos == 0L ? obStart : minPos;
               maxPos = firstRun.getLength(doc);
            }

            rangeStart = runEnd;
            if (rangeStart > rangeEnd && rangeStart < sectionEnd) {
               addSuper = formatter.isSuperscript(doc.getLeafElement(rangeStart).getCellRef());
            } else {
               addSuper = false;
            }
         }
      }

      if (maxPos > 0L) {
         ChangeEvent2 cce = ((WpDocument)doc).createNode(doc, minPos, maxPos - minPos, 16, 0);
         ((WpDocument)doc).fireChangedUpdate(cce);

         for (int i = 0; i < selParas[0]; i++) {
            doc.getLayoutCache().setMarker(selParas[i * 2 + 2], selParas[i * 2 + 3], 2);
         }
      }
   }

   public static void applyLevelToRanges(TextEditor editor, long[] selParas, int level, boolean regression, boolean forceLevel) {
      if (level == -1 && forceLevel) {
         applyFormatToRanges(editor, selParas, false);
      } else {
         DocumentModel doc = editor.getDocument();
         CellFormat formatter = doc.getEditor();
         long minPos = 0L;
         long maxPos = 0L;
         long sectionEnd = doc.getAreaEnd(0L);
         int[] codes = EditorHelper.isCellEnabled(doc) ? formatter.getIdList((CellRef)doc) : null;
         int paraCount = 1;

         for (int i = 2; i < selParas.length; i += 2) {
            long rangeStart = selParas[i];
            if (paraCount > selParas[0]) {
               break;
            }

            paraCount++;
            long rangeEnd = selParas[i + 1] - selParas[i];
            rangeEnd = rangeStart + (rangeEnd > 0L ? rangeEnd - 1L : 0L);
            boolean addSuper = false;
            int adjustedLevel = computeLevelForRange(doc, formatter, rangeStart, rangeEnd, regression);
            int baseLevel = adjustedLevel > 0 && forceLevel ? level : adjustedLevel;

            while (rangeStart <= rangeEnd || addSuper) {
               TextRun firstRun = doc.getLeafElement(rangeStart);
               boolean inTable = TableHelper.hasTableAt(doc, rangeStart);
               CellElement editRun = inTable ? TableHelper.getTableAt(rangeStart, doc).getContainer(rangeStart, doc) : null;
               rangeStart = inTable ? editRun.getEndOffset() : firstRun.getEndOffset(doc);
               CellRef ref2 = firstRun.getCellRef();
               int styleIndex = formatter.getBorderStyleRef(firstRun.getCellRef());
               int flag307 = formatter.getStyleIndex(ref2);
               if (styleIndex > 0 && styleIndex < 9 && !regression || styleIndex > 1 && regression || styleIndex == 0 && baseLevel != -1) {
                  long obStart = inTable ? editRun.getStartOffset() : firstRun.getStartOffset(doc);
                  int listLevel = -1;
                  int newStyleIndex;
                  if (styleIndex == 0) {
                     int newLevel = forceLevel ? level : baseLevel + level;
                     newStyleIndex = newLevel > 9 ? 9 : newLevel;
                     listLevel = newStyleIndex;
                  } else {
                     newStyleIndex = regression
                        ? (styleIndex - level > 1 ? styleIndex - level : 1)
                        : (styleIndex + level < 9 ? styleIndex + level : 9);
                  }

                  AttributeSet2 attrs = new AttributeSet2();
                  formatter.setBorderStyleRef(attrs, newStyleIndex);
                  if (!regression && flag307 >= 1 && flag307 < 9 || regression && flag307 > 1 && flag307 <= 9) {
                     int newLevel = regression
                        ? (flag307 - level > 1 ? flag307 - level : 1)
                        : (flag307 + level < 9 ? flag307 + level : 9);
                     boolean spaced = true;
                     if (codes != null) {
                        for (int r = 0; r < codes.length; r++) {
                           if (codes[r] != -1 && codes[r] == 1) {
                              spaced = false;
                              break;
                           }
                        }
                     }

                     if (spaced) {
                        doc.applyAttributes(obStart, 1L, new AttributeSet2(new short[]{-313, 0, 0}));
                        formatter.setStyleIndex(attrs, newLevel);
                        doc.applyAttributes(obStart, 1L, attrs);
                        formatter.registerStyle(newLevel);
                        formatter.addCode(newLevel);
                     }
                  } else if (styleIndex == 0 && listLevel >= 0 || inTable) {
                     boolean spacedx = true;
                     if (codes != null) {
                        for (int r = 0; r < codes.length; r++) {
                           if (codes[r] != -1 && codes[r] == 1) {
                              spacedx = false;
                              break;
                           }
                        }
                     }

                     if (spacedx) {
                        formatter.setStyleIndex(attrs, listLevel);
                        formatter.registerStyle(listLevel);
                        formatter.addCode(listLevel);
                     }
                  }

                  doc.applyAttributes(obStart, inTable ? rangeStart - obStart : 1L, attrs);
                  minPos = minPos == 0L ? obStart : minPos;
                  maxPos = rangeStart;
               } else if (!addSuper && (styleIndex == 9 && !regression || styleIndex == 1 && regression)) {
                  long firstEnd = rangeStart;

                  while (firstEnd < sectionEnd) {
                     TextRun nextRun = doc.getLeafElement(firstEnd);
                     firstEnd = nextRun.getEndOffset(doc);
                     long firstStart = nextRun.getStartOffset(doc);
                     CellRef nextRef = nextRun.getCellRef();
                     int nextStyleIndex = formatter.getBorderStyleRef(nextRef);
                     if (!formatter.isSuperscript(nextRef)) {
                        break;
                     }

                     if (nextStyleIndex == 9 && !regression || nextStyleIndex == 1 && regression) {
                        AttributeSet2 attrs = new AttributeSet2();
                        formatter.setSuperscript(attrs, false);
                        doc.applyAttributes(firstStart, 1L, attrs);
                        minPos = minPos == 0L ? firstStart : minPos;
                        maxPos = firstEnd;
                     }
                  }
               }

               if (rangeStart > rangeEnd && rangeStart < sectionEnd) {
                  TextRun nextRun = doc.getLeafElement(rangeStart);
                  addSuper = formatter.isSuperscript(nextRun) && (baseLevel == -1 || formatter.getBorderStyleRef(nextRun) > 0);
               } else {
                  addSuper = false;
               }
            }
         }

         if (maxPos > 0L) {
            ChangeEvent2 cce = ((WpDocument)doc).createNode(doc, minPos, maxPos - minPos, 16, 0);
            ((WpDocument)doc).fireChangedUpdate(cce);
            AppContext2 ac = doc.getAppContext();
            if (ac != null) {
               StylePanel.refreshLater(ac);
            }

            for (int i = 0; i < selParas[0]; i++) {
               doc.getLayoutCache().setMarker(selParas[i * 2 + 2], selParas[i * 2 + 3], 2);
            }
         }
      }
   }

   public static void setLevelOnRanges(DocumentModel doc, long[] pos, int level) {
      CellFormat formatter = doc.getEditor();
      long minPos = 0L;
      long maxPos = 0L;
      long sectionEnd = doc.getAreaEnd(0L);
      boolean addFlag = true;
      int[] codes = EditorHelper.isCellEnabled(doc) ? formatter.getIdList((CellRef)doc) : null;
      if (codes != null) {
         for (int r = 0; r < codes.length; r++) {
            if (codes[r] != -1 && codes[r] == level) {
               addFlag = false;
               break;
            }
         }
      }

      int paraCount = 1;

      for (int i = 2; i < pos.length; i += 2) {
         long rangeStart = pos[i];
         if (paraCount > pos[0]) {
            break;
         }

         paraCount++;
         long rangeEnd = pos[i + 1] - pos[i];
         rangeEnd = rangeStart + (rangeEnd > 0L ? rangeEnd - 1L : 0L);
         boolean addSuper = false;

         while (rangeStart <= rangeEnd || addSuper) {
            TextRun firstRun = doc.getLeafElement(rangeStart);
            boolean inTable = TableHelper.hasTableAt(doc, rangeStart);
            CellElement editRun = inTable ? TableHelper.getTableAt(rangeStart, doc).getContainer(rangeStart, doc) : null;
            rangeStart = inTable ? editRun.getEndOffset() : firstRun.getEndOffset(doc);
            CellRef ref2 = firstRun.getCellRef();
            int styleIndex = formatter.getBorderStyleRef(ref2);
            int flag307 = formatter.getStyleIndex(ref2);
            if (styleIndex != level) {
               boolean spaced = false;
               AttributeSet2 attrs = new AttributeSet2();
               long obStart = inTable ? editRun.getStartOffset() : firstRun.getStartOffset(doc);
               if (flag307 >= 1 && flag307 <= 9 && addFlag) {
                  spaced = true;
               }

               if (!spaced || level < 1 && level > 9) {
                  formatter.setBorderStyleRef(attrs, level);
               }

               doc.applyAttributes(obStart, inTable ? rangeStart - obStart : 1L, attrs);
               minPos = minPos == 0L ? obStart : minPos;
               maxPos = rangeStart;
            }

            if (rangeStart > rangeEnd && rangeStart < sectionEnd) {
               addSuper = formatter.isSuperscript(doc.getLeafElement(rangeStart).getCellRef());
            } else {
               addSuper = false;
            }
         }
      }

      if (maxPos > 0L) {
         ChangeEvent2 cce = ((WpDocument)doc).createNode(doc, minPos, maxPos - minPos, 16, 0);
         ((WpDocument)doc).fireChangedUpdate(cce);
         AppContext2 ac = doc.getAppContext();
         if (ac != null) {
            StylePanel.refreshLater(ac);
         }

         for (int i = 0; i < pos[0]; i++) {
            doc.getLayoutCache().setMarker(pos[i * 2 + 2], pos[i * 2 + 3], 2);
         }
      }
   }

   public static void reformatParagraphs(TextEditor editor, long[] selParas, boolean regression, boolean forceLevel) {
      DocumentModel doc = editor.getDocument();
      AppContext2 ac = doc.getAppContext();
      ITaskPanel panel = null;
      if (ac != null) {
         panel = ac.navPanel.getTaskPanel(257);
         if (panel != null && panel instanceof PageView) {
            ((PageView)panel).setUpdating(true);
         }
      }

      CellFormat formatter = doc.getEditor();
      long minPos = 0L;
      long maxPos = 0L;
      long actualEndPos = 0L;
      long sectionEnd = doc.getAreaEnd(0L);
      int paraCount = 1;

      for (int i = 2; i < selParas.length; i += 2) {
         long rangeStart = selParas[i];
         if (rangeStart < 0L) {
            return;
         }

         if (paraCount > selParas[0]) {
            break;
         }

         paraCount++;
         TextRun firstRun = doc.getLeafElement(rangeStart);
         CellRef ref = firstRun.getCellRef();
         int styleLevel = formatter.getBorderStyleRef(ref);
         if (styleLevel != 0 || !regression) {
            int highLevel = regression ? -1 : Integer.MAX_VALUE;
            long formatOffset = firstRun.getEndOffset(doc);
            boolean superscript = true;
            if (formatter.isSuperscript(ref) && !regression) {
               highLevel = styleLevel;
               formatOffset = selParas[i];

               while (formatOffset < sectionEnd) {
                  firstRun = doc.getLeafElement(formatOffset);
                  int supP = formatter.getBorderStyleRef(firstRun.getCellRef());
                  if (supP != highLevel) {
                     break;
                  }

                  actualEndPos = formatOffset;
                  formatOffset = firstRun.getEndOffset(doc);
               }

               superscript = false;
            }

            while (formatOffset < sectionEnd && superscript) {
               firstRun = doc.getLeafElement(formatOffset);
               CellRef ref2 = firstRun.getCellRef();
               int supPx = formatter.getBorderStyleRef(ref2);
               if (supPx == 0 && !formatter.isSuperscript(ref2)) {
                  AttrTable table = CellLookup.getAttrTable(doc);
                  int sessionID = doc.getSession().getSessionId();
                  formatter.clearCache();
                  AttributeSet2 attrs = new AttributeSet2();
                  formatter.setSuperscript(attrs, regression);
                  int attrIndex = formatter.evaluate(firstRun, null, attrs);
                  firstRun.setPosition(attrIndex, doc);
                  table.recordEdit(-1, -1, -1, 268435469, attrIndex, sessionID);
                  formatter.clearCache();
               }

               if (supPx <= styleLevel - (!regression && formatter.isSuperscript(ref2) ? 1 : 0) && supPx > 0) {
                  actualEndPos = formatOffset;
                  formatOffset = firstRun.getEndOffset(doc);
                  styleLevel = supPx;
                  if (actualEndPos >= selParas[i + 1]) {
                     break;
                  }
               } else {
                  boolean supPxx = formatter.isSuperscript(ref2);
                  if (supPx == 0 && regression && !supPxx && forceLevel) {
                     highLevel = 0;
                  } else if (highLevel != 0) {
                     if (!supPxx && regression) {
                        highLevel = Math.max(supPx, highLevel);
                     } else if (supPxx && !regression) {
                        highLevel = Math.min(supPx == 0 ? 10 : supPx, highLevel);
                     }
                  }

                  actualEndPos = formatOffset;
                  formatOffset = firstRun.getEndOffset(doc);
               }
            }

            highLevel = highLevel == 10 ? 0 : highLevel;
            if (highLevel >= styleLevel || highLevel == 0) {
               AttributeSet2 attrs = new AttributeSet2();
               formatter.setSuperscript(attrs, regression);
               long obStart = selParas[i];
               AttrTable table = CellLookup.getAttrTable(doc);
               int sessionID = doc.getSession().getSessionId();

               while (obStart <= actualEndPos && obStart < sectionEnd) {
                  firstRun = doc.getLeafElement(obStart);
                  obStart = firstRun.getEndOffset(doc);
                  long runStart = firstRun.getStartOffset(doc);
                  int supPxx = formatter.getBorderStyleRef(firstRun.getCellRef());
                  boolean supPxxx = formatter.isSuperscript(firstRun.getCellRef());
                  if (!supPxxx
                     && regression
                     && (supPxx > 1 && supPxx <= highLevel || !forceLevel && supPxx == 0 && regression)) {
                     formatter.clearCache();
                     table.recordEdit(-1, -1, -1, 268435469, firstRun.getCachedAttr(), sessionID);
                     int attrIndex = formatter.evaluate(firstRun, null, attrs);
                     firstRun.setPosition(attrIndex, doc);
                     table.recordEdit(-1, -1, -1, 268435469, attrIndex, sessionID);
                     minPos = minPos == 0L ? runStart : minPos;
                     maxPos = obStart;
                     formatter.clearCache();
                     continue;
                  }

                  if (supPxxx
                     && !regression
                     && (supPxx == highLevel || !forceLevel && supPxx == 0 && !regression)) {
                     formatter.clearCache();
                     table.recordEdit(-1, -1, -1, 268435469, firstRun.getCachedAttr(), sessionID);
                     int attrIndex = formatter.evaluate(firstRun, null, attrs);
                     firstRun.setPosition(attrIndex, doc);
                     table.recordEdit(-1, -1, -1, 268435469, attrIndex, sessionID);
                     minPos = minPos == 0L ? runStart : minPos;
                     maxPos = obStart;
                     formatter.clearCache();
                  }
               }
            }
         }
      }

      if (panel != null && panel instanceof PageView) {
         ((PageView)panel).setUpdating(false);
      }

      if (maxPos > 0L) {
         ChangeEvent2 cce = ((WpDocument)doc).createNode(doc, minPos, maxPos - minPos, 32, 0);
         ((WpDocument)doc).fireChangedUpdate(cce);
         EditorHelper.getParentLayout(editor).refresh(-1);
      }
   }

   public static void resetListNumbering(TextEditor editor) {
      DocumentModel doc = editor.getDocument();
      AppContext2 ac = doc.getAppContext();
      ITaskPanel panel = null;
      if (ac != null) {
         panel = ac.navPanel.getTaskPanel(257);
         if (panel != null && panel instanceof PageView) {
            ((PageView)panel).setUpdating(true);
         }
      }

      CellFormat formatter = doc.getEditor();
      long minPos = -1L;
      long maxPos = 0L;
      long actualEndPos = 0L;
      long sectionEnd = doc.getAreaEnd(0L);
      AttrTable table = CellLookup.getAttrTable(doc);
      int sessionID = doc.getSession().getSessionId();
      formatter.setSuperscript(new AttributeSet2(), false);
      AttributeSet2 attrs = new AttributeSet2();
      formatter.setSuperscript(attrs, true);

      while (actualEndPos < sectionEnd) {
         TextRun firstRun = doc.getLeafElement(actualEndPos);
         actualEndPos = firstRun.getEndOffset(doc);
         long currPosStart = firstRun.getStartOffset(doc);
         CellRef ref = firstRun.getCellRef();
         int styleLevel = formatter.getBorderStyleRef(ref);
         int actualStyleLevel = styleLevel == 0 ? 10 : styleLevel;
         if (!formatter.isSuperscript(ref)
            && actualStyleLevel > 1
            && (actualStyleLevel == 10 || editor.getViewHelper().isSpacedAt(editor, currPosStart))) {
            formatter.clearCache();
            table.recordEdit(-1, -1, -1, 268435469, firstRun.getCachedAttr(), sessionID);
            int attrIndex = formatter.evaluate(firstRun, null, attrs);
            firstRun.setPosition(attrIndex, doc);
            table.recordEdit(-1, -1, -1, 268435469, attrIndex, sessionID);
            minPos = minPos == -1L ? currPosStart : minPos;
            maxPos = actualEndPos;
            formatter.clearCache();
         }
      }

      if (panel != null && panel instanceof PageView) {
         ((PageView)panel).setUpdating(false);
      }

      if (maxPos > 0L) {
         ChangeEvent2 cce = ((WpDocument)doc).createNode(doc, minPos, maxPos - minPos, 32, 0);
         ((WpDocument)doc).fireChangedUpdate(cce);
      }
   }

   public static void applyStyleToRanges(TextEditor editor, long[] selParas, boolean regression, boolean forceLevel) {
      DocumentModel doc = editor.getDocument();
      AppContext2 ac = doc.getAppContext();
      ITaskPanel panel = null;
      if (ac != null) {
         panel = ac.navPanel.getTaskPanel(257);
         if (panel != null && panel instanceof PageView) {
            ((PageView)panel).setUpdating(true);
         }
      }

      CellFormat formatter = doc.getEditor();
      long minPos = 0L;
      long maxPos = 0L;
      long actualEndPos = 0L;
      long sectionEnd = doc.getAreaEnd(0L);
      int paraCount = 1;

      for (int i = 2; i < selParas.length; i += 2) {
         long rangeStart = selParas[i];
         if (rangeStart < 0L) {
            return;
         }

         if (paraCount > selParas[0]) {
            break;
         }

         paraCount++;
         TextRun firstRun = doc.getLeafElement(rangeStart);
         CellRef ref = firstRun.getCellRef();
         int styleLevel = formatter.getBorderStyleRef(ref);
         if (styleLevel != 0 || !regression) {
            int highLevel = regression ? -1 : Integer.MAX_VALUE;
            long formatOffset = firstRun.getEndOffset(doc);
            boolean superscript = true;
            if (formatter.isSuperscript(ref) && !regression) {
               highLevel = styleLevel;
               formatOffset = selParas[i];

               while (formatOffset < sectionEnd) {
                  firstRun = doc.getLeafElement(formatOffset);
                  int supP = formatter.getBorderStyleRef(firstRun.getCellRef());
                  if (supP != highLevel) {
                     break;
                  }

                  actualEndPos = formatOffset;
                  formatOffset = firstRun.getEndOffset(doc);
               }

               superscript = false;
            }

            while (formatOffset < sectionEnd && superscript) {
               firstRun = doc.getLeafElement(formatOffset);
               CellRef ref2 = firstRun.getCellRef();
               int supPx = formatter.getBorderStyleRef(ref2);
               if (supPx > styleLevel - (!regression && formatter.isSuperscript(ref2) ? 1 : 0)
                  || supPx <= 0) {
                  boolean supPxx = formatter.isSuperscript(ref2);
                  if (supPx == 0 && regression && !supPxx && forceLevel) {
                     highLevel = 0;
                  } else if (highLevel != 0) {
                     if (!supPxx && regression) {
                        highLevel = Math.max(supPx, highLevel);
                     } else if (supPxx && !regression) {
                        highLevel = Math.min(supPx == 0 ? 10 : supPx, highLevel);
                     }
                  }

                  actualEndPos = formatOffset;
                  formatOffset = firstRun.getEndOffset(doc);
               } else {
                  actualEndPos = formatOffset;
                  formatOffset = firstRun.getEndOffset(doc);
                  styleLevel = supPx;
                  if (actualEndPos >= selParas[i + 1]) {
                     break;
                  }
               }
            }

            highLevel = highLevel == 10 ? 0 : highLevel;
            if (highLevel >= styleLevel || highLevel == 0) {
               AttributeSet2 attrs = new AttributeSet2();
               formatter.setSuperscript(attrs, regression);
               long obStart = selParas[i];
               AttrTable table = CellLookup.getAttrTable(doc);
               int sessionID = doc.getSession().getSessionId();

               while (obStart <= actualEndPos && obStart < sectionEnd) {
                  firstRun = doc.getLeafElement(obStart);
                  obStart = firstRun.getEndOffset(doc);
                  long runStart = firstRun.getStartOffset(doc);
                  int supPxx = formatter.getBorderStyleRef(firstRun.getCellRef());
                  if (supPxx == highLevel || !forceLevel && supPxx == 0 && regression) {
                     formatter.clearCache();
                     table.recordEdit(-1, -1, -1, 268435469, firstRun.getCachedAttr(), sessionID);
                     int attrIndex = formatter.evaluate(firstRun, null, attrs);
                     firstRun.setPosition(attrIndex, doc);
                     table.recordEdit(-1, -1, -1, 268435469, attrIndex, sessionID);
                     minPos = minPos == 0L ? runStart : minPos;
                     maxPos = obStart;
                     formatter.clearCache();
                  }
               }
            }
         }
      }

      if (panel != null && panel instanceof PageView) {
         ((PageView)panel).setUpdating(false);
      }

      if (maxPos > 0L) {
         ChangeEvent2 cce = ((WpDocument)doc).createNode(doc, minPos, maxPos - minPos, 32, 0);
         ((WpDocument)doc).fireChangedUpdate(cce);
         EditorHelper.getParentLayout(editor).refresh(-1);
      }
   }

   public static void applyLevelToDocument(DocumentModel doc, int level) {
      AppContext2 ac = doc.getAppContext();
      TextEditor editor = EditorHelper.getActiveEditor(ac);
      ITaskPanel panel = null;
      if (ac != null) {
         panel = ac.navPanel.getTaskPanel(257);
         if (panel != null && panel instanceof PageView) {
            ((PageView)panel).setUpdating(true);
         }
      }

      CellFormat formatter = doc.getEditor();
      long minPos = -1L;
      long maxPos = 0L;
      long actualEndPos = 0L;
      long sectionEnd = doc.getAreaEnd(0L);
      AttrTable table = CellLookup.getAttrTable(doc);
      int sessionID = doc.getSession().getSessionId();
      AttributeSet2 attrsNo = new AttributeSet2();
      formatter.setSuperscript(attrsNo, false);
      AttributeSet2 attrsYes = new AttributeSet2();
      formatter.setSuperscript(attrsYes, true);

      while (actualEndPos < sectionEnd) {
         TextRun firstRun = doc.getLeafElement(actualEndPos);
         actualEndPos = firstRun.getEndOffset(doc);
         long runStart = firstRun.getStartOffset(doc);
         CellRef ref = firstRun.getCellRef();
         int styleLevel = formatter.getBorderStyleRef(ref);
         int actualStyleLevel = styleLevel == 0 ? 10 : styleLevel;
         boolean supStyleLevel = formatter.isSuperscript(ref);
         ShapeContextMenu scm = ShapeContextMenu.getCurrent();
         boolean hasSelection = true;
         if (scm != null && scm.getActionCode() == 64) {
            hasSelection = actualStyleLevel == 10 || editor.getViewHelper().isSpacedAt(editor, runStart);
         }

         if (actualStyleLevel <= level && actualStyleLevel > 0 && supStyleLevel) {
            formatter.clearCache();
            table.recordEdit(-1, -1, -1, 268435469, firstRun.getCachedAttr(), sessionID);
            int attrIndex = formatter.evaluate(firstRun, null, attrsNo);
            firstRun.setPosition(attrIndex, doc);
            table.recordEdit(-1, -1, -1, 268435469, attrIndex, sessionID);
            minPos = minPos == -1L ? runStart : minPos;
            maxPos = actualEndPos;
            formatter.clearCache();
         } else if (actualStyleLevel > level && !supStyleLevel && hasSelection) {
            formatter.clearCache();
            table.recordEdit(-1, -1, -1, 268435469, firstRun.getCachedAttr(), sessionID);
            int attrIndex = formatter.evaluate(firstRun, null, attrsYes);
            firstRun.setPosition(attrIndex, doc);
            table.recordEdit(-1, -1, -1, 268435469, attrIndex, sessionID);
            minPos = minPos == -1L ? runStart : minPos;
            maxPos = actualEndPos;
            formatter.clearCache();
         }
      }

      if (panel != null && panel instanceof PageView) {
         ((PageView)panel).setUpdating(false);
      }

      if (maxPos > 0L) {
         ChangeEvent2 cce = ((WpDocument)doc).createNode(doc, minPos, maxPos - minPos, 32, 0);
         ((WpDocument)doc).fireChangedUpdate(cce);
      }
   }

   public static void applyFormatFromPosition(TextEditor editor, long pos, boolean addSuper) {
      DocumentModel doc = editor.getDocument();
      AppContext2 ac = doc.getAppContext();
      ITaskPanel panel = null;
      if (ac != null) {
         panel = ac.navPanel.getTaskPanel(257);
         if (panel != null && panel instanceof PageView) {
            ((PageView)panel).setUpdating(true);
         }
      }

      CellFormat formatter = doc.getEditor();
      TextRun firstRun = doc.getLeafElement(pos);
      int styleLevel = formatter.getBorderStyleRef(firstRun.getCellRef());
      if (styleLevel != 0 || !addSuper) {
         long minPos = 0L;
         long maxPos = 0L;
         long actualEndPos = firstRun.getEndOffset(doc);
         long sectionEnd = doc.getAreaEnd(0L);
         AttrTable table = CellLookup.getAttrTable(doc);
         int sessionID = doc.getSession().getSessionId();
         AttributeSet2 attrs = new AttributeSet2();
         formatter.setSuperscript(attrs, addSuper);

         while (actualEndPos < sectionEnd) {
            firstRun = doc.getLeafElement(actualEndPos);
            actualEndPos = firstRun.getEndOffset(doc);
            CellRef ref2 = firstRun.getCellRef();
            int refLevel = formatter.getBorderStyleRef(ref2);
            int supPx = refLevel == 0 ? 10 : refLevel;
            if (supPx <= styleLevel - (!addSuper && formatter.isSuperscript(ref2) ? 1 : 0) && supPx > 0) {
               break;
            }

            formatter.clearCache();
            table.recordEdit(-1, -1, -1, 268435469, firstRun.getCachedAttr(), sessionID);
            int attrIndex = formatter.evaluate(firstRun, null, attrs);
            firstRun.setPosition(attrIndex, doc);
            table.recordEdit(-1, -1, -1, 268435469, attrIndex, sessionID);
            minPos = minPos == 0L ? firstRun.getStartOffset(doc) : minPos;
            maxPos = actualEndPos;
            formatter.clearCache();
         }

         if (panel != null && panel instanceof PageView) {
            ((PageView)panel).setUpdating(false);
         }

         if (maxPos > 0L) {
            ChangeEvent2 cce = ((WpDocument)doc).createNode(doc, minPos, maxPos - minPos, 32, 0);
            ((WpDocument)doc).fireChangedUpdate(cce);
            EditorHelper.getParentLayout(editor).refresh(-1);
         }
      }
   }

   private static int computeLevelForRange(DocumentModel doc, CellFormat formatter, long rangeStart, long rangeEnd, boolean regression) {
      long minPos = rangeStart;

      for (TextRun firstRun = null; minPos < rangeEnd; minPos = firstRun.getEndOffset(doc)) {
         firstRun = doc.getLeafElement(minPos);
         if (formatter.getBorderStyleRef(firstRun.getCellRef()) > 0) {
            return -1;
         }
      }

      minPos = rangeStart;

      // walk backwards to the nearest paragraph that already has a level
      for (TextRun firstRun = null; minPos > 0L; minPos = firstRun.getStartOffset(doc) - 1L) {
         firstRun = doc.getLeafElement(minPos);
         int supPx = formatter.getBorderStyleRef(firstRun.getCellRef());
         if (supPx > 0) {
            return regression ? supPx - 1 : (supPx == 9 ? 9 : supPx);
         }
      }

      return regression ? 0 : 1;
   }

   public static TextRun getParagraphStart(DocumentModel doc, long offset) {
      CellFormat formatter = doc.getEditor();
      TextRun run = doc.getLeafElement(offset);
      if (run == null) {
         return run;
      } else {
         int styleIndex = formatter.getBorderStyleRef(run.getCellRef());
         if (styleIndex == 0) {
            return run;
         } else {
            long sectionEnd = doc.getSectionEnd(offset);
            TextRun first = run;
            long pos = run.getEndOffset(doc);

            while (pos < sectionEnd) {
               run = doc.getLeafElement(pos);
               int supPx = formatter.getBorderStyleRef(run.getCellRef());
               supPx = supPx == 0 ? 10 : supPx;
               if (supPx > styleIndex) {
                  first = run;
               } else {
                  return first;
               }

               pos = run.getEndOffset(doc);
            }

            return run;
         }
      }
   }

   public static boolean removeRangeWithBreaks(DocumentModel doc, long fromPos, long endPos, int offset, long[] posInfo) {
      long headPos = doc.getSectionStart(fromPos);
      long sectionEnd = doc.getSectionEnd(fromPos);
      TextRun firstRangeRun = doc.getLeafElement(fromPos);
      long firstWordPos = firstRangeRun.getStartOffset(doc);
      long lastWordPos = fromPos + (endPos - fromPos > 0L ? endPos - fromPos - 1L : 0L);
      TextRun lastRun = doc.getLeafElement(lastWordPos);
      lastWordPos = lastRun.getEndOffset(doc);
      lastRun = doc.getLeafElement(lastWordPos);
      CellFormat formatter = doc.getEditor();

      while (lastRun != null && lastWordPos < sectionEnd && formatter.isSuperscript(lastRun.getCellRef())) {
         lastWordPos = lastRun.getEndOffset(doc);
         lastRun = doc.getLeafElement(lastWordPos);
      }

      if (offset >= 0 || firstWordPos != headPos) {
         int lockId = 0;
         if (offset < 0) {
            if (lastWordPos == sectionEnd && formatter.getOrder(doc.getLeafElement(firstWordPos - 1L)) != Integer.MIN_VALUE) {
               return false;
            }

            long firstPWordRun = doc.getLeafElement(firstWordPos - 1L).getStartOffset(doc);
            if (formatter.getOrder(doc.getLeafElement(firstPWordRun)) == 0) {
               if (firstPWordRun == 0L) {
                  ((WpDocument)doc).insertString(firstPWordRun, String.valueOf('\n'), null);
                  lockId = doc.getLayoutCache().insert(firstPWordRun, true);
               } else if (formatter.getOrder(doc.getLeafElement(firstPWordRun - 1L)) == -48) {
                  ((WpDocument)doc).insertString(firstPWordRun, String.valueOf('\n'), null);
                  lockId = doc.getLayoutCache().insert(firstPWordRun, true);
               } else {
                  ((WpDocument)doc).insertString(firstPWordRun - 1L, String.valueOf('\n'), null);
                  lockId = doc.getLayoutCache().insert(firstPWordRun, true);
               }
            }

            long len = lastWordPos - firstWordPos;
            firstWordPos = firstRangeRun.getStartOffset(doc);
            posInfo[0] = firstWordPos;
            posInfo[1] = len;
            return removeRangeInternal(doc, firstWordPos, lastWordPos, offset, posInfo, lockId);
         } else {
            long firstPWordRun = doc.getLeafElement(lastWordPos).getEndOffset(doc);
            if (firstPWordRun < sectionEnd && formatter.getOrder(doc.getLeafElement(firstPWordRun)) == 0) {
               if (formatter.getOrder(doc.getLeafElement(lastWordPos)) == -48) {
                  ((WpDocument)doc).insertString(firstPWordRun, String.valueOf('\n'), null);
                  lockId = doc.getLayoutCache().insert(firstPWordRun, true);
               } else {
                  ((WpDocument)doc).insertString(firstPWordRun - 1L, String.valueOf('\n'), null);
                  lockId = doc.getLayoutCache().insert(firstPWordRun, true);
               }
            }

            long len = lastWordPos - firstWordPos;
            firstWordPos = firstRangeRun.getStartOffset(doc);
            posInfo[0] = firstWordPos;
            posInfo[1] = len;
            return removeRangeInternal(doc, firstWordPos, lastWordPos, offset, posInfo, lockId);
         }
      } else {
         return false;
      }
   }

   public static boolean removeRange(DocumentModel doc, long fromPos, long endPos, int offset, long[] posInfo) {
      return removeRangeInternal(doc, fromPos, endPos, offset, posInfo, 0);
   }

   public static boolean removeRangeInternal(
      DocumentModel doc, long fromPos, long endPos, int offset, long[] posInfo, int lockId
   ) {
      int cellAlignment = EditorHelper.getCellAlignment(doc);
      if (cellAlignment == 0 || cellAlignment == 1) {
         long headPos = doc.getSectionStart(fromPos);
         long sectionEnd = doc.getSectionEnd(fromPos);
         long firstWordPos = doc.getLeafElement(fromPos).getStartOffset(doc);
         long lastWordPos = doc.getLeafElement(fromPos + (endPos - fromPos > 0L ? endPos - fromPos - 1L : 0L)).getEndOffset(doc);
         TextRun lastRun = doc.getLeafElement(lastWordPos);
         CellFormat formatter = doc.getEditor();

         while (lastRun != null && lastWordPos < sectionEnd && formatter.isSuperscript(lastRun.getCellRef())) {
            lastWordPos = lastRun.getEndOffset(doc);
            lastRun = doc.getLeafElement(lastWordPos);
         }

         if (offset < 0) {
            if (firstWordPos == headPos) {
               doc.getLayoutCache().removeMark(lockId);
               return false;
            }

            if (lastWordPos == sectionEnd && formatter.getOrder(doc.getLeafElement(firstWordPos - 1L)) != Integer.MIN_VALUE) {
               doc.getLayoutCache().removeMark(lockId);
               return false;
            }
         }

         if (offset > 0 && lastWordPos == sectionEnd) {
            doc.getLayoutCache().removeMark(lockId);
            return false;
         } else {
            // target position the moved block is pasted at
            long targetPos;
            if (offset < 0) {
               targetPos = doc.getLeafElement(firstWordPos - 1L).getStartOffset(doc);
               boolean startSuper;
               if (targetPos > headPos) {
                  startSuper = formatter.isSuperscript(doc.getLeafElement(targetPos).getCellRef());
               } else {
                  startSuper = false;
               }

               if (offset < -1 || startSuper) {
                  int npwords = 1;
                  while ((npwords < -offset || startSuper) && targetPos > headPos) {
                     TextRun nRun = doc.getLeafElement(targetPos - 1L);
                     startSuper = formatter.isSuperscript(nRun.getCellRef());
                     targetPos = nRun.getStartOffset(doc);
                     npwords++;
                  }
               }

               while (true) {
                  if (ComponentSupport.isEnabled(5, doc)) {
                     targetPos = ((FieldManager)doc.getHandler(5)).adjustToFieldEdge(targetPos, false);
                  }

                  TextRun nRun = doc.getLeafElement(targetPos);
                  if (nRun == null || formatter.getOrder(nRun) != 0) {
                     break;
                  }

                  if (targetPos == 0L) {
                     ((WpDocument)doc).insertString(targetPos, String.valueOf('\n'), null);
                     firstWordPos++;
                     lastWordPos++;
                     break;
                  }

                  targetPos = doc.getLeafElement(targetPos - 1L).getStartOffset(doc);
               }
            } else {
               TextRun nRun = doc.getLeafElement(lastWordPos);
               targetPos = nRun.getEndOffset(doc);
               boolean endSuper;
               if (targetPos < sectionEnd) {
                  endSuper = formatter.isSuperscript(doc.getLeafElement(targetPos).getCellRef());
               } else {
                  endSuper = false;
               }

               if (offset > 1 || endSuper) {
                  int npwords = 1;
                  while ((npwords < offset || endSuper) && targetPos < sectionEnd) {
                     targetPos = nRun.getEndOffset(doc);
                     nRun = doc.getLeafElement(targetPos);
                     endSuper = formatter.isSuperscript(nRun.getCellRef());
                     npwords++;
                  }
               }

               while (targetPos < sectionEnd) {
                  if (ComponentSupport.isEnabled(5, doc)) {
                     targetPos = ((FieldManager)doc.getHandler(5)).adjustToFieldEdge(targetPos, true);
                  }

                  TextRun next = doc.getLeafElement(targetPos);
                  if (next == null) {
                     break;
                  }

                  if (formatter.getOrder(next) == 0) {
                     targetPos = next.getEndOffset(doc);
                     continue;
                  }

                  if (targetPos >= sectionEnd) {
                     doc.getLayoutCache().removeMark(lockId);
                     return false;
                  }
                  break;
               }
            }

            if (offset < 0) {
               RowSpanElement span = (RowSpanElement)doc.getParagraphAt(targetPos);
               if (span != null && span.getEndPosition(doc) == firstWordPos && lastWordPos == sectionEnd) {
                  doc.getLayoutCache().removeMark(lockId);
                  return false;
               }
            } else if (targetPos == sectionEnd) {
               RowSpanElement span = (RowSpanElement)doc.getParagraphAt(firstWordPos);
               if (span != null && span.getEndPosition(doc) == lastWordPos) {
                  doc.getLayoutCache().removeMark(lockId);
                  return false;
               }

               TextRun lastPara = doc.getLeafElement(targetPos - 1L);
               if (lastPara != null) {
                  TextRun prevPara = doc.getLeafElement(lastPara.getStartOffset(doc) - 1L);
                  if (prevPara != null) {
                     int order = formatter.getOrder(prevPara);
                     if (order == 0 || order == 1 || order == -48) {
                        ((WpDocument)doc).insertString(targetPos, String.valueOf('\r'), null);
                     }
                  }
               }
            }

            long len = lastWordPos - firstWordPos;
            if (!PasteLinkUtil.checkOverlapConflict(doc, firstWordPos, firstWordPos + len, targetPos)) {
               AppOptions.setBatchMode(true);
               TextEditor base = EditorHelper.getNavigationService().getEditor(doc);
               if (base == null) {
                  doc.getLayoutCache().removeMark(lockId);
                  return false;
               } else {
                  int markId = doc.getLayoutCache().insert(targetPos, true);
                  ClipItem clipItem = new ClipItem(doc.getAppContext());
                  TableElement headTable = TableHelper.getTableAt(firstWordPos, doc);
                  boolean inSameTable = headTable == TableHelper.getTableAt(firstWordPos + len - 1L, doc);
                  if (inSameTable && headTable != null) {
                     TableElement rightNeighbor = headTable.splitAt(base, targetPos);
                     posInfo[0] = rightNeighbor.getStartOffset();
                     posInfo[1] = rightNeighbor.getEndOffset() - rightNeighbor.getStartOffset();
                  } else {
                     boolean bChangeBatchMode = doc.isBatching();
                     ((WpDocument)doc).copyRange(firstWordPos, len, clipItem);
                     doc.setBatching(bChangeBatchMode);
                     ((ClipAssistant)clipItem.getAssistant()).setFlagTAll(false);
                     long headPos1 = doc.getLayoutCache().getPosition(markId);
                     if (headPos1 >= sectionEnd) {
                        ((WpDocument)doc).insertString(headPos1 - 1L, String.valueOf('\r'), null);
                        ((WpDocument)doc).insertClip(headPos1, clipItem);
                        ((WpDocument)doc).removeText(doc.getSectionEnd(fromPos) - 2L, 1L);
                     } else {
                        ((WpDocument)doc).insertClip(headPos1, clipItem);
                     }

                     posInfo[0] = headPos1;
                     posInfo[1] = len;
                  }

                  doc.getLayoutCache().removeMark(markId);
                  if (lockId != 0) {
                     long lockPos = doc.getLayoutCache().getPosition(lockId);
                     ((WpDocument)doc).removeText(lockPos, 1L);
                     doc.getLayoutCache().removeMark(lockId);
                  }

                  AppOptions.setBatchMode(false);
                  return true;
               }
            } else {
               doc.getLayoutCache().removeMark(lockId);
               return false;
            }
         }
      } else {
         doc.getLayoutCache().removeMark(lockId);
         return false;
      }
   }

   public static boolean hasSuperscriptRun(DocumentModel doc, long offset, long sectionEnd) {
      CellFormat formatter = doc.getEditor();
      TextRun run = doc.getLeafElement(offset);
      if (run == null) {
         return false;
      } else {
         long pos = offset;
         sectionEnd = Math.min(doc.getSectionEnd(offset), sectionEnd);

         while (run != null) {
            if (formatter.isSuperscript(run)) {
               return true;
            }

            pos = run.getEndOffset(doc);
            if (pos >= sectionEnd) {
               return false;
            }

            run = doc.getLeafElement(pos);
         }

         return false;
      }
   }

   public static boolean isAllSuperscript(DocumentModel doc, long offset, long sectionEnd) {
      CellFormat formatter = doc.getEditor();
      TextRun run = doc.getLeafElement(offset);
      if (run == null) {
         return true;
      } else {
         long pos = offset;
         sectionEnd = Math.min(doc.getSectionEnd(offset), sectionEnd);

         while (run != null) {
            if (!formatter.isSuperscript(run)) {
               return false;
            }

            pos = run.getEndOffset(doc);
            if (pos >= sectionEnd) {
               return true;
            }

            run = doc.getLeafElement(pos);
         }

         return true;
      }
   }

   public static long skipSuperscriptRuns(DocumentModel doc, long pos) {
      long tailPos = doc.getSectionEnd(pos);
      TextRun firstRun = doc.getLeafElement(pos);
      long nextPos = firstRun.getEndOffset(doc);
      firstRun = doc.getLeafElement(nextPos);
      CellFormat formatter = doc.getEditor();

      while (firstRun != null && nextPos < tailPos && formatter.isSuperscript(firstRun.getCellRef())) {
         nextPos = firstRun.getEndOffset(doc);
         firstRun = doc.getLeafElement(nextPos);
      }

      return nextPos;
   }

   public static synchronized String getVisibleText(DocumentModel doc, long offset, long len) {
      CellFormat formatter = doc.getEditor();
      CharStyle cs = new CharStyle();
      formatter.fillFormat((CellRef)doc, cs);
      TextRun run = doc.getLeafElement(offset);
      long head = doc.getParagraphStart(offset);
      long end = run.getLength(doc);
      if (offset >= head && offset + len <= end) {
         return formatter.isBlockedNone(run, doc.getLeafElement(offset), cs, true) ? "" : run.getText();
      } else {
         StringBuffer buffer = new StringBuffer((int)len);
         long last = offset + (len > 0L ? len - 1L : 0L);
         long pos = offset;

         while (pos <= last) {
            run = doc.getLeafElement(pos);
            pos = run.getEndOffset(doc);
            long rEnd = pos - 1L;
            CellCursor cur = doc.createCursor(run.getStartOffset(doc));
            CellCursor lastCur = cur;

            while (cur != null && cur.getEndPos() <= rEnd) {
               TextRun rr = cur.getRun();
               if (!formatter.isBlockedNone(rr, run, cs, true)
                  && !TextFilter.isFiltered(doc, doc.getParagraphStart(cur.getEndPos()))
                  && formatter.getPatternIndex(rr) != 10001) {
                  buffer.append(((TextChunk)rr).getChars());
               }

               cur = cur.next();
               lastCur = cur != null ? cur : lastCur;
            }

            CellCursor.release(lastCur);
         }

         return buffer.toString();
      }
   }

   public static synchronized DecodedText getDecodedText(DocumentModel doc, long rangeStart, long rangeLen) {
      return getDecodedTextWith(doc, rangeStart, rangeLen, null);
   }

   public static synchronized DecodedText getDecodedTextWith(DocumentModel doc, long rangeStart, long rangeLen, CharStyle cs) {
      CellFormat formatter = doc.getEditor();
      if (cs == null) {
         cs = new CharStyle();
         formatter.fillFormat((CellRef)doc, cs);
      }

      cs.effects.languageId = doc.getLanguageId();
      TextRun run = doc.getLeafElement(rangeStart);
      long head = doc.getParagraphStart(rangeStart);
      long end = run.getLength(doc);
      int bPos = (int)(rangeStart - head);
      if (rangeStart >= head && bPos + rangeLen <= end) {
         return isHiddenChunk(formatter, run, doc.getLeafElement(rangeStart)) ? null : DecodedText.obtain().set(((TextChunk)run).getChars(), rangeStart, bPos, (int)rangeLen);
      } else {
         ArrayList<char[]> chars = new ArrayList<>();
         long last = rangeStart + (rangeLen > 0L ? rangeLen - 1L : 0L);
         long prev = rangeStart;

         while (prev <= last) {
            run = doc.getLeafElement(prev);
            if (!isHiddenChunk(formatter, run, doc.getLeafElement(prev))) {
               break;
            }

            prev += run.getLength(doc);
         }

         if (prev > rangeStart) {
            bPos = 0;
         }

         if (prev > last) {
            return null;
         } else {
            long skip = 0L;
            long blockPos = doc.getParagraphStart(prev);

            while (blockPos <= last) {
               run = doc.getLeafElement(blockPos);
               TextRun run2 = doc.getLeafElement(blockPos);
               blockPos += run.getLength(doc);
               if (isHiddenChunk(formatter, run, run2)) {
                  if (blockPos > last) {
                     skip += run.getLength(doc) - (blockPos - (rangeStart + rangeLen));
                  } else {
                     skip += run.getLength(doc);
                  }
               } else {
                  chars.add(((TextChunk)run).getChars());
               }
            }

            char[][] assistant = new char[chars.size()][];
            chars.toArray(assistant);
            DecodedText dt = DecodedText.obtain()
               .concat(assistant, rangeStart, bPos, (int)(rangeLen - skip - (prev - rangeStart)));
            chars.clear();
            return dt;
         }
      }
   }

   public static synchronized DecodedText getDecodedTextSkippingHidden(DocumentModel doc, long rangeStart, long rangeLen, CharStyle cs) {
      CellFormat formatter = doc.getEditor();
      if (cs == null) {
         cs = new CharStyle();
         formatter.fillFormat((CellRef)doc, cs);
      }

      cs.effects.languageId = doc.getLanguageId();
      TextRun run = doc.getLeafElement(rangeStart);
      long head = doc.getParagraphStart(rangeStart);
      long end = run.getLength(doc);
      int bPos = (int)(rangeStart - head);
      if (rangeStart >= head && bPos + rangeLen <= end) {
         return isExcludedRun(doc, cs, run, doc.getLeafElement(rangeStart)) ? null : DecodedText.obtain().set(((TextChunk)run).getChars(), rangeStart, bPos, (int)rangeLen);
      } else {
         ArrayList<char[]> chars = new ArrayList<>();
         long last = rangeStart + (rangeLen > 0L ? rangeLen - 1L : 0L);
         long prev = rangeStart;

         while (prev <= last) {
            run = doc.getLeafElement(prev);
            if (!isExcludedRun(doc, cs, run, doc.getLeafElement(prev))) {
               break;
            }

            prev += run.getLength(doc);
         }

         if (prev > rangeStart) {
            bPos = 0;
         }

         if (prev > last) {
            return null;
         } else {
            long skip = 0L;
            long blockPos = doc.getParagraphStart(prev);

            while (blockPos <= last) {
               run = doc.getLeafElement(blockPos);
               TextRun run2 = doc.getLeafElement(blockPos);
               blockPos += run.getLength(doc);
               if (isExcludedRun(doc, cs, run, run2)) {
                  if (blockPos > last) {
                     skip = skip + run.getLength(doc) - (blockPos - (rangeStart + rangeLen));
                  } else {
                     skip += run.getLength(doc);
                  }
               } else {
                  chars.add(((TextChunk)run).getChars());
               }
            }

            char[][] assistant = new char[chars.size()][];
            chars.toArray(assistant);
            DecodedText dt = DecodedText.obtain()
               .concat(assistant, rangeStart, bPos, (int)(rangeLen - skip - (prev - rangeStart)));
            chars.clear();
            return dt;
         }
      }
   }

   private static boolean isExcludedRun(DocumentModel doc, CharStyle cs, TextRun run, TextRun run0) {
      CellFormat formatter = doc.getEditor();
      if (!formatter.isBlockedByLoop(run, run0, cs, true) && !formatter.isMarked2(run) && !formatter.isHidden(run)) {
         return false;
      }

      return true;
   }

   public static synchronized DecodedText getDecodedTextWithLabels(DocumentModel doc, long rangeStart, long rangeLen) {
      CellFormat formatter = doc.getEditor();
      CharStyle cs = new CharStyle();
      formatter.fillFormat((CellRef)doc, cs);
      TextEditor editor = EditorHelper.getNavigationService().getEditor(doc);
      cs.effects.languageId = doc.getLanguageId();
      TextRun run = doc.getLeafElement(rangeStart);
      long head = doc.getParagraphStart(rangeStart);
      long end = run.getLength(doc);
      int bPos = (int)(rangeStart - head);
      int tailLength = 0;
      DoorData doorData = doc.getDocument();
      ArrayList<char[]> chars = new ArrayList<>();
      if (rangeStart >= head && bPos + rangeLen <= end) {
         if (TextVisibility.isHidden(doc, cs, run, doc.getLeafElement(rangeStart))) {
            return null;
         }

         TextRun para = doc.getLeafElement(rangeStart);
         if (rangeStart <= para.getStartOffset(doc) && rangeLen >= 1L) {
            String prefixString = ListNumbering.getListPrefix(editor, para, cs);
            if (prefixString != null && prefixString.length() > 0) {
               chars.add(prefixString.toCharArray());
               tailLength += prefixString.length();
            }
         }

         chars.add(((TextChunk)run).getCharRange(bPos, (int)rangeLen));
         int pinyinIndex = ShortPairTable.lookup(run.getAttrs(), 32733);
         if (pinyinIndex >= 0) {
            char[] pinyin = PinyinUtil.toPlainPinyinChars(((TextElement)doorData.getEntry(33, pinyinIndex)).getText());
            chars.add(pinyin);
            tailLength += pinyin.length;
         }

         char[][] assistant = new char[chars.size()][];
         chars.toArray(assistant);
         return DecodedText.obtain().concat(assistant, rangeStart, 0, (int)(tailLength + rangeLen));
      } else {
         long last = rangeStart + (rangeLen > 0L ? rangeLen - 1L : 0L);
         long prev = rangeStart;

         while (prev <= last) {
            run = doc.getLeafElement(prev);
            if (!TextVisibility.isHidden(doc, cs, run, doc.getLeafElement(prev))) {
               break;
            }

            prev += run.getLength(doc);
         }

         if (prev > rangeStart) {
            bPos = 0;
         }

         if (prev > last) {
            return null;
         } else {
            long skip = 0L;
            long blockPos = doc.getParagraphStart(prev);
            int preLength = 0;
            int sufLength = 0;

            while (blockPos <= last) {
               run = doc.getLeafElement(blockPos);
               TextRun run2 = doc.getLeafElement(blockPos);
               long prev1 = blockPos;
               blockPos += run.getLength(doc);
               if (!TextVisibility.isHidden(doc, cs, run, run2)) {
                  chars.add(((TextChunk)run).getChars());
                  long eStart = run2.getStartOffset(doc);
                  if (prev1 <= eStart && blockPos > eStart && prev1 >= rangeStart) {
                     String prefixString = ListNumbering.getListPrefix(editor, run2, cs);
                     if (prefixString != null && prefixString.length() > 0) {
                        chars.add(prefixString.toCharArray());
                        preLength += prefixString.length();
                     }
                  }

                  int pinyinIndex = ShortPairTable.lookup(run.getAttrs(), 32733);
                  if (pinyinIndex >= 0) {
                     char[] pinyin = PinyinUtil.toPlainPinyinChars(
                        ((TextElement)doorData.getEntry(33, pinyinIndex)).getText()
                     );
                     chars.add(pinyin);
                     sufLength += pinyin.length;
                  }
                  continue;
               }

               if (blockPos > last) {
                  skip += run.getLength(doc) - (blockPos - (rangeStart + rangeLen));
                  continue;
               }

               skip += run.getLength(doc);
            }

            char[][] assistant = new char[chars.size()][];
            chars.toArray(assistant);
            DecodedText dt = DecodedText.obtain()
               .concat(assistant, rangeStart, bPos, (int)(rangeLen - skip - (prev - rangeStart)) + preLength + sufLength);
            chars.clear();
            return dt;
         }
      }
   }

   public static String getPlainText(DocumentModel doc, long[] selParas) {
      StringBuffer buffer = new StringBuffer();

      for (int i = 0; i < selParas.length / 2; i++) {
         long rangeStart = selParas[i * 2];
         long rangeLen = selParas[i * 2 + 1] - selParas[i * 2];
         if (selParas.length > 2) {
            buffer.append(collectRangeText(doc, rangeStart, rangeLen));
         } else {
            buffer = collectRangeText(doc, rangeStart, rangeLen);
         }
      }

      return buffer.toString().replace('\u0002', ' ');
   }

   private static StringBuffer collectRangeText(DocumentModel doc, long rangeStart, long rangeLen) {
      CellFormat formatter = doc.getEditor();
      CharStyle cs = new CharStyle();
      formatter.fillFormat((CellRef)doc, cs);
      cs.effects.languageId = doc.getLanguageId();
      StringBuffer buffer = new StringBuffer((int)rangeLen);
      TextRun run = doc.getLeafElement(rangeStart);
      long head = doc.getParagraphStart(rangeStart);
      long end = run.getLength(doc);
      int bPos = (int)(rangeStart - head);
      if (rangeStart >= head && bPos + rangeLen <= end) {
         if (!TextVisibility.isHidden(doc, cs, run, doc.getLeafElement(rangeStart)) && !isControlMarker(((TextLeaf)run).getChars()[0])) {
            char[] _chars = ((TextChunk)run).getChars();
            DecodedText dt = DecodedText.obtain().set(_chars, rangeStart, bPos, (int)rangeLen);
            buffer.append(dt.toString());
         }

         return buffer;
      } else {
         long last = rangeStart + (rangeLen > 0L ? rangeLen - 1L : 0L);
         boolean singlePara = doc.getLeafElement(rangeStart) == doc.getLeafElement(last) && doc.getLeafElement(rangeStart).getEndOffset(doc) < rangeStart + rangeLen;
         long pos = head;
         long limit = rangeStart + rangeLen;
         TextRun para = doc.getLeafElement(pos);
         String listStr = null;
         if (!singlePara && para.getStartOffset(doc) >= rangeStart) {
            listStr = getListLabel(doc, formatter, para, false);
         }

         // the list label is inserted in front of each paragraph once its text is known
         int insertAt = 0;
         int paraChars = 0;

         while (pos <= last) {
            TextRun chunk = doc.getLeafElement(pos);
            TextRun chunkPara = doc.getLeafElement(pos);
            if (chunkPara != para) {
               para = chunkPara;
               if (insertAt != -1 && paraChars != 0 && listStr != null) {
                  buffer.insert(insertAt, listStr);
               }

               paraChars = 0;
               listStr = getListLabel(doc, formatter, para, false);
               insertAt = buffer.length();
            }

            if (TextVisibility.isHidden(doc, cs, chunk, para)) {
               pos += chunk.getLength(doc);
               continue;
            }

            char[] _chars = ((TextChunk)chunk).getChars();
            if (isControlMarker(_chars[0])) {
               pos += chunk.getLength(doc);
               continue;
            }

            char[] piece;
            if (pos == head) {
               piece = new char[_chars.length - bPos];
               System.arraycopy(_chars, bPos, piece, 0, piece.length);
            } else if (pos + chunk.getLength(doc) > limit) {
               piece = new char[(int)(limit - pos)];
               System.arraycopy(_chars, 0, piece, 0, piece.length);
            } else {
               piece = _chars.clone();
            }

            paraChars += piece.length;
            buffer.append(piece);
            pos += chunk.getLength(doc);
         }

         if (insertAt != -1 && paraChars != 0 && listStr != null) {
            buffer.insert(insertAt, listStr);
         }

         return buffer;
      }
   }

   public static StringBuffer collectRangeTextWithLabels(DocumentModel doc, long rangeStart, long rangeLen, boolean bIncludeComma) {
      CellFormat formatter = doc.getEditor();
      CharStyle cs = new CharStyle();
      formatter.fillFormat((CellRef)doc, cs);
      cs.effects.languageId = doc.getLanguageId();
      StringBuffer buffer = new StringBuffer((int)rangeLen);
      TextRun run = doc.getLeafElement(rangeStart);
      long head = doc.getParagraphStart(rangeStart);
      long end = run.getLength(doc);
      int bPos = (int)(rangeStart - head);
      if (rangeStart >= head && bPos + rangeLen <= end) {
         if (!TextVisibility.isHidden(doc, cs, run, doc.getLeafElement(rangeStart)) && !isControlMarker(((TextLeaf)run).getChars()[0])) {
            String listStr = getListLabel(doc, formatter, doc.getLeafElement(head), bIncludeComma);
            if (listStr != null && !listStr.equals("null")) {
               buffer.append(listStr);
            }

            char[] _chars = ((TextChunk)run).getChars();
            DecodedText dt = DecodedText.obtain().set(_chars, rangeStart, bPos, (int)rangeLen);
            buffer.append(dt.toString());
         }

         return buffer;
      } else {
         long last = rangeStart + (rangeLen > 0L ? rangeLen - 1L : 0L);
         long pos = head;
         long limit = rangeStart + rangeLen;
         TextRun para = doc.getLeafElement(pos);
         String listStr = getListLabel(doc, formatter, para, bIncludeComma);
         int insertAt = 0;
         int paraChars = 0;

         while (pos <= last) {
            TextRun chunk = doc.getLeafElement(pos);
            TextRun chunkPara = doc.getLeafElement(pos);
            if (chunkPara != para) {
               para = chunkPara;
               if (insertAt != -1 && paraChars != 0 && listStr != null) {
                  buffer.insert(insertAt, listStr);
               }

               paraChars = 0;
               listStr = getListLabel(doc, formatter, para, bIncludeComma);
               insertAt = buffer.length();
            }

            if (TextVisibility.isHidden(doc, cs, chunk, para)) {
               pos += chunk.getLength(doc);
               continue;
            }

            char[] _chars = ((TextChunk)chunk).getChars();
            if (isControlMarker(_chars[0])) {
               pos += chunk.getLength(doc);
               continue;
            }

            int pinyinIndex = ShortPairTable.lookup(chunk.getAttrs(), 32733);
            char[] piece;
            if (pos == head) {
               piece = new char[_chars.length - bPos];
               System.arraycopy(_chars, bPos, piece, 0, piece.length);
            } else if (pos + chunk.getLength(doc) > limit) {
               piece = new char[(int)(limit - pos)];
               System.arraycopy(_chars, 0, piece, 0, piece.length);
            } else {
               piece = _chars.clone();
            }

            paraChars += piece.length;

            for (int k = 0; k < piece.length; k++) {
               if (piece[k] == '\u0002') {
                  piece[k] = ' ';
               }

               if (piece[k] == '\u000b') {
                  piece[k] = '\n';
               }
            }

            buffer.append(piece);
            if (pinyinIndex >= 0) {
               TextElement entry = (TextElement)doc.getDocument().getEntry(33, pinyinIndex);
               if (entry != null) {
                  buffer.append("(" + entry.getText() + ")");
               }
            }

            pos += chunk.getLength(doc);
         }

         if (insertAt != -1 && paraChars != 0 && listStr != null) {
            buffer.insert(insertAt, listStr);
         }

         return buffer;
      }
   }

   public static String getClipboardText(DocumentModel doc, long rangeStart, long rangeLen) {
      StringBuffer buffer = collectRangeTextWithLabels(doc, rangeStart, rangeLen, true);

      for (int i = 0; i < buffer.length(); i++) {
         char ch = buffer.charAt(i);
         if (ch == '\r') {
            buffer.setCharAt(i, '\n');
         } else if (ch == 15) {
            buffer.setCharAt(i, '\f');
         } else if (ch == 7) {
            buffer.setCharAt(i, '\u0005');
         }
      }

      return Pattern.compile(String.valueOf('\n')).matcher(buffer).replaceAll(new String(new char[]{'\r', '\n'}));
   }

   private static String getListLabel(DocumentModel doc, CellFormat formatter, TextRun run, boolean bIncludeComma) {
      int code = formatter.getListIndex(run);
      byte country = formatter.getListLevel(run);
      if (BorderUtil.isBorderDefined(doc, code, country) && !formatter.isListRemoved(run) && !ListNumbering.isNumberStyle(doc.getLanguageId())) {
         Object listNum = ListNumbering.buildLabel(doc, code, country, formatter.getScores(run, country), bIncludeComma, formatter.getWeights(run, country));
         if (listNum instanceof String) {
            return listNum.toString();
         }
      }

      return null;
   }

   private static boolean isHiddenChunk(CellFormat formatter, TextRun run, TextRun run0) {
      if (!formatter.isFlag294Pair(run, run0) && !formatter.isMarked2(run)) {
         return false;
      }

      return true;
   }

   public static boolean isSameContainer(DocumentModel doc, long rangeStart, long rangeLength) {
      long overlappingSpanKind = BitMaskUtil.getTypeBits(rangeStart);
      if (overlappingSpanKind != BitMaskUtil.getTypeBits(rangeStart + rangeLength)) {
         return false;
      } else if (overlappingSpanKind == 0L) {
         return true;
      } else if (overlappingSpanKind == 1152921504606846976L || overlappingSpanKind == 2305843009213693952L) {
         TextRun span = TextEditUtil.getRunAtOffset(doc, rangeStart);
         TextRun overlappingSpan = TextEditUtil.getRunAtOffset(doc, rangeStart + rangeLength);
         return span == overlappingSpan;
      } else if (overlappingSpanKind != 5764607523034234880L) {
         return TextEditUtil.isRun104Set(doc, rangeStart, rangeLength) && TextEditUtil.isRun105Set(doc, rangeStart, rangeLength);
      } else {
         TextRun span = TextEditUtil.getRunAtOffset(doc, rangeStart);
         if (span != null && span.getStartOffset(doc) <= rangeStart) {
            TextRun overlappingSpan = TextEditUtil.getRunAtOffset(doc, rangeStart + rangeLength);
            return overlappingSpan != null && overlappingSpan.getEndOffset(doc) >= rangeStart + rangeLength ? span == overlappingSpan : false;
         } else {
            return false;
         }
      }
   }

   public static long encodeOffset(int blockLen, int offset, long meetFlag) {
      long offsetx = meetFlag;
      if (blockLen > 0) {
         offsetx = meetFlag | (long)blockLen << 32;
         offsetx += offset;
      } else {
         offsetx = meetFlag + offset;
      }

      return offsetx;
   }

   public static void insertSpacing(DocumentModel doc, long pos, int ch, CellRef context) {
      TextEditor editor = EditorHelper.getNavigationService().getEditor(doc);
      if (editor != null && editor.getDocument() == doc) {
         if (SelectionUtil.isRestrictedLanguage(doc.getLanguageId())) {
            return;
         }

         ((TextSpacingAdjuster)doc.getHandler(21)).insertSpacing(editor, pos, String.valueOf(TextEditUtil.mapCharCode(ch)), context);
      }
   }

   public static void copyIconData(DocumentModel srcDM, DocumentModel trgDM) {
      DoorData srcDoor = srcDM.getDocument();
      DoorData trgDoor = trgDM.getDocument();
      Object[] orig = new Object[srcDoor.getFlags(50) - 2];
      int type = 50;

      for (int i = 0; i < orig.length; i++) {
         orig[i] = DoorAccess.getDoorValue(srcDoor, type, i + 2);
         DoorsUtil.copyEntry(srcDoor, type, i + 2, trgDoor, type, i + 2, 536870912);
      }

      String[] iconData = (String[])DoorAccess.getDoorValue(srcDoor, type, 0);
      String[] iconDataDest = new String[iconData.length];
      System.arraycopy(iconData, 0, iconDataDest, 0, iconData.length);
      DoorAccess.setDoorValue(trgDM, trgDoor, type, 0, iconDataDest);
   }

   private static boolean isControlMarker(char ch) {
      return ch != '\b' && ch != 7 && ch != 20 ? false : true;
   }
}
