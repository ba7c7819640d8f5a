// Backend stand-in (the app's HTTP backend, run in process by the tests): chatService, the
// messages between two users.
package com.quateza.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatService {

	/** userid (sender), chatid (addressee), content -> "<date>,<sender head url>" / "fail". */
	public Object add(Request r) {
		if (r.p("content").isEmpty()) {
			return "fail";
		}
		return send(r, r.p("content"));
	}

	/**
	 * userid, chatid, img (file), content (ignored) -> "<date>,<sender head url>" / "fail"; the
	 * message is "QuatezaIMG,<image url>".
	 */
	public Object addImg(Request r) {
		String url = r.files.get("img");
		if (url == null) {
			return "fail";
		}
		return send(r, "QuatezaIMG," + url);
	}

	private static Object send(Request r, String msg) {
		Store.User from = r.store.user(r.p("userid"));
		Store.User to = r.store.user(r.p("chatid"));
		if (from == null || to == null) {
			return "fail";
		}
		Store.Chat c = new Store.Chat();
		c.id = r.store.nextId(Store.Chat.class);
		c.fromid = from.id;
		c.toid = to.id;
		c.msg = msg;
		c.riqi = Store.now();
		r.store.chats.add(c);
		// a sender without a head gives "null", which the app's image loader shows as its fail image
		return c.riqi + "," + from.head;
	}

	/** userid, chatid -> the messages between the two, newest first: [{id, fromuserid, touserid, fromname, fromhead, riqi, msg}]. */
	public Object getChatDetails(Request r) {
		List<Object> list = new ArrayList<Object>();
		int a = r.id("userid");
		int b = r.id("chatid");
		for (int i = r.store.chats.size() - 1; i >= 0; i--) {
			Store.Chat c = r.store.chats.get(i);
			if ((c.fromid == a && c.toid == b) || (c.fromid == b && c.toid == a)) {
				list.add(json(r.store, c));
			}
		}
		return list;
	}

	/**
	 * userid -> one row per partner, with the latest message, newest first: [{id, fromuserid,
	 * touserid, fromname, toname, fromhead, tohead, riqi, msg}].
	 */
	public Object getListInfoById(Request r) {
		List<Object> list = new ArrayList<Object>();
		Set<Integer> seen = new HashSet<Integer>();
		int me = r.id("userid");
		for (int i = r.store.chats.size() - 1; i >= 0; i--) {
			Store.Chat c = r.store.chats.get(i);
			if (c.fromid == me || c.toid == me) {
				if (seen.add(c.fromid == me ? c.toid : c.fromid)) {
					list.add(json(r.store, c));
				}
			}
		}
		return list;
	}

	private static Map<String, Object> json(Store store, Store.Chat c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", c.id);
		m.put("fromuserid", c.fromid);
		m.put("touserid", c.toid);
		m.put("fromname", store.nameOf(c.fromid));
		m.put("toname", store.nameOf(c.toid));
		m.put("fromhead", store.headOf(c.fromid));
		m.put("tohead", store.headOf(c.toid));
		m.put("riqi", c.riqi);
		m.put("msg", c.msg);
		return m;
	}
}
