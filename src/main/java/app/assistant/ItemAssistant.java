/*
 * Keeps per-sheet indexes of the note items stored in the document binder under one item type, and
 * uses them to create, remove, select, navigate, hit-test, paint and drag notes. rebuild scans the
 * binder and fills four tables: per-sheet maps from index to item ID, the highest index per sheet,
 * the highest name index per name, and per-sheet lists of top-level item IDs. The lists are
 * derived from the first two tables by rebuildOrder, either lazily or forced after each insert or
 * removal. Within a sheet, items take the contiguous indexes 0..max and each top-level item is
 * followed by its children, so a group ends just before the next top-level item's index. Selection
 * and highlight are held as item IDs and looked up in the binder on each access, while dragging
 * runs from beginDrag through dragTo and the event ids given to handleDrop until resetDrag.
 */
package app.assistant;

import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.DndManager;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import emo.system.TransferData;

import app.shape.edit.ShapeUtils;
import app.shape.model.BinderImpl;
import app.shape.Comment2;
import app.clipboard.ShapeCursor;
import app.view.layout.DragSource;
import app.slide.layout.PresentationSlide;
import app.imagecache.DocumentModel;
import app.slide.view.SlideView;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * As a DragSource it lets the highlighted note be dragged; it never accepts drops itself.
 */
public class ItemAssistant implements DragSource
{
  private DocumentModel      host = null;
  /**
   * Binder that every item lookup goes through, by item type and ID; it is taken from host once,
   * in the constructor.
   */
  private DoorData          document = null;
  /**
   * Passed as the second argument of every new Comment2; it is static, so all instances share it.
   */
  public static String  defaultName = "";

  // ID of the selected item
  private int selectedIndex   = -1;
  // ID of the highlighted item
  private int highlightedIndex = -1;
  
  /**
   * Each inner map uses the keys 0..maxIndexes(h) with no gaps, and every item's own index equals
   * its key; the insert and remove helpers shift entries to keep this true.
   */
  private Hashtable  groupMap;     // sheet ID -> (index -> item ID)
  /**
   * The value is the highest name index seen for that name; nextNameIndex raises it before handing
   * out a new number.
   */
  private Hashtable  nameCounts;  // name as key
  private Hashtable  maxIndexes;  // sheet ID -> highest item index
  /**
   * The lists hold item IDs rather than indexes, so shifting the indexes of children leaves them
   * valid; rebuildOrder creates missing lists on demand.
   */
  private Hashtable  orderMap;    // sheet ID -> IDs of the top-level items

  // size of the note handle
  public static transient int handleRadius = UIConstants.DPIAdjust(3);
  /**
   * Both sizes are in screen pixels; hitItem divides them by the view scale, and they match the
   * outline built in getHandleShape, whose tail reaches down to 21.
   */
  public final int    handleWidth  = UIConstants.DPIAdjust(23);
  public final int    handleHeight = UIConstants.DPIAdjust(21);
  /**
   * Built on first use by getHandleShape and then shared by all instances, since the field is
   * static.
   */
  public static transient GeneralPath handleShape;

  // dragging info
  private Point2D dragOffset;
  private Point2D dragAnchor;

  /**
   * Set at the end of rebuild and cleared by invalidate; within this class only isReady reads it.
   */
  private boolean ready = false;

  // font of the handle labels
  private Font labelFont;
  
  /**
   * The host must already hold its document, because rebuild reads from it straight away; the
   * handle path is also built here so painting never has to build it.
   */
  public ItemAssistant(DocumentModel doucmtModl)
  {
    host = doucmtModl;
    document = host.getDocument();

    labelFont = new Font(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(8));

    rebuild();
    getHandleShape();
  }

  /**
   * Discards all four tables and refills them from every item the binder holds for itemType();
   * null slots are skipped.
   */
  public void rebuild()
  {
    if (document == null){
      ready = false;
    }

    groupMap   = new Hashtable();
    nameCounts = new Hashtable();
    maxIndexes = new Hashtable();
    orderMap   = new Hashtable();

    int itemType = itemType();
    int amount = document.getFlags(itemType);
    if (amount > 0){
      Comment2 iItem = null;
      Hashtable idxMap = null;
      for(int i = 0; i < amount; i++){
		  iItem = (Comment2) document.getAt(itemType, i);
		  if (iItem == null){
			  continue;
		  }

		  // Each item is bound to this assistant's binder before its sheet, index and name are
		  // read.
		  iItem.setDocument(document);// assign data binder
		  int  h = iItem.getSheetId();// owning sheet
		  
		  idxMap = (Hashtable) groupMap.get(h);
		  if (idxMap == null)
		  {
			idxMap = new Hashtable();
			groupMap.put(h, idxMap);
		  }

    	  // The key is the item's index and the value its ID; if two items report the same index
    	  // on a sheet, the later one overwrites the earlier.
    	  idxMap.put(iItem.getIndex(), iItem.getSerial());
		  String name = iItem.getTitle();

		  // *: highest name index per name
		  if (nameCounts.containsKey(name))
		  {
			// Example: items titled "A" with name indexes 0, 2 and 1 leave nameCounts["A"] = 2.
			if ((Integer)(nameCounts.get(name)) < iItem.getNameIndex()) {
        		nameCounts.put(name, iItem.getNameIndex());
			}
		  }
		  else {
			  nameCounts.put(name, iItem.getNameIndex());
		  }

		  // *: highest item index per sheet
		  if (maxIndexes.containsKey(h)) {
			  // The maximum is tracked rather than the count, so indexes 0, 1 and 2 give 2 and
			  // getGroupItems allocates max + 1 slots.
			  if ((Integer)(maxIndexes.get(h)) < iItem.getIndex()) {
                    maxIndexes.put(h, iItem.getIndex());
                }
		  } else {
			  maxIndexes.put(h, iItem.getIndex());
		  }
      }// for i

      // rebuild key item list
      for(Enumeration e = groupMap.keys(); e.hasMoreElements();)
      {
        int h = (Integer)e.nextElement();
        idxMap = (Hashtable) groupMap.get(h);
        // force is false, but the order map was just replaced, so every sheet gets its list built
        // here.
        rebuildOrder(h, false);
      }
    }
    ready = true;
  }

  public int itemType() {
	  // Item type used for every binder access and flush in this class.
	  return 151;
  }

