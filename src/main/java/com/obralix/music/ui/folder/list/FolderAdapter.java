/*
 * Shows a list of Folder entries in a RecyclerView, one item_folder row each, with the folder's
 * name, path, creation date and an icon that marks excluded folders. The adapter keeps the list
 * reference it was given, so the caller must change that list in place and then notify the
 * adapter. Each ViewHolder is an inner class, so it reads the adapter's list, context and listener
 * directly. It forwards taps on the row or on its more button to the FolderItemListener.
 */
package com.obralix.music.ui.folder.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obralix.music.R;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Folder;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.DebouncedClickListener;
import com.obralix.music.utils.ToastUtils;
import com.utility.UtilsLib;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private List<Folder> folders;
    private FolderItemListener listener;

    public FolderAdapter(Context context, List<Folder> folders, FolderItemListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The list passed in must not be null. Its current size is the row count, so additions or
        // removals appear only after the owner notifies the adapter.
        return folders.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_folder_avatar)
        ImageView ivItemFolderAvatar;
        @BindView(R.id.tv_item_folder_title)
        TextView tvItemFolderTitle;
        @BindView(R.id.tv_item_folder_path)
        TextView tvItemFolderPath;
        @BindView(R.id.tv_item_folder_created)
        TextView tvItemFolderCreated;
        @BindView(R.id.ib_item_folder_more)
        ImageButton ibItemFolderMore;
        @BindView(R.id.rl_folder)
        RelativeLayout rlFolder;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void resetViews() {
            // Only the text is cleared here. The avatar is not reset, because bind always sets
            // it again.
            tvItemFolderTitle.setText("");
            tvItemFolderPath.setText("");
            tvItemFolderCreated.setText("");
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            // Reads the folder at the bound position from the adapter's list; a position past the
            // end of the list throws.
            Folder folder = folders.get(position);

            tvItemFolderTitle.setText(folder.getName());
            tvItemFolderPath.setText(folder.getPath());
            // The creation time is shown as day/month/four-digit year.
            tvItemFolderCreated.setText(UtilsLib.getDateTime(folder.getCreated(), "dd/MM/yyyy"));

            // The exclusion state is queried from the database helper on every bind. A folder
            // excluded elsewhere therefore shows the exclude icon the next time its row is bound.
            if (DataManager.getInstance().getGreenDAOHelper().isExcludeFolder(folder.getId())) {
                ToastUtils.loadImage(context, R.drawable.ic_exclude, R.drawable.ic_exclude, ivItemFolderAvatar);
            } else {
                ToastUtils.loadImage(context, R.drawable.ic_folder, R.drawable.ic_folder, ivItemFolderAvatar);
            }

            // Both listeners are set again on every bind and capture this folder and position. A
            // recycled holder therefore reports the item it shows now, not an earlier one.
            ibItemFolderMore.setOnClickListener(v -> onMoreClicked(folder, position, v));
            rlFolder.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (listener != null)
                        listener.onFolderClicked(folder);
                }
            });
        }

        private void onMoreClicked(Folder folder, int position, View v) {
            if (listener != null) {
                listener.onFolderMoreClicked(v, folder, position);
            }
        }
    }

}
