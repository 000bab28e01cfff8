package app.jalsalio.style;
import emo.interfaces.graphics.ISolidObject;
import app.shape.ShapeUtil;
import app.shape.JalsaLioShape;

import java.awt.Color;
import java.util.ArrayList;

public class ConnectorPainter {
    public static final int KIND_1 = 1;
    public static final int KIND_0 = 0;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_9 = 9;
    public static final int KIND_10 = 10;
    public static final int MODE_ELEVEN = 11;
    public static final int KIND_12 = 12;
    public static final int MODE_THIRTEEN = 13;
    public static final int KIND_14 = 14;
    public static final int KIND_15 = 15;
    private int kind;
    private int level;
    private int flag;
    private int employeeCount;
    private JalsaLioShape chart;

	/**
	 * [ConnectorPainter]: 颜色数组
	 */
	public Color[] buildColorArray(ISolidObject solid, int nodeType, int margin, int levelIndex) {
        Color baseColor = getJalsaLioColor(solid, nodeType, margin, levelIndex);
        if (baseColor == null) {
            return null;
        }

        boolean flag = true;
        if (this.kind == 17 && margin == 0 && this.flag == 2) {
            flag = false;
        }
        Color[] colors = ColorPalette2.getFilteredShades(baseColor, this.flag == 2, flag);
        int alpha = baseColor.getAlpha();
        int[] alphas = { alpha, alpha, alpha };
        colors = ColorPalette2.applyAlphas(colors, alphas);
        ColorPalette2.swapColors(colors, 0, 2);
        return colors;
    }

	/**
	 * [ConnectorPainter]: 得到渐变关键位置
	 */
	public float[] getGradientPositions(int margin, int bandType, int lineProps) {
		return (this.flag == 2) ? new float[]{0f, 0.35f, 1f} : new float[]{0f, 0.8f, 1f};
	}

