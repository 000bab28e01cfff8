package app.animation.effect2;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.attrs.TextLeaf;
import app.text.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.editor.input.TextContent;
import app.style2.TextEditUtil;
import app.editor.list.format.ListFormatUtil;
import app.export.html.ColorParser;
import app.drawing.reader.ObjectLayouter;
import app.doc.field.FormatUtils;
import app.uof.presentation.ContentLoader;
import app.uof.presentation.attrs.AttrOps;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ArrowHelper;
import app.hyperlink.dialog.BorderState;
import app.slide.model.Dispatch;
import animation.effect.AnimationEffect;
import app.slide.layout.PageTemplate;
import app.slide.layout.SheetModel;
import app.slide.layout.PresentationSlide;
import app.sheet.edit5.AttrApplier;
import app.layout.paragraph.range.TextRange;
import app.placeholder.PlaceholderTypes;
import app.core.model.constants.DefaultValues;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.milato.Element;

/**
 * This parser reads animation and path data from the document elements. For each shape it builds
 * the text paragraphs and ranges its animation is bound to.
 */
public class AnimationEffectParser extends ContentLoader {

	protected Dispatch pageSetup;
	private HashMap colorSchemes;
	private Vector colorSchemeList;
	private Element headerFooterElement;
	private Hashtable footers;
	private Hashtable idTable;
	private int baseIndex;

	private HashMap fieldMap;
	private HashMap effectMap;

	private HashMap elementById;
	private String[] fontNames;
	private PageTemplate parentNode;

	private int animationOrder;
	private long timestamp;
	private boolean inMasterPage;

	private int layoutType;

	private Vector shapeNames;

	private HashMap shapeMap;

	private void readAnimationPath(Element pathElement, AnimationEffect effect, ISolidObject shape)
			throws Exception {
		List childList;
		int size;

		String speedStr = pathElement.attributeValue("速度_6B44");
		applySpeed(speedStr, effect);

		String pathStr = pathElement.attributeValue("路径_6BD6");
		ISolidObject pathShape = ArrowHelper.createShapeWithMediator(DocProps, pathStr,
				1, 1, null, -1);
		setupPath(pathShape);
		ObjectLayouter.extendShapeData(pathShape);

		String isLockStr = pathElement.attributeValue("是否锁定_6BD7");
		// Any value except a case-insensitive "true" gives false, and so does a missing attribute.
		// The same holds for the flags below.
		if("true".equalsIgnoreCase(isLockStr)){
			pathShape.setPathLock(true);
		}else{
			pathShape.setPathLock(false);
		}

		String isFlatStartStr = pathElement.attributeValue("是否平稳开始_6BD8");
		if("true".equalsIgnoreCase(isFlatStartStr)){
			effect.setVisible(true);
		}else {
			effect.setVisible(false);
		}

		String isFlatEndStr = pathElement.attributeValue("是否平稳结束_6BD9");
		if("true".equalsIgnoreCase(isFlatEndStr)){
			effect.setEnabled(true);
		}else{
			effect.setEnabled(false);
		}

		String isAutoStr = pathElement.attributeValue("是否自动翻转_6BDA");
		if("true".equalsIgnoreCase(isAutoStr)){
			effect.setShrinking(true);
		}else{
			effect.setShrinking(false);
		}

		String isReverStr = pathElement.attributeValue("是否反转路径方向_6BDC");
		if("true".equalsIgnoreCase(isReverStr)){
			pathShape.setPathReverse(true);
		}else{
			pathShape.setPathReverse(false);
		}
		// The rotation is reset to 0 before the path is attached to the shape.
		pathShape.setRotateAngle(0);
		shape.addAnimationPath(pathShape);

		effect.setSourceId(pathShape.getColumnNumber());


		Element shapeNode = pathElement.element("形状_6BD2");
		if(shapeNode != null){
			childList = shapeNode.elements();
			if (childList != null) {
				size = childList.size();
				// Every recognised child overwrites the effect id, so the last one in document
				// order wins.
				for (int i = 0; i < size; i++) {

					Element tempElement = (Element) childList.get(i);
					if (tempElement != null) {

						String nodeName = tempElement.getName();

						if ("基本_6BD3".equals(nodeName)) {
							applyShapeType(tempElement.getText(), effect);

						} else if ("直线和曲线_6BD4".equals(nodeName)) {
							applyShapeType(tempElement.getText(), effect);
						} else if ("特殊_6BD5".equals(nodeName)) {
							applyShapeType(tempElement.getText(), effect);
						}

					}

				}
			}else {
				return;
			}
		}



	}

