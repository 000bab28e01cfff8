package app.docx.drawing;

import app.props.ColorScheme;

import java.awt.Color;

/**
 * The properties of one picture fill (blipFill) as BlipFillParser reads them: the relationship ids
 * of the picture and its layer, its source rectangle, its transparency and the picture effects
 * (colour change, grayscale, bi-level, duotone, brightness and contrast, sharpen, saturation and
 * colour temperature). Values that DrawingML writes in thousandths of a percent stay as written.
 */
public class JalsaLioLayoutData {
	/** rotWithShape of the blipFill: 1, 0, or -1 where it is not given. */
	public int rotWithShape = -1;
	/** The relationship id of the embedded picture (r:embed). */
	public String embedId;
	/** The relationship id of the linked picture (r:link). */
	public String linkId;
	/** The compression state (cstate). */
	public String compressionState;
	/** The relationship id of the image layer (imgLayer r:embed). */
	public String layerEmbedId;
	/** The transparency in percent, from alphaModFix. */
	public int transparency;
	/** The colour clrChange changes to. */
	public Color changeToColor;
	public boolean grayscale;
	/** lum bright and contrast, as written. */
	public String lumBright;
	public String lumContrast;
	/** The biLevel threshold, -1 where there is none. */
	public int biLevelThreshold = -1;
	/** imgEffect values, as written. */
	public String sharpenAmount;
	public String colorTemperature;
	public String saturation;
	public String effectBrightness;
	public String effectContrast;
	/** Which duotone colour is the preset one (0 or 1), -1 where none is. */
	public int duotonePreset = -1;
	public Color duotoneColor1;
	public Color duotoneColor2;
	public int duotoneColorId1 = -1;
	public int duotoneColorId2 = -1;
	public ColorScheme duotoneScheme1;
	public ColorScheme duotoneScheme2;
	/** The source rectangle (srcRect), in thousandths of a percent. */
	public int srcLeft;
	public int srcTop;
	public int srcRight;
	public int srcBottom;

	/** Sets every property back to its value before any fill was read. */
	public void clear() {
		rotWithShape = -1;
		transparency = 0;
		grayscale = false;
		biLevelThreshold = -1;
		duotonePreset = -1;
		duotoneColorId1 = -1;
		duotoneColorId2 = -1;
		srcLeft = 0;
		srcTop = 0;
		srcRight = 0;
		srcBottom = 0;
		dispose();
	}

	/** Lets go of the ids, texts, colours and schemes held. */
	public void dispose() {
		embedId = null;
		linkId = null;
		compressionState = null;
		layerEmbedId = null;
		changeToColor = null;
		lumBright = null;
		lumContrast = null;
		sharpenAmount = null;
		colorTemperature = null;
		saturation = null;
		effectBrightness = null;
		effectContrast = null;
		duotoneColor1 = null;
		duotoneColor2 = null;
		duotoneScheme1 = null;
		duotoneScheme2 = null;
	}
}
