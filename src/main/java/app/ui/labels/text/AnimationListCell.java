/*
 * Holds the fixed Chinese label strings for a table auto-format dialog: preset style names, colour
 * and banding choices, picture and background insertion, sample table data and cell-placement
 * options. Every field is implicitly public, static and final, and each is a compile-time
 * constant, so classes that read one get the value copied in and must be recompiled after an edit
 * here.
 */
package app.ui.labels.text;

public interface AnimationListCell {
    String text1="自动套用格式 ";
    String text2="预设格式(T):";
    //预览
    String text3="预览";



    String text4="格式内容";
    String text5="数值(N)";
    String text6="字体(F)";
    String text7="对齐(A)";
    String text8="边框(B)";
    String text9="图案(P)";
    String text10="宽度/高度(W)";
    String text11="(无)";
    String text12="简易";
    String text13="经典 1";
    String text14="经典 2";
    String text15="经典 3";
    String text16="会计 1";
    String text17="会计 2";
    String text18="会计 3";
    String text19="会计 4";
    /**
     * text20 to text27 are the named preset styles, numbered within each family (colourful, list,
     * three-dimensional effect).
     */
    String text20="彩色 1";
    String  text21="彩色 2";
    String  text22="彩色 3";
    String  text23="序列 1";
    String text24="序列 2";
    String text25="序列 3";
    String text26="三维效果 1";
    String text27="三维效果 2";
    String text28="插入(S)";
    String text29="所有图片";
    String text30="插入图片";
    String text31="工作表背景";
    String text32="无色";
    String text33="蓝色";
    String text34="橙色";
    String text35="灰色";
    String text36="黄色";
    String text37="绿色";
    /**
     * text38 to text52 combine the five colours of text33 to text37 with banded rows, banded
     * columns, or both, always in the same colour order.
     */
    String text38="蓝色-镶边行";
    String text39="橙色-镶边行";
    String text40="灰色-镶边行";
    String text41="黄色-镶边行";
    String text42="绿色-镶边行";
    String text43="蓝色-镶边列";
    String text44="橙色-镶边列";
    String text45="灰色-镶边列";
    String text46="黄色-镶边列";
    String text47="绿色-镶边列";
    String text48="蓝色-镶边行列";
    String text49="橙色-镶边行列";
    String text50="灰色-镶边行列";
    String text51="黄色-镶边行列";
    String text52="绿色-镶边行列";
    String text53="标题行(R)";
    String text54="末行(L)";
    String text55="首列(O)";
    String text56="末列(U)";
    String text57="表格自动套用格式";
    String text58="将特殊格式应用于";

    /**
     * text59 to text65 are sample data words rather than commands: three months, three regions and
     * a Total heading.
     */
    String text59="一月";
    String text60="二月";
    String text61="三月";
    String text62="东部";
    String text63="南部";
    String text64="西部";
    String text65="总计";
    String text66="应用";
    String text67="单元格位置";
    String text68="嵌入单元格";
    String text69="单元格位置(P):";

}
