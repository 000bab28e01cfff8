/*
 * Unlike the end handlers, this one does its work in onStart. The current element goes to the
 * owner's keep method, and the owner's progressCount is incremented and reported through
 * updateProgress. Both callbacks return false.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class CountingStartHandler implements ElementHandler {

    final SsUofProcessor owner;

    CountingStartHandler(SsUofProcessor owner) {
        this.owner = owner;
    }
    
    /**
     * 启动.
     * @param path ElementPath
     */
    @Override
    public boolean onStart(ElementPath path) {
        final Element tf = path.getCurrent();
        owner.keep(tf);
        owner.progressCount++;
        owner.updateProgress(owner.progressCount);
        return false;
    }

    /**
     * 结束.
     * @param path ElementPath
     */
    @Override
    public boolean onEnd(ElementPath path) {
        return false;
    }
    
}
