/*
 * Holds one drawing shape's parsed properties and pushes them into that shape's stored attributes
 * or its underlying shape object. The properties cover text box, fill, line, shadow, 3D, picture,
 * WordArt and arrows, and each has a starting value. A caller fills the public fields, sets kind
 * through setKind, then calls the apply or draw method for each property group. Each method reads
 * row and lib ids from the ISolidObject, writes through AttrTable, ShortPairBuffer or the helper
 * classes, and stores the returned id back on the shape. Several methods also rewrite fields as
 * they run (transparencies, default colours, one-shot skip flags), so a second call without reset
 * can produce different output. drawTextContent hands gradient modes to drawGradient, and
 * applyShadow turns its fields into a type code and two offsets through computeShadowType.
 */
package app.drawing.reader;

import app.backup.settings.DialogResources;
import app.export.html.HtmlDocumentLoader;
import app.format2.PictureObject;
import app.shape.connector.ElbowConnector;
import app.listformat.ListFormatUtil;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.util.HashMap;

/**
 * Instances are reused: fields keep their values between apply calls until reset or direct
 * assignment, and several apply methods write their normalised values back into these fields.
 */
public class ShapeAttributes implements Cloneable {

    /**
     * super.clone copies field by field, so a copy shares the same arrays (tabStops,
     * gradientColors, gradientPositionsF, curvePoints and so on) and Color objects with the
     * original; changing an array element through one instance is visible in the other.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here; the catch only
            // satisfies the checked exception.
            return this;
        }
    }

    /**
     * Private and changed from outside only through setKind; branches across the class test it
     * against 1, 2, 3, 4 and 103, and -1 means no kind has been set.
     */
    private byte kind = -1;
    public int index = -1;
    public boolean hidden;
    public float angle;
    public int anchor = -1;
    /**
     * applyTextAttributes compares these exact starting values to decide whether an inset was
     * given; a parsed inset equal to the default is treated as unset when existing attributes are
     * present.
     */
    public float leftInset = 91440f;
    public float topInset = 45720f;
    /**
     * Field initialisers run in declaration order, so rightInset copies leftInset's 91440f and
     * bottomInset copies topInset's 45720f; moving these two lines above their sources would leave
     * them at 0.
     */
    public float rightInset = leftInset;
	public float bottomInset = topInset;
    public int vertAlign = -1;
    public int horzAlign = -1;
    public int wrapMode = -1;
    public int autoFit = -1;
    public int zOrder = -1;
    public int lineSpacing = -1;
    public boolean autoSize;
    public boolean outlined;
    public boolean vertical;
    public boolean paused;
    public boolean frozen;
    public boolean textEnabled;
    public int insetX = -1;
    public int insetY = -1;
    public int shadowDx;
    public int shadowDy;
    public int glowDx;
    public int glowDy;
    public int charSpacing = -1;
    public String fontFace;
    public String fontStyleName;
    public String altText;
    public int fontWeight;
    public Color textColor;
    /**
     * scaleX starts at 65536 and scaleY at 0; drawTextContent and applyPictureAttributes write
     * scaleX through fixedScaleToPercent and scaleY through fixedPointToPercent, and each result
     * is skipped when it comes out as 50.
     */
    public int scaleX = 65536;
    public int scaleY;
    public int firstLineIndent = -1;
    public int hangingIndent = -1;
    public boolean boldFlag;
    public boolean italicFlag;
    public int connectorType = -1;
    public float lineHeight = -1;
    public int spaceBefore;
    /**
     * applyLineStyle forwards spaceAfter only while lineRule is 4, so this default lets a parsed
     * spaceAfter through unless lineRule is changed.
     */
    public int lineRule = 4;
    public int spaceAfter = -1;
    public int lineSpaceExact = -1;
    public boolean wrapText;
    public boolean kerning;
    public boolean ligatures;
    public boolean caps;
    public boolean smallCaps;
    public boolean strike;
    public boolean doubleStrike;
    public int tabStopCount;
    public int tabWidth;
    public int offsetX;
    public int offsetY;
    public int skew;
    public int[] tabStops;
    public boolean autoFill = true;
    public boolean autoStroke = true;
    public boolean autoShadow = true;
    public boolean hasBorder;
    public boolean hasFill;
    public boolean shadowEnabled = true;
    public boolean fillVisible = true;
    public boolean gradientFill;
    public Color fillColor;
    public boolean useFillColor;
    public int fillType = -1;
    public int fillTransparency = -1;
    public Color gradientEnd;
    public int gradientAngle = -1;
    public int fillKind;
    public int fillSubType;
    public int fillStyle;
    public int lineWidth = 9525;
    public int dashStyle;
    public int capStyle;
    public int endArrow;
    public int beginArrow;
    public int endArrowWidth = -1;
    public int endArrowLength = -1;
    public int beginArrowWidth = -1;
    public int beginArrowLength = -1;
    public int arrowFlags;
    public String name;
    public float[] curvePoints;
    public int shadowBlur = 114300;
    public int shadowSpread;
    public int glowRadius = 114300;
    public int glowSpread;
    public int pictureIndex;
    public boolean pictureCropped;
    public int pictureAlpha = -1;
    public boolean pictureVisible = true;
    public int imageFrameLeft = -1;
    public int imageFrameTop = -1;
    public String textContent;
    public int textLineMode = 2;
    public int textSize = 36;
    public float textScale;
    public String fontFamilyName;
    public Color shadowColor;
    public Color outlineColor;
    public boolean boldText;
    public boolean italicText;
    public boolean underlineText;
    public boolean strikeText;
    public boolean smallCapsText;
    public int textColorIndex = -1;
    public boolean textBoxVisible = true;
    public int fillMode;
    public Color fillStartColor;
    public int patternIndex = -1;
    public int transparency = -1;
    public Color fillEndColor;
    public int gradientStops = -1;
    public int gradientIndex = -1;
    public int gradientTransparency = -1;
    public int gradientCount;
    public int gradientScale = -1;
    public String fontFaceName;
    public String fontNameAlt;
    public int[] gradientPositions;
    public int[] gradientAlphas;
    public int[] gradientColorIndexes;
    public int gradientAngleDeg;
    public int gradientBlend;
    public int gradientFlipH;
    public int gradientFlipV;
    public int gradientOffsetX;
    public int gradientOffsetY;
    public int gradientStyle;
    public Color[] gradientColors;
    public float[] gradientPositionsF;
    public boolean gradientRotateWithShape;
    public boolean gradientEnabled = true;
    public boolean gradientMirror;
    public boolean gradientFlag;
    public boolean textWrapFlag;
    public boolean textSpacing;
    public boolean textOutline;
    public boolean dirtyLine;
    public boolean skipText;
    public boolean skipPosition;

    /**
     * drawTextContent and drawGradient compare this value exactly: at this starting value the
     * gradient type is 1 or 2 depending on stop data, 1073741835 selects type 0, 0 selects type 2,
     * and any other value leaves type 0.
     */
    public int fillMask = 1073741827;
    public boolean hasShadow;
    public int shadowType;
    /**
     * applyShadow compares this field with != against the library constant, so only assigning a
     * different Color object counts as a custom shadow colour, even if it holds the same RGB.
     */
    public Color shadowColorValue = ColorUtil.DEFAULT_SHADOW_COLOR;
    public int shadowAngle = -1;
    public int shadowAlpha = -1;
    /**
     * Integer.MAX_VALUE marks the limit as unset; applyShadow then passes 2 to computeShadowType
     * instead of dividing by 12700.
     */
    public int widthLimit = Integer.MAX_VALUE;
    public int heightLimit = Integer.MAX_VALUE;
    public int skewX;
    public int skewY;
    public int matrixA;
    public int matrixB;
    public int matrixC;
    public int matrixD;
    public int matrixE;
    public int matrixF;
    public int shadowScaleX;
    public int shadowScaleY;
    public boolean shadowRotateWithShape;
    public boolean shadowBlurFlag;
    public int shadowSkew;
    public int shadowScale = 65536;

    public int pageIndex;
    public int pageCount;
    public int tableRowIndex = -1;
    public boolean tableVisible = true;
    public int tableColumn = -1;
    public int tableRow = -1;
    public int[] tableCellWidths;
    public boolean tableDirty;
    public boolean locked;
    public boolean visible;
    public boolean selected;
    public boolean dirty;

