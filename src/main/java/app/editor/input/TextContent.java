package app.editor.input;

import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.system.AppContext2;
import emo.interfaces.graphics.ISolidObject;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.CellAttributes;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.util.MathUtil;
import app.doc.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.border.BorderUtil;
import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;
import app.core.text.api.SmartArtData;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.TextFrame;
import app.list.format.BorderUndo;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * Text content of a drawn object, holding its text model and layout. Only the non-transient fields
 * (align, index, layoutKind, objectType) are serialized; links to the model, layout and editors
 * are not.
 */
public class TextContent extends DoorObject implements JustSaver, SmartArtData{

	protected transient TextEditor frame;
	protected byte align;
	protected int index = -1;
	protected byte layoutKind = -1;

	protected transient DoorData document;
	protected transient AttrTable docSettings;
	
	protected transient RowSpanElement contentRef;
	protected transient TextFrame textLayout;
	protected transient ISolidObject solidObject;

	protected transient boolean linked;
	protected transient boolean selecting;
	protected transient boolean dirty;

	protected transient long lastUpdate;
	public transient Hashtable cache;
	public transient long pendingKey = -1;
	public transient TextEditor cachedLayer = null;

	protected transient float minWidth = Float.MAX_VALUE;
	protected transient float minHeight = Float.MAX_VALUE;
	protected transient TextLeaf controller;
	protected transient AppContext2 environment;

	protected transient  float cachedWidth = Float.MAX_VALUE;
	protected transient int editMode = 0;

	protected transient LinkEditTracker frameListener;

	transient Rectangle2D.Float r = new Rectangle2D.Float();
	transient Rectangle2D.Float b = new Rectangle2D.Float();

	private transient boolean autoFit;
	private transient boolean busy;
	private transient boolean fromShape;
	private transient boolean frozen;
	private transient boolean editActive;
	private transient boolean autoSize = true;

	private transient boolean fitPending = false;
	private transient float[] contentSize = new float[2];

	private transient boolean measuring;

	protected transient RowSpanElement cursorPos; 

	public TextContent() {

	}

	public TextContent(DoorData document,JComponent comp) {
		this(null, null, document.getData().getAttrTable(), document,EditorHelper.getPaintService().getContentStyle(comp));
	}

	public TextContent(DoorData document,int style) {
		this(null, null, document.getData().getAttrTable(), document,style);
	}

	public TextContent(DoorData document,int style,boolean type) {
		this(null, null, document.getData().getAttrTable(), document,style);

		// This runs after the delegated constructor, so it replaces the busy flag that constructor
		// forces on for type 24.
		this.busy = type;
	}

	public TextContent(DoorData document,int style,TextLeaf controller) {
		this(null, null, document.getData().getAttrTable(), document,style);

		// The constructor chain passes a null leaf, so without a controller the model stays null
		// until getOrCreateModel() builds it.
		if(controller != null)
			contentRef =(RowSpanElement) TextEditUtil.createLinkedModel(style, findTextHolder(), controller);
	}

	public TextContent(RowSpanElement leaf,TextFrame frame,int style) {
		this(leaf, frame, null, null,style);
	}

	public TextContent(RowSpanElement leaf, TextFrame frame,AttrTable att, DoorData document,int style) {
		this(leaf, frame, att, document,style,(byte)-1);
	}

	public TextContent(RowSpanElement leaf, TextFrame frame,AttrTable att, DoorData document,int style,byte textA) {
		contentRef = leaf;
		this.textLayout = frame;
		this.docSettings = att;
		this.document = document;
		this.objectType = style;
		this.align = textA;

		// Objects of type 24 always start busy, and dispose() never disposes their text model.
		if(this.objectType == 24)
			busy = true;
	}

	@Override
	public void setObjectType(int type){
		this.objectType = type;
	}

	protected TextContent(AppContext2 environment) {
		this.environment = environment;
	}

	private TextEditor findFrame(DoorData document,int position){
		TextEditor ret = null;
		if(document != null){
			DoorData sheetDoorData = document.getParentData();
			// Returns null when there is no parent data or it holds no data.
			if(sheetDoorData == null || sheetDoorData.getData() == null)
				return null;
			TextContent textContent =(TextContent)EditorHelper.getPaintService().getTextContent(sheetDoorData.getData().getOwnerKey());
			// the key is built from the object type, not from the position argument
			long attribKey = EditorHelper.getPaintService().makeKey(sheetDoorData.hashCode(), objectType);

			// Returns null when the owner has no cache.
			if(textContent.cache != null)
				ret =(TextEditor) textContent.cache.get(attribKey);
		}
		return ret;
	}

	@Override
	public void bindModel(RowSpanElement model, LayoutNode layout) {
		contentRef = model;
		// Passing a null layout releases the current layout and also drops the cached frame.
		if(layout == null) {
			releaseLayout();
		}
		this.textLayout = (TextFrame) layout;
		fromShape = false;
	}

