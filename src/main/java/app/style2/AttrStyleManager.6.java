package app.style2;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import text.lookup.ShortPairTable;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import doc.paragraph.Paragraph;
import app.editor.input.DocumentViewUtils;
import app.list.format.ListNumbering;
import app.hyperlink.dialog.BorderState;
import app.chart.style.ColorPalette;
import app.shape.draw.ShapeUtil;
import app.props.ColorScheme;
import doc.api.PatternStyle;
import doc.api.model.content.CellRef;

import java.awt.Color;

public class AttrStyleManager extends CellFormat {
	public Color pickDisplayColor(CellRef cellRef, CellRef cellRef2, short[] sprmData, short[] sprmData2, boolean isPageFormat, boolean darkBackground, boolean isWatermark, int colorMode, boolean exportMode) {
      int[] markedRanges = this.getPlaceholderIds(cellRef);
      RevisionTracker rt = ((WpDocument)this.source).getRevisionTracker();
      if(markedRanges != null && rt.hasMarks(markedRanges)) {
         int[] colors = rt.getMarkSettings();
         int isBg = colors[0];
         int isFont = colors[2];
         int isHighlight = colors[4];
         int mode = this.source.getViewMode();
         // View modes 1 and 3 skip all mark colours and fall through to the stored attribute
         // colour.
         if(mode != 1 && mode != 3) {
            int runs = markedRanges.length / 4;
            int runCount = runs;

            // each mark takes four ints: author, mark type and two more
            for(int i = 0; i < runs; ++i) {
               // Entry i starts at i*4, so offset is the mark type and offset-1 the author; for
               // i=2 these are indexes 9 and 8.
               int offset = i * 4 + 1;
               int type = markedRanges[offset];
               // Insert marks are counted down through runCount, so with three marks this returns
               // only on the third insert mark whose author is visible; a delete mark returns on
               // the first match.
               if(isBg != -1 && type == 1 && isFlag392((WpDocument)this.source) && !exportMode && rt.isAuthorVisible(markedRanges[offset - 1]) && --runCount <= 0) {
                  return rt.getMarkColor(colors[1], markedRanges[offset - 1]);
               }

               if(isFont != -1 && type == 2 && isFlag392((WpDocument)this.source) && !exportMode && rt.isAuthorVisible(markedRanges[offset - 1])) {
                  return rt.getMarkColor(colors[3], markedRanges[offset - 1]);
               }

               if(isHighlight != -1 && type == 12 && isFlag391((WpDocument)this.source) && rt.isAuthorVisible(markedRanges[offset - 1]) && --runCount <= 0) {
                  return rt.getMarkColor(colors[5], markedRanges[offset - 1]);
               }
            }
         }
      }

      int val = this.findNumericColorCode(sprmData, sprmData2, isPageFormat);
      // -2147483647 stands for an automatic colour
      if(val == -2147483647) {
         if(isDarkStyle(this.getQuaternaryArrayOf(sprmData))) {
            return Color.white;
         }

         if(isDarkStyle(this.getQuaternaryArrayOf(sprmData2))) {
            return Color.white;
         }

         if(darkBackground) {
            if(isDarkStyle(this.getGradient(sprmData2))) {
               return Color.white;
            }
         } else if(isWatermark) {
            return Color.white;
         }

         if(colorMode == 2) {
            return Color.white;
         }

         if(colorMode == 1) {
            return UIConstants.WINDOW_FONTCOLOR;
         }

         TextEditor te = EditorHelper.getActiveEditor(this.source.getBook());
         // While the active editor is in edit mode 1 the language colour is not applied, and the
         // default window font colour is kept.
         boolean rm = te != null && te.getEditMode() == 1;
         int lang = this.getLanguage((CellRef)this.source);
         if(lang > 0 && !rm) {
            emo.doors.AttributePool sm = Dispatch.getAttributePool(this.source);
            int idx = game.commonkit.AttrReader.getIntValue(sm, 268435479, lang);
            if(idx == -1) {
               Color c = game.commonkit.AttrReader.getColorValue(sm, 268435479, lang);
               // white text on a dark background
               if(c != null && c.getRed() * 2.5D + c.getGreen() * 5 + c.getBlue() <= 515.0D && this.getQuaternaryArrayOf(sprmData) == null && this.getColor212(this.getGradient(sprmData2)) == null) {
                  return Color.white;
               }
            }
         }

         return UIConstants.WINDOW_FONTCOLOR;
      } else {
         return game.commonkit.ColorUtil.toColor(val);
      }
   }

