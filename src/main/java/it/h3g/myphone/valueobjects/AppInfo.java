/*
 * Represents one app or running process for the app lists. It is filled from an ApplicationInfo,
 * from PackageStats, or from a running AndroidAppProcess. Each populate method ends in
 * populateInternalInfo, which asks AppUtility for the kill state once the identifying fields are
 * set. The nested comparators order lists by name or by a metric. A second, independent part reads
 * allowBackup and minSdkVersion lazily from the APK's manifest. It is guarded by a checked flag
 * and an in-progress flag. Call setApkFile before checkManifestIfNeeded, or use forceManifestCheck
 * to skip parsing.
 */
package it.h3g.myphone.valueobjects;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.support.v4.content.ContextCompat;

import it.h3g.myphone.R;
import it.h3g.myphone.utils.AppProcessUtils;
import it.h3g.myphone.utils.AppUtility;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Statm;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Comparator;

import net.dongliu.apk.parser.ApkParser;

/**
 * Natural order is by package name, so Collections.sort on a plain list groups entries by package
 * rather than by label.
 */
public class AppInfo extends ListItem implements Comparable<AppInfo>
{
	private static final String TAG = "AppInfo";
	
	private float batteryUsage;
	private float batteryUsageLast24H;
	private long size;
	private String packageName;
	private String name;
	private long cache;
	private Drawable icon;
	private int pid;
	private int uid;
	/**
	 * Filled only by populateWithAndroidAppProcess, from the process's statm size; it stays 0 for
	 * entries built from ApplicationInfo.
	 */
	private long ramUsage;
	public long getRamUsage()
	{
		return ramUsage;
	}

	public void setRamUsage(long ramUsage)
	{
		this.ramUsage = ramUsage;
	}

	public boolean isAutostartupEnabled()
	{
		return isAutostartupEnabled;
	}

	public void setAutostartupEnabled(boolean isAutostartupEnabled)
	{
		this.isAutostartupEnabled = isAutostartupEnabled;
	}

	public boolean canAutostartup()
	{
		return canAutostartup;
	}

	public void setCanAutostartup(boolean canAutostartup)
	{
		this.canAutostartup = canAutostartup;
	}

	public boolean isProcess()
	{
		return isProcess;
	}

	private boolean isAutostartupEnabled;
	private boolean canAutostartup;
	
	private boolean isProcess;
	private boolean unkillable;
	private long lastKillTimestamp;
	private File apkFile;
	private FileInfo apkFileInfo;
	private long trafficDataUsage;
	

	public AppInfo()
	{
		
	}
	
	/**
	 * Uses getPackageName, which maps null to "", so entries with no package sort first instead of
	 * throwing.
	 */
	@Override
	public int compareTo(AppInfo another)
	{
		return getPackageName().compareTo(another.getPackageName());
	}
	
	/**
	 * Copies the listed fields only. apkFile, apkFileInfo and the manifest fields are not copied,
	 * so the copy starts with the manifest unchecked and minSdkVersion at -1. The icon Drawable is
	 * shared, not duplicated.
	 */
	public AppInfo(AppInfo copy)
	{
		this.batteryUsage = copy.getBatteryUsage();
		this.batteryUsageLast24H = copy.getBatteryUsageLast24H();
		this.size = copy.getSize();
		this.packageName = copy.getPackageName();
		this.name = copy.getName();
		this.cache = copy.getCache();
		this.icon = copy.getIcon();
		this.pid = copy.getPid();
		this.ramUsage = copy.getRamUsage();
		this.trafficDataUsage = copy.getTrafficDataUsage();
		this.uid = copy.getUid();
		this.isProcess = copy.isProcess();
		this.isAutostartupEnabled = copy.isAutostartupEnabled();
		this.canAutostartup = copy.canAutostartup();
		this.unkillable = copy.isUnkillable();
		this.lastKillTimestamp = copy.getLastKillTimestamp();
	}
	
