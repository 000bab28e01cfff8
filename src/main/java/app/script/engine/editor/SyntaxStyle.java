package app.script.engine.editor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The syntax of the macro language as the code editor colours it: its keywords, line and block
 * comments and string and character literals. A line is scanned into runs of one kind each.
 */
public class SyntaxStyle {

    /** Text that is none of the kinds below. */
    public static final int PLAIN = 0;

    public static final int KEYWORD = 1;

    public static final int COMMENT = 2;

    public static final int LITERAL = 3;

    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
            "abstract", "boolean", "break", "byte", "case", "catch", "char", "class", "continue",
            "default", "do", "double", "else", "extends", "false", "final", "finally", "float",
            "for", "if", "implements", "import", "instanceof", "int", "interface", "long", "new",
            "null", "package", "private", "protected", "public", "return", "short", "static",
            "super", "switch", "synchronized", "this", "throw", "throws", "true", "try", "void",
            "while"));

    private final SimpleAttributeSet[] styles = new SimpleAttributeSet[4];

    public SyntaxStyle() {
        Color[] colors = { Color.BLACK, new Color(0, 0, 192), new Color(0, 128, 0),
                new Color(160, 32, 32) };
        for (int i = 0; i < styles.length; i++) {
            styles[i] = new SimpleAttributeSet();
            StyleConstants.setForeground(styles[i], colors[i]);
            StyleConstants.setBold(styles[i], i == KEYWORD);
        }
    }

    public boolean isKeyword(String word) {
        return KEYWORDS.contains(word);
    }

    /** The attributes that text of the kind is shown with. */
    public AttributeSet getStyle(int kind) {
        return styles[kind];
    }

    /**
     * Splits one line into runs: each element holds the run's start, its end (exclusive) and its
     * kind. A block comment that the line opens runs to its end when it is not closed there.
     */
    public List<int[]> scan(String line) {
        List<int[]> runs = new ArrayList<int[]>();
        int n = line.length();
        int i = 0;
        while (i < n) {
            char c = line.charAt(i);
            int start = i;
            if (c == '/' && i + 1 < n && line.charAt(i + 1) == '/') {
                runs.add(new int[] { start, n, COMMENT });
                break;
            }
            if (c == '/' && i + 1 < n && line.charAt(i + 1) == '*') {
                int close = line.indexOf("*/", i + 2);
                i = close < 0 ? n : close + 2;
                runs.add(new int[] { start, i, COMMENT });
            } else if (c == '"' || c == '\'') {
                i++;
                while (i < n && line.charAt(i) != c) {
                    i += line.charAt(i) == '\\' ? 2 : 1;
                }
                i = Math.min(i + 1, n);
                runs.add(new int[] { start, i, LITERAL });
            } else if (Character.isJavaIdentifierStart(c)) {
                while (i < n && Character.isJavaIdentifierPart(line.charAt(i))) {
                    i++;
                }
                runs.add(new int[] { start, i, isKeyword(line.substring(start, i)) ? KEYWORD : PLAIN });
            } else {
                while (i < n && !Character.isJavaIdentifierStart(line.charAt(i))
                        && "/\"'".indexOf(line.charAt(i)) < 0) {
                    i++;
                }
                if (i == start) {
                    i++;
                }
                runs.add(new int[] { start, i, PLAIN });
            }
        }
        return runs;
    }
}
