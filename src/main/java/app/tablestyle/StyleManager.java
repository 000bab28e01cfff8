/*
 * Keeps a workbook's named cell styles, its table styles and its pivot styles, and applies, merges
 * and persists them. Built-in styles live in builtinStyles at the index given by their group.
 * styleList holds every style at its map index, the number that cell attribute ids carry and that
 * AttributeStore reads with getStyleIdOf and writes with maskFlags. The constructor must run
 * createBuiltinStyles before loadStyles, because loading overwrites builtinStyles entries with
 * stored ones. CalcEvents arrive through applyStyle, which remaps cell ids when cells come from
 * another workbook. markFlags prunes unused built-ins, then writes styleList, table styles and
 * pivot styles back to the workbook's door values under keys 18, 23 and 24.
 */
package app.tablestyle;

import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontNames;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.ss.dialog.format.StyleDialog;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellGrid;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetEventAdapter;
import emo.spreadsheet.SheetActionListener;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.ActionInfo;
import emo.system.ActionManager;

import app.sheet.subtotal.TableStyle;
import app.numfmt.NumberFormatter;
import app.format2.CellStyle2;
import app.format2.ShapePaintCache;
import app.pivot.style.PivotTableStyle;
import app.hyperlink.dialog.BorderState;
import app.bitset.RangeIterator;
import app.layout.RangeStyler;
import app.layout.RowAutoFit;
import app.macro.support.record.FormulaWriter;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Gets sheet events through its base class and listener interface; applyStyle is the event hook
 * that moves style references between workbooks.
 */
public class StyleManager extends SheetEventAdapter implements SheetActionListener {
	/**
	 * Several methods cast this view to CellEditor2, and its getSheetFlags() result to
	 * AttributeStore, so both casts must hold for the workbook passed in.
	 */
	SpreadsheetView workbook;

	/**
	 * Styles stored by map index. Null entries are free slots that are left in place, so that
	 * indexes already packed into cell attribute ids keep pointing at the same style.
	 */
	private Vector styleList;
	/**
	 * Lowest index that assignStyleSlot scans for a null slot. Only assignStyleSlot changes it,
	 * and only upward, so a slot freed below it is never handed out again by that method.
	 */
	private int freeSlot;

	/**
	 * Caches filled by the get…Styles methods. Each call refills the same array, so every caller
	 * shares it and sees the contents of the latest call.
	 */
	private ObjectAttribute[] stateStyles;
	private ObjectAttribute[] dataStyles;
	private ObjectAttribute[] titleStyles;
	private ObjectAttribute[] accentStyles;
	private ObjectAttribute[] numberStyles;
	/**
	 * Built-in indexes shown as the state group, in menu order; getStyleMenuIndex adds 100 to the
	 * position in this array.
	 */
	private short[] stateStyleIds = new short[] { 0, 27, 26, 28 };

	/**
	 * Built-in indexes for the data group; menu positions start at 200.
	 */
	private short[] dataStyleIds = new short[] { 8, 22, 23, 53, 11, 24, 21, 20, 9, 10 };

	/**
	 * Built-in indexes for the title group; menu positions start at 300.
	 */
	private short[] titleStyleIds = new short[] { 15, 16, 17, 18, 19, 25 };

	/**
	 * Built-in indexes for the accent group, ordered as all 20% shades, then all 40%, then all
	 * 60%, then the six plain accents. Menu positions start at 400.
	 */
	private short[] accentStyleIds = new short[] { 30, 34, 38, 42, 46, 50, 31, 35, 39, 43, 47, 51, 32, 36, 40, 44, 48, 52, 29, 33, 37,
			41, 45, 49 };

	/**
	 * Built-in indexes for the number-format group; menu positions start at 500.
	 */
	private short[] numberStyleIds = new short[] { 5, 4, 7, 3, 6 };

	/**
	 * Table styles keyed by name. loadTableStyles fills this map from key 23, and saveTableStyles
	 * writes it back there.
	 */
	private Hashtable tableStyles = new Hashtable();
	/**
	 * Replaced by a String in element 0 of the stored key-23 data. saveTableStyles writes it only
	 * while defaultTableStyle is null.
	 */
	private String defaultTableStyleName = "TableStyleMedium2";
	private TableStyle defaultTableStyle = null;
	private String[] tableStyleNames = new String[] { "TableStyleLight", "TableStyleMedium", "TableStyleDark", "none" };

	/**
	 * Read from element 0 of the key-24 data. When it is null, savePivotStyles writes
	 * PivotStyleLight16 in its place.
	 */
	private String defaultPivotStyleName;
	private Hashtable pivotStyles = new Hashtable();

	private short[] reservedStyleIds = { 1, 2, 8, 9, 12, 13, 14 };
	/**
	 * Set when loadStyles meets String or String[] entries. It makes loading re-encode the normal
	 * attribute, and it makes event 86 remap every cell id with a null map.
	 */
	private boolean legacyStylesFound = false;
	/**
	 * Indexed by group and sized to builtinStyleNames, so it has 54 entries. An entry may be null
	 * or locked, and the lookups skip locked entries.
	 */
	private ObjectAttribute[] builtinStyles;

	/**
	 * The position in this array is the group number. Empty strings mark indexes that have no
	 * built-in name, and findBuiltinIndex maps a name back to its position.
	 */
	private String[] builtinStyleNames = { "常规", "", "", "千位分隔", "货币", "百分比", "千位分隔[0]", "货币[0]", "超链接",
			"已访问的超链接", "注释", "警告文本", "", "", "", "标题", "标题 1", "标题 2", "标题 3", "标题 4", "输入", "输出", "计算", "检查单元格",
			"链接单元格", "汇总", "好", "差", "适中", "着色 1", "20% - 着色 1", "40% - 着色 1", "60% - 着色 1", "着色 2", "20% - 着色 2",
			"40% - 着色 2", "60% - 着色 2", "着色 3", "20% - 着色 3", "40% - 着色 3", "60% - 着色 3", "着色 4", "20% - 着色 4", "40% - 着色 4",
			"60% - 着色 4", "着色 5", "20% - 着色 5", "40% - 着色 5", "60% - 着色 5", "着色 6", "20% - 着色 6", "40% - 着色 6", "60% - 着色 6",
			"解释性文本" };

	/**
	 * Registration happens first so the workbook can reach this manager. The built-in table is
	 * then filled before loadStyles replaces entries with stored ones, followed by the table and
	 * pivot collections.
	 */
	public StyleManager(SpreadsheetView workbook) {
		this.workbook = workbook;
		workbook.registerComponent(this);
		((AttributeStore) workbook.getSheetFlags()).setStyleSheet(this);
		createBuiltinStyles();
		loadStyles();
		loadTableStyles();
		loadPivotStyles();
	}

	/**
	 * Rebuilds the state group from builtinStyles on every call, so it reflects later
	 * replacements. A missing or locked style leaves a null at its position, which keeps positions
	 * stable for the menu index arithmetic.
	 */
	public ObjectAttribute[] getStateStyles() {
		int count = stateStyleIds.length;
		if (stateStyles == null)
			stateStyles = new ObjectAttribute[count];

		for (int i = 0; i < count; i++) {
			ObjectAttribute styleAttr = builtinStyles[stateStyleIds[i]];
			stateStyles[i] = (styleAttr != null && !styleAttr.isLocked()) ? styleAttr : null;
		}
		return stateStyles;
	}

	/**
	 * Same refill rule as getStateStyles, applied to dataStyleIds.
	 */
	public ObjectAttribute[] getDataStyles() {
		int count = dataStyleIds.length;
		if (dataStyles == null)
			dataStyles = new ObjectAttribute[count];

		for (int i = 0; i < count; i++) {
			ObjectAttribute styleAttr = builtinStyles[dataStyleIds[i]];
			dataStyles[i] = (styleAttr != null && !styleAttr.isLocked()) ? styleAttr : null;
		}
		return dataStyles;
	}

	/**
	 * Same refill rule as getStateStyles, applied to titleStyleIds.
	 */
	public ObjectAttribute[] getTitleStyles() {
		int count = titleStyleIds.length;
		if (titleStyles == null)
			titleStyles = new ObjectAttribute[count];

		for (int i = 0; i < count; i++) {
			ObjectAttribute styleAttr = builtinStyles[titleStyleIds[i]];
			titleStyles[i] = (styleAttr != null && !styleAttr.isLocked()) ? styleAttr : null;
		}
		return titleStyles;
	}

	/**
	 * Same refill rule as getStateStyles, applied to accentStyleIds.
	 */
	public ObjectAttribute[] getAccentStyles() {
		int count = accentStyleIds.length;
		if (accentStyles == null)
			accentStyles = new ObjectAttribute[count];

		for (int i = 0; i < count; i++) {
			ObjectAttribute styleAttr = builtinStyles[accentStyleIds[i]];
			accentStyles[i] = (styleAttr != null && !styleAttr.isLocked()) ? styleAttr : null;
		}
		return accentStyles;
	}

	/**
	 * Same refill rule as getStateStyles, applied to numberStyleIds.
	 */
	public ObjectAttribute[] getNumberStyles() {
		int count = numberStyleIds.length;
		if (numberStyles == null)
			numberStyles = new ObjectAttribute[count];

		for (int i = 0; i < count; i++) {
			ObjectAttribute styleAttr = builtinStyles[numberStyleIds[i]];
			numberStyles[i] = (styleAttr != null && !styleAttr.isLocked()) ? styleAttr : null;
		}
		return numberStyles;
	}

	/**
	 * Reused by getCustomStyles, so a Vector obtained earlier is cleared and refilled by the next
	 * call.
	 */
	private Vector customStyles;

	/**
	 * Collects the styles in styleList whose group is negative, meaning they have no built-in
	 * index, in map-index order. Locked custom styles are included.
	 */
	public Vector getCustomStyles() {
		if (customStyles == null) {
			customStyles = new Vector();
		} else {
			customStyles.clear();
		}
		int totalSize = styleList.size();
		for (int i = 0; i < totalSize; i++) {
			ObjectAttribute styleAttr = (ObjectAttribute) styleList.get(i);
			if (styleAttr == null)
				continue;
			if (styleAttr.getGroup() < 0) {
				customStyles.add(styleAttr);
			}
		}
		return customStyles;
	}

	/**
	 * Returns the live list; callers that modify it change slot assignments directly.
	 */
	public Vector getStyleList() {
		return this.styleList;
	}

	/**
	 * A slot that is empty or locked yields null from getStyleAt, and that case falls back to the
	 * 常规 name. An out-of-range index returns builtinStyles[0] instead.
	 */
	public String getStyleName(int idx) {
		ObjectAttribute styleAttr = getStyleAt(idx);
		return styleAttr != null ? styleAttr.getName() : "常规";
	}

	public ObjectAttribute getStyleAt(int idx) {
		return getStyleAtIndex(idx, false);
	}

