// Backend stand-in (the app's HTTP backend, run in process by the tests): jobService.
package com.quateza.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JobService {

	/** Jobs a company may publish per day; publish.do answers "full" past it. */
	public static int dailyLimit = 5;

	/**
	 * title, mount, workdate, workdate2, worktime1..6, cityid, pay, desc, etpid, sortid, typeid,
	 * salary, contact, phone, addr, lon, lat -> "success" / "full" (daily limit reached) / "fail"
	 * (etpid is no company, or no title).
	 */
	public Object publish(Request r) {
		Store.User etp = r.store.user(r.p("etpid"));
		if (etp == null || !Store.User.ETP.equals(etp.kind) || r.p("title").isEmpty()) {
			return "fail";
		}
		String today = Store.today();
		int count = 0;
		for (Store.Job j : r.store.jobs) {
			if (j.etpid == etp.id && today.equals(j.riqi)) {
				count++;
			}
		}
		if (count >= dailyLimit) {
			return "full";
		}
		Store.Job j = new Store.Job();
		j.id = r.store.nextId(Store.Job.class);
		j.etpid = etp.id;
		j.riqi = today;
		fill(j, r);
		r.store.jobs.add(j);
		return "success";
	}

	/** Sets the fields the request carries; the others keep their values. */
	private static void fill(Store.Job j, Request r) {
		j.title = v(r, "title", j.title);
		j.mount = v(r, "mount", j.mount);
		j.pay = v(r, "pay", j.pay);
		j.workdate = v(r, "workdate", j.workdate);
		j.workdate2 = v(r, "workdate2", j.workdate2);
		j.worktime1 = v(r, "worktime1", j.worktime1);
		j.worktime2 = v(r, "worktime2", j.worktime2);
		j.worktime3 = v(r, "worktime3", j.worktime3);
		j.worktime4 = v(r, "worktime4", j.worktime4);
		j.worktime5 = v(r, "worktime5", j.worktime5);
		j.worktime6 = v(r, "worktime6", j.worktime6);
		j.desc = v(r, "desc", j.desc);
		j.sortid = v(r, "sortid", j.sortid);
		j.typeid = v(r, "typeid", j.typeid);
		j.salary = v(r, "salary", j.salary);
		j.contact = v(r, "contact", j.contact);
		j.phone = v(r, "phone", j.phone);
		j.addr = v(r, "addr", j.addr);
		j.cityid = v(r, "cityid", j.cityid);
		j.lon = v(r, "lon", j.lon);
		j.lat = v(r, "lat", j.lat);
	}

	private static String v(Request r, String name, String old) {
		return r.params.containsKey(name) ? r.params.get(name) : old;
	}

	/** jobid, etpid (its company) and the publish fields it changes -> "success" / "fail". */
	public Object edit(Request r) {
		Store.Job j = r.store.job(r.p("jobid"));
		if (j == null || j.etpid != r.id("etpid") || r.p("title").isEmpty()) {
			return "fail";
		}
		fill(j, r);
		return "success";
	}

	/** userid (company) -> its jobs, newest first. */
	public Object getJobsByEtp(Request r) {
		List<Object> list = new ArrayList<Object>();
		int etpid = r.id("userid");
		for (int i = r.store.jobs.size() - 1; i >= 0; i--) {
			Store.Job j = r.store.jobs.get(i);
			if (j.etpid == etpid) {
				list.add(r.store.jobJson(j));
			}
		}
		return list;
	}

	/**
	 * id -> {job: [the job], sign: [{id, userid, name, head, riqi}], remark: [{id, jobid, pid,
	 * userid, toid, fromname, toname, fromhead, content, riqi}]}, oldest first; counts one view.
	 */
	public Object getJobsById(Request r) {
		Store.Job j = r.store.job(r.p("id"));
		List<Object> job = new ArrayList<Object>();
		List<Object> sign = new ArrayList<Object>();
		List<Object> remark = new ArrayList<Object>();
		if (j != null) {
			j.scan++;
			job.add(r.store.jobJson(j));
			for (Store.Sign s : r.store.signs) {
				if (s.jobid == j.id) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("id", s.id);
					m.put("userid", s.userid);
					m.put("name", r.store.nameOf(s.userid));
					m.put("head", r.store.headOf(s.userid));
					m.put("riqi", s.riqi);
					sign.add(m);
				}
			}
			for (Store.Remark x : r.store.remarks) {
				if (x.jobid == j.id) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("id", x.id);
					m.put("jobid", x.jobid);
					m.put("pid", x.pid);
					m.put("userid", x.userid);
					m.put("toid", x.toid);
					m.put("fromname", r.store.nameOf(x.authorid));
					m.put("toname", r.store.nameOf(x.toid));
					m.put("fromhead", r.store.headOf(x.authorid));
					m.put("content", x.content);
					m.put("riqi", x.riqi);
					remark.add(m);
				}
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("job", job);
		m.put("sign", sign);
		m.put("remark", remark);
		return m;
	}

	/** jobid -> [the job] or []. */
	public Object getJobById(Request r) {
		List<Object> list = new ArrayList<Object>();
		Store.Job j = r.store.job(r.p("jobid"));
		if (j != null) {
			list.add(r.store.jobJson(j));
		}
		return list;
	}

	/** jobid -> "success" / "fail": marks the job full. */
	public Object del(Request r) {
		return setFull(r, 1);
	}

	/** jobid -> "success" / "fail": the job is open again. */
	public Object cancelFull(Request r) {
		return setFull(r, 0);
	}

	private static Object setFull(Request r, int full) {
		Store.Job j = r.store.job(r.p("jobid"));
		if (j == null) {
			return "fail";
		}
		j.isfull = full;
		return "success";
	}

	/** jobid, userid -> "success" / "exist" / "fail". */
	public Object favJobAdd(Request r) {
		Store.Job j = r.store.job(r.p("jobid"));
		return fav(r, r.store.favJobs, j == null ? -1 : j.id);
	}

	/** etpid, userid -> "success" / "exist" / "fail". */
	public Object favEtpAdd(Request r) {
		Store.User etp = r.store.user(r.p("etpid"));
		return fav(r, r.store.favEtps, etp == null || !Store.User.ETP.equals(etp.kind) ? -1 : etp.id);
	}

	private static Object fav(Request r, List<Store.Fav> favs, int target) {
		Store.User u = r.store.user(r.p("userid"));
		if (u == null || target < 0) {
			return "fail";
		}
		for (Store.Fav f : favs) {
			if (f.userid == u.id && f.targetid == target) {
				return "exist";
			}
		}
		Store.Fav f = new Store.Fav();
		f.id = r.store.nextId(Store.Fav.class);
		f.userid = u.id;
		f.targetid = target;
		f.riqi = Store.now();
		favs.add(f);
		return "success";
	}

	/** userid -> the favourite jobs, newest favourite first, each with jobid. */
	public Object getMyFav(Request r) {
		List<Integer> jobids = new ArrayList<Integer>();
		for (Store.Fav f : r.store.favJobs) {
			if (f.userid == r.id("userid")) {
				jobids.add(f.targetid);
			}
		}
		return newestFirst(r.store, jobids);
	}

	/** userid -> the jobs signed up for, newest sign-up first, each with jobid. */
	public Object getMySign(Request r) {
		List<Integer> jobids = new ArrayList<Integer>();
		for (Store.Sign s : r.store.signs) {
			if (s.userid == r.id("userid")) {
				jobids.add(s.jobid);
			}
		}
		return newestFirst(r.store, jobids);
	}

	/** The rows of the jobs (oldest first in the list) that still exist, last first, each with jobid. */
	private static List<Object> newestFirst(Store store, List<Integer> jobids) {
		List<Object> list = new ArrayList<Object>();
		for (int i = jobids.size() - 1; i >= 0; i--) {
			Store.Job j = store.job(jobids.get(i));
			if (j != null) {
				Map<String, Object> m = store.jobJson(j);
				m.put("jobid", j.id);
				list.add(m);
			}
		}
		return list;
	}

	/** userid, jobid -> "success" / "fail": withdraws the sign-up. */
	public Object unSign(Request r) {
		int userid = r.id("userid");
		int jobid = r.id("jobid");
		boolean removed = r.store.signs.removeIf(s -> s.userid == userid && s.jobid == jobid);
		return removed ? "success" : "fail";
	}
}
