package app.style2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.TextFormatUtils;
import app.model.kernel.core.CellRef;
import text.lookup.ShortPairTable;
import app.text.ext.PluginRegistry;
import app.list.format.BorderUndo;
import app.list.format.CellFormatter;
import app.list.format.ListNumbering;
import app.comment.StylePanel;
import app.sheet.task.SheetActionTask;
import game.commonkit.CompareContext;
import emo.doors.DoorData;
import emo.system.AppContext2;
import java.util.ArrayList;
import java.util.Arrays;

// Keeps the named styles of a document's attribute table: reading, adding, renaming,
// removing and listing them. Slot 0 of record 50 holds the names, each led by a
// one-character type; slot index + 2 holds the attribute codes of that style.
public class AttrStyleManager extends CellFormat {
  private ArrayList pendingList = new ArrayList();

  @Override
  public String[] getActiveNames() {
    return this.getDisplayStyleNames(false);
  }

  public String[] getDisplayStyleNames(boolean flag) {
    this.compactCodes();
    // A missing index list is created with entries 0 and 10 and stored, so later calls see the
    // same list.
    int[] al_index = (int[])getObjectAt(this.source.getDocument(), 19, 4);
    if (al_index == null) {
      al_index = new int[2];
      al_index[1] = 10;
      notifyIfApplicable(this.source, this.source.getDocument(), 19, 4, al_index);
    }

    if ((String[])getObjectAt(this.source.getDoorData(), 50, 0) == null) {
      return null;
    } else {
      int count = 0;
      String[] all = new String[al_index.length];
      for(int i = 0; i < al_index.length; ++i) {
        all[i] = this.getStringAt(al_index[i]);
        if (all[i] == null) {
          ++count;
        }
      }

      // Null entries are dropped before sorting; when none are null the list is passed on in its
      // stored order, unsorted.
      if (count > 0) {
        int m = 0;
        String[] array = new String[all.length - count];
        for(int i = 0; i < all.length; ++i) {
          if (all[i] != null) {
            array[m] = all[i];
            ++m;
          }
        }
        CompareContext.sort(array);
        if (EditorHelper.isCellEnabled(this.source)) {
          array = this.filterStyleNames(array);
        }
        return this.mergeWithDefaultStyles(array, flag);
      } else {
        if (EditorHelper.isCellEnabled(this.source)) {
          all = this.filterStyleNames(all);
        }
        return this.mergeWithDefaultStyles(all, flag);
      }
    }
  }

  private String[] mergeWithDefaultStyles(String[] existingStyles, boolean needScroll) {
    int size = existingStyles != null ? existingStyles.length : 0;
    if (size <= 0) {
      return null;
    } else {
      // pendingList is a shared scratch list; the lock and the clear before returning keep
      // concurrent calls from mixing entries.
      synchronized(this.pendingList) {
        String[] _List = this.getUnsetNames();
        // Append mode is used only when the caller asks for it and unset styles exist: unset names
        // first, then the body style, then others not yet listed, with the default paragraph font
        // last.
        boolean useAppendMode = _List != null && _List.length > 0 && needScroll;
        if (useAppendMode) {
          int xLength = _List.length;

          for(int i = 0; i < xLength; ++i) {
            this.pendingList.add(_List[i]);
          }

          this.pendingList.add("正文");

          for(int i = 0; i < size; ++i) {
            if (!this.pendingList.contains(existingStyles[i]) && !"默认段落字体".equals(existingStyles[i])) {
              this.pendingList.add(existingStyles[i]);
            }
          }

          this.pendingList.add("默认段落字体");
        } else {
          // Otherwise the body style is placed first and the default paragraph font last, with
          // both removed from the middle so each appears once.
          this.pendingList.add(0, "正文");

          for(int i = 0; i < size; ++i) {
            if (!"正文".equals(existingStyles[i]) && !"默认段落字体".equals(existingStyles[i])) {
              this.pendingList.add(existingStyles[i]);
            }
          }

          this.pendingList.add("默认段落字体");
        }

        String[] result = (String[])this.pendingList.toArray(new String[0]);
        this.pendingList.clear();
        return result;
      }
    }
  }

