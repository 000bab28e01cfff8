/*
 * Holds a set of text, paragraph, page and fill formatting attributes as public fields for the
 * AttributeSink interface. Most setters store a value only when it differs from the current one
 * and then raise a matching boolean dirty flag, so whoever reads the object can tell which
 * attributes were touched. Page size, scale, margins and orientation are stored without any check
 * or flag. The fill-related setters reuse other fields: fill type goes to spacingRule, pattern to
 * spaceAfter and transparency to alignment. So a fill change raises those fields' flags, and every
 * fill-type call also sets readOnly.
 */
package app.macro.support;

import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import app.props.ColorScheme;
import app.model.attr.AttributeSink;

import java.awt.Color;

/**
 * The fields are public, so code that writes them directly skips the dirty flags; only the setters
 * record a change.
 */
public class FormatAttributes implements AttributeSink {

	/**
	 * Page geometry and margins have no dirty flags, and their setters overwrite the value even
	 * when it is unchanged.
	 */
	public float scale;
	public float marginLeft;
	public float marginRight;
	public float marginTop;
	public float marginBottom;
	
	public int pageHeight;
	public int pageMargin;
	public int pageWidth;
	public boolean landscape;
	public int orientation;

	
	/**
	 * Integer attributes start at -1, or -2 for spacingRule. The first setter call with any other
	 * value counts as a change and raises its flag, while a call with the starting value raises
	 * nothing.
	 */
	public int outlineLevel = -1;
	public boolean bold;
	public int spacingRule = -2;
	public boolean italic;
	public int alignment;
	public int fontId = -1;
	/**
	 * Each ColorScheme reference belongs to the int field just before it. The plain setter nulls
	 * the reference whenever the int changes, and the WithRef setter stores the int and the
	 * reference together.
	 */
	public ColorScheme fontRef;
	public Color color;
	public boolean shadow;
	public boolean underline;
	public int indentLevel = -1;
	public int tabStop = -1;
	public ColorScheme tabRef;
	
	public Color backColor;
	public int leftIndent = -1;
	public int hangingIndent = -1;
	public ColorScheme hangingRef;
	public Color fillColor;
	
	public int rightIndent = -1;
	public int topSpacing = -1;
	public int bottomSpacing = -1;

	
	public int lineWidth = -1;
	public String fontFace;
	public String fontName;
	public int sizeIndex = -1;
	public ColorScheme sizeRef;
	public Color highlight;

	public int maxWidth = -1;
	public ColorScheme maxWidthRef;
	public Color highlightBack;
	
	public int spaceAfter = -1;
	public String language;
	public boolean visible;
	
	/**
	 * outlineDirty starts true, so the outline level reads as changed before setOutlineLevel is
	 * ever called; every other flag starts false. Nothing in this class sets a flag back to false,
	 * so clearing them is up to the reader of the flags.
	 */
	public boolean outlineDirty = true;

	public boolean boldDirty;
	public boolean italicDirty;
	public boolean shadowDirty;
	public boolean alignDirty;
	public boolean fontDirty;
	public boolean colorDirty;
	public boolean underlineDirty;
	public boolean strikeDirty;
	public boolean indentDirty;
	public boolean tabDirty;
	
	public boolean backColorDirty;
	public boolean leftIndentDirty;
	public boolean hangingDirty;
	public boolean fillDirty;
	
	public boolean rightIndentDirty;
	public boolean topSpacingDirty;
	public boolean bottomDirty;
	public boolean lineWidthDirty;
	
	public boolean fontNameDirty;
	public boolean fontFaceDirty;
	public boolean sizeDirty;
	public boolean highlightDirty;
	
	public boolean maxWidthDirty;
	public boolean highlightBackDirty;
	public boolean spaceAfterDirty;
	public boolean languageDirty;
	public boolean visibleDirty;
	
	/**
	 * setSpacingRule raises this, and so does every fill-type setter that goes through it.
	 * setBold(false) lowers it.
	 */
	public boolean readOnly;