	/**
	 * An out-of-range index, including -1, returns the normal built-in style rather than null.
	 * Inside the range, a null slot returns null, and a locked style is returned only when
	 * includeLocked is true.
	 */
	public ObjectAttribute getStyleAtIndex(int idx, boolean includeLocked) {
		if (idx < 0 || idx >= styleList.size()) {
			return builtinStyles[0];
		} else {
			ObjectAttribute styleAttr = (ObjectAttribute) styleList.get(idx);
			if (includeLocked)
				return styleAttr;
			else
				return styleAttr != null && !styleAttr.isLocked() ? styleAttr : null;
		}
	}

	/**
	 * createBuiltinStyle builds only types 8 and 9, so for any other empty type this still returns
	 * null.
	 */
	public ObjectAttribute getOrCreateBuiltinStyle(short styleType) {
		if (builtinStyles[styleType] == null) {
			createBuiltinStyle(styleType);
		}
		return builtinStyles[styleType];
	}

	/**
	 * Tries suffix 2 first, or 1 when no base is given. Example: if "A 2" exists and "A 3" does
	 * not, the result is "A 3". A null base with no existing "样式 1" gives "样式 1".
	 */
	public String makeUniqueStyleName(String str) {
		int suffix = 2;
		if (str == null) {
			suffix = 1;
			str = "样式";
		}
		String newName = str + " " + suffix;
		while (findStyleByName(newName) != null) {
			suffix++;
			newName = str + " " + suffix;
		}
		return newName;
	}

	/**
	 * styleList is searched first in index order, so a listed style shadows a built-in that has
	 * the same name. Locked styles never match in either search.
	 */
	public ObjectAttribute findStyleByName(String styleName) {
		int listSize = styleList.size();
		for (int i = 0; i < listSize; i++) {
			ObjectAttribute styleAttr = (ObjectAttribute) styleList.get(i);
			if (styleAttr == null)
				continue;
			if (styleAttr.getName().equals(styleName) && !styleAttr.isLocked()) {
				return styleAttr;
			}
		}
		return findBuiltinStyleByName(styleName);
	}

	/**
	 * Scans from the highest index down, so when two unlocked built-ins share a name, the later
	 * index wins.
	 */
	private ObjectAttribute findBuiltinStyleByName(String name) {
		for (int i = builtinStyles.length - 1; i >= 0; i--) {
			if (builtinStyles[i] == null || builtinStyles[i].isLocked())
				continue;
			if (builtinStyles[i].getName().equals(name))
				return builtinStyles[i];
		}
		return null;
	}

	/**
	 * Returns the value held by setColor, which for built-ins is the attribute index from
	 * countStyle. It is not the styleList position. A missing name gives -1.
	 */
	public int getStyleIndex(String name) {
		ObjectAttribute styleAttr = findStyleByName(name);
		return styleAttr != null ? styleAttr.getColor() : -1;
	}

	/**
	 * Same result as getStyleIndex, but looked up by map index through getStyleAt; empty, locked
	 * and missing slots give -1.
	 */
	public int getStyleIdAt(int idx) {
		ObjectAttribute styleAttr = getStyleAt(idx);
		return styleAttr != null ? styleAttr.getColor() : -1;
	}

	/**
	 * Returns the style's flag value, the one passed to RangeStyler when the style is applied, or
	 * 0 when no unlocked style has the name.
	 */
	public short getStyleIdByName(String name) {
		ObjectAttribute styleAttr = findStyleByName(name);
		return styleAttr != null ? styleAttr.getStyle() : 0;
	}

	/**
	 * Rebuilds styleList from key 18, keeping each stored entry at its original index so that
	 * existing cell ids stay valid. Entries are either ObjectAttribute objects or legacy pairs of
	 * a name and a packed Number.
	 */
	private void loadStyles() {
		styleList = new Vector();
		Object[] styleData = workbook.getDoorValues(0, 18);
		if (styleData == null) {
			// No stored data: the list starts with a single normal style, using flag value 63 and
			// the workbook's normal attribute, at map index 0.
			ObjectAttribute defaultStyle = new ObjectAttribute("常规", (short) 0);
			defaultStyle.setStyle((short) 63);
			defaultStyle.setColor(workbook.getNormalAttr());
			defaultStyle.setMapIndex(0);
			styleList.add(defaultStyle);
			builtinStyles[0] = defaultStyle;
			return;
		}

		ObjectAttribute styleAttr = null;
		int dataLen = styleData.length;
		for (int i = 0; i < dataLen; i++) {
			Object styleObj = styleData[i];
			if (styleObj == null) {
				styleList.add(null);
			} else if (styleObj instanceof ObjectAttribute) {
				styleAttr = (ObjectAttribute) styleObj;
				short group = styleAttr.getGroup();
				// Group 0 is the normal style. Its attribute is forced to the editor's normalAttr,
				// and its name is reset from the built-in table.
				if (group == 0) {
					if (styleAttr.getColor() != ((CellEditor2) workbook).normalAttr) {
						ObjectAttribute defaultStyle = new ObjectAttribute(builtinStyleNames[0] + "_");
						defaultStyle.setColor(styleAttr.getColor());
						styleAttr.setColor(((CellEditor2) workbook).normalAttr);
					}
					styleAttr.setName(builtinStyleNames[group]);
					builtinStyles[group] = styleAttr;
				} else if (group > 0) {
					// A stored built-in takes its canonical name and replaces the entry that
					// createBuiltinStyles made.
					styleAttr.setName(builtinStyleNames[group]);
					builtinStyles[group] = styleAttr;
				} else {
					// A custom entry whose name matches a built-in name is promoted to that group
					// and becomes the built-in entry.
					int localGroup = findBuiltinIndex(styleAttr.getName());
					if (localGroup >= 0) {
						styleAttr.setGroup((short) localGroup);
						builtinStyles[localGroup] = styleAttr;
					}
				}
				styleList.add(styleAttr);
			} else {
				// A String[] entry names a built-in by the first character of its first element.
				// That character selects one of the six styles 0, 3, 4, 5, 6 and 7, and a fresh
				// ObjectAttribute replaces the built-in.
				if (styleObj instanceof String[]) {
					legacyStylesFound = true;
					String[] strArr = (String[]) styleObj;
					int styleType = -1;
					// Legacy entries store the built-in style as a digit code
					switch (strArr[0].charAt(0)) {
					case '1':
						styleType = 0;
						break;
					case '0':
						styleType = 5;
						break;
					case '2':
						styleType = 4;
						break;
					case '3':
						styleType = 7;
						break;
					case '4':
						styleType = 3;
						break;
					case '5':
						styleType = 6;
						break;
					default:
						styleType = -1;
					}
					styleAttr = new ObjectAttribute(builtinStyleNames[styleType], (short) styleType);
					builtinStyles[styleType] = styleAttr;
				} else if (styleObj instanceof String) {
					legacyStylesFound = true;
					styleAttr = new ObjectAttribute((String) styleObj);
				}
				if (styleAttr != null) {
					// The element after a legacy entry packs two values. The low 32 bits become
					// the attribute index and bits 32 and up become the flag value. Example: (20L
					// << 32) | 1234 gives attribute 1234 and flags 20.
					long packedData = ((Number) styleData[i + 1]).longValue();
					styleAttr.setColor((int) packedData);
					styleAttr.setStyle((short) (packedData >> 32));
					styleAttr.setMapIndex(styleList.size());
					styleList.add(styleAttr);
				}
				// Skips the Number just consumed, so each legacy pair occupies two array elements
				// but only one list slot.
				i++;
			}
		}

		// After legacy data, the normal attribute is re-encoded with flag 64, stored as the
		// editor's normalAttr and as document attribute (0, 1, 2), and then the attribute store is
		// applied.
		if (legacyStylesFound) {
			int styleId = workbook.getSheetFlags().encodeStyle(workbook.getNormalAttr(), (short) 64);
			((CellEditor2) workbook).normalAttr = styleId;
			workbook.setDocAttr(0, 1, 2, styleId);
			((AttributeStore) workbook.getSheetFlags()).apply();
		}
	}

	/**
	 * Drops empty slots and merges equivalent styles, then renumbers the survivors consecutively.
	 * Old-to-new index pairs are collected so that remapStyleIndexes can rewrite every sheet and
	 * cell id. Example: [A at 0, null, B at 2] becomes [A, B], with map {2→1}.
	 */
	final void compactStyles() {
		Vector newList = new Vector();
		HashMap indexMap = new HashMap();

		for (int i = 0; i < styleList.size(); i++) {
			ObjectAttribute styleAttr = (ObjectAttribute) styleList.get(i);
			if (styleAttr == null)
				continue;

			// The new index is the style's position in the compacted list; the old one comes from
			// its stored map index, and only indexes that change are recorded.
			int newIdx = newList.size();
			int oldIdx = styleAttr.getMapIndex();
			if (oldIdx != newIdx) {
				indexMap.put(oldIdx, newIdx);
			}

			// A custom style equivalent to a built-in is replaced by the built-in object, so the
			// built-in is what survives in the list.
			if (styleAttr.getGroup() < 0) {
				for (int j = builtinStyles.length - 1; j >= 0; j--) {
					ObjectAttribute builtin = builtinStyles[j];
					if (isSameStyle(styleAttr, builtin)) {
						styleAttr = builtin;
						break;
					}
				}
			}

			// Later duplicates are removed in place. Because only positions after i shift and the
			// loop scans downward, the outer index stays valid. Each removed style's old index is
			// mapped to the same new index.
			for (int j = styleList.size() - 1; j > i; j--) {
				ObjectAttribute other = (ObjectAttribute) styleList.get(j);
				if (isSameStyle(styleAttr, other)) {
					indexMap.put(other.getMapIndex(), newIdx);
					// When a duplicate is found, a custom survivor gives way to a built-in one, or
					// to another custom style with a shorter name. Two built-ins never displace
					// each other.
					if (styleAttr.getGroup() < 0 && (other.getGroup() >= 0 || styleAttr.getName().length() > other.getName().length())) {
						styleAttr = other;
					}
					styleList.removeElementAt(j);
				}
			}

			styleAttr.setMapIndex(newIdx);
			newList.add(styleAttr);
		}

		styleList = newList;
		if (indexMap.size() > 0) {
			remapStyleIndexes(indexMap);
		}
	}

	/**
	 * Equal attribute, flags, locked and hidden state are required, and the names only need one to
	 * be a prefix of the other. Example: "Note" and "Note 2" match when everything else agrees.
	 */
	private boolean isSameStyle(ObjectAttribute style1, ObjectAttribute style2) {
		if (style2 == null)
			return false;
		if (style1.getColor() != style2.getColor())
			return false;
		if (style1.getStyle() != style2.getStyle())
			return false;
		if (style1.isLocked() != style2.isLocked())
			return false;
		if (style1.isHidden() != style2.isHidden())
			return false;
		if (!style1.getName().startsWith(style2.getName()) && !style2.getName().startsWith(style1.getName()))
			return false;
		return true;
	}

