/*
 * Wraps a drop-down form field for macros. It maps the 1-based positions callers use onto the
 * 0-based order stored in the inherited mFormField, and builds ListEntries from the field's option
 * strings.
 */
package vba.word;

import app.api.objects.FormFieldData;

import java.util.ArrayList;

/**
 * 下拉文本域。<p>
 */
public class DropDown extends FormField {
   /**
    * 常量
    */
   private static final short clsid = (short)56;

   /**
   *构造函数
   *@param app Application
   *@param parent Object
   *@param formFieldData FormFieldData
   */
   public DropDown(Application app, Object parent, FormFieldData formFieldData) {
       super(app, parent, formFieldData);
   }

   /**
    * 确定窗体域中的内容符合设置的文本
    * @return
    */
   public boolean isValid() {
       writeLog("DropDown::isValid");
       // Validity here only means the field is still in the document.
       return mFormField.isInDocument();
   }

   /**
    * 下拉文本域把下拉列表中的第几个赋予为默认项。
    * @param value
    */
   public void setDefault(int value) {
       invoke(this, "setDefaultImpl", new Class[]{int.class}, new Object[]{new Integer( value )});
   }
   
   /**
    * 下拉文本域把下拉列表中的第几个赋予为默认项。
    * @param value
    */
   public void setDefaultImpl(int value) {
       writeLog("DropDown::setDefault(" + value + ")");
   }
   
   /**
    * 获取下拉文本域下拉列表中为默认项的是第几个。
    * @return
    */
   public int getDefault() {
       writeLog("DropDown::getDefault");
       // Returns 1 regardless of the field's state, and setDefaultImpl only logs.
       return 1;
   }

   /**
    * 设置下拉文本域下拉列表的值。
    * @param value
    */
   public void setValue(int value) {
       writeLog("DropDown::setValue(" + value + ")");
       // Converts to the stored 0-based order: a value of 3 stores order 2.
       mFormField.setOrder( value - 1 );
   }
   
   /**
    * 下拉文本域当前下拉的是第几个值。
    * @return
    */
   public int getValue() {
       writeLog("DropDown::getValue");
       // Inverse of setValue: stored order 2 reads back as 3.
       return mFormField.getOrder() + 1;
   }

   /**
    * 获取下拉文本域下拉列表的列表域。
    * @return
    */
    public ListEntries getListEntries() {
        writeLog("DropDown::getListEntries");

        String[] list = mFormField.getOptions();

        ArrayList arrayList = new ArrayList();

        // The collection is created around the list before the list is filled, so each entry can
        // take it as its parent. Null options give an empty collection.
        ListEntries parent = new ListEntries((Application)getApplication(), this, arrayList);

        if ( list != null ){
            for( String text: list ){
                arrayList.add( new ListEntry((Application)getApplication(), parent, text) );
            }
            return parent;
        } else {
            return parent;
        }
    }
}
