/*
 * Runs an external command and blocks the caller until the process has exited and both its
 * standard output and its error output have been read to the end. Two threads read the two
 * streams, and each line read is shown in its own JavaFX error alert. All streams are closed
 * afterwards.
 */
package application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javafx.application.Platform;
import javafx.scene.control.Alert;

//Runtime実行クラス
public class RuntimeExeClass {
	
	/**
	 * The process's standard output, which is input from this side.
	 */
	private InputStream in = null;				// 対象プログラム入力アクセス用ストリーム
	private InputStream errin = null;			// 対象プログラムエラー用ストリーム
	private OutputStream out = null;			// 対象プログラム出力アクセス用ストリーム
	private BufferedReader br = null;			// 対象プログラム入力用バッファ
	private BufferedReader errbr = null;		// 対象プログラムエラー用バッファ
	private Process proc = null;				// 対象プログラムオブジェクト用
	private String line = null;					// 読み取った一行分データ用
	private String errline = null;				// 読み取ったエラー一行分データ用
	private Thread stdRun = null;				// スレッド用入力受取ワーカー
	private Thread errRun = null;				// スレッド用エラー受取ワーカー

	// メソッド 外部実行命令コマンド実行
	public void execCmd(String[] Cmd) throws IOException, InterruptedException {
		// Failure to start is thrown from here to the caller, before the try below.
		proc = Runtime.getRuntime().exec(Cmd);				// Exe、CMD実行の実態
		in = proc.getInputStream();							// 対象プログラムから出力されるデータを入力するストリームを確保
		errin = proc.getErrorStream();						// 対象プログラムがエラーで出力するデータを入力するストリームを確保
		out = proc.getOutputStream();						// 対象プログラムに入力するデータを出力するストリームを確保
		
		// 複数ストリームは、読込処理でブロックしあうので、スレッドで処理する事
		try {
			// 入力用スレッド関数
			Runnable inputStreamThread = new Runnable() {
				public void run() {
					try {
						br = new BufferedReader(new InputStreamReader(in));			// バッファの作成
						while((line = br.readLine()) != null){						// ストリームからデータを取得
							// Every output line becomes a separate alert.
							Msg(line);												// 取得データを表示
						}
					}
					catch(Exception e) {
						Msg("テキストエディタ起動に失敗しました。");
					}
				}
			};
			// エラー用スレッド関数
			Runnable errStreamThread = new Runnable() {
				public void run() {
					try {
						errbr = new BufferedReader(new InputStreamReader(errin));		// バッファの作成
						while((errline = errbr.readLine()) != null){			// ストリームからデータを取得
							Msg(errline);										// 取得データを表示
						}
					}
					catch(Exception e) {
						Msg("テキストエディタ起動に失敗しました。");
					}
				}
			};
			// スレッドの開始
			stdRun = new Thread(inputStreamThread);
			errRun = new Thread(errStreamThread);
			// Both readers start before waitFor, so the process is not stalled by a full pipe
			// while this thread waits.
			stdRun.start();
			errRun.start();
			
			// 終了待機
			proc.waitFor();				// 対象プログラムの終了待機
			// Joining after exit makes sure all output has been read before the finally block
			// closes the streams.
			stdRun.join();
			errRun.join();
		}
		catch(Exception e) {
			Msg("テキストエディタ起動に失敗しました。");
		}
		finally {
			// 確保したリソースを破棄
			if(br != null) br.close();
			// The buffers stay null if a reader thread failed before creating them; a failing
			// close throws IOException to the caller.
			if(errbr != null) errbr.close();
			if(in != null) in.close();
			if(errin != null) errin.close();
			if(out != null) out.close();
		}
	}

	// メッセージの表示(読取スレッドからも呼ばれるので、JavaFXのスレッドで表示する)
	private void Msg(String mes) {
		// Reader threads must not touch the UI, so the alert is queued on the JavaFX thread, and
		// the caller does not wait for it to close.
		Platform.runLater(() -> {
			Alert Mes = new Alert(Alert.AlertType.ERROR);
			Mes.setTitle("ERROR");
			Mes.setContentText(mes);
			Mes.showAndWait();	// Windowが閉じるまで待つ
		});
	}
}
