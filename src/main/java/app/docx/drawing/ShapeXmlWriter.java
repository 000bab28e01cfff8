/*
 * Turns a solid object's fill, line, effect and line-join attributes into drawing XML elements,
 * reading every value from a shared attribute table by row and lib. The public entry points
 * (writeFillOrLine, writeFillAttr, writeEffects, writeLineJoin) first store the object's table in
 * shareAttLib, and the private helpers read that field, so helpers only see correct data after an
 * entry point has set it. Element creation is delegated to the ElementBuilder, while ShapeXmlCodec
 * turns preset numbers into gradient rectangles and alignment strings. release() drops all
 * references and closes the builder, after which the instance cannot be used.
 */
package app.docx.drawing;

import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.listformat.ShapeBorderAttributes;
import app.drawing.reader.PictureWriter;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.chart.style.ColorPalette;
import app.office.ooxml.core.TableStyleContext;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.TemplateHelper;

import java.awt.Color;

import org.milato.Element;
import org.milato.QName;

public class ShapeXmlWriter {
	/**
	 * Maps preset numbers to gradient fill rectangles and alignment names; consulted by
	 * writeFillDetail, writeImageFill and writeShadow.
	 */
	private ShapeXmlCodec presetTable;
	private ElementBuilder xmlWriter;
	/**
	 * Table last stored by an entry point; writeReflection and writeShadow are public but read it
	 * without setting it, so callers must set it first.
	 */
	public AttrTable shareAttLib;
	private DocumentContext context;

	public ShapeXmlWriter(DocumentContext ctx) {
		context = ctx;
		presetTable = new ShapeXmlCodec();
		xmlWriter = new ElementBuilder(ctx);
	}

	/**
	 * Mode 0 writes the fill, mode 1 writes the line colour as a solid fill, and any other mode
	 * writes nothing and returns false.
	 */
	public boolean writeFillOrLine(ISolidObject intf, Element parent, Relationships rels, int mode) {
		AttrTable att = shareAttLib = intf.getShareAttLib();
		int row = intf.getFillAttRow();
		// The same isWPS test, object type 2 inside document type 1, recurs in writeEffects and
		// writeLineJoin and switches the builder between two element flavours.
		boolean isWPS = intf.getObjectType() == 2 && context.documentType == 1;

		if (mode == 0) {
			int lib = intf.getFillAttLib();
			return writeFillAttr(parent, att, row, lib, rels, isWPS);
		} else if (mode == 1) {
			int lib = intf.getLineOtherLib();
			// The line uses the fill row together with the line lib, so both fill and line read
			// the same row.
			return writeSolidFill(row, lib, parent, isWPS);
		}

		return false;
	}

	/**
	 * 输出填充属性
	 */
	public boolean writeFillAttr(Element w, AttrTable att, int row, int lib, Relationships rels, boolean isWPS) {
		shareAttLib = att;
		// Fill type 0 goes to the solid path, 1 and 3 to the image path, and any other type writes
		// nothing.
		int type = CellAttributes3.getFillType(att, row, lib);
		if (type == 0) {
			return writeSolidFill(row, lib, w, isWPS);
		} else if (type == 1 || type == 3) {
			// For image fills the last argument is whether the type equals 1, not the isWPS flag
			// received here, so type 1 takes the tiled branch of writeImageFill and type 3 the
			// stretched one.
			return writeImageFill(row, lib, w, rels, type == 1);
		}

		return false;
	}

	private boolean writeSolidFill(int row, int lib, Element w, boolean isWPS) {
		// Hidden fills and pattern fills are skipped, so the caller gets false and can fall back
		// to other output.
		if (!CellAttributes3.isFillVisible(shareAttLib, row, lib) || CellAttributes3.isPatternFill(shareAttLib, row, lib))
			return false;

		int shadingIndex = CellAttributes3.getShadingIndex(shareAttLib, row, lib);
		// A negative shading index means no gradient shading is set, and nothing is written in
		// that case.
		if (shadingIndex >= 0) {
			writeFillDetail(w, row, lib, isWPS);
			return true;
		}

		return false;
	}

