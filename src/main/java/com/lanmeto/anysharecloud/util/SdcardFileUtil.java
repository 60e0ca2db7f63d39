/*
 * Manages a cache directory on external storage whose root is the static SDPATH, and resolves
 * every relative name by plain string concatenation onto it to create, look up, rename, copy,
 * write, measure and delete files. Either constructor sets SDPATH and the static mContext, so one
 * instance must be built before the path methods or getExternalStorageAvailSizeString are used,
 * and the most recently built instance decides the root for all of them. The static helpers also
 * read free external space, format byte counts and map file extensions to drawable resource ids.
 */
package com.lanmeto.anysharecloud.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lanmeto.anysharecloud.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The suppression covers the String.format calls in FormetFileSize, which use the default locale,
 * so the decimal separator follows the device language.
 */
@SuppressLint("DefaultLocale")
public class SdcardFileUtil {

	/**
	 * Shared by every instance and set by the constructors. Both assigned values end with "/", so
	 * relative names passed to the methods below must not start with a separator.
	 */
	public static String SDPATH = "";
	public boolean IsDirectory = false;
	/**
	 * Static, so it holds the Context of the last constructed instance;
	 * getExternalStorageAvailSizeString reads it for formatting.
	 */
	private static Context mContext;

	/**
	 * Uses the app-specific external files directory when it is available.
	 */
	public SdcardFileUtil(Context context) {
		this.mContext = context;
		initSdAndSysPath(context);
	}

	/**
	 * The type argument is not read; this path always uses the fixed directory under the external
	 * storage root.
	 */
	public SdcardFileUtil(Context context, int type) {
		this.mContext = context;
		initSdCard(context);
	}

	/**
	 * 是否有外部存储设备SD卡
	 * 
	 * @return：true|false
	 */
	public static boolean isSDCardAvailable() {
		// Only the fully mounted state counts, so read-only media return false.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		} else
			return false;
	}

	/**
	 * When no card is mounted SDPATH is left as it was, which is "" if no instance has set it yet.
	 */
	private void initSdAndSysPath(Context context) {
		if (isSDCardAvailable()) {
			// getExternalFilesDir can return null when the storage cannot be reached, so a fixed
			// path under the storage root is used instead.
			if (context.getExternalFilesDir(null) != null)
				SDPATH = context.getExternalFilesDir(null) + "/cache/";
			else {
				SDPATH = Environment.getExternalStorageDirectory() + "/com.lanmeto.anysharecloud/files/cache/";
			}
			File d = new File(SDPATH);
			// mkdirs also creates missing parents; its result is not checked.
			if (!d.exists())
				d.mkdirs();
		}
	}

	// 此处目录只能是/com.lanmeto.anysharecloud/files/...这种形式
	private void initSdCard(Context context) {
		// Unlike initSdAndSysPath, the mounted state is not checked here.
		SDPATH = Environment.getExternalStorageDirectory() + "/com.lanmeto.anysharecloud/files/cache/";
		File d = new File(SDPATH);
		if (!d.exists())
			d.mkdirs();
	}

	public String getRootPath() {
		return SDPATH;
	}

	/**
	 * Only builds the path; the file does not have to exist.
	 */
	public String getAbsolutePath(String fileName) {
		File f = new File(SDPATH + fileName);
		return f.getAbsolutePath();
	}

	/**
	 * dir is relative to SDPATH. For "docs/a.txt" the parent "docs" is taken from the relative
	 * string and creatSDDir turns it into SDPATH + "docs" before the file SDPATH + "docs/a.txt" is
	 * created.
	 */
	public File creatSDFile(String dir) throws IOException {
		File dirFile = new File(dir);
		creatSDDir(dirFile.getParent());

		File file = new File(SDPATH + dir);
		// An existing file is returned as it is, without being truncated.
		if (!file.exists())
			file.createNewFile();
		return file;
	}

	public File getFile(String dir) {
		return new File(SDPATH + dir);
	}

	/**
	 * False both for plain files and for paths that do not exist.
	 */
	public boolean isDirectory(String dir) {
		File file = new File(SDPATH + dir);
		return file.isDirectory();
	}

