package me.nortavel.ormsync.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import me.nortavel.ormsync.meta.MetaEntity;
import me.nortavel.ormsync.meta.MetaField;
import me.nortavel.ormsync.model.SyncedModel;

/**
 * Keeps only fields whose mode mask has the bit selected by mode: 1 maps to 8, 2 to 2, 3 to 4.
 */
public class FieldFilter<T extends SyncedModel>
{
	private MetaEntity entityInfo;
	private int mode;

	public FieldFilter(Class<T> entityClass, int mode)
	{
		this.entityInfo = MetaEntity.forClass(entityClass);
		this.mode = mode;
	}

	public JSONObject filterJson(JSONObject model)
	{
		// Any other mode leaves the mask at 0. Since x & 0 == 0 for every x, all fields then pass
		// the mask.
		int index = 0;

		// map mode to the mode mask bit
		if (mode == 1)
			index = 8;
		else if (mode == 2)
			index = 2;
		else if (mode == 3)
			index = 4;

		JSONObject obj = new JSONObject();

		for (MetaField metaField : entityInfo.getFields())
		{
			// Unlike filterFields, this also drops fields for which isFile is true, whatever the
			// mode.
			if (!metaField.isFile() && (metaField.getModeMask() & index) == index) // allowed in mode
			{
				String fieldName = metaField.getRelationName();

				// Such relations are read under their id name instead of the relation name.
				if (metaField.isToOne())
					fieldName = metaField.getIdName();

				if (model.has(fieldName))
				{
					try
					{
						obj.accumulate(fieldName, model.get(fieldName));
					}
					catch (JSONException e)
					{
						throw new RuntimeException(e);
					}
				}
			}
		}

		return obj;
	}

	public List<MetaField> filterFields(List<MetaField> fields)
	{
		List<MetaField> newFields = new ArrayList<>();
		int index = 0;

		// map mode to the mode mask bit
		if (mode == 1)
			index = 8;
		else if (mode == 2)
			index = 2;
		else if (mode == 3)
			index = 4;

		for (MetaField field : fields)
		{
			if ((field.getModeMask() & index) == index) // check with bitmask
			{
				newFields.add(field);
			}
		}

		return newFields;
	}
}
