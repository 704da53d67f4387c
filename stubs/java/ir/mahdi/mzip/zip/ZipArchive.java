// Stand-in for mzip's ZipArchive: extracts a plain (unencrypted) zip with java.util.zip; entries
// whose path would land outside the destination are skipped; errors are logged, not thrown.
package ir.mahdi.mzip.zip;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchive {
    /**
     * The password argument is ignored in this stub; the library uses it to open encrypted
     * archives.
     */
    public void unzip(String zipPath, String destination, String password) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            File base = new File(destination).getCanonicalFile();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(base, entry.getName()).getCanonicalFile();
                if (!file.toPath().startsWith(base.toPath())) {
                    Log.e("ZipArchive", "skipped entry outside destination: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("ZipArchive", "unzip failed: " + zipPath, e);
        }
    }
}
