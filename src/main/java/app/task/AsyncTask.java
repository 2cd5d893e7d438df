/*
 * Pairs a unit of work with a callback; execute stores the work's return value in result and
 * deliver later passes it on, so deliver must follow execute. Without work, the callback gets
 * null.
 */
package app.task;

public class AsyncTask<T> {

    public interface Callback<T> {
        void onResult(T result);
    }

    public interface Work<T> {
        T run();
    }

    private T result;
    private Work<T> work;
    private Callback<T> callback;

    public AsyncTask<T> setWork(Work<T> work) {
        this.work = work;
        return this;
    }

    public AsyncTask<T> setCallback(Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    // запуск из фонового потока
    void execute() {
        if (work != null) {
            result = work.run();
        }
    }

    // запуск из UI потока
    void deliver() {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
