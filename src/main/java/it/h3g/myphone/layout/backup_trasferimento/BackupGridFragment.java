/*
 * Grid version of BackupListFragment that shows files in three columns. Every selection change,
 * select-all or deselect-all forwards the selected list to the target DettaglioBackupFragment, if
 * one is set.
 */
package it.h3g.myphone.layout.backup_trasferimento;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import it.h3g.myphone.layout.backup_trasferimento.adapters.BackupGridAdapter;
import it.h3g.myphone.layout.gestione_multimedia.adapters.GestioneMultimediaAdapter;
import it.h3g.myphone.valueobjects.FileInfo;

import java.util.ArrayList;

public class BackupGridFragment extends BackupListFragment implements GestioneMultimediaAdapter.ItemListener
{
	private DettaglioBackupFragment targetFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Null when no target fragment was set; a target of any other type makes this cast throw.
		targetFragment = (DettaglioBackupFragment) getTargetFragment();
	}

	@Override
	public void configuraRecyclerView(RecyclerView recyclerView) {
		// Adapter and assign data source
		BackupGridAdapter adapter = new BackupGridAdapter(ctx, mDataSource);

		adapter.setDataSourceSelezionati(mDataSourceSelezionati);
		adapter.setItemListener(this);
		recyclerView.setAdapter(adapter);

		// Layout manager
		RecyclerView.LayoutManager layoutManager =new GridLayoutManager(ctx, 3);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	@Override
	public void aggiornaRecyclerView() {
		// The cast requires the adapter installed by configuraRecyclerView to be a
		// GestioneMultimediaAdapter.
		GestioneMultimediaAdapter adapter = (GestioneMultimediaAdapter) mRecyclerView.getAdapter();
		adapter.setDataSourceSelezionati(mDataSourceSelezionati);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(ArrayList<FileInfo> checkedDataSource) {
		// The base class handles the change first, so the list sent to the target is already
		// updated.
		super.onCheckedChanged(checkedDataSource);

		notifyTargetFragment();
	}

	@Override
	public void selezionaTutto() {
		super.selezionaTutto();
		
		notifyTargetFragment();
	}

	@Override
	public void deselezionaTutto() {
		super.deselezionaTutto();
		
		notifyTargetFragment();
	}
	
	private void notifyTargetFragment() {
		// No target means the selection stays local to this fragment.
		if (targetFragment != null) {
			targetFragment.backupGreedCallback(mDataSourceSelezionati);
		}
	}
}
