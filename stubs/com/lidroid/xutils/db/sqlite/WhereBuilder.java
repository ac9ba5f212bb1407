// Replacement for xUtils 2 (com.lidroid.xutils, not served): WHERE clause with its values as SQL parameters (?).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    /** op: "=", "!=", "<", ">", "LIKE", ...; a null value gives IS NULL / IS NOT NULL. */
    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    WhereBuilder append(String join, String columnName, String op, Object value) {
        if (join != null) sql.append(' ').append(join).append(' ');
        sql.append('"').append(columnName).append('"');
        if (value == null) {
            sql.append("!=".equals(op) || "<>".equals(op) ? " IS NOT NULL" : " IS NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