    public float threeDDepth;
    /**
     * Used as the 3D value passed to createStyle unless threeDDepth is non-zero, in which case the
     * negated depth replaces it.
     */
    public float threeDElevation = 36.0F;
    public Color threeDColor;
    public int threeDLightIndex = -1;
    public boolean threeDExtrude;
    public boolean threeDPerspective;
    public boolean threeDFlat;
    public int threeDRotationX;
    public int threeDRotationY;
    public int threeDRotationZ;
    public float threeDRotateAngle = -135.0F;
    /**
     * applyThreeD replaces a negative percentage with 50 and divides by 100, so the default
     * reaches createStyle as 0.5.
     */
    public float threeDDepthPercent = 50.0F;
    /**
     * applyThreeD checks lightX, viewpointY and lightShade together against two fixed triples to
     * pick a light level of 0.7 or 0.4; any other combination, including these defaults, gives 1.
     */
    public int lightX = 20000;
    public int lightY = 50000;
    public int lightZ;
    public int viewpointX = 10000;
    public int viewpointY = 38000;
    public int lightDirX = -50000;
    public int lightDirY;
    public int lightDirZ = 10000;
    public int lightShade = 38000;
    public boolean threeDLightOn = true;
    public int threeDMaterial = -1;
    public int threeDTexture = -1;
    public int threeDBevelTop = -1;
    public int threeDBevelBottom = -1;
    public float threeDBevelDepth;
    public boolean threeDBevelOn;
    public int threeDContour;
    public float threeDSpecular;
    public float threeDDiffuse;
    public Color threeDContourColor;
    public boolean threeDShadowOn = true;
    public boolean threeDSmooth;
    public boolean threeDZBuffer = true;
    public boolean threeDDoubleSided;

    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public int cropBottom;
    public boolean cropOn;
    public int cropUnits;
    public boolean cropKeepAspect;

    /**
     * Reassigns a long run of fields for reuse. Some results differ from the field initialisers:
     * pictureIndex, pageIndex and pageCount become -1 rather than 0. Fields not assigned here,
     * such as textEnabled, insetX, insetY, the four crop offsets, dirtyLine, skipText and
     * skipPosition, keep whatever the previous use left in them.
     */
    public void reset() {
        pictureIndex = -1;
        kind = -1;
        index = -1;
        hidden = false;
        angle = 0F;
        locked = false;
        visible = false;
        selected = false;
        dirty = false;

        anchor = -1;
        zOrder = -1;
        leftInset = 91440f;
        topInset = 45720f;
        // Must follow the leftInset and topInset assignments so the copies pick up the values just
        // restored, not the previous shape's insets.
        rightInset = leftInset;
        bottomInset = topInset;
        vertAlign = -1;
        horzAlign = -1;
        wrapMode = -1;
        autoFit = -1;
        lineSpacing = -1;
        autoSize = false;
        outlined = false;
        vertical = false;
        paused = false;
        frozen = false;
        shadowDx = 0;
        shadowDy = 0;
        glowDx = 0;
        glowDy = 0;
        charSpacing = -1;
        fontFace = null;
        fontStyleName = null;
        altText = null;

        fontWeight = 0;
        textColor = null;
        scaleX = 65536;
        scaleY = 0;
        firstLineIndent = -1;
        hangingIndent = -1;
        connectorType = -1;
        lineHeight = -1;


        boldFlag = false;
        italicFlag = false;


        spaceBefore = 0;
        lineRule = 4;
        spaceAfter = -1;
        lineSpaceExact = -1;
        wrapText = false;
        kerning = false;
        ligatures = false;
        caps = false;
        smallCaps = false;
        strike = false;
        doubleStrike = false;
        tabStopCount = 0;
        tabWidth = 0;
        offsetX = 0;
        offsetY = 0;
        skew = 0;
        tabStops = null;
        autoFill = true;
        autoStroke = true;
        autoShadow = true;
        hasBorder = false;
        hasFill = false;
        shadowEnabled = true;
        fillVisible = true;
        gradientFill = false;
        fillColor = null;
        useFillColor = false;
        fillType = -1;
        fillTransparency = -1;
        gradientEnd = null;
        gradientAngle = -1;
        fillKind = 0;
        fillSubType = 0;
        fillStyle = 0;
        lineWidth = 9525;
        dashStyle = 0;
        capStyle = 0;
        endArrow = 0;
        beginArrow = 0;
        endArrowWidth = -1;
        endArrowLength = -1;
        beginArrowWidth = -1;
        beginArrowLength = -1;
        arrowFlags = 0;
        name = null;
        curvePoints = null;
        shadowBlur = 114300;
        shadowSpread = 0;
        glowRadius = 114300;
        glowSpread = 0;

        pictureCropped = false;
        pictureAlpha = -1;
        pictureVisible = true;
        imageFrameLeft = -1;
        imageFrameTop = -1;
        textContent = null;
        textLineMode = 2;
        textSize = 36;
        textScale = 0F;
        fontFamilyName = null;
        shadowColor = null;
        outlineColor = null;
        boldText = false;
        italicText = false;
        underlineText = false;
        strikeText = false;
        smallCapsText = false;
        textColorIndex = -1;
        textBoxVisible = true;
        fillMode = 0;
        fillStartColor = null;
        patternIndex = -1;
        transparency = -1;
        fillEndColor = null;
        gradientStops = -1;
        gradientIndex = -1;
        gradientTransparency = -1;
        gradientCount = 0;
        gradientScale = -1;
        fontFaceName = null;
        fontNameAlt = null;
        gradientPositions = null;
        gradientAlphas = null;
        gradientColorIndexes = null;
        gradientAngleDeg = 0;
        gradientBlend = 0;
        gradientFlipH = 0;
        gradientFlipV = 0;
        gradientOffsetX = 0;
        gradientOffsetY = 0;
        gradientStyle = 0;
        gradientColors = null;
        gradientPositionsF = null;
        gradientRotateWithShape = false;
        gradientEnabled = true;
        gradientMirror = false;
        gradientFlag = false;
        textWrapFlag = false;
        textSpacing = false;
        textOutline = false;

        fillMask = 1073741827;
        hasShadow = false;
        shadowType = 0;
        shadowColorValue = ColorUtil.DEFAULT_SHADOW_COLOR;
        shadowAngle = -1;
        shadowAlpha = -1;
        widthLimit = 2147483647;
        heightLimit = 2147483647;
        skewX = 0;
        skewY = 0;
        matrixA = 0;
        matrixB = 0;
        matrixC = 0;
        matrixD = 0;
        matrixE = 0;
        matrixF = 0;
        shadowScaleX = 0;
        shadowScaleY = 0;
        shadowRotateWithShape = false;
        shadowBlurFlag = false;
        shadowSkew = 0;
        shadowScale = 65536;


        threeDDepth = 0;
        threeDElevation = 36;
        threeDColor = null;
        threeDLightIndex = -1;
        threeDExtrude = false;
        threeDPerspective = false;
        threeDFlat = false;
        threeDRotationX = 0;
        threeDRotationY = 0;
        threeDRotationZ = 0;
        threeDRotateAngle = -135;
        threeDDepthPercent = 50;
        lightX = 20000;
        lightY = 50000;
        lightZ = 0;
        viewpointX = 10000;
        viewpointY = 38000;
        lightDirX = -50000;
        lightDirY = 0;
        lightDirZ = 10000;
        lightShade = 38000;
        threeDLightOn = true;
        threeDMaterial = -1;
        threeDTexture = -1;
        threeDBevelTop = -1;
        threeDBevelBottom = -1;
        threeDBevelDepth = 0;
        threeDBevelOn = false;
        threeDContour = 0;
        threeDSpecular = 0;
        threeDDiffuse = 0;
        threeDContourColor = null;
        threeDShadowOn = true;
        threeDSmooth = false;
        threeDZBuffer = true;
        threeDDoubleSided = false;

        cropOn = false;
        cropUnits = 0;
        cropKeepAspect = false;

        pageIndex = -1;
        pageCount = -1;
        tableRowIndex = -1;
        tableVisible = true;
        tableColumn = -1;
        tableRow = -1;
        tableCellWidths = null;
        tableDirty = false;
    }

