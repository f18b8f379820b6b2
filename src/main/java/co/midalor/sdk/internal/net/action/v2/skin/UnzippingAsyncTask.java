/*
 * Extracts every entry of each given zip file into the target directory on a background thread,
 * then gives the listener the written files on the main thread through onPostExecute.
 * doInBackground takes the zips in argument order and collects into one list, while unzip writes
 * each entry through a single shared buffer. A zip that throws IOException is logged and skipped,
 * but files already written from it stay in the result.
 */
package co.midalor.sdk.internal.net.action.v2.skin;

import android.content.Context;
import android.os.AsyncTask;

import co.midalor.util.logger.RaveLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks skin zip files into the target directory in the background; the listener gets the
 * files written (empty when a zip could not be read).
 */
public class UnzippingAsyncTask extends AsyncTask<File, Void, File[]> {

    private static final String TAG = UnzippingAsyncTask.class.getSimpleName();

    private final Context mContext;
    private final File mTargetDir;
    private OnUnzipFinishListener mListener;

    public interface OnUnzipFinishListener {
        public void onUnzipFinish(File[] unZippedFiles);
    }

    public UnzippingAsyncTask(Context context, File targetDir) {
        mContext = context;
        mTargetDir = targetDir;
    }

    public void setOnUnzipFinishListener(OnUnzipFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected File[] doInBackground(File... zipFiles) {
        // One list gathers files from all zips, in order of zip and then of entry.
        List<File> out = new ArrayList<File>();
        for (File zipFile : zipFiles) {
            try {
                unzip(zipFile, out);
            } catch (IOException e) {
                // The error is logged and the loop goes on with the next zip, so one bad archive
                // does not stop the others.
                RaveLog.e(TAG, "Cannot unzip " + zipFile, e);
            }
        }
        // Never null: when nothing was written, for example because every zip failed, the array is
        // empty.
        return out.toArray(new File[out.size()]);
    }

    private void unzip(File zipFile, List<File> out) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            // The separator is added so that a sibling folder whose name only starts with the
            // target's name, such as /skins2 against /skins, fails the prefix check below.
            String root = mTargetDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(mTargetDir, entry.getName());
                // Entries whose resolved path lies outside the target directory, for example a
                // name beginning with ../, are skipped and not written.
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created because an archive need not list a directory entry
                // before its files.
                file.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(file);
                try {
                    // copy stops at the end of the current entry, because ZipInputStream.read
                    // returns -1 there; getNextEntry then moves on to the next entry.
                    copy(in, os, buffer);
                } finally {
                    os.close();
                }
                // The file is added only after its stream is closed without error.
                out.add(file);
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream os, byte[] buffer) throws IOException {
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            os.write(buffer, 0, n);
        }
    }

    @Override
    protected void onPostExecute(File[] files) {
        // With no listener set, the result is dropped.
        if (mListener != null) {
            mListener.onUnzipFinish(files);
        }
    }
}
