/*
 * Forwards selected application events to script handlers and keeps a count of registrations for
 * each event name. The first addApiEventListener call registers this object with the Application.
 * The removal that empties the count map unregisters it, so it hears events only while some name
 * is registered. For PresentationBeforeClose and WindowActivate, a registered name makes
 * fireJSEvent run a JsWork job and block until it finishes. The shared cancel field is then copied
 * into the event and reset, while every other listener method does nothing and the boolean ones
 * return false.
 */
package vba.powerpoint.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import vba.misc.sync.SwingSyncExecutor;
import vba.office.event.JsWork;
import vba.powerpoint.Application;

public class ApiEvent implements ApplicationListener {

	/**
	 * Maps an event name to its Integer registration count; a name stays only while its count is
	 * above zero.
	 */
	private HashMap listenerNames;

	private Application ppt;
	private static final short clsid = 4204;
	/**
	 * Holds the names whose handler is currently running. fireJSEvent adds a name before the job
	 * and removes it after, so a nested event of the same name is dropped instead of recursing.
	 */
	Vector vector = new Vector();
	/**
	 * Shared by all event names; whatever it holds when a job finishes becomes the event's cancel
	 * flag.
	 */
	boolean cancel;

	public ApiEvent(Application ppt) {
		this.ppt = ppt;
		this.listenerNames = new HashMap();
	}
	
	public void setCancel(boolean cancel) {
	    this.cancel = cancel; 
	}
	
	public boolean getCancel() {
	    return cancel;
	}

	// highest registration count among all event names
	private int getPluginCount() {
		// Starts at 0, so an empty map gives 0; with {WindowActivate=2, PresentationBeforeClose=1}
		// the loop returns 2.
		int max = 0;
		for (Iterator iterator = listenerNames.values().iterator(); iterator.hasNext();) {
			Integer count = (Integer) iterator.next();
			max = count.intValue() > max ? count.intValue() : max;
		}
		return max;
	}

	public int addApiEventListener(String eventLname, Object eventListener) {
		// Checked before the put, so registration with the Application happens once, when the map
		// goes from empty to non-empty. A repeated name is counted: adding WindowActivate twice
		// stores 2.
		if (listenerNames.isEmpty()) {
			ppt.addApplicationListener(this);
		}
		Integer count = (Integer) listenerNames.get(eventLname);
		if (count == null || count.intValue() == 0) {
			listenerNames.put(eventLname, 1);
		} else {
			listenerNames.put(eventLname, ++count);
		}

		return getPluginCount();
	}

	public int removeApiEventListener(String eventLname) {
		// The name must have been added first; a missing name leaves count null and the
		// decrement's unboxing throws NullPointerException. A count that reaches 0 drops the name,
		// and an emptied map unregisters this object from the Application.
		Integer count = (Integer) listenerNames.get(eventLname);
		listenerNames.put(eventLname, --count);
		if (count == 0) {
			listenerNames.remove(eventLname);
		}
		if (listenerNames.isEmpty()) {
			ppt.removeApplicationListener(this);
		}
		return getPluginCount();
	}

	// runs the script handler synchronously; re-entrant calls for the same event are skipped
	private void fireJSEvent(String eventLname, ApplicationEvent event) {
		if (vector.contains(eventLname))
			return;
		vector.add(eventLname);
		// waitEvent blocks the caller until the job signals the executor, so the cancel flag is
		// read only after the handler has run. Resetting it to false afterwards keeps one event's
		// cancel from carrying into the next.
		SwingSyncExecutor sync = new SwingSyncExecutor();
		JsWork op = new JsWork(sync, eventLname, 2, event.getPresentation());
		op.run();
		sync.waitEvent();
		event.setCancel(getCancel());
		setCancel(false);
		vector.remove(eventLname);
	}


    @Override
    public void afterNewPresentation(ApplicationEvent e) {
    }

    @Override
    public void afterPresentationOpen(ApplicationEvent e) {
    }

    @Override
    public void colorSchemeChanged(ApplicationEvent e) {
    }

    @Override
    public void newPresentation(ApplicationEvent e) {
    }

    @Override
    public void presentationBeforeClose(ApplicationEvent e) {
        // Fires only when the name is registered; the bridge negates the cancel flag that
        // fireJSEvent copies into its return value.
        if(listenerNames.get("PresentationBeforeClose") != null) {
            fireJSEvent("PresentationBeforeClose", e);
        }
    }

    @Override
    public boolean presentationBeforeSave(ApplicationEvent e) {
        // The bridge does not read this return value. Save cancellation goes through the event's
        // cancel flag, which this method never sets.
        return false;
    }

    @Override
    public void presentationClose(ApplicationEvent e) {
    }

    @Override
    public void presentationCloseFinal(ApplicationEvent e) {
    }

    @Override
    public void presentationNewSlide(ApplicationEvent e) {
    }

    @Override
    public void presentationOpen(ApplicationEvent e) {
    }

    @Override
    public void presentationPrint(ApplicationEvent e) {
    }
    
    @Override
    public void afterPrint(ApplicationEvent e) {
    }

    @Override
    public void presentationSave(ApplicationEvent e) {
    }

    @Override
    public void presentationSync(ApplicationEvent e) {
    }

    @Override
    public void protectedViewWindowActivate(ApplicationEvent e) {
    }

    @Override
    public void protectedViewWindowBeforeClose(ApplicationEvent e) {
    }

    @Override
    public void protectedViewWindowBeforeEdit(ApplicationEvent e) {
    }

    @Override
    public void protectedViewWindowDeactivate(ApplicationEvent e) {
    }

    @Override
    public void protectedViewWindowOpen(ApplicationEvent e) {
    }

    @Override
    public void slideSelectionChanged(ApplicationEvent e) {
    }

    @Override
    public void slideShowBegin(ApplicationEvent e) {
    }

    @Override
    public void slideShowEnd(ApplicationEvent e) {
    }

    @Override
    public void slideShowNextBuild(ApplicationEvent e) {
    }

    @Override
    public void slideShowNextClick(ApplicationEvent e) {
    }

    @Override
    public void slideShowNextSlide(ApplicationEvent e) {
    }

    @Override
    public void slideShowOnNext(ApplicationEvent e) {
    }

    @Override
    public void slideShowOnPrevious(ApplicationEvent e) {
    }

    @Override
    public void windowActivate(ApplicationEvent e) {
        if(listenerNames.get("WindowActivate") != null) {
            fireJSEvent("WindowActivate", e);
        }
    }

    @Override
    public boolean windowBeforeDoubleClick(ApplicationEvent e) {
        return false;
    }

    @Override
    public boolean windowBeforeRightClick(ApplicationEvent e) {
        return false;
    }

    @Override
    public void windowDeactivate(ApplicationEvent e) {
    }

    @Override
    public void windowSelectionChange(ApplicationEvent e) {
    }

    @Override
    public void statusChanged(ApplicationEvent event) {
    }

}