    /**
     * Sets the two colours that applyFill passes for solid and effect fills to library defaults
     * and clears pictureIndex; no other field is touched.
     */
    public void resetFillColors() {
        fillColor = ColorUtil.DEFAULT_LINE_COLOR;
        gradientEnd = ColorUtil.DEFAULT_FILL_COLOR;
        pictureIndex = -1;
    }

    /**
     * The only external way to set kind, which selects branches in drawTextContent, drawGradient
     * callers, applyTextAttributes, applyPictureAttributes and applyFill.
     */
    public void setKind(byte value) {
        kind = value;
    }

    /**
     * Forwards gradientPositions together with offsetX and offsetY to
     * ObjectLayouter.applyShapeTransform for the given shape.
     */
    public void applyCurve(ISolidObject shape) {
        app.drawing.reader.ObjectLayouter.applyShapeTransform(shape, gradientPositions, offsetX, offsetY);
    }

	/**
	 * Same as drawTextContent with the final flag false, so in fill mode 3 the label is encoded
	 * with mode 2 or 3, never mode 1.
	 */
	public int drawContent(int v, int cellToLib, Object text, AttrTable attrs,ISolidObject object, Color fillColorStart, Color fillColorEnd) {
		return drawTextContent(v, cellToLib, text, attrs, object, fillColorStart, fillColorEnd, false);
    }

	/**
	 * The parameter kind is the incoming attribute id and shadows the field; it comes back
	 * unchanged when no branch writes anything. this.kind is the shape kind. The method also
	 * rewrites this.transparency, this.fillMode and this.fillStartColor, so call it once per
	 * filled instance.
	 */
	public int drawTextContent(int kind, int cellToLib, Object text, AttrTable attrs,ISolidObject shape,Color fillColorStart, Color fillColorEnd, boolean b) {
		// Each of the three early exits returns an id with the fill marked invisible and skips the
		// transparency conversion below.
		if(this.kind != 1 && !this.gradientRotateWithShape && ObjectLayouter.hasSpecialShape(shape))
			return CellAttributes3.setFillVisible(attrs, cellToLib, kind, false);

		if(this.fillStartColor == null && (this.fillMode == 0 || this.fillMode == 4 || this.fillMode == 8) && ObjectLayouter.hasSpecialShape(shape) && (!this.textBoxVisible || !this.gradientFlag))
			return CellAttributes3.setFillVisible(attrs, cellToLib, kind, false);

		if(!this.textBoxVisible)
			return CellAttributes3.setFillVisible(attrs, cellToLib, kind, false);

		// Normalises transparency in place: -1 becomes 0, 0 becomes 100, and anything else goes
		// through transparencyToPercent. A second call on the same instance sees the converted
		// value, so -1 gives 0 on the first call and 100 on the second.
		if(this.transparency == -1)
			this.transparency = 0;
		else if(this.transparency == 0)
			this.transparency = 100;
		else
			this.transparency = ObjectLayouter.transparencyToPercent(this.transparency);

		// Mode 4 is upgraded to gradient mode 7 when stop colours exist, or when fillMask is at
		// its default and both end colours are set; otherwise it stays on the solid path below.
		if(this.fillMode == 4) {
			if(this.gradientColors != null)
				this.fillMode = 7;

			if(this.fillMask == 1073741827 && this.fillStartColor != null && this.fillEndColor != null)
				this.fillMode = 7;
		}

		// Solid fill: a missing start colour is taken from the caller's fillColorStart, else the
		// library default, and is kept in the field for later calls.
		if(this.fillMode == 0 || this.fillMode == 4 || this.fillMode == 8) {
			if(this.fillStartColor == null) {
				if(fillColorStart == null)
					this.fillStartColor = ColorUtil.DEFAULT_FILL_COLOR;
				else
					this.fillStartColor = fillColorStart;
			}
			return CellAttributes3.setSolidFill(attrs, cellToLib, -1, false, this.patternIndex, this.fillStartColor, this.transparency);
		}else if(this.fillMode == 1) {
			// In mode 1 a kind 4 shape with no colour from either source starts from the library
			// line colour, while other kinds start from the fill colour.
			if(this.fillStartColor == null) {
                if (fillColorStart == null) {
                    if (this.kind == 4) {
                        this.fillStartColor = ColorUtil.DEFAULT_LINE_COLOR;
                    } else {
                        this.fillStartColor = ColorUtil.DEFAULT_FILL_COLOR;
                    }
                } else {
                    this.fillStartColor = fillColorStart;
                }
            }

			if(this.fillEndColor == null) {
				if(fillColorEnd == null)
					this.fillEndColor = ColorUtil.DEFAULT_FILL_COLOR;
				else
					this.fillEndColor = fillColorEnd;
			}

			// An Integer text is a pattern number; values outside 0 to 47 fall back to 41, so 50
			// becomes 41 while 47 stays 47.
			int pattern = -1;
			if(text instanceof Integer) {
				pattern = ((Integer)text).intValue();
				if(pattern < 0 || pattern > 47)
					pattern = 41;
                return CellAttributes3.encodeEffectSimple(attrs, cellToLib, -1, pattern, this.patternIndex,
                        this.fillStartColor, this.gradientIndex, this.fillEndColor, this.transparency);
			}else if(text instanceof String) {
				// A String ending in ".dib" gets its pattern from detectBitmapKind. Any other
				// String writes a solid fill with pattern -1 instead of this.patternIndex.
				if(((String)text).endsWith(".dib")) {
					pattern = ObjectLayouter.detectBitmapKind((String)text);
					return CellAttributes3.encodeEffectSimple(attrs, cellToLib, -1, pattern, this.patternIndex, this.fillStartColor, this.gradientIndex, this.fillEndColor, this.transparency);
				}
				return CellAttributes3.setSolidFill(attrs, cellToLib, -1, false, pattern, this.fillStartColor, this.transparency);
			}
			// Reached when text is null or neither an Integer nor a String; the solid fill then
			// uses patternIndex.
			return CellAttributes3.setSolidFill(attrs, cellToLib, -1, false, this.patternIndex, this.fillStartColor, this.transparency);
		}else if(this.fillMode == 2) {
			// An Object[] text contributes only its first element, and the cast to String throws
			// ClassCastException if that element is some other type.
			String str = null;
			if(text == null)
				str = "";
			else if(text instanceof Object[])
				str =(String) ((Object[])text)[0];
			else
				str =(String)text;

			// An empty or null string writes nothing and returns the incoming id.
			if(str == null || str.length() == 0)
				return kind;

			// Mode 2 encodes the string with code 32 and fontNameAlt; a kind 2 shape with
			// patternIndex from 0 to 7 then also stores that index under key -230, and a String
			// text gets text flag 1.
			int kind1 = CellAttributes3.encodeTextChecked(attrs, cellToLib, -1, 32, this.fontNameAlt, str, this.textOutline,this.transparency);
			if(this.kind == 2 && this.patternIndex >= 0 && this.patternIndex <= 7) {
				kind1 = attrs.setAttribute(cellToLib, kind1, -230, this.patternIndex);
				if(text instanceof String)
					kind1 = CellAttributes3.setTextFlag(attrs, cellToLib, kind1, 1);
			}
			if(this.fillStartColor == null) {
				if(fillColorStart == null)
					this.fillStartColor = ColorUtil.DEFAULT_FILL_COLOR;
				else
					this.fillStartColor = fillColorStart;
			}
			// The start colour is stored as a packed ARGB int from Color.getRGB under key -229.
			return attrs.setAttribute(cellToLib, kind1, -229, this.fillStartColor.getRGB());
		}else if(this.fillMode == 3) {
			// Unlike mode 2, a null text is not skipped here: the literal "null_text" is encoded
			// instead.
			String str = "";
			if(text == null)
				str = "null_text";
			else if(text instanceof Object[])
				str =(String) ((Object[])text)[0];
			else
				str =(String)text;

			int attVal = 0;
			// Kind 3 on shape type 106 sets tile mode 1 first and encodes through
			// encodeTextChecked with an empty string in the slot that mode 2 fills with
			// fontNameAlt. Other shapes use encodeLabelChecked with mode 1 when the flag is set, 2
			// when textSpacing is set, otherwise 3.
			if(this.kind == 3 && shape.getShapeType() == 106) {
				attVal = CellAttributes3.setTileMode(attrs, cellToLib, kind, 1);
                text = "";
				kind = CellAttributes3.encodeTextChecked(attrs, cellToLib, attVal, 32,(String) text, str, this.textOutline,this.transparency);
			}else if(b) {
				kind = CellAttributes3.encodeLabelChecked(attrs, cellToLib, -1, str, 1, this.textOutline, this.transparency);
			}else if(this.textSpacing)
				kind = CellAttributes3.encodeLabelChecked(attrs, cellToLib, -1, str, 2, this.textOutline, this.transparency);
			else
				kind = CellAttributes3.encodeLabelChecked(attrs, cellToLib, -1, str, 3, this.textOutline, this.transparency);

			// Only a converted value other than 50 is stored. scaleX is written as attVal/50 - 1,
			// so 75 gives 0.5, while scaleY below is written as attVal/50 without the offset, so
			// 75 gives 1.5.
			attVal = ObjectLayouter.fixedScaleToPercent(this.scaleX);
			if(attVal != 50)
				kind = attrs.setFloat(cellToLib, kind, -436,(float)attVal/ 50.0F - 1.0F);

			attVal = ObjectLayouter.fixedPointToPercent(this.scaleY);
			if(attVal != 50)
				kind = attrs.setFloat(cellToLib, kind, -437,(float)attVal/ 50.0F);

			if(this.kind == 2 && this.patternIndex >= 0 && this.patternIndex <= 7)
				kind = attrs.setAttribute(cellToLib, kind, -230, this.patternIndex);

			if(this.fillStartColor == null) {
				if(fillColorStart == null)
					this.fillStartColor = ColorUtil.DEFAULT_FILL_COLOR;
				else
					this.fillStartColor = fillColorStart;
			}

			// The shadow colour and its enabling flag (keys -608 and -607) are written only when
			// no outline colour is set.
			if(this.shadowColor != null && this.outlineColor == null) {
				kind = attrs.setAttribute(cellToLib, kind, -608, this.shadowColor.getRGB());
				kind = attrs.setAttribute(cellToLib, kind, -607, 1);
			}
			return attrs.setAttribute(cellToLib, kind, -229, this.fillStartColor.getRGB());
		}else if(this.fillMode == 5 || this.fillMode == 6 || this.fillMode == 7) {
			return drawGradient(attrs, cellToLib, fillColorStart, fillColorEnd);
		}else if(this.fillMode == 9) {
			if(this.kind == 2)
				return CellAttributes3.setPatternFill(attrs, cellToLib, kind, true);
			return CellAttributes3.setFillVisible(attrs, cellToLib, kind, false);
		}
		// Any fill mode not listed above writes nothing and returns the incoming id.
		return kind;
    }

