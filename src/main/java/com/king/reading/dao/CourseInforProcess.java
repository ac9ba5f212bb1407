/*
 * Stores and reads course rows in the shared xUtils database, keyed by edition ID and course ID.
 * Every method catches DbException and prints it, so lookups return null on failure as well as
 * when nothing matches. update replaces a row: it finds the edition/ID pair, deletes any match and
 * saves the new object. The list overload repeats this for each element. deleteDownload removes
 * rows by zipPath and, when asked, also removes the unpacked resource folder named by the row.
 */
package com.king.reading.dao;

import android.content.Context;

import com.king.reading.data.CourseInfo;
import com.king.reading.util.Configure;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.List;

public class CourseInforProcess {
	/**
	 * Handle taken from the DataBaseConfig singleton, so all these DAOs work on the same database.
	 */
	private DbUtils dbUtils;
	public CourseInforProcess(Context context) {     
		this.dbUtils = DataBaseConfig.getDataBaseConfig(context).getdb();      
	}
	
	public CourseInfo get(int editionID, String ID) {
		CourseInfo courseInfo = null;
		try {
			// Both conditions must hold, and the first matching row is returned.
			courseInfo = dbUtils.findFirst(Selector.from(CourseInfo.class).where("EditionID", "=", editionID)
					.and("ID", "=", ID));						
		} catch (DbException e) {
			e.printStackTrace();
		}
		return courseInfo;
	}
	
	//根据资源id查询资源信息
	public CourseInfo get(String ID) {
		CourseInfo courseInfo = null;
		try {
			courseInfo = dbUtils.findFirst(Selector.from(CourseInfo.class).where("ID", "=", ID));						
		} catch (DbException e) {
			e.printStackTrace();
		}
		return courseInfo;
	}
	
	/**
	 * Returns all courses of one edition, or null on a database error. Downloading state 2 is
	 * reported as 3, and 7 as 6, in the returned objects only. Nothing is saved here, so stored
	 * rows keep their values until those objects are saved.
	 */
	public  List<CourseInfo> get(int editionID) {
		List<CourseInfo>	courseList = null;
		try {
			courseList = dbUtils.findAll(Selector.from(CourseInfo.class).where("EditionID", "=", editionID));
            if(courseList !=null&& courseList .size()>0){
                for (CourseInfo courseInfo: courseList) {
                    if( courseInfo.getDownloadingState()==2){
                        courseInfo.setDownloadingState(3);
                    }
                    if( courseInfo.getDownloadingState()==7){
                        courseInfo.setDownloadingState(6);
                    }
                }
            }
		} catch (DbException e) {
			e.printStackTrace();
		}
		return courseList;
	}

    //更新课程目录
	public void update(CourseInfo contentNode) {
		try {
			CourseInfo courseInfo = get(contentNode.getEditionID(), contentNode.getID());
			if (courseInfo == null) {
				dbUtils.save(contentNode);
			}else{
				// Deleting first replaces the stored row instead of adding a second row with the
				// same edition and ID.
				dbUtils.delete(courseInfo);
				dbUtils.save(contentNode);
			}						
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void update(List<CourseInfo>  coureinfo)  {
		for (int i=0; i<coureinfo.size(); i++) {
			CourseInfo	contentNode = coureinfo.get(i);
			update(contentNode);
		}
	}

    	//当删除已下载的课程时
	public void deleteDownload(String taskFlag,boolean dolet) {
		try {
            if(dolet){//dolet 判断是不是删除已下载的
                CourseInfo downloadTask = dbUtils.findFirst(Selector.
                        		from(CourseInfo.class).where("zipPath", "=", taskFlag));
                if(downloadTask!=null){
                    // The folder is resolved under Configure.folder_Res from the row's unzip name.
                    // The row is read before the database delete below because that name is gone
                    // afterwards.
                    File	file = new File(Configure.folder_Res,downloadTask.getUnzipFileName());
                    if(file!=null){
                        deleteFileOrDir(file);//删除资源文件
                    }
                }
            }
			// This runs whether or not dolet is set, so with dolet false only the database record
			// goes and the files stay on disk.
			dbUtils.delete(CourseInfo.class,WhereBuilder.b("zipPath", "=", taskFlag));//删除数据库中的下载信息
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
    /**
     * Deletes recursively, children first, because File.delete fails on a non-empty directory. A
     * path that is neither a file nor a directory is left alone.
     */
    private void deleteFileOrDir(File f){
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] cFiles = f.listFiles();
            if (cFiles == null || cFiles.length == 0) {
                f.delete();
            } else {
                for (File cf : cFiles) {
                    deleteFileOrDir(cf);
                }
                f.delete();
            }
        }
    }
}
