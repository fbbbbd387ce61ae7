/*
 * Orders files by last-modified time, smaller timestamps first, so sorting a list with it puts the
 * most recently changed file last.
 */
package norvilia.android.tsou.gallery;

import java.io.File;
import java.util.Comparator;

/**
 * 文件按最后修改时间排序类
 * @ClassName: FileLastModifSort
 */
class FileLastModifSort implements Comparator<File>{

	@Override
	public int compare(File o1, File o2) {
        if (o1.lastModified() > o2.lastModified()) {  
            return 1;  
        } else if (o1.lastModified() == o2.lastModified()) {  
            return 0;  
        } else {  
            return -1;  
        } 
	}

}
