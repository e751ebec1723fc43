/*
 * Edits the tags of one song: title, album, artist, year and track number come from the Song
 * object, while genre and lyrics are read from the file through the base class. newInstance stores
 * the song and its path, and onCreate reloads the song by path when the system recreated the
 * dialog. On OK, saveTags rejects a blank title and closes the dialog when nothing differs.
 * Otherwise it either hands the edit to the host activity as a pending action after asking for
 * document access, or writes the tags through saveSongTags.
 */
package com.obralix.music.ui.tageditor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.obralix.music.R;
import com.obralix.music.actions.SongActionRunner;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.storage.DocumentUriUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

/**
 * A DialogFragment used to edit the tag info of a song.
 */
public class DialogEditTagSong extends BaseTagEditorDialog {
    @BindView(R.id.title)
    EditText songTitle;
    @BindView(R.id.album)
    EditText albumTitle;
    @BindView(R.id.artist_name)
    EditText artist;
    @BindView(R.id.genre)
    EditText genre;
    @BindView(R.id.year)
    EditText year;
    @BindView(R.id.track_number)
    EditText trackNumber;
    @BindView(R.id.lyrics)
    EditText lyrics;

    private Song song;

    public static DialogEditTagSong newInstance(Song song) {
        DialogEditTagSong dialog = new DialogEditTagSong();
        dialog.song = song;
        // A dialog the system recreates (e.g. on rotation) keeps only its arguments
        Bundle args = new Bundle();
        args.putString("path", song.getData());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (song == null) {
            // getArguments is non-null only when the dialog came from newInstance, so the dialog
            // must be created through it.
            song = DataManager.getInstance().getGreenDAOHelper().getSongByPath(getArguments().getString("path"));
        }
    }

    @Override
    protected int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.dialog_edit_tag_song;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState, View view) {
        fillFields();
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after the base onStart, so these attributes replace its width of 80% of
        // the screen with WRAP_CONTENT and centre the window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }
    private void fillFields() {
        songTitle.setText(song.getTitle());
        moveCursor(songTitle, song.getTitle().length());
        albumTitle.setText(song.getAlbumName());
        moveCursor(albumTitle, song.getAlbumName().length());
        artist.setText(song.getArtistName());
        moveCursor(artist, song.getArtistName().length());
        // The base getter returns null when reading fails, so the cursor moves only for a
        // non-empty genre.
        String genreTag = getGenre();
        genre.setText(genreTag);
        if (!TextUtils.isEmpty(genreTag))
            moveCursor(genre, getGenre().length());
        year.setText(String.valueOf(song.getYear()));
        moveCursor(year, String.valueOf(song.getYear()).length());
        trackNumber.setText(String.valueOf(song.getTrackNumber()));
        moveCursor(trackNumber, String.valueOf(song.getTrackNumber()).length());
        lyrics.setText(getLyrics());
    }

    private void moveCursor(EditText editText, int cursorPosition) {
        // setSelection throws when the position is outside the text, and any such failure just
        // leaves the cursor where it is.
        try {
            editText.setSelection(cursorPosition);
        } catch (Exception ex) { }
    }

    @Override
    protected void saveTags() {

        // get text from the edit texts
        String title_str = songTitle.getText().toString();
        String album_title_str = albumTitle.getText().toString();
        String artist_str = artist.getText().toString();
        String genre_str = genre.getText().toString();
        String year_str = year.getText().toString();
        String trackNumber_str = trackNumber.getText().toString();
        String lyrics_str = lyrics.getText().toString();

        // Genre and lyrics are read from the file again to compare them with the fields.
        String genreTag = getGenre();
        String lyricsTag = getLyrics();

        // the title must not be empty
        if (TextUtils.isEmpty(title_str) || title_str.trim().length() == 0){
            // A title of only spaces counts as empty: it trims to length 0, and the toast is shown
            // without closing the dialog.
            ToastUtils.showToast(getActivity(), R.string.song_title_empty);
        } else {
            // if the values in the song are the same as in the text fields, nothing was changed,
            // so just close the dialog
            if (song.getTitle().equals(title_str) &&
                    song.getAlbumName().equals(album_title_str) &&
                    song.getArtistName().equals(artist_str) &&
                    String.valueOf(song.getYear()).equals(year_str) &&
                    String.valueOf(song.getTrackNumber()).equals(trackNumber_str) &&
                    // A tag that could not be read (null) was shown as an empty field
                    (TextUtils.isEmpty(genreTag) ? genre_str.isEmpty() : genreTag.equals(genre_str)) &&
                    (TextUtils.isEmpty(lyricsTag) ? lyrics_str.isEmpty() : lyricsTag.equals(lyrics_str))) {
                dismiss();
            } else {
                // collect the new tag values
                Map<FieldKey, String> tagsMap = new EnumMap<>(FieldKey.class);
                // Text is trimmed only here, not in the comparison above, so a title changed from
                // Song to "Song " counts as an edit and is saved as Song.
                tagsMap.put(FieldKey.TITLE, title_str.trim());
                tagsMap.put(FieldKey.ALBUM, album_title_str.trim());
                tagsMap.put(FieldKey.ARTIST, artist_str.trim());
                tagsMap.put(FieldKey.GENRE, genre_str.trim());
                tagsMap.put(FieldKey.YEAR, year_str.trim());
                tagsMap.put(FieldKey.TRACK, trackNumber_str.trim());
                tagsMap.put(FieldKey.LYRICS, lyrics_str.trim());
                tagsMap.put(FieldKey.MEDIA, song.getData());

                // When needsDocumentAccess reports true, nothing is written here: the song and tag
                // map are stored on the host activity, which the cast requires to be a
                // BaseActivity, and a document access request starts before the dialog closes.
                if(DocumentUriUtils.needsDocumentAccess(getActivity(), song)) {
                    ((BaseActivity)getActivity()).setPendingAction(new SongActionRunner(
                            SongActionRunner.ActionType.EDITAG, song, tagsMap));
                    DocumentUriUtils.requestDocumentAccess(getActivity());
                    dismiss();
                } else
                    saveSongTags(song, tagsMap, null, new TagSaveCallback() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.showToast(getActivity(), R.string.edit_tag_success);
                            dismiss();
                        }

                        @Override
                        public void onFailure() {
                            // The failure toast is posted to the main looper so it runs on the
                            // main thread whichever thread calls onFailure.
                            new Handler(Looper.getMainLooper()).post(() ->
                                showSaveFailed()
                            );
                            dismiss();
                        }

                        private void showSaveFailed() {
                            ToastUtils.showToast(getActivity(), R.string.edit_tag_failed);
                        }
                    });
            }
        }
    }

    @Override
    protected List<String> getFilePaths() {
        // A one-element list holding the song's path; the base class reads genre and lyrics from
        // its first entry and passes it to the tag writer.
        ArrayList<String> filePaths = new ArrayList<>(1);
        filePaths.add(song.data);

        return filePaths;
    }

    @OnClick(R.id.btn_cancel)
    public void onClickCancel() {
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    public void onClickOk() {
        // Bound to the OK button by the generated binding; saveTags decides whether the dialog
        // closes.
        saveTags();
    }
}