	public Color getDisplayColor(CellRef cp, CellRef lookup, boolean lineNumbers, boolean highlightMode, int idx) {
      short[] sprmData = cp.getAttributes(this.source);
      short[] sprmData2 = lookup.getAttributes(this.source);
      BorderState drawList = this.getImageStyle(cp);
      int val = this.getAttrValueFull(sprmData, sprmData2, true, -303, drawList != null && drawList.isActive());
      if(val == -2147483647) {
         if(isDarkStyle(this.getQuaternaryArrayOf(sprmData))) {
            return Color.white;
         }

         if(isDarkStyle(this.getQuaternaryArrayOf(sprmData2))) {
            return Color.white;
         }

         if(lineNumbers) {
            if(isDarkStyle(this.getGradient(sprmData2))) {
               return Color.white;
            }
         } else if(highlightMode) {
            return Color.white;
         }

         if(idx == 2) {
            return Color.white;
         }

         if(idx == 1) {
            return UIConstants.WINDOW_FONTCOLOR;
         }

         int lang = this.getLanguage((CellRef)this.source);
         if(lang > 0) {
            emo.doors.AttributePool sm = Dispatch.getAttributePool(this.source);
            int valIndex = game.commonkit.AttrReader.getIntValue(sm, 268435479, lang);
            if(valIndex == -1) {
               Color c = game.commonkit.AttrReader.getColorValue(sm, 268435479, lang);
               // Unlike pickDisplayColor, this does no null check on the returned colour, so
               // getColorValue must yield a colour whenever getIntValue gives -1.
               if(c.getRed() * 2.5D + c.getGreen() * 5 + c.getBlue() <= 515.0D) {
                  return Color.white;
               }
            }
         }

         return UIConstants.WINDOW_FONTCOLOR;
      } else {
         return game.commonkit.ColorUtil.toColor(val);
      }
   }

	private final int resolveStateIndex(CellRef cellRef, short[] sprmData, short[] sprmData2, boolean isUser, boolean ovPara) {
      int val = this.getAttrValueFull(sprmData, sprmData2, true, -301, isUser);
      int[] markedRanges = this.getPlaceholderIds(cellRef);
      if(markedRanges != null && !this.isTypeSpecial() && ((WpDocument)this.source).getRevisionTracker().hasMarks(markedRanges)) {
         int[] colors = ((WpDocument)this.source).getRevisionTracker().getMarkSettings();
         int isBg = colors[0];
         int isFont = colors[2];
         int isHighlight = colors[4];
         int mode = this.source.getViewMode();
         if(mode == 1 || mode == 3) {
            return val;
         }

         int runs = markedRanges.length / 4;

         for(int i = 0; i < runs; ++i) {
            int offset = i * 4 + 1;
            int type = markedRanges[offset];
            if((isBg == 3 || isBg == 4) && type == 1 && isFlag392((WpDocument)this.source) && !ovPara) {
               // Mark settings 3 and 4 map to state values 2 and 3; other settings leave the
               // attribute value in place.
               return isBg - 1;
            }

            if((isFont == 3 || isFont == 4) && type == 2 && isFlag392((WpDocument)this.source) && !ovPara) {
               return isFont - 1;
            }

            if((isHighlight == 3 || isHighlight == 4) && type == 12 && isFlag391((WpDocument)this.source)) {
               return isHighlight - 1;
            }
         }
      }

      return val;
   }

