/*
 * Keeps the relationships of one part in insertion order, with a list of id hash codes for quick
 * lookup, a count of added entries, a few flags and a string property map. Lookups by id try the
 * hash list first and fall back to a linear scan of the first count entries. Entries come either
 * from addRelationship with a given id or from addNewRelationship, which numbers ids from count;
 * getOrAddId can reuse a matching entry before adding one. release empties the collections and
 * sets them to null.
 */
package app.office.ooxml;

import app.format2.IntList;

import java.util.HashMap;
import java.util.Vector;

/**
 * 封装了关系部件中的所有 Relationship 实例
 */
public class Relationships {
	//关系部件路径
    private String path;
    /**
     * Relationship entries in insertion order; index holds the id hash codes of entries added
     * through addRelationship and addNewRelationship.
     */
    private Vector items;
    //由关系 rId 计算出的 hashCode 值生成的整型数组
    private IntList index;
    /**
     * Both add methods raise this by one per added entry, so it equals the number of items; scans
     * stop at it and generated ids are built from it.
     */
    private int count;
    private boolean external;
    private boolean embedded;
    private boolean linked;
    private boolean autoUpdate;
    private boolean disposed;
    //为当前部件预留的一些关系属性
    private HashMap properties;

    public Relationships() {
        items = new Vector();
        index = new IntList();
        properties = new HashMap();
    }

    public void setPath(String p) {
        path = p;
    }

    public String getPath() {
        return path;
    }

    public boolean hasRelationships() {
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * 根据 ID 查找具体的 Relationship 对象
     */
    public Relationship findRelationship(String id) {
        Relationship relation;
        int size;
        int i = -1;
        //根据 id 字符串的 hashCode 值，筛选出对应的 Relationship 中的 id 的 hashCode 值
        if (id != null && (i = index.indexOf(id.hashCode())) != -1) {
            // The hash's position in index is used directly as a position in items; the two line
            // up only while every entry added so far had a non-null id, since addRelationship
            // leaves null ids out of index.
            return (Relationship) items.get(i);
        }
        //索引中未找到时逐个比较
        for (i = 0, size = count; i < size; i++) {
            relation = (Relationship) items.get(i);
            // Reached when id is null or its hash is absent; a null id matches no stored id, so
            // the method then returns null.
            if (relation.getId().equals(id))
                return relation;
        }
        return null;
    }

    /**
     * 按照关系类型查找第一个匹配到的关系实例，返回其 TargetPath
     */
    public String findTargetsByType(String type) {
        Relationship relation;
        for (int i = 0, size = count; i < size; i++) {
            relation = (Relationship) items.get(i);
            // Returns the first match in insertion order; later entries of the same type are
            // ignored.
            if (relation.getType().equals(type)) {
                return relation.getTarget();
            }
        }
        return null;
    }

    /**
     * 按照关系类型查找所有匹配到的关系实例，返回这些关系实例的 TargetPath 数组
     */
    public String[] findTargetArrayByType(String type) {
        Vector v = new Vector();
        Relationship relation;
        for (int i = 0, size = count; i < size; i++) {
            relation = (Relationship) items.get(i);
            if (relation.getType().equals(type)) {
                v.addElement(relation.getTarget());
            }
        }
        // With no match the result is an empty array rather than null.
        String[] targets = new String[v.size()];
        v.toArray(targets);
        return targets;
    }

    /**
     * 根据关系 Id 查找对应的关系目标
     */
    public String getTargetById(String id) {
        Relationship relation;
        int size;
        int i = -1;
        if (id != null && (i = index.indexOf(id.hashCode())) != -1) {
            // Same index-then-scan lookup as findRelationship, returning the target instead of the
            // entry.
            if ((relation = (Relationship) items.get(i)) != null)
                return relation.getTarget();
        }
        for (i = 0, size = count; i < size; i++) {
            relation = (Relationship) items.get(i);
            if (relation.getId().equals(id))
                return relation.getTarget();
        }
        return null;
    }

    /**
     * 根据关系 Id 获取关系具体的模式
     */
    public String getTargetModeById(String id) {
        Relationship relation;
        int size;
        int i = -1;
        if (id != null && (i = index.indexOf(id.hashCode())) != -1) {
            if ((relation = (Relationship) items.get(i)) != null)
                return relation.getTargetMode();
        }
        for (i = 0, size = count; i < size; i++) {
            relation = (Relationship) items.get(i);
            if (relation.getId().equals(id))
                return relation.getTargetMode();
        }
        return null;
    }

    /**
     * Hands out the live list itself, so changes made through it bypass count and index.
     */
    public Vector getItems() {
        return items;
    }

    /**
     * 为当前关系部件的 relationship 列表添加一个关系实体
     */
    public void addRelationship(String id, String type, String target, String targetMode) {
        if (id != null) {
            // A null id is still kept in items but gets no index slot.
            index.add(id.hashCode());
        }
        items.addElement(new Relationship(id, type, target, targetMode));
        count++;
    }

    /**
     * 若 useOld 为真且已存在相同的关系，则返回其关系 ID，否则添加一个新的关系
     */
    public String getOrAddId(String type, String target, String targetMode, boolean useOld) {
        String id = "rId" + count;
        if (useOld) {
            if (items != null) {
                int size = items.size();
                if (size > 0) {
                    Relationship ship = null;
                    boolean find = false;
                    // Built in the format of Relationship.toString from Target onward, so the id
                    // plays no part and a null target or mode matches a stored null; e.g. target
                    // media/image1.png with no mode and type t gives
                    // [Target=]media/image1.png[TargetMode=]null[type=]t.
                    String str = "[Target=]" + target + "[TargetMode=]" + targetMode + "[type=]" + type;
                    // Walks from the newest entry back, so the most recently added match is the
                    // one reused.
                    for (int i = size - 1; i > -1; i--) {
                        ship = (Relationship) items.elementAt(i);
                        if (ship.toString().contains(str)) {
                            find = true;
                            break;
                        }
                    }
                    if (find) {
                        return ship.getId();
                    }
                } else {
                    return addNewRelationship(type, target, targetMode);
                }
            } else {
                return addNewRelationship(type, target, targetMode);
            }
        } else {
            // With useOld false an entry is always added, even when an identical one exists.
            return addNewRelationship(type, target, targetMode);
        }
        // Reached when no entry matched, so a new relationship is added.
        return addNewRelationship(type, target, targetMode);
    }

    /**
     * 为当前关系部件的 relationship 列表添加一个新的关系实体
     */
    public String addNewRelationship(String type, String target, String targetMode) {
        //为每个关系 Id 定义一个唯一的索引号，编号规则： rId1、rId2、rId3 等
        String id = "rId" + (++count);
        // count is raised before the id is built: with count 2 the new id is rId3 and count
        // becomes 3.
        index.add(id.hashCode());
        items.addElement(new Relationship(id, type, target, targetMode));
        return id;
    }

    public void setExternal(boolean b) {
        external = b;
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean b) {
        this.autoUpdate = b;
    }

    /**
     * No method sets this flag back to false.
     */
    public void markDisposed() {
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * A repeated key replaces its value; after release the map is null and this call cannot be
     * used.
     */
    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }

    /**
     * Clears each collection before dropping it, so the Vector handed out by getItems is emptied
     * too; count and the flags keep their values.
     */
    public void release() {
        path = null;
        if (items != null) {
            items.clear();
            items = null;
        }
        if (properties != null) {
            properties.clear();
            properties = null;
        }
        if (index != null) {
            index.clear();
            index = null;
        }
    }
}
