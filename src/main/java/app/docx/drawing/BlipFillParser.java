/*
 * Reads a DrawingML blipFill, either from an Element tree or from a pull parser, into one reusable
 * JalsaLioLayoutData held in blipProps, then copies the collected values onto drawing output. The
 * two read entry points call initProps first, so values from an earlier fill are cleared. The
 * nested readers only set fields on that shared object, and the tree and stream variants fill the
 * same fields. Afterwards, applyEffects writes the duotone and luminance values into an AttrTable
 * attribute set, and applyFill writes effects, colour change, opacity and crop onto a
 * PictureObject. Both need a prior read or initProps, because blipProps is null until then.
 */
package app.docx.drawing;

import emo.doors.AttrTable;

import app.numfmt.NumberParser;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.format2.IntList;
import app.format2.PictureObject;
import app.props.ColorScheme;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.milato.Element;
import org.kxml2.io.XmlPullParser;

public class BlipFillParser {
	/**
	 * Supplies the strictNamespace flag and the shared colour parser. Every reader dereferences
	 * it, so it must not have been cleared by reset.
	 */
	private DrawingContext context;
	/**
	 * Created lazily and reused across fills. It is the only place parsed values are kept until
	 * applyEffects, applyFill or getProps reads them.
	 */
	private JalsaLioLayoutData blipProps;
	/**
	 * Colour substituted for a schemeClr of "phClr" inside a tree duotone. It keeps whatever the
	 * last readBlipFill set, so calling readBlip directly uses an earlier fill's value.
	 */
	private Color placeholderColor;

	public BlipFillParser(DrawingContext context) {
		this.context = context;
	}

	/**
	 * Reuses the existing object rather than allocating one per fill, and clears it so a field
	 * absent from this fill does not keep the previous fill's value.
	 */
	public void initProps() {
		if (blipProps == null)
			blipProps = new JalsaLioLayoutData();
		blipProps.clear();
	}

	/**
	 * Ignores null input and any element not named blipFill, leaving blipProps as it was. Only
	 * blip and srcRect children are handled, in document order, so a later one of each overwrites
	 * an earlier one.
	 */
	public void readBlipFill(Element blipFillElt, Color phClr, int zIndex) {
		if (blipFillElt == null || !"blipFill".equals(blipFillElt.getName()))
			return;

		initProps();

		// A missing or unparsable rotWithShape becomes -1, which distinguishes "not given" from 0
		// and 1.
		blipProps.rotWithShape = NumberParser.parseInt(blipFillElt.attributeValue("rotWithShape"), -1);
		placeholderColor = phClr;

		List list = blipFillElt.content();
		if (list == null)
			return;

		for (Object o : list) {
			if (o == null || !(o instanceof Element))
				continue;

			Element elt = (Element) o;
			String eltName = elt.getName();

			if ("blip".equals(eltName))
				readBlip(elt);
			else if ("srcRect".equals(eltName))
				readSrcRect(elt);
		}
	}

	/**
	 * Expects the parser to be positioned on the blipFill start tag. It consumes events up to and
	 * including the matching end tag, so the caller resumes after the element.
	 */
	public void readBlipFillStream(XmlPullParser parser, Color phClr, int zIndex, boolean useBridge) throws Exception {
		initProps();

		blipProps.rotWithShape = NumberParser.parseInt(parser.getAttributeValue("rotWithShape"), -1);
		placeholderColor = phClr;

		// event 3 is an end tag, event 2 a start tag
		while (!(parser.next() == 3 && parser.equalsName("blipFill"))) {
			if (parser.getEventType() != 2)
				continue;

			if (parser.equalsName("blip"))
				readBlipStream(parser, null, -1, useBridge);
			else if (parser.equalsName("srcRect"))
				readSrcRectStream(parser);
		}
	}

