/*
 * Converts JSON text into Java collections using org.json. Objects become maps keyed by field
 * name, and arrays become lists of such maps, holding either the raw org.json values or every
 * value turned into a string. The list builders use isJsonArray to tell an array from an object,
 * strip tabs and line breaks with trimString, and recurse into nested arrays so they are flattened
 * into one list. Parse errors are printed and swallowed, so callers get null, a null element or a
 * shorter list instead of an exception.
 */
package com.pelroria.capi.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static Map<String,Object> getExtrasMap(Map<String, Object> map){
		// The extras value is turned into text by concatenation. A missing key therefore becomes
		// the text "null", which JSONObject rejects, and the result is null.
		return JsonUtil.jsonStrToMap(""+
				map.get("extras")
				);
	}
	
	
	public static Map<String,Object> jsonStrToMap(String jsonString){
		if(jsonString==null||jsonString.length()==0){
			return null;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			Iterator<String> keyIter= jsonObject.keys(); 
			
			
			Map<String,Object> map = new HashMap<String,Object>();
			while(keyIter.hasNext()) {
				String key= keyIter.next(); 
				// Values keep their org.json types: nested objects and arrays stay as JSONObject
				// and JSONArray, and JSON null is stored as JSONObject.NULL rather than Java null.
				Object value=jsonObject.get(key);     
				map.put(key, value);
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		return null;
	}
	
	
	public static List<Map<String,Object>> jsonArrToMapList(JSONArray jsonArray){
		List<Map<String,Object>> ls=new ArrayList<Map<String,Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject;
			try {
				// An element that is not an object throws here and is skipped once its trace is
				// printed, so the list can be shorter than the array.
				jsonObject = jsonArray.getJSONObject(i);
				Iterator<String> keyIter= jsonObject.keys();  		  
				Map<String,Object> valueMap=new HashMap<String,Object>();  
				while(keyIter.hasNext()) { 
					String key=keyIter.next(); 
					Object value=jsonObject.get(key); 
	
					valueMap.put(key, value);  
				}  		  
				ls.add(valueMap); 
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return ls;
	}

	public static List<Map<String,Object>>  stringToMapList(String result){
		List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();//列表形式的数据

		try {
			if (JsonUtil.isJsonArray(result)) {
				// trimString also removes tabs and line breaks inside string values before
				// parsing.
				String s=JsonUtil.trimString(result);
				JSONArray array =new  JSONArray(s);
				for (int i=0;i<array.length();i++) {
					String res = array.get(i).toString();
					// Nested arrays are flattened by recursion. An element that is neither an
					// array nor an object, such as a number, makes jsonStrToMap return null, and
					// that null is still added to the list.
					if (JsonUtil.isJsonArray(res)) {
						mList.addAll(JsonUtil.stringToMapList(res));
					}else {
						Map<String,Object> map= JsonUtil.jsonStrToMap(res);
						mList.add(map);
					}
				}
			} else {
				Map<String,Object> map= JsonUtil.jsonStrToMap(result);
				mList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}


	
	
	public static List<HashMap<String,String>>  stringToHashMapList(String result){
		List<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();//列表形式的数据

		try {
			if (JsonUtil.isJsonArray(result)) {
				String s=JsonUtil.trimString(result);
				JSONArray array =new  JSONArray(s);
				for (int i=0;i<array.length();i++) {
					String res = array.get(i).toString();
					if (JsonUtil.isJsonArray(res)) {
						mList.addAll(JsonUtil.stringToHashMapList(res));
					}else {
						HashMap<String, String> map= JsonUtil.jsonStrToHashMap(res);
						mList.add(map);
					}
				}
			} else {
				HashMap<String, String> map= JsonUtil.jsonStrToHashMap(result);
				mList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}
	public static HashMap<String, String>  jsonStrToHashMap(String jsonString)
	{
		if(jsonString==null||jsonString.length()==0){
			return null;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			Iterator<String> keyIter= jsonObject.keys(); 

			HashMap<String,String> map = new HashMap<String,String>();
			while(keyIter.hasNext()) {
				String key= keyIter.next(); 
				Object value=jsonObject.get(key); 

				// Concatenation turns every value into a string, so JSON null becomes "null" and
				// nested structures become their JSON text.
				map.put(key, ""+value);
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		return null;
	}


	/**
	 * 取得集合List<　NameValuePair >的JSON格式
	 * @param parmas
	 */
	public static String setJson(List<NameValuePair> parmas) {
		// Joins the pairs as name:value with commas inside braces and adds no quotes. For example,
		// pairs (a,1) and (b,2) give "{a:1,b:2}", a single pair gives "{a:1}", and an empty list
		// returns the empty string.
		String json = "";
		for (int i = 0; i < parmas.size(); i++) {
			NameValuePair nameValuePair = parmas.get(i);
			if (i == 0) {
				json = "{" + nameValuePair.getName() + ":" + nameValuePair.getValue() + (parmas.size() == 1 ? "}" : ",");
			} else if (i == parmas.size()-1) {
				json += nameValuePair.getName() + ":" + nameValuePair.getValue() + "}";
			} else {
				json += nameValuePair.getName() + ":" + nameValuePair.getValue() + ",";
			}
		}
		return json;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<Map<String, Object>> getJsonList(String jsonString){
		if(jsonString==null||jsonString.length()==0){
			return null;
		}

		List list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			
			list = new ArrayList();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Each object is serialized and then parsed again through jsonStrToMap. A
				// non-object element throws and leaves the list with only the elements converted
				// before it, while input that cannot be parsed leaves the list null.
				list.add(JsonUtil.jsonStrToMap(jsonObject.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static  List<String> getJsonListStrring(String jsonString){

		if(jsonString==null||jsonString.length()==0){
			return null;
		}

		List list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);

			list = new ArrayList();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Concatenation turns each element into a string, so nested objects and arrays
				// appear as their JSON text.
				String object=""+jsonArray.get(i);

				list.add(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	//去除 tab、回车及换行字元
	private static  String trimString(String str) {
		Pattern p = Pattern.compile("\\t|\r|\n");
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	//內容是否為陣列型態
	public static  boolean isJsonArray(String result) {
		try {
			String s = JsonUtil.trimString(result);
			// Only the first and last characters decide, after trimming. An empty string fails the
			// first test, and null input throws inside trimString and is reported as false.
			if (s.indexOf("[")==0 && s.lastIndexOf("]")==s.length()-1) {//以[開頭,以]結尾
				return true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}


}
