/*
 * Wraps another throwable so that this wrapper reports as that error. Message, localized message,
 * stack trace, string form and cause are read from the wrapped throwable when one was given, and
 * from Throwable's own state otherwise. Printing to a stream or writer first writes environment
 * details through the appendEnvInfo hook, which writes nothing here, and then writes the wrapped
 * trace.
 */
package com.bravadex.tmreader.app;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class AppException extends Throwable {

    private final Throwable mOriginCause;

    public AppException(Throwable cause) {
        mOriginCause = cause;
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
        // Throwable's constructor calls this before mOriginCause is assigned, so the super branch
        // runs during construction. Later calls refill the wrapped throwable's trace instead.
        return mOriginCause != null ? mOriginCause.fillInStackTrace() : super.fillInStackTrace();
    }

    @Override
    public String getLocalizedMessage() {
        return mOriginCause != null ? mOriginCause.getLocalizedMessage() : super.getLocalizedMessage();
    }

    @Override
    public void printStackTrace() {
        // Throwable's no-argument form prints to System.err through printStackTrace(PrintStream),
        // so it still ends up in printTo.
        super.printStackTrace();
    }

    @Override
    public void setStackTrace(StackTraceElement[] stackTrace) {
        if (mOriginCause != null) {
            mOriginCause.setStackTrace(stackTrace);
        } else {
            super.setStackTrace(stackTrace);
        }
    }

    @Override
    public String toString() {
        return mOriginCause != null ? mOriginCause.toString() : super.toString();
    }

    @Override
    public Throwable initCause(Throwable throwable) {
        return mOriginCause != null ? mOriginCause.initCause(throwable) : super.initCause(throwable);
    }

    @Override
    public Throwable getCause() {
        // Returns the wrapped throwable's own cause, not the wrapped throwable itself.
        return mOriginCause != null ? mOriginCause.getCause() : super.getCause();
    }

    @Override
    public void printStackTrace(PrintStream err) {
        printTo(err);
    }

    @Override
    public void printStackTrace(PrintWriter err) {
        printTo(err);
    }

    private void printTo(Appendable appendable) {
        // Anything thrown while printing is caught and printed on its own, so a failing hook or
        // stream does not escape printStackTrace. With no wrapped throwable, only the environment
        // details are written.
        try {
            appendEnvInfo(appendable);
            if (mOriginCause != null) {
                if (PrintStream.class.isInstance(appendable)) {
                    mOriginCause.printStackTrace((PrintStream) appendable);
                } else if (PrintWriter.class.isInstance(appendable)) {
                    mOriginCause.printStackTrace((PrintWriter) appendable);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void appendEnvInfo(Appendable appendable) throws IOException {
    }
}
