package it.jaredrummler.android.processes;

/**
 * This class is deprecated.
 */
@SuppressWarnings({ "SpellCheckingInspection" }) @Deprecated public class ProcessManager
    extends AndroidProcesses {

}
