package com.selrilin.locatorimpl;

/**
 * Found by ServiceRegistryImpl's naming convention for ServiceLocatorTest.Mismatch, which it does
 * not implement.
 */
public class MismatchImpl {
}
