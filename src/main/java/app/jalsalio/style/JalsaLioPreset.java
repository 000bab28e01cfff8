/*
 * Supplies per-node overlay colors, weights, adjustment factors and glyph shapes for one
 * configured style and level, on top of the inherited ColorPalette behavior. One shared instance
 * is reconfigured by the static factories. configure stores style, level and variant, and
 * regenerates shapes and colors only when the inputs they depend on changed. On level 2 with a
 * variant, overlay color and weight each supply a default when the other is set. getAdjValues
 * filters out listed style and node pairs, and otherwise fills a reused three-element array.
 */
package app.jalsalio.style;

import java.awt.Color;
import java.awt.Shape;

public final class JalsaLioPreset extends ColorPalette
{
    /**
     * Private, so the only object is the one held in instance and callers reach it through the
     * static factories.
     */
    private JalsaLioPreset()
    {
    }

    @Override
    public Color getOverlayColor(int node_index)
    {
        Color foreground = super.getOverlayColor(node_index);
        
        // On level 2 with a variant, a node that has an overlay color but zero weight is drawn
        // light gray. The weight comes from super, because the overridden getWeight returns 0.7
        // for exactly this node and would hide the zero.
        if (hasVariant() && (level == 2) 
        		&& (foreground != null) 
        		&& (super.getWeight(node_index) == 0f))
        {
            foreground = java.awt.Color.LIGHT_GRAY;
        }
        
        return foreground;
    }
    
    @Override
    public float getWeight(int node_index)
    {
        float weight = super.getWeight(node_index);
        
        Color overlay = super.getOverlayColor(node_index);
        
        // Mirrors getOverlayColor: the same level 2 variant case with an overlay color and zero
        // weight gets 0.7. The overlay is read from super, whose null-ness matches the overridden
        // method.
        if (weight == 0f
        		&& hasVariant() 
        		&& (level == 2) 
        		&& (overlay != null))
        {
            weight = 0.7f;
        }
        return weight;
    }

    public float[] getAdjValues(int node_index)
    {
        // Null means no adjustment. It is returned without a variant, for level 0 or level 4 and
        // above, and for the style and node pairs listed below.
        if(!hasVariant()) return null;

        if(level == 0 || level >= 4)
            return null;

        // Because && binds tighter than ||, styles 93 and 97 exclude node 1 on every level and
        // node 0 only on level 1. Styles 90, 110 and 111 exclude every node. Style 68 uses count,
        // the glyph count set by configure, so its second test is the last glyph.
        if ((style == 6 && node_index % 2 == 0)
                || (style == 7 && node_index % 2 == 1)
                || (style == 8 && node_index > 1)
                || (style == 11 && node_index == 0)
                || (style == 12 && node_index % 2 == 1)
                || (style == 14 && node_index == 2)
                || (style == 16 && node_index == 0)
                || (style == 18 && node_index < 2)
                || (style == 24 && node_index == 1)
                || (style == 25 && node_index > 20)
                || (style == 26 && node_index % 2 == 0)
                || (style == 31 && (node_index == 0 || node_index == 3 || node_index == 4))
                || (style == 40 && (node_index == 2 || node_index == 4))
                || (style == 42 && node_index % 2 == 1)
                || (style == 43 && node_index == 0 && level == 1)
                || (style == 46 && node_index % 2 == 0)
                || (style == 48 && node_index == 0 && level == 1)
                || (style == 51 && node_index % 2 == 0)
                || (style == 52 && node_index == 0)
                || (style == 60 && node_index == 0)
                || (style == 63 && (level == 1 && node_index == 0))
                || (style == 68 && (node_index == 1 || node_index == count - 1))
                || (style == 76 && node_index % 2 == 0)
                || (style == 83 && node_index < 3)
                || (style == 86 && node_index < 4)
                || (style == 87 && node_index < 3)
                || (style == 88 && node_index == 0)
                || (style == 89 && (node_index > 3 || node_index == 0))
                || (style == 90)
                || (style == 91 && node_index == 0)
                || (style == 92 && (node_index > 2 || node_index == 0))
                || (style == 93 && (level == 1 && node_index == 0 || node_index == 1))
                || (style == 94 && node_index == 0)
                || (style == 95 && node_index == 0)
                || (style == 97 && (level == 1 && node_index == 0 || node_index == 1))
                || (style == 98 && node_index < 4)
                || (style == 100 && node_index > 2)
                || (style == 102 && node_index == 1)
                || (style == 106 && node_index > 1)
                || (style == 108 && node_index == 0)
                || (style == 109 && level == 2 && node_index < 2)
                || (style == 110)
                || (style == 111)
                || (style == 113 && level == 1 && node_index == 0)
                || (style == 115 && level == 1 && node_index == 0)
                || (style == 119 && node_index == 0)
                || (style == 120 && node_index == 0)
                || (style == 121 && level == 1 && node_index > 4)
                || (style == 122 && node_index % 3 == 0)
                || (style == 123 && level == 1 && node_index == 0)
                || (style == 124 && (level == 1 || node_index == 1))
                || (style == 127 && node_index % 3 == 2)
                || (style == 130 && node_index % 4 == 2)
                || (style == 131 && node_index % 3 == 1)
                || (style == 132 && node_index == 2)
        )
            return null;
        else if (style == 85)
        {
            // Style 85 bypasses computeAdjValues. It returns a fresh {1, 1, 1} only on level 2
            // when variant is at most 1 or isSpecial accepts it; every other style 85 case gives
            // null.
            if (level == 2 && (variant <= 1 || isSpecial(variant)))
                return new float[]{1, 1, 1};
            else
                return null;
        }
        // The returned array is the adjValues field itself, so each call overwrites the values an
        // earlier caller received.
        computeAdjValues(node_index);
        return adjValues;
    }