	/**
	 * [ConnectorPainter]: 是否绘制
	 */
	protected boolean shouldDraw(ISolidObject solid, int nodeType, int margin, int levelIndex) {
        if (this.flag > 0 && kind == 118 && nodeType == 0 && solid.getJalsaLio_NodeType() == 4) {
            return true;
        }
        if (!shouldDrawNode(solid, nodeType, margin, levelIndex) && this.kind != 70) {
            return false;
        }
        if (this.flag == 0 || this.flag == 3) {
            return false;
        }
        switch (this.kind) {
        case 4: {
            return margin < 3;
        }
        case 6:
        case 7:
        case 10:
        case 11:
        case 14:
        case 23:
        case 24:
        case 26:
        case 30:
        case 44:
        case 46:
        case 56:
        case 60: {
            return margin == 1;
        }
        case 8: {
            return margin == 1 && levelIndex == -1;
        }
        case 12:
        case 13: {
            return levelIndex != 0 || this.flag != 1;
        }
        case 15: {
            return margin != 1 || this.flag != 1;
        }
        case 16: {
            return margin != 0;
        }
        case 18: {
            return margin > 1;
        }
        case 20: {
            return this.flag != 2 || margin != 2;
        }
        case 22: {
            return this.flag != 2 || margin != 2;
        }
        case 25: {
            return levelIndex != 7;
        }
        case 29: {
            return this.flag != 1 || nodeType != 0 || margin == 2;
        }
        case 31: {
            return margin == 1;
        }
        case 32: {
            return margin == 0;
        }
        case 33: {
            return margin == 2 && levelIndex == 0;
        }
        case 34: {
            return margin == 1;
        }
        case 35: {
            return false;
        }
        case 38: {
            return margin != 1;
        }
        case 40: {
            return margin == 1 || levelIndex == 1;
        }
        case 42: {
            return margin == 1 || levelIndex == 0;
        }
        case 43: {
            return margin == 1 || this.flag > 1;
        }
        case 48:
        case 63: {
            return this.flag > 1 || margin != 0;
        }
        case 51: {
            return margin == 1;
        }
        case 52: {
            return margin != 3;
        }
        case 53: {
            ISolidObject[] objects = this.chart.getEmployeeObjects();
            if (objects == null) {
                return false;
            }
            int count = objects.length;
            if (count == 0) {
                return false;
            }
            if (count >= 3) {
                ISolidObject[] employeeObjects = objects[2].getEmployeeObjects();
                if (employeeObjects != null && employeeObjects.length >= 1 && solid == employeeObjects[0]) {
                    return true;
                }
            }
            ISolidObject[] firstAssists = objects[0].getAssistObjects();
            if (firstAssists != null && firstAssists.length >= 2 && (solid == firstAssists[0] || solid == firstAssists[1])) {
                return true;
            }
            if (count >= 2) {
                ISolidObject[] secondAssists = objects[1].getAssistObjects();
                if (secondAssists != null && secondAssists.length >= 2 && (solid == secondAssists[0] || solid == secondAssists[1])) {
                    return true;
                }
            }
            return false;
        }
        case 68: {
            return solid.getJalsaLio_NodeType() == 4 || (levelIndex != 0 && levelIndex != 2);
        }
        case 69: {
            return margin != 2;
        }
        case 77: {
            if (solid.getJalsaLio_NodeType() == 4) {
                return true;
            }
            return false;
        }
        case 78: {
            return margin == 1 || this.flag > 1;
        }
        case 83:
        case 87: {
            return levelIndex >= 0;
        }
        case 85: {
            return false;
        }
        case 86: {
            return margin != 2;
        }
        case 88:
        case 89: {
            return levelIndex != -1;
        }
        case 91:
        case 92: {
            return !ShapeUtil.isBitmapShape(solid) && solid.getJalsaLio_NodeType() != 4;
        }
        case 93:
        case 94:
        case 95:
        case 97: {
            return (nodeType > 0) ? (this.flag > 1) : (solid.getJalsaLio_NodeType() == 4);
        }
        case 96: {
            return !ShapeUtil.isBitmapShape(solid);
        }
        case 98: {
            return margin == 2;
        }
        case 100: {
            return margin == 1;
        }
        case 102: {
            return levelIndex != 3;
        }
        case 106: {
            return margin == 1;
        }
        case 108: {
            return margin != 2 || levelIndex != 0;
        }
        case 109: {
            return levelIndex != 0 || this.flag != 2;
        }
        case 110:
        case 111: {
            return false;
        }
        case 113: {
            return this.flag != 1 || margin != 0;
        }
        case 119: {
            return !ShapeUtil.isBitmapShape(solid);
        }
        case 120: {
            return levelIndex == 2;
        }
        case 121: {
            return nodeType == 0 && margin == 0;
        }
        case 122: {
            return levelIndex == 1 || levelIndex == 2;
        }
        case 123: {
            return margin == 1 || this.flag > 1;
        }
        case 124: {
            return margin == 2 && this.flag > 1;
        }
        case 127: {
            return margin == 1 || levelIndex == 0;
        }
        case 128: {
            return margin != 1;
        }
        case 130: {
            return margin != 1;
        }
        case 131: {
            return margin == 1 || levelIndex == 1;
        }
        case 132: {
            return levelIndex == 0;
        }
        default: {
            return true;
        }
        }
    }

	
    /**
	 * [ConnectorPainter]: 得到绘制参数
	 */
	public Object[] getRenderParams(ISolidObject solid, int nodeType, int margin, int levelIndex) {
        float ratio = (this.flag == 3) ? 0.65f : 0.62f;
        float[] params = { 0f, (int)(255f - 255f * ratio), 1f, 1f, 0f, 0f, 3.15f, 90f, 1.6f };
        boolean flag = this.shouldDraw(solid, nodeType, margin, levelIndex);
        return new Object[] { flag ? 1 : 0, Color.black, params };
    }

    /**
     * [ConnectorPainter]: 按当前配色取指定序号的颜色
     */
    private Color getDefaultColor(int level) {
        return getLevelColor(level, this.level, this.employeeCount);
    }
    
