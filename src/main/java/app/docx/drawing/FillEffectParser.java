package app.docx.drawing;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.format2.IntList;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.numfmt.NumberParser;
import app.office.common.ParseUtil;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.props.ColorScheme;
import game.commonkit.CellAttributes3;
import emo.commonkit.LeaderResolver;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.milato.Element;
import org.milato.Node;
import org.kxml2.io.XmlPullParser;

/**
 * 填充和效果解析器，处理:
 * - 文本/形状效果 (*Fill, ln, effectLst, effectDag, sp3d, props3d)
 * - 阴影/发光/反射
 * - 渐变填充 (gradFill)
 * - 图片填充 (blipFill)
 * - 图案填充 (pattFill)
 */
public class FillEffectParser {

	/**
	 * Gradient target selector. MODE_NORMAL writes angle, direction, stop arrays and gradient type
	 * through CellAttributes3 and sets fill index 2; shape and text fills use it.
	 */
	public static final int MODE_NORMAL = 0;
	/**
	 * MODE_ALT writes the same gradient data through LeaderResolver and sets value 526 to 2; a
	 * gradFill found inside a line element uses it.
	 */
	public static final int MODE_ALT = 1;

	/**
	 * Supplies the ColorParser (getModel), the docType and strictNamespace flags that switch unit
	 * handling, the session model that registers theme colors, and relationship path resolution
	 * for picture fills.
	 */
	private DrawingContext converter;
	/**
	 * Codec for alignment, compound, dash, direction, alpha-modifier and gradient-stop parsing;
	 * one per parser instance, cleared by release.
	 */
	private ShapeXmlCodec helper;

	/**
	 * The helper is created here, so every FillEffectParser has its own ShapeXmlCodec while the
	 * DrawingContext is shared with the caller.
	 */
	public FillEffectParser(DrawingContext converter) {
		this.converter = converter;
		this.helper = new ShapeXmlCodec();
	}

	/* ===== Dom4j 模式入口 ===== */

	public void applyRunProperties(Element rprElement, CellFormat model,
			AttributeSet2 attrs, Relationships rels) {

		// Any exception from a child handler is swallowed, so attributes already written by
		// earlier children stay in attrs and the remaining children are skipped.
		try {
			if (attrs == null || rprElement == null) {
				return;
			}

			// Only rPr, endParaRPr and defRPr are accepted; any other element returns before
			// anything is written.
			String elementName = rprElement.getName();
			if (!"rPr".equals(elementName) && !"endParaRPr".equals(elementName)
					&& !"defRPr".equals(elementName)) {
				return;
			}

			// A null or empty content list returns without writes; childCount serves only that
			// test.
			List contentList = rprElement.content();

			int childCount;
			if (contentList == null) {
				return;
			} else if ((childCount = contentList.size()) <= 0) {
				return;
			}

			// Text and other non-Element content is skipped; each element child goes to
			// applyEffectNode, which handles *Fill, ln, effectLst and effectDag names.
			for (Object obj : contentList) {
				if (obj != null && obj instanceof Element) {
					applyEffectNode((Element) obj, model, attrs, rels);
				}
			}
		} catch (Exception e) {
			// 解析失败时忽略该运行属性
		}
	}

