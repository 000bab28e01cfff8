/*
 * Builds two parallel color arrays for a numbered style. fillColors fills colors and fillOverlay
 * fills overlay, and the public constructor runs them in that order because many overlay branches
 * copy entries out of colors. Both methods take their mode from variant when it is zero or more,
 * otherwise from level. Modes 0 to 2 count as basic and 3 to 7 as ranged. From 8 upward, each run
 * of five modes shares one accent index, and the first mode of each run up to 33 is treated as
 * special. Callers then read single entries by index through getColor, getGradient, getWeight,
 * getSpan and getOverlayColor.
 */
package app.jalsalio.style;

import java.awt.Color;
import java.util.Arrays;

/**
 * Base class for generating and managing color palettes.
 * <p>
 * This class builds the fill colors and the overlay colors for a style,
 * picked by variant or, when no variant is set, by level.
 * It can be subclassed to implement style-specific color logic.
 * </p>
 */
public class ColorPalette {

  public static final int MODE_A = 0;

  public static final int MODE_B = 1;

  public static final int MODE_C = 2;

  /**
   * MODE_D carries the same value as MODE_A, so the two are interchangeable wherever a mode number
   * is compared.
   */
  public static final int MODE_D = MODE_A;

  /**
   * Selects the branch taken in fillColors and fillOverlay. The default of -1 matches no case, so
   * fillColors falls through to the plain gradient and fillOverlay leaves only the base colors.
   */
  protected int style = -1;

  /**
   * A negative value means no variant is set; hasVariant tests for zero or more. Once a variant is
   * set it replaces level as the mode, but getWeight, getSpan and getGradient still read level
   * directly.
   */
  protected int variant = -1;


  /**
   * Parallel per-slot arrays addressed by the same index. A null entry is a deliberate empty slot
   * that getGradient reports as null. The overlay array can be replaced by one of another length,
   * as style 25 does with 24 entries.
   */
  protected Color[] colors, overlay;

  /**
   * count fixes the array length, and most styles assume a particular shape. Pair layouts need an
   * even count, triple layouts a multiple of three, and several styles index fixed slots such as
   * 8, 12 or 20.
   */
  protected int level = -1, count;

  /**
   * The public constructor sets this to false, so the branches it guards in styles 22 and 41 run
   * only when a subclass leaves it at true or sets it.
   */
  protected boolean mirroredColors = true;


  /**
   * Leaves colors and overlay null and style, variant and level at -1. A subclass must fill the
   * arrays itself before getColor is called, or that call throws a NullPointerException;
   * getOverlayColor instead returns null.
   */
  protected ColorPalette() {
  }


  public ColorPalette(int style, int variant, int level, int count) {
    this.style = style;
    this.variant = variant;
    this.level = level;
    this.count = count;
    this.mirroredColors = false;

    // fillColors must run first, since fillOverlay reads colors for many styles, such as 6, 7, 10,
    // 12 and 23.
    fillColors();
    fillOverlay();
  }


