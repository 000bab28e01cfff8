package emo.commonkit.image;

/**
 * Creates the objects of the picture services whose class names are read from the parameter sets
 * at run time: the module, the service and the parsers.
 */
public final class ReflectionHelper {

	private ReflectionHelper() {
	}

	/**
	 * A new instance of the named class, made with its no-argument constructor; the class is loaded
	 * by the loader of this class.
	 */
	public static Object createInstance(String className) throws ReflectiveOperationException {
		return createInstance(className, ReflectionHelper.class.getClassLoader());
	}

	/**
	 * A new instance of the named class, loaded by the given loader (the system loader where it is
	 * null) and made with its no-argument constructor.
	 */
	public static Object createInstance(String className, ClassLoader loader) throws ReflectiveOperationException {
		if (className == null) {
			throw new ClassNotFoundException("no class name");
		}
		Class<?> c = Class.forName(className, true, loader != null ? loader : ClassLoader.getSystemClassLoader());
		return c.getDeclaredConstructor().newInstance();
	}
}
