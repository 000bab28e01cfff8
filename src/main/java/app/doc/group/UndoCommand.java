/*
 * Records one reversible edit on a PageView as a small kind code (0 to 8), position fields and an
 * old/new value pair. redo applies the new side and undo applies the old side, each dispatching on
 * kind to item insertion or removal, extend updates, node attribute writes or layout info on the
 * target. Both first select and begin editing the target's solid object when the target is not the
 * view being text-edited, and they bracket their work with beginUpdate and endUpdate on the text
 * view. A pending kind 7 command collects later commands in a singly linked chain through addEdit,
 * and undo and redo walk that chain. die releases held items and the whole chain.
 */
package app.doc.group;

import app.doc.util.EquationUtil;
import sheet.edit.ActionList;
import sheet.edit.Command;
import app.view.layout.DrawObject;
import app.view2.PageView;
import app.view2.TextView;
import app.view2.ViewItem;
import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.util.ArrayList;

public class UndoCommand extends Command{
    /**
     * Page view the edit is replayed on; kinds 0, 1, 2, 3 and 5 cast it to EquationObject, so for
     * those kinds it must be one.
     */
    private PageView target;

    /**
     * First position of the edit; kind 4 combines it with offset to look up a node.
     */
    private int start;

    /**
     * Read only by kinds 2 and 8, where kind 2 uses it to form the span end start+length; the
     * factory methods in this class leave it at its default and put their length argument in
     * offset.
     */
    int length;

    /**
     * Filled from the factories' length argument and passed on as the extra position argument of
     * each target call.
     */
    private int offset;

    /**
     * Selects the branch taken in redo, undo and die; addEdit also checks it for 7.
     */
    private byte kind;

    /**
     * Value restored by undo; for kinds 0 and 1 it swaps with newValue on each replay.
     */
    private Object oldValue;

    private Object newValue;


    /**
     * True from construction until the first undo finishes, and only while it is true does a kind
     * 7 command accept further commands.
     */
    boolean pending;

    /**
     * Head of the chain built by addEdit; each linked command is replayed by its own redo or undo.
     */
    private UndoCommand next;

    /**
     * Uses the fixed presentation name "Undo".
     */
    public UndoCommand(byte type,PageView target) {
        this(type,"Undo",target);
    }

    public UndoCommand(byte type,String message,PageView target)
    {
        kind=type;
        setPresentationName(message);
        this.target=target;
        // Starts pending, so a kind 7 command can gather edits right away.
        pending=true;
    }

    /**
     * start and length are stored in start and offset; old and new values are kept as given.
     */
    public static final UndoCommand newRangeOp(
            byte type,int start,int length,Object oldValue,Object newValue,
                PageView target)
    {
        UndoCommand cmd=new UndoCommand(type,target);
        cmd.start=start;
        cmd.offset=length;
        cmd.oldValue=oldValue;
        cmd.newValue=newValue;
        cmd.target=target;

        return cmd;
    }

    /**
     * offset stays 0 here, which is the offset kind 4 then uses for its node lookup.
     */
    public static final UndoCommand newPairOp(byte type,int start,
            Object oldValue,Object newValue,PageView target)
    {
        UndoCommand cmd=new UndoCommand(type,target);
        cmd.start=start;
        cmd.oldValue=oldValue;
        cmd.newValue=newValue;
        cmd.target=target;

        return cmd;
    }

    /**
     * Sets exactly the same fields as newRangeOp.
     */
    public static final UndoCommand newIndexedRangeOp(
            byte type,int start,int length,Object oldValue,Object newValue,
                PageView target)
    {
        UndoCommand cmd=new UndoCommand(type,target);
        cmd.start=start;
        cmd.offset=length;
        cmd.oldValue=oldValue;
        cmd.newValue=newValue;
        cmd.target=target;

        return cmd;
    }

