/*
 * Holds one comment attached to a document: title, text, creation time, offset, serial, reply link
 * and label fields are serialized, while hover, selection, highlight, label and document
 * references are transient and must be set again after reading. The serial ties the object to slot
 * 151 of its DoorData, so assignSerial and apply need setDocument called first. paintShape draws a
 * caller-supplied path at the comment's offset in colors chosen from its selection, highlight and
 * hover state.
 */
package app.shape;

import game.commonkit.ColorUtil;
import emo.doors.Anchored;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;

import app.assistant.ItemAssistant;
import app.dalsavia.AppState;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Comment2 extends DoorObject implements Anchored, Disposable, JustSaver, Serializable {
	/**
	 * Position of this comment in the document's slot 151; set by assignSerial and used by apply
	 * to clear that slot.
	 */
	private int serial;
	/**
	 * Zero-based number used by buildLabel, which shows it as index + 1.
	 */
	private int index;
	private float offsetX;
	private float offsetY;
	private long createdTime;
	private String title;
	private String text;
	/**
	 * Serial of the comment this one replies to; -1, the default, means top-level. getParentId,
	 * getParentIndex and setParentId all read or write this same field.
	 */
	private int linkIndex = -1;
	private int state = 0;
	private int order;
	private String labelPrefix;
	private int sheetId;
	private int nameIndex;

	/*
	 * Transient fields
	 */
	private transient int hoverCount = 0;
	private transient DoorData document;
	private transient boolean selected;
	private transient boolean highlighted;
	/**
	 * Cached output of buildLabel; being transient, it is null after deserialization and rebuilt
	 * on the next getLabel.
	 */
	private transient String label;
	private transient boolean expanded = false;
	private transient boolean hasChildren;

	public Comment2() {
	}

	public Comment2(String title, String text) {
		this.title = title;
		this.text = text;
	}

	public int getSerial() {
		return serial;
	}

	public int getSerialValue() {
		return serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	public void setDocument(DoorData doc) {
		document = doc;
	}

	public DoorData getDocument() {
		return document;
	}

	public void setOffset(float dx, float dy) {
		this.offsetX = dx;
		this.offsetY = dy;
	}
	
	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * Both default sizes pass their base pixel values through the DPI adjustment, so they grow
	 * with screen scaling.
	 */
	public int getDefaultWidth() {
		return UIConstants.DPIAdjust(23);
	}

	public int getDefaultHeight() {
		return UIConstants.DPIAdjust(21);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long time) {
		createdTime = time;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}

	public int getLinkIndex() {
		return linkIndex;
	}

	public void setLinkIndex(int linkIndex) {
		this.linkIndex = linkIndex;
	}

	/**
	 * The serial of the comment this one replies to, -1 for a top-level comment: the link index
	 * that the slide reader sets from a reply's parent comment.
	 */
	public int getParentId() {
		return linkIndex;
	}

	public int getParentIndex() {
		return linkIndex;
	}

	public void setParentId(int parentId) {
		this.linkIndex = parentId;
	}

	/** Id of the sheet (slide) the comment is placed on. */
	public int getSheetId() {
		return sheetId;
	}

	public void setSheetId(int sheetId) {
		this.sheetId = sheetId;
	}

	/** Number of the comment among the comments of its author's name. */
	public int getNameIndex() {
		return nameIndex;
	}

	public void setNameIndex(int nameIndex) {
		this.nameIndex = nameIndex;
	}

	/** Whether replies follow this top-level comment in its sheet's group. */
	public boolean hasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public void clearChildren() {
		hasChildren = false;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	public int getOrder3() {
		return order;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	/**
	 * Text longer than six characters is cut to its first five plus "...", e.g. "abcdefg" gives
	 * "abcde..."; a six-character text is returned whole, and null stays null.
	 */
	public String getShortText() {
		if(text != null && text.length() > 6) {
			return text.substring(0, 5) + "...";
		}
		return text;
	}
	
	public boolean hasText() {
		return (text != null && text.length() > 0);
	}

	/**
	 * Reads the next serial from document flag 151 and stores this object at that slot; document
	 * must be set, otherwise a NullPointerException follows.
	 */
	public void assignSerial() {
		serial = document.getFlags(151);
		document.setAt(151, serial, this);
	}

	public void resetHoverCount() {
		hoverCount = 0;
	}

	public void adjustHoverCount(boolean increase) {
		hoverCount += increase ? 1 : -1;
	}
	
	public boolean isHoverActive() {
		return hoverCount != 0;
	}

	public int getHoverCount() {
		return hoverCount;
	}
	
	public void setLabelPrefix(String prefix) {
		labelPrefix = prefix;
	}
	
	public String getLabelPrefix() {
		return labelPrefix;
	}
	
	/**
	 * The label is built once and cached, so changing index or labelPrefix later has no effect
	 * until buildLabel is called again.
	 */
	public String getLabel() {
		if(label == null) {
			buildLabel();
		}
		return label;
	}
	
	public void buildLabel() {
		// StringBuilder appends a null prefix as "null"; with prefix "C" and index 0 the label is
		// "C1".
		label = new StringBuilder().append(labelPrefix).append(index + 1).toString();
	}

	public void paintShape(Graphics g, double scaleX, double scaleY, Point2D offset, boolean antialias,
			GeneralPath shape) {
		Graphics2D g2 = (Graphics2D) g;
		double x = 0, y = 0;
		if(offset != null) {
			x = offset.getX();
			y = offset.getY();
		}
		// Offset is in model units and scaled before being added to the caller's origin, e.g.
		// origin (10, 20), offsetX 4 and scaleX 2 give x = 18.
		x += getOffsetX() * scaleX;
		y += getOffsetY() * scaleY;
		Object oldAntiAlias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Color oldColor = g2.getColor();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.translate(x, y);
		Color fillColor;
		// Fill priority is selected, then highlighted, then white.
		if(selected) {
			fillColor = RUIConstants.PG_COMMENT_SELECT_COLOR;
		} else if(highlighted) {
			fillColor = RUIConstants.PG_COMMENT_ROLLOVER_COLOR;
		} else {
			fillColor = ColorUtil.getColor(255, 255, 255);
		}
		Color strokeColor = RUIConstants.PG_COMMENT_BORDER_COLOR;
		// While hover is active a copy of the shape is drawn first, shifted right and up by the
		// handle radius, so the normal copy painted next lies over it; the translation is undone
		// before that.
		if(hoverCount != 0) {
			g2.translate(ItemAssistant.handleRadius, -ItemAssistant.handleRadius);
			g2.setColor(fillColor);
			g2.fill(shape);
			g2.setColor(strokeColor);
			g2.draw(shape);
			g2.translate(-ItemAssistant.handleRadius, ItemAssistant.handleRadius);
		}
		g2.setColor(fillColor);
		g2.fill(shape);
		g2.setColor(strokeColor);
		g2.draw(shape);
		// Undoing the translation and restoring color and antialiasing leave the shared Graphics
		// as the caller passed it.
		g2.translate(-x, -y);
		g2.setColor(oldColor);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAlias);
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(title);
		buffer.append('\t');
		// A null title is appended as "null"; the date line uses only the day, and the text
		// follows on its own line when present.
		buffer.append(formatCreatedTime("yyyy/MM/dd"));
		buffer.append('\n');
		if (text != null) {
			buffer.append(text);
		}
		return buffer.toString();
	}

	public String formatCreatedTime(String pattern) {
		// Calendar.getInstance uses the default time zone, so the same createdTime can format to a
		// different day on another machine; 0 formats as the epoch date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(createdTime);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	@Override
	public int getDoorsObjectType() {
		return 6815744;
	}

	@Override
	public int getInternalType() {
		return 6815744;
	}

	@Override
	public void justSave(AppState is, DoorData data, int mainType, int subType, boolean write, int version) {
	}

	@Override
	public void dispose() {
	}

	public Object clone() {
		return super.clone();
	}
	
	@Override
	public void apply(DoorData dd, int mainType, int subType) {
		// The parent is always applied with main type 151, the slot assignSerial uses, while the
		// slot cleared afterwards is the one named by mainType.
		super.apply(dd, 151, subType);
		document.setAt(mainType, serial, null);
	}
}