	/**
	 * Sets embedId, linkId and compressionState unconditionally, so a blip without them stores
	 * null for each.
	 */
	public void readBlip(Element blipElt) {
		blipProps.embedId = blipElt.attributeValue("embed");
		blipProps.linkId = blipElt.attributeValue("link");
		blipProps.compressionState = blipElt.attributeValue("cstate");

		List list = blipElt.content();
		if (list == null)
			return;

		for (Object o : list) {
			if (o == null || !(o instanceof Element))
				continue;

			Element elt = (Element) o;
			String eltName = elt.getName();

			if ("alphaModFix".equals(eltName)) {
				String attVal = elt.attributeValue("amt");
				if (context.strictNamespace) {
					// In the strict format the amount is read as a percentage, and transparency is
					// 100 minus the value DrawingUtils.parsePercent returns.
					blipProps.transparency = 100 - (int) DrawingUtils.parsePercent(attVal, 0);
				} else {
					// The transitional amount is in thousandths of a percent of opacity. For
					// example, amt 60000 gives (100000 - 60000) / 1000 = 40. A missing amt parses
					// as 0 and gives full transparency, 100.
					blipProps.transparency = (100000 - NumberParser.parseInt(attVal, 0)) / 1000;
				}
			} else if ("clrChange".equals(eltName)) {
				readColorChange(elt);
			} else if ("biLevel".equals(eltName) || "duotone".equals(eltName) || "grayscl".equals(eltName)
					|| "lum".equals(eltName)) {
				readColorEffect(elt, eltName);
			} else if ("extLst".equals(eltName))
				readExtList(elt);
		}
	}

	/**
	 * Like readBlip, but it consumes events through the closing blip tag. The colour and map id
	 * are only forwarded to duotone parsing.
	 */
	public void readBlipStream(XmlPullParser parser, Color colorTransform, int phClrMapId, boolean useBridge) throws Exception {
		blipProps.embedId = parser.getAttributeValueINS("embed");
		blipProps.linkId = parser.getAttributeValueINS("link");
		blipProps.compressionState = parser.getAttributeValue("cstate");

		while (!(parser.next() == 3 && parser.equalsName("blip"))) {
			if (parser.getEventType() != 2)
				continue;

			if (parser.equalsName("alphaModFix")) {
				String attVal = parser.getAttributeValue("amt");
				if (context.strictNamespace) {
					blipProps.transparency = 100 - (int) DrawingUtils.parsePercent(attVal, 0);
				} else {
					blipProps.transparency = (100000 - NumberParser.parseInt(attVal, 0)) / 1000;
				}
			} else if (parser.equalsName("clrChange")) {
				readColorChangeStream(parser);
			} else if (parser.equalsName("biLevel") || parser.equalsName("duotone") || parser.equalsName("grayscl")
					|| parser.equalsName("lum")) {
				// getNameINS supplies the local name that readColorEffectStream matches against
				// the four effect names.
				readColorEffectStream(parser, parser.getNameINS(), colorTransform, phClrMapId, useBridge);
			} else if (parser.equalsName("extLst"))
				readExtListStream(parser);
		}
	}

	/**
	 * Leaves changeToColor untouched in two cases: the first colour under clrFrom has an alpha
	 * child with val "0", or the first colour under clrTo has no child elements. Otherwise the
	 * shared colour parser parses the whole clrTo element and its result is stored.
	 */
	private void readColorChange(Element clrChangeEl) {
		Element fromEl = clrChangeEl.element("clrFrom");
		if (fromEl != null) {
			List fromElts = fromEl.elements();
			if (fromElts != null && fromElts.size() > 0) {
				Element alphaElt = ((Element) fromElts.get(0)).element("alpha");
				if (alphaElt != null && "0".equals(alphaElt.attributeValue("val")))
					return;
			}
		}

		Element toEl = clrChangeEl.element("clrTo");
		if (toEl != null) {
			List toElts = toEl.elements();
			if (toElts != null && toElts.size() > 0) {
				List eltList2 = ((Element) toElts.get(0)).elements();
				if (eltList2 == null || eltList2.size() == 0)
					return;
			}

			context.getModel().parseElement(toEl, null, -1);
			// getColor reads the state left by the parseElement call just above, so these two
			// calls must stay together and in this order.
			blipProps.changeToColor = context.getModel().getColor();
		}
	}