    /**
     * Only the int arrays are stored, so start and offset stay 0; kinds 5 and 8 read such int
     * arrays.
     */
    public static final UndoCommand newArrayOp(byte type,int[] oldValue,int[] newValue,PageView target){
        UndoCommand cmd=new UndoCommand(type,target);

        cmd.oldValue=oldValue;
        cmd.newValue=newValue;
        cmd.target=target;

        return cmd;
    }

    // Only kind 7 commands that are still pending absorb further commands into their chain
    @Override
    public boolean addEdit(ActionList a) {
        if (pending && kind==7 && a instanceof UndoCommand) {
            ((UndoCommand)a).next=next;
            next=(UndoCommand)a;
            return true;
        }
        return false;
    }

    @Override
    public boolean redo(){
        // When the base class refuses the redo, nothing is touched and false is passed back.
        if(!super.redo())
            return false;

        AppContext2 pp = target.getDocument().getMainControl().getAppContext();
        TextView txt = pp.getTextView();
        // Selection and beginEdit happen only when no text is being edited or when a different
        // view is the one being edited.
        if(target!=null && (!txt.isEditing() || txt.isEditing() && target!=txt.getEditingView())) {
            IShapeMediator ms = pp.getShapeMediator();
            ISolidObject sel = (ISolidObject) (target.getPageListener().getSolidObject());
            ms.select(sel, true);

            ms.getView().beginEdit(sel);
        }
        // The matching endUpdate is in the finally block, so it runs on every return path and on
        // exceptions.
        txt.beginUpdate(pp);

        try{
            switch(kind){
                case 0:
                    ((EquationObject)target).insertItems(start, offset,
                            (ViewItem[])newValue, null);
                    // The inserted items move into oldValue, where undo of kind 0 reads them back
                    // for removal; newValue is cleared.
                    this.oldValue = newValue;
                    this.newValue = null;
                    return true;
                case 1:
                {
                    // The removed range is as long as the sum of the item lengths: items of
                    // lengths 2 and 3 at start 10 give the range 10 to 15.
                    int end=0;
                    ViewItem[] objs=(ViewItem[])oldValue;
                    for(int i=0;i<objs.length;i++)
                        end+=objs[i].getLength();
                    ((EquationObject)target).removeItems(start, start + end,
                            offset, null);
                    // The removed items move into newValue, where undo of kind 1 reads them to
                    // insert them again.
                    newValue=oldValue;
                    oldValue=null;
                    return true;
                }
                case 2:
                    ((EquationObject)target).updateExtends(start, start+length, offset,
                            null,-1,(ArrayList)newValue,null,null,true);
                    return true;
                case 3:
                    ((EquationObject)target).setAutoExtend(start,(Integer)newValue,true);
                    return true;
                case 4:
                    // Kind 4 looks up the node at (start, offset) and rewrites its attributes
                    // according to the node's own type.
                    NodeBase comp=(NodeBase)target.getNode(start,offset);
                    int type=comp.getType();
                    AttrTable attr=EquationUtil.resolveAttrTable(
                            comp.getDocument().
                                    getMainControl().getAppContext(), comp.getDocument());
                    // For node types that have no branch, the flag stays Integer.MAX_VALUE and is
                    // still handed to applyAttributes.
                    int flag=Integer.MAX_VALUE;
                    switch(type){
                        case 5:
                        {
                            flag=attr.setByteArray(268435504,
                                    comp.getAttrHandle(),94,
                                    (byte[])newValue,536870970);
                            break;
                        }
                        case 6:
                            flag=attr.setFloat(268435504,
                                    comp.getAttrHandle(),-79,(Float)newValue);
                            break;
                        case 11:
                        {
                            int[] arra=(int[])newValue;
                            // The handle returned by the inner setInt is passed to the outer
                            // setInt, so the second value is written against the result of the
                            // first write.
                            flag=attr.setInt(268435504,attr.setInt(268435504,
                                    comp.getAttrHandle(),-91,
                                    arra[0]),-90,
                                    arra[1]);
                            break;
                        }
                        case 12:
                        {
                            int[] arra=(int[])newValue;
                            flag=attr.setInt(268435504,attr.setInt(268435504,
                                    comp.getAttrHandle(),-93,
                                    arra[0]),-94,
                                    arra[1]);
                            break;
                        }
                        case 14:
                        {
                            // For this node type the value is a nine-element Object[]: seven
                            // Integers stored as pairs, then two objects.
                            Object[] objs=(Object[])newValue;
                            ShortPairBuffer buf=attr.getPairBuffer();
                            buf.putPair(-88, (Integer)
                                    objs[0]);
                            buf.putPair(-87,(Integer)objs[1]);
                            buf.putPair(-86,(Integer)objs[2]);
                            buf.putPair(-85,(Integer)objs[3]);
                            buf.putPair(-83,(Integer)objs[4]);
                            buf.putPair(-84,(Integer)objs[5]);
                            buf.putPair
                                    (
                                            -82,
                                            (Integer)objs[6]
                                    );
                            buf.putObject(91, objs[7],
                                    536870970);
                            buf.putObject(92, objs[8],
                                    536870970);
                            // flushTo writes the queued pairs and objects against the node's
                            // handle in one call and returns the flag used below.
                            flag=buf.flushTo(268435504,
                                    comp.getAttrHandle());
                            break;
                        }
                        case 17:
                        {
                            // For this node type the value is an int[] of three entries.
                            int[] objs=(int[])newValue;
                            ShortPairBuffer buf=attr.getPairBuffer();
                            buf.putPair(-61,objs[0]);
                            buf.putPair
                                    (
                                            -60,
                                            objs[1]
                                    );
                            buf.putPair(-59,objs[2]);
                            flag=buf.flushTo(268435504,
                                    comp.getAttrHandle());
                            break;
                        }
                        case 18:
                        {
                            byte[] bys=(byte[])newValue;
                            flag=attr.setByteArray(268435504,
                                    comp.getAttrHandle(),
                                    96,bys,536870970);
                            break;
                        }
                        case 19:
                        {
                            // For this node type the value is an Object[] holding a byte[] and
                            // then two Integers.
                            Object[] objs=(Object[])newValue;
                            ShortPairBuffer buf=attr.getPairBuffer();
                            buf.putObject(97,(byte[])objs[0],
                                    536870970);
                            buf.putPair
                                    (
                                            -63,
                                            (Integer)objs[1]
                                    );
                            buf.putPair
                                    (
                                            -62,
                                            (Integer)objs[2]
                                    );
                            flag=buf.flushTo(268435504,
                                    comp.getAttrHandle());
                            break;
                        }
                        default:
                            break;
                    }
                    // The flag from the branch above and a ChangeInfo of kind 12 are applied to
                    // the node.
                    comp.applyAttributes(flag, new ChangeInfo((byte)12));
                    return true;
                case 5:
                    int[] infos=(int[])newValue;
                    ((EquationObject)target).setRecInfo(infos[1], infos[0],
                            infos[2], infos[3], infos[4]);
                    return true;
                case 6:
                    target.setExtendInfo(start,offset,(Integer)oldValue);
                    break;
                // Kind 7 itself applies nothing and only leaves the switch to replay its chain.
                case 7:
                    break;
                case 8:

                    int[] infoArr=(int[])newValue;
                    target.adjustStart(start, length, offset, infoArr);

                    return true;
                default:
                    // Any other kind returns here, so only kinds 6 and 7 reach the chain walk
                    // below.
                    return true;
            }
            // redo the chained commands, reversing the chain as it is walked
            UndoCommand temp=null,u=this.next,after;
            // With the chain this, b, a, redo runs b and then a, and each link is turned around as
            // it is passed, so the chain ends as this, a, b.
            while(u!=null){
                u.redo();
                after=u.next;
                u.next=temp;
                temp=u;
                u=after;
            }
            this.next=temp;
            return true;
        }
        finally {
            // Matches the beginUpdate above even when a branch returns early or throws.
            pp.getTextView().endUpdate(pp);
        }
    }

