/*
 * A JavaFX window collects a save-file path and a growing list of word groups, then passes them as
 * a string array to NamingAssistant_cmd.Exec, which builds and saves the result. When started with
 * command-line arguments, those arguments go straight to Exec and the program exits without
 * showing a window. Otherwise a one-second timer adds word-group panels on request. A settings
 * dialog reads Config.txt in the program folder each time it opens and rewrites that file when OK
 * is pressed. main must set SoftPath and execBody before launch, because start and the handlers
 * rely on both.
 */
package application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Duration;

public class NamingAssistant extends Application {
	/**
	 * The one command runner used by both the command-line path and the Exec button; it is created
	 * in main before launch.
	 */
	private static NamingAssistant_cmd execBody;
	private static String SoftPath = "";	//自身のフォルダ
	private static String BasePath = "";	//プログラム開始時のファイル選択ダイアログでの初期ディレクトリとするパスを記憶させておく
	private Timeline timeline;
	private double WordGroupPos = 77;	//単語群クラスの全体パネルY座標
	private ArrayList<WordGroupClass> WordGroups = new ArrayList<WordGroupClass>();

	private Scene scene;
	private Pane pPane = new Pane();
	private ToolBar MenuToolBar = new ToolBar();	//ここにはメニューバーを配置する
	private Button ConfigBtn = new Button();
	private Button HelpBtn = new Button();
	private Button AboutBtn = new Button();
	private Button ExecBtn = new Button();
	private ScrollPane Scrl = new ScrollPane();
	private Pane Back = new Pane();	//スクロールコントロール内
	private TextField SaveText = new TextField();
	private Button SaveBtn = new Button();
	private Pane Gnd = new Pane();
	/**
	 * Extra height added to the scroll content beyond its base 900, growing by 75 for each group
	 * past the tenth.
	 */
	private double DeltaHeight = 0;

	private Pane ConfigGnd = new Pane();
	private TextField SearchURLText = new TextField();
	private TextField msPerCharText = new TextField();
	private TextArea JudgeWordText = new TextArea();
	private Button OkBtn = new Button();
	private Button CancelBtn = new Button();
	/**
	 * Built on first display and reused afterwards.
	 */
	private Stage ConfigStage = new Stage();
	private ArrayList<String> JudgeWord = new ArrayList<String>();
	private BufferedReader bfin;
	private PrintWriter bfout;

	public static void SetBasePath( final String path ) { BasePath = path; }

