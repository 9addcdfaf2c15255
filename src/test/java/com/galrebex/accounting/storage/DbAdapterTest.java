package com.galrebex.accounting.storage;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

    @Test
    public void openCreatesEveryDbSchemaTable() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DbAdapter dba = new DbAdapter(ctx);
        dba.open();
        dba.close();

        Set<String> tables = new HashSet<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(DbSchema.DATABASE_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        db.close();
        int checked = 0;
        for (Class<?> schema : DbSchema.class.getDeclaredClasses()) {
            for (Field f : schema.getDeclaredFields()) {
                if (f.getName().equals("TABLE_NAME")) {
                    String name = (String) f.get(null);
                    assertTrue(name + " missing from " + tables, tables.contains(name));
                    checked++;
                }
            }
        }
        assertTrue(checked >= 13);
    }
}
