package app.text.layout3;

import app.doc.core.cells.CellRef;
import app.geom.render.Container2;
import app.doc.model.DocumentModel;
import app.doc.core.model.TextDocument;
import app.constants2.GlyphSpacing;
import app.query.check.OffsetFilter;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.render.draw.GlyphLayout;
import app.render.draw.MarkStyles;
import app.render.draw.RenderHint;
import app.attrs.CellFormat;
import app.listformat.ShapeBorderAttributes;
import app.shape.ShapeObject;
import app.text.paragraph.ParagraphLocator;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.ui.resources.text.BreakLabels;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontInfoCache;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontMetricsFactory;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.HmtxTable;
import emo.commonkit.font.TextFontMetrics;
import emo.commonkit.font.TextGraphics;
import emo.ebeans.UIConstants;
import emo.file.print.PrintState;
import emo.interfaces.graphics.ISolidObject;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;

import sun.font.FontUtilities;

public final class LayoutUtils {

	// Draws the page, column or section break mark, and the emphasis or underline of a page break.
	private static void drawBreakMark(CellRef cell, int markType, float x, float y, CompositeFontMetrics groupFont,
									  byte scriptType, short rotation, byte direction, GlyphLayout lineNode,
									  DocumentModel doc, CellFormat attrs, int layoutFlags, int unitType,
									  float ascent, float zoom, TextGraphics graphics) {
		if (lineNode instanceof LayoutNode && cell != null && doc != null) {
			boolean vertical = rotation == 2 || rotation == 3;
			if (FontUtils.hasFlag(layoutFlags, 26) && !PrintState.printing) {
				LayoutNode node = (LayoutNode) lineNode;
				int frameType = node.getFrame().getType();
				long startOffset = node.getRoot().getStartOffset(doc);
				if (frameType == 27 || OffsetFilter.isHiddenAt(doc, startOffset)) {
					return;
				}
				Stroke stroke = graphics.getStroke();
				char[] label = null;
				if (markType == 15) {
					label = " \u5206\u9875\u7b26 ".toCharArray();
					graphics.setStroke(MarkStyles.pageBreakStroke);
				} else if (markType == 14) {
					label = " \u5206\u680f\u7b26 ".toCharArray();
					graphics.setStroke(MarkStyles.columnBreakStroke);
				} else if (markType == 12) {
					graphics.setStroke(MarkStyles.pageBreakStroke);
					int labelIndex = 0;
					int layoutType = attrs.getLayoutType((TextDocument) doc);
					if (layoutType != 4 && layoutType != 3
							|| !attrs.isSectionEnd(ParagraphLocator.getParagraph(doc, startOffset))) {
						long endOffset = ParagraphLocator.getParagraph(doc, startOffset).getEndOffset(doc);
						if (doc.getParagraphStart(endOffset) == endOffset) {
							endOffset -= 1L;
						}
						switch ((byte) attrs.getBreakType(ParagraphLocator.getParagraph(doc, endOffset))) {
							case 0:
								labelIndex = 0;
								break;
							case 1:
								labelIndex = 1;
								break;
							case 2:
								labelIndex = 2;
								break;
							case 3:
								labelIndex = 3;
								break;
							case 4:
								labelIndex = 4;
								break;
							default:
								break;
						}
					} else {
						labelIndex = 5;
					}
					label = BreakLabels.texts[labelIndex].toCharArray();
				}
				float markWidth = cell.getMarkWidth() > 0.0F ? cell.getMarkWidth() : GlyphSpacing.defaultMarkWidth;
				if (cell.getLayoutMode() == 2) {
					markWidth -= (float) GlyphSpacing.lineBreakWidth;
				}
				if (markWidth > 1584.0F * DlgUtility.POINT_TO_PIXEL) {
					return;
				}
				float scaledX = x * zoom;
				float scaledY = y * zoom;
				float scaledAscent = ascent * zoom;
				float scaledWidth = markWidth * zoom;
				float sizeRatio = (vertical ? node.getFontSize((byte) 0) : node.getFontSize((byte) 1))
						/ MarkStyles.markFont.primary.getSize();
				CompositeFontMetrics markFont = MarkStyles.markFont;
				if (sizeRatio < 1.0F) {
					markFont = FontMetricsFactory.getMetrics(FontMetricsFactory.deriveFont(markFont.primary.font, sizeRatio));
				}
				if (zoom < 1.0F) {
					markFont = FontMetricsFactory.getMetrics(FontMetricsFactory.deriveFont(markFont.primary.font, zoom));
				}
				Paint paint = graphics.getPaint();
				RenderHint renderHint = graphics.renderHint;
				FillStyle fillStyle = graphics.getFillStyle();
				Font font = graphics.getFont();
				graphics.applyFont(markFont.getFont(), FillStyle.DEFAULT);
				graphics.setTextDirection(direction);
				graphics.renderHint = null;
				float labelWidth = measureChars(cell, label, label.length, markFont, FillStyle.DEFAULT, doc, 0.0F,
						lineNode, 0, true, direction, false, layoutFlags, unitType);
				// The label sits centered, with a line on each side of it.
				int lineLength = (int) ((scaledWidth - labelWidth) / 2.0F + 0.5F);
				if (scaledWidth < labelWidth) {
					lineLength = (int) (scaledWidth / 2.0F + 0.5F);
					labelWidth = 0.0F;
				}
				float startX = scaledX;
				float startY = scaledY;
				byte baselineMode = FontLayoutUtil.getBaselineMode(unitType);
				if (vertical) {
					if (lineLength >= 1) {
						float lineX;
						if (direction == 3) {
							lineX = startX + (scaledAscent + FontFeatureUtil.getBaselineOffset(markFont.primary, 0,
									baselineMode, FillStyle.DEFAULT, unitType))
									- FontFeatureUtil.getBaselineOffset(markFont.primary, 0, (byte) 1, FillStyle.DEFAULT,
									unitType);
						} else {
							lineX = startX + (scaledAscent - FontFeatureUtil.getBaselineOffset(markFont.primary, 0,
									baselineMode, FillStyle.DEFAULT, unitType))
									+ FontFeatureUtil.getBaselineOffset(markFont.primary, 0, (byte) 1, FillStyle.DEFAULT,
									unitType);
						}
						if (rotation == 3) {
							lineLength = -lineLength;
							labelWidth = -labelWidth;
						}
						drawBreakLine(lineX, startY, lineLength, markType, true, direction, graphics);
						drawBreakLine(lineX, startY + (lineLength + labelWidth), lineLength, markType, true, direction,
								graphics);
					}
					scaledY += (float) lineLength;
				} else {
					if (lineLength >= 1) {
						float lineY = startY + (scaledAscent + FontFeatureUtil.getBaselineOffset(markFont.primary, 0,
								baselineMode, FillStyle.DEFAULT, unitType))
								- FontFeatureUtil.getBaselineOffset(markFont.primary, 0, (byte) 1, FillStyle.DEFAULT,
								unitType);
						drawBreakLine(startX, lineY, lineLength, markType, false, direction, graphics);
						drawBreakLine(startX + (lineLength + labelWidth), lineY, lineLength, markType, false, direction,
								graphics);
					}
					scaledX += (float) lineLength;
				}
				graphics.setColor(Color.BLACK);
				if (labelWidth != 0.0F) {
					drawChars(null, label, label.length, scaledX, scaledY, graphics, markFont, lineNode, 0, 0, rotation,
							FontUtils.combineAlign(direction, direction), true, 0, layoutFlags, unitType, scaledAscent,
							doc, 1.0F);
				}
				graphics.renderHint = renderHint;
				graphics.applyFont(font, fillStyle);
				graphics.setStroke(stroke);
				graphics.setPaint(paint);
			}
			FillStyle fillStyle = graphics.getFillStyle();
			if ((fillStyle.emphasisMark != 0 || (fillStyle.underlineType & 0xdf) == 1) && markType == 15
					&& cell.getBreakInfo() != null) {
				byte baselineMode = FontLayoutUtil.getBaselineMode(unitType);
				TextFontMetrics metrics = FontFeatureUtil.getMetrics(groupFont, scriptType);
				float markWidth = cell.getMarkWidth() > 0.0F ? cell.getMarkWidth() : GlyphSpacing.defaultMarkWidth;
				if (vertical) {
					x += ascent + (direction == 3
							? FontFeatureUtil.getBaselineOffset(metrics, 0, baselineMode, fillStyle, 1)
							: -FontFeatureUtil.getBaselineOffset(metrics, 0, baselineMode, fillStyle, 1));
					if (rotation == 3) {
						y -= markWidth;
					}
				} else {
					y += ascent + FontFeatureUtil.getBaselineOffset(metrics, 0, baselineMode, fillStyle, unitType);
				}
				if (fillStyle.emphasisMark != 0) {
					graphics.drawEmphasis(graphics.getFont(), x * zoom, y * zoom, markWidth * zoom, vertical, unitType,
							zoom);
				}
				if ((fillStyle.underlineType & 0xdf) == 1) {
					graphics.drawUnderline(vertical ? fillStyle.underlinePos : x, vertical ? y : fillStyle.underlinePos,
							markWidth, fillStyle.underlineColor, fillStyle.underlineType, vertical, false, layoutFlags,
							unitType, zoom);
				}
			}
		}
	}

