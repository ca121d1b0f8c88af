/*
 * Describes one serialized field of a sync entity: its Java field, made accessible, the MetaColumn
 * of the same name, the serialized name, the id key name, and the flags copied from its
 * SerializedField annotation. MetaEntity drives construction in two steps. The constructor derives
 * names from the annotation alone. resolveRelations, called once every field of the entity exists,
 * links this field to sibling fields for file id, mime type, inverse, linked and key-mapped
 * fields. Linked and key-mapped fields point back here through owner.
 */
package me.nortavel.ormsync.meta;

import java.lang.reflect.Field;
import java.util.HashMap;

import me.nortavel.ormprovider.meta.MetaColumn;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.annotation.SerializedField;

public class MetaField {

    public static final String className = MetaField.class.getSimpleName();

    /**
     * Filled by resolveRelations from the annotation's keyMap string, mapping each key to the
     * sibling field it names; it stays empty unless a linked field is set.
     */
    private HashMap<String, MetaField> keyMap = new HashMap<>();

    private MetaField fileIdField;
    private MetaField mimeTypeField;
    private MetaField inverseField;
    private MetaField linkedField;
    /**
     * Set by another field's resolveRelations when this field is that field's linked field or one
     * of its keyMap targets. It is null otherwise, and a field resolved later overwrites it.
     */
    private MetaField owner;
    private String uploadName;

    private int modeMask;
    private String dateFormat;
    private Field javaField;
    private MetaEntity entity;
    private MetaColumn column;
    private boolean toOne;
    private boolean toMany;
    private String customName;
    private SerializedField serializedField;
    private boolean uploadable;
    private boolean file;
    private String relationName;
    private String idName;
    /**
     * A table column looked up through MetaTable, not a sibling MetaField.
     */
    private MetaColumn downloadedColumn;

    /**
     * creates a new meta field, which holds info about a field from an entity class. this model is mainly used to hold
     * meta information and make the java field accessible
     */
    public MetaField(MetaEntity entity, SerializedField serializedField, Field javaField) {

        modeMask = serializedField.modeMask();
        dateFormat = serializedField.dateFormat();

        this.javaField = javaField;
        // Lets callers read and write private entity fields through getField.
        this.javaField.setAccessible(true);

        this.entity = entity;

        // Looked up by Java field name; the table must have a column for every SerializedField,
        // because the next lines call methods on the result.
        column = MetaTable.forClass(entity.getEntityClass()).getColumn(javaField.getName());

        toOne = column.isToOne();
        // A to-many field gets a plural id name below.
        toMany = column.isToMany();
        customName = serializedField.customName();
        this.serializedField = serializedField;

        uploadable = serializedField.uploadable();
        file = serializedField.file();

        // Examples with an alias: "owner" on a to-one field gives relationName owner and idName
        // owner_id. "categories" on a to-many field gives category_ids, and "tags" gives tag_ids.
        // "author,writer_id" splits into relationName author and idName writer_id whatever the
        // cardinality.
        if (serializedField.alias().length() > 0) {
            // The alias "id" maps to the entity's getIdKey.
            if (serializedField.alias().equals("id")) {
                // idName stays null for this field.
                relationName = this.entity.getIdKey();
            } else {
                relationName = serializedField.alias();
                if (relationName.contains(",")) {
                    // Only the first two comma-separated parts are used.
                    String[] split = relationName.split(",");
                    relationName = split[0];
                    idName = split[1];
                } else if (isToMany()) {
                    if (relationName.endsWith("ies")) {
                        idName = relationName.substring(0, relationName.length() - 3) + "y_ids";
                    } else {
                        idName = relationName.substring(0, relationName.length() - 1) + "_ids";
                    }
                } else {
                    idName = relationName + "_id";
                }
            }
        } else {
            // Without an alias, the Java name is converted. For example, mUserProfiles becomes
            // user_profiles with idName user_profile_ids, and a to-one mOwner becomes owner with
            // owner_id.
            relationName = toSnakeCase(javaField.getName());
            if (isToMany()) {
                if (relationName.endsWith("ies")) {
                    idName = relationName.substring(0, relationName.length() - 3) + "y_ids";
                } else {
                    idName = relationName.substring(0, relationName.length() - 1) + "_ids";
                }
            } else {
                idName = relationName + "_id";
            }
        }
    }


