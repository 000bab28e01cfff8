package app.editor.input;

import game.commonkit.DlgUtility;
import emo.doors.DoorObject;
import app.jalsalio.JalsaLioData;
import emo.doors.JustSaver;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.system.AppContext2;
import emo.interfaces.graphics.ISolidObject;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.CellAttributes;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.util.TextCaret;
import app.doc.util.MathUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.attrs.StyleUtil;
import app.doc.shape.BorderUtil;
import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.TextFrame;
import app.list.format.BorderUndo;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

import javax.swing.JComponent;
import app.attrs.CellHelper;
import app.text.layout3.LayoutEditor;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextObject;
import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import emo.commonkit.font.FontConfig;
import emo.file.print.PrintSettings;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import app.text.core.edit.SelectionLayer;
import app.shape.draw.TextAutoFitter;
import app.slide.view.SlideEditorPanel;
import app.border2.BorderResolver;
import app.attrs.FtRangeAttr;
import app.drawing.style.ShapeStyle;
import app.clipboard.ShapeEditView;
import app.shape.edit.ShapeController;
import app.layout4.JalsaLioSync;
import game.commonkit.ChartUtils;
import game.commonkit.NumberMath;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.doors.model.ClipUtils;
import app.text.layout3.FlowItem;
import app.text.layout3.PageLayoutView;
import app.style2.CellLookup;
import app.style2.SprmUtil;
import app.editor.view.link.LinkRemover;
import app.border2.PGTableUtil;
import app.view.text.caret.CaretState;
import app.text.core.api.EditStateManager;
import emo.chart.control.ChartControl;
import emo.spreadsheet.SheetContent;
import java.awt.Point;
import app.attrs.BitMaskUtil;
import app.attrs.DecodedText;
import app.editor.shape.index.ShapeLocator;
import app.shape.draw.TextFormatUtils;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.SolidContentInterface;
import java.awt.Color;
import app.chart.style2.CharacterStyle;
import app.doc.util.CellUtil;
import app.barcode.ShapeLayoutUtil;
import emo.file.print.DocumentHandle;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetModel;

import java.awt.event.KeyEvent;
import app.border2.BorderCleaner;
import app.border2.CursorFinder;
import app.geom.render.Bounds;
import app.geom.render.ElementMap;
import app.doc.layout.ParagraphNode;
import app.doc.shape.ShapeTests;
import app.text.run.CellBounds;
import app.layout.pagestate.TextFlowEditor;
import app.io.ByteUtil;
import app.storage.ByteWriter;
import app.dalsavia.AppState;
import app.shape.draw.ShapeBinder;
import app.imagecache.SlideUtils;
import app.text.edit.ChangeTracker;
import app.comment.nav.CommentSorter;
import app.text.model.DocumentOps;
import app.style2.RangeOps;
import app.attrs.TextDocument;
import emo.commonkit.font.FontUtils;
import emo.doors.DoorItem;
import emo.enative.GrabTextInfo;
import emo.system.link.ClipItem;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Text content of a drawn object, holding its text model and layout. Only the non-transient fields
 * (align, index, layoutKind, objectType) are serialized; links to the model, layout and editors
 * are not.
 *
 * Text body of a shape, painted by the paint method below. Every early return must undo the inset
 * translation that was applied, and the finally block always releases the document lock.
 *
 * Text content of a solid object. It drives the editor's lifecycle and keeps the TextFrame layout
 * bound to the current text holder.
 */
// Text held by a frame-like object: style lookups, value reads and writes, alignment and size
// handling, blending of document data, and management of the layer and host graph.
public class TextContent extends DoorObject implements JustSaver, JalsaLioData{

	/**
	 * Editor kept by this content. resolveEditor and findFormulaView use it when it is set and
	 * look an editor up on every call when it is null. dispose and releaseLayout clear it.
	 */
	protected transient TextEditor frame;
    /**
     * -1 means unresolved, and computeSpecs then takes 0 or 2 from the shape's editable attribute.
     * applyAlign, applyStyle and resolveBaseAttr overwrite it with the value they resolve, so
     * later computeSpecs calls see that value instead of -1.
     */
    protected byte align = -1;
	/**
	 * Slot of the span in table 23 of the document, or in binder table 200 for binder objects
	 * (types 9 and 10). It stays -1 until adjustBeforeSave, copyTo or setIndex assigns it, and
	 * adjustAfterOpen, bindDocument and loadContent read the span back from this slot.
	 */
	protected int index = -1;
	protected byte layoutKind = -1;

	/**
	 * 内容所索引的文档
	 */
	protected transient DoorData document;
	/**
	 * Attribute table of the document's binder. applyContentChange passes raw attribute arrays to
	 * addAttrs on it, and stores the returned indexes on runs through setPosition; setTextAndPlace
	 * reads a direction attribute from it when it creates a controller leaf.
	 */
	protected transient AttrTable docSettings;
	
	/**
	 * Span element in the document model that holds this content's text. getContent creates it
	 * through createModel when it is null. Several style methods (applyStyleAcross, collectStyles,
	 * getValueFor, applyScale) reassign it to the range they were given and leave it there.
	 */
	protected transient RowSpanElement contentRef;
    // 版面布局管理器
    protected transient TextFrame textLayout;
    // 主体控件
    protected transient ISolidObject solidObject;

	/**
	 * 是否与呈现器链接
	 */
	protected transient boolean linked;
	/**
	 * Set by prepareAttrs unless the attribute set carries flag -333. resetAttrs checks it,
	 * overwrites the vertical alignment on the span, and then clears it.
	 */
	protected transient boolean selecting;
    /**
     * The editing state: isEditing returns it and setEditing writes it. beginEdit and stopEdit
     * pass it to the layout's setVertical, and paint uses its absence to allow the one-character
     * shortcut and the plain-mode left shift.
     */
    protected transient boolean dirty;

	/**
	 * Offset added to the content start by getCaretOffset; set only through setTimeOffset.
	 */
	protected transient long lastUpdate;
	/**
	 * Table of editors read by findFrame on the content that owns a parent document's binder. The
	 * key is built by the navigation service from a document hash code and an object type.
	 */
	public transient Hashtable cache;
	/**
	 * dispose resets it to -1.
	 */
	public transient long pendingKey = -1;
	/**
	 * 文本呈现器
	 */
	public transient TextEditor cachedLayer = null;

	/**
	 * Cached minimum width, read by getOffsetX and used by applyAlign and createLayout as the
	 * layout's fixed width. refreshText, refreshTextBox and copyTo put it back to Float.MAX_VALUE
	 * so that the next read measures again.
	 */
	transient protected float minWidth = Float.MAX_VALUE;
	/**
	 * Cached minimum height, the counterpart of minWidth, used as the layout's fixed height for
	 * vertical writing modes.
	 */
	protected transient float minHeight = Float.MAX_VALUE;
	/**
	 * Leaf run whose text goes into the first row of the span. createModel builds a type-19 shape
	 * model on it when it is set, and setTextContent, applyRunStyles and applyContentChange
	 * replace it.
	 */
	protected transient TextLeaf controller;
	/**
	 * Set only by the protected constructor that takes a context.
	 */
	protected transient AppContext2 environment;

	/**
	 * Returned by getScale and set by setScale. adjustVerticalPosition compares it with the editor
	 * line height; because it starts at Float.MAX_VALUE, that override stays off until setScale
	 * lowers it.
	 */
	protected transient  float cachedWidth = Float.MAX_VALUE;
	/**
	 * Vertical-alignment state recorded by prepareAttrs through setState. adjustVerticalPosition
	 * centres the line for 1 and 5 and bottom-aligns it for 2 and 6, and prepareAttrs writes 4
	 * into the attributes for 5 and 6.
	 */
	protected transient int editMode = 0;

	/**
	 * Listener that getHostGraph adds to the host model the first time it runs, and
	 * releaseHostGraph removes. dispose calls onClose on it before dropping it.
	 */
	protected transient LinkEditTracker frameListener;

	transient Rectangle2D.Float r = new Rectangle2D.Float();
	transient Rectangle2D.Float b = new Rectangle2D.Float();

	/**
	 * Passed to the layout's setVertical when a text frame begins or ends editing.
	 * removeTextObject sets it to true, and copyTo resets it to false on the copy.
	 */
	private transient boolean autoFit;
	/**
	 * Passed to the shape-model factories in createModel for type 19. It is set by the constructor
	 * that takes a boolean and for object type 24.
	 */
	private transient boolean busy;
	/**
	 * Cleared by setContent; read and written through isFromShape and setFromShape.
	 */
	private transient boolean fromShape;
	private transient boolean frozen;
    /**
     * Backing value of isReadOnly. While it is true, the rebind checks in this class skip
     * rebindHost, so the layout keeps its old host document.
     */
    private transient boolean editActive = false;
	/**
	 * Backing value of canEdit. It starts true and is changed only through setEditable.
	 */
	private transient boolean autoSize = true;

	/**
	 * Backing value of isHighlighted and setHighlighted.
	 */
	private transient boolean fitPending = false;
    /**
     * Two-element array handed out by getBoundsArray without copying, so callers can write into
     * it. Paint reads entry 0 to widen the text-frame clip to the left and entry 1 to widen it to
     * the right.
     */
    private transient float[] contentSize = new float[2];

	private transient boolean measuring;

	/**
	 * Next content in a chain, exposed through getNextContent and setNextContent. dispose and
	 * releaseResources dispose it and clear it.
	 */
	protected transient RowSpanElement cursorPos; 

	/**
	 * Leaves every reference null. bindDocument or adjustAfterOpen must attach a document before
	 * any method reaches the text model.
	 */
	public TextContent() {

	}

	/**
	 * Takes the attribute table from the document's binder and the object type from the navigation
	 * service's content style for the component.
	 */
	public TextContent(DoorData document,JComponent comp) {
		this(null, null, document.getBinder().getAttrTable(), document,EditorHelper.getNavigationService().getContentStyle(comp));
	}

	public TextContent(DoorData document,int style) {
		this(null, null, document.getBinder().getAttrTable(), document,style);
	}

	/**
	 * type is stored in busy, which createModel passes on to the type-19 shape-model factories.
	 */
	public TextContent(DoorData document,int style,boolean type) {
		this(null, null, document.getBinder().getAttrTable(), document,style);

		this.busy = type;
	}

	/**
	 * When a controller is given, the span is built at once as a model linked to it. This calls
	 * findTextHolder, so the navigation service must already resolve an editor for this document
	 * and type. The leaf is used only for that call; the controller field is not set.
	 */
	public TextContent(DoorData document,int style,TextLeaf controller) {
		this(null, null, document.getBinder().getAttrTable(), document,style);

		if(controller != null)
			contentRef =(RowSpanElement) TextEditUtil.createLinkedModel(style, findTextHolder(), controller);
	}

	/**
	 * Without an attribute table or document, the span and layout given here must be complete,
	 * because lookups through document would reach a null reference.
	 */
	public TextContent(RowSpanElement leaf,TextFrame frame,int style) {
		this(leaf, frame, null, null,style);
	}

	public TextContent(RowSpanElement leaf, TextFrame frame,AttrTable att, DoorData document,int style) {
		this(leaf, frame, att, document,style,(byte)-1);
	}

	/**
	 * Object type 24 starts with busy set, which createModel passes to the shape-model factories.
	 */
	public TextContent(RowSpanElement leaf, TextFrame frame,AttrTable att, DoorData document,int style,byte textA) {
		contentRef = leaf;
		this.textLayout = frame;
		this.docSettings = att;
		this.document = document;
		this.objectType = style;
		this.align = textA;

		if(this.objectType == 24)
			busy = true;
	}

	/**
	 * Only the field changes. An existing layout and span keep the align values and model that
	 * were computed for the old type until they are rebuilt.
	 */
	@Override
	public void setObjectType(int type){
		this.objectType = type;
	}

	protected TextContent(AppContext2 environment) {
		this.environment = environment;
	}

	/**
	 * Looks the editor up in the cache of the TextContent that owns the parent document's binder.
	 * It returns null when the document, its parent data or the parent's binder is missing, or
	 * when that owner has no cache.
	 */
	private TextEditor findFrame(DoorData document,int position){
		TextEditor ret = null;
		if(document != null){
			DoorData sheetDoorData = document.getParentData();
			if(sheetDoorData == null || sheetDoorData.getBinder() == null)
				return null;
			TextContent textContent =(TextContent)EditorHelper.getNavigationService().getTextContent(sheetDoorData.getBinder().getOwnerKey());
			// the key is built from the object type, not from the position argument
			long attribKey = EditorHelper.getNavigationService().makeKey(sheetDoorData.hashCode(), objectType);

			if(textContent.cache != null)
				ret =(TextEditor) textContent.cache.get(attribKey);
		}
		return ret;
	}

	/** The name its callers use; same as setContent. */
	public void bindModel(RowSpanElement model, LayoutNode layout) {
	    this.setContent(model, layout);
	}

	/**
	 * A null layout first detaches the current one through releaseLayout, which also clears the
	 * cached editor. A non-null layout replaces the reference without detaching the previous
	 * layout.
	 */
	@Override
	public void setContent(RowSpanElement model, LayoutNode layout) {
		contentRef = model;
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

		// createLayout(true) also refreshes the shape and may resize a type-13 object to fit its
		// text. Later calls return the stored layout without rebuilding it.
		if(textLayout == null)
			textLayout = createLayout(true);

		return textLayout;
	}

	/**
	 * Builds the TextFrame for the current span. Type 19 always gets a new frame with align values
	 * 2 and 2 that keeps whole lines. Other types reuse an existing frame or build one with the
	 * align values from computeSpecs, register text frames with the editor's text registry, and
	 * then apply alignment again through refreshLayout. The result is stored in textLayout before
	 * it is returned.
	 */
	@Override
	public TextFrame createLayout(boolean inited) {
		TextEditor frame = getLayer();
		final DocumentModel doc = findTextHolder();
		doc.getEditor();
		new AttributeSet2();

		// Creates the span if this content has none, so the frame is never built on a null model.
		contentRef = getOrCreateModel();

		if(objectType == 19){
			textLayout = new TextFrame(contentRef,frame.getEditorUI().getTextRegistry(), doc, solidObject,(short) 2,(short) 2);
			notifyLayout(frame,textLayout);
			textLayout.setKeepLines(true);
		}else{

			// The two values are the align arguments of the TextFrame constructor; see
			// computeSpecs for how they depend on writing mode and type.
			short[] range = computeSpecs();

			if(textLayout == null)
				textLayout = new TextFrame(contentRef,frame.getEditorUI().getTextRegistry(), doc, solidObject,range[0],range[1], false);

			if(isTextFrame()) {
				textLayout.setShape(getSolidObject());
				frame.getEditorUI().getTextRegistry().register(getSolidObject());
				// Float.MAX_VALUE in either fixed dimension marks a frame that was never given a
				// size. getOffsetX and getOffsetY then measure one from the editor.
				if(textLayout.getFixedWidth() == Float.MAX_VALUE || textLayout.getFixedHeight() == Float.MAX_VALUE) {
					textLayout.setFixedWidth(getOffsetX());
					textLayout.setFixedHeight(getOffsetY());
				}
			}

			notifyLayout(frame,textLayout);

			// refreshLayout calls applyAlignment and applyAlign, which create a layout when
			// textLayout is null outside editing. textLayout is assigned above, so they work on
			// this frame and do not start a second build.
			this.refreshLayout();

			if(inited) {
				textLayout.refreshShape();
			}
			// When the SETDROPCAP context attribute is true, the resize below is skipped.
			Object cfg = doc.getAppContext().getAttribute("SETDROPCAP");
			boolean isElriNor = (cfg!=null && ((Boolean)cfg).booleanValue());
			// resize the shape to the laid-out text plus its insets
			if ((objectType == 13) && textLayout != null && solidObject != null
					&& solidObject.getObjectType() != 23
					&& !solidObject.isJalsaLio() && !isElriNor && solidObject.getLayoutType() == 6
					&& CellAttributes.isSelected(solidObject.getShareAttLib(),
					solidObject.getTextAttRow(), solidObject.getTextAttLib()))
			{

				// Insets are converted with DlgUtility.toPixels before they are added. For
				// example, content of 100 by 40 with four insets of p pixels resizes the shape to
				// 100+2p by 40+2p.
				float w = textLayout.getContentWidth() + DlgUtility.toPixels(getLeftInset()) + DlgUtility.toPixels(getRightInset());
				float h = textLayout.getContentHeight() + DlgUtility.toPixels(getTopInset()) + DlgUtility.toPixels(getBottomInset());

				solidObject.setSize(w, h);
			}
		}

		return textLayout;
	}

