package app.sqlite;

public final class SqlStatement implements SqlQuery {
    private final Object[] args;
    private final String sql;

    public SqlStatement(String str) {
        this(str, null);
    }

    /**
     * Float is widened to double. Integer, Short, Byte and Boolean are bound as long, with true as
     * 1 and false as 0. Any other type throws IllegalArgumentException.
     */
    private static void bindArgument(SqlProgram sqlProgram, int i10, Object obj) {
        if (obj == null) {
            sqlProgram.bindNull(i10);
            return;
        }
        if (obj instanceof byte[]) {
            sqlProgram.bindBlob(i10, (byte[]) obj);
            return;
        }
        if (obj instanceof Float) {
            sqlProgram.bindDouble(i10, ((Float) obj).floatValue());
            return;
        }
        if (obj instanceof Double) {
            sqlProgram.bindDouble(i10, ((Double) obj).doubleValue());
            return;
        }
        if (obj instanceof Long) {
            sqlProgram.bindLong(i10, ((Long) obj).longValue());
            return;
        }
        if (obj instanceof Integer) {
            sqlProgram.bindLong(i10, ((Integer) obj).intValue());
            return;
        }
        if (obj instanceof Short) {
            sqlProgram.bindLong(i10, ((Short) obj).shortValue());
            return;
        }
        if (obj instanceof Byte) {
            sqlProgram.bindLong(i10, ((Byte) obj).byteValue());
            return;
        }
        if (obj instanceof String) {
            sqlProgram.bindString(i10, (String) obj);
        } else if (obj instanceof Boolean) {
            sqlProgram.bindLong(i10, ((Boolean) obj).booleanValue() ? 1L : 0L);
        } else {
            throw new IllegalArgumentException("Cannot bind " + obj + " at index " + i10 + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    /**
     * A null array binds nothing. Element k goes to index k+1, so {5, "a"} binds 5 at 1 and "a" at
     * 2.
     */
    public static void bindArgs(SqlProgram sqlProgram, Object[] objArr) {
        if (objArr == null) {
            return;
        }
        int length = objArr.length;
        int i10 = 0;
        int i11 = 0;
        // Bind indexes are 1-based
        while (i10 < length) {
            Object obj = objArr[i10];
            i11++;
            bindArgument(sqlProgram, i11, obj);
            i10++;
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

    /**
     * The array is stored as given, so changes made to it before bindTo are what get bound.
     */
    public SqlStatement(String str, Object[] objArr) {
        this.sql = str;
        this.args = objArr;
    }
}
