package com.selrilin.spring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.support.StaticApplicationContext;

public class SpringBeanInitTimerTest {

  public static class SlowBean implements InitializingBean {
    public void afterPropertiesSet() throws Exception {
      Thread.sleep(150);
    }
  }

  public static class FastBean {
  }

  @Test
  public void printsInitTimesAtOrOverTheMinimum() {
    StaticApplicationContext context = new StaticApplicationContext();
    MutablePropertyValues settings = new MutablePropertyValues();
    settings.add("minTimeToShow", 100L);
    context.registerSingleton("initTimer", SpringBeanInitTimer.class, settings);
    context.registerSingleton("slow", SlowBean.class);
    context.registerSingleton("fast", FastBean.class);

    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      context.refresh();
    } finally {
      System.setOut(out);
      context.close();
    }
    String printed = buf.toString();
    assertTrue(printed, printed.matches("(?s).*initTimer\\(com.selrilin.spring.SpringBeanInitTimer\\): Bean slow init time: \\d{3,}ms.*"));
    assertFalse(printed, printed.contains("Bean fast"));
  }
}
