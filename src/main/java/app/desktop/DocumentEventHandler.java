/*
 * Listens for document events on behalf of a MainFrame and acts on only two of them. onEvent241
 * saves state when a single application context exists: it stores the frame state, writes the open
 * macro files into the workbook, closes property editor dialogs and registers a JVM shutdown hook.
 * onEvent249 loads the DocumentController mapped to the event's node. Every other handler is
 * empty, and each handler that returns a boolean returns true.
 */
package app.desktop;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.macro.model.DocumentController;
import emo.macro.model.MacroController;
import emo.macro.model.BinderImpl;
import emo.system.AppContext2;
import app.browser.event.DocEvent;
import app.browser.event.DocEventListener;
import app.macro.props.PropertyEditorDialog;
import app.macro.run.MacroState;

import java.util.Vector;

/**
 * 文档事件处理监听器
 */
class DocumentEventHandler implements DocEventListener {

    /**
     * Frame whose state onEvent241 saves; it is set once by the constructor.
     */
    MainFrame frame;

    DocumentEventHandler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public boolean onEvent241(DocEvent event) {
        // With more than one context open, nothing is saved, but the event is still accepted.
        if (AppContext2.instances.size() > 1) {
            return true;
        }
        AppContext2 appContext = app.desktop.AppContext2.getAppContext();
        frame.saveState(appContext);
        AppContext2 workbookContext = AppContext2.findContext(event.getSource());
        writeOpenFileList(workbookContext);
        PropertyEditorDialog.closeDialogs(true);
        // A new ShutdownHookThread is registered on each call that gets this far.
        Runtime.getRuntime().addShutdownHook(new ShutdownHookThread(this));
        return true;
    }

    private void writeOpenFileList(AppContext2 context) {
        DoorData sheet = BinderImpl.getActiveSheet();
        Vector items = MacroState.getInstance().getOpenFiles();
        // The list is written as a count at index 1, then one name per entry from index 2; for
        // entries ["a.mac", "b.mac"] the values are 2 at 1, "a.mac" at 2 and "b.mac" at 3.
        context.getWorkbook().setDoorValue(sheet.size(), 30, 1, items.size());
        for (int i = 0; i < items.size(); i++) {
            // Non-String entries are skipped, so slot i + 2 is left unwritten while the count
            // still includes that entry.
            if (items.get(i) instanceof String) {
                String name = (String) items.get(i);
                context.getWorkbook().setDoorValue(sheet.size(), 30, 1 + i + 1, name);
            }
        }
    }

    @Override
    public void onEvent243(DocEvent event) {

    }

    @Override
    public void onEvent244(DocEvent event) {
    }

    @Override
    public boolean onEvent248(DocEvent event) {
        return true;
    }

    @Override
    public boolean onEvent246(DocEvent event) {
        return true;
    }

    @Override
    public void onEvent247(DocEvent event) {
    }

    @Override
    public void onEvent245(DocEvent event) {
    }

    @Override
    public void onEvent242(DocEvent event) {
    }

    @Override
    public boolean onEvent252(DocEvent event) {
        return true;
    }

    @Override
    public boolean onEvent249(DocEvent event) {
        Document2 object = event.getNode();
        MacroController controller = app.desktop.AppContext2.getController();
        // Without a macro controller there is nothing to load, and the event is still accepted.
        if (controller == null) {
            return true;
        }
        DocumentController dc = (DocumentController) controller.getDocumentControllers().get(object);
        dc.load();
        return true;
    }

    @Override
    public void onEvent250(DocEvent event) {
    }

    @Override
    public void onEvent251(DocEvent event) {
    }

    @Override
    public void onEvent253(DocEvent event) {

    }

    @Override
    public void onEvent3842(DocEvent event) {

    }

    @Override
    public void onEvent3841(DocEvent event) {

    }

    @Override
    public void onEvent255(DocEvent event) {

    }

    @Override
    public void onEvent3840(DocEvent event) {

    }

    @Override
    public void onEvent254(DocEvent event) {

    }

    @Override
    public void onEvent3843(DocEvent event) {

    }

    @Override
    public void onEvent3844(DocEvent event) {

    }

    @Override
    public boolean onEvent3845(DocEvent event) {
        return true;
    }

    @Override
    public boolean onEvent3846(DocEvent event) {
        return true;
    }

}
