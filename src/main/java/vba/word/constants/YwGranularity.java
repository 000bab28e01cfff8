/*
 * Two comparison granularity codes, 0 and 1, held as package-private instance fields.
 */
package vba.word.constants;

/**
 * 比较时的计算单位
 */
public class YwGranularity {
    int ywGranularityCharLevel = 0;  // 比较时以字符为单位计算
    int ywGranularityWordLevel = 1;  // 比较时以字为单位计算
}
