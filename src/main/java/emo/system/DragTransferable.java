/*
 * Transferable for drag data in two modes. Via wrap, one shared instance carries a local object
 * payload under DndManager.localObjectFlavor. Via the constructors, it wraps a TransferData
 * source, optional text and flavors. getTransferData returns the payload, text or source, and
 * otherwise delegates to DndManager.activeDispatcher.
 */
package emo.system;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;

public class DragTransferable implements Transferable{
	private static DragTransferable instance;
	private Object payload, extra;
	DataFlavor flavors[];
	TransferData source;
	String text;
	/**
	 * The shared instance is created only when a non-null object first arrives, so earlier null
	 * calls return null. A later null call clears the payload but keeps the previous flavors.
	 */
	public static Transferable wrap( Object obj, Object reserved){
		DragTransferable t = instance;
		if (obj!=null && t==null){
			instance = t = new DragTransferable(null, null);
		}
		if (t!=null){
			t.payload = obj;
			t.extra = reserved;
			if (obj!=null){
				t.flavors = new DataFlavor[1];
				t.flavors[0] = DndManager.localObjectFlavor;
			}
		}
		return t;
	}
	public void reset(){
		// The TransferData is released before its reference is cleared.
		if (source!=null) source.release();
		source = null;
		flavors = null;
		payload = extra = text = null;
	}
	public DragTransferable(TransferData transferdata, DataFlavor adataflavor[]) {
		source = transferdata;
		flavors = adataflavor;

	}

	public DragTransferable(TransferData dat, String str, DataFlavor adataflavor[]) {
		source = dat;
		flavors = adataflavor;
		text = str;
	}

	public Object getTransferData(DataFlavor dataflavor)
		throws UnsupportedFlavorException, IOException
	{
		boolean yes = DndManager.dispatchMessage(8, null, null)==Boolean.TRUE;
		boolean data = yes && !AppContext2.findContext(null).getMainView().isReady();
		// If dispatcher message 8 returns Boolean.TRUE while the main view is not ready, the
		// caller gets null instead of data.
		if (data) return null;
		if(!isDataFlavorSupported(dataflavor))
			throw new UnsupportedFlavorException(dataflavor);
		// A payload wins over every flavor: wrap(obj, null) yields the list [obj, null].
		if(payload != null){
			ArrayList list = new ArrayList(2);
			list.add(payload);
			list.add(extra);
			return list;
		}
		// Flavor is compared by identity here, unlike the equals scan below.
		if(dataflavor==DataFlavor.stringFlavor)
			return text;
		if(source != null)
			return source;
		return DndManager.activeDispatcher.getTransferData2(this, dataflavor);
	}
	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor dataflavor)
	{
		int i = 0;
		do
			if(i >= flavors.length)
				return false;
		while(!flavors[i++].equals(dataflavor));
		return true;
	}


}
