/*
 * Makes a deep copy of an object by writing it through Java serialization into a byte array and
 * reading it back. For a MacroBean, the bean instance of the bean and of each bean up its parent
 * chain is set to null before writing, so those objects stay out of the stream, and is put back
 * afterwards. The copy is then given the first bean's own instance object and passed to
 * ViewFactory.createMacroBean together with the original's name.
 */
package app.macro.support;

import emo.macro.model.MacroBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class ObjectCloner {
	
	public Object deepCopy(Object original) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);

		if (original != null && original instanceof MacroBean) {
			MacroBean parent = (MacroBean) original;
			String scriptName = parent.getName();
			Vector targetVector = new Vector();
			targetVector.add(parent.getBeanInstance());
			MacroBean temp = parent.getParentBean();
			parent.setBeanInstance(null);
			while (temp != null) {
				targetVector.add(temp.getBeanInstance());
				temp.setBeanInstance(null);
				temp = temp.getParentBean();
			}
			oos.writeObject(original);
			oos.close();
			
			// Instances go back in the order they were collected: index 0 for the bean itself,
			// then one per parent walking upward.
			parent.setBeanInstance(targetVector.get(0));
			temp = parent.getParentBean();
			int index = 1;
			while (temp != null) {
				temp.setBeanInstance(targetVector.get(index));
				temp = temp.getParentBean();
				index++;
			}
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bis);
			Object obj = ois.readObject();
			ois.close();
			((MacroBean) obj).setBeanInstance(targetVector.get(0));
			return ViewFactory.createMacroBean(scriptName, obj);
		} else {
			// A null original also takes this path, and it reads back as null.
			oos.writeObject(original);
			oos.close();
			// Deserialize from a byte array
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bis);
			Object obj = ois.readObject();
			ois.close();
			return obj;
		}
	}
}
