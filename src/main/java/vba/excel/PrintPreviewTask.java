/*
 * Runs the worksheet's print preview for the held data when executed, logging before and after, so
 * the work can be handed off as a Runnable.
 */
package vba.excel;

class PrintPreviewTask implements java.lang.Runnable
{
	final Worksheet$1Work work;
	private final Object previewData;
	
	PrintPreviewTask(Worksheet$1Work work, Object previewData)
	{
		this.work = work;
		this.previewData = previewData;
	}

	@Override
	public void run()
	{
		
		work.worksheet.writeLog("Worksheet::printPreviewImpl()::start");
		work.worksheet.printPreviewImpl(previewData);
		work.worksheet.writeLog("Worksheet::printPreviewImpl()::end");
	}
}
