/*
 * Lays out, measures and paints a text run that is shown either as combined characters, where a
 * separate mark string from the style manager (chars) is placed against the run's own text, or as
 * two-lines-in-one text split into two stacked parts. layout must run first: it resolves the font,
 * metrics, color, FillStyle and TextEffects from the character, paragraph and shape styles,
 * applies any preview overrides, and prepares the scaled fonts the two modes need. breakAt and
 * measureWidth then fill the extents, split index and split parts, which paint, paintAll,
 * collectScriptWidths and the caret methods read back from fields. A run in neither mode measures
 * 0 and paint draws no characters for it. Instances are pooled: reset clears layout state and
 * calls recycle, which hands the run to RunPools.runs.
 */
package app.text.layout3;

import game.commonkit.CellAttributes3;
import game.commonkit.ColorIndexUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.GlyphUtil;
import emo.commonkit.font.FontConfig;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;

import app.attrs.AttributeSet2;
import app.core.attr.StyleSource;
import app.core.attr.TextBuffer;
import app.doc.util.TextEditor;
import app.core.edit.TextOrientation;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.core.run.LayoutFlags;
import app.core.run.LineView;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import app.data.frame.BoxInsets;
import app.pool.Poolable;
import app.pool.Segment;
import doc.api.DocumentView;
import app.view.layout.TextRenderer;
import app.doc.tree.model.AttrRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.tree.node.CaretBox;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.CellRef;
import app.ext.capture.TextCapture;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.align.StyleAttributes;
import app.preview.PreviewController;
import app.editor.input.DocumentPane;
import app.style2.AttrStyleManager;
import app.text.style.OffsetUtil;
import app.style2.WpDocument;
import app.chart.style.ColorPalette;

/**
 * Reports kind 19 and node type 10. paint and the measure methods read style and metrics without
 * null checks, so a run needs layout before it is drawn or measured.
 */
public class TextRun4 extends BaseLayout implements CellRef, Poolable, TextRenderer {

   /**
    * getStartPosition adds this offset to the mapped start of the nearest type-3 ancestor.
    */
   protected int   startOffset;    // 在原始串里面的开始位置

   /**
    * setEndOffset derives it from startOffset; breakAt sets it to 0 when the run does not fit.
    */
   protected int   charCount;      // 文本有效字符数

   /**
    * In two-line mode these metrics come from the doubled font; in combined mode they measure and
    * draw the mark characters.
    */
   protected CompositeFontMetrics metrics;      // 符合分组信息

   /**
    * The draw paths temporarily overwrite emphasis, fillType and kind and restore them afterwards,
    * but leave lineWidth, linePos and paint as set.
    */
   protected FillStyle style;        // 字符样式信息

   /**
    * Graphics color in paint and paintAll whenever no decoration fill supplies a paint, and the
    * fallback for a solid fill without its own color.
    */
   protected Color color; // 文本颜色

   /**
    * Passed as the visibility argument of drawChars in drawCombined and drawTwoLines; within this
    * class only reset assigns it.
    */
   private boolean visibleFlag;

   /**
    * When true and the parent is a LayoutLine of kind 1, drawCombined hands that line to the draw
    * calls instead of its line argument.
    */
   private boolean        active;

   /**
    * Read as two nibbles, high (layoutFlags >> 4) and low (layoutFlags & 0xf); the draw code picks
    * offsets from pairs such as 1/1 and 3/3, and measureRange uses the vertical measure only when
    * both nibbles are 0.
    */
   private byte        layoutFlags;

    /**
     * Bit 0x01 is what isPaired reports and what the measure and styled draw calls receive as
     * their flag argument.
     */
    private byte              flags;      // 0x01 成对标记, 0x02 固定宽度, 0x10 特殊高度字体

   /**
    * Pool segment stored through setSegment and returned by getSegment.
    */
   private Segment            owner;

   private int                index               = 0;		// 在列表中的index

   /**
    * Pool flag written by setInUse; recycle hands the run back to RunPools.runs only while it is
    * false.
    */
   private boolean            valid               = true;	//

    /**
     * Width and offset for the body text's decoration lines, set from outside; the styled draw
     * paths copy them into style.lineWidth and style.linePos, and drawCombined passes them to
     * drawDecorations.
     */
    public float            decoThickness;

    public float            decoOffset;

    /**
     * 合并字符的模式, 0 表示不合并
     */
   private int       segmentCount;

   /**
    * Mark characters from getCombineChars, measured with metrics and drawn by drawMarks or
    * drawRubyChars.
    */
   private char[]              chars;

   /**
    * Font for the run's own text: shrunk or kept in combined mode, the half-size font in two-line
    * mode.
    */
   private CompositeFont        scaledFont;

   /**
    * Line-height factor from the style manager or the preview, used to shrink or enlarge fonts in
    * combined mode; drawCombined compares it with 1 to choose its offsets.
    */
   private float            scale;

   /**
    * Set from isTwoLinesInOne in layout; paint uses the two-line paths only when segmentCount is
    * not positive, so combined characters take precedence.
    */
   private boolean              wrapped;

    /**
     * First line of two-line text, cut at splitIndex by measureWidth or breakAt; when the run is
     * no longer than splitIndex it holds the whole text and secondPart is a single U+3000.
     */
    private char[]              firstPart;

    private char[]            secondPart;

    /**
     * Measured widths of the two parts; the larger becomes the run's width, and drawTwoLinesStyled
     * draws nothing when either is zero or negative.
     */
    private float           firstWidth;

    private float           secondWidth;

    /**
     * In combined mode, the width of the run's own text, while primaryExtent holds the width of
     * the mark characters; the run is as wide as the larger.
     */
    private float          secondExtent;

    private float          primaryExtent;

    /**
     * Copies of secondExtent and primaryExtent taken by breakAt; drawCombinedStyled falls back to
     * them when both live extents have grown beyond them.
     */
    private float              extentB;

    private float              extentA;

    public byte         direction;    // 方向

    /**
     * Built in layout: 1 for vertical document types, OR-ed with font.flags, 0x80 in combine mode,
     * 0x200000 for two-line runs in orientations 2 and 3, plus FontUtils.setBit calls with 24 and
     * 28.
     */
    public int             renderFlags;

    /**
     * Char index where two-line text splits; layout takes it from the spacing ratio or picks 1 or
     * 2, and breakAt replaces it with roughly half the code points.
     */
    public int               splitIndex;

    /**
     * Start index in the TextBuffer char array; -1 makes getChars read the text from the model.
     */
    public int               cacheOffset = -1;

    /**
     * Stored and returned only.
     */
    private byte              kindCode;

    /**
     * Font chosen before the combine or two-line rescaling; getBaseFont returns it.
     */
    private CompositeFont         baseFont;
    
    /**
     * Applied to the graphics in paint and paintAll only in graphics mode 0; reset disposes it.
     */
    private TextEffects            decoration;

   /**
    * Gradient paint reused between paints with new bounds; layout clears it so changed effects
    * rebuild it.
    */
   private MultiStopGradientPaint cachedPaint;
   
    /**
     * Stored by setLeadingOffset and setTrailingOffset; no measure or draw method in this class
     * reads these two offsets.
     */
    private float    leadingOffset;


    private float    trailingOffset;

    

    /**
     * When set, both two-line draw paths swap the first and second parts together with their
     * centring offsets.
     */
    private boolean     rightToLeft;

    /**
     * Bits 0 to 4 choose which script metrics collectScriptWidths weighs, bit 23 is set when a
     * font override applies, and FontLayoutUtil.hasStyledLayout on it selects the styled draw
     * paths.
     */
    public int              textFlags;

    /**
     * Spacing used for the body text in the styled paths; reset sets it to -1, not 0.
     */
    private float              spacing;

    /**
     * Extra spacing for the marks and for the second line in the styled paths.
     */
    private float        extraSpacing;
    
    /**
     * Style for the mark characters, built by drawSplitSetup and swapped into style while marks
     * are drawn.
     */
    private FillStyle            altStyle;

    /**
     * Cross-axis position of the marks in drawCombinedStyled, set from outside;
     * getCombinedOverflow adds padding to it.
     */
    private float          baseline;

    private float           padding;

    /**
     * Line width and offset for the marks' and the second line's decoration in the styled paths.
     */
    public float     offsetL;
    
    public float         offsetM;

    /**
     * Upper and lower offsets of two-line text from the style manager; layout stores the lower one
     * negated.
     */
    private float      ascentOffset;

    private float     descentOffset;

    /**
     * Stored by setTabStop; copy carries it over.
     */
    private int        tabStop;

    /**
     * Protected; the TextRun given here supplies the cell reference and format for layout, and
     * getChars casts it to TextBuffer when cacheOffset is set.
     */
    protected TextRun4(TextRun context) {
        
        setLayoutContext(context);
        
    }

    @Override
    public short getKind() {
        
        // Fixed kind code for this run class.
        return 19;
        
    }

   

    /**
     * 根据字符属性设置字体、颜色和样式
     */
   @Override

