/*
 * Wraps one content control model object for macros. Almost every property read and write is
 * forwarded to the AlignParams in mControl after a debug log line. A few members add rules of
 * their own: some setters skip unchanged values or ignore null, getType and setType translate
 * between two type numberings, and colors are converted between VB and Java form. Dropdown entries
 * and the content range come back as new wrapper objects that share this control's application or
 * parent.
 */
package application.workbooks.workbook.documents.document.contentcontrols;

import application.IApplication;
import application.OfficeBaseImpl;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.documents.document.TextRange;

import app.core.model.AlignParams;

import vba.office.Utilities;

// 内容控件模块
public class ContentControl extends OfficeBaseImpl {
    /**
     * Underlying control that every delegating member uses; only copy and cut check it for null
     * first.
     */
    private AlignParams mControl;

    /**
     * getRange later casts the parent to Document, so callers pass the owning Document here.
     */
    public ContentControl(IApplication application, Object parent, AlignParams pContentControl) {
        super(application, parent);
        mControl = pContentControl;
    }

    public boolean isAllowInsertDeleteSection()   // 是否允许用户编辑内容控件中的压缩节
    {
        writeDebugLog("ContentControl::isAllowInsertDeleteSection");
        return mControl.isAllowInsertDeleteSection();
    }

    public void setAllowInsertDeleteSection(boolean value)   // 设置是否允许用户编辑内容控件中的压缩节
    {
        writeDebugLog("ContentControl::setAllowInsertDeleteSection(" + value + ")");
        // The model is not called when the flag already has the requested value.
        if (mControl.isAllowInsertDeleteSection() == value) {
            return;
        }
        mControl.setAllowInsertDeleteSection(value);
    }

    public int getAppearance()   // 内容控件的外观
    {
        // Returns 0 without consulting the control and without writing a log line; setAppearance
        // only logs.
        int nValue = 0;
        return nValue;
    }

    public void setAppearance(int value)
    {
        writeDebugLog("ContentControl::setAppearance(" + value + ")");
    }

    public String getBuildingBlockCategory()   // 获取内容控件所属的构建基块库的名称
    {
        writeDebugLog("ContentControl::getBuildingBlockCategory");
        return mControl.getBuildingBlockCategory();
    }

    public void setBuildingBlockCategory(String value)   // 设置内容控件所属的构建基块库的名称
    {
        writeDebugLog("ContentControl::setBuildingBlockCategory(" + value + ")");
        mControl.setBuildingBlockCategory(value);
    }

    public int getBuildingBlockType()   // 获取与内容控件关联的构建基块库
    {
        writeDebugLog("ContentControl::getBuildingBlockType");
        return mControl.getBuildingBlockType();
    }

    public void setBuildingBlockType(int value)   // 设置与内容控件关联的构建基块库
    {
        writeDebugLog("ContentControl::setBuildingBlockType(" + value + ")");
        mControl.setBuildingBlockType(value);
    }

    public boolean isChecked()   // 获取显示符号复选框的状态
    {
        writeDebugLog("ContentControl::isChecked");
        return mControl.isChecked();
    }

    public void setChecked(boolean value) //设置内容控件的显示符号编辑复选框选中状态
    {
        writeDebugLog("ContentControl::setChecked(" + value + ")");
        // Like the insert-delete flag, an unchanged value is not passed to the model.
        if (mControl.isChecked() == value) {
            return;
        }
        this.mControl.setChecked(value);
    }

    public void copy()   // 复制当前内容控件中的标记
    {
        writeDebugLog("ContentControl::copy");
        // copy and cut do nothing when no control is held.
        if (mControl != null) {
            this.mControl.copy();
        }
    }

    public void cut()   // 复制当前内容控件中的标记，并在文档中删除该控件
    {
        writeDebugLog("ContentControl::cut");
        if (mControl != null) {
            this.mControl.cut();
        }
    }

    public int getDateCalendarType()   // 获取内容控件中选定日期的日历类型
    {
        writeDebugLog("ContentControl::getDateCalendarType");
        return mControl.getDateCalendarType();
    }

    public void setDateCalendarType(int value)   // 设置内容控件中选定日期的日历类型
    {
        writeDebugLog("ContentControl::setDateCalendarType(" + value + ")");
        mControl.setDateCalendarType(value);
    }

    public String getDateDisplayFormat()   // 获取内容控件中选定日期的日期格式
    {
        writeDebugLog("ContentControl::getDateDisplayFormat");
        return mControl.getDateDisplayFormat();
    }

    public void setDateDisplayFormat(String value)   // 设置内容控件中选定日期的日期格式
    {
        writeDebugLog("ContentControl::setDateDisplayFormat(" + value + ")");
        // A null format is ignored, leaving the current one in place.
        if (value == null) {
            return;
        }
        mControl.setDateDisplayFormat(value);
    }

