/*
 * Uploads a local file to the server in fixed 128 KiB blocks, resuming from whatever block ranges
 * the server still reports as missing. run clears the record's previous status and calls the
 * inherited prepareUploadFile. It then asks queryPendingBlocks for the pending ranges and passes
 * each range to upload, which frames every block with a 20-byte header and sends it through
 * UploadRequest.uploadBlock. The network is checked before each stage. Failures at any stage are
 * written to the shared `file` record with saveFileStatus and broadcast with
 * notifyFileStatusChange.
 */
package com.dorlaria.file;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBHandlerQueue;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * 描述：文件上传<br>
 *
 * </p>
 */
public class BlockUploadRunable extends AbstractUploadRunnable {

    /**
     * 131072 bytes per block. Block index i therefore starts at byte i*131072, and each framed
     * request buffer is 131092 bytes long.
     */
    public static final  int BLOCK_SIZE = 1024 * 128;

    /**
     * Stores the record in the inherited `file` field, which every method here reads and updates.
     */
    public BlockUploadRunable(MpPhysicalFiles file) {
        super();
        this.file = file;
    }

    @Override
    public void run() {
        boolean isNetworkActive = assertNetwork();
        if (isNetworkActive) {
            // Resets the completion fields so a retried upload starts out incomplete. If
            // prepareUploadFile then marks the record "Y", no blocks are requested.
            file.setExceptionStatus("NONE");
            file.completeDate = null;
            file.isComplete = "N";
            boolean prepareStatus = prepareUploadFile();
            if (prepareStatus && !"Y".equalsIgnoreCase(file.isComplete)) {
                try {
                    boolean isNetworkActive1 = assertNetwork();
                    if (isNetworkActive1) {
                        // queryPendingBlocks throws a RuntimeException when the request fails. The
                        // catch below then records the failure a second time.
                        List<FileSlot> pendingBlocks = queryPendingBlocks();
                        // An empty range list from the server is treated as a failed upload rather
                        // than as "nothing to do".
                        if (pendingBlocks == null || pendingBlocks.size() == 0) {
                            saveFileStatus("EXCEPTION", "上传失败", 0l);
                            notifyFileStatusChange("com.sie.mp.file.upload.exception", "上传失败");
                            return;
                        }
                        FileSlot pendding = pendingBlocks.get(0);
                        // from 与 to 均为 -2 表示所有分块都已上传
                        if (pendding.from == pendding.to && pendding.from == -2) {
                            file.isComplete = "Y";
                            saveFileStatus("COMPLETE", "上传成功", 0l);
                            notifyFileStatusChange("com.sie.mp.file.upload.complete", "上传完成");
                            return;
                        }
                        // Records the first pending block as the resume point before any data is
                        // sent.
                        file.blockNo = pendding.from;
                        DAOUtils.saveEntity(file, DBHandlerQueue.OP_UPDATE);
                        // Ranges are sent in server order. A range is skipped when the network
                        // check fails, and the whole run stops on the first range that upload
                        // reports as failed.
                        for (FileSlot slot : pendingBlocks) {
                            boolean isNetworkActive2 = assertNetwork();
                            if (isNetworkActive2) {
                                boolean isSuccess = upload(slot.from, slot.to);
                                if (!isSuccess) return;
                            }
                        }
                        // This pass never marks the file complete; only the -2/-2 branch above
                        // does that.
                        Thread.sleep(1000l);
                    }
                } catch (Exception e) {
                    // Also catches the RuntimeException that upload throws when the file is
                    // missing or cannot be read.
                    saveFileStatus("EXCEPTION", "上传失败", 0l);
                    notifyFileStatusChange("com.sie.mp.file.upload.exception", "上传失败");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传文件中从 from 到 to（含）的分块
     */
    private boolean upload(int from, int to) {
        // The block count is only compared with -1 here. The call also refreshes file.fileSize
        // from disk as a side effect.
        int blockSize = getTotalBlockSize();
        if (blockSize == -1) throw new RuntimeException("文件找不到" + file.localPath);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file.localPath, "r");
            byte[] readBuff = new byte[BLOCK_SIZE];
            // 头部 20 字节：0 文件ID，8 分块长度，12 标志，16 分块序号；其后为分块数据
            byte[] completeBuff = new byte[BLOCK_SIZE + 20];
            // The file id and the flag value 1 are the same for every block, so they are written
            // into the header once. Only the length and block-number fields change inside the
            // loop.
            byte[] fileIdByte = ByteConvert.longToBytes(file.fileId);
            byte[] uploadTypeByte = ByteConvert.intToBytes(1);
            System.arraycopy(fileIdByte, 0, completeBuff, 0, fileIdByte.length);
            System.arraycopy(uploadTypeByte, 0, completeBuff, 12, uploadTypeByte.length);
            for (int index = from; index <= to; index++) {
                // The multiplication is done as a long. For example, index 16384 times 131072
                // equals 2^31, which would overflow an int.
                raf.seek((long) BLOCK_SIZE * index);
                // Only the last block can be short. For a 300000-byte file, blocks 0 and 1 read
                // 131072 bytes each and block 2 reads 37856.
                int size = raf.read(readBuff);
                byte[] blockNumBytes = ByteConvert.intToBytes(index);
                byte[] rwLeng = ByteConvert.intToBytes(size);
                System.arraycopy(rwLeng, 0, completeBuff, 8, rwLeng.length);
                System.arraycopy(blockNumBytes, 0, completeBuff, 16, blockNumBytes.length);
                // The whole 131092-byte buffer is sent every time. The length field at offset 8 is
                // what records how many data bytes belong to this block.
                System.arraycopy(readBuff, 0, completeBuff, 20, size);
                boolean isNetworkActive = assertNetwork();
                // Returns without saving any status, so run simply stops when the connection
                // drops.
                if (!isNetworkActive) return false;
                String reslut = UploadRequest.uploadBlock(completeBuff);
                boolean uploadStatus = checkUploadResult(reslut);
                if (!uploadStatus) {
                    saveFileStatus("EXCEPTION", "上传失败", 0l);
                    notifyFileStatusChange("com.sie.mp.file.upload.exception", "上传失败");
                    return false;
                }
            }
        } catch (Exception e) {
            // Rethrows unchecked so the catch in run records the failure.
            throw new RuntimeException(e);
        } finally {
            // Runs on every exit path, including the early false returns inside the loop.
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private List<FileSlot> queryPendingBlocks() {
        try {
            // The response is parsed as a JSON object whose "blocks" array holds FileSlot entries
            // with from/to block numbers.
            String result = UploadRequest.queryPendingBlock(file.fileId);
            if (StringUtils.isNullOrEmpty(result)) {
                saveFileStatus("EXCEPTION", "上传失败", 0l);
                notifyFileStatusChange("com.sie.mp.file.upload.exception", "上传失败");
                // This throw is inside the try, so the catch below saves the status again. The
                // final status text becomes "上传失败:上传失败".
                throw new RuntimeException("上传失败");
            }
            JSONObject res = new JSONObject(result);
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            List<FileSlot> blocks = gson.fromJson(res.getJSONArray("blocks").toString(), new TypeToken<List<FileSlot>>() {
            }.getType());
            return blocks;
        } catch (Exception e) {
            e.printStackTrace();
            saveFileStatus("EXCEPTION", "上传失败:"+e.getMessage(), 0l);
            notifyFileStatusChange("com.sie.mp.file.upload.exception", "上传失败");
            throw new RuntimeException("上传失败");
        }
    }

    /**
     * The local `file` shadows the field, which is why the record is reached through this.file.
     */
    private int getTotalBlockSize() {
        File file = new File(this.file.localPath);
        if (!file.exists()) return -1;
        this.file.fileSize = file.length();
        // Rounds up. A 300000-byte file gives 2 + 1 = 3 blocks, while exactly 262144 bytes gives
        // 2.
        return (int) (this.file.fileSize / BLOCK_SIZE + (this.file.fileSize % BLOCK_SIZE == 0 ? 0 : 1));
    }
}
