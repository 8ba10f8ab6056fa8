// Stand-in for the operator's community server, which cannot be had here: a plain HTTP server on
// this machine only (127.0.0.1) that speaks the protocol written at the top of
// unnamed.ServerProtocol. While it runs it keeps the nickname signed in, the scores posted, the
// ratings sent; rankings come from the scores posted, a recommend answers with the other known
// nicknames. It is compiled for the build, the tests and the start, and is not part of the game.
package community;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommunityServer {
	final Map<String, String> passwords = new LinkedHashMap<>();
	final List<Object[]> scores = new ArrayList<>();
	final List<Integer> ratings = new ArrayList<>();
	String nickname;
	private final HttpServer server;

	public CommunityServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		DataInputStream in = new DataInputStream(exchange.getRequestBody());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		String command = in.readUTF();
		switch (command) {
		case "M7FetchField":
			in.readUTF();
			out.writeInt(nickname == null ? -40 : 1);
			out.writeUTF(nickname == null ? "" : nickname);
			break;
		case "M7QueryGames": {
			String name = in.readUTF(), password = in.readUTF();
			boolean known = passwords.containsKey(name);
			boolean ok = name.length() > 0 && (!known || passwords.get(name).equals(password));
			if (ok) {
				passwords.put(name, password);
				nickname = name;
			}
			out.writeInt(ok ? 1 : -1);
			out.writeUTF(ok ? name : "");
			break;
		}
		case "M7PostGame": {
			int score = in.readInt();
			in.readUTF();
			in.readUTF();
			boolean ok = nickname != null;
			if (ok) {
				scores.add(new Object[] {nickname, score});
			}
			out.writeInt(ok ? 1 : -1);
			out.writeUTF(ok ? Integer.toString(rank(nickname)) : "");
			break;
		}
		case "M7FetchById":
			ratings.add(in.readInt());
			in.readUTF();
			out.writeInt(1);
			out.writeUTF("");
			break;
		case "M7FetchStream": {
			in.readInt();
			int limit = in.readInt();
			List<Object[]> sorted = sorted();
			int count = Math.min(limit, sorted.size());
			out.writeInt(1);
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				out.writeUTF((String) sorted.get(i)[0]);
				out.writeInt((Integer) sorted.get(i)[1]);
			}
			out.writeInt(rank(nickname));
			int best = rank(nickname) > 0 ? (Integer) sorted.get(rank(nickname) - 1)[1] : 0;
			out.writeInt(best);
			break;
		}
		case "M7RecommendGame": {
			List<String> others = new ArrayList<>(passwords.keySet());
			others.remove(nickname);
			out.writeInt(1);
			out.writeInt(others.size());
			for (String other : others) {
				out.writeUTF(other);
			}
			break;
		}
		default:
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, bytes.size());
		exchange.getResponseBody().write(bytes.toByteArray());
		exchange.close();
	}

	/** Each player's best score, highest first. */
	private List<Object[]> sorted() {
		Map<String, Integer> best = new LinkedHashMap<>();
		for (Object[] entry : scores) {
			best.merge((String) entry[0], (Integer) entry[1], Math::max);
		}
		List<Object[]> list = new ArrayList<>();
		best.forEach((name, score) -> list.add(new Object[] {name, score}));
		list.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
		return list;
	}

	/** 1-based place of the player's best score; 0 when the player has none. */
	private int rank(String name) {
		List<Object[]> list = sorted();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i)[0].equals(name)) {
				return i + 1;
			}
		}
		return 0;
	}

	public static void main(String[] args) throws IOException {
		new CommunityServer(Integer.parseInt(args[0]));
		System.out.println("community server on 127.0.0.1:" + args[0]);
	}
}