  public boolean isReady() {
    return ready;
  }

  public void invalidate() {
    ready = false;
  }

  // *:whether the sheet has notes
  public boolean hasGroup(int h){
    // maxIndexes has a key exactly for the sheets that still hold at least one item, because the
    // removal paths drop the key together with the group.
    return maxIndexes.containsKey(h);
  }
  public boolean hasAnyGroup(){
    return !maxIndexes.isEmpty();
  }
  
  // -----------------------------------------------------------------
  // *:index -> item ID map of a sheet
  // @param h: sheet ID
  public Hashtable getIndexMap(int h)
  {
    // Returns the live inner map, so writing to it changes this assistant's state.
    if (groupMap.containsKey(h)){
      return (Hashtable)groupMap.get(h);
    }
    return null;
  }
  public Hashtable getGroupMap()
  {
	  // Live table, not a copy; restoreGroups takes such tables back later.
	  return groupMap;
  }
  // IDs of the top-level items of a sheet, in order
  // @param h: sheet ID
  public List getOrderList(int h)
  {
    // The list is live and is replaced whenever rebuildOrder is forced for the sheet.
    if (orderMap.containsKey(h))
    {
      return (List)orderMap.get(h);
    }
    return null;
  }
  public Hashtable getOrderMap()
  {
    return orderMap;
  }

  public int getMaxIndex(int h)
  {
    // -1 for a sheet without items, so getMaxIndex(h) + 1 is always the item count.
    if (maxIndexes.containsKey(h))
    {
      return ((Integer)maxIndexes.get(h)).intValue();
    }
    return -1;
  }
  public int getNameCount(String n)
  {
    // -1 for a name that has never been used; nextNameIndex then starts at 0.
    if (nameCounts.containsKey(n))
    {
      return (Integer)nameCounts.get(n);
    }
    return -1;
  }
  public Hashtable getNameCounts()
  {
    return nameCounts;
  }
  public Hashtable getMaxIndexes()
  {
    return maxIndexes;
  }
  // *:replaces the group of a sheet
  // @param h: sheet ID
  public void setGroup(int h, Hashtable v, List l, int c)
  {
    // An empty or null map removes the sheet from all three per-sheet tables, so hasGroup(h) then
    // reports false.
    if (v == null || v.size() == 0)
    {
      groupMap.remove(h);
      orderMap.remove(h);
      maxIndexes.remove(h);
      return;
    }
    // The maps are cloned, so later changes by the caller do not reach this assistant; l must be
    // an ArrayList because of the cast.
    groupMap.put(h, v.clone());
    orderMap.put(h, ((ArrayList)l).clone());
    maxIndexes.put(h, c);
    // v must hold every key from 0 to c; each item's own index is reset to its key so items and
    // map agree again.
    for(int i = 0; i <= c; i++) {
		getItem((Integer) v.get(i)).setIndex(i);
	}
  }
  public void restoreGroups(Hashtable g, Hashtable o, Hashtable c)
  {
    // The old tables are emptied before the swap; if g is empty, all three stay empty and the
    // given tables are not used.
    if (groupMap != null) { groupMap.clear(); }
    if (orderMap != null) { orderMap.clear(); }
    if (maxIndexes != null) { maxIndexes.clear(); }
    
    if (g == null || g.size() <= 0) return;

    groupMap = null;
    // Hashtable.clone copies only the outer table, so the inner per-sheet maps and lists remain
    // shared with the tables passed in.
    groupMap = (Hashtable)g.clone();
    orderMap = null;
    orderMap = (Hashtable)o.clone();    
    maxIndexes = null;
    maxIndexes = (Hashtable)c.clone();
  }

  // item by its ID
  // @param i: item ID
  public Comment2 getItem(int i){
	// Negative IDs give null, so -1 values such as an empty selection or a missing parent can be
	// passed straight in.
	if (i < 0){
		return null;
	}
    return (Comment2)document.getAt(itemType(), i);
  }

  /**
   * *:item at an index of a sheet's group
   * @param h: sheet ID
   * @param i: index of the item
   */
  public Comment2 getItemAt(int h, int i)
  {
    Hashtable itemMap = (Hashtable)groupMap.get(h);
    if (itemMap != null)
    {
      // The map holds the item ID stored at index i, which is then looked up in the binder.
      Integer pos = (Integer)itemMap.get(i);
      if (pos >= 0){
        return getItem(pos);
      }
    }
    return null;
  }
  
  public Comment2[] getGroupItems(int h)
  {
    Hashtable itemMap = (Hashtable)groupMap.get(h);
    // The highest index, or -1 when the sheet has no items; then null is returned.
    int i = hasGroup(h)?(Integer)maxIndexes.get((int)h):-1;
    if (itemMap != null && i >= 0)
    {
      Comment2[] items = new Comment2[i + 1];
      // Slots are filled by index, so the array starts with a top-level item and each one is
      // followed by its children.
      for(i = 0; i <= items.length - 1; i++)
      {
        items[i] = getItem((Integer)itemMap.get(i));
      }
      return items;
    }
    return null;
  }
  
  // *:top-level item of itm
  public Comment2 getRootItem(Comment2 itm)
  {
	  // A parent ID of -1 marks a top-level item.
	  if (itm.getParentId() == -1){
		  return itm;
	  }
	  return getItem(itm.getParentId());
  }
  
  // the root of the given item and all its children
  // @return: [root, ..., last-child]
  public Comment2[] getGroupRange(Comment2 fd)
  {
	  if (fd == null){
		  return null;
	  }

	  // Starts from the root, so passing a child still yields its whole group.
	  fd = fd.getParentId() == -1?fd:getItem(fd.getParentId());
	  int h = fd.getSheetId();
	  int last = (Integer)maxIndexes.get(h);
	  int fdIdx = fd.getIndex(), fIdx = fdIdx;

	  int userNum = fd.getSerial();
	  List orderAt = (List)orderMap.get(h);
	  int pos = orderAt.indexOf(userNum);
	  // The group ends just before the next root's index, or at the sheet's last index when this
	  // root is last in the order. Example: roots at indexes 0 and 3 with last = 5 give range 0..2
	  // for the first root and 3..5 for the second.
	  int lIdx = pos == orderAt.size() - 1?last:getItem((Integer)orderAt.get(pos + 1)).getIndex() - 1;
	  int len = lIdx - fIdx + 1;
	  Comment2[] items = new Comment2[len];
	  Hashtable itemMap = (Hashtable)groupMap.get(h);
	  for(int i = fIdx, j = 0; i <= lIdx; i++, j++){
		items[j] = getItem((Integer)itemMap.get(i));
	  }
	  
	  return items;
  }
  