    public int getDateDisplayLocale()   // 获取内容控件中选定日期的地区设置
    {
        writeDebugLog("ContentControl::getDateDisplayLocale");
        return mControl.getDateDisplayLocale();
    }

    public void setDateDisplayLocale(int value)   // 设置内容控件中选定日期的地区设置
    {
        writeDebugLog("ContentControl::setDateDisplayLocale(" + value + ")");
        mControl.setDateDisplayLocale(value);
    }

    public int getDateStorageFormat()   // 获取内容控件中选取日期的存储格式
    {
        writeDebugLog("ContentControl::getDateStorageFormat");
        return mControl.getDateStorageFormat();
    }

    public void setDateStorageFormat(int value)   // 设置内容控件中选取日期的存储格式
    {
        writeDebugLog("ContentControl::setDateStorageFormat(" + value + ")");
        mControl.setDateStorageFormat(value);
    }

    public Object getDefaultTextStyle()   // 获取新文本的默认样式
    {
        writeDebugLog("ContentControl::getDefaultTextStyle");
        return mControl.getDefaultTextStyle();
    }

    public void setDefaultTextStyle(Object value)   // 设置新文本的默认样式
    {
        writeDebugLog("ContentControl::setDefaultTextStyle(" + value + ")");
        // A null style is ignored rather than clearing the current style.
        if (value == null) {
            return;
        }
        mControl.setDefaultTextStyle(value);
    }

    public void delete(boolean value) // 删除当前内容控件
    {
        writeDebugLog("ContentControl::delete(" + value + ")");
        // The flag is passed to the model's delete unchanged.
        mControl.delete(value);
    }

    public ContentControlListEntries getDropdownListEntries()   // 获取内容控件中显示的下拉选择项或下拉列表项
    {
        ContentControlListEntries val = null;
        writeDebugLog("ContentControl::getDropdownListEntries");
        // A null handle means the control has no entry list, so null is returned; otherwise the
        // handle is wrapped with this object's application and parent.
        Dispatch dispatch = mControl.getDropdownListEntries();
        if (dispatch == null) {
            return null;
        }
        val = new ContentControlListEntries(getApplication(), getParent(), dispatch);
        return val;
    }

    public String getID()   // 获取内容控件的唯一 ID
    {
        writeDebugLog("ContentControl::getID");
        return mControl.getID();
    }

    public boolean isLockContentControl()   // 是否能够删除当前内容控件
    {
        writeDebugLog("ContentControl::isLockContentControl");
        return mControl.isLockContentControl();
    }

    public void setLockContentControl(boolean value)   // 设置是否能够删除当前内容控件
    {
        writeDebugLog("ContentControl::setLockContentControl(" + value + ")");
        mControl.setLockContentControl(value);
    }

    public boolean isLockContents()  // 是否能够编辑其中的内容
    {
        writeDebugLog("ContentControl::isLockContents");
        return mControl.isLockContents();
    }

    public void setLockContents(boolean value)   // 设置是否能够编辑其中的内容
    {
        writeDebugLog("ContentControl::setLockContents(" + value + ")");
        mControl.setLockContents(value);
    }

    public boolean isMultiLine()   //是否可以在内容控件文本中放置分段符
    {
        writeDebugLog("ContentControl::isMultiLine");
        return mControl.isMultiLine();
    }

    public void setMultiLine(boolean value)   //设置是否可以在内容控件文本中放置分段符
    {
        writeDebugLog("ContentControl::setMultiLine(" + value + ")");
        mControl.setMultiLine(value);
    }

    public ContentControl getParentContentControl()
    {
        // Returns this object itself rather than looking up an enclosing control.
        ContentControl val = this;
        return val;
    }

    public TextRange getRange()   // 获取内容控件中内容的范围
    {
        writeDebugLog("ContentControl::getRange");
        // Wraps the control's range in a TextRange bound to the parent, which must be a Document
        // for the cast to succeed.
        return new TextRange(this.mControl.getRange(), (Document) this.getParent());
    }

    public String getRepeatingSectionItemTitle()   // 获取内容控件中重复节项的标题
    {
        writeDebugLog("ContentControl::getRepeatingSectionItemTitle");
        return mControl.getRepeatingSectionItemTitle();
    }

    public void setRepeatingSectionItemTitle(String value)   // 设置内容控件中重复节项的标题
    {
        writeDebugLog("ContentControl::setRepeatingSectionItemTitle(" + value + ")");
        mControl.setRepeatingSectionItemTitle(value);
    }

