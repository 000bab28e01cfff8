/*
 * Keeps one shared hub whose listener, a DocumentInserter by default, is bound to the editor from
 * the latest getInstance call, and offers static helpers over document data. getInstance creates
 * the hub on first use; later calls rebind the existing listener to the given editor or create a
 * new one if it was cleared. openDocumentMode builds a read-only WpDocument, connects its link
 * entries to it and places shapes by calling layoutObjects for each group. convertSheet and saveTo
 * delegate to the listener and need it to be a DocumentInserter.
 */
package app.telriren;

import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.filedialog.OpenFileDialog;
import app.link.CellLink;
import app.link.LinkRange;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.text.run.DoorShape;
import app.text.run.ShapeAttributes;
import app.doc.model.DocumentModel;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class ListenerHub implements ListenerHolder{
	private ListenerHub(TextEditor editor) {
		this.setListener(new DocumentInserter(editor));
	}
	/**
	 * editor is used only to create the hub or a new listener; otherwise the existing listener's
	 * bindDocument attaches it.
	 */
	public static ListenerHub getInstance(TextEditor editor){
		if (instance == null) {
			instance = new ListenerHub(editor);
		} else {
			if (instance.getListener() != null){
				instance.getListener().bindDocument(editor);
			}else {
				instance.setListener(new DocumentInserter(editor));
			}
		}
		return instance;
	}
	/**
	 * Returns the first visible binder whose title equals label exactly, or null when none
	 * matches; a null label throws at equals.
	 */
	public static Document2 findSheet(AppContext2 context,String label){
		Document2[] sheets=(Document2[]) context.getDocumentManager().getVisibleBinders().toArray(new Document2[0]);
		int len=sheets.length;
		for (int index = 0; index <len ; index++) {
			Document2 current=sheets[index];
			if (label.equals(current.getTitle())){
				return current;
			}
		}
		return null;
	}
    /**
     * Collects, in list order, the names of data entries whose slot count is exactly 1, and
     * returns an empty array when none match.
     */
    public static String[] getFieldNames(Document2 sheet){
    	ArrayList<String>names= new ArrayList<>();
		Vector<DoorData> fields = sheet.getDataList();
		int length = fields.size();
		for (int i = 0; i < length; i++) {
			DoorData slot = fields.get(i);
			int flag = slot.getSlotCount();
			if (flag == 1){
				names.add(slot.getName());
			}
		}
		return names.toArray(new String[0]) ;
	}

	public static DocumentModel openDocument(DoorData data){
  	return openDocumentMode(data,1);
	}
  /**
   * Handlers 0 to 25 are requested before editing is turned off. Link ranges with no cached
   * document and every cell link are then connected to the new document. Any exception skips the
   * remaining steps, and the partly prepared document is returned as on success.
   */
  public static DocumentModel openDocumentMode(DoorData data,int mode){
		WpDocument document=new WpDocument(data,mode);
		try {
			int storeCount=26;
			for (int index=0;index<storeCount;index++){
				document.getHandler(index);
			}
			document.setEditable(false);
			DoorData slotData=document.getDocument();
			int count=slotData.getFlags(79);
			for (int index=0;index<count;index++){
				Object object=slotData.getEntry(79,index);
				if (object instanceof LinkRange){
					LinkRange range=(LinkRange)object;
					if (range.getCachedDocument()==null){
						range.setDocument(document);
					}
				}
			}
			count=slotData.getFlags(80);
			for (int index=0;index<count;index++){
				Object object=slotData.getEntry(80,index);
				if (object instanceof CellLink){
					CellLink link=(CellLink)object;
					link.attachSheet(document);
				}
			}
			int shapeCount=0;
			Object obj=CellLookup.getValueAt(document.getDocument(), 84, 1);
			if(obj instanceof Integer)
				shapeCount=((Integer) obj).intValue();
			// Shape groups start at id 2; a stored count of 3 gives length 5, so layoutObjects
			// runs for ids 2, 3 and 4, and a missing count runs none.
			int length= shapeCount+1+1;
			for (int index=2;index<length;index++){
				layoutObjects(document,index);
			}
			return document;
		} catch (Exception e) {
		}
	  return document;
	}
    /**
     * Reads the reference DPI from entry (84, 0), falling back to POINT_TO_PIXEL, and scales child
     * positions by POINT_TO_PIXEL / DPI, so a stored DPI equal to POINT_TO_PIXEL gives factor 1.
     * Leading children are skipped: one for a nonnegative sort index, one for a nonnegative group
     * id, then each with style index -1. The loop stops at the first null child.
     */
    public static void layoutObjects(DocumentModel document,int shapeId){
		float referenceDPI = 0;
    	DoorData data=document.getDocument();
		if (referenceDPI == 0) {
			Object obj = null;
			if (data != null)
				obj = CellLookup.getValueAt(data, 84, 0);

			if (obj != null)
				referenceDPI = ((Float) obj).floatValue();
			else
				referenceDPI = DlgUtility.POINT_TO_PIXEL;
		}
		ShapeAttributes shapeAttrs = (ShapeAttributes) CellLookup.getValueAt(data, 84, shapeId);
		if (shapeAttrs == null)
			return;

		DoorShape[] subShapes = shapeAttrs.getChildGroups();
		if (subShapes == null)
			return;

		int shapeIndex = 0;
		if (shapeAttrs.getSortIndex() >= 0)
			shapeIndex++;

		if (shapeAttrs.getGroupId() >= 0)
			shapeIndex++;

		int shapeCount = subShapes.length;
		for (int i = shapeIndex; i < shapeCount; i++) {
			if (subShapes[i].getStyleIndex() == -1) {
				shapeIndex++;
			} else
				break;
		}

		DoorData dd = document.getDocument();
		float t = DlgUtility.POINT_TO_PIXEL / referenceDPI;
		for (int i = shapeIndex; i < shapeCount; i++) {
			DoorShape eachShape = subShapes[i];
			if (eachShape == null)
				break;

			// For style 5 or 11 the solid object for the shape's column is placed only once. It is
			// marked as laid out before the layout and bounds checks, so an object skipped here is
			// still marked. Its new location is the scaled left and top, minus the show-bounds
			// origin, plus its current location.
			if (eachShape.getStyleIndex() == 5 || eachShape.getStyleIndex() == 11) {
				ISolidObject g = (ISolidObject) CellLookup.getValueAt(dd, 49, eachShape.getColumnNumber());
				if (g != null) {
					if (!g.isHasLayout()) {
						g.setHasLayout(true);
						if (g.getLayoutByPointer() != null) {
							float tx = eachShape.getLeft() * t;
							float ty = eachShape.getTop() * t;
							Rectangle2D r = g.getShowBounds(0x03);
							if (r != null) {
								tx -= r.getX();
								ty -= r.getY();
								Point2D pt = g.getLocationPoint();
								if (pt != null) {
									tx += pt.getX();
									ty += pt.getY();
								}
								g.setLocationPoint(new Point2D.Float(tx, ty));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Both methods cast the listener to DocumentInserter, so a hub holding any other TextListener
	 * throws ClassCastException here.
	 */
	public OpenFileDialog convertSheet(AppContext2 app) {
		return ((DocumentInserter)getListener()).createFileChooser(app);
	}
	
	public void saveTo(AppContext2 app, File file) {
		((DocumentInserter)getListener()).insertFileContent(app,file);
	}

	@Override
	public void setListener(TextListener listener) {
		this.listener = listener;
	}

	@Override
	public TextListener getListener() {
		return this.listener;
	}
	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static ListenerHub instance;
	static String cachedName = null;
	private TextListener listener;

}
