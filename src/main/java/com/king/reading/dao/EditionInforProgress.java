/*
 * Reads and writes edition rows and cascades to their courses through CourseInforProcess. Reading
 * all editions attaches each edition's course list. Updating an edition replaces its row by
 * EditionID and then upserts the courses it carries. Database errors are caught and printed, which
 * leaves null results.
 */
package com.king.reading.dao;

import android.content.Context;

import com.king.reading.data.CourseInfo;
import com.king.reading.data.EditionInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class EditionInforProgress {
	private DbUtils dbUtils;
	private Context context;
	public EditionInforProgress(Context mContext) {
		this.context = mContext;
		this.dbUtils = DataBaseConfig.getDataBaseConfig(mContext).getdb();      
	}

	//根据版本id获取教材
	public EditionInfo get(int editionID) {
		EditionInfo ediitonInfo = null;
		try {
			ediitonInfo = dbUtils.findFirst(Selector.from(EditionInfo.class).where("EditionID", "=", editionID));						
		} catch (DbException e) {
			e.printStackTrace();
		}
		return ediitonInfo;
	}
	/**
	 * Each edition's courses come from CourseInforProcess.get, so their downloading states have
	 * already been rewritten there. An edition whose course query returns null keeps whatever
	 * course list it already held.
	 */
	public List<EditionInfo> get() {
		CourseInforProcess courseProcess = new CourseInforProcess(context);
		List<EditionInfo>	ediitonLiset = null;
		try {
			ediitonLiset = dbUtils.findAll(Selector.from(EditionInfo.class));
			if (ediitonLiset!=null) {
				for (EditionInfo editionInfo : ediitonLiset) {
					List<CourseInfo>	courseList = courseProcess.get(editionInfo.getEditionID());
					if (courseList!=null) {
						editionInfo.setCourseList(courseList);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return ediitonLiset;
	}

    //更新教材信息
	public void update(EditionInfo ediitonInfo) {
        CourseInforProcess courseProcess = new CourseInforProcess(context);
		try {
            EditionInfo get = get(ediitonInfo.getEditionID());
            if (get == null) {
                dbUtils.save(ediitonInfo);
            } else {
                dbUtils.delete(get);
                dbUtils.save(ediitonInfo);
            }
			// With a null course list only the edition row changes, and the stored courses are
			// left as they are.
			if (ediitonInfo.getCourseList() != null) {
                courseProcess.update(ediitonInfo.getCourseList());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void update(List<EditionInfo>  ediitonInfo) {
		for (int i=0; i<ediitonInfo.size(); i++) {
			EditionInfo	editionInfo = ediitonInfo.get(i);
			update(editionInfo);
		}
	}

}
