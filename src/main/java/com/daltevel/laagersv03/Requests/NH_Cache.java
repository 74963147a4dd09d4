/*
 * Builds file handles inside an nh_cache folder under the app cache directory, creating that
 * folder first if it is missing.
 */
package com.daltevel.laagersv03.Requests;

import android.content.Context;

import java.io.File;

public class NH_Cache {

	public final static File getNHCacheFile(Context context, String fileName) {
		File file = new File(getNHCache_Path(context));
		// Only the folder is created here; the returned file itself is not.
		if (!file.exists()) {
			file.mkdirs();
		}

		return new File(context.getCacheDir() + "/nh_cache/", fileName);
	}

	public final static String getNHCache_Path(Context context) {
		return (context.getCacheDir() + "/nh_cache/");
	}
}
