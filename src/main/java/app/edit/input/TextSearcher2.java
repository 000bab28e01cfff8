package app.edit.input;

import app.dialog.numbering.FontProvider;
import app.barcode.ShapeLayoutUtil;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import office.doc.api.edit.EditState;
import app.office.format.TypographyMetrics;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.ISolidObject;

public class TextSearcher2 {
    private EditState target;
    private String pattern = "";
    private boolean caseSensitive = false;
    private boolean forward;
    private boolean reverseSearch = false;
    private boolean wholeWord;
    private boolean ignoreFormat;
    private long matchEnd;
    private boolean flag;

    public TextSearcher2(boolean forward) {
        this.forward = !forward;
        wholeWord = false;
        ignoreFormat = false;
    }

    public TextSearcher2(EditState target, boolean forward) {
        this(forward);
        this.target = target;
    }

    public long search(long start, long sentry) {
        if (start == sentry) {
            return -1;
        }
        long ret = -1;

        if (wholeWord) {
            ret = matchRegexForward(start, sentry);
        } else if (reverseSearch) {
            while (start <= sentry) {
                start = matchForwardPlain(start, sentry, forward);
                if (start < 0) {
                    return -1;
                } else if (isWordBoundary(start)) {
                    return start;
                }
                ++start;
            }
            return start;
        } else {
            ret = matchForwardPlain(start, sentry, forward);
        }
        return ret;
    }

    public long searchAt(long start, long sentry, String rangeName) {
        if (start == sentry) {
            return -1;
        }
        long ret = -1;
        ret = matchForward(start, sentry, rangeName);
        return ret;
    }

    private long matchForward(long start, long sentry, String rangeName) {
        final EditState target = this.target;

        long posi = start;

        long pos = start - 1;
        int pSize = pattern.length();
        long spcLen = 0;

        if (target.seekRow(posi) && target.seekColumn(posi)) {
            long rEnd2 = target.getColumnStart();
            long rStart2 = target.getRowEnd();
            target.isBlocked();

            int i = 0;
            int rLen = target.getCurrentLength();
            target.getChars();
            long[] range;
            while (posi < sentry) {
                i = 0;
                pos += 1 + spcLen;
                spcLen = 0;
                posi = pos;

                long tableStart;
                tableStart = target.getRowStart();
                int offset;
                if(target instanceof SearchSession){
                    if(posi < tableStart){
                        if(rStart2 != ((SearchSession) target).toVisualEnd(posi)){
                            rStart2 = ((SearchSession) target).toVisualEnd(posi);
                            ((SearchSession) target).isSpecialAt(posi);
                            rLen = (int)((SearchSession) target).getLengthAt(posi);
                            ((SearchSession) target).getCharsAt(posi);
                        }
                        offset = (int)(posi - ((SearchSession) target).toVisualStart(posi));
                    }else{
                       offset = (int)(posi - tableStart);
                    }
                }else{
                    offset = (int)(posi - tableStart);
                }

                while (i < pSize) {
                    if (posi >= sentry) {
                        return -1;
                    }
                    if (posi >= rEnd2 && target.nextColumn()) {
                        rEnd2 = target.getColumnStart();
                    }
                    if (posi >= rStart2 || offset >= rLen) {
                        boolean found = false;
                        do {
                            if (posi < target.getRowEnd()) {
                                rStart2 = target.getRowEnd();
                                target.isBlocked();
                                rLen = target.getCurrentLength();
                                target.getChars();
                                offset = 0;
                                found = true;
                                break;
                            }
                        } while(target.nextRow());
                        if(!found){
                            return -1;
                        }
                    }

                    // 只处理具名区域占位符
                    if (pattern.charAt(i) != '\u001c') {
                        continue;
                    }
                    range = null;
                    if(target instanceof SearchSession){
                        range = ((SearchSession) target).findNamedSpan(posi, rangeName, true);
                    }
                    if(range == null){
                        posi++;
                        offset += 1;
                        break;
                    }
                    posi += range[1];
                    offset += range[1];
                    pos = range[0];
                    matchEnd = range[0] + range[1];
                    i++;
                }
                if (i == pSize) {
                    if (target instanceof SearchSession) {
                        return pos + (((SearchSession) target).isSpecialAt(pos) ? ((SearchSession) target).getLengthAt(pos) : 0);
                    }
                    return pos;
                }
            }
            return -1;
        }
        return -1;
    }

    public long searchBackward(long start, long sentry) {
        if (start == sentry) {
            return -1;
        }
        long ret = -1;
        if (wholeWord) {
            ret = matchRegexBackward(start, sentry);
        } else if (reverseSearch) {
            while (start >= sentry) {
                start = matchBackwardPlain(start, sentry, forward);
                if (start < 0) {
                    return -1;
                } else if (isWordBoundary(matchEnd)) {
                    return start;
                }
                --start;
            }
            return start;
        } else {
            ret = matchBackwardPlain(start, sentry, forward);
        }
        return ret;
    }

