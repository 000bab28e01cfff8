package app.text.layout3;

import app.draw.pattern.PooledFrameBorder;
import app.pool.Poolable;
import app.pool.Segment;
import app.chart.style.ColorPalette;
import doc.api.DocumentView;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.align.StyleAttributes;
import app.attrs.AttributeSet2;
import app.layout.model.LayoutDocument;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.TextEffects;
import app.preview.PreviewController;
import app.preview.ShapeStyle;
import app.editor.input.DocumentPane;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import game.commonkit.CellAttributes3;
import game.commonkit.AttrStyleApplier;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;

public class TextRun
  extends BaseLayout
  implements app.geom.render.CellRef, Poolable
{
  protected int offset;
  protected int span;
  protected CompositeFontMetrics fontMetrics;
  protected FillStyle charStyle;
  protected Color textColor;
  private boolean lastFlag;
  private boolean justified;
  private boolean reversed;
  private boolean mirrored;
  private byte align;
  private char[] chars;
  private int layoutMode;
  private Segment container;
  private int index;
  private boolean needsRefresh = true;
  public float leading;
  public float gap;
  public byte kerning;
  public int flags;
  private byte vertAlign;
  private TextEffects decoration;
  private MultiStopGradientPaint paintCache;
  private float widthHint;
  private float heightHint;
  public int fontStyle;
  private float scale;
  
  public TextRun(app.doc.model.TextRun runData)
  {
    setContext(runData);
  }
  
  @Override
  public int kind()
  {
    return 15;
  }
  
  @Override
  public void layout(DocumentModel doc, app.doc.model.TextRun nextRun, CharStyle charAttrs, app.text.run.ShapeStyle layoutParams, ParaStyle paraStyle, int layoutFlags)
  {
    CellRef cellRef1 = this.model.getCellRef();
    CellRef cellRef2 = nextRun == null ? null : nextRun.getCellRef();
    AttrStyleManager styleManager = (AttrStyleManager)doc.getEditor();
    ShapeStyle renderState = null;
    LayoutDocument ownerDoc = (LayoutDocument)getOwnerDoc();
    DocumentPane pane = (ownerDoc instanceof DocumentPane) ? (DocumentPane)ownerDoc : null;
    byte fillMode = FillMode.get().getMode(charAttrs, this);
    if ((pane != null) && (pane.getScrollMode() == 1))
    {
      renderState = pane.getRenderState();
      if (!PreviewController.containsRange(pane, renderState.getRanges(), getStart(doc), getEnd(doc))) {
        renderState = null;
      }
    }
    boolean fieldKind = (charAttrs != null) && (charAttrs.runStyle.fontKind == 23);
    float fontSize = -1.0F;
    if ((fieldKind) || ((charAttrs.runStyle.boldFlag) && ((fillMode == 1) || (fillMode == 2))))
    {
      AttributeSet2 attrs = new AttributeSet2(styleManager.getStyleData(styleManager.lookupStyleIndex(153)));
      fontSize = styleManager.getFontSizeFor(attrs, attrs);
    }
    this.mirrored = (styleManager.getKindOf(cellRef1) == 1);
    CompositeFont font;
    if (!charAttrs.runStyle.styled)
    {
      font = FontCache.getTextFontGroup(styleManager, cellRef1, cellRef2, 0);
      this.fontMetrics = FontCache.getCompositeFontMetrics(font);
      
      this.textColor = styleManager.getDefaultTextColor();
      AttributeSet2 attrs = new AttributeSet2(styleManager.getData(0));
      this.charStyle = styleManager.buildDefaultTextStyle(attrs, attrs, this.model.getFontSource());
      this.decoration = styleManager.buildDefaultEffects(attrs, attrs, this.model.getFontSource());
      if (renderState != null)
      {
        StyleAttributes lineStyle = renderState.getLineStyle();
        if (lineStyle != null) {
          this.decoration = PreviewController.mergeStyle(this.decoration, lineStyle);
        } else if ((this.decoration != null) && (renderState.getFillType() == -1) && ((renderState.getFill() != null) || (renderState.isNoFill()))) {
          this.decoration.fill = null;
        }
      }
      this.justified = styleManager.isJustified(cellRef1, cellRef2);
      this.charStyle.shadowed = styleManager.isHidden(cellRef1, cellRef2, charAttrs, true);
      this.charStyle.caps = styleManager.isCaps(cellRef1);
    }
    else
    {
      if (charAttrs.runStyle.boldFlag)
      {
        if ((fillMode != 1) && (fillMode != 2)) {
          font = FontCache.getStyledFontGroup(styleManager, 153, null);
        } else {
          font = FontCache.getFlaggedFontGroup(cellRef1, cellRef2, styleManager, (!fieldKind) && (layoutParams.scaled), true, fontSize);
        }
      }
      else
      {
        font = FontCache.getSizedFontGroup(cellRef1, cellRef2, styleManager, (!fieldKind) && (layoutParams.scaled), fontSize);
        if (renderState != null)
        {
          boolean halfSize = layoutParams.halfSize;
          String fontName = renderState.getLabel();
          if (fontName != null) {
            font = (CompositeFont)font.deriveFamily(fontName);
          }
          float pointSize = renderState.getLineWidth();
          if (pointSize > 0.0F)
          {
            float pixelSize;
            if (halfSize) {
              pixelSize = pointSize * DlgUtility.POINT_TO_PIXEL / 2.0F;
            } else {
              pixelSize = pointSize * DlgUtility.POINT_TO_PIXEL;
            }
            font = FontCache.deriveSize(font, pixelSize);
          }
        }
      }
      this.fontMetrics = FontCache.getCompositeFontMetrics(font);
      if (charAttrs.runStyle.boldFlag)
      {
        byte mode = FillMode.get().getMode(charAttrs, this);
        if ((mode == 1) || (mode == 2)) {
          this.textColor = styleManager.getEmphasisTextColor(cellRef1, cellRef2, false, layoutParams.highlight, paraStyle.background, true);
        }
      }
      else if ((charAttrs != null) && (charAttrs.runStyle.fontKind == 98)) {
        this.textColor = styleManager.getFieldTextColor(cellRef1, cellRef2, false, layoutParams.highlight, paraStyle.background);
      } else {
        this.textColor = styleManager.getTextColor(cellRef1, cellRef2, false, layoutParams.highlight, paraStyle.background, charAttrs);
      }
      if (renderState != null)
      {
        Color fontColor = renderState.getFill();
        boolean themeColor = renderState.isFillFlag();
        if (themeColor)
        {
          DocumentView view = ((WpDocument)doc).getViewManager().getView(doc.getViewId());
          ColorPalette palette = view.getColorPalette();
          int themeIndex = AttrStyleApplier.resolveAttribute(styleManager, view, doc, nextRun.getAttributeIndex(doc), -7);
          if ((themeColor) && (themeIndex >= 0) && (themeIndex >= 0) && (themeIndex <= 11)) {
            fontColor = palette.getThemeColor(null, themeIndex);
          }
        }
        if ((fontColor != null) || (renderState.isNoFill())) {
          this.textColor = (renderState.isNoFill()) && (fontColor == null) ? UIConstants.WINDOW_FONTCOLOR : fontColor;
        }
      }
      this.charStyle = styleManager.buildTextStyle(charAttrs.runStyle, cellRef1, cellRef2, this.model.getFontSource());
      this.decoration = styleManager.buildEffects(charAttrs.runStyle, cellRef1, cellRef2, this.model.getFontSource());
      if (renderState != null)
      {
        StyleAttributes lineStyle = renderState.getLineStyle();
        if (lineStyle != null) {
          this.decoration = PreviewController.mergeStyle(this.decoration, lineStyle);
        } else if ((this.decoration != null) && (renderState.getFillType() == -1) && (renderState.getFill() != null)) {
          this.decoration.fill = null;
        }
        int decorationType = renderState.getTag();
        boolean decorationOn = renderState.isSelected();
        if (decorationType == 14) {
          this.charStyle.kind = (!decorationOn ? (byte)0 : (byte)1);
        } else if (decorationType == 4) {
          this.charStyle.kind = (!decorationOn ? (byte)0 : (byte)2);
        } else if (decorationType == 13) {
          this.charStyle.emphasis = (!decorationOn ? 0 : 1);
        }
      }
      this.lastFlag = this.charStyle.shadowed;
      this.justified = styleManager.isJustified(cellRef1, cellRef2);
    }
    this.flags |= font.styleFlags;
    this.layoutMode = styleManager.getLayoutMode(cellRef1);
    if (this.layoutMode != 2) {
      this.chars = LayoutUtils.getRunText(doc, this, getStart(doc)).toCharArray();
    }
    if ((charAttrs.runStyle.styled) && (!charAttrs.runStyle.borderless))
    {
      this.border = LayoutUtils.createBorder(doc, nextRun, this, styleManager.getBorderData(cellRef1, nextRun));
      this.fillPaint = LayoutUtils.createFillPaint(doc, nextRun, this);
      if (renderState != null)
      {
        Paint paint = renderState.getPaint();
        if ((paint != null) || (renderState.isNoPaint())) {
          this.fillPaint = paint;
        }
        Color lineColor = renderState.getLineColor();
        int lineType = renderState.getLineType();
        if ((lineColor == null) && (lineType != 1))
        {
          if (lineType == 2)
          {
            styleManager.setSecondaryArray(new AttributeSet2(), null);
            this.border = LayoutUtils.createBorder(doc, null, this, null);
          }
        }
        else
        {
          short[] borderData = styleManager.setBorderWidth(0.5F, styleManager.setBorderColor(lineColor, styleManager.createBorderStyle(0, new short[0])));
          styleManager.setSecondaryArray(new AttributeSet2(), borderData);
          this.border = LayoutUtils.createBorder(doc, null, this, borderData);
        }
      }
    }
    if (this.charStyle.shadowed) {
      this.charStyle.fillType = 18;
    }
    if (renderState != null)
    {
      int dashIndex = renderState.getDashIndex();
      if (dashIndex > 0) {
        this.charStyle.fillType = ((byte)dashIndex);
      }
      Color shadowColor = renderState.getShadowColor();
      if ((shadowColor != null) || (renderState.isNoShadow()))
      {
        this.charStyle.fillColor = shadowColor;
        this.charStyle.antialias = false;
        if (this.charStyle.fillType == 0) {
          this.charStyle.fillType = 2;
        }
      }
    }
    this.paintCache = null;
    if (charAttrs.skipHidden) {
      this.flags = FontUtils.setBit(this.flags, 28);
    }
    if ((styleManager.getFontScale(cellRef1) > 0) && (!styleManager.isFitText(cellRef1))) {
      this.charStyle.condensed = true;
    }
    if (FlagUtil.isSet(layoutFlags, 29)) {
      this.charStyle.scriptOffset = 0.0F;
    }
    CompositeFont fallbackFont = FontUtils.resolveFallbackFont(font, doc, charAttrs);
    if (fallbackFont != null)
    {
      this.fontMetrics = FontCache.getCompositeMetrics(fallbackFont);
      
      this.fontStyle = FontLayoutUtil.setBit(this.fontStyle, (byte)23);
    }
  }
  
  @Override
  public void setStartOffset(int offset)
  {
    this.offset = offset;
  }
  
  @Override
  public long getStart(DocumentModel doc)
  {
    return getParentStart(doc) + this.offset;
  }
  
  @Override
  public void setLength(int end)
  {
    this.span = (end - this.offset);
  }
  
  @Override
  public long getEnd(DocumentModel doc)
  {
    return getStart(doc) + this.span;
  }
  
  @Override
  public int getLength()
  {
    return this.span;
  }
  
  private long getParentStart(DocumentModel doc)
  {
    LayoutNode layoutNode = getParent();
    while (layoutNode != null)
    {
      if ((layoutNode.kind() == 3) || (layoutNode.kind() == 4)) {
        return layoutNode.getStartPosition(doc);
      }
      layoutNode = layoutNode.getParent();
    }
    return 0L;
  }
  
  @Override
  public long getStartPosition(DocumentModel doc)
  {
    return doc.getLineStart(getStart(doc));
  }
  
  @Override
  public long getEndPosition(DocumentModel doc)
  {
    return doc.getLineEnd(getStart(doc));
  }
  
  @Override
  public void paint(FontConfig g, LayoutParams context, float offsetX, float offsetY, float zoom)
  {
    if ((this.charStyle.shadowed) && (FontUtils.hasFlag(this.flags, 28))) {
      return;
    }
    DocumentModel doc = getDocument();
    GlyphLayout glyphLayout = getGlyphLayout();
    
    float x = this.x + offsetX;
    float y = this.y + offsetY;
    Color oldColor = g.getColor();
    int renderMode = g.getRenderMode();
    if ((this.decoration != null) && (renderMode == 0))
    {
      float fillAngle = 0.0F;
      if ((this.decoration.fill != null) && (this.decoration.fill.type == 2) && (this.decoration.fill.gradient != null))
      {
        fillAngle = this.decoration.fill.gradient.angle;
        this.decoration.fill.gradient.angle = LayoutUtils.rotateAngle(this.direction, fillAngle);
      }
      g.setEffects(this.decoration);
      if ((this.decoration.shading != null) && (this.decoration.shading.gradient != null))
      {
        float outlineAngle = this.decoration.shading.gradient.angle;
        this.decoration.shading.gradient.angle = LayoutUtils.rotateAngle(this.direction, outlineAngle);
        g.setShadowPaint(CellAttributes3.buildTexture(this.decoration.shading.gradient, FontCache.getRectangle(x, y, this.boxWidth, this.boxHeight, zoom)));
        this.decoration.shading.gradient.angle = outlineAngle;
      }
      if ((this.decoration.fill != null) && (this.decoration.fill.type > 0))
      {
        if (this.decoration.fill.type == 1)
        {
          if (this.decoration.fill.solid.color != null) {
            g.setPaint(this.decoration.fill.solid.color);
          } else {
            g.setPaint(this.textColor);
          }
        }
        else if (this.decoration.fill.type == 2)
        {
          Rectangle bounds = FontCache.getRectangle(x, y, this.boxWidth, this.boxHeight, zoom);
          if (this.paintCache == null) {
            this.paintCache = CellAttributes3.buildTexture(this.decoration.fill.gradient, bounds);
          } else {
            this.paintCache.setBounds(bounds);
          }
          g.setPaint(this.paintCache);
          if (this.decoration.fill.gradient != null) {
            this.decoration.fill.gradient.angle = fillAngle;
          }
        }
        else if (this.decoration.fill.type == 3)
        {
          Rectangle bounds = FontCache.getRectangle(x, y, this.boxWidth, this.boxHeight, zoom);
          g.setPaint(CellAttributes3.buildPaint(this.decoration.fill.texture, bounds));
        }
        else if (this.decoration.fill.type == 4)
        {
          g.setPaint(CellAttributes3.buildTexturePaint(this.decoration.fill.pattern));
        }
      }
      else {
        g.setColor(this.textColor);
      }
    }
    else
    {
      g.setColor(this.textColor);
    }
    boolean rotated = FontLayoutUtil.isBit4Set(this.fontStyle);
    if ((this.direction != 0) && (this.direction != 1))
    {
      if (!rotated) {
        x += (this.reversed ? this.fontMetrics.getRtlAscent(this.charStyle) : this.fontMetrics.romanAscent(this.charStyle));
      }
      if (this.border != null) {
        if (this.direction == 2) {
          y += ((PooledFrameBorder)this.border).getTopSize();
        } else {
          y -= ((PooledFrameBorder)this.border).getBottomSize();
        }
      }
    }
    else
    {
      if (!rotated) {
        y += (this.reversed ? this.fontMetrics.getRtlAscent(this.charStyle) : this.fontMetrics.romanAscent(this.charStyle));
      }
      x += (this.border == null ? 0.0F : ((PooledFrameBorder)this.border).getLeftSize());
    }
    long start = getStart(doc);
    long end = getEnd(doc);
    int viewType = doc.getViewType();
    
    LayoutUtils.drawBackground(g, offsetX, offsetY, this, this.model, doc, this.charStyle, this.direction, false, zoom);
    
    char[] text = getChars(doc, start, end);
    Font oldFont = g.getFont();
    int charOffset = 0;
    Font runFont = this.fontMetrics.getFont();
    if (zoom != 1.0F) {
      runFont = FontCache.scale((CompositeFont)runFont, zoom);
    }
    g.applyFont(runFont, this.charStyle);
    if (this.direction == 1) {
      x += this.boxWidth;
    } else if (this.direction == 3) {
      y += this.boxHeight;
    }
    byte strikeType = this.charStyle.kind;
    if (rotated)
    {
      if ((this.charStyle.fillType & 0xDF) == 1)
      {
        this.charStyle.underlineWidth = this.leading;
        this.charStyle.underlinePosition = ((this.direction != 0) && (this.direction != 1) ? x + this.scale + this.gap : y + this.scale + this.gap);
      }
    }
    else {
      this.charStyle.kind = 0;
    }
    if (text != null) {
      LayoutUtils.drawChars(this, text, text.length, x, y, g, this.fontMetrics, glyphLayout, this.offset, charOffset, this.direction, this.align, this.justified, viewType, this.flags, this.fontStyle, this.scale, doc, zoom);
    }
    this.charStyle.kind = strikeType;
    if ((this.charStyle.fillType > 1) || (this.charStyle.kind != 0))
    {
      if (this.charStyle.antialias) {
        this.charStyle.paint = g.getPaint();
      }
      if (rotated)
      {
        if (this.charStyle.fillType > 1) {
          LayoutUtils.drawRotatedUnderline(this, glyphLayout, this.charStyle, g, this.fontMetrics, x, y, this.boxWidth, getSpacingFor((byte)1), this.leading, this.gap, this.direction, this.align, this.flags, this.fontStyle, this.scale, true, zoom);
        }
      }
      else {
        LayoutUtils.drawDecorations(this, this.charStyle, g, this.fontMetrics, x, y, offsetX, offsetY, this.boxWidth, this.boxHeight, this.leading, this.gap, this.direction, this.align, this.flags, zoom);
      }
    }
    g.setFont(oldFont);
    g.setColor(oldColor);
    if (this.decoration != null) {
      g.setEffects(TextEffects.NONE);
    }
  }
  
  @Override
  public long findNext(long position, boolean forward, boolean select, boolean[] atEnd, boolean word)
  {
    DocumentModel doc = getDocument();
    long next;
    if (this.layoutMode == 2)
    {
      if (position == -1L)
      {
        atEnd[0] = false;
        return getEnd(doc) - 1L;
      }
      if (position == -2L)
      {
        next = getStart(doc) + 1L;
        atEnd[0] = true;
        return next;
      }
      if (forward)
      {
        next = position + 1L;
        long end = getEnd(doc);
        if (next > end) {
          return -2L;
        }
        if (next == end) {
          atEnd[0] = true;
        }
        long start = getStart(doc);
        if (next <= start) {
          next = start + 1L;
        }
      }
      else
      {
        next = position - 1L;
        long start = getStart(doc);
        if (next < start) {
          return -1L;
        }
        if (next == start) {
          atEnd[0] = false;
        }
        long end = getEnd(doc);
        if (next >= end) {
          next = end - 1L;
        }
      }
      return next;
    }
    if (position == -1L)
    {
      atEnd[0] = false;
      return getStart(doc);
    }
    if (position == -2L)
    {
      atEnd[0] = true;
      return getEnd(doc);
    }
    if (forward)
    {
      next = position + 1L;
      long end = getEnd(doc);
      if (next > end) {
        return -2L;
      }
      atEnd[0] = true;
      return end;
    }
    next = position - 1L;
    long start = getStart(doc);
    if (next < start) {
      return -1L;
    }
    atEnd[0] = false;
    return start;
  }
  
  @Override
  public long findPrevious(long position, boolean forward, boolean select, boolean[] atEnd, boolean word)
  {
    DocumentModel doc = getDocument();
    boolean toEnd;
    if (this.layoutMode == 2)
    {
      if (position < 0L)
      {
        if (position == -1L) {
          toEnd = (this.direction == 1) || (this.direction == 3);
        } else {
          toEnd = (this.direction == 0) || (this.direction == 2);
        }
        if (toEnd)
        {
          long next = getStart(doc) + 1L;
          atEnd[0] = true;
          return next;
        }
        atEnd[0] = false;
        return getEnd(doc) - 1L;
      }
      if (this.direction == 1) {
        forward = !forward;
      } else if (this.direction == 3) {
        forward = !forward;
      }
      return findNext(position, forward, select, atEnd, word);
    }
    if (position < 0L)
    {
      if (position == -1L) {
        toEnd = (this.direction == 1) || (this.direction == 3);
      } else {
        toEnd = (this.direction == 0) || (this.direction == 2);
      }
      if (toEnd)
      {
        atEnd[0] = true;
        return getEnd(doc);
      }
      atEnd[0] = false;
      return getStart(doc);
    }
    if (this.direction == 1) {
      forward = !forward;
    } else if (this.direction == 3) {
      forward = !forward;
    }
    return findNext(position, forward, select, atEnd, word);
  }
  
  @Override
  public Bounds getCaretBounds(long position, boolean atEnd, Bounds bounds)
  {
    DocumentModel doc = getDocument();
    Bounds result = copyBounds(bounds);
    if (this.layoutMode == 2)
    {
      long start = getStart(doc);
      long end = getEnd(doc);
      if ((start < position) && (position < end))
      {
        GlyphLayout glyphLayout = getGlyphLayout();
        int viewType = doc.getViewType();
        char[] text = getChars(doc, start, position);
        if (text == null) {
          return result;
        }
        float advance;
        if ((this.direction != 0) && (this.direction != 1))
        {
          if ((byte)(this.align >> 4) == 0 && (this.align & 0xF) == 0)
          {
            advance = LayoutUtils.measureSimple(text, this.fontMetrics, this.charStyle, this.y, glyphLayout, this.offset, false, this.direction, viewType, Float.MAX_VALUE, this.flags, this.fontStyle) + (getBorder() != null ? ((PooledFrameBorder)getBorder()).getTopSize() : 0.0F);
          }
          else
          {
            advance = LayoutUtils.measureChars(this, text, 0, text.length, this.fontMetrics, this.charStyle, doc, null, null, null, this.y, glyphLayout, this.offset, false, this.align, this.direction, viewType, Float.MAX_VALUE, this.flags, (byte)0, false, this.fontStyle, false) + (getBorder() != null ? ((PooledFrameBorder)getBorder()).getBottomSize() : 0.0F);
          }
          if (this.direction == 3) {
            advance = this.boxHeight - advance;
          }
          result.setBounds(result.x, result.y + advance, getAscentValue(doc), 0.0F);
          return result;
        }
        advance = LayoutUtils.measureChars(this, text, 0, text.length, this.fontMetrics, this.charStyle, doc, null, null, null, this.x, glyphLayout, this.offset, false, this.align, this.direction, viewType, Float.MAX_VALUE, this.flags, (byte)0, false, this.fontStyle, false) + (getBorder() != null ? ((PooledFrameBorder)getBorder()).getLeftSize() : 0.0F);
        if (this.direction == 1) {
          advance = this.boxWidth - advance;
        }
        result.setBounds(result.x + advance, result.y, 0.0F, getAscentValue(doc));
        return result;
      }
      if (position <= start)
      {
        if (this.direction == 0) {
          result.setBounds(result.x - this.marginLeft, result.y, 0.0F, getAscentValue(doc));
        } else if (this.direction == 1) {
          result.setBounds(result.x + result.width + this.marginRight, result.y, 0.0F, getAscentValue(doc));
        } else if (this.direction == 2) {
          result.setBounds(result.x, result.y - this.marginTop, getAscentValue(doc), 0.0F);
        } else {
          result.setBounds(result.x, result.y + result.height + this.marginBottom, getAscentValue(doc), 0.0F);
        }
        return result;
      }
      if (this.direction == 0) {
        result.setBounds(result.x + result.width + this.marginRight, result.y, 0.0F, getAscentValue(doc));
      } else if (this.direction == 1) {
        result.setBounds(result.x - this.marginLeft, result.y, 0.0F, getAscentValue(doc));
      } else if (this.direction == 2) {
        result.setBounds(result.x, result.y + result.height + this.marginBottom, getAscentValue(doc), 0.0F);
      } else {
        result.setBounds(result.x, result.y - this.marginTop, getAscentValue(doc), 0.0F);
      }
      return result;
    }
    float before = 0.0F;
    float after = 0.0F;
    long start = getStart(doc);
    float height = this.reversed ? this.fontMetrics.getRtlHeight(this.charStyle) : this.fontMetrics.romanHeight(this.charStyle);
    if (this.direction == 0)
    {
      if (position <= start) {
        result.setBounds(result.x - before, result.y, 0.0F, height);
      } else {
        result.setBounds(result.x + result.width + after, result.y, 0.0F, height);
      }
    }
    else if (this.direction == 1)
    {
      if (position <= start) {
        result.setBounds(result.x + result.width + after, result.y, 0.0F, height);
      } else {
        result.setBounds(result.x - before, result.y, 0.0F, height);
      }
    }
    else if (this.direction == 2)
    {
      if (position <= start) {
        result.setBounds(result.x, result.y - before, 0.0F, height);
      } else {
        result.setBounds(result.x, result.y + result.height + after, 0.0F, height);
      }
    }
    else if (position <= start) {
      result.setBounds(result.x, result.y + result.height + after, 0.0F, height);
    } else {
      result.setBounds(result.x, result.y - before, 0.0F, height);
    }
    return result;
  }
  
  @Override
  public long hitTest(float pointX, float pointY, boolean[] atEnd, boolean preferEnd)
  {
    DocumentModel doc = getDocument();
    if (this.layoutMode == 2)
    {
      long start = getStart(doc);
      long end = getEnd(doc);
      GlyphLayout glyphLayout = getGlyphLayout();
      char[] text = getChars(doc, start, end);
      if ((text == null) || (text.length < 1)) {
        return -1L;
      }
      char lastChar = text[(text.length - 1)];
      
      float x = this.x;
      float y = this.y;
      if (this.direction == 1) {
        x += this.boxWidth;
      } else if (this.direction == 3) {
        y += this.boxHeight;
      }
      if (this.border != null) {
        if ((this.direction == 0) || (this.direction == 1)) {
          x += (this.border == null ? 0.0F : ((PooledFrameBorder)this.border).getLeftSize());
        } else if (this.direction == 2) {
          y += (this.border == null ? 0.0F : ((PooledFrameBorder)this.border).getTopSize());
        } else {
          y -= (this.border == null ? 0.0F : ((PooledFrameBorder)this.border).getBottomSize());
        }
      }
      int hitIndex;
      if ((this.direction != 2) && (this.direction != 3)) {
        hitIndex = LayoutUtils.hitTestChars(this, text, this.fontMetrics, this.charStyle, x, pointX, glyphLayout, this.offset, true, this.align, this.direction, false, doc.getViewType(), this.flags, doc, this.fontStyle);
      } else if ((byte)(this.align >> 4) == 0 && (this.align & 0xF) == 0) {
        hitIndex = LayoutUtils.hitTestSimple(text, this.fontMetrics, this.charStyle, y, pointY, glyphLayout, this.offset, this.direction, false, doc.getViewType(), this.flags, 0);
      } else {
        hitIndex = LayoutUtils.hitTestChars(this, text, this.fontMetrics, this.charStyle, y, pointY, glyphLayout, this.offset, true, this.align, this.direction, false, doc.getViewType(), this.flags, doc, this.fontStyle);
      }
      long hit = start + hitIndex;
      if (hit == end)
      {
        // a trailing control character (\n..\u000f) may not hold the caret
        if ((lastChar >= '\n') && (lastChar <= '\u000f'))
        {
          if (preferEnd)
          {
            hit = end;
            atEnd[0] = true;
          }
          else
          {
            hit = end - 1L;
            atEnd[0] = false;
          }
        }
        else {
          atEnd[0] = true;
        }
      }
      else if ((hit != getParent().getStart(doc)) && (hit != start))
      {
        atEnd[0] = getEdgeFlag() == 0;
      }
      else
      {
        atEnd[0] = false;
      }
      return hit;
    }
    boolean afterMiddle;
    if (this.direction == 0) {
      afterMiddle = pointX > this.x + this.boxWidth / 2.0F;
    } else if (this.direction == 1) {
      afterMiddle = pointX < this.x + this.boxWidth / 2.0F;
    } else if (this.direction == 2) {
      afterMiddle = pointY > this.y + this.boxHeight / 2.0F;
    } else {
      afterMiddle = pointY < this.y + this.boxHeight / 2.0F;
    }
    if (afterMiddle)
    {
      atEnd[0] = true;
      return getEnd(doc);
    }
    atEnd[0] = false;
    return getStart(doc);
  }
  
  private GlyphLayout getGlyphLayout()
  {
    if (this.chars != null) {
      return null;
    }
    LayoutNode layoutNode = getParent();
    GlyphLayout glyphLayout = (GlyphLayout)layoutNode;
    return glyphLayout;
  }
  
  @Override
  public float measureWidth(DocumentModel doc, CharStyle charAttrs, ParaStyle paraStyle, app.text.run.ShapeStyle layoutParams)
  {
    long start = getStart(doc);
    return measureRange(doc, charAttrs, paraStyle, layoutParams, start, start + this.span, false);
  }
  
  @Override
  public float measureRange(DocumentModel doc, CharStyle charAttrs, ParaStyle paraStyle, app.text.run.ShapeStyle layoutParams, long from, long to, boolean withBorder)
  {
    long start = getStart(doc);
    int charOffset = this.offset + (int)(from - start);
    char[] text = getChars(doc, from, to);
    if (text == null) {
      return 0.0F;
    }
    GlyphLayout glyphLayout = getGlyphLayout();
    float width;
    if (((byte)(this.align >> 4) == 0) && ((this.align & 0xF) == 0) && (this.direction != 0) && (this.direction != 1))
    {
      width = LayoutUtils.measureSimple(text, this.fontMetrics, this.charStyle, this.y, glyphLayout, charOffset, this.justified, this.direction, charAttrs.viewType, Float.MAX_VALUE, this.flags, this.fontStyle);
      if (withBorder) {
        width += (getBorder() != null ? ((PooledFrameBorder)getBorder()).getTopSize() : 0.0F);
      }
    }
    else
    {
      width = LayoutUtils.measureChars(this, text, 0, text.length, this.fontMetrics, this.charStyle, doc, charAttrs, paraStyle, layoutParams, this.x, glyphLayout, charOffset, this.justified, this.align, this.direction, charAttrs.viewType, Float.MAX_VALUE, this.flags, (byte)0, false, this.fontStyle, false);
      if (withBorder) {
        if ((this.direction != 0) && (this.direction != 1)) {
          width += (getBorder() != null ? ((PooledFrameBorder)getBorder()).getBottomSize() : 0.0F);
        } else {
          width += (getBorder() != null ? ((PooledFrameBorder)getBorder()).getLeftSize() : 0.0F);
        }
      }
    }
    return width;
  }
  
  @Override
  public int breakAt(DocumentModel doc, CharStyle charAttrs, ParaStyle paraStyle, app.text.run.ShapeStyle layoutParams, float width, int layoutFlags, app.doc.model.TextRun nextRun)
  {
    long start = getStart(doc);
    if (FontFeatureUtil.needsIndent(start, charAttrs, paraStyle, layoutParams)) {
      width -= FontFeatureUtil.getIndentWidth(this, (GlyphLayout)getParent(), (byte)15, paraStyle, layoutParams, TextEditUtil.getParagraphIndex(start));
    }
    long end = start + this.span;
    int savedSpan = this.span;
    int result = LayoutUtils.breakRun(getChars(doc, start, end), this.fontMetrics, this.charStyle, width, getGlyphLayout(), this.offset, this.justified, charAttrs.viewType, this, start, layoutFlags, charAttrs, paraStyle, layoutParams, doc, this.align, this.direction, this.flags, this.fontStyle);
    
    if ((this.layoutMode == 2) || (this.span <= 0)) {
      return result;
    }
    if ((result == 2) && (!FlagUtil.isSet(layoutFlags, 4)))
    {
      this.span = 0;
    }
    else
    {
      if (result == 2) {
        this.boxWidth = measureRange(doc, charAttrs, paraStyle, layoutParams, start, end, this.border != null);
      }
      this.span = savedSpan;
    }
    return result;
  }
  
  @Override
  public float getAscentValue(DocumentModel doc)
  {
    return this.reversed ? this.fontMetrics.getRtlHeight(this.charStyle) : this.fontMetrics.romanHeight(this.charStyle);
  }
  
  @Override
  public float getDescentValue(DocumentModel doc)
  {
    return getAscentValue(doc) + extraWidth();
  }
  
  @Override
  public short getElementType()
  {
    return 10;
  }
  
  @Override
  public LayoutNode split(DocumentModel doc, long from, long to)
  {
    return null;
  }
  
  @Override
  public long hitTest(DocumentModel doc, float x, float y)
  {
    return getStart(doc);
  }
  
  @Override
  public float getBaselineRatio(int kind)
  {
    if (kind == 1)
    {
      float height;
      float ascent;
      if (this.reversed)
      {
        height = this.fontMetrics.getRtlHeight(this.charStyle);
        ascent = this.fontMetrics.getRtlAscent(this.charStyle);
      }
      else
      {
        height = this.fontMetrics.romanHeight(this.charStyle);
        ascent = this.fontMetrics.romanAscent(this.charStyle);
      }
      return ascent / height;
    }
    return 0.0F;
  }
  
  @Override
  public void reset()
  {
    super.reset();
    this.fontMetrics = null;
    this.textColor = null;
    this.offset = 0;
    this.span = 0;
    this.justified = false;
    this.align = 0;
    this.layoutMode = 0;
    this.chars = null;
    this.flags = 0;
    this.mirrored = false;
    if (this.decoration != null)
    {
      this.decoration.dispose();
      this.decoration = null;
    }
    this.paintCache = null;
    this.widthHint = 0.0F;
    this.heightHint = 0.0F;
    this.fontStyle = 0;
    this.scale = -1.0F;
    recycle();
  }
  
  @Override
  public byte getAlign()
  {
    return this.align;
  }
  
  @Override
  public void setAlign(byte align)
  {
    this.align = align;
  }
  
  private char[] getChars(DocumentModel doc, long start, long end)
  {
    if (this.layoutMode != 2)
    {
      if (this.chars == null) {
        this.chars = LayoutUtils.getRunText(doc, this, getStart(doc)).toCharArray();
      }
      return this.chars;
    }
    char[] text;
    if (this.reversed)
    {
      long from = start;
      long to = end;
      LayoutNode layoutNode = getParent();
      while (layoutNode != null)
      {
        if ((layoutNode.kind() == 3) || (layoutNode.kind() == 4))
        {
          start = layoutNode.getStartPosition(doc);
          end = layoutNode.getEndPosition(doc);
          break;
        }
        layoutNode = layoutNode.getParent();
      }
      // reorder the whole paragraph, then copy out this run's part
      char[] paraText = doc.getText(start, end - start).getChars();
      int charIndex = (int)(from - start);
      int length = (int)(to - from);
      FontUtils.reorderChars(paraText, charIndex, length, 0, this.mirrored);
      text = new char[length];
      System.arraycopy(paraText, charIndex, text, 0, length);
      return text;
    }
    text = doc.getText(start, end - start).getChars();
    return text;
  }
  
  @Override
  public void setRtl(boolean value) {}
  
  @Override
  public boolean isBlank()
  {
    return false;
  }
  
  @Override
  public void setTabStop(int tabStop) {}
  
  @Override
  public void setHighlight(boolean value)
  {
    this.reversed = value;
  }
  
  public void setContext(app.doc.model.TextRun runData)
  {
    this.model = runData;
  }
  
  @Override
  public Object copy()
  {
    TextRun copy = new TextRun(this.model);
    copy.offset = this.offset;
    copy.span = this.span;
    copy.fontMetrics = this.fontMetrics;
    copy.textColor = this.textColor;
    copy.chars = this.chars;
    copy.layoutMode = this.layoutMode;
    copy.flags = this.flags;
    copy.scale = this.scale;
    copy.fontStyle = this.fontStyle;
    return copy;
  }
  
  public int getLayoutMode()
  {
    return this.layoutMode;
  }
  
  @Override
  public void recycle()
  {
    if (!this.needsRefresh)
    {
      LayoutPools.runPool.recycle(this);
      this.needsRefresh = true;
    }
  }
  
  @Override
  public void setInUse(boolean needsRefresh)
  {
    this.needsRefresh = needsRefresh;
  }
  
  @Override
  public Segment getSegment()
  {
    return this.container;
  }
  
  @Override
  public void setSegment(Segment container)
  {
    this.container = container;
  }
  
  @Override
  public int getSlot()
  {
    return this.index;
  }
  
  @Override
  public void setSlot(int index)
  {
    this.index = index;
  }
  
  @Override
  public boolean isRtl()
  {
    return this.reversed;
  }
  
  @Override
  public float getSpacing()
  {
    return this.charStyle.spacing;
  }
  
  // width of the Arabic tatweel (kashida) character
  @Override
  public float getKashidaWidth()
  {
    return this.fontMetrics.cjkAdvance('\u0640', this.charStyle, this.justified, this.flags);
  }
  
  @Override
  public float getAdjustedWidth(byte axis, float available)
  {
    float width = this.fontMetrics.cjkAdvance('\u0640', this.charStyle, this.justified, this.flags);
    if (available - width > 0.0F)
    {
      if (axis == 0) {
        this.boxWidth += width;
      } else {
        this.boxHeight += width;
      }
      return width;
    }
    return 0.0F;
  }
  
  @Override
  public FillStyle getFill()
  {
    return this.charStyle;
  }
  
  @Override
  public TextEffects getEffects()
  {
    return this.decoration;
  }
  
  @Override
  public int getRenderFlags()
  {
    return this.flags;
  }
  
  @Override
  public void setRenderFlags(int flags)
  {
    this.flags = flags;
  }
  
  @Override
  public int getFontStyle()
  {
    return this.fontStyle;
  }
  
  @Override
  public void setFontStyle(int fontStyle)
  {
    this.fontStyle = fontStyle;
  }
  
  @Override
  public byte getLeftBorder()
  {
    return 0;
  }
  
  @Override
  public void setBorderFlag(byte value) {}
  
  @Override
  public void setScale(float scale)
  {
    this.scale = scale;
  }
  
  @Override
  public float getScale()
  {
    return this.scale;
  }
  
  @Override
  public int getTabIndex()
  {
    return -1;
  }
  
  @Override
  public float getGap()
  {
    return this.gap;
  }
  
  @Override
  public void setWidthHint(float widthHint)
  {
    this.widthHint = widthHint;
  }
  
  @Override
  public void setHeightHint(float heightHint)
  {
    this.heightHint = heightHint;
  }
  
  @Override
  public void setSpacing(int spacing) {}
  
  @Override
  public int getSpacingValue()
  {
    return 0;
  }
  
  @Override
  public void setExtraBefore(float pad) {}
  
  @Override
  public void setExtraAfter(float pad) {}
  
  @Override
  public float getExtraBefore()
  {
    return 0.0F;
  }
  
  @Override
  public float getExtraAfter()
  {
    return 0.0F;
  }
  
  @Override
  public void invalidate() {}
  
  @Override
  public CompositeFontMetrics getFontMetrics()
  {
    return this.fontMetrics;
  }
  
  @Override
  public void setLeading(float leading)
  {
    this.leading = leading;
  }
  
  @Override
  public void setGap(float gap)
  {
    this.gap = gap;
  }
  
  @Override
  public void measureGlyphs(float[] result, DocumentModel doc, CharStyle charAttrs, ParaStyle paraStyle, app.text.run.ShapeStyle layoutParams, LineLayout line, boolean useAscent, boolean lastInLine, byte mode, boolean stretch, float[] glyphMetrics, byte kind)
  {
    CompositeFontMetrics compositeMetrics = getFontMetrics();
    float base = useAscent ? getAscentValue(doc) : getDescentValue(doc);
    TextFontMetrics scriptMetrics = compositeMetrics.mainMetrics;
    
    if (FontLayoutUtil.testFlagAt(this.fontStyle, (byte)0)) {
      scriptMetrics = compositeMetrics.roman;
    } else if (FontLayoutUtil.testFlagAt(this.fontStyle, (byte)1)) {
      scriptMetrics = compositeMetrics.mainMetrics;
    } else if (FontLayoutUtil.testFlagAt(this.fontStyle, (byte)2)) {
      scriptMetrics = compositeMetrics.symbolMetrics;
    } else if (FontLayoutUtil.testFlagAt(this.fontStyle, (byte)3)) {
      scriptMetrics = compositeMetrics.cjk;
    } else if (FontLayoutUtil.testFlagAt(this.fontStyle, (byte)4)) {
      scriptMetrics = compositeMetrics.fallback;
    }
    float width = LayoutUtils.measureGlyph(scriptMetrics, glyphMetrics, this, charAttrs, lastInLine, mode, base, stretch);
    
    float spacing = useAscent ? getSpacingFor((byte)1) : getSpacingFor((byte)0);
    result[0] = (width * spacing);
    result[1] = (glyphMetrics[1] * spacing);
    result[2] = spacing;
  }
  
  @Override
  public float extraWidth()
  {
    return 0.0F;
  }
  
  public boolean isSplittable()
  {
    return false;
  }
  
  @Override
  public boolean isFlagged()
  {
    return this.lastFlag;
  }
  
  @Override
  public void setKerning(byte kerning)
  {
    this.kerning = kerning;
  }
  
  @Override
  public byte getKerning()
  {
    return this.kerning;
  }
  
  @Override
  public void setBaselineOffset(float value) {}
  
  @Override
  public float getBaselineOffset()
  {
    return 0.0F;
  }
  
  @Override
  public float getExtent(boolean leading)
  {
    if (this.border != null)
    {
      if ((this.direction != 0) && (this.direction != 1)) {
        return ((PooledFrameBorder)this.border).getRightSize();
      }
      return ((PooledFrameBorder)this.border).getBottomSize();
    }
    return 0.0F;
  }
  
  public char[] getCachedChars()
  {
    return this.chars;
  }
  
  @Override
  public int getStartOffset()
  {
    return this.offset;
  }
  
  @Override
  public void setPosition(long position) {}
  
  @Override
  public int getAnchorType()
  {
    return 0;
  }
  
  @Override
  public boolean intersects(float x, float y, float width, float height)
  {
    float left = this.x - this.marginLeft;
    float top = this.y - this.marginTop;
    float boxWidth = this.boxWidth;
    float boxHeight = this.boxHeight;
    if (!(width <= 0.0F) && !(height <= 0.0F) && !(boxWidth <= 0.0F) && !(boxHeight <= 0.0F))
    {
      float right = width + x;
      float bottom = height + y;
      float boxRight = boxWidth + (this.x + this.marginRight);
      float boxBottom = boxHeight + (this.y + this.marginBottom);
      if (((this.direction != 0) && (this.direction != 1) || !(left < right) || !(x < boxRight)) && ((this.direction != 2) && (this.direction != 3) || !(top < bottom) || !(y < boxBottom))) {
        return false;
      }
      return true;
    }
    return false;
  }
  
  @Override
  public boolean isJustified()
  {
    return this.justified;
  }
  
  @Override
  public byte getDirectionOverride()
  {
    return 0;
  }
  
  @Override
  public byte getVertAlign()
  {
    return this.vertAlign;
  }
  
  @Override
  public void setVertAlign(byte vertAlign)
  {
    this.vertAlign = vertAlign;
  }
  
  @Override
  public Color getColor()
  {
    return this.textColor;
  }
  
  @Override
  public void setColor(Color color)
  {
    this.textColor = color;
  }
  
  @Override
  public byte getLineBreak()
  {
    return 0;
  }
  
  @Override
  public void setLineBreak(byte value) {}
  
  @Override
  public boolean isVisible()
  {
    return true;
  }
  
  @Override
  public void setVisible(boolean visible) {}
}
