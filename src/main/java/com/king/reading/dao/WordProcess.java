/*
 * Stores per-user word results under a sentence, keyed by parent ID, user name, parent text and
 * Sort. Saving replaces any row with the same four keys. Listing returns the words of one sentence
 * ordered by Sort. Errors are caught and printed, so failed queries yield null.
 */
package com.king.reading.dao;

import android.content.Context;

import com.king.reading.data.WordResult;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class WordProcess {
    private DbUtils dbUtils;

    public WordProcess(Context context) {
        this.dbUtils = DataBaseConfig.getDataBaseConfig(context).getdb();
    }

    public WordResult get(int parentID,String userName,String parentText,int Sort) {
        WordResult wordResult = null;
        try {
            wordResult = dbUtils.findFirst(Selector.
                    from(WordResult.class).where("parentID", "=", parentID).
                    and("userName", "=", userName).
                    and("parentText", "=", parentText).
                    and("Sort", "=", Sort));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return wordResult;
    }
    public List<WordResult> get(int parentID,String userName,String programID) {

        List<WordResult> wordResults = null;
        try {
            // The third argument is matched against the parentText column, the same column the
            // single-row lookup uses.
            wordResults = dbUtils.findAll(Selector.from(WordResult.class)
                    .where("parentID", "=", parentID).
                            and("userName", "=", userName).
                             and("parentText", "=", programID));
          wordResults = sortBySortNum(wordResults);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return wordResults;
    }

    //单词按单词序号排序 列表
    public static List<WordResult> sortBySortNum(List<WordResult> wordResultList) {
        if (wordResultList != null) {
            if (wordResultList.size()>0) {
                for (int i=0; i < wordResultList.size(); i++) {
                    // After pass i the largest i+1 values already sit at the end, so the inner
                    // bound shrinks.
                    for (int j=0; j < wordResultList.size()-i-1; j++) {
                        if (wordResultList.get(j).getSort() > wordResultList.get(j + 1).getSort()) {
                            WordResult  temp = wordResultList.get(j);
                            wordResultList.set(j, wordResultList.get(j+1));
                            wordResultList.set(j+1, temp);
                        }
                    }
                }
                return wordResultList;
            } else {
                return wordResultList;
            }
        }else {
            return wordResultList;
        }
    }

    public void update(WordResult word) {
        try {
            WordResult get = get(word.getParentID(),word.getUserName(),word.getParentText(),word.getSort());
            if (get == null) {
                dbUtils.save(word);
            } else {
                // Deleting before saving keeps one row per four-key combination.
                dbUtils.delete(get);
                dbUtils.save(word);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void update(List<WordResult> wordResultList) {
        for (int i=0; i<wordResultList.size(); i++) {
            WordResult word = wordResultList.get(i);
            update(word);
        }
    }

        public void delete(String userName) {
            // A null user name deletes nothing.
            if(userName!=null)
        try {
            dbUtils.delete(WordResult.class, WhereBuilder.b("userName", "=", userName));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