	/** The offsets of a texture fill's tile, in pixels. */
	public float textureOffsetX;
	public float textureOffsetY;
	/** The brightness of the fill colour, in percent. */
	public int brightnessValue = -1;
	/** The gradient's colour scope; -1 for a fill of one colour. */
	public int colorScope = -1;
	/**
	 * These colours are compared with DlgUtility.isSameColor in their setters, not by getRGB like
	 * the older colour fields.
	 */
	public Color gradientStartColor;
	public Color gradientEndColor;
	public Color lineColor;
	public Color borderColor;
	public int borderWidth = -1;

	/**
	 * Both texture offsets share textureOffsetDirty, and both gradient colours share
	 * gradientDirty, so a raised flag does not say which of the pair changed.
	 */
	public boolean textureOffsetDirty;
	public boolean brightnessDirty;
	public boolean colorScopeDirty;
	public boolean gradientDirty;
	public boolean lineColorDirty;
	public boolean borderColorDirty;
	public boolean borderWidthDirty;
	
	@Override
	public void setScale(float a1) {
		scale = a1;
	}

	@Override
	public float getScale() {
		return scale;
	}

	@Override
	public int getPageWidth() {
		return pageWidth;
	}

	@Override
	public void setPageWidth(int a1) {
		pageWidth  = a1;
	}

	@Override
	public void setPageHeight(int a1) {
		pageHeight = a1;
	}

	@Override
	public int getPageHeight() {
		return pageHeight;
	}

	@Override
	public void setBold(boolean b) {
		// clearing bold also clears the read-only flag
		if(!b) {
			// The read-only flag is cleared before the change check, so setBold(false) clears it
			// even when bold was already false.
			if(readOnly) {
				setReadOnly(false);
			}
		}			
			
		if(this.bold != b) {
			this.bold = b;
			boldDirty = true;
		}		
	}

	@Override
	public void setOutlineLevel(int level) {
		if(this.outlineLevel != level) {
			this.outlineLevel = level;
			outlineDirty = true;
		}
	}

	@Override
	public void setSpacingRule(int a1) {
		if(this.spacingRule != a1) {
			this.spacingRule = a1;
			italicDirty = true;
		}
		// This runs whether or not the value changed, so a repeated call with the same rule still
		// leaves the object read-only.
		setReadOnly(true);
	}

	@Override
	public void setItalic(boolean b) {
		if(this.italic != b) {
			this.italic = b;
			shadowDirty = true;
		}
	}

	@Override
	public void setColor(int r, int g, int b) {
		// A new colour is built only when none is held or one of red, green or blue differs. Alpha
		// is not compared, so a colour that matches on those three channels is kept as it is.
		if (   color == null
			||(   color.getRed() != r
				|| color.getGreen() != g
				|| color.getBlue() != b)) {
			color = ColorUtil.getColor(r, g, b);

			colorDirty = true;
		}
	}

	@Override
	public void setColor(Color c) {
		// This compares packed ARGB values from getRGB, so two separate Color objects with the
		// same channels and alpha count as equal. Null to null is no change, and null to a colour,
		// or a colour to null, is a change.
		if(	(this.color == null && c != null) ||
			(this.color != null && c == null) ||
			(this.color != null && c != null && (this.color.getRGB() != c.getRGB())) ) {
			
			color = c;
			colorDirty = true;
		}
	}

	@Override
	public void setFontId(int a1) {
		// Changing the id drops any reference stored by setFontIdWithRef; setting the same id
		// again keeps it.
		if(this.fontId != a1) {
			this.fontId = a1;
	        this.fontRef = null;
			fontDirty = true;
		}
	}

	public void setFontIdWithRef(int fontId, ColorScheme ref) {
		if(this.fontId != fontId ||
			AttrStyleApplier.brushesEqual(fontRef, ref)) {
			
				// The id and reference are written as a pair, so after this call fontRef always
				// belongs to the stored id.
				this.fontId = fontId;
				this.fontRef = ref;
				this.fontDirty = true;
		}
	}
	
	@Override
	public void setAlignment(int a) {
		if (this.alignment != a) {
			this.alignment = a;
			alignDirty = true;
		}
	}

	@Override
	public int getAlignment() {
		return alignment;
	}
	
	@Override
	public int getOrientation() {
		return orientation;
	}

	@Override
	public void setOrientation(int a) {
		orientation = a;
	}

	@Override
	public float getMarginLeft() {
		return marginLeft;
	}

