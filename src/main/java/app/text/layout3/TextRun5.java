/*
 * Lays out, measures, paints and moves the caret through one field run inside a text layout tree.
 * layout() resolves font metrics, color, fill style and effects from the document's style manager,
 * then reads the field at the run's start and caches either a fixed box size or the characters of
 * one option string. measureRange, breakAt, getAscentValue and paint then work only from those
 * cached values, so layout must run before any of them. Positions are relative: getStart adds
 * startOffset to the start bound of the nearest ancestor of type 3 or 4, or to 0 if there is none.
 * Instances are pooled: reset clears cached state and then calls recycle, which gives the run back
 * to the shared cache only while the pooled flag is false.
 */
package app.text.layout3;

import app.attrs.AttributeSet2;
import app.fields.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.pattern.PooledFrameBorder;
import app.editor.input.DocumentPane;
import g.a9.e.fieldformat.FieldHandler;
import app.fields.FieldManager;
import app.pool.Poolable;
import app.pool.Segment;
import app.preview.PreviewController;
import app.shape.draw.TextFormatUtils;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import g.x.b.OfdExporter;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import game.commonkit.CellAttributes3;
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
import java.awt.Rectangle;

/**
 * Layout run for a field: content type 132 is drawn as a box, content type 133
 * shows one of the field's option strings.
 */
public class TextRun5 extends BaseLayout implements app.geom.render.CellRef, Poolable {
   /**
    * Stored and returned only through getKindCode and setKindCode; it does not affect getKind,
    * which always answers 67.
    */
   private byte kind;
   /**
    * Offset from the base found by computeBaseOffset, not an absolute document position.
    */
   protected int startOffset;
   /**
    * setLength stores the given end minus startOffset, so setStartOffset has to be called first;
    * breakAt sets it to 0 when the run does not fit.
    */
   protected int length;
   /**
    * Set by layout and replaced by the fallback font's metrics when FontUtils.resolveFallbackFont
    * returns a font.
    */
   protected CompositeFontMetrics fontMetrics;
   protected FillStyle style;
   private boolean compact;
   /**
    * True when the fill style glows or casts a shadow; computed once near the end of layout.
    */
   private boolean stretched;
   protected Color color;
   private Segment attributes;
   private int index;
   /**
    * Starts true, so recycle gives nothing back until setInUse(false) has marked the run as taken
    * from the pool.
    */
   private boolean pooled = true;
   private byte align;
   private boolean visible;
   public float baseline;
   public float scale;
   public byte level;
   /**
    * Filled only for content type 133 when an option string is found; while it is null, measuring
    * and painting use measuredWidth and draw no text.
    */
   private char[] chars;
   private int flags;
   private TextEffects decoration;
   private MultiStopGradientPaint fillTexture;
   private int contentType;
   /**
    * When true, drawBox draws an extra mark inside the square.
    */
   private boolean doubleBorder;
   /**
    * Pixel size of the type 132 box; it serves both as the run's width and as its ascent, so the
    * box comes out square.
    */
   private float fixedWidth;
   private boolean clipToWidth;
   private String[] words;
   /**
    * Width reserved for a type 133 field whose option string is missing: font size times 6.6, so a
    * 12 pt font gives 79.2.
    */
   private float measuredWidth;
   private float spaceBefore;
   private float spaceAfter;
   /**
    * Bit flags read through FontLayoutUtil: flags 0 to 4 pick the metrics in measureBounds, the
    * bit-4 test moves paint onto the scaled decoration path, and bit 23 is set when a fallback
    * font replaces the layout font.
    */
   public int justify;
   private float indent;
   private int order;

   /**
    * Only the owning text run is stored here; fonts, colors and field content stay unset until
    * layout runs.
    */
   public TextRun5(TextRun var1) {
      this.setContext(var1);
   }

   @Override
public short getKind() {
      return 67;
   }

   @Override
public void setPadding(int var1) {
   }

   @Override
public void setVisible(boolean var1) {
      this.visible = var1;
   }

   @Override
public boolean isVisible() {
      return this.visible;
   }

