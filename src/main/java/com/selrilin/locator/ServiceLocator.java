package com.selrilin.locator;

import com.selrilin.util.Config;

/**
 * Manages a set of mappings between abstract services and concrete implementations.
 * The class itself is just a static wrapper around the real workhorse the {@link ServiceRegistry}
 * 
 */
public class ServiceLocator {
 
    /**
     * Stays null until setRegistry or the first lookup. getRegistry then fills it from config.
     */
    private static ServiceRegistry _registry = null;
 
    /**
     * Locates the implementation of the given service type and returns and instance of it.
     * @param <T> - Interface class type.
     * @param type - Class of the interface
     * @return return an instance of the interface type.
     */
    public static <T> T getService(Class<T> type)
    {
        // Only fetching the registry holds this class's lock. The lookup itself runs under
        // whatever locking the registry does.
        return getRegistry().getService(type);
    }
 
    /**
     * Set the registry instance to be used by all clients. 
     * If not set it will use the default registry as defined by the {@link Config}.
     * @param registry - An instance of the interface {@link ServiceRegistry}
     */
    public static synchronized void setRegistry(ServiceRegistry registry)
    {
        // Passing null makes the next lookup load the default registry again.
        _registry = registry;
    }
 
    /**
     * Clears any cached services and resets the registry to the default registry instance.
     */
    public static synchronized void reset()
    {
        // Builds a new default registry instead of clearing the old one, so services cached in the
        // old one go with it.
        _registry = getDefaultRegistry();
    }
 
    /**
     * Return the service registry instance.
     * @return An {@link ServiceRegistry} instance.
     */
    private static synchronized ServiceRegistry getRegistry()
    {
        if (_registry == null)
        {
            _registry = getDefaultRegistry();
        }
        return _registry;
    }
 
    private static ServiceRegistry getDefaultRegistry()
    {
        // Reads key "registry" of config module "servicelocator". The named class needs an
        // accessible no-arg constructor.
        String className = Config.getConfig("servicelocator").getValue("registry");
 
        if (className == null)
        {
            throw new RuntimeException("Config module servicelocator value registry is not defined");
        }
 
        try
        {
            // This generic cast checks nothing. A class that is not a ServiceRegistry fails with
            // ClassCastException when newInstance's result is assigned below, and that is caught
            // and wrapped.
            @SuppressWarnings("unchecked")
            Class<ServiceRegistry> klass = (Class<ServiceRegistry>) Class.forName(className);
            return klass.newInstance();
        }
        catch (ClassNotFoundException e)
        {
            throw new RuntimeException("Couldn't load class " + className, e);
        }
        catch (ClassCastException e)
        {
            throw new RuntimeException("Couldn't cast class " + className + " to " + ServiceRegistry.class.getName(), e);
        }
        catch (IllegalAccessException e)
        {
            throw new RuntimeException("Couldn't instantiate class " + className, e);
        }
        catch (InstantiationException e)
        {
            throw new RuntimeException("Couldn't instantiate class " + className, e);
        }
    }
}
