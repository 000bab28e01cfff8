/*
 * Drop target for an AppContext2 component that routes drag events through
 * DndManager.dispatchMessage. An accepted drop is converted by the dispatcher into a list. The
 * list is kept in pendingData and pendingPoint and handled on the Swing event thread by run, which
 * calls processDrop. processDrop sorts dropped files: media go to the window's ActionInfo, foreign
 * types to ShellApp or notifyOpen, and the rest go into pendingFiles. A later run opens those
 * files.
 */
package emo.system;

import app.fileio.DocumentFileHandler;
import app.filebrowser.OpenFileDialog;
import app.media.MediaInserter;
import app.sheet.view.SheetView;
import game.commonkit.DocumentFileKit;
import game.commonkit.SheetUtils;
import emo.commonkit.image.CachedImageLoader;
import emo.ebeans.EShortcut;
import emo.enative.Neighborhood;
import emo.enative.ShellApp;
import emo.interfaces.spreadsheet.ObjectMediatorHub;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public class DropHandler extends DropTarget implements Runnable{
	private AppContext2 host;
	private Object pendingData;
	private Point pendingPoint;
	private ArrayList pendingFiles;
	public DropHandler(AppContext2 context, Component comp){
		super(comp, null);
		this.host = context;
	}
	public void processDrop(Component comp, Point point, Object data)
	{
		// Only list data is handled; anything else is ignored.
		if (!(data instanceof AbstractList))return;
		AbstractList list = (AbstractList)data;
		AppContext2 a = host;
		ActionInfo actionInfo = (comp==null) ? null
				: a.getWindowManager().findWindow(comp, -1, false);
		Object[] arrData = null;
		// Any non-null result from command 31 drops the window target, so every file falls through
		// to the open path. Otherwise arrData holds data and point, and slots 2 and 3 are refilled
		// for each file.
		if (actionInfo!=null && (actionInfo.perform(31,
				arrData = new Object[]{data,point, null,null}) != null))
			actionInfo = null;
		a.setBusy(true);
		a.progress.start(0, 100, Color.blue, Color.lightGray, "", false, "\u6b63\u5728\u62d6\u653e");
		ArrayList files = new ArrayList();
		ArrayList mediaList = new ArrayList();
		// With insert mode 1, media are batched into mediaList and sent as one command after the
		// loop.
		boolean dragInsert = (a.insertMode==1);
		byte sflag=0;
		int rule = a.getViewManager().dropRule;
		byte mediaType;
		for (int i=0, cnt=list.size(); i<cnt; i++){
			Object obj = list.get(i);
			// The first element that is not a File ends the loop, and the rest of the list is
			// ignored.
			if (!(obj instanceof File))
				break;
			File file = (File)obj;
			String filePath = file.getAbsolutePath();
			file = SheetUtils.findExistingFile(file);
			// Link resolution is best effort; any failure keeps the file found above, while
			// filePath keeps the path as dropped.
			try{
				Neighborhood env = new Neighborhood();
				String dir = env.resolveLink(DocumentFileKit.canonicalPathOf(file));
				if (dir!=null && dir.length()>0)
					file = new File(dir);
			}
			catch(Throwable ex){}
			if (file.isFile()){
				if (actionInfo!=null){
					mediaType = MediaInserter.getMediaType(filePath);
					// A type-127 file that CachedImageLoader recognizes becomes type 0, and a
					// type-0 file whose image fails to load becomes 127.
					if (mediaType == 127
						&& CachedImageLoader.getImageType(filePath)>=0)
							mediaType = 0;
					else if (mediaType == 0
						&& CachedImageLoader.getService().loadImage(filePath) == null)
							mediaType = 127;
					// types 0 to 4 are handed to the target view as objects
					if (mediaType==0
						|| mediaType==1
						|| mediaType==2
						|| mediaType==3
						|| mediaType==4
						){
						ObjectMediatorHub sheet = a.getMediatorHub();
						if (sheet instanceof SheetView
							&& ((SheetView)sheet).hasInstantBarOpen()){
							if (a.getEditState().isActive())
								((SheetView)sheet).closeInstantBar();
							else
								((SheetView)sheet).commitEdit();
							// If the instant bar is still open after closing or committing, the
							// file is skipped.
							if (((SheetView)sheet).hasInstantBarOpen())
								continue;
							}
						// Under any other drop rule the media file is skipped without being
						// opened.
						if ((rule==0
							|| rule==1)
							){
							arrData[2] =file.getPath();
							arrData[3] =filePath;
							if (dragInsert){
								// The drop point is stored once as the first element, followed by
								// one [path, type] pair per file.
								if (mediaList.size()==0)
									mediaList.add(point);
								mediaList.add(new Object[]{
									arrData[2], Integer.valueOf(mediaType)});
							}else{
								// The media type goes into the upper 16 bits: type 2 gives command
								// 0x20020.
								actionInfo.perform((mediaType<<16)+0x20, arrData);
								a.progress.setValue((i*100)/cnt);
							}
						}
						continue;
					}
				}
				// In app mode, a file whose type differs from the app type is handed to ShellApp,
				// unless its type is -2, and is not opened here.
				if (a.appMode>0){
					int appType = a.getAppType();
					if (appType>=-1){
					int type = DocumentFileKit.getFileTypeForApp(a, file.getAbsolutePath());
					if (type != appType){
						if (type!=-2){
							ShellApp.send(0, 32,
								WebFileData.buildPacket(type, filePath));
						}
						continue;
					}
					}
				}
				if (a.openHandler!=null){
					int type = DocumentFileKit.getFileTypeForApp(a, filePath);
					// Files typed as OpenFileDialog.closeCode or -2 are skipped.
					if (type!=OpenFileDialog.closeCode && type!=-2)
						a.notifyOpen(type, filePath, 0);
					else
						continue;
				}
				// Only the first file that reaches this point resets the rule to 0 and clears the
				// active object.
				if (rule != 0){
					rule = 0;
					a.getViewManager().setActiveObject(null);
				}
				files.add(file);
			}
			else{
				// A message is shown only for the first non-regular file; sflag suppresses the
				// rest.
				if (0==sflag){
					String s = null;
					if (file.isDirectory())
						s = "w10418";
					else
						s = "w10805";
					MessageBox.show(s);
				}
				sflag = 1/*含非普通文件*/;
			}
		}
		if (mediaList.size()>0){
			actionInfo.perform(32, mediaList);
			a.progress.setValue(100/list.size());
		}
		a.setBusy(false);
		if (actionInfo!=null)
			actionInfo.perform(33, null);
		if (files.size()>0){
			pendingFiles = files;
			// Opening is deferred to run on the event thread.
			SwingUtilities.invokeLater(this);
		}
		EShortcut.setFlag(0);
	}

	public void dragEnter(DropTargetDragEvent e)
	{
		DndManager.dispatchMessage(0, null, null);
		DndManager.dispatchMessage(6, e, null);
		super.dragEnter(e);
	}

	public synchronized void dragOver(DropTargetDragEvent e)
	{
		// The checks run in order: a veto rejects, a component-level claim returns without
		// accepting, and otherwise the drag is accepted only if message 6 answers.
		if (DndManager.dispatchMessage(0x103, null, e)!=null)
			e.rejectDrag();
		else if (DndManager.dispatchMessage(0x300, getComponent(), e.getLocation())!=null)
			return;
		else if (DndManager.dispatchMessage(6, null, null)!=null)
			super.dragOver(e);
		else
			e.rejectDrag();
	}

	public void dragExit(DropTargetEvent e)
	{}

	public void drop(DropTargetDropEvent e) {
		AppContext2 a = host;
		DataFlavor flavors[] = null;
		if (!a.getCommands().isEnabled(0x4ff)){
			e.rejectDrop();
			return;
		}
		flavors = e.getCurrentDataFlavors();
		// An empty flavor list or a URL flavor ends the drop unsuccessfully with a message.
		if (flavors!=null
			&& (flavors.length==0
			|| findUrlFlavor(flavors)!=null)){
			e.dropComplete(false);
			MessageBox.show("c10691");
			return;
		}
		if (DndManager.dispatchMessage(0x103, null, null)!=null){
			e.rejectDrop();
			return;
		}
		else if (DndManager.dispatchMessage
			(0x300, getComponent(), e.getLocation())!=null
			&& DndManager.dispatchMessage(2, e, null)!=null){
			 return;
		}
		else if (DndManager.dispatchMessage
			(0x10a, null, e)!=null)
			;
		else if (flavors!=null){
			if (DndManager.dispatchMessage(6, null, null)!=null){
				try{
					 e.acceptDrop(e.getDropAction());
					 // After acceptance the dispatcher converts the transferable, and only list
					 // results are queued. dropComplete(false) is reported either way, and any
					 // exception falls through to rejectDrop.
					 Object data = DndManager.dispatchMessage(6, null, e.getTransferable());
					 if (data instanceof AbstractList){
						pendingPoint = e.getLocation();
						pendingData = data;
						SwingUtilities.invokeLater(this);
					}
					 e.dropComplete(false);
					 return;
				}
				catch (Throwable throwable) {}
			}
			 e.rejectDrop();
			 return;
		}
	}

	public void run()
	{
		if (pendingFiles!=null)
		{
			ArrayList files = pendingFiles;
			pendingFiles = null;
			try
			{
				// Files open in reverse order, last first, polling every 50 ms while another open
				// is in progress. Any exception silently abandons the remaining files.
				for (int i=files.size(); i-->0;)
				{
					String path = DocumentFileKit.canonicalPathOf((File)files.get(i));
					// wait while another document is still being opened
					while(DocumentFileHandler.preOpenStat>0)
						Thread.sleep(50);
					host.fileManager.openFile(path, 1, 1, "", false, 1);
				}
			}
			catch(Throwable ex){}
			return;
		}
		// With a null component no window is looked up, so deferred drops skip media routing.
		processDrop(null, pendingPoint, pendingData);
		pendingPoint = null;
		pendingData = null;
	}
	static private DataFlavor findUrlFlavor(DataFlavor[] flavors){
		for (int i=0;i<flavors.length;i++)
			if (flavors[i].getMimeType().equals("application/x-java-url; class=java.net.URL"))
				return flavors[i];
		return null;
	}

}
