/*
 * Background thread that drains a DelayLoader's queue one LoadTask at a time. Each task's object
 * becomes the loader's currentLoading, so duplicate requests are skipped, and then it is loaded. A
 * successful load whose host is an ISolidObject gets finishLoad and DropEvent objects registered
 * with the host's view through addShapeListener. The finally block clears working and
 * currentLoading, so the next request can start a new worker and shutdown can return.
 */
package app.slide.view;

import emo.interfaces.graphics.ISolidObject;
import game.commonkit.ObjectRenderUtil;
import emo.system.AppContext2;
import app.imagecache.DocumentModel;
import app.view.layout.DrawObject;
import app.view.layout.event.DropEvent;
public class LoadWorker extends Thread {
	
	final DelayLoader manager;
	public LoadWorker(DelayLoader manager) {
		this.manager = manager;
	}

    @Override
    public void run() {
        try {
            LoadTask task = null;
            while((task = (LoadTask)manager.queue.poll()) != null) {
                manager.currentLoading = task.loading;
                // Once shutdown clears enabled, remaining tasks are polled and discarded unloaded.
                if (manager.enabled && task.tryLoad()) {
                	Object temp = task.loading.getHost();
                	if (temp instanceof ISolidObject) {
                		ISolidObject sold = (ISolidObject)temp;
                		if (sold != null) {
                            task.loading.finishLoad();
                            
                            // 检查对象仍在其父对象中，或其根对象仍在父对象中
                            DrawObject root = sold.getParent();
                            // Events are posted only if the object is a child of its parent, or if
                            // its root from ObjectRenderUtil is a different object that is a child
                            // of that parent.
                            boolean isRootNode = (root != null && root.indexOfChild(sold) != -1);
                            if (!isRootNode) {
                            	ISolidObject objTmp = ObjectRenderUtil.findRootObject(sold);
                            	isRootNode = (objTmp != null && objTmp != sold && objTmp instanceof ISolidObject 
                            				&& root.indexOfChild((ISolidObject)objTmp) != -1);
                            }
                            
                            if (isRootNode) {
                            	DocumentModel view = root.getView();
                            	if(view != null){
                            		boolean childOfGroup = false;
                            		ISolidObject[] objs = view.getMediator().getSelectedObjects();
                            		if (objs != null) {
                            			for (int it=0; it<objs.length; it++) {
                            				// Objects are matched by getObjectID. When the object
                            				// is among the selected objects, the event carries the
                            				// whole selection, and objects of type 6 also trigger
                            				// an action and a second event; otherwise the event
                            				// carries only the object.
                            				if (objs[it] != null && objs[it].getObjectID() == sold.getObjectID()) {
                            					childOfGroup = true;
                            				}
                            			}
                            		}
                            		
                    				if (childOfGroup) {
                    					DropEvent refresh = new DropEvent(root, 357, objs);
                    					view.addShapeListener(refresh);
                    					
                    					AppContext2 result = view.getSystemContext();
                    					if(result != null && result.actionManager != null && sold.getObjectType() == 6) {
                    						result.actionManager.perform2(67, 16396);
                    						DropEvent pictureImgRefresh = new DropEvent(root, 208, sold);
                    						view.addShapeListener(pictureImgRefresh);
                    					}
                    				} else {
                    					DropEvent refresh = new DropEvent(root, 357, sold);
                    					view.addShapeListener(refresh);
                    				}
                            		
                            	}
                            }
                		}
                	}
                    
                }
                
                // Drops the reference so the finished object isn't held by the task.
                task.clearLoading();
                task = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
        	manager.working = false;
        	manager.currentLoading = null;
        }
    }
}
