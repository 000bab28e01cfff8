/*
 * Accepts file names that end in one of three font suffixes, in all-lowercase or all-uppercase
 * form.
 */
package emo.commonkit.font;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 字体文件过滤器（类）
 */
public class FontFileFilter implements FilenameFilter 
{
    /**
     * 是能够接受的文件
     */
    @Override
    public boolean accept(File path, String name) 
    {
        // Matching is case-sensitive with exactly two spellings per suffix, so a mixed-case name
        // such as "a.Ttf" is rejected.
        if (name.endsWith(".ttf") || name.endsWith(".TTF") || name.endsWith(".ttc") || name.endsWith(".TTC")
         || name.endsWith(".tte") || name.endsWith(".TTE")) 
        {
            return true;
        } 
        return false;
    }
}
