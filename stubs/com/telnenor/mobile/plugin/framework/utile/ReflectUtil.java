package com.telnenor.mobile.plugin.framework.utile;

import java.lang.reflect.Field;

/**
 * Stand-in for the ad SDK's reflection helper, which no registry serves: reads and writes a field
 * named by a path ("mPackageInfo.mClassLoader" follows the fields one after another). With force,
 * any field declared by the object's class or a superclass is found and opened; without, only
 * public ones.
 */
public class ReflectUtil {

	public static Object getFieldValue(Object target, String path, boolean force) throws Exception {
		Object value = target;
		for (String name : path.split("\\.")) {
			value = field(value.getClass(), name, force).get(value);
		}
		return value;
	}

	public static void setFieldValue(Object target, String path, Object value, boolean force) throws Exception {
		int dot = path.lastIndexOf('.');
		Object owner = dot < 0 ? target : getFieldValue(target, path.substring(0, dot), force);
		field(owner.getClass(), path.substring(dot + 1), force).set(owner, value);
	}

	private static Field field(Class<?> type, String name, boolean force) throws NoSuchFieldException {
		if (!force) {
			return type.getField(name);
		}
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