	/**
	 * Same name filter as applyRunProperties, but children go to applyTextEffect (glow, shadow,
	 * reflection, textOutline, textFill) and the outcome is reported: false for null input, a
	 * foreign element name or an exception, true otherwise.
	 */
	public boolean tryApplyRunProperties(Element runPropertiesNode, CellFormat model,
			AttributeSet2 attrs, Relationships documentRef) {

		try {
			if (attrs == null || runPropertiesNode == null) {
				return false;
			}

			String nodeName = runPropertiesNode.getName();
			if (!"rPr".equals(nodeName) && !"endParaRPr".equals(nodeName)
					&& !"defRPr".equals(nodeName)) {
				return false;
			}

			List children = runPropertiesNode.content();

			int childCount;
			// No children counts as success: the element was accepted, only nothing is written.
			if (children == null) {
				return true;
			} else if ((childCount = children.size()) <= 0) {
				return true;
			}

			for (Object obj : children) {
				if (obj != null && obj instanceof Element) {
					applyTextEffect((Element) obj, model, attrs, documentRef);
				}
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The Vector is expected to hold XmlPullParser instances, each positioned on an effect
	 * element; only those reporting the w14 namespace are handled, in Vector order.
	 */
	public boolean applyW14Effects(Vector parser, CellFormat model,
			AttributeSet2 attrs, Relationships rels) {

		try {
			if (attrs == null || parser == null) {
				return false;
			}

			// The for-each casts every entry to XmlPullParser, so a non-parser entry throws
			// ClassCastException, which the catch below turns into false.
			for (XmlPullParser xmlEffectParser : (Vector<XmlPullParser>) parser) {
				if (xmlEffectParser != null
						&& "w14".equals(xmlEffectParser.getNameSpace())) {

					applyTextEffectStreaming(xmlEffectParser, model, attrs, rels);
				}
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/* ===== 效果应用核心方法 ===== */

	public void applyEffectNode(Element effectNode, CellFormat model, AttributeSet2 attrs,
			Relationships rels) {

		// effectNode must be non-null. Name tests run in order, so any name ending in Fill
		// (gradFill, noFill, blipFill) is taken before ln, effectLst and effectDag are tried.
		String nodeName = effectNode.getName();

		// 填充 (*Fill)
		if (nodeName != null && nodeName.endsWith("Fill")) {
			applyFill(effectNode, nodeName, model, attrs, rels, false);
		}
		// 线条/轮廓 (ln)
		else if ("ln".equals(nodeName)) {
			applyOutline(effectNode, attrs, model);
		}
		// 效果列表 (effectLst)
		else if ("effectLst".equals(nodeName)) {
			applyEffectList(effectNode, attrs);
		}
		// DAG 效果图
		else if ("effectDag".equals(nodeName)) {
			// For effectDag only element children named cont are expanded; every element inside a
			// cont is applied as a single effect, and other DAG children are passed over.
			List dagChildren = effectNode.content();

			int childCount;
			if (dagChildren == null) {
				return;
			} else if ((childCount = dagChildren.size()) <= 0) {
				return;
			}

			for (int i = 0; i < childCount; i++) {
				Node dagChild = (Node) dagChildren.get(i);
				// Text and other non-element nodes in the DAG are skipped before the name test.
				if (dagChild.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}

				String dagChildName = dagChild.getName();

				// 处理容器元素 cont
				if ("cont".equals(dagChildName)) {
					List contChildren = ((Element) dagChild).content();

					int contCount;
					if (contChildren == null) {
						continue;
					} else if ((contCount = contChildren.size()) <= 0) {
						continue;
					}

					for (int j = 0; j < contCount; j++) {
						// Each element inside cont goes through applyEffect, so only shadow,
						// reflection and glow names have an effect.
						Node contChild = (Node) contChildren.get(j);
						if (contChild.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}

						Element effect = (Element) contChild;
						applyEffect(effect, attrs);
					}
				}
			}
		}
	}

	/**
	 * Dispatches text-effect names. Glow and shadow get isTextEffect true, which turns on the
	 * alpha complement rule; reflection and textOutline reuse the DrawingML handlers. Other names
	 * are ignored.
	 */
	public void applyTextEffect(Element textEffect, CellFormat model, AttributeSet2 attrs,
			Relationships rels) {

		String effectName = textEffect.getName();

		// w14:glow
		if ("glow".equals(effectName)) {
			applyGlow(textEffect, attrs, true);
		}
		// w14:shadow
		else if ("shadow".equals(effectName)) {
			applyShadow(textEffect, attrs, true);
		}
		// w14:reflection
		else if ("reflection".equals(effectName)) {
			applyReflection(textEffect, attrs);
		}
		// w14:textOutline
		else if ("textOutline".equals(effectName)) {
			applyOutline(textEffect, attrs, model);
		}
		// w14:textFill
		else if ("textFill".equals(effectName)) {
			applyTextFill(textEffect, model, attrs, rels);
		}
	}

	/**
	 * Streaming twin of applyTextEffect: no inherited theme (null, -1) and no forced alpha are
	 * passed. Any exception from the parser ends this effect silently, leaving attributes written
	 * so far.
	 */
	public void applyTextEffectStreaming(XmlPullParser xmlEffectParser, CellFormat model,
			AttributeSet2 attrs, Relationships rels) {

		try {
			String eventName = xmlEffectParser.getNameINS();

			// w14:glow
			if ("glow".equals(eventName)) {
				applyGlowStreaming(xmlEffectParser, attrs, null, -1, false, true);
			}
			// w14:shadow
			else if ("shadow".equals(eventName)) {
				applyShadowStreaming(xmlEffectParser, attrs, null, -1, false, true);
			}
			// w14:reflection
			else if ("reflection".equals(eventName)) {
				applyReflectionStreaming(xmlEffectParser, attrs);
			}
			// w14:textOutline
			else if ("textOutline".equals(eventName)) {
				applyOutlineStreaming(xmlEffectParser, attrs, model, null, -1, false);
			}
			// w14:textFill
			else if ("textFill".equals(eventName)) {
				applyTextFillStreaming(xmlEffectParser, model, attrs, rels);
			}
		} catch (Exception e) {
			// 解析失败时忽略该效果
		}
	}

	/* ===== 文本填充 ===== */

	private void applyTextFill(Element textFill, CellFormat model, AttributeSet2 attrs,
			Relationships rels) {
		// Only element children whose name ends in Fill are applied, with isTextFill true; if
		// several are present each writes in turn and the last overrides shared slots.
		List fillChildren = textFill.content();

		int childCount;
		if (fillChildren == null) {
			return;
		} else if ((childCount = fillChildren.size()) <= 0) {
			return;
		}

		for (Object obj : fillChildren) {
			if (obj == null || !(obj instanceof Element)) {
				continue;
			}

			Element fillElement = (Element) obj;
			String fillName = fillElement.getName();
			if (fillName == null || !fillName.endsWith("Fill")) {
				continue;
			}

			applyFill(fillElement, fillName, model, attrs, rels, true);
		}
	}

	/**
	 * Consumes events until the textFill end tag. Start tags not ending in Fill are skipped, but
	 * their own children still arrive as later events and are tested as well.
	 */
	private void applyTextFillStreaming(XmlPullParser parser, CellFormat model,
			AttributeSet2 attrs, Relationships rels) throws Exception {
		while (true) {
			// next() is called once per pass; the event type is then re-read with getEventType, so
			// both tests see the same event.
			if (parser.next() == XmlPullParser.END_TAG) {
				if (parser.equalsName("textFill")) {
					break;
				}
			}

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String fillElementName = parser.getNameINS();
				if (fillElementName == null || !fillElementName.endsWith("Fill")) {
					continue;
				}

				// gradFill, blipFill and pattFill handlers consume up to their own end tag before
				// this loop advances again.
				applyFillStreaming(parser, model, attrs, null, -1, false, rels, true);
			}
		}
	}

	/* ===== 填充应用 ===== */

	private void applyFill(Element fillElement, String fillName, CellFormat model,
			AttributeSet2 attrs, Relationships rels, boolean isTextFill) {

		// 渐变填充 (gradFill)
		if ("gradFill".equals(fillName)) {
			// Text and shape gradients both store through MODE_NORMAL.
			applyGradientFill(fillElement, model, attrs, MODE_NORMAL);
		}
		// 纯色填充 (solidFill)
		else if ("solidFill".equals(fillName)) {
			// A text solid fill writes only when the color is not a scheme color (index -1); a
			// scheme-colored text fill leaves attrs unchanged on this path.
			if (isTextFill) {
				// 文本填充
				ColorParser colorParser = converter.getModel();
				colorParser.parseElement(fillElement, null, -1);

				int colorIdx = colorParser.getSchemeIndex();
				if (colorIdx == -1) {
					Color color = colorParser.getColor();
					int alpha = colorParser.getAlpha();
					// A nonzero alpha a is stored as 100 - a, so 30 becomes 70; zero stays zero
					// and is still written.
					if (alpha != 0) {
						alpha = 100 - alpha;
					}

					// 覆盖原有填充设置
					CellAttributes3.setFillIndex(attrs, 1);
					CellAttributes3.setFormatFillColor(attrs, color);
					CellAttributes3.setLineWeight(attrs, alpha);
				}
			} else {
				// 形状填充
				if (converter.docType == 29) {
					ColorParser colorParser = converter.getModel();
					colorParser.parseElement(fillElement, null, -1);

					int alpha = colorParser.getAlpha();
					if (alpha != 0) {
						int colorIdx = colorParser.getSchemeIndex();
						if (colorIdx == -1) {
							CellAttributes3.setFillIndex(attrs, 1);
							CellAttributes3.setFormatFillColor(attrs, colorParser.getColor());
						} else {
							// Scheme colors are stored as a link to the scheme index instead of a
							// resolved Color.
							CellAttributes3.setLinkTarget(attrs, colorIdx, null);
						}

						CellAttributes3.setLineWeight(attrs, alpha);
					}
				} else {
					// Other document types always store the color or the scheme link, and the
					// alpha only when nonzero, without complementing it.
					ColorParser colorParser = converter.getModel();
					colorParser.parseElement(fillElement, null, -1);

					int colorIdx = colorParser.getSchemeIndex();
					if (colorIdx == -1) {
						CellAttributes3.setFillIndex(attrs, 1);
						CellAttributes3.setFormatFillColor(attrs, colorParser.getColor());
					} else {
						CellAttributes3.setLinkTarget(attrs, colorIdx, null);
					}

					int alpha = colorParser.getAlpha();
					if (alpha != 0) {
						CellAttributes3.setLineWeight(attrs, alpha);
					}
				}
			}
		}
		// 图片填充 (blipFill)
		else if ("blipFill".equals(fillName)) {
			applyBlipFill(fillElement, model, attrs, rels);
		}
		// 图案填充 (pattFill)
		else if ("pattFill".equals(fillName)) {
			applyPatternFill(fillElement, attrs);
		}
		// 无填充 (noFill)
		else if ("noFill".equals(fillName)) {
			// noFill clears the fill by setting fill index 0; no color is touched.
			CellAttributes3.setFillIndex(attrs, 0);
		}
	}

	/**
	 * The parser must be on the fill element's start tag. theme, themeIdx and forceAlpha are
	 * forwarded to every color parse; isTextFill changes only the solidFill path.
	 */
	public void applyFillStreaming(XmlPullParser parser, CellFormat model, AttributeSet2 attrs,
			Color theme, int themeIdx, boolean forceAlpha, Relationships rels, boolean isTextFill)
			throws Exception {
		String fillType = parser.getNameINS();

		// 渐变填充
		if ("gradFill".equals(fillType)) {
			applyGradientFillStreaming(parser, model, attrs, theme, themeIdx, forceAlpha, MODE_NORMAL);
		}
		// 纯色填充
		else if ("solidFill".equals(fillType)) {
			ColorParser colorParser = converter.getModel();
			// All four results below are read right after this parseColor, before any later parse
			// reuses the same ColorParser.
			colorParser.parseColor(parser, theme, themeIdx, forceAlpha, false);

			Color color = colorParser.getColor();
			int colorIdx = colorParser.getSchemeIndex();
			ColorScheme colorTheme = colorParser.getLastEffect();
			int alpha = colorParser.getAlpha();

			// 文本填充或形状填充不同逻辑
			if (isTextFill) {
				// 文本填充
				if (color == null) {
					// no operation
				} else {
					model.setColor(attrs, color);
					CellAttributes3.setFillIndex(attrs, 1);
					CellAttributes3.setFormatFillColor(attrs, color);

					// The complement applies only when the color markup carried an alpha, so 40
					// becomes 60.
					if (colorParser.hasAlpha()) {
						alpha = 100 - alpha;
					}
				}
			} else {
				// 形状填充
				if (colorIdx == -1) {
					model.setColor(attrs, color);
					model.setColorAndLineStyle(attrs, -1, colorTheme);
				} else {
					model.setColorAndLineStyle(attrs, colorIdx, colorTheme);
				}

				// docType 29 sets fill index -1 here; the alpha step below sets it back to 1 for
				// explicit colors with nonzero alpha.
				if (converter.docType == 29) {
					CellAttributes3.setFillIndex(attrs, -1);
				}
			}

			// 设置 Alpha
			if (alpha != 0) {
				if (colorIdx == -1) {
					CellAttributes3.setFillIndex(attrs, 1);
					CellAttributes3.setFormatFillColor(attrs, color);
				} else {
					StyleUtil.putAttrOnto(attrs, -611, colorIdx);
					if (colorTheme == null) {
						StyleUtil.putAttrOnto(attrs, 196, -1);
					} else {
						StyleUtil.putAttrOnto(attrs, 196, converter.getSessionInfo().getModel()
								.register(colorTheme, 0x20000000 | 0x4A));
					}
				}

				CellAttributes3.setLineWeight(attrs, alpha);
			}
		}
		// 图片填充
		else if ("blipFill".equals(fillType)) {
			applyBlipFillStreaming(parser, model, attrs, rels);
		}
		// 图案填充
		else if ("pattFill".equals(fillType)) {
			applyPatternFillStreaming(parser, attrs, theme, themeIdx, forceAlpha);
		}
		// 无填充
		else if ("noFill".equals(fillType)) {
			CellAttributes3.setFillIndex(attrs, 0);
		}
	}

	/* ===== 效果列表应用 ===== */

	private void applyEffectList(Element effectList, AttributeSet2 attrs) {
		// Each child with node type 1 is applied through applyEffect; text and other nodes are
		// skipped.
		List effectChildren = effectList.content();
		// Clearing runs only when content() returns null; a non-null empty list applies nothing
		// and leaves earlier effects in place.
		if (effectChildren != null) {
			int childCount = effectChildren.size();

			for (int i = 0; i < childCount; i++) {
				Node effect = (Node) effectChildren.get(i);
				if (effect.getNodeType() != 1) {
					continue;
				}

				Element effectElement = (Element) effect;
				applyEffect(effectElement, attrs);
			}
		} else {
			// 空效果列表: 清除所有效果
			ListFormatUtil.setCellBulletType(attrs, 0); // 无阴影
			ShapeAttributes.setEdgeMode(attrs, 0); // 无反射
			ShapeAttributes.setBackgroundAlpha(attrs, 0); // 无发光
		}
	}

	/**
	 * Consumes events to the effectLst end tag, applying each start tag as an effect; theme
	 * arguments are passed on to shadow and glow colors.
	 */
	public void applyEffectListStreaming(XmlPullParser parser, AttributeSet2 attrs,
			Color theme, int themeIdx, boolean forceAlpha) throws Exception {
		boolean hasEffect = false;

		while (true) {
			if (parser.next() == XmlPullParser.END_TAG) {
				if (parser.equalsName("effectLst")) {
					break;
				}
			}

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Nested start tags, such as a shadow's color child, also set hasEffect and reach
				// applyEffectStreaming, which ignores names it does not handle.
				hasEffect = true;
				applyEffectStreaming(parser, attrs, theme, themeIdx, forceAlpha);
			}
		}

		// 所有子元素结束后，如果从未遇到 START_TAG → 空效果列表
		if (!hasEffect) {
			ListFormatUtil.setCellBulletType(attrs, 0); // 无阴影
			ShapeAttributes.setEdgeMode(attrs, 0); // 无反射
			ShapeAttributes.setBackgroundAlpha(attrs, 0); // 无发光
		}
	}

	/**
	 * Any name ending in Shdw goes to applyShadow; names other than outerShdw and innerShdw keep
	 * shadow type 1 but write no scale or alignment.
	 */
	private void applyEffect(Element effect, AttributeSet2 attrs) {
		String effectType = effect.getName();

		// 阴影效果
		if (effectType != null && effectType.endsWith("Shdw")) {
			applyShadow(effect, attrs, false);
		}
		// 反射效果
		else if ("reflection".equals(effectType)) {
			applyReflection(effect, attrs);
		}
		// 发光效果
		else if ("glow".equals(effectType)) {
			applyGlow(effect, attrs, false);
		}
	}

	/**
	 * Streaming twin of applyEffect with the same name rules; text-effect handling is off.
	 */
	private void applyEffectStreaming(XmlPullParser parser, AttributeSet2 attrs,
			Color theme, int themeIdx, boolean forceAlpha) throws Exception {
		String effectType = parser.getNameINS();

		// 阴影效果
		if (effectType != null && effectType.endsWith("Shdw")) {
			applyShadowStreaming(parser, attrs, theme, themeIdx, forceAlpha, false);
		}
		// 反射效果
		else if ("reflection".equals(effectType)) {
			applyReflectionStreaming(parser, attrs);
		}
		// 发光效果
		else if ("glow".equals(effectType)) {
			applyGlowStreaming(parser, attrs, theme, themeIdx, forceAlpha, false);
		}
	}

	/* ===== 阴影处理 ===== */


	private void applyShadow(Element shadow, AttributeSet2 attrs, boolean isTextEffect) {
		// Defaults are an outer shadow (type 1) and zero opacity, which setShadowProperties skips.
		int shadowType = 1; // 默认外部阴影
		float shadowOpacity = 0;

		String shadowName = shadow.getName();

		// ==== 外部阴影 (outerShdw) ====
		if ("outerShdw".equals(shadowName)) {
			String sxStr = shadow.attributeValue("sx");
            // Non-strict scale is in 1/100000ths, so sx="50000" gives 0.5 and a missing sx gives
            // 1.0; strict values are read with parseLeadingInt and divided by 100.
            float sx = converter.strictNamespace ? ParseUtil.parseLeadingInt(sxStr, 100) / 100.0f : NumberParser.parseInt(sxStr, 100000) / 100000.0f;

			String syStr = shadow.attributeValue("sy");
            float sy = converter.strictNamespace ? ParseUtil.parseLeadingInt(syStr, 100) / 100.0f : NumberParser.parseInt(syStr, 100000) / 100000.0f;

			// 取有效的缩放比例
			shadowOpacity = sx > 0 ? sx : (sy > 0 ? sy : 0);

			// 存储缩放和倾斜参数
			setShadowScale(attrs,
					sx,
					sy,
					NumberParser.parseInt(shadow.attributeValue("kx"), 0) / 10000000.0f,
					NumberParser.parseInt(shadow.attributeValue("ky"), 0) / 10000000.0f);

			// 对齐方式
			String align = shadow.attributeValue("algn");
			// The alignment code comes from parseRectAlignmentOrBottom, which receives the raw
			// algn value even when it is absent.
			ListFormatUtil.setParaIndentLevel(attrs, helper.parseRectAlignmentOrBottom(align));
		}
		// ==== 内部阴影 (innerShdw) ====
		else if ("innerShdw".equals(shadowName)) {
			// Inner shadows read no scale, skew or alignment; only type 2 plus the common color
			// and geometry below are written.
			shadowType = 2; // 内部阴影
		}
		// ==== shadow 元素 ====
		else if ("shadow".equals(shadowName)) {
			// The w14 shadow element shares the scale parsing, but an all-zero scale and skew
			// marks it inner (type 2), and alignment is stored only in the outer case.
			String sx = shadow.attributeValue("sx");
            float sxVal = converter.strictNamespace ? ParseUtil.parseLeadingInt(sx, 100) / 100.0f : NumberParser.parseInt(sx, 100000) / 100000.0f;

			String sy = shadow.attributeValue("sy");
            float syVal = converter.strictNamespace ? ParseUtil.parseLeadingInt(sy, 100) / 100.0f : NumberParser.parseInt(sy, 100000) / 100000.0f;

			float kx = NumberParser.parseInt(shadow.attributeValue("kx"), 0) / (float) 10000000;
			float ky = NumberParser.parseInt(shadow.attributeValue("ky"), 0) / (float) 10000000;

			setShadowScale(attrs, sxVal, syVal, kx, ky);

			// 如果缩放和倾斜为0 → 内部阴影
			if (sxVal == 0 && syVal == 0 && kx == 0 && ky == 0) {
				shadowType = 2;
			}

			// First positive of sx and sy, else 0; setShadowProperties later stores it times 100,
			// so 0.5 becomes 50.
			shadowOpacity = sxVal > 0 ? sxVal : (syVal > 0 ? syVal : 0);

			// 非内部阴影处理对齐
			if (shadowType == 1) {
				String align = shadow.attributeValue("algn");
				ListFormatUtil.setParaIndentLevel(attrs, helper.parseRectAlignmentOrBottom(align));
			}
		}

		// ==== 颜色提取 ====
		converter.getModel().parseElement(shadow, null, -1);
		// Color and alpha are read straight after parsing the shadow element itself.
		Color shadowColor = converter.getModel().getColor();
		float alpha = converter.getModel().getAlpha();

		// ==== 属性计算 ====
		float direction = Math.round(
				NumberParser.parseInt(shadow.attributeValue("dir"), 0) / (float) 60000 * 10.0f) / 10.0f;

		// dist goes from EMUs to points with one decimal: 38100 gives 3.0.
		float distance = Math.round(
				NumberParser.parseInt(shadow.attributeValue("dist"), 0) / (float) 12700 * 10.0f) / 10.0f;

		// blurRad goes to points, rounded to three and then two decimals: 40000 gives 3.1496, then
		// 3.15, then 3.15.
		float blurRadius = Math.round(Math.round(
				(NumberParser.parseInt(shadow.attributeValue("blurRad"), 0) / (float) 12700) * 1000)
				/ 1000.0f * 100.0f) / 100.0f;

		// ==== 文本效果特殊处理 ====
		if (isTextEffect && alpha > 0 && !"1".equals(shadow.attributeValue("isJalsaLio"))) {
			Element color = shadow.element("srgbClr");

			if (color != null && color.element("alpha") == null) {
				// srgbClr 无 alpha 子元素 → 透明度清零
				alpha = 0;
			} else {
				// 反转透明度
				alpha = 100 - alpha;
			}
		}

		// ==== 应用阴影属性 ====
		setShadowProperties(attrs, shadowType, shadowColor, alpha, shadowOpacity,
				blurRadius, direction, distance);
	}

	/**
	 * The parser must be on the shadow start tag; every attribute is read in one pass before
	 * parseColor, with defaults matching the DOM path: scale 1, skew 0, geometry 0.
	 */
	private void applyShadowStreaming(XmlPullParser parser, AttributeSet2 attrs,
			Color theme, int themeIdx, boolean forceAlpha, boolean isTextEffect)
			throws Exception {
		int shadowType = 1;
		float shadowOpacity = 0;

		float blurRadius = 0;
		float distance = 0;
		float direction = 0;

		float sx = 1;
		float sy = 1;
		float kx = 0;
		float ky = 0;

		String align = null;
		String presetType = null;
		String isJalsaLio = null;

		// ==== 解析属性 ====
		int attrCount = parser.getAttributeCount();

		for (int i = 0; i < attrCount; ++i) {
			String name = parser.getAttributeName(i);
			// The prefix is dropped, so w14:blurRad and blurRad are treated alike; a name without
			// a colon gives indexOf -1 and substring(0), the whole name.
			int colonPos = name.indexOf(":");
			String key = name.substring(colonPos + 1);

			if ("blurRad".equals(key)) {
				blurRadius = Math.round(Math.round(
						(NumberParser.parseInt(parser.getAttributeValue(i), 0) / (float) 12700) * 1000)
						/ 1000.0f * 100.0f) / 100.0f;
			} else if ("dist".equals(key)) {
				distance = Math.round(
						NumberParser.parseInt(parser.getAttributeValue(i), 0) / (float) 12700 * 10.0f) / 10.0f;
			} else if ("dir".equals(key)) {
				direction = Math.round(
						NumberParser.parseInt(parser.getAttributeValue(i), 0) / (float) 60000 * 10.0f) / 10.0f;
			} else if ("sx".equals(key)) {
                sx = converter.strictNamespace ? ParseUtil.parseLeadingInt(parser.getAttributeValue(i), 100) / 100.0f
						: NumberParser.parseInt(parser.getAttributeValue(i), 100000) / 100000.0f;
			} else if ("sy".equals(key)) {
                sy = converter.strictNamespace ? ParseUtil.parseLeadingInt(parser.getAttributeValue(i), 100) / 100.0f
						: NumberParser.parseInt(parser.getAttributeValue(i), 100000) / 100000.0f;
			} else if ("kx".equals(key)) {
				kx = NumberParser.parseInt(parser.getAttributeValue(i), 0) / 10000000.0f;
			} else if ("ky".equals(key)) {
				ky = NumberParser.parseInt(parser.getAttributeValue(i), 0) / 10000000.0f;
			} else if ("algn".equals(key)) {
				align = parser.getAttributeValue(i);
			} else if ("prst".equals(key)) {
				presetType = parser.getAttributeValue(i);
			} else if ("isJalsaLio".equals(key)) {
				isJalsaLio = parser.getAttributeValue(i);
			}
		}

		// ==== 确定阴影类型 ====
		String shadowName = parser.getNameINS();
		// Type and scale rules match applyShadow: outerShdw stores scale and alignment, innerShdw
		// only sets type 2, and shadow turns inner when scale and skew are all zero.
		if ("outerShdw".equals(shadowName)) {
			shadowOpacity = sx > 0 ? sx : (sy > 0 ? sy : 0);
			setShadowScale(attrs, sx, sy, kx, ky);
			ListFormatUtil.setParaIndentLevel(attrs, helper.parseRectAlignmentOrBottom(align));
		} else if ("innerShdw".equals(shadowName)) {
			shadowType = 2;
		} else if ("shadow".equals(shadowName)) {
			setShadowScale(attrs, sx, sy, kx, ky);

			if (sx == 0 && sy == 0 && kx == 0 && ky == 0) {
				shadowType = 2;
			}

			shadowOpacity = sx > 0 ? sx : (sy > 0 ? sy : 0);

			if (shadowType == 1) {
				ListFormatUtil.setParaIndentLevel(attrs, helper.parseRectAlignmentOrBottom(align));
			}
		}

		// ==== 颜色解析 ====
		ColorParser colorParser = converter.getModel();
		// The color is parsed after the attributes, with the caller's theme, index and forceAlpha.
		colorParser.parseColor(parser, theme, themeIdx, forceAlpha, false);

		Color color = colorParser.getColor();
		int colorIdx = colorParser.getSchemeIndex();
		ColorScheme colorTheme = colorParser.getLastEffect();
		int alpha = colorParser.getAlpha();

		// 文本效果透明度处理
		if (isTextEffect && alpha > 0 && !"1".equals(isJalsaLio)) {
			alpha = 100 - alpha;
		}

		// ==== 设置阴影属性 ====
		setShadowPropertiesStreaming(attrs, shadowType, color, colorIdx, colorTheme, alpha,
				shadowOpacity, blurRadius, direction, distance);
	}

	/**
	 * Writes sx, sy, kx and ky into four ListFormatUtil slots for shadow scale and skew; sx and sy
	 * arrive as fractions where 1.0 means 100%.
	 */
	private void setShadowScale(AttributeSet2 attrs, float sx, float sy, float kx, float ky) {
		ListFormatUtil.setLeadingSpace(attrs, sx);
		ListFormatUtil.setTrailingSpace(attrs, sy);
		ListFormatUtil.setMinLineHeight(attrs, kx);
		ListFormatUtil.setMaxLineHeight(attrs, ky);
	}

	/**
	 * The shadow type is always written; each other value is written only when it differs from its
	 * skip marker: null color, -1 for alpha, blur, direction and distance, or a non-positive
	 * opacity.
	 */
	private void setShadowProperties(AttributeSet2 attrs, int shadowType,
			Color shadowColor, float alpha, float shadowOpacity, float blurRadius,
			float direction, float distance) {
		ListFormatUtil.setCellBulletType(attrs, shadowType);

		if (shadowColor != null) {
			ListFormatUtil.setBulletFillColor(attrs, shadowColor);
		}

		if (alpha != -1) {
			ListFormatUtil.setLineSpacingRatio(attrs, alpha);
		}

		if (shadowOpacity > 0) {
			// Opacity is stored as a percentage: 0.75 becomes 75.
			ListFormatUtil.setSpaceBefore(attrs, shadowOpacity * 100);
		}

		if (blurRadius != -1) {
			ListFormatUtil.setSpaceAfter(attrs, blurRadius);
		}

		if (direction != -1) {
			ListFormatUtil.setLeftIndentRatio(attrs, direction);
		}

		if (distance != -1) {
			ListFormatUtil.setRightIndentRatio(attrs, distance);
		}
	}

	/**
	 * Same writes as setShadowProperties plus the scheme color: its index under -613 and, when a
	 * theme came back, the registered theme id under 199.
	 */
	private void setShadowPropertiesStreaming(AttributeSet2 attrs, int shadowType,
			Color shadowColor, int colorIdx, ColorScheme colorTheme, float alpha,
			float shadowOpacity, float blurRadius, float direction, float distance) {
		ListFormatUtil.setCellBulletType(attrs, shadowType);

		if (shadowColor != null) {
			ListFormatUtil.setBulletFillColor(attrs, shadowColor);
		}

		if (colorIdx != -1) {
			StyleUtil.putAttrOnto(attrs, -613, colorIdx);
			if (colorTheme == null) {
				// no operation
			} else {
				int colorValue = converter.getSessionInfo().getModel()
						.register(colorTheme, 0x20000000 | 0x4A);
				StyleUtil.putAttrOnto(attrs, 199, colorValue);
			}
		}

		if (alpha != -1) {
			ListFormatUtil.setLineSpacingRatio(attrs, alpha);
		}

		if (shadowOpacity > 0) {
			ListFormatUtil.setSpaceBefore(attrs, shadowOpacity * 100);
		}

		if (blurRadius != -1) {
			ListFormatUtil.setSpaceAfter(attrs, blurRadius);
		}

		if (direction != -1) {
			ListFormatUtil.setLeftIndentRatio(attrs, direction);
		}

		if (distance != -1) {
			ListFormatUtil.setRightIndentRatio(attrs, distance);
		}
	}

	/* ===== 反射效果处理 ===== */

	private void applyReflection(Element effect, AttributeSet2 attrs) {
		// 获取反射参数
		float blurRadius = NumberParser.parseInt(effect.attributeValue("blurRad"), 0) / 12700.0f;
		// blurRad and dist are EMUs converted to points without rounding: 25400 gives 2.0.
		float distance = NumberParser.parseInt(effect.attributeValue("dist"), 0) / 12700.0f;

        // stA becomes a whole-percent complement: non-strict 50000 gives 100 - 50 = 50, and a
        // missing stA gives 100 - 100 = 0; integer division drops fractions.
        int stA;
        if (converter.strictNamespace) {
            stA = 100 - ParseUtil.parseLeadingInt(effect.attributeValue("stA"), 100);
        } else {
            stA = 100 - NumberParser.parseInt(effect.attributeValue("stA"), 100000) / 1000;
        }

        // endPos stays a percentage: non-strict 90000 gives 90.0 and a missing value 100.0; with
        // docType 28 and the w14 prefix the default is 1000, so a missing value gives 1.0 while
        // 90000 still gives 90.0.
        float endPos;
        if (converter.strictNamespace) {
            endPos = ParseUtil.parseLeadingInt(effect.attributeValue("endPos"), 100);
        } else {
            if (converter.docType == 28 && "w14".equals(effect.getNamespacePrefix())) {
                // w14 前缀的 endPos 按千分比解析
                endPos = NumberParser.parseInt(effect.attributeValue("endPos"), 1000) / 1000.0f;
            } else {
                endPos = NumberParser.parseInt(effect.attributeValue("endPos"), 100000) / 1000.0f;
            }
        }

		// 设置反射效果
		ShapeAttributes.setEdgeMode(attrs, 1);

		// A complement outside 0..100 is not stored: stA of 150000 gives -50 and leaves the
		// previous value.
		if (stA >= 0 && stA <= 100) {
			ShapeAttributes.setShadowBlur(attrs, stA);
		}

		// 保存结束位置
		ShapeAttributes.setOpacityPercent(attrs, endPos);

		// 保存模糊半径
		ShapeAttributes.setCharSpacing(attrs, blurRadius);

		// 保存距离
		ShapeAttributes.setTextSpacing(attrs, distance);
	}

	/**
	 * Reads all reflection attributes in one pass with prefixes dropped. When absent, alpha stays
	 * 0 and endPos 100, the same as the DOM path's defaults outside docType 28.
	 */
	private void applyReflectionStreaming(XmlPullParser parser, AttributeSet2 attrs) {
		int alpha = 0;
		float blur = 0;
		float camera = 0;

		float percent = 100;
		int attrCount = parser.getAttributeCount();

		for (int i = 0; i < attrCount; ++i) {
			String name = parser.getAttributeName(i);
			int colonPos = name.indexOf(":");
			String key = name.substring(colonPos + 1);

			if ("blurRad".equals(key)) {
				blur = NumberParser.parseInt(parser.getAttributeValue(i), 0) / 12700.0f;
			} else if ("stA".equals(key)) {
                // Strict stA goes through NumberParser with default 100, so an unparseable value
                // gives 100 - 100 = 0.
                if (converter.strictNamespace) {
                    alpha = 100 - NumberParser.parseInt(parser.getAttributeValue(i), 100);
                } else {
                    alpha = 100 - NumberParser.parseInt(parser.getAttributeValue(i), 100000) / 1000;
                }
			} else if ("dist".equals(key)) {
				camera = NumberParser.parseInt(parser.getAttributeValue(i), 0) / 12700.0f;
			} else if ("endPos".equals(key)) {
                if (converter.strictNamespace) {
                    percent = NumberParser.parseInt(parser.getAttributeValue(i), 100);
                } else {
                    // For docType 28 the per-mille endPos rule applies whatever the prefix; 90000
                    // still gives 90.0.
                    if (converter.docType == 28) {
                        // 按千分比解析 endPos
                        percent = NumberParser.parseInt(parser.getAttributeValue(i), 1000) / 1000.0f;
                    } else {
                        percent = NumberParser.parseInt(parser.getAttributeValue(i), 100000) / 1000.0f;
                    }
                }
			}
		}

		// 设置基本反射效果
		ShapeAttributes.setEdgeMode(attrs, 1);

		// As in the DOM path, only complements within 0..100 are stored.
		if (alpha >= 0 && alpha <= 100) {
			ShapeAttributes.setShadowBlur(attrs, alpha);
		}

		ShapeAttributes.setOpacityPercent(attrs, percent);

		ShapeAttributes.setCharSpacing(attrs, blur);

		ShapeAttributes.setTextSpacing(attrs, camera);
	}

	/* ===== 发光效果处理 ===== */

	private void applyGlow(Element glow, AttributeSet2 attrs, boolean isTextEffect) {
		// 获取发光半径
		float rad = NumberParser.parseInt(glow.attributeValue("rad"), 0) / 12700.0f;

		// 获取发光颜色
		ColorParser colorParser = converter.getModel();
		// rad was converted from EMUs to points (63500 gives 5.0); the glow color and alpha are
		// read right after this parse.
		colorParser.parseElement(glow, null, -1);
		Color color = colorParser.getColor();
		int alpha = colorParser.getAlpha();

		// 设置发光属性
		if (rad != 0) {
			ShapeAttributes.setBackgroundAlpha(attrs, 1); // 启用发光
		}

		ShapeAttributes.setGlowRadius(attrs, rad);
		ShapeAttributes.setBackgroundColor(attrs, color);

		// 文本效果透明度处理
		if (isTextEffect && alpha > 0 && !"1".equals(glow.attributeValue("isJalsaLio"))) {
			alpha = 100 - alpha;
		}

		ShapeAttributes.setBrightness(attrs, alpha);
	}

	/**
	 * rad and isJalsaLio are read while the parser is still on the glow start tag, before
	 * parseColor; the glow writes then follow the DOM path.
	 */
	private void applyGlowStreaming(XmlPullParser parser, AttributeSet2 attrs,
			Color theme, int themeIdx, boolean forceAlpha, boolean isTextEffect)
			throws Exception {
		// 获取发光半径
		float rad = NumberParser.parseInt(parser.getAttributeValueINS("rad"), 0) / 12700.0f;
		String isJalsaLio = parser.getAttributeValue("isJalsaLio");

		// 解析颜色
		ColorParser colorParser = converter.getModel();
		colorParser.parseColor(parser, theme, themeIdx, forceAlpha, false);

		Color color = colorParser.getColor();
		int colorIdx = colorParser.getSchemeIndex();
		ColorScheme colorTheme = colorParser.getLastEffect();
		int alpha = colorParser.getAlpha();

		// 设置发光属性
		if (rad != 0) {
			ShapeAttributes.setBackgroundAlpha(attrs, 1); // 启用发光
		}

		ShapeAttributes.setGlowRadius(attrs, rad);
		ShapeAttributes.setBackgroundColor(attrs, color);

		// 设置颜色索引
		if (colorIdx != -1) {
			StyleUtil.putAttrOnto(attrs, -614, colorIdx);
			if (colorTheme == null) {
				// no operation
			} else {
				int colorValue = converter.getSessionInfo().getModel()
						.register(colorTheme, 0x20000000 | 0x4A);
				StyleUtil.putAttrOnto(attrs, 200, colorValue);
			}
		}

		// 文本效果透明度处理
		if (isTextEffect && colorParser.hasAlpha()) {
			if (!"1".equals(isJalsaLio)) {
				alpha = 100 - alpha;
			}
		}

		ShapeAttributes.setBrightness(attrs, alpha);
	}

	/* ===== 轮廓/线条处理 ===== */

	private void applyOutline(Element ln, AttributeSet2 attrs, CellFormat model) {
		// 线宽处理
		String wStr = ln.attributeValue("w");
		// w is in EMUs; an unparseable value falls back to 9525, giving 0.75 pt, while an absent w
		// writes nothing.
		if (wStr != null) {
			float width = NumberParser.parseInt(wStr, 9525) / 12700.0f;
			LeaderResolver.writeFloatOrMinusOne(attrs, width);
		}

		// 复合类型
		String cmpd = ln.attributeValue("cmpd");
		if (cmpd != null) {
			// The compound type code from parseCompoundType is written as returned, without a -1
			// check.
			int compoundType = helper.parseCompoundType(cmpd);
			LeaderResolver.writeIntB(attrs, compoundType);
		}

		// 线条端点类型
		String cap = ln.attributeValue("cap");
		int endCap;
		// Unknown cap names map to -1 and are not written.
		if (cap != null && (endCap = parseCapType(cap)) != -1) {
			LeaderResolver.writeIntD(attrs, endCap);
		}

		// 处理线条属性子元素
		List lnChildren = ln.content();

		int childCount;
		if (lnChildren == null) {
			// 无子元素 → 无线条
			CellAttributes3.setIntValue526(attrs, 0); // 不绘制线条
		} else if ((childCount = lnChildren.size()) <= 0) {
			// 无子元素 → 无线条
			CellAttributes3.setIntValue526(attrs, 0); // 不绘制线条
		} else {
			// Each element child goes through applyLineProperty in document order, so later
			// children override earlier writes to the same slot.
			for (Object obj : lnChildren) {
				if (obj == null || !(obj instanceof Element)) {
					continue;
				}

				applyLineProperty((Element) obj, attrs, model);
			}
		}
	}

	/**
	 * Attributes are written as they are met; events are then consumed until the end tag whose
	 * name equals this start tag's, so the same method serves ln and textOutline.
	 */
	public void applyOutlineStreaming(XmlPullParser parser, AttributeSet2 attrs,
			CellFormat model, Color theme, int themeIdx, boolean forceAlpha)
			throws Exception {
		String wStr = null;

		// 解析属性
		int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; ++i) {
			String name = parser.getAttributeName(i);
			int colonPos = name.indexOf(":");
			String key = name.substring(colonPos + 1);

			if ("w".equals(key)) {
				wStr = parser.getAttributeValue(i);
				if (wStr != null) {
					LeaderResolver.writeFloatOrMinusOne(attrs,
							NumberParser.parseInt(wStr, 9525) / 12700.0f);
				}
			} else if ("cap".equals(key)) {
				String capStr = parser.getAttributeValue(i);
				// parseCapType is evaluated twice; unknown cap strings give -1 and write nothing.
				if (capStr != null && parseCapType(capStr) != -1) {
					LeaderResolver.writeIntD(attrs, parseCapType(capStr));
				}
			} else if ("cmpd".equals(key)) {
				String cmpdStr = parser.getAttributeValue(i);
				if (cmpdStr != null) {
					int compoundType = helper.parseCompoundType(cmpdStr);
					LeaderResolver.writeIntB(attrs, compoundType);
				}
			}
		}

		// 处理子元素
		boolean hasChild = false;

		// The name is captured before advancing, because after next() the parser reports the
		// current event's element.
		String lnName = parser.getNameINS();

		while (true) {
			if (parser.next() == XmlPullParser.END_TAG) {
				if (parser.equalsName(lnName)) {
					break;
				}
			}

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Any start tag inside, including nested color children, counts as a child and is
				// offered to applyLinePropertyStreaming.
				hasChild = true;
				applyLinePropertyStreaming(parser, attrs, model, theme, themeIdx, forceAlpha);
			}
		}

		// 无子元素处理
		if (!hasChild) {
			CellAttributes3.setIntValue526(attrs, 0);
		} else if (wStr == null) {
			if (CellAttributes3.getIntOrZero526(model, attrs, null) == 1
					|| CellAttributes3.getIntOrZero526(model, attrs, null) == 2) {
				LeaderResolver.writeFloatOrMinusOne(attrs, 0.75f);
			}
		}
	}

	/**
	 * Maps rnd to 1, sq to 0 and flat to 2; anything else, including null, gives -1.
	 */
	private int parseCapType(String capStr) {
		int endCap = -1;

		if ("rnd".equals(capStr)) {
			endCap = 1;
		} else if ("sq".equals(capStr)) {
			endCap = 0;
		} else if ("flat".equals(capStr)) {
			endCap = 2;
		}

		return endCap;
	}

	/**
	 * Every child reaches the writeIntE at the end: join elements write 0, 1 or 2 and all other
	 * children write the default 0, so the last child decides the stored join.
	 */
	private void applyLineProperty(Element lnProperty, AttributeSet2 attrs, CellFormat model) {
		int lineType = 0;

		String lnPropertyName = lnProperty.getName();

		// 虚线样式
		if ("prstDash".equals(lnPropertyName)) {
			LeaderResolver.writeIntC(attrs, helper.parseDashType(lnProperty));
		}
		// 实色填充
		else if ("solidFill".equals(lnPropertyName)) {
			ColorParser colorParser = converter.getModel();
			// With docType 29 and a schemeClr child, the scheme index goes under -612 and the
			// theme from parseEffect, registered through the model, under 201, instead of a
			// resolved color and alpha.
			Element shapeClrNode = (Element) ParseUtil.selectNode(lnProperty, "schemeClr");

			if (shapeClrNode != null && converter.docType == 29) {
				ColorScheme colorTheme = colorParser.parseEffect(shapeClrNode);

				// ==== 主题色处理 ====
				StyleUtil.putAttrOnto(attrs, -612, colorParser.getSchemeIndex());

				if (colorTheme == null) {
					// no operation
				} else {
					int colorValue = model.getModel()
							.register(colorTheme, 0x20000000 | 0x4A);
					StyleUtil.putAttrOnto(attrs, 201, colorValue);
				}
			} else {
				colorParser.parseElement(lnProperty, null, -1);
				Color color = colorParser.getColor();

				int alpha = colorParser.getAlpha();

				// docType 28 complements a nonzero alpha, 20 becoming 80; other types store it as
				// parsed, and writeFloatPerMille receives it even when zero.
				if (converter.docType == 28 && alpha != 0) {
					alpha = 100 - alpha;
				}

				CellAttributes3.setColor527(attrs, color);
				LeaderResolver.writeFloatPerMille(attrs, alpha);
			}

			// Any solidFill marks the line as solid (value 526 = 1), whichever color branch ran.
			CellAttributes3.setIntValue526(attrs, 1);
		}
		// 渐变填充
		else if ("gradFill".equals(lnPropertyName)) {
			// A line gradient is stored through LeaderResolver slots, and value 526 becomes 2.
			applyGradientFill(lnProperty, model, attrs, MODE_ALT);
		}
		// 无线条
		else if ("noFill".equals(lnPropertyName)) {
			// noFill sets value 526 to 0, the same marker used for a line with no children.
			CellAttributes3.setIntValue526(attrs, 0);
		}
		// 连接类型
		else if ("round".equals(lnPropertyName)) {
			lineType = 0;
		} else if ("bevel".equals(lnPropertyName)) {
			lineType = 1;
		} else if ("miter".equals(lnPropertyName)) {
			lineType = 2;
		}

		// 存储连接类型
		LeaderResolver.writeIntE(attrs, lineType);
	}

	/**
	 * Same dispatch as applyLineProperty. The scheme path also requires a real index, and the
	 * explicit color and alpha are written whenever present, so a docType 29 scheme color writes
	 * both.
	 */
	private void applyLinePropertyStreaming(XmlPullParser parser, AttributeSet2 attrs,
			CellFormat model, Color theme, int themeIdx, boolean forceAlpha)
			throws Exception {
		// 解析线条属性
		int connectType = 0;

		// 元素类型判断
		String propertyName = parser.getNameINS();

		// 虚线样式
		if ("prstDash".equals(propertyName)) {
			LeaderResolver.writeIntC(attrs, helper.parseDashType(parser));
		}
		// 实色填充
		else if ("solidFill".equals(propertyName)) {
			ColorParser colorParser = converter.getModel();
			colorParser.parseColor(parser, theme, themeIdx, forceAlpha, false);

			Color color = colorParser.getColor();
			int colorIdx = colorParser.getSchemeIndex();
			ColorScheme colorTheme = colorParser.getLastEffect();
			int alpha = colorParser.getAlpha();

			// docType 28 complements when alpha markup was present, 20 becoming 80; only a
			// positive result is written.
			int bright = alpha;
			if (converter.docType == 28 && colorParser.hasAlpha()) {
				bright = 100 - alpha;
			}

			// 主题色处理
			if (colorIdx != -1 && converter.docType == 29) {
				StyleUtil.putAttrOnto(attrs, -612, colorIdx);
				if (colorTheme == null) {
					// no operation
				} else {
					int colorValue = model.getModel()
							.register(colorTheme, 0x20000000 | 0x4A);
					StyleUtil.putAttrOnto(attrs, 201, colorValue);
				}
			}

			if (color != null) {
				CellAttributes3.setColor527(attrs, color);
			}

			if (bright > 0) {
				LeaderResolver.writeFloatPerMille(attrs, bright);
			}

			CellAttributes3.setIntValue526(attrs, 1);
		}
		// 渐变填充
		else if ("gradFill".equals(propertyName)) {
			applyGradientFillStreaming(parser, model, attrs, theme, themeIdx, forceAlpha, MODE_ALT);
		}
		// 无线条
		else if ("noFill".equals(propertyName)) {
			CellAttributes3.setIntValue526(attrs, 0);
		}
		// 连接类型
		else if ("round".equals(propertyName)) {
			connectType = 0;
		} else if ("bevel".equals(propertyName)) {
			connectType = 1;
		} else if ("miter".equals(propertyName)) {
			connectType = 2;
		}

		// 存储连接类型
		LeaderResolver.writeIntE(attrs, connectType);
	}

	/* ===== 渐变填充处理 ===== */

	private void applyGradientFill(Element gradFill, CellFormat model, AttributeSet2 attrs,
			int mode) {
		// 初始化变量
		int gradType = 0; // 0=线性, 1=圆形, 2=矩形, 3=形状
		float direction = -1; // 渐变方向角度 (度)
		int dirIndex = -1; // 方向枚举值
		Color[] colors = null; // 颜色数组
		int[] stopPositions = null; // 停止位置数组 (0-100000)
		float[] toAlpha = null; // 透明度数组
		float[] bright = null; // 亮度数组

		// 获取核心元素
		Element linear = gradFill.element("lin");
		Element path = gradFill.element("path");
		Element tileRect = gradFill.element("tileRect");
		Element stopList = gradFill.element("gsLst");

		// === 线性渐变处理 ===
		if (linear != null) {
			// 解析角度
			float angle = NumberParser.parseInt(linear.attributeValue("ang"), -1) / 60000.0f; // 角度值转换: 60000等于1度
			// ang is in 60000ths of a degree, so 5400000 gives 90.0; a missing ang gives -1/60000,
			// which is negative, so no angle is stored.
			if (angle >= 0) {
				if (mode == MODE_NORMAL) {
					CellAttributes3.setScaledFloat(attrs, angle);
				} else if (mode == MODE_ALT) {
					LeaderResolver.writeFloatValue(attrs, angle);
				}
			}

			// The int cast truncates toward zero, so 45.9 passes 45 and a missing angle passes 0
			// to angleToDirection.
			dirIndex = helper.angleToDirection((int) angle);
			if (dirIndex != -1) {
				if (mode == MODE_NORMAL) {
					CellAttributes3.setIntValue(attrs, dirIndex);
				} else if (mode == MODE_ALT) {
					LeaderResolver.writeOptionalInt(attrs, dirIndex);
				}
			}
		}

		// 初始化数组
		IntList posList = new IntList(); // 位置列表 (0-100000)
		ArrayList colorList = new ArrayList(); // 颜色列表
		IntList toAlphaList = new IntList(); // 透明度列表
		IntList brightList = new IntList(); // 亮度列表

		// === 处理渐变停止点列表 ===
		if (stopList != null) {
			// loadGradientStops fills the four lists in parallel from gsLst through the shared
			// ColorParser.
			helper.loadGradientStops(stopList, converter.getModel(),
					posList, colorList,
					toAlphaList, brightList);
		}

		// 转换数组格式
		if (posList.size() > 0) {
			stopPositions = posList.toArray();
		}

		if (colorList.size() > 0) {
			colors = (Color[]) colorList.toArray(new Color[colorList.size()]);
		}

		if (toAlphaList.size() > 0) {
			toAlpha = new float[toAlphaList.size()];
			for (int i = 0; i < toAlphaList.size(); i++) {
				// docType 28 complements each positive stop alpha, 30 becoming 70; zeros stay
				// zero.
				toAlpha[i] = toAlphaList.get(i);
				// 文档类型 28 时反转数值: 100 - 原始值
				if (toAlpha[i] > 0 && converter.docType == 28) {
					toAlpha[i] = 100 - toAlpha[i];
				}
			}
		}

		if (brightList.size() > 0) {
			bright = new float[brightList.size()];
			for (int i = 0; i < brightList.size(); i++) {
				bright[i] = brightList.get(i);
			}
		}

		// === 应用渐变属性 ===
		if (stopPositions != null && colors != null) {
			// 转换位置值 (100000 → 0-100)
			float[] normalizedPos = new float[stopPositions.length];
			// Stop positions are in 1/1000 percent: 25000 becomes 25, and 33333 rounds to 33.
			for (int i = 0; i < stopPositions.length; i++) {
				normalizedPos[i] = Math.round(stopPositions[i] / 1000.0f);
			}

			// 转换为 RGB 值
			int[] colorValues = new int[colors.length];
			for (int i = 0; i < colors.length; i++) {
				// Colors are stored as packed ARGB ints from getRGB.
				colorValues[i] = colors[i].getRGB();
			}

			// 存储渐变数组
			if (mode == MODE_NORMAL) {
				// Arrays are written only when both positions and colors exist; the DOM path
				// passes no scheme indexes, themes or stops to setGradientArrays, and positions,
				// alphas and brightness go to their own arrays.
				CellAttributes3.setGradientArrays(model, attrs, colorValues, null, null, null);
				CellAttributes3.setFloatArray174(model, attrs, toAlpha);
				CellAttributes3.setFloatArray176(model, attrs, normalizedPos);
				CellAttributes3.setFloatArray175(model, attrs, bright);
			} else if (mode == MODE_ALT) {
				LeaderResolver.writeColorsAndStops(model, attrs, colorValues, null, null, null);
				LeaderResolver.writeFloatArrayC(model, attrs, toAlpha);
				LeaderResolver.writeFloatArrayA(model, attrs, normalizedPos);
				LeaderResolver.writeFloatArrayB(model, attrs, bright);
			}
		}

		// === 路径渐变处理 ===
		if (path != null) {
			// The path attribute picks the gradient shape: circle 1, rect 2, shape 3; any other or
			// missing value keeps 0 (linear).
			String type = path.attributeValue("path");

			// 获取填充矩形参数
			int left = 0, top = 0, right = 0, bottom = 0;
			Element fillRect = path.element("fillToRect");
			if (fillRect != null) {
				// Strict percentages are read with parseLeadingInt and multiplied by 1000, so
				// l="50" gives 50000, the same unit as non-strict values.
				if (converter.strictNamespace) {
					int scale = 1000; // 百分比换算为 1/1000 百分比
					left = ParseUtil.parseLeadingInt(fillRect.attributeValue("l"), left) * scale;
					top = ParseUtil.parseLeadingInt(fillRect.attributeValue("t"), top) * scale;
					right = ParseUtil.parseLeadingInt(fillRect.attributeValue("r"), right) * scale;
					bottom = ParseUtil.parseLeadingInt(fillRect.attributeValue("b"), bottom) * scale;
				} else {
					left = NumberParser.parseInt(fillRect.attributeValue("l"), left);
					top = NumberParser.parseInt(fillRect.attributeValue("t"), top);
					right = NumberParser.parseInt(fillRect.attributeValue("r"), right);
					bottom = NumberParser.parseInt(fillRect.attributeValue("b"), bottom);
				}
			}

			// 确定渐变类型
			if ("circle".equals(type)) {
				gradType = 1;
			} else if ("rect".equals(type)) {
				gradType = 2;
			} else if ("shape".equals(type)) {
				gradType = 3;
			}

			// tileRect 覆盖矩形参数
			if (tileRect != null) {
				// tileRect is read after fillToRect and uses the current edges as defaults, so its
				// attributes override while missing ones keep the fillToRect values.
				if (converter.strictNamespace) {
					int scale = 1000;
					left = ParseUtil.parseLeadingInt(tileRect.attributeValue("l"), left) * scale;
					top = ParseUtil.parseLeadingInt(tileRect.attributeValue("t"), top) * scale;
					right = ParseUtil.parseLeadingInt(tileRect.attributeValue("r"), right) * scale;
					bottom = ParseUtil.parseLeadingInt(tileRect.attributeValue("b"), bottom) * scale;
				} else {
					left = NumberParser.parseInt(tileRect.attributeValue("l"), left);
					top = NumberParser.parseInt(tileRect.attributeValue("t"), top);
					right = NumberParser.parseInt(tileRect.attributeValue("r"), right);
					bottom = NumberParser.parseInt(tileRect.attributeValue("b"), bottom);
				}
			}
			// Circle and rect gradients classify the four edges into a preset direction, falling
			// back to 4 when none matches; shape gradients keep any index found from lin.
			if (gradType == 1 || gradType == 2) {
				dirIndex = helper.classifyRectPreset(left, top, right, bottom);

				if (dirIndex == -1) {
					dirIndex = 4;
				}
			}

			if (dirIndex != -1) {
				if (mode == MODE_NORMAL) {
					CellAttributes3.setIntValue(attrs, dirIndex);
				} else if (mode == MODE_ALT) {
					LeaderResolver.writeOptionalInt(attrs, dirIndex);
				}
			}
		}

		// 设置渐变类型
		if (mode == MODE_NORMAL) {
			// Fill index 2 and the gradient type are written even when no stops were found.
			CellAttributes3.setFillIndex(attrs, 2);
			CellAttributes3.setLineStyle(attrs, gradType);
		} else if (mode == MODE_ALT) {
			CellAttributes3.setIntValue526(attrs, 2); // 渐变填充标记
			LeaderResolver.writeIntA(attrs, gradType);
		}
	}

	/**
	 * Consumes events to the gradFill end tag, handling gsLst, lin, path, fillToRect and tileRect
	 * as they arrive, then converts and stores as applyGradientFill does. It also collects a
	 * scheme index and theme per stop and passes the normalized positions to the color-array
	 * writer.
	 */
	private void applyGradientFillStreaming(XmlPullParser parser, CellFormat model,
			AttributeSet2 attrs, Color theme,
			int themeIdx, boolean forceAlpha, int mode) throws Exception {

		// 初始化
		int gradType = 0;
		float direction = -1;
		int dirIndex = -1;

		Color[] colors = null;
		int[] stopPositions = null;
		int[] themeIndexes = null;
		ColorScheme[] themeColors = null;
		float[] toAlpha = null;
		float[] bright = null;

		// Edges shared by fillToRect and tileRect; whichever element comes later overrides the
		// attributes it carries.
		int l = 0, t = 0, r = 0, b = 0;
		// hasPath gates the direction classification after the loop, since the path type is known
		// only once its start tag has been seen.
		boolean hasPath = false;

		// 颜色解析结果容器
		IntList posList = new IntList();
		ArrayList colorList = new ArrayList();
		IntList schemeList = new IntList();
		ArrayList themeColorList = new ArrayList();
		IntList toAlphaList = new IntList();
		IntList brightList = new IntList();

		// 主解析循环
		while (true) {
			if (parser.next() == XmlPullParser.END_TAG
					&& parser.equalsName("gradFill")) {
				break;
			}

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			// 渐变停止点列表
			if (parser.equalsName("gsLst")) {
				// loadGradientStops reads the whole gsLst from the parser, filling six parallel
				// lists.
				helper.loadGradientStops(parser, converter.getModel(),
						posList, colorList,
						schemeList, themeColorList, toAlphaList, brightList,
						theme, themeIdx, forceAlpha);

			}
			// 线性渐变
			else if (parser.equalsName("lin")) {
				// Same angle rule as the DOM path: 5400000 gives 90.0, a missing ang stores
				// nothing, and the cast passes 0.
				float angle = NumberParser.parseInt(parser.getAttributeValueINS("ang"), -1) / 60000.0f;

				if (angle >= 0) {
					if (mode == MODE_NORMAL) {
						CellAttributes3.setScaledFloat(attrs, angle);
					} else if (mode == MODE_ALT) {
						LeaderResolver.writeFloatValue(attrs, angle);
					}
				}

				dirIndex = helper.angleToDirection((int) angle);
				if (dirIndex != -1) {
					if (mode == MODE_NORMAL) {
						CellAttributes3.setIntValue(attrs, dirIndex);
					} else if (mode == MODE_ALT) {
						LeaderResolver.writeOptionalInt(attrs, dirIndex);
					}
				}

			}
			// 路径渐变
			else if (parser.equalsName("path")) {
				hasPath = true;

				String type = parser.getAttributeValueINS("path");
				if ("circle".equals(type)) {
					gradType = 1;
				} else if ("rect".equals(type)) {
					gradType = 2;
				} else if ("shape".equals(type)) {
					gradType = 3;
				}

				// The path element's own children, such as fillToRect, arrive as later events of
				// this loop.
				continue;
			}
			// 填充矩形区域
			else if (parser.equalsName("fillToRect") || parser.equalsName("tileRect")) {
				// Edge attributes are matched by prefix-stripped name; non-strict values are
				// already in 1/1000 percent.
				int attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; ++i) {
					String name = parser.getAttributeName(i);

					int index = name.indexOf(":");
					name = name.substring(index + 1);

					if ("l".equals(name)) {
						l = NumberParser.parseInt(parser.getAttributeValue(i), l);
					}

					if ("t".equals(name)) {
						t = NumberParser.parseInt(parser.getAttributeValue(i), t);
					}

					if ("r".equals(name)) {
						r = NumberParser.parseInt(parser.getAttributeValue(i), r);
					}

					if ("b".equals(name)) {
						b = NumberParser.parseInt(parser.getAttributeValue(i), b);
					}
				}

				// 百分比换算为 1/1000 百分比
				if (converter.strictNamespace) {
					// Strict values are multiplied by 1000 after the rect element is read, for
					// example 50 to 50000.
					l = 1000 * l;
					r = 1000 * r;
					t = 1000 * t;
					b = 1000 * b;
				}
			}

		}// while

		// === 数据转换阶段 ===
		if (posList.size() > 0) {
			stopPositions = new int[posList.size()];
			stopPositions = posList.toArray();
		}

		if (colorList.size() > 0) {
			colors = (Color[]) colorList.toArray(new Color[colorList.size()]);
		}

		if (schemeList.size() > 0) {
			themeIndexes = new int[schemeList.size()];
			themeIndexes = schemeList.toArray();
		}

		if (themeColorList.size() > 0) {
			themeColors = (ColorScheme[]) themeColorList
					.toArray(new ColorScheme[themeColorList.size()]);
		}

		if (toAlphaList.size() > 0) {
			toAlpha = new float[toAlphaList.size()];
			for (int i = 0; i < toAlphaList.size(); i++) {
				toAlpha[i] = toAlphaList.get(i);
				if (toAlpha[i] > 0 && converter.docType == 28) {
					toAlpha[i] = 100 - toAlpha[i];
				}
			}
		}

		if (brightList.size() > 0) {
			bright = new float[brightList.size()];
			for (int i = 0; i < brightList.size(); i++) {
				bright[i] = brightList.get(i);
			}
		}

		// === 应用渐变属性 ===
		if (stopPositions != null && colors != null) {
			// 位置标准化
			float[] normPos = new float[stopPositions.length];
			for (int i = 0; i < stopPositions.length; i++) {
				normPos[i] = Math.round(stopPositions[i] / 1000.0f);
			}

			// 颜色序列化
			int[] colorArgb = new int[colors.length];
			for (int i = 0; i < colors.length; i++) {
				// A null color leaves 0 in its slot instead of calling getRGB.
				if (colors[i] != null) {
					colorArgb[i] = colors[i].getRGB();
				}
			}

			// 存储渐变数据
			if (mode == MODE_NORMAL) {
				CellAttributes3.setGradientArrays(model, attrs, colorArgb, themeIndexes, themeColors, normPos);
				CellAttributes3.setFloatArray174(model, attrs, toAlpha);
				CellAttributes3.setFloatArray176(model, attrs, normPos);
				CellAttributes3.setFloatArray175(model, attrs, bright);
			} else if (mode == MODE_ALT) {
				LeaderResolver.writeColorsAndStops(model, attrs, colorArgb, themeIndexes, themeColors, normPos);
				LeaderResolver.writeFloatArrayC(model, attrs, toAlpha);
				LeaderResolver.writeFloatArrayA(model, attrs, normPos);
				LeaderResolver.writeFloatArrayB(model, attrs, bright);
			}
		}

		// Classification uses the edges as they stand after the loop, so the later of fillToRect
		// and tileRect wins.
		if (hasPath) {
			if (gradType == 1 || gradType == 2) {
				dirIndex = helper.classifyRectPreset(l, t, r, b);

				if (dirIndex == -1) {
					dirIndex = 4;
				}
			}

			if (dirIndex != -1) {
				if (mode == MODE_NORMAL) {
					CellAttributes3.setIntValue(attrs, dirIndex);
				} else if (mode == MODE_ALT) {
					LeaderResolver.writeOptionalInt(attrs, dirIndex);
				}
			}
		}

		// 设置渐变类型
		if (mode == MODE_NORMAL) {
			CellAttributes3.setFillIndex(attrs, 2);
			CellAttributes3.setLineStyle(attrs, gradType);
		} else if (mode == MODE_ALT) {
			CellAttributes3.setIntValue526(attrs, 2); // 渐变填充标记
			LeaderResolver.writeIntA(attrs, gradType);
		}
	}

	/* ===== 图片填充处理 ===== */

	private void applyBlipFill(Element blipFill, CellFormat model, AttributeSet2 attrs,
			Relationships rels) {
		int fillMode = 0; // 填充模式 (0=拉伸, 1=平铺)

		// The first tile, stretch and blip children drive the picture fill.
		Element tileMode = blipFill.element("tile");
		Element stretchMode = blipFill.element("stretch");
		Element blipElement = blipFill.element("blip");

		// 处理平铺模式
		if (tileMode != null) {
			fillMode = 1;

			// 提取平铺参数
			float tx = ParseUtil.toFloat(tileMode.attributeValue("tx"), -1); // X偏移

			float ty = ParseUtil.toFloat(tileMode.attributeValue("ty"), -1); // Y偏移

			// 缩放参数处理
			String sxStr = tileMode.attributeValue("sx");
			float sx;
			// Strict sx ends in a percent sign, which is cut off before parsing, and the result is
			// times 1000: "50%" gives 50000, the same scale as a non-strict "50000";
			// applyTileParams then divides by 1000 to 50.0.
			if (converter.strictNamespace) {
				sx = ParseUtil.toFloat(sxStr.substring(0, sxStr.length() - 1), -1)
						* 1000;
			} else {
				sx = ParseUtil.toFloat(sxStr, -1);
			}

			String syStr = tileMode.attributeValue("sy");
			float sy;
			if (converter.strictNamespace) {
				sy = ParseUtil.toFloat(syStr.substring(0, syStr.length() - 1), -1)
						* 1000;
			} else {
				sy = ParseUtil.toFloat(syStr, -1);
			}

			String flip = tileMode.attributeValue("flip"); // 翻转方式

			String align = tileMode.attributeValue("algn"); // 对齐方式

			// 应用平铺参数
			applyTileParams(attrs, tx, ty, sx, sy, flip);

			// 设置对齐方式
			if (align != null && helper.parseRectAlignment(align) != -1) {
				// The alignment is stored only when parseRectAlignment recognises it (not -1).
				CellAttributes3.setIntValue550(attrs, helper.parseRectAlignment(align));
			}
		}

		// 拉伸模式覆盖平铺模式
		if (stretchMode != null) {
			// A stretch element wins over tile whatever their order; tile parameters already
			// written remain in attrs.
			fillMode = 0;
		}

		// blipType stays 0 and is passed to resolveRelativePath as the file type.
		int blipType = 0;

		String target = null;

		// 处理图片元素
		if (blipElement != null) {
			// 透明度处理
			CellAttributes3.setIntValue553(attrs, helper.getAlphaModFix(blipElement));

			// 获取图片关系ID
			String fileType = blipElement.attributeValue("embed");
			// The embed relationship id is resolved against rels to a target path; without an id
			// or rels no picture is applied, though the alpha modifier was already written.
			if (fileType != null && rels != null) {
				target = converter.resolveRelativePath(rels, fileType, null, blipType);
			}
		}

		// 应用图片填充
		if (target != null) {
			// 设置图片类型
			if (fillMode == 0) {
				CellAttributes3.setIntValue552(attrs, 3);
			} else {
				CellAttributes3.setIntValue552(attrs, 1);
			}

			CellAttributes3.setStringValue(model, attrs, target);

			CellAttributes3.setFillIndex(attrs, 3);
		}
	}

	/**
	 * Consumes events to the blipFill end tag. A blip without embed falls back to link, and tile
	 * and stretch each set the mode as they appear, so the later one wins.
	 */
	private void applyBlipFillStreaming(XmlPullParser parser, CellFormat model, AttributeSet2 attrs,
			Relationships rels) throws Exception {
		int tileFlag = 0;
		int fileType = 0;
		String target = null;

		while (true) {
			if (parser.next() == XmlPullParser.END_TAG
					&& parser.equalsName("blipFill")) {
				break;
			}

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (parser.equalsName("blip")) {
				// 资源ID处理
				String fileName = parser.getAttributeValueINS("embed");
				if (fileName == null) {
					fileName = parser.getAttributeValueINS("link");
				}

				if (fileName != null && rels != null) {
					target = converter.resolveRelativePath(rels, fileName, null, fileType);
				}

				// 透明度提取
				CellAttributes3.setIntValue553(attrs, helper.getAlphaModFix(parser));
			} else if (parser.equalsName("tile")) {
				// 平铺参数
				tileFlag = 1;

				float tx = -1;
				float ty = -1;
				float sx = -1;
				float sy = -1;
				String flip = null;
				String align = null;

				// 属性解析
				int attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; ++i) {
					String name = parser.getAttributeName(i);

					// Tile attribute names are compared as given, without dropping a prefix.
					if ("tx".equals(name)) {
						tx = NumberParser.parseFloat(parser.getAttributeValue(i), -1.0f);
					} else if ("ty".equals(name)) {
						ty = NumberParser.parseFloat(parser.getAttributeValue(i), -1.0f);
					} else if ("sx".equals(name)) {
						String str = parser.getAttributeValue(i);
						if (converter.strictNamespace) {
							sx = ParseUtil.toFloat(str.substring(0, str.length() - 1), -1)
									* 1000;
						} else {
							sx = ParseUtil.toFloat(str, -1);
						}
					} else if ("sy".equals(name)) {
						String str = parser.getAttributeValue(i);
						if (converter.strictNamespace) {
							sy = ParseUtil.toFloat(str.substring(0, str.length() - 1), -1)
									* 1000;
						} else {
							sy = ParseUtil.toFloat(str, -1);
						}
					} else if ("flip".equals(name)) {
						flip = parser.getAttributeValue(i);
					} else if ("algn".equals(name)) {
						align = parser.getAttributeValue(i);
					}
				}

				// 应用平铺参数
				applyTileParams(attrs, tx, ty, sx, sy, flip);

				if (align != null && helper.parseRectAlignment(align) != -1) {
					CellAttributes3.setIntValue550(attrs, helper.parseRectAlignment(align));
				}
			} else if (parser.equalsName("stretch")) {
				tileFlag = 0;
			}
		}

		if (target != null) {
			if (tileFlag == 0) {
				CellAttributes3.setIntValue552(attrs, 3);
			} else {
				CellAttributes3.setIntValue552(attrs, 1);
			}

			CellAttributes3.setStringValue(model, attrs, target);
			CellAttributes3.setFillIndex(attrs, 3);
		}
	}

