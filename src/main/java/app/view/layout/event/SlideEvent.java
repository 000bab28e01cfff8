package app.view.layout.event;

import app.view.layout.ApplyScope;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An event of a presentation document: its type code (a slide added, removed, moved, the current
 * page changed, a layout applied and so on) with what the change touched: the slides, layouts or
 * shapes, their indexes and ids, the scope it applies to, and the index before and after.
 */
public class SlideEvent {

    private final Object source;
    private final int type;
    private Object object;
    private List items;
    private int[] indexes;
    private int[] ids;
    private ApplyScope scope = ApplyScope.Select;
    private int index = -1;
    private int toIndex = -1;
    private int value = -1;
    private int activePosition = -1;

    public SlideEvent(Object source, int type) {
        this.source = source;
        this.type = type;
    }

    public SlideEvent(Object source, int type, Object object) {
        this(source, type);
        this.object = object;
        if (object != null) {
            setItems(object);
        }
    }

    public Object getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public int getEventId() {
        return type;
    }

    /** The single object the event was made with, if any. */
    public Object getObject() {
        return object;
    }

    /** The slides, layouts or shapes that the change touched, or null. */
    public List getItems() {
        return items;
    }

    public void setItems(Object list) {
        if (list == null) {
            items = null;
        } else if (list instanceof List) {
            items = (List) list;
        } else if (list instanceof Object[]) {
            items = new ArrayList(Arrays.asList((Object[]) list));
        } else {
            items = new ArrayList();
            items.add(list);
        }
    }

    public void setItems(Object[] list) {
        setItems((Object) list);
    }

    public void setList(Object[] list) {
        setItems((Object) list);
    }

    public void setList(List list) {
        setItems((Object) list);
    }

    public void setLayouts(Object[] layouts) {
        setItems((Object) layouts);
    }

    public void setLayouts(List layouts) {
        setItems((Object) layouts);
    }

    public void setSources(Object[] sources) {
        setItems((Object) sources);
    }

    public void setSlides(List slides) {
        setItems((Object) slides);
    }

    public void setTargets(Object[] targets) {
        setItems((Object) targets);
    }

    public void setShapes(Object[] shapes) {
        setItems((Object) shapes);
    }

    public void setObjects(Object[] objects) {
        setItems((Object) objects);
    }

    /** Index lists are kept as the event's indexes. */
    public void setObjects(int[] indexes) {
        this.indexes = indexes;
    }

    public void setPayload(List payload) {
        setItems((Object) payload);
    }

    public int[] getIndexes() {
        return indexes;
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public void setSlideIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public void setSelectedIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public int[] getIds() {
        return ids;
    }

    public void setIds(int[] ids) {
        this.ids = ids;
    }

    public void setShapeIds(int[] ids) {
        this.ids = ids;
    }

    public ApplyScope getScope() {
        return scope;
    }

    public void setApplyScope(ApplyScope scope) {
        this.scope = scope;
    }

    public void setScope(ApplyScope scope) {
        this.scope = scope;
    }

    /** The index the change is about (the slide, item or comment), -1 when none. */
    public int getIndex() {
        return index;
    }

    public int getSlideIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setItemIndex(int index) {
        this.index = index;
    }

    /** The row (of a table on the slide) the change ends at. */
    public void setRow(int row) {
        this.index = row;
    }

    public void setTarget(int index) {
        this.index = index;
    }

    public void setFromIndex(int index) {
        this.index = index;
    }

    public int getToIndex() {
        return toIndex;
    }

    public void setToIndex(int toIndex) {
        this.toIndex = toIndex;
    }

    /** The value before the change: the previous page or item index, -1 when none. */
    public int getValue() {
        return value;
    }

    public void setPreviousPage(int page) {
        this.value = page;
    }

    public void setPreviousItemIndex(int index) {
        this.value = index;
    }

    public int getActivePosition() {
        return activePosition;
    }

    public void setActivePosition(int position) {
        this.activePosition = position;
    }

    public void setPosition(int position) {
        this.activePosition = position;
    }

    public int getCode() {
        return type;
    }

    public void setCurrentIndex(int index) {
        this.index = index;
    }

    public void setNewIndex(int index) {
        this.index = index;
    }

    public void setPreviousIndex(int index) {
        this.value = index;
    }

    public void setOldIndex(int index) {
        this.value = index;
    }

    public int[] getIndices() {
        return indexes;
    }

    /** The slides, layouts or shapes that the change touched, as an array, or null. */
    public Object[] getObjects() {
        return items == null ? null : items.toArray();
    }

    public List getChangedObjects() {
        return items;
    }
}
