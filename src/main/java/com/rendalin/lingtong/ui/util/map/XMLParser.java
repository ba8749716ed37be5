package com.rendalin.lingtong.ui.util.map;

import android.content.Context;
import android.util.Xml;

import com.rendalin.lingtong.ui.entity.TrackGeoEntity;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析记录仪的GPS轨迹文件。每个 gps 节点是一个定位点，x 为经度、y 为纬度
 * （与 ShareVideoTool 写出的 gps 节点相同）。
 */
public class XMLParser {

    /**
     * The points in file order, or null when the file cannot be read or parsed.
     */
    public static List<TrackGeoEntity> parserTrackXMLFile(Context context, String gpsFilePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(gpsFilePath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            List<TrackGeoEntity> list = new ArrayList<TrackGeoEntity>();
            TrackGeoEntity entity = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if ("gps".equals(tagName)) {
                        entity = new TrackGeoEntity();
                    } else if (entity != null && "x".equals(tagName)) {
                        entity.setLongitude(Double.parseDouble(parser.nextText().trim()));
                    } else if (entity != null && "y".equals(tagName)) {
                        entity.setLatitude(Double.parseDouble(parser.nextText().trim()));
                    }
                } else if (eventType == XmlPullParser.END_TAG && "gps".equals(parser.getName()) && entity != null) {
                    list.add(entity);
                    entity = null;
                }
                eventType = parser.next();
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
