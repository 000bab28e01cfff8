package app.export.html;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.text.AttributeSet;

import app.attrs.AttributeSet2;
import app.drawing.reader.ObjectLayouter;
import app.format2.IntList;
import app.numfmt.NumberParser;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import tools.defaults.DefaultValues;

/**
 * Parses the CSS attributes of elements into document formats.
 */

public class CssAttributeApplier {

	private IntObjectTable entryById = new IntObjectTable(12);

	private IntObjectTable levelEntries = new IntObjectTable(12);

	protected IntList inheritedRules = new IntList();

	private Hashtable elementCache = new Hashtable<>(100);

	private Hashtable styleTable = new Hashtable<>();

	private AttrStyleManager styleWriter;

	private WpDocument docContext;

	private DoorData currentSection;

	protected Hashtable attributeCache = new Hashtable<>();

	protected boolean fontLookupEnabled;

	protected boolean linkStyled;

	private int currentLevel = 0;

	private Hashtable listIndexMap = new Hashtable();

	protected boolean fontLogicalMode;

	private IntList fontIds;

	protected IntList defaultIndexes;

	protected boolean listOwnerEnabled;

	protected boolean listIndentSingle;
	
	
	protected void applyFontStyles(Color background, boolean mergeHint, String encodingMode)
	{
		AttributeSet2 fontValues = new AttributeSet2(DefaultValues.DEFAULT);
		// The loop indexes this array with each level from inheritedRules, so every level must be
		// a valid index into it.
		String[] badgeNames = (String[]) currentSection.getAt(50, 0);
		for (int i = 0, rowCount = inheritedRules.size(); i < rowCount; i++)
		{
			int level = inheritedRules.get(i);
			// A rule is handled only when its name has at least two characters, its first
			// character minus '0' is odd (for example "1a" but not "2a"), and its level is not
			// already in entryById.
			if ((badgeNames[level].length() > 1) && ((badgeNames[level].charAt(0) - 0x30) % 2 != 0) && !entryById.containsKey(level))
			{
				if (level == 0)
				{
					short[] sprm = (short[]) currentSection.getAt(50, 2);
					// When the slot is empty, level 0 is skipped and nothing is written.
					if (sprm != null)
					{
						// withSprm returns the array that gets stored, so each result is
						// reassigned rather than discarded.
						sprm = SprmUtil.withSprm(SprmUtil.withSprm(sprm, -329, 0), -304, 12000);
						if (background != null)
						{
							sprm = SprmUtil.withSprm(sprm, -303, background.getRGB());
						}
						int zhSongResolved = docContext.getFontTable().findFontId("\u5b8b\u4f53", 0x2000003C);
						// Property 107 always gets the resolved font. Property 106 gets it only
						// when mergeHint is set or the encoding is GBK or EUC_CN.
						if (mergeHint || (encodingMode != null && (encodingMode.equals("GBK") || encodingMode.equals("EUC_CN"))))
						{
							sprm = SprmUtil.withSprm(sprm, 106, zhSongResolved);
						}
						sprm = SprmUtil.withSprm(sprm, 107, zhSongResolved);
						currentSection.setAt(50, 2, sprm);
					}
				}
				else if (level == 1)
				{
					// fontValues is shared by all levels, so it is reset before each use.
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setSprm(fontValues, -271, 1);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleId(fontValues, 1);
					// applyDefaults resets the outline level to 0 and applyDefaultColor resets
					// size, bold and kerning. The per-level values must therefore be set after
					// these two calls, or they would be overwritten.
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 1);
					applyDefaultColor(fontValues, background);
					styleWriter.setFontSize(fontValues, 24f);
					styleWriter.setBold(fontValues, true);
					styleWriter.setKerning(fontValues, 18f);
					// Levels 1 to 9 write to slot level + 2 of row 50, which is the same slot the
					// level 0 and fallback branches read.
					currentSection.setAt(50, 3, fontValues.toSprmBytes(docContext));
				}
				else if (level == 2)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setSprm(fontValues, -271, 2);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleId(fontValues, 2);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 2);
					applyDefaultColor(fontValues, background);
					styleWriter.setFontSize(fontValues, 18f);
					styleWriter.setBold(fontValues, true);
					currentSection.setAt(50, 4, fontValues.toSprmBytes(docContext));
				}
				else if (level == 3)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setSprm(fontValues, -271, 3);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleId(fontValues, 3);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 3);
					applyDefaultColor(fontValues, background);
					styleWriter.setFontSize(fontValues, 13.5f);
					styleWriter.setBold(fontValues, true);
					currentSection.setAt(50, 5, fontValues.toSprmBytes(docContext));
				}
				else if (level == 4)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setSprm(fontValues, -271, 4);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleId(fontValues, 4);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 4);
					applyDefaultColor(fontValues, background);
					// No size is set here, so level 4 stays at the 12pt from applyDefaultColor but
					// is bold.
					styleWriter.setBold(fontValues, true);
					currentSection.setAt(50, 6, fontValues.toSprmBytes(docContext));
				}
				else if (level == 5)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setSprm(fontValues, -271, 5);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleId(fontValues, 5);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 5);
					applyDefaultColor(fontValues, background);
					styleWriter.setFontSize(fontValues, 10f);
					styleWriter.setBold(fontValues, true);
					currentSection.setAt(50, 7, fontValues.toSprmBytes(docContext));
				}
				else if (level == 6)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setSprm(fontValues, -271, 6);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleId(fontValues, 6);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 6);
					applyDefaultColor(fontValues, background);
					styleWriter.setFontSize(fontValues, 7.5f);
					styleWriter.setBold(fontValues, true);
					currentSection.setAt(50, 8, fontValues.toSprmBytes(docContext));
				}
				else if (level == 7)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setSprm(fontValues, -271, 6);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleId(fontValues, 7);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 7);
					applyDefaultColor(fontValues, background);
					// Levels 7 to 9 keep the 12pt, non-bold settings from applyDefaultColor.
					currentSection.setAt(50, 9, fontValues.toSprmBytes(docContext));
				}
				else if (level == 8)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setSprm(fontValues, -271, 6);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleId(fontValues, 8);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 8);
					applyDefaultColor(fontValues, background);
					currentSection.setAt(50, 10, fontValues.toSprmBytes(docContext));
				}
				else if (level == 9)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setSprm(fontValues, -271, 6);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleId(fontValues, 9);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 9);
					applyDefaultColor(fontValues, background);
					currentSection.setAt(50, 11, fontValues.toSprmBytes(docContext));
				}
				else
				{
					// Other levels only adjust an existing entry. Properties -324 and -323 are
					// added, each with its companion flag, only when absent, so values already
					// present are kept.
					short[] sprm = (short[]) currentSection.getAt(50, level + 2);
					if (sprm != null)
					{
						if (!SprmUtil.hasSprm(sprm, -324))
						{
							sprm = SprmUtil.withSprm(SprmUtil.withSprm(sprm, -309, 1), -324, 1000);
						}
						if (!SprmUtil.hasSprm(sprm, -323))
						{
							sprm = SprmUtil.withSprm(SprmUtil.withSprm(sprm, -308, 1), -323, 1000);
						}
						if (background != null)
						{
							sprm = SprmUtil.withSprm(sprm, -303, background.getRGB());
						}
						currentSection.setAt(50, level + 2, sprm);
					}
				}
			}
		}
	}

	/**
	 * Resets paragraph formatting to a fixed baseline: no indents, outline level 0, 5pt auto
	 * spacing before and after, and no borders or shading.
	 */
	private void applyDefaults(AttributeSet2 fontValues)
	{
		styleWriter.setDirection(fontValues, 0);
		styleWriter.setAlignment(fontValues, 0);
		styleWriter.setLeftIndent(fontValues, 0f);
		styleWriter.setRightIndent(fontValues, 0f);
		SprmUtil.setSprm(fontValues, -325, 0);
		styleWriter.setLineSpacingRule(fontValues, 0);
		styleWriter.setOutlineLevel(fontValues, 0);
		SprmUtil.setSprm(fontValues, -319, 4033);
		SprmUtil.setSprm(fontValues, -320, 0x03e);
		SprmUtil.setSprm(fontValues, -318, 0xff5);
		styleWriter.setVerticalAlignment(fontValues, 4);
		styleWriter.setSpaceBefore(fontValues, 5f);
		styleWriter.setSpaceBeforeAuto(fontValues, true);
		styleWriter.setSpaceAfter(fontValues, 5f);
		styleWriter.setSpaceAfterAuto(fontValues, true);
		styleWriter.setTopBorder(fontValues, DefaultValues.DEFAULT);
		styleWriter.setLeftBorder(fontValues, DefaultValues.DEFAULT);
		styleWriter.setBottomBorder(fontValues, DefaultValues.DEFAULT);
		styleWriter.setRightBorder(fontValues, DefaultValues.DEFAULT);
		styleWriter.setBetweenBorder(fontValues, DefaultValues.DEFAULT);
		styleWriter.setShadingColor(fontValues, null);
		styleWriter.setShadingPattern(fontValues, DefaultValues.DEFAULT);
		styleWriter.setBackgroundColor(fontValues, -1);
	}

	/**
	 * Resets character formatting to a fixed baseline: 12pt, not bold, italic or struck through,
	 * no kerning, and no border or shading. The font colour is set from the background argument.
	 */
	private void applyDefaultColor(AttributeSet2 fontValues, Color background)
	{
		styleWriter.setFontSize(fontValues, 12f);
		styleWriter.setFontColor(fontValues, background);
		styleWriter.setItalic(fontValues, false);
		styleWriter.setUnderlineType(fontValues, 0);
		SprmUtil.setSprm(fontValues, -292, 0);
		SprmUtil.setSprm(fontValues, -293, 0);
		styleWriter.setCharScale(fontValues, 1f);
		styleWriter.setKerning(fontValues, 0f);
		styleWriter.setVerticalPosition(fontValues, 0);
		styleWriter.setCharSnapToGrid(fontValues, true);
		styleWriter.setLatinLanguage(fontValues, 1033);
		styleWriter.setAsianLanguage(fontValues, 2052);
		styleWriter.setEmphasisMark(fontValues, 0);
		styleWriter.setBold(fontValues, false);
		styleWriter.setStrikethrough(fontValues, false);
		styleWriter.setCharEffect(fontValues, 0);
		styleWriter.setCharBorder(fontValues, null);
		styleWriter.setCharShadingPattern(fontValues, 0);
		styleWriter.setCharShadingColor(fontValues, 0);
		styleWriter.setCharDecoration(fontValues, null);
	}

	/**
	 * Parse paragraph styles, including alignment, numbering, indentation, and line spacing
	 * 
	 * @param pushReference
	 *            when true, list paragraphs do not inherit the indents of their style
	 */
	protected void parseParagraph(AttributeSet cssParagraph, AttributeSet2 paragraph, int writerValue, boolean pushReference)
	{
		// onlyParagraph is false here, so borders, background and frame are parsed as well.
		parseParagraphAttributes(cssParagraph, paragraph, writerValue, pushReference, false);
	}

	/**
	 * Parse paragraph styles
	 * 
	 * @param pushReference
	 *            when true, list paragraphs do not inherit the indents of their style
	 * @param onlyParagraph
	 *            when true, borders, background and frame are not parsed
	 */
	protected void parseParagraphAttributes(AttributeSet cssParagraph, AttributeSet2 paragraph, int writerValue, boolean pushReference, boolean onlyParagraph)
	{
		// Any failure is logged and stops parsing. Attributes already set on the paragraph stay in
		// place.
		try
		{
			boolean applyList = false;
			boolean setLeftFirst = false;
			boolean applyIndent = false;
			boolean applyCharIndent = false;
			boolean applyCharIndentEx = false;

			String numInfo = (String) cssParagraph.getAttribute("mso-list");
			if (ColorNames.hasText(numInfo))
			{
				applyList = true;
				// applyList is remembered so that list paragraphs can inherit the style's indents
				// further down.
				applyListReference(numInfo, paragraph, writerValue);
			}

			String value2 = (String) cssParagraph.getAttribute("direction");
			if (ColorNames.hasText(value2))
			{
				// Direction values other than rtl or ltr leave the direction unchanged.
				if (value2.equalsIgnoreCase("rtl"))
				{
					styleWriter.setDirection(paragraph, 1);
				}
				else if (value2.equalsIgnoreCase("ltr"))
				{
					styleWriter.setDirection(paragraph, 0);
				}
			}
			// The shorthand is read before the single-side margins below, so those more specific
			// attributes override it.
			value2 = (String) cssParagraph.getAttribute("margin");
			if (ColorNames.hasText(value2))
			{
				String[] ss = ColorNames.splitValues(value2);
				if (ss.length == 1)
				{
					String value0 = (String) value2;
					value0 = value0.toLowerCase();
					// A "gd" value is applied as line and character units on all four sides, and
					// auto spacing is turned off. A bare "gd" with no number is ignored.
					if (value0.endsWith("gd"))
					{
						if (value0.length() > 2)
						{
							value0 = value0.substring(0, value0.length() - 2);
							float value = NumberParser.parseFloatOr(value0, 0);

							styleWriter.setSpaceBeforeLines(paragraph, value);
							styleWriter.setSpaceAfterLines(paragraph, value);

							setLeftFirst = true;

							styleWriter.setLeftIndentChars(paragraph, value);
							styleWriter.setRightIndentChars(paragraph, value);
							styleWriter.setSpaceBeforeAuto(paragraph, false);
							styleWriter.setSpaceAfterAuto(paragraph, false);
						}
					}
					else if (!value0.endsWith("rem"))
					{
						float value = ColorNames.parseLength(value0);
						// Operator precedence makes this "value != 0 || (left check && right
						// check)": a zero margin is applied only when it would not wipe out a
						// nonzero left or right indent that is already set.
						if ((value != 0) || (!SprmUtil.isSprmSet(paragraph, -327) || styleWriter.getLeftIndent(paragraph) == 0f) && (!SprmUtil.isSprmSet(paragraph, -326) || styleWriter.getRightIndent(paragraph) == 0f))
						{
							styleWriter.setSpaceBefore(paragraph, value);
							styleWriter.setSpaceAfter(paragraph, value);

							setLeftFirst = true;

							styleWriter.setLeftIndent(paragraph, value);
							styleWriter.setRightIndent(paragraph, value);
							styleWriter.setSpaceBeforeAuto(paragraph, false);
							styleWriter.setSpaceAfterAuto(paragraph, false);
						}
					}
				}
				else if (ss.length == 4)
				{
					// The shorthand follows CSS order: four values are top, right, bottom, left.
					// Three values reuse the second for the left side. Two values reuse the first
					// for the bottom and the second for the left.
					applyMarginLength(ss[0], paragraph);
					applyPaddingLength(ss[1], paragraph);
					applySpacingLength(ss[2], paragraph);

					setLeftFirst = true;
					// 左边
					applyMinLength(ss[3], paragraph);
				}
				else if (ss.length == 3)
				{
					applyMarginLength(ss[0], paragraph);
					applyPaddingLength(ss[1], paragraph);
					applySpacingLength(ss[2], paragraph);

					setLeftFirst = true;
					// 左边
					applyMinLength(ss[1], paragraph);
				}
				else if (ss.length == 2)
				{
					applyMarginLength(ss[0], paragraph);
					applyPaddingLength(ss[1], paragraph);
					applySpacingLength(ss[0], paragraph);

					setLeftFirst = true;
					// 左边
					applyMinLength(ss[1], paragraph);
				}
			}

			// Top margin
			value2 = (String) cssParagraph.getAttribute("mso-margin-top-alt");
			// "auto" takes priority over mso-para-margin-top, which in turn takes priority over
			// margin-top.
			if (ColorNames.hasText(value2) && "auto".equals(value2))
			{
				styleWriter.setSpaceBeforeAuto(paragraph, true);
				styleWriter.setSpaceBefore(paragraph, 5f);
			}
			else
			{
				value2 = (String) cssParagraph.getAttribute("mso-para-margin-top");
				if (ColorNames.hasText(value2))
				{
					applyMarginLength(value2, paragraph);
				}
				else
				{
					value2 = (String) cssParagraph.getAttribute("margin-top");
					if (ColorNames.hasText(value2))
					{
						applyMarginLength(value2, paragraph);
					}
				}
			}

			// Right margin
			value2 = (String) cssParagraph.getAttribute("mso-para-margin-right");
			if (ColorNames.hasText(value2))
			{
				applyPaddingLength(value2, paragraph);
			}
			else
			{
				value2 = (String) cssParagraph.getAttribute("margin-right");
				if (ColorNames.hasText(value2))
				{
					applyPaddingLength(value2, paragraph);
				}
			}

			// 之后要考虑下边距
			value2 = (String) cssParagraph.getAttribute("mso-margin-bottom-alt");
			if (ColorNames.hasText(value2) && "auto".equals(value2))
			{
				styleWriter.setSpaceAfterAuto(paragraph, true);
				styleWriter.setSpaceAfter(paragraph, 5f);
			}
			else
			{
				value2 = (String) cssParagraph.getAttribute("mso-para-margin-bottom");
				if (ColorNames.hasText(value2))
				{
					applySpacingLength(value2, paragraph);
				}
				else
				{
					value2 = (String) cssParagraph.getAttribute("margin-bottom");
					if (ColorNames.hasText(value2))
					{
						applySpacingLength(value2, paragraph);
					}
				}
			}

			// 之后要考虑左边距
			value2 = (String) cssParagraph.getAttribute("mso-para-margin-left");
			if (ColorNames.hasText(value2))
			{
				setLeftFirst = true;

				applyMinLength(value2, paragraph);
			}
			else
			{
				value2 = (String) cssParagraph.getAttribute("margin-left");
				// A margin-left of "auto" is ignored and does not trigger the left-indent
				// adjustments below.
				if (ColorNames.hasText(value2) && !"auto".equals(value2))
				{
					setLeftFirst = true;

					applyMinLength(value2, paragraph);
				}
			}

			value2 = (String) cssParagraph.getAttribute("mso-add-space");
			if (ColorNames.hasText(value2) && "auto".equals(value2))
			{
				styleWriter.setContextualSpacing(paragraph, true);
			}

			// Text alignment
			value2 = (String) cssParagraph.getAttribute("text-align");
			if (ColorNames.hasText(value2))
			{
				if ("left".equals(value2))
				{
					styleWriter.setAlignment(paragraph, 0);
				}
				else if ("center".equals(value2))
				{
					styleWriter.setAlignment(paragraph, 1);
				}
				else if ("right".equals(value2))
				{
					styleWriter.setAlignment(paragraph, 2);
				}
				else if ("justify".equals(value2))
				{
					// A plain "justify" changes nothing here. Only the two text-justify values
					// below set an alignment.
					value2 = (String) cssParagraph.getAttribute("text-justify");
					if (ColorNames.hasText(value2))
					{
						if ("inter-ideograph".equals(value2))
						{
							styleWriter.setAlignment(paragraph, 3);
						}
						else if ("distribute-all-lines".equals(value2))
						{
							styleWriter.setAlignment(paragraph, 4);
						}
					}
				}
			}

			float firstLeft = 0f;
			value2 = (String) cssParagraph.getAttribute("mso-text-indent-alt");
			if (ColorNames.hasText(value2))
			{
				applyIndent = true;
				firstLeft = ColorNames.parseLength(value2);
			}
			else
			{
				value2 = (String) cssParagraph.getAttribute("text-indent");
				if (ColorNames.hasText(value2))
				{
					applyIndent = true;
					firstLeft = ColorNames.parseLength(value2);
				}
			}

			value2 = (String) cssParagraph.getAttribute("mso-char-indent-count");
			if (ColorNames.hasText(value2))
			{
				applyCharIndent = true;
				float fvalue0 = NumberParser.parseFloatOr(value2, 0);
				if (fvalue0 > 0f)
				{
					applyCharIndentEx = true;
					styleWriter.setFirstIndentType(paragraph, 1);
					styleWriter.setFirstIndentChars(paragraph, fvalue0);
				}
				else if (fvalue0 < 0f)
				{
					applyCharIndentEx = true;
					styleWriter.setFirstIndentType(paragraph, 2);
					styleWriter.setFirstIndentChars(paragraph, fvalue0);
				}
			}

			// Text-indent is applied unless a nonzero character indent count was given. If no
			// count attribute is present at all, a first indent already counted in characters also
			// takes priority.
			if (applyIndent && !applyCharIndentEx && (applyCharIndent || !styleWriter.isFirstIndentInChars(paragraph)))
			{
				// A negative text indent is a hanging indent
				if (firstLeft >= 0f)
				{
					styleWriter.setFirstIndentType(paragraph, 1);
				}
				else
				{
					styleWriter.setFirstIndentType(paragraph, 2);
				}
				styleWriter.setFirstIndent(paragraph, firstLeft);
			}
			else if (!(applyIndent || applyCharIndentEx || !applyCharIndent) && styleWriter.isFirstIndentInChars(paragraph))
			{
				applyIndent = true;

				firstLeft = styleWriter.getFirstIndent(paragraph) * computeContentWidth(paragraph);
				// Convert the character indentation into a length
				styleWriter.setFirstIndent(paragraph, firstLeft);
			}
			if (setLeftFirst)
			{
				if (!styleWriter.isLeftIndentInChars(paragraph))
				{
					if (applyIndent)
					{
						if (firstLeft < 0f)
						{
							// A negative text-indent is a hanging indent, so the left indent
							// shifts by it. For example, a left indent of 36 and a text-indent of
							// -18 give a left indent of 18. A result outside ±1584 falls back to
							// 0.
							float fvalue0 = styleWriter.getLeftIndent(paragraph) + firstLeft;
							// 为了防止意外，必须判定条件界限
							if ((fvalue0 >= -1584f) && (fvalue0 <= 1584f))
							{
								styleWriter.setLeftIndent(paragraph, fvalue0);
							}
							else
							{
								styleWriter.setLeftIndent(paragraph, 0f);
							}
						}
					}
					else if (!applyCharIndentEx)
					{
						// When a margin is set without a text-indent, the style's hanging
						// first-line indent is taken out of the left indent. First-line indents
						// counted in characters are left alone.
						AttributeSet2 cell = getStyleAt(styleWriter.getStyleId(paragraph));
						if (styleWriter.getFirstIndentType(cell) == 2 && !styleWriter.isFirstIndentInChars(cell))
						{
							// Subtract the hanging indent of the style
							styleWriter.setLeftIndent(paragraph, styleWriter.getLeftIndent(paragraph) - styleWriter.getFirstIndent(cell));
						}
					}
				}
			}
			else if (applyIndent)
			{
				if (firstLeft < 0f)
				{
					// When no margin is set, the left indent comes from the style plus the
					// negative text-indent. A hanging indent on the style is added back first.
					AttributeSet2 cell = getStyleAt(styleWriter.getStyleId(paragraph));
					if (!styleWriter.isLeftIndentInChars(cell))
					{
						// Inherit the left indent of the style
						if (styleWriter.getFirstIndentType(cell) == 2 && !styleWriter.isFirstIndentInChars(cell))
						{
							firstLeft += styleWriter.getFirstIndent(cell);
						}
						styleWriter.setLeftIndent(paragraph, styleWriter.getLeftIndent(cell) + firstLeft);
					}
				}
			}
			else if (!applyCharIndentEx && applyList && !pushReference)
			{// 列表行继承
				// List paragraphs take the style's left and first-line indents unless
				// pushReference is set. firstLeft is always 0 here because no text-indent was
				// read.
				AttributeSet2 cell = getStyleAt(styleWriter.getStyleId(paragraph));
				if (!styleWriter.isLeftIndentInChars(cell))
				{
					styleWriter.setLeftIndent(paragraph, styleWriter.getLeftIndent(cell) + firstLeft);
				}
				if (!styleWriter.isFirstIndentInChars(cell))
				{
					styleWriter.setFirstIndentType(paragraph, styleWriter.getFirstIndentType(cell));
					styleWriter.setFirstIndent(paragraph, styleWriter.getFirstIndent(cell));
				}
			}

			// Line spacing
			value2 = (String) cssParagraph.getAttribute("line-height");
			if (ColorNames.hasText(value2))
			{
				if ("normal".equals(value2))
				{
					styleWriter.setLineSpacingRule(paragraph, 0);
				}
				else if (value2.endsWith("%"))
				{
					// A percentage that does not parse counts as 100. Values of 100, 150 and 200
					// map to fixed rules, and any other value becomes a multiple, so 120% gives
					// 1.2.
					int ivalue0 = NumberParser.parseIntOr(value2.substring(0, value2.length() - 1), 100);
					if (ivalue0 == 100)
					{
						styleWriter.setLineSpacingRule(paragraph, 0);
					}
					else if (ivalue0 == 150)
					{
						styleWriter.setLineSpacingRule(paragraph, 1);
					}
					else if (ivalue0 == 200)
					{
						styleWriter.setLineSpacingRule(paragraph, 2);
					}
					else
					{
						styleWriter.setLineSpacingRule(paragraph, 5);
						styleWriter.setLineSpacing(paragraph, ivalue0 / 100.f);
					}
				}
				else if (!value2.endsWith("rem"))
				{
					float fvalue0 = ColorNames.parseLength(value2);
					styleWriter.setLineSpacing(paragraph, fvalue0);

					// A length is treated as an exact height only with "exactly". Otherwise it is
					// treated as a minimum.
					value2 = (String) cssParagraph.getAttribute("mso-line-height-rule");
					if (ColorNames.hasText(value2) && "exactly".equals(value2))
					{
						styleWriter.setLineSpacingRule(paragraph, 4);
					}
					else
					{
						styleWriter.setLineSpacingRule(paragraph, 3);
					}
				}
			}

			// Read after line-height, so this overrides both the rule and the spacing set from it.
			value2 = (String) cssParagraph.getAttribute("mso-line-height-alt");
			if (ColorNames.hasText(value2))
			{
				styleWriter.setLineSpacingRule(paragraph, 3);

				float fvalue0 = ColorNames.parseLength(value2);
				styleWriter.setLineSpacing(paragraph, fvalue0);
			}

			// Page breaks and pagination
			value2 = (String) cssParagraph.getAttribute("page-break-before");
			if (ColorNames.hasText(value2))
			{
				if ("always".equals(value2))
				{
					styleWriter.setPageBreakBefore(paragraph, true);
				}
				else
				{
					styleWriter.setPageBreakBefore(paragraph, false);
				}
			}
			value2 = (String) cssParagraph.getAttribute("mso-pagination");
			if (ColorNames.hasText(value2))
			{
				int breakAttr = 0;
				String[] ss = ColorNames.splitValues(value2);
				for (int s2 = 0, count22 = ss.length; s2 < count22; s2++)
				{
					// "none" stops the scan and replaces anything gathered so far. The other
					// tokens accumulate with OR, so "widow-orphan lines-together" gives 0x4c3.
					if ("none".equals(ss[s2]))
					{
						breakAttr = 1216;
						break;
					}
					else if ("widow-orphan".equals(ss[s2]))
					{
						breakAttr |= 0x4c1;
					}
					else if ("lines-together".equals(ss[s2]))
					{
						breakAttr |= 0x4c2;
					}
					else if ("no-line-numbers".equals(ss[s2]))
					{
						breakAttr |= 0x4d0;
					}
				}
				if (breakAttr != 0)
				{
					// The mask 0x7fffffec clears bits 0, 1 and 4 (and the sign bit), exactly the
					// bits the tokens above can set, so flags left over from the style are dropped
					// before the new ones are merged in. The other bits of the existing value are
					// kept.
					SprmUtil.setSprm(paragraph, -319, breakAttr | styleWriter.getSprmValue(paragraph, -319) & 0x7fffffec);
				}
			}

			value2 = (String) cssParagraph.getAttribute("page-break-after");
			if (ColorNames.hasText(value2))
			{
				if ("avoid".equals(value2))
				{
					styleWriter.setKeepWithNext(paragraph, true);
				}
				else
				{
					styleWriter.setKeepWithNext(paragraph, false);
				}
			}

			// Outline level, either body text or a number
			value2 = (String) cssParagraph.getAttribute("mso-outline-level");
			if (ColorNames.hasText(value2))
			{
				if ("body-text".equals(value2))
				{
					styleWriter.setOutlineLevel(paragraph, 0);
				}
				else
				{
					// An outline level that is not a number is skipped and the current level is
					// kept.
					try
					{
						int v0 = NumberParser.parseInt(value2);
						styleWriter.setOutlineLevel(paragraph, v0);
					}
					catch (Exception e)
					{
						// A value that is not a number is ignored
					}
				}
			}

			value2 = (String) cssParagraph.getAttribute("mso-hyphenate");
			if (ColorNames.hasText(value2))
			{
				if ("auto".equals(value2))
				{
					styleWriter.setSuppressHyphenation(paragraph, false);
				}
				else
				{
					styleWriter.setSuppressHyphenation(paragraph, true);
				}
			}

			value2 = (String) cssParagraph.getAttribute("layout-grid-mode");
			if (ColorNames.hasText(value2))
			{
				String[] ss = ColorNames.splitValues(value2);
				// The first "char" or "both" token decides the setting, and later tokens are not
				// read.
				for (int d = 0, c = ss.length; d < c; d++)
				{
					if ("char".equals(ss[d]))
					{
						styleWriter.setSnapToLineGrid(paragraph, false);
						break;
					}
					else if ("both".equals(ss[d]))
					{
						styleWriter.setSnapToLineGrid(paragraph, true);
						break;
					}
				}
			}

			value2 = (String) cssParagraph.getAttribute("mso-layout-grid-align");
			if (ColorNames.hasText(value2))
			{
				if ("auto".equals(value2))
				{
					styleWriter.setAlignToGrid(paragraph, true);
				}
				else
				{
					styleWriter.setAlignToGrid(paragraph, false);
				}
			}

			value2 = (String) cssParagraph.getAttribute("punctuation-trim");
			if (ColorNames.hasText(value2))
			{
				if ("leading".equals(value2))
				{
					styleWriter.setCompressLeadingPunctuation(paragraph, true);
				}
				else
				{
					styleWriter.setCompressLeadingPunctuation(paragraph, false);
				}
			}

			value2 = (String) cssParagraph.getAttribute("punctuation-wrap");
			if (ColorNames.hasText(value2))
			{
				if ("hanging".equals(value2))
				{
					styleWriter.setHangingPunctuation(paragraph, true);
				}
				else
				{
					styleWriter.setHangingPunctuation(paragraph, false);
				}
			}

			value2 = (String) cssParagraph.getAttribute("text-autospace");
			if (ColorNames.hasText(value2))
			{
				String[] ss = ColorNames.splitValues(value2);
				for (int d = 0, c = ss.length; d < c; d++)
				{
					// "none" clears both options and ends the scan. Tokens before it that set an
					// option are overridden.
					if ("none".equals(ss[d]))
					{
						styleWriter.setAutoSpaceDigit(paragraph, false);
						styleWriter.setAutoSpaceLatin(paragraph, false);
						break;
					}
					else if ("ideograph-numeric".equals(ss[d]))
					{
						styleWriter.setAutoSpaceDigit(paragraph, true);
					}
					else if ("ideograph-other".equals(ss[d]))
					{
						styleWriter.setAutoSpaceLatin(paragraph, true);
					}
				}
			}

			value2 = (String) cssParagraph.getAttribute("mso-line-break-override");
			if (ColorNames.hasText(value2))
			{
				if ("restrictions".equals(value2))
				{
					styleWriter.setLineBreakOverride(paragraph, false);
				}
				else
				{
					styleWriter.setLineBreakOverride(paragraph, true);
				}
			}

			value2 = (String) cssParagraph.getAttribute("vertical-align");
			if (ColorNames.hasText(value2))
			{
				String[] ss = ColorNames.splitValues(value2);
				// The first recognised keyword wins.
				for (int d = 0, c = ss.length; d < c; d++)
				{
					if ("top".equals(ss[d]))
					{
						styleWriter.setVerticalAlignment(paragraph, 0);
						break;
					}
					else if ("middle".equals(ss[d]))
					{
						styleWriter.setVerticalAlignment(paragraph, 1);
						break;
					}
					else if ("baseline".equals(ss[d]))
					{
						styleWriter.setVerticalAlignment(paragraph, 2);
						break;
					}
					else if ("bottom".equals(ss[d]))
					{
						styleWriter.setVerticalAlignment(paragraph, 3);
						break;
					}
				}
			}
			value2 = (String) cssParagraph.getAttribute("mso-vertical-align-alt");
			// "auto" overrides whatever vertical-align set.
			if (ColorNames.hasText(value2) && "auto".equals(value2))
			{
				styleWriter.setVerticalAlignment(paragraph, 4);
			}

			value2 = (String) cssParagraph.getAttribute("word-break");
			if (ColorNames.hasText(value2))
			{
				if ("break-all".equals(value2))
				{
					styleWriter.setBreakAll(paragraph, true);
				}
				else
				{
					styleWriter.setBreakAll(paragraph, false);
				}
			}

			// Set tabstop style
			value2 = (String) cssParagraph.getAttribute("tab-stops");
			if (ColorNames.hasText(value2))
			{
				applyTabStops(value2, paragraph);
			}

			if (!onlyParagraph)
			{
				applyBorders(cssParagraph, paragraph);
				applyBackground(cssParagraph, paragraph, false, false, false);
				// The frame flag is true unless writerValue is -1.
				applyFrameStyle(cssParagraph, paragraph, writerValue != -1);
			}
		}
		catch (Exception e)
		{
			ObjectLayouter.logException(e);
		}
	}
	
}