  @Override
  public String[] getSpecialNames() {
    int type = 0;
    // No null check here; a document with no name list fails on al.length.
    String[] al = (String[])getObjectAt(this.source.getDoorData(), 50, 0);
    ArrayList list = new ArrayList();

    for(int i = 0; i < al.length; ++i) {
      if (al[i] != null) {
        short[] codes = this.getData(i);
        type = this.decodeValue(codes);
        // Only styles whose decoded type is 19 to 27 count as special; the one-character prefix is
        // stripped from the returned names.
        if (type >= 19 && type <= 27) {
          list.add(al[i].substring(1));
        }
      }
    }

    al = new String[list.size()];
    list.toArray(al);
    return al;
  }

  @Override
  public String toString() {
    StringBuffer result = new StringBuffer("AttrStyleManager which based on WorkBook \"");
    result.append(this.source.getDocument().getWorkbook().getName()).append("\" ,Sheet \"").append(this.source.getDocument().getSheetName()).append("\"");
    return result.toString();
  }

  @Override
  public void setTitle(String title) {
    this.setTitleWithFlag(title, false);
  }

  @Override
  public void setTitleWithFlag(String title, boolean loading) {
    // An unknown name leaves everything untouched.
    int index = this.indexOfName(title);
    if (index == -1) {
      return;
    }

    this.clearCache2();
    CellFormatter formatter = PluginRegistry.hasPlugin(6, this.source) ? (CellFormatter)this.source.getAttribute(6) : null;
    ArrayList sets = null;
    if (formatter != null) {
      sets = new ArrayList();
      // The border undo entry is recorded before the paragraph indexes are collected into sets,
      // and the same list object is later applied by the formatter.
      if (this.source.isRecording()) {
        this.source.record(new BorderUndo(formatter, sets, (byte)1, false, true));
      }

      ListNumbering.addParagraphIndex(this.source, index, sets);
    }

    AppContext2 mgr = this.source.getDocument().getWorkbook().getAppContext();
    mgr.getCellStore().setValue(index, (Object)null);
    ((Object[])getObjectAt(this.source.getDoorData(), 50, 0))[index] = null;
    Dispatch.set(this.source, this.source.getDoorData(), 50, index + 2, (Object)null);
    this.cachedIndex = -1;
    this.attrBuffer = null;
    this.removeCode(index);
    this.removeStyleIndex(index);
    // While loading, panel refresh and event posts are skipped; the formatter and text change
    // notices still run.
    if (!loading) {
      if (mgr != null) {
        StylePanel.refreshLater(mgr);
      }

      mgr.getEventBus().post(153, -3, 100, (Object)null);
      if (mgr.getState() == 1 && this.getFlagAttr((CellRef)this.source)) {
        mgr.getEventBus().post(153, -3, 2000, (Object)null);
      }
    }

    if (formatter != null) {
      formatter.apply(sets, false);
    }

    TextEditor editor = EditorHelper.getNavigationService().getEditor(this.source);
    if (editor != null && editor.isPageFlagGc()) {
      TextEditUtil.fireChangedAll(this.source);
    } else {
      TextEditUtil.fireChangedRuns(this.source);
    }

  }

  @Override
  public short[] getData(int index) {
    short[] codes;
    if (EditorHelper.isGroupF(this.kind)) {
      codes = TextFormatUtils.loadCachedShortArray(this.source.getDoorData(), index);
      return codes;
    } else if (index < 0) {
      return null;
    } else {
      codes = (short[])getObjectAt(this.source.getDoorData(), 50, index + 2);
      // In a single-sheet document a style with no codes falls back to the codes of slot 0, when
      // slot 0 has any.
      if (codes == null && this.source.getDocument().getSheetCount() == 1 && getObjectAt(this.source.getDoorData(), 50, 2) != null) {
        codes = this.getData(0);
      }

      return codes;
    }
  }

