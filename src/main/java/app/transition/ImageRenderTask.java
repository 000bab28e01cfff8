/*
 * Background job that prepares slide pictures for the render surface, started on a new thread by
 * RenderSurface.startRendering. It walks the top-level objects of the surface's slide and, for
 * groups, their direct children. Each object of type 0, 17 or 14 whose content is a PictureObject
 * receives the surface's scale, a draw rectangle at the origin sized to the object and paint mode
 * 0, and then getImage() is called. As a result, any image work runs on this thread rather than
 * during painting.
 */
package app.transition;

import app.format2.PictureObject;
import app.imagecache.DocumentModel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

class ImageRenderTask implements Runnable {
    final RenderSurface view;

    ImageRenderTask(RenderSurface view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Does nothing once the secondary timer has been nulled by releaseResources, or while it
        // is already running.
        if (this.view.secondaryLayer != null && !this.view.secondaryLayer.isRunning()) {
            ISolidObject[] objects = this.view.sourceData.getChildren();
            DocumentModel documentModel = this.view.document.getDocument();
            // The slide may have no children and the renderer may have no document; both must
            // exist before anything is touched.
            if (objects != null && documentModel != null) {
                int length = objects.length;
                for(int i = 0; i < length; ++i) {
                    int objectType = objects[i].getObjectType();
                    ISolidObject[] children;
                    int childCount;
                    int j;
                    PictureObject picture;
                    if ((objectType == 0 || objectType == 17 || objectType == 14)) {
                        SolidContentInterface content = objects[i].getDataByPointer();
                        if (content instanceof PictureObject) {
                            picture = (PictureObject)content;
                            // The scale comes from the values stored by startRendering; the
                            // rectangle is local to the object, so it starts at 0,0.
                            picture.setScale(this.view.scaleX, this.view.scaleY);
                            picture.setDrawRect(0.0F, 0.0F, objects[i].getWidth(),objects[i].getHeight());
                            picture.setPaintMode(0);
                            picture.getImage();
                        }
                    } else if (objects[i].isGroup()) {
                        children = objects[i].getObjects();
                        if (children != null) {
                            childCount = children.length;

                            for(j = 0; j < childCount; ++j) {
                                int type = children[j].getObjectType();
                                if ((type == 0 || type == 17 || type == 14)) {
                                    SolidContentInterface info = children[j].getDataByPointer();
                                    if (info instanceof PictureObject) {
                                        picture = (PictureObject)info;
                                        picture.setScale(this.view.scaleX, this.view.scaleY);
                                        picture.setDrawRect(0.0F, 0.0F, children[j].getWidth(), children[j].getHeight());
                                        picture.setPaintMode(0);
                                        picture.getImage();
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }
}
