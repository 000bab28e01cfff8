/*
 * Background thread that calls getDefaultImage on each PictureObject in the task list between the
 * spreadsheet view's beginTask and endTask, then notifies threads waiting on this thread object.
 */
package app.chart.interaction;

import emo.interfaces.spreadsheet.SpreadsheetView;

import app.format2.PictureObject;

import java.util.ArrayList;

/**
 * 图形更新线程，用于异步加载和更新工作表中的图形对象
 */

public class ShapeUpdateThread extends Thread {

	ArrayList tasks;
	final SheetShapeModel owner;
	
	public ShapeUpdateThread(SheetShapeModel owner, ArrayList tasks) {
		this.owner = owner;
		this.tasks = tasks;
	}

	public void run() {
		try {
			SpreadsheetView sv = owner.sheet.getSpreadsheetView();
			sv.beginTask(this);
			int count = tasks.size();
			for (int i = 0; i < count; i++){
				((PictureObject)tasks.get(i)).getDefaultImage();
			}
			sv.endTask(this);
			synchronized(this){				
				this.notify();
			}
		} catch (Exception e) {
		}
	}
	
}