  @Override
  public void setStringAt(int index, String title) {
    // The undo task is recorded before the index check, so a negative index still leaves a rename
    // entry in the undo history.
    if (this.source.isRecording()) {
      SheetActionTask task = new SheetActionTask(this.source, 5, this.getStringAt(index), title, -1, -1, (short[])null, (short[])null, (int[])null, (int[])null);
      this.source.record(task);
    }

    if (index < 0) {
      return;
    }

    String[] names = (String[])getObjectAt(this.source.getDoorData(), 50, 0);
    // The first character of the stored name is the one-character type prefix; it is kept and only
    // the text after it is replaced, so "1Title" renamed to "New" becomes "1New".
    String name = names[index].substring(0, 1).concat(title);
    // Returns before touching the store when the prefixed name is unchanged, so no write or
    // registration happens for a no-op rename.
    if (name.equals(names[index])) {
      return;
    }

    AppContext2 mgr = this.source.getDocument().getWorkbook().getAppContext();
    mgr.getCellStore().setValue(index, name);
    names[index] = name;
    Dispatch.set(this.source, this.source.getDoorData(), 50, 0, names);
    this.registerStyle(index);
  }

  @Override
  public void setLabelAt(int index, String label) {
    if (index < 0) {
      return;
    }

    String[] names = (String[])getObjectAt(this.source.getDoorData(), 50, 0);
    String name = names[index].substring(0, 1).concat(label);
    if (name.equals(names[index])) {
      return;
    }

    AppContext2 mgr = this.source.getDocument().getWorkbook().getAppContext();
    mgr.getCellStore().setValue(index, name);
    names[index] = name;
    Dispatch.set(this.source, this.source.getDoorData(), 50, 0, names);
  }

  @Override
  public void setTypeAt(int index, int type) {
    // As with renaming, the undo entry is recorded before the negative-index check.
    if (this.source.isRecording()) {
      SheetActionTask task = new SheetActionTask(this.source, 6, (String)null, this.getStringAt(index), this.getTypeAt(index), type, (short[])null, (short[])null, (int[])null, (int[])null);
      this.source.record(task);
    }

    if (index < 0) {
      return;
    }

    this.clearCache2();
    String[] names = (String[])getObjectAt(this.source.getDoorData(), 50, 0);
    String name = names[index];
    // Replaces only the leading character; a type of 10 or more yields two digits, so "5Head" with
    // type 12 becomes "12Head" and the prefix is no longer one character.
    names[index] = Integer.toString(type).concat(name.substring(1));
    Dispatch.set(this.source, this.source.getDoorData(), 50, 0, names);
    this.registerStyle(index);
  }

  @Override
  public int getBorderCode(short[] array, String title, int type) {
    this.clearCache2();
    this.cachedIndex = -1;
    this.attrBuffer = null;
    Object[] keys = (Object[])getObjectAt(this.source.getDoorData(), 50, 0);
    String[] cachedTitles;
    if (keys == null) {
      cachedTitles = new String[1];
      cachedTitles[0] = Integer.toString(type).concat(title);
      Dispatch.set(this.source, this.source.getDoorData(), 50, 0, cachedTitles);
      Dispatch.set(this.source, this.source.getDoorData(), 50, 2, array);
      this.registerStyle(0);
      if (this.source.getDoorData() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDoorData().setDirty(true);
      }

      return 0;
    } else {
      AppContext2 mgr2 = this.source.getDocument().getWorkbook().getAppContext();
      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      cachedTitles[keys.length] = Integer.toString(type).concat(title);
      Dispatch.set(this.source, this.source.getDoorData(), 50, 0, cachedTitles);
      Dispatch.set(this.source, this.source.getDoorData(), 50, keys.length + 2, array);
      this.registerStyle(keys.length);
      // When the new codes reference another style through code -12, that style is re-registered
      // too.
      int index = ShortPairTable.lookup(array, -12);
      if (index >= 0) {
        this.registerStyle(index);
      }

      StylePanel.refreshLater(mgr2);
      if (this.source.getDoorData() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDoorData().setDirty(true);
      }

      return keys.length;
    }
  }

