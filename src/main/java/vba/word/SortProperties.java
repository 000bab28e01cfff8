/*
 * Collects table sort options into a SortSettings model, filled by the macro layer one setter at a
 * time; each call logs its name and arguments through writeLog first. The key-type setters accept
 * only 0 to 3 and the orientation setter only 0 or 1; any other value raises MacroRunException.
 * Choosing key 2 or key 3 also resets that key's direction and type, so those values must be set
 * after the key. The column-only and row-only flags write one shared model field and apply only
 * under the matching orientation, so orientation has to be set first.
 */
package vba.word;

import engine.table.sort.impl.SortSettings;

import engine.text.model.SelectionHost;
import engine.text.model.SortModel;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class SortProperties extends OfficeBaseImpl {
    /**
     * Created fresh in the constructor; getMTableSortProperties returns this same instance, so
     * later setter calls stay visible to whoever fetched it.
     */
    private SortModel mSortProperties;
    private SelectionHost mTable;
    
    public SortProperties(Object application,Object parent,SelectionHost table) {
        super(application, parent);
        this.mTable = table;
        this.mSortProperties = new SortSettings();        
    }

    /**
     * Returns the live model rather than a copy, so the caller also sees changes made after this
     * call.
     */
    public SortModel getMTableSortProperties() {
        writeLog("WpSortProperties::getMTableSortProperties");
        return this.mSortProperties;
    }

    /**
     * Unlike setSortKey2 and setSortKey3, this leaves the direction and type of key 1 untouched.
     */
    public void setSortKey1(int sortKey1) {
        writeLog("WpSortProperties::setSortKey1(" + sortKey1 + ")");
        this.mSortProperties.setSortKey1(sortKey1);
    }

    public void setSortKeyType1(int SortKeyType1) {
        writeLog("WpSortProperties::setSortKeyType1(" + SortKeyType1 + ")");
        // The range check runs before the byte cast, so only 0 to 3 reach the model; for example,
        // 4 throws instead of being stored.
        if (SortKeyType1 >= 0 && SortKeyType1 <= 3) {
            this.mSortProperties.setSortKeyType1((byte)SortKeyType1);
        } else {
            throw new MacroRunException("常量不存在: " + SortKeyType1);
        }
    }

    public void setAscending1(boolean ascending1) {
        writeLog("WpSortProperties::setAscending1(" + ascending1 + ")");
        this.mSortProperties.setAscending1(ascending1);
    }

    public void setSortKey2(int sortKey2) {
        writeLog("WpSortProperties::setSortKey2(" + sortKey2 + ")");
        // The defaults below are written after the key, so any setAscending2 or setSortKeyType2
        // call made before this one is overwritten; for example, setAscending2(false) followed by
        // setSortKey2(2) leaves key 2 ascending.
        this.mSortProperties.setSortKey2(sortKey2);
        // 默认升序，类型3
        this.mSortProperties.setAscending2(true);
        this.mSortProperties.setSortKeyType2((byte)3);
    }

    public void setSortKeyType2(int SortKeyType2) {
        writeLog("WpSortProperties::setSortKeyType2(" + SortKeyType2 + ")");
        if (SortKeyType2 >= 0 && SortKeyType2 <= 3) {
            this.mSortProperties.setSortKeyType2((byte)SortKeyType2);
        } else {
            throw new MacroRunException("常量不存在: " + SortKeyType2);
        }
    }

    public void setAscending2(boolean ascending2) {
        writeLog("WpSortProperties::setAscending2(" + ascending2 + ")");
        this.mSortProperties.setAscending2(ascending2);
    }

    public void setSortKey3(int sortKey3) {
        writeLog("WpSortProperties::setSortKey3(" + sortKey3 + ")");
        // The same order rule applies as for key 2: the ascending flag and type 3 set here replace
        // any earlier setAscending3 or setSortKeyType3 value.
        this.mSortProperties.setSortKey3(sortKey3);
        this.mSortProperties.setAscending3(true);
        this.mSortProperties.setSortKeyType3((byte)3);
    }

    public void setSortSubKey3(int sortSubKey3) {
        writeLog("WpSortProperties::setSortSubKey3(" + sortSubKey3 + ")");
        this.mSortProperties.setSortSubKey3(sortSubKey3);
    }

    public void setAscending3(boolean ascending3) {
        writeLog("WpSortProperties::setAscending3(" + ascending3 + ")");
        this.mSortProperties.setAscending3(ascending3);
    }

    public void setExcludeTitle(boolean excludeTitle) {
        writeLog("WpSortProperties::setExcludeTitle(" + excludeTitle + ")");
        this.mSortProperties.setExcludeTitle(excludeTitle);
    }

    public boolean isExcludeTitle() {
        writeLog("WpSortProperties::isExcludeTitle");
        return this.mSortProperties.isExcludeTitle();
    }

    public void setSeparator(char separator) {
        writeLog("WpSortProperties::setSeparator(" + separator + ")");
        mSortProperties.setSeparator(separator);
    }

    public char getSeparator() {
        writeLog("WpSortProperties::getSeparator");
        return mSortProperties.getSeparator();
    }

    public void setCaseSensitive(boolean caseSensitive) {
        writeLog("WpSortProperties::setCaseSensitive(" + caseSensitive + ")");
        this.mSortProperties.setCaseSensitive(caseSensitive);
    }

    public boolean isCaseSensitive() {
        writeLog("WpSortProperties::isCaseSensitive");
        return this.mSortProperties.isCaseSensitive();
    }
    
    public void setSortSubKey1(int sortSubKey1) {
        writeLog("WpSortProperties::setSortSubKey1(" + sortSubKey1 + ")");
        this.mSortProperties.setSortSubKey1(sortSubKey1);
    }

    public void setSortSubKey2(int sortSubKey2) {
        writeLog("WpSortProperties::setSortSubKey2(" + sortSubKey2 + ")");
        this.mSortProperties.setSortSubKey2(sortSubKey2);
    }

    public void setSortKeyType3(int SortKeyType3) {
        writeLog("WpSortProperties::setSortKeyType3(" + SortKeyType3 + ")");
        if (SortKeyType3 >= 0 && SortKeyType3 <= 3) {
            this.mSortProperties.setSortKeyType3((byte)SortKeyType3);
        } else {
            throw new MacroRunException("常量不存在: " + SortKeyType3);
        }
    }

    public void setSortOrientation(int SortOrientation) {
        writeLog("WpSortProperties::setSortOrientation(" + SortOrientation + ")");
        // Only 0 and 1 pass; the two line-only setters read this value back through
        // getSortOrientation.
        if (SortOrientation >= 0 && SortOrientation <= 1) {
            this.mSortProperties.setSortOrientation(SortOrientation);
        } else {
            throw new MacroRunException("常量不存在: " + SortOrientation);
        }
    }
    
    public int getSortOrientation() {
        writeLog("WpSortProperties::getSortOrientation");
        return this.mSortProperties.getSortOrientation();
    }

    public void setSortColumnOnly(boolean SortColumnOnly) {
        writeLog("WpSortProperties::setSortColumnOnly(" + SortColumnOnly + ")");
        // The flag is written only when orientation is 1; otherwise the call just logs and
        // returns, so with orientation 0, setSortColumnOnly(true) changes nothing.
        if (getSortOrientation() != 1) {
            return;
        }
        // This shares setSortLineOnly with setSortRowOnly, so whichever accepted call runs last
        // decides the single line-only flag.
        this.mSortProperties.setSortLineOnly(SortColumnOnly);
    }

    public void setSortRowOnly(boolean SortRowOnly) {
        writeLog("WpSortProperties::setSortRowOnly(" + SortRowOnly + ")");
        // This mirrors the column case: only orientation 0 lets the row-only flag through.
        if (getSortOrientation() != 0) {
            return;
        }
        this.mSortProperties.setSortLineOnly(SortRowOnly);
    }
}
