/*
 * Exposes the graphics found in a text range as a 1-based collection, and inserts new pictures,
 * OLE objects and controls through the BinderImpl held in mShapes. Before counting, indexing or
 * inserting a picture, checkRange re-derives the target range from the parent: the whole document
 * content, a Range itself, or a Selection's range. The range given to the constructor is therefore
 * only used when the parent is none of these. Insertion calls go through invoke to public Impl
 * methods. addOLEControl, addOLEObject and addPicture obtain the new FrameEdge and wrap it in a
 * new InlineShape, or return null when nothing was created or found.
 */
package vba.word;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.bridge.DocumentActions;
import engine.word.shape.BinderImpl;
import engine.word.shape.FrameEdge;
import tools.word.model.Host;

import java.io.File;
import java.io.IOException;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * Represents a collection of InLineShape objects 
 */
public class InlineShapes extends OfficeBaseImpl {
	private static final short clsid = 0x006b;
	
	public InlineShapes (Object app, Object parent, Range range, BinderImpl shapes) {
		super (app, parent);
		this.mShapes = shapes;
		this.range = range;
	}
	
	/** 
	 * 将新水平直线插入到文档中，该直线将占用当前段落
	 * @param fileName - String
	 * @param range - Object
	 * @return InlineShape
	 */
	public InlineShape addHorizontalLine(String fileName, Object range) {
		return (InlineShape)invoke (this, "addHorizontalLineImpl", new Class[]{String.class, Object.class}, new Object[]{fileName, range});
	}
	public InlineShape addHorizontalLineImpl (String fileName, Object range) {
		writeLog("InlineShapes::addHorizontalLine(" + fileName +"," + range + ")");
		return null;
	}
	
	/** 
	 * 将新的标准水平直线插入到文档中，该直线将占用当前段落 
	 * @param range - Object
	 * @return InlineShape
	 */
	public InlineShape addHorizontalLineStandard(Object range) {
		return (InlineShape)invoke (this, "addHorizontalLineStandardImpl", new Class[]{Object.class}, new Object[]{range});
	}
	public InlineShape addHorizontalLineStandardImpl (Object range) {
		writeLog("InlineShapes::addHorizontalLineStandard(" + range + ")");
		
		return null;
	}
	
	/** 
	 * 将新的 OLEControl 控件添加到指定的内嵌或独立形状 ，然后返回 InlineShape 对象
	 * @param classType - Object
	 * @param range - Object
	 * @return InlineShape
	 */
	public InlineShape addOLEControl(Object classType, Object range) {
		return (InlineShape)invoke (this, "addOLEControlImpl", new Class[]{Object.class, Object.class}, new Object[]{classType, range});
	}
	public InlineShape addOLEControlImpl (Object classtype, Object range) {
		writeLog("InlineShapes::addOLEControl(" + classtype + "," + range + ")");
		// Only a non-empty String class id is used; any other type, or an empty string, returns
		// null without adding anything. A range argument that is not a Range places the control
		// with a null host range.
		String id = (classtype instanceof String) ? String.valueOf(classtype) : null;
		Range r = (range instanceof Range) ? (Range)range : null;
		if (id != null && id.toString().length() > 0) {
			// addControl returns the new control's name, which is the key used to find its frame;
			// if no frame is found, the result is null.
			String name = mShapes.addControl(id.toString(), r == null ? null : r.getMRange());
			FrameEdge shape = mShapes.findShape(null, name);
			if (shape != null) {
				return new InlineShape(getApplication(), getParent(), shape);
			}
		}
		
		return null;
	}
	
	/** 
	 * 为链接的 OLE 对象、嵌入的 OLE 对象或图标添加 InlineShape 对象，然后返回该 InlineShape 对象 
	 * @param progID - Object
	 * @param fileName - Object
	 * @param link - Object
	 * @param displayAsIcon - Object
	 * @param iconFileName - Object
	 * @param iconIndex - Object
	 * @param iconLabel - Object
	 * @param range - Object
	 * @return InlineShape
	 */
	public InlineShape addOLEObject(Object progID, Object fileName,
			Object link, Object displayAsIcon, Object iconFileName, Object iconIndex, Object iconLabel, Object range) {
		return (InlineShape)invoke (this, "addOLEObjectImpl", new Class[]{Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class}, new Object[]{progID, fileName, link, displayAsIcon, iconFileName, iconIndex, iconLabel, range});
	}
	