  @Override
  public int getFillCode(short[] codes, String title, int type) {
    this.clearCache2();
    this.cachedIndex = -1;
    this.attrBuffer = null;
    Object[] keys = (Object[])getObjectAt(this.source.getDoorData(), 50, 0);
    String[] cachedTitles;
    if (keys == null) {
      cachedTitles = new String[1];
      cachedTitles[0] = Integer.toString(type).concat(title);
      Dispatch.set(this.source, this.source.getDoorData(), 50, 0, cachedTitles);
      Dispatch.set(this.source, this.source.getDoorData(), 50, 2, codes);
      this.registerStyle(0);
      if (this.source.getDoorData() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDoorData().setDirty(true);
      }

      return 0;
    } else {
      AppContext2 mgr1 = this.source.getDocument().getWorkbook().getAppContext();

      // reuse the first free slot before growing the name list
      for(int i = 0; i < keys.length; ++i) {
        if (keys[i] == null) {
          keys[i] = Integer.toString(type).concat(title);
          Dispatch.set(this.source, this.source.getDoorData(), 50, i + 2, codes);
          this.registerStyle(i);
          StylePanel.refreshLater(mgr1);
          return i;
        }
      }

      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      cachedTitles[keys.length] = Integer.toString(type).concat(title);
      Dispatch.set(this.source, this.source.getDoorData(), 50, 0, cachedTitles);
      Dispatch.set(this.source, this.source.getDoorData(), 50, keys.length + 2, codes);
      this.registerStyle(keys.length);
      StylePanel.refreshLater(mgr1);
      if (this.source.getDoorData() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDoorData().setDirty(true);
      }

      return keys.length;
    }
  }

  @Override
  public int getFontCode(short[] codes, String title, int style, int type) {
    this.clearCache2();
    this.cachedIndex = -1;
    this.attrBuffer = null;
    Object[] keys = (Object[])getObjectAt(this.source.getDoorData(), 50, 0);
    String[] cachedTitles;
    if (keys == null) {
      cachedTitles = new String[1];
      cachedTitles[0] = Integer.toString(style).concat(title);
      Dispatch.set(this.source, this.source.getDoorData(), 50, 0, cachedTitles);
      Dispatch.set(this.source, this.source.getDoorData(), 50, 2, codes);
      this.registerStyle(0);
      if (this.source.getDoorData() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDoorData().setDirty(true);
      }

      return 0;
    } else {
      AppContext2 context = this.source.getDocument().getWorkbook().getAppContext();
      // Here type is treated as a slot index: an existing slot is overwritten in place, otherwise
      // the name list grows by one and the new slot is the old length.
      if (type < keys.length) {
        // Writes into the array held by the store without calling Dispatch.set on slot 0, so only
        // the codes slot is dispatched for this overwrite.
        keys[type] = Integer.toString(style).concat(title);
        Dispatch.set(this.source, this.source.getDoorData(), 50, type + 2, codes);
        this.registerStyle(type);
        StylePanel.refreshLater(context);
        return type;
      } else {
        cachedTitles = new String[keys.length + 1];
        System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
        cachedTitles[keys.length] = Integer.toString(style).concat(title);
        Dispatch.set(this.source, this.source.getDoorData(), 50, 0, cachedTitles);
        Dispatch.set(this.source, this.source.getDoorData(), 50, keys.length + 2, codes);
        this.registerStyle(keys.length);
        StylePanel.refreshLater(context);
        if (this.source.getDoorData() != null) {
          this.source.getDocument().setDirty(true);
          this.source.getDoorData().setDirty(true);
        }

        return keys.length;
      }
    }
  }

  @Override
  public int getDefaultCode() {
    Object[] keys = (Object[])getObjectAt(this.source.getDoorData(), 50, 0);
    if (keys == null) {
      return 0;
    } else {
      return keys.length;
    }
  }

