/*
 * Points at a sheet in a book looked up by chartName, recorded as chartName and itemIndex with
 * four index arrays, a flags word and a display text. Constructors look the sheet up through the
 * doc context to fill text and set the flag bits; isStale and clearPending work on the transient
 * pending state. clone and adjustAfterOpen keep chartName, itemIndex and flags consistent when the
 * reference moves between binders, and getBytes writes the fields after the inherited bytes.
 */
package app.attr;

import app.config.IdRanges;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import emo.chart.control.ChartAccess;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

public class SeriesRefAttr extends DoorObject {
  private String chartName;
  /**
   * itemIndex -1 names no single sheet: getBytes still writes it and adjustAfterOpen leaves it
   * unchanged.
   */
  private int itemIndex = -1;

  // 0x10000: absolute reference, 0x20000: all items (row == -1)
  private int flags;
  private int[] primaryIndexes;
  private int[] secondaryIndexes;
  private int[] tertiaryIndexes;
  private int[] extraIndexes;
  /**
   * text holds the sheet name found at construction and stays empty when the book or sheet is not
   * found; getBytes writes it only when chartName is not null.
   */
  public String text = "";

  private transient byte mode;
  /**
   * pending starts true and only clearPending turns it off, after which isStale always returns
   * false.
   */
  private transient boolean pending = true;

  /**
   * doc is transient and the no-argument constructor leaves it null, so isStale needs an object
   * built by one of the other constructors.
   */
  private transient AppContext2 doc;

  public long getLongValue(int id) {
    return 0L;
  }

  public SeriesRefAttr(AppContext2 doc) {
    this.doc = doc;
  }

  public SeriesRefAttr() {
  }

  /**
   * Single-index form: each index array gets one element and the context comes from obj's binder;
   * unlike the array constructors, row -1 does not set 0x20000 here.
   */
  public SeriesRefAttr(DoorData obj,
		       String chartName,
		       int col,
		       int row,

                       int primaryIndex,
		       int secondaryIndex,
		       int tertiaryIndex,
		       int extraIndex,
		       boolean absolute) {
    itemIndex = row;
    primaryIndexes = new int[1];
    primaryIndexes[0] = primaryIndex;
    secondaryIndexes = new int[1];
    secondaryIndexes[0] = secondaryIndex;
    tertiaryIndexes = new int[1];
    tertiaryIndexes[0] = tertiaryIndex;
    extraIndexes = new int[1];
    extraIndexes[0] = extraIndex;
    this.chartName = chartName;
    doc = obj.getBinder().getContext();

    // The book named chartName is only checked for existence; the sheet itself is fetched through
    // findSeriesItem with col and row.
    if (doc.getBooks().getBook(chartName) != null) {
      SheetModel2 srs = findSeriesItem(obj, chartName, col, row);
      if (srs != null) {
	text = srs.getName();
      }
    }

    if (absolute) {
      flags |= 0x10000;
    }
  }

  /**
   * Takes the context directly and reads the sheet at row from the book named chartName to fill
   * text.
   */
  public SeriesRefAttr(AppContext2 doc, String chartName, int row,

                       int primaryIndex,
		       int secondaryIndex,
		       int tertiaryIndex,
		       int extraIndex,

		       boolean absolute) {
    itemIndex = row;
    primaryIndexes = new int[1];
    primaryIndexes[0] = primaryIndex;
    secondaryIndexes = new int[1];
    secondaryIndexes[0] = secondaryIndex;
    tertiaryIndexes = new int[1];
    tertiaryIndexes[0] = tertiaryIndex;
    extraIndexes = new int[1];
    extraIndexes[0] = extraIndex;
    this.chartName = chartName;
    this.doc = doc;

    if (doc.getBooks().getBook(chartName) != null) {
      SheetModel2 item = doc.getBooks().getBook(chartName).getSheet(row);

      if (item != null) {
	text = item.getName();
      }
    }

    if (absolute) {
      flags |= 0x10000;
    }
  }

