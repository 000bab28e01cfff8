/*
 * Does work on both events. When the element starts, it writes a fixed byte value into the owner's
 * settings. When it ends, it reads the element through readTableElement with the arguments 1 and
 * null, then advances and reports the owner's progressCount.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class CountingTableEndHandler implements ElementHandler {

    final SsUofProcessor owner;

    CountingTableEndHandler(SsUofProcessor owner) {
        this.owner = owner;
    }
    
    /**
     * 启动.
     * @param path ElementPath
     */
    @Override
    public boolean onStart(ElementPath path) {
        owner.settings.setProperty(201, 3, (byte)1);
        return false;
    }

    /**
     * 结束.
     * @param path ElementPath
     */
    @Override
    public boolean onEnd(ElementPath path) {
        Element ele = path.getCurrent();
        owner.readTableElement(ele, 1, null);
        owner.progressCount++;
        owner.updateProgress(owner.progressCount);
        return true;
    }
    
}
