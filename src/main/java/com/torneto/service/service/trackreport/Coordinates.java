package com.torneto.service.service.trackreport;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Root of a downloaded track XML file: one "coordinate" element per point, each "lon-lat", for
 * example "116.40-39.90".
 */
@XStreamAlias("coordinates")
public class Coordinates {
	@XStreamImplicit(itemFieldName = "coordinate")
	private List<String> coordinates;

	public List<String> getCoordinates() {
		return coordinates;
	}
}
