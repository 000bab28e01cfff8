package emo.file.print;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

import sun.awt.AppContext;

/**
 * PrintService OEM lookup service will use the static methods
 * of this registry to query a list of services found and to perform the lookup
 * operation.
 *
 */

public abstract class PrintServiceRegistry {

    /**
     * The holder is kept per AWT AppContext and created lazily on first use, so separate app
     * contexts do not share lists.
     */
    private static PrintLists getHolder() {
        PrintLists c = (PrintLists)AppContext.getAppContext().get(PrintLists.class);
        if(c == null){
            c = new PrintLists();
            AppContext.getAppContext().put(PrintLists.class, c);
        }
        return c;
    }
    
     
    static ArrayList getServiceList(){
        return getHolder().pages;
    }    

    @SuppressWarnings("unchecked")
	private static ArrayList createServiceList(){
        ArrayList serviceList = new ArrayList();
        // Replaces the holder's list, so earlier readers keep the old one while new lookups see
        // the fresh one.
        getHolder().pages = serviceList;
        return serviceList;
    }    

    private static ArrayList getCachedServices() {
        return getHolder().ranges;
    }


    /**
     * Returns an array containing the <code>PrintService</code>s capable of
     * handling print data specified by the given <code>DocFlavor</code>
     * and attributes. If the <code>attributes</code> is <code>null</code>,
     * no attribute matching will be performed.<p>
     * <p>
     * This method can be used for finding suitable print services
     * supported by <code>PrintServiceLookup</code> OEMs.
     * Returns the print services in the order in which the OEM services
     * were discovered.
     * @param flavor {@link DocFlavor} of the print data,
     *               may be <code>null</code>
     * @param attributes A set of printing attributes,
     *               may be <code>null</code>
     *
     * return an array of <code>PrintService</code>s which is empty if none 
     *               are found
     */
    @SuppressWarnings("unchecked")
    public static final PrintService[] lookupServices(DocFlavor flavor, 
				  AttributeSet attributes, boolean isupdate){
        ArrayList services;
        PrintService []psArray;

	
        services = collectServices(flavor, attributes, isupdate);
        // Never null; an empty array is returned when nothing is found.
        psArray = (PrintService [])services.toArray(new PrintService[services.size()]);
        return psArray;
    }

    /**
     * Returns the "default" <code>PrintService</code> instance. The default
     * print service is found by iterating through the OEM providers.
     * @return the default <code>PrintService</code>; return null if none
     * is found.
     */
    public static final PrintService lookupDefaultService(boolean isupdate) {
        PrintService service = null;
	PrintServiceLookup lookSrv;
        // The first provider with a non-null default wins; if none has one, the first non-null
        // service in the full lookup is used instead.
        Iterator it = getLookupServices(isupdate).iterator();
        
        /* iterate through the service to see if the services 
	 * can return us a "default" print service
	 */
        while (it.hasNext()) {
            try {
	        lookSrv = (PrintServiceLookup)it.next();

                if ((service = lookSrv.getDefaultPrintService()) != null) {
	            return service;
		}
            } catch (Exception e) { // nop for this one
            }
        }

	/* in case we don't get a default print 
	 * service from the registered OEMs,
         * simply pick the first one
	 */
	PrintService psAll[]= lookupServices(null, null, isupdate);

	if (psAll.length > 0) {
	    for (int i = 0, len = psAll.length; i < len; i++) {
	        if (psAll[i] != null) {
		    return psAll[i];
		}
	    }
	}
	return null;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList getLookupServices(boolean isupda) {

        // Locks on the PrintServiceLookup class so the list is built and filled by one thread at a
        // time.
        synchronized(PrintServiceLookup.class) {

            ArrayList lookupServices = getServiceList();

            // The cached list is reused unless isupda asks for a fresh discovery.
            if (!isupda && lookupServices != null) { 
	        return (ArrayList)lookupServices;
	    }
            
            lookupServices = createServiceList();
            try {		
                // A failed privileged action is ignored, which leaves an empty or partly filled
                // list.
                AccessController.doPrivileged(
							     new PrintServiceLookupAction());
            } catch (PrivilegedActionException e) {  }
            return lookupServices;
        }
    }

    @SuppressWarnings("unchecked")
    private static ArrayList collectServices(DocFlavor flavor, 
					      AttributeSet attributes, boolean isupdate) {

        ArrayList listOEM = new ArrayList();
        PrintService []psArray = null;

        Iterator it = getLookupServices(isupdate).iterator();


        while (it.hasNext()) {
            try {    
                PrintServiceLookup lookSrv = (PrintServiceLookup)it.next();
                PrintService []serviceArray = null;
                     
                // With no flavor or attributes, even a Throwable from a provider is swallowed;
                // with filters only Exceptions are caught, by the outer handler.
                if (flavor == null && attributes == null) {
                    
                    try {
                        serviceArray = lookSrv.getPrintServices();
                    } catch (Throwable tw) {     
                    }
		    
                } else {
                    serviceArray = lookSrv.getPrintServices(flavor, attributes);
                } 

		if (serviceArray == null) {
		  continue;
		}
		for (int i = 0, len = serviceArray.length; i < len; i++) {
		    listOEM.add(serviceArray[i]);
		}  
             } catch (Exception e) {
            }
        }

        /* Add the cached services that are not yet in the list,
         * keeping the order.
         */
	ArrayList psList = null; 
        try {
            // If the security manager denies print job access, the cached services are skipped and
            // only provider results are returned.
            SecurityManager security = System.getSecurityManager();
            if (security != null) {
                security.checkPrintJobAccess();
            }

            psList = getCachedServices();
        } catch (SecurityException se) {

        }

        if (psList == null) {
	    return listOEM;
	} 
        psArray = (PrintService [])psList.toArray(new PrintService[psList.size()]);		

	for (int i=0, len=psArray.length; i < len; i++) {
	   // Cached services are added only once each and only if missing, after the provider results,
	   // so provider order comes first.
	   if (!listOEM.contains(psArray [i])) {
	       // if the service has no flavor support and we do have one requested, 
	       // then we attempt next service.
               if (flavor == null && 
		    attributes == null) {
	           listOEM.add(psArray[i]); 
	       }   
	       else if ((flavor == null || (flavor != null && 
				    psArray[i].isDocFlavorSupported(flavor))) && 
				    (psArray[i].getUnsupportedAttributes(flavor, attributes) == null)) {
	           listOEM.add(psArray[i]);
	       }
	   }
	}
        return listOEM;
    }
}
