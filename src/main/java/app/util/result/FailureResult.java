/*
 * Holds the throwable that ended a computation so it can be stored where a value would be; the
 * final field is set once in the constructor.
 */
package app.util.result;

import java.io.Serializable;

/**
 * A failed result: the value that ResultKt.exceptionOrNull and WidgetUtils.throwIfFailure
 * recognise, holding the exception that ended the computation.
 */
public final class FailureResult implements Serializable {

    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