	private final Color resolveColor(CellRef cellRef, CellRef lookup, short[] sprmData, short[] sprmData2, boolean isUser, boolean ovPara, FillStyle fs) {
      if(fs != null) {
         // Antialiasing is reset on every call and set back to true only when the colour falls
         // through to the automatic value.
         fs.antialias = false;
      }

      int[] markedRanges = this.getPlaceholderIds(cellRef);
      if(markedRanges != null && ((WpDocument)this.source).getRevisionTracker().hasMarks(markedRanges)) {
         int[] colors = ((WpDocument)this.source).getRevisionTracker().getMarkSettings();
         int isBg = colors[0];
         int isFont = colors[2];
         int isHighlight = colors[4];
         int mode = this.source.getViewMode();
         if(mode != 1 && mode != 3) {
            int runs = markedRanges.length / 4;
            int colorBackend = -1;

            int offset;
            for(int type = 0; type < runs; ++type) {
               offset = type * 4 + 1;
               int cl = markedRanges[offset];
               // Only a highlight mark in the first entry is remembered; a later insert or delete
               // mark then takes the highlight colour and the first entry's author.
               if(type == 0 && isHighlight != -1 && cl == 12) {
                  colorBackend = offset;
               }

               if((isBg == 3 || isBg == 4) && cl == 1 && isFlag392((WpDocument)this.source) && !ovPara) {
                  // Index 5 holds the highlight colour setting, used instead of 1 or 3 when a
                  // highlight mark came first.
                  int n = type > 0 && colorBackend != -1?5:1;
                  int colors1 = type > 0 && colorBackend != -1?colorBackend:offset;
                  return ((WpDocument)this.source).getRevisionTracker().getMarkColor(colors[n], markedRanges[colors1 - 1]);
               }

               if((isFont == 3 || isFont == 4) && cl == 2 && isFlag392((WpDocument)this.source) && !ovPara) {
                  int n = type > 0 && colorBackend != -1?5:3;
                  int colors1 = type > 0 && colorBackend != -1?colorBackend:offset;
                  return ((WpDocument)this.source).getRevisionTracker().getMarkColor(colors[n], markedRanges[colors1 - 1]);
               }

               if((isHighlight == 3 || isHighlight == 4) && cl == 12 && isFlag391((WpDocument)this.source)) {
                  return ((WpDocument)this.source).getRevisionTracker().getMarkColor(colors[5], markedRanges[offset - 1]);
               }
            }
         }
      }

      int offset = this.getSpaceBefore(cellRef);
      int isWatermark;
      if(offset >= 0) {
         // A non-negative space-before index selects a colour from the cell style palette; when
         // that style is missing it moves on to the document pattern, and the -299 colour is not
         // read.
         ColorPalette isPageFormat = game.commonkit.AttrStyleApplier.resolveCellStyle(this, this.source, lookup);
         if(isPageFormat != null) {
            Color highlightMode = isPageFormat.getMappedColor(ShapeUtil.getSelectionIndexes(this.source.getBook()), offset);
            ColorScheme darkBackground = this.getUnderlineStyle(cellRef);
            if(darkBackground != null) {
               highlightMode = darkBackground.apply(highlightMode, 0);
            }

            return highlightMode;
         }
      } else {
         Color highlightMode1 = this.getColor299(cellRef);
         if(highlightMode1 != null) {
            return highlightMode1;
         }
      }

      PatternStyle highlightMode2 = this.source.getBook().getPattern(this.source.getDocIndex());
      if(highlightMode2 != null) {
         isWatermark = game.commonkit.AttrStyleApplier.resolveAttribute(this, highlightMode2, this.source, sprmData2, -266);
         if(isWatermark >= 0) {
            ColorPalette darkBackground1 = game.commonkit.AttrStyleApplier.resolveCellStyle(this, this.source, lookup);
            if(darkBackground1 != null) {
               Color colorMode = darkBackground1.getMappedColor(ShapeUtil.getSelectionIndexes(this.source.getBook()), isWatermark);
               int exportMode = game.commonkit.AttrStyleApplier.resolveAttribute(this, highlightMode2, this.source, sprmData2, 202);
               // Integer.MIN_VALUE means attribute 202 is not set, so the palette colour is
               // returned unchanged.
               if(exportMode != Integer.MIN_VALUE) {
                  ColorScheme font = (ColorScheme)getAttrStore().getEntry(536870986, exportMode);
                  if(font != null) {
                     colorMode = font.apply(colorMode, 0);
                  }
               }

               return colorMode;
            }
         }
      }

      isWatermark = this.getAttrValueFull(sprmData, sprmData2, true, -299, isUser);
      if(isWatermark == -2147483647) {
         if(fs != null) {
            fs.antialias = true;
         }

         // An automatic colour defers to pickDisplayColor with darkBackground always true, so
         // watermark handling never applies here.
         Color highlightMode3 = this.pickDisplayColor(cellRef, lookup, sprmData, sprmData2, isUser, true, false, 0, ovPara);
         if(highlightMode3 != null) {
            return highlightMode3;
         } else {
            return UIConstants.WINDOW_FONTCOLOR;
         }
      } else {
         return game.commonkit.ColorUtil.toColor(isWatermark);
      }
   }

