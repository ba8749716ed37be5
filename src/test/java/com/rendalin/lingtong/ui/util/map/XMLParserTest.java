package com.rendalin.lingtong.ui.util.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.rendalin.lingtong.ui.entity.TrackGeoEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The recorder's GPS file: one gps node per fix, x = longitude, y = latitude. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XMLParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsEveryGpsNodeInFileOrder() throws Exception {
        File file = folder.newFile("20150810-044300.xml");
        FileOutputStream out = new FileOutputStream(file);
        out.write(("<?xml version='1.0' encoding='utf-8'?><track>"
                + "<gps><x>118.792224</x><y>32.049130</y><z>0</z></gps>"
                + "<gps><x>-70.5</x><y>-33.4</y><z>0</z></gps></track>").getBytes("utf-8"));
        out.close();

        List<TrackGeoEntity> list = XMLParser.parserTrackXMLFile(RuntimeEnvironment.getApplication(), file.getAbsolutePath());

        assertEquals(2, list.size());
        assertEquals(32.049130, list.get(0).getLatitude(), 1e-9);
        assertEquals(118.792224, list.get(0).getLongitude(), 1e-9);
        assertEquals(-33.4, list.get(1).getLatitude(), 1e-9);
        assertEquals(-70.5, list.get(1).getLongitude(), 1e-9);
    }

    @Test
    public void missingOrBrokenFileGivesNull() throws Exception {
        File broken = folder.newFile("broken.xml");
        FileOutputStream out = new FileOutputStream(broken);
        out.write("<track><gps><x>abc</x>".getBytes("utf-8"));
        out.close();

        assertNull(XMLParser.parserTrackXMLFile(RuntimeEnvironment.getApplication(), broken.getAbsolutePath()));
        assertNull(XMLParser.parserTrackXMLFile(RuntimeEnvironment.getApplication(), new File(folder.getRoot(), "none.xml").getAbsolutePath()));
    }
}
