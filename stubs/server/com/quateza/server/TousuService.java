// Backend stand-in (the app's HTTP backend, run in process by the tests): tousuService, the
// complaints about a job.
package com.quateza.server;

public class TousuService {

	/** jobid, userid, content -> "success" / "fail". */
	public Object add(Request r) {
		if (r.store.user(r.p("userid")) == null || r.store.job(r.p("jobid")) == null || r.p("content").isEmpty()) {
			return "fail";
		}
		Store.Tousu t = new Store.Tousu();
		t.id = r.store.nextId(Store.Tousu.class);
		t.userid = r.id("userid");
		t.jobid = r.id("jobid");
		t.content = r.p("content");
		t.riqi = Store.now();
		r.store.tousus.add(t);
		return "success";
	}
}