  public Comment2[] getNextRunFrom(int q)
  {
	  if (q == -1){
		  return null;
	  }
	  return getNextItems(getItem(q));
  }
  
  // *:children of a top-level item
  // @return: the children, or null if item is no top-level item or has none
  public Comment2[] getNextItems(Comment2 item)
  {
    // Only top-level items have children here; a child passed in yields null instead of its
    // siblings.
    if (item == null || item.getParentId() != -1){
      return null;
    }
    
    int h = item.getSheetId();
    int last = (Integer)maxIndexes.get(h);
    // Children start right after the root; a root at the sheet's last index has none.
    int gIdx = item.getIndex() + 1;
    if (gIdx > last){
      return null;
    }
    
    int fIdx = gIdx, lIdx = fIdx;

    int userNum = item.getSerial();
    List orderAt = (List)orderMap.get(h);
    int pos = orderAt.indexOf(userNum);
    // Same end rule as getGroupRange; if the next root sits right after this one, lIdx < fIdx and
    // the result is null.
    lIdx = pos == orderAt.size() - 1?last:getItem((Integer)orderAt.get(pos + 1)).getIndex() - 1;
    
    if (lIdx < fIdx){
      return null;
    }

    Comment2[] items = new Comment2[lIdx - fIdx + 1];
    Hashtable itemMap = (Hashtable)groupMap.get(h);
    for(int i = fIdx, j = 0; i <= lIdx; i++, j++)
    {
      items[j] = getItem((Integer)itemMap.get(i));
    }
    
    return items;
  }

  // *:last child of the item's root
  // @return: the last child, or null if the root has no children
  public Comment2 getNextItemTail(Comment2 fd)
  {
    if (fd == null){
      return null;
    }
    // Normalises a child to its root before looking for the tail.
    fd = fd.getParentId() == -1?fd:getItem(fd.getParentId());
    
    int h = fd.getSheetId();
    int last = (Integer)maxIndexes.get(h);
    int fIdx = fd.getIndex() + 1, lIdx = fIdx;
    if (fIdx > last){
      return null;
    }

    int userNum = fd.getSerial();
    List orderAt = (List)orderMap.get(h);
    int pos = orderAt.indexOf(userNum);
    lIdx = pos == orderAt.size() - 1?last:
          getItem((Integer)orderAt.get(pos + 1)).getIndex() - 1;

    if (lIdx < fIdx){
      return null;
    }

    // The item at the group's end index, that is, the last child.
    return getItem((Integer)((Hashtable)groupMap.get(h)).get(lIdx));
  }

  // *:deselects the current item unless it is on the shown slide
  public void clearCurrent()
  {
    Comment2 itm = getCurrentItem();
    if (itm != null)
    {
      // Outside view mode 0 the selection is always dropped.
      boolean inSlide = host.getViewMode() == 0;
      if (!inSlide){
        itm.setSelected(false);
        selectedIndex = -1;
	  }
	  else
	  {
        PresentationSlide slide = host.getLastObject();
        // The selection stays only while the shown slide's level equals the note's sheet ID.
        if (slide != null && slide.getLevel() == itm.getSheetId()){
          return;
		}
        itm.setSelected(false);
        selectedIndex = -1;
      }
    }
  }
  // selected item, or null
  public Comment2 getCurrentItem()
  {
    if (selectedIndex >= 0) {
      return getItem(selectedIndex);
    }
    return null;
  }
  public int getCurrentIndex()
  {
    return selectedIndex;
  }
  public void setCurrentItem(Comment2 itm)
  {
    if (itm != null)
    {
      // Choosing a note clears shape selection and focus, and moves to the note's page.
      host.getMediator().deSelectAll();
      host.setFocusObject(null);
      host.setCurrentPage(host.getPageIndex(itm.getSheetId()));
    }

    if (selectedIndex >= 0) {// clean selected
      // Only the recorded selection is cleared when there is one.
      getItem(selectedIndex).setSelected(false);
	}
    else{
		// With no recorded selection, every item of the current page is unselected instead, so no
		// stale selected flag remains on that page.
		Comment2[] currentItems = getGroupItems(host.getSheetIdAt(host.getCurrentPage()));
		if (currentItems != null && currentItems.length > 0){
			for(Comment2 item:currentItems){
				item.setSelected(false);
			}
        }
	}

    if (itm == null){
      selectedIndex = -1;
	}
    else if (itm.getParentId() == -1)
    {
      // A top-level item is selected directly.
      itm.setSelected(true);
      selectedIndex = itm.getSerial();
	}
	else
	{
      // Choosing a child selects its root, so selectedIndex only ever holds the ID of a top-level
      // item.
      selectedIndex = itm.getParentId();
      getItem(selectedIndex).setSelected(true);
	}

    // *: repaint
    host.getSystemContext().getMainControl().refreshView();
    
    // Flag 518 is set only on the first selection of a note while not embedded; it is never
    // cleared here.
    if (itm != null && !AppContext2.embedded && !host.getSystemContext().docSettings.getFlag(518))
    {
      host.getSystemContext().docSettings.setFlag(518, true);
    }
  }

  public Comment2 getHighlightedItem()
  {
    if (highlightedIndex >= 0)
    {
      // If the stored ID no longer resolves to an item, the highlight is forgotten and null
      // returned.
      Comment2 comment = getItem(highlightedIndex);
      if (comment != null){
        return comment;
      }
      highlightedIndex = -1;
    }
    return null;
  }
  public void setHighlightedItem(Comment2 itm)
  {
    // The old note is unhighlighted before the new one is marked, so at most one note carries the
    // flag.
    if (highlightedIndex >= 0)
    {
      Comment2 comment = getItem(highlightedIndex);
      if (comment != null)
        comment.setHighlighted(false);
      highlightedIndex = -1;
    }
    if (itm == null){
      highlightedIndex = -1;
	}
    else
    {
      itm.setHighlighted(true);
      highlightedIndex = itm.getSerial();
    }
  }