	// Section breaks (markType 12) are drawn as a double line.
	private static void drawBreakLine(float x, float y, float length, int markType, boolean vertical, byte direction,
									  TextGraphics graphics) {
		int lineX = (int) (x + 0.5F);
		int lineY = (int) (y + 0.5F);
		int lineLength = (int) (length + 0.5F);
		if (vertical) {
			if (markType == 12) {
				graphics.drawLine(lineX, lineY, lineX, lineY + lineLength);
				int gap = direction == 1 ? -2 : 2;
				graphics.drawLine(lineX + gap, lineY, lineX + gap, lineY + lineLength);
			} else {
				graphics.drawLine(lineX, lineY, lineX, lineY + lineLength);
			}
		} else if (markType == 12) {
			graphics.drawLine(lineX, lineY, lineX + lineLength, lineY);
			graphics.drawLine(lineX, lineY + 2, lineX + lineLength, lineY + 2);
		} else {
			graphics.drawLine(lineX, lineY, lineX + lineLength, lineY);
		}
	}

	public static final int findCharIndexAt(CellRef cell, char[] text,
											CompositeFontMetrics groupFont, FillStyle fill, float xStart, float xEnd,
											GlyphLayout lineNode,
											int textStartPos, boolean snapToNearest, byte alignment,
											boolean wrapText, int layoutFlags, DocumentModel doc,
											int unitType) {
		float runX = xStart;
		if (xEnd <= xStart) {
			return 0;
		} else {
			boolean isBrokenRun = false;
			float kasumiTabPos = 0.0F;
			int flipMode = 0;
			boolean isWordEnd = false;
			boolean isWordStart = true;
			if (lineNode != null) {
				isBrokenRun = lineNode.getJustifyMode() == 3 || lineNode.getJustifyMode() == 4;
				flipMode = lineNode.getGridMode();
				kasumiTabPos = fill.snapToGrid && flipMode == 2 ? lineNode.getGridPitch() : kasumiTabPos;
				int alignFlags = lineNode.getOptions();
				isWordStart = FontFeatureUtil.hasBit(alignFlags, (byte) 2);
				isWordEnd = FontFeatureUtil.hasBit(alignFlags, (byte) 3);
			}

			boolean isKatakana = FontLayoutUtil.hasMode(unitType, (byte) 1) || FontLayoutUtil.hasMode(unitType, (byte) 0);
			byte startAlign = FontUtils.getPrimaryAlign(alignment);
			byte endAlign = FontUtils.getSecondaryAlign(alignment);
			int uflag = FontLayoutUtil.getUnitFlags(unitType);
			int charIndex = 0;
			int ch = 0;
			byte flags = 0;
			CellFormat attrs = doc == null ? null : doc.getFormat();
			Object[] uni_obj = FontLayoutUtil.acquireBuffer();
			int len;
			if (flipMode == 3 && fill.snapToGrid && !FontFeatureUtil.hasBit(lineNode.getOptions(), (byte) 1) &&
					cell != null && FontFeatureUtil.hasBit(cell.getFlags(), (byte) 11)) {
				float kasumiCharWidth = lineNode.getGridPitch();
				len = text.length;

				while (charIndex < len) {
					if (Character.isHighSurrogate(text[charIndex]) && charIndex + 1 < len && Character.isLowSurrogate(text[charIndex + 1])) {
						ch = Character.toCodePoint(text[charIndex], text[charIndex + 1]);
					} else {
						ch = (int) text[charIndex];
					}

					float charWidth = FontFeatureUtil.getCharWidth(cell, text, charIndex, ch,
							lineNode, textStartPos, doc, null, null, groupFont, fill, attrs, startAlign, endAlign, wrapText, layoutFlags, isKatakana, FontFeatureUtil.getCharClass(ch, isKatakana, true, layoutFlags), 0.0F, isWordStart, uflag, unitType, false, uni_obj, null);
					charWidth -= lineNode != null ? lineNode.getCompression(null, textStartPos + charIndex, 0.0F, null, null, null, null) : 0.0F;
					// Each character takes a whole number of grid cells.
					charWidth = (float) ((int) (charWidth / kasumiCharWidth) + (charWidth % kasumiCharWidth > 0.0F ? 1 : 0)) * kasumiCharWidth;
					runX += charWidth;
					if (xEnd >= xStart && xEnd < runX) {
						FontLayoutUtil.releaseBuffer(uni_obj);
						if (snapToNearest && !(xEnd - xStart < runX - xEnd)) {
							return charIndex + 1;
						}

						return charIndex;
					}

					xStart = runX;
					++charIndex;
					if (ch > '\uffff') {
						++charIndex;
					}
				}

				FontLayoutUtil.releaseBuffer(uni_obj);
				return text.length;
			} else {
				float layoutGap = 0.0F;
				boolean useFixedSpace = isWordStart && !isKatakana && !groupFont.primary.hasSpecialLayout() &&
						!FontFeatureUtil.hasBit(unitType, (byte) 25) && !(lineNode instanceof InlineGlyphLayout) &&
						flipMode != 3 && (!(cell instanceof TextRun4) || !((TextRun4) cell).usesOwnSpacing());

				len = text.length;
				charIndex = 0;
				while (charIndex < len) {
					if (isBrokenRun) {
						layoutGap = lineNode.getExtraSpacing(textStartPos + charIndex);
					}

					if (Character.isHighSurrogate(text[charIndex]) && charIndex + 1 < len && Character.isLowSurrogate(text[charIndex + 1])) {
						ch = Character.toCodePoint(text[charIndex], text[charIndex + 1]);
					} else {
						ch = (int) text[charIndex];
					}

					if (!isSkippableChar(ch, layoutFlags)) {
						if (ch == 32) {
							flags = FontFeatureUtil.getCharClass(ch, isKatakana, false, layoutFlags);
							float charWidth;
							if (useFixedSpace && (isWordEnd || FontFeatureUtil.isJustifiedSpace(cell, text, charIndex, lineNode, textStartPos, doc, null, null, attrs, wrapText, uni_obj))) {
								charWidth = FontFeatureUtil.getSpaceWidth(groupFont, fill, kasumiTabPos, endAlign, isWordStart, uflag, layoutFlags, unitType, null);
							} else {
								charWidth = FontFeatureUtil.getCharWidth(cell, text, charIndex, ch, lineNode, textStartPos, doc, null, null, groupFont, fill, attrs, startAlign, endAlign, wrapText, layoutFlags, isKatakana, flags, kasumiTabPos, isWordStart, uflag, unitType, false, uni_obj, null);
							}

							charWidth += layoutGap;
							charWidth -= lineNode != null ? lineNode.getCompression(null, textStartPos + charIndex, 0.0F, null, null, null, null) : 0.0F;
							runX += charWidth;
						} else if (ch <= 15 && ch >= '\n') {
							if (ch != '\n' && ch != '\u000b' && ch != '\r') {
								runX += cell != null && cell.getMarkWidth() > 0.0F ? cell.getMarkWidth() : GlyphSpacing.defaultMarkWidth;
							} else {
								runX += (float) GlyphSpacing.lineBreakWidth;
							}
						} else {
							flags = FontFeatureUtil.getCharClass(ch, isKatakana, FontUtils.isWideChar(ch, wrapText, layoutFlags), layoutFlags);
							float charWidth = FontFeatureUtil.getCharWidth(cell, text, charIndex, ch, lineNode, textStartPos, doc, null, null, groupFont, fill, attrs, startAlign, endAlign, wrapText, layoutFlags, isKatakana, flags, kasumiTabPos, isWordStart, uflag, unitType, false, uni_obj, null);
							charWidth += layoutGap;
							charWidth -= lineNode != null ? lineNode.getCompression(null, textStartPos + charIndex, 0.0F, null, null, null, null) : 0.0F;
							runX += charWidth;
						}
					}

					if (xEnd >= xStart && xEnd < runX) {
						FontLayoutUtil.releaseBuffer(uni_obj);
						if (snapToNearest && !(xEnd - xStart < runX - xEnd)) {
							return charIndex + 1;
						}

						return charIndex;
					}

					xStart = runX;
					++charIndex;
					if (ch > '\uffff') {
						++charIndex;
					}
				}

				FontLayoutUtil.releaseBuffer(uni_obj);
				return text.length;
			}
		}
	}

