package me.nortavel.ormprovider.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nortavel.ormprovider.OrmProvider;

/**
 * The configuration of the app's OrmProvider: its authority, database and model classes. The
 * config class is the type argument of the provider, and there is one config per process.
 */
public abstract class ModelRegistry {
    private static ModelRegistry instance;

    private final Context context;
    private final String authority;

    public ModelRegistry(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    public static ModelRegistry getInstance() {
        return instance;
    }

    /**
     * Returns the config, first creating it for the OrmProvider declared in the manifest when no
     * provider has done so in this process yet.
     */
    public static synchronized ModelRegistry init(Context context) {
        if (instance == null) {
            try {
                ProviderInfo[] providers = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
                for (int i = 0; providers != null && i < providers.length; i++) {
                    Class<?> providerClass = Class.forName(providers[i].name);
                    if (OrmProvider.class.isAssignableFrom(providerClass)) {
                        return create(context, providerClass, providers[i].authority.split(";")[0]);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            throw new IllegalStateException("No OrmProvider found, have you declared one in your manifest?");
        }
        return instance;
    }

    /**
     * Makes sure the config exists for a screen that reads models.
     */
    public static void register(Context context) {
        init(context);
    }

    /**
     * Creates and initializes the config of the given OrmProvider class: its type argument,
     * constructed with the context and the provider's authority.
     */
    public static synchronized ModelRegistry create(Context context, Class<?> providerClass, String authority) {
        // Follows the type arguments up the superclasses, e.g. GbbProvider extends
        // TravelkitProvider<GbbProviderConfig>, whose T is OrmProvider's T.
        Map<TypeVariable<?>, Type> arguments = new HashMap<TypeVariable<?>, Type>();
        for (Class<?> c = providerClass; c != OrmProvider.class; c = c.getSuperclass()) {
            if (c.getGenericSuperclass() instanceof ParameterizedType) {
                ParameterizedType superclass = (ParameterizedType) c.getGenericSuperclass();
                TypeVariable<?>[] variables = c.getSuperclass().getTypeParameters();
                for (int i = 0; i < variables.length; i++) {
                    Type argument = superclass.getActualTypeArguments()[i];
                    arguments.put(variables[i], arguments.containsKey(argument) ? arguments.get(argument) : argument);
                }
            }
        }
        try {
            Constructor<?> constructor = ((Class<?>) arguments.get(OrmProvider.class.getTypeParameters()[0]))
                    .getDeclaredConstructor(Context.class, String.class);
            constructor.setAccessible(true);
            ModelRegistry config = (ModelRegistry) constructor.newInstance(context, authority);
            config.initialize();
            return config;
        } catch (Exception e) {
            throw new RuntimeException("Cannot create the config of " + providerClass.getName(), e);
        }
    }

    /**
     * Makes this the config of the process; subclasses load what depends on the model classes.
     */
    public void initialize() {
        instance = this;
    }

    /**
     * The model classes added by this class and its superclasses; subclasses add to the list.
     */
    public List<Class<?>> createModelClasses() {
        return new ArrayList<Class<?>>();
    }

    public List<Class<?>> getModelClasses() {
        return createModelClasses();
    }

    public Context getContext() {
        return context;
    }

    public String getAuthority() {
        return authority;
    }

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public boolean isCrashReportingEnabled() {
        return false;
    }

    public boolean isAnalyticsEnabled() {
        return false;
    }

    public boolean isAutoSyncEnabled() {
        return false;
    }

    /**
     * Whether the app is built debuggable.
     */
    public static boolean isDebug() {
        return instance != null && (instance.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
