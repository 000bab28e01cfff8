/*
 * Deferred focus task that returns keyboard focus to the canvas editor of the marker's dialog.
 */
package app.comment2;

class ThumbnailFocusTask implements Runnable {
	final CommentMarker thumbnail;

	ThumbnailFocusTask(CommentMarker thumb) {
		this.thumbnail = thumb;
	}

	public synchronized void run() {
		thumbnail.gallery.canvasEditor.requestFocus();
	}
}
