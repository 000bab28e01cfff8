/*
 * Wraps a GridKey so tool code can query and change it through ITarget: its position in the
 * document model, its name, lock flag, layout and master. Adding a master and applying a layout go
 * through the DocumentModel, which then has a SlideEvent posted to its action sink.
 */
package app.layout5;

import app.imagecache.DocumentModel;
import app.slide.layout.GridKey;
import app.tools.api.ISlide;
import app.tools.api.ITarget;
import app.view.layout.event.SlideEvent;

public class TargetAdapter implements ITarget {

    private GridKey target;

    public TargetAdapter(GridKey obj) {
        target = obj;
    }

    @Override
    public void createMaster() {
        // A master is added only when none exists, at the target's current index. Event code 110
        // is then posted and the editor panel refreshed.
        if (target.getMaster() == null) {
            DocumentModel model = target.getModel();
            model.addMaster(model.indexOf(target));
            model.setActionSink(new SlideEvent(model, 110));
            target.getModel().getEditor().getPanel().refresh();
        }
    }

    @Override
    public boolean hasMaster() {
        return target.getMaster() != null;
    }

    @Override
    public void setLayout(int j) {
        DocumentModel model = target.getModel();
        // Applies layout j to a one-element index array holding just this target, then posts event
        // code 111.
        model.applyLayout(new int[]{model.indexOf(target)}, j);
        model.setActionSink(new SlideEvent(model, 111));
    }

    @Override
    public int getIndex() {
        return target.getModel().indexOf(target);
    }

    @Override
    public String getName() {
        return target.getName();
    }

    @Override
    public ISlide getSlide() {
        // Builds a new SlideAdapter on every call.
        return new SlideAdapter(target);
    }

    @Override
    public ISlide getMasterSlide() {
        if (target.getMaster() != null) {
            return new SlideAdapter(target.getMaster());
        }
        return null;
    }

    @Override
    public boolean isLocked() {
        return target.isLocked();
    }

    @Override
    public boolean setMasterName(String newName) {
        // Returns false without changing anything when the target has no master.
        if (target.getMaster() != null) {
            target.getMaster().setText32744(newName);
            return true;
        }
        return false;
    }

    @Override
    public void setLocked(boolean lock) {
        target.setLocked(lock);
    }

    @Override
    public boolean setName(String newName) {
       target.setText32744(newName);
       return true;
    }

}