	/**
	 * -1 marks a missing value. tx and ty are EMUs turned into points (127000 gives 10.0); sx and
	 * sy are 1/1000 percent turned into percent (50000 gives 50.0). flip maps none 0, x 1, y 2, xy
	 * 3, and other strings are not written.
	 */
	private void applyTileParams(AttributeSet2 attrs, float tx, float ty, float sx,
			float sy, String flip) {
		// 偏移参数
		if (tx != -1) {
			CellAttributes3.setFloat546(attrs, tx / 12700.0f);
		}

		if (ty != -1) {
			CellAttributes3.setFloat547(attrs, ty / 12700.0f);
		}

		// 缩放参数
		if (sx != -1) {
			CellAttributes3.setFloat548(attrs, sx / 1000.0f);
		}

		if (sy != -1) {
			CellAttributes3.setFloat549(attrs, sy / 1000.0f);
		}

		// 翻转模式
		if (flip != null) {
			int flipMode = -1;

			if ("none".equals(flip)) {
				flipMode = 0;
			} else if ("x".equals(flip)) {
				flipMode = 1;
			} else if ("y".equals(flip)) {
				flipMode = 2;
			} else if ("xy".equals(flip)) {
				flipMode = 3;
			}

			if (flipMode != -1) {
				CellAttributes3.setIntValue551(attrs, flipMode);
			}
		}
	}

