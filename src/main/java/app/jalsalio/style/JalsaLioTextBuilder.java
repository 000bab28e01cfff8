/*
 * Supplies the rows, labels, icons and table lookups that list and picker controls use for text
 * style choices. Each row builder returns an Object[] whose elements are two-element Object arrays
 * holding an icon and a label. The icons come either from ids in IconResources and ConstantTable,
 * loaded and scaled here, or from images drawn by ShapeRenderer. Most lookups share one dispatch:
 * kinds 1 to 7 pick a per-kind table and any other kind falls back to the default table, while
 * labelAt also has its own kind 8 table. The colors and the banner image are shared static state,
 * and the banner is loaded once when the class initializes.
 */
package app.jalsalio.style;

import constants.ConstantTable;
import constants.IconResources;
import emo.system.ImageLoader;
import emo.commonkit.image.ImageScaler;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class JalsaLioTextBuilder {
	
	/**
	 * The colors are public and not final, so any code can reassign one and change it for every
	 * later reader.
	 */
	public static Color orangeHighlight = new Color(255,189,105);
	
	public static Color creamHighlight = new Color(255,249,216);
	
	public static Color yellowHighlight = new Color(255,216,108);
	
	public static Color grayBorder = new Color(191,191,191);
	
	public static Color lightGrayFill = new Color(228,228,228);
	
	public static Color mediumGray = new Color(194,194,194);
	
	public static Color paleGray = new Color(242,242,242);
	
	public static Color silverGray = new Color(217,217,217);
	
	public static Color paleYellow = new Color(255,255,225);

	public static Image banner;
	static {
		// Runs once in the static initializer, the first time the class is used.
		banner = ImageLoader.getImageFor(ImageLoader.mapIconId(2506), true);
	}
	
	  /**
   * Builds two-element row sets for list controls that show icons alongside labels.
   */
	
	public static Object[] iconsWithNames(int base) {
		// The row count follows itemLabels, so iconIds must be at least as long or the loop throws
		// ArrayIndexOutOfBoundsException.
		String[] labels = ConstantTable.itemLabels;
		int[] iconIds = IconResources.iconIds;
		int count = labels.length;
		Object[] rows = new Object[count];
		ImageIcon fallback = ImageLoader.getIcon(7400);
		for (int i = 0; i < count; i++) {
			// Each loaded image is scaled to the preview size, 75 by 52 before DPI adjustment, so
			// every row icon has the same size.
			BufferedImage scaled = ImageScaler.scaleImage(ImageLoader.getBufferedImage(iconIds[i]), ShapeRenderer.previewWidth,
					ShapeRenderer.previewHeight);
			ImageIcon icon = new ImageIcon(scaled);
			rows[i] = new Object[] {icon != null ? icon : fallback, labels[i]};
		}
		return rows;
	}
	
	public static Object[] buildIconRows() {
		Object[] rows = new Object[15];
		for (int i = 0; i < 15; i++) {
			int id;
			categoryOf(i);
			// Per row, categoryKinds picks the kind table and categoryIndexes gives the position
			// in it: a row with kind 3 and index 2 shows kind3Ids[2], and kinds outside 1 to 7
			// read kindDefaultIds.
			int kind = IconResources.categoryKinds[i];
			int limit = IconResources.categoryIndexes[i];
			switch (kind) {
			case 1:
				id = IconResources.kind1Ids[limit];
				break;
			case 2:
				id = IconResources.kind2Ids[limit];
				break;
			case 3:
				id = IconResources.kind3Ids[limit];
				break;
			case 4:
				id = IconResources.kind4Ids[limit];
				break;
			case 5:
				id = IconResources.kind5Ids[limit];
				break;
			case 6:
				id = IconResources.kind6Ids[limit];
				break;
			case 7:
				id = IconResources.kind7Ids[limit];
				break;
			default:
				id = IconResources.kindDefaultIds[limit];
				break;
			}
			BufferedImage scaled = ImageScaler.scaleImage(ImageLoader.getBufferedImage(id), ShapeRenderer.previewWidth,
					ShapeRenderer.previewHeight);
			ImageIcon icon = new ImageIcon(scaled);
			// Labels are taken from itemLabels by row position, so that array needs at least 15
			// entries.
			rows[i] = new Object[] {icon, ConstantTable.itemLabels[i]};
		}
		return rows;
	}
	 
	/**
	 * Maps positions 0 to 19 to a category from 1 to 6, for example 5 gives 4, 9 gives 3 and 17
	 * gives 6; any other position, including negatives, gives -1.
	 */
	public static int categoryOf(int iconIndex) {
		switch (iconIndex) {
		case 0:
			return 1;
		case 1:
			return 1;
		case 2:
			return 1;
		case 3:
			return 1;
		case 4:
			return 1;
		case 5:
			return 4;
		case 6:
			return 1;
		case 7:
			return 1;
		case 8:
			return 5;
		case 9:
			return 3;
		case 10:
			return 1;
		case 11:
			return 2;
		case 12:
			return 2;
		case 13:
			return 2;
		case 14:
			return 2;
		case 15:
			return 1;
		case 16:
			return 1;
		case 17:
			return 6;
		case 18:
			return 5;
		case 19:
			return 5;
		}
		return -1;
	}
	 
	/**
	 * Returns the entry at index in the kind's id table; an index past its end throws
	 * ArrayIndexOutOfBoundsException, unlike valueOrFirst, which falls back to the first entry.
	 */
	public static int idAt(int kind, int index) {
		int[] table;
		switch (kind) {
		case 1:
			table = ConstantTable.kind1Ids;
			break;
		case 2:
			table = ConstantTable.kind2Ids;
			break;
		case 3:
			table = ConstantTable.kind3Ids;
			break;
		case 4:
			table = ConstantTable.kind4Ids;
			break;
		case 5:
			table = ConstantTable.kind5Ids;
			break;
		case 6:
			table = ConstantTable.kind6Ids;
			break;
		case 7:
			table = ConstantTable.kind7Ids;
			break;
		default:
			table = ConstantTable.kindDefaultIds;
			break;
		}
		return table[index];
	}
	  
	/**
	 * Searches the kind's id table linearly for the preset id stored at presetIndex and returns
	 * its first position, or -1 when it is absent, so callers must handle -1, unlike with
	 * indexOfValue, which returns 0.
	 */
	public static int indexOfId(int kind, int presetIndex) {
		int[] table;
		switch (kind) {
		case 1:
			table = ConstantTable.kind1Ids;
			break;
		case 2:
			table = ConstantTable.kind2Ids;
			break;
		case 3:
			table = ConstantTable.kind3Ids;
			break;
		case 4:
			table = ConstantTable.kind4Ids;
			break;
		case 5:
			table = ConstantTable.kind5Ids;
			break;
		case 6:
			table = ConstantTable.kind6Ids;
			break;
		case 7:
			table = ConstantTable.kind7Ids;
			break;
		default:
			table = ConstantTable.kindDefaultIds;
			break;
		}
		for (int i = 0; i < table.length; i++) {
			if (table[i] == ConstantTable.presetIds[presetIndex])
				return i;
		}
		return -1;
	}

	  
	private static ImageIcon identityIcon(ImageIcon base, int srcKind, int srcSel) {
		return base;
	}
	  
	/**
	 * Uses the same kind-to-table dispatch as idAt, but over the name tables.
	 */
	public static String nameAt(int kind, int index) {
		String[] table;
		switch (kind) {
		case 1:
			table = ConstantTable.kind1Names;
			break;
		case 2:
			table = ConstantTable.kind2Names;
			break;
		case 3:
			table = ConstantTable.kind3Names;
			break;
		case 4:
			table = ConstantTable.kind4Names;
			break;
		case 5:
			table = ConstantTable.kind5Names;
			break;
		case 6:
			table = ConstantTable.kind6Names;
			break;
		case 7:
			table = ConstantTable.kind7Names;
			break;
		default:
			table = ConstantTable.kindDefaultNames;
			break;
		}
		return table[index];
	}
	  
	/**
	 * Unlike the other lookups, kind 8 has its own description table; kinds outside 1 to 8 read
	 * the default descriptions.
	 */
	public static String labelAt(int kind, int index) {
		switch (kind) {
		case 1:
			return ConstantTable.kind1Descriptions[index];
		case 2:
			return ConstantTable.kind2Descriptions[index];
		case 3:
			return ConstantTable.kind3Descriptions[index];
		case 4:
			return ConstantTable.kind4Descriptions[index];
		case 5:
			return ConstantTable.kind5Descriptions[index];
		case 6:
			return ConstantTable.kind6Descriptions[index];
		case 7:
			return ConstantTable.kind7Descriptions[index];
		case 8:
			return ConstantTable.kind8Descriptions[index];
		}
		return ConstantTable.kindDefaultDescriptions[index];
	}
	  
	public static ImageIcon iconAt(int kind, int index) {
		int id;
		switch (kind) {
		case 1:
			id = IconResources.kind1IconIds[index];
			break;
		case 2:
			id = IconResources.kind2IconIds[index];
			break;
		case 3:
			id = IconResources.kind3IconIds[index];
			break;
		case 4:
			id = IconResources.kind4IconIds[index];
			break;
		case 5:
			id = IconResources.kind5IconIds[index];
			break;
		case 6:
			id = IconResources.kind6IconIds[index];
			break;
		case 7:
			id = IconResources.kind7IconIds[index];
			break;
		default:
			id = IconResources.kindDefaultIconIds[index];
			break;
		}
		// A null icon from the loader is replaced by a fixed fallback icon, so callers only get
		// null if that fallback also fails to load.
		ImageIcon icon = ImageLoader.getIcon(id);
		return icon != null ? icon : ImageLoader.getIcon(7450);
	}
	 
	/**
	 * Returns the first position of styleVal in styleIds, or 0 when it is missing, so an unknown
	 * value selects the first entry instead of failing.
	 */
	public static int indexOfStyle(int styleVal) {
		int[] table = ConstantTable.styleIds;
		for (int i = 0; i < table.length; i++) {
			if (table[i] == styleVal)
				return i;
		}
		return 0;
	}
	  
	/**
	 * Works like indexOfId but compares against the given value directly, and a miss returns 0
	 * instead of -1.
	 */
	public static int indexOfValue(int kind, int value) {
		int[] table;
		switch (kind) {
		case 1:
			table = ConstantTable.kind1Ids;
			break;
		case 2:
			table = ConstantTable.kind2Ids;
			break;
		case 3:
			table = ConstantTable.kind3Ids;
			break;
		case 4:
			table = ConstantTable.kind4Ids;
			break;
		case 5:
			table = ConstantTable.kind5Ids;
			break;
		case 6:
			table = ConstantTable.kind6Ids;
			break;
		case 7:
			table = ConstantTable.kind7Ids;
			break;
		default:
			table = ConstantTable.kindDefaultIds;
			break;
		}
		for (int i = 0; i < table.length; i++) {
			if (table[i] == value)
				return i;
		}
		return 0;
	}
	  
	/**
	 * An index at or past the table end returns the first entry; a negative index still throws.
	 */
	public static int valueOrFirst(int kind, int index) {
		int[] table;
		switch (kind) {
		case 1:
			table = ConstantTable.kind1Ids;
			break;
		case 2:
			table = ConstantTable.kind2Ids;
			break;
		case 3:
			table = ConstantTable.kind3Ids;
			break;
		case 4:
			table = ConstantTable.kind4Ids;
			break;
		case 5:
			table = ConstantTable.kind5Ids;
			break;
		case 6:
			table = ConstantTable.kind6Ids;
			break;
		case 7:
			table = ConstantTable.kind7Ids;
			break;
		default:
			table = ConstantTable.kindDefaultIds;
			break;
		}
		return table.length <= index ? table[0] : table[index];
	}

	/**
	 * The row count follows renderStyle: family 0 gives 3 rows and families 1 to 7 give 5 rows
	 * each.
	 */
	public static Object[] buildStyleRows(int level, int family) {
		ShapeRenderer icons = new ShapeRenderer();
		ImageIcon[] images = icons.renderStyle(level, family);
		int count = images.length;
		Object[] rows = new Object[count];
		for (int i = 0; i < count; i++) {
			rows[i] = new Object[] {images[i], variantLabel(i, family)};
		}
		return rows;
	}

	/**
	 * Family 0 picks one of three fixed labels. Family 1 appends a range for positions above 0, so
	 * pos 2 appends 3 and 4. Other families choose by position, with position 4 and beyond sharing
	 * the last label, and then append family - 1, so family 3 ends in 2.
	 */
	private static String variantLabel(int pos, int family) {
		String suffix;
		if (family == 0) {
			return pos == 0 ? "\u6df1\u8272 1 \u8f6e\u5ed3"
					: (pos == 1 ? "\u6df1\u8272 2 \u8f6e\u5ed3" : "\u6df1\u8272 2 \u586b\u5145");
		} else if (family == 1) {
			suffix = pos == 0 ? "\u5f69\u8272" : "\u5f69\u8272\u8303\u56f4";
			suffix = suffix + " - \u5f3a\u8c03\u6587\u5b57\u989c\u8272";
			if (pos > 0)
				suffix = suffix + " " + (pos + 1) + " \u81f3 " + (pos + 2);
			return suffix;
		} else
			suffix = pos == 0 ? "\u5f69\u8272\u8f6e\u5ed3"
					: (pos == 1 ? "\u5f69\u8272\u586b\u5145"
							: (pos == 2 ? "\u6e10\u53d8\u8303\u56f4"
									: (pos == 3 ? "\u6e10\u53d8\u5faa\u73af"
											: "\u900f\u660e\u6e10\u53d8\u8303\u56f4")));
		suffix = suffix + " - \u5f3a\u8c03\u6587\u5b57\u989c\u8272 ";
		return suffix + (family - 1);
	}

	/**
	 * outlineFlag chooses the rendered range: 0 gives 4 images and any other value gives 10. A
	 * positive flag also blanks every label, while a negative flag renders 10 images but still
	 * labels the first four.
	 */
	public static Object[] buildVariantRows(int type, int kind, int outlineFlag) {
		ShapeRenderer icons = new ShapeRenderer();
		ImageIcon[] images = icons.renderVariants(type, kind, outlineFlag);
		int count = images.length;
		Object[] rows = new Object[count];
		for (int i = 0; i < count; i++) {
			String label = fillLabel(i, outlineFlag);
			rows[i] = new Object[] {images[i], label};
		}
		return rows;
	}

	private static String fillLabel(int pos, int outlineFlag) {
		if (outlineFlag > 0)
			return "";
		if (pos == 0)
			return "\u7b80\u5355\u586b\u5145";
		if (pos == 1)
			return "\u767d\u8272\u8f6e\u5ed3";
		if (pos == 2)
			return "\u7ec6\u5fae\u6548\u679c";
		if (pos == 3)
			return "\u4e2d\u7b49\u6548\u679c";
		return "";
	}

}
