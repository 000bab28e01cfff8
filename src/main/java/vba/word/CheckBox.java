package vba.word;

import app.api.objects.FormFieldData;

import vba.office.MacroRunException;

public class CheckBox extends FormField {

    private static final short clsid = 29;

    public CheckBox(Application application, Object parent, FormFieldData ffd) {
        super(application, parent, ffd);
    }

    /**
     * 功能：指定复选框的大小是自动确定的还是由用户确定的。
     * 
     * @param bValue
     *            true 则复选框的大小是自动确定的false则由用户确定
     */
    public void setAutoSize(boolean bValue) {
        this.writeLog("CheckBox::setAutoSize(" + bValue + ")"); //$NON-NLS-1$ // $NON-NLS-2$
        // Setters throw when no form field is attached. Getters return false or 0 instead.
        if (this.mFormField == null)
            throw new MacroRunException("\u5bf9\u8c61\u4e0d\u5b58\u5728: "); //$NON-NLS-1$
        this.mFormField.setWrapped(bValue);
    }

    /**
     * 功能：获取复选框的大小是自动确定的还是由用户确定的
     * 
     * @return 布尔值 True 复选框的大小是自动确定的 False 由用户确定
     */
    public boolean isAutoSize() {
        this.writeLog("CheckBox::isAutoSize"); //$NON-NLS-1$

        return (this.mFormField == null ? false : this.mFormField.isWrapped());
    }

    /**
     * 功能：指定复选框的默认值
     * 
     * @param bValue
     *            true 默认选中，false 默认未选中
     */
    public void setDefault(boolean bValue) {
        this.writeLog("CheckBox::setDefault(" + bValue + ")"); //$NON-NLS-1$ // $NON-NLS-2$
        if (this.mFormField == null)
            throw new MacroRunException("\u5bf9\u8c61\u4e0d\u5b58\u5728: "); //$NON-NLS-1$
        this.mFormField.setNumberedDefault(bValue);
    }

    /**
     * 功能：获取复选框的默认值
     * 
     * @return 布尔值 true 默认选中，false 默认未选中
     */
    public boolean isDefault() {
        this.writeLog("CheckBox::isDefault"); //$NON-NLS-1$

        return (this.mFormField == null ? false : this.mFormField.isNumberedDefault());
    }

    /**
     * 功能：设置复选框的大小
     * 
     * @param sValue
     *            大小
     */
    public void setSize(double sValue) {
        this.writeLog("CheckBox::setSize(" + sValue + ")"); //$NON-NLS-1$ // $NON-NLS-2$
        if (this.mFormField == null)
            throw new MacroRunException("\u5bf9\u8c61\u4e0d\u5b58\u5728: "); //$NON-NLS-1$
        // The size is truncated to an integer, so 10.9 is stored as 10.
        this.mFormField.setOutlineLevel((int) sValue);
    }

    /**
     * 功能：返回复选框的大小
     * 
     * @return double
     */
    public double getSize() {
        this.writeLog("CheckBox::getSize"); //$NON-NLS-1$

        return (this.mFormField == null ? 0 : this.mFormField.getOutlineLevelOrDefault());
    }

    /**
     * 功能：判断该域是否有效
     * 
     * @return 布尔值
     */
    public boolean isValid() {
        this.writeLog("CheckBox::isValid"); //$NON-NLS-1$

        return (this.mFormField == null ? false : this.mFormField.isInDocument());
    }

    /**
     * 功能：获取复选框的值
     * 
     * @return 布尔值 true 选中 false 未选中
     */
    public boolean getValue() {
        this.writeLog("CheckBox::getValue"); //$NON-NLS-1$
        return (this.mFormField == null ? false : this.mFormField.isNumbered());
    }

    /**
     * 功能：设置复选框的值
     * 
     * @param bValue
     *            true 选中 false 未选中
     */
    public void setValue(boolean bValue) {
        this.writeLog("CheckBox::setValue(" + bValue + ")"); //$NON-NLS-1$ // $NON-NLS-2$
        if (this.mFormField == null)
            throw new MacroRunException("\u5bf9\u8c61\u4e0d\u5b58\u5728: "); //$NON-NLS-1$
        this.mFormField.setNumbered(bValue);
    }

}