	private final int getSpecialFlag(CellRef cellRef, short[] sprmData, short[] sprmData2, boolean isUser, boolean ovPara) {
      int atrValueSimple = this.getAttrValueSimple(sprmData, sprmData2, -298, isUser);
      // Any non-zero -298 value is returned as is, and the revision marks are checked only when it
      // is 0.
      if(atrValueSimple != 0) {
         return atrValueSimple;
      } else {
         int[] markedRanges = this.getPlaceholderIds(cellRef);
         if(markedRanges != null && !this.isTypeSpecial() && ((WpDocument)this.source).getRevisionTracker().hasMarks(markedRanges)) {
            int[] colors = ((WpDocument)this.source).getRevisionTracker().getMarkSettings();
            // Setting 5 in a slot turns on the flag for that mark type.
            boolean isBg = colors[0] == 5;
            boolean isFont = colors[2] == 5;
            boolean isHighlight = colors[4] == 5;
            int mode = this.source.getViewMode();
            if(mode == 1 || mode == 3) {
               return 0;
            }

            int runs = markedRanges.length / 4;

            for(int i = 0; i < runs; ++i) {
               int type = markedRanges[i * 4 + 1];
               if(!ovPara && isBg && type == 1 && isFlag392((WpDocument)this.source)) {
                  return 1;
               }

               if(!ovPara && isFont && type == 2 && isFlag392((WpDocument)this.source)) {
                  return 1;
               }

               if(isHighlight && type == 12 && isFlag391((WpDocument)this.source)) {
                  return 1;
               }
            }
         }

         return 0;
      }
   }

	@Override
	public boolean isBlockedBy(CellRef cellRef, CellRef lookup, CharStyle paraRef, boolean textBox) {
      short[] sprmData = cellRef.getAttributes(this.source);
      boolean deleteTrackMode = this.source.getProperty("setIsCopyDeleteTrack") != null;
      boolean isVertical = false;
      if(sprmData != null) {
         // Attributes come in groups of three: an id followed by two shorts that combine into the
         // value, so the loop steps by 3.
         for(int isBackwards = 0; isBackwards < sprmData.length; isBackwards += 3) {
            short overwriteText = sprmData[isBackwards];
            int force2act = ShortPairTable.combineValue(sprmData[isBackwards + 1], sprmData[isBackwards + 2]);
            // A delete id -141 or -273 set to 1 blocks at once, before the view state is checked.
            if(overwriteText == -141 || overwriteText == -273) {
               if(force2act == 1) {
                  return true;
               }
            } else if(overwriteText == -267) {
               isVertical = force2act == 1;
            }
         }
      }

      boolean showOriginal = paraRef != null?paraRef.showOriginal:this.isFlag461((CellRef)this.source);
      boolean checked = false;
      AppContext2 atno2 = this.source.getApp().getFrame().getContext();
      boolean finalView;
      // A non-zero paragraph baseline or a non-zero view mode uses the general final-view state;
      // otherwise the state is taken for this context.
      if(paraRef != null && paraRef.baseline != 0 || atno2.getViewState().mode != 0) {
         finalView = atno2.getRevisionView().isFinal();
      } else {
         finalView = atno2.getRevisionView().isFinalFor(atno2);
      }

      boolean hiddenByView = !showOriginal && !finalView && this.getAttrValueBetween(cellRef, lookup, -294) == 1;
      if(hiddenByView) {
         return true;
      } else if(this.isFlagB(cellRef)) {
         return true;
      } else if(paraRef != null && !paraRef.autoSpace && this.isLeftBlocked(cellRef, lookup, paraRef)) {
         return true;
      } else if(!deleteTrackMode && paraRef != null && paraRef.autoSpace && this.isConflicting(cellRef, lookup, paraRef)) {
         return true;
      } else {
         int offset = this.getTextIndex(cellRef);
         // An entry with a text index is blocked outside text boxes, and inside one unless its
         // shape has layout type 6.
         if(offset >= 0) {
            if(!textBox) {
               return true;
            }

            ISolidObject currentShape = (ISolidObject)Dispatch.getObject(this.source.getDocIndex(), 49, offset);
            if(currentShape != null && currentShape.getLayoutType() != 6) {
               return true;
            }
         }

         if(isVertical && paraRef != null && paraRef.effects.hideMarked) {
            return true;
         } else {
            return false;
         }
      }
   }

