package emo.interfaces.spreadsheet;

import java.util.EventListener;

/**
 * Listens to the editing of an {@link ObjectView}: told when the edit is stopped and its value
 * is about to be taken (beforeChange), and when the edit is cancelled (afterChange).
 */
public interface CustomBarActionListener extends EventListener {

	void beforeChange();

	void afterChange();
}
