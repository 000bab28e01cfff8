/*
 * Three comparison-destination codes, 0 to 2, held as package-private instance fields rather than
 * static constants.
 */
package vba.word.constants;

/**
 * 比较时的类型
 */
public class YwCompareDestination {
    int ywCompareDestinationOriginal = 0;     // 比较后在原文档中显示修订
    int ywCompareDestinationRevised = 1;      // 比较后在修订后的文档中显示修订
    int ywCompareDestinationNew = 2;          // 比较后在新文档中显示修订
}
