/*
 * Data source wrapper bound to a vba.word.Application, in which every public member sends its Impl
 * name and arguments through invoke. The connect string, data source and table setters store their
 * value in a private field that the matching getter Impl returns, so a set followed by a get gives
 * back the same string. The other Impl methods only log and return null, 0 or nothing.
 */
package vba.office;

import vba.word.Application;

public class OfficeDataSourceObject extends OfficeBaseImpl {

    private static final short clsid = 0x273D;

    public OfficeDataSourceObject(Application application, Object parent) {
        super(application, parent);
    }

    public Object getColumns() {
        // Columns are returned untyped, and getColumnsImpl gives null.
        return invoke(this, "getColumnsImpl", null, null);
    }

    public Object getColumnsImpl() {
        writeLog("OfficeDataSourceObject::getColumns");
        return null;
    }

    /**
     * Holds only what setConnectStringImpl last stored, and is null until then.
     */
    private String connectString;

    public void setConnectString(String connectString) {
        invoke(this, "setConnectStringImpl", new Class[] { String.class }, new Object[] { connectString });
    }

    public void setConnectStringImpl(String connectString) {
        writeLog("OfficeDataSourceObject::setConnectString(" + connectString + ")");
        // The value is stored as given, so null and empty strings are kept too.
        this.connectString = connectString;
    }

    public String getConnectString() {
        return (String) invoke(this, "getConnectStringImpl", null, null);
    }

    public String getConnectStringImpl() {
        writeLog("OfficeDataSourceObject::getConnectString");
        return this.connectString;
    }
    /**
     * Same store-and-return pattern as connectString: setDataSourceImpl writes it,
     * getDataSourceImpl reads it, and it is null before any set.
     */
    private String dataSource;
    public void setDataSource(String dataSource) {
        invoke(this, "setDataSourceImpl", new Class[] { String.class }, new Object[] { dataSource });
    }

    public void setDataSourceImpl(String dataSource) {
        writeLog("OfficeDataSourceObject::setDataSource(" + dataSource + ")");
        this.dataSource = dataSource;
    }

    public String getDataSource() {
        return (String) invoke( this, "getDataSourceImpl", null, null);
    }

    public String getDataSourceImpl() {
        writeLog("OfficeDataSourceObject::getDataSource");
        return this.dataSource;
    }

    public Object getFilters() {
        return invoke(this, "getFiltersImpl", null, null);
    }

    public Object getFiltersImpl() {
        writeLog("OfficeDataSourceObject::getFilters");
        return null;
    }

    public int getRowCount() {
        // Calling intValue on the cast result throws NullPointerException if invoke returns null.
        Integer ret = (Integer) invoke(this, "getRowCountImpl", null, null);
        return ret.intValue();
    }

    public int getRowCountImpl() {
        writeLog("OfficeDataSourceObject::getRowCount");
        return 0;
    }

    /**
     * Table name set by setTableImpl; for example, setTable("Orders") followed by getTable()
     * returns Orders through two invoke round trips.
     */
    private String table;
    public void setTable(String table) {
        invoke(this, "setTableImpl", new Class[] { String.class }, new Object[] { table });
    }

    public void setTableImpl(String table) {
        writeLog("OfficeDataSourceObject::setTable(" + table + ")");
        this.table=table;
    }

    public String getTable() {
        return (String) invoke( this, "getTableImpl", null, null);
    }

    public String getTableImpl() {
        writeLog("OfficeDataSourceObject::getTable");
        return this.table;
    }

    public void applyFilter() {
        // There are no arguments, so both the type array and the argument array are null.
        invoke(this, "applyFilterImpl", null, null);
    }

    public void applyFilterImpl() {
        writeLog("OfficeDataSourceObject::applyFilter");
    }

    public int move(int param1, int param2) {
        // Both ints are boxed in order, with Integer.TYPE entries. moveImpl logs them and returns
        // 0; for example, move(1, 2) logs OfficeDataSourceObject::move(1,2).
        Integer ret = (Integer) invoke(this, "moveImpl", new Class[] { Integer.TYPE, Integer.TYPE }, new Object[] { Integer.valueOf(param1), Integer.valueOf(param2) });
        return ret.intValue();
    }

    public int moveImpl(int param1, int param2) {
        writeLog("OfficeDataSourceObject::move(" + param1 + "," + param2 + ")");
        return 0;
    }

    public void open(String param1, String param2, String param3, int param4, int param5) {
        // The three strings are declared as String.class and the two ints as Integer.TYPE, so the
        // type array lines up position by position with the argument array.
        invoke(this, "openImpl", new Class[] { String.class, String.class, String.class, Integer.TYPE, Integer.TYPE }, new Object[] { param1, param2, param3, Integer.valueOf(param4), Integer.valueOf(param5) } );
    }

    public void openImpl(String param1, String param2, String param3, int param4, int param5) {
        writeLog("OfficeDataSourceObject::open(" + param1 + "," + param2 + "," + param3 + "," + param4 + "," + param5 + ")");
    }

    public void setSortOrder(String param1, boolean param2, String param3, boolean param4, String param5, boolean param6) {
        // The arguments alternate string and boolean in three pairs, and the type array repeats
        // String.class, Boolean.TYPE in the same order.
        invoke(this, "setSortOrderImpl", new Class[] { String.class, Boolean.TYPE, String.class, Boolean.TYPE, String.class, Boolean.TYPE }, new Object[] { param1, Boolean.valueOf(param2), param3, Boolean.valueOf(param4), param5, Boolean.valueOf(param6) } );
    }

    public void setSortOrderImpl(String param1, boolean param2, String param3, boolean param4, String param5, boolean param6) {
        // The log line joins all six values with commas, printing null for any missing string.
        writeLog("OfficeDataSourceObject::setSortOrder(" + param1 + "," + param2 + "," + param3 + "," + param4 + ","
                + param5 + "," + param6 + ")");
    }

}
