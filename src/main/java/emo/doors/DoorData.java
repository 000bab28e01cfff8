package emo.doors;

import sheet.edit.SheetRange;

/**
 * 表格数据的接口。
 */
public interface DoorData extends Cloneable,Disposable{
 
    public void putObject(int r, int f, Object v);
    public void putBoolean(int r, int f, boolean v);
    public void putDouble(int r, int f, double d);
    public void putFloat(int r, int f, float v);
    public void putInt(int r, int f, int v);
    public void putLong(int r, int f, long l);
    public void putObjectAt(int r, int i, Object v, int m);
    public void putRef(int f, int i, Object v);
    public void putValue(int i, int f, Object v);
    public Object getValue(int r, int f);
    @Override
    public void dispose();
    public void removeAt(int r);
    public int size();


    public String getName();
    public void setName(String a);

    public int getCount();

    public int getSlotCount();

    /**
     * The binder whose attribute table DoorObject reads levels from.
     */
    public Binder getData();

    public void setData(Binder data);

    public int getFlags(int r);

    public int getCapacity();
    public int indexOfAll(Object[] obj);
    public int fillFrom(int r, Object[] rowData);
    public void setItem(int r, int f, Object v);

    public void setItems(int r, int f, Object[] item);

    public void setValueAt(int r, int f, Object v);

    public int countMatching(Object[][] critaria);

    public Object[] getRow(int r);

    public Object getItem(int f, int i);

    public int indexOf(int f, int i);

    public int findIndex(int f, int i, int r);

    public void removeRange(int r);

    public Object getEntry(int f, int i);

    public int indexOfValue(int i, Object v);

    public int lastIndexOfValue(int i, Object v);

    public void insertItem(int f, int i, Object v);

    public void removeItem(int r, int f);

    public int replaceItem(int f, int i, Object v);

    /**
     * DoorObject passes copies from this method, not the original, to DoorsUtil.
     */
    public DoorData copy();

    /**
     * Separate from copy(); this interface does not say how the two differ.
     */
    public DoorData duplicate();

    public boolean isEnabled();

    public void setEnabled(boolean b);

    public void reset();

    public void setTitle(String title);
    public void setTitleFlags(int r);

    public String getTitle();
    public void attachData(Binder dd, int i, int r);
   
    public void swapItems(int r, int f);
    public int getMaxSize();
    public int rangeStart(int i, int f);
    public int rangeEnd(int f, int r);
    public int getWidth();
    public int getIndexAt(int r);
    public void applyToRange(CellRange range, int r, int f);
    public void applyRows(CellRange range, int f, Object[][] values);
    public void clearRange(CellRange range, int f, int i);
    public Object[][] collectRows(CellRange range, int f, int r);
    
  
    public void putIndexed(int r, int f, Object v);
    
    public Object getIndexed(int f, int r);
   
    public void setIndexedInt(int i, int f, int v);
    
    public void setIndexedFlag(int f, int r, int o);
    
    public void selectIndex(int r);
    
    public void moveItem(int r, int f);
    
    public void swapRange(int f, int r);
    
    public boolean isInside(int r, int f, int c, int i);
    public boolean isOverlapping(int r, int f, int i, int c);
    
   
    public boolean isValidIndex(int r, int f);
    public int getRowCount();
    public int getColumnCount(int f);
    public void setRowCount(int r, int f);
    public void setColumnCount(int f, int i);
    
    public boolean containsRect(int r, int i, int f, int c);
    public boolean intersects(int f, int i, int c, int r);
    public boolean isSelected(int f, int i);
    public void setSelected(boolean r);
    public void setSelectionMode(int m);
    public boolean isLocked();
    public void setLocked(boolean r);
    public void setVisible(boolean i);
    public boolean isVisible();
    public void setRange(SheetRange range, SheetRange prop, boolean r);
    public void setAlign(int r);
    public void setStyle(int r);
    
 
    public void fillRect(int f, int c, int r, int i);
    public void drawRect(int f, int c, int r, int i);
    public void setPosition(int f, int i);
    
 
    public void scaleRect(int f, int c, int r, int i);
    public void moveRect(int f, int c, int r, int i);
    public void setOffset(int f, int i);
    
  
    public Object getAt(int f, int i);
    public void setAt(int f, int i, Object v);
    public void setAtWithFlags(int f, int i, Object v, int a);
    public void setAllFromArray(int i, Object[] o);
    public Object[] getAllAsArray(int i);

   
    /**
     * Returns a DoorData bound to the given binder at index r.
     */
    public DoorData withData(int r, Binder data);
    public DoorData withDataAndFlags(int r, Binder data, int flags);
    
  
    public void setIndex(int f);
    public void setPair(int size, int length);
    public TableData getSettings();
    
 
    public void setLabel(String label);
    public String getLabel();
    public boolean isNamed();
    public void setNamed(boolean named);
    
  
    public boolean isDirty();
    public void setDirty(boolean f);
    
 
    public String getCaption();
    public void setCaption(String f);
    
  
    public void setFlagged(boolean target);
    public boolean isFlagged();
    
    
    public Object getValueAt(int f, int i);
    public String getDescription();

}
