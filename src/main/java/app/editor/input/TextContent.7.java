package app.editor.input;

import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.border2.BorderCleaner;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.doors.model.ClipUtils;
import app.doc.api.DocumentHandle;
import app.doc.api.JalsaLioData;
import app.geom.render.Bounds;
import app.geom.render.ElementMap;
import app.geom.render.LayoutNode;
import app.doc.layout.ParagraphNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.shape.ShapeTests;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.CellBounds;
import app.layout.pagestate.TextFlowEditor;
import app.io.ByteUtil;
import app.storage.ByteWriter;
import app.save.RecordWriter;
import app.shape.draw.ShapeBinder;
import app.shape.draw.ShapeUtil;
import app.imagecache.SlideUtils;
import app.text.edit.ChangeTracker;
import app.comment.nav.CommentSorter;
import app.text.layout3.BoundsPool;
import app.text.layout3.LayoutEditor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.text.model.DocumentOps;
import app.style2.RangeOps;
import app.text.model.TextDocument;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorItem;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.enative.GrabTextInfo;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Text content of a drawing object, stored as a door object. The text element is found by index,
 * either in object table 23 or, for types 9 and 10, in binder slot 200. Layout and view fields are
 * transient and tied to the views of this instance, so copyTo clears them on every copy.
 */
public class TextContent extends DoorObject implements JustSaver, JalsaLioData {

	protected transient ISolidObject solidObject;

	public transient TextEditor cachedLayer = null;

	protected transient TextEditor hostView;

	protected int objectType;

	protected byte typeFlag;

	protected int index = -1;

	protected transient RowSpanElement contentRef;

	protected transient DoorData document;

	
	protected transient boolean autoFit;

	transient protected TextLeaf controller;

	transient protected TextFrame textLayout;

	/**
	 * Float.MAX_VALUE marks the minimum size as not yet measured. copyTo resets the copy to the
	 * same value.
	 */
	transient protected float minWidth = Float.MAX_VALUE;
	transient protected float minHeight = Float.MAX_VALUE;

	transient private boolean busy;

	transient protected AttrTable docSettings;

	transient protected LinkEditTracker frameListener;

	transient protected RowSpanElement cursorPos;

	private transient boolean removed;

	private transient boolean autoSize = true;

	private transient boolean fromShape;

	private transient boolean indexAssigned;

	private transient boolean fitPending = false; 

	private transient boolean editActive; 
	

	private transient float[] contentSize = new float[2]; 
	private transient boolean measuring;

	/**
	 * Type 13 prefers the text model and looks up the frame only when that is null. Other types
	 * always use the frame lookup. The result is null when neither source yields a model.
	 */
	private DocumentModel resolveDocumentModel() {
		TextEditor view = null;
		DocumentModel model = null;
		if (isTextFrame()) {
			model = (TextDocument) EditorHelper.getInstance().getTextModel(document);
			if (model == null) {
				view = findFrame(document, objectType);
			}
		} else {
			view = findFrame(document, objectType);
		}
		if (view != null) {
			model = view.getDocumentModel();
		}
		return model;
	}

	public void setHostView(TextEditor hostView) {
		this.hostView = hostView;
	}

	@Override
	public long getContentStart() {
		DocumentModel model = findTextHolder();
		if (ObjectRenderUtil.isTextObject(solidObject) && !ShapeTests.isSpecialShape(solidObject) && textLayout != null) {
			return textLayout.getFirstOffset(model);
		}
		RowSpanElement element = getOrCreateModel();
		if (element != null) {
			if ((TextRun) element.getDoorData().getItem(element.getStartIndex(model), 0) == null) {
				return -1L;
			}
			return element.getStartOffset(model);
		}
		return -1L;
	}

