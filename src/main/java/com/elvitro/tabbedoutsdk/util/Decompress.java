/*
 * Extracts every entry of a zip file under a target directory. It reads the entries one at a time
 * from a ZipInputStream and streams each file's bytes through an 8 KB buffer. An entry whose
 * canonical path falls outside the target is logged and skipped.
 */
package com.elvitro.tabbedoutsdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip file into a directory (the issuers' asset zip into the unzipped directory).
 */
public class Decompress {

    private final String mZipFile;
    private final String mLocation;

    public Decompress(String zipFile, String location) {
        mZipFile = zipFile;
        mLocation = location;
    }

    /**
     * Writes every entry under the location, creating directories; entries that would land outside
     * it are skipped.
     */
    public void unzip() throws IOException {
        File target = new File(mLocation);
        FileUtils.verifyAndCreateDirectory(mLocation);
        // The trailing separator keeps a sibling such as "/data/out2" from passing the prefix test
        // for "/data/out".
        String targetPath = target.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(mZipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // An entry named "../x" resolves beside the target, not inside it, so it fails
                // this test.
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    SdkLog.e("Decompress : entry outside of the target directory, ignore " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Zip files can list a file before its directory entry, or list no directory entry
                // at all, so the parent directories are created here.
                out.getParentFile().mkdirs();
                FileOutputStream fout = new FileOutputStream(out);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((count = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
                zin.closeEntry();
            }
        } finally {
            zin.close();
        }
    }
}
