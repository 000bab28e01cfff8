/*
 * When an element ends, hands it to the target SlideParser's parseTrigger and returns true.
 * onStart returns false without doing any work, and no flag or progress counter is changed here.
 */
package emo.uof.handlers;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class TriggerEndHandler implements ElementHandler
{

    /** 所有者. */
    final SlideParser target;

    /**
     * 构造.
     * @param target SlideParser
     */
    TriggerEndHandler(SlideParser target)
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
        target.parseTrigger(ele);
        return true;
    }
}
