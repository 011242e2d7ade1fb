/* 问卷 203（家庭消费习惯调查）的题目：survey-panel.html 读取 SURVEY.questions。
   type: single 单选 / multiple 多选 / text 填空；required: 是否必答 */
var SURVEY = {
	questions: [
		{qid: "q1", type: "multiple", title: "您家日常购物主要通过哪些渠道？（可多选）", required: true,
			options: [{value: "1", label: "超市"}, {value: "2", label: "农贸市场"}, {value: "3", label: "网购"}]},
		{qid: "q2", type: "single", title: "您家每月日常消费大约是多少？", required: true,
			options: [{value: "1", label: "3000元以下"}, {value: "2", label: "3000-6000元"}, {value: "3", label: "6000元以上"}]},
		{qid: "q3", type: "text", title: "请说说您家最大的一笔日常开支是什么。", required: false}
	]
};