	public boolean isExcluded(CellRef cellRef, CellRef lookup, CharStyle paraRef, boolean textBox) {
      short[] sprmData = cellRef.getAttributes(this.source);
      boolean deleteCharMode = false;
      boolean deleteCellMode = false;
      boolean isVertical = false;

      // This loop has no null check on sprmData, unlike isBlockedBy.
      for(int isBackwards = 0; isBackwards < sprmData.length; isBackwards += 3) {
         short overwriteText = sprmData[isBackwards];
         int force2act = ShortPairTable.combineValue(sprmData[isBackwards + 1], sprmData[isBackwards + 2]);
         if(overwriteText == -141) {
            deleteCharMode = force2act == 1;
         } else if(overwriteText == -273) {
            deleteCellMode = force2act == 1;
         } else if(overwriteText == -267) {
            isVertical = force2act == 1;
         }
      }

      boolean showOriginal = paraRef != null?paraRef.showOriginal:this.isFlag461((CellRef)this.source);
      boolean checked = false;
      AppContext2 atno2 = this.source.getApp().getFrame().getContext();
      boolean finalView;
      if(paraRef != null && paraRef.baseline != 0 || atno2.getViewState().mode != 0) {
         finalView = atno2.getRevisionView().isFinal();
      } else {
         finalView = atno2.getRevisionView().isFinalFor(atno2);
      }

      boolean hiddenByView = !showOriginal && !finalView && this.getAttrValueBetween(cellRef, lookup, -294) == 1;
      if(hiddenByView) {
         return true;
      } else if(deleteCharMode) {
         return true;
      } else if(!showOriginal && deleteCellMode) {
         return true;
      } else if(paraRef != null && !paraRef.autoSpace && this.isLeftBlocked(cellRef, lookup, paraRef)) {
         return true;
      } else if(paraRef != null && paraRef.autoSpace && this.isConflicting(cellRef, lookup, paraRef)) {
         return true;
      } else {
         int offset = this.getTextIndex(cellRef);
         if(offset >= 0) {
            if(!textBox) {
               return true;
            }

            ISolidObject currentShape = (ISolidObject)Dispatch.getObject(this.source.getDocIndex(), 49, offset);
            if(currentShape != null && currentShape.getLayoutType() != 6) {
               return true;
            }
         }

         if(isVertical && paraRef != null && paraRef.effects.hideMarked) {
            return true;
         } else {
            return false;
         }
      }
   }

	@Override
	public boolean isBlockedNone(CellRef cellRef, CellRef lookup, CharStyle paraRef, boolean textBox) {
      return this.isInvisible(cellRef, lookup, paraRef, textBox, true);
   }

