package app.tablestyle2;

import app.media.MediaObject;
import app.media.MediaObject2;
import app.doc.media.sound.SoundTable;
import app.props.ColorScheme;
import app.export.html.ColorParser;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorMapReader;
import app.res.constants.media.Strings;
import app.shape.draw.ShapeUtil;
import animation.effect.AnimationEffect;
import app.slide.layout.SheetModel;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * 导出幻灯片动画的时间节点与构建列表
 */
public class AnimationXmlWriter {
	/**
	 * 写文稿/演示文稿导出类
	 */
	private PresentationExporter context;

	/**
	 * 时间片段上的id计数器
	 */
	private int nextId;

	/**
	 * 最后一个特效节点的id
	 */
	private int lastNodeId;

	/**
	 * 命名空间
	 */
	private Namespace namespace;

	/**
	 * 命名空间
	 */
	private Namespace namespace3;

	/**
	 * 属性表
	 */
	private AttrTable attrs;

	/**
	 * 属性表
	 */
	private AttrTable cachedShapes;

	/**
	 * Indexed by a sound index minus SoundTable.names.length. Out-of-range indices select no file.
	 */
	String[] audioNames;

	private int currentIndex;

	private int cursor;

	/**
	 * True only while writeBuildList writes template node lists.
	 */
	private boolean skipIds;

	private SheetModel sheetModel;

	private ArrayList pendingObjects;

	private HashMap animMap;

	/**
	 * spid -> 该形状的效果列表
	 */
	private HashMap buildGroups;

	private HashMap auxMap;

	private HashMap cacheMap;

	/**
	 * 效果 -> 其各级模板的列表
	 */
	private HashMap groupsByItem;

	private AnimationEffect currentAnim;

