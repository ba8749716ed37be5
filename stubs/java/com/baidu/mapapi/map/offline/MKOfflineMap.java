// Stands in for Baidu map SDK's offline maps: the national package and the cities of baidu-places.csv.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    private static final int NATIONAL_CITY_ID = 1;
    private static final long STEP_MILLIS = 500;

    /** Downloads are the device's, shared by every instance, as the SDK keeps them on disk. */
    private static final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<Integer, MKOLUpdateElement>();
    private static final List<MKOfflineMapListener> listeners = new ArrayList<MKOfflineMapListener>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final Runnable step = new Runnable() {
        @Override
        public void run() {
            MKOLUpdateElement current = null;
            for (MKOLUpdateElement element : downloads.values()) {
                if (current == null && element.status == MKOLUpdateElement.WAITING
                        || element.status == MKOLUpdateElement.DOWNLOADING) {
                    current = element;
                }
            }
            if (current == null) {
                return;
            }
            current.status = MKOLUpdateElement.DOWNLOADING;
            current.ratio = Math.min(100, current.ratio + 10);
            current.size = current.serversize * current.ratio / 100;
            if (current.ratio == 100) {
                current.status = MKOLUpdateElement.FINISHED;
            }
            for (MKOfflineMapListener listener : new ArrayList<MKOfflineMapListener>(listeners)) {
                listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, current.cityID);
            }
            handler.postDelayed(this, STEP_MILLIS);
        }
    };

    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return true;
    }

    /** The national package first, then one record per city, in file order. */
    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
        records.add(record(NATIONAL_CITY_ID, "全国基础包", PlaceData.places().size()));
        List<String> cities = PlaceData.cities();
        for (int i = 0; i < cities.size(); i++) {
            int places = 0;
            for (PlaceData.Place place : PlaceData.places()) {
                places += place.city.equals(cities.get(i)) ? 1 : 0;
            }
            records.add(record(NATIONAL_CITY_ID + 1 + i, cities.get(i), places));
        }
        return records;
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        ArrayList<MKOLSearchRecord> records = getOfflineCityList();
        records.remove(0);
        return records;
    }

    public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
        ArrayList<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
        for (MKOLSearchRecord record : getOfflineCityList()) {
            if (PlaceData.sameCity(record.cityName, cityName)) {
                found.add(record);
            }
        }
        return found;
    }

    /** Starts or resumes a download; it waits while another city downloads, then gains 10% every half second, telling every init() listener. */
    public boolean start(int cityID) {
        MKOLUpdateElement element = downloads.get(cityID);
        if (element == null) {
            MKOLSearchRecord record = find(cityID);
            if (record == null) {
                return false;
            }
            element = new MKOLUpdateElement();
            element.cityID = cityID;
            element.cityName = record.cityName;
            element.serversize = record.size;
            downloads.put(cityID, element);
        } else if (element.status == MKOLUpdateElement.FINISHED) {
            return false;
        }
        element.status = MKOLUpdateElement.WAITING;
        handler.removeCallbacks(step);
        handler.postDelayed(step, STEP_MILLIS);
        return true;
    }

    public boolean pause(int cityID) {
        MKOLUpdateElement element = downloads.get(cityID);
        if (element == null || element.status == MKOLUpdateElement.FINISHED) {
            return false;
        }
        element.status = MKOLUpdateElement.SUSPENDED;
        return true;
    }

    public boolean remove(int cityID) {
        return downloads.remove(cityID) != null;
    }

    /** Stops this instance's callbacks; the downloads stay the device's. */
    public void destroy() {
        listeners.remove(listener);
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return new ArrayList<MKOLUpdateElement>(downloads.values());
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return downloads.get(cityID);
    }

    private MKOLSearchRecord find(int cityID) {
        for (MKOLSearchRecord record : getOfflineCityList()) {
            if (record.cityID == cityID) {
                return record;
            }
        }
        return null;
    }

    /** A package's size grows with the number of places it covers. */
    private static MKOLSearchRecord record(int cityID, String cityName, int places) {
        MKOLSearchRecord record = new MKOLSearchRecord();
        record.cityID = cityID;
        record.cityName = cityName;
        record.size = record.dataSize = 2000000L + 3000000L * places;
        return record;
    }
}
