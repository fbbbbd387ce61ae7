// A small working stand-in for the portal's HTTP server, used by the tests and the start: the portal's
// content, read from the seed JSON under stubs/data, what users add while it runs (kept in memory), and
// the reply to each action, computed from both and the request.
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class PortalData {

	/** The seed, relative to the project's root (the working directory of the tests and the start). */
	static final File DIR = new File("stubs/data");

	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private static final String[] NEWS = { "iid", "chid", "title", "regtime", "logo" };
	private static final String[] BLOG = { "bid", "chid", "title", "content", "regtime" };
	private static final String[] USER = { "realname", "postcode", "sex", "company", "phone", "email", "address", "qq", "web", "des" };

	private List<JsonObject> channels, ads, news, companies, blogs, replies, comments, companyComments, help, keywords,
			users, favourites, suggestions;
	private JsonObject version, weather;

	PortalData() {
		reset();
	}

	/** Puts everything back to the seed; what users added is dropped. */
	synchronized void reset() {
		channels = list("channels.json");
		ads = list("ads.json");
		news = list("news.json");
		companies = list("companies.json");
		blogs = list("blogs.json");
		replies = list("replies.json");
		comments = list("comments.json");
		companyComments = new ArrayList<JsonObject>();
		help = list("help.json");
		keywords = list("keywords.json");
		users = list("users.json");
		favourites = list("favourites.json");
		suggestions = new ArrayList<JsonObject>();
		version = read("version.json", JsonObject.class);
		weather = read("weather.json", JsonObject.class);
	}

	synchronized void setVerCode(String code) {
		version.addProperty("verCode", code);
	}

	/** The reply to an action, or null when there is no such action (or no such page). */
	synchronized String answer(String action, Map<String, String> p) {
		String id = p.get("id");
		switch (action) {
		case "Adv_List":
			return page(ads, p, "id", "title", "logo");
		case "Channel_List":
			// ?cid: the top channels; ?id: that channel's sub-channels
			if (id != null) {
				return page(where(channels, "parent", id), p, "chid", "title", "type");
			}
			return page(where(channels, "parent", null), p, "chid", "title", "logo", "type", "typeid");
		case "News_List":
			return page(where(news, "chid", id), p, NEWS);
		case "News_SchAll":
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject n : news) {
				if (s(n, "title").contains(s(p, "str"))) {
					found.add(n);
				}
			}
			return page(found, p, NEWS);
		case "News_Page":
			JsonObject item = find(news, "iid", id);
			return html(item, s(item, "regtime"));
		case "News_DisCount":
			return String.valueOf(where(comments, "iid", id).size());
		case "NewsDis_List":
			return page(where(comments, "iid", id), p, "iid", "uid", "content", "regtime");
		case "NewsDis_Add":
			return comment(comments, find(news, "iid", p.get("obj.iid")), p);
		case "Company_List":
			return page(where(companies, "chid", id), p, "id", "chid", "title", "logo");
		case "Company_Page":
			return html(find(companies, "id", id), "");
		case "Company_DisCount":
			return String.valueOf(where(companyComments, "iid", id).size());
		case "CompanyDis_Add":
			return comment(companyComments, find(companies, "id", p.get("obj.iid")), p);
		case "Blog_List":
			return page(where(blogs, "chid", id), p, BLOG);
		case "Blog_Json":
			JsonObject blog = find(blogs, "bid", id);
			return blog == null ? "" : gson.toJson(pick(blog, BLOG));
		case "Blog_Add":
			if (s(p, "obj.uid").isEmpty() || s(p, "obj.title").isEmpty() || s(p, "obj.content").isEmpty()) {
				return "0";
			}
			blogs.add(0, obj("bid", nextId(blogs, "bid"), "chid", s(p, "obj.chid"), "uid", s(p, "obj.uid"), "title",
					s(p, "obj.title"), "content", s(p, "obj.content"), "regtime", now()));
			return "1";
		case "BlogRe_List":
			JsonObject of = find(blogs, "bid", id);
			List<JsonObject> rs = new ArrayList<JsonObject>();
			for (JsonObject r : where(replies, "bid", id)) {
				JsonObject row = pick(r, "bid", "content", "regtime");
				row.addProperty("btitle", s(of, "title"));
				rs.add(row);
			}
			return page(rs, p);
		case "BlogRe_Add":
			if (s(p, "obj.uid").isEmpty() || s(p, "obj.content").isEmpty() || find(blogs, "bid", p.get("obj.bid")) == null) {
				return "0";
			}
			replies.add(0, obj("bid", s(p, "obj.bid"), "uid", s(p, "obj.uid"), "content", s(p, "obj.content"), "regtime", now()));
			return "1";
		case "Fav_List":
			List<JsonObject> fs = new ArrayList<JsonObject>();
			for (JsonObject f : where(favourites, "uid", id)) {
				JsonObject row = pick(f, "id", "infoid", "infotype", "regtime");
				row.addProperty("infotitle", s(favourite(f), "title"));
				fs.add(row);
			}
			return page(fs, p);
		case "Fav_Add":
			JsonObject fav = obj("uid", s(p, "obj.uid"), "infoid", s(p, "obj.infoid"), "infotype", s(p, "obj.infotype"));
			if (s(fav, "uid").isEmpty() || favourite(fav) == null) {
				return "0";
			}
			for (JsonObject f : where(favourites, "uid", s(fav, "uid"))) {
				if (s(f, "infoid").equals(s(fav, "infoid")) && s(f, "infotype").equals(s(fav, "infotype"))) {
					return "-1";
				}
			}
			fav.addProperty("id", nextId(favourites, "id"));
			fav.addProperty("regtime", now());
			favourites.add(0, fav);
			return "1";
		case "Fav_Del":
			for (JsonObject f : where(favourites, "uid", p.get("uid"))) {
				if (s(f, "id").equals(id)) {
					favourites.remove(f);
					return "1";
				}
			}
			return "0";
		case "Sug_Add":
			if (s(p, "obj.title").isEmpty() || s(p, "obj.content").isEmpty()) {
				return "0";
			}
			suggestions.add(obj("relation", s(p, "obj.relation"), "title", s(p, "obj.title"), "content", s(p, "obj.content"),
					"regtime", now()));
			return "1";
		case "User_Reg":
			String name = s(p, "obj.username");
			if (name.isEmpty() || s(p, "obj.password").isEmpty() || s(p, "obj.email").isEmpty()) {
				return "0";
			}
			if (find(users, "username", name) != null) {
				return "-1";
			}
			String uid = nextId(users, "uid");
			JsonObject user = obj("uid", uid, "username", name, "password", s(p, "obj.password"), "tel", s(p, "obj.tel"),
					"phone", s(p, "obj.tel"), "email", s(p, "obj.email"), "logo", "");
			users.add(user);
			return uid;
		case "User_Log":
			JsonObject known = find(users, "username", p.get("username"));
			if (known == null) {
				return "0";
			}
			return s(known, "password").equals(s(p, "password")) ? s(known, "uid") : "-1";
		case "User_Json":
			JsonObject u = find(users, "uid", id);
			if (u == null) {
				return "";
			}
			JsonObject info = new JsonObject();
			for (String field : USER) {
				info.addProperty(field, s(u, field));
			}
			return gson.toJson(info);
		case "User_Update":
			JsonObject changed = find(users, "uid", p.get("info.uid"));
			if (changed == null) {
				return "0";
			}
			for (String field : USER) {
				if (p.containsKey("info." + field)) {
					changed.addProperty(field, p.get("info." + field));
				}
			}
			return "1";
		case "User_Logo":
			return s(find(users, "uid", id), "logo");
		case "User_upLogo":
			JsonObject owner = find(users, "uid", id);
			if (owner == null || s(p, "data").isEmpty()) {
				return "0";
			}
			owner.addProperty("logo", p.get("data"));
			return "1";
		case "SchKey_Cid":
			return page(keywords, p, "str", "click");
		case "Help_List":
			return page(help, p, "id", "title");
		case "Help_Page":
			JsonObject entry = find(help, "id", id);
			return html(entry, s(entry, "content"));
		case "Adv_Page":
			return html(find(ads, "id", id), "");
		case "Ver_Android":
			return gson.toJson(version);
		case "saveImei":
			return "1";
		case "Weather":
			JsonObject city = weather.getAsJsonObject(s(p, "str"));
			return city == null ? "" : gson.toJson(city);
		default:
			return null;
		}
	}

	/** A comment on a news item or a company: "1" stored, "0" refused, "-1" the same user said the same there. */
	private String comment(List<JsonObject> list, JsonObject item, Map<String, String> p) {
		String uid = s(p, "obj.uid");
		String content = s(p, "obj.content");
		if (item == null || uid.isEmpty() || content.isEmpty()) {
			return "0";
		}
		String iid = s(p, "obj.iid");
		for (JsonObject c : where(list, "iid", iid)) {
			if (s(c, "uid").equals(uid) && s(c, "content").equals(content)) {
				return "-1";
			}
		}
		list.add(0, obj("iid", iid, "uid", uid, "content", content, "regtime", now()));
		return "1";
	}

	/** The company or news item a favourite names. */
	private JsonObject favourite(JsonObject f) {
		if (s(f, "infotype").equals("company")) {
			return find(companies, "id", s(f, "infoid"));
		}
		return find(news, "iid", s(f, "infoid"));
	}

	/** Page "page" (from 1) of "size" items when the request gives a size, else all; only the fields named. */
	private static String page(List<JsonObject> items, Map<String, String> p, String... fields) {
		if (p.containsKey("size")) {
			int size = Integer.parseInt(p.get("size"));
			int from = Math.max(0, (p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1) - 1) * size;
			items = items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject item : items) {
			out.add(fields.length == 0 ? item : pick(item, fields));
		}
		return gson.toJson(out);
	}

	/** A small page naming the item, with the text below; null when there is no item. */
	private static String html(JsonObject item, String text) {
		if (item == null) {
			return null;
		}
		String title = s(item, "title");
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text + "</p></body></html>";
	}

	/** The items whose field equals value; a null value picks those without the field. */
	private static List<JsonObject> where(List<JsonObject> items, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject item : items) {
			if (value == null ? !item.has(field) : s(item, field).equals(value)) {
				out.add(item);
			}
		}
		return out;
	}

	private static JsonObject find(List<JsonObject> items, String field, String value) {
		List<JsonObject> found = where(items, field, value == null ? "" : value);
		return found.isEmpty() ? null : found.get(0);
	}

	private static JsonObject pick(JsonObject item, String... fields) {
		JsonObject out = new JsonObject();
		for (String field : fields) {
			if (item.has(field)) {
				out.add(field, item.get(field));
			}
		}
		return out;
	}

	private static JsonObject obj(String... pairs) {
		JsonObject out = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			out.addProperty(pairs[i], pairs[i + 1]);
		}
		return out;
	}

	private static String nextId(List<JsonObject> items, String field) {
		int max = 0;
		for (JsonObject item : items) {
			max = Math.max(max, Integer.parseInt(s(item, field)));
		}
		return String.valueOf(max + 1);
	}

	private static String s(JsonObject item, String field) {
		return item == null || !item.has(field) || item.get(field).isJsonNull() ? "" : item.get(field).getAsString();
	}

	private static String s(Map<String, String> p, String name) {
		return p.containsKey(name) ? p.get(name) : "";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static List<JsonObject> list(String file) {
		Type type = new TypeToken<ArrayList<JsonObject>>() {
		}.getType();
		return read(file, type);
	}

	private static <T> T read(String file, Type type) {
		try (Reader in = Files.newBufferedReader(new File(DIR, file).toPath(), StandardCharsets.UTF_8)) {
			return gson.fromJson(in, type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