   @Override
public void layout(DocumentModel var1, TextRun var2, CharStyle var3, ShapeStyle var4, ParaStyle var5, int var6) {
      // var7 is this run's cell reference and var8 the one of the run passed in, which may be
      // null.
      CellRef var7 = this.run.getCellRef();
      CellRef var8 = var2 == null ? null : var2.getCellRef();
      AttrStyleManager var9 = (AttrStyleManager)var1.getStyleManager();
      // Stays true unless the shape-type 14/27 branch below has already built style and decoration
      // from a named style, in which case the generic branch at the next block is skipped.
      boolean var10 = true;
      CompositeFont var11 = null;
      app.preview.ShapeStyle var12 = null;
      TextEditor var13 = (TextEditor)this.getComponent();
      DocumentPane var14 = var13 instanceof DocumentPane ? (DocumentPane)var13 : null;
      if (!var3.effects.textMode) {
         if (var3.effects.shapeType == 14 || var3.effects.shapeType == 27) {
            // The same style index selects both the font group and the style data, so font and
            // attributes come from one source.
            byte var17 = (byte)(var3.effects.shapeType == 27 ? 89 : 0);
            var11 = FontCache.getTextFontGroup(var9, var7, var8, var17);
            this.fontMetrics = FontCache.getCompositeFontMetrics(var11);
            this.color = var9.getDefaultColor();
            // Effects and fill are derived from this copied attribute set rather than from the
            // cell, then shadow, glow and reflection are still taken from the cell.
            AttributeSet2 var16 = new AttributeSet2(var9.getStyleData(var9.getStyleIndex(var17)));
            this.decoration = var9.createEffects(var16, var16, this.run.getContainer());
            this.style = var9.createFillStyle(var16, var16, this.run.getContainer());
            this.compact = var9.isCompact(var7, var8);
            this.style.shadowed = var9.isShadowed(var7, var8, var3, true);
            this.style.glowing = var9.isGlowing(var7);
            this.style.reflective = var9.isReflective(var7);
            var10 = false;
         }
      } else {
         var11 = FontCache.getCellFont(var7, var8, var9);
         // Shape type 23 rescales the font to the size given by style 30; the factor is target
         // size in pixels over current size, so a 16 px target with a 12 px font gives about 1.33.
         if (var3.effects.shapeType == 23) {
            AttributeSet2 var15 = new AttributeSet2(var9.getStyleData(30));
            var11 = FontCache.scale(var11, var9.getStyleFontSize(var15, var15) * DlgUtility.POINT_TO_PIXEL / var11.getSize());
         }

         this.fontMetrics = FontCache.getCompositeFontMetrics(var11);
         this.color = var9.getTextColor(var7, var8, false, var4.dirty, var5.lineIndex);
      }

      if (var10) {
         this.style = var9.getFillStyle(var3.effects, var7, var8, this.run.getContainer());
         this.decoration = var9.getEffects(var3.effects, var7, var8, this.run.getContainer());
         this.compact = var9.isCompact(var7, var8);
         // In these view modes the fill color is forced to black for model view modes 1 and 3 and
         // computed from the owning layout element otherwise.
         if (EditorHelper.isGroupF(var1.getViewMode())) {
            if (this.getModel().getViewMode() != 1 && this.getModel().getViewMode() != 3) {
               this.style.fillColor = TextFormatUtils.computeColor(this, (LayoutElement)this.findOwner(), var1);
            } else {
               this.style.fillColor = Color.BLACK;
            }

            this.style.fillType = TextFormatUtils.resolveByteStyle(this.style.fillType, this.run, var2, var1);
         }
      }

      this.stretched = this.style.glowing || this.style.shadowed;
      FieldHandler var18 = (FieldHandler)var1.getHandler(24);
      FieldManager var19 = (FieldManager)var1.getHandler(5);
      // The field is looked up at the absolute start, so the run must already sit under its
      // ancestor for computeBaseOffset to give the right base.
      CharInfo var20 = var19.fieldAt(this.getStart(var1));
      this.contentType = var20.getFieldType();
      // For a box field the size comes from the outline level in points when not wrapped, or from
      // the cell font size when wrapped; the font size is cut to an int first, so 10.5 pt counts
      // as 10.
      if (this.contentType == 132) {
         this.doubleBorder = var18.isLegacyMode() ? var18.isUppercase(var20) : var18.isNumbered(var20);
         this.clipToWidth = var18.isWrapped(var20);
         if (!this.clipToWidth) {
            this.fixedWidth = var18.getOutlineLevelOrDefault(var20) * DlgUtility.POINT_TO_PIXEL;
         } else {
            this.fixedWidth = UIConstants.DPIAdjust((int)var9.getFontSize(var7, var8) * DlgUtility.POINT_TO_PIXEL);
         }
      } else if (this.contentType == 133) {
         // The order value picks an option: with options {"A","B"}, order 1 gives "B" and order 5
         // is out of range and falls back to "A"; a null option or a null array reserves 6.6 times
         // the font size instead.
         this.words = var18.getOptions(var20);
         int var21 = var18.getOrder(var20);
         if (this.words != null) {
            if (var21 >= 0 && var21 < this.words.length) {
               if (this.words[var21] != null) {
                  this.chars = this.words[var21].toCharArray();
               } else {
                  this.measuredWidth = var9.getFontSize(var7, var8) * 6.6F;
               }
            } else if (this.words[0] != null) {
               this.chars = this.words[0].toCharArray();
            } else {
               this.measuredWidth = var9.getFontSize(var7, var8) * 6.6F;
            }
         } else {
            this.measuredWidth = var9.getFontSize(var7, var8) * 6.6F;
         }
      }

      // Preview render state applies only in scroll mode 1 and only when this run's start-to-end
      // range lies inside the state's ranges; otherwise it is dropped.
      if (var14 != null && var14.getScrollMode() == 1) {
         var12 = var14.getRenderState();
         if (!PreviewController.containsRange(var14, var12.getRanges(), this.getStart(var1), this.getEnd(var1))) {
            var12 = null;
         }
      }

      if (var12 != null) {
         int var21 = var12.getDashIndex();
         // A positive dash index replaces the fill type outright.
         if (var21 > 0) {
            this.style.fillType = (byte)var21;
         }

         Color var22 = var12.getShadowColor();
         // A shadow color, or an explicit no-shadow flag with a null color, replaces the fill
         // color, turns antialiasing off and promotes fill type 0 to 2 so something is still
         // drawn.
         if (var22 != null || var12.isNoShadow()) {
            this.style.fillColor = var22;
            this.style.antialias = false;
            if (this.style.fillType == 0) {
               this.style.fillType = 2;
            }
         }
      }

      // Borders are built only in text mode and only when borders are not skipped.
      if (var3.effects.textMode && !var3.effects.skipBorders) {
         this.border = LayoutUtils.createBorder(var1, var2, this);
         this.innerBorder = LayoutUtils.createInnerBorder(var1, var2, this);
      }

      // Placed after the preview overrides, so a shadowed style always ends with fill type 18.
      if (this.style.shadowed) {
         this.style.fillType = 18;
      }

      // Cleared so the next paint builds a new gradient texture from the current decoration
      // instead of reusing an old one.
      this.fillTexture = null;
      CompositeFont var23 = FontUtils.resolveFallbackFont(var11, var1, var3);
      if (var23 != null) {
         this.fontMetrics = FontCache.getCompositeMetrics(var23);
         this.justify = FontLayoutUtil.setBit(this.justify, (byte)23);
      }
   }

