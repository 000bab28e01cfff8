/*
 * Reformats pasted paragraphs and reports which paste formats a clipboard item offers.
 * applyPasteStyle walks the paragraphs of a JalsaLio content span. It either resets level, list
 * and measure attributes, or rebuilds each paragraph's and leaf's attributes from the model's
 * style table, the shape's style and an outline level. Every attribute change is followed by
 * evaluate, setPosition and clearCache on the shared CellFormat. getClipFormats and
 * getDefaultFormats pick format-name lists from the clip's source type and a mode read through
 * ShapeUtil, and hasRichContent decides one branch of that choice.
 */
package app.shape.draw;

import app.editor.input.clip.ClipHelper;
import app.attrs.AttributeSet2;
import app.jalsalio.JalsaLioData;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.attrs.ChangeEvent2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.command2.FieldValueCommand;
import app.editor.input.ClipSession;
import app.imagecache.DocumentModel;
import app.sheet.edit5.AttrApplier;
import app.style2.WpDocument;
import doc.api.DocumentView;
import app.doc.model.TextRun;
import app.view.layout.SheetContext;
import game.commonkit.AttrStyleApplier;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.link.ClipItem;
import text.lookup.ShortPairTable;

import java.util.ArrayList;

public class ClipboardHelper {
   /**
    * resetOnly picks the reset branch. Otherwise levels supplies outline levels in paragraph
    * order, read through levelIndex, and the paragraph's own border style reference is used once
    * the list runs out or is null.
    */
   public static void applyPasteStyle(DocumentModel model, JalsaLioData jalsaLio, int baseLevel, boolean resetOnly, ArrayList levels) {
      app.view.kit.text.DocumentModel document = jalsaLio.getView().getDocument();
      CellFormat format = document.getFormat();
      RowSpanElement span = jalsaLio.getContent();
      long start = span.getStartPosition(document);
      long end = span.getEndPosition(document);
      if (resetOnly) {
         AttributeSet2 levelAttrs = new AttributeSet2();
         format.setStyleIndex(levelAttrs, baseLevel);
         // Each pass moves pos to the current paragraph's end, so every paragraph from start to
         // end is visited once; when start is not below end nothing changes.
         long pos = start;

         while(pos < end) {
            TextRun paragraph = document.getRunAtCursor(pos);
            int attrIndex = format.evaluate(paragraph, null, levelAttrs);
            paragraph.setPosition(attrIndex, document);
            format.clearCache();
            // The list-removed flag is evaluated in a second step only when the raw attributes
            // still lack key -10 after the level change; the same holds for key -325 and the zero
            // measure below.
            if (!StyleUtil.hasKey(paragraph.getRawAttributes(document), -10)) {
               AttributeSet2 expandAttrs = new AttributeSet2();
               format.setListRemoved(expandAttrs, true);
               attrIndex = format.evaluate(paragraph, null, expandAttrs);
               paragraph.setPosition(attrIndex, document);
               format.clearCache();
            }

            if (!StyleUtil.hasKey(paragraph.getRawAttributes(document), -325)) {
               AttributeSet2 measureAttrs = new AttributeSet2();
               format.setSignedMeasure(measureAttrs, 0.0F);
               attrIndex = format.evaluate(paragraph, null, measureAttrs);
               paragraph.setPosition(attrIndex, document);
               format.clearCache();
            }

            pos = paragraph.getEndPosition(document);
         }

      } else {
         ISolidObject solidObject = jalsaLio.getSolidObject();
         short[] shapeStyleAttrs = null;
         int shapeStyle = -1;
         DocumentView view;
         if (solidObject != null) {
            view = AttrStyleApplier.getSheetFor(solidObject);
         } else {
            view = document.getLayout().getViewFor(document.getIndexValue());
         }

         // In plain paste mode (paste mode 1) no style-table attributes are merged and the leaves'
         // original codes are not written back.
         int plainPaste = ClipHelper.getPasteMode() == 1 ? 1 : 0;
         if (solidObject != null && solidObject.getShapeStyleIndex() >= 0) {
            // style type in the high 16 bits, style index in the low 16 bits
            shapeStyle = solidObject.getShapeStyleType() << 16 | solidObject.getShapeStyleIndex();
            // shapeStyle >> 16 recovers the type and the short cast the index; for example type 2
            // and index 5 pack to 131077, which splits back into 2 and 5.
            shapeStyleAttrs = AttrStyleApplier.findAttributeInRange(view, shapeStyle >> 16, (short)shapeStyle, AttrStyleApplier.DEFAULT_ATT_INDEX);
         }

         long pos = start;
         // These reset codes are applied to each paragraph and each leaf range before the rebuilt
         // attribute set is applied.
         short[] resetCodes = new short[]{-9, 0, 0};
         AttributeSet2 resetAttrs = new AttributeSet2(resetCodes);
         int levelIndex = 0;

         while(pos < end) {
            TextRun paragraph = document.getRunAtCursor(pos);
            int styleIndex = format.getStyleIndex(paragraph);
            // A style index with no table entry falls back to style 1.
            if (model.getStyleTable().get(styleIndex) == null) {
               styleIndex = 1;
            }

            short[] paragraphAttrs = null;
            short[] leafAttrs = null;
            if (plainPaste == 0 && !ClipSession.ClipHelper.isSuppressed()) {
               // The table entry is cloned so that removeAttr and merge work on a copy rather than
               // the array the style table holds.
               short[] styleCodes = (short[])model.getStyleTable().get(styleIndex).clone();
               // resolve the chain of base styles referenced by attribute -307
               if (AttrApplier.isSafeToDrop(styleIndex, styleCodes)) {
                  while(StyleUtil.hasKey(styleCodes, -307)) {
                     int baseStyle = format.indexOfAttr307(styleCodes);
                     styleCodes = StyleUtil.removeAttr(styleCodes, -307);
                     if (baseStyle >= 1 && DoorsUtil.isDoorType(baseStyle)) {
                        styleCodes = StyleUtil.merge((short[])model.getStyleTable().get(baseStyle).clone(), styleCodes);
                     }
                  }

                  if (shapeStyleAttrs != null) {
                     styleCodes = StyleUtil.merge(styleCodes, shapeStyleAttrs);
                  }
               } else {
                  if (shapeStyleAttrs != null) {
                     styleCodes = StyleUtil.merge(shapeStyleAttrs, styleCodes);
                  }

                  while(StyleUtil.hasKey(styleCodes, -307)) {
                     int baseStyle = format.indexOfAttr307(styleCodes);
                     short[] remaining = StyleUtil.removeAttr(styleCodes, -307);
                     styleCodes = StyleUtil.merge((short[])model.getStyleTable().get(baseStyle).clone(), remaining);
                  }
               }

               // Element 0 carries the paragraph-level codes and element 1 the leaf-level codes
               // used in the leaf loop.
               Object[] split = AttrApplier.splitKnownAttrs(styleCodes, true, true);
               paragraphAttrs = (short[])split[0];
               leafAttrs = (short[])split[1];
            }

            int level;
            if (levels != null && levelIndex < levels.size()) {
               level = (Integer)levels.get(levelIndex);
            } else {
               level = format.getBorderStyleRef(paragraph);
            }

            // A -1 level makes the index skip one more slot. For example, with levels [-1, 3] the
            // first paragraph uses its border style reference, levelIndex reaches 2, and the entry
            // 3 is never read.
            if (level == -1) {
               ++levelIndex;
               level = format.getBorderStyleRef(paragraph);
            }

            ++levelIndex;
            int outlineLevel;
            if (level >= 0) {
               outlineLevel = level;
               --level;
            } else {
               outlineLevel = level;
            }

            AttributeSet2 paragraphSet = new AttributeSet2((short[])paragraph.getRawAttributes(document).clone());
            int targetLevel;
            // Example: baseLevel 2 with outline level 3 gives target level 4. Results at or below
            // 0 become 1, or 0 for JalsaLio.
            if ((targetLevel = baseLevel + (outlineLevel - 1)) <= 0) {
               targetLevel = 1;
               if (solidObject != null && solidObject.isJalsaLio()) {
                  targetLevel = 0;
               }
            }

            // The target level and the packed shape style are written into a copy of the
            // paragraph's raw codes, then the style-table paragraph codes are merged with it.
            format.setStyleIndex(paragraphSet, targetLevel);
            format.setBorderColorIndex(paragraphSet, shapeStyle);
            if (paragraphAttrs != null) {
               paragraphSet.setCodes(StyleUtil.merge((short[])paragraphAttrs.clone(), paragraphSet.getCodes(document)));
            }

            ((WpDocument)document).applyAttributes(pos, 1L, resetAttrs);
            format.clearCache();
            styleIndex = format.evaluate(paragraph, null, paragraphSet);
            // While recording, the command is posted before setPosition stores the newly evaluated
            // index.
            if (document.isRecording()) {
               FieldValueCommand command = new FieldValueCommand(document, paragraph, 0);
               document.postCommand(command);
            }

            paragraph.setPosition(styleIndex, document);
            format.clearCache();
            // Runs with the same shape style and target level as the leaf loop below, after the
            // paragraph's new position is stored.
            AttrApplier.applyAttributes(view, document, paragraph, shapeStyle, targetLevel, -1L, false);
            long paragraphStart = paragraph.getStartPosition(document);
            long paragraphEnd = paragraph.getEndPosition(document);
            short[] originalCodes = null;
            long leafLength;

            // Each leaf is taken at leafPos and the loop advances by its span length, so the
            // leaves cover the paragraph from its start to its end.
            for(long leafPos = paragraphStart; leafPos < paragraphEnd; leafPos += leafLength) {
               TextRun leaf = document.getLeafAt(leafPos);
               leafLength = leaf.getSpanLength(document);
               if (plainPaste == 0 && !ClipSession.ClipHelper.isSuppressed()) {
                  originalCodes = leaf.getRawAttributes(document);
               }

               AttributeSet2 leafSet = new AttributeSet2((short[])leaf.getRawAttributes(document).clone());
               if (leafAttrs != null) {
                  leafSet.setCodes(StyleUtil.merge((short[])leafAttrs.clone(), leafSet.getCodes(document)));
               }

               ((WpDocument)document).applyAttrRange(leafPos, leafLength, resetAttrs);
               format.clearCache();
               ((WpDocument)document).applyAttrRange(leafPos, leafLength, leafSet);
               format.clearCache();
               TextRun appliedLeaf = document.getLeafAt(leafPos);
               AttrApplier.applyAttributes(view, document, appliedLeaf, shapeStyle, targetLevel, -1L, false);
               if (originalCodes != null) {
                  document.getLeafAt(leafPos);
                  leafSet.setCodes(originalCodes);
                  ((WpDocument)document).applyAttrRange(leafPos, leafLength, leafSet);
                  format.clearCache();
               }
            }

            // Re-reading the end position after all the leaf changes gives where the next
            // paragraph begins. The change event covers one position at the paragraph start.
            pos = paragraph.getEndPosition(document);
            ChangeEvent2 changeEvent = new ChangeEvent2(document, paragraph.getStartPosition(document), 1L, 4, 131072);
            changeEvent.setFlag(2, true);
            ((WpDocument)document).fireChangedUpdate(changeEvent);
         }

      }
   }

