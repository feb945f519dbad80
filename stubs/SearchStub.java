// Web検索エンジンの代役(スタブ)。本物の検索エンジンの代わりに、このマシン上で Config.txt の URL に答える。
// 使い方: java stubs/SearchStub.java ポート番号 ページファイル
// ページファイル(UTF-8)は一行が一ページ。GET /search?q=ワード に、ワードを含む行を全て並べた HTML を返し、
// 一行も無ければ「ワード」に一致するページは見つかりませんでした。を返す。
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class SearchStub {
	public static void main(String[] args) throws Exception {
		List<String> Pages = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("SearchStub: 127.0.0.1:" + args[0] + " で待機中");
		while (true) {
			try (Socket sock = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
				String RequestLine = in.readLine();
				while (!in.readLine().isEmpty()) {}	// ヘッダは読み捨てる
				int start = RequestLine.indexOf(' ') + 1;
				int end = RequestLine.lastIndexOf(" HTTP/");
				String Target = (end > start) ? RequestLine.substring(start, end) : "";
				String status = "200 OK";
				StringBuilder body = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>\n");
				if (Target.startsWith("/search?q=")) {
					String Word = URLDecoder.decode(Target.substring(10), StandardCharsets.UTF_8);
					int hit = 0;
					for (String Page : Pages) {
						// Matching is a plain case-sensitive substring test on each whole line, so
						// hits keep the file's line order with no ranking, unlike a real search
						// engine, which orders results by relevance.
						if (Page.contains(Word)) {
							body.append("<p>").append(Page).append("</p>\n");
							hit++;
						}
					}
					if (hit == 0) body.append("<p>「").append(Word).append("」に一致するページは見つかりませんでした。</p>\n");
				} else {
					status = "404 Not Found";
					body.append("<p>Not Found</p>\n");
				}
				byte[] data = body.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
				OutputStream out = sock.getOutputStream();
				out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: "
						+ data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(data);
				out.flush();
			} catch (Exception e) {
				System.out.println("SearchStub: " + e);
			}
		}
	}
}
