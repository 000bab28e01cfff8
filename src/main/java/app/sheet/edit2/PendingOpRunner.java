/*
 * Worker thread that replays each queued four-part entry from the shared log through
 * FormulaRecalc.recalcAt between beginTask and endTask on the view, then empties the log and
 * notifies a waiting caller.
 */
package app.sheet.edit2;

import app.sheet.calc.FormulaRecalc;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

class PendingOpRunner extends Thread {
	private SpreadsheetView sheet;

	final RangeShifter queue;

	PendingOpRunner(RangeShifter queue, SpreadsheetView sheet) {
		this.queue = queue;
		this.sheet = sheet;
	}

	@Override
	public void run() {
		sheet.beginTask(this);
		for (int i = 0; i < queue.log.size(); i++) {
			Object[] entry = (Object[]) queue.log.get(i);
			// Null or malformed entries are skipped rather than stopping the batch.
			if (entry == null || entry.length != 4)
				continue;
			FormulaRecalc.recalcAt((SheetModel2) entry[0], (Integer) entry[1], (Integer) entry[2], entry[3], true);
		}

		queue.log.clear();
		sheet.endTask(this);

		// 唤醒等待此线程的调用者
		synchronized (this) {
			notify();
		}
	}

}