    private long matchForwardPlain(long start, long sentry, boolean ignoreBoundary) {
        final EditState target = this.target;

        // 先取得第一个run，以后遇到run的时候再继续取
        long posi = start;
        long pos = start - 1;
        int pSize = pattern.length();
        int i = 0, j = 0;
        int cVoiced = 0;//是否合并濁点
        int pVoiced = 0;
        long spcLen = 0;

        if (target.seekRow(posi) && target.seekColumn(posi)) {
            long rEnd2 = target.getColumnStart();
            long rStart2 = target.getRowEnd();
            boolean spChar = target.isBlocked();
            int rLen = target.getCurrentLength();
            char[] charz = target.getChars();

            //offset -- 当前字符在run字符数组中的位置
            long tableStart ;

            while (posi < sentry) {
                i = 0;
                pos += 1 + spcLen;
                spcLen = 0;
                posi = pos;
                tableStart = target.getRowStart();
                int offset;
                if(target instanceof SearchSession){
                    if(posi < tableStart){
                        if(rStart2 != ((SearchSession) target).toVisualEnd(posi)){
                            rStart2 = ((SearchSession) target).toVisualEnd(posi);
                            spChar = ((SearchSession) target).isSpecialAt(posi);
                            rLen = (int)((SearchSession) target).getLengthAt(posi);
                            charz = ((SearchSession) target).getCharsAt(posi);
                        }
                        offset = (int)(posi - ((SearchSession) target).toVisualStart(posi));
                    }else{
                       offset = (int)(posi - tableStart);
                    }
                }else{
                    offset = (int)(posi - tableStart);
                }

                while (i < pSize) {
                    if (posi >= sentry) {
                        return -1;
                    }
                    if (posi >= rEnd2 && target.nextColumn()) {
                        rEnd2 = target.getColumnStart();
                    }
                    if (posi >= rStart2 || offset >= rLen) { //当前run结束，继续找下一个run
                        boolean found = false;
                        do {
                            if (posi < target.getRowEnd()) {
                                if (spChar && target instanceof SearchSession && posi - pos < ((SearchSession) target).getSpanOffset(posi, true)) {
                                    pos = posi;
                                }

                                rStart2 = target.getRowEnd();
                                spChar = target.isBlocked();
                                rLen = target.getCurrentLength();
                                charz = target.getChars();
                                offset = 0;
                                found = true;
                                break;
                            }
                        } while(target.nextRow());
                        if(!found){
                            return -1;
                        }
                    }

                    char pChar = pattern.charAt(i);
                    if(pSize > 1){  //要处理的字符超过一个
                        if(((SearchSession)target).isSpaceRun(posi, true)){
                           // 跳过开头的空格
                           for(int k = offset;k < charz.length;k++){
                               if((charz[k] != 12288 && charz[k] != 32) || k >= charz.length -1){
                                   offset = k;
                                   break;
                               }
                           }
                        }
                    }
                    char cChar = charz[offset];

                    if (!caseSensitive && !wholeWord) {
                        cChar = Character.toUpperCase(cChar);
                    }
                    flag = false;

                    if (!ignoreBoundary) {
                        if (pChar == '\u0018' && (cChar == ' ' || cChar == '\u3000')) {
                            while (cChar == ' ' || cChar == '\u3000') {
                                posi++;
                                offset += 1;
                                if (posi == sentry) {    //已经到了尽头
                                    break;
                                }
                                cChar = target.charAt(posi);
                                if (!caseSensitive && !wholeWord) {
                                    cChar = Character.toUpperCase(cChar);
                                }
                            }
                            i++;
                            pVoiced = 0;
                            cVoiced = 0;
                            break;
                        }
                        if (pChar == cChar && !spChar) {
                            i++;
                            posi++;
                            offset++;
                            continue;
                        }
                        if (SearchCharUtil.isVoicedBase(pChar)) {
                            pChar = SearchCharUtil.combineVoiced(pChar, pattern.charAt(i + 1 < pSize ? (i + 1) : i), true);
                            pVoiced = 1;
                        }
                        if (SearchCharUtil.isVoicedBase(cChar)) {
                            char u = charz[(offset + 1 < rLen ? (offset + 1) : offset)];
                            if (!caseSensitive && !wholeWord) {
                                u = Character.toUpperCase(u);
                            }
                            cChar = SearchCharUtil.combineVoiced(cChar, u, true);
                            cVoiced = 1;
                        }
                    }

                    if (pChar != cChar && (pChar != '\r' || cChar != '\r' && cChar != '\n')
                            && (pChar != TypographyMetrics.singleQuotes[0] || cChar != TypographyMetrics.singleQuotes[0]
                                    && cChar != TypographyMetrics.singleQuotes[1] && cChar != TypographyMetrics.singleQuotes[2])
                            && (pChar != TypographyMetrics.doubleQuotes[0] || cChar != TypographyMetrics.doubleQuotes[0]
                                    && cChar != TypographyMetrics.doubleQuotes[1] && cChar != TypographyMetrics.doubleQuotes[2])
                            && pChar != '\u0015'
                            && (pChar != '\u0016' || !FontUtils.isSpaceChar(cChar))
                            && (pChar != '\u0017' || !SearchCharUtil.isDashLike(cChar))
                            && (pChar != '\u0001' && pChar != '\u0005' && pChar != '\u0006' || cChar != '\b')) {
                        // 字符不匹配，处理占位符和特殊字符
                        if (pChar == '\u0004' && cChar == '\u0002') {
                            if (((AttrStyleManager) target.getDocument().getStyleManager()).getNodeStyleFlags((((SearchSession) target).getCurrentNode()).getNodeKind())
                                        == 1) {
                                i++;
                                posi++;
                                offset += 1;
                                continue;
                            }
                            posi++;
                            offset += 1;
                        } else if (pChar == '\u0018' && (cChar == ' ')) {
                            while (cChar == ' ') {
                                posi++;
                                offset += 1;
                                if (posi == sentry) {    //已经到了尽头
                                    break;
                                }
                                cChar = target.charAt(posi);
                                while( cChar == '\t'){
                                    posi++;
                                    offset += 1;
                                    cChar = target.charAt(posi);
                                }
                                if (!caseSensitive && !wholeWord) {
                                    cChar = Character.toUpperCase(cChar);
                                }
                            }
                            i++;
                            pVoiced = 0;
                            cVoiced = 0;
                            continue;
                        } else if (pChar == '\u0018' && (cChar == '\t')) {
                            while (cChar == '\t') {
                                posi++;
                                offset += 1;
                                if (posi == sentry) {    //已经到了尽头
                                    break;
                                }
                                cChar = target.charAt(posi);
                                if (!caseSensitive && !wholeWord) {
                                    cChar = Character.toUpperCase(cChar);
                                }
                                while( cChar == ' ' || cChar == 12288){
                                    posi++;
                                    offset+=1;
                                    cChar = target.charAt(posi);
                                }
                            }
                            i++;
                            pVoiced = 0;
                            cVoiced = 0;
                            continue;
                        } else if (pChar == '\u0003') {
                            long offsets = 0;
                            if(target instanceof SearchSession){
                                offsets = ((SearchSession) target).getSpanOffset(posi, true);
                            }
                            if(offsets != 0){
                                posi = posi + offsets;
                                offset += offsets;
                                i++;
                                pVoiced = 0;
                                cVoiced = 0;
                                continue;
                            }
                            posi += 1;
                            offset += 1;
                        } else if (pChar == '\u001c') {
                            long groupOffsets = 0;
                            if(target instanceof SearchSession){
                                groupOffsets = ((SearchSession) target).getNamedRangeOffset(posi, true);
                            }
                            if(groupOffsets != -1){
                                posi = posi + groupOffsets;
                                offset += groupOffsets;
                                i++;
                                pVoiced = 0;
                                cVoiced = 0;
                                continue;
                            }
                            posi += 1;
                            offset += 1;
                        } else {
                            if(!ignoreFormat && spChar) { //跳过整个特殊run
                                int runLen = target.getCurrentLength();
                                spcLen += rStart2 - posi;
                                posi = rStart2;
                                offset += runLen;
                                continue;
                            }
                            if(cChar == '\b'){
                                ISolidObject layout = ShapeLayoutUtil.getObjectAt(target.getDocument(), posi);
                                if (layout != null && layout.getLayoutType() != 6) {
                                    posi++;
                                    offset += 1;
                                    if (target.charAt(pos) == '\b') {
                                        pos = pos + 1 + spcLen;
                                    }
                                    continue;
                                }
                            }
                            pVoiced = 0;
                            cVoiced = 0;
                            posi++;
                            offset += 1;
                        }
                    } else if (spChar) {
                        posi++;
                        offset += 1;
                    } else if(ignoreFormat && target instanceof SearchSession && (((SearchSession) target).hasBoundary(pos, true) || ((SearchSession) target).hasStyleBoundary(pos, true))){
                        posi++;
                        offset += 1;
                    } else if(pChar == '\u0015' && cChar == '\b' && target instanceof SearchSession && ((SearchSession) target).isObjectBoundary(pChar, posi)) {
                        posi++;
                        offset += 1;
                    } else {
                        if (pChar == '\r' && (cChar == '\r' || cChar == '\n')) {
                            if( target instanceof SearchSession && ((SearchSession) target).isWordBreak(posi)){
                                posi++;
                                offset += 1;
                                break;
                            }
                            if(i < pSize - 1 && posi < sentry - 1 && target instanceof SearchSession && ((SearchSession) target).isSameRun(posi)){
                                posi++;
                                offset+=1;
                                break;
                            }
                        }
                        if ((pChar != '\u0001' && pChar != '\u0005' && pChar != '\u0006') || cChar != '\b'
                                || !(target instanceof SearchSession) || !((SearchSession) target).isObjectBoundary(pChar, posi)) {
                            if (pChar != '\u0002' || ((AttrStyleManager) target.getDocument().getStyleManager()).getNodeStyleFlags((((SearchSession) target).getCurrentNode()).getNodeKind()) != 1) {
                                if (flag) {
                                    if (pVoiced != 0) {
                                        i++;
                                    }
                                    if (cVoiced != 0) {
                                        posi++;
                                        offset++;
                                    }
                                }
                                i++;
                                posi++;
                                offset += 1;
                                pVoiced = 0;
                                cVoiced = 0;
                                continue;
                            }
                            posi++;
                            offset += 1;
                        } else {
                            posi++;
                            offset += 1;
                        }
                    }
                    break;//不匹配，从下一个位置重新开始
                }
                if (i == pSize) {
                    matchEnd = posi;
                    if (matchEnd > sentry) {
                        return -1;
                    }
                    if (target instanceof SearchSession) {
                        return pos + (((SearchSession) target).isSpecialAt(pos) ? ((SearchSession) target).getLengthAt(pos) : 0);
                    }
                    return pos;
                }
            }
            return -1;
        }
        return -1;
    }

