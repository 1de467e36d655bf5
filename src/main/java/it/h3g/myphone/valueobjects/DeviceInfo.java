/*
 * Describes a device found through network service discovery. setInfo stores the NsdServiceInfo
 * and splits its service name into title and uuid. Equality and hash use only the uuid, so the
 * same device discovered twice counts as one entry in sets and in list lookups. isSelected holds
 * selection state for the UI.
 */
package it.h3g.myphone.valueobjects;

import android.net.nsd.NsdServiceInfo;

public class DeviceInfo
{
	private NsdServiceInfo info;
	private String title;
	private String uuid;
	private boolean isSelected;

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public String getUUID()
	{
		return uuid;
	}

	public String getTitle()
	{
		return title;
	}

	public void setInfo(NsdServiceInfo inf)
	{
		info = inf;
		setupValues();
	}

	public NsdServiceInfo getInfo()
	{
		return info;
	}

	/**
	 * The prefix is removed, then the text is split on "|". For example "NsdServiceBackup
	 * Phone|abc" gives title "Phone" and uuid "abc". The name must contain at least one "|", or
	 * reading arr[1] throws ArrayIndexOutOfBoundsException.
	 */
	private void setupValues()
	{
		String data = info.getServiceName();
		data = data.replace("NsdServiceBackup ", "");

		String[] arr = data.split("\\|");
		uuid = arr[1];
		title = arr[0];
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Two devices that both have a null uuid are equal, which matches hashCode returning 0 for
	 * both.
	 */
	@Override
	public boolean equals(Object o)
	{
		if( o instanceof DeviceInfo )
		{
			DeviceInfo comp = (DeviceInfo)o;
			return ( getUUID() == null && comp.getUUID() == null ) || 
					( getUUID() != null && comp.getUUID() != null && comp.getUUID().equals(getUUID() ));
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return getUUID() != null ? getUUID().hashCode() : 0;
	}
}