	@Override
	public void setMarginLeft(float a1) {
		marginLeft = a1;
	}

	@Override
	public float getMarginRight() {
		return marginRight;
	}

	@Override
	public void setMarginRight(float a) {
		marginRight = a;
	}

	@Override
	public float getMarginTop() {
		return marginTop;
	}

	@Override
	public void setMarginTop(float a1) {
		marginTop = a1;
	}

	@Override
	public float getMarginBottom() {
		return marginBottom;
	}

	@Override
	public void applyMarginBottom(float a1) {
		marginBottom = a1;		
	}
	
	/**
	 * This stores the same field as applyMarginBottom, and neither method raises a flag.
	 */
	public void setMarginBottom(float a1) {
		marginBottom = a1;		
	}

	@Override
	public void setShadow(boolean b) {
		if(this.shadow != b) {	
			this.shadow = b;
			strikeDirty = true;
		}
	}

	@Override
	public void setUnderline(boolean b) {
		if(this.underline != b) {
			this.underline = b;
			underlineDirty = true;
		}
	}

	@Override
	public boolean isUnderline() {
		return underline;
	}

	@Override
	public void setIndentLevel(int a) {
		if (indentLevel != a) {
			indentLevel = a;
			indentDirty = true;
		}
	}

	@Override
	public int getIndentLevel() {
		return indentLevel;
	}

	@Override
	public void setTabStop(int a) {
		if(this.tabStop != a) {
			this.tabStop = a;
            // As with the font id, a new tab stop discards the reference that setTabStopWithRef
            // stored with the old one.
            this.tabRef = null;
			tabDirty = true;
		}
	}

	public void setTabStopWithRef(int tabStop, ColorScheme ref) {
		if(this.tabStop != tabStop ||
			AttrStyleApplier.brushesEqual(tabRef, ref)) {
			
				this.tabStop = tabStop;
				tabRef = ref;
				tabDirty = true;
		}
	}

	@Override
	public void setBackColor(int r, int g, int b) {
		if(backColor == null ||
			backColor.getRed() != r || backColor.getGreen() != g || backColor.getBlue() != b) {
			
			backColor = ColorUtil.getColor(r, g, b);
			backColorDirty = true;
		}
	}
	
	public void setBackColor(Color c) {
		if(	(this.backColor == null && c != null) ||
			(this.backColor != null && c == null) ||
			(this.backColor != null && c != null && (this.backColor.getRGB() != c.getRGB())) ) {
			
			backColor = c;
			backColorDirty = true;
		}
	}	
	
	@Override
	public void setLeftIndent(int a) {
		if(this.leftIndent != a) {
			leftIndent = a;
			leftIndentDirty = true;
		}
	}
	
	@Override
	public void setHangingIndent(int r) {
		if(this.hangingIndent != r) {
			this.hangingIndent = r;
	        // The reference is cleared only when the indent value actually changes.
	        this.hangingRef = null;
			hangingDirty = true;
		}
	}

	public void setHangingIndentWithRef(int hangingIndent, ColorScheme ref) {
		if(this.hangingIndent != hangingIndent ||
			AttrStyleApplier.brushesEqual(hangingRef, ref)) {
			
				this.hangingIndent = hangingIndent;
				this.hangingRef = ref;
				hangingDirty = true;
		}
	}
	

	@Override
	public void setFillColor(int g, int r, int b) {
		 // The arguments are compared and passed to ColorUtil.getColor in the order given: the
		 // first as red, the second as green and the third as blue, whatever their names.
		 if(fillColor == null ||
			fillColor.getRed() != g || fillColor.getGreen() != r || fillColor.getBlue() != b) {
			 
			fillColor = ColorUtil.getColor(g, r, b);
			fillDirty = true;
		}
	}

	public void setFillColor(Color a) {
		if(	(this.fillColor == null && a != null) ||
			(this.fillColor != null && a == null) ||
			(this.fillColor != null && a != null && (this.fillColor.getRGB() != a.getRGB())) ) {
				fillColor = a;
				fillDirty = true;
		}
	}

	@Override
	public void setRightIndent(int a1) {
		if(this.rightIndent !=  a1) {
			this.rightIndent = a1;
			rightIndentDirty = true;
		}
	}

