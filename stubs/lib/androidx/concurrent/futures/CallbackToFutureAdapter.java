// Stand-in for concurrent-futures' CallbackToFutureAdapter.Completer: receives the result of a piece of work.
package androidx.concurrent.futures;

public final class CallbackToFutureAdapter {
    public static final class Completer {
        public Object result;

        /**
         * Unlike concurrent-futures, this completes no future, returns nothing and may be
         * repeated.
         */
        public void set(Object value) {
            result = value;
        }
    }
}
