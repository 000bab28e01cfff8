package app.core.model.event;

import emo.interfaces.graphics.ISolidObject;

/**
 * Updates the links of a document after edits: ranges collected and added, updates scheduled, the
 * links of comments moved, and the enabled, active and skipped states; disposed at the end.
 */
public interface LinkUpdateHandler {

    void scheduleUpdate();

    void setEnabled(boolean isEnable);

    boolean collectRanges(long s, long e2, int rangeType);

    void addRange(long[] params);

    boolean updateCommentLink(ISolidObject oldComment, int lCol, int lRow, ISolidObject newComment, long oldRewardCode, long newRewardCode, int markType, boolean isDrawComment);

    void dispose();

    boolean isActive();

    void setActive(boolean flag);

    boolean isSkipped();

    void setSkipped(boolean flag);
}
