package com.obralix.music.utils.storage;

/**
 * Outcome of a rename or delete on storage.
 */
public class FileOpResult {
    private final boolean success;

    public FileOpResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