	/**
	 * Matching ignores case and each name maps to an id from 0 to 63. Any other non-empty name
	 * falls back to 48, the same id as "vertical-figure-8". A value rejected by
	 * ColorParser.hasValue leaves the id unchanged.
	 */
	private void applyShapeType(String shapeStr, AnimationEffect effect) throws Exception {

		if (ColorParser.hasValue(shapeStr)) {

			if ("octagon".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(0);

			} else if ("8-point-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(1);

			} else if ("equal-triangle".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(2);

			} else if ("football".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(3);

			} else if ("teardrop".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(4);

			} else if ("diamond".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(5);

			} else if ("hexagon".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(6);

			} else if ("6-point-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(7);

			} else if ("parallelogram".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(8);

			} else if ("4-point-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(9);

			} else if ("trapezoid".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(10);

			} else if ("pentagon".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(11);

			} else if ("5-point-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(12);

			} else if ("heart".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(13);

			} else if ("crescent-moon".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(14);

			} else if ("circle".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(15);

			} else if ("square".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(16);

			} else if ("right-triangle".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(17);

			} else if ("s-curve-1".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(18);

			} else if ("s-curve-2".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(19);

			} else if ("wave".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(20);

			} else if ("spring".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(21);

			} else if ("diagonal-up-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(22);

			} else if ("diagonal-down-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(23);

			} else if ("funnel".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(24);

			} else if ("spiral-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(25);

			} else if ("spiral-left".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(26);

			} else if ("decaying-wave".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(27);

			} else if ("zigzag".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(28);

			} else if ("up".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(29);

			} else if ("arc-up".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(30);

			} else if ("turn-up".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(31);

			} else if ("down".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(32);

			} else if ("arc-down".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(33);

			} else if ("stairs-down".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(34);

			} else if ("turn-down".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(35);

			} else if ("right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(36);

			} else if ("bounce-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(37);

			} else if ("arc-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(38);

			} else if ("turn-up-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(39);

			} else if ("curvy-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(40);

			} else if ("turn-down-right".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(41);

			} else if ("left".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(42);

			} else if ("bounce-left".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(43);

			} else if ("arc-left".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(44);

			} else if ("curvy-left".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(45);

			} else if ("heartbeat".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(46);

			} else if ("sine-wave".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(47);

			} else if ("vertical-figure-8".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(48);

			} else if ("bean".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(49);

			} else if ("peanut".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(50);

			} else if ("pointy-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(51);

			} else if ("swoosh".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(52);

			} else if ("loop-de-loop".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(53);

			} else if ("inverted-triangle".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(54);

			} else if ("plus".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(55);

			} else if ("figure-8-four".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(56);

			} else if ("horizontal-figure-8".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(57);

			} else if ("curved-x".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(58);

			} else if ("curvy-star".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(59);

			} else if ("curved-square".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(60);

			} else if ("buzz-saw".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(61);

			} else if ("inverted-square".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(62);

			} else if ("neutron".equalsIgnoreCase(shapeStr)) {
				effect.setEffectId(63);

			} else {
				effect.setEffectId(48);
			}
		}

	}

	/**
	 * The five named speeds map to timing 0 to 4. Only the exact strings "0.08s" and "15.0s" set
	 * timing -1 with an explicit duration. Anything else, "0.5s" for example, leaves the effect
	 * unchanged.
	 */
	private void applySpeed(String speedStr, AnimationEffect effect) {

		if (ColorParser.hasValue(speedStr)) {

			if ("very-slow".equalsIgnoreCase(speedStr)) {
				effect.setTiming(0);

			} else if ("slow".equalsIgnoreCase(speedStr)) {
				effect.setTiming(1);

			} else if ("medium".equalsIgnoreCase(speedStr)) {
				effect.setTiming(2);

			} else if ("fast".equalsIgnoreCase(speedStr)) {
				effect.setTiming(3);

			} else if ("very-fast".equalsIgnoreCase(speedStr)) {
				effect.setTiming(4);

			} else if ("0.08s".equalsIgnoreCase(speedStr)) {
				effect.setTiming(-1);
				effect.setDuration(0.08f);
			} else if ("15.0s".equalsIgnoreCase(speedStr)) {
				effect.setTiming(-1);
				effect.setDuration(15.0f);
			}
		}

	}