	public static float alignOffset(float x, float boxWidth, CompositeFontMetrics groupFont, byte alignment, int direction, int rotationMode, FillStyle fill, int layoutFlags) {
		TextFontMetrics metrics = FontFeatureUtil.getMetrics(groupFont, alignment);
		float calcWidth = boxWidth - fill.shiftX;
		if (fill.shiftX != 0.0F && FontUtils.hasFlag(layoutFlags, 27)) {
			FontInfo fontInfo = FontInfoCache.getFontInfo(metrics.fontName, metrics.fontStyle);
			if (alignment == 0 && fontInfo.hasGlyphMetrics() && metrics.font.canDisplay('\u300c')) {
				HmtxTable hmtxTable = fontInfo.getHmtxTable(metrics.fontName, metrics.fontStyle);
				if (hmtxTable != null) {
					int charL = hmtxTable.getAdvance(FontUtilities.getFont2D(metrics.font).charToGlyph('一'));
					if (charL == fontInfo.getEmAdvance()
							&& charL == hmtxTable.getAdvance(FontUtilities.getFont2D(metrics.font).charToGlyph(12300))) {
						calcWidth -= fill.shiftX;
					}
				}
			}
		}

		if (direction == 1) {
			if (rotationMode == 3) {
				x -= (boxWidth - calcWidth) / 2.0F;
			} else {
				x += (boxWidth - calcWidth) / 2.0F;
			}
		} else if (direction == 2) {
			x += boxWidth - calcWidth;
		}
		return x;
	}

