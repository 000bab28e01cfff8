/*
 * Holds a large set of optional style values, each paired with a private flag recording that a
 * caller assigned it a non-sentinel value. The *_CLEAR constants are the sentinels. reset() writes
 * them into the values. Most setters store a new value only when it differs from the current one,
 * and raise the flag unless the new value is the sentinel or null; setAllSetFlags or the per-flag
 * setters lower flags again. diffAgainst compares this instance with another, puts differing
 * values back to their sentinels and then lowers the flags, while hasChanges reports whether any
 * flag it checks is raised.
 */
package app.align;

import app.props.ColorScheme;

import java.awt.Color;

/**
 * Implements Cloneable so that clone() can use Object.clone, which copies every field of this
 * class into a new instance, the private flags included.
 */
public class StyleAttributes implements Cloneable {
	/**
	 * Sentinel values meaning no value: setters compare against them to decide whether to raise
	 * the matching flag, and reset() and diffAgainst write them back. Most are -1 or -1.0f, so -1
	 * itself cannot be recorded as a set value for those attributes.
	 */
	public static final int SPACING_CLEAR = -1;
	public static final int LEVEL_CLEAR = -1;
	public static final float LINE_CLEAR = -1.0f;
	public static final int WIDTH_CLEAR = -1;
	public static final float HEIGHT_CLEAR = -1.0f;
	public static final float ANGLE_CLEAR = -1.0f;
	public static final int GAP_CLEAR = -1;
	/**
	 * Rotation uses -2 rather than -1, so setRotation(-1) stores -1 and raises rotationSet, unlike
	 * most attributes here.
	 */
	public static final int ROTATION_CLEAR = -2;
	public static final int STYLE_CLEAR = -1;
	public static final float OPACITY_CLEAR = -1.0f;
	public static final float BLUR_CLEAR = -1.0f;
	public static final float SCALE_X_CLEAR = -1.0f;
	public static final float SCALE_Y_CLEAR = -1.0f;
	public static final int TINT_CLEAR = -1;
	public static final int SHADE_CLEAR = -1;
	public static final int MODE_CLEAR = -1;
	public static final int THICKNESS_CLEAR = -1;
	public static final int Z_ORDER_CLEAR = -1;
	public static final int STROKE_CLEAR = -1;
	public static final int FILL_CLEAR = -1;
	public static final int PADDING_CLEAR = -1;
	public static final int MODIFIER_CLEAR = -1;
	public static final float GAMMA_CLEAR = -1.0f;
	public static final int COL_ROW_DEPTH_FRAME_CLEAR = -1;
	public static final int LAYER_CLEAR = -1;
	/**
	 * Values written into gammaDefault: GAMMA_ON by reset() or when diffAgainst clears a differing
	 * gamma, GAMMA_OFF once setGamma stores a non-sentinel gamma.
	 */
	public static final boolean GAMMA_ON = true;
	public static final boolean GAMMA_OFF = false;
	public static final float RADIUS_CLEAR = -1.0f;
	public static final float ANGLE2_CLEAR = -1.0f;
	public static final float SPREAD_CLEAR = -1.0f;
	/**
	 * Weight, like rotation and repeat, uses -2, so -1 counts as a real value for it.
	 */
	public static final int WEIGHT_CLEAR = -2;
	public static final float DISTANCE_CLEAR = -1.0f;
	public static final float DENSITY_CLEAR = -1.0f;
	public static final float SPEED_CLEAR = -1.0f;
	public static final float RATIO_CLEAR = -1.0f;

	public static final float KERNING_CLEAR = -1.0f;
	public static final float TRACKING_CLEAR = -1.0f;

	public static final float POLY_CLEAR = -1.0f;
	public static final int REPEAT_CLEAR = -2;

	public static final float SATURATION_CLEAR = -1.0f;
	public static final int GLOW_CLEAR = -1;
	public static final int OUTLINE_CLEAR = -1;
	public static final int SHADOW_CLEAR = -1;

	/**
	 * Starts at -2, not SPACING_CLEAR, so on an instance built without reset() a call
	 * setSpacing(-1) still changes the value, though it raises no flag because -1 is the sentinel.
	 */
	public int spacing = -2;
	private boolean spacingSet;

	public Color color;
	private boolean colorSet;

	/**
	 * Level and font share levelSet; fontSet is a separate flag written only through setFontSet,
	 * which diffAgainst calls when the text group differs.
	 */
	public int level = LEVEL_CLEAR;
	public ColorScheme font;
	private boolean levelSet;
	private boolean fontSet;

	public float lineHeight;
	private boolean lineHeightSet;

	public int width;
	private boolean widthSet;

	public int height;
	private boolean heightSet;

	/**
	 * Starts at 90 on a plain instance; reset() replaces it with ANGLE_CLEAR.
	 */
	public float angle = 90f;
	private boolean angleSet;

	/**
	 * Three parallel parts of one gradient: colors, stop positions and per-stop images. They share
	 * gradientSet, and diffAgainst compares them as a group together with offsets, weights and
	 * margins.
	 */
	public Color[] colors;
	public int[] stops;
	public ColorScheme[] images;
	private boolean gradientSet;

	public float[] offsets;
	private boolean offsetsSet;

	public float[] weights;
	private boolean weightsSet;

	public float[] margins;
	private boolean marginsSet;

	/**
	 * Written by diffAgainst when spacing selects group 2: true if any of the margin, color,
	 * stop/image, offset or weight arrays differed from the other instance.
	 */
	private boolean locked;

	/**
	 * Declared as byte but initialised from the int constant -1; a constant that fits in a byte is
	 * narrowed at compile time.
	 */
	public byte style = STYLE_CLEAR;
	private boolean styleSet;

	public int rotation = ROTATION_CLEAR;
	private boolean rotationSet;

	public float opacity;
	private boolean opacitySet;

	public float blur;
	private boolean blurSet;

	/**
	 * Both scales start at 100 on a plain instance, so setScaleX(100f) there changes nothing and
	 * leaves the flag down; reset() sets them to -1.
	 */
	public float scaleX = 100f;
	private boolean scaleXSet;

	public float scaleY = 100f;
	private boolean scaleYSet;

	public int tint;
	private boolean tintSet;

	public int shade;
	private boolean shadeSet;

	public byte mode;
	private boolean modeSet;

	public int thickness;
	private boolean thicknessSet;

	public String label;
	private boolean labelSet;

	public int zOrder = Z_ORDER_CLEAR;
	private boolean zOrderSet;

	/**
	 * A plain instance starts with a black border and a white fill; reset() sets both to null. The
	 * stroke width and stroke image are private and change only together through
	 * setStrokeWidthAndImage.
	 */
	public Color borderColor = Color.BLACK;
	private int strokeWidth = -1;
	private ColorScheme strokeImage;
	private boolean borderColorSet;
	private boolean strokeSet;

	public Color fillColor = Color.WHITE;
	/**
	 * Fill index and fill image share fillImageSet, which is separate from the fillColorSet raised
	 * by setFillColor.
	 */
	private int fillIndex = -1;
	private ColorScheme fillImage;
	private boolean fillColorSet;
	private boolean fillImageSet;

	/**
	 * Starts at -2 like spacing. In diffAgainst its value chooses which group is compared: 1 picks
	 * background and shadow, any other positive value picks the size and palette group.
	 */
	public int padding = -2;
	private boolean paddingSet;

	public Color background;
	private boolean backgroundSet;

	/**
	 * Shadow, outline and glow indexes start at -1 and are private; each is written only together
	 * with its image through the matching combined setter.
	 */
	private int shadowIndex = -1;
	private ColorScheme shadowImage;
	private boolean shadowSet;

	public int minWidth;
	private boolean minWidthSet;

	public int maxWidth;
	private boolean maxWidthSet;

	public int minHeight;
	private boolean minHeightSet;

	public float ratio;
	private boolean ratioSet;

	/**
	 * Palette colors, indices and images share paletteSet and, with positions, tangents and curve,
	 * form the group whose comparison result diffAgainst writes into enabled.
	 */
	public Color[] palette;
	public int[] paletteIndices;
	public ColorScheme[] paletteImages;
	private boolean paletteSet;

	public float[] positions;
	private boolean positionsSet;

	public float[] tangents;
	private boolean tangentsSet;

	public float[] curve;
	private boolean curveSet;

	/**
	 * Written by diffAgainst in the padding group: true when any of the curve, palette or
	 * position/tangent arrays differed.
	 */
	private boolean enabled;

	public float gamma;
	private boolean gammaSet;
	/**
	 * Tracks whether gamma counts as default: GAMMA_ON after reset(), GAMMA_OFF after a
	 * non-sentinel setGamma, and GAMMA_ON again when diffAgainst clears a differing gamma.
	 */
	private boolean gammaDefault;

	public int columns;
	private boolean columnsSet;

	public int rows;
	private boolean rowsSet;

	public int depth;
	private boolean depthSet;

	public int frames;
	private boolean framesSet;

