// Stand-in for the company's XML web service (see the class comment and the README).
package com.renrolio.my_way.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the company's XML web service, which cannot be had here. Its companies, passengers,
 * cities, streets, shifts and drivers come from stubs/company_data.xml; the orders and balances are
 * kept in memory, and every answer is computed from that state. Every answer is
 * {@code <rows><row attr="..."/>...</rows>}.
 * By hand, from the project's root: {@code java stubs/java/com/renrolio/my_way/stubs/Company_Server.java}
 * (127.0.0.1:8080, the host the hosts file of stubs/ gives the company's name).
 */
public class Company_Server {

	static final int PORT = 8080;
	static final String DATA_FILE = "stubs/company_data.xml";
	static final String[] LOGIN_ATTRIBUTES = { "client_code", "pass_code", "pass_last_name", "pass_first_name",
			"pass_mobile", "start_date", "expiry_date", "default_city", "default_street", "default_house",
			"pickup_station", "drop_station", "pickup_course", "drop_course", "shift_request_f_type" };

	/** One side (pickup "1" or dispersal "0") of one passenger's day. */
	static class Order {
		String passCode, date, pickup, shiftTime, city, street;
		int lineCode;
	}

	private final Element data;
	private final HttpServer server;
	private final Map<String, Integer> balances = new HashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private int lastLineCode = 0;

	public Company_Server(File dataFile) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
		data = document.getDocumentElement();
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/wapdb/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Company web service stand-in on http://127.0.0.1:" + PORT + "/wapdb/");
	}

	/** Starts the stand-in on 127.0.0.1:8080 with the project's data file. */
	public static Company_Server start() throws Exception {
		Company_Server companyServer = new Company_Server(new File(DATA_FILE));
		companyServer.server.start();
		return companyServer;
	}

	public void stop() {
		server.stop(0);
	}

	/** Drops every order and gives each passenger the balance of the data file again. */
	public synchronized void reset() {
		orders.clear();
		lastLineCode = 0;
		for (Element passenger : elements(data, "passenger"))
			balances.put(passenger.getAttribute("pass_code"), Integer.parseInt(passenger.getAttribute("order_balance")));
	}

	public synchronized int balance(String passCode) {
		return balances.get(passCode);
	}

	/** The passenger's orders, a line each: date, pickup (1 or 0), shift time, city, street. */
	public synchronized List<String> orders(String passCode) {
		List<String> lines = new ArrayList<>();
		for (Order order : orders)
			if (order.passCode.equals(passCode))
				lines.add(order.date + " " + order.pickup + " " + order.shiftTime + " " + order.city + " " + order.street);
		return lines;
	}

	private void handle(HttpExchange exchange) throws IOException {
		// segments are split before they are decoded, so an escaped "/" stays inside its segment
		String[] path = exchange.getRequestURI().getRawPath().substring("/wapdb/".length()).split("/");
		for (int i = 0; i < path.length; i++)
			path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		StringBuilder rows = new StringBuilder();
		synchronized (this) {
			answer(path, query, rows);
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rows>" + rows + "</rows>\n").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void answer(String[] path, Map<String, String> query, StringBuilder rows) {
		Element passenger;
		switch (path[0]) {
		case "ws_myway_company_details":
			for (Element company : elements(data, "company"))
				row(rows, company, "ws_string", "logo_index", "company_name", "company_code");
			break;
		case "ws_myway_login":
			for (Element candidate : elements(data, "passenger"))
				if (path.length == 4 && candidate.getAttribute("client_code").equals(path[1])
						&& candidate.getAttribute("user_code").equals(path[2])
						&& candidate.getAttribute("password").equals(path[3])) {
					rows.append("<row order_balance=\"").append(balance(candidate.getAttribute("pass_code"))).append('"');
					for (String name : LOGIN_ATTRIBUTES)
						attribute(rows, name, candidate.getAttribute(name));
					rows.append("/>");
				}
			break;
		case "ws_myway_shifts":
			if (passenger(path[1]) != null)
				for (Element shift : elements(data, "shift"))
					if (shift.getAttribute("side").equals(path[4]))
						row(rows, shift, "shift_time");
			break;
		case "ws_myway_cities":
			if (passenger(path[1]) != null)
				for (Element city : elements(data, "city"))
					row(rows, city, "city_name", "city_code");
			break;
		case "ws_myway_streets":
			for (Element city : elements(data, "city"))
				if (city.getAttribute("city_code").equals(path[1]))
					for (Element street : elements(city, "street"))
						if (street.getAttribute("sides").contains(path[2]))
							row(rows, street, "street_name");
			break;
		case "ws_myway_balance":
			if (passenger(path[1]) != null)
				rows.append("<row order_balance=\"").append(balance(path[1])).append("\"/>");
			break;
		case "ws_myway_chk_order":
			rows.append("<row return_value=\"").append(canOrder(query) ? 1 : 0).append("\"/>");
			break;
		case "ws_myway_add_order":
			rows.append("<row return_value=\"").append(query.containsKey("as_city") ? addOrder(query) : cancelOrder(query))
					.append("\"/>");
			break;
		case "ws_myway_pass_orders":
			for (Order order : orders)
				if (order.passCode.equals(path[1]) && order.date.compareTo(path[2]) >= 0 && order.date.compareTo(path[3]) <= 0) {
					rows.append("<row");
					attribute(rows, "pickup", order.pickup);
					attribute(rows, "street", order.street);
					attribute(rows, "city", order.city);
					attribute(rows, "shift_time", order.shiftTime);
					attribute(rows, "order_date", order.date);
					attribute(rows, "relative_date", order.date);
					rows.append("/>");
				}
			break;
		case "ws_myway_next_trip":
			passenger = passenger(path[1]);
			Order next = nextOrder(path[1]);
			if (next != null) {
				String today = LocalDate.now().toString();
				Element driver = elements(data, "driver").get(next.lineCode % elements(data, "driver").size());
				rows.append("<row");
				attribute(rows, "line_date", next.date);
				attribute(rows, "line_status", next.date.equals(today) ? "3" : "1");
				attribute(rows, "start_time", next.shiftTime);
				attribute(rows, "shift_time", next.shiftTime);
				attribute(rows, "station_city", next.city);
				attribute(rows, "station_street", next.street);
				attribute(rows, "station_house", next.street.equals(passenger.getAttribute("default_street"))
						? passenger.getAttribute("default_house") : "");
				for (String name : new String[] { "car_number", "gps_lat", "gps_lon", "driver_name", "driver_mobile" })
					attribute(rows, name, driver.getAttribute(name));
				attribute(rows, "is_pickup", next.pickup);
				attribute(rows, "line_code", String.valueOf(next.lineCode));
				attribute(rows, "cancel_minutes", data.getAttribute("cancel_minutes"));
				rows.append("/>");
			}
			break;
		case "ws_myway_cancel_order":
			for (Order order : orders)
				if (String.valueOf(order.lineCode).equals(path[1]) && order.passCode.equals(path[2])) {
					orders.remove(order);
					balances.put(order.passCode, balance(order.passCode) + 1);
					rows.append("<row return_value=\"").append(balance(order.passCode)).append("\"/>");
					break;
				}
			break;
		}
	}

	/** Whether the passenger may order that shift on that day, for that side. */
	private boolean canOrder(Map<String, String> query) {
		if (passenger(query.get("al_pass_code")) == null)
			return false;
		String side = "1".equals(query.get("as_pickup")) ? "P" : "D";
		try {
			String weekday = String.valueOf(LocalDate.parse(query.get("ad_order_date")).getDayOfWeek().getValue());
			for (Element shift : elements(data, "shift"))
				if (shift.getAttribute("side").equals(side) && shift.getAttribute("shift_time").equals(query.get("at_shift_time"))
						&& Arrays.asList(shift.getAttribute("days").split(",")).contains(weekday))
					return true;
		} catch (RuntimeException e) {
			// a date that does not parse can't be ordered
		}
		return false;
	}

	/** Orders, or replaces, the side: the balance left, or -1. */
	private int addOrder(Map<String, String> query) {
		String passCode = query.get("al_pass_code");
		if (passenger(passCode) == null)
			return -1;
		Order order = find(passCode, query.get("ad_order_date"), query.get("as_pickup"));
		if (order == null) {
			if (balance(passCode) <= 0)
				return -1;
			balances.put(passCode, balance(passCode) - 1);
			order = new Order();
			order.passCode = passCode;
			order.date = query.get("ad_order_date");
			order.pickup = query.get("as_pickup");
			order.lineCode = ++lastLineCode;
			orders.add(order);
		}
		order.shiftTime = query.get("at_shift_time");
		order.city = query.get("as_city");
		order.street = query.get("as_street");
		return balance(passCode);
	}

	/** Cancels the side: the balance after the refund, 0 when nothing was ordered, -1 for an unknown passenger. */
	private int cancelOrder(Map<String, String> query) {
		String passCode = query.get("al_pass_code");
		if (passenger(passCode) == null)
			return -1;
		Order order = find(passCode, query.get("ad_order_date"), query.get("as_pickup"));
		if (order == null)
			return 0;
		orders.remove(order);
		balances.put(passCode, balance(passCode) + 1);
		return balance(passCode);
	}

	private Order find(String passCode, String date, String pickup) {
		for (Order order : orders)
			if (order.passCode.equals(passCode) && order.date.equals(date) && order.pickup.equals(pickup))
				return order;
		return null;
	}

	/** The passenger's first order dated today or later. */
	private Order nextOrder(String passCode) {
		String today = LocalDate.now().toString();
		Order next = null;
		for (Order order : orders)
			if (order.passCode.equals(passCode) && order.date.compareTo(today) >= 0
					&& (next == null || (order.date + order.shiftTime).compareTo(next.date + next.shiftTime) < 0))
				next = order;
		return next;
	}

	private Element passenger(String passCode) {
		for (Element passenger : elements(data, "passenger"))
			if (passenger.getAttribute("pass_code").equals(passCode))
				return passenger;
		return null;
	}

	private static List<Element> elements(Element parent, String name) {
		List<Element> found = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++)
			found.add((Element) nodes.item(i));
		return found;
	}

	private static void row(StringBuilder rows, Element element, String... names) {
		rows.append("<row");
		for (String name : names)
			attribute(rows, name, element.getAttribute(name));
		rows.append("/>");
	}

	private static void attribute(StringBuilder rows, String name, String value) {
		rows.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;")).append('"');
	}
}
