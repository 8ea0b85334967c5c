/*
 * Extracts zip archives into a destination folder, either from a stream or from a file path,
 * copying each entry through a 2 KB buffer. All three extract methods drop the first path segment
 * of each entry name, so contents held in one top-level folder land directly in the destination.
 * Each resolved path goes through checkInsideDestination before anything is created. The methods
 * return true after the last entry and false on any IOException, and entries already written stay
 * on disk. Once the zip stream is opened, it is closed on return.
 */
package statusvideo.magicvideomaker.magic.ly.Slideshow.Helper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public ZipUtils() {
    }

    /**
     * Closing the ZipInputStream also closes the caller's inputStream.
     */
    public static Boolean extractZipStream(InputStream inputStream, String destination) {
        ZipInputStream zipIs = null;

        byte[] buffer = new byte[2048];
        int size;



        try {
            zipIs = new ZipInputStream(inputStream);

            ZipEntry ze = null;
            while ((ze = zipIs.getNextEntry()) != null) {
                String filename = ze.getName();
                // Example: "theme/img/1.png" becomes "img/1.png". A name with no '/' gives indexOf
                // -1, so substring(0) keeps it whole. "theme/" becomes "", which resolves to the
                // destination itself.
                filename = filename.substring(filename.indexOf("/")+1);
                File file = new File(destination, filename);
                // Checked before mkdirs or any write, so a name that climbs out with ".." creates
                // nothing.
                checkInsideDestination(destination, file);
                // A file entry needs its parent folder to exist before FileOutputStream can open
                // it.
                File dir = ze.isDirectory() ? file : file.getParentFile();

                // Testing isDirectory first matters because mkdirs returns false for a folder that
                // already exists, which would otherwise throw.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not of the archive;
                    // getNextEntry then moves on.
                    while ((size = zipIs.read(buffer)) != -1) {
                        fout.write(buffer, 0, size);
                    }
                }
                finally {
                    // The file is closed even when a write fails, before the exception reaches the
                    // outer catch.
                    fout.close();
                }
            }
            return true;
        } catch (IOException e) {
            // The message is discarded, so the caller sees only false.
            e.getMessage();
        }
        finally {
            if(zipIs != null) {
                try {
                    zipIs.close();
                } catch (IOException e) {

                }
            }
        }
        return false;
    }

    public static Boolean unzipFile(String sourcePath, String destination) {
        ZipInputStream zipIs = null;

        byte[] buffer = new byte[2048];
        int size;

        String mDirName = sourcePath.substring(sourcePath.lastIndexOf("/"));
        try {

            // The file is read through a buffer, and each entry is then handled the same way as in
            // extractZipStream.
            zipIs = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourcePath)));
            ZipEntry ze = null;
            while ((ze = zipIs.getNextEntry()) != null) {
                String filename = ze.getName();
                filename = filename.substring(filename.indexOf("/")+1);

                File file = new File(destination, filename);
                checkInsideDestination(destination, file);

                File dir = ze.isDirectory() ? file : file.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((size = zipIs.read(buffer)) != -1) {
                        fout.write(buffer, 0, size);
                    }
                }
                finally {
                    fout.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.getMessage();
        }
        finally {
            if (zipIs != null) {
                try {
                    zipIs.close();
                } catch (IOException e) {

                }
            }
        }
        return false;
    }

    public static Boolean unzipFileStripped(String sourcePath, String destination) {
        ZipInputStream zipIs = null;

        byte[] buffer = new byte[2048];
        int size;

        // mDirName is the text after the last '/', e.g. ".../pack" gives "pack".
        String mDirName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);

        try {

            zipIs = new ZipInputStream(new BufferedInputStream(new FileInputStream(sourcePath)));
            ZipEntry ze = null;
            while ((ze = zipIs.getNextEntry()) != null) {
                String filename = ze.getName();
                filename = filename.substring(filename.indexOf("/")+1);
                // Longest prefix first: with mDirName "pack", "pack_001.png" becomes "d1.png",
                // "pack_012.png" becomes "d12.png" and "pack_123.png" becomes "d123.png". If "_"
                // were tested first, "pack_001.png" would become "d001.png".
                if (filename.contains(mDirName+"_00")){
                    filename = filename.replace(mDirName+"_00","d");
                }
                else if(filename.contains(mDirName+"_0")){
                    filename = filename.replace(mDirName+"_0","d");
                }
                else if(filename.contains(mDirName+"_")){
                    filename = filename.replace(mDirName+"_","d");
                }

                // The renamed path then gets the same containment check, folder creation and copy
                // as in unzipFile.
                File file = new File(destination, filename);
                checkInsideDestination(destination, file);

                File dir = ze.isDirectory() ? file : file.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((size = zipIs.read(buffer)) != -1) {
                        fout.write(buffer, 0, size);
                    }
                }
                finally {
                    fout.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.getMessage();
        }
        finally {
            if (zipIs != null) {
                try {
                    zipIs.close();
                } catch (IOException e) {

                }
            }
        }
        return false;
    }

    // Rejects zip entries whose path would land outside the destination folder
    private static void checkInsideDestination(String destination, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links. For example, destination "/d" with
        // entry "../x" gives "/x", which fails both tests.
        String destinationPath = new File(destination, "").getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator stops a sibling such as "/d2" from passing a plain prefix test
        // against "/d". The equality test lets an entry that names the folder itself through.
        if (!filePath.equals(destinationPath) && !filePath.startsWith(destinationPath + File.separator)) {
            throw new IOException("Invalid path: " + file.getAbsolutePath());
        }
    }
}
