package com.tencent.hawk.bridge;

import android.content.Context;

import java.io.File;

public class FileUtil {

    // Removes what an earlier start left in the files folder under names beginning with "hawk_data".
    public static void cleanSpace(Context ctx) {
        File[] files = ctx.getFilesDir().listFiles();
        if (files == null) {
            return;
        }

        for (File f : files) {
            if (f.getName().startsWith("hawk_data") && !f.delete()) {
                HawkLogger.w("clean space: can't delete " + f.getName());
            }
        }
    }
}
