/*
 * Holds a custom shape's path definition and builds its renderable subpaths only when needed.
 * ensurePaths asks AdjParser to build the SubPath array from the definition and then applies the
 * shape's flip. setPaths hands out the color modes parsed by parseColorModes to subpaths by
 * position. buildPath merges all subpaths into one reused GeneralPath, and transformPaths
 * transforms them in place.
 */
package app.shape.connector;

import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.IBaseShape;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * 自定义形状所表示的可渲染区域
 */
public class PathGroup implements Cloneable {
    String definition;  // 记录路径的原始公式信息
    SubPath[] paths;    // 路径的集合，里面可能还有多个子路径
    int[] colorModes;   // 当前需要填充的路径的颜色处理方式
    /**
     * Cleared by ensurePaths after one build.
     */
    boolean needsRebuild = true;
    GeneralPath cachedPath;

    public SubPath[] getPaths(IBaseShape presetShape, boolean evaluate) {
        if (evaluate) {
            ensurePaths(presetShape);
        }
        return paths;
    }

    void setDefinition(String def) {
        definition = def;
    }

    /**
     * Modes are assigned by position; paths beyond the parsed modes keep their own colorMode.
     */
    public void setPaths(SubPath[] paths) {
        this.paths = paths;
        if (this.paths != null) {
            int len = this.paths.length;
            int modeLen = colorModes != null ? colorModes.length : 0;
            for (int i = 0; i < len; i++) {
                if (i < modeLen) {
                    this.paths[i].colorMode = colorModes[i];
                }
            }
        }
    }

    /**
     * Each semicolon-separated entry that starts with lighten or darken is read as a number after
     * the keyword, at offset 7 or 6. A value of 0x99 maps to 1 or 3, any other value to 2 or 4.
     * Entries matching neither keyword, or failing to parse, stay 0.
     */
    void parseColorModes(String modesStr) {
        String[] modes = ObjectRenderUtil.splitString(modesStr, ';');
        int len = modes.length;
        colorModes = new int[len];
        for (int i = 0; i < len; i++) {
            int brightne = 0;
            try {
                if (modes[i].startsWith("lighten")) {
                    brightne = AdjParser.parseNumber(modes[i], 7, -1);
                    if (brightne == 0x99) {
                        colorModes[i] = 1;
                    } else {
                        colorModes[i] = 2;
                    }
                } else if (modes[i].startsWith("darken")) {
                    brightne = AdjParser.parseNumber(modes[i], 6, -1);
                    if (brightne == 0x99) {
                        colorModes[i] = 3;
                    } else {
                        colorModes[i] = 4;
                    }
                }
            } catch (Exception e) {
                colorModes[i] = 0;
            }
        }
    }

    void ensurePaths(IBaseShape shape) {
        if (needsRebuild) {
            // The previous paths are passed to buildPaths, and the shape's flip is applied before
            // the flag is cleared.
            setPaths(AdjParser.getInstance().buildPaths(shape, definition, paths));
            ((PresetShape) shape).applySwitchFlip(paths);
            needsRebuild = false;
        }
    }

    // 将所有的子路径组成一个广义路径
    GeneralPath buildPath() {
        // paths must be set before this call; each subpath, visible or not, is appended
        // unconnected into one reused path.
        if (cachedPath == null) {
            cachedPath = new GeneralPath();
        } else {
            cachedPath.reset();
        }
        int len = paths.length;
        for (int i = 0; i < len; i++) {
            cachedPath.append(paths[i].getPath(), false);
        }
        return cachedPath;
    }

    @Override
    public Object clone() {
        try {
            // The copy drops the built paths and the cached path, so it shares no path objects
            // with this group.
            PathGroup bean = (PathGroup) super.clone();
            bean.paths = null;
            bean.cachedPath = null;
            return bean;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    /**
     * needsRebuild is left unchanged.
     */
    void reset() {
        paths = null;
        definition = null;
        colorModes = null;
        if (cachedPath != null) {
            cachedPath.reset();
            cachedPath = null;
        }
    }

    /**
     * Each subpath's path is transformed in place.
     */
    void transformPaths(AffineTransform affineTransform) {
        if (paths != null) {
            for (int j = paths.length - 1; j >= 0; j--) {
                paths[j].path.transform(affineTransform);
            }
        }
    }
}
