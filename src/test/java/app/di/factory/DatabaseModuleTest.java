package app.di.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.db.dao.SupplierDao;
import app.entity.Supplier2;

import com.sg.norsalor.refactor.local.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** The app's Room database, as the Hilt module builds it: DSD.db with its tables, suppliers kept by server key. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseModuleTest {

    @Test
    public void createsDsdDbAndUpsertsSuppliersByServerKey() {
        Context context = ApplicationProvider.getApplicationContext();
        AppDatabase database = DatabaseModule.INSTANCE.provideAppDatabase(context);
        SupplierDao suppliers = database.getSupplierDao();

        suppliers.upsertSuppliers(Arrays.asList(new Supplier2(0, 70, "First", "S1", false),
                new Supplier2(0, 71, "Second", "S2", false)));
        suppliers.upsertSuppliers(Arrays.asList(new Supplier2(0, 70, "First renamed", "S1", false)));

        assertTrue(context.getDatabasePath("DSD.db").exists());
        assertEquals(2, suppliers.getAll().size());
        Map<Long, Long> ids = suppliers.mapServerPksToIds(Arrays.asList(70L, 71L, 99L));
        assertEquals(2, ids.size());
        assertEquals("First renamed", suppliers.getAll().stream()
                .filter(s -> s.getSrvPk() == 70).findFirst().get().getFullName());
        database.close();
    }
}
