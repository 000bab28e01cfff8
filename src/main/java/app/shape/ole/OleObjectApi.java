/*
 * Contract for an embedded OLE object shape: geometry, content and preview file paths, raw data
 * and flags, a native shape handle, naming and cell-link properties, host and parent links, and
 * lifecycle calls such as refresh, syncShape, detach and dispose.
 */
package app.shape.ole;

import emo.doors.DoorData;
import emo.enative.EProperty;

public interface OleObjectApi {

    void setBounds(float x, float y, float width, float height);

    float getShapeX();

    float getShapeY();

    int getWidth();

    int getHeight();

    void refresh();

    /**
     * In OleObject2 this returns the existing handle, or 0 when none exists and creation is not
     * requested or not possible.
     */
    long ensureShape(boolean paramBoolean);

    void setShapeHandle(long paramLong);

    Object getData();

    void setData(Object paramObject);

    String getImagePath();

    void setImagePath(String paramString);

    String getFilePath();

    void setFilePath(String paramString);

    int getFlags();

    void setFlags(int paramInt);

    void syncShape();

    String getControlName();

    void setName(String paramString);

    OleHost getOleHost();

    void setHost(OleHost paramOleHost);

    void setProperty(EProperty paramEProperty);

    EProperty[] getProperties();

    DoorData getDocument();

    void detach();

    String getLinkedCell();

    void setLinkedCell(String paramString);

    void setIndex(int paramInt);

    int getIndex();

    void setSolidObject(Object paramObject);

    Object getSolidObject();

    void dispose();

    /**
     * In OleObject2 a non-null parent stops setBounds from moving the shape and receives the
     * needs-refresh mark from refresh.
     */
    OleObject2 getParent();

    void setParent(OleObject2 paramOleObject2);

    boolean isNeedsRefresh();

    void setNeedsRefresh(boolean paramBoolean);

    void activate();

    String getListFillRange();

    void setListFillRange(String paramString);

    void setVisible(boolean paramBoolean);

    boolean isVisible();
}
