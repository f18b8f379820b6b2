/*
 * Started service that takes a zip file path from the start intent's extras, empties the skin
 * target directory and unzips the file there with an UnzippingAsyncTask. Each start request is
 * stopped by its own startId. This happens at once when the path is empty or the file does not
 * exist, and otherwise from the finish listener, which also resets cached resources in
 * RaveAssetsContext.
 */
package co.midalor.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.internal.Constants;
import co.midalor.sdk.internal.net.action.v2.skin.UnzippingAsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.File;

/**
 * Service unzips the skin zip file
 */
public class RaveSkinUnzippingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so extras are read only
        // when an intent is present.
        final Bundle bundle = intent != null ? intent.getExtras() : null;
        final String zipFilePath = bundle != null ? bundle.getString("gg_skin_file_path_bundle_key") : null;
        if (!TextUtils.isEmpty(zipFilePath)) {
            final File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                unzipFile(zipFile, startId);
            } else {
                stopSelf(startId);
            }
        } else {
            stopSelf(startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void unzipFile(File zipFile, int startId) {
        final File targetDirectory = getDefaultTargetDirectory();
        // Old contents are deleted first, so after unzipping the directory holds only files from
        // this zip.
        deleteFiles(targetDirectory.listFiles());
        final UnzippingAsyncTask unzipTask = new UnzippingAsyncTask(this, targetDirectory);
        unzipTask.setOnUnzipFinishListener(new MyOnUnzipListener(this, startId));
        final File[] zipFiles = {zipFile};
        // An AsyncTask is started through the New Relic instrumentation wrapper with the same
        // one-file argument array; otherwise execute is called directly.
        if (!(unzipTask instanceof AsyncTask)) {
            unzipTask.execute(zipFiles);
        } else {
            AsyncTaskInstrumentation.execute((AsyncTask) unzipTask, zipFiles);
        }
    }

    private File getDefaultTargetDirectory() {
        final File directory = new File(Constants.getSkinDefaultDirectoryPath(this));
        directory.mkdirs();
        directory.mkdir();
        return directory;
    }

    private static void deleteFiles(final File[] files) {
        if (files != null) {
            for (final File file : files) {
                // Directories are emptied first because File.delete removes a directory only when
                // it is empty.
                if (file.isDirectory()) {
                    deleteFiles(file.listFiles());
                }
                file.delete();
            }
        }
    }

    private class MyOnUnzipListener implements UnzippingAsyncTask.OnUnzipFinishListener {

        private RaveSkinUnzippingService service;

        private int startId;

        public MyOnUnzipListener(RaveSkinUnzippingService service, int startId) {
            this.service = service;
            this.startId = startId;
        }

        @Override
        public void onUnzipFinish(File[] unZippedFiles) {
            if (service != null) {
                // stopSelf(startId) stops the service only if this is the latest start request, so
                // a newer unzip request keeps the service running.
                service.stopSelf(startId);
            }
            RaveAssetsContext.getInstance().resetCachedResources();
        }
    }
}
