/*
 * Converts Java values to the strings stored in the database, and supplies and recognizes default
 * values for fields. toDbString picks a string form by the value's runtime class, defaultValue
 * gives a placeholder for a field type, and isDefaultValue tests whether a value counts as unset.
 * All three are static and share no state.
 */
package me.nortavel.ormprovider.parsing;

import java.lang.reflect.Array;
import java.util.Calendar;

public class DbValues {

	/**
	 * Null input gives null. Booleans become "1" or "0", Calendars go through
	 * CalendarParser.format, and byte arrays are decoded with the platform default charset. Every
	 * other value uses toString, so 2.5f gives "2.5".
	 */
	public static String toDbString(Object value) {
		String returnVal = null;
		if (value == null) {
			returnVal = null;
		} else if (Boolean.class.isAssignableFrom(value.getClass())) {
			boolean boolValue = (Boolean) value;
			if (boolValue)
				returnVal = "1";
			else
				returnVal = "0";
		} else if (Integer.TYPE.isAssignableFrom(value.getClass())
				|| Integer.class.isAssignableFrom(value.getClass())) {
			returnVal = value.toString();
		} else if (Long.TYPE.isAssignableFrom(value.getClass())
				|| Long.class.isAssignableFrom(value.getClass())) {
			returnVal = value.toString();
		} else if (Float.TYPE.isAssignableFrom(value.getClass())
				|| Float.class.isAssignableFrom(value.getClass())) {
			returnVal = value.toString();
		} else if (Double.TYPE.isAssignableFrom(value.getClass())
				|| Double.class.isAssignableFrom(value.getClass())) {
			returnVal = value.toString();
		} else if (Character.TYPE.isAssignableFrom(value.getClass())
				|| Character.class.isAssignableFrom(value.getClass())) {
			returnVal = value.toString();
		} else if (Calendar.class.isAssignableFrom(value.getClass())) {
			returnVal = CalendarParser.format((Calendar) value);
		} else if (byte[].class.isAssignableFrom(value.getClass())) {
			returnVal = new String((byte[]) value);
		} else {
			returnVal = value.toString();
		}
		return returnVal;
	}

	/**
	 * Primitive types get a boxed zero or false, so the result can be assigned where null cannot.
	 * For example, long.class yields Integer 0 and char.class yields char 0, while any reference
	 * type yields null.
	 */
	public static Object defaultValue(Class<?> type) {
		Object nullValue = null;
		if (type.isPrimitive()) {
			if (Boolean.TYPE.isAssignableFrom(type)) {
				nullValue = Boolean.valueOf(false);
			} else if (Character.TYPE.isAssignableFrom(type)) {
				nullValue = Character.valueOf((char) 0);
			} else {
				nullValue = Integer.valueOf(0);
			}
		} else {
			nullValue = null;
		}
		return nullValue;
	}

	/**
	 * Null counts as default, and so do false, numeric zero, char 0 and zero-length arrays. So
	 * isDefaultValue(0L) and isDefaultValue(new int[0]) are true, while any other object, such as
	 * a String, gives false.
	 */
	public static boolean isDefaultValue(Object value) {
		boolean result = true;
		if (value != null) {
			if (Boolean.class.isAssignableFrom(value.getClass())) {
				result = !((Boolean) value);
			} else if (Integer.class.isAssignableFrom(value.getClass()) || Integer.TYPE.isAssignableFrom(value.getClass()) ) {
				result = ((Integer) value) == 0;
			} else if (Long.class.isAssignableFrom(value.getClass()) || Long.TYPE.isAssignableFrom(value.getClass()) ) {
				result = ((Long) value) == 0;
			} else if (Float.class.isAssignableFrom(value.getClass()) || Float.TYPE.isAssignableFrom(value.getClass()) ) {
				result = ((Float) value) == 0;
			} else if (Double.class.isAssignableFrom(value.getClass()) || Double.TYPE.isAssignableFrom(value.getClass()) ) {
				result = ((Double) value) == 0;
			} else if (Character.class.isAssignableFrom(value.getClass()) || Character.TYPE.isAssignableFrom(value.getClass()) ) {
				result = ((Character) value) == 0;
			} else if (value.getClass().isArray()) {
				result = Array.getLength(value) == 0;
			} else {
				result = false;
			}
		}
		return result;
	}
}
