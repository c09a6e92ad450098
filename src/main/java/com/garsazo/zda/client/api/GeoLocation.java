/*
 * A plain mutable holder of a position; the full constructor sets every field, while the empty one
 * leaves the numbers 0 and method null.
 */
package com.garsazo.zda.client.api;

/**
 * A position as reported to clients.
 */
public class GeoLocation {
	public double latitude;
	public double longitude;
	public double accuracy;
	public long timestamp;
	public String method;
	public double speed;

	public GeoLocation() {
	}

	public GeoLocation(double latitude, double longitude, double accuracy, long timestamp, String method, double speed) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.timestamp = timestamp;
		this.method = method;
		this.speed = speed;
	}
}
