package me.nortavel.ormsync.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormprovider.meta.MetaColumn;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormprovider.util.TableNode;
import me.nortavel.ormsync.meta.MetaEntity;
import me.nortavel.ormsync.meta.MetaField;
import me.nortavel.ormsync.model.SyncedModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache of models referenced by JSON objects, keyed by table and id.
 * 
 * Given JSON root elements and a relation tree, read the tree until you find a relation. Then queue that relation. Recurse for each child until end of the tree.
 * 
 * Queued models are then loaded from the db in refresh().
 */
public class JsonDbCache
{
	/**
	 * A null model means the id is queued but not yet loaded. refresh replaces these placeholders.
	 */
	private HashMap<MetaTable, HashMap<Long, SyncedModel>> cacheMap = new HashMap<>();
	private MetaTable rootTable;

	public JsonDbCache(TableNode root, List<JSONObject> rootJson)
	{
		rootTable = root.getTable();

		// queue all root objects for loading
		queueRoots(rootTable, rootJson);

		queueChildren(root, rootJson);
	}

	private void queueRoots(MetaTable root, List<JSONObject> rootJson)
	{
		// Created up front so getRootMap is non-null even when no root object has an id.
		cacheMap.put(root, new HashMap<Long, SyncedModel>());

		String rootIdName = MetaEntity.forClass(root.getEntityClass()).getIdKey();

		try
		{
			for (JSONObject j : rootJson)
			{
				if (j.has(rootIdName) && !j.isNull(rootIdName))
					queueKey(root, j.getLong(rootIdName));
			}
		}
		catch (JSONException e)
		{
			throw new JsonSyncException(root.getEntityClass(), "queue root elements for parsing json to db", e);
		}
	}

	/**
	 * Walks the relation tree. The JSON objects collected at one level become the input for that
	 * child's own children. Other column kinds are skipped, and an empty collection stops the
	 * descent.
	 */
	private void queueChildren(TableNode n, List<JSONObject> rootJson)
	{
		for (TableNode children : n.getChildren())
		{
			MetaColumn childrenColumn = children.getColumn();

			if (childrenColumn.isToOne()) // if manytoone
			{
				List<JSONObject> parents = collectParents(childrenColumn, rootJson);

				if (parents.size() > 0)
					queueChildren(children, parents);
			}
			else if (childrenColumn.isToMany()) // if onetomany
			{
				List<JSONObject> children2 = collectChildren(childrenColumn, rootJson);

				if (children2.size() > 0)
					queueChildren(children, children2);
			}
		}
	}

	private List<JSONObject> collectParents(MetaColumn column, List<JSONObject> rootJson)
	{
		// get rels
		MetaField currentField = MetaEntity.forClass(column.getTable().getEntityClass()).getFieldByName(column.getFieldName());

		// get id fields
		String parentIdName = MetaEntity.forClass(column.getTargetTable().getEntityClass()).getIdKey();

		List<JSONObject> parents = new ArrayList<>();

		try
		{
			for (JSONObject topObject : rootJson)
			{
				if (topObject.has(currentField.getRelationName()) && !topObject.isNull(currentField.getRelationName()))
				{
					JSONObject relationObj = topObject.getJSONObject(currentField.getRelationName());

					if (relationObj.has(parentIdName) && !relationObj.isNull(parentIdName))
					{
						Long parentId = relationObj.getLong(parentIdName);
						queueKey(column.getTargetTable(), parentId);
					}

					// The nested object is kept even without an id, so its own relations are still
					// walked.
					parents.add(relationObj);
				}
			}
		}
		catch (JSONException e)
		{
			throw new JsonSyncException(column.getTable().getEntityClass(), "queue parents for parsing json to db", e);
		}
		return parents;
	}