    // Fills adjValues: larger factors on level 1, neutral ones when the node has no overlay color.
    private void computeAdjValues(int node_index)
    {
        int left;
        int top;
        float right;
        // Example: level 1 with an overlay color gives {5, 4, 5}, and levels 2 and 3 give {2, 2,
        // 2.15}.
        if (level == 1){
                left = 5;
                top = 4;
                right = 5F;
        }else{
        		left = 2;
        		top = 2;
        		right = 2.15F;
        }
        
        // The overridden getOverlayColor is null exactly when the inherited one is, so a node
        // without an overlay gets the neutral {1, 1, 1} on any level.
        if(getOverlayColor(node_index) == null){
        	left = 1;
     		top = 1;
     		right = 1F;
        }
    	adjValues[0] = left;
        adjValues[1] = top;   
        adjValues[2] = right;
    }

    /** Returns the shared preset, configured for the given style and level. */
    public static JalsaLioPreset forTypeAndLayout(int style, int level)
    {
        JalsaLioPreset p = instance;
        // Each factory returns the same object, so a reference kept from an earlier call reflects
        // the latest configure call. This variant passes -1 as the flag.
        p.configure(style, level, -1);
        return p;
    }

    public static JalsaLioPreset forTypeLayoutAndFlag(int style, int level, int variant)
    {
        JalsaLioPreset p = instance;
        // Same shared object as forTypeAndLayout, configured with the caller's variant.
        p.configure(style, level, variant);
        return p;
    }

    public int getMode()
    {
        return level;
    }

    public boolean supportsAdjust()
    {
        // Fourteen listed styles report no adjustment support; every other style, including
        // unlisted values, returns true.
        if (style == 1 || style == 4 || style == 7 || style == 8 || style == 9
                || style == 18 || style == 20 || style == 28 || style == 29 || style == 30
                || style == 57 || style == 122 || style == 125 || style == 128)
        {
            return false;
        }
        return true;
    }

    public int getFlags()
    {
        return variant;
    }

    private void configure(int type, int level, int flag)
    {
        // The change flags are taken before the fields are overwritten. hasVariant() is sampled
        // before and after the assignment, so a change in its answer also rebuilds the shapes.
        boolean typeChanged = (style != type);
        boolean levelChanged = (this.level != level);
        boolean flagChanged = (variant != flag);
        boolean hadvariant = hasVariant();

        style = type;
        variant = flag;
        this.level = level;

        //---- Generate shapes and colors

        if (typeChanged || (hadvariant != hasVariant()))
        {
            shapes = GlyphShapes.createShapes(style, hasVariant());
            // count follows the generated shape array, and getAdjValues reads it for style 68.
            count = shapes.length;
        }
        if (typeChanged || levelChanged || flagChanged)
        {
            // Colors and overlays are refilled when any of style, level or variant changed, even
            // when the shapes were kept.
            fillColors();
            fillOverlay();
        }
    }

    public Shape getSubShape(int node_index)
    {
        // Always null for every node.
        return null;
    }

    public Shape[] getShapes()
    {
        // Returns the field itself, which configure reassigns whenever it rebuilds shapes.
        return shapes;
    }

    public int getType()
    {
        return style;
    }

    //--------------------------------------------------------
    //                       data members
    //--------------------------------------------------------

    /** The complex shapes if used */
    private Shape[] shapes;
    /**
     * Output buffer reused by every getAdjValues call; indices 0, 1 and 2 receive the left, top
     * and right factors.
     */
    private float[] adjValues = new float[3];

    /**
     * Created when the class loads. Every factory configures and returns this one object, so all
     * callers share its current style, level and variant.
     */
    private static JalsaLioPreset instance = new JalsaLioPreset();
}
