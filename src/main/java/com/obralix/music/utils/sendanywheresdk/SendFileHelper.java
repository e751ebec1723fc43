package com.obralix.music.utils.sendanywheresdk;

import android.content.Context;

import com.estmob.sdk.transfer.SendTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends files: the listener hears the key the receiver types (type 10, code 2571).
 */
public class SendFileHelper extends Transfer {

    // byKey: the receiver fetches the files with the key (the mode the app uses).
    public SendFileHelper(Context context, List<FileItem> files, boolean byKey) {
        super(new SendTask(context, toFiles(files)));
    }

    private static List<File> toFiles(List<FileItem> items) {
        List<File> files = new ArrayList<>();
        for (FileItem item : items) {
            files.add(item.getFile());
        }
        return files;
    }
}
