/*
 * Reads each matched element when it ends, through the owner's readFormatElement. It then
 * increments the owner's progressCount, the counter that the other counting handlers also advance,
 * and passes the new count to updateProgress.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class CountingFormatEndHandler implements ElementHandler {

    final SsUofProcessor owner;

    CountingFormatEndHandler(SsUofProcessor owner) {
        this.owner = owner;
    }
    
    /**
     * 启动.
     * @param path ElementPath
     */
    @Override
    public boolean onStart(ElementPath path) {
        return false;
    }

    /**
     * 结束.
     * @param path ElementPath
     */
    @Override
    public boolean onEnd(ElementPath path) {
        Element ele = path.getCurrent();
        owner.readFormatElement(ele);
        owner.progressCount++;
        owner.updateProgress(owner.progressCount);
        return true;
    }
    
}
