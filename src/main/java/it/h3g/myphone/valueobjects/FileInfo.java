/*
 * Describes a file for listing and sorting. It is filled either from a File or from an AppInfo's
 * APK, using the same path, size and date fields. Formatting and media-type checks are delegated
 * to Utility and FileUtility. Comparators order lists by name, size, date or extension. A video
 * thumbnail is created once in the background, cached in the object and handed to a callback on
 * the main thread.
 */
package it.h3g.myphone.valueobjects;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.arasthel.asyncjob.AsyncJob;

import it.h3g.myphone.Utility;
import it.h3g.myphone.utils.FileUtility;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class FileInfo implements Comparable<FileInfo>, Serializable
{	
	private String name;
	private String fullName;
	private String path;
	private String extension;
	
	private Drawable icon;
	private long lastModified;
	private long size;
	
	/**
	 * Set before the background job starts, so each object launches at most one thumbnail job.
	 */
	private boolean mVideoThumbnailRequested = false;
	private Bitmap mVideoThumbnail;
	
	public void populateWithFile(File file)
	{
		fullName = file.getName();
		name = FileUtility.getFileName(file);
		extension = FileUtility.getFileExtension(file);
		path = file.getAbsolutePath();
		lastModified = file.lastModified();
		size = file.length();
	}
	
	/**
	 * appInfo.getApkFile() must be non-null. The name comes from the app label, while fullName
	 * comes from the APK file name.
	 */
	public void populateWithAppInfo(AppInfo appInfo)
	{
		setName(appInfo.getName());
		setFullName(appInfo.getApkFile().getName());
		setPath(appInfo.getApkFile().getAbsolutePath());
		setExtension(FileUtility.getFileExtension(appInfo.getApkFile()));
		setIcon(appInfo.getIcon());
		setLastModified(appInfo.getApkFile().lastModified());
		setSize(appInfo.getApkFile().length());
	}
	
	/**
	 * Builds a new File from the stored path on each call; a null path throws
	 * NullPointerException.
	 */
	public File getFile()
	{
		return new File(getPath());
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getFullName()
	{
		return fullName;
	}
	
	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public String getExtension()
	{
		return extension;
	}
	
	public void setExtension(String extension)
	{
		this.extension = extension;
	}
	
	public Drawable getIcon()
	{
		return icon;
	}
	
	public void setIcon(Drawable icon)
	{
		this.icon = icon;
	}
	
	public long getLastModified()
	{
		return lastModified;
	}
	
	public void setLastModified(long lastModified)
	{
		this.lastModified = lastModified;
	}
	
	public long getSize()
	{
		return size;
	}
	
	public void setSize(long size)
	{
		this.size = size;
	}
	
	/**
	 * Formats with the device's default time zone. For example, lastModified 0 read in UTC gives
	 * "01/01/1970 00:00". Any formatting error yields "".
	 */
	public String getFormattedLastModified()
	{
		String retString = "";
		
		try
		{
			DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			retString = sdf.format(new Date(lastModified));
		}
		catch(Exception e)
		{
			
		}
		
		return retString;
	}
	
	public String getFormattedSize()
	{
		return Utility.formatFileSize(size);
	}
	
	public boolean isImageFile()
	{
		return FileUtility.isImageFile(this);
	}
	
	public boolean isVideoFile()
	{
		return FileUtility.isVideoFile(this);
	}
	
	public boolean isAudioFile()
	{
		return FileUtility.isAudioFile(this);
	}
	
	/**
	 * Natural order is by absolute path, so sorting without a comparator groups files by
	 * directory.
	 */
	@Override
	public int compareTo(FileInfo another)
	{
		return getPath().compareTo(another.getPath());
	}
	
	/**
	 * NAME and EXTENSION are ascending and throw on null fullName or extension. SIZE and
	 * LASTMODIFIED put the largest or newest first. For example, sizes 5 and 9 give 1, so 9 comes
	 * first.
	 */
	public static class Comparators
	{
	    public static Comparator<FileInfo> NAME = new Comparator<FileInfo>()
	    {
	    	public int compare(FileInfo lhs, FileInfo rhs)
	    	{
	    		return lhs.fullName.compareTo(rhs.fullName);
	    	}
	    };
	    
	    public static Comparator<FileInfo> SIZE = new Comparator<FileInfo>()
	    {
	    	public int compare(FileInfo lhs, FileInfo rhs)
	    	{
	            return lhs.size > rhs.size ? -1 : (lhs.size == rhs.size ? 0 : 1);
	    	}
	    };
	    
	    public static Comparator<FileInfo> LASTMODIFIED = new Comparator<FileInfo>()
	    {
	    	public int compare(FileInfo lhs, FileInfo rhs)
	    	{
	            return lhs.lastModified > rhs.lastModified ? -1 : (lhs.lastModified == rhs.lastModified ? 0 : 1);
	    	}
	    };
	    
	    public static Comparator<FileInfo> EXTENSION = new Comparator<FileInfo>()
	    {
	    	public int compare(FileInfo lhs, FileInfo rhs)
	    	{
	    		return lhs.extension.compareTo(rhs.extension);
	    	}
	    };
	}
	
	public interface OnGetVideoThumbnailAction
	{
		public void onComplete(Bitmap bitmap);
	}
	
	/**
	 * With a cached bitmap, the callback runs at once on the calling thread. Otherwise only the
	 * first call starts a job. Calls made while it runs return with no callback, so only the first
	 * action is notified. If no thumbnail can be made, no callback happens and later calls also do
	 * nothing, because the request flag stays set.
	 */
	public void getVideoThumbnail(final OnGetVideoThumbnailAction action)
	{
		if(action != null)
		{
			if(mVideoThumbnail != null)
			{
				action.onComplete(mVideoThumbnail);
			}
			else
			{
				if(!mVideoThumbnailRequested)
				{
					mVideoThumbnailRequested = true;
					
					AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob()
					{
						@Override
						public void doOnBackground()
						{
							// Runs on a background thread. The bitmap is stored before the
							// main-thread callback, so the cache is already filled when the
							// callback fires.
							mVideoThumbnail = ThumbnailUtils.createVideoThumbnail(getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
								
							AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob()
							{
								@Override
								public void doInUIThread()
								{
									if(action != null && mVideoThumbnail != null)
									{
										action.onComplete(mVideoThumbnail);
									}
								}
							});
						}
					});
				}
			}
		}
	}
}