	@Override
	public long getContentEnd() {
		DocumentModel model = findTextHolder();
		if (ObjectRenderUtil.isTextObject(solidObject)) {
			if (ShapeTests.isSpecialShape(solidObject)) {
				if (textLayout != null) {
					long end = textLayout.getLastOffset(model);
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
			if ((TextRun) element.getDoorData().getItem(element.getEndIndex(model) - 1, 0) == null) {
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
		this.document = document;
		docSettings = this.document.getContext().getAttrTable();
		if (!isBinderObject()) {
			TextRun run = DocumentOps.getObject(document, 23, index);
			if (run instanceof RowSpanElement && ((RowSpanElement) run).getKind() == 350) {
				contentRef = (RowSpanElement) run;
			}
		} else if ((ClipItem.getIsSerialize() || ClipItem.getIsLoadBinderInPG()) && document.getBinder() != null) {
			ShapeBinder.bind(this, document.getBinder(), 200);
		}
	}

	@Override
	public void bindDocument(DoorData document) {
		this.document = document;
		docSettings = this.document.getContext().getAttrTable();
		if (!isBinderObject()) {
			TextRun run = DocumentOps.getObject(this.document, 23, index);
			if (run instanceof RowSpanElement && ((RowSpanElement) run).getKind() == 350) {
				contentRef = (RowSpanElement) run;
			}
		}
	}

	private RowSpanElement findContent(DoorData data) {
		RowSpanElement element = null;
		if (!isBinderObject()) {
			TextRun run = DocumentOps.getObject(data, 23, index);
			if (run instanceof RowSpanElement && ((RowSpanElement) run).getKind() == 350) {
				element = (RowSpanElement) run;
			}
		}
		return element;
	}

	@Override
	public void reloadContent(DoorData data) {
		TextRun run = DocumentOps.getObject(data, 23, index);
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
	public int getIndex() {
		return index;
	}

	@Override
	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setFromShape(boolean fromShape) {
		this.fromShape = fromShape;
	}

	public boolean isFromShape() {
		return fromShape;
	}

	@Override
	public void setEditActive(boolean editActive) {
		this.editActive = editActive;
	}

	@Override
	public boolean isEditActive() {
		return editActive;
	}

	@Override
	public boolean isCrossApplication() {
		if (objectType == 12 && solidObject.getApplicationType() == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Copies this object into target. Copy mode 2 into a target of another application type
	 * retypes the copy to 12, 13 or 14, but type 19 is never retyped. Mode 3 reuses the existing
	 * slot, and it also writes that slot into this object's own index. Mode 1 registers the copied
	 * element in the target and records its new slot.
	 */
	public TextContent copyTo(DoorData source, int i, DoorData target, int i1, int i2, boolean keepSource) {
		TextContent copy = (TextContent) super.clone(source, i, target, i1, i2);
		if (copy.objectType != 19) {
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
		copy.document = target.getMainData();
		copy.indexAssigned = false;
		if (contentRef != null) {
			DoorData owner = contentRef.getDoorData();
			if (getCopyMode(i2) == 3) {
				if (contentRef.getKind() == 350) {
					index = contentRef.getStoredIndex();
				} else {
					index = contentRef.getStartIndex(findTextHolder());
				}
				copy.index = index;
				if (!isBinderObject()) {
					TextRun run = DocumentOps.getObject(target, 23, index);
					if (run instanceof RowSpanElement && ((RowSpanElement) run).getKind() == 350) {
						copy.contentRef = (RowSpanElement) run;
					}
				}
			} else {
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
						// The slot came from addObject, so adjustBeforeSave must not overwrite it
						// with the element's stored index.
						copy.indexAssigned = true;
					}
				}
			}
		}
		// These belong to the source's views and layout. The copy rebuilds them when it is next
		// edited.
		copy.textLayout = null;
		copy.frameListener = null;
		copy.hostView = null;
		copy.solidObject = null;
		copy.cursorPos = null;
		copy.autoFit = false;
		copy.docSettings = target.getContext().getAttrTable();
		copy.minWidth = Float.MAX_VALUE;
		copy.minHeight = Float.MAX_VALUE;
		return copy;
	}

	@Override
	public void justSave(RecordWriter writer, DoorData data, int i, int i1, boolean omitSelf, int i2) {
		writer.writeRecord(data.getId(), i, i1, omitSelf ? null : this);
	}

	@Override
	public void removeFrom(DoorData data, int i, int i1) {
		if (contentRef != null) {
			int storedIndex;
			if (contentRef.getKind() == 350) {
				storedIndex = contentRef.getStoredIndex();
			} else {
				storedIndex = contentRef.getStartIndex(findTextHolder());
			}
			boolean valid = true;
			if (storedIndex < 0 || contentRef.getDoorData() == null) {
				valid = false;
			}
			if (valid) {
				super.removeFrom(data, i, i1);
			}
			if (isTextFrame()) {
				getLayer().getMetrics().getCellBounds().detachObject(getSolidObject());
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
						// The text range is cleared from the model before the element is removed
						// and its slot in table 23 is nulled, because the offsets come from the
						// element itself.
						long start = contentRef.getStartOffset(model);
						long length = contentRef.getSpanLength(model);
						ChangeTracker.removeRange(start, length, model);
						BorderCleaner.clearRange(model, start, length);
						DocumentOps.fireEvent(document, 89, 0);
					}
				}
				setRemoved(true);
				contentRef.removeFrom(data, i, i1);
				data.setObject(23, storedIndex, null);
			}
		}
	}

	@Override
	public byte[] getBytes(DoorData data, int i) {
		adjustBeforeSave(data, -1, -1);
		ByteWriter writer = new ByteWriter();
		byte[] bytes = super.getBytes(data, i);
		if (bytes != null) {
			writer.append(bytes);
		}
		writer.grow(4);
		ByteUtil.putInt(writer.data, writer.length - 4, objectType);
		writer.grow(1);
		writer.data[writer.length - 1] = typeFlag;
		RowSpanElement element = findContent(data);
		if (element != null) {
			writer.append(element.getBytes(data, i));
		}
		adjustAfterOpen(data, -1, -1);
		return writer.toArray();
	}

	@Override
	public DoorItem clone(DoorData source, int i, DoorData target, int i1, int i2) {
		if (DoorObject.isCrossCopy(i2)) {
			if (isCrossApplication()) {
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
		if (objectType == 14) { 
			if (view.getOwner() == null || view.getOwner() == this) {
				if (view.getOptions() != null && view.getOptions().hasOption(1)
						&& SlideUtils.isShapeItem(this) && view.getMetrics().getCellBounds().getFrame() != null) {
					
					
					
					if (view.getMetrics().getCellBounds() != null
							&& view.getMetrics().getCellBounds().getFrame() == null)
						view.getMetrics().getCellBounds().applyLayout((byte) 6, frame, false);
				} else
					
					view.getMetrics().getCellBounds().applyLayout((byte) 6, frame, false);
			}

			ISolidObject solidObject = getSolidObject();
			if (solidObject != null && frame != null) {
				frame.setShape(solidObject);

			}
		} else if (!this.isTextFrame()) {
			if (view.getOwner() == null || view.getOwner() == this)
				view.getMetrics().getCellBounds().applyLayout((byte) 6, frame, false);
		}
	}

	
	private void clearEditState() {
		TextEditor view = findFormulaView();
		if (textLayout != null && document != null && ShapeUtil.hasDocument(document))
			SlideUtils.detachTextFrame(document, textLayout);
		
		
		if (view != null && view.getMetrics() != null && view.getMetrics().getCellBounds() != null) {
			if (!this.isTextFrame() && textLayout == view.getMetrics().getCellBounds().getFrame()) {
				((LayoutEditor) view.getMetrics().getCellBounds()).clearSelection();
			} else if (this.isTextFrame()) {
				view.getMetrics().getCellBounds().detachObject(getSolidObject());
			}
		}
	}

	@Override
	public boolean isTextFrame() {
		return objectType == 13;
	}

	@Override
	public void finishEditing() {
		if (isEditing()) { 
			TextEditor view = getLayer();
			if (view != null) {
				if (view.getFrameEdge() != null) {
					
					view.getFrameEdge().setDirty(true);
				}
			}
		}
	}
	
	/**
	 * Step order matters here. The view is switched to the primary document view before
	 * setContent. The element is created before the layout. Rotation is compared before
	 * setRotation, so a change is still seen. refreshShape runs once, at the end, if the layout is
	 * new, the bounds changed, the rotation changed or layoutShape reported a change.
	 */
	public void beginEditing(JComponent view, float x, float y, float w, float h, double cell, float angle) {
		this.setEditing(true);
		ISolidObject obj = null;
		setHostView((TextEditor) view);
		

		TextEditor dview = getLayer();

		boolean changedAngle = false;

		
		if (!dview.isPrimary()) {
			DocumentHandle docHandle = EditorHelper.getParentDocView(dview);
			if (docHandle != null) {
				dview = docHandle.getDocument();
				setHostView(dview);
			}
		}

		dview.setContent(this);

		DocumentModel doc = findTextHolder();
				
		
		

		boolean needReset = false;

		
		contentRef = getOrCreateModel();

		if (textLayout == null) {

			needReset = true;

			textLayout = createTextLayout(false);
						
		} else {
			CellBounds boundsInfo = dview.getMetrics().getCellBounds();
			if (boundsInfo != textLayout.getBoundsInfo()) {
				needReset = true;

				
				textLayout.setBoundsInfo(boundsInfo);
			}
		}

		
		dview.getMetrics().getCellBounds().setObject(this.getSolidObject());

		if (cell != textLayout.getRotation()) {
			changedAngle = true;
			needReset = true;
		}

		textLayout.setRotation(cell);

		textLayout.setVertical(autoFit);

		if (layoutShape(dview, doc, x, y, w, h, angle, false, false, changedAngle)) {
			needReset = true;
		}
		
		if (needReset) {
			textLayout.refreshShape();
		}

		

		if (dview.getFrameEdge() != null) {
			dview.getFrameEdge().setActive(true);

			// While the editing flag is set, the frame edge is marked busy around the range
			// updates and cleared again afterwards.
			if (EditorHelper.isEditingFlag()) {
				dview.getFrameEdge().setBusy(true);
				dview.getFrameEdge().setMirror(false);
			}

			if (dview.isEmbedded() && !hostView.isSuspended()) {
				dview.getFrameEdge().setRange(getTextBaseline(), false);
			} else { 
				boolean isSelected = false;
				obj = null;
				ISolidObject[] objs = hostView.getMediator().getSelectedObjects(2);

				// When nothing is selected, the object currently being edited, taken from service
				// 3, stands in as the selection.
				if (objs == null) { 
					obj = ((CommentSorter) hostView.getDocumentModel().getService(3))
							.findEditingObject(hostView);
					if (obj != null)
						objs = new ISolidObject[] { obj };
				}

				if (objs != null && objs.length == 1) {
					// A selected group also counts, so text inside a group gets its start
					// position.
					isSelected = (getSolidObject() == objs[0]) || objs[0].isGroup();
					isSelected = isSelected && !hostView.isSuspended();

					if (objs[0].isJalsaLio() && !dview.hasFocus()) {
						dview.requestFocusLater(); 
					}
				}
				
				
				if (isSelected) {
					dview.getFrameEdge().setStart(getTextBaseline());
				}

				
				dview.getFrameEdge().setVisibleFlag(false);
			}
			if (EditorHelper.isEditingFlag()) {
				dview.getFrameEdge().setBusy(false);
			}
		}

		this.attachView(view, getSolidObject());
		
		view.repaint();

		AppContext2 appSettings = hostView == null ? null : hostView.getAppContext();

		if (appSettings != null && appSettings.autoLayout && hostView.getMode() == 0) { 
			((DocumentPane) hostView).markPendingLayout();
		}
	}

	
	/**
	 * Returns early when there is no layout, which leaves the host view and content set.
	 */
	public void endEditing(JComponent view) {
		this.setEditing(false);

		if (textLayout == null) {
			return;
		}

		textLayout.setVertical(autoFit);

		TextEditor dview = getLayer();
		
		AppContext2 appSettings = dview.getAppContext();
		if (appSettings != null)
			BorderResolver.refreshStatus(appSettings, null);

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

			// Table shapes (layout type 6, or a parent of that type) select the one-position range
			// anchor to anchor+1, with editing switched off during the change. Other shapes
			// collapse the caret to the anchor.
			if (isTableShape && hostView != null && !hostView.isSuspended()) {
				boolean edit = fe.isEditable();
				fe.setEditable(false);
				fe.setBusy(true);

				fe.setStart(anchor);
				fe.setEnd(anchor + 1);
				fe.setBusy(false);
				fe.setEditable(edit);

			} else { 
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
		
		if (hostView != null && ((DocumentPane) hostView).suspended) {
			((DocumentPane) hostView).hideLayoutButton();
			((DocumentPane) hostView).hidePopups();
			
			((DocumentPane) hostView).suspended = false;
		}
		

		

	
		// The host view is cleared and content detached from the view used while editing, before
		// switching to the primary view for the redraw.
		setHostView(null);
		dview.setContent(null);
		
		if (!dview.isPrimary()) {
			DocumentHandle docHandle = EditorHelper.getParentDocView(dview);
			if (docHandle != null) {
				dview = docHandle.getDocument();
			}

		}
	
		
		shape = getSolidObject();
		
		if(shape != null &&  shape.getObjectType() == 23)
			dview.redrawContent();
		else
			dview.repaint();
		
		ClipUtils.release(this);
	}

	public float getTextWidth() {
		
		if (contentRef != null && textLayout != null) {
			if (!isTextFrame()) {
				TextEditor doc = getLayer();
				float pageZoom = doc.getZoom();
				DocumentModel text = doc.getDocumentModel();

				long pos = contentRef.getStartOffset(text);

				Bounds box = new Bounds();

				
				TextFrame engine = textLayout;

				if (engine != null) {
					if (engine.getHost() == null) {
						engine.reinitLayout(doc.getMetrics().getCellBounds());
					}
				}

				LayoutNode line = LayoutUtils.findInParagraph(doc, textLayout, pos, false);

				box = LayoutUtils.accumulateAnchorOffset(line, box);

				if (box != null) {
					box.y *= pageZoom;
				}

				return box.y; 
			}
		}
		
		return 0;
	}

	@Override
	public RowSpanElement getOwnerFormula() {
		return cursorPos;
	}

	@Override
	public void setOwnerFormula(RowSpanElement cf) {
		cursorPos = cf;
	}

	public float[] getContentSize() {

		// Reuses contentSize in place, so an array returned by getCachedSize sees the new values.
		contentSize = computeContentSize(textLayout, contentSize);

		return contentSize;
	}

	/**
	 * Keeps the largest x and y offsets among rows whose index is 4. Both values are 0 when there
	 * is no layout or no rows.
	 */
	private float[] computeContentSize(TextFrame frame, float[] size) {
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
	public float[] getCachedSize() {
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
		this.prepareEditing(cr, orient, items, selection, firstSel, false);

		boolean[] out = new boolean[2];

		long pos = this.textLayout.hitChar(absX, absY, out, false);
		TextEditor dv = this.getLayer();
		LayoutNode le = LayoutUtils.findInParagraph(dv, textLayout, pos, out[0]);

		// prepareEditing and the hit test have already run when this returns null.
		if (info == null || dv == null || le == null) {
			return null;
		}

		
		// Descends through first children until it reaches a node with index 1.
		while (le.getIndex() != 1) {
			le = le.getFirst();
		}

		DocumentModel dm = dv.getDocumentModel();
		CellFormat hp = dm.getCellFormat();
		long begin = le.getStartOffset(dm);
		long end = le.getEndOffset(dm);
		long size = end - begin;

		String s = RangeOps.getPlainTextForExport(dm, begin, end - begin);

		// Long text is cut to a window that starts up to 20 characters before the hit position.
		// For example, a hit 50 characters in starts the window 30 characters in. A hit 20 or
		// fewer characters in starts the window at the hit itself.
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

		s = s.length() == 0 ? null : s;

		info.setGrabText(s);

		if (s != null) {
			RowSpanElement ref = this.contentRef;

			byte elemDirection = (byte) hp.getDepth(ref != null ? ref.getFormat() : null);

			info.setGrabTextDirection(elemDirection);

			
			TextRun cr1 = dm.runAt(begin); 

			ParagraphNode run = (ParagraphNode) le.getFirst();

			if (cr1 == null || run == null) {
				
				return info;
			}

			float attrSize = hp.getAttr304(cr1.getFormat());
			float attrSize1;
			long j;

			long pos1 = run.getStartOffset(dm);
			long pos2 = run.getEndOffset(dm);
			long loc = pos1;

			
			// Finds the position with the largest getAttr304 value, scanning from the end of the
			// first paragraph node. Because the comparison is strict, ties keep the earlier
			// position.
			for (j = pos2; j < end; j = dm.nextOffset(j)) {
				attrSize1 = hp.getAttr304(dm.runAt(j).getFormat());

				loc = (attrSize1 > attrSize) ? j : loc;
				attrSize = Math.max(attrSize, attrSize1);
			}

			char curChr = dm.charAt(loc); 

			
			String name;

			// The font name comes from the character at the largest-size position, using the Asian
			// font name for East Asian characters.
			if (FontUtils.isEastAsian(curChr, FontUtils.getCharClass(curChr))) {
				name = hp.getAsianFontName(dm.runAt(loc).getFormat());
			} else {
				name = hp.getFontName(dm.runAt(loc).getFormat());
				
			}

			info.setGrabTextFontName(name);

			
			info.setGrabTextMaxFontSize(attrSize * zoomRatio);

			

			

			

			
			Rectangle rect = info.getGrabTextRectangle();

			float y = le.getY(); 
			LayoutNode p = le.getParent();

			// Sums the y offsets of all parents to place the node relative to the root.
			while (p != null) {
				
				y += p.getY();
				p = p.getParent();

			}

			Bounds b = BoundsPool.obtain();
			float x1 = textLayout.hitTest(begin, false, b).x;
			float x2 = textLayout.hitTest(end, true, b).x;

			// Offsets are added to the rectangle info already holds, and all values are scaled by
			// zoomRatio.
			rect.x += (int) (x1 * zoomRatio);
			rect.y += (int) (y * zoomRatio);
			rect.height = (int) (le.getHeight() * zoomRatio);
			rect.width = (int) ((x2 - x1) * zoomRatio);

			
			info.setGrabTextRectangle(rect);

			
		}
		return info;
	}

	@Override
	public boolean isLayoutMissing() {
		
		return textLayout == null;
	}

	public float getBaseline() {
		if (textLayout != null) {
			int align = getAlignKind();
			// Alignments 0 and 4 are vertical, so the baseline is the content width rather than
			// the height.
			boolean vertical = (align == 0 || align == 4);

			return vertical ? textLayout.getContentWidth() : textLayout.getContentHeight();
		} else {
			return 0;
		}
	}
}
