package emo.macro.model;

import java.io.Serializable;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * One control of a macro form: its name, the component that stands for it, the control it sits
 * in, and the option group its button belongs to.
 */
public class MacroBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private transient Object beanInstance;

    private String beanClassName;

    private MacroBean parentBean;

    private String parentBeanName;

    /**
     * The name of the option group, "parent\group" ("\group" on the form itself), or null.
     */
    private String buttonGroupName;

    public MacroBean() {
    }

    /**
     * @param tag the control's component, or another MacroBean to copy
     */
    public MacroBean(String name, Object tag) {
        this.name = name;
        if (tag instanceof MacroBean) {
            MacroBean other = (MacroBean) tag;
            setBeanInstance(other.beanInstance);
            parentBean = other.parentBean;
            parentBeanName = other.parentBeanName;
            buttonGroupName = other.buttonGroupName;
        } else {
            setBeanInstance(tag);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getBeanInstance() {
        return beanInstance;
    }

    public void setBeanInstance(Object instance) {
        beanInstance = instance;
        if (instance != null) {
            beanClassName = instance.getClass().getName();
        }
    }

    /**
     * @return the class of the control's component, kept when the component is let go
     */
    public String getBeanClassName() {
        return beanClassName;
    }

    /**
     * @return the control this one sits in, or null when it sits on the form
     */
    public MacroBean getParentBean() {
        return parentBean;
    }

    public void setParentBean(MacroBean parent) {
        parentBean = parent;
        parentBeanName = parent == null ? null : parent.getName();
    }

    /**
     * @return the name of the control this one sits in, or null when it sits on the form
     */
    public String getParentBeanName() {
        return parentBeanName;
    }

    public String getButtonGroupName() {
        return buttonGroupName;
    }

    public void setButtonGroupName(String groupName) {
        buttonGroupName = groupName;
    }

    /**
     * Puts the control's button into its option group of the form's groups, making the group
     * where it is the first.
     */
    public void installButtonGroup(HashMap groups) {
        if (groups == null || buttonGroupName == null || buttonGroupName.length() == 0
                || !(beanInstance instanceof AbstractButton)) {
            return;
        }
        ButtonGroup group = (ButtonGroup) groups.get(buttonGroupName);
        if (group == null) {
            group = new ButtonGroup();
            groups.put(buttonGroupName, group);
        }
        group.add((AbstractButton) beanInstance);
    }

    /**
     * Takes the control's button out of its option group, and the group out of the form's
     * groups once it is empty.
     */
    public void removeButtonGroup(HashMap groups) {
        if (groups == null || buttonGroupName == null || !(beanInstance instanceof AbstractButton)) {
            return;
        }
        ButtonGroup group = (ButtonGroup) groups.get(buttonGroupName);
        if (group != null) {
            group.remove((AbstractButton) beanInstance);
            if (group.getButtonCount() == 0) {
                groups.remove(buttonGroupName);
            }
        }
    }

    /**
     * Lets go of the component and of the parent control.
     */
    public void dispose() {
        beanInstance = null;
        parentBean = null;
    }

    @Override
    public String toString() {
        return name;
    }
}
