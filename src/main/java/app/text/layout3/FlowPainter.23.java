package app.text.layout3;

import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.TextRunIndex;
import app.doc.model.AttrSet;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.fieldmodel.CharInfo;
import app.fields.FieldManager;
import app.geom.render.CellRef;
import app.geom.render.ViewNode;
import app.layout.pagestate.PageStateExtended;
import app.objects.EmbeddedObject;
import app.preview.PreviewController;
import app.preview.PreviewMarks;
import app.style2.AttrStyleManager;
import app.style2.RevisionTips;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.config.LayoutOptions;
import app.text.run.CharStyle;
import app.text.run.DrawingDefaults;
import app.text.run.FlagUtil;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextLayoutState;
import emo.system.AppContext;
import java.util.List;

public class FlowPainter {

	// Lays out one line of flowing text from the node's start: walks the runs, skips hidden ones,
	// creates an element for each piece and finally moves the line end back to a legal break position.
	public static int layoutLine3(DocumentModel doc, LayoutNode node, AttrStyleManager styleManager, TextRun newAddRun, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrManager attrMan, List invalidRuns, List verticalFlows, float paintMinX, float layoutX, float top, float bottom, float maxWidth, long blockOffset, long paraLimit, long justifyMin, int startAlign, int skipAdjustUnderline) {
		if (charStyle.flowMode != 1 && charStyle.flowMode != 2) {
			CellFormat level = doc.getFormat();
			paraStyle.availableWidth = maxWidth;
			node.setKerningEnabled(charStyle.kerning);
			node.setDeferred(false);
			byte oldLineStyle = shapeStyle.lineStyle;
			long start = node.getStartOffset(doc);
			long endAttr = TextEditUtil.getArea(blockOffset);
			long pos2 = start;
			if (node.getParent().getParent() instanceof PageStateExtended && shapeStyle.pointsX != null && shapeStyle.pointsX.length == 1 && shapeStyle.pointsX[0] == 3) {
				TextRunIndex tri = doc.getTextIndex(start, paraLimit - start, charStyle, TextRunIndex.obtain());
				TextRun tr2 = doc.getStyledRangeRun(start, shapeStyle.textStyle);
				if (tr2 != null) {
					long len = tr2.getEnd(doc);
					byte endHint = tr2.getBreakType(doc);
					if (len < paraLimit || endHint != 0) {
						tri.trimEnd();
					}
				}
				float dis = LayoutUtils.measureIndent(doc, charStyle, paraStyle, shapeStyle, tri, node, start > 0L ? -1 : 0, 1, maxWidth, true, startAlign);
				if (shapeStyle.dashPattern[0] - dis > 0.0f) {
					node.setLeftIndent(node.getLeftIndent() + shapeStyle.dashPattern[0] - dis);
					node.setLocation(node.getY(), node.getX() + shapeStyle.dashPattern[0] - dis);
				}
				TextRunIndex.recycle(tri);
			}
			float measureXFinal = 0.0f;
			long overflowedAt = -1L;
			boolean forceDrawBrace = false;
			CellRef newform = null;
			TextRun endRun = doc.getRangeRun(pos2);
			long endRunEnd;
			byte flag;
			if (endRun != null) {
				endRunEnd = endRun.getEnd(doc);
				flag = endRun.getBreakType(doc);
			}
			else {
				endRunEnd = Long.MAX_VALUE;
				flag = 0;
			}
			int naturalOutNum = 0;
			AttrSet vectorObj = newAddRun.getAttributes();
			long endAttr3 = TextEditUtil.getArea(pos2);
			boolean isRowBegin = endAttr3 == 1152921504606846976L || endAttr3 == 2305843009213693952L
					|| (paraStyle.extendedArea && endAttr3 == 5764607523034234880L);
			boolean firstTime = true;
			boolean hasSkipped = false;
			boolean firstNode = true;
			boolean dropLetter_first = !FlagUtil.isSet(startAlign, 13);
			boolean justWrap_start = !FlagUtil.isSet(startAlign, 14);
			int choiceAlign = FlagUtil.set(startAlign, 4, true);
			long rowBegin = paraStyle.markStart;
			long rowEnd2 = paraStyle.markEnd;
			long cellEnd2 = endAttr3 == TextEditUtil.getArea(rowBegin) ? rowBegin : 0L;
			long rowEnd3 = endAttr3 == TextEditUtil.getArea(rowEnd2) ? rowEnd2 : 0L;
			long cellLimit3 = endAttr3 == TextEditUtil.getArea(paraStyle.stopPos) ? paraStyle.stopPos : 0L;
			long accLeft = doc.getParagraphStart(pos2);
			TextRun containerRun = null;
			boolean firstInRange = true;
			CellRef pendingSpace = null;
			boolean hasSpaceTrack = false;
			boolean secondLine = false;
			boolean splitPending = false;
			boolean rightAdjust = true;
			boolean justify_underline_start = false;
			byte centerBreak = 0;
			boolean draw_backcolor = false;
			boolean countYY = false;
			shapeStyle.widthAdjusted = false;
			int effectAttr = charStyle.options.viewType;
			boolean reform = (charStyle.options.snapEnabled && effectAttr != 23 && ((paraStyle.gridType != 1 && paraStyle.gridType != 2) || isRowBegin)) || effectAttr == 21 || (doc.getDocType() == 11 && effectAttr == 18);
			if (cellLimit3 > 0L) {
				justifyMin = Math.min(justifyMin, cellLimit3);
			}
			PreviewMarks marksInfo = PreviewController.findMarks(node, doc);
			long[] marks = marksInfo != null ? marksInfo.getPositions() : null;
			TextRun newform_tr = null;
			boolean isOverflow = false;
			TextLayoutState ts = FontLayoutUtil.obtain();
			boolean dynamicK = shapeStyle.textStyle != null;
			DecodedText text = dynamicK ? shapeStyle.textStyle.getDecodedText() : null;
			boolean maintainnWidth = dynamicK ? shapeStyle.textStyle.keepsWidth() : true;
			while (pos2 < justifyMin && !isOverflow && (naturalOutNum == 0 || !rightAdjust)) {
				TextRun tr3 = doc.getRunAt(pos2);
				long firstEnd = doc.getRunEnd(pos2);
				short ktype = getBreakKind(doc, tr3);
				ts = FontLayoutUtil.prepare(text, pos2, firstEnd, charStyle.breakMode == 2 ? Math.min(justifyMin, paraLimit) : justifyMin, tr3, newform_tr, node, start, blockOffset, newAddRun, blockOffset, shapeStyle, styleManager, charStyle, justWrap_start, doc, maintainnWidth, dynamicK, endRunEnd, flag, (short) charStyle.breakMode, ktype, ts);
				newform_tr = tr3;
				while (pos2 < ts.end && (naturalOutNum == 0 || !rightAdjust)) {
					long end;
					if (pos2 < firstEnd) {
						end = firstEnd;
					}
					else {
						tr3 = doc.getRunAt(pos2);
						end = doc.getRunEnd(pos2);
					}
					long markMaxEnd = PreviewController.clipToMarks(marks, pos2, end);
					if (markMaxEnd > 0L) {
						end = markMaxEnd;
					}
					AttrSet source = tr3.getAttributes();
					if (effectAttr != 14 && effectAttr != 16 && effectAttr != 27) {
						PageLayout3.getInstance().applyRunLayout(doc, charStyle, paraStyle, shapeStyle, newAddRun, tr3, node, pos2, end, choiceAlign, skipAdjustUnderline);
					}
					if (reform) {
						secondLine = false;
						short space = styleManager.getGridSpacing(tr3, newAddRun);
						hasSpaceTrack = space > 0;
						if (hasSpaceTrack) {
							int temp = LayoutUtils.getGridFlags(doc, tr3, newAddRun, styleManager, charStyle, node, Math.min(ts.end, end), blockOffset, space);
							if ((temp >>> 4 & 1) == 1) {
								centerBreak++;
							}
							secondLine = (temp >>> 3 & 1) == 1;
							rightAdjust = (temp >>> 2 & 1) == 1;
							justify_underline_start = (temp >>> 1 & 1) == 1;
							draw_backcolor = (temp & 1) == 1;
						}
					}
					boolean charLayout = styleManager.isHidden(source) || (styleManager.isInvisible(source, vectorObj, charStyle, justWrap_start) && !FlagUtil.isSet(choiceAlign, 29));
					if (!charLayout) {
						int anchor = styleManager.getAnchorIndex(source);
						if (anchor >= 0) {
							charLayout = !justWrap_start || collectVisibleObject(doc, charStyle, node, paraStyle, pos2, rowEnd3, cellEnd2, anchor, invalidRuns, verticalFlows, paraStyle.anchors, choiceAlign);
						}
					}
					if (charLayout) {
						if (end != justifyMin || !FlagUtil.isSet(choiceAlign, 21) || FlagUtil.isSet(choiceAlign, 29)) {
							pos2 = end;
							hasSkipped = true;
							accLeft = markMaxEnd == -1L ? end : accLeft;
							if (pos2 >= paraLimit && pos2 < justifyMin) {
								if (firstInRange) {
									newAddRun = doc.getParagraphRun(pos2);
									if (newAddRun.getStart(doc) >= pos2 && styleManager.getSectionBreak(newAddRun.getAttributes()) != Integer.MIN_VALUE) {
										shapeStyle.pageBreakHit = true;
										isOverflow = true;
										break;
									}
									if (styleManager.getSectionBreak(newAddRun.getAttributes()) == 0) {
										containerRun = doc.getContainerRun(pos2);
									}
									firstInRange = false;
								}
								if (containerRun != null) {
									newAddRun = containerRun.getChildRun(doc, pos2);
								}
								else {
									newAddRun = doc.getParagraphRun(pos2);
									vectorObj = newAddRun.getAttributes();
								}
								if (styleManager.getSectionBreak(newAddRun.getAttributes()) != Integer.MIN_VALUE) {
									shapeStyle.pageBreakHit = true;
									isOverflow = true;
									break;
								}
								paraLimit = newAddRun.getEnd(doc);
							}
							if (endRunEnd <= pos2 && pos2 < justifyMin) {
								TextRun nextRun = doc.getRangeRun(pos2);
								if (nextRun != null) {
									endRunEnd = nextRun.getEnd(doc);
									flag = nextRun.getBreakType(doc);
									continue;
								}
								endRunEnd = Long.MAX_VALUE;
								flag = 0;
							}
							continue;
						}
						pos2 = end - 1L;
					}
					if (styleManager.getTextMode(source) == 2 && skipAdjustUnderline != 1 && skipAdjustUnderline != 2 && paraStyle.nestLevel == 0 && charStyle.options.snapEnabled && bottom > 0.0f && styleManager.getGridSpacingOf(source, newAddRun) <= 0 && !LineBreakLayout.getInstance().isLineBreakChar(doc.charAt(pos2))) {
						naturalOutNum = 6;
						shapeStyle.lineStyle = 0;
						isOverflow = true;
						break;
					}
					if (styleManager.getBreakBefore(source) > 0 && styleManager.getAnchorIndex(source) == -2) {
						naturalOutNum = 9;
						shapeStyle.lineStyle = 0;
						isOverflow = true;
						break;
					}
					firstTime = false;
					long lastbreak = pos2;
					boolean isloop = true;
					DecodedText runText = doc.getText(pos2, end - pos2);
					long runStart = pos2;
					while (isloop && pos2 < ts.end) {
						long nextrun_end = end;
						short newKevrnType = tr3 == newform_tr ? ktype : getBreakKind(doc, tr3);
						if (endRunEnd >= end) {
							isloop = false;
						}
						else {
							nextrun_end = endRunEnd;
						}
						if (cellLimit3 > 0L) {
							nextrun_end = Math.min(nextrun_end, cellLimit3);
						}
						long subRun_end = Math.min(nextrun_end, ts.end);
						while (true) {
							placeBlock: {
								if (lastbreak < subRun_end) {
									boolean lastadd = false;
									long newBreakEnd = findBreakPoint(doc, runText, charStyle, paraStyle, shapeStyle, tr3, pos2, subRun_end, runStart, newKevrnType, dropLetter_first, choiceAlign);
									lastbreak = cellLimit3 != 0L ? Math.min(newBreakEnd, cellLimit3) : newBreakEnd;
									boolean isUnicode = false;
									char c = '\0';
									char c2 = '\0';
									if (lastbreak + 1L < subRun_end) {
										c = doc.charAt(lastbreak);
										c2 = doc.charAt(lastbreak + 1L);
									}
									if (lastbreak == pos2 && c2 != '\0' && Character.isHighSurrogate(c) && Character.isLowSurrogate(c2)) {
										isUnicode = true;
									}
									if (secondLine) {
										if (splitPending) {
											justify_underline_start = true;
											splitPending = false;
										}
										else if (lastbreak == end) {
											if (lastbreak - pos2 <= 1L) {
												justify_underline_start = true;
												splitPending = false;
											}
											else {
												lastbreak -= 1L;
												if (ts.complexMode != 0) {
													GlyphSpan glyphs = FontLayoutUtil.findGlyphSpan((int) (pos2 - blockOffset), (int) (lastbreak - pos2), node);
													if (glyphs != null) {
														long cOffset = glyphs.getStart(doc);
														lastbreak = Math.max(glyphs.findBreak((int) (lastbreak - cOffset), false) + cOffset, pos2 + 1L);
													}
												}
												splitPending = true;
											}
										}
										else if (isUnicode && lastbreak == end - 2L) {
											justify_underline_start = true;
											splitPending = false;
										}
									}
									if (!isUnicode && lastbreak == pos2 && !secondLine && !hasSpaceTrack) {
										lastadd = true;
										lastbreak += 1L;
									}
									if (isUnicode) {
										newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 33, doc);
										((TextRun6) newform).setCodePoint(Character.toCodePoint(c, c2));
									}
									else if (lastadd) {
										newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 1, doc);
									}
									else if (TextEditUtil.isFieldRun(tr3, doc)) {
										int type = TextEditUtil.getFieldType(pos2, doc);
										if (isRowBegin) {
											if (type != 55 && type != 98 && type != 57 && type != 58) {
												if (type == 74) {
													newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 18, doc);
												}
												else if (type == 60) {
													CharInfo field = ((FieldManager) doc.getHandler(5)).findField(pos2, true);
													int fieldType = 0;
													if (field.getInstruction(doc) != null) {
														fieldType = field.getInstruction(doc).getKind();
													}
													if (fieldType == 98) {
														newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 11, doc);
														((FieldTextRun) newform).setFieldType(3);
													}
													else if (fieldType == 58) {
														newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 11, doc);
														((FieldTextRun) newform).setFieldType(4);
													}
													else if (fieldType == 55) {
														newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 11, doc);
														((FieldTextRun) newform).setFieldType(5);
													}
													else {
														newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 0, doc);
													}
												}
												else {
													newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 0, doc);
												}
											}
											else {
												newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 11, doc);
												int fieldType;
												switch (type) {
													case 55:
														fieldType = 0;
														break;
													case 57:
														fieldType = 8;
														break;
													case 58:
														fieldType = 2;
														break;
													case 98:
														fieldType = 1;
														break;
													default:
														fieldType = 0;
														break;
												}
												((FieldTextRun) newform).setFieldType(fieldType);
											}
										}
										else if (type != 132 && type != 133) {
											newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 0, doc);
										}
										else {
											newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 32, doc);
										}
									}
									else {
										newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 0, doc);
									}
									if (charStyle.options.viewType == 27 && (level.getCharKind(tr3) == 19 || level.getCharKind(tr3) == 13)) {
										newform = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 1, doc);
									}
									if (lastadd && pendingSpace != null) {
										alignVertical(pendingSpace, newform, false, 0.0f, charStyle, maxWidth - pendingSpace.getX());
										measureXFinal += pendingSpace.getWidth();
									}
									if (hasSpaceTrack) {
										newform.setSpaceLevel(centerBreak);
									}
									else {
										newform.setSpaceLevel((byte) 0);
									}
									if (newform.getType() == 69) {
										newform.setEndIndex((int) (pos2 + 2L));
										lastbreak = pos2 + 2L;
									}
									else if (newform.getType() == 0) {
										((TextRun7) newform).setComplexMode(ts.complexMode);
									}
									naturalOutNum = layoutElement(doc, charStyle, paraStyle, shapeStyle, newAddRun, node, newform, paintMinX, 0.0f, measureXFinal, maxWidth - measureXFinal, flag, lastadd ? 1 : 0, pos2, lastbreak, blockOffset, choiceAlign, true, accLeft, 0);
									if (newform.getType() == 23) {
										((FieldTextRun) newform).updateField();
									}
									if (naturalOutNum == 0 && cellLimit3 != 0L && newform.getEndOffset(doc) >= cellLimit3) {
										naturalOutNum = 8;
									}
									if (justify_underline_start && hasSpaceTrack) {
										LayoutUtils.alignToGrid(doc, charStyle, paraStyle, shapeStyle, node, newform, draw_backcolor, 1);
									}
									if (measureXFinal != newform.getX()) {
										measureXFinal = newform.getX();
									}
									float placeHeight = newform.getWidth();
									if (lastadd && !shapeStyle.fixedWidth && LayoutUtils.exceedsLimit(maxWidth - measureXFinal, placeHeight, 2) && !countYY && paraStyle.lineCount <= 1) {
										shapeStyle.widthAdjusted = true;
										countYY = true;
										shapeStyle.lineStyle = 0;
										float limitWidth = DrawingDefaults.maxLineWidth;
										if (shapeStyle.direction == 1) {
											maxWidth = limitWidth - node.getRightIndent();
										}
										else {
											maxWidth = limitWidth - node.getLeftIndent();
										}
									}
									if (lastadd) {
										pendingSpace = null;
										if (((TextRun7) newform).getSpaceType() > 0) {
											placeHeight -= newform.getWidth();
											pendingSpace = newform;
										}
									}
									else if (pendingSpace != null && ((TextRun7) pendingSpace).getSpaceType() == 3
											&& adjustNumericRun(doc, pendingSpace, newform, runText, shapeStyle, charStyle, paraStyle, pos2, end, runStart, true)) {
										placeHeight += pendingSpace.getWidth();
										pendingSpace = null;
									}
									measureXFinal += placeHeight;
									pos2 = lastbreak;
									boolean setLastadd = true;
									if (justify_underline_start && hasSpaceTrack && naturalOutNum == 0) {
										naturalOutNum = maxWidth - measureXFinal < 0.0f ? 2 : naturalOutNum;
										TextRun nature_tr = doc.getRunAt(end);
										if (nature_tr != null && styleManager.getGridSpacing(nature_tr, newAddRun) / 20 * DlgUtility.POINT_TO_PIXEL > maxWidth - measureXFinal) {
											naturalOutNum = 2;
											setLastadd = false;
										}
									}
									if (!hasSpaceTrack && pos2 == end && pos2 < paraLimit && skipAdjustUnderline != 1 && skipAdjustUnderline != 2 && paraStyle.gridMode != 3) {
										TextRun rightSideRun = doc.getRunAt(end);
										if (rightSideRun != null) {
											short sp = styleManager.getGridSpacing(rightSideRun, newAddRun);
											if (sp > 0 && sp / 20 * DlgUtility.POINT_TO_PIXEL > maxWidth - measureXFinal) {
												naturalOutNum = 2;
												setLastadd = false;
											}
										}
									}
									if (naturalOutNum != 0) {
										overflowedAt = newform.getEndOffset(doc);
										forceDrawBrace = measureXFinal >= maxWidth;
										if (naturalOutNum == 3 && overflowedAt + 1L == paraStyle.pageBreakPos && overflowedAt + 1L <= justifyMin && !FlagUtil.isSet(choiceAlign, 5)
												&& doc.charAt(overflowedAt) == '\f') {
											overflowedAt += 1L;
											forceDrawBrace = true;
											if (newform.getType() == 0) {
												((TextRun7) newform).setEnd((int) (overflowedAt - blockOffset), true);
											}
											else {
												newform.setEndIndex((int) (overflowedAt - blockOffset));
											}
										}
										if (naturalOutNum == 3 && overflowedAt + 1L <= justifyMin && !FlagUtil.isSet(choiceAlign, 5) && doc.charAt(overflowedAt - 1L) == '\u000f'
												&& (doc.charAt(overflowedAt) == '\n' || doc.charAt(overflowedAt) == '\r') && endAttr == 0L && !charStyle.compatMode) {
											overflowedAt += 1L;
											forceDrawBrace = true;
											if (newform.getType() == 0) {
												((TextRun7) newform).setEnd((int) (overflowedAt - blockOffset), true);
											}
											else {
												newform.setEndIndex((int) (overflowedAt - blockOffset));
											}
										}
										if (naturalOutNum == 4 && overflowedAt == newform.getStartOffset(doc)) {
											node.truncateFrom(newform, true);
										}
										if (naturalOutNum != 2 || !hasSpaceTrack || !setLastadd) {
											isloop = false;
											break placeBlock;
										}
										naturalOutNum = maxWidth - measureXFinal > 0.0f ? 0 : naturalOutNum;
									}
									else if (paraStyle.gridMode == 3) {
										pos2 = newform.getEndOffset(doc);
										lastbreak = pos2;
										byte cCode = newform.getGridFlag();
										if ((cCode & 0x10) == 16) {
											byte gridGroup = (byte) (cCode & 0xf);
											float width = newform.getWidth() + newform.getLeftIndent();
											if ((gridGroup & 7) == 6) {
												width += newform.getRightIndent();
												measureXFinal += newform.getRightIndent();
											}
											int temp2 = 1;
											CellRef goodTR = newform;
											// walk back to the first element of the same grid group, then centre the group in whole grid cells
											while (true) {
												CellRef prevTR = (CellRef) goodTR.getPrevious();
												if (prevTR == null || prevTR.getGridFlag() != gridGroup) {
													float addVSpan = 0.0f;
													for (float rest = width; rest > 0.0f; rest -= paraStyle.gridPitch) {
														addVSpan += paraStyle.gridPitch;
													}
													float startX = (addVSpan - width) / 2.0f;
													byte align = (byte) (gridGroup & 7);
													boolean usewell = false;
													int i = 0;
													while (i < temp2) {
														goodTR.setGridAlign(align);
														if (i == 0) {
															goodTR.setLeftIndent(goodTR.getLeftIndent() + startX);
															measureXFinal += startX;
														}
														goodTR.setX(goodTR.getX() + startX);
														if (i == temp2 - 1) {
															goodTR.setRightIndent(goodTR.getRightIndent() + startX);
															measureXFinal += startX;
														}
														if (!(goodTR.getPosition((byte) 1) + goodTR.getExtent((byte) 1) > maxWidth)) {
															goodTR = (CellRef) goodTR.getNext();
															i++;
															continue;
														}
														float tempPlaceHeight = measureXFinal - goodTR.getExtent((byte) 1);
														accLeft = doc.getParagraphStart(goodTR.getStartOffset(doc));
														naturalOutNum = layoutElement(doc, charStyle, paraStyle, shapeStyle, newAddRun, node, goodTR, paintMinX, 0.0f, goodTR.getX(),
																maxWidth - goodTR.getX(), flag, lastadd ? 1 : 0, goodTR.getStartOffset(doc), goodTR.getEndOffset(doc), blockOffset, choiceAlign,
																false, accLeft, 0);
														if (tempPlaceHeight != goodTR.getX()) {
															tempPlaceHeight = goodTR.getX();
														}
														measureXFinal = tempPlaceHeight + goodTR.getExtent((byte) 1);
														pos2 = lastbreak;
														overflowedAt = goodTR.getEndOffset(doc);
														forceDrawBrace = measureXFinal >= maxWidth;
														isloop = false;
														usewell = true;
														newform = goodTR;
														node.truncateFrom(goodTR.getNext(), true);
														break;
													}
													if (usewell) {
														break placeBlock;
													}
													break;
												}
												goodTR = prevTR;
												temp2++;
												width += goodTR.getWidth();
											}
										}
									}
									if (firstNode) {
										firstNode = false;
										choiceAlign = FlagUtil.set(choiceAlign, 4, false);
									}
									continue;
								}
							}
							if (isloop) {
								TextRun nextRun = doc.getRangeRun(pos2);
								if (nextRun != null) {
									endRunEnd = nextRun.getEnd(doc);
									flag = nextRun.getBreakType(doc);
									break;
								}
								endRunEnd = Long.MAX_VALUE;
								flag = 0;
							}
							break;
						}
					}
					if (pos2 == end) {
						accLeft = markMaxEnd == -1L ? end : accLeft;
						if (hasSpaceTrack && justify_underline_start && naturalOutNum != 0) {
							char ch = doc.charAt(end);
							if (ch == '\u000b' || ch == '\n' || ch == '\r') {
								naturalOutNum = 0;
							}
						}
					}
					if (overflowedAt != -1L && naturalOutNum == 2) {
						DecodedText text2 = shapeStyle.textStyle == null ? doc.getText(start, Math.min(Math.max(paraLimit, lastbreak), lastbreak + 200L) - start)
								: shapeStyle.textStyle.getRangeText(doc, start, start - blockOffset, Math.min(Math.max(paraLimit, lastbreak), lastbreak + 200L) - start);
						long base = start;
						boolean keeplast = FlagUtil.isSet(choiceAlign, 5);
						long posnow = base + (FontUtils.findBreak(doc, text2, forceDrawBrace, (int) (overflowedAt - start), FlagUtil.isSet(choiceAlign, 12) && !FlagUtil.isSet(choiceAlign, 30),
								flag, shapeStyle.direction, keeplast, shapeStyle, charStyle) & 0xfffffff);
						ViewNode lastChild = node.getLastChild();
						if (node.getParent().getType() == 2 && lastChild != null && lastChild.getType() == 69 && posnow == start) {
							posnow = newform.getEndOffset(doc);
						}
						if (posnow > overflowedAt && newform != null) {
							PooledFrameBorder border = (PooledFrameBorder) newform.getBorder();
							long runLimit = doc.getRunEnd(overflowedAt);
							hasSpaceTrack = styleManager.getGridSpacing(doc.getRunAt(overflowedAt - 1L), newAddRun) != 0;
							if (posnow < runLimit && ts.complexMode == 0) {
								newform.setEndIndex((int) (posnow - blockOffset));
								newform.setWidth(newform.measureWidth(doc, charStyle, paraStyle, shapeStyle) + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0f));
								continue;
							}
							if (reform && hasSpaceTrack) {
								continue;
							}
							long cursor;
							if (ts.complexMode != 0) {
								cursor = newform.getEndOffset(doc);
							}
							else {
								newform.setEndIndex((int) (runLimit - blockOffset));
								newform.setWidth(newform.measureWidth(doc, charStyle, paraStyle, shapeStyle) + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0f));
								cursor = runLimit;
							}
							while (cursor < posnow) {
								boolean keepBreaks = FlagUtil.isSet(choiceAlign, 5);
								char ch = doc.charAt(cursor);
								if (keepBreaks && (ch == '\f' || ch == '\u000e' || ch == '\u000f')) {
									break;
								}
								tr3 = doc.getRunAt(cursor);
								long pieceEnd = doc.getRunEnd(cursor);
								if (effectAttr != 14 && effectAttr != 16 && effectAttr != 27) {
									PageLayout3.getInstance().applyRunLayout(doc, charStyle, paraStyle, shapeStyle, newAddRun, tr3, node, cursor, pieceEnd, choiceAlign, skipAdjustUnderline);
								}
								if (styleManager.isRunInvisible(tr3, newAddRun, charStyle, false)) {
									cursor = pieceEnd;
									continue;
								}
								CellRef piece = (CellRef) DrawObjectFactory.createFromType(tr3, (short) 0, doc);
								accLeft = doc.getParagraphStart(cursor);
								TextRun pieceRun = doc.getRangeRun(cursor);
								byte pieceFlag;
								if (pieceRun != null) {
									pieceFlag = pieceRun.getBreakType(doc);
								}
								else {
									pieceFlag = 0;
								}
								layoutElement(doc, charStyle, paraStyle, shapeStyle, newAddRun, node, piece, paintMinX, 0.0f, measureXFinal, 10000.0f, pieceFlag, 0, cursor,
										pieceEnd < posnow ? pieceEnd : posnow, blockOffset, choiceAlign, true, accLeft, 0);
								measureXFinal += newform.getWidth();
								newform = piece;
								cursor = newform.getEndOffset(doc);
							}
							if (!styleManager.isRunInvisible(tr3, newAddRun, charStyle, false) && (cursor >= paraLimit || !LayoutUtils.isSpaceChar(doc.charAt(cursor)))) {
								if (doc.charAt(posnow) == '\f') {
									naturalOutNum = 0;
									pos2 = posnow;
									continue;
								}
								if (doc.charAt(posnow - 1L) == '\u000f') {
									naturalOutNum = 4;
									overflowedAt = posnow + 1L;
								}
							}
							else {
								naturalOutNum = 0;
								pos2 = cursor;
							}
						}
					}
				}
			}
			FontLayoutUtil.recycle(ts);
			long lineEnd;
			if (overflowedAt != -1L && naturalOutNum != 2) {
				node.setLineEnd((int) (overflowedAt - blockOffset));
				lineEnd = overflowedAt;
			}
			else {
				node.setLineEnd((int) (pos2 - blockOffset));
				lineEnd = pos2;
			}
			if (firstTime) {
				node.setScale(1.0f);
				node.setWidth(0.0f);
				shapeStyle.lineStyle = oldLineStyle;
				node.setBreakResult(naturalOutNum);
				return naturalOutNum;
			}
			if (overflowedAt != -1L && naturalOutNum == 2) {
				DecodedText lineText = shapeStyle.textStyle == null ? doc.getText(start, Math.min(Math.max(paraLimit, lineEnd), lineEnd + 200L) - start)
						: shapeStyle.textStyle.getRangeText(doc, start, start - blockOffset, Math.min(Math.max(paraLimit, lineEnd), lineEnd + 200L) - start);
				char[] cs = lineText.getChars();
				boolean hasMark = false;
				CellFormat format = doc.getFormat();
				for (int i = 0; i < cs.length; i++) {
					if (cs[i] == '\u0014' && format.getMarkCount(doc.getRunAt(lineText.start + i)) > 0) {
						hasMark = true;
						break;
					}
				}
				if (hasMark) {
					lineText = lineText.copy();
					ViewNode child = node.getFirstChild();
					long childStart = start;
					for (; child != null; child = child.getNext()) {
						if (child.getType() == 68) {
							lineText.setChar((int) (childStart - start) + lineText.offset, ',');
						}
						childStart = child.getEndOffset(doc);
					}
				}
				// text that was skipped while laying out is replaced by neutral characters for the break search
				if (hasSkipped) {
					lineText = lineText.copy();
					ViewNode child = node.getFirstChild();
					long childStart = start;
					for (; child != null; child = child.getNext()) {
						long childBegin = child.getStartOffset(doc);
						if (childBegin > childStart) {
							int index = (int) (childStart - start) + lineText.offset;
							for (; childStart < childBegin; childStart += 1L) {
								if (lineText.charAt(index) == '\b') {
									lineText.setChar(index, '\u2018');
								}
								else {
									lineText.setChar(index, ',');
								}
								index++;
							}
						}
						childStart = child.getEndOffset(doc);
					}
					if (childStart < overflowedAt) {
						int index = (int) (childStart - start) + lineText.offset;
						for (; childStart < overflowedAt; childStart += 1L) {
							lineText.setChar(index, ',');
							index++;
						}
					}
				}
				boolean spaceAfter = styleManager.getGridSpacing(doc.getRunAt(overflowedAt - 1L), newAddRun) != 0;
				boolean punct = false;
				if (paraStyle.gridMode >= 3 && endAttr != 1152921504606846976L && endAttr != 2305843009213693952L) {
					int type = Character.getType(doc.charAt(overflowedAt));
					if (type >= 20 && type <= 24 || type >= 29 && type <= 30) {
						punct = true;
					}
				}
				if (punct && newform != null) {
					shapeStyle.trimTrailing = false;
					shapeStyle.hangingPunct = true;
					forceDrawBrace = true;
				}
				long breakPos = start;
				if (reform && spaceAfter) {
					long[] range = LayoutUtils.getGridRange(doc, overflowedAt, true);
					if (range != null) {
						if (node.getFirstChild() != null && node.getFirstChild().getStartOffset(doc) >= range[0]) {
							breakPos = overflowedAt;
						}
						else {
							breakPos = range[0];
						}
					}
				}
				else {
					int res = FontUtils.findBreak(doc, lineText, forceDrawBrace, (int) (overflowedAt - start), FlagUtil.isSet(choiceAlign, 12) && !FlagUtil.isSet(choiceAlign, 30), flag, shapeStyle.direction,
							FlagUtil.isSet(choiceAlign, 5), shapeStyle, charStyle);
					breakPos += (long) (res & 0xfffffff);
					if ((res & 0x80000000) != 0) {
						naturalOutNum = 1;
					}
					AppContext sysContext = ((WpDocument) doc).getSystemContext();
					EmbeddedObject owner = (EmbeddedObject) newform.getOwner();
					boolean locked = owner.getFrame() != null && owner.getFrame().isLocked() || charStyle.editMode != 0;
					boolean trimField = LayoutOptions.isCompatMode(sysContext) && !locked;
					if (newform.getType() == 68 && naturalOutNum == 2 && trimField) {
						breakPos = pos2 - 1L;
					}
					if (reform && LayoutUtils.getGridCount(doc, breakPos) > 0) {
						long[] range = LayoutUtils.getGridRange(doc, breakPos, true);
						if (range != null) {
							if (range[0] == start) {
								breakPos = overflowedAt;
							}
							else {
								breakPos = range[0];
							}
						}
					}
				}
				if (breakPos == start) {
					node.truncateFrom(node.getFirstChild(), true);
					node.setBreakResult(naturalOutNum);
					return naturalOutNum;
				}
				long pieceEnd;
				if (newform != null && newform.getType() == 15 && (pieceEnd = newform.getEndOffset(doc)) < breakPos) {
					TextRun pieceRun = doc.getRangeRun(pieceEnd);
					byte pieceFlag;
					if (pieceRun != null) {
						pieceFlag = pieceRun.getBreakType(doc);
					}
					else {
						pieceFlag = 0;
					}
					layoutPiece(doc, charStyle, paraStyle, shapeStyle, newAddRun, node, (CellRef) DrawObjectFactory.createFromType(doc.getRunAt(pieceEnd), (short) 0, doc), top, newform.getX() + newform.getWidth(),
							newform.getY(), 10000.0f, pieceFlag, 0, pieceEnd, breakPos, blockOffset, choiceAlign, true, pieceEnd, 0);
				}
				boolean needsReflow = false;
				if (charStyle.asianBreak && naturalOutNum != 4 && naturalOutNum != 3 && flag == 1 && shapeStyle.direction == 1) {
					int[] kinsoku = FontUtils.findKinsokuBreak(lineText.getChars(), (int) (breakPos - start), (int) (overflowedAt - start));
					if (kinsoku != null) {
						breakPos = kinsoku[0] + start;
						needsReflow = kinsoku[1] == 1;
					}
				}
				ViewNode breakNode = findBreakNode(doc, charStyle, paraStyle, shapeStyle, node, paintMinX, breakPos, true);
				if (naturalOutNum == 3) {
					ViewNode last = node.getLastChild();
					if (last != null && last.getType() == 0) {
						if (((CellRef) last).getJustifyMode() == 1) {
							((TextRun7) last).setTrailing(true);
						}
						((CellRef) last).setJustifyMode((byte) 2);
					}
				}
				if (needsReflow && breakNode != null) {
					GlyphPainter painter = new GlyphPainter();
					painter.init(doc, paraStyle, shapeStyle, newAddRun, breakNode.getSource());
					float totalWidth = 0.0f;
					for (ViewNode child = node.getFirstChild(); child != null; child = child.getNext()) {
						totalWidth += child.getAdvance();
					}
					if (bottom - totalWidth - painter.getWidth() <= 0.0f) {
						findBreakNode(doc, charStyle, paraStyle, shapeStyle, node, paintMinX, FontUtils.findKinsokuBreak(lineText.getChars(), (int) (breakPos - start), (int) (overflowedAt - start))[0] + start, true);
					}
					painter.setLocation(node.getY(), node.getX());
					node.setGlyphPainter(painter);
					node.setLocation(painter.getWidth() + painter.getGap(), node.getX());
				}
				DecodedText.recycle(lineText);
			}
			if (pendingSpace != null) {
				alignVertical(pendingSpace, null, false, 0.0f, charStyle, maxWidth - pendingSpace.getX());
			}
			if (naturalOutNum != 8 && (paraStyle.gridMode < 3 || endAttr == 1152921504606846976L || endAttr == 2305843009213693952L)) {
				node.finishLine(node.getEndOffset(doc), blockOffset, maxWidth, charStyle, paraStyle, shapeStyle, charStyle.options, flag, choiceAlign, endAttr);
			}
			if (skipAdjustUnderline != 2) {
				relayoutLines(node, doc, charStyle, paraStyle, shapeStyle);
			}
			node.alignContent(charStyle, paraStyle, shapeStyle, attrMan, maxWidth, (short) 0, !FlagUtil.isSet(choiceAlign, 9) || skipAdjustUnderline == 1 || skipAdjustUnderline == 2, doc);
			if (charStyle.flowMode != 1 && charStyle.flowMode != 2) {
				joinSimilarRuns(node, doc, shapeStyle, blockOffset);
			}
			else {
				layoutRuns(node, doc, charStyle, paraStyle, shapeStyle, attrMan, false);
			}
			if (paraStyle.pendingItems != null && paraStyle.pendingItems.size() > 0) {
				for (int i = paraStyle.pendingItems.size() - 1; i >= 0; i--) {
					FloatingItem item = (FloatingItem) paraStyle.pendingItems.get(i);
					if (TextEditUtil.getArea(item.getStartOffset(doc)) != TextEditUtil.getArea(node.getEndOffset(doc)) || item.getParent() != node || item.getStartOffset(doc) < node.getEndOffset(doc)) {
						break;
					}
					paraStyle.pendingItems.remove(item);
				}
			}
			if (doc.hasRevisions()) {
				node.setDeferred(RevisionTips.needsDeferral(start, node.getEndOffset(doc), doc, node.getPrevious() == null));
			}
			shapeStyle.lineStyle = oldLineStyle;
			node.setBreakResult(naturalOutNum);
			return naturalOutNum;
		}
		return LineLayout.layoutLine(doc, node, styleManager, newAddRun, charStyle, paraStyle, shapeStyle, attrMan, invalidRuns, verticalFlows, paintMinX, layoutX, top, bottom, maxWidth, blockOffset, paraLimit, justifyMin, startAlign, skipAdjustUnderline);
	}

}
