package com.selrilin.locator;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The standard implementation of the {@link ServiceRegistry}.
 * 
 */
public class ServiceRegistryImpl implements ServiceRegistry {

	private static final Logger LOGGER = Logger.getLogger(ServiceRegistryImpl.class);

	// Map from a type to implementing class
	private final Map<Class<?>, Class<?>> _classes;

	// Map from type to instances made from the class in "_classes"
	private final Map<Class<?>, Object> _classInstances;

	// Map from type to an instance registered
	private final Map<Class<?>, Object> _instances;

	/**
	 * Construct a registry with no provider instances.
	 */
	public ServiceRegistryImpl() {
		// A type's lookup tries _instances first, then the cached _classInstances, then creates an
		// instance from _classes. Each register call clears the type from all three maps first, so
		// only one registration is live per type.
		_classes = new HashMap<Class<?>, Class<?>>();
		_classInstances = new HashMap<Class<?>, Object>();
		_instances = new HashMap<Class<?>, Object>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized <T> void register(Class<? super T> type, Class<T> implementation) {
		Class<?> oldImplementation = _classes.remove(type);
		if (oldImplementation != null) {
			// OK so we've possibly got an old instance to clear out
			_classInstances.remove(type);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Replaced " + type.getName() + " implementation class " + oldImplementation.getName() + " with implementation class "
						+ implementation.getName());
			}
		}

		// If the we're currently storing instances then replace those too
		Object oldInstance = _instances.remove(type);
		if (oldInstance != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Replaced " + type.getName() + " instance " + oldInstance + " with implementation class " + implementation.getName());
			}
		}

		// No instance is built here. getService creates and caches one on the first lookup.
		_classes.put(type, implementation);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized <T> void register(Class<? super T> type, T instance) {
		Class<?> oldImplementation = _classes.remove(type);
		if (oldImplementation != null) {
			// OK so we've possibly got an old instance to clear out
			_classInstances.remove(type);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Replaced " + type.getName() + " implementation class " + oldImplementation.getName() + " with instance " + instance);
			}
		}

		// If the we're currently storing instances then replace those too
		Object oldInstance = _instances.remove(type);
		if (oldInstance != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Replaced " + type.getName() + " instance " + oldInstance + " with instance " + instance);
			}
		}

		// A null instance is stored, but getService treats null as absent and falls through to the
		// class lookup.
		_instances.put(type, instance);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized <T> T getService(Class<T> type) {

		Object registeredInstance = _instances.get(type);
		if (registeredInstance != null) {
			return (type.cast(registeredInstance));
		}

		// Each type keeps one shared instance until it is registered again.
		Object cachedInstance = _classInstances.get(type);
		if (cachedInstance != null) {
			return (type.cast(cachedInstance));
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Instantiating:" + type.getCanonicalName());
		}
		// go from interface name to expected implementation name by appending "Impl" to the class name
		Class<?> implementation = _classes.get(type);

		// With nothing registered, the class is found by naming convention, checked and
		// registered, so later lookups go straight to _classes.
		if (implementation == null) {
			String implementationClassName = type.getPackage().getName() + "impl." + type.getSimpleName() + "Impl";
			try {
				implementation = Class.forName(implementationClassName);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("Couldn't find implementation " + implementationClassName + " of type " + type, e);
			}
			// Rejects a found class that does not implement the type before it gets registered.
			if (!type.isAssignableFrom(implementation)) {
				throw new IllegalArgumentException("Implementation " + implementationClassName + " isn't a subclass of type " + type);
			}

			// OK so we've got a new implementation - so we'll register to speed up the next lookup
			register(type, implementation.asSubclass(type));
		}

		if (implementation != null) {

			try {
				// Needs an accessible no-arg constructor. Constructor failures are wrapped as
				// RuntimeException.
				Object newClassInstance = implementation.newInstance();
				_classInstances.put(type, newClassInstance);
				return (type.cast(newClassInstance));
			} catch (InstantiationException e) {
				throw new RuntimeException("Couldn't instantiate " + implementation.getName(), e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Couldn't instantiate " + implementation.getName(), e);
			}
		}

		throw new IllegalArgumentException("No service registered of type " + type);
	}
}
