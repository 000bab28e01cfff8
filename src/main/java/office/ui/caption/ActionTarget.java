package office.ui.caption;

import app.bridge.CrossRefControl;

/**
 * The captions of a text document: the caption labels (listed, added, removed), their numbering
 * options, the captions inserted automatically for types of object, and the caption field inserted
 * over a range.
 */
public interface ActionTarget {

    void getAutoCaptionStates(String[] types, boolean[] enabled, String[] labels);

    String[] getObjectTypeNames();

    void setAutoCaptions(String[] types, String[] labels);

    int[] getNumberingOptions(String label);

    void setNumberingOptions(String label, int[] options);

    String[] getLabels();

    void addLabel(String label);

    void removeLabel(String label);

    long insertCaptionField(long start, long end, String label, String text, boolean flag);

    int getAutoCaptionCount();

    CrossRefControl getBinder();

    void clearAutoCaptions();

    String getAutoCaptionLabel(String type);

    boolean isAutoCaption(String type);

    void removeAutoCaption(String type);
}