  @Override
  public int getNumberCode(short[] codes, String title, int style, int type, boolean needEvent) {
    this.clearCache2();
    DoorData data = this.source.getDoorData();
    Object[] keys = (Object[])getObjectAt(data, 50, 0);
    String[] cachedTitles;
    // A null title never stores anything; it only reports the slot a new style would get (0 when
    // the list is empty, else the current length).
    if (title != null) {
      // With a title, the codes are adjusted with type before storing, so the stored codes carry
      // it.
      codes = AttrOps.adjust(codes, -271, type);
    } else if (keys == null) {
      cachedTitles = new String[1];
      return 0;
    } else {
      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      return keys.length;
    }

    this.cachedIndex = -1;
    this.attrBuffer = null;
    AppContext2 context;
    if (keys == null) {
      cachedTitles = new String[1];
      cachedTitles[0] = Integer.toString(style).concat(title);
      Dispatch.set(this.source, data, 50, 0, cachedTitles);
      Dispatch.set(this.source, data, 50, 2, codes);
      if (needEvent && data != null) {
        this.source.getDocument().setDirty(true);
        data.setDirty(true);
      }

      return 0;
    } else {
      context = this.source.getDocument().getWorkbook().getAppContext();

      // Holes left by removal (null names) are reused first, so returned indexes stay small and
      // other styles keep their slots.
      for(int i = 0; i < keys.length; ++i) {
        if (keys[i] == null) {
          keys[i] = Integer.toString(style).concat(title);
          Dispatch.set(this.source, data, 50, i + 2, codes);
          StylePanel.refreshLater(context);
          if (needEvent && data != null) {
            this.source.getDocument().setDirty(true);
            data.setDirty(true);
          }

          return i;
        }
      }

      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      cachedTitles[keys.length] = Integer.toString(style).concat(title);
      Dispatch.set(this.source, data, 50, 0, cachedTitles);
      Dispatch.set(this.source, data, 50, keys.length + 2, codes);
      if (needEvent && data != null) {
        this.source.getDocument().setDirty(true);
        data.setDirty(true);
      }

      return keys.length;
    }
  }

  @Override
  public int getAlignCode(short[] codes, String title, int style, int type) {
    this.clearCache2();
    DoorData data = this.source.getDoorData();
    Object[] keys = (Object[])getObjectAt(data, 50, 0);
    String[] cachedTitles;
    // Same reporting path as getNumberCode, except that a null title also marks the document and
    // data dirty.
    if (title != null) {
      codes = AttrOps.adjust(codes, -271, type);
    } else if (keys == null) {
      cachedTitles = new String[1];
      if (this.source.getDoorData() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDoorData().setDirty(true);
      }

      return 0;
    } else {
      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      if (this.source.getDoorData() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDoorData().setDirty(true);
      }

      return keys.length;
    }

    this.cachedIndex = -1;
    this.attrBuffer = null;
    AppContext2 context;
    if (keys == null) {
      cachedTitles = new String[1];
      cachedTitles[0] = Integer.toString(style).concat(title);
      Dispatch.set(this.source, data, 50, 0, cachedTitles);
      Dispatch.set(this.source, data, 50, 2, codes);
      if (this.source.getDoorData() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDoorData().setDirty(true);
      }

      return 0;
    } else {
      context = this.source.getDocument().getWorkbook().getAppContext();

      for(int i = 0; i < keys.length; ++i) {
        if (keys[i] == null) {
          keys[i] = Integer.toString(style).concat(title);
          Dispatch.set(this.source, data, 50, i + 2, codes);
          StylePanel.refreshLater(context);
          if (this.source.getDoorData() != null) {
            this.source.getDocument().setDirty(true);
            this.source.getDoorData().setDirty(true);
          }

          return i;
        }
      }

      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      cachedTitles[keys.length] = Integer.toString(style).concat(title);
      Dispatch.set(this.source, data, 50, 0, cachedTitles);
      Dispatch.set(this.source, data, 50, keys.length + 2, codes);
      StylePanel.refreshLater(context);
      if (this.source.getDoorData() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDoorData().setDirty(true);
      }

      return keys.length;
    }
  }