   /**
    * A null clip offers only the picture format. Source type 1 offers the two text formats when
    * hasRichContent holds, adding the picture format unless mode is 3, and drawing object plus
    * picture otherwise. Source type 0 offers only drawing object.
    */
   public static String[] getClipFormats(AppContext2 context) {
      ClipItem clip = context.getClipboardHolder().getClip(context);
      CallbackHandler handler = context.getHandler();
      int mode = ShapeUtil.getIntProperty(handler);
      if (clip != null) {
         // For other source types, mode 3 gives the two text formats and modes 7, 8 and 9 add the
         // picture format. Mode 4 gives only slide, and every other mode adds slide, plus picture
         // when the SheetContext from queryValue(46) has a nonzero active index.
         return clip.getSourceObjectType() == 1 ? (hasRichContent(clip) ? (mode == 3 ? new String[]{"无格式文本", "带格式文本(RTF)"} : new String[]{"无格式文本", "带格式文本(RTF)", "图片"}) : new String[]{"绘图对象", "图片"}) : (clip.getSourceObjectType() == 0 ? new String[]{"绘图对象"} : (mode == 3 ? new String[]{"无格式文本", "带格式文本(RTF)"} : (mode != 7 && mode != 9 && mode != 8 ? (mode == 4 ? new String[]{"幻灯片"} : (((SheetContext)handler.queryValue(46, null)).getActiveIndex() == 0 ? new String[]{"无格式文本", "带格式文本(RTF)", "幻灯片"} : new String[]{"无格式文本", "带格式文本(RTF)", "图片", "幻灯片"})) : new String[]{"无格式文本", "带格式文本(RTF)", "图片"})));
      } else {
         return new String[]{"图片"};
      }
   }