	/**
	 * Unlike the other parsers, matching here is case-sensitive and the strings must be exact. For
	 * example, "5" or null fall through to the default of 6, the same as "until-end-of-slide".
	 */
	private int parseRepeatCount(String repeatStr) {
		int repeatTime = 6;

		if ("5.0".equals(repeatStr)) {
			repeatTime = 0;

		} else if ("3.0".equals(repeatStr)) {
			repeatTime = 1;

		} else if ("2.0".equals(repeatStr)) {
			repeatTime = 2;

		} else if ("1.0".equals(repeatStr)) {
			repeatTime = 3;

		} else if ("0.5".equals(repeatStr)) {
			repeatTime = 4;

		} else if ("until-next-click".equals(repeatStr)) {
			repeatTime = 5;

		} else if ("until-end-of-slide".equals(repeatStr)) {
			repeatTime = 6;
		}
		return repeatTime;
	}

	/**
	 * The flags are bold 1, italic 2 and underline 4, so bold with underline gives 5. Underline
	 * counts whenever its element is present, whatever its text. The flags are replaced rather
	 * than merged, and an unknown id leaves them untouched.
	 */
	private void applyFontStyle(String fontExtraId, AnimationEffect effect) {

		if (elementById != null) {
			Element fontElement = (Element) elementById.get(fontExtraId);

			List childList;
			int size;
			if (fontElement != null) {
				childList = fontElement.elements();
				if (childList != null) {
					int flag = 0;
					size = childList.size();
					for (int i = 0; i < size; i++) {
						Element tempElement = (Element) childList.get(i);
						if (tempElement != null) {

							String nodeName = tempElement.getName();

							if ("是否粗体_4130".equals(nodeName)) {

								if ("true".equalsIgnoreCase(tempElement.getText())) {
									flag = (flag | 1);
								}

							} else if ("是否斜体_4131".equals(nodeName)) {

								if ("true".equalsIgnoreCase(tempElement.getText())) {
									flag = (flag | 2);
								}

							} else if ("下划线_4136".equals(nodeName)) {
								flag = (flag | 4);
							}
						}

					}
					effect.setFlagsRaw(flag);
				} else {
					return;
				}
			}
		}

	}

	/**
	 * A style index of -1 falls back to the slide layout for kind 4 and to parentNode for kind 5.
	 * It stays -1 for any other kind or when parentNode is null.
	 */
	private int beginGroup(SheetModel shape) {
		int layoutIdx = shape.getStyleIndex();
		if (layoutIdx == -1) {
			int type = shape.getKind();
			if (type == 4) {
				layoutIdx = ((PresentationSlide) shape).getLayout().getStyleIndex();
			} else if (type == 5) {
				if (parentNode != null) {
					layoutIdx = parentNode.getStyleIndex();
				}
			}
		}
		return layoutIdx;
	}

	/** 为待处理的形状逐个建立动画段落，处理后清空待处理列表 */
	private void applyPendingObjects(int pass) {
		if (pageSetupRef == null || pageSetupRef.objectsByName == null)
			return;

		Vector names = ((AttrOps) pageSetupRef).getPendingNames();
		HashMap entries = pageSetupRef.getPendingElements();
		if (names == null || entries == null)
			return;

		this.animationPass = pass;
		int total = names.size();
		// Null names are skipped. A name with no matching object passes a null shape, which
		// applyObjectAnimation ignores.
		for (int idx = 0; idx < total; idx++) {
			String name = (String) names.get(idx);
			if (name == null)
				continue;
			applyObjectAnimation(
					(ISolidObject) pageSetupRef.objectsByName.get(name),
					(Element) entries.get(name), pass);
		}
		// Both pending collections are emptied, so a later pass does not animate the same shapes
		// again.
		names.clear();
		entries.clear();
	}

