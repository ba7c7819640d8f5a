// Backend stand-in (the app's HTTP backend, run in process by the tests): remarkService, the
// consultation remarks on a job.
package com.quateza.server;

public class RemarkService {

	/** jobid, userid, content -> "success" / "fail": a root remark (pid null). */
	public Object addRoot(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		Store.Job j = r.store.job(r.p("jobid"));
		if (u == null || j == null || r.p("content").isEmpty()) {
			return "fail";
		}
		Store.Remark x = remark(r, j, u);
		x.userid = u.id;
		r.store.remarks.add(x);
		return "success";
	}

	/**
	 * jobid, pid (root id), toid, userid, content, version -> "success" / "fail". Version "etp" is
	 * a company reply, kept with userid and toid null; else a user reply to toid.
	 */
	public Object addOther(Request r) {
		Store.User u = r.store.user(r.p("userid"));
		Store.Job j = r.store.job(r.p("jobid"));
		Store.Remark root = r.store.remark(r.id("pid"));
		if (u == null || j == null || root == null || root.jobid != j.id || r.p("content").isEmpty()) {
			return "fail";
		}
		Store.Remark x = remark(r, j, u);
		x.pid = root.id;
		if (!"etp".equals(r.p("version"))) {
			Store.User to = r.store.user(r.p("toid"));
			x.userid = u.id;
			x.toid = to == null ? root.userid : to.id;
		}
		r.store.remarks.add(x);
		return "success";
	}

	private static Store.Remark remark(Request r, Store.Job j, Store.User author) {
		Store.Remark x = new Store.Remark();
		x.id = r.store.nextId(Store.Remark.class);
		x.jobid = j.id;
		x.authorid = author.id;
		x.content = r.p("content");
		x.riqi = Store.now();
		return x;
	}

	/** id -> "success" / "fail": deletes the remark, and a root's replies with it. */
	public Object delete(Request r) {
		int id = r.id("id");
		if (r.store.remark(id) == null) {
			return "fail";
		}
		r.store.remarks.removeIf(x -> x.id == id || (x.pid != null && x.pid == id));
		return "success";
	}
}
