package com.zalrino.sunnytask.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.sunnytask.bean.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The pages a task's questions make. */
@RunWith(RobolectricTestRunner.class)
public class QuestionUtilTest {

    @Test
    public void containersKeepTheirChildrenOnOnePageOthersGiveAPagePerChildEvenWithoutChildren() {
        ArrayList<Question> got = new Gson().fromJson("[{QuestionID:'b',ParentID:'',QuestionModel:'M6',TaskQueSort:2},"
                + "{QuestionID:'b1',ParentID:'b',QuestionModel:'M6'},{QuestionID:'e',ParentID:'',QuestionModel:'M10',TaskQueSort:3},"
                + "{QuestionID:'a2',ParentID:'a',QuestionModel:'M5',Sort:2},{QuestionID:'a',ParentID:'',QuestionModel:'M5',TaskQueSort:1},"
                + "{QuestionID:'a1',ParentID:'a',QuestionModel:'M5',Sort:1}]", new TypeToken<ArrayList<Question>>() { }.getType());
        ArrayList<Question> pages = new QuestionUtil().SortQuestion(got);
        assertEquals(3, pages.size());
        assertEquals("a", pages.get(0).getQuestionID());
        assertEquals("a1", pages.get(0).getSmallQuestions().get(0).getQuestionID());
        assertEquals(50f, pages.get(0).getSmallQuestions().get(1).getSmallScore(), 0f);
        assertEquals("b1", pages.get(1).getQuestionID());
        assertEquals("e", pages.get(2).getQuestionID());
        assertTrue(pages.get(2).getSmallQuestions().isEmpty());
    }
}
