/*
 * Collection of picture effects whose count, delete, insert and item calls each pass through the
 * base class's invoke to an Impl that logs its arguments. The count is 0, and insert and item
 * return null.
 */
package vba.office;

public class PictureEffects extends OfficeBaseImpl {

    private static final short clsid = 10048;

    public PictureEffects(Object item, Object preSet) {
        super(item, preSet);
    }

    public int  getCount() {
        return (Integer) invoke(this,"getCountImpl",null,null);
    }

    public int getCountImpl(){
        writeLog("PictureEffects::getCount");
        return 0;
    }

    public void  delete(int item){
        invoke(this,"deleteImpl",new Class[]{int.class},new Object[]{item});
    }

    public void deleteImpl(int item){
        writeLog("PictureEffects::delete("+ item +")");
    }

    public Object insert(int index, int EffectType){
        // Both ints are autoboxed into the Object[], while the Class[] keeps int.class twice to
        // match insertImpl(int,int). For example, insert(1,2) logs PictureEffects::insert(1,2).
        return invoke(this,"insertImpl",new Class[]{int.class,int.class},new Object[]{index,EffectType});
    }

    public Object insertImpl(int index,int EffectType){
        writeLog("PictureEffects::insert("+index+","+EffectType+")");
        return null;
    }

   public Object item(int index){
       return invoke(this,"itemImpl",new Class[]{int.class},new Object[]{index});
   }

   public Object itemImpl(int index){
       writeLog("PictureEffects::item("+ index +")");
       return null;
   }
}