    /**
     * [ConnectorPainter]: 按配色、序号和总数取颜色, 部分配色附加渐变透明度
     */
    private static Color getLevelColor(int index, int level, int columnCount) {
        Color color = ColorPalette.pickColor(level, index, columnCount);
        int transparency = -1;
        if (level > 8 && (level - 8) % 5 == 4) {
            transparency = ColorPalette2.getStepValue(index, columnCount);
        }
        if (transparency >= 0) {
        	color = ColorPalette2.withAlpha(color, transparency);
        }
        return color;
    }
    
    private Color getFirstLevelColor(int index) {
        if (this.level == 2) {
            return ColorPalette2.getBackgroundColor(2);
        }
        if (this.level < 2 || ColorPalette.isSpecial(this.level)) {
            return ColorPalette2.lightTint(this.getFillColor(index));
        }
        return Color.white;
    }
    
    /**
     * [ConnectorPainter]: 取浅色版本并保留原透明度
     */
    private Color getInvertedColor(int level) {
        Color defaultColor = this.getDefaultColor(level);
        if (level == 0 && this.employeeCount == 0) {
            defaultColor = getLevelColor(level, this.level, 1);
        }
        if (defaultColor != null) {
            int alpha = defaultColor.getAlpha();
            defaultColor = ColorPalette2.lightTint(defaultColor);
            defaultColor = ColorPalette2.withAlpha(defaultColor, alpha);
        }
        return defaultColor;
    }
    
    private Color getLevelOrInvertedColor(int index) {
        if (this.level < 2 || ColorPalette.isSpecial(this.level)) {
            return getFirstLevelColor(index);
        }
        return getInvertedColor(index);
    }

    /**
     * [ConnectorPainter]: 按层深取颜色, 可选按层深附加透明度
     */
    private Color getNextLevelColor(ISolidObject object, int colorLevel, int depth, boolean extended, boolean transparent) {
        int marker = -1;
        if (ColorPalette.isRanged(colorLevel)) {
            if (depth == 1) {
                return ColorPalette2.getAccentColor((colorLevel == 3) ? 1 : (colorLevel - 3));
            }
            int limit = extended && depth > 4 ? 5 : 4;
            int accent = (depth > limit ? limit : depth) + (colorLevel - 3);
            if (accent == 7) {
                accent = extended ? 1 : 2;
            }
            if (accent == 8) {
                accent = 3;
                if (colorLevel == 7 && depth >= limit) {
                    accent = 1;
                }
            }
            if (colorLevel == 6 && depth >= limit && accent > 1) {
                accent--;
            }
            else if (colorLevel == 7) {
                if (depth == 3) {
                    accent--;
                }
                else if (depth >= limit) {
                    accent++;
                }
            }
            return ColorPalette2.getAccentColor(accent % 7);
        }
        int index = depth > 4 ? 2 : depth - 2;
        if (index < 0) {
            index = 0;
        }
        Color color = getLevelColor(index, colorLevel, 3);
        if (transparent) {
            int percent = depth == 1 ? 20 : depth == 2 ? 30 : 30 + index * 20;
            if (object.getNodeType() == 3 && depth > 4 && index > 1) {
                percent = 30 + (index - 1) * 20;
            }
            color = ColorPalette2.withAlpha(color, this.percentToAlpha(percent));
        }
        return color;
    }
    
    private Color getPreviousLevelColor(int index) {
        Color color = ColorPalette.pickColor(this.level, index, this.employeeCount - 1);
        int transparency = -1;
        if (this.level > 8 && (this.level - 8) % 5 == 4) {
            transparency = ColorPalette2.getStepValue(index, this.employeeCount - 1);
        }
        if (transparency >= 0) {
        	color = ColorPalette2.withAlpha(color, transparency);
        }
        return color;
    }
    
