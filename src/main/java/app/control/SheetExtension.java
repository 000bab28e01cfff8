/*
 * Reacts only to worksheet activation, hooking the sheet's shapes the first time it is activated.
 * The owner's binderProjects map records the worksheet with its view once hookShapes has run, so
 * later activations skip hooking.
 */
package app.control;

import emo.doors.Document2;

import vba.excel.Worksheet;
import vba.excel.event.WorksheetEvent;
import vba.excel.event.WorksheetListener;

class SheetExtension implements WorksheetListener {
    private final Worksheet worksheet;
    private final Document2 view;

    final VbaProjectManager owner;

    SheetExtension(VbaProjectManager owner, Worksheet worksheet, Document2 view) {
        this.owner = owner;
        this.worksheet = worksheet;
        this.view = view;
    }

    @Override
    public void change(WorksheetEvent event) {
    }

    @Override
    public void activate(WorksheetEvent event) {
        // A null entry means the sheet has not been hooked yet. The put after hookShapes keeps it
        // from being hooked twice.
        if(owner.binderProjects.get(worksheet) == null) {
            owner.hookShapes(view, worksheet);
            owner.binderProjects.put(worksheet, view);
        }
    }

    @Override
    public void beforeDoubleClick(WorksheetEvent event) {
    }

    @Override
    public void beforeRightClick(WorksheetEvent event) {
    }

    @Override
    public void calculate(WorksheetEvent event) {
    }

    @Override
    public void followHyperlink(WorksheetEvent event) {
    }

    @Override
    public void deactivate(WorksheetEvent event) {
    }

    @Override
    public void pivotTableUpdate(WorksheetEvent event) {
    }

    @Override
    public void selectionChange(WorksheetEvent event) {
    }
}