	private void readColorChangeStream(XmlPullParser parser) throws Exception {
		// Records that clrFrom has been entered, so an alpha with val "0" stops the method without
		// setting changeToColor.
		boolean fromFound = false;

		while (!(parser.next() == 3 && parser.equalsName("clrChange"))) {
			if (parser.getEventType() != 2)
				continue;

			if (parser.equalsName("clrFrom")) {
				fromFound = true;
			} else if (parser.equalsName("alpha")) {
				if (fromFound && "0".equals(parser.getAttributeValue("val")))
					return;
			} else if (parser.equalsName("clrTo")) {
				context.getModel().parseColor(parser, null, -1, false, false);

				// The parsed colour is stored only when getParsedIndex is non-zero after parsing
				// clrTo.
				if (context.getModel().getParsedIndex() != 0)
					blipProps.changeToColor = context.getModel().getColor();
			}
		}
	}

	/**
	 * grayscl only sets a flag. lum keeps its raw strings for later scaling. A biLevel threshold
	 * that is missing or unparsable becomes -1, which applyFill treats as no bi-level effect.
	 */
	private void readColorEffect(Element effectElt, String eltName) {
		if ("grayscl".equals(eltName))
			blipProps.grayscale = true;
		else if ("lum".equals(eltName)) {
			blipProps.lumBright = effectElt.attributeValue("bright");
			blipProps.lumContrast = effectElt.attributeValue("contrast");
		} else if ("biLevel".equals(eltName))
			blipProps.biLevelThreshold = NumberParser.parseInt(effectElt.attributeValue("thresh"), -1);
		else if ("duotone".equals(eltName))
			readDuotone(effectElt);
	}

	/**
	 * Same dispatch as readColorEffect. Only duotone uses the colour, map id and bridge arguments.
	 */
	private void readColorEffectStream(XmlPullParser parser, String elementName, Color phClr, int phClrMapId,
			boolean useBridge) throws Exception {
		if ("grayscl".equals(elementName)) {
			blipProps.grayscale = true;
		} else if ("lum".equals(elementName)) {
			blipProps.lumBright = parser.getAttributeValue("bright");
			blipProps.lumContrast = parser.getAttributeValue("contrast");
		} else if ("biLevel".equals(elementName))
			blipProps.biLevelThreshold = NumberParser.parseInt(parser.getAttributeValue("thresh"), -1);
		else if ("duotone".equals(elementName))
			readDuotoneStream(parser, phClr, phClrMapId, useBridge);
	}

	/**
	 * Only ext children are inspected. Each ext goes to readImgProps, so a later ext can overwrite
	 * effects set by an earlier one.
	 */
	private void readExtList(Element extListEl) {
		List extList = extListEl.content();
		if (extList == null || extList.size() <= 0)
			return;

		for (Object o : extList) {
			if (o == null || !(o instanceof Element))
				continue;

			Element elt = (Element) o;
			String eltName = elt.getName();

			if ("ext".equals(eltName))
				readImgProps(elt);
		}
	}

	private void readExtListStream(XmlPullParser parser) throws Exception {
		while (!(parser.next() == 3 && parser.equalsName("extLst"))) {
			if (parser.getEventType() == 2 && parser.equalsName("ext"))
				readExtStream(parser);
		}
	}

	/**
	 * Walks ext, then imgProps, then imgLayer, and stops quietly if a level is missing. The layer
	 * embed id is stored before its imgEffect children are read.
	 */
	private void readImgProps(Element extEl) {
		Element imgEl = extEl.element("imgProps");
		if (imgEl == null)
			return;

		Element imgLayerEl = imgEl.element("imgLayer");
		if (imgLayerEl == null)
			return;

		blipProps.layerEmbedId = imgLayerEl.attributeValue("embed");

		List list = imgLayerEl.content();
		if (list == null || list.size() <= 0)
			return;

		for (Object o : list) {
			if (o == null || !(o instanceof Element))
				continue;

			Element imgEffectsEl = (Element) o;
			if ("imgEffect".equals(imgEffectsEl.getName()))
				readImgEffects(imgEffectsEl);
		}
	}

	/**
	 * Reads layerEmbedId from any imgLayer start tag met before the closing ext, at whatever
	 * depth.
	 */
	private void readExtStream(XmlPullParser parser) throws Exception {
		while (!(parser.next() == 3 && parser.equalsName("ext"))) {
			if (parser.getEventType() != 2)
				continue;

			if (parser.equalsName("imgLayer"))
				blipProps.layerEmbedId = parser.getAttributeValueINS("embed");
			else if (parser.equalsName("imgEffect"))
				readImgEffectsStream(parser);
		}
	}

