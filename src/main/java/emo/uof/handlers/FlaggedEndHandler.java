/*
 * Parses an element through the target's parseTimingNode when it ends. compatMode is switched on
 * just before that call and back off right after it. onStart does nothing and returns false.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class FlaggedEndHandler implements ElementHandler
{

    // 所有者
    final SlideParser target;

    FlaggedEndHandler(SlideParser target)
    {
        this.target = target;
    }

    /**
     * 启动.
     * @param path ElementPath
     */
    @Override
    public boolean onStart(ElementPath path)
    {
        return false;
    }

    /**
     * 结束.
     * @param path ElementPath
     */
    @Override
    public boolean onEnd(ElementPath path)
    {
        target.compatMode = true;
        Element ele = path.getCurrent();
        target.parseTimingNode(ele);
        target.compatMode = false;
        return true;
    }
}