   public void layout(DocumentModel model, TextRun curParam, CharStyle charStyle, ShapeStyle shapeStyle, ParaStyle paraStyle, int co) 
    {
       
        // Current and previous cell references drive every style query below; preCellRef is null
        // when no previous run is passed.
        AttrRef cellRef = layoutContext.getCellRef();
        
        CompositeFont font = null;
        
        boolean isSet = true;           // 是否设置style
        
        AttrRef preCellRef = curParam == null ? null : curParam.getCellRef();

        // Assumes the model's style manager is an AttrStyleManager.
        AttrStyleManager styleManager = (AttrStyleManager)model.getStyleManager();

        boolean isVerticalText = TextOrientation.isVerticalType(model.getDocType());
        
        boolean locked = false;
        
        // Stays null unless the component is a DocumentPane in scroll mode 1 whose preview ranges
        // contain this run; every later preview override tests it.
        app.preview.ShapeStyle cachedStyle = null;    // 暂时记录
       
        TextEditor editor = (TextEditor) getComponent();

        DocumentPane pane = editor instanceof DocumentPane ? (DocumentPane) editor : null;
        
        if (pane != null && pane.getScrollMode() == 1) {
            
            cachedStyle = pane.getRenderState();
            
            // PreviewController.containsRange decides from this run's absolute start and end
            // whether the preview applies.
            if (!PreviewController.containsRange(pane, cachedStyle.getRanges(),getStartPosition(model), getEndPosition(model)))
                
                cachedStyle = null;
            
        }
    
        // Read before the branches because the inline branch builds a different font group for
        // two-line text.
        wrapped = styleManager.isTwoLinesInOne(cellRef);
        
        // Runs without inline effects take one of three paths keyed by effects.kind; ordinary
        // formatted text goes through the inline branch further down.
        if (!charStyle.effects.hasInline) {     // 设置字符属性

            // Kinds 14 and 27 share one setup: kind 27 uses modeKind 89, kind 14 uses 0, both for
            // the font group and for the style index the FillStyle and effects are built from.
            if (charStyle.effects.kind == 14 || charStyle.effects.kind == 27) {
                
                int modeKind = charStyle.effects.kind == 27 ? 89 : 0;
                
                font = FontCache.getTextFontGroup(styleManager, cellRef, preCellRef, modeKind);
                
                metrics = FontCache.getCompositeFontMetrics(font);
                
                color = styleManager.getColor();

                AttributeSet2 attributeSet = new AttributeSet2(styleManager.getData(styleManager.findStyleIndex(modeKind)));
                
                style = styleManager.createStyle(attributeSet, attributeSet, layoutContext.getFormat());
                
                decoration = styleManager.createEffects(attributeSet, attributeSet, layoutContext.getFormat());

                // A preview line style is merged into the effects; without one, a preview fill
                // type of -1 with a fill or no-fill request drops the text fill.
                if (cachedStyle != null) {
                    
                    StyleAttributes lineChain = cachedStyle.getLineStyle();
                    
                    if (lineChain != null)
                        
                        decoration = PreviewController.mergeStyle(decoration, lineChain);
                    
                    else if (decoration != null && cachedStyle.getFillType() == -1 &&
                            (cachedStyle.getFill() != null || cachedStyle.isNoFill()))
                        
                        decoration.fill = null;
                    
                }
                
                // Sets the pair bit; since isSet becomes false, the isPairFlag check further down
                // never clears it on this path.
                this.flags |= 1;
                
                style.shadowed = styleManager.isBlockedBy(cellRef, preCellRef, charStyle, true);
                
                style.flagA = styleManager.isFlagA(cellRef);
                
                style.shaded = styleManager.getShadeMode(cellRef) != 0;
                
                // Skips the later resolveStyle and resolvePartial step so the style and effects
                // built from the style index stay.
                isSet = false;
                
            } else {
                
                // Kind 21, or kind 18 when the scale-info document type is 11, uses a named font
                // group sized 10 for model type 11 and 32 otherwise.
                if (charStyle.effects.kind == 21
                        || (getScaleInfo().getDocType() == 11 
                        && charStyle.effects.kind == 18)) {
                    
                    if (model.getDocType() == 11)
                        
                        font =  FontCache.getNamedFontGroup(styleManager, cellRef, preCellRef, 10.0f);
                    
                    else
                        
                        font =  FontCache.getNamedFontGroup(styleManager, cellRef, preCellRef, 32.0f);

                    // Type 11 takes italic from attribute 305 and bold from attribute 306.
                    if (model.getDocType() == 11) {
                        
                        int style = 0;
                        
                        if (styleManager.isAttr305Of(cellRef, preCellRef))
                            
                            style |= Font.ITALIC;
                        
                        if (styleManager.isAttr306Of(cellRef, preCellRef))
                            
                            style |= Font.BOLD;
                        
                        font = FontCache.deriveStyle(font, style);
                        
                    } else {
                        
                        int style = 0;
                        
                        if (styleManager.isAttr305Of(cellRef, preCellRef))
                            
                            style |= Font.ITALIC;
                        
                        // A non-zero border reference applies only italic, and only when it was
                        // set.
                        if (styleManager.getBorderStyleRef(preCellRef) == 0) {// 在形状中
                            
                            style |= Font.BOLD;
                            
                            font = FontCache.deriveStyle(font, style);
                            
                        } else if (style > 0)
                            
                            font = FontCache.deriveStyle(font, style);
                        
                    }

                    metrics = FontCache.getCompositeFontMetrics(font);

                    color = Color.black;

                    // locked stops the later resolvePartial from replacing decoration.
                    locked = true; // 字符属性不用锁定
                    
                } else {
                    
                    metrics = FontCache.getCompositeFontMetrics(font);

                    color = Color.black;
                    
                }

            }
            
        } else {

            if (wrapped) {

                // 双行合一时按两种字体名重新组合
                CompositeFont adjusted = FontCache.getZoomedCellFont(cellRef, preCellRef, styleManager, shapeStyle.scriptKind);

                // Converts the zoomed pixel size back to points for createFont; if POINT_TO_PIXEL
                // were 2, a 24 px font would give 12.
                float size = adjusted.normalFont.getPointSize() / DlgUtility.POINT_TO_PIXEL;

                int fontStyle = adjusted.getStyle();

                // Only the east-Asian and western families are replaced; the CJK, other, extended,
                // complex and symbol fonts come from the zoomed group unchanged.
                font = FontCache.composeFontGroup(FontCache.createFont(styleManager.getEastAsiaFontName(cellRef), fontStyle, size),
                        FontCache.createFont(styleManager.getWesternFontName(cellRef), fontStyle, size), adjusted.cjk, adjusted.otherFont,
                        adjusted.extended, adjusted.complexFont, adjusted.symbolFont);

            } else {
                
                font = FontCache.getZoomedCellFont(cellRef, preCellRef, styleManager, shapeStyle.scriptKind);
                
            }

            // Caps the size at effects.limit when a limit is set: limit 40 and size 48 give 40.
            if (charStyle.effects.hasLimit && font.getSize2D() > charStyle.effects.limit)
                
                font = FontCache.deriveFontSetBySize(font, charStyle.effects.limit);

            if (cachedStyle != null) {// 预览时临时设置字体

                // shapeStyle.isRef halves the preview size: a 12 pt preview width gives the pixel
                // size of 6 pt instead of 12 pt.
                boolean noLine = shapeStyle.isRef;
                
                String labelName = cachedStyle.getLabel();

                if (labelName != null)
                    
                    font =  (CompositeFont)font.deriveForFamily(labelName);

                // A preview width of zero or less leaves the size alone.
                float ptSize = cachedStyle.getLineWidth();
                
                
                if (ptSize > 0) {
                    float size;
                    if (noLine)
                        size = (float)(ptSize * DlgUtility.POINT_TO_PIXEL / 2);
                    else
                        size = (float)(ptSize * DlgUtility.POINT_TO_PIXEL);
                    
                    font =  FontCache.deriveSize(font, size);
                }

            }

            // Horizontal kind 23 rescales the font to the size stored in default data 30; the
            // factor is target pixels over current size, so a 20 px target on a 16 px font gives
            // 1.25.
            if (!isVerticalText && charStyle.effects.kind == 23) {
                
                AttributeSet2 attributeSet = new AttributeSet2(styleManager.getDefaultData(30));
                
                font =  FontCache.scale(font, styleManager.getFontSize(attributeSet, attributeSet) * DlgUtility.POINT_TO_PIXEL / font.getSize());
                
            }

            // 将不正确的字体样式进行调整
            if (styleManager.getPatternIndex(getStyleKey()) > 0 && !styleManager.isMergedFlag(getStyleKey()) && font instanceof CompositeFont) {            
                // Only the first character of the style key's text decides; a narrow character
                // loses italic and keeps bold when both were set.
                char ch = getStyleKey().getText().charAt(0);
                if (FontUtils.isNarrowChar(ch)) {
                    if (font.getStyle() == Font.ITALIC) {
                        font =  (CompositeFont)font.deriveFont(Font.PLAIN);
                    } else if(font.getStyle() == (Font.BOLD | Font.ITALIC)){
                        font =  (CompositeFont)font.deriveFont(Font.BOLD);
                    }
                }
            }

            // Metrics reflect every font change made so far; the combine and two-line steps may
            // rebuild them.
            metrics = FontCache.getCompositeFontMetrics(font);
            if (isVerticalText) {
                // Vertical text in document types 8 and 11 is black and locked; other types take
                // the color from the owning settings node.
                if (model.getDocType() == 8 || model.getDocType() == 11) {
                    color = Color.black;
                    locked = true;
                    
                } else {

                    // Climbs from the grandparent to the first type-3 ancestor and casts it to
                    // DocSettings; with none found the color falls back to black.
                    LayoutNode node = getParent().getParent();
                    while (node != null && node.getType() != 3) {
                        node = node.getParent();
                    }
                    DocSettings settings = (DocSettings) node;
                    if (settings != null)
                        color = ShapeUtil.resolveColor(this, settings, model);
                    else
                        color = Color.black;
                }

            } else {

                // 设置字体颜色
                if (charStyle.effects.useColorRef) {           
                    // Marker state 1 or 2 resolves the alternative color; any other state uses the
                    // window font color.
                    byte type = Marker.getInstance().checkState(charStyle, this);     
                    if (type == 1 || type == 2)    
                        color = styleManager.resolveColorAlt(cellRef, preCellRef, false, shapeStyle.dirty, paraStyle.lineIndex, true);      
                    else     
                        color = UIConstants.WINDOW_FONTCOLOR;     
                } else if (charStyle != null && charStyle.effects.kind == 98) {     
                    // Kind 98 takes its color from resolvePreviewColor instead of resolveColor.
                    color = styleManager.resolvePreviewColor(cellRef, preCellRef, false,shapeStyle.dirty, paraStyle.lineIndex);      
                } else {       
                    color = styleManager.resolveColor(cellRef, preCellRef, false, shapeStyle.dirty, paraStyle.lineIndex, charStyle);
                }
                
                // Preview color override for horizontal text.
                if (cachedStyle != null) {        
                    Color colorShadow = cachedStyle.getFill();     
                    boolean noShadow = cachedStyle.isFillFlag();      
                    
                    
                    // With the fill flag set, a palette index from 0 to 11 found for curParam's
                    // value array is mapped through the view palette; this path dereferences
                    // curParam, so it must not be null here.
                    if (noShadow) {
                        
                        DocumentView view = ((WpDocument)model).getViews().getView(model.getIndex());
                        
                        ColorPalette palette = view.getPalette();

                        int idx = ColorIndexUtil.resolveIndex(styleManager, view, model, curParam.getValueArray(model), -7);

                        if (noShadow && idx >= 0 && idx <= 11)
                            
                            colorShadow = palette.getMappedColor(null, idx);     
                        
                    }
                    
                    // A no-fill request without an explicit color falls back to the window font
                    // color; otherwise the preview color wins.
                    if (colorShadow != null || cachedStyle.isNoFill()) {        
                        color = cachedStyle.isNoFill() && colorShadow == null ? UIConstants.WINDOW_FONTCOLOR : colorShadow;     
                    }

                }

            }

            // The inline path resolves its style here, and again below because isSet is still
            // true.
            style = styleManager.resolveStyle(charStyle.effects, cellRef,preCellRef, layoutContext.getFormat());

        }

        // Starts renderFlags over at every layout: 1 for vertical document types, then the font
        // group's own flags.
        renderFlags = isVerticalText ? 1 : 0;

        renderFlags |= font.flags;

        // Line mode 1 with a special-height font in either the Asian or the normal reserved font
        // sets 0x10; any other mode clears it with mask 239.
        if (charStyle.lineMode == 1) {
            
            if (charStyle.lineMode == 1 && (FontFileParseKit.isAddSpecialHeightFont(font.asianFont.reservedFont) || FontFileParseKit.isAddSpecialHeightFont(font.normalFont.reservedFont)))

                flags |= 16;
            
        } else {
            
            flags &= 239;
            
        }

        // Skipped only after the kind 14/27 setup, which already built its style and effects.
        if (isSet) {

            style = styleManager.resolveStyle(charStyle.effects, cellRef, preCellRef, layoutContext.getFormat());
            
            // Locked runs keep the effects chosen above; unlocked ones resolve partial effects and
            // apply the same preview merge as the kind 14/27 path, without its no-fill case.
            if (!locked) {
                
                decoration = styleManager.resolvePartial(charStyle.effects, cellRef, preCellRef, layoutContext.getFormat());
                
                if (cachedStyle != null) {
                    
                    StyleAttributes lineChain = cachedStyle.getLineStyle();
                    
                    if (lineChain != null)
                        
                        decoration = PreviewController.mergeStyle(decoration, lineChain);
                    
                    else if (decoration != null && cachedStyle.getFillType() == -1 && cachedStyle.getFill() != null)
                        
                        decoration.fill = null;
                    
                }
                
            }

            if (cachedStyle != null) {
                
                // Preview tag 14 or 4 sets style.kind to 1 or 2 while selected and 0 otherwise;
                // tag 13 switches emphasis the same way.
                int kind = cachedStyle.getTag();
                
                boolean buzy = cachedStyle.isSelected();
                
                if (kind == 14)
                    
                    style.kind = buzy ? (byte) 1 : (byte) 0;
                
                else if (kind == 4)
                    
                    style.kind = buzy ? (byte) 2 : (byte) 0;
                
                else if (kind == 13)
                    
                    style.emphasis = buzy? 1 : 0;
                
            }
            
            // On this path the pair bit follows isPairFlag and is cleared with mask 254 otherwise.
            if (styleManager.isPairFlag(cellRef, preCellRef))
                
                flags |= 1;
            
            else
                
                flags &= 254;
            
            if (isVerticalText) { // 垂直字体

                // FillStyle.DEFAULT is a shared instance, so a new FillStyle replaces it before
                // the writes below change it.
                if (style == FillStyle.DEFAULT)
                    
                    style = new FillStyle();
                
                // Fill color is black for types 8 and 11; otherwise TextFormatUtils derives it
                // from the owning DocSettings.
                if (model.getDocType() == 8 || model.getDocType() == 11)
                    
                    style.fillColor = Color.BLACK;
                
                else {
                    
                    DocSettings settings = (DocSettings) getOwnerDocument();
                    
                    style.fillColor = TextFormatUtils.getVerticalColor(this, settings, model);
                    
                }
                
                style.fillType = TextFormatUtils.getVerticalUnderline(style.fillType, layoutContext, curParam, model);
                
                // A vertical index above -1 sets renderFlags bit 24 through FontUtils.setBit.
                if (TextFormatUtils.getVerticalIndex(this) > -1)
                    
                    renderFlags = FontUtils.setBit(renderFlags, 24);
                
            }

        }

        // 预览时的下划线设置
        
        if (cachedStyle != null) {
            
            // A preview dash index above 0 replaces the line type.
            int i = cachedStyle.getDashIndex();
            
            if (i > 0)
                
                style.fillType = (byte) i;
            
            // A preview shadow color or no-shadow request sets the line color, possibly to null,
            // turns off antialias and uses line type 2 when none was set.
            Color colorShadow = cachedStyle.getShadowColor();     
             
            if (colorShadow != null || cachedStyle.isNoShadow()) {
                
                style.fillColor = colorShadow;  
                
                style.antialias = false;       
                
                if (style.fillType == 0)  
                   
                    style.fillType = 2;      
            }

        }

        // Saved before the combine and two-line rescaling below.
        baseFont = font;
        
        // Inline runs without outline get a border built from the run's secondary array and a
        // highlight.
        if (charStyle.effects.hasInline && !charStyle.effects.hasOutline) {

            textBorder = TextDrawKit.createTextBorder(model, curParam, this, styleManager.getSecondaryArrayFrom(cellRef, curParam));

            highlight = TextDrawKit.createHighlight(model, curParam, this);     

            if (cachedStyle != null) {
                
                Paint paint = cachedStyle.getPaint();
                
                // A preview paint replaces the highlight, with null when isNoPaint is set.
                if (paint != null || cachedStyle.isNoPaint())
                    
                    highlight = paint;
                
                Color color = cachedStyle.getLineColor();
                
                int patternType = cachedStyle.getLineType();
                
                // A preview line color or pattern 1 builds an attribute array (value 0, the color,
                // percent 0.5) and a new border from it; pattern 2 rebuilds the border from null.
                if (color != null || patternType == 1) {
                    
                    short[] array = styleManager.setPercent(0.5f,                     
                            styleManager.setColor(color, styleManager.setIntValue(0, new short[0])));

                    styleManager.setSecondaryArray(new AttributeSet2(), array);
                    
                    textBorder = TextDrawKit.createTextBorder(model, null, this, array);   
                    
                } else if (patternType == 2) {       
                    
                    styleManager.setSecondaryArray(new AttributeSet2(), null);  
                    
                    textBorder = TextDrawKit.createTextBorder(model, null, this, null);   
                }

            }

        }

        // A positive combine mode turns on the combined-character path in measureWidth, breakAt
        // and paint, and excludes the two-line setup below.
        segmentCount = styleManager.getCombineMode(cellRef);

        if (segmentCount > 0) {
            
            renderFlags |= 0x80;
            
            // Mark characters come from the style manager, not from the document text.
            chars = styleManager.getCombineChars(cellRef).toCharArray();
            
            scale = styleManager.getLineHeight(cellRef);
            
            // Styled layout takes font families from paragraph attributes and ends with
            // drawSplitSetup; the other path only rescales fonts.
            if (FontLayoutUtil.hasStyledLayout(textFlags)) {

                if (cachedStyle != null) {
                    
                    var lineH = cachedStyle.getCombineScale();
                    
                    // A positive preview combine scale overrides the line-height factor.
                    scale = lineH > 0 ? lineH : scale;
                   
                }
                
                var attrs = styleManager.getParagraphStyle(cellRef);

                var symbolFont = styleManager.getSymbolFontNameOrNull(attrs);

                var fontName = styleManager.getFontNameOrNull(attrs);

                // If either family name is missing, both are taken from the current font group.
                if (symbolFont == null || fontName == null) {

                    symbolFont = font.asianFont.fontFamily;

                    fontName = font.normalFont.fontFamily;

                }

                // Mode 1 shrinks the body font by 1/scale (scale 2 gives half size) and rebuilds
                // the mark font at the roman size only when the family names differ.
                if (segmentCount == 1) {

                    scaledFont = FontCache.scale(font, 1.0f / scale);

                    if (!(font.asianFont.fontFamily.equals(symbolFont) && font.normalFont.fontFamily.equals(fontName))) {

                        font = FontCache.createCompositeFont(fontName, symbolFont, scaledFont.cjk.fontFamily, scaledFont.extended.fontFamily, scaledFont.getStyle(), metrics.roman.size);

                        metrics = FontCache.getCompositeFontMetrics(font);

                    }

                } else {

                    // Other modes keep the body font and enlarge the mark font by scale: 10 pt
                    // with scale 1.5 becomes 15 pt.
                    scaledFont = font;

                    if (scale != 1.0f) {

                        font = FontCache.createCompositeFont(fontName, symbolFont, scaledFont.cjk.fontFamily, scaledFont.extended.fontFamily, scaledFont.getStyle(),
                                scaledFont.normalFont.getPointSize() * scale);

                        metrics = FontCache.getCompositeFontMetrics(font);

                    }
                }

                // Must run after style is resolved, because preview overrides copy fields from
                // style into altStyle.
                drawSplitSetup(styleManager, cellRef, attrs, cachedStyle);


            } else {

                // Without styled layout a scale of 1 uses one font for both marks and text.
                if (scale != 1.0f) {

                    if (segmentCount == 1) { 

                        // Mode 1 shrinks the body font by 1/scale, times 0.95 for style modes 1
                        // and 2: scale 2 gives 0.5 or 0.475.
                        float witdhScale = 1.0f / scale;

                        if (style.mode == 1 || style.mode == 2)

                            witdhScale *= 0.95f;

                        scaledFont = FontCache.scale(font, witdhScale);

                    } else if (segmentCount == 2) {

                        // Mode 2 keeps the body font (0.95 for style modes 1 and 2) and enlarges
                        // the mark font by scale; when that exceeds the limit the mark font is
                        // capped and the body font becomes the capped size divided by scale.
                        scaledFont = font;
                        
                        if (style.mode == 1 || style.mode == 2)
                            
                            scaledFont = FontCache.scale(font, 0.95f);

                        font = FontCache.scale(font, scale);               // 进行字体放大

                        if (charStyle.effects.hasLimit && font.getSize2D() > charStyle.effects.limit) {

                            font = FontCache.deriveFontSetBySize(font, charStyle.effects.limit);

                            scaledFont = FontCache.scale(font, 1.0f / scale);

                        }

                        metrics = FontCache.getCompositeFontMetrics(font);
                        
                    }
                } else
                    scaledFont = font;
            }

        } else {

            if (wrapped) { // 双行合一          
                
                // Offsets for the upper and lower line, the lower one stored negated.
                ascentOffset = styleManager.getUpperOffset(cellRef);               
                descentOffset = -styleManager.getLowerOffset(cellRef);        
   
                float baseSize = styleManager.getFontSize(cellRef, preCellRef);          
                float valueY = styleManager.getFontScale(cellRef);      
   
                // A preview size keeps factor 1; other types except 11 scale by font scale over
                // font size, so 6 over 12 gives 0.5, and the CJK font is rebuilt at its original
                // size with the normal family.
                if (cachedStyle != null && cachedStyle.getLineWidth() > 0) {        
                    
                    scaledFont = FontCache.scale(font, 1.0f);     
                    
                }else if(model.getDocType() != 11){   
                    
                    int cjkSize = font.cjk.getSize();
                    
                    scaledFont = FontCache.scale(font, valueY / baseSize); 
                    
                    scaledFont.cjk = FontCache.getFamilyFont(font.normalFont.fontFamily, font.cjk.getStyle(), cjkSize);
                
                }else
                	
                    scaledFont = font;

                // The half-size font is capped at half the limit: limit 40 caps it at 20.
                if (charStyle.effects.hasLimit && scaledFont.getSize2D() > charStyle.effects.limit / 2.0f) {        
                    
                    scaledFont = FontCache.deriveFontSetBySize(scaledFont, charStyle.effects.limit / 2.0f);      
                    
                }

                // The main font is twice the half-size font, so metrics and line height cover both
                // stacked lines.
                font = FontCache.scale(scaledFont, 2.0f);   
                
                metrics = FontCache.getCompositeFontMetrics(font);     

                // Vertical scale is taken only for runs of five or more characters.
                if (charCount >= 5) {       
                    
                    style.scaleY = styleManager.getScaleY2(cellRef);
                    
                }

                // A negative spacing ratio picks a default split: after 1 character for runs of up
                // to 2, after 2 for longer runs; breakAt replaces it with its own split.
                splitIndex = (int) styleManager.getSpacingRatio(cellRef);       

                if (splitIndex < 0) {      
                    
                    if (charCount <= 2) {      
                        
                        splitIndex = 1;     
                        
                    } else if (charCount > 2) {          
                        
                        splitIndex = 2;   
                        
                    }
                    
                }

                // Orientations 2 and 3 add 0x200000 to renderFlags for two-line runs.
                if (orientation == 2 || orientation == 3) { // 竖排时        
                    
                    renderFlags |= 0x200000;   
                    
                }

            }

        }
        
        // Blocked runs get line type 18 regardless of the earlier steps.
        if (style.shadowed)
            
            style.fillType = 18;             
       
        // Clears the gradient cache so the next paint builds it from the new effects.
        cachedPaint = null;    

        if (charStyle.reversed) {
            
            // paint tests FontUtils.hasFlag(renderFlags, 28) together with the blocked state
            // before drawing.
            renderFlags = FontUtils.setBit(renderFlags, 28);  
            
        }
        
        // Option bit 29 of co removes character spacing.
        if (LayoutFlags.hasBit(co, 29))    
            
            style.charSpacing = 0.0f;

        // A font override replaces only the metrics and sets textFlags bit 23; the main font
        // itself is not swapped.
        CompositeFont specifiedFont = FontUtils.resolveFontOverride(font, model, charStyle);

        if (specifiedFont != null) {

            metrics = FontCache.getCompositeFontMetrics(specifiedFont);

            textFlags = FontLayoutUtil.setBit(textFlags, (byte)23);

        }

        // The body font is checked for an override on its own, independently of the result above.
        specifiedFont = FontUtils.resolveFontOverride(scaledFont, model, charStyle);

        if (specifiedFont != null)

            scaledFont = specifiedFont;  // 设置指定的字体
        
    }

