/*
 * Stands for the words of a range, keeping the host model range it is built with; getMRange
 * returns that same host to callers.
 */
package vba.word;

import tools.word.model.Host;

import vba.office.OfficeBaseImpl;

/**
 * 单词集合：一个区域中的单词。
 */
public class Words extends OfficeBaseImpl {

    private final Host mRange;

    public Words(Application application, Object parent, Host range) {
        super(application, parent);
        this.mRange = range;
    }

    public Host getMRange() {
        return mRange;
    }
}
