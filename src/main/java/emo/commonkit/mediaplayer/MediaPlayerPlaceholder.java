/*
 * Declares an empty public class with no fields or methods.
 */
package emo.commonkit.mediaplayer;

public class MediaPlayerPlaceholder {

}