	@Override
	public void setTopSpacing(int a) {
		if(this.topSpacing != a) {
			this.topSpacing = a;
			topSpacingDirty = true;
		}
	}
	
	@Override
	public int getTopSpacing() {
		return topSpacing;
	}

	@Override
	public void setBottomSpacing(int a1) {
		if(this.bottomSpacing != a1) {
			this.bottomSpacing = a1;
			bottomDirty = true;
		}
	}

	@Override
	public void setLineWidth(int a1) {
		if(this.lineWidth != a1) {
			this.lineWidth = a1;
        	this.lineWidthDirty = true;
		}
	}

	@Override
	public void setFontFace(String a2) {
		if (this.fontFace != a2) {
			this.fontFace = a2;
    		this.fontFaceDirty = true;
		}
	}

	@Override
	public void setFontName(String a2) {
		if (this.fontName != a2) {
			this.fontName = a2;
			this.fontNameDirty = true;
		}
	}

	@Override
	public void setHighlightBack(int b, int g, int r) {
		 // As with setFillColor, the first argument is checked against red and the third against
		 // blue, despite their names.
		 if (highlightBack == null ||
			highlightBack.getRed() != b || highlightBack.getGreen() != g || highlightBack.getBlue() != r) {
			 
			 highlightBack = ColorUtil.getColor(b, g, r);
			 highlightBackDirty = true;
		 }
	}

	@Override
	public void setHighlightBack(Color c) {
		if(	(this.highlightBack == null && c != null) ||
			(this.highlightBack != null && c == null) ||
			(this.highlightBack != null && c != null && (this.highlightBack.getRGB() != c.getRGB())) ) {
			
				highlightBack = c;
				highlightBackDirty = true;
			}
	}
	
	@Override
	public void setMaxWidth(int r) {
		if (this.maxWidth != r) {
			this.maxWidth = r;
    		// A new width invalidates the reference stored by setMaxWidthWithRef, so the two never
    		// describe different widths.
    		this.maxWidthRef = null;
			maxWidthDirty = true;
		}
	}

	public void setMaxWidthWithRef(int width, ColorScheme ref) {
		if(this.maxWidth != width ||
			AttrStyleApplier.brushesEqual(maxWidthRef, ref)) {
			
				this.maxWidth = width;
				this.maxWidthRef = ref;
				maxWidthDirty = true;
		}
	}

	@Override
	public void setHighlight(int r, int g, int b) {
		if (highlight == null || highlight.getRed() != r
				|| highlight.getGreen() != g || highlight.getBlue() != b) {

				highlight = ColorUtil.getColor(r, g, b);
				highlightDirty = true;
		}
	}

	public void setHighlight(Color c) {
	
		if((this.highlight == null && c != null) ||
			(this.highlight != null && c == null) ||
			(this.highlight != null && c != null && this.highlight.getRGB() != c.getRGB())) {
				highlight = c;
				highlightDirty = true;
			}
	}
	
	@Override
	public void setSizeIndex(int a1) {
		if (sizeIndex != a1) {
			sizeIndex = a1;
    		// Only a real change of the size index drops sizeRef. For example, setSizeIndex(3)
    		// twice keeps the reference after the first call.
    		sizeRef = null;
			sizeDirty = true;
		}	
	}

	public void setSizeIndexWithRef(int size, ColorScheme ref) {
		if(this.sizeIndex != size ||
			AttrStyleApplier.brushesEqual(sizeRef, ref)){
				this.sizeIndex = size;
				this.sizeRef = ref;
				this.sizeDirty = true;
		}
	}

	@Override
	public void setSpaceAfter(int a) {
		if(this.spaceAfter != a) {
			this.spaceAfter = a;
			spaceAfterDirty = true;
		}
	}

	@Override
	public void setLanguage(String a) {
		if (this.language != a) {
			this.language = a;
			languageDirty = true;
		}
	}

	@Override
	public void setVisible(boolean b) {
		if(this.visible != b) {
			this.visible = b;
			visibleDirty = true;
		}
	}

