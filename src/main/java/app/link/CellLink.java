/*
 * Ties a span of a document to an optional shape and answers questions about that span: its
 * current offsets, a copy of its content, a display name, and whether another range overlaps it.
 * The span is held as two position handles created in that document, and the shape is known by its
 * object ID and page number. Nearly every method first calls resolveSheet, copies the dirty flag
 * it leaves, and finally passes both to flushIfDirty so that a host graph loaded only for that
 * call is released. createView removes the link from its slot 80 and from the link table, and
 * createView2 records putting it back. shiftTo must run before attach to move the link after a
 * paste.
 */
package app.link;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DoorsUtil;
import emo.doors.CellRange;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.AppOptions;
import app.doors.model.BaseViewObject;
import app.doors.model.ClipUtils;
import app.doors.model.NamedEntry;
import app.doors.model.RangeCommandRecord;
import app.doors.model.ViewHandle;
import app.editor.input.TextContent;
import app.style2.SheetIndex;
import app.style2.ViewRefresher;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.telriren.ListenerHub;
import app.doc.model.DocumentModel;
import app.doc.Edits;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.image.BufferedImage;
import java.util.Vector;

public class CellLink extends BaseViewObject
{
    /**
     * Handle of the start position inside the resolved document, turned into an offset by
     * getPosition; the restoring constructor stores the caller's value unchanged.
     */
    private int startPosition;

    private int endPosition;

    /**
     * -1 means no shape; getSolidObject and matchesCellIndexes both test for it.
     */
    private int shapeID = -1;

    /**
     * Cached document; setShapeID, clearSheet, clone, dispose and the index constructor reset it
     * so the next call resolves again.
     */
    private transient DocumentModel sheet;

    private transient ISolidObject solidObject;

    /**
     * Offset of the link's start from the start of a copied span, kept by shiftTo and read by
     * shiftRange.
     */
    private transient long startOffset;

    /**
     * Length of the link (end minus start) kept by computeSpan, so shiftRange can place the end
     * relative to the new start.
     */
    private transient long span;

    /**
     * Only written by resolveSheet when the shape's text content supplies the document, as the
     * negation of isLinked; callers copy it right after resolving and hand the copy to
     * flushIfDirty.
     */
    private transient boolean dirty;

    /** The kind of the link (CommentManager.createLink stores it; 1 and 13 are the touching kinds). */
    private int linkType;


	public CellLink()
	{
	}

	/**
	 * Treats cell1 and cell2 as layout-cache indexes.
	 */
	public CellLink(DocumentModel view, int cell1, int cell2, ISolidObject object)
    {
        this(view, cell1, cell2, object, true);
	}


    /**
     * Each cell is mapped to an offset through the resolved document's layout cache and then
     * wrapped in a new position handle. When isIndex is false, the end handle is created in view
     * rather than in the resolved document.
     */
    public CellLink(DocumentModel view, int cell1, int cell2, ISolidObject object, boolean isIndex)
    {
        setNode(view.getSheetInfo().getNode());
        host = node.getAppContext();

        setPageNo(view.getSheetInfo().getPageNo());

        // Slide holders are not recorded, so shapeID stays -1 and the link resolves through its
        // node instead.
        if(object != null && !object.isSlideHolder()){
            shapeID = object.getObjectID();
            solidObject = object;
        }

        DocumentModel sheet = resolveSheet();
        if (sheet != null) {
            // Copied before the positions are created because the flag belongs to this resolution
            // and decides the release at the end.
            boolean smartartdirty = dirty;
            if(isIndex){
                this.startPosition = sheet.createPosition(sheet.getLayoutCache().getPosition(cell1), false);
                this.endPosition = sheet.createPosition(sheet.getLayoutCache().getPosition(cell2), false);
            }else{
                this.startPosition = sheet.createPosition(sheet.getLayoutCache().getPosition(cell1), false);
                this.endPosition = view.createPosition(sheet.getLayoutCache().getPosition(cell2), false);
            }
            flushIfDirty(sheet, smartartdirty);
        }
        // Drops the document found during construction, so later calls resolve it afresh.
        this.sheet = null;
	}

