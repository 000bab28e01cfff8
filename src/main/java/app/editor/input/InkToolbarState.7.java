package app.editor.input;

import app.doc.util.EditorHelper;
import app.doc.util.ShapeStateHandler;
import emo.system.ActionManager;

public class InkToolbarState extends ShapeStateHandler {
	   @Override
	   public void applyMode(int mode) {
	        // this flag turns an item on; its complement turns it off
	        int statusFlag = 1048576;
	        ActionManager actionManager = mainControl.getActionManager();
	        switch(mode){
	        case -1:
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setStatusChars("",~statusFlag);
	        	
	        	actionManager.setStatusChars("",~statusFlag);
	        	break;
	        case 0:
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	
	        	actionManager.setCheckStatus(190, ~statusFlag);
	        	actionManager.setCheckStatus(9, ~statusFlag);
	        	actionManager.setCheckStatus(844, ~statusFlag);
	        	actionManager.setCheckStatus(55, ~statusFlag);
	        	actionManager.setCheckStatus(56, ~statusFlag);
	        	actionManager.setCheckStatus(81, ~statusFlag);
	        	actionManager.setCheckStatus(81, ~statusFlag);
	        	actionManager.setCheckStatus(416, ~statusFlag);
	        	actionManager.setCheckStatus(385, ~statusFlag);
	        	actionManager.setCheckStatus(379, ~statusFlag);
	        	actionManager.setCheckStatus(380, ~statusFlag);
	        	actionManager.setCheckStatus(381, ~statusFlag);
	        	actionManager.setCheckStatus(382, ~statusFlag);
	        	actionManager.setCheckStatus(383, ~statusFlag);
	        	actionManager.setCheckStatus(384, ~statusFlag);
	        	actionManager.setCheckStatus(367, ~statusFlag);
	        	actionManager.setCheckStatus(151, ~statusFlag);
	        	actionManager.setCheckStatus(783, ~statusFlag);
	        	actionManager.setCheckStatus(798, ~statusFlag);
	        	actionManager.setCheckStatus(799, ~statusFlag);
	        	actionManager.setCheckStatus(386, ~statusFlag);
	        	actionManager.setCheckStatus(387, ~statusFlag);
	        	actionManager.setCheckStatus(291, ~statusFlag);
	        	actionManager.setCheckStatus(355, ~statusFlag);
	        	actionManager.setCheckStatus(523, ~statusFlag);
	        	actionManager.setCheckStatus(524, ~statusFlag);
	        	actionManager.setCheckStatus(525, ~statusFlag);
	        	break;
	        case 1:
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setCheckStatus(492,statusFlag);
	        	actionManager.setCheckStatus(134,statusFlag);
	        	actionManager.setCheckStatus(552,statusFlag);

	        	actionManager.setCheckStatus(578,~statusFlag);
	        	break;
	        case -2:
	        	actionManager.setStatusChars("",statusFlag);
	        	break;
	        case 2:
	        	actionManager.setStatusChars("",statusFlag);
	        	mainControl.toolBar.setEnabled(23,false);
	        	break;
	        case -3:
	        	actionManager.setStatusChars("",~statusFlag);
	        	EditorHelper.setAutoSpacing(mainControl,false);
	        	break;
	        case 3:
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setStatusChars("",statusFlag);
	        	actionManager.setCheckStatus(15,statusFlag);
	        	actionManager.setCheckStatus(764,statusFlag);
	        	actionManager.setCheckStatus(78,statusFlag);
	        	actionManager.setCheckStatus(76,~statusFlag);
	        	
	        	actionManager.setCheckStatus(571,statusFlag);
	        	actionManager.setCheckStatus(85,statusFlag);
	        	actionManager.setCheckStatus(177,statusFlag);
	        	actionManager.setCheckStatus(221,statusFlag);
	        	
	        	actionManager.setCheckStatus(168,statusFlag);
	        	actionManager.setCheckStatus(42,statusFlag);
	        	actionManager.setCheckStatus(186,statusFlag);
	        	actionManager.setCheckStatus(66,statusFlag);
	        	break;
	        case -4:			
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setStatusChars("",~statusFlag);
	        	actionManager.setStatusChars("",~statusFlag);
	        }
	        
	    }

	 
}
