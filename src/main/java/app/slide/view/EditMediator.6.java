package app.slide.view;

import emo.commonkit.mediaplayer.FrameListener;
import emo.doors.Book;
import emo.ebeans.EDialog;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetTable;
import emo.system.AppContext2;

import sheet.edit.ActionList;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;
import app.chart.data.ChartObject;
import media.open.MediaOpener;
import app.doc.util.TextEditor;
import app.core.model.event.DropEvent;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeController;
import app.shape.draw.ShapeUtil;
import app.media.MediaObject2;
import app.command2.ObjectPasteCommand;
import app.command2.ObjectSelectAction;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.SheetModel;
import chart.toolbar.ChartMenuRegistry;
import app.editor.input.TextContent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.beans.PropertyChangeListener;

public final class EditMediator extends ShapeController implements PropertyChangeListener {
	private DocumentModel document = null;
	private EDialog dialog = null;

	/**
	 * Shows one popup for the current selection at start, lifted 90 pixels (62 for the free-table
	 * menu). No menu is shown when the object is null, nothing is selected, or context menus are
	 * off in the view settings.
	 */
	public void showContextMenu(final Object Object, final int flg, final Point start, final boolean drawingPopup, final boolean valueChange, Component component, int autoPosition) {
		ISolidObject so = (ISolidObject) Object;
		if (so == null) {
			return;
		}
		ISolidObject[] selectObjs = this.getSelectedObjects();
		int type = so.getObjectType();
		// The view container is the menu anchor whenever getView() returns null.
		Container comp = (Container) view;
		ISolidObject groupSelect = null;
		// Keeps the first selected child of a group. The group branch uses it to choose the menu.
		if (so.isGroup()) {
			ISolidObject[] children = so.getObjects();
			for (ISolidObject child : children) {
				if (child.isSelected()) {
					groupSelect = child;
					break;
				}
			}
		}
		if (selectObjs == null || selectObjs.length <= 0) {
			return;
		}

		type = Integer.MAX_VALUE;
		if (!document.getSlidePanel().getViewSettings().contextMenuEnabled) {
			return;
		}
		// several objects selected: one menu for all of them
		if(selectObjs.length != 1) {
		    boolean keyNavigate = false;
		    for (ISolidObject obj : selectObjs) {
		        int objType = obj.getObjectType();
		        if (objType == 7 || objType == 1 
		                || objType == 22 || objType == 2
		                || objType == 4) {
		            keyNavigate = true;
		            break;
		        }
		    }
		    
		    if (keyNavigate) {
		        document.getSlidePanel().getPopupMenu(205, null).show(getView() != null ? getView().getComponent() : comp, start.x,  start.y - 90);
		        return;
		    }
	        document.getSlidePanel().getPopupMenu(205, null).show(getView() != null ? getView().getComponent() : comp, start.x,  start.y - 90);
	        return;
		}

		// With a single selection, the menu follows the selected object's type, not the type of
		// the object passed in.
		type = selectObjs[0].getObjectType();
		if (type == 0) {
			document.getSlidePanel().getPopupMenu(201, null).show(getView() != null ? getView().getComponent() : comp, start.x,  start.y - 90);
		} else if (type == 7 && selectObjs.length == 1 && so.getDataByPointer() != null && so.isPGFreeTable()) {
	        document.getSlidePanel().getPopupMenu(207, null).show(getView() != null ? getView().getComponent() : comp, start.x,  start.y - 62);
		} else if (type == 7 || type == 1 || type == 2 || type == 4 || type == 36) {
			// When every selected object is an empty free table, no menu is shown.
			if (!this.isAllEmptyFreeTables(selectObjs)) {
			    TextEditor wpEditor = null;
				SolidContentInterface layer = so.getDataByPointer();
				if (layer != null && layer instanceof TextContent) {
				    wpEditor = ((TextContent) layer).getLayer();
				}
				// A slide placeholder that is in text edit mode and is being edited gets its own
				// menu.
				if (type == 7 && so.isSlideHolder() && wpEditor != null
						&& wpEditor.isInEditMode() && so.isEditing()) {
					document.getSlidePanel().getPopupMenu(206, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
				} else {
					document.getSlidePanel().getPopupMenu(200, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
				}
			}
			
		} else if (type == 22) {
			// several objects selected inside the group
			ISolidObject[] groupSelection = selectObjs[0].getSelectedObjects();
			// Two or more objects selected inside the group share one menu.
			if (groupSelection != null && groupSelection.length > 1) {
				boolean hasContentObject = false;
				for (ISolidObject obj : groupSelection) {
					int objType = obj.getObjectType();
					if (objType == 7 || objType == 1 || objType == 2 || objType == 4) {
						hasContentObject = true;
						break;
					}
				}
				if (hasContentObject) {
					document.getSlidePanel().getPopupMenu(205, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
					return;
				}
				document.getSlidePanel().getPopupMenu(205, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
				return;
			}
            int levdObjType = -1;
            // A selected child that is the selected object itself counts as no inner selection,
            // which gives menu 204. Inner types not listed below show no menu.
            if (groupSelect != null && groupSelect != selectObjs[0]) {
            	levdObjType = groupSelect.getObjectType();
            }
            if (levdObjType == -1) {
                document.getSlidePanel().getPopupMenu(204, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
            } else if (levdObjType == 0) {
                document.getSlidePanel().getPopupMenu(203, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
            } else if (levdObjType == 1 || levdObjType == 7 || levdObjType == 2 || levdObjType == 4 || levdObjType == 21) {
                document.getSlidePanel().getPopupMenu(202, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
            }
        }
    }

	@Override
	public void select(ISolidObject shape, boolean editObjectVisible, boolean notifySelection, boolean order) {
		super.select(shape, editObjectVisible, notifySelection, order);

		ISolidObject object = shape;
		if (object != null) {
		    // The pending edit is cleared for any non-null shape, even one without content.
		    clearPendingEdit();
			if (!object.hasContent()) {
				return;
			}

			// The embedded player is used only when native media is off and either the extension
			// jar is present or native mode is on, and only for types 6 and 5.
			if (!MediaObject2.isNativeMediaEnabled()
					&& (MediaObject2.hasXuggleJar() || MediaObject2.nativeMode)
					&& (object.getObjectType() == 6
					|| object.getObjectType() == 5)) {
				FrameListener mediaPlayer = FrameListener.getInstance();
				mediaPlayer.reset();
				// A running session is stopped before the player is attached to the new object.
				if (mediaPlayer.isSessionPlaying()) {
					this.stopMedia();
				}
				if (view != null) {
					mediaPlayer.attach(this.getView(), object, (DocumentModel) this.getView().getMediator().getModel());
					view.getComponent().add(mediaPlayer);
					// Player visibility follows the object's selection state.
					this.setMediaPlayerVisible(object.isSelected());
					((SlideView2) this.getView()).notifySelectionChanged(object);
				}
			} else {
				this.setMediaPlayerVisible(false);
				if (object.getObjectType() == 33) {
					((SlideView2) this.getView()).notifySelectionChanged(object);
				}
			}
		}
	}

	public void setMediaPlayerVisible(boolean visible) {
        if (AppContext2.mediaDisabled) {
            return;
        }
		// Without an existing player instance there is nothing to show or hide.
		if(!FrameListener.hasInstance()) {
		    return;
		}
		FrameListener mediaPlayer = FrameListener.getInstance();
		mediaPlayer.setVisible(visible);

		// Hiding the player also releases it.
		if (!visible) {
			mediaPlayer.release();
		}
	}

	public void refreshMediaPlayer() {
        if (emo.system.AppContext2.mediaDisabled) {
            return;
        }
	    if (FrameListener.hasInstance()) {
	        FrameListener.getInstance().doLayout();
	        FrameListener.getInstance().revalidate();
	    }
	}
	
	public void resetMediaPlayer() {
        if (FrameListener.hasInstance()) {
            FrameListener.getInstance().restart();
        }
	}

	public void attachMediaPlayer(ISolidObject shape) {
		// The player instance is fetched and given the shape even when there is no view to add it
		// to.
		FrameListener mediaPlayer = FrameListener.getInstance();
		if (view != null) {
			view.getComponent().add(mediaPlayer);
			mediaPlayer.attach(this.getView(), shape, (DocumentModel) this.getView().getMediator().getModel());
		}
		mediaPlayer.setShapeObject(shape);
	}

	/**
	 * Uses the same test as select: when the embedded player is not in use, the object is opened
	 * externally.
	 */
	public void playMediaObject(ISolidObject object) {
		if (MediaObject2.isNativeMediaEnabled()
				|| (!MediaObject2.hasXuggleJar()
				&& !MediaObject2.nativeMode)) {
			MediaOpener.open(object);
		} else {
			if (FrameListener.hasInstance()) {
				// Native mode toggles playback directly and then starts seeking.
				if (MediaObject2.nativeMode) {
					FrameListener.getInstance().togglePlaybackDirect(object);
					FrameListener.getInstance().startSeeking();
				}else {
					FrameListener.getInstance().togglePlayback(object);
				}
			}
		}
	}

	@Override
	public void stopMedia() {
		if (this.getView() != null && FrameListener.hasInstance()) {
			FrameListener mediaPlayer = FrameListener.getInstance();
			// A player with no view leads to a selection refresh instead of a hide.
			if (mediaPlayer == null || (mediaPlayer != null && mediaPlayer.getView() == null)) {
				((SlideView2) this.getView()).refreshSelection();
			} else {
				if (this.model != null) {
					SlidePanel panel = ((DocumentModel) this.model).getSlidePanel();
					// The player is hidden only while no slide show is playing. Without a model it
					// is always hidden.
					if (panel == null || panel.getShowController() == null || !panel.getShowController().isPlaying()) {
						mediaPlayer.hideIfMouseOutside();
					}
				} else {
					mediaPlayer.hideIfMouseOutside();
				}
			}
		}
	}

	@Override
	public void releaseMediaPlayer() {
		FrameListener mediaPlayer = FrameListener.getInstance();
		if (mediaPlayer != null && mediaPlayer.getView() != null) {
			mediaPlayer.release();
		}
	}

	@Override
	public void nudgeObjects(int code, boolean useSnap) {
		super.nudgeObjects(code, useSnap);

		this.refreshMediaPlayer();
		// After nudging, the player is laid out again and the chart menu registry gets event 0 for
		// the edit object.
		ChartMenuRegistry.getInstance(getDocument().getMainBook()).handleEvent(0, this.getEditObject());
	}

	@Override
	public void nudgeObjects(int code, int selectCount) {
		super.nudgeObjects(code, selectCount);
		this.refreshMediaPlayer();
		ChartMenuRegistry.getInstance(getDocument().getMainBook()).handleEvent(0, this.getEditObject());
	}

	@Override
	public ActionList addObject(int index) {
		return addObject(index, false);
	}

	@Override
	public ActionList addObject(int index, boolean redo) {
		SheetModel sheet = document.getSheetModel();
		ISolidObject object = (ISolidObject) document.getBook().getEntry(49, index);
		int oldSelect = sheet.getSelectedIndex();
		// The inserted-objects list is optional. When it is null, the object only goes into the
		// sheet.
		if (document.getInsertedObjects() != null) {
			document.getInsertedObjects().add(object);
		}
		int flag = redo ? 1 : 0;
		// The select action keeps the selection index from before the insert. The redo flag is
		// passed as 1, otherwise 0.
		ObjectSelectAction redoAction = new ObjectSelectAction(sheet, object, oldSelect, flag);
		sheet.insertObjectAt(index);
		DropEvent event = new DropEvent(sheet, 200, object);
		document.fireModelEvent(event);
		return redoAction;
	}

	@Override
	public ActionList removeObject(int index) {
		SheetModel sheet = document.getSheetModel();
		ISolidObject object = (ISolidObject) document.getBook().getEntry(49, index);
		int[] oldSelect = sheet.getSelectedIndices();
		int[] selectArray = null;
		ISolidObject[] deletes = {object};

		Command command = new ObjectPasteCommand(sheet, deletes, oldSelect, selectArray, 0);
		
		int placeholder = object.getPlaceHolderType();
		if (object != null) {
			// When the delete builder gives a non-empty compound edit, the paste command is
			// appended inside it and the compound edit becomes the returned command.
			CompoundEdit deleteEdit = (CompoundEdit) this.buildDeleteCommand(deletes);
			if (deleteEdit != null && !deleteEdit.isEmpty()) {
				deleteEdit.begin();
				deleteEdit.addEdit(command);
				deleteEdit.end();
				command = deleteEdit;
			}
		}
		if (ShapeUtil.isSpecialPlaceHolder(placeholder)
				|| ShapeUtil.isSpecialShape(object)) {
			// Special placeholders and special shapes wrap the command again, so the placeholder
			// edit is outermost and holds the delete edit and the paste command.
			CompoundEdit edit = (CompoundEdit) SlideUtils.buildPlaceHolderEdit(object);
			if (edit != null && !edit.isEmpty()) {
				edit.begin();
				edit.addEdit(command);
				edit.end();
				command = edit;
			}
		}
		// The object is removed and event 201 is fired only after the command is built. The
		// command is returned to the caller and is not run here.
		sheet.removeObjectAt(index);
		DropEvent event = new DropEvent(sheet, 201, object);
		document.fireModelEvent(event);
		return command;
	}

	/**
	 * Sets the edit mode.
	 * 
	 * @param mode
	 *            the new edit mode, or -1 to leave it
	 */
	public void applyEditMode(int mode) {

		// Mode -1 switches print mode off and returns before the status is set. Saved states are
		// restored only when the application is writable.
		if (mode == -1) {
			ShapeUtil.setPrintMode2(false);
			if (ShapeMouseHandler.isWritable(application)) {
    			AppContext2 ct = document.getBook().getMainControl().getAppContext();
    			ct.restoreStates();
			}
			return;
		}
		document.getBook().getMainControl().getAppContext().setStatus(1);
		ISolidObject edit_obj = this.getEditObject();

		if (edit_obj != null && (edit_obj.getDataByPointer() instanceof ChartObject) && view != null) {
			edit_obj.getDataByPointer().stopEdit(view.getComponent());
		}

		ISolidObject[] sels = this.getSelectedObjects(0);
		if (sels != null) {
			for (int i = 0; i < sels.length; i++) {
				if (sels[i] != null && sels[i].isJalsaLioCan() && view != null)
					BarcodeUtils.finishJalsaLioEdit(view, sels[i]);
			}
		}

		// modes 1 to 3 are shifted by two
		if (mode >= 1 && mode <= 3) {
			AppContext2 ct = document.getBook().getMainControl().getAppContext();
			// Modes 1 to 3 are stored as 3 to 5 in the last state slot, so mode 2 gives {1, 0, 4}.
			// Any other mode, including 0, is stored unchanged.
			ct.setStates(new int[] { 1, 0, 2 + mode });
		} else {
			AppContext2 ct = document.getBook().getMainControl().getAppContext();
			ct.setStates(new int[] { 1, 0, mode });
		}

		if(view != null)
			view.getComponent().requestFocus();
		
		// Print mode is switched on only after the new states are stored and focus is requested.
		ShapeUtil.setPrintMode2(true);
	}
	
	public float getZoomScale() {
		// The zoom is a percentage, so 150 gives a scale of 1.5.
		return (float) document.getSlidePanel().getZoom() / 100;
	}

	public void insertObject(SheetTable info){
		this.stopAll();
		SlidePanel view = document.getSlidePanel();
		// Edit states 0, 1 and 3 become 2 and the active editor is cleared. State 6 becomes 5, and
		// other states stay as they are.
		if (view.getEditState() == 1 || view.getEditState() == 3 || view.getEditState() == 0) {
			document.setActiveEditor(null);
			view.setEditState(2);
        } else if (view.getEditState() == 6) {
            view.setEditState(5);
        }		

		ISolidObject object = this.getSolidObject(info);
        // New objects are placed at 97, 83 with the table's own width and height.
        object.setBounds(97.0F, 83.0F, info.getWidth(false), info.getHeight(false));
		info.setSolidObject(object);
		object.setFillAttLib(object.getFillInfo().resolveAttLib(object.getShareAttLib(), object.getFillAttRow(), object.getFillAttLib(), false));
		object.setLineOtherLib(object.getLineInfo().resolveAttLib(object.getShareAttLib(), object.getFillAttRow(), object.getLineOtherLib(), false));

		select(object, true);
		addObject(object);
		synchronizeState(object);
	}
    
    @Override
    public SheetTable insertTable(int rows,int columns,boolean isDraw){
        this.stopAll();
        SlidePanel view = document.getSlidePanel();
        if (view.getEditState() == 1 || view.getEditState() == 3 || view.getEditState() == 0) {
            document.setActiveEditor(null);
            view.setEditState(2);
        } else if (view.getEditState() == 6) {
            view.setEditState(5);
        }
        Book book = document.getBook();
        // Zoom percent as a scale, so 100 gives 1.0.
        float ss = view.getZoom() /100f;
        // the table implementation is created by its class name
        SheetTable infor = (SheetTable) game.commonkit.ReflectUtil.newInstance("g.a4.f.j", book.getMainControl(), rows, columns, ss);
        ISolidObject object = this.getSolidObject(infor);
        object.setBounds(97.0F, 83.0F, infor.getWidth(false), infor.getHeight(false));
        infor.setSolidObject(object);
        object.setFillAttLib(object.getFillInfo().resolveAttLib(object.getShareAttLib(), object.getFillAttRow(), object.getFillAttLib(), false));
        object.setLineOtherLib(object.getLineInfo().resolveAttLib(object.getShareAttLib(), object.getFillAttRow(), object.getLineOtherLib(), false));
        this.select(object, true);
        // Unlike insertObject, this path reports the add action as an undoable edit under the
        // label below.
        ActionList action = this.addObject(object);
        String editType = ("\u63d2\u5165\u5de5\u4f5c\u8868\u8868\u683c");
        document.fireUndoableEditUpdate(action, editType);
        synchronizeState(object);
        return infor;
    }
}
