/*
 * Builds a list of solid objects, or their text content, read from a sheet holding exactly one
 * entry for data type 49, 65 or both, filtered by a layer code. It then walks that list with a
 * movable index as a two-way cursor. The list is filled once in the constructor, so later changes
 * to the sheet are not seen. nextElement and previous move the index, while current and get read
 * without moving it.
 */
package app.doc.layout;

import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.doc.model.DocumentModel;
import app.api.kit.model.ElementCursor;
import app.editor.input.TextContent;
import app.style2.CellLookup;

import java.util.Vector;

public class SolidObjectEnumeration implements ElementCursor {
	/**
	 * Filled only by the constructor; for layer 995328 it holds content taken from the objects'
	 * text data rather than the objects.
	 */
	private Vector items;
	/**
	 * Runs from 0 to size(); nextElement moves it up and previous moves it down.
	 */
	private int index;
	private DoorData sheet;

    /**工作表类型为自选图形或者注释(49/65)*/
    public static ElementCursor createForTypes(DocumentModel model, DoorData sheet, int type, int layer) {
        return new SolidObjectEnumeration(model, sheet, type, layer);
    }

	/**工作表无类型区分,为自选图形和注释(49和65)*/
	public static ElementCursor createForSheet(DocumentModel model, DoorData sheet, int layer) {
		return new SolidObjectEnumeration(model, sheet, layer);
	}

    /**工作表类型为自选图形或者注释(49/65)*/
	private SolidObjectEnumeration(DocumentModel model, DoorData sheet, int type, int layer){
		// Only a sheet with exactly one entry is accepted; null or any other count throws.
		if(sheet == null || sheet.getCount()!=1){
			throw new IllegalArgumentException("sheet:" + sheet);
		}

		if(type != 49 && type != 65) {
			throw new IllegalArgumentException("dataType应该是自选图形或注释框:" + type);
		}
		// Assigned before collecting, because collectFromSheet reads this field rather than a
		// parameter.
		this.sheet = sheet;
		items = new Vector();
		int kind = type;
        collectFromSheet(items, model, kind, type, layer);
		index=0;
	}

    /**工作表无类型区分,为自选图形和注释(49和65)*/
     private SolidObjectEnumeration(DocumentModel model, DoorData sheet, int layer){
		if(sheet == null || sheet.getCount()!=1){
			throw new IllegalArgumentException("sheet:" + sheet);
		}
		this.sheet = sheet;
		items = new Vector();
		// Type 49 is collected before 65, so every 49 object precedes the 65 objects in the list.
		int kind = 49;
        collectFromSheet(items, model, kind, kind, layer);
		kind = 65;
        collectFromSheet(items, model, kind, kind, layer);
		index=0;
	}

    @Override
	public void moveTo(Object solidObject) {
		// Matching is by identity; an object not in the list leaves the index unchanged.
		if(solidObject==null)
			throw new IllegalArgumentException("SolidObject:" + solidObject);
		for(int i = 0; i < size(); i++){
			if(get(i) == solidObject){
				index = i;
				return;
			}
		}
	}

    @Override
	public boolean hasMoreElements() {
		if(items == null || size() <= index)
			return false;
		else
			return true;
	}

    @Override
	public Object nextElement(){
		return get(index++);
	}

    @Override
	public boolean hasPrevious() {
		// True for index 1 through size(); at 0 nothing comes before.
		if(items == null || index > size() || index <= 0)
			return false;
		else
			return true;
	}

    @Override
	public Object previous() {
		// Steps back, then reads: from index 0, nextElement returns item 0 and sets index to 1,
		// and previous then returns item 0 again.
		return get(--index);
	}

    @Override
	public Object current() {
		// Reads without moving; once all items are consumed, index equals size and this throws.
		return get(index);
	}

    @Override
	public int size() {
		return items.size();
	}

    @Override
	public Object get(int index) {
		return items.get(index);
	}

    private void collectFromSheet(Vector items, DocumentModel model, int type, int dataType, int layer) {
		int dataCount = CellLookup.getValueCount(sheet, type);
		for(int i=0; i < dataCount; i++) {
			ISolidObject object = (ISolidObject) sheet.getIndexed(type, i);
            if(object != null)
                collectObject(items, object, layer);
        }
    }

    // 1769472 keeps every object; 3670016 and 995328 keep only text-bearing shapes or their content
    private boolean collectObject(Vector items, ISolidObject object, int layer) {
        // Slide holders are excluded for every layer, before the layer is tested.
        if (object.isSlideHolder()) {
            return false;
        }
        if (layer == 1769472) {
            items.add(object);
            return true;
        }
        SolidContentInterface textObj = object.getDataByPointer();
        // Type 7 qualifies whatever its content; type 1 qualifies only with text data that has
        // content.
        if (object.getObjectType() == 7
                || object.getObjectType() == 1 && textObj != null && textObj.hasContent()) {
            if (layer == 3670016) {
                items.add((TextContent) object);
                return true;
            }
            if (layer == 995328 && textObj != null) {
                items.add(((TextContent) textObj).getContent());
                return true;
            }
        }
        return false;
    }

    public static boolean hasContent(ISolidObject object) {
        // True whenever text data exists, whether or not it has content; the cast throws if the
        // data is not a TextContent.
        TextContent textObj = (TextContent) object.getDataByPointer();
        return textObj == null ? false : true;
    }

    /**
     * The cursor then reports no elements; index keeps its old value.
     */
    public void clear() {
        items.clear();
        sheet = null;
    }
}