	/**
	 * 写入特殊效果，如影响、映像和发光。
	 */
	public boolean writeEffects(ISolidObject intf, Element parent) {
		AttrTable att = shareAttLib = intf.getShareAttLib();
		Element e = null;

		int row = intf.getShadowAttRow();
		int lib = intf.getShadowAttLib();

		// Each effect kind is read from its own row and lib pair; a value above zero marks that
		// effect as present.
		int shadowtype = ListFormatUtil.getListAlignment(att, row, lib);
		int reftype = ShapeAttributes.getGroupId(att, intf.getReflectAttRow(), intf.getReflectAttLib());
		int glow = ShapeAttributes.getLineStyle(att, intf.getShineAttRow(), intf.getShineAttLib());
		int soft = ShapeAttributes.getBorderWidth(att, intf.getShineAttRow(), intf.getShineAttLib());

		int shapeStyleIndex = intf.getShapeStyleIndex();
		// An attribute counts as default only when the shape also has a style index; if all three
		// effects are default, nothing is written and true is returned.
		boolean shadowDefault = shapeStyleIndex >= 0 && AttrStyleApplier.isDefaultAttr(att, row, lib);
		row = intf.getReflectAttRow();
		lib = intf.getReflectAttLib();
		boolean reflectDefault = shapeStyleIndex >= 0 && AttrStyleApplier.isDefaultAttr(att, row, lib);
		row = intf.getShineAttRow();
		lib = intf.getShineAttLib();
		boolean shineDefault = shapeStyleIndex >= 0 && AttrStyleApplier.isDefaultAttr(att, row, lib);

		if (shadowDefault && reflectDefault && shineDefault)
			return true;

		// When document type is 2, or the style falls inside the style range, a style reference is
		// written in place of explicit effects.
		if (context.documentType == 2 || AttrStyleApplier.isInStyleRange(intf.getShapeStyleType(),
				shapeStyleIndex)) {
			context.getShapeStyles().writeStyleRef(parent, intf);
			return true;
		}

		// False means no effect is present at all, so no empty effect list is added.
		if (!(shadowtype > 0 || reftype > 0) && !(glow > 0 || soft > 0))
			return false;

		boolean isWPS = intf.getObjectType() == 2 && context.documentType == 1;
		if (!isWPS) {
			// Non-WPS output wraps effects in an effect list element, while WPS output adds them
			// straight to the parent.
			e = xmlWriter.addEffectList(parent);
		} else {
			e = parent;
		}

		// The calls run glow, shadow, reflection, soft edge, which is the child order the
		// DrawingML effect list schema requires; reordering them could produce invalid XML.
		if (glow > 0) {
			row = intf.getShineAttRow();
			lib = intf.getShineAttLib();

			writeGlow(e, row, lib, isWPS);
		}

		if (shadowtype > 0) {
			row = intf.getShadowAttRow();
			lib = intf.getShadowAttLib();

			writeShadow(intf, e, row, lib, shadowtype, isWPS);
		}

		if (reftype > 0) {
			row = intf.getReflectAttRow();
			lib = intf.getReflectAttLib();

			writeReflection(e, row, lib, isWPS);
		}

		// Soft edges are written only for non-WPS output.
		if (soft > 0 && !isWPS) {
			row = intf.getShineAttRow();
			lib = intf.getShineAttLib();

			writeSoftEdge(e, row, lib);
		}

		return true;
	}

	public void writeLineJoin(Element w, ISolidObject intf) {
		if (null == w || null == intf)
			return;
		shareAttLib = intf.getShareAttLib();
		int row = intf.getLineAttRow();
		int lib = intf.getLineAttLib();
		// The end arrow style is written first as the line end; the begin arrow style is then
		// reused to pick the join type.
		int srcHead = ShapeBorderAttributes.getEndArrowStyle(shareAttLib, row, lib);
		boolean isWPS = intf.getObjectType() == 2 && context.documentType == 1;
		xmlWriter.addLineEnd(w, srcHead, isWPS);

		srcHead = ShapeBorderAttributes.getBeginArrowStyle(shareAttLib, row, lib);
		String tag = null;
		// 1 gives round, 2 bevel and 0 miter; any other value adds no join element.
		if (srcHead == 1) {
			tag = "round";
		} else if (srcHead == 2) {
			tag = "bevel";
		} else if (srcHead == 0) {
			tag = "miter";
		}
		if (null != tag) {
			xmlWriter.addNamedElement(w, tag, isWPS);
		}
	}

