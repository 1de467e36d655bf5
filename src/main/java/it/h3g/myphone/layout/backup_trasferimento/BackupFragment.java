/*
 * Lists peer devices found through network service discovery, lets the user pick one, and connects
 * to it for a backup transfer. Discovery callbacks add and remove entries, and a device click
 * toggles selectedDeviceInfo, which controls whether the connect button is shown. Handshake
 * callbacks set isConnecting and cross-fade between the disconnected and connecting layouts; on
 * success a DettaglioBackupFragment is pushed carrying the peer's free space and SDK version. A
 * broadcast receiver waits for the backup zip to be created and, when backupType is
 * CONNECTED_DEVICE, starts the file transfer. onResume registers the client interface, receiver
 * and discovery, and onPause undoes all three.
 */
package it.h3g.myphone.layout.backup_trasferimento;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaredrummler.android.device.DeviceName;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.backup_trasferimento.adapters.BackupSelezionaDispositivoAdapter;
import it.h3g.myphone.net.Client;
import it.h3g.myphone.utils.BackupUtility;
import it.h3g.myphone.valueobjects.DeviceInfo;

import java.util.ArrayList;

public class BackupFragment
		extends GenericFragment
		implements
		View.OnClickListener,
		BackupUtility.OnServiceDiscoveredListener,
		MainActivity.ClientInterface,
		Animation.AnimationListener,
		BackupSelezionaDispositivoAdapter.ItemListener
{

	//region FIELDS
	private ZipReceiver mZipReceiver;

	@BindView(R.id.recycler_view)
	RecyclerView mDevicesList;
	private BackupSelezionaDispositivoAdapter mDevicesAdapter;
	/**
	 * Mirrors the discovered devices on the calling thread, while the adapter holds the copy that
	 * is actually displayed.
	 */
	private ArrayList<DeviceInfo> mDevices = new ArrayList<>();
	@BindView(R.id.buttonCollegamento)
	FloatingActionButton buttonCollegamento;
	@BindView(R.id.doublePhoneLl)
	RelativeLayout connectingLayout;
	@BindView(R.id.singlePhoneLl)
	RelativeLayout disconnectedLayout;
	@BindView(R.id.currentPhoneNameTxt)
	TextView currentPhoneNameTxt;
	@BindView(R.id.currentPhoneNameDBLLTxt)
	TextView currentPhoneNameDBLLTxt;
	@BindView(R.id.otherPhoneNameTxt)
	TextView otherPhoneNameTxt;
	@BindView(R.id.no_devices)
	View mNoDevices;

	/**
	 * Both animations share this fragment as their listener, so every transition triggers
	 * onAnimationStart and onAnimationEnd twice.
	 */
	private Animation fadeIn;
	private Animation fadeOut;
	/**
	 * Set by the handshake callbacks before the animations start; onAnimationEnd reads it to
	 * choose which layout remains visible.
	 */
	private boolean isConnecting;
	private MainActivity activity;
	/**
	 * A null value means no device is selected, in which case aggiornaSchermata hides the connect
	 * button.
	 */
	private DeviceInfo selectedDeviceInfo;
	/**
	 * Starts from the fragment arguments and is overwritten to CONNECTED_DEVICE by
	 * startConnection; ZipReceiver switches on it.
	 */
	private int backupType;
	//endregion


	//region LIFECYCLE
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The host must be a MainActivity, or this cast throws ClassCastException.
		activity = (MainActivity) getActivity();
		
		if (MainActivity.mBackup != null) {
			MainActivity.mBackup.setDiscoveryListener(this);
		}

		//Check for bundle args
		Bundle args = getArguments();
		if(args != null){
			// Bundle.getInt returns 0 if the key is absent.
			backupType = args.getInt("backup_type_bundle_key");
		}
	}


	@Override
	public void onResume() {
		activity.addClientInterface(this);
		super.onResume();

		//Register receiver
		registerZipReceiver();

		//Discover other devices
		MainActivity.mBackup.discoverServices();
	}
	
	@Override
	public void onPause() {
		activity.removeClientInterface(this);
		super.onPause();

		try {
			// unregisterReceiver throws if the receiver isn't registered; the catch only logs that
			// case.
			getActivity().unregisterReceiver(mZipReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		MainActivity.mBackup.stopServiceDiscovery();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Wrapping the context in the BackupTrasferimento style makes the inflated views use that
		// theme.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.BackupTrasferimento);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View v = localInflater.inflate(R.layout.backup_fragment, container, false);

		// Must run before any @BindView field is used below.
		ButterKnife.bind(this, v);

		setHasOptionsMenu(true);
		setUpToolBar(H3GFragment.BACKUP_TRASFERIMENTO);

		// The adapter is also recreated, so a rebuilt view starts with an empty list.
		mDevices.clear();
		mDevicesAdapter = new BackupSelezionaDispositivoAdapter(getActivity());
		mDevicesAdapter.setItemListener(this);
		mDevicesList.setLayoutManager(new LinearLayoutManager(getActivity()));
		mDevicesList.setAdapter(mDevicesAdapter);
		// The adapter is attached while still empty so the no-devices state is set at once;
		// showNoItems and hideNoItems below are this fragment's ItemListener hooks for that state.
		mDevicesAdapter.checkForNoItems();

		fadeOut = AnimationUtils.loadAnimation(ctx, R.anim.fade_out);
		fadeIn = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
		fadeOut.setAnimationListener(this);
		fadeIn.setAnimationListener(this);
		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Created here and registered in onResume, which runs later in the lifecycle.
		mZipReceiver = new ZipReceiver();
		
		impostaSchermata();
		localizzaSchermata();
		aggiornaSchermata();
		aggiornaDataSource();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.backup_seleziona_dispositivo_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu item selected
		switch (item.getItemId()) {

		case R.id.menuGuida:
			Intent intent = new Intent(getActivity(), BackupWizardActivity.class);
			startActivity(intent);
			break;
		}
		// Returns true for every item, so the menu event is consumed even when the id doesn't
		// match.
		return true;
	}
	//endregion


	//region GUI
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonCollegamento:
			startConnection();
			break;
		}
	}

	private void impostaSchermata()
	{
		buttonCollegamento.setOnClickListener(this);

		String deviceName = DeviceName.getDeviceName();
		currentPhoneNameTxt.setText(deviceName);
		currentPhoneNameDBLLTxt.setText(deviceName);
	}
	
	private void localizzaSchermata()
	{
	
	}
	
	private void aggiornaSchermata()
	{
		if (selectedDeviceInfo != null) {
			buttonCollegamento.setVisibility(View.VISIBLE);
		} else {
			buttonCollegamento.setVisibility(View.GONE);
		}
	}
	
	private void aggiornaDataSource()
	{
	
	}
	//endregion


	//region DISCOVERY
	@Override
	public void onServiceDiscovered(final NsdServiceInfo service) {
		Log.d("Client", "onServiceDiscovered: fragment " + service);

		final DeviceInfo info = new DeviceInfo();
		info.setInfo(service);
		// The background list is updated right away, while the adapter update is posted to the UI
		// thread because this callback may arrive on another thread.
		mDevices.add(info);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("App", "onServiceDiscovered run: " + service);
				mDevicesAdapter.addItem(info);
			}
		});
	}

	@Override
	public void onServiceLost(final NsdServiceInfo serviceInfo) {
		Log.d("Client", "onServiceLost: fragment " + serviceInfo);

		final DeviceInfo info = new DeviceInfo();
		info.setInfo(serviceInfo);
		// This is a fresh DeviceInfo, so removing it from both the list and the adapter depends on
		// DeviceInfo equality, not object identity.
		mDevices.remove(info);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDevicesAdapter.removeItem(info);
			}
		});
	}

	@Override
	public void onDiscoveryStopped() {
		// Discovery can stop after the fragment has been detached, when getActivity returns null.
		if(getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDevicesAdapter.clear();
				}
			});
		}
	}
	//endregion


	//region CLIENT CALLBACK
	@Override
	public void onHandshakeSent(Client client) {
		Log.d("Client", "onHandshakeSent fragment");

		// Must be set before the animations start so that onAnimationEnd settles on the connecting
		// layout.
		isConnecting = true;
		disconnectedLayout.startAnimation(fadeOut);
		connectingLayout.startAnimation(fadeIn);
	}

	@Override
	public void onHandshakeOk(Client client, long freeSpace, int sdkVersion) {
		Log.d("Client", "onHandshakeOk fragment");
		startSelezionaDatiFragment(DettaglioBackupFragment.CONNECTED_DEVICE, freeSpace, sdkVersion);
	}

	/**
	 * Passes the backup type, free space and SDK version to the detail fragment under these keys.
	 */
	private void startSelezionaDatiFragment(int backupType, long freeSpace, int sdkVersion) {
		DettaglioBackupFragment fr = new DettaglioBackupFragment();

		Bundle args = new Bundle();
		args.putInt("backup_type_bundle_key", backupType);
		args.putLong("backup_free_space", freeSpace);
		args.putInt("backup_sdk_version", sdkVersion);

		fr.setArguments(args);
		activity.pushFragment(fr);
	}
	
	@Override
	public void onHandshakeNo() {
		Log.d("Client", "onHandshakeNo fragment");

		// Reverses the cross-fade and stops the client thread, returning the screen to the
		// disconnected state.
		isConnecting = false;
		disconnectedLayout.startAnimation(fadeIn);
		connectingLayout.startAnimation(fadeOut);
		MainActivity.mBackup.getClient().stopClientThread();
	}
	
	@Override
	public void onFileStartSending(String fileName) {
		Log.d("Client", "onFileStartSending fragment");
	}

	@Override
	public void onFileSendingComplete(String fileName) {
		Log.d("Client", "onFileSendingComplete fragment");
		// After the transfer, the progress is hidden, the client thread is stopped, the last
		// backup is deleted and the last-backup date is updated.
		activity.hideBackupProgress();
		MainActivity.mBackup.getClient().stopClientThread();
		BackupUtility.deleteLastBackup();
		BackupUtility.updateLastBackupDate();
	}
	//endregion


	//region ANIMATION LISTENER
	@Override
	public void onAnimationStart(Animation animation) {
		// Runs when either animation starts, so the connecting layout is visible throughout both
		// fade-in and fade-out.
		connectingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Both animations end with the same isConnecting value, so the final visibility doesn't
		// depend on which one finishes last.
		if (isConnecting) {
			disconnectedLayout.setVisibility(View.GONE);
			connectingLayout.setVisibility(View.VISIBLE);
		} else {
			disconnectedLayout.setVisibility(View.VISIBLE);
			connectingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	//endregion


	//region ITEM LISTENER
	@Override
	public void onClick(DeviceInfo clickedItem) {
		// Clicking the same object again, compared by reference, deselects it; a null click also
		// clears the selection. For example, A then A leaves nothing selected, and A then B
		// selects B.
		if (clickedItem == null || (selectedDeviceInfo != null && clickedItem == selectedDeviceInfo)) {
			selectedDeviceInfo = null;
		} else {
			selectedDeviceInfo = clickedItem;
		}
		aggiornaSchermata();
	}

	@Override
	public void showNoItems() {
		mNoDevices.setVisibility(View.VISIBLE);
		mDevicesList.setVisibility(View.GONE);
	}

	@Override
	public void hideNoItems() {
		mNoDevices.setVisibility(View.GONE);
		mDevicesList.setVisibility(View.VISIBLE);
	}
	//endregion


	//region HELPERS
	private void startConnection() {
		// Does nothing when no device is selected.
		if (selectedDeviceInfo != null) {
			// Recording CONNECTED_DEVICE here makes ZipReceiver start a file transfer once the zip
			// is ready.
			backupType = DettaglioBackupFragment.CONNECTED_DEVICE;

			//Try to resolve and to connect
			MainActivity.mBackup.resolveServiceAndSend(selectedDeviceInfo);

			//Set text name
			String otherPhoneName = selectedDeviceInfo.getInfo().getServiceName();
			// The displayed name is the text after the first space, cut at the first '|'. For
			// example, "Srv Pixel 3|x1" has its space at 3, so index is 4, giving "Pixel 3|x1" and
			// then "Pixel 3". With no space, indexOf returns -1 and index 0 keeps the whole name;
			// a trailing space makes index equal the length and shows " ".
			int index = otherPhoneName.indexOf(" ") + 1;
			if (index < otherPhoneName.length()) {
				otherPhoneName = selectedDeviceInfo.getInfo().getServiceName().substring(index);
				if (otherPhoneName.contains("|")) {
					// The pipe is escaped because split takes a regular expression.
					otherPhoneName = otherPhoneName.split("\\|")[0];
				}
				otherPhoneNameTxt.setText(otherPhoneName);
			} else {
				otherPhoneNameTxt.setText(" ");
			}
		}
	}
	
	private void registerZipReceiver() {
		IntentFilter zipFilter = new IntentFilter();
		// This action must match the string that onReceive checks.
		zipFilter.addAction("it.h3g.myphone.services.action.BROADCAST_ZIPFILE_CREATED");
		getActivity().registerReceiver(mZipReceiver, zipFilter);
	}


	private class ZipReceiver extends BroadcastReceiver {
		/**
		 * Only the first matching broadcast is handled per receiver instance; a new instance is
		 * created each time the view is recreated.
		 */
		private boolean isFired;

		@Override
		public void onReceive(Context context, Intent intent) {
			if("it.h3g.myphone.services.action.BROADCAST_ZIPFILE_CREATED".equals(intent.getAction()) && !isFired) {

				isFired = true;

				switch (backupType) {

					case DettaglioBackupFragment.CONNECTED_DEVICE:
						// The transfer starts only while a backup is in progress, using the zip
						// path carried in the intent.
						if(BackupUtility.isPerformingBackup()) {
							String zipPath = intent.getStringExtra("extra_zipfile_path_key");
							Log.d("BackupUtility", "onReceiveZipFileCreated: " + zipPath);
							BackupUtility.getInstance(context).getClient().beginFileTransfer(zipPath);
						}
						break;

					// Without a break, this case continues into default, so hideBackupProgress
					// runs a second time.
					case DettaglioBackupFragment.CURRENT_DEVICE:
						activity.hideBackupProgress();

					//Nothing to do, just hide the progress
					default:
						activity.hideBackupProgress();
						break;

				}

				// Refreshes the connect button's visibility from the current selection.
				aggiornaSchermata();
			}
		}
	}
	//endregion

}
