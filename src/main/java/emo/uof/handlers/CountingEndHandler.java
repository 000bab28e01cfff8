/*
 * Reacts only to the end of an element. It passes the finished element to the owner's keep method,
 * then bumps the owner's progressCount and reports the new value through updateProgress. onStart
 * does nothing and returns false.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class CountingEndHandler implements ElementHandler {

    final SsUofProcessor owner;

    CountingEndHandler(SsUofProcessor owner) {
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
        owner.keep(ele);
        owner.progressCount++;
        owner.updateProgress(owner.progressCount);
        return true;
    }
    
}