	/**
	 * Builds gradient type, subtype and direction from fillMask, fillMode, flips, blend and angle,
	 * then encodes one fill. It rewrites gradientTransparency, gradientAngleDeg, the colour
	 * fields, gradientColors, gradientStops and possibly patternIndex, so it too expects a freshly
	 * filled instance.
	 */
	protected int drawGradient(AttrTable attrs, int cellToLib, Color fillColorStart, Color fillColorEnd) {
        int gradientType = 0;
        int gradientDirection = 0;
        int gradientSubType = 0;

        // Same in-place conversion as transparency in drawTextContent: -1 becomes 0, 0 becomes
        // 100, and other values go through transparencyToPercent.
        if (gradientTransparency == -1) {
            gradientTransparency = 0;
        } else if (gradientTransparency == 0) {
            gradientTransparency = 100;
        } else {
            gradientTransparency = ObjectLayouter.transparencyToPercent(gradientTransparency);
        }

        if (fillMask == 1073741827) {
            // Type 2 is chosen only when stop positions exist and there are more than two stop
            // colours; with two or fewer the fill stays a two-colour type 1.
            if (gradientPositionsF != null && gradientColors != null && gradientColors.length > 2) {
                gradientType = 2;
            } else {
                gradientType = 1;
            }
        } else if (fillMask == 1073741835) {
            gradientType = 0;
        } else if (fillMask == 0) {
            gradientType = 2;
        }


        // Mode 5 maps the two flip fields to a direction: neither set gives 0, horizontal only 1,
        // vertical only 2, and both 3.
        if (fillMode == 5) {
            gradientSubType = 4;
            if (gradientFlipH != 0) {
                if (gradientFlipV != 0) {
                    gradientDirection = 3;
                } else {
                    gradientDirection = 1;
                }
            } else {
                if (gradientFlipV != 0) {
                    gradientDirection = 2;
                } else {
                    gradientDirection = 0;
                }
            }
        } else if (fillMode == 6) {
            gradientSubType = 5;
            if (gradientBlend != 0) {
                gradientDirection = 0;
            } else {
                gradientDirection = 1;
            }
            // This exact combination of flips and offsets turns the mode 6 result into subtype 4
            // with direction 2, overriding the blend-based choice above.
            if (gradientFlipH == 0 && gradientFlipV == 65536 && gradientOffsetX == 0 && gradientOffsetY == 65536) {
                gradientSubType = 4;
                gradientDirection = 2;
            }
        } else if (fillMode == 7) {

            // Subtracts 360 only once, so 450 becomes 90, 720 becomes 360, and negative angles are
            // left as they are.
            if (gradientAngleDeg >= 360) {
                gradientAngleDeg -= 360;
            }

            // Initial subtype from the angle: -90 gives 1, -135 or 45 gives 2, -45 gives 3, and
            // anything else gives 0. The blend checks below may replace it.
            if (gradientAngleDeg == -90) {
                gradientSubType = 1;
            } else if (gradientAngleDeg == -135 || gradientAngleDeg == 45) {
                gradientSubType = 2;
            } else if (gradientAngleDeg == -45) {
                gradientSubType = 3;
            } else {
                gradientSubType = 0;
            }

            // With blend 100 the angle picks both values. For example 120 lies between 90 and 180
            // and gives subtype 3, direction 1; 45 gives subtype 2, direction 0; 0 stays subtype 0
            // with direction 0 from the final else.
            if (gradientBlend == 100) {
                if (gradientSubType == 3) {
                    gradientDirection = 1;
                } else if (gradientAngleDeg > 0 && gradientAngleDeg < 90) {
                    gradientSubType = 2;
                    gradientDirection = 0;
                } else if (gradientAngleDeg == 90) {
                    gradientSubType = 1;
                    gradientDirection = 0;
                } else if (gradientAngleDeg > 90 && gradientAngleDeg < 180) {
                    gradientSubType = 3;
                    gradientDirection = 1;
                } else if (gradientAngleDeg == 180) {
                    gradientSubType = 0;
                    gradientDirection = 1;
                } else if (gradientAngleDeg > 180 && gradientAngleDeg < 270) {
                    gradientSubType = 2;
                    gradientDirection = 1;
                } else if (gradientAngleDeg == 270) {
                    gradientSubType = 1;
                    gradientDirection = 1;
                } else if (gradientAngleDeg > 270) {
                    gradientSubType = 3;
                    gradientDirection = 0;
                } else {
                    gradientDirection = 0;
                }
            } else if (gradientBlend == 50) {
                if (gradientAngleDeg == 90) {
                    gradientSubType = 1;
                    gradientDirection = 2;
                } else if (gradientSubType == 0 || gradientAngleDeg == 45) {
                    gradientDirection = 2;
                } else {
                    gradientDirection = 3;
                }
            } else if (gradientBlend == -50) {
                if (gradientSubType == 0) {
                    gradientDirection = 3;
                } else {
                    gradientDirection = 2;
                }
            } else {
                if (gradientSubType == 3) {
                    gradientDirection = 0;
                } else {
                    gradientDirection = 1;
                }
            }
        }

        // A multi-stop fill with no stop data but both end colours set, and gradientStops still
        // -1, becomes a two-colour type 1 fill.
        if (gradientType == 2) {
            if (gradientStyle == 0 && gradientColors == null && gradientPositionsF == null && gradientPositionsF == null && fillStartColor != null && fillEndColor != null
                    && gradientStops == -1) {
                gradientType = 1;
                gradientColors = new Color[]{fillStartColor, fillEndColor};
                gradientStops = 0;
            }else if (gradientColors == null || gradientPositionsF == null || gradientColors.length <= 2 || gradientPositionsF.length + 1 != gradientColors.length) {
                return CellAttributes3.setSolidFill(attrs, cellToLib, -1, false, -1, ColorUtil.DEFAULT_FILL_COLOR, transparency);
            }
        } else {

            // For two-colour fills the start colour comes from the field, else the caller's
            // argument, else gradientColors[0] when exactly two stops exist, else the library
            // default.
            if (fillStartColor == null) {
                if (fillColorStart == null) {
                    if (gradientColors != null && gradientColors.length == 2) {
                        fillStartColor = gradientColors[0];
                    }
                    if (fillStartColor == null) {
                        fillStartColor = ColorUtil.DEFAULT_FILL_COLOR;
                    }
                } else {
                    fillStartColor = fillColorStart;
                }
            }

            // By this point fillStartColor has been filled in, so taking the end colour from a
            // two-entry gradientColors also resets the start to gradientColors[0] and clears
            // patternIndex, keeping both ends from the same pair.
            if (fillEndColor == null) {
                if (fillColorEnd == null) {
                    if (gradientColors != null && gradientColors.length == 2) {
                        fillEndColor = gradientColors[1];
                        if (this.fillStartColor != null) {
                            fillStartColor = gradientColors[0];
                            patternIndex = -1;
                        }
                    }
                    if (fillEndColor == null) {
                        fillEndColor = ColorUtil.DEFAULT_FILL_COLOR;
                    }
                } else {
                    fillEndColor = fillColorEnd;
                }
            }

            // Type 1 always encodes exactly the two end colours. Type 0 is turned into type 1 the
            // same way when gradientStops is still -1.
            if (gradientType == 1) {
                gradientColors = new Color[]{fillStartColor, fillEndColor};
            } else {
                if (gradientStops == -1) {
                    gradientType = 1;
                    gradientColors = new Color[]{fillStartColor, fillEndColor};
                    gradientStops = 0;
                }
            }
        }
        // The style argument is 100 + (gradientStyle - 136), so a gradientStyle of 0 is passed as
        // -36 and 136 as 100.
        return CellAttributes3.encodeFillSimple(attrs, cellToLib, -1, gradientType, patternIndex,
				fillStartColor, gradientStops, gradientIndex, fillEndColor, 100 + (gradientStyle - 136), gradientColors, gradientPositionsF, transparency, gradientTransparency,
				gradientSubType, gradientDirection, textOutline);
	}


