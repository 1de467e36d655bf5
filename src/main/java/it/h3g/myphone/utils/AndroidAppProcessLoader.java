package it.h3g.myphone.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

/**
 * Reads the running app processes in the background and hands them, with the request code it was
 * created with, to its listener on the main thread.
 */
public class AndroidAppProcessLoader extends AsyncTask<Void, Void, List<AndroidAppProcess>> {

    public interface Listener {
        void onComplete(List<AndroidAppProcess> processes, int requestCode);
    }

    private final Listener listener;
    private final int requestCode;

    /**
     * The callers pass their context; the served library reads /proc and does not need it.
     */
    public AndroidAppProcessLoader(Context context, Listener listener, int requestCode) {
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    protected List<AndroidAppProcess> doInBackground(Void... params) {
        return AndroidProcesses.getRunningAppProcesses();
    }

    @Override
    protected void onPostExecute(List<AndroidAppProcess> processes) {
        listener.onComplete(processes, requestCode);
    }
}