	public static long[] getRunBounds(long offset, CharStyle charAttrs, DocumentModel model, CellFormat contextAttrs, long[] cachedBounds) {
		if (cachedBounds != null && offset >= cachedBounds[0] && offset < cachedBounds[1]) {
			return cachedBounds;
		} else {
			TextSpacingAdjuster spacing = (TextSpacingAdjuster) model.getHandler(21);
			return spacing.getSpacingRange(offset, charAttrs, model, contextAttrs, cachedBounds);
		}
	}

	public static long clampRunEnd(long runStart, long runEnd, CellRef cell, boolean keepEnd, LayoutNode lineRoot, long lineOffset, DocumentModel model, long[] spacingBounds, byte rtlFlag) {
		if (runStart >= spacingBounds[0] && runStart < spacingBounds[1]) {
			runEnd = Math.min(runEnd, spacingBounds[1]);
		}

		if (runEnd == spacingBounds[1] && runEnd > runStart + 1L && !(cell instanceof TextRun4) && !(cell instanceof TextRun2) && !keepEnd) {
			--runEnd;
			if (rtlFlag != 0) {
				RunSegment lastRun = FontLayoutUtil.findRun((int) (runStart - lineOffset), (int) (runEnd - runStart), lineRoot);
				if (lastRun != null) {
					long lastStart = lastRun.getOffset(model);
					long lastAdvance = lastRun.getBoundary((int) (runEnd - lastStart), false);
					runEnd = Math.max(lastAdvance + lastStart, runStart + 1L);
				}
			}
		}

		return runEnd;
	}