  // -----------------------------------------------------------------
  // *:get hit assistant notes
  // 
  // @param pt: location
  // @param h: sheet-ID
  public Comment2 findItemAt(Point2D pt, int h)
  {
    if (!host.isShowingAssistants()){
      return null;
    }

    // Coordinates are in document units, the same units as the notes' offsets.
    return hitTest(pt.getX(), pt.getY(), h);
  }
  // @param x, y: location
  // @param h: sheet-ID
  public Comment2 hitTest(double x, double y, int h)
  {
    if (!host.isShowingAssistants()){
      return null;
    }
    // Builds the order list if it is missing, so hit testing works right after an insert or a
    // rebuild.
    rebuildOrder(h, false);

    List iItems = (List)(orderMap.containsKey(h)?orderMap.get(h):null);
    if (iItems == null){
      return null;
    }
    int size = iItems.size();
    if (size <= 0){
      return null;
    }

    Comment2 iItem = null;
    // Scans from the end because paintAssistants draws in list order, so the last note lies on top
    // and wins; only top-level notes are tested.
    for(int i = size - 1; i >= 0; i--)
    {
      iItem = (Comment2)getItem((Integer)iItems.get(i));
      if (hitItem(iItem, x, y))
        return iItem;
    }
    return null;// not found
  }
  
  // get previous assistant item
  public Comment2 getPreviousItem()
  {
    if (selectedIndex != -1)
    {
      // With a selection, navigation starts from it, which is always a top-level item.
      return getPreviousOf(selectedIndex);
    }
    int pageNum = host.getCurrentPage();
    // With no selection on the first page, there is nothing before to go to.
    if (pageNum == 0)
    {
      return null;
    }
    Comment2 iItem = getLastItemBefore(pageNum);
    return iItem;
  }
  public Comment2 getPreviousOf(int i)
  {
    Comment2 itm = getItem(i);
    // pageNum holds the item's index within its sheet; 0 means it is the sheet's first item.
    int h = itm.getSheetId(), pageNum = itm.getIndex();
    List order = (List)orderMap.get(h);
    // The first note of a sheet steps back to the last top-level note on an earlier page.
    if (pageNum == 0)
      return getLastItemBefore(host.getPageIndex(h) - 1);
    // Otherwise the previous entry of the sheet's order list.
    return getItem((Integer)order.get(order.indexOf(i) - 1));
  }
  public Comment2 getLastItemBefore(int pageNum)
  {
    if (pageNum < 0){
      return null;
    }
    // Starts at pageNum itself and walks back to page 0, returning the last top-level note of the
    // first page that has notes.
    for(int i = pageNum; i >= 0; i--)
    {
      int h = host.getSheetIdAt(i);
      if (orderMap.containsKey(h))
      {
        List order = (List)orderMap.get(h);
        return getItem((Integer)order.get(order.size() - 1));
      }
    }
    return null;
  }
  
  // get next assistant item
  public Comment2 getNextItem()
  {
    if (selectedIndex != -1) {
      return getNextOf(selectedIndex);
    }
    return getNextItemFrom(host.getCurrentPage());
  }
  public Comment2 getNextOf(int i)
  {
    Comment2 itm = getItem(i);
    int h = itm.getSheetId();
    List order = (List)orderMap.get(h);
    // The last top-level note of a sheet continues with the first note on a later page.
    if (i == (Integer)order.get(order.size() - 1)){
      return getNextItemFrom(host.getPageIndex(h) + 1);
    }
    return getItem((Integer)order.get(order.indexOf(i) + 1));
  }
  public Comment2 getNextItemFrom(int pageNum)
  {
    int pageCount = host.getSlideCount();
    // Starts at pageNum itself, returning the first top-level note of the first page from there
    // that has notes.
    for(int i = pageNum; i < pageCount; i++)
    {
      int h = host.getSheetIdAt(i);
      if (orderMap.containsKey(h)){
        return getItem((Integer)((List)orderMap.get(h)).get(0));
      }
    }
    return null;// not found
  }
  
  // first and last assistant items
  // 
  public Comment2 getLastItem()
  {
    int pageNum = host.getSlideCount() - 1;
    // With no slides there is no note, so null is returned.
    return pageNum >= 0?getLastItemBefore(pageNum):null;
  }
  public Comment2 getFirstItem()
  {
    int pageNum = host.getSlideCount() > 0?0:-1;
    return pageNum >= 0?getNextItemFrom(pageNum):null;
  }

  // hit test against the note handle
  public boolean hitItem(Comment2 note, double domainX, double domainY)
  {
    // offset from the note origin
    double x = domainX - note.getOffsetX();
	double y = domainY - note.getOffsetY();

    // Dividing the pixel size of the handle by the view scale gives its size in document units.
    float ratio = (float)host.getViewer().getActiveView().getViewScale();
    // a note with children has a larger handle
    if (note.hasChildren())
    {
      // A note with children gets a box widened by handleRadius to the right and upward. Example:
      // with handleWidth 23, handleRadius 3 and scale 2.0, x may run from -1 to 11.5 + 3 + 1 =
      // 15.5.
      float w = 1.0F, e = handleWidth/ratio + handleRadius + w;
      float n = -w - handleRadius, s = handleHeight/ratio + w;
      if (x >= -w && x <= e && y >= n && y <= s)
      {
        return true;
      }
      return false;
    }
    // A plain note uses the handle box with a 1-unit margin on every side.
    if (x >= -1.0 && x <= handleWidth/ratio + 1.0F && y >= -1.0 && y <= handleHeight/ratio + 1.0F
      ){
      return true;
    }
    return false;
  }