    // 根据段落属性设置合并字符的样式
    private void drawSplitSetup(StyleSource source, AttrRef cellRef, short[] attrs, app.preview.ShapeStyle cachedStyle) {
        // Reuses an existing altStyle object; the line type, kind and emphasis come from paragraph
        // attributes -301, -298 and -279.
        if (altStyle == null) {
            altStyle = new FillStyle();
        }
        altStyle.kind = (byte) source.getAttrValue(attrs, -298);
        altStyle.fillType = (byte) source.getAttrValue(attrs, -301);
        altStyle.emphasis = (byte) source.getAttrValue(attrs, -279);
        // The percent value is converted to pixels: 50 gives half of POINT_TO_PIXEL.
        altStyle.baselineShift = source.getBaselinePercent(cellRef) / 100.0F * DlgUtility.POINT_TO_PIXEL;
        // Preview dash or tag overrides copy the matching field from style, so the marks follow
        // the same preview as the body text.
        if (cachedStyle != null) {
            if (cachedStyle.getDashIndex() > 0) {
                altStyle.fillType = style.fillType;
            }
            int kind = cachedStyle.getTag();
            if (kind != 14 && kind != 4) {
                if (kind == 13) {
                    altStyle.emphasis = style.emphasis;
                }
            } else {
                altStyle.kind = style.kind;
            }
        }
    }

    @Override
    public void setStartOffset(int startOffset) {
        // Must run before setEndOffset, which derives charCount from it.
        this.startOffset = startOffset;
    }

    @Override
    public long getStartPosition(DocumentModel model) {
        // Paragraph start 200 with offset 5 gives absolute position 205.
        return getParagraphStart(model) + startOffset;
    }

    @Override
    public void setEndOffset(int end) {
        // Start offset 5 and end 9 give 4 characters.
        charCount = end - startOffset;
    }

    @Override
    public long getEndPosition(DocumentModel model) {
        // Absolute end, one past the run's last character.
        return getStartPosition(model) + charCount;
    }

    @Override
    public int getCharCount() {
        return charCount;
    }

    @Override
    public long getMappedStart(DocumentModel model) {
        // Maps the absolute start through the model.
        return model.mapOffset(getStartPosition(model));
    }

    @Override
    public long getMappedEnd(DocumentModel model) {
        return model.unmapOffset(getStartPosition(model));
    }

    // 查找所在段落的开始位置
    private long getParagraphStart(DocumentModel model) {
        // Stops at the first type-3 ancestor; with none, positions are counted from 0.
        for (LayoutNode node = getParent(); node != null; node = node.getParent()) {
            if (node.getType() == 3) {
                return node.getMappedStart(model);
            }
        }
        return 0L;
    }

    public final LayoutNode getOwnerDocument() {
        LayoutNode node;
        // Empty-bodied loop that stops at the first DocSettings ancestor, or returns null when
        // there is none.
        for (node = getParent(); node != null && !(node instanceof DocSettings); node = node.getParent()) {}
        return node;
    }

    @Override
    public synchronized void paint(FontConfig g, LayoutParams context, float dx, float dy, float zoom) {
        // A blocked run draws nothing when FontUtils.hasFlag(renderFlags, 28) holds; layout sets
        // that bit for reversed character styles.
        if (style.shadowed && FontUtils.hasFlag(renderFlags, 28)) {
            return;
        }
        DocumentModel model = getScaleInfo();
        float drawX = this.x + dx;
        float drawY = this.y + dy;
        Color savedColor = g.getColor();
        int mode = g.getMode();
        // Effects and paints are set only in graphics mode 0; other modes get just the text color.
        if (decoration != null && mode == 0) {
            float angle = 0.0F;
            // The gradient angle is rotated for the orientation before setEffects and restored
            // after the gradient paint is built, so the stored effects keep their own angle.
            if (decoration.fill != null && decoration.fill.type == 2 && decoration.fill.gradient != null) {
                angle = decoration.fill.gradient.angle;
                decoration.fill.gradient.angle = LayoutUtils.rotateAngle(orientation, angle);
            }
            g.setEffects(decoration);
            // The shading gradient is rotated only while its texture is built, then restored.
            if (decoration.shading != null && decoration.shading.gradient != null) {
                float outlineAngle = decoration.shading.gradient.angle;
                decoration.shading.gradient.angle = LayoutUtils.rotateAngle(orientation, outlineAngle);
                g.setShadowPaint(CellAttributes3.buildTexture(decoration.shading.gradient,
                        FontCache.getRectangle(drawX, drawY, this.width, this.height, zoom)));
                decoration.shading.gradient.angle = outlineAngle;
            }
            // Fill type 1 is solid (run color when it has none), 2 a gradient kept in cachedPaint,
            // 3 a texture and 4 a pattern.
            if (decoration.fill != null && decoration.fill.type > 0) {
                if (decoration.fill.type == 1) {
                    if (decoration.fill.solid.color != null) {
                        g.setPaint(decoration.fill.solid.color);
                    } else {
                        g.setPaint(this.color);
                    }
                } else if (decoration.fill.type == 2) {
                    Rectangle rectangle = FontCache.getRectangle(drawX, drawY, this.width, this.height, zoom);
                    // A cached gradient only gets new bounds; layout clears the cache when effects
                    // change.
                    if (cachedPaint == null) {
                        cachedPaint = CellAttributes3.buildTexture(decoration.fill.gradient, rectangle);
                    } else {
                        cachedPaint.setBounds(rectangle);
                    }
                    g.setPaint(cachedPaint);
                    // 还原渐变角度
                    if (decoration.fill.gradient != null) {
                        decoration.fill.gradient.angle = angle;
                    }
                } else if (decoration.fill.type == 3) {
                    Rectangle rectangle = FontCache.getRectangle(drawX, drawY, this.width, this.height, zoom);
                    g.setPaint(CellAttributes3.buildPaint(decoration.fill.texture, rectangle));
                } else if (decoration.fill.type == 4) {
                    g.setPaint(CellAttributes3.buildTexturePaint(decoration.fill.pattern));
                }
            } else {
                g.setColor(this.color);
            }
        } else {
            g.setColor(this.color);
        }
        // Styled layouts already place their own baselines, so the baseline offset is added only
        // otherwise.
        boolean styled = FontLayoutUtil.hasStyledLayout(textFlags);
        // Orientations 2 and 3 shift x by the baseline and y by the border's top (2) or bottom (3)
        // inset; orientations 0 and 1 shift y by the baseline and x by the left inset.
        if (orientation != 0 && orientation != 1) {
            if (!styled) {
                drawX += metrics.getBaselineOffset(style);
            }
            if (textBorder != null) {
                if (orientation == 2) {
                    drawY += ((BoxInsets) textBorder).getTop();
                } else {
                    drawY -= ((BoxInsets) textBorder).getBottom();
                }
            }
        } else {
            if (!styled) {
                drawY += metrics.getBaselineOffset(style);
            }
            drawX += textBorder == null ? 0.0F : ((BoxInsets) textBorder).getLeft();
        }
        long start = getStartPosition(model);
        long end = getEndPosition(model);
        int viewMode = model.getViewMode();
        char[] text = getChars(model, start, end);
        int charIndex = 0;
        // Orientation 1 draws from the right edge and 3 from the bottom edge.
        if (orientation == 1) {
            drawX += this.width;
        } else if (orientation == 3) {
            drawY += this.height;
        }
        // Text capture sees the text only for non-zero orientations.
        if (TextCapture.isActive(g) && orientation != 0) {
            TextCapture.capture(g, this, text);
        }
        // Combined characters take precedence over two-line mode; a run in neither mode draws no
        // characters.
        if (segmentCount > 0) {
            if (styled) {
                drawCombinedStyled(text, drawX, drawY, dx, dy, null, charIndex, viewMode, g, zoom);
            } else {
                drawCombined(g, text, drawX, drawY, dx, dy, null, charIndex, viewMode, zoom);
            }
        } else if (wrapped) {
            if (styled) {
                drawTwoLinesStyled(g, drawX, drawY, viewMode, zoom);
            } else {
                drawTwoLines(g, drawX, drawY, null, charIndex, viewMode, zoom);
            }
        }
        // Restores the graphics color and clears effects so later runs do not inherit them.
        g.setColor(savedColor);
        if (decoration != null) {
            g.setEffects(TextEffects.NONE);
        }
    }