	/* ===== 图案填充处理 ===== */

	private void applyPatternFill(Element pattFill, AttributeSet2 attrs) {
		Color backColor = null;
		Color foreColor = null;

		// 获取图案类型
		String prst = pattFill.attributeValue("prst");

		// 获取前景色
		Element fgClr = pattFill.element("fgClr");
		// fgClr's color is read back right after its own parse, before bgClr reuses the same
		// ColorParser.
		ColorParser colorParser = converter.getModel();
		if (fgClr != null) {
			colorParser.parseElement(fgClr, null, -1);
			foreColor = colorParser.getColor();
		}

		// 获取背景色
		Element bgClr = pattFill.element("bgClr");
		if (bgClr != null) {
			colorParser.parseElement(bgClr, null, -1);
			backColor = colorParser.getColor();
		}

		// 设置图案属性
		int pattType = DrawingUtils.parsePatternType(prst);

		// Unrecognised presets (negative type) are not stored, but fill index 4 is set in every
		// case.
		if (pattType > -1) {
			CellAttributes3.setIntValue559(attrs, pattType);
		}

		if (foreColor != null) {
			CellAttributes3.setColor557(attrs, foreColor);
		}

		if (backColor != null) {
			CellAttributes3.setColor555(attrs, backColor);
		}

		CellAttributes3.setFillIndex(attrs, 4);
	}