  // *:builds the ordered list of top-level item IDs of a sheet and marks parents having children
  // @param h: sheet ID
  // @param force: rebuild even if the list exists
  private void rebuildOrder(int h, boolean force)
  {
    // Builds the order list once per sheet; callers pass force after they change indexes, so
    // children are again attributed to the right roots.
    if (orderMap == null){
      orderMap = new Hashtable();
    }
    if (orderMap.containsKey(h) && force)
    {
      orderMap.remove(h);
    }
    // A sheet with no items gets no list, and then hitTest and paintAssistants find nothing.
    if (orderMap.containsKey(h) || !maxIndexes.containsKey(h)){
      return;
    }
    int maxIdx = (Integer)maxIndexes.get(h);
    if (maxIdx < 0){
      return;
    }
    
    Hashtable itemMap = (Hashtable)groupMap.get(h);
    List iItems = new ArrayList();
    Comment2 parent = null;
    Comment2 iItem = null;
    // Walks the indexes in order; each root's child flags are cleared first and then set again by
    // the children that follow it.
    for(int i = 0; i <= maxIdx; i++)
    {
      iItem = getItem((Integer)itemMap.get(i));
      if (iItem.getParentId() == -1)// *: top-level item, add directly
      {
        parent = iItem;
        parent.clearChildren();
        iItems.add(iItem.getSerial());
      }
	  else if (parent != null)
	  {
		  // Children met before any root are ignored, because parent is still null.
		  parent.setHasChildren(true);
	  }
    }
    orderMap.put(h, iItems);
  }

  // creates a note next to the selected shape or the current note, shifted until no note of the
  // sheet sits at the same place
  // @param h: sheet ID
  // @return: the new note
  public Comment2 findFreePosition(int h, float z)
  {
    // Makes sure the sheet's order list exists, so the overlap check below sees every existing
    // note.
    rebuildOrder(h, false);

    // With no selected shape and no selected note, the new note goes near the sheet origin.
    float x = 1.0F, y = 1.0F;
    // *:selected-shape relative
    ISolidObject[] shapes = host.getMediator().getSelectedObjects();
    if (shapes != null && shapes.length > 0 && shapes[0] != null)
    {
      ISolidObject shape = shapes[0];// get first shape
      Point2D centerPt = shape.getShapeByPointer().getCenterPoint();
      double angle = shape.getRotateAngle();
      float shapeX = shape.getX();
      float shapeY = shape.getY();
      
      if (angle != 0.0)
      {
	    // Rotates the shape's top-left corner about its center to get one corner of the rotated
	    // box.
	    Point2D npt = ShapeUtils.rotateCorner(centerPt.getX(), centerPt.getY(), shapeX, shapeY, (float) angle);
        double mX = npt.getX(); double mY = npt.getY();
        x = (float)npt.getX(); y = (float)npt.getY();
        // Degrees to radians.
        double c = 3.141592653589793 * angle/180.0;
        // take the right-most x and the top-most y of the rotated corners
        if (x < (float)(mX + shape.getWidth() * Math.cos(c))){
          x = (float)(mX + shape.getWidth() * Math.cos(c));
		}
        if (y > (float)(mY + shape.getWidth() * Math.sin(c))){
          y = (float)(mY + shape.getWidth() * Math.sin(c));
		}
        if (x < (float)(mX - shape.getHeight() * Math.sin(c))){
          // The corner reached along the height edge from the rotated corner.
          x = (float)(mX - shape.getHeight() * Math.sin(c));
		}
        if (y > (float)(mY + shape.getHeight() * Math.cos(c))){
          y = (float)(mY + shape.getHeight() * Math.cos(c));
		}
        if (x < (float)(mX - shape.getHeight() * Math.sin(c) + shape.getWidth() * Math.cos(c))){
          // The corner opposite the rotated corner; after these checks x is the right-most and y
          // the top-most corner value.
          x = (float)(mX - shape.getHeight() * Math.sin(c) + shape.getWidth() * Math.cos(c));
		}
        if (y > (float)(mY + shape.getHeight() * Math.cos(c) + shape.getWidth() * Math.sin(c))){
          y = (float)(mY + shape.getHeight() * Math.cos(c) + shape.getWidth() * Math.sin(c));
		}
      }
      else
      {
        // Without rotation the note goes at the shape's top-right corner.
        x = shape.getX();
        y = shape.getY();
        x += shape.getWidth();
      }
    }
	else if (selectedIndex != -1)
	{
      Comment2 curItem = getCurrentItem();
      // With a note selected, the new note is placed one handle size plus 2 down and to the right
      // of it.
      x = curItem.getOffsetX() + (handleWidth + 2);
      y = curItem.getOffsetY() + (handleHeight + 2);
    }
    if (orderMap.containsKey(h))
    {
      List iItems = (List)orderMap.get(h);
      if (iItems.size() > 0)
      {
        // *:shift while another note sits at the same place
        Comment2 iItem = null;
        boolean detect = false;
        do
		{
			detect = false;
			// Only top-level notes are compared; each clash moves the point one step diagonally
			// and restarts the scan, until no note lies within 0.1 in both axes.
			for(int i = 0; i < iItems.size(); i++)
			{
				iItem = (Comment2)getItem((Integer)iItems.get(i));
				if (Math.abs(iItem.getOffsetX() - x) < 0.1 && Math.abs(iItem.getOffsetY() - y) < 0.1)
				{
					x += handleWidth + 2;
					y += handleHeight + 2;
					detect = true;
					break;
				}
			}
		}
        while(detect);
      }
      // pre is false, so the note becomes a new top-level item appended after the sheet's last
      // item.
      return createItem(null, h, x, y, false);
    }
    return createItem(null, h, x, y, false);
  }
  
  public Comment2 duplicateItem(Comment2 dup)
  {
    // The copy goes after the last child of dup's group, or right after dup when the group has no
    // children.
    Comment2 fd = getNextItemTail(dup);
    if (fd == null){
      fd = dup;
	}
    // pre is true, so the copy becomes a child of dup's root at dup's own position.
    return createItem(fd, dup.getSheetId(), dup.getOffsetX(), dup.getOffsetY(), true);
  }

