/*
 * Carries the inputs of one printer-properties dialog; start2 runs it on a new thread through
 * PrinterPropertiesTask, which writes the result back into properties.
 */
package emo.file.print;

import emo.system.AppContext2;

import java.awt.Component;
import java.awt.Frame;

public class PrinterPropertiesRequest {
    String printerName;
    Component component;
    /**
     * Passed to the dialog as its starting data and replaced by the dialog's result.
     */
    byte[] properties;
    PrintSettings callback;
    Frame frame;
    /**
     * Selects the handler in PrinterPropertiesTask that receives the result.
     */
    int action;
    AppContext2 app;

    public PrinterPropertiesRequest(int value) {
        this.action = value;
    }

    public void start2() {
        new Thread(new PrinterPropertiesTask(this)).start();
    }

    public void setPrinterName(String value) {
        this.printerName = value;
    }

    public void setComponent(Component value) {
        this.component = value;
    }

    public void setFrame(Frame value) {
        this.frame = value;
    }

    public void setProperties(byte[] value) {
        this.properties = value;
    }

    public byte[] getProperties() {
        return this.properties;
    }

    public void setCallback(PrintSettings value) {
        this.callback = value;
    }

    public void setApp(AppContext2 value) {
        this.app = value;
    }
}