	// In the strict format the last character is dropped and the value scaled by 1000
	private void readImgEffects(Element imgEffectsEl) {
		// Stores the effect values as strings. A strict value such as "50%" becomes "50" + "000" =
		// "50000".
		List list = imgEffectsEl.content();
		if (list == null || list.size() <= 0)
			return;

		for (Object o : list) {
			if (o == null || !(o instanceof Element))
				continue;

			Element elt = (Element) o;
			String eltName = elt.getName();

			if ("sharpenSoften".equals(eltName)) {
				blipProps.sharpenAmount = elt.attributeValue("amount");
				if (context.strictNamespace && blipProps.sharpenAmount != null)
					blipProps.sharpenAmount = blipProps.sharpenAmount.substring(0, blipProps.sharpenAmount.length() - 1) + "000";
			} else if ("colorTemperature".equals(eltName)) {
				blipProps.colorTemperature = elt.attributeValue("colorTemp");
				if (context.strictNamespace && blipProps.colorTemperature != null)
					blipProps.colorTemperature = blipProps.colorTemperature.substring(0, blipProps.colorTemperature.length() - 1) + "000";
			} else if ("saturation".equals(eltName)) {
				blipProps.saturation = elt.attributeValue("sat");
				if (context.strictNamespace && blipProps.saturation != null)
					blipProps.saturation = blipProps.saturation.substring(0, blipProps.saturation.length() - 1) + "000";
			} else if ("brightnessContrast".equals(eltName)) {
				blipProps.effectBrightness = elt.attributeValue("bright");
				blipProps.effectContrast = elt.attributeValue("contrast");
				// Brightness and contrast are rescaled only when both are present. If one is
				// missing, the other keeps its raw strict text.
				if (context.strictNamespace && blipProps.effectBrightness != null && blipProps.effectContrast != null) {
					blipProps.effectBrightness = blipProps.effectBrightness.substring(0, blipProps.effectBrightness.length() - 1) + "000";
					blipProps.effectContrast = blipProps.effectContrast.substring(0, blipProps.effectContrast.length() - 1) + "000";
				}
			}
		}
	}

	/**
	 * Stream form of readImgEffects with the same strict rescaling. Each start tag is tested
	 * against all four names.
	 */
	private void readImgEffectsStream(XmlPullParser parser) throws Exception {
		while (!(parser.next() == 3 && parser.equalsName("imgEffect"))) {
			if (parser.getEventType() != 2)
				continue;

			if (parser.equalsName("sharpenSoften")) {
				blipProps.sharpenAmount = parser.getAttributeValue("amount");
				if (context.strictNamespace && blipProps.sharpenAmount != null)
					blipProps.sharpenAmount = blipProps.sharpenAmount.substring(0, blipProps.sharpenAmount.length() - 1) + "000";
			}

			if (parser.equalsName("colorTemperature")) {
				blipProps.colorTemperature = parser.getAttributeValue("colorTemp");
				if (context.strictNamespace && blipProps.colorTemperature != null)
					blipProps.colorTemperature = blipProps.colorTemperature.substring(0, blipProps.colorTemperature.length() - 1) + "000";
			}

			if (parser.equalsName("saturation")) {
				blipProps.saturation = parser.getAttributeValue("sat");
				if (context.strictNamespace && blipProps.saturation != null)
					blipProps.saturation = blipProps.saturation.substring(0, blipProps.saturation.length() - 1) + "000";
			}

			if (parser.equalsName("brightnessContrast")) {
				blipProps.effectBrightness = parser.getAttributeValue("bright");
				blipProps.effectContrast = parser.getAttributeValue("contrast");
				if (context.strictNamespace && blipProps.effectBrightness != null && blipProps.effectContrast != null) {
					blipProps.effectBrightness = blipProps.effectBrightness.substring(0, blipProps.effectBrightness.length() - 1) + "000";
					blipProps.effectContrast = blipProps.effectContrast.substring(0, blipProps.effectContrast.length() - 1) + "000";
				}
			}

		}
	}