  // *: creates a note on sheet h; with pre it becomes a child placed after ctItem
  // (or after the group of the selected item)
  public Comment2 createItem(Comment2 ctItem, int h, float globalcoordX, float globalcoordY, boolean pre)
  {
    final String defTitle = host.getSystemContext().getOptions().getUserName();
    // The note's title comes from the user name in the options.
    Comment2 note = new Comment2(defTitle, defaultName);
    note.setCreatedTime(System.currentTimeMillis());
    note.setOffset(globalcoordX, globalcoordY);
    note.setSheetId(h);
    note.setDocument(host.getDocument());

    // *: number the note per name
    if (!AppContext2.embedded)
    {
      // When not embedded, the note gets the next number for that name, so notes of one author are
      // numbered 0, 1, 2 and so on.
      note.setNameIndex(nextNameIndex(defTitle));
    }

    final String nDefChar = host.getSystemContext().getOptions().getUserInitials();
    if (nDefChar != null && nDefChar.length() > 0){
      note.setLabelPrefix(nDefChar);
	}
    else{
      // Without initials, the first character of the user name is used as the label.
      note.setLabelPrefix(defTitle.substring(0, 1));
	}
    
	Comment2 iItem = null;
	Comment2 current = null;
	// Asking for a child with no anchor but a selected note anchors after that note's group.
	if (ctItem == null && selectedIndex >= 0 && pre)
	{
          current = getCurrentItem();
          ctItem = getNextItemTail(current);
          if (ctItem == null)
          {
            ctItem = current;
          }
	}

    int idx = 0;
    if (ctItem != null)
    {
      if (pre)
      {
        // A child always points to a top-level item, even when the anchor is itself a child, and
        // takes over the anchor's position.
        int u = ctItem.getParentId() == -1?ctItem.getSerial():ctItem.getParentId();// child parent
        note.setParentId(u);
        note.setOffset(ctItem.getOffsetX(), ctItem.getOffsetY());
      }
      // The new note goes right after the anchor; the items that follow are shifted up by
      // insertIntoGroup.
      idx = ctItem.getIndex() + 1;
    }
	else if (maxIndexes.containsKey(h))
	{      
      int last = (Integer)maxIndexes.get(h);
      // Without an anchor the note is appended after the sheet's last index, or gets index 0 on a
      // sheet without items.
      idx = last + 1;// internal index
      
      if (pre)
      {
      	// In the append case a child attaches to the root of the sheet's last item.
      	iItem = getItem((Integer)((Hashtable)groupMap.get(h)).get(last));
        if (iItem.getParentId() >= 0)
        {
          iItem = getItem(iItem.getParentId());
        }
        note.setParentId(iItem.getSerial());
        note.setOffset(iItem.getOffsetX(), iItem.getOffsetY());
      }
    }
    note.setIndex(idx);

    // The ID is assigned before insertion, since the maps store IDs.
    note.assignSerial();
    insertIntoGroup(h, idx, note.getSerial(), true);
    return note;
  }

  // removes a child, or a top-level item with its children, from the group maps
  public Comment2 detachItem(int u){
	  // Only the group maps change; the item itself stays in the binder and is returned.
	  Comment2 iItem = getItem(u);
	  if (iItem != null){
      if (iItem.getParentId() != -1){
		  // A child is removed on its own through the remove mode of insertIntoGroup.
		  insertIntoGroup(iItem.getSheetId(), iItem.getIndex(), iItem.getSerial(), false);
      }else{
		  // A top-level item is removed together with all of its children.
		  removeFromGroup(iItem.getSheetId(), iItem.getIndex());
      }
    }
    return iItem;
  }
  // by sheet ID and index
  public Comment2 detachItemAt(int h, int index)
  {
    Hashtable itemMap = (Hashtable)groupMap.get(h);
    if (itemMap != null){
      // Looks up the ID stored at that index and removes it with detachItem.
      return detachItem((Integer)itemMap.get(index));
	}
    return null;
  }

  // *:drops the group of a sheet
  // @param h: sheet ID
  public void clearGroup(int h)
  {
    // Deselects first, so selectedIndex cannot point into the dropped group.
    setCurrentItem(null);
    if (groupMap.containsKey(h)) {
        groupMap.remove(h);
    }
    if (maxIndexes.containsKey(h)) {
        maxIndexes.remove(h);
    }
    if (orderMap.containsKey(h)) {
        orderMap.remove(h);
    }
  }
  
  // drops all groups
  public void clearAll()
  {
    // Deselects first, so no stored ID refers to the dropped groups.
    setCurrentItem(null);
    if (groupMap.size() > 0) { groupMap.clear(); }
    if (maxIndexes.size() > 0) { maxIndexes.clear(); }
    if (orderMap.size() > 0) { orderMap.clear(); }
  }

  // *:inserts (add) or removes the item ID u at index idx -- groupMap, maxIndexes, orderMap
  // @param h: sheet ID
  @SuppressWarnings("unchecked")
private void insertIntoGroup(int h, int idx, int u, boolean add)
  {
    // In add mode idx may range from 0 to max + 1; in remove mode idx is the index of item u.
    int i = 0;
    Hashtable idxMap = null;
    if (!add)
    {
      int last = (Integer)maxIndexes.get(h);
      idxMap = (Hashtable) groupMap.get(h);
      // Shifts every later entry down by one. Example: removing index 1 of 0..3 moves 2 to 1 and 3
      // to 2, then drops key 3.
      for(i = idx; i < last; i++)
      {
	    int item = (Integer)idxMap.get(i + 1);
        getItem(item).setIndex(i);// move the following items up
        idxMap.put(i, item);
      }
      idxMap.remove(last);
      Comment2 iItem = getItem(u);
	  // Removing a child clears the child flag on its parent.
	  if (iItem.getParentId() != -1)
	  {
        iItem = getItem(iItem.getParentId());
        if (iItem != null){
          iItem.setHasChildren(false);
		}
      }
      // Removing the only item leaves -1, so the sheet is dropped from all three tables.
      last -= 1;
      if (last < 0)
      {
        maxIndexes.remove(h);
        groupMap.remove(h);
        orderMap.remove(h);
        return;
      }
      // In remove mode the order list is not rebuilt, since it holds only root IDs and a child was
      // removed.
      maxIndexes.put(h, last);
      return;
    }// end remove
    
    i = 0;
    if (maxIndexes.containsKey(h))
    {
      idxMap = (Hashtable) groupMap.get(h);
      i = (Integer)maxIndexes.get(h);
      if (i >= idx)
      {
        // Moves entries downward from the top so none is overwritten. Example: inserting at 1 into
        // 0..3 moves 3 to 4, 2 to 3 and 1 to 2, then puts u at 1, and max becomes 4.
        for(int index = i; index >= idx; index--){
		  int p = (Integer)idxMap.get(index);
          getItem(p).setIndex(index + 1);
          idxMap.put(index + 1, p);
        }
      }
      idxMap.put(idx, u);
      i++;
    }
    else
    {
      // The first item of a sheet starts a new map, and i stays 0 as its highest index.
      idxMap = new Hashtable();
      idxMap.put(idx, u);
      groupMap.put(h, idxMap);
    }
    maxIndexes.put(h, i);
    // Forced, because roots after idx changed index and the new item may change which root owns
    // children.
    rebuildOrder(h, true);
  }
  private void removeFromGroup(int h, int q)
  {
	  // Removes the root at index q and its children, then closes the gap.
	  int last = (Integer)maxIndexes.get(h);
	  Hashtable itemMap = (Hashtable)groupMap.get(h);

	  // first seek for child items
	  int fChild = q, lChild = fChild;
	  if (fChild < last)
	  {
		  // Children run from q + 1 up to the next root; lChild ends as the group's last index.
		  for(int i = fChild + 1; i <= last; i++){
			  Comment2 iItem = getItemAt(h, i);
			  if (iItem != null && iItem.getParentId() == -1)
			  {
				  break;
			  }
			  lChild = iItem.getIndex();
		  }
      }
	  
	  // If nothing follows the group, the new last index is q - 1.
	  int  lIdx = q - 1;
      if (lChild < last)
      {// move the following items up
		  int input = fChild;
		  // Moves the items after the group down so they start at q. Example: roots at 0 and 3
		  // with last = 5, removing q = 0 moves 3..5 to 0..2 and leaves lIdx = 2.
		  for(int i = lChild + 1; i <= last; i++)
		  {
			  int u = (Integer)itemMap.get(i);
			  Comment2 itm = getItem(u);
			  itm.setIndex(input);
			  itemMap.put(input, u);
			  input += 1;
		  }
        lIdx = input - 1;
      }
	  
      if (lIdx < last)
      {
        // Drops the keys above the new last index, which are now duplicates or removed items.
        for(int i = lIdx + 1; i <= last; i++){
          itemMap.remove(i);
		}
      }
	  
      // Removing the only group leaves lIdx = -1 and an empty map, so the sheet is dropped from
      // all tables.
      if (lIdx >= 0 || itemMap.size() != 0)
      {
        maxIndexes.put(h, lIdx);
        rebuildOrder(h, true);
        return;
      }
      maxIndexes.remove(h);
      groupMap.remove(h);
      orderMap.remove(h);
  }

