/*
 * Paints a Slider as a thin horizontal line with a doubled, coloured stretch and a short vertical
 * mark for the thumb. paintTrack draws the line and colours the stretch from the left end to the
 * thumb, or, after setCentered(true), the stretch between the midpoint and the thumb; paintThumb
 * draws the mark. Both use the pressed colour while the Slider reports getDragging or has focus, a
 * darker background when merely enabled, and the menu border colour when disabled. Both undo their
 * translate before returning.
 */
package app.shape.picture.ui;

import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.ShellMethods;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class SliderUI extends BasicSliderUI {
    /**
     * False by default, so the track fills from its left end; setCentered(true) switches
     * paintTrack to filling from the midpoint.
     */
    private boolean centered;
    protected Slider slider;

    public SliderUI(Slider b) {
        super(null);
        ShellMethods.enableInputMethods(b, false);
        slider = b;
    }
    @Override

    public void paintThumb(Graphics g) {
        // After the translate the mark is drawn at trackRect.x, DPIAdjust(5) above and below the
        // slider's vertical middle, doubled one unit to the right, and only for horizontal
        // sliders.
        Rectangle thumb = thumbRect;
        int top = slider.getHeight() / UIConstants.DPIAdjust(2) - UIConstants.DPIAdjust(5);
        int bottom = slider.getHeight() / UIConstants.DPIAdjust(2) + UIConstants.DPIAdjust(5);
        int thumbX = thumb.x;
        g.translate(thumbX, thumb.y);
        int x = trackRect.x;
		
        if(slider.isEnabled()) {
            g.setColor(slider.getBackground().darker());
            if(slider.getDragging() || slider.hasFocus()) {
                g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
            }
        } else {
            g.setColor(UIConstants.MENU_BORDER_COLOR);
        }

        if(slider.getOrientation() == JSlider.HORIZONTAL) {
            g.drawLine(x, top, x, bottom);
            g.drawLine(x + UIConstants.DPIAdjust(1), top, x + UIConstants.DPIAdjust(1), bottom);
        }

        g.translate(-thumbX, -thumb.y);
    }
    @Override

    public void paintTrack(Graphics g) {
        // The base line spans the whole track width at the slider's middle in whatever colour g
        // already holds; only the coloured stretch sets its own colour.
        Rectangle track = trackRect;
        g.translate(track.x, track.y);
        int width = track.width;
        int x = thumbRect.x;
        int y = slider.getHeight() / UIConstants.DPIAdjust(2);
        g.drawLine(0, y, width, y);
        // Centred mode fills between the midpoint width / DPIAdjust(2) and the thumb: with a
        // midpoint of 100, thumb x 40 fills 40 to 100, x 150 fills 100 to 150, and x below 0 or
        // beyond width draws no fill.
        if(centered) {
            if(x < 0 || x > width / UIConstants.DPIAdjust(2)) {
                if(x <= width / UIConstants.DPIAdjust(2) || x > width) {
                } else {
                    if(slider.isEnabled()) {
                        if(slider.getDragging() || slider.hasFocus()) {
                            g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
                        } else {
                            g.setColor(slider.getBackground().darker());
                        }
                    } else {
                        g.setColor(UIConstants.MENU_BORDER_COLOR);
                    }
                    g.drawLine(width / UIConstants.DPIAdjust(2), y, x, y);
                    g.drawLine(width / UIConstants.DPIAdjust(2), y + UIConstants.DPIAdjust(1), x, y + UIConstants.DPIAdjust(1));
                }
            } else {
                if(slider.isEnabled()) {
                    if(slider.getDragging() || slider.hasFocus()) {
                        g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
                    } else {
                        g.setColor(slider.getBackground().darker());
                    }
                } else {
                    g.setColor(UIConstants.MENU_BORDER_COLOR);
                }

                g.drawLine(x, y, width / UIConstants.DPIAdjust(2), y);
                g.drawLine(x, y + UIConstants.DPIAdjust(1), width / UIConstants.DPIAdjust(2), y + UIConstants.DPIAdjust(1));
            }
        } else if(x >= 0) {
            if(slider.isEnabled()) {
                if(slider.getDragging() || slider.hasFocus()) {
                    g.setColor(UIConstants.C2019_BUTTON_D_PRESSED);
                } else {
                    g.setColor(slider.getBackground().darker());
                }
            } else {
                g.setColor(UIConstants.MENU_BORDER_COLOR);
            }

            g.drawLine(0, y, x, y);
            g.drawLine(0, y + UIConstants.DPIAdjust(1), x, y + UIConstants.DPIAdjust(1));
        }

        // Focus is shown as a UI2019 dot shape around the track in the pressed colour.
        if(slider.hasFocus()) {
            UI2019.get(g, true).dot(0, slider.getHeight() / UIConstants.DPIAdjust(2) - UIConstants.DPIAdjust(5), trackRect.width + UIConstants.DPIAdjust(2), trackRect.height / 2 + UIConstants.DPIAdjust(3), 4, UIConstants.C2019_BUTTON_D_PRESSED);
        }

        g.translate(-trackRect.x, -trackRect.y);
    }

    public void setCentered(boolean v) {
        centered = v;
    }

    /**
     * Left empty so BasicSliderUI draws no focus rectangle; paintTrack shows focus instead.
     */
    @Override
    public void paintFocus(Graphics g) {

    }
}
