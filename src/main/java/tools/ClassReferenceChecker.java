/*
 * Walks the .java files under the emo folder of a fixed source root. It prints each file, and each
 * quoted "emo." name in it, that Class.forName cannot load on the running classpath; main runs
 * only this walk. Other helpers print files whose first bytes mention "interface", or check that
 * quoted names in two constant files map to .java files under a second fixed folder.
 */
package tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Vector;

public class ClassReferenceChecker {
	private final static String rootDir = "D:\\Develop\\source\\weboffice\\";

	public static void main(String[] args) {

		checkAll();
	}

	private static void scanConsts() {

		scanInterfaceFiles(new File(rootDir + "emo\\consts"));
	}

	private static void scanInterfaceFiles(File path) {
		File[] files = path.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].exists() && (!files[i].isFile())) {
				scanInterfaceFiles(files[i]);

			} else {
				try

				{
					FileInputStream fis = new FileInputStream(files[i].getPath());

					byte[] buffer = new byte[1000];
					// Only the first 1000 bytes are read, one char per byte, so the search covers
					// just the start of each file.
					fis.read(buffer);

					StringBuffer sb = new StringBuffer();
					for (int k = 0; k < 1000; k++) {
						sb.append((char) buffer[k]);
					}
					if (sb.toString().indexOf("interface") > 0) {
						System.out.println(files[i].getPath());
					}
					fis.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private static void checkConstNames() {
		String[] pathNames = { rootDir + "emo\\doors\\file\\ObjectType.java",
				rootDir + "emo\\consts\\system\\ClassNameConst.java" };

		for (int pathIndex = 0; pathIndex < pathNames.length; pathIndex++) {

			try

			{
				FileInputStream fis = new FileInputStream(pathNames[pathIndex]);

				byte[] buffer = new byte[10000];
				fis.read(buffer);

				boolean isInString = false;
				StringBuffer sb = new StringBuffer();

				Vector classNames = new Vector();
				for (int k = 0; k < buffer.length; k++) {

					// Each double quote toggles in-string state, and a closing quote stores the
					// collected text with dots turned into backslashes. For example, "emo.a.B"
					// becomes emo\a\B, which is then used as a relative file path.
					if ((char) buffer[k] == '\"') {
						if (true == isInString) {
							classNames.add(sb.toString());

							sb.setLength(0);
						}

						isInString = isInString ? false : true;
					} else if (isInString) {
						sb.append(((char) buffer[k] == '.') ? '\\' : (char) buffer[k]);
					}

				}
				fis.close();
				System.out.println(
						"first className is : " + (String) classNames.get(0) + ", " + "last className is : "
								+ (String) classNames.get(classNames.size() - 1));

				for (int k = 0; k < classNames.size(); k++) {
					File classFile = new File("E:\\webOffice\\" + (String) classNames.get(k) + ".java");
					if (!classFile.exists()) {
						System.out.println((String) classNames.get(k) + " not correct!");

					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	private static Vector readEmoReferences(File path) {
		Vector references = new Vector();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			while (true) {
				String line = reader.readLine();
				if (line == null) break;

				// Takes only the first "emo. literal on each line, without its quotes, so
				// x("emo.a.B") yields emo.a.B.
				int start = line.indexOf("\"emo.");
				int end = line.indexOf("\"", start + 1);
				if (start != -1) {
					references.add(line.substring(start + 1, end));
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return references;
	}

	private static boolean classExists(String className) {
		try {
			// forName also initializes the class; any Exception, such as ClassNotFoundException,
			// counts as missing.
			Class.forName(className);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void checkAll() {
		walkDirectory(new File(rootDir + "emo"));
	}

	private static void walkDirectory(File path) {
		File[] files = path.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				walkDirectory(files[i]);
			} else if (files[i].getName().endsWith(".java")) {
				checkFile(files[i]);
			}
		}
	}

	private static void checkFile(File path) {
		Vector v = readEmoReferences(path);
		int attributeSize = v.size();
		for (int attributeIndex = 0; attributeIndex < attributeSize; attributeIndex++) {
			String className = (String) v.get(attributeIndex);
			if (!classExists(className)) {
				// Prints the file path, then the name that could not be loaded.
				System.out.println(path + "");
				System.out.println(className + "");
			}
		}

	}
}
