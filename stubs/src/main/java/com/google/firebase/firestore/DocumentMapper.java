/*
 * Stand-in for Cloud Firestore (served by no registry): turns the app's document objects into stored field values
 * and back. A property is a public getX()/isX() read and a setX(..) written, or else its field, or a public field;
 * @Exclude on its getter or field leaves it out, on its setter leaves the setter out, and a null
 * @ServerTimestamp property is stored as the time of the write. Numbers are stored as Long or Double, enums by name, objects as maps.
 */
package com.google.firebase.firestore;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class DocumentMapper {

    private static final Map<Class<?>, Map<String, Property>> PROPERTIES = new ConcurrentHashMap<>();

    private DocumentMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> encodeDocument(Object data) {
        Object fields = encode(data);
        if (!(fields instanceof Map)) {
            throw new IllegalArgumentException("A document must be an object or a map, not " + data);
        }
        return (Map<String, Object>) fields;
    }

    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
                }
                map.put((String) entry.getKey(), encode(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(encode(element));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Arrays are not stored, use a List: " + value.getClass().getName());
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Property property : properties(value.getClass()).values()) {
            if (property.readable()) {
                Object field = property.read(value);
                fields.put(property.name, field == null && property.serverTimestamp ? new Date() : encode(field));
            }
        }
        return fields;
    }

    static <T> T decode(Map<String, Object> fields, Class<T> type) {
        T object;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create a " + type.getName() + " from a document", e);
        }
        Map<String, Property> properties = properties(type);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Property property = properties.get(field.getKey());
            if (property != null && property.writable()) {
                property.write(object, field.getValue());
            }
        }
        return object;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type, String name) {
        if (value == null) {
            return null;
        }
        if (type instanceof WildcardType) {
            return convert(value, ((WildcardType) type).getUpperBounds()[0], name);
        }
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (Collection.class.isAssignableFrom(raw) && value instanceof List) {
                Collection<Object> collection = (Collection<Object>) newContainer(raw);
                for (Object element : (List<?>) value) {
                    collection.add(convert(element, arguments[0], name));
                }
                return collection;
            }
            if (Map.class.isAssignableFrom(raw) && value instanceof Map) {
                Map<Object, Object> map = (Map<Object, Object>) newContainer(raw);
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put(entry.getKey(), convert(entry.getValue(), arguments[1], name));
                }
                return map;
            }
            type = raw;
        }
        if (!(type instanceof Class) || type == Object.class) {
            return DocumentStore.copy(value);
        }
        Class<?> target = (Class<?>) type;
        if (target == String.class && value instanceof String) {
            return value;
        }
        if ((target == boolean.class || target == Boolean.class) && value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (target == int.class || target == Integer.class) return number.intValue();
            if (target == long.class || target == Long.class) return number.longValue();
            if (target == double.class || target == Double.class) return number.doubleValue();
            if (target == float.class || target == Float.class) return number.floatValue();
            if (target == short.class || target == Short.class) return number.shortValue();
            if (target == byte.class || target == Byte.class) return number.byteValue();
        }
        if (target == Date.class && value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (target.isEnum() && value instanceof String) {
            return Enum.valueOf((Class<? extends Enum>) target, (String) value);
        }
        if (Collection.class.isAssignableFrom(target) && value instanceof List) {
            Collection<Object> collection = (Collection<Object>) newContainer(target);
            collection.addAll(DocumentStore.copy((List<Object>) value));
            return collection;
        }
        if (Map.class.isAssignableFrom(target) && value instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) newContainer(target);
            map.putAll(DocumentStore.copy((Map<String, Object>) value));
            return map;
        }
        if (value instanceof Map && !target.isPrimitive() && !target.getName().startsWith("java.")) {
            return decode((Map<String, Object>) value, target);
        }
        throw new IllegalArgumentException("Could not convert a " + value.getClass().getSimpleName()
            + " to " + target.getName() + " for field " + name);
    }

    private static Object newContainer(Class<?> type) {
        if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create a " + type.getName(), e);
            }
        }
        if (Map.class.isAssignableFrom(type)) {
            return new HashMap<>();
        }
        return Set.class.isAssignableFrom(type) ? new HashSet<>() : new ArrayList<>();
    }

    private static Map<String, Property> properties(Class<?> type) {
        Map<String, Property> known = PROPERTIES.get(type);
        if (known != null) {
            return known;
        }
        Map<String, Property> properties = new TreeMap<>();
        Map<String, List<Method>> setters = new HashMap<>();
        for (Method method : type.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class
                || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            String name = method.getName();
            Class<?> returned = method.getReturnType();
            if (method.getParameterCount() == 0 && returned != void.class) {
                String property = null;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                    && (returned == boolean.class || returned == Boolean.class)) {
                    property = name.substring(2);
                }
                if (property != null) {
                    property(properties, property).getter = method;
                }
            } else if (method.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
                String property = property(properties, name.substring(3)).name;
                setters.computeIfAbsent(property, key -> new ArrayList<>()).add(method);
            }
        }
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                property(properties, field.getName()).field = field;
            }
        }
        for (Property property : properties.values()) {
            List<Method> candidates = setters.get(property.name);
            if (candidates != null) {
                property.setter = candidates.get(0);
                for (Method setter : candidates) {
                    if (property.getter != null && setter.getParameterTypes()[0] == property.getter.getReturnType()) {
                        property.setter = setter;
                    }
                }
            }
            Field declared = declaredField(type, property.name);
            property.excluded = excluded(property.getter) || (property.getter == null && excluded(property.setter))
                || excluded(property.field) || excluded(declared);
            // As Firestore's own mapper: a getter's property without a usable setter is read back into its field
            if (property.getter != null && (property.setter == null || excluded(property.setter))) {
                property.setter = null;
                if (property.field == null && declared != null && !Modifier.isStatic(declared.getModifiers())) {
                    declared.setAccessible(true);
                    property.field = declared;
                }
            }
            property.serverTimestamp = annotated(property.getter, ServerTimestamp.class)
                || annotated(declaredField(type, property.name), ServerTimestamp.class);
        }
        PROPERTIES.put(type, properties);
        return properties;
    }

    private static Property property(Map<String, Property> properties, String name) {
        String decapitalized = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        return properties.computeIfAbsent(decapitalized, Property::new);
    }

    private static Field declaredField(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        return null;
    }

    private static boolean excluded(Object member) {
        return annotated(member, Exclude.class);
    }

    /** A method counts as annotated when it, or a method it overrides in a superclass, is. */
    private static boolean annotated(Object member, Class<? extends Annotation> annotation) {
        if (member instanceof Field) {
            return ((Field) member).isAnnotationPresent(annotation);
        }
        if (!(member instanceof Method)) {
            return false;
        }
        Method method = (Method) member;
        for (Class<?> current = method.getDeclaringClass(); current != null; current = current.getSuperclass()) {
            try {
                if (current.getDeclaredMethod(method.getName(), method.getParameterTypes()).isAnnotationPresent(annotation)) {
                    return true;
                }
            } catch (NoSuchMethodException e) {
                // not declared at this level
            }
        }
        return false;
    }

    private static final class Property {
        final String name;
        Method getter;
        Method setter;
        Field field;
        boolean excluded;
        boolean serverTimestamp;

        Property(String name) {
            this.name = name;
        }

        boolean readable() {
            return !excluded && (getter != null || field != null);
        }

        boolean writable() {
            return !excluded && (setter != null || (field != null && !Modifier.isFinal(field.getModifiers())));
        }

        Object read(Object object) {
            try {
                return getter != null ? getter.invoke(object) : field.get(object);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not read field " + name, e);
            }
        }

        void write(Object object, Object value) {
            Type type = setter != null ? setter.getGenericParameterTypes()[0] : field.getGenericType();
            Object converted = convert(value, type, name);
            Class<?> raw = setter != null ? setter.getParameterTypes()[0] : field.getType();
            if (converted == null && raw.isPrimitive()) {
                return;
            }
            try {
                if (setter != null) {
                    setter.invoke(object, converted);
                } else {
                    field.set(object, converted);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not set field " + name, e);
            }
        }
    }
}
