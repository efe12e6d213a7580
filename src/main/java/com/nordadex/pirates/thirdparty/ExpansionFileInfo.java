/*
 * Expected main or patch expansion file, with the version and byte size used to build its name and
 * check its size.
 */
package com.nordadex.pirates.thirdparty;

class ExpansionFileInfo {
    public final boolean isMainFile;
    public final int fileSize;
    public final int fileVersion;

    ExpansionFileInfo(boolean isMain, int version, int size) {
        this.isMainFile = isMain;
        this.fileVersion = version;
        this.fileSize = size;
    }
}
