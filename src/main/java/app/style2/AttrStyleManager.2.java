package app.style2;

import game.commonkit.DlgUtility;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.text.layout4.LineBreaker;
import text.lookup.ShortPairTable;
import app.text.layout3.LayoutUtils;
import app.editor.input.DocumentViewUtils;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.CellKey;
import app.attrs.FormatOptions;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.format2.CellStyle;
import app.settings.DocumentSettings;
import app.doc.api.model.CellRef;
import app.doc.api.model.DocumentModel;
import java.util.Hashtable;

/**
 * Fills character and paragraph style records for a cell from its attribute buffer, falling back
 * to per-kind defaults from SprmUtil when an option flag is not set.
 */
public class AttrStyleManager extends CellFormat {

	private Hashtable lookupTable;
	private CellKey attributeReader;

	@Override
	public void fillFormatWith(FormatOptions options, CellRef cell, CharStyle cs) {
		// Reset first so fields this method never assigns, such as wrapped, kerned or smartQuotes,
		// start from the record's defaults instead of a previous cell's values.
		cs.reset();
		AppContext2 appContext = this.source.getApplication().getMainControl().getActiveContext();
		// With no active context a fresh context is built, so the settings lookups below always
		// have a context to read from.
		if(appContext == null) {
			appContext = AppContext2.create(null);
		}

		// Only view mode 1 counts as page view, and smallCaps is read from the source only in that
		// mode.
		int pageView = appContext.getViewMode() == 1 ? 1 : 0;

		short[] sprmBuf = cell.getAttributes(this.source);
		if(options.lineSpacingSet) {
			cs.lineSpacing = getLineSpacing(sprmBuf) * DlgUtility.POINT_TO_PIXEL;
		} else {
			// The default line spacing is stored in hundredths of a point: a default of 1200 gives
			// 12 points before the pixel conversion.
			cs.lineSpacing = SprmUtil.getDefault(-406, this.kind) / 100f * DlgUtility.POINT_TO_PIXEL;
		}
		if(options.visibleSet) {
			cs.visible = isHighlighted(sprmBuf);
		} else {
			cs.visible = SprmUtil.getDefault(-13, this.kind) == 1;
		}

		final DocumentSettings params = appContext.getSettings();
		cs.underlineWords = params.isAllowDrag();
		cs.strikeWords = params.isAllowDrop();
		cs.hyperlink = params.isSnapEnabled();
		cs.rotation = params.getRotation() + 1;
		cs.highlight = params.isAutoFilterFor(appContext);
		if(cell instanceof WpDocument || cell instanceof DocumentModel) {
			cs.frozen = params.isFrozen((WpDocument) cell);
		} else {
			cs.frozen = params.isFrozenFor(appContext);
		}
		cs.rtl = params.isRightToLeft();
		cs.hidden = true;
		cs.editable = true;
		cs.hasShade = true;
		cs.noBreak = params.getDisplayMode() == 1;
		cs.noWrap = isNoWrap(sprmBuf);
		cs.inverted = true;
		int dirtyMode = this.source.getDirtyMode();
		cs.dirty = dirtyMode == 0 || dirtyMode == 2;
		int leftMargin = findAttrValue(getData(0), -290);
		int rightMargin = findAttrValue(getData(0), -293);
		// Left indent is the base size scaled by a percentage, plus twice a value in hundredths.
		// With a base of 10, leftMargin 150 and rightMargin 50 this gives 10*150/100 + 50/100*2 =
		// 16 points. A missing attribute reads as Integer.MIN_VALUE and falls back to 100 percent
		// and 0.
		cs.leftIndent = (getBaseSize(new AttributeSet2(getData(0))) * (leftMargin != Integer.MIN_VALUE ? leftMargin : 100) / 100f
				+ (rightMargin != Integer.MIN_VALUE ? rightMargin : 0) / 100f * 2f) * DlgUtility.POINT_TO_PIXEL;
		cs.rightIndent = getDescentRatio(sprmBuf) * DlgUtility.POINT_TO_PIXEL;
		cs.firstLineIndent = getDefaultSize(sprmBuf) * DlgUtility.POINT_TO_PIXEL;

		cs.justified = getAttrValue(sprmBuf, -402) == 1;
		// Letter and word spacing are stored in hundredths of a point, like line spacing.
		cs.letterSpacing = DlgUtility.POINT_TO_PIXEL * getAttrValue(sprmBuf, -401) / 100.f;
		cs.wordSpacing = DlgUtility.POINT_TO_PIXEL * getAttrValue(sprmBuf, -400) / 100.f;

		int spaceBeforeAfter = getAttrValue(sprmBuf, -399);
		// Value 3 sets only spaceAfter, value 2 sets both spaceAfter and spaceBefore, and any
		// other value sets neither.
		cs.spaceAfter = spaceBeforeAfter == 3 || spaceBeforeAfter == 2;
		cs.spaceBefore = spaceBeforeAfter == 2;

		cs.alignment = (byte)getAttrValue(sprmBuf, -398);

		// Values 3 and 1 force vertical alignment to 0 and ignore the stored attribute.
		if(spaceBeforeAfter == 3 || spaceBeforeAfter == 1) {
			cs.verticalAlign = 0;
		} else {
			cs.verticalAlign = (byte)getAttrValue(sprmBuf, -397);
		}
		cs.locked = isLocked(sprmBuf);
		cs.bold = isBold(sprmBuf);
		// Italic and underline are stored as "off" flags, so they are negated here.
		cs.italic = !isItalicOff(sprmBuf);
		cs.underline = !isUnderlineOff(sprmBuf);
		cs.strikethrough = hasStrikethrough(sprmBuf);
		cs.outline = isOutline(sprmBuf);
		cs.shadow = isShadow(sprmBuf);
		cs.emboss = isWrapped(sprmBuf);
		cs.boxed = isRotatedFlag(sprmBuf);
		if(options.wrappedSet) {
			cs.wrapped = isReversed(sprmBuf);
		}
		if(options.kernedSet) {
			cs.kerned = isVertical(sprmBuf);
		}
		cs.level = getLevel((CellRef) this.source);
		cs.lineCount = getUnderline((CellRef) this.source);
		cs.startOffset = LayoutUtils.getStartOffset(this.kind);
		cs.superscript = isSuperscript((CellRef) this.source);
		cs.ligature = isLigature((CellRef) this.source);
		cs.subscript = isSubscript((CellRef) this.source);
		cs.smallCaps = pageView == 0 ? false : isShrunk((CellRef) this.source);
		cs.allCaps = isAllCaps((CellRef) this.source);
		cs.doubleStrike = isStrikethrough((CellRef) this.source);
		cs.touched = isTouched((CellRef) this.source);
		cs.modified = isModified((CellRef) this.source);
		// When smartQuotes is set, ligature and the settings-driven flags are cleared, and frozen
		// is read again through the WpDocument cast.
		if(cs.smartQuotes) {
			cs.ligature = false;
			cs.underlineWords = false;
			cs.strikeWords = false;
			cs.hyperlink = false;
			cs.highlight = false;
			cs.frozen = params.isFrozen((WpDocument) cell);
		}

		if(getFlagAttr((CellRef) this.source)) {
			cs.fillPattern = true;
			cs.outlineOnly = isVisibleAttr((CellRef) this.source);
			cs.shadowOnly = isEnabledAttr((CellRef) this.source);
		}
		// Prefix and suffix characters are filtered using the level computed above, so level must
		// be assigned before these calls.
		cs.prefixChars = LineBreaker.filterChars(getAltText((CellRef) this.source), true, cs.level);
		cs.suffixChars = LineBreaker.filterChars(getText((CellRef) this.source), false, cs.level);
		// endOffset is derived from startOffset and must come after it.
		cs.endOffset = mapMode(cs.startOffset);
    }

