/*
 * Orders files for a listing. First it separates folders from files, putting folders first or
 * last. Within a group it then compares names. Anything for which isFile is false counts as a
 * folder here.
 */
package com.garlazo.netdisk.util;

import java.io.File;
import java.util.Comparator;

public class SortByFolderAndName implements Comparator<File> {
    boolean foldersFirst;
    boolean ascending;

    public SortByFolderAndName(boolean foldersFirst, boolean ascending) {
        this.foldersFirst = foldersFirst;
        this.ascending = ascending;
    }

    @Override
    public int compare(File o1, File o2) {
        //todo 排序算法 定制2

        if(foldersFirst){//文件夹排前面  o1文件夹  o2文件   -1  o1在前面  o2文件  o1文件夹  1  o1在后面
            // A negative result puts o1 first, so with foldersFirst a folder wins over a file.
            if(!o1.isFile() && o2.isFile()){
                //o2文件
                return -1;
            }
            if(o1.isFile() && !o2.isFile()){
                return 1;
            }
        }else{//文件排前面  o1文件  o2文件夹  -1  o1在前面  o2文件夹  o1文件  1  o1在后面
            if(!o1.isFile() && o2.isFile()){
                //o2文件
                return 1;
            }
            if(o1.isFile() && !o2.isFile()){
                return -1;
            }
        }

        if(ascending){
            // Reached only when both are files or both are not. String.compareTo is
            // case-sensitive, so "B" sorts before "a" when ascending.
            if(!(o1.isFile()^o2.isFile())){
                return o1.getName().compareTo(o2.getName());
            }
        }else {
            if(!(o1.isFile()^o2.isFile())){
                // Negating the comparison reverses the name order.
                return -o1.getName().compareTo(o2.getName());
            }
        }

        return 0;
    }
}
