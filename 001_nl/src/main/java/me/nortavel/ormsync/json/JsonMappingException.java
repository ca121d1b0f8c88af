package me.nortavel.ormsync.json;

import java.lang.reflect.Field;

/**
 * A field of a model that could not be mapped between JSON and the model.
 */
public class JsonMappingException extends RuntimeException {
	public JsonMappingException(Class<?> modelClass, Field field, String column, String action, Exception cause) {
		super("Could not " + action + " " + modelClass.getName() + "." + field.getName() + " as \"" + column + "\"", cause);
	}
}