  /**
   * Reads the shadow row and lib ids from the shape, derives a type code and two offsets, and
   * writes them through ListFormatUtil. Each helper returns a new lib id, which is stored back
   * with setShadowAttLib. The flag selects the branch that only updates a colour-custom,
   * rotate-with-shape entry whose list state is already enabled.
   */
  public void applyShadow(ISolidObject shape, AttrTable attrs, boolean bl){
      int libId = shape.getShadowAttRow();
      int attId = shape.getShadowAttLib();
      int[] temp;
      // Shape type 20 with shadowType 2 skips the calculation and always uses type 13 with both
      // offsets 0.
      if(shape.getShapeType() == 20 && this.shadowType == 2) {
          temp = new int[3];
          temp[0] = 13;
      }else{
          float[] matrix = null;
          if (shadowType == 2) {
              // The six matrix fields reach computeShadowType only for shadowType 2; for other
              // types it receives null.
              matrix = new float[]{matrixA, matrixB, matrixC, matrixD, matrixE, matrixF};
          }
          // Limits are divided by 12700 with integer division, so 76200 gives 6 and -76200 gives
          // -6, the values computeShadowType checks for its corner types; an unset limit becomes
          // 2.
          temp = computeShadowType(shadowType,
                  widthLimit == Integer.MAX_VALUE ? 2 : widthLimit / 12700,
                  heightLimit == Integer.MAX_VALUE ? 2 : heightLimit / 12700,
                  skewX, skewY, shadowScaleX, shadowScaleY, matrix);
      }

      int type = temp[0];
      if (type >= 0 && type <= 20) {
          int value;
          // Each of level, mark style and number style is written only when it differs from what
          // is stored, and the bullet colour is always rewritten. The later reads and writes still
          // use the attId read at entry, not the one just stored on the shape.
          if(bl && this.shadowColorValue != ColorUtil.DEFAULT_SHADOW_COLOR && ListFormatUtil.isListEnabled(attrs, libId, attId) && this.shadowRotateWithShape) {
              if(type != ListFormatUtil.getListLevel(attrs, libId, attId))
                  shape.setShadowAttLib(ListFormatUtil.setListLevel(attrs, libId, attId, type));
              if(temp[1] != ListFormatUtil.getListMarkStyle(attrs, libId, attId))
                  shape.setShadowAttLib(ListFormatUtil.setListMarkStyle(attrs, libId, attId, temp[1]));
              if(temp[2] != ListFormatUtil.getListNumberStyle(attrs, libId, attId))
                  shape.setShadowAttLib(ListFormatUtil.setListNumberStyle(attrs, libId, attId, temp[2]));
              shape.setShadowAttLib(ListFormatUtil.setBulletColor(attrs, libId, attId, shadowColorValue));
          }else {
              // Types below 20 get a full format write. Alpha defaults to 255 and otherwise scales
              // from 0..65536 to 0..255 with truncation, so 32768 gives 127.
              if(type < 20) {
                  value = 255;
                  if (shadowAlpha >= 0)
                      value =(int)(shadowAlpha / 65536.0F *255.0F);
                  attId = ListFormatUtil.applyBulletFormat(attrs, libId, shadowRotateWithShape, type, temp[1], temp[2], shadowAngle, shadowColorValue, value);
              }else if(!bl) {
                  attId = ListFormatUtil.setListLevel(attrs, libId, attId, type);
              }
              if(shadowBlurFlag){
                  attId = ListFormatUtil.setOrderedListEnabled(attrs, libId, attId, true);
              }
              // For object type 2 with this exact matrix, the spacing written is |32768 / 65536| =
              // 0.5.
              if (shape.getObjectType() == 2 && matrixB == 46340 && matrixD == 32768 && matrixF == -8) {
                  attId = ListFormatUtil.setListSpacing(attrs, libId, attId, Math.abs((matrixD / 65536.0F)));
              } else if (type == 2 && matrixD > 0 && matrixA == 0){
                  float spacing = matrixD / 65536.0F;
                  if (spacing != 0.5) {
                      attId = ListFormatUtil.setListSpacing(attrs, libId, attId, spacing / 0.5F);
                  }
              }
              float f;
              // Types 10, 11, 14, 15 and 18 skip the indent writes. Type 8 negates both scales, so
              // shadowScaleX 32768 becomes -0.5. The id returned by the indent write is passed on
              // as the lib for the first-line write.
              if (type != 10 && type != 11 && type != 14 && type != 15 && type != 18) {
                  if (type == 8)
                      f = -1 * shadowScaleX / 65536.0F;
                  else
                      f = shadowScaleX / 65536.0F;
                  value = ListFormatUtil.setListIndent(attrs, libId, attId, f);
                  if (type == 8)
                      f = -1 * shadowScaleY/ 65536.0F;
                  else
                      f = shadowScaleY / 65536.0F;
                  attId = ListFormatUtil.setListFirstLineIndent(attrs, libId, value, f);
              }
              shape.setShadowAttLib(attId);
          }
      }
  }

