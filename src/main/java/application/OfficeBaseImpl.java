/*
 * Base class that stores the application and parent for the wrappers in this package; every
 * subclass shown passes the application as the parent too.
 */
package application;

public class OfficeBaseImpl implements IOfficeBase{

	private IApplication iapp;
    private Object parent;

    public final String NULL_VALUE = "NULL";

	public OfficeBaseImpl(IApplication iapp, Object parent) {
		this.iapp = iapp;
        this.parent=parent;
	}


	@Override
    public IApplication getApplication() {
        return iapp;
    }


    @Override
    public Object getParent() {
        return parent;
    }


    /**
     * The cast means the application must be an Application2, or a ClassCastException is thrown.
     */
    public void writeDebugLog(Object obj) {
        ((Application2)iapp).writeDebugLog(obj);
    }
}
