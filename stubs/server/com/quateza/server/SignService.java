// Backend stand-in (the app's HTTP backend, run in process by the tests): signService.
package com.quateza.server;

public class SignService {

	/** userid, jobid -> "success" / "exist" (already signed up) / "fail" (unknown, or the job is full). */
	public Object add(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		Store.Job j = r.store.job(r.p("jobid"));
		if (u == null || j == null || j.isfull != 0) {
			return "fail";
		}
		for (Store.Sign s : r.store.signs) {
			if (s.userid == u.id && s.jobid == j.id) {
				return "exist";
			}
		}
		Store.Sign s = new Store.Sign();
		s.id = r.store.nextId(Store.Sign.class);
		s.userid = u.id;
		s.jobid = j.id;
		s.riqi = Store.now();
		r.store.signs.add(s);
		return "success";
	}
}
