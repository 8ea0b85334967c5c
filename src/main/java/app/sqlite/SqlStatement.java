/*
 * Pairs an SQL string with an optional argument array and, as a SqlQuery, binds those arguments
 * onto a SqlProgram by position. bindArgs walks the array in order, gives element i the index i+1
 * and picks bindNull, bindBlob, bindDouble, bindLong or bindString from the element's runtime
 * type. A null array binds nothing. The array is kept by reference, so changes made to it later
 * show up in the next bindTo.
 */
package app.sqlite;

public final class SqlStatement implements SqlQuery {
    private final Object[] args;
    private final String sql;

    public SqlStatement(String sql) {
        this(sql, null);
    }

    /**
     * Float is widened to double, and Integer, Short and Byte are widened to long; Boolean binds
     * as 1 or 0. Any other type, such as a Character or BigDecimal, throws
     * IllegalArgumentException.
     */
    private static void bindArgument(SqlProgram sqlProgram, int index, Object obj) {
        if (obj == null) {
            sqlProgram.bindNull(index);
            return;
        }
        if (obj instanceof byte[]) {
            sqlProgram.bindBlob(index, (byte[]) obj);
            return;
        }
        if (obj instanceof Float) {
            sqlProgram.bindDouble(index, ((Float) obj).floatValue());
            return;
        }
        if (obj instanceof Double) {
            sqlProgram.bindDouble(index, ((Double) obj).doubleValue());
            return;
        }
        if (obj instanceof Long) {
            sqlProgram.bindLong(index, ((Long) obj).longValue());
            return;
        }
        if (obj instanceof Integer) {
            sqlProgram.bindLong(index, ((Integer) obj).intValue());
            return;
        }
        if (obj instanceof Short) {
            sqlProgram.bindLong(index, ((Short) obj).shortValue());
            return;
        }
        if (obj instanceof Byte) {
            sqlProgram.bindLong(index, ((Byte) obj).byteValue());
            return;
        }
        if (obj instanceof String) {
            sqlProgram.bindString(index, (String) obj);
        } else if (obj instanceof Boolean) {
            sqlProgram.bindLong(index, ((Boolean) obj).booleanValue() ? 1L : 0L);
        } else {
            throw new IllegalArgumentException("Cannot bind " + obj + " at index " + index + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    /**
     * Example: args {"a", null} binds index 1 through bindString and index 2 through bindNull. If
     * one element throws, the loop stops and the earlier indexes stay bound.
     */
    public static void bindArgs(SqlProgram sqlProgram, Object[] args) {
        if (args == null) {
            return;
        }
        int length = args.length;
        int i = 0;
        int index = 0;
        // Bind indexes are 1-based
        while (i < length) {
            Object obj = args[i];
            index++;
            bindArgument(sqlProgram, index, obj);
            i++;
        }
    }

    @Override
    public void bindTo(SqlProgram sqlProgram) {
        bindArgs(sqlProgram, this.args);
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    public SqlStatement(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
    }
}
