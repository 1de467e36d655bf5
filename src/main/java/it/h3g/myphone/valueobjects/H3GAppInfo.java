/*
 * Holds data for one app row: its ApplicationInfo, label, package stats, data usage and CPU
 * percentage. It also holds UI state (expanded, arrow rotated) and autostart flags. The
 * constructors accept growing sets of values, and any field not passed stays at its default. The
 * nested comparators sort lists. compareTo always returns 0, so sorting by natural order leaves
 * the list as it was, since Java's object sorts are stable.
 */
package it.h3g.myphone.valueobjects;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageStats;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.Comparator;

public class H3GAppInfo implements Comparable<H3GAppInfo>
{

	/**
	 * No constructor takes this; it is set only through its setter.
	 */
	private AndroidAppProcess androidAppProcess;
	private String name;
	/**
	 * Stored separately from packageStats.codeSize. The SIZE comparator reads packageStats, not
	 * this field.
	 */
	private long codeSize;
	private PackageStats packageStats;
	private boolean isExpanded;
	private ApplicationInfo appInfo;
	private boolean isAutostartup;
	private boolean isCanAutostartup;

	/**
	 * UI-only state recording whether the row's arrow has been turned, kept next to isExpanded so
	 * the view can be restored.
	 */
	private boolean wasArrowRotated;
	private long dataPackages;

	private float cpuPercentage;

	public AndroidAppProcess getAndroidAppProcess()
	{
		return androidAppProcess;
	}

	public void setAndroidAppProcess(AndroidAppProcess androidAppProcess)
	{
		this.androidAppProcess = androidAppProcess;
	}

	public long getDataPackages()
	{
		return dataPackages;
	}

	public void setDataPackages(long dataPackages)
	{
		this.dataPackages = dataPackages;
	}

	/**
	 * The only constructor that sets cpuPercentage. The other two leave it at 0, which puts those
	 * items last under CPU.
	 */
	public H3GAppInfo(ApplicationInfo appInfo, String name, long codeSize,
			PackageStats packageStats, boolean isExpanded, long dataPackages,
			float cpuPercentage)
	{
		super();
		this.appInfo = appInfo;
		this.name = name;
		this.cpuPercentage = cpuPercentage;
		this.codeSize = codeSize;
		this.packageStats = packageStats;
		this.isExpanded = isExpanded;
		this.dataPackages = dataPackages;
	}

	public float getCpuPercentage()
	{
		return cpuPercentage;
	}

	public void setCpuPercentage(float cpuPercentage)
	{
		this.cpuPercentage = cpuPercentage;
	}

	public boolean wasArrowRotated()
	{
		return wasArrowRotated;
	}

	public void setArrowRotated(boolean wasArrowRotated)
	{
		this.wasArrowRotated = wasArrowRotated;
	}

	public boolean isAutostartup()
	{
		return isAutostartup;
	}

	public void setAutostartup(boolean isAutostartup)
	{
		this.isAutostartup = isAutostartup;
	}

	public boolean isCanAutostartup()
	{
		return isCanAutostartup;
	}

	public void setCanAutostartup(boolean isCanAutostartup)
	{
		this.isCanAutostartup = isCanAutostartup;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getCodeSize()
	{
		return codeSize;
	}

	public void setCodeSize(long codeSize)
	{
		this.codeSize = codeSize;
	}

	public PackageStats getPackageStats()
	{
		return packageStats;
	}

	public void setPackageStats(PackageStats packageStats)
	{
		this.packageStats = packageStats;
	}

	public boolean isExpanded()
	{
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded)
	{
		this.isExpanded = isExpanded;
	}

	public ApplicationInfo getAppInfo()
	{
		return appInfo;
	}

	public void setAppInfo(ApplicationInfo appInfo)
	{
		this.appInfo = appInfo;
	}

	/**
	 * dataPackages and cpuPercentage stay 0 here.
	 */
	public H3GAppInfo(ApplicationInfo appInfo, String name, long codeSize, PackageStats packageStats, boolean isExpanded)
	{
		this.appInfo = appInfo;
		this.name = name;
		this.codeSize = codeSize;
		this.packageStats = packageStats;
		this.isExpanded = isExpanded;
	}

	/**
	 * Same as the five-argument form plus data usage; cpuPercentage stays 0.
	 */
	public H3GAppInfo(ApplicationInfo appInfo, String name, long codeSize, PackageStats packageStats, boolean isExpanded, long dataPackages)
	{
		this.appInfo = appInfo;
		this.name = name;
		this.codeSize = codeSize;
		this.packageStats = packageStats;
		this.isExpanded = isExpanded;
		this.dataPackages = dataPackages;
	}

	public H3GAppInfo()
	{

	}

	/**
	 * NAME needs non-null names. The others put the largest first: SIZE subtracts obj1 from obj2,
	 * DATA and CPU compare the two. SIZE reads packageStats, which must be set on both items.
	 */
	public static class Comparators
	{
		public static Comparator<H3GAppInfo> NAME = new Comparator<H3GAppInfo>()
		{
			public int compare(H3GAppInfo obj1, H3GAppInfo obj2)
			{
				return obj1.name.compareTo(obj2.name);
			}
		};
		public static Comparator<H3GAppInfo> SIZE = new Comparator<H3GAppInfo>()
		{
			public int compare(H3GAppInfo obj1, H3GAppInfo obj2)
			{
				// Trace: code sizes 1000 for obj1 and 3000 for obj2 give 2000, a positive result,
				// so obj2 sorts first.
				return (int) (obj2.getPackageStats().codeSize - obj1
						.getPackageStats().codeSize);
			}
		};
		public static Comparator<H3GAppInfo> DATA = new Comparator<H3GAppInfo>()
		{
			public int compare(H3GAppInfo obj1, H3GAppInfo obj2)
			{
				// Example: 500 against 200 gives -1, so the item with 500 comes first; equal
				// values give 0.
				return obj1.dataPackages > obj2.dataPackages ? -1 : (obj1.dataPackages == obj2.dataPackages ? 0 : 1);
			}
		};
		public static Comparator<H3GAppInfo> CPU = new Comparator<H3GAppInfo>()
		{
			public int compare(H3GAppInfo obj1, H3GAppInfo obj2)
			{
				return obj1.cpuPercentage > obj2.cpuPercentage ? -1 : (obj1.cpuPercentage == obj2.cpuPercentage ? 0 : 1);
			}
		};
	}

	/**
	 * Reports every pair as equal, so natural-order sorting keeps the input order, and any sorted
	 * collection keyed on this order treats all items as duplicates.
	 */
	@Override
	public int compareTo(H3GAppInfo another)
	{
		return 0;
	}
}