    /**
     * Rebuilds a link from stored values: cell1 and cell2 are taken as existing position handles,
     * and view becomes the cached document without any lookup.
     */
    public CellLink(DocumentModel view, String nodeName, int pageNo,
                    int shapeID, int cell1, int cell2)
    {
        this.sheet = view;
        this.startPosition = cell1;
        this.endPosition = cell2;
        this.shapeID = shapeID;
        this.setPageNo(pageNo);

        setNode(view.getSheetInfo().getNode());
        host = node.getAppContext();
    }

    @Override
    public ActionList createView()
    {
        CompoundEdit commandGroup = null;
        DoorData data;

        DocumentModel sheet = resolveSheet();
        boolean smartartdirty = dirty;
        if(sheet == null){
            return null;
        }

        commandGroup = new CompoundEdit();
        data = sheet.getDocument();
        // Clears the slot first; the record keeps this as the old value and null as the new one,
        // so undoing puts the link back.
        data.replaceItem(80, this.getVersion(), null);
        commandGroup.addEdit
        (new RangeCommandRecord(data, false, 80, this.getVersion(), this, null));
        commandGroup.addEdit
        (data.getBinder().getLinkTable().removeLink(this));
        // Closes the compound edit so the slot change and the link-table removal undo and redo as
        // one step.
        commandGroup.end();
        flushIfDirty(sheet, smartartdirty);
        return commandGroup;
    }

    @Override
    public ActionList createView2()
    {
        DocumentModel sheet = resolveSheet();
        boolean smartartdirty = dirty;
        if(sheet == null){
            return null;
        }
        // Re-reads the slot index from the document, so the redo record targets the slot the link
        // occupies now.
        setVersion(sheet.getDocument().indexOfValue(80, this));
        ActionList redoCommand = new RangeCommandRecord(sheet.getDocument(), false, 80,
            this.getVersion(), null, this);
        flushIfDirty(sheet, smartartdirty);
        return redoCommand;
    }

	public long getStartTime() {
		DocumentModel sheet = resolveSheet();

        boolean smartartdirty = dirty;
        if(sheet == null){
            // -1 signals that no document could be resolved; getEndTime does the same.
            return -1L;
        }
        long retValue = sheet.getPosition(startPosition);
        flushIfDirty(sheet, smartartdirty);
        return retValue;
	}

	public long getEndTime() {
		DocumentModel sheet = resolveSheet();

        boolean smartartdirty = dirty;
        if(sheet == null){
            return -1L;
        }
        long retValue = sheet.getPosition(endPosition);
        flushIfDirty(sheet, smartartdirty);
        return retValue;
	}

	public int getShapeID()
	{
		return shapeID;
	}

    public ISolidObject getSolidObject()
    {
        // Looked up lazily and cached; while the lookup finds nothing, every call tries again.
        if(shapeID != -1 && solidObject == null){
            solidObject = ClipUtils.findObject(this.getDisplayName(), this.getPageNo(), shapeID, host);
        }
        return solidObject;
    }