	/**
	 * Rewrites the style id of each sheet and of each cell run. Each id passes through
	 * AttributeStore: its map index is looked up in indexMap, or, when there is no entry or the
	 * map is null, re-encoded with flag 64. The last id and its result are cached, so consecutive
	 * runs with the same id skip the lookup.
	 */
	private void remapStyleIndexes(HashMap indexMap) {
		AttributeStore attrStore = (AttributeStore) workbook.getSheetFlags();
		Vector sheets = workbook.getSheets();
		int oldIdx = -1;
		int mappedIdx = -1;

		// The cached pair persists across sheets and from a sheet's own id to its cells, since any
		// equal id maps the same way.
		for (int i = sheets.size() - 1; i >= 0; i--) {
			SheetModel2 sheet = (SheetModel2) sheets.get(i);
			int styleId = sheet.getActiveIndex();
			if (styleId != -1) {
				if (styleId == oldIdx) {
					sheet.setSheetAttr(mappedIdx);
				} else {
					int mapIdx = attrStore.getStyleIdOf(styleId);
					if (mapIdx != -1) {
						oldIdx = styleId;
						Integer newMapIdx = (indexMap != null) ? ((Integer) indexMap.get(mapIdx)) : null;
						if (newMapIdx != null) {
							mappedIdx = attrStore.maskFlags(styleId, newMapIdx.intValue());
						} else {
							mappedIdx = attrStore.encodeStyle(styleId, (short) 64);
						}
						sheet.setSheetAttr(mappedIdx);
					}
				}
			}

			CellGrid cellModel = sheet.getCellTable();
			RangeIterator rangeIter = sheet.getActiveRange();
			while (rangeIter.hasNext()) {
				CellData cellData = (CellData) rangeIter.next();
				styleId = cellData.getAttr();
				if (styleId == -1)
					continue;
				if (styleId == oldIdx) {
					// setCellRaw takes the iterator's start and end indexes plus one.
					cellModel.setCellRaw(rangeIter.startIndex() + 1, rangeIter.endIndex() + 1, cellData.withAttr(mappedIdx));
				} else {
					int mapIdx = attrStore.getStyleIdOf(styleId);
					if (mapIdx == -1)
						continue;
					oldIdx = styleId;
					Integer newMapIdx = (indexMap != null) ? ((Integer) indexMap.get(mapIdx)) : null;
					if (newMapIdx != null) {
						mappedIdx = attrStore.maskFlags(styleId, newMapIdx.intValue());
					} else {
						mappedIdx = attrStore.encodeStyle(styleId, (short) 64);
					}
					cellModel.setCellRaw(rangeIter.startIndex() + 1, rangeIter.endIndex() + 1, cellData.withAttr(mappedIdx));
				}
			}
		}
	}

	/**
	 * Keeps an existing map index. Otherwise the style fills the first null slot at or after
	 * freeSlot, or is appended at the end. Example: with [A, null, B] and freeSlot 0, a new style
	 * gets index 1 and freeSlot becomes 2. The next new style is appended at 3.
	 */
	public int assignStyleSlot(ObjectAttribute styleAttr) {
		if (styleAttr.getMapIndex() >= 0)
			return styleAttr.getMapIndex();
		int listSize = styleList.size();
		for (int i = freeSlot; i < listSize; i++) {
			if (styleList.get(i) == null) {
				styleAttr.setMapIndex(i);
				styleList.set(i, styleAttr);
				freeSlot = i + 1;
				return i;
			}
		}
		styleAttr.setMapIndex(listSize);
		styleList.add(styleAttr);
		freeSlot = listSize + 1;
		return listSize;
	}

	/**
	 * Builds most built-in styles into builtinStyles by their group, leaving the normal and
	 * hyperlink entries to other code. Several styles are made from one CellStyle2 whose fields
	 * are changed between steps, so each later style inherits every field the earlier ones set;
	 * reordering these blocks changes their looks. countStyle returns the attribute index that
	 * each ObjectAttribute stores with setColor.
	 */
	private void createBuiltinStyles() {
		builtinStyles = new ObjectAttribute[builtinStyleNames.length];
		ShapePaintCache colorCache = new ShapePaintCache();
		Document2 doc = workbook.getDocument();
		AttrTable table = doc.getAttrTable();
		SheetFlags attrTable = workbook.getSheetFlags();

		// Build "差" style (Bad)
		CellStyle2 badStyle = new CellStyle2(doc);
		// The *Set flags mark which properties the style defines; fields left unset are not part
		// of the style.
		badStyle.fontSizeSet = true;
		badStyle.fontStyleSet = true;
		badStyle.fontNameSet = true;
		badStyle.underlineColorSet = true;
		badStyle.underlineSet = true;
		badStyle.subscriptSet = true;
		badStyle.superscriptSet = true;
		badStyle.strikethroughSet = true;
		badStyle.fontColorSet = true;
		badStyle.fontColor = ColorUtil.getColor(156, 0, 6);
		badStyle.fillSet = true;
		// Each fill goes through the shared paint cache with the same constant and -1 as its first
		// arguments; only the color differs between styles.
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(255, 199, 206));
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		ObjectAttribute badAttr = new ObjectAttribute("差", (short) 27);
		badAttr.setStyle((short) 20);
		// Registers the finished CellStyle2 with the workbook's attribute table and keeps the
		// returned index as the style's attribute.
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[27] = badAttr;

