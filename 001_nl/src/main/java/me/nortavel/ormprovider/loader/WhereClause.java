/*
 * Turns a WHERE clause with question marks and its Java parameters into SQL text and a matching
 * String argument array. Each ? is filled in order. A null becomes IS NULL or IS NOT NULL where
 * the operator allows, and a List expands to a bracketed list of placeholders. A byte array is
 * written inline through BlobEncoder, and any other value stays a placeholder bound through
 * DbValues. A null where leaves sql and args null.
 */
package me.nortavel.ormprovider.loader;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.parsing.BlobEncoder;
import me.nortavel.ormprovider.parsing.DbValues;

public class WhereClause {
	String sql = null;
	String[] args = null;
	
	public WhereClause(String where, Object[] parameters) {
		
		if (where != null) {
			int argCount = 0;
			int i = 0;
			// Counts every ?, including any inside quoted text, and this count must equal the
			// number of parameters.
			while ((i = where.indexOf("?", i)) >= 0) {
				argCount++;
				i++;
			}
			if ((argCount > 0 && parameters == null) || (parameters != null && argCount != parameters.length)) {
				throw new RuntimeException(
						"Invalid number of arguments for the WHERE clause \"" + where + "\", check the questionmarks");
			}
			StringBuilder buffy = new StringBuilder();
			List<String> argList = new ArrayList<String>();
			// split drops trailing empty strings. For example, "a = ? AND b IN ?" with [null, [1,
			// 2]] gives the pieces "a = " and " AND b IN ". It ends as " a IS NULL AND b IN (?,?)"
			// with args "1" and "2".
			String[] pieces = where.split("\\?");
			for (int x = 0; x < argCount; x++) {
				if (parameters[x] == null) {
					String fragment = pieces[x];
					while (fragment.endsWith(" ")) {
						fragment = fragment.substring(0, fragment.length() - 1);
					}
					buffy.append(" ");
					// "==" and "!=" are tested before "=" because both also end in "=". The column
					// text is trimmed and written after a space.
					if (fragment.endsWith("==")) {
						buffy.append(fragment.substring(0, fragment.length() - 2).trim());
						buffy.append(" IS NULL");
					} else if (fragment.endsWith("!=")) {
						buffy.append(fragment.substring(0, fragment.length() - 2).trim());
						buffy.append(" IS NOT NULL");
					} else if (fragment.endsWith("=")) {
						buffy.append(fragment.substring(0, fragment.length() - 1).trim());
						buffy.append(" IS NULL");
					} else if (fragment.endsWith("<>")) {
						buffy.append(fragment.substring(0, fragment.length() - 2).trim());
						buffy.append(" IS NOT NULL");
					} else {
						// Any other operator keeps its placeholder and binds the null through
						// DbValues.toDbString.
						buffy.append(pieces[x]);
						buffy.append("?");
						argList.add(DbValues.toDbString(parameters[x]));
					}
				} else {
					buffy.append(pieces[x]);
					Class<?> type = parameters[x].getClass();
					// A byte array is the only array type accepted.
					if (type.isArray() && !type.getComponentType().equals(byte.class)) {
						throw new RuntimeException("Non byte arrays are not allowed as parameters for the where-clause. Use List instead (hint: Arrays.asList).");
					}
					if (List.class.isAssignableFrom(type)) {
						List<String> items = new ArrayList<String>();
						// Null elements are dropped, and the rest are bound with toString, not
						// DbValues.
						for (Object obj : ((List<?>) parameters[x])) {
							if (obj != null){
								items.add(obj.toString());
							}
						}
						if (items.size() > 0) { 
							for (int loc = 0; loc < items.size(); loc++) {
								if (loc == 0) { buffy.append("("); }
								buffy.append("?");
								if (loc < items.size() - 1) {buffy.append(",");}
								if (loc == items.size() - 1) { buffy.append(")"); }
							}
						} else {
							// An empty list yields "()" and adds no arguments.
							buffy.append("()");
						}
						argList.addAll(items);
					} else if (byte[].class.isAssignableFrom(type)) {
						// A blob is written into the SQL and adds no entry to args.
						buffy.append(BlobEncoder.encode((byte[]) parameters[x]));
					} else {
						buffy.append("?");
						argList.add(DbValues.toDbString(parameters[x]));
					}
				}
			}
			// Appends the text after the last ?, when split kept any.
			if (argCount < pieces.length) {
				buffy.append(pieces[(pieces.length - 1)]);
			}
			sql = buffy.toString();
			args = new String[argList.size()];
			for (int y = 0; y < argList.size(); y++) {
				args[y] = argList.get(y);
			}
		}
	}
	
	public String getSql() {
		return sql;
	}
	
	public String[] getArgs() {
		return args;
	}
	
}
