/*
 * Drives the NamingAssistant JavaFX window end to end. Launch sets the static SoftPath and
 * execBody fields by reflection so they point at a temporary folder, starts the application on its
 * own thread and waits for a window. The helpers run work on the FX thread through Fx, poll for a
 * showing Stage by title, collect nodes and fire buttons by label. Both tests share the one
 * launched window and the one Config.txt in that folder, so each test writes its own Config.txt
 * before it acts.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// 画面(NamingAssistant)のテスト。Xvfbなどの画面上で、main と同じように SoftPath と execBody を設定して起動する
class NamingAssistantTest {
	@TempDir
	static Path Dir;

	@BeforeAll
	static void Launch() throws Exception {
		// Both fields are set before launch, so the window starts with the temporary folder as its
		// base rather than whatever main would set.
		Set(NamingAssistant.class, "SoftPath", Dir + "/");
		Set(NamingAssistant.class, "execBody", new NamingAssistant_cmd(Dir + "/"));
		// Application.launch blocks until the FX application exits, so it runs on a separate
		// thread and Launch returns while the window stays open.
		new Thread(() -> Application.launch(NamingAssistant.class)).start();
		// Polls 100 times at 100 ms, about 10 s in all; if no window appears the loop just ends,
		// and the tests then fail inside Find.
		for (int i = 0; i < 100 && Window.getWindows().isEmpty(); i++) Thread.sleep(100);	// 起動を待つ
	}

	/**
	 * The null receiver means only static fields can be written this way; setAccessible lets
	 * private fields be reached too.
	 */
	private static void Set(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Runs call on the FX application thread and blocks the test thread for at most 30 s; an
	 * exception thrown by call comes back wrapped by get, and a timeout throws. FX tasks queued
	 * with runLater run in order, so even an empty call waits for everything queued before it.
	 */
	private static <T> T Fx(Callable<T> call) throws Exception {
		CompletableFuture<T> ret = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try { ret.complete(call.call()); } catch (Exception e) { ret.completeExceptionally(e); }
		});
		return ret.get(30, TimeUnit.SECONDS);
	}

	// 題名の一致する表示中のウィンドウを待つ
	private static Window Find(String title) throws Exception {
		// Up to 100 tries at 100 ms apart; the window list is copied on the FX thread because it
		// may change there while it is being read.
		for (int i = 0; i < 100; i++) {
			for (Window w : Fx(() -> new ArrayList<Window>(Window.getWindows()))) {
				// Only a showing Stage counts, so a dialog that has already closed is not returned
				// again under the same title.
				if (w.isShowing() && w instanceof Stage && title.equals(((Stage) w).getTitle())) return w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(title + " が表示されない");
	}

	// ウィンドウ内の指定型のノードを並び順に集める
	private static <T> List<T> Nodes(Window w, Class<T> type) throws Exception {
		return Fx(() -> {
			List<T> ret = new ArrayList<T>();
			List<Node> todo = new ArrayList<Node>(List.of(w.getScene().getRoot()));
			while (!todo.isEmpty()) {
				Node n = todo.remove(0);
				if (type.isInstance(n)) ret.add(type.cast(n));
				// Children go to the front of the list, so the walk is depth-first in scene order:
				// a root with children X and Y, where X has child Z, yields root, X, Z, Y. Callers
				// rely on this order when they pick fields or combo boxes by index.
				if (n instanceof Parent) todo.addAll(0, ((Parent) n).getChildrenUnmodifiable());
			}
			return ret;
		});
	}

	private static void Click(Window w, String text) throws Exception {
		for (Button b : Nodes(w, Button.class)) {
			// Every button with this label is fired, not just the first. The fire is only queued
			// and not awaited, so callers wait afterwards through Find, Message or Fx(() -> null).
			if (b.getText().equals(text)) Platform.runLater(b::fire);
		}
	}

	// 表示されたメッセージの本文を返し、OKで閉じる
	private static String Message(String title) throws Exception {
		DialogPane pane = (DialogPane) Find(title).getScene().getRoot();
		return Fx(() -> {
			((Button) pane.lookupButton(ButtonType.OK)).fire();
			return pane.getContentText();
		});
	}

	/**
	 * Matches on prompt text in scene order; the list grows as word groups are added, so callers
	 * query again instead of keeping an old list.
	 */
	private static List<TextField> Fields(String prompt) throws Exception {
		List<TextField> ret = new ArrayList<TextField>();
		for (TextField t : Nodes(Find("NamingAssistant"), TextField.class)) {
			if (prompt.equals(t.getPromptText())) ret.add(t);
		}
		return ret;
	}

	@Test
	void ConfigDialogShowsConfigTxtAndOkWritesItBackInTheSameLayout() throws Exception {
		String config = "http://localhost:18080/search?q=\n25\n見つかりません\nNot found\n";
		Files.writeString(Dir.resolve("Config.txt"), config);
		Click(Find("NamingAssistant"), "設定");
		Window dialog = Find("設定");
		List<TextField> texts = Nodes(dialog, TextField.class);
		assertEquals("http://localhost:18080/search?q=", texts.get(0).getText());
		assertEquals("25", texts.get(1).getText());
		assertEquals("見つかりません\nNot found\n", Nodes(dialog, TextArea.class).get(0).getText());

		Click(dialog, "OK");
		// The empty task runs only after the queued OK fire and whatever that fire ran
		// synchronously.
		Fx(() -> null);	// OK の処理(WriteConfig)が済むのを待つ
		assertEquals(config, Files.readString(Dir.resolve("Config.txt")));
	}

	@Test
	void ExecRunsAllButTheLastWordGroupAndShowsTheCount() throws Exception {
		// The search URL is a file: URL, so searching AB reads page_AB. The wait is 0, and both
		// pages contain the single judge word NONE.
		Files.writeString(Dir.resolve("Config.txt"), Dir.toUri() + "page_\n0\nNONE\n");
		Files.writeString(Dir.resolve("page_AB"), "NONE");
		Files.writeString(Dir.resolve("page_BA"), "NONE");
		String a = Files.writeString(Dir.resolve("a.txt"), "A\n").toString();
		String b = Files.writeString(Dir.resolve("b.txt"), "B\n").toString();
		Window main = Find("NamingAssistant");

		Click(main, "実行");
		// With nothing filled in, the save path is reported first; only after it is set is the
		// missing word file reported.
		assertEquals("保存ファイルパスが入力されていません。", Message("ERROR"));
		TextField save = Fields("保存ファイルパス").get(0);
		Fx(() -> { save.setText(Dir.resolve("out.txt").toString()); return null; });
		Click(main, "実行");
		assertEquals("ワードファイルパスが1個入力されていません。", Message("ERROR"));

		// ワードファイルが全て選ばれたときと同じく、追加要求でワード群3を増やす
		Set(WordGroupClass.class, "ObjAddFlg", true);
		// Polls up to 50 × 100 ms for the third path field. Only two of the three paths are
		// filled, so the empty last group must be left out of the run.
		for (int i = 0; i < 50 && Fields("ワードファイルパス").size() < 3; i++) Thread.sleep(100);
		List<TextField> paths = Fields("ワードファイルパス");
		assertEquals(3, paths.size());
		Fx(() -> { paths.get(0).setText(a); paths.get(1).setText(b); return null; });
		Click(main, "実行");
		// Two floating groups give AB and BA, and both pages hold NONE, so 2 are saved.
		assertEquals("保存した名前候補の総数は2個です。", Message("処理完了"));

		// ワード群2を固定にすると、順序 AB だけになる
		@SuppressWarnings("unchecked")
		ComboBox<String> cmb = (ComboBox<String>) Nodes(main, ComboBox.class).get(1);
		Fx(() -> { cmb.setValue("固定"); return null; });
		// 検索待ち(1000ミリ秒/文字)の間も画面は応答し、実行ボタンは押せない
		Files.writeString(Dir.resolve("Config.txt"), Dir.toUri() + "page_\n1000\nNONE\n");
		Button exec = Nodes(main, Button.class).stream().filter(btn -> btn.getText().equals("実行")).findFirst().get();
		Click(main, "実行");
		// Read on the FX thread just after the click, while the run is still waiting; Message then
		// blocks until the completion dialog shows.
		assertTrue(Fx(exec::isDisabled));
		assertEquals("保存した名前候補の総数は1個です。", Message("処理完了"));
		assertFalse(exec.isDisabled());
		// The saved file lists the candidates, then a blank line, then the count line.
		assertEquals(List.of("AB", "", "名前候補の総数は1個です。"), Files.readAllLines(Dir.resolve("out.txt")));
	}
}