  /**
   * Allocates colors with count entries and fills it according to style. Some branches replace the
   * array entirely through rebuildColors or fillBorderColors; a fresh array of count entries is
   * assigned, and later writes in the same branch go to that new array. Slots a branch never
   * writes stay null. Indexes are not bounds-checked against count, so each style relies on its
   * expected count.
   */
  protected void fillColors() {
    // The variant wins whenever it is zero or more; otherwise the level is the mode. For example,
    // variant 3 with level 1 gives mode 3, and variant -1 with level 1 gives mode 1.
    int mode = hasVariant() ? variant : level;
    int n = count;

    colors = new Color[n];

    switch (style) {
      // Pairs: each odd slot takes pick i/2 of a gradient with n/2 steps, and each even slot takes
      // a background or tinted base. With n = 8, m is 4, and the pair at i = 4 sets colors[5] to
      // pickColor(mode, 2, 4). The count must be even, since each step writes i + 1.
      case 6 -> {
        int m = n / 2;

        for (int i = 0; i < n; i += 2) {
          colors[i] = !isBasic(mode) && !isSpecial(mode) ? ColorPalette2.getBackgroundColor(1) : ColorPalette2.lightTint(getBaseColor(mode, 0));
          colors[i + 1] = pickColor(mode, i / 2, m);
        }
      }
      // rebuildColors fills each pair with the same pick, then the second slot of every pair is
      // tinted so the two differ.
      case 7 -> {
        rebuildColors();

        for (int i = 0; i < n; i += 2) {
          colors[i + 1] = ColorPalette2.lightTint(colors[i + 1]);
        }
      }
      // Each slot comes from createPattern, whose result depends only on the slot index and the
      // mode.
      case 8 -> {
        for (int i = 0; i < n; i++) {
          colors[i] = createPattern(i);
        }
      }
      case 9 -> {
        rebuildColors();
        for (int i = 1; i < n; i += 2) {
          // The odd slots of the rebuilt pairs are tinted. Basic modes 0 and 1 and special modes
          // tint the base color instead of the pick, so every odd slot is the same.
          Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : colors[i];
          colors[i] = ColorPalette2.lightTint(c);
        }
      }
      case 10 -> {
        // Triples: the middle slot is the pick and the last slot its tint. The first slot is
        // overwritten in both branches below with a tinted base or a background. With n = 9, m is
        // 3 and the triple at i = 6 uses pick 2.
        int m = n / 3;
        for (int i = 0; i < n; i += 3) {
          Color c = pickColor(mode, i / 3, m);
          colors[i] = c;
          colors[i + 1] = c;
          colors[i + 2] = ColorPalette2.lightTint(c);
          if(mode < 2 || isSpecial(mode)) {
            colors[i] = ColorPalette2.lightTint(getBaseColor(mode, i));
          } else {
            colors[i] = ColorPalette2.getBackgroundColor(mode == 2 ? 2 : 1);
          }
        }
      }
      case 11 -> {
        // Alpha 64 makes the first twelve slots translucent.
        int a = 64;

        // Without a variant, fifteen slots are written: twelve translucent picks over 12 steps,
        // then three opaque picks over 3 steps at slots 12 to 14. With a variant, only slots 0 and
        // 1 are written, holding one pick as a translucent and an opaque copy.
        if (!hasVariant()) {
          int m = 12;
          for (int i = 0; i < m; i++) {
            Color c = pickColor(mode, i, m);
            if(mode == 2) {
              c = ColorPalette2.lightTint(c);
            }
            Color pc = new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
            colors[i] = pc;
          }

          int l = 3;
          colors[m] = pickColor(mode, 0, l);
          colors[m + 1] = pickColor(mode, 1, l);
          colors[m + 2] = pickColor(mode, 2, l);
        } else {
          Color c = pickColor(mode, 0, 2);
          colors[0] = new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
          colors[1] = c;
        }
      }
      case 12, 13 -> {
        // Pairs with the pick in the odd slot and a tinted color in the even slot. In basic modes
        // 0 and 1 and in special modes, that tint comes from the base color rather than from the
        // pick.
        int m = n / 2;
        for (int i = 0; i < n; i += 2) {
          colors[i + 1] = pickColor(mode, i / 2, m);
          colors[i] = mode < 2 || isSpecial(mode) ? ColorPalette2.lightTint(getBaseColor(mode, i + 1)) : ColorPalette2.lightTint(colors[i + 1]);
        }
      }
      case 14 -> {
        // Rounding up gives the pick half the odd slot. With n = 7, m is 4, so slots 0 to 3 get
        // picks 0 to 3 and slots 4 to 6 get the background, which uses variant 2 in mode 2 and
        // variant 1 otherwise.
        int m = (n + 1) / 2;
        int bgColor = mode == 2 ? 2 : 1;

        for (int i = 0; i < m; i++) {
          colors[i] = pickColor(mode, i, m);
        }
        for (int i = m; i < n; i++) {
          colors[i] = ColorPalette2.getBackgroundColor(bgColor);
        }
      }
      case 15 -> {
        // Slots 3 to 8 take six picks, and slots 0 to 2 share one tint, so count must be at least
        // 9.
        int m = 6;
        for (int i = 3; i < 3 + m; i++) {
          colors[i] = pickColor(mode, i - 3, m);
        }

        Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 3) : colors[3];
        colors[2] = colors[1] = colors[0] = ColorPalette2.lightTint(c);
      }
      case 16 -> {
        fillBorderColors();
      }
      case 17 -> {
        fillBorderColors();
        // The copy keeps the border layout intact while entries are moved. Without a variant,
        // picks 5 to 8 move to 0 to 3, tints 1 to 4 move to 4 to 7, and slot 8 repeats the new
        // slot 4, the former tint at 1. With a variant, slot 4 repeats the new slot 2, the former
        // tint at 1.
        Color[] c = new Color[n];
        for(int i = 0; i < n; i++) {
          c[i] = colors[i];
        }

        if(hasVariant()) {
          colors[0] = c[3];
          colors[1] = c[4];
          colors[2] = c[1];
          colors[3] = c[2];
          colors[4] = colors[2];
        } else {
          colors[0] = c[5];
          colors[1] = c[6];
          colors[2] = c[7];
          colors[3] = c[8];
          colors[4] = c[1];
          colors[5] = c[2];
          colors[6] = c[3];
          colors[7] = c[4];
          colors[8] = colors[4];
        }
      }
      case 18 -> {
        // The upper half is filled first with tinted picks over n/2 steps, or with a tinted base
        // in basic and special modes. The lower half then gets a tinted background in non-basic
        // modes and a tinted base otherwise.
        int m = n / 2;
        for (int i = m; i < n; i++) {
          Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : pickColor(mode, i - m, m);
          colors[i] = ColorPalette2.lightTint(c);
        }

        for (int i = 0; i < m; i++) {
          Color c = !isBasic(mode) && !isSpecial(mode) ? ColorPalette2.getBackgroundColor(1) : getBaseColor(mode, 0);
          colors[i] = ColorPalette2.lightTint(c);
        }
      }
      case 19 -> {
        // The lower half holds the picks and the upper half their tints, so slot i + m mirrors
        // slot i. In modes 0 and 1 and in special modes, the upper half is a uniform tinted base.
        int m = n / 2;
        for (int i = 0; i < m; i ++) {
          Color c = pickColor(mode, i, m);
          colors[i] = c;
        }

        for (int i = m; i < n; i++) {
          Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : colors[i - m];
          colors[i] = ColorPalette2.lightTint(c);
        }
      }
      case 20 -> {
        rebuildColors();
      }
      case 21 -> {
        rebuildColors();
        for (int i = 0; i < n; i += 2) {
          colors[i + 1] = ColorPalette2.lightTint(colors[i + 1]);
        }

        // In modes 0 and 1 and in special modes, every odd slot is replaced by one tinted base
        // color, which overrides the per-pair tint applied just above.
        if (mode < 2 || isSpecial(mode)) {
          Color c = getBaseColor(mode, 0);
          Color baseColor = ColorPalette2.lightTint(c);
          for (int i = 1; i < n; i += 2) {
            colors[i] = baseColor;
          }
        }
      }
      case 22 -> {
        Color c;
        // Slot 0 plus pairs: with n = 7, m is 3, and the odd slots 1, 3 and 5 start pairs that
        // take picks 0, 1 and 2. A ranged mode replaces slot 0 with an accent: modes 3 and 4 use
        // accent 1 and mode 6 uses accent 3.
        int m = (n - 1) / 2;
        colors[0] = pickColor(mode, 0, m);
        for (int i = 1; i < n; i += 2) {
          colors[i] = colors[i + 1] = pickColor(mode, i / 2, m);
        }

        if (isRanged(mode)) {
          c = ColorPalette2.getAccentColor(mode < 5 ? 1 : mode - 3);
          colors[0] = c;
        } else {
          if (mode > 7) {
            // q is the position within the five-mode run. For q 3, k is (n + 1)/2; with n = 7, k
            // is 4, which is even, so slots 5 and 6 copy slot 4. For q 4 with mirroredColors,
            // slots 0, 4 and 6 get fixed alphas of 180, 192 and 128.
            int q = (mode - 8) % 5;
            if (q == 3) {
              int k = (n + 1) / 2;
              if ((k % 2) == 0) {
                colors[k + 1] = colors[k + 2] = colors[k];
              }
            } else if (mirroredColors && q == 4) {
              colors[0] = ColorPalette2.withAlpha(colors[0], 180);
              colors[4] = ColorPalette2.withAlpha(colors[4], 192);
              colors[6] = ColorPalette2.withAlpha(colors[6], 128);
            }
          }
        }
      }
      case 23, 26, 51 -> {
        rebuildColors();
        for (int i = 0; i < n; i += 2) {
          colors[i] = ColorPalette2.lightTint(colors[i]);
        }
      }
      case 24 -> {
        rebuildColors();

        Color c;
        // Odd slots get a tinted base in basic and special modes and the background otherwise, and
        // mode 2 switches them to background variant 2. A variant in a ranged mode sets slot 0 to
        // an accent: modes 3 and 4 use accent 2, and mode 6 uses accent 4.
        boolean f = isBasic(mode) || isSpecial(mode);
        int w = 1;
        for (int i = w; i < n; i += 2) {
          colors[i] = f ? ColorPalette2.lightTint(getBaseColor(mode, 0)) : ColorPalette2.getBackgroundColor(1);
          if(mode == 2) {
            colors[i] = ColorPalette2.getBackgroundColor(2);
          }
        }

        if (hasVariant() && isRanged(mode)) {
          c = ColorPalette2.getAccentColor(mode < 5 ? 2 : mode - 2);
          colors[0] = c;
        }
      }
      case 25 -> {
        // All but the last three slots form one gradient, and the last three share the background.
        int m = n - 3;
        for (int i = 0; i < m; i++) {
          colors[i] = pickColor(mode, i, m);
        }

        Color bg = ColorPalette2.getBackgroundColor(mode == 2 ? 2 : 1);
        colors[n - 3] = colors[n - 2] = colors[n - 1] = bg;
      }
      case 29 -> {
        int m = n - 2;
        // The first and last slots share one color, and the picks between them run over n - 2
        // steps. For modes above 7, both ends become the run's accent; for example, mode 14 gives
        // (14 - 8)/5 + 1 = 2.
        Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : pickColor(mode, 0,  m);
        colors[0] = colors[n - 1] = c;

        for(int i = 1; i < n - 1; i++) {
          colors[i] = pickColor(mode, i - 1, m);
        }

        if (mode > 7) {
          c = ColorPalette2.getAccentColor((mode - 8) / 5 + 1);
          colors[0] = colors[n - 1] = c;
        }
      }
      case 30 -> {
        int step = 2;
        int m = n / step;

        for (int i = 0; i < n; i += step) {
          // With a variant the picks run forward. Without one they run backward: with n = 8 the
          // pair at i = 0 uses k = 4 - 0 - 1 = 3, and the pair at i = 6 uses k = 0. Each odd slot
          // is the tint of the pick in front of it.
          int k = hasVariant() ? i / step : (n / step - i / step - 1);
          colors[i] = pickColor(mode, k, m);
          colors[i + 1] = ColorPalette2.lightTint(colors[i]);
        }
      }
      case 31 -> {
        // Slot 0 is left null, slots 1 to m hold picks, and the rest hold the background. With n =
        // 7, m is 3, so slots 4 to 6 are background.
        int m = (n - 1) / 2;
        colors[0] = (Color)null;

        for(int i = 1; i < m + 1; i++) {
          colors[i] = pickColor(mode, i - 1, m);
        }

        for(int i = m + 1; i < n; i++) {
          colors[i] = ColorPalette2.getBackgroundColor(mode == 2 ? 2 : 1);
        }
      }
      case 32 -> {
        // Slot 0 is the only pick. Every other slot gets alpha 230, and in mode 2 slots 1 to 3
        // switch to background variant 2 at the same alpha, so count must be at least 4.
        colors[0] = pickColor(mode, 0, n);

        for (int i = 1; i < n; i++) {
          Color c = !isBasic(mode) && !isSpecial(mode) ? ColorPalette2.getBackgroundColor(1) : ColorPalette2.lightTint(getBaseColor(mode, 0));
          colors[i] = new Color(c.getRed(), c.getGreen(), c.getBlue(), 230);
        }

        if(mode == 2) {
          Color c = ColorPalette2.getBackgroundColor(2);
          c = ColorPalette2.withAlpha(c, 230);
          colors[3] = colors[2] = colors[1] = c;
        }
      }
      case 33 -> {
        // A pick is spread over 4 steps when q is 3 and over 3 steps otherwise, but only the first
        // three are used. Slots 3 to 5 share one base color, tinted only in basic and special
        // modes.
        int m = mode > 7 && (mode - 8) % 5 == 3 ? 4 : 3;
        colors[0] = pickColor(mode, 0, m);
        colors[1] = pickColor(mode, 1, m);
        colors[2] = pickColor(mode, 2, m);
        Color c = getBaseColor(mode, 0);
        colors[3] = colors[4] = colors[5] = !isBasic(mode) && !isSpecial(mode) ? c : ColorPalette2.lightTint(c);
      }
      case 34 -> {
        int m = n / 3;
        // Triples with a pick, a null middle slot and a base color, which is tinted in basic and
        // special modes.
        for (int i = 0; i < n; i += 3) {
          Color c = pickColor(mode, i / 3, m);

          colors[i] = c;
          colors[i + 1] = (Color)null;
          c = getBaseColor(mode, 0);
          colors[i + 2] = !isBasic(mode) && !isSpecial(mode) ? c : ColorPalette2.lightTint(c);
        }
      }
      case 35 -> {
        for (int i = 0; i < n; i++) {
          Color c = pickColor(mode, i, n);
          // Every slot gets half opacity, except slot 3, which stays opaque in modes 12, 22, 27
          // and 37.
          int a = 128;
          if (mode == 12 && i == 3) {
            a = 255;
          } else if ((mode == 22 || mode == 27 || mode == 37) &&  i == 3) {
            a = 255;
          }
          colors[i] = ColorPalette2.withAlpha(c, a);
        }
      }
      case 36 -> {
        int m = (n - 1) / 2;
        colors[0] = isRanged(mode) ? ColorPalette2.getAccentColor(mode < 5 ? 1 : mode - 3) : pickColor(mode, 0, m);
        for (int i = 1; i < n; i += 2) {
          // In ranged modes, each pair takes an accent index that starts at 2 + (mode - 3)%5 and
          // wraps back to 1 from 7. For mode 6 and i = 5, k is 2 + 2 + 3 = 7, which becomes (7%7)
          // + 1 = 1. Other modes pick over m + 1 steps.
          int k = 2 + i / 2 + (mode - 3) % 5;
          Color c = isRanged(mode) ? ColorPalette2.getAccentColor(k < 7 ? k : (k % 7) + 1) : pickColor(mode, i / 2, m + 1);
          colors[i] = colors[i + 1] = c;
        }

        // For q 4, every slot is reset to alpha 192, including slot 0.
        if(mode > 7 && (mode - 8) % 5 == 4) {
          int a = 192;
          for (int i = 0; i < n; i++) {
            colors[i] = ColorPalette2.withAlpha(colors[i], a);
          }
        }
      }
      case 37 -> {
        // Rounding up lets an odd count end on a lone pick, and the i + 1 < n guard skips its
        // partner. In a ranged mode with a variant, the partner repeats the pick untinted; without
        // a variant, it takes a pick from a gradient one step shorter, and that pick is then
        // tinted.
        int m = (n + 1) / 2;
        for (int i = 0; i < n; i += 2) {
          colors[i] = pickColor(mode, i / 2, m);
          if (i + 1 < n) {
            Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : colors[i];
            c = isRanged(mode) ? (hasVariant() ? colors[i] : pickColor(mode, i / 2, m - 1)) : c;
            c = hasVariant() && isRanged(mode) ? c : ColorPalette2.lightTint(c);
            colors[i + 1] = c;
          }
        }
      }
      case 39 -> {
        // An odd count is expected: the loop stops one short, and the last slot is filled
        // afterwards with the final pick of the same m-step gradient. In mode 3, the first even
        // slot tints accent 1 instead.
        int m = (n + 1) / 2;
        for (int i = 0; i < n - 1; i += 2) {
          colors[i + 1] = pickColor(mode, i / 2, m);
          Color c = hasVariant() ? colors[i + 1] : mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : isRanged(mode) ? pickColor(mode, i / 2, m - 1) : colors[i + 1];
          c = mode == 3 && i == 0 ? ColorPalette2.getAccentColor(1) : c;
          colors[i] = ColorPalette2.lightTint(c);
        }
        colors[n - 1] = pickColor(mode, m - 1, m);
      }
      case 40 -> {
        // Triples followed by two tail slots. With n = 11, m is 4: the loop visits i = 0, 3 and 6
        // for picks 0 to 2, then slot 9 takes pick 3 and slot 10 a background or base at alpha
        // 196.
        int m = (n + 1) / 3;
        int a = 196;

        for (int i = 0; i < n - 2; i += 3) {
          colors[i] = pickColor(mode, i / 3, m);
          Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : colors[i];
          c = isRanged(mode) ? pickColor(mode, i / 3, m - 1) : c;
          c = hasVariant() && isRanged(mode) ? colors[i] : ColorPalette2.lightTint(c);
          colors[i + 1] = c;
          c = !isBasic(mode) && !isSpecial(mode) ? ColorPalette2.getBackgroundColor(1) : ColorPalette2.lightTint(getBaseColor(mode, 0));
          c = colors[i + 2] = ColorPalette2.withAlpha(c, a);
        }

        colors[n - 2] = pickColor(mode, m - 1, m);
        colors[n - 1] = !isBasic(mode) && !isSpecial(mode) ? ColorPalette2.getBackgroundColor(1) : ColorPalette2.lightTint(getBaseColor(mode, 0));
        colors[n - 1] = ColorPalette2.withAlpha(colors[n - 1], a);
      }
      case 41 -> {
        int m = (n + 1) / 3;


        for (int i = 0; i < n - 2; i += 3) {
          // Mirrors style 40 with the pick moved to the last slot of each triple and a tint in
          // front of it. The two tail slots follow the same order, with the pick last.
          colors[i + 2] = pickColor(mode, i / 3, m);
          Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : colors[i + 2];
          c = isRanged(mode) ? pickColor(mode, i / 3, m - 1) : c;
          c = hasVariant() && isRanged(mode) ? colors[i + 2] : ColorPalette2.lightTint(c);
          colors[i + 1] = c;

          colors[i] = mode < 2 || isSpecial(mode) ? ColorPalette2.lightTint(getBaseColor(mode, 0)) : ColorPalette2.lightTint(colors[i + 2]);
        }

        colors[n - 1] = pickColor(mode, m - 1, m);
        colors[n - 2] = mode < 2 || isSpecial(mode) ? ColorPalette2.lightTint(getBaseColor(mode, 0)) : ColorPalette2.lightTint(colors[n - 1]);

        // The public constructor clears mirroredColors, so this accent override applies only to
        // subclass instances. Without a variant, it writes slot 9, which needs a count of at least
        // 10.
        if (mirroredColors && mode == 3) {
          if(hasVariant()) {
            colors[0] = ColorPalette2.lightTint(ColorPalette2.getAccentColor(1));
            colors[3] = ColorPalette2.lightTint(ColorPalette2.getAccentColor(2));
          } else {
            colors[0] = ColorPalette2.lightTint(ColorPalette2.getAccentColor(1));
            colors[3] = ColorPalette2.lightTint(ColorPalette2.getAccentColor(3));
            colors[6] = ColorPalette2.lightTint(ColorPalette2.getAccentColor(4));
            colors[9] = ColorPalette2.lightTint(ColorPalette2.getAccentColor(2));
          }
        }
      }
      case 42 -> {
        int m = (n + 1) / 3;
        // b includes mode 2, unlike most styles here, which test mode < 2. So in mode 2 the base
        // slot is tinted as well.
        boolean b = mode < 3 || isSpecial(mode);
        Color bColor = getBaseColor(mode, 0);

        for (int i = 0; i < n - 2; i += 3) {
          colors[i] = (Color)null;
          colors[i + 1] = b ? ColorPalette2.lightTint(bColor) : bColor;
          colors[i + 2] = pickColor(mode, i / 3, m);
        }

        colors[n - 2] = b ? ColorPalette2.lightTint(bColor) : bColor;
        colors[n - 1] = pickColor(mode, m - 1, m);
      }
      case 43, 48 -> {
        boolean b = mode < 2 || isSpecial(mode);
        // Slot 0 is a tinted base in basic and special modes, or otherwise a tinted first pick of
        // a 2-step gradient. The other slots form one gradient over n - 1 steps.
        Color bColor = b ? getBaseColor(mode, 0) : pickColor(mode, 0, 2);
        colors[0] = ColorPalette2.lightTint(bColor);

        for (int i = 1; i < n; i++) {
          Color c = pickColor(mode, i - 1, n - 1);
          colors[i] = c;
        }
      }
      case 44 -> {
        int m = n / 2;

        for (int i = 0; i < n; i += 2) {
          colors[i] = pickColor(mode, i / 2, m);
          colors[i + 1] = ColorPalette2.getBackgroundColor(mode == 2 ? 2 : 1);
        }
      }
      case 45 -> {
        // Requires mode above 8 with q equal to 4, for example mode 12, 17 or 22. Each pick then
        // gets alpha 225.
        boolean t = mode > 8 && (mode - 8) % 5 == 4 ? true : false;

        for (int i = 0; i < n; i++) {
          Color c = pickColor(mode, i, n);
          c = t ? ColorPalette2.withAlpha(c, 225) : c;
          colors[i] = c;
        }
      }
      case 46 -> {
        int m = n / 2;
        // In the second half of the pairs with q 4, the odd slot reuses colors[1] at alpha 128. By
        // then colors[1] already holds the first pick written earlier in the loop.
        boolean t = mode > 7 && (mode - 8) % 5 == 4 ? true : false;

        for (int i = 0; i < n; i += 2) {
          Color c = pickColor(mode, i / 2, m);
          colors[i + 1] = t && i >= m ? ColorPalette2.withAlpha(colors[1] == (Color)null ? c : colors[1], 128) : c;
          c = ColorPalette2.lightTint(c);
          colors[i] = c;
        }
      }
      case 47 -> {
        int m = n / 2;
        for (int i = 0; i < n; i += 2) {
          Color c;
          // The even slot of every pair is one fixed color: accent 1 for modes 3 and 4, accent
          // mode - 3 for modes 5 to 7, otherwise the first pick.
          if(mode == 3 || mode == 4) {
            c = ColorPalette2.getAccentColor(1);
          } else if(mode >= 5 && mode <= 7) {
            c = ColorPalette2.getAccentColor(mode - 3);
          } else {
            c = pickColor(mode, 0, m);
          }

          colors[i] = c;
          colors[i + 1] = pickColor(mode, i / 2, m);
        }
      }
      case 52 -> {
        // Slot 0 is left null, and the rest hold a gradient over n - 1 steps.
        for (int i = 1; i < n; i++) {
          colors[i] = pickColor(mode, i - 1, n - 1);
        }
      }
      case 53 -> {
        int a = 128;
        int ta = 178;
        int m = 9;
        // Ranged modes put accent mode - 1 in slot 0 and spread picks 0 to 7 over 8 steps for
        // slots 1 to 8. Slots after 0 get alpha 128, and slot 0 stays opaque unless q is 4, which
        // gives it 178. Slots 9 to 12 then hold four opaque picks, so count must be at least 13.
        for(int i = 0; i < m; i++) {
          Color c;
          if(isRanged(mode)) {
            c = i == 0 ? ColorPalette2.getAccentColor(mode - 1) : pickColor(mode, i - 1, m - 1);
          } else {
            c = pickColor(mode, i, m);
          }
          colors[i] = i > 0 ? ColorPalette2.withAlpha(c, a) : mode > 8 && (mode - 8) % 5 == 4 ? ColorPalette2.withAlpha(c, ta) : c;
        }

        colors[9] = pickColor(mode, 0, 4);
        colors[10] = pickColor(mode, 1, 4);
        colors[11] = pickColor(mode, 2, 4);
        colors[12] = pickColor(mode, 3, 4);
      }
      case 54 -> {
        boolean b = mode < 2 || isSpecial(mode);

        // Slots 0 to 17 are picks over n steps. Slots 18 and 19 are a two-tone pair, tinted again
        // in mode 2 and when q is 1. The remaining indexes all write slot 20, which is mode 3's
        // accent 5, a background or a pick.
        for (int i = 0; i < n; i++) {
          if (i < 18) {
            colors[i] = pickColor(mode, i, n);
          } else if (i < 20) {
            Color c = b ? getBaseColor(mode, 0) : pickColor(mode, i - 18, 2);
            colors[i] = b ? ColorPalette2.lightTint(c) : c;
            colors[i] = mode == 2 || (mode > 8 && (mode - 8) % 5 == 1) ?  ColorPalette2.lightTint(colors[i]) : colors[i];
          } else {
            Color c = mode == 3 ? ColorPalette2.getAccentColor(5) : b ? ColorPalette2.getBackgroundColor(1) : pickColor(mode, mode > 8 && (mode - 8) % 5 == 3 ? 0 : 1, 2);
            colors[20] = c;
          }
        }
      }
      case 55, 59 -> {
        int m = (n + 1) / 2;
        // b adds q 1 to the basic and special modes, so those modes tint the partner slot too.
        boolean b = isBasic(mode) || isSpecial(mode) || (mode > 8 && (mode - 8) % 5 == 1);

        for (int i = 0; i < n; i += 2) {
          colors[i] = pickColor(mode, i / 2, m);

          if(i + 1 < n) {
            Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : colors[i];
            c = isRanged(mode) ? (hasVariant() ? colors[i] : pickColor(mode, i / 2, m - 1)) : c;
            c = b ? ColorPalette2.lightTint(c) : c;
            colors[i + 1] = c;
          }
        }
      }
      case 56 -> {
        // With n = 7, m is 3: slots 0 to 3 take picks over 4 steps, and slots 4 to 6 take picks 0
        // to 2 over 3 steps, each tinted and set to alpha 200.
        int m = (n - 1) / 2;

        for (int i = 0; i < n - m; i++) {
          colors[i] = pickColor(mode, i, m + 1);
        }

        for (int i = n - m; i < n; i++) {
          Color c = pickColor(mode, i - n + m, m);
          c = ColorPalette2.lightTint(c);
          c = ColorPalette2.withAlpha(c, 200);
          colors[i] = c;
        }
      }
      case 57 -> {
        int m = n / 3;

        for (int i = 0; i < n; i += 3) {
          // Triples with a pick, a null middle slot and the pick's tint.
          colors[i] = pickColor(mode, i / 3, m);
          colors[i + 2] = ColorPalette2.lightTint(colors[i]);
          colors[i + 1] = (Color)null;
        }
      }
      case 60 -> {
        // Null and pick pairs, then a final pick at n - 1, which also covers the odd slot left
        // after the loop.
        int m = (n + 1) / 2;
        for (int i = 0; i < n - 1; i += 2) {
          colors[i] = (Color)null;
          colors[i + 1] = pickColor(mode, i / 2, m);
        }
        colors[n - 1] = pickColor(mode, m - 1, m);
      }
      case 65, 66, 67, 61 -> {
        int m = (n + 1) / 2;
        // t marks q 4, b covers basic and special modes, and h marks q 1.
        boolean t = mode > 8 && (mode - 8) % 5 == 4 ? true : false;
        boolean b = mode < 2 || isSpecial(mode);
        boolean h = mode > 8 && (mode - 8) % 5 == 1 ? true : false;

        for (int i = 0; i < n - 1; i += 2) {
          if(b) {
            Color c = getBaseColor(mode, 0);
            colors[i] = ColorPalette2.lightTint(c);
          } else {
            Color c = pickColor(mode, i / 2, m - 1);
            colors[i] = t ? ColorPalette2.withAlpha(c, 255) : (mode == 2 || h) ? ColorPalette2.lightTint(c) : c;
          }

          Color c = pickColor(mode, i / 2, m);
          // With t, the odd slot's alpha drops as i grows: i = 0 gives 255 × 0.80 = 204, i = 2
          // gives 255 × 0.72 ≈ 183, and i = 4 gives 163.
          c = t ? ColorPalette2.withAlpha(c, (int)(255f * (1f - (20 + i * 4) / 100f))) : c;
          colors[i + 1] = c;
        }

        colors[n - 1] = pickColor(mode, m - 1, m);
      }
      case 62 -> {
        // The last 2m slots are pairs of a pick and its tint. Four slots remain with a variant and
        // eight without. The slots before them form a separate gradient over n - 2m steps.
        int m = hasVariant() ? 4 / 2 : 8 / 2;

        for (int i = 0; i < n - 2 * m; i++) {
          colors[i] = pickColor(mode, i, n - 2 * m);
        }

        boolean b = mode < 2 || isSpecial(mode);

        for (int i = n - 2 * m; i < n; i += 2) {
          int k = (i - (n - 2 * m)) / 2;
          Color c = pickColor(mode, k, m);
          colors[i] = c;
          c = b ? getBaseColor(mode, 0) : c;
          colors[i + 1] = ColorPalette2.lightTint(c);
        }
      }
      case 63 -> {
        // The picks are filled first because slot 0 may be tinted from colors[1].
        for (int i = 1; i < n; i++) {
          Color c = pickColor(mode, i - 1, n - 1);
          colors[i] = c;
        }
        boolean b = mode < 2 || isSpecial(mode);
        Color bColor = b ? getBaseColor(mode, 0) : colors[1];
        colors[0] = ColorPalette2.lightTint(bColor);
      }
      case 68 -> {
        // The inner gradient spans slots 2 to n - 2. With q 3 it is spread over n - 1 steps, so
        // only part of it is used; otherwise it spans exactly n - 3 steps.
        boolean t = mode > 8 && (mode - 8) % 5 == 3 ? true : false;
        for (int i = 2; i < n - 1; i++) {
          colors[i] = pickColor(mode, i - 2, t ? n - 1 : n - 3);
        }

        boolean b = mode < 2 || isSpecial(mode);
        Color bColor = b ? getBaseColor(mode, 0) : colors[2];
        colors[0] = ColorPalette2.lightTint(bColor);
        // In ranged modes, slot 1 takes an accent: 1 for mode 3, 2 for modes 4 and 5, and mode - 2
        // for modes 6 and 7. Both slot 1 and the last slot are set to alpha 102.
        Color c = isRanged(mode) ? ColorPalette2.getAccentColor(mode == 3 ? 1 : (mode <= 5) ? 2 : (mode - 2)) : bColor;
        c = ColorPalette2.withAlpha(c, 102);
        colors[1] = c;

        b = b || mode == 2;
        bColor = b ? getBaseColor(mode, 0) : ColorPalette2.getBackgroundColor(1);
        c = ColorPalette2.withAlpha(bColor, 102);
        colors[n - 1] = c;
      }
      case 76, 77 -> {
        int m = n / 2;
        for (int i = 0; i < n; i += 2) {
          colors[i] = (Color)null;
          colors[i + 1] = pickColor(mode, i / 2, m);
        }
      }
      case 69, 74, 79 -> {
        int m = n / 2;

        boolean b = mode < 2 || isSpecial(mode);
        Color bColor = b ? getBaseColor(mode, 0) : null;

        // q is -1 for modes 8 and below. For q 3 the gradient gets one extra step, so its last
        // step is never used.
        int q = mode > 8 ? (mode - 8) % 5 : -1;
        if(q == 3) {
          m += 1;
        }

        for (int i = 0; i < n; i += 2) {
          // Even slots hold either the base color or the pick, tinted for basic, special, mode 2
          // and q 1. Odd slots always hold the untinted pick.
          Color c = b ? bColor : pickColor(mode, i / 2, m);
          colors[i] = b || mode == 2 || q == 1 ? ColorPalette2.lightTint(c) : c;
          colors[i + 1] = pickColor(mode, i / 2, m);
        }
      }
      case 70 -> {
        colors[0] = colors[1] = pickColor(mode, 0, 1);
      }
      case 78 -> {
        int m = n - 1;
        for (int i = 1; i < n; i++) {
          colors[i] = pickColor(mode, i - 1, m);
        }
        Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : colors[1];
        colors[0] = ColorPalette2.lightTint(c);
      }
      case 80 -> {
        int m = n / 2;

        boolean b = mode < 2 || isSpecial(mode);
        int q = mode > 8 ? (mode - 8) % 5 : -1;

        for (int i = 0; i < n; i += 2) {
          // Same pairing as styles 69, 74 and 79, but with the tinted slot moved to the odd index
          // and no extra step for q 3.
          Color c = b ? getBaseColor(mode, 0) : pickColor(mode, i / 2, m);
          colors[i + 1] = b || mode == 2 || q == 1 ? ColorPalette2.lightTint(c) : c;
          colors[i] = pickColor(mode, i / 2, m);
        }
      }
      case 82, 84 -> {
        int m = (n - 1) / 2;
        boolean b = mode < 2 || isSpecial(mode);
        boolean h = b || mode == 2 || (mode > 8 && (mode - 8) % 5 == 1);
        boolean t = mode > 8 && (mode - 8) % 5 == 4;
        int a = 229;

        // Alphas for q 4 fall evenly from 229. With m = 4, d is 34, and slots m + 1 to 2m get 229,
        // 195, 161 and 127. When m is 1, d is set to 0 to avoid dividing by zero.
        float d = m == 1 ? 0 : 102f / (m - 1);
        for (int i = 1; i < m + 1; i++) {
          int k = (int)(a - ((i - 1) * d));
          Color c = b ? getBaseColor(mode, 0) : pickColor(mode, i - 1, m);
          colors[i] = h ? ColorPalette2.lightTint(c) : c;

          c = pickColor(mode, i - 1, m);
          colors[i + m] = t ? ColorPalette2.withAlpha(c, k) : c;
        }

        // Slot 0 is an accent for ranged modes; otherwise it copies the first pick at m + 1, which
        // is why it is set after the loop.
        colors[0] = mode == 3 || mode == 4 ? ColorPalette2.getAccentColor(1) : mode >= 5 && mode <= 7 ? ColorPalette2.getAccentColor(mode - 3) : colors[m + 1];
        colors[0] = t ? ColorPalette2.withAlpha(colors[0], 204) : colors[0];
      }
      case 83 -> {
        int m = (n - 1) / 2;
        // The first m slots are null and the next m hold picks. The final slot is an accent for
        // ranged modes, otherwise a copy of colors[m + 1].
        for (int i = 0; i < m; i++) {
          colors[i] = (Color)null;
          colors[i + m] = pickColor(mode, i, m);
        }
        colors[n - 1] = mode == 3 || mode == 4 ? ColorPalette2.getAccentColor(1) : mode >= 5 && mode <= 7 ? ColorPalette2.getAccentColor(mode - 3) : colors[m + 1];
      }
      case 85 -> {
        // For modes 12, 22, 27 and 37, alpha grows by 76.5 per slot: 128 at slot 0 and 204 at slot
        // 1. Two slot pairs are then swapped through ColorPalette2.swapColors.
        boolean b = mode == 12 || mode == 22 || mode == 27 || mode == 37;
        int a = 128;
        float s = 76.5f;

        for (int i = 0; i < n; i++) {
          Color c = pickColor(mode, i, n);
          c = ColorPalette2.withAlpha(c, b ? (int)(a + (s * i)) : a);
          colors[i] = c;
        }

        if(b) {
          if(hasVariant()) {
            ColorPalette2.swapColors(colors, 2, 3);
          } else {
            ColorPalette2.swapColors(colors, 2, 6);
            ColorPalette2.swapColors(colors, 3, 5);
          }
        }
      }
      case 86 -> {
        boolean b = isBasic(mode) || isSpecial(mode);
        // The first m slots are background or a tinted base, the next m are picks, and the last
        // two share one tint.
        int m = (n - 2) / 2;

        Color c = null;
        for (int i = 0; i < m; i++) {
          c = b ? ColorPalette2.lightTint(getBaseColor(mode, 0)) : ColorPalette2.getBackgroundColor(1);
          colors[i] = c;
        }

        for (int i = m; i < n - 2; i++) {
          Color pc = pickColor(mode, i - m, m);
          colors[i] = pc;
        }

        c = isRanged(mode) ? ColorPalette2.lightTint(ColorPalette2.getAccentColor(mode == 3 || mode == 4 ? 2 : mode - 2)) : mode < 2 || isSpecial(mode) ? colors[0] : ColorPalette2.lightTint(colors[m]);
        colors[n - 1] = colors[n - 2] = c;

        int a = 229;
        // For q 4, alphas step from 229 down toward 128. With m = 3, d is -50.5, which gives 229,
        // 178 and 128.
        float d = (float)(128 - a) * 1 / (m - 1);
        boolean t = mode > 8 && (mode - 8) % 5 == 4;
        if(t) {
          for(int i = m; i < n - 2; i++) {
            colors[i] = ColorPalette2.withAlpha(colors[i], (int)(a + ((i - m) * d)));
          }
        }
      }
      case 87 -> {
        int m = n / 2;

        for (int i = m; i < n; i++) {
          colors[i] = pickColor(mode, i - m, m + 1);
        }
      }
      case 88, 89, 94 -> {
        Color c;
        int m = 5;
        // o ends the ranged run of accent slots. Styles 88 and 94 run it to the end, while style
        // 89 stops five or eight slots early for its own gradient and tinted tail. Slot 0 is never
        // written here, so it stays null.
        int o = style == 88 || style == 94 ? n : (hasVariant() ? n - 5 : n - 8);

        if(isRanged(mode)) {
          c = ColorPalette2.getAccentColor(mode < 5 ? 1 : mode - 3);
          colors[1] = c;
          c = ColorPalette2.getAccentColor(mode - 1);
          for(int i = 2; i < o; i++) {
            colors[i] = c;
          }

        } else if(hasVariant()) {
          c = pickColor(mode, 0, m);
          Color c1 = pickColor(mode, 1, m);

          if(mode > 8 && (mode - 8) % 5 == 4) {
            c = ColorPalette2.withAlpha(c, 178);
            c1 = ColorPalette2.withAlpha(c1, 178);
          }
          colors[1] = c;
          colors[2] = c1;
        } else {
          c = pickColor(mode, 0, m);
          Color c1 = pickColor(mode, 1, m);
          colors[1] = c;
          colors[2] = colors[3] = c1;

          if(mode > 8 && (mode - 8) % 5 == 4) {
            colors[1] = ColorPalette2.withAlpha(c, 204);
            colors[3] = ColorPalette2.withAlpha(c1, 178);
          }
        }

        if(style == 89) {
          // Style 89 fills the slots from o up to end with picks over end - o steps. From end to
          // the last slot, each gets the tinted base: three slots with a variant, five without.
          int end = hasVariant() ? n - 3 : n - 5;

          for(int i = o; i < end; i++) {
            colors[i] = pickColor(mode, i - o, end - o);
          }

          c = getBaseColor(mode, 0);
          for(int i = end; i < n; i++) {
            colors[i] = ColorPalette2.lightTint(c);
          }

          // When q is 3 without a variant, slot 5 copies slot 4.
          if(!hasVariant() && mode > 8 && (mode - 8) % 5 == 3) {
            colors[5] = colors[4];
          }
        }
      }
      case 90 -> {
        // no fill colors for this style
      }
      case 91, 92, 93, 96, 97 -> {
        // o is the first colored slot: 1 with a variant and 3 without, shifted by one for styles
        // 93 and 97, which reserve slot 0.
        int o = hasVariant() ? 1 : 3;
        if (style == 93 || style == 97) {
          o += 1;
        }
        if(isRanged(mode)) {
          Color c = ColorPalette2.getAccentColor(mode == 3 ? 1 : mode - 3);
          colors[o] = c;

          for(int i = o + 1; i < n; i++) {
            // The accent index starts at mode - 1 and grows per slot, wrapping above 6 to a%6. For
            // mode 6 and o = 1, slots 2, 3 and 4 use accents 5, 6 and 1.
            int a = mode - 1 + ((i - (o + 1)));
            a = a <= 6 ? a : (a % 6);
            c = ColorPalette2.getAccentColor(a);
            colors[i] = c;
          }
        } else {
          for(int i = o; i < n; i++) {
            Color c = pickColor(mode, i - o, n - o);
            colors[i] = c;
          }

          if(mode > 8 && (mode - 8) % 5 == 3) {
            ColorPalette2.swapColors(colors, n - 2, n - 1);
          }
        }

        if(style == 92) {
          // Style 92 overwrites everything from slot 3 with a variant, or slot 7 without, with one
          // tinted background or base at alpha 223.
          int p = hasVariant() ? 3 : 7;
          boolean b = isBasic(mode) || isSpecial(mode);
          Color bc = b ? getBaseColor(mode, 0) : ColorPalette2.getBackgroundColor(1);
          bc = ColorPalette2.withAlpha(ColorPalette2.lightTint(bc), 223);
          for(int i = p; i < n; i++) {
            colors[i] = bc;
          }
        } else if(style == 93 || style == 97) {
          Color c;
          if(isRanged(mode)) {
            c = ColorPalette2.getAccentColor(mode < 5 ? 2 : mode - 2);
          } else {
            c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : colors[o];
          }
          c = ColorPalette2.lightTint(c);
          int a = 128;

          if (mode > 8 && (mode - 8) % 5 == 3) {
            a = 64;
          }

          c = ColorPalette2.withAlpha(c, 127);
          colors[0] = c;
        }
      }
      case 95 -> {
        Color c;
        int m = 5;

        // Same head layout as style 88 with a variant: slot 1 and slot 2 carry the two colors, and
        // in ranged modes every later slot repeats accent mode - 1.
        if(isRanged(mode)) {
          c = ColorPalette2.getAccentColor(mode < 5 ? 1 : mode - 3);
          colors[1] = c;

          c = ColorPalette2.getAccentColor(mode - 1);
          for(int i = 2; i < n; i++) {
            colors[i] = c;
          }
        } else {
          c = pickColor(mode, 0, m);
          Color c1 = pickColor(mode, 1, m);

          if(mode > 8 && (mode - 8) % 5 == 4) {
            c = ColorPalette2.withAlpha(c, 178);
            c1 = ColorPalette2.withAlpha(c1, 178);
          }
          colors[1] = c;
          colors[2] = c1;
        }
      }
      case 98 -> {
        // Four tinted picks over 4 steps come first, then the rest of the slots form a gradient of
        // their own.
        int m = 4;

        for(int i = 0; i < m; i++) {
          Color c = pickColor(mode, i, m);
          c = ColorPalette2.lightTint(c);
          colors[i] = c;
        }

        for(int i = m; i < n; i++) {
          colors[i] = pickColor(mode, i - m, n - m);
        }
      }
      case 100 -> {
        // Ranged modes spread the first three picks over exactly 3 steps; other modes use only
        // half of a 6-step gradient. Slots 3 to 5 hold a tinted base, and the rest hold the
        // background.
        int s = isRanged(mode) ? 3 : 6;

        for(int i = 0; i < 3; i++) {
          Color c = pickColor(mode, i, s);
          colors[i] = c;
        }

        for(int i = 3; i < 6; i++) {
          Color c = ColorPalette2.lightTint(getBaseColor(mode, 0));
          colors[i] = c;
        }

        for(int i = 6; i < n; i++) {
          Color c = ColorPalette2.getBackgroundColor(1);
          colors[i] = c;
        }
      }
      case 101 -> {
        // Slot 1 is never written here, so it stays null. In mode 3, slots 2 onward use accent i -
        // 1, so slot 2 uses accent 1 and slot 3 accent 2.
        colors[0] = pickColor(mode, 0, n);

        if (mode < 2 || isSpecial(mode)) {
          Color c = getBaseColor(mode, 0);
          c = ColorPalette2.lightTint(c);
          colors[3] = colors[2] = c;
        } else {
          for(int i = 2; i < n; i++) {
            Color c = mode == 3 ? ColorPalette2.getAccentColor(i - 1) : pickColor(mode, i - 2, 2);
            c = ColorPalette2.lightTint(c);
            colors[i] = c;
          }
        }

        if(mode > 8 && (mode - 8) % 5 == 4) {
          Color c = ColorPalette2.withAlpha(colors[0], 229);
          colors[0] = c;
        }
      }
      case 102 -> {
        if(mode < 2 || isSpecial(mode)) {
          Color c = getBaseColor(mode, 0);
          c = ColorPalette2.lightTint(c);
          colors[0] = c;

          colors[2] = colors[3] = ColorPalette2.getBackgroundColor(1);
        } else {
          // For modes 8 and above, slot 0 tints the run's accent; for example, mode 14 gives
          // accent 2. Slot 1 is never written here.
          if (mode < 8) {
            Color c = isRanged(mode) ? ColorPalette2.getAccentColor(mode - 2) : pickColor(mode, 0, n);
            c = ColorPalette2.lightTint(c);
            colors[0] = c;
          } else {
            Color c = ColorPalette2.getAccentColor((mode - 8) / 5 + 1);
            c = ColorPalette2.lightTint(c);
            colors[0] = c;
          }
        }

        if (mode > 1 && !isSpecial(mode)) {
          for (int i = 2; i < n; i++) {
            colors[i] = pickColor(mode, i - 2, 2);
          }
        }
      }
      case 103 -> {
        boolean b = mode < 2 || isSpecial(mode);

        for(int i = 0; i < 2; i++) {
          // The first two slots are tinted, from the base in basic and special modes, from accents
          // 1 and 2 in mode 3, or from a two-step pick otherwise.
          Color c = b ? getBaseColor(mode, 0) : mode == 3 ? ColorPalette2.getAccentColor(i + 1) : pickColor(mode, i, 2);
          c = ColorPalette2.lightTint(c);
          colors[i] = c;
        }


        for (int i = 2; i < n; i++) {
          Color c = pickColor(mode, i - 2, 2);
          colors[i] = c;
        }
      }
      case 104 -> {
        for (int i = 0; i < 2; i++) {
          colors[i] = pickColor(mode, i, 2);
        }

        Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : pickColor(mode, 0, 2);
        colors[2] = ColorPalette2.lightTint(c);
      }
      case 106 -> {
        int m = n / 2;
        for (int i = 0; i < m; i++) {
          // Ranged modes spread the picks over exactly m steps, while the others use m + 1 steps
          // and leave the last one out.
          colors[i] = pickColor(mode, i, isRanged(mode) ? m : m + 1);
        }

        boolean b = isBasic(mode) || isSpecial(mode);
        Color bColor = b ? getBaseColor(mode, 0) : ColorPalette2.getBackgroundColor(1);
        bColor = ColorPalette2.lightTint(bColor);
        bColor = ColorPalette2.withAlpha(bColor, 229);

        for (int i = m; i < n; i++) {
          colors[i] = bColor;
        }
      }
      case 107 -> {
        Color c = isRanged(mode) ? ColorPalette2.getAccentColor(mode == 3 ? 1 : mode - 3) : pickColor(mode, 0, n);
        colors[0] = c;

        int m = (n - 1) / 2;
        boolean b = mode < 2 || isSpecial(mode);
        boolean h = mode > 8 && (mode - 8) % 5 == 4;

        int a = 230;
        // With q 4, pick alphas drop from 230 by d per pair. With m = 3, d is 20, so slots 2, 4
        // and 6 get 230, 210 and 190.
        float d = 40f / (m - 1);

        for (int i = 1; i < n; i += 2) {

          c = pickColor(mode, (i - 1) / 2, m);
          colors[i + 1] = h ? ColorPalette2.withAlpha(c, a - (int)(d * (i - 1) / 2)) : c;

          if(b) {
            c = getBaseColor(mode, 0);
            c = ColorPalette2.lightTint(c);
          } else if(mode == 2) {
            c = ColorPalette2.lightTint(c);
          }

          colors[i] = c;
        }
      }
      case 108 -> {
        int m = n - 1;

        for (int i = 1; i < n; i++) {
          colors[i] = pickColor(mode, i - 1, m);
        }
      }
      case 109 -> {
        int m = n - 1;

        for (int i = 0; i < m; i++) {
          // The picks go in reverse order, so slot 0 takes the last step. The final slot is left
          // null.
          Color c = pickColor(mode, m - i - 1, m);
          colors[i] = c;
        }
      }
      case 110, 111 -> {
        boolean b = (mode > 8 && (mode - 8) % 5 == 4);
        boolean h = mode < 2 || isSpecial(mode);
        int m = n;

        // With q 4 the gradient is doubled, so only its first half is used. The alphas start at a
        // and step by d, and each result is written from the end backwards. With a = 204 and d =
        // -25.5, i = 1 gives 178 in slot n - 2. Modes 17 and 32 start at 51 and step by 51.
        if(b) {
          m *= 2;
        }

        int a = 204;
        float d = -25.5f;

        if(mode == 17 || mode == 32) {
          a = 51;
          d = 51f;
        }

        for (int i = 0; i < n; i++) {
          if(h) {
            Color c = getBaseColor(mode, 0);
            colors[i] = ColorPalette2.withAlpha(ColorPalette2.lightTint(c), 50);
          } else {
            Color c = pickColor(mode, i, m);
            if(b) {
              c = ColorPalette2.withAlpha(c, (int)(a + (d * i)));
              colors[n - 1 - i] = c;
            } else {
              c = ColorPalette2.withAlpha(c, 128);
              colors[i] = c;
            }
          }
        }
      }
      case 112 -> {
        boolean t = mode > 8 && (mode - 8) % 5 == 4;
        // With q 4, every slot becomes the run's accent at alpha 220. Otherwise each slot is its
        // own pick over n steps.
        int q = (mode - 8) / 5;
        for(int i = 0; i < n; i++) {
          Color c = t ? ColorPalette2.withAlpha(ColorPalette2.getAccentColor(q + 1), 220) : pickColor(mode, i, n);
          colors[i] = c;
        }
      }
      case 113, 115 -> {
        int m = n - 1;

        for (int i = 1; i < n; i++) {
          colors[i] = pickColor(mode, i - 1, m);
        }

        // The picks are written first because slot 0 may tint colors[1].
        Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : colors[1];
        c = ColorPalette2.lightTint(c);
        colors[0] = c;
      }
      case 114 -> {
        int m = n - 1;
        for (int i = 0; i < m; i++) {
          colors[i] = pickColor(mode, i, m);
        }
        // The last slot is a tinted base or a tint of slot 0, and it follows the n - 1 picks.
        Color c = mode < 2 || isSpecial(mode) ? getBaseColor(mode, 0) : colors[0];
        c = ColorPalette2.lightTint(c);
        colors[n - 1] = c;
      }
      case 118, 119 -> {
        boolean b2 = style == 119;
        int m = n - (b2 ? 2 : 1);

        boolean b = mode < 2 || isSpecial(mode);
        int q = -1;
        if(mode > 8) {
          q = (mode - 8) % 5;
        }

        for (int i = 1; i < m + 1; i++) {
          // For q 3 and 4, the picks use the mode two lower in the same run. Mode 11 (q 3) picks
          // with mode 9, which is the plain accent, and q 4 picks with q 2. Mode 3 instead uses
          // accents 1, 3 and 6 by position.
          Color c = pickColor(q >= 3 ? mode - 2 : mode, i - 1, m);
          c = mode == 3 ? ColorPalette2.getAccentColor(i == 0 || i == 1 ? 1 : (i == 2) ? 3 : 6) : c;
          c = b ? c : ColorPalette2.tint(c, 60);
          colors[i] = c;
        }
        // Slot 0 repeats slot 1. In basic and special modes, slots 0 to 3 then share one tinted
        // base.
        colors[0] = colors[1];

        if(b) {
          if(mode == 2) {
            Color c = colors[0];
            colors[3] = colors[2] = colors[1] = colors[0] = ColorPalette2.lightTint(c);
          } else {
            Color c = ColorPalette2.lightTint(getBaseColor(mode, 0));
            colors[3] = colors[2] = colors[1] = colors[0] = c;
          }
        }

        // Style 119 shifts slots 0 to 3 up by one and leaves slot 0 null, which needs a count of
        // at least 5.
        if (b2) {
          colors[4] = colors[3];
          colors[3] = colors[2];
          colors[2] = colors[1];
          colors[1] = colors[0];
          colors[0] = (Color)null;
        }
      }
      case 120 -> {
        Color c;
        if(isBasic(mode)) {
          // Only slot 1 is set. Basic modes use the pick for mode 2 and the base otherwise, ranged
          // modes use accent mode - 2, and higher modes use the run's accent.
          c = mode == 2 ? pickColor(mode, 0, n) : getBaseColor(mode, 0);
        } else if(isRanged(mode)) {
          c = ColorPalette2.getAccentColor(mode - 2);
        } else {
          c = ColorPalette2.getAccentColor((mode - 8) / 5 + 1);
        }
        colors[1] = ColorPalette2.lightTint(c);
      }
      case 121 -> {
        for(int i = 0; i < 5; i++) {
          colors[i] = pickColor(mode, i, 5);
        }
      }
      case 122 -> {
        int m = n / 3;
        boolean b = mode < 2 || isSpecial(mode);
        // Triples. In basic and special modes, each holds a tinted base twice plus a background.
        // Otherwise each holds a background, the pick's tint and the pick, and in mode 3 the tint
        // is replaced by a step from accent 1 to accent 6.
        for (int i = 0; i < n; i += 3) {
          if(b) {
            Color c = ColorPalette2.lightTint(getBaseColor(mode, 0));
            colors[i] = c;
            colors[i + 1] = c;
            colors[i + 2] = ColorPalette2.getBackgroundColor(1);
          } else {
            colors[i] = ColorPalette2.getBackgroundColor(1);
            Color c = colors[i + 2] = pickColor(mode, i / 3, m);
            c = colors[i + 1] = ColorPalette2.lightTint(c);
            if(mode == 3) {
              Color[] rc = ColorPalette2.gradientColors(ColorPalette2.getAccentColor(1), ColorPalette2.getAccentColor(6), m);
              c = rc[i / 3];
              colors[i + 1] = ColorPalette2.lightTint(c);
            }
          }
        }
      }
      case 123, 124 -> {
        if (mode < 2 || isSpecial(mode)) {
          Color c = getBaseColor(mode, 0);
          c = ColorPalette2.lightTint(c);
          colors[0] = c;

          colors[1] = ColorPalette2.getBackgroundColor(1);
        } else {
          Color c = pickColor(mode, 0, 2);
          colors[1] = c;
          c = ColorPalette2.lightTint(c);
          colors[0] = c;

          if(isRanged(mode)) {
            c = ColorPalette2.getAccentColor(mode < 5 ? 1 : mode - 3);
            colors[1] = c;
          }
        }

        // Style 124 keeps slot 0 and turns slot 1 into a faint version of it at alpha 51, tinted
        // by 80 for q 3 or darkened by 0.1 otherwise. Modes 3 and 5 start instead from a tinted
        // accent.
        if(style == 124) {
          Color c = colors[0];

          if(mode == 3 || mode == 5) {
            c = ColorPalette2.lightTint(ColorPalette2.getAccentColor(mode == 3 ? 1 : 2));
          }

          c = mode > 8 && (mode - 8) % 5 == 3 ? ColorPalette2.tint(c, 80) : ColorPalette2.darken(c, 0.1f);
          c = ColorPalette2.withAlpha(c, 51);
          colors[1] = c;
        }
      }
      case 125, 126 -> {
        int m = n / 2;
        boolean b = mode < 2 || isSpecial(mode);

        // Pairs with the pick second and its tint first. In mode 3 the tint comes from an accent 1
        // to 6 gradient, and basic and special modes override it with the tinted base.
        for (int i = 0; i < n; i += 2) {
          Color c = pickColor(mode, i / 2, m);
          colors[i + 1] = c;

          c = ColorPalette2.lightTint(c);
          colors[i] = c;

          if(mode == 3) {
            Color[] rc = ColorPalette2.gradientColors(ColorPalette2.getAccentColor(1), ColorPalette2.getAccentColor(6), m);
            c = rc[i / 2];
            colors[i] = ColorPalette2.lightTint(c);
          }

          if(b) {
            c = getBaseColor(mode, 0);
            c = ColorPalette2.lightTint(c);
            colors[i] = c;
          }
        }
      }
      case 127 -> {
        int m = n / 3;
        boolean b = mode < 2 || isSpecial(mode);
        // Triples: pick, tint and background. The later checks override in order: mode 3 replaces
        // the tint, basic and special modes replace the tint and the background with the tinted
        // base, and mode 2 then puts the plain base in the last slot.
        for (int i = 0; i < n; i += 3) {
          Color c = pickColor(mode, i / 3, m);
          colors[i] = c;
          c = ColorPalette2.lightTint(c);
          colors[i + 1] = c;

          c = ColorPalette2.getBackgroundColor(1);
          colors[i + 2] = c;

          if(mode == 3) {
            Color[] rc = ColorPalette2.gradientColors(ColorPalette2.getAccentColor(1), ColorPalette2.getAccentColor(6), m);
            c = rc[i / 3];
            colors[i + 1] = ColorPalette2.lightTint(c);
          }

          if(b) {
            colors[i + 1] = colors[i + 2] = ColorPalette2.lightTint(getBaseColor(mode, 0));
          }

          if(mode == 2) {
            c = getBaseColor(mode, 0);
            colors[i + 2] = c;
          }
        }
      }
      case 128 -> {
        int m = n;
        boolean b = mode < 2 || isSpecial(mode);
        for (int i = 0; i < n; i++) {

          Color c = pickColor(mode, i, m);
          c = ColorPalette2.lightTint(c);
          colors[i] = c;

          if(mode == 3) {
            Color[] rc = ColorPalette2.gradientColors(ColorPalette2.getAccentColor(1), ColorPalette2.getAccentColor(6), m);
            colors[i] = rc[i];
            colors[i] = ColorPalette2.lightTint(colors[i]);
          }

          if(b) {
            // In basic and special modes, the base overrides every slot. getBaseColor does not
            // read the index, so all slots become equal.
            colors[i] =  ColorPalette2.lightTint(getBaseColor(mode, i));
          }
        }
      }
      case 130 -> {
        // Quads. b is a shared counter that advances twice per quad, so slots i and i + 3 take
        // consecutive steps of one m-step gradient, and slot i + 2 takes a separate tinted
        // gradient over (n + 1)/4 steps. With n = 7, m is 3: the quad at 0 uses picks 0 and 1, and
        // the quad at 4 uses pick 2 with no fourth slot.
        int m = (n + 1) / 2 - 1;
        int b = -1;
        boolean h = mode < 2 || isSpecial(mode);

        for(int i = 0; i < n; i += 4) {
          colors[i] = pickColor(mode, ++b, m);
          colors[i + 1] = ColorPalette2.tint(colors[i], 70);

          Color c = pickColor(mode, i / 4, (n + 1) / 4);
          c = ColorPalette2.lightTint(c);
          colors[i + 2] = c;

          if(i + 3 < n) {
            colors[i + 3] = pickColor(mode, ++b, m);
          }

          if(mode == 3) {
            Color[] rc = ColorPalette2.gradientColors(ColorPalette2.getAccentColor(1), ColorPalette2.getAccentColor(6), (n + 1) / 4);
            colors[i + 1] = ColorPalette2.lightTint(rc[i / 4]);
          }

          if(h) {
            colors[i + 1] = ColorPalette2.lightTint(getBaseColor(mode, 0));
          }
        }
      }
      case 131 -> {
        int m = n / 3;

        for (int i = 0; i < n; i += 3) {
          Color c = pickColor(mode, i / 3, m);
          // Triples with the same pick in the first and last slots. The middle slot stays null.
          colors[i] = colors[i + 2] = c;
        }
      }
      case 132 -> {
        int m = n - 1;
        for (int i = 0; i < m; i++) {
          colors[i] = pickColor(mode, i, m);
        }
      }
      case 133 -> {
        Color c;
        // Slot 0 is a tinted base for basic and special modes, a one-step pick for mode 2, accent
        // mode - 2 for ranged modes, or the run's accent otherwise. The rest form one gradient.
        if(mode < 2 || isSpecial(mode)) {
          c = getBaseColor(mode, 0);
        } else {
          if(mode == 2) {
            c = pickColor(mode, 0, 1);
          } else if(isRanged(mode)) {
            c = ColorPalette2.getAccentColor(mode - 2);
          } else {
            c = ColorPalette2.getAccentColor((mode - 8) / 5 + 1);
          }
        }
        colors[0] = ColorPalette2.lightTint(c);
        int m = n - 1;
        for (int i = 1; i < n; i++) {
          colors[i] = pickColor(mode, i - 1, m);
        }
      }
      case 134 -> {
        // The last three slots take picks from a 3-step gradient, or the base in basic and special
        // modes, each tinted. The earlier slots form the main gradient.
        int m = n - 3;
        for (int i = 0; i < m; i++) {
          colors[i] = pickColor(mode, i, m);
        }

        boolean b = mode < 2 || isSpecial(mode);
        for (int i = m; i < n; i++) {
          Color c = pickColor(mode, i - m, 3);
          c = b ? getBaseColor(mode, 0) : c;
          c = ColorPalette2.lightTint(c);
          colors[i] = c;
        }
      }
      default -> {
        // Any style not listed above, including the default -1, gets one gradient across every
        // slot.
        for (int i = 0; i < n; i++) {
          colors[i] = pickColor(mode, i, n);
        }
      }
    }
  }


  /**
   * Fills overlay, usually starting from the mode's base color in every slot and then overriding
   * slots by style. It reads colors, so it must run after fillColors. Styles 25 and 31 replace the
   * array with a new one, and style 25's array has 24 entries regardless of count.
   */
  protected void fillOverlay() {
    // Styles 4 and 8 build their overlay from per-slot helpers and return before the base-color
    // fill.
    if(style == 4) {
      int n = count;
      overlay = new Color[n];
      for(int i = 0; i < n; i++) {
        overlay[i] = createTint(i);
      }
      return;
    }

    if(style == 8) {
      int n = count;
      overlay = new Color[n];
      for(int i = 0; i < n; i++) {
        overlay[i] = createSwatch(i);
      }
      return;
    }

    boolean b = hasVariant();
    int n = count;
    overlay = new Color[n];
    int mode = b ? variant : level;

    // getBaseColor ignores its index argument, so every slot starts with the same color.
    for (int i = 0; i < n; i++) {
      overlay[i] = getBaseColor(mode, i);
    }

    // In non-basic, non-special modes, style 6's even overlay slots take the pick that fillColors
    // placed in the following odd slot.
    if(style == 6 && !isSpecial(mode) && mode > 1) {
      for(int i = 0; i < n; i+=2) {
        overlay[i] = colors[i + 1];
      }
    } else if(style == 7 && mode > 1 && !isSpecial(mode)) {
        for(int i = 0; i < n; i++) {
          overlay[i] = colors[i];
        }
      }
      else if(style == 10 && mode > 1 && !isSpecial(mode)) {
      // For style 10, the first two overlay slots of each triple take the fill's pick, and the
      // third takes its tint.
      for(int i = 0; i < n; i+=3) {
        overlay[i] = overlay[i + 1] = colors[i + 1];
        overlay[i + 2] = colors[i + 2];
      }
    } else if(style == 11) {
      // Ranged modes and q 1 clear the translucent part: one slot with a variant, the twelve
      // translucent slots without one.
      if(isRanged(mode) || (mode > 8 && (mode - 8) % 5 == 1)) {
        if(b) {
          overlay[0] = (Color)null;
        } else {
          Arrays.fill(overlay, 0, 12, (Color)null);
        }
      }
    } else if(style == 12 || style == 13) {
      for(int i = 0; i < n; i+=2) {
        overlay[i] = colors[i];
        if(mode > 1 && !isSpecial(mode)) {
          overlay[i + 1] = colors[i + 1];
        }
      }
    } else if(style == 14 && (mode > 1 && !isSpecial(mode))) {
      // With a variant only slot 2 changes. Without one, slots 4 to 6 get three picks over 3
      // steps, whatever the pick count used in fillColors.
      if(b) {
        overlay[2] = colors[0];
      } else {
        overlay[4] = pickColor(mode, 0, 3);
        overlay[5] = pickColor(mode, 1, 3);
        overlay[6] = pickColor(mode, 2, 3);
      }
    } else if(style == 15) {
      overlay[0] = overlay[1] = overlay[2] = (Color)null;
    } else if(style == 16 && !isBasic(mode) && !isSpecial(mode)) {
      overlay[0] = colors[0];
    } else if(style == 17) {
      if(mode < 2 || isSpecial(mode)) {
        overlay[n - 1] = ColorPalette2.getBackgroundColor(1);
      }
    } else if(style == 18) {
      // Only the lower half changes. Mode 2 uses the first pick, ranged modes use one accent, and
      // higher non-special modes use the run's accent.
      int m = n / 2;
      for(int i = 0; i < m; i++) {
        if(mode == 2) {
          overlay[i] = pickColor(mode, 0, m);
        } else if(isRanged(mode)) {
          Color c = mode == 3 ? ColorPalette2.getAccentColor(1) : mode <= 5 ? ColorPalette2.getAccentColor(2) : ColorPalette2.getAccentColor(mode - 2);
          overlay[i] = c;
        } else {
          if (mode > 8 && !isSpecial(mode)) {
            int ai = mode < 8 ? -1 : (mode - 8) / 5;
            boolean h = (mode >= 8) && ((mode - 8) % 5 == 4);
            Color acolor = ColorPalette2.getAccentColor(ai + 1);
            // For q 4, each slot's alpha comes from ColorPalette2.getStepValue, which is given the
            // slot index and half the count.
            acolor = h ? ColorPalette2.withAlpha(acolor, ColorPalette2.getStepValue(i, m)) : acolor;
            overlay[i] = acolor;
          }
        }
      }
    } else if(style == 23 && mode > 1 && !isSpecial(mode)) {
      for(int i = 0; i < n; i+=2) {
        overlay[i] = colors[i];
      }
    } else if(style == 24 && mode > 1 && !isSpecial(mode)) {
      for(int i = 0; i < n; i+=2) {
        overlay[i] = overlay[i + 1] = colors[i];
      }
    } else if (style == 25 && mode > 1 && !isSpecial(mode)) {
      // The replacement array always has 24 slots: 21 picks over 21 steps, then three picks over 3
      // steps.
      Color[] temp = new Color[24];
      for(int i = 0; i < 21; i++) {
        Color c = pickColor(mode, i, 21);
        temp[i] = c;
      }
      temp[21] = pickColor(mode, 0, 3);
      temp[22] = pickColor(mode, 1, 3);
      temp[23] = pickColor(mode, 2, 3);
      overlay = temp;
    } else if(style == 26 && (mode == 2 || isRanged(mode) || (mode > 7 && (mode - 8) % 5 == 1))) {
      for(int i = 0; i < n; i+=2) {
        overlay[i] = colors[i];
      }
    } else if (style == 29) {
      overlay[0] = overlay[n - 1] = colors[0];
    } else if (style == 30 && (mode > 1 && !isSpecial(mode))) {
      for (int i = 1; i < n; i += 2) {
        // In mode 7, every odd slot copies one fixed fill slot, 0 with a variant and 7 without.
        // Each result is rebuilt at alpha 32.
        Color c = mode == 7 ? colors[b ? 0 : 7] : colors[i];
        overlay[i] = new Color(c.getRed(), c.getGreen(), c.getBlue(), 32);
      }
    } else if (style == 31 && (mode > 1 && !isSpecial(mode))) {
      // Builds a new array: slots 1 to m hold the background, and slots m + 1 onward copy the fill
      // shifted down by m. For ranged modes, slot 0 is a mode 3 pick at index mode - 3; mode 5
      // gives accent 4.
      int m = (n - 1) / 2;
      Color[] newColors = new Color[n];
      for(int i = 1; i < m + 1; i++) {
        newColors[i] = ColorPalette2.getBackgroundColor(mode == 2 ? 2 : 1);
      }

      for (int i = m + 1; i < n; i++) {
        newColors[i] = colors[i - m];
      }

      newColors[0] = isRanged(mode) ? pickColor(3, mode - 3, 5) : colors[m];
      overlay = newColors;
    } else if (style == 32 && (mode > 1 && !isSpecial(mode))) {
      overlay[1] = pickColor(mode, 0, 3);
      overlay[2] = pickColor(mode, 1, 3);
      overlay[3] = pickColor(mode, 2, 3);
    } else if (style == 33 && mode > 1 && !isSpecial(mode)) {
      overlay[3] = colors[0];
      overlay[4] = colors[1];
      overlay[5] = colors[2];
    } else if (style == 34 && mode > 1 && !isSpecial(mode)) {
      for(int i = 0; i < n; i+=3) {
        // The middle overlay slot of each triple is the fill pick in mode 2, a mode 3 pick for
        // ranged modes, or fill slot 3 with a variant and slot 6 without. The last slot repeats
        // the triple's pick.
        Color c = mode == 2 ? colors[i] : isRanged(mode) ? pickColor(3, mode - 3, 5) : colors[b ? 3 : 6];
        overlay[i + 1] = c;
        overlay[i + 2] = colors[i];
      }
    } else if(style == 37) {
      for(int i = 1; i < n; i+=2) {
        overlay[i] = (Color)null;
      }
    } else if(style == 38 && mode > 1 && !isSpecial(mode)) {
      for(int i = 0; i < n; i++) {
        overlay[i] = colors[i];
      }
    } else if(style == 39 && mode == 2) {
      for(int i = 0; i < n - 1; i+=2) {
        overlay[i] = colors[i + 1];
      }
    } else if(style == 40) {
      // Style 40 clears the tint slot of every triple. For non-basic modes it also copies the pick
      // into the third slot and the final tail slot.
      for(int i = 1; i < n - 2; i+=3) {
        overlay[i] = (Color)null;
        if(mode > 1 && !isSpecial(mode)) {
          overlay[i + 1] = colors[i - 1];
        }
      }

      if(mode > 1 && !isSpecial(mode)) {
        overlay[n - 1] = colors[n - 2];
      }
    } else if(style == 41) {
      for(int i = 1; i < n - 2; i+=3) {
        overlay[i] = (Color)null;
      }

      // In mode 2, the first slots of the triples take fill slot 2, and slots 6 and 9 are covered
      // only without a variant.
      if(mode == 2) {
        overlay[0] = overlay[3] = colors[2];

        if(!b) {
          overlay[6] = overlay[9] = colors[2];
        }
      }

    } else if(style == 42) {
      boolean f = mode > 1 && !isSpecial(mode);
      for(int i = 0; i < n - 2; i += 3) {
        // Each triple's first overlay slot is a tint. Ranged modes use a pick over n/3 steps, and
        // other modes use the fill pick or the base slot, depending on f.
        Color c = isRanged(mode) ? pickColor(mode, i / 3, n / 3) : colors[f ? i + 2 : i + 1];
        overlay[i] = ColorPalette2.lightTint(c);
        if(f) {
          overlay[i + 1] = colors[i + 2];
        }
      }

      if(f) {
        overlay[n - 2] = colors[n - 1];
      }
    } else if(style == 43 || style == 48) {
      overlay[0] = (Color)null;
    } else if(style == 44) {
      if(mode > 1 && !isSpecial(mode)) {
        for(int i = 0; i < n; i += 2) {
          overlay[i + 1] = colors[isRanged(mode) ? i : 0];
        }
      }
    } else if(style == 46 && (mode == 2 || isRanged(mode) || (mode > 7 && (mode - 8) % 5 == 1))) {
      for(int i = 0; i < n; i+=2) {
        overlay[i] = colors[i];
      }
    } else if(style == 51 && mode > 1 && !isSpecial(mode)) {
      for(int i = 0; i < n; i+=2) {
        overlay[i] = colors[i];
      }
    } else if(style == 52 && mode > 1 && !isSpecial(mode)) {
      overlay[0] = isRanged(mode) ? ColorPalette2.getAccentColor(mode - 2) : colors[1];
    } else if(style == 54) {
      overlay[18] = overlay[19] = (Color)null;
    } else if(style == 55 || style == 59) {
      for(int i = 1; i < n; i+=2) {
        overlay[i] = (Color)null;
      }
    } else if(style == 56 && (mode > 1 && !isSpecial(mode))) {
      // The same boundary as fillColors' n - m. With n = 7 it starts at 4, so only the tinted tail
      // is copied.
      int m = count - (n - 1) / 2;
      for(int i = m; i < n; i++) {
        overlay[i] = colors[i];
      }

    } else if(style == 57) {

      if(mode > 1 && !isSpecial(mode)) {
        boolean h = mode == 2 || (mode > 8 && (mode - 8) % 5 == 1);
        for(int i = 0; i < n; i+=3) {
          overlay[i + 1] = h ? ColorPalette2.lightTint(colors[i]) : colors[i];

          overlay[i + 2] = colors[i + 2];
        }
      } else {
        for(int i = 0; i < n; i+=3) {
          overlay[i + 1] = ColorPalette2.lightTint(overlay[i + 1]);
        }
      }
    } else if(style == 60 && (mode > 1 && !isSpecial(mode))) {
      int m = (n - 1) / 2;
      for(int i = 0; i < n - 1; i+=2) {
        overlay[i] = pickColor(mode, i / 2, m);
      }
    } else if(style == 61) {
      for(int i = 0; i < n - 1; i+=2) {
        overlay[i] = (Color)null;
      }
    } else if(style == 62 && mode > 1 && !isSpecial(mode)) {
      // Copies the leading gradient, which ends where style 62's pick and tint pairs begin: 4
      // slots from the end with a variant, 8 without.
      int m = count - 2 * (hasVariant() ? 2 : 4);
      for(int i = 0; i < m; i++) {
        overlay[i] = colors[i];
      }
    } else if(style == 63) {
      overlay[0] = (Color)null;
    } else if(style == 64) {
      overlay[1] = ColorPalette2.getBackgroundColor(mode == 2 ? 2 : 1);
    } else if(style == 65 || style == 66 || style == 67) {
      for(int i = 0; i < n - 1; i+=2) {
        overlay[i] = (Color)null;
      }
    } else if(style == 68) {
      overlay[0] = ColorPalette2.getBackgroundColor(mode == 2 ? 2 : 1);
      if(mode == 2) {
        Color c = pickColor(mode, 0, 3);
        overlay[1] = overlay[n - 1] = c;
      } else {
        // Slot 1 is copied from the fill at full opacity, undoing its alpha of 102.
        Color colori = ColorPalette2.withAlpha(colors[1], 255);
        overlay[1] = overlay[n - 1] = colori;
      }
    } else if(style == 69 || style == 74 || style == 79) {
      for(int i = 0; i < n; i+=2) {
        overlay[i] = (Color)null;
      }
    } else if((style == 76 || style == 77) && (mode > 1 && !isSpecial(mode))) {
      for(int i = 0; i < n; i+=2) {
        overlay[i] = colors[i + 1];
      }
    } else if(style == 78) {
      overlay[0] = (Color)null;
    } else if(style == 80) {
      for(int i = 0; i < n; i+=2) {
        overlay[i + 1] = (Color)null;
      }
    } else if(style == 82 || style == 84) {
      int m = (n - 1) / 2;
      for(int i = 1; i < m + 1; i++) {
        overlay[i] = (Color)null;
      }
    } else if(style == 83 && mode > 1 && !isSpecial(mode)) {
      int m = (n - 1) / 2;
      boolean ranged = isRanged(mode);
      int q = (mode - 8) % 5;
      boolean h = mode > 8 && q >= 2 && q <= 4;
      for(int i = 0; i < m; i++) {
        Color c = ranged ? ColorPalette2.getAccentColor(mode - 1) : colors[n - 1];
        overlay[i] = h ? ColorPalette2.lightTint(c) : c;
      }
    } else if(style == 86) {
      if(mode > 1 && !isSpecial(mode)) {
        int m = (n - 2) / 2;
        for(int i = 0; i < m; i++) {
          overlay[i] = colors[i + m];
        }
      }
      overlay[n - 1] = overlay[n - 2] = ColorPalette2.getBackgroundColor(mode == 2 ? 2 : 1);
    } else if(style == 87 && mode > 1 && !isSpecial(mode)) {
      Color c = isRanged(mode) ? ColorPalette2.getAccentColor(mode - 1) : colors[n / 2 + 1];
      for(int i = 0; i < n / 2; i++) {
        overlay[i] = c;
      }
    } else if(style == 88 || style == 94) {
      Color c = (Color)null;
      // Ranged modes use fill slot 2, and modes 4 to 7 without a variant also set slot 2 to
      // background variant 2. Mode 2 and higher runs set slot 0 to a mid shade or the middle step
      // of a three-step gradient. Basic and special modes take the mid shade of the base already
      // in slot 0.
      if(isRanged(mode)) {
        c = colors[2];
        overlay[0] = c;
        if(style != 95 && !b && mode > 3 && mode < 8) {
          overlay[2] = ColorPalette2.getBackgroundColor(2);
        }
      } else if(mode >= 2 && !isSpecial(mode)) {
        if(mode == 2) {
          c = colors[2];
          overlay[0] = ColorPalette2.getMidShade(c);
        } else {
          int ai = (mode - 8) % 5;
          c = ColorPalette2.getAccentColor((mode - 8) / 5 + 1);
          c = ai == 1 ? ColorPalette2.getMidShade(c) : ColorPalette2.getGradientColors(c, 3, 0)[1];
          overlay[0] = c;
        }
      } else {
        c = overlay[0];
        overlay[0] = ColorPalette2.getMidShade(c);
      }
    } else if(style == 89) {
      if(mode > 1 && !isSpecial(mode)) {
        // For non-basic modes, the last three slots with a variant, or five without, copy fill
        // slots shifted down by that amount. This copy also replaces mode 2's earlier assignment
        // to those slots.
        int m = hasVariant() ? 3 : 5;
        if(mode == 2) {
          overlay[0] = colors[1];

          for(int i = n - m; i < n; i++) {
            overlay[i] = colors[1];
          }

        } else if(isRanged(mode)) {
          Color c = pickColor(3, mode - 3, 5);
          overlay[0] = c;
        } else {
          overlay[0] = colors[1];
        }

        for(int i = n - m; i < n; i++) {
          overlay[i] = colors[i - m];
        }
      }
    } else if(style == 90 && mode > 1) {
      overlay[0] = overlay[1] = pickColor(mode, 0, 1);

      if(isRanged(mode)) {
        Color c = pickColor(3, mode - 3, 5);
        overlay[0] = c;
        c = ColorPalette2.getAccentColor(mode - 3 + 1);
        overlay[1] =  c;
      } else {
        if(mode > 7) {
          int k = (mode - 8) % 5;
          // Higher runs switch to another mode in the same run: q 0 and 1 go to q 3, and q 2 to 4
          // go to q 1. Mode 9 uses mode 11, and mode 10 uses mode 9.
          int q = k < 2 ? mode - k + 3 : mode - k + 1;
          Color c = pickColor(q, 0, 1);
          overlay[0] = overlay[1] = c;
        }
      }
    } else if(style == 91 || style == 96) {
      if(mode > 1 && !isSpecial(mode)) {
        // The leading overlay slots copy fill slots that start just past the head: with a variant,
        // slot 0 takes fill slot 2; without one, slots 0 to 2 take fill slots 4 to 6.
        int p = b ? 1 : 3;

        for(int i = 0; i < p; i++) {
          overlay[i] = colors[i + p + 1];
        }
      }
    } else if(style == 92) {
      if(mode > 1 && !isSpecial(mode)) {
        int p = b ? 1 : 3;

        for(int i = 0; i < p; i++) {
          overlay[i] = colors[i + p + 1];
        }

        // Style 92 also maps the uniform tail back onto the fill's gradient, starting from fill
        // slot p.
        int o = b ? 3 : 7;

        for(int i = o; i < n; i++) {
          overlay[i] = colors[p + (i - o)];
        }
      }
    } else if(style == 93 || style == 97) {
      overlay[0] = (Color)null;

      if(mode > 1 && !isSpecial(mode)) {
        // Slot 0 is cleared, and slots 1 up to p - 1 copy fill slots p higher.
        int p = (b ? 1 : 3) + 1;

        for(int i = 1; i < p; i++) {
          overlay[i] = colors[i + p];
        }
      }
    } else if(style == 95 && (mode > 1 && !isSpecial(mode))) {
      if(isRanged(mode)) {
        Color c = colors[2];
        overlay[0] = c;
      } else {
        if(mode == 2) {
          Color c = colors[2];
          overlay[0] = c;
        } else {
          int ai = (mode - 8) % 5;
          Color c = ColorPalette2.getAccentColor((mode - 8) / 5 + 1);
          c = ai != 1 ? ColorPalette2.getGradientColors(c, 3, 0)[1] : c;
          overlay[0] = c;
        }
      }
    } else if(style == 98 && mode > 1 && !isSpecial(mode)) {
      int m = 4;
      for(int i = 0; i < m; i++) {
        overlay[i] = colors[i];
      }
    } else if(style == 100 && mode > 1 && !isSpecial(mode)) {
      for(int i = 0; i < 3; i++) {
        overlay[i] = colors[i];
      }

      for(int i = 3; i < 6; i++) {
        overlay[i] = colors[i - 3];
      }

      for(int i = 6; i < n; i++) {
        boolean ranged = isRanged(mode);
        // Ranged modes spread these picks over the remaining slots. Other modes repeat the first
        // step.
        Color c = pickColor(mode, ranged ? i - 6 : 0, n - 6);
        overlay[i] = c;
      }
    } else if(style == 101) {
      if(mode == 2) {
        Color c = colors[0];
        overlay[2] = overlay[3] = c;
      }

      // Slot 1 is null in fillColors. Mode 2, q 1 and ranged modes give it fill slot 2, and the
      // other modes from 8 upward give it the run's accent.
      if(mode == 2 || (mode > 8 && (mode - 8) % 5 == 1) || isRanged(mode)) {
        overlay[1] = colors[2];
      } else if(mode >= 8) {
        int ai = (mode - 8) / 5;
        overlay[1] = ColorPalette2.getAccentColor(ai + 1);
      }
    } else if(style == 102 && mode > 1 && !isSpecial(mode)) {
      overlay[2] = colors[2];
      overlay[3] = colors[3];
      if(mode == 2) {
        Color c = pickColor(mode, 0, n);
        overlay[0] = overlay[1] = c;
      } else if(isRanged(mode)) {
        Color c = ColorPalette2.getAccentColor(mode - 2);
        overlay[1] = c;
      } else {
        Color c = ColorPalette2.getAccentColor((mode - 8) / 5 + 1);
        overlay[1] = c;
      }
    } else if(style == 103) {
      if(mode == 2) {
        overlay[0] = overlay[1] = pickColor(mode, 0, n);
      }
    } else if(style == 104) {
      if(mode < 2 || isSpecial(mode)) {
        overlay[2] = ColorPalette2.getBackgroundColor(1);
      }
    } else if(style == 106 && mode > 1 && !isSpecial(mode)) {
      int m = n / 2;
      for(int i = m; i < n; i++) {
        overlay[i] = colors[i - m];
      }
    } else if(style == 107) {
      for(int i = 1; i < n; i+=2) {
        overlay[i] = (Color)null;
      }
    } else if(style == 108 && mode > 1 && !isSpecial(mode)) {
      if(isRanged(mode)) {
        Color c = ColorPalette2.getAccentColor(mode - 2);
        overlay[0] = c;
      } else {
        if(mode == 2) {
          overlay[0] = colors[1];
        } else {
          Color c = ColorPalette2.getAccentColor((mode - 8) / 5 + 1);
          overlay[0] = c;
        }
      }
    } else if(style == 109) {
      if(mode == 2) {
        Color c = ColorPalette2.lightTint(colors[0]);

        overlay[n - 1] = c;
      } else if(isRanged(mode)) {
        Color c = pickColor(mode, 0, n);
        overlay[n - 1] = ColorPalette2.lightTint(c);
      } else {
        if(mode > 8) {
          // For modes above 8, the last slot gets the run's accent, which is tinted only when q is
          // 1.
          int ai = mode - 8;
          int q = ai % 5;
          Color c = ColorPalette2.getAccentColor(ai / 5 + 1);
          c = q == 1 ? ColorPalette2.lightTint(c) : c;
          overlay[n - 1] =  c;
        }
      }
    } else if(style == 113) {
        overlay[0] = (Color)null;
    } else if(style == 114) {
      if(mode != 2) {
        overlay[n - 1] = ColorPalette2.getBackgroundColor(1);
      }
    } else if(style == 115) {
      overlay[0] = (Color)null;
    } else if(style == 118) {
      if(mode == 2) {
        Color c = pickColor(mode, 0, n);
        overlay[3] = overlay[2] = overlay[1] = overlay[0] = c;
      }
    } else if(style == 119) {
      Color c = pickColor(mode, 0, n);

      if(mode == 2) {
        overlay[4] = overlay[3] = overlay[2] = overlay[1] = overlay[0] = c;
      } else {
        if(isRanged(mode)) {
          c = mode == 3 ? ColorPalette2.getAccentColor(1) : c;
          overlay[0] = c;
        } else {
          if(mode >= 8) {
            Color mc = ColorPalette2.getAccentColor((mode - 8) / 5 + 1);
            overlay[0] = mc;
          }
        }
      }
    } else if(style == 120) {
      overlay[0] = colors[1];
      if(mode == 5) {
        Color c = ColorPalette2.getAccentColor(2);
        c = ColorPalette2.lightTint(c);
        overlay[0] = c;
      }

      if(mode == 2) {
        Color c = pickColor(mode, 0, n);
        overlay[1] = c;
      }
    } else if(style == 121 && mode > 1 && !isSpecial(mode)) {
      int m = 5;
      for(int i = 0; i < n; i++) {
        Color c = pickColor(mode, i % m, m);
        overlay[i] = c;
      }
    } else if(style == 122 && mode > 1 && !isSpecial(mode)) {
      int m = n / 3;
      for(int i = 0; i < n; i+=3) {
        Color c = pickColor(mode, 0, m);
        overlay[i] = c;
        if(mode == 2) {
          overlay[i + 1] = c;
          overlay[i + 2] = getBaseColor(mode, 0);
        } else {
          Color cc = ColorPalette2.getBackgroundColor(1);
          overlay[i + 1] = overlay[i + 2] = cc;
        }

        if(mode == 3) {
          overlay[i] = ColorPalette2.getAccentColor(1);
        }
        if(mode == 5) {
          overlay[i] = ColorPalette2.getAccentColor(2);
        }
      }
    } else if(style == 123) {
      overlay[0] = (Color)null;
    } else if(style == 124) {
      overlay[0] = overlay[1] = (Color)null;
    } else if((style == 125 || style == 126) && mode == 2) {
      Color c = pickColor(mode, 0, 2);
      for(int i = 0; i < n; i+=2) {
        overlay[i] = c;
      }
    } else if(style == 127 && mode > 1 && !isSpecial(mode)) {
      for(int i = 0; i < n; i+=3) {
        overlay[i + 2] = colors[i];
        if(mode == 2) {
          overlay[i + 1] = colors[i];
        }
      }
    } else if(style == 128 && mode == 2) {
      Color c = pickColor(mode, 0, 2);
      for(int i = 0; i < n; i++) {
        overlay[i] = c;
      }
    } else if(style == 129 && mode > 1 && !isSpecial(mode)) {
      for(int i = 0; i < n; i++) {
        overlay[i] = colors[i];
      }
    } else if(style == 130 && mode > 1 && !isSpecial(mode)) {
      for(int i = 0; i < n; i+=4) {
        overlay[i] = colors[i];
        overlay[i + 2] = colors[i + 2];
        if(i + 3 < n) {
          overlay[i + 3] = colors[i + 3];
        }
        if(mode == 2) {
          overlay[i + 1] = pickColor(mode, 0, 1);
        }
      }
    } else if(style == 131 && mode > 1 && !isSpecial(mode)) {
      for(int i = 0; i < n; i+=3) {
        overlay[i] = colors[i];
        overlay[i + 1] = colors[i];
      }
    } else if(style == 132 && mode > 1 && !isSpecial(mode)) {
      for(int i = 0; i < n - 1; i++) {
        overlay[i] = colors[i];
      }

      // The last overlay slot is the fill's first slot in mode 2, an accent otherwise, darkened by
      // 0.1.
      Color c = mode != 2 ? (isRanged(mode) ? ColorPalette2.getAccentColor(mode - 2) : ColorPalette2.getAccentColor((mode - 8) / 5 + 1)) : colors[0];
      c = ColorPalette2.darken(c, 0.1f);
      overlay[n - 1] = c;
    } else if(style == 133 && mode == 2) {
      Color c = pickColor(mode, 0, 1);
      overlay[0] = c;
    } else if(style == 134 && mode > 1 && !isSpecial(mode)) {
      int m = n - 3;

      for(int i = 0; i < m; i++) {
        overlay[i] = colors[i];
      }
    }
  }


  /**
   * Maps a mode and a step index to a color, with itemCount as the number of steps. Special and
   * basic modes 0 and 1 use the background. Mode 2 uses text color 2. Mode 3 cycles accents 2 to
   * 6, so i = 7 gives accent 4. Modes 4 to 7 blend accent mode - 2 into mode - 1. Higher modes use
   * accent (mode - 8)/5 + 1 and take its remainder: 1 gives the plain accent, and 2 to 4 choose
   * gradient direction 0 to 2. Mode 19, for example, is plain accent 3.
   */
  public static Color pickColor(int mode, int i, int itemCount) {
    Color pc = null;

    if (mode == 0 || mode == 1 || mode == 8 || mode == 13 || mode == 18 || mode == 23 || mode == 28 || mode == 33) {
      pc = ColorPalette2.getBackgroundColor(1);
    } else if(mode == 2) {
      pc = ColorPalette2.getTextColor(2);
    } else if(mode == 3) {
      pc = ColorPalette2.getAccentColor((i % 5) + 2);
    } else if (mode != 4 && mode != 5 && mode != 6 && mode != 7) {
      int ai = (mode - 8) / 5 + 1;
      int rm = (mode - 8) % 5;
      Color c = ColorPalette2.getAccentColor(ai);
      if(rm == 1) {
        pc = c;
      } else {
        Color[] cc = ColorPalette2.getGradientColors(c, itemCount, rm - 2);
        // An index outside the generated gradient yields null here, which the return below
        // replaces with background variant 1.
        pc = (i >= 0 && i < cc.length) ? cc[i] : null;
      }
    } else {
      Color[] cc = ColorPalette2.gradientColors(ColorPalette2.getAccentColor(mode - 2), ColorPalette2.getAccentColor(mode - 1), itemCount);
      pc = (i >= 0 && i < cc.length) ? cc[i] : null;
    }

    return pc == null ? ColorPalette2.getBackgroundColor(1) : pc;
  }


  /**
   * The index argument is not read. Mode 0 gives text color 1, mode 1 a darkened text color 2, the
   * special modes their run's accent darkened by 0.1, and every other mode a background, variant 2
   * for mode 2.
   */
  protected static Color getBaseColor(int mode, int i) {
    int m = mode;

    Color pc = null;
    if (m == 0) {
      pc = ColorPalette2.getTextColor(1);
    } else if (m == 1) {
      pc = ColorPalette2.darken(ColorPalette2.getTextColor(2), 0.1f);
    } else if (m == 8 || m == 13 || m == 18 || m == 23 || m == 28 || m == 33) {
      pc = ColorPalette2.darken(ColorPalette2.getAccentColor((m - 8) / 5 + 1), 0.1f);
    } else {
      pc = ColorPalette2.getBackgroundColor(mode == 2 ? 2 : 1);
    }

    return pc;
  }

  /**
   * Returns the stored entry, which may be null for empty slots. An index outside the array
   * throws.
   */
  public Color getColor(int i) {
    return colors[i];
  }


  /**
   * Expands one slot into its shade array, or returns null for an empty slot.
   */
  public Color[] getGradient(int i) {
    if (colors[i] == null) {
      return null;
    }

    // The second flag is true only at level 2. The third flag is false only for the last slot of
    // style 17 at level 2.
    Color[] arr = ColorPalette2.getFilteredShades(colors[i], level == 2, style != 17 || i != colors.length - 1 || level != 2);
    int a = colors[i].getAlpha();
    // A translucent slot passes its alpha on to all three shades; for example, alpha 128 gives
    // {128, 128, 128}.
    arr = a != 255 ? ColorPalette2.applyAlphas(arr, new int[]{a, a, a}) : arr;

    // For style 78 with q 4, fixed alphas of 0, 178 and 128 replace any copied alpha.
    if (style == 78 && variant > 8 && (variant - 8) % 5 == 4) {
      arr = ColorPalette2.applyAlphas(arr, new int[]{0, 178, 128});
    }

    return arr;
  }


  /**
   * The base class supplies no positions; this returns null for every slot.
   */
  public float[] getPositions(int i) {
    return null;
  }


  public int getOffset(int i) {
    return 0;
  }


  /**
   * Returns a slot's weight. Without a variant, it is 1 except for slot 0 of style 88, which gets
   * 1.5. With a variant, the default is 1.5 at level 1, 0 from level 2 and 1 otherwise, and the
   * checks below return 1 for the slots each style lists.
   */
  public float getWeight(int i) {
    float w = 1f;
    if (hasVariant()) {
      if(level == 1) {
        w = 1.5f;
      } else if (level >= 2) {
        w = 0f;
      }
    }
    if (!hasVariant()) {
      return style == 88 && i == 0 ? 1.5f : w;
    }

    if(style == 4 || style == 7 || style == 8 || style == 10 || style == 12 || style == 13) return 1f;
    if(style == 6 && (i % 2) == 0) return 1f;
    if(style == 9 && level == 2 && (i % 2) == 1) return 1f;
    if(style == 11 && i == 0) return 1f;

    if(style == 14 && i == 2) return 1f;

    if(style == 16) {
      if (i == 0) {
        return 1f;
      }
      if(level == 2 && (i == 1 || i == 2)) {
        return 1f;
      }
    }

    if(style == 17 && (level == 2 && (i == 2 || i == 3))) {
        return 1f;
    }

    if(style == 18 && (i < 2 || level == 2)) {
      return 1f;
    }

    if(style == 19 && i > 1 && level == 2) {
      return 1f;
    }

    if(style == 20 && (i == 0 || i == 3) && (level == 3 || level == 2)) {
      return 1f;
    }

    if (style == 21 && level == 2 && (i % 2) == 1) return 1f;

    if (style == 22 && level == 3 && i > 0 && (i % 2) == 0) return 1f;

    if (style == 23 && (i % 2) == 0) return 1f;

    if (style == 24) return 1f;

    if (style == 25) {
      return 1f;
    }

    if (style == 26 && (i % 2) == 0) return 1f;


    if (style == 30 && ((i % 2) == 1)) return 1f;

    if (style == 31) {
      // Style 31 returns its own weights: 2 for slot 0, 1 for slots 3 and 4, and the level default
      // for the rest.
      return i == 0 ? 2f : (i == 3 || i == 4) ? 1f : w;
    }

    if (style == 32 && i > 0) {
      return 1f;
    }

    if (style == 33 && i > 2) {
      return 1f;
    }

    if (style == 34 && (i % 3) != 0) {
      return 1f;
    }

    if(style == 38) {
      return 1f;
    }

    if (style == 39 && level == 2 && i == 0) return 1f;

    if (style == 40 && (i == 2 || i == 4)) return 1f;

    if (style == 41 && level == 2 && (i == 0 || i == 3)) return 1f;

    if (style == 42 && ((i % 2) == 1 || i == 0)) return 1f;
    if (style == 44 && ((i % 2) == 1)) return 1f;

    if (style == 46 && ((i % 2) == 0)) return 1f;

    if(style == 51 && (i % 2) == 0) return 1f;

    if(style == 52 && i == 0) return 1f;

    if (style == 56 && i == 2) return 1f;

    if (style == 57 && (i == 2 || i == 5)) return 1f;


    if (style == 60 && (i == 0)) return 1f;

    if (style == 62) {
      // From slot 10 onward, the level default applies, except at level 2 for slots 11 and 13,
      // which get 1. Every earlier slot gets 1.
      return i >= (10)
              && (level != 2 || !(i == 11 || i == 13)) ? w : 1f;
    }

    if(style == 68 && i == count - 1) {
      return 1f;
    }

    if(style == 76 && i % 2 == 0) return 1f;
    if(style == 77 && i % 2 == 0) return 1f;

    if(style == 83 && i < 3) return 1f;

    if(style == 87 && i < 3) return 1f;

    if(style == 86 && i < 4) return 1f;

    if(style == 88 && i == 0) return 1f;
    if (style == 89 && (i > 3 || i == 0)) return 1f;
    if (style == 90) return 1f;
    if (style == 91 && i == 0) return 1f;
    if (style == 92 && (i > 2 || i == 0)) return 1f;

    if (style == 93 && i == 1) return 1f;
    if (style == 94 && i == 0) return 1f;
    if (style == 95 && i == 0) return 1f;
    // Style 96 gives slot 0 a weight of 1.5 rather than 1.
    if (style == 96 && i == 0) return 1.5f;
    if (style == 97 && i == 1) return 1f;

    if(style == 98 && i < 4) return 1f;

    if(style == 100) return 1f;

    if(style == 101 && (i == 1 || (level == 2 && i > 1))) return 1f;

    if(style == 102 && (i > 0 || (level == 2 && i == 0))) return 1f;

    if(style == 103 && (level == 2 && i < 2)) return 1f;

    if(style == 106 && i > 1) return 1f;

    if(style == 108 && i == 0) return 1f;

    if(style == 109) {
      if(i == 2 || level == 3) return 1f;
      if(level == 2 && (variant < 2 || isSpecial(variant))) return 1f;
    }

    if(style == 118 && level == 2) return 1f;

    if(style == 119 && (level == 2 || i == 0)) return 1f;
    if(style == 120 && (level == 2 || i == 0)) return 1f;

    if(style == 121) return 1f;

    if(style == 122 && (i % 3 == 0 || (level == 2 && i % 3 == 1))) return 1f;

    if((style == 125 || style == 126) && level == 2 && i % 2 == 0) return 1f;

    if(style == 127 && (i % 3 == 2)) return 1f;
    if(style == 127 && (level == 2 && i % 3 == 1)) return 1f;

    if(style == 128 && level == 2) return 1f;

    if(style == 129) return 1f;

    if(style == 130) {
      // The slot index is reduced to its position within a quad, so slot 5 is handled like slot 1.
      i = i % 4;
      if(i == 0 || i == 2 || i == 3) return 1f;
      if(level == 2 && i == 1) return 1f;
    }

    if(style == 131 && i % 3 < 2) return 1f;

    if(style == 132) return 1f;

    if(style == 133 && level == 2 && i == 0) return 1f;

    if(style == 134) {
      if(level < 3) return 1f;
      if(level == 3 && i < 6) return 1f;
    }
    return w;
  }


  /**
   * Without a variant, every slot spans 1. With a variant, levels 2 to 6 give a span of 2 unless
   * the style excludes that slot in the condition below. Style 6 at level 3, for example, spans
   * odd slots 2 and even slots 1. Styles 25, 118, 119, 120, 124, 128 and 134 never span 2.
   */
  public int getSpan(int i) {
    if(!hasVariant()) return 1;
    if (level > 1 && level < 7 && (style != 9 || i % 2 != 1) && (style != 8 || i >= 2) && (style != 6 || i % 2 != 0)
            && (style != 7 || i % 2 != 1) && (style != 10 || i % 3 == 1) && (style != 11 || i != 0) && (style != 13 || i >= 4)
            && (style != 14 || i != 2) && (style != 15 || i >= 3) && (style != 16 || i >= 3) && (style != 17 || i != 2 && i != 3)
            && (style != 18 || level >= 4) && (style != 19 || i <= 1) && (style != 21 || i % 2 != 1) && (style != 23 || i % 2 != 0)
            && (style != 24 || i != 1) && style != 25 && (style != 26 || i % 2 != 0) && (style != 29 || i != 0 && i != 3)
            && (style != 30 || i % 2 != 1) && (style != 31 || level == 2 || i != 3 && i != 4) && (style != 32 || i <= 0)
            && (style != 33 || i <= 2) && (style != 34 || i % 3 == 0) && (style != 39 || i != 0)
            && (style != 40 || i != 2 && i != 4) && (style != 41 || i != 0 && i != 3) && (style != 42 || i % 2 != 1)
            && (style != 43 || i != 0) && (style != 44 || i % 2 != 1) && (style != 46 || i % 2 != 0) && (style != 48 || i != 0)
            && (style != 51 || i % 2 != 0) && (style != 56 || i != 2) && (style != 62 || i != 11 && i != 13)
            && (style != 63 || i != 0) && (style != 68 || i != 1 && i != count - 1) && (style != 78 || i != 0)
            && (style != 86 || i >= 4) && (style != 89 || i <= 3) && (style != 92 || i <= 2) && (style != 93 || i != 0)
            && (style != 97 || i != 0) && (style != 98 || i >= 4) && (style != 100 || i <= 2) && (style != 101 || i <= 1)
            && (style != 102 || i != 0) && (style != 103 || i >= 2) && (style != 106 || i <= 1) && (style != 113 || i != 0)
            && (style != 115 || i != 0) && style != 118 && style != 119 && style != 120 && (style != 122 || i % 3 != 0 && i % 3 != 1)
            && (style != 123 || i != 0) && style != 124 && (style != 125 && style != 126 || i % 2 != 0) && (style != 127 || i % 3 == 0)
            && style != 128 && (style != 130 || i % 4 != 1 && i % 4 != 2) && (style != 133 || i != 0) && style != 134) {
      return 2;
    }
    return 1;
  }


  public Color getOverlayColor(int index) {
    // Returns null when no overlay was built, as after the protected constructor.
    return overlay == null ? null : overlay[index];
  }

  protected boolean hasVariant() {
    return variant >= 0;
  }


  /**
   * Replaces colors with pairs that repeat the same pick. With count 6, half is 3: slots 0 and 1
   * take pick 0, slots 2 and 3 pick 1, and slots 4 and 5 pick 2. For q 4, each slot instead gets
   * its own pick over count steps. An even count is required.
   */
  private void rebuildColors() {
    Color[] cc = new Color[count];
    int mode = hasVariant() ? variant : level;
    int len = count;
    int hl = len / 2;
    Color pc;
    for (int i = 0; i < len; i+=2) {
      pc = pickColor(mode, i / 2, hl);
      cc[i + 1] = pc;
      cc[i] = pc;
    }
    if (mode > 7 && (mode - 8) % 5 == 4) {
      for (int i = 0; i < len; i++) {
        cc[i] = pickColor(mode, i, len);
      }
    }

    colors = cc;
  }

  /**
   * With a variant, slots 3 and 4 hold two picks and slots 1 and 2 their tints. Without one, slots
   * 5 to 8 hold four picks and slots 1 to 4 their tints. Basic and special modes fill the tint
   * slots with one tinted base. Slot 0 tints the first pick of a two-step gradient in both cases.
   */
  private void fillBorderColors() {
    Color[] arr = new Color[count];
    int mode = hasVariant() ? variant : level;
    boolean h = hasVariant();
    if (h) {
      arr[3] = pickColor(mode, 0, 2);
      arr[4] = pickColor(mode, 1, 2);
    } else {
      arr[5] = pickColor(mode, 0, 4);
      arr[6] = pickColor(mode, 1, 4);
      arr[7] = pickColor(mode, 2, 4);
      arr[8] = pickColor(mode, 3, 4);
    }

    if (mode >= 2 && !isSpecial(mode)) {
      if (h) {
        arr[1] = ColorPalette2.lightTint(arr[3]);
        arr[2] = ColorPalette2.lightTint(arr[4]);
      } else {
        arr[1] = ColorPalette2.lightTint(arr[5]);
        arr[2] = ColorPalette2.lightTint(arr[6]);
        arr[3] = ColorPalette2.lightTint(arr[7]);
        arr[4] = ColorPalette2.lightTint(arr[8]);
      }
    } else {
      Color wc = ColorPalette2.lightTint(getBaseColor(mode, 0));
      arr[2] = arr[1] = wc;
      if (!h) {
        arr[4] = arr[3] = wc;
      }
    }

    arr[0] = ColorPalette2.lightTint(pickColor(mode, 0, 2));
    colors = arr;
  }

  /**
   * Overlay slot for style 8. Modes 0 and 1 return text colors 1 and 2, and special modes return
   * the run's accent. Otherwise slots 0 to 3 pick in pairs over 2 steps and later slots over 6
   * steps, so slot 5 becomes pickColor(mode, 1, 6).
   */
  private Color createSwatch(int sample) {
    int level = hasVariant() ? variant : this.level;
    if (level < 2) {
      return ColorPalette2.getTextColor(level + 1);
    } else if (level >= 8 && (level - 8) % 5 == 0) {
      return ColorPalette2.getAccentColor((level - 8) / 5 + 1);
    }

    int s;
    if (sample < 2) {
      s = sample;
    } else if (sample < 4) {
      s = sample - 2;
    } else {
      s = sample - 4;
    }
    return pickColor(level, s, sample < 4 ? 2 : 6);
  }

  /**
   * Fill slot for style 8. Slots 0 and 1 are two-step picks. In mode 2 every later slot tints pick
   * 0. In modes 0 and 1, slots 2 and 3 tint picks 0 and 1. Every other case gets background
   * variant 1.
   */
  private Color createPattern(int sample) {
    int level = hasVariant() ? variant : this.level;
    if (sample < 2) {
      return pickColor(level, sample, 2);
    } else if (level == 2) {
      return ColorPalette2.lightTint(pickColor(level, 0, 2));
    } else if (sample < 4 && level < 2) {
      return ColorPalette2.lightTint(pickColor(level, sample - 2, 2));
    }
    return ColorPalette2.getBackgroundColor(1);
  }

  /**
   * Overlay slot for style 4. Slot 0 usually takes the mode's strong color and later slots its
   * tint. Modes 0 and 1 return text colors regardless of slot. For higher modes, q 3 puts a mid
   * shade in slot 0 only, and other remainders besides 1 use the plain accent in every slot.
   */
  private Color createTint(int sample) {
    int level = hasVariant() ? variant : this.level;
    switch (level) {
      case 0:
      case 1:
        return ColorPalette2.getTextColor(level + 1);
      case 2: {
        Color pc = ColorPalette2.getTextColor(2);
        return sample == 0 ? pc : ColorPalette2.lightTint(pc);
      }
      case 3: {
        Color pc = ColorPalette2.getAccentColor(2);
        return sample == 0 ? pc : ColorPalette2.lightTint(pc);
      }
      case 4:
      case 5:
      case 6:
      case 7: {
        Color pc = ColorPalette2.getAccentColor(level - 2);
        return sample == 0 ? pc : ColorPalette2.lightTint(pc);
      }
      default: {
        int ai = (level - 8) / 5;
        int rm = (level - 8) % 5;

        Color pc = ColorPalette2.getAccentColor(ai + 1);
        pc = rm == 1 ? (sample > 0 ? ColorPalette2.lightTint(pc) : pc) : ((rm == 3 ? (sample == 0 ? ColorPalette2.getMidShade(pc) : pc) : pc));

        return pc;
      }
    }
  }

  /**
   * Covers the first mode of each five-mode run from 8 to 33, which is where (mode - 8)%5 is 0.
   */
  public static boolean isSpecial(int mode) {
    return mode == 8 || mode == 13 || mode == 18 || mode == 23 || mode == 28 || mode == 33;
  }

  protected boolean isBasic(int mode) {
    return mode < 3;
  }

  /**
   * True only for modes 3 to 7, the modes that draw from fixed accents rather than one run's
   * accent.
   */
  protected static boolean isRanged(int mode) {
    return mode > 2 && mode < 8;
  }

}