	private void applyObjectAnimation(ISolidObject shape, Element dataNode, int slideIndex) {

		if (shape == null) {
			return;
		}
		int effectType = shape.getPlaceHolderType();

		// A data node with no child elements is handled like a missing one, and the default
		// animation is used.
		if (dataNode != null && dataNode.elements().size() > 0) {
			applyTypedAnimation(shape, dataNode, slideIndex, effectType);
		} else {
			applyDefaultAnimation(shape, slideIndex, effectType);
		}
		// The placeholder type is read again after the append step, so the layout flags use the
		// shape's type as it stands at this point.
		effectType = shape.getPlaceHolderType();
		SolidContentInterface shapeContent = shape.getDataByPointer();
		if (shapeContent != null && shapeContent instanceof TextContent) {
			TextContent content = (TextContent) shapeContent;

			content.setFlags(FormatUtils.classifyLayoutType(effectType));

			// pendingAlign is cleared only once a shape with text content is reached, so it
			// applies to one shape at most.
			if (pendingAlign){
				RowSpanElement spanElement = content.getOrCreateModel();
				if (spanElement != null){
					ListFormatUtil.applyRange(document, spanElement.getStartPosition(document), spanElement.getEndPosition(document));
				}
				pendingAlign = false;
			}
		}
	}

	private void applyTypedAnimation(ISolidObject shape, Element dataNode, int effectType, int placeHolderType) {
		// Placeholder types 13 to 18 always take the placeholder path. Type 19 takes it only when
		// its parent has kind 4 and the node has no 文字表_416C child. Every other type gets a plain
		// text range.
		if (placeHolderType == 14 || placeHolderType == 13 || placeHolderType == 18
				|| placeHolderType == 17 || placeHolderType == 15 || placeHolderType == 16 || (
				placeHolderType == 19 && shape.getParent().getKind() == 4 && dataNode.element("文字表_416C") == null)) {
			appendPlaceholderEffect(dataNode, shape, effectType, placeHolderType);
			return;
		}

		appendAnimationEffect(dataNode, shape, effectType, placeHolderType);

	}

	private void applyDefaultAnimation(ISolidObject shape, int effectType, int placeHolderType) {

		// Type 0 counts only for object type 7 or linked shapes. Types 5 and 12 are skipped when
		// the shape already has data. Only types 15 and 13 request a separate paragraph, and any
		// type not listed here gets no node at all.
		if (placeHolderType == 0 && (shape.getObjectType() == 7 || ShapeUtil.isLinkedShapeType(shape.getShapeType())) || placeHolderType == 6 || placeHolderType == 8 || placeHolderType == 7 || placeHolderType == 9) {
			appendEffectNode(shape, 1, false, effectType, placeHolderType);
		} else if (placeHolderType == 5 || placeHolderType == 12) {

			if (shape.getDataByPointer() == null) {
				appendEffectNode(shape, 10, false, effectType, placeHolderType);
			}

		} else if (placeHolderType == 14 || placeHolderType == 2 || placeHolderType == 18) {
			appendEffectNode(shape, baseIndex + 10, false, effectType, placeHolderType);

		} else if (placeHolderType == 16 || placeHolderType == 10) {
			appendEffectNode(shape, baseIndex + 1, false, effectType, placeHolderType);

		} else if (placeHolderType == 15) {
			appendEffectNode(shape, baseIndex, true, effectType, placeHolderType);

		} else if (placeHolderType == 3) {
			appendEffectNode(shape, baseIndex, false, effectType, placeHolderType);

		} else if (placeHolderType == 13) {
			appendEffectNode(shape, baseIndex + 9, true, effectType, placeHolderType);

		} else if (placeHolderType == 1) {
			appendEffectNode(shape, baseIndex + 9, false, effectType, placeHolderType);
		}
	}

	private void appendSequenceNode(AttributeSet2 template) {
		this.startSequence();

		// Java evaluates arguments left to right, so the range runs from the old textPos to the
		// old textPos + 1, and textPos keeps the new value. For example, 10 gives a range of
		// 10..11 and leaves textPos at 11.
		Object block = TextEditUtil.insertStyledRange(this.document, template, this.textPos,
				++this.textPos);
		this.lastPos = this.textPos;
		Object leaf = TextEditUtil.createTextRun(this.document, null, DefaultValues.defaultText);

		this.doorData.setRowValues(this.cellIndex, new Object[] { block, leaf });
		this.cellIndex++;

		// 构建段落索引对象
		TextRange paragraph = TextEditUtil.createRun(this.document, null,
				this.prevCellIndex, this.cellIndex);
		// The paragraph spans prevCellIndex..cellIndex. Moving prevCellIndex afterwards keeps
		// successive paragraphs back to back without overlap.
		this.doorData.setAt(this.layoutType, this.animationOrder++, paragraph);
		this.prevCellIndex = this.cellIndex;
	}

