package app.office.help.keywords.menus;

/**
 * Each constant encodes one keyword and its help topics as keyword[topic;topic;...;], so the last
 * topic is also followed by ';' right before ']'.
 */
public interface MenuTable extends Separators {
    /**
     * Topic titles must not contain ';', '[' or ']', because those characters mark the boundaries
     * of an entry.
     */
    String menuEntries1 = 
    		// 
    		// Help topics for the keyword "pdf"
    		//
    		"pdf" + OPEN_BRACKET
                + "打开 pdf 文件" + SEMICOLON
    			+ "打印 pdf 文件" + SEMICOLON
                + "关闭 pdf 文件" + SEMICOLON
                + "关于示例 PDF 阅读器" + SEMICOLON
                + "切换到其他 pdf 文件窗口" + SEMICOLON
                + "通过书签定位到相关页查看" + SEMICOLON
                + "同时显示多个 pdf 文件窗口" + SEMICOLON
                + "选择查看的页" + SEMICOLON
                + "示例 PDF 阅读器用户界面" + SEMICOLON
                + CLOSE_BRACKET;    
  
    /**
     * A topic title may appear under several keywords; the same "打开 pdf 文件" title is listed here
     * and under the pdf and reader keywords.
     */
    String menuEntries2 = 
    		//
    		// Help topics for the keyword "open"
    		//
    		"打开" + OPEN_BRACKET
    			+ "打开 pdf 文件"   + SEMICOLON
                + "关闭 pdf 文件"   + SEMICOLON
                + "关于示例 PDF 阅读器"  + SEMICOLON
                + "关于示例Office 帮助系统" + SEMICOLON
                + "通过书签定位到相关页查看"   + SEMICOLON
                + "选择查看的页"    + SEMICOLON
                + CLOSE_BRACKET;    

    String menuEntries3 = 
            //
            // Help topics for the keyword "print"
            //
            "打印" + OPEN_BRACKET
                + "打印 pdf 文件" + SEMICOLON
                + "示例Office 的独特功能" + SEMICOLON
                + "示例软件最终用户许可协议" + SEMICOLON
                + CLOSE_BRACKET;    

    /**
     * Because char plus String concatenates, a keyword of 2 characters with 2 topics yields a
     * single string such as 关闭[a;b;].
     */
    String menuEntries4 = 
            //
            // Help topics for the keyword "close"
            //
            "关闭" + OPEN_BRACKET
                + "关闭 pdf 文件" + SEMICOLON
                + "退出示例 PDF 阅读器" + SEMICOLON
                + CLOSE_BRACKET;
    String menuEntries5 = 
            //
            // Help topics for the keyword "switch"
            //
            "切换" + OPEN_BRACKET
                + "切换到其他 pdf 文件窗口" + SEMICOLON
                + "通过书签定位到相关页查看" + SEMICOLON
                + CLOSE_BRACKET;   

    /**
     * An entry may hold a single topic, still ending in ';' before ']'.
     */
    String menuEntries6 = 
            //
            // Help topics for the keyword "full screen"
            //
            "全屏" + OPEN_BRACKET
                + "全屏显示文文件" + SEMICOLON
                + CLOSE_BRACKET;

    String menuEntries7 = 
            //
            // Help topics for the keyword "bookmark"
            //
            "书签" + OPEN_BRACKET
                + "通过书签定位到相关页查看" + SEMICOLON
                + CLOSE_BRACKET;

    String menuEntries8 = 
            //
            // Help topics for the keyword "zoom"
            //
            "缩放" + OPEN_BRACKET
                + "改变文件的荧屏倍率" + SEMICOLON
                + CLOSE_BRACKET;

    String menuEntries9 = 
            //
            // Help topics for the keyword "reader"
            //
            "阅读器" + OPEN_BRACKET
                + "打开 pdf 文件" + SEMICOLON
                + "关于示例 PDF 阅读器" + SEMICOLON
                + "启动示例 PDF 阅读器" + SEMICOLON
                + "通过书签定位到相关页查看" + SEMICOLON
                + "退出示例 PDF 阅读器" + SEMICOLON
                + "示例 PDF 阅读器用户界面" + SEMICOLON
                + CLOSE_BRACKET;  
}
