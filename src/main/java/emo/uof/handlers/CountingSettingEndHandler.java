/*
 * Follows the same end-of-element pattern for settings. The finished element goes to the owner's
 * readSettingElement, then the owner's shared progressCount is incremented and passed to
 * updateProgress. onStart returns false without touching the element.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class CountingSettingEndHandler implements ElementHandler {

    final SsUofProcessor owner;

    CountingSettingEndHandler(SsUofProcessor owner) {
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
        owner.readSettingElement(opt);
        owner.progressCount++;
        owner.updateProgress(owner.progressCount);
        return true;
    }
    
}