	protected void appendAnimationEffect(Element animationNode, ISolidObject shape, int effectType, int placeHolderType) {

		if (animationNode == null || shape == null) {
			return;
		}

		if (this.started) {
			// Once a sequence has started, its last position becomes the timestamp. A sequence
			// started later therefore begins where this one stopped.
			this.timestamp = this.lastPos;
		}
		// 清除低32位
		this.bits &= ~0xffffffffL;
		this.beginEntry(6);
		if (inMasterPage) {
			if ((placeHolderType == 6) || (placeHolderType == 9)
					|| (placeHolderType == 8) || (placeHolderType == 7)) {
				// headerFooterSet is true only during the checkFreeTable call below, and it is
				// reset straight after. Only master pages with placeholder types 6 to 9 set it.
				headerFooterSet = true;
			}
		}

		boolean isExporting = checkFreeTable(animationNode);
		if (isExporting) {
			shape.setPGFreeTable(true);
		}
		headerFooterSet = false;

		if ((placeHolderType == 12) && (shape.getParent().getKind() == 5)) {
			PresentationSlide page = (PresentationSlide) this.doorData.getAt(104, shape.getParent()
					.getObjectCode());
			FtRangeAttr range = (FtRangeAttr) this.DocProps.getAt(this.rangeStart, 0);
			// The notes prompt is written only when the pending range is a single row holding a
			// single character, that is, an empty notes body. Otherwise the page's hidden flag is
			// cleared.
			if ((range != null) && ((this.rangeEnd - this.rangeStart) == 1)
					&& ((range.getEndPos() - range.getStartPos()) == 1L)) {
				page.setHiddenFlag(true);
				TextLeaf leaf = (TextLeaf) this.DocProps.getAt(this.rangeStart, 1);
				leaf.setText("单击此处添加备注\r".toCharArray());
				// Only the 8 prompt characters are added to the low half of bits. The \r written
				// into the leaf is not counted.
				this.bits += "单击此处添加备注".length();
			} else {
				page.setHiddenFlag(false);
			}
		}
		if (this.rangeStart < this.rangeEnd) {

			int forceMode = 0;
			if ((placeHolderType == 2) || (placeHolderType == 3) || (placeHolderType == 1)
					|| (placeHolderType == 10) || (placeHolderType == 5)) {
				AttributeSet2 temp = new AttributeSet2(DefaultValues.defaultAttrs);
				this.textOps.fillDefaults(temp, true);
				forceMode = this.textOps.addAttributes(temp.resolve(this.document), 268435468);
			}
			// 建立文本段落索引
			RowSpanElement spanElement = new RowSpanElement(this.DocProps, this.rangeStart,
					this.rangeEnd, forceMode, (short) 350);
			this.DocProps.setObject(23, spanElement);

			SolidContentInterface content = shape.getDataByPointer();
			if (content != null && content instanceof TextContent) {
				TextContent textContent = (TextContent) content;
				textContent.setContentKind(14);
				textContent.bindModel(spanElement, null);
			} else {
				shape.setDataByPointer(new TextContent(spanElement, null, this.textCache,
						this.DocProps, 14));
			}
			this.bindRange(effectType, spanElement);
			// rangeStart catches up with rangeEnd, so the next span starts after this one. With no
			// pending rows (rangeStart >= rangeEnd), no span is built and the counter in bits is
			// left alone.
			this.rangeStart = this.rangeEnd;
			// 高32位计数加一
			this.bits += 0x100000000L;
		}
	}

	private void startSequence() {
		// This only acts on the first call. Later calls keep the running positions, and lastPos is
		// carried into timestamp whenever a new entry begins.
		if (!this.started) {
			this.counter = 0;
			this.started = true;
			this.lastPos = timestamp;
			this.textPos = this.lastPos;
		}
	}

