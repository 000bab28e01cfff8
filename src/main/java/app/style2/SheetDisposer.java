/*
 * WpDocument built with 7 whose dispose detaches the listener and text root, then disposes its
 * data, a copy and itself.
 */
package app.style2;

import emo.doors.DoorData;

public final class SheetDisposer extends WpDocument {

	SheetDisposer(DoorData sheet){
		super(sheet, 7);
	}
	
	@Override
	public void dispose(){
		this.setRangeListener(null);
		this.setTextRoot(null);
		DoorData d = getDocument();
		DoorData n = d != null ? d.copy() : null;
		if(d != null){
			d.dispose();
		}
		if(n != null){
			n.dispose();
		}
		super.dispose();
	}
	
}
