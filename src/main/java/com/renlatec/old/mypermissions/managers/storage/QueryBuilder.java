package com.renlatec.old.mypermissions.managers.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the conditions of a query: each condition holds its own ? placeholders, and the values
 * bound to them are kept in the same order.
 */
public abstract class QueryBuilder {

	private final ArrayList<String> conditions = new ArrayList<String>();

	private final ArrayList<String> arguments = new ArrayList<String>();

	private String orderBy;

	protected final void addCondition(String condition, Object... args) {
		conditions.add("(" + condition + ")");
		for (Object arg : args) {
			arguments.add(String.valueOf(arg));
		}
	}

	/**
	 * Builds "column IN (?,?,?)" for the given values, so each value is bound on its own.
	 */
	protected final void addInCondition(String column, List<String> values) {
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			placeholders.append(i == 0 ? "?" : ",?");
		}
		addCondition(column + " IN (" + placeholders + ")", values.toArray());
	}

	protected final void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	/**
	 * Called before the query is read, so subclasses can turn their settings into conditions.
	 */
	protected abstract void build();

	public final String getSelection() {
		conditions.clear();
		arguments.clear();
		build();
		if (conditions.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String condition : conditions) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append(condition);
		}
		return sb.toString();
	}

	/**
	 * Valid after getSelection.
	 */
	public final String[] getSelectionArgs() {
		return arguments.toArray(new String[0]);
	}

	public final String getOrderBy() {
		return orderBy;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + getSelection() + " " + Arrays.toString(getSelectionArgs()) + " order by " + orderBy + "}";
	}
}