		// Build "好" style (Good)
		badStyle.fontColor = ColorUtil.getColor(0, 97, 0);
		// Reuses the previous style's flags and font settings; only the font color and fill
		// differ.
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(198, 239, 206));
		badAttr = new ObjectAttribute("好", (short) 26);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[26] = badAttr;

		// Build "适中" style (Neutral)
		badStyle.fontColor = ColorUtil.getColor(156, 101, 0);
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(255, 235, 156));
		badAttr = new ObjectAttribute("适中", (short) 28);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[28] = badAttr;

		// Build "计算" style (Calculation)
		badStyle = new CellStyle2(doc);
		// A fresh style object starts here, so the earlier fills and colors do not carry over.
		badStyle.fontSizeSet = true;
		badStyle.fontStyleSet = true;
		badStyle.fontNameSet = true;
		badStyle.fontStyle = 1;
		// updateFont is called after fontStyle changes so that the font reflects the new bold or
		// italic value.
		badStyle.updateFont();
		badStyle.underlineColorSet = true;
		badStyle.underlineSet = true;
		badStyle.subscriptSet = true;
		badStyle.superscriptSet = true;
		badStyle.strikethroughSet = true;
		badStyle.fontColorSet = true;
		badStyle.fontColor = ColorUtil.getColor(250, 125, 0);
		badStyle.leftBorderSet = true;
		badStyle.rightBorderSet = true;
		badStyle.bottomBorderSet = true;
		badStyle.topBorderSet = true;
		badStyle.leftBorderStyle = 0;
		badStyle.rightBorderStyle = 0;
		badStyle.bottomBorderStyle = 0;
		badStyle.topBorderStyle = 0;
		badStyle.leftBorderWidth = 0.75F;
		badStyle.rightBorderWidth = 0.75F;
		badStyle.bottomBorderWidth = 0.75F;
		badStyle.topBorderWidth = 0.75F;
		Color fillColor = ColorUtil.getColor(127, 127, 127);
		badStyle.leftBorderColor = fillColor;
		badStyle.rightBorderColor = fillColor;
		badStyle.bottomBorderColor = fillColor;
		badStyle.topBorderColor = fillColor;
		badStyle.fillSet = true;
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(242, 242, 242));
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		badAttr = new ObjectAttribute("计算", (short) 22);
		badAttr.setStyle((short) 28);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[22] = badAttr;

		// Build "检查单元格" style (Check Cell)
		badStyle.fontColor = ColorUtil.getColor(255, 255, 255);
		// Inherits the bold font, border widths, fill setting and flags from the previous style;
		// the border style, colors and fill change.
		badStyle.leftBorderStyle = 6;
		badStyle.rightBorderStyle = 6;
		badStyle.bottomBorderStyle = 6;
		badStyle.topBorderStyle = 6;
		badStyle.leftBorderWidth = 0.75F;
		badStyle.rightBorderWidth = 0.75F;
		badStyle.bottomBorderWidth = 0.75F;
		badStyle.topBorderWidth = 0.75F;
		fillColor = ColorUtil.getColor(63, 63, 63);
		badStyle.leftBorderColor = fillColor;
		badStyle.rightBorderColor = fillColor;
		badStyle.bottomBorderColor = fillColor;
		badStyle.topBorderColor = fillColor;
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(165, 165, 165));
		badAttr = new ObjectAttribute("检查单元格", (short) 23);
		badAttr.setStyle((short) 28);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[23] = badAttr;

		// Build "解释性文本" style (Explanatory Text)
		badStyle = new CellStyle2(doc);
		badStyle.fontSizeSet = true;
		badStyle.fontStyleSet = true;
		badStyle.fontNameSet = true;
		badStyle.fontStyle = 2;
		badStyle.updateFont();
		badStyle.underlineColorSet = true;
		badStyle.underlineSet = true;
		badStyle.subscriptSet = true;
		badStyle.superscriptSet = true;
		badStyle.strikethroughSet = true;
		badStyle.fontColorSet = true;
		badStyle.fontColor = ColorUtil.getColor(127, 127, 127);
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		badAttr = new ObjectAttribute("解释性文本", (short) 53);
		// Flag value 4 is used by the font-only built-ins, 28 by those with font, borders and
		// fill, 20 by font and fill only, and 12 by those with a bottom border and no fill.
		badAttr.setStyle((short) 4);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[53] = badAttr;

		// Build "警告文本" style (Warning Text)
		badStyle = new CellStyle2(doc);
		badStyle.fontSizeSet = true;
		badStyle.fontStyleSet = true;
		badStyle.fontNameSet = true;
		badStyle.underlineColorSet = true;
		badStyle.underlineSet = true;
		badStyle.subscriptSet = true;
		badStyle.superscriptSet = true;
		badStyle.strikethroughSet = true;
		badStyle.fontColorSet = true;
		badStyle.fontColor = ColorUtil.getColor(255, 0, 0);
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		badAttr = new ObjectAttribute("警告文本", (short) 11);
		badAttr.setStyle((short) 4);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[11] = badAttr;

		// Build "链接单元格" style (Linked Cell)
		badStyle.fontSizeSet = true;
		badStyle.fontStyleSet = true;
		badStyle.fontNameSet = true;
		badStyle.underlineColorSet = true;
		badStyle.underlineSet = true;
		badStyle.subscriptSet = true;
		badStyle.superscriptSet = true;
		badStyle.strikethroughSet = true;
		badStyle.fontColorSet = true;
		badStyle.fontColor = ColorUtil.getColor(250, 125, 0);
		badStyle.leftBorderSet = true;
		badStyle.rightBorderSet = true;
		badStyle.bottomBorderSet = true;
		badStyle.topBorderSet = true;
		badStyle.leftBorderStyle = -1;
		badStyle.rightBorderStyle = -1;
		badStyle.topBorderStyle = -1;
		badStyle.bottomBorderStyle = 6;
		badStyle.bottomBorderWidth = 0.75F;
		fillColor = ColorUtil.getColor(255, 128, 1);
		badStyle.bottomBorderColor = fillColor;
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		badAttr = new ObjectAttribute("链接单元格", (short) 24);
		badAttr.setStyle((short) 12);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[24] = badAttr;

		// Build "输出" style (Output)
		badStyle.fontStyle = 1;
		badStyle.updateFont();
		badStyle.fontColor = ColorUtil.getColor(63, 63, 63);
		badStyle.leftBorderStyle = 0;
		badStyle.rightBorderStyle = 0;
		badStyle.bottomBorderStyle = 0;
		badStyle.topBorderStyle = 0;
		badStyle.leftBorderWidth = 0.75F;
		badStyle.rightBorderWidth = 0.75F;
		badStyle.bottomBorderWidth = 0.75F;
		badStyle.topBorderWidth = 0.75F;
		fillColor = ColorUtil.getColor(63, 63, 63);
		badStyle.leftBorderColor = fillColor;
		badStyle.rightBorderColor = fillColor;
		badStyle.bottomBorderColor = fillColor;
		badStyle.topBorderColor = fillColor;
		badStyle.fillSet = true;
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(242, 242, 242));
		badAttr = new ObjectAttribute("输出", (short) 21);
		badAttr.setStyle((short) 28);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[21] = badAttr;

		// Build "输入" style (Input)
		badStyle.fontStyle = 0;
		// Keeps the previous style's four borders and fill flag, changing only the font weight,
		// the text and border colors and the fill.
		badStyle.updateFont();
		badStyle.fontColor = ColorUtil.getColor(63, 63, 118);
		fillColor = ColorUtil.getColor(127, 127, 127);
		badStyle.leftBorderColor = fillColor;
		badStyle.rightBorderColor = fillColor;
		badStyle.bottomBorderColor = fillColor;
		badStyle.topBorderColor = fillColor;
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(255, 204, 153));
		badAttr = new ObjectAttribute("输入", (short) 20);
		badAttr.setStyle((short) 28);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[20] = badAttr;

		// Build "注释" style (Note)
		badStyle = new CellStyle2(doc);
		// Sets only borders and fill, so this style leaves the font untouched.
		badStyle.leftBorderSet = true;
		badStyle.rightBorderSet = true;
		badStyle.bottomBorderSet = true;
		badStyle.topBorderSet = true;
		badStyle.leftBorderStyle = 0;
		badStyle.rightBorderStyle = 0;
		badStyle.bottomBorderStyle = 0;
		badStyle.topBorderStyle = 0;
		badStyle.leftBorderWidth = 0.75F;
		badStyle.rightBorderWidth = 0.75F;
		badStyle.bottomBorderWidth = 0.75F;
		badStyle.topBorderWidth = 0.75F;
		fillColor = ColorUtil.getColor(178, 178, 178);
		badStyle.leftBorderColor = fillColor;
		badStyle.rightBorderColor = fillColor;
		badStyle.bottomBorderColor = fillColor;
		badStyle.topBorderColor = fillColor;
		badStyle.fillSet = true;
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(255, 255, 204));
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		badAttr = new ObjectAttribute("注释", (short) 10);
		badAttr.setStyle((short) 24);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[10] = badAttr;

		// Build "标题" style (Title)
		badStyle = new CellStyle2(doc);
		badStyle.fontSizeSet = true;
		badStyle.fontStyleSet = true;
		badStyle.fontNameSet = true;
		// The only built-in that names a font; the others leave the font name to the cell.
		badStyle.fontName = FontNames.SECONDARY_ASIAN_FONT;
		badStyle.fontStyle = 0;
		badStyle.fontSize = 18.0F;
		badStyle.updateFont();
		badStyle.underlineColorSet = true;
		badStyle.underlineSet = true;
		badStyle.subscriptSet = true;
		badStyle.superscriptSet = true;
		badStyle.strikethroughSet = true;
		badStyle.fontColorSet = true;
		badStyle.fontColor = ColorUtil.getColor(31, 73, 125);
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		badAttr = new ObjectAttribute("标题", (short) 15);
		badAttr.setStyle((short) 4);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[15] = badAttr;

		// Build "标题 1" style (Heading 1)
		badStyle = new CellStyle2(doc);
		badStyle.fontSizeSet = true;
		badStyle.fontStyleSet = true;
		badStyle.fontNameSet = true;
		badStyle.fontStyle = 1;
		badStyle.fontSize = 15.0F;
		badStyle.updateFont();
		badStyle.underlineColorSet = true;
		badStyle.underlineSet = true;
		badStyle.subscriptSet = true;
		badStyle.superscriptSet = true;
		badStyle.strikethroughSet = true;
		badStyle.fontColorSet = true;
		badStyle.fontColor = ColorUtil.getColor(31, 73, 125);
		badStyle.leftBorderSet = true;
		badStyle.rightBorderSet = true;
		badStyle.bottomBorderSet = true;
		badStyle.topBorderSet = true;
		badStyle.leftBorderStyle = -1;
		badStyle.rightBorderStyle = -1;
		badStyle.topBorderStyle = -1;
		badStyle.bottomBorderStyle = 0;
		badStyle.bottomBorderWidth = 2.25F;
		fillColor = ColorUtil.getColor(79, 129, 189);
		badStyle.bottomBorderColor = fillColor;
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		badAttr = new ObjectAttribute("标题 1", (short) 16);
		badAttr.setStyle((short) 12);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[16] = badAttr;

		// Build "标题 2" style (Heading 2)
		badStyle.fontSize = 13.0F;
		badStyle.updateFont();
		fillColor = ColorUtil.getColor(167, 191, 222);
		badStyle.bottomBorderColor = fillColor;
		badAttr = new ObjectAttribute("标题 2", (short) 17);
		badAttr.setStyle((short) 12);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[17] = badAttr;

		// Build "标题 3" style (Heading 3)
		badStyle.fontSize = 11.0F;
		badStyle.updateFont();
		fillColor = ColorUtil.getColor(149, 179, 215);
		badStyle.bottomBorderColor = fillColor;
		badAttr = new ObjectAttribute("标题 3", (short) 18);
		badAttr.setStyle((short) 12);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[18] = badAttr;

		// Build "标题 4" style (Heading 4)
		badStyle = new CellStyle2(doc);
		badStyle.fontSizeSet = true;
		badStyle.fontStyleSet = true;
		badStyle.fontNameSet = true;
		badStyle.fontStyle = 1;
		badStyle.fontSize = 11.0F;
		badStyle.updateFont();
		badStyle.underlineColorSet = true;
		badStyle.underlineSet = true;
		badStyle.subscriptSet = true;
		badStyle.superscriptSet = true;
		badStyle.strikethroughSet = true;
		badStyle.fontColorSet = true;
		badStyle.fontColor = ColorUtil.getColor(31, 73, 125);
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		badAttr = new ObjectAttribute("标题 4", (short) 19);
		badAttr.setStyle((short) 4);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[19] = badAttr;

		// Build "汇总" style (Summary)
		badStyle = new CellStyle2(doc);
		badStyle.fontSizeSet = true;
		badStyle.fontStyleSet = true;
		badStyle.fontNameSet = true;
		badStyle.fontStyle = 1;
		badStyle.updateFont();
		badStyle.underlineColorSet = true;
		badStyle.underlineSet = true;
		badStyle.subscriptSet = true;
		badStyle.superscriptSet = true;
		badStyle.strikethroughSet = true;
		badStyle.fontColorSet = true;
		badStyle.fontColor = ColorUtil.getColor(0, 0, 0);
		badStyle.leftBorderSet = true;
		badStyle.rightBorderSet = true;
		badStyle.bottomBorderSet = true;
		badStyle.topBorderSet = true;
		badStyle.leftBorderStyle = -1;
		badStyle.rightBorderStyle = -1;
		badStyle.topBorderStyle = 0;
		badStyle.bottomBorderStyle = 6;
		badStyle.bottomBorderWidth = 0.75F;
		badStyle.topBorderWidth = 0.75F;
		// The top and bottom borders share one color object.
		badStyle.topBorderColor = ColorUtil.getColor(79, 129, 189);
		badStyle.bottomBorderColor = badStyle.topBorderColor;
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		badAttr = new ObjectAttribute("汇总", (short) 25);
		badAttr.setStyle((short) 12);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[25] = badAttr;

		// Build "20% - 着色 1" style (20% - Accent 1)
		badStyle = new CellStyle2(doc);
		badStyle.fontSizeSet = true;
		badStyle.fontStyleSet = true;
		badStyle.fontNameSet = true;
		badStyle.underlineColorSet = true;
		badStyle.underlineSet = true;
		badStyle.subscriptSet = true;
		badStyle.superscriptSet = true;
		badStyle.strikethroughSet = true;
		badStyle.fontColorSet = true;
		// Every 20% and 40% accent uses black text on the object shared until the end of the
		// accent blocks; from the 60% block on, the text color is white.
		badStyle.fontColor = Color.black;
		badStyle.fillSet = true;
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(220, 230, 241));
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		badAttr = new ObjectAttribute("20% - 着色 1", (short) 30);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[30] = badAttr;

		// Build "20% - 着色 2" style (20% - Accent 2)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(242, 220, 219));
		badAttr = new ObjectAttribute("20% - 着色 2", (short) 34);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[34] = badAttr;

		// Build "20% - 着色 3" style (20% - Accent 3)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(235, 241, 222));
		badAttr = new ObjectAttribute("20% - 着色 3", (short) 38);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[38] = badAttr;

		// Build "20% - 着色 4" style (20% - Accent 4)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(228, 223, 236));
		badAttr = new ObjectAttribute("20% - 着色 4", (short) 42);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[42] = badAttr;

		// Build "20% - 着色 5" style (20% - Accent 5)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(218, 238, 243));
		badAttr = new ObjectAttribute("20% - 着色 5", (short) 46);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[46] = badAttr;

		// Build "20% - 着色 6" style (20% - Accent 6)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(253, 233, 217));
		badAttr = new ObjectAttribute("20% - 着色 6", (short) 50);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[50] = badAttr;

		// Build "40% - 着色 1" style (40% - Accent 1)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(184, 204, 228));
		badAttr = new ObjectAttribute("40% - 着色 1", (short) 31);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[31] = badAttr;

		// Build "40% - 着色 2" style (40% - Accent 2)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(230, 184, 183));
		badAttr = new ObjectAttribute("40% - 着色 2", (short) 35);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[35] = badAttr;

		// Build "40% - 着色 3" style (40% - Accent 3)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(216, 228, 188));
		badAttr = new ObjectAttribute("40% - 着色 3", (short) 39);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[39] = badAttr;

		// Build "40% - 着色 4" style (40% - Accent 4)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(204, 192, 218));
		badAttr = new ObjectAttribute("40% - 着色 4", (short) 43);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[43] = badAttr;

		// Build "40% - 着色 5" style (40% - Accent 5)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(183, 222, 232));
		badAttr = new ObjectAttribute("40% - 着色 5", (short) 47);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[47] = badAttr;

		// Build "40% - 着色 6" style (40% - Accent 6)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(252, 213, 180));
		badAttr = new ObjectAttribute("40% - 着色 6", (short) 51);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[51] = badAttr;

		// Build "60% - 着色 1" style (60% - Accent 1)
		badStyle.fontColor = Color.white;
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(149, 179, 215));
		badAttr = new ObjectAttribute("60% - 着色 1", (short) 32);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[32] = badAttr;

		// Build "60% - 着色 2" style (60% - Accent 2)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(218, 150, 148));
		badAttr = new ObjectAttribute("60% - 着色 2", (short) 36);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[36] = badAttr;

		// Build "60% - 着色 3" style (60% - Accent 3)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(196, 215, 155));
		badAttr = new ObjectAttribute("60% - 着色 3", (short) 40);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[40] = badAttr;

		// Build "60% - 着色 4" style (60% - Accent 4)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(177, 160, 199));
		badAttr = new ObjectAttribute("60% - 着色 4", (short) 44);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[44] = badAttr;

		// Build "60% - 着色 5" style (60% - Accent 5)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(146, 205, 220));
		badAttr = new ObjectAttribute("60% - 着色 5", (short) 48);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[48] = badAttr;

		// Build "60% - 着色 6" style (60% - Accent 6)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(250, 191, 143));
		badAttr = new ObjectAttribute("60% - 着色 6", (short) 52);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[52] = badAttr;

		// Build "着色 1" style (Accent 1)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(79, 129, 189));
		badAttr = new ObjectAttribute("着色 1", (short) 29);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[29] = badAttr;

		// Build "着色 2" style (Accent 2)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(192, 80, 77));
		badAttr = new ObjectAttribute("着色 2", (short) 33);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[33] = badAttr;

		// Build "着色 3" style (Accent 3)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(155, 187, 89));
		badAttr = new ObjectAttribute("着色 3", (short) 37);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[37] = badAttr;

		// Build "着色 4" style (Accent 4)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(128, 100, 162));
		badAttr = new ObjectAttribute("着色 4", (short) 41);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[41] = badAttr;

		// Build "着色 5" style (Accent 5)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(75, 172, 198));
		badAttr = new ObjectAttribute("着色 5", (short) 45);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[45] = badAttr;

		// Build "着色 6" style (Accent 6)
		badStyle.fill = colorCache.setBackground(table, 268435479, -1, ColorUtil.getColor(247, 150, 70));
		badAttr = new ObjectAttribute("着色 6", (short) 49);
		badAttr.setStyle((short) 20);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[49] = badAttr;

		// Build "百分比" style (Percentage)
		badStyle = new CellStyle2(doc);
		// Number-format styles set only the format. The four that follow reuse this object,
		// changing the type and the built-in format index.
		badStyle.numberFormatSet = true;
		badStyle.numberFormatType = 6;
		badStyle.numberFormat = NumberFormatter.getBuiltinFormat(0);
		badStyle.attrsChanged = true;
		badStyle.fontChanged = true;
		badAttr = new ObjectAttribute("百分比", (short) 5);
		badAttr.setStyle((short) 1);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[5] = badAttr;

		// Build "货币" style (Currency)
		badStyle.numberFormatType = 3;
		badStyle.numberFormat = NumberFormatter.getBuiltinFormat(2);
		badAttr = new ObjectAttribute("货币", (short) 4);
		badAttr.setStyle((short) 1);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[4] = badAttr;

		// Build "货币[0]" style (Currency[0])
		badStyle.numberFormatType = 3;
		badStyle.numberFormat = NumberFormatter.getBuiltinFormat(3);
		badAttr = new ObjectAttribute("货币[0]", (short) 7);
		badAttr.setStyle((short) 1);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[7] = badAttr;

		// Build "千位分隔" style (Thousands Separator)
		badStyle.numberFormatType = 3;
		badStyle.numberFormat = NumberFormatter.getBuiltinFormat(4);
		badAttr = new ObjectAttribute("千位分隔", (short) 3);
		badAttr.setStyle((short) 1);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[3] = badAttr;

		// Build "千位分隔[0]" style (Thousands Separator[0])
		badStyle.numberFormatType = 3;
		badStyle.numberFormat = NumberFormatter.getBuiltinFormat(5);
		badAttr = new ObjectAttribute("千位分隔[0]", (short) 6);
		badAttr.setStyle((short) 1);
		badAttr.setColor(attrTable.countStyle(badStyle));
		builtinStyles[6] = badAttr;
	}

	/**
	 * Built-in names come first in group order, and locked built-ins are included. Custom names
	 * from styleList follow in map-index order.
	 */
	public String[] getAllStyleNames() {
		Vector nameVect = new Vector();
		int builtinLen = builtinStyles.length;
		for (int i = 0; i < builtinLen; i++) {
			if (builtinStyles[i] != null) {
				nameVect.add(builtinStyles[i].getName());
			}
		}

		int listSize = styleList.size();
		for (int i = 0; i < listSize; i++) {
			ObjectAttribute styleAttr = (ObjectAttribute) styleList.get(i);
			if (styleAttr == null)
				continue;
			if (styleAttr.getGroup() < 0) {
				nameVect.add(styleAttr.getName());
			}
		}
		String[] result = new String[nameVect.size()];
		nameVect.toArray(result);
		return result;
	}

	/**
	 * Only styleList is read, so built-ins that were never given a slot are absent. Locked styles
	 * are skipped.
	 */
	public String[] getUserStyleNames() {
		Vector nameVect = new Vector();
		int listSize = styleList.size();
		for (int i = 0; i < listSize; i++) {
			ObjectAttribute styleAttr = (ObjectAttribute) styleList.get(i);
			if (styleAttr != null && !styleAttr.isLocked()) {
				nameVect.add(styleAttr.getName());
			}
		}
		String[] result = new String[nameVect.size()];
		nameVect.toArray(result);
		return result;
	}

	/**
	 * Refuses a name that an unlocked style already uses. A custom style with a built-in name
	 * becomes that built-in without receiving a slot. Any other custom style gets a slot. An
	 * unlocked built-in replaces its entry without one. All accepted paths fire a styles-changed
	 * notice.
	 */
	public boolean registerStyle(ObjectAttribute styleAttr) {
		if (findStyleByName(styleAttr.getName()) != null) {
			return false;
		}
		if (styleAttr.getGroup() < 0) {
			int styleType = findBuiltinIndex(styleAttr.getName());
			if (styleType >= 0) {
				styleAttr.setGroup((short) styleType);
				builtinStyles[styleType] = styleAttr;
				workbook.fireStylesChanged();
				return true;
			}
			assignStyleSlot(styleAttr);
		} else if (!styleAttr.isLocked()) {
			builtinStyles[styleAttr.getGroup()] = styleAttr;
		}
		workbook.fireStylesChanged();
		return true;
	}

	/**
	 * Linear scan over builtinStyleNames that returns the first matching position, or -1.
	 */
	private int findBuiltinIndex(String name) {
		int len = builtinStyleNames.length;
		for (int i = 0; i < len; i++) {
			if (builtinStyleNames[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * If the workbook query with code 40 over all sheets returns anything, nothing is removed and
	 * false is returned. Otherwise the style is removed, and when it had a slot the store is
	 * applied and the repaint flag queued.
	 */
	public boolean tryRemoveStyle(ObjectAttribute styleAttr) {
		Vector models = workbook.getSheets();
		SheetModel2[] modelArray = new SheetModel2[models.size()];
		models.toArray(modelArray);
		Object result = workbook.getCellValues(modelArray, null, 40);
		if (result != null) {
			return false;
		}
		int mapIdx = styleAttr.getMapIndex();
		removeStyleInternal(styleAttr);
		if (mapIdx >= 0) {
			((AttributeStore) workbook.getSheetFlags()).apply();
			workbook.queueFlag(33554432L);
		}
		return true;
	}

	public void removeStyleByName(String styleName) {
		if (styleName == null)
			return;
		removeStyleInternal(findStyleByName(styleName));
	}

	/**
	 * A built-in with a positive group is locked and kept in its slot, so cell ids still resolve
	 * and lookups treat it as gone. A custom style or the group-0 style has its slot nulled. The
	 * current attribute is then reapplied to the view.
	 */
	private void removeStyleInternal(ObjectAttribute styleAttr) {
		if (styleAttr == null)
			return;
		if (styleAttr.getGroup() > 0) {
			styleAttr.setLocked(true);
			assignStyleSlot(styleAttr);
		} else {
			styleList.set(styleAttr.getMapIndex(), null);
		}
		workbook.applyCellAttr(workbook.getCurrentAttr(), null);
	}

	/**
	 * Handles only unprocessed events of types 31, 80 and 86. Type 31 pulls styles from the source
	 * sheets' workbook for the given ranges. Type 80 remaps pasted sheets, reading a Boolean from
	 * the second element of the event data. Type 86 runs after loading ends.
	 */
	@Override
	public void applyStyle(CalcEvent calcEvent, CompoundEdit edit) {
		if (calcEvent.isHandled()) {
			return;
		}
		int eventType = calcEvent.getType();

		switch (eventType) {
		case 31:
		case 80:
		case 86: {
			SheetModel2[] destModels = calcEvent.getSourceSheets();
			CellRange[] ranges = calcEvent.getRanges();
			SheetModel2[] syncModels = calcEvent.getTargetSheets();
			Object info = calcEvent.getData();
			switch (eventType) {
			case 31:
				if (destModels != null) {
					SpreadsheetView srcWb = destModels[0].getSheet();
					mergeStylesFromSheet(srcWb, syncModels, ranges);
				}
				return;
			case 80:
				if (info instanceof Object[]) {
					Object[] arr = (Object[]) info;
					mergeStylesOnPaste(syncModels, (Boolean) arr[1]);
				}
				return;
			case 86:
				// While loading, type 86 does nothing. Afterward, legacy data triggers a full
				// re-encode of the ids, or a list longer than 60 queues a RefreshTask on the Swing
				// event thread.
				if (workbook.isLoading()) {
					return;
				}
				if (legacyStylesFound) {
					remapStyleIndexes(null);
				} else if (styleList.size() > 60) {
					SwingUtilities.invokeLater(new RefreshTask(this));
				}
				return;
			default:
				return;
			}
		}
		default:
			return;
		}
	}

	/**
	 * For each cell in the ranges, the style is looked up in the source workbook's manager by the
	 * cell id's map index. An equivalent is resolved here, unlocking a built-in or matching a
	 * custom style by name. When nothing matches, a clone is made whose attribute is copied from
	 * the source attribute table into this one, and the cell is rewritten to point at the local
	 * slot.
	 */
	private void mergeStylesFromSheet(SpreadsheetView srcWb, SheetModel2[] syncModels, CellRange[] ranges) {
		if (srcWb == workbook)
			return;
		StyleManager srcManager = (StyleManager) srcWb.findEntry(1);
		AttrTable srcTable = srcWb.getDocContext();
		AttrTable dstTable = workbook.getDocContext();

		int oldStyleId = -1;
		int newStyleId = -1;
		boolean needApply = false;
		AttributeStore attrStore = (AttributeStore) workbook.getSheetFlags();

		for (int i = syncModels.length - 1; i >= 0; i--) {
			SheetModel2 model = syncModels[i];
			for (int j = ranges.length - 1; j >= 0; j--) {
				CellRange range = ranges[j];
				RangeIterator rangeIter = model.cellsInRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
						range.getEndColumn());
				while (rangeIter.hasNext()) {
					CellData cellData = (CellData) rangeIter.next();
					int cellStyleId = cellData.getAttr();
					if (cellStyleId == -1)
						continue;
					int rowStart = rangeIter.startIndex();
					int colStart = rangeIter.endIndex();
					// Work is done only when the id differs from the previous cell. The result is
					// cached in newStyleId, so later cells with the same id are rewritten without
					// another lookup; -1 means leave them.
					if (oldStyleId != cellStyleId) {
						int mapIdx = attrStore.getStyleIdOf(cellStyleId);
						if (mapIdx != -1) {
							ObjectAttribute styleAttr = srcManager.getStyleAt(mapIdx);
							if (styleAttr != null) {
								ObjectAttribute foundStyle = null;
								short group = styleAttr.getGroup();
								if (group >= 0) {
									if (group < builtinStyles.length) {
										foundStyle = builtinStyles[group];
										if (foundStyle != null) {
											foundStyle.setLocked(false);
										}
									}
								} else {
									foundStyle = findStyleByName(styleAttr.getName());
								}
								if (foundStyle == null) {
									int matchedColor = AttrTable.copyAttr(srcTable, dstTable, 268435484, styleAttr.getColor(), 0);
									foundStyle = (ObjectAttribute) styleAttr.clone();
									foundStyle.setColor(matchedColor);
								}
								newStyleId = attrStore.maskFlags(cellStyleId, assignStyleSlot(foundStyle));
								model.setCellEntry(rowStart, colStart, newStyleId);
							} else {
								// The id points at a slot that is empty or locked in the source,
								// so the id is re-encoded with flag 64 instead of being given a
								// style slot.
								newStyleId = attrStore.encodeStyle(cellStyleId, (short) 64);
								model.setCellEntry(rowStart, colStart, newStyleId);
							}
							needApply = true;
						} else {
							newStyleId = -1;
						}
						oldStyleId = cellStyleId;
						continue;
					}
					if (newStyleId != -1) {
						model.setCellEntry(rowStart, colStart, newStyleId);
					}
				}
			}
		}
		// The attribute store is applied once after all rewrites, and only if some id changed.
		if (needApply) {
			attrStore.apply();
		}
	}

	/**
	 * Skipped when the pasted sheets already belong to this workbook. Otherwise each sheet's own
	 * id and each cell id of 1 or more is passed through remapStyleIndex, and only ids that change
	 * are written back.
	 */
	private void mergeStylesOnPaste(SheetModel2[] srcModels, boolean isTable) {
		SheetModel2 firstModel = srcModels[0];
		SpreadsheetView srcWb = firstModel.getSheet();
		if (srcWb == workbook)
			return;
		AttrTable dstTable = workbook.getDocContext();
		AttrTable srcTable = srcWb.getDocContext();
		AttributeStore srcAttrStore = (AttributeStore) srcWb.getSheetFlags();
		StyleManager srcManager = (StyleManager) srcWb.findEntry(1);

		int newStyleId = -1;

		for (int i = srcModels.length - 1; i >= 0; i--) {
			SheetModel2 currModel = srcModels[i];
			int rowStyleId = currModel.getActiveIndex();
			if (rowStyleId >= 1) {
				newStyleId = remapStyleIndex(srcAttrStore, rowStyleId, dstTable, srcTable, srcManager);
				if (newStyleId != rowStyleId) {
					currModel.setSheetAttr(newStyleId);
				}
			}
			RangeIterator rangeIter = currModel.getActiveRange();
			while (rangeIter.hasNext()) {
				CellData cellData = (CellData) rangeIter.next();
				int cellStyleId = cellData.getAttr();
				if (cellStyleId < 1)
					continue;
				newStyleId = remapStyleIndex(srcAttrStore, cellStyleId, dstTable, srcTable, srcManager);
				if (newStyleId != cellStyleId) {
					currModel.setValue(rangeIter.startIndex(), rangeIter.endIndex(), cellData.withAttr(newStyleId));
				}
			}
		}
	}

	/**
	 * Resolves the id's style through this manager and finds or creates the counterpart in
	 * srcManager, by name or by built-in group. A custom style with no counterpart is cloned with
	 * its attribute copied from dstTable into srcTable. The returned id carries the slot the
	 * counterpart has in srcManager. Ids with no map index or no style come back unchanged.
	 */
	private int remapStyleIndex(AttributeStore attrStore, int styleId, AttrTable dstTable, AttrTable srcTable, StyleManager srcManager) {
		int mapIdx = attrStore.getStyleIdOf(styleId);
		if (mapIdx == -1)
			return styleId;
		ObjectAttribute styleAttr = getStyleAt(mapIdx);
		if (styleAttr == null)
			return styleId;
		ObjectAttribute foundStyle = null;
		short group = styleAttr.getGroup();
		if (group != -1) {
			foundStyle = srcManager.findStyleByName(styleAttr.getName());
			if (foundStyle == null) {
				foundStyle = srcManager.createBuiltinStyle(group);
			}
		} else {
			foundStyle = srcManager.findStyleByName(styleAttr.getName());
			if (foundStyle == null) {
				foundStyle = (ObjectAttribute) styleAttr.clone();
				int matchedColor = AttrTable.copyAttr(dstTable, srcTable, 268435484, foundStyle.getColor(), 0);
				foundStyle.setColor(matchedColor);
			}
		}
		return attrStore.maskFlags(styleId, srcManager.assignStyleSlot(foundStyle));
	}

	/**
	 * Applies the style to the current selection inside one compound edit. The edit is ended
	 * before SheetFormulaUtil gets it, and the call is recorded under the style name.
	 */
	public void applyStyle(String styleName) {
		CompoundEdit edit = new CompoundEdit();
		applyNamedStyle(workbook.getSelectedCells(), workbook.getActiveSheet().getSelectionList(), styleName, edit);
		edit.end();
		SheetFormulaUtil.applyToSheet(edit, workbook, "样式");
		FormulaWriter.recordStyle(workbook.getAppContext(), styleName);
	}

	/**
	 * A name with no style behind it produces a new style captured from the selection, with every
	 * category flag set to true.
	 */
	private void applyNamedStyle(SheetModel2[] models, Vector ranges, String styleName, CompoundEdit edit) {
		if (styleName == null)
			return;
		ObjectAttribute styleAttr = findStyleByName(styleName);
		if (styleAttr == null) {
			boolean[] applyMask = { true, true, true, true, true, true };
			boolean[] applyFlags = { true, true, true, true, true, true };
			styleAttr = createStyleFromSelection(styleName, applyMask, applyFlags);
		}
		applyStyleToRanges(models, ranges, styleAttr, edit);
	}

	/**
	 * Captures the formatting of the active selection as a new style. With no selection, the style
	 * has attribute -1. mergedStyle is reset to each range's top-left cell style, so the result is
	 * based on the last range's top-left cell. The loop also narrows flags1 in place, clearing an
	 * entry once a cell's category differs.
	 */
	private ObjectAttribute createStyleFromSelection(String styleName, boolean[] flags1, boolean[] flags2) {
		SheetModel2 sheetModel = workbook.getActiveSheet();
		Vector rangesList = sheetModel.getSelectionList();
		if (rangesList == null || rangesList.size() < 1) {
			ObjectAttribute newStyle = new ObjectAttribute(styleName);
			newStyle.setColor(-1);
			return newStyle;
		}

		SheetFlags styleFlags = workbook.getSheetFlags();
		CellStyle2 mergedStyle = null;
		int rangeCount = rangesList.size();

		for (int i = 0; i < rangeCount; i++) {
			CellRange range = (CellRange) rangesList.get(i);
			int startRow = range.getStartRow();
			int endRow = range.getEndRow();
			int startCol = range.getStartColumn();
			int endCol = range.getEndColumn();
			mergedStyle = styleFlags.getCellStyle(sheetModel.getCellValueIndex(startRow, startCol));
			for (int row = startRow; row <= endRow; row++) {
				for (int col = startCol; col <= endCol; col++) {
					CellStyle2 cellStyle = styleFlags.getCellStyle(sheetModel.getCellValueIndex(row, col));
					if (cellStyle == null)
						continue;
					CellStyle2 clonedStyle = (CellStyle2) cellStyle.clone();
					flags1[0] = flags1[0] ? StyleDialog.sameNumberFormat(mergedStyle, clonedStyle) : flags1[0];
					flags1[1] = flags1[1] ? StyleDialog.sameFontFormat(mergedStyle, clonedStyle) : flags1[1];
					flags1[2] = flags1[2] ? StyleDialog.sameParaFormat(mergedStyle, clonedStyle) : flags1[2];
					flags1[3] = flags1[3] ? StyleDialog.sameBorderFormat(mergedStyle, clonedStyle) : flags1[3];
					flags1[4] = flags1[4] ? StyleDialog.sameProtectFormat(mergedStyle, clonedStyle) : flags1[4];
					flags1[5] = flags1[5] ? StyleDialog.sameFlagFormat(mergedStyle, clonedStyle) : flags1[5];
				}
			}
		}

		// The mask starts at 255 and is reduced only by the entries of flags2 that are false.
		// Example: only flags2[0] false gives 255 & 30 = 30; flags2[0] and flags2[3] both false
		// give 30 & 23 = 22. With all entries true, as applyNamedStyle passes, it stays 255.
		short flagMask = 255;
		if (!flags2[0])
			flagMask = (short) (flagMask & 30);
		if (!flags2[1])
			flagMask = (short) (flagMask & 29);
		if (!flags2[2])
			flagMask = (short) (flagMask & 27);
		if (!flags2[3])
			flagMask = (short) (flagMask & 23);
		if (!flags2[4])
			flagMask = (short) (flagMask & 15);
		if (!flags2[5])
			flagMask = (short) (flagMask & 31);

		CellStyle2 baseStyle = null;
		// Without any captured cell style, a blank CellStyle2 is registered; otherwise a clone is
		// used, so the cell's own style object is not changed.
		if (mergedStyle == null) {
			baseStyle = new CellStyle2(workbook.getDocument());
		} else {
			baseStyle = (CellStyle2) mergedStyle.clone();
		}
		ObjectAttribute resultStyle = new ObjectAttribute(styleName);
		resultStyle.setStyle(flagMask);
		resultStyle.setColor(styleFlags.countStyle(baseStyle));
		return resultStyle;
	}

	/**
	 * This manager supplies no values for calc events.
	 */
	@Override
	public Object fetchValue(CalcEvent calcEvent, boolean isLegacy) {
		return null;
	}

	/**
	 * An unknown name resolves to null, which applyStyleToRanges ignores.
	 */
	public void applyStyleByName(SheetModel2[] models, Vector ranges, String styleName, CompoundEdit edit) {
		applyStyleToRanges(models, ranges, findStyleByName(styleName), edit);
	}

	/**
	 * Same flow as applyStyle(String), but for a style object and without recording the call.
	 */
	public void applyStyleToSelection(ObjectAttribute styleAttr) {
		CompoundEdit edit = new CompoundEdit();
		applyStyleToRanges(null, null, styleAttr, edit);
		edit.end();
		SheetFormulaUtil.applyToSheet(edit, workbook, "样式");
	}

	/**
	 * The style's slot index is set on a temporary CellStyle2 and applied to every model and
	 * range; null models or ranges default to the current selection. Then, for each model and
	 * range, the style's flag value is applied through RangeStyler and the rows are refit.
	 */
	public void applyStyleToRanges(SheetModel2[] models, Vector ranges, ObjectAttribute styleAttr, CompoundEdit edit) {
		if (styleAttr == null)
			return;

		CellStyle2 tempStyle = new CellStyle2(workbook.getDocument());
		tempStyle.styleIndexSet = true;
		tempStyle.styleIndex = assignStyleSlot(styleAttr);
		if (models == null) {
			models = workbook.getSelectedCells();
		}
		if (ranges == null) {
			ranges = workbook.getActiveSheet().getSelectionList();
		}
		CellRange[] rangeArray = new CellRange[ranges.size()];
		ranges.toArray(rangeArray);
		workbook.setCellAttributes(models, rangeArray, tempStyle, 0, false, false, edit);

		for (int i = models.length - 1; i >= 0; i--) {
			int rangeCount = (rangeArray != null) ? rangeArray.length : 0;
			for (int j = 0; j < rangeCount; j++) {
				CellRange[] singleRange;
				// A lone range reuses the caller's array; otherwise each range is wrapped so that
				// expansion and styling work on it alone.
				if (rangeCount == 1) {
					singleRange = rangeArray;
				} else {
					singleRange = new CellRange[] { rangeArray[j] };
				}
				// getDataRanges with code 24 may return an expanded set of ranges. When it returns
				// null, the original range is styled with offset 0.
				CellRange[] expandedRanges = workbook.getDataRanges(models[i], singleRange, null, 24);
				int geoPos = 0;
				if (expandedRanges != null) {
					int rangeKind = SheetUtils.getRangeType(rangeArray[j].getStartRow(), rangeArray[j].getStartColumn(),
							rangeArray[j].getEndRow(), rangeArray[j].getEndColumn());
					// For range types 1 and 3 from getRangeType, the original range is styled
					// first with offset 1, and the expanded ranges then use offset 2.
					if (rangeKind == 1 || rangeKind == 3) {
						RangeStyler.applyStyleToDoorsWithOffset(models[i], singleRange, styleAttr.getStyle(), 1, null);
						geoPos = 2;
					}
				}
				RangeStyler.applyStyleToDoorsWithOffset(models[i], expandedRanges != null ? expandedRanges : singleRange, styleAttr.getStyle(),
						geoPos, null);
				RowAutoFit.fitRowsAndRefresh(models[i], expandedRanges != null ? expandedRanges : singleRange, edit);
				RowAutoFit.fitRowsForDoors(models[i], expandedRanges != null ? expandedRanges : singleRange, tempStyle, edit);
			}
		}
		// Queued once after all models are styled.
		workbook.queueFlag(33554432L);
	}

	/**
	 * Builds the hyperlink (8) and visited hyperlink (9) built-ins on demand; any other type
	 * returns null without changing anything. The new style goes only into builtinStyles, and it
	 * gets a slot later, when something assigns one.
	 */
	public ObjectAttribute createBuiltinStyle(short styleType) {
		switch (styleType) {
		case 8:
			CellStyle2 hyperlinkStyle = new CellStyle2(workbook.getDocument());
			hyperlinkStyle.fontSizeSet = true;
			hyperlinkStyle.fontStyleSet = true;
			hyperlinkStyle.underlineColorSet = true;
			hyperlinkStyle.underlineSet = true;
			hyperlinkStyle.subscriptSet = true;
			hyperlinkStyle.superscriptSet = true;
			hyperlinkStyle.strikethroughSet = true;
			hyperlinkStyle.fontColorSet = true;
			hyperlinkStyle.fontColor = ColorUtil.getColor(0, 0, 255);
			hyperlinkStyle.underline = 2;
			// A null underline color leaves the underline color to follow the text, while the
			// visited style below sets both to the same purple.
			hyperlinkStyle.underlineColor = null;
			ObjectAttribute linkAttr = new ObjectAttribute("超链接", (short) 8);
			linkAttr.setStyle((short) 4);
			linkAttr.setColor(workbook.getSheetFlags().countStyle(hyperlinkStyle));
			builtinStyles[8] = linkAttr;
			// Same ActionManager call that updateStyleUi makes when it updates the toolbar, so
			// menus pick up the new style.
			workbook.getAppContext().getActionManager().setProperty(149, -3, -1, null);
			return linkAttr;

		case 9:
			CellStyle2 visitedStyle = new CellStyle2(workbook.getDocument());
			visitedStyle.fontSizeSet = true;
			visitedStyle.fontStyleSet = true;
			visitedStyle.underlineColorSet = true;
			visitedStyle.underlineSet = true;
			visitedStyle.subscriptSet = true;
			visitedStyle.superscriptSet = true;
			visitedStyle.strikethroughSet = true;
			visitedStyle.fontColorSet = true;
			visitedStyle.underline = 2;
			visitedStyle.underlineColor = visitedStyle.fontColor = ColorUtil.getColor(128, 0, 128);
			ObjectAttribute visitedAttr = new ObjectAttribute("已访问的超链接", (short) 9);
			visitedAttr.setStyle((short) 4);
			visitedAttr.setColor(workbook.getSheetFlags().countStyle(visitedStyle));
			builtinStyles[9] = visitedAttr;
			workbook.getAppContext().getActionManager().setProperty(149, -3, -1, null);
			return visitedAttr;
		}
		return null;
	}

	/**
	 * Each hyperlink style is created only if no unlocked style with its name exists.
	 */
	public void ensureHyperlinkStyles() {
		if (findStyleByName("超链接") == null) {
			createBuiltinStyle((short) 8);
		}
		if (findStyleByName("已访问的超链接") == null) {
			createBuiltinStyle((short) 9);
		}
	}

	/**
	 * Applies the hyperlink style's slot index to the cell area through RangeStyler, then applies
	 * its flag value to the same area. The style is created first if it is missing.
	 */
	public void applyHyperlink(SheetModel2 model, int row1, int col1, int row2, int col2) {
		ObjectAttribute linkStyle = findStyleByName("超链接");
		if (linkStyle == null) {
			linkStyle = createBuiltinStyle((short) 8);
		}
		CellStyle2 applyStyle = new CellStyle2(workbook.getDocument());
		applyStyle.styleIndexSet = true;
		applyStyle.styleIndex = assignStyleSlot(linkStyle);
		RangeStyler.applyStyle(workbook, model, row1, col1, row2, col2, applyStyle, null);
		RangeStyler.applyStyleToArea(model, linkStyle.getStyle(), row1, col1, row2, col2, null);
	}

	/**
	 * The restore action for the old style is added before any change, so undoing the compound
	 * edit runs it after the replacement's own edits.
	 */
	public void replaceStyle(ObjectAttribute oldStyle, ObjectAttribute newStyle) {
		CompoundEdit edit = new CompoundEdit();
		edit.addEdit(new AttrRestoreAction(this, oldStyle));
		replaceStyleWith(oldStyle, newStyle, edit);
		edit.end();
		SheetFormulaUtil.applyToSheet(edit, workbook, "样式");
	}

	/**
	 * A built-in replacement is marked modified and takes over its group entry. The normal style
	 * (group 0) also becomes the workbook's normal attribute within the edit. The new style takes
	 * the old slot, or a new one if the old style had none.
	 */
	public void replaceStyleWith(ObjectAttribute oldStyle, ObjectAttribute newStyle, CompoundEdit edit) {
		short group = newStyle.getGroup();
		if (group >= 0) {
			newStyle.setModified(true);
			builtinStyles[group] = newStyle;
			if (group == 0) {
				int normalStyleId = workbook.getSheetFlags().getStyleAttr(newStyle);
				workbook.setNormalStyleAttr(normalStyleId, edit);
			}
		}

		int mapIdx = oldStyle.getMapIndex();
		if (mapIdx >= 0) {
			newStyle.setMapIndex(mapIdx);
			styleList.set(mapIdx, newStyle);
			workbook.getSheetFlags().apply();
		} else {
			assignStyleSlot(newStyle);
		}

		// Except for the normal style, whose change already went through setNormalStyleAttr, the
		// new attribute is mapped and applied to the current cells as part of the edit.
		if (group != 0) {
			int mappedIdx = workbook.getSheetFlags().mapAttr(newStyle.getColor());
			workbook.applyCellAttr(mappedIdx, edit);
		}
		refreshStyleUi();
		workbook.queueFlag(33554432L);
	}

	public void onStyleChanged() {
	}

	/**
	 * Positions in usageFlags are map indexes. Only visible, unlocked built-ins with a positive
	 * group are dropped, so the normal style and custom styles always remain. Dropping frees the
	 * slot and resets the style's map index to -1.
	 */
	public void removeUnusedStyles(boolean[] usageFlags) {
		int len = usageFlags.length;
		for (int i = 0; i < len; i++) {
			if (!usageFlags[i]) {
				ObjectAttribute styleAttr = (ObjectAttribute) styleList.get(i);
				if (styleAttr != null && styleAttr.getGroup() > 0 && !styleAttr.isLocked() && !styleAttr.isHidden()) {
					styleList.set(i, null);
					styleAttr.setMapIndex(-1);
				}
			}
		}
	}

	// Counts attribute references, drops unused built-in styles and stores all style data
	@Override
	public void markFlags(int[] usageCounts, boolean[][] flags) {
		// usageCounts is indexed by attribute id. A slot counts as used when any id with a
		// positive count maps to it through getStyleIdOf.
		if (usageCounts != null) {
			SheetFlags attrTable = workbook.getSheetFlags();
			int listSize = styleList.size();
			boolean[] usedSlots = new boolean[listSize];
			int length = usageCounts.length;
			for (int i = 0; i < length; i++) {
				if (usageCounts[i] > 0) {
					int mapIdx = attrTable.getStyleIdOf(i);
					if (mapIdx != -1 && mapIdx < listSize) {
						usedSlots[mapIdx] = true;
					}
				}
			}
			for (int i = 0; i < listSize; i++) {
				ObjectAttribute styleAttr = (ObjectAttribute) styleList.get(i);
				if (styleAttr != null) {
					int attrIdx = styleAttr.getColor();
					// Each listed style adds a reference to its own attribute, so that attribute
					// stays counted even when no cell uses it. Index 0 and ids past the array are
					// not counted.
					if (attrIdx >= 1 && attrIdx < length) {
						usageCounts[attrIdx]++;
					}
					// Same pruning rule as removeUnusedStyles, applied from the counts gathered
					// above.
					if (!usedSlots[i] && styleAttr.getGroup() > 0 && !styleAttr.isLocked() && !styleAttr.isHidden()) {
						styleList.set(i, null);
						styleAttr.setMapIndex(-1);
					}
				}
			}
		}
		// Saving happens even when usageCounts is null; in that case the list is written
		// unchanged.
		workbook.setDoorValues(0, 18, styleList.toArray());
		saveTableStyles(usageCounts, flags);
		savePivotStyles(usageCounts, flags);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void onSheetAction(ActionInfo info, CompoundEdit edit) {
	}

	@Override
	public int getLayoutMode() {
		// Constant layout mode reported to the workbook.
		return 1;
	}

	public SpreadsheetView getWorkbook() {
		return workbook;
	}

	public void refreshStyleUi() {
		updateStyleUi(true);
	}

	/**
	 * Shows the active cell's style in the style menu (action 939) by turning the cell's style
	 * index into a name and the name into a menu index. Nothing happens while the UI is suspended.
	 */
	public void updateStyleUi(boolean updateToolbar) {
		if (workbook.isUiSuspended()) {
			return;
		}
		int actionId = 939;
		ActionManager actionManager = workbook.getAppContext().getActionManager();
		SheetModel2 sheetModel = workbook.getActiveSheet();
		int cellRef = sheetModel.getCellValueIndex(workbook.getActiveRow(), workbook.getActiveColumn());
		CellStyle2 cellStyle = ((CellEditor2) workbook).getSheetFlags().getCellStyle(cellRef);
		// A cell with no style object passes -1, which getStyleAt maps to the normal built-in.
		String styleName = getStyleName(cellStyle != null ? cellStyle.styleIndex : -1);
		actionManager.setSelectedIndex(actionId, getStyleMenuIndex(styleName));
		if (updateToolbar) {
			actionManager.setProperty(149, -3, -1, null);
		}
	}

	/**
	 * Custom styles are searched first and give 2000 plus their position. Then the state, data,
	 * title, accent and number groups give 100, 200, 300, 400 and 500 plus their position.
	 * Example: an unlocked built-in 29 with its built-in name is position 18 in the accent array,
	 * giving 418. No match gives -1.
	 */
	public int getStyleMenuIndex(String styleName) {
		int result = -1;
		Vector customStyleVect = getCustomStyles();
		int size = customStyleVect.size();
		if (size > 0) {
			ObjectAttribute[] customArray = new ObjectAttribute[size];
			customStyleVect.toArray(customArray);
			result = indexOfStyleName(customArray, styleName);
			if (result >= 0) {
				return result + 2000;
			}
		}

		result = indexOfStyleName(getStateStyles(), styleName);
		if (result >= 0) {
			return result + 100;
		}
		result = indexOfStyleName(getDataStyles(), styleName);
		if (result >= 0) {
			return result + 200;
		}
		result = indexOfStyleName(getTitleStyles(), styleName);
		if (result >= 0) {
			return result + 300;
		}
		result = indexOfStyleName(getAccentStyles(), styleName);
		if (result >= 0) {
			return result + 400;
		}
		result = indexOfStyleName(getNumberStyles(), styleName);
		if (result >= 0) {
			return result + 500;
		}
		return result;
	}

	/**
	 * Null entries, which stand for missing or locked styles, are skipped but still occupy their
	 * position.
	 */
	private int indexOfStyleName(ObjectAttribute[] styles, String name) {
		for (int i = 0; i < styles.length; i++) {
			if (styles[i] != null && styles[i].getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public void applyStyleAttr(ObjectAttribute styleAttr) {
		applyStyleToSelection(styleAttr);
	}

	/**
	 * Element 0 may be a String giving the default table style name. Every TableStyle element is
	 * stored by name with its state version set to 1 and rebuild turned off. Other elements, and
	 * data that is not an array, are ignored.
	 */
	private void loadTableStyles() {
		Object styleData = workbook.getDoorValues(0, 23);
		if (!(styleData instanceof Object[])) {
			return;
		}
		Object[] dataArr = (Object[]) styleData;
		int dataLen = dataArr.length;
		for (int i = 0; i < dataLen; i++) {
			if (i == 0 && dataArr[i] instanceof String) {
				defaultTableStyleName = (String) dataArr[i];
			} else if (dataArr[i] instanceof TableStyle) {
				TableStyle tableStyle = (TableStyle) dataArr[i];
				if (tableStyles == null) {
					tableStyles = new Hashtable();
				}
				tableStyle.setStateVersion(1);
				tableStyle.setNeedsRebuild(false);
				tableStyles.put(tableStyle.getName(), tableStyle);
			}
		}
	}

	/**
	 * Each style gets prepareSave with the attribute usage array before it is written, and the
	 * default name is inserted at element 0 to match what loadTableStyles reads. A set
	 * defaultTableStyle object overrides the stored name.
	 */
	private void saveTableStyles(int[] mapping, boolean[][] flags) {
		Iterator iter = tableStyles.entrySet().iterator();
		ArrayList dataList = new ArrayList();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			TableStyle tableStyle = (TableStyle) entry.getValue();
			tableStyle.prepareSave(mapping, workbook);
			dataList.add(tableStyle);
		}
		String defaultName = defaultTableStyleName;
		if (defaultTableStyle != null) {
			defaultName = defaultTableStyle.getName();
		}
		dataList.add(0, defaultName);
		workbook.setDoorValues(0, 23, dataList.toArray());
	}

	/**
	 * Lookup by exact name; absent names give null.
	 */
	public TableStyle getTableStyle(String styleName) {
		return (TableStyle) tableStyles.get(styleName);
	}

	public void putTableStyle(TableStyle tableStyle) {
		tableStyles.put(tableStyle.getName(), tableStyle);
	}

	public void removeTableStyle(TableStyle tableStyle) {
		tableStyles.remove(tableStyle.getName());
	}

	public String getDefaultTableStyleName() {
		return defaultTableStyleName;
	}

	public TableStyle getDefaultTableStyle() {
		return defaultTableStyle;
	}

	public void setDefaultTableStyle(TableStyle tableStyle) {
		this.defaultTableStyle = tableStyle;
	}

	public Hashtable getTableStyles() {
		return tableStyles;
	}

	/**
	 * Element 0 is read as the default pivot style name, and every later element as a
	 * PivotTableStyle, stored by name with its state version set to 1 and rebuild turned off.
	 */
	private void loadPivotStyles() {
		Object styleData = workbook.getDoorValues(0, 24);
		if (styleData != null) {
			Object[] dataArr = (Object[]) styleData;
			if (dataArr.length > 1) {
				for (int i = 1; i < dataArr.length; i++) {
					PivotTableStyle pivotStyle = (PivotTableStyle) dataArr[i];
					pivotStyle.setStateVersion(1);
					pivotStyle.setNeedsRebuild(false);
					pivotStyles.put(pivotStyle.getName(), pivotStyle);
				}
			}
			defaultPivotStyleName = (String) dataArr[0];
		}
	}

	/**
	 * Each pivot style updates its ids from the usage array before saving. Element 0 is always a
	 * name, falling back to PivotStyleLight16 when none was loaded or set.
	 */
	private void savePivotStyles(int[] mapping, boolean[][] flags) {
		Iterator iter = pivotStyles.entrySet().iterator();
		ArrayList dataList = new ArrayList();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			PivotTableStyle pivotStyle = (PivotTableStyle) entry.getValue();
			pivotStyle.updateIds(mapping, workbook);
			dataList.add(pivotStyle);
		}
		String defaultName = defaultPivotStyleName;
		if (defaultName != null) {
			dataList.add(0, defaultName);
		}
		if (defaultName == null) {
			dataList.add(0, "PivotStyleLight16");
		}
		workbook.setDoorValues(0, 24, dataList.toArray());
	}

	public PivotTableStyle getPivotStyle(String styleName) {
		return (PivotTableStyle) pivotStyles.get(styleName);
	}

	public void putPivotStyle(PivotTableStyle pivotStyle) {
		pivotStyles.put(pivotStyle.getName(), pivotStyle);
	}

	public void removePivotStyle(PivotTableStyle pivotStyle) {
		pivotStyles.remove(pivotStyle.getName());
	}

	public String getDefaultPivotStyleName() {
		return defaultPivotStyleName;
	}

	public void setDefaultPivotStyleName(String name) {
		this.defaultPivotStyleName = name;
	}

	public Hashtable getPivotStyles() {
		return pivotStyles;
	}

	/**
	 * Recolors a cell's hyperlink text between the link and visited colors. The colors come from
	 * the two hyperlink styles' fonts, defaulting to blue and purple, with black standing in when
	 * a style's font color is null. A cell counts as visited when borderState says so or when data
	 * is a SheetStorage with flag 16.
	 */
	public void adjustHyperlinkColors(SheetModel2 model, CellStyle2 cellStyle, BorderState borderState, Object data) {
		Color linkColor = Color.blue;
		Color visitedColor = ColorUtil.getColor(128, 0, 128);

		ObjectAttribute linkStyle = findStyleByName("超链接");
		if (linkStyle != null) {
			CellStyle2 linkCellStyle = model.getSheetFlags().getCellStyle(linkStyle.getColor());
			if (linkCellStyle != null) {
				linkColor = linkCellStyle.fontColor;
			}
			if (linkColor == null) {
				linkColor = Color.black;
			}
		}

		ObjectAttribute visitedStyle = findStyleByName("已访问的超链接");
		if (visitedStyle != null) {
			CellStyle2 visitedCellStyle = model.getSheetFlags().getCellStyle(visitedStyle.getColor());
			if (visitedCellStyle != null) {
				visitedColor = visitedCellStyle.fontColor;
			}
			if (visitedColor == null) {
				visitedColor = Color.black;
			}
		}

		boolean showVisited = (borderState != null && borderState.isVisited()) || 
				(data instanceof SheetStorage && ((SheetStorage)data).hasFlag(16));

		// Example: with a blue link color, a visited cell with blue text turns purple, while red
		// text is left alone. Text with no color changes only when the link color is black. The
		// underline changes only if it had the link color.
		if (showVisited) {
			if (cellStyle == null) {
				return;
			}
			if ((cellStyle.fontColor != null || !linkColor.equals(Color.black)) && !linkColor.equals(cellStyle.fontColor)) {
				return;
			}
			cellStyle.fontColor = visitedColor;
			if (linkColor.equals(cellStyle.underlineColor)) {
				cellStyle.underlineColor = visitedColor;
			}
		} else if (borderState != null) {
			if (cellStyle == null) {
				return;
			}
			if ((cellStyle.fontColor != null || !linkColor.equals(Color.black)) && !visitedColor.equals(cellStyle.fontColor)) {
				return;
			}
			cellStyle.fontColor = linkColor;
			if (visitedColor.equals(cellStyle.underlineColor)) {
				cellStyle.underlineColor = linkColor;
			}
		}
	}
}
