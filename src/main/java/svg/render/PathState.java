/*
 * Holds the running state of a path walk: the current point, the start of the current subpath kept
 * in two identical coordinate pairs, and a short command code. setCommand turns a one-letter
 * segment string into the matching code from SvgConstants. setPoint and setPoints update the
 * coordinates as segments are consumed.
 */
package svg.render;

/**
 * 路径状态类，用于在路径渲染过程中维护当前的坐标和命令状态。
 */
public class PathState {
    /**
     * 当前命令代码，对应SvgConstants中的CMD_*常量。
     */
    protected short commandCode;
    
    /**
     * 当前点的X坐标。
     */
    protected float pointX;
    
    /**
     * 当前点的Y坐标。
     */
    protected float pointY;
    
    /**
     * 子路径的起始点X坐标。
     */
    protected float originX;
    
    /**
     * 子路径的起始点Y坐标。
     */
    protected float originY;
    
    /**
     * 子路径起始点X坐标的副本。
     */
    protected float subpathX;
    
    /**
     * 子路径起始点Y坐标的副本。
     */
    protected float subpathY;

    /**
     * 设置当前点的坐标。
     * 
     * @param x 点的X坐标。
     * @param y 点的Y坐标。
     */
    public void setPoint(float x, float y) {
        // Only the current point moves here; originX/originY and subpathX/subpathY keep the values
        // from the last setPoints call.
        this.pointX = x;
        this.pointY = y;
    }

    /**
     * 设置当前点的坐标和子路径起始点坐标。
     * 
     * @param originX 子路径的起始点X坐标。
     * @param originY 子路径的起始点Y坐标。
     * @param pointX 当前点的X坐标。
     * @param pointY 当前点的Y坐标。
     */
    public void setPoints(float originX, float originY, float pointX, float pointY) {
        // Both the origin pair and the subpath pair receive the same start coordinates, so they
        // are equal right after this call. The current point is set separately and may differ:
        // setPoints(0, 0, 5, 5) leaves origin and subpath at (0, 0) and the current point at (5,
        // 5).
        this.originX = originX;
        this.originY = originY;
        this.subpathX = originX;
        this.subpathY = originY;
        this.pointX = pointX;
        this.pointY = pointY;
    }

    /**
     * 设置当前命令代码。
     * 
     * @param command 命令字符串，对应SvgConstants中的SEG_*常量。
     */
    public void setCommand(String command) {
    		// Matching is case-sensitive and calls equals on the constant, so a null argument
    		// matches nothing instead of throwing. Any string not listed, such as "Z", leaves
    		// commandCode unchanged. Before the first match the field is 0, which is the same
    		// value as CMD_CLOSE.
    		if (SvgConstants.SEG_MOVE_ABS.equals(command)) {
    			commandCode = SvgConstants.CMD_MOVE_TO;
        } else if (SvgConstants.SEG_MOVE_REL.equals(command)) {
            commandCode = SvgConstants.CMD_MOVE_TO_REL;
        } else if (SvgConstants.SEG_LINE_ABS.equals(command)) {
            commandCode = SvgConstants.CMD_LINE_TO;
        } else if (SvgConstants.SEG_LINE_REL.equals(command)) {
            commandCode = SvgConstants.CMD_LINE_TO_REL;
        } else if (SvgConstants.SEG_HLINE_ABS.equals(command)) {
            commandCode = SvgConstants.CMD_HLINE_TO;
        } else if (SvgConstants.SEG_HLINE_REL.equals(command)) {
            commandCode = SvgConstants.CMD_HLINE_TO_REL;
        } else if (SvgConstants.SEG_VLINE_ABS.equals(command)) {
            commandCode = SvgConstants.CMD_VLINE_TO;
        } else if (SvgConstants.SEG_VLINE_REL.equals(command)) {
            commandCode = SvgConstants.CMD_VLINE_TO_REL;
        } else if (SvgConstants.SEG_CUBIC_ABS.equals(command)) {
            commandCode = SvgConstants.CMD_CUBIC_TO;
        } else if (SvgConstants.SEG_CUBIC_REL.equals(command)) {
            commandCode = SvgConstants.CMD_CUBIC_TO_REL;
        } else if (SvgConstants.SEG_SMOOTH_CUBIC_ABS.equals(command)) {
            commandCode = SvgConstants.CMD_SMOOTH_CUBIC_TO;
        } else if (SvgConstants.SEG_SMOOTH_CUBIC_REL.equals(command)) {
            commandCode = SvgConstants.CMD_SMOOTH_CUBIC_TO_REL;
        } else if (SvgConstants.SEG_QUAD_ABS.equals(command)) {
            commandCode = SvgConstants.CMD_QUAD_TO;
        } else if (SvgConstants.SEG_QUAD_REL.equals(command)) {
            commandCode = SvgConstants.CMD_QUAD_TO_REL;
        } else if (SvgConstants.SEG_SMOOTH_QUAD_ABS.equals(command)) {
            commandCode = SvgConstants.CMD_SMOOTH_QUAD_TO;
        } else if (SvgConstants.SEG_SMOOTH_QUAD_REL.equals(command)) {
            commandCode = SvgConstants.CMD_SMOOTH_QUAD_TO_REL;
        } else if (SvgConstants.SEG_ARC_ABS.equals(command)) {
            commandCode = SvgConstants.CMD_ARC_TO;
        } else if (SvgConstants.SEG_ARC_REL.equals(command)) {
            commandCode = SvgConstants.CMD_ARC_TO_REL;
        } else if (SvgConstants.SEG_CLOSE.equals(command)) {
            commandCode = SvgConstants.CMD_CLOSE;
        }
    }
}
