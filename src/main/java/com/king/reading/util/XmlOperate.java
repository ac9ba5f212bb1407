/*
 * Reads a button-layout XML file from a file path into DialogButtonConfig objects and returns them
 * ordered by id. getDialogButtonConfigs walks the parser events and fills one config per button
 * element, using the element's first attribute and its child elements. It then hands the list to
 * sortBySortNum, which bubble-sorts it in place.
 */
package com.king.reading.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.king.reading.data.DialogButtonConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/****************************************************

 *   功能 : 读取解析结果xml文件,获取配置文件参数.

 *****************************************************/
public class XmlOperate {
	private static final String TAG = "XmlOperate";

	/**
	 * Returns an empty list when the path is null or no file exists there. If parsing fails
	 * partway, the buttons finished so far are still sorted and returned. IOException is declared
	 * because closing the stream inside the catch block can throw.
	 */
	public static List<DialogButtonConfig> getDialogButtonConfigs(Context context, String xmlPath)
			throws IOException {
		List<DialogButtonConfig> configs = new ArrayList<DialogButtonConfig>();
		Log.e(TAG, "xmlPath: " + xmlPath);
		if (xmlPath == null)
			return configs;
		File xmlFile = new File(xmlPath);
		DialogButtonConfig myConfig = new DialogButtonConfig();
		String mName = null;
		InputStream in = null;

		if (xmlFile.exists()) {
			try {
				in = new FileInputStream(xmlPath);
				// 创建xmlpull解析器工厂
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				// 获取解析器
				XmlPullParser parser = Xml.newPullParser();
				// 设置输入源
				parser.setInput(in, "utf-8");

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					// 文档开始事件
					case XmlPullParser.START_DOCUMENT:
						// 在开始解析时先实例化configs集合
						configs = new ArrayList<>();
						break;
					// 标签开始事件
					case XmlPullParser.START_TAG:
						mName = parser.getName();
						// The first attribute is taken as the id whatever its name, so <button
						// id="2"><width>1.5</width></button> yields id 2 and width 1.5. A
						// non-integer value throws and ends parsing.
						if ("button".equals(mName)) {
							myConfig = new DialogButtonConfig();
							// 第0个属性为按钮id
							myConfig.setId(Integer.parseInt(parser.getAttributeValue(0).trim()));
						} else if ("width".equals(mName)) {
							// Child values go to the config made by the most recent button start
							// tag, and that config is added to the list only at the button's end
							// tag.
							myConfig.setWidth(Float.parseFloat(parser.nextText().trim()));
						} else if ("height".equals(mName)) {
							myConfig.setHeight(Float.parseFloat(parser.nextText().trim()));
						} else if ("x".equals(mName)) {
							myConfig.setcX(Float.parseFloat(parser.nextText().trim()));
						} else if ("y".equals(mName)) {
							myConfig.setcY(Float.parseFloat(parser.nextText().trim()));
						} else if ("soundpath".equals(mName)) {
							myConfig.setSoundFilePath(parser.nextText().trim());
						}
						break;
					// 标签结束事件
					case XmlPullParser.END_TAG:
						mName = parser.getName();
						if ("button".equals(mName)) {
							configs.add(myConfig);
						}
						break;
					}
					// 进入下一个元素并触发相应事件
					eventType = parser.next();
				}

				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				if (in != null) {
					in.close();
				}
				e.printStackTrace();
			}
		}
		return sortBySortNum(configs);
	}

	/**
	 * Sorts by ascending id. The strict comparison keeps equal ids in their original order, and
	 * the same list object is returned.
	 */
	public static List<DialogButtonConfig> sortBySortNum(List<DialogButtonConfig> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.size() - i - 1; j++) {
				if (list.get(j).getId() > list.get(j + 1).getId()) {
					DialogButtonConfig temp = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, temp);
				}
			}
		}
		return list;
	}
}
