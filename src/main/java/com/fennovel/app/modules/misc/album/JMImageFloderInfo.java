package com.fennovel.app.modules.misc.album;

/**
 * One picture folder of the album: its path, the picture shown for it and how many pictures it
 * holds.
 */
public class JMImageFloderInfo {
    private String dir;
    private String firstImagePath;
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    /** The folder's own name, the last part of its path. */
    public String getName() {
        return dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
