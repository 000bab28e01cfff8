/*
 * Keeps action states and the side panel caption in step with slide events and commands.
 * onSlideEvent first scans the layouts to find whether any is hidden and whether all are visible.
 * It then uses the event id to enable actions, set selected flags and call updateControls and
 * updateCaption. updateControls recomputes one action's state from the current selection.
 * updateCaption builds a title with a position counter and a subtitle from a layout name. All
 * methods read through the slideshow field, which release sets to null.
 */
package app.slide.view;

import app.imagecache.DocumentModel;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SlideLayout;
import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.SlideEvent;
import emo.system.ActionManager;
import emo.system.AppContext2;

import java.util.ArrayList;

public final class SlideMenuUpdater implements AnimationPaneListener {
	
	private DocumentModel slideshow;

	public SlideMenuUpdater(DocumentModel slideshow) {
		this.slideshow = slideshow;
	}

	@Override
	public void onSlideEvent(SlideEvent e) {
		int id = e.getEventId();
		SlideEditorPanel editor = slideshow.getViewport();
		int mode = editor.getCurrentMode();
		ActionManager am = editor.getApp().getActionManager();
		
		SlideLayout[] layouts = slideshow.getLayouts();
		// true while every layout is visible
		boolean started = true;
		boolean hidden = false;
		// True when the first layout is a master layout; events 110 and 128 then base action 41 on
		// the flat count instead of on hidden layouts.
		boolean mode2 = layouts != null && layouts.length > 0 && layouts[0] != null ?
		        layouts[0].isMasterLayout() : false;
		// The scan stops once both answers are known. A null or empty layout array counts as not
		// all visible.
		if (layouts != null && layouts.length > 0) {
			for (SlideLayout l : layouts) {
				if (l != null) {
					if (!hidden && l.isHidden()) {
						hidden = true;
					}
					
					if (started && !l.isVisible()) {
					    started = false;
					}
					
					if (hidden && !started) {
					    break;
					}
				}
			}
		} else {
			started = false;
		}
		
		switch(id) {
		case 100:
		case 106:
		case 119:
		case 124:
			updateCaption();
			break;
		case 101:
			updateCaption();
			// Properties 1132 and 832 are refreshed only while the mediator has selected objects.
			if (slideshow != null && editor != null && editor.getApp() != null && editor.getApp().getActionManager() != null
					&& slideshow.getMediator() != null && slideshow.getMediator().getSelectedObjects() != null
					&& slideshow.getMediator().getSelectedObjects().length > 0) {
				am.setProperty(1132, -3, -1, null);
				am.setProperty(832, -3, -1, null);
			}
			break;
		case 103:
			if (slideshow.getSelectionCount() > 0) {
				am.setEnabled3(53, true);
				am.setEnabled3(41, true);
				am.setEnabled3(38, true);
				am.setEnabled3(40, true);
				am.setEnabled3(186, true);
				am.setEnabled3(266, true);
				am.setEnabled3(14, true);
				am.setEnabled3(266, true);
			}
		    editor.setModeFull(editor.getCurrentMode(), true, false);
			updateControls(265);
			updateCaption();
			break;
		case 104:
			if (slideshow.getSelectionCount() == 0) {
				editor.getApp().getSelectionState().resetButton();
				editor.getEditorContext().setIndex(0);
				editor.getApp().getFormatState().setIndex(-1);
				am.setEnabled3(53, false);
				am.setEnabled3(41, false);
				am.setEnabled3(38, false);
				am.setEnabled3(186, false);
				am.setEnabled3(14, false);
			}
			updateControls(265);
			updateCaption();
			break;
		case 105:
		case 123:
			updateControls(265);
			updateCaption();
			break;
		case 108:
		case 126:
		    am.setEnabled3(41, true);
		    if (mode != 5)
		    am.setEnabled3(20, true);
			am.setSelectedFlag(478, started);
			updateCaption();
			break;
		case 109:
		case 127: {
			// These ids act only in modes 5 and 6. Action 41, and action 20 outside mode 5, are
			// enabled only with more than one flat object.
			if(mode!=5 && mode!=6) break;
		    boolean flag = slideshow.getFlatCount() > 1;
			am.setEnabled3(41, flag);
			if(mode!=5)
			am.setEnabled3(20, flag);
			am.setSelectedFlag(478, started);
			updateCaption();
			break;
		}
		case 110:
		case 128:
			if (mode2) {
				boolean flag;
				if (slideshow.getFlatCount() > 1)
					flag = true;
				else
					flag = false;
				if (slideshow.getFlatCount() == 1)
					am.setEnabled3(41, false);
				else
					am.setEnabled3(41, true);
				
				if(mode!=5)
				am.setEnabled3(20, flag);
			} else {
				// Without a master layout, action 41 is enabled when layouts exist and none is
				// hidden.
				am.setEnabled3(41, layouts != null && layouts.length != 0 && !hidden);
				if(mode!=5)
				am.setEnabled3(20, true);
			}
		    updateControls(478);
		    updateControls(479);
		    updateCaption();
		    break;
		case 111:
		case 129:
			updateCaption();
			break;
		case 114:
			if (slideshow != null && slideshow.getViewport() != null && slideshow.getViewport().getApp() != null
					&& slideshow.getViewport().getApp().getActionManager() != null) {
				slideshow.getViewport().getApp().getActionManager().setProperty(296, -3, -1, null);
				am.setProperty(1132, -3, -1, null);
				am.setProperty(832, -3, -1, null);
			}
			break;
		case 122:
			updateControls(478);
			updateCaption();
			break;
		}
	}
	
