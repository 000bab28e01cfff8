/*
 * One queued request: the object to load, its parameters and the DelayLoader that queued it.
 * tryLoad returns delayloading's result, and clearLoading drops the object after processing.
 */
package app.slide.view;

import emo.interfaces.graphics.IDelayLoading;

public class LoadTask {

    IDelayLoading loading;
    Object[] params;
    final DelayLoader owner;

    protected LoadTask(DelayLoader loader, IDelayLoading l, Object[] p) {
        owner = loader;
        this.loading = l;
        this.params = p;
    }
    
    protected boolean tryLoad() {
        if (this.loading.delayloading(this.params)) {
        	return true;
        }
        return false;
    }
    
    protected void clearLoading() {
    	 this.loading = null;
    }
    
}