	/**
	 * The pattern type comes from the start tag's prst before advancing; events are then consumed
	 * to the pattFill end tag, and each color is written as soon as its element is parsed.
	 */
	private void applyPatternFillStreaming(XmlPullParser parser, AttributeSet2 attrs,
			Color theme, int themeIdx, boolean forceAlpha) throws Exception {
		Color backColor = null;
		Color foreColor = null;
		int bgIdx = -1;
		int fgIdx = -1;
		ColorScheme bgTheme = null;
		ColorScheme fgTheme = null;

		// 获取图案类型
		String prst = parser.getAttributeValue("prst");

		int pattType = DrawingUtils.parsePatternType(prst);

		if (pattType > -1) {
			CellAttributes3.setIntValue559(attrs, pattType);
		}

		ColorParser colorParser = converter.getModel();

		// 解析前景色和背景色
		while (true) {
			if (parser.next() == XmlPullParser.END_TAG
					&& parser.equalsName("pattFill")) {
				break;
			}

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			// 前景色处理
			if (parser.equalsName("fgClr")) {
				colorParser.parseColor(parser, theme, themeIdx, forceAlpha, false);
				foreColor = colorParser.getColor();
				fgIdx = colorParser.getSchemeIndex();
				fgTheme = colorParser.getLastEffect();

				CellAttributes3.setColor557(attrs, foreColor);

				if (fgIdx != -1) {
					// Foreground scheme index goes under -558 and its registered theme under 197.
					StyleUtil.putAttrOnto(attrs, -558, fgIdx);
					if (fgTheme == null) {
						// no operation
					} else {
						int colorValue = converter.getSessionInfo().getModel()
								.register(fgTheme, 0x20000000 | 0x4A);
						StyleUtil.putAttrOnto(attrs, 197, colorValue);
					}
				}
			}
			// 背景色处理
			else if (parser.equalsName("bgClr")) {
				colorParser.parseColor(parser, theme, themeIdx, forceAlpha, false);
				backColor = colorParser.getColor();
				bgIdx = colorParser.getSchemeIndex();
				bgTheme = colorParser.getLastEffect();

				CellAttributes3.setColor555(attrs, backColor);

				if (bgIdx != -1) {
					// Background scheme index goes under -556 and its registered theme under 198.
					StyleUtil.putAttrOnto(attrs, -556, bgIdx);
					if (bgTheme == null) {
						// no operation
					} else {
						int colorValue = converter.getSessionInfo().getModel()
								.register(bgTheme, 0x20000000 | 0x4A);
						StyleUtil.putAttrOnto(attrs, 198, colorValue);
					}
				}
			}
		}

		// 设置图案属性
		CellAttributes3.setFillIndex(attrs, 4);
	}

