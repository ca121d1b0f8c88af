/*
 * Turns one aggregated batch of local mutations into an HTTP request, sends it, and writes the
 * server's JSON reply back into the local provider database. The batch type picks the verb and the
 * body: 1 is GET, 2 is POST, 3 is PUT, 4 is DELETE, and 5 sends nothing. download builds and runs
 * the request. applyMutation then checks the status code and, for each type, reconciles the local
 * id, maps payloads onto entities, prunes rows missing from a full list and queues follow-up
 * mutations. Outcomes are kept as state 3 (complete) or state 4 (error, with errorType and error
 * set). Content URIs gather in pendingUris until flushNotifications sends them. Subclasses supply
 * the base URL, the user record and the retry decision.
 */
package me.nortavel.ormsync.rest;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.Consts;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.util.TableNode;
import me.nortavel.ormprovider.exception.ProviderException;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormprovider.meta.MetaColumn;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.json.FieldFilter;
import me.nortavel.ormsync.json.JsonDbCache;
import me.nortavel.ormsync.json.JsonMapper;
import me.nortavel.ormsync.json.JsonMappingException;
import me.nortavel.ormsync.json.JsonSyncException;
import me.nortavel.ormsync.json.ObjectDiff;
import me.nortavel.ormsync.meta.MetaEntity;
import me.nortavel.ormsync.meta.MetaField;
import me.nortavel.ormsync.model.FileRequest;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.util.SyncFiles;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps the state of a single request: the result, the status and errors, and the
 * pending URIs. It carries one aggregation through download, then applyMutation, then
 * flushNotifications, and that call order matters.
 */
public abstract class BaseSyncHandler {
	/**
	 * Set only by download through createWrapper. handleResponse reads its result body and result
	 * code.
	 */
	protected HttpWrapper httpWrapper;
	/**
	 * Filled by handleResponse. The error handlers compare it, and shouldRetry receives it.
	 */
	protected int resultCode;
	/**
	 * Leading whitespace is stripped. A top-level array is wrapped under arrayKey. On errors the
	 * body is cut to 30000 characters before it is reported.
	 */
	protected String resultBody;
	/**
	 * The full URL from getPrimaryUrl, kept so error reports can name the request.
	 */
	private String requestUrl;
	/**
	 * Parsed once, lazily, by getResultJson. Later changes to resultBody do not update it.
	 */
	private JSONObject resultJson;
	/**
	 * Starts at 0. The constructor sets 1, complete sets 3, and every error handler sets 4.
	 * applyMutation skips response handling once it is 3 or 4.
	 */
	private int state = 0;
	/**
	 * Set with state 4. onServerError sets 1 for a plain Exception, onConnectionError sets 2,
	 * onClientError sets 3, onNotFound sets 4, and onServerError sets 5 for an HttpException.
	 */
	private int errorType = 0;

	private Exception error;
	/**
	 * URIs to notify, kept in insertion order. queueNotify skips duplicates.
	 */
	private List<Uri> pendingUris;
	private Context context;
	protected MutationAggregation syncRequest;
	/**
	 * The key under which handleResponse wraps a bare JSON array and from which extractObjects
	 * reads the list when no list path is configured.
	 */
	private String arrayKey = "array";
	
	public BaseSyncHandler(Context context, MutationAggregation mutation){
		this.context = context;
		this.syncRequest = mutation;
		pendingUris = new ArrayList<Uri>();
		// State 1 marks a handler that has been created but has no outcome yet.
		state = 1;
	}
	
	/**
	 * May return null. The callers then send no credentials and give new mutations the user id 0.
	 */
	protected abstract ServerRecord getUserRecord(MutationAggregation mutation);
	protected abstract String getBaseUrl(MutationAggregation aggregation);
	/**
	 * Besides any retry use elsewhere, reportToCrashlytics sends a report only when this returns
	 * true.
	 */
	public abstract boolean shouldRetry(ServerRecord record, MutationAggregation aggregation, String resultBody, int resultCode);

	
	/**
	 * requestUrl is kept for error reports. When getUserRecord returns null, the username and
	 * password stay null.
	 */
	protected HttpWrapper createWrapper(final MutationAggregation mutation) {
		// Stored before the entity is built so that error reports can show the URL even if a later
		// step fails.
		requestUrl = getPrimaryUrl(mutation);
		// Built before the request because POST and PUT attach it. It is null when the batch has
		// no JSON and no files.
		HttpEntity entity = buildRequestEntity(mutation);
		String password = null;
		String username = null;
		ServerRecord serverRecord = getUserRecord(mutation);
		if(serverRecord != null){
			password = serverRecord.getPassword();
			username = serverRecord.getName();
		}
		HttpRequestBase request = createRequest(requestUrl, mutation, entity);

		return new HttpWrapper(request, username, password);
	}

