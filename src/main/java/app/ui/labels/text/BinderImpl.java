/*
 * Collects Chinese label strings for a borders-and-shading dialog that covers paragraph, text,
 * cell, table and page borders, plus six int constants. All fields are implicitly public static
 * final constants.
 */
package app.ui.labels.text;

public interface BinderImpl {




    String text1="边框和底纹";
    String text2="显示工具栏(T)";
    String text3="横线(H)...";
    String text4="页面边框";
    //边框与底纹文本
    String text5="边框";
    String text6="底纹";
    String text7="线型(Y):";
    String text8="颜色(C):";
    String text9="宽度(W):";
    String text10="预览";
    String text11="边框选项";
    String text12="页面边框选项";
    String text13="选项";
    String text14="边距";
    String text15="距正文";
    String text16="度量依据(R):";
    String text17="单击下方图示或按钮可设置边框";
    String text18="应用于(L):";
    //应用于区域
    String text19="段落";
    String text20="文字";
    String text21="单元格";
    String text22="表格";
    String text23="页边";
    String text24="段落边框和表格边界与页面边框对齐(A)";
    String text25="环绕页眉(H)";
    String text26="总在前面显示(L)";
    String text27="环绕页脚(F)";
    String text28="设置:";
    String text29="选项(O)...";
    String text30="无(N)";
    String text31="方框(X)";
    String text32="阴影(A)";
    String text33="三维(D)";
    String text34="全部(A)";
    String text35="网格(D)";
    String text36="自定义(U)";
    //应用于
    String text37="整篇文档";
    /**
     * text37 to text40 are the page-border scopes: whole document, this section, first page only,
     * and all pages except the first.
     */
    String text38="本节";
    String text39="本节 - 只有首页";
    String text40="本节 - 除首页外所有页";
    String text41="左(E):";
    String text42="上(O):";
    String text43="下(M):";
    String text44="右(G):";

    //清除底纹选项
    String text45="清除底纹(C)";


    String text46="办公集成";
    String text47="磅";
    String text48="艺术型(R)";
    String text49="(无)";
    /**
     * value0 to value5 are int constants equal to their own suffix.
     */
    int  value0=0;
    int  value1=1;
    int value2=2;
    int value3=3;
    int value4=4;
    int value5=5;
    String text50="默认(E)";
    String text51="外框(O)";
    String text52="内部(I)";

    //样式线条
    String text53="线条";
    String text54="样式(S):";


    /**
     * The value begins with a newline character, so this hint is displayed one line below any text
     * it follows.
     */
    String text55="\n单击预置选项、预览草图及上面的按钮可以添加边框样式。";





}
