/*
 * Declares named colour constants packed as 0xAARRGGBB, where each name's hex digits match the
 * value's low 24 bits and the alpha byte is always 0xFF. As interface fields they are implicitly
 * public static final compile-time constants, so callers inline the values and must be recompiled
 * when one changes.
 */
package app.codes;

// Opaque ARGB colours; repeated values carry a _SECOND/_THIRD/_FOURTH suffix.
public interface ColorPalette {
    /**
     * With the top bit set, every value here is a negative int; this one equals -16777216, so
     * signed comparisons or range checks see values below zero.
     */
    int COLOR_000000 = 0xFF000000;
    int COLOR_C0C0C0 = 0xFFC0C0C0;
    int COLOR_808080 = 0xFF808080;
    int COLOR_F0F0F0 = 0xFFF0F0F0;
    int COLOR_24292F = 0xFF24292F;
    int COLOR_B6BABF = 0xFFB6BABF;
    int COLOR_D4D4D4 = 0xFFD4D4D4;
    /**
     * All 32 bits set makes this -1, the same int as COLOR_FFFFFF_SECOND.
     */
    int COLOR_FFFFFF = 0xFFFFFFFF;
    int COLOR_E5E9EE = 0xFFE5E9EE;
    int COLOR_DEE4EC = 0xFFDEE4EC;
    int COLOR_DEB750 = 0xFFDEB750;
    int COLOR_F0D280 = 0xFFF0D280;
    int COLOR_967400 = 0xFF967400;
    int COLOR_E6C864 = 0xFFE6C864;
    /**
     * Equal to COLOR_DEB750, so == cannot tell the two names apart, and a switch listing both as
     * case labels would not compile.
     */
    int COLOR_DEB750_SECOND = 0xFFDEB750;
    int COLOR_FCE791 = 0xFFFCE791;
    int COLOR_FF5C00 = 0xFFFF5C00;
    int COLOR_444444 = 0xFF444444;
    int COLOR_B1B1B1 = 0xFFB1B1B1;
    int COLOR_444444_SECOND = 0xFF444444;
    int COLOR_D4D4D4_SECOND = 0xFFD4D4D4;
    /**
     * Channels come out by shift and mask: (COLOR_3488C9 >> 16) & 0xFF gives red 0x34 (52), (>> 8)
     * & 0xFF gives green 0x88 (136), and & 0xFF gives blue 0xC9 (201).
     */
    int COLOR_3488C9 = 0xFF3488C9;
    int COLOR_B6B8BB = 0xFFB6B8BB;
    int COLOR_505050 = 0xFF505050;
    int COLOR_F7F7F7 = 0xFFF7F7F7;
    int COLOR_1B5D39 = 0xFF1B5D39;
    int COLOR_0A73AD = 0xFF0A73AD;
    int COLOR_AE4203 = 0xFFAE4203;
    int COLOR_1082C1 = 0xFF1082C1;
    int COLOR_167656 = 0xFF167656;
    int COLOR_1082C1_SECOND = 0xFF1082C1;
    int COLOR_CE5D1B = 0xFFCE5D1B;
    int COLOR_1082C1_THIRD = 0xFF1082C1;
    int COLOR_439467 = 0xFF439467;
    int COLOR_2F9BD7 = 0xFF2F9BD7;
    int COLOR_EF8E55 = 0xFFEF8E55;
    int COLOR_2F9BD7_SECOND = 0xFF2F9BD7;
    int COLOR_439467_SECOND = 0xFF439467;
    int COLOR_2F9BD7_THIRD = 0xFF2F9BD7;
    int COLOR_EF8E55_SECOND = 0xFFEF8E55;
    int COLOR_2F9BD7_FOURTH = 0xFF2F9BD7;
    int COLOR_D8D8D8 = 0xFFD8D8D8;
    int COLOR_C5C5C5 = 0xFFC5C5C5;
    int COLOR_86BFA0 = 0xFF86BFA0;
    int COLOR_E0E0E0 = 0xFFE0E0E0;
    int COLOR_ABABAB = 0xFFABABAB;
    int COLOR_D3F0E0 = 0xFFD3F0E0;
    int COLOR_57585C = 0xFF57585C;
    int COLOR_C7C7C7 = 0xFFC7C7C7;
    int COLOR_217346 = 0xFF217346;
    int COLOR_39C483 = 0xFF39C483;
    int COLOR_57585C_SECOND = 0xFF57585C;
    int COLOR_439467_THIRD = 0xFF439467;
    int COLOR_ABABAB_SECOND = 0xFFABABAB;
    int COLOR_88DCB5 = 0xFF88DCB5;
    int COLOR_1D9150 = 0xFF1D9150;
    int COLOR_F3F3F3 = 0xFFF3F3F3;
    int COLOR_777777 = 0xFF777777;
    int COLOR_D3D3D3 = 0xFFD3D3D3;
    int COLOR_88DCB5_SECOND = 0xFF88DCB5;
    int COLOR_09542B = 0xFF09542B;
    int COLOR_A6ACB3 = 0xFFA6ACB3;
    /**
     * Differs from COLOR_FFFFFF only in red, 0xFE (254) instead of 0xFF, so an equality test
     * against white fails for it.
     */
    int COLOR_FEFFFF = 0xFFFEFFFF;
    int COLOR_EFF2F7 = 0xFFEFF2F7;
    int COLOR_D8D8D8_SECOND = 0xFFD8D8D8;
    int COLOR_C5C5C5_SECOND = 0xFFC5C5C5;
    int COLOR_A3BDE3 = 0xFFA3BDE3;
    int COLOR_AAAAAA = 0xFFAAAAAA;
    int COLOR_8E949A = 0xFF8E949A;
    int COLOR_F0F1F3 = 0xFFF0F1F3;
    int COLOR_AAAAAA_SECOND = 0xFFAAAAAA;
    int COLOR_DFDFE0 = 0xFFDFDFE0;
    int COLOR_66A9FF = 0xFF66A9FF;
    int COLOR_153B73 = 0xFF153B73;
    int COLOR_E0E0E0_SECOND = 0xFFE0E0E0;
    int COLOR_CCCCCC = 0xFFCCCCCC;
    int COLOR_D4D7DB = 0xFFD4D7DB;
    int COLOR_D8D8D8_THIRD = 0xFFD8D8D8;
    int COLOR_C5C5C5_THIRD = 0xFFC5C5C5;
    int COLOR_F5BA9D = 0xFFF5BA9D;
    int COLOR_F8F8F8 = 0xFFF8F8F8;
    int COLOR_D4D4D4_THIRD = 0xFFD4D4D4;
    int COLOR_AAAAAA_THIRD = 0xFFAAAAAA;
    int COLOR_D0D4DD = 0xFFD0D4DD;
    int COLOR_2C2C2C = 0xFF2C2C2C;
    int COLOR_77797E = 0xFF77797E;
    int COLOR_C1C1C1 = 0xFFC1C1C1;
    int COLOR_FDBC86 = 0xFFFDBC86;
    int COLOR_FB8F36 = 0xFFFB8F36;
    int COLOR_D67A2E = 0xFFD67A2E;
    int COLOR_57585C_THIRD = 0xFF57585C;
    int COLOR_666660 = 0xFF666660;
    int COLOR_D67A2E_SECOND = 0xFFD67A2E;
    int COLOR_EBEBEB = 0xFFEBEBEB;
    int COLOR_7F7F7F = 0xFF7F7F7F;
    int COLOR_FDBC86_SECOND = 0xFFFDBC86;
    int COLOR_7D2914 = 0xFF7D2914;
    int COLOR_E0E0E0_THIRD = 0xFFE0E0E0;
    int COLOR_CCCCCC_SECOND = 0xFFCCCCCC;
    int COLOR_D2D2D2 = 0xFFD2D2D2;
    int COLOR_57585C_FOURTH = 0xFF57585C;
    int COLOR_FFFFFF_SECOND = 0xFFFFFFFF;
    int COLOR_FDBC86_THIRD = 0xFFFDBC86;
    int COLOR_FDD6B6 = 0xFFFDD6B6;
    int COLOR_F0914B = 0xFFF0914B;
    int COLOR_CCCCCC_THIRD = 0xFFCCCCCC;
    /**
     * COLOR_C2C2C2 >>> 24 gives 255, the alpha shared by every constant; the unsigned shift
     * matters because >> keeps the sign bit and yields -1.
     */
    int COLOR_C2C2C2 = 0xFFC2C2C2;
}