   @Override
public void setStartOffset(int var1) {
      this.startOffset = var1;
   }

   @Override
public long getStart(DocumentModel var1) {
      // Absolute start is the ancestor's start bound plus startOffset; with a base of 100 and
      // startOffset 4 this gives 104.
      long var2 = this.computeBaseOffset(var1);
      return var2 + (long)this.startOffset;
   }

   @Override
public void setLength(int var1) {
      // The argument is an end offset on the same base: startOffset 4 and setLength(9) give length
      // 5.
      this.length = var1 - this.startOffset;
   }

   @Override
public long getEnd(DocumentModel var1) {
      return this.getStart(var1) + (long)this.length;
   }

   @Override
public int getLength() {
      return this.length;
   }

   @Override
public long getStartBound(DocumentModel var1) {
      // Both bound queries use the run's start, so start and end bounds come from one position.
      return var1.getBoundStart(this.getStart(var1));
   }

   @Override
public long getEndBound(DocumentModel var1) {
      return var1.getBoundEnd(this.getStart(var1));
   }

   /**
    * Walks up the parent chain and returns the start bound of the first node of type 3 or 4; a run
    * with no such ancestor gets base 0.
    */
   public long computeBaseOffset(DocumentModel var1) {

      for(LayoutNode var2 = this.getParent(); var2 != null; var2 = var2.getParent()) {
         if (var2.getType() == 3 || var2.getType() == 4) {
            return var2.getStartBound(var1);
         }
      }

      return 0L;
   }

   /**
    * Returns the nearest LayoutElement ancestor, or null when none exists.
    */
   public final LayoutNode findOwner() {
      LayoutNode var1 = this.getParent();

      while(var1 != null && !(var1 instanceof LayoutElement)) {
         var1 = var1.getParent();
      }

      return var1;
   }

