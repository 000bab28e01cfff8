/*
 * Holds the properties of one object: two integer codes, a caption, a visibility flag and integer
 * references into a document's attribute table. getProperties builds the result lazily through
 * loadProperties. That method follows the references into the table bound by setDataSource or
 * adjustAfterOpen. It assembles a nested Hashtable of attribute arrays and fetched objects, keyed
 * by AttrStyleApplier constants and small integers. The hasParse flag keeps the tree cached until
 * it is reset. clone re-points the references when the source and destination documents use
 * different attribute tables, and release empties the cached tree recursively.
 */
package app.props;

import game.commonkit.AttrStyleApplier;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;

import style.gallery.StyleGallery;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 框的属性值存储
 */
public class ObjectProperties extends DoorObject {
    /**
     * Both codes start at -1 and are only stored and returned; nothing here interprets them.
     */
    private int typeCode = -1;
    private int subtypeCode = -1;
    private String caption = null;
    private boolean visible =false;
    /**
     * Every reference is resolved against this table. It is transient, so it must be supplied
     * again through setDataSource or adjustAfterOpen before getProperties can resolve any non-null
     * reference; otherwise t.getAttrs fails.
     */
    private transient AttrTable t=null;
    /**
     * Cached tree built by loadProperties; it stays null when no reference yields any data.
     */
    private transient Hashtable hPro=null;
    /**
     * While true, getProperties returns hPro as it is; setParsed(false) or adjustAfterOpen forces
     * a rebuild on the next call.
     */
    private transient boolean hasParse = false;
    /**
     * Raised by adjustAfterOpen and only stored and reported here.
     */
    private transient boolean restore = false;
    /**
     * Read by loadProperties and clone as two indices: slot 0 points into records of type
     * 268435479 and slot 1 into records of type 268435471; -1 means no record.
     */
    private int[] refs1 = null;
    /**
     * Read as 13 groups, so it needs at least 39 entries. Each group holds a 268435469 record, a
     * 268435478 list record and a 268435479 record.
     */
    private int[] refs2 = null;
    private int[] refs3 = null;

