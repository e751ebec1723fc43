/*
 * Edits the album, album artist, genre and year tags shared by a set of files through the base tag
 * editor dialog. setupViews fills the four fields from the tags of the first file in the base
 * class's list. saveTags then writes their text back through saveAlbumTags and closes the dialog
 * when the writer reports either success or failure.
 */
package com.obralix.music.ui.tageditor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.obralix.music.R;
import com.obralix.music.data.models.ArtworkInfo;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.tag.FieldKey;

/**
 * A DialogFragment used to display edit tag information of an album.
 */

public class DialogEditTagAlbum extends BaseTagEditorDialog {

    @BindView(R.id.title)
    EditText albumTitle;
    @BindView(R.id.artist_name)
    EditText albumArtist;
    @BindView(R.id.genre)
    EditText genre;
    @BindView(R.id.year)
    EditText year;

    private Bitmap artwork;
    private boolean removeArtwork;

    @Override
    protected int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.dialog_edit_tag_album;
    }

    @Override
    protected void setupViews(Bundle savedInstanceState, View view) {
        fillFields();
    }

    private void fillFields() {
        albumTitle.setText(getAlbum());
        albumArtist.setText(getAlbumArtist());
        genre.setText(getGenre());
        year.setText(getYear());
    }

    @Override
    protected void saveTags() {
        Map<FieldKey, String> tagsMap = new EnumMap<>(FieldKey.class);
        tagsMap.put(FieldKey.ALBUM, albumTitle.getText().toString());
        // The artist field fills both ARTIST and ALBUM_ARTIST, so each track's artist is
        // overwritten with the album artist.
        tagsMap.put(FieldKey.ARTIST, albumArtist.getText().toString());
        tagsMap.put(FieldKey.ALBUM_ARTIST, albumArtist.getText().toString());
        tagsMap.put(FieldKey.GENRE, genre.getText().toString());
        tagsMap.put(FieldKey.YEAR, year.getText().toString());

        // removeArtwork takes precedence: it sends an ArtworkInfo with a null bitmap, a set
        // artwork bitmap is sent as new artwork, and with neither no artwork info is passed.
        ArtworkInfo artworkInfo = null;
        if (removeArtwork) {
            artworkInfo = new ArtworkInfo(getId(), null);
        } else if (artwork != null) {
            artworkInfo = new ArtworkInfo(getId(), artwork);
        }

        saveAlbumTags(tagsMap, artworkInfo, new TagSaveCallback() {
            @Override
            public void onSuccess() {
                dismiss();
            }

            @Override
            public void onFailure() {
                dismiss();
            }
        });
    }

    @Override
    protected List<String> getFilePaths() {
        return null;
    }
}
