package app.format;

import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.dalsavia.RecordStream;
import app.chart.io.RecordReader;

import java.io.IOException;

/**
 * The properties of an external data range (a database or web query placed on a sheet): its name,
 * whether field names and row numbers come with the data, how the range makes room for a result of
 * another size, which formatting and filters a refresh keeps, and when it is refreshed. It is
 * stored with the sheet (saveToCache / persist, and the constructors that read it back) and in an
 * import block's stream (write, read).
 */
public class QueryParams implements Cloneable
{

    /** Insert mode: cells below are shifted to fit the result (insertDelete). */
    public static final int INSERT_CELLS = 1;

    /** Insert mode: whole rows are inserted, the unused cells cleared (insertClear). */
    public static final int INSERT_ROWS = 2;

    /** Insert mode: the result overwrites the cells, the unused ones cleared (overwriteClear). */
    public static final int OVERWRITE = 3;

    private String name = "";
    private boolean modified;
    private boolean fieldNames = true;
    private boolean rowNumbers;
    private int insertMode = INSERT_CELLS;
    private boolean adjustColumnWidth = true;
    private boolean preserveFilter = true;
    private boolean preserveFormatting = true;
    private boolean backgroundRefresh = true;
    private boolean refreshOnLoad;
    private boolean removeDataOnSave;
    private boolean refreshEnabled = true;
    private boolean saveDefinition = true;
    private boolean highlighted;
    private boolean intervalEnabled;
    /** Refresh interval, as the file gives it (60 when it gives none). */
    private int interval = 60;
    private String url;
    /** Set while a refresh runs; not stored. */
    private transient boolean busy;

    /** The record the properties are stored in, 0 when they are not stored. */
    private int cacheHandle;

    public QueryParams()
    {
    }

    /**
     * Reads the properties stored in data under handle.
     */
    public QueryParams(DoorData data, int handle)
    {
        cacheHandle = handle;
        load(data.getRow(handle));
    }

    /**
     * Reads the properties stored for the sheet sheetId of view under handle.
     */
    public QueryParams(SpreadsheetView view, int sheetId, int handle)
    {
        cacheHandle = handle;
        load(view.getDoorValues(sheetId, handle));
    }

    private void load(Object[] rec)
    {
        name = (String) rec[0];
        fieldNames = (Boolean) rec[1];
        rowNumbers = (Boolean) rec[2];
        insertMode = (Integer) rec[3];
        adjustColumnWidth = (Boolean) rec[4];
        preserveFilter = (Boolean) rec[5];
        preserveFormatting = (Boolean) rec[6];
        backgroundRefresh = (Boolean) rec[7];
        refreshOnLoad = (Boolean) rec[8];
        removeDataOnSave = (Boolean) rec[9];
        refreshEnabled = (Boolean) rec[10];
        saveDefinition = (Boolean) rec[11];
        highlighted = (Boolean) rec[12];
        intervalEnabled = (Boolean) rec[13];
        interval = (Integer) rec[14];
        url = (String) rec[15];
    }

