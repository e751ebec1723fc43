/*
 * Shows a list of folders as selectable rows and reports each row's actions to a
 * FolderSelectListener. The adapter keeps the caller's folder list and reads it on every bind, so
 * the caller must change that list in place and then notify. All rows share one selection list:
 * tapping a row toggles its folder, the action button adds the folder and calls the listener, and
 * the info button only calls the listener. The exclude mode, fixed at construction, picks each
 * row's icons.
 */
package com.obralix.music.ui.exclude.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.R;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Folder> folders;

    /**
     * Every row shares this list, and getSelectedFolders hands it out as is, so callers see later
     * toggles and clearSelection.
     */
    private List<Folder> selectedFolders = new ArrayList<>();
    private boolean excludeMode = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createFolderViewHolder is the only place rows are made, and it
        // always returns a ViewHolder.
        bindViewHolder(((BaseViewHolder) holder), position);
    }

    private FolderSelectListener listener;

    public FolderSelectAdapter(Context context, List<Folder> folders, boolean excludeMode, FolderSelectListener listener) {
        this.context = context;
        this.folders = folders;
        this.excludeMode = excludeMode;
        this.listener = listener;
    }

    public List<Folder> getSelectedFolders() {
        return selectedFolders;
    }

    /**
     * Rebinds every row so that any ticked checkbox is unticked.
     */
    public void clearSelection() {
        selectedFolders.clear();
        notifyDataSetChanged();
    }

    public BaseViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_folder_select, parent, false);
        return new ViewHolder(v);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.cb_item_folder_selected)
        CheckBox cbItemFolderSelected;
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.tv_item_folder_path)
        TextView tvItemFolderPath;
        @BindView(R.id.rl_folder)
        RelativeLayout rlFolder;
        @BindView(R.id.btn_show)
        ImageButton btnShow;
        @BindView(R.id.btn_info)
        ImageButton btnInfo;

        /**
         * The icons depend only on the adapter's excludeMode, which never changes after
         * construction, so they are set once here rather than on each bind. The same drawable is
         * passed for both image arguments.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);


            if (excludeMode) {
                btnShow.setImageResource(R.drawable.ripple_ic_remove_circle);
                ToastUtils.loadImage(itemView.getContext(), R.drawable.ic_exclude_folder_default, R.drawable.ic_exclude_folder_default, ivItemFolderAvatar);
            } else {
                btnShow.setImageResource(R.drawable.ripple_ic_library_add);
                ToastUtils.loadImage(itemView.getContext(), R.drawable.ic_include_folder_default, R.drawable.ic_include_folder_default, ivItemFolderAvatar);

            }


        }

        @Override
        protected void resetViews() {
            tvItemFolderTitle.setText("");
            tvItemFolderPath.setText("");
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);

            Folder folder = folders.get(pos);
            tvItemFolderTitle.setText(folder.getName());
            tvItemFolderPath.setText(folder.getPath());

            // Rows are recycled, so the checkbox is set from the selection on every bind;
            // otherwise a reused row would keep the tick of the folder it showed before.
            if (selectedFolders.contains(folder)) {
                cbItemFolderSelected.setChecked(true);
            } else {
                cbItemFolderSelected.setChecked(false);
            }

            // The listeners are replaced on every bind so that they capture this row's current
            // folder and position.
            itemView.setOnClickListener(v -> toggleSelection(folder, v));

            btnShow.setOnClickListener(v -> selectFolder(folder, pos, v));

            btnInfo.setOnClickListener(v -> showSongs(pos, folder, v));
        }

        /**
         * Sets the checkbox directly instead of notifying the adapter, so only this row redraws.
         */
        private void toggleSelection(Folder folder, View v) {


            if (selectedFolders.contains(folder)) {
                selectedFolders.remove(folder);
                cbItemFolderSelected.setChecked(false);
            } else {
                selectedFolders.add(folder);
                cbItemFolderSelected.setChecked(true);

            }
        }

        /**
         * The folder joins the selection before the listener runs, so code reacting to the action,
         * such as the fragment's completion message, can read it from getSelectedFolders. Adding a
         * folder that is already selected puts a second copy in the list.
         */
        private void selectFolder(Folder f, int pos, View v) {
            selectedFolders.add(f);
            listener.onExcludeFolder(pos, f);
        }

        private void showSongs(int pos, Folder f, View v) {
            listener.onShowSongs(pos, f);
        }
    }
}