	/* ===== 3D 效果处理 ===== */

	public void applyBodyShape3d(Element bodyPr, AttributeSet2 attrs, CellFormat model) {
		// 基础校验
		if (bodyPr == null || !"bodyPr".equals(bodyPr.getName())) {
			return;
		}

		// Depth is taken from contourW, in points, only when extrusionH is present and parses to
		// something other than -1.
		Element sp3d = bodyPr.element("sp3d");
		float extrusionDepth = 0;
		Color contourColor = null;

		// 解析3D效果
		if (sp3d != null) {
			int extrusionH = NumberParser.parseInt(sp3d.attributeValue("extrusionH"), -1);
			if (extrusionH != -1) {
				extrusionDepth = NumberParser.parseInt(sp3d.attributeValue("contourW"), 0) / 12700.0f;
			}

			Element contourClr = sp3d.element("contourClr");
			if (contourClr != null) {
				// The contour color is parsed without an inherited theme or index.
				converter.getModel().parseElement(contourClr, null, -1);
				contourColor = converter.getModel().getColor();
			}
		}

		// 应用3D效果
		if (extrusionDepth > 0) {
			// A positive depth is stored; with no sp3d at all a previously stored positive value
			// is reset to -1, and an sp3d with zero depth leaves it unchanged.
			CellAttributes3.setFloat525(attrs, extrusionDepth);
		} else if (sp3d == null && CellAttributes3.getFloat525(model, null, attrs) > 0) {
			CellAttributes3.setFloat525(attrs, -1);
		}

		if (contourColor != null) {
			CellAttributes3.setColor524(attrs, contourColor);
		}
	}