	@Override
	public void setReadOnly(boolean b) {
		// Toggling read-only raises no dirty flag; the check only skips a redundant write.
		if(this.readOnly != b) {
			this.readOnly = b;
		}
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * The fill type (-2 none, -1 solid, 0 gradient, 1 texture, 2 pattern, 3 picture) is the
	 * spacingRule field: StyleUtils.applyStyle writes spacingRule as the fill type and
	 * readStyleInto reads the fill type into it.
	 */
	@Override
	public void setFillType(int a) {
		setSpacingRule(a);
	}

	/**
	 * Makes the fill solid (fill type -1); false keeps the current fill type.
	 */
	public void setFillSolid(boolean solid) {
		// Example: setFillSolid(true) passes -1 to setFillType, which stores -1 in spacingRule and
		// sets readOnly through setSpacingRule.
		if(solid) {
			setFillType(-1);
		}
	}

	/**
	 * Turns the pattern fill (fill type 2) on, or off back to a solid fill.
	 */
	public void setFillPattern(boolean pattern) {
		// With false, only a current pattern fill of 2 is reverted to solid. A gradient of 0 or a
		// texture of 1 is left as it is.
		if(pattern) {
			setFillType(2);
		} else if(this.spacingRule == 2) {
			setFillType(-1);
		}
	}

	/**
	 * A pattern fill's pattern (0 to 47) is the spaceAfter field, which StyleUtils stores and
	 * reads for fill type 2.
	 */
	@Override
	public void setPatternType(int a) {
		// This goes through setSpaceAfter, so spaceAfterDirty is the flag that reports a pattern
		// change, and the change check uses spaceAfter's current value.
		setSpaceAfter(a);
	}

	/** The fill's transparency in percent is the alignment field (StyleUtils, 0 to 100). */
	@Override
	public int getTransparency() {
		// Transparency and alignment share one field, so getAlignment returns the same number.
		return alignment;
	}

	@Override
	public void setTransparency(int a) {
		// This routes through setAlignment, so alignDirty marks a transparency change.
		setAlignment(a);
	}

	public float getTextureOffsetX() {
		return textureOffsetX;
	}

	public void setTextureOffsetX(float a) {
		// The offsets are compared as floats with !=, so writing the same float again raises
		// nothing.
		if(this.textureOffsetX != a) {
			this.textureOffsetX = a;
			textureOffsetDirty = true;
		}
	}

	public float getTextureOffsetY() {
		return textureOffsetY;
	}

	public void setTextureOffsetY(float a) {
		if(this.textureOffsetY != a) {
			this.textureOffsetY = a;
			textureOffsetDirty = true;
		}
	}

	public int getBrightnessValue() {
		return brightnessValue;
	}

	public void setBrightnessValue(int a) {
		// Brightness starts at -1, so the first call with any percentage, including 0, raises
		// brightnessDirty.
		if(this.brightnessValue != a) {
			this.brightnessValue = a;
			brightnessDirty = true;
		}
	}

	public void setColorScope(int a) {
		// The starting -1 is the one-colour state named in the field's javadoc, and moving to any
		// other scope raises colorScopeDirty.
		if(this.colorScope != a) {
			this.colorScope = a;
			colorScopeDirty = true;
		}
	}

	public void setGradientStartColor(Color a) {
		// isSameColor decides sameness, including when either colour is null; either gradient end
		// raises the shared gradientDirty.
		if(!DlgUtility.isSameColor(this.gradientStartColor, a)) {
			gradientStartColor = a;
			gradientDirty = true;
		}
	}

	public void setGradientEndColor(Color a) {
		if(!DlgUtility.isSameColor(this.gradientEndColor, a)) {
			gradientEndColor = a;
			gradientDirty = true;
		}
	}

	public void setLineColor(Color a) {
		// Line and border colours each have their own flag, unlike the gradient pair.
		if(!DlgUtility.isSameColor(this.lineColor, a)) {
			lineColor = a;
			lineColorDirty = true;
		}
	}

	public void setBorderColor(Color a) {
		if(!DlgUtility.isSameColor(this.borderColor, a)) {
			borderColor = a;
			borderColorDirty = true;
		}
	}

	public void setBorderWidth(int a) {
		// The width starts at -1, so setting 0 still counts as a change and raises
		// borderWidthDirty.
		if(this.borderWidth != a) {
			this.borderWidth = a;
			borderWidthDirty = true;
		}
	}

}