	public InlineShape addOLEObjectImpl(Object progID, Object fileName,
			Object link, Object displayAsIcon, Object iconFileName, Object iconIndex, Object iconLabel, Object range) {
		writeLog(new StringBuilder("InlineShapes::addOLEObject(").append(progID).append(",")
			.append(fileName).append(",").append(link).append(",").append(displayAsIcon).append(",")
			.append(iconFileName).append(",").append(iconIndex).append(",").append(iconLabel).append(",")
			.append(range).append(")").toString());
		// Arguments are typed Object; non-String or non-Range values are treated as absent, and a
		// non-Boolean displayAsIcon means false.
		String id = (progID instanceof String) ? String.valueOf(progID) : null;
		String file = (fileName instanceof String) ? String.valueOf(fileName) : null;
		Range r = (range instanceof Range) ? (Range)range : null;
		boolean asIcon = false;
		if (displayAsIcon instanceof Boolean) {
			asIcon = ((Boolean)displayAsIcon).booleanValue();
		}
		
		// With no explicit range, the target comes from the parent; an explicit range replaces the
		// stored one.
		if (r == null) {
			checkRange();
		}
		else {
			this.range = r;
		}
		
		if (r != null) {
			// Collapsing to an empty range at r's start and selecting it puts the caret where the
			// object is inserted.
			long ssp = r.getStart();
			Range cr = r.getDocument().getRange(ssp, ssp);
			
			// select an empty range at the start of the given range
			cr.select();
		}
		
		// The file argument wins when download yields a non-blank name of an existing file;
		// otherwise a non-blank progID is used. If neither applies, the lookup below runs with
		// whatever download returned.
		String name = Utilities.download(file);
		if (name != null && name.trim().length() != 0 && new File (name).exists()) {
			name = mShapes.addOleObjectFromFile(file, asIcon);
		}
		else if (id != null && id.trim().length() != 0) {
			name = mShapes.addOleObjectByProgId(id, asIcon);
		}
		
		FrameEdge shape = mShapes.findShape(null, name);
		if (shape != null) {
			return new InlineShape(getApplication(), getParent(), shape);
		}
		
		return null;
	}
	
	/** 
	 * Adds a graphic shape to the document and returns an InlineShape object
	 * @param fileName - String
	 * @param link - Object
	 * @param saveWithDocument - Object
	 * @param range - Object
	 * @return InlineShape
	 */
	public InlineShape addPicture(String fileName, Object link,
			Object saveWithDocument, Object range) {
		return (InlineShape)invoke (this, "addPictureImpl", new Class[]{String.class, Object.class, Object.class, Object.class}, new Object[]{fileName, link, saveWithDocument, range});
	}
	