    @Override
    public boolean undo(){
        // When the base class refuses the undo, nothing is touched and false is passed back.
        if(!super.undo())
            return false;

        AppContext2 pp = target.getDocument().getMainControl().getAppContext();
        TextView textView = pp.getTextView();

        // The same test as in redo: the target is selected only when it is not the view being
        // text-edited.
        if(target != null && (!textView.isEditing() || (textView.isEditing() && target != textView.getEditingView()))){
            IShapeMediator mediator = pp.getShapeMediator();

            ISolidObject sel = (ISolidObject) (target.getPageListener().getSolidObject());

            // For application type 2, the parent shape is made its container's current entry
            // before selection, but only when it is found in the container (index >= 0) and is not
            // already current.
            if(sel.getApplicationType() == 2){
                if(sel.getParent() != null && sel.getParent().getContainer() != null){
                    DrawObject shape = sel.getParent();
                    int index = shape.getContainer().indexOf(shape);
                    if(index != shape.getContainer().getCurrentIndex() && index >= 0){
                        shape.getContainer().setCurrentIndex(index);
                    }
                }
            }

            mediator.select(sel, true);
            mediator.getView().beginEdit(sel);
        }

        textView.beginUpdate(pp);


        try{
            switch(kind){
                case 0:{
                    // The range length comes from the item lengths, as in redo of kind 1; the
                    // items then move to newValue for the next redo.
                    int end=0;
                    ViewItem[] objs=(ViewItem[])oldValue;
                    for(int i=0;i<objs.length;i++)
                        end+=objs[i].getLength();
                    ((EquationObject)target).removeItems(start, start + end,
                            offset, null);
                    newValue=oldValue;
                    oldValue=null;
                    break;
                }
                case 1:
                    ((EquationObject)target).insertItems(start, offset,
                            (ViewItem[])newValue, null);
                    // The inserted items move into oldValue, where redo of kind 1 will read them
                    // for removal.
                    this.oldValue = newValue;
                    this.newValue = null;
                    break;
                case 2:
                    ((EquationObject)target).updateExtends(start,start+length,offset,null,-1,(ArrayList)oldValue,null,null,true);
                    break;
                case 3:
                    ((EquationObject)target).setAutoExtend(start,(Integer)oldValue,true);
                    break;
                case 4:

                    // Same node lookup as in redo, but each branch writes oldValue and expects the
                    // same value shape for its node type.
                    NodeBase comp=(NodeBase)target.getNode(start,offset);
                    int type=comp.getType();
                    AttrTable attr=EquationUtil.resolveAttrTable(
                            comp.getDocument().
                                getMainControl().getAppContext(),
                            comp.getDocument());
                    int flag=Integer.MAX_VALUE;
                    switch(type){
                        case 5:
                        {
                            flag=attr.setByteArray(268435504,
                                    comp.getAttrHandle(),94,
                                    (byte[])oldValue,536870970);
                            break;
                        }
                        case 6:
                            flag=attr.setFloat(268435504,
                                    comp.getAttrHandle(),-79,(Float)oldValue);
                            break;
                        case 11:
                        {
                            int[] arra=(int[])oldValue;
                            // Both writes use the node's current handle, and only the second
                            // result becomes the flag.
                            attr.setInt(268435504,
                                    comp.getAttrHandle(),-91,arra[0]);
                            flag=attr.setInt(268435504,
                                    comp.getAttrHandle(),-90,arra[1]);
                            break;
                        }
                        case 12:
                        {
                            int[] arra=(int[])oldValue;
                            attr.setInt(268435504,
                                    comp.getAttrHandle(),-93,arra[0]);
                            flag=attr.setInt(268435504,
                                    comp.getAttrHandle(),-94,arra[1]);
                            break;
                        }
                        case 14:
                        {
                            Object[] objs=(Object[])oldValue;
                            ShortPairBuffer buf=attr.getPairBuffer();
                            buf.putPair(-88,(Integer)objs[0]);
                            buf.putPair(-87,(Integer)objs[1]);
                            buf.putPair(-86,(Integer)objs[2]);
                            buf.putPair(-85,(Integer)objs[3]);
                            buf.putPair(-83,(Integer)objs[4]);
                            buf.putPair(-84,(Integer)objs[5]);
                            buf.putPair
                                    (
                                            -82,
                                            (Integer)objs[6]
                                    );
                            buf.putObject(91,
                                    objs[7],
                                    536870970);

                            buf.putObject(92,
                                    objs[8],
                                    536870970);
                            flag=buf.flushTo(268435504,
                                    comp.getAttrHandle());
                            break;
                        }
                        case 17:
                        {
                            int[] objs=(int[])oldValue;
                            ShortPairBuffer buf=attr.getPairBuffer();
                            buf.putPair(-61,objs[0]);
                            buf.putPair
                                    (
                                            -60,
                                            objs[1]
                                    );
                            buf.putPair(-59,objs[2]);
                            flag=buf.flushTo(268435504,
                                    comp.getAttrHandle());
                            break;
                        }
                        case 18:
                        {
                            byte[] bys=(byte[])oldValue;
                            flag=attr.setByteArray(268435504,
                                    comp.getAttrHandle(),
                                    96,bys,536870970);
                            break;
                        }
                        case 19:
                        {
                            Object[] objs=(Object[])oldValue;
                            ShortPairBuffer buf=attr.getPairBuffer();
                            buf.putObject(97,(byte[])objs[0],
                                    536870970);
                            buf.putPair
                                    (
                                            -63,
                                            (Integer)objs[1]
                                    );
                            buf.putPair
                                    (
                                            -62,
                                            (Integer)objs[2]
                                    );
                            flag=buf.flushTo(268435504,
                                    comp.getAttrHandle());
                            break;
                        }
                        default:
                            break;
                    }
                    comp.applyAttributes(flag, new ChangeInfo((byte)12));
                    break;
                case 5:
                    // Same five-entry layout as in redo, read from oldValue.
                    int[] infos=(int[])oldValue;
                    ((EquationObject)target).setRecInfo(infos[1], infos[0],
                            infos[2], infos[3], infos[4]);
                    break;
                case 6:
                    target.setExtendInfo(start,offset,(Integer)newValue);
                case 7:
                {
                    // undo the chained commands, reversing the chain as it is walked
                    UndoCommand temp=null,u=this.next,after;
                    // With the chain this, a, b, undo runs a and then b and turns the links
                    // around, so the chain is back to this, b, a for the next redo.
                    while(u!=null){
                        u.undo();
                        after=u.next;
                        u.next=temp;
                        temp=u;
                        u=after;
                    }
                    this.next=temp;
                    break;
                }
                case 8:

                    // Passes the recorded int[] in oldValue to adjustStart with the same positions
                    // redo uses.
                    int[] infoArr=(int[])oldValue;
                    target.adjustStart(start, length, offset, infoArr);
                    break;
                default:
                    break;
            }
            // Set only after the switch finishes without throwing, so later addEdit calls stop
            // extending a kind 7 chain.
            pending=false;
			
        }
        finally {
            pp.getTextView().endUpdate(pp);
        }
        // Reached after every kind once the update is ended.
        return true;
    }

    public byte getKind() {
        return kind;
    }

    @Override
    public void die(){
        // For item kinds, the ViewItems held in newValue at this point are disposed before both
        // values are dropped.
        if(kind==0 || kind==1){
            if(newValue!=null){
                ViewItem[] items=((ViewItem[])newValue);
                for(int i=0;i<items.length;i++)
                    items[i].dispose();
                items=null;
            }
            newValue=oldValue=null;
        }
        else newValue=oldValue=null;
        // Releases the rest of the chain through each command's own die before unlinking it.
        if(next!=null)
            next.die();
        next=null;
        target=null;
    }

    @Override
    public int getEditType() {
        // Always 1 for every kind of this command.
        return 1;
    }
}
