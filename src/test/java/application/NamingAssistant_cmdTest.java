/*
 * Checks NamingAssistant_cmd.Exec without a real search engine. Config writes a Config.txt whose
 * URL is a file: URL into the temporary folder, so searching a name reads the file page_ plus that
 * name, and a name is saved only when that page holds every judge word. Exec takes the output
 * path, one digit per word file (1 fixed, 0 floating) and the word files. It returns a message and
 * writes the candidates, a blank line and a count line to the output.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// コマンドライン(NamingAssistant_cmd.Exec)のテスト。検索エンジンの代わりに file: URL のページファイルを使う
class NamingAssistant_cmdTest {
	@TempDir
	Path Dir;

	// Config.txt を書く(1行目: ページファイルのURL、2行目: 待機時間0、3行目以降: 判定キーワード)
	private NamingAssistant_cmd Config(String... JudgeWords) throws Exception {
		StringBuilder sb = new StringBuilder(Dir.toUri() + "page_\n0\n");
		for (String w : JudgeWords) sb.append(w).append("\n");
		Files.writeString(Dir.resolve("Config.txt"), sb);
		return new NamingAssistant_cmd(Dir + "/");
	}

	private String File(String name, String text) throws Exception {
		return Files.writeString(Dir.resolve(name), text).toString();
	}

	private List<String> Saved() throws Exception {
		return Files.readAllLines(Dir.resolve("out.txt"));
	}

	@Test
	void FixedGroupStaysAtItsPositionAndFloatingGroupsTakeEveryOrder() throws Exception {
		// Pages exist for all 6 orders of A, B and C, and each holds NONE, so only the ordering
		// rules decide which candidates appear.
		for (String w : new String[] {"ABC", "ACB", "BAC", "BCA", "CAB", "CBA"}) File("page_" + w, "NONE");
		NamingAssistant_cmd cmd = Config("NONE");
		String out = Dir.resolve("out.txt").toString();
		String a = File("a.txt", "A\n"), b = File("b.txt", "B\n"), c = File("c.txt", "C\n");

		// 010 fixes b in second place while a and c swap around it, giving ABC and CBA; 000 lets
		// all three float, giving 3! = 6.
		assertEquals("保存した名前候補の総数は2個です。", cmd.Exec(new String[] {out, "010", a, b, c}));
		assertEquals(List.of("ABC", "CBA", "", "名前候補の総数は2個です。"), Saved());

		assertEquals("保存した名前候補の総数は6個です。", cmd.Exec(new String[] {out, "000", a, b, c}));
	}

	@Test
	void CandidateIsSavedOnlyWhenItsPageHoldsEveryJudgeWordOfThisRun() throws Exception {
		File("page_AB", "J1 J2");
		File("page_BA", "J1");
		File("page_XA", "J2 J1");	// page_AX は無い: 検索失敗で不採用
		// b.txt has two words, so the candidates are AB, BA, XA and AX. With J1 and J2 required,
		// AB and XA pass, BA lacks J2 and AX has no page, giving 2.
		String[] args = {Dir.resolve("out.txt").toString(), "00", File("a.txt", "A\n"), File("b.txt", "B\nX\n")};

		NamingAssistant_cmd cmd = Config("J1", "J2");
		assertEquals("保存した名前候補の総数は2個です。", cmd.Exec(args));
		assertEquals(List.of("AB", "XA", "", "名前候補の総数は2個です。"), Saved());

		// 判定キーワードを変えた次の実行は、前回の判定キーワードを求めない
		Config("J1");
		// With only J1 required, BA now passes as well: AB, BA and XA make 3.
		assertEquals("保存した名前候補の総数は3個です。", cmd.Exec(args));
		assertEquals(List.of("AB", "BA", "XA", "", "名前候補の総数は3個です。"), Saved());
	}

	@Test
	void JapaneseAndReservedCharactersAreSearchedAndSavedAsWritten() throws Exception {
		File("page_山田太郎", "見つかりません");
		File("page_山田C#", "見つかりません");	// # が URL の区切りになると page_山田 を探してしまう
		NamingAssistant_cmd cmd = Config("見つかりません");
		// 10 fixes 山田 in first place, giving 山田太郎 and 山田C#; both pages hold the judge word, so
		// both are saved exactly as written.
		String[] args = {Dir.resolve("out.txt").toString(), "10", File("a.txt", "山田\n"), File("b.txt", "太郎\nC#\n")};
		assertEquals("保存した名前候補の総数は2個です。", cmd.Exec(args));
		assertEquals(List.of("山田太郎", "山田C#", "", "名前候補の総数は2個です。"), Saved());
	}

	@Test
	void ErrorsAreReported() throws Exception {
		String out = Dir.resolve("out.txt").toString(), a = File("a.txt", "A\n");
		NamingAssistant_cmd cmd = new NamingAssistant_cmd(Dir + "/");
		// With no Config.txt yet, its absence is what gets reported, even though the arguments are
		// valid.
		assertEquals("ファイル " + Dir + "/Config.txt が見つかりません。", cmd.Exec(new String[] {out, "00", a, a}));

		// No judge words, so only the URL and the wait are written.
		Config();
		// A single word file with a single digit is rejected, and the usage text is returned.
		assertTrue(cmd.Exec(new String[] {out, "0", a}).startsWith("引数は\n 第一引数:結果保存ファイル名"));
		// A non-digit in the position string is rejected before any word file is read.
		assertEquals("数値が不適切です。", cmd.Exec(new String[] {out, "0a", a, a}));
		String missing = Dir.resolve("none.txt").toString();
		// The message names the word file that could not be found.
		assertEquals("ファイル " + missing + " が見つかりません。", cmd.Exec(new String[] {out, "00", a, missing}));
	}
}
