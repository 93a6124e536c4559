/*
 * Extracts zip archives into a directory, either from a file path or from an open stream, and
 * returns false on the first IOException instead of throwing. unzipFile flattens entries into the
 * target directory by dropping their folder parts. unzipStream keeps the folder layout and rejects
 * any entry whose resolved path falls outside the target directory. Both close their streams in
 * finally, so these are released on failure as well; files written before a failure stay on disk.
 */
package com.baozi.bangbangtang.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {


	public boolean unzipFile(String zipFilePath, String unzipFilePath) {
		ZipInputStream inZip = null;
		FileOutputStream out = null;
		try {
			inZip = new ZipInputStream(new FileInputStream(
					zipFilePath));
			ZipEntry zipEntry;
			String szName = "";

			// Directory entries are skipped, since every file is written directly into
			// unzipFilePath.
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();

				if (!zipEntry.isDirectory()) {
					if (szName.contains("/")) {
						// drop the directory part
						int position = szName.lastIndexOf("/",
								szName.length());
						szName = szName.substring(position);
					}
					File file = new File(unzipFilePath + File.separator
							+ szName);
					// An existing file that cannot be written is left in place. Opening the
					// FileOutputStream on it then fails, and the whole extraction returns false.
					if (file.exists()) {
						if (file.canWrite()) {
							file.delete();
						}
					}
					
					out = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					// Reads from inZip stop at the end of the current entry, not the end of the
					// archive, so each file gets only its own bytes.
					while ((len = inZip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						out.flush();
					}
					out.close();
				}
			}
			inZip.close();
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(out);
			closeQuietly(inZip);
		}
		return true;
	}

	public boolean unzipStream(InputStream fis, String unzipFilePath) {

		ZipInputStream zis = null;
		BufferedOutputStream dest = null;
		try {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(
					fis);
			zis = new ZipInputStream(bufferedInputStream);
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				String entryName = entry.getName();
				// Every entry name goes through entryFile first, so a name such as ../x.txt throws
				// and the method returns false before that entry is written.
				File target = entryFile(unzipFilePath, entryName);
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created because an archive may list files without separate
				// directory entries.
				target.getParentFile().mkdirs();
				dest = new BufferedOutputStream(new FileOutputStream(target));
				// Write the file to the disk
				int b;
				// Reads one byte at a time, and the BufferedOutputStream batches the writes.
				while ((b = zis.read()) != -1) {
					dest.write(b);
				}
				dest.flush();
				dest.close();
			}
			zis.close();
		} catch (IOException e) {
			return false;
		} finally {
			closeQuietly(dest);
			closeQuietly(zis);
		}

		return true;
	}

	/**
	 * Used in finally after the normal close calls. Closing a stream a second time does no harm,
	 * and close errors are dropped because the result is already decided.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static File entryFile(String baseDir, String entryName)
			throws IOException {
		// An empty baseDir is checked against the filesystem root; for example, entry a/b resolves
		// to /a/b, which must start with /.
		File base = new File(baseDir.length() == 0 ? File.separator : baseDir);
		File target = new File(baseDir + "/" + entryName);
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/out2 from passing as being inside
		// /data/out.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!target.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: "
					+ entryName);
		}
		return target;
	}
}