    public int getLevel()   //下级内容控件在文档中的新建级别
    {
        writeDebugLog("ContentControl::getLevel");
        return mControl.getLevel();
    }

    public void setCheckedSymbol(int char_var, String bstrFontName) //更改显示符号复选框的显示选中状态时使用的字体和字符
    {
        writeDebugLog("ContentControl::setCheckedSymbol(" + char_var + ")");
        // Both the character code and the font name reach the model, but the log records only the
        // code.
        mControl.setCheckedSymbol(char_var, bstrFontName);
    }

    public void setUncheckedSymbol(int char_var, String bstrFontName)// 更改显示符号复选框的显示未选中状态时使用的字体和字符
    {
        writeDebugLog("ContentControl::SetUncheckedSymbol(" + char_var + "-" + bstrFontName + ")");
        mControl.setUncheckedSymbol(char_var, bstrFontName);
    }

    public boolean isShowingPlaceholderText()   // 内容控件是否包含占位符文本
    {
        writeDebugLog("ContentControl::isShowingPlaceholderText");
        return mControl.isShowingPlaceholderText();
    }

    public String getTag()   // 获取可用来标识内容控件的文本值
    {
        writeDebugLog("ContentControl::getTag");
        return mControl.getTag();
    }

    public void setTag(String value)   // 设置可用来标识内容控件的一个文本值
    {
        writeDebugLog("ContentControl::setPlaceholderText(" + value + ")");
        // A null tag is ignored, keeping the existing tag.
        if (value == null) {
            return;
        }
        mControl.setTag(value);
    }

    public boolean isTemporary()   // 删除当前内容控件后是否删除其内容
    {
        writeDebugLog("ContentControl::isTemporary");
        return mControl.isTemporary();
    }

    public void setTemporary(boolean value)   // 设置删除内容控件后是否删除其中包含的内容
    {
        writeDebugLog("ContentControl::setPlaceholderText(" + value + ")");
        // The value goes to the model without a null or change check.
        mControl.setTemporary(value);
    }

    public String getTitle()   // 获取内容控件的名称或标题
    {
        writeDebugLog("ContentControl::getTitle");
        return mControl.getTitle();
    }

    public void setTitle(String value)   // 设置内容控件的标题
    {
        writeDebugLog("ContentControl::setPlaceholderText(" + value + ")");
        // A null title is ignored, keeping the existing title.
        if (value == null) {
            return;
        }
        mControl.setTitle(value);
    }

    /**
     * Maps the model's type number to the number macros see: 1→0, 2→1, 3→2, 4→5, 5→8, 6→3, 7→4,
     * 8→6, 11→7, and 9 stays 9. Any other number, for example 10, is returned as it is. setType
     * applies the exact inverse, so a value read here and written back reaches the model
     * unchanged.
     */
    public int getType()   // 获取内容控件类型
    {
        writeDebugLog("ContentControl::getType");
        int ntype = mControl.getType();
        switch (ntype) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 5;
            case 5:
                return 8;
            case 6:
                return 3;
            case 8:
                return 6;
            case 7:
                return 4;
            case 9:
                return 9;
            case 11:
                return 7;
        }

        return ntype;
    }

    public void setType(int value)   // 设置内容控件类型
    {
        writeDebugLog("ContentControl::setType(" + value + ")");
        int ntype = value;
        // Inverse of getType's table, for example macro type 5 becomes model type 4 and 8 becomes
        // 5; numbers outside the table pass through unchanged.
        switch (value) {
            case 0:
                ntype = 1;
                break;
            case 1:
                ntype = 2;
                break;
            case 2:
                ntype = 3;
                break;
            case 5:
                ntype = 4;
                break;
            case 6:
                ntype = 8;
                break;
            case 3:
                ntype = 6;
                break;
            case 4:
                ntype = 7;
                break;
            case 7:
                ntype = 11;
                break;
            case 8:
                ntype = 5;
                break;
            case 9:
                ntype = 9;
                break;
        }

        mControl.setType(ntype);
    }

    public void ungroup()
    {
        // Only logs; the control itself is not changed.
        writeDebugLog("ContentControl::ungroup");
    }

    public int getColor()   // 获取内容控件的边框颜色
    {
        writeDebugLog("ContentControl::getColor");
        // Reads the border color as a Java Color and converts its RGB int to VB color form through
        // Utilities.
        return Utilities.translateToVBColor(this.mControl.getColor().getRGB());
    }

    public void setColor(int value)   // 设置内容控件的边框颜色
    {
        writeDebugLog("ContentControl::setColor(" + value + ")");
        // Converts the VB color int to a Java Color before storing it, the reverse of getColor.
        this.mControl.setColor(Utilities.getJavaColorFromVBColor(value));
    }
}