    public void setTypeCode( int code ){
        typeCode = code;
    }
    public int getTypeCode(){
        return typeCode;
    }
    public void setSubtypeCode( int code ){
        subtypeCode = code;
    }
    public int getSubtypeCode(){
        return subtypeCode;
    }
    public void setCaption( String caption ){
        this.caption = caption;
    }
    public String getCaption(){
        return caption;
    }
    public void setDataSource(AttrTable t){
        this.t = t;
    }
    public AttrTable getDataSource(){
        return t;
    }
    public boolean isPendingRestore(){
        return restore;
    }
    public void setPendingRestore(boolean restore){
        this.restore = restore;
    }
    public void setVisible( boolean visible ){
        this.visible = visible;
    }
    public boolean isVisible(){
        return visible;
    }
    public void setPrimaryRefs( int[] refs ){
        refs1 = refs;
    }
    public void setSecondaryRefs( int[] refs ){
        //每组三个索引，-1 表示无
        refs2 = refs;
    }
    public void setTertiaryRefs( int[] refs ){
        refs3 = refs;
    }
    public void setProperties( Hashtable p ){
        this.hPro = p;
    }
    public void setParsed( boolean parsed ){
        hasParse = parsed;
    }
    /**
     * Callers get the shared cached table, not a copy. It may be null when nothing resolved.
     */
    public Hashtable getProperties(){
        if( !hasParse )
            loadProperties();
        return hPro;
    }
    //按引用从属性表中取出属性，组成嵌套的属性表
    synchronized private void loadProperties(){
        if( hasParse )
            return;
        // The previous tree is emptied before the rebuild, so a caller still holding it sees it
        // cleared.
        if( hPro!=null ){
            releaseTable(hPro);
            hPro = null;
        }
        int at,st;
        short []shs,sub;
        Hashtable hLast,ha;
        hLast = ha = null;
        if( refs1!=null ){
            // Slot 0: code -660 goes alone under INDEX_106, while -230 and -229 are merged into
            // one array under FILL_ATT. Code 193 is the index of an object record of type
            // 536870986, fetched only when -230 is valid.
            if( refs1[0]!=-1 ){
                shs = t.getAttrs(268435479,refs1[0]);
                if( shs!=null ){
                    at = DoorsUtil.getValue(shs,-660);
                    if( DoorsUtil.isValid(at) ){
                        // Starting from an empty array keeps each extracted value in its own
                        // array, apart from shs.
                        sub = DoorsUtil.setValue(new short[0],-660,at,false);
                        ha = new Hashtable();
                        ha.put(AttrStyleApplier.INDEX_106,sub);
                    }
                    at = DoorsUtil.getValue(shs,-230);
                    sub = new short[0];
                    if( DoorsUtil.isValid(at) ){
                        sub = DoorsUtil.setValue(sub,-230,at,false);
                        at = DoorsUtil.getValue(shs,193);
                        // The index must be non-negative as well as valid before it is used to
                        // fetch the object.
                        if( DoorsUtil.isValid(at) && (at>=0) ){
                            if( ha==null )
                                ha = new Hashtable();
                            ha.put(AttrStyleApplier.KEY_104,t.getObject(536870986,at));
                        }
                    }
                    at = DoorsUtil.getValue(shs,-229);
                    if( DoorsUtil.isValid(at) ){
                        sub = DoorsUtil.setValue(sub,-229,at,false);
                    }
                    // sub stays empty when neither -230 nor -229 is valid, and this length test
                    // then keeps FILL_ATT out of the table.
                    if( sub.length>=3 ){
                        if( ha==null )
                            ha = new Hashtable();
                        ha.put(AttrStyleApplier.FILL_ATT,sub);
                    }


                    if( ha!=null && ha.size()>0 ){
                        if( hLast==null )
                            hLast = new Hashtable();
                        // Each entry is wrapped in a one-element Object[], the shape that
                        // releaseTable walks.
                        hLast.put(new Integer(0),new Object[]{ha});
                    }
                }
            }
            // Slot 1 repeats the slot 0 steps with -658 in place of -660, record type 268435471
            // and INDEX_101 for the merged array, and lands under key 2. ha is reset so that slot
            // 0 entries are not carried over.
            if( refs1[1]!=-1 ){
                    ha = null;
                    shs = t.getAttrs(268435471,refs1[1]);
                    if( shs!=null ){
                        at = DoorsUtil.getValue(shs,-658);
                        if( DoorsUtil.isValid(at) ){
                            sub = DoorsUtil.setValue(new short[0],-658,at,false);
                            ha = new Hashtable();
                            ha.put(AttrStyleApplier.INDEX_106,sub);
                        }
                        at = DoorsUtil.getValue(shs,-230);
                        sub = new short[0];
                        if( DoorsUtil.isValid(at) ){
                            sub = DoorsUtil.setValue(sub,-230,at,false);
                            at = DoorsUtil.getValue(shs,193);
                            if( DoorsUtil.isValid(at) && (at>=0) ){
                                if( ha==null )
                                    ha = new Hashtable();
                                ha.put(AttrStyleApplier.KEY_104,t.getObject(536870986,at));
                            }
                        }
                        at = DoorsUtil.getValue(shs,-229);
                        if( DoorsUtil.isValid(at) ){
                            sub = DoorsUtil.setValue(sub,-229,at,false);
                        }
                        if( sub.length>=3 ){
                            if( ha==null )
                                ha = new Hashtable();
                            ha.put(AttrStyleApplier.INDEX_101,sub);
                        }

                        if( ha!=null && ha.size()>0 ){
                            if( hLast==null )
                                hLast = new Hashtable();
                            hLast.put(new Integer(2),new Object[]{ha});
                        }
                    }
            }
            // refs1 adds key 101 only when at least one slot produced data.
            if( hLast!=null && hLast.size()>0 ){
                if( hPro==null )
                    hPro = new Hashtable();
                hPro.put(new Integer(101),hLast);
            }
        }

        // Each group i may yield key 4, from its 268435469 record, and key 102, a pair built from
        // the list record and the 268435479 record. Groups that yield nothing are left out of h.
        if( refs2!=null ){
            Hashtable h = new Hashtable();
            for( int i=0; i<13; i++ ){
                at = refs2[3*i];
                st = refs2[3*i+1];
                int dnum = refs2[3*i+2];
                Hashtable hasub = null;
                ha = null;
                if( at>=0 ){
                    // From this record, code 193 becomes an object under KEY_104 and all remaining
                    // codes go under DEFAULT_ATT_INDEX.
                    shs = t.getAttrs(268435469,at);
                    if( shs!=null ){
                        at = DoorsUtil.getValue(shs,193);
                        if( DoorsUtil.isValid(at) && at>=0 ){
                            ha = new Hashtable();
                            ha.put(AttrStyleApplier.KEY_104,t.getObject(536870986,at));
                        }
                        // A clone is used, so removing 193 cannot alter the array returned by
                        // getAttrs.
                        shs = DoorsUtil.removeAttr((short[])shs.clone(),193);
                        if( shs!=null ){
                            if( ha==null )
                                ha = new Hashtable();
                            ha.put(AttrStyleApplier.DEFAULT_ATT_INDEX,shs);
                        }
                        if( ha!=null ){
                            hasub = new Hashtable();
                            hasub.put(new Integer(4),new Object[]{ha});
                        }
                    }
                }
                Hashtable ht = null;
                Hashtable hua = null;
                if( st>=0 ){
                    shs = t.getAttrs(268435478,st);
                    if( shs!=null ){
                        int nlen = shs.length;
                        // The list record is read as triples: an attribute code, then the high and
                        // low 16 bits of a 268435484 record index.
                        for( int m=0; m<nlen; m+=3 ){
                            short ds = shs[m];
                            // The char cast stops the low half from being sign-extended. With
                            // 0x0001 and (short)0x8000 the result is 98304, whereas the plain
                            // short would give -32768.
                            int ref = (shs[m+1]<<16)|(char)shs[m+2];
                            // j is the key this entry gets in hua. A later triple that maps to the
                            // same j replaces the earlier one.
                            int j = StyleGallery.fromAttrCode(ds);
                            short[] ps = t.getAttrs(268435484,ref);
                            Hashtable hline = null;
                            Hashtable hlevel = null;
                            Hashtable htemp = null;
                            if( ps!=null ){
                                at = DoorsUtil.getValue(ps,-659);
                                if( DoorsUtil.isValid(at) ){
                                    sub = DoorsUtil.setValue(new short[0],-659,at,false);
                                    hline = new Hashtable();
                                    hline.put(AttrStyleApplier.INDEX_106,sub);
                                }
                                at = DoorsUtil.getValue(ps,-230);
                                sub = new short[0];
                                if( DoorsUtil.isValid(at) ){
                                    sub = DoorsUtil.setValue(sub,-230,at,false);
                                    at = DoorsUtil.getValue(ps,193);
                                    if( DoorsUtil.isValid(at) && (at>=0) ){
                                        if( hline==null )
                                            hline = new Hashtable();
                                        hline.put(AttrStyleApplier.KEY_104,t.getObject(536870986,at));
                                    }
                                }
                                at = DoorsUtil.getValue(ps,-229);
                                if( DoorsUtil.isValid(at) ){
                                    sub = DoorsUtil.setValue(sub,-229,at,false);
                                }
                                if( sub.length>=3 ){
                                    if( hline==null )
                                        hline = new Hashtable();
                                    hline.put(AttrStyleApplier.KEY_LINE_OTHER_ATTR,sub);
                                }
                                // The codes left after removing the four taken above go under
                                // KEY_NINE. They are stored only as the second element next to
                                // hline.
                                sub = DoorsUtil.removeAttr((short[])ps.clone(),-659);
                                sub = DoorsUtil.removeAttr(sub,-230);
                                sub = DoorsUtil.removeAttr(sub,-229);
                                sub = DoorsUtil.removeAttr(sub,193);
                                if( sub!=null && sub.length>=3 ){
                                    htemp = new Hashtable();
                                    htemp.put(AttrStyleApplier.KEY_NINE,sub);
                                }
                                // An entry is kept only when hline has content, so leftovers in
                                // htemp alone are dropped.
                                if( hline!=null && hline.size()>0 ){
                                    if( hlevel==null )
                                        hlevel = new Hashtable();
                                    hlevel.put(new Integer(1),new Object[]{hline,htemp});
                                    if( hua==null )
                                        hua = new Hashtable();
                                    hua.put(new Integer(j),hlevel);
                                }
                            }
                        }
                        if( hua!=null ){
                            ht = new Hashtable();
                            ht.put(new Integer(104),hua);
                        }
                    }
                }
                Hashtable hwua = null;
                Hashtable hts = null;
                ha = null;
                if( dnum>=0 ){
                    shs = t.getAttrs(268435479,dnum);
                    if( shs!=null ){
                        // isarrow becomes true when -660 or the low 16 bits of -230 are
                        // non-negative, or when -229 is valid at all.
                        boolean isarrow = false;
                            at = DoorsUtil.getValue(shs,-660);
                            if( DoorsUtil.isValid(at) ){
                                isarrow = at>=0;
                                sub = DoorsUtil.setValue(new short[0],-660,at,false);
                                ha = new Hashtable();
                                ha.put(AttrStyleApplier.INDEX_106,sub);
                            }
                            at = DoorsUtil.getValue(shs,-230);
                            sub = new short[0];
                            if( DoorsUtil.isValid(at) ){
                                // The short cast compares only the low 16 bits, so 0x0001FFFF
                                // counts as negative here.
                                isarrow |= (short)at>=0;
                                sub = DoorsUtil.setValue(sub,-230,at,false);
                                at = DoorsUtil.getValue(shs,193);
                                if( DoorsUtil.isValid(at) && (at>=0) ){
                                    if( ha==null )
                                        ha = new Hashtable();
                                    ha.put(AttrStyleApplier.KEY_104,t.getObject(536870986,at));
                                }
                            }
                            at = DoorsUtil.getValue(shs,-229);
                            if( DoorsUtil.isValid(at) ){
                                isarrow = true;
                                sub = DoorsUtil.setValue(sub,-229,at,false);
                            }
                            if( sub.length>=3 ){
                                if( ha==null )
                                    ha = new Hashtable();
                                ha.put(AttrStyleApplier.FILL_ATT,sub);
                            }
                            sub = DoorsUtil.removeAttr((short[])shs.clone(),-660);
                            sub = DoorsUtil.removeAttr(sub,-230);
                            sub = DoorsUtil.removeAttr(sub,-229);
                            sub = DoorsUtil.removeAttr(sub,193);
                            //取出过上面的属性时，其余几项改为固定值
                            if( isarrow ){
                                sub = DoorsUtil.setValue(sub,-231,-1,false);
                                sub = DoorsUtil.setValue(sub,-233,1,false);
                                sub = DoorsUtil.setValue(sub,-480,0,false);
                                sub = DoorsUtil.setValue(sub,-104,0,false);
                            }
                            // hts reaches the tree only through hwua, so it is dropped whenever ha
                            // is empty.
                            if( sub!=null ){
                                hts = new Hashtable();
                                hts.put(AttrStyleApplier.FILL_ATT,sub);
                            }
                            if( ha!=null && ha.size()>0 ){
                                hwua = new Hashtable();
                                hwua.put(new Integer(0),new Object[]{ha,hts});
                            }
                    }
                }
                // Either element of the pair may be null when only the other source produced data.
                if( ht!=null || hwua!=null ){
                    if( hasub==null )
                        hasub = new Hashtable();
                    hasub.put(new Integer(102),new Object[]{ht,hwua});
                }
                if( hasub!=null )
                    h.put(new Integer(i),hasub);
            }
            if( h.size()>0 ){
                if( hPro==null )
                    hPro = new Hashtable();
                hPro.put(new Integer(103),h );
            }
        }
        // Set even when nothing was found, so an empty result is not rebuilt on every call.
        hasParse = true;
    }
    public int getRecordLength() {
        // Fixed record size reported for this object.
        return 128;
    }
    @Override
    public int getDoorsObjectType() {
        // Both type queries return the same constant.
        return 7471104;
    }