   @Override
public synchronized void paint(FontConfig var1, LayoutParams var2, float var3, float var4, float var5) {
      DocumentModel var27 = this.getDocument();
      OfdExporter.drawChars(var1, this, this.chars);
      // var6 and var7 are the run's absolute origin; they are shifted below to the text origin,
      // while var32 and var13 keep the origin used for scaled decorations.
      float var6 = this.x + var3;
      float var7 = this.y + var4;
      LayoutUtils.paintBackground(var1, var3, var4, this, this.run, var27, this.style, this.direction, false, var5);
      // Saved so the caller's color is restored once painting ends.
      Color var8 = var1.getColor();
      if (this.decoration != null) {
         // texture angles are turned for the text direction while painting and restored afterwards
         float var10 = 0.0F;
         // The fill angle saved here is only put back after the type 2 texture has been built
         // further down.
         if (this.decoration.fill != null && this.decoration.fill.type == 2 && this.decoration.fill.gradient != null) {
            var10 = this.decoration.fill.gradient.angle;
            this.decoration.fill.gradient.angle = LayoutUtils.rotateAngle(this.direction, var10);
         }

         var1.setEffects(this.decoration);
         if (this.decoration.shading != null && this.decoration.shading.gradient != null) {
            float var9 = this.decoration.shading.gradient.angle;
            this.decoration.shading.gradient.angle = LayoutUtils.rotateAngle(this.direction, var9);
            var1.setShadowPaint(CellAttributes3.buildTexture(this.decoration.shading.gradient, FontCache.getRectangle(var6, var7, this.width, this.height, var5)));
            this.decoration.shading.gradient.angle = var9;
         }

         // Fill type 1 paints a solid color falling back to the run color, 2 a cached gradient
         // texture, 3 a fresh gradient texture per paint and 4 a pattern paint.
         if (this.decoration.fill != null && this.decoration.fill.type > 0) {
            if (this.decoration.fill.type == 1) {
               if (this.decoration.fill.solid.color != null) {
                  var1.setPaint(this.decoration.fill.solid.color);
               } else {
                  var1.setPaint(this.color);
               }
            } else if (this.decoration.fill.type == 2) {
               Rectangle var12 = FontCache.getRectangle(var6, var7, this.width, this.height, var5);
               // The gradient texture is cached across paints and only its bounds move; layout and
               // reset clear it so a new decoration rebuilds it.
               if (this.fillTexture == null) {
                  this.fillTexture = CellAttributes3.buildTexture(this.decoration.fill.gradient, var12);
               } else {
                  this.fillTexture.setBounds(var12);
               }

               var1.setPaint(this.fillTexture);
               if (this.decoration.fill.gradient != null) {
                  this.decoration.fill.gradient.angle = var10;
               }
            } else if (this.decoration.fill.type == 3) {
               Rectangle var28 = FontCache.getRectangle(var6, var7, this.width, this.height, var5);
               var1.setPaint(CellAttributes3.buildTexture(this.decoration.fill.gradient, var28));
            } else if (this.decoration.fill.type == 4) {
               var1.setPaint(CellAttributes3.buildTexturePaint(this.decoration.fill.pattern));
            }
         } else {
            var1.setColor(this.color);
         }
      } else {
         var1.setColor(this.color);
      }

      // The box or frame is drawn before the text so the option string appears on top of it.
      this.drawBox(var6, var7, this.width, this.height, var1, var5);
      Font var29 = var1.getFont();
      int var30 = 0;
      Font var11 = this.fontMetrics.getFont();
      // A zoom other than 1 gets a scaled copy of the font; at zoom 1 the metrics font is used
      // directly.
      if (var5 != 1.0F) {
         var11 = FontCache.scale((CompositeFont)var11, var5);
      }

      var1.applyFont(var11, this.style);
      boolean var31 = FontLayoutUtil.isBit4Set(this.justify);
      float var32 = var6;
      float var13 = var7;
      // Directions other than 0 and 1 are vertical: the text origin moves across by the box size
      // or by the roman ascent, and along by the top border for direction 2 or back by the bottom
      // border for direction 3.
      if (this.direction != 0 && this.direction != 1) {
         if (this.contentType == 132) {
            var6 += this.fixedWidth;
         } else if (!var31) {
            var6 += this.fontMetrics.romanAscent(this.style);
         }

         if (this.border != null) {
            if (this.direction == 2) {
               var7 += ((PooledFrameBorder)this.border).getTopSize();
            } else {
               var7 -= ((PooledFrameBorder)this.border).getBottomSize();
            }
         }
      } else {
         // Horizontal runs move down by the box size or the ascent and right by the left border
         // width.
         if (this.contentType == 132) {
            var7 += this.fixedWidth;
         } else if (!var31) {
            var7 += this.fontMetrics.romanAscent(this.style);
         }

         var6 += this.border == null ? 0.0F : ((PooledFrameBorder)this.border).getLeftSize();
      }

      // Directions 1 and 3 start from the far edge: with x 10, width 40 and margins 2 and 3, var6
      // moves to 50 plus any border, and var32 to 55.
      if (this.direction == 1) {
         var6 += this.width;
         var32 += this.width + this.leftMargin + this.rightMargin;
      } else if (this.direction == 3) {
         var7 += this.height;
         var13 += this.height + this.topMargin + this.bottomMargin;
      }

      // Original fill type kept so it can be restored after painting; on the scaled path a fill
      // type of 1 is drawn as 2.
      byte var14 = this.style.fillType;
      if (var31 && this.style.fillType > 0) {
         this.style.fillType = var14 == 1 ? 2 : var14;
      }

      // Only option fields draw text; a box field shows nothing but its square.
      if (this.contentType == 133 && this.chars != null) {
         LayoutUtils.drawChars(this, this.chars, this.chars.length, var6, var7, var1, this.fontMetrics, this.getGlyphLayout(), this.startOffset, var30, this.direction, this.align, this.compact, 0, this.flags, this.justify, this.indent, var27, var5);
      }

      if (this.style.fillType > 1 || this.style.kind != 0) {
         if (this.style.antialias) {
            this.style.paint = var1.getPaint();
         }

         // On the scaled path decorations are drawn only for fill types above 1, from the
         // unshifted origin.
         if (var31) {
            if (this.style.fillType > 1) {
               LayoutUtils.drawScaledDecorations(this, this.getGlyphLayout(), this.style, var1, this.fontMetrics, var32, var13, this.getAxisScale((byte)0), this.getAxisScale((byte)1), this.baseline, this.scale, this.direction, this.align, this.flags, this.justify, this.indent, false, var5);
            }
         } else {
            LayoutUtils.drawDecorations(this, this.style, var1, this.fontMetrics, var6, var7, var3, var4, this.width, this.height, this.baseline, this.scale, this.direction, this.align, this.flags, var5);
         }
      }

      // Put back last, because the scaled path may have changed fillType for this paint only.
      this.style.fillType = var14;
      var1.setFont(var29);
      var1.setColor(var8);
      if (this.decoration != null) {
         var1.setEffects(TextEffects.NONE);
      }

   }