	/*
	 * caution: children will be merged and might not correspond to their parent ids in the original JSON
	 */
	private List<JSONObject> collectChildren(MetaColumn column, List<JSONObject> rootJson)
	{
		// get rels
		MetaField currentField = MetaEntity.forClass(column.getTable().getEntityClass()).getFieldByName(column.getFieldName());

		// get id fields
		String childIdName = MetaEntity.forClass(column.getTargetTable().getEntityClass()).getIdKey();

		List<JSONObject> children = new ArrayList<>();

		try
		{
			for (JSONObject topObject : rootJson)
			{
				if (topObject.has(currentField.getRelationName()) && !topObject.isNull(currentField.getRelationName()))
				{
					JSONArray relationArr = topObject.getJSONArray(currentField.getRelationName());

					for (int i = 0; i < relationArr.length(); i++)
					{
						JSONObject relationObj = relationArr.getJSONObject(i);

						if (relationObj.has(childIdName) && !relationObj.isNull(childIdName))
						{
							Long childId = relationObj.getLong(childIdName);
							queueKey(column.getTargetTable(), childId);
						}

						children.add(relationObj);
					}
				}
				else if (topObject.has(currentField.getIdName()) && !topObject.isNull(currentField.getIdName())) // load ids from long[] and leave empty
				{
					// When only an id array is present, the ids are queued but no objects are
					// returned, so nothing beneath them is walked.
					JSONArray relationArr = topObject.getJSONArray(currentField.getIdName());

					for (int i = 0; i < relationArr.length(); i++)
					{
						Long childId = relationArr.getLong(i);
						queueKey(column.getTargetTable(), childId);
					}
				}
			}
		}
		catch (JSONException e)
		{
			throw new JsonSyncException(column.getTable().getEntityClass(), "queue parents for parsing json to db", e);
		}
		return children;
	}

	private void queueKey(MetaTable table, Long key)
	{
		// Never overwrites an existing entry, so a model already loaded or put is not reset to
		// null.
		if (!cacheMap.containsKey(table))
			cacheMap.put(table, new HashMap<Long, SyncedModel>());

		if (!cacheMap.get(table).containsKey(key))
			cacheMap.get(table).put(key, null);
	}

	/**
	 * Loads data from db using EntityLoader
	 */
	public void refresh(ProviderClient client)
	{
		for (Map.Entry<MetaTable, HashMap<Long, SyncedModel>> entry : cacheMap.entrySet())
		{
			MetaTable key = entry.getKey();
			HashMap<Long, SyncedModel> value = entry.getValue();

			EntityLoader<SyncedModel> eloader = new EntityLoader<>(client, key.getEntityClass());

			List<Long> ids = new ArrayList<>();
			// The ids are copied into a list first, because clear() below would also empty a
			// keySet view.
			ids.addAll(value.keySet());

			// replace queued keys with loaded models
			value.clear();
			// After this the table's map holds exactly what loadByIds returned for the queued ids.
			value.putAll(eloader.loadByIds(ids));

			// persist models that have no synchronized id yet
			persistDirty(eloader, value);
		}
	}

	/**
	 * Persists all models whose id is not synchronized and re-keys them by their new id.
	 */
	private void persistDirty(EntityLoader<SyncedModel> loader, HashMap<Long, SyncedModel> dataList)
	{
		HashMap<Long, SyncedModel> dirtyList = new HashMap<>();

		// Dirty models are collected first, because changing dataList while iterating its entrySet
		// would throw ConcurrentModificationException.
		for (Map.Entry<Long, SyncedModel> entry : dataList.entrySet())
		{
			Long oldId = entry.getKey();
			SyncedModel model = entry.getValue();

			if (!model.isSynchronizedId())
			{
				dirtyList.put(oldId, model);
			}
		}

		for (Map.Entry<Long, SyncedModel> item : dirtyList.entrySet())
		{
			Long oldId = item.getKey();
			SyncedModel model = item.getValue();

			// remove old map item
			dataList.remove(oldId);

			loader.persist(model, null, true);

			dataList.put(model.getId(), model); // replace with new key and model
		}
	}

	public void put(MetaTable root, SyncedModel data)
	{
		if (!cacheMap.containsKey(root))
			cacheMap.put(root, new HashMap<Long, SyncedModel>());

		// A queued placeholder counts as present, so putting an id that was already queued throws.
		if (cacheMap.get(root).containsKey(data.getId()))
		{
			throw new IllegalArgumentException("JSONOrmDbCache already has key " + data.getId());
		}

		cacheMap.get(root).put(data.getId(), data);
	}

	public void putByClass(Class<?> type, SyncedModel data)
	{
		MetaTable table = MetaTable.forClass(type);
		put(table, data);
	}

	public boolean containsClass(Class<?> type)
	{
		return cacheMap.containsKey(MetaTable.forClass(type));
	}

	public SyncedModel get(MetaTable root, Long key)
	{
		// The table must already have an entry from queueing or put, otherwise cacheMap.get
		// returns null here.
		return cacheMap.get(root).get(key);
	}

	public SyncedModel getByClass(Class<?> type, Long key)
	{
		MetaTable table = MetaTable.forClass(type);
		return get(table, key);
	}

	public Map<Long, SyncedModel> getRootMap()
	{
		return cacheMap.get(rootTable);
	}
}
