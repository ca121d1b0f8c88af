package me.nortavel.ormprovider.loader;

import java.util.List;

/**
 * first(), firstWhere() and list() are built only on the two abstract methods, which subclasses
 * implement.
 */
public abstract class ResultQuery<T> {

	/**
	 * Execute the query and return the first item in the result set.
	 * 
	 * @return The entity if it exists otherwise null
	 */
	public final T first() {
		return firstWhere((String) null);
	}
	
	/**
	 * Execute the query and return the first item in the result set.
	 * 
	 * @param whereClause the additional WHERE clause (excluding the where)
	 * @param parameters the parameters for the question marks in the clause
	 * 
	 * @return The entity if it exists otherwise null
	 */
	public final T firstWhere(String whereClause, Object... parameters) {
		// The paging values 1 and 0 are passed as they are. What they select is up to the
		// subclass's queryRange.
		List<T> result = queryRange(1, 0, whereClause, parameters);
		return (result.size() == 0 ? null : result.get(0));
	}
	
	/**
	 * Return the entire result set.
	 * 
	 * @return The entire result set
	 */
	public final List<T> list() {
		return listWhere((String)null);
	}
	
	/**
	 * Return the entire result set filtered with an additional WHERE clause.
	 * 
	 * @param whereClause the additional WHERE clause (excluding the where)
	 * @param parameters the parameters for the question marks in the clause
	 * 
	 * @return The filtered result set
	 */
	public abstract List<T> listWhere(String whereClause, Object... parameters);

	/**
	 * Execute the query and return the part of the result set given by the two paging values.
	 * 
	 * @param whereClause the additional WHERE clause (excluding the where)
	 * @param parameters the parameters for the question marks in the clause
	 * 
	 * @return The matching entities
	 */
	public abstract List<T> queryRange(int limit, int offset, String whereClause, Object... parameters);

}
