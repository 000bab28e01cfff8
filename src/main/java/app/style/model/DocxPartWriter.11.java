package app.style.model;

import app.doc.model.CellRef;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.SprmUtil;
import app.format2.IntList;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;

/**
 * Writes paragraph formatting as OOXML elements. Point values are converted to twips and character
 * or line counts to hundredths.
 */
public class DocxPartWriter
    extends DocumentContext {

  /**
   * One point is 20 twips, so 12 pt becomes 240.
   */
  static final float TWIPS_PER_POINT = (float) 20.0;
  private CellRef baseAttributes;
  // when set, the character and line counts are written in place of twips
  private boolean keepUnitValues;
  private float defaultFontSize = (float) 10.5;
  public int currentIndex;
  private IntList numIdMap;
  private Hashtable attrCache;
  private Vector pendingList;
  private IntList charStyleSet;
  private IntList fieldRangeTypes;
  private IntList styleIndexList;
  public boolean adjustTextAlignment;
  private CellAttr defaultParaFormat;
  private boolean frameSuppressed;
  private Vector auxList;
  private int auxCount;
  private long auxValue;

  /**
   * Fills a paragraph properties element from a paragraph's attributes. Each child is written only
   * when its attribute is present, in the order of the checks below. Any exception is logged and
   * swallowed, so children already added stay in the element.
   */
  private void fillParagraphProperties(Element paragraphProperties,
                                       CellRef paragraph,
                                       boolean outsideStyle) {

    try {
      short[] sprmArrays = paragraph.getAttrs(document);

      // Each on/off property is written only when its attribute is present. A bare element means
      // on, so val "0" is added only when the property is off.
      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     256)) {
        Element v = addChild(paragraphProperties,"keepNext");
        if (!attrManager.isKeepNext(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     128)) {
        Element v = addChild(paragraphProperties,"keepLines");
        if (!attrManager.isKeepLines(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }

      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     512)) {
        Element v = addChild(paragraphProperties,"pageBreakBefore");
        if (!attrManager.isPageBreakBefore(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }

      // Inside a paragraph, frame properties come from the extra attributes. Outside a style they
      // come only from defaultParaFormat, unless frameSuppressed is set. When defaultParaFormat is
      // set it is used in both cases.
      if ( (!outsideStyle && (SprmUtil.contains(paragraph.getExtraAttrs(), 32654)))
          || (outsideStyle && !frameSuppressed
              &&
              defaultParaFormat != null)) {
        CellAttr cellAttr;
        if (defaultParaFormat != null) {
          cellAttr = defaultParaFormat;
        }
        else {
          cellAttr = ( (AttrStyleManager) attrManager).getWrappedArray(paragraph);
        }
        if (cellAttr != null) {
          addFrameProperties(paragraphProperties, cellAttr);
        }
      }
      else if (SprmUtil.contains(baseAttributes.getExtraAttrs(), 32654)) {
        CellAttr cellAttr = ( (AttrStyleManager) attrManager) .getWrappedArray(
            baseAttributes);

        if (cellAttr != null) {
          Element framePr = addChild(paragraphProperties,"framePr");
          setAttribute(framePr,"w", "0");
          setAttribute(framePr,"hRule", "auto");
          setAttribute(framePr,"wrap", "auto");
          setAttribute(framePr,"vAnchor", ColorNames.FRAME_ANCHORS[0]);
          setAttribute(framePr,"hAnchor", ColorNames.FRAME_ANCHORS[2]);
          setAttribute(framePr,"xAlign", ColorNames.FRAME_X_ALIGNS[0]);
          setAttribute(framePr,"yAlign", "inline");
        }
      }

      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     64)) {
        Element v = addChild(paragraphProperties,"widowControl");
        if (!attrManager.isWidowControl(paragraph)) {
          setAttribute(v,"val", "0");
        }

      }

      boolean hasNumberingProperties = false;
      if (SprmUtil.contains(sprmArrays, -10) ||
          SprmUtil.contains(sprmArrays, -54) ||
          (SprmUtil.contains(sprmArrays, -312) &&
           attrManager.isListRemoved(
               sprmArrays) && !attrManager.hasNoList(baseAttributes))) {
        int listInfoIndex = attrManager.getListIndex(paragraph);
        if (listInfoIndex >= 0 && objectTable.getObject(52, listInfoIndex) !=
            null &&
            ! (attrManager.isListRemoved(sprmArrays))) {
          hasNumberingProperties = true;
          int ilvl = attrManager.getListLevel(sprmArrays);
          // OOXML numbering has nine levels, 0 to 8, so any other level falls back to 0.
          if (ilvl < 0 || ilvl > 8) {
            ilvl = 0;
          }

          Element numPr = addChild(paragraphProperties,"numPr");
          Element v = addChild(numPr,"ilvl");
          setAttribute(v,"val", Integer.toString(ilvl));

          // numId values are assigned in first-seen order of list indexes and written 1-based. For
          // example, list indexes 7, 3, 7 give numIds 1, 2, 1. The map is recreated whenever
          // currentIndex is 0, so resetting currentIndex to 0 starts a new numbering table.
          int numId = currentIndex;
          if (currentIndex == 0) {
            numIdMap = new IntList();
          }
          int suchId = numIdMap.indexOf(listInfoIndex);
          if (suchId == -1) {
            numIdMap.add(listInfoIndex);
            numId = currentIndex;
            currentIndex++;
          }
          else {
            numId = suchId;
          }
          v = addChild(numPr,"numId");
          setAttribute(v,"val",
                        Integer.toString(numId + 1));

        }
        else if (!attrManager.hasNoList(baseAttributes)) {
          listInfoIndex = attrManager.getListIndex(baseAttributes);
          if (listInfoIndex >= 0 && objectTable.getObject(52, listInfoIndex)
              !=
              null) {
            hasNumberingProperties = true;
            Element numPr = addChild(paragraphProperties,"numPr");
            Element v = addChild(numPr,"ilvl");
            setAttribute(v,"val", "0");

            v = addChild(numPr,"numId");
            setAttribute(v,"val", "0");
          }
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     1024)) {
        Element v = addChild(paragraphProperties,"suppressLineNumbers");
        if (!attrManager.isLineNumberSuppressed(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }

      short[] borderSprmArrays = attrManager.getBorderAttrs(paragraph);
      boolean useOneBorder = attrManager.hasSharedBorders(borderSprmArrays);
      boolean addParagraphBorders = false;
      Element topBorder = null;
      Element leftBorder = null;
      Element bottomBorder = null;
      Element rightBorder = null;
      Element betweenBorder = null;

      // Each side has its own attribute. Elements are built first and attached later so the order
      // inside pBdr stays fixed.
      if (SprmUtil.contains(sprmArrays, 47)) {
        addParagraphBorders = true;
        topBorder = createElement("top");

        writeBorder(topBorder,
                          attrManager.getTopBorder(paragraph),
                          attrManager.getTopBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          false, false, true);
      }
      if (SprmUtil.contains(sprmArrays, 49)) {
        addParagraphBorders = true;
        leftBorder = createElement("left");
        writeBorder(leftBorder,
                          attrManager.getLeftBorder(paragraph),
                          attrManager.getLeftBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          false, false, true);
      }
      if (SprmUtil.contains(sprmArrays, 48)) {
        addParagraphBorders = true;
        bottomBorder = createElement("bottom");
        writeBorder(bottomBorder,
                          attrManager.getBottomBorder(paragraph),
                          attrManager.getBottomBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          true, false, true);
      }
      if (SprmUtil.contains(sprmArrays, 50)) {
        addParagraphBorders = true;
        rightBorder = createElement("right");
        writeBorder(rightBorder,
                          attrManager.getRightBorder(paragraph),
                          attrManager.getRightBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          true, false, true);
      }
      if (SprmUtil.contains(sprmArrays, 153)) {
        addParagraphBorders = true;
        betweenBorder = createElement("between");
        writeBorder(betweenBorder,
                          attrManager.getBetweenBorder(paragraph),
                          attrManager.getBetweenBorderSpace(borderSprmArrays, true),
                          false, false, false,
                          false, true);
      }
      // Attribute 151 applies to all four sides. It is used only when no single-side attribute was
      // present.
      if (!addParagraphBorders && SprmUtil.contains(sprmArrays,
          151)) {
        addParagraphBorders = true;

        topBorder = createElement("top");
        writeBorder(topBorder,
                          attrManager.getTopBorder(paragraph),
                          attrManager.getTopBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          false, false, true);

        leftBorder = createElement("left");
        writeBorder(leftBorder,
                          attrManager.getLeftBorder(paragraph),
                          attrManager.getLeftBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          false, false, true);

        bottomBorder = createElement("bottom");
        writeBorder(bottomBorder,
                          attrManager.getBottomBorder(paragraph),
                          attrManager.getBottomBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          true, false, true);

        rightBorder = createElement("right");
        writeBorder(rightBorder,
                          attrManager.getRightBorder(paragraph),
                          attrManager.getRightBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          true, false, true);
      }

      // Children are appended in the order top, left, bottom, right, between, no matter which
      // attributes were found.
      if (addParagraphBorders) {
        Element pBdr = addChild(paragraphProperties,"pBdr");
        if (topBorder != null) {
          pBdr.add(topBorder);
        }
        if (leftBorder != null) {
          pBdr.add(leftBorder);
        }
        if (bottomBorder != null) {
          pBdr.add(bottomBorder);
        }
        if (rightBorder != null) {
          pBdr.add(rightBorder);
        }
        if (betweenBorder != null) {
          pBdr.add(betweenBorder);
        }
      }

      if (SprmUtil.contains(sprmArrays, 154)) {
        writeShading(paragraphProperties, attrManager.getShading(paragraph));
      }

      writeTabs(paragraphProperties,paragraph);

      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     2048)) {

        Element v = addChild(paragraphProperties,"suppressAutoHyphens");
        if (!attrManager.isAutoHyphenSuppressed(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     64)) {
        Element v = addChild(paragraphProperties,"kinsoku");
        if (!attrManager.isKinsoku(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }
      // The check here is inverted compared with the other toggles: val "0" is written when word
      // wrap is off.
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     128)) {
        Element v = addChild(paragraphProperties,"wordWrap");
        if (attrManager.isWordWrapOff(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     256)) {
        Element v = addChild(paragraphProperties,"overflowPunct");
        if (!attrManager.isOverflowPunct(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     512)) {
        Element v = addChild(paragraphProperties,"topLinePunct");
        if (!attrManager.isTopLinePunct(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     1024)) {
        Element v = addChild(paragraphProperties,"autoSpaceDE");
        if (!attrManager.isAutoSpaceDE(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     2048)) {
        Element v = addChild(paragraphProperties,"autoSpaceDN");
        if (!attrManager.isAutoSpaceDN(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }

      if (SprmUtil.contains(sprmArrays, -8)) {
        Element v = addChild(paragraphProperties,"bidi");
        if (attrManager.getDirection(paragraph) != 1) {
          setAttribute(v,"val", "0");
        }
      }

      if (SprmUtil.hasFlag(sprmArrays,
                                     -320,
                                     16)) {
        Element v = addChild(paragraphProperties,"adjustRightInd");
        if (!attrManager.isAdjustRightInd(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -320,
                                     32)) {
        Element v = addChild(paragraphProperties,"snapToGrid");
        if (!attrManager.isSnapToGrid(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }

      boolean hasSpacing = false;
      String before = null;
      String after = null;
      String beforeLines = null;
      String afterLines = null;
      String beforeAutospacing = null;
      String afterAutospacing = null;
      String line = null;
      String lineRule = null;

      if (SprmUtil.contains(sprmArrays,
                                    -324)) {
        hasSpacing = true;
        float beforeSpacing = attrManager.getSpacingBefore(paragraph);

        // Negative spacing is written as 0.
        if (beforeSpacing < 0.0f) {
          beforeSpacing = 0.0f;

        }
        // Spacing in lines is written in hundredths of a line, so 1.5 lines gives "150". The twip
        // value is lines times getFontSize() times 20, so 1 line at 10.5 pt gives 210.
        if (attrManager.isSpacingBeforeInLines(paragraph)) {
          //lines
          beforeLines = Integer.toString( (int) (beforeSpacing * 100));
          if (keepUnitValues) {
            before = beforeLines;
          }
          else {
            before = Integer.toString(Math.round(beforeSpacing *
                                                 getFontSize() * TWIPS_PER_POINT));
          }

        }
        else {
          // Points are truncated, not rounded, so 10.06 pt becomes 201 twips.
          before = Integer.toString( (int) (beforeSpacing *
                                            TWIPS_PER_POINT));
          // In OOXML a beforeLines value takes precedence over before. When the paragraph uses
          // points but the base uses lines, "0" is written so the inherited line value does not
          // replace the point value.
          if (attrManager.isSpacingBeforeInLines(baseAttributes)) {
            beforeLines = "0";
          }
        }
      }

      if (SprmUtil.contains(sprmArrays,
                                    -323)) {
        hasSpacing = true;
        float afterSpacing = attrManager.getSpacingAfter(paragraph);
        if (afterSpacing < 0.0f) {
          afterSpacing = 0.0f;
        }

        if (attrManager.isSpacingAfterInLines(paragraph)) {
          //lines
          afterLines = Integer.toString( (int) (afterSpacing * 100));
          if (keepUnitValues) {
            after = afterLines;
          }
          else {
            after = Integer.toString(Math.round(afterSpacing *
                                                getFontSize() * TWIPS_PER_POINT));
          }
        }
        else {
          after = Integer.toString( (int) (afterSpacing * TWIPS_PER_POINT));

          // Same rule as for the spacing before: a zero afterLines keeps the inherited line value
          // from overriding the point value.
          if (attrManager.isSpacingAfterInLines(baseAttributes)) {
            afterLines = "0";
          }
        }

      }
      if (SprmUtil.contains(sprmArrays,
                                    -309)) {
        hasSpacing = true;
        if (attrManager.isBeforeAutoSpacing(paragraph)) {
           beforeAutospacing = "1";
         }
         else {
           beforeAutospacing = "0";
         }

      }
      if (SprmUtil.contains(sprmArrays,
                                    -308)) {
        hasSpacing = true;
        if (attrManager.isAfterAutoSpacing(paragraph)) {
           afterAutospacing = "1";
         }
         else {
           afterAutospacing = "0";
         }
      }

      if (SprmUtil.contains(sprmArrays, -322) ||
          SprmUtil.contains(sprmArrays, -321)) {
        hasSpacing = true;
        int lineSpacingRule = attrManager.getLineSpacingRule(paragraph);
        float lineSpacing = attrManager.getLineSpacingValue(paragraph);
        // With lineRule auto, line is in 240ths of a line: 240 is single, 360 one and a half, 480
        // double.
        if (lineSpacingRule == 1) { //one and a half
          lineRule = "auto";
          line = "360";
        }
        else if (lineSpacingRule == 2) { //two
          lineRule = "auto";
          line = "480";
        }
        else if (lineSpacingRule == 3) { //at least
          // For atLeast and exact, line is a point value times 20, truncated.
          lineRule = "atLeast";
          line = Integer.toString( (int) (lineSpacing * 20));
        }
        else if (lineSpacingRule == 4) { //at exact
          lineRule = "exact";
          line = Integer.toString( (int) (lineSpacing * 20));
        }
        else if (lineSpacingRule == 5) {
            lineRule = "auto";
            line = Integer.toString( Math.round(lineSpacing *
                (float) 240.0));
          }
        else { //single
          lineRule = "auto";
          line = "240";
        }
      }
      if (hasSpacing) {
        Element spacing = addChild(paragraphProperties,"spacing");
        if (beforeLines != null) {
          setAttribute(spacing,"beforeLines", beforeLines);
        }
        if (before != null) {
          setAttribute(spacing,"before", before);
        }
        if (beforeAutospacing != null) {
          setAttribute(spacing,"beforeAutospacing", beforeAutospacing);
        }

        if (afterLines != null) {
          setAttribute(spacing,"afterLines", afterLines);
        }
        if (after != null) {
          setAttribute(spacing,"after", after);
        }
        if (afterAutospacing != null) {
          setAttribute(spacing,"afterAutospacing", afterAutospacing);
        }

        if (line != null) {
          setAttribute(spacing,"line", line);
        }
        if (lineRule != null) {
          setAttribute(spacing,"lineRule", lineRule);
        }

      }

      boolean hasIndentation = false;
      String leftIndentation = null;
      String leftIndentationChars = null;
      String rightIndentation = null;
      String rightIndentationChars = null;
      String firstLineIndentation = null;
      String firstLineIndentationChars = null;
      String hangingIndentation = null;
      String hangingIndentationChars = null;

      // right indentation
      if (SprmUtil.contains(sprmArrays,
                                    -326)) {
        hasIndentation = true;
        float rightIndent = attrManager.getRightIndent(paragraph);
        // Character-based indents are written in hundredths of a character. The twip fallback
        // multiplies the character count by getLineSpacing() and 20.
        if (attrManager.isRightIndentInChars(paragraph)) {
          rightIndentationChars = Integer.toString( (int) (rightIndent * 100));
          if (keepUnitValues) {
            rightIndentation = rightIndentationChars;
          }
          else {
            rightIndentation = Integer.toString(Math.round(rightIndent *
                                                        getLineSpacing() *
                                                        TWIPS_PER_POINT));
          }
        }
        else {
          rightIndentation = Integer.toString( (int) (rightIndent *
                                                      TWIPS_PER_POINT));
          // A zero rightChars stops the base's character-based right indent from taking precedence
          // over the point value.
          if (attrManager.isRightIndentInChars(baseAttributes)) {
            rightIndentationChars = "0";
          }
        }
      }
      boolean hasFirstLineIndent = false;
      boolean firstLineIndentInChars = false;
      float firstLineIndent = 0.0f;
      // left indentation
      if (SprmUtil.contains(sprmArrays,
                                    -327)) {
        hasFirstLineIndent = true;
        firstLineIndentInChars = attrManager.isLeftIndentInChars(paragraph);
        firstLineIndent = attrManager.getLeftIndent(paragraph);
      }

      if (SprmUtil.contains(sprmArrays,
                                    -325)) {
        hasIndentation = true;
        boolean hangingIndentInChars = attrManager.isFirstIndentInChars(paragraph);
        float hangingIndent = attrManager.getFirstIndent(paragraph);
        // Type 2 is a hanging indent. The left value written is the stored left indent plus the
        // hanging amount. For example, left 18 pt and hanging 18 pt give left "720" and hanging
        // "360".
        if (attrManager.getFirstIndentType(paragraph) == 2) { //hanging
          if (hangingIndentInChars) {
            int hangingIndentChars = (int) (hangingIndent * 100);
            hangingIndentationChars = Integer.toString(hangingIndentChars);

            int hangingValue;
            if (keepUnitValues) {
              hangingValue = hangingIndentChars;
            }
            else {
              // In character mode with keepUnitValues, hangingValue stays in hundredths of a
              // character. It is added to the left value in the same unit.
              hangingValue = (int) (hangingIndent * getSpaceBefore() * TWIPS_PER_POINT);
            }
            hangingIndentation = Integer.toString(hangingValue);
            if (hasFirstLineIndent) {
              if (firstLineIndentInChars) {
                int firsthangingIndentationChars = (int) (firstLineIndent * 100);
                leftIndentationChars = Integer.toString(firsthangingIndentationChars);
                if (keepUnitValues) {
                  leftIndentation = Integer.toString(firsthangingIndentationChars + hangingValue);
                }
                else {
                  leftIndentation = Integer.toString(Math.round(firstLineIndent * getLineSpacing() * TWIPS_PER_POINT) + hangingValue);
                }

              }
              else {
                leftIndentation = Integer.toString( (int) (firstLineIndent * TWIPS_PER_POINT) + hangingValue);
                if (attrManager.isLeftIndentInChars(baseAttributes)) {
                  leftIndentationChars = "0";
                }

              }
            }
            else {
              leftIndentation = Integer.toString(hangingValue);
              if (attrManager.isLeftIndentInChars(baseAttributes)) {
                leftIndentationChars = "0";
              }

            }

          }
          else {
            int hangingIndentationValue = (int) (hangingIndent * TWIPS_PER_POINT);
            hangingIndentation = Integer.toString(hangingIndentationValue);
            if (attrManager.isFirstIndentInChars(baseAttributes)) {
              firstLineIndentationChars = "0";
            }
            if (hasFirstLineIndent) {
              if (firstLineIndentInChars) {
                int firsthangingIndentationChars = (int) (firstLineIndent * 100);
                leftIndentationChars = Integer.toString(firsthangingIndentationChars);
                if (keepUnitValues) {
                  leftIndentation = Integer.toString(firsthangingIndentationChars + hangingIndentationValue);
                }
                else {
                  leftIndentation = Integer.toString(Math.round(firstLineIndent * getLineSpacing() * TWIPS_PER_POINT) + hangingIndentationValue);
                }
              }

              else {
                leftIndentation = Integer.toString( (int) (firstLineIndent * TWIPS_PER_POINT) + hangingIndentationValue);
                if (attrManager.isLeftIndentInChars(baseAttributes)) {
                  leftIndentationChars = "0";
                }

              }
            }
            else if (hasNumberingProperties) {
              // A numbered paragraph without its own left indent takes its resolved left indent
              // from the attribute manager rather than from the base attributes.
              int firstLineIndentationValue = (int) (attrManager.getLeftIndent(paragraph) * TWIPS_PER_POINT);

              leftIndentation =
                  Integer.toString(firstLineIndentationValue + hangingIndentationValue);

              if (attrManager.isLeftIndentInChars(baseAttributes)) {
                leftIndentationChars = "0";
              }
            }
            else if (! (attrManager.isLeftIndentInChars(baseAttributes))) {
              int firstLineIndentationValue = (int) (attrManager.getLeftIndent(baseAttributes) *
                                                     TWIPS_PER_POINT);
              leftIndentation =
                  Integer.toString(firstLineIndentationValue + hangingIndentationValue);
            }
            else {
              float baseAttributesValue = attrManager.getLeftIndent(baseAttributes);
              if (keepUnitValues) {
                int firstLineIndentationValue = (int) (baseAttributesValue * 100);
                leftIndentation =
                    Integer.toString(firstLineIndentationValue + hangingIndentationValue);
              }
              else {
                int firstLineIndentationValueOld = Math.round(baseAttributesValue *
                    getLineSpacing() * TWIPS_PER_POINT);
                leftIndentation =
                    Integer.toString(firstLineIndentationValueOld + hangingIndentationValue);
              }

            }
          }

        }
        else { // first line
            if (hasFirstLineIndent) {
              if (firstLineIndentInChars) {
                leftIndentationChars = Integer.toString( (int) (
                    firstLineIndent * 100));
                if (keepUnitValues) {
                  leftIndentation = leftIndentationChars;
                }
                else {
                  leftIndentation = Integer.toString(Math.round(
                      firstLineIndent * getLineSpacing() * TWIPS_PER_POINT));
                }
              }
              else {
                leftIndentation = Integer.toString( (int) (
                    firstLineIndent * TWIPS_PER_POINT));
                if (attrManager.isLeftIndentInChars(baseAttributes)) {
                  leftIndentationChars = "0";
                }
              }
            }
            else if (hasNumberingProperties) {
              leftIndentation = Integer.toString( (int) (
                  attrManager.getLeftIndent(paragraph) * TWIPS_PER_POINT));
              if (attrManager.isLeftIndentInChars(baseAttributes)) {
                leftIndentationChars = "0";
              }
            }
            else if (attrManager.getFirstIndentType(baseAttributes) == 2) {

              float baseAttributesValue = attrManager.getLeftIndent(baseAttributes);
              if (attrManager.isLeftIndentInChars(baseAttributes)) {
                if (keepUnitValues) {
                  leftIndentation = Integer.toString( (int) (
                      baseAttributesValue * 100));

                }
                else {
                  leftIndentation = Integer.toString(Math.round(
                      baseAttributesValue * getLineSpacing() * TWIPS_PER_POINT));
                }
              }
              else {
                leftIndentation = Integer.toString( (int) (
                    baseAttributesValue * TWIPS_PER_POINT));
              }

            }

            if (hangingIndentInChars) {
              firstLineIndentationChars = Integer.toString( (int) (
                  hangingIndent * 100));
              if (keepUnitValues) {
                firstLineIndentation = firstLineIndentationChars;
              }
              else {
                firstLineIndentation = Integer.toString(Math.round(
                    hangingIndent * getSpaceBefore() * TWIPS_PER_POINT));
              }

            }
            else {
              firstLineIndentation = Integer.toString( (int) (
                  hangingIndent * TWIPS_PER_POINT));
              if (attrManager.isFirstIndentInChars(baseAttributes)) {
                firstLineIndentationChars = "0";
              }
            }

          }

      }
      else { // no first-line indentation attribute
          if (hasFirstLineIndent) {
            hasIndentation = true;
            if (firstLineIndentInChars) {
              leftIndentationChars = Integer.toString( (int) (
                  firstLineIndent * 100));
              if (keepUnitValues) {
                leftIndentation = leftIndentationChars;
              }
              else {
                leftIndentation = Integer.toString(Math.round(
                    firstLineIndent * getLineSpacing() * TWIPS_PER_POINT));
              }
            }
            else {
              // There is no hanging attribute here, but a point-based hanging indent on the
              // paragraph is still folded into left. This happens only when the paragraph is
              // numbered or the base first indent is not in characters.
              if ( (hasNumberingProperties || !attrManager.isFirstIndentInChars(baseAttributes)) &&
                   attrManager.getFirstIndentType(
                  paragraph) == 2) {
                firstLineIndent += attrManager.getFirstIndent(paragraph);
              }
              leftIndentation = Integer.toString( (int) (firstLineIndent * TWIPS_PER_POINT));
              if (attrManager.isLeftIndentInChars(baseAttributes)) {
                leftIndentationChars = "0";

              }
            }
          }
          else if (hasNumberingProperties) {
            // A numbered paragraph with no indentation attributes still gets zero character values
            // wherever the base attributes measure in characters, so the inherited character-based
            // indents are not carried over.
            if (attrManager.isLeftIndentInChars(baseAttributes)) {
              hasIndentation = true;
              leftIndentationChars = "0";

            }
            if (attrManager.isFirstIndentInChars(baseAttributes)) {
              hasIndentation = true;
              firstLineIndentationChars = "0";

            }
          }
      }

      if (hasIndentation) {
        Element ind = addChild(paragraphProperties,"ind");
        if (leftIndentationChars != null) {
          setAttribute(ind,"leftChars",leftIndentationChars);
        }
        if (leftIndentation != null) {
          setAttribute(ind,"left",leftIndentation);
        }
        if (rightIndentationChars != null) {
          setAttribute(ind,"rightChars",rightIndentationChars);
        }
        if (rightIndentation != null) {
          setAttribute(ind,"right",rightIndentation);
        }
        // OOXML allows either hanging or firstLine, not both. The hanging values win when both
        // were computed.
        if (hangingIndentationChars != null) {
          setAttribute(ind,"hangingChars",hangingIndentationChars);
        }
        else if (firstLineIndentationChars != null) {
          setAttribute(ind,"firstLineChars",firstLineIndentationChars);
        }
        if (hangingIndentation != null) {
          setAttribute(ind,"hanging",hangingIndentation);
        }
        else if (firstLineIndentation != null) {
          setAttribute(ind,"firstLine",firstLineIndentation);
        }

      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -320,
                                     8)) {
        Element v = addChild(paragraphProperties,"contextualSpacing");
        if (!attrManager.isContextualSpacing(paragraph)) {
          setAttribute(v,"val", "0");
        }
      }
      // Justification outside 0 to 4 is skipped. For right-to-left paragraphs, indexes 0 and 2 are
      // swapped before the table lookup.
      if (SprmUtil.contains(sprmArrays,
                                    -329)) {
        int alignment = attrManager.getJustification(paragraph);
        if (alignment >= 0 && alignment <= 4) {
        	if (attrManager.getDirection(paragraph)==1) {
        		if (alignment==0) { 
	        		alignment = 2;
	        	} else if (alignment==2) {
	        		alignment = 0;
	        	}
	        }	
          setAttribute(addChild(paragraphProperties,"jc"), "val", ColorNames.JUSTIFICATIONS[alignment]);
        }
      }
      if (SprmUtil.contains(sprmArrays,
                                    -362)) {
        int direction = attrManager.getTextDirection(paragraph);
        // Directions 1 to 4 go through the table and 7 is written as "tbLrV". Any other value
        // writes no element.
        if (direction > 0 && direction < 5) {
          setAttribute(addChild(paragraphProperties,"textDirection"),"val",ColorNames.TEXT_DIRECTIONS[direction]);

        }
        else if (direction == 7) {
          setAttribute(addChild(paragraphProperties,"textDirection"),"val","tbLrV");

        }
      }

      // When adjustTextAlignment is set, a text alignment of 1 is always written as
      // TEXT_ALIGNMENTS[2], even without the text alignment attribute.
      if (adjustTextAlignment && attrManager.getTextAlignment(paragraph)==1) {
        setAttribute(addChild(paragraphProperties,"textAlignment"),"val",ColorNames.TEXT_ALIGNMENTS[2]);
      }	
      else if (SprmUtil.contains(sprmArrays,
                                    -317)) {
        int textAlignment = attrManager.getTextAlignment(paragraph);
        if (textAlignment >= 0 && textAlignment <= 4) {
             setAttribute(addChild(paragraphProperties,"textAlignment"),"val",ColorNames.TEXT_ALIGNMENTS[textAlignment]);

        }
      }
      if (SprmUtil.contains(sprmArrays,
                                    -328)) {
        Element v = addChild(paragraphProperties,"outlineLvl");
        int outlineLevel = attrManager.getOutlineLevel(paragraph);
        // Stored outline levels 1 to 9 become OOXML 0 to 8. Anything else is written as 9, meaning
        // body text.
        if (outlineLevel >= 1 && outlineLevel <= 9) {
          setAttribute(v,"val", Integer.toString(outlineLevel - 1));
        }
        else {
          setAttribute(v,"val", "9");
        }
      }
    }
    catch (Exception e) {
      ObjectLayouter.logException(e);
    }
  }

  /**
   * Writes a framePr element from frame data. Lengths are points times 20, truncated.
   */
  private void addFrameProperties(Element paragraphProperties,CellAttr data) {
    int value;
    Element framePr = addChild(paragraphProperties,"framePr");
    // Width type 0 writes w "0".
    if (data.getWidthType() == 0) {
      setAttribute(framePr,"w", "0");
    }
    else {
      setAttribute(framePr,"w",Integer.toString(
                      (int) (data.getWidth() * TWIPS_PER_POINT)));
    }
    int rule = data.getHeightRule();
    if (rule == 0) {
      setAttribute(framePr,"hRule", "auto");
    }
    else if (rule == 1) {
      setAttribute(framePr,"h", Integer.toString(
                      (int) (data.getHeight() * TWIPS_PER_POINT)));
    }
    else {
      setAttribute(framePr,"hRule", "exact");
      setAttribute(framePr,"h",Integer.toString(
                      (int) (data.getHeight() * TWIPS_PER_POINT)));
    }
    float spacePoints = data.getHorizontalSpace();
    // Horizontal and vertical spacing are written only when greater than 0.
    if (spacePoints > 0) {
      setAttribute(framePr,"hSpace",Integer.toString(
                      (int) (spacePoints * TWIPS_PER_POINT)));
    }
    spacePoints = data.getVerticalSpace();
    if (spacePoints > 0) {
      setAttribute(framePr,"vSpace",
                      Integer.toString(
                          (int) (spacePoints * TWIPS_PER_POINT)));
    }
    int wrap = data.getWrapType();
    if (wrap == 0) {
      setAttribute(framePr,"wrap", "notBeside");
    }
    else {
      setAttribute(framePr,"wrap", "around");
    }
    // Anchors outside 0 to 2 fall back to index 2 of the anchor table.
    value = data.getVerticalAnchor();
    if (value < 0 || value > 2) {
      value = 2;

    }
    setAttribute(framePr,"vAnchor", ColorNames.FRAME_ANCHORS[
            value]);

    value = data.getHorizontalAnchor();
    if (value < 0 || value > 2) {
      value = 2;
    }
    setAttribute(framePr,"hAnchor", ColorNames.FRAME_ANCHORS[
            value]);
    value = data.getX();
    // The five values from Integer.MAX_VALUE - 5 to Integer.MAX_VALUE - 1 select an alignment:
    // MAX_VALUE - 1 gives index 0 and MAX_VALUE - 5 gives index 4. Other values become a position
    // of value / 5 + 1, so 100 gives "21".
    if (value >= Integer.MAX_VALUE - 5 && value < Integer.MAX_VALUE) {
      setAttribute(framePr,"xAlign", ColorNames.FRAME_X_ALIGNS[
                      Integer.MAX_VALUE - 1 - value]);
    }
    else {
      setAttribute(framePr,"x", Integer.toString((value / 5) + 1));
    }
    value = data.getY();
    // Same encoding as x, using the vertical alignment table.
    if (value >= Integer.MAX_VALUE - 5 && value < Integer.MAX_VALUE) {
      setAttribute(framePr,"yAlign", ColorNames.FRAME_Y_ALIGNS[
                      Integer.MAX_VALUE - 1 - value]);

    }
    else {
      setAttribute(framePr,"y", Integer.toString((value / 5) + 1));
    }
    // anchorLock is always written, as "1" or "0".
    if (data.isAnchorLocked()) {
      setAttribute(framePr,"anchorLock", "1");
    }
    else {
      setAttribute(framePr,"anchorLock", "0");
    }
  }

}
