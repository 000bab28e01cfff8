/*
 * Declares the package-private native entry points of the media library, which the static block
 * loads once when the class is first initialized. Sound and video calls address a device by an int
 * id or by a string alias. Recording calls use an alias only, the CD calls take no device key, and
 * the Flash calls take an object id.
 */
package emo.enative;

import java.awt.Component;

/**
 * Static native bridge to EMultiMedia.dll: sound, video, CD, recording and Flash playback through
 * the Windows media devices. The library is loaded on Windows only; elsewhere, and where it did
 * not load, every method fails with UnsatisfiedLinkError.
 */
public class EMultiMedia {

	static {
		ENativeMethods.loadLib("/EMultiMedia.dll", "EMultiMedia", false);
	}

	static native boolean isVideoPause(int videoId);

	/**
	 * The open calls take the alias that alias-keyed calls such as setWindowPos use later.
	 */
	static native int openSoundDev(String fileName, String alias);

	static native int playSound(int videoId, String fileName);

	/**
	 * The parent component goes to the native side along with the file.
	 */
	static native int openVideoDev(Component parentWin, String fileName, String alias);

	static native int setWindowPos(String alias, int x, int y, int width, int height);

	static native boolean resetWindowSize(int videoId, int width, int height);

	static native int playVideo(int videoId, String fileName, boolean repeat);

	static native boolean pause(int videoId);

	static native boolean resume(int videoId);

	static native boolean stop(int videoId);

	static native int getLength(int videoId);

	static native int getPosition(int videoId);

	static native boolean seekTo(int videoId, int position);

	static native boolean setSilentState(int videoId, boolean silent);

	static native boolean close(int videoId);

	/**
	 * The recording calls take the alias and return an int result set natively.
	 */
	static native int record(String alias);

	static native int stopRecord(String alias);

	static native int resumeRecord(String alias);

	static native int saveRecord(String alias, String fileName);

	static native int closeRecord(String alias);

	static native int getRecLen(String alias);

	static native int getTrackNum();

	/**
	 * Plays the CD from startTrack to endTrack.
	 */
	static native int playCD(int startTrack, int endTrack);

	static native int pauseCD();

	static native int resumeCD();

	static native int closeCD();

	static native int[] getMpegFrameSize(Object handlers);

	/**
	 * The Flash object gets its own position and size when it is opened.
	 */
	static native int openFlashDev(int objectId, int x, int y, int width, int height);

	static native boolean playFlash(int objectId, String fileName, boolean repeat);

	static native boolean closeFlash(int objectId);

	static native boolean pauseFlash(int objectId);

	static native boolean resumeFlash(int objectId);
}