  @Override
  public void setDataByName(String name, short[] af) {
    int index = this.indexOfName(name);
    // Slot 0 is the base style; changing it drops the cached style so later reads rebuild it.
    if (index == 0) {
      this.cachedStyle = null;
    }

    this.clearCache2();
    // The slot is looked up again by name for each access; an unknown name gives index -1 and slot
    // 1, the index list.
    short[] oldAttrs = (short[])getObjectAt(this.source.getDoorData(), 50, this.indexOfName(name) + 2);
    Dispatch.set(this.source, this.source.getDoorData(), 50, this.indexOfName(name) + 2, af);
    this.cachedIndex = -1;
    this.attrBuffer = null;
    this.registerStyle(index);
    if (this.source.isRecording()) {
      SheetActionTask task = new SheetActionTask(this.source, 0, (String)null, name, -1, -1, oldAttrs, af, (int[])null, (int[])null);
      this.source.record(task);
    }
  }

  @Override
  public void setDataAt(int index, short[] af) {
    // The incoming index is mapped to its name slot; the raw index is still used to adjust the
    // codes.
    int oldIndex = this.getNameSlot(index);
    if (oldIndex == 0) {
      this.cachedStyle = null;
    }

    this.clearCache2();
    short[] oldAttrs = (short[])getObjectAt(this.source.getDoorData(), 50, oldIndex + 2);
    af = AttrOps.adjust(af, -271, index);
    Dispatch.set(this.source, this.source.getDoorData(), 50, oldIndex + 2, af);
    this.cachedIndex = -1;
    this.attrBuffer = null;
    this.registerStyle(oldIndex);
    if (this.source.isRecording()) {
      SheetActionTask task = new SheetActionTask(this.source, 0, (String)null, this.getStringAt(oldIndex), -1, -1, oldAttrs, af, (int[])null, (int[])null);
      this.source.record(task);
    }
  }

  @Override
  public void writeIntsAt(int index, AttributeSet2 req, int[] datas) {
    // Read before the empty check so that the old codes are available for comparison and undo.
    short[] cachedBuffer = (short[])getObjectAt(this.source.getDoorData(), 50, index + 2);
    // An empty or missing request changes nothing and records no undo entry.
    if (req == null || req.getSize() == 0) {
      return;
    }

    this.clearCache2();
    if (index == 0) {
      this.cachedStyle = null;
    }

    short[] newAttrs = null;
    short[] oldAttrs = (short[])getObjectAt(this.source.getDoorData(), 51, index + 2);
    int task = 0;
    // Modes 2 and 3 write to record 51 (task 1); other modes move the current codes to record 51
    // and store the new ones in record 50 (task 2) only when record 51 is empty and datas is
    // given; otherwise record 50 is written directly (task 0).
    switch(this.source.getAttrMode()) {
    case 2:
    case 3:
      if (oldAttrs != null) {
        task = 1;
        newAttrs = this.filterAttributes(oldAttrs, req);
      } else if (datas != null) {
        task = 1;
      }
      break;
    default:
      if (oldAttrs == null && datas != null) {
        task = 2;
      }
    }

    if (newAttrs == null) {
      newAttrs = this.filterAttributes(cachedBuffer, req);
    }

    // Identical codes end the call early, so no undo entry, registration or dirty flag results.
    if (Arrays.equals(newAttrs, cachedBuffer)) {
      return;
    }

    String name = this.getStringAt(index);
    int[] oldInts = (int[])getObjectAt(this.source.getDoorData(), 51, index + 2);
    if (task == 0) {
      Dispatch.set(this.source, this.source.getDoorData(), 50, index + 2, newAttrs);
      if (this.source.isRecording()) {
        SheetActionTask frag = new SheetActionTask(this.source, 0, (String)null, name, -1, -1, cachedBuffer, newAttrs, datas, oldInts);
        this.source.record(frag);
      }
    } else if (task == 1) {
      Dispatch.set(this.source, this.source.getDoorData(), 51, index + 2, newAttrs);
      if (this.source.isRecording()) {
        SheetActionTask frag = new SheetActionTask(this.source, 1, (String)null, name, -1, -1, oldAttrs, newAttrs, datas, oldInts);
        this.source.record(frag);
      }
    } else if (task == 2) {
      Dispatch.set(this.source, this.source.getDoorData(), 51, index + 2, cachedBuffer);
      Dispatch.set(this.source, this.source.getDoorData(), 50, index + 2, newAttrs);
      if (this.source.isRecording()) {
        SheetActionTask frag = new SheetActionTask(this.source, 2, (String)null, name, -1, -1, cachedBuffer, newAttrs, datas, oldInts);
        this.source.record(frag);
      }
    }

    // datas overwrites slot index + 2 of record 51 after the branch above, replacing any codes
    // task 1 or 2 just put there.
    if (datas != null) {
      Dispatch.set(this.source, this.source.getDoorData(), 51, index + 2, datas);
    }

    this.registerStyle(index);
    int styleIndex = ShortPairTable.lookup(newAttrs, -12);
    if (styleIndex >= 0) {
      this.registerStyle(styleIndex);
    }

    if (this.source.getDoorData() != null) {
      this.source.getDocument().setDirty(true);
      this.source.getDoorData().setDirty(true);
    }
  }