	/**
	 * Joins the base URL, an optional parent segment, the table name, an optional object id, the
	 * entity's URI path and a query string. For example, base "B/", table "notes", type 3, object
	 * id 42 and request values {"q":"a b"} give "B/notes/42?q=a+b". No slash is inserted after the
	 * base URL.
	 */
	protected String getPrimaryUrl(MutationAggregation mutation) {
		StringBuilder sb = new StringBuilder();
		sb.append(getBaseUrl(mutation));
		// The parent segment is added only for type 1 with a parent field.
		if(mutation.getMetaEntity().getParentField() != null 
				&& mutation.getBatchType() == 1) {
			appendEntityPath(sb, mutation);
		}
		sb.append(mutation.getMetaEntity().getTableName());
		// POST (type 2) never gets an id segment, and an id of 0 is never appended for the other
		// types either.
		switch(mutation.getBatchType()){
		case 1:
		case 3:
		case 4:
			long oId = mutation.getFirstMutation().getOObjectId();
			if(oId != 0){
				sb.append("/");
				sb.append(Long.toString(oId));
			}
		}
		// The URI path comes after the id, so a path "/comments" gives "notes/42/comments".
		sb.append(mutation.getMetaEntity().getUriPath());

		// The first mutation's request values are a JSON object string. Each key becomes a query
		// parameter, and getString turns non-string values into their text.
		if(mutation.getFirstMutation().getRequestValues() != null){
			sb.append("?");
			try {
				JSONObject json = new JSONObject(mutation.getFirstMutation().getRequestValues());
				Iterator<String> iterator = json.keys();
				while(iterator.hasNext()){
					String k = iterator.next();
					// Keys and values are encoded separately, so "=" and "&" inside them cannot
					// split a parameter.
					String encodedKey = URLEncoder.encode(k, "utf-8");
					String v = URLEncoder.encode(json.getString(k), "utf-8");
					sb.append(encodedKey);
					sb.append("=");
					sb.append(v);
					if(iterator.hasNext()){
						sb.append("&");
					}
				}
			} catch (JSONException e) {
				throw new JsonSyncException(mutation.getFirstMutation().getEntityClass(), 
						"read request values from a GET Mutation", e);
			} catch (UnsupportedEncodingException e) {
				// should never happen because UTF-8 is in all Android versions
				throw new RuntimeException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Adds "<parent table>/<viaId>/" only when the newest mutation has a non-empty viaId. The
	 * table is that of the parent field's declared type, so viaId "7" and parent table "users" give
	 * "users/7/".
	 */
	protected void appendEntityPath(StringBuilder sb, MutationAggregation mutation) {
		try {
			// Metadata is looked up for the aggregation's entity class to find the field that
			// points to the parent.
			MetaEntity meta = MetaEntity.forClass(mutation.getEntityClass());
			MetaField parentField = meta.getParentField();
			String idValue = mutation.getLastMutation().getViaId();
			if(idValue != null && idValue.length() > 0){
				// The metadata is replaced by that of the parent field's declared type, so the
				// segment uses the parent's table name, not the child's.
				meta = MetaEntity.forClass(parentField.getField().getType());
				sb.append(meta.getTableName());
				sb.append("/");
				sb.append(idValue);
				sb.append("/");
			}
		} catch (SecurityException e) {
			// A reflection SecurityException is recorded as a client error. The URL keeps whatever
			// was appended before the failure.
			onClientError(e);
		}
	}

	/**
	 * Used for every string part, the raw JSON entity and the form entity. Override it to change
	 * the encoding of all three.
	 */
	public Charset getCharset() {
		return Consts.UTF_8;
	}

	/**
	 * Returns one of four results. A multipart entity is built when files are queued. A raw JSON
	 * string entity is built when the content type is exactly "application/json". Otherwise any
	 * other non-empty JSON becomes a URL-encoded form, and with neither files nor JSON the result
	 * is null.
	 */
	protected HttpEntity buildRequestEntity(MutationAggregation mutation){
		List<BasicNameValuePair> params = null;
		// A LinkedHashMap, so file parts are added in the order buildRequestJson found them.
		LinkedHashMap<String,DownloadTask> uploadFiles = new LinkedHashMap<String, DownloadTask>();
		JSONObject json = buildRequestJson(mutation, uploadFiles);
		if(uploadFiles.size() > 0){
			Logger.debug("RestClient", "************ " + mutation.getEntityClass().getSimpleName() + " Request Values:");
			// Strict multipart mode with a fixed boundary string. File parts are added first, then
			// the JSON fields.
			org.apache.http.entity.mime.MultipartEntity multipartEntity = new org.apache.http.entity.mime.MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.STRICT, "asdfoijczxvxcvsdflbawQwer", getCharset());
			for(Map.Entry<String, DownloadTask> e : uploadFiles.entrySet()){
				InputStream is = null;
				// The task's MIME type is used when set. Otherwise the type is
				// sniffed from the file content, then guessed from the file extension. If both
				// fail, the part is built without a type.
				String foundType = e.getValue().mimeType;
				if(foundType == null){
					try {
						try {
							is = new BufferedInputStream(new FileInputStream(e.getValue().target));
							foundType = URLConnection.guessContentTypeFromStream(is);
						} catch (FileNotFoundException e2) {
							throw new RuntimeException(e2);
						} catch (IOException e2) {
							throw new RuntimeException(e2);
						}
					} finally {
						if(is != null){
							try {
								is.close();
							} catch (IOException e2) {
								throw new RuntimeException(e2);
							}
						}
					}
				}
				if(foundType == null){
					// Only the file extension of the target's absolute path is used for this
					// second guess.
					foundType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(e.getValue().target.getAbsolutePath()));
				}
				org.apache.http.entity.mime.content.FileBody bin = foundType != null ? new org.apache.http.entity.mime.content.FileBody(e.getValue().target, foundType)
						: new org.apache.http.entity.mime.content.FileBody(e.getValue().target);
				String key;
				// With a root key "note", a file under "image" is sent as the part "note[image]".
				// Without a root key the bare upload name is used.
				if(StringUtils.isNotEmpty(mutation.getMetaEntity().getRootKey())){
					key = String.format("%s[%s]", mutation.getMetaEntity().getRootKey(), e.getKey());
				} else {
					key = String.format("%s", e.getKey());
				}
				multipartEntity.addPart(key, bin);
				Logger.debug("RestClient", key + " = file: " + e.getValue().target.getAbsolutePath());
			}
			
			// buildRequestJson has already wrapped the values under the root key, so with root key
			// "note" the fields come out as note[title] and so on.
			if(json != null && json.length() > 0){
				Iterator<String> iterator = json.keys();
				while(iterator.hasNext()){
					String k = iterator.next();
					JSONObject parent = json.optJSONObject(k);
					// One level of nesting is flattened into bracket names, so
					// {"item":{"name":"x"}} becomes the part item[name]=x. Null children are
					// skipped. With sendNestedWhole, an object value is sent whole under its own key.
					if(parent != null && !mutation.getMetaEntity().isSendNestedWhole()){
						Iterator<String> childIt = parent.keys();
						while(childIt.hasNext()){
							String cK = childIt.next();
							if(!parent.isNull(cK)){
								String value;
								org.apache.http.entity.mime.content.StringBody part;
								try {
									value = parent.getString(cK);
									part = new org.apache.http.entity.mime.content.StringBody(value, getCharset());
								} catch (UnsupportedEncodingException e) {
									throw new RuntimeException(e);
								} catch (JSONException e) {
									throw new RuntimeException(e);
								}
								// The part name is parent[child]. Only one level is flattened, so
								// a deeper object is sent as its JSON text.
								String fK = String.format("%s[%s]", k, cK);
								multipartEntity.addPart(fK, part);
								Logger.debug("RestClient", String.format("%s[%s] = %s", k,cK,value));
							}
						}
					} else if(!json.isNull(k)){
						String value;
						org.apache.http.entity.mime.content.StringBody part;
						try {
							value = json.getString(k);
							part = new org.apache.http.entity.mime.content.StringBody(value, getCharset());
						} catch (UnsupportedEncodingException e) {
							throw new RuntimeException(e);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
						multipartEntity.addPart(k, part);
						Logger.debug("RestClient", String.format("%s = %s", k, value));
					}
				}
			}
			Logger.debug("RestClient", "************");
			return multipartEntity;
		} else	if(json != null && json.length() > 0){
			Logger.debug("RestClient", "************ " + mutation.getEntityClass().getSimpleName() + " Request Values:");
			// RAW BODY
			if("application/json".equals(mutation.getMetaEntity().getContentType())){
				String jsonString = json.toString();
				org.apache.http.entity.StringEntity vse = new org.apache.http.entity.StringEntity(jsonString, getCharset());
				vse.setContentType(mutation.getMetaEntity().getContentType());
				Logger.debug("RestClient", jsonString);
				Logger.debug("RestClient", "************");
				return vse;
			}
			params = new ArrayList<BasicNameValuePair>();
			Iterator<String> iterator = json.keys();
			while(iterator.hasNext()){
				String k = iterator.next();
				JSONObject o = json.optJSONObject(k);
				// Form fields are flattened the same way as the multipart parts, but null children
				// are not filtered here.
				if(o != null && !mutation.getMetaEntity().isSendNestedWhole()){
					Iterator<String> cIter = o.keys();
					while(cIter.hasNext()){
						String cK = cIter.next();
						try {
							String v = o.getString(cK);
							String fK = String.format("%s[%s]", k, cK);
							BasicNameValuePair p = new BasicNameValuePair(fK, v);
							Logger.debug("RestClient", String.format("%s = %s",fK , v));
							params.add(p);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
					}
				} else {
					try {
						// Top-level values, including arrays and nulls, are sent as getString
						// returns them.
						String v = json.getString(k);
						BasicNameValuePair p = new BasicNameValuePair(k, v);
						Logger.debug("RestClient", String.format("%s = %s", k, v));
						params.add(p);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				}
			}
			Logger.debug("RestClient", "************");
			return new org.apache.http.client.entity.UrlEncodedFormEntity(params, getCharset());
		}
		// GET and DELETE produce no JSON, so they end here. createRequest does not attach an
		// entity for those verbs anyway.
		return null;
	}
	
	/**
	 * A hook that runs after filtering and before root-key wrapping. By default it only moves
	 * custom-named fields.
	 */
	protected JSONObject prepareJson(MutationAggregation mutation, JSONObject json) {
		nestFields(json, mutation.getMetaEntity());
		return json;
	}

	/**
	 * Renames fields to their custom names before sending. A relation name "lat" with custom name
	 * "geo/lat" turns {"lat":1} into {"geo":{"lat":1}}. A custom name without a slash is a plain
	 * rename, and fields that are absent from the JSON are left alone.
	 */
	protected void nestFields(JSONObject json, MetaEntity meta) {
		try{
			for(MetaField f : meta.getFields()){
				if(f.getCustomName().length() > 0 && json.has(f.getRelationName())){
					if(!f.getCustomName().contains("/")){
						json.put(f.getCustomName(), json.remove(f.getRelationName()));
						continue;
					}
					// Only the first two path segments are used, so "a/b/c" nests under "a" with
					// the key "b".
					String parentName = f.getCustomName().split("/")[0];
					String childName = f.getCustomName().split("/")[1];
					JSONObject parent;
					// An existing value under parentName must be an object. Otherwise
					// getJSONObject throws, which surfaces as a RuntimeException.
					if(json.has(parentName)){
						parent = json.getJSONObject(parentName);
					} else {
						parent = new JSONObject();
						json.accumulate(parentName, parent);
					}
					Object value = json.get(f.getRelationName());
					json.remove(f.getRelationName());
					// accumulate turns a child key that already exists into an array instead of
					// replacing it.
					parent.accumulate(childName, value);
				}
			}
		} catch(JSONException e){
			throw new RuntimeException(e);
		}
	}


	/**
	 * Only request types 2 and 3 produce a body; all others return null. Files to upload are added
	 * to uploadFiles, keyed by the field's upload name.
	 */
	protected JSONObject buildRequestJson(MutationAggregation mutation, HashMap<String, DownloadTask> uploadFiles) {
		JSONObject json;
		switch(mutation.getBatchType()){
		case 2:
		case 3:
			try {
				// The filter picks, for this batch type, both the upload fields to check and the
				// JSON fields to send.
				FieldFilter filter = new FieldFilter<>(mutation.getEntityClass(), mutation.getBatchType());
				JSONObject oldJson = new JSONObject();
				// Missing old or new values are treated as empty objects, so the diff and the
				// filtering still work.
				if(mutation.getOldValues() != null){
					oldJson = new JSONObject(mutation.getOldValues());
				}
				JSONObject newJson = new JSONObject();
				if(mutation.getNewValues() != null){
					newJson = new JSONObject(mutation.getNewValues());
				}
				List<MetaField> fieldList = filter.filterFields(mutation.getMetaEntity().getUploadFields());
				if(fieldList.size() > 0){
					// Comparing the old values with the new ones limits uploads to file fields
					// whose value changed in this aggregation.
					ObjectDiff diff = new ObjectDiff(oldJson, newJson, mutation.getEntityClass());
					for(MetaField f : fieldList){
						// a locally stored file that has to be uploaded with the request
						if(diff.getNewValues() != null
								&& diff.getNewValues().has(f.getRelationName())
								&& !diff.getNewValues().isNull(f.getRelationName())
								&& diff.getNewValues().getString(f.getRelationName()).contains("localstorage_asdfweer234_random")){
							// The marker in the field's changed value means it refers to a file
							// to send. The MIME type field, if present, supplies the task's MIME type,
							// which buildRequestEntity gives the file part.
							File targetFile = SyncFiles.getFileForJson(getContext(), f, newJson);
							String mimeType = null;
							if(f.getMimeTypeField() != null){
								// If a MIME type field is declared but missing from the new
								// values, getString throws and the build fails with a
								// RuntimeException.
								mimeType = newJson.getString(f.getMimeTypeField().getRelationName());
							}
							// Keyed by upload name, so two fields with the same upload name leave
							// only the last file.
							uploadFiles.put(f.getUploadName(), new DownloadTask(this, targetFile, mimeType));
						}
					}
				}
				// The body is the full filtered new values, not just the diff.
				json = filter.filterJson(newJson);
				json = prepareJson(mutation, json);
				// A root key "note" turns {"title":"x"} into {"note":{"title":"x"}}.
				if(mutation.getMetaEntity().getRootKey().length() > 0){
					json = new JSONObject("{\"" +  mutation.getMetaEntity().getRootKey() +"\":" + json.toString() + "}");
				}
				// This break leaves the switch, so types 2 and 3 never reach the default branch.
				break;
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		default:
			json = null;
			break;
		}
		return json;
	}
	
	/**
	 * The reverse of nestFields for server replies. It copies each value found at a custom path
	 * onto the field's relation name at the top of this object. For example, custom name
	 * "geo/pos/lat" walks geo, then pos, and copies "lat" to the relation name. The source keys
	 * stay in place. Fields without a custom name are processed recursively inside their to-one
	 * objects and to-many arrays, using the related entity's metadata.
	 */
	protected void unnestFields(JSONObject json, MetaEntity meta) {
		assert(json != null);
		try{
			for(MetaField f : meta.getFields()){
				if(f.getCustomName().length() > 0) {
					String name = f.getCustomName();
					JSONObject root = json;
					while(root != null && name.contains("/")){
						String parentName = name.split("/")[0];
						name = name.substring(name.indexOf("/") + 1);
						// A missing or null segment ends the walk with a null root, so that field
						// is skipped and no error is raised.
						if(root.has(parentName) && !root.isNull(parentName)){
							root = root.getJSONObject(parentName);
						} else {
							root = null;
						}
					}
					// put, not accumulate: the nested value replaces an object of the same name
					// (Google's overview_polyline holds its points)
					if(root != null && root.has(name)){
						json.put(f.getRelationName(), root.get(name));
					}
				} else if(f.getColumn().isToOne() && json.has(f.getRelationName())){
					// The related value must be a JSON object here (or an array of objects below).
					// A null value makes getJSONObject throw, which surfaces as a
					// RuntimeException.
					unnestFields(json.getJSONObject(f.getRelationName()), 
							MetaEntity.forClass(f.getColumn().getForeignColumn().getTable().getEntityClass()));
				} else if(f.getColumn().isToMany() && json.has(f.getRelationName())){
					JSONArray array = json.getJSONArray(f.getRelationName());
					for(int a = 0; a < array.length(); a += 1){
						unnestFields(array.getJSONObject(a), 
								MetaEntity.forClass(f.getColumn().getForeignColumn().getTable().getEntityClass()));
					}
				}
			}
		} catch(JSONException e){
			throw new RuntimeException(e);
		}
	}

	protected HttpRequestBase createRequest(String url, MutationAggregation mutation, HttpEntity entity){
		HttpRequestBase rm = null;
		// This local value is the verb code and is separate from the handler's state field.
		int state = mutation.getBatchType();
	
		// A positive write method replaces the verb only for POST and PUT batches. For example,
		// write method 3 sends a type 2 batch as PUT, but the URL still has no id segment, because
		// getPrimaryUrl used the batch type.
		if(mutation.getMetaEntity().getWriteMethod() > 0 && 
				(state == 3 
				|| state == 2)){
			state = mutation.getMetaEntity().getWriteMethod();
		}
		// Codes outside 1 to 4, including 5, leave the request null and add no headers.
		switch(state){
		case 1:
			rm = new org.apache.http.client.methods.HttpGet(url);
			break;
		case 2:
			org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);
			post.setEntity(entity);
			rm = post;
			break;
		case 3:
			org.apache.http.client.methods.HttpPut put = new org.apache.http.client.methods.HttpPut(url);
			put.setEntity(entity);
			rm = put;
			break;
		case 4:
			rm = new org.apache.http.client.methods.HttpDelete(url);
			break;
		}
		if(rm != null) {
			// Headers come from the handler's own aggregation (syncRequest), not from the mutation
			// passed in.
			addHeaders(syncRequest, rm);
		}
		return rm;
	}	
	/**
	 * Override to add headers such as authentication. Call super to keep the Accept header.
	 */
	protected void addHeaders(MutationAggregation mutation, HttpRequestBase rm) {
		rm.setHeader("Accept", "application/json");
	};

	/**
	 * Type 5 needs no network call and is completed at once. For other types, any IOException
	 * while sending becomes a connection error with state 4. Runtime exceptions from building the
	 * request are not caught here.
	 */
	public void download(){
		if(!(syncRequest.getBatchType() == 5)){
			try{
				if(syncRequest.getBatchType() != 5){
					httpWrapper = createWrapper(syncRequest);
				}
				httpWrapper.execute();
			} catch(SocketTimeoutException e){
				onConnectionError(e);
			} catch (org.apache.http.client.ClientProtocolException e) {
				onConnectionError(e);
			} catch (IOException e) {
				onConnectionError(e);
			}
		} else {
			complete();
		}
	}

	/**
	 * Skips parsing when the handler has already finished: type 5 is complete (state 3), and a
	 * failed download is state 4. applyMutation must therefore follow download.
	 */
	public void applyMutation(ProviderClient client){
		if(!(state == 4 || state == 3)){
			handleResponse(client);
		}
	};

	protected void handleResponse(ProviderClient client) {
		// Only leading whitespace is removed, so the body can be checked by its first character.
		resultBody = (httpWrapper.getResultBody() != null)?httpWrapper.getResultBody().replaceAll("^\\s*", ""):null;
		resultCode = httpWrapper.getResultCode();
		// Codes 200, 201, 204, 404 and 418 count as answers to process. Every other code goes to
		// an error handler below.
		if(resultCode == HttpURLConnection.HTTP_CREATED 
				|| resultCode == HttpURLConnection.HTTP_OK
				|| resultCode == HttpURLConnection.HTTP_NOT_FOUND
				|| resultCode == HttpURLConnection.HTTP_NO_CONTENT
				|| resultCode == 418){
			if(StringUtils.isNotEmpty(resultBody)) {
				// A top-level array is wrapped as {"array": [...]} under arrayKey. extractObjects
				// reads that key when no list path is configured.
				if(resultBody.startsWith("[")){
					resultBody = String.format("{\"%s\":%s}", arrayKey, resultBody);
				}
				// A body starting with "<" is rejected, and only its first 20 characters are shown
				// in the error. This check runs before the 404 branch, so a 404 with an HTML body
				// ends as a client error.
				if(resultBody.startsWith("<")){
					onClientError(new JSONException("invalid Json source returned from server, seems to be HTML or XML: " + resultBody.substring(0, resultBody.length() < 20 ? resultBody.length() : 20)));
					return;
				}
				if(!resultBody.startsWith("{")){
					onClientError(new JSONException("invalid Json source returned from server: " + resultBody.substring(0, resultBody.length() < 20 ? resultBody.length() : 20)));
					return;
				}
			}
			// For a non-DELETE batch, cleanup first completes the handler and onNotFound then sets
			// state 4, so the result is state 4 with errorType 4. A 404 on a DELETE falls through
			// to cleanup alone and counts as success.
			if(resultCode == HttpURLConnection.HTTP_NOT_FOUND 
					&& syncRequest.getBatchType() != 4){
				cleanup(client, syncRequest);
				onNotFound();
			} else if(resultCode == HttpURLConnection.HTTP_NO_CONTENT){
				onNoContent(client, syncRequest);
			} else {
				// POST reconciles the local id before loading, and loading is skipped when
				// reconcileId returns false. PUT and GET load directly. DELETE only runs cleanup.
				// SyncExceptions become client errors with their cause.
				switch(syncRequest.getBatchType()){
				case 2:
					try {
						if(reconcileId(client, syncRequest)){
							loadObjects(client, syncRequest);
						}
					} catch (SyncException e) {
						onClientError(e.getCauseException());
					}
					break;
				case 3:
					try {
						loadObjects(client, syncRequest);
					} catch (SyncException e) {
						onClientError(e.getCauseException());
					}
					break;
				case 4:
					cleanup(client, syncRequest);
					break;	
				case 1:
					try {
						loadObjects(client, syncRequest);
					} catch (SyncException e) {
						onClientError(e.getCauseException());
					}
					break;
				}
			}
		} else if(504 == resultCode){
			IOException e = new IOException("server error 504: gateway timeout");
			reportToCrashlytics(e);
			onConnectionError(e);
		} else if(400 <= resultCode && resultCode < 500){
			// Covers 4xx codes other than 404 and 418, which were handled above.
			onServerError(new HttpException("responsecode " + resultCode));
		} else if(500 <= resultCode && resultCode < 600){
			// The cast picks the Exception overload, so 5xx and unexpected codes record errorType
			// 1. The 4xx branch above passes an HttpException and records errorType 5.
			onServerError((Exception) new HttpException("responsecode " + resultCode));
		} else {
			// Reached for codes below 400 not listed above, and for codes of 600 and up.
			onServerError((Exception) new HttpException("exceptional responsecode " + resultCode));
		}
	}


	/**
	 * Called for 204 replies. The default only completes, and nothing is written to the database.
	 */
	public void onNoContent(ProviderClient client, MutationAggregation mutation) {
		complete();
	}

	/**
	 * Extracts the payloads the same way loadObjects does and reads the entity's id key from the
	 * first one as a long.
	 */
	protected long getRemoteId(MutationAggregation mutation, JSONObject root) throws SyncException {
		try {
			List<JSONObject> payloads = extractObjects(root, mutation);
			JSONObject p = payloads.get(0);
			return p.getLong(mutation.getMetaEntity().getIdKey());
		} catch (JSONException e) {
			throw new SyncException(e);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked",})
	protected boolean reconcileId(ProviderClient client, MutationAggregation mutation) throws SyncException {
		Map<Long,Long> idMap;
		JSONObject root = getResultJson();
		EntityLoader loader = new EntityLoader(client,
				mutation.getFirstMutation().getEntityClass());
		try {
			long old = mutation.getFirstMutation().getOObjectId();
			long newId = getRemoteId(mutation, root);
			if(old != newId){ // reconcile the id
				SyncedModel curItem = (SyncedModel) loader.findById(old);
				if(curItem != null){
					curItem.setSynchronizedId(true);
					loader.update(curItem);
					// changeId returns a map from old to new ids. An empty map means the change
					// failed and is raised as a ProviderException.
					idMap = loader.changeId(old, newId, true);
				} else {
					// With no local row there is nothing to change, so only the single pair is
					// used to rewrite the mutations.
					idMap = new HashMap<Long,Long>();
					idMap.put(old, newId);
				}
				if(idMap.size() < 1){
					throw new ProviderException(MetaTable.forClass(mutation.getFirstMutation().getEntityClass()), 
							"changing the id from " + old + " to " + newId);
				}
				EntityLoader<Mutation> mutationLoader = new EntityLoader<Mutation>(client, Mutation.class);
				for(Map.Entry<Long,Long> entry : idMap.entrySet()){
					Uri u = MetaTable.forClass(mutation.getEntityClass()).getItemUri(entry.getKey() + "");
					// Listeners on the old item URI are notified later, when flushNotifications
					// runs.
					queueNotify(u);
					Logger.debug("RestClient", "Queued NotifyChange on URI because of Post: " + u.toString());
					Logger.debug("RestClient", "Changed id from " + entry.getKey() + " to " + entry.getValue());
					// Selects the stored mutations of the same entity class with the old id and
					// busy_from bound to null. Their ids, and the ids inside their values, are
					// rewritten and saved.
					List<Mutation> ml = mutationLoader.where("o_object_class_name = ? AND o_object_id = ? AND busy_from = ?", mutation.getFirstMutation().getEntityClass().getName(), entry.getKey(), null).list();
					for(Mutation m : ml){
						m.setOObjectId(entry.getValue());
						m.replaceIdInValues(entry.getValue());
					}
					mutationLoader.updateAll(ml);
				}
				// The aggregation's own in-memory mutations also get the new id, so the following
				// steps see it.
				for(Mutation m : mutation.getMutations()){
					m.setOObjectId(newId);
					m.replaceIdInValues(newId);
				}
			} else {
				SyncedModel curItem = (SyncedModel) loader.findById(old);
				if(curItem != null){
					curItem.setSynchronizedId(true);
					loader.update(curItem);
				} else {
					complete();
					return false;
				}
			}
			return true;
		} catch (SyncException e) {
			onClientError(e.getCauseException());
		} catch (ProviderException e) {
			onClientError(e);
		}
		// Reached only after onClientError has recorded the failure.
		return false;
	}

	@SuppressWarnings({ "rawtypes", "unchecked",})
	protected List<SyncedModel> loadObjects(ProviderClient client, MutationAggregation mutation) throws SyncException {
		List<SyncedModel> updated = new ArrayList<SyncedModel>();
		JSONObject root = getResultJson();
		try {
			TableNode rootNode;
			// A single-object request maps the item relations, and a list maps the list relations.
			// The TableNode decides which related tables are read, saved and notified.
			if(mutation.getLastOObjectId() > 0){
				rootNode = new TableNode(mutation.getEntityClass(), mutation.getMetaEntity().getItemRelations());
			} else {
				rootNode = new TableNode(mutation.getEntityClass(), 
						mutation.getMetaEntity().getListRelations());
			}
			Field valueField = null;
			SyncedModel parent = null;
			
			// When fetching under a parent, each item whose JSON lacks the parent key gets the
			// parent object set on its parent field.
			if(mutation.getMetaEntity().getParentField() != null
					&& mutation.getLastMutation().getViaId() != null
					&& mutation.getLastMutation().getViaId().length() > 0){ 
				// if we fetch a relation we always set the id for all items
				valueField = mutation.getMetaEntity().getParentField().getField();
				parent = loadParent(client, mutation);
			}
			// loader saves whole graphs with notifications turned off, because the URIs are queued
			// and sent later. uLoader finds and deletes single rows. mutationLoader inserts the
			// follow-up mutations.
			EntityLoader loader = new EntityLoader(client, mutation.getFirstMutation().getEntityClass());
			loader.setTableNode(rootNode);
			loader.setNotifyEnabled(false);
			EntityLoader uLoader = new EntityLoader(client, mutation.getFirstMutation().getEntityClass());
			EntityLoader mutationLoader = new EntityLoader(client, Mutation.class);
			
			List<JSONObject> payloads = buildPayloads(client, mutation, root);
			// Payloads are processed in pages of 1000. Each page gets its own cache and mapper, so
			// 2500 payloads run as 1000, 1000 and 500.
			final int pageSize = 1000;
		
			List<Long> allPayloadIds = new ArrayList<Long>();
			
			for(int c = 0; c < payloads.size(); c += pageSize){
				int end = c+pageSize;
				if(end > payloads.size()){
					end = payloads.size();
				}
				List<JSONObject> pL = payloads.subList(c, end);
				
				// The cache loads the existing rows for the page's ids, so matching items are
				// updated in place instead of inserted again.
				JsonDbCache cache = new JsonDbCache(rootNode, pL);
				cache.refresh(client);
				
				JsonMapper jsonMapper = new JsonMapper(mutation.getFirstMutation().getEntityClass(), rootNode, cache);
				List<SyncedModel> updatedL = new ArrayList<SyncedModel>();
				List<SyncedModel> newMutation = new ArrayList<SyncedModel>();
				String idPath = mutation.getMetaEntity().getIdKey();
				
				// For POST, the locally stored item is put in the cache under the aggregation's
				// id, so a reply without a matching id still updates that item.
				if(mutation.getBatchType() == 2 
						&& !cache.getRootMap().containsKey(mutation.getLastOObjectId())){
					((Map) cache.getRootMap()).put(mutation.getLastOObjectId(), uLoader.findById(mutation.getLastOObjectId()));
				}
				
				for(JSONObject json : pL){
					SyncedModel item = null;
					// An item is matched by the id key in the payload. Without one, a
					// single-object request falls back to the aggregation's object id.
					if(json.has(idPath)){
						item = cache.getRootMap().get(json.getLong(idPath));
					} else if(mutation.getLastOObjectId() > 0){
						item = cache.getRootMap().get(mutation.getLastOObjectId());
					}
					
					if(item == null){
						item = jsonMapper.fromJson(json);
						if(valueField != null && !json.has(mutation.getMetaEntity().findField(valueField).getRelationName())){
							valueField.set(item, parent);
						}
						markSynced(rootNode, item);
						// For a top-level list GET with sync enabled (not cascade, no object id),
						// a new payload holding only its id is not saved. A fetch mutation for it
						// is queued instead. For example, [{"id":5},{"id":6,"title":"x"}] queues a
						// fetch for 5 and saves 6.
						if(json.length() == 1 && json.has(mutation.getMetaEntity().getIdKey())){ // only the id is part of the response
							if(!mutation.getLastMutation().isCascade() && mutation.getLastOObjectId() == 0 
									&& mutation.getMetaEntity().isSyncEnabled() 
									&& mutation.getBatchType() == 1){
								newMutation.add(item);
							} else {
								updatedL.add(item);
							}
						} else {
							updatedL.add(item);
						}
					} else {
						jsonMapper.populate(item, json);
						if(valueField != null && !json.has(mutation.getMetaEntity().findField(valueField).getRelationName())){
							valueField.set(item, parent);
						}
						markSynced(rootNode, item);
						updatedL.add(item);
					}
				}

				// Saved before updateRelatedRows runs, so the comparison sees the stored children.
				loader.saveAll(updatedL);
				updated.addAll(updatedL);
				updateRelatedRows(client, MetaTable.forClass(mutation.getEntityClass()), rootNode, updatedL);
	
				// Only saved items are counted as present for the remove-missing pass below.
				for(SyncedModel item : updatedL){
					allPayloadIds.add(item.getId());
				}
			
				// Follow-up mutations for each page: cascades when the last mutation cascades,
				// downloads for files not yet stored, and fetches for the id-only items. All are
				// inserted in one call.
				List<Mutation> subMutations = new ArrayList<Mutation>();
				if(mutation.getLastMutation().isCascade()){
					subMutations.addAll(cascadeMutations(mutation, client, updatedL));
				}
				subMutations.addAll(createFileMutations(mutation, client, updatedL, rootNode));
				subMutations.addAll(buildNewMutations(mutation, client, newMutation));
				mutationLoader.insertAll(subMutations);
				
			}

			// Runs only for list fetches, because with an object id the reply is a single item.
			if(mutation.getMetaEntity().isRemoveMissing()
					&& mutation.getLastOObjectId() == 0){
				if((mutation.getLastMutation().getRequestValues() == null || mutation.getLastMutation().getRequestValues().length() == 0)){ // only delete when a full sync was done
					// Sorted ids are handled in pages of 1000. Each page deletes synchronized rows
					// whose _id lies between its first and last id but is not in the page. The
					// first page starts at 0 and the last ends at Long.MAX_VALUE. Example: a
					// single page of ids 3, 8 and 20 deletes synchronized rows from 0 to
					// Long.MAX_VALUE except 3, 8 and 20. Rows not flagged synchronized are never
					// deleted here. An empty list is one page of the id 0, which no row has, so every
					// synchronized row is deleted.
					if(allPayloadIds.isEmpty()){
						allPayloadIds.add(0L);
					}
					Collections.sort(allPayloadIds);
					for(int cc = 0; cc < allPayloadIds.size(); cc += pageSize){
						int end = cc+pageSize;
						if(end > allPayloadIds.size()){
							end = allPayloadIds.size();
						}
						List<Long> ids = allPayloadIds.subList(cc, end);
						long fromId = ids.get(0);
						if(cc == 0){
							fromId = 0;
						}
						long toId = ids.get(ids.size() - 1);
						if(end == allPayloadIds.size()){
							toId = Long.MAX_VALUE;
						}
						// A non-empty viaId must parse as a long. Otherwise parseLong throws a
						// NumberFormatException, which is not caught here.
						long viaId = 0;
						if(mutation.getLastMutation().getViaId() != null 
								&& mutation.getLastMutation().getViaId().length() > 0){
							viaId = Long.parseLong(mutation.getLastMutation().getViaId());
						}
						// With a parent id in viaId, deletion is limited to rows whose parent-field
						// column equals that parent, so rows under other parents stay.
						if(viaId > 0 && mutation.getMetaEntity().getParentField() != null){
							uLoader.deleteWhere("_id >= ? AND _id <= ? AND synchronized_id = ? AND " 
									+ mutation.getMetaEntity().getParentField().getColumn().getColumnName() + " = ? AND _id NOT IN ?",
									fromId, toId, true, viaId, ids);
						} else {
							uLoader.deleteWhere("_id >= ? AND _id <= ? AND synchronized_id = ? AND _id NOT IN ?",
								fromId, toId, true, ids);
						}
					}
				}
			}
			
			// Queues the content URI of the root table and of every related table in the node
			// tree.
			List<Uri> uris = new ArrayList<Uri>();
			collectUris(MetaTable.forClass(mutation.getEntityClass()), rootNode, uris);
			for(Uri u : uris){
				Logger.debug("RestClient", "NotifyChange on URI: " + u.toString());
				queueNotify(u);
			}
			
			
			// Reached only when every page saved, so the handler completes with state 3.
			complete();
			return updated;
		} catch (JSONException e) {
			throw new SyncException(e);
		} catch (JsonMappingException e) {
			throw new SyncException(e);
		} catch (SecurityException e) {
			throw new SyncException(e);
		} catch (IllegalArgumentException e) {
			throw new SyncException(e);
		} catch (IllegalAccessException e) {
			throw new SyncException(e);
		}
	}

	@SuppressWarnings({"rawtypes","unchecked"})
	protected void updateRelatedRows(ProviderClient client, MetaTable parentTable, TableNode t1, List<SyncedModel> items){
		for(TableNode n : t1.getChildren()){
			MetaColumn column = n.getColumn();
			if(column.isToMany()){
				List<SyncedModel> all = new ArrayList<SyncedModel>();
				for(SyncedModel parent : items){
					List<SyncedModel> list = (List<SyncedModel>) column.getValue(parent);
					if(list != null && list.size() > 0){
						all.addAll(list);
						
						Collection<Long> remote = new ArrayList<Long>();
						for(SyncedModel child : list){
							remote.add(child.getId());
						}

						EntityLoader l = new EntityLoader(client, column.getTargetTable().getEntityClass());
						List childs = l.where(column.getForeignColumn().getColumnName() + " = ? AND synchronized_id = ?", parent.getId(), true).list();
						List<Long> local = new ArrayList<Long>();
						for(Object o : childs){
							SyncedModel child = (SyncedModel) o;
							local.add(child.getId());
						}
						List<Long> diff = new ArrayList(CollectionUtils.removeAll(local, remote));
						if(diff.size() > 0){
							EntityLoader u = new EntityLoader(client, column.getTargetTable().getEntityClass());
							// Missing ids are written in chunks of at most 995 per update
							// statement, so 2000 ids take three updates.
							final int bs = 995;
							for(int a = 0; a < diff.size(); a += bs){
								int end = a+bs;
								if(end > diff.size()){
									end = diff.size();
								}
								List<Long> ids = diff.subList(a, end);
								ContentValues values = new ContentValues();
								values.put(column.getForeignColumn().getColumnName(), 0L);
								u.updateWhere(values, column.getForeignColumn().getColumnName() + " IN ?", new Object[]{ids});
							}
						}
					}
				}
				if(all.size() > 0){
					// All children of all parents are passed down together to handle the next
					// level of the tree.
					updateRelatedRows(client, column.getTargetTable(), n, all);
				}
			} else if(column.isToOne()){ // we treat one to one relation as a one to many list
				List<SyncedModel> all = new ArrayList<SyncedModel>();
				for(SyncedModel parent : items){
					SyncedModel child = (SyncedModel) column.getValue(parent);
					if(child != null) all.add(child);
				}
				if(all.size() > 0){
					updateRelatedRows(client, column.getTargetTable(), n, all);
				}
			}
		}
	}
	
	/**
	 * With cascade relations, mutations are built from that node's children. Otherwise one
	 * mutation is built per item, but only when the newest mutation has no parent cascade
	 * mutation.
	 */
	protected List<Mutation> cascadeMutations(MutationAggregation mutation, ProviderClient client, List<SyncedModel> items){
		List<Mutation> list;
	
		// A non-empty cascade relation string is parsed into a TableNode, and one mutation is made
		// per child node.
		if(!mutation.getMetaEntity().getCascadeRelations().equals("")){
			list = cascadeMutations(mutation, items, new TableNode(mutation.getEntityClass(), mutation.getMetaEntity().getCascadeRelations()).getChildren());
		} else {
			list = new ArrayList<Mutation>();
			for(SyncedModel item : items){
				if(mutation.getLastMutation().getParentCascadeMutation() == null){
					// The new mutation targets the item's id and local id, uses the current time,
					// and keeps the retry flag of the last mutation.
					Mutation m = new Mutation(getUserRecord(mutation) != null ? getUserRecord(mutation).getId() : 0L, 
							mutation.getEntityClass(), 
							item.getId(), 
							item.getLocalId(), 
							Calendar.getInstance(), 
							mutation.getLastMutation().isRetry(), null, null);
					m.setParentFromAggregation(mutation);
					list.add(m);
				}
			}
		}
		return list;
	}

	/**
	 * Only the first item of the aggregation's exact class is used, and the loop then breaks. The
	 * result is one mutation per child node, however many items there are, or none when no item
	 * matches.
	 */
	protected List<Mutation> cascadeMutations(MutationAggregation mutation, List<SyncedModel> items, List<TableNode> children) {
		Class<?> cascadeFrom = mutation.getEntityClass();
		List<Mutation> mutations = new ArrayList<Mutation>();
		for(SyncedModel item : items){
			if(item.getClass() == cascadeFrom){
				for(TableNode node : children){
					MetaField f = mutation.getMetaEntity().getFieldByName(node.getColumn().getFieldName());
					Class<?> fType;
					// A list field yields its first type argument, such as Comment for
					// List<Comment>. A plain field yields its own class.
					if(f.getField().getGenericType() instanceof ParameterizedType){ // it's a list
						fType = (Class<?>) ((ParameterizedType) f.getField().getGenericType()).getActualTypeArguments()[0];
					} else { // it's a single object
						fType = (Class<?>) f.getField().getGenericType();
					}
					mutations.add(cascadeMutation(mutation, fType));
					Logger.debug("RestClient", "Cascading to " + fType.getSimpleName());
				}
				break;
			}
		}
		return mutations;
	}

	/**
	 * Builds a list fetch for a whole related type: object id and local id are 0, it is flagged as
	 * cascade, and it is linked to this aggregation as its parent.
	 */
	protected Mutation cascadeMutation(MutationAggregation mutation, Class<?> fType) {
		Mutation parentM = mutation.getLastMutation();
		Mutation m = new Mutation(getUserRecord(mutation) != null ? getUserRecord(mutation).getId() : 0L, 
				(Class<? extends SyncedModel>) fType, 
				0, 
				0, 
				Calendar.getInstance(), 
				parentM.isRetry(), null, null);
		m.setCascade(true);
		m.setParentFromAggregation(mutation);
		return m;
	}

	/**
	 * Creates one fetch mutation per id-only item, with the item's id and a local id of 0, linked
	 * to this aggregation.
	 */
	protected List<Mutation> buildNewMutations(MutationAggregation mutation, ProviderClient client, List<SyncedModel> items){
		List<Mutation> list = new ArrayList<Mutation>();
		for(SyncedModel item : items){
			Mutation newM = new Mutation(getUserRecord(mutation) != null ? getUserRecord(mutation).getId() : 0L, 
					item.getClass(), 
					item.getId(), 
					0L,
					Calendar.getInstance(),
					mutation.getLastMutation().isRetry(), null, null);
			newM.setParentFromAggregation(mutation);
			list.add(newM);
		}
		return list;
	}

	/**
	 * Returns the stored parent for the viaId. When no row exists, it returns a new instance built
	 * through the no-argument constructor, even a private one, with only its id set; it is not
	 * saved here. It returns null when there is no parent field or the id is not positive.
	 */
	protected SyncedModel loadParent(ProviderClient client, MutationAggregation mutation) {
		long id = Long.parseLong(mutation.getLastMutation().getViaId());
		SyncedModel parent = null;
		if(mutation.getMetaEntity().getParentField() != null && id > 0){ 
			parent = (SyncedModel) new EntityLoader<>(client, mutation.getMetaEntity().getParentField().getField().getType()).findById(id);
			if(parent == null){
				try {
					Constructor<?> constructor = mutation.getMetaEntity().getParentField().getField().getType().getDeclaredConstructor();
					constructor.setAccessible(true);
					parent = (SyncedModel) constructor.newInstance();
					MetaTable.forClass(parent.getClass()).getIdColumn().setValue(parent, id);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (InstantiationException e) {
					throw new RuntimeException(e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return parent;
	}
	
	/**
	 * A hook for changing or adding payloads. By default it returns what extractObjects finds.
	 */
	protected List<JSONObject> buildPayloads(ProviderClient client, MutationAggregation mutation, JSONObject root) throws SyncException {
		return extractObjects(root, mutation);
	}

	/**
	 * Object id 0 means a list. The list path, e.g. "data/items", walks objects up to the last
	 * segment, which must be an array. Without a list path, the wrapped "array" key is read. For a
	 * single object, the item path walks objects only, and the final object is the single payload.
	 */
	protected List<JSONObject> extractObjects(JSONObject root, MutationAggregation mutation) throws SyncException {
		List<JSONObject> mL = new ArrayList<JSONObject>();
		try {
			// The first mutation's object id decides between a list and a single object.
			if(mutation.getFirstMutation().getOObjectId() == 0){
				JSONArray array = null;
				String path = mutation.getMetaEntity().getListPath();
				if(path.length() > 0){
					String[] parts = path.split("/");
					JSONObject currentObject = root;
					for(int partIndex = 0; partIndex < parts.length; partIndex++){
						if(partIndex < parts.length - 1){
							// Every segment but the last must be a JSON object, or getJSONObject
							// throws. For example, "data/items" walks into data and reads the
							// items array.
							currentObject = currentObject.getJSONObject(parts[partIndex]);
						} else { // the last part is the payload
							array = currentObject.getJSONArray(parts[partIndex]);
						}
						
					}
				} else {
					// If the body was an object without this key, getJSONArray throws and the
					// failure is raised as a SyncException.
					array = root.getJSONArray(arrayKey);
				}
				for(int a = 0; a < array.length(); a++){
					JSONObject m1 = normalizeObject(array.getJSONObject(a), mutation);
					mL.add(m1);
				}
			} else {
				String path = mutation.getMetaEntity().getItemPath();
				// An empty body leaves root null, and a single-object request then yields no
				// payloads.
				if(root == null){
					return mL;
				}
				if(path.length() > 0){
					String[] parts = path.split("/");
					JSONObject object = root;
					for(int partIndex = 0; partIndex < parts.length; partIndex++){
						object = object.getJSONObject(parts[partIndex]);
					}
					root = object;
				} 
				JSONObject m1 = normalizeObject(root, mutation);
				mL.add(m1);
			}
		} catch (JSONException e) {
			Logger.warn(BaseSyncHandler.class.getSimpleName(), e.toString());
			// The JSON error is logged as a warning and then wrapped, so callers only see a
			// SyncException.
			throw new SyncException(e);
		}
		return mL;
	}
	
	/**
	 * A hook for reshaping each payload before mapping. By default it returns the payload
	 * unchanged.
	 */
	protected JSONObject normalizeObject(JSONObject payload, MutationAggregation mutation) {
		return payload;
	}
	
	/**
	 * Flags the item, and each related item reached through the node's children, as synchronized.
	 * Relations outside the tree keep their flag. The remove-missing and related-row passes in
	 * loadObjects only touch flagged rows.
	 */
	protected void markSynced(TableNode node, SyncedModel item){
		if(item != null){
			item.setSynchronizedId(true);
			for(TableNode n : node.getChildren()){
				MetaColumn column = n.getColumn();
				if(column.isToOne()){
					SyncedModel child = (SyncedModel) column.getValue(item);
					if(child != null)
						markSynced(n, child);
				} else if(column.isToMany()){
					@SuppressWarnings("unchecked")
					List<SyncedModel> list = (List<SyncedModel>) column.getValue(item);
					if(list != null){
						for(SyncedModel i : list){
							markSynced(n, i);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Walks every saved item and its related items for file fields whose local file is absent, and
	 * turns each into a FileRequest mutation.
	 */
	protected List<Mutation> createFileMutations(MutationAggregation mutation, ProviderClient client, List<SyncedModel> items, TableNode rootNode) {
		ArrayList<FileRequest> files = new ArrayList<FileRequest>();
		for(SyncedModel item : items){
			collectFileRequests(mutation, client, files, item, MetaTable.forClass(mutation.getEntityClass()), rootNode);
		}
		return toFileMutations(mutation, client, files);
	}
	
	protected List<FileRequest> collectFileRequests(MutationAggregation mutation, ProviderClient client, List<FileRequest> files, SyncedModel item, MetaTable<?> table, TableNode tableNode) {
		MetaEntity meta = MetaEntity.forClass(item.getClass());
		for(MetaField field : meta.getFileFields()){
			File target = SyncFiles.getFileForField(getContext(), field, item);
			// A null target means no local path could be derived, and an existing file is not
			// fetched again.
			if(target != null && !target.exists()){
				// The field's own value is used as the download URL.
				String url = (String) field.getColumn().getValue(item);
				String fileId = null;
				if(field.getFileIdField() != null){
					fileId = (String) field.getFileIdField().getColumn().getValue(item);
				}
				String mimeType = null;
				if(field.getMimeTypeField() != null){
					mimeType = (String) field.getMimeTypeField().getColumn().getValue(item);
				}
				files.add(new FileRequest(url, fileId, mimeType, item.getClass().getName(), item.getId(), item.getLocalId(), field.getField().getName()));
				Logger.debug("RestClient", "added url " + " for downloading " + url + " for " + field.getField().getName() + " of " + item.getClass().getSimpleName());
			}
		}
		// Children of any type other than to-many are read as a single object.
		for(TableNode childNode : tableNode.getChildren()){
			MetaColumn column = childNode.getColumn();
			if(column.isToMany()){
				@SuppressWarnings("unchecked")
				List<SyncedModel> list = (List<SyncedModel>) column.getValue(item);
				if(list != null){
					for(SyncedModel child : list){
						collectFileRequests(mutation, client, files, child, column.getTargetTable(), childNode);
					}
				}
			} else {
				SyncedModel child = (SyncedModel) column.getValue(item);
				if(child != null){
					collectFileRequests(mutation, client, files, child, column.getTargetTable(), childNode);
				}
			}
		}
		return files;
	}
	
	/**
	 * Each request is converted to JSON with a JsonMapper and stored as the new values of a
	 * FileRequest mutation with ids of 0, linked to this aggregation.
	 */
	private List<Mutation> toFileMutations(MutationAggregation mutation, ProviderClient client, List<FileRequest> files) {
		JsonMapper filter = new JsonMapper<>(FileRequest.class, "", null);
		List<Mutation> listMutations = new ArrayList<Mutation>();
		for(FileRequest file : files){
			JSONObject json = filter.toJsonObject(file);
			Mutation newMutation = new Mutation(getUserRecord(mutation) != null ? getUserRecord(mutation).getId() : 0L, FileRequest.class, 0, 0, Calendar.getInstance(), mutation.getLastMutation().isRetry(), json, null);
			newMutation.setParentFromAggregation(mutation);
			listMutations.add(newMutation);
		}
		return listMutations;
	}

	/**
	 * Adds the table's content URI once, then recurses through the child nodes. Each URI is also
	 * queued for notification here.
	 */
	protected List<Uri> collectUris(MetaTable<?> table, TableNode tableNode, List<Uri> uris) {
		Uri baseUri = table.getContentUri();
		if(!uris.contains(baseUri)){
			uris.add(baseUri);
		}
		queueNotify(baseUri);
		for(TableNode node : tableNode.getChildren()){
			MetaTable<?> cTable = node.getColumn().getTargetTable();
			collectUris(cTable, node, uris);
		}
		return uris;
	}
	
	/**
	 * Called for DELETE replies and, just before onNotFound, for 404s. The default only completes.
	 */
	protected void cleanup(ProviderClient client, MutationAggregation mutation){
		complete();
	}	
	
	/**
	 * State 3 makes applyMutation skip response handling.
	 */
	public void complete(){
		state = 3;
	}
	/**
	 * Connection failures are logged but not reported to the crash reporter here. The 504 path
	 * reports before calling this.
	 */
	protected void onConnectionError(IOException e){
		Logger.error("RestClient","ConnectionError", e);
		state = 4;
		errorType = 2;
		this.error = e;
	}
	/**
	 * Chosen for 4xx codes. The body is capped at 30000 characters before it is reported.
	 */
	protected void onServerError(HttpException e){
		Logger.error("RestClient","ServerError", e);
		state = 4;
		errorType = 5;
		this.error = e;
		if(resultBody != null && resultBody.length() > 30000){
			resultBody = resultBody.substring(0, 30000);
		}
		reportToCrashlytics(e);
	}
	
	/**
	 * Chosen for 5xx and unexpected codes through the cast in handleResponse, with errorType 1 and
	 * the same 30000 character cap.
	 */
	protected void onServerError(Exception e){
		Logger.error("RestClient","ServerError", e);
		state = 4;
		errorType = 1;
		this.error = e;
		if(resultBody != null && resultBody.length() > 30000){
			resultBody = resultBody.substring(0, 30000);
		}
		reportToCrashlytics(e);
	}

	/**
	 * Sends a report only when shouldRetry is true. The report tags the user name, the verb and
	 * URL, the result code, the body and the last mutation, then logs the exception.
	 */
	protected void reportToCrashlytics(Exception e) {
		if(shouldRetry(getUserRecord(syncRequest), syncRequest, resultBody, resultCode)){
			String name = getUserRecord(syncRequest).getName();
			com.crashlytics.android.Crashlytics.setString("user", name);
			com.crashlytics.android.Crashlytics.setString("http_url", HttpWrapper.methodName(syncRequest.getBatchType()) + ": " + requestUrl);
			com.crashlytics.android.Crashlytics.log("mHttpResultCode: " + resultCode);
			com.crashlytics.android.Crashlytics.log("mHttpSource: " + resultBody);
			com.crashlytics.android.Crashlytics.log("mMutationAggregation.getLastMutation(): " + syncRequest.getLastMutation());
			com.crashlytics.android.Crashlytics.logException(e);
		}
	}
	/**
	 * Sets state 4 and errorType 4 with a fixed message. Unlike the other error paths, no report
	 * is sent.
	 */
	protected void onNotFound(){
		Logger.warn("RestClient","404 error");
		state = 4;
		errorType = 4;
		this.error = new HttpException("Response 404: Object not found");
		if(resultBody != null && resultBody.length() > 30000){
			resultBody = resultBody.substring(0, 30000);
		}
	}
	protected void onClientError(Exception e){
		try {
			// An exception with a message and an empty stack trace is logged as a one-line
			// warning, and any other exception is logged with its trace.
			if(e != null && e.getStackTrace() != null && e.getStackTrace().length == 0 && e.getMessage() != null){
				Logger.warn("RestClient","ClientProcessingError: " + e.getMessage());
			}else {
				Logger.error("RestClient","ClientProcessingError",e);
			}
			state = 4;
			errorType = 3;
			this.error = e;
			if(resultBody != null && resultBody.length() > 30000){
				resultBody = resultBody.substring(0, 30000);
			}
			reportToCrashlytics(e);
		} catch(RuntimeException e1){}
	}
	protected void queueNotify(Uri u) {
		// The list's contains check keeps each URI once, so repeated queueing of the same table
		// causes one notification.
		if(!(pendingUris.contains(u))){
			pendingUris.add(u);
		}
	}
	
	/**
	 * Sends one notification for each queued URI. The list is not cleared, so calling this again
	 * notifies them again.
	 */
	public void flushNotifications(){
		final ContentResolver cr = getContext().getContentResolver();
		for(Uri u : pendingUris){
			Logger.debug("RestClient", "NotifyChange on URI: " + u.toString());
			cr.notifyChange(u, null);
		}
	}
	
	public int getState(){
		return state;
	}
	
	public int getErrorType(){
		return errorType;
	}
	
	public String getResultBody(){
		return resultBody;
	}
	/**
	 * Returns null for a null or empty body. A body that is not valid JSON raises a SyncException
	 * on each call until parsing succeeds.
	 */
	public JSONObject getResultJson() throws SyncException{
		if(resultJson == null && getResultBody() != null && !getResultBody().equals("")){
			try {
				resultJson = new JSONObject(getResultBody());
			} catch (JSONException e) {
				throw new SyncException(e);
			}
		}
		return resultJson;
	}
	
	public Exception getError(){
		return error;
	}
	
	protected Context getContext(){
		return context;
	}
	
	public int getResultCode(){
		return resultCode;
	}
}