	/**
	 * 输出填充细节
	 */
	private void writeFillDetail(Element w, int row, int lib, boolean isWPS) {
		if (null == this.context || null == w)
			return;

		Element head = xmlWriter.addFillContainer(w, isWPS);
		// The rotate-with-shape flag becomes "1" only when the stored value is exactly 1; every
		// other value writes "0".
		if (CellAttributes3.getRotateWithShape(shareAttLib, row, lib) == 1) {
			xmlWriter.setFlagValue(head, "1");
		} else {
			xmlWriter.setFlagValue(head, "0");
		}

		int[] colors = CellAttributes3.getColorValues(shareAttLib, row, lib);
		float[] offset = CellAttributes3.getGradientPositions(shareAttLib, row, lib);
		int[] alttr = CellAttributes3.getPatternBits(shareAttLib, row, lib);
		// Gradient stops are written only when both colours and positions exist; the pattern bits
		// may be null.
		if (null != colors && null != offset) {
			writeGradientStops(head, colors, offset, alttr, isWPS);
		}

		int type = CellAttributes3.getShadingIndex(shareAttLib, row, lib);
		int level = CellAttributes3.getBorderWidth(shareAttLib, row, lib);
		int mode = CellAttributes3.getBorderOffset(shareAttLib, row, lib);

		if (type == 0) {
			Element line = xmlWriter.addLinearFill(head, isWPS);
			if (mode >= 0) {
				// The angle is scaled by 60000, the DrawingML unit of a sixty-thousandth of a
				// degree, so 45 becomes 2700000; negative values leave the angle unset.
				xmlWriter.setLinearAngle(line, String.valueOf(mode * 60000), isWPS);
			}
			xmlWriter.setScaleFlag(line, "1", isWPS);
		} else if (type == 1 || type == 2 || type == 3) {
			Element path = xmlWriter.addPathFill(head, isWPS);
			writeShapeType(type, path, isWPS);

			// Shading type 3 always uses preset 6, whatever level was stored.
			if (type == 3) {
				if (level != 6)
					level = 6;
			}

			int[] rect = presetTable.gradientRectFromPreset(level);
			int l = rect[0];
			int t = rect[1];
			int r = rect[2];
			int b = rect[3];
			// A left value of 0 from the preset table means no fill rectangle is written.
			if (l != 0) {
				xmlWriter.setFillRect(path, head, l, t, r, b, isWPS);
			}
		}
	}

	/**
	 * 输出模式属性
	 */
	private void writeShapeType(int t, Element e, boolean isWPS) {
		String tag = null;
		// Shading 3 maps to shape, 1 to circle and 2 to rect; other values leave the path type
		// unset.
		if (t == 3) {
			tag = "shape";
		} else if (t == 1) {
			tag = "circle";
		} else if (t == 2) {
			tag = "rect";
		}

		if (null != tag) {
			xmlWriter.setPathType(e, tag, isWPS);
		}
	}

