package com.belnotra.sysdk.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * Puts the database files on external storage (below Android 10), so the saved accounts
 * outlive the app's private data. Without mounted external storage the app's own database
 * directory is used.
 */
public class DatabaseContext extends ContextWrapper {

    private static final String DB_DIR = "/mwzs/database/";

    public DatabaseContext(Context context) {
        super(context);
    }

    @Override
    public File getDatabasePath(String name) {
        // Without mounted external storage, the normal private path is used, so the database still
        // opens.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return super.getDatabasePath(name);
        }
        // The directory is made on first use; every database name resolves inside it.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + DB_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Both overloads go through getDatabasePath, so SQLiteOpenHelper opens the file chosen
        // above; mode is not passed on.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
