/*
 * On an element's end, hands it to the owner's readOptionElement before incrementing the owner's
 * progressCount and reporting it with updateProgress, so the reported count includes this element.
 * The start event is ignored and returns false.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class CountingOptionEndHandler implements ElementHandler {

    final SsUofProcessor owner;

    CountingOptionEndHandler(SsUofProcessor owner) {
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
        final Element opt = path.getCurrent();
        owner.readOptionElement(opt);
        owner.progressCount++;
        owner.updateProgress(owner.progressCount);
        return true;
    }
    
}
