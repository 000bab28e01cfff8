/*
 * Records sound into a file named by the user and lets the user play it back before keeping or
 * discarding it. The record, play and stop buttons all go through actionPerformed, which enables
 * and disables them so only the next valid step can be clicked. A 100 ms Swing timer refreshes the
 * seconds label while recording. Playback uses either a MediaObject2, whose property changes click
 * stop when it ends, or a background thread that plays through the native sound device. The flags
 * started, recording, is_ok and is_cancel decide whether OK, Cancel or closing keeps or deletes
 * the files.
 */
package app.about;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.MessageBox;
import emo.system.ImageLoader;

import app.draw.media.record.AudioRecorder;
import app.media.MediaObject2;

import ui.LayoutMetrics;
import ui.controls.ControlSizes;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.sound.sampled.AudioSystem;
import javax.swing.Timer;

public class AudioRecordDialog extends EDialog implements ActionListener, KeyListener, PropertyChangeListener, Runnable {
	
	private FontMetrics metrics = getFontMetrics(UIConstants.FONT);
	/**
	 * The width of the name label's text plus a gap, so the field starts just past the label. For
	 * example, text 50 px wide and a gap of 8 give 58.
	 */
	final int labelWidth = metrics.stringWidth("名称(N):") + LayoutMetrics.LABEL_GAP;
	/**
	 * Fits the label, the name field, and a right-hand column of OK and Cancel buttons with a gap
	 * on each side.
	 */
	final int dialogWidth = labelWidth + LayoutMetrics.FIELD_WIDTH + LayoutMetrics.BUTTON_GAP * 2 + LayoutMetrics.BUTTON_WIDTH;
	/**
	 * Fits two text rows, each with its gap, above the row of icon buttons.
	 */
	final int dialogHeight = (LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP) * 2 + ControlSizes.ICON_BUTTON_HEIGHT;

	/**
	 * Static, so the value that init returns carries over to the next dialog that is opened.
	 */
	private static int init_state = 0;
	private ETextField nameField = new ETextField("录制的声音",LayoutMetrics.FIELD_WIDTH);
	private ELabel durationLabel = new ELabel("声音长度为:");
	private final String unitSuffix = " 秒";
	private ELabel timeLabel = new ELabel("0" + unitSuffix + "      ");
	private EButton playButton;
	private EButton stopButton;
	private EButton recordButton;
	private AudioRecorder recorder;
	private MediaObject2 player;
	/**
	 * Fires actionPerformed every 100 ms, with the timer itself as the source, while it runs.
	 */
	private Timer timer = new Timer(100, this);

	/**
	 * Seconds recorded before the current append run. The timer adds it to the recorder's duration
	 * so the label shows the total.
	 */
	private long elapsedOffset = 0;
	/**
	 * Set once recording has begun. OK and Cancel delete files only when it is true.
	 */
	private boolean started = false;
	private Thread playThread;
	/**
	 * Handle returned by openSoundDev in run(). It is closed by stop, OK and cancel whenever
	 * playThread has been created.
	 */
	private int soundDevice;
	/**
	 * Becomes true at the first record press. Later presses then skip the name checks, and
	 * keyTyped blocks edits to the name.
	 */
	public boolean recording = false;

	private long lastSeconds;
	public boolean is_cancel = true;
	private boolean is_ok = false;
	private long recordedSeconds;
	private String recordedName = "";

	/**
	 * Controls are built before the recorder is fetched, and show() comes last, so every field is
	 * set before the dialog can deliver events.
	 */
	public AudioRecordDialog(Frame frame, boolean isModal){
		super(frame, isModal);
		setTitle("录音机");
		buildControls();
		recorder = AudioRecorder.getInstance(true);
		recorder.initialize();
		recorder.prepareFile();
		init_state = this.init(init_state, dialogWidth, dialogHeight);
		show();
	}

