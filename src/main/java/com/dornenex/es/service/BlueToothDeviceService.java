/*
 * Converts device lists to and from a small XML shape: a devices root holding device elements,
 * each with uuid and name children. getDevices reads it with a pull parser, while save and
 * writeXML write the same shape to a byte stream or a Writer. save closes the stream it is given;
 * writeXML leaves the writer open and returns its text.
 */
package com.dornenex.es.service;

import android.util.Xml;

import com.dornenex.es.entity.BlueDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 保存蓝牙设备的操作
 * 
 * 
 */
public class BlueToothDeviceService {

	/**
	 * 获取全部
	 * 
	 * @param xml
	 * @return
	 * @throws Exception
	 */
	public static List<BlueDevice> getDevices(InputStream xml) throws Exception {
		// Stays null until START_DOCUMENT, which the parser reports first, so the list exists
		// before any device is added.
		List<BlueDevice> devices = null;
		BlueDevice device = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser pullXml = Xml.newPullParser();
		pullXml.setInput(xml, "UTF-8");
		int event = pullXml.getEventType(); // 产生第一个事件
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				devices = new ArrayList<BlueDevice>();
				break;
			case XmlPullParser.START_TAG:
				// uuid and name tags must sit inside a device element, since device is only set
				// when a device tag opens.
				if ("device".equals(pullXml.getName())) {
					device = new BlueDevice();
				}
				if ("uuid".equals(pullXml.getName())) {
					// nextText reads the text and leaves the parser on the matching end tag, which
					// next then skips, so only the device end tag reaches the END_TAG case.
					device.setUuid(pullXml.nextText());
				}
				if ("name".equals(pullXml.getName())) {
					device.setDeviceName(pullXml.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("device".equals(pullXml.getName())) {
					devices.add(device);
					device = null;
				}
				break;
			}
			event = pullXml.next(); // 进入下一个元素并触发相应事件
		}
		// A document with no device elements yields an empty list.
		return devices;
	}

	/**
	 * 将设备列表以xml写入输出流，并关闭输出流
	 */
	public static void save(List<BlueDevice> devices, OutputStream os)
			throws Exception {
		// 由android.util.Xml创建一个XmlSerializer实例
		XmlSerializer serializer = Xml.newSerializer();
		// 设置输出流 <?xml version='1.0' encoding='UTF-8' standalone='yes' ?>
		serializer.setOutput(os, "UTF-8");
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "devices");
		for (BlueDevice device : devices) {
			serializer.startTag(null, "device");

			serializer.startTag(null, "uuid");
			serializer.text(device.getUuid());
			serializer.endTag(null, "uuid");

			serializer.startTag(null, "name");
			serializer.text(device.getDeviceName());
			serializer.endTag(null, "name");

			serializer.endTag(null, "device");
		}

		serializer.endTag(null, "devices");
		serializer.endDocument();
		// The caller's stream is flushed and closed here, so it cannot be written to afterwards.
		os.flush();
		os.close();
	}

	/**
	 * 将设备列表写成xml，并返回writer的字符串内容
	 * 
	 * @param devices
	 * @param writer
	 * @return
	 */
	public static String writeXML(List<BlueDevice> devices,
			Writer writer) {
		XmlSerializer serializer = Xml.newSerializer();
		String xmlInfo = null;
		try {
			// The writer receives the XML text directly, with no encoding step.
			serializer.setOutput(writer);

			// <?xml version='1.0' encoding='UTF-8' standalone='yes' >
			serializer.startDocument("UTF-8", true);

			// 根节点
			serializer.startTag("", "devices");

			for (BlueDevice device : devices) {
				serializer.startTag("", "device");

				serializer.startTag(null, "uuid");
				serializer.text(device.getUuid());
				serializer.endTag(null, "uuid");

				serializer.startTag(null, "name");
				serializer.text(device.getDeviceName());
				serializer.endTag(null, "name");

				serializer.endTag("", "device");
			}

			serializer.endTag("", "devices");
			serializer.endDocument();
			// For a StringWriter, toString yields the XML just written.
			xmlInfo = writer.toString();

		} catch (Exception e) {
			// On any failure the trace is printed and null is returned, since xmlInfo is only set
			// after endDocument.
			e.printStackTrace();
		}
		return xmlInfo;
	}

}
