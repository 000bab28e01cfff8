package emo.file.print;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Iterator;

import javax.print.PrintServiceLookup;

import java.util.ServiceLoader;

/**
 * The PrintServiceLookupAction class is used to invoke as a privileged action.
 * It obtains a list of SPI PrintServiceLookup instances using the SPI mechanism.
 */
class PrintServiceLookupAction implements PrivilegedExceptionAction {

    /**
     * Appends every discovered PrintServiceLookup provider to the list in the current holder;
     * providers that fail to load are skipped one by one.
     */
    @SuppressWarnings("unchecked")
	public Object run(){
        Iterator iterator;
        
        iterator = ServiceLoader.load(PrintServiceLookup.class).iterator();
        
        // The list is fetched from the registry, so the caller must create it first.
        ArrayList lookupServices = PrintServiceRegistry.getServiceList(); 
        
        while (iterator.hasNext()) {
            try {
                PrintServiceLookup lookupSvc =
                 (PrintServiceLookup) iterator.next();
                 lookupServices.add(lookupSvc);
                 
            } catch (Exception e) { //nop for this one
            }
        }
        // The result is unused; providers are only recorded as a side effect.
        return null;
    }
}
