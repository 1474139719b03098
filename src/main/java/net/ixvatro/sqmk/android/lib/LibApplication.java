/*
 * Application subclass that deletes temporary files through TempFileCleaner when the process
 * terminates; reportError does nothing.
 */
package net.ixvatro.sqmk.android.lib;

import android.app.Application;

import net.ixvatro.sqmk.android.lib.core.TempFileCleaner;

public final class LibApplication extends Application {

	@Override
	public final void onTerminate() {
        TempFileCleaner.deleteTempFiles();
	}
	
	public static void reportError() {
	}
}
