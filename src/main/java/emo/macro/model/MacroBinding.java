/*
 * Serializable holder that pairs a name with a target document and its application context.
 * dispose clears the name and target but leaves the owner.
 */
package emo.macro.model;

import emo.doors.Document2;
import emo.system.AppContext2;

import java.io.Serializable;

public class MacroBinding implements Serializable {

    String name;
    Document2 target;
    AppContext2 owner;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param target the target to set
     */
    public void setTarget(Document2 target) {
        this.target = target;
    }

    /**
     * @return the target
     */
    public Document2 getTarget() {
        return target;
    }

    /**
     * Alias for setName: label and name share one field, so getName returns whichever was set
     * last.
     */
    public void setLabel(String label) {
        this.name = label;
    }

    public void setOwner(AppContext2 owner) {
        this.owner = owner;
    }
    public AppContext2 getOwner(){
        return this.owner;
    }

    public void dispose() {
        this.name = null;
        this.target = null;
    }
}
