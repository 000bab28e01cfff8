/*
 * Inline text editor placed as a child of an ETree to edit a node. Enter or Tab commit through
 * stopEditing(0) and Escape cancels with stopEditing(1); each text change widens the editor
 * through setEditorBounds. Losing focus commits, removes the editor, or keeps editing when focus
 * moves to certain menu buttons.
 */
package emo.ebeans;

import app.doc.util.ButtonMenuAction;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

/**   树节点编辑器
 */
public class ETreeEditor extends ETextComponent{
   
   protected ETreeEditor(){
   	super(15, 0, 2177, -31);
   	setBorder(new EBorder(4));
    setFocusTraversalKeysEnabled(false);
    fo();
   }
 
   /** 
    * 当节点编辑器发生焦点时间时，处理按键事件。根据不同的按键类型，结束编辑过程。 
    * @param e - 键盘事件
    */
   public void processKeyEvent(KeyEvent e){
       // Stays -1 for every key that should reach the text component normally.
       int type = -1;
       if(e.getID() == KeyEvent.KEY_PRESSED){
           switch(e.getKeyCode()){
           	case KeyEvent.VK_ENTER:
           	case KeyEvent.VK_TAB:
           		type = 0;
           		break;
           	case KeyEvent.VK_ESCAPE:
           		type = 1;
           		break;
           }
       } else if(UIConstants.OS==1 && !e.isConsumed() && e.getID()==KeyEvent.KEY_TYPED 
    		   && e.getKeyChar() == 27){
    	   // On OS value 1, an unconsumed typed Escape character also cancels.
    	   type = 1;
       }
       if(type >= 0){
            ETree c = (ETree)this.getParent();
            if(c != null){
                c.stopEditing(type);
            }
            // Consumed so the Enter, Tab or Escape key is not handled again by the text component.
            e.consume();
            return;
       }
       super.processKeyEvent(e);
   }
   /**
    * 当树节点编辑器的内容发生更改时，按文本宽度更新编辑器的宽度。 
    * @see emo.ebeans.ETextComponent#fireUpdate(int)
    */
   protected void fireUpdate(int type){
		ETree t = (ETree)this.getParent();
		if(t!=null){
			// Width is the text width plus 15, e.g. 60 px of text gives 75.
			int width = EBeanUtilities.getTextWidth(this.getText(), UIConstants.FONT, 0,0)+15;
			t.setEditorBounds(width);
		}
   }
   
   public void processFocusEvent(FocusEvent evt){
	   super.processFocusEvent(evt);
	   if(evt.getID() == FocusEvent.FOCUS_LOST){
		   ETree c = (ETree)getParent();
		   if(c != null){
			   Component com = evt.getOppositeComponent();
			   boolean flag = false;
			   // Focus moving to an EButtonMenu whose first item's action is a ButtonMenuAction
			   // leaves editing open.
			   if(null!=com&&com instanceof EButtonMenu){
				   flag = ((EButtonMenu)com).getItem(0)==null ? false : ((EButtonMenu)com).getItem(0).getAction() instanceof ButtonMenuAction;
			   }
			   if(flag == true){
				   return;
			   }
			   // With tree mode bit 0x200 the edit is committed; otherwise the editor removes
			   // itself only when the tree has no editor set.
			   if((c.mode & 0x200)!= 0){
				   c.stopEditing(0); 
			   } else if (c.editor == null) {
				   stopEditing();
			   }
		   }
	   }
	   
   }
   
   void stopEditing(){
	   ETree c = (ETree)getParent();
	   if(c != null){
		   // Removing the editor from the tree comes before clearReference.
		   c.remove(this);
		   clearReference();
	   }
   }
}