    // 绘制合并字符
    private void drawCombined(FontConfig g, char[] text, float markX, float markY, float dx, float dy, LineView line,
            int charIndex, int viewMode, float zoom) {
        // An empty array returns at once; a null array still draws marks and decorations.
        if (text != null && text.length == 0) {
            return;
        }
        Font savedFont = g.getFont();
        float textX = markX;
        float textY = markY;
        float shiftX = 0.0F;
        float shiftY = 0.0F;
        float markDx = 0.0F;
        float markDy = 0.0F;
        // Offsets below are multiples of an eighth of the roman font size: 16 px gives a unit of
        // 2.
        float fontSize = metrics.roman.size;
        // Orientations 2 and 3 separate marks and text along y; sign is -1 for orientation 3 so
        // the shifts reverse.
        if (orientation != 0 && orientation != 1) {
            float unit = fontSize / 8.0F;
            if (scale != 1.0) {
                int sign = 1;
                if (orientation == 3) {
                    sign = -1;
                }
                // When the text is wider than the marks it is centred by half the difference
                // (divided by 1.7 for a leading U+25B3 in orientation 2), so 30 and 20 give 5;
                // otherwise the marks move by primaryExtent / 2.5.
                if (primaryExtent > secondExtent) {
                    if (chars[0] == '\u25b3' && sign == 1) {
                        shiftY = (primaryExtent - secondExtent) / 1.7F;
                    } else {
                        shiftY = (primaryExtent - secondExtent) / 2.0F;
                    }
                } else {
                    markDy = primaryExtent / 2.5F * sign;
                }
                // Mode 1 offsets depend on style.mode; the constants are tuning factors applied to
                // unit and shiftY.
                if (segmentCount == 1) {
                    textX -= unit * 1.2F;
                    if (style.mode == 2) {
                        if (chars[0] == '\u25b3' && sign == 1) {
                            markX += unit * 2.2F;
                        } else {
                            markX -= unit * sign * 0.3F;
                            textX -= unit * sign * 1.2F;
                        }
                        if (orientation != 3) {
                            markY -= shiftY * sign * 0.35F;
                        }
                        textY += shiftY * sign;
                    } else if (style.mode == 1) {
                        textY += shiftY * sign * 1.0F;
                        textX += unit * sign * 0.3F;
                        markX -= unit * sign * 0.3F;
                        if (orientation == 3) {
                            textX += unit * sign * 0.6F;
                        } else {
                            markY -= shiftY * sign * 0.35F;
                        }
                    } else {
                        textY += shiftY * sign;
                    }
                } else {
                    // Mode 2 offsets also depend on a leading U+25B3, on whether the first text
                    // character is a symbol, and on the layoutFlags nibble pairs 1/1 and 3/3.
                    if (chars[0] == '\u25b3' && sign == 1) {
                        markX -= unit * 0.4F;
                        textX -= unit * 1.7F;
                    } else if (orientation == 3) {
                        markX += unit * 1.36F;
                    } else {
                        markX -= unit * 0.65F;
                        textX -= unit * 1.36F;
                    }
                    if (style.mode == 2) {
                        if (FontLayoutUtil.isSymbolChar(text[0])) {
                            if ((byte) (layoutFlags >> 4) == 1 && (byte) (layoutFlags & 0xf) == 1) {
                                markX += unit * 1.2F;
                                textY += shiftY * sign * 1.0F;
                            } else if ((byte) (layoutFlags >> 4) == 3 && (byte) (layoutFlags & 0xf) == 3) {
                                markX += unit * 1.6F;
                                textX += unit * 2.0F;
                                textY += shiftY * sign * 1.2F;
                            } else {
                                // For symbol text outside those pairs the mark's y shift follows
                                // style.scaleY in three bands: 0.85 and above, between 0.45 and
                                // 0.85, and 0.45 or below.
                                if (style.scaleY >= 0.85) {
                                    markY = (float) (markY + shiftY * sign * (0.8 * style.scaleY));
                                } else if (style.scaleY > 0.45 && style.scaleY < 0.85) {
                                    markY += shiftY / style.scaleY * sign * (style.scaleY - 1.0F);
                                } else {
                                    markY += shiftY / style.scaleY * sign * (style.scaleY - 1.0F) * (1.0F + style.scaleY);
                                }
                                markX += unit * 2.5F;
                                textY += shiftY * sign * 1.0F;
                            }
                        } else if (orientation == 3) {
                            markX += unit * sign;
                            textY += shiftY * sign;
                        } else {
                            if ((byte) (layoutFlags >> 4) != 1 || (byte) (layoutFlags & 0xf) != 1) {
                                markY -= shiftY * sign * 0.5F;
                            }
                            markX += unit * 1.5F;
                            textX -= unit * 0.18F;
                            textY += shiftY * sign;
                        }
                    } else if (style.mode == 1) {
                        if (orientation == 3) {
                            textY += shiftY * sign;
                            markX += unit;
                        } else {
                            textY += shiftY * sign;
                            markY -= shiftY * sign * 0.5F;
                            markX -= unit * 0.2F;
                        }
                    } else {
                        textY += shiftY * sign * 0.85F;
                    }
                }
            } else if (primaryExtent > secondExtent) {
                // Unscaled vertical runs centre the narrower element: extents 30 and 20 move the
                // text by 5 and the marks by one unit.
                textY += (primaryExtent - secondExtent) / 2.0F;
                markY += fontSize / 8.0F;
            } else {
                textY += fontSize / 8.0F;
                markY += (secondExtent - primaryExtent) / 2.0F;
            }
        } else {
            // Horizontal runs: with scaling, shiftX is half the width difference or the marks move
            // by primaryExtent / 6; unscaled runs centre the narrower element directly.
            if (scale != 1.0F) {
                if (primaryExtent > secondExtent) {
                    shiftX = (primaryExtent - secondExtent) / 2.0F;
                } else {
                    markDx = primaryExtent / 6.0F;
                }
            } else if (primaryExtent > secondExtent) {
                textX += (primaryExtent - secondExtent) / 2.0F;
                markX += fontSize / 8.0F;
            } else {
                markX += (secondExtent - primaryExtent) / 2.0F;
            }
            float unit = fontSize / 8.0F;
            int sign = 1;
            if (orientation == 1) {
                sign = -1;
            }
            // Mode 1 sets text y from half a unit below the mark line, raised by 0.7, 2.4 or 1.4
            // units for style mode 2, 1 and others; 2 units give 1.4, 4.8 or 2.8.
            if (segmentCount == 1) {
                textX += shiftX * sign * 1.1F;
                markX += (float) (1 * sign);
                float baseY = textY + unit * 0.5F;
                if (style.mode == 2) {
                    markY += unit * 0.31F;
                    textY = baseY - unit * 0.7F;
                } else if (style.mode == 1) {
                    textY = baseY - unit * 2.4F;
                } else {
                    textY = baseY - unit * 1.4F;
                }
            } else {
                textX += shiftX * sign;
                // Orientation 1 with high nibble 3 raises the text by half a unit before the mode
                // adjustment.
                if (sign == -1 && (byte) (layoutFlags >> 4) == 3) {
                    textY = (float) (textY - unit * 0.5);
                    if (style.mode == 2) {
                        markX += shiftX * sign * 0.5F;
                        markY += unit * 0.07F;
                        textY += unit;
                    } else if (style.mode == 1) {
                        textY -= unit;
                    }
                } else if (style.mode == 2) {
                    markY += unit * 0.1F;
                    textY += unit;
                } else if (style.mode == 1) {
                    textY -= unit;
                }
                markY += unit;
            }
        }
        // Marks use the main metrics font, scaled when zoom is not 1.
        Font markFont = metrics.getFont();
        if (zoom != 1.0F) {
            markFont = FontCache.scale((CompositeFont) markFont, zoom);
        }
        g.applyFont(markFont, style);
        if (chars != null) {
            // An active run inside a kind-1 LayoutLine hands that line to drawMarks; otherwise the
            // line argument is used.
            if (getParent() instanceof LayoutLine && ((LayoutLine) getParent()).getKind() == 1 && isActive()) {
                TextDrawKit.drawMarks(chars, chars.length, markX + markDx, markY + markDy, g, metrics, (LayoutLine) getParent(),
                        startOffset, charIndex, orientation, layoutFlags, true, viewMode, renderFlags, zoom);
            } else {
                TextDrawKit.drawMarks(chars, chars.length, markX + markDx, markY + markDy, g, metrics, line, startOffset,
                        charIndex, orientation, layoutFlags, true, viewMode, renderFlags, zoom);
            }
        }
        if (zoom != 1.0F) {
            g.applyFont(FontCache.scale(scaledFont, zoom), style);
        } else {
            g.applyFont(scaledFont, style);
        }
        if (text != null) {
            // Emphasis is zeroed for the body text and restored right after it.
            int savedEmphasis = style.emphasis;
            style.emphasis = 0;
            if (getParent() instanceof LayoutLine && ((LayoutLine) getParent()).getKind() == 1 && isActive()) {
                TextDrawKit.drawChars(this, text, text.length, textX, textY, g, FontCache.getCompositeFontMetrics(scaledFont),
                        (LayoutLine) getParent(), startOffset, charIndex, orientation, layoutFlags, visibleFlag, viewMode,
                        renderFlags, textFlags, 0.0F, zoom, true);
            } else {
                TextDrawKit.drawChars(this, text, text.length, textX, textY, g, FontCache.getCompositeFontMetrics(scaledFont),
                        line, startOffset, charIndex, orientation, layoutFlags, visibleFlag, viewMode, renderFlags, textFlags,
                        0.0F, zoom, true);
            }
            style.emphasis = savedEmphasis;
        }
        // With antialias the decorations reuse the current paint.
        if (style.antialias) {
            style.paint = g.getPaint();
        }
        // Decorations are placed from the mark position with the main metrics.
        TextDrawKit.drawDecorations(this, style, g, metrics, markX, markY, dx, dy, getLineMetric((byte) 0),
                getLineMetric((byte) 1), decoThickness, decoOffset, orientation, layoutFlags, renderFlags, zoom);
        g.setFont(savedFont);
    }

