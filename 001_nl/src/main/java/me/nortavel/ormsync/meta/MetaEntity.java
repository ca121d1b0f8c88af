/*
 * Builds and caches sync metadata for each entity class that carries a SyncEndpoint annotation.
 * The metadata holds endpoint settings copied from the annotation, plus one MetaField for each
 * Java field annotated with SerializedField. loadAll fills the static class-to-entity map once,
 * and forClass reads from it, falling back to the class MetaClasses reports as registered. The
 * constructor runs in two passes: it first creates every MetaField and sorts it into the file,
 * upload and linked lists, then calls resolveRelations on each, because relations look up sibling
 * fields by name. The id field is matched last, through the MetaTable's id column.
 */
package me.nortavel.ormsync.meta;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nortavel.ormprovider.meta.MetaClasses;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.util.ReflectionUtils;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;

import org.apache.commons.lang3.StringUtils;

public class MetaEntity {

    /**
     * Shared by all callers. It stays null until the first loadAll call, and loadAll fills it only
     * while it is null, so a later call with other classes adds nothing.
     */
    static Map<Class<?>, MetaEntity> entities;

    private Class<?> entityClass;
    private String tableName;
    private String uriPath;
    private String itemRelations;
    private String listRelations;
    private String itemPath;
    private String listPath;
    private String idKey;
    private int writeMethod;
    private String cascadeRelations;
    private boolean syncEnabled;
    private boolean removeMissing;
    private String rootKey;
    private String contentType;
    private boolean sendNestedWhole;

    private List<MetaField> fields;
    private List<MetaField> uploadFields;
    private List<MetaField> fileFields;
    private List<MetaField> linkedFields;
    private MetaField parentField;
    private MetaField idField;

    /**
     * The class must carry SyncEndpoint, since every setting below is read from that annotation;
     * loadAll checks this before calling.
     */
    public MetaEntity(Class<?> syncEntityClass) {

        SyncEndpoint syncEndpoint = syncEntityClass.getAnnotation(SyncEndpoint.class);
        entityClass = syncEntityClass;
        // tableName takes the annotation's path value, while the database table itself comes from
        // getTable.
        tableName = syncEndpoint.path();
        uriPath = syncEndpoint.uriPath();
        itemRelations = syncEndpoint.itemRelations();
        listRelations = syncEndpoint.listRelations();
        itemPath = syncEndpoint.itemPath();
        listPath = syncEndpoint.listPath();
        idKey = syncEndpoint.idField();
        writeMethod = syncEndpoint.writeMethod();
        cascadeRelations = syncEndpoint.cascadeRelations();
        syncEnabled = syncEndpoint.syncEnabled();
        removeMissing = syncEndpoint.removeMissing();
        rootKey = syncEndpoint.rootKey();
        contentType = syncEndpoint.contentType();
        sendNestedWhole = syncEndpoint.sendNestedWhole();

        fields = new ArrayList<>();
        uploadFields = new ArrayList<>();
        fileFields = new ArrayList<>();
        linkedFields = new ArrayList<>();
        // ReflectionUtils returns a map from each Field to its SerializedField annotation, so the
        // raw entries need the casts below. Fields are appended in that map's iteration order, and
        // the lookup methods return the first match in this order.
        for (Map.Entry entry : ReflectionUtils.getAnnotatedFields(syncEntityClass, Object.class, SerializedField.class).entrySet()) {

            Field field = (Field) entry.getKey();
            SerializedField serializedField = (SerializedField) entry.getValue();

            MetaField metaEntityField = new MetaField(this, serializedField, field);
            fields.add(metaEntityField);

            // parentField is set only when group is non-empty and equals a Java field name;
            // otherwise it stays null.
            if (syncEndpoint.parentField().length() > 0 && field.getName().equals(syncEndpoint.parentField())) {
                parentField = metaEntityField;
            }

            // fileFields holds every file field. uploadFields is the subset that is also
            // isUploadable.
            if (metaEntityField.isFile()) {
                fileFields.add(metaEntityField);
                if (metaEntityField.isUploadable()) {
                    uploadFields.add(metaEntityField);
                }
            }

            // A field counts as linked when its customName is non-empty; isNotEmpty is also false
            // for null.
            if (StringUtils.isNotEmpty(metaEntityField.getCustomName())) {
                linkedFields.add(metaEntityField);
            }
        }

        // Second pass: resolveRelations calls getFieldByName on this entity, which only searches
        // fields, so it can only run after the loop above has added every field.
        for (MetaField metaEntityField : fields) {
            metaEntityField.resolveRelations();
        }


        // This also resolves only after all fields exist. It throws if the id column's Java
        // field has no SerializedField.
        if (getTable().getIdColumn() != null) {
            idField = getFieldByName(getTable().getIdColumn().getFieldName());
        }
    }

