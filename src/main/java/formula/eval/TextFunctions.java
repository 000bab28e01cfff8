package formula.eval;

import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.MatrixToken;
import sheet.formula.text.token.FormulaToken;
import app.layout.CellStyleHelper;
import app.numfmt.ArgSeparator;
import app.numfmt.DoubleUtil;
import app.numfmt.NumberFormatter;
import app.props.ErrorValue;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

public class TextFunctions
  {
  private FormulaEvaluator context;
  private StringEncoder calc;
  // Maximum length of a text result.
  public static int charFromCode = 0x7fff;

  TextFunctions(FormulaEvaluator context)
    {
    this.context = context;
    this.calc = context.valueResolver;
    }

  void dispatchText(AppContext2 appContext, short func, ArrayList arrtk)
    {
    switch (func)
      {
      case 661:
        this.charOf(arrtk);
        break;
      case 663:
        this.charCodeOfFirst(arrtk);
        break;
      case 669:
        this.roundNumber(arrtk);
        break;
      case 665:
        this.formatNumber(arrtk, 1);
        break;
      case 692:
        this.formatNumber(arrtk, 0);
        break;
      case 693:
        this.formatWithPattern(appContext, arrtk);
        break;
      case 687:
        this.textOrEmpty(arrtk);
        break;
      case 697:
        this.parseNumber(arrtk);
        break;
      case 690:
        this.numericValueOf(arrtk);
        break;
      case 694:
        this.formatFixed(arrtk);
        break;
      case 664:
        this.concatenateStrings(arrtk);
        break;
      case 695:
        this.concatenateAll(arrtk);
        break;
      case 696:
        this.concatWithPattern(arrtk);
        break;
      case 673:
      case 674:
        this.lengthFunc(arrtk, func);
        break;
      case 671:
      case 672:
      case 682:
      case 683:
        this.dispatchSubstring(arrtk, func);
        break;
      case 675:
      case 689:
        this.changeCase(arrtk, func);
        break;
      case 679:
      case 680:
        this.replaceText(arrtk, func);
        break;
      case 666:
        this.equalsText(arrtk);
        break;
      case 681:
        this.repeatText(arrtk);
        break;
      case 667:
      case 668:
      case 684:
      case 685:
        this.dispatchFind(arrtk, func);
        break;
      case 676:
      case 677:
        this.substringFunc(arrtk, func);
        break;
      case 686:
        this.substituteFunc(arrtk);
        break;
      case 688:
        this.trimFunc(arrtk);
        break;
      case 678:
        this.properCaseOf(arrtk);
        break;
      case 662:
        this.cleanNonPrintable(arrtk);
        break;
      case 660:
        this.toHalfWidthOf(arrtk);
        break;
      case 670:
        this.fullWidthFunc(arrtk);
        break;
      default:
        this.setError((short) 11);
      }
    }

  private void equalsText(ArrayList arrtk)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    FormulaToken tk1 = (FormulaToken) arrtk.get(1);
    String text0 = this.textOf(tk0);
    if (text0 == null)
      {
      return;
      }
    String text1 = this.textOf(tk1);
    if (text1 == null)
      {
      return;
      }
    this.setBoolean(text0.equals(text1));
    }

  private void charOf(ArrayList arrtk)
    {
    double d0 = this.numberOf((FormulaToken) arrtk.get(0));
    if (Double.isNaN(d0))
      {
      return;
      }
    if (d0 < 1.0 || d0 >= 65536.0)
      {
      this.setError((short) 7);
      return;
      }
    double d1 = ArgSeparator.fromCharCode((int) d0);
    if (Double.isNaN(d1))
      {
      this.setError((short) 7);
      return;
      }
    this.setText(String.valueOf((char) (int) d1));
    }

  private void fullWidthFunc(ArrayList arrtk)
    {
    String text = this.textOf((FormulaToken) arrtk.get(0));
    if (text == null)
      {
      return;
      }
    text = this.toFullWidth(text);
    this.setText(text);
    }

  private String toFullWidth(String text)
    {
    StringBuilder str = new StringBuilder(text);
    int n = 0;
    while (n < str.length())
      {
      char ch = str.charAt(n);
      if (ch == ' ')
        {
        str.setCharAt(n, '\u3000');
        }
      else if (ch > ' ' && ch < '\u007f')
        {
        str.setCharAt(n, (char) (ch + 65248));
        }
      ++n;
      }
    return str.toString();
    }

  private void textOrEmpty(ArrayList arrtk)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    short us0 = tk0.getType();
    if (CellStyleHelper.isErrorType(us0))
      {
      this.setError(us0);
      return;
      }
    Object obj = this.calc.resolveValue(tk0);
    if (obj instanceof ErrorValue)
      {
      this.setError((short) ((ErrorValue) obj).getCode());
      }
    else if (obj instanceof String)
      {
      this.setText(this.textOf(tk0));
      }
    else
      {
      this.setText("");
      }
    }

  private void formatWithPattern(AppContext2 appContext, ArrayList arrtk)
    {
    boolean bl = false;
    String text0 = null;
    String text1 = null;
    double d0 = 0.0;
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    short us0 = tk0.getType();
    if (CellStyleHelper.isErrorType(us0))
      {
      this.setError(us0);
      return;
      }
    FormulaToken tk1 = (FormulaToken) arrtk.get(1);
    Object object = this.calc.resolveValue(tk0);
    if (object instanceof Boolean)
      {
      bl = true;
      }
    else if (object instanceof String)
      {
      SheetModel2 wb = this.context.getSheet();
      d0 = FormulaUtil.evaluateNumberAt((String) object, wb);
      if (Double.isNaN(d0))
        {
        bl = true;
        }
      }
    if (bl)
      {
      text0 = this.textOfValue(object);
      if (text0 == null)
        {
        this.setError((short) 7);
        return;
        }
      }
    else if (!(object instanceof String))
      {
      d0 = this.toNumber(object);
      if (Double.isNaN(d0))
        {
        return;
        }
      }
    if ((text1 = this.textOf(tk1)) == null)
      {
      return;
      }
    text0 = bl ? NumberFormatter.formatZeroPlaceholder(appContext, text0, text1) : NumberFormatter.formatLocalized(appContext, d0, text1);
    if (text0 == null)
      {
      this.setError((short) 7);
      return;
      }
    this.setText(text0);
    }

  private void concatWithPattern(ArrayList arrtk)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    Vector<String> vecti = this.collectStrings(tk0);
    if (vecti == null)
      {
      return;
      }
    int n0 = vecti.size();
    boolean ignoreEmpty = true;
    double d0 = this.numberOfArg((FormulaToken) arrtk.get(1));
    if (Double.isNaN(d0))
      {
      return;
      }
    if (d0 == 0.0 && ((FormulaToken) arrtk.get(1)).getType() != 118)
      {
      ignoreEmpty = false;
      }
    // index of the next delimiter; the delimiters are used cyclically
    int n = 0;
    StringBuffer result = new StringBuffer();
    for (int i = 2; i < arrtk.size(); ++i)
      {
      Vector<String> vecti0 = this.collectStrings((FormulaToken) arrtk.get(i));
      if (vecti0 == null)
        {
        return;
        }
      for (int j = 0; j < vecti0.size(); ++j)
        {
        String text = (String) vecti0.get(j);
        if (ignoreEmpty)
          {
          if (text.length() != 0)
            {
            result.append(text);
            }
          if (result.length() > 0 && ((vecti0.size() == 1 || j == vecti0.size() - 1) && i < arrtk.size() - 1 || j < vecti0.size() - 1 && ((String) vecti0.get(j + 1)).length() > 0))
            {
            result.append((String) vecti.get(n));
            ++n;
            }
          }
        else
          {
          if (text.length() != 0 || arrtk.size() == 3 || i == arrtk.size() - 1)
            {
            result.append(text);
            if (j < vecti0.size() - 1 || (vecti0.size() == 1 || j == vecti0.size() - 1) && i < arrtk.size() - 1)
              {
              result.append((String) vecti.get(n));
              }
            }
          else
            {
            result.append((String) vecti.get(n));
            }
          ++n;
          }
        if (n != n0)
          {
          continue;
          }
        n = 0;
        }
      }
    this.setText(result.toString());
    }

  private Vector collectStrings(FormulaToken tk)
    {
    Vector<String> vecti = new Vector<String>();
    switch (tk.getType())
      {
      case 4 :
      case 18 :
        {
        CellRangeIterator cellIt = this.calc.rangeIterator;
        for (boolean bl = cellIt.beginRange(this.context.getSheet(), tk, this.calc.arrayFlagSet, this.calc.refFlagSet, false); bl; bl = cellIt.hasNext())
          {
          Object object = cellIt.getCurrent();
          if (object instanceof ErrorValue)
            {
            this.context.pushErrorCode((short) ((ErrorValue) object).getCode());
            return null;
            }
          String string = this.textOfValue(object);
          if (string == null)
            {
            continue;
            }
          vecti.add(string);
          }
        break;
      }
      case 16 :
      case 121 :
        {
        MatrixToken rn0 = (MatrixToken) tk;
        int rowCount = rn0.rows;
        int columnCount = rn0.cols & 65535;
        for (int row = 0; row < rowCount; ++row)
          {
          for (int col = 0; col < columnCount; ++col)
            {
            Object object = rn0.getCell(row, col);
            if (object instanceof ErrorValue)
              {
              this.context.pushErrorCode((short) ((ErrorValue) object).getCode());
              return null;
              }
            String string = this.textOfValue(object);
            if (string == null)
              {
              return null;
              }
            vecti.add(string);
            }
          }
        break;
      }
      default :
        {
        String text0 = this.textOf(tk);
        if (text0 == null)
          {
          return null;
          }
        vecti.add(text0);
        }
      }
    return vecti;
    }

  private void charCodeOfFirst(ArrayList arrtk)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    String text0 = this.textOf(tk0);
    if (text0 == null)
      {
      return;
      }
    if (text0.length() == 0)
      {
      this.setError((short) 7);
      }
    else
      {
      this.setNumber(ArgSeparator.toCharCode(text0.charAt(0)));
      }
    }

  private void repeatText(ArrayList arrtk)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    FormulaToken tk1 = (FormulaToken) arrtk.get(1);
    String text0 = this.textOf(tk0);
    if (text0 == null)
      {
      return;
      }
    double d0 = this.numberOf(tk1);
    if (Double.isNaN(d0))
      {
      return;
      }
    d0 = Math.floor(d0);
    int n = text0.length();
    if (d0 < 0.0 || n > charFromCode)
      {
      this.setError((short) 7);
      }
    else if (d0 == 0.0)
      {
      this.setText("");
      }
    else if (d0 * (double) n > (double) charFromCode)
      {
      this.setError((short) 7);
      }
    else
      {
      StringBuilder result = new StringBuilder((int) d0 * n);
      for (int i = 0; i < d0; ++i)
        {
        result.append(text0);
        }
      this.setText(result.toString());
      }
    }

  private void replaceText(ArrayList arrtk, short func)
    {
    String str0 = null;
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    FormulaToken tk1 = (FormulaToken) arrtk.get(1);
    FormulaToken tk2 = (FormulaToken) arrtk.get(2);
    FormulaToken tk3 = (FormulaToken) arrtk.get(3);
    String text1 = this.textOf(tk0);
    if (text1 == null)
      {
      return;
      }
    double d2 = this.numberOf(tk1);
    if (Double.isNaN(d2))
      {
      return;
      }
    double d3 = this.numberOf(tk2);
    if (Double.isNaN(d3))
      {
      return;
      }
    String text2 = this.textOf(tk3);
    if (text2 == null)
      {
      return;
      }
    if (d2 < 1.0 || d3 < 0.0 || d2 >= 32768.0)
      {
      this.setError((short) 7);
      return;
      }
    d2 = Math.floor(d2);
    d3 = Math.floor(d3);
    str0 = func == 679 ? this.replaceSubstring(text1, (int) d2, (int) d3, text2) : this.replaceAtWidth(text1, (int) d2, (int) d3, text2);
    this.setText(str0);
    }

  private String replaceSubstring(String str, int n0, int n1, String newString)
    {
    if (n0 > str.length())
      {
      return String.valueOf(str) + newString;
      }
    if (n1 > str.length() - n0 + 1)
      {
      n1 = str.length() - n0 + 1;
      }
    return String.valueOf(str.substring(0, n0 - 1)) + newString + str.substring(n0 + n1 - 1);
    }

  private String replaceAtWidth(String str, int n0, int n1, String newString)
    {
    int n2;
    int n3;
    int n4 = 0;
    int n5 = 0;
    int n6 = 0;
    int n7 = 0;
    int n8 = 0;
    String string = "";
    int n9 = str.length();
    for (n2 = 0; n2 < n9; ++n2)
      {
      if (n6 < n0 - 1)
        {
        n8 = n2 == n9 - 1 ? n4 : n8;
        n6 = str.charAt(n2) > '\u007f' ? n6 + 2 : n6 + 1;
        ++n4;
        n7 = str.charAt(n2) > '\u007f' ? n7 + 2 : n7 + 1;
        continue;
        }
      // the start column falls in the middle of a double-width character
      if (n6 > n0 - 1)
        {
        n6 = 1;
        n8 = n4 - 1;
        string = " ";
        }
      else
        {
        n6 = 0;
        n8 = n4;
        }
      break;
      }
    String string15 = "";
    for (n3 = n4; n3 < n9; ++n3)
      {
      if (n6 < n1)
        {
        n6 = str.charAt(n3) > '\u007f' ? n6 + 2 : n6 + 1;
        n7 = str.charAt(n3) > '\u007f' ? n7 + 2 : n7 + 1;
        ++n5;
        continue;
        }
      if (n6 > n1)
        {
        string15 = " ";
        }
      break;
      }
    if (n0 > n7 + n5)
      {
      if (n0 == 1)
        {
        return String.valueOf(newString) + str;
        }
      return String.valueOf(str) + newString;
      }
    return String.valueOf(str.substring(0, n8)) + string + newString + string15 + str.substring(n4 + n5);
    }

  private void properCaseOf(ArrayList arrtk)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    String text0 = this.textOf(tk0);
    if (text0 == null)
      {
      return;
      }
    text0 = this.toProperCase(text0);
    this.setText(text0);
    }

  private String toProperCase(String text)
    {
    if (text.equals(""))
      {
      return "";
      }
    StringBuilder result = new StringBuilder();
    String str = text.toLowerCase();
    int length = str.length();
    for (int i = 0; i < length; ++i)
      {
      char ch = '\u0000';
      StringBuilder stringbuf = new StringBuilder();
      // collect one run of ASCII or full-width letters, ending with the first other character
      for (int j = i; j < length; ++j)
        {
        i = j;
        ch = str.charAt(j);
        if (ch < '\uff3b' && ch > '\uff20')
          {
          ch += 32;
          }
        stringbuf.append(ch);
        if (ch < 'a' || ch > 'z' && ch < '\uff41' || ch > '\uff5a')
          {
          break;
          }
        }
      String stringbuf2 = stringbuf.toString();
      if (stringbuf2.equals(""))
        {
        result.append(ch);
        }
      else
        {
        char ch2 = stringbuf2.charAt(0);
        if (ch2 > '`' && ch2 < '{')
          {
          stringbuf2 = String.valueOf(String.valueOf((char) (ch2 - 32))) + stringbuf2.substring(1);
          }
        else if (ch2 > '\uff40' && ch2 < '\uff5b')
          {
          stringbuf2 = String.valueOf(String.valueOf((char) (ch2 - 32))) + stringbuf2.substring(1);
          }
        result.append(stringbuf2);
        }
      }
    return result.toString();
    }

  private void substringFunc(ArrayList arrtk, short func)
    {
    String string = null;
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    FormulaToken tk1 = (FormulaToken) arrtk.get(1);
    FormulaToken tk2 = (FormulaToken) arrtk.get(2);
    String text0 = this.textOf(tk0);
    if (text0 == null)
      {
      return;
      }
    double d2 = this.numberOf(tk1);
    if (Double.isNaN(d2))
      {
      return;
      }
    double d3 = this.numberOf(tk2);
    if (Double.isNaN(d3))
      {
      return;
      }
    if (d2 < 1.0 || d2 >= 2.147483648E9 || d3 < 0.0 || d3 >= 2.147483648E9)
      {
      this.setError((short) 7);
      return;
      }
    d2 = Math.floor(d2);
    d3 = Math.floor(d3);
    string = func == 676 ? this.substringByChars(text0, d2, d3) : this.substringByWidth(text0, d2, d3);
    this.setText(string);
    }

  private String substringByChars(String str, double d0, double d1)
    {
    int n = str.length();
    if (d0 > (double) n || d1 == 0.0)
      {
      return "";
      }
    double end = d0 + d1 - 1.0;
    if (end > (double) n)
      {
      end = n;
      }
    return str.substring((int) d0 - 1, (int) end);
    }

  private String substringByWidth(String string, double d0, double d1)
    {
    int n2;
    if (d1 == 0.0)
      {
      return "";
      }
    int n3 = 0;
    int n4 = 0;
    int n5 = 0;
    int n6 = this.displayWidth(string);
    if ((double) n6 < d0)
      {
      return "";
      }
    if ((double) n6 < d1 + d0)
      {
      d1 = (double) n6 - d0 + 1.0;
      }
    int n7 = string.length();
    for (n2 = 0; n2 < n7; ++n2)
      {
      if (n5 < d0 - 1.0)
        {
        ++n3;
        n5 = string.charAt(n2) > '\u007f' ? n5 + 2 : n5 + 1;
        continue;
        }
      n5 = n5 > d0 - 1.0 ? 1 : 0;
      break;
      }
    for (n2 = n3; n2 < n7; ++n2)
      {
      n5 = string.charAt(n2) > '\u007f' ? n5 + 2 : n5 + 1;
      ++n4;
      if (n5 >= d1)
        {
        if (n5 > d1)
          {
          --n4;
          }
        break;
        }
      }
    String string2 = string.substring(n3, n3 + n4);
    if (d1 == (double) this.displayWidth(string2))
      {
      return string2;
      }
    String string4 = "";
    if (n3 > 0)
      {
      string4 = string.substring(0, n3);
      }
    // pad with spaces where a double-width character was cut
    if (this.displayWidth(string4) + 1 == d0)
      {
      return String.valueOf(string2) + " ";
      }
    if (d1 == 1.0)
      {
      return " ";
      }
    if (d1 == 2.0)
      {
      return "  ";
      }
    String string3 = " " + string2;
    if (d1 == (double) this.displayWidth(string3))
      {
      return string3;
      }
    return String.valueOf(string3) + " ";
    }

  private void lengthFunc(ArrayList arrtk, short func)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    String text = this.textOf(tk0);
    if (text == null)
      {
      return;
      }
    if (func == 673)
      {
      this.setNumber(text.length());
      }
    else
      {
      this.setNumber(this.displayWidth(text));
      }
    }

  private void substituteFunc(ArrayList arrtk)
    {
    String string = null;
    String string24 = null;
    String text = null;
    String string2 = null;
    double d0 = 0.0;
    int n = arrtk.size();
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    string = this.textOf(tk0);
    if (string == null)
      {
      return;
      }
    FormulaToken tk1 = (FormulaToken) arrtk.get(1);
    string24 = this.textOf(tk1);
    if (string24 == null)
      {
      return;
      }
    FormulaToken tk2 = (FormulaToken) arrtk.get(2);
    text = this.textOf(tk2);
    if (text == null)
      {
      return;
      }
    if (n == 4)
      {
      FormulaToken tk3 = (FormulaToken) arrtk.get(3);
      d0 = this.numberOf(tk3);
      if (Double.isNaN(d0))
        {
        return;
        }
      if (d0 < 1.0 || d0 >= (double) Integer.MAX_VALUE)
        {
        this.setError((short) 7);
        }
      else
        {
        string2 = this.replaceNthOccurrence(string, string24, text, (long) d0);
        this.setText(string2);
        }
      }
    else
      {
      string2 = this.replaceAllOccurrences(string, string24, text);
      this.setText(string2);
      }
    }

  private String replaceAllOccurrences(String str0, String str, String str2)
    {
    int n2;
    int n0 = str0.length();
    if (n0 == 0)
      {
      return "";
      }
    int n1 = str.length();
    if (n1 == 0)
      {
      return str0;
      }
    int n3 = 0;
    for (int i = 0; i < n0; ++i)
      {
      if ((n2 = str0.indexOf(str, i)) < 0)
        continue;
      i = n2 + n1 - 1;
      ++n3;
      }
    if (n3 == 0)
      {
      return str0;
      }
    int table[] = new int[n3];
    n3 = 0;
    for (int i = 0; i < n0; ++i)
      {
      if ((n2 = str0.indexOf(str, i)) < 0)
        continue;
      table[n3++] = n2;
      i = n2 + n1 - 1;
      }
    int n4 = str2.length();
    n2 = n4 - n1;
    StringBuilder strbuf = new StringBuilder(str0);
    for (int i = 0; i < n3; ++i)
      {
      // earlier replacements have shifted the positions by i * n2
      int n5 = i * n2;
      strbuf.replace(table[i] + n5, table[i] + n5 + n1, str2);
      }
    return strbuf.toString();
    }

  private String replaceNthOccurrence(String str, String str2, String str3, long instanceNumber)
    {
    int n;
    int n2 = 0;
    if (str.length() == 0)
      {
      return "";
      }
    int n3 = str2.length();
    if (n3 == 0)
      {
      return str;
      }
    n = 1;
    while (n <= instanceNumber)
      {
      n2 = str.indexOf(str2, n2);
      if (n2 < 0)
        {
        return str;
        }
      n2 += n3;
      ++n;
      }
    return str.substring(0, n2 -= n3).concat(str3.concat(str.substring(n2 + n3)));
    }

  private void trimFunc(ArrayList arrtk)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    String text = this.textOf(tk0);
    if (text == null)
      {
      return;
      }
    text = this.collapseSpaces(text);
    this.setText(text);
    }

  private String collapseSpaces(String str)
    {
    int n = 0;
    int n2 = str.length();
    while (n < n2)
      {
      if (!Character.isSpaceChar(str.charAt(n)))
        break;
      ++n;
      }
    if (n == n2)
      {
      return "";
      }
    StringBuffer strbuf = new StringBuffer(n2 - n);
    while (n < n2)
      {
      char ch = str.charAt(n++);
      if (!Character.isSpaceChar(ch))
        {
        strbuf.append(ch);
        continue;
        }
      while (n < n2 && Character.isSpaceChar(str.charAt(n)))
        {
        ++n;
        }
      if (n == n2)
        break;
      strbuf.append(ch);
      strbuf.append(str.charAt(n++));
      }
    return strbuf.toString();
    }

  private void roundNumber(ArrayList arrtk)
    {
    double d0 = 0.0;
    double d1 = 0.0;
    double d2 = 0.0;
    String string = null;
    int numArgs = arrtk.size();
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    double d3 = this.numberOf(tk0);
    if (Double.isNaN(d3))
      {
      return;
      }
    d2 = d3;
    if (numArgs > 1)
      {
      FormulaToken tk1 = (FormulaToken) arrtk.get(1);
      d0 = this.numberOf(tk1);
      if (Double.isNaN(d0))
        {
        return;
        }
      if (numArgs == 3)
        {
        FormulaToken tk2 = (FormulaToken) arrtk.get(2);
        d1 = this.numberOfArg(tk2);
        if (Double.isNaN(d1))
          {
          return;
          }
        if (d0 > 127.0)
          {
          this.setError((short) 7);
          return;
          }
        if (d0 < 0.0 && Math.abs(d2) < Math.pow(10.0, Math.floor(-d0)))
          {
          this.setText("0");
          return;
          }
        string = this.formatDecimalsWithOption(d3, d0 > 0.0 ? Math.floor(d0) : Math.ceil(d0), d1);
        }
      else
        {
        if (d0 > 127.0)
          {
          this.setError((short) 7);
          return;
          }
        if (d0 < 0.0 && Math.abs(d2) < Math.pow(10.0, Math.floor(-d0)))
          {
          this.setText("0");
          return;
          }
        string = this.formatFixedDecimals(d2, d0 > 0.0 ? Math.floor(d0) : Math.ceil(d0));
        }
      }
    else
      {
      string = this.formatAmount(d2);
      }
    if (string.length() > 255)
      {
      this.setError((short) 7);
      }
    else
      {
      this.setText(string);
      }
    }

  private String formatAmount(double d0)
    {
    DecimalFormat df = new DecimalFormat(",##0.00;-,##0.00");
    d0 = this.roundToDigits(d0, 2);
    return df.format(d0);
    }

  private String formatFixedDecimals(double value, double digitsD)
    {
    String string;
    int decimalPlaces = (int) digitsD;
    double roundedVal2 = value;
    int loopVar = 0;
    int intDigits = decimalPlaces >= 0 ? decimalPlaces : -1 * decimalPlaces;
    char[] patternArray = new char[intDigits * 2 + 12];
    if (decimalPlaces < 0)
      {
      roundedVal2 = Math.rint(value * Math.pow(10.0, decimalPlaces)) * Math.pow(10.0, intDigits);
      }
    patternArray[loopVar++] = 44;
    patternArray[loopVar++] = 35;
    patternArray[loopVar++] = 35;
    patternArray[loopVar++] = 48;
    if (decimalPlaces > 0)
      {
      patternArray[loopVar++] = 46;
      for (int count = 0; count < decimalPlaces; ++count)
        {
        patternArray[loopVar++] = 48;
        }
      }
    patternArray[loopVar++] = 59;
    patternArray[loopVar++] = 45;
    patternArray[loopVar++] = 44;
    patternArray[loopVar++] = 35;
    patternArray[loopVar++] = 35;
    patternArray[loopVar++] = 48;
    if (decimalPlaces > 0)
      {
      patternArray[loopVar++] = 46;
      for (int count = 0; count < decimalPlaces; ++count)
        {
        patternArray[loopVar++] = 48;
        }
      }
    string = String.valueOf(patternArray, 0, loopVar);
    DecimalFormat decimalFormat0 = new DecimalFormat(string);
    // nudge away from zero so that halves round up
    if (decimalPlaces > -4)
      {
      if (roundedVal2 > 0.0)
        {
        roundedVal2 += Math.pow(10.0, -(decimalPlaces + 4));
        }
      else if (roundedVal2 < 0.0)
        {
        roundedVal2 -= Math.pow(10.0, -(decimalPlaces + 4));
        }
      }
    string = decimalFormat0.format(this.roundToDigits(roundedVal2, decimalPlaces));
    return string;
    }

  private String formatDecimalsWithOption(double value, double digitsD, double option)
    {
    String string;
    int decimalPlaces = (int) digitsD;
    double roundedVal2 = value;
    int loopVar = 0;
    int intDigits = decimalPlaces >= 0 ? decimalPlaces : -1 * decimalPlaces;
    char[] patternArray = new char[intDigits * 2 + 12];
    if (decimalPlaces < 0)
      {
      roundedVal2 = Math.rint(value * Math.pow(10.0, decimalPlaces)) * Math.pow(10.0, intDigits);
      }
    // a zero option keeps the thousands separators
    if (option == 0.0)
      {
      patternArray[loopVar++] = 44;
      patternArray[loopVar++] = 35;
      patternArray[loopVar++] = 35;
      }
    patternArray[loopVar++] = 48;
    if (decimalPlaces > 0)
      {
      patternArray[loopVar++] = 46;
      for (int count = 0; count < decimalPlaces; ++count)
        {
        patternArray[loopVar++] = 48;
        }
      }
    patternArray[loopVar++] = 59;
    patternArray[loopVar++] = 45;
    if (option == 0.0)
      {
      patternArray[loopVar++] = 44;
      patternArray[loopVar++] = 35;
      patternArray[loopVar++] = 35;
      }
    patternArray[loopVar++] = 48;
    if (decimalPlaces > 0)
      {
      patternArray[loopVar++] = 46;
      for (int count = 0; count < decimalPlaces; ++count)
        {
        patternArray[loopVar++] = 48;
        }
      }
    string = String.valueOf(patternArray, 0, loopVar);
    DecimalFormat decimalFormat0 = new DecimalFormat(string);
    if (decimalPlaces > -4)
      {
      if (roundedVal2 > 0.0)
        {
        roundedVal2 += Math.pow(10.0, -(decimalPlaces + 4));
        }
      else if (roundedVal2 < 0.0)
        {
        roundedVal2 -= Math.pow(10.0, -(decimalPlaces + 4));
        }
      }
    string = decimalFormat0.format(this.roundToDigits(roundedVal2, decimalPlaces));
    return string;
    }

  private void concatenateAll(ArrayList arrtk)
    {
    int n = arrtk.size();
    int stringSize = 0;
    StringBuffer strbuf = new StringBuffer();
    int i = 0;
    while (i < n)
      {
      FormulaToken token0 = (FormulaToken) arrtk.get(i);
      String string = this.flattenToText(token0);
      if (string == null)
        {
        return;
        }
      strbuf.append(string);
      stringSize = strbuf.length();
      if (stringSize < charFromCode)
        {
        ++i;
        continue;
        }
      if (stringSize > charFromCode)
        {
        strbuf.setLength(charFromCode);
        }
      break;
      }
    this.setText(strbuf.toString());
    }

  private String flattenToText(FormulaToken token)
    {
    StringBuffer strbuf = new StringBuffer();
    short us0 = token.getType();
    switch (us0)
      {
      case 4 :
      case 18 :
        {
        CellRangeIterator cellIt = this.calc.rangeIterator;
        for (boolean ext = cellIt.beginRange(this.context.getSheet(), token, this.calc.arrayFlagSet, this.calc.refFlagSet, true); ext; ext = cellIt.hasNext())
          {
          Object object = cellIt.getCurrent();
          if (object instanceof ErrorValue)
            {
            this.context.pushErrorCode((short) ((ErrorValue) object).getCode());
            return null;
            }
          String string = this.textOfValue(object);
          if (string == null)
            {
            continue;
            }
          strbuf.append(string);
          }
        break;
      }
      case 16 :
      case 121 :
        {
        MatrixToken rn0 = (MatrixToken) token;
        int rowCount = rn0.rows;
        int columnCount = rn0.cols & 65535;
        for (int row = 0; row < rowCount; ++row)
          {
          for (int col = 0; col < columnCount; ++col)
            {
            String string;
            Object object = rn0.getCell(row, col);
            // elements of type 121 are tokens themselves
            if (us0 == 121)
              {
              string = this.flattenToText((FormulaToken) object);
              }
            else
              {
              if (object instanceof ErrorValue)
                {
                this.context.pushErrorCode((short) ((ErrorValue) object).getCode());
                return null;
                }
              string = this.textOfValue(object);
              }
            if (string == null)
              {
              continue;
              }
            strbuf.append(string);
            }
          }
        break;
      }
      default :
        {
        return this.textOf(token);
        }
      }
    return strbuf.toString();
    }

  private void concatenateStrings(ArrayList arrtk)
    {
    int n = arrtk.size();
    for (int i = 0; i < n; ++i)
      {
      FormulaToken tk0 = (FormulaToken) arrtk.get(i);
      String text = this.textOf(tk0);
      if (text != null)
        continue;
      return;
      }
    int stringSize = 0;
    StringBuffer strbuf = new StringBuffer();
    int i = 0;
    while (i < n)
      {
      FormulaToken tk0 = (FormulaToken) arrtk.get(i);
      String text = this.textOf(tk0);
      strbuf.append(text);
      stringSize = strbuf.length();
      if (stringSize < charFromCode)
        {
        ++i;
        continue;
        }
      if (stringSize > charFromCode)
        {
        strbuf.setLength(charFromCode);
        }
      break;
      }
    String result = strbuf.toString();
    this.setText(result);
    }

  private void numericValueOf(ArrayList arrtk)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    short us0 = tk0.getType();
    if (CellStyleHelper.isErrorType(us0))
      {
      this.setError(us0);
      }
    else
      {
      Object object = this.calc.resolveValue(tk0);
      if (object instanceof Boolean)
        {
        this.setError((short) 7);
        return;
        }
      if (object instanceof String)
        {
        object = ((String) object).trim();
        }
      double d0 = this.toNumber(object);
      if (Double.isNaN(d0))
        {
        return;
        }
      this.setNumber(d0);
      }
    }

  private void changeCase(ArrayList arrtk, short func)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    String text0 = this.textOf(tk0);
    if (text0 == null)
      {
      return;
      }
    if (func == 675)
      {
      this.setText(text0.toLowerCase());
      }
    else
      {
      this.setText(text0.toUpperCase());
      }
    }

  private void cleanNonPrintable(ArrayList arrtk)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    String text = this.textOf(tk0);
    if (text == null)
      {
      return;
      }
    text = this.removeControlChars(text);
    this.setText(text);
    }

  private String removeControlChars(String text)
    {
    int n = text.length();
    int m = 0;
    boolean clean = true;
    char[] acr = null;
    for (int i = 0; i < n; ++i)
      {
      char c = text.charAt(i);
      if (Character.isISOControl(c))
        {
        clean = false;
        continue;
        }
      if (acr == null)
        {
        acr = new char[n];
        }
      acr[m++] = c;
      }
    if (m == 0)
      {
      return "";
      }
    return clean ? text : String.valueOf(acr, 0, m);
    }

  private void formatNumber(ArrayList arrtk, int flag)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    FormulaToken tk1 = null;
    boolean twoParam = arrtk.size() == 2;
    if (twoParam)
      {
      tk1 = (FormulaToken) arrtk.get(1);
      }
    double d0 = this.numberOf(tk0);
    if (Double.isNaN(d0))
      {
      return;
      }
    if (twoParam)
      {
      double d1 = this.numberOf(tk1);
      if (Double.isNaN(d1))
        {
        return;
        }
      if (d1 > 127.0)
        {
        this.setError((short) 7);
        return;
        }
      if (d1 < 0.0)
        {
        if ((int) (-d1) > Math.log10(Math.abs(d0)))
          {
          this.setText(flag == 0 ? "\uffe50" : "$0");
          }
        else
          {
          d0 = FunctionCalculator.round(d0, d1);
          this.setText(flag == 0 ? ArgSeparator.formatCurrency(d0, 0) : this.formatCurrencyPattern(d0, 0.0));
          }
        }
      else
        {
        this.setText(flag == 0 ? ArgSeparator.formatCurrency(d0, (int) d1) : this.formatCurrencyPattern(d0, d1));
        }
      }
    else
      {
      this.setText(flag == 0 ? ArgSeparator.formatCurrency(d0, ArgSeparator.getCurrencyDigits()) : this.formatCurrencyDollars(d0));
      }
    }

  private String formatCurrencyDollars(double d0)
    {
    DecimalFormat df = new DecimalFormat("$,##0.00;($,##0.00)");
    d0 = this.roundToDigits(d0, 2);
    return df.format(d0);
    }

  private String formatCurrencyPattern(double value, double digitsD)
    {
    String string;
    int decimalPlaces = (int) digitsD;
    double roundedVal2 = value;
    int loopVar = 0;
    int intDigits = decimalPlaces >= 0 ? decimalPlaces : -1 * decimalPlaces;
    if (decimalPlaces < 0)
      {
      double val2 = Math.rint(value * Math.pow(10.0, decimalPlaces));
      if (val2 != 0.0)
        {
        roundedVal2 = val2 * Math.pow(10.0, intDigits);
        }
      else
        {
        roundedVal2 = 0.0;
        }
      }
    char[] patternArray = new char[intDigits * 2 + 15];
    patternArray[loopVar++] = 36;
    patternArray[loopVar++] = 44;
    patternArray[loopVar++] = 35;
    patternArray[loopVar++] = 35;
    patternArray[loopVar++] = 48;
    if (decimalPlaces > 0)
      {
      patternArray[loopVar++] = 46;
      for (int count = 0; count < decimalPlaces; ++count)
        {
        patternArray[loopVar++] = 48;
        }
      }
    patternArray[loopVar++] = 59;
    patternArray[loopVar++] = 40;
    patternArray[loopVar++] = 36;
    patternArray[loopVar++] = 44;
    patternArray[loopVar++] = 35;
    patternArray[loopVar++] = 35;
    patternArray[loopVar++] = 48;
    if (decimalPlaces > 0)
      {
      patternArray[loopVar++] = 46;
      for (int count = 0; count < decimalPlaces; ++count)
        {
        patternArray[loopVar++] = 48;
        }
      }
    patternArray[loopVar++] = 41;
    string = String.valueOf(patternArray, 0, loopVar);
    DecimalFormat decimalFormat0 = new DecimalFormat(string);
    if (decimalPlaces > -4)
      {
      if (roundedVal2 > 0.0)
        {
        roundedVal2 += Math.pow(10.0, -(decimalPlaces + 4));
        }
      else if (roundedVal2 < 0.0)
        {
        roundedVal2 -= Math.pow(10.0, -(decimalPlaces + 4));
        }
      }
    string = decimalFormat0.format(this.roundToDigits(roundedVal2, decimalPlaces));
    return string;
    }

  private double roundToDigits(double d0, int digits)
    {
    if (digits <= 0)
      {
      return d0;
      }
    return DoubleUtil.roundTo(d0, digits);
    }

  private void dispatchSubstring(ArrayList arrtk, int methodType)
    {
    double nChars = 1.0;
    FormulaToken curToken = (FormulaToken) arrtk.get(0);
    boolean hasTwoPara = arrtk.size() == 2 ? true : false;
    FormulaToken paraToken = null;
    if (hasTwoPara)
      {
      paraToken = (FormulaToken) arrtk.get(1);
      }
    String text0 = this.textOf(curToken);
    if (text0 == null)
      {
      return;
      }
    if (hasTwoPara)
      {
      nChars = this.numberOf(paraToken);
      if (Double.isNaN(nChars))
        {
        return;
        }
      if (nChars < 0.0)
        {
        this.setError((short) 7);
        return;
        }
      }
    switch (methodType)
      {
      case 671 :
        this.leftChars(text0, (int) nChars);
        break;
      case 672 :
        this.leftWidth(text0, (int) nChars);
        break;
      case 682 :
        this.rightChars(text0, (int) nChars);
        break;
      case 683 :
        this.rightWidth(text0, (int) nChars);
        break;
      }
    }

  private void leftChars(String str, int n)
    {
    int n2;
    int n0 = str.length();
    if (n0 == 0)
      {
      this.setText(str);
      return;
      }
    n = n > n0 ? (n2 = n0) : (n2 = n);
    String text = str.substring(0, n2);
    this.setText(text);
    }

  private void leftWidth(String str, double d0)
    {
    int n0 = str.length();
    if (n0 == 0)
      {
      this.setText(str);
      return;
      }
    int n1 = 0;
    int n2 = 0;
    int n3 = (int) d0;
    if (n3 >= this.displayWidth(str))
      {
      this.setText(str);
      return;
      }
    for (int i = 0; i < n0; ++i)
      {
      n1 = str.charAt(i) > '\u007f' ? n1 + 2 : n1 + 1;
      if (n1 > n3)
        continue;
      ++n2;
      }
    String text = str.substring(0, n2);
    if (n3 > this.displayWidth(text))
      {
      this.setText(text.concat(" "));
      }
    else
      {
      this.setText(text);
      }
    }

  private void rightChars(String str, int n)
    {
    int len = str.length();
    n = n > len ? len : n;
    String text = str.substring(len - n, len);
    this.setText(text);
    }

  private void rightWidth(String str, int width)
    {
    int sumWidth = 0;
    int nCount = 0;
    int len = str.length();
    int i = len - 1;
    while (i >= 0)
      {
      ++nCount;
      sumWidth = str.charAt(i) > '\u007f' ? sumWidth + 2 : sumWidth + 1;
      if (sumWidth >= width)
        {
        if (sumWidth > width)
          {
          --nCount;
          }
        break;
        }
      --i;
      }
    if (this.displayWidth(str) > width)
      {
      String text = str.substring(len - nCount, len);
      if (this.displayWidth(text) < width)
        {
        text = " ".concat(text);
        this.setText(text);
        }
      else
        {
        this.setText(text);
        }
      }
    else
      {
      this.setText(str);
      }
    }

  // Width in columns; characters above U+007F count as two.
  private int displayWidth(String str)
    {
    int cnt = 0;
    int length = str.length();
    for (int i = 0; i < length; ++i)
      {
      if (str.charAt(i) > '\u007f')
        {
        cnt += 2;
        continue;
        }
      ++cnt;
      }
    return cnt;
    }

  private void dispatchFind(ArrayList arrtk, int method)
    {
    String within = null;
    String find = null;
    int startPos = 1;
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    FormulaToken tk1 = (FormulaToken) arrtk.get(1);
    boolean hasThreeParams = arrtk.size() == 3 ? true : false;
    FormulaToken startPosToken = null;
    if (hasThreeParams)
      {
      startPosToken = (FormulaToken) arrtk.get(2);
      }
    find = this.textOf(tk0);
    if (find == null)
      {
      return;
      }
    within = this.textOf(tk1);
    if (within == null)
      {
      return;
      }
    if (hasThreeParams)
      {
      double d0 = this.numberOf(startPosToken);
      if (Double.isNaN(d0))
        {
        return;
        }
      startPos = (int) d0;
      if (startPos <= 0)
        {
        this.setError((short) 7);
        return;
        }
      }
    switch (method)
      {
      case 667 :
        this.findText(find, within, startPos);
        break;
      case 668 :
        this.findTextBytes(find, within, startPos);
        break;
      case 684 :
        this.searchText(find, within, startPos);
        break;
      case 685 :
        this.searchTextBytes(find, within, startPos);
        break;
      }
    }

  private void findText(String string, String string2, int startPos)
    {
    int n4 = startPos;
    int n = string2.indexOf(string, n4 - 1);
    if (n < 0 || n < n4 - 1)
      {
      this.setError((short) 7);
      }
    else
      {
      this.setNumber(n + 1);
      }
    }

  private void findTextBytes(String string, String string2, int startPos)
    {
    int offset = 0;
    int n = startPos;
    // convert the byte start position into a character index
    for (int i = 0; i < startPos && i < string2.length(); ++i)
      {
      if (i + offset >= startPos - 1)
        {
        n = i;
        break;
        }
      if (string2.charAt(i) <= '\u007f')
        continue;
      ++offset;
      }
    int n2 = string2.indexOf(string, n);
    if (n2 < 0)
      {
      this.setError((short) 7);
      }
    else
      {
      offset = 0;
      for (int i = 0; i < n2; ++i)
        {
        if (string2.charAt(i) <= '\u007f')
          continue;
        ++offset;
        }
      this.setNumber(n2 + offset + 1);
      }
    }

  private void searchText(String string, String string2, int startPos)
    {
    if (string2.equals("") || string2.length() < startPos || startPos <= 0)
      {
      this.setError((short) 7);
      return;
      }
    if (string.equals(""))
      {
      this.setNumber(1.0);
      return;
      }
    boolean hasWildCard = false;
    string = "a".concat(string);
    int len = string.length();
    for (int p = 0; p < len; ++p)
      {
      if (string.charAt(p) == '*')
        {
        if (string.charAt(p - 1) != '~')
          {
          hasWildCard = true;
          }
        int i2 = p - 1;
        while (string.charAt(i2) == '~' && i2 >= 0)
          {
          --i2;
          }
        // an even number of '~' before the '*' leaves it unescaped
        if ((p - 1 - i2) % 2 == 0)
          {
          hasWildCard = true;
          }
        }
      }
    string = string.substring(1);
    if (!hasWildCard)
      {
      int n = this.wildcardIndexOf(string, string2, startPos);
      if (n == -1)
        {
        this.setError((short) 7);
        return;
        }
      this.setNumber(n);
      return;
      }
    // collapse runs of unescaped '*' into a single one
    String collapsed = "";
    len = string.length();
    for (int p = 1; p < len; ++p)
      {
      if (string.charAt(p) == '*' && string.charAt(p - 1) != '~')
        {
        collapsed = collapsed.concat("*");
        int q;
        for (q = p + 1; q < string.length() && string.charAt(q) == '*'; ++q)
          {
          }
        p = q - 1;
        }
      else
        {
        collapsed = String.valueOf(collapsed) + String.valueOf(string.charAt(p));
        }
      }
    String original = String.valueOf(string.charAt(0)).concat(collapsed);
    if (original.equals("*"))
      {
      this.setNumber(1.0);
      return;
      }
    if (original.charAt(0) == '*' && original.charAt(1) == '*')
      {
      original = original.substring(1);
      }
    int last0 = original.length() - 1;
    for (int p = 0; p < last0; ++p)
      {
      if (original.charAt(p) == '*' && original.charAt(p + 1) == '*')
        {
        int q;
        for (q = p - 1; q >= 0 && original.charAt(q) == '~'; --q)
          {
          }
        if ((p - q - 1) % 2 == 0)
          {
          original = original.substring(0, p).concat(original.substring(p + 1));
          --p;
          }
        }
      }
    if (original.equals("*"))
      {
      this.setNumber(1.0);
      return;
      }
    String pattern = original;
    int index = 0;
    int startPos2 = 0;
    int prevPos = 0;
    int searchLen = 0;
    int segCount = 0;
    int segStart = 0;
    int ifTrue = 0;
    if (original.charAt(0) == '*')
      {
      pattern = original.substring(1);
      }
    len = pattern.length();
    if (pattern.charAt(len - 1) == '*')
      {
      if (pattern.charAt(len - 2) != '~')
        {
        pattern = pattern.substring(0, pattern.length() - 1);
        }
      else
        {
        int i2;
        for (i2 = len - 2; i2 >= 0 && pattern.charAt(i2) == '~'; --i2)
          {
          }
        if ((len - 2 - i2 - 1) % 2 != 0)
          {
          pattern = pattern.substring(0, len - 1);
          }
        }
      }
    // each segment between '*' must be found after the previous one
    while (pattern.indexOf("*", index + 1) > 0)
      {
      index = pattern.indexOf("*", index + 1);
      String segment;
      if (pattern.charAt(index - 1) != '~')
        {
        ifTrue = 0;
        segment = pattern.substring(segStart, index);
        }
      else
        {
        int i2;
        for (i2 = index - 1; i2 >= 0 && pattern.charAt(i2) == '~'; --i2)
          {
          }
        if ((index - 1 - i2 - 1) % 2 == 0)
          {
          ifTrue = 1;
          continue;
          }
        ifTrue = 0;
        segment = pattern.substring(segStart, index);
        }
      int n = this.wildcardIndexOf(segment, string2, startPos);
      if (n == -1)
        {
        this.setError((short) 7);
        return;
        }
      if (segCount == 0)
        {
        startPos2 = n;
        }
      if (n - prevPos < searchLen)
        {
        this.setError((short) 7);
        return;
        }
      prevPos = n;
      int escapes = 0;
      for (int i3 = 0; i3 < segment.length(); ++i3)
        {
        if (segment.charAt(i3) == '~')
          {
          int i2;
          for (i2 = i3; i2 < segment.length() && segment.charAt(i2) == '~'; ++i2)
            {
            }
          escapes = escapes + (i2 - i3) % 2 + (i2 - i3) / 2;
          i3 = i2 - 1;
          }
        }
      ++segCount;
      segStart = index + 1;
      searchLen = segment.length() - escapes;
      startPos = n + searchLen;
      }
    String last = pattern;
    if (segCount != 0)
      {
      pattern = pattern.substring(index + 1);
      if (ifTrue != 0)
        {
        pattern = last.substring(segStart);
        }
      }
    int n = this.wildcardIndexOf(pattern, string2, startPos);
    if (n == -1)
      {
      this.setError((short) 7);
      return;
      }
    if (segCount == 0)
      {
      startPos2 = n;
      }
    if (n - prevPos < searchLen)
      {
      this.setError((short) 7);
      return;
      }
    if (original.charAt(0) == '*')
      {
      this.setNumber(1.0);
      return;
      }
    this.setNumber(startPos2);
    }

  private void searchTextBytes(String string, String string2, int startPos)
    {
    if (startPos < 1 || string2.equals(""))
      {
      this.setError((short) 7);
      return;
      }
    int index = 0;
    for (int i = 0; i < string2.length(); ++i)
      {
      index = string2.charAt(i) > '\u007f' ? index + 2 : index + 1;
      }
    if (startPos > index)
      {
      this.setError((short) 7);
      return;
      }
    if (string.equals("") || string == "*")
      {
      this.setNumber(startPos);
      return;
      }
    if (string.equals("~"))
      {
      int n = string2.indexOf(126);
      if (n >= startPos)
        {
        this.setNumber(n);
        }
      else
        {
        this.setError((short) 7);
        }
      return;
      }
    // collapse runs of '*' into a single one
    String string24 = string;
    int n0 = 0;
    int n;
    while ((n = string24.indexOf("*", n0)) >= 0 && n < string24.length() - 1 && string24.charAt(n + 1) == '*')
      {
      int n2 = 0;
      int end;
      for (end = n; end < string24.length() && string24.charAt(end) == '*'; ++end)
        {
        ++n2;
        }
      string24 = String.valueOf(string24.substring(0, n)) + string24.substring(end - 1, string24.length());
      n0 = end - (n2 - 1);
      }
    int n1 = string24.length();
    int stringLen = string2.length();
    while (string24.endsWith("*"))
      {
      if (string24.length() <= 1)
        {
        this.setNumber(startPos);
        return;
        }
      if (string24.substring(string24.length() - 2, string24.length() - 1).equals("~"))
        break;
      string24 = string24.substring(0, string24.length() - 1);
      --n1;
      }
    if (string24.startsWith("?") && string24.length() == 1)
      {
      this.setNumber(startPos);
      return;
      }
    String string32 = string2.toLowerCase();
    String string33 = string24.toLowerCase();
    boolean leadingStar = false;
    if (string33.startsWith("*"))
      {
      string33 = string33.substring(1, string33.length());
      leadingStar = true;
      --n1;
      }
    // character count up to the byte start position
    int num5 = 0;
    int widthCount = 0;
    for (int num4 = 0; num4 < string32.length(); ++num4)
      {
      if (string32.charAt(num4) > '\u007f')
        {
        widthCount += 2;
        ++num5;
        if (widthCount > startPos)
          break;
        }
      else
        {
        ++num5;
        if (++widthCount >= startPos)
          break;
        }
      }
    int n3 = n1;
    for (int i = num5 - 1; i <= stringLen - n1; ++i)
      {
      int beginPos = 1;
      int firstOffset = 0;
      for (int num2 = 0; num2 < i; ++num2)
        {
        if (string32.charAt(num2) > '\u007f')
          {
          ++beginPos;
          }
        }
      int j = 0;
      int firstMatch = 1;
      n1 = n3;
      boolean bl = true;
      char c1 = string33.charAt(j);
      int tempNum2;
      if (c1 > '\u007f')
        {
        ++n1;
        tempNum2 = 2;
        }
      else
        {
        tempNum2 = 1;
        }
      block2 : for (int k = i; k < string32.length(); ++k)
        {
        char c2 = string32.charAt(k);
        if (c2 > '\u007f')
          {
          ++beginPos;
          }
        if (c1 == '~')
          {
          c1 = string33.charAt(++j);
          }
        else
          {
          if (c1 == '?' && (j == 0 || string33.charAt(j - 1) != '~'))
            {
            if (string33.length() == j + 1)
              {
              if (k - string33.length() + 2 + num5 >= startPos)
                {
                this.setNumber(k - string33.length() + num5);
                return;
                }
              this.setNumber(-1.0);
              return;
              }
            while (true)
              {
              c1 = string33.charAt(++j);
              if (c1 != '?' || j >= string33.length() - 1)
                {
                continue block2;
                }
              ++k;
              }
            }
          if (c1 == '*' && (j == 0 || string33.charAt(j - 1) != '~'))
            {
            if (string33.length() == j + 1)
              {
              int fIndex = string32.indexOf("*");
              if (fIndex < 0)
                {
                this.setError((short) 7);
                return;
                }
              int cnt = 0;
              for (int q = 0; q < fIndex; ++q)
                {
                if (string33.charAt(q) > '\u007f')
                  {
                  ++cnt;
                  }
                }
              if (fIndex + num5 >= startPos - 1)
                {
                this.setNumber(fIndex + 1 + cnt);
                return;
                }
              this.setError((short) 7);
              return;
              }
            c1 = string33.charAt(++j);
            }
          else if (c1 == c2)
            {
            if (bl)
              {
              firstMatch = k;
              bl = false;
              if (c2 > '\u007f')
                {
                firstOffset = beginPos - 1;
                }
              else
                {
                firstOffset = beginPos;
                }
              }
            if (j == n1 - tempNum2)
              {
              if (leadingStar)
                {
                this.setNumber(1.0);
                return;
                }
              if (firstOffset > 0)
                {
                this.setNumber(string33.equals("*") ? startPos + firstOffset : firstMatch + firstOffset);
                return;
                }
              this.setNumber(string33.equals("*") ? startPos + beginPos : firstMatch + beginPos);
              return;
              }
            c1 = string33.charAt(++j);
            }
          }
        }
      }
    this.setError((short) 7);
    }

  private int wildcardIndexOf(String string, String string2, int start)
    {
    int n4;
    int n;
    int n3;
    int n2;
    String string14 = string2.substring(start - 1).toLowerCase();
    String string15 = "";
    String string16 = string.concat("a");
    // positions of escaped '?' that must match literally
    int[] nArrayl = new int[string16.length() / 2 + 1];
    int i2 = 0;
    for (n4 = 0; n4 < string16.length(); ++n4)
      {
      if (string16.charAt(n4) == '~')
        {
        string15 = string15.concat(String.valueOf(string16.charAt(++n4)));
        if (string16.charAt(n4) != '?') continue;
        nArrayl[i2++] = string15.length();
        continue;
      }
      string15 = string15.concat(String.valueOf(string16.charAt(n4)));
    }
    string = string15.substring(0, string15.length() - 1).toLowerCase();
    if (string.equals(""))
      {
      return start;
      }
    n4 = 0;
    n2 = 0;
    if (string14.length() < string.length())
      {
      return -1;
      }
    n4 = 0;
    while (n4 < string14.length() - string.length() + 1)
      {
      if (string.charAt(0) != string14.charAt(n4) && string.charAt(0) != '?')
        {
        ++n4;
        continue;
      }
      n2 = 0;
      for (n3 = 0; n3 < string.length(); ++n3)
        {
        if (string.charAt(n3) == string14.charAt(n3 + n4))
          {
          ++n2;
          continue;
        }
        if (string.charAt(n3) != '?') continue;
        n = 0;
        while (n < nArrayl.length && nArrayl[n] != 0)
          {
          if (n3 != nArrayl[n] - 1)
            {
            ++n;
            continue;
          }
          if (string14.charAt(n3 + n4) != '?')
            {
            --n2;
          }
          break;
        }
        ++n2;
      }
      if (n2 == string.length())
        {
        return start + n4;
      }
      ++n4;
    }
    return -1;
  }

  private void toHalfWidthOf(ArrayList arrtk)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    String text = this.textOf(tk0);
    if (text == null)
      {
      return;
      }
    if (text.length() > 0)
      {
      text = this.toHalfWidth(text);
      this.setText(text);
      }
    else
      {
      this.setText(text);
      }
    }

  private String toHalfWidth(String val)
    {
    StringBuilder result = null;
    int length = val.length();
    int i = 0;
    while (i < length)
      {
      char lookingChar = val.charAt(i);
      if (lookingChar > '\uff00' && lookingChar < '\uff5f')
        {
        lookingChar = (char) (lookingChar - 65248);
        if (result == null)
          {
          result = new StringBuilder(val);
          }
        result.setCharAt(i, lookingChar);
        }
      else if (lookingChar == '\u3000')
        {
        if (result == null)
          {
          result = new StringBuilder(val);
          }
        result.setCharAt(i, ' ');
        }
      ++i;
      }
    if (result != null)
      {
      return result.toString();
      }
    return val;
    }

  private void formatFixed(ArrayList arrtk)
    {
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    double lineNum = this.numberOf(tk0);
    if (Double.isNaN(lineNum))
      {
      return;
      }
    FormulaToken tk1 = (FormulaToken) arrtk.get(1);
    double blankFlg = this.numberOf(tk1);
    if (Double.isNaN(blankFlg))
      {
      return;
      }
    if (lineNum < 0.0 || blankFlg < 0.0)
      {
      this.setError((short) 12);
      return;
      }
    lineNum = FunctionRegistry.normalizeNumber(lineNum);
    blankFlg = FunctionRegistry.normalizeStyle(blankFlg);
    if (blankFlg < 1.0 || blankFlg > 3.0)
      {
      this.setError((short) 12);
      return;
      }
    String outPut = (String) NumberFormatter.formatCustom(lineNum, (int) blankFlg);
    if (outPut == null)
      {
      this.setError((short) 7);
      return;
      }
    this.setText(outPut);
    }

  private void parseNumber(ArrayList arrtk)
    {
    String text = null;
    String string25 = ".";
    String text2 = "";
    String text3 = null;
    int n = arrtk.size();
    FormulaToken tk0 = (FormulaToken) arrtk.get(0);
    short us0 = tk0.getType();
    if (CellStyleHelper.isErrorType(us0))
      {
      this.setError(us0);
      return;
      }
    Object object = this.calc.resolveValue(tk0);
    if (object instanceof Boolean)
      {
      this.setError((short) 7);
      return;
      }
    text = this.textOf(tk0);
    if (text == null)
      {
      return;
      }
    if (n == 1 && text.contains(",") && (!text.contains(".") || text.indexOf(",") < text.indexOf(".")))
      {
      text = text.replaceAll(SheetUtils.escapeRegex(","), "");
      }
    if (text.isEmpty() || text.trim().isEmpty())
      {
      this.setNumber(0.0);
      return;
      }
    boolean chkFlg = false;
    if (n >= 2)
      {
      FormulaToken lst1 = (FormulaToken) arrtk.get(1);
      text3 = this.textOf(lst1);
      if (text3 == null)
        {
        return;
        }
      string25 = text3.length() > 1 ? String.valueOf(text3.charAt(0)) : text3;
      if (!string25.equals(" ") && string25.length() > 0 && text.contains(string25))
        {
        chkFlg = true;
        }
      }
    if (n == 3)
      {
      FormulaToken lst2 = (FormulaToken) arrtk.get(2);
      text3 = this.textOf(lst2);
      if (text3 == null)
        {
        return;
        }
      text2 = text3.length() > 1 ? String.valueOf(text3.charAt(0)) : text3;
      if (string25.isEmpty() || text2.equals(string25) || string25.equals(" ") && text2.isEmpty())
        {
        this.setError((short) 7);
        return;
        }
      }
    if (n == 1 || n == 2)
      {
      chkFlg = true;
      }
    String strtmp2 = text.replaceAll(" ", "");
    // number of trailing percent signs
    int n9 = 0;
    for (int i = strtmp2.length() - 1; i > 0 && strtmp2.charAt(i) == '%'; --i)
      {
      ++n9;
      }
    double d0 = n9 > 1 ? this.toNumber(strtmp2.substring(0, strtmp2.length() - n9)) : this.toNumber(strtmp2);
    if (!Double.isNaN(d0) && (n == 1 || strtmp2.indexOf(string25) == -1 && !text2.equals(".")) && chkFlg)
      {
      if (n9 > 1)
        {
        d0 = Math.pow(0.01, n9) * d0;
        }
      this.setNumber(d0);
      return;
      }
    if (Double.isNaN(d0) && n == 1)
      {
      this.setError((short) 7);
      return;
      }
    int n16 = strtmp2.indexOf(string25);
    int n14 = strtmp2.lastIndexOf(string25);
    int n15 = strtmp2.indexOf(text2);
    int n5 = 0;
    if (n16 != -1)
      {
      if (n16 < n15)
        {
        if ((!text2.equals("%") || n9 <= 0) && !string25.equals(" "))
          {
          this.setError((short) 7);
          return;
          }
        }
      else if (n16 != n14 && !string25.equals(" "))
        {
        this.setError((short) 7);
        return;
        }
      }
    if (n15 != -1)
      {
      strtmp2 = strtmp2.replaceAll(SheetUtils.escapeRegex(text2), "");
      n5 = 1;
      }
    if (n16 != -1)
      {
      if (string25.equals(" "))
        {
        strtmp2 = strtmp2.replaceAll(SheetUtils.escapeRegex(string25), "");
        }
      else
        {
        strtmp2 = strtmp2.replaceAll(SheetUtils.escapeRegex(string25), ".");
        }
      }
    d0 = n9 > 0 && !text2.equals("%") && !string25.equals("%") ? this.toNumber(strtmp2.substring(0, strtmp2.length() - n9)) : this.toNumber(strtmp2);
    if (Double.isNaN(d0))
      {
      this.setError((short) 7);
      }
    else
      {
      if (n9 > 0 && (!string25.equals(" ") || !text2.equals("%")) && !string25.equals("%") && (n5 == 0 || chkFlg && n5 != 0))
        {
        d0 = Math.pow(0.01, n9) * d0;
        }
      this.setNumber(d0);
      }
    }

  private double numberOf(FormulaToken tk)
    {
    return this.calc.toDouble(tk);
    }

  private double toNumber(Object object)
    {
    return this.calc.toDouble(object);
    }

  private double numberOfArg(FormulaToken tk)
    {
    return this.calc.toDouble(tk);
    }

  private String textOf(FormulaToken tk)
    {
    return this.calc.getText(tk);
    }

  private String textOfValue(Object valObj)
    {
    return StringEncoder.toText(valObj);
    }

  private void setError(short errInt)
    {
    this.context.pushErrorCode(errInt);
    }

  private void setNumber(double val)
    {
    this.context.pushFiniteNumber(val);
    }

  private void setBoolean(boolean valBool)
    {
    this.context.pushBoolean(valBool);
    }

  private void setText(String text)
    {
    this.context.pushString(text);
    }
  }
