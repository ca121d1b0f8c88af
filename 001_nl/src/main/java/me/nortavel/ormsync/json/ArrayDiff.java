/*
 * Computes the difference between two JSON arrays of entity objects, pairing elements by the
 * entity's id key. The constructor loads the element type's metadata and runs computeDiff at once,
 * filling oldValues and newValues for the getters to read. Elements that are not JSONObjects, or
 * whose id is missing or null, are ignored. Matched pairs are compared through ObjectDiff, so
 * nested arrays and objects recurse.
 */
package me.nortavel.ormsync.json;

import me.nortavel.ormsync.meta.MetaEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrayDiff
{
	private JSONArray oldItems;
	private JSONArray newItems;

	private JSONArray oldValues = new JSONArray(); // oldItems - newItems
	private JSONArray newValues = new JSONArray(); // newItems - oldItems

	private MetaEntity entityInfo;

	public ArrayDiff(JSONArray oldItems, JSONArray newItems, Class<?> elementType) throws JSONException
	{
		this.oldItems = oldItems;
		this.newItems = newItems;

		this.entityInfo = MetaEntity.forClass(elementType);

		computeDiff();
	}

	private void computeDiff() throws JSONException
	{
		// compute elements in oldItems that are not present in new ones, or are modified
		for (int i = 0; i < oldItems.length(); i++)
		{
			Object obj = oldItems.get(i);

			// The test has obj's class as receiver, so it passes only when that class is
			// JSONObject itself or a supertype of it.
			if (obj.getClass().isAssignableFrom(JSONObject.class))
			{
				JSONObject oldItem = ((JSONObject) obj);

				if (oldItem.has(entityInfo.getIdKey()) && !oldItem.isNull(entityInfo.getIdKey()))
				{
					// Ids are compared as strings through optString, so a numeric 5 and the string
					// "5" pair up.
					JSONObject newItem = findById(oldItem.optString(entityInfo.getIdKey()), newItems);

					if (newItem == null)
					{
						// An old item with no counterpart in newItems goes into oldValues, following
						// the old-minus-new convention of the fields.
						oldValues.put(oldItem);
					}
					else
					{
						ObjectDiff itemDiff = new ObjectDiff(oldItem, newItem, entityInfo.getEntityClass());

						// A null result means the pair had no difference, so nothing is added; old
						// and new parts are put together to keep indexes aligned.
						if (itemDiff.getNewValues() != null)
						{
							oldValues.put(itemDiff.getOldValues());
							newValues.put(itemDiff.getNewValues());
						}
					}
				}
			}
		}

		// compute elements in newItems that are not present in old ones
		for (int i = 0; i < newItems.length(); i++)
		{
			Object obj = newItems.get(i);

			if (obj.getClass().isAssignableFrom(JSONObject.class))
			{
				JSONObject newItem = ((JSONObject) obj);

				if (newItem.has(entityInfo.getIdKey()) && !newItem.isNull(entityInfo.getIdKey()))
				{
					JSONObject oldItem = findById(newItem.optString(entityInfo.getIdKey()), oldItems);

					if (oldItem == null)
					{
						newValues.put(newItem);
					}
				}
			}
		}
	}

	/**
	 * Linear scan returning the first element with the id, so the whole diff costs old length
	 * times new length.
	 */
	private JSONObject findById(String id, JSONArray searchArray) throws JSONException
	{
		for (int i = 0; i < searchArray.length(); i++)
		{
			Object obj = searchArray.get(i);

			if (obj.getClass().isAssignableFrom(JSONObject.class))
			{
				JSONObject item = ((JSONObject) obj);

				if (item.has(entityInfo.getIdKey()) && !item.isNull(entityInfo.getIdKey()))
				{
					if (item.optString(entityInfo.getIdKey()).equals(id))
					{
						return item;
					}
				}
			}
		}

		return null;
	}

	public JSONArray getOldValues()
	{
		// Returns null when there is no difference at all, so testing one getter for null is
		// enough.
		if (oldValues.length() == 0 && newValues.length() == 0)
		{
			return null;
		}
		else
		{
			return oldValues;
		}
	}

	public JSONArray getNewValues()
	{
		if (oldValues.length() == 0 && newValues.length() == 0)
		{
			return null;
		}
		else
		{
			return newValues;
		}
	}
}