  /**
   * Returns {type, offset1, offset2}. The type starts at 20 and stays there when no case matches,
   * and the offsets stay 0 unless a branch sets them. The hints are the limit values after
   * applyShadow's division by 12700.
   */
  public static int[] computeShadowType(int shadowType, int hint1, int hint2, int skewX1, int skewY1, int ratioX, int ratioY, float[] matrix) {
      int[] temp = new int[3];
      temp[0] = 20;
      // Only when both hints are Integer.MAX_VALUE and there is no skew; they become 2, which the
      // next block turns into type 13 with offsets 2-2 = 0.
      if (shadowType == 0 && hint1 == Integer.MAX_VALUE && hint2 == Integer.MAX_VALUE
              && skewX1 == 0 && skewY1 == 0) {
          hint2 = hint1 = 2;
      }

      // The four (±6, ±6) corners map to types 0, 1, 4 and 5. Any other pair gives type 13 with
      // offsets shifted by -2, so (4, -1) becomes (2, -3).
      if(shadowType == 0){
          if(hint1 == -6 && hint2 == -6)
              temp[0] = 0;
          else if(hint1 == 6 && hint2 == -6)
              temp[0] = 1;
          else if(hint1 == -6 && hint2 == 6)
              temp[0] = 4;
          else if(hint1 == 6 && hint2 == 6)
              temp[0] = 5;
          else {
              temp[0] = 13;
              temp[1] = hint1 -2;
              temp[2] = hint2 -2;
          }
      }else if(shadowType == 1){
          temp[0] = 12;
          hint1 -= -3;
          hint2 -= -3;
          if(hint1 != 0 || hint2 != 0){
              temp[1] = hint1;
              temp[2] = hint2;
          }
      }else if(shadowType == 5){
          if(hint1 == 1 && hint2 == 1)
              temp[0] = 16;
          else if(hint1 == -1 && hint2 == -1)
              temp[0] = 17;
          else {
              temp[0] = 17;
              temp[1] = hint1 - -1;
              temp[2] = hint2 - -1;
          }
      }else if(shadowType == 2){
          temp[1] = hint1;
          temp[2] = hint2;
          float[] f;
          int skewx;
          int skewy;
          int widthalign;
          int heightalign;
          int anchor;
          if(matrix == null){
              f = new float[6];
          }else{
              f = matrix;
          }
          skewx = (int)f[0];
          skewy = (int)f[1];
          widthalign = (int)f[2];
          heightalign = (int)f[3];
          anchor = (int)f[5];
          // A first entry other than 0 and 65536 selects type 8 for 49152, 9 for 81920, or 19 for
          // a positive value with only a negative fourth entry. Otherwise the type stays 20, and
          // in every case the offsets are shifted by +6.
          if(skewx != 0 && skewx != 65536){
              if(skewx == 49152) {
                  temp[0] = 8;
              }else if(skewx ==  81920){
                  temp[0] = 9;
              }else if(skewx >0 && skewy==0 && widthalign==0 && heightalign<0){
                  temp[0] = 19;
              }
              temp[1] = hint1 - -6;
              temp[2] = hint2 - -6;
          }else if(skewy == 0){
              if(anchor == 0){
                  if(heightalign == 32768)
                      temp[0] = 18;
                  else{
                      temp[0] = 19;
                      if(skewx == 0 && skewy == 0 && f[2] == 0.0F && heightalign == 0 && f[4] == 0.0F && anchor == 0 && ratioX == 0 && ratioY == 0){
                          temp[0] = 13;
                          temp[1] = hint1 -2;
                          temp[2] = hint2 -2;
                      }
                  }
              } else{
                  temp[0] = 18;
              }
          } else if(anchor == 0){
              if(skewy > 0 && heightalign > 0){
                  temp[0] = 2;
              } else if(skewy < 0 && heightalign > 0){
                  temp[0] = 3;
              } else if(skewy > 0 && heightalign < 0){
                  temp[0] = 6;
              } else if(skewy < 0 && heightalign < 0){
                  temp[0] = 7;
              }
          } else {
              if(skewy > 0) {
                  if (heightalign < 0) {
                      temp[0] = 14;
                  } else {
                      temp[0] = 10;
                  }
              }else if(skewy < 0) {
                  if (heightalign < 0) {//anchor必然不为0
                      temp[0] = 15;
                  } else {
                      temp[0] = 11;
                  }
              }
          }
      }
      return temp;
  }

  /**
   * The shape's pointer object is cast to WordArtShape, so other shape objects raise
   * ClassCastException. The text and font defaults are written back into the fields, so later
   * reads see "\n" and the dialog's default font rather than empty values.
   */
  public void applyWordArt(ISolidObject shape) {
      // 设置默认文本内容
      if (textContent == null || textContent.length() == 0) {
          textContent = "\n";
      }
      // 设置默认字体
      if (fontFamilyName == null || fontFamilyName.length() == 0) {
          fontFamilyName = DialogResources.defaultFontName;
      }

      // 获取艺术字形状并设置各项属性
      WordArtShape shapeByPointer =(WordArtShape) shape.getShapeByPointer();
      shapeByPointer.setText(textContent);// 设置文本内容

      // 根据文本大小设置字体大小措施
      if (textSize == 1) {
          shapeByPointer.setAutoFontSize(true);
      } else {
          shapeByPointer.setFontSize(textSize);
      }
      // 设置文字删除线、小型大写字母、字体样式等属性
      shapeByPointer.setStrikethrough(strikeText);
      shapeByPointer.setSmallCaps(smallCapsText);
      shapeByPointer.setLatinFont(fontFamilyName);
      shapeByPointer.setEastAsiaFont(fontFamilyName);
      // 设置文字行模式
      shapeByPointer.setLineMode(textLineMode);
      // 设置文字各种样式属性
      shapeByPointer.setBold(boldText);
      shapeByPointer.setUnderline(underlineText);
      shapeByPointer.setItalic(italicText);
      // 设置文字缩放比例
      if (textScale == 0.0F) {
          textScale = 1.0F;
      }
      shapeByPointer.setScale(textScale);
  }

    /**
     * Casts the shape's pointer object to ElbowConnector, so it must only be called for shapes
     * backed by one. Optional values equal to -1 leave the connector's current setting alone,
     * while spaceBefore, lineRule and the six flags are always written.
     */
    public void applyLineStyle(ISolidObject shape) {
        ElbowConnector ctc = (ElbowConnector) shape.getShapeByPointer();
        if (connectorType != -1) {
			ctc.setConnectorType(connectorType);
		}
        if (lineHeight != -1) {
			// Converts by dividing by 12700 and scaling by POINT_TO_PIXEL, so 25400 becomes 2 ×
			// POINT_TO_PIXEL.
			ctc.setLineHeight(lineHeight / 12700F * DlgUtility.POINT_TO_PIXEL);
		}
        ctc.setSpaceBefore(spaceBefore);
        ctc.setLineRule(lineRule);
        // spaceAfter is applied only when lineRule is 4, and lineSpaceExact only when doubleStrike
        // is set; otherwise both are dropped even if parsed.
        if (spaceAfter != -1) {
			if (lineRule == 4)
				ctc.setSpaceAfter(spaceAfter / 12700F * DlgUtility.POINT_TO_PIXEL);
		}
        if (lineSpaceExact != -1) {
			if (doubleStrike)
				ctc.setLineSpaceExact(lineSpaceExact / 12700F * DlgUtility.POINT_TO_PIXEL);
		}
        ctc.setKerning(kerning);
        ctc.setLigatures(ligatures);
        ctc.setCaps(caps);
        ctc.setSmallCaps(smallCaps);
        ctc.setStrike(strike);
        ctc.setDoubleStrike(doubleStrike);
    }