    // 绘制双行合一
    private void drawTwoLines(FontConfig g, float x, float y, LineView line, int charIndex, int viewMode, float zoom) {
        // Both widths are remeasured with the half-size font at every paint; nothing is drawn when
        // either is zero or less.
        CompositeFontMetrics fontMetrics = FontCache.getCompositeFontMetrics(scaledFont);
        firstWidth = TextDrawKit.measureChars(this.firstPart, 0, this.firstPart.length, fontMetrics, style, visibleFlag,
                renderFlags, textFlags, true);
        secondWidth = TextDrawKit.measureChars(this.secondPart, 0, this.secondPart.length, fontMetrics, style, visibleFlag,
                renderFlags, textFlags, true);
        if (!(firstWidth <= 0.0F) && !(secondWidth <= 0.0F)) {
            Font savedFont = g.getFont();
            if (zoom != 1.0) {
                g.applyFont(FontCache.scale(scaledFont, zoom), style);
            } else {
                g.applyFont(scaledFont, style);
            }
            int lineShiftX = 0;
            int lineShiftY = 0;
            // diff centres the narrower line: widths 40 and 30 give diff 10 and shift the second
            // line by 5; right-to-left swaps the parts and negates diff.
            float diff = firstWidth - secondWidth;
            char[] first = this.firstPart;
            char[] second = this.secondPart;
            if (rightToLeft) {
                diff = -diff;
                first = this.secondPart;
                second = this.firstPart;
            }
            float firstDx = 0.0F;
            float firstDy = 0.0F;
            float secondDx = 0.0F;
            float secondDy = 0.0F;
            int size = scaledFont.getSize();
            // Orientations 2 and 3 spread the lines along x by one font size (negative for nibbles
            // 3/3) and centre along y; orientations 0 and 1 spread along y.
            if (orientation != 0 && orientation != 1) {
                int sign = orientation == 3 ? -1 : 1;
                if ((byte) (layoutFlags & 0xf) == 3 && (byte) (layoutFlags >> 4) == 3) {
                    lineShiftX = -size;
                    x -= size / 1.5F;
                } else {
                    lineShiftX = size;
                    x -= size * 0.2F;
                }
                if (diff < 0.0F) {
                    firstDy = -diff / 2.0F * sign;
                } else {
                    secondDy = diff / 2.0F * sign;
                }
            } else {
                int sign = orientation == 1 ? -1 : 1;
                lineShiftY = size;
                if (diff < 0.0F) {
                    firstDx = -diff / 2.0F * sign;
                } else {
                    secondDx = diff / 2.0F * sign;
                }
            }
            drawTwoLineParts(first, second, x, y, firstDx, firstDy, secondDx, secondDy, lineShiftX, lineShiftY, g, line,
                    startOffset, charIndex, orientation, layoutFlags, visibleFlag, viewMode, zoom);
            g.setFont(savedFont);
        }
    }

    /**
     * The first line sits 0.8 of lineShiftY above y and, in orientations 0 and 1, the second 0.55
     * below; in vertical ones x moves by 0.3 (0.6 for orientation 2) and -0.8 (-1.1 for
     * orientation 3) of lineShiftX. Both parts are then underlined when fillType is above 1.
     */
    private void drawTwoLineParts(char[] first, char[] second, float x, float y, float firstDx, float firstDy,
            float secondDx, float secondDy, float lineShiftX, float lineShiftY, FontConfig g, LineView line, int start,
            int charIndex, short orient, byte alignFlags, boolean visible, int viewMode, float zoom) {
        boolean vertical = orient == 2 || orient == 3;
        float firstX = x + firstDx + lineShiftX * 0.3F;
        if (orient == 2) {
            firstX = x + firstDx + lineShiftX * 0.6F;
        }
        float firstY = y + firstDy - lineShiftY * 0.8F;
        CompositeFontMetrics fontMetrics = FontCache.getCompositeFontMetrics(scaledFont);
        if (first != null) {
            TextDrawKit.drawChars(this, first, first.length, firstX, firstY, g, fontMetrics, line, start, charIndex, orient,
                    alignFlags, visible, viewMode, renderFlags, textFlags, 0.0F, zoom, true);
        }
        float secondX = x + secondDx - lineShiftX * 0.8F;
        if (orient == 3) {
            secondX = x + secondDx - lineShiftX * 1.1F;
        }
        float secondY = y + secondDy + lineShiftY * 0.3F;
        DocumentModel model = getScaleInfo();
        float minGap = 0.0F;
        int emphasis = style.emphasis;
        float lineHeight = getDescentValue(model);
        float gap = emphasis > 0 ? Math.max(lineHeight / 3.6F, minGap) : minGap;
        if (gap > 0.0F && !vertical) {
            secondY += gap * 0.5F;
        }
        if (!vertical) {
            secondY = y + secondDy + lineShiftY * 0.55F;
        }
        if (second != null) {
            TextDrawKit.drawChars(this, second, second.length, secondX, secondY, g, fontMetrics, line, start, charIndex,
                    orient, alignFlags, visible, viewMode, renderFlags, textFlags, 0.0F, zoom, true);
        }
        // Underline length is each part measured with the half-size metrics; vertical starts shift
        // by 0.2 or -0.7 of the size, horizontal ones drop by 0.175 of it, so size 20 gives 3.5.
        if (style.fillType > 1) {
            float firstW = this.firstWidth;
            float secondW = this.secondWidth;
            if (rightToLeft) {
                firstW = this.secondWidth;
                secondW = this.firstWidth;
            }
            Color savedColor = g.getColor();
            int size = scaledFont.getSize();
            float firstLen = fontMetrics.charsWidth(first, 0, first.length, style, visible, renderFlags);
            float secondLen = fontMetrics.charsWidth(second, 0, second.length, style, visible, renderFlags);
            if (vertical) {
                if ((byte) (alignFlags & 0xf) == 3 && (byte) (alignFlags >> 4) == 3) {
                    firstY -= firstLen;
                    secondY -= secondLen;
                    firstX += size * 0.2F;
                    secondX += size * 0.2F;
                } else {
                    firstX -= size * 0.7F;
                    secondX -= size * 0.7F;
                }
            } else {
                firstY += size * 0.175F;
                secondY += size * 0.175F;
            }
            Paint savedPaint = g.getPaint();
            // With antialias and a current paint the underline uses that paint; otherwise it uses
            // the line color.
            if (style.antialias && savedPaint != null) {
                style.paint = savedPaint;
            } else {
                g.setColor(style.fillColor);
            }
            // Orientation 1 draws from the right, so the underlines start one part width to the
            // left.
            if (orient == 1) {
                firstX -= firstW;
                secondX -= secondW;
            }
            // Inside a kind-1 parent with a different orientation, vertical underline starts move
            // by the part width, downward for orientation 2 and upward otherwise.
            if (vertical && getParent().getKind() == 1) {
                if (orient != getParent().getOrientation() && orient != 2) {
                    firstY -= firstW;
                    secondY -= secondW;
                } else if (orient != getParent().getOrientation() && orient == 2) {
                    firstY += firstW;
                    secondY += secondW;
                }
            }
            g.drawUnderline((int) firstX, (int) firstY, (int) firstLen, vertical, zoom);
            // 第二行只有全角空格时不画线
            if (second.length != 1 || second[0] != '\u3000') {
                g.drawUnderline((int) secondX, (int) secondY, (int) secondLen, vertical, zoom);
            }
            // Restores both color and paint, since the underline may have replaced either.
            g.setColor(savedColor);
            g.setPaint(savedPaint);
        }
    }

    // 按段落样式绘制合并字符
    private void drawCombinedStyled(char[] text, float x, float y, float dx, float dy, LineView line, int charIndex,
            int viewMode, FontConfig g, float zoom) {
        // An empty array returns at once; a null array still draws the marks.
        if (text != null && text.length == 0) {
            return;
        }
        Font savedFont = g.getFont();
        // When both extents have grown past the values breakAt stored, those stored values are
        // used for placement.
        if (secondExtent > extentB && primaryExtent > extentA) {
            primaryExtent = extentA;
            secondExtent = extentB;
        }
        float markX;
        float markY;
        // Marks sit on the baseline field offset by dx (orientations 2 and 3) or dy (0 and 1); the
        // narrower of marks and text is centred, 30 and 20 giving 5, with the shift reversed for
        // orientations 1 and 3.
        if (orientation != 0 && orientation != 1) {
            markX = dx + baseline;
            markY = y;
            if (orientation == 3) {
                if (primaryExtent > secondExtent) {
                    y -= (primaryExtent - secondExtent) / 2.0F;
                } else {
                    markY -= (secondExtent - primaryExtent) / 2.0F;
                }
            } else if (primaryExtent > secondExtent) {
                y += (primaryExtent - secondExtent) / 2.0F;
            } else {
                markY += (secondExtent - primaryExtent) / 2.0F;
            }
        } else {
            markX = x;
            markY = dy + baseline;
            if (orientation == 1) {
                if (primaryExtent > secondExtent) {
                    x -= (primaryExtent - secondExtent) / 2.0F;
                } else {
                    markX -= (secondExtent - primaryExtent) / 2.0F;
                }
            } else if (primaryExtent > secondExtent) {
                x += (primaryExtent - secondExtent) / 2.0F;
            } else {
                markX += (secondExtent - primaryExtent) / 2.0F;
            }
        }
        Font markFont = metrics.getFont();
        if (zoom != 1.0F) {
            markFont = FontCache.scale((CompositeFont) markFont, zoom);
        }
        // The mark pass swaps altStyle's emphasis, line type and kind into style and restores them
        // before the body text.
        int savedEmphasis = style.emphasis;
        byte savedLineType = style.fillType;
        byte savedEffectKind = style.kind;
        style.emphasis = altStyle.emphasis;
        style.fillType = altStyle.fillType;
        style.kind = altStyle.kind;
        g.applyFont(markFont, style);
        // A line type that equals 1 once bit 0x20 is masked takes its width and position from
        // offsetL, offsetM and extraSpacing.
        if ((style.fillType & 0xdf) == 1) {
            style.lineWidth = offsetL;
            style.linePos = orientation != 0 && orientation != 1 ? markX + extraSpacing + offsetM
                    : markY + extraSpacing + offsetM;
        }
        if (chars != null) {
            TextDrawKit.drawRubyChars(null, chars, chars.length, markX, markY, g, metrics, line, startOffset, charIndex,
                    orientation, layoutFlags, true, viewMode, renderFlags, textFlags, extraSpacing, getScaleInfo(), zoom);
        }
        // Line types above 1 draw lines across primaryExtent for the marks and secondExtent for
        // the text.
        if (style.fillType > 1) {
            if (style.antialias) {
                style.paint = g.getPaint();
            }
            TextDrawKit.drawLines(this, null, style, g, metrics, markX, markY, primaryExtent, primaryExtent, offsetL,
                    offsetM, orientation, layoutFlags, renderFlags, textFlags, extraSpacing, false, zoom);
        }
        style.emphasis = savedEmphasis;
        style.fillType = savedLineType;
        style.kind = savedEffectKind;
        g.applyFont(zoom != 1.0F ? FontCache.scale(scaledFont, zoom) : scaledFont, style);
        if (text != null) {
            if ((style.fillType & 0xdf) == 1) {
                style.lineWidth = decoThickness;
                style.linePos = orientation != 0 && orientation != 1 ? x + spacing + decoOffset : y + spacing + decoOffset;
            }
            CompositeFontMetrics fontMetrics = FontCache.getCompositeFontMetrics(scaledFont);
            // Body text passes the pair bit as its flag and spacing as its extra spacing.
            TextDrawKit.drawChars(this, text, text.length, x, y, g, fontMetrics, line, startOffset, charIndex, orientation,
                    layoutFlags, (flags & 1) != 0, viewMode, renderFlags, textFlags, spacing, zoom, true);
            if (style.fillType > 1) {
                if (style.antialias) {
                    style.paint = g.getPaint();
                }
                TextDrawKit.drawLines(this, null, style, g, fontMetrics, x, y, secondExtent, secondExtent, decoThickness,
                        decoOffset, orientation, layoutFlags, renderFlags, textFlags, spacing, false, zoom);
            }
        }
        g.setFont(savedFont);
    }

