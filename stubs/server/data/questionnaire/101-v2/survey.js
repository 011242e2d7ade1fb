/* 问卷 201（城市居民生活满意度调查）的题目：survey-panel.html 读取 SURVEY.questions。
   type: single 单选 / multiple 多选 / text 填空；required: 是否必答 */
var SURVEY = {
	questions: [
		{qid: "q1", type: "single", title: "您的年龄段是？", required: true,
			options: [{value: "1", label: "18-30岁"}, {value: "2", label: "31-45岁"}, {value: "3", label: "46-60岁"}, {value: "4", label: "60岁以上"}]},
		{qid: "q2", type: "single", title: "总体来说，您对目前的居住条件满意吗？", required: true,
			options: [{value: "1", label: "非常满意"}, {value: "2", label: "比较满意"}, {value: "3", label: "一般"}, {value: "4", label: "不满意"}]},
		{qid: "q3", type: "multiple", title: "您平时出行主要使用哪些交通方式？（可多选）", required: true,
			options: [{value: "1", label: "公交"}, {value: "2", label: "地铁"}, {value: "3", label: "私家车"}, {value: "4", label: "自行车/步行"}]},
		{qid: "q4", type: "multiple", title: "您希望政府优先改善哪些公共服务？（可多选）", required: false,
			options: [{value: "1", label: "医疗"}, {value: "2", label: "教育"}, {value: "3", label: "养老"}, {value: "4", label: "环境卫生"}]},
		{qid: "q5", type: "text", title: "您对城市生活还有什么建议？", required: false}
	]
};
