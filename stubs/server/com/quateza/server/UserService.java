// Backend stand-in (the app's HTTP backend, run in process by the tests): userService.
package com.quateza.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserService {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** phone -> a fresh 6-digit code, kept in Store.codes. */
	public Object getCode(Request r) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		r.store.codes.put(r.p("phone"), code);
		return code;
	}

	/** phone, name, psw, token, version ("etp": a company) -> "success" / "exist" / "fail". */
	public Object reg(Request r) {
		if (r.p("phone").isEmpty() || r.p("name").isEmpty() || r.p("psw").isEmpty()) {
			return "fail";
		}
		if (r.store.userByPhone(r.p("phone")) != null) {
			return "exist";
		}
		Store.User u = r.store.addUser(kind(r), r.p("phone"), r.p("name"), r.p("psw"));
		u.token = r.p("token");
		return "success";
	}

	/** username (phone), psw, token, version -> [] or [{id, phone, name}]; the kind must match version. */
	public Object Login(Request r) {
		List<Object> list = new ArrayList<Object>();
		Store.User u = r.store.userByPhone(r.p("username"));
		if (u != null && u.psw.equals(r.p("psw")) && u.kind.equals(kind(r))) {
			u.token = r.p("token");
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", u.id);
			m.put("phone", u.phone);
			m.put("name", u.name);
			list.add(m);
		}
		return list;
	}

	private static String kind(Request r) {
		return "etp".equals(r.p("version")) ? Store.User.ETP : Store.User.SEEKER;
	}

	/** username (phone), psw -> "success" / "fail". */
	public Object pswReset(Request r) {
		Store.User u = r.store.userByPhone(r.p("username"));
		if (u == null || r.p("psw").isEmpty()) {
			return "fail";
		}
		u.psw = r.p("psw");
		return "success";
	}

	/** userid, oldPsw, newPsw -> "update_success" / "old_error" / "fail". */
	public Object updatePsw(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		if (u == null || r.p("newPsw").isEmpty()) {
			return "fail";
		}
		if (!u.psw.equals(r.p("oldPsw"))) {
			return "old_error";
		}
		u.psw = r.p("newPsw");
		return "update_success";
	}

	/** userid, content -> "success" / "fail": the company profile text. */
	public Object etpProfile(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		if (u == null) {
			return "fail";
		}
		u.profile = r.p("content");
		return "success";
	}

	/**
	 * userid -> [{name, age, sex, want, school, profile, exp, qq, email, phone}] ([] for an unknown
	 * user). With self (the viewer) -> {userinfo: [the same plus id, head, img1..img4], friendinfo:
	 * self's contact rows for userid, sign: userid's sign-ups on jobid, or on any of self's jobs
	 * when jobid is empty}.
	 */
	public Object getProfile(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		List<Object> info = new ArrayList<Object>();
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		if (u != null) {
			Map<String, Object> m = row;
			m.put("name", u.name);
			m.put("age", u.age);
			m.put("sex", u.sex);
			m.put("want", u.want);
			m.put("school", u.school);
			m.put("profile", u.profile);
			m.put("exp", u.exp);
			m.put("qq", u.qq);
			m.put("email", u.email);
			m.put("phone", u.tel != null ? u.tel : u.phone);
			info.add(m);
		}
		if (r.p("self").isEmpty()) {
			return info;
		}
		if (u != null) {
			Map<String, Object> m = row;
			m.put("id", u.id);
			m.put("head", u.head);
			m.put("img1", u.img1);
			m.put("img2", u.img2);
			m.put("img3", u.img3);
			m.put("img4", u.img4);
		}
		int self = r.id("self");
		List<Object> friends = new ArrayList<Object>();
		List<Object> signs = new ArrayList<Object>();
		if (u != null) {
			for (Store.Contact c : r.store.contacts) {
				if (c.userid == self && c.contactid == u.id) {
					friends.add(contactJson(r.store, c));
				}
			}
			for (Store.Sign s : r.store.signs) {
				Store.Job j = r.store.job(s.jobid);
				if (s.userid == u.id && j != null && (r.p("jobid").isEmpty() ? j.etpid == self : j.id == r.id("jobid"))) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("id", s.id);
					m.put("userid", s.userid);
					m.put("jobid", s.jobid);
					m.put("riqi", s.riqi);
					signs.add(m);
				}
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userinfo", info);
		m.put("friendinfo", friends);
		m.put("sign", signs);
		return m;
	}

	/** userid, name, age, sex, school, want, profile, exp, email, qq, phone -> "success" / "fail". */
	public Object addProfile(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		if (u == null || r.p("name").isEmpty()) {
			return "fail";
		}
		u.name = r.p("name");
		u.age = r.p("age");
		u.sex = r.p("sex");
		u.school = r.p("school");
		u.want = r.p("want");
		u.profile = r.p("profile");
		u.exp = r.p("exp");
		u.email = r.p("email");
		u.qq = r.p("qq");
		u.tel = r.p("phone");
		return "success";
	}

	/** userid -> the logo or avatar URL, or "". */
	public Object getHead(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		return u == null || u.head == null ? "" : u.head;
	}

	/** head (file), userid -> "success" / "fail". */
	public Object updateHead(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		String url = r.files.get("head");
		if (u == null || url == null) {
			return "fail";
		}
		u.head = url;
		return "success";
	}

	/** userid, index (1-4), img (file) -> "success" / "fail": one of the four photos. */
	public Object updateImg(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		String url = r.files.get("img");
		int index = r.id("index");
		if (u == null || url == null || index < 1 || index > 4) {
			return "fail";
		}
		if (index == 1) {
			u.img1 = url;
		} else if (index == 2) {
			u.img2 = url;
		} else if (index == 3) {
			u.img3 = url;
		} else {
			u.img4 = url;
		}
		return "success";
	}

	/** token, userid -> "success" / "fail". */
	public Object updateToken(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		if (u == null) {
			return "fail";
		}
		u.token = r.p("token");
		return "success";
	}

	/** userid -> [{id, contactid, name, head, profile}], oldest first. */
	public Object getContact(Request r) {
		List<Object> list = new ArrayList<Object>();
		int userid = r.id("userid");
		for (Store.Contact c : r.store.contacts) {
			if (c.userid == userid) {
				list.add(contactJson(r.store, c));
			}
		}
		return list;
	}

	private static Map<String, Object> contactJson(Store store, Store.Contact c) {
		Store.User u = store.user(c.contactid);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", c.id);
		m.put("contactid", c.contactid);
		m.put("name", u == null ? null : u.name);
		m.put("head", u == null ? null : u.head);
		m.put("profile", u == null ? null : u.profile);
		return m;
	}

	/** name (part of a name, or a phone), userid -> [{id, name, head, profile}] of the other users found. */
	public Object searchContact(Request r) {
		List<Object> list = new ArrayList<Object>();
		String q = r.p("name");
		int self = r.id("userid");
		if (q.isEmpty()) {
			return list;
		}
		for (Store.User u : r.store.users) {
			if (u.id != self && ((u.name != null && u.name.contains(q)) || q.equals(u.phone))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", u.id);
				m.put("name", u.name);
				m.put("head", u.head);
				m.put("profile", u.profile);
				list.add(m);
			}
		}
		return list;
	}

	/** contactid, userid -> "success" / "exist" / "fail". */
	public Object addContact(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		Store.User c = r.store.user(r.p("contactid"));
		if (u == null || c == null || u == c) {
			return "fail";
		}
		for (Store.Contact x : r.store.contacts) {
			if (x.userid == u.id && x.contactid == c.id) {
				return "exist";
			}
		}
		Store.Contact x = new Store.Contact();
		x.id = r.store.nextId(Store.Contact.class);
		x.userid = u.id;
		x.contactid = c.id;
		r.store.contacts.add(x);
		return "success";
	}

	/** contactid, userid -> "success" / "fail". */
	public Object delContact(Request r) {
		int userid = r.id("userid");
		int contactid = r.id("contactid");
		boolean removed = r.store.contacts.removeIf(x -> x.userid == userid && x.contactid == contactid);
		return removed ? "success" : "fail";
	}

	/**
	 * id (company), jobid -> {etp: [{id, name, phone, addr, profile, img}] ([] for an unknown
	 * company), job: its other jobs, newest first}. addr is that of its newest job.
	 */
	public Object getEtpById(Request r) {
		Store.User u = r.store.user(r.p("id"));
		List<Object> etp = new ArrayList<Object>();
		List<Object> jobs = new ArrayList<Object>();
		if (u != null) {
			String addr = null;
			for (int i = r.store.jobs.size() - 1; i >= 0; i--) {
				Store.Job j = r.store.jobs.get(i);
				if (j.etpid == u.id) {
					if (addr == null) {
						addr = j.addr;
					}
					if (j.id != r.id("jobid")) {
						jobs.add(r.store.jobJson(j));
					}
				}
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", u.id);
			m.put("name", u.name);
			m.put("phone", u.phone);
			m.put("addr", addr == null ? "" : addr);
			m.put("profile", u.profile);
			m.put("img", u.head);
			etp.add(m);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("etp", etp);
		m.put("job", jobs);
		return m;
	}
}
