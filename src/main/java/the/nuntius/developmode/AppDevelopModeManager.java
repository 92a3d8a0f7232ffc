/*
 * Provides a lazily created singleton develop-mode manager and a routine that wipes the app's
 * private data folder and its database folder on external storage. getInstance also switches on
 * the shared develop-mode report flag. clearAppData removes each top-level entry through
 * deleteRecursively, which empties a directory depth-first before deleting it, because File.delete
 * only removes empty directories.
 */
package the.nuntius.developmode;

import android.os.Build;
import android.os.Environment;

import com.evberia.developmode.ReportSettings;

import java.io.File;

public final class AppDevelopModeManager extends com.evberia.developmode.DevelopModeManager {

	private static AppDevelopModeManager instance = null;
	/**
	 * A failed child stops the walk and returns false, leaving later siblings and the parent in
	 * place; a plain file skips the loop and is deleted directly.
	 */
	private static boolean deleteRecursively(File f)
	{
		boolean result = false;
		if (f != null && f.isDirectory())
		{
			String[] children = f.list();
			for (int i = 0; i < children.length; i++)
			{
				result = deleteRecursively(new File(f, children[i]));
				if (!result)
				{
					return false;
				}
			}
		}

		result = f.delete();
		return result;
	}

	public static AppDevelopModeManager getInstance()
	{
		if (instance == null)
		{
			instance = new AppDevelopModeManager();
		}

		// Runs on every call, not only when the instance is first created.
		ReportSettings.developModeEnabled = true;
		return instance;
	}

	public void clearAppData()
	{
		// clear /data/data/<package_name>
		com.evberia.util.DataUtils.prepareForClear(context);

		File cacheDirectory = context.getCacheDir();
		// The cache directory's parent is the app's private data root, so listing it reaches every
		// folder there.
		File appDirectory = new File(cacheDirectory.getParent());
		if (appDirectory.exists())
		{
			for (String filename : appDirectory.list())
			{
				if (!filename.equals("lib"))
					deleteRecursively(new File(appDirectory, filename));
			}
		}

		// clear the database folder on external storage
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String sdcardCachePath = null;

			try
			{
				// Above API 7 the app-specific external files folder is used; older levels, or any
				// exception, fall back to a folder named after the app label at the storage root.
				if (Build.VERSION.SDK_INT > 7)
				{
					sdcardCachePath = context.getExternalFilesDir(null).getPath() + "/db/";
				}
				else
				{
					sdcardCachePath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/db/";
				}
			}
			catch (Exception e)
			{
				sdcardCachePath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/db/";
			}

			if (sdcardCachePath != null)
			{
				File sdcardCacheDirectory = new File(sdcardCachePath);
				if (sdcardCacheDirectory.exists())
				{
					for (String filename : sdcardCacheDirectory.list())
					{
						deleteRecursively(new File(sdcardCacheDirectory, filename));
					}
				}
			}
		}
	}
}
