/*
 * Binds one document body to the document handle it belongs to, so the body can be run as a
 * command. execute acts only when the handle is a PatternFillPanel and the body an ActionContext,
 * passing the body to the panel's runAction; any other pairing does nothing.
 */
package app.control;

import app.api.macro.WindowFormat;
import tools.word.model.DocumentBody;
import emo.file.print.DocumentHandle;
import app.editor.input.PatternFillPanel;
import app.shared.action.ActionContext;

public class CommandBinding implements WindowFormat {
    private DocumentHandle target;
    private DocumentBody command;
    
    public CommandBinding(DocumentHandle component, DocumentBody cmd){
    	this.target = component;
    	this.command = cmd;    
    }

    /**
     * 返回 绑定多命令对象中所关联命令对象。
     */	
    @Override
    public DocumentBody getCommand(){
        return command;
    }

    /**
     * 执行绑定多命令对象中所关联命令对象；
     */	
    @Override
    public void execute(){
        if(this.target!=null && this.target instanceof PatternFillPanel && command instanceof ActionContext){
            ActionContext lc = (ActionContext)command;
            PatternFillPanel container = (PatternFillPanel)target;
            container.runAction(lc);
        }
    }
}
