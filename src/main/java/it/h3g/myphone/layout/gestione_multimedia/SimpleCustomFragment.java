package it.h3g.myphone.layout.gestione_multimedia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import it.h3g.myphone.Utility;

/**
 * Base fragment that keeps its root view and runs four setup hooks in a fixed order once the view
 * exists.
 */
public abstract class SimpleCustomFragment extends Fragment {

    /**
     * RootView del fragment
     */
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is inflated once and reused whenever onCreateView runs again for this
        // instance, so createRootView is called only the first time.
        if (rootView == null) {
            rootView = createRootView(inflater, container);
        }
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * @see SimpleCustomFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     * <p/>
     * Create the root view
     */
    protected abstract View createRootView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bundle parameters are read before the UI hooks, so those hooks can use them.
        getBundleParams();
        initializeUIObject();
        attachUIListener();
        loadUI();
    }

    /**
     * Ottiene i parametri del bundle.
     */
    protected abstract void getBundleParams();

    /**
     * Initialilize the objects associated with UI
     */
    protected abstract void initializeUIObject();

    /**
     * Attach the listener for the UI objects
     */
    protected abstract void attachUIListener();

    /**
     * Load to the UI the values relative to the user
     */
    protected abstract void loadUI();

    /**
     * Cambia il fragment
     */
    protected void prepareFragmentTransition(Fragment fragment, int place, String fragmentNameKey) {
        // Replaces the content of place, tagged with the fragment's simple class name.
        // commitAllowingStateLoss does not throw after state is saved, but then the change can be
        // lost on restore.
        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(place, fragment, fragment.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * Cambia il fragment
     */
    protected void prepareFragmentTransition(Fragment fragment, int place) {
        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(place, fragment, fragment.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    /**
     * @param timeout in millisecondi
     * @param Activity a cui si vuole andare
     * @param true     se si vuole che l'activity si finisca altrimenti false
     *                 Cambio activity dopo un timeout
     */
    protected void changeActivity(final Class<?> cls, final int timeout, final boolean finish) {

        final Intent i = new Intent(getActivity(), cls);
        final FragmentActivity activity = getActivity();

        // Nothing changes if the fragment was detached during the wait; the activity is the one
        // read before it, so a detach right after the check cannot leave it null.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Utility.sleep(timeout);
                if (!isAdded())
                    return;
                if (finish)
                    activity.finish();
                activity.startActivity(i);
            }
        }).start();
    }

    /**
     * @param Activity a cui si vuole andare
     * @param          true se si vuole che l'activity si finisca altrimenti false
     *                 Cambio activity
     */
    protected void changeActivity(Class<?> cls, boolean finish) {

        Intent i = new Intent(getActivity(), cls);

        if (finish)
            getActivity().finish();

        startActivity(i);
    }

    /**
     * @param Intent
     * @param        true se si vuole che l'activity si finisca altrimenti false
     *               Cambio activity con intent
     */
    protected void changeActivity(Intent intent, boolean finish) {

        // When finish is true the current activity finishes before the new one is started.
        if (finish)
            getActivity().finish();

        startActivity(intent);
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
