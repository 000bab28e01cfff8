/*
 * Handles macro menu commands by mapping action ids to a new class, save, save all and the
 * resource dialog. A new class takes the first free name of the form "ClassN", checked against the
 * class names of the active document's controller, and that name is applied to the active item
 * through renameActive. nextClassName is public and static, so other handlers can use the same
 * naming; ProjectMenuActions calls addNewClass.
 */
package app.macro.menu;

import emo.doors.Document2;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;

import app.desktop.AppContext2;
import app.macro.editor.dialog.ResourceDialog;

import emo.macro.model.DocumentController;
import emo.macro.model.BinderImpl;

import java.util.Vector;

public class MacroActions extends Methods {
    
    /**
     * 新建类。
     */
    public static void addNewClass(){
        /*
         * 每创建一个类，它的名称自动变为ClassX，其中X从1开始到第一个不存在的类名
         */

        String newClassName = nextClassName();

        // The cast assumes that the application's controller is a BinderImpl.
        BinderImpl controller = (BinderImpl) AppContext2.getController();
        controller.renameActive(newClassName);
    }
    
    
    /** 获得一个新类的名称 */
    public static String nextClassName(){
        // Counting starts at 1. If Class1 and Class2 already exist, the loop stops at 3 and the
        // method returns "Class3". If Class2 exists but Class1 does not, it returns "Class1".
        int id = 1;
        
        BinderImpl controller = (BinderImpl) AppContext2.getController();
        Document2 document = controller.getActiveDocument();
        DocumentController DC = (DocumentController)controller.getDocumentControllers().get(document);
        // If the active document has no registered controller, no names are checked and the result
        // is always "Class1".
        if(DC != null) {
            Vector classList = DC.getClassModel().getClassNames();
            while(classList.contains("Class" + id)) {
                id++;
            }
        }
        return ("Class" + id);
    }
    
    @Override
    public boolean perform(int aId, int hint, EMenuItem item, int selFrameID, int frameCount){
        boolean returnValue = true;
        // Each handled id returns true and any other id returns false.
        switch (aId){
        case 41: //添加新类命令
            addNewClass();
            break;
        case 39:
            AppContext2.getController().save();
            break;
        case 40:
            AppContext2.getController().saveAll();
            break;
        case 38:
            // Opens the resource dialog modally over the main frame of mainControl.
            new ResourceDialog(mainControl, AppContext2.getMainFrame(mainControl), true, 0);
            break;
        default:
            returnValue = false;
            break;
        }
        return returnValue;
    }
    
}