    /**
     * [ConnectorPainter]: 透明百分比换算为 0-255 的不透明度
     */
    private int percentToAlpha(int percent) {
        return (int)(255 * (100 - percent) / 100.0f);
    }
    
    private Color getFillColor(int index) {
        return ColorPalette.getBaseColor(this.level, index);
    }
    
    private static Color getIndexedColor(int level, int index, int count, int alpha) {
        if (count <= 0) {
            return Color.white;
        }
        if (index >= count) {
            index %= count;
        }
        Color color = ColorPalette.pickColor(level, index, count);
        if (alpha >= 0) {
        	color = ColorPalette2.withAlpha(color, alpha);
        }
        return color;
    }
    
    private int countAllChildren() {
        return countChildrenUpTo(-1);
    }
    
    /**
     * [ConnectorPainter]: 统计前 limit 个下属的下属总数, limit 为负时统计全部
     */
    private int countChildrenUpTo(int limit) {
        if (this.chart == null) {
            return 0;
        }
        final ISolidObject[] employeeObjects = this.chart.getEmployeeObjects();
        if (employeeObjects == null) {
            return 0;
        }
        int count = employeeObjects.length;
        if (limit >= 0) {
            count = Math.min(count, limit);
        }
        int total = 0;
        for (int i = 0; i < count; ++i) {
            final ISolidObject[] children = employeeObjects[i].getEmployeeObjects();
            if (children != null) {
                total += children.length;
            }
        }
        return total;
    }
    
    private ISolidObject getEmployeeAt(int index) {
        final ISolidObject[] employeeObjects = this.chart.getEmployeeObjects();
        if (employeeObjects == null || index < 0 || index >= employeeObjects.length) {
            return null;
        }
        return employeeObjects[index];
    }
    
    /**
     * [ConnectorPainter]: 按节点在第 index 个分支中的层深取颜色
     */
    private Color getNodeColor(ISolidObject object, int index, int level, int baseIndex) {
        if (object == null) {
            return this.getDefaultColor(index);
        }
        int depth = -1;
        if (object.getLeaderObject() == this.chart) {
            depth = 0;
        }
        else {
            final ISolidObject employeeAt = this.getEmployeeAt(index);
            if (employeeAt == null) {
                return this.getDefaultColor(index);
            }
            final ISolidObject[] employeeObjects = employeeAt.getEmployeeObjects();
            if (this.containsObject(employeeObjects, object)) {
                depth = 1;
            }
            else if (employeeObjects != null) {
                for (final ISolidObject child : employeeObjects) {
                    final ISolidObject[] grandChildren = child.getEmployeeObjects();
                    if (this.containsObject(grandChildren, object)) {
                        depth = 2;
                        break;
                    }
                    if (grandChildren != null) {
                        for (final ISolidObject grandChild : grandChildren) {
                            if (this.containsObject(grandChild.getEmployeeObjects(), object)) {
                                depth = 3;
                                break;
                            }
                        }
                    }
                    if (depth > 0) {
                        break;
                    }
                }
            }
        }
        if (depth < 0) {
            depth = 4;
        }
        if (object.getNodeType() == 2 && depth > 3) {
            depth = 3;
        }
        final int scheme = this.level;
        final int colorIndex = depth;
        Color color;
        if (ColorPalette.isRanged(scheme)) {
            if (depth == 0) {
                color = ColorPalette2.getAccentColor((scheme == 3) ? 1 : (scheme - 3));
            }
            else {
                color = getLevelColor(depth + (scheme - 4), 3, 5);
            }
            if (scheme == 6 && depth >= 3) {
                color = ColorPalette2.getAccentColor(scheme - 5);
            }
            else if (scheme == 7 && depth >= 2) {
                color = ColorPalette2.getAccentColor((depth - 2) % 6 + 1);
            }
        }
        else {
            color = getLevelColor(colorIndex, scheme, 4);
        }
        return color;
    }
    
