// Stand-in for the clock-in app's web service (admin.worktime.example and
// admin.timesheet.example), which can't be had here. It serves the same paths for
// both host names on 127.0.0.1 port 80, answers from stubs/service-data.txt,
// keeps the clock-ins it records in memory, and prints each request and its
// answer, which records the clock-outs. Start it from the project's folder, as root:
//   java stubs/WorkTimeService.java

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WorkTimeService {
	static List<String[]> data = new ArrayList<>();
	// emp_fk|date -> the clock-in recorded
	static Map<String, String> clockIns = new HashMap<>();

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/service-data.txt")))
			if (!line.isBlank() && !line.startsWith("#"))
				data.add(line.split("\\|"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/service/", WorkTimeService::handle);
		server.start();
		System.out.println("listening on 127.0.0.1:80");
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
			}
		String path = exchange.getRequestURI().getPath();
		String answer = switch (path.substring(path.lastIndexOf('/') + 1)) {
			case "employeeJson.php" -> employee(q.get("code"));
			case "projectJson.php" -> list(rows("project", 1, q.get("client_fk")), "project");
			case "taskJson.php" -> rows("project", 1, q.get("client_fk")).stream().anyMatch(p -> p[2].equals(q.get("project_fk")))
					? list(rows("task", 1, q.get("project_fk")), "task") : list(List.of(), "task");
			case "addEmpDetail.php" -> clockIns.putIfAbsent(q.get("emp_fk") + "|" + q.get("date"), q.get("intime")) != null
					? "You have already enter login time" : "Login time " + q.get("intime") + " stored";
			case "superVisorChk.php" -> checkCode(q.get("emp_fk"), q.get("supervisor"));
			case "logoutTime.php" -> "Logout time " + q.get("outtime") + " stored as " + q.get("type");
			default -> null;
		};
		System.out.println(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI() + " -> " + answer);
		byte[] body = (answer == null ? "Not found" : answer).getBytes(UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static List<String[]> rows(String kind, int column, String value) {
		List<String[]> found = new ArrayList<>();
		for (String[] row : data)
			if (row[0].equals(kind) && row[column].equals(value))
				found.add(row);
		return found;
	}

	// {"project":[{NAME_KEY:name,"id":id},...]} of project or task rows
	static String list(List<String[]> rows, String nameKey) {
		List<String> items = new ArrayList<>();
		for (String[] row : rows)
			items.add("{\"" + nameKey + "\":" + quote(row[3]) + ",\"id\":" + row[2] + "}");
		return "{\"project\":[" + String.join(",", items) + "]}";
	}

	static String employee(String code) {
		for (String[] e : rows("employee", 1, code))
			return "{\"emp_fk\":" + quote(e[2]) + ",\"client_fk\":" + quote(e[3]) + ",\"employeeName\":" + quote(e[4])
					+ ",\"role\":" + quote(e[5]) + ",\"supervisor\":" + quote(e[6]) + ",\"lunch\":" + e[7] + "}";
		return "No";
	}

	// "supervisor" for the employee's supervisor's code, "otp" for a one-time code issued for the employee (used up), else "No"
	static String checkCode(String empFk, String code) {
		for (String[] e : rows("employee", 2, empFk))
			for (String[] s : rows("supervisor", 1, e[6]))
				if (s[2].equals(code))
					return "supervisor";
		for (String[] otp : rows("otp", 1, empFk))
			if (otp[2].equals(code)) {
				data.remove(otp);
				return "otp";
			}
		return "No";
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
