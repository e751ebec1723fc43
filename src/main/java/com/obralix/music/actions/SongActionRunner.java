/*
 * Holds one delete, rename or tag-edit request as an action type plus positional arguments, and
 * runs it later against a context through execute. Song targets go to MusicPlayer or to a
 * TagWriterTask; other items go to MediaItemActions.
 */
package com.obralix.music.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obralix.music.R;
import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.tageditor.BaseTagEditorDialog;
import com.obralix.music.ui.tageditor.TagWriterTask;
import com.obralix.music.utils.ToastUtils;

import java.util.Collections;
import java.util.Map;

/**
 * Performs delete, rename and tag edit actions on songs and other media items.
 */

public class SongActionRunner {

    public enum ActionType {
        DELETE,
        RENAME,
        EDITAG
    }

    public ActionType action;

    /**
     * The arguments are positional. args[0] is always the target item. RENAME adds the new name in
     * args[1] and, for a Song, a second string in args[2]. EDITAG takes the tag map in args[1].
     */
    public Object[] args;

    public SongActionRunner(ActionType action, Object... args) {
        this.action = action;
        this.args = args;
    }

    public void execute(final Context context) {
        switch (action) {
            case DELETE:
                if (args[0] instanceof Song) {
                    MusicPlayer.deleteSong(context, (Song) args[0]);
                } else {
                    MediaItemActions actions = new MediaItemActions(context);
                    actions.deleteItem(args[0]);
                }
                break;
            case RENAME:
                if (args[0] instanceof Song) {
                    MusicPlayer.renameSong(context, (Song) args[0], (String) args[1], (String) args[2]);
                } else {
                    MediaItemActions actions = new MediaItemActions(context);
                    actions.renameItem(args[0], (String) args[1]);
                }
                break;
            case EDITAG:
                // Tag editing applies to Song targets only; any other item falls through with no
                // action and no message.
                if (args[0] instanceof Song) {
                    Song song = (Song) args[0];
                    Map tagsMap = (Map) args[1];
                    // The tag writer gets a single path, the song's data path, together with the
                    // tag map and a null last argument.
                    final TagWriterTask.TagWriterParams tagParams = new TagWriterTask.TagWriterParams(song, Collections.singletonList(song.getData()), tagsMap, null);

                    TagWriterTask tagWriterTask = new TagWriterTask(context, new BaseTagEditorDialog.TagSaveCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.showToast(context, R.string.edit_tag_success);
                        }

                        @Override
                        public void onFailure() {
                            // The failure toast is posted to a main-looper Handler, so it reaches
                            // the main thread from whatever thread calls onFailure; onSuccess
                            // shows its toast directly.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(context, R.string.edit_tag_failed);
                                }
                            });
                        }
                    });
                    // execute only starts the task; the outcome comes back through the callback
                    // above.
                    tagWriterTask.execute(tagParams);
                }
                break;
        }
    }

}