  /**
   * The arrays are stored as given, not copied, so later changes by the caller show through this
   * object.
   */
  public SeriesRefAttr(AppContext2 doc, String chartName, int row,

		       int[] pindexes,
		       int[] sindexes,
		       int[] tindexes,
		       int[] eindexes,

		       boolean absolute) {
    itemIndex = row;
    primaryIndexes = pindexes;
    secondaryIndexes = sindexes;
    tertiaryIndexes = tindexes;
    extraIndexes = eindexes;
    this.chartName = chartName;

    this.doc = doc;

    if (doc.getBooks().getBook(chartName) != null) {
      SheetModel2 item = doc.getBooks().getBook(chartName).getSheet(row);

      if (item != null) {
	text = item.getName();
      }
    }

    if (absolute) {
      flags |= 0x10000;
    }

    if (row == -1) {
      flags |= 0x20000;
    }
  }

  /**
   * col selects the book through ChartAccess.findBook and row the sheet within it.
   */
  private static SheetModel2 findSeriesItem(DoorData chart, String chartName, int col, int row) {
    return ChartAccess.findBook(chart, chartName, col).getSheetAt(row);
  }

  public SeriesRefAttr(DoorData obj,
		       String chartName,
		       int col,
		       int row,

		       int[] pindexes,
                       int[] sindexes,
		       int[] tindexes,
		       int[] eindexes,

		       boolean absolute) {
    itemIndex = row;
    primaryIndexes = pindexes;
    secondaryIndexes = sindexes;
    tertiaryIndexes = tindexes;
    extraIndexes = eindexes;
    this.chartName = chartName;
    doc = obj.getBinder().getContext();

    if (doc.getBooks().getBook(chartName) != null) {
      SheetModel2 srs = findSeriesItem(obj, chartName, col, row);
      if (srs != null) {
	text = srs.getName();
      }
    }

    if (absolute) {
      flags |= 0x10000;
    }

    if (row == -1) {
      flags |= 0x20000;
    }
  }

  public String getChartName() {
    return chartName;
  }

  public void setChartName(String chartName) {
    this.chartName = chartName;
  }

  /**
   * Stale means still pending while either the book named chartName or its sheet at itemIndex is
   * missing.
   */
  public boolean isStale() {
    return (pending && (doc.getBooks().getBook(chartName) == null ||
			(doc.getBooks().getBook(chartName).getSheet(itemIndex) == null)));
  }

  public void clearPending() {
    pending = false;
  }

  public int getItemIndex() {
    return itemIndex;
  }