	/**
	 * NAME is ascending and needs non-null names on both sides. Every other comparator puts the
	 * largest value first, using a three-way test instead of subtraction, so large longs cannot
	 * overflow. For example, sizes 10 and 5 give -1, so the 10 comes first.
	 */
	public static class Comparators
	{
	    public static Comparator<AppInfo> NAME = new Comparator<AppInfo>()
	    {
	    	public int compare(AppInfo obj1, AppInfo obj2)
	    	{
	    		return obj1.name.compareTo(obj2.name);
	    	}
	    };
	    
	    public static Comparator<AppInfo> SIZE = new Comparator<AppInfo>()
	    {
	    	public int compare(AppInfo lhs, AppInfo rhs)
	    	{
				return lhs.size > rhs.size ? -1 : (lhs.size == rhs.size ? 0 : 1);
			}
	    };
	    
	    public static Comparator<AppInfo> DATA = new Comparator<AppInfo>()
	    {
			public int compare(AppInfo lhs, AppInfo rhs)
			{
				 return lhs.trafficDataUsage > rhs.trafficDataUsage ? -1 : (lhs.trafficDataUsage == rhs.trafficDataUsage ? 0 : 1);
			}
	    };
	    
	    public static Comparator<AppInfo> CPU = new Comparator<AppInfo>()
	    {
			public int compare(AppInfo lhs, AppInfo rhs)
			{
				 return lhs.batteryUsage > rhs.batteryUsage ? -1 : (lhs.batteryUsage == rhs.batteryUsage ? 0 : 1);
			}
	    };
	    
	    public static Comparator<AppInfo> CPU_24H = new Comparator<AppInfo>()
	    {
			public int compare(AppInfo lhs, AppInfo rhs)
			{
				 return lhs.batteryUsageLast24H > rhs.batteryUsageLast24H ? -1 : (lhs.batteryUsageLast24H == rhs.batteryUsageLast24H ? 0 : 1);
			}
	    };
	    
	    public static Comparator<AppInfo> CACHE = new Comparator<AppInfo>()
	    {
			public int compare(AppInfo lhs, AppInfo rhs)
			{
				 return lhs.cache > rhs.cache ? -1 : (lhs.cache == rhs.cache ? 0 : 1);
			}
	    };
	}
	
	/**
	 * uid and packageName are always set. Icon, label and traffic are read only when context is
	 * non-null; otherwise they keep earlier values. A failing icon load falls back to the bundled
	 * Android logo.
	 */
	public void populateWithApplicationInfo(Context context, ApplicationInfo applicationInfo)
	{
		this.uid = applicationInfo.uid;
        this.packageName = applicationInfo.packageName;
        
    	if(context != null)
    	{
    		PackageManager packageManager = context.getPackageManager();
            
    		try
            {
    			this.icon = applicationInfo.loadIcon(packageManager);
            }
            catch(Exception e)
            {
            	this.icon = context.getResources().getDrawable(R.drawable.logo_android);
            }
            
            this.name = applicationInfo.loadLabel(packageManager).toString();
            
            // Counts received bytes only. TrafficStats returns UNSUPPORTED (-1) on devices without
            // per-uid stats, and that value is stored as is.
            trafficDataUsage = TrafficStats.getUidRxBytes(this.uid);
    	}
        
        populateInternalInfo();
	}
	
	/**
	 * Size is the sum of code, cache and data; for example 10 + 2 + 3 MB gives 15 MB, with cache 2
	 * MB. A null stats object leaves both values unchanged but still refreshes the kill state.
	 */
	public void populateWithPackageStats(PackageStats packageStats)
	{
		if(packageStats != null)
		{
			this.size = packageStats.codeSize + packageStats.cacheSize + packageStats.dataSize;
			this.cache = packageStats.cacheSize;
		}

    	populateInternalInfo();
	}
	
