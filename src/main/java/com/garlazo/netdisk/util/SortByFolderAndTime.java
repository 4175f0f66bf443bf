/*
 * Orders files with folders grouped before or after plain files. Within each group it then sorts
 * by last-modified time.
 */
package com.garlazo.netdisk.util;

import java.io.File;
import java.util.Comparator;

public class SortByFolderAndTime implements Comparator<File> {
    boolean foldersFirst;
    boolean ascending;

    public SortByFolderAndTime(boolean foldersFirst, boolean ascending) {
        this.foldersFirst = foldersFirst;
        this.ascending = ascending;
    }

    @Override
    public int compare(File o1, File o2) {
        if (foldersFirst) {
            //todo 排序算法 定制2
            if (!o1.isFile() && o2.isFile()) {
                //o2文件
                return -1;
            }
            if (o1.isFile() && !o2.isFile()) {
                return 1;
            }
        } else {
            if (!o1.isFile() && o2.isFile()) {
                //o2文件
                return 1;
            }
            if (o1.isFile() && !o2.isFile()) {
                return -1;
            }
        }

        //todo 排序算法 定制1
        if (ascending) {  //按修改时间排序，为 true 时最新的在前
            // Here ascending means newest first. The negation makes a later timestamp compare
            // smaller, so a file modified at 2000 comes before one at 1000.
            if (!(o1.isFile() ^ o2.isFile())) {
                return -Long.compare(o1.lastModified(), o2.lastModified());
            }
        } else {
            if (!(o1.isFile() ^ o2.isFile())) {
                // Oldest first. lastModified returns 0 for a missing file, so such a file sorts as
                // the oldest.
                return Long.compare(o1.lastModified(), o2.lastModified());
            }
        }

        return 0;
    }
}
