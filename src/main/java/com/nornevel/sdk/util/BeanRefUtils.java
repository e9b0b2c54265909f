package com.nornevel.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes an object's fields by reflection, its own and its superclasses'.
 */
public class BeanRefUtils {

    private BeanRefUtils() {
    }

    /**
     * Every field of the class and its superclasses, static ones too, by name; a subclass's field
     * hides a superclass field of the same name.
     */
    public static Map<String, Field> getFields(Class<?> clazz) {
        Map<String, Field> fields = new LinkedHashMap<String, Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isSynthetic() && !fields.containsKey(field.getName())) {
                    fields.put(field.getName(), field);
                }
            }
        }
        return fields;
    }

    /** The fields that hold an object's own values: neither static nor made by the compiler. */
    private static List<Field> getInstanceFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : getFields(clazz).values()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    /** Field name to value, for every field of the object. */
    public static Map<String, Object> getFieldValueMap(Object bean) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Field field : getInstanceFields(bean.getClass())) {
            try {
                field.setAccessible(true);
                values.put(field.getName(), field.get(bean));
            } catch (IllegalAccessException e) {
                LogUtil.e("BeanRefUtils", "Can't read field " + field.getName() + ": " + e);
            }
        }
        return values;
    }

    /**
     * Sets each field named in the map, converting numbers to the field's type. A value of another
     * type than the field's is left out.
     */
    public static void setFieldValues(Object bean, Map<String, Object> values) {
        for (Field field : getInstanceFields(bean.getClass())) {
            if (!values.containsKey(field.getName())) {
                continue;
            }
            Object value = values.get(field.getName());
            Class<?> type = field.getType();
            try {
                field.setAccessible(true);
                if (value instanceof Number && (type == long.class || type == Long.class)) {
                    field.set(bean, ((Number) value).longValue());
                } else if (value instanceof Number && (type == int.class || type == Integer.class)) {
                    field.set(bean, ((Number) value).intValue());
                } else if (value instanceof Number && (type == float.class || type == Float.class)) {
                    field.set(bean, ((Number) value).floatValue());
                } else if (value instanceof Number && (type == double.class || type == Double.class)) {
                    field.set(bean, ((Number) value).doubleValue());
                } else if (value != null && !type.isPrimitive() && type.isInstance(value)
                        || value instanceof Boolean && type == boolean.class) {
                    field.set(bean, value);
                }
            } catch (IllegalAccessException e) {
                LogUtil.e("BeanRefUtils", "Can't set field " + field.getName() + ": " + e);
            }
        }
    }
}
