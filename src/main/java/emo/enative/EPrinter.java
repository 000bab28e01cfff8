/*
 * Declares Java entry points into a native printing library. Every method is protected static
 * native, so only code in this package or in subclasses can call them, and the static block must
 * link the library before any of them runs. The calls cover printer discovery and status, paper
 * and tray queries, and reading or writing single settings in a byte[] block. Others pass a
 * PrinterJob or an Object[] of options to the native side, and a group starts, feeds, finishes or
 * cancels a print job.
 */
package emo.enative;

import java.awt.print.PrinterJob;
import java.io.File;

public class EPrinter {

	static {
		if(ENativeMethods.getOSType() == 2) {
			String libHome = ENativeMethods.getLibHome();
			String filePath = libHome.concat("/EPrinter.so");
			File file = new File(filePath);
			if(file.exists()) {
				System.load(filePath);
			}
		}else {
			ENativeMethods.loadLib("/EPrinter.dll", "EPrinter", false);
		}
	}
	
	protected static native String getDefaultPrinter();

	protected static native boolean setSystemDefaultPrinter(String printer);

	protected static native int getCopiesNumber(String printer);

	protected static native boolean isPrinterOnline(String printer);

	/**
	 * Two overloads share this name: one identifies the paper by index, size and dmPaper
	 * dimensions, the other by a paper string and an index. getPaperPrintableAreaBySize uses only
	 * the dmPaper dimensions.
	 */
	protected static native float[] getPaperPrintableAreaNative(String printer, int paperIndex, int width, int height, int dmPaperWidth, int dmPaperLength);

	protected static native float[] getPaperPrintableAreaNative(String printer, String paperStr, int idnex);

	protected static native float[] getPaperPrintableAreaBySize(String printer, int dmPaperWidth, int dmPaperLength);

	protected static native int getDefaultPaperIndex(String printer);
	
	protected static native String[] getPrinterList();

	protected static native String[] getPrinterAttrib(String printer);

	protected static native String[] getPaperAllInfo(String printer);

	protected static native int getCollateSetting(String printer);

	protected static native boolean WriteCollateSetting(String printer, String setting);

	protected static native short[] getPrinterBins(String printer);

	protected static native boolean setDefaultSourceToData(PrinterJob job, short source);

	protected static native boolean setPrintSettingToPrintDC(PrinterJob job, byte[] data);

	protected static native double[] matchPaperSize(PrinterJob job, double a, double b);

	protected static native String[] getPrinterNameAndIconPath();
	
	protected static native String[] getPrinterBinNames(String printer);

	protected static native String getCBEConverter();

	protected static native int getPrinterColorField(String printer);

	protected static native boolean isPrinterSupportCollate(String printer);

	protected static native boolean setCollateToData(byte[] data, int collate);

	protected static native boolean isPrinterSupportCopies(String printer);

	protected static native int getPrinterMaxCopies(String printer);

	/**
	 * getDefaultPropertiesData and showPrinterProperties return a byte[] block. The set...ToData
	 * and get...FromData methods below take a byte[] as their first argument, and setDataToPrinter
	 * takes one as its only argument.
	 */
	protected static native byte[]  getDefaultPropertiesData(String printer);
	
	protected static native byte[] showPrinterProperties(int parent, String printer, byte[] data);

	protected static native boolean setCopiesToData(byte[] data, int copy);

	protected static native int getCopiesFromData(byte[] data);

	protected static native boolean setScaleToData(byte[] data, int scale);

	protected static native int getScaleFromData(byte[] data);

	protected static native boolean setOrientationToData(byte[] data, int orientation);

	protected static native int getOrientationFromData(byte[] data);

	protected static native boolean setDuplexToData(byte[] data, int duplex);

	protected static native int getDuplexFromData(byte[] data);

	protected static native byte getColorFromData(byte[] data);

	protected static native int[] getDPIFromData(byte[] data);

	protected static native boolean setDPIToData(byte[] data, int x, int y);

	protected static native boolean setPaperSizeToData(byte[] data, int width, int height, int index);

	protected static native int getPaperIndexFromData(byte[] data);

	protected static native int getPaperSourceFromData(byte[] data);

	protected static native int[] getPaperSizeFromData(byte[] data);

	protected static native int setDataToPrinter(byte[] data);
	
	protected static native boolean closePropertiesFlag(int parent);

	/**
	 * NoSuchMethodError is unchecked, so this throws clause does not oblige callers to catch it;
	 * it only records that the call may raise it.
	 */
	protected static native boolean setCurrentPrinterInfo(String name, String paper) 
			throws NoSuchMethodError ;

	protected static native int getManualDuplexSetting(String printer);

	protected static native boolean WriteManualDuplexConfig(String printer, String value);

	protected static native int convertPSFileToCEB(String psFile, String cebFile, String psx);
	
	protected static native Object[] getPrinterPmInfo();
	
	protected static native byte[] getDefPrinterPmInfo();

	protected static native String[] getPPDOptions(String printer);

	protected static native String[] getChoices(String a, String printer);

	protected static native String[] getChoicesP(String b);

	protected static native int getDefChoice();

	protected static native String[] getDefChoices();

	protected static native void writeOptions(Object[] arr);

	protected static native String[] getCupsOptions();

	protected static native String[] getPrinterStatusInfo(String printer);

	protected static native void disposePrint();

	protected static native int getDuplexInfo(String printer);

	protected static native String getMediaInfo(String printer);

	protected static native boolean setDuplexInfo(int mode, int duplex, String info);
	
	protected static native boolean isPrinterSettingConflict(Object[] arr, String printer);
	
	protected static native boolean setTrayIndexToData(byte[] data, int index);

	protected static native int printPdfFile(Object[] arr, byte[] data, String pdfFile, String jobName);

	/**
	 * sendData, finishPrintJob and cancelPrintJob take no job argument, so the job they act on is
	 * not passed from Java and is kept on the native side between calls. printPdfFile, by
	 * contrast, takes the whole file path in one call.
	 */
	protected static native int startPrintJob(Object[] arr, String printer, String jobName);

	protected static native int sendData(byte[] data);

	protected static native int finishPrintJob();
	
	protected static native int cancelPrintJob();

	protected static native String[] getPrinterNameList();

	protected static native boolean isCupsSchedulerdRunning();
	
	protected static native boolean isSupportBold(String printer);
	
	protected static native int[] getPrinterScaleSetting(String printer, int[] arr, int appScale, byte[] data) ;
}
