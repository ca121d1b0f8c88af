package me.nortavel.ormprovider.util;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.meta.MetaColumn;
import me.nortavel.ormprovider.meta.MetaTable;

/**
 * A tree of relations from a model class, read from a spec of relation field names: commas
 * separate siblings and brackets hold a relation's own relations, as in
 * "mTripLegs(mMode,mTripLegStops),mPlannerRequestOv". Each child holds the relation column that
 * leads to it from its parent.
 */
public class TableNode {
    private final MetaTable<?> table;
    private final MetaColumn column;
    private final List<TableNode> children = new ArrayList<TableNode>();

    public TableNode(Class<?> type) {
        this(type, "");
    }

    public TableNode(Class<?> type, String spec) {
        this(MetaTable.forClass(type), null);
        parseChildren(spec, 0);
    }

    private TableNode(MetaTable<?> table, MetaColumn column) {
        this.table = table;
        this.column = column;
    }

    // Reads "name(children)" items up to a closing bracket or the end; returns the position after it
    private int parseChildren(String spec, int position) {
        while (position < spec.length() && spec.charAt(position) != ')') {
            int end = position;
            while (end < spec.length() && ",()".indexOf(spec.charAt(end)) < 0) {
                end++;
            }
            TableNode child = addChild(spec.substring(position, end).trim());
            position = end;
            if (position < spec.length() && spec.charAt(position) == '(') {
                position = child.parseChildren(spec, position + 1);
            }
            if (position < spec.length() && spec.charAt(position) == ',') {
                position++;
            }
        }
        return position + 1;
    }

    private TableNode addChild(String fieldName) {
        TableNode child = getChild(fieldName);
        if (child == null) {
            MetaColumn relation = table.getColumn(fieldName);
            if (relation == null || relation.getTargetTable() == null) {
                throw new IllegalArgumentException(fieldName + " is no relation of " + table.getEntityClass().getName());
            }
            child = new TableNode(relation.getTargetTable(), relation);
            children.add(child);
        }
        return child;
    }

    public MetaTable<?> getTable() {
        return table;
    }

    /**
     * The relation leading here from the parent node; null at the root.
     */
    public MetaColumn getColumn() {
        return column;
    }

    public List<TableNode> getChildren() {
        return children;
    }

    public boolean hasChild(String fieldName) {
        return getChild(fieldName) != null;
    }

    public TableNode getChild(String fieldName) {
        for (TableNode child : children) {
            if (child.column.getFieldName().equals(fieldName)) {
                return child;
            }
        }
        return null;
    }
}
