/*
 * Catch-all adapter that implements document, window, component, worksheet, workbook and focus
 * listener interfaces with do-nothing bodies, so one subclass can be registered for any of these
 * sources and override only what it needs. The constructor stores an integer type that getType
 * returns unchanged. Boolean DocEvent callbacks give fixed defaults: onEvent241 returns true,
 * onEvent3846 depends on the event ID and the rest return false, so a subclass that does not
 * override them keeps these answers. The focus callbacks print to standard output.
 */
package vba.excel.event;

import app.browser.event.DocEvent;
import app.browser.event.DocEventListener;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public abstract class MainAdapter implements DocEventListener,WindowListener,ComponentListener,WorksheetListener,WorkbookListener,FocusListener{
	/**
	 * The -1 initializer is always replaced by the constructor's argument, since this is the only
	 * constructor.
	 */
	int listernerType=-1;
	public MainAdapter(int type) {
		this.listernerType=type;
	}
	
	public int getType(){
		return listernerType;
	}

	/**
	 * activate and deactivate exist twice, once for WorkbookEvent and once for WorksheetEvent; the
	 * overload is chosen by the argument's declared type at compile time, so a subclass must
	 * override the one matching the event it expects.
	 */
	@Override
	public void activate(WorkbookEvent event) {
	}

	@Override
	public void addinInstall(WorkbookEvent event) {
	}

	@Override
	public void addinUninstall(WorkbookEvent event) {
	}

	@Override
	public void afterXmlExport(WorkbookEvent event) {
	}

	@Override
	public void afterXmlImport(WorkbookEvent event) {
	}

	@Override
	public void beforeClose(WorkbookEvent event) {
	}

	@Override
	public void beforePrint(WorkbookEvent event) {
	}

	@Override
	public void beforeSave(WorkbookEvent event) {
	}
	
	@Override
	public void afterSave(WorkbookEvent event) {
	}

	@Override
	public void beforeXmlExport(WorkbookEvent event) {
	}

	@Override
	public void beforeXmlImport(WorkbookEvent event) {
	}

	@Override
	public void deactivate(WorkbookEvent event) {
	}

	@Override
	public void newSheet(WorkbookEvent event) {
	}

	@Override
	public void open(WorkbookEvent event) {
	}

	@Override
	public void pivotTableCloseConnection(WorkbookEvent event) {
	}

	@Override
	public void pivotTableOpenConnection(WorkbookEvent event) {
	}

	@Override
	public void sheetActivate(WorkbookEvent event) {
	}

	@Override
	public void sheetBeforeDoubleClick(WorkbookEvent event) {
	}

	@Override
	public void sheetBeforeRightClick(WorkbookEvent event) {
	}

	@Override
	public void sheetCalculate(WorkbookEvent event) {
	}

	@Override
	public void sheetChange(WorkbookEvent event) {
	}

	@Override
	public void sheetDeactivate(WorkbookEvent event) {
	}

	@Override
	public void sheetFollowHyperlink(WorkbookEvent event) {
	}

	@Override
	public void sheetPivotTableUpdate(WorkbookEvent event) {
	}

	@Override
	public void sheetSelectionChange(WorkbookEvent event) {
	}

	@Override
	public void sync(WorkbookEvent event) {
	}

	@Override
	public void windowActivate(WorkbookEvent event) {
	}

	@Override
	public void windowDeactivate(WorkbookEvent event) {
	}

	@Override
	public void windowResize(WorkbookEvent event) {
	}

	@Override
	public void activate(WorksheetEvent event) {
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
	public void change(WorksheetEvent event) {
	}

	@Override
	public void deactivate(WorksheetEvent event) {
	}

	@Override
	public void followHyperlink(WorksheetEvent event) {
	}

	@Override
	public void pivotTableUpdate(WorksheetEvent event) {
	}

	@Override
	public void selectionChange(WorksheetEvent event) {
	}

	
	/**
	 * Component and window callbacks below come from the AWT listener interfaces; leaving them
	 * empty means such events are received and ignored.
	 */
	@Override
	public void componentResized(ComponentEvent event) {
	}

	@Override
	public void componentMoved(ComponentEvent event) {		
	}

	@Override
	public void componentShown(ComponentEvent event) {
	}

	@Override
	public void componentHidden(ComponentEvent event) {		
	}

	@Override
	public void windowOpened(WindowEvent event) {
	}

	@Override
	public void windowClosing(WindowEvent event) {
	}

	@Override
	public void windowClosed(WindowEvent event) {
	}

	@Override
	public void windowIconified(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
	}

	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
	}
	
	/**
	 * Returns true by default, unlike the other boolean DocEvent callbacks, so a subclass that
	 * wants false here must override it.
	 */
	@Override
	public boolean onEvent241(DocEvent event) {
		return true;
	}

	@Override
	public void onEvent242(DocEvent event) {
	}

	@Override
	public void onEvent243(DocEvent event) {
	}

	@Override
	public void onEvent244(DocEvent event) {
	}

	@Override
	public void onEvent245(DocEvent event) {
	}

	@Override
	public boolean onEvent246(DocEvent event) {
		return false;
	}
	
	@Override
	public void onEvent247(DocEvent event) {		
	}
	
	@Override
	public boolean onEvent248(DocEvent event) {
		return false;
	}
	
	@Override
	public boolean onEvent252(DocEvent event) {
		return false;
	}
	
	@Override
	public boolean onEvent249(DocEvent event) {		
		return false;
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
	public void onEvent254(DocEvent event) {
	}

	@Override
	public void onEvent255(DocEvent event) {
	}

    /**
     * The 3840-range callbacks follow the same pattern: empty bodies, with the boolean ones
     * returning false unless overridden.
     */
    @Override
    public void onEvent3840(DocEvent event) {
    }

    @Override
    public void onEvent3841(DocEvent event) {
    }

    @Override
    public void onEvent3842(DocEvent event) {
        
    }

    @Override
    public void onEvent3843(DocEvent event) {
        
    }

    @Override
    public void onEvent3844(DocEvent event) {
        
    }

    @Override
    public boolean onEvent3845(DocEvent event) {
        return false;
    }

    @Override
    public boolean onEvent3846(DocEvent event) {
    	// True only when the event ID equals 3858; any other ID gives false.
    	if(event.getID() == 3858){
    		return true;
    	}else{
    		return false;
    	}
        
    }

    @Override
    public void focusGained(FocusEvent e) {
    	// Prints a fixed line to standard output on every focus gain unless a subclass overrides
    	// it.
    	System.out.println("focusGained111");
    }

    @Override
    public void focusLost(FocusEvent e) {
    	// Prints to standard output on each focus loss, as focusGained does on gain.
    	System.out.println("focusLost121");
    }

}
