package app.api.print;

import emo.file.print.PrintSettings;
import emo.interfaces.ss.ma.Workbook2;

import java.awt.Frame;

import app.view.layout.SheetContext;
import tools.word.model.DocumentBody;

/**
 * The printing service of the program: prints a document with its settings to a printer, to a
 * virtual printer (a file) or after the print dialog, and keeps the print settings of workbooks,
 * sheets and text documents.
 */
public interface PrintManager {

    /** Prints the active document with a copy of config. */
    void print(PrintConfig config);

    /** Prints the active document with config to the virtual printer of that kind. */
    void printToVirtual(PrintConfig config, int kind);

    /** Converts the printed output file source into target; whether it did. */
    boolean convertOutput(String source, String target);

    void printToDefaultVirtual();

    void showPrintDialog(Frame frame, int type);

    void setPrinter(String printer);

    void setOutputFile(String outputFile);

    /** Whether a print run is going on. */
    boolean isRunning();

    void setOutputName(String outputName);

    /** Whether the last print run was stopped. */
    boolean isStopped();

    /** The names of the paper bins of the printer. */
    String[] getBinNames(String printer);

    void setDialogDisabled(boolean dialogDisabled);

    void setFileMode(boolean fileMode);

    void setFinished(boolean finished);

    /** The print settings of the sheet, made on first use. */
    PrintSettings getSettings(SheetContext source);

    /** The print settings of the active document of that type. */
    PrintSettings getSettingsFor(int type);

    void setWorkbookSettings(Workbook2 workbook, PrintConfig config);

    PrintSettings getWorkbookSettings(Workbook2 workbook);

    void setBodySettings(DocumentBody documentBody, PrintConfig config);

    PrintConfig getBodySettings(DocumentBody documentBody);

    /** The state of the print run. */
    int getStatus();
}
