package com.bravadex.android.utils.reflect;

import com.bravadex.android.service.utils.reflect.ReflectException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads and writes fields by name, private ones and those of superclasses included, on an object
 * ({@link #on}, {@link #wrap}) or on the static fields of a class ({@link #forName},
 * {@link #onClass}). Failures throw {@link ReflectException}.
 */
public class ReflectHelper {

    private final Object object;
    private final Class<?> type;

    private ReflectHelper(Object object, Class<?> type) {
        this.object = object;
        this.type = type;
    }

    public static ReflectHelper forName(String className) {
        try {
            return new ReflectHelper(null, Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    public static ReflectHelper onClass(String className) {
        return forName(className);
    }

    public static ReflectHelper on(Object object) {
        if (object == null) {
            throw new ReflectException("null object");
        }
        return new ReflectHelper(object, object.getClass());
    }

    public static ReflectHelper wrap(Object object) {
        return on(object);
    }

    /**
     * The wrapped object (null when this stands for a class).
     */
    public Object get() {
        return object;
    }

    public Object getField(String name) {
        try {
            return findField(name).get(object);
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * A helper on the value of the field, which may be null.
     */
    public ReflectHelper field(String name) {
        Object value = getField(name);
        return new ReflectHelper(value, value == null ? findField(name).getType() : value.getClass());
    }

    public ReflectHelper setField(String name, Object value) {
        try {
            findField(name).set(object, value);
            return this;
        } catch (IllegalAccessException e) {
            throw new ReflectException(e);
        }
    }

    private Field findField(String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (object == null && !Modifier.isStatic(field.getModifiers())) {
                    throw new ReflectException("field " + name + " is not static");
                }
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new ReflectException("no field " + name + " in " + type);
    }

    /**
     * What a method of this return type gives when it has nothing to return: 0, false or null.
     */
    public static Object getDefaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return (char) 0;
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        return null;
    }

    /**
     * The interfaces of the class, its superclasses and their superinterfaces, each once.
     */
    public static Class<?>[] getAllInterfaces(Class<?> klass) {
        Set<Class<?>> result = new LinkedHashSet<>();
        for (Class<?> c = klass; c != null; c = c.getSuperclass()) {
            addInterfaces(c, result);
        }
        return result.toArray(new Class<?>[result.size()]);
    }

    private static void addInterfaces(Class<?> c, Set<Class<?>> result) {
        for (Class<?> i : c.getInterfaces()) {
            if (result.add(i)) {
                addInterfaces(i, result);
            }
        }
    }
}
