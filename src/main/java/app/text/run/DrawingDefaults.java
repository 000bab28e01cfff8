/*
 * Shared drawing constants, implicitly public static final as interface fields: translucent fills,
 * line colors, text sizes scaled by DlgUtility.POINT_TO_PIXEL, a 9-point label font with its
 * composite metrics, dash strokes, and fixed rotation and shear transforms.
 */
package app.text.run;

import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;

public interface DrawingDefaults {

	/**
	 * Alpha 135 of 255 lets roughly half of what lies underneath show through.
	 */
	Color shadowFill = new Color(192, 192, 192, 135);

	Color highlightFill = new Color(255, 255, 255, 135);

	Color grayLine = new Color(0x999999);

	Color accentColor = new Color(0x3d6cc0);

	Color frameColor = new Color(0xbcb9bc);

	/**
	 * Each size is a point value multiplied by POINT_TO_PIXEL, so it is already scaled when read.
	 */
	float titleSize = 18f * DlgUtility.POINT_TO_PIXEL;

	float subtitleSize = 14.3f * DlgUtility.POINT_TO_PIXEL;

	float bodySize = 12.3f * DlgUtility.POINT_TO_PIXEL;

	float headingSize = 18f * DlgUtility.POINT_TO_PIXEL;

	float captionSize = 9f * DlgUtility.POINT_TO_PIXEL;

	float footnoteSize = 12f * DlgUtility.POINT_TO_PIXEL;

	String fontFamily = UIConstants.FONT_NAME;

	Font labelFont = FontCache.getPointFont(fontFamily, Font.PLAIN, 9f);

	/**
	 * Initialized from labelFont in textual order, so labelFont must stay declared above it.
	 */
	CompositeFontMetrics baseFont = FontCache.getCompositeMetrics(labelFont);

	/**
	 * One-unit-wide line with butt caps, alternating 1 unit drawn and 1 unit skipped; the dotted
	 * stroke below uses 1 drawn and 3 skipped.
	 */
	BasicStroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { 1, 1 }, 0);

	BasicStroke dottedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
			new float[] { 1, 3 }, 0);

	/**
	 * AffineTransform is mutable and these instances are shared by every user, so changing one in
	 * place changes it everywhere; concatenate onto a copy instead.
	 */
	AffineTransform rotateRight = AffineTransform.getRotateInstance(Math.PI / 2);

	AffineTransform rotateLeft = AffineTransform.getRotateInstance(-Math.PI / 2);

	/**
	 * Shear with shy 0.3 maps (x, y) to (x, y + 0.3x), so (10, 0) goes to (10, 3).
	 */
	AffineTransform shearTransform = AffineTransform.getShearInstance(0, 0.3);

	AffineTransform rotateBack = AffineTransform.getRotateInstance(-Math.PI / 2);

	String indentSpaces = "     ";

	float pageWidth = 1584f * DlgUtility.POINT_TO_PIXEL;

	float pageHeight = 144f * DlgUtility.POINT_TO_PIXEL;
}