	/**
	 * Unlike populateWithApplicationInfo, context must be non-null here because getPackageManager
	 * is called unconditionally. The entry is marked as a process.
	 */
	public void populateWithAndroidAppProcess(Context context, AndroidAppProcess androidAppProcess)
	{
		PackageManager packageManager = context.getPackageManager();
		
		this.pid = androidAppProcess.pid;
		this.uid = androidAppProcess.uid;
		this.name = AppProcessUtils.getName(context, androidAppProcess);
		// The process name is used as the package name. If that name is not an installed package,
		// the icon lookup below throws NameNotFoundException and the placeholder icon is used.
		this.packageName = androidAppProcess.name;
		
		this.isProcess = true;
		
		try
		{
			this.icon = packageManager.getApplicationIcon(this.packageName);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// Also covers the catch path above, so the icon is non-null after this method unless
		// ContextCompat itself returns null.
		if(this.icon == null)
		{
			this.icon = ContextCompat.getDrawable(context, R.mipmap.noicon_icon);
		}
		
		try
		{
			Statm statm = androidAppProcess.statm();
			// An IOException while reading statm leaves ramUsage at its previous value.
			this.ramUsage = statm.getSize();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			trafficDataUsage = TrafficStats.getUidRxBytes(this.uid);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		populateInternalInfo();

	}
	
	/**
	 * AppUtility receives this whole object, so each populate method calls it last, after uid and
	 * package name are in place.
	 */
	public void populateInternalInfo()
	{
		setUnkillable(AppUtility.isApplicationUnkillable(this));
		setLastKillTimestamp(AppUtility.getApplicationLastKillTimestamp(this));
	}
	
	/**
	 * Computed anew on each call, while unkillable is a snapshot taken at populate time.
	 */
	public boolean isKillable()
	{
		return AppUtility.isApplicationKillable(this);
	}

	public int getPid()
	{
		return pid;
	}

	public int getUid()
	{
		return uid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Never returns null, which compareTo relies on.
	 */
	public String getPackageName()
	{
		return packageName != null ? packageName : "";
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	public long getSize()
	{
		return size;
	}

	public long getCache()
	{
		return cache;
	}

	public long getTrafficDataUsage()
	{
		return trafficDataUsage;
	}

	public float getBatteryUsage()
	{
		return batteryUsage;
	}

	public void setBatteryUsage(float batteryUsage)
	{
		this.batteryUsage = batteryUsage;
	}

	public float getBatteryUsageLast24H()
	{
		return batteryUsageLast24H;
	}

	public void setBatteryUsageLast24H(float batteryUsageLast24H)
	{
		this.batteryUsageLast24H = batteryUsageLast24H;
	}

	public File getApkFile()
	{
		return apkFile;
	}

	public void setApkFile(File apkFile)
	{
		this.apkFile = apkFile;
	}

	public FileInfo getApkFileInfo()
	{
		return apkFileInfo;
	}

	public void setApkFileInfo(FileInfo apkFileInfo)
	{
		this.apkFileInfo = apkFileInfo;
	}

	public boolean isUnkillable()
	{
		return unkillable;
	}

	public void setUnkillable(boolean unkillable)
	{
		this.unkillable = unkillable;
	}

	public long getLastKillTimestamp()
	{
		return lastKillTimestamp;
	}

	public void setLastKillTimestamp(long lastKillTimestamp)
	{
		this.lastKillTimestamp = lastKillTimestamp;
	}
	
	// android:allowBackup="false"
	// android:minSdkVersion="21" // Lollipop 5.0
	
	private boolean mAllowsBackup;
	/**
	 * Becomes true even when parsing failed, so a failed APK is not parsed again; the values in
	 * place at that point remain.
	 */
	private boolean mManifestChecked;
	private boolean mIsCheckingManifest;
	/**
	 * -1 means the attribute was not found or could not be read.
	 */
	private int mMinSdkVersion = -1;
	
	public boolean allowsBackup()
	{
		return mAllowsBackup;
	}
	
	public int minSdkVersion()
	{
		return mMinSdkVersion;
	}
	
	public boolean manifestChecked()
	{
		return mManifestChecked;
	}
	
	public boolean isCheckingManifest()
	{
		return mIsCheckingManifest;
	}
	
	/**
	 * Stores known values without opening the APK. Because it marks the manifest as checked, a
	 * later checkManifestIfNeeded does nothing.
	 */
	public synchronized void forceManifestCheck(boolean allowsBackup, int minSdkVersion)
	{
		mAllowsBackup = allowsBackup;
		mMinSdkVersion = minSdkVersion;
		mManifestChecked = true;
		mIsCheckingManifest = false;
	}
	
	/**
	 * Synchronized, so concurrent callers parse at most once per object. The manifest XML text is
	 * scanned line by line, and only the first line holding each attribute counts.
	 */
	public synchronized void checkManifestIfNeeded()
	{
		if(!manifestChecked())
		{
			mIsCheckingManifest = true;
			try
			{
				// If the file is null or the parser throws, the defaults below are skipped, so
				// mAllowsBackup keeps its prior value (false on a fresh object).
				File apkFile = getApkFile();
				ApkParser apkParser = new ApkParser(apkFile);
					
				String manifest = apkParser.getManifestXml();
				apkParser.close();
				
				// Defaults used when the attribute is absent: backup allowed, minimum SDK unknown.
				mAllowsBackup = true;
				mMinSdkVersion = -1;
				
				boolean allowsBackupChecked = false;
				boolean minSdkVersionChecked = false;
				
				InputStream stream = new ByteArrayInputStream(manifest.getBytes());
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				
				try
				{
					String line;

					while ((line = reader.readLine()) != null)
					{
						// Begin - allowsBackup
						if(!allowsBackupChecked)
						{
							// Only the exact text ="false" disables backup; any other value, such
							// as "true", keeps the default of true.
							if(line.contains("android:allowBackup="))
							{
								if(line.contains("android:allowBackup=\"false\""))
								{
									mAllowsBackup = false;
								}
								
								allowsBackupChecked = true;
							}
						}
						// End - allowsBackup
						
						// Bedin - minSdkVersion
						if(!minSdkVersionChecked)
						{
							// Trace for android:minSdkVersion="21": the substring starts at the
							// attribute, the first quote is skipped, and the text up to the next
							// quote is "21", giving 21. A non-numeric value throws
							// NumberFormatException. The inner catch stops the scan and leaves -1.
							int indiceMinSdkVersion = line.indexOf("android:minSdkVersion=");
							
							if(indiceMinSdkVersion > -1)
							{
								String stringMinSdkVersion = line.substring(indiceMinSdkVersion);
								
								int aperturaVirgolette = stringMinSdkVersion.indexOf("\"");
								
								if(aperturaVirgolette > -1)
								{
									String stringVirgolette = stringMinSdkVersion.substring(aperturaVirgolette + 1);
									
									int chiusuraVirgolette = stringVirgolette.indexOf("\"");
									
									if(chiusuraVirgolette > -1)
									{
										mMinSdkVersion = Integer.parseInt(stringVirgolette.substring(0, chiusuraVirgolette));
									}
								}
								
								// Marked as found even when the quotes are missing, so later lines
								// are not searched.
								minSdkVersionChecked = true;
							}
						}
						// End - minSdkVersion
						
						if(allowsBackupChecked && minSdkVersionChecked)
						{
							// Stops reading once both attributes were seen, skipping the rest of
							// the manifest.
							break;
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// Reached after the inner catch, so the streams are closed even when the scan
				// threw.
				reader.close();
				stream.close();		
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Set on success and on failure alike, ending the in-progress state.
			mManifestChecked = true;
			mIsCheckingManifest = false;
		}
	}
}