	@Override
	public ClipItem getPayload() {

        ClipItem clipItem = null;
        DocumentModel sheet = resolveSheet();

        boolean smartartdirty = dirty;
        if(sheet == null){
            return null;
        }

        boolean flag = sheet.getPendingEdit() != null;

        // No copy is made while the document has a pending edit.
        if(flag){
            return null;
        }

        long start = sheet.getPosition(startPosition);
        long end = sheet.getPosition(endPosition);

        // For app type 2 with shape text, a start lying before the text's start is pulled forward
        // and the stored handle is updated. For example, a start of 10 with text beginning at 15
        // moves the handle to 15 and copies from 15.
        if (getSolidObject() != null && DoorsUtil.getAppType(getPageNo()) == 2) {

            ISolidObject object = getSolidObject();
            if(object.getDataByPointer() instanceof TextContent){
                long multiStart = ((TextContent)object.getDataByPointer()).getStartOffset();
                if(multiStart > start){
                    sheet.getLayoutCache().update(startPosition, multiStart);
                    start = multiStart;
                }
            }

        }

        // Both ends must fall on an element, otherwise nothing is copied.
        if((sheet.getElementAt(start)) == null
           || (sheet.getElementAt(end)) == null){
            return null;
        }
        // the range is only copied when it lies inside the section that holds its start
        long max = sheet.getSectionAt(start).getStart(sheet, start);
        // max holds the section's start and min its end. For a section 100..200, a link 120..250
        // is rejected because 250 > 200.
        long min = sheet.getSectionAt(start).getEnd(sheet, start);
        if(start < max || end < start || end > min){
            return null;
        }
		AppContext2 app = sheet.getAppContext();
		clipItem = new ClipItem(app);
	    // Copies end minus start characters from start into the new clip item, then refreshes that
	    // range's view.
	    sheet.copyTo(start, end-start, clipItem);
        ViewRefresher.refreshRange(sheet, start, end-start);
        flushIfDirty(sheet, smartartdirty);


        return clipItem;
    }

	public void setShapeID(int shapeID)
	{
		this.shapeID = shapeID;
        // Both caches belong to the old shape, so they are cleared and resolved again for the new
        // ID.
        this.solidObject = null;
        this.sheet = null;
	}

