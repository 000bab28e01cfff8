/*
 * Defines Chinese label strings for layout, text-wrapping, advanced positioning and text-frame
 * dialogs. Many labels appear twice, once with a bracketed letter such as (Q) and once without, so
 * both copies must be edited together to keep the same wording.
 */
package app.ui.labels.text;

/**
 * 布局与文字环绕相关的界面文字
 */
public interface CachedLayoutEngine {
    String text1="布局";
    String text2="环绕样式";
    String text3="水平对齐";
    String text4="水平对齐方式";
    String text5="垂直对齐";
    String text6="选项";
    String text7="环绕文字";
    String text8="距正文";
    /**
     * text9 to text15 and text16 to text22 list the same seven wrapping styles, first with a
     * bracketed letter and then plain, in matching order.
     */
    String text9="四周型(Q)";
    String text10="紧密型(T)";
    String text11="穿越型(H)";
    String text12="上下型(O)";
    String text13="衬于文字下方(B)";
    String text14="浮于文字上方(F)";
    String text15="嵌入型(I)";
    String text16="四周型";
    String text17="紧密型";
    String text18="穿越型";
    String text19="上下型";
    String text20="衬于文字下方";
    String text21="浮于文字上方";
    String text22="嵌入型";
    //随文字移动 固定位置
    String text23="随文字移动(M)";
    String text24="固定位置(N)";
    String text25="布局选项";
    /**
     * text25 and text26 carry identical text.
     */
    String text26="布局选项";
    //更多
    String text27="更多布局选项...";
    String text28="设为默认值(S)";

    String text29="左对齐(L)";
    String text30="居中(C)";
    String text31="右对齐(R)";
    String text32="其他(O)";
    String text33="高级(A)...";
    String text34="高级版式";

    String text35="位置";
    String text36="文字环绕";
    String text37="对齐方式(A):";
    String text38="书籍版式(B):";
    String text39="绝对位置(P):";
    String text40="相对位置(R):";
    String text41="左对齐";
    /**
     * The centre label is repeated in text42, text66 and text102, each sitting in a different
     * alignment list.
     */
    String text42="居中";
    String text43="右对齐";
    String text44="相对于(R):";
    /**
     * text44 to text47 share the same wording and differ only in the bracketed letter.
     */
    String text45="相对于(O):";
    String text46="相对于(E):";
    String  text47="相对于(F):";
    String text48="右侧(T):";
    String text49="下侧(W):";
    String text50="页边距";
    String text51="页面";
    String text52="栏";
    String text53="字符";
    String text54="段落";
    String text55="行";
    String text56="左边距";
    String text57="右边距";
    String text58="内边距";
    String text59="外边距";
    String text60="上边距";
    String text61="下边距";
    String text62="对齐方式(G):";
    String text63="绝对位置(S):";
    String text64="相对位置(I):";
    String text65="顶端对齐";
    String text66="居中";
    String text67="下对齐";
    String text68="内部";
    String text69="外部";
    String text70="对象随文字移动(M)";
    String text71="锁定标记(L)";
    String text72="允许重叠(V)";
    String text73="表格单元格中的版式(C)";
    /**
     * text74 to text77 choose which sides text wraps on: both, left only, right only, or only the
     * widest side.
     */
    String text74="两边(S)";
    String text75="只在左侧(L)";
    String text76="只在右侧(R)";
    String text77="只在最宽的一侧(A)";
    String text78="上(P):";
    String text79="下(M):";
    String text80="左(E):";
    String text81="右(G):";
    String text82="嵌入文字(X)";
    String text83="环绕四周(S)";
    String text84="独占一行(P)";
    String text85="文字之下(D)";
    String text86="文字之上(N)";

    /**
     * From text87 onward the labels belong to the text-frame dialog: size, horizontal and vertical
     * placement, and removing the frame.
     */
    String text87="图文框";
    String text88="尺寸";
    String text89="垂直";
    String text90="水平";
    String text91="无(N)";
    String text92="环绕(U)";

    String text93="高度(G):";
    String text94="宽度(W):";
    String text95="设置值(A):";
    String text96="设置值(T):";
    String text97="自动设置";
    String text98="最小值";
    String text99="固定值";

    String text100="左侧";
    String text101="右侧";
    String text102="居中";
    String text103="内侧";
    String text104="外侧";
    String text105="顶端";
    String text106="底端";

    String text107="位置(S):";
    String text108="位置(I):";
    String text109="相对于(L):";
    String text110="距正文(X):";
    String text111="相对于(E):";
    String text112="距正文(F):";
    String text113="随文字移动(M)";
    String text114="锁定标记(K)";
    String text115="删除图文框(R)";




}
