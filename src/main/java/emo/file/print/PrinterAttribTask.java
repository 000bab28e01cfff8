/*
 * Fetches a printer's attributes from native code by printer name, as a Callable that can be
 * submitted to an executor.
 */
package emo.file.print;

import emo.enative.ENativeMethods;

import java.util.concurrent.Callable;

class PrinterAttribTask implements Callable{

	private String printerName;
	
	public PrinterAttribTask(String name){
		printerName = name;
	}
	
	@Override
	public String[] call() throws Exception {
		return ENativeMethods.getPrinterAttrib(printerName);
	}

}
