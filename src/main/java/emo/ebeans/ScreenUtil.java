package emo.ebeans;


public final class ScreenUtil {
}
