// Stand-in for the APK expansion zip library: reads entries of an OBB through java.util.zip.ZipFile.
package com.android.vending.expansion.zipfile;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile zip;

    public ZipResourceFile(String path) throws IOException {
        Log.i("ZipResourceFile", "ZipResourceFile " + path);
        zip = new ZipFile(path);
    }

    public InputStream getInputStream(String entry) throws IOException {
        Log.i("ZipResourceFile", "getInputStream " + entry);
        ZipEntry e = zip.getEntry(entry);
        // Here a missing entry throws; the expansion library's getInputStream returns null
        // instead.
        if (e == null) {
            throw new FileNotFoundException(entry);
        }
        return zip.getInputStream(e);
    }
}