	public static float getFitWidthScale(Container2 textFrame) {
		float fitWidthScale = 1.0F;
		if (textFrame != null && textFrame.getType() == 18) {
			TextFrame frame = (TextFrame) textFrame;
			ISolidObject solidObj = frame.getSolidObject();
			if (solidObj != null && solidObj.getObjectType() == 7) {
				CellFormat contextAttrs = frame.getDocument().getFormat();
				ShapeObject shape = (ShapeObject) solidObj;
				short[] shapeAttrs = shape.getAttributes();
				if (contextAttrs.isAutoFit(shapeAttrs)) {
					double border = ShapeBorderAttributes.getLineWidth(solidObj.getShareAttLib(), solidObj.getLineAttRow(), solidObj.getLineAttLib()) * DlgUtility.POINT_TO_PIXEL;
					border = border > 0.0 ? border : 0.0;

					float width = solidObj.getWidthFit();
					float spAutoFitRight = contextAttrs.getAutoFitWidth(shapeAttrs);
					float widthRatio = spAutoFitRight > 0.0F ? width / spAutoFitRight : 1.0F;
					fitWidthScale = (float) (widthRatio / UIConstants.DPIZoom);
				}
			}
		}

		return fitWidthScale;
	}

	public static float getFitHeightScale(Container2 textFrame) {
		float fitHeightScale = 1.0F;
		if (textFrame != null && textFrame.getType() == 18) {
			TextFrame frame = (TextFrame) textFrame;
			ISolidObject solidObj = frame.getSolidObject();
			if (solidObj != null && solidObj.getObjectType() == 7) {
				CellFormat contextAttrs = frame.getDocument().getFormat();
				ShapeObject shape = (ShapeObject) solidObj;
				short[] shapeAttrs = shape.getAttributes();
				if (contextAttrs.isAutoFit(shapeAttrs)) {
					double border = ShapeBorderAttributes.getLineWidth(solidObj.getShareAttLib(), solidObj.getLineAttRow(), solidObj.getLineAttLib()) * DlgUtility.POINT_TO_PIXEL;
					border = border > 0.0 ? border : 0.0;

					float height = solidObj.getHeightBeforeFit() + (float) (border / 2.0);
					float spAutoFitBottom = contextAttrs.getAutoFitHeight(shapeAttrs);
					float heightRatio = spAutoFitBottom > 0.0F ? height / (spAutoFitBottom + (float) (border / 2.0)) : 1.0F;
					fitHeightScale = (float) (heightRatio / UIConstants.DPIZoom);
				}
			}
		}

		return fitHeightScale;
	}

}
