package com.galrebex.accounting.probe;

import android.os.Environment;
import com.galrebex.accounting.storage.DbAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeBackupTest {
    @Test public void a() { p(); }
    @Test public void b() { p(); }
    private void p() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open(); db.close();
        System.out.println("DATA " + Environment.getDataDirectory());
        System.out.println("EXT " + Environment.getExternalStorageDirectory() + " " + Environment.getExternalStorageState());
        System.out.println("DBPATH " + RuntimeEnvironment.getApplication().getDatabasePath("GalrebexDB"));
        System.out.println("DEI " + com.galrebex.accounting.DbExportImport.DATA_DIRECTORY_DATABASE + " exists=" + com.galrebex.accounting.DbExportImport.DATA_DIRECTORY_DATABASE.exists());
        System.out.println("DEIDIR " + com.galrebex.accounting.DbExportImport.DATABASE_DIRECTORY);
    }
}
