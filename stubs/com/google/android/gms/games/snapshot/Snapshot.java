// Stand-in for a Play Games saved game: its name and contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {

    private final String fileName;
    private final SnapshotContents contents;

    public Snapshot(String fileName, byte[] data) {
        this.fileName = fileName;
        this.contents = new SnapshotContents(data);
    }

    public String getFileName() {
        return fileName;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