    /**
     * [ConnectorPainter]: 按节点在整棵树中的顺序取颜色
     */
    private Color getListColor(final ISolidObject solid, final int index, final int margin, final int mode) {
        if (mode == -2) {
            Color backgroundColor;
            if (this.level >= 2 && !ColorPalette.isSpecial(this.level)) {
                if (this.level == 2) {
                    backgroundColor = getFillColor(index);
                }
                else {
                    backgroundColor = ColorPalette2.getBackgroundColor(1);
                }
            }
            else {
                backgroundColor = ColorPalette2.lightTint(getFillColor(index));
            }
            return ColorPalette2.withAlpha(backgroundColor, this.percentToAlpha(10));
        }
        if (this.level < 3 || ColorPalette.isSpecial(this.level)) {
            return getDefaultColor(0);
        }
        final ISolidObject[] employeeObjects = this.chart.getEmployeeObjects();
        Object previous = null;
        final boolean ranged = ColorPalette.isRanged(this.level);
        boolean b = this.containsObject(employeeObjects, solid);
        boolean onlyGroups = false;
        boolean sorted = false;
        if (ranged) {
            if (solid.getNodeType() == 3) {
                return getLevelColor(this.level - 3, 3, 5);
            }
            if (b) {
                return ColorPalette2.getAccentColor((this.level == 3) ? 1 : (this.level - 3));
            }
            onlyGroups = true;
            sorted = true;
        }
        final ArrayList<ISolidObject> list = new ArrayList<ISolidObject>();
        for (int i = 0; i < employeeObjects.length; ++i) {
            collectNodes(employeeObjects[i], list, onlyGroups, sorted);
        }
        int position = -1;
        for (int j = 0, size = list.size(); j < size; ++j) {
            if (list.get(j) == solid) {
                position = j;
                break;
            }
        }
        if (position < 0) {
            return ColorPalette2.getAccentColor(1);
        }
        return getLevelColor(position, this.level, list.size());
    }
    
    private Color getVariantColor(int level, int index, int baseIndex, int baseValue, boolean flag) {
        if (ColorPalette.isRanged(level)) {
            if (index == 1) {
                return ColorPalette2.getAccentColor((level == 3) ? 1 : (level - 3));
            }
            int start = level - 1;
            if (index > 4) {
                index = 4;
            }
            int accent = start + (index - 2);
            if (accent > 6) {
                accent -= 6;
            }
            return ColorPalette2.getAccentColor(accent);
        }
        if (baseValue == 4) {
            final Color accentColor = ColorPalette2.getAccentColor(baseIndex + 1);
            int percent = 70;
            if (index == 1) {
                percent = 20;
            }
            else if (index == 2) {
                percent = 30;
            }
            else if (index == 3) {
                percent = 50;
            }
            return ColorPalette2.withAlpha(accentColor, this.percentToAlpha(percent));
        }
        if (baseValue == 2) {
            int shifted = index - 1;
            if (shifted > 3) {
                shifted = 3;
            }
            return getLevelColor(shifted, this.level, 4);
        }
        if (baseValue == 3) {
            if (index == 1) {
                return ColorPalette2.darken(ColorPalette2.getAccentColor(baseIndex + 1), 0.2f);
            }
            int shifted = index - 1;
            if (shifted > 3) {
                shifted = 3;
            }
            return getLevelColor(shifted - 1, this.level - 1, 4);
        }
        else {
            if (flag) {
                return getDefaultColor(index);
            }
            if (index == 1) {
                return ColorPalette2.getAccentColor((level == 3) ? 1 : (level - 3));
            }
            int accent = (index > 4 ? 4 : index) + level - 3;
            if (accent > 6) {
                accent -= 6;
            }
            return ColorPalette2.getAccentColor(accent);
        }
    }