	private void readDuotone(Element duotoneEl) {
		List list = duotoneEl.content();
		if (list == null || list.size() <= 0)
			return;

		int sz = list.size();
		// Reset to -1 before scanning. Only a prstClr of "black" (0) or "white" (1) sets it, and a
		// later prstClr overwrites an earlier one.
		blipProps.duotonePreset = -1;
		ArrayList colorList = new ArrayList();

		for (int i = 0; i < sz; i++) {
			Object o = list.get(i);
			if (o == null || !(o instanceof Element))
				continue;

			Element elt = (Element) o;
			String eltName = elt.getName();

			// Only schemeClr and srgbClr feed the two duotone colours, in document order. A third
			// or later colour is collected but never used.
			if ("schemeClr".equals(eltName) || "srgbClr".equals(eltName)) {
				String attVal = elt.attributeValue("val");
				if (attVal == null)
					continue;

				ColorParser clrParser = context.getModel();
				Color col;
				if ("schemeClr".equals(eltName)) {
					if ("phClr".equals(attVal))
						col = placeholderColor;
					else
						col = clrParser.resolveScheme(attVal);
				} else {
					col = context.parseColor(attVal);
				}

				// Child transforms apply only when a base colour was resolved. A null still enters
				// the list, so the order of the two colours is kept.
				if (col != null)
					col = clrParser.applyChildTransforms(elt, col);

				colorList.add(col);
			} else if ("prstClr".equals(eltName)) {
				String attVal = elt.attributeValue("val");
				if ("black".equals(attVal))
					blipProps.duotonePreset = 0;
				else if ("white".equals(attVal))
					blipProps.duotonePreset = 1;
			}
		}

		if (colorList.size() > 0) {
			blipProps.duotoneColor1 = (Color) colorList.get(0);
			if (colorList.size() > 1)
				blipProps.duotoneColor2 = (Color) colorList.get(1);
		}
	}

	/**
	 * Stream form of readDuotone. Every start tag reached before the closing duotone is handed to
	 * the colour parser, and its colour, parsed index and scheme are kept in three parallel lists.
	 */
	private void readDuotoneStream(XmlPullParser parser, Color phClr, int phClrMapId, boolean useBridge) throws Exception {
		int cnt = 0;

		blipProps.duotonePreset = -1;
		ColorParser cp = context.getModel();

		ArrayList colorList = new ArrayList();
		IntList intList = new IntList();
		ArrayList schemeList = new ArrayList();

		while (!(parser.next() == 3 && parser.equalsName("duotone"))) {
			if (parser.getEventType() != 2)
				continue;

			int eltId = cp.parseColorElement(parser, phClr, phClrMapId, useBridge, false);

			colorList.add(cp.getColor());
			intList.add(cp.getParsedIndex());
			schemeList.add(cp.getSchemeName());

			// 5: preset color element
			if (eltId == 5) {
				// A preset counts only in its own position: black as the first colour (cnt 0) or
				// white as the second (cnt 1). For example, white in first position leaves the
				// preset at -1.
				String attVal = cp.getPresetName();
				if ("black".equals(attVal) && cnt == 0)
					blipProps.duotonePreset = 0;
				else if ("white".equals(attVal) && cnt == 1)
					blipProps.duotonePreset = 1;
			}

			++cnt;
		}

		if (colorList.size() > 0) {
			blipProps.duotoneColor1 = (Color) colorList.get(0);
			if (colorList.size() > 1)
				blipProps.duotoneColor2 = (Color) colorList.get(1);
		}

		// The ids and schemes are recorded only by this stream path. applyEffects reads the ids
		// and treats -1 as unset.
		if (intList.size() > 0) {
			blipProps.duotoneColorId1 = intList.get(0);
			if (intList.size() > 1)
				blipProps.duotoneColorId2 = intList.get(1);
		}

		if (schemeList.size() > 0) {
			blipProps.duotoneScheme1 = (ColorScheme) schemeList.get(0);
			if (schemeList.size() > 1)
				blipProps.duotoneScheme2 = (ColorScheme) schemeList.get(1);
		}
	}

	/**
	 * Each missing or unparsable edge becomes 0. Values stay in thousandths of a percent until
	 * applyFillRect scales them.
	 */
	private void readSrcRect(Element effectElt) {
		blipProps.srcLeft = NumberParser.parseInt(effectElt.attributeValue("l"), 0);
		blipProps.srcTop = NumberParser.parseInt(effectElt.attributeValue("t"), 0);
		blipProps.srcRight = NumberParser.parseInt(effectElt.attributeValue("r"), 0);
		blipProps.srcBottom = NumberParser.parseInt(effectElt.attributeValue("b"), 0);
	}

