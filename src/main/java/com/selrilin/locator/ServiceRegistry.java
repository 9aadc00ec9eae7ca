package com.selrilin.locator;

/**
 * A registry used to maintain mappings from abstract services to implementations of those services.
 * This is a public interface intended for use at the beginning of the application to define mappings between 
 * services and their implementations.
 * 
 */
public interface ServiceRegistry
{
 
    /**
     * Register an implementation class for the service.
     * 
     * The registration is stored by instantiating the implementation class on first use.
     * 
     * If the same class type is registered again then the previous registration is overwritten.
     * 
     * @param <T>
     *            The registered type.
     * @param type
     *            The abstract (interface) type of the object that will provide services.
     * @param implementation
     *            The specific class that implements the object type.
     */
    public <T> void register(Class<? super T> type, Class<T> implementation);
 
 
    /**
     * Register an instance for the service implementation class. If something else is registered a service using the
     * given type then the previous registration is overwritten by this registration.
     * 
     * @param <T>
     *            Class type of the instance
     * @param type
     *            Class type of the instance
     * @param instance
     *            Instance to be registered as a service
     */
    public <T> void register(Class<? super T> type, T instance);
 
 
    /**
     * Retrieve a service provider of the specific type. If a provider instance has already been registered then that
     * instance will be returned. Otherwise an instance will be instantiated
     * 
     * @param <T>
     *            Class type of the instance
     * @param type
     *            The specific type of service provider
     * @return The service provider of the given type
     */
    public <T> T getService(Class<T> type);
}
