/*
 * Acts as the tick handler for the worksheet's timer and does nothing while
 * SheetFormulaUtil.printing is true.
 */
package vba.excel;

import game.commonkit.SheetFormulaUtil;
import emo.enative.EMenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintPreviewTimerListener implements ActionListener
{
	final Worksheet worksheet;
	private final long blockId;
	
	PrintPreviewTimerListener(Worksheet worksheet, long blockId)
	{
		this.worksheet = worksheet;
		this.blockId = blockId;
	}
	
	@Override
	public void actionPerformed(ActionEvent ee)
	{
		// Once printing ends, it releases blockId through EMenus.block2 and then stops
		// worksheet.timer.
		if(!SheetFormulaUtil.printing)
		{
			worksheet.writeLog("Worksheet::printPreview block2 stop!");
			EMenus.block2(blockId, 1);
			worksheet.writeLog("Worksheet::printPreview timer stop!");
			worksheet.timer.stop();
		}
	}	
}
