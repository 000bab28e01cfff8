package app.ui.strings.labels;

/** Labels for the text direction dialog. */
public interface TextDirectionStrings {
    /**
     * The leading space is part of the label and sets it apart from the preceding text.
     */
    String previewLabel = " 预览";
    String textDirection = "文字方向";
    /**
     * Meant to be appended to another string, so it starts with a space.
     */
    String directionSuffix = " 方向";
    String sampleText = "文字 abc";
}
