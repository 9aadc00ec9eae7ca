package com.selrilin.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * UNIX signal handling.
 * <p/>
 * This SignalHandler calls the handler that was previously registered for the
 * given signal. Useful in case it's required to register an own handler
 * but you want other handlers (i.e. from a container) to be notified too.
 * <p/>
 * Use this class like as follows:
 * BaseSignalHandler handler = new BaseSignalHandler();
 * handler.installSigHandler("INT");
 */
public class BaseSignalHandler implements SignalHandler {

    private static Log logger = LogFactory.getLog(BaseSignalHandler.class);

    /**
     * The handler that was active before this one, by signal name, so each signal chains to the
     * handler that its own install replaced.
     */
    private Map<String, SignalHandler> oldHandlers = Collections.synchronizedMap(new HashMap<String, SignalHandler>());

    /**
     * Installs the given SignalHandler for the given signal name.
     * @param signalName the signal name (e.g. "TERM", "INT", "USR2")
     * @param newHandler the handler that is to be registered
     * @return the previously registered handler
     * @see sun.misc.Signal
     */
    public static SignalHandler installSigHandler(String signalName,
                                                  SignalHandler newHandler) {
        Signal diagSignal = new Signal(signalName);
        // Signal.handle swaps the handler for the whole process and returns the previous one. An
        // unknown signal name or one the JVM reserves throws IllegalArgumentException.
        return Signal.handle(diagSignal, newHandler);
    }

    /**
     * Installs this signal handler for the given signal name.
     * When handling the signal this handler executes all previously
     * registered signal handlers as long as they're not DFL or IGN.
     * It's useful to be the latest handler installed to get your own
     * code executed after all previously registered handlers are invoked
     * (i.e. JMX handlers in a container).
     * @param signalName signal name
     */
    public void installSigHandler(String signalName) {
        oldHandlers.put(signalName, installSigHandler(signalName, this));
    }

    /**
     * When the signal occurs it calls the formerly registered handler for this
     * signal.
     * @param signal the signal that was caught
     */
    @Override
    public void handle(Signal signal) {
        logger.warn("Handling " + signal);
        try {
            // Chain back to previous handler, if one exists
            SignalHandler oldHandler = oldHandlers.get(signal.getName());
            if ( oldHandler != SIG_DFL && oldHandler != SIG_IGN ) {
                if (oldHandler != null) {
                    oldHandler.handle(signal);
                }
            }
        } catch (Exception e) {
            // Failures in the prior handler are logged and not rethrown.
            logger.error("Failed handling " + signal, e);
        }

    }

    public static void main(String[] args) {
        BaseSignalHandler handler = new BaseSignalHandler();
        handler.installSigHandler("TERM");
        handler.installSigHandler("INT");
        handler.installSigHandler("ABRT");
        handler.installSigHandler("USR2");

        System.out.println("Signal handling example.");
        // Sleeps 50 seconds so signals can be sent to the process while it runs.
        try {
            // ctrl-c to see the signalhandler in action
            Thread.sleep( 50000 );
        }
        catch( InterruptedException e )
        {
            System.out.println("Interrupted: "+e.getMessage());
        }
    }

}