	/**
	 * Command 3 sets a fixed title. Command 5 refreshes action 41 for a master primary group, flag
	 * 478 and the caption. Command 7 copies the preview layout's visibility into flag 482.
	 */
	public void onCommand(int id) {
		switch (id) {
		case 3:
			slideshow.getViewport().getSidePanel().setTitle("\u5e7b\u706f\u7247\u6d4f\u89c8");
			break;
		case 5:
			SlideLayout av = slideshow.getPrimaryGroup();
			if (av.isMasterLayout()) {
				slideshow.getViewport().getApp().getActionManager().setEnabled3(41, slideshow.getFlatCount() > 1);
			}
			
			slideshow.getViewport().getApp().getActionManager().setSelectedFlag(478, av.isVisible());
			updateCaption();
			break;
		case 7:
			slideshow.getViewport().getApp().getActionManager().setSelectedFlag(482, slideshow.getPreviewLayout().isVisible());
			break;
		}
	}
	
	/**
	 * Ids other than 478, 479, 265 and 41 do nothing.
	 */
	public void updateControls(int id) {
		if (id == 478) {
			SlideLayout[] layouts = slideshow.getSelectedObjects();
			if (layouts == null || layouts.length == 0)
				return;
		
			if (layouts != null) {
				// Flag 478 ends true only when every non-null selected layout is visible: a hidden
				// first layout or any mismatch sets it false.
				boolean started = layouts[0].isVisible();
				for (int i = 1, length = layouts.length; i < length; i++) {
					if (layouts[i] != null) {
						if (layouts[i].isVisible() != started) {
							started = false;
						}
					}
				}
				
				slideshow.getViewport().getApp().getActionManager().setSelectedFlag(478, started);
			}
			
		} else if (id == 479) {
			ArrayList list = slideshow.collectSelection();
			if (list == null || list.size() == 0)
				return;
			
			boolean flag = false;
			SlideLayout[] layouts = new SlideLayout[list.size()];
			for (int i = 0, size = list.size(); i < size; i++) {
				layouts[i] = (SlideLayout) list.get(i);
			}
			
			if (layouts != null) {
				// Action 479 is enabled for one selected item, or for exactly two where the first
				// one's partner is the second.
				if (layouts.length == 1 || layouts.length == 2 && layouts[0].getPartner() == layouts[1]) {
					flag = true;
				} else {
					flag = false;
				}
			}
			
			slideshow.getViewport().getApp().getActionManager().setEnabled3(479, flag);
			
		} else if(id == 265) {
			// Flag 265 is set when every slide in a multiple selection is hidden or missing;
			// otherwise it follows the last object's hidden state, and it is cleared when there is
			// no last object.
			if(slideshow.getLastObject()!=null) {
				boolean flag = true;
				int[] indexs = slideshow.getSelectedIndexes();
				if(indexs != null && indexs.length>1) {
					for(int i : indexs) {
						if(slideshow.getSlide(i)!=null && !slideshow.getSlide(i).isHidden()) {
							flag = false;
							break;
						}
					}
					if(flag) {
						slideshow.getViewport().getApp().getActionManager().setSelectedFlag(265, true);
					} else {
						slideshow.getViewport().getApp().getActionManager().setSelectedFlag(265, false);
					}
				} else {
					slideshow.getViewport().getApp().getActionManager().setSelectedFlag(265, slideshow.getLastObject().isHidden());
				}
			} else {
				slideshow.getViewport().getApp().getActionManager().setSelectedFlag(265, false);
			}
		} else if(id==41) {
			// Action 41 is recomputed only in modes 5 and 6. In the non-compact layout it is
			// disabled when the outline render state allows it, when there are no object ids, when
			// no sub-index is active and every flat object is listed, or when a listed sub-object
			// is hidden. In the compact layout it is enabled when both the layout count and the
			// visible count differ from the flat count.
			int mode = slideshow.getViewport().getCurrentMode();
			if(mode==6 || mode==5) {
				SlideLayout[] layouts = slideshow.getLayouts();
				if(layouts==null || layouts.length==0) return;
				boolean flag = true;
				slideshow.prepare();
				if(!AppContext2.compactLayout) {
					if(slideshow.getViewport().getOutlinePanel().getRenderState().isAllowed()) {
						flag = false;
					} else {
						int layoutCount = slideshow.getFlatCount();
						int[] indexs = slideshow.getObjectIds();
						int[] layoutIds = slideshow.getSubObjectIds();
						boolean flag1=slideshow.getActiveSubIndex()==-1?true:false;
						if(indexs==null || (flag1 && indexs.length==layoutCount)) {
							flag = false;
						} else {
							if(!flag1) {
								for(int i : layoutIds) {
									if(slideshow.getFlatObject(i).isHidden()) {
										flag = false;
										break;
									}
								}
							}
						}
					}
				} else {
					flag = layouts.length!=slideshow.getFlatCount() && slideshow.getVisibleCount() != slideshow.getFlatCount();
				}
				
				slideshow.getViewport().getApp().getActionManager().setEnabled3(41, flag);
				if(mode!=5)
				slideshow.getViewport().getApp().getActionManager().setEnabled3(20, flag);
			}
		}
	}
	