	/**
	 * 输出渐进点序
	 */
	private void writeGradientStops(Element head, int[] colors, float[] offset, int[] alpha, boolean isWPS) {
		Element e = xmlWriter.addStopList(head, isWPS);
		int len = colors.length;
		for (int i = 0; i < len; i++) {
			// WPS output keeps at most the first ten stops.
			if (isWPS && i > 9)
				break;
			float pos = 0;
			// Missing positions default to 0; a position of 0.5 becomes "50000", scaled by 100000.
			if (i < offset.length) {
				pos = offset[i];
			}
			Element stop = xmlWriter.addStop(e, String.valueOf((int) (pos * 100000.0f)), isWPS);
			int c = colors[i];
			// The top byte of the colour is the alpha, and the low 24 bits become hex padded to
			// six digits, so 0x0000FF gives "FF" and is padded to "0000FF".
			int alphaVal = c >> 24 & 0xFF;
			String val = Integer.toHexString(c & 0xFFFFFF).toUpperCase();
			for (int t = val.length(); t < 6; t++) {
				val = new StringBuilder("0").append(val).toString();
			}

			Element h = xmlWriter.addColorElement(stop, val, isWPS);
			// Entries beyond the end of the pattern array count as 0, and zero entries add no
			// colour modifier.
			if (null != alpha && alpha.length > 0) {
				int attrV = 0;
				if (i < alpha.length) {
					attrV = alpha[i];
				}
				if (attrV != 0) {
					xmlWriter.addColorMod(h, attrV, isWPS);
				}
			}

			xmlWriter.addAlpha(h, alphaVal, isWPS);
		}
	}

	/**
	 * 输出图像填充
	 */
	private boolean writeImageFill(int row, int lib, Element w, Relationships rels, boolean isWPS) {
		if (null == this.context || null == w) {
			return false;
		}

		Element bf = xmlWriter.addBlipFill(w);
		if (CellAttributes3.getRotateWithShape(shareAttLib, row, lib) == 1) {
			xmlWriter.setFlagValue(bf, "1");
		} else {
			xmlWriter.setFlagValue(bf, "0");
		}

		Element blipTag = xmlWriter.addBlip(bf);
		// With no relationships, the blip gets no embed reference, but its duotone and rect
		// settings are still written.
		if (null != rels) {
			writeBlipRef(blipTag, rels, isWPS, row, lib);
		}

		int first = shareAttLib.getInt(row, lib, -608);
		int last = shareAttLib.getInt(row, lib, -615);
		int mode = shareAttLib.getInt(row, lib, -607);

		// Two valid colours write a duotone pair directly; otherwise a valid mode pairs the first
		// colour with black for mode 0 or white for mode 1, and other modes add nothing.
		if (DoorsUtil.isValid(first) && DoorsUtil.isValid(last)) {
			xmlWriter.setDuotoneColors(blipTag, first, last);
		} else if (DoorsUtil.isValid(mode) && DoorsUtil.isValid(first)) {
			Element head = null;
			if (mode == 0) {
				head = blipTag.addElement(new QName("duotone", context.drawingNs));
				Element e = head.addElement(new QName("prstClr", context.drawingNs));
				e.addAttribute("val", "black");
				e = head.addElement(new QName("srgbClr", context.drawingNs));
				e.addAttribute("val", ColorMapReader.rgbToHex6(first));
			} else if (mode == 1) {
				head = blipTag.addElement(new QName("duotone", context.drawingNs));
				Element e = head.addElement(new QName("prstClr", context.drawingNs));
				e.addAttribute("val", "white");
				e = head.addElement(new QName("srgbClr", context.drawingNs));
				e.addAttribute("val", ColorMapReader.rgbToHex6(first));
			}
		}

		// The tile branch writes offsets, scale, a right inset kept to 0..3 and an alignment kept
		// to 0..8; the other branch writes a stretch rectangle from four edge values.
		if (isWPS) {
			Element rect = xmlWriter.addInlineRect(bf);
			float dx = CellAttributes3.getOffsetY(shareAttLib, row, lib);
			float dy = CellAttributes3.getSkew(shareAttLib, row, lib);
			float sx = CellAttributes3.getTileWidth(shareAttLib, row, lib);
			float sy = CellAttributes3.getTileHeight(shareAttLib, row, lib);
			xmlWriter.setTileRect(rect, dx, dy, sx, sy);

			int r = CellAttributes3.getRightInset(shareAttLib, row, lib);
			if (r >= 0 && r <= 3) {
				xmlWriter.setRightInset(rect, r);
			}
			int a = CellAttributes3.getLeftInset(shareAttLib, row, lib);
			if (a >= 0 && a <= 8) {
				String val = presetTable.formatRectAlignment(a);
				xmlWriter.setAlignment(rect, val);
			}
		} else {
			Element rect = xmlWriter.addStretchRect(bf);
			float l = CellAttributes3.getOpacity(shareAttLib, row, lib);
			float t = CellAttributes3.getScaleY(shareAttLib, row, lib);
			float r = CellAttributes3.getScaleX(shareAttLib, row, lib);
			float b = CellAttributes3.getOffsetX(shareAttLib, row, lib);

			xmlWriter.setStretchRect(rect, l, t, r, b);
		}

		return true;
	}