	/**
	 * Starts at -1 like LAYER_CLEAR. In diffAgainst any layer other than 0, cleared ones included,
	 * makes the highlight, outline, radius, angle, spread and priority values take part in the
	 * comparison.
	 */
	public int layer = -1;
	private boolean layerSet;

	public Color highlight;
	private boolean highlightSet;

	private int outlineIndex = -1;
	private ColorScheme outlineImage;
	private boolean outlineSet;

	public float radius;
	private boolean radiusSet;

	public float innerRadius;
	private boolean innerRadiusSet;

	public float startAngle;
	private boolean startAngleSet;

	public float endAngle;
	private boolean endAngleSet;

	public float spread;
	private boolean spreadSet;

	public float kerning;
	private boolean kerningSet;

	public float tracking;
	private boolean trackingSet;

	public float leading;
	private boolean leadingSet;

	public float offsetX;
	private boolean offsetXSet;

	public int priority;
	private boolean prioritySet;

	/**
	 * Starts at WEIGHT_CLEAR (-2). In diffAgainst any weight other than 0 lets count, speed,
	 * distance and density be compared.
	 */
	public int weight = -2;
	private boolean weightSet;

	public int count;
	private boolean countSet;

	public float distance;
	private boolean distanceSet;

	public float density;
	private boolean densitySet;

	public float speed;
	private boolean speedSet;

	/**
	 * Starts at REPEAT_CLEAR (-2); any repeat other than 0 lets diffAgainst compare saturation,
	 * glow color, glow index and image, and anchor.
	 */
	public int repeat = -2;
	private boolean repeatSet;

	public float saturation;
	private boolean saturationSet;

	public Color glowColor;
	private boolean glowColorSet;

	private int glowIndex = -1;
	private ColorScheme glowImage;
	private boolean glowSet;

	public int anchor;
	private boolean anchorSet;

	private boolean validated;
	/**
	 * Revision is -2 after reset() and 0 on a plain instance. setRevision raises revisionChanged
	 * only for values other than -2, and hasChanges counts that flag.
	 */
	private int revision;
	private boolean revisionChanged;

	/**
	 * Leaves field initialisers and Java defaults in place: width, opacity, gamma and similar
	 * fields are 0 and colors are null, while spacing, padding, weight and repeat are -2, angle is
	 * 90 and both scales are 100.
	 */
	public StyleAttributes() {
		this(false);
	}

	/**
	 * With reset true, every value reset() covers starts at its sentinel; for example getWidth()
	 * returns -1 instead of 0. No flag is raised either way.
	 */
	public StyleAttributes(boolean reset) {
		if (reset)
			reset();
	}

	/**
	 * Writes sentinels, nulls, GAMMA_ON and revision -2 but lowers no set flag, so
	 * setAllSetFlags(false) has to be called as well if the flags should go down. Kerning,
	 * tracking, leading, offsetX and the locked, enabled and validated booleans keep their current
	 * values.
	 */
	public void reset() {
		spacing = SPACING_CLEAR;

		color = null;

		lineHeight = LINE_CLEAR;

		level = LEVEL_CLEAR;
		font = null;

		width = WIDTH_CLEAR;
		// HEIGHT_CLEAR is a float, so the cast stores -1; minHeight below is cleared the same way.
		height = (int) HEIGHT_CLEAR;

		angle = ANGLE_CLEAR;
		colors = null;
		stops = null;
		images = null;
		offsets = null;
		weights = null;
		margins = null;

		style = STYLE_CLEAR;
		rotation = ROTATION_CLEAR;
		opacity = OPACITY_CLEAR;
		blur = BLUR_CLEAR;

		scaleX = SCALE_X_CLEAR;
		scaleY = SCALE_Y_CLEAR;

		tint = TINT_CLEAR;
		shade = SHADE_CLEAR;

		mode = MODE_CLEAR;
		thickness = THICKNESS_CLEAR;
		label = null;
		zOrder = Z_ORDER_CLEAR;

		borderColor = null;
		fillColor = null;
		strokeWidth = STROKE_CLEAR;
		strokeImage = null;
		fillIndex = FILL_CLEAR;
		fillImage = null;
		padding = PADDING_CLEAR;

		background = null;

		minWidth = WIDTH_CLEAR;
		maxWidth = WIDTH_CLEAR;
		minHeight = (int) HEIGHT_CLEAR;
		ratio = RATIO_CLEAR;
		palette = null;
		paletteIndices = null;
		paletteImages = null;
		positions = null;
		tangents = null;
		curve = null;
		shadowIndex = SHADOW_CLEAR;
		shadowImage = null;

		gamma = GAMMA_CLEAR;
		// A cleared gamma counts as default again, matching what diffAgainst does when it clears
		// gamma.
		gammaDefault = GAMMA_ON;

		columns = COL_ROW_DEPTH_FRAME_CLEAR;
		rows = COL_ROW_DEPTH_FRAME_CLEAR;
		depth = COL_ROW_DEPTH_FRAME_CLEAR;
		frames = COL_ROW_DEPTH_FRAME_CLEAR;

		layer = LAYER_CLEAR;
		highlight = null;

		outlineIndex = OUTLINE_CLEAR;
		outlineImage = null;

		radius = RADIUS_CLEAR;
		innerRadius = RADIUS_CLEAR;
		startAngle = ANGLE_CLEAR;
		endAngle = ANGLE2_CLEAR;
		spread = SPREAD_CLEAR;

		priority = MODIFIER_CLEAR;

		weight = WEIGHT_CLEAR;
		count = GAP_CLEAR;
		distance = DISTANCE_CLEAR;
		density = DENSITY_CLEAR;
		speed = SPEED_CLEAR;
		repeat = REPEAT_CLEAR;

		saturation = SATURATION_CLEAR;
		glowColor = null;
		glowIndex = GLOW_CLEAR;
		glowImage = null;

		anchor = MODIFIER_CLEAR;

		// -2 is the revision sentinel that setRevision ignores when raising revisionChanged;
		// revisionChanged itself is left as it is.
		revision = -2;
	}

	/**
	 * Writes one value into each flag listed here and into revisionChanged. The flags of the
	 * combined setters (levelSet, strokeSet, fillImageSet, shadowSet, outlineSet, glowSet) and
	 * fontSet are not written here.
	 */
	public void setAllSetFlags(boolean set) {
		spacingSet = set;
		colorSet = set;
		lineHeightSet = set;
		widthSet = set;
		heightSet = set;
		angleSet = set;
		gradientSet = set;
		offsetsSet = set;
		weightsSet = set;
		marginsSet = set;
		styleSet = set;
		rotationSet = set;
		opacitySet = set;
		blurSet = set;
		scaleXSet = set;
		scaleYSet = set;
		tintSet = set;
		shadeSet = set;
		modeSet = set;
		thicknessSet = set;
		labelSet = set;
		zOrderSet = set;

		borderColorSet = set;
		fillColorSet = set;
		paddingSet = set;
		backgroundSet = set;
		minWidthSet = set;
		maxWidthSet = set;
		minHeightSet = set;
		ratioSet = set;

		paletteSet = set;
		positionsSet = set;
		tangentsSet = set;

		curveSet = set;

		gammaSet = set;
		columnsSet = set;
		rowsSet = set;
		depthSet = set;
		framesSet = set;

		layerSet = set;
		highlightSet = set;

		radiusSet = set;
		innerRadiusSet = set;
		startAngleSet = set;
		endAngleSet = set;
		spreadSet = set;

		kerningSet = set;
		trackingSet = set;
		leadingSet = set;
		offsetXSet = set;

		prioritySet = set;

		weightSet = set;
		countSet = set;
		distanceSet = set;
		densitySet = set;
		speedSet = set;
		repeatSet = set;

		saturationSet = set;
		glowColorSet = set;
		anchorSet = set;

		revisionChanged = set;
	}

	public int getSpacing() {
		return spacing;
	}

	/**
	 * Changes the value only when it differs, and raises spacingSet unless the new value is
	 * SPACING_CLEAR. Clearing does not lower the flag: with spacing 3 and the flag raised,
	 * setSpacing(-1) stores -1 and the flag stays true. Most int setters below follow this
	 * pattern.
	 */
	public void setSpacing(int spacing) {
		if (spacing != this.spacing) {
			this.spacing = spacing;
			if (spacing != SPACING_CLEAR)
				spacingSet = true;
		}
	}

	/**
	 * Direct flag access; together with setAllSetFlags it is the only way this flag goes back to
	 * false.
	 */
	public void setSpacingSet(boolean spacingSet) {
		this.spacingSet = spacingSet;
	}

