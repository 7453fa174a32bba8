/*
 * Reads a local file in fixed 128 KiB blocks through one read-only RandomAccessFile, either as raw
 * bytes or as a packet with a 16-byte header, and also reads whole files and counts blocks. The
 * handle stays open until close is called.
 */
package com.dorlaria.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * read block from file
 */
public class BlockReader {

	public static final int BLOCK_SIZE = 128 * 1024;
	RandomAccessFile oSavedFile; // i/o

	public BlockReader(String sFileName) throws IOException {
		// Mode "r" only reads: a read-only file opens, and a missing one throws
		// FileNotFoundException.
		oSavedFile = new RandomAccessFile(sFileName, "r");
	}

	/**
	 * Header layout: fileId in bytes 0-7, blockNo in 8-11, content length in 12-15, content from
	 * 16. For a 300,000-byte file, block 2 starts at 262,144 and holds 37,856 bytes, giving a
	 * 37,872-byte packet. blockNo must be below getBlockCount, since at end of file read returns
	 * -1 and the copy throws.
	 */
	public byte[] readBlock(int blockNo, long fileId) throws IOException {

		byte[] bb = new byte[BLOCK_SIZE];
		// The offset is a long product, so blocks past 2 GiB are reached too.
		oSavedFile.seek((long) BLOCK_SIZE * blockNo);
		int len = oSavedFile.read(bb);
		byte b[] = new byte[len + 16];

		// File idnumber blockNumber Contentsize

		ByteConvert.longToBytes(fileId, b, 0);
		ByteConvert.intToBytes(blockNo, b, 8);
		ByteConvert.intToBytes(len, b, 12);
		System.arraycopy(bb, 0, b, 16, len);
		return b;

	}

	/**
	 * Works byte by byte without a table, starting from 0xFFFF and masking the register to 16 bits
	 * after each shift.
	 */
	private static int crc16(byte[] bytes) {

		int crc = 0x0000ffff;

		int j;
		for (j = 0; j < bytes.length; j++) {
			crc = ((crc >>> 8) | (crc << 8)) & 0xffff;
			crc ^= ((int) bytes[j] & 0x000000ff);
			crc ^= (crc & 0xff) >> 4;
			crc ^= (crc << 12) & 0xffff;
			crc ^= ((crc & 0xff) << 5) & 0xffff;
		}

		return crc & 0xffff;

	}

	/**
	 * Reads up to one block from any byte offset; length is -1 at end of file and stays 0 after an
	 * IOException.
	 */
	public Block getContent(long nStart) {
		Block block = new Block();
		block.b = new byte[BLOCK_SIZE];
		try {
			oSavedFile.seek(nStart);
			block.length = oSavedFile.read(block.b);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return block;
	}

	public long getFileLength() {
		Long result = new Long(0);
		try {
			result = oSavedFile.length();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public class Block {
		public byte[] b;
		public int length;
	}

	/**
	 * Rounds up: 300,000 bytes gives 2 full blocks plus a partial one, so 3, and an empty file
	 * gives 0.
	 */
	public static int getBlockCount(File file) {
		long size = file.length();
		int result = (int) (size / BLOCK_SIZE);
		if (size % BLOCK_SIZE != 0)
			result++;
		return result;
	}

	public void close() throws IOException {
		if (oSavedFile != null)
			oSavedFile.close();
	}

	/**
	 * Loops because one read may return fewer bytes than asked; returns null on any failure,
	 * including a file that ends early.
	 */
	public static byte[] readFile2Bytes(String filePath) {
		FileInputStream is = null;
		byte[] buffer = null;

		try {

			File file = new File(filePath);
			buffer = new byte[(int) file.length()];
			is = new FileInputStream(file);

			int offset = 0;
			int numRead = 0;
			while (offset < buffer.length
					&& (numRead = is.read(buffer, offset, buffer.length
							- offset)) >= 0) {
				offset += numRead;
			}

			if (offset != buffer.length) {
				throw new IOException("Could not completely read file "
						+ file.getName());
			}
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			buffer = null;
		}
		return buffer;
	}

	public static byte[] readBlock(RandomAccessFile file, int blockNo)
			throws IOException {
		byte[] bb = new byte[BLOCK_SIZE];
		file.seek((long) BLOCK_SIZE * blockNo);
		int len = file.read(bb);
		byte b[] = new byte[len];
		System.arraycopy(bb, 0, b, 0, len);
		return b;

	}
}