	private void writeBlipRef(Element blipTag, Relationships rels, boolean isWPS, int row, int lib) {
		String rid = null;

		int v = CellAttributes3.getTransparency(shareAttLib, row, lib);
		// Only transparency values from 1 to 100 add an alpha modifier to the blip.
		if (v > 0 && v <= 100) {
			xmlWriter.setAlphaMod(blipTag, v);
		}

		if (isWPS) {
			PictureWriter pict = new PictureWriter(null);
			v = CellAttributes3.getGradientVariant(shareAttLib, row, lib);
			// A variant of 32 or more uses the texture object's source path; smaller variants are
			// passed to the picture writer as the source itself.
			if (v >= 32) {
				String str = TemplateHelper.getSourcePath(CellAttributes3.getTextureObject(shareAttLib, row, lib), 3);
				pict.initFromSource(str, (byte) this.context.documentType, 1, false);
			} else {
				pict.initFromSource(v, (byte) this.context.documentType, 2, false);
			}
			String p = pict.getFilePath();
			// The relationship id is created only when a file path was resolved; otherwise the
			// blip stays without an embed attribute.
			if (p != null)
				rid = this.context.getTagHelper().addImage(p, rels);
		} else {
			String p = TemplateHelper.getSourcePath(CellAttributes3.getPictureObject(shareAttLib, row, lib), 3);
			if (p != null)
				rid = this.context.getTagHelper().addImage(p, rels);
		}

		if (rid != null) {
			xmlWriter.setBlipEmbed(blipTag, rid);
		}
	}

	/**
	 * 输出软边缘
	 */
	private void writeSoftEdge(Element e, int row, int lib) {
		float value = ShapeAttributes.getScaleFactor(shareAttLib, row, lib);
		// Scaled by 12700, the number of EMUs per point, so 4 becomes 50800.
		value *= 12700;
		xmlWriter.setSoftEdgeRadius(e, value);
	}

	private void writeGlow(Element e, int row, int lib, boolean isWPS) {
		float value = ShapeAttributes.getTiltAngle(shareAttLib, row, lib);
		value = value * 12700;
		Element head = xmlWriter.addGlow(e, value, isWPS);
		Color c = ShapeAttributes.getFillColor(shareAttLib, row, lib);
		if (c != null) {
			Element ce = xmlWriter.addColor(head, c, isWPS);
			// The glow colour gets an alpha only when the transparency is above zero, and without
			// a colour no alpha is written.
			int alpha = ShapeAttributes.getTransparency(shareAttLib, row, lib);
			if (alpha > 0) {
				xmlWriter.setAlphaValue(ce, alpha, isWPS);
			}
		}
	}

	/**
	 * 输出映射
	 */
	public void writeReflection(Element e, int row, int lib, boolean isWPS) {
		Element head = xmlWriter.addReflection(e, isWPS);

		int a0 = ShapeAttributes.getOrderIndex(shareAttLib, row, lib);
		float f0 = ShapeAttributes.getOpacityValue(shareAttLib, row, lib);
		float f1 = ShapeAttributes.getShadowOffsetY(shareAttLib, row, lib);
		float f2 = ShapeAttributes.getShadowOffsetX(shareAttLib, row, lib);

		if (f1 > 0) {
			xmlWriter.setBlurRadius(head, f1, isWPS);
		}
		if (a0 >= 0 && a0 <= 100) {
			// The stored value is inverted, so 30 gives an end alpha of 70; values outside 0..100
			// are skipped.
			xmlWriter.setEndAlpha(head, 100 - a0, isWPS);
		}
		// The fade size, direction 90, the -100000 vertical scale and bottom-left alignment are
		// fixed, which mirrors the shape downward.
		xmlWriter.setFadeSize(head, "300", isWPS);
		if (f0 >= 0) {
			xmlWriter.setStartOpacity(head, f0, isWPS);
		}
		if (f2 > 0) {
			xmlWriter.setDistance(head, f2, isWPS);
		}
		xmlWriter.setDirection(head, 90, isWPS);
		if (isWPS) {
			xmlWriter.setRotation(head, 90);
			xmlWriter.setScale(head, "sx", "100000", true);
		}
		xmlWriter.setScale(head, "sy", "-100000", isWPS);
		xmlWriter.setAlign(head, "bl", isWPS);
		xmlWriter.setRotateWithShape(head, "0", isWPS);
	}

