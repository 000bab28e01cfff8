/*
 * Presents a fixed set of slide selections as one unit, so slide-level commands reach every member
 * through a single object. Formatting, layout, design, transition, hidden and locked changes are
 * passed to each member in array order. Copy, cut, delete, duplicate and move instead act on the
 * document's slide list as one run, starting at the list index of the first member and spanning as
 * many slides as there are members. Index lookups compare the document's current slides with the
 * members through equals, so results follow the list as it stands when each call is made.
 */
package app.layout5;

import app.sheet.edit5.EditorHelper;
import app.imagecache.DocumentModel;
import app.model.attr.AttributeSink;
import app.layout5.Binder;
import app.script.slide.BinderImpl;
import app.script.slide.ChangeListener2;
import app.script.slide.ChartModel;
import app.script.slide.LineChain;

public class SelectionGroup implements LineChain{
    private DocumentModel document;
    /**
     * Members in the order given to the constructor. Element 0 and the last element serve as the
     * run's first and last slides, so most list operations need at least one member.
     */
    private ChangeListener2[] selections;

    public SelectionGroup(ChangeListener2[] lSelections, DocumentModel document){
        this.selections=lSelections;
        this.document=document;
    }

    @Override
    public void moveToSection(String names) {
        for(int i=0;i<this.selections.length;i++){
            this.selections[i].moveToSection(names);
        }
    }

    @Override
    public void copy() {
        // Copies a run of slides that begins at the first member's list index and has one slide
        // per member. Slides between members that are not selected fall inside that run when they
        // lie before its end.
        document.getSlideOperations().getSlideList().copySlides(indexOfFirst(), this.selections.length);
    }

    @Override
    public void cut() {
        document.getSlideOperations().getSlideList().cutSlides(indexOfFirst(), this.selections.length);
    }

    @Override
    public void delete() {
        // The slide index is found once, before anything is removed.
        int first=indexOfFirst();
        for(int i=first;i<first+this.selections.length;i++){
            // Every pass passes the same index, first, rather than the loop variable. The loop
            // only counts out selections.length calls.
            document.getSlideOperations().getSlideList().deleteSlide(first);
        }
    }

    @Override
    public LineChain duplicate() {
        // Copies the run, then pastes it straight after it. With first = 2 and three members, the
        // copy lands at index 5 and the new slides sit at 5, 6 and 7.
        int first=indexOfFirst();
        document.getSlideOperations().getSlideList().copySlides(first, this.selections.length);
        document.getSlideOperations().getSlideList().pasteSlides(first+this.selections.length, true);
        ChangeListener2[] sels=new ChangeListener2[this.selections.length];
        for(int i=0;i<sels.length;i++){
            // Reads back the pasted slides at first + count + i, so the returned group wraps the
            // copies rather than the originals.
            sels[i]=document.getSlideOperations().getSlideList().getSlide(first+sels.length+i);
        }
        return new SelectionGroup(sels, document);
    }

    @Override
    public void exportImage(String file, String fileType, int width, int height) {
        for(int i=0;i<this.selections.length;i++){
            this.selections[i].exportImage(file, fileType, width, height);
        }
    }

    @Override
    public ChangeListener2[] getItems() {
        return this.selections;
    }

    @Override
    public int getCount() {
        return this.selections.length;
    }

    // Returns -1 when the slides differ.
    @Override
    public int getHiddenState() {
        // Gives the shared hidden state of all members, or -1 at the first member that differs. An
        // empty group returns 0.
        int type=0;
        for(int i=0;i<this.selections.length;i++){
            if(i==0){
                type=this.selections[i].getHiddenState();
            }else if(type!=this.selections[i].getHiddenState()){
                return -1;
            }
        }
        return type;
    }

    @Override
    public void moveTo(int where) {
        // The anchor has to be read before the cut, because the cut removes the run from the list.
        int anchor=indexOfFirst();
        document.getSlideOperations().getSlideList().cutSlides(anchor, this.selections.length);
        // The target is given in positions from before the cut. With anchor 2 and three members, a
        // target of 7 becomes 7 - 2 = 5. A target of 3 or 5 lies inside or just after the run and
        // becomes 2. Targets at or below the anchor are left as they are.
        if(where>anchor){
            if(where>anchor+this.selections.length){
                where=where-(this.selections.length-1);
            }else{
                where=anchor;
            }
        }
        document.getSlideOperations().getSlideList().pasteSlides(where, true);
    }