	public boolean isSpacingSet() {
		return spacingSet;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Null-aware comparison: the value changes when exactly one side is null or when Color.equals
	 * reports a different color. Passing null clears the color without raising colorSet.
	 */
	public void setColor(Color color) {
		if ((this.color == null && color != null)
				|| (this.color != null && color == null)
				|| (color != null && !color.equals(this.color))) {
			this.color = color;
			if (color != null)
				colorSet = true;
		}
	}

	public boolean isColorSet() {
		return colorSet;
	}

	public void setColorSet(boolean colorSet) {
		this.colorSet = colorSet;
	}

	/**
	 * Level and font are checked independently. The level part follows the usual pattern with
	 * LEVEL_CLEAR as sentinel; a detected change of font raises levelSet, not fontSet.
	 */
	public void setLevelAndFont(int level, ColorScheme font) {
		if (this.level != level) {
			this.level = level;
			if (this.level != LEVEL_CLEAR)
				levelSet = true;
		}
		if ((this.font == null && font != null)
				|| (this.font != null && !this.font.equals(font))) {
			this.font = font;
			levelSet = true;
		}
	}

	public int getLevel() {
		return level;
	}

	public ColorScheme getFont() {
		return font;
	}

	public boolean isLevelSet() {
		return levelSet;
	}

	/**
	 * Reports fontSet, which only setFontSet writes; no value setter in this class raises it.
	 */
	public boolean isFontSet() {
		return fontSet;
	}

	public void setFontSet(boolean fontSet) {
		this.fontSet = fontSet;
	}

	public float getLineHeight() {
		return lineHeight;
	}

	/**
	 * Float values are compared with a tolerance of 0.01: from 1.5, setLineHeight(1.505f) changes
	 * nothing while 1.52f is stored. The other float setters use the same tolerance.
	 */
	public void setLineHeight(float lineHeight) {
		if (Math.abs(this.lineHeight - lineHeight) >= 0.01f) {
			this.lineHeight = lineHeight;
			if (this.lineHeight != LINE_CLEAR)
				lineHeightSet = true;
		}
	}

	public boolean isLineHeightSet() {
		return lineHeightSet;
	}

	public void setLineHeightSet(boolean lineHeightSet) {
		this.lineHeightSet = lineHeightSet;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		if (this.width != width) {
			this.width = width;
			if (width != (int) WIDTH_CLEAR)
				widthSet = true;
		}
	}

	public boolean isWidthSet() {
		return widthSet;
	}

	public void setWidthSet(boolean widthSet) {
		this.widthSet = widthSet;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		// The int difference is compared with the float tolerance, so any difference of 1 or more
		// counts as a change; for the sentinel test the int is widened and compared with
		// HEIGHT_CLEAR, -1.0f.
		if (Math.abs(this.height - height) >= 0.01f) {
			this.height = height;
			if (height != HEIGHT_CLEAR)
				heightSet = true;
		}
	}

	public boolean isHeightSet() {
		return heightSet;
	}

	public void setHeightSet(boolean heightSet) {
		this.heightSet = heightSet;
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * On a plain instance the angle is 90, so setAngle(90.005f) is ignored and angleSet stays
	 * false.
	 */
	public void setAngle(float angle) {
		if (Math.abs(this.angle - angle) >= 0.01f) {
			this.angle = angle;
			if (angle != ANGLE_CLEAR)
				angleSet = true;
		}
	}

	public boolean isAngleSet() {
		return angleSet;
	}

	public void setAngleSet(boolean angleSet) {
		this.angleSet = angleSet;
	}

	public Color[] getColors() {
		return colors;
	}

	public int[] getStops() {
		return stops;
	}

	public ColorScheme[] getImages() {
		return images;
	}

	/**
	 * Arrays are compared with Object.equals, which is identity: passing a different array with
	 * the same contents counts as a change and replaces the reference. The array is stored as
	 * given, not copied.
	 */
	public void setColors(Color[] colors) {
		if ((this.colors != null && colors == null)
				|| (this.colors == null && colors != null)
				|| (this.colors != null && !this.colors.equals(colors))) {
			this.colors = colors;
			if (colors != null)
				gradientSet = true;
		}
	}

	/**
	 * Stops and images are checked separately. Stops follow the usual pattern; for images there is
	 * no null test before raising gradientSet, so any detected change of the images array raises
	 * it, including a change from an array to null.
	 */
	public void setStopsAndImages(int[] stops, ColorScheme[] images) {
		if ((this.stops != null && stops == null)
				|| (this.stops == null && stops != null)
				|| (this.stops != null && !this.stops.equals(stops))) {
			this.stops = stops;
			if (stops != null)
				gradientSet = true;
		}
		if ((this.images != null && images == null)
				|| (this.images == null && images != null)
				|| (this.images != null && !this.images.equals(images))) {
			this.images = images;
			gradientSet = true;
		}
	}

	public boolean isGradientSet() {
		return gradientSet;
	}

	public void setGradientSet(boolean gradientSet) {
		this.gradientSet = gradientSet;
	}

	public float[] getOffsets() {
		return offsets;
	}

	/**
	 * Uses the non-short-circuit | and & operators, so every operand is evaluated; the && inside
	 * the first and last operands still keeps .equals from running on a null field, and the result
	 * matches the || form used elsewhere.
	 */
	public void setOffsets(float[] offsets) {
		if ((this.offsets != null && offsets == null) | (this.offsets == null
				& offsets != null)
				| (this.offsets != null && !this.offsets
						.equals(offsets))) {
			this.offsets = offsets;
			if (offsets != null)
				offsetsSet = true;
		}
	}

	public boolean isOffsetsSet() {
		return offsetsSet;
	}

	public void setOffsetsSet(boolean offsetsSet) {
		this.offsetsSet = offsetsSet;
	}

	public float[] getWeights() {
		return weights;
	}

	public void setWeights(float[] weights) {
		if ((this.weights == null && weights != null)
				|| (this.weights != null && weights == null)
				|| (this.weights != null && !this.weights.equals(weights))) {
			this.weights = weights;
			if (weights != null)
				weightsSet = true;
		}
	}

	public boolean isWeightsSet() {
		return weightsSet;
	}

	public void setWeightsSet(boolean weightsSet) {
		this.weightsSet = weightsSet;
	}

	public float[] getMargins() {
		return margins;
	}

	public void setMargins(float[] margins) {
		if ((this.margins != null && margins == null)
				|| (this.margins == null && margins != null)
				|| (this.margins != null && !this.margins.equals(margins))) {
			this.margins = margins;
			if (margins != null)
				marginsSet = true;
		}
	}

	public boolean isMarginsSet() {
		return marginsSet;
	}

	public void setMarginsSet(boolean marginsSet) {
		this.marginsSet = marginsSet;
	}

	/**
	 * diffAgainst overwrites this flag with the outcome of its array comparisons whenever spacing
	 * selects group 2.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return locked;
	}

	public byte getStyle() {
		return style;
	}

	/**
	 * STYLE_CLEAR is an int; the byte is widened before comparison, so a byte -1 matches it and
	 * stays unflagged.
	 */
	public void setStyle(byte style) {
		if (this.style != style) {
			this.style = style;
			if (style != STYLE_CLEAR)
				styleSet = true;
		}
	}

	public boolean isStyleSet() {
		return styleSet;
	}

	public int getRotation() {
		return rotation;
	}

	/**
	 * With the -2 sentinel, setRotation(-1) stores -1 and raises rotationSet.
	 */
	public void setRotation(int rotation) {
		if (this.rotation != rotation) {
			this.rotation = rotation;
			if (rotation != ROTATION_CLEAR)
				rotationSet = true;
		}
	}

	public boolean isRotationSet() {
		return rotationSet;
	}

	public void setRotationSet(boolean rotationSet) {
		this.rotationSet = rotationSet;
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		if (Math.abs(this.opacity - opacity) >= 0.01f) {
			this.opacity = opacity;
			if (opacity != OPACITY_CLEAR)
				opacitySet = true;
		}
	}

	public boolean isOpacitySet() {
		return opacitySet;
	}

	public void setOpacitySet(boolean opacitySet) {
		this.opacitySet = opacitySet;
	}

	public float getBlur() {
		return blur;
	}

	public void setBlur(float blur) {
		if (Math.abs(this.blur - blur) >= 0.01f) {
			this.blur = blur;
			if (blur != BLUR_CLEAR)
				blurSet = true;
		}
	}

	public boolean isBlurSet() {
		return blurSet;
	}

	public void setBlurSet(boolean blurSet) {
		this.blurSet = blurSet;
	}

	public float getScaleX() {
		return scaleX;
	}

	/**
	 * Operands are in reverse order from setLineHeight, but Math.abs makes the test the same.
	 */
	public void setScaleX(float scaleX) {
		if (Math.abs(scaleX - this.scaleX) >= 0.01f) {
			this.scaleX = scaleX;
			if (scaleX != SCALE_X_CLEAR)
				scaleXSet = true;
		}
	}

	public boolean isScaleXSet() {
		return scaleXSet;
	}

	public void setScaleXSet(boolean scaleXSet) {
		this.scaleXSet = scaleXSet;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		if (Math.abs(scaleY - this.scaleY) >= 0.01f) {
			this.scaleY = scaleY;
			if (scaleY != SCALE_Y_CLEAR)
				scaleYSet = true;
		}
	}

	public boolean isScaleYSet() {
		return scaleYSet;
	}

	public void setScaleYSet(boolean scaleYSet) {
		this.scaleYSet = scaleYSet;
	}

	public int getTint() {
		return tint;
	}

	public void setTint(int tint) {
		if (tint != this.tint) {
			this.tint = tint;
			if (tint != TINT_CLEAR)
				tintSet = true;
		}
	}

	public boolean isTintSet() {
		return tintSet;
	}

	public void setTintSet(boolean tintSet) {
		this.tintSet = tintSet;
	}

	public int getShade() {
		return shade;
	}

	public void setShade(int shade) {
		if (shade != this.shade) {
			this.shade = shade;
			if (shade != SHADE_CLEAR)
				shadeSet = true;
		}
	}

	public boolean isShadeSet() {
		return shadeSet;
	}

	public void setShadeSet(boolean shadeSet) {
		this.shadeSet = shadeSet;
	}

	public byte getMode() {
		return mode;
	}

	/**
	 * Same byte-versus-int comparison as setStyle; a byte -1 is treated as cleared.
	 */
	public void setMode(byte mode) {
		if (this.mode != mode) {
			this.mode = mode;
			if (mode != MODE_CLEAR)
				modeSet = true;
		}
	}

	public boolean isModeSet() {
		return modeSet;
	}

	public void setModeSet(boolean modeSet) {
		this.modeSet = modeSet;
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		if (this.thickness != thickness) {
			this.thickness = thickness;
			if (thickness != THICKNESS_CLEAR)
				thicknessSet = true;
		}
	}

	public boolean isThicknessSet() {
		return thicknessSet;
	}

	public void setThicknessSet(boolean thicknessSet) {
		this.thicknessSet = thicknessSet;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * String.equals compares contents, so an equal but distinct string is not a change; null
	 * clears without raising labelSet.
	 */
	public void setLabel(String label) {
		if ((this.label == null && label != null)
				|| (this.label != null && label == null)
				|| (label != null && !label.equals(this.label))) {
			this.label = label;
			if (label != null)
				labelSet = true;
		}
	}

	public boolean isLabelSet() {
		return labelSet;
	}

	public void setLabelSet(boolean labelSet) {
		this.labelSet = labelSet;
	}

	public int getZOrder() {
		return zOrder;
	}

	public void setZOrder(int zOrder) {
		if (zOrder != this.zOrder) {
			this.zOrder = zOrder;
			if (zOrder != Z_ORDER_CLEAR)
				zOrderSet = true;
		}
	}

	public boolean isZOrderSet() {
		return zOrderSet;
	}

	public void setZOrderSet(boolean zOrderSet) {
		this.zOrderSet = zOrderSet;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color color) {
		if ((this.borderColor != null && color == null)
				|| (this.borderColor == null && color != null)
				|| (color != null && !color.equals(this.borderColor))) {
			borderColor = color;
			if (color != null)
				borderColorSet = true;
		}
	}

	public boolean isBorderColorSet() {
		return borderColorSet;
	}

	public void setBorderColorSet(boolean borderColorSet) {
		this.borderColorSet = borderColorSet;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public ColorScheme getStrokeImage() {
		return strokeImage;
	}

	/**
	 * Width and image are checked independently. The width part uses STROKE_CLEAR as sentinel; the
	 * image part has no sentinel test, so any detected change of image raises strokeSet, while a
	 * null image on both sides changes nothing.
	 */
	public void setStrokeWidthAndImage(int width, ColorScheme image) {
		if (width != strokeWidth) {
			strokeWidth = width;
			if (width != STROKE_CLEAR)
				strokeSet = true;
		}
		if ((strokeImage == null && image != null)
				|| (strokeImage != null && !strokeImage.equals(image))) {
			strokeImage = image;
			strokeSet = true;
		}
	}

	public boolean isStrokeSet() {
		return strokeSet;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color color) {
		if ((fillColor != null && color == null)
				|| (fillColor == null && color != null)
				|| (color != null && !color.equals(fillColor))) {
			fillColor = color;
			if (color != null)
				fillColorSet = true;
		}
	}

	public boolean isFillColorSet() {
		return fillColorSet;
	}

	public void setFillColorSet(boolean fillColorSet) {
		this.fillColorSet = fillColorSet;
	}

	public int getFillIndex() {
		return fillIndex;
	}

	public ColorScheme getFillImage() {
		return fillImage;
	}

	/**
	 * Same scheme as setStrokeWidthAndImage with FILL_CLEAR as the index sentinel; it raises
	 * fillImageSet, which is separate from fillColorSet.
	 */
	public void setFillIndexAndImage(int index, ColorScheme image) {
		if (index != fillIndex) {
			fillIndex = index;
			if (index != FILL_CLEAR)
				fillImageSet = true;
		}
		if ((fillImage == null && image != null)
				|| (fillImage != null && !fillImage.equals(image))) {
			fillImage = image;
			fillImageSet = true;
		}
	}

	public boolean isFillImageSet() {
		return fillImageSet;
	}

	public int getPadding() {
		return padding;
	}

	/**
	 * Same pattern with PADDING_CLEAR (-1); the field starts at -2 on a plain instance, so
	 * setPadding(-1) there changes the value without raising the flag.
	 */
	public void setPadding(int x) {
		if (padding != x) {
			padding = x;
			if (x != PADDING_CLEAR)
				paddingSet = true;
		}
	}

	public boolean isPaddingSet() {
		return paddingSet;
	}

	public void setPaddingSet(boolean paddingSet) {
		this.paddingSet = paddingSet;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color color) {
		if ((background != null && color == null)
				|| (background == null && color != null)
				|| (color != null && !color.equals(background))) {
			background = color;
			if (color != null)
				backgroundSet = true;
		}
	}

	public boolean isBackgroundSet() {
		return backgroundSet;
	}

	public void setBackgroundSet(boolean backgroundSet) {
		this.backgroundSet = backgroundSet;
	}

	public int getShadowIndex() {
		return shadowIndex;
	}

	public ColorScheme getShadowImage() {
		return shadowImage;
	}

	/**
	 * Checks the index against FILL_CLEAR; FILL_CLEAR and SHADOW_CLEAR are both -1, which is also
	 * what diffAgainst passes when it clears the pair.
	 */
	public void setShadowIndexAndImage(int index, ColorScheme image) {
		if (index != shadowIndex) {
			shadowIndex = index;
			if (index != FILL_CLEAR)
				shadowSet = true;
		}
		if ((shadowImage == null && image != null)
				|| (shadowImage != null && !shadowImage.equals(image))) {
			shadowImage = image;
			shadowSet = true;
		}
	}

	public boolean isShadowSet() {
		return shadowSet;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		if (minWidth != this.minWidth) {
			this.minWidth = minWidth;
			if (minWidth != WIDTH_CLEAR)
				minWidthSet = true;
		}
	}

	public boolean isMinWidthSet() {
		return minWidthSet;
	}

	public void setMinWidthSet(boolean minWidthSet) {
		this.minWidthSet = minWidthSet;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		if (this.maxWidth != maxWidth) {
			this.maxWidth = maxWidth;
			if (maxWidth != WIDTH_CLEAR)
				maxWidthSet = true;
		}
	}

	public boolean isMaxWidthSet() {
		return maxWidthSet;
	}

	public void setMaxWidthSet(boolean maxWidthSet) {
		this.maxWidthSet = maxWidthSet;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(int minHeight) {
		if (this.minHeight != minHeight) {
			this.minHeight = minHeight;
			if (minHeight != HEIGHT_CLEAR)
				minHeightSet = true;
		}
	}

	public boolean isMinHeightSet() {
		return minHeightSet;
	}

	public void setMinHeightSet(boolean minHeightSet) {
		this.minHeightSet = minHeightSet;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		if (Math.abs(this.ratio - ratio) >= 0.01f) {
			this.ratio = ratio;
			if (ratio != RATIO_CLEAR)
				ratioSet = true;
		}
	}

	public boolean isRatioSet() {
		return ratioSet;
	}

	public void setRatioSet(boolean ratioSet) {
		this.ratioSet = ratioSet;
	}

	public Color[] getPalette() {
		return palette;
	}

	public int[] getPaletteIndices() {
		return paletteIndices;
	}

	public ColorScheme[] getPaletteImages() {
		return paletteImages;
	}

	public void setPalette(Color[] palette) {
		if ((this.palette != null && palette == null)
				|| (this.palette == null && palette != null)
				|| (palette != null && !palette.equals(this.palette))) {
			this.palette = palette;
			if (palette != null)
				paletteSet = true;
		}
	}

	public void setPaletteIndicesAndImages(int[] indices,
			ColorScheme[] images) {
		if ((paletteIndices != null && indices == null)
				|| (paletteIndices == null && indices != null)
				|| (paletteIndices != null && !paletteIndices.equals(indices))) {
			paletteIndices = indices;
			if (indices != null)
				paletteSet = true;
		}
		if ((paletteImages != null && images == null)
				|| (paletteImages == null && images != null)
				|| (paletteImages != null && !paletteImages.equals(images))) {
			paletteImages = images;
			paletteSet = true;
		}
	}

	public boolean isPaletteSet() {
		return paletteSet;
	}

	public void setPaletteSet(boolean paletteSet) {
		this.paletteSet = paletteSet;
	}

	public float[] getPositions() {
		return positions;
	}

	public void setPositions(float[] positions) {
		if ((this.positions != null && positions == null)
				|| (this.positions == null && positions != null)
				|| (positions != null && !positions.equals(this.positions))) {
			this.positions = positions;
			if (positions != null)
				positionsSet = true;
		}
	}

	public boolean isPositionsSet() {
		return positionsSet;
	}

	public void setPositionsSet(boolean positionsSet) {
		this.positionsSet = positionsSet;
	}

	public float[] getTangents() {
		return tangents;
	}

	public void setTangents(float[] tangents) {
		if ((this.tangents != null && tangents == null)
				|| (this.tangents == null && tangents != null)
				|| (tangents != null && !tangents.equals(this.tangents))) {
			this.tangents = tangents;
			if (tangents != null)
				tangentsSet = true;
		}
	}

	public boolean isTangentsSet() {
		return tangentsSet;
	}

	public void setTangentsSet(boolean tangentsSet) {
		this.tangentsSet = tangentsSet;
	}

	public float[] getCurve() {
		return curve;
	}

	public void setCurve(float[] curve) {
		if ((this.curve != null && curve == null)
				|| (this.curve == null && curve != null)
				|| (curve != null && !curve.equals(this.curve))) {
			this.curve = curve;
			if (curve != null)
				curveSet = true;
		}
	}

	public boolean isCurveSet() {
		return curveSet;
	}

	public void setCurveSet(boolean curveSet) {
		this.curveSet = curveSet;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public float getGamma() {
		return gamma;
	}

	/**
	 * A non-sentinel gamma also switches gammaDefault to GAMMA_OFF; storing GAMMA_CLEAR leaves
	 * gammaDefault unchanged, so code that clears gamma sets gammaDefault itself, as diffAgainst
	 * does.
	 */
	public void setGamma(float gamma) {
		if (Math.abs(gamma - this.gamma) >= 0.01f) {
			this.gamma = gamma;
			if (gamma != GAMMA_CLEAR) {
				gammaSet = true;
				gammaDefault = GAMMA_OFF;
			}
		}
	}

	public void setGammaDefault(boolean gammaDefault) {
		this.gammaDefault = gammaDefault;
	}

	public boolean isGammaDefault() {
		return gammaDefault;
	}

	public boolean isGammaSet() {
		return gammaSet;
	}

	public void setGammaSet(boolean gammaSet) {
		this.gammaSet = gammaSet;
	}

	public int getColumns() {
		return columns;
	}

	/**
	 * Unlike most setters there is no change test: the value is written on every call and any
	 * non-sentinel value raises columnsSet, even one equal to the current value. With columns 3,
	 * setColumns(3) raises the flag.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
		if (columns != COL_ROW_DEPTH_FRAME_CLEAR)
			columnsSet = true;
	}

	public boolean isColumnsSet() {
		return columnsSet;
	}

	public void setColumnsSet(boolean columnsSet) {
		this.columnsSet = columnsSet;
	}

	public int getRows() {
		return rows;
	}

	/**
	 * In contrast to setColumns, rowsSet is raised only when the value actually changes.
	 */
	public void setRows(int rows) {
		if (rows != this.rows) {
			this.rows = rows;
			if (rows != COL_ROW_DEPTH_FRAME_CLEAR)
				rowsSet = true;
		}
	}

	public boolean isRowsSet() {
		return rowsSet;
	}

	public void setRowsSet(boolean rowsSet) {
		this.rowsSet = rowsSet;
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * Writes on every call, like setColumns, so an unchanged non-sentinel depth still raises
	 * depthSet.
	 */
	public void setDepth(int depth) {
		this.depth = depth;
		if (depth != COL_ROW_DEPTH_FRAME_CLEAR)
			depthSet = true;
	}

	public boolean isDepthSet() {
		return depthSet;
	}

	public void setDepthSet(boolean depthSet) {
		this.depthSet = depthSet;
	}

	public int getFrames() {
		return frames;
	}

	/**
	 * Writes on every call, like setColumns and setDepth.
	 */
	public void setFrames(int frames) {
		this.frames = frames;
		if (frames != COL_ROW_DEPTH_FRAME_CLEAR)
			framesSet = true;
	}

	public boolean isFramesSet() {
		return framesSet;
	}

	public void setFramesSet(boolean framesSet) {
		this.framesSet = framesSet;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		if (layer != this.layer) {
			this.layer = layer;
			if (layer != LAYER_CLEAR)
				layerSet = true;
		}
	}

	public boolean isLayerSet() {
		return layerSet;
	}

	public void setLayerSet(boolean layerSet) {
		this.layerSet = layerSet;
	}

	public Color getHighlight() {
		return highlight;
	}

	public void setHighlight(Color color) {
		if ((this.highlight != null && color == null)
				|| (this.highlight == null && color != null)
				|| (color != null && !color.equals(highlight))) {
			highlight = color;
			if (color != null)
				highlightSet = true;
		}
	}

	public boolean isHighlightSet() {
		return highlightSet;
	}

	public void setHighlightSet(boolean highlightSet) {
		this.highlightSet = highlightSet;
	}

	public int getOutlineIndex() {
		return outlineIndex;
	}

	public ColorScheme getOutlineImage() {
		return outlineImage;
	}

	/**
	 * The index test uses FILL_CLEAR, equal to OUTLINE_CLEAR at -1; an image change raises
	 * outlineSet without a sentinel test.
	 */
	public void setOutlineIndexAndImage(int index, ColorScheme image) {
		if (index != outlineIndex) {
			outlineIndex = index;
			if (index != FILL_CLEAR)
				outlineSet = true;
		}
		if ((outlineImage == null && image != null)
				|| (outlineImage != null && !outlineImage.equals(image))) {
			outlineImage = image;
			outlineSet = true;
		}
	}

	public boolean isOutlineSet() {
		return outlineSet;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		if (Math.abs(radius - this.radius) >= 0.01f) {
			this.radius = radius;
			if (radius != RADIUS_CLEAR)
				radiusSet = true;
		}
	}

	public boolean isRadiusSet() {
		return radiusSet;
	}

	public void setRadiusSet(boolean radiusSet) {
		this.radiusSet = radiusSet;
	}

	public float getInnerRadius() {
		return innerRadius;
	}

	/**
	 * The inner radius uses the same RADIUS_CLEAR sentinel as the outer radius.
	 */
	public void setInnerRadius(float innerRadius) {
		if (Math.abs(innerRadius - this.innerRadius) >= 0.01f) {
			this.innerRadius = innerRadius;
			if (innerRadius != RADIUS_CLEAR)
				innerRadiusSet = true;
		}
	}

	public boolean isInnerRadiusSet() {
		return innerRadiusSet;
	}

	public void setInnerRadiusSet(boolean innerRadiusSet) {
		this.innerRadiusSet = innerRadiusSet;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(float startAngle) {
		if (Math.abs(startAngle - this.startAngle) >= 0.01f) {
			this.startAngle = startAngle;
			if (startAngle != ANGLE_CLEAR)
				startAngleSet = true;
		}
	}

	public boolean isStartAngleSet() {
		return startAngleSet;
	}

	public void setStartAngleSet(boolean startAngleSet) {
		this.startAngleSet = startAngleSet;
	}

	public float getEndAngle() {
		return endAngle;
	}

	/**
	 * The end angle has its own sentinel ANGLE2_CLEAR, which is -1.0f like ANGLE_CLEAR.
	 */
	public void setEndAngle(float endAngle) {
		if (Math.abs(endAngle - this.endAngle) >= 0.01f) {
			this.endAngle = endAngle;
			if (endAngle != ANGLE2_CLEAR)
				endAngleSet = true;
		}
	}

	public boolean isEndAngleSet() {
		return endAngleSet;
	}

	public void setEndAngleSet(boolean endAngleSet) {
		this.endAngleSet = endAngleSet;
	}

	public float getSpread() {
		return spread;
	}

	public void setSpread(float spread) {
		if (Math.abs(spread - this.spread) >= 0.01f) {
			this.spread = spread;
			if (spread != SPREAD_CLEAR)
				spreadSet = true;
		}
	}

	public boolean isSpreadSet() {
		return spreadSet;
	}

	public void setSpreadSet(boolean spreadSet) {
		this.spreadSet = spreadSet;
	}

	public float getKerning() {
		return kerning;
	}

	public void setKerning(float kerning) {
		if (Math.abs(kerning - this.kerning) >= 0.01f) {
			this.kerning = kerning;
			if (kerning != KERNING_CLEAR)
				kerningSet = true;
		}
	}

	public boolean isKerningSet() {
		return kerningSet;
	}

	public void setKerningSet(boolean kerningSet) {
		this.kerningSet = kerningSet;
	}

	public float getTracking() {
		return tracking;
	}

	public void setTracking(float tracking) {
		if (Math.abs(tracking - this.tracking) >= 0.01f) {
			this.tracking = tracking;
			if (tracking != TRACKING_CLEAR)
				trackingSet = true;
		}
	}

	public boolean isTrackingSet() {
		return trackingSet;
	}

	public void setTrackingSet(boolean trackingSet) {
		this.trackingSet = trackingSet;
	}

	public float getLeading() {
		return leading;
	}

	/**
	 * The sentinel tested is TRACKING_CLEAR, -1.0f, as for tracking.
	 */
	public void setLeading(float leading) {
		if (Math.abs(leading - this.leading) >= 0.01f) {
			this.leading = leading;
			if (leading != TRACKING_CLEAR)
				leadingSet = true;
		}
	}

	public boolean isLeadingSet() {
		return leadingSet;
	}

	public void setLeadingSet(boolean leadingSet) {
		this.leadingSet = leadingSet;
	}

	public float getOffsetX() {
		return offsetX;
	}

	/**
	 * The sentinel tested is POLY_CLEAR, -1.0f.
	 */
	public void setOffsetX(float offsetX) {
		if (Math.abs(offsetX - this.offsetX) >= 0.01f) {
			this.offsetX = offsetX;
			if (offsetX != POLY_CLEAR)
				offsetXSet = true;
		}
	}

	public boolean isOffsetXSet() {
		return offsetXSet;
	}

	public void setOffsetXSet(boolean offsetXSet) {
		this.offsetXSet = offsetXSet;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		if (priority != this.priority) {
			this.priority = priority;
			if (priority != MODIFIER_CLEAR)
				prioritySet = true;
		}
	}

	public boolean isPrioritySet() {
		return prioritySet;
	}

	public void setPrioritySet(boolean prioritySet) {
		this.prioritySet = prioritySet;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * WEIGHT_CLEAR is -2, so setWeight(-1) is a real value that raises weightSet.
	 */
	public void setWeight(int weight) {
		if (weight != this.weight) {
			this.weight = weight;
			if (weight != WEIGHT_CLEAR)
				weightSet = true;
		}
	}

	public boolean isWeightSet() {
		return weightSet;
	}

	public void setWeightSet(boolean weightSet) {
		this.weightSet = weightSet;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Count uses GAP_CLEAR (-1) as its sentinel.
	 */
	public void setCount(int count) {
		if (count != this.count) {
			this.count = count;
			if (count != GAP_CLEAR)
				countSet = true;
		}
	}

	public boolean isCountSet() {
		return countSet;
	}

	public void setCountSet(boolean countSet) {
		this.countSet = countSet;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		if (Math.abs(distance - this.distance) >= 0.01f) {
			this.distance = distance;
			if (distance != DISTANCE_CLEAR)
				distanceSet = true;
		}
	}

	public boolean isDistanceSet() {
		return distanceSet;
	}

	public void setDistanceSet(boolean distanceSet) {
		this.distanceSet = distanceSet;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		if (Math.abs(density - this.density) >= 0.01f) {
			this.density = density;
			if (density != DENSITY_CLEAR)
				densitySet = true;
		}
	}

	public boolean isDensitySet() {
		return densitySet;
	}

	public void setDensitySet(boolean densitySet) {
		this.densitySet = densitySet;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		if (Math.abs(speed - this.speed) >= 0.01f) {
			this.speed = speed;
			if (speed != SPEED_CLEAR)
				speedSet = true;
		}
	}

	public boolean isSpeedSet() {
		return speedSet;
	}

	public void setSpeedSet(boolean speedSet) {
		this.speedSet = speedSet;
	}

	public int getRepeat() {
		return repeat;
	}

	/**
	 * REPEAT_CLEAR is -2; -1 is stored as a set value.
	 */
	public void setRepeat(int repeat) {
		if (repeat != this.repeat) {
			this.repeat = repeat;
			if (repeat != REPEAT_CLEAR)
				repeatSet = true;
		}
	}

	public boolean isRepeatSet() {
		return repeatSet;
	}

	public void setRepeatSet(boolean repeatSet) {
		this.repeatSet = repeatSet;
	}

	public float getSaturation() {
		return saturation;
	}

	public void setSaturation(float saturation) {
		if (Math.abs(saturation - this.saturation) >= 0.01f) {
			this.saturation = saturation;
			if (saturation != SATURATION_CLEAR)
				saturationSet = true;
		}
	}

	public boolean isSaturationSet() {
		return saturationSet;
	}

	public void setSaturationSet(boolean saturationSet) {
		this.saturationSet = saturationSet;
	}

	public Color getGlowColor() {
		return glowColor;
	}

	public void setGlowColor(Color color) {
		if ((glowColor != null && color == null)
				|| (glowColor == null && color != null)
				|| (color != null && !color.equals(glowColor))) {
			glowColor = color;
			if (color != null)
				glowColorSet = true;
		}
	}

	public boolean isGlowColorSet() {
		return glowColorSet;
	}

	public void setGlowColorSet(boolean glowColorSet) {
		this.glowColorSet = glowColorSet;
	}

	public int getGlowIndex() {
		return glowIndex;
	}

	public ColorScheme getGlowImage() {
		return glowImage;
	}

	/**
	 * The index test uses FILL_CLEAR, the same -1 as GLOW_CLEAR.
	 */
	public void setGlowIndexAndImage(int index, ColorScheme image) {
		if (index != glowIndex) {
			glowIndex = index;
			if (index != FILL_CLEAR)
				glowSet = true;
		}
		if ((glowImage == null && image != null)
				|| (glowImage != null && !glowImage.equals(image))) {
			glowImage = image;
			glowSet = true;
		}
	}

	public boolean isGlowSet() {
		return glowSet;
	}

	public int getAnchor() {
		return anchor;
	}

	/**
	 * Anchor shares MODIFIER_CLEAR (-1) with priority.
	 */
	public void setAnchor(int anchor) {
		if (anchor != this.anchor) {
			this.anchor = anchor;
			if (anchor != MODIFIER_CLEAR)
				anchorSet = true;
		}
	}

	public boolean isAnchorSet() {
		return anchorSet;
	}

	public void setAnchorSet(boolean anchorSet) {
		this.anchorSet = anchorSet;
	}

	/*
	 * Clears every attribute whose value differs from the given attributes,
	 * then resets all change flags.
	 */
	public void diffAgainst(StyleAttributes diff) {
		// A revision mismatch stores -2, which setRevision treats as cleared and so does not raise
		// revisionChanged. Most attributes below follow one rule: if this side holds a
		// non-sentinel value that differs from the other's, it goes back to its sentinel; equal
		// values and sentinels are left alone.
		if (getRevision() != diff.getRevision())
			setRevision(-2);

		// Spacing is compared first because its resulting value picks the case below: 1 compares
		// color, level/font and line height, 2 compares size, angle and the gradient arrays, 3 the
		// transform values, 4 z-order, border and fill. If spacing ends up -1 or any other value,
		// no case runs; for example 2 against 3 becomes -1 and skips all four groups.
		int x = getSpacing();
		int x2 = diff.getSpacing();
		if (x != SPACING_CLEAR && x != x2)
			setSpacing(SPACING_CLEAR);
		switch (getSpacing()) {
		case 1:
			Color c = getColor();
			Color c2 = diff.getColor();
			// A differing color clears the color and raises fontSet through setFontSet.
			if (c != null) {
				if (!c.equals(c2)) {
					setColor(null);
					setFontSet(true);
				}
			} else if (c == null && c2 != null) {
				setColor(null);
				setFontSet(true);
			}

			// Level and font are compared together, and a difference in either clears both through
			// setLevelAndFont(LEVEL_CLEAR, null) and raises fontSet.
			if (getLevel() != diff.getLevel()
					|| (getFont() == null && diff.getFont() != null)
					|| (getFont() != null && !getFont().equals(diff.getFont()))) {
				setLevelAndFont(LEVEL_CLEAR, null);
				setFontSet(true);
			}

			float f = getLineHeight();
			// The comparison here is exact, not the 0.01 tolerance the setters use: 1.5 against
			// 1.505 is cleared even though setLineHeight would treat them as equal.
			if (f != LINE_CLEAR && f != diff.getLineHeight())
				setLineHeight(LINE_CLEAR);
			break;
		case 2:
			int x3 = getWidth();
			if (x3 != (int) WIDTH_CLEAR && x3 != diff.getWidth())
				setWidth((int) WIDTH_CLEAR);

			x3 = getHeight();
			// getHeight() returns an int, widened to float for the test against HEIGHT_CLEAR.
			if (x3 != HEIGHT_CLEAR && x3 != diff.getHeight())
				setHeight((int) HEIGHT_CLEAR);

			f = getAngle();
			if (f != ANGLE_CLEAR && f != diff.getAngle())
				setAngle(ANGLE_CLEAR);

			// b2 collects whether any array in this group differed. The helper methods compare
			// contents element by element, unlike the identity test inside the setters, so equal
			// copies count as equal here.
			boolean b2 = false;
			if (!floatArraysEqual(getMargins(), diff.getMargins())) {
				setMargins(null);
				b2 = true;
			}

			if (!colorsEqual(getColors(), diff.getColors())) {
				setColors(null);
				b2 = true;
			}
			// Stops and images are compared as one unit and cleared together.
			if (!indicesAndImagesEqual(getStops(), getImages(), diff.getStops(),
					diff.getImages())) {
				setStopsAndImages(null, null);
				b2 = true;
			}
			if (!floatArraysEqual(getOffsets(), diff.getOffsets())) {
				setOffsets(null);
				b2 = true;
			}
			if (!floatArraysEqual(getWeights(), diff.getWeights())) {
				setWeights(null);
				b2 = true;
			}

			// Writes the result into locked, replacing any earlier value: false when every array
			// in the group matched.
			setLocked(b2);
			break;
		case 3:
			// Each value in this group is tested against its own sentinel; rotation's is -2, so a
			// differing rotation of -1 is cleared to -2.
			x3 = getRotation();
			x2 = diff.getRotation();
			if (x3 != ROTATION_CLEAR && x3 != x2)
				setRotation(ROTATION_CLEAR);

			x3 = getTint();
			x2 = diff.getTint();
			if (x3 != TINT_CLEAR && x3 != x2)
				setTint(TINT_CLEAR);

			x3 = getShade();
			x2 = diff.getShade();
			if (x3 != SHADE_CLEAR && x3 != x2)
				setShade(SHADE_CLEAR);

			f = getOpacity();
			float f2 = diff.getOpacity();
			if (f != OPACITY_CLEAR && f != f2)
				setOpacity(OPACITY_CLEAR);

			f = getBlur();
			f2 = diff.getBlur();
			if (f != BLUR_CLEAR && f != f2)
				setBlur(BLUR_CLEAR);

			f = getScaleX();
			f2 = diff.getScaleX();
			if (f != SCALE_X_CLEAR && f != f2)
				setScaleX(SCALE_X_CLEAR);

			f = getScaleY();
			f2 = diff.getScaleY();
			if (f != SCALE_Y_CLEAR && f != f2)
				setScaleY(SCALE_Y_CLEAR);

			byte n = getMode();
			// The byte mode is widened for both comparisons; the cast back to byte gives -1.
			if (n != MODE_CLEAR && n != diff.getMode())
				setMode((byte) MODE_CLEAR);

			x3 = getThickness();
			if (x3 != THICKNESS_CLEAR && x3 != diff.getThickness())
				setThickness(THICKNESS_CLEAR);

			// Labels compare by contents through String.equals.
			String s = getLabel();
			String s2 = diff.getLabel();
			if (s != null && !s.equals(s2))
				setLabel(null);
			else if (s == null && s2 != null)
				setLabel(null);
			break;
		case 4:
			x3 = getZOrder();
			if (x3 != Z_ORDER_CLEAR && x3 != diff.getZOrder())
				setZOrder(Z_ORDER_CLEAR);

			c = getBorderColor();
			c2 = diff.getBorderColor();
			if (c != null && !c.equals(c2))
				setBorderColor(null);
			else if (c == null && c2 != null)
				setBorderColor(null);

			// Stroke width and image are treated as a pair: a different width or image clears
			// both. The width is not tested against STROKE_CLEAR first, so width -1 on this side
			// and 2 on the other still leads to the clearing call.
			x3 = getStrokeWidth();
			x2 = diff.getStrokeWidth();
			ColorScheme i = getStrokeImage();
			ColorScheme i2 = diff.getStrokeImage();
			if (x3 != x2 || (i == null && i2 != null)
					|| (i != null && !i.equals(i2)))
				setStrokeWidthAndImage(STROKE_CLEAR, null);

			c = getFillColor();
			c2 = diff.getFillColor();
			if (c != null && !c.equals(c2))
				setFillColor(null);
			else if (c == null && c2 != null)
				setFillColor(null);

			// Fill index and image form a pair in the same way as stroke width and image.
			x3 = getFillIndex();
			x2 = diff.getFillIndex();
			i = getFillImage();
			i2 = diff.getFillImage();
			if (x3 != x2 || (i == null && i2 != null)
					|| (i != null && !i.equals(i2)))
				setFillIndexAndImage(FILL_CLEAR, null);
			break;
		}

		// Layer is compared and possibly cleared before it is used as a gate. The block below runs
		// for every layer except 0, so a layer just cleared to -1 still compares highlight,
		// outline, radii, angles, spread and priority; a layer of 0 matching the other side skips
		// them.
		x = getLayer();
		if (x != LAYER_CLEAR && x != diff.getLayer())
			setLayer(LAYER_CLEAR);
		if (getLayer() != 0) {
			Color c = getHighlight();
			Color c2 = diff.getHighlight();
			if (c != null && !c.equals(c2))
				setHighlight(null);
			else if (c == null && c2 != null)
				setHighlight(null);

			// Outline index and image form a pair: a difference in either clears both.
			int x3 = getOutlineIndex();
			x2 = diff.getOutlineIndex();
			ColorScheme i = getOutlineImage();
			ColorScheme i2 = diff.getOutlineImage();
			if (x3 != x2 || (i == null && i2 != null)
					|| (i != null && !i.equals(i2)))
				setOutlineIndexAndImage(OUTLINE_CLEAR, null);

			float f = getRadius();
			if (f != RADIUS_CLEAR && f != diff.getRadius())
				setRadius(RADIUS_CLEAR);

			f = getInnerRadius();
			if (f != RADIUS_CLEAR && f != diff.getInnerRadius())
				setInnerRadius(RADIUS_CLEAR);

			f = getStartAngle();
			if (f != ANGLE_CLEAR && f != diff.getStartAngle())
				setStartAngle(ANGLE_CLEAR);

			f = getEndAngle();
			// Tested against ANGLE2_CLEAR and cleared with ANGLE_CLEAR; both are -1.0f, so the
			// stored value is the same either way.
			if (f != ANGLE2_CLEAR && f != diff.getEndAngle())
				setEndAngle(ANGLE_CLEAR);

			f = getSpread();
			if (f != SPREAD_CLEAR && f != diff.getSpread())
				setSpread(SPREAD_CLEAR);

			// Priority is an int held in the float f for this test; ints up to 2^24 in magnitude
			// convert to float exactly, so within that range the test matches an int comparison.
			f = getPriority();
			if (f != MODIFIER_CLEAR && f != diff.getPriority())
				setPriority(MODIFIER_CLEAR);
		}

		// Weight gates count, speed, distance and density the way layer gates its group: any
		// weight but 0, including the -2 sentinel, lets them be compared.
		x = getWeight();
		if (x != WEIGHT_CLEAR && x != diff.getWeight())
			setWeight(WEIGHT_CLEAR);
		if (getWeight() != 0) {
			// Count is an int compared through the float f, exact for values up to 2^24 in
			// magnitude.
			float f = getCount();
			if (f != GAP_CLEAR && f != diff.getCount())
				setCount(GAP_CLEAR);

			f = getSpeed();
			if (f != SPEED_CLEAR && f != diff.getSpeed())
				setSpeed(SPEED_CLEAR);

			f = getDistance();
			if (f != DISTANCE_CLEAR && f != diff.getDistance())
				setDistance(DISTANCE_CLEAR);

			f = getDensity();
			if (f != DENSITY_CLEAR && f != diff.getDensity())
				setDensity(DENSITY_CLEAR);
		}

		// Repeat gates saturation, glow and anchor; any repeat but 0 lets them be compared.
		x = getRepeat();
		if (x != REPEAT_CLEAR && x != diff.getRepeat())
			setRepeat(REPEAT_CLEAR);
		if (getRepeat() != 0) {
			float f = getSaturation();
			if (f != SATURATION_CLEAR && f != diff.getSaturation())
				setSaturation(SATURATION_CLEAR);

			Color c = getGlowColor();
			Color c2 = diff.getGlowColor();
			if (c != null && !c.equals(c2))
				setGlowColor(null);
			else if (c == null && c2 != null)
				setGlowColor(null);

			// Glow index and image are a pair cleared together with GLOW_CLEAR and null.
			int x3 = getGlowIndex();
			x2 = diff.getGlowIndex();
			ColorScheme i = getGlowImage();
			ColorScheme i2 = diff.getGlowImage();
			if (x3 != x2 || (i == null && i2 != null)
					|| (i != null && !i.equals(i2)))
				setGlowIndexAndImage(GLOW_CLEAR, null);

			// Anchor, like priority, is an int compared through the float f.
			f = getAnchor();
			if (f != MODIFIER_CLEAR && f != diff.getAnchor())
				setAnchor(MODIFIER_CLEAR);
		}

		// Padding is compared first; only a positive result enters the inner switch. Padding 1
		// compares background and shadow, any other positive padding compares max width, min
		// height, ratio and the curve and palette arrays. Padding -1 or 0 compares neither; for
		// example 3 against 3 stays 3 and takes the default branch.
		x = getPadding();
		if (x != PADDING_CLEAR && x != diff.getPadding())
			setPadding(PADDING_CLEAR);
		if (getPadding() > 0) {
			switch (getPadding()) {
			case 1:
				Color c = getBackground();
				Color c2 = diff.getBackground();
				if (c != null && !c.equals(c2))
					setBackground(null);
				else if (c == null && c2 != null)
					setBackground(null);

				// Shadow index and image are a pair cleared together.
				int x3 = getShadowIndex();
				x2 = diff.getShadowIndex();
				ColorScheme i = getShadowImage();
				ColorScheme i2 = diff.getShadowImage();
				if (x3 != x2 || (i == null && i2 != null)
						|| (i != null && !i.equals(i2)))
					setShadowIndexAndImage(SHADOW_CLEAR, null);
				break;
			default:
				x3 = getMaxWidth();
				if (x3 != WIDTH_CLEAR && x3 != diff.getMaxWidth())
					setMaxWidth((int) WIDTH_CLEAR);

				x3 = getMinHeight();
				if (x3 != HEIGHT_CLEAR && x3 != diff.getMinHeight())
					setMinHeight((int) HEIGHT_CLEAR);

				float f = getRatio();
				if (f != RATIO_CLEAR && f != diff.getRatio())
					setRatio(RATIO_CLEAR);

				// b2 collects whether any curve, palette or position and tangent array differed,
				// using the content-based helpers.
				boolean b2 = false;
				if (!floatArraysEqual(getCurve(), diff.getCurve())) {
					setCurve(null);
					b2 = true;
				}

				if (!colorsEqual(getPalette(), diff.getPalette())) {
					setPalette(null);
					b2 = true;
				}
				// Palette indices and images are compared as one unit, as stops and images are in
				// group 2.
				if (!indicesAndImagesEqual(getPaletteIndices(), getPaletteImages(),
						diff.getPaletteIndices(), diff.getPaletteImages())) {
					setPaletteIndicesAndImages(null, null);
					b2 = true;
				}
				if (!floatArraysEqual(getPositions(), diff.getPositions())) {
					setPositions(null);
					b2 = true;
				}
				if (!floatArraysEqual(getTangents(), diff.getTangents())) {
					setTangents(null);
					b2 = true;
				}

				// The result overwrites enabled: false when every array in this group matched.
				setEnabled(b2);
				break;
			}
		}

		// Clearing gamma through setGamma does not restore gammaDefault, so it is set back to
		// GAMMA_ON here.
		float f = getGamma();
		if (f != GAMMA_CLEAR && f != diff.getGamma()) {
			setGamma(GAMMA_CLEAR);
			setGammaDefault(GAMMA_ON);
		}
		// Unlike the other gates, this one needs gamma >= 0, so a gamma just cleared to -1 skips
		// the column, row, depth and frame comparisons, while gamma 0 still runs them.
		if (getGamma() >= 0) {
			int x3 = getColumns();
			if (x3 != COL_ROW_DEPTH_FRAME_CLEAR && x3 != diff.getColumns())
				setColumns(COL_ROW_DEPTH_FRAME_CLEAR);

			x3 = getRows();
			if (x3 != COL_ROW_DEPTH_FRAME_CLEAR && x3 != diff.getRows())
				setRows(COL_ROW_DEPTH_FRAME_CLEAR);

			x3 = getDepth();
			if (x3 != COL_ROW_DEPTH_FRAME_CLEAR && x3 != diff.getDepth())
				setDepth(COL_ROW_DEPTH_FRAME_CLEAR);

			x3 = getFrames();
			if (x3 != COL_ROW_DEPTH_FRAME_CLEAR && x3 != diff.getFrames())
				setFrames(COL_ROW_DEPTH_FRAME_CLEAR);
		}

		// Lowers every flag setAllSetFlags covers, including revisionChanged and any raised by the
		// calls above, so after the comparison the surviving non-sentinel values carry the result.
		setAllSetFlags(false);
	}

	/**
	 * Arrays match when both are null, or when they have the same length and each non-null entry
	 * of the first equals the entry at the same index of the second. A null entry in the first
	 * array matches anything: {null} against {RED} gives true, while {RED} against {null} gives
	 * false.
	 */
	public boolean colorsEqual(Color[] boo, Color[] bah) {
		if (boo == null && bah == null)
			return true;
		else if (boo == null || bah == null)
			return false;
		else if (boo.length != bah.length)
			return false;
		else {
			for (int i = 0, size = boo.length; i < size; i++)
				if (boo[i] != null && !boo[i].equals(bah[i]))
					return false;

			return true;
		}
	}

	/**
	 * Checks run in order: both index arrays null gives true without looking at the images; then a
	 * null image array on only one side gives false; then both index arrays must be non-null with
	 * equal length. Each position must match in index and, through imagesEqual, in image, with a
	 * missing image array read as null at every position. For example {0, 50} with null images
	 * against {0, 50} with null images is true.
	 */
	public boolean indicesAndImagesEqual(int[] boo, ColorScheme[] foo,
			int[] bah, ColorScheme[] bar) {
		if (boo == null && bah == null)
			return true;
		else if ((foo == null && bar != null) || (foo != null && bar == null))
			return false;
		else if (boo == null || bah == null)
			return false;
		else if (boo.length != bah.length)
			return false;
		else {
			for (int i = 0, size = boo.length; i < size; i++)
				if (boo[i] != bah[i]
						|| !imagesEqual(foo != null ? foo[i] : null,
								bar != null ? bar[i] : null))
					return false;

			return true;
		}
	}

	/**
	 * Null matches only null; otherwise the result is the first image's equals applied to the
	 * second.
	 */
	public boolean imagesEqual(ColorScheme boo, ColorScheme bah) {
		if ((boo == null && bah == null) || (boo != null && boo.equals(bah)))
			return true;
		else
			return false;
	}

	/**
	 * The element test uses float !=, so NaN never matches itself and 0.0f matches -0.0f; lengths
	 * must agree and null matches only null.
	 */
	public boolean floatArraysEqual(float[] boo, float[] bah) {
		if (boo == null && bah == null)
			return true;
		else if (boo == null || bah == null)
			return false;
		else if (boo.length != bah.length)
			return false;
		else {
			for (int i = 0, size = boo.length; i < size; i++)
				if (boo[i] != bah[i])
					return false;

			return true;
		}
	}

	/**
	 * Object.clone makes a shallow copy: arrays, colors and images are shared with the original,
	 * so changing an array's contents affects both. Object.clone throws CloneNotSupportedException
	 * only for classes that do not implement Cloneable, and this class does.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Only stored here and read through isValidated; no other method in this class reads or writes
	 * it.
	 */
	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	public boolean isValidated() {
		return validated;
	}

	public void setRevisionChanged(boolean revisionChanged) {
		this.revisionChanged = revisionChanged;
	}

	/**
	 * -2 is the sentinel: a change to -2, as reset() and diffAgainst make, leaves revisionChanged
	 * as it was, any other change raises it. For example from 0, setRevision(5) raises the flag,
	 * then setRevision(-2) stores -2 without lowering it.
	 */
	public void setRevision(int revision) {
		if (revision != this.revision) {
			this.revision = revision;
			if (revision != -2)
				this.revisionChanged = true;
		}
	}

	public int getRevision() {
		return revision;
	}

	/**
	 * True when any of the listed flags or revisionChanged is raised; the locked, enabled,
	 * validated and gammaDefault booleans play no part.
	 */
	public boolean hasChanges() {
		if (!spacingSet && !colorSet && !levelSet && !lineHeightSet
				&& !widthSet && !heightSet && !angleSet && !gradientSet
				&& !offsetsSet && !weightsSet && !marginsSet && !styleSet
				&& !rotationSet && !opacitySet && !blurSet && !scaleXSet
				&& !scaleYSet && !tintSet && !shadeSet && !modeSet
				&& !thicknessSet && !labelSet && !zOrderSet && !borderColorSet
				&& !strokeSet && !fillColorSet && !fillImageSet && !paddingSet
				&& !backgroundSet && !shadowSet && !minWidthSet
				&& !maxWidthSet && !minHeightSet && !ratioSet && !paletteSet
				&& !positionsSet && !tangentsSet && !curveSet && !gammaSet
				&& !columnsSet && !rowsSet && !depthSet && !framesSet
				&& !layerSet && !highlightSet && !outlineSet && !radiusSet
				&& !innerRadiusSet && !startAngleSet && !endAngleSet
				&& !spreadSet && !kerningSet && !trackingSet && !leadingSet
				&& !offsetXSet && !prioritySet && !weightSet && !countSet
				&& !distanceSet && !densitySet && !speedSet && !repeatSet
				&& !saturationSet && !glowColorSet && !glowSet && !anchorSet
				&& !revisionChanged)
			return false;
		else
			return true;
	}
}