	/**
	 * Unlike readSrcRect, an edge not present keeps its earlier value, which is normally the one
	 * left by initProps.
	 */
	public void readSrcRectStream(XmlPullParser parser) {
		int attSize = parser.getAttributeCount();
		for (int i = 0; i < attSize; i++) {
			String attName = parser.getAttributeName(i);

			if ("l".equals(attName))
				blipProps.srcLeft = NumberParser.parseInt(parser.getAttributeValue(i), 0);
			if ("t".equals(attName))
				blipProps.srcTop = NumberParser.parseInt(parser.getAttributeValue(i), 0);
			if ("r".equals(attName))
				blipProps.srcRight = NumberParser.parseInt(parser.getAttributeValue(i), 0);
			if ("b".equals(attName))
				blipProps.srcBottom = NumberParser.parseInt(parser.getAttributeValue(i), 0);
		}
	}

	/**
	 * The value returned by each setAttribute or setFloat call is passed into the next, and the
	 * last one is returned. A caller must keep the result for the changes to take effect.
	 */
	public int applyEffects(AttrTable attrs, int zIndex, int attributes) {
		if (blipProps.duotonePreset != -1) {
			// With a black preset the second duotone colour is the one written, and with white the
			// first. The preset itself is then written in either case.
			if (blipProps.duotonePreset == 0) {
				attributes = attrs.setAttribute(zIndex, attributes, -609, blipProps.duotoneColorId2);
				attributes = attrs.setAttribute(zIndex, attributes, 209, attrs.addObject(blipProps.duotoneScheme2, 0x2000004A));
				if (blipProps.duotoneColor2 != null)
					attributes = attrs.setAttribute(zIndex, attributes, -608, blipProps.duotoneColor2.getRGB());
			} else if (blipProps.duotonePreset == 1) {
				attributes = attrs.setAttribute(zIndex, attributes, -609, blipProps.duotoneColorId1);
				attributes = attrs.setAttribute(zIndex, attributes, 209, attrs.addObject(blipProps.duotoneScheme1, 0x2000004A));
				if (blipProps.duotoneColor1 != null)
					attributes = attrs.setAttribute(zIndex, attributes, -608, blipProps.duotoneColor1.getRGB());
			}

			attributes = attrs.setAttribute(zIndex, attributes, -607, blipProps.duotonePreset);
		} else if ((blipProps.duotoneColor1 != null || blipProps.duotoneColorId1 != -1)
				&& (blipProps.duotoneColor2 != null || blipProps.duotoneColorId2 != -1)) {
			int tmpAtts = attributes;
			tmpAtts = attrs.setAttribute(zIndex, tmpAtts, -609, blipProps.duotoneColorId1);
			tmpAtts = attrs.setAttribute(zIndex, tmpAtts, 209, attrs.addObject(blipProps.duotoneScheme1, 0x2000004A));

			if (blipProps.duotoneColor1 != null)
				tmpAtts = attrs.setAttribute(zIndex, tmpAtts, -608, blipProps.duotoneColor1.getRGB());

			attributes = attrs.setAttribute(zIndex, attrs.setAttribute(zIndex, tmpAtts, -664, blipProps.duotoneColorId2), 210,
					attrs.addObject(blipProps.duotoneScheme2, 0x2000004A));

			if (blipProps.duotoneColor2 != null)
				attributes = attrs.setAttribute(zIndex, attributes, -615, blipProps.duotoneColor2.getRGB());
		}

		if (blipProps.lumBright != null) {
			// lum values are in thousandths of a percent. For example, bright 20000 gives 0.2,
			// which is stored as 1.2. A value outside -1 to 1, such as 150000 (1.5), is skipped.
			float bright = NumberParser.parseInt(blipProps.lumBright, 0) / 100000.0f;
			if (bright >= -1 && bright <= 1)
				attributes = attrs.setFloat(zIndex, attributes, -437, bright + 1);
		}

		if (blipProps.lumContrast != null) {
			float contrast = NumberParser.parseInt(blipProps.lumContrast, 0) / 100000.0f;
			if (contrast >= -1 && contrast <= 1)
				attributes = attrs.setFloat(zIndex, attributes, -436, contrast);
		}

		return attributes;
	}