    /**
     * connect this field with the field in which it is associated. called after all MetaField models are made for a given
     * meta entity
     */
    public void resolveRelations() {

        // Relation targets are resolved only for file fields. Each target must be a Java field
        // name of the same entity, or getFieldByName throws.
        if (file) {
            // uploadName is set only for file fields and stays null for all others.
            uploadName = serializedField.uploadName();
            if (serializedField.inverseField().length() > 0) {
                inverseField = entity.getFieldByName(serializedField.inverseField());
            }
            if (serializedField.downloadedColumn().length() > 0) {
                downloadedColumn = entity.getTable().getColumn(serializedField.downloadedColumn());
            }
            if (serializedField.fileIdField().length() > 0) {
                fileIdField = entity.getFieldByName(serializedField.fileIdField());
            }
            if (serializedField.mimeTypeField().length() > 0) {
                mimeTypeField = entity.getFieldByName(serializedField.mimeTypeField());
            }
        }

        // Linking applies to any field, whether or not it is a file field.
        if (serializedField.linkedField().length() > 0) {
            linkedField = entity.getFieldByName(serializedField.linkedField());
            linkedField.owner = this;
        }

        if (linkedField != null) {
            // keyMap holds comma-separated "key:fieldName" pairs, e.g. "a:mFoo,b:mBar". Every
            // pair needs a colon, so keyMap must hold at least one pair whenever linkedField is set.
            for (String StringPair : serializedField.keyMap().split(",")) {
                // The key is the text before the first colon, and the field name is the text
                // between the first and second colon.
                String key = StringPair.split(":")[0];
                MetaField field = entity.getFieldByName(StringPair.split(":")[1]);
                field.owner = this;
                // A key repeated in the string keeps the field from its last pair.
                keyMap.put(key, field);
            }
        }
    }


    @Override
    public String toString() {
        // Gives, for example, User-mName, built from the entity's simple class name and the Java
        // field name.
        return entity.getEntityClass().getSimpleName() + "-" + javaField.getName();
    }


    public Field getField() {
        return javaField;
    }

    public String getRelationName() {
        return relationName;
    }

    public String getIdName() {
        return idName;
    }

    public int getModeMask() {
        return modeMask;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public MetaEntity getEntity() {
        return entity;
    }

    public boolean isToOne() {
        return toOne;
    }

    public MetaColumn getColumn() {
        return column;
    }

    public String getCustomName() {
        return customName;
    }

    public boolean isFile() {
        return file;
    }

    public boolean isUploadable() {
        return uploadable;
    }

    public String getUploadName() {
        return uploadName;
    }

    public boolean isToMany() {
        return toMany;
    }

    public MetaField getOwner() {
        return owner;
    }

    public MetaField getLinkedField() {
        return linkedField;
    }

    public HashMap<String, MetaField> getKeyMap() {
        return keyMap;
    }

    public MetaColumn getDownloadedColumn() {
        return downloadedColumn;
    }

    public MetaField getFileIdField() {
        return fileIdField;
    }

    public MetaField getMimeTypeField() {
        return mimeTypeField;
    }

    /**
     * Example: mFirstName drops the m to give FirstName, then each uppercase letter after the
     * first position gets an underscore before it, giving first_name. Consecutive capitals each
     * get their own underscore, so URLPath becomes u_r_l_path.
     */
    private String toSnakeCase(String javaField) {

        // A leading "m" is stripped only when it is a member prefix followed by an uppercase letter.
        if (javaField.startsWith("m") && javaField.length() > 1 && Character.isUpperCase(javaField.charAt(1))) {
            javaField = javaField.substring(1);
        }
        final StringBuilder result = new StringBuilder();

        final int length = javaField.length();
        for (int i = 0; i < length; i++) {
            char c = javaField.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    result.append('_');
                }
                c = Character.toLowerCase(c);
            }
            result.append(c);
        }
        return result.toString();
    }

}
