/*
 * Stand-in for the Play services Task (com.google.android.gms:play-services-tasks), as the Google Sign-In stand-in
 * (com.google.android.gms.auth.api.signin.GoogleSignIn) returns it: already complete, with a result or a failure.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** The result; the failure when it is of the given type, else the failure wrapped in a RuntimeException. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception == null) {
            return result;
        }
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        // The real task wraps it in a RuntimeExecutionException instead.
        throw new RuntimeException(exception);
    }
}
