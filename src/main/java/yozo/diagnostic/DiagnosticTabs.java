/*
 * Holds the five diagnostic tabs for the current process and passes a process change on to each of
 * them. It also writes a text report to a file: a UTF-8 byte order mark, then the text of each
 * requested tab under its own header. The JVMTI tab takes part in process changes but never in the
 * report.
 */
package yozo.diagnostic;

import emo.ebeans.ETabbedPane;

import office.shell.OfficeProcess;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * FileName: DiagnosticTabs.java
 * Description: 包含数个选项卡
 * 每个只们包含一个panel
 */
public class DiagnosticTabs extends ETabbedPane {
    
    private OfficeProcess process;
    
    private InfoPanel infoPanel;
    private JstackPanel jstackPanel;
    private StatusPanel statusPanel;
    private ObjectPanel objectPanel;
    private JvmtiPanel jvmtiPanel;
    
    DiagnosticTabs(){
        
        addTab("Infomation", infoPanel = new InfoPanel());
        addTab("Status", statusPanel = new StatusPanel());
        addTab("Object", objectPanel = new ObjectPanel());
        addTab("jstack", jstackPanel = new JstackPanel());
        addTab("JVMTI", jvmtiPanel = new JvmtiPanel());
        
        setSelectedIndex(0);
    }
    
    /**
     * Only a different process is passed on, so choosing the same one again does not make every
     * panel start another fetch. Null is passed on too, and the Info, Status and jstack panels
     * then empty their text.
     */
    public void setProcess(OfficeProcess process) {
        if(this.process != process) {
            this.process = process;
            infoPanel.setProcess(process);
            jstackPanel.setProcess(process);
            objectPanel.setProcess(process);
            statusPanel.setProcess(process);
            jvmtiPanel.setProcess(process);
        }
    }
    
    /**
     * Writes the header and then the body as UTF-8 at the file's current position, so successive
     * calls append one after another.
     */
    private void writeSection(RandomAccessFile raf, String section, String text) throws IOException {
        byte[] title = section.getBytes("UTF-8");
        raf.write(title);
        byte[] data = text.getBytes("UTF-8");
        raf.write(data);
    }

    /**
     *写入日志文件
     *@param raf --- 日志文件
     *@param incInfo --- 是否包含Info.
     *@param incStatus --- 是否包含Status.
     *@param incObject --- 是否包含Object.
     *@param incJstack --- 是否包含jstack.
     */

    public void writeReport(RandomAccessFile raf, boolean incInfo, boolean incStatus, boolean incObject, boolean incJstack) throws IOException {
        /* UTF-8 BOM */
        raf.write(new byte[] {-17, -69, -65}, 0, 3);

        // Sections always follow the order Info, Status, Object, jstack, whatever order the flags
        // are given in. Each header begins with two newlines, so sections are parted by a blank
        // line.
        if(incInfo) writeSection(raf, "\n\nInfomation:\n", infoPanel.getText());
        if(incStatus) writeSection(raf,  "\n\nStatus:\n", statusPanel.getText());
        if(incObject) writeSection(raf,  "\n\nObject:\n", objectPanel.dump());
        if(incJstack) writeSection(raf,  "\n\njstack:\n", jstackPanel.getText());
    
    }

}
