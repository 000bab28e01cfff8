/*
 * Plain holder for one relationship's id, type, target and target mode, each freely settable and
 * none checked.
 */
package app.office.ooxml;

/**
 * office 文档中的关系，定义了 office 文档部件之间的依赖关系
 */
public class Relationship {
    private String id;

    private String type;

    private String target;

    private String targetMode;

    public Relationship(String id, String type, String target, String targetMode) {
        this.id = id;
        this.type = type;
        this.target = target;
        this.targetMode = targetMode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTargetMode() {
        return targetMode;
    }

    public void setTargetMode(String targetMode) {
        this.targetMode = targetMode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Relationships.getOrAddId finds reusable entries by searching this text for its own
        // Target, TargetMode and type fragment, so the labels and their order must stay as they
        // are; a null field prints as null.
        return "[ID=]" + id + "[Target=]" + target + "[TargetMode=]" + targetMode + "[type=]" + type;
    }
}