    /**
     * Returns the cached entity. On a miss, it asks MetaClasses for the registered class and
     * retries with that class. For example, a class missing from the map resolves to its
     * registered class and gets that class's entity. It throws NullPointerException with a message
     * when no registered class is found.
     */
    public static MetaEntity forClass(Class<?> clazz) {
        MetaEntity modelClass = MetaEntity.entities.get(clazz);

        if (modelClass == null) {
            // otherwise look up the class it was registered under and use that instead
            Class registeredClass = MetaClasses.findRegisteredClass(clazz, true);
            if (registeredClass != null) {
                clazz = registeredClass;
            } else {
                throw new NullPointerException("The class " + clazz.getName() + " was not loaded in the database. Please add it to your config class and use the SyncEntity annotation");
            }
            modelClass = forClass(clazz);
        }

        return modelClass;
    }


    /**
     * Synchronized so that two first calls cannot both build the map. Classes without SyncEndpoint
     * are skipped, and a class listed twice is built again and replaces its earlier entry.
     */
    public static synchronized void loadAll(List<Class<?>> classes) {
        if (entities == null) {
            entities = new HashMap<>();
            for (Class<?> entityClass : classes) {
                if (entityClass.getAnnotation(SyncEndpoint.class) != null) {
                    MetaEntity entity = new MetaEntity(entityClass);
                    entities.put(entityClass, entity);
                }
            }
            Logger.log("MetaEntity", "MetaEntities loaded: " + entities.size());
        } else {
            Logger.log("MetaEntity", entities.size() + " MetaEntities were already loaded.");
        }
    }

    /**
     * Linear search comparing Field objects with equals. It returns null rather than throwing when
     * the field has no MetaField.
     */
    public MetaField findField(Field field) {

        for (MetaField fieldModel : fields) {
            if (fieldModel.getField().equals(field)) {
                return fieldModel;
            }
        }
        return null;
    }

    /**
     * Matches the serialized relation name (the alias or the snake_case name), not the Java field
     * name, and returns null when nothing matches.
     */
    public MetaField findFieldByName(String fieldName) {

        for (MetaField fieldModel : fields) {
            if (fieldModel.getRelationName().equals(fieldName)) {
                return fieldModel;
            }
        }
        return null;
    }

    /**
     * Matches the Java field name and throws when nothing matches; relation resolution relies on
     * this to fail on a name that does not exist.
     */
    public MetaField getFieldByName(String fieldName) {
        for (MetaField fieldModel : fields) {
            if (fieldModel.getField().getName().equals(fieldName)) {
                return fieldModel;
            }
        }

        throw new RuntimeException("could not find field " + fieldName + " in " + entityClass.getSimpleName() + " class.");
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this entity's
     * metadata. The upload fields are always a subset of the file fields.
     */
    public List<MetaField> getUploadFields() {
        return uploadFields;
    }

    public List<MetaField> getFileFields() {
        return fileFields;
    }

    public List<MetaField> getFields() {
        return fields;
    }

    public String getTableName() {
        return tableName;
    }

    public String getUriPath() {
        return uriPath;
    }

    public String getItemRelations() {
        return itemRelations;
    }

    public String getIdKey() {
        return idKey;
    }

    /**
     * Null unless the annotation's parentField names one of the serialized Java fields.
     */
    public MetaField getParentField() {
        return parentField;
    }

    public String getListRelations() {
        return listRelations;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    /**
     * Looked up through MetaTable on each call instead of being stored. The constructor calls it
     * before this entity has been put into the entities map.
     */
    public MetaTable<?> getTable() {
        MetaTable<?> table = MetaTable.forClass(entityClass);
        return table;
    }

    public int getWriteMethod() {
        return writeMethod;
    }

    public String getCascadeRelations() {
        return cascadeRelations;
    }

    public boolean isRemoveMissing() {
        return removeMissing;
    }

    public String getRootKey() {
        return rootKey;
    }

    public String getItemPath() {
        return itemPath;
    }

    public String getListPath() {
        return listPath;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Null when the table has no id column.
     */
    public MetaField getIdField() {
        return idField;
    }

    public boolean isSendNestedWhole() {
        return sendNestedWhole;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }
}
