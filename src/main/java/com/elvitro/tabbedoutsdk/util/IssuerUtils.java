/*
 * Keeps a local cache of card-issuer buckets on internal storage. The bucket list is stored as
 * JSON in an issuers directory under the app's files dir, and each bucket's logo images live in a
 * subdirectory named by the bucket id. getUpdatedIssuersBucketFromResponse reconciles a saved list
 * against a fresh issuers response: it deletes the asset directories of dropped or changed buckets
 * and downloads, unzips and moves logos for new ones. Callers persist the result with
 * saveIssuersBuckets and read it back with loadIssuersBucket. Lookups match a card's PAN against
 * each bucket's prefixes, and one of them scans every payment source held in Storage. Every
 * bucket's assets pass through the same downloads/issuers.zip path and unzip/ directory, one
 * bucket at a time.
 */
package com.elvitro.tabbedoutsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.response.issuer.IssuersResponse;
import com.elvitro.tabbedoutsdk.capi.response.issuer.SingleIssuerResult;
import com.elvitro.tabbedoutsdk.model.issuer.IssuerBucket;
import com.elvitro.tabbedoutsdk.model.issuer.IssuersBuckets;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class IssuerUtils {

    /**
     * Logo names expected at the top level of each unzipped asset archive; the logos keep the same
     * names inside a bucket's directory.
     */
    private static final String FILE_NAME_SMALL_LOGO = "logo_small.png";
    private static final String FILE_NAME_LARGE_LOGO = "logo_large.png";
    /**
     * Name of the JSON file that holds the whole bucket list, directly inside the issuers storage
     * directory.
     */
    private static final String ISSUERS_BUCKETS_FILE_NAME = "IssuersBucketsTO.json";
    /**
     * Every asset download reuses this one path in the downloads directory, and the file is
     * deleted after unzipping.
     */
    private static final String DOWNLOADED_ZIP_FILE_NAME = "issuers.zip";

    private static final int RANGE_STRING_LEN = 6;

    /**
     * Serializes the whole bucket list to JSON and overwrites the file. It returns true only if
     * the write finished; any failure is logged and yields false.
     */
    public static boolean saveIssuersBuckets(Context context, IssuersBuckets buckets) {
        boolean result = false;
        FileWriter fw = null;
        try {
            Gson gson = new Gson();
            // For a non-null Gson the instanceof test is always true, so serialization goes
            // through GsonInstrumentation.toJson.
            String json = !(gson instanceof Gson) ? gson.toJson(buckets) : GsonInstrumentation.toJson(gson, buckets);
            String fullFileName = getIssuersStorageDirectory(context) + ISSUERS_BUCKETS_FILE_NAME;
            fw = new FileWriter(fullFileName);
            fw.write(json);
            // Closing here flushes the writer before success is reported. The finally block closes
            // it again, which has no effect on an already closed writer.
            fw.close();
            result = true;
        } catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception e) {
                // Suppress
            }
        }
        return result;
    }

    /**
     * Never returns null. A missing or unreadable file, a parse error, or JSON that decodes to
     * null all give an empty IssuersBuckets, so a first run starts from an empty cache.
     */
    public static IssuersBuckets loadIssuersBucket(Context context) {
        IssuersBuckets buckets = null;

        String fullFileName = getIssuersStorageDirectory(context) + ISSUERS_BUCKETS_FILE_NAME;

        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(fullFileName);
            bufferedReader = new BufferedReader(fileReader);
            Gson gson = new Gson();
            buckets = !(gson instanceof Gson) ? gson.fromJson(bufferedReader, IssuersBuckets.class)
                    : GsonInstrumentation.fromJson(gson, bufferedReader, IssuersBuckets.class);
            // Gson returns null for an empty file, so this case needs its own empty fallback.
            if (buckets == null) {
                buckets = new IssuersBuckets();
            }
        } catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
            buckets = new IssuersBuckets();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                // Suppress
            }

            // Closing the BufferedReader already closes the wrapped FileReader. This second close
            // covers the case where the FileReader opened but the BufferedReader was never built.
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (Exception e) {
                // Suppress.
            }
        }

        return buckets;
    }

    /**
     * Builds a new list instead of editing oldBuckets, and a null response returns oldBuckets
     * unchanged. Old buckets whose id is absent from the response lose their asset directory and
     * are dropped, while the rest are kept. Each response result is then added as a new bucket
     * with downloaded assets, left alone when its updated stamp matches ignoring case, or replaced
     * by a freshly downloaded bucket. Example: old {A, B} with response {B changed, C} deletes A's
     * assets, re-downloads B, downloads C and returns {B', C}.
     */
    public static IssuersBuckets getUpdatedIssuersBucketFromResponse(Context context,
            IssuersBuckets oldBuckets, IssuersResponse newResponse) {

        IssuersBuckets updatedBuckets = oldBuckets;

        if (newResponse != null) {

            updatedBuckets = new IssuersBuckets();

            // get all the valid buckets and download all their assets.
            //1. remove the non-existing buckets
            SdkLog.i("1. remove the non-existing buckets");
            // Bucket ids and result ids are compared ignoring case, both here and in the lookup in
            // step 2.
            if (oldBuckets != null) {
                for (IssuerBucket bucket : oldBuckets.getBuckets()) {
                    if (bucket != null) {
                        if (bucketDoesNotExistInIssuersResponse(bucket, newResponse)) {
                            SdkLog.i("bucket " + bucket.getId() + " is not in the new response, "
                                    + "remove it");
                            removeIssuerBucketAssets(context, bucket);
                        } else {
                            SdkLog.i("bucket " + bucket.getId() + " is presented in the new "
                                    + "response, add it");
                            updatedBuckets.getBuckets().add(bucket);
                        }
                    } else {
                        SdkLog.e("getUpdatedIssuersBucketFromResponse : old bucket is null, "
                                + "ignore");
                    }
                }
            }

            //2. verify the rest
            SdkLog.i("2. verify the rest");
            // Existence is checked against updatedBuckets, which at this point holds only the
            // survivors from step 1.
            if (newResponse.getResults() != null) {
                for (SingleIssuerResult result : newResponse.getResults()) {
                    if (result != null) {
                        String id = result.id;
                        if (singleResultDoesNotExistAsBucket(updatedBuckets, result)) {
                            // it was not presented in the bucket. create the bucket and add it
                            IssuerBucket newBucket = createAndLoadBucketFromIssuerResponse(context,
                                    result);
                            if (newBucket != null) {
                                SdkLog.i("adding a new bucket id=" + newBucket.getId());
                                updatedBuckets.getBuckets().add(newBucket);
                            } else {
                                SdkLog.e("created bucket is null, ignore");
                            }
                        } else {
                            // it is presented in the old bucket. verify if its updated, and if it
                            // is update it.
                            SdkLog.i("bucket " + id + " already exist. verify for update");
                            IssuerBucket oldBucket = updatedBuckets.getBucket(id);
                            String updatedTimeStamp = result.updated;
                            // The updated field is treated as an opaque stamp. Any difference
                            // triggers a refresh, not only a later time.
                            if (oldBucket.getSingleIssuerResult().updated
                                    .equalsIgnoreCase(updatedTimeStamp)) {
                                // Buckets are exactly the same.
                                SdkLog.i("bucket " + id + " is the same, no change");
                            } else {
                                SdkLog.i("bucket " + id + " is changed");
                                // they are different! Delete the old, and add the new.
                                removeIssuerBucketAssets(context, oldBucket);
                                updatedBuckets.removeBucket(oldBucket.getId());
                                IssuerBucket newBucket = createAndLoadBucketFromIssuerResponse(
                                        context, result);
                                updatedBuckets.getBuckets().add(newBucket);
                            }
                        }
                    } else {
                        SdkLog.e(
                                "getUpdatedIssuersBucketFromResponse : old bucket is null, ignore");
                    }
                }
            }
        }

        return updatedBuckets;
    }

    /**
     * Returns the first bucket whose prefixes match the pan of the given payment source.
     *
     * @param buckets
     * @param paymentSource
     * @return the issuer bucket if exists, else null.
     */
    public static IssuerBucket getIssuerBucketForPaymentSourceIfExist(IssuersBuckets buckets,
            PaymentSource paymentSource) {
        IssuerBucket selectedBucket = null;

        // A null bucket list, null inner list or null payment source gives null without scanning.
        if (buckets != null && buckets.getBuckets() != null && paymentSource != null) {

            // List order decides ties. If the first bucket has prefix "4" and a later one has
            // "4111", a PAN starting 4111 picks the first bucket.
            for (IssuerBucket bucket : buckets.getBuckets()) {
                // Buckets without an issuer result are skipped.
                if (bucket.getSingleIssuerResult() != null
                        && panIsInRange(paymentSource.getPan(),
                        bucket.getSingleIssuerResult().prefixes)) {
                    selectedBucket = bucket;
                    break;
                }
            }
        }

        return selectedBucket;
    }

    /**
     * Returns the first stored payment source that matches an issuer bucket; when an issuer id is
     * given, the bucket must have that id.
     *
     * @param issuersBuckets
     * @param issuerId
     * @return the matching payment source, else null.
     */
    public static PaymentSource getPaymentForWalletMatchingIssuerIfExist(
            IssuersBuckets issuersBuckets, String issuerId) {
        PaymentSource matchingPayment = null;

        //get all payments from storage
        try {
            // Reads every stored payment source. Any exception from storage or from matching is
            // logged and gives null.
            List<PaymentSource> list = Storage.sharedStorage().getAllPaymentSources();
            if (list != null && list.size() > 0) {
                    for (PaymentSource paymentSource : list) {
                        IssuerBucket bucket = getIssuerBucketForPaymentSourceIfExist(issuersBuckets,
                            paymentSource);
                            if (bucket != null) {
                                // A null or empty issuerId accepts any matching bucket; otherwise
                                // ids compare ignoring case, so issuerId "abc" matches bucket id
                                // "ABC".
                                if (TextUtils.isEmpty(issuerId) || bucket.getId()
                                    .equalsIgnoreCase(issuerId)) {
                                //we found at least one!
                                    matchingPayment = paymentSource;
                                    // Stops at the first match in storage order.
                                    break;
                                }
                            }
                    }
            }
        } catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
        }

        return matchingPayment;
    }

    /**
     * True when the key starts with any listed prefix, and a null prefix array gives false. A null
     * key or null prefix throws inside the try and is logged as false. An empty-string prefix
     * matches every key.
     */
    private static boolean panIsInRange(String paymentKey, String[] ranges) {
        boolean result = false;
        try {
            if (ranges != null) {
                for (String range : ranges) {
                    if (paymentKey.startsWith(range)) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * Deletes the id-named directory under buckets/ and returns the result of the delete. A null
     * bucket counts as success, and an id that resolves outside buckets/ is refused with false.
     */
    private static boolean removeIssuerBucketAssets(Context context, IssuerBucket bucket) {
        boolean result = true;
        if (bucket != null) {
            String bucketsDirectory = getBucketsDirectory(context);
            String directory = bucketsDirectory + bucket.getId();
            // Keeps an id such as "../x" from pointing the delete at another directory.
            if (isInsideDirectory(bucketsDirectory, directory)) {
                result = FileUtils.removeDirectory(directory);
            } else {
                SdkLog.e("bucket directory is outside of the buckets directory, ignore");
                result = false;
            }
        }
        return result;
    }

    /**
     * Resolves both paths canonically, so ".." segments and symlinks are followed, then requires
     * the target to sit strictly below the base. Example: base /f/buckets and path /f/buckets/../x
     * resolve to /f/buckets and /f/x, which gives false.
     */
    private static boolean isInsideDirectory(String baseDirectory, String path) {
        try {
            String base = new File(baseDirectory).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops the base itself, or a sibling such as buckets2, from
            // counting as inside buckets.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            SdkLog.e(Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Returns true unless some bucket's id equals the result id ignoring case. A null result, a
     * null list or a null result id all count as not existing.
     */
    private static boolean singleResultDoesNotExistAsBucket(IssuersBuckets oldBuckets,
            SingleIssuerResult result) {
        boolean notExist = true;

        if (result != null && oldBuckets != null && oldBuckets.getBuckets() != null) {
            String id = result.id;
            for (IssuerBucket bucket : oldBuckets.getBuckets()) {
                if (id != null && id.equalsIgnoreCase(bucket.getId())) {
                    notExist = false;
                    break;
                }
            }
        }

        return notExist;
    }

    /**
     * Returns true unless some response result has this bucket's id, ignoring case. With a null
     * response or a null result list, every bucket reads as absent.
     */
    private static boolean bucketDoesNotExistInIssuersResponse(IssuerBucket bucket,
            IssuersResponse newResponse) {
        boolean notExist = true;

        if (bucket != null && newResponse != null && newResponse.getResults() != null) {
            String id = bucket.getId();
            for (SingleIssuerResult result : newResponse.getResults()) {
                if (id != null && id.equalsIgnoreCase(result.id)) {
                    notExist = false;
                    break;
                }
            }
        }

        return notExist;
    }

    // Currently unused.
    private static boolean verifyAndUpdateAssetsForBucket(Context context, IssuerBucket bucket) {
        boolean result = false;
        if (bucket != null && context != null) {

            String smallIconFileName = bucket.getSmallLogoFileName();
            boolean smallIconRequiresUpdate = shouldUpdateFile(smallIconFileName);
            String largeIconFileName;
            boolean largeIconRequiresUpdate = false;
            if (!smallIconRequiresUpdate) {
                largeIconFileName = bucket.getLargeLogoFileName();
                largeIconRequiresUpdate = shouldUpdateFile(largeIconFileName);
            }
            if (smallIconRequiresUpdate || largeIconRequiresUpdate) {
                tryToDownloadUnzipAndMoveAssets(context, bucket);
            }

            result = true;
        }

        return result;
    }

    // Currently unused.
    private static boolean shouldUpdateFile(String fileName) {
        boolean shouldBeUpdated = false;
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (!file.exists()) {
                shouldBeUpdated = true;
                SdkLog.i(
                        "VerifyAndUpdate : file " + fileName
                                + " does not exist, should be updated");
            }
        }

        return shouldBeUpdated;
    }

    /**
     * Returns null only for a null result. Otherwise the bucket is returned even if the asset
     * download failed; in that case the logo setters are simply not called.
     */
    private static IssuerBucket createAndLoadBucketFromIssuerResponse(Context context,
            SingleIssuerResult result) {
        IssuerBucket bucket = null;

        if (result != null) {
            // create a bucket
            bucket = new IssuerBucket(result);

            tryToDownloadUnzipAndMoveAssets(context, bucket);
        }

        return bucket;
    }

    /**
     * Fetches the bucket's asset zip, unzips it into the shared unzip/ directory, then moves
     * logo_small.png and logo_large.png into buckets/<id>/ and records their paths on the bucket.
     * An empty asset URL or a failed download does nothing. Each logo path is set only if its move
     * succeeded, so a zip missing one logo leaves that name untouched.
     */
    private static void tryToDownloadUnzipAndMoveAssets(Context context, IssuerBucket bucket) {
        // Assumes the bucket carries an issuer result; a null result throws here.
        String url = bucket.getSingleIssuerResult().assets;
        if (!TextUtils.isEmpty(url)) {
            // download zip file to downloads dir
            String destFileName = getDownloadDirectory(context) + DOWNLOADED_ZIP_FILE_NAME;
            boolean downloadResult = FileUtils.downloadFileFromUrl(url, destFileName);

            if (downloadResult) {
                // unzip file
                Decompress decompress;
                try {
                    decompress = new Decompress(destFileName, getUnzippedDirectory(context));
                    decompress.unzip();

                    // delete zipped file
                    File file = new File(destFileName);
                    file.delete();

                    // need to copy the logo_large, logo_small to a specific directory
                    String bucketsDirectory = getBucketsDirectory(context);
                    String targetDirectory = bucketsDirectory + bucket.getId()
                            + File.separator;
                    // Checked before anything is deleted or created, so an id that resolves
                    // outside buckets/ touches no directory.
                    if (!isInsideDirectory(bucketsDirectory, targetDirectory)) {
                        SdkLog.e("bucket directory is outside of the buckets directory, ignore");
                        return;
                    }
                    // Clearing the directory first keeps files from an earlier download of this
                    // bucket from surviving beside the new logos.
                    FileUtils.removeDirectory(targetDirectory);
                    FileUtils.verifyAndCreateDirectory(targetDirectory);

                    boolean moveDownloadedFile;
                    moveDownloadedFile = FileUtils.moveFile(
                            getUnzippedDirectory(context) + FILE_NAME_SMALL_LOGO,
                            targetDirectory + FILE_NAME_SMALL_LOGO);
                    if (moveDownloadedFile) {
                        bucket.setSmallLogoFileName(targetDirectory + FILE_NAME_SMALL_LOGO);
                    }

                    moveDownloadedFile = FileUtils.moveFile(
                            getUnzippedDirectory(context) + FILE_NAME_LARGE_LOGO,
                            targetDirectory + FILE_NAME_LARGE_LOGO);
                    if (moveDownloadedFile) {
                        bucket.setLargeLogoFileName(targetDirectory + FILE_NAME_LARGE_LOGO);
                    }
                } catch (Exception e) {
                    // Unzip and move errors are only logged, and the bucket keeps whatever logo
                    // paths were set before the failure.
                    SdkLog.e(Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Every call checks for the directory and creates it if needed, so callers can write into the
     * returned path right away. The path ends in a slash, so file names are appended directly.
     */
    private static String getIssuersStorageDirectory(Context context) {
        String directory =
                context.getFilesDir() + "/com.elvitro.cybetec/issuers/";
        FileUtils.verifyAndCreateDirectory(directory);
        return directory;
    }

    private static String getDownloadDirectory(Context context) {
        // Subdirectories are built on the issuers directory, and that call creates the issuers
        // directory as well.
        String directory = getIssuersStorageDirectory(context) + "downloads/";
        FileUtils.verifyAndCreateDirectory(directory);
        return directory;
    }

    private static String getUnzippedDirectory(Context context) {
        String directory = getIssuersStorageDirectory(context) + "unzip/";
        FileUtils.verifyAndCreateDirectory(directory);
        return directory;
    }

    private static String getBucketsDirectory(Context context) {
        String directory = getIssuersStorageDirectory(context) + "buckets/";
        FileUtils.verifyAndCreateDirectory(directory);
        return directory;
    }
}