    private Object[] toRecord()
    {
        return new Object[] { name, fieldNames, rowNumbers, insertMode, adjustColumnWidth, preserveFilter,
                preserveFormatting, backgroundRefresh, refreshOnLoad, removeDataOnSave, refreshEnabled,
                saveDefinition, highlighted, intervalEnabled, interval, url };
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    /** Whether the first row of the result holds the field names. */
    public boolean includeFieldNames()
    {
        return fieldNames;
    }

    public boolean includeRowNumbers()
    {
        return rowNumbers;
    }

    /**
     * How the range makes room for a result of another size: INSERT_CELLS, INSERT_ROWS, OVERWRITE,
     * or 4, whole rows without the protection checks.
     */
    public int getInsertMode()
    {
        return insertMode;
    }

    /** The file's growShrinkType: 2 insertClear, 3 overwriteClear (1, insertDelete, is the default). */
    public void setGrowShrinkType(int type)
    {
        insertMode = type;
    }

    public boolean adjustColumnWidth()
    {
        return adjustColumnWidth;
    }

    public void setAdjustColumnWidth(boolean adjust)
    {
        adjustColumnWidth = adjust;
    }

    /** Whether a refresh keeps the sort and filter of the range. */
    public boolean preserveFilter()
    {
        return preserveFilter;
    }

    public boolean preserveFormatting()
    {
        return preserveFormatting;
    }

    public void setPreserveFormatting(boolean preserve)
    {
        preserveFormatting = preserve;
    }

    public void setBackgroundRefresh(boolean background)
    {
        backgroundRefresh = background;
    }

    /** Whether the data is refreshed when the workbook is opened. */
    public boolean isRefreshOnOpen()
    {
        return refreshOnLoad;
    }

    public void setRefreshOnLoad(boolean refresh)
    {
        refreshOnLoad = refresh;
    }

    public void setRemoveDataOnSave(boolean remove)
    {
        removeDataOnSave = remove;
    }

    /** Whether the range can be refreshed at all (the range then gets a defined name). */
    public boolean isRefreshEnabled()
    {
        return refreshEnabled;
    }

    /** Whether the query is kept with the workbook after the import. */
    public boolean shouldSave()
    {
        return saveDefinition;
    }

    public boolean isHighlighted()
    {
        return highlighted;
    }

    /** Whether the data is refreshed every getRefreshInterval(). */
    public boolean isPeriodicRefresh()
    {
        return intervalEnabled;
    }

    public void setIntervalEnabled(boolean enabled)
    {
        intervalEnabled = enabled;
    }

    public int getRefreshInterval()
    {
        return interval;
    }

    public void setIntervalSeconds(int interval)
    {
        this.interval = interval;
    }

    /** The address a web query reads. */
    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public boolean isBusy()
    {
        return busy;
    }

    /**
     * Stores the properties with the sheet and answers their record handle; a later call updates
     * the same record.
     */
    public int saveToCache(SpreadsheetView view, int sheetId)
    {
        if (cacheHandle > 0)
        {
            view.setDoorValues(sheetId, cacheHandle, toRecord());
        }
        else
        {
            cacheHandle = view.indexOfDoorValue(sheetId, toRecord());
        }
        return cacheHandle;
    }

    /**
     * Removes the stored record; twice removes it once.
     */
    public void releaseCache(DoorData data)
    {
        if (cacheHandle > 0)
        {
            data.removeRange(cacheHandle);
            cacheHandle = 0;
        }
    }

    /**
     * Reads the fields in the order write writes them.
     */
    public QueryParams read(RecordReader in) throws IOException
    {
        name = in.readString();
        fieldNames = in.readBoolean();
        rowNumbers = in.readBoolean();
        insertMode = in.readInt();
        adjustColumnWidth = in.readBoolean();
        preserveFilter = in.readBoolean();
        preserveFormatting = in.readBoolean();
        backgroundRefresh = in.readBoolean();
        refreshOnLoad = in.readBoolean();
        removeDataOnSave = in.readBoolean();
        refreshEnabled = in.readBoolean();
        saveDefinition = in.readBoolean();
        highlighted = in.readBoolean();
        intervalEnabled = in.readBoolean();
        interval = in.readInt();
        url = in.readBoolean() ? in.readString() : null;
        return this;
    }

    public void write(RecordStream out) throws IOException
    {
        out.writeString(name);
        out.writeBoolean(fieldNames);
        out.writeBoolean(rowNumbers);
        out.writeInt(insertMode);
        out.writeBoolean(adjustColumnWidth);
        out.writeBoolean(preserveFilter);
        out.writeBoolean(preserveFormatting);
        out.writeBoolean(backgroundRefresh);
        out.writeBoolean(refreshOnLoad);
        out.writeBoolean(removeDataOnSave);
        out.writeBoolean(refreshEnabled);
        out.writeBoolean(saveDefinition);
        out.writeBoolean(highlighted);
        out.writeBoolean(intervalEnabled);
        out.writeInt(interval);
        out.writeBoolean(url != null);
        if (url != null)
        {
            out.writeString(url);
        }
    }

    @Override
    public Object clone()
    {
        try
        {
            QueryParams copy = (QueryParams) super.clone();
            // a copy is not yet stored: its first save adds its own record
            copy.cacheHandle = 0;
            copy.busy = false;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e);
        }
    }
}
