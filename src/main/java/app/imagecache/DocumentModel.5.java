package app.imagecache;

import app.graphics.params.MessageIds;
import app.shape.draw.ArrayUtils2;
import app.slide.layout.GridKey;
import app.slide.layout.LayoutShape;
import app.slide.layout.PlaceholderShape;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SlideLayout;
import app.slide.view.SlideEditorPanel;
import app.ui.selection.Selectable;
import app.view.layout.SheetContext;
import emo.doors.DoorObject;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/// Shape collections and editor selection state.
public final class DocumentModel extends DoorObject implements Disposable, ShapeModel, JustSaver,
		Selectable, SheetContext {
	/** 对象的ObjectId列表。 */
	private int[] objectIds;
	/** 所属的编辑面板。 */
	private transient SlideEditorPanel context;
	/** 子对象的ObjectId列表。 */
	private transient int[] colKeys;
	
	/** 当前激活对象的索引。 */
	private int activeIndex2 = 0;
	/** 当前选中的子对象索引。 */
	private transient int activeSubIndex = 0;
	/** 多选时选中对象的索引列表。 */
	private transient int[] groupIds;
	/** 多选时选中子对象的索引列表。 */
	private transient int[] colRefs;

	/** 选中对象的ObjectId列表。 */
	private transient int[] displayIds;
	/** 选中子对象的ObjectId列表。 */
	private transient int[] displaySubIds;

	/** 当前选中对象的ObjectId。 */
	private transient int lastHitIndex;
	/** 当前选中子对象的ObjectId，-1表示无。 */
	private transient int focusIndex = -1;

	/** 锁定标记。 */
	private transient boolean changed;
	/** 隐藏标记。 */
	private transient boolean hidden;

	/** 画布宽度。 */
	private transient int shortEdge = 540000;
	/** 画布高度。 */
	private transient int longEdge = 720000;

	/**
	 * Returns the number of child objects.
	 */
	@Override
	public int getSubObjectCount() {
		// With no child id list there are no children.
		if (colKeys != null)
			return colKeys.length;
		return 0;
	}

	/** Returns the number of objects. */
	@Override
	public int getPageWidth() {
		return getObjectCount();
	}

	// ── Index clamping ──

	/** Returns the active index clamped into current object range. */
	public int getActiveIndex2() {
		// Stores the clamped value. With no objects it ends at -1, because the lower clamp runs
		// first.
		if (activeIndex2 < 0)
			activeIndex2 = 0;
		if (activeIndex2 >= getObjectCount())
			activeIndex2 = getObjectCount() - 1;
		return activeIndex2;
	}

	/** Returns the active child index clamped into current range. */
	public int getActiveSubIndex() {
		// Only clamps from above. -1 stays and means no child is selected.
		if (activeSubIndex >= getSubObjectCount())
			activeSubIndex = getSubObjectCount() - 1;
		return activeSubIndex;
	}

	/** Same as getActiveIndex2. */
	public int getActiveIndex() {
		return getActiveIndex2();
	}

	// ── Active/Index API ──

	/** Returns current slide layout's group or active object shape. */
	public SlideLayout getPrimaryObject() {
		PresentationSlide slide = getActiveSlide();
		if (slide != null) {
			return slide.getLayout().getParent();
		}
		return getActiveObject2();
	}

	/** Returns the currently active object. */
	public SlideLayout getActiveObject2() {
		return getObjectAt(getActiveIndex2());
	}

	/** Returns active slide layout or active child shape. */
	public SlideLayout getPrimaryGroup() {
		PresentationSlide slide = getActiveSlide();
		if (slide != null) {
			return slide.getLayout();
		}
		return getActiveSubObject();
	}

	/** Returns the currently active child object. */
	public SlideLayout getActiveSubObject() {
		return getSubObjectAt(getActiveSubIndex());
	}

	/** Returns the object reference requested by callers. */
	public SlideLayout getSelectedObject3() {
		refreshSelection();
		// After refreshSelection, -1 means the active slide chose a group or nothing, so the
		// top-level object is returned.
		if (activeSubIndex != -1) {
			return getActiveSubObject();
		} else {
			return getActiveObject2();
		}
	}

	/** Stores one direct object selection. */
	public void setSelectedObject(SlideLayout obj) {
		if (obj == null) {
			// Reset an unset index to the first object.
			if (activeIndex2 == -1 && objectIds != null && objectIds.length > 0) {
				activeIndex2 = 0;
			}
			activeSubIndex = -1;
		} else if (obj.isGroup()) {
			activeIndex2 = ArrayUtils2.indexOf(objectIds, obj.getId());
			activeSubIndex = -1;
		} else {
			SlideLayout slide = obj.getParent();
			activeIndex2 = ArrayUtils2.indexOf(objectIds, slide.getId());
			activeSubIndex = ArrayUtils2.indexOf(colKeys, obj.getId());
		}
	}

	/** Selects the object at the requested position. */
	public void setActiveIndex2(int index) {
		activeIndex2 = index;
		// Only the object list is cleared, so a child multi-selection survives.
		groupIds = null;
	}

	/** Selects the child object at the requested position. */
	public void setActiveSubIndex(int subIndex) {
		activeSubIndex = subIndex;
		// Called for its clamp. An index past the last child becomes the last one, or -1 when
		// there are no children.
		getActiveSubIndex();
		if (activeSubIndex >= 0) {
			// Keeps the object index pointing at the group that owns the chosen child.
			activeIndex2 = indexOfGroup(getSubObjectAt(activeSubIndex).getParent());
		}
		groupIds = null;
		colRefs = null;
	}

	/** Same as setActiveIndex2. */
	public void setIndex(int index) {
		activeIndex2 = index;
		groupIds = null;
	}

	// ── Selection sync and indexing ──

	/** Synchronizes selection from the active slide. */
	public void refreshSelection() {
		setSelectedObject(getActiveSlide() != null ? getActiveSlide().getLayout() : null);
		rebuildSelectionArrays();
	}

	/** Rebuilds the raw selected object/sub-object index arrays. */
	public void rebuildSelectionArrays() {
		// Mode 1 drops multi-selection entirely, so single selection falls back to activeIndex2
		// and activeSubIndex.
		if (getSelectionMode() != 1) {
			ArrayList<Integer> objIds = new ArrayList<Integer>();
			ArrayList<Integer> subIds = new ArrayList<Integer>();
			PresentationSlide[] slides = getSelectedSlides();
			// No selected slides leaves the earlier multi-selection arrays untouched.
			if (slides == null)
				return;

			for (int i = 0; i < slides.length; i++) {
				int subIndex = ArrayUtils2.indexOf(colKeys, slides[i].getLayoutId());
				if (!subIds.contains(subIndex))
					subIds.add(subIndex);

				int objIndex = ArrayUtils2.indexOf(objectIds, slides[i].getLayout().getParentId());
				if (!objIds.contains(objIndex))
					objIds.add(objIndex);
			}
			// A list is stored only for two or more distinct entries. A single entry is already
			// held by the active index.
			if (objIds.size() >= 2) {
				groupIds = new int[objIds.size()];
				for (int i = 0; i < groupIds.length; i++) {
					groupIds[i] = objIds.get(i);
				}
				Arrays.sort(groupIds);
			} else {
				groupIds = null;
			}

			if (subIds.size() < 2) {
				colRefs = null;
			} else {
				colRefs = new int[subIds.size()];
				for (int i = 0; i < colRefs.length; i++) {
					colRefs[i] = subIds.get(i);
				}
				Arrays.sort(colRefs);
			}

		} else {
			groupIds = null;
			colRefs = null;
		}

	}

	/**
	 * Resolves raw selected object indexes to object references.
	 */
	public SlideLayout[] getSelectedObjects() {
		SlideLayout[] objs = null;
		if (groupIds == null) {
			objs = new SlideLayout[1];
			objs[0] = getObjectAt(activeIndex2);
		} else {
			// Sorts the stored array in place. An array passed to setSelectedIndexes2 is reordered
			// as well.
			Arrays.sort(groupIds);
			objs = new SlideLayout[groupIds.length];
			for (int i = 0; i < objs.length; i++) {
				objs[i] = getObjectAt(groupIds[i]);
			}
		}
		return objs;
	}

	/** Resolves raw selected child indexes to child object references. */
	public SlideLayout[] getSelectedSubObjects() {
		SlideLayout[] objs = null;
		if (colRefs == null) {
			objs = new SlideLayout[1];
			objs[0] = getSubObjectAt(activeSubIndex);
		} else {
			Arrays.sort(colRefs);
			objs = new SlideLayout[colRefs.length];
			for (int i = 0; i < objs.length; i++) {
				objs[i] = getSubObjectAt(colRefs[i]);
			}
		}
		return objs;
	}

	/** Returns the number of selected objects. */
	public int getSelectionCount2() {
		// With no list, the active index counts as one selection unless it is -1.
		return groupIds != null ? groupIds.length : activeIndex2 != -1 ? 1 : 0;
	}

	/** Returns the number of selected child objects. */
	public int getSubSelectionCount() {
		return colRefs != null ? colRefs.length : activeSubIndex != -1 ? 1 : 0;
	}

	/** Returns object array indexes for the current raw selection. */
	public int[] getSelectedIndexes2() {
		if (groupIds == null) {
			return new int[] { activeIndex2 };
		}
		// Returns the stored array itself, so changes by the caller change the selection.
		return groupIds;
	}

	/** Returns child object array indexes for the current raw selection. */
	public int[] getSelectedSubIndexes() {
		if (colRefs == null) {
			return new int[] { activeSubIndex };
		}
		return colRefs;
	}

	/** Same as getSelectedIndexes2. */
	public int[] getSelectionIndexes() {
		return getSelectedIndexes2();
	}

	/** Updates the multi-object selection index array. */
	public void setSelectedIndexes2(int[] selectedObjects) {
		this.groupIds = selectedObjects;
	}

	/** Updates the multi-child selection index array. */
	public void setSelectedSubIndexes(int[] selectedSubObjects) {
		this.colRefs = selectedSubObjects;
	}

	/** Replaces the current selected object indexes. */
	public void replaceSelectedIndexes(int[] newIndexes) {
		setSelectedIndexes2(newIndexes);
	}

	/** Returns child references stored under one object group. */
	public SlideLayout[] getSubObjects(int index) {
		GridKey group = getGroupById(index);
		int[] subIds = group.getChildIds();
		if (subIds == null || subIds.length == 0) {
			return null;
		}
		SlideLayout[] subObjects = new SlideLayout[subIds.length];
		for (int i = 0; i < subIds.length; i++) {
			subObjects[i] = getSubObjectById(subIds[i]);
		}
		return subObjects;
	}

	/**
	 * Builds the object order with the selected positions moved to the given index;
	 * returns false if they are already there.
	 */
	public boolean removeShapes(int[] selects, int index) {

		// selects holds distinct positions in objectIds. A duplicate or out-of-range entry breaks
		// the src and dest sizes, and an index goes out of bounds.
		if ((selects == null || selects.length == 0) || selects.length >= objectIds.length)
			return false;

		int[] newStub = new int[objectIds.length];
		int[] src = new int[objectIds.length - selects.length];
		int m = 0;
		int[] dest = new int[selects.length];
		int n = 0;
		boolean allAtTail = true;
		int k = index;
		for (int i = 0; i < objectIds.length; i++) {
			// The flag is true for positions not in selects. Those go to src, and the selected
			// ones go to dest in their old order.
			boolean selected = ArrayUtils2.indexOf(selects, i) == -1;
			if (selected) {
				src[m] = objectIds[i];
				m++;
			} else {
				dest[n] = objectIds[i];
				n++;
				if (allAtTail)
					allAtTail = i == k;
				k++;
			}
		}
		if (allAtTail)
			return false;

		if (index < 0)
			index = 0;
		boolean appliedEnd = false;
		// A target past the unselected ids puts the selected ids at the end, so no tail copy
		// follows.
		if (index >= src.length) {
			index = src.length;
			appliedEnd = true;
		}
		System.arraycopy(src, 0, newStub, 0, index);
		System.arraycopy(dest, 0, newStub, index, dest.length);
		if (!appliedEnd)
			System.arraycopy(src, index, newStub, index + dest.length, src.length - index);

		return true;
	}

	/**
	 * Returns the top-level object index for one layout object.
	 * 
	 * @return object index
	 */
	public int indexOfObject(SlideLayout obj) {

		int groupKey = obj.getParentId();
		// 顶层对象的groupKey(parentId)为Integer.MAX_VALUE
		if (groupKey == Integer.MAX_VALUE)
			groupKey = obj.getId();
		return ArrayUtils2.indexOf(objectIds, groupKey);
	}

	/** Returns marker shape at a flat object position. */
	public LayoutShape getMarkerAt(int index) {

		SlideLayout realObj = getSubObjectAt(index);
		// A child that is not a layout shape yields the first layout shape among its siblings, or
		// null.
		if (realObj.isLayoutShape()) {
			return (LayoutShape) realObj;
		}
		return findMarkerIn(realObj.getParentId());
	}

	/** Returns marker shape stored under one object group. */
	public LayoutShape findMarkerIn(int groupKey) {

		SlideLayout[] objs = getSubObjects(groupKey);
		if (objs == null || objs.length <= 0)
			return null;

		for (int i = 0; i < objs.length; i++) {
			if (objs[i].isLayoutShape()) {
				return (LayoutShape) objs[i];
			}
		}

		return null;
	}

	/** Returns the child after the given child key, clamped to the group's children. */
	public SlideLayout getNearestSubObject(int groupKey, int subKey) {
		int[] subIds = getGroupById(groupKey).getChildIds();
		if (subIds != null && subIds.length > 0) {

			// Returns the child after subKey. The last child returns itself, and an unknown key
			// gives the first. With children 7, 8, 9: key 7 gives 8, key 9 gives 9, key 4 gives 7.
			int subIndex = ArrayUtils2.indexOf(subIds, subKey);
			if (subIndex < 0)
				subIndex = 0;
			else if (subIndex < subIds.length - 1) {
				subIndex++;
			} else
				subIndex = subIds.length - 1;

			subKey = subIds[subIndex];
			return getSubObjectById(subKey);
		}
		return null;
	}

	/** Returns an object id by vector index. */
	public int getObjectId(int index) {
		return objectIds[index];
	}

	/** Returns a subobject id by vector index. */
	public int getSubObjectId(int index) {
		return colKeys[index];
	}

	/** Returns the objects that are not background objects. */
	public List getVisibleObjects() {
		List vs = new LinkedList();
		for (int i = 0; i < getObjectCount(); i++) {
			SlideLayout obj = getObjectAt(i);
			if (obj.isBackground())
				continue;
			vs.add(obj);
		}
		return vs;
	}

	/** Returns the objects that are neither background objects nor locked, or null if there are none. */
	public SlideLayout[] getSelectableObjects() {
		Vector vs = new Vector();
		for (int i = 0; i < getObjectCount(); i++) {
			SlideLayout obj = getObjectAt(i);
			if (obj.isBackground())
				continue;
			if (((GridKey) obj).isLocked() == true)
				continue;
			vs.add(obj);
		}
		if (vs.size() > 0) {
			SlideLayout[] sls = new SlideLayout[vs.size()];
			for (int i = 0; i < sls.length; i++) {
				sls[i] = (SlideLayout) vs.get(i);
			}
			return sls;
		}
		// Returns null, not an empty array, when every object is a background or locked.
		return null;
	}

	/** Returns the object id array. */
	public int[] getObjectIds() {
		return objectIds;
	}

	/** Returns the object id array. */
	public int[] getObjectIdsCopy() {
		// Returns the same array as getObjectIds. Changes made through it change this model.
		return objectIds;
	}

	/** Updates the object id array. */
	public void setObjectIds(int[] is) {
		objectIds = is;
	}

	/** Returns the subobject id array. */
	public int[] getSubObjectIds() {
		return colKeys;
	}

	/** Updates the subobject id array. */
	public void setSubObjectIds(int[] is) {
		colKeys = is;
	}

	@Override
	public SlideLayout[] getSubObjectsWithPlaceholders(int j) {

		SlideLayout[] shapes = getSubObjects(j);
		GridKey group = getGroupById(j);

		// A group with no children returns null here, and no placeholders are added.
		if (group.hasStandardPlaceholders() == false || group.isPlaceholdersFilled() == true || shapes == null)
			return shapes;

		ArrayList<SlideLayout> objects = new ArrayList<SlideLayout>();

		// Ids of the rebuilt child list.
		ArrayList<Integer> newKeys = new ArrayList<Integer>();

		int matched = 0;
		int missing = 0;
		// Walks the children and the built-in kind list together. A child whose kind matches the
		// next kind is kept. A kind of 1000 or more is kept without using up a kind. Any other
		// kind gets a new placeholder created for it.
		while (matched < shapes.length || missing < MessageIds.messageCodeList.length) {
			// 现有对象与内置占位符类型一致时直接沿用。
			boolean needOutputExistPH = matched < shapes.length && missing < MessageIds.messageCodeList.length
					&& shapes[matched].getKind() == MessageIds.messageCodeList[missing];
			if (needOutputExistPH) {
				objects.add(shapes[matched]);
				newKeys.add(shapes[matched].getId());
				matched++;
				missing++;
			} else if (matched < shapes.length && shapes[matched].getKind() >= 1000) {
				// kind>=1000 的对象原样保留。
				objects.add(shapes[matched]);
				newKeys.add(shapes[matched].getId());
				matched++;
			} else {
				// Add the missing built-in placeholder to the document.
				int kind = MessageIds.messageCodeList[missing];
				PlaceholderShape sub = new PlaceholderShape(group, kind);
				addShape(sub);
				sub.initDefaults();
				objects.add(sub);
				newKeys.add(sub.getId());
				missing++;
			}
		}
		int index = 0;
		int[] ikeys = new int[newKeys.size()];
		for (int key : newKeys) {
			ikeys[index] = key;
			index++;
		}
		// After this the group counts as filled, so later calls return its children unchanged.
		group.setChildIds(ikeys);
		group.setPlaceholdersFilled(true);
		return objects.toArray(new SlideLayout[objects.size()]);
	}

	/**
	 * Creates layout children for one group.
	 * 
	 * @param obj object layout
	 */
	public void initSubObjects(GridKey obj) {
		// First child is LayoutShape.
		int mLength = MessageIds.messageCodeList.length;
		int[] subs = new int[mLength];
		// Makes one child per built-in kind. Slot 0 is always the layout shape, and its list kind
		// is not used.
		for (int i = 0; i < mLength; i++) {
			SlideLayout sub = null;
			if (i == 0) {
				// First child is layout shape
				sub = new LayoutShape(obj);
				addShape(sub);
				((LayoutShape) sub).initFrom(obj);
			} else {
				sub = new PlaceholderShape(obj, MessageIds.messageCodeList[i]);
				addShape(sub);
				((PlaceholderShape) sub).initDefaults();
			}
			subs[i] = sub.getId();
		}
		obj.setChildIds(subs);
	}

	public void addSubObject(int j, int kind) {
		GridKey layoutGroup = getGroupById(j);
		SlideLayout ch;
		// Kinds 101 and 0 build the layout shape. Every other kind becomes a placeholder.
		if (kind == 101 || kind == 0) {
			ch = new LayoutShape(layoutGroup);
			addShape(ch);
			((LayoutShape) ch).initFrom(layoutGroup);
		} else {
			// 以下为占位符
			ch = new PlaceholderShape(layoutGroup, kind);
			addShape(ch);
			((PlaceholderShape) ch).initDefaults();
		}
		layoutGroup.addChild(ch);
	}

	/**
	 * Returns object by name.
	 * 
	 * @param name object name
	 * @return found object or null
	 */
	public SlideLayout findObjectByName(String name) {
		for (int i = 0; i < objectIds.length; i++) {
			SlideLayout obj = getObjectAt(i);
			if (obj.hasName() && obj.getName().equals(name))
				return obj;
		}
		return null;
	}

	/**
	 * Returns the lock flag.
	 *
	 * @return lock flag
	 */
	public boolean isLocked3() {
		return this.changed;
	}

	/**
	 * Returns the hidden flag.
	 *
	 * @return hidden flag
	 */
	public boolean isHidden() {
		return this.hidden;
	}

	/**
	 * Sets the lock flag.
	 *
	 * @param flag lock flag
	 */
	public void setLocked3(boolean flag) {
		this.changed = flag;
	}

	/**
	 * Sets the hidden flag.
	 *
	 * @param flag hidden flag
	 */
	public void setHidden(boolean flag) {
		this.hidden = flag;
	}

	/** Returns the displayed object ids, or the primary id alone. */
	public int[] getDisplayIds() {
		if (displayIds == null)
			return new int[] { lastHitIndex };
		return displayIds;
	}

	/** Returns the displayed child ids, or the primary child id alone. */
	public int[] getDisplaySubIds() {
		if (displaySubIds == null) {
			return new int[] { focusIndex };
		} else
			return displaySubIds;
	}

	/** Updates the displayed object id list. */
	public void setDisplayIds(int[] is) {
		this.displayIds = is;
	}

	public void setDisplaySubIds(int[] is) {
		this.displaySubIds = is;
	}

	/** Returns the primary selected object id. */
	public int getPrimaryId() {
		return lastHitIndex;
	}

	/** Returns the primary selected child id. */
	public int getPrimarySubId() {
		return focusIndex;
	}

	// ── Outline selection ──

	/**
	 * Stores the selected object id.
	 */
	public void setPrimaryId(int i) {
		this.lastHitIndex = i;
		displayIds = null;
	}

	/**
	 * Stores the selected child id.
	 */
	public void setPrimarySubId(int i) {
		this.focusIndex = i;
		// A new primary child drops both display lists. setPrimaryId drops only the object list.
		displayIds = null;
		displaySubIds = null;
	}

	/**
	 * Returns the object or child at the given outline position.
	 *
	 * @param selectIndex outline position
	 * @return object or child object, null if not found
	 */
	public SlideLayout getObjectAtPosition(int selectIndex) {
		if (context.getOutlinePanel() == null) {
			// Without an outline panel, every position maps to the first group.
			return getGroupById(objectIds[0]);
		}
		int[] offsets = computeOffsets();
		int floorIndex = ArrayUtils2.floorIndex(selectIndex, offsets);
		// A position equal to a group's start is the group itself. Otherwise it is the child at
		// position minus offset minus 1.
		if (offsets[floorIndex] == selectIndex) {
			return getObjectAt(floorIndex);
		} else if (offsets[floorIndex] < selectIndex) {
			return getSubObjectById(getObjectAt(floorIndex).getChildIds()[selectIndex - offsets[floorIndex] - 1]);
		}
		return null;
	}
	
	/**
	 * Returns the outline position of an object or child.
	 *
	 * @param obj object or child object
	 * @return outline position
	 */
	public int getPositionOf(SlideLayout obj) {
		if (context.getOutlinePanel() == null) {
			return 0;
		}

		return indexOf(obj);
	}

	/**
	 * Returns the current selection as a list.
	 *
	 * @return list of selected objects or child objects
	 */
	public ArrayList collectSelection() {
		SlideLayout[] shapes = null;
		// Each branch calls collectSelectionArray only when there is no outline panel. That method
		// calls back here only when there is one, so the two never loop.
		if (context.getOutlinePanel() == null) {
			shapes = collectSelectionArray();
		} else if (focusIndex == -1) {
			int[] objectIds = getDisplayIds();
			int length = objectIds.length;
			shapes = new SlideLayout[length];
			for (int i = 0; i < length; i++) {
				shapes[i] = getGroupById(objectIds[i]);
			}
		} else {
			int[] subObjectIds = getDisplaySubIds();
			int length = subObjectIds.length;
			shapes = new SlideLayout[length];
			for (int i = 0; i < length; i++) {
				shapes[i] = getSubObjectById(subObjectIds[i]);
			}
		}
		ArrayList<SlideLayout> selectedList = new ArrayList<SlideLayout>();
		for (SlideLayout shape : shapes) {
			selectedList.add(shape);
		}
		return selectedList;

	}

	/**
	 * Returns current selected objects or children based on the outline mode.
	 *
	 * @return array of selected objects or child objects, or null if empty
	 */
	public SlideLayout[] collectSelectionArray() {
		if (context.getOutlinePanel() == null) {

			SlideLayout[] subObjs = getSelectedSubObjects();
			if (subObjs == null) {
				subObjs = getSelectedObjects();
			}
			return subObjs;
		}

		ArrayList selectedList = collectSelection();
		if (selectedList != null && selectedList.size() > 0) {
			return (SlideLayout[]) selectedList.toArray(new SlideLayout[selectedList.size()]);
		}
		return null;
	}

	/**
	 * Returns the displayed objects.
	 *
	 * @return display objects
	 */
	public SlideLayout[] getDisplayObjects() {
		if (context.getOutlinePanel() == null) {
			return getSelectedObjects();
		}
		int[] objectIds = getDisplayIds();
		int length = objectIds.length;
		SlideLayout shapes[] = new SlideLayout[length];
		for (int i = 0; i < length; i++) {
			shapes[i] = getGroupById(objectIds[i]);
		}
		return shapes;
	}

	/**
	 * Returns objects filtered by whether they are background objects.
	 *
	 * @param hasBck include background objects or not
	 * @return filtered objects
	 */
	public List getObjectsByFlag(boolean hasBck) {
		SlideLayout[] objs = getDisplayObjects();
		List vs = new LinkedList();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i].isBackground() == hasBck) {
				vs.add(objs[i]);
			}
		}
		return vs;
	}

	/**
	 * Returns the display subobject list.
	 *
	 * @return display subobjects
	 */
	public SlideLayout[] getDisplaySubObjects() {

		if (context.getOutlinePanel() == null) {
			return getSelectedSubObjects();
		}

		int[] subObjectIds = getDisplaySubIds();
		int length = subObjectIds.length;
		SlideLayout shapes[] = new SlideLayout[length];
		for (int i = 0; i < length; i++) {
			shapes[i] = getSubObjectById(subObjectIds[i]);
		}
		return shapes;
	}

	/**
	 * Returns the active object, selected object or the object at active position based on final selection state.
	 *
	 * @return active object or null
	 */
	public SlideLayout getActiveObjectOrSelected() {
		if (context == null || context.getOutlinePanel() == null)
			return getSelectedObject3();
		// No object id selected yet.
		if (context.getOutlinePanel() != null && lastHitIndex == -1)
			return getSelectedObject3();

		int activePos = getActivePosition();
		return getObjectAtPosition(activePos);
	}

	/**
	 * Returns the current active position in the outline.
	 *
	 * @return active position
	 */
	public int getActivePosition() {
		// Without an outline panel and with no child focus, the position is 0.
		if (context.getOutlinePanel() != null || focusIndex != -1) {
			int[] offsets = computeOffsets();
			if (focusIndex == -1) {
				if (lastHitIndex == -1) {
					// Side effect: with nothing chosen, the first object becomes the primary
					// selection.
					lastHitIndex = objectIds[0];
				}
				return offsets[indexOfGroupId(lastHitIndex)];
			} else {
				GridKey group = getGroupById(lastHitIndex);
				// Same layout as computeOffsets: group start plus the child's place plus one.
				return offsets[indexOfGroupId(lastHitIndex)] + group.indexOfChildId(focusIndex) + 1;
			}
		}

		return 0;
	}

	/**
	 * Returns the total number of objects and subobjects for the general structure.
	 *
	 * @return total count
	 */
	public int getTotalObjectCount() {
		return getObjectCount() + getSubObjectCount();
	}

	/**
	 * Creates a custom shape and returns it.
	 *
	 * @param objIndex object group id
	 * @param insertIndex insertion position for the shape
	 * @param subIndex child insertion position in the group
	 * @return created custom shape
	 */
	public SlideLayout createCustomShape(int objIndex, int insertIndex, int subIndex) {
		GridKey group = getGroupById(objIndex);
		SlideLayout shape = new PlaceholderShape(group, 106);
		insertShape(shape, insertIndex);
		((PlaceholderShape) shape).initDefaults();
		shape.setTemplateId(group.getTemplateId());
		shape.setName("\u81ea\u5b9a\u4e49\u7248\u5f0f");
		Big5FontNameComparator.registerShape(this, objIndex, shape.getKind(), shape);
		group.insertChildId(shape.getId(), subIndex);
		// Fill, line colour and line width are copied onto the shape only when the group has none
		// of its own.
		if (group.getSolidObject(6) == null) {
			ISolidObject fill = shape.getSolidObject(6);
			if (fill != null) {
				shape.putSolidObject(fill);
			}
		}
		if (group.getSolidObject(8) == null) {
			ISolidObject lineColor = shape.getSolidObject(8);
			if (lineColor != null) {
				shape.putSolidObject(lineColor);
			}
		}
		if (group.getSolidObject(7) == null) {
			ISolidObject lineWidth = shape.getSolidObject(7);
			if (lineWidth != null) {
				shape.putSolidObject(lineWidth);
			}
		}
		return shape;
	}

	/**
	 * Selects the object or child at the given outline position.
	 *
	 * @param selectIndex outline position
	 * @param refreshCache whether display caches should be invalidated
	 */
	public void selectAt(int selectIndex, boolean refreshCache) {
		if (context.getOutlinePanel() == null || selectIndex < 0) {
			return;
		}
		if (selectIndex >= getTotalObjectCount()) {
			// Positions past the end select the last position; negative ones are ignored above.
			selectIndex = getTotalObjectCount() - 1;
		}
		int[] offsets = computeOffsets();
		int floorIndex = ArrayUtils2.floorIndex(selectIndex, offsets);
		if (offsets[floorIndex] == selectIndex) {
			// lastHitIndex and focusIndex hold ids from objectIds and the child lists, not
			// positions.
			lastHitIndex = objectIds[floorIndex];
			focusIndex = -1;
		} else {
			// Position offset+1 is the group's first child, so one is subtracted after the offset.
			focusIndex = getGroupById(objectIds[floorIndex]).getChildIds()[selectIndex
					- offsets[floorIndex] - 1];
			lastHitIndex = objectIds[floorIndex];
		}
		// With false, an existing display multi-selection is kept next to the new primary.
		if (refreshCache) {
			displayIds = null;
			displaySubIds = null;
		}
	}

	/**
	 * Sets the selected object and subobject ids and clears display caches.
	 *
	 * @param kdIndex object group id
	 * @param subIndex child id
	 */
	public void setActive(int kdIndex, int subIndex) {
		this.lastHitIndex = kdIndex;
		this.focusIndex = subIndex;
		displayIds = null;
		displaySubIds = null;
	}

	/**
	 * Computes the start position of each group in the general structure.
	 *
	 * @return group start positions
	 */
	public int[] computeOffsets() {
		// Outline positions put each group first, then its children. Children of 2, 0 and 3 give
		// offsets 0, 3, 4 and a total of 8 positions. subCount is reset each pass so a group with
		// null child ids counts as 0 children.
		int len = objectIds.length;
		int[] offsets = new int[len];
		int start = 0;
		int subCount = 0;
		for (int i = 0; i < len; i++) {
			offsets[i] = start;
			GridKey gp = getGroupById(objectIds[i]);
			if (gp.getChildIds() != null) {
				subCount = gp.getChildIds().length;
			}

			start += subCount + 1;
			subCount = 0;
		}
		return offsets;
	}

	/** Returns the outline positions of the displayed selection. */
	public int[] getSubOffsets() {
		int[] offsets = computeOffsets();
		SlideLayout obj;
		int[] objectIds = getDisplayIds();
		int[] subObjectIds = getDisplaySubIds();
		if (focusIndex == -1) {
			int length = objectIds.length;
			int[] selects = new int[length];
			for (int i = 0; i < length; i++) {
				selects[i] = offsets[indexOfGroupId(objectIds[i])];
			}
			return selects;
		} else {
			int length = subObjectIds.length;
			obj = null;
			GridKey group = null;
			int[] selects = new int[length];
			for (int i = 0; i < length; i++) {
				obj = getSubObjectById(subObjectIds[i]);
				group = obj.getParent();
				selects[i] = offsets[indexOfGroup(group)] + group.indexOfChildId(subObjectIds[i]) + 1;
			}
			return selects;
		}
	}

	/**
	 * Encodes an outline position as objectId<<16 | childId, with flag 0x20000000 for an object. `-1` means no match.
	 */
	public int encodePosition(int absIndex) {
		if (absIndex >= getTotalObjectCount()) {
			absIndex = getTotalObjectCount() - 1;
		}
		int[] offsets = computeOffsets();
		int floorIndex = ArrayUtils2.floorIndex(absIndex, offsets);
		if (offsets[floorIndex] == absIndex) {
			// Object ids go in bits 16 and up and child ids in the low 16 bits. Object id 3 gives
			// 0x20030000, and its child id 5 gives 0x00030005. Child ids must stay below 65536 and
			// object ids below 0x2000, or they overlap each other or the object flag.
			return 0x20000000 | (objectIds[floorIndex] << 16);
		} else if (offsets[floorIndex] < absIndex) {
			int[] subObjectIds = getObjectAt(floorIndex).getChildIds();
			return (objectIds[floorIndex] << 16) | subObjectIds[absIndex - offsets[floorIndex] - 1];
		}
		return -1;
	}

	/**
	 * Computes the absolute position of an object or subobject.
	 */
	public int getOffsetOf(SlideLayout obj) {
		int[] offsets = computeOffsets();
		if (obj.isGroup()) {
			return offsets[indexOfGroup((GridKey) obj)];
		} else {
			GridKey group = obj.getParent();
			int index = indexOfGroup(group);
			int subIdx = group.indexOfChild(obj);
			return offsets[index] + subIdx + 1;
		}
	}
	
	public SlideLayout getPrimaryTarget() {
		if (focusIndex == -1) {
			return getGroupById(getPrimaryId());
		} else {
			return getSubObjectById(getPrimarySubId());
		}
	}

	/**
	 * Invalidates selection display caches.
	 */
	public void clearCache(int[] elementIndices) {
		displayIds = null;
		displaySubIds = null;
	}

	/**
	 * Checks whether the selected index belongs to an object.
	 *
	 * @param selectIndex selected index
	 * @return true for an object index, otherwise false
	 */
	public boolean isIndexSelected(int selectIndex) {
		if (selectIndex >= getTotalObjectCount()) {
			selectIndex = getTotalObjectCount() - 1;
		}
		int[] offsets = computeOffsets();
		int floorIndex = ArrayUtils2.floorIndex(selectIndex, offsets);
		// True only when the position is a group's start, not one of its children.
		if (offsets[floorIndex] == selectIndex) {
			return true;
		} else {
			return false;
		}
	}

	public int getPrimaryKey() {
		if (focusIndex == -1) {
			// Uses the same packing as encodePosition, built from the stored primary ids instead
			// of a position.
			return 0x20000000 | (lastHitIndex << 16);
		} else {
			return (lastHitIndex << 16) | focusIndex;
		}
	}

	/**
	 * Updates the horizontal canvas size.
	 *
	 * @param a4Width horizontal size
	 */
	public void setWidth(int a4Width) {
		shortEdge = a4Width;
	}

	/**
	 * Updates the vertical canvas size and resets both sizes to the defaults when one is out of range.
	 *
	 * @param a4Height vertical size
	 */
	public void setHeight(int a4Height) {
		longEdge = a4Height;
		// Both edges are checked here but not in setWidth, so call setWidth first for the new
		// width to be checked too. If either edge falls outside 78740..4031433, both go back to
		// 540000 by 720000, so a bad height also discards a good width.
		if (shortEdge < 78740 || longEdge < 78740 || shortEdge > 4031433 || longEdge > 4031433) {
			shortEdge = 540000;
			longEdge = 720000;
		}
	}
}
