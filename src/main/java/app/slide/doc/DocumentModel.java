/*
 * Rebuilds the links between slide layouts, masters and slides from the tables kept in the backing
 * document object. rebuildLayout walks the layout table (key 101) and splits it: each layout with
 * child slides and no group reference gets a master and a new slot layout, while every other
 * layout is kept as a plain layout. A master found after such a layout is moved into the master
 * table (key 106); if none is found, a new one is created. The slides that used the old layout are
 * then repointed and their child objects re-attached. The page template, the chart selector and
 * the object parents are wired up afterwards, and the item cache is reset.
 */
package app.slide.doc;

import doc.api.DocumentView;
import app.view.layout.SheetContext;
import app.render.kit.cell.RenderState;
import app.style2.CellLookup;
import app.editor.input.TextContent;
import app.assistant.ItemAssistant;
import app.slide.layout.ChartSelector;
import app.slide.layout.GridKey;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SlideLayout;
import app.sheet.edit5.AttrApplier;
import app.slide.edit.LayerStack;
import app.slide.edit.ShapeCache;
import app.slide.view.SlideEditorPanel;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.ui.selection.Selectable;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import emo.commonkit.image.ImageCache;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.SolidContentInterface;
import java.awt.Dimension;
import java.util.ArrayList;

public final class DocumentModel extends DoorObject
		implements Disposable, ShapeModel, JustSaver, Selectable, SheetContext {

	/**
	 * Also used as a table key, 200, when reading and fixing the row-span records at the end of
	 * rebuildLayout.
	 */
	private int capacity = 200;
	private int nextId = 0;
	/**
	 * Ids of layouts kept as plain layouts, set at the end of rebuildLayout.
	 */
	private int[] objectIds;
	protected transient Dimension size = new Dimension();
	private transient DoorData document;
	private transient RenderState documentState;
	private transient boolean dirty2;
	private transient SlideEditorPanel context;
	private transient AlignParams helperModel;
	protected transient ShapeCache cache;
	private transient int pageNo;
	private static transient boolean building = false;
	private transient ImageCache imageCache;
	/**
	 * Master-table entries gathered by rebuildLayout; they mix existing master ids, ids of newly
	 * created layouts and master-table indices.
	 */
	private transient int[] colKeys;
	private transient int nextIndex = 0;

	public void rebuildLayout(){
		building = true;
        // Entry counts of the layout table (101) and the master table (106); they are read again
        // after the loop because moving masters changes the tables.
        int n = this.document.getFlags(101);
        int ma = document.getFlags(106);
		// First free row in attribute column 50; copied attribute rows are appended from here and
		// the value grows by 18 per copy.
		int row = CellLookup.findCellIndex(document.copy(), 50);
		
        nextId = n;
		nextIndex = ma;
        int[] ids = null;
        int[] masterIds = null;
		// Null entries are dropped so that the later matching by layout id only sees real slides.
		PresentationSlide[] sl = getSlides();
        ArrayList<PresentationSlide> slideList = null;
        if(sl != null && sl.length > 0){
        	slideList = new ArrayList<PresentationSlide>();
	        for(int i = 0; i< sl.length; i++){
		        if(sl[i] != null){
			        slideList.add(sl[i]);
		        }
	        }
        }
        // Existing masters are bound to this model; masterIds skips a layout whose id is already
        // listed.
        if(ma != 0){
        	for(int i = 0; i<ma; i++){
        		SlideLayout layout = (SlideLayout)document.getValue(106, i);
        		if(layout != null){
        			if(ArrayUtils2.indexOf(masterIds, layout.getId()) == -1){
        				layout.setDocument(this);
                        masterIds = ArrayUtils2.appendWithCheck(masterIds, layout.getId(), true);
        			}
        		}
        	}
        }
        // The loop index can jump forward when a following master is moved, see below.
        for(int i = 0; i<n; i++){
            SlideLayout f = (SlideLayout)document.getValue(101, i);
            if(f != null){
	            int[] key = null;
                f.setDocument(this);
                f.setOrderIndex(i);
                // Only a layout with child slides that is not already in a group is split into
                // master, slot and slides; all others go to ids at the end of the loop.
                if(f.hasChildSlides() && f.getGroupRef() == null){
	                ids = ArrayUtils2.appendWithCheck(ids, f.getId(), true);
	                int gid = f.getId();
	                f.setActive(false);
                    f.setKindCode(100); 
					f.setDirty(false);
					boolean up = false;
					int m = f.getHeightValue();
					
					// With m = 40 the offset is 49; when m is 35 or less the rows are copied and
					// the offset is based on row instead.
					int adj = 9+m;
					if(m <= 35){
						up = true;
						adj = row+9;
						// copy the layout's 18 attribute rows to the end of the column
		                for (int c = 0; c < 18; c++) {
		                    short[] cellAt = (short[]) CellLookup.getCellAttr(document.copy(), 50, m+c);
		                	if(cellAt != null){
		                        if(c < 9 && StyleUtil.hasKey(cellAt, -307)){
	                            	cellAt = StyleUtil.putAttr(cellAt, -307, adj+c);
	                            }
		                		// A clone is stored so the copied row does not share its array
		                		// with the source row.
		                		CellLookup.setCellAttr(documentState, document.copy(), 50, row, cellAt.clone());
		                	}
		                	row ++;
		                }
		                // Both branches store the same computed offset; only the copy case also
		                // needs relayout below.
		                f.setRowOffset(adj);
					}else{
						f.setRowOffset(adj);
					}
					
					if(up){
						AttrApplier.relayoutObjects(this, f);
	                }
	                LayoutSupport.attachLayout(this, f);
	                // The layout's view gets the shared document copy, the attribute table, the
	                // app canvas, mode 2 and its own zoom; the page template and the chart
	                // selector below are set up the same way.
	                DocumentView fv = ((GridKey)f).getView();
	                fv.setDocument(document.copy());
	                fv.setSelection(getAttrTable());
	                fv.setCanvas(getAppContext());
	                fv.setViewMode(2);
	                fv.setZoomLevel(f.getZoom());

	                int idx = f.getIndexValue();
					if(DoorsUtil.isValid(idx)){
						fv.setSelectionEnd(idx);
					}
                    // findNextLinked only returns a master or null, so a non-null result always
                    // takes the master branch.
                    SlideLayout mLy = findNextLinked(f);
                    int pid = -1;
                    int groupId = -1;
					// If no master follows, a new SlideLayout is created and its id becomes the
					// group id that grouped slides point to.
					if(mLy == null){
						SlideLayout lt = new SlideLayout();
						lt.setKindCode(101);
						addShape(lt);
						lt.setGridKey((GridKey)f);
						lt.setDocument(this);
						lt.setGroupId(gid);
	                    lt.setVisible(true);
                        masterIds = ArrayUtils2.appendWithCheck(masterIds, lt.getId(), true);
                        key = ArrayUtils2.append(key, lt.getId());
						groupId = lt.getId();
					}else if(mLy.isMaster()){
						mLy.setDocument(this);
						// continue after the master that is moved here
						i = mLy.getPosition();
						pid = mLy.getPosition();
						// The master leaves the layout table at its position and takes the next
						// free master index; pid keeps the old position so that slides still
						// pointing at it can be found.
						document.putObject(101, mLy.getPosition(), null);
						document.putObject(106, nextIndex, mLy);
						mLy.setOrderIndex(nextIndex);
	                    mLy.setDocument(document);
	                    mLy.setGroupId(gid);
	                    mLy.setKindCode(101);
	                    mLy.setVisible(true);
						mLy.setRowOffset(adj);
	                    // A master without valid slot codes gets the design template name for kind
	                    // 101.
	                    if (!DoorsUtil.isValid(mLy.getSlotCodes())) {
	                        mLy.setSlotCodes(ShapeUtil.getDesignTemplateName(101));
	                    }
						AttrApplier.updateHoldStyles(mLy);
						mLy.setDirty(false);
                        // For a moved master, the master index, not its id, is stored in masterIds
                        // and key and becomes groupId.
                        masterIds = ArrayUtils2.appendWithCheck(masterIds, nextIndex, true);
	                    key = ArrayUtils2.append(key, nextIndex);
						groupId = nextIndex;
						
						// Maps the master's old layout position to its new master index.
						putIndexMapping(pid, groupId);
						mLy.setPartner(f);
                        f.setPartner(mLy);
						
						if(up){
							AttrApplier.relayoutObjects(this, mLy);
		                }
		                LayoutSupport.attachLayout(this, mLy);
						nextIndex++;
					}
					// Each split layout also gets a slot layout; its id closes the child-id list,
					// so f's children end with the slot, after the master when one exists.
					SlideLayout slot = new SlideLayout();
	                addShape(slot);
                    masterIds = ArrayUtils2.appendWithCheck(masterIds, slot.getId(), true);
					slot.setGroupId(gid);
					slot.setDocument(this);
                    int[] slotKey = ArrayUtils2.append(key, slot.getId());
					slot.setGridKey((GridKey)f);
					slot.setVisible(true);
					
					int keyId = slot.getId();
					putIndexMapping(gid, keyId);
					
                	f.setChildIds(slotKey);

					if(slideList != null && slideList.size() > 0){
						ArrayList<PresentationSlide> ss = new ArrayList<PresentationSlide>();
						for(int j = 0; j< slideList.size(); j++){
							PresentationSlide s = slideList.get(j);
							int lid = s.getLayoutId();
							// Slides that used this layout: plain slides move to the slot layout,
							// grouped or layout-group slides to the master.
							if(lid == gid){
								if(!s.isLayoutGroup() && !s.isGrouped()){
									s.setLayoutId(keyId);
								}else{
									s.setLayoutId(groupId);
								}
								
								s.setLayoutModel(getLayoutAt(s.getLayoutId()));
                                s.setTextStyle(LayoutSupport.cloneLayoutRef(s.getLayout()));
								
								s.setTemplateId(gid);
								ss.add(s);
							}else if(lid == pid){
								s.setLayoutId(groupId);
								s.setLayoutModel(getLayoutAt(s.getLayoutId()));
								s.getShapeList().addId(gid);
								
								s.setTemplateId(gid);
								ss.add(s);
							}
							if(ss.contains(s)){
								LayoutSupport.resetSlide(s, false);
								s.layoutChanged = true;
								ISolidObject[] os = s.getChildren();
								if(os != null && os.length > 0){
									for(int z = 0; z < os.length; z++){
										ISolidObject obj = os[z];
										obj.setParent(s);
										if(obj.isPGFreeTable() && obj.hasContent()){
											LayoutSupport.attachTable(obj, s);
										}
										int ph = obj.getPlaceHolderType();
										int lp = obj.getLayoutPosition();
										if(ShapeUtil.isValidPlaceHolder(ph) && lp >= 0){
											// For a placeholder of type 25 that is not a free
											// table, text content is copied into an editable
											// object and stored under the object's data pointer in
											// table 48; other content is attached to the slide.
											if (obj.getPlaceHolderType() == 25
													&& !obj.isPGFreeTable()) {
												SolidContentInterface aa = obj.getDataByPointer();
												int pnt = obj.getDataPointer();
												if(aa != null && aa instanceof TextContent){
													ActionTarget bb = AttrApplier.copyToEditable(this, (TextContent) aa);
                                                    document.copy().setAt(48, pnt, bb);
												}else{
													AttrApplier.attachObjectToParent(this, s, obj);
												}
											}else if(ShapeUtil.isBodyTypeAt(s.getShapeList(), obj.getLayoutPosition())){
												AttrApplier.attachObjectToParent(this, s, obj);
											}
											if(ShapeUtil.isTitleType(ph) || ShapeUtil.isFooterLike(ph)){
												obj.setWantResetContentSize();
											}
										}else{
											// Objects with no valid placeholder type or no layout
											// position lose their layout position.
											obj.setLayoutPosition(-1);
										}
										
										// Header and footer types are left out of object linking.
										if(!ShapeUtil.isHeaderFooterType(ph)){
											LayoutSupport.setObjectLinks(this, os[z], true, true);
										}
									}
								}
								if(up){
									AttrApplier.refreshObjects(s);
				                }
								LayoutSupport.syncLayout(this, s);
							}
						}
						// Matched slides are removed after the loop, not while iterating, so later
						// layouts only see slides that are not yet placed.
						for(PresentationSlide s : ss){
							slideList.remove(s);
						}
					}
					
				}else{
					ids = ArrayUtils2.appendWithCheck(ids, f.getId(), true);
                }
            }
            
        }
		LayerStack stack = obtainLayerInfo();
		stack.rebuild();
		objectIds = ids;
        colKeys = masterIds;
        // Counters are reread here because the moves above changed the table sizes.
        nextId = this.document.getFlags(101);
		nextIndex = document.getFlags(106);
		PageTemplate page = (PageTemplate)document.getValue(103, 0);
		if(page != null){
			page.setDocument(this);
			DocumentView ov = page.getView();
		    ov.setDocument(document.copy());
		    ov.setSelection(getAttrTable());
		    ov.setCanvas(getAppContext());
		    ov.setViewMode(2);
		    ov.setZoomLevel(page.getZoom());
			LayoutSupport.attachLayout(this, page);
		}
		ChartSelector selector = (ChartSelector)document.getValue(100, 1);
		if(selector != null){
			selector.setDocument(this);
			DocumentView ov = selector.getView();
		    ov.setDocument(document.copy());
		    ov.setSelection(getAttrTable());
		    ov.setCanvas(getAppContext());
		    ov.setViewMode(2);
		    ov.setZoomLevel(selector.getZoom());
			LayoutSupport.attachLayout(this, selector);
		}
		// Entries of objectIds are used as indices into the layout table; normal placeholder
		// types, and types 24, 20 and 21 that have a layout position, are marked as master
		// holders.
		if(objectIds != null && objectIds.length > 0){
			for(int i = 0; i< objectIds.length; i++){
	            SlideLayout f = (SlideLayout)document.getValue(101, objectIds[i]);
				ISolidObject[] objs = f.getChildren();
				if(objs != null && objs.length > 0){
					for(int j = 0; j< objs.length; j++){
						ISolidObject obj = objs[j];
						obj.setParent(f);
						if(obj.isPGFreeTable() && obj.hasContent()){
							LayoutSupport.attachTable(obj, f);
						}
						int ph = obj.getPlaceHolderType();
						if(ShapeUtil.isNormalType(ph)){ // 设置母版占位符属性
							obj.setIsMasterHolder(true);
						}else if(ph == 24 || ph == 20 || ph == 21){
							if(obj.getLayoutPosition() >= 0){
								obj.setIsMasterHolder(true);	
							}
						}
					}
				}
			}
		}
        // Objects in master-table entries are reparented, and those that count as master
        // placeholders are flagged.
        if(colKeys != null && colKeys.length > 0){
			for(int i = 0; i<colKeys.length; i++){
				SlideLayout f = (SlideLayout)document.getValue(106, colKeys[i]);
				ISolidObject[] objs = f.getChildren();
				if(objs != null && objs.length > 0){
					for(int j = 0; j< objs.length; j++){
						ISolidObject obj = objs[j];
						obj.setParent(f);
						if (ShapeUtil.isPlaceholderOfMaster(obj)) {
							obj.setIsMasterHolder(true);
						}
						if(obj.isPGFreeTable() && obj.hasContent()){
                            LayoutSupport.attachTable(obj, f);
                        }
					}
				}
			}
		}
        // A negative alt reference in a row-span record is clamped to 0.
        int len = document.getFlags(capacity);
		if(len>0){
    		for(int i = 0; i < len; i++){
    			RowSpanElement rs = (RowSpanElement) document.getAt(capacity, i);
    			if (rs != null) {
    				int modeIndex = rs.getAltRef();
    				if(modeIndex < 0){
    					rs.setAltRef(0);
    				}
    			}
    		}
		}
        
		// An existing cache is invalidated; otherwise one is created.
		ItemAssistant assistant = getCache();
        if(assistant != null){
        	assistant.invalidate();
        }else{
        	getOrCreateCache(true);
        }
	}

	// the master following this layout, or null once another used layout comes first
	private SlideLayout findNextLinked(SlideLayout f) {
		int n = this.document.getFlags(101);
		// The scan starts just after f's id, which is used here as its position in the layout
		// table.
		int i = f.getId()+1;
		for(int j = i; j<n; j++){
			SlideLayout fp = (SlideLayout)document.getValue(101, j);
			if(fp != null && fp.isMaster()){
				return fp;
			}else if(fp != null && fp.hasChildSlides()){
				return null;
			}
		}
		return null;
	}

    public void refresh() {
        // Delegates to updateLayout with true.
        updateLayout(true);
    }
}
