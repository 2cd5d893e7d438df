/*
 * Runs each named AsyncTask on its own new thread, allowing one task per name at a time, and sends
 * every outcome back to the main thread through a Handler. On success the task's own callback gets
 * the result; on failure the error, wrapped as a Check, goes to the shared ErrorListener and to
 * the ResultCallback. Starts are accepted only from the main thread, and the list of running names
 * is changed only under the object's lock.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import app.crypto.Check;

import java.util.ArrayList;
import java.util.List;

public class TaskRunner {

    private ErrorListener errorListener;
    /**
     * Names of tasks that were started and have not yet finished; runTask adds them under the
     * lock, and they are removed when the worker thread ends.
     */
    private List<String> running = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface ResultCallback<T> {
        void onResult(T data);

        void onError(Check ex);
    }

    public interface ErrorListener {
        void onError(Check ex);
    }

    public TaskRunner(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private boolean isOffMainThread() {
        return Thread.currentThread() != Looper.getMainLooper().getThread();
    }

    /**
     * The check and the add happen under one lock, so two calls with the same name cannot both
     * start.
     */
    private synchronized void runTask(String name, AsyncTask task, ResultCallback callback) {
        if (isTaskRunning(name)) {
            notifyError(new Check("Дождитесь завершения предыдущей операции"), callback);
        } else {
            running.add(name);
            startThread(name, task, callback);
        }
    }

    // уведомление о ошибке
    private void notifyError(Throwable ex, ResultCallback callback) {
        handler.post(() -> {
            // A Check is passed on as it is; any other throwable is wrapped, and both receivers
            // get the same instance.
            Check cex = (ex instanceof Check) ? (Check) ex : new Check(ex);
            if (errorListener != null) {
                errorListener.onError(cex);
            }
            if (callback != null) {
                callback.onError(cex);
            }
        });
    }

    // проверка, не выполняется ли уже задача с таким именем
    private boolean isTaskRunning(String name) {
        for (String runningName : running) {
            if (runningName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    // завершение выполнения задачи
    private synchronized void removeRunning(String name) {
        int k = -1;
        for (int i = 0; i < running.size(); i++) {
            if (running.get(i).equals(name)) {
                k = i;
                break;
            }
        }
        if (k != -1) {
            running.remove(k);
        }
    }

    // запуск задачи
    private void startThread(final String name, final AsyncTask task, final ResultCallback callback) {
        new Thread(() -> {
            try {
                task.execute();
                // The name is freed before the result is posted, so the task's callback can start
                // a task with the same name again.
                removeRunning(name);
            } catch (Throwable ex) {
                removeRunning(name);
                notifyError(ex, callback);
                return;
            }
            handler.post(() -> {
                try {
                    task.deliver();
                } catch (Throwable ex) {
                    // ошибки обработчика результата игнорируются
                }
            });
        }).start();
    }

    public synchronized boolean isRunning(String name) {
        for (int i = 0; i < running.size(); i++) {
            if (running.get(i).equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void execute(String name, final AsyncTask task, final ResultCallback callback) {
        // метод запуска метода только в главном потоке
        if (isOffMainThread()) {
            notifyError(new Check("Метод необходимо запускать в Main потоке"), callback);
        } else {
            runTask(name, task, callback);
        }
    }
}
