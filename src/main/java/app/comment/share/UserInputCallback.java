package app.comment.share;

import java.util.List;

public interface UserInputCallback {
	public void onFormatMessage(String msg);
    public void onDone();
    public void onStyleNameSelected(String newStyleName);
    public void onStylesUpdated(List currentStyles);
    /**
     * FormatRestrictDialog calls this after OK with the checkbox state.
     */
    public void onRestrictChanged(boolean restrictOn);
}