	private void appendPlaceholderEffect(Element animationNode, ISolidObject shape, int effectType, int placeHolderType) {
		if (animationNode == null || shape == null) {
			return;
		}
		this.startSequence();

		int tpos = this.cellIndex;
		long rcell = this.lastPos;

		if (PlaceholderTypes.shouldSkipAnimationOnEmptySlots(placeHolderType) && this.cellIndex - tpos == 1
				&& this.lastPos - rcell == 1) {
			this.lastPos = rcell;
			this.cellIndex = tpos;
			this.textPos = this.lastPos;
			this.doorData.setPosition(tpos, 1);

			this.appendAnimationEffect(animationNode, shape, effectType, placeHolderType);
			return;
		}
		checkFreeTable(animationNode);

		// 构建段落索引对象
		RowSpanElement paragraph = (RowSpanElement) TextEditUtil.createRun(this.document, null,
				this.prevCellIndex, this.cellIndex);
		this.doorData.setAt(this.layoutType, this.animationOrder++, paragraph);
		this.prevCellIndex = this.cellIndex;

		SolidContentInterface content = shape.getDataByPointer();
		if (content != null && content instanceof TextContent) {
			TextContent textContent = (TextContent) content;
			textContent.setContentKind(10);
			textContent.bindModel(paragraph, null);
		} else if (content == null && placeHolderType == 19
				&& !(shape.isPGFreeTable())) {
			shape.setObjectType(7);

			PresentationSlide slide = (PresentationSlide) shape.getParent();

			AttrApplier.attachObjectToParent(this.pageSetup, slide, shape);

			shape.setDataByPointer(new TextContent(paragraph, null, this.textCache, this.DocProps,
					10));

		} else {
			shape.setDataByPointer(new TextContent(paragraph, null, this.textCache, this.DocProps,
					10));
		}

		this.bindRange(effectType, paragraph);
	}

	private void appendEffectNode(ISolidObject shape, int animationMode, boolean newParagraph, int effectType, int placeHolderType) {

		SolidContentInterface content = shape.getDataByPointer();
		// Shapes whose data is not text content are left untouched, and no positions or counters
		// move.
		if (content != null && !(content instanceof TextContent)) {
			return;
		}

		AttributeSet2 template = new AttributeSet2(DefaultValues.defaultAttrs);
		this.textOps.setStyle(template, animationMode);

		if (newParagraph) {
			// 需要在后台增加一个自然段和段落索引
			this.startSequence();

			// The same left-to-right rule gives a one-position range. The shape's new paragraph
			// therefore holds exactly one default character.
			Object block = TextEditUtil.insertStyledRange(this.document, template, this.textPos,
					++this.textPos);
			this.lastPos = this.textPos;
			Object leaf = TextEditUtil.createTextRun(this.document, null,
					DefaultValues.defaultText);

			this.doorData.setRowValues(this.cellIndex, new Object[] { block, leaf });
			this.cellIndex++;

			// 构建段落索引对象
			RowSpanElement paragraph = (RowSpanElement) TextEditUtil.createRun(this.document, null,
					this.prevCellIndex, this.cellIndex);
			this.doorData.setAt(this.layoutType, this.animationOrder++, paragraph);
			this.prevCellIndex = this.cellIndex;

			TextContent previousContent = (TextContent) content;
			if (previousContent == null) {
				shape.setDataByPointer(new TextContent(paragraph, null, this.textCache,
						this.DocProps, 10));
			} else {
				previousContent.setContentKind(10);
				previousContent.bindModel(paragraph, null);
			}

			this.bindRange(effectType, paragraph);
		} else {
			Object block = null;
			Object leaf = null;

			if (this.started) {
				this.timestamp = this.lastPos;
			}
			// 清除低32位
			this.bits &= ~0xffffffffL;
			this.beginEntry(6);
			if ((placeHolderType == 12) && (shape.getParent().getKind() == 5)) {
				PresentationSlide page = (PresentationSlide) this.doorData.getAt(104, shape
						.getParent().getObjectCode());
				page.setHiddenFlag(true);
				// lgh counts the trailing \r, so it is 9. textPos and lastPos move on by 9, where
				// other placeholders move on by only 1.
				char[] chars = "单击此处添加备注\r".toCharArray();
				int lgh = chars.length;
				block = TextEditUtil.insertStyledRange(this.document, template, this.textPos,
						this.textPos + lgh);
				leaf = TextEditUtil.createTextRun(this.document, null, chars);
				this.lastPos = (this.textPos += lgh);
			} else {
				block = TextEditUtil.insertStyledRange(this.document, template, this.textPos,
						++this.textPos);
				leaf = TextEditUtil.createTextRun(this.document, null, DefaultValues.defaultText);
				this.lastPos = this.textPos;
			}

			this.DocProps.setRowValues(this.rangeEnd, new Object[] { block, leaf });
			this.rangeEnd++;

			int forceMode = 0;
			if ((placeHolderType == 2) || (placeHolderType == 3) || (placeHolderType == 1)
					|| (placeHolderType == 10) || (placeHolderType == 5)) {
				AttributeSet2 temp = new AttributeSet2(DefaultValues.defaultAttrs);
				this.textOps.fillDefaults(temp, true);
				forceMode = this.textOps.addAttributes(temp.resolve(this.document), 268435468);
			}
			// 建立文本段落索引
			RowSpanElement object = new RowSpanElement(this.DocProps, this.rangeStart,
					this.rangeEnd, forceMode, (short) 350);
			this.DocProps.setObject(23, object);

			TextContent previousContent = (TextContent) content;
			if (previousContent == null) {
				shape.setDataByPointer(new TextContent(object, null, this.textCache, this.DocProps,
						14));
			} else {
				previousContent.setContentKind(14);
				previousContent.bindModel(object, null);
			}

			this.bindRange(effectType, object);
			// rangeStart is advanced to rangeEnd after every default node, so each span covers
			// only the row appended just above.
			this.rangeStart = this.rangeEnd;
			// 高32位计数加一
			this.bits += 0x100000000L;
		}
	}

