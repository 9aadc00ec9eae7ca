/*
 * Registers SpringBeanInitTimer in a StaticApplicationContext with a 100 ms threshold, next to a
 * bean whose initialization sleeps and one that does nothing. Refreshing the context while
 * capturing stdout must print the slow bean's init time and nothing for the fast bean.
 */
package com.selrilin.spring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.support.StaticApplicationContext;

import com.selrilin.util.Stdout;

public class SpringBeanInitTimerTest {

  /**
   * Sleeping 150 ms in afterPropertiesSet puts this bean over the 100 ms minimum.
   */
  public static class SlowBean implements InitializingBean {
    public void afterPropertiesSet() throws Exception {
      Thread.sleep(150);
    }
  }

  public static class FastBean {
  }

  @Test
  public void printsInitTimesAtOrOverTheMinimum() throws Exception {
    StaticApplicationContext context = new StaticApplicationContext();
    MutablePropertyValues settings = new MutablePropertyValues();
    // The threshold is set as a long number of milliseconds on the timer bean.
    settings.add("minTimeToShow", 100L);
    context.registerSingleton("initTimer", SpringBeanInitTimer.class, settings);
    context.registerSingleton("slow", SlowBean.class);
    context.registerSingleton("fast", FastBean.class);

    String printed;
    try {
      // refresh instantiates the singletons, which produces the timing output; close runs even if
      // refresh throws.
      printed = Stdout.capture(context::refresh);
    } finally {
      context.close();
    }
    // "(?s)" lets ".*" cross newlines, and "\d{3,}" requires at least 100 ms.
    assertTrue(printed, printed.matches("(?s).*initTimer\\(com.selrilin.spring.SpringBeanInitTimer\\): Bean slow init time: \\d{3,}ms.*"));
    assertFalse(printed, printed.contains("Bean fast"));
  }
}