    /**
     * Collects key/value pairs into the table's shared pair buffer and writes them once through
     * flushTo, storing the resulting lib id on the shape. The setSpacing and setPadding calls
     * update attValue before the flush, so the flush builds on that id. skipText, dirtyLine and
     * skipPosition each suppress one write and are cleared here.
     */
    public void applyTextAttributes(ISolidObject shape, AttrTable attrs, boolean hasExisting, Config config) {
        int attValue = shape.getTextAttLib();
        int index = shape.getTextAttRow();
        ShortPairBuffer buffer = attrs.getPairBuffer();
        // Kinds 3 and 103 from sources other than formats 164, 183 and 136 always get 0, and
        // skipText is not cleared in that branch.
        if ((kind == 3 || kind == 103) && config.source.formatId != 164 && config.source.formatId != 183 && config.source.formatId != 136) {
            buffer.putPair(-430, 0);
        } else {
            // A paused shape writes 1, and for kind 2 it also pauses adjustment on the shape.
            // Otherwise 0 is written unless skipText asked to leave the stored value alone.
            if (paused) {
                if (kind == 2)
                    shape.pauseAdjustByShape(true);
                buffer.putPair(-430, 1);
			}else if (!skipText) {
				buffer.putPair(-430, 0);
			}
            skipText = false;
		}

        // Key -644 is 1 only for kind 2 with textEnabled, and only then are the inset spacing and
        // padding applied when set.
        if (kind == 2 && textEnabled) {
            buffer.putPair(-644, 1);
            if (insetX != -1) {
				attValue = CellAttributes.setSpacing(attrs, index, attValue, insetX);
			}
            if (insetY != -1) {
				attValue = CellAttributes.setPadding(attrs, index, attValue, insetY);
			}
		}else
			buffer.putPair(-644, 0);

        int kind = this.kind;
        // For kind 2 the else-if chain below always adds a second -424 pair, placed in the buffer
        // after this one.
        if (kind == 2 && outlined){
			buffer.putPair(-424, 1);
		}
        if(this.kind == 1 && outlined && (shape.getObjectType() == 7 && shape.getShapeType() == 202
					|| shape.getObjectType() == 1 && shape.getShapeType() == 1)){
			buffer.putPair(-424, 1);
		}else if (kind == 2) {
			// For kind 2: vertical with autoFit 1, or horizontal with autoFit other than -1 and 3,
			// gives 0. Horizontal autoFit 3 on a shape rotated 90 with no wrap mode gives 0. Any
			// remaining autoFit 2 gives 0, and everything else gives 1.
			if ((vertical && autoFit == 1
					|| !vertical && autoFit != -1 && autoFit != 3))
				buffer.putPair(-424, 0);
			else if (!vertical && autoFit == 3 && shape.getRotateAngle() == 90
					&& wrapMode == -1) {
                buffer.putPair(-424, 0);
            } else if (autoFit == 2) {
                buffer.putPair(-424, 0);
            } else {
                buffer.putPair(-424, 1);
            }
        }

        // Here formats 164 and 183 are the only exceptions, unlike the -430 check, which also
        // excludes 136.
        if ((this.kind == 3 || this.kind == 103) && config.source.formatId != 164 && config.source.formatId != 183) {
            buffer.putPair(-429, 2);
        } else {
            // Bottom-style alignment (2) for non-kind-1 shapes, or a paused kind 1 with alignment
            // 2 or unset, gives -1. Otherwise existing attributes decide, and with none the value
            // is 2 unless dirtyLine suppresses the write for this one call.
            if (this.kind != 1 && vertAlign == 2 || this.kind == 1 && paused && (vertAlign == -1 || vertAlign == 2)) {
                buffer.putPair(-429, -1);
            } else if (hasExisting) {
                buffer.putPair(-429, CellAttributes.isEnabled(attrs, index, attValue) ? 2 : -1);
            } else if (!dirtyLine) {
                buffer.putPair(-429, 2);
            }

            dirtyLine = false;
        }

        // Auto-sized horizontal kind 1 boxes get zero on all four sides.
        if (autoSize && this.kind == 1 && !vertical) {
            buffer.putPair(-426, 0);
			buffer.putPair(-425, 0);
			buffer.putPair(-428, 0);
            buffer.putPair(-427, 0);
        } else {
            // Insets still equal to their starting values are replaced by the existing ones scaled
            // by 12700. leftInset is read from getRight and rightInset from getLeft, and
            // rightInset is compared with 91440f.
            if (hasExisting) {
				if (topInset == 45720f)
					topInset = CellAttributes.getTop(attrs, index, attValue) * 12700F;
				if (bottomInset == 45720f)
					bottomInset = CellAttributes.getBottom(attrs, index, attValue) * 12700F;
				if (leftInset == 91440f)
					leftInset = CellAttributes.getRight(attrs, index, attValue) * 12700F;
				if (rightInset == 91440f)
					rightInset = CellAttributes.getLeft(attrs, index, attValue) * 12700F;
			}

			// Negative insets are clamped to 0 before the division by 12700, so the defaults are
			// written as 7.2 (left, right) and 3.6 (top, bottom).
			leftInset = leftInset < 0 ? 0 : leftInset;
			rightInset = rightInset < 0 ? 0 : rightInset;
			topInset = topInset < 0 ? 0 : topInset;
			bottomInset = bottomInset < 0 ? 0 : bottomInset;

			buffer.putFloat(-426, topInset / 12700F);
			buffer.putFloat(-425, bottomInset / 12700F);
			buffer.putFloat(-428, leftInset / 12700F);
            buffer.putFloat(-427, rightInset / 12700F);
        }

        // Without an explicit alignment the existing index is kept when attributes exist; with
        // neither, 0 is written.
        int value = 0;
        if (hasExisting && horzAlign == -1){
			value = CellAttributes.getIndex(attrs, index, attValue);
		}

        if (horzAlign != -1) {
            // Values 0 to 5 pass through, 6 to 9 map to 0, 2, 3 and 5, and anything else gives 0.
            switch (horzAlign) {
                case 0:
                    value = 0;
                    break;
                case 1:
                    value = 1;
                    break;
                case 2:
                    value = 2;
                    break;
                case 3:
                    value = 3;
                    break;
                case 4:
					value = 4;
					break;
				case 5:
                    value = 5;
					break;
                case 6:
                    value = 0;
                    break;
                case 7:
                    value = 2;
                    break;
                case 8:
                    value = 3;
                    break;
                case 9:
                    value = 5;
                    break;
                default:
                    value = 0;
                    break;
            }
            // Kind 4 shapes always get alignment 0 once an explicit alignment is given.
            if (this.kind == 4)
                value = 0;
        }

        buffer.putPair(-423, value);
        if (autoFit != -1 && this.kind == 2){
			buffer.putPair(-255, autoFit);
		}
        // When skipPosition is set, key -362 is not written at all for this call; the flag is
        // cleared right after either way.
        if (!skipPosition) {
            value = 0;
            if (hasExisting && wrapMode == -1){
				value = CellAttributes.getMode(attrs, index, attValue);
			}
            // Wrap modes 1, 3, 4, 5 and 7 pass through. Mode 2 becomes 0 for kind 2 and 2
            // otherwise. Mode 6 or any other explicit value gives 0, because existing attributes
            // are read only when wrapMode is -1.
            if (wrapMode != -1) {
                if (wrapMode == 1)
                    value = 1;
                else if (wrapMode == 2) {
                    if (this.kind == 2)
                        value = 0;
                    else
                        value = 2;
                } else if (wrapMode == 3)
                    value = 3;
                else if (wrapMode == 4)
                    value = 4;
                else if (wrapMode == 5)
                    value = 5;
				else if(wrapMode == 7)
					value = 7;
            }

            buffer.putPair(-362, value);
        }

        skipPosition = false;
        if (lineSpacing != -1 && this.kind == 1){
			buffer.putPair(-256, lineSpacing);
		}
        attValue = buffer.flushTo(index, attValue);

        shape.setTextAttLib(attValue);
    }

	/**
	 * Calls applyPictureAttributes with no cache, so the image info is always loaded from the path
	 * and nothing is cached.
	 */
	public void applyPicture(PictureObject imageList, String pict, float imgX, float imgY) {
		applyPictureAttributes(imageList, pict, imgX, imgY, false, null);
	}

