/*
 * Wraps another throwable so that message, stack trace, cause and string form all come from the
 * wrapped one, or from this object's own Throwable state when the wrapped one is null. Printing to
 * a PrintStream or PrintWriter goes through one shared path. That path first lets a subclass write
 * environment details through appendEnvInfo, then prints the wrapped throwable's trace.
 */
package com.melnetro.android.app;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class AppThrowable extends Throwable {
    /**
     * May be null; every override below checks it and falls back to the superclass behaviour when
     * it is.
     */
    private final Throwable mOriginCause;

    public AppThrowable(final Throwable origin) {
        mOriginCause = origin;
    }

    @Override
    public String getMessage() {
        return mOriginCause != null ? mOriginCause.getMessage() : super.getMessage();
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        return mOriginCause != null ? mOriginCause.getStackTrace() : super.getStackTrace();
    }

    @Override
    public Throwable fillInStackTrace() {
        // The Throwable constructor calls fillInStackTrace before mOriginCause is assigned, so
        // during construction this always takes the super branch and records this object's own
        // trace.
        return mOriginCause != null ? mOriginCause.fillInStackTrace() : super.fillInStackTrace();
    }

    @Override
    public String getLocalizedMessage() {
        return mOriginCause != null ? mOriginCause.getLocalizedMessage() : super.getLocalizedMessage();
    }

    @Override
    public void printStackTrace() {
        super.printStackTrace();
    }

    @Override
    public void setStackTrace(final StackTraceElement[] traces) {
        if (mOriginCause != null) {
            mOriginCause.setStackTrace(traces);
        } else {
            super.setStackTrace(traces);
        }
    }

    @Override
    public String toString() {
        return mOriginCause != null ? mOriginCause.toString() : super.toString();
    }

    @Override
    public Throwable initCause(final Throwable throwable) {
        return mOriginCause != null ? mOriginCause.initCause(throwable) : super.initCause(throwable);
    }

    @Override
    public Throwable getCause() {
        return mOriginCause != null ? mOriginCause.getCause() : super.getCause();
    }

    @Override
    public void printStackTrace(PrintStream s) {
        printStackTraceTo(s);
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        printStackTraceTo(s);
    }

    /**
     * Takes Appendable so both overloads can share it, but it only prints the wrapped trace for a
     * PrintStream or PrintWriter. With a null wrapped throwable only the environment info is
     * written. Any failure while printing is caught and reported on standard error.
     */
    private void printStackTraceTo(Appendable s) {
        try {
            appendEnvInfo(s);
            if (mOriginCause != null) {
                if (PrintStream.class.isInstance(s)) {
                    mOriginCause.printStackTrace((PrintStream) s);
                } else if (PrintWriter.class.isInstance(s)) {
                    mOriginCause.printStackTrace((PrintWriter) s);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Empty by default; subclasses override it to write extra lines before the wrapped trace.
     */
    protected void appendEnvInfo(final Appendable s) throws IOException {
    }
}
