// Stand-in for DeepLinkDispatch (com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate): the runtime
// behind a generated DeepLinkDelegate. dispatchFrom finds the registered entry for the
// activity's intent data and either starts the entry's activity or calls its static method
// (taking (Context, Bundle) or (Context), returning an Intent or an androidx TaskStackBuilder) and
// starts what it returns. The link's parameters (placeholders and query), the incoming extras,
// DeepLink.IS_DEEP_LINK and DeepLink.URI go along as extras (on the last intent of a stack).
package com.airbnb.deeplinkdispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BaseDeepLinkDelegate {
    private final List<? extends Parser> loaders;

    public BaseDeepLinkDelegate(Parser... loaders) {
        this.loaders = Arrays.asList(loaders);
    }

    private DeepLinkEntry findEntry(String uri) {
        for (Parser loader : loaders) {
            DeepLinkEntry entry = loader.parseUri(uri);
            if (entry != null) return entry;
        }
        return null;
    }

    public boolean supportsUri(String uriString) {
        return findEntry(uriString) != null;
    }

    /**
     * This stub only returns the DeepLinkResult, whereas DeepLinkDispatch also reports each
     * dispatch's outcome in a local broadcast that the app can register a receiver for.
     */
    public DeepLinkResult dispatchFrom(Activity activity) {
        if (activity == null) throw new NullPointerException("activity == null");
        Intent source = activity.getIntent();
        Uri uri = source == null ? null : source.getData();
        if (uri == null) return new DeepLinkResult(false, null, "No Uri in given activity's intent.");
        String uriString = uri.toString();
        DeepLinkEntry entry = findEntry(uriString);
        if (entry == null) {
            return new DeepLinkResult(false, uriString, "No registered entity to handle deep link: " + uriString);
        }
        Bundle parameters = source.getExtras() != null ? new Bundle(source.getExtras()) : new Bundle();
        for (Map.Entry<String, String> p : entry.getParameters(uriString).entrySet()) {
            parameters.putString(p.getKey(), p.getValue());
        }
        parameters.putBoolean(DeepLink.IS_DEEP_LINK, true);
        parameters.putString(DeepLink.URI, uriString);
        try {
            if (entry.getType() == DeepLinkEntry.Type.CLASS) {
                Intent intent = new Intent(activity, entry.getActivityClass());
                intent.setAction(source.getAction());
                intent.setData(uri);
                intent.putExtras(parameters);
                activity.startActivity(intent);
                return new DeepLinkResult(true, uriString, null);
            }
            Object target = invoke(entry, activity, parameters);
            if (target instanceof Intent) {
                Intent intent = (Intent) target;
                if (intent.getAction() == null) intent.setAction(source.getAction());
                if (intent.getData() == null) intent.setData(uri);
                intent.putExtras(parameters);
                activity.startActivity(intent);
            } else if (target instanceof TaskStackBuilder) {
                TaskStackBuilder stack = (TaskStackBuilder) target;
                if (stack.getIntentCount() == 0) {
                    return new DeepLinkResult(false, uriString, "Empty task stack from " + entry.getMethod());
                }
                stack.editIntentAt(stack.getIntentCount() - 1).putExtras(parameters);
                stack.startActivities();
            } else {
                return new DeepLinkResult(false, uriString,
                        entry.getMethod() + " returned neither an Intent nor a TaskStackBuilder");
            }
            return new DeepLinkResult(true, uriString, null);
        } catch (ReflectiveOperationException e) {
            return new DeepLinkResult(false, uriString, "Could not deep link to method: " + entry.getMethod() + ": " + e);
        }
    }

    private static Object invoke(DeepLinkEntry entry, Context context, Bundle parameters)
            throws ReflectiveOperationException {
        Class<?> c = entry.getActivityClass();
        try {
            Method m = c.getMethod(entry.getMethod(), Context.class, Bundle.class);
            return m.invoke(null, context, parameters);
        } catch (NoSuchMethodException e) {
            Method m = c.getMethod(entry.getMethod(), Context.class);
            return m.invoke(null, context);
        }
    }
}
