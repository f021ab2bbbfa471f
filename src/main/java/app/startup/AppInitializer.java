package app.startup;

import tracing.ReportViewModel;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import us.brinonex.elsa.R;

/**
 * Discovers initializer classes named in manifest metadata and creates each one once, after its
 * declared dependencies.
 */
public final class AppInitializer {

    public static final Object lock = new Object();
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    public static volatile AppInitializer instance;
    public final Context appContext;
    public final HashSet<Class<?>> discoveredClasses;
    public final HashMap<Class<?>, Object> createdInitializers;

    public AppInitializer(Context context) {
        // Keeps the application context, so a passed activity context is not retained by the
        // singleton.
        appContext = context.getApplicationContext();
        discoveredClasses = new HashSet<>();
        createdInitializers = new HashMap<>();
    }

    /**
     * Only the context from the first call is used; later calls return the same instance whatever
     * context they pass.
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    public final void discoverAndInitialize(Bundle metadata) {
        String value = appContext.getString(R.string.androidx_startup);
        // With null metadata nothing is discovered or created.
        if (metadata != null) {
            try {
                HashSet initializing = new HashSet();
                Iterator iterator = metadata.keySet().iterator();

                // Metadata keys whose value is the startup marker are initializer class names.
                while(iterator.hasNext()) {
                    String key = (String)iterator.next();
                    String string = metadata.getString(key, (String)null);
                    if (value.equals(string)) {
                        // A key that matches the marker but names no loadable class ends the whole
                        // pass with a StartupException.
                        Class<?> clazz = Class.forName(key);
                        // Matching classes that do not implement Initializer are skipped without
                        // error.
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            this.discoveredClasses.add(clazz);
                        }
                    }
                }

                Iterator discovered = discoveredClasses.iterator();

                // Discovery finishes before any creation, so every matched class is known before
                // the first create runs.
                while(discovered.hasNext()) {
                    this.initializeComponent((Class)discovered.next(), initializing);
                }

            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * The initializing set holds the classes on the current creation path; meeting one again means
     * a dependency cycle.
     */
    public final Object initializeComponent(Class<?> component, HashSet<Class<?>> initializing) {
        boolean tracing = ReportViewModel.isTraceEnabled();
        try {
            if (tracing) {
                Trace.beginSection(ReportViewModel.traceLabel(component.getSimpleName()));
            }

            // This check comes before the cache lookup, so a class that depends on itself,
            // directly or through others, fails here rather than recursing.
            if (initializing.contains(component)) {
                String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
                throw new IllegalStateException(message);
            }

            Object result;
            // A class already created is returned from the map, so each initializer runs create at
            // most once per AppInitializer.
            if (!this.createdInitializers.containsKey(component)) {
                initializing.add(component);

                Initializer<?> initializer;
                List<Class<? extends Initializer<?>>> dependencies;

                try {
                    // Needs a no-argument constructor; a missing one is wrapped in
                    // StartupException by the catch below.
                    Constructor<?> ctor = component.getDeclaredConstructor();
                    initializer = (Initializer)ctor.newInstance();
                    dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator iterator = dependencies.iterator();

                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }

                            Class<?> clazz = (Class)iterator.next();
                            // Dependencies run first, in list order, so their results are in the
                            // map before this create is called.
                            if (!this.createdInitializers.containsKey(clazz)) {
                                this.initializeComponent(clazz, initializing);
                            }
                        }
                    }

                    result = initializer.create(this.appContext);
                    // Removed only after create succeeds, so a sibling that depends on the same
                    // class later does not report a false cycle.
                    initializing.remove(component);
                    this.createdInitializers.put(component, result);
                } catch (Throwable error) {
                    throw new StartupException(error);
                }
            } else {
                result = this.createdInitializers.get(component);
            }

            return result;
        } finally {
            // Ends a section even when tracing was off and none was begun.
            Trace.endSection();
        }
    }
}