	/**
	 * The name row sits at y 0. The three icon buttons share y = 2 rows + 2 gaps, and each is
	 * shifted right by one icon width plus a gap. Play and stop start disabled, and OK stays
	 * disabled until recording starts.
	 */
	private void buildControls() {
		nameField.added(panel, 0, 0, new ELabel("名称(N):", 'N'),labelWidth, this);
		nameField.addKeyListener(this);
		playButton = new EButton(ImageLoader.getIcon(2521));
		panel.add(playButton);
		playButton.setBounds(0, (LayoutMetrics.ROW_HEIGHT * 2 + LayoutMetrics.GAP * 2), ControlSizes.ICON_BUTTON_WIDTH,ControlSizes.ICON_BUTTON_HEIGHT);
		playButton.addActionListener(this);
		playButton.setEnabled(false);
		stopButton = new EButton(ImageLoader.getIcon(2523));
		panel.add(stopButton);
		stopButton.setBounds(ControlSizes.ICON_BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP, (LayoutMetrics.ROW_HEIGHT * 2 + LayoutMetrics.GAP * 2), ControlSizes.ICON_BUTTON_WIDTH,ControlSizes.ICON_BUTTON_HEIGHT);
		stopButton.addActionListener(this);
		stopButton.setEnabled(false);
		recordButton = new EButton(ImageLoader.getIcon(2522));
		panel.add(recordButton);
		recordButton.setBounds((ControlSizes.ICON_BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP) * 2, (LayoutMetrics.ROW_HEIGHT * 2 + LayoutMetrics.GAP * 2), ControlSizes.ICON_BUTTON_WIDTH,ControlSizes.ICON_BUTTON_HEIGHT);
		recordButton.addActionListener(this);
		durationLabel.added(panel, 0, (LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP));
		timeLabel.added(panel, ControlSizes.VALUE_X, (LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP));
		ok = new EButton("确定", panel, dialogWidth- LayoutMetrics.BUTTON_WIDTH, 0, this);
		cancel = new EButton("取消", panel, dialogWidth- LayoutMetrics.BUTTON_WIDTH, (LayoutMetrics.GAP + LayoutMetrics.BUTTON_HEIGHT),this);
		ok.addActionListener(this);
		ok.setEnabled(false);
		cancel.addActionListener(this);
		playButton.setToolTipText("播放");
		stopButton.setToolTipText("停止");
		recordButton.setToolTipText("录音");
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		Object src = e.getSource();
		// Timer tick. In append mode the total is the recorder duration plus elapsedOffset.
		// Otherwise the raw duration is shown and kept in lastSeconds for the stop branch.
		if (src == timer) {
			if (recorder.isAppending()) {
				recordedSeconds = recorder.getDurationSeconds();
				recordedSeconds += elapsedOffset;
				timeLabel.setText(Long.toString(recordedSeconds).concat(unitSuffix));
			} else {
				lastSeconds = recorder.getDurationSeconds();
				timeLabel.setText(Long.toString(lastSeconds).concat(unitSuffix));
			}
		} else if (src == playButton) {
			// A new player is built from the recorded file. In append mode this dialog listens for
			// the end of playback; otherwise run() plays the file on a new thread. Any exception
			// returns with the buttons unchanged.
			try {
				player = new MediaObject2(recorder.getFilePath());
				if (recorder.isAppending()) {
					player.stopPlayback();
					player.addListener(this);
				} else {
					playThread = new Thread(this);
					playThread.start();
				}
			} catch (Exception ex) {
				return;
			}
			playButton.setEnabled(false);
			stopButton.setEnabled(true);
			recordButton.setEnabled(false);
			ok.requestFocus();
		} else if (src == stopButton) {
			// In append mode the running total becomes the new offset. Otherwise, if the duration
			// has moved more than one second past the last tick, one second is taken off the
			// label: last tick 4 and current 6 show 5.
			if (recorder.isRecording()) { // 录音
				if (recorder.isAppending()) {
					elapsedOffset = recordedSeconds;
					timeLabel.setText(Long.toString(elapsedOffset).concat(unitSuffix));
				} else {
					long current = recorder.getDurationSeconds();
					elapsedOffset = current;
					if (current - lastSeconds > 1) {
						timeLabel.setText(Long.toString(current - 1).concat(unitSuffix));
						
					}
				}
				recorder.stopRecording();
				timer.stop();
			} else if (player.isPlaying()) { // 播放
				player.reset();
				player.removeListener(this);
			}
			// A non-null playThread means the native device was opened at least once, so its
			// handle is closed.
			if (playThread != null) {
				ENativeMethods.close(soundDevice);
			}
			timeLabel.setText(Long.toString(recorder.getDurationSeconds()).concat(unitSuffix));
			// Cleared so the next play builds a fresh player. OK and cancel check for null before
			// touching it.
			player = null;
			stopButton.setEnabled(false);
			playButton.setEnabled(true);
			recordButton.setEnabled(true);
			ok.requestFocus();
		} else if (src == recordButton) {
			// Both device checks show the same message and close the dialog without recording.
			if (recorder.isDeviceUnavailable()) {
				MessageBox.showMessage(this, "w10627");
				close();
				return;
			}
			if (AudioSystem.getMixerInfo().length == 0) {
				MessageBox.showMessage(this, "w10627");
				close();
				return;
			}
			// Name checks run only before the first recording. In order they cover: an empty name,
			// then path characters, then an existing file, then a length over 256. Each failure
			// refocuses the field and returns before anything starts.
			if (!recording) {
				String name = nameField.getText();
				if (name == null || name.trim().length() == 0) {
					MessageBox.showMessage(this, "w10510");
					nameField.requestFocus();
					return;
				}
				// The name is handed to the recorder and the file prepared before the later
				// checks, because fileExists depends on that prepared file.
				recorder.setName(name);
				recorder.prepareFile();
				if (hasInvalidChars(name)) {
					MessageBox.show("e11015");
					nameField.requestFocus();
					return;
				}
				if (recorder.fileExists()) {
					MessageBox.showMessage(this, "w10246");
					nameField.requestFocus();
					return;
				}
				if (name.length() > 256) {
					MessageBox.showMessage(this, "c10621", name, "");
					nameField.requestFocus();
					return;
				}
			}
			recording = true;
			// Kept so keyTyped can restore the name if the user edits it during recording.
			recordedName = nameField.getText();
			timer.start();
			recorder.startRecording();
			started = true;
			playButton.setEnabled(false);
			recordButton.setEnabled(false);
			stopButton.setEnabled(true);
			ok.setEnabled(true);
			ok.requestFocus();
		} else if (src == ok) {
			// OK stops whichever of recording or playback is active. Only the temporary file is
			// deleted, so the file at getFilePath stays.
			if (recorder != null && recorder.isRecording()) {
				recorder.stopRecording();
				elapsedOffset += recorder.getDurationSeconds();
				timer.stop();
			} else if (player != null && player.isPlaying()) {
				player.reset();
				player.removeListener(this);
			}
			if (playThread != null) {
				ENativeMethods.close(soundDevice);
			}
			// The device is closed here only when UIConstants.OS is 0.
			if (recording && UIConstants.OS == 0) {
				recorder.closeDevice();
				timer.stop();
			}
			if (started) {
				recorder.deleteFile(recorder.getTempFilePath());
			}
			is_ok = true;
			is_cancel = false;
			close();
		} else if (src == cancel) {
			cancelRecording();
		}
	}