  public boolean isSameItem(Comment2 a, Comment2 b)
  {
    // Two nulls count as the same item; otherwise items compare by ID, not by identity.
    if (a == null && b == null)
      return true;
    if (a == null && b != null || a != null && b == null)
      return false;
    if (a.getSerial() == b.getSerial()){
      return true;
    }
    return false;
  }

  // *:dragging of a note
  private Comment2 dragItem;
  /**
   * Offset of the dragged note at drag start, used as the base for every move and for restoring
   * the note.
   */
  private float    dragStartX, dragStartY;
  /**
   * Set by handleDrop for events 265 and 0x10e combined with the drag group, and cleared by event
   * 266; while set, endDrag2 moves the note back.
   */
  private boolean  dragPending;
  public void beginDrag(Comment2 itm, Point2D downP)
  {
      // Records the note and its start offset; the anchor point is copied on the first drag and
      // reused afterwards.
      dragItem   = itm;
      dragStartX = (float)itm.getOffsetX();
      dragStartY = (float)itm.getOffsetY();
      if (dragAnchor == null)
      {
          dragAnchor = (Point2D)downP.clone();
      }
      else
          dragAnchor.setLocation(downP);
  }
  // moves the dragged note by the offset from the drag start
  public boolean dragTo(ShapeView st, double vx, double vy, Point2D pt)
  {
      Comment2 itm = dragItem;
      // The pointer delta runs from the current point back to the anchor, so it is subtracted
      // below. Example: an anchor at x 100 and the pointer at 110 give dx = -10, and if
      // scaleOffset maps that to -5, the note moves to its start x plus 5.
      double dx = dragAnchor.getX() - pt.getX();
      double dy = dragAnchor.getY() - pt.getY();
      if (dragOffset == null){
          dragOffset = new Point2D.Double(dx, dy);
	  }
      else{
          dragOffset.setLocation(dx, dy);
      }

      // ShapeUtils.scaleOffset converts the screen delta using the two view scales.
      Point2D offset = ShapeUtils.scaleOffset(dragOffset, vx, vy, null);
      itm.setOffset((float)(dragStartX - offset.getX()),
                      (float)(dragStartY - offset.getY()));
      return true;
  }
  public boolean endDrag2()
  {
      // While a drag is still pending, the note goes back to its start offset and true asks the
      // caller to repaint.
      if (dragPending){
          dragItem.setOffset(dragStartX, dragStartY);
          dragPending = false;
          return true;
      }
      return false;
  }
  // *:clears the drag state
  public void resetDrag()
  {
    dragItem = null;
    // -1 values mark that no drag is active.
    dragStartX = -1f;
    dragStartY = -1f;
    dragPending = false;
    dragAnchor.setLocation(-1, -1);
  }

  // *: next free name index for the given name
  public int nextNameIndex(String title)
  {
      // Returns 0 for a new name, otherwise the highest number plus 1, and records it. Example:
      // nameCounts["A"] = 2 returns 3 and stores 3.
      int lastIdx = 0;
      if (nameCounts.containsKey(title)){
          lastIdx = (Integer)nameCounts.get(title) + 1;
	  }
      nameCounts.put(title, lastIdx);
      return lastIdx;
  }

  public void refreshItem(int u){
    // Writes only the item itself, never its children.
    refreshItemState(u, false);
  }

  // writes the item back to the binder; with signal a top-level item takes its children along
  public void refreshItemState(int u, boolean signal)
  {
    Comment2 iItem = getItem(u);
    if (iItem == null){
      return;
	}
    // With signal and a top-level item, every item of the type is scanned and its children are
    // flushed first, then the item.
    if (signal)
    {
      if (iItem.getParentId() == -1)
      {
        int amount = document.getFlags(itemType());
        if (amount <= 0){
          return;
        }
        for(int i = 0; i < amount; i++)
        {
          Comment2 item = (Comment2)document.getAt(itemType(), i);
          if (item == null){
            continue;
		  }
          if (item.getParentId() == u){
            item.flush(host.getDocument(), itemType(), host.getDocument().size());
		  }
        }
        iItem.flush(host.getDocument(), itemType(), host.getDocument().size());
        return;
      }
    }
    iItem.flush(host.getDocument(), itemType(), host.getDocument().size());
  }

