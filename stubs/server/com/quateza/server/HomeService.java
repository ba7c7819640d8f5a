// Backend stand-in (the app's HTTP backend, run in process by the tests): homeService.
package com.quateza.server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeService {

	/** Jobs a home list shows at most. */
	public static int listSize = 10;
	/** A job whose work dates span this many days or more is a long-term one (FullJobs). */
	public static int longTermDays = 30;

	/**
	 * cityid ("0" or empty: every city) -> {HomeTopAds, HotJobs, FullJobs, JobType, Sort}. HotJobs
	 * are the open jobs most viewed first; FullJobs the open long-term ones, newest first;
	 * HomeTopAds the logos of the hot jobs' companies, each linking to the logo picture.
	 */
	public Object getHomePage(Request r) {
		String cityid = r.p("cityid").trim();
		List<Store.Job> open = new ArrayList<Store.Job>();
		for (Store.Job j : r.store.jobs) {
			if (j.isfull == 0 && (cityid.isEmpty() || cityid.equals("0") || cityid.equals(j.cityid))) {
				open.add(j);
			}
		}
		List<Store.Job> hot = new ArrayList<Store.Job>(open);
		hot.sort(Comparator.comparingInt((Store.Job j) -> j.scan).thenComparingInt(j -> j.id).reversed());
		List<Store.Job> full = new ArrayList<Store.Job>();
		for (int i = open.size() - 1; i >= 0; i--) {
			if (days(open.get(i)) >= longTermDays) {
				full.add(open.get(i));
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		List<Object> ads = new ArrayList<Object>();
		for (Store.Job j : hot) {
			Store.User etp = r.store.user(j.etpid);
			if (etp != null && etp.head != null && ads.size() < listSize) {
				Map<String, Object> ad = new LinkedHashMap<String, Object>();
				ad.put("img", etp.head);
				ad.put("click", etp.head);
				ads.add(ad);
			}
		}
		m.put("HomeTopAds", ads);
		m.put("HotJobs", json(r.store, hot));
		m.put("FullJobs", json(r.store, full));
		m.put("JobType", r.store.jobTypes);
		m.put("Sort", r.store.sorts);
		return m;
	}

	private static long days(Store.Job j) {
		try {
			return ChronoUnit.DAYS.between(LocalDate.parse(j.workdate), LocalDate.parse(j.workdate2));
		} catch (Exception e) {
			return 0;
		}
	}

	private static List<Object> json(Store store, List<Store.Job> jobs) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < jobs.size() && i < listSize; i++) {
			list.add(store.jobJson(jobs.get(i)));
		}
		return list;
	}
}