	/**该方法是重写父类的钩子方法，告诉框架需要执行该方法*/
	@Override
	protected void extraAction() {
		// Hook run by the dialog framework. It runs the cancel cleanup unless OK already accepted
		// the recording, for example when the window is closed another way.
		if (!is_ok && is_cancel) {
			cancelRecording();
		}
	}
	
	/**
	 * Mirrors the OK path, but when recording has started it deletes both the temporary file and
	 * the recorded file, then marks the dialog as cancelled.
	 */
	private void cancelRecording() {
		if (recorder.isRecording()) {
			recorder.stopRecording();
			elapsedOffset += recorder.getDurationSeconds();
			timer.stop();
		} else if (player != null && player.isPlaying()) {
			player.reset();
			player.removeListener(this);
		}
		if (playThread != null) {
			ENativeMethods.close(soundDevice);
		}
		if (recording && UIConstants.OS == 0) {
			timer.stop();
			recorder.closeDevice();
		}
		if (started) {
			recorder.deleteFile(recorder.getTempFilePath());
			recorder.deleteFile(recorder.getFilePath());
		}
		is_ok = false;
		is_cancel = true;
	}

	public String getFilePath() {
		// The file stays on disk only after OK; cancel and close delete it once recording has
		// started.
		return recorder.getFilePath();
	}

	/** Whether the dialog was closed with OK, which keeps the recording (getFilePath). */
	public boolean isAccepted() {
		return is_ok;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Ignores events from any other source, and events while the player is still playing. The
		// first event after playback ends clicks stop to reset the buttons.
		if (event.getSource() != player) {
			return;
		}
		if (player.isPlaying()) {
			return;
		}
		stopButton.doClick();
	}

	@Override
	public void run() {
		// Runs on playThread. It opens the native device for the recorded file, plays it, and
		// clicks stop once playSound returns.
		soundDevice = ENativeMethods.openSoundDev("Media", recorder.getFilePath());
		ENativeMethods.playSound(soundDevice, "Media");
		stopButton.doClick();
	}

	@Override
	public void keyTyped(KeyEvent e) {
		Object src = e.getSource();
		// Once recording has begun, any key typed in the name field shows a message, puts back the
		// name being recorded, and consumes the key.
		if (src == nameField && recording) {
			MessageBox.showMessage(this, "w11534");
			nameField.setText(recordedName);
			nameField.requestFocus();
			e.consume();
			return;
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	/**
	 * 判断字符串是否含有非法字符 \ / : * ? < > |
	 * 
	 * @param name
	 * @return 返回true：表示含有非法字符 返回false：表示不含非法字符
	 */
	private boolean hasInvalidChars(String name) {
		// Returns at the first listed character found. For example, "a:b" is true at ':' and an
		// empty name is false.
		String[] invalidFlag = { "\\", "/", ":", "*", "?", "<", ">", "|" };
		int len = invalidFlag.length;
		for (int i = 0; i < len; i++) {
			if (name.indexOf(invalidFlag[i]) >= 0) {
				return true;
			}
		}
		return false;
	}

}
