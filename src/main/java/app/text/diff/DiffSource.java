package app.text.diff;

import emo.doors.Document2;

/**
 * 差异文档
 */
public interface DiffSource {
    /**
     * 差异文档源区
     */
    public Document2 getOriginal();

    /**
     * 差异文档修订区
     */
    public Document2 getRevised();

}
