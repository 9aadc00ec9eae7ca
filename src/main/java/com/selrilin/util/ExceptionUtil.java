package com.selrilin.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class ExceptionUtil {
  private static final Logger logger = Logger.getLogger(ExceptionUtil.class);

  /**
   * This is the default frame limit for overloads without one. The maxLength arguments also count
   * frames, not characters.
   */
  public static int MAX_LINES = 1000;

  /**
   * <p>Grabs the first <b>maxLines</b> lines of the processing thread's stack trace and returns it.
   * These lines are from the calling method and are, therefore,
   * a reasonable way to get a stack trace excerpt for the current class/method.</p>
   * 
   * @param maxLines the first n lines of the stack trace to include
   * @return the abbreviated stack trace
   */
  public static String getTopOfStackTrace(int maxLines) {
    Exception e = new Exception("Informational stack trace");
    StringWriter sw = new StringWriter();
    e.fillInStackTrace(); // the impacts performance, so only run when called explicitly
    // Start 1 drops this method's own frame, which heads the trace of e. Highlight 2 marks the
    // frames of this method's caller.
    ExceptionUtil.highlightStackTrace(e, sw, 1, 2, maxLines);
    return(sw.toString());
  }

  /**
   * See {@link #highlightStackTrace(Throwable, Writer, int, int, int)}
   *
   * @param t exception to process
   *
   * @return string with nicer exception call stacks w/ activated class and method highlighted
   */
  public static String highlightStackTrace(Throwable t) {
    StringWriter sw = new StringWriter();
    highlightStackTrace(t, sw, 0, 2,MAX_LINES);
    return(sw.toString());
  }

  /**
   * See {@link #highlightStackTrace(Throwable, Writer, int, int, int)}
   *
   * @param t exception to process
   * @param maxLength max length
   *
   * @return string with nicer exception call stacks w/ activated class and method highlighted
   */
  public static String highlightStackTrace(Throwable t, int maxLength) {
    StringWriter sw = new StringWriter();
  	highlightStackTrace(t, sw, 0, 2, maxLength);
  	return(sw.toString());
  }

  /**
   * See {@link #highlightStackTrace(Throwable, Writer, int, int, int)}
   * @param t exception to process
   * @param os stream to write processing results to
   */
  public static void highlightStackTrace(Throwable t, OutputStream os) {
    // The writer is flushed but never closed, leaving os open. It encodes with the platform
    // default charset.
    highlightStackTrace(t, new OutputStreamWriter(os),0,2, MAX_LINES);
  }

  /**
   * See {@link #highlightStackTrace(Throwable, Writer, int, int, int)}
   * @param t exception to process
   * @param w writer to dump stack to
   */
  public static void highlightStackTrace(Throwable t, Writer w) {
    highlightStackTrace(t, w,0,2, MAX_LINES);
  }

  /**
   * See {@link #highlightStackTrace(Throwable, Writer, int, int, int)}
   * @param t exception to process
   * @param w writer to dump stack to
   * @param maxLength max length
   */
  public static void highlightStackTrace(Throwable t, Writer w, int maxLength) {
    highlightStackTrace(t, w,0,2,maxLength);
  }

  /**
   * Writes a customized stack trace for the specified throwable to the writer
   * that more clearly identifies the frames within the stack trace related
   * to the current call.
   *
   * @param t Throwable (exception) for which the stack is to be output.
   * @param w writer to send output to.
   * @param callToStartAt to truncate the output
   * @param callToHighlight identifies the stack element to highlight
   * @param callToEndAt stops the output once this many frames of one throwable were counted
   */
  private static void highlightStackTrace(Throwable t, Writer w, int callToStartAt, int callToHighlight, int callToEndAt) {
    Throwable me = new Throwable(); // needed to identify the calls from this method
    Set<Integer> seen = new HashSet<Integer>();
    me.fillInStackTrace();

    StackTraceElement mine[] = me.getStackTrace();
    // Index 0 is this method, 1 is the public overload that called it, and 2 is that overload's
    // caller, which is the frame highlighted. Every overload must call this method directly, or
    // the index points at the wrong frame.
    StackTraceElement caller = mine[callToHighlight];

    try {
      // The loop stops at a cause whose hash code was already seen, which ends cause cycles.
      while(t != null && seen.add(t.hashCode())) {
        StackTraceElement other[] = t.getStackTrace();
        int lineCnt = 0;
        w.append(t.getClass().getName()).append(": ").append(t.getMessage()).append('\n');
        for(StackTraceElement ste : other) {
          // Frames are counted from 1, and skipped frames are counted too. With start 1 and end 3,
          // only frames 2 and 3 are written.
          if (++lineCnt > callToStartAt) {
            if (lineCnt > callToEndAt) {
              // This ends only this throwable's frames; its causes are still written.
              break; // we've hit the max so lets stop here!
            }

            if (ste.getClassName().equals(caller.getClassName()) &&
                ste.getMethodName().equals(caller.getMethodName()) ) {
                  w.append("-->"); // highlight this as originator
            }
            else {
              w.append("   ");
            }
            w.append("at ").append(ste.toString()).append('\n');
          }
        }
        t = t.getCause();
      }
    }
    catch(IOException ie) {
      logger.warn("Failed to write stack trace for a Throwable (" + t.getMessage() + ")", ie);
    }
    finally { // this simply flushes the output
      try {
        w.flush(); // simply flush if we can
      }
      catch(Exception e) { // we really don't care about this
        // ignore this exception; serves no purpose
      }
    }
  }

  public static void main(String args[]) {
    try {
      // Writing args[10] throws unless 11 or more arguments are given, which produces a trace to
      // format.
      args[10] = "2";
    }
    catch(Throwable t) {
      logger.error("Failed with " + ExceptionUtil.highlightStackTrace(t));
    }
  }
}
