package com.zalrino.sunnytask.widgets;

import com.zalrino.sunnytask.bean.AllUnitInfo;
import com.zalrino.sunnytask.bean.UnitInfoBean;

/**
 * One entry of the unit/question tree data. pId is the id of the parent entry (null for a root).
 * TreeListViewAdapter reads these fields by reflection.
 */
public class TreeBean {

	private String id;
	private String pId;
	private String label;
	private UnitInfoBean unitInfoBean;
	private AllUnitInfo.QuestionInfo questionInfo;

	public TreeBean(String id, String pId, String label, UnitInfoBean unitInfoBean,
			AllUnitInfo.QuestionInfo questionInfo) {
		this.id = id;
		this.pId = pId;
		this.label = label;
		this.unitInfoBean = unitInfoBean;
		this.questionInfo = questionInfo;
	}
}
