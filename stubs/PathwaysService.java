// Stand-in for the pathways web service (legacy webservice.do API) that PathwaysFilter queries: a
// small JDK HTTP server, run with `java stubs/PathwaysService.java PORT DATAFILE`, answering on any
// path from the records and interactions of DATAFILE (tab-separated lines):
//   record<TAB>primary_id<TAB>name<TAB>data source<TAB>synonym,...<TAB>pathway_id=pathway name;...
//   interaction<TAB>name A<TAB>interaction type<TAB>name B
// cmd=search&q=TEXT: a search_response XML holding the records whose name or a synonym is one of
// the words of TEXT (case ignored). cmd=get_neighbors&q=PRIMARY_ID: the interactions of that record
// as binary SIF lines (A, type, B). Any other command: an error XML.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathwaysService {
	static List<String[]> records = new ArrayList<>();
	static List<String[]> interactions = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Paths.get(args[1]))) {
			String[] f = line.split("\t", -1);
			if (f[0].equals("record")) records.add(f);
			else if (f[0].equals("interaction")) interactions.add(f);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", PathwaysService::answer);
		server.start();
	}

	static void answer(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String q = params.getOrDefault("q", "");
		StringBuilder body = new StringBuilder();
		String type = "text/xml";
		if ("search".equals(params.get("cmd"))) {
			int hits = 0;
			for (String[] r : records) {
				if (!matches(r, q)) continue;
				hits++;
				body.append("<search_hit primary_id=\"").append(xml(r[1])).append("\"><name>").append(xml(r[2]))
						.append("</name><entity_type>protein</entity_type><data_source><name>").append(xml(r[3]))
						.append("</name></data_source>");
				for (String synonym : r[4].split(","))
					if (!synonym.isEmpty()) body.append("<synonym>").append(xml(synonym)).append("</synonym>");
				body.append("<pathway_list>");
				for (String pathway : r[5].split(";")) {
					String[] p = pathway.split("=", 2);
					if (p.length < 2) continue;
					body.append("<pathway primary_id=\"").append(xml(p[0])).append("\"><name>").append(xml(p[1]))
							.append("</name><data_source><name>").append(xml(r[3])).append("</name></data_source></pathway>");
				}
				body.append("</pathway_list></search_hit>");
			}
			body.insert(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<search_response total_num_hits=\"" + hits + "\">");
			body.append("</search_response>\n");
		} else if ("get_neighbors".equals(params.get("cmd"))) {
			type = "text/plain";
			for (String[] r : records) {
				if (!r[1].equals(q)) continue;
				for (String[] i : interactions)
					if (i[1].equals(r[2]) || i[3].equals(r[2]))
						body.append(i[1]).append('\t').append(i[2]).append('\t').append(i[3]).append('\n');
			}
		} else {
			body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<error><error_code>450</error_code>"
					+ "<error_msg>Bad Command</error_msg></error>\n");
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** True when the record's name or one of its synonyms is a word of the query. */
	static boolean matches(String[] record, String q) {
		for (String word : q.split("[^A-Za-z0-9-]+")) {
			if (word.equalsIgnoreCase(record[2])) return true;
			for (String synonym : record[4].split(","))
				if (word.equalsIgnoreCase(synonym)) return true;
		}
		return false;
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
