/*
 * Runs a TableQuery through its executor's load, reading the owner's join path, built WHERE,
 * arguments and orderBy at call time. An order set after the delegate was created therefore still
 * applies. queryRange forwards limit and offset; listWhere passes 0 for both.
 */
package me.nortavel.ormprovider.loader;

import java.util.List;

class TableQueryDelegate<T> extends ResultQuery<T> {
	final TableQuery<T> owner;
	
	TableQueryDelegate(TableQuery<T> that) {
		owner = that;
	}
	
	@Override
	public List<T> queryRange(int limit, int offset, String additionalClause, Object... additionalArgs) {
		return owner.executor.load(
				owner.modelClass, 
				owner.joinColumns(), additionalClause,
				owner.buildWhere(),
				owner.whereArgs.toArray(), 
				owner.orderBy,
				limit,
				offset,
				additionalArgs
				);
	}
	
	@Override
	public List<T> listWhere(String additionalClause, Object... additionalArgs) {
		return owner.executor.load(
				owner.modelClass, 
				owner.joinColumns(), additionalClause,
				owner.buildWhere(),
				owner.whereArgs.toArray(), 
				owner.orderBy,
				0,
				0,
				additionalArgs
				);
	}

}
