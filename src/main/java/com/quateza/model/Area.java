package com.quateza.model;

/**
 * Row of the Area table in job.db: a province (parentid 0), a city or a district.
 */
public class Area {
	private int id;
	private String name;
	private int parentid;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