	public boolean isInvisible(CellRef cellRef, CellRef lookup, CharStyle paraRef, boolean inlineMode, boolean currentSwitch) {
      boolean useCombinePara = paraRef != null?paraRef.showOriginal:this.isFlag461((CellRef)this.source);
      if(!useCombinePara) {
         AppContext2 rootPara2 = this.source.getApp().getFrame().getContext();
         boolean finalView;
         if(paraRef != null && paraRef.baseline != 0 || rootPara2.getViewState().mode != 0) {
            finalView = rootPara2.getRevisionView().isFinal();
         } else {
            finalView = rootPara2.getRevisionView().isFinalFor(rootPara2);
         }

         // When markup is off the -294 attribute is ignored and does not hide text.
         boolean hiddenByView = !finalView && !DocumentViewUtils.isMarkupOff(rootPara2) && this.getAttrValueBetween(cellRef, lookup, -294) == 1;
         if(hiddenByView) {
            return true;
         }
      }

      if(this.isFlagB(cellRef)) {
         return true;
      } else if(this.isFlagC(cellRef)) {
         return true;
      } else if(!useCombinePara && this.isFlagD(cellRef)) {
         return true;
      } else if(paraRef != null) {
         if(!paraRef.autoSpace && this.isLeftBlocked(cellRef, lookup, paraRef)) {
            return true;
         } else if(currentSwitch && paraRef.autoSpace && this.isConflicting(cellRef, lookup, paraRef)) {
            return true;
         } else if(paraRef.effects.hideMarked && this.isFlag267(cellRef)) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

	@Override
	public boolean isBlockedNoneAlt(CellRef cellRef, CellRef lookup, CharStyle paraRef, boolean textBox) {
      boolean useCombinePara = paraRef != null?paraRef.showOriginal:this.isFlag461((CellRef)this.source);
      AppContext2 rootPara2 = this.source.getApp().getFrame().getContext();
      boolean finalView;
      if(paraRef != null && paraRef.baseline != 0 || rootPara2.getViewState().mode != 0) {
         finalView = rootPara2.getRevisionView().isFinal();
      } else {
         finalView = rootPara2.getRevisionView().isFinalFor(rootPara2);
      }

      boolean hiddenByView = !useCombinePara && !finalView && this.getAttrValueBetween(cellRef, lookup, -294) == 1;
      if(hiddenByView) {
         return true;
      } else if(!useCombinePara && this.isFlagD(cellRef)) {
         return true;
      } else if(this.isFlag267(cellRef) && paraRef != null && paraRef.effects.hideMarked) {
         return true;
      } else {
         return false;
      }
   }

	@Override
	public boolean isBlockedNoneThird(CellRef cellRef, CharStyle paraRef, boolean textBox) {
      int offset = this.getTextIndex(cellRef);
      if(offset >= 0) {
         if(!textBox) {
            return true;
         }

         ISolidObject currentShape = (ISolidObject)this.getObjectAt(this.source.getDocIndex(), 49, offset);
         if(currentShape != null && currentShape.getLayoutType() != 6) {
            return true;
         }
      }

      return false;
   }

	@Override
	public void setFormatId(AttributeSet2 sprmData, int code) {
      SprmUtil.setValue(sprmData, -329, code);
      // The marked flag is set only while this object is not dirty; the -329 value is written
      // either way.
      if(!this.isDirty()) {
         this.setMarked(sprmData, true);
      }

   }

	@Override
	public boolean hasFlagBit(CellRef cl) {
      return this.isHiddenByStyle(cl.getAttributes(this.source));
   }

	public boolean isHiddenByStyle(short[] sprmData) {
      int intValue = Integer.MIN_VALUE;
      int intValueB = Integer.MIN_VALUE;
      boolean hasIntValueB = false;
      int intValueC = Integer.MIN_VALUE;
      int n = Integer.MIN_VALUE;
      if(sprmData != null && sprmData.length != 0) {
         for(int i = 0; i < sprmData.length; i += 3) {
            if(sprmData[i] == -327) {
               intValue = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -307) {
               n = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -10) {
               hasIntValueB = true;
               intValueB = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -312) {
               intValueC = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            }
         }
      }

      // A direct -327 value wins over everything else; only its lowest bit decides the answer, so
      // 3 and 1 both mean true.
      if(intValue != Integer.MIN_VALUE) {
         return (intValue & 1) != 0;
      } else {
         if(intValueC == 1) {
            intValueB = Integer.MIN_VALUE;
         }

         if(this.kind != 8 && this.kind != 9 && this.kind != 10 && this.kind != 11 && this.kind != 14) {
            if(intValueB >= 0) {
               return false;
            }

            if(hasIntValueB) {
               return false;
            }
         }

         if(n == Integer.MIN_VALUE) {
            return false;
         } else {
            // fall back to the referenced style
            short[] data = this.getData(n);
            if(data != null && !EditorHelper.isGroupF(this.kind) && SprmUtil.contains(sprmData, -312)) {
               int overrideValue = SprmUtil.getValue(sprmData, -312);
               if(overrideValue != Integer.MIN_VALUE) {
                  // The referenced style's array is cloned before its -312 value is replaced, so
                  // the data returned by getData is left as it was and only the copy carries this
                  // record's override.
                  data = SprmUtil.replaceValue((short[])data.clone(), -312, overrideValue);
               }
            }

            // Recursion through hasFlagBit resolves the referenced style the same way, so a chain
            // of -307 references is followed until one level sets -327 or has no -307.
            return this.hasFlagBit(new AttributeSet2(data));
         }
      }
   }

	@Override
	public float getMeasure(CellRef cl) {
      return this.getMeasureOf(cl.getAttributes(this.source));
   }

	@Override
	public float getMeasureOf(short[] sprmData) {
      int intValue = Integer.MIN_VALUE;
      int intValueB = Integer.MIN_VALUE;
      boolean hasIntValueB = false;
      int intValueC = Integer.MIN_VALUE;
      byte n = -1;
      int styleRef = Integer.MIN_VALUE;
      if(sprmData != null && sprmData.length != 0) {
         for(int i = 0; i < sprmData.length; i += 3) {
            if(sprmData[i] == -327) {
               intValue = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -307) {
               styleRef = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -10) {
               hasIntValueB = true;
               intValueB = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -54) {
               n = (byte)ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -312) {
               intValueC = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            }
         }
      }

      if(intValue != Integer.MIN_VALUE) {
         // A direct -327 value stores the measure shifted left by one, in hundredths; for example
         // 2401 gives 1200 and then 12.0, and its lowest bit is dropped.
         return (intValue >> 1) / 100.0F;
      } else {
         if(intValueC == 1) {
            intValueB = Integer.MIN_VALUE;
         }

         if(this.kind != 8 && this.kind != 9 && this.kind != 10 && this.kind != 11 && this.kind != 14) {
            // A list level is looked up only when -10 names a list and no -54 entry gave one; a
            // negative level from the record falls back to 0.
            if(intValueB >= 0 && n < 0) {
               byte level = this.getListLevel(sprmData);
               n = level < 0?0:level;
            }

            if(intValueB >= 0) {
               Paragraph levelStyle = ListNumbering.getLevelStyle(this.source, intValueB, n);
               if(levelStyle == null) {
                  return 0.0F;
               }

               // Only when the level style does not set bit 4 is the smaller of its start and end
               // indents returned; otherwise the lookup continues with -307 and the defaults.
               if(!levelStyle.isFlagBit4()) {
                  return Math.min(levelStyle.getIndentStart(), levelStyle.getIndentEnd());
               }
            } else if(hasIntValueB) {
               return 0.0F;
            }
         }

         if(styleRef == Integer.MIN_VALUE) {
            // With no -327 and no style reference, the kind's default for -327 is decoded the same
            // way as a direct value.
            return (SprmUtil.getDefault(-327, this.kind) >> 1) / 100.0F;
         } else {
            // fall back to the referenced style
            short[] data = this.getData(styleRef);
            if(data != null && !EditorHelper.isGroupF(this.kind) && SprmUtil.contains(sprmData, -312)) {
               int overrideValue = SprmUtil.getValue(sprmData, -312);
               if(overrideValue != Integer.MIN_VALUE) {
                  data = SprmUtil.replaceValue((short[])data.clone(), -312, overrideValue);
               }
            }

            // Each referenced style is resolved through getMeasure again, so the chain ends at the
            // first level with -327, a list indent, or no -307.
            return this.getMeasure(new AttributeSet2(data));
         }
      }
   }

	@Override
	public int getDirection(CellRef cl) {
      return this.getDirectionOf(cl.getAttributes(this.source));
   }

}