	/**
	 * Returns the text layout object, creating it if needed.
	 *
	 * @return
	 * the layout object of text content that owns the text.
	 *
	 * @see TextFrame
	 */
	public TextFrame getTextLayout() {

		// Built lazily on first access, with inited set so the shape is refreshed.
		if(textLayout == null)
			textLayout = createTextLayout(true);

		return textLayout;
	}

	@Override
	public TextFrame createTextLayout(boolean inited) {
		TextEditor frame = getLayer();
		final DocumentModel doc = findTextHolder();
		doc.getCellFormat();
		new AttributeSet2();

		contentRef = getOrCreateModel();

		// Type 19 always gets a new layout with range 2,2 and kept lines, and skips the shape
		// fitting below.
		if(objectType == 19){
			textLayout = new TextFrame(contentRef,frame.getView().getTextRegistry(), doc, solidObject,(short) 2,(short) 2);
			notifyLayout(frame,textLayout);
			textLayout.setKeepLines(true);
		}else{

			short[] range = getLayoutRange();

			// Other types reuse an existing layout and only build one when none exists.
			if(textLayout == null)
				textLayout = new TextFrame(contentRef,frame.getView().getTextRegistry(), doc, solidObject,range[0],range[1], false);

			if(isTextFrame()) {
				textLayout.setShape(getSolidObject());
				frame.getView().getTextRegistry().register(getSolidObject());
				// Shape size is copied only while either fixed dimension still holds the unset
				// value Float.MAX_VALUE.
				if(textLayout.getFixedWidth() == Float.MAX_VALUE || textLayout.getFixedHeight() == Float.MAX_VALUE) {
					textLayout.setFixedWidth(getShapeWidth());
					textLayout.setFixedHeight(getShapeHeight());
				}
			}

			notifyLayout(frame,textLayout);

			this.refreshLayout();

			// Only an initial build refreshes the shape.
			if(inited) {
				textLayout.refreshShape();
			}
			Object cfg = doc.getAppContext().getProperty("SETDROPCAP");
			boolean isElriNor = (cfg!=null && ((Boolean)cfg).booleanValue());
			// resize the shape to the laid-out text plus its insets
			if ((objectType == 13) && textLayout != null && solidObject != null
					&& solidObject.getObjectType() != 23
					&& !solidObject.isJalsaLio() && !isElriNor && solidObject.getLayoutType() == 6
					&& CellAttributes.isSelected(solidObject.getShareAttLib(),
					solidObject.getTextAttRow(), solidObject.getTextAttLib()))
			{

				// Content size plus converted insets; for example, a content width of 100 with
				// insets converting to 4 each gives 108.
				float w = textLayout.getContentWidth() + MathUtil.convert(getLeftInset()) + MathUtil.convert(getRightInset());
				float h = textLayout.getContentHeight() + MathUtil.convert(getTopInset()) + MathUtil.convert(getBottomInset());

				solidObject.setSize(w, h);
			}
		}

		return textLayout;
	}

	@Override
	public void refreshLayout() {
		TextEditor frame = getLayer();
		final DocumentModel doc = findTextHolder();

		// Without a layer or document holder, nothing is refreshed.
		if(frame == null || doc == null)
			return;
		CellFormat docFmt = doc.getCellFormat();
		
		applySpecialAttrib(getSpecialAttrib());		
		setAttrValue(resolveBaseAttr());
		// Updates stay off while attributes are applied, so the layer does not redraw on every
		// change.
		frame.setUpdateEnabled(false);
		
		AttributeSet2 attr = new AttributeSet2();

		docFmt.fillAttributes(attr,getStyleIndex());
		applyAlignment(getAlignKind(),attr);

		if(contentRef != null)
			EditorHelper.getPaintService().applyAttributes(doc, contentRef, attr);

		frame.setUpdateEnabled(true);
	}

	/**
	 * Returns the text layout object.
	 *
	 * @return
	 * the layout object of text content that owns the text.
	 *
	 * @see TextFrame
	 */
	public TextFrame getLayout() {
		return textLayout;
	}

	public TextFrame getLayoutRef() {
		return textLayout;
	}

	@Override
	public LayoutNode getDrawable() {
		return this.textLayout;
	}

	@Override
	public long getTextPosition(DocumentModel document){
		// Returns -1 when no layout exists.
		if(textLayout != null)
			return textLayout.getStartOffset(document);
		return -1;
	}

	@Override
	public RowSpanElement getOrCreateModel() {
		if(contentRef != null){
			return contentRef;
		}

		final DocumentModel doc = findTextHolder();

		contentRef = createModel(document, doc, objectType);

		return contentRef;
	}
	