	/**
	 * 判断SDPATH下名为fileName的文件是否存在
	 * 
	 * @param fileName
	 *            : 文件名
	 * @return ：true|false
	 */
	public boolean exitsSDFile(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 重命名文件
	 * 
	 * @param oldfileName
	 *            ：原始文件
	 * @param newfileName
	 *            ：新文件名
	 */
	public void renameSDFile(String oldfileName, String newfileName) {
		File oldFile = new File(SDPATH + oldfileName);
		// A missing source is ignored, and the boolean from renameTo is not passed back to the
		// caller.
		if (oldFile.exists())
			oldFile.renameTo(new File(SDPATH + newfileName));
	}

	/**
	 * 在SDPATH下创建目录（包括所需的父目录）
	 * 
	 * @param dir
	 * @return
	 */
	public File creatSDDir(String dir) {
		File dirFile = new File(SDPATH + dir);
		// Creates any missing parents; an existing directory is simply returned.
		dirFile.mkdirs();
		return dirFile;
	}

	/**
	 * oldFile is an absolute file, while toFile is relative to SDPATH. An existing target is
	 * deleted first so the copy starts from an empty file. False when the source is missing or the
	 * copy fails.
	 */
	public boolean copyFile(File oldFile, String toFile) {
		File newFile = getFile(toFile);
		if (!newFile.getParentFile().exists()) {
			newFile.getParentFile().mkdirs();
		}
		if (newFile.exists()) {
			newFile.delete();
		}
		try {
			newFile.createNewFile();
			InputStream inStream = new FileInputStream(oldFile);
			FileOutputStream fs = new FileOutputStream(newFile);
			byte[] buffer = new byte[1024];
			int length = 0;
			// Reads 1 KB at a time; the inner check stops before a -1 length is passed to write.
			while (-1 != length) {
				length = inStream.read(buffer);
				if (-1 == length)
					break;
				fs.write(buffer, 0, length);

			}
			inStream.close();
			fs.close();
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A plain file or a missing path gives 0, because calculateSize only walks directories.
	 */
	public long getSize(String dir) {
		File file = new File(SDPATH + dir);
		return calculateSize(file, 0);
	}

	/**
	 * 删除文件
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean delFile(String fileName) {
		// A missing file counts as deleted, while a directory is refused with false; delDir
		// removes directories.
		File file = new File(SDPATH + fileName);
		if (!file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			return false;
		}
		return file.delete();
	}

	/**
	 * 删除目录（文件夹）以及目录下的文件
	 * 
	 * @param file
	 *            ：被删除的目录
	 * @return 目录删除成功返回true，否则返回false
	 */
	public boolean delDir(File file) {
		// true only means the directory existed; failures of the individual delete calls are not
		// reported.
		boolean flag = false;
		// 路径为存在的目录则进行删除
		if (file != null && file.exists() && !file.isFile()) {
			File[] files = file.listFiles();
			for (File deleteFile : files) {
				if (deleteFile.isFile()) {
					deleteFile.delete();
				} else if (deleteFile.isDirectory()) {
					// Children are removed before their parent because File.delete cannot remove a
					// directory that still has entries.
					delDir(deleteFile);
				}
			}

			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * 删除目录下的文件，但不删除指定文件，目录本身保留
	 * 
	 * @param file
	 *            ：被清理的目录
	 * @param thisFile
	 *            ：不删除的文件
	 * @return 清理成功返回true，否则返回false
	 */
	public boolean delDirNotThisFile(File file, File thisFile) {
		// Subdirectories are kept and only their files are removed; thisFile is matched by
		// absolute path at any depth, so it must be non-null whenever the tree holds a file.
		boolean flag = false;
		// 路径为存在的目录则进行删除
		if (file != null && file.exists() && !file.isFile()) {
			File[] files = file.listFiles();
			for (File deleteFile : files) {
				if (deleteFile.isFile()) {
					if (!thisFile.getAbsolutePath().equals(deleteFile.getAbsolutePath())) {
						deleteFile.delete();
					}
				} else if (deleteFile.isDirectory()) {
					delDirNotThisFile(deleteFile, thisFile);
				}
			}

			flag = true;
		}
		return flag;
	}

	// 遍历目录获取大小
	public long calculateSize(File parentFile, long totalSize) {
		// A missing path or a plain file resets the total to 0, discarding the totalSize passed
		// in.
		if (parentFile != null && parentFile.exists() && !parentFile.isFile()) {
			File[] allFiles = parentFile.listFiles();
			// The running total is threaded through the recursion. With a.txt of 100 bytes plus
			// sub/ holding b of 50 bytes and plist.xml of 30 bytes, the result is 150.
			for (File file : allFiles) {
				// 是一个文件并且不是plist.xml
				if (file.isFile() && !file.getName().equals("plist.xml")) {
					totalSize += file.length();
				} else if (file.isDirectory()) {
					totalSize = calculateSize(file, totalSize);
				}
			}
		} else
			totalSize = 0;
		return totalSize;
	}

	/**
	 * path is joined to fileName without a separator, so it must end with "/", for example "docs/"
	 * plus "a.txt". The caller's inputStream is always closed here, so the caller must not reuse
	 * it. A null return means the target could not be created or written whole.
	 */
	public File write(String path, String fileName, InputStream inputStream) {
		File file = null;
		OutputStream outputStream = null;
		try {
			// creatSDFile below also creates the parent of path + fileName, so this call matters
			// only when path is a directory deeper than that parent.
			creatSDDir(path);
			file = creatSDFile(path + fileName);
			outputStream = new FileOutputStream(file);
			byte buffer[] = new byte[1024 * 4];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A file that was created and partly written before the error is left on disk; only
			// the return value becomes null.
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
				// Closed in finally so the stream is released even when the copy fails.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}

	@SuppressLint("NewApi")
	public static String getExternalStorageAvailSizeString() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());

		long blockSize = 0;
		long availBlocks = 0;

		// The long getters exist from API 18; older devices use the int getters, which are widened
		// into these long locals.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availBlocks = stat.getAvailableBlocksLong();
			blockSize = stat.getBlockSizeLong();
		} else {
			availBlocks = stat.getAvailableBlocks();
			blockSize = stat.getBlockSize();
		}

		// Both factors are long, so the product does not overflow int; 1,000,000 blocks of 4096
		// bytes give 4,096,000,000 bytes.
		long availableSize = availBlocks * blockSize;

		// Needs mContext, so a SdcardFileUtil must have been constructed earlier or the Context is
		// null.
		return Formatter.formatFileSize(mContext, availableSize);
	}

	@SuppressLint("NewApi")
	public static long getExternalStorageAvailSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());

		long blockSize = 0;
		long availBlocks = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availBlocks = stat.getAvailableBlocksLong();
			blockSize = stat.getBlockSizeLong();
		} else {
			availBlocks = stat.getAvailableBlocks();
			blockSize = stat.getBlockSize();
		}

		// Same computation as getExternalStorageAvailSizeString, returned as raw bytes instead of
		// a formatted string.
		return availBlocks * blockSize;
	}

	/**
	 * Picks the largest binary unit the size reaches. 512 gives "512B", 5,242,880 gives "5.0MB",
	 * and 157,286,400 gives "150MB" because values above 100 drop the decimal; exactly 100 MB
	 * still prints "100.0MB".
	 */
	public static String FormetFileSize(long fileS) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		String fileSizeString = "";
		float GB = gb;
		float MB = mb;
		float KB = kb;
		if (fileS >= gb) {
			fileSizeString = String.format("%.1fGB", fileS / GB);
		} else if (fileS >= mb) {
			float f = fileS / MB;
			fileSizeString = String.format(f > 100 ? "%.0fMB" : "%.1fMB", f);
		} else if (fileS >= kb) {
			float f = fileS / KB;
			fileSizeString = String.format(f > 100 ? "%.0fKB" : "%.1fKB", f);
		} else {
			fileSizeString = String.format("%dB", fileS);
		}
		return fileSizeString;
	}

