/*
 * Builds the app's service objects behind their interfaces. The SQLite backend, repository, state
 * preserver and synchronizer are built once and then cached in static fields. Later calls return
 * the cached instance and ignore the Context they are given. The other services are built new on
 * every call. Composite services are built by calling the other factory methods. So the repository
 * and the synchronizer share the one cached state preserver, but each gets its own gateway and URL
 * generator.
 */
package com.cysanex.dailyoffer.factories;

import android.content.Context;

import com.cysanex.dailyoffer.services.IBackendGateway;
import com.cysanex.dailyoffer.services.IBackendUrlGenerator;
import com.cysanex.dailyoffer.services.IConnectivityService;
import com.cysanex.dailyoffer.services.IDbRepository;
import com.cysanex.dailyoffer.services.IDbSynchronizer;
import com.cysanex.dailyoffer.services.IDbUpgrader;
import com.cysanex.dailyoffer.services.IMessenger;
import com.cysanex.dailyoffer.services.IRepository;
import com.cysanex.dailyoffer.services.IResponseDeserializer;
import com.cysanex.dailyoffer.services.ISoundPlayer;
import com.cysanex.dailyoffer.services.IStatePreserver;
import com.cysanex.dailyoffer.services.IStringMatcher;
import com.cysanex.dailyoffer.services.IValidator;
import com.cysanex.dailyoffer.services.impl.BackendUrlGenerator;
import com.cysanex.dailyoffer.services.impl.ConnectivityService;
import com.cysanex.dailyoffer.services.impl.DbBackendDecorator;
import com.cysanex.dailyoffer.services.impl.DbSynchronizer;
import com.cysanex.dailyoffer.services.impl.DbUpgrader;
import com.cysanex.dailyoffer.services.impl.GsonResponseDeserializer;
import com.cysanex.dailyoffer.services.impl.HttpURLConnectionBackendGateway;
import com.cysanex.dailyoffer.services.impl.MediaSoundPlayer;
import com.cysanex.dailyoffer.services.impl.SharedPreferencesStatePreserver;
import com.cysanex.dailyoffer.services.impl.SingleShotRepository;
import com.cysanex.dailyoffer.services.impl.SqliteBackend;
import com.cysanex.dailyoffer.services.impl.StaticMapStringMatcher;
import com.cysanex.dailyoffer.services.impl.ToastMessenger;
import com.cysanex.dailyoffer.services.impl.Validator;

public class Factory {

    /**
     * Each cache stays null until its create method first runs and is set from the Context given
     * on that first call; nothing here resets it, so the instance lasts as long as the class is
     * loaded.
     */
    private static IDbRepository sDbBackend;
    private static IRepository sRepository;
    private static IStatePreserver sStatePreserver;
    private static IDbSynchronizer sDbSynchronizer;

    public static IBackendUrlGenerator createBackendUrlGenerator(Context context) {
        return new BackendUrlGenerator(context);
    }

    /**
     * Each call makes a new gateway with its own URL generator, so callers never share a gateway.
     */
    public static IBackendGateway createBackendGateway(Context context) {
        IBackendUrlGenerator urlGenerator = createBackendUrlGenerator(context);
        return new HttpURLConnectionBackendGateway(urlGenerator);
    }

    public static IResponseDeserializer createResponseDeserializer() {
        return new GsonResponseDeserializer();
    }

    /**
     * The first call builds the repository from a new gateway, deserializer and URL generator plus
     * the cached state preserver; any later call skips the null check's body and returns that same
     * object.
     */
    public static IRepository createRepository(Context context) {
        if (sRepository == null) {
            IBackendGateway gateway = createBackendGateway(context);
            IResponseDeserializer deserializer = createResponseDeserializer();
            IStatePreserver persister = createStatePreserver(context);
            // This generator is separate from the one created inside the gateway above; the
            // repository gets both.
            IBackendUrlGenerator generator = createBackendUrlGenerator(context);

            sRepository = new SingleShotRepository(context, gateway, deserializer, generator, persister);
        }

        return sRepository;
    }

    /**
     * Built once; the DbUpgrader is handed to the SqliteBackend at construction and not kept
     * anywhere else here.
     */
    public static IDbRepository createDbBackend(Context context) {
        if (sDbBackend == null) {
            IDbUpgrader upgrader = new DbUpgrader(context);
            sDbBackend = new SqliteBackend(context, upgrader);
        }

        return sDbBackend;
    }

    /**
     * Not cached: each call wraps the shared backend and shared repository in a new
     * DbBackendDecorator, so decorators from separate calls all act on the same underlying
     * objects.
     */
    public static IDbRepository createDbRepository(Context context) {
        IDbRepository backend = createDbBackend(context);
        IRepository repository = createRepository(context);

        return new DbBackendDecorator(backend, repository);
    }

    public static IConnectivityService createConnectivityService(Context context) {
        return new ConnectivityService(context);
    }

    public static IValidator createValidator(Context context) {
        return new Validator(context);
    }

    /**
     * Shared by createRepository and createDbSynchronizer, whichever runs first creates it.
     */
    public static IStatePreserver createStatePreserver(Context context) {
        if (sStatePreserver == null) {
            sStatePreserver = new SharedPreferencesStatePreserver(context);
        }

        return sStatePreserver;
    }

    public static IStringMatcher createStringMatcher() {
        return new StaticMapStringMatcher();
    }

    /**
     * Built once from a new gateway, the cached state preserver and a new deserializer; the
     * gateway is not the one the repository uses.
     */
    public static IDbSynchronizer createDbSynchronizer(Context context) {
        if (sDbSynchronizer == null) {
            sDbSynchronizer = new DbSynchronizer(
                    context,
                    createBackendGateway(context),
                    createStatePreserver(context),
                    createResponseDeserializer()
            );
        }

        return sDbSynchronizer;
    }

    public static ISoundPlayer createSoundPlayer(Context context) {
        return new MediaSoundPlayer(context);
    }

    public static IMessenger createMessenger(Context context) {
        return new ToastMessenger(context);
    }
}