    // 按段落样式绘制双行合一
    private void drawTwoLinesStyled(FontConfig g, float x, float y, int viewMode, float zoom) {
        // Relies on firstWidth and secondWidth left by breakAt or measureWidth; zero or negative
        // values skip drawing.
        if (!(firstWidth <= 0.0F) && !(secondWidth <= 0.0F)) {
            Font savedFont = g.getFont();
            boolean horizontal = !(orientation != 0 && orientation != 1);
            if (zoom != 1.0) {
                g.applyFont(FontCache.scale(scaledFont, zoom), style);
            } else {
                g.applyFont(scaledFont, style);
            }
            float firstShift = 0.0F;
            float secondShift = 0.0F;
            // The narrower line moves by half the difference: 50 and 30 shift the second line by
            // 10; right-to-left swaps parts and shifts.
            if (firstWidth > secondWidth) {
                secondShift = (firstWidth - secondWidth) / 2.0F;
            } else {
                firstShift = (secondWidth - firstWidth) / 2.0F;
            }
            char[] first = this.firstPart;
            char[] second = this.secondPart;
            if (rightToLeft) {
                first = this.secondPart;
                second = this.firstPart;
                float swap = firstShift;
                firstShift = secondShift;
                secondShift = swap;
            }
            CompositeFontMetrics fontMetrics = FontCache.getCompositeFontMetrics(scaledFont);
            float originX = x;
            float originY = y;
            float upper = ascentOffset;
            float lower = descentOffset;
            float firstX;
            float firstY;
            float firstSpacing;
            float secondSpacing;
            // Orientations 0 and 1 keep the first line at y and move the second by spacing minus
            // lower minus extraSpacing; vertical alignment 3 keeps both origins and folds the
            // offsets into spacing; other vertical alignments move the first line by spacing plus
            // upper minus extraSpacing.
            if (horizontal) {
                firstX = x;
                firstY = y;
                y = y + spacing - lower - this.extraSpacing;
                firstSpacing = spacing - upper;
                secondSpacing = this.extraSpacing;
            } else if (FontUtils.getAlignment(layoutFlags) == 3) {
                firstX = x;
                firstY = y;
                firstSpacing = spacing - upper;
                secondSpacing = spacing - lower;
            } else {
                firstX = x + spacing + upper - this.extraSpacing;
                firstY = y;
                firstSpacing = this.extraSpacing;
                secondSpacing = spacing + lower;
            }
            // alignEnd (vertical alignment 1) adds the line offsets to spacing instead of
            // subtracting them.
            boolean alignEnd = !horizontal && FontUtils.getAlignment(layoutFlags) == 1;
            if (first != null) {
                if ((style.fillType & 0xdf) == 1) {
                    style.lineWidth = decoThickness;
                    style.linePos = horizontal ? originY + spacing - upper + decoOffset
                            : alignEnd ? originX + spacing + upper + decoOffset : originX + spacing - upper + decoOffset;
                }
                if (horizontal) {
                    firstX = orientation == 1 ? firstX - firstShift : firstX + firstShift;
                } else {
                    firstY = orientation == 3 ? firstY - firstShift : firstY + firstShift;
                }
                // The parent is cast to LineView; the second part's character offset continues
                // after the first part's length.
                TextDrawKit.drawChars(this, first, first.length, firstX, firstY, g, fontMetrics, (LineView) getParent(),
                        startOffset, 0, orientation, layoutFlags, (flags & 1) != 0, viewMode, renderFlags, textFlags,
                        firstSpacing, zoom, true);
            }
            if (second != null) {
                if ((style.fillType & 0xdf) == 1) {
                    style.lineWidth = offsetL;
                    style.linePos = horizontal ? originY + spacing - lower + offsetM
                            : alignEnd ? originX + spacing + lower + offsetM : originX + spacing - lower + offsetM;
                }
                if (horizontal) {
                    x = orientation == 1 ? x - secondShift : x + secondShift;
                } else {
                    y = orientation == 3 ? y - secondShift : y + secondShift;
                }
                TextDrawKit.drawChars(this, second, second.length, x, y, g, fontMetrics, (LineView) getParent(),
                        startOffset + first.length, 0, orientation, layoutFlags, (flags & 1) != 0, viewMode, renderFlags,
                        textFlags, secondSpacing, zoom, true);
            }
            if (style.fillType > 1) {
                if (style.antialias) {
                    style.paint = g.getPaint();
                }
                // Both lines draw with the main metrics and the same metric pair; only width,
                // offset and spacing differ per line.
                float metric0 = getLineMetric((byte) 0);
                float metric1 = getLineMetric((byte) 1);
                if (first != null) {
                    TextDrawKit.drawLines(this, null, style, g, metrics, originX, originY, metric0, metric1, decoThickness,
                            decoOffset, orientation, layoutFlags, renderFlags, textFlags,
                            alignEnd ? spacing + upper : spacing - upper, true, zoom);
                }
                if (second != null) {
                    TextDrawKit.drawLines(this, null, style, g, metrics, originX, originY, metric0, metric1, offsetL,
                            offsetM, orientation, layoutFlags, renderFlags, textFlags,
                            alignEnd ? spacing + lower : spacing - lower, true, zoom);
                }
            }
            g.setFont(savedFont);
        }
    }

    @Override
    public long findNext(long pos, boolean forward, boolean select, boolean[] atEnd, boolean skip) {
        DocumentModel model = getScaleInfo();
        // -1 and -2 are sentinels for before the start and after the end; they resolve to the
        // run's start and end.
        if (pos == -1L) {
            atEnd[0] = false;
            return getStartPosition(model);
        }
        if (pos == -2L) {
            atEnd[0] = true;
            return getEndPosition(model);
        }
        long next;
        // The run is one caret stop: from start 100 with 4 characters forward reaches 104 and sets
        // atEnd; from 104 the target 108 passes the end and -2 is returned.
        if (forward) {
            next = pos + charCount;
            if (next > getEndPosition(model)) {
                return -2L;
            }
            atEnd[0] = true;
        } else {
            // Backward from 104 reaches 100, the start, and clears atEnd; from 100 the target 96
            // precedes the start and -1 is returned.
            next = pos - charCount;
            long start = getStartPosition(model);
            if (next < start) {
                return -1L;
            }
            if (next == start) {
                atEnd[0] = false;
            }
        }
        return next;
    }

    @Override
    public long findPrevious(long pos, boolean forward, boolean select, boolean[] atEnd, boolean skip) {
        DocumentModel model = getScaleInfo();
        // A sentinel resolves to the visual edge: -1 gives the end for orientations 1 and 3 and
        // the start otherwise; any other negative gives the end for 0 and 2 and the start
        // otherwise.
        if (pos < 0L) {
            boolean toEnd;
            if (pos == -1L) {
                toEnd = orientation == 1 || orientation == 3;
            } else {
                toEnd = orientation == 0 || orientation == 2;
            }
            if (toEnd) {
                atEnd[0] = true;
                return getEndPosition(model);
            }
            atEnd[0] = false;
            return getStartPosition(model);
        }
        // 反向排列时方向取反
        if (orientation == 1) {
            // findNext then performs the stepping with the flipped direction.
            forward = !forward;
        } else if (orientation == 3) {
            forward = !forward;
        }
        return findNext(pos, forward, select, atEnd, skip);
    }

    @Override
    public CaretBox getCaretBox(long pos, boolean atEnd, CaretBox box) {
        DocumentModel model = getScaleInfo();
        // Zero-width box (zero-height for orientations 2 and 3) whose length is the roman ascent,
        // placed at the leading edge when pos is at or before the start and at the trailing edge
        // otherwise; orientations 1 and 3 swap which edge leads.
        CaretBox result = getBounds(box);
        float before = 0.0F;
        float after = 0.0F;
        long start = getStartPosition(model);
        if (orientation == 0) {
            if (pos <= start) {
                result.set(result.x - before, result.y, 0.0F, metrics.romanAscent(style));
            } else {
                result.set(result.x + result.width + after, result.y, 0.0F, metrics.romanAscent(style));
            }
        } else if (orientation == 1) {
            if (pos <= start) {
                result.set(result.x + result.width + after, result.y, 0.0F, metrics.romanAscent(style));
            } else {
                result.set(result.x - before, result.y, 0.0F, metrics.romanAscent(style));
            }
        } else if (orientation == 2) {
            if (pos <= start) {
                result.set(result.x, result.y - before, metrics.romanAscent(style), 0.0F);
            } else {
                result.set(result.x, result.y + result.height + after, metrics.romanAscent(style), 0.0F);
            }
        } else if (pos <= start) {
            result.set(result.x, result.y + result.height + after, metrics.romanAscent(style), 0.0F);
        } else {
            result.set(result.x, result.y - before, metrics.romanAscent(style), 0.0F);
        }
        return result;
    }

    @Override
    public long hitTest(float px, float py, boolean[] atEnd, boolean exact) {
        DocumentModel model = getScaleInfo();
        boolean after;
        // Past the midpoint along the reading direction yields the end: x 0, width 20 and px 15 in
        // orientation 0 give the end with atEnd set.
        if (orientation == 0) {
            after = px > this.x + this.width / 2.0F;
        } else if (orientation == 1) {
            after = px < this.x + this.width / 2.0F;
        } else if (orientation == 2) {
            after = py > this.y + this.height / 2.0F;
        } else {
            after = py < this.y + this.height / 2.0F;
        }
        if (after) {
            atEnd[0] = true;
            return getEndPosition(model);
        }
        atEnd[0] = false;
        return getStartPosition(model);
    }

    @Override
    public float measureWidth(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle) {
        // Fills the extents or split parts as a side effect; runs in neither mode measure 0.
        char[] text = getChars(model, getStartPosition(model), getEndPosition(model));
        float width = 0.0F;
        if (segmentCount > 0) {
            // Width is the larger of the mark width and the body text width measured with the body
            // font.
            primaryExtent = metrics.charsWidth(chars, 0, chars.length, style, true, renderFlags);
            secondExtent = TextDrawKit.measureChars(text, 0, text.length, FontCache.getCompositeFontMetrics(scaledFont), style,
                    (flags & 1) != 0, renderFlags, textFlags, true);
            width = Math.max(secondExtent, primaryExtent);
        } else if (wrapped) {
            CompositeFontMetrics fontMetrics = FontCache.getCompositeFontMetrics(scaledFont);
            // Splits after splitIndex characters when the run is longer; otherwise the whole text
            // is the first line and the second is a single U+3000, and the array allocated first
            // is replaced by text itself.
            if (charCount > splitIndex) {
                firstPart = new char[splitIndex];
                System.arraycopy(text, 0, firstPart, 0, splitIndex);
                secondPart = new char[charCount - splitIndex];
                System.arraycopy(text, splitIndex, secondPart, 0, secondPart.length);
            } else {
                firstPart = new char[charCount];
                firstPart = text;
                secondPart = new char[]{'\u3000'};
            }
            firstWidth = TextDrawKit.measureChars(firstPart, 0, firstPart.length, fontMetrics, style, (flags & 1) != 0,
                    renderFlags, textFlags, true);
            secondWidth = TextDrawKit.measureChars(secondPart, 0, secondPart.length, fontMetrics, style, (flags & 1) != 0,
                    renderFlags, textFlags, true);
            width = Math.max(firstWidth, secondWidth);
        }
        return width;
    }

    @Override
    public float measureWithBorder(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
            long start, long end, boolean withBorder) {
        // Ignores start and end; adds the border insets along the run's axis when requested.
        float width = measureWidth(model, charStyle, paraStyle, shapeStyle);
        BoxInsets insets = (BoxInsets) getBorder();
        if (withBorder && insets != null) {
            if (orientation != 0 && orientation != 1) {
                width += insets.getBottom() + insets.getTop();
            } else {
                width += insets.getLeft() + insets.getRight();
            }
        }
        return width;
    }

    public float measureRange(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
            long start, long end, boolean withBorder) {
        // Runs with flag 0x02 return their laid-out width without measuring.
        if ((flags & 2) != 0) {
            return this.width;
        }
        char[] text = getChars(model, start, end);
        if (text == null) {
            return 0.0F;
        }
        LineView line = (LineView) getParent();
        long runStart = getStartPosition(model);
        // Offset of start within the paragraph: start 103 in a run at 100 with startOffset 5 gives
        // 8.
        int offset = startOffset + (int) (start - runStart);
        CompositeFontMetrics fontMetrics = FontCache.getCompositeFontMetrics(scaledFont);
        float width;
        // Vertical runs with both layoutFlags nibbles 0 use vertical measurement plus the top
        // inset; all others use measureRun plus the bottom (vertical) or left inset.
        if ((byte) (layoutFlags >> 4) == 0 && (layoutFlags & 0xf) == 0 && orientation != 0 && orientation != 1) {
            width = TextDrawKit.measureVertical(text, fontMetrics, style, this.y, line, offset, (flags & 1) != 0,
                    orientation, charStyle.wrapMode, Float.MAX_VALUE, renderFlags, textFlags);
            if (withBorder) {
                width += getBorder() != null ? ((BoxInsets) getBorder()).getTop() : 0.0F;
            }
        } else {
            width = TextDrawKit.measureRun(this, text, 0, text.length, fontMetrics, style, model, charStyle, paraStyle,
                    shapeStyle, this.y, line, offset, (flags & 1) != 0, layoutFlags, orientation, charStyle.wrapMode,
                    Float.MAX_VALUE, renderFlags, (byte) 0, false, textFlags, true);
            if (withBorder) {
                if (orientation != 0 && orientation != 1) {
                    width += getBorder() != null ? ((BoxInsets) getBorder()).getBottom() : 0.0F;
                } else {
                    width += getBorder() != null ? ((BoxInsets) getBorder()).getLeft() : 0.0F;
                }
            }
        }
        return width;
    }