	/**
	 * Does nothing when either argument is null. Only one colour effect is applied, chosen in this
	 * order: bi-level, then grayscale, then preset duotone, then two-colour duotone.
	 */
	public void applyFill(Relationships rel, PictureObject picture) {
		if (rel == null || picture == null)
			return;

		if (blipProps.biLevelThreshold != -1) {
			picture.setEffectType(2);
			// A threshold of 50000 gives a softness of 0.5.
			picture.setSoftness(blipProps.biLevelThreshold / 100000.0f);
		} else if (blipProps.grayscale)
			picture.setEffectType(1);
		else if (blipProps.duotonePreset != -1) {
			// The border width receives the preset itself, 0 for black and 1 for white, and the
			// border colour receives the matching duotone colour.
			picture.setBorderWidth(blipProps.duotonePreset);
			if (blipProps.duotonePreset == 0 && blipProps.duotoneColor2 != null)
				picture.setBorderColor(blipProps.duotoneColor2.getRGB());
			else if (blipProps.duotonePreset == 1 && blipProps.duotoneColor1 != null)
				picture.setBorderColor(blipProps.duotoneColor1.getRGB());
		} else if (blipProps.duotoneColor1 != null && blipProps.duotoneColor2 != null) {
			picture.setBorderColor(blipProps.duotoneColor1.getRGB());
			// The second colour is written into the session's attribute table at the picture's
			// level, not onto the picture.
			context.getSessionInfo().getAttrTable().setAttribute(0x10000013, picture.getLevel(), -615, blipProps.duotoneColor2.getRGB());
		}

		applyLuminance(picture);

		if (blipProps.changeToColor != null)
			picture.setShadowColor(blipProps.changeToColor);

		// Transparency 40 gives an opacity of 1 - 0.4 = 0.6. At 0 the opacity is left unchanged.
		if (blipProps.transparency > 0)
			picture.setOpacity(1 - blipProps.transparency / 100.0f);

		applyFillRect(picture);
	}

	/**
	 * Applies the same scaling and -1 to 1 range check as applyEffects: brightness is shifted by
	 * +1 and contrast is passed through.
	 */
	private void applyLuminance(PictureObject socArtImage) {
		if (blipProps.lumBright != null) {
			float bright = NumberParser.parseInt(blipProps.lumBright, 0) / 100000.0f;
			if (bright >= -1 && bright <= 1)
				socArtImage.setBrightness(bright + 1);
		}

		if (blipProps.lumContrast != null) {
			float contrast = NumberParser.parseInt(blipProps.lumContrast, 0) / 100000.0f;
			if (contrast >= -1 && contrast <= 1)
				socArtImage.setContrast(contrast);
		}
	}

	/**
	 * Converts thousandths of a percent to percent, so 25000 becomes 25.0. Each pair is applied
	 * only when it is non-zero and its sum is at most 100. For example, top 60 and bottom 50 total
	 * 110, so neither is set.
	 */
	private void applyFillRect(PictureObject socArtImage) {
		float left = blipProps.srcLeft / 1000.0f;
		float right = blipProps.srcRight / 1000.0f;
		float top = blipProps.srcTop / 1000.0f;
		float bottom = blipProps.srcBottom / 1000.0f;

		if (top != 0 || bottom != 0) {
			if (top + bottom <= 100) {
				socArtImage.setCropTop(top);
				socArtImage.setCropBottom(bottom);
			}
		}

		if (left != 0 || right != 0) {
			if (left + right <= 100) {
				socArtImage.setCropLeft(left);
				socArtImage.setCropRight(right);
			}
		}
	}

	/**
	 * Returns the live shared object, not a copy, so the next read clears and refills what the
	 * caller holds.
	 */
	public JalsaLioLayoutData getProps() {
		return blipProps;
	}

	/**
	 * After this call context is null and blipProps has been disposed, so the read and apply
	 * methods, which dereference them, must not be called again on this instance.
	 */
	public void reset() {
		context = null;
		if (blipProps != null) {
			blipProps.dispose();
			blipProps = null;
		}
	}
}