   @Override
public long findNext(long var1, boolean var3, boolean var4, boolean[] var5, boolean var6) {
      DocumentModel var7 = this.getDocument();
      if (var1 == -1L) {
         var5[0] = false;
         return this.getEnd(var7) - 1L;
      } else if (var1 == -2L) {
         var5[0] = true;
         return this.getStart(var7) + 1L;
      } else {
         long var8;
         if (var3) {
            ++var1;
            var8 = this.getEnd(var7);
            if (var1 > var8) {
               var1 = -2L;
            } else if (var1 == var8) {
               var5[0] = true;
            }
         } else {
            --var1;
            var8 = this.getStart(var7);
            if (var1 < var8) {
               var1 = -1L;
            } else if (var1 == var8) {
               var5[0] = false;
            }
         }

         return var1;
      }
   }

   @Override
public long findPrevious(long var1, boolean var3, boolean var4, boolean[] var5, boolean var6) {
      if (var1 < 0L) {
         DocumentModel var7 = this.getDocument();
         boolean var8;
         if (var1 == -1L) {
            var8 = this.direction == 1 || this.direction == 3;
         } else {
            var8 = this.direction == 0 || this.direction == 2;
         }

         if (var8) {
            var5[0] = true;
            return this.getStart(var7) + 1L;
         } else {
            var5[0] = false;
            return this.getEnd(var7) - 1L;
         }
      } else {
         if (this.direction == 1) {
            var3 = !var3;
         } else if (this.direction == 3) {
            var3 = !var3;
         }

         return this.findNext(var1, var3, var4, var5, var6);
      }
   }

   @Override
public Bounds getCaretBounds(long var1, boolean var3, Bounds var4) {
      DocumentModel var5 = this.getDocument();
      Bounds var6 = this.getBounds(var4);
      if (var1 <= this.getStart(var5)) {
         if (this.direction == 0) {
            var6.setBounds(var6.x - this.leftMargin, var6.y, 0.0F, this.getAscentValue(var5));
         } else if (this.direction == 1) {
            var6.setBounds(var6.x + var6.width, var6.y, 0.0F, this.getAscentValue(var5));
         } else if (this.direction == 2) {
            var6.setBounds(var6.x, var6.y, this.getAscentValue(var5), 0.0F);
         } else {
            var6.setBounds(var6.x, var6.y + var6.height, this.getAscentValue(var5), 0.0F);
         }
      } else if (this.direction == 0) {
         var6.setBounds(var6.x + var6.width + this.rightMargin, var6.y, 0.0F, this.getAscentValue(var5));
      } else if (this.direction == 1) {
         var6.setBounds(var6.x, var6.y, 0.0F, this.getAscentValue(var5));
      } else if (this.direction == 2) {
         var6.setBounds(var6.x, var6.y + var6.height, this.getAscentValue(var5), 0.0F);
      } else {
         var6.setBounds(var6.x, var6.y, this.getAscentValue(var5), 0.0F);
      }

      return var6;
   }

   @Override
public long hitTest(float var1, float var2, boolean[] var3, boolean var4) {
      DocumentModel var5 = this.getDocument();
      if (var1 < this.getX() + this.getWidth() / 2.0F) {
         var3[0] = true;
         return this.getStart(var5);
      } else {
         var3[0] = false;
         return this.getEnd(var5);
      }
   }

   /**
    * The parent is cast to GlyphLayout, so any other parent type throws ClassCastException.
    */
   private GlyphLayout getGlyphLayout() {
      return (GlyphLayout)this.getParent();
   }

