package app.chart.style;

import app.dispatch.Handler2;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One copied slide or object in a slide clip: what it was (its id, slide, placeholder kind), where
 * its records went in the clip's binder (the seven root indexes, the property record ids, the data
 * indexes by kind), its text nodes, the picture it was drawn to, and the items of its children.
 */
public class AssistantItem {

	private int id;
	private int slideId;
	private int placeHolderType;
	private boolean linked;
	private String imageName;
	private String imageData;
	private int[] roots;
	private int[] propertyIds;
	private Handler2 node;
	private Handler2 titleNode;
	private Handler2[] nodes = new Handler2[0];
	private int nodeCount;
	private final Map<Integer, Integer> dataIndexes = new HashMap<>();
	private AssistantItem nestedItem;
	private final List<AssistantItem> children = new ArrayList<>();
	private ClipItem clipItem;

	public AssistantItem() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSlideId(int slideId) {
		this.slideId = slideId;
	}

	public int getSlideId() {
		return slideId;
	}

	public void setPlaceHolderType(int type) {
		this.placeHolderType = type;
	}

	public int getPlaceHolderType() {
		return placeHolderType;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public boolean isLinked() {
		return linked;
	}

	/** The file the copied slide was drawn to. */
	public void setImageName(String name) {
		this.imageName = name;
	}

	public String getImageName() {
		return imageName;
	}

	/** The copied object drawn to a PNG, Base64-encoded. */
	public void setImageData(String data) {
		this.imageData = data;
	}

	public String getImageData() {
		return imageData;
	}

	/** The seven indexes of the item's records in the clip's binder. */
	public void setRoots(int[] roots) {
		this.roots = roots;
	}

	public int[] getRoots() {
		return roots;
	}

	public void setPropertyIds(int[] ids) {
		this.propertyIds = ids;
	}

	public int[] getPropertyIds() {
		return propertyIds;
	}

	/** The index in the binder of the shared data of the given kind. */
	public void setDataIndex(int kind, int index) {
		dataIndexes.put(kind, index);
	}

	public int getDataIndex(int kind) {
		Integer i = dataIndexes.get(kind);
		return i == null ? -1 : i;
	}

	/** The text of the item. */
	public void setNode(Handler2 node) {
		this.node = node;
	}

	public Handler2 getNode() {
		return node;
	}

	public void setTitleNode(Handler2 node) {
		this.titleNode = node;
	}

	public Handler2 getTitleNode() {
		return titleNode;
	}

	/** Makes room for count text nodes of the slide's records. */
	public void initNodes(int count) {
		nodes = new Handler2[count];
		nodeCount = 0;
	}

	public void setNodeAt(Handler2 node, int index) {
		nodes[index] = node;
	}

	public void setNodeCount(int count) {
		this.nodeCount = count;
	}

	public int getNodeCount() {
		return nodeCount;
	}

	public Handler2 getNodeAt(int index) {
		return nodes[index];
	}

	public void setNestedItem(AssistantItem item) {
		this.nestedItem = item;
	}

	public AssistantItem getNestedItem() {
		return nestedItem;
	}

	/** Makes room for count children; {@link #addChild} adds them. */
	public void setChildCount(int count) {
		children.clear();
		if (children instanceof ArrayList) {
			((ArrayList<AssistantItem>)children).ensureCapacity(count);
		}
	}

	public void addChild(AssistantItem child) {
		children.add(child);
	}

	public AssistantItem[] getChildren() {
		return children.toArray(new AssistantItem[0]);
	}

	/** The clip the item's object was copied into. */
	public void setClipItem(ClipItem item) {
		this.clipItem = item;
	}

	public ClipItem getClipItem() {
		return clipItem;
	}

	public ClipItem toClipItem() {
		return clipItem;
	}
}
