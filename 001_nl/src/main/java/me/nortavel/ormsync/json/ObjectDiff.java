package me.nortavel.ormsync.json;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Iterator;

import me.nortavel.ormsync.meta.MetaEntity;
import me.nortavel.ormsync.meta.MetaField;
import me.nortavel.ormsync.util.JsonEquality;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps track of the differences between two JSONObjects.
 * 
 * Supports nested diffs for arrays and nested objects.
 */
public class ObjectDiff
{
	private JSONObject oldObj;
	private JSONObject newObj;

	private MetaEntity entityInfo;

	private JSONObject oldValues = new JSONObject(); // oldObj - newObj
	private JSONObject newValues = new JSONObject(); // newObj - oldObj

	public ObjectDiff(JSONObject oldObj, JSONObject newObj, Class<?> entityClass) throws JSONException
	{
		this.oldObj = oldObj;
		this.newObj = newObj;

		this.entityInfo = MetaEntity.forClass(entityClass);

		computeDiff();
	}

	/**
	 * Each key is visited once per loop, and keys from step 1 are never in newObj. So accumulate
	 * acts like put here and builds no arrays.
	 */
	private void computeDiff() throws JSONException
	{
		// 1. go through keys in oldObj so we can compute all removed keys
		for (Iterator<String> iterator = oldObj.keys(); iterator.hasNext();)
		{
			String key = iterator.next();

			if (!newObj.has(key)) // if newObj doesn't have key in oldObj, then it got removed
			{
				oldValues.accumulate(key, oldObj.get(key));
			}
		}

		// 2. go through keys in newObj so we can compute all changed/added/nested values
		for (Iterator<String> iterator = newObj.keys(); iterator.hasNext();)
		{
			String key = iterator.next();

			if (!oldObj.has(key)) // if oldObj doesn't have key in newObj, then it got added
			{
				newValues.accumulate(key, newObj.get(key));
			}
			else
			{
				// always keep the ID field in both diffs
				if (key.equals(entityInfo.getIdKey()))
				{
					// Keeping the id on both sides lets a nested diff still name the element that
					// changed. It is dropped at the end if it is all that is left.
					newValues.accumulate(key, newObj.get(key));
					oldValues.accumulate(key, oldObj.get(key));
					continue;
				}

				// if both are null, then nothing changed
				if (oldObj.isNull(key) && newObj.isNull(key))
				{
					continue;
				}

				// if one is null, then whatever was before got removed
				if (oldObj.isNull(key) || newObj.isNull(key))
				{
					newValues.accumulate(key, newObj.get(key));
					oldValues.accumulate(key, oldObj.get(key));
					continue;
				}

				Object oldField = oldObj.get(key);
				Object newField = newObj.get(key);

				if (oldField.getClass().isAssignableFrom(JSONArray.class) && newField.getClass().isAssignableFrom(JSONArray.class)) // array
				{
					JSONArray oldArr = (JSONArray) oldField;
					JSONArray newArr = (JSONArray) newField;

					// retrieve collection type
					MetaField oldEntityField = entityInfo.findFieldByName(key);
					// The key must map to an entity field with a generic type such as List<Child>.
					// Its first type argument is the element entity passed to the array diff.
					Field f = oldEntityField.getField();
					ParameterizedType pType = (ParameterizedType) f.getGenericType();
					Class<?> collectionClass = (Class<?>) pType.getActualTypeArguments()[0];

					ArrayDiff arrDiff = new ArrayDiff(oldArr, newArr, collectionClass);

					if (arrDiff.getNewValues() != null)
					{
						newValues.accumulate(key, arrDiff.getNewValues());
						oldValues.accumulate(key, arrDiff.getOldValues());
					}
				}
				else if (oldField.getClass().isAssignableFrom(JSONObject.class) && newField.getClass().isAssignableFrom(JSONObject.class)
						&& entityInfo.findFieldByName(key) != null && !entityInfo.findFieldByName(key).getField().getType().equals(JSONObject.class)) // object, this gets rid of data columns
				{
					// Fields declared as JSONObject are data columns. They are compared as whole
					// values below instead of being diffed recursively.
					ObjectDiff objDiff = new ObjectDiff((JSONObject) oldField, (JSONObject) newField, entityInfo.findFieldByName(key).getField().getType());

					JSONObject objDiffOld = objDiff.getOldValues();
					JSONObject objDiffNew = objDiff.getNewValues();

					// objDiffOld is null only when the nested diff found no difference.
					if (objDiffOld != null)
					{
						newValues.accumulate(key, objDiffNew);
						oldValues.accumulate(key, objDiffOld);
					}
				}
				else if ((entityInfo.findFieldByName(key) == null && oldField instanceof JSONObject && newField instanceof JSONObject)
						|| (entityInfo.findFieldByName(key) != null && entityInfo.findFieldByName(key).getField().getType().equals(JSONObject.class))) // data column
				{
					if (!JsonEquality.equalObjects(oldObj.getJSONObject(key), newObj.getJSONObject(key)))
					{
						newValues.accumulate(key, newObj.get(key));
						oldValues.accumulate(key, oldObj.get(key));
					}
				}
				else // primitive
				{
					// Values of different boxed types, such as Integer 1 and Long 1, count as
					// changed.
					if (!oldField.equals(newField))
					{
						newValues.accumulate(key, newObj.get(key));
						oldValues.accumulate(key, oldObj.get(key));
					}
				}
			}
		}

		// remove ID field if it didn't change
		if (oldValues.length() == 1 && oldValues.has(entityInfo.getIdKey()) && newValues.length() == 1 && newValues.has(entityInfo.getIdKey()))
			if (oldValues.get(entityInfo.getIdKey()).equals(newValues.get(entityInfo.getIdKey())))
			{
				// A diff that holds only the same id on both sides means no change. Emptying both
				// makes the getters return null.
				oldValues.remove(entityInfo.getIdKey());
				newValues.remove(entityInfo.getIdKey());
			}
	}

	public JSONObject getOldValues()
	{
		if (oldValues.length() == 0 && newValues.length() == 0)
			return null;
		else
			return oldValues;
	}

	public JSONObject getNewValues()
	{
		if (oldValues.length() == 0 && newValues.length() == 0)
			return null;
		else
			return newValues;
	}
}
