/*
 * Stand-in for the maker's utility library, written from its callers: opens the database that the
 * app bundles in its assets. The asset is copied into the app's database folder on first use, and
 * again whenever the copy's version differs from the one asked for.
 */
package yogurt.apps.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SQLiteHelper {

    private final Context context;
    private final String dbName;
    private final int version;
    private SQLiteDatabase database;

    public SQLiteHelper(Context context, String dbName, int version) {
        this.context = context;
        this.dbName = dbName;
        this.version = version;
    }

    public SQLiteDatabase open() {
        File file = context.getDatabasePath(dbName);
        if (file.exists()) {
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (database.getVersion() == version) {
                return database;
            }
            database.close();
        }
        copyFromAssets(file);
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        database.setVersion(version);
        return database;
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    private void copyFromAssets(File file) {
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(dbName)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot copy the bundled database " + dbName, e);
        }
    }
}
