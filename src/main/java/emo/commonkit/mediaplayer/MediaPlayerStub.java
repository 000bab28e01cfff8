/*
 * Declares an empty public class in the media player package.
 */
package emo.commonkit.mediaplayer;

public class MediaPlayerStub {
}
