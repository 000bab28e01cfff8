package app.macro.support;

import app.view.control.ScriptObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class ObjectCloner {
	
	public Object deepCopy(Object original) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);

		if (original != null && original instanceof ScriptObject) {
			ScriptObject parent = (ScriptObject) original;
			String scriptName = parent.getScriptName();
			Vector targetVector = new Vector();
			targetVector.add(parent.getTarget());
			ScriptObject temp = parent.getParentScript();
			// Targets on the whole parent chain are cleared before writing and restored in the
			// same order afterwards, so they are kept out of the serialized copy.
			parent.setTarget(null);
			while (temp != null) {
				targetVector.add(temp.getTarget());
				temp.setTarget(null);
				temp = temp.getParentScript();
			}
			oos.writeObject(original);
			oos.close();
			
			parent.setTarget(targetVector.get(0));
			temp = parent.getParentScript();
			int index = 1;
			while (temp != null) {
				temp.setTarget(targetVector.get(index));
				temp = temp.getParentScript();
				index++;
			}
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bis);
			Object obj = ois.readObject();
			ois.close();
			((ScriptObject) obj).setTarget(targetVector.get(0));
			return ViewFactory.createMacroBean(scriptName, obj);
		} else {
			// Non-script objects are copied through plain serialization, so the whole graph must
			// be Serializable.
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
