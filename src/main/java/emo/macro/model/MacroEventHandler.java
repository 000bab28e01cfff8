/*
 * Routes document lifecycle events and sheet events to the event macros bound to them. handleEvent
 * and accept each store the event's document and its macro module in shared fields, then map the
 * numeric event type to a macro name. runEventMacro and fireMacro look up a CacheKey for that
 * name, check permission against the stored document, and pass key and module to
 * EventDispatcher.runMacro. Because both fields are overwritten per event, the private helpers
 * depend on an entry point having assigned them first.
 */
package emo.macro.model;

import javax.swing.tree.TreePath;

import app.document.event.DocumentEvent;
import app.document.event.DocumentListener;
import app.desktop.AppContext2;
import app.macro.support.CacheKey;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.FilterListener;
import emo.interfaces.spreadsheet.PanelContext;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;

public class MacroEventHandler implements DocumentListener, FilterListener {


    /**
     * Document of the event being handled; cleared when the controller does not hold it, and read
     * by the permission checks in both helpers.
     */
    private Document2 document;
    /**
     * Macro module taken from the tree node of the current document or sheet, and handed to
     * EventDispatcher.runMacro.
     */
    private MacroDocument eventModule;


    @Override
    public boolean handleEvent(DocumentEvent ode) {

        if (ode == null) return false;
        MacroController binder = AppContext2.getController();
        document = (Document2) ode.getSource();
        // An unknown document returns true, so the event counts as handled even though no macro
        // runs, while a null event returns false.
        if (binder == null || !binder.containsDocument(document)) {
            document = null;
            return true;
        }

        int v = ode.getType();

        MacroTreeNode node = AppContext2.getController().findNodeFor(document);
        // Without a tree node there is no module to run the macro in, so the event is reported as
        // not handled.
        if (node == null) return false;
        eventModule = ((MacroObjectBean) node.getUserObject()).getModule();
        // 按事件类型调用对应的事件宏
        switch (v) {
            case 1:onActivate(ode);break;
            case 2:onDeactivate(ode);break;
            case 4:onBeforeClose(ode);break;
            case 8:onBeforePrint(ode);break;
            case 16:onBeforeSave(ode);break;
            case 512:onAfterSave(ode);break;
            case 32:onNewWorksheet(ode);break;
            case 64:onNewTextDocument(ode);break;
            case 128:onNewPresentation(ode);break;
            case 1024:onOpen(ode);
            default:
        }
        // The handlers' own return values are discarded; every type that reaches this point,
        // matched or not, yields true.
        return true;
    }


    private void onActivate(DocumentEvent ode) {

        runEventMacro((Document2)ode.getSource(), "activate");
    }

    private boolean onBeforeClose(DocumentEvent ode) {

        return runEventMacro((Document2)ode.getSource(), "beforeClose");
    }

    private boolean onBeforePrint(DocumentEvent ode) {

        return runEventMacro((Document2)ode.getSource(), "beforePrint");
    }

    private boolean onBeforeSave(DocumentEvent ode) {

        return runEventMacro((Document2)ode.getSource(), "beforeSave");
    }

    private boolean onAfterSave(DocumentEvent ode) {

        return runEventMacro((Document2)ode.getSource(), "afterSave");
    }

    private void onNewWorksheet(DocumentEvent ode) {

        runEventMacro((Document2)ode.getSource(), "newWorksheet");
    }

    private void onNewPresentation(DocumentEvent ode) {

        runEventMacro((Document2)ode.getSource(), "newPresentation");
    }

    private void onNewTextDocument(DocumentEvent ode) {

        runEventMacro((Document2)ode.getSource(), "newTextDocument");
    }

    private void onOpen(DocumentEvent ode) {

        runEventMacro((Document2)ode.getSource(), "open");
    }

    private void onDeactivate(DocumentEvent ode) {

        runEventMacro((Document2)ode.getSource(), "deactivate");
    }


    @Override
    public boolean accept(PanelContext se) {

        if (AppContext2.getController() == null) return true;
        SheetModel2 model = (SheetModel2) se.getSource();
        // The sheet's binder becomes the document that fireMacro checks permission against.
        document = model.getBinder();
        // findChildForPart finds the sheet's node beneath its document's node; that node's module
        // runs the sheet macro.
        eventModule = ((MacroObjectBean)AppContext2.getController().findChildForPart(model.getBinder(), model)
                .getUserObject()).getModule();
        switch (se.getType()) {
            case 1: return fireMacro(model, "activate");
            case 2: return fireMacro(model, "deactivate");
            case 4: return fireMacro(model, "valueChange");
            case 8: return fireMacro(model, "calculate");
            case 16: return fireMacro(model, "beforeDoubleClick");
            case 32: return fireMacro(model, "beforeRightClick");
            case 64: return fireMacro(model, "followHyperlink");
            case 128: return fireMacro(model, "selectionChange");
            default:
        }
        // Event types not listed run nothing and still return true.
        return true;
    }


    private boolean fireMacro(SheetModel2 model, String name) {

        CacheKey info = AppContext2.getController().getSheetCacheKey(model, name);
        // No macro bound to this name means nothing to run; like every path here it returns true,
        // so fireMacro never reports false.
        if (info == null) return true;
        // The permission check uses the document field set by accept, not the model, so
        // that field has to be assigned before this call.
        if (!AppContext2.canRunMacro(document)) {
            // When macros may not run for this document, message w10478 is shown instead and the
            // macro is skipped.
            MessageBox.showMessage(document.getApp().getFrame(),
                    "w10478");
            return true;
        }
        EventDispatcher.runMacro(info, eventModule);

        return true;
    }


    private boolean runEventMacro(Document2 doc, String name) {

        CacheKey key = null;
        // A null document selects a macro from the root rather than from a document's own macros.
        if (doc == null)
            key = AppContext2.getController().findRootCacheKey(name);
        else
            key = AppContext2.getController().findCacheKey(doc, name);
        if (key == null) return true;

        // Root macros skip the permission check; for a document the check tests the field, which
        // handleEvent set from the same event source.
        if (doc != null && !AppContext2.canRunMacro(document)) {
            MessageBox.showMessage(doc.getApp().getFrame(), "w10478");
            return true;
        }
        if (doc != null) { // 在宏窗口的树中选中该文档
            AppContext2.setActiveControl(doc.getApp());
            BinderImpl mc = (BinderImpl)AppContext2.getController();
            TreePath path = mc.findPathFor(doc);
            // Selection changes only when the document has a path in the tree, so a missing path
            // leaves the tree as it is.
            if (path != null)
                mc.applySelection(null, path);
        }

        // The module used is the one handleEvent stored for this event's document.
        EventDispatcher.runMacro(key, eventModule);
        return true;
    }
}