	/**
	 * The parser must be on the sp3d start tag; attributes are read first, then events are
	 * consumed to the sp3d end tag.
	 */
	public void applyShape3dStreaming(XmlPullParser parser, AttributeSet2 attrs,
			CellFormat model) throws Exception {
		// 基础校验
		if (parser == null) return;

		// 解析参数
		float extrusionDepth = 0;
		int extrusionH = NumberParser.parseInt(parser.getAttributeValueINS("extrusionH"), -1);
		if (extrusionH != -1) {
			extrusionDepth = NumberParser.parseInt(parser.getAttributeValueINS("contourW"), 0) / 12700.0f;
		}

		Color contourColor = null;
		boolean hasNode = false;
		ColorParser colorParser = converter.getModel();

		// 解析子节点
		while (true) {
			if (parser.next() == XmlPullParser.END_TAG
					&& parser.equalsName("sp3d")) {
				break;
			}

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			// Any child start tag counts as a node, not only contourClr.
			hasNode = true;

			if (parser.equalsName("contourClr")) {
				colorParser.parseColor(parser, null, -1, false, false);
				contourColor = colorParser.getColor();
			}
		}

		// 应用3D效果
		if (extrusionDepth > 0) {
			CellAttributes3.setFloat525(attrs, extrusionDepth);
		} else if (!hasNode && CellAttributes3.getFloat525(model, null, attrs) > 0) {
			CellAttributes3.setFloat525(attrs, -1);
		}

		if (contourColor != null) {
			CellAttributes3.setColor524(attrs, contourColor);
		}
	}

