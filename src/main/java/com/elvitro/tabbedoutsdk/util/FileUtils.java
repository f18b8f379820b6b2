package com.elvitro.tabbedoutsdk.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileUtils {

    /** verify if the given path is valid otherwise create the directory
     *
     * @return false if the directory does not exist afterwards or checking or creating it threw an exception
     */
    public static boolean verifyAndCreateDirectory(String directoryPath){
        // Also returns true when the directory already exists.
        boolean result = false;

        try {
            File f = new File(directoryPath);
            if(!f.exists()){
                f.mkdirs();
            }
            result = f.isDirectory();
        } catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
        }

        SdkLog.i("verifyAndCreateDirectory : " + directoryPath + " : " + result);

        return result;
    }

    /**
     * delete a directory and all files that it contains
     *
     * @return false if deleting the directory threw an exception, otherwise true
     */
    public static boolean removeDirectory(String directoryPath) {
        // A null path or a directory that does not exist counts as success.
        boolean result = true;

        if(directoryPath != null) {
            File directory = new File(directoryPath);

            // if and only if the directory exists, remove it and all files inside of it
            if(directory.exists()) {
                try {
                    deleteRecursive(directory);
                } catch (Exception e) {
                    SdkLog.e(Log.getStackTraceString(e));
                    result = false;
                }
            }

            SdkLog.i("removing directory = " + directoryPath + " : " + result);
        }

        return result;
    }



    /** recursive use of delete to remove a file or directory
     *
     * @throws Exception
     */
    private static void deleteRecursive(File fileOrDirectory) throws Exception {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * move a file from one place to another
     *
     * @return false if the rename failed or threw an exception
     */
    public static boolean moveFile(String originalFullPath, String newFullPath){
        boolean result = false;

        try {
            File currentFile = new File(originalFullPath);
            File newFile = new File(newFullPath);

            result = currentFile.renameTo(newFile);
        }catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
        }

        SdkLog.i("moving file " + originalFullPath + " to " + newFullPath + " is " + result);

        return result;

    }

    /** download a file to a given location (fullPathFileName)
     *
     * @return true if the file has been downloaded otherwise, system errors may be the cause and false will be returned
     */
    public static boolean downloadFileFromUrl(String urlToDownload, String fullPathFileName){
        boolean result = false;

        InputStream in = null;
        OutputStream out = null;

        try {
            SdkLog.i("trying to download a file from " + urlToDownload + " to " + fullPathFileName);

            URL url = new URL(urlToDownload);
            // The connection is wrapped by New Relic's HttpInstrumentation so the request is
            // monitored.
            URLConnection connection = HttpInstrumentation.openConnection(url.openConnection());
            connection.connect();
            int lenghtOfFile = connection.getContentLength();

            in = new BufferedInputStream(url.openStream());
            out = new FileOutputStream(fullPathFileName);

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte data[] = new byte[1024];
            long total = 0;
            int count = -1;
            while ((count = in.read(data)) != -1) {
                total += count;
                out.write(data, 0, count);
            }

            out.flush();

            result = true;
        }catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
        } finally {
            // Each close is guarded separately so a failure closing one stream does not skip the
            // other or change the result.
            try{
                if(out!=null){out.close();}
            }catch(Exception e){}

            try{
                if(in!=null){in.close();}
            }catch(Exception e){}
        }

        return result;
    }

    /**
     * helper method for copying a local uri to an internally used file
     */
    public static void copyUriToFile(Context context, Uri inUri, File out) {
        // Returns nothing; failures are only logged. An existing output file is overwritten, not
        // appended to.
        String outputFilePath = out.toString();
        BufferedInputStream bin = null;
        BufferedOutputStream bos = null;
        FileOutputStream outputStream = null;

        try {
            bin = new BufferedInputStream(context.getContentResolver().openInputStream(inUri));
            outputStream = new FileOutputStream(outputFilePath, false);
            bos = new BufferedOutputStream(outputStream);
            byte[] buf = new byte[1024];

            int count;
            while ((count = bin.read(buf)) != -1) {
                bos.write(buf, 0, count);
            }
        } catch (IOException e) {
            SdkLog.e(Log.getStackTraceString(e));
        } finally {
            if(bin != null){
                try {
                    bin.close();
                } catch (IOException e) {
                    SdkLog.e(Log.getStackTraceString(e));
                }
            }

            // bos must be closed before outputStream so its buffered bytes are flushed into a file
            // stream that is still open.
            if(bos != null){
                try {
                    bos.close();
                } catch (IOException e) {
                    SdkLog.e(Log.getStackTraceString(e));
                }
            }

            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    SdkLog.e(Log.getStackTraceString(e));
                }
            }
        }

    }
}