    @Override
    public int breakAt(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float available,
            int options, TextRun run) {
        // Measures the whole run and either keeps it (result 0) or, when it overflows, zeroes
        // charCount and returns 2; no partial split is produced.
        long start = getStartPosition(model);
        char[] text = getChars(model, start, start + charCount);
        // Indent width is taken off the available space when GlyphUtil requires an indent at this
        // position.
        if (GlyphUtil.needsIndent(start, charStyle, paraStyle, shapeStyle)) {
            available -= GlyphUtil.getIndentWidth(this, (LineView) getParent(), (byte) 15, paraStyle, shapeStyle,
                    OffsetUtil.toIndex(start));
        }
        int result = 0;
        float width = 0.0F;
        if (segmentCount > 0) {
            // Marks are measured with textFlags bits 0 and 1 cleared; both extents are saved into
            // extentA and extentB for drawCombinedStyled.
            int markFlags = FontLayoutUtil.clearBit(FontLayoutUtil.clearBit(textFlags, (byte) 1), (byte) 0);
            primaryExtent = TextDrawKit.measureMarks(null, chars, chars.length, metrics, style, model, charStyle, paraStyle,
                    shapeStyle, 0.0F, (LineView) getParent(), startOffset, true, layoutFlags, orientation, -1,
                    Float.MAX_VALUE, true, renderFlags, markFlags);
            secondExtent = TextDrawKit.measureRun(this, text, 0, text.length, FontCache.getCompositeFontMetrics(scaledFont), style,
                    model, charStyle, paraStyle, shapeStyle, 0.0F, (LineView) getParent(), startOffset, (flags & 1) != 0,
                    layoutFlags, orientation, -1, Float.MAX_VALUE, renderFlags, (byte) 0, true, textFlags, true);
            width = Math.max(secondExtent, primaryExtent);
            extentA = primaryExtent;
            extentB = secondExtent;
        } else if (wrapped) {
            int firstPairs = 0;
            int pairs = 0;
            CompositeFontMetrics fontMetrics = FontCache.getCompositeFontMetrics(scaledFont);
            if (charCount > splitIndex) {
                // 统计代理对, 按字符数把文本分成两行
                for (int i = 0; i < charCount - 1; i++) {
                    if (Character.isHighSurrogate(text[i]) && Character.isLowSurrogate(text[i + 1])) {
                        pairs++;
                    }
                }
                // Counts code points: 7 characters with one surrogate pair give 6. Up to 4 code
                // points round up (3 gives 2), 5 or more round down (7 gives 3).
                int count = charCount - pairs;
                int half;
                if (count < 5) {
                    half = (count + 1) / 2;
                } else {
                    half = count / 2;
                }
                // Steps two characters over a surrogate pair so the split never falls inside a
                // pair.
                int pos = 0;
                for (int n = 0; n < half; n++) {
                    if (Character.isHighSurrogate(text[pos]) && Character.isLowSurrogate(text[pos + 1])) {
                        firstPairs++;
                        pos += 2;
                    } else {
                        pos++;
                    }
                }
                // Trailing punctuation is pulled into the first line, stopping before the last
                // character so the second line keeps at least one.
                for (; pos < text.length - 1 && FontLayoutUtil.isTrailingPunctuation(text[pos]); pos++) {}
                splitIndex = pos;
                firstPart = new char[splitIndex];
                System.arraycopy(text, 0, firstPart, 0, splitIndex);
                secondPart = new char[charCount - splitIndex];
                System.arraycopy(text, splitIndex, secondPart, 0, secondPart.length);
            } else {
                firstPart = new char[charCount];
                firstPart = text;
                secondPart = new char[]{'\u3000'};
            }
            firstWidth = TextDrawKit.measureRun(this, firstPart, 0, firstPart.length, fontMetrics, style, model, charStyle,
                    paraStyle, shapeStyle, 0.0F, (LineView) getParent(), startOffset, (flags & 1) != 0, layoutFlags,
                    orientation, -1, Float.MAX_VALUE, renderFlags, (byte) 0, true, textFlags, true);
            secondWidth = TextDrawKit.measureRun(this, secondPart, 0, secondPart.length, fontMetrics, style, model,
                    charStyle, paraStyle, shapeStyle, 0.0F, (LineView) getParent(), startOffset + firstPart.length,
                    (flags & 1) != 0, layoutFlags, orientation, -1, Float.MAX_VALUE, renderFlags, (byte) 0, true,
                    textFlags, true);
            width = Math.max(firstWidth, secondWidth);
        }
        // Records the measured size as height for orientations 2 and 3 and as width otherwise.
        if (orientation != 0 && orientation != 1) {
            setLayoutHeight(width);
        } else {
            setLayoutWidth(width);
        }
        // Overflow beyond a 1e-5 tolerance rejects the run unless it is two-line text with a
        // positive continuation or option bit 4 forces it to stay.
        if (width > available + 1e-05F && (!wrapped || model.getStyleManager().getContinuation(layoutContext, run) <= 0)
                && !LayoutFlags.hasBit(options, 4)) {
            charCount = 0;
            result = 2;
        }
        return result;
    }

    @Override
    public float getAscentValue(DocumentModel model) {
        return metrics.romanAscent(style);
    }

    @Override
    public float getDescentValue(DocumentModel model) {
        // Returns ascent plus descent, the full height of the main font; drawTwoLineParts uses it
        // for its emphasis gap.
        return metrics.romanAscent(style) + metrics.romanDescent(style);
    }

    @Override
    public short getNodeType() {
        return 10;
    }

    @Override
    public LayoutNode split(DocumentModel model, long start, long end) {
        // This run is never split.
        return null;
    }

    @Override
    public long hitTest(DocumentModel model, float x, float y) {
        // Any point maps to the run's start.
        return getStartPosition(model);
    }

    @Override
    public float getBaselineRatio(int kind) {
        // Kind 1 gives baseline offset over ascent, 3 over 12 giving 0.25; other kinds give 0, and
        // a zero ascent yields an infinite or NaN ratio under float rules.
        if (kind == 1) {
            float ascent = metrics.romanAscent(style);
            return metrics.getBaselineOffset(style) / ascent;
        }
        return 0.0F;
    }

    @Override
    public synchronized void reset() {
        // Clears layout state for pool reuse, then recycles; style, flags, baseFont, splitIndex,
        // extentA, extentB and the two parts keep their values until the next layout or breakAt
        // overwrites them.
        super.reset();
        metrics = null;
        color = null;
        startOffset = 0;
        charCount = 0;
        visibleFlag = false;
        layoutFlags = 0;
        segmentCount = 0;
        chars = null;
        scaledFont = null;
        wrapped = false;
        firstWidth = 0.0F;
        secondWidth = 0.0F;
        secondExtent = 0.0F;
        primaryExtent = 0.0F;
        renderFlags = 0;
        cacheOffset = -1;
        if (decoration != null) {
            // Effects are disposed before the reference is dropped.
            decoration.dispose();
            decoration = null;
        }
        cachedPaint = null;
        leadingOffset = 0.0F;
        trailingOffset = 0.0F;
        rightToLeft = false;
        textFlags = 0;
        spacing = -1.0F;
        extraSpacing = 0.0F;
        altStyle = null;
        baseline = 0.0F;
        padding = 0.0F;
        offsetM = 0.0F;
        offsetL = 0.0F;
        ascentOffset = 0.0F;
        descentOffset = 0.0F;
        recycle();
    }

    @Override
    public byte getLayoutFlags() {
        return layoutFlags;
    }

    @Override
    public void setLayoutFlags(byte layoutFlags) {
        this.layoutFlags = layoutFlags;
    }

    // 优先从缓存的字符数组中取文本
    private char[] getChars(DocumentModel model, long start, long end) {
        char[] text;
        // Reads the TextBuffer array only when cacheOffset is set and the cached range fits the
        // context length: offset 10 with 4 characters needs a length of 14 or more; layoutContext
        // must then be a TextBuffer.
        if (cacheOffset != -1 && cacheOffset + charCount <= layoutContext.getLength(model)) {
            text = new char[(int) (end - start)];
            System.arraycopy(((TextBuffer) layoutContext).getChars(), cacheOffset, text, 0, text.length);
        } else {
            text = model.getString(start, end - start).getChars();
        }
        return text;
    }

    @Override
    public void setCollapsed(boolean collapsed) {}

    @Override
    public boolean isCollapsed() {
        return false;
    }

    @Override
    public void setLevel(int level) {}

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    public void setLayoutContext(TextRun layoutContext) {
        this.layoutContext = layoutContext;
    }

    @Override
    public Object copy() {
        // Copies position, font, measure and flag fields; the chars and firstPart arrays are
        // shared with the source, while secondPart, style, decoration and flags are not carried
        // over.
        TextRun4 run = new TextRun4(layoutContext);
        run.startOffset = startOffset;
        run.charCount = charCount;
        run.metrics = metrics;
        run.color = color;
        run.segmentCount = segmentCount;
        run.chars = chars;
        run.scaledFont = scaledFont;
        run.wrapped = wrapped;
        run.firstWidth = firstWidth;
        run.secondWidth = secondWidth;
        run.firstPart = firstPart;
        run.renderFlags = renderFlags;
        run.secondExtent = secondExtent;
        run.primaryExtent = primaryExtent;
        run.textFlags = textFlags;
        run.tabStop = tabStop;
        return run;
    }

    @Override
    public void recycle() {
        // Returns the run to the pool only when its in-use flag is false, then sets it true so a
        // repeated call does nothing until setInUse(false) is called again.
        if (!valid) {
            RunPools.runs.recycle(this);
            valid = true;
        }
    }

    @Override
    public void setInUse(boolean valid) {
        this.valid = valid;
    }

    @Override
    public Segment getSegment() {
        return owner;
    }

    @Override
    public void setSegment(Segment pool) {
        owner = pool;
    }

    @Override
    public int getSlot() {
        return index;
    }

