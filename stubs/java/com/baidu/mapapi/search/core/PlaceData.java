// Stands in for Baidu's place servers: the places of baidu-places.csv (class path, or the file -Dbaidu.places names).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PlaceData {

    public static class Place {
        public final String name, province, city, district, street, streetNumber;
        public final LatLng location;

        Place(String[] columns) {
            name = columns[0];
            province = columns[1];
            city = columns[2];
            district = columns[3];
            street = columns[4];
            streetNumber = columns[5];
            location = new LatLng(Double.parseDouble(columns[6]), Double.parseDouble(columns[7]));
        }

        /** The full address; a city that is its own province (北京市) is named once. */
        public String address() {
            return (province.equals(city) ? "" : province) + city + district + street + streetNumber;
        }
    }

    private static List<Place> places;

    /** The places in file order, BD-09 coordinates; read once. */
    public static synchronized List<Place> places() {
        if (places == null) {
            String path = System.getProperty("baidu.places");
            List<Place> read = new ArrayList<Place>();
            try (InputStream in = path != null ? new FileInputStream(path)
                    : PlaceData.class.getResourceAsStream("/baidu-places.csv")) {
                if (in == null) {
                    throw new IllegalStateException("baidu-places.csv is not on the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        read.add(new Place(line.split(",", -1)));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the Baidu place list", e);
            }
            places = read;
        }
        return places;
    }

    /** The city names in file order, each once. */
    public static List<String> cities() {
        List<String> cities = new ArrayList<String>();
        for (Place place : places()) {
            if (!cities.contains(place.city)) {
                cities.add(place.city);
            }
        }
        return cities;
    }

    /** Whether two city names are the same city, with or without the trailing 市 ("北京" = "北京市"). */
    public static boolean sameCity(String one, String other) {
        return one != null && other != null && one.trim().replaceAll("市$", "").equals(other.trim().replaceAll("市$", ""));
    }
}
