/*
 * Callback for showing an embedded object, given the solid object and the path of its embedded
 * data.
 */
package emo.file.ole;

import emo.interfaces.graphics.ISolidObject;

public interface OleDisplay {
    public void displayOLE(ISolidObject obj, String embPath);
}