   public static String[] getDefaultFormats(AppContext2 context) {
      CallbackHandler handler = context.getHandler();
      int mode = ShapeUtil.getIntProperty(handler);
      // Modes 3 and 4 give only slide and modes 7, 8 and 9 only picture; any other mode gives
      // slide, plus picture when the active index is nonzero.
      return mode != 3 && mode != 4 ? (mode != 7 && mode != 9 && mode != 8 ? (((SheetContext)handler.queryValue(46, null)).getActiveIndex() == 0 ? new String[]{"幻灯片"} : new String[]{"幻灯片", "图片"}) : new String[]{"图片"}) : new String[]{"幻灯片"};
   }

   /**
    * Returns true once any text leaf in the clip is more than one special character; a clip with
    * no root entries returns false.
    */
   public static boolean hasRichContent(ClipItem item) {
      int[][][] roots = item.getRoots();
      int rootCount = roots.length;
      boolean rich = false;
      // set by a marked range in the first root or a viewport reference; carried over to later text leaves
      boolean markerFound = false;

      for(int rootIndex = 0; rootIndex < rootCount; ++rootIndex) {
         int[][] entries = roots[rootIndex];
         int entryCount;
         if (entries != null && (entryCount = entries.length) != 0) {
            for(int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
               int[] entry = entries[entryIndex];
               int row = entry[3];
               int column = entry[4];
               DoorData data = item.getDataBinder().getDoorData(entry[2]);
               // Entries of type 4259840 only set the marker: it is reassigned on each range
               // attribute found, so a later one can clear it, and it is true only in the first
               // root.
               if (entry[1] == 4259840) {
                  Object value = data.getValue(row, column);
                  if (value instanceof FtRangeAttr) {
                     FtRangeAttr rangeAttr = (FtRangeAttr)value;
                     short[] codes = data.getBinder().getAttrTable().getAttrs(268435469, rangeAttr.getKey());
                     markerFound = ShortPairTable.lookup(codes, -311) == -48 && ShortPairTable.lookup(codes, -48) >= 0 && rootIndex == 0;
                  }
               } else if (entry[1] == 4325376) {
                  Object value = CellHelper.getValueAt(data, row, column);
                  if (value instanceof TextLeaf) {
                     TextLeaf leaf = (TextLeaf)value;
                     int viewportIndex = ShortPairTable.lookup(leaf.getText(), 16370);
                     if (viewportIndex > 0 && data.copy().getEntry(86, viewportIndex) instanceof SheetViewport) {
                        markerFound = true;
                     }

                     char[] chars = leaf.getChars();
                     // A single character counts as special if it is 5, 6 or 8, or is punctuation
                     // while the marker is set; any longer leaf, or a lone ordinary character,
                     // makes the content rich.
                     boolean special = TextFormatUtils.isPunctuationChar(chars[0]) && markerFound || chars[0] == 5 || chars[0] == 6 || chars[0] == 8;
                     if (chars.length != 1 || !special) {
                        rich = true;
                     }
                  }
               }
            }
         }
      }

      return rich;
   }
}
