package com.pelroria.capi.activities.mobile;

import java.util.HashMap;
import java.util.List;

public interface BackToTargetQuestionImpl {

	/**
	 * 点击问题
	 * @param position 问题index
	 * @param questionList 问题列表
	 */
	public void onItemClick(int position, List<HashMap<String, String>> questionList);
}
