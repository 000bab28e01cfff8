/*
 * Common interface for office wrapper objects: application and parent access, application type,
 * method invocation and status checks. The three constants are the type values OfficeBaseImpl
 * assigns.
 */
package vba.office;

public interface IOfficeBase {
    public final int EXCEL_APP = 0;
    public final int WORD_APP = 1;
    public final int PPT_APP = 2;


    public Object getApplication();

    public Object getParent();

    public int getCreator();

    public int getAppType();

    public Object invoke(Object parent, String methodName, Class[] paraTypes, Object[] args) throws MacroRunException;

    public boolean checkObjStatus();

    public boolean isNPAPIMode();

}