    @Override
    public int getInternalType() {
        return 7471104;
    }

    @Override
    public void adjustAfterOpen(DoorData doc, int at, int state) {
        // Rebinding to the opened document's attribute table and clearing hasParse makes the next
        // getProperties resolve references against that table. restore is raised for callers to
        // check through isPendingRestore.
        super.adjustAfterOpen(doc, at, state);
        t = doc.getBinder().getAttrTable();
        hasParse = false;
        restore = true;
    }

    //目标文档的属性表不同时，把引用转换到目标属性表
    @Override
    public DoorsObject clone(DoorData s,int si,DoorData d,int di,int mode){
        ObjectProperties o = (ObjectProperties)super.clone(s,si,d,di,mode);
        AttrTable src = s.getBinder().getAttrTable();
        AttrTable dst = d.getBinder().getAttrTable();
        if( src==dst )
            return o;
        int st;
        if( refs1!=null ){
            // The new array has the source length, but only slots 0 and 1 are filled.
            o.refs1 = new int[refs1.length];
            st = refs1[0];
            o.refs1[0] = st==-1?-1:AttrTable.copyAttr(src,dst,268435479,st,mode);
            st = refs1[1];
            o.refs1[1] = st==-1?-1:AttrTable.copyAttr(src,dst,268435471,st,mode);
        }

        if( refs2!=null ){
            // Always 39 entries, 13 groups of three, matching the loop in loadProperties.
            o.refs2 = new int[39];
            for( int i=0; i<13; i++ ){
                int at = refs2[i*3];
                st = refs2[i*3+1];
                int mult = refs2[i*3+2];
                if( at==-1 ){
                    o.refs2[i*3] = -1;
                }else{
                    o.refs2[i*3] = AttrTable.copyAttr(src,dst,268435469,at,mode);
                }
                if( st==-1 ){
                    o.refs2[i*3+1] = -1;
                }else{
                    // A list record is rebuilt rather than copied whole. Each triple's 268435484
                    // record is copied, a new list is formed from the same code and the new index,
                    // and that list is added to dst. A missing list, or one shorter than three
                    // shorts, maps to -1.
                    short[] ssrc = t.getAttrs(268435478,st);
                    if( ssrc!=null && ssrc.length>=3 ){
                        short [] edata = null;
                        int len = ssrc.length;
                        int ind = -1;
                        for( int j=0; j<len; j+=3 ){
                            ind = AttrTable.copyAttr(src,dst,268435484,(ssrc[j+1]<<16)|(char)ssrc[j+2],mode);
                            edata = DoorsUtil.setValue(edata,ssrc[j],ind,false);
                        }
                        o.refs2[i*3+1] = dst.addAttrs(edata,268435478);
                    }else
                        o.refs2[i*3+1] = -1;
                }
                if( mult==-1 ){
                    o.refs2[i*3+2] = -1;
                }else{
                    o.refs2[i*3+2] = AttrTable.copyAttr(src,dst,268435479,mult,mode);
                }
            }
        }
        return o;
    }

    /**
     * hasParse is left unchanged, so after release getProperties returns null until
     * setParsed(false) or adjustAfterOpen. The data source must also be set again before any
     * rebuild.
     */
    public void release() {
        t = null;
        if( hPro!=null )
            releaseTable( hPro );
        hPro = null;
    }
    //递归清空嵌套的表
    private void releaseTable( Hashtable temp ){
        // Each key is removed during the walk, with recursion into nested tables. In Object[]
        // values, nested tables are emptied but kept in place, while other slots are set to null.
        Enumeration en = temp.keys();
        Object s ,o ;
        if( en!=null ){
            while( en.hasMoreElements() ){
                s = en.nextElement();
                o = temp.remove(s);
                if( o instanceof Hashtable ){
                    releaseTable( (Hashtable)o );
                }else if( o instanceof Object[] ){
                    Object[] os = (Object[])o;
                    for( int i=os.length-1; i>=0; i-- ){
                        if( os[i]!=null && os[i] instanceof Hashtable ){
                            releaseTable( (Hashtable)os[i] );
                        }else
                            os[i] = null;
                    }
                }
            }
        }
        // Empties anything the walk left behind.
        temp.clear();
    }

}
