/*
 * Declares a database handle: Cursor queries from raw SQL or a SqlQuery, SQL execution and
 * compilation, transaction control and state checks; being Closeable, it fits try-with-resources.
 */
package app.sqlite;

import android.database.Cursor;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {
    Cursor rawQuery(String sql);

    void beginTransaction();

    Cursor query(SqlQuery sqlQuery);

    void endTransaction();

    void execSQL(String sql);

    List<Pair<String, String>> getAttachedDbs();

    String getPath();

    boolean inTransaction();

    boolean isOpen();

    CompiledStatement compileStatement(String sql);

    void setTransactionSuccessful();
}
