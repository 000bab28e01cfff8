/*
 * Runnable that launches an external viewer or player for a media path and keeps the Process in
 * the static MediaObject2.process. It reads the process output until it ends, then destroys the
 * process and marks the target for refresh. Programs are probed with which commands, so the first
 * one found installed wins.
 */
package app.media;

import emo.system.MessageBox;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class ProcessLauncher implements Runnable {

	private final String path;
	private final float start;
	private final boolean isLoop;
	private final MediaObject2 target;

	ProcessLauncher(String path, float start, boolean isLoop, MediaObject2 target) {
		this.path = path;
		this.start = start;
		this.isLoop = isLoop;
		this.target = target;
	}

	@Override
	public void run() {
		String[] arraycommand = null;
		String startTime = null;
		try {
			// 文档文件
			if (MediaInserter.getMediaType(path) == 3) {
				// Media type 3 opens in firefox only; if firefox is missing, a message is shown
				// and nothing runs.
				if (!MediaObject2.runCommandSucceeds("which firefox")) {
					MessageBox.show("w10406");
					return;
				}
				arraycommand = new String[] { "firefox", path };
			} else if (MediaObject2.runCommandSucceeds("which smplayer")) {
				startTime = String.valueOf(0);
				arraycommand = new String[] { "smplayer", startTime, path };
			} else if (MediaObject2.runCommandSucceeds("which vlc")) {
				arraycommand = new String[] { "vlc", path };
			} else if (MediaObject2.runCommandSucceeds("which gnome-mplayer")) {
				arraycommand = new String[] { "gnome-mplayer", path };
			} else if (start != -1) {
				// Milliseconds become seconds, e.g. 2500 gives "2.5".
				startTime = String.valueOf(start / 1000);
				arraycommand = new String[] { "mplayer", "-ao", "alsa", "-ss", startTime, path };
			} else if (isLoop) {
				String loop = String.valueOf(999);
				arraycommand = new String[] { "mplayer", "-ao", "alsa", "-loop", loop, path };
			} else {
				arraycommand = new String[] { "mplayer", "-ao", "alsa", path };
			}

			MediaObject2.process = Runtime.getRuntime().exec(arraycommand);
			InputStream is1 = MediaObject2.process.getErrorStream();
			InputStream is2 = MediaObject2.process.getInputStream();
			MediaObject2.drainStream(is1);
			MediaObject2.drainStream(is2);
			// Each read loop also stops once another thread sets MediaObject2.process to null.
			BufferedReader br = new BufferedReader(new InputStreamReader(is1));
			try {
				String line = null;
				while (MediaObject2.process != null && (line = br.readLine()) != null);
			} catch (Exception ex) {
			}
			br.close();
			br = new BufferedReader(new InputStreamReader(is2));
			try {
				String line = null;
				while (MediaObject2.process != null && (line = br.readLine()) != null);
			} catch (Exception ex) {
			}
			br.close();
			MediaObject2.destroyProcess();

			// Refresh is flagged only after the process is destroyed.
			if (target != null) {
                target.needsRefresh = true;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
