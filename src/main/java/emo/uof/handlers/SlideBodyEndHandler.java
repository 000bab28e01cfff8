/*
 * Passes each element to the target SlideParser's parseSlideBody once the element has ended,
 * returning true. The start event is left alone and returns false. Unlike the counting handlers,
 * this one reports no progress.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class SlideBodyEndHandler implements ElementHandler
{

    /** 所有者. */
    final SlideParser target;

    /**
     * 构造.
     * @param target SlideParser
     */
    SlideBodyEndHandler(SlideParser target)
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
        Element ele = path.getCurrent();
        target.parseSlideBody(ele);
        return true;
    }
}