    /**
     * With a cache, hasPict means restore: the cached int[] for this path is set before
     * setImagePath. Without hasPict the loaded info is stored afterwards under the same path. A
     * missing key passes null to setImageInfo, and a value that is not int[] throws
     * ClassCastException.
     */
    public void applyPictureAttributes(PictureObject imageList, String pict, float imgX, float imgY, boolean hasPict, HashMap imagecache) {
        int attValue;
        // Paths starting with "http:" are downloaded to a temporary file first, so the cache key
        // and image path are the local file.
        if (pict != null && pict.startsWith("http:"))
            pict = HtmlDocumentLoader.downloadToTemp(pict, true, true);
        if(hasPict && imagecache != null){
            int[] temp = (int[])imagecache.get(pict);
            imageList.setImageInfo(temp);
        }
        imageList.setImagePath(pict, false, hasPict);
        if(!hasPict && imagecache != null){
            imagecache.put(pict, imageList.getImageInfo());
        }
		// && binds tighter than ||: the placeholder is cleared either when charSpacing is -1 and
		// fontWeight is 0 to 2, or when the path ends with "pict".
		if (charSpacing == -1 && (fontWeight == 0 || fontWeight == 1 || fontWeight == 2) || pict != null && pict.endsWith("pict")) {
			imageList.setPlaceholder(false);
		}



		// Kind 4 pictures are resized only for .wmf and .emf paths; others are resized only when
		// neither dimension is -1.
		if (this.kind == 4 && pict != null) {
			if (pict.endsWith(".wmf") || pict.endsWith(".emf")) {
                imageList.setImageHeight(imgY);
                imageList.setImageWidth(imgX);
            }
		} else if (imgX != -1 && imgY != -1) {
			imageList.setImageHeight(imgY);
			imageList.setImageWidth(imgX);
		}

		attValue = ObjectLayouter.fixedScaleToPercent(scaleX);
		if (attValue != 50){
			imageList.setBrightnessPercent(attValue);
		}
		int fv = ObjectLayouter.fixedPointToPercent(scaleY);
		if (fv != 50){
			imageList.setContrastPercent(fv);
		}
		if (textColor != null){
			imageList.setShadowColor(textColor);
		}
		// The later call wins, so bold and italic together give effect 2. Effect 3 is chosen only
		// for the exact percentages 15 and 85 with neither flag.
		if (boldFlag){
			imageList.setEffectType(1);
		}
		if (italicFlag){
			imageList.setEffectType(2);
		}
		if (attValue == 15 && fv == 85 && !italicFlag && !boldFlag){
			imageList.setEffectType(3);
		}

		// Offsets are divided by 655.2636F, so 6552 gives about 10. They are applied only if at
		// least one is non-zero and each, and their sum, stays below 100; negative offsets pass as
		// long as the sum does.
		float dx = 0f;
		float dy = 0f;
        if (shadowDx != 0){
			dx = shadowDx / 655.2636F;
		}
        if (shadowDy != 0)
            dy = shadowDy / 655.2636F;

		if ((dx != 0 || dy != 0) && dx < 100 && dy < 100 && dx + dy < 100) {
			imageList.setShadowOffsetX(dx);
			imageList.setShadowOffsetY(dy);
		}
		// The glow fields go through the same conversion and limits and are written as the shadow
		// size.
		dx = 0f;
		dy = 0f;
        if (glowDx != 0){
			dx = glowDx / 655.2636F;
		}
        if (glowDy != 0)
            dy = glowDy / 655.2636F;

		if ((dx != 0 || dy != 0) && dx < 100 && dy < 100 && dx + dy < 100) {
			imageList.setShadowSizeX(dx);
			imageList.setShadowSizeY(dy);
		}
    }

    /**
     * Does nothing when both fill and text box are invisible. Otherwise it builds one 3D style
     * from the fields and stores its id with setThreeDAttLib. threeDDepthPercent is changed in
     * place when negative.
     */
    public void applyThreeD(ISolidObject shape, AttrTable attrs) {
        if (!fillVisible && !textBoxVisible)
            return;
        int attId = shape.getThreeDAttRow();
        float f = threeDElevation;
        // A non-zero depth replaces the elevation with its negation, so depth 12 is passed as -12.
        if (threeDDepth != 0F) {
            f = -threeDDepth;
        }
        float lightLevel = 1F;
        if (lightX == 10000 && viewpointY == 44000 && lightShade == 24000) {
            lightLevel = 0.7F;
        } else if (lightX == 4000 && viewpointY == 52000 && lightShade == 14000) {
            lightLevel = 0.4F;
        }

        // Rotation Z of 1 gives anchor lock 0, shadowSkew 80000 gives 3 when flat or 2 otherwise,
        // and anything else keeps 1.
        int anchorLock = 1;
        if (threeDRotationZ == 1) {
            anchorLock = 0;
        } else if (shadowSkew == 80000) {
            if (threeDFlat) {
                anchorLock = 3;
            } else {
                anchorLock = 2;
            }
        }
        if (threeDDepthPercent < 0) {
            threeDDepthPercent = 50;
        }
		// Rotations are divided by 65536, with Y also negated, so threeDRotationX 65536 becomes
		// 1.0. The depth percent is divided by 100. The light-off flag is passed inverted from
		// threeDLightOn.
		attId = CellAttributes2.createStyle(attrs, attId, threeDExtrude, threeDRotateAngle,
				threeDDepthPercent / 100F, new float[] { lightY, lightZ, -viewpointX }, new float[] { lightDirX, lightDirY, lightDirZ },
				-threeDRotationY / 65536F, threeDRotationX / 65536F, f, threeDLightIndex, lightLevel, !threeDLightOn, threeDColor, anchorLock);
        shape.setThreeDAttLib(attId);
    }

    /**
     * When both arrows are 0, nothing changes, including arrows already on the shape.
     */
    public void applyArrows(ISolidObject shape) {
        if (endArrow == 0 && beginArrow == 0) {
			return;
		}
        IBaseShape help = shape.getShapeByPointer();
        int infoValue = shape.getShapeType();
        // Shape types 41 to 52, 85 and 87 keep begin and end as parsed; all other types swap them,
        // so endArrow sets the begin style and size.
        if (infoValue >= 41 && infoValue <= 52 || infoValue == 85 || infoValue == 87) {
            if (beginArrow != 0) {
                help.setBeginArrowStyle(ObjectLayouter.mapAlignCode(beginArrow));
                help.setBeginArrowSize(ObjectLayouter.getCellIndex(beginArrowWidth, beginArrowLength));
            } else if (help.getBeginArrowStyle() != 0) {
                help.setBeginArrowStyle(0);
            }
            if (endArrow != 0) {
                help.setEndArrowStyle(ObjectLayouter.mapAlignCode(endArrow));
                help.setEndArrowSize(ObjectLayouter.getCellIndex(endArrowWidth, endArrowLength));
            }
        } else {
            if (endArrow != 0) {
                help.setBeginArrowStyle(ObjectLayouter.mapAlignCode(endArrow));
                help.setBeginArrowSize(ObjectLayouter.getCellIndex(endArrowWidth, endArrowLength));
            } else if (help.getBeginArrowStyle() != 0) {
                help.setBeginArrowStyle(0);
            }
            if (beginArrow != 0) {
                help.setEndArrowStyle(ObjectLayouter.mapAlignCode(beginArrow));
                help.setEndArrowSize(ObjectLayouter.getCellIndex(beginArrowWidth, beginArrowLength));
            }
        }
    }

	/**
	 * Writes the fill through CellAttributes3 and stores the resulting id with setLineOtherLib. v
	 * is passed as the effect argument for fillKind 1, and b limits a plain colour fill to shapes
	 * with useFillColor set.
	 */
	public void applyFill(ISolidObject object, int v, AttrTable attrs, boolean b) {
		int libId = object.getLineOtherLib();
		int attId = object.getFillAttRow();
		if (fillVisible) {
			if (fillKind == 0) {
				// Kind 2 with a fill type uses automatic fill for type 1 and a scheme colour index
				// for any other type instead of fillColor.
				if (kind == 2 && fillType != -1) {
					if (fillType == 1)
						libId = CellAttributes3.setAutoFill(attrs, attId, libId, true);
					else
						libId = CellAttributes3.setSchemeColorIndex(attrs, attId, libId, fillType);
				} else {
					if (b) {
						if (useFillColor) {
							libId = CellAttributes3.setFillColor(attrs, attId, libId, fillColor);
						}
					} else {
						libId = CellAttributes3.setFillColor(attrs, attId, libId, fillColor);
					}
				}
				// Transparency from 0 to 65499 is written as 100 - round(value / 655), so 32750
				// gives 50; -1 and larger values write nothing.
				if (fillTransparency >= 0 && fillTransparency < 65500) {
					libId = CellAttributes3.setTransparency(attrs, attId, libId, 100 - Math.round(fillTransparency / 655F));
				}
			} else if (fillKind == 1) {
				// fillKind 1 with no subtype and no gradient angle falls back to a plain colour.
				// Other fillKind values set no colour, but the fill is still marked visible.
				if (fillSubType == 0 && gradientAngle == -1) {
					libId = CellAttributes3.setFillColor(attrs, attId, libId, fillColor);
				} else
					libId = CellAttributes3.encodeEffectSimple(attrs, attId, -1, v, fillType, fillColor, gradientAngle, gradientEnd, 0);
			}
			libId = CellAttributes3.setFillVisible(attrs, attId, libId, true);
		} else {
			libId = CellAttributes3.setFillVisible(attrs, attId, libId, false);
		}
		object.setLineOtherLib(libId);
	}
}
