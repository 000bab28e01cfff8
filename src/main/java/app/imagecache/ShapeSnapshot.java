/*
 * Records a shape's data pointer, textAttLib value, size, rotation and flags from an ISolidObject,
 * together with the index given at construction. When the shape's data is a TextContent, capture
 * also keeps its content, that content's document and its page, and marks the snapshot attached.
 * release drops the two object references while keeping the numbers.
 */
package app.imagecache;

import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.attrs.RowSpanElement;
import app.editor.input.TextContent;

public class ShapeSnapshot {
	private int textAttLib;
	private float width;
	private float height;
	private int dataPointer;
	private int index;
	private int page;
	private boolean attached;
	private float rotateAngle;
	private RowSpanElement content;
	private DoorData document;
	private boolean defaultSize; // 是否默认大小
	private boolean editing;
	
	public ShapeSnapshot(int index) {
		this.index = index;
	}
	
	/**
	 * Returns this so construction and capture chain; for non-TextContent data the content,
	 * document, page and attached fields keep whatever values they had, which on a fresh snapshot
	 * are null, 0 and false.
	 */
	public ShapeSnapshot capture(ISolidObject so) {
		this.dataPointer = so.getDataPointer();
		this.textAttLib = so.getTextAttLib();
		this.width = so.getWidth();
		this.height = so.getHeight();
		this.rotateAngle = so.getRotateAngle();
		SolidContentInterface data = so.getDataByPointer();
		this.defaultSize = so.isDefaultSize();
		this.editing = so.isEditing();
		if (data != null && data instanceof TextContent) {
			this.content = ((TextContent) data).getContent();
			this.document = ((TextContent) data).getContent().getDocument();
			this.page = ((TextContent) data).getPage();
			this.attached = true;
		}
		return this;
	}

	public int getIndex() {
		return index;
	}
	
	public float getRotateAngle() {
		return rotateAngle;
	}

	public int getDataPointer() {
		return dataPointer;
	}

	public int getTextAttLib() {
		return textAttLib;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public RowSpanElement getContent() {
		return content;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public DoorData getDocument() {
		return document;
	}

	public boolean isAttached() {
		return attached;
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}
	
	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	/**
	 * Only content and document are cleared; isAttached still reports the captured state.
	 */
	public void release() {
		this.content = null;
		this.document = null;
	}

	public boolean isDefaultSize() {
		return defaultSize;
	}
}
