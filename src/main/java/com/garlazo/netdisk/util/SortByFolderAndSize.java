/*
 * Orders files with folders grouped before or after plain files. Plain files are then sorted by
 * byte length, smallest first when ascending is true.
 */
package com.garlazo.netdisk.util;

import java.io.File;
import java.util.Comparator;

public class SortByFolderAndSize implements Comparator<File> {
    boolean foldersFirst;
    boolean ascending;

    public SortByFolderAndSize(boolean foldersFirst, boolean ascending) {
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
        if (ascending) {  //自定义排序,容量(长度)
            // Only plain files are compared by size. Two folders fall through to 0, so a stable
            // sort such as Collections.sort keeps their existing order.
            if (o1.isFile() && o2.isFile()) {
                return Long.compare(o1.length(),o2.length());
            }
        } else {
            if (o1.isFile() && o2.isFile()) {
                // Negation reverses the order: 10- and 20-byte files give -1 when ascending but 1
                // here, so the larger file comes first.
                return -Long.compare(o1.length(),o2.length());
            }
        }

        return 0;
    }
}