	/**
	 * Applies the shape's alignment to the layout again, then writes the style index and the align
	 * kind into the span's attributes through the navigation service.
	 */
	@Override
	public void refreshLayout() {
		TextEditor frame = getLayer();
		final DocumentModel doc = findTextHolder();

		// Returns without any change when no editor or no document model can be found.
		if(frame == null || doc == null)
			return;
		CellFormat docFmt = doc.getEditor();
		
		// isSpecialAttrib yields 1 when the shape's selected attribute is set and 0 otherwise,
		// including when there is no shape.
		applyAlignment(isSpecialAttrib());		
		applyAlign(resolveBaseAttr());
		// Editor updates are switched off while the attribute set is built and written to the
		// span, and switched on again afterwards.
		frame.setUpdateEnabled(false);
		
		AttributeSet2 attr = new AttributeSet2();

		docFmt.fillAttributes(attr,getStyleIndex());
		applyAlignment(getAlignKind(),attr);

		if(contentRef != null)
			EditorHelper.getNavigationService().applyAttributes(doc, contentRef, attr);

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

	/** The text layout as it stands, or null while none is built; it is not created here. */
	public TextFrame getTextFrame() {
		return textLayout;
	}

	@Override
	public LayoutNode currentLayout() {
		return this.textLayout;
	}

	/**
	 * Returns -1 when no layout exists yet; no layout is created here.
	 */
	@Override
	public long getStartOffsetFor(DocumentModel document){
		if(textLayout != null)
			return textLayout.getStartOffset(document);
		return -1;
	}

	/** The name its callers use; same as getContent. */
	public RowSpanElement getOrCreateModel() {
	    return this.getContent();
	}

	/**
	 * Creates the span lazily through createModel, which reads document.getDocumentType(), so
	 * document must be set before the first call.
	 */
	@Override
	public RowSpanElement getContent() {
		if(contentRef != null){
			return contentRef;
		}

		final DocumentModel doc = findTextHolder();

		contentRef = createModel(document, doc, objectType);

		return contentRef;
	}
	
	/**
	 * Returns the existing span, or creates one the same way getContent does.
	 */
	public RowSpanElement ensureModel(ISolidObject host) {
		if(contentRef != null){
			return contentRef;
		}

		final DocumentModel doc = findTextHolder();
		contentRef = createModel(document, doc, objectType);

		return contentRef;
	}

	/** The name its callers use; same as peekContent. */
	public RowSpanElement getModel() {
	    return this.peekContent();
	}

	@Override
	public RowSpanElement peekContent(){
		return contentRef;
	}

    // 控件类型
    protected int objectType;

	/**
	 * Only documents of type 0 with shape type 19 get a shape model. It is built on the controller
	 * leaf when one exists and on a default leaf otherwise. Every other combination gets a plain
	 * model of the given type.
	 */
	private RowSpanElement createModel(DoorData data,DocumentModel document,int shapeType){
		RowSpanElement leaf = null;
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
		// The span is disposed only when this object owns it; binder objects (types 9 and 10) and
		// type 24 leave theirs alone. clearEditState runs before the layout is detached so the
		// editor's cell bounds no longer point at it, and afterwards every link is set to null.
		if(this.contentRef != null && !isBinderObject()&& (objectType != 24)){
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
			// The listener is told to close before it is dropped; getHostGraph registered it on
			// the host model.
			frameListener.onClose();
			frameListener = null;
		}

		if(this.cursorPos != null){
			cursorPos.dispose();
			cursorPos = null;
		}
		pendingKey = -1;
		cachedLayer = null;

		docSettings = null;
	}

	/**
	 * Drops the layout and the cached editor but keeps the span, so getTextLayout can later build
	 * a new layout over the same text.
	 */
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

	/**
	 * Removes the layout and then deletes this content's characters from the document. Deletion is
	 * skipped when there is no span, or when the object is linked and its text is border text. The
	 * removal is bracketed by BorderUndo edits with states 2 and 1, and by the RemoveTextObject
	 * context property, which is true during removeText and cleared after it.
	 */
	public void removeTextObject(){

		// Removes the registration that createLayout adds for text frames; this happens before
		// the layout is detached.
		if(isTextFrame()) {
			final TextEditor frame = getLayer();
			frame.getEditorUI().getTextRegistry().unregister(getSolidObject());
		}

		if(textLayout != null){
			clearEditState();
			textLayout.detach();
			textLayout = null;
		}		

		// Leaves autoFit set, and the next beginEditing or endEditing passes it to setVertical.
		setAutoFit(true);

		if(contentRef == null|| (ObjectRenderUtil.isLinked(solidObject)&& BorderUtil.isBorderText(solidObject)))
			return;

		DocumentModel doc = findTextHolder();
		// Start and length are read before any change, so removeText receives the full extent of
		// the span.
		long start = contentRef.getStartPosition(doc);
		long len = contentRef.getSpanLength(doc);

		doc.fireEdit(new BorderUndo(this,true,(byte) 2));

		AppContext2 ctx = doc.getAppContext();
		ctx.putProperty("RemoveTextObject", true);
		((WpDocument)doc).removeText(start, len);
		ctx.putProperty("RemoveTextObject",null);

		doc.fireEdit(new BorderUndo(this,true,(byte) 1));		

	}

	/**
	 * Works like removeTextObject without deleting any text: it unregisters text frames, detaches
	 * the layout and drops the controller. With withTextRef the span is disposed unless this is a
	 * binder object or the shape's placeholder type is 12. The reference is cleared in every case.
	 */
	@Override
	public void releaseResources(boolean withTextRef){
		if(isTextFrame()) {
			final TextEditor frame = getLayer();
			frame.getEditorUI().getTextRegistry().unregister(getSolidObject());
		}
		
		if(textLayout != null){
			clearEditState();
			textLayout.detach();
			textLayout = null;
		}

		if(controller != null)
			controller = null;

		if(withTextRef && !isBinderObject() && (getSolidObject() == null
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

    transient Rectangle2D.Float textBounds = new Rectangle2D.Float();

    /**
     * Layout mode byte. -1 turns off the one-character shortcut in paint and resizeText, and makes
     * hasContent count rows instead of testing for a single-line paragraph.
     */
    protected byte flags;

    protected transient int startPos = 0;

    /**
     * Paints the text into the shape box (dx, dy, width, height). Insets are first removed from
     * the box, either by translating the graphics for types 10, 12, 14, 19 and 26 or by shifting
     * dx and dy. A one-character span with flags not -1 is drawn by the document timer in a
     * widened clip. Type 19 paints at the box corner, and every other type computes a clip from
     * align kind, anchor and overflow before calling paintText.
     */
    @Override
    public synchronized void paint(Graphics g, float dx, float dy, float width, float height, float angle, int margin,
            float scaleX, float scaleY, boolean selected, int renderMode, boolean printing) {
        AffineTransform at = null;
        // For link ranges the scale is moved into the transform and scaleX and scaleY become 1, so
        // the rest of the method works in unscaled coordinates. The saved transform is restored at
        // the end.
        if (this.solidObject != null && this.solidObject.isLinkRange()) {
            at = ((Graphics2D) g).getTransform();
            ((Graphics2D) g).scale(scaleX, scaleY);
            scaleY = 1.0F;
            scaleX = 1.0F;
        }

        // The inset getters return 0 for types other than 10, 12, 13, 14 and 26, so only those
        // types shrink the box here.
        float m_left = DlgUtility.toPixels(getLeftInset());
        float m_right = DlgUtility.toPixels(getInsetRight());
        float m_bottom = DlgUtility.toPixels(getInsetBottom());
        float m_top = DlgUtility.toPixels(getInsetTop());

        // cx and cy are the scaled centre of the box and serve as the pivot for every rotation
        // below.
        double cx = (dx + width / 2.0F) * scaleX;
        double cy = (dy + height / 2.0F) * scaleY;

        int translateX = 0, translateY = 0;

        // rx and ry are the scaled top-left corner of the inset text area. For example, dx 10, a
        // left inset of 4 px and scale 2 give rx 28.
        int rx = (int) ((dx + m_left) * scaleX);
        int ry = (int) ((dy + m_top) * scaleY);

        // In plain mode, with a positive alignment attribute and no edit in progress, the left
        // inset is left out of the horizontal translation.
        if (ShapeUtil.isPlainMode() && this.solidObject != null
                && CellAttributes.getAlignment(this.solidObject.getShareAttLib(), this.solidObject.getTextAttRow(),
                        this.solidObject.getTextAttLib()) > 0
                && !this.dirty) {
            rx = (int) (dx * scaleX);
        }
        boolean needTranslate = this.objectType == 10 || this.objectType == 14 || this.objectType == 12
                || this.objectType == 19 || this.objectType == 26;

        if (needTranslate) {
            dx = 0.0F;
            dy = 0.0F;
            ((Graphics2D) g).translate(rx, ry);
            // After the translation the box starts at 0,0 and loses the insets on both sides. cx
            // and cy move by the same amount so that they stay on the same screen point.
            width = width - m_left - m_right;
            height = height - m_bottom - m_top;
            cx -= rx;
            cy -= ry;
        } else if (!isTextFrame()) {
            dx += m_left;
            dy += m_top;
            width = width - m_left - m_right;
            height = height - m_bottom - m_top;
        }

        // savedMode keeps the caller's render mode for the single-character test, while renderMode
        // is reduced to a base mode. For example, 5 becomes 1 and 9 becomes 2.
        int savedMode = renderMode;

        // Render modes 4-6 and 7 and above map back onto the base modes.
        if (renderMode >= 4 && renderMode < 7) {
            renderMode -= 4;
        } else if (renderMode >= 7) {
            renderMode -= 7;
        }

        // During picture export or printing of a previewed document, content with placeholder type
        // 12 is not painted at all.
        if (getSolidObject() != null && getSolidObject().getParent() != null
                && solidObject.getParent().isExporting()
                && (ShapeUtil.inPictureExport || PrintSettings.printing)
                && solidObject.getPlaceHolderType() == 12
                && solidObject.getParent().getDocument().isPreview()) {
            if (needTranslate)
                ((Graphics2D) g).translate(-rx, -ry);
            return;
        }

        TextEditor ed = getLayer();
        DocumentModel wbdoc = findTextHolder();
        // The document lock set here is cleared in the finally block, whichever return path is
        // taken.
        wbdoc.getLockState().setLocked(true);

        boolean lockedEditor = false;
        try {
            // len is the span's character count; flags of -1 skips the count, and the branches
            // below then treat the content as multi-character.
            long len = this.flags != -1 ? getOrCreateModel().getSpanLength(wbdoc) : 0L;

            // A one-character span with flags set needs no layout, because the timer draws it
            // below.
            if (this.textLayout == null && (this.flags == -1 || len != 1L)) {
                this.textLayout = getTextLayout();
            }

            if (this.textLayout == null && (this.flags == -1 || len != 1L)) {
                if (needTranslate)
                    ((Graphics2D) g).translate(-rx, -ry);
                return;
            }
            // A layout bound to another document model is rebound and refreshed, but only when the
            // content is writable and the display count is zero.
            if (this.textLayout != null && wbdoc != this.textLayout.getHost()) {
                AppContext2 ctx = ed.getContext();
                if (!isReadOnly() && ctx != null && ctx.getDisplayInfo().count == 0) {
                    this.textLayout.rebindHost(wbdoc);
                    this.textLayout.refreshShape();
                }
            }

            // Set before any lockEditor call, so that the finally block unlocks the selection
            // layer even when drawing fails partway.
            lockedEditor = true;

            // Editors of types 7 and 24 ignore every lock.
            boolean chart = (ed.getEditorType() == 7 || ed.getEditorType() == 24);

            // A locked selection locks range, cell and sheet as well, since each of the three
            // flags includes rstLocked.
            boolean rstLocked = chart ? false : ed.isSelectionLocked();
            boolean rngLocked = chart ? false : (rstLocked || ed.isRangeLocked());
            boolean colLocked = chart ? false : (rstLocked || ed.isCellLocked());
            boolean certLocked = chart ? false : (rstLocked || ed.isSheetLocked());

            if (this.solidObject != null) {
                // JalsaLio never takes the sheet lock.
                certLocked = this.solidObject.isJalsaLio() ? false : certLocked;
            }
            // A layout without a header row cannot receive lock states, so the method returns
            // after undoing the translation.
            if (this.textLayout != null && this.textLayout.getHeaderRow() == null) {
                if (needTranslate)
                    ((Graphics2D) g).translate(-rx, -ry);
                return;
            }
            if (this.textLayout != null) {
                ((LayoutEditor) this.textLayout.getHeaderRow()).setLockStates(rngLocked, colLocked, certLocked);
            }

            Shape clip = g.getClip();

            Object sm = null, st = null;

            // Single-character path: outside editing, a one-character span is painted by the
            // document timer inside a clip much larger than the shape.
            if (this.flags != -1 && len == 1L && !this.dirty) {
                // Caller render modes above 2 skip this content entirely.
                if (savedMode > 2) {
                    if (needTranslate)
                        ((Graphics2D) g).translate(-rx, -ry);
                    return;
                }
                // The document model found for type 14 is the one handed to the timer.
                int type = 14;
                DocumentModel doc = EditorHelper.getNavigationService().getObjectAt(this.document, type).getDocument();

                Graphics2D g2 = (Graphics2D) g;

                // Rotation is about the box centre. Antialiasing and pure stroke control are
                // switched on and restored from sm and st afterwards.
                if (angle != 0.0F) {
                    g2.rotate(angle * Math.PI / 180.0D, cx, cy);
                    sm = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                    st = g2.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                }

                // sight is the content width for align kinds 0 and 4 and the content height
                // otherwise; see getBaseline.
                float sight = getBaseline();

                int align = getAlignKind();

                boolean flexible = (align == 0);

                float w, x, h, y;
                // For vertical align kinds the clip starts one width left of dx and spans 2.5
                // widths, starting half a height above dy. For example, dx 0, width 40, height 20
                // and sight 10 give x -40, w 100, y -10 and h 40.
                if (!flexible && align != 4) {
                    x = dx - width;
                    w = (5.0F * width / 2.0F);
                    y = dy - height / 2.0F;
                    h = (height < sight) ? (4.0F * sight) : (2.0F * height);
                    if (this.solidObject != null) {
                        LayoutNode root;
                        // With align kind 2 and the enabled attribute set, the clip grows upward
                        // by the tallest line with a negative indent, plus the bottom inset and
                        // the decoration's text end.
                        if (align == 2 && CellAttributes.isEnabled(this.solidObject.getShareAttLib(),
                                this.solidObject.getTextAttRow(), this.solidObject.getTextAttLib())
                                && this.textLayout != null && (root = this.textLayout.getRootNode()) != null) {
                            float height_event_T = 0.0F;
                            for (LayoutNode node = root.getFirst(); node != null; node = node.getNext()) {
                                if (node.getIndent() < 0.0F && node.getHeight() > height_event_T) {
                                    height_event_T = node.getHeight();
                                }
                            }
                            height_event_T += m_bottom;
                            TextObject dObj = ((LayoutElement) root).getDecoration();
                            if (dObj != null) {
                                height_event_T += dObj.getTextEnd();
                            }
                            y -= height_event_T;
                            h += height_event_T;
                        }
                        // The clip is made at least twice as wide as the shape's text width.
                        int WIDTH = (int) this.solidObject.getTextSize().getWidth();
                        if (w < WIDTH * 2) {
                            w = (WIDTH * 2);
                        }
                    }
                } else {
                    // For horizontal align kinds the width is four baselines or twice the box
                    // width, centred on dx, and the height spans 2.5 boxes starting one box above.
                    // A decoration on flexible content raises y and adds its text end to the width
                    // and the height.
                    w = (width < sight) ? (4.0F * sight) : (2.0F * width);
                    x = dx - Math.max(sight, width) / 2.0F;
                    y = dy - height;
                    h = (5.0F * height / 2.0F);
                    LayoutNode root;
                    if (flexible && this.textLayout != null && (root = this.textLayout.getRootNode()) != null) {
                        TextObject dObj = ((LayoutElement) root).getDecoration();
                        if (dObj != null) {
                            float height_event_T = dObj.getTextEnd();
                            y -= height_event_T;
                            w += height_event_T;
                            h += height_event_T;
                        }
                    }
                }
                g.clipRect((int) (x * scaleX), (int) (y * scaleX), (int) (w * scaleX), (int) (h * scaleX));

                lockEditor(ed);

                // The timer draws the single character. Rotation, hints and clip are then restored
                // in reverse order before the early return.
                ShapeUtil.getDocumentOf(wbdoc).getTimer().draw(this, doc, width, height, renderMode, g2, dx, dy, scaleX);

                if (angle != 0.0F) {
                    g2.rotate(-angle * Math.PI / 180.0D, cx, cy);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, sm);
                    g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, st);
                }

                g.setClip(clip);
                if (needTranslate)
                    ((Graphics2D) g).translate(-rx, -ry);
                return;
            }

            this.textLayout.setRenderMode(renderMode);
            // Type 19 paints at the truncated box corner, clipped to the box.
            if (this.objectType == 19) {
                int px = (int) dx;
                int py = (int) dy;

                g.clipRect((int) (dx * scaleX), (int) (dy * scaleX), (int) (width * scaleX), (int) (height * scaleX));
                lockEditor(ed);
                this.textLayout.paintAt(g, px, py, scaleX);
                g.setClip(clip);
            } else {
                Graphics2D g2 = (Graphics2D) g;

                boolean simpleRotation = (Math.abs(angle - 1.5707963267948966D) < 0.009999999776482582D);
                if (angle != 0.0F) {
                    // Types 7 and 24 are not rotated here, but they still get the pure stroke
                    // hint.
                    if (this.objectType != 7 && this.objectType != 24)
                        g2.rotate(angle * Math.PI / 180.0D, cx, cy);
                    st = g2.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);
                    g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                }
                // Text frame: on FontConfig graphics the selection highlight is drawn first, and
                // the clip then depends on align kind and insets.
                if (isTextFrame()) {
                    if (g instanceof FontConfig) {
                        LayoutUtils.drawSelectionHighlight((FontConfig) g, this.textLayout, dx + m_left, dy + m_top,
                                width - m_left - m_right, height - m_top - m_bottom, scaleX, true);
                    }

                    if (this.solidObject != null && !this.solidObject.isJalsaLio()) {
                        float fx = dx;
                        float fy = dy;
                        float fw = width;
                        float fh = height;
                        int align = getAlignKind();
                        boolean flexR = false;
                        // For vertical align kinds the clip covers the inset width plus one pixel.
                        // flexR drops the one-pixel bleed when the scaled left inset is smaller
                        // than a pixel.
                        if (align != 0 && align != 4) {
                            float x2 = dx + m_left;
                            float w2 = width - m_left - m_right + 1.0F;
                            flexR = ((m_left * scaleX) < 1.0F);
                            g.clipRect((int) (x2 * scaleX + 0.5D) - (flexR ? 0 : 1), (int) (fy * scaleY + 0.5D),
                                    (int) (w2 * scaleX + 0.5D) + (flexR ? 0 : 1), (int) (fh * scaleY + 0.5D));
                        } else {
                            // Horizontal align kinds widen the clip by both contentSize entries,
                            // plus 2 px of padding when the first is positive, and clip vertically
                            // to the inset area.
                            float tpd = 0.0F;
                            getContentSize();
                            if (this.contentSize[0] > 0.0F) {
                                tpd = 2.0F;
                            }
                            float x2 = dx - this.contentSize[0] - tpd;
                            float w2 = width + this.contentSize[0] + this.contentSize[1] + tpd;
                            float y2 = dy + m_top;
                            float h2 = height - m_bottom - m_top;
                            // At a compatibility level below 15 with shape type 4, only half of
                            // the top and bottom insets are applied. Without a document, level 15
                            // is assumed.
                            if ((wbdoc != null ? wbdoc.getEditor().getCompatibilityLevel((CellRef) wbdoc) : 15) < 15
                                    && getSolidObject().getShapeType() == 4) {
                                y2 = dy + m_top / 2.0F;
                                h2 = height - m_bottom / 2.0F - m_top / 2.0F;
                            }
                            flexR = ((m_top * scaleY) < 1.0F);
                            g.clipRect((int) (x2 * scaleX + 0.5D), (int) (y2 * scaleY + 0.5D) - (flexR ? 0 : 1),
                                    (int) (w2 * scaleX + 0.5D), (int) (h2 * scaleY + 0.5D) + (flexR ? 0 : 1) + 1);
                        }
                    }
                } else {
                    // Other shapes: edge is the one-pixel bleed, and pad widens the clip by 2 px
                    // on every side for PG free tables.
                    int edge = 1;
                    int pad = 0;
                    if (getSolidObject() != null && getSolidObject().isPGFreeTable())
                        pad = 2;

                    float px = dx, py = dy, pw = width, ph = height;
                    int align = getAlignKind();

                    AttrTable attrTable1 = this.solidObject.getShareAttLib();
                    int attrRow1 = this.solidObject.getTextAttRow();
                    int attrLib1 = this.solidObject.getTextAttLib();
                    // wrapType1, bAutoSize, autoTS and align2 are the style, enabled, selected and
                    // index text attributes of the shape.
                    int wrapType1 = CellAttributes.getStyle(attrTable1, attrRow1, attrLib1);
                    boolean bAutoSize = CellAttributes.isEnabled(attrTable1, attrRow1, attrLib1);
                    boolean autoTS = CellAttributes.isSelected(attrTable1, attrRow1, attrLib1);
                    int align2 = CellAttributes.getIndex(attrTable1, attrRow1, attrLib1);
                    float contentW = (getContentSize())[0];
                    float contentH = (getContentSize())[1];
                    DoorData cellData = this.solidObject.getCellObjectSheet();

                    // flowRule 1 together with lineDir 1 of the root node selects the branches
                    // below that extend the clip to the left by the inset.
                    int flowRule = this.textLayout.getFlowIndex();
                    LayoutNode rootNode = this.textLayout.getRootNode();
                    int lineDir = 0;
                    if (rootNode != null)
                        lineDir = rootNode.getOrder();

                    Rectangle2D textSize = this.solidObject.getDefaultTextSize();

                    boolean tH = (align == 0);
                    float textH = height;
                    float textW = width;
                    // Set when the first line alone is wider (or taller) than the frame.
                    boolean firstCut = false;
                    // Set when that first line still fits once the inset is counted in.
                    boolean firstFits = false;
                    // For vertical align kinds, when a type-12 shape with fill type 0 is narrower
                    // than its content, textW becomes the width of the columns that fit. Whole
                    // nodes are added while they fit, and in the first node that does not fit its
                    // children are added until one overflows. For example, width 100 with nodes of
                    // 40 and 80, the latter holding children of 30, 30 and 20, gives textW 100.
                    if (!tH && align != 4) {
                        if (wrapType1 != 3 && this.objectType == 12 && getFillType() == 0 && this.textLayout != null
                                && this.textLayout.getRootNode() != null && contentW > width) {
                            LayoutNode currentNode = this.textLayout.getRootNode();
                            float sum = 0.0F;
                            for (; currentNode != null; currentNode = currentNode.getNext()) {
                                if (!(sum + currentNode.getWidth() < width)) {
                                    for (LayoutNode currentNode2 = currentNode.getFirst(); currentNode2 != null;
                                            currentNode2 = currentNode2.getNext()) {
                                        if (sum + currentNode2.getWidth() > width) {
                                            // When even the first child at sum 0 overflows,
                                            // firstCut is set. It is cleared and firstFits set
                                            // when that child fits once the right inset (align
                                            // kind 2) or the left inset is added, and the child's
                                            // width then becomes the sum.
                                            if (sum == 0.0F) {
                                                firstCut = true;
                                                boolean fits;
                                                if (align == 2) {
                                                    fits = currentNode2.getWidth() < width + m_right;
                                                } else {
                                                    fits = currentNode2.getWidth() < width + m_left;
                                                }
                                                if (fits) {
                                                    firstCut = false;
                                                    firstFits = true;
                                                    sum = currentNode2.getWidth();
                                                }
                                            }
                                            break;
                                        }
                                        sum += currentNode2.getWidth();
                                    }
                                } else {
                                    sum += currentNode.getWidth();
                                }
                            }
                            textW = sum;
                        }
                    } else if (wrapType1 != 3 && this.objectType == 12 && getFillType() == 0 && this.textLayout != null
                            && this.textLayout.getRootNode() != null && contentH > height) {
                        // The same measurement along heights for horizontal align kinds, giving
                        // textH; the bottom inset is what lets an oversized first line count as
                        // fitting.
                        LayoutNode currentNode = this.textLayout.getRootNode();
                        float sum = 0.0F;
                        for (; currentNode != null; currentNode = currentNode.getNext()) {
                            if (!(sum + currentNode.getHeight() < height)) {
                                for (LayoutNode currentNode2 = currentNode.getFirst(); currentNode2 != null;
                                        currentNode2 = currentNode2.getNext()) {
                                    if (sum + currentNode2.getHeight() > height) {
                                        if (sum == 0.0F) {
                                            firstCut = true;
                                            if (currentNode2.getHeight() < height + m_bottom) {
                                                firstCut = false;
                                                firstFits = true;
                                                sum = currentNode2.getHeight();
                                            }
                                        }
                                        break;
                                    }
                                    sum += currentNode2.getHeight();
                                }
                            } else {
                                sum += currentNode.getHeight();
                            }
                        }
                        textH = sum;
                    }
                    float clipX;
                    float clipW;
                    float clipY;
                    float clipH;
                    // Vertical align kinds: the clip starts at the left edge of the text and
                    // covers the measured width.
                    if (!tH && align != 4) {
                        if (m_left * scaleX < 1.0F)
                            edge = 0;
                        // Types 10, 14 and 11, and type-5 content objects, take the unbounded clip
                        // in the else branch.
                        if (this.objectType != 10 && this.objectType != 14 && this.objectType != 11
                                && (this.objectType != 5 || !ShapeUtil.isContentObject(this.solidObject))) {
                            clipX = dx - edge;
                            clipY = dy - m_top;
                            // clipW is the width that fits, or the whole box plus the right inset
                            // when the first column overflows on its own.
                            if (!firstCut) {
                                clipW = textW;
                            } else {
                                clipW = width + m_right;
                            }
                            clipH = height + m_bottom + m_top;
                            // The offsets below are skipped for object type 10, wrap style 3 and
                            // any JalsaLio.
                            if (this.solidObject.getObjectType() != 10 && wrapType1 != 3 && !this.solidObject.isJalsaLio()
                                    && !this.solidObject.isJalsaLioToShape()) {
                                // align2 selects the horizontal shift for content that does not
                                // fit. Cases 1 and 4 mostly centre with (width - contentW)/2,
                                // while cases 2, 5 and the default mostly place the text at width
                                // - contentW. flowRule 1 with lineDir 1 extends the clip left by
                                // the left inset.
                                switch (align2) {
                                    case 1:
                                        if (bAutoSize && !(contentW > width) || align == 2) {
                                            if (align == 2) {
                                                if (!bAutoSize && contentH <= height) {
                                                    if (contentW > width) {
                                                        if (!firstCut) {
                                                            // An overflowing column that still fits moves dx
                                                            // left by half the excess, and the clip follows it.
                                                            // For example, textW 120 in width 100 moves it 10 to
                                                            // the left.
                                                            dx -= (textW - width) / 2.0F;
                                                            clipX += dx - edge;
                                                            break;
                                                        }
                                                        if (flowRule == 1 && lineDir == 1) {
                                                            dx = (width - contentW) / 2.0F;
                                                            clipX -= m_left;
                                                            clipW += m_left;
                                                        }
                                                        break;
                                                    }
                                                    // Content that fits is centred: width 100 and
                                                    // contentW 60 give dx 20.
                                                    dx = (width - contentW) / 2.0F;
                                                    break;
                                                }
                                                if (contentW > width && flowRule == 1 && lineDir == 1) {
                                                    dx = (width - contentW) / 2.0F;
                                                    clipX -= m_left;
                                                    clipW += m_left;
                                                    break;
                                                }
                                                if (!firstCut) {
                                                    dx -= (textW - width) / 2.0F;
                                                    clipX += dx - edge;
                                                }
                                            }
                                            break;
                                        }
                                        if (bAutoSize && contentW > width) {
                                            if (flowRule == 1 && lineDir == 1) {
                                                dx = (contentW - width) / 2.0F;
                                                clipX -= m_left;
                                                clipW += m_left;
                                                break;
                                            }
                                            if (!firstCut && !firstFits) {
                                                dx -= (width - textW) / 2.0F;
                                                clipX += dx + edge + width - textW;
                                                break;
                                            }
                                            if (firstCut) {
                                                clipX = dx - m_left;
                                            }
                                            break;
                                        }
                                        if (flowRule == 1 && lineDir == 1
                                                || contentW <= width && (flowRule != 1 || lineDir != 1)) {
                                            dx = (width - contentW) / 2.0F;
                                            if (flowRule == 1 && lineDir == 1) {
                                                clipX -= m_left;
                                                clipW += m_left;
                                            }
                                            break;
                                        }
                                        // Fixed-size content wider than the box is placed at width
                                        // - contentW, a negative offset. For example, width 100
                                        // and contentW 130 give dx -30.
                                        dx = width - contentW;
                                        if (!firstCut) {
                                            clipX += edge + width - textW;
                                            break;
                                        }
                                        clipX = -m_left;
                                        break;
                                    case 2:
                                    case 5:
                                        if (align == 2) {
                                            if (bAutoSize) {
                                                if (contentW > width && (flowRule != 1 || lineDir != 1)) {
                                                    dx = contentW - width;
                                                    if (!firstCut && !firstFits) {
                                                        dx += width - textW;
                                                        clipW = width;
                                                    }
                                                    break;
                                                }
                                                if (contentW > width && flowRule == 1 && lineDir == 1) {
                                                    clipX -= m_left;
                                                    clipW += m_left;
                                                }
                                                break;
                                            }
                                            if (!bAutoSize) {
                                                if (!firstCut && contentW > width && (flowRule != 1 || lineDir != 1)
                                                        && !firstFits) {
                                                    dx += width - textW;
                                                    clipW = width;
                                                    break;
                                                }
                                                if (!(contentW <= width)
                                                        && (!(contentW > width) || flowRule != 1 || lineDir != 1)) {
                                                    break;
                                                }
                                                dx = width - contentW;
                                                clipX -= m_left;
                                                clipW += m_left;
                                            }
                                            break;
                                        }
                                        if (contentW > width && (flowRule != 1 || lineDir != 1)) {
                                            dx = width - contentW;
                                            if (!firstCut) {
                                                if (!firstFits) {
                                                    dx -= width - textW;
                                                    clipX += (float) edge;
                                                }
                                                break;
                                            }
                                            clipX = -m_left;
                                        }
                                        break;
                                    case 4:
                                        if (align == 2) {
                                            if (bAutoSize && contentW > width && (flowRule != 1 || lineDir != 1)) {
                                                dx = (contentW - width) / 2.0F;
                                                if (!firstCut && !firstFits) {
                                                    dx += (width - textW) / 2.0F;
                                                    clipW += (width - textW) / 2.0F;
                                                }
                                                break;
                                            }
                                            if (bAutoSize && contentW > width && flowRule == 1 && lineDir == 1) {
                                                clipX -= m_left;
                                                clipW += m_left;
                                                break;
                                            }
                                            if (!bAutoSize && (contentW <= width
                                                    || contentW > width && flowRule == 1 && lineDir == 1)) {
                                                dx = (width - contentW) / 2.0F;
                                                clipX -= m_left;
                                                clipW += m_left;
                                                break;
                                            }
                                            if (!bAutoSize && contentW > width && (flowRule != 1 || lineDir != 1)) {
                                                dx = (width - textW) / 2.0F;
                                                if (!firstCut) {
                                                    clipX += dx - edge;
                                                }
                                            }
                                            break;
                                        }
                                        if (!bAutoSize && contentW > width) {
                                            if (flowRule == 1 && lineDir == 1) {
                                                dx = (width - contentW) / 2.0F;
                                                clipX -= m_left;
                                                clipW += m_left;
                                                break;
                                            }
                                            dx = width - contentW;
                                            if (!firstCut) {
                                                clipX += edge + width - textW;
                                                break;
                                            }
                                            clipX = -m_left;
                                            break;
                                        }
                                        if (bAutoSize && (!(contentW > width) || flowRule == 1 && lineDir == 1)) {
                                            if (bAutoSize && contentW > width && flowRule == 1 && lineDir == 1) {
                                                clipX -= m_left;
                                                clipW += m_left;
                                            }
                                            break;
                                        }
                                        dx = (width - contentW) / 2.0F;
                                        if (!firstCut) {
                                            clipX += edge + width - textW;
                                            break;
                                        }
                                        clipX = -m_left;
                                        break;
                                    default:
                                        if (!bAutoSize && align != 2) {
                                            dx = width - contentW;
                                            if (!firstCut) {
                                                clipX += edge + width - textW;
                                                break;
                                            }
                                            clipX = -m_left;
                                            break;
                                        }
                                        if (!firstCut) {
                                            if (align != 2) {
                                                clipX = dx + width - textW;
                                                break;
                                            }
                                            if (firstFits) {
                                                clipW = width;
                                            }
                                            break;
                                        }
                                        if (firstCut && align != 2) {
                                            clipX = dx - m_left;
                                        }
                                        break;
                                }
                                // Vertical anchoring applies only when auto size is off or the
                                // content overflows in either direction.
                                if (!bAutoSize || contentW > width || contentH > height) {
                                    // The anchor defaults to 1. For align2 below 3 it is read
                                    // through getAnchor from the cached attribute of the first run
                                    // of the content.
                                    int anchor = 1;
                                    if (align2 < 3) {
                                        RowSpanElement model = getOrCreateModel();
                                        if (model != null) {
                                            TextRun textRun = CellHelper.getItemAt(cellData, model.getStartRow(wbdoc), 0);
                                            anchor = wbdoc.getEditor().getAnchor(textRun.getCachedAttr());
                                        }
                                    }
                                    // Anchor 0 with align kind 2 pushes the text to the bottom,
                                    // and anchor 2 does so when auto size is off and the kind is
                                    // not 2. Anchor 1 centres unless auto size is on and the text
                                    // fits. For example, height 50 and contentH 30 give dy 20 at
                                    // the bottom, or 10 when centred.
                                    switch (anchor) {
                                        case 0:
                                            if (align == 2) {
                                                dy = height - contentH;
                                            }
                                            break;
                                        case 1:
                                            if (bAutoSize && !(contentH > height)) {
                                                break;
                                            }
                                            dy = (height - contentH) / 2.0F;
                                            break;
                                        case 2:
                                            if (!bAutoSize && align != 2) {
                                                dy = height - contentH;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else {
                            // Unbounded case: the layout's visible flag is cleared, and the clip
                            // extends one box width to the left and half a height above, or starts
                            // at dy when the height is negative.
                            float sight = getBaseline();
                            this.textLayout.setVisibleFlag(false);
                            clipX = dx - width;
                            clipW = 5.0F * width / 2.0F;
                            clipY = height < 0.0F ? dy : dy - height / 2.0F;
                            clipH = height < sight ? 4.0F * sight : 2.0F * height;
                            LayoutNode root;
                            // Same upward extension as in the single-span path. It is skipped for
                            // JalsaLio, PG free tables and organization charts.
                            if (align == 2 && CellAttributes.isEnabled(attrTable1, attrRow1, attrLib1)
                                    && !this.solidObject.isJalsaLio() && !this.solidObject.isPGFreeTable()
                                    && !this.solidObject.isOrganization()
                                    && (root = this.textLayout.getRootNode()) != null) {
                                float height_event_T = 0.0F;
                                for (LayoutNode node = root.getFirst(); node != null; node = node.getNext()) {
                                    if (node.getIndent() < 0.0F && node.getHeight() > height_event_T) {
                                        height_event_T = node.getHeight();
                                    }
                                }
                                TextObject dObj = ((LayoutElement) root).getDecoration();
                                if (dObj != null) {
                                    height_event_T += dObj.getTextEnd();
                                }
                                float extra = height_event_T + m_bottom;
                                clipY -= extra;
                                clipH += extra;
                            }
                        }
                    } else {
                        // Horizontal align kinds: the same steps with the roles of x and y
                        // exchanged. edge is dropped when the scaled top inset is below a pixel.
                        if (m_top * scaleY < 1.0F)
                            edge = 0;
                        float sight = getBaseline();
                        // For types other than 10, 12 and 14, content narrower than one baseline
                        // is centred around the box. For example, width 10 with sight 30 moves dx
                        // left by 10.
                        if (this.objectType != 12 && this.objectType != 14 && this.objectType != 10 && width < sight) {
                            dx -= (sight - width) / 2.0F;
                        }
                        if (this.objectType != 10 && this.objectType != 14 && this.objectType != 11
                                && (this.objectType != 5 || !ShapeUtil.isContentObject(this.solidObject))) {
                            clipX = dx - m_left;
                            // Unless the first line overflows on its own or the selected attribute
                            // is set, the clip starts one edge above dy and is cut to textH.
                            if (!firstCut && !autoTS) {
                                clipY = dy - edge;
                            } else {
                                clipY = dy - m_top;
                            }
                            clipW = width + m_left + m_right;
                            if (!firstCut && !autoTS) {
                                clipH = textH;
                            } else {
                                clipH = height + m_top + m_bottom;
                            }
                            if (getOrCreateModel() != null) {
                                TextRun textRun = CellHelper.getItemAt(cellData, getOrCreateModel().getStartRow(wbdoc), 0);
                                CellFormat cellFormat = wbdoc.getEditor();
                                float objectsize = textRun != null ? cellFormat.getLineSpacing(textRun) : 0.0F;
                                // Line-spacing rule 4, or a spacing strictly between 0 and 1,
                                // extends the vertical clip to include the bottom inset.
                                if ((textRun != null ? cellFormat.getLineSpacingRule(textRun) : 0) == 4) {
                                    clipY = dy - m_top;
                                    clipH = height + m_bottom;
                                } else if (objectsize < 1.0F && objectsize > 0.0F) {
                                    clipY -= (float) (2 * edge);
                                    clipH = height + m_bottom;
                                }
                            }
                            if (this.solidObject.getObjectType() != 10 && wrapType1 != 3 && !this.solidObject.isJalsaLio()
                                    && !this.solidObject.isJalsaLioToShape()) {
                                // The same switch on align2 as for vertical kinds, moving dy
                                // instead of dx.
                                switch (align2) {
                                    case 1:
                                        if (bAutoSize && contentW > width && flowRule == 1 && lineDir == 1) {
                                            if (contentH > height) {
                                                clipY = dy - m_top;
                                                dy = (height - contentH) / 2.0F;
                                            }
                                            break;
                                        }
                                        if (!bAutoSize && contentH <= height
                                                || contentH > height && flowRule == 1 && lineDir == 1) {
                                            clipY = dy - m_top;
                                            clipH = height + m_bottom + m_top;
                                            dy = (height - contentH) / 2.0F;
                                            break;
                                        }
                                        if (!firstCut) {
                                            if (!firstFits) {
                                                dy = (height - textH) / 2.0F;
                                            }
                                            clipH = dy + textH;
                                        }
                                        break;
                                    case 2:
                                    case 5:
                                        if (bAutoSize && contentH > height) {
                                            if (flowRule == 1 && lineDir == 1) {
                                                clipY = dy - m_top;
                                                clipH = height + m_bottom + m_top;
                                                break;
                                            }
                                            if (firstCut) {
                                                dy = contentH - height;
                                                break;
                                            }
                                            if (firstFits) {
                                                dy = contentH - height;
                                                clipH += height - height;
                                                break;
                                            }
                                            dy = contentH - textH;
                                            clipH += height - textH;
                                            break;
                                        }
                                        if (!bAutoSize && (contentH <= height
                                                || contentH > height && flowRule == 1 && lineDir == 1)) {
                                            if (contentH > height && flowRule == 1 && lineDir == 1) {
                                                clipY = dy - m_top;
                                                clipH = height + m_bottom + m_top;
                                            }
                                            dy = height - contentH;
                                            break;
                                        }
                                        if (!bAutoSize && contentH > height && (flowRule != 1 || lineDir != 1)
                                                && !firstCut) {
                                            if (!firstFits) {
                                                dy += height - textH;
                                            }
                                            clipH += dy;
                                        }
                                        break;
                                    case 4:
                                        // Icon objects are centred vertically whatever the other
                                        // attributes are.
                                        if (this.solidObject.isIconObj()) {
                                            dy = (height - contentH) / 2.0F;
                                            break;
                                        }
                                        if (bAutoSize && contentH > height
                                                && (contentW <= width || flowRule != 1 || lineDir != 1)) {
                                            if (firstCut) {
                                                dy = (contentH - height) / 2.0F;
                                                break;
                                            }
                                            if (firstFits) {
                                                dy = (contentH - height) / 2.0F;
                                            } else {
                                                dy = (contentH - textH) / 2.0F;
                                            }
                                            clipH += (height - textH) / 2.0F;
                                            break;
                                        }
                                        if (!bAutoSize && (contentH <= height
                                                || contentH > height && flowRule == 1 && lineDir == 1)) {
                                            dy = (height - contentH) / 2.0F;
                                            break;
                                        }
                                        if (!bAutoSize && contentH > height && (flowRule != 1 || lineDir != 1)
                                                && !firstCut) {
                                            if (!firstFits) {
                                                dy += (height - textH) / 2.0F;
                                            }
                                            clipH += dy;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // The horizontal anchor then places the text across the box: 1
                                // centres it, and 2 pushes it to the far side when auto size is
                                // off.
                                if (!bAutoSize || contentH > height || contentW > width) {
                                    int anchor = 1;
                                    if (align2 < 3) {
                                        RowSpanElement model = getOrCreateModel();
                                        if (model != null) {
                                            TextRun textRun = CellHelper.getItemAt(cellData, model.getStartRow(wbdoc), 0);
                                            anchor = wbdoc.getEditor().getAnchor(textRun.getCachedAttr());
                                        }
                                    }
                                    switch (anchor) {
                                        case 1:
                                            if (!bAutoSize) {
                                                dx = (width - contentW) / 2.0F;
                                                break;
                                            }
                                            // With auto size on, content wider than the default
                                            // text width minus the left inset is centred against
                                            // that width.
                                            if (contentW > textSize.getWidth() - m_left) {
                                                dx = ((float) textSize.getWidth() - m_left - contentW) / 2.0F;
                                            }
                                            break;
                                        case 2:
                                            if (!bAutoSize) {
                                                dx = width - contentW;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else {
                            this.textLayout.setVisibleFlag(false);
                            clipX = dx - Math.max(sight, width) / 2.0F - m_left;
                            clipW = (width < sight ? 4.0F * sight : 2.0F * width) + (m_left + m_right);
                            clipY = dy - height * 2.0F;
                            clipH = 4.0F * height;
                            LayoutNode root;
                            if (tH && (root = this.textLayout.getRootNode()) != null) {
                                TextObject dObj = ((LayoutElement) root).getDecoration();
                                if (dObj != null) {
                                    float height_event_T = dObj.getTextEnd();
                                    clipY -= height_event_T;
                                    clipH += height_event_T;
                                }
                            }
                        }
                    }
                    // Types 7 and 24, and JalsaLio of types 14 or 12, are painted unclipped.
                    if (this.objectType != 7 && this.objectType != 24
                            && (!this.solidObject.isJalsaLio() || this.objectType != 14 && this.objectType != 12)) {
                        // For application type 3 with a 23-slot cell sheet and unequal scales,
                        // scaleX is used on both axes.
                        if (this.solidObject != null && this.solidObject.getApplicationType() == 3
                                && this.solidObject.getCellObjectSheet() != null
                                && this.solidObject.getCellObjectSheet().getSlotCount() == 23 && scaleX != scaleY) {
                            g.clipRect((int) (clipX * scaleX + 0.5D) - pad, (int) (clipY * scaleX + 0.5D) - pad,
                                    (int) (clipW * scaleX + 0.5D) + 2 * pad, (int) (clipH * scaleX + 0.5D) + 2 * pad);
                        } else {
                            g.clipRect((int) (clipX * scaleX + 0.5D) - pad, (int) (clipY * scaleY + 0.5D) - pad,
                                    (int) (clipW * scaleX + 0.5D) + 2 * pad, (int) (clipH * scaleY + 0.5D) + 2 * pad);
                        }
                    }
                }
                // Text frames do not lock the selection layer; every other type locks it while the
                // text is drawn.
                if (!isTextFrame()) {
                    lockEditor(ed);
                }
                float paintScale = scaleX;
                float paintX = dx;
                float paintY = dy;
                if (getSolidObject() != null) {
                    // Shapes with the custom flag paint the text in the current graphics colour,
                    // and others in the shape's eseal colour. The fill colour is set back to null
                    // after painting.
                    if (((ShapeObject) getSolidObject()).hasCustomFlag()) {
                        this.textLayout.setFillColor(g.getColor());
                    } else {
                        this.textLayout.setFillColor(getSolidObject().getEsealColor());
                    }
                }
                this.textLayout.paintText(g, paintX, paintY, paintScale, printing);
                this.textLayout.setFillColor(null);
                // The visible flag, which some clip paths cleared, is set again from plain mode.
                this.textLayout.setVisibleFlag(!ShapeUtil.isPlainMode());
                if (angle != 0.0F) {
                    if (this.objectType != 7 && this.objectType != 24)
                        g2.rotate(-angle * Math.PI / 180.0D, cx, cy);
                    g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, st);
                }
                g.setClip(clip);
            }
        } finally {
            // The selection layer is unlocked on every path that got past the early returns before
            // drawing.
            if (lockedEditor) {
                unlockEditor(ed);
            }
            wbdoc.getLockState().setLocked(false);
        }

        if (needTranslate) {
            ((Graphics2D) g).translate(-rx, -ry);
        }
        if (this.solidObject != null && this.solidObject.isLinkRange()) {
            ((Graphics2D) g).setTransform(at);
        }
    }

    transient Rectangle2D.Float bounds2 = new Rectangle2D.Float();

    private transient boolean layoutPending;

    protected void unlockEditor(TextEditor editor) {
        if(editor != null) {
            SelectionLayer layer = editor.getSelectionLayer();
            if(layer != null) {
                layer.setLocked(false);
            }
        }
    }

    /**
     * paint locks the editor's selection layer around drawing, and unlockEditor releases it in a
     * finally block. A null editor or layer is skipped.
     */
    protected void lockEditor(TextEditor editor) {
        if(editor != null) {
            SelectionLayer layer = editor.getSelectionLayer();
            if(layer != null) {
                layer.setLocked(true);
            }
        }
    }

    /**
     * Applies cell's attributes to the content's range. While editing, the model writes them
     * between beginUpdate and endUpdate. Without a layout, the navigation service paints the range
     * and a layout is built. Otherwise notifications are muted during the paint, and in finally
     * the layout is rebound (when writable at edit level 0) and refreshed.
     */
    @Override
    public void storeCell(CellRef cell) {
        TextEditor editor = this.getLayer();
        DocumentModel model = this.findTextHolder();
        // bindRange runs first, so the span is bound to the model before its positions are read.
        // This also creates the span when it is missing.
        model.bindRange(model, this.getOrCreateModel());

        if(this.isEditing()) {
            editor.beginUpdate();
            model.applyAttributes(this.contentRef.getStartPosition(model), this.contentRef.getSpanLength(model), cell);
            editor.endUpdate();
        } else if(this.textLayout == null) {
            EditorHelper.getNavigationService().paintRange(model, this.contentRef, cell);
            this.textLayout = this.getTextLayout();
        } else {
            try {
                editor.setNotifying(false);
                EditorHelper.getNavigationService().paintRange(model, this.contentRef, cell);
                editor.setNotifying(true);
            } finally {
                if(model != this.textLayout.getHost()) {
                    AppContext2 context = editor.getMainControl();
                    if(!this.isReadOnly() && context != null && context.getEditState().level == 0) {
                        this.textLayout.rebindHost(model);
                    }
                }

                this.textLayout.refreshShape();
            }
        }

    }

    @Override
    public CellRef getCellRefAt(long offset) {
        Object first = null;
        Object second = null;
        DocumentModel model = this.findTextHolder();
        CellRef cell;
        if(this.isEditing()) {
            cell = model.getLeafElement(offset).asCursor();
        } else {
            cell = model.getLeafElement(offset).asCursor();
        }

        return cell;
    }

    /**
     * Hands index to the layout's setPadding; the layout must already exist.
     */
    public void setCaretIndex(int index) {
        this.textLayout.setPadding(index);
    }

    /**
     * Sends cell to the navigation service's deleteRange for the content's range, then rebinds and
     * refreshes the layout under the same conditions as storeCell. Without a layout, a new one is
     * built instead.
     */
    @Override
    public void setAlignmentAttrs(CellRef cell) {
        TextEditor editor = this.getLayer();
        DocumentModel model = this.findTextHolder();
        AppContext2 context = editor.getMainControl();
        if(this.isEditing()) {
            EditorHelper.getNavigationService().deleteRange(model, this.contentRef, cell);
            if(model != this.textLayout.getHost() && !this.isReadOnly() && context != null && context.getEditState().level == 0) {
                this.textLayout.rebindHost(model);
            }

            this.textLayout.refreshShape();
        } else if(this.textLayout == null) {
            EditorHelper.getNavigationService().deleteRange(model, this.contentRef, cell);
            this.textLayout = this.getTextLayout();
        } else {
            try {
                editor.setNotifying(false);
                EditorHelper.getNavigationService().deleteRange(model, this.contentRef, cell);
                editor.setNotifying(true);
            } finally {
                if(model != this.textLayout.getHost() && !this.isReadOnly() && context != null && context.getEditState().level == 0) {
                    this.textLayout.rebindHost(model);
                }

                this.textLayout.refreshShape();
            }
        }

    }

    /**
     * Does nothing while editing. Otherwise it builds the layout if needed, inserts cell's range
     * through the navigation service with notifications off, and rebinds and refreshes in finally.
     */
    public void insertText(CellRef cell) {
        TextEditor editor = this.getLayer();
        DocumentModel model = this.findTextHolder();
        if(!this.isEditing()) {
            if(this.textLayout == null) {
                this.textLayout = this.getTextLayout();
            }

            try {
                editor.setNotifying(false);
                EditorHelper.getNavigationService().insertRange(model, this.contentRef, cell);
                editor.setNotifying(true);
            } finally {
                if(model != this.textLayout.getHost()) {
                    AppContext2 context = editor.getMainControl();
                    if(!this.isReadOnly() && context != null && context.getEditState().level == 0) {
                        this.textLayout.rebindHost(model);
                    }
                }

                this.textLayout.refreshShape();
            }
        }

    }

    /** The name its callers use; same as getCellRef. */
    public CellRef getTextRange() {
        return this.getCellRef();
    }

    /**
     * Outside editing the span is created if it is missing. While editing the span is expected to
     * be set already.
     */
    @Override
    public CellRef getCellRef() {
        Object pending = null;
        CellRef cell;
        if(this.isEditing()) {
            cell = this.contentRef.asCursor();
        } else {
            this.contentRef = this.getOrCreateModel();
            cell = this.contentRef.asCursor();
        }

        return cell;
    }

    @Override
    public TextEditor getEditor() {
        return this.getLayer();
    }

    @Override
    public boolean canEdit() {
        return this.autoSize;
    }

    public void setEditable(boolean editable) {
        this.autoSize = editable;
    }

    @Override
    public int getClickMode() {
        return 1;
    }

    @Override
    public void setTimeOffset(long offset) {
        this.lastUpdate = offset;
    }

    /**
     * Unlinked, excluded or not-yet-laid-out content measures from the span start; linked content
     * measures from the layout's start in the editor's document. lastUpdate is added in both
     * cases, so a start of 120 with lastUpdate 3 gives 123.
     */
    @Override
    public long getCaretOffset() {
        if(!ObjectRenderUtil.isLinked(this.solidObject) || BorderUtil.isExcluded(this.solidObject) || this.textLayout == null) {
            this.contentRef = this.getOrCreateModel();
            return this.contentRef.getStartPosition(this.findTextHolder()) + this.lastUpdate;
        } else {
            return this.textLayout.getStartPos(this.getLayer().getDocument()) + this.lastUpdate;
        }
    }

    /**
     * Sizes the layout and, while editing, the editor component for a box of width by height at
     * the given scale. Text frames pass the unscaled box and raw insets to updateShapeFrame. Other
     * shapes subtract pixel insets, derive a minimum editor size from the baseline, choose the
     * frame size and set the editor bounds. Layout events are suspended throughout. The result is
     * true when size, scale or rotation changed and no refresh happened here.
     */
    protected boolean layoutShape(TextEditor editor, DocumentModel model, float x, float y, float width, float height, float scale, boolean scaleChanged, boolean updateBounds, boolean rotationChanged) {
        // Measured before any change, so that the updates below know whether the stored frame
        // differed from the new box.
        boolean sizeChanged = this.needsLayout(model, width, height, scale);
        boolean result = false;
        model.getLayoutState().setSuspended(true);

        try {
            // A computed frame of 0 or less is replaced by 2, so the layout never gets a
            // non-positive size.
            float minSize = 2.0F;
            if(this.isTextFrame()) {
                float insetLeft = this.getLeftInset();
                float insetTop = this.getInsetTop();
                float insetBottom = this.getInsetBottom();
                float insetRight = this.getInsetRight();
                float frameWidth = width / scale;
                float frameHeight = height / scale;
                if(frameWidth <= 0.0F) {
                    frameWidth = minSize;
                }

                if(frameHeight <= 0.0F) {
                    frameHeight = minSize;
                }

                if(sizeChanged) {
                    result = true;
                }

                // The frame is also updated when either alignment value is 2, even if the size did
                // not change.
                if(sizeChanged || this.resolveBaseAttr() == 2 || this.resolveAttrIndex() == 2) {
                    SelectionUtil.updateShapeFrame(model, this.contentRef, frameWidth, frameHeight, insetRight, insetLeft, insetBottom, insetTop);
                }
            } else {
                float left = DlgUtility.toPixels(this.getLeftInset() * scale);
                float top = DlgUtility.toPixels(this.getInsetTop() * scale);
                float bottom = DlgUtility.toPixels(this.getInsetBottom() * scale);
                float right = DlgUtility.toPixels(this.getInsetRight() * scale);
                int alignKind = this.getAlignKind();
                // horizontal means align kinds 0 and 4; padBorder adds 2 px to the editor size for
                // type-13 objects.
                boolean horizontal = alignKind == 0 || alignKind == 4;
                boolean padBorder = this.solidObject != null?this.solidObject.getObjectType() == 13:false;
                // A positive font style on the content widens the editor by 4 px when it is sized
                // below.
                boolean hasFontStyle = this.getValueFor(this.contentRef).getFontStyle() > 0;
                float editorX;
                float editorY;
                // An x of -1, as passed by resetSize and scaleTo, keeps the editor's current
                // position.
                if(x == -1.0F) {
                    editorX = editor.getX();
                    editorY = editor.getY();
                } else {
                    editorX = x + left;
                    editorY = y + right;
                }

                float innerWidth = width - left - top;
                float innerHeight = height - bottom - right;
                int fixedWidth = -1;
                int fixedHeight = -1;
                // For types other than 10, 12 and 14, a box narrower than one scaled baseline gets
                // a fixed editor width.
                if(this.objectType != 12 && this.objectType != 14 && this.objectType != 10) {
                    float baseline = this.getBaseline();
                    if(innerWidth < baseline * scale) {
                        fixedWidth = (int)(innerWidth + left + top - (baseline * scale - innerWidth) / 2.0F);
                    }
                } else if(this.objectType == 14 || this.objectType == 10 || this.objectType == 12 && this.solidObject.getObjectType() != 10 && !this.solidObject.isJalsaLio()) {
                    // The baseline is the content extent across the writing direction; boxes
                    // smaller than it get a fixed editor size below.
                    float baseline = this.getBaseline();
                    if(this.solidObject.isJalsaLio()) {
                        // For JalsaLio, the largest decoration extent among the layout elements
                        // raises the baseline, so the minimum size also covers decorations.
                        float maxExtent = 0.0F;
                        if(this.textLayout != null) {
                            LayoutNode node = this.textLayout.getFirst();

                            while(node != null) {
                                if(node instanceof LayoutElement) {
                                    TextObject decoration = ((LayoutElement)node).getDecoration();
                                    if(decoration != null && decoration.getExtent() > maxExtent) {
                                        maxExtent = decoration.getExtent();
                                    }
                                }

                                node = node.getPrevious();
                            }
                        }

                        baseline = Math.max(baseline, maxExtent);
                    }

                    if(horizontal) {
                        // A baseline of 1 or less never fixes the size. Above that, the editor is
                        // widened (or made taller) to the scaled baseline. Rotated JalsaLio is
                        // excluded unless the type is 12.
                        if(baseline > 1.0F && innerWidth < baseline * scale) {
                            if(this.objectType == 12) {
                                fixedWidth = (int)(baseline * scale);
                            } else if(!this.solidObject.isJalsaLio() || this.solidObject.getTotalAngle() == 0.0F) {
                                fixedWidth = (int)(baseline * scale);
                            }
                        }
                    } else if(baseline > 1.0F && innerHeight < baseline * scale) {
                        if(this.objectType == 12) {
                            fixedHeight = (int)(baseline * scale);
                        } else if(!this.solidObject.isJalsaLio() || this.solidObject.getTotalAngle() == 0.0F) {
                            fixedHeight = (int)(baseline * scale);
                        }
                    }
                }

                float frameWidth = innerWidth / scale;
                float frameHeight = innerHeight / scale;
                if(frameWidth <= 0.0F) {
                    frameWidth = minSize;
                }

                if(frameHeight <= 0.0F) {
                    frameHeight = minSize;
                }

                if(sizeChanged) {
                    result = true;
                }

                if(sizeChanged || (this.resolveBaseAttr() == 2 || this.resolveAttrIndex() == 2) && this.getSolidObject() != null && !this.getSolidObject().isPGFreeTable()) {
                    if(this.objectType != 7 && this.objectType != 24) {
                        boolean jalsaLio = this.solidObject != null?this.solidObject.isJalsaLio():false;

                        // In slide view, non-JalsaLio shapes with align kind 1 to 3 take their
                        // frame from the default text size, with no insets. This only happens
                        // while the default height minus right and bottom stays positive.
                        // Otherwise the calculated frame is used.
                        if(this.solidObject != null && ShapeUtil.isSlideViewActive() && !jalsaLio && this.solidObject.getJalsaLio_NodeType() != -2 && (alignKind == 1 || alignKind == 2 || alignKind == 3) && this.solidObject.getDefaultTextSize().getHeight() - right - bottom > 0.0D) {
                            float textWidth = (float)this.solidObject.getDefaultTextSize().getWidth();
                            float textHeight = (float)this.solidObject.getDefaultTextSize().getHeight() - right - bottom;
                            SelectionUtil.updateShapeFrame(model, this.contentRef, textWidth, textHeight, 0.0F, 0.0F, 0.0F, 0.0F);
                        } else {
                            float targetWidth = frameWidth;
                            float targetHeight = frameHeight;
                            boolean isType14 = this.objectType == 14;
                            // Types 12 and 14 outside JalsaLio take the default text size minus
                            // insets. Type 12 uses it every time, and type 14 only where that
                            // value is negative.
                            if((this.objectType == 12 || isType14) && !this.solidObject.isJalsaLio()) {
                                float defaultWidth = (float)(this.solidObject.getDefaultTextSize().getWidth() - DlgUtility.toPixels(this.getLeftInset()) - DlgUtility.toPixels(this.getInsetTop()));
                                float defaultHeight = (float)(this.solidObject.getDefaultTextSize().getHeight() - DlgUtility.toPixels(this.getInsetRight()) - DlgUtility.toPixels(this.getInsetBottom()));
                                if(isType14) {
                                    targetWidth = defaultWidth < 0.0F?defaultWidth:targetWidth;
                                    targetHeight = defaultHeight < 0.0F?defaultHeight:targetHeight;
                                } else {
                                    targetWidth = defaultWidth;
                                    targetHeight = defaultHeight;
                                }
                            }

                            SelectionUtil.updateShapeFrame(model, this.contentRef, targetWidth, targetHeight, 0.0F, 0.0F, 0.0F, 0.0F);
                        }
                    } else {
                        // Types 7 and 24 scale the shape frame instead of setting its size.
                        EditorHelper.applyShapeScaleTo(model, this.contentRef, frameWidth, frameHeight, true);
                    }
                }

                if(scaleChanged) {
                    result = true;
                }

                if(rotationChanged) {
                    result = true;
                }

                // Editor bounds are set only while editing and when the root view has content.
                // Where no fixed size applies, the preferred size is used, plus 2 px for type-13
                // objects and 4 px for a font style.
                if(editor.getEditorUI().getRootView().getContent() != null && this.isEditing()) {
                    // When bounds are updated and something changed, refreshShape runs here and
                    // result becomes false, which tells callers that no further refresh is needed.
                    if(updateBounds && this.textLayout != null && (scaleChanged || sizeChanged || rotationChanged || this.getSolidObject() != null && this.getSolidObject().isPGFreeTable() || this.getSolidObject() != null && this.getSolidObject().getRecalcText())) {
                        result = false;
                        this.textLayout.refreshShape();
                    }

                    editor.setBounds((int)editorX, (int)editorY, fixedWidth != -1?fixedWidth:editor.getEditorUI().getPreferredSize(editor).width + (padBorder?2:0) + (hasFontStyle?4:0), fixedHeight != -1?fixedHeight:editor.getEditorUI().getPreferredSize(editor).height + (padBorder?2:0));
                }
            }
        } finally {
            model.getLayoutState().setSuspended(false);
        }

        return result;
    }

    // Tells whether the insets or the text size no longer match the stored layout.
    private boolean needsLayout(DocumentModel model, float width, float height, float scale) {
        if(this.isTextFrame()) {
            float insetLeft = this.getLeftInset();
            float insetTop = this.getInsetTop();
            float insetBottom = this.getInsetBottom();
            float insetRight = this.getInsetRight();
            float frameWidth = width / scale;
            float frameHeight = height / scale;
            float[] origin = this.getTextOrigin(model);
            float[] bounds = this.getTextBounds(model);
            // The four stored margins, in getTextBounds order, must equal the right, bottom, left
            // and top insets exactly; any difference forces a relayout.
            if(insetRight == bounds[0] && insetBottom == bounds[1] && insetLeft == bounds[2] && insetTop == bounds[3]) {
                int baseAttr = this.resolveBaseAttr();
                int attrIndex = this.resolveAttrIndex();
                // Linked objects ignore both alignment values, so both dimensions are compared.
                if(this.solidObject != null && ObjectRenderUtil.isLinked(this.solidObject)) {
                    baseAttr = 0;
                    attrIndex = 0;
                }

                int orientation = this.getOrientation();
                // For vertical orientations the first stored size is compared with the frame
                // height and the second with the frame width. A difference of 1 px or more counts
                // as a change.
                if(orientation != 0 && orientation != 4) {
                    if(baseAttr != 2 && Math.abs(origin[1] - frameHeight) >= 1.0F) {
                        return true;
                    }

                    if(attrIndex != 2 && Math.abs(origin[0] - frameWidth) >= 1.0F) {
                        return true;
                    }
                } else {
                    if(baseAttr != 2 && Math.abs(origin[0] - frameWidth) >= 1.0F) {
                        return true;
                    }

                    if(attrIndex != 2 && Math.abs(origin[1] - frameHeight) >= 1.0F) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        } else {
            float[] bounds = this.getTextBounds(model);
            // For types other than 7 and 24, any nonzero stored margin forces a relayout.
            if(this.objectType != 7 && this.objectType != 24 && (bounds[0] != 0.0F || bounds[1] != 0.0F || bounds[2] != 0.0F || bounds[3] != 0.0F)) {
                return true;
            } else {
                float left = DlgUtility.toPixels(this.getLeftInset() * scale);
                float top = DlgUtility.toPixels(this.getInsetTop() * scale);
                float bottom = DlgUtility.toPixels(this.getInsetBottom() * scale);
                float right = DlgUtility.toPixels(this.getInsetRight() * scale);
                float innerWidth = width - left - top;
                float innerHeight = height - bottom - right;
                float frameWidth = innerWidth / scale;
                float frameHeight = innerHeight / scale;
                float[] origin = this.getTextOrigin(model);
                int baseAttr = this.resolveBaseAttr();
                int attrIndex = this.resolveAttrIndex();
                if(this.solidObject != null && ObjectRenderUtil.isLinked(this.solidObject)) {
                    baseAttr = 0;
                    attrIndex = 0;
                }

                int flag = 0;
                int alignKind;
                if(this.getSolidObject() != null) {
                    alignKind = this.getAlignKind();
                } else {
                    alignKind = this.getOrientation();
                }

                if(alignKind != 0 && alignKind != 4) {
                    if(baseAttr != 2 && Math.abs(origin[1] - frameHeight) >= 1.0F) {
                        return true;
                    }

                    if(attrIndex != 2 && Math.abs(origin[0] - frameWidth) >= 1.0F) {
                        return true;
                    }
                } else {
                    if(baseAttr != 2 && Math.abs(origin[0] - frameWidth) >= 1.0F) {
                        return true;
                    }

                    if(attrIndex != 2 && Math.abs(origin[1] - frameHeight) >= 1.0F) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * Finds the shape mediator from the kind of component. For JalsaLio node type 4, it flags
     * every one-character run with a positive level as dirty (enable) or not, and fires a change
     * event per run with document events turned off. It then attaches or detaches the document's
     * JalsaLio sync on the editor. getHostGraph runs before and releaseHostGraph after, so the
     * layout is bound to the host model during the update.
     */
    public void propagateJalsaLio(boolean enable, JComponent component) {
        IShapeMediator mediator = null;
        if(component instanceof TextEditor) {
            mediator = ((TextEditor)component).getShapeMediator();
        } else if(component instanceof ShapeEditView && ((ShapeEditView)component).getAppType() == 2) {
            mediator = ((ShapeEditView)component).getMediator();
        } else if(component instanceof ObjectMediatorHub) {
            mediator = (IShapeMediator)((ObjectMediatorHub)component).invoke(21, (Object)null);
        } else if(component instanceof ShapeEditView && ((ShapeEditView)component).getAppType() == 0) {
            mediator = ((ShapeView)component).getMediator();
        }

        if(mediator == null) {
            return;
        }

        // Only JalsaLio with node type 4 propagates. Any other object returns without changes.
        if(this.solidObject != null && this.solidObject.isJalsaLio() && this.solidObject.getJalsaLio_NodeType() == 4) {
            TextEditor smartEditor;
            // The component itself is used as the editor when the mediator reports app type 1 and
            // the component is a TextEditor.
            if(mediator.getAppType() == 1 && component instanceof TextEditor) {
                smartEditor = (TextEditor)component;
            } else {
                smartEditor = EditorHelper.getNavigationService().getEditor(this.document, this.objectType);
            }

            DocumentModel model = this.findTextHolder();
            if(smartEditor == null || model == null) {
                return;
            }

            CellFormat format = model.getEditor();
            long start = this.getContentStart();
            long end = this.getContentEnd();
            long offset = start;
            this.getHostGraph();
            smartEditor.beginUpdate();
            // Events are restored in finally, while endUpdate and releaseHostGraph run only after
            // a normal exit.
            boolean notifyEnabled = model.isEventsEnabled();
            model.setEventsEnabled(false);
            boolean suspended = ((ShapeController)mediator).isSuspended();

            try {
                // When the controller is suspended, the runs are not flagged, but the JalsaLio
                // sync is still attached or detached.
                if(!suspended) {
                    boolean cleared = false;

                    long next;
                    for(; offset < end; offset = next) {
                        TextRun run = model.getLeafElement(offset);
                        next = run.getEndOffset(model);
                        // A run of length 1 with a positive level is the marker run that gets
                        // flagged, and each one fires its own change event covering one character.
                        if(next - offset == 1L && format.getLevelE(run) > 0) {
                            ((FtRangeAttr)run).setDirty(enable);
                            model.fireChangedUpdate(model.createNode(model, offset, next - offset, 4, 0));
                            if(!enable) {
                                cleared = true;
                            }
                        }
                    }
                }

                JalsaLioSync sync = ((WpDocument)model).getJalsaLioSync();
                if(enable) {
                    smartEditor.attachJalsaLio(sync);
                } else {
                    smartEditor.detachJalsaLio(sync);
                    // Detaching also resets the sync's range.
                    sync.resetRange();
                }
            } finally {
                model.setEventsEnabled(notifyEnabled);
            }

            smartEditor.endUpdate();
            this.releaseHostGraph(model);
        }

    }

    /**
     * Text frames start through beginEditing. Other shapes are marked as editing, the editor
     * becomes the host, the span and layout are made sure to exist, fonts are rescaled when the
     * zoom changed, and rotation and layout are set. Sizing goes through layoutShape and the caret
     * is positioned. Finally the view is attached, the editor is added to the component (except
     * for type 7), and editor edit mode starts (except for PG free tables).
     */
    @Override
    public void beginEdit(JComponent component, float x, float y, float width, float height, double rotation, float scale) {
        // JalsaLio propagation is enabled before editing state and layout are set up.
        this.propagateJalsaLio(true, component);
        this.setNeedsRefresh(false);
        if(this.isTextFrame()) {
            this.beginEditing(component, x, y, width, height, rotation, scale);
        } else {
            this.setEditing(true);
            TextEditor editor = this.getLayer();
            this.setHostView(editor);
            editor.setOpaque(false);
            boolean refresh = false;
            editor.setTextContent(this);
            DocumentModel model = this.findTextHolder();
            if(this.solidObject != null) {
                this.solidObject.setJalsaLioToShape(false);
                this.solidObject.pauseAdjustByShape(false);
            }

            float editScale = scale;
            boolean handled = false;
            boolean rotationChanged = false;
            editor.setTextContent(this);
            // The scale is truncated to two decimals before it is compared with the editor zoom,
            // so 1.256 becomes 1.25 and matches a zoom of 1.25.
            boolean scaleChanged = (int)(scale * 100.0F) / 100.0F != EditorHelper.getBorderService().getZoom(editor);
            if(editor.getCellRenderer() == null) {
                editor.setCellRenderer(new AnimationListCell(editor, this.objectType));
            }

            this.contentRef = this.getOrCreateModel();
            // A newly built layout still needs refreshShape, so refresh is set.
            if(this.textLayout == null) {
                refresh = true;
                this.textLayout = this.createLayout(false);
            }

            if(scaleChanged) {
                this.applyFontScale((double)editScale, editor);
            }

            // A change of rotation also forces refreshShape after sizing.
            if(rotation == this.textLayout.getRotation()) {
                rotationChanged = false;
            } else {
                refresh = true;
                rotationChanged = true;
            }

            this.textLayout.setRotation(rotation);
            this.notifyLayout(editor, this.textLayout);
            this.textLayout.applyBullet(model);
            // dirty is true here, since setEditing ran above.
            this.textLayout.setVertical(this.dirty);
            this.layoutShape(editor, model, x, y, width, height, editScale, scaleChanged, true, rotationChanged);

            if(refresh) {
                this.textLayout.refreshShape();
            }

            AppContext2 context = editor.getMainControl();
            if(editor.getCaret() != null && context != null) {
                ObjectMediatorHub hub = context.getSpreadsheet();
                // For type 7 in a spreadsheet, the caret is hidden when the active row or column
                // is locked; in other cases it is shown.
                if(hub != null && this.objectType == 7) {
                    if(hub != null && this.objectType == 7 && (((SpreadsheetView)hub.invoke(23, (Object)null)).getActiveSheet().isRowLocked((Integer)hub.invoke(8, (Object)null)) || ((SpreadsheetView)hub.invoke(23, (Object)null)).getActiveSheet().isColumnLocked((Integer)hub.invoke(10, (Object)null)))) {
                        editor.getCaret().setVisibleFlag(false);
                    }
                } else {
                    editor.getCaret().setVisibleFlag(true);
                }

                if(context.getAppKind() != 2 || context.getShapeMediator() == null || context.getShapeMediator().getView() == null || !context.getShapeMediator().getView().isDndDragging()) {
                    // A chart editor's layout without a host is initialised against the frame's
                    // root view before the caret is positioned.
                    if(ChartUtils.hasMainChartEditor(context) && this.frame != null && this.frame.getEditorUI() != null && this.frame.getEditorUI().getRootView() != null) {
                        TextFrame layout = this.getTextLayout();
                        if(layout != null && layout.getHost() == null) {
                            layout.reinitLayout(this.frame.getEditorUI().getRootView());
                        }
                    }

                    editor.getCaret().setPosition(this.getCaretOffset());
                    // In app kind 2 edit modes, a chart editor in mode 1 with changes or a pending
                    // edit stops all editing first.
                    if(context.getAppKind() == 2 && (SelectionUtil.isPrimaryEditMode(this.frame.getViewMode()) || SelectionUtil.isSecondaryEditMode(this.frame.getViewMode()))) {
                        SlideEditorPanel panel = (SlideEditorPanel)ShapeUtil.getDocumentOf(this.frame.getTextDocument()).getEditorPanel();
                        if(panel.getChartEditor() != null && panel.getChartEditor().getMode() == 1 && (panel.getChartEditor().isDirty() || panel.getChartEditor().hasPendingEdit())) {
                            panel.getChartEditor().stopAllEditing();
                        }
                    }
                }
            }

            editor.validateLayout();
            this.attachView(component, this.getSolidObject());
            // Type-7 editors are not added to the component, and stopEdit does not remove them.
            if(this.objectType != 7) {
                component.add(editor, 0);
                if(!AppContext2.batchMode) {
                    editor.requestFocusLater();
                }

                editor.revalidate();
            }

            // PG free tables skip the editor's beginEdit.
            if(this.getSolidObject() != null && !this.getSolidObject().isPGFreeTable()) {
                editor.beginEdit();
            }
        }

    }

    /**
     * Resolves the shape view from the kind of component, adjusts the shape's text size through
     * TextAutoFitter, and for text frames rebuilds the layout with createLayout(model, true). A
     * JalsaLio-to-shape object requires textLayout to be set before this call.
     */
    protected void attachView(JComponent component, ISolidObject object) {
        ShapeView view = null;
        if(component instanceof TextEditor) {
            view = ((TextEditor)component).getShapeMediator().getView();
        } else if(component instanceof ShapeEditView && ((ShapeEditView)component).getAppType() == 2) {
            view = (ShapeEditView)component;
        } else if(component instanceof ObjectMediatorHub) {
            view = ((IShapeMediator)((ObjectMediatorHub)component).invoke(21, (Object)null)).getView();
        } else if(component instanceof ShapeEditView && (((ShapeEditView)component).getAppType() == 0 || ((ShapeEditView)component).getAppType() == 3)) {
            view = (ShapeView)component;
        }

        // Shapes flagged as JalsaLio-to-shape refresh their layout before the text is laid out.
        if(object != null && object.isJalsaLioToShape()) {
            this.textLayout.refreshShape();
        }

        TextAutoFitter.adjustTextSize(object, view, 2);
        DocumentModel model = this.findTextHolder();
        if(this.isTextFrame()) {
            this.createLayout(model, true);
        }

    }

    /**
     * Sends the zoom to the border service as a percentage style; text frames are skipped.
     */
    protected void applyFontScale(double scale, TextEditor editor) {
        if(!this.isTextFrame()) {
            ShapeStyle style = new ShapeStyle();
            float value;
            if(EditorHelper.isGroupF(this.objectType)) {
                value = (float) NumberMath.round(scale, (double) 2.0F);
            } else {
                value = (float)scale;
            }

            // Group-F types go through NumberMath.round and get 0.005 added before truncation;
            // other types are truncated directly, so a scale of 1.5 gives 150.
            style.setScale((short)((int)(value * 100.0F + (EditorHelper.isGroupF(this.objectType)?0.005D:0.0D))));
            EditorHelper.getBorderService().applyStyle(editor, this, style);
        }

    }

    /**
     * Works only while editing: it moves the caret to the position before the span's end, or to a
     * PG free table's range end, and inserts text there. App kind 2 inserts through
     * SelectionUtil.insertText.
     */
    @Override
    public void applyInsertText(String text) {
        if(this.isEditing()) {
            TextEditor editor = this.getLayer();
            DocumentModel model = this.findTextHolder();
            long position = this.contentRef.getEndPosition(model) - 1L;
            if(this.getSolidObject() != null && this.getSolidObject().isPGFreeTable()) {
                long rangeEnd = BorderResolver.getRangeEnd(editor, this.contentRef.getStartPosition(model));
                if(rangeEnd != -1L) {
                    position = rangeEnd;
                }
            }

            editor.getCaret().moveDot(position);
            if(this.frame != null && this.frame.getMainControl().getAppKind() == 2) {
                SelectionUtil.insertText(text, editor, true, true);
            } else {
                editor.clearSelection();
                SelectionUtil.applyText(text, editor);
                editor.insertString(text, text, position, false);
            }
        }

    }

    /**
     * Works only while editing: it inserts at the caret, or at a PG free table's range end when
     * that is not -1.
     */
    @Override
    public void setAllText(String text) {
        if(this.isEditing()) {
            TextEditor editor = this.getLayer();
            DocumentModel model = this.findTextHolder();
            long position = editor.getCaretPosition();
            if(this.getSolidObject() != null && this.getSolidObject().isPGFreeTable()) {
                long rangeEnd = BorderResolver.getRangeEnd(editor, this.contentRef.getStartPosition(model));
                if(rangeEnd != -1L) {
                    position = rangeEnd;
                }
            }

            editor.clearSelection();
            SelectionUtil.applyText(text, editor);
            editor.insertString(text, text, position, false);
        }

    }

    /**
     * Works only while editing: it applies text over the span from its start to the position
     * before its end. A PG free table's range end replaces that end when it is not -1.
     */
    @Override
    public void replaceSelection(String text) {
        if(this.isEditing()) {
            TextEditor editor = this.getLayer();
            DocumentModel model = this.findTextHolder();
            long start = this.contentRef.getStartPosition(model);
            long end = this.contentRef.getEndPosition(model) - 1L;
            if(this.getSolidObject() != null && this.getSolidObject().isPGFreeTable()) {
                long rangeEnd = BorderResolver.getRangeEnd(editor, this.contentRef.getStartPosition(model));
                if(rangeEnd != -1L) {
                    end = rangeEnd;
                }
            }

            if(this.frame != null && this.frame.getMainControl().getAppKind() == 2) {
                DocumentViewUtils.applyToRange(text, editor, true, true, start, end);
            } else {
                editor.clearSelection();
                DocumentViewUtils.applyToRange(text, editor, true, false, start, end);
                editor.insertString(text, text, end, false);
            }
        }

    }

    /**
     * 结束编辑
     */
    @Override
    public void stopEdit(JComponent container)
    {
        // JalsaLio changes are propagated before the pending sync is flushed, so the flush
        // includes them.
        propagateJalsaLio(false, container);

        JalsaLioSync.flushPending();

        // Text frames end through endEditing and skip everything below.
        if (isTextFrame()) {
            endEditing(container);
            return;
        }

        // The frame's null helper is reset before editing is marked as finished.
        if (frame != null) {
            frame.getNullHelper().reset();
        }
        setEditing(false);
        if (textLayout != null) {
            textLayout.setVertical(dirty);
        }

        TextEditor editor = getLayer();
        setHostView(null);

        AppContext2 prop = editor.getContext();
        ISolidObject solidObj = getSolidObject();
        // Closing a PG free table's table editor also resets the status and sets action 820 to 0.
        if (solidObj != null && solidObj.isPGFreeTable() && editor.getTableEditor() != null) {
            editor.getTableEditor().close();
            if (prop != null) {
                BorderResolver.updateStatus(prop, null);
                prop.getActionManager().setState(820, 0);
            }
        }
        editor.getDocFlagTimer(null);
        editor.getCaret().setVisibleFlag(false);
        editor.getSelectionPainter().clear();

        // Read before any edit state is cleared, so the caret can be collapsed to this position
        // afterwards.
        long textRef = getCaretOffset();
        // Footer-like placeholders holding a single character drop their edit state.
        if (solidObj != null && ShapeUtil.isFooterLike(solidObj.getPlaceHolderType())
                && editor.getDocument() != null) {
            if (getOrCreateModel() != null
                    && getOrCreateModel().getSpanLength(
                            editor.getDocument()) == 1) {
                clearEditState();
            }
        }
        if (textLayout != null)
            textLayout.setOffset(0, 0);
        // A non-negative offset collapses the caret there. A highlighted link item that lies
        // wholly inside the content is then unhighlighted.
        if (textRef >= 0) {
            CaretState caretState = editor.getCaret();
            caretState.setPosition(textRef);
            caretState.setMark(textRef);
            ((CaretPainter) editor.getCaret()).repaintCaret();
            editor.childList(false);
            FlowItem highlight = LinkRemover.findItem(editor);
            if (highlight != null) {
                DocumentModel doc = editor.getDocument();
                if (doc != null) {
                    long s = highlight.getStart(doc);
                    long e = highlight.getEnd(doc);
                    if (s >= getContentStart() && e <= getContentEnd())
                        highlight.highlighted = false;
                }
            }
        }
        if (!(container instanceof ChartControl))
            PGTableUtil.setDrawing(editor, false);
        editor.getToolPanel().getScrollState().getIndicator().setLevel(0);
        EditStateManager manager = editor.getToolPanel().getStateManager();
        if (manager != null) {
            manager.setState((byte) 1);
        }
        editor.getToolPanel().getScrollState().setOrigin(new Point());
        editor.getCaretTimer().stop();
        // Type 7 never had the editor added, so it is not removed. Focus returns to the container
        // except for type 14 with a type-23 object outside app type 2, and for type 19 in a chart
        // control whose document exists.
        if (objectType != 7) {
            container.remove(editor);
            container.revalidate();
            boolean needFocus = true;
            if (objectType == 14) {
                if (prop != null && prop.getAppType() != 2) {
                    ISolidObject so = getSolidObject();
                    if (so != null && so.getObjectType() == 23)
                        needFocus = false;
                }
            }
            if (objectType == 19 && container instanceof ChartControl)
                if (ShapeUtil.hasDocument(document))
                    needFocus = false;
            if (needFocus)
                container.requestFocus();
        }
        ClipUtils.unregister(this);
        // -65537 has every bit set except the one for 65536, so andStatus clears only that flag.
        if (prop != null)
            prop.getActionManager().andStatus(-65537);
    }

    /**
     * 重新对文本对象做布局
     */
    public void refreshLayout2()
    {
        // While editing, or when a layout exists, it rebinds when the document changed (unless
        // read-only or the edit state mode is nonzero) and then refreshes. Outside editing with no
        // layout, a new one is created instead.
        DocumentModel doc = findTextHolder();
        if (isEditing()) {
            if (doc != textLayout.getHost() && !isReadOnly()
                    && getLayer().getContext().getEditState().mode == 0) {
                textLayout.rebindHost(doc);
            }
            textLayout.refreshShape();
        } else {
            if (textLayout == null) {
                textLayout = getTextLayout();
            } else {
                if (doc != textLayout.getHost() && !isReadOnly()
                        && getLayer().getContext().getEditState().mode == 0) {
                    textLayout.rebindHost(doc);
                }
                textLayout.refreshShape();
            }
        }
    }

    /*
     * 计算文本被排版后所占用的宽度和高度
     *
     * @ret 长度为2的Float数组，0：宽度，1：高度
     */
    @Override
    public float[] applyOffsets(int width, int height)
    {
        // Fixes the layout to width by height, refreshes it, and returns the laid-out content
        // size. Type 19 swaps the two at a rotation of exactly plus or minus PI/2, so 100 by 40
        // fixes width 40 and height 100.
        float sizes[] = new float[2];
        DocumentModel doc = findTextHolder();
        if (isEditing() && textLayout != null) {
            if (objectType == 19) {
                double rotation = textLayout.getRotation();
                if (rotation == (Math.PI / 2.0)
                        || rotation == (-Math.PI / 2.0)) {
                    textLayout.setFixedWidth(height);
                    textLayout.setFixedHeight(width);
                } else {
                    textLayout.setFixedWidth(width);
                    textLayout.setFixedHeight(height);
                }
            } else {
                textLayout.setFixedWidth(width);
                textLayout.setFixedHeight(height);
            }
            if (doc != textLayout.getHost() && !isReadOnly()
                    && getLayer().getContext().getEditState().mode == 0) {
                textLayout.rebindHost(doc);
            }
            textLayout.refreshShape();
            sizes[0] = textLayout.getContentWidth();
            sizes[1] = textLayout.getContentHeight();
        } else {
            contentRef = getOrCreateModel();
            if (textLayout == null) {
                textLayout = createLayout(false);
            }

            if (objectType == 19) {
                double rotation = textLayout.getRotation();
                if (rotation == (Math.PI / 2.0)
                        || rotation == (-Math.PI / 2.0)) {
                    textLayout.setFixedWidth(height);
                    textLayout.setFixedHeight(width);
                } else {
                    textLayout.setFixedWidth(width);
                    textLayout.setFixedHeight(height);
                }
            } else {
                textLayout.setFixedWidth(width);
                textLayout.setFixedHeight(height);
            }
            if (doc != textLayout.getHost() && !isReadOnly()
                    && getLayer().getContext().getEditState().mode == 0) {
                textLayout.rebindHost(doc);
            }
            textLayout.refreshShape();
            sizes[0] = textLayout.getContentWidth();
            sizes[1] = textLayout.getContentHeight();
        }
        return sizes;
    }

    @Override
    public float[] getContentSize()
    {
        // Creates the layout if needed. For type 24 one pixel is taken off the width when the
        // vertical align is 0 or 4, and off the height otherwise, so 80 by 20 becomes 79 by 20 in
        // the first case.
        float sizes[] = new float[2];
        textLayout = getTextLayout();
        int temp1 = 0, temp2 = 0;
        if (objectType == 24) {
            int i = getVerticalAlign();
            if (i == 0 || i == 4)
                temp1 = 1;
            else
                temp2 = 1;
        }
        sizes[0] = textLayout.getContentWidth() - temp1;
        sizes[1] = textLayout.getContentHeight() - temp2;
        return sizes;
    }

    /**
     * 对当前的文本内容进行TextLayout再对齐和绘制处理
     */
    @Override
    public void relayout(boolean isDraw)
    {
        // Aligns and lays the text out again. While editing, the caret may be moved, alignment is
        // reapplied, the layout is rebound and refreshed when isDraw is set, and the editor is
        // resized to its preferred size. Outside editing, a missing layout is built, and an
        // existing one is realigned and refreshed when isDraw is set.
        TextEditor edit = getLayer();
        AppContext2 prop = edit.getContext();
        DocumentModel doc = findTextHolder();
        if (isEditing()) {
            // For content with the selected attribute outside app type 2, the caret moves to the
            // content start with adjusting switched on.
            if (isSpecialAttrib() == 1 && prop != null
                    && prop.getAppType() != 2) {
                edit.getCaret().setAdjusting(true);
                edit.getCaret().moveTo(getCaretOffset(), false);
                edit.getCaret().setAdjusting(false);
            }
            refreshLayout();

            if (doc != textLayout.getHost() && !isReadOnly() && prop != null
                    && prop.getEditState().mode == 0) {
                textLayout.rebindHost(doc);
            }
            
            if(isDraw) {
            	textLayout.refreshShape();
            }

            if (isSpecialAttrib() == 1 && !isTextFrame())
                edit.setSize(edit.getEditorUI().getPreferredSize(edit).width, edit.getEditorUI().getPreferredSize(edit).height);
            // A nonzero base alignment resets any layout offset to 0,0.
            if (resolveBaseAttr() != 0) {
                if (textLayout.getOffsetX() != 0.0F || textLayout.getOffsetY() != 0.0F) {
                    textLayout.setOffset(0, 0);
                }
            }
            edit.setLayoutSize(edit.getEditorUI().getPreferredSize(edit).width, edit.getEditorUI().getPreferredSize(edit).height);

        } else {
            // Without a layout, isDraw builds one through getTextLayout, which calls
            // createLayout(true) and refreshes the shape; otherwise createLayout(false) is used.
            if (textLayout == null) {
                if (isDraw){
                    textLayout = getTextLayout();

                }else {
                    textLayout = createLayout(false);

                }
            } else {
                refreshLayout();
                if (doc != textLayout.getHost() && !isReadOnly()
                        && prop != null && prop.getEditState().mode == 0) {
                    textLayout.rebindHost(doc);
                }
                if(isDraw) {
                	textLayout.refreshShape();
                }

            }
        }

    }

    @Override
    public void updateLayout()
    {
        relayout(true);
    }

    public void createLayout(DocumentModel doc, boolean flag)
    {
        // Unlike createLayout(boolean), this replaces any existing layout and builds the new one
        // on the editor's root view.
        TextEditor edit = getLayer();
        contentRef = getOrCreateModel();
        refreshLayout();
        
        short args[] = computeSpecs();
        // The old layout is detached after clearEditState, so the editor no longer points at it.
        if(textLayout != null) {
        	clearEditState();
        	textLayout.detach();
        	textLayout = null;
        }
        textLayout = new TextFrame(contentRef, edit.getEditorUI().getRootView(), doc, solidObject,
                args[0], args[1], false);
        if(isTextFrame()) {
        	textLayout.setShape(getSolidObject());
        	edit.getEditorUI().getRootView().bindShape(getSolidObject());
        	if(textLayout.getFixedWidth() == Float.MAX_VALUE || textLayout.getFixedHeight() == Float.MAX_VALUE) {
        		textLayout.setFixedWidth(getOffsetX());
        		textLayout.setFixedHeight(getOffsetY());
        	}
        }
        notifyLayout(edit, textLayout);

        // flag decides whether the new layout is laid out immediately.
        if (flag) {
        	textLayout.refreshShape();
        }
        if (isEditing()) {
            if (isSpecialAttrib() == 1)
                edit.getCaret().moveTo(getCaretOffset(), false);
            if (isSpecialAttrib() == 1 && !isTextFrame()) {
                edit.setSize(edit.getEditorUI().getPreferredSize(edit).width, edit.getEditorUI().getPreferredSize(edit).height);
            }
            if (resolveBaseAttr() != 0) {
                if (textLayout.getOffsetX() != 0 || textLayout.getOffsetY() != 0) {
                    textLayout.setOffset(0, 0);
                }
            }
        }
    }

    public synchronized void applyEditSync(DocumentModel doc, boolean flag)
    {
        applyEdit(doc, flag, true);
    }

    public synchronized void applyEdit(DocumentModel doc, boolean j_io, boolean flag)
    {
        // j_io为true时由调用方负责批量更新状态的开启与关闭
        boolean reserveFlag = j_io;
        // Batch update is switched on here and off in finally only when this method switched it
        // on.
        if (!j_io)
        	doc.getDocument().setBatchUpdate(true);
        try {
        	createLayout(doc, flag);
        } finally {
            if (!reserveFlag)
            	doc.getDocument().setBatchUpdate(false);
        }
    }

    public void updateTextAttributes()
    {
    	updateTextAttributesWith(false);
    }

    public void updateTextAttributesWith(boolean exp_is_ole)
    {
    	// Writes the shape's format id and vertical alignment into the span's paragraph and
    	// character attributes, then stores the vertical kind back into the shape's attributes.
    	DocumentModel doc = findTextHolder();
        doc.getDocument().setBatchUpdate(true);
        try {
            AttributeSet2 attrSet1;
            CellFormat tAttr = doc.getEditor();
            attrSet1 = new AttributeSet2();
            AttributeSet2 attrSet2 = new AttributeSet2();
            int k = 0;
            // Align kinds 0, 4, 2 and 7 use the raw width and height attributes; other kinds are
            // remapped through resolveTypeA and resolveTypeB.
            if (getAlignKind() == 0
                    || getAlignKind() == 4
                    || getAlignKind() == 2
                    || getAlignKind() == 7) {
                k = getTextKind();
                // With exp_is_ole set, the format id is left out of the attribute set.
                if (!exp_is_ole)
                	tAttr.setFormatId(attrSet1, getSolidType());
                tAttr.setVerticalAlignment(attrSet2, k);
            } else {
                k = resolveTypeB();
                tAttr.setFormatId(attrSet1, resolveTypeA());
                tAttr.setVerticalAlignment(attrSet2, k);
            }
            long rangeStart = contentRef.getStartPosition(doc);
            long rangeLen = contentRef.getSpanLength(doc);
            doc.setParagraphAttributes(rangeStart, rangeLen,
                    attrSet1);
            doc.applyAttributes(rangeStart, rangeLen,
                    attrSet2);
            ISolidObject so = getSolidObject();
            // Kinds of 3 or more are stored in the shape as 0; for example, kind 5 is stored as 0.
            if (so != null)
                so.setTextAttLib(CellAttributes.updateTextAttLib(
                        so.getShareAttLib(), so.getTextAttRow(), so
                                .getTextAttLib(), k < 3 ? k : 0));
        } finally {
        	doc.getDocument().setBatchUpdate(false);
        }
    }

    public void refreshView()
    {
        onEditingChanged(true);
    }

    @Override
    public void onEditingChanged(boolean flag)
    {
        // Reapplies the writing mode and vertical alignment to the span and the alignment to the
        // layout, with painting switched off. flag decides whether the layout is refreshed. The
        // whole update runs under batch update.
        TextEditor edit = getLayer();
        DocumentModel doc = findTextHolder();
        doc.getDocument().setBatchUpdate(true);
        try {
            AttributeSet2 attrSet;
            CellFormat tAttr = doc.getEditor();
            attrSet = new AttributeSet2();
            if (isEditing()) {
                edit.setPaintEnabled(false);
                tAttr.setWritingMode(attrSet, getAlignKind());
                tAttr.setVerticalAlignment(attrSet, getStyleIndex());
                EditorHelper.getNavigationService().applyAttributes(doc, contentRef,
                        attrSet);
                applyAlignment(isSpecialAttrib());
                applyAlign(resolveBaseAttr());
                edit.setPaintEnabled(true);

                if (doc != textLayout.getHost() && !isReadOnly()
                        && edit.getContext().getEditState().mode == 0) {
                    textLayout.rebindHost(doc);
                }
                if(flag) {
                	textLayout.refreshShape();
                }
            } else {
                // Outside editing with no layout, the span is made sure to exist, attributes are
                // written, and a new frame is built on the root view before alignment is applied.
                if (textLayout == null) {
                    contentRef = getOrCreateModel();
                    edit.setPaintEnabled(false);
                    tAttr.setWritingMode(attrSet, getAlignKind());
                    tAttr.setVerticalAlignment(attrSet, getStyleIndex());
                    EditorHelper.getNavigationService().applyAttributes(doc, contentRef,
                            attrSet);
                    short args[] = computeSpecs();
                    if (textLayout == null) {
                        textLayout = new TextFrame(contentRef, edit.getEditorUI().getRootView(), doc,
                                args[0], args[1], false);
                    }
                    
                    // Group-F types bind their shape to the frame in the same way as text frames.
                    boolean l = EditorHelper.isGroupF(objectType);

                    if (isTextFrame() || l) {
                    	textLayout.setShape(getSolidObject());
                    	edit.getEditorUI().getRootView().bindShape(getSolidObject());
                    }
                    notifyLayout(edit, textLayout);
                    applyAlignment(isSpecialAttrib());
                    applyAlign(resolveBaseAttr());
                    edit.setPaintEnabled(true);

                    if(flag) {
                    	textLayout.refreshShape();
                    }
                } else {
                    edit.setPaintEnabled(false);
                    tAttr.setWritingMode(attrSet, getAlignKind());
                    tAttr.setVerticalAlignment(attrSet, getStyleIndex());
                    EditorHelper.getNavigationService().applyAttributes(doc, contentRef,
                            attrSet);
                    applyAlignment(isSpecialAttrib());
                    applyAlign(resolveBaseAttr());
                    edit.setPaintEnabled(true);

                    if (doc != textLayout.getHost() && !isReadOnly()
                            && edit.getContext().getEditState().mode == 0) {
                        textLayout.rebindHost(doc);
                    }
                    if(flag) {
                    	textLayout.refreshShape();
                    }
                }
            }

        } finally {
        	doc.getDocument().setBatchUpdate(false);
        }
    }

    /**
     * 重置大小属性
     *
     * @param width
     *            float
     * @param height
     *            float
     */
    @Override
    public void resetSize(float width, float height)
    {
        // x and y of -1 keep the editor's position, and a scale of 1 is used.
        resizeText(-1, -1, width, height, 1.0F, true);
    }

    /**
     * 改变布局
     */
    @Override
    public void scaleTo(float width, float height, double scale)
    {
        resizeText(-1, -1, width, height, scale, false);
    }

    /**
     * 重置大小属性
     *
     * @param x
     *            float
     * @param y
     *            float
     * @param width
     *            float
     * @param height
     *            float
     * @param scale
     *            double
     */

    @Override
    public void resetSize(float x, float y, float width, float height,
            double scale)
    {
        resizeText(x, y, width, height, scale, true);
    }

    /**
     * 改变布局
     */
    @Override
    public void scaleRectTo(float x, float y, float width, float height, double scale)
    {
        resizeText(x, y, width, height, scale, false);
    }

    private void resizeText(float startPagePos, float endPagePos, float width,
            float height, double scale, boolean flag)
    {
        // Shared body of resetSize and scaleTo: flag decides whether a change found by needsLayout
        // or by the zoom leads to refreshShape.
        TextEditor edit = getLayer();
        DocumentModel doc = findTextHolder();
        doc.getDocument().setBatchUpdate(true);
        try {
            // 取两位小数后的比例只用于与当前比例比较
            double roundedScale = (int) (scale * 100) / 100.0F;
            boolean flag1 = needsLayout(doc, width, height, (float) scale);
            // For example, scale 1.999 is truncated to 1.99, which differs from a zoom of 2.0, so
            // the fonts are rescaled.
            boolean flag2 = (float) roundedScale != EditorHelper.getBorderService().getZoom(edit);

            if (isEditing()) {
                if (flag2) {
                    applyFontScale(scale, edit);
                }
                layoutShape(edit, doc, startPagePos,
                        endPagePos, width, height, (float) scale, flag2,
                        flag, false);
                // PG free tables are refreshed even when nothing else changed.
                if (flag
                        && (flag1
                                || flag2
                                || (getSolidObject() != null && getSolidObject()
                                        .isPGFreeTable()))) {
                    textLayout.refreshShape();
                }
            } else {
                edit.setPaintEnabled(false);
                contentRef = getOrCreateModel();
                if (flag2) {
                    applyFontScale(scale, edit);
                }
                layoutShape(edit, doc, startPagePos,
                        endPagePos, width, height, (float) scale, flag2,
                        flag, false);
                if (flag
                        && (flag1
                                || flag2
                                || (getSolidObject() != null && getSolidObject()
                                        .isPGFreeTable()) || (getSolidObject() != null && getSolidObject().getRecalcText()))) {
                    if (textLayout == null) {
                        // As in paint, a one-character span with flags set gets no layout.
                        if (flags == -1 || contentRef.getSpanLength(doc)!=1) {
                            textLayout = getTextLayout();
                            if (getSolidObject().isPGFreeTable())
                                textLayout.setRenderMode(((SlideEditorPanel) edit
                                        .getContext().getMainView()).getViewSettings().getRenderMode());
                        }
                    } else {
                        if (doc != textLayout.getHost() && !isReadOnly()
                                && edit.getContext().getEditState().mode == 0) {
                            textLayout.rebindHost(doc);
                        }
                        textLayout.refreshShape();
                    }
                }
                edit.setPaintEnabled(true);
            }
        } finally {
        	doc.getDocument().setBatchUpdate(false);
        }

    }

    // 按缩放比例重新设置编辑器的位置和大小
    public void rescaleView(int sx, int sy, double preZoom, double zoom)
    {
        // Moves the editor to sx, sy plus the scaled insets and scales its size by zoom over
        // preZoom; 200 px at preZoom 1 and zoom 1.5 becomes 300.
        TextEditor edit = getLayer();
        int x = (int) (DlgUtility.toPixels(getLeftInset()) * zoom);
        int y = (int) (DlgUtility.toPixels(getInsetRight()) * zoom);
        x = sx + x;
        y = sy + y;

        int w = (int) (edit.getWidth() * zoom / preZoom);
        int h = (int) (edit.getHeight() * zoom / preZoom);
        // Text frames and editors without a parent keep their bounds.
        if (isTextFrame() || edit.getParent() == null)
            return;
        edit.setBounds(x, y, w, h);
    }

    @Override
    public int getVerticalAlign()
    {
        // Returns the span's writing mode when the span exists, and otherwise the document default
        // for key -362 and this type.
        DocumentModel doc = findTextHolder();
        if (contentRef != null)
            return doc.getEditor().getWritingMode(
                    contentRef.asCursor());
        return SprmUtil.docDefault(
                -362, objectType, doc);
    }

    public float[] getTextOrigin(DocumentModel model)
    {
        // Page width and height from the span's outline pattern, converted to pixels. needsLayout
        // compares them with the frame size.
        CellFormat attrFact = model.getEditor();
        short shapeAttrs[] = attrFact.getOutlinePattern(contentRef);
        float arrs[] = new float[2];
        float x = DlgUtility.toPixels(attrFact.getPageWidth(shapeAttrs));
        float y = DlgUtility.toPixels(attrFact.getPageHeight(shapeAttrs));
        arrs[0] = x;
        arrs[1] = y;
        return arrs;
    }

	public float[] getTextBounds(DocumentModel model)
	    {
	        // Top, bottom, left and right margins from the dash pattern, in that order and not
	        // converted. needsLayout compares them with the right, bottom, left and top insets.
	        CellFormat attrFact = model.getEditor();
	        short shapeAttrs[] = attrFact.getDashPattern(contentRef);
	
	        float arrs[] = new float[4];
	        float x;
	        float y;
	        float w;
	        float h;
	
	        x = attrFact.getTopMargin(shapeAttrs);
	        y = attrFact.getBottomMargin(shapeAttrs);
	        w = attrFact.getLeftMargin(shapeAttrs);
	        h = attrFact.getRightMargin(shapeAttrs);
	
	        arrs[0] = x;
	        arrs[1] = y;
	        arrs[2] = w;
	        arrs[3] = h;
	
	        return arrs;
	    }

    @Override
    public void applyLeaf(TextLeaf ctrl, double angle)
    {
        // A width of -1 tells setTextContent to keep the fixed size.
        applyLeafAt(ctrl, -1, -1, angle);
    }

    @Override
    public void applyLeafAt(TextLeaf ctrl, float width, float height, double angle)
    {
        setTextContent(ctrl, width, height, angle, true);
    }

    @Override
    public void setTextContent(TextLeaf ctrl, float width, float height, double angle,boolean refresh)
    {
        // Only type 19 is handled. The leaf is inserted into the first row of the span, the first
        // run's end is moved to cover its length, and a type-19 frame is created when none exists.
        // Rotation is then set and the frame refreshed.
        if (objectType == 19) {
            TextEditor edit = getLayer();
            DocumentModel doc = findTextHolder();
            contentRef = getOrCreateModel();
            if (ctrl != null) {
                PageLayoutView current = (PageLayoutView) EditorHelper
                        .getNavigationService().findView(
                                doc, 10);
                // A write lock is taken unless the page layout view is in the middle of a layout.
                if (current == null || !current.isLayoutRunning()) {
                    doc.beginWrite();
                }
                DoorData docc = doc.getDocument();
                try {
                    // Sheet content uses its updating flag instead of batch update.
                    if (docc instanceof SheetContent) {
                        ((SheetContent) docc).updating = true;
                    } else {
                    	docc.setBatchUpdate(true);
                    }
                    CellLookup.insertRun(doc, document,
                            contentRef.getStartRow(doc), 1, ctrl);
                    // The first run's end is set to its start plus the leaf length, so a leaf of 5
                    // characters at position 40 ends at 45.
                    TextRun run = contentRef.getElementAt(
                            doc, contentRef.getFirstRow(doc));
                    ((FtRangeAttr) run).setEndPos(run
                            .getStartPosition(doc)
                            + ctrl.getSpanLength(doc));
                } finally {
                    if (current == null || !current.isLayoutRunning()) {
                        doc.endWrite();
                    }
                    if (docc instanceof SheetContent) {
                        ((SheetContent) docc).updating = false;
                    } else {
                    	docc.setBatchUpdate(false);
                    }
                }
            }
            controller = ctrl;
            if (textLayout == null) {
                int direction = objectType == 19 ? 2 : 0;
                textLayout = new TextFrame(contentRef, edit.getEditorUI()
                        .getRootView(), doc, solidObject,
                        (short) direction, (short) 2);
                notifyLayout(edit, textLayout);
                textLayout.setKeepLines(true);
            }
            // Rebinding forces a refresh even when refresh was false.
            if(doc != textLayout.getHost()) {
            	textLayout.rebindHost(doc);
            	refresh = true;
            }

            // A width of -1, as passed by applyLeaf, keeps the current fixed size. For exactly
            // plus or minus PI/2 the width and height are swapped.
            if (width != -1 && objectType == 19) {
                if (angle == (Math.PI / 2.0) || angle == (-Math.PI / 2.0)) {
                    textLayout.setFixedWidth(height);
                    textLayout.setFixedHeight(width);
                } else {
                    textLayout.setFixedWidth(width);
                    textLayout.setFixedHeight(height);
                }
            }
            textLayout.setRotation(angle);
            if (refresh) {
                textLayout.refreshShape();
            }
        }
    }

    @Override
    public void insertHyperlink(String text, int width, int height, double textHorizontalMode, String hyperlink)
    {
    	// Lays the text out at the current zoom, then sets the hyperlink on the selection, or at
    	// the end of the span when the selection is locked. Rotation is reset to 0 and the layout
    	// refreshed.
    	TextEditor edit = getLayer();
        DocumentModel doc = findTextHolder();
        contentRef = getOrCreateModel();
        layoutShape(edit, doc, 0, 0, width, height, EditorHelper.getBorderService().getZoom(edit), false, true, false);
        
        long beginPos = contentRef.getStartPosition(doc);
        long endPos;
        // With a locked selection, the link goes at the position before the span's end as an empty
        // range.
        if (SelectionUtil.isSelectionLocked(edit)) {
            beginPos = contentRef.getEndPosition(doc) - 1;
            endPos = beginPos;
        } else {
            beginPos = edit.getSelectionStart();
            endPos = edit.getSelectionEnd();
        }
        ((FormatController) edit.getController()).setHyperlink(edit, beginPos, endPos, text, hyperlink != null, hyperlink);

        if (textLayout == null) {
            textLayout = createLayout(false);
        }
        if (doc != textLayout.getHost() && !isReadOnly()
                && edit.getContext().getEditState().mode == 0) {
            textLayout.rebindHost(doc);
        }
        
        textLayout.setContentRef(contentRef);
        textLayout.setRotation(0);
        textLayout.refreshShape();
    }

    /**
     * 设置文本，并对文本进行放置
     */
    public void setTextAndPlace(String text, float loc, float width,
            double textHorizontalMode)
    {
        DocumentModel doc = findTextHolder();
        // A missing controller is created with the direction attribute from docSettings; an
        // existing one has its characters replaced.
        if (controller == null) {
            int direction = docSettings.getAttrs(
                    new short[0], 268435470);
            controller = new TextLeaf(direction, text, doc);
        } else {
            char[] chars = text.toCharArray();
            controller.setText(chars);
        }
        
        placeRun(controller, loc, width, textHorizontalMode);
    }

    public void setTextAtPoints(String text, double textHorizontalMode, CellRef textStart, CellRef line, CellRef contentStart)
    {
        DocumentModel doc = findTextHolder();
        if (controller == null) {
            int direction = docSettings.getAttrs(new short[0],
                    268435470);
            controller = new TextLeaf(direction, text, doc);
        } else {
            char[] chars = text.toCharArray();
            controller.setText(chars);
        }
        
        // The three CellRef arguments become the depth, row and span attributes of
        // applyContentChange, in that order.
        applyRunStyles(controller, textHorizontalMode, textStart, line, contentStart);
    }

    @Override
    public void placeRun(TextRun contRef, float width, float height,
            double textHorizontalMode)
    {
        // placeRun always resizes and refreshes, while placeContent refreshes nothing.
        applyRunStyles(contRef, width, height, true, textHorizontalMode, true);
    }

    @Override
    public void placeRunWith(TextRun contRef, float width, float height, boolean resize, double textHorizontalMode)
    {
        applyRunStyles(contRef, width, height, resize, textHorizontalMode, true);
    }

    public void placeContent(TextRun ctrl, float width, float height, double angle)
    {
        applyRunStyles(ctrl, width, height, true, angle, false);
    }

    /** 设置文本内容，并进行放置 */
    private void applyRunStyles(TextRun ctrl, float width, float height,
            boolean resize, double textHorizontalMode, boolean refresh)
    {
        // Holds the document's monitor throughout. A RowSpanElement argument becomes the span; any
        // other run is taken as the controller leaf and inserted into the first row under a write
        // lock.
        synchronized (document) {
            boolean ctFrom = true;
            TextEditor edit = getLayer();
            DocumentModel model = findTextHolder();

            contentRef = getOrCreateModel();
            if (ctrl instanceof RowSpanElement) {
                ctFrom = ctrl == contentRef;
                contentRef = (RowSpanElement) ctrl;

                // For types 7 and 24, a placeholder is filled when the first run ends at position
                // 0 or before.
                if (objectType == 7
                        || objectType == 24) {

                	TextRun opraContentCR = contentRef.getElementAt(model, contentRef.getStartRow(model));
                    if (opraContentCR != null && opraContentCR.getEndPosition(model) <= 0 ) {
                        model.fillPlaceholder(model, contentRef);
                    }
                }
            } else {
                controller = (TextLeaf) ctrl;
            }
            // Only a leaf argument is inserted; a span argument already carries its text.
            if (ctrl instanceof TextLeaf) {
                try {
                    model.beginWrite();
                    CellLookup.insertRun(model, document,
                            contentRef.getStartRow(model), 1, ctrl);
                    TextRun run = contentRef.getElementAt(
                            model, contentRef.getFirstRow(model));
                    ((FtRangeAttr) run).setEndPos(run
                            .getStartPosition(model)
                            + controller.getSpanLength(model));
                } finally {
                    model.endWrite();
                }
            }
            if (textLayout == null) {
                short args[] = computeSpecs();
                textLayout = new TextFrame(contentRef, edit.getEditorUI().getRootView(), model,
                        solidObject, args[0], args[1], false);
                if(isTextFrame()) {
                	textLayout.setShape(getSolidObject());
                	edit.getEditorUI().getRootView().bindShape(getSolidObject());
                }
                notifyLayout(edit, textLayout);
            }
            // A span that differs from the previous one is pushed to an existing layout.
            if (!ctFrom) {
            	textLayout.setContentRef(contentRef);
            }

            if(model != textLayout.getHost()) {
            	textLayout.rebindHost(model);
            }
            
            // A width of -1 leaves the shape scale unchanged.
            if (width != -1) {
                EditorHelper.applyShapeScaleTo(
                        model, contentRef, width, height, resize);
            }
			textLayout.setContentRef(contentRef);
			textLayout.setRotation(textHorizontalMode);
			if (refresh) {
				textLayout.refreshShape();
			}

        }
    }

    private void applyContentChange(TextRun target, double size, CellRef depthAttr,
                                    CellRef rowAttr, CellRef spanAttr, boolean refreshFlag, boolean extraFlag) {
        // Applies depth, row and span attributes under the document's monitor. For a span target,
        // each attribute is evaluated against its run and written as the run's position, with the
        // format cache cleared after each evaluation. For other targets, raw attribute arrays are
        // added to docSettings under separate keys, and the indexes are written to the leaf, every
        // cell of the span, and the span itself.
        synchronized (document) {
            TextRun run;
            short[] specs;
            TextEditor editor = getLayer();
            DocumentModel model = findTextHolder();
            boolean mode = true;
            contentRef = getOrCreateModel();
            // A leaf target becomes the controller and is bound into the first row under a write
            // lock, with the first run extended to its length.
            if (target instanceof TextLeaf) {
                controller = (TextLeaf) target;
                try {
                    model.beginWrite();
                    CellLookup.bindCell(model, document,
                            contentRef.getStartRow(model), 1, target);
                    run = contentRef.getRunAt(model, contentRef.getFirstRow(model));
                    ((FtRangeAttr) run).setEndPos(run.getStartPosition(model) +
                            controller.getSpanLength(model));
                } finally {
                    model.endWrite();
                }
            } else {
                if (target instanceof RowSpanElement) {
                    mode = target == contentRef;
                    contentRef = (RowSpanElement) target;
                    if (objectType == 7 || objectType == 24) {
                        run = contentRef.getRunAt(model, contentRef.getStartRow(model));
                        if (run != null && run.getEndPosition(model) <= 0L)
                            model.repairRange(model, contentRef);
                    }
                }
            }
            if (textLayout == null) {
                specs = computeSpecs();
                textLayout = new TextFrame(contentRef,
                        editor.getHolder().getLayoutEditor(),
                        model,
                        solidObject,
                        specs[0],
                        specs[1], false);
                if (isTextFrame()) {
                    textLayout.setShape(getSolidObject());
                    editor.getHolder().getLayoutEditor().addObject(getSolidObject());
                }
                notifyLayout(editor, textLayout);
            }
            if (!mode)
                textLayout.setContentRef(contentRef);
            CellFormat format = model.getEditor();
            // For type 7, the writing mode in depthAttr is set to 0 before depthAttr is applied.
            if (objectType == 7)
                format.setWritingMode((AttributeSet2) depthAttr, 0);
            if (model != textLayout.getHost())
                textLayout.rebindHost(model);
            Object previous = null;
            int offset = 0;
            if (target instanceof RowSpanElement) {
                if (spanAttr != null) {
                    run = CellLookup.getOrCreateCell(target.getOwnerSheet(model),
                            (int) target.getFirstRow(model), 1);
                    run.setPosition(format.evaluate(run, null, spanAttr), model);
                    format.clearCache();
                }
                if (rowAttr != null) {
                    int startRow = contentRef.getStartRow(null);
                    int endRow = contentRef.getEndRow(null);
                    // Rows from startRow up to but not including endRow each get the row
                    // attribute; rows 3 to 6 cover rows 3, 4 and 5.
                    for (int row = startRow; row < endRow; ++row) {
                        run = CellLookup.getOrCreateCell(target.getOwnerSheet(model), row, 0);
                        run.setPosition(format.evaluate(run, null, rowAttr), model);
                        format.clearCache();
                    }
                }
                if (depthAttr != null) {
                    target.setPosition(format.evaluate(target, null, depthAttr), model);
                    format.clearCache();
                }
            } else {
                // A null target writes the span attribute to the leaf in column 1 of the span's
                // first row and applies it to the editor's style reference; a leaf target writes
                // it to the controller.
                if (spanAttr != null) {
                    specs = spanAttr.getRawAttributes(model);
                    if (target == null) {
                        specs = spanAttr.getRawAttributes(model);
                        if (spanAttr != null) {
                            TextLeaf leaf = (TextLeaf) CellLookup.getItemAt(this.document,
                                    this.contentRef.getStartRow(model), 1);
                            if (leaf != null) {
                                leaf.setPosition(this.docSettings.addAttrs(specs, 268435470),
                                        model);
                                editor.applyStyleRef((AttributeSet2) spanAttr);
                            }
                        }
                    } else {
                        int attrIndex = this.docSettings.addAttrs(specs, 268435470);
                        this.controller.setPosition(attrIndex, model);
                    }
                }

                if (rowAttr != null) {
                    specs = rowAttr.getRawAttributes(model);
                    int attrIndex = this.docSettings.addAttrs(specs, 268435469);
                    TextRun[] cells = model.getCellsOf(this.contentRef);
                    if (cells != null) {
                        for (int index = 0; index < cells.length; ++index) {
                            cells[index].setPosition(attrIndex, model);
                        }
                    }
                }

                if (depthAttr != null) {
                    specs = depthAttr.getRawAttributes(model);
                    int attrIndex = this.docSettings.addAttrs(specs, 268435468);
                    this.contentRef.setPosition(attrIndex, model);
                }
            }

            this.textLayout.setContentRef(this.contentRef);
            this.textLayout.setRotation(size);
            if (refreshFlag) {
                this.textLayout.refreshShape();
            }

        }
    }

    @Override
    public void applyRunStyles(TextRun target, double size, CellRef depthAttr, CellRef rowAttr, CellRef spanAttr) {
        this.applyContentChange(target, size, depthAttr, rowAttr, spanAttr, true, true);
    }

    @Override
    public void applyRunStylesWith(TextRun target, double size, CellRef depthAttr,
                                     CellRef rowAttr, CellRef spanAttr, boolean extraFlag) {
        this.applyContentChange(target, size, depthAttr, rowAttr, spanAttr, true, extraFlag);
    }

    @Override
    public void setContent(TextRun target, boolean refreshFlag) {
        // Targets that are not spans are ignored. A span without a sheet is attached to this
        // document, and an existing layout is pointed at it.
        DocumentModel model = findTextHolder();
        if (target instanceof RowSpanElement) {
            contentRef = (RowSpanElement) target;
            if (contentRef.getSheet() == null)
                contentRef.setSheet(document);
            if (textLayout != null) {
                textLayout.setContentRef(contentRef);
                if (model != textLayout.getHost())
                    textLayout.rebindHost(model);
                if (refreshFlag)
                    textLayout.refreshShape();
            }
        }
    }

    /** The name its callers use; same as getCurrentRun. */
    public TextRun getTextRun() {
        return this.getCurrentRun();
    }

    @Override
    public TextRun getCurrentRun() {
        // Single-cell content returns the leaf in column 1 of the span's first row; other content
        // returns the span.
        if (isSingleCellContent()) {
            DocumentModel model = findTextHolder();
            if (contentRef == null)
                return null;
            return (TextLeaf) CellLookup.getItemAt(document, contentRef.getStartRow(model), 1);
        }
        return contentRef;
    }

    @Override
    public long[] getRangeIds() {
        // Only single-cell content reports row positions, taken from the layout (which is created
        // if needed).
        if (isSingleCellContent()) {
            if (contentRef == null)
                return null;
            return this.getTextLayout().collectRowPositions();
        }
        return null;
    }

    @Override
    public void adjustVerticalPosition() {
        // While editing, this positions the line vertically. editMode 1 or 5 centres it within the
        // origin height minus the margins, and 2 or 6 puts it at the bottom. For example, origin
        // 100, margins totalling 10 and a line of 20 give 35 centred and 70 at the bottom, each
        // plus the layout offset.
        if (isEditing()) {
            LayoutEditor editor = (LayoutEditor) getLayer().getHolder().getLayoutEditor();
            DocumentModel model = this.findTextHolder();
            float originY = this.getTextOrigin(model)[1];
            float lineHeight = editor.getLineHeight();
            float[] bounds = this.getTextBounds(model);
            float boundsHeight = MathUtil.roundValue(bounds[0] + bounds[1]);
            float available = originY - boundsHeight;
            if (this.editMode != 2 && this.editMode != 6) {
                if (this.editMode == 1 || this.editMode == 5) {
                    this.textLayout.setPosition(this.textLayout.getXShift(), (available - lineHeight) / 2.0F + this.textLayout.getOffsetY());
                }
            } else {
                this.textLayout.setPosition(this.textLayout.getXShift(), available - lineHeight + this.textLayout.getOffsetY());
            }

            // When getScale does not exceed one line height, this overrides the position chosen
            // above and the line is placed from getOffsetY instead.
            if (this.getScale() <= lineHeight) {
                this.textLayout.setPosition(this.textLayout.getXShift(), this.getOffsetY() - lineHeight + this.textLayout.getOffsetY());
            }

        }
    }

    public CellRef getAttrRun() {
        // Returns the value reference of the leaf at the span start, or null without a span.
        DocumentModel model = findTextHolder();
        if (contentRef == null)
            return null;
        return model.getLeafElement(contentRef.getStartPosition(model)).getValueRef();
    }

    @Override
    public Color getTextColor() {
        if (contentRef == null)
            return null;
        DocumentModel model = findTextHolder();
        return model.getEditor().getColor303(model.getLeafElement(contentRef.getStartPosition(model)).getValueRef());
    }

    @Override
    public AttributeSet2 prepareAttrs(AttributeSet2 attrs) {
        // Records the incoming vertical alignment as editMode, then writes 4 in its place for
        // modes 5 and 6 and 0 for every other mode.
        CellFormat format = findTextHolder().getEditor();
        // Unless flag -333 is set, the object is marked as selecting. resetAttrs later
        // consumes that mark.
        if (!SprmUtil.contains(attrs, -333)) {
            setSelecting(true);
        }
        setState(format.getVerticalAlignment(attrs));
        int width = 0;
        if (editMode == 5 || editMode == 6) {
            width = 4;
        }
        format.setVerticalAlignment(attrs, width);
        return attrs;
    }

    @Override
    public void resetAttrs() {
        // Runs only when prepareAttrs marked the object as selecting; it then overwrites the
        // span's vertical alignment with Integer.MIN_VALUE.
        if (isSelecting()) {
            if (contentRef != null) {
                DocumentModel model = findTextHolder();
                CellFormat format = model.getEditor();
                AttributeSet2 attrs = new AttributeSet2();
                format.setVerticalAlignment(attrs, Integer.MIN_VALUE);
                model.applyAttributes(contentRef.getStartPosition(model),
                        contentRef.getSpanLength(model), attrs);
            }

            setSelecting(false);
        }

    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public boolean isSelecting() {
        return selecting;
    }

    @Override
    public int getStartStyleIndex() {
        // Returns the cached attribute of the leaf at the span start, or -1 without a span.
        DocumentModel model = this.findTextHolder();
        if (this.contentRef == null) {
            return -1;
        } else {
            return model.getLeafElement(this.contentRef.getStartPosition(model)).getCachedAttr();
        }
    }

    @Override
    public String getContentText() {
        return this.contentRef == null ? null : this.contentRef.getText();
    }

    @Override
    public String getTextRange(long start, long end) {
        // end is exclusive: start 5 and end 9 read four characters.
        DecodedText text = BitMaskUtil.getText(this.findTextHolder(), start, end - start);
        return text == null ? null : text.toString();
    }

    public String getContentLabel() {
        return this.contentRef == null ? null : this.contentRef.getFirstText();
    }

    @Override
    public boolean isSingleCellContent() {
        return this.contentRef != null && this.contentRef.isSingleCell();
    }

    @Override
    public boolean isEditing() {
        return this.dirty;
    }

    public boolean isEditObjectCurrent() {
        // For text frames, true when the mediator's edit object is located at this content's
        // start.
        ISolidObject solidObject = this.getSolidObject();
        boolean current = false;
        if (solidObject != null && this.isTextFrame()) {
            long selectionStart = this.getContentStart();
            TextEditor editor = this.getLayer();
            DocumentModel model = editor.getDocument();
            IShapeMediator mediator = editor.getShapeMediator();
            if (mediator != null) {
                ISolidObject editObject = mediator.getEditObject();
                if (editObject != null
                        && PositionUtil.toPosition(ShapeLocator.locate(model, editObject)) == selectionStart) {
                    current = true;
                }
            }
        }
        return current;
    }

    public void setEditing(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void clearContent() {
        // Unlike dispose, nothing is detached or disposed; the references are only cleared.
        if (this.isTextFrame()) {
            getLayer().getHolder().getLayoutEditor().removeObject(this.getSolidObject());
        }

        if (this.controller != null) {
            this.controller = null;
        }
        this.contentRef = null;
        this.textLayout = null;
    }

    @Override
    public boolean hasContent() {
        // With flags set, content means a single-line paragraph. With flags -1, the span must
        // cover at least one row, so start row 4 and end row 5 count.
        if (this.contentRef != null) {
            if (this.flags != -1) {
                return TextFormatUtils.isSingleLineParagraph(this.contentRef, this.document);
            } else {
                return this.contentRef.getEndRow(null) - this.contentRef.getStartRow(null) > 0;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean hasVisibleText() {
        return this.contentRef != null ? TextFormatUtils.isSingleLineParagraph(this.contentRef, this.document) : false;
    }

    @Override
    public int getPlaceholderType() {
        // Returns 1 for text, 0 for an empty span, and 2 without a span. Linked content counts as
        // text when the root object's data has visible text; otherwise the layout's length
        // decides.
        DocumentModel model = this.getLayer().getDocument();
        if (ObjectRenderUtil.isLinked(this.getSolidObject()) && this.textLayout != null) {
            SolidContentInterface dataByPointer = BorderUtil.getRootObject(this.solidObject).getDataByPointer();
            if (dataByPointer != null && ((JalsaLioData) dataByPointer).hasVisibleText()) {
                return 1;
            } else {
                long endPos = this.textLayout.getEndPos(model);
                long startPos = this.textLayout.getStartPos(model);
                // For example, start 10 and end 11 is one character, and the next linked frame
                // decides: 0 when it is empty and 1 otherwise.
                if (endPos - startPos <= 1L) {
                    if (endPos - startPos == 1L) {
                        TextFrame next = SolidLinkUtils.getNextCursor(this.textLayout);
                        if (next != null) {
                            return next.getEndPos(model) - next.getStartPos(model) < 1L ? 0 : 1;
                        }
                    }

                    return 0;
                } else {
                    return 1;
                }
            }
        } else {
            if (this.contentRef != null) {
                return this.contentRef.getEndPosition(model) - this.contentRef.getStartPosition(model) <= 1L ? 0 : 1;
            }

            return 2;
        }
    }

    @Override
    public void applyFormat(int mode) {
    }

    @Override
    public void fireAttrChange(int tableId) {
    }

    @Override
    public void setAttrTable(AttrTable table) {
        this.docSettings = table;
    }

    @Override
    public DoorData getDocument() {
        return this.document;
    }

    @Override
    public void setDocument(DoorData document) {
        // Synchronizes on the new document. A different document replaces the attribute table,
        // rebinds the model's document, and builds a new span that an existing layout is then
        // pointed at.
        synchronized (document) {
            if (this.document != document) {
                this.document = document;
                this.docSettings = this.document.getBinder().getAttrTable();
                DocumentModel model = this.findTextHolder();
                model.setDocument(this.document);
                this.contentRef = createModel(this.document, model, this.objectType);
                if (this.textLayout != null) {
                    this.textLayout.setContentRef(this.contentRef);
                }
            }

        }
    }

    private void applyAlignment(int align) {

        // Sets the layout's horizontal or vertical alignment from align, which is the selected
        // attribute as 1 or 0. A missing layout is created outside editing.
        int type = getVerticalAlign();
        if (!isEditing() && textLayout == null) {
            textLayout = createLayout(false);
        }
        if (textLayout != null) {
            boolean jalsaLio = solidObject != null && solidObject.isJalsaLio();
            // Temporary icons get align 0 and 2, or 0 and 0 for application type 1, and return
            // early.
            if (solidObject != null && solidObject.isForTempIcon()) {
                textLayout.setAlign((short) 0, solidObject.getApplicationType() != 1 ? (short) 2 : (short) 0);
                return;
            }

            // Vertical writing: types 13, 12 and 26, JalsaLio, and type 14 with node type -2 take
            // horizontal align 2 when align is 1 and 0 otherwise; types 14 and 10 otherwise take
            // 2.
            if (type != 0 && type != 4) {
                if (objectType == 13 || objectType == 12 || objectType == 26 || jalsaLio || objectType == 14 && this.solidObject != null && this.solidObject.getJalsaLio_NodeType() == -2) {
                    int hAlign = align == 1 ? 2 : 0;
                    textLayout.setHAlign((short) hAlign);
                } else if (objectType == 14 || objectType == 10) {
                    this.textLayout.setHAlign((short) 2);
                }
            } else if (this.objectType != 13 && this.objectType != 12 && this.objectType != 26 && !jalsaLio) {
                if (this.objectType == 14 || this.objectType == 10) {
                    this.textLayout.setVAlign((short) 2);
                }
            } else {
                // Horizontal writing for types 13, 12, 26 and JalsaLio: vertical align 2 when
                // align is 1, and 0 otherwise.
                byte vAlign = (byte) (align == 1 ? 2 : 0);
                this.textLayout.setVAlign((short) vAlign);
            }
        }
    }

    private int isSpecialAttrib() {
        // Returns 1 when the shape's selected attribute is set, and 0 otherwise or without a
        // shape.
        ISolidObject solidObject = getSolidObject();
        if (solidObject != null) {
            if (CellAttributes.isSelected(solidObject.getShareAttLib(),
                    solidObject.getTextAttRow(), solidObject.getTextAttLib()))
                return 1;
            else
                return 0;
        } else
            return 0;
    }

    @Override
    public void applyAlign(int align) {
        // Stores align, fixes the layout's width (horizontal writing) or height (vertical writing)
        // to the measured offset, and sets the two layout align values. align goes on the writing
        // axis; the other axis takes 2, 0 or 1 depending on type and attributes.
        int type = getVerticalAlign();
        // Stored before the layout is touched, so computeSpecs calls made by createLayout below
        // already see the new value.
        this.align = (byte) align;
        if (!isEditing() && textLayout == null) {
            textLayout = createLayout(false);
        }
        int applicationType = -1;
        if (solidObject != null) {
            applicationType = solidObject.getApplicationType();
        }
        if (textLayout != null) {
            if (solidObject != null && solidObject.isForTempIcon()) {
                textLayout.setAlign((short) 0, solidObject.getApplicationType() != 1 ? (short) 2 : (short) 0);
                return;
            }
            if (objectType == 19) {
                textLayout.setAlign((short) 2, (short) 2);
            }

            boolean jalsaLio;
            // Horizontal writing modes are 0 and 4; every other mode fixes the height instead.
            if (type == 0 || type == 4) {
                textLayout.setFixedWidth(getOffsetX());
                if (objectType != 7 && objectType != 24) {
                    jalsaLio = solidObject != null && (solidObject.isJalsaLio()
                            || solidObject.getJalsaLio_NodeType() == -2 && objectType != 12);
                    // The cross-axis value is 2 for ordinary shapes outside the default bounds, or
                    // whenever the selected attribute is set. Type 13, type-10 objects, JalsaLio
                    // and shapes within the default bounds get 0.
                    if (objectType != 13 && (getSolidObject() == null ||
                            getSolidObject().getObjectType() != 10) && !jalsaLio
                            && !TextAutoFitter.isWithinDefaultBounds(solidObject, applicationType)
                            || isSpecialAttrib() == 1) {
                        textLayout.setAlign((short) align, (short) 2);
                    } else {
                        textLayout.setAlign((short) align, (short) 0);
                    }
                } else {
                    // Types 7 and 24 use 1 on the cross axis and keep whole lines only for a
                    // nonzero align.
                    textLayout.setAlign((short) align, (short) 1);
                    if (align == 0) {
                        textLayout.setKeepLines(false);
                    } else {
                        textLayout.setKeepLines(true);
                    }
                }
            } else {
                textLayout.setFixedHeight(getOffsetY());
                if (objectType != 7 && objectType != 24) {
                    jalsaLio = solidObject != null && solidObject.isJalsaLio();
                    // Vertical writing applies the same rule on the other axis, and type 14 with
                    // JalsaLio node type -2 also gets 0.
                    if (objectType != 13 && (getSolidObject() == null ||
                            getSolidObject().getObjectType() != 10) && !jalsaLio
                            && (objectType != 14 || solidObject == null ||
                            solidObject.getJalsaLio_NodeType() != -2) &&
                            !TextAutoFitter.isWithinDefaultBounds(solidObject, applicationType) ||
                            isSpecialAttrib() == 1) {
                        textLayout.setAlign((short) 2, (short) align);
                    } else {
                        textLayout.setAlign((short) 0, (short) align);
                    }
                } else {
                    textLayout.setAlign((short) 1, (short) align);
                }
            }
        }

    }

    private void applyStyle(int rotation, int style) {
        // This mirrors applyAlign. The differences are that the display mode is passed to
        // isWithinDefaultBounds and that a temporary icon tests application type 2 instead of 1.
        int type = style;
        int displayMode = -1;
        this.align = (byte) rotation;
        if (!this.isEditing() && this.textLayout == null) {
            this.textLayout = this.createLayout(false);
        }

        AppContext2 context2 = null;
        if (this.getLayer() != null) {
            context2 = this.getLayer().getMainControl();
        }

        if (context2 != null) {
            displayMode = context2.getDisplayMode();
        }

        if (this.solidObject != null && this.solidObject.isForTempIcon()) {
            this.textLayout.setAlign((short) 0, this.solidObject.getApplicationType() == 2 ? (short) 2 : (short) 0);
            return;
        }

        if (this.objectType == 19) {
            this.textLayout.setAlign((short) 2, (short) 2);
        }
        if (type == 0 || type == 4) {
            this.textLayout.setFixedWidth(this.getOffsetX());
            if (this.objectType != 7 && this.objectType != 24) {
                boolean jalsaLio = this.solidObject != null && this.solidObject.isJalsaLio();
                if (this.objectType != 13 && (this.getSolidObject() == null ||
                        this.getSolidObject().getObjectType() != 10) &&
                        !jalsaLio && !TextAutoFitter.isWithinDefaultBounds(this.solidObject, displayMode)
                        || this.isSpecialAttrib() == 1) {
                    this.textLayout.setAlign((short) rotation, (short) 2);
                } else {
                    this.textLayout.setAlign((short) rotation, (short) 0);
                }
            } else {
                this.textLayout.setAlign((short) rotation, (short) 1);
                if (rotation == 0) {
                    this.textLayout.setKeepLines(false);
                } else {
                    this.textLayout.setKeepLines(true);
                }
            }
        } else {
            this.textLayout.setFixedHeight(this.getOffsetY());
            if (this.objectType != 7 && this.objectType != 24) {
                boolean jalsaLio = this.solidObject != null && this.solidObject.isJalsaLio();
                if (this.objectType != 13 && (this.getSolidObject() == null
                        || this.getSolidObject().getObjectType() != 10)
                        && !jalsaLio && !TextAutoFitter.isWithinDefaultBounds(this.solidObject, displayMode)
                        || this.isSpecialAttrib() == 1) {
                    this.textLayout.setAlign((short) 2, (short) rotation);
                } else {
                    this.textLayout.setAlign((short) 0, (short) rotation);
                }
            } else {
                this.textLayout.setAlign((short) 1, (short) rotation);
            }
        }

    }

    @Override
    public short[] computeSpecs() {
        // Returns the two align values for a new TextFrame: type 19 gives 2 and 2, and type 11
        // gives 0 and 0. Otherwise, for horizontal writing (0 and 4) the first value is the align
        // and the second comes from type and attributes; vertical writing mostly swaps the roles.
        // For example, type 5 with horizontal writing and align 1 gives {1, 2}.
        short[] specs = new short[2];
        int type = this.getVerticalAlign();
        int alignValue = this.align;
        if (this.solidObject != null && this.solidObject.isForTempIcon()) {
            specs[0] = 0;
            specs[1] = this.solidObject.getApplicationType() == 2 ? (short) 2 : (short) 0;
            return specs;
        }
        // Without a shape, -1 stays, and the unresolved branches below apply.
        if (alignValue == -1) {
            ISolidObject solidObject = getSolidObject();
            if (solidObject != null) {
                if (CellAttributes.isEditable(solidObject.getShareAttLib(),
                        solidObject.getTextAttRow(), solidObject.getTextAttLib()))
                    alignValue = 0;
                else
                    alignValue = 2;
            }
        }

        // Types 19 and 11 return before the writing mode is consulted.
        if (this.objectType == 19) {
            specs[0] = 2;
            specs[1] = 2;
            return specs;
        }
        if (this.objectType == 11) {
            specs[0] = 0;
            specs[1] = 0;
            return specs;
        }

        // Vertical writing: ordinary types get 2 on the first value and the align on the second,
        // while JalsaLio puts the align first and 0 second.
        if (type != 0 && type != 4) {
            if (alignValue == -1) {
                if (this.objectType != 7 && this.objectType != 24) {
                    if (this.objectType != 12 &&
                            this.objectType != 13 &&
                            this.objectType != 26

                    ) {
                        specs[0] = 2;
                        specs[1] = 0;
                    } else {
                        if (isSpecialAttrib() == 1)
                            specs[0] = 2;
                        else
                            specs[0] = 0;
                        specs[1] = 0;
                    }
                } else {
                    specs[0] = 1;
                    specs[1] = 1;
                }
            } else if (this.objectType != 7 && this.objectType != 24) {
                if (this.objectType != 13 &&
                        this.objectType != 12 &&
                        this.objectType != 26) {
                    // JalsaLio puts the align first even in vertical writing.
                    if (this.solidObject != null && this.solidObject.isJalsaLio()) {
                        specs[0] = (short) alignValue;
                        specs[1] = 0;
                    } else {
                        specs[0] = 2;
                        specs[1] = (short) alignValue;
                    }
                } else {
                    if (isSpecialAttrib() == 1) {
                        specs[0] = 2;
                        specs[1] = (short) alignValue;
                    } else {
                        specs[0] = 0;
                        specs[1] = (short) alignValue;
                    }
                }
            } else {
                specs[0] = 1;
                specs[1] = (short) alignValue;
            }
        } else if (alignValue == -1) {
            if (this.objectType != 7 && this.objectType != 24) {
                if (this.objectType != 12 &&
                        this.objectType != 13 &&
                        this.objectType != 26) {
                    specs[0] = 0;
                    specs[1] = 2;
                } else {
                    // With no resolved align, types 12, 13 and 26 take the base attribute first,
                    // which can be 0 or 2.
                    specs[0] = (short) this.resolveBaseAttr();
                    if (isSpecialAttrib() == 1) {
                        specs[1] = 2;
                    } else {
                        specs[1] = 0;
                    }
                }
            } else {
                specs[0] = 1;
                specs[1] = 1;
            }
        } else if (this.objectType != 7 && this.objectType != 24) {
            if (this.objectType != 13 && this.objectType != 12 && this.objectType != 26) {
                if (this.solidObject != null && this.solidObject.isJalsaLio()) {
                    specs[0] = (short) alignValue;
                    specs[1] = 0;
                } else {
                    specs[0] = (short) alignValue;
                    specs[1] = 2;
                }
            } else {
                if (isSpecialAttrib() == 1) {
                    specs[0] = (short) alignValue;
                    specs[1] = 2;
                } else {
                    specs[0] = (short) alignValue;
                    specs[1] = 0;
                }
            }
        } else {
            specs[0] = (short) alignValue;
            specs[1] = 1;
        }

        return specs;
    }

    private int resolveBaseAttr() {
        // For types other than 10, 12, 13, 14 and 26, returns the computeSpecs value on the
        // writing axis. For those types it returns 0 when editable or without a shape, and 2
        // otherwise.
        int value = -1;

        int type;
        if (this.objectType != 13 &&
                this.objectType != 14 &&
                this.objectType != 12 &&
                this.objectType != 10 &&
                this.objectType != 26) {
            type = this.getVerticalAlign();
            if (type == 0 || type == 4) {
                value = this.computeSpecs()[0];
            } else {
                value = this.computeSpecs()[1];
            }
        } else {
            ISolidObject solidObject = getSolidObject();
            if (solidObject == null) {
                value = 0;
            } else {
                if (CellAttributes.isEditable(solidObject.getShareAttLib(),
                        solidObject.getTextAttRow(), solidObject.getTextAttLib()))
                    value = 0;
                else
                    value = 2;
            }
        }

        // Stored in align as a side effect, so later computeSpecs calls see it instead of -1.
        this.align = (byte) value;
        return value;
    }

    private int resolveAttrIndex() {
        // The listed types take 2 or 0 from the solid object's selection attribute and 0 without
        // an object. Other types read the element of computeSpecs that applyAlign does not
        // drive.
        short index = -1;
        int type;
        if (this.objectType != 13 &&
                this.objectType != 12 &&
                this.objectType != 26 &&
                this.objectType != 14) {
            type = this.getVerticalAlign();
            if (type == 0 || type == 4) {
                index = (short) (this.computeSpecs()[1]);
            } else {
                index = this.computeSpecs()[0];
            }
        } else {
            ISolidObject solidObject = this.getSolidObject();
            if (solidObject == null) {
                return 0;
            }
            if (CellAttributes.isSelected(solidObject.getShareAttLib(),
                    solidObject.getTextAttRow(), solidObject.getTextAttLib())) {
                index = 2;
            } else {
                index = 0;
            }
        }

        return index;
    }

    private int getFillType() {
        // Returns the style attribute of the shape; invalid values become 3 for application type 2
        // and 0 otherwise.
        int style = 0;
        ISolidObject solidObject = this.getSolidObject();
        if (solidObject != null) {
            style = CellAttributes.getStyle(solidObject.getShareAttLib(),
                    solidObject.getTextAttRow(), solidObject.getTextAttLib());
            if (!DoorsUtil.isValid(style)) {
                if (solidObject.getApplicationType() == 2) {
                    style = 3;
                } else {
                    style = 0;
                }
            }
        }
        return style;
    }

    private boolean hasAttribute() {
        boolean result = false;
        ISolidObject solidObject = this.getSolidObject();
        if (solidObject != null) {
            return CellAttributes.isBold(solidObject.getShareAttLib(),
                    solidObject.getTextAttRow(), solidObject.getTextAttLib());
        }
        return result;
    }

    public int getStyleIndex() {
        // Maps raw indexes 0 to 2 unchanged, 3 to 4, 4 to 5 and anything else to 6, so a raw 7
        // gives 6.
        int index = 0;
        ISolidObject solidObject = this.getSolidObject();
        if (solidObject != null) {
            int rawIndex = CellAttributes.getIndex(solidObject.getShareAttLib(),
                    solidObject.getTextAttRow(), solidObject.getTextAttLib());
            index = rawIndex == 0 ? 0 : (rawIndex == 1 ? 1 : (rawIndex == 2 ? 2 :
                    (rawIndex == 3 ? 4 : (rawIndex == 4 ? 5 : 6))));
        }
        return index;
    }

	private int getSolidType() {

		// Width attribute values 1 to 4 pass through; every other value, and no shape, gives 0.
		int align = 0;
		ISolidObject shape = getSolidObject();
		if (shape != null) {
			align = CellAttributes.getWidth(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
		}

		int currentAlign = -1;
		if (align == 1) {
			currentAlign = 1;
		} else if (align == 2) {
			currentAlign = 2;
		} else if (align == 3) {
			currentAlign = 3;
		} else if (align == 4) {
			currentAlign = 4;
		} else {
			currentAlign = 0;
		}

		return currentAlign;
	}

	private int resolveTypeA() {
		// Align kinds 0 and 4 return the raw value. For other kinds, 0 and 2 are swapped unless
		// the kind is 2, 1 stays, and 3 or 4 become 3. For example, kind 1 with width 0 gives 2.
		int a = getSolidType();
		if (getAlignKind() == 0 || getAlignKind() == 4) {
			return a;
		}
		if (a == 0) {
			if (getAlignKind() == 2) {
				return 0;
			} else {
				return 2;
			}
		} else if (a == 1) {
			return 1;
		} else if (a == 2) {
			if (getAlignKind() == 2) {
				return 2;
			} else {
				return 0;
			}
		} else {
			return 3;
		}
	}

	private int resolveTypeB() {
		// The counterpart of resolveTypeA for the height attribute, with the swap in the opposite
		// case: kind 2 swaps 0 and 2, other vertical kinds keep them, and 3 or 5 become 3.
		int a = getTextKind();
		if (getAlignKind() == 0 || getAlignKind() == 4) {
			return a;
		}
		if (a == 0) {
			if (getAlignKind() == 2) {
				return 2;
			} else {
				return 0;
			}
		} else if (a == 1) {
			return 1;
		} else if (a == 2) {
			if (getAlignKind() == 2) {
				return 0;
			} else {
				return 2;
			}
		} else {
			return 3;
		}
	}

	private int getTextKind() {
		// Height attribute values 1 to 3 pass through, 4 becomes 5, and any other value gives 0.
		int align = 0;
		ISolidObject shape = getSolidObject();
		if (shape != null) {
			align = CellAttributes.getHeight(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
		}
		int currentAlign = -1;
		if (align == 1) {
			currentAlign = 1;
		} else if (align == 2) {
			currentAlign = 2;
		} else if (align == 3) {
			currentAlign = 3;
		} else if (align == 4) {
			currentAlign = 5;
		} else {
			currentAlign = 0;
		}
		return currentAlign;
	}

	private int getAlignKind() {
		// Returns the mode attribute of the shape, or 0 without a shape (horizontal, as far as
		// getBaseline and paint are concerned).
		int align = 0;
		ISolidObject shape = getSolidObject();
		if (shape != null) {
			align = CellAttributes.getMode(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
		}
		return align;
	}

	@Override
	public float getLeftInset() {
		// Only types 10, 12, 13, 14 and 26 have insets. They come from the shape's attributes, or
		// 3.6 before pixel conversion when there is no shape; other types return 0.
		if (objectType == 13 || objectType == 14
				|| objectType == 12 || objectType == 10
				|| objectType == 26) {
			ISolidObject shape = getSolidObject();
			if (shape != null) {
				return CellAttributes.getLeft(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
			}
			return 3.6f;
		}
		return 0f;
	}

	/** The name its callers use; same as getRightInset. */
	public float getInsetRight() {
	    return this.getRightInset();
	}

	@Override
	public float getRightInset() {
		// Same rule as getLeftInset for the right side.
		if (objectType == 13 || objectType == 14
				|| objectType == 12 || objectType == 10
				|| objectType == 26) {
			ISolidObject shape = getSolidObject();
			if (shape != null) {
				return CellAttributes.getRight(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
			}
			return 3.6f;
		}
		return 0f;
	}

	/** The name its callers use; same as getTopInset. */
	public float getInsetTop() {
	    return this.getTopInset();
	}

	@Override
	public float getTopInset() {
		if (objectType == 13 || objectType == 14
				|| objectType == 12 || objectType == 10
				|| objectType == 26) {
			ISolidObject shape = getSolidObject();
			if (shape != null) {
				return CellAttributes.getTop(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
			}
			return 3.6f;
		}
		return 0f;
	}

	/** The name its callers use; same as getBottomInset. */
	public float getInsetBottom() {
	    return this.getBottomInset();
	}

	@Override
	public float getBottomInset() {
		if (objectType == 13 || objectType == 14
				|| objectType == 12 || objectType == 10
				|| objectType == 26) {
			ISolidObject shape = getSolidObject();
			if (shape != null) {
				return CellAttributes.getBottom(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib());
			}
			return 3.6f;
		}
		return 0f;
	}

	public void paintText(Graphics g, int x, int y, int width, int height, float scaleX, float scaleY, float shearX,
			boolean flipY, int rotate) {
	}

	@Override
	public void applyStyleAcross(TextLeaf[] markedRanges,
			RowSpanElement[] selectionRanges, Object value) {
		
		// Merges value into the current style of each marked leaf and stores the resulting style
		// index on it. For each selection range, the merged style is applied over its offsets.
		// contentRef is left pointing at the last selection range.
		TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		// With both arrays null, nothing is changed, including contentRef.
		if (markedRanges == null && selectionRanges == null) {
			return;
		}

		contentRef = getOrCreateModel();

		
		if (markedRanges != null) {	
			for (int i = 0; i < markedRanges.length; i++) {
				
				CharacterStyle attr = ActionTarget.mergeStyles(
						(CharacterStyle) getValueAt(markedRanges[i]), (CharacterStyle) value);
				
				// 更新选区范围单元格属性
				int styleIndex = StyleUtil.measureText(attr, docSettings);
				markedRanges[i].setPosition(styleIndex, aset);
			
			}
		}

		if (selectionRanges != null) {
			
			for (int i = 0; i < selectionRanges.length; i++) {

				contentRef = selectionRanges[i];

				CharacterStyle attr1 = ActionTarget.mergeStyles(
						getValueFor(selectionRanges[i]), (CharacterStyle) value);

				long range = contentRef.getStartOffset(aset);
				long range1 = contentRef.getEndOffset(aset);

				// The range descriptor has slot 0 set to 1, slot 1 left at 0, and slots 2 and 3
				// set to the start and end offsets.
				long[] range2 = new long[4];
				range2[0] = 1;
				range2[2] = range;
				range2[3] = range1;
				CellUtil.applyAttrsToRange(edit, attr1, 0, range2);

			}
		}
		
	}

	@Override
	public CharacterStyle collectStyles(TextLeaf[] markedRanges, RowSpanElement[] selectionRanges) {
		// Collects the styles of marked leaves, each after it is selected into the span's
		// paragraph under a read lock, and of selection ranges, then merges them with
		// ActionTarget.combineStyles. Returns null when both arrays are null.
		CharacterStyle obj = null;
		CharacterStyle[] rs = null;
		TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		if (markedRanges == null && selectionRanges == null) {
			return null;
		}

		contentRef = getOrCreateModel();

		if (markedRanges != null) {
			rs = new CharacterStyle[markedRanges.length];
			for (int i = 0; i < markedRanges.length; i++) {
				try {
					// 读取单元格StyledContent;
					aset.beginRead();
                    CellLookup.selectRange(aset, document, contentRef.getParagraphIndex(aset), 1, markedRanges[i]);

					// 更新选区范围单元格属性
					TextRun scnt1 = contentRef.getRun(aset, contentRef.getRunIndex(aset));
					((FtRangeAttr) scnt1).setEndPos(scnt1.getStartOffset(aset) + markedRanges[i].getLength(aset));
				} finally {
					aset.endRead();
				}

				long range = contentRef.getStartOffset(aset);
				long range1 = contentRef.getEndOffset(aset);

				long[] range2 = new long[4];

				range2[0] = 1;

				range2[2] = range;
				range2[3] = range1;
				rs[i] = (CharacterStyle) CellUtil.collectRangeAttrs(edit, range2);
			}
		}

		if (selectionRanges != null) {
			rs = new CharacterStyle[selectionRanges.length];
			int start = 0;
			if (markedRanges != null) {
				start = markedRanges.length;
				CharacterStyle[] rs1 = new CharacterStyle[start + selectionRanges.length];
				System.arraycopy(rs, 0, rs1, 0, start);
				rs = rs1;
			}
			for (int i = 0; i < selectionRanges.length; i++) {

				contentRef = selectionRanges[i];

				long range = contentRef.getStartOffset(aset);
				long range1 = contentRef.getEndOffset(aset);

				long[] range2 = new long[4];

				range2[0] = 1;

				range2[2] = range;
				range2[3] = range1;
				rs[start + i] = (CharacterStyle) CellUtil.collectRangeAttrs(edit, range2);
			}
		}

		obj = ActionTarget.combineStyles(rs);

		return obj;
	}

	public Object getValueAt(TextLeaf markedRange) {
		// Selects the marked leaf into the span's paragraph under a read lock and extends the run
		// to its length, then collects the attributes over the span's offsets.
		Object obj = null;
		TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		contentRef = getOrCreateModel();

		if (markedRange != null) {
			try {
				// 读取单元格StyledContent;
				aset.beginRead();
                CellLookup.selectRange(aset, document, contentRef.getParagraphIndex(aset), 1, markedRange);

				// 更新选区范围单元格属性
				TextRun scnt1 = contentRef.getRun(aset, contentRef.getRunIndex(aset));
				((FtRangeAttr) scnt1).setEndPos(scnt1.getStartOffset(aset) + markedRange.getLength(aset));
			} finally {
				aset.endRead();
			}
		}
		if (isEditing()) {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			obj = CellUtil.collectRangeAttrs(edit, range2);
		} else {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			obj = CellUtil.collectRangeAttrs(edit, range2);
		}

		return obj;
	}

	public CharacterStyle getValueFor(RowSpanElement selectionRange) {
		// Returns null for a null range. Otherwise contentRef becomes the range, and its
		// attributes are collected over its offsets.
		CharacterStyle obj = null;
		TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		if (selectionRange == null) {
			return null;
		}

		contentRef = getOrCreateModel();

		if (selectionRange != null) {
			contentRef = selectionRange;
			if (isEditing()) {
				long range = contentRef.getStartOffset(aset);
				long range1 = contentRef.getEndOffset(aset);

				long[] range2 = new long[4];
				range2[0] = 1;
				range2[2] = range;
				range2[3] = range1;
				obj = (CharacterStyle) CellUtil.collectRangeAttrs(edit, range2);
			} else {
				long range = contentRef.getStartOffset(aset);
				long range1 = contentRef.getEndOffset(aset);

				long[] range2 = new long[4];
				range2[0] = 1;
				range2[2] = range;
				range2[3] = range1;
				obj = (CharacterStyle) CellUtil.collectRangeAttrs(edit, range2);
			}
		}
		return obj;
	}

	public void setValueAt(TextLeaf markedRange, Object value) {
		// Selects the marked leaf the same way getValueAt does, then applies value over the span's
		// offsets.
		TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		contentRef = getOrCreateModel();

		if (markedRange != null) {
			try {
				// 读取单元格StyledContent;
				aset.beginRead();
                CellLookup.selectRange(aset, document, contentRef.getParagraphIndex(aset), 1, markedRange);

				// 更新选区范围单元格属性
				TextRun scnt1 = contentRef.getRun(aset, contentRef.getRunIndex(aset));
				((FtRangeAttr) scnt1).setEndPos(scnt1.getStartOffset(aset) + markedRange.getLength(aset));
			} finally {
				aset.endRead();
			}
		}
		if (isEditing()) {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			CellUtil.applyAttrsToRange(edit, value, 0, range2);
		} else {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			CellUtil.applyAttrsToRange(edit, value, 0, range2);
		}
	}

	@Override
	public CharacterStyle getScaledStyle(TextLeaf markedRange, double scale) {
        TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();
        CharacterStyle s = (CharacterStyle) getValueAt(markedRange);
        // The font size is multiplied by scale before the style is applied back, so 12 pt at scale
        // 1.5 becomes 18.
        s.setFontSize((float) (s.getFontSize() * scale));
		contentRef = getOrCreateModel();

		if (markedRange != null) {
			try {
				// 读取单元格StyledContent;
				aset.beginRead();
                CellLookup.selectRange(aset, document, contentRef.getParagraphIndex(aset), 1, markedRange);

				// 更新选区范围单元格属性
				TextRun scnt1 = contentRef.getRun(aset, contentRef.getRunIndex(aset));
				((FtRangeAttr) scnt1).setEndPos(scnt1.getStartOffset(aset) + markedRange.getLength(aset));
			} finally {
				aset.endRead();
			}
		}
		if (isEditing()) {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			CellUtil.applyAttrsToRange(edit, s, 0, range2);
		} else {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			CellUtil.applyAttrsToRange(edit, s, 0, range2);
		}
		return s;
	}

	@Override
	public void applyScale(RowSpanElement selectionRange,double scale) {
        // contentRef becomes the given range, and every font size over its offsets is scaled.
        TextEditor edit = getLayer();
		DocumentModel aset = findTextHolder();

		contentRef = getOrCreateModel();
		contentRef = selectionRange;

		if (isEditing()) {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			
			ActionTarget.scaleFontSize(edit, range2, scale);
			
		} else {
			long range = contentRef.getStartOffset(aset);
			long range1 = contentRef.getEndOffset(aset);

			long[] range2 = new long[4];
			range2[0] = 1;
			range2[2] = range;
			range2[3] = range1;
			ActionTarget.scaleFontSize(edit, range2, scale);
		}
	}

	@Override
	public void setAlignment(int align)  {

		DocumentModel aset = findTextHolder();
		// The previous kind is read before setMode writes the new one, so the switch below
		// compares old and new.
		int oldAlign = getAlignKind();
		short[] styleIds = computeSpecs();
		CellFormat fmtMgr = aset.getEditor();
		AttributeSet2 attr = new AttributeSet2();

		fmtMgr.setFormatId(attr, align);
		
		if (solidObject != null) {
			solidObject.setTextAttLib(
					CellAttributes.setMode(solidObject.getShareAttLib(), solidObject.getTextAttRow(),
					solidObject.getTextAttLib(), align));
		}
		// Switching into a horizontal kind from another kind passes the second align value to
		// applyStyle. Switching into any other kind from a kind other than 1, 2 or 3 passes the
		// first value.
		if (align == 0 || align == 4) {
			if (oldAlign == 0 || oldAlign == 4) {
				// do nothing
			} else {
				applyStyle(styleIds[1], align);
			}
		} else if (oldAlign == 1 || oldAlign == 3 || oldAlign == 2) {
		} else {
			applyStyle(styleIds[0], align);
		}

		// The attribute set carrying the format id is then applied to the span through
		// setAlignmentAttrs.
		setAlignmentAttrs(attr);
	}

	private void applyAlignment(int align, AttributeSet2 attr)  {

		// Same switching rule as setAlignment, also treating 7 as an old vertical kind, but the
		// shape attributes are not written.
		DocumentModel aset = findTextHolder();
		int oldAlign = getAlignKind();
		short[] styleIds = computeSpecs();
		CellFormat fmtMgr = aset.getEditor();

		fmtMgr.setFormatId(attr, align);
		
		if (align == 0 || align == 4) {
			if (oldAlign == 0 || oldAlign == 4) {
				// do nothing
			} else {
				applyStyle(styleIds[1], align);
			}
		} else if (oldAlign == 1 || oldAlign == 3 || oldAlign == 2 || oldAlign == 7) {
		} else {
			applyStyle(styleIds[0], align);
		}

	}

	@Override
	public void setOffsetX(float width) {
		// Overrides the cached width and fixes the layout to it, creating the layout if needed.
		minWidth = width;
		getTextLayout().setFixedWidth(width);
	}

	@Override
	public float getOffsetX() {
		// Float.MAX_VALUE marks an uncomputed width. The computed width is cached until setOffsetX
		// or refreshTextBox changes it.
		if (minWidth == Float.MAX_VALUE) {
			if (isTextFrame()) {
				long charOffset = 0;
				if (solidObject != null) {
					charOffset = ShapeLayoutUtil.getPositionOf(findTextHolder(), solidObject);
				}
				float[] sizeInfo = ActionTarget.getFrameSize(getLayer(),
						charOffset, false);
				/** 前面取回的是含buffer的宽度，这里要减去框的buffer */
				minWidth = sizeInfo[0]- DlgUtility.toPixels(getLeftInset() + getInsetRight());
				// The width without the insets is then multiplied by the layout's fit-width scale.
				float cellScale = LayoutUtils.getFitWidthScale(textLayout);

				minWidth *= cellScale;
			} else if (objectType == 12) {
				// Type 12 takes the position of column 16383 in its owner sheet.
				minWidth = SheetUtils.getColumnPosition((SheetModel) document.getOwnerDoor(),
						0, 16383, 1.0f);
			} else if (EditorHelper.isGroupF(objectType)) {
				// Group-F types return the unmeasured Float.MAX_VALUE and leave the cache
				// unchanged.
				return minWidth;
			} else {
				if (objectType == 26) {
					// Type 26 uses 4 times 256, which is 1024.
					minWidth = 4 * 256;
				}
			}
		}
		return minWidth;
	}

	@Override
	public void setOffsetY(float height) {
		minHeight = height;
		getTextLayout().setFixedHeight(height);
	}

	@Override
	public float getOffsetY() {
		if (minHeight == Float.MAX_VALUE) {
			// Text frames measure the frame height at the shape's position and subtract the top
			// and bottom insets, then cache the result.
			if (isTextFrame()) {
				long charOffset = 0;
				if (solidObject != null) {
					charOffset = ShapeLayoutUtil.getPositionOf(findTextHolder(), solidObject);
				}
				float[] sizeInfo = ActionTarget.getFrameSize(getLayer(),
						charOffset, false);
				/** 前面取回的是含buffer的宽度，这里要减去框的buffer */
				minHeight = sizeInfo[1]- DlgUtility.toPixels(getInsetTop() + getInsetBottom());
			} else if (objectType == 12) {
				minWidth = SheetUtils.getColumnPosition((SheetModel) document.getOwnerDoor(),
						0, 16383, 1.0f);
			} else if (EditorHelper.isGroupF(objectType)
					&& solidObject != null && solidObject.getParent() != null) {
				minWidth = DlgUtility.toPixels(2 * solidObject.getParent().getLayoutInfo().getMaxWidth() / 1000);
			} else if (objectType == 26) {
				minWidth = 4 * 256;
			}
		}
		return minHeight;
	}

	/*
	 * 做一些相应的处理后，重新计算文本框
	 */
	public void refreshTextBox(ISolidObject shape, ShapeView shapeTool, boolean atom) {
		// Acts only when the enabled attribute is off or the selected attribute is on.
		if (shape != null && shapeTool != null) {
			boolean locked = CellAttributes.isEnabled(shape.getShareAttLib(),
					shape.getTextAttRow(), shape.getTextAttLib());
			boolean selected = CellAttributes.isSelected(shape.getShareAttLib(),
					shape.getTextAttRow(), shape.getTextAttLib());

			if (!locked || selected) {
				// With atom false, the cached minimum sizes are dropped, so getOffsetX and
				// getOffsetY measure again.
				if (!atom) {
					minWidth = Float.MAX_VALUE;
					minHeight = Float.MAX_VALUE;
				}

				resetLayout();
				// The view recalculates the text box after the layout is reset.
				shapeTool.recalcTextBox(shape, 0);
			}
		}

	}

	public void setScale(float scale) {
		cachedWidth = scale;
	}

	public float getScale() {
		return cachedWidth;
	}

	public void setState(int state) {
		editMode = state;
	}

	public int getState() {
		return editMode;
	}

	public void forwardKeyEvent(KeyEvent e) {
		getLayer().processKeyEvent(e);
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	public int getSubType() {
		return 0;
	}

	@Override
	public int getDoorsObjectType() {
		return 3670016;
	}

	@Override
	public int getInternalType() {
		return 3670016;
	}

	@Override
	public int getObjectType() {
		return objectType;
	}

	/**
	 * The kind of text layer the content is edited in: the object type that the editor of its
	 * document is looked up by (see resolveEditor).
	 */
	public int getPage() {
		return objectType;
	}

	/**
	 * Applies the shape's text attributes to the text again and lays it out anew, after they (or
	 * the shape's size) changed; the cached minimum sizes are measured again.
	 */
	public void refreshText() {
		// Both cached sizes are dropped first, so onEditingChanged lays the text out against newly
		// measured sizes.
		minWidth = Float.MAX_VALUE;
		minHeight = Float.MAX_VALUE;
		onEditingChanged(true);
	}

	/** The name its callers use; same as getLayoutMode. */
	public byte getFlags() {
	    return this.getLayoutMode();
	}

	@Override
	public byte getLayoutMode() {
		return flags;
	}

	/** The name its callers use; same as setLayoutMode. */
	public void setFlags(byte flags) {
	    this.setLayoutMode(flags);
	}

	@Override
	public void setLayoutMode(byte flags) {
		this.flags = flags;
	}

	@Override
	public void blend(DoorData text, int from, DoorData target,
			int to, int rowBase, int colBase) {
		// Moves the span's rows from text into a copy of target. The span is reattached to the
		// copy, and every non-null cell in those rows is moved, with nested DoorObjects blended
		// first, and cleared in the source. The layout is dropped so that it is rebuilt against
		// the new document.
		super.blend(text, from, target, to, rowBase, colBase);
		document = target;

		if (contentRef == null)
			return;

		int startrow = contentRef.getStartRow();
		int endrow = contentRef.getEndRow();
		int tabIdx = contentRef.getTableIndex();
		DoorData toText = target.copy();
		// When target yields no copy, document has already been switched to target and the span
		// stays as it was.
		if (toText == null)
			return;
		docSettings = toText.getBinder().getSettings();

		RowSpanElement rs = contentRef;
		rs.setSheet(toText);
		toText.applyToRange(rs, tabIdx, text.rangeStart(startrow, endrow));
		int row = rs.getStartRow();
		int col = rs.getStartColumn();

		// Source row r lands at row + (r - startrow), so rows 5 to 7 moved to start row 20 become
		// rows 20 to 22.
		for (int r = startrow; r <= endrow; r++)
		{
			for (int c = 0, limit = text.getRowLength(r); c < limit; c++)
			{
				Object obj = CellLookup.getCell(text, r, c);
				if (obj == null)
					continue;
				if (obj instanceof DoorObject)
					((DoorObject) obj).blend(text, r, toText, row + (r - startrow), rowBase, colBase);
				toText.replaceItem(row + (r - startrow), col + (c - 0), obj);
				text.replaceItem(r, c, null);
			}
		}

		if (!isBinderObject())
		{
			// adjustBeforeSave refreshes index from the span before that slot of table 23 is
			// emptied.
			adjustBeforeSave(text, 23, -1);
			text.replaceItem(23, index, null);
		}
		rs.attachToSheet(null, toText);
		if (isTextFrame())
			getLayer().getEditorView().getShapeHandler().updateTextBox(getSolidObject());
		textLayout = null;
	}

	@Override
	public DocumentModel getHostGraph()
	{
        // For non-frame content, a caret sitting at 0 moves to the span start. The layout is then
        // rebound to the host model, and a LinkEditTracker listener is added on the first call.
        // The caller must pair this with releaseHostGraph, which removes the listener.
        DocumentModel aset = findTextHolder();
        TextEditor obj = null;
		if (!isTextFrame())
		{
			obj = EditorHelper.getNavigationService().getEditor(document, objectType);

			CaretState last = obj.getCaret();
			if (last != null && last.getDot() == 0 && contentRef != null)
			{
				try
				{
					long pos = contentRef.getStartOffset(obj.getDocument());
					last.setMark(pos);
					last.setDotOnly(pos);
					((TextCaret) last).refreshCaret();
				}
				catch (Exception e)
				{
				}
				if (textLayout != null)
					notifyLayout(obj, textLayout);
			}
		}

		if (textLayout != null)
		{
			if (!isTextFrame())
			{
				textLayout.rebindHost(aset);
				// The listener is created once and kept across calls; each call points it at the
				// current layout.
				if (frameListener == null)
				{
					frameListener = new LinkEditTracker(textLayout, this);
					aset.addListener(frameListener);
				}
				frameListener.setCursor(textLayout);
				linked = true;
			}
		}
		
		return aset;
	}

	@Override
	public void releaseHostGraph(DocumentModel repl)	{
		// Removes the listener from repl, the model the caller bound through getHostGraph, and
		// rebinds the layout to the current host. Text frames keep their binding.
		DocumentModel aset = findTextHolder();
		if (textLayout != null)
		{
			if (isTextFrame())
				return;
			else
			{
				repl.removeListener(frameListener);
				frameListener = null;
				textLayout.rebindHost(aset);
				linked = false;
			}
		}
	}

	public boolean isLinked() {
		return linked;
	}

	@Override
	public TextEditor getLayer() {
		return resolveEditor(false);
	}

	@Override
	public TextEditor resolveEditor(boolean create) {
		// Resolution order: the stored frame; then, for text frames, the document's active editor,
		// with a fallback by object type (type 0 on mobile); and finally, for text frames, the
		// parent document view's current editor.
		TextEditor frame = this.frame;
		if (frame == null) {
			if (isTextFrame()) {
				WpDocument doc = (WpDocument) EditorHelper.getNavigationService().getDocument(document);
				TextEditor layer = EditorHelper.getNavigationService().getEditor(doc);
				if (layer == null) {
					// no active text frame for the document
					boolean isMobile = AppContext2.findContext(null).mobile;
					if (isMobile)
						frame = EditorHelper.getNavigationService().getEditor(document, 0);
					else {
						frame = EditorHelper.getNavigationService().getEditor(document, objectType);
					}
				} else {
					frame = layer;
				}
			} else {
				frame = EditorHelper.getNavigationService().getEditor(document, objectType);
			}
		}
		
		if (isTextFrame() && frame != null) {
			DocumentHandle wg = EditorHelper.getParentDocView(frame);
			if (wg != null)
				frame = wg.getCurrentEditor();
		}
		
		/** 定位前先判断当前位置是否在对象内 **/
		if (!isTextFrame() && create) {
			// With create, non-frame content moves a caret lying outside the span to its start.
			CaretState last = frame.getCaret();
			if (last == null)
				return frame;
			long pos = last.getDot();
			if (contentRef != null) {
				try {
					long pos1 = contentRef.getStartOffset(frame.getDocument());
					long pos2 = contentRef.getEndOffset(frame.getDocument());
					// For example, with a span from 100 to 140 and the caret at 150, both mark and
					// dot move to 100.
					if (pos < pos1 || pos > pos2) {
						last.setMark(pos1);
						last.setDotOnly(pos1);
						((TextCaret) last).refreshCaret();
					}
				} catch (Exception e) {
				}
				if (textLayout != null)
					notifyLayout(frame, textLayout);
			}
		}
		
		return frame;
	}

	/**
	 * 寻找文本所在的编辑层
	 */
	private TextEditor findFormulaView() {
		// Works like resolveEditor without create, but falls back to findFrame's cache instead of
		// the navigation service, so it can return null.
		TextEditor frame = this.frame;
		if (frame == null)
		{
			if (isTextFrame())
			{
				WpDocument doc = (WpDocument) EditorHelper.getNavigationService().getDocument(document);
				TextEditor layer = EditorHelper.getNavigationService().getEditor(doc);
				if (layer == null)
					frame = findFrame(document, objectType);
				else
					frame = layer;
			}
			else frame = findFrame(document, objectType);
		}

		if (isTextFrame() && frame != null) {
			DocumentHandle wg = EditorHelper.getParentDocView(frame);
			if (wg != null)
				frame = wg.getCurrentEditor();
		}
		return frame;
	}

	/**
		寻找文本所在的文档模型
	*/
	private DocumentModel findTextHolder() {
		// Text frames use the navigation document when it has a content root, and otherwise the
		// document of the editor for this type. Every other content uses the editor's document.
		DocumentModel aset = null;
		TextEditor immediateDoc = null;
		if (isTextFrame()) {
			WpDocument doc = (WpDocument) EditorHelper.getNavigationService().getDocument(document);
			if(doc!=null && doc.getContentRoot()==null)
				doc = null;
			aset = (doc != null) ? doc : EditorHelper.getNavigationService().getEditor(
					document, objectType).getDocument();
		} else {
			immediateDoc = EditorHelper.getNavigationService().getEditor(document,
					objectType);
			aset = immediateDoc.getDocument();
		}
		return aset;
	}

	/**
	 * The document model that holds the text of this content: the one findTextHolder finds.
	 */
	@Override
	public DocumentModel getDocumentModel() {
		return findTextHolder();
	}

	/**
	 * Where the text of this content starts in the document that holds it (findTextHolder); -1
	 * while it has no text element.
	 */
	@Override
	public long getStartOffset() {
		return contentRef != null ? contentRef.getStartOffset(findTextHolder()) : -1L;
	}

	/**
	 * Where the text of this content ends in the document that holds it; -1 while it has no text
	 * element.
	 */
	@Override
	public long getEndOffset() {
		return contentRef != null ? contentRef.getEndOffset(findTextHolder()) : -1L;
	}

	/**
	 * Editor hosting the current edit session; beginEdit and beginEditing set it, and the stop
	 * paths clear it.
	 */
	protected transient TextEditor hostView;

	/**
	 * Written as one byte after objectType by getBytes.
	 */
	protected byte typeFlag;

	/**
	 * Backing value of isRefreshNeeded, set by apply after it removes the content.
	 */
	private transient boolean removed;

	/**
	 * True when copyTo placed the copy's span in table 23 itself, which stops adjustBeforeSave
	 * from overwriting index from a kind-350 span.
	 */
	private transient boolean indexAssigned;

	private DocumentModel resolveDocumentModel() {
		// Works like findTextHolder, but editors come from findFrame's cache, so the result is
		// null when no editor is cached.
		TextEditor view = null;
		DocumentModel model = null;
		if (isTextFrame()) {
			model = (TextDocument) EditorHelper.getNavigationService().getDocument(document);
			if (model == null) {
				view = findFrame(document, objectType);
			}
		} else {
			view = findFrame(document, objectType);
		}
		if (view != null) {
			model = view.getDocument();
		}
		return model;
	}

	public void setHostView(TextEditor hostView) {
		this.hostView = hostView;
	}

	@Override
	public long getContentStart() {
		DocumentModel model = findTextHolder();
		// Text objects that are not special shapes use the layout's first offset. Otherwise the
		// span start is used, or -1 when the span's first cell is empty or there is no span.
		if (ObjectRenderUtil.isTextObject(solidObject) && !ShapeTests.isSpecialShape(solidObject) && textLayout != null) {
			return textLayout.getFirstOffset(model);
		}
		RowSpanElement element = getOrCreateModel();
		if (element != null) {
			if ((TextRun) element.getSheet().getItem(element.getStartIndex(model), 0) == null) {
				return -1L;
			}
			return element.getStartOffset(model);
		}
		return -1L;
	}

	@Override
	public long getContentEnd() {
		// The end counterpart of getContentStart, checking the span's last cell.
		DocumentModel model = findTextHolder();
		if (ObjectRenderUtil.isTextObject(solidObject)) {
			if (ShapeTests.isSpecialShape(solidObject)) {
				if (textLayout != null) {
					long end = textLayout.getLastOffset(model);
					// Special shapes use the layout's last offset only when it is above the fixed
					// threshold; otherwise the span decides.
					if (end > 5764607523034234880L) {
						return end;
					}
				}
			} else if (textLayout != null) {
				return textLayout.getLastOffset(model);
			}
		}
		RowSpanElement element = getOrCreateModel();
		if (element != null) {
			if ((TextRun) element.getSheet().getItem(element.getEndIndex(model) - 1, 0) == null) {
				return -1L;
			}
			return element.getEndOffset(model);
		}
		return -1L;
	}

	@Override
	public void setSolidObject(Object object) {
		solidObject = (ISolidObject) object;
	}

	@Override
	public ISolidObject getSolidObject() {
		return solidObject;
	}

	@Override
	public void adjustBeforeSave(DoorData data, int i, int i1) {
		// Copies the span's table index into index before saving: the stored index for kind 350
		// (unless copyTo already assigned it), and the start index otherwise. Both are skipped
		// during clipboard serialization.
		if (contentRef != null) {
			if (contentRef.getKind() == 350) {
				if (!indexAssigned && !ClipItem.getIsSerialize()) {
					index = contentRef.getStoredIndex();
				}
			} else if (!ClipItem.getIsSerialize()) {
				index = contentRef.getStartIndex(null);
			}
		}
	}

	@Override
	public void adjustAfterOpen(DoorData document, int i, int i1) {
		// Reattaches after loading. Non-binder objects pick up their span from slot index of table
		// 23 when it is a kind-350 span. Binder objects bind to binder table 200 when serializing
		// or loading a binder in PG.
		this.document = document;
		docSettings = this.document.getBinder().getAttrTable();
		if (!isBinderObject()) {
			TextRun run = CellHelper.getItemAt(document, 23, index);
			if (run instanceof RowSpanElement && ((RowSpanElement) run).getKind() == 350) {
				contentRef = (RowSpanElement) run;
			}
		} else if ((ClipItem.getIsSerialize() || ClipItem.getIsLoadBinderInPG()) && document.getBinder() != null) {
			ShapeBinder.bind(this, document.getBinder(), 200);
		}
	}

	@Override
	public void bindDocument(DoorData document) {
		// Same as adjustAfterOpen, without the binder step.
		this.document = document;
		docSettings = this.document.getBinder().getAttrTable();
		if (!isBinderObject()) {
			TextRun run = CellHelper.getItemAt(this.document, 23, index);
			if (run instanceof RowSpanElement && ((RowSpanElement) run).getKind() == 350) {
				contentRef = (RowSpanElement) run;
			}
		}
	}

	private RowSpanElement findContent(DoorData data) {
		// Returns the kind-350 span at slot index of table 23, or null for binder objects and
		// other entries.
		RowSpanElement element = null;
		if (!isBinderObject()) {
			TextRun run = CellHelper.getItemAt(data, 23, index);
			if (run instanceof RowSpanElement && ((RowSpanElement) run).getKind() == 350) {
				element = (RowSpanElement) run;
			}
		}
		return element;
	}

	@Override
	public void loadContent(DoorData data) {
		// Unlike bindDocument, it also clears contentRef when the slot holds no kind-350 span, and
		// it does not exclude binder objects.
		TextRun run = CellHelper.getItemAt(data, 23, index);
		if (run instanceof RowSpanElement && ((RowSpanElement) run).getKind() == 350) {
			contentRef = (RowSpanElement) run;
		} else {
			contentRef = null;
		}
	}

	// Types 9 and 10 keep their content in the document's binder instead of the object table.
	public boolean isBinderObject() {
		if (objectType != 10 && objectType != 9) {
			return false;
		}
		return true;
	}

	public void setIndex(int newIndex) {
		index = newIndex;
	}

	@Override
	public int getPlaceholderIndex() {
		return index;
	}

	@Override
	public void setRefreshNeeded(boolean removed) {
		this.removed = removed;
	}

	public boolean isRefreshNeeded() {
		return removed;
	}

	public void setFromShape(boolean fromShape) {
		this.fromShape = fromShape;
	}

	public boolean isFromShape() {
		return fromShape;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	@Override
	public void setReadOnly(boolean editActive) {
		this.editActive = editActive;
	}

	@Override
	public boolean isReadOnly() {
		return editActive;
	}

	@Override
	public boolean isSpecialApplication() {
		// Type 12 with application type 3; clone then copies while keeping the source span.
		if (objectType == 12 && solidObject.getApplicationType() == 3) {
			return true;
		}
		return false;
	}

	public TextContent copyTo(DoorData source, int i, DoorData target, int i1, int i2, boolean keepSource) {
		// Clones the object. In copy mode 2 the type is adapted to the target app, and the span is
		// shared, copied or registered depending on the copy mode. Every transient link is then
		// reset on the copy so it rebuilds them in the target.
		TextContent copy = (TextContent) super.clone(source, i, target, i1, i2);
		if (copy.objectType != 19) {
			// For example, copying from app type 1 into app type 0 in mode 2 turns the copy into
			// type 12; app types 1 or 26 give 13 and app type 2 gives 14.
			if (getCopyMode(i2) == 2 && target.getAppType() == 0 && source.getAppType() != 0) {
				copy.objectType = 12;
			}
			if (getCopyMode(i2) == 2 && (target.getAppType() == 1 || target.getAppType() == 26) && source.getAppType() != 1) {
				copy.objectType = 13;
			}
			if (getCopyMode(i2) == 2 && target.getAppType() == 2 && source.getAppType() != 2) {
				copy.objectType = 14;
			}
		}
		if (controller != null) {
			copy.controller = (TextLeaf) controller.clone(source, i, target, i1, i2);
		}
		// The copy is attached to the target's main data, and not to target itself.
		copy.document = target.getMainData();
		copy.indexAssigned = false;
		if (contentRef != null) {
			DoorData owner = contentRef.getSheet();
			// Copy mode 3 shares the span already in the target's table at the same slot, and it
			// also updates this object's index.
			if (getCopyMode(i2) == 3) {
				if (contentRef.getKind() == 350) {
					index = contentRef.getStoredIndex();
				} else {
					index = contentRef.getStartIndex(findTextHolder());
				}
				copy.index = index;
				if (!isBinderObject()) {
					TextRun run = CellHelper.getItemAt(target, 23, index);
					if (run instanceof RowSpanElement && ((RowSpanElement) run).getKind() == 350) {
						copy.contentRef = (RowSpanElement) run;
					}
				}
			} else {
				// Other modes copy the span. Mode 1 then registers it in binder table 200 for
				// binder objects, or in table 23 otherwise, and indexAssigned marks the latter.
				copy.contentRef = contentRef.copy(owner, i, target, i1, i2, keepSource);
				if (contentRef.getKind() == 350 && !keepSource) {
					copy.index = copy.contentRef.getStoredIndex();
				} else if (getCopyMode(i2) == 1) {
					if (isBinderObject()) {
						int slot = target.getBinder().nextIndex(200);
						target.getBinder().put(200, slot, copy.contentRef);
						copy.index = slot;
					} else {
						copy.index = target.addObject(23, copy.contentRef);
						copy.indexAssigned = true;
					}
				}
			}
		}
		// Links to layout, listener, host view, shape and cursor are cleared, and the cached sizes
		// reset to Float.MAX_VALUE.
		copy.textLayout = null;
		copy.frameListener = null;
		copy.hostView = null;
		copy.solidObject = null;
		copy.cursorPos = null;
		copy.autoFit = false;
		copy.docSettings = target.getBinder().getAttrTable();
		copy.minWidth = Float.MAX_VALUE;
		copy.minHeight = Float.MAX_VALUE;
		return copy;
	}

	@Override
	public void justSave(AppState writer, DoorData data, int i, int i1, boolean omitSelf, int i2) {
		writer.markChanged(data.size(), i, i1, omitSelf ? null : this);
	}

	@Override
	public void apply(DoorData data, int i, int i1) {
		// Removes the content. When the span has a valid index and a sheet, super.apply runs; the
		// layout is disposed in any case. For non-binder content not of placeholder type 12,
		// tracked changes and borders in the range are cleared, event 89 is fired, the span is
		// applied, and the slot of table 23 is emptied.
		if (contentRef != null) {
			int storedIndex;
			if (contentRef.getKind() == 350) {
				storedIndex = contentRef.getStoredIndex();
			} else {
				storedIndex = contentRef.getStartIndex(findTextHolder());
			}
			boolean valid = true;
			// A negative stored index or a span without a sheet marks it invalid, which skips both
			// super.apply and the removal.
			if (storedIndex < 0 || contentRef.getSheet() == null) {
				valid = false;
			}
			if (valid) {
				super.apply(data, i, i1);
			}
			if (isTextFrame()) {
				getLayer().getEditorUI().getCellBounds().detachObject(getSolidObject());
			}
			if (textLayout != null) {
				clearEditState();
				textLayout.dispose();
				textLayout = null;
			}
			if (valid && !isBinderObject() && (getSolidObject() == null || getSolidObject().getPlaceHolderType() != 12)) {
				if (contentRef != null) {
					DocumentModel model = resolveDocumentModel();
					if (model != null) {
						long start = contentRef.getStartOffset(model);
						long length = contentRef.getSpanLength(model);
						ChangeTracker.removeRange(start, length, model);
						BorderCleaner.clearRange(model, start, length);
						DocumentOps.fireEvent(document, 89, 0);
					}
				}
				setRefreshNeeded(true);
				contentRef.apply(data, i, i1);
				data.setValue(23, storedIndex, null);
			}
		}
	}

	@Override
	public byte[] getBytes(DoorData data, int i) {
		// adjustBeforeSave runs first so that index points at the span, and adjustAfterOpen runs
		// last to reattach it.
		adjustBeforeSave(data, -1, -1);
		ByteWriter writer = new ByteWriter();
		byte[] bytes = super.getBytes(data, i);
		if (bytes != null) {
			writer.write(bytes);
		}
		// After a super payload of n bytes, objectType fills bytes n to n+3 and typeFlag byte n+4,
		// followed by the span's bytes when findContent finds one.
		writer.reserve(4);
		ByteUtil.putInt(writer.data, writer.length - 4, objectType);
		writer.reserve(1);
		writer.data[writer.length - 1] = typeFlag;
		RowSpanElement element = findContent(data);
		if (element != null) {
			writer.write(element.getBytes(data, i));
		}
		adjustAfterOpen(data, -1, -1);
		return writer.toByteArray();
	}

	@Override
	public DoorItem clone(DoorData source, int i, DoorData target, int i1, int i2) {
		// Cross copies of special applications keep the source span; all other copies pass
		// keepSource as false.
		if (DoorObject.isCrossCopy(i2)) {
			if (isSpecialApplication()) {
				return copyTo(source, i, target, i1, i2, true);
			}
			return copyTo(source, i, target, i1, i2, false);
		}
		return copyTo(source, i, target, i1, i2, false);
	}

	@Override
	public Image getImage() {
		return null;
	}

	protected void notifyLayout(TextEditor view, TextFrame frame) {
		// Installs frame as the cell-bounds layout (mode 6) when the view has no content holder or
		// holds this content. Type 14 also binds the shape to the frame, and other text frames are
		// skipped.
		if (objectType == 14) { 
			if (view.getContentHolder() == null || view.getContentHolder() == this) {
				if (view.getOptions() != null && view.getOptions().hasOption(1)
						&& SlideUtils.isShapeItem(this) && view.getEditorUI().getCellBounds().getFrame() != null) {
					
					
					
					if (view.getEditorUI().getCellBounds() != null
							&& view.getEditorUI().getCellBounds().getFrame() == null)
						view.getEditorUI().getCellBounds().applyLayout((byte) 6, frame, false);
				} else
					
					view.getEditorUI().getCellBounds().applyLayout((byte) 6, frame, false);
			}

			ISolidObject solidObject = getSolidObject();
			if (solidObject != null && frame != null) {
				frame.setShape(solidObject);

			}
		} else if (!this.isTextFrame()) {
			if (view.getContentHolder() == null || view.getContentHolder() == this)
				view.getEditorUI().getCellBounds().applyLayout((byte) 6, frame, false);
		}
	}

	private void clearEditState() {
		// Detaches the layout from slide documents and from the editor's cell bounds. Non-frames
		// clear the selection when their layout is the current frame, and text frames detach their
		// shape. Every detach or dispose of textLayout in this class is preceded by this call.
		TextEditor view = findFormulaView();
		if (textLayout != null && document != null && ShapeUtil.hasDocument(document))
			SlideUtils.detachTextFrame(document, textLayout);
		
		
		if (view != null && view.getEditorUI() != null && view.getEditorUI().getCellBounds() != null) {
			if (!this.isTextFrame() && textLayout == view.getEditorUI().getCellBounds().getFrame()) {
				((LayoutEditor) view.getEditorUI().getCellBounds()).clearSelection();
			} else if (this.isTextFrame()) {
				view.getEditorUI().getCellBounds().detachObject(getSolidObject());
			}
		}
	}

	@Override
	public boolean isTextFrame() {
		// Only type 13 counts as a text frame.
		return objectType == 13;
	}

	@Override
	public void finishEditing() {
		// While editing, the frame edge of the editor is marked dirty.
		if (isEditing()) { 
			TextEditor view = getLayer();
			if (view != null) {
				if (view.getFrameEdge() != null) {
					
					view.getFrameEdge().setDirty(true);
				}
			}
		}
	}

	public void beginEditing(JComponent view, float x, float y, float w, float h, double cell, float angle) {
		// Starts editing a text frame. A secondary view is swapped for its main editor, this
		// becomes the content holder, and the span and layout are made sure to exist. Cell bounds
		// are bound, rotation and autoFit are set, and sizing runs through layoutShape, with a
		// refresh when anything changed. The frame edge caret and selection are then set up and
		// the view attached.
		this.setEditing(true);
		ISolidObject obj = null;
		setHostView((TextEditor) view);
		

		TextEditor dview = getLayer();

		boolean changedAngle = false;

		
		// A secondary view is replaced by the main editor of its document, and that editor becomes
		// the host.
		if (!dview.isPrimary()) {
			DocumentHandle docHandle = EditorHelper.getParentDocView(dview);
			if (docHandle != null) {
				dview = docHandle.getMainEditor();
				setHostView(dview);
			}
		}

		dview.setContentHolder(this);

		DocumentModel doc = findTextHolder();
				
		
		

		boolean needReset = false;

		
		contentRef = getOrCreateModel();

		if (textLayout == null) {

			needReset = true;

			textLayout = createLayout(false);
						
		} else {
			// An existing layout bound to other cell bounds is moved to the current ones and
			// refreshed later.
			CellBounds boundsInfo = dview.getEditorUI().getCellBounds();
			if (boundsInfo != textLayout.getBoundsInfo()) {
				needReset = true;

				
				textLayout.setBoundsInfo(boundsInfo);
			}
		}

		
		dview.getEditorUI().getCellBounds().setObject(this.getSolidObject());

		if (cell != textLayout.getRotation()) {
			changedAngle = true;
			needReset = true;
		}

		textLayout.setRotation(cell);

		// autoFit, not the editing flag, decides the vertical flag for text frames.
		textLayout.setVertical(autoFit);

		// cell is passed as the rotation above and angle as the scale here, as the parameters
		// stand.
		if (layoutShape(dview, doc, x, y, w, h, angle, false, false, changedAngle)) {
			needReset = true;
		}
		
		if (needReset) {
			textLayout.refreshShape();
		}

		

		if (dview.getFrameEdge() != null) {
			dview.getFrameEdge().setActive(true);

			if (EditorHelper.isEditingFlag()) {
				dview.getFrameEdge().setBusy(true);
				dview.getFrameEdge().setMirror(false);
			}

			// Embedded editors with an active host put the range at the caret offset. Otherwise
			// the start is set only when exactly one selected object, or the object being edited,
			// is this shape or a group.
			if (dview.isEmbedded() && !hostView.isSuspended()) {
				dview.getFrameEdge().setRange(getCaretOffset(), false);
			} else { 
				boolean isSelected = false;
				obj = null;
				ISolidObject[] objs = hostView.getShapeMediator().getSelectedObjects(2);

				if (objs == null) { 
					obj = ((CommentSorter) hostView.getDocument().getHandler(3))
							.findEditingObject(hostView);
					if (obj != null)
						objs = new ISolidObject[] { obj };
				}

				if (objs != null && objs.length == 1) {
					isSelected = (getSolidObject() == objs[0]) || objs[0].isGroup();
					isSelected = isSelected && !hostView.isSuspended();

					if (objs[0].isJalsaLio() && !dview.hasFocus()) {
						dview.requestFocusLater(); 
					}
				}
				
				
				if (isSelected) {
					dview.getFrameEdge().setStart(getCaretOffset());
				}

				
				dview.getFrameEdge().setVisibleFlag(false);
			}
			if (EditorHelper.isEditingFlag()) {
				dview.getFrameEdge().setBusy(false);
			}
		}

		this.attachView(view, getSolidObject());
		
		view.repaint();

		AppContext2 appSettings = hostView == null ? null : hostView.getMainControl();

		// With auto layout and host mode 0, the host pane is marked as needing layout.
		if (appSettings != null && appSettings.autoLayout && hostView.getMode() == 0) { 
			((DocumentPane) hostView).markPendingLayout();
		}
	}

	public void endEditing(JComponent view) {
		// Ends text-frame editing: input is finished, the layout offset reset, and the frame edge
		// placed at the shape's anchor. Table shapes (layout type 6, or a parent of that type)
		// select one character, and other shapes collapse the caret there. Host and content holder
		// are then cleared and the view repainted.
		this.setEditing(false);

		// Without a layout only the editing flag is cleared.
		if (textLayout == null) {
			return;
		}

		textLayout.setVertical(autoFit);

		TextEditor dview = getLayer();
		
		AppContext2 appSettings = dview.getMainControl();
		if (appSettings != null)
			BorderResolver.updateStatus(appSettings, null);

		if (dview.getTextController() != null)
			dview.getTextController().finishInput();

		textLayout.setOffset(0, 0);

		ISolidObject shape = getSolidObject();

		long anchor = ActionTarget.getObjectOffset(dview, shape);
		
		if (anchor >= 0 && !(dview.isEmbedded() && ObjectRenderUtil.alternateFlag)) { 
			FrameEdge fe = (FrameEdge) dview.getFrameEdge();
			ISolidObject parent = (ISolidObject) shape.getParentObject();
			boolean isTableShape = (shape.getLayoutType() == 6);

			if (parent != null && parent.getLayoutType() == 6) {
				isTableShape = true;
			}

			if (isTableShape && hostView != null && !hostView.isSuspended()) {
				boolean edit = fe.isEditable();
				fe.setEditable(false);
				fe.setBusy(true);

				// For example, anchor 300 selects 300 to 301, with edits blocked while the range
				// is set.
				fe.setStart(anchor);
				fe.setEnd(anchor + 1);
				fe.setBusy(false);
				fe.setEditable(edit);

			} else { 
				// A missing or suspended host leaves the frame edge as it is.
				if (hostView == null || hostView.isSuspended()) {
					
				} else {
					fe.setCaret(anchor);
					fe.setAnchor(anchor);
					fe.setEnd(anchor);
					fe.reset();
					fe.refresh();
				}
			}

			
		}
		
		// A suspended pane hides its layout button and popups and is marked as no longer
		// suspended.
		if (hostView != null && ((DocumentPane) hostView).suspended) {
			((DocumentPane) hostView).hideLayoutButton();
			((DocumentPane) hostView).hidePopups();
			
			((DocumentPane) hostView).suspended = false;
		}
		

		

	
		setHostView(null);
		dview.setContentHolder(null);
		
		// A secondary view repaints through its document's main editor.
		if (!dview.isPrimary()) {
			DocumentHandle docHandle = EditorHelper.getParentDocView(dview);
			if (docHandle != null) {
				dview = docHandle.getMainEditor();
			}

		}
	
		
		shape = getSolidObject();
		
		// Type-23 objects redraw their content; others repaint.
		if(shape != null &&  shape.getObjectType() == 23)
			dview.redrawContent();
		else
			dview.repaint();
		
		ClipUtils.release(this);
	}

	@Override
	public RowSpanElement getNextContent() {
		return cursorPos;
	}

	@Override
	public void setNextContent(RowSpanElement cf) {
		cursorPos = cf;
	}

	private float[] computeContentSize(TextFrame frame, float[] size) {
		// Returns the largest x and y offsets among the frame's rows with index 4. Rows without a
		// parent are attached to the frame first, and a passed array is reset to zero and reused.
		if (size == null) {
			size = new float[2];
		} else {
			size[0] = 0;
			size[1] = 0;
		}

		if (frame != null) {
			ElementMap rows = frame.getRows();

			if (rows != null) {
				int count = rows.size();

				for (int i = 0; i < count; i++) {
					LayoutNode row = rows.get(i);

					if (row.getParent() == null) {
						row.setParent(frame);
					}

					if (row != null && row.getIndex() == 4) {
						
						size[0] = Math.max(size[0], CursorFinder.getXOffset((TextFlowEditor) row));
						size[1] = Math.max(size[1], CursorFinder.getYOffset((TextFlowEditor) row));
					}
				}

				return size;
			}
		}

		return size;

	}

	@Override
	public float[] getBoundsArray() {
		return contentSize;
	}

	public void setHighlighted(boolean highlight) {
		fitPending = highlight;
	}

	public boolean isHighlighted() {
		return fitPending;
	}

	public GrabTextInfo fillGrabText(GrabTextInfo info, TextRun cr, double orient, CellRef items, CellRef selection,
			CellRef firstSel, float absX, float absY, float zoomRatio) {
		// Hit-tests the point and climbs to the paragraph node (index 1). It reports that
		// paragraph's text, writing direction, largest font size and that font's name, and the
		// text rectangle scaled by zoomRatio. It returns null when info, the editor or the node is
		// missing.
		this.prepareEditing(cr, orient, items, selection, firstSel, false);

		boolean[] out = new boolean[2];

		long pos = this.textLayout.hitTest(absX, absY, out, false);
		TextEditor dv = this.getLayer();
		LayoutNode le = LayoutUtils.findInParagraph(dv, textLayout, pos, out[0]);

		if (info == null || dv == null || le == null) {
			return null;
		}

		
		// Climbs through first children until a node with index 1 is reached.
		while (le.getIndex() != 1) {
			le = le.getFirst();
		}

		DocumentModel dm = dv.getDocument();
		CellFormat hp = dm.getEditor();
		long begin = le.getStartOffset(dm);
		long end = le.getEndOffset(dm);
		long size = end - begin;

		String s = RangeOps.getPlainTextForExport(dm, begin, end - begin);

		// Text longer than 256 characters is cut to a window that starts 20 characters before the
		// hit, or at the hit when it lies within the first 20, and begin moves with it.
		if (s.length() > 256) { 

			long off = pos - begin;
			long ffo = off > 20 ? off - 20 : off;
			long total = s.length() - ffo;

			total = total > 256 ? ffo + 255 : total;
			begin += ffo;
			size = total;
			end = begin + size;
			s = s.substring((int) ffo, (int) total);
		}

		if (s.length() != 0) {
			
			char c = s.charAt(s.length() - 1);
			if (c == '\n' || c == '\r') { 
				s = s.substring(0, s.length() - 2);
				end--;
			}
		}

		// Empty text is reported as null, and the other attributes are then left unset.
		s = s.length() == 0 ? null : s;

		info.setGrabText(s);

		if (s != null) {
			RowSpanElement ref = this.contentRef;

			// The direction comes from the span's format, or from a null format without a span.
			byte elemDirection = (byte) hp.getWritingMode(ref != null ? ref.getFormat() : null);

			info.setGrabTextDirection(elemDirection);

			
			TextRun cr1 = dm.getLeafElement(begin); 

			ParagraphNode run = (ParagraphNode) le.getFirst();

			if (cr1 == null || run == null) {
				
				return info;
			}

			// The starting size is the font size at the window start.
			float attrSize = hp.getFontSize(cr1.getCellRef());
			float attrSize1;
			long j;

			long pos1 = run.getStartOffset(dm);
			long pos2 = run.getEndOffset(dm);
			long loc = pos1;

			
			// Scans from the end of the first run to the paragraph end for the largest font size
			// and its position. loc stays at the run start when no later size is larger.
			for (j = pos2; j < end; j = dm.getNextOffset(j)) {
				attrSize1 = hp.getFontSize(dm.getLeafElement(j).getCellRef());

				loc = (attrSize1 > attrSize) ? j : loc;
				attrSize = Math.max(attrSize, attrSize1);
			}

			char curChr = dm.getCharAt(loc); 

			
			String name;

			// CJK characters take the Asian font name, and other characters the plain font name.
			if (FontUtils.isCjkChar(curChr, FontUtils.getCharClass(curChr))) {
				name = hp.getAsianFontName(dm.getLeafElement(loc).getCellRef());
			} else {
				name = hp.getFontName(dm.getLeafElement(loc).getCellRef());
				
			}

			info.setGrabTextFontName(name);

			
			info.setGrabTextMaxFontSize(attrSize * zoomRatio);

			

			

			

			
			Rectangle rect = info.getGrabTextRectangle();

			// y accumulates the offsets of every parent, giving the paragraph's position in the
			// whole layout.
			float y = le.getY(); 
			LayoutNode p = le.getParent();

			while (p != null) {
				
				y += p.getY();
				p = p.getParent();

			}

			Bounds b = Bounds.getShared();
			float x1 = textLayout.hitTest(begin, false, b).x;
			float x2 = textLayout.hitTest(end, true, b).x;

			// The rectangle is shifted by the scaled start x and top y, and its width is x2 - x1
			// scaled, so x1 10, x2 60 and zoom 2 give width 100.
			rect.x += (int) (x1 * zoomRatio);
			rect.y += (int) (y * zoomRatio);
			rect.height = (int) (le.getHeight() * zoomRatio);
			rect.width = (int) ((x2 - x1) * zoomRatio);

			
			info.setGrabTextRectangle(rect);

			
		}
		return info;
	}

	@Override
	public boolean hasNoLayout() {
		
		return textLayout == null;
	}

	public float getBaseline() {
		// Returns the content width for align kinds 0 and 4 and the content height otherwise, or 0
		// without a layout; no layout is created here.
		if (textLayout != null) {
			int align = getAlignKind();
			boolean vertical = (align == 0 || align == 4);

			return vertical ? textLayout.getContentWidth() : textLayout.getContentHeight();
		} else {
			return 0;
		}
	}
}
