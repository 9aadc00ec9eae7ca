package com.selrilin.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Captures what a piece of code prints to System.out, for the tests of the command-line tools.
 */
public class Stdout {

  public interface Call {
    void run() throws Exception;
  }

  public static String capture(Call call) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try {
      call.run();
    } finally {
      System.setOut(out);
    }
    return buf.toString("UTF-8");
  }
}