	private void bindTargetData() {
		try {

			// borderStates and borderNames are read in parallel by index. States whose name is not
			// in shapeMap keep their current values.
			if (this.borderStates != null && this.borderNames != null && this.shapeMap != null) {

				int entryCount = this.borderStates.size();

				for (int index = 0; index < entryCount; index++) {

					BorderState theBorderState = (BorderState) this.borderStates
							.elementAt(index);
					if (theBorderState == null) {
						continue;
					}

					String entry = (String) this.borderNames.elementAt(index);

					if (ColorParser.hasValue(entry)) {
						Integer integer = ((Integer) this.shapeMap.get(entry));
						if (integer != null) {
							theBorderState.setIndex(integer);
							PresentationSlide page = (PresentationSlide) doorData.getAt(
									104, integer);
							theBorderState.applyValue(attrOps, 1, page.getTitle());
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Document2 getDocument() {
		return binder;
	}

	@Override
	public DoorData[] getDoorDataArray() {
		// Each call builds a new one-element array.
		return new DoorData[] { doorData };
	}

	@Override
	public void releaseResources() {
		// After release the maps are null. applyFontStyle and bindTargetData check for that and do
		// nothing.
		super.releaseResources();
		pageSetup = null;

		if (this.colorSchemes != null) {
			this.colorSchemes.clear();
			this.colorSchemes = null;
		}
		if (this.colorSchemeList != null) {
			this.colorSchemeList.clear();
			this.colorSchemeList = null;
		}

		if (this.headerFooterElement != null) {
			this.headerFooterElement.dispose();
			this.headerFooterElement = null;
		}

		if (this.footers != null) {
			this.footers.clear();
			this.footers = null;
		}

		if (this.idTable != null) {
			this.idTable.clear();
			this.idTable = null;
		}

		if (this.fieldMap != null) {
			this.fieldMap.clear();
			this.fieldMap = null;
		}

		if (this.effectMap != null) {
			this.effectMap.clear();
			this.effectMap = null;
		}

		if (this.elementById != null) {
			this.elementById.clear();
			this.elementById = null;
		}

		if (this.shapeNames != null) {
			this.shapeNames.clear();
			this.shapeNames = null;
		}

		if (this.shapeMap != null) {
			this.shapeMap.clear();
			this.shapeMap = null;
		}
		this.fontNames = null;
		this.parentNode = null;

	}

}