    @Override
    public void select() {
        // A single member is selected through the editor helper, whatever the view mode.
        if(this.selections.length==1){
            int first=indexOfFirst();
            EditorHelper.selectSlide(document, first);
            return;
        }
        int vp=document.getViewMode();
        // Only view modes 0, 10 and 3 handle a multi-slide selection. In any other mode the call
        // does nothing, including the final repaint.
        if(vp!=0&&vp!=10&&vp!=3){
            return;
        }
        int idx=indexOfFirst();
        int[] sIndexes=null;
        // Modes 10 and 3 select each member's own position, so the selection may have gaps.
        if(vp==10||vp==3){
            sIndexes=new int[this.selections.length];
            for(int i=0;i<sIndexes.length;i++){
                sIndexes[i]=this.selections[i].getPosition();
            }
            document.setSelectedIndexes(sIndexes);
        }
        if(vp==10){
            document.getSystemContext().setViewType(0);
            document.getSystemContext().getThumbnailPane().getList().scrollToSelection();
        }else if(vp==3){
            document.getSystemContext().getSorter().selectSlides(sIndexes);
        }else if(vp==0){
            if(document.getContainerType()==0){
                // Select the whole run from the first to the last slide.
                sIndexes=new int[indexOfLast()-idx+1];
                // When the container type is 0, the selection covers the whole range between the
                // first and last member. With first 2 and last 5 it becomes {2, 3, 4, 5}. idx is
                // advanced as it is used.
                for(int i=0;i<sIndexes.length;i++){
                    sIndexes[i]=idx++;
                }
                document.setSelectedIndexes(sIndexes);
                document.getSystemContext().setViewType(1);
                EditorHelper.updateSelection(document);
            }else{
                // For any other container type only the members' own positions are selected, then
                // the view type is set to 0 and the thumbnail list scrolls to them.
                sIndexes=new int[this.selections.length];
                for(int i=0;i<sIndexes.length;i++){
                    sIndexes[i]=this.selections[i].getPosition();
                }
                document.setSelectedIndexes(sIndexes);
                document.getSystemContext().setViewType(0);
                document.getSystemContext().getThumbnailPane().getList().scrollToSelection();
            }
        }
        document.getSystemContext().repaintAll();
    }

    @Override
    public void applyAnimationEffect(int x, int y) {
        for(int i=0;i<this.selections.length;i++){
            this.selections[i].applyAnimationEffect(x, y);
        }
    }

    @Override
    public void applyFormat(AttributeSink value) {
        for(int i=0;i<this.selections.length;i++){
            this.selections[i].applyFormat(value);
        }
    }

    @Override
    public void setColorScheme(ChartModel value) {
        for(int i=0;i<this.selections.length;i++){
            this.selections[i].setColorScheme(value);
        }
    }

    @Override
    public void applyDesign(BinderImpl target) {
        for(int i=0;i<this.selections.length;i++){
            this.selections[i].applyDesign(target);
        }
    }

    @Override
    public void setLocked(boolean locked) {
        for(int i=0;i<this.selections.length;i++){
            this.selections[i].setLocked(locked);
        }
    }

    @Override
    public void setHeaderFooter(PropertySource value) {
        for(int i=0;i<this.selections.length;i++){
            this.selections[i].setHeaderFooter(value);
        }
    }

    @Override
    public void setHidden(boolean hidden) {
        for(int i=0;i<this.selections.length;i++){
            this.selections[i].setHidden(hidden);
        }
    }

    @Override
    public void applyLayout(int type) {
        for(int i=0;i<this.selections.length;i++){
            this.selections[i].applyLayout(type);
        }
    }

    @Override
    public void setTransition(Binder value) {
        for(int i=0;i<this.selections.length;i++){
            this.selections[i].setTransition(value);
        }
    }


    /**
     * Linear search for the first member in the current slide list. If no slide matches, the
     * result is 0 rather than -1, and the caller cannot tell that case apart from a match at index
     * 0.
     */
    private int indexOfFirst(){
        int anchor=0;
        ChangeListener2[] sels= document.getSlideOperations().getSlideList().getSlides();
        for(int i=0;i<sels.length;i++){
            if(sels[i].equals(selections[0])){
                anchor=i;
                break;
            }
        }
        return anchor;
    }

    /**
     * Same search as indexOfFirst, but for the last member. select uses it to find the end of a
     * contiguous range, and it also falls back to 0 when nothing matches.
     */
    private int indexOfLast(){
        int anchor=0;
        ChangeListener2[] sels= document.getSlideOperations().getSlideList().getSlides();
        for(int i=0;i<sels.length;i++){
            if(sels[i].equals(selections[selections.length-1])){
                anchor=i;
                break;
            }
        }
        return anchor;
    }
}
