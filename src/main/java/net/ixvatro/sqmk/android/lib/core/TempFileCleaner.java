/*
 * Deletes every path held in the static tempFiles list, either on demand or when an instance is
 * finalized.
 */
package net.ixvatro.sqmk.android.lib.core;

import java.io.File;
import java.util.ArrayList;

public final class TempFileCleaner extends StatusHelper {
	private static byte flags = 0;
	private static ArrayList tempFiles = new ArrayList();
	private static String lastPath = "";
	
	public static void deleteTempFiles() {
		for (int i = 0; i < tempFiles.size(); ++i) {
			String path = (String)tempFiles.get(i);
			File file = new File(path);
			if (file.exists()) {
				// The result of delete is ignored, and the paths stay in the list afterwards.
				file.delete();
			}
		}
	}
	
	// 破棄時に一時ファイルを削除する
	@Override
	public final void finalize() {
		TempFileCleaner.deleteTempFiles();
	}
}
