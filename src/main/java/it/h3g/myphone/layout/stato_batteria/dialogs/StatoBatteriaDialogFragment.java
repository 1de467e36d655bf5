/*
 * Builds an alert dialog that asks the user to turn the battery status feature on or off and
 * stores the answer as a boolean in a private SharedPreferences file. Both the file name and the
 * key come from string resources. Accepting also pops the back stack and shows a new
 * StatoBatteriaFragment through the host MainActivity. Declining only stores false.
 */
package it.h3g.myphone.layout.stato_batteria.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.stato_batteria.StatoBatteriaFragment;

public class StatoBatteriaDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        final String sharedPrefBatteria = this.getActivity().getResources().getString(R.string.stato_batteria);
        final String stateKey = this.getActivity().getResources().getString(R.string.stato_batteria_attivo);

        final SharedPreferences myPref = this.getActivity().getSharedPreferences(sharedPrefBatteria, Context.MODE_PRIVATE);

        myPref.getBoolean(stateKey, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.spazio_batteria_info)
                .setPositiveButton(R.string.spazio_batteria_accetta, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The back stack is popped before the new battery fragment is put in
                        // place; the flag is saved after that.
                        getFragmentManager().popBackStack();
                        replaceFragment(new StatoBatteriaFragment());

                        // commit() writes synchronously, so the flag is on disk before the handler
                        // returns.
                        myPref.edit().putBoolean(stateKey, true).commit();
                    }
                })
                .setNegativeButton(R.string.spazio_batteria_disattiva, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining stores false and does not change the fragment shown.
                        myPref.edit().putBoolean(stateKey, false).commit();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The host activity must be a MainActivity, otherwise the cast throws ClassCastException.
     */
    private void replaceFragment(GenericFragment fragment){
        MainActivity activity = (MainActivity) this.getActivity();
        activity.replaceFragment(fragment);
    }
}