	/**
	 * 输出阴影。
	 * 
	 * @param intf 源数据接口
	 * @param e    节点
	 * @param row  源数据行
	 * @param lib  源数据列
	 */
	public void writeShadow(ISolidObject intf, Element e, int row, int lib, int shadowtype, boolean isWPS) {
		Element head = null;
		float width;
		// Type 2 uses an outer shadow only outside WPS; WPS output or type 1 builds a shadow from
		// four margins, and any other combination writes nothing.
		if (shadowtype == 2 && !isWPS) {
			head = xmlWriter.addOuterShadow(e);
		} else if (shadowtype == 1 || isWPS) {

			width = ListFormatUtil.getListLeftMargin(shareAttLib, row, lib);
			float right = ListFormatUtil.getListRightMargin(shareAttLib, row, lib);
			float top = ListFormatUtil.getListTopMargin(shareAttLib, row, lib);
			float bottom = ListFormatUtil.getListBottomMargin(shareAttLib, row, lib);

			if (isWPS) {
				head = xmlWriter.addNamedElement(e, "shadow", true);
				xmlWriter.setShadowOffsets(head, width, right, top, bottom, true);
			} else {
				head = xmlWriter.addShadowBox(e, width, right, top, bottom);

				int align = ListFormatUtil.getListNumberAlignment(shareAttLib, row, lib);
				// The alignment is set only when the preset table returns a name.
				String tag = presetTable.formatRectAlignment(align);

				if (null != tag) {
					xmlWriter.setAlignment(head, tag);
				}
				xmlWriter.setFlagValue(head, "0");
			}
		}

		if (head != null) {
			width = ListFormatUtil.getListSpacingBefore(shareAttLib, row, lib);
			float rotWithShape = ListFormatUtil.getListSpacingAfter(shareAttLib, row, lib);
			float h = ListFormatUtil.getListLineSpacing(shareAttLib, row, lib);

			// Blur, distance and direction come from the spacing fields, in the order before, line
			// spacing, after.
			xmlWriter.setBlurRadius(head, width, isWPS);
			xmlWriter.setDistance(head, h, isWPS);
			xmlWriter.setDirection(head, rotWithShape, isWPS);
			Color c = ListFormatUtil.getBulletColor(shareAttLib, row, lib);
			int alpha = ListFormatUtil.getBulletSize(shareAttLib, row, lib);

			// Type 29 can only get here with WPS output, since other types need 1 or 2; a palette
			// index from 0 to 7 then replaces the bullet colour.
			if (shadowtype == 29) {
				int index = ListFormatUtil.getBulletIndex(shareAttLib, row, lib);
				ColorPalette pale = ((TableStyleContext) context).getPalette();
				if (pale != null && index >= 0 && index <= 7) {
					c = pale.getColor(index);
				}
			}

			if (c != null) {
				Element attrElement = xmlWriter.addColor(head, c, isWPS);
				// The same alpha value goes through the inline setter for WPS and the outer setter
				// otherwise.
				if (isWPS) {
					xmlWriter.setInlineAlpha(attrElement, alpha);
				} else {
					xmlWriter.setOuterAlpha(attrElement, alpha);
				}
			}
		}
	}

	public void release() {
		presetTable = null;
		shareAttLib = null;
		context = null;
		// The builder is closed once and then nulled, so a second release call skips it.
		if (null != xmlWriter) {
			xmlWriter.close();
			xmlWriter = null;
		}
	}
}