   @Override
public float measureWidth(DocumentModel var1, CharStyle var2, ParaStyle var3, ShapeStyle var4) {
      long var5 = this.getStart(var1);
      return this.measureRange(var1, var2, var3, var4, var5, var5 + (long)this.length, false);
   }

   @Override
public float measureRange(DocumentModel var1, CharStyle var2, ParaStyle var3, ShapeStyle var4, long var5, long var7, boolean var9) {
      float var10;
      if (this.contentType == 132) {
         var10 = this.fixedWidth;
      } else if (this.chars == null) {
         var10 = this.measuredWidth;
      } else if (this.align >> 4 == 0 && (this.align & 15) == 0 && this.direction != 0 && this.direction != 1) {
         var10 = LayoutUtils.measureChars(this.chars, this.fontMetrics, this.style, this.y, (float[])null, this.startOffset, this.compact, this.direction, var2.rotation, Float.MAX_VALUE, this.flags, this.getJustify());
         if (var9) {
            var10 += this.getBorder() == null ? 0.0F : ((PooledFrameBorder)this.getBorder()).getTopSize();
         }
      } else {
         var10 = LayoutUtils.measureRun(this, this.chars, 0, this.chars.length, this.fontMetrics, this.style, var1, var2, var3, var4, this.y, (float[])null, this.startOffset, this.compact, this.align, this.direction, var2.rotation, Float.MAX_VALUE, 0, (byte)0, false, this.getJustify(), true);
         if (var9) {
            if (this.direction != 0 && this.direction != 1) {
               var10 += this.getBorder() == null ? 0.0F : ((PooledFrameBorder)this.getBorder()).getBottomSize();
            } else {
               var10 += this.getBorder() == null ? 0.0F : ((PooledFrameBorder)this.getBorder()).getLeftSize();
            }
         }
      }

      var10 += 3.0F;
      return var10;
   }

   @Override
public int breakAt(DocumentModel var1, CharStyle var2, ParaStyle var3, ShapeStyle var4, float var5, int var6, TextRun var7) {
      long var8 = this.getStart(var1);
      if (FontFeatureUtil.hasLeadingIndent(var8, var2, var3, var4)) {
         var5 -= FontFeatureUtil.getLeadingIndent(this, (GlyphLayout)this.getParent(), (byte)15, var3, var4, TextEditUtil.toOffset(var8));
      }

      int var10 = 0;
      if (this.contentType == 132) {
         this.width = this.fixedWidth;
      } else if (this.chars == null) {
         this.width = this.measuredWidth;
      } else {
         this.width = this.fontMetrics.charsAdvance(this.chars, 0, this.chars.length, this.style, true, this.flags);
      }

      if (this.width > 0.0F) {
         this.width += 3.0F;
      }

      // The computed width is stored along the text axis, vertically for directions 2 and 3.
      if (this.direction != 0 && this.direction != 1) {
         this.setVerticalExtent(this.width);
      } else {
         this.setHorizontalExtent(this.width);
      }

      if (this.width > var5 && !FlagUtil.isSet(var6, 4)) {
         this.length = 0;
         var10 = 2;
      }

      return var10;
   }

   @Override
public float getAscentValue(DocumentModel var1) {
      if (this.contentType == 132) {
         return this.fixedWidth;
      } else {
         float var2 = this.fontMetrics.romanHeight(this.style);
         return var2;
      }
   }

   @Override
public float getDescentValue(DocumentModel var1) {
      // Descent is the ascent plus the internal leading that getLineWidth picks.
      return this.getAscentValue(var1) + this.getLineWidth();
   }

   @Override
public short getDirection() {
      return 0;
   }

   @Override
public LayoutNode split(DocumentModel var1, long var2, long var4) {
      return null;
   }

   @Override
public long hitTest(DocumentModel var1, float var2, float var3) {
      return -1L;
   }

   @Override
public float getBaselineRatio(int var1) {
      if (var1 == 1) {
         float var2 = this.fontMetrics.romanHeight(this.style);
         return this.fontMetrics.romanAscent(this.style) / var2;
      } else {
         return 0.0F;
      }
   }

   @Override
public synchronized void reset() {
      super.reset();
      this.fontMetrics = null;
      this.color = null;
      this.startOffset = 0;
      this.length = 0;
      this.width = 0.0F;
      this.height = 0.0F;
      this.chars = null;
      if (this.decoration != null) {
         this.decoration.dispose();
         this.decoration = null;
      }

      this.fillTexture = null;
      this.words = null;
      this.recycle();
   }

   @Override
   public byte getAlign() {
      return this.align;
   }

   @Override
   public void setAlign(byte var1) {
      this.align = var1;
   }

   @Override
   public void setWrapped(boolean var1) {
   }

