/*
 * Supplies Chinese label strings for a document auto-format dialog and its revision-review panel,
 * plus a date pattern built from the platform's local date separator.
 */
package app.ui.labels.text;

import emo.enative.ENativeMethods;

public interface AttrOps {
    String text1 ="自动套用格式";
    String text2="自动格式化";
    String text3="自动套用格式(A)";
    String text4="常规文档";
    String text5="信件";
    String text6="电子信函";
    String text7="选项(O)...";
    String text8="亚洲";
    String text9="欧洲";
    String text10="非洲";
    String text11="汇总";
    String text12="￥";
    String text13=" ￥ 21";
    String text14=" ￥ 18";
    String text15=" ￥ 21";
    String text16=" ￥ 60";
    String text17="。";
    String text18="自动套用格式并逐项审阅修订(R)";
    String text19=" 的格式";
    String text20="审阅“自动套用格式”所作修订";
    String text21="修订";
    //修订 信息
    String text22="尚未选定修订。请查找或选定一处修订。";
    String text23="审阅";
    String text24="显示标记的最终状态(N)";
    String text25="最终状态(L)";
    //向前向后 查找
    String text26="查找前项(I)";
    String text27="查找后项(F)";
    String text28="接受(A)";
    String text29="全部接受(C)";
    String text30="拒绝(R)";
    String text31="全部拒绝(J)";
    String text32="撤消(U)";

    /**
     * These two fields aren't constants: they are set once when the interface is initialized, with
     * each hyphen in yyyy-m-d replaced by the local separator, so "/" gives yyyy/m/d.
     */
    String  dateSeparator= ENativeMethods.getLocalDateSeparator();
    //日期格式中的“-”换成本地日期分隔符
    String  dateFormat = "yyyy-m-d".replaceAll("-",dateSeparator);
}
