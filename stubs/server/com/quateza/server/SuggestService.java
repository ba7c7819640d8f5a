// Backend stand-in (the app's HTTP backend, run in process by the tests): suggestService.
package com.quateza.server;

public class SuggestService {

	/** userid, type ("0" suggestion, "1" complaint), content -> "success" / "fail". */
	public Object add(Request r) {
		if (r.store.user(r.p("userid")) == null || r.p("content").isEmpty()) {
			return "fail";
		}
		Store.Suggest s = new Store.Suggest();
		s.id = r.store.nextId(Store.Suggest.class);
		s.userid = r.id("userid");
		s.type = r.p("type");
		s.content = r.p("content");
		s.riqi = Store.now();
		r.store.suggests.add(s);
		return "success";
	}
}
