/*
 * Creates objects, arrays and method results by reflection from a class name or a Class object,
 * turning every failure into a null return. The String-based entry points funnel into createObject
 * and the Class-based ones into invokeOrCreate. Each picks one of three modes: invoke a method if
 * one is given, call a matching public constructor if an argument array is given, or else use the
 * no-argument constructor. Constructor matching without explicit types goes through
 * findConstructor.
 */
package game.commonkit;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ReflectUtil {

	protected ReflectUtil(){

	}

	public final static Object newInstance2(String className){
		return createObject(className,null,null,null);
	}
	
	public final static Object invokeStatic(String className,String methodName){
		// Null argument types and arguments mean the named public method must take no parameters.
		return createObject(className,methodName,null,null);
	}
	

	public final static Object newInstanceWithArgs(String className,Object... args){
		return createObject(className,null,args,null);
	}

	public final static Object newInstanceWithArgTypes(String className,Object[] args,Class... argsTpyes){
		return createObject(className,null,args,argsTpyes);
	}

    
    private final static Object createObject(String className,String methodName,Object[] args,Class... argTypes){
        Object object = null;
        try {
    		Class myClass = Class.forName(className);
    		if(methodName != null){
    			// The class itself is passed as the receiver, which invoke ignores for a static
    			// method; a result that is not an instance of the class is replaced by null.
    			Method method = myClass.getMethod(methodName, argTypes);
    			object = method.invoke(myClass, args);
    			if(!myClass.isInstance(object)){
    				object = null;
    				Thread.dumpStack();
    			}
    		}else if(args != null){
    			Constructor constructor = null;
    			if(argTypes!=null){
    				constructor = myClass.getConstructor(argTypes);
    			}else{
    				// An empty args array still takes this branch and resolves to a public
    				// no-argument constructor.
    				constructor = findConstructor(myClass, args);
    			}
    			if(constructor == null){
    				throw new NoSuchMethodException("the constructor method is not exist");
    			}
    			object = constructor.newInstance(args);
    		}else {
    			object = myClass.newInstance();
    		}
    	} catch (ClassNotFoundException e) {
    		Thread.dumpStack();
    	} catch (NoSuchMethodException e){
    		e.printStackTrace();
    		Thread.dumpStack();
    	} catch (Exception e) {
    		e.printStackTrace();
    		Thread.dumpStack();
    	}
    	// Null here means a failed lookup, a failed call or a method result of the wrong type;
    	// callers cannot tell these apart.
    	return object;
    }
    
    public final static Object newInstanceOf(Class myClass){
    	return invokeOrCreate(myClass,null,null,null);
    }
    
    public final static Object invokeMethod(Class myClass,Method method){
    	return invokeOrCreate(myClass,method,null,null);
    }
    
    public final static Object newInstanceOfWithArgs(Class myClass,Object... args){
    	return invokeOrCreate(myClass,null,args,null);
    }

	public final static Object newInstanceOfWithArgTypes(Class myClass,Object[] args,Class... argsTpyes) {
		return invokeOrCreate(myClass,null,args,argsTpyes);
	}
    
    public final static Object invokeMethodWithArgs(Class myClass,Method method,Object... args){
    	return invokeOrCreate(myClass,method,args,null);
    }
    
    private final static Object invokeOrCreate(Class myClass,Method method,Object[] args,Class... argTyies){
    	Object object = null;
        try {
			if(method != null){
				object = method.invoke(myClass, args);
				if(!myClass.isInstance(object)){
					object = null;
					Thread.dumpStack();
				}
			}else if(args != null){
				Constructor constructor = null;
				if(argTyies!=null){
					constructor = myClass.getConstructor(argTyies);
				}else{
					constructor = findConstructor(myClass, args);
				}
				// When findConstructor finds no match, constructor is null and this call throws
				// NullPointerException, which the generic catch turns into a null result.
				object = constructor.newInstance(args);
			}else {
				object = myClass.newInstance();
			}
		} catch (NoSuchMethodException e){
			Thread.dumpStack();
		} catch (Exception e) {
			Thread.dumpStack();
		}
        return object;
    }
    
	public final static  Object newArrayByName(String name,int... dimensions){
		Object result = null;
		try {
			// dimensions gives the length of each level: name java.lang.String with 2, 3 yields a
			// String[2][3]. An unknown name prints the trace and returns null.
			result = java.lang.reflect.Array.newInstance(Class.forName(name), dimensions);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
    
    public final static Object newArrayOf(Class myClass,int... dimensions){
    	Object result = null;
    	try {
			result = java.lang.reflect.Array.newInstance(myClass, dimensions);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return result;

    }

    
	/**
	 * Scans public constructors from last to first and stops at the first whose parameter count
	 * equals args.length and whose every parameter accepts its argument. With several matches, the
	 * winner depends on the order in which getConstructors returns them.
	 */
	private final static Constructor findConstructor(Class myClass, Object... args) throws Exception{
		Class[] types = null;
		if(args!=null){
			int length = args.length;
			Constructor[] constructors = myClass.getConstructors();
			boolean flag = false;
			int j = constructors.length-1;
			for(;j>=0;j--){
				Constructor constructor = constructors[j];
				types = constructor.getParameterTypes();
				//参数个数
				int length2 = types.length;
				if(length2!=length){
					types = null;
					continue;
				}
				// 无参数时直接匹配
				flag = true;
				for(int i=0;i<length;i++){
					flag = false;
					// Null fits any non-primitive type. No widening is applied: (Integer 5, "a")
					// matches (int, String) or (Integer, Object), but not (long, String).
					if((args[i] == null && !types[i].isPrimitive())|| types[i].isInstance(args[i])
							|| ((types[i] == int.class) && (args[i] instanceof Integer))
							|| ((types[i] == boolean.class) && (args[i] instanceof Boolean)) 
							|| ((types[i] == long.class) && (args[i] instanceof Long))
							|| ((types[i] == double.class) && (args[i] instanceof Double)) 
							|| ((types[i] == float.class) && (args[i] instanceof Float))
							|| ((types[i] == byte.class) && (args[i] instanceof Byte))
							|| ((types[i] == short.class) && (args[i] instanceof Short))
							|| ((types[i] == char.class) && (args[i] instanceof Character))){
						flag = true;
						continue;
					}
					types = null;
					break;
				}
				if(flag){
					break;
				}
			}
		}
		// The matched parameter types are looked up again through getConstructor; null means
		// nothing matched.
		return types!=null?myClass.getConstructor(types):null;
    }

}
