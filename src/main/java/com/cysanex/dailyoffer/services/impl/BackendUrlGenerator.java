/*
 * Builds the backend endpoint URLs from string resources. Each public method joins the shared
 * backend_path with a base segment for its endpoint, picks a query, and passes both to create.
 * create adds the scheme and host from resources and turns the result into a java.net.URL.
 * Resource values are read again on every call through the Resources captured in the constructor.
 * Any URI or URL failure is logged and reaches callers as a null return rather than an exception.
 */
package com.cysanex.dailyoffer.services.impl;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.services.IBackendUrlGenerator;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Implementation of @IBackendUrlGenerator.
 */
public class BackendUrlGenerator implements IBackendUrlGenerator
{
    private static final String TAG = BackendUrlGenerator.class.getName();

    /**
     * Only the Resources of the given context are kept, not the Context itself.
     */
    private final Resources mResources;

    public BackendUrlGenerator(Context context)
    {
        // Failing here, rather than at the first getString call, makes a missing context show up
        // where the generator is built.
        if (context == null)
        {
            throw new IllegalArgumentException("context cannot be null");
        }

        mResources = context.getResources();
    }

    @Override
    public URL user()
    {
        // The path is backend_path, then "/", then the endpoint base, so a base b gives
        // backend_path + "/b". The user endpoint sends no parameters.
        String path = mResources.getString(R.string.backend_path)
                + "/" + mResources.getString(R.string.backendapi_user_base);
        String query = "";
        return create(path, query);
    }

    @Override
    public URL offers(long lastUpdateTime)
    {
        String path = mResources.getString(R.string.backend_path)
                + "/" + mResources.getString(R.string.backendapi_offers_base);
        // Each timestamp endpoint sends the caller's value as a decimal number, so 1500 becomes
        // lastUpdateTime=1500.
        String query = String.format("lastUpdateTime=%d", lastUpdateTime);
        return create(path, query);
    }

    @Override
    public URL featured(long lastUpdateTime)
    {
        String path = mResources.getString(R.string.backend_path)
                + "/" + mResources.getString(R.string.backendapi_featured_base);
        String query = String.format("lastUpdateTime=%d", lastUpdateTime);
        return create(path, query);
    }

    @Override
    public URL flyers(long lastUpdateTime)
    {
        String path = mResources.getString(R.string.backend_path)
                + "/" + mResources.getString(R.string.backendapi_flyers_base);
        String query = String.format("lastUpdateTime=%d", lastUpdateTime);
        return create(path, query);
    }

    public URL flyerPage(String id)
    {
        // Uses the same endpoint as resource(), but sends only the id with a fixed type=8, and no
        // size or email.
        String path = mResources.getString(R.string.backend_path)
                + "/" + mResources.getString(R.string.backendapi_resource_base);
        String query = String.format("id=%s&type=8", id);
        return create(path, query);
    }

    @Override
    public URL coupons(long lastUpdateTime)
    {
        String path = mResources.getString(R.string.backend_path)
                + "/" + mResources.getString(R.string.backendapi_coupons_base);
        String query = String.format("lastUpdateTime=%d", lastUpdateTime);
        return create(path, query);
    }

    @Override
    public URL resource(String id, int width, int height, String email, int type)
    {
        String path = mResources.getString(R.string.backend_path)
                + "/" + mResources.getString(R.string.backendapi_resource_base);
        // Values are inserted as given, so id "a1", width 100, height 50, email "e" and type 2
        // give id=a1&width=100&height=50&email=e&type=2. Characters not allowed in a query are
        // quoted later by the URI constructor in create.
        String query = String.format("id=%s&width=%d&height=%d&email=%s&type=%d", id, width, height, email, type);
        return create(path, query);
    }

    @Override
    public URL categories(long lastUpdateTime)
    {
        String path = mResources.getString(R.string.backend_path)
                + "/" + mResources.getString(R.string.backendapi_categories_base);
        String query = String.format("lastUpdateTime=%d", lastUpdateTime);
        return create(path, query);
    }

    @Override
    public URL products(long lastUpdateTime)
    {
        String path = mResources.getString(R.string.backend_path)
                + "/" + mResources.getString(R.string.backendapi_products_base);
        String query = String.format("lastUpdateTime=%d", lastUpdateTime);
        return create(path, query);
    }

    @Override
    public URL promoCategories(long lastUpdateTime)
    {
        String path = mResources.getString(R.string.backend_path)
                + "/" + mResources.getString(R.string.backendapi_promocategories_base);
        String query = String.format("lastUpdateTime=%d", lastUpdateTime);
        return create(path, query);
    }

    @Override
    public URL homeScreenImage(long lastUpdateTime)
    {
        String path = mResources.getString(R.string.backend_path)
                + "/" + mResources.getString(R.string.backendapi_homescreens_base);
        // Unlike the other timestamp endpoints, this one also sends a platform parameter.
        String query = String.format("lastUpdateTime=%d&platform=android", lastUpdateTime);
        return create(path, query);
    }

    /**
     * Adds the scheme and host from resources to the given path and query. The five-argument URI
     * constructor takes host as the authority and quotes characters that are not allowed in the
     * path or query.
     */
    private URL create(String path, String query)
    {
        String scheme = mResources.getString(R.string.backend_scheme);
        String host = mResources.getString(R.string.backend_host);
        URL result = null;

        try
        {
            // This constructor throws URISyntaxException when the path is not absolute while an
            // authority is given, so backend_path has to start with "/".
            URI uri = new URI(scheme, host, path, query, "");
            result = uri.toURL();
        }
        catch (URISyntaxException exception)
        {
            // Both failures are only logged; result stays null and is returned, so callers must
            // handle a null URL.
            Log.e(TAG, exception.getMessage(), exception);
        }
        catch (MalformedURLException exception)
        {
            Log.e(TAG, exception.getMessage(), exception);
        }

        return result;
    }
}
