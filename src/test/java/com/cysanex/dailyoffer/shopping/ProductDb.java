package com.cysanex.dailyoffer.shopping;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.services.impl.DbUpgradeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The product database of one test: the factory's services cached by an earlier test are dropped,
 * SqliteBackend creates the database and the DbUpgradeService it starts is run as the host would,
 * which seeds the catalogue from the bundled asset.
 */
final class ProductDb {
    private ProductDb() {
    }

    static IDbRepository seeded() throws Exception {
        for (Field field : Factory.class.getDeclaredFields()) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        IDbRepository db = Factory.createDbRepository(app);
        db.getCategories();
        Robolectric.buildService(DbUpgradeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> !db.getProductsForShow().isEmpty());
        return db;
    }

    static ShoppingList list(IDbRepository db, int... productIds) {
        ShoppingList list = new ShoppingList();
        list.setName("Εβδομάδα");
        for (int id : productIds) {
            list.addProductId(id);
        }
        assertTrue(db.save(list));
        return list;
    }

    /** Idles the main looper until the condition holds (background threads post to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    static List<String> texts(ListView view, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            texts.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
