package app.export.html;

import app.doc.util.TextEditor;
import app.export.debug.ExportLog;
import app.doc.field.FormatUtils;
import app.export.util.BitFlags;
import app.export.util.DocUtil;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.text.model.props.CellRef;
import app.text.model.props.TextRun;
import app.format2.IntList;
import emo.doors.IntObjectTable;
import java.awt.Color;
import org.milato.tree.DefaultIValue;

public class FontStyleWriter {
	/**
	 * The source word document.
	 */
	private WpDocument document;
	/**
	 * Reader used to get the style info from the document.
	 */
	private AttrStyleManager propertyReader;
	protected float fontScale;
	/** Whether the text is hidden or not. */
	protected boolean hidden;
	/**
	 * Reference properties checked for an existing strike setting.
	 */
	protected CellRef baseRange;

	protected IntObjectTable context3;

	/** Start number of footnote numbering */
	protected int depth;
	/** Numbering format code of footnotes */
	protected int count;
	/** Start number of endnote numbering */
	protected int endnoteStart;
	/** Numbering format code of endnotes */
	protected int endnoteFormat;
	protected boolean fullStyle;
	protected CellRef baseProps;

	protected int borderIndex;
	private IntList attrBuffer = new IntList();
	protected int lastCombineKey = -1;

	protected TextEditor layout;

	protected boolean inTable;
	/**
	 * Whether the font size attributes are written.
	 */
	protected boolean emitStyles = true;