	public RowSpanElement ensureModel(ISolidObject host) {
		if(contentRef != null){
			return contentRef;
		}

		final DocumentModel doc = findTextHolder();
		contentRef = createModel(document, doc, objectType);

		return contentRef;
	}

	@Override
	public RowSpanElement getModel(){
		return contentRef;
	}

	protected int objectType;

	private RowSpanElement createModel(DoorData data,DocumentModel document,int shapeType){
		RowSpanElement leaf = null;
		// Only document type 0 with shape type 19 gets a shape model, built with the controller
		// when one is set. Every other case gets a plain model.
		if(data.getDocumentType() == 0) {
			if (shapeType == 19) {
				if (controller != null) {
					leaf = (RowSpanElement) TextEditUtil.createShapeModel(19, document, controller, busy);
				}else
					leaf =(RowSpanElement) TextEditUtil.createDefaultShapeModel(19, document, busy);
			}else {
				leaf = (RowSpanElement) TextEditUtil.createPlainModel(shapeType, document);
			}
		}else {
			leaf = (RowSpanElement) TextEditUtil.createPlainModel(shapeType, document);
		}
		return leaf;
	}

	/**
	 * Dispose the resources of this object.
	 */
	@Override
	public void dispose() {
		// Floating kinds and type 24 keep their text model alive, but the reference is cleared
		// either way.
		if(this.contentRef != null && !isFloatingKind()&& (objectType != 24)){
			contentRef.dispose();
		}
		contentRef = null;
		if(textLayout != null){
			clearEditState();
			textLayout.detach();
			textLayout = null;
		}

		if(solidObject != null){
			solidObject = null;
		}

		if(frame != null){
			frame = null;
		}

		if(document != null){
			document = null;
		}

		if(controller != null){
			controller = null;
		}

		if(docSettings != null){
			docSettings = null;
		}

		if(frameListener != null){
			frameListener.onClose();
			frameListener = null;
		}

		if(this.cursorPos != null){
			cursorPos.dispose();
			cursorPos = null;
		}
		// Restores the initial value, -1.
		pendingKey = -1;
		cachedLayer = null;

		docSettings = null;
	}

	@Override
	public void releaseLayout(){

		if(textLayout != null){
			clearEditState();
			textLayout.detach();
			textLayout = null;
		}
		if(frame != null){
			frame = null;
		}

	}

	public void removeTextObject(){

		// Removes the registration that createTextLayout adds for text frames; this happens before
		// the layout is detached.
		if(isTextFrame()) {
			final TextEditor frame = getLayer();
			frame.getView().getTextRegistry().unregister(getSolidObject());
		}

		if(textLayout != null){
			clearEditState();
			textLayout.detach();
			textLayout = null;
		}		

		setAutoFit(true);

		// Once the layout is detached and auto-fit is reset, nothing more happens without a model,
		// or for linked border text; the text stays in the document.
		if(contentRef == null|| (ObjectRenderUtil.isLinked(solidObject)&& BorderUtil.isBorderText(solidObject)))
			return;

		DocumentModel doc = findTextHolder();
		long start = contentRef.getStartPosition(doc);
		long len = contentRef.getSpanLength(doc);

		// The deletion sits between two undo edits, marker 2 before it and marker 1 after it.
		doc.fireEdit(new BorderUndo(this,true,(byte) 2));

		AppContext2 ctx = doc.getAppContext();
		// This property is set only for the duration of deleteText.
		ctx.setProperty("RemoveTextObject", true);
		((WpDocument)doc).deleteText(start, len);
		ctx.setProperty("RemoveTextObject",null);

		doc.fireEdit(new BorderUndo(this,true,(byte) 1));		

	}

	@Override
	public void releaseResources(boolean withTextRef){
		if(isTextFrame()) {
			final TextEditor frame = getLayer();
			frame.getView().getTextRegistry().unregister(getSolidObject());
		}
		
		if(textLayout != null){
			clearEditState();
			textLayout.detach();
			textLayout = null;
		}

		if(controller != null)
			controller = null;

		// The model is disposed only when asked, when the object is not a floating kind, and when
		// there is no solid object or its placeholder type is not 12. The reference is cleared in
		// every case.
		if(withTextRef && !isFloatingKind() && (getSolidObject() == null
				|| getSolidObject().getPlaceHolderType() != 12))
			contentRef.dispose();
		contentRef = null;
		if(this.cursorPos != null){
			cursorPos.dispose();
			cursorPos = null;
		}
	}

	public int getInset() {
		return 0;
	}

	@Override
	public int getContentType(){
		return 7;
	}

	@Override
	public void dispatchEvent(MouseEvent me, JComponent target, float ag, float newMaxWidth, float bottomBound, float newMinHeight, double newMaxHeight, float dpiX, float dpiY) {
		//do nothing
	}

	@Override
	public Point2D getEditorOffset(){
		return new Point2D.Float(0,0);
	}
}
