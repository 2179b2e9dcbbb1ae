/*
 * File helpers on java.io.File: recursive delete, move, replacing rename, size as a string, and a
 * stream copy. move first tries renameTo and falls back to copy when the rename fails.
 */
package cn.com.quanefen.tomato.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtils {

	/** 删除文件或目录(含子文件) */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				// Children go first because File.delete fails on a non-empty directory; a child's
				// failure is not reported on its own and shows only in the final delete's result.
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	/** 把文件移到目录destDir下, 并改名为newName */
	public static boolean move(String srcPath, String destDir, String newName) {
		File src = new File(srcPath);
		if (!src.isFile()) {
			return false;
		}
		File dir = new File(destDir);
		if (!dir.exists()) {
			// The mkdirs result is not checked; a failure shows up later as a failed rename and
			// copy.
			dir.mkdirs();
		}
		File dest = new File(dir, newName);
		// A move onto itself counts as success before the deletion below, which would otherwise
		// delete the source itself.
		if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
			return true;
		}
		if (dest.exists()) {
			dest.delete();
		}
		if (src.renameTo(dest)) {
			return true;
		}
		// 不同分区时复制后删除
		if (copy(src, dest)) {
			src.delete();
			return true;
		}
		return false;
	}

	/** 重命名文件, 目标已存在时先删除 */
	public static boolean renameSDFile(String fromPath, String toPath) {
		File from = new File(fromPath);
		File to = new File(toPath);
		if (!from.exists()) {
			return false;
		}
		File parent = to.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (to.exists()) {
			to.delete();
		}
		return from.renameTo(to);
	}

	/** 文件大小(字节), 文件不存在时为"0" */
	public static String getFileSizeB(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "0";
		}
		// Returns the byte count as a decimal string, e.g. a 2 KB file gives "2048".
		return String.valueOf(file.length());
	}

	/** 复制文件, 失败时删除不完整的目标文件 */
	public static boolean copy(File src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (Exception e) {
			// Removing the partly written target keeps a broken copy from looking complete; the
			// caller sees false.
			dest.delete();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}
}