	/**
	 * 写入调用媒体播放的cmd节点
	 * 
	 * @param parentElement
	 * @param effect
	 * @param shapeId
	 * @param isRoot
	 */
	private void writeCallCommand(Element parentElement, AnimationEffect effect,
			String shapeId, boolean isRoot) {
		try {
			Element cmdElement = parentElement.addElement(new QName("cmd",
					namespace));
			cmdElement.addAttribute("type", "call");
			String cmd = "playFrom(0.0)";
			// togglePause is used only for a root effect of type 4 whose shape resolves to an
			// object of type 6. Everything else plays from the start.
			if ((effect.getEffectType() == 4) && isRoot) {
				ISolidObject object = context.themeWriter.findObject(shapeId);
				if (object != null
						&& object.getObjectType() == 6) {
					cmd = "togglePause";
				}
			}

			cmdElement.addAttribute("cmd", cmd);
			Element cBhvr = cmdElement.addElement(new QName("cBhvr", namespace));
			Element cTn = cBhvr.addElement(new QName("cTn", namespace));
			// Each written cTn takes the next value of nextId, which is shared by every writer in
			// this class.
			cTn.addAttribute("id", Integer.toString(nextId++));
			cTn.addAttribute("dur", "1");
			cTn.addAttribute("fill", "hold");
			addTargetElement(cBhvr, effect, shapeId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 写入音频/视频媒体节点
	 * 
	 * @param parentElement
	 * @param effect
	 * @param shapeId
	 */
	private void writeMediaNode(Element parentElement, AnimationEffect effect,
			String shapeId) {
		// Exceptions are printed and swallowed. Elements already appended stay in the tree.
		try {
			ISolidObject object = context.themeWriter.findObject(shapeId);
			SolidContentInterface solidContent = object.getDataByPointer();
			MediaObject mediaObject = null;
			if (solidContent != null && solidContent instanceof MediaObject) {
				mediaObject = (MediaObject) solidContent;
			}

			boolean hidden = false;
			Element mediaElement = null;
			// Object type 5 writes audio and takes its hidden flag from isLocked. Type 6 writes
			// video and uses isHidden. Any other type returns before a cMediaNode exists.
			if (object.getObjectType() == 5) {
				mediaElement = parentElement.addElement(new QName("audio",
						namespace));
				hidden = mediaObject.isLocked();
			} else if (object.getObjectType() == 6) {
				mediaElement = parentElement
						.addElement(new QName("video", namespace));
				if (solidContent != null
						&& solidContent instanceof MediaObject2) {
					MediaObject2 mediaObject2 = (MediaObject2) solidContent;
					if (mediaObject2.isLoopable()) {
						// 全屏
						mediaElement.addAttribute("fullScrn", "1");
					}
				}
				hidden = mediaObject.isHidden();
			}

			if (mediaElement == null) {
				return;
			}

			Element cmNode = mediaElement.addElement(new QName("cMediaNode",
					namespace));
			// Without a MediaObject the volume is 80000. Otherwise it is the start time times
			// 1000, truncated, so 0.8 gives "800".
			String vol = mediaObject == null ? "80000" : Integer
					.toString((int) (mediaObject.getStartTime() * 1000.0f));
			cmNode.addAttribute("vol", vol);
			if (hidden) {
				cmNode.addAttribute("showWhenStopped", "0");
			}

			// numSld is written only when holdFrames is 2 and repeatDelay is positive.
			if (effect.getHoldFrames() == 2) {
				int prevAudios = effect.getRepeatDelay();
				if (prevAudios > 0) {
					cmNode.addAttribute("numSld",
							Integer.toString(prevAudios));
				}

			}

			Element cTn = cmNode.addElement(new QName("cTn", namespace));
			cTn.addAttribute("id", Integer.toString(nextId++));
			int easing = effect.getEasing();
			// After these two steps easing is 7 exactly when the media auto-starts. An easing of 7
			// on media that doesn't auto-start drops to 0.
			if (easing != 7 && mediaObject != null
					&& mediaObject.isAutoStart()) {
				easing = 7;
			}

			if (!mediaObject.isAutoStart() && easing == 7) {
				easing = 0;
			}

			String repeatCount = null;
			// Easing 1 to 5 maps to fixed repeat counts, 6 and 7 repeat indefinitely, and any
			// other value writes no repeatCount.
			switch (easing) {
			case 1:
				repeatCount = "2000";
				break;

			case 2:
				repeatCount = "3000";
				break;

			case 3:
				repeatCount = "4000";
				break;

			case 4:
				repeatCount = "5000";
				break;

			case 5:
				repeatCount = "10000";
				break;

			case 6:
				repeatCount = "indefinite";
				break;

			case 7:
				repeatCount = "indefinite";
				break;
			}

			if (repeatCount != null) {
				cTn.addAttribute("repeatCount", repeatCount);
			}
			if (effect.isReverse()) {
				cTn.addAttribute("fill", "remove");
			} else {
				cTn.addAttribute("fill", "hold");
			}
			cTn.addAttribute("display", "0");
			Element stCondLst = cTn.addElement(new QName("stCondLst", namespace));
			stCondLst.addElement(new QName("cond", namespace)).addAttribute(
					"delay", "indefinite");
			Element endCondLst = cTn.addElement(new QName("endCondLst", namespace));
			Element cond = endCondLst.addElement(new QName("cond", namespace));
			cond.addAttribute("evt", "onStopAudio");
			cond.addAttribute("delay", "0");
			cond.addElement(new QName("tgtEl", namespace)).addElement(
					new QName("sldTgt", namespace));
			// The extra onNext end condition is added for holdFrames 0 or easing 6, but not for
			// easing 7.
			if (effect.getHoldFrames() == 0 || easing == 6) {
				cond = endCondLst.addElement(new QName("cond", namespace));
				cond.addAttribute("evt", "onNext");
				cond.addAttribute("delay", "0");
				cond.addElement(new QName("tgtEl", namespace)).addElement(
						new QName("sldTgt", namespace));
			}
			addTargetElement(cmNode, effect, shapeId);
			// Once its media node is written, the object no longer counts as pending.
			if (pendingObjects != null) {
				pendingObjects.remove(object);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void writeSubTimeNodes(Element parentElement, AnimationEffect effect,
			String shapeId) {
		try {
			int firstIndex = effect.getFirstIndex();
			// Without a direct sound index, a linked sound is numbered after the SoundTable names.
			// With N names, linkId 0 becomes N, and the audio branch subtracts N again to index
			// audioNames.
			if (firstIndex == -1) {
				int linkId = effect.getLinkId();
				if (linkId != -1) {
					firstIndex = linkId + SoundTable.names.length;
				}
			}

			int style = effect.getLoopType();
			// Style 2 without a sound index writes no subTnLst at all.
			if (!(style == 2 && firstIndex <= 0)) {
				Element subTnLst = parentElement.addElement(new QName(
						"subTnLst", namespace));
				if ((style == 0) || (style == 1)) {
					Element animClr = subTnLst.addElement(new QName("animClr",
							namespace));
					animClr.addAttribute("clrSpc", "rgb");
					animClr.addAttribute("dir", "cw");
					Element cBhvr = animClr.addElement(new QName("cBhvr",
							namespace));
					cBhvr.addAttribute("override", "childStyle");
					Element cTn = cBhvr.addElement(new QName("cTn", namespace));
					cTn.addAttribute("dur", "1");
					cTn.addAttribute("fill", "hold");
					cTn.addAttribute("display", "0");
					cTn.addAttribute("masterRel", "nextClick");
					cTn.addAttribute("afterEffect", "1");
					addTargetElement(cBhvr, effect, shapeId);
					cBhvr.addElement(new QName("attrNameLst", namespace))
							.addElement(new QName("attrName", namespace))
							.addText("ppt_c");
					Element to = animClr.addElement(new QName("to", namespace));
					// anchorId 0 to 11 selects a scheme colour, or the outline paint applied to
					// that style colour when one is set. Other values write the frame colour as
					// RGB.
					int anchorId = effect.getAnchorId();
					int idx = anchorId;
					short k = (short) anchorId;
					if ((k > -1) && (k < 12)) {
						ColorScheme frameColor = effect.getOutlinePaint();
						if (frameColor == null) {
							to.addElement(
									new QName("schemeClr", namespace3))
									.addAttribute("val",
											context.getSchemeName(k));
						} else {
							to.addElement(
									new QName("srgbClr", namespace3))
									.addAttribute(
											"val",
											ColorMapReader
													.rgbToHex6(frameColor.applyColor(
															ObjectLayouter.getColorFromStyle(sheetModel, idx),
															0).getRGB()));
						}
					} else {
						to.addElement(
								new QName("srgbClr", namespace3))
								.addAttribute(
										"val",
										ColorMapReader.rgbToHex6(effect
												.getFrameColor()));
					}
				} else if ((style == 3) || (style == 4)) {
					Element set = subTnLst.addElement(new QName("set", namespace));
					Element cBhvr = set.addElement(new QName("cBhvr",
							namespace));
					cBhvr.addAttribute("override", "childStyle");
					Element cTn = cBhvr.addElement(new QName("cTn", namespace));
					cTn.addAttribute("dur", "1");
					cTn.addAttribute("fill", "hold");
					cTn.addAttribute("display", "0");
					if (style == 3) {
						cTn.addAttribute("masterRel", "sameClick");
					} else if (style == 4) {
						cTn.addAttribute("masterRel", "nextClick");
					}

					cTn.addAttribute("afterEffect", "1");

					// Style 3 hides the shape when node lastNodeId ends, so lastNodeId must
					// already hold that node's id.
					if (style == 3) {
						Element stCondLst = cTn.addElement(new QName(
								"stCondLst", namespace));
						Element cond = stCondLst.addElement(new QName("cond",
								namespace));
						cond.addAttribute("evt", "end");
						cond.addAttribute("delay", "0");
						Element tn = cond.addElement(new QName("tn", namespace));
						tn
								.addAttribute("val",
										Integer.toString(lastNodeId));
					}
					addTargetElement(cBhvr, effect, shapeId);
					cBhvr.addElement(new QName("attrNameLst", namespace))
							.addElement(new QName("attrName", namespace))
							.addText("style.visibility");
					Element to = set.addElement(new QName("to", namespace));
					to.addElement(new QName("strVal", namespace))
							.addAttribute("val", "hidden");
				}

				// Index 1 stops playing audio when node lastNodeId begins. Larger indices play a
				// sound at that point instead.
				if (firstIndex == 1) {
					Element cmd = subTnLst.addElement(new QName("cmd",
							namespace));
					cmd.addAttribute("type", "evt");
					cmd.addAttribute("cmd", "onstopaudio");
					Element cBhvr = cmd.addElement(new QName("cBhvr", namespace));
					Element cTn = cBhvr.addElement(new QName("cTn", namespace));
					cTn.addAttribute("display", "0");
					cTn.addAttribute("masterRel", "sameClick");
					Element stCondLst = cTn.addElement(new QName("stCondLst",
							namespace));
					Element cond = stCondLst.addElement(new QName("cond",
							namespace));
					cond.addAttribute("evt", "begin");
					cond.addAttribute("delay", "0");
					Element tn = cond.addElement(new QName("tn", namespace));
					tn.addAttribute("val", Integer.toString(lastNodeId));
					cBhvr.addElement(new QName("tgtEl", namespace))
							.addElement(new QName("sldTgt", namespace));
				} else if (firstIndex > 1) {
					Element audio = subTnLst.addElement(new QName("audio",
							namespace));
					Element cMediaNode = audio.addElement(new QName(
							"cMediaNode", namespace));
					Element cTn = cMediaNode.addElement(new QName("cTn",
							namespace));
					cTn.addAttribute("display", "0");
					cTn.addAttribute("masterRel", "sameClick");
					Element stCondLst = cTn.addElement(new QName("stCondLst",
							namespace));
					Element cond = stCondLst.addElement(new QName("cond",
							namespace));
					cond.addAttribute("evt", "begin");
					cond.addAttribute("delay", "0");
					Element tn = cond.addElement(new QName("tn", namespace));
					tn.addAttribute("val", Integer.toString(lastNodeId));
					Element endCondLst = cTn.addElement(new QName(
							"endCondLst", namespace));
					cond = endCondLst
							.addElement(new QName("cond", namespace));
					cond.addAttribute("evt", "onStopAudio");
					cond.addAttribute("delay", "0");
					cond.addElement(new QName("tgtEl", namespace)).addElement(
							new QName("sldTgt", namespace));
					Element tgtEl = cMediaNode.addElement(
							new QName("tgtEl", namespace)).addElement(
							new QName("sndTgt", namespace));
					int idx = firstIndex - SoundTable.names.length;
					String selectedFile = null;
					if ((audioNames != null) && (idx >= 0)
							&& (idx < audioNames.length)) {
						selectedFile = audioNames[idx];
					}

					String st = context.themeWriter.resolveSoundName(audio,
							tgtEl, firstIndex, selectedFile);
					// Indices below the last entry of Strings.soundNames use the built-in name.
					// Otherwise the resolved name is kept only if ColorParser accepts it.
					if (firstIndex < (Strings.soundNames.length - 1)) {
						tgtEl.addAttribute("name",
								Strings.soundNames[firstIndex]);
					} else if (ColorParser.isColorName(st)) {
						tgtEl.addAttribute("name", st);
					} else {
						// Detaching drops the whole subTnLst, including any colour or visibility
						// child written above.
						subTnLst.detach();
					}
				}

				// Removes the list when no branch added a child, e.g. style 5 with no sound.
				if (subTnLst.elements().size() == 0) {
					subTnLst.detach();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void writeBuildList(Element bldLst) {
		try {
			// The parameter is the parent. From here on it refers to the new bldLst child.
			bldLst = bldLst.addElement(new QName("bldLst", namespace));
			if (buildGroups.size() > 0) {
				boolean isAnimatedContent = false;
				// HashMap order, so the order of bldP entries across shapes is unspecified.
				Iterator i = buildGroups.keySet().iterator();
				String shapeId = null;
				Vector effects = null;
				while (i.hasNext()) {
					shapeId = (String) i.next();
					effects = (Vector) buildGroups.get(shapeId);
					if (effects != null) {
						// grpId is the effect's position in that shape's list, starting at 0.
						int j = 0;
						for (Iterator j_itor = effects.iterator(); j_itor.hasNext(); j++) {
							AnimationEffect effect = (AnimationEffect) j_itor
									.next();
							ISolidObject target = context.themeWriter
									.findObject(shapeId);
							if (target != null) {
								// Once one target qualifies, isAnimatedContent stays true for
								// every later effect and shape in this call.
								if (sheetModel != null
										&& (sheetModel.isAnimated()
												|| sheetModel
														.hasEmbeddedMedia() || sheetModel
												.hasDiagram())
										&& target.getPlaceHolderType() > 0
										&& !ShapeUtil.isPictureLike(target
												.getPlaceHolderType())) {
									isAnimatedContent = true;
									skipIds = true;
								}

								if (!target.isJalsaLio()) {
									Element bldP = bldLst
											.addElement(new QName("bldP",
													namespace));
									bldP.addAttribute("spid", shapeId);
									bldP.addAttribute("grpId", Integer
											.toString(j));
									// maxCount 1 builds all at once. 2 to 6 builds by paragraph at
									// level maxCount-1 (4 gives 3), and above 6 at level 5. Values
									// of 0 or less write no build attribute.
									int decl = effect.getMaxCount();
									if (decl == 1) {
										bldP.addAttribute("build", "allAtOnce");
									} else if ((decl >= 2) && (decl <= 6)) {
										bldP.addAttribute("build", "p");
										bldP.addAttribute("bldLvl", Integer
												.toString((decl - 1)));
									} else if (decl > 6) {
										bldP.addAttribute("build", "p");
										bldP.addAttribute("bldLvl", "5");
									}

									if (effect.isHorizontal()) {
										bldP.addAttribute("animBg", "1");
									}

									if (effect.isMirror()) {
										bldP.addAttribute("rev", "1");
									}

									// Offset is in seconds, so 1.25 gives advAuto "1250".
									if (effect.isAutoPlay()) {
										bldP.addAttribute("advAuto", Integer
												.toString(((int) (effect
														.getOffsetValue() * 1000.0F))));
									}
									if (isAnimatedContent) {
										Element tmplLst = bldP
												.addElement(new QName("tmplLst",
														namespace));
										if (!(groupsByItem == null || !groupsByItem
												.containsKey(effect))) {
											Vector parents = (Vector) groupsByItem
													.get(effect);
											for (int p = 0; p < parents.size(); p++) {
												Element tmpl = tmplLst
														.addElement(new QName(
																"tmpl",
																namespace));
												tmpl
														.addAttribute(
																"lvl",
																Integer
																		.toString((p + 1)));

												Element tnLst = tmpl
														.addElement(new QName(
																"tnLst",
																namespace));
												// skipIds is raised before these templates are
												// written and lowered afterwards, and each
												// template's cTn loses its id. A template without a
												// par child throws, and the catch abandons the
												// remaining shapes.
												writeEffectPar(tnLst, effect,
														shapeId, false);
												tnLst.element("par").element(
														"cTn").removeAttribute(
														"id", true);
											}
										}
										skipIds = false;
									}
								} else if (target.isJalsaLio()) {
									Element bldGraphic = bldLst
											.addElement(new QName(
													"bldGraphic", namespace));
									bldGraphic.addAttribute("spid", shapeId);
									bldGraphic.addAttribute("grpId", Integer
											.toString(j));
									// stepCount 0 builds the graphic as one. 2 gives one, 3 or 5
									// gives lvlAtOnce, and 4 or 6 gives lvlOne. Other values leave
									// bldDgm without a bld attribute.
									int decl = effect.getStepCount();
									if (decl == 0) {
										bldGraphic.addElement(new QName(
												"bldAsOne", namespace));
									} else {
										Element bldSub = bldGraphic
												.addElement(new QName("bldSub",
														namespace));
										Element bldDgm = bldSub.addElement(new QName(
												"bldDgm", namespace3));
										switch (decl) {
										case 2:
											bldDgm.addAttribute("bld", "one");
											break;

										case 3:
										case 5:
											bldDgm.addAttribute("bld",
													"lvlAtOnce");
											break;

										case 4:
										case 6:
											bldDgm.addAttribute("bld", "lvlOne");
											break;
										}

										if (effect.isBuildReversed()) {
											bldDgm.addAttribute("rev", "1");
										}
									}
								}
							}
						}
					}
				}
			}
			// An empty bldLst is removed rather than written.
			if (bldLst.elements().size() == 0
					&& bldLst.attributeCount() == 0) {
				bldLst.detach();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 导出动画效果持续时间
	 * 
	 * @param effect
	 * @return duration
	 */
	private String getEffectDuration(AnimationEffect effect) {
		String duration = null;
		int effectType = effect.getEffectType();
		int type = effect.getEffectId();
		float timing = effect.getTiming();
		int j = 1000;
		int k;
		// Thousandths of the duration for particular effect type and id pairs. All other pairs use
		// the full 1000.
		if (effectType == 0 && type == 34) {
			j = 100;
		} else if (effectType == 0 && type == 35) {
			j = 290;
		} else if (effectType == 0 && type == 36) {
			j = 385;
		} else if (effectType == 0 && type == 38) {
			j = 800;
		} else if (effectType == 0 && type == 39) {
			j = 600;
		} else if (effectType == 0 && type == 42) {
			j = 455;
		} else if (effectType == 1
				&& (type == 13 || type == 24 || type == 25 || type == 27)) {
			j = 500;
		} else if (effectType == 1 && type == 23) {
			j = 100;
		} else if (effectType == 1 && type == 26) {
			j = 950;
		}

		// Timing at or below 4, including -1, is scaled. 5 and 6 mean "indefinite", and anything
		// else returns null.
		if ((double) timing <= 4D) {
			duration = scaleDuration(effect, j);
		} else if (timing == 5F || timing == 6F) {
			duration = "indefinite";
		}

		return duration;
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getSpanDuration(AnimationEffect effect, boolean isIn) {
		return isIn ? scaleDuration(effect, 900) : scaleDuration(effect, 100);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getPhaseDuration(AnimationEffect effect, boolean isIn) {
		String duration = "400";
		int type = -1;

		return isIn ? scaleDuration(effect, 400) : scaleDuration(effect, 600);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getLevelDuration(int ablume_level, AnimationEffect effect, boolean isIn) {
		Object duration = null;
		int ret = -1;
		int effectType = effect.getEffectType();
		// Levels outside 1 to 7 keep -1, so the result is a zero or negative time rather than an
		// error.
		switch (ablume_level) {
		case 1:
			ret = isIn ? 911 : 0;
			break;

		case 2:
			ret = effectType == 0 ? isIn ? 331 : 0 : isIn ? 90 : 910;
			break;

		case 3:
			ret = effectType == 0 ? 331 : isIn ? 331 : 0;
			break;

		case 4:
			ret = effectType == 0 ? isIn ? 166 : 661 : 331;
			break;

		case 5:
			ret = effectType == 0 ? isIn ? 82 : 826 : isIn ? 166 : 661;
			break;

		case 6:
			ret = isIn ? 82 : 826;
			break;

		case 7:
			ret = isIn ? 90 : 908;
			break;
		}
		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getStateDuration(AnimationEffect effect, int state, boolean isIn) {
		int effectType = effect.getEffectType();
		int ret = -1;
		switch (state) {
		case 1:
			ret = isIn ? 14 : effectType == 0 ? 325 : 309;
			break;

		case 2:
			ret = isIn ? 84 : effectType == 0 ? 337 : 323;
			break;

		case 3:
			ret = isIn ? 14 : 655;
			break;

		case 4:
			ret = isIn ? 84 : 669;
			break;

		case 5:
			ret = isIn ? 14 : 820;
			break;

		case 6:
			ret = isIn ? 84 : 832;
			break;

		case 7:
			ret = isIn ? 14 : 902;
			break;

		case 8:
			ret = isIn ? 84 : 916;
			break;
		}
		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getPresetDuration(AnimationEffect effect) {
		int type = effect.getEffectId();
		int ret = -1;
		switch (type) {
		
		case 36:
			ret = 615;
			break;

		case 37:
		case 43:
			ret = 500;
			break;

		case 38:
		case 39:
			ret = 200;
			break;
		}
		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getStepDuration(AnimationEffect effect, int isAppear) {
		int ret = -1;
		switch (isAppear) {
		case 1:
			ret = 156;
			break;

		case 2:
			ret = 136;
			break;

		case 3:
			ret = 864;
			break;
		}

		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getTypeDuration(AnimationEffect effect) {
		int ret = -1;
		switch (effect.getEffectId()) {
		case 14:
		case 16:
			ret = 500;
			break;

		case 26:
			ret = 50;
			break;
		}
		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getLevelDelay(AnimationEffect effect, int level, boolean isIn) {
		int ret = -1;
		if (isIn) {
			ret = level == 1 ? 100 : 200;
		} else {
			// Leaving levels are staggered 200 thousandths per level after the first, so level 3
			// at 2000 ms gives "800".
			ret = (level - 1) * 200;
		}
		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getStageDuration(AnimationEffect effect, int level, boolean isIn) {
		int ret = -1;
		switch (level) {
		case 1:
			ret = isIn ? 100 : 0;
			break;

		case 2:
			ret = isIn ? 100 : 100;
			break;

		case 3:
			ret = isIn ? 300 : 700;
			break;
		}
		return scaleDuration(effect, ret);

	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getQuarterDelay(AnimationEffect effect, int level, boolean isIn) {
		int ret = -1;
		if (isIn) {
			ret = 250;
		} else if (level <= 4) {
			ret = (level - 1) * 250;
		}
		return scaleDuration(effect, ret);
	}

	private String getDurationBeforeEnd(AnimationEffect effect) {
		int time = computeDuration(effect);
		// One millisecond short of the full duration: 1000 gives "999", and no duration gives
		// "-2".
		return Integer.toString(time - 1);
	}

	/**
	 * 导出动画效果持续时间
	 * 
	 * @param effect
	 */
	private String getEdgeDuration(AnimationEffect effect, boolean isIn) {
		return isIn ? scaleDuration(effect, 90.0F) : scaleDuration(effect, 910.0F);
	}

	/**
	 * 导出动画效果持续时间
	 * 
	 * @param effect
	 */
	private String getSplitDuration(AnimationEffect effect, boolean isFirst) {
		int j = computeDuration(effect);
		// An effect without a duration returns "-1" before any preset split is applied.
		if (j == -1)
			return String.valueOf(j);
		// Presets 36 and 38/39 split the duration into a first and a second share: about 385 and
		// 615 of 1000, or 800 and 200. The second shares match getPresetDuration. Other presets
		// get the whole duration for both.
		switch (effect.getPresetId()) {
		case 36:
			j = (int) (isFirst ? 0.385D * (double) j : 0.615D * (double) j);
			break;

		case 38:
		case 39:
			j = (int) (isFirst ? 0.80000000000000004D * (double) j
					: 0.20000000000000001D * (double) j);
			break;
		}
		return String.valueOf(j);
	}

	/**
	 * 按千分比取效果持续时间的一部分
	 * 
	 * @param effect
	 * @param ratio
	 *            千分比
	 * @return
	 */
	private String scaleDuration(AnimationEffect effect, float ratio) {
		// Ratio is in thousandths of computeDuration and the result is truncated: 385 of 2000
		// gives "770". With a -1 duration, small ratios truncate to "0" (900 gives -0.9). An
		// unmatched ratio of -1 with 2000 gives "-2".
		return String.valueOf((int) ((ratio * (float) computeDuration(effect)) / 1000F));
	}

	/**
	 * 计算动画效果持续时间
	 * 
	 * @param effect
	 * @return
	 */
	private int computeDuration(AnimationEffect effect) {
		float timing = effect.getTiming();
		int fillKind = effect.getFillKind();
		int type = effect.getEffectId();
		int duration = -1;

		if (timing == 0F) {
			duration = 5000;
		} else if (timing == 1F) {
			duration = 3000;
		} else if (timing == 2F) {
			duration = 2000;
		} else if (timing == 3F) {
			duration = 1000;
		} else if (timing == 4F) {
			duration = 500;
		} else if (timing == -1F) {
			duration = (int) (effect.getEnd() * 1000F - effect.getStart() * 1000F);
			// For fillKind 1 and effect ids 13, 14, 24, 25 or 27 the span is halved, so 2000
			// becomes 1000.
			if (fillKind == 1) {
				if (type == 13 || type == 14 || type == 24 || type == 25
						|| type == 27) {
					duration /= 2;
				}
			}
		}
		return duration;
	}
	
	public ArrayList getPendingObjects() {
		// Created on first use, and again after reset.
		if (pendingObjects == null) {
			pendingObjects = new ArrayList();
		}
		return pendingObjects;
	}

	/**
	 * 清理资源函数
	 */
	public void reset() {
		// Clears the per-run tables. buildGroups, context, sheetModel and the id counters are left
		// as they are.
		attrs = null;
		cachedShapes = null;
		namespace = null;
		namespace3 = null;
		audioNames = null;
		currentAnim = null;
		if (auxMap != null) {
			auxMap.clear();
			auxMap = null;
		}
		if (cacheMap != null) {
			cacheMap.clear();
			cacheMap = null;
		}
		if (animMap != null) {
			animMap.clear();
			animMap = null;
		}
		if (groupsByItem != null) {
			groupsByItem.clear();
			groupsByItem = null;
		}
		if (pendingObjects != null) {
			pendingObjects.clear();
			pendingObjects = null;
		}
	}

}