  @Override
  public String[] getNames() {
    String[] allNames = (String[])getObjectAt(this.source.getDoorData(), 50, 0);
    if (allNames == null) {
      return null;
    } else {
      int size = allNames.length;

      // Counts holes first so the result array is sized exactly to the non-null names.
      int i;
      for(i = 0; i < allNames.length; ++i) {
        if (allNames[i] == null) {
          --size;
        }
      }

      int i2 = 0;
      String[] result = new String[size];

      for(i = 0; i < allNames.length; ++i) {
        if (allNames[i] != null) {
          result[i2] = allNames[i].substring(1);
          ++i2;
        }
      }

      if (EditorHelper.isCellEnabled(this.source)) {
        result = this.filterStyleNames(result);
      }

      CompareContext.sort(result);
      return result;
    }
  }

  @Override
  public String[] getUnsetNames() {
    short[] ats = null;
    String[] allNames = (String[])getObjectAt(this.source.getDoorData(), 50, 0);
    if (allNames == null) {
      return null;
    } else {
      ArrayList list = new ArrayList();

      for(int i = 0; i < allNames.length; ++i) {
        if (allNames[i] != null) {
          ats = this.getData(i);
          // 4094 marks a style as unset; only those names are returned, without their prefix.
          if (this.decodeValue(ats) == 4094) {
            list.add(allNames[i].substring(1));
          }
        }
      }

      String[] result = new String[list.size()];
      list.toArray(result);
      if (EditorHelper.isCellEnabled(this.source)) {
        result = this.filterStyleNames(result);
      }

      CompareContext.sort(result);
      return result;
    }
  }

  @Override
  public String[] getIndexedNames() {
    this.compactActiveIndexes();
    int[] al_index = (int[])getObjectAt(this.source.getDoorData(), 50, 1);
    if (al_index == null) {
      // A missing list is created as a single entry 0 and stored.
      al_index = new int[1];
      Dispatch.set(this.source, this.source.getDoorData(), 50, 1, al_index);
    }

    if ((String[])getObjectAt(this.source.getDoorData(), 50, 0) == null) {
      return null;
    } else {
      ArrayList list = new ArrayList();

      for(int i = 0; i < al_index.length; ++i) {
        // Negative entries mark removed indexes and are skipped.
        if (al_index[i] >= 0) {
          list.add(this.getStringAt(al_index[i]));
        }
      }

      String[] result = new String[list.size()];
      list.toArray(result);
      CompareContext.sort(result);
      return result;
    }
  }

}
