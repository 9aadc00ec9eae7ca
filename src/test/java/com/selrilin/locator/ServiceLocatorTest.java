/*
 * Exercises ServiceRegistryImpl's three ways of resolving a service: by naming convention when
 * nothing is registered, by a registered implementation class, and by a registered instance, with
 * the latest registration winning. It also checks that ServiceLocator uses a registry set with
 * setRegistry until reset, then falls back to one built from configuration.
 */
package com.selrilin.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.selrilin.api.service.PartnerService;
import com.selrilin.api.serviceimpl.PartnerServiceImpl;
import com.selrilin.core.service.CryptographyService;
import com.selrilin.core.serviceimpl.CryptographyServiceImpl;

public class ServiceLocatorTest {

  /**
   * The convention-named class MismatchImpl exists but does not implement this interface, which
   * drives the error path.
   */
  public interface Mismatch {
  }

  /**
   * Encrypt uppercases, so a result of "AB" proves this implementation was used.
   */
  public static class Upper implements CryptographyService {
    public String encrypt(String text, String secret) {
      return text.toUpperCase();
    }

    public String decrypt(String hash, String secret) {
      return hash.toLowerCase();
    }
  }

  @Test
  public void registryResolvesClassesInstancesAndConventions() {
    ServiceRegistryImpl registry = new ServiceRegistryImpl();
    CryptographyService byConvention = registry.getService(CryptographyService.class);
    assertTrue(byConvention instanceof CryptographyServiceImpl);
    // The convention-resolved instance is cached: a second lookup returns the same object.
    assertSame(byConvention, registry.getService(CryptographyService.class));

    registry.register(CryptographyService.class, Upper.class);
    assertEquals("AB", registry.getService(CryptographyService.class).encrypt("ab", "s"));
    Upper instance = new Upper();
    // The cast selects the instance overload of register; the exact object is then returned.
    registry.register(CryptographyService.class, (CryptographyService) instance);
    assertSame(instance, registry.getService(CryptographyService.class));
    // Registering a class again replaces the instance registered before it.
    registry.register(CryptographyService.class, CryptographyServiceImpl.class);
    assertTrue(registry.getService(CryptographyService.class) instanceof CryptographyServiceImpl);

    try {
      registry.getService(Mismatch.class);
      fail("MismatchImpl does not implement Mismatch");
    } catch (IllegalArgumentException expected) {
      // The message must contain "isn't a subclass" when the convention-named class has the wrong
      // type.
      assertTrue(expected.getMessage().contains("isn't a subclass"));
    }
    try {
      // No implementation class exists under the convention the fail message spells out, so lookup
      // must throw IllegalArgumentException.
      registry.getService(Runnable.class);
      fail("no java.langimpl.RunnableImpl");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void locatorUsesTheConfiguredRegistry() {
    ServiceRegistryImpl mine = new ServiceRegistryImpl();
    Upper upper = new Upper();
    mine.register(CryptographyService.class, (CryptographyService) upper);
    // setRegistry replaces the static registry; reset in finally restores the configured one so
    // later tests are unaffected.
    ServiceLocator.setRegistry(mine);
    try {
      assertSame(upper, ServiceLocator.getService(CryptographyService.class));
    } finally {
      ServiceLocator.reset();
    }
    // After reset, lookups go through a registry from configuration, so the registered Upper
    // instance is no longer returned.
    CryptographyService fromConfig = ServiceLocator.getService(CryptographyService.class);
    assertNotSame(upper, fromConfig);
    assertTrue(fromConfig instanceof CryptographyServiceImpl);
    assertTrue(ServiceLocator.getService(PartnerService.class) instanceof PartnerServiceImpl);
  }
}