	/**
	 * Write run props into the given element.
	 *
	 * @param prop
	 *            the sprmRun holding the run properties
	 * @param base
	 *            the base props for comparing and referencing the props of the
	 *            run
	 * @param emitAll
	 *            the element receiving the style attributes
	 * @param currentRun
	 *            whether the far-east font is written as the main font family
	 * @param footnoteID
	 *            suffix appended to most of the written values
	 */
	protected void applyRunProps(CellRef prop, CellRef base,
			DefaultIValue emitAll, boolean currentRun, String footnoteID) {
		try {
			short[] bSpecials = prop.getAttributeKeys(document);

			if (emitStyles) {
				// font size
				emitAll.addAttribute(
						"font-size", //$NON-NLS-1$
						Float.toString(propertyReader.getFontSize(prop, base)) + "pt" //$NON-NLS-1$
								+ footnoteID);
				// font size for bidi text
				if (SprmUtil.contains(bSpecials, -302))
					emitAll.addAttribute("mso-bidi-font-size", //$NON-NLS-1$
							Float.toString(propertyReader.getBidiFontSize(prop)) + "pt" //$NON-NLS-1$
									+ footnoteID);
			}

			// font family
			boolean switcher = false;
			// When the run sets its own font family, that name is the main family and the western
			// and far-east families follow without the suffix.
			if (SprmUtil.contains(bSpecials, 109)) {
				switcher = true;

				String nameRef = propertyReader.getFontFamily(prop);
				// font family
				if (BackgroundWriter.escapeFontNames)
					emitAll.addAttribute("font-family", toGbkEscaped(nameRef)); //$NON-NLS-1$
				else
					emitAll.addAttribute("font-family", quoteFontFamily(nameRef)); //$NON-NLS-1$
				cacheFontName(nameRef);
			}

			// western font
			if (switcher) {
				String name = propertyReader.getAsciiFontName(prop, base);
				emitAll.addAttribute("mso-ascii-font-family", //$NON-NLS-1$
						quoteFontFamily(name));
				cacheFontName(name);

				// asian font
				name = propertyReader.getFarEastFontName(prop, base);
				emitAll.addAttribute("mso-fareast-font-family", quoteFontFamily(name)); //$NON-NLS-1$
				cacheFontName(name);
			} else if (currentRun) {
				String name = propertyReader.getFarEastFontName(prop, base);
				// font family
				if (BackgroundWriter.escapeFontNames)
					emitAll.addAttribute("font-family", toGbkEscaped(name) //$NON-NLS-1$
							+ footnoteID);
				else
					emitAll.addAttribute("font-family", quoteFontFamily(name) //$NON-NLS-1$
							+ footnoteID);
				cacheFontName(name);

				// font family for western font
				name = propertyReader.getAsciiFontName(prop, base);
				emitAll.addAttribute("mso-ascii-font-family", //$NON-NLS-1$
						quoteFontFamily(name) + footnoteID);
				cacheFontName(name);
			} else {
				String name = propertyReader.getAsciiFontName(prop, base);
				// font family
				if (BackgroundWriter.escapeFontNames)
					emitAll.addAttribute("font-family", toGbkEscaped(name) //$NON-NLS-1$
							+ footnoteID);
				else
					emitAll.addAttribute("font-family", quoteFontFamily(name) //$NON-NLS-1$
							+ footnoteID);
				// font family for western font
				emitAll.addAttribute("mso-ascii-font-family", //$NON-NLS-1$
						quoteFontFamily(name) + footnoteID);
				cacheFontName(name);

				// asian font
				name = propertyReader.getFarEastFontName(prop, base);
				emitAll.addAttribute("mso-fareast-font-family", //$NON-NLS-1$
						quoteFontFamily(name) + footnoteID);
				cacheFontName(name);
			}

			// high-ANSI font family
			if (SprmUtil.contains(bSpecials, 215)) {
				String name = propertyReader.getHAnsiFontName(prop);
				emitAll.addAttribute("mso-hansi-font-family", //$NON-NLS-1$
						quoteFontFamily(name) + footnoteID);
				cacheFontName(name);
			}

			// bidi font family
			if (SprmUtil.contains(bSpecials, 108)) {
				String name = propertyReader.getBidiFontName(prop);
				emitAll.addAttribute("mso-bidi-font-family", //$NON-NLS-1$
						quoteFontFamily(name) + footnoteID);
				cacheFontName(name);
			}

			// hidden text
			if (SprmUtil.contains(bSpecials, -294)) {
				if (propertyReader.isVanished(prop)) {
					emitAll.addAttribute("display", "none" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
					emitAll.addAttribute("mso-hide", "all" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					emitAll.addAttribute("mso-hide", "none" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// capitalization
			int codeFontAlign = propertyReader.getCapsMode(prop, base);
			if (codeFontAlign == 1) {
				emitAll.addAttribute("font-variant", "small-caps" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);
				emitAll.addAttribute("text-transform", "none" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (codeFontAlign == 2) {
				emitAll.addAttribute("font-variant", "normal" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				emitAll.addAttribute("text-transform", "uppercase" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);
			} else {
				emitAll.addAttribute("font-variant", "normal" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				emitAll.addAttribute("text-transform", "none" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);
			}

			// font color
			Color color = propertyReader.getFontColor(prop, base);
			// With no run colour, the colour index of the base props is used when it is
			// non-negative; otherwise the CSS fallback "windowtext" is written.
			if (color == null && base != null
					&& propertyReader.getColorIndex(base) >= 0)
				color = FormatUtils.colorFromIndex(null, null, null,
						propertyReader.getColorIndex(base));
			emitAll.addAttribute("color", //$NON-NLS-1$
					ColorParser.toCss(color, "windowtext") //$NON-NLS-1$
							+ footnoteID);

			// the text is raised or lowered
			if (SprmUtil.contains(bSpecials, -292)) {
				float fUpOrDown = propertyReader.getRaiseAmount(prop);
				// Direction code 2 means the value is negated, so a 3pt amount is written as
				// "-3.0pt"; the same rule applies to letter spacing below.
				if (propertyReader.getRaiseDirection(prop) == 2)
					fUpOrDown = -fUpOrDown;
				emitAll.addAttribute("mso-text-raise", Float.toString(fUpOrDown) //$NON-NLS-1$
						+ "pt" + footnoteID); //$NON-NLS-1$
			}
			// the space between chars
			if (SprmUtil.contains(bSpecials, -293)) {
				float fSpace = propertyReader.getCharSpacing(prop);
				if (propertyReader.getCharSpacingDirection(prop) == 2)
					fSpace = -fSpace;
				emitAll.addAttribute("letter-spacing", Float.toString(fSpace) //$NON-NLS-1$
						+ "pt" + footnoteID); //$NON-NLS-1$
			}

			// char width use font scale
			if (SprmUtil.contains(bSpecials, -290)) {
				float s = propertyReader.getCharScale(prop);
				// The scale is a fraction written as a truncated percentage: 0.755 gives "75%".
				int i = (int) (s * 100.0f);
				String width = Integer.toString(i) + "%"; //$NON-NLS-1$
				emitAll.addAttribute("mso-font-width", width + footnoteID); //$NON-NLS-1$
			}

			// language
			if (SprmUtil.contains(bSpecials, -371))
				emitAll.addAttribute("mso-ansi-language"//$NON-NLS-1$
						,
						BitFlags.languageCode(propertyReader
								.getAsciiLanguage(prop), "EN-US")); //$NON-NLS-1$

			// far-east language
			if (SprmUtil.contains(bSpecials, -268)) {
				int nLang = propertyReader.getFarEastLanguage(prop);
				// 0x409 is skipped here, so only far-east languages other than that code are
				// written.
				if (nLang != 0x409)
					emitAll.addAttribute("mso-fareast-language"// $NON-NLS-1$
							, BitFlags.languageCode(nLang, "ZH-CN")); //$NON-NLS-1$
			}

			// bidi language
			if (SprmUtil.contains(bSpecials, -507)) {
				int nLang = propertyReader.getBidiLanguage(prop);
				emitAll.addAttribute("mso-bidi-language"// $NON-NLS-1$
						, BitFlags.languageCode(nLang, "AR-SA")); //$NON-NLS-1$
			}

			// kerning
			if (SprmUtil.contains(bSpecials, -288)) {
				float fontkerning = propertyReader.getKerning(prop);
				emitAll.addAttribute("mso-font-kerning" //$NON-NLS-1$
						, Float.toString(fontkerning) + "pt" + footnoteID); //$NON-NLS-1$
			}
			// effect decoration
			if (SprmUtil.contains(bSpecials, -296)) {
				int nDecoration = propertyReader.getTextEffect(prop);
				if (nDecoration == 1) {
					emitAll.addAttribute("text-shadow", //$NON-NLS-1$
							"auto" + footnoteID); //$NON-NLS-1$
				} else if (nDecoration == 2) {
					emitAll.addAttribute("text-effect", "outline" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else if (nDecoration == 3) {
					emitAll.addAttribute("text-shadow", //$NON-NLS-1$
							"auto" + footnoteID); //$NON-NLS-1$
					emitAll.addAttribute("text-effect", "outline" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else if (nDecoration == 4) {
					emitAll.addAttribute("text-effect", "emboss" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else if (nDecoration == 8) {
					emitAll.addAttribute("text-effect", "engrave" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else {
					// For unlisted effect codes the shadow depends on property -511 being
					// positive, and any text effect is cleared.
					if (SprmUtil.contains(bSpecials, -511)
							&& propertyReader.getSprmValue(bSpecials, -511) > 0)
						emitAll.addAttribute("text-shadow", //$NON-NLS-1$
								"auto" + footnoteID); //$NON-NLS-1$
					else
						emitAll.addAttribute("text-shadow", //$NON-NLS-1$
								"none" + footnoteID); //$NON-NLS-1$
					emitAll.addAttribute("text-effect", //$NON-NLS-1$
							"none" + footnoteID); //$NON-NLS-1$
				}
			}

			// layout grid
			if (SprmUtil.contains(bSpecials, -289)) {
				if (propertyReader.isSnapToGrid(prop)) {
					emitAll.addAttribute("layout-grid-mode", //$NON-NLS-1$
							"both" + footnoteID); //$NON-NLS-1$
				} else {
					emitAll.addAttribute("layout-grid-mode", //$NON-NLS-1$
							"line" + footnoteID); //$NON-NLS-1$
				}
			}

			// emphasis
			if (SprmUtil.contains(bSpecials, -279)) {
				int nEmphasis = propertyReader.getEmphasisMark(prop);
				if (nEmphasis == 1 || nEmphasis == 2)
					emitAll.addAttribute("font-emphasize", //$NON-NLS-1$
							"dot" + footnoteID); //$NON-NLS-1$
				else if (nEmphasis == 3)
					emitAll.addAttribute("font-emphasize", //$NON-NLS-1$
							"accent" + footnoteID); //$NON-NLS-1$
				else
					emitAll.addAttribute("font-emphasize", //$NON-NLS-1$
							"none" + footnoteID); //$NON-NLS-1$
			}

			// font weight
			if (SprmUtil.contains(bSpecials, -306)) {
				if (propertyReader.isBold(prop)) {
					emitAll.addAttribute("font-weight", "bold" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					emitAll.addAttribute("font-weight", "normal" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				}
			}

			// bidi font weight
			if (SprmUtil.contains(bSpecials, -284)) {
				if (propertyReader.isBidiBold(prop)) {
					emitAll.addAttribute("mso-bidi-font-weight", "bold" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else {
					emitAll.addAttribute("mso-bidi-font-weight", "normal" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				}
			}

			// font style
			if (SprmUtil.contains(bSpecials, -305)) {
				if (propertyReader.isItalic(prop)) {
					emitAll.addAttribute("font-style", "italic" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else {
					emitAll.addAttribute("font-style", "normal" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				}
			}

			// bidi font style
			if (SprmUtil.contains(bSpecials, -283)) {
				if (propertyReader.isBidiItalic(prop)) {
					emitAll.addAttribute("mso-bidi-font-style", "italic" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else {
					emitAll.addAttribute("mso-bidi-font-style", "normal" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				}
			}

			// font decoration
			// 文字的下划线
			boolean hasUnderlineColor = false;
			String underlineColorValue = ""; //$NON-NLS-1$
			boolean hasTextDecoration = false;
			String textDecorationValue = ""; //$NON-NLS-1$
			boolean hasTextLineThrough = false;
			String textLineThroughValue = ""; //$NON-NLS-1$
			if (SprmUtil.contains(bSpecials, -299)) {
				hasUnderlineColor = true;
				Color cUnderlineCol = propertyReader.getUnderlineColor(prop);
				underlineColorValue = ColorParser.toCss(
						cUnderlineCol, "windowtext"); //$NON-NLS-1$
			}
			if (SprmUtil.contains(bSpecials, -298)) {
				hasTextDecoration = true;
				int nStrike = propertyReader.getStrikeType(prop);
				if (nStrike == 1) {
					textDecorationValue = "line-through"; //$NON-NLS-1$
				} else if (nStrike == 2) {
					textDecorationValue = "line-through"; //$NON-NLS-1$
					hasTextLineThrough = true;
					textLineThroughValue = "double"; //$NON-NLS-1$
				} else if (propertyReader.getStrikeType(baseRange) != 0) {
					textDecorationValue = "none"; //$NON-NLS-1$
					hasTextLineThrough = true;
					textLineThroughValue = "none"; //$NON-NLS-1$
				}
			}
			// In full-style or table output, a run whose effective underline is zero gets explicit
			// "none" values so inherited underlines do not show; this branch takes precedence over
			// the local underline setting.
			if ((fullStyle || inTable)
					&& propertyReader.getEffectiveUnderline(prop, base) == 0) {
				if (hasUnderlineColor)
					underlineColorValue += " none"; //$NON-NLS-1$
				else
					underlineColorValue = "none"; //$NON-NLS-1$
				hasUnderlineColor = true;
				if (hasTextDecoration)
					textDecorationValue = "none " + textDecorationValue; //$NON-NLS-1$
				else
					textDecorationValue = "none"; //$NON-NLS-1$
				hasTextDecoration = true;
			} else if (SprmUtil.contains(bSpecials, -301)) {
				int codeKUnderline = propertyReader.getUnderlineStyle(prop);
				// Style codes outside the table, including zero and negatives, are written as no
				// underline rather than indexing past the array.
				if (codeKUnderline <= 0
						|| codeKUnderline >= OfficeConstants.underlineStyles.length) {
					if (hasUnderlineColor)
						underlineColorValue += " none"; //$NON-NLS-1$
					else
						underlineColorValue = "none"; //$NON-NLS-1$
					hasUnderlineColor = true;
					// decoration
					if (hasTextDecoration)
						textDecorationValue = "none " + textDecorationValue; //$NON-NLS-1$
					else
						textDecorationValue = "none"; //$NON-NLS-1$
					hasTextDecoration = true;
				} else {
					if (hasUnderlineColor)
						underlineColorValue += " " + //$NON-NLS-1$
								OfficeConstants.underlineStyles[codeKUnderline];
					else
						underlineColorValue = OfficeConstants.underlineStyles[codeKUnderline];
					hasUnderlineColor = true;
					// decoration
					if (hasTextDecoration)
						textDecorationValue += " underline"; //$NON-NLS-1$
					else
						textDecorationValue = "underline"; //$NON-NLS-1$
					hasTextDecoration = true;
				}
			}
			if (hasUnderlineColor) {
				// underline color
				emitAll.addAttribute("text-underline", underlineColorValue //$NON-NLS-1$
						+ footnoteID);
			}

			if (hasTextDecoration) {
				emitAll.addAttribute("text-decoration", textDecorationValue //$NON-NLS-1$
						+ footnoteID);
			}

			if (hasTextLineThrough) {
				emitAll.addAttribute("text-line-through", textLineThroughValue //$NON-NLS-1$
						+ footnoteID);
			}

			// superscript or subscript
			int codeIndicate = propertyReader.getVerticalAlign(prop,
					base);
			if (codeIndicate == 1)
				emitAll.addAttribute("vertical-align", "super" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);
			else if (codeIndicate == 2)
				emitAll.addAttribute("vertical-align", "sub" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);
			else
				emitAll.addAttribute("vertical-align", "baseline" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);

			// if the style is hidden
			if (hidden) {
				emitAll.addAttribute("display", "none"); //$NON-NLS-1$ //$NON-NLS-2$
				emitAll.addAttribute("mso-hide", "screen"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// character highlight color
			String strBackground = null;
			if (SprmUtil.contains(bSpecials, -287)) {
				Color color2 = propertyReader.getHighlightColor(prop);
				// With a suffix present the highlight is written even for a null colour, so the
				// suffixed value still appears; the result also tells the shading step whether a
				// background was already written.
				if (color2 != null
						|| ColorParser.hasText(footnoteID)) {
					strBackground = ColorParser.toCss(color2,
							"windowtext") //$NON-NLS-1$
							+ footnoteID;
					emitAll.addAttribute("background", //$NON-NLS-1$
							strBackground);
					emitAll.addAttribute("mso-highlight", //$NON-NLS-1$
							strBackground);
				}
			}

			// font background color and pattern
			if (SprmUtil.contains(bSpecials, 62)) {
				short[] shadeData = propertyReader.getShading(prop);
				if (shadeData == null || shadeData.length == 0) {
					// Empty shading writes "transparent" to mso-shading when a highlight already
					// owns "background", so the highlight is not overwritten.
					if (strBackground != null)
						emitAll.addAttribute("mso-shading", //$NON-NLS-1$
								"transparent" + footnoteID); //$NON-NLS-1$
					else
						emitAll.addAttribute("background", //$NON-NLS-1$
								"transparent" + footnoteID); //$NON-NLS-1$
				} else {
					Color foreColor = propertyReader.getShadingForeColor(shadeData);
					Color backColor = propertyReader.getShadingBackColor(shadeData);

					int patternCode = propertyReader.getShadingPattern(shadeData);
					addShadingWithPattern(emitAll, foreColor, backColor, patternCode,
							strBackground != null, footnoteID);
				}
			}

			addTableBorders(prop, emitAll, footnoteID);

			// text fit
			if (SprmUtil.contains(prop.getLocalAttributeKeys(), 16428)) {
				// text fit width, stored in twips
				short texfitWidth = propertyReader
						.getTextFitWidth(prop);
				int fitId = propertyReader.getTextFitId(prop);
				if (texfitWidth > 0 && fitId != 0) {
					// The width is stored in twips, 20 per point: 240 twips gives "12.0pt". Both a
					// positive width and a nonzero fit id are needed.
					String s = Float.toString(((float) texfitWidth) / 20) + "pt"; //$NON-NLS-1$
					emitAll.addAttribute("text-fit", s + footnoteID); //$NON-NLS-1$

					s = Integer.toString(fitId);
					emitAll.addAttribute("mso-text-fit-id", s + footnoteID); //$NON-NLS-1$
				}
			}

			if (propertyReader.getTextCombine(prop) > 0) {
				int vert = propertyReader.getCombineBrackets(prop);
				String s = DocUtil.bracketName(vert);
				if (ColorParser.hasText(s))
					emitAll.addAttribute("mso-text-combine-brackets", s //$NON-NLS-1$
							+ footnoteID);
				emitAll.addAttribute("text-combine", "lines" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				// When the run carries an explicit combine id it is written as-is and remembered,
				// instead of generating one from borderIndex.
				if (!SprmUtil.contains(bSpecials, -489)) {
					// a new combine id starts whenever the bracket kind changes; ids already in use are skipped
					if (vert != lastCombineKey) {
						borderIndex++;
						lastCombineKey = vert;
					}
					// Ids taken from runs that carry their own combine id are recorded in
					// attrBuffer; generated ids skip past them so two groups never share an id.
					while (attrBuffer.contains(borderIndex))
						borderIndex++;
					emitAll.addAttribute("mso-text-combine-id", //$NON-NLS-1$
							Integer.toString(borderIndex) + footnoteID);
				} else {
					int id = propertyReader.getCombineId(prop);
					emitAll.addAttribute("mso-text-combine-id", //$NON-NLS-1$
							Integer.toString(id) + footnoteID);
					attrBuffer.add(id);
				}
			} else {
				// A run without text-combine still advances the combine id, but only when no
				// suffix is given; suffixed passes (e.g. footnote variants) leave the counter
				// untouched so ids stay aligned with the main pass.
				if ("".equals(footnoteID)) { //$NON-NLS-1$
					borderIndex++;
				}
			}

		} catch (Exception e) {
			ExportLog.logException(e);
		}
	}

	/**
	 * Write footnote and endnote settings into xml tag.
	 *
	 * @param prop
	 *            the sprmRun holding the note properties
	 * @param xml
	 *            the xml tag into which the property will be written
	 * @param maskHasEndNote
	 *            bit 1 set for footnote settings, bit 2 set for endnote
	 *            settings
	 * @param isSection
	 *            whether the endnote position may be written
	 */
	protected void applyNoteProps(CellRef prop, DefaultIValue xml,
			int maskHasEndNote, boolean isSection) {
		if ((maskHasEndNote & 1) == 1) {
			// footnote position
			if (propertyReader.getFootnotePosition(prop) == 1)
				xml.addAttribute("mso-footnote-position", "beneath-text"); //$NON-NLS-1$ //$NON-NLS-2$

			// get the style of the foot note numbering
			count = propertyReader.getFootnoteNumberFormat(prop);
			if (count > 0) {
				String styleString = this
						.numberFormatName(count);
				if (styleString.length() > 0)
					xml.addAttribute("mso-footnote-numbering-style", //$NON-NLS-1$
							styleString);
			}
			depth = propertyReader.getFootnoteNumberStart(prop);
			// Only starts from 2 up to 16383 are written; 1 is the default and larger values are
			// ignored.
			if (depth > 1 && depth < 16384)
				xml.addAttribute("mso-footnote-numbering-start", //$NON-NLS-1$
						Integer.toString(depth));
			int codeStart = propertyReader.getFootnoteRestart(prop);
			String startType = codeStart == 1 ? "each-section" //$NON-NLS-1$
					: codeStart == 2 ? "each-page" : null; //$NON-NLS-1$
			if (startType != null)
				xml.addAttribute("mso-footnote-numbering-restart", //$NON-NLS-1$
						startType);
		} else {
			depth = 1;
		}
		if ((maskHasEndNote & 2) == 2) {
			// The document-level endnote position is only written for section output.
			if (isSection
					&& propertyReader.getEndnotePosition(document) == 0)
				xml.addAttribute("mso-endnote-position", "end-of-section"); //$NON-NLS-1$ //$NON-NLS-2$
			endnoteFormat = propertyReader.getEndnoteNumberFormat(prop);
			// Endnote format 2 is treated as the default and is not written; footnote format is
			// written only when positive.
			if (endnoteFormat >= 0 && endnoteFormat != 2) {
				String styleString = this
						.numberFormatName(endnoteFormat);
				if (styleString.length() > 0)
					xml.addAttribute("mso-endnote-numbering-style", //$NON-NLS-1$
							styleString);
			}
			endnoteStart = propertyReader.getEndnoteNumberStart(prop);
			if (endnoteStart > 1 && endnoteStart < 16384)
				xml.addAttribute("mso-endnote-numbering-start", //$NON-NLS-1$
						Integer.toString(endnoteStart));
			String type = null;
			if (propertyReader.getEndnoteRestart(prop) == 1)
				type = "each-section"; //$NON-NLS-1$
			if (type != null)
				xml.addAttribute("mso-endnote-numbering-restart", type); //$NON-NLS-1$
		} else {
			endnoteFormat = 2;
			endnoteStart = 1;
		}
	}

	/**
	 * Add section level style attributes.
	 *
	 * @param props
	 *            the sprmRun holding the style attributes
	 * @param emitAll
	 *            the xml tag into which the style attributes will be written
	 */
	protected void applySectionProps(TextRun props,
			DefaultIValue emitAll) {
		if (propertyReader.isBorderSurroundHeader(document))
			emitAll.addAttribute("mso-page-border-surround-header", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			emitAll.addAttribute("mso-page-border-surround-header", "no"); //$NON-NLS-1$ //$NON-NLS-2$

		if (propertyReader.isBorderSurroundFooter(document))
			emitAll.addAttribute("mso-page-border-surround-footer", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			emitAll.addAttribute("mso-page-border-surround-footer", "no"); //$NON-NLS-1$ //$NON-NLS-2$
		if (propertyReader.isPageBorderAligned(document))
			emitAll.addAttribute("mso-page-border-aligned", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		int codeGutter = propertyReader.getGutterPosition(document);
		if (codeGutter == 1)
			emitAll.addAttribute("mso-gutter-position", "top"); //$NON-NLS-1$ //$NON-NLS-2$
		if (propertyReader.isFacingPages(document))
			emitAll.addAttribute("mso-facing-pages", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		if (propertyReader.getMirrorMargins(document) == 1)
			emitAll.addAttribute("mso-mirror-margins", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		// The note mask decides whether footnote, endnote or both settings are written for this
		// section.
		int mask = DocUtil.getNoteMask(props,
				this.document);
		applyNoteProps(props.getProps(), emitAll, mask, true);
	}

	/**
	 * Adjust a size value according to the given kind code.
	 *
	 * @param fSize
	 *            the initial size value
	 * @param bITALIC100
	 *            whether the result is doubled
	 * @param aALIGN
	 *            the kind code
	 * @return the adjusted size.
	 */
	protected float adjustFontSize(float fSize, boolean bITALIC100, int aALIGN) {
		float fontsize;

		if (aALIGN == 6 || aALIGN == 13) {
			fontsize = 3 * fSize;
		} else if (aALIGN == 7) {
			fontsize = fSize * 5;
		} else if (aALIGN == 8 || aALIGN == 9) {
			fontsize = (float) (fSize + 1.5);
		} else if (aALIGN == 10 || aALIGN == 11 || aALIGN == 12) {
			fontsize = fSize * 2;
		} else if (aALIGN == 14 || aALIGN == 15 || aALIGN == 17) {
			fontsize = (float) (fSize + 2.25);
		} else if (aALIGN == 16) {
			fontsize = fSize * 2 + 3;
		} else if (aALIGN == 18) {
			fontsize = 5.25F;
		} else if (aALIGN == 19) {
			fontsize = 3;
		} else if (aALIGN == 20 || aALIGN == 21) {
			// For codes 20 and 21 the increase depends on the size: 4 gives 7, while 2 gives 3.5.
			if (fSize >= 3) {
				fontsize = fSize + 3;
			} else {
				fontsize = (float) (fSize + 1.5);
			}
		} else {
			fontsize = fSize;
		}

		// Doubling is applied after the kind adjustment: size 4 with code 16 gives 11, then 22.
		if (bITALIC100) {
			fontsize *= 2;
		}

		return fontsize;
	}

	/**
	 * Maps a numbering code to its style name; unknown codes fall back to "arabic".
	 */
	private String numberingStyle(int codeNumbering) {
		switch (codeNumbering) {
		default:
		case 0:
			return "arabic"; //$NON-NLS-1$
		case 1:
			return "roman-upper"; //$NON-NLS-1$
		case 2:
			return "roman-lower"; //$NON-NLS-1$
		case 3:
			return "alpha-upper"; //$NON-NLS-1$
		case 4:
			return "alpha-lower"; //$NON-NLS-1$
		case 5:
			return "decimal-full-width"; //$NON-NLS-1$
		case 6:
			return "ideograph-traditional"; //$NON-NLS-1$
		case 7:
			return "ideograph-zodiak"; //$NON-NLS-1$
		case 8:
			return "chinese-legal-simplified"; //$NON-NLS-1$
		case 9:
			return "chinese-counting-thousand"; //$NON-NLS-1$
		case 10:
			return "num-in-dash"; //$NON-NLS-1$
		case 11:
			return "japanese-counting"; //$NON-NLS-1$
		case 12:
			return "japanese-legal"; //$NON-NLS-1$
		case 13:
			return "decimal-enclosed-circle"; //$NON-NLS-1$
		case 14:
			return "chinese-counting"; //$NON-NLS-1$
		}
	}
}