   @Override
   public boolean isSelectable() {
      return false;
   }

   public void setContext(TextRun var1) {
      this.run = var1;
   }

   @Override
   public Object copy() {
      TextRun5 var1 = new TextRun5(this.run);
      var1.startOffset = this.startOffset;
      var1.length = this.length;
      var1.fontMetrics = this.fontMetrics;
      var1.color = this.color;
      var1.scale = this.scale;
      var1.baseline = this.baseline;
      var1.flags = this.flags;
      var1.decoration = this.decoration == null ? null : (TextEffects)this.decoration.clone();
      var1.contentType = this.contentType;
      var1.doubleBorder = this.doubleBorder;
      var1.fixedWidth = this.fixedWidth;
      var1.clipToWidth = this.clipToWidth;
      var1.words = this.words == null ? null : (String[])this.words.clone();
      var1.measuredWidth = this.measuredWidth;
      return var1;
   }

   /**
    * Recycles only once: the flag is set after recycling, so a second recycle does nothing until
    * setInUse(false) is called.
    */
   @Override
   public void recycle() {
      if (!this.pooled) {
         DrawObjectFactory.blockCache.giveBack(this);
         this.pooled = true;
      }

   }

   @Override
   public void setInUse(boolean var1) {
      this.pooled = var1;
   }

   @Override
   public Segment getSegment() {
      return this.attributes;
   }

   @Override
   public void setSegment(Segment var1) {
      this.attributes = var1;
   }

   @Override
   public int getSlot() {
      return this.index;
   }

   @Override
   public void setSlot(int var1) {
      this.index = var1;
   }

   @Override
   public float getLineSpacing() {
      // Line spacing here is the fill style's vertical shift.
      return this.style.shiftY;
   }

   @Override
   public float getKashidaWidth() {
      // Kashida width is the advance of the Arabic tatweel character in the current style.
      return this.fontMetrics.cjkAdvance('ـ', this.style, this.compact, this.flags);
   }

   @Override
   public float getAdjustedWidth(byte var1, float var2) {
      float var3 = this.fontMetrics.cjkAdvance('ـ', this.style, this.compact, this.flags);
      if (var2 - var3 > 0.0F) {
         if (var1 == 0) {
            this.width += var3;
         } else {
            this.height += var3;
         }

         return var3;
      } else {
         return 0.0F;
      }
   }

   @Override
   public FillStyle getFill() {
      return this.style;
   }

   @Override
   public TextEffects getEffects() {
      return this.decoration;
   }

   @Override
   public int getRenderFlags() {
      return this.flags;
   }

   @Override
   public void setRenderFlags(int var1) {
      this.flags = var1;
   }

   @Override
   public int getJustify() {
      return this.justify;
   }

   @Override
   public void setJustify(int var1) {
      this.justify = var1;
   }

   @Override
   public byte getVerticalAlign() {
      return 0;
   }

   @Override
   public void setVerticalAlign(byte var1) {
   }

   @Override
   public void setIndent(float var1) {
      this.indent = var1;
   }

   @Override
   public float getIndent() {
      return this.indent;
   }

   @Override
   public int getLeading() {
      return 0;
   }

   @Override
   public void setWidthHint(float var1) {
   }

   @Override
   public float getScale() {
      return this.scale;
   }

   @Override
   public void setHeightHint(float var1) {
   }

   @Override
   public CompositeFontMetrics getFontMetrics() {
      return this.fontMetrics;
   }

   @Override
   public void setBaseline(float var1) {
      this.baseline = var1;
   }

   @Override
   public void setScale(float var1) {
      this.scale = var1;
   }

   @Override
   public void measureBounds(float[] var1, DocumentModel var2, CharStyle var3, ParaStyle var4, ShapeStyle var5, LayoutContext var6, boolean var7, boolean var8, byte var9, boolean var10, float[] var11, byte var12) {
      CompositeFontMetrics var13 = this.getFontMetrics();
      float var14 = var7 ? this.getX() : this.getY();
      TextFontMetrics var15 = var13.roman;
      if (FontLayoutUtil.testFlagAt(this.justify, (byte)0)) {
         var15 = var13.cjk;
      } else if (FontLayoutUtil.testFlagAt(this.justify, (byte)1)) {
         var15 = var13.roman;
      } else if (FontLayoutUtil.testFlagAt(this.justify, (byte)2)) {
         var15 = var13.eudc;
      } else if (FontLayoutUtil.testFlagAt(this.justify, (byte)3)) {
         var15 = var13.fallback;
      } else if (FontLayoutUtil.testFlagAt(this.justify, (byte)4)) {
         var15 = var13.extended;
      }

      float var16 = LayoutUtils.measureGlyphOffset(var15, var11, this, var3, var8, var9, var14, var10);
      float var17 = var7 ? this.getAxisScale((byte)1) : this.getAxisScale((byte)0);
      var1[0] = var16 * var17;
      var1[1] = var11[1] * var17;
      var1[2] = var17;
   }

