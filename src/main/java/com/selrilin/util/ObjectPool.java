/*
 * Lends out objects and takes them back, keeping at most maxSize checked out at once. getObject
 * reuses the most recently returned idle object from the stack, and calls the subclass's
 * newInstance only when none is idle. returnObject moves an object from the checked-out set back
 * to the idle stack.
 */
package com.selrilin.util;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public abstract class ObjectPool<E> {
    public static class ExceededSizeException extends RuntimeException {
        public ExceededSizeException(Throwable t) {
            super(t);
        }

        public ExceededSizeException(String msg) {
            super(msg);
        }

        public ExceededSizeException(String msg, Throwable t) {
            super(msg, t);
        }
    }

    private int maxSize;
    private Stack<E> unused;
    private Set<E> used;

    public ObjectPool(int maxSize) {
        this.maxSize = maxSize;
        unused = new Stack<E>();
        used = new HashSet<E>();
    }

    public int getMaxSize() {
        return maxSize;
    }

    public synchronized E getObject() throws ExceededSizeException {
        E retVal = null;

        if (unused.empty()) {
            // Only checked-out objects count toward the limit, so new instances are made only
            // while fewer than maxSize are out.
            if (used.size() >= maxSize) {
                throw new ExceededSizeException("used.size(" + used.size()
                        + ") exceeds max(" + maxSize+")");
            } else {
                try {
                    retVal = newInstance();
                } catch (Throwable t) {
                    // Any Throwable from newInstance, even an Error, is wrapped, so callers get
                    // one exception type for both a full pool and a failed creation.
                    throw new ExceededSizeException("Error creating new instance", t);
                }
            }
        } else {
            retVal = unused.pop();
        }

        used.add(retVal);

        return retVal;
    }

    public synchronized void returnObject(E e) {
        // An object not in the checked-out set, such as one returned twice, is not pooled again.
        if (used.remove(e)) {
            unused.push(e);
        } else {
            System.err.println("unknown");
        }
    }

    protected abstract E newInstance() throws IllegalStateException;
}
