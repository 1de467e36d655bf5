package it.h3g.myphone.start;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's process table, as the served process library (com.jaredrummler.android.processes) reads it: this
 * machine's /proc holds no Android app processes, so the library is handed the app processes that the user named
 * (`app ... running`, see Processes), each with the pid of a real process of this machine, so that the /proc figures
 * the app reads through the library (stat, statm, status) are real. Named in Start's @Config, with the library's
 * package among the instrumented ones.
 */
@Implements(AndroidProcesses.class)
public class ShadowAndroidProcesses {

    @Implementation
    protected static List<AndroidAppProcess> getRunningAppProcesses() {
        return Processes.table();
    }
}
