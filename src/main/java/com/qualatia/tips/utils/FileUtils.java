/*
 * Extracts zip archives into a directory, and flattens a directory tree into one target folder.
 * Both extract methods stream each entry through unZipEntry. unZipEntry refuses entries that
 * resolve outside the output directory and writes file bodies with the shared write loop.
 * moveFolder walks the tree with moveFiles. It then calls deleteDir on the source only when
 * hasFiles finds no regular file left anywhere in it.
 */
package com.qualatia.tips.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具：地图包解压、资源目录整理
 */
public class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * 解压地图数据包（或主题包）到指定目录
	 *
	 * @param zipPath 压缩包路径
	 * @param outDir  解压目录
	 * @return 包内第一项的顶层名称（目录或文件名），失败时返回 "error"
	 */
	public static String unZipForMapData(String zipPath, String outDir) {
		String top = null;
		try {
			File out = new File(outDir);
			out.mkdirs();
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
			try {
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null) {
					if (top == null) {
						// Only the first entry sets the result, taking its name up to the first
						// '/'. For example, "city/roads.dat" gives "city" and a root-level "a.dat"
						// gives "a.dat". Later entries never change it, even if they sit under
						// another top folder.
						top = entry.getName().split("/")[0];
					}
					unZipEntry(zin, entry, out);
				}
			} finally {
				zin.close();
			}
		} catch (IOException e) {
			L.e(TAG, "unZipForMapData:" + e.toString());
			// Any IOException, including one raised for a rejected entry path, ends here. Entries
			// extracted before the failure stay on disk.
			return "error";
		}
		// An archive with no entries leaves top null, and that is also reported as "error".
		if (top == null) {
			L.e(TAG, "unZipForMapData: empty zip " + zipPath);
			return "error";
		}
		return top;
	}

	/**
	 * 解压到指定目录，保留包内的目录结构
	 *
	 * @param zipFile    压缩包
	 * @param folderPath 解压目录
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		// Unlike unZipForMapData, this method does not catch errors. Any IOException, including a
		// rejected entry path, reaches the caller.
		File out = new File(folderPath);
		out.mkdirs();
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				unZipEntry(zin, entry, out);
			}
		} finally {
			zin.close();
		}
	}

	/**
	 * 把目录中的所有文件（含各级子目录中的）移到目标目录下，同名文件被覆盖，然后删除原目录
	 *
	 * @param srcPath 原目录
	 * @param destDir 目标目录
	 */
	public static void moveFolder(String srcPath, String destDir) {
		File src = new File(srcPath);
		File dest = new File(destDir);
		dest.mkdirs();
		moveFiles(src, dest);
		// A file that could be neither renamed nor copied keeps the source directory alive.
		// Subdirectories that hold nothing but empty subdirectories do not.
		if (!hasFiles(src)) {
			deleteDir(src);
		}
	}

	private static boolean hasFiles(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return false;
		}
		for (File child : children) {
			// A regular file at any depth makes the directory count as non-empty.
			if (!child.isDirectory() || hasFiles(child)) {
				return true;
			}
		}
		return false;
	}

	private static void moveFiles(File dir, File dest) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// The folder structure is dropped and every file lands directly in dest. Files
				// with the same name in different subfolders therefore overwrite one another in
				// listing order.
				moveFiles(child, dest);
			} else {
				File target = new File(dest, child.getName());
				if (target.exists()) {
					target.delete();
				}
				// If renameTo fails, the file is copied and the original deleted instead. If the
				// copy fails too, the source file stays in place and only a log line records it.
				if (!child.renameTo(target)) {
					try {
						copy(child, target);
						child.delete();
					} catch (IOException e) {
						L.e(TAG, "moveFolder:" + e.toString());
					}
				}
			}
		}
	}

	private static void deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDir(child);
				} else {
					child.delete();
				}
			}
		}
		// Children are removed first because File.delete fails on a directory that is not empty.
		dir.delete();
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			write(in, to);
		} finally {
			in.close();
		}
	}

	/**
	 * 解出一项
	 */
	private static void unZipEntry(ZipInputStream zin, ZipEntry entry, File out) throws IOException {
		File target = new File(out, entry.getName());
		// Canonical paths resolve ".." and symbolic links, so an entry such as "../x" that ends up
		// outside out fails before anything is written. Equality with base lets an entry name the
		// directory itself. The separator suffix stops a sibling such as "outDir2" from passing
		// the prefix test for "outDir".
		String base = out.getCanonicalPath();
		String path = target.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(base + File.separator)) {
			throw new IOException("Invalid zip entry: " + entry.getName());
		}
		if (entry.isDirectory()) {
			target.mkdirs();
		} else {
			// Archives may list files without their directory entries, so missing parents are
			// created here.
			target.getParentFile().mkdirs();
			write(zin, target);
		}
		zin.closeEntry();
	}

	/**
	 * The input stream is neither closed nor rewound here. For a ZipInputStream this lets reading
	 * continue with the next entry, so closing it is left to the caller.
	 */
	private static void write(InputStream in, File to) throws IOException {
		OutputStream os = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} finally {
			os.close();
		}
	}
}
