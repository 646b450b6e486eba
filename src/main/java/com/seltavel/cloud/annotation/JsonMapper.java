/*
 * Maps Java objects to org.json trees and back by reflection over the fields declared in a class
 * and all its superclasses. On writing, each non-static field is named by @JsonName or its Java
 * name. It is then handled by a @FieldConverter, passed through as a primitive, number, String,
 * Boolean or Character, built into a JSONArray element by element (optionally through
 * @ElementConverter), or turned into a nested JSONObject. Reading mirrors this: it creates the
 * target through a public no-argument constructor and sets each field whose key is present and not
 * JSON null. Checked reflection and JSON errors are rethrown as RuntimeException.
 */
package com.seltavel.cloud.annotation;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {

    /**
     * The argument is cast to Object[], so every level must be an array of references and every
     * element non-null. Nested arrays recurse, scalar wrappers and Strings are put as they are,
     * and anything else becomes a JSONObject.
     */
    public JSONArray toJsonArray(Object objectArray) {
        JSONArray result = new JSONArray();
        for (Object e : (Object[]) objectArray) {
            Class<?> sc = e.getClass();
            if (sc.isArray())
                result.put(toJsonArray(e));
            else if (sc.isPrimitive() || Number.class.isAssignableFrom(sc) || sc.equals(String.class)
                    || sc.equals(Boolean.class) || sc.equals(Character.class))
                result.put(e);
            else
                result.put(toJsonObject(e));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public <T> T[] fromJsonArray(JSONArray jsonArray, Class<T> expectedElementClass) {
        Object elementArray = Array.newInstance(expectedElementClass, jsonArray.length());
        try {
            if (expectedElementClass.equals(String.class))
                for (int i = 0; i < jsonArray.length(); ++i)
                    Array.set(elementArray, i, jsonArray.getString(i));
            else if (expectedElementClass.isPrimitive() || Number.class.isAssignableFrom(expectedElementClass))
                for (int i = 0; i < jsonArray.length(); ++i)
                    Array.set(elementArray, i, readArrayElement(jsonArray, i, expectedElementClass));
            else
                for (int i = 0; i < jsonArray.length(); ++i)
                    Array.set(elementArray, i, fromJsonObject(jsonArray.getJSONObject(i), expectedElementClass));
        } catch (JSONException e) {
            // A failure on any element aborts the whole array, with the JSONException kept as the
            // cause.
            throw new RuntimeException(e);
        }
        return (T[]) elementArray;
    }

    public JSONObject toJsonObject(Object object) {
        JSONObject jsonObject = new JSONObject();
        Stream<Field> fieldStream = collectFields(object.getClass(), Stream.empty());
        // Static fields are skipped, so only instance state is written.
        fieldStream
                .filter(JsonMapper::isInstanceField)
                .filter(JsonMapper::isNotFromObject)
                .forEach(field -> writeFieldOrThrow(jsonObject, object, field));
        return jsonObject;
    }

    public <T> T fromJsonObject(JSONObject jsonObject, Class<T> resultClass) {
        Object instance;
        try {
            // getConstructor finds only public constructors, so the target class needs a public
            // no-argument one.
            Constructor<T> constructor = resultClass.getConstructor();
            instance = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            String message = "No-args constructor for class [" + resultClass.getName() + "] does not exist.";
            throw new RuntimeException(message, e);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            String message = "Failed to instantiate [" + resultClass.getName() + "].";
            throw new RuntimeException(message, e);
        }
        Stream<Field> fieldStream = collectFields(resultClass, Stream.empty());
        // Fields are read in the order collectFields yields them, superclass fields first.
        fieldStream.forEach(field -> readFieldOrThrow(instance, jsonObject, field));
        return (T) instance;
    }

    /**
     * A new converter instance is created on every lookup, so converters keep no state between
     * fields or calls.
     */
    private static Converter newConverter(Class<? extends Converter> converterClass) {
        try {
            Constructor<? extends Converter> converterConstructor = converterClass.getConstructor();
            return converterConstructor.newInstance();
        } catch (NoSuchMethodException e) {
            String message = "No-args constructor for class [" + converterClass.getName() + "] does not exist.";
            throw new RuntimeException(message, e);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            String message = "Failed to instantiate [" + converterClass.getName() + "].";
            throw new RuntimeException(message, e);
        }
    }

    private void readFieldOrThrow(Object object, JSONObject source, Field field) {
        try {
            readFieldValue(object, source, field);
        } catch (JSONException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public final void readFieldValue(Object object, JSONObject source, Field field) throws JSONException, IllegalAccessException {
        Class<?> fieldType = field.getType();
        String fieldName = Optional.ofNullable(field.getAnnotation(JsonName.class)).map(JsonName::value).orElseGet(field::getName);
        // An absent key or a JSON null leaves the field as the constructor set it. This matches
        // writeFieldValue, which omits null fields.
        if (!source.has(fieldName))
            return;
        if (source.isNull(fieldName))
            return;
        Object fieldValue;
        Converter converter = getFieldConverter(field);
        // A field converter takes precedence over every type branch and receives the raw JSON
        // value, such as a String for Base64Converter.
        if (converter != null)
            fieldValue = converter.decode(source.get(fieldName));
        else if (fieldType.equals(String.class))
            fieldValue = source.getString(fieldName);
        else if (fieldType.isPrimitive() || Number.class.isAssignableFrom(fieldType)
                || fieldType.equals(Boolean.class) || fieldType.equals(Character.class))
            fieldValue = readPrimitive(source, fieldName, fieldType);
        else if (fieldType.isArray()) {
            Class<?> component = fieldType.getComponentType(); // component type differs to element converter.
            Objects.requireNonNull(component);
            JSONArray jsonArray = source.getJSONArray(fieldName);
            // The converter variable is null on this path, so it is reused to hold the element
            // converter, which applies per element rather than to the whole array.
            converter = getElementConverter(field);
            fieldValue = Array.newInstance(component, jsonArray.length());
            if (converter != null) {
                // Converter output goes through Array.set, which unboxes for a primitive component
                // and rejects a null result there.
                for (int i = 0; i < jsonArray.length(); ++i)
                    Array.set(fieldValue, i, converter.decode(jsonArray.get(i)));
            } else if (component.equals(String.class)) {
                for (int i = 0; i < jsonArray.length(); ++i)
                    Array.set(fieldValue, i, jsonArray.getString(i));
            } else if (component.isPrimitive() || Number.class.isAssignableFrom(component)) {
                for (int i = 0; i < jsonArray.length(); ++i)
                    Array.set(fieldValue, i, readArrayElement(jsonArray, i, component));
            } else {
                for (int i = 0; i < jsonArray.length(); ++i)
                    Array.set(fieldValue, i, fromJsonObject(jsonArray.getJSONObject(i), component));
            }
        } else {
            // Any other type is read as a nested object, which again requires a public no-argument
            // constructor.
            fieldValue = fromJsonObject(source.getJSONObject(fieldName), fieldType);
        }
        // setAccessible allows private fields to be assigned.
        field.setAccessible(true);
        field.set(object, fieldValue);
    }

    private void writeFieldOrThrow(JSONObject object, Object element, Field field) {
        try {
            writeFieldValue(object, element, field);
        } catch (JSONException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public final void writeFieldValue(JSONObject object, Object element, Field field) throws JSONException, IllegalAccessException {
        Class<?> type = field.getType();
        String fieldName = Optional.ofNullable(field.getAnnotation(JsonName.class)).map(JsonName::value).orElse(field.getName());
        field.setAccessible(true);
        Object fieldValue = field.get(element);
        // Null fields produce no key at all, not a JSON null.
        if (fieldValue == null)
            return;
        Converter converter = getFieldConverter(field);
        // A converter result of null makes JSONObject.put remove the key; for example, an empty
        // byte[] under Base64Converter leaves no entry.
        if (converter != null)
            fieldValue = converter.encode(fieldValue);
        else if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type.equals(String.class)
                || type.equals(Boolean.class) || type.equals(Character.class)) {
            // primitives, numbers and strings are put unchanged
        } else if (type.isArray()) {
            JSONArray jsonArray = new JSONArray();
            Class<?> element_type = type.getComponentType();
            Objects.requireNonNull(element_type);
            Converter elementConverter = getElementConverter(field);
            if (elementConverter != null)
                for (int i = 0; i < Array.getLength(fieldValue); ++i)
                    jsonArray.put(elementConverter.encode(Array.get(fieldValue, i)));
            else if (element_type.isPrimitive() || Number.class.isAssignableFrom(element_type) || element_type.equals(String.class))
                for (int i = 0; i < Array.getLength(fieldValue); ++i)
                    jsonArray.put(Array.get(fieldValue, i));
            else
                for (Object e : (Object[]) fieldValue)
                    jsonArray.put(toJsonObject(e));
            fieldValue = jsonArray;
        } else {
            fieldValue = toJsonObject(fieldValue);
        }
        object.put(fieldName, fieldValue);
    }

    /**
     * Dispatches on the element class. short, byte and char are narrowed from an int read, so 300
     * read as byte gives 44 and 65 read as char gives 'A'. float is narrowed from a double.
     */
    public final Object readArrayElement(JSONArray jsonArray, int index, Class<?> elementClass) throws JSONException {
        if (elementClass.equals(long.class) || elementClass.equals(Long.class)) {
            return jsonArray.getLong(index);
        } else if (elementClass.equals(int.class) || elementClass.equals(Integer.class)) {
            return jsonArray.getInt(index);
        } else if (elementClass.equals(short.class) || elementClass.equals(Short.class)) {
            return (short) jsonArray.getInt(index);
        } else if (elementClass.equals(byte.class) || elementClass.equals(Byte.class)) {
            return (byte) jsonArray.getInt(index);
        } else if (elementClass.equals(double.class) || elementClass.equals(Double.class)) {
            return jsonArray.getDouble(index);
        } else if (elementClass.equals(float.class) || elementClass.equals(Float.class)) {
            return (float) jsonArray.getDouble(index);
        } else if (elementClass.equals(boolean.class) || elementClass.equals(Boolean.class)) {
            return jsonArray.getBoolean(index);
        } else {
            // Any class not matched above reaches this branch and is read as a character code.
            assert elementClass.equals(char.class) || elementClass.equals(Character.class);
            return (char) jsonArray.getInt(index);
        }
    }

    /**
     * Mirrors readArrayElement for a named key. The char branch accepts a numeric code or text,
     * using its first character: 65 gives 'A' and "xyz" gives 'x', while an empty string throws
     * from charAt.
     */
    private Object readPrimitive(JSONObject instance, String fieldName, Class<?> primitiveType) throws JSONException {
        if (primitiveType.equals(long.class) || primitiveType.equals(Long.class)) {
            return instance.getLong(fieldName);
        } else if (primitiveType.equals(int.class) || primitiveType.equals(Integer.class)) {
            return instance.getInt(fieldName);
        } else if (primitiveType.equals(short.class) || primitiveType.equals(Short.class)) {
            return (short) instance.getInt(fieldName);
        } else if (primitiveType.equals(byte.class) || primitiveType.equals(Byte.class)) {
            return (byte) instance.getInt(fieldName);
        } else if (primitiveType.equals(double.class) || primitiveType.equals(Double.class)) {
            return instance.getDouble(fieldName);
        } else if (primitiveType.equals(float.class) || primitiveType.equals(Float.class)) {
            return (float) instance.getDouble(fieldName);
        } else if (primitiveType.equals(boolean.class) || primitiveType.equals(Boolean.class)) {
            return instance.getBoolean(fieldName);
        } else {
            assert primitiveType.equals(char.class) || primitiveType.equals(Character.class);
            Object value = instance.get(fieldName);
            if (value instanceof Number)
                return (char) instance.getInt(fieldName);
            return value.toString().charAt(0);
        }
    }

    private static boolean isInstanceField(Field field) {
        return !Modifier.isStatic(field.getModifiers());
    }

    private static boolean isNotFromObject(Field field) {
        return !field.getDeclaringClass().equals(Object.class);
    }

    /**
     * Each class's declared fields are prepended to the fields collected so far. For C extends B
     * extends A, the result is A's, then B's, then C's fields; recursion stops at the class whose
     * superclass is null.
     */
    public final Stream<Field> collectFields(Class<?> clazz, Stream<Field> stream) {
        stream = Stream.concat(Arrays.stream(clazz.getDeclaredFields()), stream);
        Class<?> superclass = clazz.getSuperclass();
        if (superclass == null) // has nothing above superclass
            return stream;
        else
            return collectFields(superclass, stream);
    }

    public static Converter getElementConverter(Field field) {
        return Optional
                .ofNullable(field.getAnnotation(ElementConverter.class))
                .map(ElementConverter::value)
                .map(JsonMapper::newConverter)
                .orElse(null);
    }

    public static Converter getFieldConverter(Field field) {
        return Optional
                .ofNullable(field.getAnnotation(FieldConverter.class))
                .map(FieldConverter::value)
                .map(JsonMapper::newConverter)
                .orElse(null);
    }
}
