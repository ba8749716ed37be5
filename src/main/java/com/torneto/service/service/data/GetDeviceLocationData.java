package com.torneto.service.service.data;

/**
 * One entry of the device location list ("getLocations").
 */
public class GetDeviceLocationData extends GeneralRailHttpData {
}
