/*
 * Exposes one shape's animation effect on a slide through the effect, style, timing, path, options
 * and enhancement interfaces at once, and the accessors for those sub-views return this same
 * object. Getters and setters forward to the AnimationEffect, and several of them share one field.
 * The opacity scale backs opacity, text level, brightness and contrast level. The auto-play flag
 * backs both the horizontal flag and whether getOffset reports the delay, and the loop type backs
 * both the colour type and the choice made in getColor. The slide supplies the palette, theme
 * index and model used for colour and name lookups.
 */
package app.layout5;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.tools.api.IEffect;
import app.tools.api.IEffectEnhancement;
import app.tools.api.IEffectOptions;
import app.tools.api.IEffectPath;
import app.tools.api.IEffectStyle;
import app.tools.api.IEffectTiming;
import app.tools.graphics.IShapeRange;
import app.transition.AnimationUtils;
import app.clipboard.ShapeObject;
import animation.effect.AnimationEffect;
import app.slide.layout.SheetModel;
import app.media.resource.table.PresetTable;
import app.text.bundle.messages.Strings;

import java.awt.Color;

public class ShapeAdapter 

    implements IEffect,IEffectStyle,IEffectTiming,IEffectPath,IEffectOptions,IEffectEnhancement
{

    /**
     * The shape is used only to build a shape range, while animation and slide are read by most
     * methods.
     */
    public ShapeAdapter(ISolidObject shape,AnimationEffect animation,SheetModel slide)
    {
        this.shape=shape;
        this.animation=animation;
        this.slide=slide;
    }
    @Override
    public Color getClipColor()
    {
        // A clip id other than -1 picks a palette entry mapped through the slide's theme index.
        // With -1, the stroke id is taken directly as an RGB integer.
        int tt = animation.getClipId();
        if(tt!=-1)
            return slide.getPalette().getMappedColor(slide.getThemeIndex(), tt);
        else
            return new Color(animation.getStrokeId());
    }
    @Override
    public Color getBackColor()
    {
        // A background colour is not stored, so this is always null.
        return null;
    }
    @Override
    public float getOpacity()
    {
        return animation.getOpacityScale();
    }
    @Override
    public int getGroup()
    {
        return animation.getGroupId();
    }
    @Override
    public int getLevel()
    {
        return animation.getLevel9();
    }
    @Override
    public String getText()
    {
        return animation.getText();
    }
    @Override
    public float getTextLevel()
    {
        // Reads the same opacity scale as getOpacity, so setting either value changes both.
        return animation.getOpacityScale();
    }
    @Override
    public int getFlags()
    {
        return animation.getFlagsRaw();
    }
    @Override
    public float getBrightness()
    {
        return animation.getOpacityScale();
    }
    @Override
    public int getContrast()
    {
        // Contrast is not stored, so this is always 0.
        return 0;
    }
    @Override
    public float getContrastLevel()
    {
        return animation.getOpacityScale();
    }
    @Override
    public boolean isShrink()
    {
        return animation.isShrinking();
    }
    @Override
    public boolean isEnabled()
    {
        return animation.isEnabled();
    }
    @Override
    public boolean isVisible()
    {
        return animation.isVisible();
    }
    @Override
    public void setShrink(boolean shrink)
    {
        animation.setShrinking(shrink);
    }
    @Override
    public void setClipColor(Color color)
    {
    }
    @Override
    public void setBackColor(Color color)
    {
    }
    @Override
    public void setTransparency(int trast)
    {
    }
    @Override
    public void setClipColorIndex(int color)
    {
    }
    @Override
    public void setOpacity(float opacity)
    {
        animation.setOpacityScale(opacity);
    }
    @Override
    public void setType(int type)
    {
        animation.setEffectType(type);
    }
    @Override
    public void setEnabled(boolean enabled)
    {
        animation.setEnabled(enabled);
    }
    @Override
    public void setText(String txt)
    {
        animation.setText(txt);
    }
    @Override
    public void setTextLevel(float level)
    {
        // Writes the shared opacity scale, the same value that setOpacity and setContrastLevel
        // write.
        animation.setOpacityScale(level);
    }
    @Override
    public void setFlags(int flags)
    {
        animation.setFlagsRaw(flags);
    }
    @Override
    public void setBackColorIndex(int color)
    {
    }
    @Override
    public void setVisible(boolean visible)
    {
        animation.setVisible(visible);
    }
    @Override
    public void setContrast(int trast)
    {
    }
    @Override
    public void setContrastLevel(float level)
    {
        animation.setOpacityScale(level);
    }
    @Override
    public String getName()
    {
        return AnimationUtils.getAnimationName(animation);
    }
    @Override
    public IEffectStyle getStyle()
    {
        // Returns this adapter because it implements the style view itself. getTiming, getOptions,
        // getEnhancement and getPath do the same.
        return this;
    }
    @Override
    public IEffectTiming getTiming()
    {
        return this;
    }
    @Override
    public int getType()
    {
        return animation.getEffectType();
    }
    @Override
    public int getEffectId()
    {
        return animation.getEffectId();
    }
    @Override
    public IShapeRange getShapeRange()
    {
        // Wraps just this shape in a new range, built on its sheet's view and mediator with 0 as
        // the last argument. A new range is created on every call.
        IShapeMediator sp = shape.getParent().getSheet().getMediator();
                return new ShapeObject(shape.getParent().getSheet().getView(), sp, new ISolidObject[] {
            shape
        }, 0);

    }
    @Override
    public IEffectOptions getOptions()
    {
        return this;
    }
    @Override
    public boolean isRewind()
    {
        // Rewind is not stored, so this is always false.
        return false;
    }
    @Override
    public void setRewind(boolean flag)
    {
    }
    @Override
    public float getDuration()
    {
        // Duration is derived as end minus start: start 1.5 and end 4.0 give 2.5. setDuration
        // hands the time to the animation's own setter rather than to either end.
        return animation.getEnd()-animation.getStart();
    }
    @Override
    public float getSpeed()
    {
        return animation.getSpeed();
    }
    @Override
    public float getStartTime()
    {
        return animation.getStartTime();
    }
    @Override
    public int getDirection()
    {
        return animation.getDirection();
    }
    @Override
    public boolean isReverse()
    {
        return animation.isReverse();
    }
    @Override
    public boolean isActive()
    {
        // isActive and setActive share the enabled flag with isEnabled and setEnabled, and isShown
        // and setShown share the visible flag.
        return animation.isEnabled();
    }
    @Override
    public boolean isShown()
    {
        return animation.isVisible();
    }
    @Override
    public void setDuration(float time)
    {
        animation.setDuration(time);
    }
    @Override
    public void setSpeed(int time)
    {
        // Speed codes 0, 2, 3, 4, 5 and 10 map in that order to easing presets 0 to 5 and leave
        // the stored speed unchanged. Any other code, such as 1 or 7, sets easing to -1 and stores
        // the code itself as the speed, so setSpeed(7) gives easing -1 and speed 7.
        if (time == 0)
        {
            animation.setEasing(0);

        }
        else
        if (time == 2)
        {
            animation.setEasing(1);
        }
        else
        if (time == 3)
        {
            animation.setEasing(2);
        }
        else
        if (time == 4)
        {
            animation.setEasing(3);
        }
        else
        if (time == 5)
        {
            animation.setEasing(4);
        }
        else
        if (time == 10)
        {
            animation.setEasing(5);
        }
        else
        {
            animation.setEasing(-1);
            animation.setSpeed(time);
        }
    }
    @Override
    public void setReverse(boolean visible)
    {
        animation.setReverse(visible);
    }
    @Override
    public void setActive(boolean enabled)
    {
        animation.setEnabled(enabled);
    }
    @Override
    public void setShown(boolean visible)
    {
        animation.setVisible(visible);
    }
    @Override
    public void setStartTime(float start)
    {
        animation.setStartTime(start);
    }
    @Override
    public void setDirection(int dir)
    {
        animation.setDirection(dir);
    }
    @Override
    public int getColorType()
    {
        // The colour type is the loop type, the same value that getColor branches on.
        return animation.getLoopType();
    }
    @Override
    public int getMaxCount()
    {
        // The max count reads the shape target value.
        return animation.getShapeTarget();
    }
    @Override
    public Color getColor()
    {
        // Loop type 0 resolves the anchor colour against this slide, 1 uses the stored anchor RGB,
        // and any other value yields null.
        int c = animation.getLoopType();
        if (c < 2)
        {
            if (c == 0)
                return new Color(animation.resolveAnchorColor(slide));
            if (c == 1)
                return new Color(animation.getAnchorRgb());
        }
        return null;
    }
    @Override
    public float getOffset()
    {        if (animation.isAutoPlay()){
                // The delay counts as an offset only while auto-play is on. Otherwise 0 is
                // reported even if a delay is stored.
                return animation.getDelayTime();

        }

        return 0.0F;
    }
    @Override
    public IEffectEnhancement getEnhancement()
    {
        return this;
    }
    @Override
    public int getAnchor()
    {
        return animation.getAnchorType();
    }
    @Override
    public IEffectPath getPath()
    {
        return this;
    }
    @Override
    public float getScale()
    {
        return animation.getScalePercent();
    }
    @Override
    public int getSplitMode()
    {
        return animation.getSplitMode();
    }
    @Override
    public boolean isHorizontal()
    {
        // Shares the auto-play flag, so setHorizontal(false) also makes getOffset return 0.
        return animation.isAutoPlay();
    }
    @Override
    public boolean isMirror()
    {
        // Mirror reads the looping flag.
        return animation.isLooping();
    }
    @Override
    public void setColorType(int type)
    {
        animation.setLoopType(type);
    }
    @Override
    public void setHorizontal(boolean horizontal)
    {
        animation.setAutoPlay(horizontal);
    }
    @Override
    public void setMirror(boolean flip)
    {
        animation.setLooping(flip);
    }
    @Override
    public void setMaxCount(int max)
    {
        animation.setShapeTarget(max);
    }
    @Override
    public void setColor(Color color)
    {
        // A null colour is ignored. Otherwise the anchor id is set to -1 and the RGB is stored,
        // and getColor returns it only while the loop type is 1.
        if (color != null)
        {
            animation.setAnchorId(-1);
            animation.setAnchorRgb(color.getRGB());
        }
    }
    @Override
    public void setOffset(float offset)
    {
        animation.setDelayTime(offset);
    }

    @Override
    public void setEnhancement(IEffectEnhancement target)
    {
    }

    @Override
    public void setAnchor(int anchor)
    {
        animation.setAnchorType(anchor);
    }
    @Override
    public void setPath(IEffectPath motion)
    {
    }
    @Override
    public void setScale(float scale)
    {
        animation.setScalePercent(scale);
    }
    @Override
    public void setSplitMode(int mode)
    {
        animation.setSplitMode(mode);
    }
    @Override
    public String getPresetName()
    {
        // A preset index from 1 up to two below the preset table length names a built-in preset:
        // with a 20-entry table, indices 1 to 18 qualify, while 0 and 19 fall through. Otherwise a
        // non-negative after-index is looked up in the model's link names. Null is returned when
        // that array is missing or the index is past its end.
        int sid = animation.getPresetIndex();
        if (sid > 0 && sid < PresetTable.entries.length - 1)
            return Strings.presetNames[sid];
        sid = animation.getAfterIndex();
        if (sid > -1)
        {
            String ss[] = slide.getModel().getLinkNames();
            if (ss != null && sid < ss.length)
                return ss[sid];
        }
        return null;
    }
    @Override
    public void setPresetName(String s)
    {
    }
    @Override
    public void clearPreset()
    {
    }
    @Override
    public void setLinkName(String s)
    {
    }
    private ISolidObject shape;
    private AnimationEffect animation;
    private SheetModel slide;
}