	/**
	 * Returns the text after the last dot: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", while
	 * "readme" and "a." give null. Null or empty input is returned unchanged.
	 */
	public static String getExtensionName(String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			int dotIndex = fileName.lastIndexOf('.');
			if ((dotIndex > -1) && (dotIndex < (fileName.length() - 1))) {
				fileName = fileName.substring(dotIndex + 1);
			} else {
				fileName = null;
			}
		}
		return fileName;
	}

	public static String getFileNameNoExtension(String filename) {
		if (!TextUtils.isEmpty(filename)) {
			int dotIndex = filename.lastIndexOf('.');
			// The second test always holds once a dot is found, so everything from the last dot is
			// removed: "a.tar.gz" gives "a.tar", "a." gives "a" and ".bashrc" gives "".
			if ((dotIndex > -1) && (dotIndex < filename.length())) {
				filename = filename.substring(0, dotIndex);
			}
		}
		return filename;
	}

	/**
	 * Extensions are compared without regard to case, and the first matching group wins, so
	 * "Report.DOCX" maps to word_normal. No extension or an unlisted one keeps file_normal.
	 */
	public static int getFileDrawable(String fileName) {
		int rID = R.drawable.file_normal;
		String objectName = getExtensionName(fileName);
		if (objectName != null) {
			if (objectName.compareToIgnoreCase("doc") == 0 || objectName.compareToIgnoreCase("docx") == 0 || objectName.compareToIgnoreCase("dot") == 0
					|| objectName.compareToIgnoreCase("docm") == 0 || objectName.compareToIgnoreCase("dotm") == 0 || objectName.compareToIgnoreCase("dotx") == 0) {
				rID = R.drawable.word_normal;
			} else if (objectName.compareToIgnoreCase("xls") == 0 || objectName.compareToIgnoreCase("xlsx") == 0 || objectName.compareToIgnoreCase("xlsm") == 0
					|| objectName.compareToIgnoreCase("xltm") == 0 || objectName.compareToIgnoreCase("xltx") == 0 || objectName.compareToIgnoreCase("xlt") == 0) {
				rID = R.drawable.excel_normal;
			} else if (objectName.compareToIgnoreCase("jpg") == 0 || objectName.compareToIgnoreCase("png") == 0 || objectName.compareToIgnoreCase("jpeg") == 0
					|| objectName.compareToIgnoreCase("gif") == 0 || objectName.compareToIgnoreCase("bmp") == 0 || objectName.compareToIgnoreCase("tiff") == 0) {
				rID = R.drawable.picture_normal;
			} else if (objectName.compareToIgnoreCase("ppt") == 0 || objectName.compareToIgnoreCase("pptx") == 0 || objectName.compareToIgnoreCase("pps") == 0
					|| objectName.compareToIgnoreCase("potx") == 0 || objectName.compareToIgnoreCase("pot") == 0 || objectName.compareToIgnoreCase("ppsx") == 0) {
				rID = R.drawable.ppt_normal;
			} else if (objectName.compareToIgnoreCase("pdf") == 0) {
				rID = R.drawable.pdf_normal;
			} else if (objectName.compareToIgnoreCase("mp3") == 0 || objectName.compareToIgnoreCase("wav") == 0 || objectName.compareToIgnoreCase("aac") == 0
					|| objectName.compareToIgnoreCase("m4a") == 0 || objectName.compareToIgnoreCase("flac") == 0 || objectName.compareToIgnoreCase("wma") == 0
					|| objectName.compareToIgnoreCase("ape") == 0 || objectName.compareToIgnoreCase("ogg") == 0) {
				rID = R.drawable.music_normal;
			} else if (objectName.compareToIgnoreCase("3gp") == 0 || objectName.compareToIgnoreCase("rm") == 0 || objectName.compareToIgnoreCase("mp4") == 0
					|| objectName.compareToIgnoreCase("rmvb") == 0 || objectName.compareToIgnoreCase("avi") == 0 || objectName.compareToIgnoreCase("asf") == 0
					|| objectName.compareToIgnoreCase("flv") == 0 || objectName.compareToIgnoreCase("mkv") == 0 || objectName.compareToIgnoreCase("wmv") == 0
					|| objectName.compareToIgnoreCase("mov") == 0 || objectName.compareToIgnoreCase("mpeg") == 0) {
				rID = R.drawable.video_normal;
			} else if (objectName.compareToIgnoreCase("txt") == 0) {
				rID = R.drawable.txt_normal;
			} else if (objectName.compareToIgnoreCase("rar") == 0 || objectName.compareToIgnoreCase("zip") == 0 || objectName.compareToIgnoreCase("7z") == 0) {
				rID = R.drawable.rar_normal;
			} else if (objectName.compareToIgnoreCase("exe") == 0 || objectName.compareToIgnoreCase("ipa") == 0) {
				rID = R.drawable.exe_normal;
			} else if (objectName.compareToIgnoreCase("html") == 0 || objectName.compareToIgnoreCase("htm") == 0 || objectName.compareToIgnoreCase("jsp") == 0
					|| objectName.compareToIgnoreCase("asp") == 0 || objectName.compareToIgnoreCase("php") == 0) {
				rID = R.drawable.html_normal;
			}
		}
		return rID;
	}

	/**
	 * Takes the extension itself rather than a file name: "docx" matches, but ".docx" falls
	 * through to file_normal. The table repeats getFileDrawable, so a change to one must be made
	 * in both for them to agree.
	 */
	public static int getFileDrawableForType(String objectName) {
		int rID = R.drawable.file_normal;
		if (objectName != null) {
			if (objectName.compareToIgnoreCase("doc") == 0 || objectName.compareToIgnoreCase("docx") == 0 || objectName.compareToIgnoreCase("dot") == 0
					|| objectName.compareToIgnoreCase("docm") == 0 || objectName.compareToIgnoreCase("dotm") == 0 || objectName.compareToIgnoreCase("dotx") == 0) {
				rID = R.drawable.word_normal;
			} else if (objectName.compareToIgnoreCase("xls") == 0 || objectName.compareToIgnoreCase("xlsx") == 0 || objectName.compareToIgnoreCase("xlsm") == 0
					|| objectName.compareToIgnoreCase("xltm") == 0 || objectName.compareToIgnoreCase("xltx") == 0 || objectName.compareToIgnoreCase("xlt") == 0) {
				rID = R.drawable.excel_normal;
			} else if (objectName.compareToIgnoreCase("jpg") == 0 || objectName.compareToIgnoreCase("png") == 0 || objectName.compareToIgnoreCase("jpeg") == 0
					|| objectName.compareToIgnoreCase("gif") == 0 || objectName.compareToIgnoreCase("bmp") == 0 || objectName.compareToIgnoreCase("tiff") == 0) {
				rID = R.drawable.picture_normal;
			} else if (objectName.compareToIgnoreCase("ppt") == 0 || objectName.compareToIgnoreCase("pptx") == 0 || objectName.compareToIgnoreCase("pps") == 0
					|| objectName.compareToIgnoreCase("potx") == 0 || objectName.compareToIgnoreCase("pot") == 0 || objectName.compareToIgnoreCase("ppsx") == 0) {
				rID = R.drawable.ppt_normal;
			} else if (objectName.compareToIgnoreCase("pdf") == 0) {
				rID = R.drawable.pdf_normal;
			} else if (objectName.compareToIgnoreCase("mp3") == 0 || objectName.compareToIgnoreCase("wav") == 0 || objectName.compareToIgnoreCase("aac") == 0
					|| objectName.compareToIgnoreCase("m4a") == 0 || objectName.compareToIgnoreCase("flac") == 0 || objectName.compareToIgnoreCase("wma") == 0
					|| objectName.compareToIgnoreCase("ape") == 0 || objectName.compareToIgnoreCase("ogg") == 0) {
				rID = R.drawable.music_normal;
			} else if (objectName.compareToIgnoreCase("3gp") == 0 || objectName.compareToIgnoreCase("rm") == 0 || objectName.compareToIgnoreCase("mp4") == 0
					|| objectName.compareToIgnoreCase("rmvb") == 0 || objectName.compareToIgnoreCase("avi") == 0 || objectName.compareToIgnoreCase("asf") == 0
					|| objectName.compareToIgnoreCase("flv") == 0 || objectName.compareToIgnoreCase("mkv") == 0 || objectName.compareToIgnoreCase("wmv") == 0
					|| objectName.compareToIgnoreCase("mov") == 0 || objectName.compareToIgnoreCase("mpeg") == 0) {
				rID = R.drawable.video_normal;
			} else if (objectName.compareToIgnoreCase("txt") == 0) {
				rID = R.drawable.txt_normal;
			} else if (objectName.compareToIgnoreCase("rar") == 0 || objectName.compareToIgnoreCase("zip") == 0 || objectName.compareToIgnoreCase("7z") == 0) {
				rID = R.drawable.rar_normal;
			} else if (objectName.compareToIgnoreCase("exe") == 0 || objectName.compareToIgnoreCase("ipa") == 0) {
				rID = R.drawable.exe_normal;
			} else if (objectName.compareToIgnoreCase("html") == 0 || objectName.compareToIgnoreCase("htm") == 0 || objectName.compareToIgnoreCase("jsp") == 0
					|| objectName.compareToIgnoreCase("asp") == 0 || objectName.compareToIgnoreCase("php") == 0) {
				rID = R.drawable.html_normal;
			}
		}

		return rID;
	}

}
