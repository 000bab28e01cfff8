/*
 * Extends DoorsObject with a picture's type, image, name and four crop edges, each edge with its
 * own getter and setter, plus three integer code constants.
 */
package app.storage;

import emo.doors.DoorsObject;

import java.awt.Image;

public interface PictureProperties extends DoorsObject {

    public int CODE_BASE = 0x9002;

    public int CODE_ALT = 0x9001;

    public int CODE_EXT = 0x9003;

    int getType();

    Image getImage();

    String getName();

    float getCropLeft();

    float getCropTop();

    float getCropRight();

    float getCropBottom();

    void setName(String name);

    void setCropLeft(float val);

    void setCropTop(float val);

    void setCropRight(float val);

    void setCropBottom(float val);

}
