/*
 * On each timer tick after SheetFormulaUtil.printing turns false, wakes a thread waiting on the
 * sheet's lock and stops the sheet's timer.
 */
package vba.excel;

import game.commonkit.SheetFormulaUtil;

class PrintPreviewTimerListener2 implements java.awt.event.ActionListener {
	 
    final Worksheet sheet;
	
	PrintPreviewTimerListener2(Worksheet sheet){
		this.sheet = sheet;
	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
		
		if(!SheetFormulaUtil.printing){
			
			sheet.writeLog("Worksheet::printPreview wait stop!");
			
            // notify needs the monitor of sheet.lock held, or it throws
            // IllegalMonitorStateException.
            synchronized (sheet.lock) {
            	sheet.lock.notify();
            }

			sheet.writeLog("Worksheet::printPreview timer stop!");

			sheet.timer.stop();
			
		}
	}

}
