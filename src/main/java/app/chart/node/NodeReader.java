/*
 * Reads nodes and attribute lists from a RecordReader. Each node record begins with a short type
 * code, and the created node reads the rest of its own record. A static string table, shared by
 * every caller, maps strings to indexes and back.
 */
package app.chart.node;

import app.chart.io.RecordReader;
import emo.system.AppContext2;

import java.io.IOException;
import java.util.ArrayList;

public class NodeReader
{
   static ArrayList stringTable = new ArrayList();

   /**
    * read a node from the stream descripted by the given reader
    */
   public static Node2 readNode(AppContext2 appc, RecordReader reader)
   	throws IOException
   {
      short type = reader.readShort();
      Node2 res = NodeFactory.createNode(type);

      // NodeFactory returns null for unknown codes, which is turned into an IOException here.
      if (res == null)
         throw new IOException("Unknown node type: " + type);
      res.read(appc, reader);
      return res;
   }

   /**
    * read a list of attributes from the stream.
    */
   public static AttributeSet2 readAttributes(RecordReader reader)
   	throws IOException
   {
      // The count is the number of shorts, so a set of n type/value pairs is stored as 2n values.
      short cnt = reader.readShort();

      if (cnt < 0)
         throw new IOException("Invalid attribute count: " + cnt);
      short[] values = ArrayPool.obtainShorts(cnt);

      for (int i = 0; i < cnt; i++)
      {
         values[i] = reader.readShort();
      }

      AttributeSet2 res = new AttributeMap(values);
      return res;
   }

   protected static int internString(String val)
   {
      int index = stringTable.indexOf(val);

      if (index == -1)
      {
         index = stringTable.size();
         stringTable.add(val);
      }
      return index;
   }

   protected static void readStringTable(RecordReader reader)
   	throws IOException
   {
      int len = reader.readInt();
      // Replaces the whole table, so indexes from an earlier table no longer refer to the same
      // strings.
      stringTable.clear();

      for (int i = 0; i < len; i++)
      {
         stringTable.add(reader.readString());
      }
   }

   protected static String getString(int code)
   {
      // An index outside the table throws IndexOutOfBoundsException.
      return (String) stringTable.get(code);
   }
}
