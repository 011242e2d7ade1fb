/* 问卷 202（社区服务需求调查）的题目：survey-panel.html 读取 SURVEY.questions。
   type: single 单选 / multiple 多选 / text 填空；required: 是否必答 */
var SURVEY = {
	questions: [
		{qid: "q1", type: "single", title: "您在本社区居住了多久？", required: true,
			options: [{value: "1", label: "不到1年"}, {value: "2", label: "1-5年"}, {value: "3", label: "5年以上"}]},
		{qid: "q2", type: "multiple", title: "您使用过哪些社区服务？（可多选）", required: false,
			options: [{value: "1", label: "社区医院"}, {value: "2", label: "老年活动中心"}, {value: "3", label: "便民服务站"}, {value: "4", label: "都没用过"}]},
		{qid: "q3", type: "single", title: "您是否愿意参加社区志愿服务？", required: true,
			options: [{value: "1", label: "愿意"}, {value: "2", label: "不愿意"}, {value: "3", label: "看情况"}]},
		{qid: "q4", type: "text", title: "您最希望社区增加什么服务？", required: true}
	]
};
