/*
 * Gives exceptionOrNull, which pulls the exception out of a FailureResult and returns null for
 * anything else, including null.
 */
package app.util.result;

import java.io.Serializable;

public abstract class ResultKt implements Serializable {

    public static final Throwable exceptionOrNull(final Object obj) {
        return obj instanceof FailureResult ? ((FailureResult) obj).exception : null;
    }
}
