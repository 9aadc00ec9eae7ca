package com.selrilin.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.logging.Log;

public class SubProcess {

  public static final int BUFFER_SIZE = 1024;
  public static final int STD_WAIT_TIME = 100;

  /**
   * reads a stream if it can and collects the data into a StringBuilder
   */
  public static class Rdr implements Runnable {

    private String descriptor;
    private Reader in;
    private StringBuilder sb;
    private Exception caught;
    private Log logger;

    public Rdr(String descriptor, Reader in, StringBuilder sb, Log logger) {
      this.descriptor = descriptor;
      this.in = in;
      this.sb = sb;
      this.logger = logger;
    }

    public Exception getCaught() {
      return caught;
    }

    public StringBuilder getResult() {
      return sb;
    }

    public Reader getReader() {
      return in;
    }

    public String getDescriptor() {
      return descriptor;
    }

    public void run() {
      try {
        char[] buf = new char[BUFFER_SIZE];
        while (in != null) {
          // Local copy because stop() may set in to null from another thread.
          Reader r = in;
          int rd = -1;
          if (r != null) {
            if (logger != null && logger.isDebugEnabled()) { logger.debug("about to read from " + descriptor); }
            rd = r.read(buf);
          }
          if (rd == -1) {
            if (logger != null && logger.isDebugEnabled()) { logger.debug(descriptor + " reached EOF"); }
            break;
          }
          if (logger != null && logger.isDebugEnabled()) { logger.debug(descriptor + " read " + rd); }
          sb.append(buf, 0, rd);
        }
      }
      catch (IOException ie) {
        caught = ie;
        if (logger != null) { logger.error("Error reading " + descriptor, ie); }
      }
    }

    public void stop() {
      try {
        if (logger != null && logger.isDebugEnabled()) { logger.debug("About to close " + descriptor); }
        if (in != null) {
          in.close();
        }
      }
      catch (IOException ie) {
        if (logger != null) { logger.error("Error stopping " + descriptor, ie); }
      }
      in = null;
      if (logger != null && logger.isDebugEnabled()) { logger.debug("closed " + descriptor); }
    }

  }


  /**
   * asynchronously stops a script, including its stream readers and the Rdrs calling the readers.
   */
  public static class Stopper implements Runnable {

    private int maxWait;
    private Process p;
    private Rdr outReader;
    private Rdr errReader;
    private Log logger;

    public Stopper(int maxWait, Process p, Rdr outReader, Rdr errReader, Log logger) {
      this.maxWait = maxWait;
      this.p = p;
      this.outReader = outReader;
      this.errReader = errReader;
      this.logger = logger;
    }

    public boolean isRunning() {
      boolean retVal = true;
      try {
        // exitValue throws IllegalThreadStateException while the process has not ended.
        p.exitValue();
        retVal = false;
      }
      catch (IllegalThreadStateException t) { /* has not finished */ }
      if (logger != null && logger.isDebugEnabled()) { logger.debug("Process running: " + retVal); }
      return retVal;
    }

    public void run() {
      try {
        long startT = System.currentTimeMillis();
        // Polls at most every 100 ms. For example, maxWait 250 sleeps 100, 100, 100, so the kill
        // can come up to one interval late.
        int waitTime = Math.min(maxWait, STD_WAIT_TIME);
        while (isRunning() && System.currentTimeMillis() - startT < maxWait) {
          if (logger != null && logger.isDebugEnabled()) {
            logger.debug("Running stopper, waiting " + waitTime);
          }
          Thread.sleep(waitTime);
          if (logger != null && logger.isDebugEnabled()) {
            logger.debug("Stopper waited");
          }
        }
      }
      catch (InterruptedException ie) {
        if (logger != null) { logger.error("Error sleeping", ie); }
      }
      // Reached after a timeout, an interrupt or a normal exit. Only a process still running is
      // killed and its readers closed, which ends the Rdr loops; after a normal exit the readers
      // drain the rest of the output and run() closes them.
      if (isRunning()) {
        p.destroy();
        if (outReader != null) {
          outReader.stop();
        }
        if (errReader != null) {
          errReader.stop();
        }
      }
    }

  }

  /**
   * Runs cmd, copying its stdout into out and its stderr into err. If maxTime is positive, a
   * Stopper kills the process after about maxTime ms. Returns the exit code, or -1 when exec fails
   * or the wait is interrupted; an interrupted wait also kills the process.
   */
  public static int run(String cmd, StringBuilder out, StringBuilder err, int maxTime, Log logger) {
    int retVal = -1;
    long startT = System.currentTimeMillis();
    Process p = null;
    try {
      // exec(String) splits cmd on whitespace, so quoted arguments are not kept together.
      p = Runtime.getRuntime().exec(cmd);
      InputStream stdout = p.getInputStream();
      InputStream stderr = p.getErrorStream();
      Rdr outRdr = new Rdr("stdout", new InputStreamReader(stdout), out, logger);
      Rdr errRdr = new Rdr("stderr", new InputStreamReader(stderr), err, logger);
      // Both streams are drained on their own threads so a full pipe buffer cannot block the
      // process.
      Thread outT = new Thread(outRdr);
      Thread errT = new Thread(errRdr);
      outT.start();
      errT.start();
      if (maxTime > 0) {
        Thread t = new Thread(new Stopper(maxTime, p, outRdr, errRdr, logger));
        t.start();
      }
      retVal = p.waitFor();
      // join(0) waits with no limit, so with maxTime of 0 or less this waits for EOF on both
      // streams.
      outT.join(maxTime);
      errT.join(maxTime);
      // A reader that reached EOF is closed here; one still reading is left to the Stopper.
      if (!outT.isAlive()) { outRdr.stop(); }
      if (!errT.isAlive()) { errRdr.stop(); }
    }
    catch (IOException ioE) {
      if (logger != null) { logger.error("Error for " + cmd, ioE); }
    }
    catch (InterruptedException ie) {
      if (logger != null) { logger.error("Error for " + cmd, ie); }
      p.destroy();
    }
    if (logger != null && logger.isInfoEnabled()) {
      long endT = System.currentTimeMillis();
      logger.info("Total time(" + cmd + "): " + (endT - startT) + "ms");
    }
    return retVal;
  }

}
