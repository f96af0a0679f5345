package com.bravadex.tmreader.common.database;

import android.database.DatabaseUtils;

import java.util.Collection;

/**
 * Pieces of SQL where clauses.
 */
public class DbUtils {

    /** "a = ? and b = ?" for the given columns, to be bound with whereArgs in the same order. */
    public static String buildWhereClause(String... columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            if (sb.length() > 0) {
                sb.append(" and ");
            }
            sb.append(column).append(" = ?");
        }
        return sb.toString();
    }

    /** The values as quoted SQL literals, comma separated, for an "in (...)" clause. */
    public static String joinInValues(Collection<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
        }
        return sb.toString();
    }
}