	@Override
	public boolean associatedWith(NamedEntry link) {
		if (!(link instanceof LinkRange))
			return false;

		LinkRange extrahere = (LinkRange) link;
		// Node names are compared with != on references; only links on the same node and page are
		// considered.
		if (this.getDisplayName() != extrahere.getNodeName() || this.getPageNo() != extrahere.getPageNo())
			return false;
		long lRangeStart = getStartTime();
		long lRangeEnd = getEndTime();
		long link2Start = extrahere.getStartTime();
		long link2End = extrahere.getEndTime();
		// With this range at 10..20, another range ending at 10 touches its start and counts as
		// associated.
		if (link2End == lRangeStart) {
			return true;
		}
		// A collapsed range counts when its point lies in the half-open range, e.g. 10 <= 15 < 20.
		if (link2Start == link2End && link2Start >= lRangeStart && link2Start < lRangeEnd) {
			return true;
		}
		// A non-empty range counts when it lies after the start and ends by the end, or when it
		// starts at the same offset.
		if ((link2Start != link2End && ((link2Start > lRangeStart && link2End <= lRangeEnd) || link2Start == lRangeStart))) {
			return true;
		}
		// Covers ranges that begin before the start and end after it, e.g. 5..12 against 10..20.
		if ((link2Start != link2End && ((link2Start < lRangeStart && link2End > lRangeStart)))) {
			return true;
		}
		// Covers ranges that start inside and run past the end, e.g. 15..25 against 10..20.
		if ((link2Start != link2End && ((link2Start < lRangeEnd && link2Start >= lRangeStart && link2End > lRangeEnd)))) {
			return true;
		}

		// The extra values are read as start/end pairs, hence the step of two; a pair 18..25
		// overlaps 10..20 because 18 < 20 and 25 > 10.
		Vector loVector = extrahere.getRangeValues();
		if (loVector != null && loVector.size() > 0) {
			int size = loVector.size();
			for (int i = 0; i < size; i++, i++) {
				if ((Long) loVector.get(i) < lRangeEnd && (Long) loVector.get(i + 1) > lRangeStart) {
					return true;
				}
			}
		}

		try {
			ISolidObject object = extrahere.getSolidObject();
			if(object != null){
				// Climbs to the top-level parent, whose position ID anchors the shape in the
				// document.
				while(object.getParentObject() != null){
					object = (ISolidObject)object.getParentObject();
				}
			}else{
				return false;
			}

			DocumentModel sheet = extrahere.getDocument();
            if (sheet != null) {
				boolean smartartdirty = extrahere.isFlagged();
				// The anchor test applies only to group G document types; the anchor must fall in
				// the half-open range.
				if(EditorHelper.isGroupG(sheet.getDocType())) {
					int positionID = object.getPositionID();
					if (positionID >= 0) {
						long hint = sheet.getPosition(positionID);
						if (hint >= 0 && hint >= lRangeStart && hint < lRangeEnd) {
							// The other link's document is released before either return, using
							// the flag it reported when fetched.
							extrahere.releaseDocument(sheet, smartartdirty);
							return true;
						}
					}
					extrahere.releaseDocument(sheet, smartartdirty);
				}
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public void close()
	{
        // Opens the node before resolving, then hands the current offsets, shape and mediator to
        // the comment handler to show the link.
        openNode();
		DocumentModel sheet = resolveSheet();

        boolean smartartdirty = dirty;
        if(sheet != null){
            long start = sheet.getPosition(startPosition);
            long end = sheet.getPosition(endPosition);
            ((CommentManager)(sheet.getHandler(1))).showLink(ClipUtils.getMediator(host, this.getDisplayName(),
                    this.getPageNo()), getSolidObject(), this.getPageNo(), start, end);
            flushIfDirty(sheet, smartartdirty);
        }
	}

    @Override
    public String getAltName(){
        DocumentModel sheet = resolveSheet();

        boolean smartartdirty = dirty;
        if(sheet == null){
            // A single space stands in as the name when no document resolves.
            return " ";
        }
        String tabName= sheet.getSheetInfo().getName() ;
        flushIfDirty(sheet, smartartdirty);
        // Default name is the tab name plus "!LINK" and the slot version plus one, e.g. version 0
        // gives "!LINK1". A mark with the same span replaces it with the tab name plus the mark's
        // name.
        String name= EditorHelper.concat3(tabName, "!LINK" , String.valueOf(this.getVersion()+1)) ;
        String tempName = findCellRef();
        if (tempName != null){
            name=EditorHelper.concat2(tabName, tempName);
        }
        return name ;
    }

    /**
     * Returns the name of the first mark whose start and end offsets both equal the link's, or
     * null when there is no mark handler or no match.
     */
    private String findCellRef(){
        DocumentModel sheet = resolveSheet();

        boolean smartartdirty = dirty;
        if(sheet == null || !sheet.hasHandler(0)){
            return null;
        }
        MarkManager designMgr = (MarkManager)(sheet.getHandler(0));
        ShapeElement mark[] = designMgr.getMarks();
        String name = null;
        if (mark != null && mark.length > 0) {
            for (int i = 0; i < mark.length; i++) {
                if (mark[i] == null){
                    continue;
                }
                if (sheet.getPosition(startPosition) == mark[i].getStartOffset(sheet)
                        && sheet.getPosition(endPosition) == mark[i].getEndOffset(sheet)) {
                    name = mark[i].getName();
                    break;
                }
            }
        }
        flushIfDirty(sheet, smartartdirty);
        return name;
    }

    public boolean matchesCells(ISolidObject shape, int startCol, int startRow){
        // Passes the two values on with isIndex false, so they are compared as position handles.
        return matchesCellIndexes(shape, startCol, startRow, false);
    }

	public boolean matchesCellIndexes(ISolidObject shape, int startCellIndex, int endCellIndex, boolean isIndex)
	{
        boolean flag = false;
        // The shape matches when both sides name the same object ID, or when no shape is given and
        // the link has none.
        if((shape != null && shapeID == shape.getObjectID()) || (shape == null && shapeID == -1)){
            DocumentModel sheet = resolveSheet();

            boolean smartartdirty = dirty;
            if(sheet != null){
                if(isIndex){
                    // With isIndex the arguments are layout-cache indexes mapped to offsets;
                    // otherwise they are position handles resolved in the same document.
                    flag = sheet.getPosition(startPosition) == sheet.getLayoutCache()
                    .getPosition
                            (startCellIndex)
                    && sheet.getPosition(endPosition) == sheet.getLayoutCache()
                    .getPosition(
                            endCellIndex);
                }else{
                    flag = (sheet.getPosition(startPosition) == sheet.getPosition(startCellIndex))
                           && (sheet.getPosition(endPosition) == sheet.getPosition(endCellIndex));
                }
            }
            flushIfDirty(sheet, smartartdirty);
        }
        return flag;
	}

    @Override
    public boolean isSameAs(ViewHandle view) {
		if (view instanceof CellLink) {
			CellLink extrahere = (CellLink) view;
			// Equal when node reference, shape ID, page and both current offsets agree.
			return this.getDisplayName() == extrahere.getDisplayName() && this.shapeID == extrahere.getShapeID()
						  && this.getPageNo() == extrahere.getPageNo() && getStartTime() == extrahere.getStartTime()
						  && getEndTime() == extrahere.getEndTime();
		}
		return false;
	}

	@Override
	public String toString()
	{
		return "shapeID: " + shapeID + "   start: " + getStartTime() + "end: " + getEndTime();
	}

	@Override
	public int getDoorsObjectType() {
		return 3604480;
	}


    private DocumentModel resolveSheet(){
        AppContext2 app = null;
        DoorData data = null;
        Document2 doc = null;
        // a shape with its own text supplies the document; dirty tells whether it had to be loaded for this call
        if(getSolidObject() != null && solidObject.getDataByPointer() instanceof TextContent){
            dirty = !((TextContent)solidObject.getDataByPointer()).isLinked();
            return ((TextContent)solidObject.getDataByPointer()).getHostGraph();
        }
        // The cached document is reused; only a cache miss goes through the node's document
        // manager.
        if(sheet == null){
            app = getNode() != null ? getNode().getAppContext() : null;
            if(app != null && (doc = app.getDocumentManager().findByPath(getDisplayName())) != null){
                // The start handle and a copy of the page data give SheetIndex a hint for opening;
                // without data the hint is 0.
                if((data = doc.getDoorData(this.getPageNo())) != null && data.copy() != null){
                    sheet = ClipUtils.openDocument(this.getDisplayName(), this.getPageNo(),
                                                          SheetIndex.lookup(startPosition, data.copy()), getShapeID(), app);
                }else{
                    sheet = ClipUtils.openDocument(this.getDisplayName(), this.getPageNo(),
                                                          0L, this.getShapeID(), app);
                }
                if(sheet == null){
                    // Falls back to opening the page data directly, with mode 8 for app type 2 and
                    // 1 otherwise.
                    sheet = ListenerHub.openDocumentMode(data, DoorsUtil.getAppType(this.getPageNo()) == 2 ? 8 : 1);
                }
            }
        }

        // A document without sheet info is treated as unresolved and the cache is cleared.
        if(sheet != null && sheet.getSheetInfo() == null){
            sheet = null;
        }
        return sheet;
    }

    private void flushIfDirty(DocumentModel sheet, boolean dirty){
        // Releases the host graph only when resolution loaded it, i.e. the flag is set and the
        // shape has text content.
        if(dirty && solidObject != null && solidObject.getDataByPointer() instanceof TextContent){
            ((TextContent)solidObject.getDataByPointer()).releaseHostGraph(sheet);
        }
    }

    public void clearSheet(){
        sheet = null;
    }

    public void setSheet(DocumentModel view2){
        sheet = view2;
    }

    public void setStartOffset(long startOffset){
        this.startOffset = startOffset;
    }

    public void computeSpan(){
        // Without a document both times are -1, so the span becomes 0.
        span = this.getEndTime() - this.getStartTime();
    }

    /**
     * Moves the start to eolpos plus the kept offset and the end to that point plus the span;
     * eolpos 100, offset 5 and span 7 give 105..112.
     */
    public void shiftRange(DocumentModel sheet2, long eolpos){
        sheet2.getLayoutCache().update(startPosition, eolpos + startOffset);
        sheet2.getLayoutCache().update(endPosition, eolpos + startOffset + span);
    }

    @Override
    public Object clone(){
        // When cloning is disabled the same instance is shared; copies drop the cached shape and
        // document so they resolve their own.
        if(AppOptions.isCloneEnabled()){
            CellLink linkCopy = (CellLink)super.clone();
            linkCopy.solidObject = null;
            linkCopy.sheet = null;
            return linkCopy;
        }else{
            return this;
        }
    }

    @Override
    public void dispose(){
        super.dispose();

        sheet = null;
        solidObject = null;
    }

    public void attachSheet(DocumentModel view2){
        this.sheet = view2;
    }

    /**
     * Keeps the link's start relative to a copied span (offset from the span's start) and its
     * current length, so that attach can place it again after a paste.
     */
    public void shiftTo(long offset){
        setStartOffset(offset);
        computeSpan();
    }

    /**
     * Binds the link to model again and moves it to start plus the offset that shiftTo kept,
     * with the length kept then.
     */
    public void attach(DocumentModel model, long start){
        attachSheet(model);
        shiftRange(model, start);
    }

    public int getLinkType(){
        return linkType;
    }

    public void setLinkType(int linkType){
        this.linkType = linkType;
    }

    public DocumentModel getSheet()
    {
        return resolveSheet();
    }

    public int getStartPosition()
    {
        return this.startPosition;
    }

    public int getEndPosition(){
        return this.endPosition;
    }

    @Override
    public CellRange getPage() {
        return null;
    }

    @Override
    public int getState()
    {
        return 1;
    }

    /**
     * Code 0 sets a new shape ID, 1 clears the cached document, 3 draws linked icons; other codes
     * are ignored.
     */
    @Override
    public void handleCommand(int code, Object... args) {
        switch (code) {
            case 0:
                setShapeID((Integer)args[0]);
                break;
            case 1:
                clearSheet();
                break;
            case 3:
                drawLinkedIcons((NamedEntry) args[0], (Vector) args[1]);
                break;
        }
    }

    /**
     * Renders this link's editor pane as an image for each listed shape on the range link's node
     * and page.
     */
    private void drawLinkedIcons(NamedEntry rangeLink, Vector idList) {
        String docId = this.getDisplayName();
        int viewId = this.getPageNo();
        TextEditor pane = ClipUtils.findEditor(docId, viewId, host);
        // Without an editor for this link's node and page nothing is drawn.
        if (pane == null)
            return;

        String rangeDocId = rangeLink.getNodeName();
        int rangeViewId = rangeLink.getPageNo();
        IShapeMediator svm = ClipUtils.getMediator(host, rangeDocId, rangeViewId);

        float oriWidth = 0f;
        float oriHeight = 0f;
        BufferedImage oriImgIcon = null;
        for (int i = 0; i < idList.size(); i++) {
            int shapeId = ((Integer)idList.get(i)).intValue();
            ISolidObject solidObjectTemp = ClipUtils.findObject(rangeDocId, rangeViewId, shapeId, host);

            // Skips IDs that find no shape and shapes whose icon flag is already 1.
            if (solidObjectTemp == null || solidObjectTemp.getIsShowIcon() == 1)
                continue;

            oriWidth = solidObjectTemp.getWidth();
            oriHeight = solidObjectTemp.getHeight();
            // The image is rendered at the shape's size, truncated to whole pixels, then set on
            // the shape and passed to the mediator when one exists.
            oriImgIcon = Edits.renderImage(pane, 0, (int)oriWidth, (int)oriHeight);
            ClipUtils.updateImage(solidObjectTemp, oriImgIcon, false);

            if (svm != null)
                svm.handleLink(0, solidObjectTemp);
        }
    }
}