	@Override
	public synchronized void fillCharProps(FormatOptions options, CellRef cell, ParaStyle ps) {
		ps.reset();
		ps.tabType = (byte) SprmUtil.getValue(-363, this.kind, this.source);
		int flags = SprmUtil.getValue(-365, this.kind, this.source);
		// Bit 0 of the -365 flags is autoHyphen and bit 1 is keepTogether: flags 3 set both.
		ps.autoHyphen = (flags & 1) == 1;
		ps.keepTogether = (flags & 2) == 2;
		ps.borderStyle = (byte) SprmUtil.getValue(-333, this.kind, this.source);
		if(cell == null)
			return;
		short[] sprmBuf = cell.getAttributes(this.source);
		if(sprmBuf == null)
			return;

		if(options.keepTogetherSet) {
			ps.keepTogether = isKeepTogether((CellRef) this.source);
		}
		ps.rtl = isRightToLeft(sprmBuf);
		int newAlign = Integer.MIN_VALUE, newFloat = Integer.MIN_VALUE;
		short[] newBorder = null, newFrameSet = null, newBullet = null;
		// The buffer holds triples of an id followed by two shorts that combineValue joins into
		// one value. A length that is not a multiple of 3 would read past the end.
		for (int i = 0; i < sprmBuf.length; i += 3) {
			switch (sprmBuf[i]) {
				case -365:
					// Any id can repeat; a later triple overwrites what an earlier one set.
					int hyphenFlags = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					if(options.autoHyphenSet) {
						ps.autoHyphen = (hyphenFlags & 1) == 1;
					}
					break;
				case -363:
					if(options.tabTypeSet) {
						ps.tabType = (byte)ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					}
					break;
				case -361:
					if(options.indentCountSet) {
						ps.indentCount = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]) & 1;
					}
					break;
				case -357:
					int pageFlags = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					if(options.layoutModeSet) {
						// Bits above bit 1 hold the layout mode, bit 1 holds widow control and bit
						// 0 holds snap to grid. For pageFlags 13, binary 1101, this gives
						// layoutMode 3, widowControl false and snapToGrid true.
						ps.layoutMode = (byte)(pageFlags >> 2);
					}
					if(options.widowControlSet) {
						ps.widowControl = (pageFlags & 2) == 2;
					}
					if(options.snapToGridSet) {
						ps.snapToGrid = (pageFlags & 1) == 1;
					}
					break;
				case -351:
					if(options.bulletedSet) {
						ps.bulleted = (ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]) & 1) == 1;
					}
					break;
				case -350:
					if(options.tabCountSet) {
						ps.tabCount = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					}
					break;
				case -349:
					if(options.lineSpacingPctSet) {
						ps.lineSpacingPct = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]) / 100f;
					}
					break;
				case -348:
					if(options.outlineLevelSet) {
						ps.outlineLevel = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					}
					break;
				case 101:
					if(options.tabWidthsSet) {
						newAlign = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
						// A negative index means no table. Otherwise the referenced point values
						// are copied into a new array converted to pixels, so the model's array is
						// not scaled in place.
						if(newAlign >= 0) {
							float[] values = (float[]) getObjectFromModel(536870968, newAlign);
							float[] realValues = new float[values.length];
							for (int k = 0; k < values.length; k++) {
								realValues[k] = DlgUtility.POINT_TO_PIXEL * values[k];
							}
							ps.tabWidths = realValues;
						}
					}
					break;
				case 100:
					if(options.tabPositionsSet) {
						newFloat = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
						if(newFloat >= 0) {
							float[] values = (float[]) getObjectFromModel(536870968, newFloat);
							float[] realValues = new float[values.length];
							for (int k = 0; k < values.length; k++) {
								realValues[k] = DlgUtility.POINT_TO_PIXEL * values[k];
							}
							ps.tabPositions = realValues;
						}
					}
					break;
				case 114: {
					// Frame, border and bullet records are only collected in this loop. They are
					// applied after it, once every triple has been seen.
					int frameIndex = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					if(frameIndex >= 0) {
						newFrameSet = (short[]) getObjectFromModel(536870965, frameIndex);
					}
					break;
				}
				case 113: {
					int borderIndex = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					if(borderIndex >= 0) {
						newBorder = (short[]) getObjectFromModel(536870964, borderIndex);
					}
					break;
				}
				case 90: {
					int bulletIndex = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					if(bulletIndex >= 0) {
						newBullet = (short[]) getObjectFromModel(536870963, bulletIndex);
					}
					break;
				}
			}
		}
		if(options.borderStyleSet) {
			ps.borderStyle = (byte) getBorderStyle(sprmBuf);
		}

		// When an option is not set, each getter is called with null to get its default, so a
		// record read from the buffer is used only when its option is set.
		if(options.hangIndentSet) {
			ps.hangIndent = DlgUtility.POINT_TO_PIXEL * getTop(newFrameSet);
		} else {
			ps.hangIndent = DlgUtility.POINT_TO_PIXEL * getTop(null);
		}
		if(options.firstIndentSet) {
			ps.firstIndent = DlgUtility.POINT_TO_PIXEL * getFirstIndent(newFrameSet);
		} else {
			ps.firstIndent = DlgUtility.POINT_TO_PIXEL * getFirstIndent(null);
		}
		if(options.leftSet) {
			ps.left = DlgUtility.POINT_TO_PIXEL * getLeftMargin(newBorder);
		} else {
			ps.left = DlgUtility.POINT_TO_PIXEL * getLeftMargin(null);
		}
		if(options.topSet) {
			ps.top = DlgUtility.POINT_TO_PIXEL * getTopMargin(newBorder);
		} else {
			ps.top = DlgUtility.POINT_TO_PIXEL * getTopMargin(null);
		}
		if(options.bottomSet) {
			ps.bottom = DlgUtility.POINT_TO_PIXEL * getBottomMargin(newBorder);
		} else {
			ps.bottom = DlgUtility.POINT_TO_PIXEL * getBottomMargin(null);
		}

		if(options.rightSet) {
			ps.right = DlgUtility.POINT_TO_PIXEL * getRightMargin(newBorder);
		} else {
			ps.right = DlgUtility.POINT_TO_PIXEL * getRightMargin(null);
		}

		if(options.spaceBeforeSet) {
			ps.spaceBeforePt = DlgUtility.POINT_TO_PIXEL * getSpaceBefore(newBorder);
		} else {
			ps.spaceBeforePt = DlgUtility.POINT_TO_PIXEL * getSpaceBefore(null);
		}
		if(options.lineGapSet) {
			ps.lineGap = DlgUtility.POINT_TO_PIXEL * getLineGap(newBorder);
		} else {
			ps.lineGap = DlgUtility.POINT_TO_PIXEL * getLineGap(null);
		}
		if(options.directionSet) {
			ps.direction = (byte) getDirection((CellRef) this.source);
		} else {
			ps.direction = (byte) SprmUtil.getValue(-42, this.kind, this.source);
		}

		if(options.spaceAfterSet) {
			ps.spaceAfterPt = DlgUtility.POINT_TO_PIXEL * getSpaceAfter(newBorder);
		} else {
			ps.spaceAfterPt = DlgUtility.POINT_TO_PIXEL * getSpaceAfter(null);
		}
		if(options.alignSet) {
			ps.align = (byte) getAlign((CellRef) this.source);
		} else {
			ps.align = (byte) SprmUtil.getDefault(-38, this.kind);
		}
		if(options.justifySet) {
			ps.justify = (byte) getJustify((CellRef) this.source);
		} else {
			ps.justify = (byte) SprmUtil.getDefault(-37, this.kind);
		}
		if(options.bulletTypeSet) {
			ps.bulletType = (byte) getBulletType(newBullet);
		} else {
			ps.bulletType = (byte) getBulletType(null);
		}
		if(options.bulletSizeSet) {
			ps.bulletSize = DlgUtility.POINT_TO_PIXEL * getBulletSize(newBullet);
		} else {
			ps.bulletSize = DlgUtility.POINT_TO_PIXEL * getBulletSize(null);
		}
		if(options.bulletCharSet) {
			ps.bulletChar = (short) getBulletChar(newBullet);
		} else {
			ps.bulletChar = (short) getBulletChar(null);
		}
		if(options.bulletIndentSet) {
			float autoBullentIndent = getBulletIndent(newBullet);
			// Float.MIN_VALUE means no explicit indent: fall back to the view's default
			if(autoBullentIndent == Float.MIN_VALUE) {
				ps.bulletIndent = DlgUtility.POINT_TO_PIXEL * DocumentViewUtils.getDefaultIndent(this.source);
			} else {
				ps.bulletIndent = DlgUtility.POINT_TO_PIXEL * autoBullentIndent;
			}
		} else {
			ps.bulletIndent = DlgUtility.POINT_TO_PIXEL * getBulletIndent(null);
		}
		if(options.numberStartSet) {
			ps.numberStart = (short) getNumberStart(newBullet);
		} else {
			ps.numberStart = (short) getNumberStart(null);
		}
		if(options.wrapModeSet) {
			ps.wrapMode = (byte) getWrapMode(newBorder);
		} else {
			ps.wrapMode = (byte) getWrapMode(null);
		}
		if(options.tabAlignSet) {
			ps.tabAlign = (byte) getRowSpanOf(sprmBuf);
		} else {
			ps.tabAlign = (byte) SprmUtil.getValue(-8, this.kind, this.source);
		}
		if(options.writingModeSet) {
			ps.writingMode = (byte) getWritingMode(sprmBuf);
		} else {
			ps.writingMode = (byte) SprmUtil.getValue(-362, this.kind, this.source);
		}
		// Columns are read only in writing mode 5.
		if(ps.writingMode == 5) {
			ps.columns = getColumns(sprmBuf);
		}
		ps.marginA = getAttrValueOf(cell, -386);
		ps.marginB = getAttrValueOf(cell, -385);
		ps.marginC = getAttrValueOf(cell, -384);
		ps.marginD = getAttrValueOf(cell, -382);
		if(options.backgroundSet) {
			// The background style is created only if at least one of the four font entries is
			// present, and an existing one is reused.
			if(getFontName(sprmBuf) != null || getFontFamily(sprmBuf) != null || getFontStyle(sprmBuf) != null
					|| getFontVariant(sprmBuf) != null) {
				if(ps.background == null) {
					ps.background = new CellStyle();
				}
				ps.background.fontName = getFontName(sprmBuf);
				ps.background.fontFamily = getFontFamily(sprmBuf);
				ps.background.fontStyle = getFontStyle(sprmBuf);
				ps.background.fontVariant = getFontVariant(sprmBuf);
				if(ps.background.fontName != null) {
					ps.background.fontNameType = getStyleType(ps.background.fontName);
					ps.background.fontNameColor = getStyleColor(ps.background.fontName);
					// A missing style colour falls back to the window font colour, so every
					// present entry ends up with a colour.
					if(ps.background.fontNameColor == null) {
						ps.background.fontNameColor = UIConstants.WINDOW_FONTCOLOR;
					}
					ps.background.fontNameWidth = DlgUtility.POINT_TO_PIXEL * getStyleWidth(ps.background.fontName);
				}
				if(ps.background.fontFamily != null) {
					ps.background.fontFamilyType = getStyleType(ps.background.fontFamily);
					ps.background.fontFamilyColor = getStyleColor(ps.background.fontFamily);
					if(ps.background.fontFamilyColor == null) {
						ps.background.fontFamilyColor = UIConstants.WINDOW_FONTCOLOR;
					}
					ps.background.fontFamilyWidth = DlgUtility.POINT_TO_PIXEL * getStyleWidth(ps.background.fontFamily);
				}
				if(ps.background.fontStyle != null) {
					ps.background.fontStyleType = getStyleType(ps.background.fontStyle);
					ps.background.fontStyleColor = getStyleColor(ps.background.fontStyle);
					if(ps.background.fontStyleColor == null) {
						ps.background.fontStyleColor = UIConstants.WINDOW_FONTCOLOR;
					}
					ps.background.fontStyleWidth = DlgUtility.POINT_TO_PIXEL * getStyleWidth(ps.background.fontStyle);
				}
				if(ps.background.fontVariant != null) {
					ps.background.fontVariantType = getStyleType(ps.background.fontVariant);
					ps.background.fontVariantColor = getStyleColor(ps.background.fontVariant);
					if(ps.background.fontVariantColor == null) {
						ps.background.fontVariantColor = UIConstants.WINDOW_FONTCOLOR;
					}
					ps.background.fontVariantWidth = DlgUtility.POINT_TO_PIXEL * getStyleWidth(ps.background.fontVariant);
				}
				short[] subBuf = getChildRecord(sprmBuf);
				if(subBuf != null) {
					ps.background.pageCount = getPageCount(subBuf);
					ps.background.minHeight = DlgUtility.POINT_TO_PIXEL * getMinHeight(subBuf, false);
					ps.background.maxWidth = DlgUtility.POINT_TO_PIXEL * getMaxWidth(subBuf, false);
					ps.background.rowHeight = DlgUtility.POINT_TO_PIXEL * getRowHeight(subBuf, false);
					ps.background.columnWidth = DlgUtility.POINT_TO_PIXEL * getColumnWidth(subBuf, false);
					ps.background.locked = isChildLocked(subBuf);
					ps.background.hidden = isHidden(subBuf);
					ps.background.wrapped = isChildWrapped(subBuf);
					ps.background.editable = isEditable(subBuf);
				}
				ps.background.visible = isVisible((CellRef) this.source);
				ps.background.merged = isMerged((CellRef) this.source);
				ps.background.frozen = isFrozen((CellRef) this.source);
			}
		}
		if(options.pageCountDummySet) {
			ps.pageCountDummy = (byte) getPageFlags(sprmBuf);
		} else {
			ps.pageCountDummy = (byte) SprmUtil.getDefault(-2, this.kind);
		}
		// A positive marginA clears layoutMode, which also skips the grid branch below.
		if(ps.marginA > 0) {
			ps.layoutMode = 0;
		} else if(ps.layoutMode > 1 && ps.snapToGrid) {
			// Snapped to the grid: every grid line gets the same pitch
			float snapTabAlign;
			// Writing modes 0 and 4 use the plain grid spacing. Modes 1 and 3 pass top before
			// left, modes 2 and 7 pass left before top, and all other modes pass bottom and right.
			if(ps.writingMode == 0 || ps.writingMode == 4){
				snapTabAlign = SprmUtil.getGridSpacing(
						ps.layoutMode, ps.firstIndent, ps.bottom, ps.right, ps.spaceAfterPt, ps.direction,ps.tabWidths);
			}else{
				if (ps.writingMode == 1 || ps.writingMode == 3) {
					snapTabAlign = SprmUtil.getLineGridSpacing(
							ps.layoutMode, ps.hangIndent, ps.left, ps.top, ps.spaceAfterPt, ps.direction,ps.tabWidths);
				} else if (ps.writingMode == 2 || ps.writingMode == 7) {
					snapTabAlign = SprmUtil.getLineGridSpacing(
							ps.layoutMode, ps.hangIndent, ps.top, ps.left, ps.spaceAfterPt, ps.direction,ps.tabWidths);
				} else {
					snapTabAlign = SprmUtil.getLineGridSpacing(
							ps.layoutMode, ps.hangIndent, ps.bottom, ps.right, ps.spaceAfterPt, ps.direction,ps.tabWidths);
				}
			}
			// layoutMode is above 1 here, so the array has at least two entries, all the same
			// pitch. This replaces any tabPositions read from the buffer.
			float[] result = new float[ps.layoutMode];
			for (int i = 0; i < result.length; ++i) {
				result[i] = snapTabAlign;
			}
			ps.tabPositions = result;
		}
    }

}