  public void setItemIndex(int itemIndex) {
    this.itemIndex = itemIndex;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public int[] getPrimaryIndexes() {
    return primaryIndexes;
  }

  public void setPrimaryIndexes(int[] primaryIndexes) {
    this.primaryIndexes = primaryIndexes;
  }

  public int[] getSecondaryIndexes() {
    return secondaryIndexes;
  }

  public void setSecondaryIndexes(int[] secondaryIndexes) {
    this.secondaryIndexes = secondaryIndexes;
  }

  public int[] getTertiaryIndexes() {
    return tertiaryIndexes;
  }

  public void setTertiaryIndexes(int[] tertiaryIndexes) {
    this.tertiaryIndexes = tertiaryIndexes;
  }

  public int[] getExtraIndexes() {
    return extraIndexes;
  }

  public void setExtraIndexes(int[] extraIndexes) {
    this.extraIndexes = extraIndexes;
  }

  public byte getMode() {
    return mode;
  }

  public void setMode(byte mode) {
    this.mode = mode;
  }

  /**
   * After the inherited apply all four index arrays are dropped, so a later getBytes writes none
   * of them.
   */
  public void apply(DoorData doc, int sheetIndex, int pos) {
    super.apply(doc, sheetIndex, pos);

    primaryIndexes = null;
    secondaryIndexes = null;
    tertiaryIndexes = null;
    extraIndexes = null;
  }

  public DoorsObject clone(DoorData src, int srcIndex, DoorData tgt, int tgtIndex, int pasteType) {
    // Each non-null index array is copied into a fresh array so the copy and this object can be
    // changed independently.
    SeriesRefAttr obj = (SeriesRefAttr)super.clone();

    if (primaryIndexes != null) {
      obj.primaryIndexes = new int[primaryIndexes.length];
      System.arraycopy(primaryIndexes, 0, obj.primaryIndexes, 0, primaryIndexes.length);
    }
    if (secondaryIndexes != null) {
      obj.secondaryIndexes = new int[secondaryIndexes.length];
      System.arraycopy(secondaryIndexes, 0, obj.secondaryIndexes, 0, secondaryIndexes.length);
    }
    if (tertiaryIndexes != null) {
      obj.tertiaryIndexes = new int[tertiaryIndexes.length];
      System.arraycopy(tertiaryIndexes, 0, obj.tertiaryIndexes, 0, tertiaryIndexes.length);
    }
    if (extraIndexes != null) {
      obj.extraIndexes = new int[extraIndexes.length];
      System.arraycopy(extraIndexes, 0, obj.extraIndexes, 0, extraIndexes.length);
    }

    // For this paste type, a chartName ending in .eit with a target index below
    // IdRanges.ranges[19][1] is rebound to the target: a target index of 100003 gives itemIndex 3
    // and the target binder's title; the branch returns before the assignments below.
    if (pasteType == 805306368) {
      if (chartName.endsWith(".eit") && tgt.getIndex() < IdRanges.ranges[19][1]) {
	obj.itemIndex = tgt.getIndex() - 100000;
	obj.chartName = tgt.getBinder().getTitle();
      }

      return obj;
    }

    obj.itemIndex = itemIndex;
    obj.chartName = chartName;

    // Pasting into a workbook owned elsewhere, other than the ClipItem binder, a reference to the
    // target's own title becomes relative and any other becomes absolute; all other pastes keep
    // flags as they are.
    if (src.getBinder().getOwner() != tgt.getBinder().getOwner() && tgt.getBinder().isWorkbook() && !tgt.getBinder().getTitle().equals("ClipItem")) {
      if (obj.chartName.equals(tgt.getBinder().getTitle())) {
	if ((obj.flags & 0x10000) == 0x10000) {
	  // The mask keeps only the low 16 bits, so it clears 0x20000 as well: flags 0x30000 become 0.
	  obj.flags &= 0x0000FFFF;
	}
      }
      else {
	obj.flags |= 0x10000;
      }
    }
    else {
      obj.flags = flags;
    }

    return obj;
  }

  public int getAttrType() {
    return -1;
  }

  public int getInternalType() {
    return 589824;
  }

  /**
   * A relative reference (0x10000 clear) takes the opening binder's title as chartName, and
   * standalone SheetModel2 content replaces itemIndex with its own index unless itemIndex is -1.
   */
  public void adjustAfterOpen(DoorData obj, int ver, int level) {
    super.adjustAfterOpen(obj, ver, level);
    if ((flags & 0x10000) != 0x10000 && obj != null && obj.getBinder() != null) {
      chartName = obj.getBinder().getTitle();
      if (itemIndex != -1 && obj.getContent() instanceof SheetModel2) {
	SheetModel2 srs = (SheetModel2)obj.getContent();
	if (srs.isStandalone() && srs.getIndex() != itemIndex) {
	  itemIndex = srs.getIndex();
	}
      }
    }
  }

  /**
   * After the inherited bytes come chartName, itemIndex and flags as 4-byte ints, then the
   * primary, tertiary, secondary and extra arrays in that order, then text; chartName and text
   * appear only when chartName is not null, and each array only when not null.
   */
  public byte [] getBytes(DoorData obj, int ver) {
    adjustBeforeSave(obj, -1, -1);
    ByteWriter out = new ByteWriter();
    byte [] att = super.getBytes(obj, ver);
    if (att != null) {
      out.write(att);
    }
    if (chartName != null) {
      out.write(BinaryCodec.encodeString(chartName));
    }
    out.reserve(4);
    BinaryCodec.writeInt(out.buf, out.count-4, itemIndex);
    out.reserve(4);
    BinaryCodec.writeInt(out.buf, out.count-4, flags);
    if (primaryIndexes != null) {
      out.write(BinaryCodec.encodeInts(primaryIndexes));
    }
    if (tertiaryIndexes != null) {
      out.write(BinaryCodec.encodeInts(tertiaryIndexes));
    }
    if (secondaryIndexes != null) {
      out.write(BinaryCodec.encodeInts(secondaryIndexes));
    }
    if (extraIndexes != null) {
      out.write(BinaryCodec.encodeInts(extraIndexes));
    }

    if (chartName != null) {
      out.write(BinaryCodec.encodeString(text));
    }

    adjustAfterSave(obj, -1, -1);
    return out.toByteArray();
  }

  public int getDoorsObjectType() {
    return 589824;
  }
}