   @Override
   public float getLineWidth() {
      // CJK internal leading is used as soon as one character counts as CJK, roman leading
      // otherwise.
      return this.hasCjkChars() ? this.fontMetrics.cjkInternalLeading(this.style) : this.fontMetrics.romanInternalLeading(this.style);
   }

   public boolean hasCjkChars() {
      // Runs without option text count as having no CJK characters.
      if (this.chars != null) {
         int var1 = this.chars.length;

         for(int var2 = 0; var2 < var1; ++var2) {
            if (FontUtils.isCjkChar(this.chars[var2], this.compact)) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public boolean isStretched() {
      return this.stretched;
   }

   @Override
   public void setLevel(byte var1) {
      this.level = var1;
   }

   @Override
   public byte getLevel() {
      return this.level;
   }

   @Override
   public void setSpacing(float var1) {
   }

   @Override
   public float getOffsetY() {
      return 0.0F;
   }

   @Override
   public float getExtent(boolean var1) {
      if (this.border != null) {
         return this.direction != 0 && this.direction != 1 ? ((PooledFrameBorder)this.border).getRightSize() : ((PooledFrameBorder)this.border).getBottomSize();
      } else {
         return 0.0F;
      }
   }

   @Override
   public int getStartOffset() {
      return this.startOffset;
   }

   @Override
   public boolean intersects(float var1, float var2, float var3, float var4) {
      float var5 = this.x - this.leftMargin;
      float var6 = this.y - this.topMargin;
      float var7 = this.width;
      float var8 = this.height;
      if (!(var3 <= 0.0F) && !(var4 <= 0.0F) && !(var7 <= 0.0F) && !(var8 <= 0.0F)) {
         var3 += var1;
         var4 += var2;
         var7 += this.x + this.rightMargin;
         var8 += this.y + this.bottomMargin;
         return this.direction == 0 || this.direction == 1 ? var5 < var3 && var1 < var7 : (this.direction == 2 || this.direction == 3) && (var6 < var4 && var2 < var8);
      } else {
         return false;
      }
   }

   @Override
   public void setPosition(long var1) {
   }

   @Override
   public int getCaretIndex() {
      return 0;
   }

   @Override
   public boolean isCompact() {
      return this.compact;
   }

   @Override
   public byte getSpacingMode() {
      return 0;
   }

   @Override
   public byte getKindCode() {
      return this.kind;
   }

   @Override
   public void setKindCode(byte var1) {
      this.kind = var1;
   }

   @Override
   public Color getColor() {
      return this.color;
   }

   @Override
   public void setColor(Color var1) {
      this.color = var1;
   }

   @Override
   public byte getUnderlineStyle() {
      return 0;
   }

   @Override
   public void setUnderlineStyle(byte var1) {
   }

   @Override
   public boolean isFlowable() {
      return true;
   }

   @Override
   public void setFlowable(boolean var1) {
   }

   private void drawBox(float var1, float var2, float var3, float var4, FontConfig var5, float var6) {
      // A box field draws a square inset by 1: vertical runs size it from the height, horizontal
      // ones from the width, capped to the height when clipToWidth is set. Any other field gets a
      // frame around the full rectangle.
      if (this.contentType == 132) {
         if (this.direction != 0 && this.direction != 1) {
            var5.drawSquare(var1 + 1.0F, var2 + 1.0F, var4 - 1.0F, var4 - 1.0F, var6);
            if (this.doubleBorder) {
               var5.drawMark(var1 + 1.0F, var2 + 1.0F, var4 - 1.0F, var4 - 1.0F, var6);
            }
         } else {
            if (var3 > var4 && this.clipToWidth) {
               var3 = var4;
            }

            var5.drawSquare(var1 + 1.0F, var2 + 1.0F, var3 - 1.0F, var3 - 1.0F, var6);
            if (this.doubleBorder) {
               var5.drawMark(var1 + 1.0F, var2 + 1.0F, var3 - 1.0F, var3 - 1.0F, var6);
            }
         }
      } else {
         var5.drawFrame(var1, var2, var3, var4, var6);
      }

   }

   @Override
   public void setSpaceBefore(float var1) {
      this.spaceBefore = var1;
   }

   @Override
   public void setSpaceAfter(float var1) {
      this.spaceAfter = var1;
   }

   @Override
   public void setOrder(int var1) {
      this.order = var1;
   }

   @Override
   public int getOrder() {
      return this.order;
   }

   @Override
   public void invalidate() {
   }

   @Override
   public float getMinWidth() {
      return 0.0F;
   }

   @Override
   public float getMinHeight() {
      return 0.0F;
   }
}
