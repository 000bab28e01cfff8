package app.export.html;

import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.drawing.reader.ObjectLayouter;
import app.doc.model.api.CellRef;
import app.page.layout.grid.DefaultValues;
import emo.doors.IntObjectTable;
import java.awt.Color;
import org.milato.tree.DefaultIValue;

public class FontStyleWriter {

    private WpDocument document;
    private AttrStyleManager styleManager;

    protected float fontScale;
    protected float baseHeight;

    /**是否为隐藏格式*/
    protected boolean hidden;

    /**缺省字号*/
    protected float defaultFontSize = 10.5f;

    protected CellRef baseRange;

    protected IntObjectTable context3;

    protected DefaultIValue attributes = new DefaultIValue();
    
    protected boolean fullStyle;

    private short[] borderData;

    protected float lineHeight;

    /**
     * Overrides the character properties of charRange on attr. Only properties that have a sprm in
     * charRange's own list are touched, so anything not set there keeps its earlier value. Any
     * exception is logged and swallowed, and attr keeps whatever was written before the failure.
     */
    protected void replaceCharAttributes(CellRef charRange, DefaultIValue attr) {
        try {
        	// All checks below test this one sprm list. Each property is written only when its
        	// sprm is present, so an empty list writes only the shading and border output at the
        	// end.
        	short[] charSave = charRange.getSprms(document);
            
            // i just holds the sprm id being tested. The negative ids and the positive ones (109,
            // 62) are distinct keys for SprmUtil.hasSprm, so their signs must be kept as they are.
            int i = 0;
            // color(303)
            if (SprmUtil.hasSprm(charSave, -303))
            {
                Color c = styleManager.getColor303(charRange);
                attr.replaceAttribute("color", ColorParser.toCss(c, "windowtext"));
            }
            
            // hide(294)
            i = -294;
            if (SprmUtil.hasSprm(charSave, i)) {
            	if (styleManager.isFlag294(charRange)) {
            		attr.replaceAttribute("display", "none");
            	}
            }
            // small_caps/all_caps(295)
            i = -295;
            if (SprmUtil.hasSprm(charSave, i)) {
            	int o = styleManager.getAttr295(charRange);
                // 1 and 2 set different CSS properties. Any other value resets both, so a value
                // inherited from earlier is cleared.
                if (o == 1) {
                    // small_caps
                    attr.replaceAttribute("font-variant", "small-caps");
                } else if (o == 2) {
                    // all_caps
                    attr.replaceAttribute("text-transform", "uppercase");
                } else {
                    // normal
                    attr.replaceAttribute("font-variant", "normal");
                    attr.replaceAttribute("text-transform", "none");
                }
            }
            // letter_spacing(293)
            i = -293;
            if (SprmUtil.hasSprm(charSave, i))
            {
                float f = styleManager.getSize293(charRange);
                int sign = styleManager.getSign293(charRange);
                // The size is unsigned and the sign comes separately; 2 means negative. For
                // example, size 1.5 with sign 2 gives "-1.5pt".
                if (sign == 2)
                {
                    f = -f;
                }
            
                attr.replaceAttribute(
                        "letter-spacing",
                        Float.toString(f) + "pt");
            }
            // auto_duplicate(296)
            i = -296;
            if (SprmUtil.hasSprm(charSave, i)) {
            	// 3 is 1 and 2 combined, so it sets both the shadow and the outline. 4 and 8 each
            	// set only text-effect. Any other value clears both properties.
            	int x = styleManager.getNibble296(charRange);
            	if (x == 1) {
            		attr.replaceAttribute("text-shadow", "auto");
            	} else if (x == 2) {
            		attr.replaceAttribute("text-effect", "outline");
            	} else if (x == 3) { // 自动加重、空心同时使用时
            		attr.replaceAttribute("text-shadow", "auto");
            		attr.replaceAttribute("text-effect", "outline");
            	} else if (x == 4) {
            		attr.replaceAttribute("text-effect", "emboss");
            	} else if (x == 8) { // 雕空
            		attr.replaceAttribute("text-effect", "engrave");
            	} else { // 取消自动加重、空心
            		attr.replaceAttribute("text-shadow", "none");
            		attr.replaceAttribute("text-effect", "none");
            	}
            }
            // asian_charwidth_fix(289)
            i = -289;
            if (SprmUtil.hasSprm(charSave, i)) {
            	if (styleManager.isFlag289(charRange)) {
            		attr.replaceAttribute("layout-grid-mode", "both");
            	} else {
            		attr.replaceAttribute("layout-grid-mode", "line");
            	}
            }
            // emphasis mark(279)
            i = -279;
            if (SprmUtil.hasSprm(charSave, i)) {
            	int e = styleManager.getAttr279(charRange);
            	// Values 1 and 2 both map to "dot"; only 3 gives "accent".
            	if (e == 1 || e == 2) {
            		attr.replaceAttribute("font-emphasize", "dot");
            	} else if (e == 3) { // 尖点
            		attr.replaceAttribute("font-emphasize", "accent");
            	} else {
            		attr.replaceAttribute("font-emphasize", "none");
            	}
            }
            
            // bold(306)
            i = -306;
            if (SprmUtil.hasSprm(charSave, i) )
            {
                boolean b = styleManager.isAttr306(charRange);
                if (b)
                {
                    attr.replaceAttribute("font-weight", "bold");
                }
                else
                {
                    attr.replaceAttribute("font-weight", "normal");
                }
            }
            
            // italic(305)
            i = -305;
            if (SprmUtil.hasSprm(charSave, i))
            {
                boolean b = styleManager.isAttr305(charRange);
                if (b)
                {
                    attr.replaceAttribute("font-style", "italic");
                }
                else
                {
                    attr.replaceAttribute("font-style", "normal");
                }
            }
            
            // underline color(299)
            i = -299;
            if (SprmUtil.hasSprm(charSave, i)) {
                Color c = styleManager.getColor299(charRange);
                attr.replaceAttribute("text-underline", ColorParser.toCss(c, "windowtext"));
            }
            
            // underline(301)
            i = -301;
            if (SprmUtil.hasSprm(charSave, i))
            {
                int v = styleManager.getAttr301(charRange); // 线型索引
                // v indexes OfficeConstants.underlineStyles. Index 0 and anything outside the
                // array count as no underline rather than failing the lookup.
                if (v > 0 && v < OfficeConstants.underlineStyles.length)
                {
                    attr.replaceAttribute("text-decoration", "underline");
                    attr.replaceAttribute("text-underline", OfficeConstants.underlineStyles[v]);
                }
                else
                {
                    attr.replaceAttribute("text-decoration", "none");
                    attr.replaceAttribute("text-underline", "none");
                }
            }
        

            // strike_through(298)
            i = -298;
            // This runs after the underline block and writes text-decoration again. When both
            // sprms are present, the strike value is the one that remains.
            if (SprmUtil.hasSprm(charSave, i))
            {
                int v = styleManager.getAttr298(charRange);
                if (v == 1)
                {
                    attr.replaceAttribute("text-decoration", "line-through");
                }
                else if (v == 2)
                {
                    attr.replaceAttribute("text-decoration", "line-through");
                    attr.replaceAttribute("text-line-through", "double");
                }
                else
                {
                    attr.replaceAttribute("text-decoration", "none");
                    attr.replaceAttribute("text-line-through", "none");
                }
            }
            
            // superscript | subscript(297)
            i = -297;
            if (SprmUtil.hasSprm(charSave, i))
            {
                // v为0表示非上下标，1表示上标，2表示下标
                int v = styleManager.getAttr297(charRange);
                if (v == 1)
                {
                    attr.replaceAttribute("vertical-align", "super");
                }
                else if (v == 2)
                {
                    attr.replaceAttribute("vertical-align", "sub");
                }
                else
                {
                    attr.replaceAttribute("vertical-align", "baseline");
                }
            }

            // shading
            addShadingAttribute(attr, styleManager.getQuaternaryArray(charRange));
            
			writeBorders(charRange, attr);
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
    }
    
    /**
     * Adds the CSS character properties for charRange to attr. With fullStyle, font size, colour
     * and underline are resolved together with intLineRange, so they are written even without an
     * own sprm. Any exception is logged, and the properties added so far stay in attr.
     */
    protected void addCharAttributes(CellRef charRange, CellRef intLineRange, DefaultIValue attr)
    {
        try {
        	short[] charSave = charRange.getSprms(document);
            
            int i = 0;
            // font_size(304)
            if (fullStyle) {
                String value = Float.toString(styleManager.getAttr304Of(charRange, intLineRange));
                attr.addAttribute("font-size", value + "pt");
            } else {
                i = -304;
                if (SprmUtil.hasSprm(charSave, i)) {
                    String value = Float.toString(styleManager.getAttr304(charRange));
                    attr.addAttribute("font-size", value + "pt");
                }
            }

            // font_ascii(109)
            i = 109;
            // Font family priority: the explicit font from sprm 109 comes first. Next is the East
            // Asian name, used only when sprm 58 is present and its flag is set. The Latin name is
            // the fallback, so font-family is always written.
            if (SprmUtil.hasSprm(charSave, i))
            {
                String fontName = styleManager.getSecondaryFontName(charRange);
                // Config.escapeFontNames passes all three font names through toGbkEscaped in the
                // same way.
                if (Config.escapeFontNames) {
                	attr.addAttribute("font-family", toGbkEscaped(fontName));
                } else {
                	attr.addAttribute("font-family", fontName);
                }
            }
            else
            {
                // fareast_font(58)
                i = -58;
                if (SprmUtil.hasSprm(charSave, i)
                        && styleManager.isFlag58(charRange))
                {
                    String fontName = styleManager.getAsianNameWithDefaultInherited(charRange, intLineRange);
                    if (Config.escapeFontNames) {
                    	attr.addAttribute("font-family", toGbkEscaped(fontName));
                    } else {
                    	attr.addAttribute("font-family", fontName);
                    }
                }
                else
                {
                    String fontName = styleManager.getLatinNameWithDefaultInherited(charRange, intLineRange);
                    if (Config.escapeFontNames) {
                    	attr.addAttribute("font-family", toGbkEscaped(fontName));
                    } else {
                    	attr.addAttribute("font-family", fontName);
                    }
                }
            }
            
            // In fullStyle, a colour that resolves to null falls back to "windowtext". Otherwise
            // sprm 303 decides whether a colour is written at all.
            if (fullStyle && styleManager.getColor303Of(charRange, intLineRange) == null) {
                attr.addAttribute("color", "windowtext");
            } else {
                // color(303)
                i = -303;
                if (SprmUtil.hasSprm(charSave, i))
                {
                    Color c = styleManager.getColor303(charRange);
                    attr.addAttribute("color", ColorParser.toCss(c, "windowtext"));
                }
            }
            
            // hide(294)
            i = -294;
            if (SprmUtil.hasSprm(charSave, i)) {
            	if (styleManager.isFlag294(charRange)) {
            		attr.addAttribute("display", "none");
            	}
            }
            // small_caps/all_caps(295)
            i = -295;
            if (SprmUtil.hasSprm(charSave, i)) {
            	int o = styleManager.getAttr295(charRange);
                if (o == 1) {
                    // small_caps
                    attr.addAttribute("font-variant", "small-caps");
                } else if (o == 2) {
                    // all_caps
                    attr.addAttribute("text-transform", "uppercase");
                } else {
                    // normal
                    attr.addAttribute("font-variant", "normal");
                    attr.addAttribute("text-transform", "none");
                }
            }
            // letter_spacing(293)
            i = -293;
            if (SprmUtil.hasSprm(charSave, i))
            {
                float f = styleManager.getSize293(charRange);
                int sign = styleManager.getSign293(charRange);
                if (sign == 2)
                {
                    f = -f;
                }
                
                String value = Float.toString(f) + "pt";
                attr.addAttribute("letter-spacing", value);
            }
            // auto_duplicate(296)
            i = -296;
            if (SprmUtil.hasSprm(charSave, i)) {
            	int x = styleManager.getNibble296(charRange);
            	if (x == 1) { // bit0
            		attr.addAttribute("text-shadow", "auto");
            	} else if (x == 2) { // bit1
            		attr.addAttribute("text-effect", "outline");
            	} else if (x == 3) { // 自动加重、空心同时使用时
            		attr.addAttribute("text-shadow", "auto");
            		attr.addAttribute("text-effect", "outline");
            	} else if (x == 4) { // bit2
                    attr.addAttribute("text-effect", "emboss");
                } else if (x == 8) { // 雕空
                    attr.addAttribute("text-effect", "engrave");
                } else { // 取消自动加重、空心
                    attr.addAttribute("text-shadow", "none");
                    attr.addAttribute("text-effect", "none");
                }
            }
            // asian_charwidth_fix(289)
            i = -289;
            if (SprmUtil.hasSprm(charSave, i)) {
            	if (styleManager.isFlag289(charRange)) {
            		attr.addAttribute("layout-grid-mode", "both");
            	} else {
            		attr.addAttribute("layout-grid-mode", "line");
            	}
            }
            // emphasis mark(279)
            i = -279;
            if (SprmUtil.hasSprm(charSave, i)) {
            	int e = styleManager.getAttr279(charRange);
            	if (e == 1 || e == 2) {
            		attr.addAttribute("font-emphasize", "dot");
            	} else if (e == 3) { // 尖点
            		attr.addAttribute("font-emphasize", "accent");
            	} else {
            		attr.addAttribute("font-emphasize", "none");
            	}
            }
            // bold(306)
            i = -306;
            if (SprmUtil.hasSprm(charSave, i) )
            {
                boolean b = styleManager.isAttr306(charRange);
                if (b)
                {
                    attr.addAttribute("font-weight", "bold");
                }
                else
                {
                    attr.addAttribute("font-weight", "normal");
                }
            }
            
            // italic(305)
            i = -305;
            if (SprmUtil.hasSprm(charSave, i))
            {
                boolean b = styleManager.isAttr305(charRange);
                if (b)
                {
                    attr.addAttribute("font-style", "italic");
                }
                else
                {
                    attr.addAttribute("font-style", "normal");
                }
            }
            
            // Underline and strike-through share text-decoration and text-underline. Their values
            // are gathered into strings first and written once each at the end, joined by spaces.
            // For example, a strike of 1 plus underline index 3 gives "line-through underline".
            boolean hasUnderlineColor = false;
            String underlineColor = "";
            // underline color(299)
            i = -299;
            if (SprmUtil.hasSprm(charSave, i)) {
            	hasUnderlineColor = true;
            	Color c = styleManager.getColor299(charRange);
                underlineColor = ColorParser.toCss(c, "windowtext");
            }

            boolean hasDecoration = false;
            String decoration = "";
            boolean hasLineThrough = false;
            String lineThrough = "";
            // strike_through(298)
            i = -298;
            if (SprmUtil.hasSprm(charSave, i)) {
            	hasDecoration = true;
            	int v = styleManager.getAttr298(charRange);
                if (v == 1)
                {
                	decoration = "line-through";
                }
                else if (v == 2)
                {
                	decoration = "line-through";
                	hasLineThrough = true;
                    lineThrough = "double";
                }
                else
                {
                	// A cleared strike emits "none" only when baseRange itself has a strike.
                	// Otherwise nothing is written, so no redundant reset appears.
                	if (styleManager.getAttr298(baseRange) != 0) {
                		decoration = "none";
                		hasLineThrough = true;
                		lineThrough = "none";
                	}
                }
            }
            
            // underline(301)
            i = -301;
            // In fullStyle, a resolved underline of 0 forces "none" even when charRange has no own
            // sprm 301. The else branch runs only when that pair value is non-zero.
            if (fullStyle && styleManager.getAttr301Pair(charRange, intLineRange) == 0x00) {
            	if (hasUnderlineColor) {
            		// Appends to any colour from sprm 299. For example, "red" becomes "red none".
            		underlineColor += " none";	
            	} else {
            		underlineColor = "none";
            		hasUnderlineColor = true;
            	}
            	
            	if (hasDecoration) {
            		decoration += " none";
            	} else {
            		decoration = "none";
            		hasDecoration = true;
            	}
            } else if (SprmUtil.hasSprm(charSave, i)) {
                int v = styleManager.getAttr301(charRange); // 线型索引
                // Same index range rule as above: 0 or out of range is written as "none".
                if (v > 0 && v < OfficeConstants.underlineStyles.length)
                {
                	if (hasUnderlineColor) {
                		underlineColor += " " + OfficeConstants.underlineStyles[v];
                	} else {
                		underlineColor = OfficeConstants.underlineStyles[v];
                		hasUnderlineColor = true;
                	}
                	
                	if (hasDecoration) {
                		decoration += " underline";
                	} else {
                		decoration = "underline";
                		hasDecoration = true;
                	}
                } else {
                    if (hasUnderlineColor) {
                    	underlineColor += " none";
                    } else {
                    	underlineColor = "none";
                		hasUnderlineColor = true;
                    }
                    if (hasDecoration) {
                        decoration += " none";
                    } else {
                    	decoration = "none";
                		hasDecoration = true;
                    }
                }
            }
            if (hasUnderlineColor) {
            	attr.addAttribute("text-underline", underlineColor);
            }
            if (hasDecoration) {
            	attr.addAttribute("text-decoration", decoration);
            }
            if (hasLineThrough) {
            	attr.addAttribute("text-line-through", lineThrough);
            }
        
            // superscript | subscript(297)
            i = -297;
            if (SprmUtil.hasSprm(charSave, i))
            {
                // v为0表示非上下标，1表示上标，2表示下标
                int v = styleManager.getAttr297(charRange);
                if (v == 1)
                {
                    attr.addAttribute("vertical-align", "super");
                }
                else if (v == 2)
                {
                    attr.addAttribute("vertical-align", "sub");
                }
                else
                {
                    attr.addAttribute("vertical-align", "baseline");
                }
            }
            
            // hidden text
            if (hidden)
            {
                attr.addAttribute("display", "none");
            }

            // highlight(287)
            i = -287;
            // Highlight takes precedence over shading. Shading sprm 62 is only checked when there
            // is no highlight sprm. A highlight that resolves to a null colour writes no
            // background.
            if (SprmUtil.hasSprm(charSave, i)) {
                Color c = styleManager.getColor287(charRange);
                if (c != null) {
                    attr.addAttribute("background", ColorParser.toCss(c, "windowtext"));
                }
            } else {
            	// shading(62)
                i = 62;
                if (SprmUtil.hasSprm(charSave, i)) {
                	short[] s = styleManager.getQuaternaryArray(charRange);
                	// A present but empty shading array is written as a transparent background.
                	if (s != null && s.length != 0) {
                		addShadingAttribute(attr, s);
                	} else {
                		attr.addAttribute("background", "transparent");
                	}
                }
            }
            
            writeBorders(charRange, attr);
            
            // This test uses the range's own sprms, not the list from getSprms. The value is in
            // twentieths of a point, so 240 becomes "12.0pt". Zero and negative values are
            // skipped.
            if (SprmUtil.hasSprm(charRange.getOwnSprms(), 0x402C)) {
            	short fu = styleManager.getShortValue(charRange);
            	if (fu > 0) {
            		attr.addAttribute("text-fit", (fu / 20f) + "pt");
            	}
            }
            
            // Any positive width from getBorderWidth marks the run as combined lines.
            if (styleManager.getBorderWidth(charRange) > 0) {
            	attr.addAttribute("text-combine", "lines");
            }
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
    }
    
    /**
     * Reads the foreground colour, background colour and pattern from one shading record and
     * writes a single background colour. A null array writes nothing.
     */
    private void addShadingAttribute(DefaultIValue attr, short[] shadingData)
    {
    	if (shadingData == null) {
    		return;
    	}
    	
        // foreground color
        Color c0 = styleManager.getColor229(shadingData);
        // background color
        Color c1 = styleManager.getColor212(shadingData);
        
        // pattern
        int fill = styleManager.getValue230(shadingData);
        
        addShadingBackground(attr, c0, c1, fill);
    }

    /**
     * A pattern of 0 or less means a solid background of c1, or "transparent" when c1 cannot be
     * converted. A positive pattern mixes the two colours instead of drawing the pattern.
     */
    protected void addShadingBackground(DefaultIValue attr, Color c0, Color c1, int ipat) {
        if (ipat <= 0)
        {
            attr.addAttribute("background", ColorParser.toCss(c1, "transparent"));
        }
        else
        {
            // blend foreground and background by the pattern's density
            float p = toPatternThousandths(ipat) / 1000f;
            // p weights the foreground. For example, 250 thousandths gives 25% c0 and 75% c1.
            Color blendColor = blendColors(p, c0, 1 - p, c1); 
            attr.addAttribute("background", ColorParser.toCss(blendColor, "auto"));
        }
    }

    /**
     * Writes page size, margins, borders, padding, text grid and text flow for the section of parr
     * into layoutStyle. The grid value is also copied into the attributes field.
     */
    protected void addParagraphLayout(CellRef parr, DefaultIValue layoutStyle)
    {
    	short[] petxDesc = styleManager.getDashPattern(parr);
    	short[] rgDxaCol = styleManager.getOutlinePattern(parr);
        
        float pageHWidth = styleManager.getPercent30(rgDxaCol);
        int pageVHeight = styleManager.getValue38(document);

        // Values 3 and 4 halve the width before "size" is written, so the size itself shows the
        // halved width.
        if (pageVHeight == 4 || pageVHeight == 3)
        {
            pageHWidth = pageHWidth / 2;
        }
        
        float pageVWidth = styleManager.getTop(rgDxaCol);

        layoutStyle.addAttribute("size", Float.toString(pageHWidth) + "pt " + Float.toString(pageVWidth) + "pt");

        int i = styleManager.getValue39(petxDesc);
        // Value 2 halves one dimension only after "size" has been written. The full page stays in
        // "size", while the margins and grid pitch below use the halved dimension.
        if (pageVHeight == 2) {
            if (i == 1) {
                pageVWidth = pageVWidth / 2;
            } else {
                pageHWidth = pageHWidth / 2;
            }
        }

        float leftMargin = styleManager.getPercent47(petxDesc);
        
        float topMargin = styleManager.getPercent44(petxDesc);
        
        float rightMargin = styleManager.getPercent46(petxDesc);
        
        float bottomMargin = styleManager.getPercent45(petxDesc);

        layoutStyle.addAttribute(
                "margin",
                Float.toString(leftMargin)
                + "pt" + " "
                + Float.toString(topMargin)
                + "pt" + " "
                + Float.toString(rightMargin)
                + "pt" + " "
                + Float.toString(bottomMargin)
                + "pt");
        
        float outlineSpacing = styleManager.getPercent43(petxDesc);
        int docValue = styleManager.getValue42(parr);
        short[] psComplexD = styleManager.getChildRecordOf(parr);
        
        // Padding defaults to 24pt on each side and is replaced only for sides that have a border.
        float contentTopMargin = 24;
        float contentRightMargin = 24;
        float contentLeftMargin = 24;
        float contentBottomMargin = 24;
        short[] slaMgDlWid = styleManager.getFontName2(parr); 
        
        // When the editable check passes and a border array exists, a single "border" property is
        // written with index 6 for all sides, and all four paddings are read.
        if (styleManager.isEditable(styleManager.getChildRecordOf(parr)) 
                && slaMgDlWid != null && slaMgDlWid.length > 0)
        {
            // one border for all sides
            writeBorderStyle(slaMgDlWid, layoutStyle, 6, false, "border");
            contentTopMargin = styleManager.getMinHeight(psComplexD, false);
            contentBottomMargin = styleManager.getRowHeight(psComplexD, false);
            contentLeftMargin = styleManager.getMaxWidth(psComplexD, false);
            contentRightMargin = styleManager.getColumnWidth(psComplexD, false);
        }
        else
        {
            // top_border
        	short[] p = slaMgDlWid;
            if (p != null)
            {
                writeBorderStyle(p, layoutStyle, 0, false, "border-top");
                contentTopMargin = styleManager.getMinHeight(psComplexD, false);
            }

            // left_border
            p = styleManager.getFontStyle(parr);
            if (p != null)
            {
                writeBorderStyle(p, layoutStyle, 1, false, "border-left");
                contentBottomMargin = styleManager.getRowHeight(psComplexD, false);
            }

            // bottom_border
            p = styleManager.getFontFamily(parr);
            if (p != null)
            {
                writeBorderStyle(p, layoutStyle, 2, false, "border-bottom");
                contentLeftMargin = styleManager.getMaxWidth(psComplexD, false);
            }

            // right_border
            p = styleManager.getFontVariant(parr);
            if (p != null)
            {
                writeBorderStyle(p, layoutStyle, 3, false, "border-right");
                contentRightMargin = styleManager.getColumnWidth(psComplexD, false);
            }
        }

        // The values are emitted in the order top, right, left, bottom.
        layoutStyle.addAttribute("padding",
                Float.toString(contentTopMargin)
                + "pt" + " " + Float.toString(contentRightMargin)
                + "pt" + " " + Float.toString(contentLeftMargin)
                + "pt" + " " + Float.toString(contentBottomMargin)
                + "pt");

        // 版面网格方向
        int gridDirection = styleManager.getDepth(parr);
        // page_grid
        int pageGrid = styleManager.getValue386(parr);

        // document grid, falls back to the default grid
        borderData = styleManager.getShadowList(parr);
        if (borderData == null) {
        	borderData = DefaultValues.DOC_GRID;
        }
        int gridLayout = styleManager.getValue36(borderData);

        // The grid fallbacks below scale from the default font size (10.5pt), not the run's own
        // size.
        float charHeight = defaultFontSize;
        float charWidth = 0;

        // pageGrid 1 gives a strict grid with both pitches. pageGrid 2 gives only a horizontal
        // pitch. Any other value takes the pitches from borderData.
        if (pageGrid == 1)
        {
            int zoomFactor = styleManager.getValue385(parr);

            float characterHorizontalPitch;
            float characterVerticalPitch;
            
            // Directions 0 and 4 measure characters along the page width. Other directions swap
            // the axes. docValue decides which axis the outline spacing is subtracted from.
            if (gridDirection == 0 || gridDirection == 4)
            {
                if (docValue == 1)
                {
                    // For example, a width of 595pt with 90pt left and right margins and no
                    // spacing gives (595-90-90)/20 = 20.75pt.
                    characterHorizontalPitch = ( pageVWidth - leftMargin - rightMargin - outlineSpacing ) / 20;
                    characterVerticalPitch = ( pageHWidth - topMargin - bottomMargin )/ 20;
                }
                else
                {
                    characterHorizontalPitch = ( pageVWidth - leftMargin - rightMargin ) / 20;
                    characterVerticalPitch = ( pageHWidth - topMargin - bottomMargin - outlineSpacing )/ 20;
                }
            }
            else
            {
                if (docValue == 1)
                {
                    characterHorizontalPitch = ( pageHWidth - topMargin - bottomMargin ) / 20;
                    characterVerticalPitch = ( pageVWidth - leftMargin - rightMargin - outlineSpacing ) / 20;
                }
                else
                {
                    characterHorizontalPitch = ( pageHWidth - topMargin - bottomMargin - outlineSpacing ) / 20;
                    characterVerticalPitch = ( pageVWidth - leftMargin - rightMargin ) / 20;
                }
            }

            // Zoom 0 doubles the pitch (20.75 becomes 41.5), zoom 1 divides it by 0.75, and zoom 3
            // reduces the vertical pitch by 1.25. Zoom 2 and any other value leave both pitches
            // unchanged.
            if (zoomFactor == 0)
            {
                characterHorizontalPitch *= 2;
            }
            else if (zoomFactor == 1)
            {
                characterHorizontalPitch = characterHorizontalPitch / 0.75f;
            }
            else if (zoomFactor == 3)
            {
                characterVerticalPitch /= 1.25f;
            }

            // The pitch is capped at 1584. A non-positive pitch, for example from margins wider
            // than the page, falls back to 1.36 times the character height (10.5 gives 14.28).
            if (characterHorizontalPitch > 1584)
            {
                characterHorizontalPitch = 1584;
            }
            else if (characterHorizontalPitch <= 0)
            {
                characterHorizontalPitch = charHeight * 1.36f;
            }
            
            if (characterVerticalPitch > 1584)
            {
                characterVerticalPitch = 1584;
            }
            else if (characterVerticalPitch < charHeight * 0.9f)
            {
                characterVerticalPitch = charHeight * 0.9f;
            }
            
            String s = "strict " + Float.toString(characterHorizontalPitch) + "pt" + " "
                    + Float.toString(characterVerticalPitch) + "pt";
            layoutStyle.addAttribute("layout-grid", s);
            attributes.addAttribute("layout-grid", s);
        }
        else if (pageGrid == 2)
        {
            int zoomFactor = styleManager.getValue385(parr);

            float characterHorizontalPitch;
            // Here the axis is chosen by getValue39 of the page description, not by gridDirection.
            if (i == 1)
            {
                if (docValue == 1)
                {
                    characterHorizontalPitch = ( pageVWidth - leftMargin - rightMargin - outlineSpacing ) / 20;
                }
                else
                {
                    characterHorizontalPitch = ( pageVWidth - leftMargin - rightMargin ) / 20;
                }
            }
            else if (docValue == 1)
            {
                characterHorizontalPitch = ( pageHWidth - topMargin - bottomMargin ) / 20;
            }
            else
            {
                characterHorizontalPitch = ( pageHWidth - topMargin - bottomMargin - outlineSpacing ) / 20;
            }

            if (zoomFactor == 0)
            {
                characterHorizontalPitch *= 2;
            }
            else if (zoomFactor == 1)
            {
                characterHorizontalPitch = characterHorizontalPitch / 0.75f;
            }
            else if (zoomFactor == 3)
            {
                // Unlike the strict grid, zoom 3 here divides the horizontal pitch by 1.2.
                characterHorizontalPitch = characterHorizontalPitch / 1.2f;
            }
            
            if (characterHorizontalPitch > 1584)
            {
                characterHorizontalPitch = 1584;
            }
            else if (characterHorizontalPitch <= 0)
            {
                characterHorizontalPitch = charHeight * 1.36f;
            }

            String s = Float.toString(characterHorizontalPitch) + "pt";
            layoutStyle.addAttribute("layout-grid", s);
            attributes.addAttribute("layout-grid", s);
        }
        else
        {
            float characterHorizontalPitch = styleManager.getLength32(borderData);
            float characterVerticalPitch = styleManager.getLength34( borderData );
            // Layout 1 clamps the horizontal pitch the same way as above. Layouts 2 and 3 write
            // the stored pitches unclamped. Any other layout writes no grid.
            if ( gridLayout == 1 )
            {
                if (characterHorizontalPitch > 1584)
                {
                    characterHorizontalPitch = 1584;
                }
                else if (characterHorizontalPitch <= 0)
                {
                    characterHorizontalPitch = charHeight * 1.36f;
                }
                
                String s = Float.toString(characterHorizontalPitch) + "pt";
                layoutStyle.addAttribute("layout-grid", s);
                attributes.addAttribute("layout-grid", s);
            }
            else if ( gridLayout == 2 )
            {
                String s = Float.toString(characterHorizontalPitch) + "pt" + " "
                                + Float.toString(characterVerticalPitch - charHeight) + "pt";
                layoutStyle.addAttribute("layout-grid", s);
                attributes.addAttribute("layout-grid", s);
            }
            else if ( gridLayout == 3 )
            {
                String s = "strict "
                                + Float.toString(characterHorizontalPitch) + "pt" + " "
                                + Float.toString(characterVerticalPitch) + "pt";
                layoutStyle.addAttribute("layout-grid", s);
                attributes.addAttribute("layout-grid", s);
            }
        }

        // Only directions 1, 4 and 7 set layout-flow. Every other direction leaves it unset.
        if ( gridDirection == 1 )
        {
            layoutStyle.addAttribute("layout-flow", "vertical-ideographic");
        }
        else if ( gridDirection == 4 )
        {
            layoutStyle.addAttribute("layout-flow", "horizontal-ideographic");
        }
        else if ( gridDirection == 7 )
        {
            layoutStyle.addAttribute("layout-flow", "vertical");
        }
    }
}
