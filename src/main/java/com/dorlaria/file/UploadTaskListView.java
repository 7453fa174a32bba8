/*
 * Shows the upload tasks for one source as a ListView with up to three groups: pending, errors and
 * completed. Each group is preceded by a header row, shown only when that group is non-empty. init
 * loads the groups through UploadUtils, using the filter values set beforehand, and then creates
 * and attaches the adapter; several public methods call adapter.notifyDataSetChanged, so init must
 * run before them. The adapter turns a flat position into a header string or a file by walking the
 * groups in the order pending, errors, completed. The notify methods move files between the groups
 * as upload events arrive, and a selection mode lets check boxes fill the shared selected list,
 * which is reported through OnFileSelected.
 */
package com.dorlaria.file;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlaria.R;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.widget.ProgressImage;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadTaskListView extends ListView {

    /**
     * Cached view references kept in each row's tag. A header row fills only summary; a file row
     * fills every other field and leaves summary null.
     */
    private class HolderInfo {
        ImageView icon;
        ProgressImage progressBar;
        TextView title;
        TextView desc;
        TextView summary;
        CheckBox select;
        TextView status;
    }

    /**
     * Values for state. In LISTVIEW_STATE_SELECTE, getView shows the check boxes and hides the
     * progress bars; switching back to LISTVIEW_STATE_NORMAL clears the selection.
     */
    public static final int LISTVIEW_STATE_NORMAL = 0;
    public static final int LISTVIEW_STATE_SELECTE = 1;

    /**
     * Callback for selection changes. onFileSelected fires from check box clicks, and onSelectAll
     * fires after selectAllFile. unSelectAllFile also reports through onSelectAll, passing the
     * count left after clearing.
     */
    public interface OnFileSelected {
        public void onFileSelected(boolean selected, MpPhysicalFiles file);

        public void onSelectAll(int selectdCount);

        public void onUnSelectAll();
    }

    /**
     * Reads the outer view's pending, errors and completed lists directly instead of keeping its
     * own copy, so every change to those lists must be followed by notifyDataSetChanged. It also
     * acts as the click listener for every row's check box.
     */
    protected class UploadTaskAdapter extends BaseAdapter implements OnClickListener {

        @Override
        public int getViewTypeCount() {
            // Type 1 is a header row inflated from upload_task_summary, and type 0 is a file row.
            // ListView recycles views per type, so a convertView handed to getView always has the
            // layout of the requested type.
            return 2;
        }

        @Override
        public int getCount() {
            // Rows plus one header per non-empty group. For example, 2 pending, 0 errors and 3
            // completed give 5 rows plus 2 headers, so the count is 7.
            int count = calListCount(pending) + calListCount(errors) + calListCount(completed);
            // one header row for each non-empty group
            if (pending != null && pending.size() > 0) {
                count++;
            }
            if (errors != null && errors.size() > 0) {
                count++;
            }
            if (completed != null && completed.size() > 0) {
                count++;
            }
            return count;
        }

        /**
         * A position is a header (1) exactly when it is the first position of a non-empty group:
         * 0, then the sizes of earlier groups plus their headers. With 2 pending, 1 error and 3
         * completed, the headers sit at 0, 3 and 5, pending rows at 1–2, the error at 4 and
         * completed rows at 6–8, for 9 positions in all.
         */
        public int getItemViewType(int position) {
            int ret = 1;
            if (!isNullOrEmpty(pending) && !isNullOrEmpty(errors) && !isNullOrEmpty(completed)) {
                if (position == 0 || position == pending.size() + 1
                        || position == pending.size() + 1 + errors.size() + 1) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else if (!isNullOrEmpty(pending) && !isNullOrEmpty(errors) && isNullOrEmpty(completed)) {
                if (position == 0 || position == pending.size() + 1) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else if (!isNullOrEmpty(pending) && isNullOrEmpty(errors) && !isNullOrEmpty(completed)) {
                if (position == 0 || position == pending.size() + 1) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else if (isNullOrEmpty(pending) && !isNullOrEmpty(errors) && !isNullOrEmpty(completed)) {
                if (position == 0 || position == errors.size() + 1) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else if (!isNullOrEmpty(pending) && isNullOrEmpty(errors) && isNullOrEmpty(completed)) {
                if (position == 0) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else if (isNullOrEmpty(pending) && !isNullOrEmpty(errors) && isNullOrEmpty(completed)) {
                if (position == 0) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else if (isNullOrEmpty(pending) && isNullOrEmpty(errors) && !isNullOrEmpty(completed)) {
                if (position == 0) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else if (isNullOrEmpty(pending) && isNullOrEmpty(errors) && isNullOrEmpty(completed)) {
                // getCount is 0 in this case, so the list requests no positions.
                ret = 0;
            }
            return ret;
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            if (!isNullOrEmpty(pending) && !isNullOrEmpty(errors) && !isNullOrEmpty(completed)) {
                if (position == 0) {
                    obj = "正在上传(" + (pending != null ? pending.size() : 0) + ")";
                } else if (position <= pending.size()) {
                    obj = pending.get(position - 1);
                } else if (position == pending.size() + 1) {
                    obj = "错误(" + (errors != null ? errors.size() : 0) + ")";
                } else if (position < pending.size() + 1 + 1 + errors.size()) {
                    obj = errors.get(position - 1 - pending.size() - 1);
                } else if (position == pending.size() + 1 + 1 + errors.size()) {
                    obj = "已上传(" + completeCount + ")";
                } else {
                    obj = completed.get(position - pending.size() - 1 - errors.size() - 2);
                }
            } else if (!isNullOrEmpty(pending) && !isNullOrEmpty(errors) && isNullOrEmpty(completed)) {
                if (position == 0) {
                    obj = "正在上传(" + (pending != null ? pending.size() : 0) + ")";
                } else if (position <= pending.size()) {
                    obj = pending.get(position - 1);
                } else if (position == pending.size() + 1) {
                    obj = "错误(" + (errors != null ? errors.size() : 0) + ")";
                } else if (position < pending.size() + 1 + 1 + errors.size()) {
                    obj = errors.get(position - 1 - pending.size() - 1);
                } else {
                    // getCount stops at the last error row when there is no completed group, so
                    // positions past it are not requested.
                    obj = null;
                }
            } else if (!isNullOrEmpty(pending) && isNullOrEmpty(errors) && !isNullOrEmpty(completed)) {
                if (position == 0) {
                    obj = "正在上传(" + (pending != null ? pending.size() : 0) + ")";
                } else if (position <= pending.size()) {
                    obj = pending.get(position - 1);
                } else if (position == pending.size() + 1) {
                    obj = "已上传(" + completeCount + ")";
                } else {
                    obj = completed.get(position - 1 - pending.size() - 1);
                }
            } else if (isNullOrEmpty(pending) && !isNullOrEmpty(errors) && !isNullOrEmpty(completed)) {
                if (position == 0) {
                    obj = "错误(" + (errors != null ? errors.size() : 0) + ")";
                } else if (position <= errors.size()) {
                    obj = errors.get(position - 1);
                } else if (position == errors.size() + 1) {
                    obj = "已上传(" + completeCount + ")";
                } else {
                    obj = completed.get(position - 1 - errors.size() - 1);
                }
            } else if (!isNullOrEmpty(pending) && isNullOrEmpty(errors) && isNullOrEmpty(completed)) {
                if (position == 0) {
                    obj = "正在上传(" + (pending != null ? pending.size() : 0) + ")";
                } else {
                    obj = pending.get(position - 1);
                }
            } else if (isNullOrEmpty(pending) && !isNullOrEmpty(errors) && isNullOrEmpty(completed)) {
                if (position == 0) {
                    obj = "错误(" + (errors != null ? errors.size() : 0) + ")";
                } else {
                    obj = errors.get(position - 1);
                }
            } else if (isNullOrEmpty(pending) && isNullOrEmpty(errors) && !isNullOrEmpty(completed)) {
                if (position == 0) {
                    obj = "已完成(" + completeCount + ")";
                } else {
                    obj = completed.get(position - 1);
                }
            } else if (isNullOrEmpty(pending) && isNullOrEmpty(errors) && isNullOrEmpty(completed)) {
                obj = null;
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever a group gains or loses a file.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView already carries a holder of the matching shape in its tag,
            // because ListView reuses views only within the same view type.
            HolderInfo holder = null;
            if (convertView == null) {
                holder = new HolderInfo();
                if (getItemViewType(position) == 1) {
                    convertView = View.inflate(getContext(), R.layout.upload_task_summary, null);
                    holder.summary = (TextView) convertView.findViewById(R.id.txt_upload_summary);
                } else {
                    convertView = View.inflate(getContext(), R.layout.upload_task_item, null);
                    holder.desc = (TextView) convertView.findViewById(R.id.desc);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.progressBar = (ProgressImage) convertView.findViewById(R.id.progress_bar);
                    holder.select = (CheckBox) convertView.findViewById(R.id.checkbox);
                    // The adapter handles all check box clicks and finds the file through the
                    // check box tag set in the binding below.
                    holder.select.setOnClickListener(this);
                    holder.status = (TextView) convertView.findViewById(R.id.task_status);
                    holder.summary = null;
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                }
                convertView.setTag(holder);
            } else {
                holder = (HolderInfo) convertView.getTag();
            }
            if (getItemViewType(position) == 1) {
                String tk = (String) getItem(position);
                holder.summary.setText(tk);
            } else {
                MpPhysicalFiles file = (MpPhysicalFiles) getItem(position);

                // The fileId is boxed to a Long here, and onClick casts the tag back to Long.
                holder.select.setTag(file.fileId);
                holder.select.setChecked(isSelectedFile(file.fileId));

                if (UploadUtils.isImageFile(file.getFilePath())) {
                    ImageLoader.getInstance().displayImage("file://" + file.getFilePath(), holder.icon);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_list_apk);
                }
                holder.title.setText(file.getFileName());
                // The branches are tested in order. A COMPLETE or TO_COMPLETE upload status wins
                // even when the exception status is also set, and it shows the size and completion
                // date. Otherwise, EXCEPTION shows red status text with uploaded/total bytes.
                // Anything else counts as waiting and gets a progress bar in normal mode.
                if ("COMPLETE".equalsIgnoreCase(file.getUploadStatus())
                        || "TO_COMPLETE".equalsIgnoreCase(file.getUploadStatus())) {
                    holder.desc.setText(UploadUtils.parseFileSize(file.getFileSize()) + "  "
                            + parseDate(file.completeDate));
                    holder.status.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                } else if ("EXCEPTION".equalsIgnoreCase(file.getExceptionStatus())) {
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setText("上传出错");
                    holder.status.setTextColor(Color.RED);
                    holder.desc.setText(UploadUtils.parseFileSize(file.getUploadSize()) + "/"
                            + UploadUtils.parseFileSize(file.getFileSize()));
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.status.setVisibility(View.VISIBLE);
                    holder.status.setText("等待上传");
                    holder.status.setTextColor(getContext().getResources().getColor(R.color.color_item_gray));
                    holder.desc.setText(UploadUtils.parseFileSize(file.getUploadSize()) + "/"
                            + UploadUtils.parseFileSize(file.fileSize));
                    if (state == LISTVIEW_STATE_NORMAL) {
                        // The multiplication is done in long so that large byte counts do not
                        // overflow int before the division. For example, 5,000,000 of 20,000,000
                        // bytes gives 500,000,000 / 20,000,000 = 25.
                        // A zero-byte file shows 0 rather than dividing by zero.
                        holder.progressBar.setProgress(file.fileSize == 0 ? 0 : (int) (file.getUploadSize() * 100L / file.fileSize));
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
                // Runs after the status branches, so in selection mode it hides the progress bar
                // those branches may have shown. It also re-applies the check state from selected
                // by fileId.
                if (state == LISTVIEW_STATE_NORMAL) {
                    holder.select.setVisibility(View.GONE);
                } else {
                    holder.select.setVisibility(View.VISIBLE);
                    holder.select.setChecked(getFileIndexById(selected, file.fileId) >= 0);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // CheckBox toggles itself before calling its click listener, so chk.isChecked()
            // already gives the new state here.
            if (v instanceof CheckBox) {
                CheckBox chk = (CheckBox) v;
                // Looked up before the toggle, so a file that unSelectFile removes is still known
                // to the listener below.
                int was = getFileIndexById(selected, (Long) chk.getTag());
                MpPhysicalFiles wasSelected = was >= 0 ? selected.get(was) : null;
                if (chk.isChecked()) {
                    // Looks in pending, then errors, then completed, and adds the first match to
                    // selected.
                    selectFile((Long) chk.getTag());
                } else {
                    unSelectFile((Long) chk.getTag());
                }
                // The listener is told about a file now in selected, or about one that was there
                // before unSelectFile removed it.
                if (onFileSelected != null) {
                    int idx = getFileIndexById(selected, (Long) chk.getTag());
                    MpPhysicalFiles changed = idx >= 0 ? selected.get(idx) : wasSelected;
                    if (changed != null) {
                        onFileSelected.onFileSelected(chk.isChecked(), changed);
                    }
                }
            }
        }
    }

    private UploadTaskAdapter adapter;
    /**
     * Filter values passed to the UploadUtils queries in init, so they must be set before init.
     * Only the pending query receives attribute1 to attribute5; the error, count and completed
     * queries use sourceCode, sourceId and tagId alone.
     */
    private String sourceCode;
    private String sourceId;
    private String tagId;
    private String attribute1;
    private String attribute2;
    private String attribute3;
    private String attribute4;
    private String attribute5;
    /**
     * The group lists that the adapter renders. selected holds the same file objects, taken from
     * these lists, and entries are matched by fileId.
     */
    private List<MpPhysicalFiles> pending;
    private List<MpPhysicalFiles> completed;
    private List<MpPhysicalFiles> errors;
    private List<MpPhysicalFiles> selected;

    private OnFileSelected onFileSelected;

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = attribute2;
    }

    public String getAttribute3() {
        return attribute3;
    }

    public void setAttribute3(String attribute3) {
        this.attribute3 = attribute3;
    }

    public String getAttribute4() {
        return attribute4;
    }

    public void setAttribute4(String attribute4) {
        this.attribute4 = attribute4;
    }

    public String getAttribute5() {
        return attribute5;
    }

    public void setAttribute5(String attribute5) {
        this.attribute5 = attribute5;
    }

    public OnFileSelected getOnFileSelected() {
        return onFileSelected;
    }

    public void setOnFileSelected(OnFileSelected onFileSelected) {
        this.onFileSelected = onFileSelected;
    }

    public void selectItem(int position) {
        if (state == LISTVIEW_STATE_NORMAL) {
        }
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    /**
     * Total number of completed files in the database, shown in the completed header.
     * notifyFileComplete raises it, and the other notify methods lower it, never below zero, when
     * they take a file out of completed.
     */
    private long completeCount;
    /**
     * Offset for the next completed page; loadCompleteFiles sets it to the number of files
     * returned.
     */
    private int begin;
    private int length = 10;
    /**
     * Created on first use in parseDate and reused afterwards.
     */
    private SimpleDateFormat dateFmt;

    public int getSelectedFileCount() {
        return selected == null ? 0 : selected.size();
    }

    /**
     * delete selected files.
     * 
     * @return the files be deleted.
     */
    public List<MpPhysicalFiles> deleteSelectedItems() {
        // Returns null if no selection list was ever created; otherwise returns the removed files.
        // Each selected file is removed, by fileId, from whichever of the three groups holds it,
        // in memory only.
        List<MpPhysicalFiles> removes = null;
        if (selected != null) {
            removes = new ArrayList<MpPhysicalFiles>();
            for (MpPhysicalFiles f : selected) {
                removes.add(f);
                removeFileById(pending, f.fileId);
                removeFileById(errors, f.fileId);
                removeFileById(completed, f.fileId);
            }
            adapter.notifyDataSetChanged();
            // The selection is cleared without calling the listener.
            selected.clear();
        }
        return removes;
    }

    /**
     * All constructors chain to the three-argument one; lists and adapter stay null until init.
     */
    public UploadTaskListView(Context context) {
        this(context, null);
    }

    public UploadTaskListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadTaskListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int state;

    public int getState() {
        return state;
    }

    /**
     * Creates selected on first use so that check box handling can rely on it. Returning to normal
     * mode clears the selection, and the list is refreshed only when the state actually changes,
     * which needs the adapter from init.
     */
    public void setState(int state) {
        if (selected == null) {
            selected = new ArrayList<MpPhysicalFiles>();
        }
        if (this.state != state) {
            this.state = state;
            if (this.state == LISTVIEW_STATE_NORMAL) {
                selected.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Removes and returns the first file with the id, or returns null if the list is null or has
     * no match. The method returns straight after remove, so the loop never runs on with the stale
     * len.
     */
    public MpPhysicalFiles removeFileById(List<MpPhysicalFiles> files, long fileId) {
        if (files != null) {
            for (int i = 0, len = files.size(); i < len; i++) {
                if (files.get(i).fileId == fileId) {
                    return files.remove(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty string for a null date. Otherwise it formats in 24-hour time with seconds,
     * using the shared formatter.
     */
    private String parseDate(Date date) {
        String s = "";
        if (date == null) {
            s = "";
        } else {
            if (dateFmt == null) {
                dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            s = dateFmt.format(date);
        }
        return s;
    }

    /**
     * Takes the file out of errors and pending, and out of completed too, so that a fresh copy
     * read from the database can go to the top of completed. completeCount grows only when the
     * file was not already in completed: 5 stays 5 on a repeat completion and becomes 6 otherwise.
     * If the lookup throws, the count is left unchanged, but the removals stand and the list is
     * still refreshed.
     */
    public void notifyFileComplete(long fileId) {

        removeFileById(errors, fileId);
        removeFileById(pending, fileId);
        MpPhysicalFiles f = removeFileById(completed, fileId);

        if (completed == null) {
            completed = new ArrayList<MpPhysicalFiles>();
        }
        try {
            MpPhysicalFiles t = UploadUtils.getFileById(fileId);
            if (t != null) {
                completed.add(0, t);
            }
            if (f == null) {
                completeCount++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A file that reports progress leaves errors and completed, and completeCount drops by one,
     * never below zero, if it was in completed. A file not yet in pending is loaded from the
     * database and put at the top. The new uploadSize is written into the in-memory object that
     * getView reads for the progress percentage, and the list is refreshed only when the file was
     * found.
     */
    public void notifyUploadProgress(long fileId, long uploadSize, long totalSize) {
        removeFileById(errors, fileId);
        if (removeFileById(completed, fileId) != null) {
            completeCount = Math.max(completeCount - 1, 0);
        }
        int idx = getFileIndexById(pending, fileId);
        MpPhysicalFiles file = null;
        if (idx < 0) {
            try {
                file = UploadUtils.getFileById(fileId);
                if (file != null) {
                    pending.add(0, file);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            file = pending.get(idx);
        }
        if (file != null) {
            file.setUploadSize(uploadSize);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves the file the same way as notifyUploadProgress but sets no size, and it refreshes the
     * list whether or not the file could be loaded.
     */
    public void notifyBeginUpload(long fileId) {
        removeFileById(errors, fileId);
        if (removeFileById(completed, fileId) != null) {
            completeCount = Math.max(completeCount - 1, 0);
        }
        int idx = getFileIndexById(pending, fileId);
        if (idx < 0) {
            try {
                MpPhysicalFiles f = UploadUtils.getFileById(fileId);
                if (f != null) {
                    pending.add(0, f);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes the file out of completed and pending, and adds a database copy at the top of errors
     * unless errors already holds it. The list is refreshed only when that copy is added.
     */
    public void notifyUploadError(long fileId) {
        if (removeFileById(completed, fileId) != null) {
            completeCount = Math.max(completeCount - 1, 0);
        }
        removeFileById(pending, fileId);
        int idx = getFileIndexById(errors, fileId);
        if (idx < 0) {
            try {
                if (errors == null) {
                    errors = new ArrayList<MpPhysicalFiles>();
                }
                MpPhysicalFiles f = UploadUtils.getFileById(fileId);
                if (f != null) {
                    errors.add(0, f);
                    adapter.notifyDataSetChanged();
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries pending, errors and the completed count, any of which may throw SQLException before
     * the adapter exists. It then loads the first completed page, whose own failures are caught. A
     * null result from any of these becomes an empty list, so the adapter never meets a null group
     * afterwards.
     */
    public void init() throws SQLException {
        pending = UploadUtils.queryPendingUploadFiles(sourceCode, sourceId, tagId, attribute1, attribute2, attribute3,
                attribute4, attribute5);
        if (pending == null) {
            pending = new ArrayList<MpPhysicalFiles>();
        }
        errors = UploadUtils.queryErrorFiles(sourceCode, tagId, sourceId);
        if (errors == null) {
            errors = new ArrayList<MpPhysicalFiles>();
        }
        completeCount = UploadUtils.getCompleteFileCount(sourceCode, tagId, sourceId);
        loadCompleteFiles();
        if (completed == null) {
            completed = new ArrayList<MpPhysicalFiles>();
        }
        adapter = new UploadTaskAdapter();
        setAdapter(adapter);
    }

    /**
     * Replaces completed with the page that starts at begin, then moves begin to the number
     * returned. For example, begin 0 with length 10 and 10 results leaves begin at 10. On
     * SQLException, completed keeps its previous value.
     */
    protected void loadCompleteFiles() {
        try {
            completed = UploadUtils.queryCompleteFiles(begin, length, sourceCode, sourceId, tagId);
            if (completed != null) {
                begin = completed.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list counts as zero rows.
     */
    private int calListCount(List<MpPhysicalFiles> lst) {
        return (lst == null ? 0 : lst.size());
    }

    private boolean isNullOrEmpty(List<MpPhysicalFiles> lst) {
        return (lst == null || lst.size() == 0);
    }

    /**
     * Returns -1 for a null list or a missing id; onClick and getView treat any negative value as
     * not found.
     */
    private int getFileIndexById(List<MpPhysicalFiles> files, long fileId) {
        if (files != null) {
            for (int i = 0, len = files.size(); i < len; i++) {
                if (files.get(i).fileId == fileId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Adds the first file in files with the id and returns true, so the caller can stop before
     * searching later groups. It does not check whether selected already holds that file.
     */
    private boolean selectFile(long fileId, List<MpPhysicalFiles> files) {
        if (selected == null) {
            selected = new ArrayList<MpPhysicalFiles>();
        }
        if (files != null) {
            for (MpPhysicalFiles f : files) {
                if (f.fileId == fileId) {
                    selected.add(f);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Skips files already in selected, so repeated select-all calls add no duplicates.
     */
    private void selectAllFile(List<MpPhysicalFiles> files) {
        if (selected == null) {
            selected = new ArrayList<MpPhysicalFiles>();
        }
        if (files != null) {
            for (MpPhysicalFiles f : files) {
                if (!isSelectedFile(f.fileId)) {
                    selected.add(f);
                }
            }
        }
    }

    /**
     * Selects every loaded file in all three groups and reports the new total. With 2 pending, 1
     * error and 3 loaded completed files, the listener gets 6. Completed files not yet paged in
     * are not included.
     */
    public void selectAllFile() {
        selectAllFile(pending);
        selectAllFile(errors);
        selectAllFile(completed);
        if (onFileSelected != null) {
            onFileSelected.onSelectAll(getSelectedFileCount());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The listener is called even when no selection list exists, and it gets 0 in that case.
     */
    public void unSelectAllFile() {
        if (selected != null) {
            selected.clear();
            adapter.notifyDataSetChanged();
        }
        if (onFileSelected != null) {
            onFileSelected.onSelectAll(getSelectedFileCount());
        }
    }

    /**
     * Removes only the first entry with the id, and breaks because the removal shifts the later
     * indexes.
     */
    private void unSelectFile(long fileId) {
        if (selected != null) {
            for (int i = 0; i < selected.size(); i++) {
                if (selected.get(i).fileId == fileId) {
                    selected.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * The empty branches stop the search at the first group that contains the id.
     */
    private void selectFile(long fileId) {
        if (selectFile(fileId, pending)) {

        } else if (selectFile(fileId, errors)) {

        } else {
            selectFile(fileId, completed);
        }
    }

    /**
     * Compares by fileId rather than by object, so a copy reloaded from the database by a notify
     * method still shows as selected.
     */
    private boolean isSelectedFile(long fileId) {
        if (selected != null) {
            for (MpPhysicalFiles f : selected) {
                if (f.fileId == fileId) {
                    return true;
                }
            }
        }
        return false;
    }
}
