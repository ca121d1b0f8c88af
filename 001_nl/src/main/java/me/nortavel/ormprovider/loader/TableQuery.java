package me.nortavel.ormprovider.loader;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import me.nortavel.ormprovider.util.ArrayJoiner;
import me.nortavel.ormprovider.meta.MetaColumn;
import me.nortavel.ormprovider.meta.MetaTable;

/**
 * and() returns a new query that shares the joins and executor. orderBy() instead changes this
 * instance and returns its delegate.
 */
public final class TableQuery<T> extends ResultQuery<T> {
	EntityLoader<?> executor;
	List<Object> whereArgs;
	String orderBy;
	Class<T> modelClass;
	private List<String> joins;
	private String whereClause;
	private List<String> conditions;
	private ResultQuery<T> delegate = new TableQueryDelegate<T>(this);

	TableQuery(Class<T> itemType, List<String> joins, EntityLoader<?> executor, List<String> conditions, String where, List<Object> valList) {
		modelClass = itemType;
		this.joins = joins;
		this.executor = executor;
		this.conditions = conditions;
		this.whereClause = where;
		this.whereArgs = valList;
	}
	
	/**
	 * Create a new query with the specified whereclause applied.
	 * 
	 * @param c a context
	 * @param itemType the class of the entities being constructed by this query
	 * @param where the WHERE clause in the form excluding the 'WHERE' 
	 * @param args any number of arguments to the where statement, these can be a List also
	 */
	public TableQuery(Context c, Class<T> itemType, String where, Object... args) {
		// The args are copied into a LinkedList so that and() can append to a copy without
		// touching the caller's array.
		this(itemType, new LinkedList<String>(), new EntityLoader<T>(c, itemType), new LinkedList<String>(), where, new LinkedList<Object>(Arrays.asList(args)));
	}
	
	/**
	 * Create a new query that is inherited from this one with an additional WHERE condition
	 * 
	 * @param where the WHERE clause in the form excluding the 'WHERE' 
	 * @param args any number of arguments to the where statement, these can be a List also
	 */
	public TableQuery<T> and(String where, Object... args) {
		List<Object> parms = new LinkedList<Object>(whereArgs);
		if (args != null) {
			parms.addAll(Arrays.asList(args));
		}
		// Both clauses are parenthesised, e.g. "a = ?" and "b = ?" give "(a = ? AND b = ?)".
		// Arguments stay in the same order.
		return new TableQuery<T>(modelClass, joins, executor, new LinkedList<String>(conditions), "(" + whereClause + " AND " + where + ")", parms);		
	}
	
	@Override
	public List<T> queryRange(int limit, int offset, String additionalClause, Object... additionalArgs) {
		return delegate.queryRange(limit, offset, additionalClause, additionalArgs);
	}
	
	@Override
	public List<T> listWhere(String additionalClause, Object... additionalArgs) {
		return delegate.listWhere(additionalClause, additionalArgs);
	}	

	/**
	 * Add an ORDER BY clause to the query, this must be the last clause if specified
	 * 
	 * @param order the ORDER BY clause in the form excluding the actual 'ORDER BY'
	 */
	public ResultQuery<T> orderBy(String order) {
		// Applies to every later call on this query and its delegate. The returned view offers
		// only the listing and paging methods.
		this.orderBy = order;
		return delegate;
	}
	
	/**
	 * Delete the items matched by this query.
	 *
	 * @return the number of rows that were deleted
	 */
	public int delete(Object... extra) {
		return executor.delete(
				joinColumns(), buildWhere(), whereArgs.toArray(), extra);
	}

	/*package*/ String buildWhere() {
		// Without joins the clause is returned unchanged. With joins, the conditions and the
		// qualified clause are joined with AND, falling back to the raw clause when both are
		// empty.
		String fullWhere = whereClause;
		if (joins != null && !joins.isEmpty()) {
			StringBuilder buffy = new StringBuilder();
			String join = "";
			if (conditions != null) {
				for (String where : conditions) {
					buffy.append(join);
					buffy.append(where);
					join = " AND ";
				}
			}
			if (whereClause != null) {
				buffy.append(join);
				buffy.append(qualifyColumns(whereClause, modelClass, joins));
			}			
			fullWhere = buffy.length() == 0 ? whereClause : buffy.toString();
		}
		return fullWhere;
	}
	
	final String joinColumns(){
		if (joins.isEmpty()){
			return null;
		} else {
			// Join names separated by '>', e.g. ["a", "b"] gives "a>b". Returns null when there
			// are no joins.
			return ArrayJoiner.join(joins.toArray(), '>');
		}
	}


	// Prefixes every standalone occurrence of a column name with the alias of the current join level
	private static <T> String qualifyColumns(String where, Class<T> modelClass, List<String> joins) {
		if (where == null) {
			return null;
		}
		List<MetaColumn> columns = MetaTable.forClass(modelClass).getColumns();
		// A column name counts only when each neighbour is one of these characters or the end of
		// the string. Names next to quotes, commas or dots stay unprefixed.
		List<Character> delimeters = Arrays.asList('\t', ' ', '*', '/', '!', '~', '>', '<', '=', '|', '&', '+', '-', '(', ')');
		for (MetaColumn mp : columns) {
			// Virtual columns are never qualified.
			if (!mp.isVirtual()) {
				int start = 0;
				while ((start = where.indexOf(mp.getColumnName(), start)) != -1) {
					boolean match = true;
					int left = start - 1;
					int right = mp.getColumnName().length() + start;
					if (left >= 0 && !delimeters.contains(where.charAt(left))) {
						match = false;
					}
					if (right < where.length() && !delimeters.contains(where.charAt(right))) {
						match = false;
					}
					if (match) {
						// The alias is the number of joins, e.g. two joins turn "name" into
						// "[/2].name".
						String column = "[/" + (joins.size()) + "].";
						where = where.substring(0, start) + column + where.substring(start);
						// Moves past the inserted prefix so the same occurrence is not matched
						// again.
						start += column.length() + 1;
					} else {
						start++;
					}
				}
			}
		}
		return where;
	}
	
}