  // paints the notes of the shown slide
  public void paintAssistants(Graphics2D g, double pctX, double pctY, Point2D offset)
  {
    // Notes are painted only in view mode 0 and only while assistants are shown.
    if (host.getViewMode() != 0){
      return;
	}
    if (!host.isShowingAssistants()){
      return;
	}
    PresentationSlide pview = host.getLastObject();
    if (pview == null){
      return;
	}

    Comment2 iItem = null;
    // The caller's font is restored after the label font is used.
    Font backk = g.getFont();
    g.setFont(labelFont);

    int h = pview.getLevel();
      if (orderMap.containsKey(h))
      {
        List iItems = (List)orderMap.get(h);
        if (iItems != null && iItems.size() > 0){
          // Painted in order-list order, so later notes cover earlier ones, which is the order
          // hitTest relies on.
          for(int i = 0; i < iItems.size(); i++)
          {
            iItem = getItem((Integer)iItems.get(i));
            iItem.paintShape(g, pctX, pctY, offset, true, getHandleShape());
          }
		}
      }
    g.setFont(backk);
  }

  // *:note shape
  public GeneralPath getHandleShape(){
    // Outline of a rounded box 23 wide and 16 high in DPI-adjusted units.
    if (handleShape == null)
    {
      handleShape = new GeneralPath();
      handleShape.moveTo(0, UIConstants.DPIAdjust(3));
      handleShape.quadTo(UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(3), 0);
      handleShape.lineTo(UIConstants.DPIAdjust(20), 0);
      handleShape.quadTo(UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(3));
      handleShape.lineTo(UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(13));
      handleShape.quadTo(UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(16));
      
      // A tail drops from the bottom edge between x 13 and 18 down to y 21, which is why
      // handleHeight is 21.
      handleShape.lineTo(UIConstants.DPIAdjust(18), UIConstants.DPIAdjust(16));
      handleShape.lineTo(UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(21));
      handleShape.lineTo(UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(16));
      
      handleShape.lineTo(UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(16));
      handleShape.quadTo(UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(15), 0, UIConstants.DPIAdjust(13));
      handleShape.lineTo(0, UIConstants.DPIAdjust(3));
      handleShape.closePath();
    }
    return handleShape;
  }
  
  @Override
  public void dispose()
  {
    // Afterwards the assistant must not be used, because most methods dereference these fields.
    document = null;
    host = null;
    groupMap   = null;
    nameCounts = null;
    orderMap   = null;
    handleShape = null;
    dragOffset = null;
    labelFont = null;
    dragAnchor = null;
    dragItem = null;
    flavors = null;
  }

  // -----------------------------------------------------------------
  @Override
  public int getDragAction()
  {
      return 0;
  }

  @Override
  public boolean canDrag()
  {
    // A note can be dragged only in interaction mode 2 while some note is highlighted.
    if (host.getInteractionMode() == 2 && highlightedIndex != -1) {
        return true;
    }
    return false;
  }

  /**
   * The single flavor offered by createTransferable.
   */
  private DataFlavor[] flavors = new DataFlavor[]
    { DndManager.dataFlavor};

  // starts dragging a copy of the dragged note
  @Override
  public Transferable createTransferable(DragGestureEvent dragGE)
  {    
    // same as copying
      DndManager.setDragActive(false);
      // dragItem must already be set by beginDrag; the copy is cloned into a binder keyed by the
      // document size as source sheet ID, at the note's own ID.
      AppContext2 appCtx = host.getSystemContext();
      ClipItem lf = new ClipItem(appCtx);
      lf.setSourceSheetID(host.getDocument().size());
      DoorData binder = lf.getDataBinder().getDoorData(lf.getSourceSheetID());
      Comment2 iItem = getDragItem();
      Comment2 clone = (Comment2) iItem.clone(host.getDocument(), itemType(),
    		  binder, itemType(), 268435456);
      binder.setAt(itemType(), iItem.getSerial(), clone);
      BinderImpl transfer = new BinderImpl();
      transfer.setType(itemType());
      // The transfer object records the item type and the clone's ID, so the receiver can find the
      // clone in the binder.
      transfer.setStoreIndex(clone.getSerial());
      lf.setAssistant(transfer);

      lf.setSourceApplicationType(appCtx.appType);
    return DndManager.createTransferable(new TransferData(lf,
          8), flavors);
  }

  @Override
  public Object handleDrop(int id, Object v1, Object v2)
  {
    if (id == (0x10e | DndManager.dragEventGroup << 16) || id == 265)
    {
      // These events mark the drag as pending and return the drag cursor.
      dragPending = true;
      return ShapeCursor.cursorFor(true);
    }
    else if (id == 266)
    {
      // Event 266 ends the pending state, so endDrag2 keeps the new position; the note is selected
      // and the document is marked modified.
      setCurrentItem(dragItem);
      dragPending = false;
      markDirty();
    }
    else if (id == 7)
    {
        app.slide.view.SlideView view = null;
        Point2D pressPt = null;
        if (v1 != null)
        {
            // For event 7, v1 is the slide view and v2 is either a drop-target drag event or a
            // mouse event; both give the pointer location.
            view = (app.slide.view.SlideView)v1;
            double vScale = view.getViewScale();
            double pScale = vScale/view.getWHScale();
            if (v2 instanceof DropTargetDragEvent)
                pressPt = ((DropTargetDragEvent)v2).getLocation();
            else
                pressPt = ((MouseEvent)v2).getPoint();
            if (dragTo(view, vScale, pScale, pressPt))
            {
                view.repaintDelay();
            }
        }
    }
    else if (id == 1)// end of drag
    {
        // A drag that is still pending snaps back to its start and is repainted; the drag state is
        // cleared either way.
        if (endDrag2())
        {
            ((SlideView)v1).repaintDelay();
        }
        resetDrag();
        ((SlideView)v1).setDndDragging(false, -1);
    }
    return null;
  }

  @Override
  public boolean isDropSupported()
  {
    return false;
  }

  public void markDirty()
  {
    // Flags the host document as changed.
    host.getDocument().setModified(true);
  }

  public Comment2 getDragItem()
  {
	  // The note of the current drag, or null when no drag is active.
	  return dragItem;
  }

}
