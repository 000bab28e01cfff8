/*
 * Flat array of pairs: even entries are resource paths, odd entries class names.
 */
package emo.system;

public interface PluginRegistry {
    public static final boolean enabled = true;
    public static final Object pluginRegistry = new Object[]{"/emo/system/plugin.txt", "g.y.d.j",
            "/emo/system/ofd.txt", "g.x.b.i",
            "/emo/system/mongo/mo.txt", "emo.system.mongo.MongoControl"};
}