    private long matchBackwardPlain(long start, long sentry, boolean ignoreBoundary) {
        final EditState target = this.target;

        long posi = start;
        long pos = start + 1;
        int pSize = pattern.length();
        int cVoiced = 0;//是否合并濁点
        int pVoiced = 0;
        long spcLen = 0;

        boolean spChar = false;
        int rLen = 0;
        char[] charz = null;
        long rEnd2 = 0;
        long rStart2 = 0;
        if (!target.seekRow(posi) || !target.seekColumn(posi)) {
            target.seekRow(posi - 1);
            target.seekColumn(posi - 1);
        }
        rEnd2 = target.getColumnEnd();
        rStart2 = target.getRowStart();
        spChar = target.isBlocked();
        rLen = target.getCurrentLength();
        charz = target.getChars();

        while (posi >= sentry) {
            int i = pSize - 1;
            pos -= 1 + spcLen;
            spcLen = 0;
            posi = pos - 1;

            long tableStart = target.getRowStart();
            int offset;
            if(target instanceof  SearchSession){
                if(posi > tableStart){
                    long visualStart = ((SearchSession) target).toVisualStart(posi);
                    if(rStart2 != visualStart){
                        rStart2 = visualStart;
                        spChar = ((SearchSession) target).isSpecialAt(posi);
                        rLen = (int)((SearchSession) target).getLengthAt(posi);
                        ((SearchSession) target).seekRow(posi);
                        charz = ((SearchSession) target).getCharsAt(posi);
                    }
                    offset = (int)(posi - visualStart);
                }else{
                    offset = (int)(posi - tableStart);
                }
            }else{
                offset = (int)(posi - tableStart);
            }

            while (i >= 0) {
                if (posi < sentry) {
                    return -1;
                }
                if (posi < rEnd2 && target.previousColumn()) {
                    rEnd2 = target.getColumnEnd();
                }
                if (posi < rStart2 || offset < 0) {
                    boolean found = false;
                    do {
                        if (posi >= target.getRowStart()) {
                            rStart2 = target.getRowStart();
                            spChar = target.isBlocked();
                            rLen = target.getCurrentLength();
                            charz = target.getChars();
                            offset = rLen - 1;
                            found = true;
                            break;
                        }
                    } while(target.previousRow());
                    if(!found){
                        return -1;
                    }
                }

                char pChar = pattern.charAt(i);
                char cChar = charz[offset];

                if (!caseSensitive && !wholeWord) {
                    cChar = Character.toUpperCase(cChar);
                }
                flag = false;

                if (!ignoreBoundary) {
                    if (pChar == cChar) {
                        i--;
                        posi--;
                        offset--;
                        continue;
                    }
                    if (SearchCharUtil.isVoicedBase(pChar) || pChar == '\uff9e' || pChar == '\uff9f') {
                        pChar = SearchCharUtil.combineVoiced(pChar, pattern.charAt(i - 1 >= 0 ? (i - 1) : i), false);
                        pVoiced = 1;
                    }
                    if (SearchCharUtil.isVoicedBase(cChar) || cChar == '\uff9e' || cChar == '\uff9f') {
                        char u = charz[(offset - 1 >= 0 ? (offset - 1) : offset)];
                        if (!caseSensitive && !wholeWord) {
                            u = Character.toUpperCase(u);
                        }
                        cChar = SearchCharUtil.combineVoiced(cChar, u, false);
                        cVoiced = 1;
                    }
                }

                if (pChar != cChar && (pChar != '\r' || cChar != '\r' && cChar != '\n') && pChar != '\u0015'
                        && (pChar != '\u0016' || !FontUtils.isSpaceChar(cChar))
                        && (pChar != '\u0017' || !SearchCharUtil.isDashLike(cChar))
                        && (pChar != '\u0001' && pChar != '\u0005' && pChar != '\u0006' || cChar != '\b')) {
                    // 字符不匹配，处理占位符和特殊字符
                    if (pChar == '\u0004' && cChar == '\u0002') {
                        if (((AttrStyleManager) target.getDocument().getStyleManager()).getNodeStyleFlags((((SearchSession) target).getCurrentNode()).getNodeKind())
                                    == 1) {
                            i--;
                            posi--;
                            offset -= 1;
                            continue;
                        }
                        posi--;
                        offset -= 1;
                    } else if (pChar == '\u0018' && (cChar == ' ')) {
                        while (cChar == ' ') {
                            posi--;
                            offset --;
                            if (posi == -1 || offset == -1) {    //已经到了尽头
                                break;
                            }
                            cChar = target.charAt(posi);
                            while( cChar == '\t'){
                                posi--;
                                offset--;
                                cChar = target.charAt(posi);
                            }
                            if (!caseSensitive && !wholeWord) {
                                cChar = Character.toUpperCase(cChar);
                            }
                        }
                        i--;
                        pVoiced = 0;
                        cVoiced = 0;
                        continue;
                    } else if (pChar == '\u0018' && (cChar == '\t')) {
                        while (cChar == '\t') {
                            posi--;
                            offset--;
                            if (posi == -1 || offset == -1) {    //已经到了尽头
                                break;
                            }
                            cChar = target.charAt(posi);
                            if (!caseSensitive && !wholeWord) {
                                cChar = Character.toUpperCase(cChar);
                            }
                            while( cChar == ' ' || cChar == 12288){
                                posi--;
                                offset--;
                                cChar = target.charAt(posi);
                            }
                        }
                        i--;
                        pVoiced = 0;
                        cVoiced = 0;
                        continue;
                    } else if (pChar == '\u0003') {
                        long groupOffset = 0;
                        if(target instanceof SearchSession){
                            groupOffset = ((SearchSession) target).getSpanOffset(posi, false);
                        }
                        if(groupOffset != 0){
                            posi -= groupOffset;
                            offset -= groupOffset;
                            i--;
                            pVoiced = 0;
                            cVoiced = 0;
                            continue;
                        }
                        posi -= 1;
                        offset -= 1;
                    } else if (pChar == '\u001c') {
                        long groupOffset = 0;
                        if(target instanceof SearchSession){
                            groupOffset = ((SearchSession) target).getNamedRangeOffset(posi, false);
                        }
                        if(groupOffset != -1){
                            posi -= groupOffset;
                            offset -= groupOffset;
                            i--;
                            pVoiced = 0;
                            cVoiced = 0;
                            continue;
                        }
                        posi -= 1;
                        offset -= 1;
                    } else {
                        if(!ignoreFormat && spChar){ //跳过整个特殊run
                            long matchLen = target.getCurrentLength();
                            spcLen += matchLen;
                            posi -= matchLen;
                            offset -= matchLen;
                            if(offset < 0){
                                pos -= spcLen;
                                spcLen = 0;
                            }
                            continue;
                        }
                        pVoiced = 0;
                        cVoiced = 0;
                        posi--;
                        offset -= 1;
                    }
                } else if (spChar) {
                    posi--;
                    offset -= 1;
                } else if (ignoreFormat && target instanceof SearchSession && ((SearchSession) target).hasBoundary(pos, false)){
                    posi--;
                    offset--;
                } else if(pChar == '\u0015' && cChar == '\b' && target instanceof SearchSession && ((SearchSession) target).isObjectBoundary(pChar, posi)){
                    posi--;
                    offset -= 1;
                } else {
                    if (pChar == '\r' && (cChar == '\r' || cChar == '\n')) {
                        if( target instanceof  SearchSession && ((SearchSession) target).isWordBreak(posi)){
                            posi--;
                            offset--;
                            break;
                        }
                        if(i > 0 && posi < start - 1 && target instanceof  SearchSession &&  ((SearchSession) target).isSameRun(posi)){
                            posi--;
                            offset -= 1;
                            break;
                        }
                    }
                    if ((pChar != '\u0001' && pChar != '\u0005' && pChar != '\u0006') || cChar != '\b'
                            || !(target instanceof SearchSession) || !((SearchSession) target).isObjectBoundary(pChar, posi)) {
                        if (pChar != '\u0002' || ((AttrStyleManager) target.getDocument().getStyleManager()).getNodeStyleFlags((((SearchSession) target).getCurrentNode()).getNodeKind()) != 1) {
                            if (flag) {
                                if (pVoiced != 0) {
                                    i--;
                                }
                                if (cVoiced != 0) {
                                    posi--;
                                    offset--;
                                }
                            }
                            i--;
                            posi--;
                            offset -= 1;
                            pVoiced = 0;
                            cVoiced = 0;
                            continue;
                        }
                        posi--;
                        offset -= 1;
                    } else {
                        posi--;
                        offset -= 1;
                    }
                }
                break;
            }
            if (i < 0) {
                matchEnd = posi+ 1;

                if (target instanceof SearchSession) {
                    matchEnd += (((SearchSession) target).isSpecialAt(matchEnd) ? ((SearchSession) target).getLengthAt(matchEnd) : 0);
                }
                return pos;
            }
        }
        return -1;
    }

