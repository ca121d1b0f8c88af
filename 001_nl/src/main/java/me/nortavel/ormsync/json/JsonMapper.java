/*
 * Converts SyncedModel objects to and from org.json objects by reflecting over the fields that
 * MetaEntity lists. Writing emits primitives, strings, dates formatted with each field's pattern,
 * and ids of linked models. It emits nested objects or arrays only for fields named as children in
 * the TableNode mapping. Reading reverses this and resolves linked models through an optional
 * JsonDbCache, so a repeated id can share one instance and an unknown id becomes a stub holding
 * only that id. Nested fields get a fresh mapper for the child class, built with the child mapping
 * node and the same cache.
 */
package me.nortavel.ormsync.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import me.nortavel.ormprovider.util.TableNode;
import me.nortavel.ormprovider.parsing.DbValues;
import me.nortavel.ormprovider.parsing.RowParser;
import me.nortavel.ormsync.meta.MetaEntity;
import me.nortavel.ormsync.meta.MetaField;
import me.nortavel.ormsync.model.SyncedModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper<T extends SyncedModel> {
	/**
	 * Lazily filled by toJson with one mapper per runtime class, each built with an empty mapping
	 * string and no cache.
	 */
	private static HashMap<Class<?>, JsonMapper<?>> mappers = new HashMap<Class<?>, JsonMapper<?>>();
	
	private Class<T> modelClass;
	private MetaEntity entity;
	/**
	 * May be null; every use below is guarded, and without it reading builds new instances for
	 * linked ids instead of reusing them.
	 */
	private JsonDbCache cache;
	/**
	 * A field is written or read as a nested object or array only when this node has a child under
	 * the field's name.
	 */
	private TableNode mapping;
	
	
	private static HashMap<String, SimpleDateFormat> parseCache;
	/**
	 * Creates the map on first use and one SimpleDateFormat per pattern, fixed to Locale.US so the
	 * result does not depend on the device locale; the same instance is returned for the same
	 * pattern.
	 */
	public static SimpleDateFormat getDateParser(String key) {
		if(parseCache == null) {
			parseCache = new HashMap<String, SimpleDateFormat>();
		}
		
		if(!parseCache.containsKey(key)) {
			parseCache.put(key, new SimpleDateFormat(key, Locale.US));
		}
		
		return parseCache.get(key);
	}
	
	private static HashMap<String, SimpleDateFormat> formatCache;
	/**
	 * Same lazy scheme as getDateParser but with a separate map, so formatting and parsing never
	 * share an instance.
	 */
	public static SimpleDateFormat getDateFormat(String key) {
		if(formatCache == null) {
			formatCache = new HashMap<String, SimpleDateFormat>();
		}
		
		if(!formatCache.containsKey(key)) {
			formatCache.put(key, new SimpleDateFormat(key, Locale.US));
		}
		
		return formatCache.get(key);
	}
	
	/**
	 * Reuses the cached mapper for the object's class, so later calls for that class skip building
	 * MetaEntity and TableNode again.
	 */
	public static <O extends SyncedModel> JSONObject toJson(O object) {
		Class<?> modelClass = object.getClass();
		
		if(!mappers.containsKey(modelClass)) {
			mappers.put(modelClass, new JsonMapper(modelClass, "", null));
		}
		
		return mappers.get(modelClass).toJsonObject(object);
	}
	
	/**
	 * A null mapping string falls back to TableNode(type).
	 */
	public JsonMapper(Class<T> type, String mapping, JsonDbCache cache) {
		this.cache = cache;
		this.entity = MetaEntity.forClass(type);
		this.modelClass = type;
		if(mapping == null) {
			this.mapping = new TableNode(type);
		} else {
			this.mapping = new TableNode(type, mapping);
		}
	}
	
	/**
	 * Sub-mappers are built through this constructor from mapping.getChild, with a null node
	 * falling back to TableNode(type).
	 */
	public JsonMapper(Class<T> type, TableNode mapping, JsonDbCache cache) {
		this.cache = cache;
		this.entity = MetaEntity.forClass(type);
		this.modelClass = type;
		if(mapping != null)
			this.mapping = mapping;
		else
			this.mapping = new TableNode(type);
	}
	
	public MetaEntity getEntity() {
		return this.entity;
	}

	/**
	 * Visits each MetaField whose owner is null and writes it with accumulate; on a fresh key that
	 * acts like put, but two fields with the same relation name would turn that key into an array.
	 */
	public JSONObject toJsonObject(SyncedModel model) {
		JSONObject result = new JSONObject();
		
		for(MetaField field : this.entity.getFields()) {
			if(field.getOwner() == null) {
				Field f = field.getField();
				String columnName = field.getRelationName();
				try {
					f.setAccessible(true);
					if(boolean.class.isAssignableFrom(f.getType())) {
						result.accumulate(columnName, f.getBoolean(model));
					} else if(int.class.isAssignableFrom(f.getType())) {
						result.accumulate(columnName, f.getInt(model));
					} else if(long.class.isAssignableFrom(f.getType())) {
						result.accumulate(columnName, f.getLong(model));
					} else if(float.class.isAssignableFrom(f.getType())) {
						result.accumulate(columnName, f.getFloat(model));
					} else if(double.class.isAssignableFrom(f.getType())) {
						result.accumulate(columnName, f.getDouble(model));
					} else if(field.getKeyMap().size() > 0) {
						// Relations derived from a KeySet of constants.
						boolean found = false;
						// The first entry whose model is non-null with a positive id wins, and the
						// order follows the key map's iteration. Example: entries "a" and "b",
						// with a's model null and b's id 7, give 7 under the linked field's name
						// and "b" under this field's name.
						for(Map.Entry<String, MetaField> k : field.getKeyMap().entrySet()) {
							SyncedModel value = (SyncedModel) k.getValue().getField().get(model);
							if(value != null && value.getId() > 0) {
								result.accumulate(field.getLinkedField().getRelationName(), value.getId());
								result.accumulate(field.getRelationName(), k.getKey());
								found = true;
								break;
							}
						}
							
						// No entry held a saved model, so both names are written as JSON null
						// instead of being left out.
						if(!found) {
							result.accumulate(field.getLinkedField().getRelationName(), JSONObject.NULL);
							result.accumulate(field.getRelationName(), JSONObject.NULL);
						}
					} else {
						Object obj = f.get(model);
						
						// A null linked model is written under the id name, the same key populate
						// reads for to-one fields that are not sub-mapped.
						if(obj == null) {
							if(SyncedModel.class.isAssignableFrom(f.getType())) {
								result.accumulate(field.getIdName(), JSONObject.NULL);
							} else {
								result.accumulate(columnName, JSONObject.NULL);
							}
						} else { 
						
							if(String.class.isAssignableFrom(f.getType())) {
								result.accumulate(columnName, (String) obj);
							} else if(JSONObject.class.isAssignableFrom(f.getType())) {
								result.accumulate(columnName, (JSONObject) obj);
							} else if(Calendar.class.isAssignableFrom(f.getType())) {
								Calendar c = (Calendar) obj;
								// The field's date format is the pattern, both here and when
								// parsing.
								String date = getDateFormat(field.getDateFormat()).format(c.getTime());
								result.accumulate(columnName, date);
							} else if(List.class.isAssignableFrom(f.getType())) {
								if(mapping.hasChild(f.getName())) {
									List<SyncedModel> list = (List<SyncedModel>) obj;
									
									JSONArray objects = new JSONArray();
									Class<?> classOf = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
									// A new sub-mapper is built on each call; these are not stored
									// in mappers.
									JsonMapper subMapper = new JsonMapper(classOf, mapping.getChild(f.getName()), cache);
									for(SyncedModel m : list) {
										objects.put(subMapper.toJsonObject(m));
									}

									result.accumulate(columnName, objects);
								}
							} else if(SyncedModel.class.isAssignableFrom(f.getType())) {
								if(mapping.hasChild(f.getName())) {
									JsonMapper subMapper = new JsonMapper(f.getType(), mapping.getChild(f.getName()), cache);

									result.accumulate(columnName, subMapper.toJsonObject((SyncedModel) f.get(model)));
								} else {
									// A linked model with id 0 or less writes nothing, so the key
									// is absent rather than null as it is for a null model.
									SyncedModel m = (SyncedModel) obj;
									if(m.getId() > 0) {
										result.accumulate(field.getIdName(), m.getId());
									}
								}
							}
						}
					}
				} catch (IllegalArgumentException e) {
					// Every failure is rethrown with the model class, field and key it was
					// writing.
					throw new JsonMappingException(this.modelClass, f, columnName, "write to json", e); 
				} catch (IllegalAccessException e) {
					throw new JsonMappingException(this.modelClass, f, columnName, "write to json", e); 
				} catch (JSONException e) {
					throw new JsonMappingException(this.modelClass, f, columnName, "write to json", e); 
				} catch (SecurityException e) {
					throw new JsonMappingException(this.modelClass, f, columnName, "write to json", e); 
				}
			}
		}
		return result;
	}
	
	/**
	 * Needs a no-argument constructor of any visibility; failures creating the instance become a
	 * plain RuntimeException rather than JsonMappingException.
	 */
	public T fromJson(JSONObject json) throws JsonMappingException {
		SyncedModel result = null;
		
		try {
			Constructor<T> construct = modelClass.getDeclaredConstructor();
			construct.setAccessible(true);
			result = construct.newInstance();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		this.populate((T) result, json);
		
		return (T) result;
	}

	@SuppressWarnings("unchecked")
	public void populate(T model, JSONObject json) throws JsonMappingException {
		// Before reading fields, a model whose JSON has an id unknown to the cache gets that id
		// and is registered, so lookups of that id during this populate return this instance. If
		// the cache already holds the id, nothing is changed here.
		if(this.entity.getTable().getIdColumn() != null && cache != null && json.has(entity.getIdField().getRelationName())) {
			Long key = json.optLong(entity.getIdField().getRelationName());
			
			Object o = cache.get(this.entity.getTable(), key);
			
			if(o == null) {
				entity.getTable().getIdColumn().setValue(model, key);
				cache.put(this.entity.getTable(), model);
			}
		}
		
		for(MetaField field : this.entity.getFields()) {
			if(field.getOwner() == null) {
				Field f = field.getField();
				String columnName = field.getRelationName();
				
				// To-one fields that are not sub-mapped are read under the id name. To-many
				// sub-mapped fields fall back to the id name when the nested column is absent.
				if(field.isToOne() && !mapping.hasChild(f.getName())) {
					columnName = field.getIdName();
				} else if (field.isToMany() && mapping.hasChild(f.getName()) && !json.has(columnName)) {
					columnName = field.getIdName();
				}
				
				// Absent keys leave the field as it was; only keys present in the JSON change the
				// model.
				if(json.has(columnName)) {
					try {
						f.setAccessible(true);
						
						// JSON null resets the field to DbValues.defaultValue of its type. Key-map
						// fields fall through instead: their text becomes "null", which matches no
						// key unless a key is that text, so every entry is cleared.
						if(json.isNull(columnName) && field.getKeyMap().size() == 0) {
							f.set(model, DbValues.defaultValue(f.getType()));
						} else {
							if(String.class.isAssignableFrom(f.getType())) {
								String val = json.get(columnName).toString();
								
								if(field.getKeyMap().size() == 0) {
									f.set(model, val);
								} else {
									// The matching entry gets the model named by the linked id and
									// every other entry is set to null. Example: text "b" with
									// linked id 12 gives b's field a cached or new instance with
									// id 12 and a's field null. The String field itself is not set
									// in this case.
									for(Map.Entry<String, MetaField> k : field.getKeyMap().entrySet()) {
										k.getValue().getField().setAccessible(true);

										if(k.getKey().equals(val)) {
											long idTemp = json.getLong(field.getLinkedField().getRelationName());
											SyncedModel value = null;
											
											// The cache is asked only for a positive id and a
											// class it holds; otherwise a new instance with the id
											// is made and, when a cache exists, stored.
											if(cache != null && idTemp > 0 && cache.containsClass(k.getValue().getField().getType())) {
												value = cache.getByClass(k.getValue().getField().getType(), idTemp);		
											}
											
											if(value == null) {
												Constructor<?> constructK = k.getValue().getField().getType().getDeclaredConstructor();
												constructK.setAccessible(true);
												value = (SyncedModel) constructK.newInstance();
												value.setId(idTemp);
												
												if(cache != null) {
													cache.putByClass(k.getValue().getField().getType(), value);
												}
											}
											
											k.getValue().getField().set(model, value);
										} else {
											k.getValue().getField().set(model, null);
										}
									}
								}
							} else if(JSONObject.class.isAssignableFrom(f.getType())) {
								f.set(model, json.getJSONObject(columnName));
							} else if(int.class.isAssignableFrom(f.getType())) {
								f.setInt(model, json.getInt(columnName));
							} else if(boolean.class.isAssignableFrom(f.getType())) {
								f.setBoolean(model, json.getBoolean(columnName));
							} else if(SyncedModel.class.isAssignableFrom(f.getType())) {
								// Looked up before branching, so a missing no-argument constructor
								// fails both the nested and the stub path.
								Constructor<?> construct = f.getType().getDeclaredConstructor();
								construct.setAccessible(true);
								
								if(mapping.hasChild(f.getName())) {
									// Sub-mapped object.
									JSONObject subObj = json.getJSONObject(columnName);
									JsonMapper subMapper = new JsonMapper(f.getType(), mapping.getChild(f.getName()), cache);
									
									long subId = 0;
									SyncedModel m = null;
									
									// Read the nested object's id, if present.
									if(subObj.has(subMapper.getEntity().getIdKey()) && !subObj.isNull(subMapper.getEntity().getIdKey())) {
										subId = subObj.getLong(subMapper.getEntity().getIdKey());
									} 
									
									// A cached instance is populated in place instead of replaced,
									// so other references to it see the new values.
									if(cache != null && subId > 0) {
										// Check the cache. It might already be loaded.
										m = cache.getByClass(f.getType(), subId);
									}
									
									if(m == null) {
										// Not cached. Create a new object. 
										m = subMapper.fromJson(subObj);
										f.set(model, m);
										// Sets the back-reference from the nested object to this
										// model, where the nested one lists it (a line stop's line
										// does not).
										if (field.getColumn().getInverse() != null)
										field.getColumn().getInverse().setParent(m, model);
									} else {
										// Re-populate the cached object.
										subMapper.populate(m, subObj);
										f.set(model, m);
										if (field.getColumn().getInverse() != null)
										field.getColumn().getInverse().setParent(m, model);
									}
								} else {
									// Non-sub-mapped object.
									long idTemp = json.getLong(columnName);
									
									if(idTemp > 0) {
										SyncedModel value = null;

										if(cache != null && idTemp > 0 && cache.containsClass(f.getType())) {
											value = cache.getByClass(f.getType(), idTemp);
										}
										
										// An unknown id becomes a stub that holds only the id. It
										// is cached when a cache exists.
										if(value == null) {
											value = (SyncedModel) construct.newInstance();
											value.setId(idTemp);
											if(cache != null) {
												cache.putByClass(f.getType(), value);
											}
										}

										f.set(model, value);
									}
								}
							} else if(List.class.isAssignableFrom(f.getType())) {
								// An existing list is reused and only appended to, never cleared,
								// so elements missing from the JSON stay. Array entries may be
								// full objects or bare ids.
								if(mapping.hasChild(f.getName())) {
									// Populate List.
									JSONArray arr = json.getJSONArray(columnName);
						
									Class<?> listType = (Class<?>) ((ParameterizedType)f.getGenericType()).getActualTypeArguments()[0];
									JsonMapper subMapper = new JsonMapper(listType, mapping.getChild(f.getName()), cache);
									
									List<SyncedModel> list = (List<SyncedModel>) f.get(model);
									if(list == null) {
										list = new ArrayList<SyncedModel>();
										f.set(model, list);
									}
									
									for(int i = 0; i < arr.length(); i++) {
										JSONObject subObj = arr.optJSONObject(i);
										long subId = 0;
										SyncedModel m = null;
										
										// optJSONObject gives null for an entry that is not an
										// object, and that entry is then read as a bare id.
										if(subObj == null) {
											subId = arr.getLong(i);
										} else { 
											// Read the nested object's id, if present.
											if(subObj.has(subMapper.getEntity().getIdKey()) && !subObj.isNull(subMapper.getEntity().getIdKey())) {
												subId = subObj.getLong(subMapper.getEntity().getIdKey());
											}
										}
										
										// A cached element gets its parent set and is added only
										// if the list does not already contain it. List fields
										// need an inverse column, because setParent is called on
										// it without a null check.
										if(cache != null && subId > 0) {
											// Check the cache. It might already be loaded.
											m = cache.getByClass(listType, subId);
											
											if(m != null) {
												field.getColumn().getInverse().setParent(m, model);
												
												if(!list.contains(m)) {	
													list.add(m);
												}
											}
										}
										
										// Three cases remain: a cached element with an object is
										// populated in place, an uncached object is built by
										// fromJson and added, and an uncached bare id becomes a
										// stub. A cached element given as a bare id was fully
										// handled above.
										if(m != null && subObj != null) {
											subMapper.populate(m, subObj);
										} else if(m == null && subObj != null) {
											// Not cached. Create a new object.
											m = subMapper.fromJson(subObj);
											list.add(m);
											field.getColumn().getInverse().setParent(m, model);
										} else if(m == null && subObj == null) {
											// Only an id was given: create a stub object holding that id.
											m = (SyncedModel) RowParser.forClass(((Class<? extends SyncedModel>) subMapper.modelClass)).createInstance();
											field.getColumn().getTargetTable().getIdColumn().setValue(m, Long.valueOf(subId));
											
											if(m != null & cache != null && m.getId() > 0) {
												cache.putByClass(listType, m);
											}
											
											list.add(m);
											field.getColumn().getInverse().setParent(m, model);
										}
									}
								}
							} else if(double.class.isAssignableFrom(f.getType())) {
								f.setDouble(model, json.getDouble(columnName));
							} else if(long.class.isAssignableFrom(f.getType())) {
								f.setLong(model, json.getLong(columnName));
							} else if(float.class.isAssignableFrom(f.getType())) {
								// JSON has no float type, so the value is read as a double and
								// narrowed.
								f.setFloat(model, (float) json.getDouble(columnName));
							} else if(Calendar.class.isAssignableFrom(f.getType())) {
								String date = json.getString(columnName);
								// A trailing Z is rewritten so a pattern ending in the Z letter,
								// which reads offsets such as +0000 or GMT+00:00, can parse UTC
								// text; "12:30:00Z" becomes "12:30:00GMT+00:00".
								if(date.endsWith("Z") && field.getDateFormat().endsWith("Z")) {
									date = date.substring(0, date.length() - 1);
									date += "GMT+00:00";
								}
								// The parsed instant is kept as is; the GMT zone only decides how
								// the Calendar's field getters read it.
								Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
								c.setTime(getDateParser(field.getDateFormat()).parse(date));
								
								f.set(model, c);
							}
						}
						
					} catch (JSONException e) {
                        // Every failure is rethrown with the model class, field and key it was
                        // reading.
                        throw new JsonMappingException(this.modelClass, f, columnName, "read from json", e); 
					} catch (IllegalArgumentException e) {
                        throw new JsonMappingException(this.modelClass, f, columnName, "read from json", e); 
					} catch (IllegalAccessException e) {
                        throw new JsonMappingException(this.modelClass, f, columnName, "read from json", e); 
					} catch (ParseException e) {
                        throw new JsonMappingException(this.modelClass, f, columnName, "read from json", e); 
					} catch (SecurityException e) {
                        throw new JsonMappingException(this.modelClass, f, columnName, "read from json", e); 
					} catch (InstantiationException e) {
                        throw new JsonMappingException(this.modelClass, f, columnName, "read from json", e); 
					} catch (InvocationTargetException e) {
                        throw new JsonMappingException(this.modelClass, f, columnName, "read from json", e); 
					} catch (NoSuchMethodException e) {
                        throw new JsonMappingException(this.modelClass, f, columnName, "read from json", e); 
					}
				}
			}
		}
	}
}
