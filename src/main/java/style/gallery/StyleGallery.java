/*
 * Resolves numbered table styles into interned attribute records and per-cell fill, border and
 * range entries, caching both per document. Definitions come from one of two places. The first is
 * the document's own list, loaded once per document key and extended by putUserStyle or
 * putDocStyle. The second is 74 built-in presets, ids 500 to 573, which initPresetStyles generates
 * as nested Hashtables on first use. getStyleById turns a definition into a CharacterRun whose
 * attribute arrays are added to the view's AttrTable, and getCellStyle then keys a cell with
 * computeStyleKey and merges that style's per-region records into a CellSlot. Visible styles and
 * their cell entries live on the DocumentView; the rest live in static per-document tables.
 */
package style.gallery;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;

import app.attrs.StyleUtil;
import app.chart.style.ColorPalette;
import app.format.presets.PatternFills;
import app.format2.CellStyle;
import app.props.ColorScheme;
import app.props.ObjectProperties;
import app.shape.connector.IconStyles;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import doc.api.DocumentView;
import app.doc.table.api.CharacterRun;
import sheet.edit.CompoundEdit;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class StyleGallery {
	/**
	 * Built-in definitions keyed by style id 500 to 573; null until getPresetStyle first needs
	 * one, and set back to null by clearPresetStyles.
	 */
	private static Hashtable presetStyles;
	/**
	 * Maps documentKey values to a Hashtable of that document's definitions, keyed by style id:
	 * the subtype code for loaded entries, 1000 upward for user styles.
	 */
	private static Hashtable documentStyles;
	
	/**
	 * First id handed out by putUserStyle and the lower bound that getAllStyles scans from.
	 */
	private static final int userStyleBase = 1000;
	
	/**
	 * Groups are expanded first so every member gets the style; a null or empty array does
	 * nothing.
	 */
	public static void applyStyleToObjects(DocumentView designer, ISolidObject[] objects, int styleId, CompoundEdit undo) {
		if (objects == null || objects.length == 0)	return;
		objects = ShapeObjectUtils.flattenGroupArray(objects);
		for (int i = 0; i < objects.length; i++) {
			applyStyleToObject(designer, objects[i], styleId, undo);
		}
	}
	
	/**
	 * Only records the style id and type code 4 on the object, and only when getStyleById can
	 * resolve the id; an unknown id leaves the object as it was.
	 */
	public static void applyStyleToObject(DocumentView designer, ISolidObject object, int styleId, CompoundEdit undo) {
		CharacterRun style = StyleGallery.getStyleById(designer, styleId);
		if (style == null) return;
		
		object.setShapeStyleIndex(styleId);
		object.setShapeStyleType(4);
	}
	
	/**
	 * Turns a cell entry's per-side border records into a CellStyle. A side gets style -1 when its
	 * record id is -1 or its -205 value fails DoorsUtil.isValid. Otherwise it copies the style,
	 * the colour from CellAttributes3.resolveFillColor and the -203 width. These are the keys that
	 * rewriteCellAttrs writes when a style's line records are built.
	 */
	public static CellStyle readBorderSettings(AttrTable table, CellSlot entry,
			ColorPalette colPalette, int[] colorInfos) {
		CellStyle style = new CellStyle();
		
		// 左、右、上、下边框样式（0~3）
		int bdIds;
		int bdStyle;
		
		// Slot order is 0 left, 1 right, 2 top, 3 bottom, the same side indices that
		// buildCellStyle fills and resolveStyleSlot tests against the position flags.
		for (int i = 0; i < 6; i++) {
			bdIds = entry.getBorderAttrId(i);
			
			// A record id of -1 means the entry has no record for that side, so the side is marked
			// absent exactly like an invalid stored style.
			if (bdIds != -1) {
				bdStyle = table.getInt(268435478, bdIds, -205);
				if (DoorsUtil.isValid(bdStyle)) {
					if (i == 0) {
						style.leftStyle = bdStyle;
						style.leftColor = CellAttributes3.resolveFillColor(table, 268435478, bdIds, colPalette, colorInfos);
						style.leftWidth = table.getFloat(268435478, bdIds, -203);
					} else if (i == 1) {
						style.rightStyle = bdStyle;
						style.rightColor = CellAttributes3.resolveFillColor(table, 268435478, bdIds, colPalette, colorInfos);
						style.rightWidth = table.getFloat(268435478, bdIds, -203);
					} else if (i == 2) {
						style.topStyle = bdStyle;
						style.topColor = CellAttributes3.resolveFillColor(table, 268435478, bdIds, colPalette, colorInfos);
						style.topWidth = table.getFloat(268435478, bdIds, -203);
					} else if (i == 3) {
						style.bottomStyle = bdStyle;
						style.bottomColor = CellAttributes3.resolveFillColor(table, 268435478, bdIds, colPalette, colorInfos);
						style.bottomWidth = table.getFloat(268435478, bdIds, -203);
					}
				} else {
					if (i == 0) {
						style.leftStyle = -1;
					} else if (i == 1) {
						style.rightStyle = -1;
					} else if (i == 2) {
						style.topStyle = -1;
					} else if (i == 3) {
						style.bottomStyle = -1;
					}
				}
			} else {
				if (i == 0) {
					style.leftStyle = -1;
				} else if (i == 1) {
					style.rightStyle = -1;
				} else if (i == 2) {
					style.topStyle = -1;
				} else if (i == 3) {
					style.bottomStyle = -1;
				}
			}
		}
		
		return style;
	}

	/**
	 * Returns the cached entry for cell (row, col) of a rows×cols table under the style gallery,
	 * and builds the entry on a miss. The key from computeStyleKey carries the style id in its
	 * upper 16 bits, so entries of different styles never share a key. The built entry is stored
	 * where findCellStyle looks next time; the place is chosen by the style's visibility.
	 */
	public static CellSlot getCellStyle(DocumentView designer, CharacterRun gallery,
			int rows, int cols, int row, int col, int[] colorInfos) {
		// 根据行数、列数、行号、列号、样式 id 及样式划分信息生成键值
		int id = computeStyleKey(gallery, gallery.getStyleId(), colorInfos, rows, cols, row, col);
		// 根据键值查找并返回 entry
		CellSlot entry = StyleGallery.findCellStyle(designer, id);
		if (entry == null) {
			// The short cast keeps only the low 16 bits of the key: the position flags in bits 12
			// to 15 and the twelve region bits. The style id is not needed to build the entry.
			entry = buildCellStyle(designer.getSelection(), gallery, (short) id);
			StyleGallery.storeCellStyle(designer, id, entry, gallery.isVisible());
		}
		return entry;
	}
	
	/**
	 * Each attribute kind merges the records of the regions flagged in the key, plus region 12,
	 * and interns the result with addAttrs. A kind with nothing to merge stores -1.
	 */
	private static CellSlot buildCellStyle(AttrTable table, CharacterRun gallery, int id) {
		CellSlot entry = new CellSlot();
		// high bits encode the first/last row and column flags of the cell
		short col  = (short) (id >> 12);
		// Leaves the twelve region bits; bit i set means region i applies. For example, 0x051
		// selects regions 0, 4 and 6.
		id = id & 0xfff;
		
		// 处理填充属性
		short[] attrs = collectBaseAttrs(table, gallery, entry, id);
		entry.setFillId(attrs == null ? -1 : table.addAttrs(attrs, 268435469));
			
		// 处理单元格属性
		for (int i = 0; i < 4; i++) {
			// One border record per side 0 to 3. resolveStyleSlot picks the slot per region, so a
			// side that is not on the table edge can read slot 4 or 5 instead of its own.
			attrs = collectCellAttrs(table, gallery, entry, col, id, i);
			entry.setBorderAttrId(i, attrs == null ? -1 : table.addAttrs(attrs, 268435478));
		}
		
		// 处理框线属性
		attrs = collectBorderAttrs(table, gallery, entry, id);
		entry.setRangeId(attrs == null ? -1 : table.addAttrs(attrs, 268435531));
		
		return entry;
	}

	private static short[] collectBaseAttrs(AttrTable table, CharacterRun gallery, CellSlot entry, int id) {
		short[] attrs = null;

		// 第 12 类（整表）总是参与合并，其余类别按位标记参与
		for (int i = 0; i < 13; i++) {
			// Region 12 has no bit in the key and is merged for every cell, after the flagged
			// regions because of the ascending loop.
			if ((i == 12) || ((id & (1 << i)) != 0)) {
				attrs = collectFillAttrs(table, gallery, i, attrs);
			}
		}

		return attrs;
	}

	private static short[] collectCellAttrs(AttrTable table, CharacterRun gallery, CellSlot entry, int col, int id, int border) {
		Object[] val;
		short[] attrs = null;
		// 第 12 类（整表）总是参与合并，其余类别按位标记参与
		for (int i = 0; i < 13; i++) {
			// For one side, each active region contributes the record named under its slot's
			// attribute code. A region whose value for that code is -1 ends the loop, so later
			// regions, region 12 included, add nothing to that side.
			if ((i == 12) || ((id & (1 << i)) != 0)) {
				//归并边框属性
				val = collectTextAttrs(table, gallery, i, attrs, toAttrCode(resolveStyleSlot(col, id, i, border)));
				attrs = (short[]) val[1];
				if (!((Boolean)val[0]))
					break;	//为-1的边框属性，阻断后面的属性继续合并。
			}
		}

		return attrs;
	}

	/**
	 * Chooses which of a region's six side slots serves a cell side. Regions 0 to 3 use the side
	 * itself. Regions 4, 5, 10 and 11 keep top and bottom, but use slot 5 for left or right unless
	 * the cell is on that edge. Regions 6 to 9 keep left and right, but use slot 4 for top or
	 * bottom away from the edge. Region 12 applies both rules. Example: region 6, side 2, a cell
	 * not in the first row returns 4.
	 */
	private static int resolveStyleSlot(int col, int id, int style, int border) {
		if (style == 0 || style == 1 || style == 2 || style == 3)
			return border;
		
		// Position flags in the layout computeStyleKey writes into bits 12 to 15.
		boolean right = (col & (1 << 3)) != 0;
		boolean left = (col & (1 << 2)) != 0;
		boolean bottom = (col & (1 << 1)) != 0;
		boolean top = (col & (1 << 0)) != 0;
		
		if (style == 4 || style == 5 || style == 10 || style == 11) {
			if (border == 2 || border == 3)
				return border;

			if (border == 0)
				return left ? border : 5;
			
			return right ? border : 5;
		}
		
		if (style == 6 || style == 7 || style == 8 || style == 9) {
			if (border == 0 || border == 1)
				return border;
			
			if (border == 2)
				return top ? border : 4;
			
			return bottom ? border : 4;
		}
		
		if (border == 2)
			return top ? border : 4;
		
		if (border == 3)
			return bottom ? border : 4;
		
		if (border == 0)
			return left ? border : 5;
		
		return right ? border : 5;
	}

	private static short[] collectBorderAttrs(AttrTable table, CharacterRun gallery, CellSlot entry, int id) {
		short[] attrs = null;

		// 第 12 类（整表）总是参与合并，其余类别按位标记参与
		for (int i = 0; i < 13; i++) {
			// Range records merge in the same region order as fills. The loop stops once
			// AttrStyleApplier.isFlagsCleared reports the accumulated array as cleared, so later
			// regions, region 12 included, are not added.
			if ((i == 12) || ((id & (1 << i)) != 0)) {
				attrs = collectRangeAttrs(table, gallery, i, attrs);
				if (AttrStyleApplier.isFlagsCleared(268435479, attrs)) break;
			}
		}

		return attrs;
	}

	/**
	 * Looks up the region's fill record id on the style and merges it through mergeAttrList;
	 * collectRangeAttrs does the same for range records.
	 */
	private static short[] collectFillAttrs(AttrTable table, CharacterRun gallery, int id, short[] attrs) {
		int galleryId = gallery.getFillId(id);
		attrs = mergeAttrList(table, attrs, galleryId, 268435469);
		return attrs;
	}

	/**
	 * Returns a pair: element 0 says whether merging may go on, element 1 is the possibly grown
	 * array. A region with no border map, or whose value for this code fails DoorsUtil.isValid, is
	 * skipped and merging continues. A value of -1 ends merging for the side. Any other value is
	 * the id of a line record that gets merged.
	 */
	private static Object[] collectTextAttrs(AttrTable table, CharacterRun gallery, int id, short[] attrs, int cellStyleType) {
		int cellStyleId = gallery.getCellAttrId(id);
		boolean cont = true;
		
		if (cellStyleId == -1) return new Object[]{ Boolean.valueOf(cont), attrs };
		//归并边框属性
		int attrId = DoorsUtil.getValue(table.getAttrs(268435478, cellStyleId), cellStyleType);
		if (!DoorsUtil.isValid(attrId))
			return new Object[]{ Boolean.valueOf(cont), attrs };
		else if (attrId == -1) return new Object[]{ Boolean.valueOf(cont = false), attrs };
		
		attrs = mergeAttrList(table, attrs, attrId, 268435478);
		
		return new Object[]{ Boolean.valueOf(cont), attrs };
	}

	private static short[] collectRangeAttrs(AttrTable table, CharacterRun gallery, int id, short[] attrs) {
		int rangeId = gallery.getRangeId(id);
		attrs = mergeAttrList(table, attrs, rangeId, 268435479);
		return attrs;
	}

	/**
	 * An id of -1 or a missing record leaves the accumulated array as it was. The stored array is
	 * cloned, so StyleUtil.merge never receives the array held by the table.
	 */
	private static short[] mergeAttrList(AttrTable table, short[] attrs, int attrId, int attrIndex) {
		if (attrId == -1)	return attrs;	//为-1的属性，不再继续合并。
		
		short[] tmp = table.getAttrs(attrIndex, attrId);
		if (tmp == null) return attrs;
		tmp = (short[]) tmp.clone();
		attrs = StyleUtil.merge(tmp, attrs);
		return attrs;
	}
	
	/**
	 * 按照图库id获取样式，并缓存解析结果
	 */
	public static synchronized CharacterRun getStyleById(DocumentView designer, int styleId) {
		// Cache first: findStyle looks on the view or in the per-document run table, depending on
		// the id. On a miss the definition comes from getPresetStyle; a definition without
		// properties yields null and nothing is cached. A built run gets the definition's id, type
		// code, caption and visibility, and that visibility decides where storeStyle keeps it.
		CharacterRun prop = findStyle(designer, styleId);
		if (prop != null) return prop;
		
		ObjectProperties style = getPresetStyle(designer, styleId);
		if (style == null) return null;

		Hashtable properties = style.getProperties();
		if (properties != null) {
			prop = buildStyleFromTable(designer, properties);
			prop.setStyleId(styleId);
			prop.setTypeCode(style.getTypeCode());
			prop.setCaption(style.getCaption());
			prop.setVisible(style.isVisible());
			StyleGallery.storeStyle(designer, styleId, prop, style.isVisible());
		}
		
		return prop;
	}
	
	/**
	 * Resolves every id from 1000 up to the largest id in the document's definition table. Ids
	 * with no definition return null and are skipped. Example: ids 1000 and 1002 give two runs and
	 * 1001 is passed over. The result is null when nothing resolves or the largest id is below
	 * 1000.
	 */
	public static synchronized CharacterRun[] getAllStyles(DocumentView designer) {
		int startId = userStyleBase;
		int maxId = StyleGallery.getMaxStyleId(designer);
		
		if (maxId >= startId) {
			ArrayList list = new ArrayList();
			CharacterRun style;
			for (int i = startId; i <= maxId; i++) {
				style = StyleGallery.getStyleById(designer, i);
				if (style != null) {
					list.add(style);
				}
			}
			if (list.size() == 0) return null;
			return (CharacterRun[])list.toArray(new CharacterRun[list.size()]);
		}
		return null;
	}
	
	/**
	 * Largest key in the document's definition table. The result is 0 when that table has not been
	 * loaded; this method does not load it.
	 */
	public static int getMaxStyleId(DocumentView designer) {
		int id = 0;
		
		if (documentStyles != null) {
			long key = documentKey(designer.getDocument());
			if (documentStyles.containsKey(key)) {
				Hashtable docStyles = (Hashtable) documentStyles.get(key);
				
				Enumeration enum1 = docStyles.keys();
				while (enum1.hasMoreElements()) {
					int tmpId = ((Integer) enum1.nextElement()).intValue();
					id = Math.max(id, tmpId);
				}
				
				return id;
			}
		}
		
		return id;
	}
	
	/**
	 * Builds a new run from a definition's property table. Key 101 holds style-wide properties,
	 * parsed by AttrStyleApplier.parseProperties. Key 103 maps region numbers to per-region
	 * tables. Arrays are interned in the view's AttrTable, and the run keeps only the returned
	 * indices.
	 */
	private static CharacterRun buildStyleFromTable(DocumentView designer, Hashtable attrsTable) {
		DoorData document = designer.getDocument();
		AttrTable table = designer.getSelection();
		ColorPalette colPalette = designer.getStyleSet();
		int[] colorInfos = ShapeUtil.getColorInfos(designer.getColorModel());
		CellAttributes style = new CellAttributes(document);
		
		if (attrsTable.containsKey(101)) {
			applyStyleProperties(table, style, 
					AttrStyleApplier.parseProperties(designer, document, table, colPalette, colorInfos, (Hashtable) attrsTable.get(101))
					);
		}
		
		if (attrsTable.containsKey(103)) {
			applyGridStyles(designer, table, style, (Hashtable) attrsTable.get(103), colPalette, colorInfos);
		}
		
		return style;
	}
	
	/**
	 * Each group present in the parsed map is interned and its index stored on the run; an absent
	 * group leaves that run index untouched. Both effect groups are interned with the same second
	 * argument, 268435528.
	 */
	private static void applyStyleProperties(AttrTable table, CharacterRun style, HashMap properties) {
		if (properties.containsKey(AttrStyleApplier.KEY_RANGE)) {
			style.setRangeIndex(
					table.addAttrs((short[]) properties.get(AttrStyleApplier.KEY_RANGE), 268435479));
		}
		if (properties.containsKey(AttrStyleApplier.KEY_FORMAT)) {
			style.setFormatIndex(
					table.addAttrs((short[]) properties.get(AttrStyleApplier.KEY_FORMAT), 268435481));
		}
		if (properties.containsKey(AttrStyleApplier.KEY_STYLE)) {
			style.setStyleIndex(
					table.addAttrs((short[]) properties.get(AttrStyleApplier.KEY_STYLE), 268435480));
		}
		if (properties.containsKey(AttrStyleApplier.EFFECT_ATT)) {
			style.setEffectIndex(
					table.addAttrs((short[]) properties.get(AttrStyleApplier.EFFECT_ATT), 268435528));
		}
		if (properties.containsKey(AttrStyleApplier.KEY_EXTRA_EFFECT)) {
			style.setExtraEffectIndex(
					table.addAttrs((short[]) properties.get(AttrStyleApplier.KEY_EXTRA_EFFECT), 268435528));
		}
	}
	
	/**
	 * Builds the run's 39-slot id array: three slots for each region 0 to 12, all starting at -1.
	 * Slot 3i holds the region's fill record, 3i+1 its side map, and 3i+2 its range record. For
	 * region 5 these are slots 15, 16 and 17.
	 */
	private static void applyGridStyles(DocumentView designer, AttrTable table, CharacterRun style, Hashtable grids, ColorPalette colPalette, int[] colorInfos) {
		int[] cellStyleIds = new int[3 * 13];
		ArrayUtils2.fillInts(cellStyleIds, -1);
		for (int i = 0; i < 13; i++) {
			if (grids.containsKey(i)) {
				applyCellStyleTable(designer, table, (Hashtable) grids.get(i), cellStyleIds, i, colPalette, colorInfos);
			}
		}
		style.setCellStyleIds(cellStyleIds);
	}
	
	/**
	 * Key 4 carries the fill definition and key 102 the side and range definitions, which is the
	 * layout initPresetStyles produces.
	 */
	private static void applyCellStyleTable(DocumentView designer, AttrTable table, Hashtable attrSet, int[] cellStyleIds, int id, ColorPalette colPalette, int[] colorInfos) {
		if (attrSet.containsKey(4)) {
			applyBorderAttrs(table, (Object[]) attrSet.get(4), cellStyleIds, id, colPalette, colorInfos);
		}
		
		if (attrSet.containsKey(102)) {
			applyCellAttrs(designer, table, (Object[]) attrSet.get(102), cellStyleIds, id, colPalette, colorInfos);
		}
	}
	
	/**
	 * Only element 0's FILL_ATT array is used. When that array holds a valid -7 value,
	 * AttrStyleApplier.adjustFillColor rewrites the colour, after any attached colour scheme is
	 * interned; without a scheme, style stays -1. The clone keeps the definition's own array
	 * unchanged by that step.
	 */
	private static void applyBorderAttrs(AttrTable table, Object[] attrSets, int[] cellStyleIds, int id, ColorPalette colPalette, int[] colorInfos) {
		if (attrSets == null || attrSets.length < 1 || attrSets[0] == null)	return;
		
		Hashtable attrTable = (Hashtable) attrSets[0];
		if (!attrTable.containsKey(AttrStyleApplier.FILL_ATT))	return;
		
		short[] attrs = (short[]) ((short[]) attrTable.get(AttrStyleApplier.FILL_ATT)).clone();
		if (StyleUtil.hasKey(attrs, -7)) {
			int borderStyleId = DoorsUtil.getValue(attrs, -7);
			if (DoorsUtil.isValid(borderStyleId)) {
				int style = -1;
				if (attrTable.containsKey(AttrStyleApplier.KEY_COLOR_SCHEME))
					style = table.addObject((ColorScheme) attrTable.get(AttrStyleApplier.KEY_COLOR_SCHEME), 536870986);
				
				attrs = AttrStyleApplier.adjustFillColor(table, 268435469, attrs, borderStyleId, style, colPalette, colorInfos);
			}
		}
		
		cellStyleIds[id * 3] = table.addAttrs(attrs, 268435469);
	}
	
	/**
	 * Element 0, under key 104, holds the per-side line definitions for slot 3i+1. Element 1,
	 * under key 0, holds the range definition for slot 3i+2. Either element may be null.
	 */
	private static void applyCellAttrs(DocumentView designer, AttrTable table, Object[] attrSets, int[] cellStyleIds, int id, ColorPalette colPalette, int[] colorInfos) {
		if (attrSets == null || attrSets.length < 1) return;
		Hashtable attrTable;
		if (attrSets[0] != null) {
			attrTable = (Hashtable) attrSets[0];
			if (attrTable.containsKey(104)) {
				applyTextAttrs(designer, table, (Hashtable) attrTable.get(104), cellStyleIds, id, colPalette, colorInfos);
			}
		}
		
		if (attrSets.length >= 2 && attrSets[1] != null) {
			attrTable = (Hashtable) attrSets[1];
			if (attrTable.containsKey(0)) {
				applyIndentAttrs(designer, table, attrTable, cellStyleIds, id, colPalette, colorInfos);
			}
		}
	}
	
	/**
	 * Accumulates sides 0 to 5 into one side map that pairs each side's attribute code (from
	 * toAttrCode) with a line record index or -1. The map is interned only if it holds at least
	 * one three-short entry; otherwise slot 3i+1 stays -1.
	 */
	private static void applyTextAttrs(DocumentView designer, AttrTable table, Hashtable attrSets, int[] cellStyleIds, int id, ColorPalette colPalette, int[] colorInfos) {
		if (attrSets == null || attrSets.size() == 0) return;
		
		short[] attrs = null;
		for (int i = 0; i < 6; i++) {
			if (attrSets.containsKey(i)) {
				Hashtable styleAttrs = (Hashtable) attrSets.get(i);
				if (styleAttrs.containsKey(1)) {
					Object[] styles = (Object[]) styleAttrs.get(1);
					if (styles == null || styles.length < 1) continue;
					Hashtable style = (Hashtable) styles[0];
					Hashtable attrStyle = styles.length >= 2 ? (Hashtable) styles[1] : null;
					// Each side definition is an array: element 0 is the style table, element 1 an
					// optional table that applyFontAttrs reads for KEY_LINE_WIDTH.
					attrs = applyFontAttrs(designer, table, style, attrStyle, attrs, i, colPalette, colorInfos);
				}
			}
		}
				
		if (attrs == null || attrs.length < 3)
			return;
		
		cellStyleIds[id * 3 + 1]= table.addAttrs(attrs, 268435478);
	}

	/**
	 * Builds one side's line record and writes its index into attrs under the side's code. A -659
	 * value of -1, or a converted -201 line type of -1, writes -1 instead, which collectTextAttrs
	 * treats as a stop. Otherwise AttrStyleApplier.convertLineAttrs combines the referenced
	 * record, the colour and any width override, rewriteCellAttrs reshapes the result, and the
	 * record is interned.
	 */
	private static short[] applyFontAttrs(DocumentView designer, AttrTable table, Hashtable attrSet, Hashtable indexCtrl, short[] attrs, int type, ColorPalette colPalette, int[] colorInfos) {
		short[] charAttrs = null;
		short[] tbAttrs = null;
		
		if (attrSet != null && attrSet.containsKey(AttrStyleApplier.KEY_LINE_STYLE)) {
			
			tbAttrs = (short[]) attrSet.get(AttrStyleApplier.KEY_LINE_STYLE);
			
			// Any value other than -1 names a record fetched from the view with getAttrs(1, ...).
			int styleId = DoorsUtil.getValue(tbAttrs, -659);
			if (styleId == -1) return DoorsUtil.setValue(attrs, StyleGallery.toAttrCode(type), -1, false);
			charAttrs = designer.getAttrs(1, styleId);
			
			if (charAttrs != null && charAttrs.length >= 3) {
				short[] tbAttrs1 = null;
				// The record is a sequence of three-short entries: a key and two value shorts.
				// Keys that AttrStyleApplier.indexOfKey finds under -659 are expanded through
				// extractAttr; all other keys are copied as they are.
				for (int i = 0, len = charAttrs.length; i < len; i += 3) {
					short key = charAttrs[i];
					if (AttrStyleApplier.indexOfKey(-659, key) >= 0) {
						tbAttrs1 = DoorsUtil.mergeValues(tbAttrs1, AttrStyleApplier.extractAttr(table, charAttrs, key), false);
					} else {
						tbAttrs1 = DoorsUtil.putEntry(tbAttrs1, key, charAttrs[i + 1], charAttrs[i + 2], false, false);
					}
				}
				charAttrs = tbAttrs1;
			}
		}
		
		// The colour array is cloned before setValue. Key 193 receives the interned colour scheme
		// index, or -1 without a scheme, and the result replaces whatever tbAttrs held from the
		// line-style step.
		if (attrSet != null && attrSet.containsKey(AttrStyleApplier.KEY_LINE_COLOR)) {
			short[] colorAttrs = (short[]) attrSet.get(AttrStyleApplier.KEY_LINE_COLOR);
			short[] copy = colorAttrs != null ? (short[]) colorAttrs.clone() : colorAttrs;
			int color = -1;
			if (attrSet.containsKey(AttrStyleApplier.KEY_COLOR_SCHEME)) {
				color = table.addObject((ColorScheme) attrSet.get(AttrStyleApplier.KEY_COLOR_SCHEME), 536870986);
			}
			
			tbAttrs = DoorsUtil.setValue(copy, 193, color, false);
		}

		if (indexCtrl != null && indexCtrl.containsKey(AttrStyleApplier.KEY_LINE_WIDTH)) {
			tbAttrs = AttrStyleApplier.mergeLineAttrs(table, tbAttrs, (short[]) indexCtrl.get(AttrStyleApplier.KEY_LINE_WIDTH));
		}
		
		// Conversion runs only if a record or colour was found; with neither, attrs comes back
		// unchanged.
		if (charAttrs != null || tbAttrs != null) {
			tbAttrs = AttrStyleApplier.convertLineAttrs(table, AttrStyleApplier.KEY_LINE_COLOR, charAttrs, tbAttrs, colPalette, colorInfos);
			
			if (tbAttrs != null) {
				int lineType = DoorsUtil.getValue(tbAttrs, -201);
				if (lineType == -1) return DoorsUtil.setValue(attrs, StyleGallery.toAttrCode(type), -1, false);
				int dashType = DoorsUtil.getValue(tbAttrs, -202);
				int width = DoorsUtil.getValue(tbAttrs, -200);
				tbAttrs = rewriteCellAttrs(tbAttrs, lineType, dashType, DoorsUtil.getValue(tbAttrs, -229), width);
			}
		}
		
		// Only a record with at least one entry is interned and linked to the side.
		if (tbAttrs != null && tbAttrs.length >= 3) {
			attrs = DoorsUtil.setValue(attrs, StyleGallery.toAttrCode(type), table.addAttrs(tbAttrs, 268435478), false);
		}
		
		return attrs;
	}
	
	/**
	 * Replaces the source keys -201, -202, -200 and -229 with the keys readBorderSettings reads:
	 * -205 takes the style from mapBorderSide, -204 the colour and -203 the width.
	 */
	private static short[] rewriteCellAttrs(short[] tbAttrs, int lineType, int dashType, int color, int width) {
		int style = StyleGallery.mapBorderSide(lineType, dashType);
		
		tbAttrs = DoorsUtil.removeAttr(tbAttrs, -201);
		tbAttrs = DoorsUtil.removeAttr(tbAttrs, -202);
		tbAttrs = DoorsUtil.removeAttr(tbAttrs, -200);
		tbAttrs = DoorsUtil.removeAttr(tbAttrs, -229);
		tbAttrs = DoorsUtil.setValue(tbAttrs, -205, style, false);
		tbAttrs = DoorsUtil.setValue(tbAttrs, -204, color, false);
		tbAttrs = DoorsUtil.setValue(tbAttrs, -203, width, false);
		return tbAttrs;
	}
	
	/**
	 * Maps the first argument, and for 0 also the second, to a border style number. -1 stays -1.
	 * Values 1, 2, 3 and 4 give 6, 8, 9 and 10 whatever the second argument is. With 0, the second
	 * argument decides: for example 5 gives 3 and 7 gives 5. Any other combination gives 0.
	 */
	public static int mapBorderSide(int side, int row) {
		if (side == -1) {
			return -1;
		}
		if (side == 0) {
			switch (row) {
			case 0:
				return 0;
			case 1:
			case 2:
				return 1;
			case 3:
				return 2;
			case 4:
			case 6:
				return 4;
			case 5:
				return 3;
			case 7:
				return 5;
			}
			return 0;
		}
		if (side == 1) {
			return 6;
		}
		if (side == 2) {
			return 8;
		}
		if (side == 3) {
			return 9;
		}
		if (side == 4) {
			return 10;
		}
		return 0;
	}
	
	/**
	 * Side index to side-map key: 0→53, 1→54, 2→52, 3→55, 4→211, and anything else 212.
	 * fromAttrCode inverts these six codes.
	 */
	private static short toAttrCode(int type) {
		switch (type) {
		case 0:
			return 53;
		case 1:
			return 54;
		case 2:
			return 52;
		case 3:
			return 55;
		case 4:
			return 211;
		default:
			return 212;
		}
	}
	
	/**
	 * Inverse of toAttrCode; every unlisted code, 212 included, maps back to side 5.
	 */
	public static int fromAttrCode(int code) {
		switch (code)
		{
		case 52:
			return 2;
		case 53:
			return 0;
		case 54:
			return 1;
		case 55:
			return 3;
		case 211:
			return 4;
		default:
			return 5;
		}
	}

	/**
	 * Reads a region's range definition. If its line-style array has -660 equal to -1, slot 3i+2
	 * gets a record with the range flags reset and nothing more is parsed. Otherwise the whole
	 * table is parsed, and its KEY_RANGE group, if any, is interned.
	 */
	private static void applyIndentAttrs(DocumentView designer, AttrTable table, Hashtable attrSet, int[] cellStyleIds, int id, ColorPalette colPalette, int[] colorInfos) {
		Object[] styles = (Object[]) attrSet.get(0);
		if (styles == null || styles.length < 1) return;
		Hashtable style = (Hashtable) styles[0];
		if (style == null) return;
		
		if (style.containsKey(AttrStyleApplier.KEY_LINE_STYLE)) {
			short[] schemes = (short[]) style.get(Integer.valueOf(AttrStyleApplier.KEY_LINE_STYLE));
			if (DoorsUtil.getValue(schemes, -660) == -1) {
				short[] cleared = AttrStyleApplier.resetFlags(AttrStyleApplier.KEY_RANGE, null);
				cellStyleIds[id * 3 + 2]= table.addAttrs(cleared, 268435479);
				return;
			}
		}
		
		HashMap attrs = AttrStyleApplier.parseProperties(designer, designer.getDocument(), table, colPalette, colorInfos, attrSet);
		
		if (attrs.containsKey(AttrStyleApplier.KEY_RANGE)) {
			cellStyleIds[id * 3 + 2]= table.addAttrs(
					(short[]) attrs.get(AttrStyleApplier.KEY_RANGE), 268435479);
		}
	}
	
	/**
	 * @param seed 待检查的值
	 * @param checkNull 为 true 时只检查非空，否则检查是否不等于 Integer.MAX_VALUE
	 */
	public static boolean isValidValue(Object seed, boolean checkNull) {
		// Integer.MAX_VALUE is the not-set marker returned by the preset lookups below. With
		// checkNull false the seed must be an Integer, since it is cast before the comparison.
		if (checkNull) {
			return seed != null;
		}
		
		return !(((Integer)seed) == Integer.MAX_VALUE);
	}
	
	/**
	 * Builds the caption for a built-in id. The offset from 500 splits into row (offset / 7) and
	 * column (offset % 7), and four helpers append a title, a number, a separator and a suffix.
	 * Example: 501 gives row 0, column 1, so the second row-0 title, " 1", " - ", then the effect
	 * name at IconStyles.styleIds[1].
	 */
	private static String buildStyleName(int styleId) {
		StringBuffer name = new StringBuffer();
		int tmp = styleId - 500;
		int colId = tmp % 7;
		int rowId = tmp / 7;
		
		appendStyleTitle(name, rowId, colId);
		
		appendStyleGrid(name, rowId, colId);
		
		appendStyleSeparator(name, rowId, colId);
		
		appendStyleSuffix(name, rowId, colId);
		
		return name.toString();
	}
	
	/**
	 * Rows 0 and 1 choose between two titles by column. Rows 2 to 4, rows 5 to 8, and all later
	 * rows each share a single title.
	 */
	private static void appendStyleTitle(StringBuffer sb, int rowId, int colId) {
		switch (rowId) {
		case 0 :
		case 1 :
			sb.append(colId == 0 ? "无样式" : "主题样式");
			break;
		case 2 : 
		case 3 : 
		case 4 :
			sb.append("浅色样式");
			break;
		case 5 :
		case 6 :
		case 7 : 
		case 8 :
			sb.append("中度样式");
			break;
		default :
			sb.append("深度样式");
			break;
		}
	}

	/**
	 * Appends a space and a number within the title's group; row 6, for example, gives " 2".
	 * Column 0 of rows 0 and 1 gets no number.
	 */
	private static void appendStyleGrid(StringBuffer sb, int rowId, int colId) {
		switch (rowId) {
		case 0 :
			if (colId != 0) {
				sb.append(' ').append(1);
			}
			break;
		case 1 :
			if (colId != 0) {
				sb.append(' ').append(2);
			}
			break;
		case 2 :
		case 5 :
		case 9 :
			sb.append(' ').append(1);
			break;
		case 3 :
		case 6 :
		case 10 :
			sb.append(' ').append(2);
			break;
		case 4 :
		case 7 :
			sb.append(' ').append(3);
			break;
		case 8 :
			sb.append(' ').append(4);
			break;
		default :
			break;
		}
	}
	
	/**
	 * Column 0 of rows 0 and 1 puts " , " before its suffix. Column 0 of the other rows ends after
	 * the number, with neither separator nor suffix.
	 */
	private static void appendStyleSeparator(StringBuffer sb, int rowId, int colId) {
		if (colId == 0) {
			if (rowId == 0 || rowId == 1) {
				sb.append(" , ");
			}
		}
		else {
			sb.append(" - ");
		}
	}

	/**
	 * Row 10 names two effects, at IconStyles.styleIds[(col-1)*2+1] and [(col-1)*2+2], joined by
	 * "/"; column 3 uses entries 5 and 6. Other rows use entry col directly.
	 */
	private static void appendStyleSuffix(StringBuffer sb, int rowId, int colId) {
		if (colId == 0) {
			if (rowId == 0) {
				sb.append("无网格");
			}
			else if (rowId == 1) {
				sb.append("网格型");
			}
		}else {
			if (rowId == 10) {
				sb.append(PatternFills.backgroundEffectNames[IconStyles.styleIds[(colId - 1) * 2 + 1]]).append("/").append(PatternFills.backgroundEffectNames[IconStyles.styleIds[(colId - 1) * 2 + 2]]);
			}
			else {
				sb.append(PatternFills.backgroundEffectNames[IconStyles.styleIds[colId]]);
			}
		}
	}
	
	/**
	 * A document definition wins over a built-in with the same id. Ids of 574 and above exist only
	 * in the document table. Below 574, the built-in table is created and filled on the first call
	 * that reaches it.
	 */
	public static ObjectProperties getPresetStyle(DocumentView designer, int id) {
		ObjectProperties value = getDocPresetStyle(designer, id);
		if (value != null) return value;
		
		if (id >= 574) return null;
		
		if (presetStyles == null) {
			presetStyles = new Hashtable();

			// 初始化预设的样式
			initPresetStyles();
		}
		
		return (ObjectProperties) presetStyles.get(id);
	}
	
	/**
	 * Loads the document's definitions on first access for its key, so the key's table exists
	 * after the call. Returns null when the view has no document or the index is absent.
	 */
	public static ObjectProperties getDocPresetStyle(DocumentView designer, int index) {
		DoorData document = designer.getDocument();
		if (document != null) {
			long key = documentKey(document);
			
			if (documentStyles == null || !documentStyles.containsKey(key))
			{
				loadDocumentStyles(document);
			}
			
			Hashtable docStyles = (Hashtable) documentStyles.get(key);
			if (docStyles.containsKey(index)) {
				return (ObjectProperties)docStyles.get(index);
			}
		}
		
		return null;
	}
	
	/**
	 * Stores a user definition under 1000 plus the document's current definition count, so a
	 * document with three definitions gets 1003. Returns what Hashtable.put gives for that id: the
	 * earlier value or null. With no document the argument is returned and nothing is stored.
	 */
	public static synchronized ObjectProperties putUserStyle(DocumentView designer, ObjectProperties val) {
		DoorData document = designer.getDocument();
		if (document != null) {
			long key = documentKey(document);
			if (documentStyles == null)
			{
				documentStyles = new Hashtable();
			}
			int index = userStyleBase;
			
			Hashtable docStyles;
			if (documentStyles.containsKey(key)) {
				docStyles = (Hashtable) documentStyles.get(key);
				index += docStyles.size();
			}
			else {
				docStyles = new Hashtable();
				documentStyles.put(key, docStyles);
			}
			
			return (ObjectProperties) docStyles.put(index, val);
		}
		else 
			return val;
	}
	
	/**
	 * Stores a definition under an explicit id, creating the document's table on demand, and
	 * returns the value it replaced or null.
	 */
	public static synchronized ObjectProperties putDocStyle(DoorData document, int key, ObjectProperties val) {
		long k = documentKey(document);
		if (documentStyles == null) documentStyles = new Hashtable();
		
		Hashtable docStyles;
		if (documentStyles.containsKey(k)) {
			docStyles = (Hashtable) documentStyles.get(k);
		}
		else {
			docStyles = new Hashtable();
			documentStyles.put(k, docStyles);
		}
		
		return (ObjectProperties) docStyles.put(key, val); 
	}
	
	/**
	 * Fills the document's table from the main document's list 128, keyed by each definition's
	 * subtype code; null items are skipped. A key already present is never reloaded, so picking up
	 * changes needs the key removed first, as clearDocStyles does.
	 */
	public static synchronized void loadDocumentStyles(DoorData document) {
		DoorData mainDocument = document.getMainDocument();
		if (documentStyles == null) {
			documentStyles = new Hashtable();
		}
		
		long key = documentKey(document);
		ObjectProperties style;
		if (!documentStyles.containsKey(key)) {
			Hashtable docStyles = new Hashtable();
			documentStyles.put(key, docStyles);
			
			int count = mainDocument.getRowLength(128);
			
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					style = (ObjectProperties) mainDocument.getItem(128, i);
					if (style != null) {
						docStyles.put(style.getSubtypeCode(), style);
					}
				}
			}
		}
	}
	
	/**
	 * Generates the 74 built-ins as a grid of 7 columns by 11 rows, with id = 500 + row*7 +
	 * column. The loop returns at the first offset reaching 574, which is row 10, column 4. Each
	 * definition keeps style-wide groups under key 101 and region tables under key 103, the layout
	 * buildStyleFromTable reads.
	 */
	private static void initPresetStyles() {
		int colId, rowId;
		int offset;
		// 每行 7 个，共 74 个预设样式（id 500~573）
		int count = 74;
		int cols = 7;
		int rows = count / cols + (count % cols > 0 ? 1 : 0);
		
		ObjectProperties props;
		Hashtable table;
		for (rowId = 0; rowId < rows; rowId++) {
			for (colId = 0; colId < cols; colId++) {
				offset = rowId * cols + colId;
				if (offset + 500 >= 574) {
					return;
				}
				
				Hashtable prop = null;
				Hashtable group = null;
				Hashtable dgroup = null;
				// Group 0 under key 101 gets a fill colour under KEY_RANGE and a -660 value. Group
				// 2 gets a KEY_FOOTER_RANGE colour and a -658 value. A group is added only when
				// one of its lookups returns something other than Integer.MAX_VALUE.
				int colorDef = getFillColorIndex(rowId, colId);
				if (isValidValue(Integer.valueOf(colorDef), false)) {
					short[] attrs = DoorsUtil.setValue(new short[0], -230, colorDef, false);
					dgroup = new Hashtable();
					dgroup.put(AttrStyleApplier.KEY_RANGE, attrs);
				}
				
				int num = getHeaderIndex(rowId, colId);
				if (isValidValue(Integer.valueOf(num), false)) {
					short[] attrs2 = DoorsUtil.setValue(new short[0], -660, num, false);
					dgroup = dgroup == null ? new Hashtable() : dgroup;
					dgroup.put(AttrStyleApplier.KEY_LINE_STYLE, attrs2);
				}
				
				if (dgroup != null && dgroup.size() > 0) {
					group = new Hashtable();
					group.put(0, new Object[] { dgroup });
				}
				
				dgroup = null;
				colorDef = getLineColorIndex(rowId, colId);
				if (isValidValue(Integer.valueOf(colorDef), false)) {
					short[] attrs = DoorsUtil.setValue(new short[0], -230, colorDef, false);
					dgroup = new Hashtable();
					dgroup.put(AttrStyleApplier.KEY_FOOTER_RANGE, attrs);
				}
				
				num = getFooterIndex(rowId, colId);
				if (isValidValue(Integer.valueOf(num), false)) {
					short[] attrs2 = DoorsUtil.setValue(new short[0], -658, num, false);
					dgroup = dgroup == null ? new Hashtable() : dgroup;
					dgroup.put(AttrStyleApplier.KEY_LINE_STYLE, attrs2);
				}
				
				if (dgroup != null && dgroup.size() > 0) {
					group = group == null ? new Hashtable() : group;
					group.put(2, new Object[] { dgroup });
				}
				
				if (group != null && group.size() > 0) {
					prop = new Hashtable();
					prop.put(101, group);
				}
				
				// For each region 0 to 12, key 4 gets the fill definition from buildCellEntry. Key
				// 102 gets a pair: the side definitions under 104 and the range definition under
				// 0. A region with none of these is left out of the table.
				group = new Hashtable();
				for (int i = 0; i < 13; i++) {
					table = null;
					Hashtable colStyles = buildCellEntry(rowId, colId, i);
					boolean visible = isValidValue(colStyles, true);
					if (visible) {
						table = new Hashtable();
						
						Object[] styleGroups = new Object[1];
						styleGroups[0] = colStyles;
	
						table.put(4, styleGroups);
					}
						
					Hashtable textStyles = null;
					Hashtable colCtrlTable = buildRowEntries(rowId, colId, i);
					visible = isValidValue(colCtrlTable, true);
					if (visible) {
						textStyles = new Hashtable();
						textStyles.put(104, colCtrlTable);
					}
					
					Hashtable multiFont = null;
					Hashtable subGroup = null;
					int size = getSizeValue(rowId, colId, i);
					if (isValidValue(Integer.valueOf(size), false)) {
						short[] attrs2 = DoorsUtil.setValue(new short[0], -660, size, false);
						subGroup = new Hashtable();
						subGroup.put(AttrStyleApplier.KEY_LINE_STYLE, attrs2);
					}
					
					colorDef = getWeightValue(rowId, colId, i);
					if (isValidValue(Integer.valueOf(colorDef), false)) {
						short[] attrs = DoorsUtil.setValue(new short[0], -230, colorDef, false);
						subGroup = subGroup == null ? new Hashtable() : subGroup;
						subGroup.put(AttrStyleApplier.KEY_RANGE, attrs);
						ColorScheme colour = getPresetBorder(rowId, colId, i);
						visible = isValidValue(colour, true);
						if (visible) {
							subGroup.put(AttrStyleApplier.KEY_COLOR_SCHEME, colour);
						}
					}
					
					// The background entry survives only when the range subgroup exists, because
					// it is stored as element 1 beside it.
					Hashtable inRowGroups = buildStripeEntry(rowId, colId, i);
					
					if (subGroup != null && subGroup.size() > 0) {
						multiFont = new Hashtable();

						Object[] groups = new Object[2];
						groups[0] = subGroup;
						groups[1] = inRowGroups;

						multiFont.put(0, groups);
					}
					
					if (textStyles != null || multiFont != null) {
						table = table == null ? new Hashtable() : table;
						
						Object[] groups = new Object[2];
						groups[0] = textStyles;
						groups[1] = multiFont;
						
						table.put(102, groups);
					}
					
					if (table != null) {
						group.put(i, table);
					}
				}
				
				if (group.size() > 0) {
					prop = prop == null ? new Hashtable() : prop;
					prop.put(103, group);
				}
				
				props = new ObjectProperties();
				props.setSubtypeCode(500 + offset);
				props.setCaption(StyleGallery.buildStyleName(500 + offset));
				props.setProperties(prop);
				props.setParsed(true);
				// Grid-style ids are built invisible, which sends their runs and cell entries to
				// the per-document tables instead of the view.
				props.setVisible(!isGridStyle(500 + offset));
				presetStyles.put(500 + offset, props);
			}
		}
	}
	
	/**
	 * Fill definition for one preset region: -7 from getPresetValue, -303 from getSkipFlag and
	 * -306 from applyWrapFlag, each added only when set. Returns null if none is set.
	 */
	private static Hashtable buildCellEntry(int row, int col, int cellType) {
		short[] attrs = null;
		ColorScheme colour = null;
		int ticket = getPresetValue(row, col, cellType);
		if (isValidValue(Integer.valueOf(ticket), false)) {
			attrs = DoorsUtil.setValue(attrs, -7, ticket, false);
			// getEmptyBorder returns null for every input, so no colour scheme is attached to a
			// preset fill.
			colour = getEmptyBorder(row, col, cellType);
		}
		
		ticket = getSkipFlag(row, col, cellType);
		if (isValidValue(Integer.valueOf(ticket), false)) {
			attrs = DoorsUtil.setValue(attrs, -303, ticket, false);
		}
		
		attrs = applyWrapFlag(row, col, cellType, attrs);
		
		if (attrs != null && attrs.length > 0) {
			Hashtable table = new Hashtable();
			table.put(AttrStyleApplier.FILL_ATT, attrs);
			
			if (isValidValue(colour, true)) {
				table.put(AttrStyleApplier.KEY_COLOR_SCHEME, colour);
			}

			return table;
		}
		
		return null;
	}
	
	/**
	 * Builds side definitions for one preset region, sides 0 to 5. A side table holds a -659 value
	 * under KEY_LINE_STYLE and/or a -230 colour under KEY_LINE_COLOR with an optional scheme. It
	 * is stored under key 1 as [table, width table from buildPresetEntry]. Returns null if no side
	 * gets either value.
	 */
	private static Hashtable buildRowEntries(int row, int col, int cellType) {
		Hashtable styleTable = null;
		for (int coType = 0; coType < 6; coType++) {
			short[] attrs = null;
			Hashtable table = null;
			
			int ticket = getCategoryValue(row, col, cellType, coType);
			if (isValidValue(Integer.valueOf(ticket), false)) {
				table = new Hashtable();
				attrs = DoorsUtil.setValue(new short[0], -659, ticket, false);
				table.put(AttrStyleApplier.KEY_LINE_STYLE, attrs);
			}
			
			ticket = getOutlineValue(row, col, cellType, coType);
			if (isValidValue(Integer.valueOf(ticket), false)) {
				attrs = DoorsUtil.setValue(new short[0], -230, ticket, false);
				table = table == null ? new Hashtable() : table;
				table.put(AttrStyleApplier.KEY_LINE_COLOR, attrs);
				ColorScheme colour = buildPresetColor(row, col, cellType, coType);
				if (isValidValue(colour, true)) {
					table.put(AttrStyleApplier.KEY_COLOR_SCHEME, colour);
				}
			}
			
			Hashtable group = buildPresetEntry(row, col, cellType, coType);
			
			if (table != null && table.size() > 0) {
				Hashtable colStyle = new Hashtable();
				Object[] groups = new Object[2];
				groups[0] = table;
				groups[1] = group;
				colStyle.put(1, groups);
				styleTable = styleTable == null ? new Hashtable() : styleTable;
				styleTable.put(coType, colStyle);
			}
		}
		return styleTable;
	}

	/**
	 * -660 value for group 0: only rows 0 and 1 outside column 0 set it; Integer.MAX_VALUE
	 * elsewhere means not set.
	 */
	private static int getHeaderIndex(int row, int col) {
		if (row == 0) {
			if (col != 0)	return 1;
		}
		else if (row == 1) {
			if (col != 0)	return 2;
		}
		
		return Integer.MAX_VALUE;
	}

	/**
	 * -658 value for group 2, set on the same cells as getHeaderIndex: row 0 gets 0 and row 1 gets
	 * 2.
	 */
	private static int getFooterIndex(int row, int col) {
		if (row == 0) {
			if (col != 0)	return 0;
		}
		else if (row == 1) {
			if (col != 0)	return 2;
		}
		
		return Integer.MAX_VALUE;
	}

	/**
	 * Rows 0 and 1 outside column 0 get IconStyles.styleIds[col] with bit 16 set, and everything
	 * else is unset. getLineColorIndex applies the same rule for group 2.
	 */
	private static int getFillColorIndex(int row, int col) {
		if (row == 0 || row == 1) {
			if (col == 0) return Integer.MAX_VALUE;
			return 0x00010000 | IconStyles.styleIds[col];
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getLineColorIndex(int row, int col) {
		if (row == 0 || row == 1) {
			if (col == 0) return Integer.MAX_VALUE;
			return 0x00010000 | IconStyles.styleIds[col];
		}
		
		return Integer.MAX_VALUE;
	}

	/**
	 * -303 value per row and region: 0 where listed, unset otherwise. In row 7, region 12 is set
	 * only in column 0; other columns fall out of the switch to unset.
	 */
	private static int getSkipFlag(int row, int col, int cellType) {
		if (row == 0 || row == 3 || row == 5) {
			switch (cellType) {
			case 4 :
				if (col != 0)	return 0;
				break;
			case 12 :
				return 0;
			}
		}
		else if (row == 1 || row == 2 || row == 4 || row == 8 || row == 9) {
			switch (cellType) {
			case 12 :
				return 0;
			}
		}
		else if (row == 6) {
			switch (cellType) {
				case 7:
				case 6:
				case 5:
				case 4:
				case 12:
					return 0;
			}
		}
		else if (row == 7) {
			switch (cellType) {
				case 7:
				case 6:
				case 4:
				case 3:
				case 1:
					return 0;
				case 12:
					if (col == 0) return 0;
			}
		}
		else if (row == 10) {
			switch (cellType) {
			case 12:
			case 4:
				return 0;
			}
		}
		
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Dispatches the -7 fill value by region 0 to 12; any other region number is unset.
	 */
	private static int getPresetValue(int row, int col, int cellType) {
		switch (cellType) {
		case 0:
			return getFillNwCorner(row, col);
		case 1:
			return getFillSwCorner(row, col);
		case 2:
			return getFillNeCorner(row, col);
		case 3:
			return getFillSeCorner(row, col);
		case 4:
			return getFillHeaderRow(row, col);
		case 5:
			return getFillTotalRow(row, col);
		case 6:
			return getFillFirstColumn(row, col);
		case 7:
			return getFillLastColumn(row, col);
		case 8:
			return getFillColumnBand1(row, col);
		case 9:
			return getFillColumnBand2(row, col);
		case 10:
			return getFillRowBand1(row, col);
		case 11:
			return getFillRowBand2(row, col);
		case 12:
			return getDefaultValue(row, col);
		default:
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Region 12 fill per row. Rows 1 (outside column 0) and 9 return 65536, which is 0x00010000
	 * with no low bits. Rows 2 to 4, and column 0 of rows 0 and 1, use IconStyles.styleIds[0]
	 * without that bit.
	 */
	private static int getDefaultValue(int row, int col) {
		if (row == 0) {
			if (col == 0) {
				return IconStyles.styleIds[0];
			}
			
			return 0x00010000 | IconStyles.styleIds[0];
		}
		else if (row == 1) {
			return col == 0 ? IconStyles.styleIds[0] : 65536;
			}
		else if (row == 2 || row == 3 || row == 4) {
				return IconStyles.styleIds[0] ;
		}
		else if (row == 5 || row == 6 || row == 7 || row == 8 || row == 10) {
			return 0x00010000 | IconStyles.styleIds[0];
		}
		else if (row == 9) {
			return 65536;
		}
		
		return Integer.MAX_VALUE;
	}

	/**
	 * The band and corner lookups that return Integer.MAX_VALUE for every input leave those
	 * regions without a preset fill.
	 */
	private static int getFillRowBand1(int row, int col) {
		return Integer.MAX_VALUE;
	}

	private static int getFillRowBand2(int row, int col) {
		return Integer.MAX_VALUE;
	}

	private static int getFillColumnBand1(int row, int col) {
		return Integer.MAX_VALUE;
	}

	private static int getFillColumnBand2(int row, int col) {
		return Integer.MAX_VALUE;
	}

	private static int getFillLastColumn(int row, int col) {
		if (row == 6 || row == 7) {
			return 65536;
		}
		return Integer.MAX_VALUE;
	}

	private static int getFillFirstColumn(int row, int col) {
		if (row == 6 || row == 7) {
			return 65536;
		}
		return Integer.MAX_VALUE;
	}

	private static int getFillTotalRow(int row, int col) {
		if (row == 6) {
			return 65536;
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Header-region fill: row 3 gets 0. Row 0 outside column 0, and rows 5, 6, 7 and 10, get
	 * 65536.
	 */
	private static int getFillHeaderRow(int row, int col) {
		if (row == 0) {
			if (col != 0) {
				return 65536;
			}
		}
		else if (row == 3) {
			return 0;
		}
		else if (row == 5 || row == 6 || row == 7 || row == 10) {
			return 65536;
		}
		return Integer.MAX_VALUE;
	}

	private static int getFillSeCorner(int row, int col) {
		if (row == 7) {
			return 0x00010000 | IconStyles.styleIds[0];
		}
		return Integer.MAX_VALUE;
	}

	private static int getFillSwCorner(int row, int col) {
		if (row == 7) {
			return 0x00010000 | IconStyles.styleIds[0];
		}
		return Integer.MAX_VALUE;
	}

	private static int getFillNeCorner(int row, int col) {
		return Integer.MAX_VALUE;
	}

	private static int getFillNwCorner(int row, int col) {
		return Integer.MAX_VALUE;
	}

	private static ColorScheme getEmptyBorder(int row, int col, int cellType) {
		return null;
	}
	
	/**
	 * The first parameter is the preset row. -306 is set to 1 for regions 4 to 7, and for regions
	 * 1 and 3 only in row 7. Column 0 of rows 0 and 1 gets no flag.
	 */
	private static short[] applyWrapFlag(int gridStyle, int col, int style, short[] wraps) {
		if (gridStyle == 0 || gridStyle == 1) {
			if (col == 0) {
				return wraps;
			}
		}
		
		switch (style) {
		case 3:
		case 1:
			if (gridStyle == 7) {
				wraps = DoorsUtil.setValue(wraps, -306, 1, false);
			}
			break;
		case 4 :
		case 5 :
		case 6 :
		case 7 :
			wraps = DoorsUtil.setValue(wraps, -306, 1, false);
			break;
		}
		
		return wraps;
	}
	
	/**
	 * -659 value per region and side (coType 0 to 5). When the run is built, -1 disables the side,
	 * 0, 1 or 2 name a record fetched through the view, and Integer.MAX_VALUE leaves the side
	 * undefined.
	 */
	private static int getCategoryValue(int row, int col, int cellType, int coType) {
		switch (cellType) {
		case 0:
			return getBrightnessValue(row, col, coType);
		case 1:
			return getHueValue(row, col, coType);
		case 2:
			return getSaturationValue(row, col, coType);
		case 3:
			return getShadeValue(row, col, coType);
		case 4:
			return getTintValue(row, col, coType);
		case 5:
			return getRuleValue(row, col, coType);
		case 6:
			return getRimValue(row, col, coType);
		case 7:
			return getFrameValue(row, col, coType);
		case 8:
			return getEdgeValue(row, col, coType);
		case 9:
			return getBandValue(row, col, coType);
		case 10:
			return getStripeValue(row, col, coType);
		case 11:
			return getNoneValue(row, col, coType);
		case 12:
			return getCornerValue(row, col, coType);
		default:
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Region 12 sides per row. For example, row 1 outside column 0 sets sides 0 to 3 to 0 and
	 * sides 4 and 5 to -1. Row 2 disables sides 0, 1, 4 and 5 and leaves sides 2 and 3 unset.
	 */
	private static int getCornerValue(int row, int col, int coType) {
		if (row == 0) {
			if (col == 0) {
				return -1;
			}
			else {
				return 0;
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return coType == 0 || coType == 1 || coType == 2 || coType == 3 ? 0 : -1;
			}
		}
		else if (row == 2) {
			return coType == 2 || coType == 3 ? Integer.MAX_VALUE : -1;
		}
		else if (row == 3) {
			return coType == 0 || coType == 1 || coType == 2 || coType == 3 ? 0 : -1;
		}
		else if (row == 5) {
			return coType == 5 ? -1 : Integer.MAX_VALUE;
		}
		else if (row == 7) {
			return coType == 0 || coType == 1 || coType == 4 || coType == 5 ? -1 : Integer.MAX_VALUE;
		}
		else if (row == 9 || row == 10) {
			return -1;
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getStripeValue(int row, int col, int coType) {
		if (row == 3) {
			if (coType == 2 || coType == 3) {
				return 0;
			}
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getNoneValue(int row, int col, int coType) {
		return Integer.MAX_VALUE;
	}

	private static int getEdgeValue(int row, int col, int coType) {
		if (row == 0) {
			if (col != 0 && (coType == 2 || coType == 3)) {
				return 0;
			}
		}
		else if (row == 3) {
			if (coType == 0 || coType == 1) {
				return 0;
			}
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getBandValue(int row, int col, int coType) {
		if (row == 3) {
			if (coType == 0 || coType == 1) {
				return 0;
			}
		}
		
		return Integer.MAX_VALUE;
	}

	/**
	 * Row 0 outside column 0: sides 1 to 4 get 0, side 0 gets 1, side 5 gets -1. Row 1 outside
	 * column 0 sets only side 0, to 1.
	 */
	private static int getFrameValue(int row, int col, int coType) {
		if (row == 0) {
			if (col != 0) {
				if (coType == 1 || coType == 2 || coType == 3 || coType == 4) {
					return 0;
				}
				return coType == 0 ? 1 : -1;
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return coType == 0 ? 1 : Integer.MAX_VALUE;
			}
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getRimValue(int row, int col, int coType) {
		if (row == 0) {
			if (col != 0) {
				if (coType == 0 || coType == 2 || coType == 3 || coType == 4) {
					return 0;
				}
				return coType == 1 ? 1 : -1;
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return coType == 1 ? 1 : Integer.MAX_VALUE;
			}
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getRuleValue(int row, int col, int coType) {
		if (row == 0) {
			if (col != 0) {
				if (coType == 0 || coType == 1) {
					return 0;
				}
				return coType == 2 || coType == 3 ? 1 : -1;
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return coType == 2 ? 1 : Integer.MAX_VALUE;
			}
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getTintValue(int row, int col, int coType) {
		if (row == 0) {
			if (col != 0) {
				if (coType == 0 || coType == 1 || coType == 2) {
					return 0;
				}
				return coType == 3 ? 1 : -1;
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return coType == 3 ? 2 : Integer.MAX_VALUE;
			}
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getShadeValue(int row, int col, int coType) {
		if (row == 1) {
			if (col != 0) {
				return coType == 0 || coType == 2 ? -1 : Integer.MAX_VALUE;
			}
		}
		else if (row == 9) {
			return coType == 0 ? -1 : Integer.MAX_VALUE;
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getHueValue(int row, int col, int coType) {
		if (row == 1) {
			if (col != 0) {
				return coType == 1 || coType == 2 ? -1 : Integer.MAX_VALUE;
			}
		}
		else if (row == 9) {
			return coType == 1 ? -1 : Integer.MAX_VALUE;
		}

		return Integer.MAX_VALUE;
	}

	private static int getSaturationValue(int row, int col, int coType) {
		if (row == 1) {
			if (col != 0) {
				return coType == 3 ? -1 : Integer.MAX_VALUE;
			}
		}
		else if (row == 9) {
			return coType == 0 ? -1 : Integer.MAX_VALUE;
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getBrightnessValue(int row, int col, int coType) {
		if (row == 9) {
			if (coType == 1) {
				return -1;
			}
		}
		
		return Integer.MAX_VALUE;
	}

	/**
	 * -230 colour per region and side, dispatched by region like getCategoryValue.
	 */
	private static int getOutlineValue(int row, int col, int cellType, int coType) {
		switch (cellType) {
		case 0:
			return getMarkerValue(row, col, coType);
		case 1:
			return getTickValue(row, col, coType);
		case 2:
			return getArrowValue(row, col, coType);
		case 3:
			return getBulletValue(row, col, coType);
		case 4:
			return getOutlineHeaderRow(row, col, coType);
		case 5:
			return getOutlineTotalRow(row, col, coType);
		case 6:
			return getOutlineFirstColumn(row, col, coType);
		case 7:
			return getOutlineLastColumn(row, col, coType);
		case 8:
			return getOutlineColumnBand1(row, col, coType);
		case 9:
			return getOutlineColumnBand2(row, col, coType);
		case 10:
			return getOutlineRowBand1(row, col, coType);
		case 11:
			return getOutlineRowBand2(row, col, coType);
		case 12:
			return getOutlineWholeTable(row, col, coType);
		default:
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Region 12 colour. Row 1 uses IconStyles.styleIds[col] without bit 16, even in column 0,
	 * while row 0 column 0 stays unset.
	 */
	private static int getOutlineWholeTable(int row, int col, int coType) {
		if (row == 0) {
			if (col != 0) {
				return 0x00010000 | IconStyles.styleIds[col];
			}
		}
		else if (row == 1) {
			return IconStyles.styleIds[col];
		}
		else if (row == 2) {
			if (col == 0) {
				return coType == 2 || coType == 3 ? IconStyles.styleIds[0] : Integer.MAX_VALUE;
			}
			return coType == 2 || coType == 3 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
		}
		else if (row == 3) {
			if (col == 0) {
				return coType == 0 || coType == 1 || coType == 2 || coType == 3 ? IconStyles.styleIds[0] : Integer.MAX_VALUE;
			}
			return coType == 0 || coType == 1 || coType == 2 || coType == 3 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
		}
		else if (row == 4) {
			if (col == 0) {
				return IconStyles.styleIds[col];
			}
			return 0x00010000 | IconStyles.styleIds[col];
		}
		else if (row == 5) {
			return coType != 5 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
		}
		else if (row == 6) {
			return 65536;
		}
		else if (row == 7) {
			return coType == 0 || coType == 1 || coType == 4 || coType == 5 ? Integer.MAX_VALUE : 0x00010000 | IconStyles.styleIds[0];
		}
		else if (row == 8) {
			return 0x00010000 | IconStyles.styleIds[col];
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getOutlineRowBand1(int row, int col, int coType) {
		if (row == 3) {
			if (col == 0) {
				return coType == 2 || coType == 3 ? IconStyles.styleIds[0] : Integer.MAX_VALUE;
			}
			return coType == 2 || coType == 3 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getOutlineRowBand2(int row, int col, int coType) {
		return Integer.MAX_VALUE;
	}

	private static int getOutlineColumnBand1(int row, int col, int coType) {
		if (row == 0) {
			if (col != 0) {
				return coType == 2 || coType == 3 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
			}
		}
		else if (row == 3) {
			if (col == 0) {
				return coType == 0 || coType == 1 ? IconStyles.styleIds[0] : Integer.MAX_VALUE;
			}
			return coType == 0 || coType == 1 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getOutlineColumnBand2(int row, int col, int coType) {
		if (row == 3) {
			if (col == 0) {
				return coType == 0 || coType == 1 ? IconStyles.styleIds[0] : Integer.MAX_VALUE;
			}
			return coType == 0 || coType == 1 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getOutlineLastColumn(int row, int col, int coType) {
		if (row == 0) {
			if (col != 0) {
				return coType == 5 ? Integer.MAX_VALUE : 0x00010000 | IconStyles.styleIds[col];
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return coType == 0 ? 65536 : Integer.MAX_VALUE;
			}
		}
		else if (row == 9) {
			return coType == 0 ? 65536 : Integer.MAX_VALUE;
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getOutlineFirstColumn(int row, int col, int coType) {
		if (row == 0) {
			if (col != 0) {
				return coType == 5 ? Integer.MAX_VALUE : 0x00010000 | IconStyles.styleIds[col];
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return coType == 1 ? 65536 : Integer.MAX_VALUE;
			}
		}
		else if (row == 9) {
			return coType == 1 ? 65536 : Integer.MAX_VALUE;
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getOutlineTotalRow(int row, int col, int coType) {
		if (row == 0) {
			if (col != 0) {
				return coType == 0 || coType == 1 || coType == 2 || coType == 3 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return coType == 2 ? 65536 : Integer.MAX_VALUE;
			}
		}
		else if (row == 2) {
			if (col == 0) {
				return coType == 2 ? IconStyles.styleIds[0] : Integer.MAX_VALUE;
			}
			return coType == 2 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
		}
		else if (row == 3 || row == 4) {
			if (col == 0) {
				return coType == 2 ? IconStyles.styleIds[0] : Integer.MAX_VALUE;
			}
			return coType == 2 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
		}
		else if (row == 5 || row == 8) {
			return coType == 2 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
		}
		else if (row == 7 || row == 10) {
			return coType == 2 ? 0x00010000 | IconStyles.styleIds[0] : Integer.MAX_VALUE;
		}
		else if (row == 6 || row == 9) {
			return coType == 2 ? 65536 : Integer.MAX_VALUE;
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getOutlineHeaderRow(int row, int col, int coType) {
		if (row == 0) {
			if (col != 0) {
				if (coType == 0 || coType == 1 || coType == 2) {
					return 0x00010000 | IconStyles.styleIds[col];
				}
				return coType == 3 ? 65536 : Integer.MAX_VALUE;
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return coType == 3 ? 65536 : Integer.MAX_VALUE;
			}
		}
		else if (row == 2) {
			if (col == 0) {
				return coType == 3 ? IconStyles.styleIds[0] : Integer.MAX_VALUE;
			}
			return coType == 3 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
		}
		else if (row == 4) {
			if (col == 0) {
				return coType == 3 ? IconStyles.styleIds[0] : Integer.MAX_VALUE;
			}
			return coType == 3 ? 0x00010000 | IconStyles.styleIds[col] : Integer.MAX_VALUE;
		}
		else if (row == 7) {
			return coType == 3 ? 0x00010000 | IconStyles.styleIds[0] : Integer.MAX_VALUE;
		}
		else if (row == 6 || row == 9) {
			return coType == 3 ? 65536 : Integer.MAX_VALUE;
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getBulletValue(int row, int col, int coType) {

		return Integer.MAX_VALUE;
	}

	private static int getTickValue(int row, int col, int coType) {

		return Integer.MAX_VALUE;
	}

	private static int getArrowValue(int row, int col, int coType) {
		
		return Integer.MAX_VALUE;
	}

	private static int getMarkerValue(int row, int col, int coType) {
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Only row 1 outside column 0 attaches a scheme, to region 12 sides 0 to 3. It is built from
	 * base index 0 and value 50000 through setData.
	 */
	private static ColorScheme buildPresetColor(int row, int col, int cellType, int coType) {
		if (row == 1) {
			if (col != 0) {
				switch (cellType) {
				case 12 :
					if (coType == 0 || coType == 1 || coType == 2 || coType == 3) {
						ColorScheme colour = new ColorScheme();
						int[] baseColour = new int[1];
						int[] colours = new int[1];
						baseColour[0] = 0;
						
						colours[0] = 50000;
						colour.setData(null, null, baseColour, colours);
						return colour;
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Chooses per row which region and side pairs get a width table. Example, row 9: regions 7, 6,
	 * 5 and 4 for sides 0, 1, 2 and 3 respectively.
	 */
	private static Hashtable buildPresetEntry(int row, int col, int cellType, int coType) {
		if (row == 1) {
			if (col == 0) {
				switch (cellType) {
				case 12 :
					return buildPresetFontEntry(row, col, cellType);
				}
			}
		}
		else if (row == 2) {
			if (cellType == 12 && (coType == 2 || coType == 3) || cellType == 5 && coType == 2 || cellType == 4 && coType == 3) {
				return buildPresetFontEntry(row, col, cellType);
			}
		}
		else if (row == 3) {
			if (cellType == 5 && coType == 2) {
				return buildPresetFontEntry(row, col, cellType);
			}
		}
		else if (row == 4) {
			if (cellType == 12 || cellType == 5 && coType == 2 || cellType == 4 && coType == 3) {
				return buildPresetFontEntry(row, col, cellType);
			}
		}
		else if (row == 5) {
			if (cellType == 12 && coType != 5 || cellType == 5 && coType == 2) {
				return buildPresetFontEntry(row, col, cellType);
			}
		}
		else if (row == 6) {
			if (cellType == 12 || cellType == 5 && coType == 2 || cellType == 4 && coType == 3) {
				return buildPresetFontEntry(row, col, cellType);
			}
		}
		else if (row == 7) {
			if (cellType == 12 && (coType == 2 || coType == 3) || cellType == 5 && coType == 2 || cellType == 4 && coType == 3) {
				return buildPresetFontEntry(row, col, cellType);
			}
		}
		else if (row == 8) {
			if (cellType == 12 || cellType == 5 && coType == 2) {
				return buildPresetFontEntry(row, col, cellType);
			}
		}
		else if (row == 9) {
			if (cellType == 7 && coType == 0 || cellType == 6 && coType == 1 || cellType == 5 && coType == 2 || cellType == 4 && coType == 3)
			{
				return buildPresetFontEntry(row, col, cellType);
			}
		}
		else if (row == 10) {
			if (cellType == 5 && coType == 2) {
				return buildPresetFontEntry(row, col, cellType);
			}
		}
		
		return null;
	}

	/**
	 * The width tables differ only in -201 and the float -200; -202 is always 0. Row 3 and the
	 * listed region-5 rows get -201 1 with 1.3333. The second group of cases gets 2.0, row 6
	 * regions 4 and 5 get 3.0, and every other case gets 1.0.
	 */
	private static Hashtable buildPresetFontEntry(int row, int col, int cellType) {
		if (row == 3 || row == 4 && cellType == 5 || row == 5 && cellType == 5 || row == 7 && cellType == 5 || row == 10 && cellType == 5) {
			Hashtable attrs = new Hashtable();
			short[] fontAttrs = DoorsUtil.setValue(new short[0], -201, 1, false);
			fontAttrs = DoorsUtil.setValue(fontAttrs, -202, 0, false);
			fontAttrs = DoorsUtil.setFloat(fontAttrs, -200, 1.3333f, false);
			
			Hashtable table = new Hashtable();
			table.put(AttrStyleApplier.KEY_LINE_WIDTH, fontAttrs);
			return table;
		}
		else if (row == 4 && cellType == 4 || row == 7 && (cellType == 12 || cellType == 4) || row == 8 && cellType == 5 || row == 9 && (cellType == 7 || cellType == 6 || cellType == 5 || cellType == 4)) {
			Hashtable attrs = new Hashtable();
			short[] fontAttrs = DoorsUtil.setValue(new short[0], -201, 0, false);
			fontAttrs = DoorsUtil.setValue(fontAttrs, -202, 0, false);
			fontAttrs = DoorsUtil.setFloat(fontAttrs, -200, 2.0f, false);
			Hashtable table = new Hashtable();
			table.put(AttrStyleApplier.KEY_LINE_WIDTH, fontAttrs);
			return table;
		}
		else if (row == 6 && (cellType == 5 || cellType == 4)) {
			Hashtable attrs = new Hashtable();
			short[] fontAttrs = DoorsUtil.setValue(new short[0], -201, 0, false);
			fontAttrs = DoorsUtil.setValue(fontAttrs, -202, 0, false);
			fontAttrs = DoorsUtil.setFloat(fontAttrs, -200, 3.0f, false);
			Hashtable table = new Hashtable();
			table.put(AttrStyleApplier.KEY_LINE_WIDTH, fontAttrs);
			return table;
		}
		else {
			Hashtable attrs = new Hashtable();
			short[] fontAttrs = DoorsUtil.setValue(new short[0], -201, 0, false);
			fontAttrs = DoorsUtil.setValue(fontAttrs, -202, 0, false);
			fontAttrs = DoorsUtil.setFloat(fontAttrs, -200, 1.0f, false);
			Hashtable table = new Hashtable();
			table.put(AttrStyleApplier.KEY_LINE_WIDTH, fontAttrs);
			return table;
		}
	}

	/**
	 * -660 value of a region's range subgroup; only regions 4, 5 and 12 can set it. A value of -1
	 * makes applyIndentAttrs store a flags-reset range.
	 */
	private static int getSizeValue(int row, int col, int cellType) {
		switch (cellType) {
		case 4:
			return getSizeValueHeaderRow(row, col);
		case 5:
			return getSizeValueTotalRow(row, col);
		case 12:
			return getSizeValueWholeTable(row, col);
		default:
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Rows 0 to 4 give -1; rows 5 to 10 are unset.
	 */
	private static int getSizeValueWholeTable(int row, int col) {
		if (row == 5 || row == 6 || row == 7 || row == 8 || row == 9 || row == 10) {
			return Integer.MAX_VALUE;
		}
		
		return -1;
	}

	private static int getSizeValueTotalRow(int row, int col) {
		if (row == 0 || row == 1) {
			if (col != 0) {
				return -1;
			}
		}
		else if (row == 2 || row == 4) {
			return -1;
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getSizeValueHeaderRow(int row, int col) {
		if (row == 1) {
			if (col != 0) {
				return -1;
			}
		}
		else if (row == 2 || row == 4) {
				return -1;
		}
		else if (row == 3) {
			return 0;
		}
		
		return Integer.MAX_VALUE;
	}

	/**
	 * -230 colour of a region's range subgroup, which is also what lets a colour scheme from
	 * getPresetBorder be attached.
	 */
	private static int getWeightValue(int row, int col, int cellType) {
		switch (cellType) {
		case 0:
			return getWeightValueNwCorner(row, col);
		case 1:
			return getWeightValueSwCorner(row, col);
		case 2:
			return getWeightValueNeCorner(row, col);
		case 3:
			return getWeightValueSeCorner(row, col);
		case 4:
			return getWeightValueHeaderRow(row, col);
		case 5:
			return getWeightValueTotalRow(row, col);
		case 6:
			return getWeightValueFirstColumn(row, col);
		case 7:
			return getWeightValueLastColumn(row, col);
		case 8:
			return getWeightValueColumnBand1(row, col);
		case 9:
			return getWeightValueColumnBand2(row, col);
		case 10:
			return getWeightValueRowBand1(row, col);
		case 11:
			return getWeightValueRowBand2(row, col);
		case 12:
			return getWeightValueWholeTable(row, col);
		default:
			return Integer.MAX_VALUE;
		}
	}
	
	/**
	 * Row 10 outside column 0 reads IconStyles.styleIds[(col-1)*2+1], the first of the two entries
	 * that appendStyleSuffix names; column 2 reads entry 3.
	 */
	private static int getWeightValueWholeTable(int row, int col) {
		if (row == 5 || row == 7) {
			return 65536;
		}
		
		if (row == 6 || row == 8 || row == 9) {
			return 0x00010000 | IconStyles.styleIds[col];
		}
		
		if (row == 10) {
			return col == 0 ? 0x00010000 | IconStyles.styleIds[col] : 0x00010000 | IconStyles.styleIds[(col - 1) * 2 + 1];
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getWeightValueRowBand1(int row, int col) {
		if (row == 0) {
			if (col != 0) {
				return 0x00010000 | IconStyles.styleIds[col];
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return 65536;
			}
		}
		else if (row == 2 || row == 4) {
			return col == 0 ? IconStyles.styleIds[0] : 0x00010000 | IconStyles.styleIds[col];
		}
		else if (row == 5 || row == 6 || row == 8 || row == 9) {
			return 0x00010000 | IconStyles.styleIds[col];
		}
		else if (row == 7) {
			return 0x00010000 | IconStyles.styleIds[0];
		}
		else if (row == 10) {
			return col == 0 ? 0x00010000 | IconStyles.styleIds[col] : 0x00010000 | IconStyles.styleIds[(col - 1) * 2 + 1];
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getWeightValueRowBand2(int row, int col) {
		
		return Integer.MAX_VALUE;
	}

	private static int getWeightValueColumnBand1(int row, int col) {
		if (row == 0) {
			if (col != 0) {
			return 0x00010000 | IconStyles.styleIds[col];
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return 65536;
			}
		}
		else if (row == 2 || row == 4) {
			return col == 0 ? IconStyles.styleIds[0] : 0x00010000 | IconStyles.styleIds[col];
		}
		else if (row == 5 || row == 6 || row == 8 || row == 9) {
			return 0x00010000 | IconStyles.styleIds[col];
		}
		else if (row == 7) {
			return 0x00010000 | IconStyles.styleIds[0];
		}
		else if (row == 10) {
			return col == 0 ? 0x00010000 | IconStyles.styleIds[col] : 0x00010000 | IconStyles.styleIds[(col - 1) * 2 + 1];
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getWeightValueColumnBand2(int row, int col) {

		return Integer.MAX_VALUE;
	}

	private static int getWeightValueLastColumn(int row, int col) {
		if (row == 6 || row == 7 || row == 9) {
			return 0x00010000 | IconStyles.styleIds[col];
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getWeightValueFirstColumn(int row, int col) {
		if (row == 6 || row == 7 || row == 9) {
			return 0x00010000 | IconStyles.styleIds[col];
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getWeightValueTotalRow(int row, int col) {
		if (row == 5 || row == 7) {
			return 65536;
		}
		
		if (row == 6 || row == 8 || row == 9) {
			return 0x00010000 | IconStyles.styleIds[col];
		}
		
		if (row == 10) {
			return col == 0 ? 0x00010000 | IconStyles.styleIds[col] : 0x00010000 | IconStyles.styleIds[(col - 1) * 2 + 1];
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getWeightValueHeaderRow(int row, int col) {
		if (row == 0) {
			if (col != 0) {
				return 0x00010000 | IconStyles.styleIds[col];
			}
		}
		else if (row == 3) {
			return col == 0 ? IconStyles.styleIds[0] : 0x00010000 | IconStyles.styleIds[col];
		}
		else if (row == 5 || row == 6 || row == 7 || row == 8) {
			return 0x00010000 | IconStyles.styleIds[col];
		}
		else if (row == 9) {
			return 0x00010000 | IconStyles.styleIds[0];
		}
		else if (row == 10) {
			// The header region of row 10 reads the second entry of the pair, (col-1)*2+2; column
			// 1 reads entry 2.
			return col == 0 ? 0x00010000 | IconStyles.styleIds[0] : 0x00010000 | IconStyles.styleIds[(col - 1) * 2 + 2];
		}
		
		return Integer.MAX_VALUE;
	}

	private static int getWeightValueSeCorner(int row, int col) {
		
		return Integer.MAX_VALUE;
	}

	private static int getWeightValueSwCorner(int row, int col) {
		
		return Integer.MAX_VALUE;
	}

	private static int getWeightValueNeCorner(int row, int col) {

		return Integer.MAX_VALUE;
	}

	private static int getWeightValueNwCorner(int row, int col) {
		
		return Integer.MAX_VALUE;
	}

	/**
	 * Scheme attached beside a range colour. Regions 0 to 3, 9, 11 and any other number get none.
	 */
	private static ColorScheme getPresetBorder(int row, int col, int cellType) {
		switch (cellType)
		{
		case 4 :
			return buildBorderHeaderRow(row, col);
		case 5 :
			return buildBorderTotalRow(row, col);
		case 6 :
			return buildBorderFirstColumn(row, col);
		case 7 :
			return buildBorderLastColumn(row, col);
		case 8 :
			return buildBorderColumnBand1(row, col);
		case 10 :
			return buildBorderRowBand1(row, col);
		case 11 :
			return null;
		case 12 :
			return buildBorderWholeTable(row, col);
		default :
			return null;
		}
	}
	
	/**
	 * Each scheme is a one-element base array and a one-element value array passed to setData
	 * after two nulls. Here rows 6, 8 and 10, plus row 9 column 0, use base 0 with 20000.
	 */
	private static ColorScheme buildBorderWholeTable(int row, int col) {
		if (row == 6 || row == 8 || row == 10) {
			ColorScheme colour = new ColorScheme();
			int[] baseColour = new int[1];
			int[] percent = new int[1];
			baseColour[0] = 0;
			
			percent[0] = 20000;
			colour.setData(null, null, baseColour, percent);
			return colour;
		}
		else if (row == 9) {
			if (col == 0) {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 0;
				
				percent[0] = 20000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
		}
		
		return null;
	}

	private static ColorScheme buildBorderRowBand1(int row, int col) {
		if (row == 0) {
			if (col != 0) {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 5;
				
				percent[0] = 40000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
		}
		else if (row == 1) {
			if (col != 0) {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 5;
				
				percent[0] = 20000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
		}
		else if (row == 2 || row == 4) {
			ColorScheme colour = new ColorScheme();
			int[] baseColour = new int[1];
			int[] percent = new int[1];
			baseColour[0] = 5;
			
			percent[0] = 20000;
			colour.setData(null, null, baseColour, percent);
			return colour;
		}
		else if (row == 5 || row == 7) {
			ColorScheme colour = new ColorScheme();
			int[] baseColour = new int[1];
			int[] percent = new int[1];
			baseColour[0] = 0;
			
			percent[0] = 20000;
			colour.setData(null, null, baseColour, percent);
			return colour;
		}
		else if (row == 6 || row == 8 || row == 10) {
			ColorScheme colour = new ColorScheme();
			int[] baseColour = new int[1];
			int[] percent = new int[1];
			baseColour[0] = 0;
			
			percent[0] = 40000;
			colour.setData(null, null, baseColour, percent);
			return colour;
		}
		else if (row == 9) {
			if (col == 0) {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 0;
				
				percent[0] = 40000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
			else {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 1;
				
				percent[0] = 60000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
		}
		
		return null;
	}

	private static ColorScheme buildBorderColumnBand1(int row, int col) {
		if (row == 0) {
			if (col != 0) {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 5;
				
				percent[0] = 40000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
		}
		else if (row == 1) {
			if (col != 0) {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 5;
				
				percent[0] = 20000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
		}
		else if (row == 2 || row == 4) {
			ColorScheme colour = new ColorScheme();
			int[] baseColour = new int[1];
			int[] percent = new int[1];
			baseColour[0] = 5;
			
			percent[0] = 20000;
			colour.setData(null, null, baseColour, percent);
			return colour;
		}
		else if (row == 5 || row == 7) {
			ColorScheme colour = new ColorScheme();
			int[] baseColour = new int[1];
			int[] percent = new int[1];
			baseColour[0] = 0;
			
			percent[0] = 20000;
			colour.setData(null, null, baseColour, percent);
			return colour;
		}
		else if (row == 6 || row == 8 || row == 10) {
			ColorScheme colour = new ColorScheme();
			int[] baseColour = new int[1];
			int[] percent = new int[1];
			baseColour[0] = 0;
			
			percent[0] = 40000;
			colour.setData(null, null, baseColour, percent);
			return colour;
		}
		else if (row == 9) {
			if (col == 0) {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 0;
				
				percent[0] = 40000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
			else {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 1;
				
				percent[0] = 60000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
		}
		
		return null;
	}
	
	private static ColorScheme buildBorderLastColumn(int row, int col) {
		if (row == 9) {
			if (col == 0) {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 0;
				
				percent[0] = 60000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
			else {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 1;
				
				percent[0] = 60000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
		}
		
		return null;
	}
	
	private static ColorScheme buildBorderFirstColumn(int row, int col) {
		if (row == 9) {
			if (col == 0) {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 0;
				
				percent[0] = 60000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
			else {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 1;
				
				percent[0] = 60000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
		}
		
		return null;
	}
	
	private static ColorScheme buildBorderTotalRow(int row, int col) {
		if (row == 8 || row == 10) {
			ColorScheme colour = new ColorScheme();
			int[] baseColour = new int[1];
			int[] percent = new int[1];
			baseColour[0] = 0;
			
			percent[0] = 20000;
			colour.setData(null, null, baseColour, percent);
			return colour;
		}
		else if (row == 9) {
			if (col == 0) {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 0;
				
				percent[0] = 60000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
			else {
				ColorScheme colour = new ColorScheme();
				int[] baseColour = new int[1];
				int[] percent = new int[1];
				baseColour[0] = 1;
				
				percent[0] = 40000;
				colour.setData(null, null, baseColour, percent);
				return colour;
			}
		}
		
		return null;
	}
	
	private static ColorScheme buildBorderHeaderRow(int row, int col) {
		if (row == 8) {
			ColorScheme colour = new ColorScheme();
			int[] baseColour = new int[1];
			int[] percent = new int[1];
			baseColour[0] = 0;
			
			percent[0] = 20000;
			colour.setData(null, null, baseColour, percent);
			return colour;
		}
		
		return null;
	}

	/**
	 * Only regions 8 and 10 can get a non-zero -232 width; every other region gets 0, which
	 * buildStyleEntry leaves out.
	 */
	private static int getPatternWidth(int row, int col, int cellType) {
		switch (cellType) {
		case 8:
			return getPatternWidthColumnBand1(row, col);
		case 10:
			return getPatternWidthRowBand1(row, col);
		default:
			return 0;
		}
	}

	private static int getPatternWidthRowBand1(int row, int col) {
		if (row == 0) {
			if (col != 0) {
				return 60;
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return 80;
			}
		}
		else if (row == 2 || row == 4) {
			return 80;
		}
		
		return 0;
	}

	private static int getPatternWidthColumnBand1(int row, int col) {
		if (row == 0) {
			if (col != 0) {
				return 60;
			}
		}
		else if (row == 1) {
			if (col != 0) {
				return 80;
			}
		}
		else if (row == 2 || row == 4) {
			return 80;
		}
		
		return 0;
	}
	
	/**
	 * Lists per row which regions get the background entry. For example, row 6 covers regions 4 to
	 * 8, 10 and 12, while row 2 covers only 8 and 10.
	 */
	private static Hashtable buildStripeEntry(int row, int col, int cellType) {
		int pattern = getPatternWidth(row, col, cellType);
		if (row == 0) {
			if (col != 0) {
				switch (cellType) {
				case 10 :
				case 8 :
				case 4 :
					return buildStyleEntry(row, col, pattern);
				}
			}
		}
		else if (row == 1) {
			if (col != 0) {
				switch (cellType) {
				case 10 :
				case 8 :
					return buildStyleEntry(row, col, pattern);
				}
			}
		}
		else if (row == 2 || row == 4) {
			switch (cellType) {
			case 10 :
			case 8 :
				return buildStyleEntry(row, col, pattern);
			}
		}
		else if (row == 5) {
			switch (cellType) {
			case 12 :
			case 10 :
			case 8 :
			case 5 :
			case 4 :
				return buildStyleEntry(row, col, pattern);
			}
		}
		else if (row == 6) {
			switch (cellType) {
			case 12 :
			case 10 :
			case 8 :
			case 7 :
			case 6 :
			case 5 :
			case 4 :
				return buildStyleEntry(row, col, pattern);
			}
		}
		else if (row == 7) {
			switch (cellType)
			{
			case 12 :
			case 10 :
			case 8 :
			case 7 :
			case 6 :
			case 5 :
			case 4 :
				return buildStyleEntry(row, col, pattern);
			}
		}
		else if (row == 8) {
			switch (cellType) {
			case 12 :
			case 10 :
			case 8 :
			case 5 :
			case 4 :
				return buildStyleEntry(row, col, pattern);
			}
		}
		else if (row == 9) {
			switch (cellType) {
			case 12 :
			case 10 :
			case 8 :
			case 7 :
			case 6 :
			case 5 :
			case 4 :
				return buildStyleEntry(row, col, pattern);
			}
		}
		else if (row == 10) {
			switch (cellType) {
			case 12 :
			case 10 :
			case 8 :
			case 5 :
			case 4 :
				return buildStyleEntry(row, col, pattern);
			}
		}
		
		return null;
	}
	
	/**
	 * Fixed -231, -233, -480 and -104 values, plus -232 when the width is non-zero, all stored
	 * under KEY_RANGE.
	 */
	private static Hashtable buildStyleEntry(int row, int col, int pattern) {
		Hashtable table = new Hashtable();
		short[] backAttrs = DoorsUtil.setValue(new short[0], -231, -1, false);
		backAttrs = DoorsUtil.setValue(backAttrs, -233, 1, false);
		backAttrs = DoorsUtil.setValue(backAttrs, -480, 0, false);
		backAttrs = DoorsUtil.setValue(backAttrs, -104, 0, false);
		if (pattern != 0) {
			backAttrs = DoorsUtil.setValue(backAttrs, -232, pattern, false);

		}
		
		table.put(AttrStyleApplier.KEY_RANGE, backAttrs);
		return table;
	}
	
	/**
	 * Returns the fill record at index row from the view's table, only for FILL_ATT; other kinds
	 * or a null view give null.
	 */
	public static short[] getRowAttrs(DocumentView designer, int row, int cellAttrType)
	{
		if (designer != null) {
			AttrTable table = designer.getSelection();
			if (cellAttrType == AttrStyleApplier.FILL_ATT) {
				return table.getAttrs(268435469, row);
			}
		}
		
		return null;
	}
	
	public static short[] getColumnAttrs(AttrTable table, int col, int cellAttrType)
	{
		if (table != null && cellAttrType == AttrStyleApplier.FILL_ATT) {
			return table.getAttrs(268435469, col);
		}
		
		return null;
	}
	
	/**
	 * Reads key 213 of the record at attrIndex; a value that SheetUtils.isValidIndex rejects comes
	 * back as -1.
	 */
	public static int getCachedLineIndex(AttrTable table, int attrIndex) {
		int lineIndex = table.getInt(268435484, attrIndex, 213);
		return SheetUtils.isValidIndex(lineIndex) ? lineIndex : -1;
	}
	
	/**
	 * Works on a copy of the record, or starts from null, sets key 213 and interns the result. The
	 * record at attrIndex stays as it was, so callers must switch to the returned index.
	 */
	public static int setCachedLineIndex(AttrTable table, int attrIndex, int lineIndex) {
		short[] val = table.getAttrs(268435484, attrIndex);
		if (val != null) {
			val = (short[]) val.clone();
		}
		
		val = DoorsUtil.setValue(val, 213, lineIndex, false);
		return table.addAttrs(val, 268435484);
	}
	
	/**
	 * Drops the document's definitions, its non-visible runs and its cell entries. Runs and
	 * overrides kept on the view are not touched here.
	 */
	public static void clearDocumentCaches(DoorData document) {
		StyleGallery.clearDocStyles(document);
		
		StyleGallery.removeDocStyles(document);
		
		StyleGallery.removeDocCellStyles(document);
	}
	
	/**
	 * Clears the built-ins, every document's non-visible runs and every document's cell cache;
	 * documentStyles is left as it is.
	 */
	public static void clearAllCaches() {
		clearPresetStyles();
		
		releaseDocStyles();
		
		releaseCellStyles();
	}
	
	/**
	 * Matches ids 500, 507, 514 to 520 and 528 to 573: column 0 of rows 0 and 1, all of row 2, and
	 * rows 4 to 10. The built-ins outside this set, 501 to 506, 508 to 513 and 521 to 527, are
	 * created visible.
	 */
	public static boolean isGridStyle(int id) {
		boolean result;
		
		result = (id == 500) || (id == 507) || (id >= 514 && id <= 520) || (id >= 528 && id < 574);

		return result;
	}
	
	/**
	 * Maps documentKey to a Hashtable from style id to the CharacterRun built from a non-visible
	 * definition.
	 */
	private static Hashtable documentPanels;
	
	/**
	 * Grid ids are looked up only in the per-document table, other ids below 574 only on the view,
	 * and ids of 574 and above in the document table first, then on the view.
	 */
	private static CharacterRun findStyle(DocumentView designer, int styleId) {
		CharacterRun prop;
		prop = null;
		DoorData document = designer.getDocument();
		
		if (isGridStyle(styleId)) {
			prop = getDocStyle(document, styleId);
		}
		else if (styleId < 574) {
			prop = designer != null ? (designer.findRunAt(styleId)) : (CharacterRun)null;
		}
		else {
			prop = getDocStyle(document, styleId);
			if (prop == null) {
				prop = designer != null ? (designer.findRunAt(styleId)) : (CharacterRun)null;
			}
		}
		
		return prop;
	}
	
	/**
	 * The flag receives the definition's visibility: visible runs go on the view, the others into
	 * the per-document table.
	 */
	private static void storeStyle(DocumentView designer, int styleId, CharacterRun prop, boolean isPreset) {
		DoorData document = designer.getDocument();
		if (!isPreset) {
			putDocStyleEntry(document, styleId, prop);
		}
		else if (designer != null) {
			designer.setRunAt(styleId, prop);
		}
	}
	
	private static CharacterRun getDocStyle(DoorData document, int styleId) {
		if (document == null)	return null;
		long key;
		Hashtable table;
		
		key = documentKey(document);
		
		if (documentPanels == null || !documentPanels.containsKey(key))	return null;
		
		table = (Hashtable) documentPanels.get(key);
		
		return (CharacterRun) table.get(styleId);
	}
	
	private static void putDocStyleEntry(DoorData document, int gridId, CharacterRun panel) {
		if (document == null)	return;
		long key;
		Hashtable table = null;
		
		if (documentPanels == null) {
			documentPanels = new Hashtable();
		}
		
		key = documentKey(document);
		
		if (!documentPanels.containsKey(key)) {
			table = new Hashtable();
			documentPanels.put(key, table);
		}
		else {
			table = (Hashtable) documentPanels.get(key);
		}
		
		table.put(gridId, panel);
	}
	
	private static void removeDocStyles(DoorData document) {
		if (documentPanels == null)	return;
		
		long key = documentKey(document);
		if (!documentPanels.containsKey(key)) return;
		
		// The key is boxed to Long, the same type containsKey and put boxed it to, so the entry is
		// found.
		Hashtable table = (Hashtable) documentPanels.remove(Long.valueOf(key));
		clearTable(table);
		table = null;
	}
	
	/**
	 * Removes every document's table and clears each run in it before dropping the map.
	 */
	private static void releaseDocStyles() {
		if (documentPanels != null) {
			Enumeration keys = documentPanels.keys();
			if (keys != null) {
				Object key;
				Hashtable table;
				while (keys.hasMoreElements()) {
					key = keys.nextElement();
					table = (Hashtable) documentPanels.remove(key);
					
					Enumeration keys2 = table.keys();
					while (keys2.hasMoreElements()) {
						((CharacterRun)table.remove(keys2.nextElement())).clear();
					}
				}
			}
		}

		documentPanels = null;
	}

	/**
	 * Puts the container id in the upper 32 bits and ORs the main document id into the low bits,
	 * so every document with the same main document shares one key.
	 */
	public static long documentKey(DoorData document) {
		return (document.getContainer().getContainerId() * (long)1 << 32) | document.getMainDocument().getDocumentId();
	}
	
	private static void clearPresetStyles() {
		if (presetStyles != null) {
			clearTable(presetStyles);
			presetStyles = null;
		}
	}
	
	private static void clearDocStyles(DoorData document) {
		if (documentStyles == null)	return;
		
		long key = documentKey(document);
		if (!documentStyles.containsKey(key)) return;
		
		Hashtable table = (Hashtable) documentStyles.remove(Long.valueOf(key));
		clearTable(table);
	}
	
	/**
	 * Empties a table recursively. Nested tables are cleared, array elements that are runs are
	 * cleared, definitions are disposed once, and other elements are nulled before table.clear().
	 */
	private static void clearTable(Hashtable table) {
		Enumeration keys = table.keys();
		if (keys != null) {
			Object key;
			Object val;
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				val = table.remove(key);
				if (val instanceof Hashtable) {
					clearTable((Hashtable) val);
				}
				else if (val instanceof Object[]) {
					Object[] items = (Object[]) val;
					for (int i = items.length - 1; i >= 0; i--) {
						if (items[i] != null && items[i] instanceof Hashtable) {
							clearTable((Hashtable) items[i]);
						}
						else if (items[i] instanceof CharacterRun) {
							((CharacterRun) items[i]).clear();
						}
						else if (items[i] instanceof ObjectProperties) {
							if (!((ObjectProperties)items[i]).isDisposed()) ((ObjectProperties)items[i]).dispose();
							items[i] = null;
						}
						else {
							items[i] = null;
						}
					}
				}
			}
		}
		table.clear();
	}

	/**
	 * Packs a cell's key: style id from bit 16 up, position flags in bits 12 to 15, and one bit
	 * per active region in bits 0 to 11. colorInfos entries 1 to 6 equal to 2 switch on the six
	 * flags named below; a null array switches all of them off. Example: style 501, a 4×3 table,
	 * cell (0,0), header and first column on, region 0 defined gives low bits 0x5000|0x1|0x10|0x40
	 * = 0x5051.
	 */
	public static int computeStyleKey(CharacterRun gallery, int styleId, int[] colorInfos, int rows, int cols, int row, int col) {
		int id = styleId << 16;

		boolean headerRowSet = colorInfos != null ? (colorInfos[1] == 2) : false;
		boolean totalRowSet = colorInfos != null ? (colorInfos[2] == 2) : false;
		boolean rowStripeSet = colorInfos != null ? (colorInfos[3] == 2) : false;
		boolean firstColSet = colorInfos != null ? (colorInfos[4] == 2) : false;
		boolean lastColSet = colorInfos != null ? (colorInfos[5] == 2) : false;
		boolean colStripeSet = colorInfos != null ? (colorInfos[6] == 2) : false;

		boolean nwCorner = headerRowSet && firstColSet;
		boolean swCorner = totalRowSet && firstColSet;
		boolean neCorner = headerRowSet && lastColSet;
		boolean seCorner = totalRowSet && lastColSet;

		boolean rightCol  = col == (cols - 1);
		boolean leftCol   = col == 0;
		
		boolean bottomRow = row == (rows - 1);
		boolean topRow    = row == 0;
		
		int rboth = (rightCol && bottomRow) ? 1 : 0;
		int rtop = (rightCol && topRow ) ? 1 : 0;
		int lboth = (leftCol && bottomRow) ? 1 : 0;
		int ltop = (leftCol && topRow ) ? 1 : 0;
		
		// 位置标记：bit3 末列，bit2 首列，bit1 末行，bit0 首行
		int cbits = (rightCol ? 1 : 0) << 3;
		cbits |= (leftCol ? 1 : 0) << 2;
		cbits |= (bottomRow ? 1 : 0) << 1;
		cbits |= (topRow ? 1 : 0);
		
		id |= (cbits << 12);
		
		int s1 = gallery.getFirstBandSize();
		int s2 = gallery.getSecondBandSize();
		
		// At most one corner bit is set. Corners are tested in order 0 to 3, each only if the
		// style defines that region.
		if (nwCorner && ltop == 1 && gallery.hasRegion(0)) { id |= 1; }
		else if (swCorner && lboth == 1 && gallery.hasRegion(1)) { id |= 2; }
		else if (neCorner && rtop == 1 && gallery.hasRegion(2)) { id |= 4; }
		else if (seCorner && rboth == 1 && gallery.hasRegion(3)) { id |= 8; }
		
		boolean setOddRow = false;
		if (headerRowSet && topRow) {
			id |= 0x10; setOddRow = true;
		}
		
		if (totalRowSet && bottomRow) {
			id |= 0x20; setOddRow = true;
		}
		
		// A row already marked with bit 4 or 5 gets no stripe bit. With the header on, counting
		// starts one row later. Example: s1 = s2 = 1, header on, row 3 gives (3-1) % 2 = 0 < 1,
		// which selects region 10 (0x400).
		if (!setOddRow && rowStripeSet) {
			int iValue = headerRowSet ? row - 1 : row;
			int iTemp = iValue % (s1 + s2);
			if (iTemp < s1) {
				if (gallery.hasRegion(10)) { id |= 0x400; }
			} else {
				if (gallery.hasRegion(11)) { id |= 0x800; }
			}
		}
		
		boolean setOddCol = false;
		if (firstColSet && leftCol) {
			id |= 0x40; setOddCol = true;
		}
		
		if (lastColSet && rightCol) {
			id |= 0x80; setOddCol = true;
		}
		
		// Columns follow the same pattern, offset by the first-column flag, with the first band
		// chosen by comparing against s2. Example: s1 = 1, s2 = 2, column 2 with the first column
		// off gives 2 % 3 = 2, which is not below 2, so region 9 (0x200).
		if (!setOddCol && colStripeSet) {
			int iValue = firstColSet ? col - 1 : col;
			int iTemp = iValue % (s1 + s2);
			if (iTemp < s2) {
				if (gallery.hasRegion(8)) { id |= 0x100; }
			} else {
				if (gallery.hasRegion(9)) { id |= 0x200; }
			}
		}
		
		return id;
	}
	
	/**
	 * Maps documentKey to a CellCache holding cell entries of styles whose definition is not
	 * visible.
	 */
	private static Hashtable documentGrids;
	
	/**
	 * Routes on the style id in the key's upper half, as findStyle does. Grid ids go to the
	 * per-document cache. Other ids go to the override table of the run found on the view, or in
	 * the per-document run table for ids of 574 and above.
	 */
	private static CellSlot findCellStyle(DocumentView designer, int id) {
		CellSlot val = null;

		DoorData document = designer.getDocument();
		
		short gid = (short) (id >> 16);
		if (isGridStyle(gid)) {
			val = findDocCellStyle(document, id); 
		} else if (gid < 574) {
			if (designer != null) {
				CharacterRun panel = designer.findRunAt(gid);
				if (panel != null)	val = panel.getOverride(id);
			}
		} else if (designer != null) {
			CharacterRun panel = getDocStyle(document, gid);
			if (panel == null) {
				panel = designer != null ? designer.findRunAt(gid) : null;
			}
			if (panel != null)	val = panel.getOverride(id);
		}

		return val;
	}

	/**
	 * The flag receives the style's visibility. Non-visible entries go to the per-document cache.
	 * Visible ones go into the override table of the view's run and are dropped when the view has
	 * no run for that id.
	 */
	private static void storeCellStyle(DocumentView designer, int id, CellSlot entry, boolean isPreset) {
		DoorData document = designer.getDocument();
		short gid = (short) (id >> 16);
		if (!isPreset) {
			storeDocCellStyle(document, id, entry);
		} else if (designer != null) {
			CharacterRun panel = designer.findRunAt(gid);
			if (panel != null)	panel.putOverride(id, entry);
		}
	}

	private static CellSlot findDocCellStyle(DoorData document, int id) {
		if (document == null)	return null;
		long key = documentKey(document);
		CellCache buffers = null;
		
		if (documentGrids == null || !documentGrids.containsKey(key))	return null;
		
		buffers = (CellCache) documentGrids.get(key);
		
		return buffers.getEntry(id);
	}
	
	private static void storeDocCellStyle(DoorData document, int id, CellSlot entry) {
		if (document == null) return;
		long key;
		CellCache buffers = null;
		
		if (documentGrids == null) {
			documentGrids = new Hashtable();
		}
		
		key = documentKey(document);
		
		if (!documentGrids.containsKey(key)) {
			buffers = new CellCache();
			documentGrids.put(key, buffers);
		}
		else {
			buffers = (CellCache) documentGrids.get(key);
		}
		
		buffers.putEntry(id, entry);
	}
	
	/**
	 * Removes the document's cache and clears its entries; other documents are unaffected.
	 */
	private static void removeDocCellStyles(DoorData document) {
		if (documentGrids == null) return;
		
		long key = documentKey(document);
		if (!documentGrids.containsKey(key)) return;
		
		CellCache buffers = (CellCache) documentGrids.remove(Long.valueOf(key));
		buffers.clear();
		buffers = null;
	}
	
	/**
	 * Clears every document's cache, then the map, before dropping it.
	 */
	private static void releaseCellStyles() {
		if (documentGrids != null) {
			Enumeration keys = documentGrids.keys();
			if (keys != null) {
				Object key;
				CellCache buffers;
				while (keys.hasMoreElements()) {
					key = keys.nextElement();
					buffers = (CellCache) documentGrids.get(key);
					buffers.clear();
				}
			}
			documentGrids.clear();
		}

		documentGrids = null;
	}
	
}