    @Override
    public void setSlot(int index) {
        this.index = index;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public float getBaselineShift() {
        return style.baselineShift;
    }

    @Override
    public float getKashidaWidth() {
        // Width of U+0640, the Arabic tatweel, in the main font.
        return metrics.charWidth('\u0640', style, (flags & 1) != 0, renderFlags);
    }

    @Override
    public float getAdjustedWidth(byte axis, float available) {
        // Adds one tatweel width to the width (axis 0) or height when the available space strictly
        // exceeds it: width 4 with 10 available adds 4, with exactly 4 adds nothing.
        float width = metrics.charWidth('\u0640', style, (flags & 1) != 0, renderFlags);
        if (available - width > 0.0F) {
            if (axis == 0) {
                this.width += width;
            } else {
                this.height += width;
            }
            return width;
        }
        return 0.0F;
    }

    @Override
    public FillStyle getFill() {
        return style;
    }

    @Override
    public TextEffects getEffects() {
        return decoration;
    }

    @Override
    public int getSpecialIndex() {
        return -1;
    }

    @Override
    public float getDecoOffset() {
        return decoOffset;
    }

    @Override
    public void setLeadingOffset(float leadingOffset) {
        this.leadingOffset = leadingOffset;
    }

    @Override
    public void setTrailingOffset(float trailingOffset) {
        this.trailingOffset = trailingOffset;
    }

    @Override
    public void setTabStop(int tabStop) {
        this.tabStop = tabStop;
    }

    @Override
    public int getTabStop() {
        return tabStop;
    }

    @Override
    public void setExtraBefore(float value) {}

    @Override
    public void setExtraAfter(float value) {}

    @Override
    public float getExtraBefore() {
        return 0.0F;
    }

    @Override
    public float getExtraAfter() {
        return 0.0F;
    }

    @Override
    public void invalidate() {}

    @Override
    public CompositeFontMetrics getFontMetrics() {
        return metrics;
    }

    @Override
    public int getRenderFlags() {
        return renderFlags;
    }

    @Override
    public void setRenderFlags(int renderFlags) {
        this.renderFlags = renderFlags;
    }

    @Override
    public int getTextFlags() {
        return textFlags;
    }

    @Override
    public void setTextFlags(int textFlags) {
        this.textFlags = textFlags;
    }

    @Override
    public byte getMarkType() {
        return 0;
    }

    @Override
    public void setMarkType(byte type) {}

    @Override
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public float getSpacing() {
        return spacing;
    }

    @Override
    public void setDecoThickness(float thickness) {
        decoThickness = thickness;
    }

    @Override
    public void setDecoOffset(float decoOffset) {
        this.decoOffset = decoOffset;
    }

    // 按字体分类统计宽度及系数
    @Override
    public void collectScriptWidths(float[] result, DocumentModel model, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutLine line, boolean horizontalPos, boolean adjust, byte mode, boolean strict,
            float[] factorOut, byte part) {
        // Weights each script's measured width by a factor and a height from its metrics: index 0
        // asian, 1 roman, 2 complex, 3 cjk and 4 extended, each counted only when its textFlags
        // bit is set.
        CompositeFontMetrics fontMetrics = FontCache.getCompositeFontMetrics(getScaledFont());
        float pos = horizontalPos ? getHorizontalPos() : getVerticalPos();
        float[] heights = new float[5];
        float[] factors = new float[5];
        float[] widths = new float[5];
        if (FontLayoutUtil.testBit(textFlags, (byte) 0)) {
            // computeFactor returns the factor and leaves the height in factorOut[1], so factorOut
            // needs at least two slots.
            factors[0] = TextDrawKit.computeFactor(fontMetrics.asian, factorOut, this, charStyle, adjust, mode, pos, strict);
            heights[0] = factorOut[1];
        }
        if (FontLayoutUtil.testBit(textFlags, (byte) 1)) {
            factors[1] = TextDrawKit.computeFactor(fontMetrics.roman, factorOut, this, charStyle, adjust, mode, pos, strict);
            heights[1] = factorOut[1];
        }
        if (FontLayoutUtil.testBit(textFlags, (byte) 2)) {
            factors[2] = TextDrawKit.computeFactor(fontMetrics.complex, factorOut, this, charStyle, adjust, mode, pos, strict);
            heights[2] = factorOut[1];
        }
        if (FontLayoutUtil.testBit(textFlags, (byte) 3)) {
            factors[3] = TextDrawKit.computeFactor(fontMetrics.cjk, factorOut, this, charStyle, adjust, mode, pos, strict);
            heights[3] = factorOut[1];
        }
        if (FontLayoutUtil.testBit(textFlags, (byte) 4)) {
            factors[4] = TextDrawKit.computeFactor(fontMetrics.extended, factorOut, this, charStyle, adjust, mode, pos, strict);
            heights[4] = factorOut[1];
        }
        long start;
        long end;
        // Part 1 covers the first two-line part, part 2 the second, any other value the whole run;
        // parts 1 and 2 need firstPart filled by breakAt or measureWidth.
        if (part == 1) {
            start = getStartPosition(model);
            end = start + firstPart.length;
        } else if (part == 2) {
            start = getStartPosition(model) + firstPart.length;
            end = start + secondPart.length;
        } else {
            start = getStartPosition(model);
            end = start + getCharCount();
        }
        char[] text = getChars(model, start, end);
        boolean paired = isPaired();
        boolean scriptSplit = FontLayoutUtil.testFlag(textFlags, (byte) 1) || FontLayoutUtil.testFlag(textFlags, (byte) 0);
        // The first character sets the starting script type, so the text must not be empty; the
        // type must lie in 0 to 4 to index the arrays.
        byte script = GlyphUtil.getScriptType(text[0], scriptSplit, FontUtils.getCharClass(text[0], paired, renderFlags),
                renderFlags);
        long segmentStart = start;
        // Closes a segment at each script change and credits its width to the previous script.
        for (int i = 0; i < text.length; i++) {
            char ch = text[i];
            byte current = GlyphUtil.getScriptType(ch, scriptSplit, FontUtils.getCharClass(ch, paired, renderFlags),
                    renderFlags);
            if (current != script) {
                widths[script] += measureRange(model, charStyle, paraStyle, shapeStyle, segmentStart, start + i, true);
                segmentStart = start + i;
                script = current;
            }
        }
        // The last segment is credited through measureWithBorder, whose value comes from
        // measureWidth plus the insets.
        widths[script] += measureWithBorder(model, charStyle, paraStyle, shapeStyle, segmentStart, end, true);
        // result[0] is the factor-weighted width, result[1] the height-weighted width, result[2]
        // the plain sum: roman 20 at factor 1 plus cjk 10 at 0.5 give 25 and 30.
        result[0] = factors[0] * widths[0] + factors[1] * widths[1] + factors[2] * widths[2] + factors[3] * widths[3]
                + factors[4] * widths[4];
        result[1] = heights[0] * widths[0] + heights[1] * widths[1] + heights[2] * widths[2] + heights[3] * widths[3]
                + heights[4] * widths[4];
        result[2] = widths[0] + widths[1] + widths[2] + widths[3] + widths[4];
    }

    @Override
    public float getDescent() {
        return metrics.romanDescent(style);
    }

    public boolean isTextRun() {
        return true;
    }

    @Override
    public boolean isBlocked() {
        // A blocked run is one whose style was marked shadowed in layout.
        return style.shadowed;
    }

    @Override
    public void setDirection(byte direction) {
        this.direction = direction;
    }

    @Override
    public byte getDirection() {
        return direction;
    }

    @Override
    public void setRotation(float rotation) {}

    @Override
    public float getRotation() {
        return 0.0F;
    }

    @Override
    public float getExtent(boolean before) {
        // Ignores before; returns the right inset for orientations 2 and 3, the bottom inset
        // otherwise, and 0 without a border.
        if (textBorder != null) {
            if (orientation != 0 && orientation != 1) {
                return ((BoxInsets) textBorder).getRight();
            }
            return ((BoxInsets) textBorder).getBottom();
        }
        return 0.0F;
    }

    public float getCombinedOverflow() {
        // Only styled combined runs overflow: the span from the smaller of baseline and the near
        // edge to the larger of baseline plus padding and the far edge; baseline 2, padding 10, y
        // 5 and height 20 give 25 - 2 = 23.
        if (FontLayoutUtil.hasStyledLayout(textFlags) && segmentCount > 0) {
            if (orientation != 0 && orientation != 1) {
                return FontUtils.max(baseline + padding, this.x + this.width) - Math.min(baseline, this.x);
            }
            return FontUtils.max(baseline + padding, this.y + this.height) - Math.min(baseline, this.y);
        }
        return 0.0F;
    }

    @Override
    public int getStartOffset() {
        return startOffset;
    }

    @Override
    public void setCacheOffset(long offset) {
        // The long offset is narrowed to int.
        cacheOffset = (int) offset;
    }

    @Override
    public int getCacheOffset() {
        return cacheOffset;
    }

    @Override
    public boolean intersects(float x, float y, float w, float h) {
        // The run's own box grows by the extent margins on each side.
        float left = this.x - extentLeft;
        float top = this.y - extentTop;
        float width = this.width;
        float height = this.height;
        // A zero or negative size on either box reports no intersection.
        if (!(w <= 0.0F) && !(h <= 0.0F) && !(width <= 0.0F) && !(height <= 0.0F)) {
            float right = w + x;
            float bottom = h + y;
            float ownRight = width + (this.x + extentRight);
            float ownBottom = height + (this.y + extentBottom);
            // Orientations 0 and 1 test only x overlap, 2 and 3 only y overlap: a run at x 10 with
            // width 20 and a query at x 25 with width 10 overlap.
            if ((orientation != 0 && orientation != 1 || !(left < right) || !(x < ownRight))
                    && (orientation != 2 && orientation != 3 || !(top < bottom) || !(y < ownBottom))) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isPaired() {
        if ((flags & 1) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public byte getFlags() {
        return flags;
    }

    @Override
    public void drawRange(FontConfig g, float dx, float dy, float zoom, long start, long end, AttributeSet2 attrs) {
        // Ignores start and end and paints the whole run with the given attributes.
        paintAll(g, dx, dy, zoom, attrs);
    }

    // 按临时属性绘制, 绘制后还原原有字体和颜色
    @Override
    public void paintAll(FontConfig g, float dx, float dy, float zoom, AttributeSet2 attrs) {
        DocumentModel model = getScaleInfo();
        AttrStyleManager styleManager = (AttrStyleManager) model.getStyleManager();
        Color decoColor = null;
        boolean drawLine = false;
        // Saves font, metrics, color and flags so the attribute overrides are undone at the end.
        CompositeFont savedFont = this.scaledFont;
        CompositeFontMetrics savedMetrics = this.metrics;
        Color savedColor = this.color;
        int savedFlags = this.renderFlags;
        if (attrs != null) {
            // Attribute -303 overrides the color for this paint only.
            this.color = attrs.hasAttribute(-303) ? styleManager.getColor303(attrs) : this.color;
            // With -304 a changed font rebuilds the metrics; without it the font is still derived,
            // and metrics are filled in from the doubled font only when absent.
            if (attrs.hasAttribute(-304)) {
                CompositeFont applied = TextFormatUtils.deriveRunFont(this.scaledFont, model, attrs);
                if (applied != this.scaledFont) {
                    this.scaledFont = applied;
                    // Two-lines-in-one metrics come from the doubled font, matching layout.
                    if (wrapped) {
                        this.metrics = FontCache.getCompositeFontMetrics(FontCache.scale(this.scaledFont, 2.0F));
                    } else {
                        this.metrics = FontCache.getCompositeFontMetrics(this.scaledFont);
                    }
                }
            } else {
                this.scaledFont = TextFormatUtils.deriveRunFont(this.scaledFont, model, attrs);
                if (this.metrics == null) {
                    this.metrics = FontCache.getCompositeFontMetrics(FontCache.scale(this.scaledFont, 2.0F));
                }
            }
            // Attribute -301 requests an extra underline drawn after the text.
            if (attrs.hasAttribute(-301)) {
                drawLine = true;
            }
        }
        float drawX = this.x + dx;
        float drawY = this.y + dy;
        Color graphicsColor = g.getColor();
        int mode = g.getMode();
        if (decoration != null && mode == 0) {
            g.setEffects(decoration);
            if (decoration.shading != null && decoration.shading.gradient != null) {
                g.setShadowPaint(CellAttributes3.buildTexture(decoration.shading.gradient,
                        FontCache.getRectangle(drawX, drawY, this.width, this.height, zoom)));
            }
            if (decoration.fill != null && decoration.fill.type > 0) {
                if (decoration.fill.type == 1) {
                    if (decoration.fill.solid.color != null) {
                        g.setPaint(decoration.fill.solid.color);
                    } else {
                        g.setPaint(this.color);
                    }
                } else if (decoration.fill.type == 2) {
                    Rectangle rectangle = FontCache.getRectangle(drawX, drawY, this.width, this.height, zoom);
                    if (cachedPaint == null) {
                        cachedPaint = CellAttributes3.buildTexture(decoration.fill.gradient, rectangle);
                    } else {
                        cachedPaint.setBounds(rectangle);
                    }
                    g.setPaint(cachedPaint);
                } else if (decoration.fill.type == 3) {
                    Rectangle rectangle = FontCache.getRectangle(drawX, drawY, this.width, this.height, zoom);
                    g.setPaint(CellAttributes3.buildPaint(decoration.fill.texture, rectangle));
                } else if (decoration.fill.type == 4) {
                    g.setPaint(CellAttributes3.buildTexturePaint(decoration.fill.pattern));
                }
            } else {
                g.setColor(this.color);
            }
        } else {
            g.setColor(this.color);
        }
        float textX;
        // Same offsets as paint, except the baseline offset is always added because styled layout
        // is not considered here.
        if (orientation != 0 && orientation != 1) {
            textX = drawX + this.metrics.getBaselineOffset(style);
            if (textBorder != null) {
                if (orientation == 2) {
                    drawY += ((BoxInsets) textBorder).getTop();
                } else {
                    drawY -= ((BoxInsets) textBorder).getBottom();
                }
            }
        } else {
            drawY += this.metrics.getBaselineOffset(style);
            textX = drawX + (textBorder == null ? 0.0F : ((BoxInsets) textBorder).getLeft());
        }
        long start = getStartPosition(model);
        long end = getEndPosition(model);
        int viewMode = model.getViewMode();
        char[] text = getChars(model, start, end);
        int charIndex = 0;
        if (orientation == 1) {
            textX += this.width;
        } else if (orientation == 3) {
            drawY += this.height;
        }
        byte savedLineType = style.fillType;
        // While the extra line is pending, the run's own line type is set to -1 for the text pass
        // and restored afterwards.
        if (drawLine && style.fillType >= 0) {
            style.fillType = -1;
        }
        // Only the legacy draw paths are used here, whatever textFlags says about styled layout.
        if (segmentCount > 0) {
            drawCombined(g, text, textX, drawY, dx, dy, null, charIndex, viewMode, zoom);
        } else if (wrapped) {
            drawTwoLines(g, textX, drawY, null, charIndex, viewMode, zoom);
        }
        if (drawLine) {
            style.fillType = 2;
            Color savedLineColor = style.fillColor;
            // Thickness is 2 divided by zoom, 1 at zoom 2; the offset is the font's underline
            // offset.
            float thickness = 2.0F / zoom;
            float offset = this.metrics.getUnderlineOffset(style);
            style.fillColor = decoColor;
            if (style.antialias) {
                style.paint = g.getPaint();
            }
            TextDrawKit.drawDecorations(this, style, g, this.metrics, textX, drawY, dx, dy, getLineMetric((byte) 0),
                    getLineMetric((byte) 1), thickness, offset, orientation, layoutFlags, this.renderFlags, zoom);
            style.fillType = savedLineType;
            style.fillColor = savedLineColor;
        }
        // Restores the graphics color and every field overridden above.
        g.setColor(graphicsColor);
        this.metrics = savedMetrics;
        this.color = savedColor;
        this.scaledFont = savedFont;
        this.renderFlags = savedFlags;
        if (decoration != null) {
            g.setEffects(TextEffects.NONE);
        }
    }

    @Override
    public byte getKindCode() {
        return kindCode;
    }

    @Override
    public void setKindCode(byte kindCode) {
        this.kindCode = kindCode;
    }

    public CompositeFont getScaledFont() {
        return scaledFont;
    }

    public CompositeFont getBaseFont() {
        return baseFont;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public void updateExtents(DocumentModel model) {
        long start = getStartPosition(model);
        char[] text = getChars(model, start, start + charCount);
        // Recomputes combined extents the same way measureWidth does; other runs are left
        // untouched.
        if (segmentCount > 0) {
            primaryExtent = metrics.charsWidth(chars, 0, chars.length, style, true, renderFlags);
            secondExtent = TextDrawKit.measureChars(text, 0, text.length, FontCache.getCompositeFontMetrics(scaledFont), style,
                    (flags & 1) != 0, renderFlags, textFlags, true);
        }
    }

    @Override
    public byte getSpecialType() {
        return 0;
    }

    @Override
    public void setSpecialType(byte type) {}

    @Override
    public boolean isBreakable() {
        return true;
    }

    @Override
    public void setBreakable(boolean breakable) {}

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    public char[] getFirstPart() {
        return firstPart;
    }

    public char[] getSecondPart() {
        return secondPart;
    }

    public void setExtraSpacing(float extraSpacing) {
        this.extraSpacing = extraSpacing;
    }

    public float getExtraSpacing() {
        return extraSpacing;
    }

    public char[] getMarkChars() {
        return chars;
    }

    public float getAltBaselineShift() {
        // altStyle is assigned only in drawSplitSetup, so this needs a prior styled combined
        // layout.
        return altStyle.baselineShift;
    }

    public void setBaseline(float baseline) {
        this.baseline = baseline;
    }

    public float getBaseline() {
        return baseline;
    }

    public float getPadding() {
        return padding;
    }

    public void setPadding(float value) {
        padding = value;
    }

    public float getOffsetL() {
        return offsetL;
    }

    public void setOffsetL(float value) {
        offsetL = value;
    }

    public float getOffsetM() {
        return offsetM;
    }

    public void setOffsetM(float value) {
        offsetM = value;
    }

    public FillStyle getAltStyle() {
        return altStyle;
    }

    public float getAscentOffset() {
        return ascentOffset;
    }

    public float getDescentOffset() {
        return descentOffset;
    }

    public boolean isWrapped() {
        return wrapped;
    }

    public float getFirstWidth() {
        return firstWidth;
    }

    public float getSecondWidth() {
        return secondWidth;
    }

}