	/**
	 * props3d must be non-null; other element names are ignored. Only a positive contour width and
	 * a non-null color are written, and nothing is reset.
	 */
	public void applyProps3d(Element props3d, AttributeSet2 attrs, CellFormat format) {
		if ("props3d".equals(props3d.getName())) {
			// contourW goes from EMUs to points: 12700 gives 1.0.
			float contourWidth = NumberParser.parseInt(props3d.attributeValue("contourW"), 0) / 12700.0f;
			Element contourColorElem = props3d.element("contourClr");
			Color contourColor = null;
			if (contourColorElem != null) {
				converter.getModel().parseElement(contourColorElem, null, -1);
				contourColor = converter.getModel().getColor();
			}

			if (contourWidth > 0) {
				CellAttributes3.setFloat525(attrs, contourWidth);
			}

			if (contourColor != null) {
				CellAttributes3.setColor524(attrs, contourColor);
			}
		}
	}

	/**
	 * The parser must be on the props3d start tag; contourW is read before events are consumed to
	 * the props3d end tag.
	 */
	public void applyProps3dStreaming(XmlPullParser parser, AttributeSet2 attrs,
			CellFormat format) throws Exception {
		// 基础校验
		if (parser == null) return;

		// 解析参数
		float contourWidth = NumberParser.parseInt(parser.getAttributeValueINS("contourW"), 0) / 12700.0f;
		Color contourColor = null;
		ColorParser colorParser = converter.getModel();

		// 解析子节点
		while (true) {
			if (parser.next() == XmlPullParser.END_TAG
					&& parser.equalsName("props3d")) {
				break;
			}

			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (parser.equalsName("contourClr")) {
				colorParser.parseColor(parser, null, -1, false, false);
				contourColor = colorParser.getColor();
			}
		}

		// 应用3D效果
		if (contourWidth > 0) {
			CellAttributes3.setFloat525(attrs, contourWidth);
		}

		if (contourColor != null) {
			CellAttributes3.setColor524(attrs, contourColor);
		}
	}

	/* ===== 资源释放 ===== */
	public void release() {
		// After release, calls that use converter or helper throw NullPointerException, so release
		// must be the last call on this parser.
		this.converter = null;
		this.helper = null;
	}
}
