// Backend stand-in (the app's HTTP backend, run in process by the tests): the in-memory data.
package com.quateza.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server holds. It starts with the catalogue alone (job types, job categories and
 * the home page adverts); the rest comes from what the app sends. Services run one at a time
 * under this object's lock, and tests may read or seed it between calls.
 */
public class Store {

	public static class User {
		/** Companies register from the etp app; job seekers are seeded by tests. */
		public static final String ETP = "etp";
		public static final String SEEKER = "user";
		public int id;
		public String kind;
		public String phone;
		public String name;
		public String psw;
		public String token;
		/** Logo or avatar URL, null until updateHead.do. */
		public String head;
		/** Company profile text (etpProfile.do) or the seeker's résumé text (addProfile.do). */
		public String profile;
		public String age;
		public String sex;
		public String want;
		public String school;
		public String exp;
		public String qq;
		public String email;
		/** Phone given in the résumé; getProfile.do falls back to the account phone. */
		public String tel;
		public String img1;
		public String img2;
		public String img3;
		public String img4;
	}

	public static class Job {
		public int id;
		public int etpid;
		public String title;
		public String mount;
		public String workdate;
		public String workdate2;
		public String worktime1;
		public String worktime2;
		public String worktime3;
		public String worktime4;
		public String worktime5;
		public String worktime6;
		public String cityid;
		public String pay;
		public String desc;
		public String sortid;
		public String typeid;
		public String salary;
		public String contact;
		public String phone;
		public String addr;
		public String lon;
		public String lat;
		/** Publish date, yyyy-MM-dd. */
		public String riqi;
		public int scan;
		/** 1 when the company marked it full. */
		public int isfull;
	}

	public static class Sign {
		public int id;
		public int userid;
		public int jobid;
		public String riqi;
	}

	public static class Remark {
		public int id;
		public int jobid;
		/** Root remark id for a reply, null for a root. */
		public Integer pid;
		/** Author; null for a company reply. */
		public Integer userid;
		/** Addressee of a user reply; null for roots and company replies. */
		public Integer toid;
		/** Who wrote it, companies included. */
		public int authorid;
		public String content;
		public String riqi;
	}

	/** A favourite: a job (favJobs) or a company (favEtps). */
	public static class Fav {
		public int id;
		public int userid;
		public int targetid;
		public String riqi;
	}

	public static class Contact {
		public int id;
		public int userid;
		public int contactid;
	}

	public static class Chat {
		public int id;
		public int fromid;
		public int toid;
		/** Text, or "QuatezaIMG,<url>" for an image. */
		public String msg;
		public String riqi;
	}

	public static class Suggest {
		public int id;
		public int userid;
		public String type;
		public String content;
		public String riqi;
	}

	public static class Tousu {
		public int id;
		public int userid;
		public int jobid;
		public String content;
		public String riqi;
	}

	public final List<User> users = new ArrayList<User>();
	public final List<Job> jobs = new ArrayList<Job>();
	public final List<Sign> signs = new ArrayList<Sign>();
	public final List<Remark> remarks = new ArrayList<Remark>();
	public final List<Fav> favJobs = new ArrayList<Fav>();
	public final List<Fav> favEtps = new ArrayList<Fav>();
	public final List<Contact> contacts = new ArrayList<Contact>();
	public final List<Chat> chats = new ArrayList<Chat>();
	public final List<Suggest> suggests = new ArrayList<Suggest>();
	public final List<Tousu> tousus = new ArrayList<Tousu>();
	/** Last verification code sent to each phone. */
	public final Map<String, String> codes = new HashMap<String, String>();
	/** Catalogue: job types and job categories ({id, name}). */
	public final List<Map<String, Object>> jobTypes = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> sorts = new ArrayList<Map<String, Object>>();

	private final Map<Class<?>, Integer> seq = new HashMap<Class<?>, Integer>();

	public Store() {
		String[] types = { "促销导购", "家教辅导", "餐饮服务", "传单派发", "其他" };
		for (int i = 0; i < types.length; i++) {
			jobTypes.add(entry(i + 1, types[i]));
		}
		String[] sortNames = { "短期兼职", "长期兼职", "周末兼职", "假期兼职" };
		for (int i = 0; i < sortNames.length; i++) {
			sorts.add(entry(i + 1, sortNames[i]));
		}
	}

	private static Map<String, Object> entry(int id, String name) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("name", name);
		return m;
	}

	/** Next id of that kind of row, from 1. */
	public synchronized int nextId(Class<?> c) {
		Integer n = seq.get(c);
		n = n == null ? 1 : n + 1;
		seq.put(c, n);
		return n;
	}

	/** Adds a user of the given kind (User.ETP or User.SEEKER) and returns it. */
	public synchronized User addUser(String kind, String phone, String name, String psw) {
		User u = new User();
		u.id = nextId(User.class);
		u.kind = kind;
		u.phone = phone;
		u.name = name;
		u.psw = psw;
		users.add(u);
		return u;
	}

	public synchronized User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	public User user(String id) {
		try {
			return user(Integer.parseInt(id.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized User userByPhone(String phone) {
		for (User u : users) {
			if (u.phone != null && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized Job job(int id) {
		for (Job j : jobs) {
			if (j.id == id) {
				return j;
			}
		}
		return null;
	}

	public Job job(String id) {
		try {
			return job(Integer.parseInt(id.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized Remark remark(int id) {
		for (Remark r : remarks) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	/** A job as the app's lists and detail screens read it. */
	public synchronized Map<String, Object> jobJson(Job j) {
		User etp = user(j.etpid);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", j.id);
		m.put("etpid", j.etpid);
		m.put("etp", etp == null ? null : etp.name);
		m.put("img", etp == null ? null : etp.head);
		m.put("title", j.title);
		m.put("riqi", j.riqi);
		m.put("salary", j.salary);
		m.put("location", j.addr);
		m.put("scan", j.scan);
		m.put("isfull", j.isfull);
		m.put("mount", j.mount);
		m.put("pay", j.pay);
		m.put("workdate", j.workdate);
		m.put("workdate2", j.workdate2);
		m.put("worktime1", j.worktime1);
		m.put("worktime2", j.worktime2);
		m.put("worktime3", j.worktime3);
		m.put("worktime4", j.worktime4);
		m.put("worktime5", j.worktime5);
		m.put("worktime6", j.worktime6);
		m.put("desc", j.desc);
		m.put("addr", j.addr);
		m.put("contact", j.contact);
		m.put("phone", j.phone);
		m.put("lon", j.lon);
		m.put("lat", j.lat);
		m.put("cityid", j.cityid);
		m.put("sortid", j.sortid);
		m.put("typeid", j.typeid);
		return m;
	}

	public String nameOf(Integer id) {
		User u = id == null ? null : user(id);
		return u == null ? null : u.name;
	}

	public String headOf(Integer id) {
		User u = id == null ? null : user(id);
		return u == null ? null : u.head;
	}

	/** Today as jobs carry it, yyyy-MM-dd. */
	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Now as messages and remarks carry it, yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
