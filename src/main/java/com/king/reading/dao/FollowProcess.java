/*
 * Keeps per-user follow-reading sentences, identified by parent ID, user name and Sort, together
 * with the word results attached to each. Saving a sentence replaces any stored one with the same
 * three keys, then passes its words to WordProcess. Deleting by user clears the current course's
 * recording folder and removes that user's sentences and word results.
 */
package com.king.reading.dao;

import android.content.Context;

import com.king.reading.application.DataCleanManager;
import com.king.reading.data.Follow;
import com.king.reading.util.Configure;
import com.king.reading.util.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.List;

/**
 * 逐句跟读相关数据库操作
 */
public class FollowProcess {
    private DbUtils dbUtils;
    private Context context;
    public FollowProcess(Context mContext) {
        this.context = mContext;
        this.dbUtils = DataBaseConfig.getDataBaseConfig(mContext).getdb();
    }

    public Follow get(int parentID,String userName,int Sort) {
        Follow oneFollow = null;
        try {
            oneFollow = dbUtils.findFirst(Selector.from(Follow.class)
                    .where("parentID", "=", parentID).
                            and("userName", "=", userName).
                            and("Sort", "=", Sort));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return oneFollow;
    }

    //获取需要跟读的语句
    public List<Follow> get(int parentID,String userName) {
        List<Follow> follow = null;
        try {
            // Returns the user's sentences under one parent with no order set, or null after a
            // database error.
            follow = dbUtils.findAll(Selector.
                    from(Follow.class).where("parentID", "=", parentID).
                    and("userName", "=", userName));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return follow;
    }

    //保存需要跟读的长句
    public void update(Follow follow ) {
        try {
            WordProcess wordProcess = new WordProcess(context);
            Follow get = get(follow.getParentID(),follow.getUserName(),follow.getSort());
            if (get == null) {
                dbUtils.save(follow);
            } else {
                // Deleting before saving keeps one row per parent, user and Sort combination.
                dbUtils.delete(get);
                dbUtils.save(follow);
            }
            // Words are written only when the list is non-empty. Stored words are never removed
            // here, only replaced one by one under their own keys.
            if(follow.getWords()!=null&&follow.getWords().size()>0){
                wordProcess.update(follow.getWords());
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    //保存跟读语句
    public void update(List<Follow>  followList ) {
        for (int i=0; i<followList.size(); i++) {
            Follow	follow = followList.get(i);
            update(follow);
        }
    }

    public void delete(String userName) {
        // A null user name skips everything, including the file cleanup.
        if(userName!=null)
        try {
            //清除录音文件夹下所有文件
            File file = new File(Configure.folder_Res + Utils.sharePreGet(context, "currCoursePath") + Configure.FOLDER_RECORD);
            DataCleanManager.deleteFilesByDirectory(file);

            dbUtils.delete(Follow.class,WhereBuilder.b("userName","=",userName));
            WordProcess wordProcess = new WordProcess(context);
            wordProcess.delete(userName);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