	@Override
	public void start(Stage primaryStage) {
		try {
			List<String> lists = this.getParameters().getRaw();

			//「設定」ボタンのスペック
			ConfigBtn.setText("設定");
			ConfigBtn.setOnAction(event -> DisplayConfig());

			//「取扱説明書」ボタンのスペック
			HelpBtn.setText("取扱説明書");
			HelpBtn.setOnAction(event -> onHelpClicked());

			//「NamingAssistantについて」ボタンのスペック
			AboutBtn.setText("NamingAssistantについて");
			AboutBtn.setOnAction(event -> onAboutClicked());

			//「実行」ボタンのスペック
			ExecBtn.setText("実行");
			ExecBtn.setStyle("-fx-border-color: #FFFF80; -fx-border-width: 2pt; -fx-background-color: #80FF80;");
			ExecBtn.setOnAction(event -> onExecClicked());

			MenuToolBar.setPrefSize(416, 40);
			MenuToolBar.getItems().addAll(ConfigBtn, HelpBtn, AboutBtn, ExecBtn);

			//「保存ファイル」ラベルのスペック
			Label Lbl1 = new Label("保存ファイル");
			Lbl1.setLayoutX(9);
			Lbl1.setLayoutY(8);
			Lbl1.setStyle("-fx-font-size:13pt;-fx-text-fill:#FF0000;");
			
			//保存ファイル選択ボタンのスペック
			SaveBtn.setText("保存ファイル選択");
			SaveBtn.setLayoutX(100);
			SaveBtn.setLayoutY(7);
			SaveBtn.setOnAction(event -> onSaveClicked() );

			//保存ファイルテキストのスペック
			SaveText.setPromptText("保存ファイルパス");
			SaveText.setLayoutX(9);
			SaveText.setLayoutY(37);
			SaveText.setPrefSize(372, 25);

			//保存ファイルグループ
			Gnd.setLayoutX(5);
			Gnd.setLayoutY(5);
			Gnd.setPrefSize(390, 69);
			Gnd.setStyle("-fx-border-color: #000000; -fx-border-width: 3;");
			Gnd.getChildren().addAll(Lbl1, SaveBtn, SaveText );

			Back.setPrefSize(400, 900);
			Back.getChildren().add(Gnd);

			Scrl.setLayoutY(40);
			Scrl.setPrefSize(416, 390);
			Scrl.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
			Scrl.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
			Scrl.setContent(Back);

			pPane.getChildren().addAll(MenuToolBar,Scrl);

			// Init receives the starting Y position before any group is constructed; two groups
			// are then placed in the scroll content.
			WordGroupClass.Init(WordGroupPos);
			for (int i=0; i<2 ; i++) WordGroups.add(new WordGroupClass(Back));

			scene = new Scene(pPane, 400, 430);
			primaryStage.setResizable(true);
			primaryStage.setWidth(430);
			primaryStage.setTitle("NamingAssistant");
			primaryStage.setScene(scene);

			//起動パラメータから実行したか判断
			if ( lists.size() >0 ){
				//起動パラメータから実行された
				primaryStage.hide();	//ウィンドウを非表示にする
				String[] paths = new String[lists.size()];
				for ( int i=0 ; i<lists.size() ; i++){
					paths[i] = lists.get(i);
				}
				execBody.Exec(paths);	//もってきたパラメータから動く
				// Exits the process so no window ever appears and the FX thread does not keep
				// running.
				System.exit(0);
			} else {
				TimerStart();
				primaryStage.show();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		String cp = System.getProperty("java.class.path");
		// Keeps everything before the last occurrence of NamingAssistant in the class path, for
		// example C:\tools\NamingAssistant.jar gives C:\tools\. The class path must contain that
		// name, otherwise lastIndexOf returns -1 and substring throws.
		SoftPath = cp.substring(0, cp.lastIndexOf("NamingAssistant") );
		execBody = new NamingAssistant_cmd(SoftPath);
		Application.launch(args);
	}

	private void TimerStart(){
		// Polls once per second on the FX thread, so AddWordGroup may touch the scene directly.
		timeline = new Timeline(new KeyFrame( Duration.millis(1000), new EventHandler<ActionEvent>() {
			@Override
			public void handle( final ActionEvent ev ) { AddWordGroup(); }
		}));
		timeline.setCycleCount(Timeline.INDEFINITE);
		timeline.play();
	}
	//追加要求があれば単語群を追加する
	private void AddWordGroup(){
		if ( WordGroupClass.GetObjAddFlg() == true ) {	//追加要求があった
			WordGroups.add(new WordGroupClass(Back));	//要素を追加する
			// With 11 groups the height becomes 975, and with 12 it becomes 1050. Up to ten groups
			// fit in the base 900.
			if ( WordGroups.size() > 10 ){
				DeltaHeight += 75;	//画面の縦高さを増やしておく
			}
			Back.setPrefHeight(900+DeltaHeight);
		}
	}

	private void onHelpClicked(){
		// Opens the manual PDF from the program folder with each platform's default opener:
		// Explorer on Windows, open on macOS, and xdg-open elsewhere.
		RuntimeExeClass TempRuntime = new RuntimeExeClass();
		String[] Cmd = new String[2];
		String StrOS = System.getProperty("os.name").toUpperCase();
		//ＯＳごとの違いを吸収
		if ( StrOS.contains("WINDOWS") ){
			Cmd[0] = "Explorer";
			Cmd[1] = SoftPath + "NamingAssistant取扱説明書.pdf";
		} else if ( StrOS.contains("MAC") ){
			Cmd[0] = "open";
			Cmd[1] = SoftPath + "NamingAssistant取扱説明書.pdf";
		} else {
			Cmd[0] = "xdg-open";
			Cmd[1] = SoftPath + "NamingAssistant取扱説明書.pdf";
		}
		try {
			TempRuntime.execCmd(Cmd);
		} catch (Exception e){
			Msg("テキストエディタ起動に失敗しました。");
		}
	}

	private void onAboutClicked(){
		// An alert of type NONE has no buttons of its own, so OK is added to give the dialog a way
		// to close.
		Alert Mes = new Alert(Alert.AlertType.NONE);
		Mes.setTitle("NamingAssistantについて");
		Mes.setContentText(	"NamingAssistant Version 1.1" + "\n" +
							"Copyright(C)2016 Taro Sample\ntaro.sample@mail.example");
		Mes.getButtonTypes().add(ButtonType.OK);
		Mes.showAndWait();
	}

	private void onExecClicked(){
		if ( !SaveText.getText().isEmpty() ){
			ArrayList<String> Parameters = new ArrayList<String>();
			int PathNum = 0;
			String Instruction = "";
			Parameters.add(SaveText.getText());
			Parameters.add(Instruction);	//命令文字列の位置を確保しておき、後で設定する
			// Covers every group except the last. Each covered group adds one character to
			// Instruction: 0 when its instruction text contains the floating keyword, otherwise 1.
			// With three groups where only the first is floating, the result is "01", and two
			// paths are expected.
			for ( int i=0 ; i<WordGroups.size()-1 ; i++ ){
				if ( WordGroups.get(i).GetInstruction().contains("浮動") ) Instruction += "0";
				else Instruction += "1";
				if ( !WordGroups.get(i).GetWordFilePath().isEmpty() ) {
					Parameters.add(WordGroups.get(i).GetWordFilePath());
					PathNum++;
				}
			}
			//未入力のワードファイルパスがあれば中止する
			if ( PathNum != WordGroups.size() -1 ){
				Msg("ワードファイルパスが" + (WordGroups.size() -1 -PathNum) + "個入力されていません。");
				return;
			}
			// Fills the second slot reserved earlier, so the final array is the save path, then
			// the instruction string, then the word-file paths in group order.
			Parameters.set(1, Instruction);

			String[] paths = new String[Parameters.size()];
			for ( int i=0 ; i<Parameters.size() ; i++){ paths[i] = Parameters.get(i);	}
			// 検索待ちで画面が固まらないよう別スレッドで実行し、終わるまで実行ボタンは押せなくする
			ExecBtn.setDisable(true);
			// Exec runs off the FX thread. Its result is shown through runLater because controls
			// and alerts may only be touched on the FX thread. Disabling the button prevents a
			// second run from overlapping the first.
			new Thread(() -> {
				String EndMes = execBody.Exec(paths);
				Platform.runLater(() -> {
					ExecBtn.setDisable(false);
					Alert Mes = new Alert(Alert.AlertType.NONE);
					Mes.setTitle("処理完了");
					Mes.setContentText(EndMes);
					Mes.getButtonTypes().add(ButtonType.OK);
					Mes.showAndWait();
				});
			}).start();
		} else { Msg("保存ファイルパスが入力されていません。"); }
	}

	private void onSaveClicked(){
		// A null owner leaves the dialog unattached to any window.
		Window ownerWindow = null;
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("保存ファイル選択");
		fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("すべてのファイル", "*.*") );

		if ( BasePath.isEmpty()) {
			fileChooser.setInitialDirectory( new File( System.getProperty("user.dir")));	//作業ディレクトリを設定
		} else {
			fileChooser.setInitialDirectory( new File(BasePath));
		}

		File file = fileChooser.showSaveDialog(ownerWindow);
		if ( file != null ) {
			SaveText.setText(file.getPath());
			//BasePathが空ならこの時点で記憶する
			if (BasePath.isEmpty()) {
				BasePath = file.getPath();
				String StrSepa = System.getProperty("file.separator");
				int lastSepaIndex = BasePath.lastIndexOf( StrSepa );
				BasePath = BasePath.substring(0, lastSepaIndex);	//ファイル名から後を切っちゃう
				String StrOS = System.getProperty("os.name").toUpperCase();
				//ＯＳごとの違いを吸収
				if ( StrOS.contains("WINDOWS") ) BasePath = BasePath.replace(StrSepa, StrSepa + StrSepa );

				WordGroupClass.SetBasePath(BasePath);
			}
		}
	}

	private void DisplayConfig(){
		try {
			// initModality may only be called before a stage is first shown. The modality
			// therefore serves as a built-once flag, and later calls skip the construction.
			if ( ConfigStage.getModality() != Modality.APPLICATION_MODAL ) {	//初回表示時のみ画面を構築する
				ConfigStage.initModality(Modality.APPLICATION_MODAL);
				ConfigStage.initStyle(StageStyle.UTILITY);

				Label Lbl1 = new Label("Web検索エンジンのキーワード検索時のURL");
				Lbl1.setLayoutX(14);
				Lbl1.setLayoutY(14);
				SearchURLText.setLayoutX(14);
				SearchURLText.setLayoutY(38);
				SearchURLText.setPrefSize(236, 25);

				Label Lbl2 = new Label("連結ワード送信待機時間(ミリ秒/文字)");
				Lbl2.setLayoutX(14);
				Lbl2.setLayoutY(75);
				msPerCharText.setLayoutX(14);
				msPerCharText.setLayoutY(100);
				msPerCharText.setPrefSize(236, 25);

				Label Lbl3 = new Label("存在しないときの判定キーワード");
				Lbl3.setLayoutX(14);
				Lbl3.setLayoutY(137);
				JudgeWordText.setLayoutX(14);
				JudgeWordText.setLayoutY(162);
				JudgeWordText.setPrefSize(235, 116);

				OkBtn.setLayoutX(135);
				OkBtn.setLayoutY(295);
				OkBtn.setPrefSize(55, 25);
				OkBtn.setText("OK");
				OkBtn.setOnAction(event -> {
				WriteConfig();
				((Node)(event.getSource())).getScene().getWindow().hide();
				});

				CancelBtn.setLayoutX(200);
				CancelBtn.setLayoutY(295);
				CancelBtn.setText("Cancel");
				CancelBtn.setOnAction(event -> {
				((Node)(event.getSource())).getScene().getWindow().hide();
				});

				ConfigGnd.getChildren().addAll(Lbl1, SearchURLText, Lbl2, msPerCharText, Lbl3, JudgeWordText, OkBtn, CancelBtn);

				Scene ConfigScene = new Scene(ConfigGnd, 275, 340);
				ConfigStage.setTitle("設定");
				ConfigStage.setScene(ConfigScene);
			}

			// Reloading on every open replaces anything typed and then cancelled with the contents
			// of the file.
			ReadConfig();
			ConfigStage.show();	//設定ファイルを読み込んでから表示する

		} catch (Exception e ){
			e.printStackTrace();
		}
	}

	private void ReadConfig(){
		String tempStr;
		int lineNo = 0;

		try {
			// Cleared first so that repeated opens do not accumulate keywords.
			JudgeWord.clear();
			bfin = new BufferedReader( new FileReader( SoftPath + "Config.txt", StandardCharsets.UTF_8));
			while ( (tempStr = bfin.readLine()) != null ){
				if ( lineNo == 0 ) { SearchURLText.setText(tempStr);
				} else if ( lineNo == 1 ) { msPerCharText.setText(tempStr);
				} else { JudgeWord.add(tempStr);
				}
				++lineNo;
			}
			bfin.close();

			//JudgeWordの配列をTextAreaにコピーする
			tempStr = "";
			// Rebuilds the text area with each keyword followed by a newline. This matches how
			// WriteConfig writes the area back unchanged.
			for ( lineNo=0 ; lineNo < JudgeWord.size() ; lineNo++ ){
				tempStr += (JudgeWord.get(lineNo) + "\n");
			}
			JudgeWordText.setText(tempStr);

		} catch ( FileNotFoundException e ){ Msg("設定ファイル Config.txt が見つかりません。");
		} catch ( NumberFormatException e ){ Msg("数値が不適切です。"); 
		} catch ( Exception e ){ Msg("不具合発生"); }
	}

	private void WriteConfig(){
		try {
			// Overwrites Config.txt using the same three-part layout that ReadConfig expects.
			bfout = new PrintWriter( new BufferedWriter ( new FileWriter( SoftPath + "Config.txt", StandardCharsets.UTF_8 )));
			bfout.println( SearchURLText.getText() );
			bfout.println( msPerCharText.getText() );
			// The text area already ends each keyword with a newline, so it is written as it is.
			bfout.print( JudgeWordText.getText() );
			bfout.close();

		} catch ( Exception e ) { Msg("設定ファイル Config.txt が見つかりません。"); }
	}

	/**
	 * Shows a modal error alert and blocks until the user closes it. It must be called on the FX
	 * thread.
	 */
	private void Msg( final String mes ) {
		Alert Mes = new Alert(Alert.AlertType.ERROR);
		Mes.setTitle("ERROR");
		Mes.setContentText(mes);
		Mes.showAndWait();
	}
}
