package com.cysanex.dailyoffer.shopping;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanex.dailyoffer.Host;
import com.cysanex.dailyoffer.factories.Factory;
import com.cysanex.dailyoffer.models.ShoppingList;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.services.impl.DbUpgradeService;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The product database of one test: the factory's services cached by an earlier test are dropped,
 * SqliteBackend creates the database and the DbUpgradeService it starts is run as the host would,
 * which seeds the catalogue from the bundled asset.
 */
final class ProductDb {
    private ProductDb() {
    }

    static IDbRepository seeded() {
        Application app = Host.newProcess();
        IDbRepository db = Factory.createDbRepository(app);
        db.getCategories();
        Robolectric.buildService(DbUpgradeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Host.waitFor(() -> !db.getProductsForShow().isEmpty());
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

    static List<String> texts(ListView view, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            texts.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