    /**
     * [ConnectorPainter]: 深度优先收集节点; 排序时每层先放类型 2 的节点, 再放类型 3 的节点
     */
    private void collectNodes(ISolidObject root, ArrayList<ISolidObject> out, boolean onlyGroupNodes, boolean skipSpecialNodes) {
        int type = root.getNodeType();
        
        if (onlyGroupNodes) {
            if (type == 2) {
                out.add(root);
            }
        } else {
            out.add(root);
        }

        ISolidObject[] children = root.getEmployeeObjects();
        if (children == null) {
            return;
        }
        
        int count = children.length;
        if (skipSpecialNodes) {
            ArrayList<ISolidObject> groupNodes = new ArrayList<ISolidObject>();
            ArrayList<ISolidObject> specialNodes = new ArrayList<ISolidObject>();
            
            for (int i = 0; i < count; i++) {
                ISolidObject child = children[i];
                if (child != null) {
                    int childType = child.getNodeType();
                    if (childType == 2) {
                        groupNodes.add(child);
                    } else if (childType == 3) {
                        specialNodes.add(child);
                    }
                }
            }
            
            int groupCount = groupNodes.size();
            int specialCount = specialNodes.size();
            count = groupCount + specialCount;
            
            children = new ISolidObject[count];
            
            for (int i = 0; i < groupCount; i++) {
                children[i] = groupNodes.get(i);
            }
            
            for (int i = 0, idx = groupCount; i < specialCount; i++, idx++) {
                children[idx] = specialNodes.get(i);
            }
        }
        
        for (int i = 0; i < count; i++) {
            collectNodes(children[i], out, onlyGroupNodes, skipSpecialNodes);
        }
    }
    
    public ArrayList collectAllNodes(ISolidObject root) {
        ArrayList result = new ArrayList();
        if (root == null) {
            return null;
        }
        collectGroups(result, root, 0);
        return result;
    }

    private int collectGroups(ArrayList out, ISolidObject root, int level) {
        ISolidObject[] children = root.getEmployeeObjects();
        if (children == null) {
            return level;
        }
        int childLevel = 1 + level;
        int count = children.length;
        
        for (int i = 0; i < count; i++) {
            ISolidObject child = children[i];
            
            if (child.getNodeType() == 3 && child.getJalsaLio_NodeType() == 4) {
                this.collectGroupWithLevel(out, child, childLevel);
            } else {
                childLevel = this.collectGroups(out, child, childLevel);
            }
            
            if (i == count - 1) {
                -- childLevel;
            }
        }
        
        return childLevel;
    }
    
    /**
     * [ConnectorPainter]: 依次加入节点及其层级, 并递归处理其下属
     */
    public void collectGroupWithLevel(ArrayList out, ISolidObject root, int level) {
        ISolidObject current = root;
        
        while (current != null 
               && current.getNodeType() == 3 
               && current.getJalsaLio_NodeType() == 4) {
            
            out.add(current);
            out.add(Integer.valueOf(level));

            ISolidObject[] children = current.getEmployeeObjects();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    ISolidObject child = children[i];
                    this.collectGroupWithLevel(out, child, level);
                }
            }

            current = null;
        }
    }
    
    private ISolidObject[] getAssistantNodes(ISolidObject root) {
        ISolidObject[] children = root.getEmployeeObjects();
        if (children == null) {
            return new ISolidObject[0];
        }
        
        ArrayList result = new ArrayList();
        int count = children.length;
        
        for (int i = 0; i < count; i++) {
            ArrayList temp = new ArrayList();
            ISolidObject child = children[i];
            
            if (child != null) {
                ISolidObject[] assistants = child.getAssistObjects();
                int grandChildCount = child.getEmployeeCount();
                
                if (assistants != null && assistants.length == 2) {
                    if (grandChildCount == 0) {
                        temp.add(assistants[0]);
                    } else {
                        temp.add(assistants[1]);
                        temp.add(assistants[0]);
                    }
                }
                
                collectAssistObjects(child, temp);
                
                if (temp.size() > 0 && grandChildCount > 0) {
                    temp.remove(temp.size() - 1);
                }
                
                result.addAll(temp);
            }
        }
        
        return (ISolidObject[]) result.toArray(new ISolidObject[result.size()]);
    }

}