	/**
	 * Document types 0 and 9, or an active popup, give a title with a counter. Type 5 names the
	 * master layout or the master of the primary group, and type 3 uses the last slide's master
	 * name as the subtitle.
	 */
	public void updateCaption() {
		int mode = slideshow.getDocumentType();
		SlideEditorPanel editor = slideshow.getViewport();
		if (mode == 0 || mode == 9 || editor.isPopupActive()) {
			int index = slideshow.getLayerCount();
			int size = slideshow.getSelectionCount();
			if (editor.isPopupActive()) {
				int[] indexs = slideshow.getSelectedSlideNumbers();
				size = indexs != null ? indexs.length : 0;
				// In a popup, an index past the last selected slide number becomes the position of
				// the first non-hidden selected slide, or 0 if all of them are hidden. Example:
				// numbers 2, 5, 7 and index 9, with slide 2 hidden and slide 5 visible, give index
				// 1.
				if (size > 0 && index > indexs[size - 1] - 1) {
					for (int i = 0; i < size; i++) {
						if (slideshow.getSlide(indexs[i] - 1).isHidden()) {
							if (i == size - 1)
								index = 0;
							continue;
						} else {
							index = i;
							break;
						}
					}
				}
			}
			String title = null;
			String subtitle = null;
			if (mode == 0 || editor.isPopupActive()) {
				title = "\u5e7b\u706f\u7247";
				PresentationSlide slide = slideshow.getLastObject();
				if (index >= 0 && slide != null) {
					SlideLayout layout = slide.getLayout();
					if (layout.isMasterLayout() == false)
						layout = layout.getMaster();
					if (layout != null)
						subtitle = layout.getName();
				}
			} else if (mode == 9) {
				title = "\u5907\u6ce8";
				ShapeCollection board = slideshow.getActiveNotes();
				if (index >= 0 && board != null) {
					subtitle = board.getOwnerNode().getLayout().getName();
				}
			}
			
			// The counter appears when the selection is not empty and, in a popup, no chart editor
			// is active.
			if (size > 0 && ((editor.isPopupActive() == false)
			        || editor.getChartEditor() == null || editor.getChartEditor().isActive() == false)) {
				if (editor.isPopupActive()) {
					title += " " + (index + 1) + " / ";
					title += size;
				} else {
					// Outside a popup the counter is offset by the selection base. With base 1,
					// index 2 and size 10 it reads "3 / 10"; with base 5 it reads "7 / 5..14".
					int baseIndex = slideshow.getSelectionIndex();
					title += " " + (index + baseIndex) + " / ";
					if (baseIndex == 1) {
						title += size;
					} else {
						title += baseIndex + ".." + (size + baseIndex - 1);
					}
				}
			}
			
			editor.getSidePanel().setTitle(title);
			
			// The subtitle is left unchanged when no layout name was found.
			if (subtitle != null)
				editor.getSidePanel().setSubtitle(subtitle);
		} else if (mode == 5) {
			String title = null;
			SlideLayout av = slideshow.getPrimaryGroup();
			String subtitle = null;
			if (av.isMasterLayout()) {
				title = "\u5e7b\u706f\u7247\u6bcd\u7248";
				subtitle = av.getName();
			} else {
				title = "\u7248\u5f0f";
				subtitle = av.getMaster().getName();
			}
			
			editor.getSidePanel().setTitle(title);
			editor.getSidePanel().setSubtitle(subtitle);
		} else if (mode == 3) {
			PresentationSlide slide = slideshow.getLastObject();
			if (slide != null) {
				editor.getSidePanel().setTitle("\u5e7b\u706f\u7247\u6d4f\u89c8");
				GridKey layout = slide.getLayout().getMaster();
				if (layout != null)
					editor.getSidePanel().setSubtitle(layout.getName());
			}
		}
	}
	
	public void release() {
		this.slideshow = null;
	}
}
