package com.obralix.music.ui.tageditor;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obralix.music.data.models.ArtworkInfo;
import com.obralix.music.data.models.Song;
import com.utility.DebugLog;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

/**
 * A base class for dialogs displaying tag information. To create the content of the dialog {@link
 * #setupViews(Bundle, android.view.View)} is supposed to be used. You can modify the view from
 * that point onwards to create the dialog you want. To save the tags {@link #saveTags} should
 * be overridden by the classes extending this class.
 */

public abstract class BaseTagEditorDialog extends DialogFragment {
    protected Unbinder unbinder;

    private List<String> filePaths;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A layout id of 0 means nothing is inflated or bound, and setupViews then receives a null
        // view.
        int layoutResId = getLayoutResId(savedInstanceState);
        View view = null;

        if (layoutResId != 0) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            unbinder = ButterKnife.bind(this, view);
        }

        // filePaths is fetched once here. Every tag getter reads its first entry.
        filePaths = getFilePaths();

        // An empty list means no dialog is created.
        if (filePaths.isEmpty()) {
            return null;
        }

        // setupViews must run after filePaths is set, because subclasses fill their fields through
        // the getters that read it.
        setupViews(savedInstanceState, view);
        return new MaterialDialog.Builder(getActivity())
                .customView(view, false).build();
    }

    /**
     * Save the tags for a single song.
     *
     * @param song          Song information.
     * @param tagsMap       Map of the tags to write.
     * @param artworkInfo   Artwork to write.
     * @param tagSaveCallback Callback notified when writing is done.
     */
    protected void saveSongTags(Song song, Map<FieldKey, String> tagsMap, ArtworkInfo artworkInfo, TagSaveCallback tagSaveCallback) {
        // getFilePaths is called again here rather than using the stored filePaths.
        new TagWriterTask(getActivity(), tagSaveCallback)
                .execute(new TagWriterTask.TagWriterParams(song, getFilePaths(), tagsMap, artworkInfo));
    }

    /**
     * Save tags for all the files returned by {@link #getFilePaths()}.
     *
     * @param tagsMap       Map of the tags to write.
     * @param artworkInfo   Artwork to write.
     * @param tagSaveCallback Callback notified when writing is done.
     */
    protected void saveAlbumTags(Map<FieldKey, String> tagsMap, ArtworkInfo artworkInfo, TagSaveCallback tagSaveCallback) {
        new TagWriterTask(getActivity(), tagSaveCallback)
                .execute(new TagWriterTask.TagWriterParams(getFilePaths(), tagsMap, artworkInfo));
    }

    /**
     * This method is supposed to create the dialog content. The passed view can be modified by the
     * sub classes that override this method.
     *
     * @param savedInstanceState Saved instance state bundle.
     * @param view               Root view of the created view for the dialog [nullable].
     */
    protected abstract void setupViews(Bundle savedInstanceState, View view);

    /**
     * Handle the onClick event on the save button.
     */
    protected abstract void saveTags();

    /**
     * Get the file paths of files that have to be edited. If the list is empty no dialog is created.
     *
     * @return file paths of the files to edit.
     */
    protected abstract List<String> getFilePaths();

    /**
     * Layout id for the layout to be used to display the content of the dialog. Use 0 if no layout
     * should be used.
     *
     * @param savedInstanceState Saved instance state bundle.
     * @return layout resource id, or 0 for none.
     */
    protected abstract int getLayoutResId(Bundle savedInstanceState);

    /**
     * Each getter reads the first file from disk again. Any failure, including an empty list,
     * returns null.
     */
    protected String getAlbum() {
        try {
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.ALBUM);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getAlbumArtist() {
        try {
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.ALBUM_ARTIST);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getYear() {
        try {
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.YEAR);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getGenre() {
        try {
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.GENRE);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getLyrics() {
        try {
            return readAudioFile(filePaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.LYRICS);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An unreadable file is logged and replaced by an empty AudioFile. The calling getter then
     * gets a tag from it or, if that throws, null.
     */
    private AudioFile readAudioFile(String item) {
        try {
            return AudioFileIO.read(new File(item));
        } catch (Exception e) {
            DebugLog.loge("Could not read audio file " + item);
            return new AudioFile();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the edit fields stay
        // reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if(getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(getActivity().getWindow().getDecorView().getWidth() * 8 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinder.EMPTY has nothing to release and is skipped. unbinder is set to null either
        // way, so a repeated call does nothing.
        if (unbinder != null && unbinder != Unbinder.EMPTY) {
            unbinder.unbind();
        }

        unbinder = null;
    }

    /**
     * Interface used to get notified for the completion of the tag writing.
     */
    public interface TagSaveCallback {
        /**
         * Callback method for a successful save.
         */
        void onSuccess();

        /**
         * Callback method for a failed save.
         */
        void onFailure();
    }

}
