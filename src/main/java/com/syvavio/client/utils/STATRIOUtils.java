/*
 * Reads, overwrites and appends whole files of UTF-8 text, each through a FileChannel. Each method
 * first tries for an exclusive lock on the channel, then releases and closes it in a finally
 * block, ignoring errors from that cleanup. Reading and overwriting turn failures into null or
 * false, while appending lets IOException reach the caller.
 */
package com.syvavio.client.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class STATRIOUtils {
	/**
	 * Reads the whole file as a UTF-8 string; null on any I/O failure. The size
	 * cast to int limits this to files under 2 GB.
	 */
	public static String loadFromFile(File file) {
		FileLock fileLock = null;
		FileChannel channel = null;
		ByteBuffer bb = null;
		try {
			// Opening in "rw" mode creates a missing file and lets tryLock take an exclusive lock,
			// which a read-only channel cannot hold.
			channel = new RandomAccessFile(file, "rw").getChannel();

			// tryLock returns at once rather than blocking while another program holds the file.
			fileLock = channel.tryLock();
			// The buffer is sized to the file's length at this moment and filled by a single read
			// call.
			bb = ByteBuffer.allocate((int) channel.size());
			channel.read(bb);
		} catch (IOException ex) {
			return null;
		} finally {
			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (IOException ex) {
				}
			}
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException ex) {
				}
			}
		}
		String result = null;
		try {
			result = new String(bb.array(), "UTF-8"); // работает только для конкретного
												// байт хранилиша! (в случае
												// если используется
												// RandomAccessFile)
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Truncates and rewrites the file as UTF-8; false on any failure including
	 * null content.
	 */
	public static boolean write(File file, String paramContent) {
		FileLock fileLock = null;
		FileChannel fileChannel = null;
		FileOutputStream fileRandomAccess = null;
		try {
			// Opening the stream truncates the file to zero length before any lock is tried.
			fileRandomAccess = new FileOutputStream(file);
			fileChannel = fileRandomAccess.getChannel();
			fileLock = fileChannel.tryLock();

			fileRandomAccess.write(paramContent.getBytes("UTF-8"));
		} catch (Exception e) {
			return false;
		} finally {
			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (IOException ex) {
				}
			}

			if (fileChannel != null) {
				try {
					fileChannel.close();
				} catch (IOException ex) {
				}
			}
			if (fileRandomAccess != null) {
				try {
					fileRandomAccess.close();
				} catch (IOException ex) {
				}
			}
		}
		return true;
	}

	public static boolean append(final File existingFile, final String content)
			throws IOException {
		FileLock existingFileLock = null;
		FileChannel existingFileChannel = null;
		RandomAccessFile existingFileRandomAccess = null;
		try {
			// "rw" creates the file if it is absent; the write then lands at File.length(), the
			// size seen at this call.
			existingFileRandomAccess = new RandomAccessFile(existingFile, "rw");
			existingFileChannel = existingFileRandomAccess.getChannel();

			existingFileLock = existingFileChannel.tryLock();
			existingFileRandomAccess.seek(existingFile.length());
			existingFileRandomAccess.write(content.getBytes("UTF-8"));
		} finally {
			if (existingFileLock != null) {
				try {
					existingFileLock.release();
				} catch (IOException exx) {
				}
			}
			if (existingFileChannel != null) {
				try {
					existingFileChannel.close();
				} catch (IOException ex) {
				}
			}
			if (existingFileRandomAccess != null) {
				try {
					existingFileRandomAccess.close();
				} catch (IOException exx) {
				}
			}
		}
		return true;
	}
}