    private long matchRegexForward(long first, long sentry) {
        final EditState target = this.target;

        int mode = 0; // 0: 普通, 1: * 之后
        // 先取得第一个run，以后遇到run的时候再继续取
        long pos = first;
        long pos2 = first - 1;
        int i = 0, j = 0, j0 = 0;
        long m = 0; // m为*作用的起始位置
        int pSize = pattern.length();
        int cSize = 0;
        char cChar = 0, cChar0 = 0;
        long spcLen = 0;
        int cVoiced = 0;
        int pVoiced = 0;

        StringBuffer buffer = new StringBuffer();

        if (target.seekRow(pos) && target.seekColumn(pos)) {
            long rEnd2 = target.getColumnStart();
            long rStart2 = target.getRowEnd();
            boolean spChar = target.isBlocked();
            int rLen = target.getCurrentLength();
            char[] charz = target.getChars();


            if (isAllStars()) {
                matchEnd = pos + 1;
                return pos;
            }
            long tableStart;
            while (pos < sentry) {
                // 启动新一轮的搜索，初始化中间状态数据
                char prevPChar; // 上一个处理的模式字符
                if (mode == 0) {
                    i = 0;
                    prevPChar = 0;
                    pos2 += 1;
                    pos = pos2;
                } else {
                    i = j;
                    prevPChar = '*';
                    pos = m + 1;
                }

                tableStart = target.getRowStart();
                int offset = 0;
                if(target instanceof SearchSession){
                    if(pos < tableStart){
                        if(rStart2 != ((SearchSession) target).toVisualEnd(pos)){
                            rStart2 = ((SearchSession) target).toVisualEnd(pos);
                            spChar = ((SearchSession) target).isSpecialAt(pos);
                            rLen = (int)((SearchSession) target).getLengthAt(pos);
                            charz = ((SearchSession) target).getCharsAt(pos);
                        }
                        offset = (int)(pos - ((SearchSession) target).toVisualStart(pos));
                    }else{
                        offset = (int)(pos - tableStart);
                    }
                }else{
                    offset = (int)(pos - tableStart);
                }

                while (i < pSize) {
                    // read next run if need
                    if (pos > sentry) {
                        return -1;
                    }
                    if (pos >= rEnd2 && target.nextColumn()) {
                        rEnd2 = target.getColumnStart();
                    }
                    if (pos >= rStart2 || offset >= rLen) {
                        boolean found = false;
                        do {
                            if (pos < target.getRowEnd()) {
                                rStart2 = target.getRowEnd();
                                spChar = target.isBlocked();
                                rLen = target.getCurrentLength();
                                charz = target.getChars();
                                offset = 0;
                                found = true;
                                break;
                            }
                        } while(target.nextRow());
                        if(!found){
                            return -1;
                        }
                    }

                    char pChar = pattern.charAt(i);

                    if (pos == sentry) {
                        if (pChar == ']' || pChar == '>' || pChar == ')' || pChar == '}' || pChar == '@') {
                            i++;
                            continue;
                        } else {
                            return -1;
                        }
                    }
                    cChar0 = cChar;
                    cChar = charz[offset];

                    if (prevPChar == '\\') { // 转义字符按原样匹配
                        if (pChar == cChar) {
                            i++;
                            pos++;
                            offset++;
                            prevPChar = pChar;
                            continue;
                        }
                        pos++;
                        offset++;
                    } else if (pChar == '*') {
                        i++;
                        j = i;
                        mode = 1;
                        prevPChar = pChar;
                        continue;
                    } else if (pChar == '\\') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i++;
                        prevPChar = pChar;
                        if (cChar == '\n' && i == pSize) {// 注意正则表达式中的换行
                            i++;
                        }
                        continue;
                    } else if (pChar == '?' || pChar == cChar
                            && pChar != '(' && pChar != '{' && pChar != '['
                            && pChar != '<' || pChar == '\r' && (cChar == '\r' || cChar == '\n')) {  //字符或者占位符相等
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        if (!spChar) {
                            i++;
                            pos++;
                            offset++;
                            prevPChar = pChar;
                            continue;
                        }
                        pos += 1;
                        offset += 1;
                    } else if (pChar == '[') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i++;
                        pChar = pattern.charAt(i);
                        buffer.setLength(0);
                        // 解析特殊字符的范围
                        while (pChar != ']') {
                            buffer.append(pChar);
                            i++;
                            pChar = pattern.charAt(i);
                        }
                        if (containsChar(buffer.substring(0), cChar)) {
                            i++;
                            pos++;
                            offset += 1;
                            prevPChar = pChar;
                            continue;
                        }
                        pos += 1;
                        offset += 1;
                        break;
                    } else if (pChar == '<') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        if (!Character.isLetterOrDigit(cChar0) && cChar != ' '
                                && cChar != '\n') {
                            i++;
                            prevPChar = pChar;
                            continue;
                        }
                        pos += 1;
                        offset++;
                    } else if (pChar == '>') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        if (!Character.isLetterOrDigit(cChar)) {
                            i++;
                            prevPChar = pChar;
                            continue;
                        }
                        pos += 1;
                        offset++;
                    } else if (pChar == '(') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i++;
                        prevPChar = pChar;
                        continue;
                    } else if (pChar == ')') {
                        if (prevPChar == '*') {
                            m = pos;
                            if (pChar != cChar) {
                                pos += 1;
                            }
                        }
                        i++;
                        prevPChar = pChar;
                        continue;
                    } else if (pChar == '{') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i++;
                        pChar = pattern.charAt(i);
                        char group = pattern.charAt(i - 2);
                        int groupSize = 0;
                        if (cChar0 == group) {
                            groupSize++;
                        }
                        buffer.setLength(0);
                        // 提取出数值格式 {lower,upper}
                        while (pChar != '}') {
                            buffer.append(pChar);
                            i++;
                            pChar = pattern.charAt(i);
                        }
                        int[] range = parseRange(buffer.substring(0));
                        // 读取所有组中的同义字符
                        while (cChar == group && pos <= sentry) {
                            pos += 1;
                            offset++;
                            groupSize++;
                            cChar = target.charAt(pos);
                        }
                        if (groupSize >= range[0] && (groupSize <= range[1] || range[1] == -1)) {
                            i++;
                            continue;
                        }
                        if(groupSize > range[1] && pos >= groupSize - range[1] && offset >= groupSize - range[1]){
                            i++;
                            pos -= groupSize - range[1];
                            offset -= groupSize - range[1];
                        }
                        prevPChar = pChar;
                        continue;
                    } else if (pChar == '@') {
                        if (prevPChar == '*') {
                            m = pos; //* 结束，@起始位置
                        }
                        char p0 = pattern.charAt(i - 1);
                        boolean findPrev = (p0 == ']' || p0 == '}') || buffer.length() > 0;
                        boolean match = false;
                        if (findPrev) {
                            match = containsChar(buffer.substring(0), cChar);
                        }
                        // 继续读取满足条件的串
                        while ((match || p0 == cChar || p0 == '\r' && (cChar == '\r' || cChar == '\n'))
                                && pos < sentry - 1) {
                            pos += 1;
                            offset++;
                            cChar = target.charAt(pos);
                            if (findPrev) {
                                match = containsChar(buffer.substring(0), cChar);
                            }
                        }
                        i++;
                        continue;
                    }else if(pChar == '\u001a' && FontUtils.isWideChar(cChar,true)){
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i += 1;
                        pos += 1;
                        offset++;
                        continue;
                    }else if(pChar == cChar){
                        continue;
                    }else {
                        pos += 1;
                        offset += 1;
                        if (prevPChar == '*' && pos != sentry) {
                            continue;
                        }
                    }
                    break;
                }
                if (i == pSize) {
                    matchEnd = pos;
                    return pos2;
                }
            }
            return -1;
        }

        return -1;
    }

    private long matchRegexBackward(long first, long sentry) {
        final EditState target = this.target;
        int mode = 0; // 0: 普通, 1: * 之后
        // 先取得第一个run，以后遇到run的时候再继续取
        long pos = first;
        long pos2 = first + 1;
        int pSize = pattern.length();
        int i = 0, j = pSize - 1, j0 = 0;
        long m = 0;        //m为*作用的起始位置
        int cSize = 0;
        char cChar = 0, cChar0 = 0;
        long spcLen = 0;
        int cVoiced = 0;
        int pVoiced = 0;

        StringBuffer buffer = new StringBuffer();

        if (target.seekRow(pos - 1) && target.seekColumn(pos - 1)) {
            long rEnd2 = target.getColumnEnd();
            long rStart2 = target.getRowStart();
            boolean spChar = target.isBlocked();
            target.getCurrentLength();
            char[] charz = target.getChars();

            if (isAllStars()) {
                matchEnd = pos - 1;
                return pos;
            }

            while (pos >= sentry) {
                char prevPChar; // 上一个处理的模式字符
                if (mode == 0) {  //每次回退一步
                    i = pSize - 1;
                    prevPChar = 0;
                    pos2 -= 1;
                    pos = pos2 - 1;
                } else {
                    i = j;
                    prevPChar = '*';
                    pos = m - 1;
                }
                int offset = 0;
                if(target instanceof SearchSession){
                    if(rStart2 != ((SearchSession) target).toVisualStart(pos)){
                        rStart2 = ((SearchSession) target).toVisualStart(pos);
                        spChar = ((SearchSession) target).isSpecialAt(pos);
                        ((SearchSession) target).getLengthAt(pos);
                        charz = ((SearchSession) target).getCharsAt(pos);
                        offset = (int)(pos - rStart2);
                    }else{
                        offset = (int)(pos - ((SearchSession) target).toVisualStart(pos));
                    }
                }else{
                    offset = (int)(pos - target.getRowStart());
                }
                while (i >= 0) {
                    if (pos < sentry) {
                        return -1;
                    }
                    if (pos < rEnd2 && target.previousColumn()) {
                        rEnd2 = target.getColumnEnd();
                    }
                    if (pos < rStart2 || offset < 0) {
                        boolean found = false;
                        do {
                            if (pos >= target.getRowStart()) {
                                do {
                                    if (pos < target.getRowEnd()) {
                                        rStart2 = target.getRowStart();
                                        spChar = target.isBlocked();
                                        int rLen = target.getCurrentLength();
                                        charz = target.getChars();
                                        offset = rLen - 1;
                                        found = true;
                                        break;
                                    }
                                } while(target.nextRow());
                                if(!found){
                                    return -1;
                                }
                                break;
                            }
                        } while(target.previousRow());
                        if(!found){
                            return -1;
                        }
                    }

                    char pChar = pattern.charAt(i);
                    char pChar0 = (i >= 1) ? pattern.charAt(i - 1) : 0;

                    if (pos == -1) {
                        if (pChar == '[' || pChar == '<' || pChar == '(' || pChar == '{') {
                            i--;
                            continue;
                        } else {
                            return -1;
                        }
                    }
                    cChar0 = cChar;
                    cChar = charz[offset];

                    if (pChar0 == '\\') { // 转义字符按原样匹配
                        if (pChar == cChar) {
                            i--;
                            pos--;
                            offset--;
                            continue;
                        }
                        pos--;
                        offset--;
                    } else if (pChar == '*') {
                        i--;
                        prevPChar = pChar;
                        j = i;
                        mode = 1;
                        continue;
                    } else if (pChar == '\\') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i--;
                        prevPChar = pChar;
                        continue;
                    } else if (pChar == '?' || pChar == cChar
                            && pChar != ')' && pChar != '}' && pChar != ']' && pChar != '>' || pChar == '\r' && (cChar == '\r' || cChar == '\n')) {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        if (!spChar) {
                            i--;
                            pos--;
                            offset--;
                            prevPChar = pChar;
                            continue;
                        }
                        pos -= 1;
                        offset--;
                    } else if (pChar == ']') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i--;
                        pChar = pattern.charAt(i);
                        buffer.setLength(0);
                        while (pChar != '[') {
                            buffer.append(pChar);
                            i--;
                            pChar = pattern.charAt(i);
                        }
                        if (containsChar(buffer.reverse().toString(), cChar)) {
                            i--;
                            pos--;
                            offset--;
                            prevPChar = pChar;
                            continue;
                        }
                        pos -= 1;
                        offset--;
                        break;
                    } else if (pChar == '>') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        if (!Character.isLetterOrDigit(cChar0)
                                || cChar0 == cChar) {
                            i--;
                            prevPChar = pChar;
                            continue;
                        }
                        pos -= 1;
                        offset--;
                    } else if (pChar == '<') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        if (!Character.isLetterOrDigit(cChar)) {
                            i--;
                            prevPChar = pChar;
                            continue;
                        }
                        pos -= 1;
                        offset--;
                    } else if (pChar == ')') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i--;
                        prevPChar = pChar;
                        continue;
                    } else if (pChar == '(') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i--;
                        prevPChar = pChar;
                        continue;
                    } else if (pChar == '}') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i--;
                        pChar = pattern.charAt(i);
                        buffer.setLength(0);
                        //提取范围内的数据
                        while (pChar != '{') {
                            buffer.append(pChar);
                            i--;
                            pChar = pattern.charAt(i);
                        }
                        i--;
                        pChar = pattern.charAt(i);
                        char group = pChar;
                        int[] range = parseRange(buffer.reverse().toString());
                        int groupSize = 0;
                        // 读取所有组中的同义字符
                        while (cChar == group && pos >= sentry) {
                            pos -= 1;
                            offset--;
                            groupSize++;
                            cChar = target.charAt(pos);
                        }
                        if (groupSize == 0) {
                            pos -= 1;
                            offset--;
                            break;
                        }
                        if (groupSize != 0 && (groupSize < range[0] || groupSize > range[1] && range[1] != -1)) {
                            if(groupSize > range[1]){
                                pos += groupSize - range[1] + 1;
                                offset += groupSize - range[1] + 1;
                            }
                            prevPChar = group;
                            continue;
                        }
                        i--;
                        continue;
                    } else if (pChar == '@') {
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i--;
                        char p0 = pattern.charAt(i--);

                        if(cChar == p0){
                            while(cChar == p0 && pos > sentry){
                                pos--;
                                offset--;
                                cChar = target.charAt(pos);
                            }
                            continue;
                        }
                        pos -= 1;
                        offset -= 1;
                    }else if(pChar == '\u001a' && FontUtils.isWideChar(cChar,true)){
                        if (prevPChar == '*') {
                            m = pos;
                        }
                        i -= 1;
                        pos -= 1;
                        offset--;
                        continue;
                    }else if(pChar == cChar){
                        continue;
                    }else {
                        pos -= 1;
                        offset--;
                        if (prevPChar == '*' && pos >= sentry) {
                            continue;
                        }
                    }
                    break;
                }
                if (i < 0) {
                    matchEnd = pos + 1;
                    return pos2;
                }
            }
            return -1;
        }

        return -1;
    }

    // 检查匹配前后的字符是否构成单词边界
    private boolean isWordBoundary(long pos) {
        int c1 = 0;
        int c2 = 0;
        long m = pos - 1;
        long n = pos + pattern.length();
        long l = pos;
        // 检查字符头
        if (m >= TextEditUtil.highBits(l)) {
            char ch = target.charAt(m);
            c1 = (!Character.isLetterOrDigit(ch)
                    || ch >= '\u3400' && ch <= '\u4db5'
                    || ch <= '\u9fa5' && ch >= '\u4e00') ? 1 : 0;
        } else {
            c1 = 1;
        }
        // 检查字符尾
        long e = target.getCurrentLength();
        if (target instanceof SearchSession) {
            e = ((SearchSession) target).getStartPos(pos);
        }
        if (n < TextEditUtil.highBits(l) + e) {
            char ch = target.charAt(n);
            c2 = (!Character.isLetterOrDigit(ch)
                    || ch >= '\u3400' && ch <= '\u4db5'
                    || ch <= '\u9fa5' && ch >= '\u4e00') ? 1 : 0;
        } else {
            c2 = 1;
        }

        return (c1 != 0) && (c2 != 0);
    }

    private boolean isAllStars() {
        boolean allStars = true;
        int pSize = pattern.length();
        for (int i = 0; i < pSize; ++i) {
            if (pattern.charAt(i) != '*') {
                allStars = false;
                break;
            }
        }
        return allStars;
    }

    private boolean containsChar(String range, char ch) {
        boolean result = false;
        char ch1 = 0;
        char ch2 = 0;

        int len = range.length();
        if (range.charAt(0) == '!') {
            result = true;
            for (int i = 1; i < len; i++) {
                char ch0 = range.charAt(i);
                if (ch0 == ch || ch0 == '\r' && (ch == '\r' || ch == '\n')) {
                    result = false;
                    break;
                }
                if (ch1 == '-' && ch >= ch2 && ch <= ch0) {
                    result = false;
                    break;
                }
                ch2 = ch1;
                ch1 = ch0;
            }
        } else {
            for (int i = 0; i < len; i++) {
                char ch0 = range.charAt(i);
                if (ch0 == ch || ch0 == '\r' && (ch == '\r' || ch == '\n')) {
                    result = true;
                    break;
                }
                ch2 = ch1;
                ch1 = ch0;
            }
        }

        return result;
    }

    /**
     * 解析范围 {a,b}，上限省略时为 -1
     */
    private int[] parseRange(String rangeStr) {
        int len = rangeStr.length();
        int[] range = new int[2];
        String l = "";
        String h = "";
        for (int i = 0; i < len; i++) {
            if (rangeStr.charAt(i) == ',') {
                l = rangeStr.substring(0, i);
                h = rangeStr.substring(i + 1, len);
                range[0] = FontProvider.parseNumber(l);
                if (i + 1 == len) {
                    range[1] = -1;
                } else {
                    range[1] = FontProvider.parseNumber(h);
                }
                return range;
            }
        }
        String v = rangeStr.substring(0, len);
        range[0] = FontProvider.parseNumber(v);
        range[1] = FontProvider.parseNumber(v);
        return range;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public void setReverseSearch(boolean reverseSearch) {
        this.reverseSearch = reverseSearch;
    }

    public void setWholeWord(boolean wholeWord) {
        this.wholeWord = wholeWord;
    }

    public void setIgnoreFormat(boolean ignoreFormat) {//忽略格式
        this.ignoreFormat = ignoreFormat;
    }

    public long getMatchEnd() {
        return matchEnd;
    }
}