	public InlineShape addPictureImpl(String fileName, Object link,
			Object saveWithDocument, Object range) {
		writeLog(new StringBuilder("InlineShapes::addPicture(")
				.append(fileName).append(",").append(link).append(",")
				.append(saveWithDocument).append(",").append(range).append(")")
				.toString());
		// Defaults when the flags are not Booleans: linked is false and saved with the document is
		// true.
		boolean saveWithDoc = true;
		boolean linked = false;
		Range r = (range instanceof Range) ? (Range) range : null;
		if (link instanceof Boolean) {
			linked = ((Boolean) link).booleanValue();
		}
		if (saveWithDocument instanceof Boolean) {
			saveWithDoc = ((Boolean) saveWithDocument).booleanValue();
		}

		// Runs before the empty-name check, so even a rejected call refreshes the stored range
		// from the parent.
		checkRange();

		if (fileName == null || fileName.equals("")) {
			return null;
		}

		try {
			// The name is resolved to a local image path, honoring the HTTPS option, and the
			// resolved file is scheduled for deletion when the JVM exits. If resolution throws,
			// the trace is printed and the original name is kept.
			fileName = DocumentActions.resolveImagePath(fileName, ((Application) getApplication()).getOptions().isGeneralHttps());
			File file = new File(fileName);
			if (file.exists()) {
				file.deleteOnExit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Host mRange = null;
		if (r == null) {
			mRange = this.range.getMRange();
		} else if (r.getMRange().getSegmentKind() == 0) {
			mRange = r.getMRange();
		} else {
			mRange = null;
		}

		// An explicit range always becomes the insertion host.
		if (r != null) {
			mRange = r.getMRange();
		}

		TextEditor editor = this.range.getMRange().getEditor();
		long start = mRange.getStart();
		long end = mRange.getEnd();

		long ssp = start;
		long sep = end;

		// Selection endpoints come from entries 2 and 3 of the editor's selection data when it has
		// at least four entries; otherwise the host range bounds are used.
		long[] xprs = editor.getSelectionData();
		if (xprs != null && xprs.length >= 4) {
			ssp = xprs[2];
			sep = xprs[3];
		}

		long position = this.range.getMRange().getStart();
		// Style index 1 or 2 at the stored range's start triggers the mark and caret handling
		// below.
		int index = EditorHelper.getStyleIndex(position);

		boolean selected = editor.hasSelection();
		// Without an explicit range and with style index 1 or 2, a mark is set if nothing was
		// selected, the caret moves to the stored range start, and that range becomes the host.
		if (r == null && this.range != null
				&& (index == 1
				|| index == 2)) {

			// we should set mark here
			if (!selected) {
				editor.getShapeMediator().setMark(true);
			}

			editor.getView().setCaret(position, 0L, true);
			mRange = this.range.getMRange();
		}

		// 取帧对象前先调用 mRange.reset()，重置 mRange 的 PR
		if (null == r) {
			mRange.refresh();
		}
		// Insertion may grow the host range; its new bounds are compared with the old end to
		// restore the user's selection.
		FrameEdge imageFrame = mShapes.addPicture(fileName, mRange);
		long newStart = mRange.getStart();
		long newEnd = mRange.getEnd();
		// Selection restore happens only with an explicit range. If the range grew by one and the
		// selection began after the insertion point, both ends shift: with ssp 12, sep 15,
		// newStart 10 and end going from 10 to 11, the selection becomes 13 to 16. If the
		// selection began at the insertion point and was non-empty, only the end grows, so 10 to
		// 15 becomes 10 to 16. Otherwise the selection is restored unchanged.
		if (newEnd == end + 1 && ssp > newStart && r != null) {
			editor.select(ssp + 1, sep + 1);
		} else if (newEnd == end + 1 && ssp == newStart && ssp < sep && r != null) {
			editor.select(ssp, sep + 1);
		} else if (r != null) {
			editor.select(ssp, sep);
		}

		// Clears the mark when nothing was selected and the style index is 1 or 2.
		if (!selected && (index == 1 || index == 2)) // clear selection
		{
			editor.getShapeMediator().setMark(false);
		}

		if (imageFrame != null) {
			return new InlineShape(getApplication(), getParent(), imageFrame);
		} else {
			return null;
		}
	}
	
	/** 
	 * 将新的列表项目符号图形插入到文档的当前段落中，然后返回 InlineShape 对象 
	 * @param fileName - String
	 * @param level - Object
	 * @return InlineShape
	 */
	public InlineShape addPictureBullet(String fileName, Object level) {
		return (InlineShape)invoke (this, "addPictureBulletImpl", new Class[]{String.class, Object.class}, new Object[]{fileName, level});
	}
	
	public InlineShape addPictureBulletImpl(String fileName, Object level) {
		writeLog("InlineShapes::addPictureBullet(" + fileName + "," + level +")");
		return null;
	}
	
	/** 
	 * 返回 InlineShapes 集合中的对象数目 
	 * @return int
	 */
	public int getCount() {
		writeLog("InlineShapes::getCount");
		// When the parent is a Document, Range or Selection, the count covers the range re-derived
		// from it, not the constructor range.
		checkRange();
		return mShapes.getCount(range.getMRange());
	}
	
	/** 
	 * 返回 InlineShapes 集合中特定 InlineShape 对象
	 * @param index - int
	 * @return InlineShape
	 */
	public InlineShape item(int index) {
		writeLog("InlineShapes::item(" + index + ")");
		checkRange();
		
		int num = mShapes.getCount(range.getMRange()); 
		
		// Indexing is 1-based: with 3 shapes, item(3) fetches position 2, while item(0) and
		// item(4) return null.
		if (index - 1 >= 0 && index -1 <= num -1) {
			FrameEdge pic = mShapes.getShape(range.getMRange(), index-1); 
			if (pic != null) {
				return new InlineShape(getApplication(), getParent(), pic);
			}
			return null;
		}
		return null;
	}
	
	public InlineShape newLineShape(Range range) {
		return (InlineShape)invoke (this, "newLineShapeImpl", new Class[]{Range.class}, new Object[]{range});
	}
	public InlineShape newLineShapeImpl (Range range) {
		writeLog("InlineShapes::newLineShape(" + range +")");
		
		return null;
	}
	
	/**
	 * Leaves range untouched when the parent is none of the three types, so the constructor range
	 * is then used.
	 */
	private void checkRange() {
		Object obj = getParent();
		if (obj instanceof Document) {
			range = ((Document)obj).getContent();
		}
		else if (obj instanceof Range) {
			range = (Range)obj;
		}
		else if (obj instanceof Selection) {
			range = (Range)((Selection)obj).getRange();
		}
	}
	
	/**
	 * Target range for counting and insertion; it is replaced by checkRange and by an explicit
	 * range in addOLEObjectImpl.
	 */
	private Range range;
	/**
	 * The shape container that performs every add, count and lookup in this class.
	 */
	private BinderImpl mShapes;
}
