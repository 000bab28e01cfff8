/*
 * Sizes are read once from DlgUtility.screenResolution: at 97, eighthUnit truncates 12.125 to 12
 * and pointUnit rounds 48.5 up to 49.
 */
package app.office.format;

import game.commonkit.DlgUtility;

public interface TypographyMetrics {
    int dlgUnit=DlgUtility.screenResolution;
    int eighthUnit=(int)(0.125D*(double)DlgUtility.screenResolution);
    int pointUnit=(int)((float)DlgUtility.screenResolution*36F/72F+0.5F);
    char[] singleQuotes={
            '\'', '\u2018','\u2019'
    };
    char[] doubleQuotes={
            '"', '\u201C', '\u201D'
    };
}
