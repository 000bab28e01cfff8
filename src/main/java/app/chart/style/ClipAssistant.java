package app.chart.style;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * What a slide clip holds besides its data: the kind of copy (1 objects of a slide, 2 whole slides,
 * 3 outline text, 4 and 6 layouts, 5 slides drawn to pictures), the slide it came from, where the
 * shared records (palette, background, row heights) went in the clip's binder, and one
 * {@link AssistantItem} per copied slide or object.
 */
public class ClipAssistant {

	private int type;
	private String title;
	private int index;
	private String slideId;
	private int sourceId;
	private int paletteIndex = -1;
	private int paletteSheet = -1;
	private int backgroundIndex = -1;
	private int heightsIndex = -1;
	private int rowListIndex = -1;
	private boolean outlineCopy;
	private boolean slideCopy;
	private boolean wholeText = true;
	private Vector references;
	private Hashtable relations;
	private final List<AssistantItem> items;

	public ClipAssistant() {
		this(4);
	}

	/** @param capacity the number of items expected */
	public ClipAssistant(int capacity) {
		items = new ArrayList<>(Math.max(capacity, 0));
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The kind of copy, as the paste menus ask for it. */
	public int getContentType() {
		return type;
	}

	public int getObjectType() {
		return type;
	}

	public int getKind() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The index of the source slide. */
	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setSlideId(String id) {
		this.slideId = id;
	}

	public String getSlideId() {
		return slideId;
	}

	public void setSourceId(int id) {
		this.sourceId = id;
	}

	/** The id of the source slide. */
	public int getSourceID() {
		return sourceId;
	}

	/** The index of the copied colour palette in the binder, and the sheet of the binder. */
	public void setPalette(int index, int sheetId) {
		this.paletteIndex = index;
		this.paletteSheet = sheetId;
	}

	public int getPaletteIndex() {
		return paletteIndex;
	}

	public int getPaletteSheet() {
		return paletteSheet;
	}

	public void setBackgroundIndex(int index) {
		this.backgroundIndex = index;
	}

	public int getBackgroundIndex() {
		return backgroundIndex;
	}

	public void setHeightsIndex(int index) {
		this.heightsIndex = index;
	}

	public int getHeightsIndex() {
		return heightsIndex;
	}

	public void setRowList(int index) {
		this.rowListIndex = index;
	}

	public int getRowList() {
		return rowListIndex;
	}

	public void setOutlineCopy(boolean outline) {
		this.outlineCopy = outline;
	}

	public boolean isOutlineCopy() {
		return outlineCopy;
	}

	public void setSlideCopy(boolean slide) {
		this.slideCopy = slide;
	}

	public boolean isSlideCopy() {
		return slideCopy;
	}

	/** Whether the copied text runs to the end of its story. */
	public void setFlagTAll(boolean all) {
		this.wholeText = all;
	}

	public boolean isFlagTAll() {
		return wholeText;
	}

	/** The animation effects of the copied objects and the objects they refer to. */
	public void setReferences(Vector references, Hashtable relations) {
		this.references = references;
		this.relations = relations;
	}

	public Vector getReferences() {
		return references;
	}

	public Hashtable getRelations() {
		return relations;
	}

	/** Makes room for count items. */
	public void setItemCount(int count) {
		if (items instanceof ArrayList) {
			((ArrayList<AssistantItem>)items).ensureCapacity(count);
		}
	}

	public void addItem(AssistantItem item) {
		items.add(item);
	}

	public int getCount() {
		return items.size();
	}

	public AssistantItem getItem(int index) {
		return items.get(index);
	}
}
