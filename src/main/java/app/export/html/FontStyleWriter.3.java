package app.export.html;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.milato.Element;
import org.milato.tree.DefaultIValue;
import app.attrs.AttributeSet2;
import app.format2.IntList;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.drawing.reader.ObjectLayouter;
import doc.api.CellRef;
import tools.common.text.constants.DefaultValues;
import tools.common.text.constants.EncodingConstants;

public class FontStyleWriter
{
  private AttrStyleManager propertyReader;
  protected float fontScale;
  protected float baseHeight;
  protected CellRef baseRange;
  protected AttributeSet2 byteWriter = new AttributeSet2(DefaultValues.DEFAULT);
  protected boolean baselineAlign;
  protected int depth;
  protected DefaultIValue attributes = new DefaultIValue();
  protected CellRef baseCell;
  protected int borderIndex;
  private WpDocument document;
  private IntList attrBuffer = new IntList();
  protected CellAttr frame;
  protected boolean autoColor;
  protected CharsetEncoder encoder = Charset.forName(EncodingConstants.DEFAULT_CHARSET).newEncoder();
  private String baseName;

  private void writeFrameStyle(CellRef paramCellRef, DefaultIValue paramDefaultIValue, boolean paramBoolean1, boolean paramBoolean2, String paramString)
  {
    // A frame is written in two cases: when not in the second mode and the cell carries sprm 32654
    // itself, or when in the second mode with autoColor off and a frame field set. Otherwise it
    // falls through to the placeholder frame of baseRange below.
    if (((!paramBoolean2) && (SprmUtil.hasSprm(paramCellRef.getOwnSprms(), 32654))) || ((paramBoolean2) && (!this.autoColor) && (this.frame != null)))
    {
      // The frame field wins over the cell's own attributes, so in the first case a set frame is
      // used even though the cell's sprm triggered the branch.
      CellAttr localCellAttr = this.frame != null ? this.frame : this.propertyReader.getWrappedArray(paramCellRef);
      // A null attribute object writes nothing at all, not even the mso-element marker.
      if (localCellAttr != null)
      {
        paramDefaultIValue.addAttribute("mso-element", "frame" + paramString);
        // Width rule 0 means no fixed width and is written as 0pt; any other rule writes the
        // stored width.
        if (localCellAttr.getWidthRule() == 0)
          paramDefaultIValue.addAttribute("mso-element-frame-width", "0pt" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-frame-width", localCellAttr.getWidth() + "pt" + paramString);
        // Height rule 0 writes 0pt, 1 writes the height alone, and any other rule writes the
        // height and adds mso-height-rule exactly.
        int i = localCellAttr.getHeightRule();
        if (i == 0)
          paramDefaultIValue.addAttribute("mso-element-frame-height", "0pt" + paramString);
        else if (i == 1)
          paramDefaultIValue.addAttribute("mso-element-frame-height", localCellAttr.getHeight() + "pt" + paramString);
        else
        {
          paramDefaultIValue.addAttribute("mso-element-frame-height", localCellAttr.getHeight() + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-height-rule", "exactly" + paramString);
        }
        paramDefaultIValue.addAttribute("mso-element-frame-hspace", localCellAttr.getHorizontalSpace() + "pt" + paramString);
        paramDefaultIValue.addAttribute("mso-element-frame-vspace", localCellAttr.getVerticalSpace() + "pt" + paramString);
        if (localCellAttr.getWrapMode() == 0)
          paramDefaultIValue.addAttribute("mso-element-wrap", "no-wrap-beside" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-wrap", "around" + paramString);
        // Anchors fall back to the last keyword for any value outside 0 and 1, so unknown codes
        // become paragraph or column rather than being skipped.
        int j = localCellAttr.getVerticalAnchor();
        if (j == 0)
          paramDefaultIValue.addAttribute("mso-element-anchor-vertical", "margin" + paramString);
        else if (j == 1)
          paramDefaultIValue.addAttribute("mso-element-anchor-vertical", "page" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-anchor-vertical", "paragraph" + paramString);
        int k = localCellAttr.getHorizontalAnchor();
        if (k == 0)
          paramDefaultIValue.addAttribute("mso-element-anchor-horizontal", "margin" + paramString);
        else if (k == 1)
          paramDefaultIValue.addAttribute("mso-element-anchor-horizontal", "page" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-anchor-horizontal", "column" + paramString);
        // Values near Integer.MAX_VALUE are keyword positions, the rest are offsets
        int m = localCellAttr.getLeft();
        // A left value of 2147483646 down to 2147483642 is a keyword position; any other value is
        // an offset in hundredths of a point, rounded by adding 5 before dividing, so 1234 becomes
        // 12.39pt.
        if (m == 2147483646)
          paramDefaultIValue.addAttribute("mso-element-left", "left" + paramString);
        else if (m == 2147483645)
          paramDefaultIValue.addAttribute("mso-element-left", "right" + paramString);
        else if (m == 2147483644)
          paramDefaultIValue.addAttribute("mso-element-left", "center" + paramString);
        else if (m == 2147483643)
          paramDefaultIValue.addAttribute("mso-element-left", "inside" + paramString);
        else if (m == 2147483642)
          paramDefaultIValue.addAttribute("mso-element-left", "outside" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-left", (m + 5) / 100.0F + "pt" + paramString);
        int n = localCellAttr.getTop();
        // Top uses the same keyword range as left, mapped to vertical words; offsets are again
        // hundredths of a point with the same rounding, so 250 becomes 2.55pt.
        if (n == 2147483646)
          paramDefaultIValue.addAttribute("mso-element-top", "top" + paramString);
        else if (n == 2147483645)
          paramDefaultIValue.addAttribute("mso-element-top", "bottom" + paramString);
        else if (n == 2147483644)
          paramDefaultIValue.addAttribute("mso-element-top", "middle" + paramString);
        else if (n == 2147483643)
          paramDefaultIValue.addAttribute("mso-element-top", "inside" + paramString);
        else if (n == 2147483642)
          paramDefaultIValue.addAttribute("mso-element-top", "outside" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-top", (n + 5) / 100.0F + "pt" + paramString);
        if (localCellAttr.isAnchorLocked())
          paramDefaultIValue.addAttribute("mso-element-anchor-lock", "locked" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-anchor-lock", "auto" + paramString);
        // Text direction is written only when the first flag is false; depth codes not listed here
        // add no attribute.
        if (!paramBoolean1)
        {
          int i1 = this.propertyReader.getDepth(paramCellRef);
          if (i1 == 2)
            paramDefaultIValue.addAttribute("mso-rotate", "90" + paramString);
          else if (i1 == 1)
            paramDefaultIValue.addAttribute("layout-flow", "vertical-ideographic" + paramString);
          else if (i1 == 3)
            paramDefaultIValue.addAttribute("mso-rotate", "-90" + paramString);
          else if (i1 == 4)
            paramDefaultIValue.addAttribute("layout-flow", "horizontal-ideographic" + paramString);
          else if (i1 == 7)
            paramDefaultIValue.addAttribute("layout-flow", "vertical" + paramString);
        }
      }
    }
    else if ((SprmUtil.hasSprm(this.baseRange.getOwnSprms(), 32654)) && (this.propertyReader.getWrappedArray(this.baseRange) != null))
    {
      // This placeholder frame is written only when baseRange has sprm 32654 and its frame
      // attributes exist; all positions are fixed defaults.
      paramDefaultIValue.addAttribute("mso-element", "frame" + paramString);
      paramDefaultIValue.addAttribute("mso-element-frame-width", "0pt" + paramString);
      paramDefaultIValue.addAttribute("mso-element-frame-height", "0pt" + paramString);
      paramDefaultIValue.addAttribute("mso-element-wrap", "auto" + paramString);
      paramDefaultIValue.addAttribute("mso-element-anchor-vertical", "margin" + paramString);
      paramDefaultIValue.addAttribute("mso-element-anchor-horizontal", "column" + paramString);
      paramDefaultIValue.addAttribute("mso-element-left", "left" + paramString);
      paramDefaultIValue.addAttribute("mso-element-top", "0pt" + paramString);
    }
  }

  /**
   * Builds the paragraph style attributes for one cell. Every value gets the suffix paramString
   * appended, except vertical-align baseline when baselineAlign is set. Any exception is logged
   * and stops the rest of the attributes, so attributes added before the failure remain.
   */
  protected void writeParagraphStyle(CellRef paramCellRef, DefaultIValue paramDefaultIValue, Element paramElement, long paramLong, String paramString)
  {
    try
    {
      // List attributes are written first so their entries come before the margins in the
      // attribute set.
      writeListAttribute(paramCellRef, paramDefaultIValue, paramElement, paramLong, paramString);
      short[] arrayOfShort = paramCellRef.getSprms(this.document);
      float f5;
      String str1;
      float f3;
      // When the top spacing is auto, the numeric margin-top is not written at all.
      if (this.propertyReader.isReady(paramCellRef))
        paramDefaultIValue.addAttribute("mso-margin-top-alt", "auto" + paramString);
      else
      {
        f5 = this.propertyReader.getSpacing(paramCellRef);
        // Negative spacing is clamped to zero before both the pt and the gd values are built.
        if (f5 < 0.0F)
          f5 = 0.0F;
        str1 = Float.toString(f5);
        if (this.propertyReader.isAutoSpacing(paramCellRef))
        {
          // In auto-spacing mode the value counts lines of 12pt, so 1.5 gives margin-top 18.0pt
          // alongside mso-para-margin-top 1.5gd.
          f3 = f5 * 12.0F;
          paramDefaultIValue.addAttribute("margin-top", Float.toString(f3) + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-para-margin-top", str1 + "gd" + paramString);
        }
        else
        {
          paramDefaultIValue.addAttribute("margin-top", str1 + "pt" + paramString);
        }
      }
      float f2 = this.propertyReader.getMeasureB(paramCellRef);
      str1 = Float.toString(f2);
      if (this.propertyReader.isMeasureFlagged(paramCellRef))
      {
        // A flagged right margin is in character units scaled by the indent width; the raw value
        // is kept as the gd form.
        f3 = f2 * getIndentWidth();
        paramDefaultIValue.addAttribute("margin-right", Float.toString(f3) + "pt" + paramString);
        paramDefaultIValue.addAttribute("mso-para-margin-right", str1 + "gd" + paramString);
      }
      else
      {
        paramDefaultIValue.addAttribute("margin-right", str1 + "pt" + paramString);
      }
      if (this.propertyReader.isStarted(paramCellRef))
        paramDefaultIValue.addAttribute("mso-margin-bottom-alt", "auto" + paramString);
      else
      {
        float f6 = this.propertyReader.getBoldWeight(paramCellRef);
        if (f6 < 0.0F)
          f6 = 0.0F;
        String str5 = Float.toString(f6);
        // The bottom margin follows the same rules as the top: clamped at zero, and 12pt per unit
        // in the line form, so 2.0 gives 24.0pt.
        if (this.propertyReader.isBold(paramCellRef))
        {
          float f7 = f6 * 12.0F;
          paramDefaultIValue.addAttribute("margin-bottom", Float.toString(f7) + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-para-margin-bottom", str5 + "gd" + paramString);
        }
        else
        {
          paramDefaultIValue.addAttribute("margin-bottom", str5 + "pt" + paramString);
        }
      }
      boolean bool3 = this.propertyReader.hasFlagBit(paramCellRef);
      float f1 = this.propertyReader.getMeasure(paramCellRef);
      boolean bool1 = this.propertyReader.isHidden(paramCellRef);
      int k = this.propertyReader.getDirection(paramCellRef);
      float f4 = this.propertyReader.getAbsMeasure(paramCellRef);
      // Direction 2 negates the absolute indent and subtracts it from the left margin, so a
      // hanging indent moves the start left: with f1 = 36 and f4 = 18 this writes margin-left
      // 54.0pt and text-indent -18.0pt.
      if (k == 2)
      {
        f4 = -f4;
        if (bool1)
        {
          // In character mode the indent is a character count, so it is scaled by the content
          // width before it is used as points.
          float f10 = f4 * getContentWidth();
          if (bool3)
          {
            paramDefaultIValue.addAttribute("margin-left", Float.toString(f1 * getIndentWidth() - f10) + "pt" + paramString);
            paramDefaultIValue.addAttribute("mso-para-margin-left", Float.toString(f1) + "gd" + paramString);
          }
          else
          {
            paramDefaultIValue.addAttribute("margin-left", Float.toString(f1 - f10) + "pt" + paramString);
          }
          paramDefaultIValue.addAttribute("text-indent", Float.toString(f10) + "pt" + paramString);
          float f11 = f4;
          paramDefaultIValue.addAttribute("mso-char-indent-count", Float.toString(f11) + paramString);
          paramDefaultIValue.addAttribute("mso-char-indent-size", Float.toString(this.fontScale) + paramString);
        }
        else
        {
          if (bool3)
          {
            paramDefaultIValue.addAttribute("margin-left", Float.toString(f1 * getIndentWidth() - f4) + "pt" + paramString);
            paramDefaultIValue.addAttribute("mso-para-margin-left", Float.toString(f1) + "gd" + paramString);
          }
          else
          {
            paramDefaultIValue.addAttribute("margin-left", Float.toString(f1 - f4) + "pt" + paramString);
          }
          paramDefaultIValue.addAttribute("text-indent", Float.toString(f4) + "pt" + paramString);
          // When baseRange is in character mode but this cell is not, the character indent is
          // reset to zero so that the base value is not inherited.
          if (this.propertyReader.isHidden(this.baseRange))
          {
            paramDefaultIValue.addAttribute("mso-char-indent-count", "0" + paramString);
            paramDefaultIValue.addAttribute("mso-char-indent-size", "0pt" + paramString);
          }
        }
      }
      else
      {
        if (bool3)
        {
          paramDefaultIValue.addAttribute("margin-left", Float.toString(f1 * getIndentWidth()) + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-para-margin-left", Float.toString(f1) + "gd" + paramString);
        }
        else
        {
          paramDefaultIValue.addAttribute("margin-left", Float.toString(f1) + "pt" + paramString);
        }
        if (bool1)
        {
          float f9 = f4 * getContentWidth();
          paramDefaultIValue.addAttribute("text-indent", Float.toString(f9) + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-char-indent-count", Float.toString(f4) + paramString);
          paramDefaultIValue.addAttribute("mso-char-indent-size", Float.toString(this.fontScale) + paramString);
        }
        else
        {
          paramDefaultIValue.addAttribute("text-indent", Float.toString(f4) + "pt" + paramString);
          if (this.propertyReader.isHidden(this.baseRange))
          {
            paramDefaultIValue.addAttribute("mso-char-indent-count", "0" + paramString);
            paramDefaultIValue.addAttribute("mso-char-indent-size", "0pt" + paramString);
          }
        }
      }
      // Each property below is written only when its sprm, or its bit inside a sprm, is present,
      // so values that are only inherited are not repeated.
      if (SprmUtil.hasSprm(arrayOfShort, -329))
      {
        int j = this.propertyReader.getFormatId(paramCellRef);
        if (j == 1)
          paramDefaultIValue.addAttribute("text-align", "center" + paramString);
        else if (j == 2)
          paramDefaultIValue.addAttribute("text-align", "right" + paramString);
        else if (j == 3)
        {
          paramDefaultIValue.addAttribute("text-align", "justify" + paramString);
          paramDefaultIValue.addAttribute("text-justify", "inter-ideograph" + paramString);
        }
        else if (j == 4)
        {
          paramDefaultIValue.addAttribute("text-align", "justify" + paramString);
          paramDefaultIValue.addAttribute("text-justify", "distribute-all-lines" + paramString);
        }
        else
        {
          paramDefaultIValue.addAttribute("text-align", "left" + paramString);
        }
      }
      float f8;
      if ((SprmUtil.hasSprm(arrayOfShort, -322)) || (SprmUtil.hasSprm(arrayOfShort, -321)))
      {
        int m = this.propertyReader.getLevel(paramCellRef);
        if (m == 0)
          paramDefaultIValue.addAttribute("line-height", "normal" + paramString);
        else if (m == 1)
          paramDefaultIValue.addAttribute("line-height", "150%" + paramString);
        else if (m == 2)
          paramDefaultIValue.addAttribute("line-height", "200%" + paramString);
        else if (m == 5)
        {
          // f2 is reused here for the line ratio; the right-margin value it held has already been
          // written.
          f2 = this.propertyReader.getRatio(paramCellRef);
          f8 = f2 * 100.0F;
          // The multiple is truncated to a whole percent, so 1.15 gives 114% or 115% depending on
          // float rounding.
          paramDefaultIValue.addAttribute("line-height", (int)f8 + "%" + paramString);
        }
        else if (m == 3)
        {
          f2 = this.propertyReader.getRatio(paramCellRef);
          // A fixed at-least height smaller than fontScale goes into mso-line-height-alt instead,
          // so line-height is not made smaller than the font.
          if (f2 < this.fontScale)
            paramDefaultIValue.addAttribute("mso-line-height-alt", Float.toString(f2) + "pt" + paramString);
          else
            paramDefaultIValue.addAttribute("line-height", Float.toString(f2) + "pt" + paramString);
        }
        else if (m == 4)
        {
          paramDefaultIValue.addAttribute("line-height", Float.toString(this.propertyReader.getRatio(paramCellRef)) + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-line-height-rule", "exactly" + paramString);
        }
      }
      if (SprmUtil.hasSprmBit(arrayOfShort, -319, 512))
      {
        bool1 = this.propertyReader.isShadow(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("page-break-before", "always" + paramString);
        else
          paramDefaultIValue.addAttribute("page-break-before", "auto" + paramString);
      }
      boolean bool2 = false;
      boolean bool10 = false;
      boolean bool4 = false;
      boolean bool5 = false;
      // The three pagination bits share one sprm, and any one of them present causes
      // mso-pagination to be written. If all of the present flags are false, the value is none.
      if (SprmUtil.hasSprmBit(arrayOfShort, -319, 64))
      {
        bool2 = true;
        bool10 = this.propertyReader.isPrinted(paramCellRef);
      }
      if (SprmUtil.hasSprmBit(arrayOfShort, -319, 128))
      {
        bool2 = true;
        bool4 = this.propertyReader.isStrike(paramCellRef);
      }
      if (SprmUtil.hasSprmBit(arrayOfShort, -319, 1024))
      {
        bool2 = true;
        bool5 = this.propertyReader.isOutlined(paramCellRef);
      }
      if (bool2)
      {
        String str2;
        if ((bool10) && (bool4) && (bool5))
          str2 = "widow-orphan lines-together no-line-numbers" + paramString;
        else
          if ((bool10) && (bool4))
            str2 = "widow-orphan lines-together" + paramString;
          else
            if ((bool10) && (bool5))
              str2 = "widow-orphan no-line-numbers" + paramString;
            else
              if ((bool4) && (bool5))
                str2 = "lines-together no-line-numbers" + paramString;
              else
                if (bool10)
                  str2 = "widow-orphan" + paramString;
                else
                  if (bool4)
                    str2 = "lines-together" + paramString;
                  else
                    if (bool5)
                      str2 = "no-line-numbers" + paramString;
                    else
                      str2 = "none" + paramString;
        paramDefaultIValue.addAttribute("mso-pagination", str2);
      }
      if (SprmUtil.hasSprmBit(arrayOfShort, -319, 256))
      {
        bool1 = this.propertyReader.isUnderline(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("page-break-after", "avoid" + paramString);
        else
          paramDefaultIValue.addAttribute("page-break-after", "auto" + paramString);
      }
      if (SprmUtil.hasSprm(arrayOfShort, -328))
      {
        int n = this.propertyReader.getBorderStyleRef(paramCellRef);
        if (n == 0)
          paramDefaultIValue.addAttribute("mso-outline-level", "body-text" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-outline-level", Integer.toString(n) + paramString);
      }
      if (SprmUtil.hasSprmBit(arrayOfShort, -319, 2048))
      {
        bool1 = this.propertyReader.isCaps(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("mso-hyphenate", "none" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-hyphenate", "auto" + paramString);
      }
      if (SprmUtil.hasSprmBit(arrayOfShort, -320, 32))
      {
        bool1 = this.propertyReader.isLocked(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("layout-grid-mode", "both" + paramString);
        else
          paramDefaultIValue.addAttribute("layout-grid-mode", "char" + paramString);
      }
      if (SprmUtil.hasSprmBit(arrayOfShort, -320, 16))
      {
        bool1 = this.propertyReader.isWidowControl(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("mso-layout-grid-align", "auto" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-layout-grid-align", "none" + paramString);
      }
      // Both punctuation attributes check the same sprm bit, 512 of sprm -318, so they are always
      // written together.
      if (SprmUtil.hasSprmBit(arrayOfShort, -318, 512))
      {
        bool1 = this.propertyReader.isTrack(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("punctuation-trim", "leading" + paramString);
        else
          paramDefaultIValue.addAttribute("punctuation-trim", "none" + paramString);
      }
      if (SprmUtil.hasSprmBit(arrayOfShort, -318, 512))
      {
        bool1 = this.propertyReader.isEngrave(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("punctuation-wrap", "hanging" + paramString);
        else
          paramDefaultIValue.addAttribute("punctuation-wrap", "simple" + paramString);
      }
      // bool2 is reset here so the text-autospace flags are not affected by the pagination result.
      bool2 = false;
      boolean bool6 = false;
      boolean bool7 = false;
      if (SprmUtil.hasSprmBit(arrayOfShort, -318, 2048))
      {
        bool2 = true;
        bool6 = this.propertyReader.isStyled(paramCellRef);
      }
      if (SprmUtil.hasSprmBit(arrayOfShort, -318, 1024))
      {
        bool2 = true;
        bool7 = this.propertyReader.isHalf(paramCellRef);
      }
      if (bool2)
      {
        String str3;
        if ((bool6) && (bool7))
          str3 = "ideograph-numeric ideograph-other" + paramString;
        else
          if (bool6)
            str3 = "ideograph-numeric" + paramString;
          else
            if (bool7)
              str3 = "ideograph-other" + paramString;
            else
              str3 = "none" + paramString;
        paramDefaultIValue.addAttribute("text-autospace", str3);
      }
      if (SprmUtil.hasSprmBit(arrayOfShort, -318, 64))
      {
        boolean bool8 = this.propertyReader.isFilled(paramCellRef);
        if (bool8)
          paramDefaultIValue.addAttribute("mso-line-break-override", "none" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-line-break-override", "restrictions" + paramString);
      }
      // baselineAlign overrides the cell's own vertical alignment and is written without the
      // suffix.
      if (this.baselineAlign)
        paramDefaultIValue.addAttribute("vertical-align", "baseline");
      else if (SprmUtil.hasSprm(arrayOfShort, -317))
      {
        int i1 = this.propertyReader.getWidth(paramCellRef);
        if (i1 == 0)
          paramDefaultIValue.addAttribute("vertical-align", "top" + paramString);
        else if (i1 == 1)
          paramDefaultIValue.addAttribute("vertical-align", "middle" + paramString);
        else if (i1 == 2)
          paramDefaultIValue.addAttribute("vertical-align", "baseline" + paramString);
        else if (i1 == 3)
          paramDefaultIValue.addAttribute("vertical-align", "bottom" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-vertical-align-alt", "auto" + paramString);
      }
      if (SprmUtil.hasSprmBit(arrayOfShort, -318, 128))
      {
        boolean bool9 = this.propertyReader.isEmboss(paramCellRef);
        if (bool9)
          paramDefaultIValue.addAttribute("word-break", "break-all" + paramString);
        else
          paramDefaultIValue.addAttribute("word-break", "normal" + paramString);
      }
      if (SprmUtil.hasSprm(arrayOfShort, -8))
      {
        // Only value 1 means right-to-left; any other present value writes ltr.
        int i2 = this.propertyReader.getRowSpan(paramCellRef);
        if (i2 == 1)
          paramDefaultIValue.addAttribute("direction", "rtl" + paramString);
        else
          paramDefaultIValue.addAttribute("direction", "ltr" + paramString);
      }
      // Tab stops, borders and shading are written last, after all paragraph-level attributes.
      writeTabStops(paramCellRef, paramDefaultIValue, paramString);
      addCellBorders(paramCellRef, paramDefaultIValue, paramString);
      short[] arrayOfShort2 = this.propertyReader.getGradient(paramCellRef);
      addShadingSprm(paramDefaultIValue, arrayOfShort2, paramString);
    } catch (Exception localException) {
      ObjectLayouter.logException(localException);
    }
  }
}
